/*
 * Holds the values of one sequence field in a single Java array whose component type is fixed by a
 * short type code. createArray maps each code to a primitive, String, BrokerDate, NativeStruct,
 * NativeSequence or Object array. getElement boxes single elements on read and setElement unboxes
 * them on write, while getElements and setElements copy ranges with System.arraycopy. Writing past
 * the end grows the sequence through setLength, which copies the old contents into a new array, so
 * the array object is replaced rather than resized. fieldName only labels the exceptions thrown
 * for bad indexes or mismatched types, and is carried over by duplicate.
 */
package COM.velderia.api.client;

import java.lang.reflect.Array;

/**
 * The class represents sequence for the native event processing.
 */
public class NativeSequence
{
    /**
     * Allocated through createArray and replaced by setLength; duplicate assigns it directly on
     * the copy. It stays null while a sequence built with length zero has not been grown.
     */
    private Object array;
    /**
     * Element type code, set only in the constructor. It decides the array class in createArray
     * and the cast in every switch below.
     */
    private short  type;
    /**
     * Logical element count. Once array exists, this equals the array's length, because setLength
     * changes both together.
     */
    private int    length;
    private String fieldName;

    /**
     * Public <code>NativeSequence</code> constructor.
     * Construcs an empty <code>NativeSequence</code> with specified type.
     *
     * @param type        Specified type of the array.
     * @param fieldName   The name of field
     */
    public NativeSequence(short type, String fieldName)
    {
        this(type, 0, fieldName);
    }

    /**
     * Creates a NativeSequence with the given
     * array type and length.
     * @param  type Type of the sequence
     * @param  length Length of the sequence
     */
    public NativeSequence(short type, int length, String fieldName)
    {
        this.type = type;
        this.length = length;
        this.fieldName = fieldName;
        // A length of zero or less allocates nothing, so getElement throws out of range until the
        // sequence is grown.
        if (length > 0) {
            this.array = createArray(type, length);
        }
    }

    /**
     *
     * Return true if element exists
     *
     * @param     element
     */
    public boolean elementExists(int element)
    throws BrokerException
    {
        // Checks only against the logical length, which matches the index range getElement accepts
        // once the array exists.
        return element >= 0 && element < length;
    }

    /**
     * Enforce a minimum length of a sequence.
     *
     * @param     minimumLength
     *            The minimal sequence length required.
     */
    public void ensureLength(int minimumLength)
    throws BrokerException
    {
        // if set length was not called then size of a sequence is zero
        // so call setLength to set size
        if (this.length <= minimumLength) {
            // Grows to exactly minimumLength and never shrinks. With length 3, ensureLength(5)
            // gives length 5, making indexes 0 to 4 valid, while ensureLength(2) leaves length 3.
            setLength(minimumLength);
        }
    }

    /**
     * Returns primitives boxed in a new wrapper object, and object elements as the stored
     * reference itself. Each case casts the array to the class createArray picked for that code,
     * so the case lists here, in setElement and in createArray must stay in step; code 0 and
     * unlisted codes all use Object[]. A bad index is reported as BrokerOutOfRangeException.
     */
    public Object getElement(int element)
    throws BrokerOutOfRangeException
    {
        if (this.array == null) {
            throw new BrokerOutOfRangeException(9445, 1419, fieldName);
        }
        Object answer = null;
        try {
            if (this.array == null) {
                throw new BrokerOutOfRangeException(6247, 1419, fieldName);
            }
            switch(type) {
              case 1:
                answer = new Byte(((byte[])this.array)[element]);
                break;
              case 2:
                answer = new Short(((short[])this.array)[element]);
                break;
              case 4:
                answer = new Integer(((int[])this.array)[element]);
                break;
              case 8:
                answer = new Long(((long[])this.array)[element]);
                break;
              case 40:
                answer = ((BrokerDate[])this.array)[element];
                break;
              case 49:
              case 50:
                answer = new Character(((char[])this.array)[element]);
                break;
              case 33:
                answer = new Boolean(((boolean[])this.array)[element]);
                break;
              case 65:
              case 66:
                answer = ((String[])this.array)[element];
                break;
              case 20:
                answer = new Float(((float[])this.array)[element]);
                break;
              case 24:
                answer = new Double(((double[])this.array)[element]);
                break;
              case 130:
                answer = ((NativeStruct[])this.array)[element];
                break;
              case 129:
                answer = ((NativeSequence[])this.array)[element];
                break;
              case 0:
              default:
                answer = ((Object[])this.array)[element];
                break;
            }
        } catch (IndexOutOfBoundsException ex) {
            throw new BrokerOutOfRangeException(6248, 1419, fieldName);
        }
        return answer;
    }

    /**
     * Returns a new array, of the sequence's own array class, holding a range. A length of -1
     * means through the end, and a larger length is clipped to what follows offset. For example,
     * with length 5, getElements(3, 3) returns the two elements at 3 and 4. getElements(0, -1) on
     * an empty sequence returns an empty array without touching the null array.
     */
    public Object getElements(int offset, int length)
    throws BrokerException
    {
        if (offset < 0 || offset > this.length) {
            throw new BrokerOutOfRangeException(6249, 1420, fieldName);
        }
        if (length < -1 || length > this.length) {
            throw new BrokerOutOfRangeException(6250, 3421, fieldName);
        }
        if (offset + length - 1 > this.length) {
            throw new BrokerOutOfRangeException(6251, 1419, fieldName);
        }
        if (length == -1) {
            length = this.length - offset;
        }
        else {
            length = Math.min(length, this.length - offset);
        }
        try {
            Object newArray = createArray(this.type, length);
            if (length > 0) {
                System.arraycopy(this.array, offset, newArray, 0, length);
            }
            return newArray;
        }
        catch (IndexOutOfBoundsException e) {
            throw new BrokerOutOfRangeException(6252, 1419, fieldName);
        }
        catch (IllegalArgumentException e) {
            throw new BrokerFieldTypeMismatchException(6253, 2110, fieldName);
        }
    }

    public Class getElementClass()
    {
        return NativeType.getClassForType(type);
    }

    /**
     * Gets the type of elements in the sequence.
     *
     */
    public short getElementType()
    {
        return this.type;
    }

    /**
     * Gets the number of elements (length) of the sequence.
     *
     */
    public int getLength()
    {
        return this.length;
    }

    /**
     * Sets a single element of the sequence.  The element must be of the
     * appropriate Java type to match the element type of the sequence.
     * For example, if the element type is TYPE_REAL4, then the element must
     * be a Java float.
     *
     * @param                           element The index of element. If the
     *                                    you want to set an element beyond
     *                                    current length of sequence, the length
     *                                    will be automatically increased
     *                                    to accomodate storage. This unused
     *                                    space will be set to zero.
     * @param                           value The value to store
     *
     * @see                             NativeSequence#ensureLength
     */
    public void setElement(int element, Object value)
    throws BrokerException
    {
        if (element < 0) {
            throw new BrokerOutOfRangeException(6254, 1419, fieldName);
        }
        // Growing first makes the index valid. Writing index 7 into a sequence of length 3 yields
        // length 8, with indexes 3 to 6 left at the array's default of zero, false or null.
        if (element >= length) {
            setLength(element + 1);
        }
        try {
            // value must be the wrapper class matching the code, for example Integer for an int[]
            // sequence. A wrong class raises ClassCastException, which is reported as
            // BrokerFieldTypeMismatchException.
            switch(type) {
              case 1:
                ((byte[])this.array)[element] = ((Byte) value).byteValue();
                break;
              case 2:
                ((short[])this.array)[element] = ((Short) value).shortValue();
                break;
              case 4:
                ((int[])this.array)[element] = ((Integer) value).intValue();
                break;
              case 8:
                ((long[])this.array)[element] = ((Long) value).longValue();
                break;
              case 40:
                ((BrokerDate[])this.array)[element] = (BrokerDate) value;
                break;
              case 49:
              case 50:
                ((char[])this.array)[element] = ((Character) value).charValue();
                break;
              case 33:
                ((boolean[])this.array)[element] = ((Boolean) value).booleanValue();
                break;
              case 65:
              case 66:
                ((String[])this.array)[element] = (String) value;
                break;
              case 20:
                ((float[])this.array)[element] = ((Float) value).floatValue();
                break;
              case 24:
                ((double[])this.array)[element] = ((Double) value).doubleValue();
                break;
              case 130:
                ((NativeStruct[])this.array)[element] = (NativeStruct) value;
                break;
              case 129:
                ((NativeSequence[])this.array)[element] = (NativeSequence) value;
                break;
              case 0:
              default:
                ((Object[])this.array)[element] = value;
                break;
            }
        } catch (IllegalArgumentException ex) {
            // ignored
        } catch (ClassCastException ex) {
            throw new BrokerFieldTypeMismatchException(6255, 2110, fieldName);
        } catch (IndexOutOfBoundsException ex) {
            throw new BrokerOutOfRangeException(9453, 1419, fieldName);
        }
    }

    /**
     * Copies length elements of the Java array parameter, starting at sourceOffset, into this
     * sequence starting at destinationOffset. A non-array parameter fails in Array.getLength and
     * is reported as a type mismatch. A component type that differs from the sequence's array
     * class makes arraycopy throw ArrayStoreException, which is also reported as a mismatch.
     */
    public void setElements(int sourceOffset, int destinationOffset, int length, Object parameter)
    throws BrokerException
    {
        int sourceLength = 0;
        int destinationLength = 0;
        if (parameter == null) {
            throw new BrokerNullParameterException(9454, 1400, fieldName);
        }
        try {
            sourceLength = Array.getLength(parameter);
        } catch (Exception e) {
            throw new BrokerFieldTypeMismatchException(6256, 2110, fieldName);
        }
        if (sourceOffset < 0 || sourceOffset > sourceLength) {
            throw new BrokerOutOfRangeException(6257, 1420, fieldName);
        }

        if (destinationOffset < -1) {
            throw new BrokerOutOfRangeException(6258, 3424, fieldName);
        }
        if (length < -1 || length > sourceLength) {
            throw new BrokerOutOfRangeException(9458, 3421, fieldName);
        }
        // A length of -1 stands for the whole source array, so it passes the range check below
        // only when sourceOffset is 0.
        if (length == -1) {
            length = sourceLength;
        }
        if (sourceOffset + length > sourceLength) {
            throw new BrokerOutOfRangeException(9459, 1420, fieldName);
        }
        // A destinationOffset of -1 replaces the contents: writing starts at 0 and the new length
        // is exactly length, shrinking if needed. Otherwise the sequence only grows; for example,
        // length 4 with destinationOffset 2 and length 5 becomes max(4, 7) = 7.
        if (destinationOffset == -1) {
            destinationOffset = 0;
            destinationLength = length;
        }
        else {
            destinationLength = Math.max(this.length, destinationOffset + length);
        }
        // The resize comes before the copy, so if the copy fails the sequence keeps its new
        // length.
        this.setLength(destinationLength);
        try {
            if (length > 0) {
                System.arraycopy(parameter, sourceOffset, this.array, destinationOffset, length);
            }
        } catch (IllegalArgumentException e) {
            throw new BrokerFieldTypeMismatchException(6259, 2110, fieldName);
        } catch (IndexOutOfBoundsException e) {
            throw new BrokerOutOfRangeException(6260, 1419, fieldName);
        } catch (ArrayStoreException e) {
            throw new BrokerFieldTypeMismatchException(6261, 1119, fieldName, type);
        }
    }

    /**
     * Sets the size of the sequence.  If the size increases, the extra
     * entries are set to zero.
     *
     * @param                           newLength The new size of the sequence
     *                                  If newLength is smaller than current
     *                                  size, elements between [newLength,
     *                                  oldLength] are discarded.
     */
    public void setLength(int newLength) throws BrokerException
    {
        if (newLength == this.length) {
            return;
        }
        if (newLength < 0) {
            throw new BrokerOutOfRangeException(6262, 1416, fieldName);
        }
        Object newArray = createArray(this.type, newLength);
        // Old contents are kept up to the shorter length. Five elements resized to 3 keep indexes
        // 0 to 2; resized to 7, they keep all five and gain two default entries. The copy relies
        // on array existing whenever length is positive.
        if (this.length > 0) {
            System.arraycopy(this.array, 0, newArray, 0, Math.min(this.length, newLength));
        }
        this.array = newArray;
        this.length = newLength;
    }

    /**
     * Code 0 and unknown codes fall to Object[]. The cases here define the array class that
     * getElement, setElement and duplicate cast to. The two character codes share char[], and the
     * two string codes share String[].
     */
    private Object createArray(short type, int length)
    {
        Object newArray = null;
        switch (type) {
          case 1:
            newArray = new byte[length];
            break;
          case 2:
            newArray = new short[length];
            break;
          case 4:
            newArray = new int[length];
            break;
          case 8:
            newArray = new long[length];
            break;
          case 40:
            newArray = new BrokerDate[length];
            break;
          case 49:
          case 50:
            newArray = new char[length];
            break;
          case 33:
            newArray = new boolean[length];
            break;
          case 65:
          case 66:
            newArray = new String[length];
            break;
          case 20:
            newArray = new float[length];
            break;
          case 24:
            newArray = new double[length];
            break;
          case 130:
            newArray = new NativeStruct[length];
            break;
          case 129:
            newArray = new NativeSequence[length];
            break;
          case 0:
          default:
            newArray = new Object[length];
            break;
        }
        return newArray;
    }

    /**
     * Copies the sequence with its type, length and field name. Elements come from getElements as
     * a new array. For the struct and nested-sequence codes, each non-null element in that array
     * is then replaced by its own duplicate().
     */
    protected Object duplicate() throws BrokerException
    {
        NativeSequence sequence = new NativeSequence(this.type, this.length, this.fieldName);
        // A zero length returns the copy with no array, the same state as a freshly built empty
        // sequence.
        if (this.length == 0) {
            return sequence;
        }
        if (NativeType.isPrimitive(this.type)) {
            sequence.array = this.getElements(0, -1);
        }
        else if (this.type == 130) {
            NativeStruct[] structs = (NativeStruct[])this.getElements(0, -1);
            for (int i = 0; i < structs.length; ++i) {
                if (structs[i] != null) {
                    structs[i] = (NativeStruct)structs[i].duplicate();
                }
            }
            sequence.array = structs;
        }
        else if (this.type == 129) {
            NativeSequence[] seqs = (NativeSequence[])this.getElements(0, -1);
            for (int i = 0; i < seqs.length; ++i) {
                if (seqs[i] != null) {
                    seqs[i] = (NativeSequence)seqs[i].duplicate();
                }
            }
            sequence.array = seqs;
        }
        return sequence;
    }

    //
    // static empty sequences for each supported type
    //
    public static NativeSequence EMPTY_BOOLEAN_SEQUENCE      = new NativeSequence((short) 33, "");
    /**
     * Each of these is built with length zero and an empty field name, so its array is null and it
     * holds no elements.
     */
    public static NativeSequence EMPTY_BYTE_SEQUENCE         = new NativeSequence((short) 1, "");
    public static NativeSequence EMPTY_SHORT_SEQUENCE        = new NativeSequence((short) 2, "");
    public static NativeSequence EMPTY_INT_SEQUENCE          = new NativeSequence((short) 4, "");
    public static NativeSequence EMPTY_LONG_SEQUENCE         = new NativeSequence((short) 8, "");
    public static NativeSequence EMPTY_FLOAT_SEQUENCE        = new NativeSequence((short) 20, "");
    public static NativeSequence EMPTY_DOUBLE_SEQUENCE       = new NativeSequence((short) 24, "");
    public static NativeSequence EMPTY_DATE_SEQUENCE         = new NativeSequence((short) 40, "");
    public static NativeSequence EMPTY_CHAR_SEQUENCE         = new NativeSequence((short) 49, "");
    public static NativeSequence EMPTY_UNICODE_CHAR_SEQUENCE = new NativeSequence((short) 50, "");
    public static NativeSequence EMPTY_STRING_SEQUENCE       = new NativeSequence((short) 65, "");
    public static NativeSequence EMPTY_UNICODE_STRING_SEQUENCE = new NativeSequence((short) 66, "");
    public static NativeSequence EMPTY_STRUCT_SEQUENCE       = new NativeSequence((short) 130, "");
    public static NativeSequence EMPTY_SEQUENCE_SEQUENCE     = new NativeSequence((short) 129, "");

    /**
     * Returns pre-allocated empty sequence of given type.
     *
     * @param type Type of sequence
     */
    public static NativeSequence getEmptySequence(short type)
    {
        // Each listed code maps to its shared constant, so callers receive the same instance every
        // time. Code 0 and any code not listed leave sequence null, and null is returned.
        NativeSequence sequence = null;
        switch (type) {
          case 1:
            sequence = EMPTY_BYTE_SEQUENCE;
            break;
          case 2:
            sequence = EMPTY_SHORT_SEQUENCE;
            break;
          case 4:
            sequence = EMPTY_INT_SEQUENCE;
            break;
          case 8:
            sequence = EMPTY_LONG_SEQUENCE;
            break;
          case 40:
            sequence = EMPTY_DATE_SEQUENCE;
            break;
          case 49:
            sequence = EMPTY_CHAR_SEQUENCE;
            break;
          case 50:
            sequence = EMPTY_UNICODE_CHAR_SEQUENCE;
            break;
          case 33:
            sequence = EMPTY_BOOLEAN_SEQUENCE;
            break;
          case 65:
            sequence = EMPTY_STRING_SEQUENCE;
            break;
          case 66:
            sequence = EMPTY_UNICODE_STRING_SEQUENCE;
            break;
          case 20:
            sequence = EMPTY_FLOAT_SEQUENCE;
            break;
          case 24:
            sequence = EMPTY_DOUBLE_SEQUENCE;
            break;
          case 130:
            sequence = EMPTY_STRUCT_SEQUENCE;
            break;
          case 129:
            sequence = EMPTY_SEQUENCE_SEQUENCE;
            break;
        }
        return sequence;
    }
}
