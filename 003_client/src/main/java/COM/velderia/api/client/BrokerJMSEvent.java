/*
 * Event object whose field data lives in one of two forms: a packed byte array held in wire_event
 * or an unpacked NativeEvent held in native_event. Nearly every accessor first turns the packed
 * bytes into a native event with NativePacker.unpackEvent and drops the byte array, then reads or
 * writes through the native event; toBinData, toBinString and the string methods pack it again on
 * demand. Setters raise the dirty flag, typed getters substitute a zero-like default for absent
 * fields, and struct values are wrapped in fresh BrokerJMSEvent objects. Properties are stored as
 * ordinary fields, allowed or refused by the type definition's validation type. Public methods tag
 * a BrokerException with their own name before rethrowing it, and two static helpers escape and
 * unescape non-ASCII characters as backslash-u sequences.
 */
package COM.velderia.api.client;

import java.io.Serializable;
import java.util.Locale;

public class BrokerJMSEvent extends BrokerEvent  implements Serializable {
	/**
	 * Read by getAge; it starts at 0 and nothing in this class assigns it afterwards, and setAge
	 * does not touch it.
	 */
	int age=0;

	/**
	 * Forwards to the matching BrokerEvent constructor; none of the constructors here adds logic
	 * of its own.
	 */
	public BrokerJMSEvent(BrokerClient client, String event_type_name) throws BrokerException {
		super(client, event_type_name);
	}

	public BrokerJMSEvent(BrokerClient client, String event_type_name, Class storage_class) throws BrokerException {
		super(client, event_type_name, storage_class);
	}

	public BrokerJMSEvent(BrokerClient client, String event_type_name, Object storage_object) throws BrokerException {
		super(client, event_type_name, storage_object);
	}


	/**
	 * Package-private constructor used by fromJMSBinData when the event is built around bytes that
	 * are already packed; the boolean is forwarded unchanged.
	 */
	BrokerJMSEvent(BrokerClient client, String event_type_name, boolean not_used) throws BrokerException {
		super(client, event_type_name, not_used);
	}


	/**
	 * Copy constructor that hands the source event to the BrokerEvent copy constructor.
	 */
	public BrokerJMSEvent(BrokerJMSEvent event) throws BrokerException {
		super(event);
	}

	
	/**
	 * Unpacks lazily before reading the id. If unpacking throws, the method returns 0 instead of
	 * failing, and because wire_event is cleared only after a successful unpack, a later call will
	 * try the unpack again.
	 */
	public long getEventId() {
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			} catch (BrokerException ex) {
				return 0;
			}
		}
		return native_event.getEventId();
	}
	
	/**
	 * Package-private counterpart of getEventId; here an unpack failure propagates to the caller,
	 * and the dirty flag is not raised even though the event changes.
	 */
	void setEventId(long event_id)
	    throws BrokerException 
	{
	    if (wire_event != null) {
	        try {
	            native_event = NativePacker.unpackEvent(wire_event);
	            wire_event = null;
	        } catch (BrokerException ex) {
	            throw ex;
	        }
	    }
	    native_event.setEventId(event_id);
	}
	/**
	 * Unpack errors propagate untagged; the type code comes straight from the native event.
	 */
	public short getFieldType(String field_name)
		throws BrokerException 
	{
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		return native_event.getFieldType(field_name);
	}
	/**
	 * Boxes the byte and stores it under type code 1 through setFieldInternal. The scalar setters
	 * that follow share this shape and differ only in box and code: 2 short, 4 int, 8 long, 20
	 * float, 24 double, 33 boolean, 40 date, 49 and 50 char, 65 and 66 string.
	 */
	public void setByteField(String field_name, byte value)
		throws BrokerException
	{
		try {
			// Any BrokerException from the store is tagged with this method's name and rethrown,
			// so the caller sees which public entry point failed.
			setFieldInternal(field_name, (short) 1, new Byte(value));
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setByteField");
			throw ex;
		}
	}	
	public void setShortField (String field_name, short value)
		throws BrokerException
	{
		String temp_field_name = field_name;
		try {
			setFieldInternal(field_name, (short) 2, new Short(value));
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setShortField");
			throw ex;
		}
	}
	public void setIntegerField(String field_name, int value) 
		throws BrokerException 
	{
		String temp_field_name = field_name;
		Object val = new Integer(value);
		try {
			setFieldInternal(field_name, (short) 4, val);
		} catch (BrokerException ex) {		
			ex.tag("BrokerJMSEvent.setIntegerField");
			throw ex;
		}
	}

	public void setLongField(String field_name, long value) 
		throws BrokerException 
	{
		String temp_field_name = field_name;
		Object val = new Long(value);
		try {
			setFieldInternal(field_name, (short) 8, val);
		} catch (BrokerException ex) {		
			ex.tag("BrokerJMSEvent.setLongField");
			throw ex;
		}
	}

	public void setFloatField(String field_name, float value)
		throws BrokerException
	{
		String temp_field_name = field_name;
		try {
			setFieldInternal(field_name, (short) 20, new Float(value));
		} catch (BrokerException ex) {		
			ex.tag("BrokerJMSEvent.setFloatField");
			throw ex;
		}
	}	
	public void setDoubleField(String field_name, double value)
		throws BrokerException 
	{
		String temp_field_name = field_name;
		try {
			setFieldInternal(field_name, (short) 24, new Double(value));
		} catch (BrokerException ex) {		
			ex.tag("BrokerJMSEvent.setDoubleField");
			throw ex;
		}
	}
	public void setBooleanField(String field_name, boolean value) 
		throws BrokerException 
	{
		try {
			setFieldInternal(field_name, (short) 33, new Boolean(value));
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setBooleanField");
			throw ex;
		}
	}
	public void setDateField(String field_name, BrokerDate value)
		throws BrokerException 
	{
		String temp_field_name = field_name;
		try {
			// The BrokerDate is passed as given, so a null value reaches the native setField
			// unchanged.
			setFieldInternal(field_name, (short) 40, value);
		} catch (BrokerException ex) {		
			ex.tag("BrokerJMSEvent.setDateField");
			throw ex;
		}
	}
	public void setCharField(String field_name, char value) 
		throws BrokerException 
	{
		try {
			setFieldInternal(field_name, (short) 49, new Character(value));
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setCharField");
			throw ex;
		}
	}
	public void setUCCharField(String field_name, char value) 
		throws BrokerException 
	{
		try {
			setFieldInternal(field_name, (short) 50, new Character(value));
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUCCharField");
			throw ex;
		}
	}
	public void setStringField(String field_name, String value) 
		throws BrokerException 
	{
		try {
			setFieldInternal(field_name, (short) 65, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setStringField");
			throw ex;
		}
	}
	/**
	 * Stores under code 66; a null value is not stored but routed to setNullProperty, which clears
	 * the field, so a later getUCStringField reads it as absent.
	 */
	public void setUCStringField(String field_name, String value) 
		throws BrokerException 
	{
		try {
			// Example: setUCStringField("name", null) removes "name" from the native event rather
			// than keeping a field whose value is null.
			if (value != null) 
				setFieldInternal(field_name, (short) 66, value);
			else
				setNullProperty(field_name, null);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUCStringField");
			throw ex;
		}
	}
	/**
	 * Stores characters offset to offset+nc-1 of value as a code-65 string. Example: value
	 * "hello", offset 1, nc 3 gives "ell"; offset 5, nc 0 gives "" and is accepted. value must be
	 * non-null, since its length is read first.
	 */
	public void setStringFieldToSubstring(String field_name, int offset, int nc, String value)
		throws BrokerException
	{
		String st;
		try {
		// offset may equal value.length(), which only permits an empty substring at the end.
		if (offset < 0 || offset > value.length())
			throw new BrokerOutOfRangeException(7216, 1421);
		// nc is checked against the remaining length; offset+nc is an int sum, so a very large nc
		// can wrap it to a negative number and pass this test.
		if (nc < 0 || offset + nc > value.length())
			throw new BrokerOutOfRangeException(7217, 1417);
		// Catches the wrap case above: with offset 1 and nc Integer.MAX_VALUE the sum is negative,
		// substring throws StringIndexOutOfBoundsException, and it is turned into an out-of-range
		// BrokerException.
		try {
		st = value.substring(offset, offset + nc);
		} catch (java.lang.StringIndexOutOfBoundsException ex) {
		throw new BrokerOutOfRangeException(7218, 1421);
		}
		// Goes through the public setStringField, so a failure there is tagged twice: first with
		// setStringField, then with this method's name.
		setStringField(field_name, st);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setStringFieldToSubstring");
			throw ex;
		}
	}
	/**
	 * Stores an Integer 0 under type code 0. The public setField refuses code 0, so within this
	 * class this package-private path is the only way to write that code.
	 */
	void setUnknownField(String field_name)
		throws BrokerException
	{
		try {
			Integer value = new Integer(0);
			setFieldInternal(field_name, (short) 0, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUnknownField");
			throw ex;
		}
	}
	/**
	 * Same bounds rules and overflow handling as setStringFieldToSubstring, with its own error
	 * codes; the result is never null, so setUCStringField always stores it under code 66 and
	 * never clears the field.
	 */
	public void setUCStringFieldToSubstring(String field_name, int offset, int nc, String value)
		throws BrokerException
	{
		String st;
                try {
                if (offset < 0 || offset > value.length())
                        throw new BrokerOutOfRangeException(7807, 1421);
                if (nc < 0 || offset + nc > value.length())
                        throw new BrokerOutOfRangeException(7808, 1417);
                try {
                st = value.substring(offset, offset + nc);
                } catch (java.lang.StringIndexOutOfBoundsException ex) {
                throw new BrokerOutOfRangeException(7809, 1421);
                }
                setUCStringField(field_name, st);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUCStringFieldToSubstring");
			throw ex;
		}
		
	}
	
	//
	//  The following methods assign specific types of sequence fields
	//

	public void setByteSeqField(String field_name, int src_offset, int dest_offset, int n, byte[] value) 
		throws BrokerException 
	{
		// Passes the array with type code 1; src_offset, dest_offset and n are handed unchanged to
		// setSequenceFieldInternal and from there to the native event, which decides how they pick
		// elements. The other typed sequence setters follow the same pattern with their own codes.
		try {
			setSequenceFieldInternal(field_name, (short) 1, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setByteSeqField");
			throw ex;
		}
	}
	public void setShortSeqField(String field_name, int src_offset, int dest_offset, int n, short[] value)
		throws BrokerException
	{
		try {
			setSequenceFieldInternal(field_name, (short) 2, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setShortSeqField");
			throw ex;
		}
	}
	public void setIntegerSeqField(String field_name, int src_offset, int dest_offset, int n, int[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 4, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setIntegerSeqField");
			throw ex;
		}
	}
	public void setLongSeqField(String field_name, int src_offset, int dest_offset, int n, long[] value)
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 8, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setLongSeqField");
			throw ex;
		}
	}
	public void setFloatSeqField(String field_name, int src_offset, int dest_offset, int n, float[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 20, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setFloatSeqField");
			throw ex;
		}
	}	
	public void setDoubleSeqField(String field_name, int src_offset, int dest_offset, int n, double[] value)
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 24, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setDoubleSeqField");
			throw ex;
		}
	}
	public void setBooleanSeqField(String field_name, int src_offset, int dest_offset, int n, boolean[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 33, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setBooleanSeqField");
			throw ex;
		}
	}
	public void setDateSeqField(String field_name, int src_offset, int dest_offset, int n, BrokerDate[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 40, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setDateSeqField");
			throw ex;
		}
	}
	public void setCharSeqField(String field_name, int src_offset, int dest_offset, int n, char[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 49, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setCharSeqField");
			throw ex;
		}
	}
	public void setUCCharSeqField(String field_name, int src_offset, int dest_offset, int n, char[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 50, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUCCharSeqField");
			throw ex;
		}
	}
	public void setStringSeqField(String field_name, int src_offset, int dest_offset, int n, String[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 65, 
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setStringSeqField");
			throw ex;
		}
	}
	public void setUCStringSeqField(String field_name, int src_offset, int dest_offset, int n, String[] value) 
		throws BrokerException 
	{
		try {
			setSequenceFieldInternal(field_name, (short) 66,
				src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUCStringSeqField");
			throw ex;
		}
	}
	
	/**
	 * Sets the named field to an empty sequence of unknown type.
	 * @param field_name The name of the field to set.
	 * @exception COM.velderia.api.client.BrokerException 
	 **/

	void setUnknownSeqField(String field_name) 
		throws BrokerException 
	{
		// Writes an empty int array under sequence type code 0 with every offset and count at 0,
		// giving a present but empty sequence.
		try {
			int value[] = new int[0];
			setSequenceFieldInternal(field_name, (short) 0, 0, 0, 0, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setUnknownSeqField");
			throw ex;
		}				
	}

	/**
	 * Public entry for an arbitrary element type; code 0 is refused here, so only
	 * setUnknownSeqField can create a code-0 sequence.
	 */
	public void setSequenceField(String field_name, short field_type, int src_offset, 
		int dest_offset, int n, Object value) 
		throws BrokerException
	{
		try {
			if (field_type == 0) {
				throw new BrokerInvalidTypeException(8960, 1329);
			}

			setSequenceFieldInternal(field_name, field_type, src_offset, dest_offset, n, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setSequenceField");
			throw ex;
		}		
	}

	void setSequenceFieldInternal(
		String field_name, 
		short field_type, 
		int src_offset, 
		int dest_offset, 
		int n, 
		Object value) 
		throws BrokerException 
	{
		// Looks up the type definition on every call and passes it on, so
		// setSequenceFieldInternalWithDef can also be called directly with another definition.
		BrokerTypeDef def = getTypeDefInternal();
		setSequenceFieldInternalWithDef(field_name, field_type, src_offset, dest_offset, n, value, def);
	}
	
	void setSequenceFieldInternalWithDef(String field_name, short field_type, int src_offset, 
			int dest_offset, int n, Object value, BrokerTypeDef def) 
		throws BrokerException 
	{
		String temp_field_name = null;
		// Envelope names are checked before anything is changed: for "_env.tag" the suffix "tag"
		// and the full name go to checkSetEnvField, and an exception there stops the write with
		// the event untouched.
		if (field_name.startsWith("_env.")) {
			try {
				temp_field_name = field_name.substring(5);
				checkSetEnvField(temp_field_name, field_name);
			} catch (BrokerException ex) {
				throw ex;
			}
		}

		// Unpacking must happen before the write, because from here on only native_event is
		// updated and wire_event would otherwise hold stale bytes.
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		// The flag is raised before the native write, so it stays set even if that write throws.
		dirty = true;

		native_event.setSequenceField(field_name, field_type, src_offset, dest_offset,
			n, value, true);
	}

	/**
	 * Sets the length of a sequence field. A null name is rejected first, and envelope names pass
	 * through checkSetEnvField just like in setSequenceFieldInternalWithDef.
	 */
	public void setSequenceFieldSize(String field_name, int size) 
		throws BrokerException 
	{
		try {
			// Element-type code handed to the native call whenever a type definition is found;
			// otherwise -1 is passed instead.
			short type = 32764;
			if (field_name == null) {
				throw new BrokerNullParameterException(7223, 1400,
					"field_name");
			}
			String temp_field_name = field_name;
			BrokerTypeDef def = null;
			if (field_name.startsWith("_env.")) {
				temp_field_name = field_name.substring(5);
				checkSetEnvField(temp_field_name, field_name);
			}
			// Only non-envelope names unpack the packed bytes here; "_env" and "_env." names go
			// straight on to the definition lookup.
			if (!field_name.startsWith("_env.") && !field_name.equals("_env")) {
				if (wire_event != null) {
					native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
				}
			}
			def = getTypeDefInternal();
			temp_field_name = field_name;
			// Without an event type definition, envelope names fall back to the shared envelope
			// definition from BrokerTypeCache, which still makes def non-null and selects the
			// fixed element code.
			if (def == null) {
				if (field_name.equals("_env")) {
						temp_field_name = "";
						def = BrokerTypeCache.getEnvelopeDef();
				} else if (field_name.startsWith("_env.")) {
						temp_field_name = field_name.substring(5);
						def = BrokerTypeCache.getEnvelopeDef();
				}
			}
			dirty = true;
			// Example: for "_env.x" on an event without its own definition, def becomes the
			// envelope definition and def_type becomes 32764; for a plain name with no definition
			// it stays -1.
			short def_type = (short)-1;
			if (def != null) {
				def_type = type;
			}
			// The full field_name, prefix included, is what reaches the native event.
			native_event.setSequenceFieldLength(field_name, size, def_type);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setSequenceFieldSize");
			throw ex;
		}
			
	}

	/**
	 * Public wrapper that tags failures of setStructFieldFromEventInternal.
	 */
	public void setStructFieldFromEvent(String field_name, 
		BrokerJMSEvent value) 
		throws BrokerException 
	{
		try {
			setStructFieldFromEventInternal(field_name, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setStructFieldFromEvent");
			throw ex;
		}
	}

	void setStructFieldFromEventInternal(
		String field_name, 
		BrokerJMSEvent value)
		throws BrokerException 
	{
	
		// Unpacks this event; the source event's native_event is read directly, so it must already
		// be non-null.
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		boolean copy_value = true;
		// Stores the source event's body under type code 130 with the copy flag set, marking the
		// field as modified only after the native write succeeds.
		native_event.setField(field_name, (short) 130, 
			value.native_event.getBody(), copy_value);
		dirty = true;
	}

	public void setStructSeqFieldFromEvents(String field_name, int src_offset, int dest_offset, 
		int n, BrokerJMSEvent[] value) 
		throws BrokerException 
	{
		try {
			// Unpacks this event only; each element of value is read through its native_event, so
			// every element must be non-null.
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			int length;
			if (n == -1) {
				length = value.length - src_offset;
			} else {
				length = n;
			}
			// Every element of value is converted, the whole array regardless of src_offset and n;
			// those two, with dest_offset, go unchanged to the native call, which selects the
			// window.
			NativeStruct[] native_array = new NativeStruct[value.length];
			for (int i = 0; i < value.length; i++) {
				native_array[i] = value[i].native_event.getBody();
			}
			dirty = true;
			native_event.setSequenceField(field_name, (short) 130,
				src_offset, dest_offset, n, native_array, true);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setStructSeqFieldFromEvents");
			throw ex;
		}
	}


	/**
	 * Generic scalar setter; code 0 is refused so callers cannot create an unknown-typed field
	 * through the public API.
	 */
	public void setField(String field_name, short field_type, Object value) 
		throws BrokerException 
	{
		String temp_field_name = null;
		try {
			if (field_type == 0) {
				throw new BrokerInvalidTypeException(8959, 1329);
			}
			setFieldInternal(field_name, field_type, value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setField");
			throw ex;
		}
	}

	void setFieldInternal(String field_name, short field_type, Object value)
		throws BrokerException 
	{
		// Fetches the type definition and delegates, mirroring setSequenceFieldInternal.
		BrokerTypeDef def = getTypeDefInternal();
		setFieldInternalWithDef(field_name, field_type, value, def);
	}
	
        void setFieldInternalWithDef(String field_name, short field_type, Object value, BrokerTypeDef def)
                throws BrokerException 
        {
                // The flag is raised first, so the event counts as modified even when the write
                // below is skipped or fails.
                dirty = true;
		
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		// If there is still no native event after the unpack step, the value is dropped and the
		// call returns without error.
		if (native_event == null)
			return;
               	native_event.setField(field_name, field_type, value, true);
        }

	/**
	 * Stores a BrokerField's type and value as a single field; a null name is refused, and field
	 * itself must be non-null because its members are read directly.
	 */
	public void setField(String field_name, BrokerField field)
		throws BrokerException 
	{
		String temp_field_name = null;
		try {
			if (field_name == null) {
				throw new BrokerNullParameterException(7235, 1400, "field_name");
			}
			setFieldInternal(field_name, field.type, field.value);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setField");
			throw ex;
		}
	}


	//
	//  The following methods retrieve specific types of fields
	//

	public byte getByteField(String field_name) 
		throws BrokerException
	{
		try {
			// Absent fields, fields whose value is null and the NOT_FOUND marker all read as 0;
			// any other stored value must be a Byte, or the cast throws ClassCastException, which
			// escapes untagged. The other scalar getters apply the same rule with their own
			// default.
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 1, new Byte((byte) 0));
			return ((Byte)field.value).byteValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getByteField");
			throw ex;
		}
	}
	public short getShortField(String field_name) 
		throws BrokerException 
	{
		try {
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 2, new Short((short) 0));
			return ((Short)field.value).shortValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getShortField");
			throw ex;
		}
	}
	/**
	 * Public wrapper; the defaulting lives in getIntegerFieldInternal so getTag, isLastReply and
	 * isNullReply share it.
	 */
	public int getIntegerField(String field_name) 
		throws BrokerException
	{
		try {
			return getIntegerFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getIntegerField");
			throw ex;
		}
	}

	/**
	 * A missing integer field reads as 0. Envelope fields read this way also give 0 when absent,
	 * which isLastReply depends on.
	 */
	int getIntegerFieldInternal(String field_name) 
		throws BrokerException 
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND){
			field = new BrokerField((short) 4, new Integer(0));		
		}
		return ((Integer)field.value).intValue();
	}

	public long getLongField(String field_name) 
		throws BrokerException 
	{
		try {
			return getLongFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getLongField");
			throw ex;
		}
	}

	long getLongFieldInternal(String field_name) 
		throws BrokerException 
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND){
			field = new BrokerField((short) 8, new Long(0));		
		}
		return ((Long)field.value).longValue();
	}
	
	public float getFloatField(String field_name) 
		throws BrokerException
	{
		try {
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 20, new Float(0));
			return ((Float)field.value).floatValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getFloatField");
			throw ex;
		}
	}
	public double getDoubleField(String field_name) 
		throws BrokerException 
	{
		try {
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 24, new Double(0));
			return ((Double)field.value).doubleValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getDoubleField");
			throw ex;
		}
	}
	public boolean getBooleanField(String field_name) 
		throws BrokerException 
	{
		try {
			return getBooleanFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getBooleanField");
			throw ex;
		}
	}
	
	/**
	 * Missing or null booleans read as false.
	 */
	boolean getBooleanFieldInternal(String field_name)
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND){
			field = new BrokerField((short) 33, new Boolean(false));		
		}
		return ((Boolean)field.value).booleanValue();
	}

	public BrokerDate getDateField(String field_name) 
		throws BrokerException 
	{
		try {
			return getDateFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getDateField");
			throw ex;
		}
	}
	
	/**
	 * A missing date reads as a freshly built BrokerDate instead of null, so callers always get an
	 * object.
	 */
	BrokerDate getDateFieldInternal(String field_name)
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND){
				field = new BrokerField((short) 40, new BrokerDate());		
			}
			return (BrokerDate)field.value;
	}
	public char getCharField(String field_name) 
		throws BrokerException
	{
		try {
			// Missing or null chars read as '\0'.
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 50, new Character('\0'));
			return ((Character)field.value).charValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getCharField");
			throw ex;
		}
	}
	public char getUCCharField(String field_name) 
		throws BrokerException 
	{
		try {
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 50, new Character('\0'));
			return ((Character)field.value).charValue();
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getUCCharField");
			throw ex;
		}
	}
	
	public String getStringField(String field_name) 
		throws BrokerException 
	{
		try {
			return getStringFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getStringField");
			throw ex;
		}
	}

	/**
	 * Missing or null strings read as "", never null.
	 */
	String getStringFieldInternal(String field_name) 
		throws BrokerException
	{
		BrokerField field = getFieldInternal(field_name);
		if (field == null || field.value == null || field == BrokerField.NOT_FOUND){
			field = new BrokerField((short) 66, new String(""));		
		}
		return (String)field.value;
	}

	public String getUCStringField(String field_name) 
		throws BrokerException 
	{
		try {
			// Only a null field or a null value gets the "" default here; any other field object
			// is cast straight to String.
			BrokerField field = getFieldInternal(field_name);
			if (field == null || field.value == null)
				field = new BrokerField((short) 66, new String(""));
			return (String) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getUCStringField");
			throw ex;
		}
	}
	
	/**
	 * Returns the value of the named sequence field from the supplied offset and 
	 * the maximum number of elements to be checked from the start offset.
	 * @param field_name The name of the field whose value will be retrieved.
	 * @param offset The offset point in the field.
	 * @param max_n The number of elements from the offset to be checked
	 * @exception COM.velderia.api.client.BrokerException 
	 **/

	public byte[] getByteSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			// Offset and max_n go unchanged to the native lookup; a missing sequence yields an
			// empty array rather than null. Every typed sequence getter below applies the same
			// rule with its own element type, and a sequence of another type makes the cast throw
			// ClassCastException.
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 1, new byte[0]);
			return (byte[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getByteSeqField");
			throw ex;
		}
	}
	public short[] getShortSeqField(String field_name, int offset, int max_n)
		throws BrokerException
	{
		try {
			// Delegates so the defaulting can be reused without the tag step.
			return getShortSeqFieldInternal(field_name, offset, max_n);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getShortSeqField");
			throw ex;
		}
	}

	public short[] getShortSeqFieldInternal(String field_name, int offset, int max_n)
		throws BrokerException
	{
		BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
                if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
                        field = new BrokerField((short) 2, new short[0]);
                return (short[]) field.value;
	}

	public int[] getIntegerSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 4, new int[0]);
			return (int[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getIntegerSeqField");
			throw ex;
		}
	}
	public long[] getLongSeqField(String field_name, int offset, int max_n)
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 8, new long[0]);
			return (long[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getLongSeqField");
			throw ex;
		}
	}
	public float[] getFloatSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 20, new float[0]);
			return (float[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getFloatSeqField");
			throw ex;
		}
	}
	public double[] getDoubleSeqField(String field_name, int offset, int max_n)
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 24, new double[0]);
			return (double[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getDoubleSeqField");
			throw ex;
		}
	}
	public boolean[] getBooleanSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 33, new boolean[0]);
			return (boolean[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getBooleanSeqField");
			throw ex;
		}
	}
	public BrokerDate[] getDateSeqField(String field_name, int offset, int max_n)
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 40, new BrokerDate[0]);
			return (BrokerDate[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getDateSeqField");
			throw ex;
		}
	}
	public char[] getCharSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 50, new char[0]);
			return (char[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getCharSeqField");
			throw ex;
		}
	}
	public char[] getUCCharSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 50, new char[0]);
			return (char[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getUCCharSeqField");
			throw ex;
		}
	}
	public String[] getStringSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == null || field.value == null || field == BrokerField.NOT_FOUND)
				field = new BrokerField((short) 66, new String[0]);
			return (String[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getStringSeqField");
			throw ex;
		}
	}
	public String[] getUCStringSeqField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);
			if (field == BrokerField.NOT_FOUND || field == null || field.value == null)
				field = new BrokerField((short) 66, new String[0]);
			return (String[]) field.value;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getUCStringSeqField");
			throw ex;
		}
	}
	
	//
	//  The following methods return information about sequence fields
	//

	/**
	 * Returns the size of the sequence field with the supplied field-name.
	 * @param field_name The name of the field whose size will be retrieved.
	 * @exception COM.velderia.api.client.BrokerException 
	 **/

	public int getSequenceFieldSize(String field_name) 
		throws BrokerException 
	{
		try {
			return getSequenceFieldSizeInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerEvent.getSequenceFieldSize");
			throw ex;
		}

	}

	/**
	 * A null name is rejected. Unpack errors propagate, but any BrokerException from the length
	 * lookup itself, including a missing field, reads as length 0.
	 */
	int getSequenceFieldSizeInternal(String field_name)
		throws BrokerException
	{
		if (field_name == null) {
			throw new BrokerNullParameterException(7257, 1400, "field_name");
		}
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		try {
			return native_event.getSequenceFieldLength(field_name);
		} catch (BrokerException ex) {
			return 0;
		}
	}


	//
	//  The following method returns a BrokerField pair 
	//

	/**
	 * Returns a BrokerField holding the elements of the named sequence field.
	 * @param field_name The name of the field to be returned.
	 * @param offset The offset to the start point of the field.
	 * @param max_n the maximum number of elements to be checked from the offset.
	 * @exception COM.velderia.api.client.BrokerException 
	 **/

	public BrokerField getSequenceField(String field_name, int offset, int max_n) 
		throws BrokerException 
	{
		try {
			return getSequenceFieldInternal(field_name, offset, max_n);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getSequenceField");
			throw ex;
		}

	}

	/**
	 * Returns the native result as is, with no defaulting; the typed sequence getters add their
	 * empty-array defaults on top.
	 */
	BrokerField getSequenceFieldInternal(String field_name, int offset, int max_n)
		throws BrokerException 
	{
		int validation_type = 0;
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		BrokerField field = native_event.getSequenceField(field_name, offset, max_n, true);
		return field;
	}					

	/**
	 * Reads a struct field and hands it back as its own event. A missing field and a field whose
	 * value is null both end in the same field-not-found exception.
	 */
	public BrokerJMSEvent getStructFieldAsJMSEvent(String field_name)
		throws BrokerException
	{
		try {
			int validation_type = 0;
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			BrokerField field;
			try {
				// The native not-found exception is swallowed here only to be replaced by this
				// method's own exception with the field name.
				field = native_event.getField(field_name, true);
			} catch (BrokerFieldNotFoundException ex) {
				field = null;
			}

			if (field == null || field.value == null) {
				throw new BrokerFieldNotFoundException(9402, 1090, field_name);
			}
			BrokerJMSEvent e;

			// The wrapper is created without a client and with the type name struct_value, then
			// its body is replaced by the stored struct.
			e = new BrokerJMSEvent(null, "struct_value");
			e.native_event.setBody((NativeStruct) field.value);
			return e;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getStructFieldAsEvent");
			throw ex;
		}
	}

	/**
	 * Reads a window of a struct sequence and wraps each element in its own event; the result has
	 * one event per struct the native lookup returned.
	 */
	public BrokerJMSEvent[] getStructSeqFieldAsJMSEvents(String field_name, int offset, int max_n)
		throws BrokerException
	{
		try {
			if (field_name == null) {
				throw new BrokerNullParameterException(7266, 1400, "field_name");
			}
			BrokerTypeDef def = null;
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			BrokerField field;
			try {
				field = native_event.getSequenceField(field_name, offset, max_n, true);
			} catch (BrokerFieldNotFoundException ex) {
				throw ex;
			}
			// The field's value must be a NativeStruct array; a sequence of any other element type
			// makes this cast throw ClassCastException.
			NativeStruct[] structs = (NativeStruct[]) field.value;
			BrokerJMSEvent[] events = new BrokerJMSEvent[structs.length];
			for (int i = 0; i < structs.length; i++) {
				// Each wrapper gets no client and the name struct_value, the same as single struct
				// fields.
				events[i] = new BrokerJMSEvent(null, "struct_value");
				events[i].native_event.setBody(structs[i]);
			}
			return events;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getStructSeqFieldAsEvents");
			throw ex;
		}
	}

	/**
	 * Public wrapper over getFieldInternal, so struct values come back already wrapped as events.
	 */
	public BrokerField getField(String field_name)
		throws BrokerException 
	{
		try {
			return getFieldInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getField");
			throw ex;
		}
	}

	BrokerField getFieldInternal(String field_name)
		throws BrokerException 
	{
		// The no-flag form used by every typed getter.
		return getFieldInternal(field_name, 0);
	}
	
	BrokerField getFieldInternal(String field_name, int flags)
		throws BrokerException 
	{
		BrokerField field = null;

		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		// Reads with the same trailing true flag that the other native calls in this class pass.
		field = native_event.getField(field_name, true);
		// struct values are returned wrapped in an event
		if (field != BrokerField.NOT_FOUND && field.type == 130) {
			BrokerJMSEvent e;

			// The wrapper has no client; after its body is set, the BrokerField's value is
			// replaced, so callers receive a BrokerJMSEvent rather than a NativeStruct.
			e = new BrokerJMSEvent(null, "struct_value");
			e.native_event.setBody((NativeStruct)field.value);
			field.value = e;
		}
		return field;
	}

	//
	//  Misc methods	
	//

	public String[] getFieldNames(String field_name) 
		throws BrokerException 
	{
		// Returns the names the native event reports under field_name; unpack and lookup errors
		// are tagged with this method's name.
		try {
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			return native_event.getFieldNames(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getFieldNames");
			throw ex;
		}
	}

	public boolean isFieldSet(String field_name) 
		throws BrokerException
	{
		try {
			return isFieldSetInternal(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.isFieldSet");
			throw ex;
		}
	}
	
	/**
	 * With packed bytes present, unpacks and asks the native event; with neither form present,
	 * reports false instead of throwing.
	 */
	public boolean isFieldSetInternal(String field_name)
		throws BrokerException
	{
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
			return native_event.isFieldSet(field_name);
		}
		if (native_event != null)
			return native_event.isFieldSet(field_name);
		else
			return false;
	}

	/**
	 * Clears the entire event and returns it to it's initial value.
	 **/
	public void clear() 
	{
		// Resets the delivery bookkeeping inherited from BrokerEvent: subscription ids dropped,
		// sequence numbers 0, redelivery_count -1, and the event marked modified.
		sub_ids = null;
		pub_seqn = 0;
		recv_seqn = 0;
		redelivery_count = -1;
		dirty = true;
		// Packed bytes are unpacked first so that clearing leaves an empty native event and no
		// stale wire_event.
		try {
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				native_event.clear();
			} else {
				native_event.clear();
			}
        	} catch (BrokerException ex) {
       		}

	}

	/**
	 * Clears the named field and returns it to it's initial value.
	 * @param field_name The name of the field to be cleared.
	 * @exception COM.velderia.api.client.BrokerException.
	 */
	public void clearField(String field_name) 
		throws BrokerException 
	{
		// Tags and rethrows; the two-argument overload below rethrows without tagging.
		try {
			clearFieldInternal(field_name, false);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.clearField");
			throw ex;
		}
	}

	public void clearField(String field_name, boolean ignoreEx)
		throws BrokerException
	{
		clearFieldInternal(field_name, ignoreEx);
	}

	/**
	 * Unpacks, marks the event modified, then clears the field natively. With ignoreEx true any
	 * failure, such as a missing field, is swallowed; otherwise it is tagged and rethrown.
	 */
	public void clearFieldInternal(String field_name, boolean ignoreEx)
		throws BrokerException 
	{
		BrokerTypeDef def = null;

		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		dirty = true;
		try {
			native_event.clearField(field_name, true);
		} catch (BrokerException ex) {
			if (def != null || ignoreEx == true) {
				return;
			} else {
				ex.tag("BrokerJMSEvent.clearField");
				throw ex;
			}
		}
	}
		
	// The age is not stored; setAge does nothing.
	protected void setAge(int age) {
	}
	/**
	 * Returns the age of the event.
	 * @return The age of the event as an integer.
	 **/
	public int getAge() {
		// Returns the age field, which stays 0 within this class.
		return age;
	}
	
	/**
	 * The validate method verifies that each field conforms to it's definition.
	 * @param client If null, then the client previously supplied to the class
	 * constructor is used.
	 * @exception COM.velderia.api.client.BrokerException
	 **/
	public void validate (BrokerClient client) 
		throws BrokerException 
	{
		try {
			validateInternal(client);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.validate");
			throw ex;
		}
	}

	/**
	 * Falls back to the client given at construction when client is null; with neither client
	 * available an invalid-client exception is raised.
	 */
	void validateInternal(BrokerClient client) 
		throws BrokerException 
	{
		if (client == null) {
			client = the_client;
		}
		if (client == null) {
			throw new BrokerInvalidClientException(7276, 1230);
		}
		String event_type_name = getTypeName();
		// The definition is looked up by this event's own type name through the client.
		BrokerTypeDef def = client.getEventTypeDefInternal(event_type_name);
		// Validation runs on the packed bytes, so the current native state is packed first by
		// toBinData.
		BrokerPacked packed = new BrokerPacked(toBinData());
		packed.validate(def);
	}

	public int getTag()
		throws BrokerException
	{
		try {
			// The tag lives in the envelope; a missing tag reads as 0 through the integer
			// defaulting.
			return getIntegerFieldInternal("_env.tag");
		} catch (BrokerException ex) {
			ex.tag("getTag");
			throw ex;
		}
	}

	public void setTag(int tag)
		throws BrokerException
	{
		try {
			// Writes the tag as an int (code 4) into the envelope; the "_env." prefix takes the
			// store through the same setFieldInternal path as any other field.
			setFieldInternal("_env.tag", (short) 4, new Integer(tag));
		} catch (BrokerException ex) {
			ex.tag("setTag");
			throw ex;
		}
	}

	/**
	 * Decides whether a reply ends its series: error replies always do; otherwise the application
	 * sequence number must equal the last sequence number.
	 */
	public boolean isLastReply()
	{
		try {
			if (isErrorReply())
				return true;
			
			// Missing envelope fields read as 0, so an event carrying neither number gives 0 == 0
			// and counts as the last reply.
			int app_seqn = getIntegerFieldInternal("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal("_env.appLastSeqn");
			if (app_seqn == last_seqn)
				return true;
			
			return false;
		} catch (BrokerException ex) {
		}
		// Reached only when a read throws; an unreadable event is treated as the last reply.
		return true;
	}

	/**
	 * Compares the event type name exactly, so a differently cased name does not match.
	 */
	public boolean isErrorReply()
	{
		if (getTypeName().equals("Adapter::error"))
			return true;
		return false;
	}

	public boolean isAckReply()
	{
		if (getTypeName().equals("Adapter::ack"))
			return true;
		return false;
	}

	/**
	 * A null reply carries -1 in both envelope sequence numbers; a read failure or a missing field
	 * (read as 0) gives false.
	 */
	public boolean isNullReply()
	{
		try {
			int app_seqn = getIntegerFieldInternal("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal("_env.appLastSeqn");
			if (app_seqn == -1 && last_seqn == -1)
				return true;
			return false;
		} catch (BrokerException ex) {
			return false;
		}
	}

	/**
	 * dirty is raised by every setter and clear method in this class and lowered only by
	 * clearModificationFlag.
	 */
	public boolean hasBeenModified()
	{ return dirty; }

	public void clearModificationFlag()
	{ dirty = false; }

	public void setModificationFlag()
	{ dirty = true; }

	/**
	 * Returns a string describing the event.
	 **/
	public String toString()
	{ return toString(0, Locale.US); }

	/**
	 * Returns a string describing the event.
	 * @param locale Locale to use for numbers.
	 **/
	public String toString(Locale locale)
	{ return toString(0, locale); }

	/**
	 * Returns a string describing the event.
	 * @param indent_level Indentation level for string.
	 **/
	public String toString(int indent_level)
	{ return toString(indent_level, Locale.US); }

	/**
	 * Returns a string describing the event.
	 * @param indent_level Indentation level for string.
	 * @param locale Locale to use for numbers.
	 **/
	public String toString(int indent_level, Locale locale)
	{
		// Unpacks and immediately packs again through toBinData, because the formatter works on
		// packed bytes; a failure at either step returns null instead of throwing.
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			} catch (BrokerException ex) {
				return null;
			}
		}
		try {
			BrokerPacked packed = new BrokerPacked(toBinData());
			StringBuffer buf = new StringBuffer();

			// The formatter writes into buf at the given indent, formatting numbers with the
			// locale.
			packed.eventToString(null, indent_level, locale, buf);
			return buf.toString();
		} catch (BrokerException ex) {
		}
	
		return null;
	}

	/**
	 * Returns a string describing the event using the default locale.
	 **/
	public String toLocalizedString()
	{ return toString(0, Locale.getDefault()); }

	/**
	 * Transforms the event into a string using the format string supplied and the
	 * US locale.
	 * @param formatString The format to apply to the attribute.
	 * @exception COM.velderia.api.client.BrokerException
	 **/
	public String toFormattedString(String formatString)
		throws BrokerException
	{ return toFormattedString(formatString, Locale.US); }

	/**
	 * Transforms the event into a string using the format string supplied and the
	 * supplied locale.
	 * @param formatString The format to apply to the attribute.
	 * @param locale Locale to use for numbers.
	 * @exception COM.velderia.api.client.BrokerException
	 **/
	public String toFormattedString(String formatString, Locale locale)
		throws BrokerException
	{
		// Parses the format string first, then assembles it against this event; errors from either
		// step are tagged with this method's name.
		try {
			return BrokerFormat.assemble(this,
				BrokerFormat.preparse(formatString), locale);
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.toFormattedString");
			throw ex;
		}
	}

	/**
	 * Transforms the event into a string using the format string supplied and the
	 * default locale.
	 * @param formatString The format to apply to the attribute.
	 * @exception COM.velderia.api.client.BrokerException
	 **/
	public String toLocalizedFormattedString(String formatString)
		throws BrokerException
	{ return toFormattedString(formatString, Locale.getDefault()); }

	// not implemented
        private String toFormattedString(String fmt, String control_string)
        {
                return null;
        }

	/**
	 * Lower-case digits used by stringToANSI to write the four hex digits of an escape.
	 */
	private static final char[] hex_char_array =
		{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

	/**
	 * Converts a unicode string to a string suitable for an ASCII byte transformation.
	 **/
	static public String stringToANSI(
        String st)
        {
                StringBuffer buf = null;
                int length = st.length();
                for (int i = 0; i < length; i++) {
                        char c = st.charAt(i);
                        // The cast can make v negative for chars at or above 0x8000; the masks
                        // below keep each shifted nibble in 0 to 15 regardless.
                        short v = (short)c;

                        if ((v&0xff00) != 0) {
                                // The buffer starts with the untouched prefix, since chars before
                                // i were not copied while buf was still null.
                                if (buf == null)
                                        buf = new StringBuffer(st.substring(0,i));
                                buf.append('\\');
                                buf.append('u');
                                // Writes the four nibbles from high to low: for 0x20AC the indices
                                // are 2, 0, 10 and 12, giving '2', '0', 'a' and 'c'.
                                buf.append(hex_char_array[(v>>12)&0x0f]);
                                buf.append(hex_char_array[(v>> 8)&0x0f]);
                                buf.append(hex_char_array[(v>> 4)&0x0f]);
                                buf.append(hex_char_array[v&0x0f]);
                        } else if (c == '\\' && i+1<length && st.charAt(i+1)=='u') {
                                // output backslash sequence
                                if (buf == null)
                                        buf = new StringBuffer(st.substring(0,i));
                                // Writes two backslashes and a 'u'; i is advanced past the
                                // original 'u' so it is not copied a second time.
                                buf.append("\\\\u");
                                i++;
                        } else {
                                // Once a buffer exists every remaining char must be copied, since
                                // the result is built only in buf.
                                if (buf != null)
                                        buf.append(c);
                        }
                }

                if (buf == null)
                        return st;
                return buf.toString();
        }

	/**
	 * Hex digits in upper and lower case.
	 **/

        private final static String hex_chars = "0123456789ABCDEF"+"0123456789abcdef";

	/**
	 * Converts backslash-u escape sequences in a string back to unicode characters.
	 * @param st source string
	 * @return the decoded string
	 **/
        static public String stringFromANSI(
        String st)
        {
                StringBuffer buf = null;
                int length = st.length();
                for (int i = 0; i < length; i++) {
                        char c = st.charAt(i);
			if (c == '\\') {
                                // For a doubled backslash followed by 'u', skipping one index
                                // drops the second backslash; c still holds the first one and is
                                // appended below, and the 'u' is copied on the next pass.
                                if (i+1<length && st.charAt(i+1)=='\\' &&
                                    i+2<length && st.charAt(i+2)=='u') {
                                        if (buf == null)
                                                buf = new StringBuffer(st.substring(0,i));
                                        i++;
                                } else if (i+1<length && st.charAt(i+1)=='u') {
                                        // From here i points at the 'u'; each accepted digit moves
                                        // i forward, so the loop resumes after the last digit
                                        // used.
                                        if (buf == null)
                                                buf = new StringBuffer(st.substring(0,i));
                                        i++;
                                        short s = 0;
                                        // hex_chars holds upper case then lower case, so 'a' is
                                        // found at 26 and 'A' at 10; masking with 0x0f maps both
                                        // to 10.
                                        int x = i+1<length ? hex_chars.indexOf(st.charAt(i+1)) : -1;
                                        if (i+1<length && x>=0) {
                                                s = (short)(x&0x0f);
                                                i++;
                                                x = i+1<length ? hex_chars.indexOf(st.charAt(i+1)) : -1;
                                                if (i+1<length && x>=0) {
                                                        s = (short)((s<<4)+(x&0x0f));
                                                        i++;
                                                        x = i+1<length ? hex_chars.indexOf(st.charAt(i+1)) : -1;
                                                        if (i+1<length && x>=0) {
                                                                s = (short)((s<<4)+(x&0x0f));
                                                                i++;
                                                                x = i+1<length ? hex_chars.indexOf(st.charAt(i+1)) : -1;
                                                        	if (i+1<length && x>=0) {
                                                                	s = (short)((s<<4)+(x&0x0f));
                                                                	i++;
                                                        	}
                                                        }
                                                }
                                        }
                                        // The decoded value replaces the backslash in c and is
                                        // appended below as one char.
                                        c = (char)s;
                                }
                        }
                        if (buf != null)
	                        buf.append(c);
                }

                // Unchanged input is returned as the same String object.
                if (buf == null)
                        return st;
                return buf.toString();
        }

	String toBinString()
		throws BrokerException
	{
		// Unpacks packed bytes first so the string is always produced from a native event; unpack
		// errors are rethrown.
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				return NativePacker.packEventAsString(native_event);
			} catch (BrokerException ex) {
				throw ex;
			}
		}
		return NativePacker.packEventAsString(native_event);
	}

	/**
	 * Stores a copy of ids, so later changes to the caller's array do not reach the event.
	 */
	void setSubscriptionIds(int[] ids)
	{
		try {
			// A null ids throws on ids.length before sub_ids is assigned; the catch prints a
			// message and leaves the old ids, and the event is marked modified either way.
			sub_ids = new int[ids.length];
			System.arraycopy(ids, 0, sub_ids, 0, ids.length);
		} catch (Exception ex) {
			System.out.println("Clone not supported");
		}
		dirty = true;
	}

	public byte[] toBinData()
	{
		// Packed bytes are returned as they are, the same array that wire_event holds and without
		// unpacking; only an unpacked event is packed here.
		if (wire_event == null) {
			try {
				// first pass computes the packed size
				int length = NativePacker.packEvent(null, native_event);
				byte[] data = new byte[length];
				NativePacker.packEvent(data, native_event);
				return data;
			} catch (BrokerException ex) {
				// The method declares no checked exceptions, so a packing failure is rethrown
				// wrapped in the unchecked NativePackerException.
				throw new NativePackerException(ex);
			}
		}
		return wire_event;
	}

	int binDataSize()
		throws BrokerException
	{
		// Unpacks first and then measures by packing into a null buffer, which returns the size
		// without writing any bytes.
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				return NativePacker.packEvent(null, native_event);
			} catch (BrokerException ex) {
				throw ex;
			}
		}
		return NativePacker.packEvent(null, native_event);
	}

	/**
	 * Builds an event from packed bytes; null data is rejected.
	 */
	public static BrokerJMSEvent fromJMSBinData(BrokerClient client, byte[] data, String event_type_name)
		throws BrokerException
	{
		try {
			BrokerJMSEvent e = null;
			if (data == null) {
				throw new BrokerNullParameterException(8495, 1400, "data");
			}
			// Without a type name the bytes must be unpacked at once to learn it, so the event
			// starts in native form.
			if (event_type_name == null) {
				NativeEvent ne = NativePacker.unpackEvent(data);
				e = new BrokerJMSEvent(client, ne.getEventTypeName(), false);
				e.native_event = ne;
			} else {
				// With a type name the bytes are handed to setWireEvent and not unpacked here.
				e = new BrokerJMSEvent(client, event_type_name, false);
				e.setWireEvent(data);
			}
			return e;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.fromBinData");
			throw ex;
		}
	}

	public static BrokerJMSEvent fromJMSBinData(BrokerClient client, byte[] data)
		throws BrokerException
	{
		// Shorthand that passes a null type name, so the bytes are always unpacked immediately.
		return fromJMSBinData(client, data, null);
	}

	/**
	 * Writes a zero-like default into field_name and, for structs, every member below it,
	 * recursing through the definition tree; sequences are set to length 0. Any type code not
	 * handled below raises an invalid-type exception.
	 */
	private void fillEvent(BrokerTypeDef def, String field_name)
		throws BrokerException
	{
		// The null argument asks the definition for its own type code rather than that of a
		// member.
		short type = def.getFieldType(null);
		switch (type) {
		case 1:
			setField(field_name, type, new Byte((byte) 0));
			break;
		case 2:
			setField(field_name, type, new Short((short) 0));
			break;
		case 4:
			setField(field_name, type, new Integer(0));
			break;
		case 8:
			setField(field_name, type, new Long(0L));
			break;
		case 20:
			setField(field_name, type, new Float(0.0F));
			break;
		case 24:
			setField(field_name, type, new Double(0.0));
			break;
		case 33:
			setField(field_name, type, new Boolean(false));
			break;
		case 40:
			setField(field_name, type, new BrokerDate());
			break;
		case 49:
		case 50:
			setField(field_name, type, new Character('\0'));
			break;
		case 65:
		case 66:
			setField(field_name, type, new String(""));
			break;
		case 129:
			// A sequence default is an empty sequence whose element type comes from the "[]"
			// member of the definition.
			native_event.setSequenceFieldLength(field_name, 0, def.getFieldType("[]"));
			break;
		case 130:
		case 32767:
			{
				// Codes 130 and 32767 are both walked by member name; each member is filled with
				// its own definition.
				String[] names = def.getFieldNamesInternal(null);
				for (int i = 0; i < names.length; i++) {
					// Builds dotted paths, with no leading dot at the top level: at the root ""
					// member "a" is filled as "a", and inside "a" member "b" is filled as "a.b".
					if (field_name.length() > 0) {
						fillEvent(def.getFieldDefInternal(names[i], names[i]),
							field_name + "." + names[i]);
					} else {
						fillEvent(def.getFieldDefInternal(names[i], names[i]), names[i]);
					}
				}
				break;
			}
		default:
			throw new BrokerInvalidTypeException(7277, 1329);
		}
	}

	/**
	 * Like fillEvent, but writes a default only where isFieldSet reports the field absent, and
	 * walks into existing sequence elements instead of resetting sequences; values already present
	 * are never overwritten.
	 */
	private void setUnsetFields(BrokerTypeDef def, String field_name)
		throws BrokerException
	{
		short type = def.getFieldType(null);
		switch (type) {
		case 1:
			// Each scalar case checks presence first; setField then stores the zero-like default
			// under the definition's own code.
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Byte((byte) 0));
			}
			break;
		case 2:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Short((short) 0));
			}
			break;
		case 4:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Integer(0));
			}
			break;
		case 8:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Long(0L));
			}
			break;
		case 20:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Float(0.0F));
			}
			break;
		case 24:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Double(0.0));
			}
			break;
		case 33:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Boolean(false));
			}
			break;
		case 40:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new BrokerDate());
			}
			break;
		case 49:
		case 50:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new Character('\0'));
			}
			break;
		case 65:
		case 66:
			if (!isFieldSet(field_name)) {
				setField(field_name, type, new String(""));
			}
			break;
		case 129:
			{
				int seq_size;
				try {
					// getSequenceFieldSize already maps lookup failures to 0; the catch
					// additionally guards the not-found case.
					seq_size = getSequenceFieldSize(field_name);
				} catch (BrokerFieldNotFoundException ex) {
					seq_size = 0;
				}
				// An empty or missing sequence is given an explicit length of 0 with the element
				// type from the definition.
				if (seq_size == 0) {
					native_event.setSequenceFieldLength(field_name, 0, def.getFieldType("[]"));
					break;
				}
				// For a sequence of length 2 named "items", the element definition is applied to
				// "items[0]" and "items[1]", so defaults are filled inside each element.
				for (int i = 0; i < seq_size; i++) {
					setUnsetFields(def.getFieldDef("[]"),
						field_name + "[" + i + "]");
				}
				break;
			}
		case 130:
		case 32767:
			{
				// Member paths are built exactly as in fillEvent, so both methods address the same
				// nested fields.
				String[] names = def.getFieldNamesInternal(null);
				for (int i = 0; i < names.length; i++) {
					if (field_name.length() > 0) {
						setUnsetFields(def.getFieldDefInternal(names[i], names[i]),
							field_name + "." + names[i]);
					} else {
						setUnsetFields(def.getFieldDefInternal(names[i], names[i]), names[i]);
					}
				}
				break;
			}
		default:
			// Unlike fillEvent, an unknown type code here raises the invalid-type exception with
			// its own error code.
			throw new BrokerInvalidTypeException(9364, 1329);
		}
	}

	/**
	 * Returns a nested field as an event of its declared type. It requires a type definition and a
	 * field definition of code 32767; anything else raises a not-implemented or type-mismatch
	 * exception.
	 */
	public BrokerEvent getEventField(String field_name) 
		throws BrokerException 
	{
		try {
			// A null name is treated as "", meaning the top of the event.
			if (field_name == null) {
				field_name = "";
			}
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			BrokerTypeDef def = null;

			BrokerField field;
			try {
				field = native_event.getField(field_name, true);
			} catch (BrokerFieldNotFoundException ex) {
				field = null;
			}

			// A missing field and a field whose value is null both end in this method's own
			// not-found exception.
			if (field == null || field.value == null) {
				throw new BrokerFieldNotFoundException(9682, 1090, field_name);
			}
			if (field.value instanceof NativeStruct) {
				// The stored struct carries code 130, so the field's definition decides.
				def = getTypeDefInternal();
				if (def == null) {
					throw new BrokerNotImplementedException(9691, 1390);
				}
				def = def.getFieldDefInternal(field_name, field_name);
				if (def.getFieldType(null) != 32767) {
					throw new BrokerFieldTypeMismatchException(9683, 1126, field_name);
				}

				BrokerJMSEvent e;
				// Unlike struct wrappers, this event keeps this event's client and takes the type
				// name from the field definition.
				e = new BrokerJMSEvent(getClient(), def.getTypeName());
				e.native_event.setBody((NativeStruct)field.value);
				return e;
			} else {
				throw new BrokerFieldTypeMismatchException(9683, 1126, field_name);
			}
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.getEventField");
			throw ex;
		}
	}

	/**
	 * Stores another event's body into a field declared with code 32767. Names beginning with
	 * "_env" are reported as not found, and an event without a type definition raises a
	 * not-implemented exception.
	 */
	public void setEventField(String field_name, BrokerJMSEvent value)
		throws BrokerException
	{
		try {
			if (field_name.startsWith("_env")) {
				throw new BrokerFieldNotFoundException(9688, 1090, field_name);
			}
			BrokerTypeDef def = getTypeDefInternal();
			if (def == null) {
				throw new BrokerNotImplementedException(9689, 1390);
			}
			BrokerTypeDef field_def = def.getFieldDefInternal(field_name, field_name);
			if (field_def.getFieldType(null) != 32767) {
				throw new BrokerFieldTypeMismatchException(9690, 1126,
					field_name);
			}
			// The body is validated against the field definition before anything changes, so a
			// failed validation leaves this event unpacked and unmodified.
			value.native_event.getBody().validate(field_def);

			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			// Stored with the copy flag set, as in setStructFieldFromEventInternal.
			native_event.setField(field_name, (short) 32767, value.native_event.getBody(), true);
			dirty = true;
		} catch (BrokerException ex) {
			ex.tag("BrokerJMSEvent.setEventField");
			throw ex;
		}

	}

	public void setStringProperty(String property_name, String value)
        	throws BrokerException
	{
		// A null value stores nothing: setPropertyInternal clears the property and then skips the
		// write, so null removes it.
		setPropertyInternal(property_name, (short) 66, value);
	}

	/**
	 * Each typed property setter boxes its value and passes the matching type code; a boxed value
	 * is never null, so these always store.
	 */
	public void setLongProperty(String property_name, long value)
		throws BrokerException 
	{
		setPropertyInternal(property_name, (short) 8, new Long(value));
	}

	public void setShortProperty (String property_name, short value)
		throws BrokerException
	{
		setPropertyInternal(property_name, (short) 2, new Short(value));
	}
	
	public void setFloatProperty(String property_name, float value)
		throws BrokerException
	{
		setPropertyInternal(property_name, (short) 20, new Float(value));
	}

	public void setIntProperty(String property_name, int value)
		throws BrokerException
	{
		setPropertyInternal(property_name, (short) 4, new Integer(value));
	}
	
	public void setDoubleProperty(String property_name, double value)
		throws BrokerException
	{
		setPropertyInternal(property_name, (short) 24, new Double(value));
	}

	public void setBooleanProperty (String property_name, boolean value) 
		throws BrokerException 
	{
		setPropertyInternal(property_name, (short) 33, new Boolean(value));
	}

	public void setByteProperty(String property_name, byte value)
		throws BrokerException 
	{
		setPropertyInternal(property_name, (short) 1, new Byte(value));
	}

	/**
	 * Clears the named field; value is ignored. Unlike setPropertyInternal, a failure of the
	 * native clear propagates to the caller.
	 */
	public void setNullProperty(String property_name, String value)
		throws BrokerException 
	{
		// Packed bytes are unpacked only when no native event exists yet; if both exist,
		// wire_event is left as it is.
		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		dirty = true;
		native_event.clearField(property_name, true);
	}

	/**
	 * Stores a property as a plain field. When the event has a type definition, its validation
	 * type must be 2 or 3, and the name must not be a declared field of that definition.
	 */
	void setPropertyInternal(String property_name, short property_type, Object value)
		throws BrokerException 
	{
		String temp_field_name = null;
		BrokerTypeDef def = null;
		def = getTypeDefInternal();

		// The null check runs after the first definition lookup, so that lookup happens even for a
		// null name.
		if (property_name == null) {
			throw new BrokerNullParameterException(6381, 1400, "property_name");
		}
		def = getTypeDefInternal();
		if (def != null) {
			int validation_type = def.getValidationType();
			// Any validation type other than 2 or 3 refuses properties with an invalid-type
			// exception.
			if (validation_type != 3 && validation_type != 2) {
				throw new BrokerInvalidTypeException(6382, 1326);
			}
			try {
				// A non-null field definition means the name belongs to the declared schema and is
				// refused; a not-found exception is the expected case and is swallowed so the
				// property may be set.
				if (def.getFieldDef(property_name) != null) {
					throw new BrokerInvalidFieldNameException(6383, 1722, property_name);
				}
			} catch (BrokerFieldNotFoundException ex) {
			}
		} 
		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		dirty = true;
		try {
			// Any old value is removed first and a failure there, such as the field not existing,
			// is ignored; this clear-then-set order lets a property change type, for example from
			// string to int.
			native_event.clearField(property_name, true);
		} catch (BrokerException ex) {
		}

		// A null value leaves the property cleared.
		if (value != null) {
			native_event.setField(property_name, property_type, value, true);
		}
	}
	
	public String getStringProperty(String property_name) 
		throws BrokerException 
	{
		// Returns the stored value cast to String; every typed property getter below casts the
		// same way, so reading a property stored under another type throws ClassCastException.
		BrokerField field = getPropertyInternal(property_name);
		return (String) field.value;
	}

	public int getIntProperty(String property_name)
		throws BrokerException
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Integer) field.value).intValue();	
	}
	
	public double getDoubleProperty(String property_name) 
		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);	
		return ((Double) field.value).doubleValue();
	}

	public short getShortProperty(String property_name) 
		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Short) field.value).shortValue();
	}

	public byte getByteProperty(String property_name)
		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Byte) field.value).byteValue();
	}

	public float getFloatProperty(String property_name)
		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Float) field.value).floatValue();
	}

	public boolean getBooleanProperty(String property_name)
		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Boolean) field.value).booleanValue();
	}

	public long getLongProperty(String property_name)
 		throws BrokerException 
	{
		BrokerField field = getPropertyInternal(property_name);
		return ((Long) field.value).longValue();
	}

	public Object getProperty(String property_name)
		throws BrokerException 
	{
		// Returns the stored value without a cast, in whatever box it was stored.
		BrokerField prop = getPropertyInternal(property_name);
		return prop.value;
	}

	/**
	 * Reads a property as a plain field with no defaulting; the typed property getters read
	 * field.value directly, so the native lookup must return a field object.
	 */
	BrokerField getPropertyInternal(String property_name)
		throws BrokerException 
	{
		short expected_type = 0;
		BrokerField field = null;
		BrokerTypeDef def = null;
		int validation_type = 0;
		def = getTypeDefInternal();
		if (def != null) {
			validation_type = def.getValidationType();
			// Validation type 1 refuses property reads; events without a type definition skip this
			// check.
			if (validation_type == 1) {
				throw new BrokerInvalidTypeException(6384, 1326);
			}
		}
		// As in setNullProperty, unpacking happens only when there is no native event yet.
		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		field = native_event.getField(property_name, true);	
		return field;
	}

	/**
	 * Lists the names under field_name with null taken as "" for the top level; unlike
	 * getFieldNames, it unpacks only when no native event exists yet.
	 */
	public String[] getPropertyNames(String field_name) 
		throws BrokerException 
	{
		try {
			if (field_name == null) {
				field_name = "";
			}
			if (wire_event != null && native_event == null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			return native_event.getFieldNames(field_name);
		} catch (BrokerException ex) {
			ex.tag("BrokerEvent.getFieldNames");
			throw ex;
		}
	}
}
