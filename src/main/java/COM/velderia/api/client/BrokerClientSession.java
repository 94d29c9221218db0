package COM.velderia.api.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

/**
 * {@code BrokerClientSession} stores information about a broker client session.
 *  This class handles the attributes:
 *  {@link BrokerClientSession#session_id}, 
 *  {@link BrokerClientSession#connection_id},
 *  {@link BrokerClientSession#ip_address},
 *  {@link BrokerClientSession#port},
 *  {@link BrokerClientSession#encrypt_protocol},
 *  {@link BrokerClientSession#encrypt_version},
 *  {@link BrokerClientSession#encrypt_level},
 *  {@link BrokerClientSession#auth_protocol},
 *  {@link BrokerClientSession#auth_version},
 *  {@link BrokerClientSession#ssl_certificate},
 *  {@link BrokerClientSession#connect_time},
 *  {@link BrokerClientSession#create_time},
 *  {@link BrokerClientSession#last_activity_time},
 *  {@link BrokerClientSession#platform_info}.
 */

public class BrokerClientSession {
    /** *the identifier of the session	*/
	public int session_id;	

	/** *the identifier of the connection	*/
	public int connection_id; 	                                  

	/** *the IP address of the connection	*/
	public int ip_address;	        

	/** *the TCP port of the connection	*/
	public int port;	
	
	/** *the name of the encryption protocol	*/
	public String encrypt_protocol; 

	/** *the version of the encryption protocol	*/
	public String encrypt_version;

	/** *the level of encryption */
	public int encrypt_level;
	
	/** *the name of the authentication protocol	*/
	public String auth_protocol;

	/** *the version of the authentication protocol	*/
	public String auth_version; 

	/** *the SSL certificate for the connection	*/
	public BrokerSSLCertificate ssl_certificate;

	/** *the connect time for the connection	*/
	public BrokerDate connect_time;
	
	/** *the create time for the connection	*/
	public BrokerDate create_time;     

	/** *the time of last activity for the connection	*/
	public BrokerDate last_activity_time;
	
	/** *the platform info for the connection	*/
	public Hashtable platform_info;       


	/* labels for the string form, loaded from the resource bundle */
    private static String SESSION_INFO_STRING  = null; 
    /**
     * Each label is set at most once, by toString, from the resource bundle. Until then it is null
     * and prints as the text null.
     */
    private static String SESSION_ID_STRING  = null; 
	private static String CONNECTION_ID_STRING  = null; 
	private static String IP_ADDRESS_STRING = null;      
	private static String PORT_STRING  = null;
	private static String ENCRYPT_STRING  = null;    
	private static String ENCRYPTVERS_STRING  = null;    
	private static String ENCRYPTLEVEL_STRING  = null;    
	private static String AUTH_STRING  = null;  
	private static String AUTHVERS_STRING  = null;		     
	private static String CONNECT_TIME_STRING  = null;
	private static String CREATE_TIME_STRING  = null;
	private static String LAST_ACTIVITY_TIME_STRING  = null;
	private static String PLATFORM_INFO_STRING  = null; 	 

		
	public BrokerClientSession() {
        // empty session
	}
	     
	/**
	 * platform_info is not set here; it stays null unless assigned directly, and toString then
	 * omits it.
	 */
	public BrokerClientSession(int new_session_id, 	
								int new_connection_id,                                                         			
								int new_ip_address,
								int new_port,
								String new_encrypt_protocol, 
								String new_encrypt_version, 
								int new_encrypt_level,
								String new_auth_protocol, 
								String new_auth_version, 
                                BrokerSSLCertificate new_ssl_certificate,
								BrokerDate new_connect_time, 
								BrokerDate new_create_time, 
								BrokerDate new_last_activity_time) {
		/* [session info] section	*/
		this.session_id = new_session_id;	
		this.connection_id = new_connection_id; 	                                  
		this.ip_address =new_ip_address;	        
		this.port = new_port ;	
	
		//[encryption info] section	
		this.encrypt_protocol =new_encrypt_protocol;
		this.encrypt_version =new_encrypt_version;
		this.encrypt_level = new_encrypt_level;

		//[authentication info] section	

		this.auth_protocol = new_auth_protocol;
		this.auth_version  = new_auth_version; 
		this.ssl_certificate =new_ssl_certificate;

		//[various times] section
		this.connect_time = new_connect_time; 
		this.create_time = new_create_time;     
		this.last_activity_time = new_last_activity_time;
	}
	
        /** Returns a string that represents the value of this object */
	public String toString() {
		StringBuffer buf = new StringBuffer();
        // A default BrokerDate serves as the unset marker: times equal to it are left out, just
        // like null ones.
        BrokerDate forever = new BrokerDate(); 

        // The load runs only while SESSION_INFO_STRING is null and a bundle exists. A missing key
        // ends it early, leaving that label and all later ones null. Because SESSION_INFO_STRING
        // is assigned first, a partial load is not retried.
        if(SESSION_INFO_STRING == null && BrokerException._rb != null) {
            try {
                SESSION_INFO_STRING = BrokerException._rb.getString("SESSION_INFO_STRING");     /* session_info */
                SESSION_ID_STRING = BrokerException._rb.getString("SESSION_ID_STRING");     /* session_id */
                CONNECTION_ID_STRING = BrokerException._rb.getString("CONNECTION_ID_STRING");                          /* connection_id */
                IP_ADDRESS_STRING = BrokerException._rb.getString("IP_ADDRESS_STRING");               /* ip_address */
                PORT_STRING = BrokerException._rb.getString("PORT_STRING");                             /* port */
                ENCRYPT_STRING = BrokerException._rb.getString("ENCRYPT_STRING");                                 /* encrypt */
                ENCRYPTVERS_STRING = BrokerException._rb.getString("ENCRYPTVERS_STRING");                         /* encrypt_version */
                ENCRYPTLEVEL_STRING = BrokerException._rb.getString("ENCRYPTLEVEL_STRING");                        /* encrypt_level */
                AUTH_STRING = BrokerException._rb.getString("AUTH_STRING");                                           /* auth */ 
                AUTHVERS_STRING = BrokerException._rb.getString("AUTHVERS_STRING");                          /* auth_version */
                CONNECT_TIME_STRING = BrokerException._rb.getString("CONNECT_TIME_STRING");                          /* connect_time */
                CREATE_TIME_STRING = BrokerException._rb.getString("CREATE_TIME_STRING");                          /* create_time */
                LAST_ACTIVITY_TIME_STRING = BrokerException._rb.getString("LAST_ACTIVITY_TIME_STRING");             /* last_activity_time */
                PLATFORM_INFO_STRING = BrokerException._rb.getString("PLATFORM_INFO_STRING");                 /* platform_info */
            } catch (MissingResourceException e) {}
        }
        
		
		buf.append(SESSION_INFO_STRING  + " {");    						   /*session_info */
		BrokerPacked.indentString(buf,1);
		buf.append(SESSION_ID_STRING + " = " + session_id+ ";");
		BrokerPacked.indentString(buf,1);
		buf.append(CONNECTION_ID_STRING + " = " + connection_id+ ";");
		BrokerPacked.indentString(buf,1);
		// ip_address holds the four bytes high byte first. For example, 0x0A000102 prints as
		// 10.0.1.2. The & 0xff keeps bytes of 128 and above positive after the sign-extending
		// shift.
		buf.append(IP_ADDRESS_STRING + " = " + 
                ((ip_address  >> 24) & 0xff) + "." +
                ((ip_address  >> 16) & 0xff) + "." +
                ((ip_address  >> 8) & 0xff) + "." +
                ((ip_address) & 0xff) + ";");
		BrokerPacked.indentString(buf, 1);
		buf.append(PORT_STRING + " = " + port+ ";");
		// The encryption lines appear only when a protocol is set; a null version still prints,
		// inside quotes.
		if (encrypt_protocol != null) {            /* encrypt */				   			
			BrokerPacked.indentString(buf, 1);						
			buf.append(ENCRYPT_STRING  +" = " + "\"" + encrypt_protocol + "\"" + ";");
			BrokerPacked.indentString(buf, 1);					
			buf.append(ENCRYPTVERS_STRING + " = " + "\"" + encrypt_version + "\"" + ";");
			BrokerPacked.indentString(buf, 1);

			// encryption level
			if((encrypt_level >= 0) && (encrypt_level <= 2)) {
				// Levels outside 0 to 2 fall back to entry 0, so the array index stays in bounds.
				buf.append(ENCRYPTLEVEL_STRING  +" = " + BrokerConnectionDescriptor.encrypt_levels[encrypt_level]+ ";");
			} else {
				buf.append(ENCRYPTLEVEL_STRING  +" = " + BrokerConnectionDescriptor.encrypt_levels[0]+ ";");
            }				   	
		}
		// The match on SSL is case-sensitive. Any other protocol omits both the auth lines and the
		// certificate.
		if ((auth_protocol != null)				/* authentication */
        && (auth_protocol.equals("SSL"))) {	
			BrokerPacked.indentString(buf,1);
			buf.append(AUTH_STRING +" = " + "\"" + auth_protocol + "\"" + ";");
			BrokerPacked.indentString(buf,1);		                                    			
			buf.append(AUTHVERS_STRING +" = " +"\"" + auth_version + "\"" + ";"); 
                                				
			if (ssl_certificate != null) 					
				buf.append(ssl_certificate.toString(1));				
		}
		if ((connect_time != null) && !(connect_time.equals(forever))) {        /*connect_time */
            BrokerPacked.indentString(buf, 1);
            buf.append(CONNECT_TIME_STRING + " = " + "\"" + connect_time + "\"" + ";");
		}
		if ((create_time != null) && !(create_time.equals(forever))) {            /*create_time */
            BrokerPacked.indentString(buf, 1);
            buf.append(CREATE_TIME_STRING + " = " + "\"" + create_time + "\"" + ";");		    
		}
		if ((last_activity_time != null) && !(last_activity_time.equals(forever))) {   /* last_activity_time */
            BrokerPacked.indentString(buf, 1);
            buf.append(LAST_ACTIVITY_TIME_STRING + " = " + "\"" + last_activity_time + "\"" + ";");
		}	
			
		if ((platform_info != null) && (platform_info.size() > 0)) {        	/* platform_info */
            BrokerPacked.indentString(buf, 1);
            buf.append(PLATFORM_INFO_STRING + " = {");
				boolean first = true;
				// first is cleared in the loop update after the first pass, so a comma goes before
				// every entry except the first. Hashtable gives the keys in no fixed order.
				for(Enumeration enumeration = platform_info.keys(); enumeration.hasMoreElements(); first = false) {
					// Keys and values must be Strings or the casts throw ClassCastException.
					// Values are escaped; keys are written as they are.
					String key = (String)enumeration.nextElement();
					if(!first) 
						buf.append(","); 
						 
					BrokerPacked.indentString(buf, 2);
					buf.append("{ \"" + key + "\", \"");
					BrokerPacked.appendEscaped(buf, (String)platform_info.get(key));
					buf.append("\" }");
				}
				BrokerPacked.indentString(buf, 1);
				buf.append("};");
		}
		// Indent level 0 closes the block at the outer margin.
		BrokerPacked.indentString(buf, 0);
		buf.append("};" + BrokerPacked.newline);
		return buf.toString();
	}
}
