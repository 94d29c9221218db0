/*
 * Represents one named, typed value in an event tree and serves as the base for structured fields.
 * The constructor stores name, type, value and pack hints. getValue and setValue work only when
 * the requested type equals the stored one. Every sequence and struct operation here throws
 * BrokerFieldTypeMismatchException, so a node supports them only through a subclass that overrides
 * them. That default is what makes NativeEvent's path walks fail when a path runs through a plain
 * value. duplicate gives a new field that shares the same value object.
 */
package COM.velderia.api.client;

public class NativeField extends BrokerField
{
    //------------------------------------------------------------------------
    // NATIVE SPECIFIC CONSTANTS
    //------------------------------------------------------------------------
    public static final short PACK_HINT_NAME_IS_STRING8 = 1;

    //------------------------------------------------------------------------
    // MEMBERS
    //------------------------------------------------------------------------
    public String name;
    /**
     * Passed unchanged from the constructor into duplicate; NativeEvent fills it from the path
     * token's pack hints.
     */
    short packHints;

    //------------------------------------------------------------------------
    // CONSTRUCTORS
    //------------------------------------------------------------------------
    public NativeField() {
        ;
    }

    /**
     * Pack hints default to 0.
     */
    public NativeField(String name, short type, Object value) {
        this(name,type,value,(short)0);
    }

    public NativeField(String name, short type, Object value, short packHints) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.packHints = packHints;
    }

    //------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------
    public boolean equals(Object another) {
        // Equality looks only at name, so two fields with the same name but different type or
        // value are equal, and a non-NativeField argument is never equal.
        if(another==this) return(true);
        if(another instanceof NativeField) {
            return name.equals(((NativeField)another).name);
        }
        else return(false); // we don't really know in the generic case, do we?
    }

    public String getName() {
        return(name);
    }

    /**
     * This method returns the type of the NativeField.
     *
     * @return type Type of the field.
     */
    public short getType() {
        return(type);
    }

    public Object getValue(short type) throws BrokerException {
        // The type argument must match exactly; asking with any other type throws rather than
        // converting.
        if(this.type!=type) {
            throw new BrokerFieldTypeMismatchException(9425, 1118, name, type);
        }
        return value;
    }

    public void setValue(Object value, short type) throws BrokerException {
        // The same exact-type rule guards writes, so setValue never changes a field's type.
        if(this.type!=type) {
            throw new BrokerFieldTypeMismatchException(9426,1118,name,type);
        }
        this.value = value;
    }

    public boolean isPrimitive()
    {
        return( NativeType.isPrimitive(type) );
    }

    public boolean isStruct()
    {
        return( type == 130 );
    }

    public boolean isStructOrEvent()
    {
        // 32767 is accepted alongside 130; NativeEvent.getOrCreateStruct relies on this to descend
        // into either kind of element.
        return( type == 130 || type == 32767 );
    }

    public boolean isSequence()
    {
        return( type == 129 );
    }

    //------------------------------------------------------------------------
    // SEQUENCE-SPECIFIC METHODS
    //------------------------------------------------------------------------
    public boolean elementExists(int [] indices) throws BrokerException {
        // Each sequence method in this group fails the same way on a plain field, reporting this
        // field's name.
        throw new BrokerFieldTypeMismatchException(6196,1110,name);
    }

    public Object getElements(int [] indices, int index_cnt, int length) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6197,1110,name);
    }

    public NativeField getElementValue(int [] indices) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6198,1110,name);
    }

    public short getElementType(int [] indices) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6199,1110,name);
    }

    public int getLength(int [] ids) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6200,1110,name);
    }

    public void setElements(int [] indices, int index_cnt, int length, int count, Object object) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6201,1110,name);
    }

    public void setElementValue(int [] indices, Object object) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6202,1110,name);
    }

    public void setLength(int [] indices, int length) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6203,1110,name);
    }

    //------------------------------------------------------------------------
    // STRUCT-SPECIFIC METHODS
    //------------------------------------------------------------------------
    public boolean clearField(String name) throws BrokerException {
        // Each struct method in this group throws on a plain field. clearField and isFieldSet
        // report this field's name via this.name, while getField reports the requested child name
        // because its parameter shadows the member.
        throw new BrokerFieldTypeMismatchException(9435,1111,this.name);
    }

    public NativeField getField(String name) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(9436,1111,name);
    }

    public int getFieldCount() throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6204,1111,name);
    }

    public String[] getFieldNames() throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6205,1111,name);
    }

    public boolean isFieldSet(String name) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6206,1111,this.name);
    }

    public void setField(NativeField f) throws BrokerException {
        throw new BrokerFieldTypeMismatchException(6207,1111,name);
    }

    //-----------------------------------------------------------------------
    // PACKAGE METHODS
    //-----------------------------------------------------------------------
    protected Object duplicate() throws BrokerException // package-level
    {
        // By default, just make a new field. Non-"simple" fields will override this one
        return(new NativeField(name,type,value,packHints));
    }
}
