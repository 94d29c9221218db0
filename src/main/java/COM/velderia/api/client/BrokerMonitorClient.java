package COM.velderia.api.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

/**
Client connection to a Broker monitor.
*/
public class BrokerMonitorClient
{
    /**
     * The only port this client ever uses; parsePort drops any port given in the host string.
     */
    static final int default_port = 6850;

    // Private instance variables
    private String						host_name;		// Monitor host name
    private int							port;			// Monitor port

    /**
     * Only its locale is read, in connectToMonitor; null means the JVM default locale.
     */
    private BrokerConnectionDescriptor	descriptor;

    /**
     * Runs from 1 to 9999999 and wraps back to 1 in sendData; it is reset to 1 after each
     * successful connect.
     */
    private int							next_req_id;	// Next request ID

    /**
     * Set true only at the end of connectToMonitor and false in destroy; every request method
     * checks it before sending.
     */
    boolean								connected;

    /**
     * An index into BrokerClient.PROTOCOL_VERSIONS, not a version number. Log requests need index
     * 1 or higher, and the session locale is sent only at index 5 or higher.
     */
    private int							protocol_version;	// Protocol to use

	/**
	 * Taken from the init reply; session 0 is used only while the session is being started.
	 */
	int									sess_id;		// Session ID to use
	BrokerConnection					conn;			// Connection to use



/**
Connect to a Broker monitor.

<p>
The <i>broker_host</i> can be "host:port" or just "host".  Only the host
part is used; the monitor is always contacted on the default monitor port.
An empty host name means "localhost".
</p>

@param <b>broker_host</b> the name of the host on which the monitor is running
*/
public BrokerMonitorClient(String broker_host)
		throws BrokerException
{
	this(broker_host, null);
}


/**
Connect to a Broker monitor.

<p>
The <i>broker_host</i> can be "host:port" or just "host".  Only the host
part is used; the monitor is always contacted on the default monitor port.
An empty host name means "localhost".
</p><p>
Only the locale of the <i>desc</i> parameter is used.  If it is
<code>null</code>, the default Java locale is used.
</p>
@param <b>broker_host</b> the name of the host on which the monitor is running
@param <b>desc</b> the connection descriptor (used for the session locale)

@see BrokerClient#getConnectionDescriptor
*/
public BrokerMonitorClient(String broker_host, BrokerConnectionDescriptor desc)
		throws BrokerException
{
	try {
		// Sanity check
		if (broker_host == null)
			throw new BrokerNullParameterException(8741,
												   1400,
												   "broker_host");

		// This must be set before connectToMonitor, which reads the locale from it.
		descriptor = desc;

		// Parse out the host name
		parsePort(broker_host);

		// Try to connect
		connectToMonitor();
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient");
		throw ex;
	}
}



/**
Disconnect from the monitor and destroy the client side connection.
<p>
After destroyed, the client cannot be used again, and
any calls to methods on the client
will result in an exception.  The underlying connection
is released.
*/
public void destroy()
		throws BrokerException
{
	try {
		if (!connected)
			throw new BrokerInvalidClientException(8742,
												   1230);

		// The inner finally does the local cleanup even when the close request times out or is
		// rejected.
		try {
			// Send the close request
			int req_id = sendData("sv.close",
								  "\n",
								  null);

			// Wait for the reply
			BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);

			// Process the reply and result
			if (reply == null)
				throw new BrokerTimeoutException(8743,
												 1450);
			// Reply type 2 is the success path. Type 1 is an error reply that is handed on for
			// mapping; any other type is reported without the reply.
			if (reply.reply_type != 2)
			{
				if (reply.reply_type == 1)
					BrokerClient.defaultBrokerException(8744, reply);
				else
					BrokerClient.defaultBrokerException(8745, null);
			}
		}
		finally {
			// Regardless of the outcome in communication,
			// do the local cleanup
			connected = false;
			// connected is cleared first, so the client counts as closed even if release or
			// clearSession throws.
			conn.release();
			conn.clearSession(sess_id);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.destroy");
		throw ex;
	}
}



/**
Get the name of the host on which the monitor is running.

@return the name of the host

@see #getPort
@see #toString
*/
public String getHostName()
{
	return host_name;
}


/**
Get the port number that the monitor is servicing.

@return the port number

@see #getHostName
@see #toString
*/
public int getPort()
{
	return port;
}


/**
Return the status of a managed server.  The status is one of:
<ul>
<li><code>2</code>: The server is running.
<li><code>1</code>: The server is not running.
<li><code>4</code>: The server is stopped.
<li><code>-1</code>: The server's restart is blocked, or the status is unknown.
</ul>
@param port the port number of a managed server.

@return the status

@see #startServer
@see #getServers
*/
public int getServerRunStatus(int port)
        throws BrokerException
{
    try {
        // First make sure the client isn't closed
        if (!connected)
            throw new BrokerInvalidClientException(8746,
                                                   1230);

        // Send the get servers request
        int req_id = sendData("sv.getservers",
                              " " + port + "\n",
                              null);

        // Process the reply
        BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(8747,
                                             1450);
        if (reply.reply_type == 2)
        {
            // Parse out the status
            int pos = 0;
            // The reply uses the getServers layout: a count, then per server a quoted directory,
            // the port, a quoted executable, a quoted description and a quoted status. Each field
            // is skipped by starting one past its end, and only the first server's status is read.
            int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);	// Number of servers
                pos = end + 1;
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);	// Data directory
                pos = end + 1;
            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);	// Port
                pos = end + 1;
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);	// Executable name
                pos = end + 1;
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);	// Description
                pos = end + 1;
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);	// Status
            return parseStatus(BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos));
        }
        else
        {
            if (reply.reply_type == 1)
            {
                // Error codes 45 and 44 both mean the port is not a managed server; they differ
                // only in exception id.
                if (reply.err_code == 45)
                    throw new BrokerUnknownServerException(8748,
                                                           1700,
                                                           port);
                if (reply.err_code == 44)
                    throw new BrokerUnknownServerException(8948,
                                                           1700,
                                                           port);
                BrokerClient.defaultBrokerException(8749, reply);
            }
            else
                BrokerClient.defaultBrokerException(8750, null);
        }
    }
    catch (BrokerException ex) {
        // If anything goes wrong, tag and rethrow
        ex.tag("BrokerMonitorClient.getServerRunStatus");
        throw ex;
    }

    // Reached only if defaultBrokerException returns without throwing.
    return 0;
}


/**
Get information about the servers managed by the monitor.
The status of each server is one of:
<ul>
<li><code>2</code>: The server is running.
<li><code>1</code>: The server is not running.
<li><code>4</code>: The server is stopped.
<li><code>-1</code>: The server's restart is blocked, or the status is unknown.
</ul>
@return the list of servers (zero length if the Monitor is managing no servers)

@see #getServerRunStatus
@see #startServer
*/
public BrokerServerInfo[] getServers()
		throws BrokerException
{
	try {
		// First make sure the client isn't closed
		if (!connected)
			throw new BrokerInvalidClientException(8751,
												   1230);

		// Send the get servers request
		int req_id = sendData("sv.getservers",
							  "\n",
							  null);

		// Process the reply
		BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(8752,
											 1450);
		if (reply.reply_type == 2)
		{
			// Fill in the result
			int pos = 0;
			// The leading count sizes the array, so a count of 0 gives the zero-length result.
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);	// Number of servers
			int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
			pos = end + 1;

			BrokerServerInfo[] servers = new BrokerServerInfo[size];
			for (int i = 0; i < size; i++)
			{
				servers[i] = new BrokerServerInfo();

				// pos must end one past each field, because every parse starts at pos.
				end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);		// Data directory
				servers[i].data_directory = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
				pos = end + 1;

				end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);		// Port
				servers[i].port = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
				pos = end + 1;

				end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);		// Executable name
				servers[i].executable = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
				pos = end + 1;

				end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);		// Description
				servers[i].description = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
				pos = end + 1;

				end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);		// Status
				String status_str = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
				servers[i].status = parseStatus(status_str);

				pos = end + 1;
			}

			return servers;
		}
		else
		{
			if (reply.reply_type == 1)
				BrokerClient.defaultBrokerException(8753, reply);
			else
				BrokerClient.defaultBrokerException(8754, null);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.getServers");
		throw ex;
	}

	return null;
}


/**
Start a managed server with the given port.

@param port the port number of a managed server

@see #getServerRunStatus
@see #getServers
*/
public void startServer(int port)
		throws BrokerException
{
	try {
		// First make sure the client isn't closed
		if (!connected)
			throw new BrokerInvalidClientException(8755,
												   1230);

		// Send the start request
		int req_id = sendData("sv.start",
							  " " + port + "\n",
							  null);

		// Process the reply
		BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(8756,
											 1450);
		if (reply.reply_type == 2)
		{
		}
		else
		{
			if (reply.reply_type == 1)
			{
				// Error code 252 is reported as a timeout with minor code 1451 instead of a
				// generic error.
				if (reply.err_code == 45)
					throw new BrokerUnknownServerException(8757,
														   1700,
														   port);
				else if (reply.err_code == 252)
					throw new BrokerTimeoutException(8967,
													 1451);
				BrokerClient.defaultBrokerException(8758, reply);
			}
			else
				BrokerClient.defaultBrokerException(8759, null);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.startServer");
		throw ex;
	}
}


/**
Reload the configuration files on all managed servers.

@see #reloadConfigForServer
*/
public void reloadConfig()
		throws BrokerException
{
	try {
		// First make sure the client isn't closed
		if (!connected)
			throw new BrokerInvalidClientException(8760,
												   1230);

		// Send the refresh request
		int req_id = sendData("sv.refresh",
							  "\n",
							  null);

		// Process the reply
		BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(8761,
											 1450);
		if (reply.reply_type != 2)
		{
			if (reply.reply_type == 1)
				BrokerClient.defaultBrokerException(8762, reply);
			else
				BrokerClient.defaultBrokerException(8763, null);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.reloadConfig");
		throw ex;
	}
}


/**
Reload the configuration files for the specified managed server.

@param port the port number of a managed server

@see #reloadConfig
*/
public void reloadConfigForServer(int port)
		throws BrokerException
{
	try {
		// First make sure the client isn't closed
		if (!connected)
			throw new BrokerInvalidClientException(8764,
												   1230);

		// Send the refresh request
		int req_id = sendData("sv.refresh",
							  " " + port + "\n",
							  null);

		// Process the reply
		BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(8765,
											 1450);
		if (reply.reply_type == 2)
		{
		}
		else
		{
			if (reply.reply_type == 1)
			{
				if (reply.err_code == 45)
					throw new BrokerUnknownServerException(8766,
														   1700,
														   port);
				BrokerClient.defaultBrokerException(8767, reply);
			}
			else
				BrokerClient.defaultBrokerException(8768, null);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.reloadConfigForServer");
		throw ex;
	}
}




/**
Get the wire protocol version negotiated with the monitor, as an
index into the client library's list of protocol versions.

@return the wire protocol version number.

@see #getVersion
@see #toString
*/
public int getVersionNumber()
{
	return protocol_version;
}



/**
Get the server version as a string.

@return the server version.

@see #getVersionNumber
@see #toString
*/
public String getVersion()
		throws BrokerException
{
	try {
		// First make sure the client isn't closed
		if (!connected)
			throw new BrokerInvalidClientException(8769,
												   1230);

		// Send the version request
		int req_id = sendData("sv.version",
							  "\n",
							  null);

		// Process the reply
		BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
		if (reply == null)
			throw new BrokerTimeoutException(8770,
											 1450);
		if (reply.reply_type == 2)
		{
			// On success the whole reply is one quoted string starting at position 0.
			return BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
		}
		else
		{
			if (reply.reply_type == 1)
				BrokerClient.defaultBrokerException(8771, reply);
			else
				BrokerClient.defaultBrokerException(8772, null);
		}
	}
	catch (BrokerException ex) {
		// If anything goes wrong, tag and rethrow
		ex.tag("BrokerMonitorClient.getVersion");
		throw ex;
	}

	return null;
}






/**
Get a log status from the monitor.  This information
describes a log from a managed Broker.

@param base_port specifies the specific log to retrieve status for.

@return the information for a particular log.

@see BrokerServerLogInfo

@see #getServerLogEntries
*/
public BrokerServerLogInfo getServerLogStatus(int base_port)
            throws BrokerException
{
    try {
        // First make sure the client isn't already closed
        if (!connected)
            throw new BrokerInvalidClientException(9310,
                                                   1230);

        // Make sure the protocol is new enough
        if (protocol_version < 1)
            throw new BrokerIncompatibleVersionException(9342,
                                                         1207);

        // Send the log status request
        StringBuffer buf = new StringBuffer();
        // The request body is " <base_port>\n"; for example, base_port 6849 gives " 6849\n".
        buf.append(' ');
        buf.append(base_port);
        buf.append('\n');
        int req_id = sendData("sv.logstats",
                              buf.toString(),
                              null);

        // Process the reply
        BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9311,
                                             1450);
        if (reply.reply_type == 2)
        {
            // Parse the log status
            return BrokerServerLogInfo.parseInfo(reply.reply_string);
        }
        else
        {
            if (reply.reply_type == 1)
            {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9312,
                                                          1382);
                BrokerClient.defaultBrokerException(9313, reply);
            }
            else
                BrokerClient.defaultBrokerException(9314, null);
        }
    }
    catch (BrokerException ex) {
        // If anything goes wrong, tag and rethrow
        ex.tag("BrokerMonitorClient.getServerLogStatus");
        throw ex;
    }

    return null;
}


/**
Get a set of log message entries.

@param base_port specifies the specific log to retrieve entries from.

@param first_entry the earliest entry to retrieve.  A value of
<code>null</code> indicates that all messages should be retrieved
going back to the beginning of the log.

@param locale specifies the locale for the entry text, written as
"language[_region[_variant]]".  A value of "C" indicates the POSIX locale,
for which the text is requested as ASCII.  A value of <code>null</code> is
sent as an empty locale string.

@param num_entries the maximum number of entries to retrieve.  A value of -1 indicates
that there is no maximum.  This value must be greater than or equal to -1.

@return the log entries matching the criteria.

@see BrokerServerLogEntry
@see #getServerLogStatus
*/
public BrokerServerLogEntry[] getServerLogEntries(int base_port, BrokerDate first_entry,
                                                  String locale, int num_entries)
            throws BrokerException
{
    try {
        // A null locale becomes "", so it is sent quoted as empty and the equals("C") test below
        // cannot fail on null.
        if (locale == null)
            locale = "";
        // The range check runs before the connected check, so a bad count is reported even on a
        // closed client.
        if (num_entries < -1)
            throw new BrokerOutOfRangeException(9321,
                                                2422);

        // First make sure the client isn't already closed down
        if (!connected)
            throw new BrokerInvalidClientException(9322,
                                                   1230);

        // Make sure the protocol is new enough
        if (protocol_version < 1)
            throw new BrokerIncompatibleVersionException(9343,
                                                         1207);

        // Send the log messages request
        StringBuffer buf = new StringBuffer();
        // Body layout: " <port> <seconds> <count> "<locale>" ASCII|Unicode\n".
        buf.append(' ');
        buf.append(base_port);
        buf.append(' ');
        // 0 requests entries from the beginning of the log.
        if (first_entry == null)
            buf.append('0');
        else
        {
            // Milliseconds are truncated to whole seconds; for example, 1234567890999 ms is sent
            // as 1234567890.
            long time = first_entry.getJavaDate().getTime();
            buf.append(time / 1000);
        }
        buf.append(' ');
        buf.append(num_entries);
        buf.append(' ');
        BrokerClient.appendQuoted(buf, locale);
        buf.append(' ');
        if (locale.equals("C"))
            buf.append("ASCII");			// Truncate to ASCII
        else
            buf.append("Unicode");			// Send out the full Unicode chars
        buf.append("\n");
        int req_id = sendData("sv.getlogmsgs",
                              buf.toString(),
                              null);

        // Process the reply
        BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9323,
                                             1450);
        if (reply.reply_type == 2)
        {
            // Parse the log entries
            return BrokerServerLogEntry.parseInfos(reply.reply_string);
        }
        else
        {
            if (reply.reply_type == 1)
            {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9324,
                                                          1382);
                BrokerClient.defaultBrokerException(9325, reply);
            }
            else
                BrokerClient.defaultBrokerException(9326, null);
        }
    }
    catch (BrokerException ex) {
        // If anything goes wrong, tag and rethrow
        ex.tag("BrokerMonitorClient.getServerLogEntries");
        throw ex;
    }

    return null;
}


/**
Remove monitor logs up to a certain time.

@param base_port specifies the specific log.

@param older_than the log date up to which entries should be deleted.

@see #getServerLogStatus
@see #getServerLogEntries
*/
public void pruneMonitorLog(int base_port, BrokerDate older_than)
            throws BrokerException
{
    try {
        // First make sure the arguments are valid
        if (older_than == null)
            throw new BrokerNullParameterException(9333,
                                                   1400,
                                                   "older_than");

        // First make sure the client isn't already closed down
        if (!connected)
            throw new BrokerInvalidClientException(9334,
                                                   1230);

        // Make sure the protocol is new enough
        if (protocol_version < 1)
            throw new BrokerIncompatibleVersionException(9344,
                                                         1207);

        // Send the prune request
        StringBuffer buf = new StringBuffer();
        buf.append(' ');
        buf.append(base_port);
        buf.append(' ');
        // Milliseconds are truncated to whole seconds, as in getServerLogEntries.
        long time = older_than.getJavaDate().getTime();
        buf.append(time / 1000);
        buf.append(' ');
        buf.append('0');
        buf.append("\n");
        int req_id = sendData("sv.prunelog",
                              buf.toString(),
                              null);

        // Process the reply
        BrokerReply reply = conn.getReply(sess_id, req_id, BrokerClient.default_timeout);
        if (reply == null)
            throw new BrokerTimeoutException(9335,
                                             1450);
        if (reply.reply_type == 2)
        {
        }
        else
        {
            if (reply.reply_type == 1)
            {
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9336,
                                                          1382);
                BrokerClient.defaultBrokerException(9337, reply);
            }
            else
                BrokerClient.defaultBrokerException(9338, null);
        }
    }
    catch (BrokerException ex) {
        // If anything goes wrong, tag and rethrow
        ex.tag("BrokerMonitorClient.pruneMonitorLog");
        throw ex;
    }
}


// Convert to string
//
/**
Get the connection information as a string.  Default properties associated
with the string are "monitor_host" and "monitor_port".  The string
can be formatted differently by changing the
"MONITOR_CLIENT_STRING" resource tag.

@return the object's string representation, or <code>null</code> if not connected

@see #getHostName
@see #getPort
@see #getVersionNumber
@see #getVersion
*/
public String toString()
{
	// This also returns null after destroy.
	if (!connected)
		return null;
	else
	{
		// Describe the format of the string
		String format_string = "BrokerMonitorClient:\n  monitor_host=${host_name}\n  monitor_port=${port}\n";

		// Allow user overrides on the format string
		if (BrokerException._rb != null)
		{
			try {
				// The resource tag is chosen by the platform newline, so an overriding format can
				// carry matching line ends.
				if (BrokerPacked.newline.equals("\n"))
					format_string = BrokerException._rb.getString("MONITOR_CLIENT_STRING");
				else
					format_string = BrokerException._rb.getString("MONITOR_CLIENT_STRING_CR");
			}
			catch (MissingResourceException ex) {
				/* Just use the default strings */
			}
		}

		// Convert it into a format
		Vector tokens = BrokerFormat.preparse(format_string);

		// Build up the string from the format, using the object values
		StringBuffer sbuf = new StringBuffer();
		for (int t = 0; t < tokens.size(); t++)
		{
			BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
			if (token.isReference())
			{
				String field = token.getValue();
				// Only host_name and port are substituted; any other ${...} reference yields
				// nothing.
				if (field.equals("host_name"))
					sbuf.append(host_name);
				else if (field.equals("port"))
					sbuf.append(String.valueOf(port));
			}
			else
				sbuf.append(token.getValue());
		}
		return sbuf.toString();
	}
}



// Internal routine to parse the host name from the
// supplied string; the port is always the default monitor port
private void parsePort(String broker_host)
{
	try {
		// Search for the ":port" suffix
		int index = broker_host.indexOf(':');
		// Only the text before the first ':' is kept; for example, ":7000" gives host "localhost"
		// and port 6850.
		if (index >= 0)
		{
			host_name = broker_host.substring(0, index);
			if (host_name.length() == 0)
				host_name = "localhost";
			port = default_port;
			return;
		}
	}
	catch (Exception ex) {
		/* Ignored */
	}

	// If there is no port specified, just use the host name
	// and pick up a default port number
	host_name = broker_host;
	// An empty host name falls back to "localhost".
	if (host_name.length() == 0)
		host_name = "localhost";
	port = default_port;
}



// Internal method to try to connect to the monitor
private void connectToMonitor()
		throws BrokerException
{
	BrokerConnection new_conn;

	// Attempt to connect
	try {
		new_conn = BrokerConnection.getConnection(host_name, port, null);
	}
	catch (BrokerNotRunningException ex) {
		// Replaced by an exception that carries the host and port for event data.
		throw new BrokerNotRunningException(8779,
											1022,
											host_name,
											port);
	}

	// Determine the encoding locale for the strings
	String posix_locale = BrokerClient.getPOSIXLocaleFromJava(descriptor == null ? Locale.getDefault() : descriptor.getLocale());

	//
	// Try to start a session, reconnecting at most once
	// if the connection failed
	boolean retried = false;
	// Retries once, only for minor code 1050, which startSession raises when the connection closes
	// without a protocol mismatch. Every other failure path releases the connection before
	// throwing.
	while (true)
	{
		try {
			startSession(new_conn, posix_locale);
		}
		catch (BrokerCommFailureException ex) {
			if (ex.getMinorCode() != 1050 || retried)
			{
				new_conn.release();
				throw ex;
			}
			retried = true;
			new_conn.release();
			try {
				new_conn = BrokerConnection.getConnection(host_name, port, null);
			}
			catch (BrokerNotRunningException ex2) {
				// The old connection was already released, so there is nothing to release here.
				throw new BrokerNotRunningException(8993,
													1022,
													host_name,
													port);
			}
			continue;
		}
		catch (BrokerException ex) {
			new_conn.release();
			throw ex;
		}

		// Jump out of the loop--we're in
		break;
	}

	// Save the connection and mark the client as in
	conn = new_conn;
	// connected and the request counter are set only after a session is established.
	connected = true;
	next_req_id = 1;
}


// Start a session, stepping down the protocol version until the server accepts one
private void startSession(BrokerConnection new_conn, String posix_locale)
		throws BrokerException
{
	int req_id;
	// The init request id comes from the counter shared by all clients, because no session exists
	// yet.
	synchronized (BrokerClient.clients_lock)
	{
		req_id = BrokerClient.next_client_req_id;
		BrokerClient.next_client_req_id++;
	}

	// Starts at the newest protocol and steps down only when the server rejects it.
	protocol_version = BrokerClient.PROTOCOL_VERSIONS.length - 1;
	BrokerReply reply;
	while (true)
	{
		// Try to start a session
		StringBuffer buf = new StringBuffer(128);
		// The same init request id is reused on each protocol attempt.
		buf.append("init " + BrokerClient.PROTOCOL_VERSIONS[protocol_version] + " " + req_id + " /");
		if (protocol_version >= 5)
		{
			buf.append(" -locale ");
			BrokerClient.appendQuoted(buf, posix_locale);
		}
		buf.append(" 0\n");
		new_conn.send(buf.toString(), (byte[]) null);

		// Wait for the response
		try {
			reply = new_conn.getReply(0, req_id, BrokerClient.default_timeout);
		}
		catch (BrokerConnectionClosedException ex) {
			// If the connection closed, it may be due to protocol mismatch
			if (new_conn.isProtocolMismatch())
				throw new BrokerIncompatibleVersionException(8773,
															 1204);
			// Minor code 1050 is what connectToMonitor treats as worth one reconnect.
			throw new BrokerCommFailureException(8774,
												 1050,
												 host_name,
												 port);
		}
		if (reply == null)
			throw new BrokerTimeoutException(8775,
											 1452,
											 host_name,
											 port);

		// If we got a version mismatch error, try a lesser version
		if (reply.reply_type == 1 && reply.err_code == 24)
		{
			// Go find a version of the server that we like, but if we go
			// too far, give up
			while (protocol_version >= 0 &&
			       reply.reply_string.indexOf(BrokerClient.PROTOCOL_VERSIONS[protocol_version]) < 0)
				protocol_version--;
			// No listed version matched, so no protocol is shared.
			if (protocol_version < 0)
				throw new BrokerIncompatibleVersionException(9273,
															 1205);
			continue;
		}
		break;
	}
	if (reply.reply_type == 2)
		sess_id = reply.sess_id;
	else if (reply.reply_type == 1)
		BrokerClient.defaultBrokerException(8776, reply);
	else
		BrokerClient.defaultBrokerException(8777, null);
}


// Internal routine to send out a request
int sendData(String cmd, String params, byte[] data)
        throws BrokerException
{
    int req_id;
    // Locked so that concurrent callers get distinct ids.
    synchronized(this)
    {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 10000000)
            next_req_id = 1;
    }

    // Send the data to the monitor
    conn.send(cmd + " " + sess_id + " " + req_id + params, data);
    return req_id;
}



// Internal routine to parse a status string
//
// Return values:
//	2: running, 1: not running, 4: stopped, -1: restart blocked or unknown
private static int parseStatus(String status)
{
	if (status.equals("Running"))
		return 2;
	if (status.equals("NotRunning"))
		return 1;
	if (status.equals("Stopped"))
		return 4;
	if (status.equals("RestartBlocked"))
		return -1;
	// Any unrecognised status maps to -1, the same as RestartBlocked.
	return -1;
}

}
