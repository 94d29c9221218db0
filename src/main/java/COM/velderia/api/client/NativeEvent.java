/*
 * Holds a message as two NativeStruct trees, an envelope named "_env" and a body, and reads or
 * writes fields in them by path names. Each path method splits the name with FieldNameTokenizer.
 * It starts at the envelope when the tokenizer says so, skipping that first token, and otherwise
 * at the body. It then walks down one field per token, stepping into a sequence element wherever a
 * token carries indices. Getters stop at the first missing step, while setters create missing
 * intermediate structs and sequences through getOrCreateStruct. The methods differ mainly in
 * whether the last token's indices select an element or are handed to the sequence itself.
 */
package COM.velderia.api.client;

public class NativeEvent {

	//------------------------------------------------------------------------
	// MEMBERS
	//------------------------------------------------------------------------
	private NativeStruct envelope;
	/**
	 * Root struct for ordinary paths. The constructors give it an empty name, and setBody installs
	 * the caller's struct as is, without renaming it.
	 */
	private NativeStruct body;
	/**
	 * isTyped reports whether this is non-null.
	 */
	private BrokerTypeDef def;
	private String eventTypeName;
	/**
	 * Reset to 0 by clear and not carried over by the copy constructor.
	 */
	private long eventId;

	public NativeEvent(String name) {
		eventTypeName = name;
		envelope = new NativeStruct("_env");
		body = new NativeStruct("");
	}

	public NativeEvent(String name, int k) {
		eventTypeName = name;
		envelope = new NativeStruct("_env");
		body = new NativeStruct("", k, (short)0);
	}

	/**
	 * Copies the name and duplicates of envelope and body; def and eventId keep their defaults
	 * (null and 0) in the copy.
	 */
	public NativeEvent(NativeEvent event) throws BrokerException {
		try {
			eventTypeName = event.getEventTypeName();
			envelope = (NativeStruct)event.getEnvelope().duplicate();
			body = (NativeStruct)event.getBody().duplicate();
		} catch(BrokerException e) {
			throw e;
		}
	}

	/**
	 * With enough true, a missing intermediate field or element ends the call quietly. With enough
	 * false, it throws BrokerFieldNotFoundException naming the full path.
	 */
	public void clearField(String name, boolean enough) throws BrokerException {
		FieldNameTokenizer tok = new FieldNameTokenizer(name);
		NativeField curr_fld = null;
		boolean rc = false;
		NativeField tmp;

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		while (tok.hasMoreTokens()) {
			FieldNameToken fnt;
			fnt = tok.nextToken();
			// Every token but the last is walked through; the last one names the field to remove
			// from the current struct.
			if (tok.hasMoreTokens()) {
				tmp = curr_fld.getField(fnt.getNamePart());
				if (tmp == null) {
					if (!enough) {
						throw new BrokerFieldNotFoundException(9410, 1090, name);
					}
					return;
				}
				curr_fld = tmp;
				// An indexed token moves into the element at those indices, so "a.b[1].c" clears c
				// inside element [1] of b.
				if (fnt.isSequence()) {
					Object elemVal;
					elemVal = curr_fld.getElementValue(fnt.getIndices());
					if (elemVal == null) {
						if (!enough) {
							throw new BrokerFieldNotFoundException(9411, 1090, name);
						}
						return;
					}
					curr_fld = (NativeField)elemVal;
				}
			} else {
				// Only the name part of the last token is used, so indices on it select no element
				// and the whole field is removed.
				rc = curr_fld.clearField(fnt.getNamePart());
				if (rc && !rc) {
					if (!enough) {
						throw new BrokerFieldNotFoundException(9412, 1090, name);
					}
				}
				return;
			}
		}
	}

	/**
	 * Removes the named field from the event.
	 *	
	 * @param name String containing the name of the field to delete
	 * @exception BrokerException Thrown if the API encounters an error that 
	 * prevents it from working properly.
	 */
	public void clearField(String name) throws BrokerException {
		clearField(name, false);
	}

	public BrokerField getField(String name, boolean Copy) throws BrokerException {
		BrokerField returnVal = null;
		NativeField curr_fld = null;

		// An empty name returns the body itself, wrapped without copying as a field of type 130,
		// the type NativeField.isStruct tests for.
		if (name.equals("")) {
			returnVal = new BrokerField((short)130,body);
		} else {
			FieldNameTokenizer tok = new FieldNameTokenizer(name);

			curr_fld = (tok.isEnvelope() ? envelope : body);

			if (tok.isEnvelope()) {
				tok.nextToken();
			}
			// Unlike the sequence methods, here indices on the last token also select an element,
			// so "a.b[2]" yields element [2] of b rather than the sequence.
			while (tok.hasMoreTokens()) {
				FieldNameToken fnt;
				NativeField tmp;
				fnt = tok.nextToken();
				tmp = curr_fld.getField(fnt.getNamePart());
				if (tmp == null) {
					// A missing step gives the shared BrokerField.NOT_FOUND value instead of an
					// exception.
					returnVal = BrokerField.NOT_FOUND;
					break;
				}
				curr_fld = tmp;
				if (fnt.isSequence()) {
					Object elemVal;
					elemVal = curr_fld.getElementValue(fnt.getIndices());
					if (elemVal == null) {
						returnVal = BrokerField.NOT_FOUND;
						break;
					}
					curr_fld = (NativeField)elemVal;
				}
			}

			if(returnVal == null) {
				// Copy true returns a duplicate; false returns the live node, so changes made
				// through it alter this event.
				if (Copy) {
					try {
						return (BrokerField)curr_fld.duplicate();
					} catch (BrokerException be) {
						throw be;
					}
				} else {
					return curr_fld;
				}
			}
		}
		return returnVal;
	}

	/**
	 * Throws BrokerFieldNotFoundException for a missing step and returns the child names of the
	 * node the path ends on. That node must support getFieldNames, or NativeField's default
	 * throws.
	 */
	public String[] getFieldNames(String name) throws BrokerException {
		NativeField curr_fld = null;
		FieldNameToken fnt;
		NativeField tmp;

		FieldNameTokenizer tok = new FieldNameTokenizer(name);

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		while (tok.hasMoreTokens()) {
			fnt = tok.nextToken();
			tmp = curr_fld.getField(fnt.getNamePart());
			if (tmp == null) {
				throw new BrokerFieldNotFoundException(9413, 1090, name);
			}
			curr_fld = tmp;
			if (fnt.isSequence()) {
				Object elemVal;
				elemVal = curr_fld.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					throw new BrokerFieldNotFoundException(9414, 1090, name);
				}
				curr_fld = (NativeField)elemVal;
			}

		}

		return curr_fld.getFieldNames();
	}

	public BrokerField getSequenceField(String name, int offset, int count, boolean Copy) throws BrokerException {
		BrokerField returnVal = null;
		NativeField curr_fld = null;
		FieldNameToken fnt = null;
		short elem_type = -1;
		Object elem;

		FieldNameTokenizer tok = new FieldNameTokenizer(name);

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}
		while (tok.hasMoreTokens()) {
			NativeField tmp;
			fnt = tok.nextToken();
			tmp = curr_fld.getField(fnt.getNamePart());
			if (tmp == null) {
				return BrokerField.NOT_FOUND;
			}
			curr_fld = tmp;
			// Only tokens before the last step into elements. The last token's indices stay in fnt
			// and are handed to getElements.
			if (tok.hasMoreTokens() && fnt.isSequence()) {
				Object elemVal;
				elemVal = curr_fld.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					return BrokerField.NOT_FOUND;
				}
				curr_fld = (NativeField)elemVal;
			}
		}
		// The element type is read from the sequence as a whole (null indices), then offset and
		// count pick the range.
		elem_type = curr_fld.getElementType(null);
		elem = curr_fld.getElements(fnt.getIndices(), offset, count);
		if (elem == null) {
			return BrokerField.NOT_FOUND;
		}
		// An empty array of nested sequences counts as not found.
		if (elem instanceof NativeSequence[]) {
			NativeSequence[] seq_array = (NativeSequence[])elem;
			if (seq_array.length == 0) {
				return BrokerField.NOT_FOUND;
			}
		}
		// With Copy, each struct in the returned array is replaced by its duplicate and each null
		// slot by new NativeStruct(0), so the caller gets no null struct entries.
		if (elem instanceof NativeStruct[]) {
			if (Copy) {
				NativeStruct[] structs = (NativeStruct[])elem;
				for (int i = 0; i < structs.length; i++) {
					if (structs[i] != null) {
						structs[i] = (NativeStruct)structs[i].duplicate();
					} else {
						structs[i] = new NativeStruct(0);
					}
				}
			}
		}
		returnVal = new BrokerField(elem_type, elem);
		return returnVal;
	}			

	public int getSequenceFieldLength(String name) throws BrokerException {
		NativeField curr_fld = null;
		FieldNameToken fnt = null;

		FieldNameTokenizer tok = new FieldNameTokenizer(name);

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		while (tok.hasMoreTokens()) {
			NativeField tmp;
			fnt = tok.nextToken();
			tmp = curr_fld.getField(fnt.getNamePart());
			if (tmp == null) {
				throw new BrokerFieldNotFoundException(9415, 1090, name);
			}
			curr_fld = tmp;
			if (tok.hasMoreTokens() && fnt.isSequence()) {
				Object elemVal;
				elemVal = curr_fld.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					throw new BrokerFieldNotFoundException(9416, 1090, name);
				}
				curr_fld = (NativeField)elemVal;
			}
		}
		// The walk matches getSequenceField, but a missing step throws. The last token's indices
		// go to getLength, so "m" passes no indices and "m[1]" passes index 1.
		return curr_fld.getLength(fnt.getIndices());
	}

	public short getFieldType(String name) throws BrokerException {
		NativeField curr_fld = null;
		FieldNameToken fnt = null;

		FieldNameTokenizer tok = new FieldNameTokenizer(name, true);

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		while (tok.hasMoreTokens()) {
			NativeField tmp;
			fnt = tok.nextToken();
			tmp = curr_fld.getField(fnt.getNamePart());
			if (tmp == null) {
				throw new BrokerFieldNotFoundException(9417, 1090, name);
			}
			curr_fld = tmp;
			if (tok.hasMoreTokens() && fnt.isSequence()) {
				Object elemVal;
				elemVal = curr_fld.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					throw new BrokerFieldNotFoundException(9418, 1090, name);
				}
				curr_fld = (NativeField)elemVal;
			}
		}
		// If the last token carries indices, the type of that element is returned; otherwise the
		// field's own type is returned, so "s" and "s[0]" can give different answers.
		if (fnt.isSequence()) {
			return curr_fld.getElementType(fnt.getIndices());
		} else {
			return curr_fld.getType();
		}
	}

	/**
	Indicates whether a field has been set
	*/
	public boolean isFieldSet(String name) throws BrokerException {
		NativeField curr_fld = null;

		FieldNameTokenizer tok = new FieldNameTokenizer(name);

		curr_fld = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		// Returns false at the first missing step. An element reached through an intermediate
		// indexed token must also be non-null and hold a value. The last token is checked by name
		// only, so "s[5]" is true whenever s exists.
		while (tok.hasMoreTokens()) {
			FieldNameToken fnt;
			NativeField tmp;
			fnt = tok.nextToken();
			tmp = curr_fld.getField(fnt.getNamePart());
			if (tmp == null) {
				return false;
			}
			curr_fld = tmp;
			if (tok.hasMoreTokens() && fnt.isSequence()) {
				Object elemVal;
				elemVal = curr_fld.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					return false;
				}
				curr_fld = (NativeField)elemVal;
				if (curr_fld.value == null) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isTyped() throws BrokerException {
		return (def != null);
	}

	/**
	 * When newCopy is true a NativeStruct value is duplicated first. Otherwise the caller's own
	 * struct is inserted and renamed in place.
	 */
	public void setField(String name, short type, Object value, boolean newCopy) throws BrokerException {
		if (value instanceof NativeStruct) {
			if (newCopy) {
				value = ((NativeStruct)value).duplicate();
			}
		}

		// The names "" and "_env" replace the whole body or envelope, which must then be a
		// NativeStruct or the setter throws.
		if (name.equals("")) {
			setBody(value);
			return;
		} else {
			if (name.equals("_env")) {
				setEnvelope(value);
				return;
			}
		}

		FieldNameTokenizer tok;
		FieldNameToken fnt;
		NativeField curr;
		tok = new FieldNameTokenizer(name);
		curr = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}
		// After the loop fnt holds the last token; every earlier token has been resolved or
		// created by getOrCreateStruct.
		fnt = tok.nextToken();
		while (tok.hasMoreTokens()) {
			curr = getOrCreateStruct(curr, fnt);
			fnt = tok.nextToken();
		}

		// An indexed last token stores value as one element. When no field of that name exists, it
		// creates a sequence field with the index count as its third argument.
		if (fnt.isSequence()) {
			NativeField tmp2;
			tmp2 = (NativeField)curr.getField(fnt.getNamePart());
			if (tmp2 == null) {
				tmp2 = new NativeSequenceField(fnt.getNamePart(), type, fnt.getIndices().length, fnt.getPackHints());
				curr.setField(tmp2);
			} 
			tmp2.setElementValue(fnt.getIndices(), value);
		} else {
			if (value instanceof NativeStruct) {
				NativeStruct struct;
				struct = (NativeStruct)value;
				// The struct takes the token's name part, so the name it arrived with is
				// discarded.
				struct.name = (String)fnt.getNamePart();
				curr.setField(struct);
			} else {
				// A non-primitive type is rejected with BrokerInvalidTypeException unless the pair
				// is type 0 with an Integer value.
				if (!NativeType.isPrimitive(type) && (type != 0 || !(value instanceof Integer))) {
					throw new BrokerInvalidTypeException(9419, 1329, type);
				} else {
					// an Integer given with type 0 is stored with type 4
					if (!NativeType.isPrimitive(type)) {
						type = (short)4;
					}
					curr.setField(new NativeField(fnt.getNamePart(), type, value, fnt.getPackHints()));
				}
			}
		}
	}

	/**
	 * When Copy is true, NativeStruct[] entries are duplicated in place in the caller's array, and
	 * null entries are filled with new NativeStruct(0).
	 */
	public void setSequenceField(String name, short type, int srcOffset, int destOffset, int count, Object value, boolean Copy) throws BrokerException {
		if (value instanceof NativeStruct[]) {
			if (Copy) {
				NativeStruct[] structs = (NativeStruct[])value;
				for (int i = 0; i < structs.length; i++) {
					if (structs[i] != null) {
						structs[i] = (NativeStruct)structs[i].duplicate();
					} else {
						structs[i] = new NativeStruct(0);
					}
				}
			}
		}
		NativeField tmp1;
		NativeField tmp2;
		FieldNameToken fnt = null;
		FieldNameTokenizer tok;
		tok = new FieldNameTokenizer(name);
		tmp1 = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		// Tokens before the last are resolved or created as structs; the last one names the
		// sequence field.
		while (tok.hasMoreTokens()) {
			fnt = tok.nextToken();
			if (tok.hasMoreTokens()) {
				tmp1 = getOrCreateStruct(tmp1, fnt);
			}
		}

		tmp2 = (NativeField)tmp1.getField(fnt.getNamePart());
		if (tmp2 == null) {
			// A new sequence gets one more than the last token's index count as its third
			// argument, so "m" passes 1 and "m[2]" passes 2.
			tmp2 = new NativeSequenceField(fnt.getNamePart(), type, fnt.getIndices().length+1, fnt.getPackHints());
			tmp1.setField(tmp2);
		}
		// An existing field must report an element type equal to type, or
		// BrokerInvalidTypeException is thrown. A plain non-sequence field throws from
		// NativeField.getElementType instead.
		if (tmp2.getElementType(null) != type) {
			throw new BrokerInvalidTypeException(9420, 1326, type);
		}
		tmp2.setElements(fnt.getIndices(), srcOffset, destOffset, count, value);
	}

	public void setSequenceFieldLength(String name, int length) throws BrokerException {
		// A type of -1 means a missing field throws instead of being created.
		setSequenceFieldLength(name, length, (short)-1);
	}

	public void setSequenceFieldLength(String name, int length, short type) throws BrokerException {
		FieldNameToken fnt = null;
		NativeField tmp1;
		NativeField tmp2;
		FieldNameTokenizer tok;

		tok = new FieldNameTokenizer(name);

		tmp1 = (tok.isEnvelope() ? (NativeField)envelope : (NativeField)body);
		if (tok.isEnvelope()) {
			tok.nextToken();
		}

		while (tok.hasMoreTokens()) {
			fnt = tok.nextToken();
			if (tok.hasMoreTokens()) {
				tmp1 = getOrCreateStruct(tmp1, fnt);
			}
		}

		tmp2 = (NativeField)tmp1.getField(fnt.getNamePart());
		if (tmp2 == null) {
			// Only a real type lets a missing sequence be created; it follows the same
			// index-count-plus-one rule as setSequenceField.
			if (type == -1) {
				throw new BrokerFieldNotFoundException(9421, 1090, name);
			}
			tmp2 = new NativeSequenceField(fnt.getNamePart(), type, fnt.getIndices().length+1, fnt.getPackHints());
			tmp1.setField(tmp2);
		}
		tmp2.setLength(fnt.getIndices(), length);
	}

	public long getEventId() {
		return eventId;
	}

	public String getEventTypeName() {
		return eventTypeName;
	}

	public void setEventTypeName(String eventTypeName) {
		this.eventTypeName = eventTypeName;
	}

	protected void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Iterators work on the live field lists, so adding or removing through them changes this
	 * event.
	 */
	protected NativeFieldIterator getBodyIterator() {
		return new NativeFieldIterator(body);
	}

	protected NativeFieldIterator getEnvelopeIterator() {
		return new NativeFieldIterator(envelope);
	}

	/**
	 * Returned without copying, so callers share the struct with this event.
	 */
	protected NativeStruct getBody() {
		return body;
	}

	protected NativeStruct getEnvelope() {
		return envelope;
	}

	protected void setBody(Object body) throws BrokerException {
		if (!(body instanceof NativeStruct)) {
			throw new BrokerFieldTypeMismatchException(9422, 1118,"",(short)130);
		}
		this.body = (NativeStruct)body;
	}

	protected void setEnvelope(Object envelope) throws BrokerException {
		if(!(envelope instanceof NativeStruct)) {
			throw new BrokerFieldTypeMismatchException(9423, 1118, "_env",(short)130);
		}
		this.envelope = (NativeStruct)envelope;
		// The name is forced to "_env" whatever the caller's struct was called.
		this.envelope.name = "_env";
	}

	/**
	 * Returns the struct that the next path token should descend into, creating it if absent. A
	 * plain token yields a new NativeStruct child. An indexed token yields a sequence field of
	 * element type 130, whose element at those indices is then fetched or created.
	 */
	private NativeField getOrCreateStruct(NativeField parent, FieldNameToken fnt) throws BrokerException {
		NativeField child = (NativeField)parent.getField(fnt.getNamePart());
		if (child == null) {
			if (fnt.isSequence()) {
				child = new NativeSequenceField(fnt.getNamePart(), (short)130, fnt.getIndices().length, fnt.getPackHints());
				parent.setField(child);
			} else {
				child = new NativeStruct(fnt.getNamePart(), fnt.getPackHints());
				parent.setField(child);
			}
		}

		// An absent, null or value-less element is replaced with a new empty NativeStruct, and a
		// struct or event element is reused; any other element type throws. So "a[0].x" on an
		// empty body creates sequence a, puts a struct at [0] and returns that struct.
		if (fnt.isSequence()) {
			if (child.elementExists(fnt.getIndices())) {
				NativeField elemVal;
				elemVal = (NativeField)child.getElementValue(fnt.getIndices());
				if (elemVal == null) {
					NativeStruct struct;
					struct = new NativeStruct();
					child.setElementValue(fnt.getIndices(), struct);
					child = struct;
				} else {
					if (!elemVal.isStructOrEvent()) {
						throw new BrokerFieldTypeMismatchException(9424, 1111, fnt.toString());
					}
					if (elemVal.value == null) {
						NativeStruct struct;
						struct = new NativeStruct();
						child.setElementValue(fnt.getIndices(), struct);
						child = struct;
					} else {
						child = elemVal;
					}
				}
			} else {
				NativeStruct struct;
				struct = new NativeStruct();
				child.setElementValue(fnt.getIndices(), struct);
				child = struct;
			}
		}

		return child;
	}

	/**
	 * Empties both structs in place and resets the id; eventTypeName is kept, and fields or
	 * iterators obtained earlier still refer to the same structs.
	 */
	public void clear() throws BrokerException {
		envelope.clear();
		body.clear();
		eventId = 0;
	}
}
