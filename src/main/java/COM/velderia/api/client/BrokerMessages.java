/*
 * Supplies the client library's English strings as one ListResourceBundle table of key/value rows:
 * most values are Strings, and three are String arrays. Keys fall into families: TYPE_* names a
 * data type, ERRNAME_<major> names an error class, and ERR_<major>_<minor> holds the text for one
 * major/minor pair, often with ${name} placeholders such as ${host} or ${field_name}.
 * BASE_ERR_STRING and COMPLETE_ERR_STRING are templates that put an error name, both codes and a
 * message text on one line. Each key ending in _CR repeats its plain counterpart with \r\n line
 * ends in place of \n. ILLEGAL_DATE_FORMAT alone uses the {0} placeholder form.
 */
package COM.velderia.api.client;

import java.util.ListResourceBundle;

/**
 * English texts, field labels and keyword lists for the client library, looked up by key. The
 * class name carries no locale suffix, so when it is loaded through ResourceBundle.getBundle it is
 * the base bundle. Locales without a more specific bundle get it directly, and localized bundles
 * fall back to it for any key they lack, so every key must exist here.
 */
public class BrokerMessages extends ListResourceBundle
{
	/**
	 * Returns the shared static array itself, not a copy, and final fixes only the reference, so
	 * the rows and their elements stay writable. ListResourceBundle calls this on the first lookup
	 * and copies the pairs into its own table. Editing the array afterwards would change what this
	 * method hands out but not what lookups return.
	 */
	public Object [][] getContents() 
	{
		// Static initializers run in textual order, so reserved_words, extended_reserved_words and
		// date_formats are built before contents. If contents were moved above them, those three
		// rows would hold null, and the first lookup would throw NullPointerException. The keys
		// RESERVED_WORDS, EXTENDED_RESERVED_WORDS and DATE_FORMATS map to String[] values, so read
		// them with getStringArray or getObject. Calling getString on those keys, or
		// getStringArray on any other key, throws ClassCastException.
		return contents;
	}
	/**
	 * Always returns "en", whatever locale the bundle was requested for. This is a plain method of
	 * this class, not one ResourceBundle calls, so it has no effect on getLocale or on bundle
	 * selection.
	 */
	public String getLanguage() 
	{
		// The value is a string literal, so every call returns the same interned instance. It is
		// fixed in code and does not follow the locale, the texts or any key in contents.
		return "en";
	}
	/**
	 * Type names, type constructors, boolean literals and modifiers, all in lower case, exposed
	 * under the key RESERVED_WORDS. The array is shared through the bundle, so changing an element
	 * changes it for every reader.
	 */
	static final String [] reserved_words = {
		"byte", "short", "int", "long", "float", "double", "boolean", "date", 
		"char", "string", "unicode_char", "unicode_string", "any", 
		"enum", "struct", "union", 
		"true", "false", 
		"const", "final", "null", "unsigned", "typedef"
	};
	/**
	 * Broker entity names and definition keywords, exposed under their own key
	 * EXTENDED_RESERVED_WORDS. No word appears in both this array and reserved_words, so a caller
	 * that needs the full set must read both keys.
	 */
	static final String [] extended_reserved_words = {
		"territory", "host", "server", "broker", "clientgroup", "client", 
		"eventtype", "acl", "nal", "event", "infoset", "import", "extends"
	};
	// valid formats for date-time-strings, each 12 h format followed by its 24 h form
	static final String [] date_formats = 
	{
		"MM/dd/yyyy hh:mm:ss.SSS aaa",
		"MM/dd/yyyy HH:mm:ss.SSS",
		"MM/dd/yyyy hh:mm:ss aaa",
		"MM/dd/yyyy HH:mm:ss",
		"MM/dd/yyyy hh:mm aaa",
		"MM/dd/yyyy HH:mm",
		"MM/dd/yy hh:mm:ss.SSS aaa",
		"MM/dd/yy HH:mm:ss.SSS",
		"MM/dd/yy hh:mm:ss aaa",
		"MM/dd/yy HH:mm:ss",
		"MM/dd/yy hh:mm aaa",
		"MM/dd/yy HH:mm",
		"MM/dd/yyyy",
		"MM/dd/yy",
	};

	/**
	 * Each row is a key/value pair for ListResourceBundle. The key must be a non-null String and
	 * the value must be non-null, or building the lookup table throws NullPointerException. Keys
	 * are matched case-sensitively, and when a key occurs in more than one row only the value from
	 * the last such row is kept, so a new entry needs a key that is not already used further down.
	 */
	static final Object [][] contents = {
		{ "TYPE_BYTE", "byte" }, 
		{ "TYPE_SHORT", "short" }, 
		{ "TYPE_INT", "int" }, 
		{ "TYPE_LONG", "long" }, 
		{ "TYPE_FLOAT", "float" }, 
		{ "TYPE_DOUBLE", "double" }, 
		{ "TYPE_BOOLEAN", "boolean" }, 
		{ "TYPE_DATE", "date" }, 
		{ "TYPE_CHAR", "char" }, 
		{ "TYPE_UNICODE_CHAR", "unicode_char" }, 
		{ "TYPE_STRING", "string" }, 
		{ "TYPE_UNICODE_STRING", "unicode_string" }, 
		{ "TYPE_STRUCT", "struct" }, 
		{ "TYPE_SEQUENCE", "sequence" }, 		
		{ "TYPE_EVENT", "event" }, 
		{ "TYPE_UNKNOWN", "unknown" }, 
		{ "TYPE_UNNAMED", "unnamed" }, 
		{ "TYPE_EVENT_TYPE", "eventtype" }, 
		{ "RESERVED_WORDS", reserved_words}, 
		{ "EXTENDED_RESERVED_WORDS", extended_reserved_words}, 
		{ "DESCRIPTION_STRING", "description" }, 
		{ "STORAGE_TYPE_STRING", "storageType" }, 
		{ "TIME_TO_LIVE_STRING", "timeToLive" }, 
		{ "LOCAL", "LOCAL" }, 
		{ "DATE_FORMATS", date_formats }, 

		{ "ERRNAME_100", "Broker Failure"}, 
		{ "ERRNAME_101", "Broker Not Running"}, 
		{ "ERRNAME_102", "Comm Failure"}, 
		{ "ERRNAME_103", "Connection Closed"}, 
		{ "ERRNAME_104", "Corrupt Data"}, 
		{ "ERRNAME_105", "Host Not Found"}, 
		{ "ERRNAME_106", "Incompatible Version"}, 
		{ "ERRNAME_107", "Interrupted"}, 
		{ "ERRNAME_109", "No Permission"}, 
		{ "ERRNAME_110", "Not Implemented"}, 
		{ "ERRNAME_111", "Protocol Error"}, 
		{ "ERRNAME_112", "Timeout"}, 
		{ "ERRNAME_113", "File Not Found"}, 
		{ "ERRNAME_114", "Security Error"}, 
		{ "ERRNAME_200", "Bad State"}, 
		{ "ERRNAME_201", "Client Contention"}, 
		{ "ERRNAME_202", "Client Exists"}, 
		{ "ERRNAME_203", "Field Not Found"}, 
		{ "ERRNAME_204", "Field Type Mismatch"}, 
		{ "ERRNAME_205", "Filter Parse Error"}, 
		{ "ERRNAME_206", "Filter Runtime Error"}, 
		{ "ERRNAME_207", "Format Error"}, 
		{ "ERRNAME_208", "Invalid Acknowledgement"}, 
		{ "ERRNAME_209", "Invalid Client"}, 
		{ "ERRNAME_210", "Invalid Client ID"}, 
		{ "ERRNAME_212", "Invalid Document"}, 
		{ "ERRNAME_213", "Invalid Document Type Name"}, 
		{ "ERRNAME_214", "Invalid Field Name"}, 
		{ "ERRNAME_216", "Invalid Subscription"}, 
		{ "ERRNAME_217", "Invalid Type"}, 
		{ "ERRNAME_218", "Invalid Type Cache"}, 
		{ "ERRNAME_219", "Invalid Type Def"}, 
		{ "ERRNAME_220", "Null Parameter"}, 
		{ "ERRNAME_221", "Out of Range"}, 
		{ "ERRNAME_222", "Subscription Exists"}, 
		{ "ERRNAME_223", "Unknown Broker Name"}, 
		{ "ERRNAME_224", "Unknown Client Group"}, 
		{ "ERRNAME_225", "Unknown Client ID"}, 
		{ "ERRNAME_226", "Unknown Document Type"}, 
		{ "ERRNAME_227", "Unknown Infoset"}, 
		{ "ERRNAME_228", "Unknown Key"}, 
		{ "ERRNAME_229", "Unknown Name"}, 
		{ "ERRNAME_230", "Broker Exists"}, 
		{ "ERRNAME_231", "Client Group Exists"}, 
		{ "ERRNAME_232", "Dependency"}, 
		{ "ERRNAME_233", "Input Parse Error"}, 
		{ "ERRNAME_234", "Broker In Territory"}, 
		{ "ERRNAME_235", "Invalid Access List"}, 
		{ "ERRNAME_236", "Invalid Broker Name"}, 
		{ "ERRNAME_237", "Invalid Client Group Name"}, 
		{ "ERRNAME_238", "Invalid License"}, 
		{ "ERRNAME_239", "Invalid Log Config"}, 
		{ "ERRNAME_240", "Invalid Name"}, 
		{ "ERRNAME_241", "Invalid Permission"}, 
		{ "ERRNAME_242", "Invalid Platform Key"}, 
		{ "ERRNAME_243", "Invalid Port"}, 
		{ "ERRNAME_244", "Invalid Territory Name"}, 
		{ "ERRNAME_245", "Broker Not In Territory"}, 
		{ "ERRNAME_247", "Unknown Server"}, 
		{ "ERRNAME_248", "Unknown Session ID"}, 
		{ "ERRNAME_249", "Unknown Territory"}, 
		{ "ERRNAME_250", "Invalid Client Queue Lock"},
		{ "ERRNAME_251", "Invalid Transaction"},
		{ "ERRNAME_252", "Cluster Operation Failure"},
		{ "ERRNAME_274", "Invalid Operation"},
		{ "ERRNAME_277", "Invalid Sequence Number"},
		{ "ERRNAME_278", "Invalid State"},
		{ "ERRNAME_279", "Invalid Poll Operation"},
		{ "ERRNAME_281", "Queue Browser Error"},
		{ "ERRNAME_291", "SSL Configuration Error"},
		{ "ERRNAME_292", "SSL Keystore Error"},
		{ "ERRNAME_295", "Blank Parameter"},
		{ "ERRNAME_302", "Invalid Client License ID"},
		{ "ERRNAME_0", "Unknown"}, 

		{ "ERR_100_1010", "A failure occurred on the Broker.  The error code is ${code} and the message is '${fail_string}'." },
		{ "ERR_100_1011", "A failure occurred on the Broker.  An uninterpretable reply was sent back." },
		{ "ERR_100_1012", "The operation failed because the broker is running out of memory.  Alert your administrator." },
		{ "ERR_100_1013", "The document was too large for the Broker to process successfully." },
		{ "ERR_100_1014", "The operation failed because the Broker is having storage problems.  Alert your administrator." },
		{ "ERR_100_1015", "The operation failed because the Broker's license has expired.  Alert your administrator." },
		{ "ERR_100_1016", "The Broker was unable to join the territory.  The error code is '${fail_string}'." },
		{ "ERR_100_1017", "The Broker was unable to join the territory, because the other Broker is processing another territory operation.  This is usually a temporary failure, so try again.  If the failure persists, check to make sure you are not trying to join the Broker to itself." },
		{ "ERR_100_1018", "An error occurred in the Broker while looking up the client's access label." },
		{ "ERR_100_1019", "The access label adapter process reported an error in looking up the client's access label." },
		{ "ERR_100_2010", "The gateway operation failed.  The error code is '${fail_string}'." },
		{ "ERR_100_2011", "The Broker was unable to create the gateway, because the other Broker is busy processing another territory operation.  This is usually a temporary failure, so try again.  If the failure persists, check to make sure you are not opening a gateway back to the Broker itself." },
		{ "ERR_100_2012", "The gateway could not be created because the Brokers are of incompatible versions." },
		{ "ERR_100_2013", "The Broker was unable to complete the operation, because it is busy processing another territory operation.  This is usually a temporary failure, so try again." },
		{ "ERR_100_2014", "The Broker was unable to join the territory.  The other Broker is using an incompatible software version." },
		{ "ERR_100_2015", "The operation failed because the Broker does not have enough storage to process the request.  Alert your administrator." },
		{ "ERR_100_2016", "The operation failed because the Broker does not have permission to write to the server configuration file." },
		{ "ERR_100_2017", "The operation failed because the Broker does not have enough disk space to write to the server configuration file." },
		{ "ERR_100_2018", "The operation failed because the Broker was unable to write to the server configuration file." },
		{ "ERR_100_2019", "The operation failed because the Broker was attempted to contact another Broker at the same time that Broker was attempting to contact it.  Please retry your opereration." },
		{ "ERR_100_2020", "The operation failed because the name of the locale does not conform to POSIX locale naming standards." },
		{ "ERR_100_2021", "The operation failed because the specified character set is not supported on the Broker." },
		{ "ERR_100_2022", "The operation failed because the requested locale is not installed on the Broker's host." },

		{ "ERR_101_1020", "The host '${host}' was found, but no Broker Server is running on port ${port} of that host." },
		{ "ERR_101_1021", "The host '${host}' was found, but no Broker Server is running with secure sockets support on port ${port} of that host." },
		{ "ERR_101_1022", "The host '${host}' was found, but no Broker Server monitor is running on port ${port} of that host." },
		{ "ERR_101_1023", "The gateway operation could not be completed, because the Broker in the other territory is not running or could not be successfully connected to." },

		{ "ERR_102_1050", "Failed to create client session with the Broker on host '${host}' and port ${port}.  Perhaps this port does not have a Broker installed on it, or the Broker is overloaded and cannot accept the connection." },
		{ "ERR_102_1055", "Unable to connect to host '${host}'.  It is not currently on the network." },
		{ "ERR_102_1056", "Unable to open connection to host '${host}' due to a lack of network resources.  Perhaps too many connections are already open." },
		{ "ERR_102_2050", "Unable to open connection to host '${host}'.  Error '${errstring}' was reported by the socket call." },
		{ "ERR_102_2051", "Unable to send to Broker.  Error '${errstring}' was reported by the send call." },

		{ "ERR_103_1070", "The connection is closed. ${conn_string}" },

		{ "ERR_104_1080", "The document field data has been corrupted." },
		{ "ERR_104_1081", "The type definition data has been corrupted." },

		{ "ERR_105_1190", "Unable to find host '${host}' on the network." },
		{ "ERR_105_1192", "Territory join failed.  Unable to find host '${host}' on the network." },
		{ "ERR_105_1193", "Gateway creation failed.  Unable to find host '${host}' on the network." },

		{ "ERR_106_1200", "The Broker is from webMethods Broker version 3.0 or earlier and is not compatible with this version of the client library." },
		{ "ERR_106_1201", "The Broker is not compatible with this version of the client library.  The Broker is running a newer version of webMethods Broker." },
		{ "ERR_106_1202", "The Broker Server is from webMethods Broker version 3.0 or earlier and is not compatible with this version of the client library." },
		{ "ERR_106_1203", "The Broker Server is not compatible with this version of the client library.  The Broker Server is running a newer version of webMethods Broker." },
		{ "ERR_106_1204", "The Broker Server monitor is from webMethods Broker version 3.1.2 or earlier and is not compatible with this version of the client library." },
		{ "ERR_106_1205", "The Broker Server monitor is not compatible with this version of the client library.  The Broker Server monitor is running a newer version of webMethods Broker." },
		{ "ERR_106_1206", "The Broker does not support setting subscription filters for territory gateways." },
		{ "ERR_106_1207", "The Broker Server does not support access to a server log." },
		{ "ERR_106_1208", "The Broker does not support changelocks." },
		{ "ERR_106_1390", "The requested operation is not implemented in this release." },
		{ "ERR_106_2023", "The Broker Server does not support setting the filter collation locale." },
		{ "ERR_106_2024", "Redelivery counting is not supported on this version of the Broker." },
		{ "ERR_106_2025", "Territory gateway keep alive is not supported on this version of the Broker." },
		{ "ERR_106_2026", "Territory gateway pause is not supported on this version of the Broker." },
		{ "ERR_106_2029", "Check for Events is not supported on this version of the Broker." },
		{ "ERR_106_2030", "Client keep alive is not supported on this version of the Broker." },
		{ "ERR_106_2031", "Transaction administration is not supported on this version of the Broker." },

		{ "ERR_107_1210", "The operation was interrupted by request." },

		{ "ERR_109_1370", "Cannot create or reconnect to client on Broker '${broker}' on host '${host}:${port}'.  Permission is denied." },
		{ "ERR_109_1371", "Cannot create or reconnect to client on the default Broker on host '${host}:${port}'.  Permission is denied." },
		{ "ERR_109_1372", "Cannot deliver the document.  Permission is denied.  Check the 'can publish' permissions in the client's client group." },
		{ "ERR_109_1373", "Cannot access information about document type '${etype}'.  Must have either 'can publish' or 'can subscribe' permission in the client's client group." },
		{ "ERR_109_1374", "Cannot publish the document.  Permission is denied.  Check the 'can publish' permissions in the client's client group." },
		{ "ERR_109_1375", "The field '${field_name}' is read only." },
		{ "ERR_109_1376", "Cannot set the state share limit on an unshared client." },
		{ "ERR_109_1377", "Cannot subscribe to document type '${etype}'.  Permission is denied.  Check the 'can subcribe' permissions in the client's client group." },
		{ "ERR_109_1378", "Client connection failed because this client requires an additional license." },
		{ "ERR_109_1379", "Operation failed.  Permission denied." },
		{ "ERR_109_1380", "Cannot change the value of platform key ${key}." },
		{ "ERR_109_1381", "The password to certificate file '${cert_file}' is incorrect, or the file is a certificate file at a higher level of security than is supported." },
		{ "ERR_109_1382", "Operation failed because permission is denied.  This operation requires administrative permissions." },
		{ "ERR_109_1383", "Cannot create a host client connection to host '${host}'.  Permission is denied." },
		{ "ERR_109_1384", "The certificate file '${cert_file}' was found, but it cannot be read.  Permission is denied." },
		{ "ERR_109_1385", "This operation cannot be completed because it is attempting to modify or delete a system-defined value." },
		{ "ERR_109_1386", "Operation failed.  The Broker is not licensed for Broker interconnection." },
		{ "ERR_109_1387", "Cannot publish or deliver the document.  Permission is denied.  The document can only be published by the Broker." },
		{ "ERR_109_1388", "The client has no access label because the client does not have an owner." },
		{ "ERR_109_1389", "The file '${cert_file}' is either not a certificate file, or the file was built using more powerful encryption than this version of the library is using." },
		{ "ERR_109_2370", "Cannot connect to the specified client group because that client group requires an encryption level higher than you are using." },
		{ "ERR_109_2371", "Cannot publish or deliver a document with a control label value that exceeds your client's access label." },
		{ "ERR_109_2372", "An access label cannot be required on the accessLabelAdapter client group." },
		{ "ERR_109_2373", "The class '${class_name}' cannot be instantiated because it is not a public class.  Note that inner classes may be declared as public using the 'public static' class modifier." },
		{ "ERR_109_2374", "The class '${class_name}' cannot be instantiated either because it is not a public class, or because it is an abstract class or an interface.  Note that inner classes may be declared as public using the 'public static' class modifier." },

		{ "ERR_110_1390", "The requested operation is not implemented in this release." },

		{ "ERR_111_1430", "Client creation failed due to missing platform information." },
		{ "ERR_111_1431", "The operation failed due to missing arguments in the protocol." },
		{ "ERR_111_1433", "A protocol failure occurred." },
		{ "ERR_111_1434", "The operation failed due to an unknown command in the protocol." },
		{ "ERR_111_1435", "The operation failed due to incorrect arguments in the protocol." },

		{ "ERR_112_1450", "The request timed out." },
		{ "ERR_112_1451", "The Broker Server monitor reports that the server was not started within its timeout period.  It may or may not have been started." },
		{ "ERR_112_1452", "Initializing a connection to host '${host}:${port}' timed out." },

		{ "ERR_113_1128", "Secure socket certificate file '${cert_file}' was not found." },
		{ "ERR_113_1129", "Secure socket certificate file '${cert_file}' was not found on the Broker host." },

		{ "ERR_114_1435", "The specified certificate is not valid.  It has expired." },
		{ "ERR_114_1436", "The distinguished name was not in the proper format." },
		{ "ERR_114_1437", "The distinguished name exists, but its certificate is not certified." },
		{ "ERR_114_1439", "The connection to host '${host}' could not be opened because the secure socket handshake failed.  The Broker's certificate is not valid because it has expired." },
		{ "ERR_114_1441", "The connection to host '${host}' could not be opened because the secure socket handshake failed.  This can happen if the the server's certificate is not trusted by your certificate file, or if the server requires a client certificate and no distinguished name was provided when making the connection, or if an attempt was made to connect to a non-secure port." },
		{ "ERR_114_1442", "Secure sockets are not supported with this version of the classes." },
		{ "ERR_114_1443", "Secure sockets are not supported or are not enabled on the Broker." },
		{ "ERR_114_1444", "There is no default certificate in the specified certificate file.  Only certificate files with one certificate in them may use this option." },
		{ "ERR_114_1445", "Secure sockets are not supported or are not enabled on the Broker trying to join the territory, and the territory requires secure connections." },
		{ "ERR_114_9999", "The secure sockets library reported an unexpected error while reading the certificate file or selecting a certificate from it." },

		{ "ERR_200_1000", "Cannot register callback for a sub ID before registering a general callback" },
		{ "ERR_200_1001", "Cannot register callback for a tag before registering a general callback" },
		{ "ERR_200_1002", "This operation cannot be called from within a callback method." },
		{ "ERR_200_1003", "There currently are no connected clients." },
		{ "ERR_200_1004", "Cannot use request-and-wait operations without registering a general callback first." },
		{ "ERR_200_1005", "Cannot get the Broker's distinguished name because the client is not connected using secure sockets." },
		{ "ERR_200_1006", "Cannot get the access label because the access label feature is not enabled.  No access label adapter process is connected to the Broker." },
		{ "ERR_200_1007", "Could not release Broker change lock.  The Broker change lock is not currently held by any client." },
		{ "ERR_200_1008", "Could not release Broker change lock.  The Broker change lock is currently held by client '${client_id}', session '${session_id}', and was locked at '${lock_time}'." },
		{ "ERR_200_2027", "Territory gateway is already paused." },
		{ "ERR_200_2028", "Territory gateway is already resumed." },

		{ "ERR_201_1030", "Cannot reconnect client '${client_id}'.  Another process is already connected to the Broker and is using this client." },
		{ "ERR_201_1031", "Cannot reconnect client '${client_id}'.  The maximum number of reconnections for this shared state client has been exceeded." },

		{ "ERR_202_1040", "Cannot create client '${client_id}'.  The client has already been created." },

		{ "ERR_203_1090", "The field '${field_name}' could not be found in the document." },
		{ "ERR_203_1091", "The field '${field_name}' is not defined in the document type defintion." },
		{ "ERR_203_1092", "The field '${field_name}' is not accessible because it is a member of a non-public class." },
		{ "ERR_203_1093", "The field '${field_name}' is defined in the storage class but is not defined in the document type defintion." },
		{ "ERR_203_1094", "The indicator field '${field_name}' does not correspond to any field defined in the storage class." },

		{ "ERR_204_1110", "Field type mismatch when looking up '${field_name}'.  A field of a non-sequence type is being accessed as if it were a sequence." },
		{ "ERR_204_1111", "Field type mismatch when looking up '${field_name}'.  A field of a non-structured type is being accessed as if it were a struct." },
		{ "ERR_204_1112", "Field type mismatch when looking up '${field_name}'.  A field of a basic type is being accessed as if it were a struct or sequence." },
		{ "ERR_204_1113", "Field '${field_name}' cannot be cleared because it is not a valid field." },
		{ "ERR_204_1114", "Field '${field_name}' in the document is not of type ${type} as defined in the type definition." },
		{ "ERR_204_1115", "Field '${field_name}' in the document is not a sequence of type ${type} as defined in the type definition." },
		{ "ERR_204_1116", "The field '${field_name}' must be a sequence for this operation." },
		{ "ERR_204_1117", "The field '${field_name}' must be a struct for this operation." },
		{ "ERR_204_1118", "Field '${field_name}' is not of type ${type}." },
		{ "ERR_204_1119", "Field '${field_name}' is not a sequence of type ${type}." },
		{ "ERR_204_1120", "Field '${field_name}' has a sequence being accessed with a field name.  Sequence types only have a '[]' field." },
		{ "ERR_204_1121", "Cannot convert document to string.  The document does not match its type definition." },
		{ "ERR_204_1122", "Validation failed.  The document does not match its type definition." },
		{ "ERR_204_1123", "Sequence field '${field_name}' cannot be resized because its type is not known." },
		{ "ERR_204_1124", "Field '${field_name}' is a sequence, but it is not a sequence of type ${type}." },
		{ "ERR_204_1125", "Indicator field '${field_name}' has type ${type}, but it needs to be a boolean." },
		{ "ERR_204_1126", "The field '${field_name}' is not a document field, or, for the sequence operations, not a sequence of documents." },
		{ "ERR_204_2110", "Value parameter must be the proper type for the specified field_type." },
		{ "ERR_204_2111", "The field '${field_name}' has a different type in the storage class than in the type definition." },

		{ "ERR_205_1130", "A syntax error was encountered while parsing the filter. ${parse_msg}" },
		{ "ERR_205_1131", "Parser stack underflow. ${parse_msg}" },
		{ "ERR_205_1132", "The filter contains an invalid character constant. ${parse_msg}" },
		{ "ERR_205_1133", "The filter contains a string that is missing its closing quotation mark. ${parse_msg}" },
		{ "ERR_205_1134", "The field '${field}' does not exist. ${parse_msg}" },
		{ "ERR_205_1135", "The function '${func}' does not exist. ${parse_msg}" },
		{ "ERR_205_1136", "The filter contains an invalid number. ${parse_msg}" },
		{ "ERR_205_1137", "An unexpected character was encountered while parsing the filter. ${parse_msg}" },
		{ "ERR_205_1138", "The type '${type}' was found where a boolean type was expected. ${parse_msg}" },
		{ "ERR_205_1139", "The type '${type}' was found where a string, date or numeric type was expected. ${parse_msg}" },
		{ "ERR_205_1140", "The type '${type}' was found where a numeric type was expected. ${parse_msg}" },
		{ "ERR_205_1141", "The type '${type}' was found where an integral type was expected. ${parse_msg}" },
		{ "ERR_205_1142", "The types '${type1}' and '${type2}' are incompatible for comparison. ${parse_msg}" },
		{ "ERR_205_1143", "The function '${func}' does not have enough parameters. ${parse_msg}" },
		{ "ERR_205_1144", "The function '${func}' has too many parameters. ${parse_msg}" },
		{ "ERR_205_1145", "One of the parameters to the function '${func}' is the wrong type. ${parse_msg}" },
		{ "ERR_205_1146", "An internal error was encountered while parsing the filter. ${parse_msg}" },
		{ "ERR_205_1147", "The filter contains an invalid escape character. ${parse_msg}" },
		{ "ERR_205_1148", "The function '${func}' has the wrong number of parameters. ${parse_msg}" },
		{ "ERR_205_1149", "Incomplete hint field. ${parse_msg}" },
		{ "ERR_205_1166", "The regular expression error '${regexp_error}' occurred while parsing the filter. ${parse_msg}" },

		{ "ERR_206_1146", "An internal error was encountered while applying the filter." },
		{ "ERR_206_1160", "The filter operation resulted in a division by zero." },
		{ "ERR_206_1161", "The operands are not of the same type and they cannot be promoted to be of the same type." },
		{ "ERR_206_1162", "The document type does not match." },
		{ "ERR_206_1163", "The value passed to '${func}' is not valid." },
		{ "ERR_206_1164", "The filter result is not a boolean." },
		{ "ERR_206_1165", "After completion, the filter had remaining stack entries." },
		{ "ERR_206_1166", "The regular expression error '${regexp_error}' occurred while applying the filter." },
		{ "ERR_206_1167", "A filter stack overflow has occurred." },
		{ "ERR_206_1168", "A filter stack underflow has occurred." },
		{ "ERR_206_1169", "An unexpected function was encountered while applying the filter." },
		{ "ERR_206_1170", "An unexpected operation was encountered while applying the filter." },
		{ "ERR_206_1171", "An unexpected type was encountered while applying the filter." },
		{ "ERR_206_1172", "Invalid filter version was encountered." },
		{ "ERR_206_1173", "Invalid filter length was encountered" },

		{ "ERR_207_1180", "Error in parsing document bin string body header." },
		{ "ERR_207_1181", "Error in parsing document bin string data." },
		{ "ERR_207_1182", "Error in parsing document bin string envelope header." },
		{ "ERR_207_1183", "Error parsing numeric value." },
		{ "ERR_207_1185", "The type definition typecode contained a format error." },
		{ "ERR_207_1186", "The license string contains a format error." },

		{ "ERR_208_1220", "Cannot acknowledge the requested document because the sequence number is out of order with respect to other unacknowledged documents." },

		{ "ERR_209_1230", "The client object has already been disconnected or destroyed." },
		{ "ERR_209_1231", "The client is no longer valid because it has been destroyed by the Broker." },

		{ "ERR_210_1240", "Could not create or reconnect client.  The client id '${client_id}' is not valid.  Client IDs cannot contain unprintable characters, a colon, '@', '/', or '\\\\' and can only begin with '#' when created by the Broker.  They must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },

		{ "ERR_212_1261", "The document was not received from the Broker and has no publisher ID." },
		{ "ERR_212_1263", "Document is not a properly formed document of its type.  One or more fields do not match the document definition in the Broker." },

		{ "ERR_213_1270", "The document name '${event_name}' contains an invalid character.  Only alphanumeric characters, underscores, and characters above unicode 009F are allowed in parts of a document type name, and '::' can be used to separate parts." },
		{ "ERR_213_1271", "The document name '${event_name}' contains an illegal character sequence.  Names may contain '::' but not ':' or ':::'" },
		{ "ERR_213_1272", "The document name '${event_name}' contains an invalid character at the start of a document name.  A field name cannot start with a numeric character or an underscore." },
		{ "ERR_213_1273", "The document name '${event_name}' has an invalid length.  Document names must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },
		{ "ERR_213_1274", "The document name '${event_name}' uses a reserved word." },
		{ "ERR_213_1275", "The document name '${event_name}' has a part which is less than 1 character in length." },
		{ "ERR_213_1276", "The infoset name '${event_name}' contains an invalid character.  Only alphanumeric characters, underscores, and characters above unicode 009F are allowed in an infoset name.  Colons are not allowed." },
		{ "ERR_213_1490", "Document type '${event_name}' is not defined in the Broker." },

		{ "ERR_214_1120", "Field '${field_name}' has a sequence being accessed with a field name.  Sequence types only have a '[]' field." },
		{ "ERR_214_1280", "The field name '${field_name}' contains a sequence index which was not closed with a ']' as expected." },
		{ "ERR_214_1281", "The field name '${field_name}' contains a sequence index with no numeric value in it at all." },
		{ "ERR_214_1282", "The field name '${field_name}' contains an invalid character in the sequence index.  The index must be a numeric value of zero or greater." },
		{ "ERR_214_1283", "The field name '${field_name}' contains an invalid character.  Only alphanumeric characters, underscores, and characters above unicode 009F are allowed in a field name." },
		{ "ERR_214_1284", "Must specify a field name.  A zero length string was provided." },
		{ "ERR_214_1285", "The field name '${field_name}' contains an invalid character at the start of a field name.  A field name cannot start with a numeric character or an underscore." },
		{ "ERR_214_1286", "The field name '${field_name}' has an invalid length.  Field names must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },
		{ "ERR_214_1287", "The field name '${field_name}' uses a reserved word." },
		{ "ERR_214_1288", "The field '${field_name}' is not a valid envelope field." },
		{ "ERR_214_1289", "The field '${field_name}' already exists, so you cannot rename a field to its name." },
		{ "ERR_214_1722", "The field '${field_name}' already exists, so you cannot set a property with this name." },

		{ "ERR_216_1310", "The filter '${filter}' contains a parse error." },
		{ "ERR_216_1311", "The subscription is invalid.  Perhaps the event_type_name is null." },
		{ "ERR_216_1312", "Subscription IDs cannot be less than 0." },
		{ "ERR_216_1313", "Cannot cancel the requested subscription because it does not exist." },
		{ "ERR_216_1314", "Failed to cancel ${count} subscriptions because they do not exist." },
		{ "ERR_216_1315", "The subscription is invalid.  The character at position ${char_pos} in the filter is not valid inside a hint." },
		{ "ERR_216_1316", "The subscription is invalid.  The subscription hint '${hint_value}' is not valid." },
		{ "ERR_216_1317", "The subscription is invalid.  The hint at position ${char_pos} is missing its value." },
		{ "ERR_216_1318", "The subscription is invalid.  The subscription hint value '${hint_value}' is not valid for the hint at position ${char_pos}." },
		{ "ERR_216_1319", "The subscription is invalid.  The hint at position ${char_pos} is missing its closing brace." },
		{ "ERR_216_2310", "The subscription is invalid.  The hint at position ${char_pos} is missing its 'hint:' prefix." },
		{ "ERR_216_2311", "The subscription is invalid.  The hint at position ${char_pos} is missing a comma delimeter." },
		{ "ERR_216_9999", "The subscription is invalid.  The Broker gave a reason that this version of the library does not recognize." },

		{ "ERR_217_1321", "Cannot get a field of type sequence using a basic get function.  Use a sequence get function." },
		{ "ERR_217_1322", "Cannot get a field of type sequence of sequence." },
		{ "ERR_217_1323", "Cannot set a field of type sequence using a basic set function.  Use a sequence set function." },
		{ "ERR_217_1324", "Cannot set a field of type sequence of sequence." },
		{ "ERR_217_1325", "Cannot set a field to type sequence using the type setting functions." },
		{ "ERR_217_1326", "The document contains data of an unsupported type." },
		{ "ERR_217_1328", "The formatter encountered an unsupported data type.  The field type is '${type}'.  Perhaps a structure or sequence field is being used where it should not be." },
		{ "ERR_217_1329", "An unsupported type was specified." },
		{ "ERR_217_1330", "Cannot get field names from an unstructured field." },
		{ "ERR_217_1331", "The type definition code contains an unsupported type." },
		{ "ERR_217_1332", "The type definition contains data of an unsupported type." },
		{ "ERR_217_2300", "Only struct and document types are valid for this operation." },
		{ "ERR_217_2301", "Only document types are valid for this operation." },
		{ "ERR_217_2302", "Cannot rename the contents of sequence field, such as 'x[]', where the last part of the field name is a set of sequence brackets." },
		{ "ERR_217_2303", "Cannot rename a field to become the contents of a sequence field, such as 'x[]', where the last part of the field name is a set of sequence brackets." },

		{ "ERR_218_1340", "The typecache pointer is null or is not a typecache.  Perhaps the variable is uninitialized or the client has been disconnected." },

		{ "ERR_219_1351", "The document was not created with a client and therefore has no type definition." },
		{ "ERR_219_1353", "Type definition top-level entry was not named." },
		{ "ERR_219_1354", "Cannot look up definition for an unnnamed type." },
		{ "ERR_219_1356", "The type ${type_name} is not in the type cache." },
		{ "ERR_219_1357", "The document type ${type_name} cannot be synchronized with the other territory because it does not exist in the other territory." },
		{ "ERR_219_1358", "The document type ${type_name} cannot be synchronized with the other territory because the document type's definition contains different fields." },
		{ "ERR_219_1359", "The document type ${type_name} cannot be synchronized with the other territory because the document type's storage type is different." },
		{ "ERR_219_2350", "The document type ${type_name} cannot be synchronized with the other territory because the document type's time-to-live is different." },
		{ "ERR_219_2351", "The document type ${type_name} cannot be synchronized with the other territory because the document type's description is different." },
		{ "ERR_219_2352", "The document type ${type_name} cannot be synchronized with the other territory because the document type's infosets are different." },
		{ "ERR_219_2353", "The document type ${type_name} cannot be stored in the Broker because its type definition is not valid." },
		{ "ERR_219_2354", "The document type ${type_name} cannot be converted because the reflect document is not type checked." },
		{ "ERR_219_2355", "The document type ${type_name} does not match the type def used by the reflect document." },
		{ "ERR_219_2356", "The document type ${type_name} cannot be synchronized with the other territory because the document type's validation is different." },

		{ "ERR_220_1400", "The input parameter '${param}' is null." },
		{ "ERR_220_1402", "The value of instance member '${param}' is null." },

		{ "ERR_221_1163", "One or more of the specified filters is not valid." },
		{ "ERR_221_1400", "The input parameter '${field_name}' is out of range.  The keep alive period must not be negative, the maximum response time must lie between 0 and the keep alive period, and the retry count must be at least 1." },
		{ "ERR_221_1410", "Cannot set client share limit to a value of zero or less than -1." },
		{ "ERR_221_1412", "The value of 'flag' is not a legal value." },
		{ "ERR_221_1413", "The value of 'max_n' must not be less than -1." },
		{ "ERR_221_1414", "The value of 'msecs' must not be less than -1." },
		{ "ERR_221_1415", "Cannot use a sequence number less than zero." },
		{ "ERR_221_1416", "Cannot set a sequence size to a value less than zero." },
		{ "ERR_221_1417", "The value of 'nc' must not be less than -1." },
		{ "ERR_221_1418", "The value of 'ack_type' is not a legal value, or 'ack_seqn' holds more than one sequence number for acknowledgement type 2." },
		{ "ERR_221_1419", "A sequence index in field name '${field_name}' is out of bounds." },
		{ "ERR_221_1420", "Offset must be between 0 and the actual length of the sequence." },
		{ "ERR_221_1421", "Offset must be between 0 and the actual length of the string." },
		{ "ERR_221_1422", "Subscription IDs cannot be less than 0." },
		{ "ERR_221_1423", "Cannot use a sequence number less than -1." },
		{ "ERR_221_1425", "Time to live cannot be a negative number." },
		{ "ERR_221_1426", "The storage type specified is not a valid value." },
		{ "ERR_221_1427", "The lifecycle specified is not a valid value." },
		{ "ERR_221_1428", "The lifecycle and storage type values specified is not a valid combination of values." },
		{ "ERR_221_1429", "The input parameter '${field_name}' is less than zero." },

		{ "ERR_221_2110", "A client that shares state cannot use forced reconnect.  The connection descriptor sets both '${field_name}' and forced reconnect." },
		{ "ERR_221_2420", "Index for insert must be between 0 and size-1 for existing fields." },
		{ "ERR_221_2421", "Index for insert must be between 0 and size for new fields." },
		{ "ERR_221_2422", "The specified log output value is not in the log configuration." },
		{ "ERR_221_2423", "The specified log topic value is not in the log configuration." },
		{ "ERR_221_2424", "Cannot create client.  The specified client group must have explicit destroy life cycle." },
		{ "ERR_221_2425", "An invalid encryption level was specified." },
		{ "ERR_221_2426", "Cannot join this Broker to the territory because the territory already has a Broker with the same name as this Broker." },
		{ "ERR_221_2427", "Cannot create the gateway because a gateway already exists to the specified territory." },
		{ "ERR_221_2428", "Cannot create a gateway to the current territory or to a territory with the same name as the current territory." },
		{ "ERR_221_2429", "The document type ${type_name} cannot be synchronized with the other territory because it is a local-only document type." },

		{ "ERR_221_3420", "Date cannot be represented in a Java date object." },
		{ "ERR_221_3421", "The value of 'n' must not be less than -1." },
		{ "ERR_221_3422", "Date cannot be represented in a Java calendar object." },
		{ "ERR_221_3423", "An invalid transaction mode was specified." },
		{ "ERR_221_3424", "Destination offset must be between -1 and the actual length of the sequence." },
		{ "ERR_221_3425", "Cannot set the same document type twice in one operation." },
		{ "ERR_221_3426", "Cannot set the same client group twice in one operation." },
		{ "ERR_221_3427", "Cannot remove the current Broker from the territory with this operation." },
		
		{ "ERR_221_3429", "The shared document ordering value in the client's descriptor is not a valid value for this Broker." },
		{ "ERR_221_3430", "The shared document ordering value must not contain spaces or unprintable characters." },
		{ "ERR_221_3431", "An invalid authentication type was specified." },
		{ "ERR_221_3432", "An access control list for a gateway cannot consist or more than one user name or more than one authenticator name." },
		{ "ERR_221_3433", "A shared document type for a gateway does not have accept_subscribe set to true, but has a non-empty filter set." },
		{ "ERR_221_3434", "Duplicate sequence number was specified." },
		{ "ERR_221_3435", "Invalid sequence number was passed in." },
		{ "ERR_221_3436", "Invalid validation type specified." },

		{ "ERR_222_1440", "A subscription with the same document type name and filter already exists." },

		{ "ERR_223_1460", "No Broker by the name '${broker}' was found on host '${host}:${port}'." },
		{ "ERR_223_1461", "No default Broker was found on host '${host}:${port}'." },
		{ "ERR_223_1462", "Territory join failed.  No Broker by the name '${broker}' was found on host '${host}:${port}'." },
		{ "ERR_223_1463", "There is no Broker in the territory by the name '${broker}' on host '${host}:${port}'." },
		{ "ERR_223_1464", "Territory join failed.  Must specify a specific Broker to join to.  You cannot join to the default Broker." },

		{ "ERR_224_1470", "Could not create client.  Client group '${group}' was not found on the Broker." },
		{ "ERR_224_1471", "Could not complete operation.  Client group '${group}' was not found on the Broker." },

		{ "ERR_225_1480", "Could not reconnect client.  Client '${client_id}' does not exist." },
		{ "ERR_225_1481", "Could not complete operation.  Client '${client_id}' does not exist." },

		{ "ERR_226_1490", "Document type '${etype}' is not defined in the Broker." },
		{ "ERR_226_1491", "There is no document type folder named '${scope_name}' defined in the Broker." },

		{ "ERR_227_1500", "There is no infoset named '${infoset_name}' defined on document type '${etype}' in the Broker." },
		{ "ERR_227_1501", "One or more of the infosets specified on the event type '${etype}' were not found in the Broker." },

		{ "ERR_228_1510", "There is no platform key named '${key}' defined." },

		{ "ERR_229_1520", "A certificate for the provided distinguished name is not available in the certificate file '${cert_file}'." },

		{ "ERR_230_1530", "Cannot create Broker.  The Broker '${broker}' already exists." },
		{ "ERR_231_1540", "Cannot create client group.  The client group '${group}' already exists on the Broker." },

		{ "ERR_232_1550", "Operation failed because of a dependency." },
		{ "ERR_232_1551", "Client group destroy failed.  The client group has existing clients which should be destroyed first." },
		{ "ERR_232_1552", "Document type destroy failed.  The document type has client groups which can publish or can subscribe to the type.  These permissions should be removed first." },

		{ "ERR_233_1560", "${parse_msg}, line ${line_number} column ${column_number}. " },

		{ "ERR_234_1570", "The Broker cannot join a territory because it is already in a territory." },
		{ "ERR_234_1571", "The Broker cannot be destroyed while it is in a territory with other Brokers.  It must leave the territory first." },

		{ "ERR_235_1580", "The DN access list contained invalid values." },

		{ "ERR_236_1590", "The Broker name '${broker}' is not valid.  Broker names cannot contain unprintable characters, a colon, '@', '/', or '\\\\' and they cannot start with a '#' symbol.  They must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },

		{ "ERR_237_1600", "The client group name '${group}' is not valid.  Client group names cannot contain unprintable characters, a colon, '@', '/', or '\\\\' and they cannot start with a '#' symbol.  They must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },

		{ "ERR_238_1610", "The license string specified was not valid." },

		{ "ERR_239_1620", "Could not set one or more log configurations.  The following configuration names are not recognized by the Broker: ${name}." },

		{ "ERR_240_1630", "Could not create or reconnect client. The application name '${name}' is not valid." },
		{ "ERR_240_1631", "Could not set log entry.  The name '${name}' is not a valid log entry code.  It cannot contain spaces or unprintable characters." },

		{ "ERR_241_1640", "The permissions contained an invalid setting." },

		{ "ERR_242_1650", "Could not set the platform info.  The key '${key}' is not valid." },

		{ "ERR_243_1660", "The port ${port} is not a valid port on the host." },
		{ "ERR_243_1661", "The port '${port}' is not a valid port on the host because it contains invalid characters." },

		{ "ERR_244_1670", "The territory name '${territory}' is not valid.  Territory names cannot contain unprintable characters, a colon, '@', '/', or '\\\\' and they cannot start with a '#' symbol.  They must be between 1 and 255 ANSI characters or 1 and 42 Unicode characters in length." },

		{ "ERR_245_1680", "Could not complete the operation.  The Broker is not a member of a territory." },
		{ "ERR_245_1681", "Territory join failed.  The remote Broker is not a member of a territory." },
		{ "ERR_247_1700", "Could not complete the operation.  No server is configured on port ${port}." },
		{ "ERR_248_1710", "Could not complete the operation.  The session ${session_id} does not exist for client ${client_id}." },
		{ "ERR_249_1720", "Could not create the gateway.  The specified Broker is not a member of territory '${terr_name}'." },
		{ "ERR_249_1721", "There is no gateway defined on the current Broker that connects to territory '${terr_name}'." },
		{ "ERR_250_1163", "One or more of the specified filters is not valid." },
		{ "ERR_250_1723", "The specified client queue is already locked." },
		{ "ERR_250_1724", "The specified client queue's lock is held by another client." },
		{ "ERR_250_1725", "The specified client queue's state is bad." },
		{ "ERR_221_1726", "The index parameter is out of range." },
		{ "ERR_250_1727", "The specified lock_id is invalid." },
		{ "ERR_250_1728", "The specified client's queue is not locked." },
		{ "ERR_250_1729", "The specified filter string is invalid." },
		{ "ERR_221_1729", "The specified filter string is invalid." },
		{ "ERR_250_1734", "The specified client queue is locked." },
		{ "ERR_250_1735", "Cannot insert one or more documents. Permission is denied.  Check the 'can subscribe' permissions in the target client's client group." },
		{ "ERR_221_1730", "The specified number of events to be peeked, are not in the queue." },
		{ "ERR_221_1731", "The specified number of max_events is out of range." },
		{ "ERR_221_1732", "The specified max_time is out of range." },
		{ "ERR_221_1733", "The specified lock_id is out of range." },
		{ "ERR_251_1220", "Cannot acknowledge the requested document because the sequence number is out of order with respect to other unacknowledged documents." },
		{ "ERR_251_1640", "You do not have permission to do the current operation on the specified transaction." },
		{ "ERR_251_1741", "The specified transaction is unknown." },
		{ "ERR_251_1742", "The specified transaction is closed." },
		{ "ERR_251_1743", "There is client mismatch in the current transaction." },
		{ "ERR_251_1744", "The specified transaction is not open." },
		{ "ERR_251_1745", "The specified transaction is in a invalid state." },
		{ "ERR_251_1746", "The specified transaction has been heuristically commited." },
		{ "ERR_251_1747", "The specified transaction has been heuristically aborted." },
		{ "ERR_251_1748", "The specified transaction cannot be reopened." },
		{ "ERR_251_1749", "There is an invalid value in the current transaction." },
		{ "ERR_251_1750", "The specified transaction id is not valid." },
		{ "ERR_221_1750", "The specified transaction id is not valid." },
		{ "ERR_251_1740", "The specified transaction is already prepared." },
		{ "ERR_251_1762", "The transaction time out value specified is invalid." },
		{ "ERR_251_1763", "The specified transaction already exists." },
		{ "ERR_251_1764", "The specified transaction already exists hueristically." },

		{ "ERR_252_1751", "No valid Brokers available on the territory for the cluster operation." },
		{ "ERR_252_1752", "Broker ${broker} is not found in the cluster publisher's Broker client pool." },
		{ "ERR_252_1753", "Broker ${broker} is already found in the cluster publisher's Broker client pool." },
		{ "ERR_252_1754", "BrokerClusterPublisher is not supported on this version of Broker." },
		{ "ERR_252_1755", "publish/deliver request and wait operation failed." },
		{ "ERR_252_1756", "Cannot include Broker ${broker}. It was not previously excluded from the cluster operations." },
		{ "ERR_252_1757", "Cannot exclude the last single client from the cluster publisher's Broker client pool." },
		
		{ "ERR_274_1760", "A manual increment of a redelivery count was attempted for a client that has automatic increments enabled." },
		{ "ERR_274_1761", "Could not complete operation. A request to check or get events already exists." },
		{ "ERR_277_1770", "Cannot increment the redelivery count of the requested document because the sequence number [${seqn}] does not correspond to any unacknowledged document." },
		{ "ERR_277_1771", "Cannot negatively acknowledge requested document because the sequence number or numbers do not correspond to any unacknowledged document." },
		{ "ERR_277_1772", "Cannot negatively acknowledge requested document because the a duplicate sequence number or numbers was provided." },
		{ "ERR_278_1780", "Cannot increment redelivery counts for a client that does not have redelivery counting enabled." },
		{ "ERR_221_1781", "The territory gateway keep alive value must not be less than zero." },
		{ "ERR_279_1782", "One or more of the operations are not valid poll operations." },

		{ "ERR_281_1723", "The specified queue '${target_queue_id}' is already locked." },
		{ "ERR_281_1724", "The lock on the specified queue '${target_queue_id}' is held by another client." },
		{ "ERR_281_1727", "The specified lock_id is invalid for the queue '${target_queue_id}'." },
		{ "ERR_281_1728", "The specified queue '${target_queue_id}' is not locked." },
		{ "ERR_281_1729", "The specified filter string is invalid." },
		{ "ERR_281_1735", "Cannot insert or modify one or more documents in the queue '${target_queue_id}'.  Permission is denied.  Check the 'can subscribe' permissions in the target client's client group." },
		{ "ERR_281_1801", "The queue browser is not open.  It has been closed, or its connection to the Broker was lost." },
		{ "ERR_281_1805", "The value of 'offset' must not be less than -1." },
		{ "ERR_281_1816", "The number of sequence numbers does not match the number of documents." },
		{ "ERR_281_3435", "Invalid sequence number ${seqn} was passed in." },

		{ "ERR_291_1901", "The keystore type '${value}' is not valid.  It must be PEM or PKCS12." },
		{ "ERR_291_1902", "The truststore type '${value}' is not valid.  It must be PEM or DIR." },
		{ "ERR_291_1903", "The SSL protocol '${value}' is not valid.  It must be ALL, SSLv3, TLSv1, TLSv1.1, TLSv1.2 or TLSv1.3." },
		{ "ERR_291_1904", "The verify depth ${value} is not valid.  It must not be less than zero." },
		{ "ERR_291_1929", "The CRL type '${value}' is not valid.  It must be PEM or DER." },

		{ "ERR_292_2200", "The keystore '${keystore}' could not be read.  Error '${nestedException}' was reported." },
		{ "ERR_292_2201", "The keystore '${keystore}' could not be read because an algorithm it needs is not available.  Error '${nestedException}' was reported." },
		{ "ERR_292_2202", "The keystore '${keystore}' could not be read.  The file is damaged or the password is incorrect.  Error '${nestedException}' was reported." },
		{ "ERR_292_2203", "A certificate in the keystore '${keystore}' could not be loaded.  Error '${nestedException}' was reported." },

		{ "ERR_295_1403", "The input parameter '${param}' is blank.  It must contain a character other than white space." },

		{ "ERR_302_2503", "The client license file '${pathValue}', named by the system property '${pathKey}', is not valid.  No product code could be read from it. ${error}" },

		{ "ERR_221_3437", "The specified prepare timeout is out of range." },
		{ "ERR_221_3438", "The specified prepare timeout action is not valid." },
		{ "ERR_221_3439", "The specified transaction type is invalid." },
		{ "ERR_221_3440", "The specified transaction operation is invalid." },
		{ "ERR_251_1745", "The transaction is not in the appropriate state for the requested operation." },
		{ "ERR_251_1746", "The transaction has been heuristically committed." },
		{ "ERR_251_1747", "The transaction has been heuristically rolled back." },

	     { "BASE_ERR_STRING", "${err_name} (${major}-${minor}): ${err_string}\n"}, 
	     { "BASE_ERR_STRING_CR", "${err_name} (${major}-${minor}): ${err_string}\r\n"}, 
	     { "COMPLETE_ERR_STRING", "${err_name} (${major}-${minor}): ${err_string} (${method}-${id})\n"}, 
	     { "COMPLETE_ERR_STRING_CR", "${err_name} (${major}-${minor}): ${err_string} (${method}-${id})\r\n"}, 
	     { "ERR_DEFAULT", "Error cause unknown."}, 
	     { "ERR_DEFAULT_BADFORMAT", "Internal Error: Cannot format error message.\n"}, 
	     { "ERR_DEFAULT_BADFORMAT_CR", "Internal Error: Cannot format error message.\r\n"}, 
	     { "CACHE_STRING", "Cache for "}, 
	     { "STORAGE_GUARANTEED", "Guaranteed"}, 
	     { "STORAGE_PERSISTENT", "Persistent"}, 
	     { "STORAGE_VOLATILE", "Volatile"}, 

	     { "CLIENT_STRING", "BrokerClient:\n" +
				"  broker_host=${host_name}\n" +
				"  broker_port=${port}\n" +
				"  broker_name=${broker}\n" +
				"  client_group=${group}\n" +
				"  client_id=${id}\n" +
				"  app_name=${app}\n" +
				"  is_connected=${is_connected}\n" +
			     ""}, 
	     { "CLIENT_STRING_CR", "BrokerClient:\r\n" +
				   "  broker_host=${host_name}\r\n" +
				   "  broker_port=${port}\r\n" +
				   "  broker_name=${broker}\r\n" +
				   "  client_group=${group}\r\n" +
				   "  client_id=${id}\r\n" +
				   "  app_name=${app}\r\n" +
				   "  is_connected=${is_connected}\r\n" +
				"", 
			     }, 

			     
	     { "CG_STRING", "clientgroup"}, 
	     { "CG_LIFE_CYCLE_STRING", "lifeCycle"}, 
	     { "CG_LIFE_CYCLE_DOD", "DestroyOnDisconnect"}, 
	     { "CG_LIFE_CYCLE_ED", "ExplicitDestroy"}, 
	     { "CG_REQUIRED_ENCRYPT", "requiredEncryption"}, 
	     { "CG_LABEL_REQUIRED", "accessLabelRequired"}, 

	     { "CLIENT_INFO_STRING", "client"}, 
	     { "CLIENT_GROUP_STRING", "clientGroup"}, 
	     { "APP_NAME_STRING", "appName"}, 
             { "CAN_SHARE_STATE_STRING", "canShareState"},
	     { "STATE_SHARE_LIMIT_STRING", "stateShareLimit"}, 
             { "SHARED_EVENT_ORDERING_STRING", "sharedEventOrdering"},
	     { "FORCED_RECONNECT_STRING", "forcedReconnect"}, 
	     { "HIGH_PUB_SEQN_STRING", "highPubSeqn"}, 
	     { "USER_NAME_STRING", "userName"}, 
	     { "AUTHENTICATOR_NAME_STRING", "authenticatorName"}, 
	     { "ACCESS_LABEL_STRING", "accessLabel"}, 
	     { "ACCESS_LABEL_HINT_STRING", "accessLabelHint"}, 
	     { "CLIENT_QUEUE_LOCKED_STRING", "clientQueueLocked"}, 
	     { "LOCK_INFO_STRING", "lock_info"}, 
	     { "ADMIN_CLIENT_ID_STRING", "admin_id"}, 
	     { "ADMIN_SESSION_ID_STRING", "session_id"}, 
	     { "LOCK_CREATED_STRING", "lockCreated"}, 

	     { "SESSION_INFO_STRING", "session"}, 
	     { "SESSION_ID_STRING", "session_id"}, 
	     { "CONNECTION_ID_STRING", "connection_id"}, 
	     { "IP_ADDRESS_STRING", "ip_address"}, 
	     { "PORT_STRING", "port"}, 
	     { "ENCRYPT_STRING", "encrypt_protocol"}, 
	     { "ENCRYPTVERS_STRING", "encrypt_version"}, 
	     { "ENCRYPTLEVEL_STRING", "encrypt_level"}, 
	     { "AUTH_STRING", "auth_protocol"}, 
	     { "AUTHVERS_STRING", "auth_version"}, 
	     { "SSL_CERT_STRING", "ssl_certificate"}, 
	     { "SSL_SESS_DN_STRING", "distinguished_name"}, 
	     { "SSL_ISSUER_DN_STRING", "issuer_distinguished_name"}, 
	     { "SSL_CERT_STATUS_STRING", "status"}, 
	     { "SSL_SERIAL_NUM_STRING", "serial_number"}, 
	     { "SSL_CERT_BEGINDATE_STRING", "begin_date"}, 
	     { "SSL_CERT_ENDDATE_STRING", "end_date"}, 

	     { "CONNECT_TIME_STRING", "connect_time"}, 
	     { "CREATE_TIME_STRING", "create_time"}, 
	     { "LAST_ACTIVITY_TIME_STRING", "last_activity_time"}, 

	     { "PLATFORM_INFO_STRING", "platform_info"}, 
	     { "DATE_TIME_MSEC_STRING", "MM/dd/yyyy HH:mm:ss.SSS"}, 
	     { "DATE_TIME_STRING", "MM/dd/yyyy HH:mm:ss"}, 
	     { "DATE_ONLY_STRING", "MM/dd/yyyy"}, 

	     // formats for strings with time information only
	     { "TIME_MSEC_ONLY_STRING", "00/00/0000 HH:mm:ss.SSS"}, 
	     { "TIME_ONLY_STRING", "00/00/0000 HH:mm:ss"}, 
	     { "ILLEGAL_DATE_FORMAT", "illegal date format: {0}" }, 

	     { "DESCRIPTOR_STRING", "Connection shared=${conn_share}, " +
				    "State shared=${state_share}, " +
                                        "Shared event ordering=${shared_event_ordering}, " +
				    "Automatic reconnect=${auto_reconnect}, " + 
				    "SSL certificate file=${ssl_cert_file}, " +
				    "SSL distinguished name=${ssl_dist_name}, " +
				    "SSL is encrypted=${ssl_encrypted}, " +
				    "Access label hint=${access_label_hint}"
			}, 
	     { "STRING_ENCRYPT_NO_ENCRYPTION", "None"}, 
	     { "STRING_ENCRYPT_US_EXPORT", "USExport"}, 
	     { "STRING_ENCRYPT_US_DOMESTIC", "USDomestic"}, 
	     { "STRING_ENCRYPT_OTHER", "Other"}, 

	     { "ACL_STRING", "acl"}, 
	     { "ACL_ASSIGNMENT_STRING", "accessControlList"}, 
	     { "CLIENT_ACL_STRING", "userNames"}, 
	     { "ISSUER_ACL_STRING", "authenticatorNames"}, 
	     { "FILTER_STRING", "filter"}, 
	     { "FILTER_ET_STRING", "event_type"}, 
	     { "FILTER_FILTER_STRING", "filter_string"}, 

	     { "SERVER_CLIENT_STRING", "BrokerServerClient:\n" +
				       "  broker_host=${host_name}\n" +
				       "  broker_port=${port}\n" +
			      "", }, 
	     { "SERVER_CLIENT_STRING_CR", "BrokerServerClient:\r\n" +
				          "  broker_host=${host_name}\r\n" +
				          "  broker_port=${port}\r\n" +
			         "", }, 
	     { "LOG_CONFIG_STRING", "logConfig"}, 
	     { "OUTPUTS_STRING", "outputs"}, 
	     { "VALUE_SUFFIX_STRING", "_value"}, 
	     { "TOPICS_STRING", "topics"}, 

	     { "SERVER_LOG_ENTRY_UNKNOWN", "Unknown ${time_stamp} ${entry_msg_id} - ${entry_msg_text}"}, 
	     { "SERVER_LOG_ENTRY_INFO", "Info    ${time_stamp} ${entry_msg_id} - ${entry_msg_text}"}, 
	     { "SERVER_LOG_ENTRY_WARNING", "Warning ${time_stamp} ${entry_msg_id} - ${entry_msg_text}"}, 
	     { "SERVER_LOG_ENTRY_ALERT", "Alert   ${time_stamp} ${entry_msg_id} - ${entry_msg_text}"}, 


	     { "SHARED_ET_STRING", "eventTypeName"}, 
	     { "SHARED_CAN_PUB_STRING", "acceptPublish"}, 
	     { "SHARED_CAN_SUB_STRING", "acceptSubscribe"}, 
	     { "SHARED_IS_SYNC_STRING", "isSynchronized"}, 
	     { "SHARED_SUB_FILTER_STRING", "subscribeFilter"}, 

	     { "SSL_CONFIG_STRING", "sslConfig"}, 
	     { "SSL_CERT_FILE_STRING", "certificateFileName"}, 
	     { "SSL_PASSWORD_STRING", "certificateFilePassword"}, 
	     { "SSL_DN_STRING", "distinguishedName"}, 
	     { "SSL_STATUS_STRING", "ssl_status"}, 
	     { "SSL_ENABLED_STRING", "enabled"}, 
	     { "SSL_ERROR_STRING", "error"}, 
	     { "SSL_DISABLED_STRING", "disabled"}, 
	     { "SSL_NOT_SUPPORTED_STRING", "not supported"}, 
	     { "SSL_UNKNOWN_STRING", "unknown"}, 
	     { "SSL_LEVEL_STRING", "encryption_level"}, 
	     { "SSL_DOMESTIC_STRING", "US Domestic"}, 
	     { "SSL_EXPORT_STRING", "US Export"}, 
	     { "SSL_ERROR_DETAIL_STRING", "error_string"}, 

	     { "SUB_ID_STRING", "subId"}, 
	     { "SUB_EVENT_TYPE_STRING", "eventTypeName"}, 
	     { "SUB_FILTER_STRING", "filter"}, 

	     { "TERR_STRING", "territory"}, 
	     { "TERR_AUTH_TYPE_STRING", "authenticationType"}, 
	     { "TERR_ENCRYPT_LEVEL_STRING", "requiredEncryption"}, 

	     { "TERR_GW_STRING", "gateway"}, 
	     { "TERR_GW_HOST_STRING", "gatewayHost"}, 
	     { "TERR_GW_BROKER_STRING", "gatewayBroker"}, 
	     { "TERR_GW_RHOST_STRING", "remoteHost"}, 
	     { "TERR_GW_RBROKER_STRING", "remoteBroker"}, 
	     { "TERR_GW_RBROKER_DESC_STRING", "remoteBrokerDescription"}, 
	     { "TERR_GW_COMPLETE_STRING", "isComplete"}, 
	     { "TERR_GW_LOCAL_STRING", "isLocal"}, 
	     { "TERR_GW_ACCESS_STRING", "accessibleTerritories"}, 
	     { "TERR_GW_AUTH_TYPE_STRING", "authenticationType"}, 
	     { "TERR_GW_ENCRYPT_LEVEL_STRING", "requiredEncryption"}, 

	     { "SSL_AUTHENTICATED_STRING", "authenticated"}, 
	     { "SSL_UNAUTHENTICATED_STRING", "unauthenticated"}, 
	     { "SSL_ENCRYPTED_STRING", "encrypted"}, 
	     { "SSL_UNENCRYPTED_STRING", "unencrypted"}, 

	     // trace output strings
	     { "TRACE_CREATE_STRING", "Created client"}, 
	     { "TRACE_DESTROY_STRING", "Destroyed client"}, 
	     { "TRACE_CONNECT_STRING", "Connected client"}, 
	     { "TRACE_DISCONNECT_STRING", "Disconnected client"}, 
	     { "TRACE_LOCK_STRING", "Locked client"}, 
	     { "TRACE_UNLOCK_STRING", "Unlocked client"}, 
	     { "TRACE_ADDED_STRING", "Added broker"}, 
	     { "TRACE_REMOVED_STRING", "Removed broker"}, 
	     { "TRACE_PUBLISH_STRING", "Published document"}, 
	     { "TRACE_DELIVER_STRING", "Delivered document"}, 
	     { "TRACE_ENQUEUE_STRING", "Enqueued document"}, 
	     { "TRACE_RECEIVE_STRING", "Received document"}, 
	     { "TRACE_DROP_STRING", "Dropped document"}, 
	     { "TRACE_INSERT_STRING", "Inserted document"}, 
	     { "TRACE_DELETE_STRING", "Deleted document"}, 
	     { "TRACE_PEEK_STRING", "Peeked document"}, 
	     { "TRACE_OTHER_STRING", "Unknown action"}, 

	     { "TRACE_EVENT_STRING", "    event_type_name  = "}, 
		 { "TRACE_EVENT_ID", "    event_id         = "}, 
	     { "TRACE_CLIENT_ID_STRING", "    client_id        = "}, 
	     { "TRACE_SOURCE_ID_STRING", "    from client_id   = "}, 
	     { "TRACE_DEST_ID_STRING", "    dest client_id   = "}, 
	     { "TRACE_RECV_ID_STRING", "    recv client_id   = "}, 
	     { "TRACE_PUB_ID_STRING", "    pub  client_id   = "}, 
	     { "TRACE_FROM_ID_STRING", "    from client_id   = "}, 
	     { "TRACE_INTO_ID_STRING", "    into client_id   = "}, 
	     { "TRACE_BY_ID_STRING", "    by client_id     = "}, 
	     { "TRACE_IP_ADDRESS_STRING", "    ip_address       = "}, 
	     { "TRACE_APP_NAME_STRING", "    app_name         = "}, 
	     { "TRACE_CLIENT_GROUP_STRING", "    client_group     = "}, 
	     { "TRACE_SESSION_ID_STRING", "    session_id       = "}, 
	     { "TRACE_SESSION_COUNT_STRING", "    session_count    = "}, 
	     { "TRACE_AUTH_STRING", "    is_authenticated = "}, 
	     { "TRACE_ENCRYPT_STRING", "    encrypt_level    = "}, 
	     { "TRACE_BROKER_STRING", "    broker           = "}, 
	     { "TRACE_TRACK_ID_STRING", "    track_id         = "}, 
	     { "TRACE_ACTIVATION_STRING", "    activation       = "}, 
	     { "TRACE_BUSINESSCONTEXT_STRING", "    businessContext  = "}, 
	     { "TRACE_FLAGS_STRING", "    flags  = "}, 
	     { "TRACE_LOG_HOST_STRING", "    log_host  = "}, 
	     { "TRACE_LOG_BROKER_STRING", "    log_broker  = "}, 
	     { "TRACE_IS_WIRETAGS_STRING", "    is_WireTags  = "}, 
	     { "TRACE_IS_WIREFORMATVERSION_STRING", "    is_WireFormatVersion  = "}, 
	     { "TRACE_IS_LOCALE_STRING", "    locale  = "}, 
	     { "TRACE_TAG_STRING", "    tag              = "}, 
	     { "TRACE_UNKNOWN_STRING", "    trace_string     = "}, 

 	};
}
