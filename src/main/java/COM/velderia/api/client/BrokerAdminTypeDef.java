package COM.velderia.api.client;

/**
 * This class is used to represent type definitions for use with event data.
 * An instance of this class represents the definition of an event type.
 * A definition consists of a type name and the definitions for the fields
 * within the type. Each field within a type has a type and name.
 * A set of accessor methods on this class allow for the creation or
 * modification of type definitions.
 */

public class BrokerAdminTypeDef {
    /**
     * Wraps one BrokerTypeDef. Most methods delegate to it, tag any BrokerException with this
     * class's method name and rethrow it.
     */
    private BrokerTypeDef the_def;
    /**
     * Set only by the package-private constructor that takes is_sys_defined. The other
     * constructors leave it false.
     */
    private boolean       is_system_defined;


  /**
   * Constructor for a new type definition instance of a type given by
   * a type name and a field type identifier.
   *
   * @param type_name The type name; required when <code>type</code> is 32767,
   * not used otherwise.
   * @param type Either 32767 or 130.
   * @exception BrokerException Thrown if the type name is not valid,
   * or the supplied <code>type</code> parameter is not one of the allowed values.
   */
    public BrokerAdminTypeDef(String type_name, short type)
	throws BrokerException 
    {
	  try {
	      // For 32767 the null-name check runs first, so a null name with that type reports a null
	      // parameter rather than an invalid type.
	      if ((type == 32767) && (type_name == null)) {
		  throw new BrokerNullParameterException(
						 7500,
						 1400,
						 "type_name");
	      }
	      // Only 32767 and 130 are accepted. Any other value fails before BrokerTypeDef is
	      // constructed.
	      if ((type != 32767) &&
		  (type != 130)) {
		  throw new BrokerInvalidTypeException(
						 7501,
						 2300);
	      }
	      BrokerPacked.validateEventTypeName(type_name);
	      // The name is given to the definition only for 32767. For 130 it is dropped, even if one
	      // was supplied.
	      the_def = new BrokerTypeDef(null, 
		                  ((type == 32767) ? type_name : null), 
						  0, type);
	  }
	  catch (BrokerException ex) {
              ex.tag("BrokerAdminTypeDef-type_name,type");
	      throw ex;
	  }
    }

  /**
   * Constructor for a new instance of one of the supported field types.
   *
   * @param type A supported field type identifier.
   * @exception BrokerException Thrown if the <code>type</code>
   *              parameter is not valid.
   */
    public BrokerAdminTypeDef(short type) throws BrokerException {
        try {
	    // Only the type codes listed below are accepted. Any other value, including 0, raises
	    // BrokerInvalidTypeException.
	    switch (type) {
		case 1:
		case 2:
		case 4:
		case 8:
		case 20:
		case 24:
		case 33:
		case 40:
		case 49:
		case 50:
		case 65:
		case 66:
		case 129:
		case 130:
              the_def = BrokerTypeDef.makeOrGetTypeDef(null, type, null);
		    break;
		default:
		    throw new BrokerInvalidTypeException(
							   7502,
							   1329);
	    }
	}
	catch (BrokerException ex) {
              ex.tag("BrokerAdminTypeDef-type");
	      throw ex;
	}
    }

    /**
     * Constructor used internally to sparsely populate a type definition
     * instance.
     *
     * @param typecode An identifier for the desired type.
     * @exception BrokerException Thrown if the <code>typecode</code>
     *              parameter is null.
     */
    BrokerAdminTypeDef(String typecode) throws BrokerException {
      // Creates a definition with an empty field array. Fields are added later through the field
      // setters.
      if (typecode == null) {
          throw new BrokerNullParameterException(
					  7503,
					  1400,
					  "typecode");
	  }
      the_def = BrokerTypeCache.makeTypeDefEntry(typecode, null, new BrokerTypeDef[0]);
    }

    /**
     * Constructor used internally to create an instance from other
     * received values.
     *
     * @param typecode An identifier for the desired type.
     * @param storage_type The storage type for the type
     * @param validation_type The validation type for the type
     * @param is_sys_defined True if the definition is system defined
     * @param ttl The time to live for the type instances
     * @param description The description of the type
     * @exception BrokerException Thrown if the <code>typecode</code>
     * parameter is null.
     */
    BrokerAdminTypeDef(String typecode, int storage_type, int validation_type,
		   boolean is_sys_defined, int ttl, String description)
	 throws BrokerException 
    {
        if (typecode == null) {
            throw new BrokerNullParameterException(7844,
                                                   1400,
                                                   "typecode");
        }

        // the_def must exist before the setters below run, because each of them writes through it.
        the_def = BrokerTypeCache.makeTypeDefEntry(typecode, null, new BrokerTypeDef[0]);
        setStorageType(storage_type);
	setValidationType(validation_type);
	setTimeToLive(ttl);
	setDescription(description);
	is_system_defined = is_sys_defined;
    }

  /**
   * Copy constructor for BrokerAdminTypeDef. Used to make a copy of this
   * instance that can be safely altered.
   *
   * @param type_def The <code>BrokerAdminTypeDef</code> object to copy from.
   * @exception BrokerException Thrown if the <code>type_def</code>
   * parameter is null.
   */
    public BrokerAdminTypeDef(BrokerAdminTypeDef type_def) 
	throws BrokerException 
    {
      try {
	  if (type_def == null) {
	      throw new BrokerNullParameterException(
						 7504,
						 1400,
						 "type_def");
	  }
          // A deep copy, so editing fields of the new instance does not alter type_def.
          the_def             = type_def.the_def.deepCopy();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef-type_def");
          throw ex;
      }
    }

  /**
   * Constructor used internally to create a definition instance from another.
   *
   * @param normal_def An existing BrokerTypeDef
   * @exception BrokerException Thrown if the <code>normal_def</code>
   * parameter is null.
   */
    public BrokerAdminTypeDef(BrokerTypeDef normal_def)
	 throws BrokerException 
    {
      try {
	  if (normal_def == null) {
	      throw new BrokerNullParameterException(
						 7505,
						 1400,
						 "normal_def");
	  }
          // Deep-copied, so the caller's normal_def and this instance can change independently.
          the_def            = normal_def.deepCopy();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef--normal_def");
          throw ex;
      }
    }

  /**
   * Returns the name of the current type.
   *
   * @return String The name of the current type.
   */
    public String getTypeName() { return the_def.getTypeName(); }

  /**
   * Returns the name of the base class for the current type.
   *
   * @return String The name of the base class for the current type.
   */
    public String getBaseTypeName() { return the_def.getBaseTypeName(); }

  /**
   * Returns the scope name of the current type.
   *
   * @return String The scope type name of the current type definition.
   */
    public String getScopeTypeName() { return the_def.getScopeTypeName(); }

  /**
   * Sets the name of the type for this type definition instance.
   *
   * @param type_name The name of the type.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void setTypeName(String type_name) throws BrokerException {
      try {
          the_def.setTypeNameInternal(type_name);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.setTypeName");
          throw ex;
      }
    }

  /**
   * Return the version of the type definition. Internal use only.
   *
   * @return int The version of the type definition.
   */
    int getVersion() { return the_def.getVersion(); }

  /**
   * Returns the time to live value for the type.
   * 
   * @return int The time to live.
   * @exception BrokerException Thrown if the operation fails.
   */
    public int getTimeToLive() throws BrokerException {
      try {
          return the_def.getTimeToLiveInternal();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.getTimeToLive");
          throw ex;
      }
    }

  /** 
   * Sets the time to live. See <code>getTimeToLive</code>. 
   * 
   * @param time_to_live The time to live.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void setTimeToLive(int time_to_live) throws BrokerException {
      try {
          the_def.setTimeToLiveInternal(time_to_live);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.setTimeToLive");
          throw ex;
      }
    }
    
  /**
   * Returns the storage type associated with this type definition.
   * It indicates how events of this type should be stored by the broker.
   *
   * @return int The storage type.
   * @exception BrokerException Thrown if the operation fails.
   */
    public int getStorageType() throws BrokerException {
      try {
          return the_def.getStorageTypeInternal();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.getStorageType");
          throw ex;
      }
    }

  /**
   * Sets the storage type for the type. See <code>getStorageType</code>.
   *
   * @param storage_type The storage type.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void setStorageType(int storage_type) throws BrokerException {
      try {
           the_def.setStorageTypeInternal(storage_type);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.setStorageType");
          throw ex;
      }
    }

  /**
   * Returns the validation type associated with this type. The validation 
   * type indicates how events of this type should have their contents
   * verified against the type definition.
   *
   * @return int The validation type associated with a def.
   * @exception BrokerException Thrown if the operation fails.
   */
    public int getValidationType() throws BrokerException {
      try {
          return the_def.getValidationTypeInternal();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.getValidationType");
          throw ex;
      }
    }

  /**
   * Sets the validation type associated with this type definition.
   *
   * @param validation_type The validation type for the def.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void setValidationType(int validation_type) throws BrokerException {
      try {
           the_def.setValidationTypeInternal(validation_type);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.setValidationType");
          throw ex;
      }
    }

    
   /**
    * This method returns the description associated with this type.
    *
    * @return String The description.
    * @exception BrokerException Thrown if the operation fails.
    */
    public String getDescription() throws BrokerException {
      try {
          return the_def.getDescriptionInternal();
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.getDescription");
          throw ex;
      }
    }

  /**
   * This method sets a description for this type.
   *
   * @param description The text for the description.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void setDescription(String description) throws BrokerException {
      try {
          the_def.setDescriptionInternal(description);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.setDescription");
          throw ex;
      }
    }

  /**
   * Returns true if the definition is system defined.
   *
   * @return boolean True if the definition is system defined
   */
    public boolean isSystemDefined() {
      return is_system_defined;
    }

  //
  // INTERNAL FIELD OPERATIONS FOLLOW
  //

  /**
   * Returns an array containing the names of the embedded fields of
   * the given field.
   *
   * @param field_name The name of the field.
   * @return String[] An array containing the field names.
   * @exception BrokerException Thrown if the operation fails.
   */
    public String[] getFieldNames(String field_name) throws BrokerException {
        try {
	  return the_def.getFieldNamesInternal(field_name);
	}
        catch (BrokerException ex) {
	    ex.tag("BrokerAdminTypeDef.getFieldNames");
	    throw ex;
	}
    }

  /**
   * Returns the field type for the specified field name.
   *
   * @param field_name Name of field to search for.
   * @return short The field type of the specified field.
   * @exception BrokerException Thrown if the operation fails.
   */
    public short getFieldType(String field_name) throws BrokerException {
      try {
          return the_def.getFieldTypeInternal(field_name);
      }
      catch (BrokerException ex) {
          ex.tag("BrokerAdminTypeDef.getFieldType");
          throw ex;
      }
    }

  /**
   * Sets the type for a field in this type definition.
   *
   * @param field_name The name of the field to set the type for.
   * @param field_type The field type. 0 may not be used.
   * @param type_name The type name for the field.
   * @exception BrokerException Thrown if the operation fails or if an invalid
   * field type specification is provided.
   */
    public void setFieldType(String field_name,
			 short field_type, String type_name)
             throws BrokerException 
    {
        try {
	  // Field type 0 is refused here, before the call reaches the definition.
	  if (field_type == 0) {
	      throw new BrokerInvalidTypeException(8961,
			  1329);
	  }
	  the_def.setFieldInternal(field_name, field_type, type_name);
        }
        catch (BrokerException ex) {
	    ex.tag("BrokerAdminTypeDef.setField");
	    throw ex;
	}
    }

  /**
   * Returns a copy of the field type definition associated with a field.
   *
   * @param field_name The name of the field to locate.
   * @return BrokerAdminTypeDef A definition for the field.
   * @exception BrokerException Thrown if the operation fails.
   */
    public BrokerAdminTypeDef getFieldDef(String field_name)
	    throws BrokerException 
    {
      try {
	  BrokerTypeDef a_def = the_def.getFieldDefInternal(field_name, 
		                        field_name);
	  // This constructor deep-copies a_def, so changes to the returned object do not affect this
	  // definition.
	  return new BrokerAdminTypeDef(a_def);
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.getFieldDef");
	  throw ex;
      }
  }  

  /**
   * Sets a type definition for a field. A copy of <code>field_def</code>
   * is stored.
   *
   * @param field_name The name of the field to set the type for.
   * @param field_def The field type definition.
   * @exception BrokerException Thrown if operation fails.
   */
    public void setFieldDef(String field_name,
			    BrokerAdminTypeDef field_def) 
           throws BrokerException 
    {
      try {
          if (field_name == null) {
              throw new BrokerNullParameterException(
						       7506,
						       1400,
						       "field_name");
          }
          if (field_def == null) {
              throw new BrokerNullParameterException(
						       7507,
						       1400,
						       "field_def");
          }
          // the shared basic type definition at index 12 is rejected
          if (field_def.the_def == BrokerTypeCache.basic_types[12]) {
	      throw new BrokerInvalidTypeException(
			      6111,
						   1329);
	  }
          // A deep copy is stored, so later edits to field_def do not leak into this definition.
          the_def.setFieldDefInternal(field_name, field_def.the_def.deepCopy());
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.setFieldDef");
	  throw ex;
      }
    }

  /**
   * Inserts a type definition for a field at the given index.
   *
   * @param field_name The name of the field to set the type for
   * @param index The 0-based index to insert the field
   * @param field_def The field type definition.
   * @exception BrokerException Thrown if operation fails.
   */
     public void insertFieldDef(String field_name, int index,
			     BrokerAdminTypeDef field_def) 
     throws BrokerException 
     {
      try {
          if (field_name == null) {
              throw new BrokerNullParameterException(
						       7508,
						       1400,
						       "field_name");
          }
          if (field_def == null) {
              throw new BrokerNullParameterException(
						       7509,
						       1400,
						       "field_def");
          }
          // The index is not range-checked here, and the field definition is stored as a deep
          // copy.
          the_def.insertFieldDefInternal(index, field_name,
                                         field_def.the_def.deepCopy());
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.insertFieldDef");
	  throw ex;
      }
    }

  /**
   * Renames a field in this definition.
   *
   * @param old_field_name The existing field name.
   * @param new_field_name The new field name.
   * @exception BrokerException Thrown if a parameter is null, or if field array
   * suffixes are specified inconsistently.
   */
    public void renameField(String old_field_name, 
			    String new_field_name) 
           throws BrokerException 
    {
      try {
          int count1 = 0;
	  int count2 = 0;

	  if (old_field_name == null) {
	      throw new BrokerNullParameterException(
						   9274,
						   1400,
						   "old_field_name");
	  }
	  if (new_field_name == null) {
	      throw new BrokerNullParameterException(
						   9275,
						   1400,
						   "new_field_name");
	  }

	  // HANDLE EXISTENCE OF FIELD NAME ARRAY SUFFIXES

	  if (old_field_name.endsWith("[]")) {
	      // Each loop strips one "[]" per pass. For example, "a[][]" becomes "a" with count1 = 2.
	      while (old_field_name.endsWith("[]")) {
		  old_field_name = old_field_name.substring(0, old_field_name.length()-2);
		  ++count1;
	      }

	      while (new_field_name.endsWith("[]")) {
		  new_field_name = new_field_name.substring(0, new_field_name.length()-2);
		  ++count2;
	      }

	      // Both names must have the same array depth. For example, "a[][]" renamed to "b[]" fails
	      // because 2 != 1.
	      if (count1 != count2) {
		  throw new BrokerFieldTypeMismatchException(
						       9656,
						       1119,
						       new_field_name, (short) 129);
	      }
	  }

          the_def.renameFieldInternal(old_field_name, new_field_name);
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.renameField");
	  throw ex;
      }

  }

  /**
   * Re-orders the nested fields of a field.
   *
   * @param field_name The name of the field to rearrange.
   * @param new_field_names The field names in the new order.
   * @exception BrokerException Thrown if an error occurs.
   */
    public void orderFields(String field_name, String[] new_field_names) 
            throws BrokerException 
    {
      try {
	  BrokerTypeDef temp_def = the_def.getFieldDefInternal(field_name, field_name);
	  temp_def.orderFieldsInternal(new_field_names);
      }
       catch (BrokerException ex) {
	    ex.tag("BrokerAdminTypeDef.orderFields");
	    throw ex;
       }
    }

  /**
   * Clears an existing field field_name.
   *
   * @param field_name The name of the field to be removed.
   * @exception BrokerException Thrown if the operation fails.
   */
    public void clearField(String field_name) throws BrokerException {
      try {
          the_def.clearFieldInternal(field_name);
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.clearField");
	  throw ex;
      }
  }

  /**
   * Clears the fields of this definition.
   *
   * @exception BrokerException Thrown if the operation fails.
   */
    public void clearFields() throws BrokerException {
      try {
        the_def.clearFieldsInternal();
      }
      catch (BrokerException ex) {
	  ex.tag("BrokerAdminTypeDef.clearField");
	  throw ex;
      }
    }

  //
  // OTHER CLASS OPERATIONS
  //
  String getCode() { return the_def.getCodeInternal(); }

  /**
   * Returns a flag that indicates if any changes have been made.
   *
   * @return boolean Returns the current state of the flag
   */
   public boolean hasBeenModified() {
       // The flag lives on the underlying definition. Changes made through getDef or the field
       // methods can set it without going through setModificationFlag.
       return the_def.dirty;
   }

  /**
   * Sets the dirty flag for an instance
   */
   public void setModificationFlag() {
       the_def.dirty = true;
   }

  /**
   * Clears the dirty flag for an instance
   */
   public void clearModificationFlag() {
       the_def.dirty = false;
   }

  /**
   * Returns the type definition underlying this administrative instance.
   *
   * @return BrokerTypeDef The typedef that backs this type. Changes made to
   * the returned object can affect this instance.
   */
    BrokerTypeDef getDef() { return the_def; }

    /**
     * Returns a textual representation of the type definition.
     *
     * @return The type definition.
     */
    public String toString() { return the_def.toString(); }

    /**
     * Returns a textual representation of the type definition.
     *
     * @param indent_level Number of indent levels to use in
     * formatting the string
     * @return The type definition.
     */
    public String toString(int indent_level) { return the_def.toString(indent_level); }

    /**
     * Returns an extended string representation of the definition.
     *
     * @return The type definition.
     */
    public String toExtendedString() { return the_def.toExtendedString(); }
}
