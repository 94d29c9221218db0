package COM.velderia.api.client;

import java.util.HashMap;
import java.util.LinkedList;

/*
 *
 * A structure. This implementation is backed by
 * 1) a linked list of NativeField objects and
 * 2) a hashmap containing name/NativeField objects.
 *
 */
public class NativeStruct extends NativeField {
  private static final int DEFAULT_CAPACITY = 5;
  /**
   * fieldList keeps insertion order for iteration and getFieldNames; fieldMap gives lookup by
   * name. Both must hold the same field objects.
   */
  protected LinkedList fieldList;
  protected HashMap fieldMap;

  public NativeStruct() {
    this("", DEFAULT_CAPACITY, (short)0);
  }

  public NativeStruct(int capacity) {
    this("", capacity, (short)0);
  }

  public NativeStruct(String name) {
    this(name, DEFAULT_CAPACITY, (short)0);
  }

  public NativeStruct(String name, short packHints) {
    this(name, DEFAULT_CAPACITY, packHints);
  }

  public NativeStruct(String name, int capacity, short packHints) {
    this.name = name;
    type = 130;
    fieldList = new LinkedList();
    // Sized so that capacity entries fit under HashMap's default load factor; for example, 5 gives
    // 6.
    fieldMap = new HashMap((int)(capacity * 1.25));
    // A struct is its own value, so getValue and the value of a parent field both reach this
    // object.
    value = this;
    this.packHints = packHints;
  }

  /**
  * Removes a field from this struct if it is set, and returns
  * a boolean true.
  * returns true if field is removed, false otherwise
  */
  public boolean clearField(String name) throws BrokerException {
    Object field = fieldMap.remove(name);
    if (field != null)
      fieldList.remove(field);
    return (field != null);
  }

  /**
  * Returns the field value for the field <code>name</code>, or null if the
  * field isn't found.
  */
  public NativeField getField(String name) throws BrokerException {
    return (NativeField)fieldMap.get(name);
  }

  /**
  * Returns the number of fields in this struct
  */
  public int getFieldCount() throws BrokerException  {
    return fieldList.size();
  }

  /**
  * Returns a string array comprising the names of all fields
  * set in this structure.
  */
  public String[] getFieldNames() throws BrokerException {
    String[] names = new String[fieldList.size()];
    int j = 0;
    NativeFieldIterator di = getIterator();

    // Bounded by both the iterator and the array, so a mismatch between list size and iteration
    // cannot overrun names.
    for (; di.hasNext() && j < names.length; j++)
      names[j] = di.next().name;

    return names;
  }

  public Object getValue(short type)
  throws BrokerException {
    if (this.type != type)
      throw new BrokerFieldTypeMismatchException(9485, 1118, name, type);
    return this;
  }

  /**
  * Check if the field is set in the struct
  */
  public boolean isFieldSet(String name) throws BrokerException {
    Object field = fieldMap.get(name);
    return field != null;
  }

  /**
  * Replaces the data for this field in this structure.
  */
  public void setField(NativeField fields) throws BrokerException {
    // A same-named field must keep its type code. A struct (130) is replaced as an object and
    // moves to the end of the order. Other types keep their field object and position and take
    // only the new value.
    NativeField f = getField(fields.name);
    if (f != null) {
      if (f.type != fields.type)
        throw new BrokerFieldTypeMismatchException(6263, 1118, fields.name,
            f.type);
      if (fields.type == 130) {
        Object o = fieldMap.remove(f.name);
        if (o != null)
          fieldList.remove(o);
        fieldList.add(fields);
        fieldMap.put(fields.name, fields);
      }
      f.value = fields.value;
    }
    else {
      fieldList.add(fields);
      fieldMap.put(fields.name, fields);
    }
  }

  /**
   * Renames a field.
  * Indices are not affected by this method
   */
  public void renameField(String oldname, String newname)
  throws BrokerException {
    NativeField f = getField(oldname);
    if (f == null)
      throw new BrokerFieldNotFoundException(6264, 1090, oldname);
    // The list holds this same object, so the field keeps its position and only the map key
    // changes.
    NativeField other = getField(newname);
    if (other != null && other != f)
      fieldList.remove(other);
    f.name = newname;
    fieldMap.remove(oldname);
    fieldMap.put(newname, f);
  }

  public NativeFieldIterator getIterator() {
    return new NativeFieldIterator(this);
  }

  public void clear() {
    fieldList.clear();
    fieldMap.clear();
  }

  protected Object duplicate()
  throws BrokerException {
    NativeStruct dub = new NativeStruct(name, getFieldCount(), packHints);
    for (NativeFieldIterator i = getIterator(), j = dub.getIterator();
         i.hasNext();)
      j.add((NativeField)i.next().duplicate());
    return dub;
  }

  // looks up every non-sequence field, including nested ones,
  // in the type definition
  public void validate(BrokerTypeDef tdef) throws BrokerException {
    validate(tdef, this, null);
  }

  /**
   * ns is the dotted path of the enclosing structs and is null at top level. Field b inside struct
   * a is looked up as "a.b". The getFieldDef result is discarded; only its checks matter.
   */
  private static void validate(BrokerTypeDef tdef, NativeStruct s,
                               String ns)
  throws BrokerException {
    for (NativeFieldIterator i = s.getIterator(); i.hasNext();) {
      NativeField field = i.next();
      if (field.isStructOrEvent()) {
        if (ns == null)
          validate(tdef, (NativeStruct)field, field.name);
        else
          validate(tdef, (NativeStruct)field,
                   ns + "." + field.name);
      }
      else if (field.isSequence()) {
        // sequence fields are not checked
      }
      else {
        if (ns == null)
            tdef.getFieldDef(field.name);
        else
            tdef.getFieldDef(ns + "." + field.name);
      }
    }
  }
}
