package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLCertificate;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/** This class denotes
 *  administration-specific connections between the client program and the
 * 	broker process.
 *  There is one BrokerServerClient object per server connection.
 */
public class BrokerServerClient {

    /** Broker server process is starting */
    public static final int SERVER_STATUS_STARTING = 1;
    /** Broker server process is fully started */
    public static final int SERVER_STATUS_RUNNING = 2;
    /** Broker server process is in the process of shutting down */
    public static final int SERVER_STATUS_STOPPING = 3;
    /** Broker server process has stopped */
    public static final int SERVER_STATUS_STOPPED = 4;
    /** Occurs if some error occurs */
    public static final int SERVER_STATUS_ERROR = -1;

    /** SSL support is available and activated */
    public static final int SSL_STATUS_ENABLED  = 0;
    /** SSL error */
    public static final int SSL_STATUS_ERROR = -1;
    /** SSL support is available but is not being used */
    public static final int SSL_STATUS_DISABLED = -2;
    /** SSL support is not available */
    public static final int SSL_STATUS_NOT_SUPPORTED = -3;

    /** Special constant for the range of the BrokerLogEntry objects to
     * return: retrieve all records */
    public static final int SERVER_LOG_ALL_ENTRIES = -1;

    private BrokerConnectionDescriptor descriptor;

    private String host_name;
    /**
     * Port as the caller named it. Used in messages, in host strings and by the monitor calls.
     */
    private int    base_port;
    /**
     * Port actually dialled. Below base_port by 1 or 2 when SSL is in use.
     */
    private int    port;

    /**
     * Next request id for this session, kept in 1..9999999. Read and advanced only under the lock
     * on this.
     */
    private int next_req_id;

    /**
     * Guarded by the lock on this. True while one thread runs connectToBroker inside
     * sendWithReconnect.
     */
    boolean is_reconnecting;
    /**
     * Set only after a session starts, and cleared by destroy and stopProcess even when their
     * request fails.
     */
    boolean connected;		/* true if connection is currently active */
    /**
     * Set by getReply when the current conn reports a closed or bad session.
     */
    boolean dead_session; // true if current session is dead

    /**
     * 1 while a connection loss has been reported to the callback and no reconnect has followed, 0
     * otherwise.
     */
    private int conn_cb_state;
    private BrokerServerConnectionCallback conn_cb_obj;
    private Object conn_cb_data;

    /**
     * Index into BrokerClient.PROTOCOL_VERSIONS agreed during startSession. Several calls refuse
     * to run below index 1 or 4.
     */
    private int protocol_version;

    /**
     * Assigned from the init reply. Sent with every request and cleared from conn on close.
     */
    int sess_id;
    BrokerConnection conn;

    /**
     * broker_host may carry ":port". The descriptor, if any, controls SSL, locale, connection
     * sharing and automatic reconnect. The constructor connects and starts a session, so a
     * returned object is always connected.
     */
    public BrokerServerClient(String broker_host, BrokerConnectionDescriptor desc)
	throws BrokerException
    {
	try {
	    if (broker_host == null)
		throw new BrokerNullParameterException(8302, 1400,
		     "broker_host");

	    host_name = broker_host;
	    // A new descriptor is built from desc and kept, rather than desc itself.
	    if (desc != null)
		descriptor = new BrokerConnectionDescriptor(desc);
	    else
		descriptor = null;

	    // Order matters: initPort sets host_name, base_port and port, which connectToBroker then
	    // uses.
	    initPort();
	    connectToBroker();
	}
	catch(BrokerException ex) {
	    ex.tag("BrokerServerClient");
	    throw ex;
	}
    }
    
    /**
     * Destroys server connection and terminates session.
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException security exception or broker error
     */
    public void destroy()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8304, 1230);
	    try {
		int req_id;
		// The session is torn down in the finally block whether the close request succeeds, times
		// out or fails. connected is cleared first, so later calls fail fast with
		// BrokerInvalidClientException.
		req_id = sendWithReconnect("sv.close", "\n", null);

		BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)			/* timed out */
		    throw new BrokerTimeoutException(8305, 1450);
		if (reply.reply_type != 2) {
		    if (reply.reply_type == 1)
			BrokerClient.defaultBrokerException(8306, reply);
		    else
			BrokerClient.defaultBrokerException(8307, null);
		}
	    } finally {
		connected = false;
	        conn.release();
		conn.clearSession(sess_id);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.destroy");
	    throw ex;
	}
    }

    /**
     * Gets administrative ACL for this server.
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException security exception or broker error
     */
    public BrokerAccessControlList getAdminACL()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8320, 1230);

	    int req_id = sendWithReconnect("sv.getdnal", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8321, 1450);
	    if (reply.reply_type == 2) {
		return BrokerAccessControlList.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 81)
		    throw new BrokerSecurityException(8322, 1443);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8323,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8324, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8325, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getAdminACL");
	    throw ex;
	}
	// Reached only if defaultBrokerException returns without throwing. The other methods' trailing
	// returns are the same.
	return null;
    }

    /**
     * Sets administrative ACL for this server.
     * @param acl new administrative ACL
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerNullParameterException null parameter
     * @exception BrokerTimeoutException timeout
     * @exception BrokerInvalidAccessListException access list not valid
     * @exception BrokerNoPermissionException insufficient privilege to change ACL
     * @exception BrokerSecurityException ACL would block access by this client
     * @exception BrokerException broker error
     */
    public void setAdminACL(BrokerAccessControlList acl)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8326, 1230);
	    if (acl == null)
		throw new BrokerNullParameterException(8327, 1400,
		     "acl");

	    StringBuffer buf = new StringBuffer();
	    acl.appendString(buf);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.setdnal", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8328, 1450);
	    if (reply.reply_type == 2) {
		return;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 31)
		    throw new BrokerInvalidAccessListException(8329,
							       1580);
		else if (reply.err_code == 81)
		    throw new BrokerSecurityException(8330, 1443);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8331,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8332, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8333, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.setAdminACL");
	    throw ex;
	}
    }

    /**
     * Get the list of distinguished names for a certifying authority
     * certificate file.
     *
     * @param certificate_file CA certificate file name
     * @param password password for certificate file
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerNullParameterException null parameter
     * @exception BrokerTimeoutException timeout
     * @exception BrokerFileNotFoundException file not found
     * @exception BrokerNoPermissionException invalid certificate file or password
     * @exception BrokerSecurityException operation not permitted
     * @exception BrokerException broker error
     */
    public String[] getDNsFromCertFile(String certificate_file, String password)
        throws BrokerException
    {
        try {
            if (connected == false)
                throw new BrokerInvalidClientException(8334, 1230);
            if (certificate_file == null)
                throw new BrokerNullParameterException(8991, 
		    1400, "certificate_file");
            // A missing password is sent as an empty quoted string.
            if (password == null)
                password = "";

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            BrokerClient.appendQuoted(buf, certificate_file);
            buf.append(" ");
            BrokerClient.appendQuoted(buf, password);
            buf.append("\n");

            int req_id = sendWithReconnect("sv.certdns", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
            if (reply == null)                  /* timed out */
                throw new BrokerTimeoutException(8335, 1450);
            if (reply.reply_type == 2) {
                return BrokerClient.parseNameList(reply.reply_string);
            }
            else if (reply.reply_type == 1) {	/* reply type ERROR */
                if (reply.err_code == 32)
                    throw new BrokerFileNotFoundException(8336,
                         1129, certificate_file);
                else if (reply.err_code == 54)
                    throw new BrokerNoPermissionException(8453,
                        1381, certificate_file);
                else if (reply.err_code == 30)
                    throw new BrokerNoPermissionException(8337,
                        1381, certificate_file);
                else if (reply.err_code == 55)
                    throw new BrokerNoPermissionException(8454,
                        1384, certificate_file);
                else if (reply.err_code == 81)
                    throw new BrokerSecurityException(8338,
                     1443);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8339,
                         1382);
                else
                    BrokerClient.defaultBrokerException(8340, reply);
            }
            else
                BrokerClient.defaultBrokerException(8341, null);
        } catch(BrokerException ex) {
            ex.tag("BrokerServerClient.getDNsFromCertFile");
            throw ex;
        }
        return null;
    }


    /**
     * Get the list of distinguished names for a root certifying authority
     * certificate file.
     *
     * @param certificate_file CA certificate file name
     * @param password password for certificate file
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerNullParameterException null parameter
     * @exception BrokerTimeoutException timeout
     * @exception BrokerFileNotFoundException file not found
     * @exception BrokerNoPermissionException invalid certificate file or password
     * @exception BrokerSecurityException operation not permitted
     * @exception BrokerException broker error
     */
    public String[] getRootDNsFromCertFile(String certificate_file, String password)
        throws BrokerException
    {
        try {
            if (connected == false)
                throw new BrokerInvalidClientException(6186, 1230);
            if (certificate_file == null)
                throw new BrokerNullParameterException(8992, 1400,
                     "certificate_file");
            if (password == null)
                password = "";

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            BrokerClient.appendQuoted(buf, certificate_file);
            buf.append(" ");
            BrokerClient.appendQuoted(buf, password);
            buf.append("\n");

            int req_id = sendWithReconnect("sv.rootdns", buf.toString(), null);
            BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
            if (reply == null)                  /* timed out */
                throw new BrokerTimeoutException(8968, 1450);
            if (reply.reply_type == 2) {
                return BrokerClient.parseNameList(reply.reply_string);
            }
            else if (reply.reply_type == 1) {	/* reply type ERROR */
                if (reply.err_code == 32)
                    throw new BrokerFileNotFoundException(8969,
                         1129, certificate_file);
                else if (reply.err_code == 54)
                    throw new BrokerNoPermissionException(8970,
                        1381, certificate_file);
                else if (reply.err_code == 30)
                    throw new BrokerNoPermissionException(8971,
                        1381, certificate_file);
                else if (reply.err_code == 55)
                    throw new BrokerNoPermissionException(8972,
                        1384, certificate_file);
                else if (reply.err_code == 81)
                    throw new BrokerSecurityException(8973,
                         1443);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8974,
                         1382);
                else
                    BrokerClient.defaultBrokerException(8975, reply);
            }
            else
                BrokerClient.defaultBrokerException(8976, null);
        } catch(BrokerException ex) {
            ex.tag("BrokerServerClient.getRootDNsFromCertFile");
            throw ex;
        }
        return null;
    }


    /**
     * Get the currently-active SSL configuration of the broker.
     * The certificate contents are not returned; only the file name.
     *
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerSecurityException operation not permitted
     * @exception BrokerException broker error
     * @exception BrokerNoPermissionException
     * @return BrokerSSLConfig structure reporting status
     */
    public BrokerSSLConfig getActiveSSLConfig()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8342, 1230);

	    int req_id = sendWithReconnect("sv.getsslcfg", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8343, 1450);
	    if (reply.reply_type == 2) {
		return BrokerSSLConfig.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 81)
		    throw new BrokerSecurityException(8344, 1443);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8345,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8346, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8347, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getActiveSSLConfig");
	    throw ex;
	}
	return null;
    }

    /**
     * Get the saved SSL configuration of the broker.
     * The certificate contents are not returned, only the file name.
     *
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerSecurityException operation not permitted
     * @exception BrokerException broker error
     * @exception BrokerNoPermissionException
     * @return BrokerSSLConfig structure reporting status
     */
    public BrokerSSLConfig getSavedSSLConfig()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8348, 1230);

	    // Same request as getActiveSSLConfig, distinguished only by the " -saved" flag.
	    int req_id = sendWithReconnect("sv.getsslcfg", " -saved\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8349, 1450);
	    if (reply.reply_type == 2) {
		return BrokerSSLConfig.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 81)
		    throw new BrokerSecurityException(8350, 1443);
		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8351,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8352, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8353, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getSavedSSLConfig");
	    throw ex;
	}
	return null;
    }

    /**
     * Set SSL parameters for broker.  A null certificate file clears
     * the SSL configuration.
     *
     * @param certificate_file certificate file name
     * @param password certificate file password
     * @param distinguished_name allowed authentication service distinguished
     * name
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerNullParameterException
     * @exception BrokerFileNotFoundException
     * @exception BrokerNoPermissionException
     * @exception BrokerUnknownNameException
     * @exception BrokerSecurityException
     * @exception BrokerException
     */
    public void setSSLConfig(String certificate_file, String password,
			     String distinguished_name)
	throws BrokerException
    {
	try {
	    setSSLConfigInternal(certificate_file, password, distinguished_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerServerClient.setSSLConfig");
	    throw ex;
	}
    }

    /**
     * Set SSL parameters for broker.
     *
     * @param new_config Certificate file, password, and list of
     * allowed authentication service
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerNullParameterException
     * @exception BrokerFileNotFoundException
     * @exception BrokerNoPermissionException
     * @exception BrokerUnknownNameException
     * @exception BrokerSecurityException
     * @exception BrokerException
     */
    public void setSSLConfig(BrokerSSLConfig new_config)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8450, 1230);
	    if (new_config == null)
		throw new BrokerNullParameterException(8451,
		     1400, "new_config");
	    // Checked here as well so this overload reports the field path
	    // new_config.distinguished_name under its own code.
	    if (new_config.certificate_file != null &&
		new_config.distinguished_name == null) {
		throw new BrokerNullParameterException(8452,
		     1400, "new_config.distinguished_name");
	    }

	    setSSLConfigInternal(new_config.certificate_file, new_config.password,
				 new_config.distinguished_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerServerClient.setSSLConfig(BrokerSSLConfig)");
	    throw ex;
	}
    }

    /**
     * A non-null certificate_file requires a distinguished_name, and a missing password is sent as
     * "". A null certificate_file clears the configuration by sending three empty quoted strings.
     * Error exceptions name certificate_file, which is "" in that case.
     */
    private void setSSLConfigInternal(String certificate_file, String password,
        String distinguished_name)
        throws BrokerException
    {
        if (connected == false)
            throw new BrokerInvalidClientException(8354, 1230);

        if (certificate_file != null) {
            if (password == null)
                password = "";
            
            if (distinguished_name == null)
                throw new BrokerNullParameterException(8355,
                      1400, "distinguished_name");
        }
        else {
            certificate_file = "";
            password = "";
            distinguished_name = "";
        }

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        BrokerClient.appendQuoted(buf, certificate_file);
        buf.append(" ");
        BrokerClient.appendQuoted(buf, password);
        buf.append(" ");	
        BrokerClient.appendQuoted(buf, distinguished_name);
        buf.append("\n");

        int req_id = sendWithReconnect("sv.setsslcfg", buf.toString(), null);

        BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
        if (reply == null)                      /* timed out */
            throw new BrokerTimeoutException(8356, 1450);
        if (reply.reply_type != 2) {
            if (reply.reply_type == 1) {
                if (reply.err_code == 32)
                    throw new BrokerFileNotFoundException(8357,
                         1129, certificate_file);
                else if (reply.err_code == 54)
                    throw new BrokerNoPermissionException(8448,
                        1381, certificate_file);
                else if (reply.err_code == 30)
                    throw new BrokerNoPermissionException(8358,
                        1381, certificate_file);
                else if (reply.err_code == 55)
                    throw new BrokerNoPermissionException(8449,
                        1384, certificate_file);
                else if (reply.err_code == 48)
                    throw new BrokerUnknownNameException(8359, 
                        1520, certificate_file);
                else if (reply.err_code == 31)
                    throw new BrokerUnknownNameException(8455, 
                        1520, certificate_file);
                else if (reply.err_code == 65)
                    throw new BrokerSecurityException(8987, 
		        1435);
                else if (reply.err_code == 81)
                    throw new BrokerSecurityException(8360, 1443);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8361,
                                                          1382);
                else
                    BrokerClient.defaultBrokerException(8362, reply);
            }
            else
                BrokerClient.defaultBrokerException(8363, null);
        }
     }

    /**
     * Gets SSL status for broker.
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException error
     * @exception BrokerNoPermissionException
     * @return  BrokerSSLStatus indicating whether SSL is enabled
     */
     public BrokerSSLStatus getSSLStatus()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8364, 1230);

	    int req_id = sendWithReconnect("sv.getsslstat", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8365, 1450);
	    if (reply.reply_type == 2) {
		return BrokerSSLStatus.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8366,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8367, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8368, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getSSLStatus");
	    throw ex;
	}
	return null;
    }

    /**
     * Return the host name associated with this broker.
     */
    public String getHostName()
    {
	return host_name;
    }

     /**
      * Return the port being used by this broker.
      * @exception BrokerInvalidClientException  client not initialized
      * @exception BrokerTimeoutException timeout
      * @exception BrokerException other error
      * @exception BrokerNoPermissionException
      * @see getHostName
      */
     public int getActivePort()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8369, 1230);

	    int req_id = sendWithReconnect("sv.getport", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8370, 1450);
	    if (reply.reply_type == 2) {
		// The port is the leading number of the reply text.
		int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
		int port = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		return port;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8371,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8372, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8373, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getActivePort");
	    throw ex;
	}
	return 0;
    }

    /**
     * Return the active executable name and data directory.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     * @see getHostName
     * @see getActivePort
     */
     public BrokerProcessInfo getActiveProcessInfo()
	throws BrokerException
    {
	BrokerProcessInfo proc_info;

	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8484, 1230);

	    int req_id = sendWithReconnect("sv.getprocinfo", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8485, 1450);
	    if (reply.reply_type == 2) {
		proc_info = new BrokerProcessInfo();

		int start   = 0;
		int end;

		// Two quoted strings in order, executable name then data directory. start = end + 1 skips
		// the separator.
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, start);
		proc_info.executable_name = 
		    BrokerConnection.parseQuotedStringFromString(reply.reply_string, start);

		start = end + 1;
		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, start);
		proc_info.data_directory = 
		    BrokerConnection.parseQuotedStringFromString(reply.reply_string, start);

		return proc_info;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8486,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8487, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8488, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getActiveProcessInfo");
	    throw ex;
	}
	return null;
    }

    /**
     * Get log configuration for broker.
     *
     * @return log configuration information
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerNoPermissionException
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public BrokerLogConfig getLogConfig()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8456, 1230);

	    int req_id = sendWithReconnect("sv.getlogcfg", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8457, 1450);
	    if (reply.reply_type == 2) {
		return BrokerLogConfig.createFromString(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8458,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8459, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8460, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getLogConfig");
	    throw ex;
	}
	return null;
    }

    /**
     * Set log configuration for broker.
     *
     * @param log_config a BrokerLogConfig object containing the desired log
     * file configuration
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerInvalidLogConfigException log configuration not valid
     * @exception BrokerNoPermissionException no permission to modify log cfg
     * @exception BrokerNullParameterException null parameter value
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public void setLogConfig(BrokerLogConfig log_config)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8461, 1230);

	    if (log_config == null)
		throw new BrokerNullParameterException(8462,
		     1400, "log_config");

	    StringBuffer buf = new StringBuffer();
	    log_config.appendString(buf);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.setlogcfg", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8463, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 36)
			throw new BrokerInvalidLogConfigException(8494,
				1620, reply.reply_string);
		    else if (reply.err_code == 13)
			throw new BrokerNoPermissionException(8464,
							      1382);
		    else if (reply.err_code == 16) {
			throw new BrokerFailureException(9091,
							     2017);
		    }
		    else if (reply.err_code == 55) {
			throw new BrokerFailureException(9092,
							     2016);
		    }
		    else if (reply.err_code == 18) {
			throw new BrokerFailureException(9093,
							     2018);
		    }
		    else
			BrokerClient.defaultBrokerException(8465, reply);
		}
		else
		    BrokerClient.defaultBrokerException(8466, null);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.setLogConfig");
	    throw ex;
	}
    }

    /**
     * Get the current log status for the active broker.
     * The monitor on the broker host is asked first; the server
     * connection is used if the monitor cannot answer.
     *
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerIncompatibleVersionException broker too old
     * @exception BrokerNoPermissionException
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public BrokerServerLogInfo getServerLogStatus()
	throws BrokerException
    {
	try {
	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);	// throws exceptions
	    } catch (BrokerException ex) {}		// ignore -- mc == null

	    // The monitor on the broker host is asked first, using base_port, and is always destroyed.
	    // A permission refusal from it is final. Any other monitor failure falls back to the
	    // server connection. The connected check comes only after the monitor attempt, so a
	    // disconnected client can still get an answer from the monitor.
	    if (mc != null) {
		try {
		    return mc.getServerLogStatus(base_port);
		} catch (BrokerNoPermissionException ex) {
		    throw ex;
		} catch (BrokerException ex) {
		    // fall back to the server connection
		} finally {
		    mc.destroy();
		}
	    }

	    if (connected == false)
		throw new BrokerInvalidClientException(9305, 1230);

	    // The sv.logstats fallback needs protocol index 1 or higher.
	    if (protocol_version < 1)
		throw new BrokerIncompatibleVersionException(9339, 
		     1207);

	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.logstats", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(9306, 1450);
	    if (reply.reply_type == 2) {
		return BrokerServerLogInfo.parseInfo(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(9307,
							  1382);
		else
		    BrokerClient.defaultBrokerException(9308, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(9309, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getServerLogStatus");
	    throw ex;
	}
	return null;
    }

    /**
     * Get a range of BrokerServerLogEntry records from the log
     * of the active broker.
     * For listing all entries use the special constant
     * SERVER_LOG_ALL_ENTRIES.
     * Negative numbers other than SERVER_LOG_ALL_ENTRIES are illegal.
     *
     * @return array of BrokerServerLogEntry records
     * @param first_entry the timestamp on the first entry to access
     * @param locale language to match (the null string means any locale)
     * @param num_entries number of entries to retrieve.
     * Use SERVER_LOG_ALL_ENTRIES to retrieve all
     * remaining entries.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerNoPermissionException
     * @exception BrokerOutOfRangeException num_entries < -1
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
    */
    public BrokerServerLogEntry[] getServerLogEntries(BrokerDate first_entry,
						      String locale,
						      int num_entries)
	throws BrokerException
    {
	try {
	    if (locale == null)
		locale = "";

	    // SERVER_LOG_ALL_ENTRIES is -1. Anything below it is rejected before either the monitor or
	    // the server sees it.
	    if (num_entries < -1)
		throw new BrokerOutOfRangeException(9315,
		     2422);

	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);	// throws exceptions
	    } catch (BrokerException ex) {}		// ignore -- mc == null

	    // Same fallback rule as getServerLogStatus: only a permission refusal from the monitor
	    // stops the server request.
	    if (mc != null) {
		try {
		    return mc.getServerLogEntries(base_port, first_entry, locale, num_entries);
		} catch (BrokerNoPermissionException ex) {
		    throw ex;
		} catch (BrokerException ex) {
		    // fall back to the server connection
		} finally {
		    mc.destroy();
		}
	    }

	    if (connected == false)
		throw new BrokerInvalidClientException(9316, 1230);

	    if (protocol_version < 1)
		throw new BrokerIncompatibleVersionException(9340, 
		     1207);

	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append(' ');
	    // A null start date is sent as 0. Otherwise milliseconds are truncated to whole seconds,
	    // so 1500 ms becomes 1.
	    if (first_entry == null)
		buf.append('0');
	    else {
		long time = first_entry.getJavaDate().getTime();
		buf.append(time/1000);
	    }
	    buf.append(' ');
	    buf.append(num_entries);
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, locale);
	    buf.append(' ');
	    // Locale "C" asks for ASCII text. Every other locale, including the empty "any" locale,
	    // asks for Unicode.
	    if (locale.equals("C"))
		buf.append("ASCII");
	    else
		buf.append("Unicode");
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.getlogmsgs", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(9317, 1450);
	    if (reply.reply_type == 2) {
		return BrokerServerLogEntry.parseInfos(reply.reply_string);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(9318,
							  1382);
		else
		    BrokerClient.defaultBrokerException(9319, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(9320, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getServerLogEntries");
	    throw ex;
	}
	return null;
    }

    /**
     * Delete BrokerServerLogEntry records from the server log file
     * that are older than the specified date.
     *
     * @param older_than the entries to delete
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerNoPermissionException
     * @exception BrokerNullParameterException null parameter
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
    */
    public void pruneServerLog(BrokerDate older_than)
	throws BrokerException
    {
	try {
	    if (older_than == null)
		throw new BrokerNullParameterException(9327,
		     1400, "older_than");

	    // Monitor-side pruning is attempted first and its errors are ignored. The server log is
	    // pruned afterwards regardless, so both are pruned when both are reachable.
	    BrokerMonitorClient mc = null;
	    try {
		mc = new BrokerMonitorClient(host_name);	// throws exceptions
	    } catch (BrokerException ex) {}		// ignore -- mc == null

	    if (mc != null) {
		try {
		    mc.pruneMonitorLog(base_port, older_than);
		} catch (BrokerException ex) {
		    // don't change anything
		} finally {
		    mc.destroy();
		}
	    }

	    if (connected == false)
		throw new BrokerInvalidClientException(9328, 1230);

	    if (protocol_version < 1)
		throw new BrokerIncompatibleVersionException(9341, 
		     1207);

	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(base_port);
	    buf.append(' ');
	    {
		// Cutoff sent in whole seconds, truncated from milliseconds.
		long time = older_than.getJavaDate().getTime();
		buf.append(time/1000);
	    }
	    buf.append(' ');
	    // Fixed trailing field of the sv.prunelog request.
	    buf.append('0');
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.prunelog", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(9329, 1450);
	    if (reply.reply_type == 2) {
		return;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(9330,
							  1382);
		else
		    BrokerClient.defaultBrokerException(9331, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(9332, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.pruneServerLog");
	    throw ex;
	}
    }

    /**
     * Return the license for the running broker.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     */
     public String getLicense()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8385, 1230);

	    int req_id = sendWithReconnect("sv.getlicense", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8386, 1450);
	    if (reply.reply_type == 2) {
		int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, 0);
		String license = 
		    BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
		return license;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8387,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8388, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8389, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getLicense");
	    throw ex;
	}
	return null;
    }

    /**
     * Set the license for the running broker.
     * @param license new license string
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerInvalidLicenseException  license not valid
     * @exception BrokerNoPermissionException no permission to set license
     * @exception BrokerNullParameterException license parameter value has null value
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public void setLicense(String license)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8390, 1230);

	    if (license == null)
		throw new BrokerNullParameterException(8391,
		     1400, "license");

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, license);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.setlicense", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8392, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 35)
			throw new BrokerInvalidLicenseException(8393,
				1610);
		    else if (reply.err_code == 13)
			throw new BrokerNoPermissionException(8394,
							      1382);
		    else if (reply.err_code == 16) {
			throw new BrokerFailureException(9094,
							     2017);
		    }
		    else if (reply.err_code == 55) {
			throw new BrokerFailureException(9095,
							     2016);
		    }
		    else if (reply.err_code == 18) {
			throw new BrokerFailureException(9096,
							     2018);
		    }
		    else
			BrokerClient.defaultBrokerException(8395, reply);
		}
		else
		    BrokerClient.defaultBrokerException(8396, null);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.setLicense");
	    throw ex;
	}
    }

    /**
     * Returns the server description.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     */
     public String getDescription()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8525, 1230);

	    int req_id = sendWithReconnect("sv.getdesc", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8526, 1450);
	    if (reply.reply_type == 2) {
		return BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8527,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8528, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8529, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getDescription");
	    throw ex;
	}
	return null;
    }

    /**
     * Sets the server description.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerNoPermissionException no permission to do this
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public void setDescription(String description)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8530, 1230);
	    if (description == null)
		throw new BrokerNullParameterException(8531,
		     1400, "description");

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, description);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.setdesc", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8532, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 13)
			throw new BrokerNoPermissionException(8522,
							      1382);
		    else if (reply.err_code == 16) {
			throw new BrokerFailureException(9097,
							     2017);
		    }
		    else if (reply.err_code == 55) {
			throw new BrokerFailureException(9098,
							     2016);
		    }
		    else if (reply.err_code == 18) {
			throw new BrokerFailureException(9099,
							     2018);
		    }
		    else
			BrokerClient.defaultBrokerException(8523, reply);
		}
		else
		    BrokerClient.defaultBrokerException(8524, null);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.setDescription");
	    throw ex;
	}
    }

    /**
     * Returns the negotiated broker protocol version index.
     */
     public int getVersionNumber()
    {
	return protocol_version;
    }

    /**
     * Returns the running broker version.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     */
     public String getVersion()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8533, 1230);

	    int req_id = sendWithReconnect("sv.version", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8534, 1450);
	    if (reply.reply_type == 2) {
		return BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8535,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8536, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8537, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getVersion");
	    throw ex;
	}
	return null;
    }

    /**
     * Returns the run status of the server process for the specified host.
     * @param broker_host broker's host to query
     * @exception BrokerNoPermissionException server not authorized to query
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public static int getServerProcessRunStatus(String broker_host)
	throws BrokerException
    {
	try {
	    // Static, so no session is needed. Host and port are parsed from broker_host, the monitor
	    // on that host is asked, and the monitor client is always destroyed.
	    String temp_name = BrokerAdminClient.getHostFromString(broker_host);
	    int temp_port = BrokerAdminClient.getPortFromString(broker_host);
	    int status = 0;

	    BrokerMonitorClient mc = new BrokerMonitorClient(temp_name);
	    try {
		status = mc.getServerRunStatus(temp_port);
	    } finally {
		mc.destroy();
	    }

	    return status;
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getServerProcessRunStatus");
	    throw ex;
	}
    }


    /**
     * Starts the server for the specified host.
     * @param broker_host broker's host to start
     * @exception BrokerNoPermissionException server not authorized
     * @exception BrokerException other error
     */
     public static void startServerProcess(String broker_host)
	throws BrokerException
    {
	try {
	    String temp_name = BrokerAdminClient.getHostFromString(broker_host);
	    int temp_port = BrokerAdminClient.getPortFromString(broker_host);

	    BrokerMonitorClient mc = new BrokerMonitorClient(temp_name);
	    try {
		mc.startServer(temp_port);
	    } finally {
		mc.destroy();
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.startServerProcess");
	    throw ex;
	}
    }


    /**
     * Stops the broker process managed by this object.
     * @exception BrokerInvalidClientException client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerNoPermissionException variety of reasons may prevent
     * stopping the process
     * @exception BrokerException other error
     */
     public void stopProcess()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8489, 1230);

	    // As in destroy, the session is dropped even when the stop request fails or times out.
	    try {
		int req_id = sendWithReconnect("sv.stop", "\n", null);

		BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)			/* timed out */
		    throw new BrokerTimeoutException(8490, 1450);
		if (reply.reply_type != 2) {
		    if (reply.reply_type == 1) {
			if (reply.err_code == 13)
			    throw new BrokerNoPermissionException(8491,
							      1382);
			else
			    BrokerClient.defaultBrokerException(8492, reply);
		    }
		    else
			BrokerClient.defaultBrokerException(8493, null);
		}
	    } finally {
		connected = false;
	        conn.release();
		conn.clearSession(sess_id);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.stopProcess");
	    throw ex;
	}
    }

    /**
     * Retrieves the server statistics as an event.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     */
     public BrokerEvent getStats()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8397, 1230);

	    int req_id = sendWithReconnect("sv.stats", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8398, 1450);
	    if (reply.reply_type == 2) {
		// Statistics arrive in the binary data part of the reply, not in reply_string.
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8399,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8400, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8401, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getStats");
	    throw ex;
	}
	return null;
    }

    /**
     * Retrieves the server usage statistics as an event.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @exception BrokerNoPermissionException
     */
     public BrokerEvent getUsageStats()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8402, 1230);

	    int req_id = sendWithReconnect("sv.ustats", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8403, 1450);
	    if (reply.reply_type == 2) {
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8404,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8405, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8406, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getUsageStats");
	    throw ex;
	}
	return null;
    }

/**
 * Retrieves the server storage statistics as an event.
 * @exception BrokerInvalidClientException  client not initialized
 * @exception BrokerTimeoutException timeout
 * @exception BrokerException other error
 * @exception BrokerNoPermissionException
 */

    public BrokerEvent getStorageStats()
        throws BrokerException
    {
        try {
            if (connected == false)
                throw new BrokerInvalidClientException(6181, 1230);

            int req_id = sendWithReconnect("sv.sstats", "\n", null);

            BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
            if (reply == null)                  /* timed out */
                throw new BrokerTimeoutException(6182, 1450);
            if (reply.reply_type == 2) {
                return BrokerEvent.fromBinData(null, reply.data);
            }
            else if (reply.reply_type == 1) {	/* reply type ERROR */
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(6183,
                                                          1382);
                else
                    BrokerClient.defaultBrokerException(8405, reply);
            }
            else
                BrokerClient.defaultBrokerException(8406, null);
        } catch(BrokerException ex) {
            ex.tag("BrokerServerClient.getStorageStats");
            throw ex;
        }
        return null;
    }


    /** Set locale for collating filter strings.
     * @exception BrokerInvalidClientException client not
     * initialized
     * @exception BrokerNoPermissionException server not authorized
     * @exception BrokerException other errors  
     * @see getActiveFilterCollationLocale
     */
    public void setFilterCollationLocale(Locale locale)
        throws BrokerException
    {
        try {
            if (connected == false)
                throw new BrokerInvalidClientException(9798,
                    1230);
            if (locale == null)
		throw new BrokerNullParameterException(9828,
                    1400, "locale");

            // Filter collation needs protocol index 4 or higher and is refused before anything is
            // sent.
            if (protocol_version < 4) {
                throw new BrokerIncompatibleVersionException(9799,
                    2023);
            }
 
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            // The broker works with POSIX locale names, so the Java Locale is converted before
            // sending.
            BrokerClient.appendQuoted(buf, BrokerClient.getPOSIXLocaleFromJava(locale));
            buf.append("\n");
        
            int req_id = sendWithReconnect("sv.setfiltcoll", buf.toString(), null);
        
            BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
            if (reply == null)                  /* timed out */
                throw new BrokerTimeoutException(9800,
                    1450);
            if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9801,
                                    1382);
                    else if (reply.err_code == 16) {
                        throw new BrokerFailureException(9802,
                            2017);
                    }
                    else if (reply.err_code == 55) {
                        throw new BrokerFailureException(9803,
                            2016);
                    }
                    else if (reply.err_code == 18) {
                        throw new BrokerFailureException(9804,
                            2018);
                    }
                    else if (reply.err_code == 140) {
                        throw new BrokerFailureException(9805,
                            2020);
                    }
                    else if (reply.err_code == 141) {
                        throw new BrokerFailureException(9806,
                            2021);
                    }
                    else if (reply.err_code == 142) {
                        throw new BrokerFailureException(9807,
                            2022);
                    }
                    else
                        BrokerClient.defaultBrokerException(9808, reply);
                }
                else
                    BrokerClient.defaultBrokerException(9809, null);
            }
        } catch(BrokerException ex) {
            ex.tag("BrokerServerClient.setFilterCollationLocale");
            throw ex;
        }
    }

    /** Get currently-active locale for collating filter strings.
     * @exception BrokerInvalidClientException client not
     * initialized
     * @exception BrokerNoPermissionException server not authorized
     * @exception BrokerException other errors  
     * @see setFilterCollationLocale
     */
    public Locale getActiveFilterCollationLocale()
        throws BrokerException
    {
	try {
	    return getFilterCollationLocaleInternal(false);
	} catch (BrokerException ex) {
	    ex.tag("BrokerServerClient.getActiveFilterCollationLocale");
	    throw ex;
	}
    }
    
    /** Get saved locale for collating filter strings.
     * @exception BrokerInvalidClientException client not
     * initialized
     * @exception BrokerNoPermissionException server not authorized
     * @exception BrokerException other errors  
     * @see setFilterCollationLocale
     */
     public Locale getSavedFilterCollationLocale()
        throws BrokerException
    {
	try {
	    return getFilterCollationLocaleInternal(true);
	} catch (BrokerException ex) {
	    ex.tag("BrokerServerClient.getSavedFilterCollationLocale");
	    throw ex;
	}
    }
    
    /**
     * saved chooses between the saved and the active setting by appending "-saved". The reply's
     * quoted POSIX name is converted back to a Java Locale.
     */
    protected Locale getFilterCollationLocaleInternal(boolean saved)
        throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(9810,
		    1230);

            if (protocol_version < 4) {
                throw new BrokerIncompatibleVersionException(9811,
                    2023);
            }
        
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
	    if (saved)
		buf.append("-saved");
            buf.append("\n");
        
            int req_id = sendWithReconnect("sv.getfiltcoll", buf.toString(), null);
        
            BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
            if (reply == null)                  /* timed out */
                throw new BrokerTimeoutException(9812,
		    1450);
            if (reply.reply_type == 2) {
		int end;
		int start = 0;
                String posix_locale = null;

		end = BrokerConnection.findQuotedStringEnd(reply.reply_string, start);
		posix_locale = 
                    BrokerConnection.parseQuotedStringFromString(reply.reply_string, start);

		return BrokerClient.getJavaLocaleFromPOSIX(posix_locale);
            }
            else if (reply.reply_type == 1) { // reply type ERROR
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9813,
                        1382);
                else if (reply.err_code == 16) {
                    throw new BrokerFailureException(9814,
                        2017);
                }
                else if (reply.err_code == 55) {
                    throw new BrokerFailureException(9815,
                        2016);
                }
                else if (reply.err_code == 18) {
                    throw new BrokerFailureException(9816,
                        2018);
                }
                else
                    BrokerClient.defaultBrokerException(9817, reply);
            }
            else
                BrokerClient.defaultBrokerException(9818, null);
        } catch(BrokerException ex) {
            ex.tag("BrokerServerClient.getFilterCollationLocaleInternal");
            throw ex;
        }
	// Reached only if defaultBrokerException returns without throwing.
	return new Locale("","");
    }


    /**
     * Creates a new broker within this broker process.
     * @param broker_name unique name to use for new broker
     * @param description text description to associate with new broker
     * @param is_default if true, new broker will become default broker
     * for broker process.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerExistsException broker already exists with specified
     * name
     * @exception BrokerInvalidBrokerNameException broker name not acceptable
     * @exception BrokerNoPermissionException server not authorized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public void createBroker(String broker_name,
			      String description, boolean is_default)
	throws BrokerException
    {
    	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8407, 1230);
	    if (broker_name == null)
		throw new BrokerNullParameterException(8408,
		     1400, "broker_name");
	    if (description == null)
		throw new BrokerNullParameterException(8447,
		     1400, "description");

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, broker_name);
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, description);
	    if (is_default)
		buf.append(" -default");
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.newbr", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8409, 1450);
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
		    if (reply.err_code == 82)
			throw new BrokerExistsException(8410,
			    1530, broker_name);
		    else if (reply.err_code == 33)
			throw new BrokerInvalidBrokerNameException(8411,
			    1590, broker_name);
		    else if (reply.err_code == 13)
			throw new BrokerNoPermissionException(8412,
							      1382);
		    else
			BrokerClient.defaultBrokerException(8413, reply);
		}
		else
		    BrokerClient.defaultBrokerException(8414, null);
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.createBroker");
	    throw ex;
	}
    }

    /**
     * Retrieves the list of brokers in this broker process.
     * @return array of BrokerInfo objects in the order the broker
     * reports them.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @see getDefaultBrokerName
     * @see BrokerAdminClient#getBrokers
     */
     public BrokerInfo[] getBrokers()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8422, 1230);

	    int req_id = sendWithReconnect("sv.listbr", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8423, 1450);
	    if (reply.reply_type == 2) {
		int pos = 0;
		int end;

		// Reply layout: a count, then for each broker three quoted strings for name, territory and
		// description. end + 1 steps over the separator after each field.
		end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
		int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
		pos = end + 1;

		BrokerInfo[] infos = new BrokerInfo[count];

		for (int i = 0; i < count; i++) {
		    infos[i] = new BrokerInfo();
		    // broker_host carries ":base_port" unless base_port is 6849, for example "hostA:7000".
		    if (base_port != BrokerClient.default_port)
			infos[i].broker_host = new StringBuffer().append(host_name).append(":").append(base_port).toString();
		    else
			infos[i].broker_host = host_name;

		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    infos[i].broker_name = 
			BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);

		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    infos[i].territory_name = 
			BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);

		    pos = end + 1;
		    // An empty territory name is reported as null.
		    if (infos[i].territory_name.length() == 0)
			infos[i].territory_name = null;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
		    infos[i].description = 
			BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		    pos = end + 1;
		}

		return infos;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8424,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8425, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8426, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getBrokers");
	    throw ex;
	}
	return null;
    }

     /**
     * Retrieves the name of the default broker for this broker process.
     * @return broker name, or null if no default broker for this broker process.
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     * @see getBrokers
     * @see setDefaultBrokerName
     */
     public String getDefaultBrokerName()
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8427, 1230);

	    int req_id = sendWithReconnect("sv.getdefbr", "\n", null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8428, 1450);
	    if (reply.reply_type == 2) {
		String name =
		    BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
		// An empty name from the broker means no default broker and is returned as null.
		// setDefaultBrokerName sends null as the same empty name.
		if (name.equals(""))
		    return null;
		else
		    return name;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8429,
							  1382);
		else
		    BrokerClient.defaultBrokerException(8430, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8431, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.getDefaultBrokerName");
	    throw ex;
	}
	return null;
    }

    /**
     * Sets the default broker for this broker host.
     * @param broker_name new default broker's name, or null if no default
     * @exception BrokerUnknownBrokerNameException illegal broker name specified
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerTimeoutException timeout
     * @exception BrokerException other error
     */
     public void setDefaultBrokerName(String broker_name)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8432, 1230);
	    // null clears the default broker by sending an empty quoted name.
	    if (broker_name == null)
		broker_name = "";

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, broker_name);
	    buf.append("\n");

	    int req_id = sendWithReconnect("sv.setdefbr", buf.toString(), null);

	    BrokerReply reply = getReply(conn, sess_id, req_id, BrokerClient.default_timeout);
	    if (reply == null)			/* timed out */
		throw new BrokerTimeoutException(8434, 1450);
	    if (reply.reply_type == 2) {
		return;
	    }
	    else if (reply.reply_type == 1) {	/* reply type ERROR */
		if (reply.err_code == 45) {
		    throw new BrokerUnknownBrokerNameException(8435,
			1460, broker_name, host_name, base_port);
		}
		else if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8436,
							  1382);
		}
		else
		    BrokerClient.defaultBrokerException(8437, reply);
	    }
	    else
		BrokerClient.defaultBrokerException(8438, null);
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.setDefaultBrokerName");
	    throw ex;
	}
    }

    /**
     * Sets the connection callback object that should be notified of server
     * connection-level events.
     * The <code>client_data</code> object will be passed to the callback's method
     * whenever it is called.
     * Use null for the callback object to indicate that no callback
     * is desired.
     * @param obj reference to object implementing the callback method
     * @param client_data user data to pass to the callback
     * @exception BrokerInvalidClientException  client not initialized
     * @exception BrokerException other error
     */
     public void registerConnectionCallback(BrokerServerConnectionCallback obj, Object client_data)
	throws BrokerException
    {
	try {
	    if (connected == false)
		throw new BrokerInvalidClientException(8545, 1230);

	    // Callback object and its data are replaced together under the lock on this. A null obj
	    // turns notifications off.
	    synchronized(this) {
		conn_cb_obj = obj;
		conn_cb_data = client_data;
	    }
	} catch(BrokerException ex) {
	    ex.tag("BrokerServerClient.registerConnectionCallback");
	    throw ex;
	}
    }

    /**
     * Converts object to string for diagnostic messages.
     */
     public String toString()
    {
	// No text is produced for a closed client.
	if (connected == false)
	    return null;

        String format_string = "BrokerServerClient:\n" +
	                       "  broker_host=${host_name}\n" +
			       "  broker_port=${port}\n";

	/* Use the localized format when the resource bundle is available. */
	if (BrokerException._rb != null) {
           // The resource format chosen must match BrokerPacked.newline. A missing resource keeps
           // the built-in format.
           try {
	      /* Pick the format matching the newline string in use. */
	      if (BrokerPacked.newline.equals("\n"))
		  format_string = BrokerException._rb.getString("SERVER_CLIENT_STRING");
	      else
		  format_string = BrokerException._rb.getString("SERVER_CLIENT_STRING_CR");
	    } catch (MissingResourceException ex) {
		// no resource with specified identifier; keep the built-in format
	    }
        }

	Vector tokens = BrokerFormat.preparse(format_string);

        StringBuffer sbuf = new StringBuffer();
	for (int t=0; t < tokens.size(); t++) {
	    BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
	    // Only the host_name and port references are filled in. Any other reference in a localized
	    // format is dropped. "port" prints base_port, not the adjusted port actually dialled.
	    if (token.isReference() == true) {
		String field = token.getValue();
		if (field.equals("host_name")) {
                    sbuf.append(host_name);
                }
		else if (field.equals("port")) {
                    sbuf.append(String.valueOf(base_port));
                }
	    }
	    else {
		sbuf.append(token.getValue());
	    }
	}

	return sbuf.toString();
    }

    /**
     * Splits "host:port" into host_name and base_port, then derives the port actually dialled.
     * With SSL, port is base_port minus 2 when a distinguished name is set and minus 1 without
     * one. For example "hostA:7000" with SSL and a name gives base_port 7000 and port 6998. An
     * empty host part becomes "localhost". An unparsable port falls back to
     * BrokerClient.default_port with the same offsets.
     */
    private void parsePort(String broker_host, boolean is_ssl,
			   boolean has_dist_name)
    {
	try {
	    int index = broker_host.indexOf(':');
	    if (index >= 0) {
		host_name = broker_host.substring(0, index);
		if (host_name.length() == 0)
		    host_name = "localhost";
		try {
		    base_port = Integer.parseInt(broker_host.substring(index + 1));
		    port = base_port;
		    if (is_ssl) {
			if (has_dist_name)
			    port -= 2;
			else
			    port -= 1;
		    }
		} catch(Exception ex) {
		    base_port = BrokerClient.default_port;
		    if (is_ssl) {
			if (has_dist_name)
			    port = base_port - 2;
			else
			    port = base_port - 1;
		    }
		    else
			port = base_port;
		}
		return;
	    }
	} catch(Exception ex) {
	}

	// Reached when the string has no colon, or when anything above throws before returning. The
	// whole string is then the host name.
	host_name = broker_host;		// we know there's no port
	if (host_name.length() == 0)
	    host_name = "localhost";
	base_port = BrokerClient.default_port;
	if (is_ssl) {
	    if (has_dist_name)
		port = base_port - 2;
	    else
		port = base_port - 1;
	}
	else
	    port = base_port;
    }

    /**
     * Picks the port offset for parsePort. SSL applies only when the descriptor names a
     * certificate file. The second offset applies only when its SSL info carries a distinguished
     * name. Must run before connectToBroker, which dials port.
     */
    private void initPort()
	throws BrokerException
    {
	if (descriptor != null) {
	    if (descriptor.getSSLCertificateFile() != null) {
		BrokerSSLInfo ssl_info = descriptor.getSSLInfo();
		if (ssl_info.dist_name != null) // authentication required?
		    parsePort(host_name, true, true);
		else
		    parsePort(host_name, true, false);
	    }
	    else
		parsePort(host_name, false, false);
	}
	else
	    parsePort(host_name, false, false);
    }

    /**
     * Opens a connection to host_name:port, checks any SSL certificate dates, and starts a
     * session. conn, connected and next_req_id change only after all of this succeeds. A failure
     * therefore leaves the previous conn in place, and every connection opened here is released on
     * each error path.
     */
    private void connectToBroker()
	throws BrokerException
    {
	boolean conn_share = true;
	BrokerSSLInfo ssl_info = null;
	BrokerConnection new_conn;

	// Uses the descriptor's locale when one was given, otherwise the JVM default. It is converted
	// once and reused if the session start is retried.
	String posix_locale = 
	    BrokerClient.getPOSIXLocaleFromJava(descriptor != null ?
		descriptor.getLocale() : Locale.getDefault());

	if (descriptor != null) {
	    conn_share = descriptor.getConnectionShare();
	    if (descriptor.getSSLCertificateFile() != null) {
		ssl_info = descriptor.getSSLInfo();
	    }
	}

	try {
	    new_conn = BrokerConnection.getConnection(host_name, port,
	        descriptor);
	} catch(BrokerNotRunningException e) {
	    // Minor code 1021 is rethrown with base_port, the port the caller named, rather than the
	    // SSL-adjusted port actually dialled.
	    if (e.getMinorCode() == 1021)
		throw new BrokerNotRunningException(6184,
		    1021, host_name, base_port);
	    else
		throw e;
	}

        if (new_conn.ssl != null) {
            AwSSLCertificate cert = 
                new_conn.ssl.client_socket.getCertificate();
            // Certificate dates are treated as seconds and scaled to milliseconds for comparison
            // with currentTimeMillis. The 1000L keeps the product in long, so a date of 2000000000
            // becomes 2000000000000 without int overflow.
            long begin_t = cert.getBeginDate() * 1000L;
            long end_t = cert.getEndDate() * 1000L;
            long current_t = System.currentTimeMillis();
            // A certificate that is not yet valid or already expired is refused. The connection is
            // released here because it has not been stored in conn and would otherwise stay open.
            if (begin_t > current_t || end_t < current_t) {
                new_conn.release();
                throw new BrokerSecurityException(8303,
                    1439, host_name);
            }
        }

	try {
	    startSession(new_conn, posix_locale);
	} catch(BrokerCommFailureException ex) {
	    // Only minor code 1050, a connection closed during init without a protocol mismatch, earns
	    // one retry on a freshly obtained connection. The certificate check is repeated on it. Any
	    // failure of the second attempt is final.
	    if (ex.getMinorCode() == 1050) {
		new_conn.release();
		try {
		    new_conn = BrokerConnection.getConnection(host_name, port,
			descriptor);
		} catch(BrokerNotRunningException e) {
		    if (e.getMinorCode() == 1021)
			throw new BrokerNotRunningException(6185,
			    1021, host_name, base_port);
		    else
			throw e;
		}

		if (new_conn.ssl != null) {
		    AwSSLCertificate cert = 
			new_conn.ssl.client_socket.getCertificate();
		    long begin_t = cert.getBeginDate() * 1000L;
		    long end_t = cert.getEndDate() * 1000L;
		    long current_t = System.currentTimeMillis();
		    if (begin_t > current_t || end_t < current_t) {
			new_conn.release();
			throw new BrokerSecurityException(8995,
			    1439, host_name);
		    }
		}

		try {
		    startSession(new_conn, posix_locale);
		} catch(BrokerException e) {
		    new_conn.release();
		    throw e;
		}
	    }
	    else {
		new_conn.release();
		throw ex;
	    }
	} catch(BrokerException ex) {
	    new_conn.release();
	    throw ex;
	}

	// On a reconnect this releases and replaces the old connection. Request ids restart at 1 for
	// the new session.
	if (conn != null)
	    conn.release();
	conn = new_conn;
	dead_session = false;
	connected = true;
	next_req_id = 1;
    }

    /**
     * Performs the init handshake on new_conn and stores the session id on success. It starts at
     * the newest entry of PROTOCOL_VERSIONS. When the broker answers err_code 24, it steps down to
     * the newest version the reply text mentions and resends. protocol_version keeps the index
     * finally accepted.
     */
    private void startSession(BrokerConnection new_conn, String posix_locale)
	throws BrokerException
    {
	BrokerReply reply;
	int req_id;

	// The init request has no session yet, so its id comes from the counter shared by all clients
	// under clients_lock. The same id is reused for every version retry.
	synchronized(BrokerClient.clients_lock) {
	    req_id = BrokerClient.next_client_req_id;
	    BrokerClient.next_client_req_id++;
	}

	protocol_version = BrokerClient.PROTOCOL_VERSIONS.length - 1;
        while(true) {
	    StringBuffer buf = new StringBuffer(128);
	    // For version string V and request id 17, a protocol below 5 sends "init V 17 / 0\n". From
	    // index 5 on, " -locale " and the quoted POSIX locale are inserted before the " 0".
	    buf.append(new StringBuffer().append("init ").append(BrokerClient.PROTOCOL_VERSIONS[protocol_version]).append(" ").append(req_id).append(" /").toString());
	    if (protocol_version >= 5) {
		buf.append(" -locale ");
		BrokerClient.appendQuoted(buf, posix_locale);
	    }
	    buf.append(" 0\n");

	    new_conn.send(buf.toString(), (byte[]) null);

	    try {
		// Session id 0 is passed because no session exists until this reply arrives.
		reply = getReply(new_conn, 0, req_id, BrokerClient.default_timeout);
	    } catch(BrokerConnectionClosedException ex) {
		// A closed connection during init is reported as a version problem only when the
		// connection flags a protocol mismatch. Otherwise it becomes minor code 1050, which
		// connectToBroker treats as worth one retry.
		if (new_conn.isProtocolMismatch())
		    throw new BrokerIncompatibleVersionException(8440,
			1202);
		else
		    throw new BrokerCommFailureException(8441,
		        1050, host_name, base_port);
	    }

	    if (reply == null)			/* timed out */
	        throw new BrokerTimeoutException(8442,
		    1452, host_name, base_port);

	    if (reply.reply_type == 1 &&
		reply.err_code == 24)		/* unsupported protocol version? */
	    {
		// Matching is a substring search of each version name in the reply text, from newest to
		// oldest. The first hit becomes the version resent on the next pass of the outer loop.
		while(protocol_version >= 0) {
		    if (reply.reply_string.indexOf(BrokerClient.PROTOCOL_VERSIONS[protocol_version]) >= 0)
			break;
		    protocol_version--;
		}
		// No listed version appears in the reply, so no common protocol exists.
		if (protocol_version < 0)
		    throw new BrokerIncompatibleVersionException(9272,
			1203);
	    }
	    else
		break;
	}

	// The loop only exits with a reply other than err_code 24, so this branch handles the final
	// answer to init.
	if (reply.reply_type == 2) {
	    sess_id = reply.sess_id;
	}
	else if (reply.reply_type == 1) {
	    if (reply.err_code == 80)
		throw new BrokerNoPermissionException(8443,
		    1378);
	    else if (reply.err_code == 13)
		throw new BrokerNoPermissionException(8444,
		    1383, host_name, base_port);
	    else
		BrokerClient.defaultBrokerException(8445, reply);
	}
	else {
	    BrokerClient.defaultBrokerException(8446, null);
	}
    }

/*************************************************************************/
/* package interface (not available to applications) */

    int sendWithReconnect(String cmd, String params, byte [] data)
	throws BrokerException
    {
	// Sends one request on the current session and returns its request id for getReply. If the
	// send fails and the descriptor does not ask for automatic reconnect, the lost callback fires
	// and the error propagates. Otherwise the connection is rebuilt once and the request is resent
	// with a new id. A failure on that second send is not retried.
	int req_id;

	try {
	    // Once getReply has seen the session close, every send fails here first. That routes the
	    // call straight into the reconnect path below.
	    if (dead_session == true)
		throw new BrokerConnectionClosedException(8985, 1070, host_name);

	    synchronized(this) { /* get client session lock */
		req_id = next_req_id;
		next_req_id++;
		// Ids run from 1 to 9999999 and then wrap back to 1, so this path never produces 0.
		if (next_req_id >= 10000000)
		    next_req_id = 1;
	    }

	    // Wire form is cmd, session id, request id, then params. For session 5 and request 12,
	    // sv.getport with params "\n" becomes "sv.getport 5 12\n". Every params string therefore
	    // starts with a space or is just the newline.
	    conn.send(new StringBuffer().append(cmd).append(" ").append(sess_id).append(" ").append(req_id).append(params).toString(), data);
	    return req_id;
	} catch(BrokerException ex) {
	    if (descriptor == null || descriptor.getAutomaticReconnect() == false) {
		setConnectState(1);
		throw ex;
	    }

	    synchronized(this) {
		// Only one thread rebuilds the connection at a time. The others block here until it clears
		// is_reconnecting and calls notifyAll. An interrupt is swallowed and the wait resumes.
		while(is_reconnecting) {
		    try {
			wait();
		    } catch(InterruptedException intr_ex) {
		    }
		}

		// If another thread has already reconnected, the session is live again. This thread then
		// skips connectToBroker and only resends.
		if (dead_session || conn.isConnected() == false)
		    is_reconnecting = true;
	    }

	    if (is_reconnecting) {
		try {
		    connectToBroker();
		    setConnectState(2);
		} catch(BrokerException conn_ex) {
		    // Clears the flag and wakes waiters before rethrowing. Without this, threads parked in
		    // wait() would never return.
		    synchronized(this) {
			is_reconnecting = false;/* let others try too */
			notifyAll();		/* some may still be waiting */
		    }
		    setConnectState(1);
		    throw conn_ex;
		}

		synchronized(this) {
		    is_reconnecting = false;
		    notifyAll();
		}
	    }

	    /* ok, we should now be reconnected.  Go ahead and retry. */
	    synchronized(this) { /* get client session lock */
		// A fresh id is taken for the resend, because connectToBroker reset next_req_id to 1 on
		// the new session.
		req_id = next_req_id;
		next_req_id++;
		if (next_req_id >= 10000000)
		    next_req_id = 1;
	    }

	    conn.send(new StringBuffer().append(cmd).append(" ").append(sess_id).append(" ").append(req_id).append(params).toString(), data);
	    return req_id;
	}
    }

    /**
     * Every reply read on a connection goes through here. Error replies with err_code 10 or 102
     * become BrokerConnectionClosedException, so callers handle them like a dropped connection.
     * Only a failure on the current conn marks the session dead and fires the lost callback.
     * During startSession the_conn is a new connection not yet stored in conn, so a failed
     * handshake leaves the old session state alone.
     */
    private BrokerReply getReply(BrokerConnection the_conn, int sess_id,
				 int req_id, int msecs)
	throws BrokerException
    {
	try {
	    BrokerReply r = the_conn.getReply(sess_id, req_id, msecs);
	    // translate a bad-session reply into a closed-connection error
	    if (r != null && r.reply_type == 1 &&
		(r.err_code == 10 || r.err_code == 102)) // S10 or S102
	    {
		throw new BrokerConnectionClosedException(8984, 1070, host_name);
	    }
	    return r;
	} catch(BrokerConnectionClosedException ex) {
	    // Compared by reference. A reply read on a connection still being set up never reaches the
	    // session flags.
	    if (the_conn == conn) {
		dead_session = true;
		setConnectState(1);
	    }
	    throw ex;
	}
    }

    /* state: 1 = connection lost, 2 = connection (re)established */
    private void setConnectState(int state)
    {
	// Turns raw state changes into callback notifications. A loss (1) is reported once, however
	// many failures follow, until a reconnect (2) clears it. A reconnect after a reported loss is
	// delivered as 2. A reconnect with no loss pending is delivered as 3. Nothing is called while
	// connected is false or no callback is registered, which covers the first connect from the
	// constructor.
	BrokerServerConnectionCallback cb_obj;
	Object cb_data;
	int cb_state = 0; // 0 == none, the others are the valid values

	// Callback object and data are read once into locals. The null check and the call below then
	// use the same object, even if registerConnectionCallback runs meanwhile.
	cb_obj = conn_cb_obj;
	cb_data = conn_cb_data;

	if (connected == false || cb_obj == null)
	    return;

	// conn_cb_state is 1 while a loss has been reported and not yet followed by a reconnect, and 0
	// otherwise.
	if (state == 1 &&
	    conn_cb_state != 1)
	{
	    cb_state = 1;
	    conn_cb_state = 1;
	}
	else if (state == 2 &&
		 conn_cb_state != 1)
	{
	    cb_state = 3;
	    //  indicate no state pending
	    conn_cb_state = 0;
	}
	else if (state == 2 &&
		 conn_cb_state == 1)
	{
	    cb_state = 2;
	    // indicate no state pending
	    conn_cb_state = 0;
	}

	if (cb_state != 0)
	    cb_obj.handleServerConnectionChange(this, cb_state, cb_data);
    }
}
