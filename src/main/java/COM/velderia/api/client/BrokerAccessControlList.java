package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 * Holds two independent name lists: user names and authorization names. Both arrays are always
 * non-null, and every list method replaces the array rather than changing it in place. The four
 * label fields are filled lazily by toString.
 */
public class BrokerAccessControlList {
    /**
     * The label fields stay null until toString reads them from BrokerException._rb. While
     * ACL_STRING is still null, each toString call tries the lookup again.
     */
    private String  ACL_STRING = null;
    private String  ACL_ASSIGNMENT_STRING = null;
    private String  CLIENT_ACL_STRING = null;
    private String  ISSUER_ACL_STRING = null;

    private String[] user_list;
    private String[] auth_list;

  /**
   * Constructor that creates a blank instance with no user names or
   * authorization names.
   *
   */
  public BrokerAccessControlList() {
    // INITIALIZE ARRAYS
    user_list = new String[0];
    auth_list = new String[0];
  }

  /**
     * Constructor that creates a new instance with the same form as the
     * parameter.
     *
     * @param acl Data to use to create a new instance
     * @exception BrokerException Thrown if the operation fails.
     */
  public BrokerAccessControlList(BrokerAccessControlList acl)
       throws BrokerException
  {
    try {
      // The null check must come before the length reads below, which would otherwise throw a
      // NullPointerException instead of a tagged BrokerException.
      if (acl == null) {
        throw new BrokerNullParameterException(7827,
					       1400,
					       "acl");
      }
 
      // COPY DATA

      user_list = new String[acl.user_list.length];
      // The arrays are copied, not shared. Later setters or state changes on either instance do
      // not show up in the other.
      System.arraycopy(acl.user_list, 0, user_list, 0, acl.user_list.length); 

      auth_list = new String[acl.auth_list.length];
      System.arraycopy(acl.auth_list, 0, auth_list, 0, acl.auth_list.length); 
    }
    catch (BrokerException ex) {
      ex.tag("BrokerAccessControlList");
      throw ex;
    }
  }

  /**
   * Returns an array containing the list of user names.
   *
   * @return String[] A copy of the list of user names.
   */
    public String[] getUserNames() {
	// A copy is returned, so callers cannot change the internal list by writing into the result.
	String[] list = new String[user_list.length];
	System.arraycopy(user_list, 0, list, 0, user_list.length);
	return list;
    }

  /**
   * Sets the list of user names for this access control list.
   *
   * @param names The list of names of authorized users. A copy is made
   * of this array, so the array can be altered after this call.
   * @exception BrokerException Thrown if a name is null or the blank string
   */
    public void setUserNames(String[] names)
	 throws BrokerException
    {
        try {
	    if (names == null) {
	        throw new BrokerNullParameterException(
						     7828,
						     1400,
						     "names");
	    }

	    // Every entry is checked before anything is assigned. One null or whitespace-only name
	    // rejects the whole call and leaves the current list unchanged.
	    for (int i=0; i<names.length; i++) {
	        if (names[i] == null) {
		    throw new BrokerNullParameterException(
						     7829,
						     1400,
						     "names[?]");
		}
		else if (names[i].trim().length() == 0) {
		    throw new BrokerBlankParameterException(
								7839,
								1403,
								"names[?]");
		}
	    }
	    // A fresh array is allocated, so changes the caller makes to names afterwards do not reach
	    // this list.
	    user_list = new String[names.length];

	    System.arraycopy(names, 0, user_list, 0, names.length);
	}
	catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setUserNames");
	    throw ex;
	}
    }

  /**
   * Returns the authorization state for the named user.
   *
   * @param name The user name to check for in the list.
   * @return boolean true if the user is authorized, otherwise false
   * @exception BrokerException Thrown if a parameter is null.
   */
    public boolean getUserNameState(String name)
	 throws BrokerException 
    {
        try {
	    // Unlike the setters, this does not reject a blank name. A blank name simply finds no
	    // match unless such an entry exists.
	    if (name == null) {
		throw new BrokerNullParameterException(7830,
						       1400,
						       "name");
	    }
	    for (int i=0; i < user_list.length; i++) {
		// The comparison is exact and case-sensitive, so "Bob" and "bob" are different entries.
		if (user_list[i].equals(name)) {
		    return true;
		}
	    }
	    return false;
	}
	catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.getUserNameState");
	    throw ex;
	}
    }

  /**
   * Sets the authorization state of the named user to the specified
   * state. An authorized name will be added to the collection if
   * necessary. The name will be compared case-sensitive against
   * any existing entries.
   *
   * @param name The user name whose state is being set.
   * @param is_allowed The new authorization state for the user.
   * @exception BrokerException Thrown if a parameter is null.
   */
    public void setUserNameState(String name, boolean is_allowed)
	 throws BrokerException
    {
        try {
	    if (name == null) {
	        throw new BrokerNullParameterException(
						     7831,
						     1400,
						     "name");
	    }
	    else if (name.trim().length() == 0) {
		 throw new BrokerBlankParameterException(
                                                                7839,
                                                                1403,
                                                                "names[?]");
            }

	    // Only the first matching entry is acted on. If the list holds a duplicate, one remove
	    // leaves the other copy in place.
	    for (int i=0; i < user_list.length; i++) {
		if (user_list[i].equals(name)) {
		    if (!is_allowed) {
			removeEntry(i);
		    }
		    // Returning here keeps an already-present name from being added twice when is_allowed
		    // is true.
		    return;
		}
	    }

	    if (is_allowed) {
		addEntry(name);
	    }
        }
        catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setUserNameState");
            throw ex;
        }
    }

  /**
   * Sets the state of the list of user names. Each name will be set
   * to the specified value. The name will be compared case-sensitive against
   * any existing entries.
   *
   * @param names The array of user names whose state is being set.
   * @param is_allowed The new authorization state for the user.
   * @exception BrokerException Thrown if a parameter or a name is null,
   *            or if a name is the blank string.
   */
    public void setUserNameStates(String[] names, boolean is_allowed)
	 throws BrokerException
    {
        try {
	    if (names == null) {
	        throw new BrokerNullParameterException(
						     7832,
						     1400,
						     "names");
	    }

	    // All names are validated before the list is touched. A bad entry anywhere fails the call
	    // with no partial update.
	    for (int i = 0; i < names.length; i++){
	        if (names[i] == null) {
		    throw new BrokerNullParameterException(
						     7833,
						     1400,
						     "names[?]");
		}
		else if (names[i].trim().length() == 0) {
		    throw new BrokerBlankParameterException(
			            7839,
				    1403, "names[?]");
		}
	    }

	    // Names are applied in input order. A name repeated in the input is added only once,
	    // because the second pass finds it already present.
	    for (int i=0; i < names.length; i++) {
		boolean found = false;

		for (int j=0; j < user_list.length; j++) {
		    if (user_list[j].equals(names[i])) {
			found = true;
			if (!is_allowed) {
			    // removeEntry shifts later entries down by one. The break stops j from skipping
			    // the element that moves into slot j.
			    removeEntry(j);
			    break;
			}
		    }
		}
		// When is_allowed is true, the inner loop runs to the end without changes. Adding happens
		// only if no match was seen.
		if (!found && is_allowed) {
		    addEntry(names[i]);
		}
	    }
	}
	catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setUserNameStates");
	    throw ex;
	}
    }

  /**
   * Returns an array containing the list of authorization names.
   *
   * @return String[] A copy of the names in the authorization list.
   */
    public String[] getAuthNames() {
	// A copy is returned, so the internal authorization list cannot be changed through the result.
	String[] list = new String[auth_list.length];
	System.arraycopy(auth_list, 0, list, 0, auth_list.length); 
	return list;
    }

  /**
   * Sets the authorization name list to the collection specified.
   *
   * @param names The list of authorization names. A copy is made of this
   * array.
   * @exception BrokerException Thrown if a parameter or a name is null,
   *            or if a name is the blank string.
   */
    public void setAuthNames(String[] names)
	 throws BrokerException
    {
        try {
	    if (names == null) {
	        throw new BrokerNullParameterException(
						     7834,
						     1400,
						     "names");
	    }

	    // Same all-or-nothing validation as setUserNames. auth_list is left unchanged on any bad
	    // entry.
	    for (int i = 0; i < names.length; i++){
	        if (names[i] == null) {
		    throw new BrokerNullParameterException(
						     7835,
						     1400,
						     "names[?]");
		}
		else if (names[i].trim().length() == 0) {
		    throw new BrokerBlankParameterException(
			            7839, 
				    1403, "names[?]");
		}
	    }

	    // auth_list gets its own array, independent of the caller's names array.
	    auth_list = new String[names.length];

	    System.arraycopy(names, 0, auth_list, 0, names.length);
	}
        catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setAuthNames");
	    throw ex;
	}
    }

  /**
   * Returns the state of the named authorization entry. This will be
   * true if the name is in the collection, and false if the name is not in
   * the list.
   *
   * @param name The name to look for in the list.
   * @return boolean true if the name is in the list.
   * @exception BrokerException Thrown if the parameter is null.
   */
    public boolean getAuthNameState(String name)
	 throws BrokerException
    {
        try {
	    if (name == null) {
	        throw new BrokerNullParameterException(
                                                     7836,
                                                     1400,
                                                     "name");
	    }

	    // The match is exact and case-sensitive.
	    for (int i=0; i < auth_list.length; i++) {
		if (auth_list[i].equals(name)) {
		    return true;
		}
	    }
	    return false;
	}
        catch (BrokerException ex) {
            ex.tag("BrokerAccessControlList.getAuthNameState");
            throw ex;
        }
    }

  /**
   * Sets the authorization state of the specific name to the state
   * specified. If allowed is false, the name will be removed (if present).
   * Likewise if allowed is true, the name will be added (if not present).
   *
   * @param name The name to set.
   * @param is_allowed The authorization selection to make.
   * @exception BrokerException Thrown if the parameter is null or contains
   *            only blanks.
   */
    public void setAuthNameState(String name, boolean is_allowed)
	 throws BrokerException
    {
        try {
	    if (name == null) {
	        throw new BrokerNullParameterException(
                                                     7837,
                                                     1400,
                                                     "name");
	    }
	    else if (name.trim().length() == 0) {
                 throw new BrokerBlankParameterException(
                                                                7839,
                                                                1403,
                                                                "names[?]");
            }

	    // Only the first equal entry is removed, and a present name is never added again.
	    for (int i=0; i < auth_list.length; i++) {
		if (auth_list[i].equals(name)) {
		    if (!is_allowed) {
			removeAuthEntry(i);
		    }
		    return;
		}
	    }

	    if (is_allowed) {
		addAuthEntry(name);
	    }
	}
	catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setAuthNameState");
	    throw ex;
	}
    }

  /**
   * Sets the authorization state of all names in list. If allowed is false,
   * the names will be removed (if present). Likewise if allowed is true, 
   * the names will be added (if not present).
   *
   * @param names The list of names to set.
   * @param is_allowed The authorization selection to make.
   * @exception BrokerException Thrown if a parameter or a name is null,
   *            or if a name is the blank string.
   */
    public void setAuthNameStates(String[] names, boolean is_allowed)
	 throws BrokerException
    {
        try {
	    if (names == null) {
	        throw new BrokerNullParameterException(
						     7838,
						     1400,
						     "names");
	    }

	    for (int i = 0; i < names.length; i++){
	        if (names[i] == null) {
		    throw new BrokerNullParameterException(
						     7839,
						     1400,
						     "names[?]");
		}
		else if (names[i].trim().length() == 0) {
                    throw new BrokerBlankParameterException(7839,
                                                            1403, "names[?]");
                }
	    }

	    // Validation has already passed for every name, so from here on the list changes name by
	    // name.
	    for (int i=0; i < names.length; i++) {
		boolean found = false;

		for (int j=0; j < auth_list.length; j++) {
		    if (auth_list[j].equals(names[i])) {
			found = true;
			if (!is_allowed) {
			    // Breaking after a removal is required because removeAuthEntry shifts later
			    // indices down by one.
			    removeAuthEntry(j);
			    break;
			}
		    }
		}
		if (!found && is_allowed) {
		    addAuthEntry(names[i]);
		}
	    }
	}
	catch (BrokerException ex) {
	    ex.tag("BrokerAccessControlList.setAuthNameStates");
	    throw ex;
	}
    }

  /**
   * Returns this access control list object in string form.
   * @return String A description of this object, in string form.
   */
    public String toString() {
	return toString(0, null);
    }

    /**
     * With a non-null name the header is "<ACL_STRING> name {". Otherwise it is
     * "<ACL_ASSIGNMENT_STRING> = {". Nested lists are indented one level deeper, and entries two
     * levels deeper.
     */
    public String toString(int indent_level, String name) {
	StringBuffer buf = new StringBuffer();
	
        // The labels are read once per instance. If a key is missing, the lookup stops at that key
        // and the handler swallows the exception.
        if ((ACL_STRING == null) && (BrokerException._rb != null)) {
            try {                
                ACL_STRING = BrokerException._rb.getString("ACL_STRING");
                ACL_ASSIGNMENT_STRING = BrokerException._rb.getString("ACL_ASSIGNMENT_STRING");
                CLIENT_ACL_STRING = BrokerException._rb.getString("CLIENT_ACL_STRING");
                ISSUER_ACL_STRING = BrokerException._rb.getString("ISSUER_ACL_STRING");
            }
            catch (MissingResourceException ex) {
	    }            
	}
	
	BrokerPacked.preIndentString(buf, indent_level);
	if (name != null) {
            buf.append(ACL_STRING + " " + name + " {");
	}
	else {
            buf.append(ACL_ASSIGNMENT_STRING + " = {");
	}
	BrokerPacked.indentString(buf, indent_level + 1);
	buf.append(CLIENT_ACL_STRING + " = {");
	int i;
	for (i=0; i < user_list.length; i++) {
	    BrokerPacked.indentString(buf, indent_level+2);
	    buf.append('"');
	    BrokerPacked.appendEscaped(buf, user_list[i]);
	    buf.append('"');
	    // A comma goes after every entry except the last. For example, two users give "a", then
	    // "b" with no trailing comma.
	    if (i != (user_list.length-1)) {
		buf.append(",");
	    }
	}
	BrokerPacked.indentString(buf, indent_level + 1);
	buf.append("};");
	BrokerPacked.indentString(buf, indent_level + 1);
	buf.append(ISSUER_ACL_STRING + " = {");
	for (i=0; i < auth_list.length; i++) {
	    BrokerPacked.indentString(buf, indent_level+2);
	    buf.append('"');
	    BrokerPacked.appendEscaped(buf, auth_list[i]);
	    buf.append('"');
	    if (i != (auth_list.length-1)) {
		buf.append(",");
	    }
	}
	BrokerPacked.indentString(buf, indent_level + 1);
	buf.append("};");
	BrokerPacked.indentString(buf, indent_level);
        buf.append("};" + BrokerPacked.newline);	
	return buf.toString();
    }

  //======================================================
  // NOT part of interface. Internal methods only.
  //======================================================

    private void addEntry(String dn) {
        String[] new_list = new String[user_list.length+1];
        System.arraycopy(user_list, 0, new_list, 0, user_list.length); 
        new_list[user_list.length] = dn;
        user_list = new_list;
    }

    /**
     * Requires 0 <= index < user_list.length. Example: length 4 and index 1 copy slot 0, then
     * slots 2 and 3 into slots 1 and 2, which gives length 3.
     */
    private void removeEntry(int index) {
        String[] new_list = new String[user_list.length-1];
        System.arraycopy(user_list, 0, new_list, 0, index); 
        System.arraycopy(user_list, index+1, new_list, index, user_list.length-index-1); 
        user_list = new_list;
    }

    private void addAuthEntry(String dn) {
        String[] new_list = new String[auth_list.length+1];
        System.arraycopy(auth_list, 0, new_list, 0, auth_list.length); 
        new_list[auth_list.length] = dn;
        auth_list = new_list;
    }

    /**
     * Same contract as removeEntry, applied to auth_list.
     */
    private void removeAuthEntry(int index) {
        String[] new_list = new String[auth_list.length-1];
        System.arraycopy(auth_list, 0, new_list, 0, index); 
        System.arraycopy(auth_list, index+1, new_list, index, auth_list.length-index-1); 
        auth_list = new_list;
    }

    /**
     * Creates and returns a BrokerAccessControlList deserialized
     * from the string representation.
     *
     * @param protocol_string The string to deserialize.
     * @return A BrokerAccessControlList deserialized from the string.
     * @exception BrokerException Thrown if the string cannot be parsed.
     *
     */
    static BrokerAccessControlList createFromString(String protocol_string)
                                      throws BrokerException {
        // Reads the layout written by appendString: a count, then that many quoted user names,
        // then a count and that many quoted authorization names. Each item is followed by one
        // separator character, which pos = end + 1 skips.
        int pos = 0;
	int end;
	int count;
        BrokerAccessControlList acl = new BrokerAccessControlList();

	// USER NAME COUNT

	end = BrokerConnection.findNumericParamEnd(protocol_string, pos);
        count = BrokerConnection.parseNumberFromString(protocol_string, pos, end);
	pos = end + 1;
	// The array is sized from the parsed count. Names read here are not checked for null or blanks
	// the way the setters check them.
	acl.user_list = new String[count];

	// USER NAMES

	for (int i=0; i < count; i++) {
            end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
	    acl.user_list[i] = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
	    pos = end + 1;
	}

	// AUTH NAME COUNT

	end = BrokerConnection.findNumericParamEnd(protocol_string, pos);
        count = BrokerConnection.parseNumberFromString(protocol_string, pos, end);
	pos = end + 1;
	acl.auth_list = new String[count];

	// AUTH NAMES

	for (int i=0; i < count; i++) {
            end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
	    acl.auth_list[i] = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
	    pos = end + 1;
	}

	return acl;
    }

    /**
     * Builds a string representation of data sent to the broker. A string
     * representation of this instance is appended to the existing string
     * buffer.
     * 
     * @param buf String buffer to append the serialized form into.
     */
    void appendString(StringBuffer buf) {
	// Writes " <user count>", then " <quoted name>" for each user, then the same for auth names.
	// For users {a, b} and no auth names this gives " 2 A B 0", where A and B are the quoted
	// forms.
	int i;
	buf.append(" ");
	buf.append(user_list.length);
	for (i=0; i < user_list.length; i++) {
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, user_list[i]);
	}
	buf.append(" " + auth_list.length);
	for (i=0; i < auth_list.length; i++) {
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, auth_list[i]);
	}
    }
}
