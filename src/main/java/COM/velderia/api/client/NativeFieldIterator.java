/*
 * Walks and edits the field list of one NativeStruct while keeping that struct's name map in step.
 * It wraps a ListIterator over struct.fieldList. add inserts at the cursor and also maps the field
 * by name, and remove deletes the last field returned by next or previous from both the list and
 * the map. The current field is remembered only between a move and the following remove or add, so
 * remove works once per move and does nothing otherwise.
 */
package COM.velderia.api.client;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public class NativeFieldIterator {

	//------------------------------------------------------------------------
	// MEMBERS
	//------------------------------------------------------------------------
	private NativeStruct struct;
	private ListIterator it;
	NativeField current;

	//------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------
	public NativeFieldIterator(NativeStruct struct) {
		this.struct = struct;
		it = struct.fieldList.listIterator();
		current = null;
	}

	/**
	 * The list insert and the fieldMap put happen together; a name already in the map has its map
	 * entry replaced while the list gains a second entry.
	 */
	public void add(NativeField field) {
		it.add(field);
		struct.fieldMap.put(field.name,field);
		current = null; // you can only call remove after a call to next
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public boolean hasPrevious () { 
		it.hasPrevious();
		return it.hasPrevious(); 
	}

	/**
	 * At the end of the list this returns null rather than throwing, and it clears current so a
	 * following remove does nothing.
	 */
	public NativeField next() {
		try {
			if (it.hasNext()) {
				Object newValue;
				newValue = (Object)it.next();
				current = (NativeField)newValue;
			} else {
				current = null;
			}
			return current;
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	public NativeField previous() {
		try {
			if (it.hasPrevious()) {
				current = (NativeField)it.previous();
			} else {
				current = null;
			}
			return current;
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Passes the list iterator's index through: -1 before the first next.
	 */
	public int previousIndex() {
		try {
			return it.previousIndex();
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public int nextIndex() {
		try {
			return it.nextIndex();
		} catch (NoSuchElementException e) {
			return 0;
		}
	}

	public void remove() {
		try {
			if (current != null) {
				it.remove();
				// List and map are updated together, so lookups by name stop finding the removed
				// field.
				struct.fieldMap.remove(current.name);
				current = null; // you can only call remove once after a call to next
			}
		} catch (NoSuchElementException e) {
			;
		}
	}

	public NativeStruct getStruct() { return struct; }
}
