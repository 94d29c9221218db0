package COM.velderia.api.client;

import java.util.MissingResourceException;

/**	This object contains the information about a client group.
	
	Note that the definition file uses the same syntax as the Connection Manager 
	configuration file.
*/

public class BrokerClientGroupInfo {

	/**	The name of the client group.
	*/
	public String name;
			
	/**	The description of the client group.
	*/
	public String description;
			
	/**	The life cycle of the client group.
	*/
	public int life_cycle;
			
	/**	The storage type of this client group. This value must be supported by an 
		enabled Message Store.
	*/
	public int storage_type;
			
	/**	The minimum encryption required for clients using this client group.
	*/
	public int required_encryption;
		
	/**	True if clients using this client group must provide an access label; 
		false otherwise.
	*/
	public boolean access_label_required;
		
	/**	True if this client group is system defined; false otherwise.
	*/
	public boolean is_system_defined;
	
	/**	Localized strings, loaded on first use.
	*/
	private static volatile String CG_STRING = null;
	private static String CG_LIFE_CYCLE_STRING = null;
	private static String CG_LIFE_CYCLE_DOD = null;
	private static String CG_LIFE_CYCLE_ED = null;
	private static String CG_REQUIRED_ENCRYPT = null;
	private static String CG_LABEL_REQUIRED = null;

		
	public BrokerClientGroupInfo () {}
		
	/**	Builds a BrokerClientGroupInfo object.
		<p>
		Note that the definition file uses the same syntax as the Connection 
		Manager configuration file.

		@param new_name The name of the client group.
		@param new_description The description of the client group.
		@param new_life_cycle The life cycle of the client group.
		@param new_storage_type The storage type of this client group.
	*/
	public BrokerClientGroupInfo (String new_name,
	                              String new_description,
	                              int new_life_cycle,
	                              int new_storage_type) {
		// required_encryption, access_label_required and is_system_defined are not set here and
		// keep 0 and false.
		name = new_name;
		description = new_description;
		life_cycle = new_life_cycle;
		storage_type = new_storage_type;
	}

	/**	Returns the BrokerClientGroupInfo object formatted as a string.
	*/
	public String toString () {
		// Top-level output uses indent level 0.
		return toString (0);
	}

	/**	Returns the BrokerClientGroupInfo object formatted as a string at the 
		specified indent level. The indent level is needed to make the output 
		line up correctly for nested output.
		The indent string is used to indicate the indent level.
		
		Note that the definition file uses the same syntax as the Connection 
		Manager configuration file.
	*/
	public String toString(int indent_level) {
		StringBuffer buf = new StringBuffer();
		
		// Labels come from BrokerException._rb once and are kept in statics. If _rb is null they
		// stay null, and loading is tried again on the next call.
		if (CG_STRING == null) {
			try {
				if (BrokerException._rb != null) {
					CG_LIFE_CYCLE_STRING = BrokerException._rb.
					                       	getString("CG_LIFE_CYCLE_STRING");
					CG_LIFE_CYCLE_DOD = BrokerException._rb.
					                    	getString("CG_LIFE_CYCLE_DOD");
					CG_LIFE_CYCLE_ED =  BrokerException._rb.
					                     getString("CG_LIFE_CYCLE_ED");
					CG_REQUIRED_ENCRYPT = BrokerException._rb.
					                 		getString("CG_REQUIRED_ENCRYPT");
					CG_LABEL_REQUIRED = BrokerException._rb.
					                    	getString("CG_LABEL_REQUIRED");
					CG_STRING = BrokerException._rb.getString ("CG_STRING");
				}
			} catch (MissingResourceException e) {
				// A key missing from the bundle makes this call return null instead of a string,
				// so callers must handle a null result.
				return null;
			}
		}

		BrokerPacked.preIndentString (buf, indent_level);
		
		buf.append (CG_STRING + " ");
		
		// Without a name, the header is just the label followed by the opening brace.
		if (name != null) {
			buf.append ("\"");
			BrokerPacked.appendEscaped (buf, name);
			buf.append ("\" ");
		}
		
		buf.append ('{');
		
		BrokerPacked.indentString (buf, indent_level+1);
		buf.append (BrokerTypeCache.DESCRIPTION_STRING + " = \"");
		// A null or empty description still prints an empty quoted value, so the description line
		// is always present.
		if (description != null && description.length () > 0)
			BrokerPacked.appendEscaped (buf, description);
		buf.append ("\";");
		
		BrokerPacked.indentString (buf, indent_level+1);
		buf.append (CG_LIFE_CYCLE_STRING + " = ");
		// Only 2 selects the ED label. Every other value, including 0 or anything out of range,
		// prints the DOD label.
		if (life_cycle == 2)
			buf.append (CG_LIFE_CYCLE_ED);
		else
			buf.append (CG_LIFE_CYCLE_DOD);
		buf.append (";");
		
		BrokerPacked.indentString (buf, indent_level+1);
		buf.append (BrokerTypeCache.STORAGE_TYPE_STRING + " = " +
		BrokerTypeCache.storageTypeToString (storage_type) + ";");
			
		// out-of-range encryption levels are shown as the first level
		BrokerPacked.indentString (buf, indent_level+1);
		buf.append (CG_REQUIRED_ENCRYPT + " = ");
		// Levels 0 to 2 index encrypt_levels directly, so that array must hold at least three
		// entries.
		if ( required_encryption < 0 || required_encryption > 2 )
			buf.append (BrokerConnectionDescriptor.
			            encrypt_levels[0]);
		else		
			buf.append (BrokerConnectionDescriptor.
			            encrypt_levels[required_encryption]);
		buf.append (";");
			
		BrokerPacked.indentString (buf, indent_level+1);
		// is_system_defined is never written to this output.
		buf.append (CG_LABEL_REQUIRED + " = " + access_label_required + ";");
		
		BrokerPacked.indentString (buf, indent_level);
		buf.append ("}" + BrokerPacked.newline);
		
		return buf.toString ();
    }
} // BrokerClientGroupInfo
