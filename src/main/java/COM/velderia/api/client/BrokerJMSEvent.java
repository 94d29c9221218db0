package COM.velderia.api.client;

import java.io.Serializable;
import java.util.Locale;

/**
This class represents an event, consisting of a type name and field data.
The data is kept either as packed wire data or as an unpacked native event,
and is unpacked on first access.

@see BrokerEvent
**/
public class BrokerJMSEvent extends BrokerEvent implements Serializable {

	/**
	 * Read by getAge and written by setAge. Nothing else in this class changes it.
	 */
	int age = 0;

    /**
     * Upper-case digits followed by lower-case digits. stringFromANSI masks the index with 0x0F,
     * so both cases map to the same value.
     */
    private static final String hex_chars = "0123456789ABCDEF0123456789abcdef";


    /**
    Creates an event of the given type.
    @param client The client the event belongs to.
    @param event_type_name Defines what kind of event is to be created.
    **/

    public BrokerJMSEvent(BrokerClient client, String event_type_name)
                            throws BrokerException {
        super(client, event_type_name);
    }

    public BrokerJMSEvent(BrokerClient client, String event_type_name, Class storage_class)
                            throws BrokerException {
        super(client, event_type_name, storage_class);
    }

    public BrokerJMSEvent(BrokerClient client, String event_type_name, Object storage_object)
                            throws BrokerException {
    	super(client, event_type_name, storage_object);
    }
    /**
     * Package-internal constructor. The boolean is passed through to the superclass unchanged, and
     * fromJMSBinData calls it with false.
     */
    BrokerJMSEvent(BrokerClient client, String event_type_name, boolean not_used)
						throws BrokerException {
		super(client, event_type_name, not_used);
	}


    /**
    Creates a new event from an existing event.
    @param event The existing event to copy.
    **/
    public BrokerJMSEvent(BrokerJMSEvent event) throws BrokerException {
        super (event);
    }

    /**
    Returns the event ID for this event.
    @return The event ID, <code>0</code> if the event data could not be unpacked.
    **/
    public long getEventId() {

        // Every accessor here follows the same rule. While wire_event is set, the packed bytes are
        // the current data. They are unpacked into native_event once, and wire_event is cleared so
        // later calls use the native form. wire_event is cleared only after a successful unpack,
        // so the packed data survives an unpack that throws.
        if (wire_event != null) {
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
                return native_event.getEventId();
            } catch (BrokerException e) {
                // An unpack failure is reported as ID 0 rather than as an exception. wire_event
                // stays set, so the next call tries to unpack again.
                return 0;
            }
        }
        return native_event.getEventId();
    }

    /**
    Sets the event ID for this event to the given value.
    @param event_id The event ID to set.
    **/
    void setEventId(long event_id) throws BrokerException {
        if (wire_event != null) {
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } catch (BrokerException e) {
                // Rethrown unchanged. Unlike getEventId, setting an ID on data that cannot be
                // unpacked is an error.
                throw e;
            }
        }

        native_event.setEventId(event_id);
    }


    /**
    Gets the type of the specified field, without returning the
    actual field.
    @param field_name Specifies the name of the field to get
    the type of.
    @return The type code of the field.
    **/

    public short getFieldType(String field_name) throws BrokerException {

        // Unpack failures propagate to the caller here, unlike in getEventId.
        if (wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }


        return native_event.getFieldType(field_name);
    }


//------------------------------------------------------------------------------
//  Setting Fields In An Event
//
//  These methods are used to insert field values in an event.
//------------------------------------------------------------------------------


    /**
    Sets the specified byte field from the given value.
    
    @param field_name       Specifies the name of the byte field to set.
    @param value    The value to set the field equal to.
**/

	public void setByteField(String field_name, byte value)
				throws BrokerException {
		try {
		    // Each typed setter passes its own type code to setFieldInternal and tags failures
		    // with its own method name.
		    setFieldInternal(field_name, (short) 1, Byte.valueOf (value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setByteField");
			throw e;
		}
	}
	
    /**
    Sets the specified short integer field of this event from the given short integer value.
    
    @param field_name       Specifies the name of the short integer field to set.
    @param value    The short integer value to set the field equal to.
*/

	public void setShortField(String field_name, short value)
				throws BrokerException {

		String temp_field_name = field_name;

		try {
		    setFieldInternal(field_name, (short) 2, Short.valueOf (value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setShortField");
			throw e;
		}
	}



    /**
    Sets the specified integer field of this event from the given 32-bit integer value.
    
    @param field_name       Specifies the name of the integer field to set.
    @param value    The 32-bit integer value to set the field equal to.
*/

	public void setIntegerField(String field_name, int value)
				throws BrokerException {

		String temp_field_name = field_name;

		try {

		    Object val = value;
		    setFieldInternal(field_name, (short) 4, val);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setIntegerField");
			throw e;
		}
	}


    /**
    Sets the specified large integer field of this event from the given 64-bit integer value.
    
    @param field_name       Specifies the name of the long integer field to set.
    @param value    The 64-bit integer value to set the field equal to.
*/

	public void setLongField(String field_name, long value)
				throws BrokerException {

		String temp_field_name = field_name;
        Object val = Long.valueOf (value);

		try {
		    setFieldInternal(field_name, (short) 8, val);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setLongField");
			throw e;
		}
	}


    /**
    Sets the specified floating point field of this event from the given 32-bit float value.
    
    @param field_name       Specifies the name of the float field to set.
    @param value    The 32-bit float value to set the field equal to.
*/

	public void setFloatField(String field_name, float value)
				throws BrokerException {

		String temp_field_name = field_name;

		try {
		    setFieldInternal(field_name, (short) 20, new Float(value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setFloatField");
			throw e;
		}
	}


    /**
    Sets the specified double precision floating point field of this event from the given 64-bit double precision floating point value.
    
    @param field_name       Specifies the name of the double field to set.
    @param value    The 64-bit double precision floating point value to set the field equal to.
*/

	public void setDoubleField(String field_name, double value)
				throws BrokerException {

		String temp_field_name = field_name;

		try {
		    setFieldInternal(field_name, (short) 24, new Double(value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setDoubleField");
			throw e;
		}
	}

	
    /**
    Sets the specified boolean field of this event from the given boolean value.
    @param field_name Specifies the name of the boolean field to set.
    @param value The value to set the field equal to.
    @see BrokerEvent#getBooleanField(String)
    **/
	public void setBooleanField(String field_name, boolean value)
				throws BrokerException {
		try {
		    setFieldInternal(field_name, (short) 33, Boolean.valueOf(value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setBooleanField");
			throw e;
		}
	}


    /**
    Sets the specified date field of this event from the given date value.
    
    @param field_name       Specifies the name of the date field to set.
    @param value    The date value to set the field equal to.
*/

	public void setDateField(String field_name, BrokerDate value)
				throws BrokerException {
		String temp_field_name = field_name;

		try {
		    setFieldInternal(field_name, (short) 40, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setDateField");
			throw e;
		}
	}


    /**
    Sets the specified character field of this event from the given character value.
    
    @param field_name       Specifies the name of the character field to set.
    @param value    The character value to set the field equal to.
*/

	public void setCharField(String field_name, char value)
				throws BrokerException {
		try {
		    setFieldInternal(field_name, (short) 49, Character.valueOf (value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setCharField");
			throw e;
		}
	}


    /**
    Sets the specified Unicode character field of this event from the given Unicode character value.
    
    @param field_name       Specifies the name of the Unicode character field to set.
    @param value    The Unicode character value to set the field equal to.
*/

	public void setUCCharField(String field_name, char value)
				throws BrokerException {
		try {
		    setFieldInternal(field_name, (short) 50, Character.valueOf (value));
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setUCCharField");
			throw e;
		}
	}


    /**
    Sets the specified string field of this event to the specified string value.
    
    @param field_name       Specifies the name of the string field to set.
    @param value    The string value to set the field equal to.
    
	@see COM.velderia.api.client.BrokerEvent#setUCStringField(String,String)
**/

	public void setStringField(String field_name, String value)
				throws BrokerException {
		try {
		    setFieldInternal(field_name, (short) 65, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setStringField");
			throw e;
		}
	}


    /**
    Sets the specified Unicode string field of this event to the specified Unicode string value.
    A <code>null</code> value clears the field.
    
    @param field_name       Specifies the name of the Unicode string field to set.
    @param value    The Unicode string value to set the field equal to.
*/

	public void setUCStringField(String field_name, String value)
				throws BrokerException {
		try {
		    // The clearing branch calls setNullProperty, which ignores its second argument.
		    if (value != null)
		        setFieldInternal(field_name, (short) 66, value);
		    else
		        setNullProperty (field_name, null);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setUCStringField");
			throw e;
		}
	}


    /**
    Sets the specified string field of this event to a substring of the specified string value.
    If the range starting at <code>offset</code> does not lie within the value string, 
    then <code>BrokerOutOfRangeException</code> is thrown.
    
    @param field_name       Specifies the name of the string field to set.
    @param offset   The position in the value string to start extracting the substring from.
    @param nc       The number of characters from the substring to extract.
    @param value    The string value to extract the substring from.
    
    @throws COM.velderia.api.client.BrokerOutOfRangeException
*/

	public void setStringFieldToSubstring(String field_name,
					   int offset,
					   int nc,
					   String value)
				throws BrokerException {
		String st;

		try {
			// offset may equal the length, which together with nc 0 gives an empty substring. A
			// null value throws NullPointerException, not a BrokerException.
			if ((offset < 0) || (offset > value.length()))
				throw new BrokerOutOfRangeException(7216, 1421);

			// offset + nc can overflow int for a large nc and wrap negative, which passes this
			// test. For example, offset 5 with nc Integer.MAX_VALUE sums to a negative number.
			// substring then throws, and the catch below turns that into an out-of-range error.
			if ((nc < 0) || (offset + nc) > value.length())
				throw new BrokerOutOfRangeException(7217, 1417);

			try {
				st = value.substring(offset,offset+nc);
			}
			catch(StringIndexOutOfBoundsException exception) {
				throw new BrokerOutOfRangeException(7218, 1421);
			}

			// Goes through the public setter, so a failure carries both this method's tag and the
			// tag of setStringField.
			setStringField(field_name, st);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setStringFieldToSubstring");
			throw e;
		}
	}


	/**
	 * Stores a field of type 0 with a placeholder Integer 0 as its value. The public setField
	 * rejects this type.
	 */
	void setUnknownField(String field_name) throws BrokerException {
		try {
            Integer value = 0;
		    setFieldInternal(field_name, (short) 0, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setUnknownField");
			throw e;
		}
	}


    /**
    Sets the specified Unicode string field of this event to a substring of the specified Unicode string value.
    If the range starting at <code>offset</code> does not lie within the value string, 
    then <code>BrokerOutOfRangeException</code> is thrown.
    
    @param field_name       Specifies the name of the Unicode string field to set.
    @param offset   The position in the value string to start extracting the substring from.
    @param nc       The number of characters from the substring to extract.
    @param value    The Unicode string value to extract the substring from.
    
    @throws COM.velderia.api.client.BrokerOutOfRangeException
*/
	public void setUCStringFieldToSubstring(String field_name,
						  int offset,
						  int nc,
						  String value)
				throws BrokerException {
		String st;

		try {
			if ((offset < 0) || (offset > value.length()))
				throw new BrokerOutOfRangeException(7807, 1421);

			// Same range rules as setStringFieldToSubstring, including the overflow case that is
			// caught below.
			if ((nc < 0) || (offset + nc) > value.length())
				throw new BrokerOutOfRangeException(7808, 1417);

			try {
				st = value.substring(offset,offset+nc);
			}
			catch(StringIndexOutOfBoundsException exception) {
				throw new BrokerOutOfRangeException(7809, 1421);
			}

			// Routed through setUCStringField. st is never null here, so the field is always set
			// rather than cleared.
			setUCStringField(field_name, st);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setUCStringFieldToSubstring");
			throw e;
		}
	}


    /**
    Sets some or all of a byte sequence field of this event from a specified byte array.
    
    @param field_name       Specifies the name of the byte sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setByteSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        byte [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 1, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setByteSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a short sequence field of this event from a specified short array.
    
    @param field_name       Specifies the name of the short sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setShortSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        short [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 2, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setShortSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of an integer sequence field of this event from a specified integer array.
    
    @param field_name       Specifies the name of the integer sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setIntegerSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        int [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 4, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setIntegerSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a long sequence field of this event from a specified long array.
    
    @param field_name       Specifies the name of the long sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setLongSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        long [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 8, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setLongSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a single-precision floating point sequence field of this event from a specified float array.
    
    @param field_name       Specifies the name of the single-precision floating point sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setFloatSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        float [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 20, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setFloatSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a double-precision floating point sequence field of this event from a specified double array.
    
    @param field_name       Specifies the name of the double sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setDoubleSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        double [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 24, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setDoubleSeqField");
            throw e;
        }
    }


    /**
    Sets some or all of a boolean sequence field of this event from a specified boolean array.
    
    @param field_name       Specifies the name of the boolean sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setBooleanSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        boolean [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 33, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setBooleanSeqField");
            throw e;
        }
    }


    /**
    Sets some or all of a date sequence field of this event from a specified date array.
    
    @param field_name       Specifies the name of the date sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setDateSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        BrokerDate [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 40, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setDateSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a character sequence field of this event from a specified character array.
    
    @param field_name       Specifies the name of the character sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setCharSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        char [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 49, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setCharSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a Unicode character sequence field of this event from a specified Unicode character array.
    
    @param field_name       Specifies the name of the Unicode character sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setUCCharSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        char [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 50, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setUCCharSeqField");
            throw e;
        }
    }


    /**
    Sets some or all of a string sequence field of this event from a specified String array.
    
    @param field_name       Specifies the name of the string sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setStringSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        String [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 65, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setStringSeqField");
            throw e;
        }
    }

    /**
    Sets some or all of a Unicode string sequence field of this event from a specified String array.
    
    @param field_name       Specifies the name of the Unicode string sequence field to set.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
*/

	public void setUCStringSeqField(String field_name,
                        int src_offset,
                        int dest_offset,
                        int n,
                        String [] value)
                                throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 66, src_offset, dest_offset, n, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setUCStringSeqField");
            throw e;
        }
    }


	/**
	 * Stores a type-0 sequence with no elements: an empty array, with both offsets and the count
	 * set to 0.
	 */
	void setUnknownSeqField(String field_name) throws BrokerException {
        try {
            int[] value = new int[0];
            setSequenceFieldInternal(field_name, (short) 0, 0, 0, 0, value);
        }
        catch (BrokerException e) {
            e.tag("BrokerJMSEvent.setUnknownSeqField");
            throw e;
        }
    }


    /**
    Sets some or all of a sequence field of this event from a specified source array.
    The unknown field type <code>0</code> is rejected.
    
    @param field_name       Specifies the name of the sequence field to set.
    @param field_type       The type of the sequence field.
    @param src_offset       The index to start reading from in the <code>value</code> source array.
    @param dest_offset      The position in the field in which to begin copying.
    @param n        The number of elements to copy.
    @param value    The source array.
    
    @throws COM.velderia.api.client.BrokerInvalidTypeException
*/

	public void setSequenceField(String field_name,
						  short field_type,
						  int src_offset,
						  int dest_offset,
						  int n,
						  Object value)
				throws BrokerException {

		try {
			// Type 0 is used only by setUnknownSeqField, so public callers cannot create a
			// sequence of unknown type.
			if (field_type == 0)
				throw new BrokerInvalidTypeException(8960, 1329);
			setSequenceFieldInternal(field_name, field_type, src_offset, dest_offset, n, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setSequenceField");
			throw e;
		}
	}


	void setSequenceFieldInternal(String field_name,
						  short field_type,
						  int src_offset,
						  int dest_offset,
						  int n,
						  Object value)
				throws BrokerException {

	    BrokerTypeDef def = getTypeDefInternal();
	    setSequenceFieldInternalWithDef(field_name, field_type, src_offset, dest_offset, n, value, def);
    }


	void setSequenceFieldInternalWithDef(String field_name,
						  short field_type,
						  int src_offset,
						  int dest_offset,
						  int n,
						  Object value,
						  BrokerTypeDef def)
				throws BrokerException {
		String temp_field_name = null;


		// Envelope names are checked with the prefix removed. "_env." has five characters, so
		// "_env.tag" is checked as "tag", while the full name is still used for the store. The
		// check runs before unpacking, so a rejected envelope name leaves the event packed and
		// unmodified.
		if (field_name.startsWith("_env.")) {
			try {
				temp_field_name = field_name.substring(5);
				checkSetEnvField (temp_field_name, field_name);
			}	
			catch (BrokerException e) {
				throw e;
			}
        }

		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}

		// The flag is set before the store, so the event counts as modified even if the native
		// call throws.
		dirty = true;
		native_event.setSequenceField (field_name, field_type, src_offset, dest_offset, n, value, true);

	}

    /**
     Sets the capacity of the named sequence field to the specified length.
     
     @param field_name      Specifies the name of the sequence field to set.
     @param size    The desired capacity of the field.
     
     @throws BrokerNullParameterException if <code>field_name</code> is null.
*/

	public void setSequenceFieldSize (String field_name, int size)
		throws BrokerException {
			
		try {
    		BrokerTypeDef def;
    		String        temp_field_name;
    		short         type = 32764;
    	
    		// field_name is checked first, because the prefix tests below would otherwise throw
    		// NullPointerException.
    		if (field_name == null)
    			throw new BrokerNullParameterException(7223, 1400, "field_name");
    	
    		if (field_name.startsWith("_env."))
    		{
    			temp_field_name = field_name.substring(5);
    			checkSetEnvField (temp_field_name, field_name);
    		}
    	
    		// "_env" itself and names under "_env." are not unpacked by this step.
    		if (!field_name.startsWith("_env.") && 
    				!field_name.equals("_env")) {
    			if (wire_event != null) {
    				native_event = NativePacker.unpackEvent(wire_event);
    				wire_event = null;
    			}
    		}
    	
    		def = getTypeDefInternal();
    
    		temp_field_name = field_name;
    	
    		// Without an event type definition, envelope names fall back to the shared envelope
    		// definition. "_env" maps to the empty name, and "_env.x" maps to "x".
    		if (def == null) {
    			if (field_name.equals("_env")) {
    				temp_field_name = "";
    				def = BrokerTypeCache.getEnvelopeDef();
    			}
    			else if (field_name.startsWith("_env.")) {
    				temp_field_name = field_name.substring(5);
    				def = BrokerTypeCache.getEnvelopeDef();
    			}
    		}
    	
    		dirty = true;
    		// The length is set with type 32764 when a definition was found, and with -1
    		// otherwise. The full field_name is passed, not the shortened temp_field_name.
    		native_event.setSequenceFieldLength(field_name, size, def != null ? type: -1);
    		
		}
		catch (BrokerException e) {
		    e.tag ("BrokerJMSEvent.setSequenceFieldSize");
		    throw e;
		}    		
	}


    /**
    Copies the body of a BrokerJMSEvent into a struct field of this event.
    
    @param field_name The name of the struct field to set.
    @param value The event to set the field value to.
    
    @see #getStructFieldAsJMSEvent(java.lang.String)
    **/

	public void setStructFieldFromEvent(String field_name,
						  BrokerJMSEvent value)
				throws BrokerException {
		try {
			setStructFieldFromEventInternal (field_name, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setStructFieldFromEvent");
			throw e;
		}
	}


	void setStructFieldFromEventInternal(String field_name,
						  BrokerJMSEvent value)
				throws BrokerException {
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}

		// Only the body of value is passed, with type 130. The flag is set after the store, so a
		// failed store leaves it unchanged.
		native_event.setField (field_name, (short) 130, value.native_event.getBody(), true);

		dirty = true;
	}


    /**
    Copies some or all of an array of BrokerJMSEvents into a sequence of
    structs in this event.
    
     @param field_name The name of the struct sequence field to set.
     @param src_offset   The index to start reading from in the <code>value</code> source array.
     @param dest_offset      The position in the field in which to begin copying.
     @param n        The number of elements to copy.
     @param value    The source events.
    
     @see #getStructSeqFieldAsJMSEvents(java.lang.String, int, int)
*/

    public void setStructSeqFieldFromEvents (String field_name,
                              int src_offset,
                              int dest_offset,
                              int n,
                              BrokerJMSEvent [] value)
            throws BrokerException {
        try {
		    if (wire_event != null) {
			    native_event = NativePacker.unpackEvent(wire_event);
			    wire_event = null;
		    }
		    
		    int   to_offset = n == -1  ?  value.length - src_offset  :  n;
		    
		    // Every source event is converted, not only the range being copied. Each element of
		    // value must therefore be non-null and have a native event. The offsets and n are
		    // applied by the native call.
		    NativeStruct[] native_array = new NativeStruct [value.length];
		    for (int i = 0; i < value.length; i++)
		    	native_array[i] = value[i].native_event.getBody ();

		    dirty = true;
    		// Struct sequences use element type 130, the same code setStructFieldFromEvent uses
    		// for a single struct.
    		native_event.setSequenceField (field_name, (short) 130, src_offset, dest_offset, n, native_array, true);
		}
		catch (BrokerException e) {
		    e.tag ("BrokerJMSEvent.setStructSeqFieldFromEvents");
		    throw e;
		}    		
    }




    /**
    Sets the specified field of this event from the given object value.
    The unknown field type <code>0</code> is rejected.
    
    @param field_name       Specifies the name of the field to set.
    @param field_type       The type of the field.
    @param value    The value to set the field equal to.
    
    @throws COM.velderia.api.client.BrokerInvalidTypeException
*/

	public void setField(String field_name, short field_type, Object value)
				throws BrokerException {

		String temp_field_name = null;

		try {
			// Type 0 is used only by setUnknownField, so public callers cannot create a field of
			// unknown type.
			if (field_type == 0)
				throw new BrokerInvalidTypeException(8959, 1329);
			setFieldInternal (field_name, field_type, value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setField");
			throw e;
		}
	}


	/**
	 * Type codes used by the typed setters in this class: 1 byte, 2 short, 4 int, 8 long, 20
	 * float, 24 double, 33 boolean, 40 date, 49 char, 50 Unicode char, 65 string and 66 Unicode
	 * string. Type 0 marks an unknown field and is reachable only from package-internal callers.
	 */
	void setFieldInternal(String field_name, short field_type, Object value)
				throws BrokerException {
	    setFieldInternalWithDef (field_name, field_type, value, getTypeDefInternal());
	}


	void setFieldInternalWithDef(String field_name, short field_type, Object value,
			                    BrokerTypeDef envelope_def)
				throws BrokerException {
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}

		dirty = true;

		// Packed data is unpacked first. When native_event is still null, the value is not
		// stored, and only the modification flag has changed.
		if (native_event == null) return;

		native_event.setField(field_name, field_type, value, true);
	}


    /**
    Sets the specified field of this event from the given BrokerField object value.
    
    @param field_name   Specifies the name of the field to set.
    @param field  The value to set the field equal to.
    
    @throws BrokerNullParameterException if <code>field_name</code> is null.
*/

	public void setField(String field_name, BrokerField field)
				throws BrokerException {

		String temp_field_name = null;

		try {

			if (field_name == null)
				throw new BrokerNullParameterException(7235, 1400, "field_name");

			setFieldInternal(field_name, field.type, field.value);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.setField");
			throw e;
		}
	}


//------------------------------------------------------------------------------
//  Getting Fields From An Event
//
//  These methods are used to retrieve field values from an event.
//------------------------------------------------------------------------------


    /**
    Gets the byte value stored in the specified field, or <code>0</code> if it is not set.
    
    @param field_name       Specifies the name of the byte field to get.
*/

	public byte getByteField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			// Unset fields read as zero: a null field, a null value or the NOT_FOUND marker all
			// produce a default instead of an exception. The same rule holds for the other typed
			// field getters.
			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 1, Byte.valueOf ((byte)0));

			return (Byte) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getByteField");
			throw e;
		}
    }


    /**
    Gets the short integer value stored in the specified field, or <code>0</code> if it is not set.
    
    @param field_name       Specifies the name of the short integer field to get.
*/

	public short getShortField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 2, Short.valueOf ((short)0));

			return (Short) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getShortField");
			throw e;
		}
    }


    /**
    Gets the 32-bit integer value stored in the specified field, or <code>0</code> if it is not set.
*/

        public int getIntegerField(String field_name)
                                throws BrokerException {
                try {
                        return getIntegerFieldInternal (field_name);
                }
                catch (BrokerException e) {
                        e.tag("BrokerJMSEvent.getIntegerField");
                        throw e;
                }
    }


	/**
	 * Shared by getTag and the reply tests. An unset field reads as 0 rather than throwing.
	 */
	int getIntegerFieldInternal(String field_name)
				throws BrokerException {
		BrokerField field = getFieldInternal(field_name);

		if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
			field = new BrokerField((short) 4, Integer.valueOf (0));

		return (Integer) field.value;
	}


    /**
    Gets the 64-bit integer value stored in the specified field, or <code>0</code> if it is not set.
    
    @param field_name       Specifies the name of the long integer field to get.
*/

    public long getLongField(String field_name)
                            throws BrokerException {
    	try {
    		return getLongFieldInternal(field_name);
    	}
    	catch (BrokerException e) {
    		e.tag("BrokerJMSEvent.getLongField");
    		throw e;
    	}
    }


	long getLongFieldInternal(String field_name)
				throws BrokerException {
		BrokerField field = getFieldInternal(field_name);

		if ((field == null) || (field.value == null) || (field ==BrokerField.NOT_FOUND))
			field = new BrokerField((short) 8, Long.valueOf (0));

		return (Long) field.value;
	}


    /**
    Gets the 32-bit float value stored in the specified field, or <code>0.0</code> if it is not set.
    
    @param field_name       Specifies the name of the float field to get.
*/

	public float getFloatField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 20, new Float(0.0));

			return (Float) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getFloatField");
			throw e;
		}
    }


    /**
    Gets the 64-bit double precision float value stored in the specified field, or <code>0.0</code> if it is not set.
    
    @param field_name       Specifies the name of the double field to get.
*/

    public double getDoubleField(String field_name)
                            throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 24, new Double(0.0));

			return (Double) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getDoubleField");
			throw e;
		}
    }


    /**
    Gets the boolean value stored in the specified field, or <code>false</code> if it is not set.
    
    @param field_name       Specifies the name of the boolean field to get.
*/

	public boolean getBooleanField(String field_name)
				throws BrokerException {
		try {
			return getBooleanFieldInternal(field_name);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getBooleanField");
			throw e;
		}
    }


	boolean getBooleanFieldInternal(String field_name)
				throws BrokerException {
		BrokerField field = getFieldInternal(field_name);

		if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
			field = new BrokerField((short) 33, Boolean.valueOf (false));

		return (Boolean) field.value;
	}


    /**
    Gets the date value stored in the specified field, or a new date if it is not set.
    
    @param field_name       Specifies the name of the date field to get.
*/

	public BrokerDate getDateField(String field_name)
				throws BrokerException {
		try {
			return getDateFieldInternal(field_name);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getDateField");
			throw e;
		}
    }


	BrokerDate getDateFieldInternal(String field_name)
				throws BrokerException {
		BrokerField field = getFieldInternal(field_name);

		// An unset date returns a new BrokerDate on each call, so one caller's changes to it do
		// not appear in later reads.
		if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
			field = new BrokerField((short) 40, new BrokerDate());

		return (BrokerDate) field.value;
	}


    /**
    Gets the character value stored in the specified field, or <code>'\0'</code> if it is not set.
    
    @param field_name       Specifies the name of the character field to get.
*/

	public char getCharField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 50, Character.valueOf ('\0'));

			return (Character) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getCharField");
			throw e;
		}
    }


    /**
    Gets the Unicode character value stored in the specified field, or <code>'\0'</code> if it is not set.
    
    @param field_name       Specifies the name of the Unicode character field to get.
*/

	public char getUCCharField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 50, Character.valueOf ('\0'));

			return (Character) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getUCCharField");
			throw e;
		}
    }


    /**
    Gets the string value stored in the specified field, or an empty string if it is not set.
    
    @param field_name       Specifies the name of the string field to get.
*/

	public String getStringField(String field_name)
				throws BrokerException {
		try {
			return getStringFieldInternal(field_name);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getStringField");
			throw e;
		}
    }


	String getStringFieldInternal(String field_name)
				throws BrokerException {
		BrokerField field = getFieldInternal(field_name);

		if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
			field = new BrokerField((short) 66, "");

		return (String) field.value;
	}


    /**
    Gets the Unicode string value stored in the specified field.
    
    @param field_name       Specifies the name of the Unicode string field to get.
    @return The Unicode string value stored in the specified field, or an empty
    string if it has no value.
*/

	public String getUCStringField(String field_name)
				throws BrokerException {
		try {
			BrokerField field = getFieldInternal(field_name);

			if ((field == null) || (field.value == null))
				field = new BrokerField((short) 66, "");

			return (String) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getUCStringField");
			throw e;
		}
    }


    /**
    Gets some or all of a byte sequence field of this event and returns it as an array of bytes.
    
    @param field_name       Specifies the name of the byte sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public byte [] getByteSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			// A missing sequence comes back as a zero-length array, never as null. The other
			// sequence getters follow the same rule.
			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 1, new byte[0]);
				 
			return (byte []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getByteSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a short sequence field of this event and returns it as an array of shorts.
    
    @param field_name       Specifies the name of the short sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public short [] getShortSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			return getShortSeqFieldInternal(field_name, offset, max_n);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getShortSeqField");
			throw e;
		}
    }


	public short [] getShortSeqFieldInternal(String field_name, int offset, int max_n)
				throws BrokerException {
		BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

		if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
			field = new BrokerField((short) 2, new short[0]);

		return (short []) field.value;
	}


    /**
    Gets some or all of an integer sequence field of this event and returns it as an array of integers.
    
    @param field_name       Specifies the name of the integer sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public int [] getIntegerSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 4, new int[0]);

			return (int []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getIntegerSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a long sequence field of this event and returns it as an array of longs.
    
    @param field_name       Specifies the name of the long sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public long [] getLongSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 8, new long[0]);

			return (long []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getLongSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a float sequence field of this event and returns it as an array of floats.
    
    @param field_name       Specifies the name of the float sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public float [] getFloatSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 20, new float[0]);

			return (float []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getFloatSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a double sequence field of this event and returns it as an array of doubles.
    
    @param field_name       Specifies the name of the double sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public double [] getDoubleSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 24, new double[0]);

			return (double []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getDoubleSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a boolean sequence field of this event and returns it as an array of booleans.
    
    @param field_name       Specifies the name of the boolean sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public boolean [] getBooleanSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 33, new boolean[0]);

			return (boolean []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getBooleanSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a date sequence field of this event and returns it as an array of date values.
    
    @param field_name       Specifies the name of the date sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/

	public BrokerDate [] getDateSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 40, new BrokerDate[0]);

			return (BrokerDate []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getDateSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a character sequence field of this event and returns it as an array of characters.
    
    @param field_name       Specifies the name of the character sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    
    @return The extracted elements; an empty array if the field is not set.
*/
	public char [] getCharSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 50, new char[0]);

			return (char []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getCharSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a Unicode character sequence field of this event and returns it as an array of Unicode characters.
    
    @param field_name       Specifies the name of the Unicode character sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    @return The extracted elements; an empty array if the field is not set.
*/
	public char [] getUCCharSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 50, new char[0]);

			return (char []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getUCCharSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a string sequence field of this event and returns it as an array of strings.
    
    @param field_name       Specifies the name of the string sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    @return The extracted elements; an empty array if the field is not set.
*/

	public String [] getStringSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == null) || (field.value == null) || (field == BrokerField.NOT_FOUND))
				field = new BrokerField((short) 66, new String[0]);

			return (String []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getStringSeqField");
			throw e;
		}
    }


    /**
    Gets some or all of a Unicode string sequence field of this event and returns it as an array of Unicode strings.
    
    @param field_name       Specifies the name of the Unicode string sequence field to get.
    @param offset   The position in the specified field to begin extracting elements from.
    @param max_n    The number of elements to extract from the field.
    @return The extracted elements; an empty array if the field is not set.
*/

	public String [] getUCStringSeqField(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field = getSequenceFieldInternal(field_name, offset, max_n);

			if ((field == BrokerField.NOT_FOUND) || (field == null) || (field.value == null))
				field = new BrokerField((short) 66, new String[0]);

			return (String []) field.value;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getUCStringSeqField");
			throw e;
		}
    }




    /**
    Gets the capacity of the named sequence field.
    
    @param field_name      Specifies the name of the sequence field to get.

    @return The size of the sequence field, or <code>0</code> if it cannot be read.
    
    @throws BrokerNullParameterException if <code>field_name</code> is null.
*/

	public int getSequenceFieldSize(String field_name)
				throws BrokerException {
		try {
			return getSequenceFieldSizeInternal(field_name);
		}
		catch (BrokerException e) {
			e.tag("BrokerEvent.getSequenceFieldSize");
			throw e;
		}
    }


	int getSequenceFieldSizeInternal(String field_name)
				throws BrokerException {
		
		// Checked before unpacking, so a null name fails without touching the packed data.
		if (field_name == null)
			throw new BrokerNullParameterException(7257, 1400, "field_name");
		
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		

		// A field that cannot be read reports a size of 0 instead of throwing.
		int size;
		try {
			size = native_event.getSequenceFieldLength(field_name);
		}
        catch (BrokerException ex) {
			size = 0;
		}
		
		return size;
	}


    /**
    Retrieves the named sequence field of this event including
    some or all elements from it.
    
    @param field_name      Specifies the name of the sequence field to get.
    @param offset  The index within the sequence of the first element
                   to return.
    @param max_n   The maximum number of elements to return.
                   
    @return A <code>BrokerField</code> containing the requested data.
*/
    public BrokerField getSequenceField (String field_name, int offset, int max_n)
    			throws BrokerException
    {
    	try {
    		return getSequenceFieldInternal (field_name, offset, max_n);
    	}
    	catch (BrokerException e) {
    		e.tag ("BrokerJMSEvent.getSequenceField");
    		throw e;
    	}
    }


	BrokerField getSequenceFieldInternal (String field_name, int offset, int max_n)
    			throws BrokerException
	{	
		int           validation_type = 0;

		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}

		// Returns whatever the native event gives, with no default. The typed sequence getters
		// supply empty arrays instead.
		BrokerField field = native_event.getSequenceField(field_name, offset, max_n, true);

		return field;
	}


    /**
    Gets the struct value stored in the specified field and returns it as 
    a <code>BrokerJMSEvent</code>.
    
    @param field_name The name of the struct field to get.
    @return A new event holding the struct value.
    @throws COM.velderia.api.client.BrokerFieldNotFoundException if the field is missing or has no value.
    
@see #setStructFieldFromEvent(java.lang.String, COM.velderia.api.client.BrokerJMSEvent)
*/
	public BrokerJMSEvent getStructFieldAsJMSEvent(String field_name)
				throws BrokerException {
		try {
			int validation_type = 0;
			BrokerField field;
	
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
	
			// A missing field and a field without a value both end in the same
			// BrokerFieldNotFoundException naming field_name.
			try {
				field = native_event.getField(field_name, true);
			}
			catch (BrokerFieldNotFoundException e) {
				field = null;
			}
	
			if ((field == null) || (field.value == null))
				throw new BrokerFieldNotFoundException(9402, 1090, field_name);
	
			// The wrapper has no client and the fixed type name struct_value. Only its body
			// carries the field's data.
			BrokerJMSEvent e = new BrokerJMSEvent(null, "struct_value");
			
			e.native_event.setBody((NativeStruct) field.value) ;
			return e;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getStructFieldAsEvent");
			throw e;
		}
	}




    /**
    Gets some or all of a sequence of struct fields of this event and returns them 
    as a <code>BrokerJMSEvent</code> array.
    
    @param field_name The name of the struct sequence field to get.
    @param offset The position in the specified field to begin extracting elements from.
    @param max_n The number of elements to extract from the field.
    @return An array of events holding the struct values.
    @throws BrokerNullParameterException if <code>field_name</code> is null.
    
@see #setStructSeqFieldFromEvents(java.lang.String, int, int, int, COM.velderia.api.client.BrokerJMSEvent[])
*/
	public BrokerJMSEvent[] getStructSeqFieldAsJMSEvents(String field_name, int offset, int max_n)
				throws BrokerException {
		try {
			BrokerField field;
	
			if (field_name == null)
				throw new BrokerNullParameterException(7266, 1400, "field_name");
	
			BrokerTypeDef def = null;
	
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
	
			try {
				field = native_event.getSequenceField(field_name, offset, max_n, true);
			}
			catch (BrokerFieldNotFoundException e) {
				throw e;
			}
	
			NativeStruct [] structs = (NativeStruct [])field.value; 
			BrokerJMSEvent [] events = new BrokerJMSEvent [structs.length];
			
	    	for (int i = 0; i < structs.length; i++) {
		    	// Each struct in the returned range gets its own struct_value wrapper, in the same
		    	// order.
		    	events[i] = new BrokerJMSEvent (null, "struct_value");
				events[i].native_event.setBody (structs[i]);
		    }
			
	    	return events;
		}
		catch (BrokerException e) {
			e.tag ("BrokerJMSEvent.getStructSeqFieldAsEvents");
			throw e;
		}
	}


    /**
    Gets the value stored in the specified field and returns it as a 
    <code>BrokerField</code> object.  Struct values are wrapped in a new
    <code>BrokerJMSEvent</code>.
    
    @param field_name       Specifies the name of the field to get.
    @return A BrokerField containing the requested data
*/

	public BrokerField getField(String field_name)
				throws BrokerException {
		try {
			return getFieldInternal(field_name);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getField");
			throw e;
		}
    }


	BrokerField getFieldInternal(String field_name)
				throws BrokerException {
		return getFieldInternal (field_name, 0);
	}


	BrokerField getFieldInternal(String field_name, int flags)
		            throws BrokerException {
		BrokerField field = null;
		
		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}
		
		field = native_event.getField(field_name, true);
				
		// Struct values (type 130) are handed out wrapped in a new BrokerJMSEvent with no client
		// and the type name struct_value. Callers of getField therefore receive an event, not a
		// NativeStruct. The value of the returned field object is replaced in place.
		if (field != BrokerField.NOT_FOUND && field.type == 130) {
			BrokerJMSEvent e = new BrokerJMSEvent(null, "struct_value");
			e.native_event.setBody ((NativeStruct) field.value);
			field.value = e;
		}
		
		return (field);
	}


    /**
    Gets the names of all fields under the specified field name
    in this event.
    
    @param prefix The name of the structure to retrieve field names for.
    @return The name of each field in the array.
*/

	public String [] getFieldNames(String prefix)
				throws BrokerException {
		try {
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			return native_event.getFieldNames (prefix);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getFieldNames");
			throw e;
		}
	}


    /**
    Queries an event to determine whether a field is set.
    @param field_name The name of the field to check.
    @return <code>true</code> if the specified field is set, <code>false</code> 
    otherwise.
    **/
	public boolean isFieldSet(String field_name) throws BrokerException {
		try {
			return isFieldSetInternal(field_name);
		}
		catch (BrokerException e) {
		    e.tag("BrokerJMSEvent.isFieldSet");
		    throw (e);
		}
	}

	/**
	 * An event with neither packed nor native data reports every field as unset.
	 */
	public boolean	isFieldSetInternal(String field_name) throws BrokerException {
	    if (wire_event != null) {
	    	native_event = NativePacker.unpackEvent(wire_event);
	    	wire_event = null;
			return native_event.isFieldSet(field_name);
	    }
	    else if (native_event != null)
	    {
	    	return native_event.isFieldSet (field_name);
	    }
		return false;
	}


    /**
    Clears all field data, subscription IDs and sequence numbers from the event.
    **/

	public void clear() {
		// The bookkeeping fields are reset before the field data is touched, so they are cleared
		// even if unpacking fails. redelivery_count goes to -1, not 0.
		sub_ids = null;
		pub_seqn = 0;
		recv_seqn = 0;
		redelivery_count = -1;
		dirty = true;
		// Exceptions are swallowed, so clear never throws a BrokerException. If unpacking fails,
		// wire_event is kept and the field data stays as it was.
		try {
	 		if (wire_event != null) {
					native_event = NativePacker.unpackEvent(wire_event);
					wire_event = null;
		        	native_event.clear();
			}
			else native_event.clear();
		} catch (BrokerException e) { }
	}


    /**
     Clears the specified field of this event.
    
    @param field_name       Specifies the name of the field to clear.
*/

	public void clearField(String field_name)
				throws BrokerException {
		try {
			clearFieldInternal(field_name, false);
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.clearField");
			throw e;
		}
    }


    /**
     * Passing ignoreEx true makes a field that cannot be cleared a no-op, apart from the
     * modification flag.
     */
    public void clearField(String field_name, boolean ignoreEx)
				throws BrokerException {
		clearFieldInternal(field_name, ignoreEx);
    }


	/**
	 * With ignoreEx true, a failed clear is dropped silently. With false, it is tagged and
	 * rethrown.
	 */
	public void clearFieldInternal(String field_name, boolean ignoreEx)
				throws BrokerException {
		BrokerTypeDef def = null;

		if (wire_event != null) {
			native_event = NativePacker.unpackEvent(wire_event);
			wire_event = null;
		}

		// The flag is set before the clear is attempted, so the event stays marked modified even
		// when the clear fails.
		dirty = true;

		try {
			native_event.clearField (field_name, true);
		} catch(BrokerException e) {
			if (def != null) return;
			if (!ignoreEx) {
				e.tag("BrokerJMSEvent.clearField");
				throw e;
			}
		}
	}


	protected void setAge(int a) {
		age = a;
	}

	public int getAge() {
		return age;
	}


    /**
     Validates the packed event against the definition of its type
     known to the client.
     
@param client
Instance of a BrokerClient session; if <code>null</code>, the event's own client is used.
@throws BrokerException if <code>this</code>
could not be validated on <code>client</code>.

**/
	public void validate(BrokerClient client)
						throws BrokerException {
		try {
			validateInternal (client);
		}
		catch (BrokerException e) {
			e.tag ("BrokerJMSEvent.validate");
			throw e;
		}
	}


	void validateInternal(BrokerClient client)
						throws BrokerException {
		BrokerTypeDef   def;
		BrokerPacked packed;

		// A null argument falls back to the event's own client. If that is also null, validation
		// fails with an invalid-client error.
		if (client == null) client = the_client;
		if (client == null)
		    throw new BrokerInvalidClientException(7276, 1230);
		String event_type_name = getTypeName ();
		def = client.getEventTypeDefInternal(event_type_name);
		// Validation runs on a fresh packing from toBinData, so it checks the data as it would be
		// sent now, including edits made since unpacking.
		packed = new BrokerPacked (toBinData());
		
		packed.validate(def);
	}


    /**
     Gets the value of the <code>_env.tag</code> field.
    
    @return The value of the tag field.
    @throws BrokerException if the <code>_env.tag</code> field
    could not be retrieved.
    **/

    public int getTag()
		throws BrokerException
    {
        try {
            return getIntegerFieldInternal ("_env.tag");
        } catch (BrokerException e) {
            e.tag ("getTag");
            throw e;
        }
    }


    /**
     Sets the value of the <code>_env.tag</code> field.
     
 * @param tag The tag value to set.
    
* @throws BrokerException if the <code>_env.tag</code> field
could not be set.
     **/

   public void setTag(int tag)
		throws BrokerException
    {
        try {
            setFieldInternal ("_env.tag", (short) 4, Integer.valueOf (tag));
        } catch (BrokerException e) {
        	e.tag ("setTag");
            throw e;
        }
    }


     /**
    Queries an event to determine whether it is the last
    reply event expected for a request event.  This is the case for
    replies of type <code>Adapter::error</code>, when the
    <code>_env.appSeqn</code> field equals the
    <code>_env.appLastSeqn</code> field, or when these fields
    cannot be read.
    
    @return
    <code>true</code> if the event is the last reply expected,
    or <code>false</code> if more replies are expected.
	**/
	public boolean isLastReply()
	{
		try {
			// An error reply always ends the exchange, whatever its sequence fields hold.
			if (isErrorReply())
				return true;
			// Missing sequence fields read as 0 through getIntegerFieldInternal, so a reply with
			// neither field counts as the last one (0 equals 0). Only a read that throws reaches
			// the catch, which also answers true.
			int app_seqn = getIntegerFieldInternal ("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal ("_env.appLastSeqn");
			if (app_seqn != last_seqn)
				return false;
			return true;
		} catch (BrokerException e) {
			return true;
		}
	}


	/**
    Queries an event to determine whether it is of type
    <code>Adapter::error</code>.
    
    @return
    <code>true</code> if the reply is an error reply,
    <code>false</code> otherwise.
**/
    public boolean isErrorReply()
    {
    	if (getTypeName().equals("Adapter::error"))
    		return true;
        return false;
    }
    
    
    /**
    Queries an event to determine whether it is of type
    <code>Adapter::ack</code>.
    **/
    public boolean isAckReply()
    {
    	if (getTypeName().equals("Adapter::ack"))
    		return true;
        return false;
    }
    

    /**
    Queries an event to determine whether it is a <i>null</i> reply,
    that is, both <code>_env.appSeqn</code> and
    <code>_env.appLastSeqn</code> are <code>-1</code>.
    
    @return
    <code>true</code> if the specified event is a null reply,
    <code>false</code> otherwise.
**/
    public boolean isNullReply()
    {
		try {
			// Both fields must be exactly -1. Because unset fields read as 0, a reply without them
			// is not a null reply, and a read that throws also gives false.
			int app_seqn = getIntegerFieldInternal ("_env.appSeqn");
			int last_seqn = getIntegerFieldInternal ("_env.appLastSeqn");
			if (app_seqn != -1 || last_seqn != -1 )
				return false;
			return true;
		} catch (BrokerException e) {
			return false;
		}
    }


   	/**
	    Queries a message to determine if it has been modified.
	    
            @return
	    <code>true</code> if the message has been modified <code>
	    false</code> otherwise.
	*/


    public boolean hasBeenModified()
    {
    	// The setters and clears in this class set this flag. Only clearModificationFlag resets
    	// it.
    	return dirty;
    }

   	/**
	    Clears the modification flag for this message.
	*/


    public void clearModificationFlag()
    {
    	dirty = false;
    }


   	/**
	    Sets the modification flag for this message.
	*/


    public void setModificationFlag()
    {
    	dirty = true;
    }



 	/**
	    Creates a string representation describing all of the fields of
	    this event, using <code>Locale.US</code>.
	    
	    @return Converted string representation of the event.
	    
	    @see #toFormattedString(String)
	    @see #toLocalizedFormattedString(String)
	*/


    public String toString()
    {
    	// Locale.US keeps the output independent of the platform's default locale.
    	return toString (0, Locale.US);
    }


    /**
	    Creates a string representation describing all of the fields of
	    this event.
	    
	    @param localeInfo      format identifier
	    
	    @return Converted string representation of the event.
	*/
    public String toString(Locale localeInfo)
    {
    	return toString (0, localeInfo);
    }

    
  	/**
	    Creates a string representation describing all of the fields of
	    this event, using <code>Locale.US</code>.
	    
	    @param indent_level indentation level
	    @return Converted string representation of the event.
	*/

    public String toString(int indent_level)
    {
    	return toString (indent_level, Locale.US);
    }

    
  	/**
	    Creates a string representation describing all of the fields of
	    this event.
	    
	    @param indent_level indentation level
	    @param localeInfo format identifier
	    
	    @return Converted string representation of the event, or
	    <code>null</code> if the event could not be converted.
	*/


    public String toString(int indent_level, Locale localeInfo)
    {
		BrokerPacked packed;

    	// Returns null instead of throwing when the data cannot be unpacked. The event is left in
    	// unpacked form afterwards.
    	if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			catch (BrokerException e) {
				return null;
			}
 		}

    	try {
    		// The text is built from a fresh packing of the native event, so it shows edits made
    		// since unpacking.
    		packed = new BrokerPacked (toBinData());
			StringBuffer buf = new StringBuffer();
    		packed.eventToString(null, indent_level, localeInfo, buf);
			return buf.toString();
    	}
    	catch (BrokerException e) {
    		return null;
    	}
    }

 	/**
	    Converts this event into a string representation using the
	    current default locale.
	    
	    @return Converted string representation of the event.
	*/

    public String toLocalizedString()
    {
    	return toString (0, Locale.getDefault());
    }

   	/**
	    Converts this event into a formatted string representation, using
	    <code>Locale.US</code>.
	    
	    @param format_desc string describing the format.
	    @return Converted string representation of the message.
	    @throws BrokerException if there is a problem formatting the event.
	     **/

	public String toFormattedString(String format_desc)
	    throws BrokerException
    {
    	return toFormattedString( format_desc, Locale.US );
    }

    /**
	    Converts this event into a formatted string representation.
	    
		@param format_desc string describing the format.
		@param localeInfo format identifier
		
	    @return Converted string representation of the message.
	    @throws BrokerException if there is a problem formatting the event.
	     **/

	public String toFormattedString(String format_desc, Locale localeInfo)
	    throws BrokerException
    {
        try
        {
            return BrokerFormat.assemble( this, BrokerFormat.preparse( format_desc ), localeInfo );
        }
        catch( BrokerException e )
        {
            e.tag( "BrokerJMSEvent.toFormattedString" );
            throw e;
        }
    }


	/**	
		Converts this event into a formatted string representation using
		the current default locale.

		@param format_desc string describing the format.
	   
	    @throws BrokerException if there is a problem formatting the event.
	    
	    @see #toFormattedString(String)
	**/
    
	public String toLocalizedFormattedString(String format_desc)
			throws BrokerException {
		return toFormattedString(format_desc, Locale.getDefault());
	}



    // Unused; always returns null.
    private String toFormattedString (String s, String fields)
    {
        return null;
    }


    /**
     * Lower-case digits, used by stringToANSI when writing escapes.
     */
    private static final char [] hex_char_array =
    				{ '0','1','2','3','4','5','6','7','8','9',
    				  'a','b','c','d','e','f'};

    /**
    Escapes characters above 0xFF as <code>\\uXXXX</code> and doubles
    the backslash of existing <code>\\u</code> sequences.
    **/
    public static String stringToANSI (String st)
    {
       	// Only characters with a nonzero high byte are escaped, as a backslash, the letter u and
       	// four lowercase hex digits. For example U+20AC becomes backslash-u-20ac, while U+00E9 is
       	// kept as it is. A backslash already followed by u gets a second backslash, so
       	// stringFromANSI does not read it as an escape. The buffer is created only at the first
       	// change, so an input that needs no escaping is returned as the same String instance.
       	int length, v, i;
        StringBuffer buf = null;

    	length = st.length();
    	for (i = 0; i < length; i++) {
    		char c = st.charAt (i);
    		// The cast to short sign-extends characters from U+8000 upward, but the masks below
    		// keep only the low 16 bits. U+FFFF gives v = -1, which still fails the 0xFF00 test
    		// and writes the digits ffff.
    		v = (short)c;

    		if ((v & 0xFF00) != 0) {
    			if (buf == null) buf = new StringBuffer (st.substring(0, i));
    			buf.append('\\');
    			buf.append('u');
    			buf.append (hex_char_array [(v >> 12) & 0x0F]);
    			buf.append (hex_char_array [(v >> 8) & 0x0F]);
    			buf.append (hex_char_array [(v >> 4) & 0x0F]);
    			buf.append (hex_char_array [(v >> 0) & 0x0F]);
    		}
    		else if (c == '\\' && i+1 < length && st.charAt(i+1) == 'u') {
				if (buf == null) buf = new StringBuffer (st.substring(0, i));
	    		buf.append ("\\\\u");
	    		// Skips the u as well, so it is copied as part of the doubled sequence and is not
	    		// examined again as an ordinary character.
	    		i++;
    		}
    		else if (buf != null) buf.append (c);
    	}
        if (buf == null)  return st;
    	return buf.toString();
    }


    /**
    Reverses <code>stringToANSI</code>: decodes <code>\\uXXXX</code>
    escapes and removes the extra backslash of escaped sequences.
    **/
    public static String stringFromANSI (String st)
    {
       	// A doubled backslash before u loses one backslash, and the u is then copied as plain
       	// text. A single backslash before u reads up to four hex digits in either case, stopping
       	// at the first non-hex character or at the end of the string. For example,
       	// backslash-u-00e9 decodes to U+00E9, and backslash-u-4g decodes to U+0004 with the g
       	// copied after it. A backslash not followed by u is copied unchanged.
       	int length, i = 0;
        StringBuffer buf = null;

    	length = st.length();
    	while (i < length) {
    		char c = st.charAt (i);

    		if (c == '\\') {
                if (i+1 < length && st.charAt(i+1) == '\\' && i+2 < length && st.charAt(i+2) == 'u') {
                    if (buf == null) buf = new StringBuffer (st.substring(0, i));
                    // Drops only the first backslash. The second one is appended as c below, and
                    // the u is copied on the next pass without being decoded.
                    i++;
                }
                else if (i+1 < length && st.charAt(i+1) == 'u') {
                    if (buf == null) buf = new StringBuffer (st.substring(0, i));
                    i++;
                    short s = 0, x;
                    // hex_chars holds the sixteen digits in upper case, then again in lower case.
                    // indexOf therefore returns 0-15 or 16-31, and the & 0x0F below turns either
                    // into the digit value: 'A' at 10 and 'a' at 26 both give 10. The i+1 < length
                    // test is evaluated first, so charAt never reads past the end.
                    x = (short) (i+1 < length ? hex_chars.indexOf(st.charAt(i+1)) : -1);
                    if (i+1 < length && x >= 0) {
                        s = (short)(x & 0x0F);
                        i++;
                        x = (short) (i+1 < length ? hex_chars.indexOf(st.charAt(i+1)) : -1);
                        if (i+1 < length && x >= 0) {
                            s = (short)((s << 4) + (x & 0x0F));
                            i++;
                            x = (short) (i+1 < length ? hex_chars.indexOf(st.charAt(i+1)) : -1);
                            if (i+1 < length && x >= 0) {
                                s = (short)((s << 4) + (x & 0x0F));
                                i++;
                                x = (short) (i+1 < length ? hex_chars.indexOf(st.charAt(i+1)) : -1);
                                if (i+1 < length && x >= 0) {
                                    s = (short)((s << 4) + (x & 0x0F));
                                    i++;
                                }
                            }
                        }
                    }
                    // Four digits at most, so the short holds the whole code unit. Values above
                    // 0x7FFF wrap negative in the short, and the cast to char restores them, so
                    // ffff becomes U+FFFF.
                    c = (char)s;
                }
    		}
    		
    		if (buf != null)  buf.append (c);
    		i++;
    	}
        if (buf == null)  return st;
    	return buf.toString();
    }


    /**
    Returns the event packed as a string.
    
    @return The event as a string.
    @throws COM.velderia.api.client.BrokerException
    if there is an error packing the event content.
*/

	String toBinString()
		throws BrokerException
    {
		// Packed data is unpacked first. The string is always produced from the native form, and
		// the event is left unpacked afterwards.
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				return NativePacker.packEventAsString(native_event);
			}
			catch (BrokerException e) {
				throw e;
			}
		}

		return NativePacker.packEventAsString(native_event);
    }


    /**
     Sets the subscription IDs of this event to a copy of the given array.
    **/

	void setSubscriptionIds(int[] ids){
		// The array is copied, so later changes to ids do not reach this event. A null ids throws
		// before sub_ids is assigned, so the old IDs stay. The error is only printed, and the
		// event is still marked modified.
		try {       
			sub_ids = new int[ids.length];
			System.arraycopy( ids, 0, sub_ids, 0, ids.length );
        } catch ( Exception e ) { 
			System.out.println("Clone not supported");   
        }
        dirty=true; 

	}
    /**
     Returns the binary representation of the event.
    
    @return The packed event data.
    **/
    public byte [] toBinData()
    {
   		// Packing runs twice. The call with a null buffer returns the needed length, and the
   		// second call fills an array of exactly that size. While the event is still packed, the
   		// wire array itself is returned without copying, so a caller that writes to it changes
   		// this event.
   		if ( wire_event == null ) {
    		try {
    			int length = NativePacker.packEvent( null, native_event );
    			byte[] data = new byte[length];
    			NativePacker.packEvent( data, native_event );
   				return data;
    		}
    		catch (BrokerException e){
    			// toBinData declares no checked exceptions, so NativePackerException is unchecked.
    			// A packing failure reaches callers as a runtime exception.
    			throw new NativePackerException(e);
    		}
    		
    	}
    	else
    		return wire_event;
    }


    /**
     Returns the size of the binary representation of the event.
     
    @return The byte size of the packed event.
    @throws COM.velderia.api.client.BrokerException
    if there is an error packing the event.
    **/
    int binDataSize()
	throws BrokerException
    {
		// Uses the null-buffer form of packEvent, so the size is computed without allocating the
		// data. Packed data is unpacked first, so the size is that of the native form as it packs
		// now.
		if (wire_event != null) {
			try {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
				return NativePacker.packEvent(null, native_event);
			}
			catch (BrokerException e) {
				throw e;
			}
		}

		return NativePacker.packEvent(null, native_event);
    }


    /**
    Creates a <code>BrokerJMSEvent</code> from a binary representation.
    If no type name is given, the data is unpacked at once and the type name
    is taken from it; otherwise the data is kept packed.
    
    @param client The client the event belongs to.
    @param data The binary representation of the event to be imported.
    @param event_type_name The name of the event's type, if known. May be
    <code>null</code>.
    
    @return A new event having the content of <code>data</code>.
    @throws COM.velderia.api.client.BrokerNullParameterException if the <code>data</code> is null.
**/
    public static BrokerJMSEvent fromJMSBinData( BrokerClient client, byte[] data, String event_type_name )
            throws BrokerException
    {
	    try {
			BrokerJMSEvent e = null;
	    	
	    		if( data == null )
	    			throw new BrokerNullParameterException( 8495, 1400, "data" );

	    		// Without a type name, the data must be unpacked here to learn the name, so
	    		// malformed data fails at once. With a name, the bytes are kept packed and are
	    		// unpacked only on first field access, so malformed data surfaces later from that
	    		// accessor.
	    		if (event_type_name == null) {
	    			NativeEvent ne = NativePacker.unpackEvent(data);
	    			e = new BrokerJMSEvent(client, ne.getEventTypeName(), false);
	    			e.native_event = ne;
	    		}
	    		else {
		    		e = new BrokerJMSEvent(client, event_type_name, false);
			    	
		    		e.setWireEvent (data);
	    		}
			return e;
	    	}
	    	catch( BrokerException e ) {
	    		e.tag( "BrokerJMSEvent.fromBinData" );
	    		throw e;
	    	}
    }

   
    public static BrokerJMSEvent fromJMSBinData( BrokerClient client, byte[] data)
    throws BrokerException
    {
	    	return fromJMSBinData(client, data, null);
	    	
    }

    /**
     * Recursively sets every field the definition declares to its zero value, overwriting any
     * existing value. Struct and event types (130, 32767) recurse into their members, joining
     * names with a dot, so member c of a.b becomes a.b.c. At the top level, where field_name is
     * empty, members keep their bare names. Sequences (129) are set to length 0 with the element
     * type of the definition's [] entry. Any other type code throws.
     */
    private void fillEvent (BrokerTypeDef def, String field_name) throws BrokerException {
            short type = def.getFieldType(null);
            switch (type) {
				case 1 :
				    setField (field_name, type, Byte.valueOf ((byte)0));
		    		break;
				case 2 :
				    setField (field_name, type, Short.valueOf ((short)0));
				    break;
				case 4 :
				    setField (field_name, type, Integer.valueOf (0));
					break;
				case 8 :
				    setField (field_name, type, Long.valueOf (0));
				    break;
				case 20 :
				    setField (field_name, type, Float.valueOf ((float) 0.0));
					break;
				case 24 :
				    setField (field_name, type, Double.valueOf(0.0));
					break;
				case 33 :
				    setField (field_name, type, Boolean.valueOf(false));
					break;
				case 40 :
				    setField (field_name, type, new BrokerDate());
					break;
			case 49 :
			case 50 :
				    setField (field_name, type, Character.valueOf((char) 0));
					break;
			case 65 :
			case 66 :
				    setField (field_name, type, "");
					break;
				case 129 :
				    native_event.setSequenceFieldLength (field_name, 0, def.getFieldType("[]"));
					break;
				case 130 :
				case 32767 :
				        String[] names = def.getFieldNamesInternal (null);
				        for (int i = 0; i < names.length; i++)
				        {
			                if (field_name.length() > 0)
			                    fillEvent (def.getFieldDefInternal (names[i], names[i]), field_name + "." + names[i]);
			                else 
			                    fillEvent (def.getFieldDefInternal (names[i], names[i]), names[i]);
				        }
					break;
				default :
 					throw new BrokerInvalidTypeException(7277, 1329);
			}
    }

    /**
     * Same walk as fillEvent, but only fields not already set receive a zero value. A sequence
     * with elements is walked element by element, so a two-element sequence s visits s[0] and
     * s[1]. An empty sequence is set to length 0.
     */
    private void setUnsetFields (BrokerTypeDef def, String field_name) throws BrokerException {
            short type = def.getFieldType(null);
            switch (type) {
				case 1 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Byte.valueOf ((byte)0));
		    		break;
				case 2 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Short.valueOf ((short)0));
				    break;
				case 4 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Integer.valueOf (0));
					break;
				case 8 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Long.valueOf (0));
				    break;
				case 20 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Float.valueOf ((float) 0.0));
					break;
				case 24 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Double.valueOf(0.0));
					break;
				case 33 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, Boolean.valueOf(false));
					break;
				case 40 :
					if (!isFieldSet(field_name))
					    setField (field_name, type, new BrokerDate());
					break;
			case 49 :
			case 50 :
				if (!isFieldSet(field_name))
				    setField (field_name, type, Character.valueOf((char) 0));
				break;
			case 65 :
			case 66 :
				if (!isFieldSet(field_name))
				    setField (field_name, type, "");
				break;
				case 129 :
				    int seq_size;
				    
				    // A sequence reported as not found is treated as empty.
				    try {
				        seq_size = getSequenceFieldSize (field_name);
				    }
				    catch (BrokerFieldNotFoundException e) {
				        seq_size = 0;
				    }
                    if (seq_size == 0)
                        native_event.setSequenceFieldLength (field_name, 0, def.getFieldType("[]"));
                    else {
                        for (int i = 0; i < seq_size; i++) {
                            setUnsetFields (def.getFieldDef("[]"), field_name + "[" + i + "]");
                        }
                    }
					break;
				case 130 :
				case 32767 :
				        String[] names = def.getFieldNamesInternal (null);
				        for (int i = 0; i < names.length; i++)
				        {
			                if (field_name.length() > 0)
			                    setUnsetFields (def.getFieldDefInternal (names[i], names[i]), field_name + "." + names[i]);
			                else 
			                    setUnsetFields (def.getFieldDefInternal (names[i], names[i]), names[i]);
				        }
					break;
				default :
 					throw new BrokerInvalidTypeException(9364, 1329);
			}
    }


    /**
    Gets the struct at the specified field as a new BrokerEvent.
    
    @param field_name The field name of the struct to return.
    
    @return A new BrokerEvent holding the struct.
    
    @throws BrokerFieldNotFoundException Thrown if the requested field was not found.
    
    @throws BrokerFieldTypeMismatchException Thrown if the requested field is not a struct.
    
    @throws BrokerNotImplementedException Thrown when no type definition is available.
    
@see #setEventField(java.lang.String, COM.velderia.api.client.BrokerJMSEvent)
*/ 
	public BrokerEvent getEventField(String field_name)
				throws BrokerException {
		try {
			BrokerField field;
	
			// A null name is treated as the empty name.
			if (field_name == null) field_name = "";
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
	
			BrokerTypeDef def = getTypeDefInternal();
			try {
				field = native_event.getField(field_name, true);
			}
			catch (BrokerFieldNotFoundException e) {
				field = null;
			}
	
			if ((field == null) || (field.value == null)) {
		        throw new BrokerFieldNotFoundException(9682, 1090, field_name);
			}
	
			// The stored struct carries code 130 (setEventField stores the body, and the copy made
			// by getField takes 130), so the field's definition decides whether it is an event.
			if (!(field.value instanceof NativeStruct)) {
		        throw new BrokerFieldTypeMismatchException(9683,
							1126,
							field_name);	    
			}
	
			if (def == null) {
			    throw new BrokerNotImplementedException(9691, 1390);
			}

			BrokerTypeDef field_def = def.getFieldDefInternal(field_name, field_name);
			if (field_def.getFieldType(null) != 32767) {
		        throw new BrokerFieldTypeMismatchException(9683, 1126, field_name);
			}
			BrokerJMSEvent e = new BrokerJMSEvent (getClient(), field_def.getTypeName());
			 
			e.native_event.setBody ((NativeStruct) field.value) ;
			return e;
		}
		catch (BrokerException e) {
			e.tag("BrokerJMSEvent.getEventField");
			throw e;
		}
	}




    /**
    Sets a struct field of this event from the body of the given event,
    after validating it against the field's definition.
    
    @param field_name      the name of the field to set
    @param value   the event holding the struct value
    
    @throws BrokerFieldNotFoundException if <code>field_name</code> starts with <code>_env</code>.
    @throws BrokerNotImplementedException if no type definition is available.
    @throws BrokerFieldTypeMismatchException if the field is not an event field.
    
@see #getEventField(java.lang.String)
*/
	public void setEventField(String field_name, BrokerJMSEvent value)
				throws BrokerException {
		try {
			// The test matches any name that begins with _env, including _env itself and names
			// such as _envX. All of them are reported as not found.
			if (field_name.startsWith("_env")) {
			    throw new BrokerFieldNotFoundException(9688, 1090, field_name);
			}
	
			BrokerTypeDef def = getTypeDefInternal();
			
			if (def == null) {
		        throw new BrokerNotImplementedException  (9689, 1390);
		    }
	
			BrokerTypeDef field_def = def.getFieldDefInternal(field_name, field_name);
			if (field_def.getFieldType(null) != 32767) {
		        throw new BrokerFieldTypeMismatchException(9690,
							1126,
							field_name);
			}

			// The body is validated against the field's definition before the store, so a
			// mismatching struct leaves this event unchanged.
			value.native_event.getBody().validate (field_def);
			
			if (wire_event != null) {
				native_event = NativePacker.unpackEvent(wire_event);
				wire_event = null;
			}
			native_event.setField (field_name, (short) 32767, value.native_event.getBody(), true);
			dirty = true;
		}
		catch (BrokerException e) {
		    e.tag ("BrokerJMSEvent.setEventField");
		    throw e;
		}    		
	}

	
		
/**
    Sets a String property for this message.
    @param property_name       the property name
    @param value     the string property value
    
    @see #getStringProperty(java.lang.String)
*/
	public void setStringProperty(String property_name, String value) throws BrokerException{
		// Primitive arguments in these setters are autoboxed, so setLongProperty stores a Long and
		// setIntProperty an Integer. The typed getters cast field.value back to one wrapper type,
		// so reading a stored wrapper through a getter for a different type throws
		// ClassCastException.
		setPropertyInternal(property_name, (short) 66, value);
	}
	
	
	

	public void setLongProperty(String property_name, long value) throws BrokerException{
		setPropertyInternal(property_name, (short) 8, value);
	}
	
	
	
	public void setShortProperty(String property_name, short value) throws BrokerException{
	    setPropertyInternal(property_name, (short) 2, value);
	}
	
	
	public void setFloatProperty(String property_name, float value) throws BrokerException{
	    setPropertyInternal(property_name, (short) 20, new Float(value));
	}
	
	public void setIntProperty(String property_name, int value) throws BrokerException{
		setPropertyInternal(property_name, (short) 4, value);
	}
	
	
	public void setDoubleProperty(String property_name, double value) throws BrokerException{
	    setPropertyInternal(property_name, (short) 24, new Double(value));
	}
	
	
	public void setBooleanProperty(String property_name, boolean value) throws BrokerException{
		setPropertyInternal(property_name, (short) 33, value);
	}
	
	
	public void setByteProperty(String property_name, byte value) throws BrokerException{
	    setPropertyInternal(property_name, (short) 1, value);
	}



		
	/**
	 * Clears the named property of this message.
	 *  
	 * @param property_name property name
	 * @param value ignored
	 */
	public void setNullProperty(String property_name, String value) throws BrokerException {
		// Clears the named property; the value argument is ignored. Unpacking happens only when
		// native_event is null.
		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent (wire_event);
			wire_event = null;
		}

		dirty = true;
		native_event.clearField(property_name, true);
	}	
	
	
	void setPropertyInternal(String property_name, short property_type, Object value)
		throws BrokerException	{
		String      temp_field_name = null;
		BrokerTypeDef     def = null;

		def = getTypeDefInternal();

		if (property_name == null)
			throw new BrokerNullParameterException(6381, 1400, "property_name");

	  	def = getTypeDefInternal();

	  	// Properties are allowed only when the type definition has validation type 2 or 3. Without
	  	// a definition, any name is accepted.
	  	if (def != null) {
	  	    int validation_type = def.getValidationType();
	  	    
	  	    if ((validation_type != 3) && 
	  	         validation_type != 2)
	  	    	throw new BrokerInvalidTypeException(6382, 1326);

	  		try {
  		        // A name declared as a field in the type definition cannot be used as a property.
  		        // getFieldDef throwing BrokerFieldNotFoundException is the normal outcome and
  		        // means the name is free.
  		        if (def.getFieldDef (property_name) != null) {
  					throw new BrokerInvalidFieldNameException(6383,
  								1722, property_name);
  				}
  			}
  			catch (BrokerFieldNotFoundException e) { /* expected */ }
        }

		// Unlike the field accessors, this unpacks only when native_event is still null.
		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent (wire_event);
			wire_event = null;
		}
		
		dirty = true;

    	// Any existing value is cleared first, so a property can be stored again with a different
    	// type. A failure to clear is ignored.
    	try {
    		native_event.clearField(property_name, true); 
		} catch (BrokerException e) { }

		// A null value leaves the property cleared.
		if (value != null)
			native_event.setField (property_name, property_type, value, true); 
	}

	 
	/**
    Returns the String property stored in the specified field.
    @param property_name the property name
    @return the property value as a string
    @see #setStringProperty(java.lang.String, java.lang.String)
	*/
	public String getStringProperty(String property_name)
			throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);

		return (String) field.value;
	}
	
	
	/**
    Returns the int property stored in the specified field.
    @param property_name the int property name
    @return the property value as an int
    @see #setIntProperty(java.lang.String, int)
	*/
	public int getIntProperty(String property_name)
			throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Integer) field.value;
	}	
	
	
	/**
    Returns the double property stored in the specified field.
    @param property_name the double property name
    @return the property value as a double
    @see #setDoubleProperty(java.lang.String, double)
	*/
	public double getDoubleProperty(String property_name)
		throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Double) field.value;
	}
	
		
	/**
    Returns the short property stored in the specified field.
    @param property_name the short property name
    @return the property value as a short
    @see #setShortProperty(java.lang.String, short)
	*/
	public short getShortProperty(String property_name)
			throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Short) field.value;
	
	}
	
	
	/**
    Returns the byte property stored in the specified field.
    @param property_name the byte property name
    @return the property value as a byte
    @see #setByteProperty(java.lang.String, byte)
	*/
	public byte getByteProperty(String property_name)
			throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Byte) field.value;
	
	}
	
		
	/**
    Returns the float property stored in the specified field.
    @param property_name the float property name
    @return the property value as a float
    @see #setFloatProperty(java.lang.String, float)
	*/
	public float getFloatProperty(String property_name)
			throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Float) field.value;
		
	}
	
	
	
	/**
    Returns the boolean property stored in the specified field.
    @param property_name the boolean property name
    @return the property value as a boolean
    @see #setBooleanProperty(java.lang.String, boolean)
	*/
	public boolean getBooleanProperty(String property_name)
		throws BrokerException {
		BrokerField field = getPropertyInternal(property_name);
		
		return (Boolean) field.value;
	
	}
	
	
	
	/**
    Returns the long property stored in the specified field.
    @param property_name the long property name
    @return the property value as a long
    @see #setLongProperty(java.lang.String, long)
	*/
	public long getLongProperty(String property_name) throws BrokerException{
		BrokerField field = getPropertyInternal(property_name);
		
		return (Long) field.value;
	
	}
	
	
	
	/**
    Returns the property value with the given name.
    @param property_name the property name
    @return the Java object property value with the given name.
    @see #setNullProperty(java.lang.String, java.lang.String)
	*/
	public Object getProperty(String property_name)
    throws BrokerException {
    	BrokerField prop = getPropertyInternal(property_name);
    	return prop.value;
    }
    		

	BrokerField getPropertyInternal(String property_name)
		throws BrokerException {
		short         expected_type = 0;
		BrokerField   field = null;
		BrokerTypeDef 	    def = null;
		int                  validation_type = 0;

		def = getTypeDefInternal();

		// Validation type 1 forbids property access. Other types, and events without a definition,
		// are read directly.
		if (def != null) {
			validation_type = def.getValidationType();
			
			if (validation_type == 1)
				throw new BrokerInvalidTypeException(6384, 1326);
		}

		if (wire_event != null && native_event == null) {
			native_event = NativePacker.unpackEvent (wire_event);
			wire_event = null;
		}
		
		// No default is substituted here. The typed property getters cast field.value as returned,
		// unlike the field getters, which fall back to zero values.
		field = native_event.getField(property_name, true);

		return field;
	}


    public String[] getPropertyNames(String field_name)
    throws BrokerException {

	    try {
        // A null name is passed on as the empty string.
        if (field_name == null)
            field_name = "";
        
        	if (wire_event != null && native_event == null){
		native_event = NativePacker.unpackEvent (wire_event);
		wire_event = null;
	     }
	     
	        return native_event.getFieldNames(field_name);
	    }
	    catch (BrokerException e) {
	        e.tag("BrokerEvent.getFieldNames");
	        throw e;
	    }

    }	    
    
    

}
