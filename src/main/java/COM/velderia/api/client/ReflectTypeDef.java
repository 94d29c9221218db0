package COM.velderia.api.client;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/** 
 * Defines the structure of an entire BrokerPacked data structure.
 * In order to read from or write to the data members in a BrokerPacked class,
 * a supporting class called <i>ReflectTypeDef</i> is used to hold 
 * the structure of a given data type.
 * A ReflectTypeDef object is composed of one or more data members of a 
 * BrokerPacked class. A data member can be a basic type such as 
 * a long or a character string, or it can be a structure or a sequence.
 */
public class ReflectTypeDef {

  private BrokerClient client;
  private String typeDefName;

  /**
   * Type code of this definition: 130 is a struct, 129 a sequence. Definitions built by
   * createBasicTypeDef carry no member tables.
   */
  private short type;
  private Class typeClass;

  // the "in use" array of field names
  private String[] fieldNames;

  // the master table ... the root table of all
  // ReflectField objects
  private HashMap fieldTable;

  // a table of boolean indicator fields for the data structure
  private HashMap indicatorTable;

  // a cache of ReflectTypeDef objects associated with
  // this ReflectTypeDef
  private HashMap fieldDefTable;

  /**
   * Set for classes whose name starts with COM.velderia.script. Only these are instantiated to
   * compute isFieldInit.
   */
  private boolean isScript;
  /**
   * Stays true unless the first sequence, date or struct member of a script class's sample
   * instance is null.
   */
  private boolean isFieldInit;

  static private boolean isUTF8;
  static
  {
    // The property is read inside doPrivileged so the read uses this class's permissions when a
    // security manager is installed.
    AccessController.doPrivileged
    (
      new PrivilegedAction()
      {
        public Object run()
        {
          // field names are decoded from UTF-8 on this VM build only
          String vmInfo = System.getProperty("java.vm.info");
          isUTF8 = (vmInfo != null) && vmInfo.startsWith("build Solaris_JDK_1.2.2_05");
          return null;
        }
      }
    );
  }

  /**
   * Definitions built without a client go here. typeCacheTable maps each BrokerClient to its own
   * table. Both kinds of table are keyed by TypeDefKey and are only used while holding that
   * table's lock.
   */
  static private HashMap defaultTypeDefTable = new HashMap();
  static private HashMap typeCacheTable = new HashMap();

  /**
   * Loaded lazily by getFieldType(short) on first need.
   */
  static Class brokerDateClass;
  static Class stringClass;
  
  private ReflectTypeDef() { }
  private ReflectTypeDef(BrokerClient client, String typeDefName)
  {
    this.client = client;
    this.typeDefName = typeDefName;
  }

  /**
   * Only a public instance field named _env of struct type counts. A field of any other type means
   * no envelope.
   */
  boolean hasEnvelope()
  {
    ReflectField rf = (ReflectField)fieldTable.get("_env");
    if (rf != null)
      return rf.type == 130;  // struct
    return false;
  }

  boolean hasEventId()
  {
    ReflectField rf = (ReflectField)fieldTable.get("_eventId");
    if (rf != null)
      return rf.type == 8;  // long
    return false;
  }
  
  /**
   * For a structure, returns an array of names for the structure's 
   * data members.
   */
  public String[] getFieldNames(String fieldNameStem)
    throws BrokerException
  {
    // A null stem means this definition itself.
    if (fieldNameStem == null) fieldNameStem = "";
    return getFieldDef(fieldNameStem).getFieldNames();
  }

  /*
   * For a structure, returns a copy of the array of names for
   * the structure's data members.
   * @return an empty array for all other types
   */
  
  String[] getFieldNames()
    throws BrokerException
  {
    // The copy lets callers change the result without touching fieldNames, whose order drives the
    // member comparisons.
    switch (type)
    {
      case 130:
        // Create and return a copy of the field name array.
        //
        String[] names = new String[fieldNames.length];
        System.arraycopy(fieldNames, 0, names, 0, names.length);
        return names;
      default:
        return new String[0];
    }
  }

  /**
   * Only valid for a struct.
   */
  int getFieldCount(String fieldNameStem)
    throws BrokerException
  {
    if (fieldNameStem == null) fieldNameStem = "";
    return getFieldDef(fieldNameStem).getFieldCount();
  }

  /*
   * Returns the number of data members of a struct, 0 for other types.
   */
  int getFieldCount()
    throws BrokerException
  {
    switch (type)
    {
      case 130:
        return fieldNames.length;
      default:
        return 0;
    }
  }

  // avoid data copy
  String[] getFieldNamesInternal(String fieldNameStem) 
    throws BrokerException
  {
    if (fieldNameStem == null) fieldNameStem = "";
    return getFieldDef(fieldNameStem).getFieldNamesInternal();
  }

  // avoid data copy
  String[] getFieldNamesInternal() 
    throws BrokerException
  {
    // Returns the live array, so callers must not modify it.
    switch (type)
    {
      case 130:
        return fieldNames;
      default:
        return new String[0];
    }
  }

  /**
   * Gets the field type code. 
   *
   * A field type code is one of the integers defined in <i>BrokerConstants</i>.
   * Each code represents a field type, for example, <i>FIELD_TYPE_STRING</i>.
   * <p>
   *         Throws a BrokerNullParameterException if fieldName  is null.
   *
   */
  public short getFieldType(String fieldName)
    throws BrokerException
  {
    // The type check runs before the null check, so a basic type reports a mismatch even for a
    // null name.
    if (isBasicType(type))
      throw new BrokerFieldTypeMismatchException(9234, 
                    1112, fieldName);

    if (fieldName == null)
      throw new BrokerNullParameterException(9369, 
                     1400, "fieldName");

    // check the ReflectField cache first
    //
    ReflectField rf = (ReflectField)fieldTable.get(fieldName);
    // Direct members resolve here without walking the name. Dotted or indexed paths fall through
    // to getFieldDef, which caches them.
    if (rf != null)
      return rf.type;

    return getFieldDef(fieldName).type;
  }

  /**
   * Get the class name for a structure field;
   * return null for other types;
   * 
   */
  Class getStructFieldTypeClass(String fieldName)
    throws BrokerException
  {
    if (isBasicType(type))
      throw new BrokerFieldTypeMismatchException(9235, 
                    1112, fieldName);

    // Direct members report the declared Java field type. Paths report the class held by the
    // nested definition.
    ReflectField rf = getReflectField(fieldName);
    if (rf != null)
    {
      if (rf.type == 130)
        return rf.field.getType();
    }
    else
    {
      ReflectTypeDef td = getFieldDef(fieldName);
      if (td.type == 130)
        return td.typeClass;
    }
    return null;
  }

  /*
   * Get user fields definition
   * @return this ReflectTypeDef for "" fieldName
   * @return a non-defining ReflectTypeDef for simple types
   */
  public ReflectTypeDef getFieldDef(String fieldName)
    throws BrokerException
  {
    if (fieldName == null)
      throw new BrokerNullParameterException(9236, 
                     1400, "fieldName");

    // The empty name is this definition, so getFieldNames("") lists the top-level members.
    if (fieldName.equals("")) return this;

    // step -1, side steps the case where 
    // name = [] and name = [][][]...
    // reduce them all to [] at the top level
    fieldName = stripSeqDims(fieldName);

    // check and get from cache
    ReflectTypeDef rf;
    synchronized (fieldDefTable)
    {
      rf = (ReflectTypeDef)fieldDefTable.get(fieldName);
    }
    // The cache key is the index-free name, so "a[2].b" and "a[7].b" share one entry.
    if (rf != null)
      return rf;

    // step 0, build tokenizer
    BrokerPacked.FastTokenizer ft = 
      new BrokerPacked.FastTokenizer(fieldName);

    // step 1
    // for a sequence, the head of the string should be a "[",
    // pull it off before walking the name.
    //
    switch (type)
    {
      // A path into a sequence must start with "[", e.g. "[].x".
      case 129:
        readOpenBracket(ft, fieldName);
        rf = sequenceTypeDefWorker(this, ft, fieldName);
        break;
      case 130:
        rf = structTypeDefWorker(this, ft, fieldName);
        break;
      default:
        throw new BrokerFieldTypeMismatchException(9237, 
                      1112, fieldName);
    }

    // step 2
    // -- put it in the array for next time.
    synchronized (fieldDefTable)
    {
      fieldDefTable.put(fieldName, rf);
    }
    return rf;
  } // getFieldDef()

  // Removes the indexes between brackets, so "a[2][3]" becomes "a[][]".
  private static String stripSeqDims(String fieldName)
  {
    int occ = 0, aux = 0, i = 0;

    // For example, "a[2][3]" gives "a[][]" and "a[2].b" gives "a[].b". A name without "[" is
    // returned unchanged.
    aux = fieldName.indexOf('[');
    if (aux == -1)
      return fieldName;

    StringBuffer b = new StringBuffer();
    b.append(fieldName.substring(i, aux + 1));

    occ = aux;
    while (occ != -1)
    {
      i = fieldName.indexOf(']', occ+1);
      if (i != -1)
      {
        occ = fieldName.indexOf('[', i+1);
        if (occ != -1)
          b.append(fieldName.substring(i, occ + 1));
        else
          b.append(fieldName.substring(i));
      }
      else
      {
        // With no closing bracket, the rest after "[" is copied unchanged, so "a[2" stays "a[2".
        b.append(fieldName.substring(occ+1));
        occ = -1;
      }
    }

    return b.toString();
  }

  /**
   * Consumes one member name and the token after it, then recurses on "." or "[". The result is
   * the definition of the last path element. Nested lookups use this object's client and
   * typeDefName, not those of td.
   */
  private ReflectTypeDef structTypeDefWorker(ReflectTypeDef td,
                             BrokerPacked.FastTokenizer ft,
                             String fieldName)
    throws BrokerException
  {
    String last;
    String term;


    // read the member name
    try
    {
      last = ft.nextToken();
    }

    // handle parameters like "a.b."
    catch (NoSuchElementException e)
    {
      throw new BrokerInvalidFieldNameException(9238, 
                    1283, fieldName);
    }

    if (ft.hasMoreTokens())
      term = ft.nextToken();
    else
      term = "";

    // A separator in the place of a member name is rejected.
    if ((last.length() < 1) ||
        (last.equals(".")) ||
        (last.equals("[")) ||
        (last.equals("]")))
      throw new BrokerInvalidFieldNameException(9239, 
                    1286, fieldName);

    // Throws BrokerFieldNotFoundException (minor 1090) when td has no such member, since fieldName
    // is passed as minorParam.
    ReflectField rf = td.getReflectField(last, fieldName);
    // Built even when the path ends here, in which case it is the result.
    ReflectTypeDef nrf = ReflectTypeDef.getTypeDef(rf.field.getType(),
                                       client, typeDefName);

    if (term.equals("."))
    {
      if (rf.type == 130)
      {
        // recursion
        // first iteration after first '.' or after closing ']'
        nrf = structTypeDefWorker(nrf, ft, fieldName);
      }
      else
      {
        throw new BrokerFieldTypeMismatchException(9240, 
                      1111, fieldName);
      }
    }
    else if (term.equals("["))
    {
      if (rf.type == 129)
      {
        // recursion 
        // first iteration after a first '['
        nrf = sequenceTypeDefWorker(nrf, ft, fieldName);
      }
      else
      {
        throw new BrokerFieldTypeMismatchException(9241, 
                      1110, fieldName);
      }
    }
    else if (!term.equals(""))   // end of tokens
    {
      // Anything other than ".", "[" or the end of the name after a member, e.g. "]", is invalid.
      throw new BrokerInvalidFieldNameException(9242, 
                    1283, fieldName);
    }

    return nrf;
  }

  /**
   * Called with the "[" already read. The element definition comes from the array class's
   * component type, e.g. int[][] gives int[] and then int.
   */
  private ReflectTypeDef sequenceTypeDefWorker(ReflectTypeDef rf,
                           BrokerPacked.FastTokenizer ft,
                           String fieldName)
    throws BrokerException
  {
    ReflectTypeDef nrf; 
    String term;

    // step 2.1, swallow decimal indexes up to the closing "]"
    readCloseBracket(ft, fieldName);

    if (ft.hasMoreTokens())
      term = ft.nextToken();
    else
      term = "";

    nrf = ReflectTypeDef.getTypeDef(rf.typeClass.getComponentType(),
                                    client, typeDefName);

    // step 2.2, termination with no
    // recursion
    //
    if (term.equals("["))
    {
      if (nrf.type == 129)
      {
        // recursion
        // at step 2.2, second iteration plus
        nrf = sequenceTypeDefWorker(nrf, ft, fieldName);
      }
      else
      {
        throw new BrokerFieldTypeMismatchException(9243, 
                      1110, fieldName);
      }
    }
    else if (term.equals("."))
    {
      if (nrf.type == 130)
      {
        // recursion
        // at step 2.2, last field (after last ']')
        nrf = structTypeDefWorker(nrf, ft, fieldName);
      }
      else
      {
        throw new BrokerFieldTypeMismatchException(9244, 
                      1111, fieldName);
      }
    }
    else if (!term.equals(""))   // end of tokens
    {
      throw new BrokerInvalidFieldNameException(9245, 
                    1283, fieldName);
    }
    return nrf;
  }

  private static void readOpenBracket(BrokerPacked.FastTokenizer ft,
                    String fieldName)
    throws BrokerException
  {
    String opbr;
    try
    {
      opbr = ft.nextToken();
    }
    catch (NoSuchElementException e)
    {
      throw new BrokerFieldTypeMismatchException(9246, 
                    1120, fieldName);
    }
    if (!opbr.equals("["))
      throw new BrokerFieldTypeMismatchException(9247, 
                    1120, fieldName);
  }

  /**
   * Accepts any number of integer tokens before "]". getFieldDef strips them beforehand. A missing
   * "]" or a non-integer token is an invalid name (minor 1280).
   */
  static void readCloseBracket(BrokerPacked.FastTokenizer ft,
                  String fieldName)
    throws BrokerException
  {
    for (;;)
    {
      String clbr;   // swallow decimal indexes until the next "]"
      try
      {
        clbr = ft.nextToken();
      }
      catch (NoSuchElementException e)
      {
        throw new BrokerInvalidFieldNameException(9248, 
                      1280, fieldName);
      }
      if (clbr.equals("]"))
        break;

      try
      {
        Integer.parseInt(clbr);
      }
      catch (NumberFormatException nfe)
      {
        throw new BrokerInvalidFieldNameException(9249, 
                      1280, fieldName);
      }
    }
  }

  /**
   * Gets a BrokerPacked field.
   *
   * Throws a BrokerFieldNotFoundException if the field cannot be found
   * and minorParam is not null.<br>
   * Throws a BrokerNullParameterException if fieldName is null.
   */
  ReflectField getReflectField(String fieldName, String minorParam)
    throws BrokerException
  {
    // No type filter. A missing field throws only when minorParam is non-null.
    return getReflectField(fieldName, (short)-1, minorParam);
  }

  /*
   * fieldName must be non-null
   */
  ReflectField getReflectField(String fieldName) 
    throws BrokerException
  {
    return getReflectField(fieldName, (short)-1, null);
  }

  ReflectField getReflectField(String fieldName, short fieldTypeMatch)
    throws BrokerException
  {
    return getReflectField(fieldName,
                           fieldTypeMatch, null);
  }

  /*
   * A fieldTypeMatch of -1 serves as wildcard.
   * Throws a BrokerFieldTypeMismatchException if the field is not the expected type.
   */
  ReflectField getReflectField(String fieldName, short fieldTypeMatch,
                               String minorParam)
    throws BrokerException
  {
    if (fieldName == null)
      throw new BrokerNullParameterException(9250, 
                     1400, "fieldName");
    ReflectField rf;

    rf = (ReflectField)fieldTable.get(fieldName);
    if (rf == null)
    {
      if (minorParam != null)
        throw new BrokerFieldNotFoundException(9251, 
                      1090, minorParam);
      else
        return null;
    }

    // -1 matches any type. Otherwise ReflectField.typeEquals decides, and compareBasicField shows
    // it can accept two different codes.
    if ((fieldTypeMatch != (short)-1) && !ReflectField.typeEquals(rf.type, fieldTypeMatch))
    {
      // minorParam is null here when called through the two-argument overload.
      throw new BrokerFieldTypeMismatchException(9252, 
                    1118, minorParam, 
                    fieldTypeMatch);
    }

    return rf;
  }

  /**
   * Keys are data field names without "$" and without a leading "_" (except _env and _eventId).
   * Returns null when the class has no indicator fields.
   */
  ReflectField getIndicatorField(String name)
  {
    if (indicatorTable != null)
      return (ReflectField)indicatorTable.get(name);
    else
      return null;
  }

  public String toString()
  {
    return super.toString();
  }

  /*
   * Always returns null; indentLevel is not used.
   */
  public String toString(int indentLevel)
  {
    return null;
  }

  /**
   * Gets the <i>ReflectTypeDef</i> object for a BrokerPacked class. 
   * Every BrokerPacked class has a corresponding <i>ReflectTypeDef</i>.
   *
   * @param cls a Broker payload data object or an envelope data object
   * @see #getFieldDef(String)
   */
  public static ReflectTypeDef getTypeDef(Class cls)
    throws BrokerException
  {
    // Cached in the shared default table, with no Broker type check.
    return getTypeDefInternal(cls, null, null, null, false);
  }

  static ReflectTypeDef getTypeDef(Class cls, BrokerClient client,
                                   String typeDefName) 
    throws BrokerException
  {
    return getTypeDefInternal(cls, client, typeDefName, null, false);
  }

  /*
   * Creates a ReflectTypeDef object and checks it
   * against a Broker type definition (a null value is accepted).
   */
  static ReflectTypeDef getTypeDef(Class cls, BrokerClient client,
                                   BrokerTypeDef brtd)
    throws BrokerException
  {
    // The Broker type name becomes part of the cache key.
    return getTypeDefInternal(cls, client,
                              brtd != null? brtd.getTypeName() : null,
                              brtd, true);
  }
  
  private static ReflectTypeDef getTypeDefInternal
      (Class cls, BrokerClient client, String typeDefName,
       BrokerTypeDef brtd, boolean checkBrtd) throws BrokerException
  {
    if (cls == null)
      throw new BrokerNullParameterException(9253, 
                     1400, "cls");

    HashMap typeDefTable;
    if (client == null)
    {
      typeDefTable = defaultTypeDefTable;
    }
    else
    {
      // The per-client table is created on first use under the typeCacheTable lock. That lock is
      // released before the per-client table is locked.
      synchronized (typeCacheTable)
      {
        typeDefTable = (HashMap)typeCacheTable.get(client);
        if (typeDefTable == null)
        {
          typeDefTable = new HashMap();
          typeCacheTable.put(client, typeDefTable);
        }
      }
    }

    synchronized (typeDefTable)
    {
      // The key is the class plus the type name, so one class can have one definition per Broker
      // type name.
      TypeDefKey key = new TypeDefKey(cls, typeDefName);
      ReflectTypeDef rftd = (ReflectTypeDef)typeDefTable.get(key);
      if (rftd == null)
      {
        rftd = createTypeDef(cls, client, typeDefName);
        // The check runs only when the definition is first built, and before it is cached, so a
        // failed check caches nothing. A later call with the same key returns the cached
        // definition without checking, even if it was built unchecked.
        if (checkBrtd) rftd.compareTo(brtd);
        typeDefTable.put(key, rftd);
      }
      return rftd;
    }
  }

  /**
   * Definitions already handed out stay usable; only later lookups rebuild.
   */
  public static void flushCache()
  {
    synchronized (defaultTypeDefTable)
    {
      defaultTypeDefTable.clear();
    }
    synchronized (typeCacheTable)
    {
      typeCacheTable.clear();
    }
  }

  public static void flushCache(BrokerClient client)
  {
    synchronized (typeCacheTable)
    {
      // Drops every definition built for this client and leaves the default table untouched.
      typeCacheTable.remove(client);
    }
  }

  private static ReflectTypeDef createTypeDef
    (Class cls, BrokerClient client, String typeDefName)
    throws BrokerException
  {
    // Sequences and structs get full definitions. Any other code becomes a basic definition with
    // no members.
    short typeCode = ReflectField.getFieldTypeCode(cls);
    switch (typeCode)
    {
      case 129: 
        return createSequenceTypeDef(cls, client, typeDefName);

      case 130:   
        return createStructTypeDef(cls, client, typeDefName);
    }
    return createBasicTypeDef(typeCode);
  }

  private static ReflectTypeDef createStructTypeDef(Class cls,
                                        BrokerClient client,
                                        String typeDefName)
    throws BrokerException
  {
    // getFields returns public fields only, inherited ones included.
    Field[] afld = cls.getFields();
    Vector vfld = new Vector();
    int fieldCnt = 0;
    for (int i = 0; i < afld.length; i++)
    {
      // skip static fields as data members
      int modifiers = afld[i].getModifiers();
      if (Modifier.isStatic(modifiers))
        continue;

      String fldName = afld[i].getName();
      if (isUTF8)
        fldName = utf8ToUnicode(fldName);
      // This count must match the names stored in the second loop. Indicator fields, _env and
      // _eventId take no slot in fieldNames.
      if (fldName.charAt(0) != '$' &&
          !fldName.equals("_env") &&
          !fldName.equals("_eventId"))
      {
        fieldCnt += 1;
      }
      // Every non-static field is kept for the second pass, including indicators and envelope
      // fields.
      vfld.addElement(afld[i]);
    }

    ReflectTypeDef retval = new ReflectTypeDef(client, typeDefName);

    retval.type = 130;
    retval.typeClass = cls;
    retval.fieldNames = new String[fieldCnt];
    retval.fieldTable = new HashMap();
    retval.fieldDefTable = new HashMap();

    retval.isScript = cls.getName().startsWith("COM.velderia.script.");

    int size = vfld.size();
    String[] fnames = retval.fieldNames;
    int index = 0;
    retval.isFieldInit = true;
    Object sampleInstance = null;
    // Only script classes are instantiated. If construction fails with either caught exception,
    // isFieldInit stays true.
    if (retval.isScript)
    {
      try
      {
        sampleInstance = cls.newInstance();
      }
      catch (IllegalAccessException e)
      {
        // the initialization check is skipped
      }
      catch (InstantiationException e)
      {
        // the initialization check is skipped
      }
    }
    for (int i = 0; i < size; i++)
    {
      Field f = (Field)vfld.elementAt(i);
      String fname = f.getName();
      if (isUTF8)
        fname = utf8ToUnicode(fname);
      char c0 = fname.charAt(0);
      if (c0 == '$')
      {
        // "$name" is a boolean indicator field for "name"
        if (!f.getType().equals(boolean.class) || fname.length() <= 1)
          throw new BrokerFieldTypeMismatchException(9254, 
                        1125, 
                        fname,
                        ReflectField.getFieldTypeCode(f.getType()));
        if (retval.indicatorTable == null)
          retval.indicatorTable = new HashMap();
        fname = fname.substring(1);
        c0 = fname.charAt(0);
        // "$_x" indicates "x", matching the data field "_x" after its own "_" is dropped. "$_"
        // leaves an empty name and is skipped below.
        if (c0 == '_' && !fname.equals("_env") &&
                         !fname.equals("_eventId"))
        {
          // adjust user visible name for internal "_" fields
          fname = fname.substring(1);
        }
        if (fname.length() > 0)
          retval.indicatorTable.put(fname, new ReflectField(f));
      }
      else
      {
        // _env and _eventId keep their names and get a fieldTable entry but no fieldNames slot, so
        // they are reachable by name yet never listed.
        if (!fname.equals("_env") &&
            !fname.equals("_eventId"))
        {
          // "_x" is stored in fieldTable and listed in fieldNames as "x".
          if (c0 == '_')
          {
            // adjust user visible name for internal "_" fields
            fname = fname.substring(1);
          }
          fnames[index] = fname;
          index++;
        }

        ReflectField rf = new ReflectField(f);
        retval.fieldTable.put(fname, rf);
        if (sampleInstance != null)
        {
          // only the first sequence, date or struct field of the
          // sample instance decides whether fields are initialized
          //
          if ((rf.type == 129) ||
              (rf.type == 40) ||
              (rf.type == 130))
          {
            try
            {
              // A failed read leaves isFieldInit at true.
              retval.isFieldInit = rf.field.get(sampleInstance) != null;
            }
            catch (IllegalAccessException e)
            {
              // ignore
            }
            sampleInstance = null;
          }
        }
      }
    }

    // Runs after all data fields are in fieldTable, since getFields gives no fixed order and an
    // indicator may come before its field.
    if (retval.indicatorTable != null) 
    {
      // confirm that each indicator field is associated
      // with a data field
      Iterator iter = retval.indicatorTable.keySet().iterator();
      while (iter.hasNext())
      {
        String fname = (String)iter.next();
        if (retval.getReflectField(fname) == null)
        {
          // The error reports "$" plus the indicated name, e.g. "$x" for an unmatched "$x" or
          // "$_x".
          fname = '$' + fname;
          throw new BrokerFieldNotFoundException(9268, 
                        1094, fname);
        }
      }
    }
    return retval;
  }

  /**
   * Treats each char as one byte, keeping only its low 8 bits, and decodes the bytes as UTF-8. For
   * example, chars 0xC3 0xA9 become the single char U+00E9.
   */
  private static String utf8ToUnicode(String s)
  {
    int i;
    int len = s.length();
    byte[] data = new byte[len];
    for (i = 0; i < len; i++)
    {
      data[i] = (byte)s.charAt(i);
    }
    try
    {
      return new String(data, "UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      // this should not happen
      throw new Error(e.toString());
    }
  }

  private static ReflectTypeDef createSequenceTypeDef(Class cls,
                                          BrokerClient client,
                                          String typeDefName)
  {
    // Sequence definitions have empty member tables; their paths are walked through typeClass's
    // component type.
    ReflectTypeDef retval = new ReflectTypeDef();
    retval.type = 129;
    retval.typeClass = cls;
    retval.fieldTable = new HashMap();
    retval.fieldDefTable = new HashMap();
    return retval;
  }

  private static ReflectTypeDef createBasicTypeDef(short code)
  {
    ReflectTypeDef retval = new ReflectTypeDef();
    retval.type = code;
    return retval;
  }

  /**
   * Codes 130, 129 and 32767 are not basic; every other code is.
   */
  private static boolean isBasicType(short type)
  {
    switch (type)
    {
      case 130:
      case 129:
      case 32767: 
         return false;
    }
    return true;
  }

  /**
   * 65 and 66 both map to String, and 49 and 50 both map to char. Unknown codes give null.
   */
  private static Class getFieldType(short type)
  {
    Class c;
    switch (type)
    {
      case 65:
      case 66:
        // The String and BrokerDate classes are looked up once and kept in static fields.
        c = stringClass != null? stringClass:
            (stringClass = classForName("java.lang.String"));
        break;
      case 1:
        c = byte.class;
        break;
      case 49:
      case 50:
        c = char.class;
        break;
      case 2:
        c = short.class;
        break;
      case 4:
        c = int.class;
        break;
      case 8:
        c = long.class;
        break;
      case 20:
        c = float.class;
        break;
      case 24:
        c = double.class;
        break;
      case 40:
        c = brokerDateClass != null? brokerDateClass:
            (brokerDateClass = classForName("COM.velderia.api.client.BrokerDate"));
        break;
      case 33:
        c = boolean.class;
        break;
      default:
        c = null;
        break;
    }
    return c;
  }

  /**
   * The envelope check runs even when brtd is null.
   */
  void compareTo(BrokerTypeDef brtd)
    throws BrokerException 
  {
    if (brtd != null) 
      compareStructField(this, brtd, null, null);
    compareEnvelopeInternal();
  }

  private void compareEnvelopeInternal()
    throws BrokerException
  {
    ReflectTypeDef td;
    try
    {
      // A class without _env fails this lookup with a not-found error. Only minor code 1094 is
      // passed on; any other means there is no envelope to check.
      td = getFieldDef("_env");
    }
    catch (BrokerFieldNotFoundException e)
    {
      if (e.getMinorCode() == 1094)
        throw e;
      else
        return;
    }
    if (td.type != 130)
    {
      throw new BrokerFieldTypeMismatchException(9266, 
                    2111,
                    "_env");
    }
    // _env is checked against the Broker envelope definition, not against brtd.
    compareStructField(td, BrokerTypeCache.getEnvelopeDef(),
                       null, null);

    try
    {
      // _eventId is optional, but when present it must have type code 8.
      short type = getFieldType("_eventId");
      if (type != 8)
      {
        throw new BrokerFieldTypeMismatchException(9267, 
                      2111,
                      "_eventId");
      }
    }
    catch (BrokerFieldNotFoundException notUsed) { }
  }

  private void compareField(ReflectTypeDef rftd,
                            BrokerTypeDef brtd, String prefix,
                            String fieldName)
    throws BrokerException
  {
    short type = rftd.getFieldType(fieldName);
    switch (type)
    {
      case 129: 
        compareSequenceField(rftd, brtd, prefix, fieldName);
        break;

      case 130:   
        compareStructField(rftd, brtd, prefix, fieldName);
        break;

      default:
        compareBasicField(rftd, brtd, prefix, fieldName, type);
        break;
    }
  }

  private void compareSequenceField(ReflectTypeDef rftd,
                                    BrokerTypeDef brtd, 
                                    String prefix, String fieldName)
    throws BrokerException
  {
    // Sequences are compared by element type, e.g. "m" is checked as "m[]", then as "m[][]" for
    // nested arrays.
    String full = fieldName + "[]";
    short type = rftd.getFieldType(full);
    switch (type)
    {
      case 129: 
        compareSequenceField(rftd, brtd, prefix, full);
        break;

      case 130:   
        compareStructField(rftd, brtd, prefix, full);
        break;

      default:
        compareBasicField(rftd, brtd, prefix, full, type);
        break;
    }
  }

  private void compareStructField(ReflectTypeDef rftd, BrokerTypeDef brtd,
                                  String prefix, String fieldName) 
    throws BrokerException
  {
    String newFieldName = fieldName != null? fieldName: "";
    ReflectTypeDef index = rftd.getFieldDef(newFieldName);

    String[] fieldNames = rftd.getFieldNames(newFieldName);

    if (fieldNames.length > 0)
    {
      // The prefix grows with each struct level, e.g. prefix "a." and field "b" give "a.b." for
      // b's members.
      if (prefix != null)
        prefix = prefix + fieldName + ".";
      else
      if (fieldName != null)
        prefix = fieldName + ".";
      else
        prefix = null;
      for (int i = 0; i < fieldNames.length; i++) 
      {
        compareField(index, brtd, prefix, fieldNames[i]);
      }
    }
    else
    {
      // A struct with no listed members is compared as a single field of type 130.
      compareBasicField(rftd, brtd, prefix, fieldName,
                    (short)130);
    }
  }

  private void compareBasicField(ReflectTypeDef rftd, BrokerTypeDef brtd,
                                 String prefix, String fieldName,
                                 short type) 
    throws BrokerException 
  {
    String newFieldName;
    if (prefix != null)
      newFieldName = prefix + fieldName;
    else
      newFieldName = fieldName;
    short brpFieldType;
    try 
    {
      // The Broker side is looked up by the full dotted path, e.g. "a.b[]".
      brpFieldType = brtd.getFieldType(newFieldName);
    }
    catch (BrokerFieldNotFoundException e) 
    {
      // change minor code
      throw new BrokerFieldNotFoundException(9263, 
                    1093, newFieldName);
    }
    catch (BrokerFieldTypeMismatchException e) 
    {
      // java field is struct, broker field is not
      throw new BrokerFieldNotFoundException(9264, 
                    1093, newFieldName);
    }

    if (!ReflectField.typeEquals(type, brpFieldType))
    {
      throw new BrokerFieldTypeMismatchException(9265, 
                    2111,
                    newFieldName);
    }

    // types match -- now see if the string or char type has to be
    // corrected to the Broker's variant.
    if ((type == 66) ||
        (type == 50))
    { 
      // Both codes passed typeEquals yet differ, so the Java side takes the Broker's variant. This
      // changes the cached definition, so every later user of it sees the Broker code.
      if (type != brpFieldType)
      {
        // Direct members are keyed by their simple name. Sequence elements like "m[]" have no
        // fieldTable entry and get a basic definition in fieldDefTable instead, which getFieldDef
        // then returns for "m[n]".
        ReflectField rf = (ReflectField)rftd.fieldTable.get(fieldName);
        if (rf != null)      
        {
          // data member
          rf.type = brpFieldType;
        }
        else
        {
          // array member
          synchronized (rftd.fieldDefTable)
          {
            rftd.fieldDefTable.put(fieldName, createBasicTypeDef(brpFieldType));
          }
        }
      }
    }
  }

  static Class classForName(String name)
  {
    Class c;
    try
    {
      c = Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked exception into an unchecked error, so callers need not declare it.
      throw new NoClassDefFoundError(e.getMessage());
    }
    return c;
  }

  private static class TypeDefKey
  {
    private Class cls;
    private String typeDefName;

    public TypeDefKey(Class cls, String typeDefName)
    {
      this.cls = cls;
      this.typeDefName = typeDefName;
    }

    public int hashCode()
    {
      // A null type name hashes as the class alone. The equals helper treats two null names as
      // equal.
      if (typeDefName == null)
        return cls.hashCode();
      return cls.hashCode() + typeDefName.hashCode();
    }

    public boolean equals(Object o)
    {
      if (!(o instanceof TypeDefKey))
        return false;
      TypeDefKey key = (TypeDefKey)o;
      return key.cls.equals(cls) &&
             equals(key.typeDefName, typeDefName);
    }

    private boolean equals(String s1, String s2)
    {
      if (s1 == null && s2 == null)
        return true;
      if (s1 != null && s2 != null)
        return s1.equals(s2);
      return false;
    }
  }
}
