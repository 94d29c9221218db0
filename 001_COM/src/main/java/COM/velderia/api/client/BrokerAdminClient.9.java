package COM.velderia.api.client;

/**
 * Extension of the <code>BrokerClient</code> that includes methods for
 * network administration operations.
 * <p>
 * Host strings may carry an optional port number, which is appended to
 * the hostname using a colon as a separator.
 *
 * @see COM.velderia.api.client.BrokerClient
 */
public class BrokerAdminClient extends BrokerClient {
    /**
     * Set the GatewayACL for the named territory.
     *
     * @param territory_name The name of the territory to modify.
     * @param acl The new access-control list for the territory,
     * which may contain at most one user name and one authentication
     * name.
     * @exception BrokerException If there is an error.
     */
    public void setTerritoryGatewayACL(String territory_name,
    	BrokerAccessControlList acl)
    	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(9078,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(9079,
		    1400, "territory_name");
	    }

	    // access control list must be non-null
	    if (acl == null)
	    {
		throw new BrokerNullParameterException(9080,
		    1400, "acl");
	    }

	    // test that the territory name has no unprintable characters
	    if (!BrokerPacked.isPrintable(territory_name))
	    {
		throw new BrokerUnknownTerritoryException(9081,
		    1721, territory_name);
	    }

	    // access control list may contain at most one user name and
	    // one auth name
	    if ((acl.getUserNames().length > 1) ||
		(acl.getAuthNames().length > 1))
	    {
		throw new BrokerOutOfRangeException(9082,
		    3432);
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
 	    BrokerClient.appendQuoted(buf, territory_name);
	    acl.appendString(buf);
	    buf.append("\n");

	    int req_id = sendWithReconnect("gw.setacl", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(9083,
		    1450);
	    }

	    // Type 2 is success and type 1 is an error carrying err_code. Any other type goes to
	    // defaultBrokerException without the reply.
	    if (reply.reply_type != 2)
	    {
		if (reply.reply_type == 1)
		{
		    if (reply.err_code == 208)
		    {
			throw new BrokerNotInTerritoryException(9084,
			    1680);
		    }
		    else if (reply.err_code == 44)
		    {
			// Codes 44 and 219 both map to an unknown territory.
			throw new BrokerUnknownTerritoryException(9085,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 219)
		    {
			throw new BrokerUnknownTerritoryException(9131,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 31)
		    {
			throw new BrokerInvalidAccessListException(9086,
			    1580);
		    }
		    else if (reply.err_code == 81)
		    {
			throw new BrokerSecurityException(9087,
			    1443);
		    }
		    else if (reply.err_code == 13)
		    {
			throw new BrokerNoPermissionException(9088,
			    1382);
		    }

		    defaultBrokerException(9089, reply);
		}
		else
		{
		    defaultBrokerException(9090, null);
		}
	    }
	}
	catch (BrokerException ex)
	{
	    // Every BrokerException thrown in this method, including the argument checks, is tagged
	    // with the method name before it is rethrown.
	    ex.tag("BrokerAdminClient.setTerritoryGatewayACL");
	    throw ex;
	}
    }

    /**
     * Get the shared event types for a territory.
     *
     * @param territory_name The name of the territory to query.
     * @return An array of event type information.
     * @exception BrokerException If there is an error.
     */
    public BrokerSharedEventTypeInfo[] getTerritoryGatewaySharedEventTypes(
	String territory_name)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8915,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8916,
		    1400, "territory_name");
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append('\n');

	    // send request to broker, get a reply
	    int req_id = sendWithReconnect("gw.getperm", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8917,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
		BrokerSharedEventTypeInfo[] infos;

		// The reply begins with the entry count. Each entry then has a quoted name, a quoted
		// permission string and, from version 1 on, a quoted filter.
		int pos = 0;
		int end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
    		int size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		pos = end + 1;

		infos = new BrokerSharedEventTypeInfo[size];
		for (int i = 0; i < size; i++)
		{
		    infos[i] = new BrokerSharedEventTypeInfo();

		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    infos[i].event_type_name = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String perm = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    // Each permission is a letter in the string. For example, "is" gives publish and
		    // synchronized but not subscribe.
		    infos[i].accept_publish = perm.indexOf('i') >= 0;
		    infos[i].accept_subscribe = perm.indexOf('o') >= 0;
		    infos[i].is_synchronized = perm.indexOf('s') >= 0;

		    if (getBrokerVersionNumber() >= 1)
		    {
			end = BrokerConnection.findQuotedStringEnd(
			    reply.reply_string, pos);
			infos[i].subscribe_filter = 
			    BrokerConnection.parseQuotedStringFromString(
			    reply.reply_string, pos);
			pos = end + 1;
		    }
		    else
		    {
			// Older brokers send no filter field, so callers get "" here and never null.
			infos[i].subscribe_filter = "";
		    }
		}

		return infos;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(8918,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(8919,
			1721, territory_name);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8920,
			1382);
		}

		defaultBrokerException(8921, reply);
	    }
	    else
	    {
		defaultBrokerException(8922, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getTerritoryGatewaySharedEventTypes");
	    throw ex;
	}
    }

    /**
     * Set the shared event types for a territory.  Subscribe filters
     * are not supported by the oldest broker version, and may only be
     * set for event types that accept subscriptions.
     *
     * @param territory_name The name of the territory to modify.
     * @param infos An array of event type information.
     * Null elements in the array are rejected.
     * @exception BrokerException If there is an error.
     */
    public void setTerritoryGatewaySharedEventTypes(String territory_name,
	BrokerSharedEventTypeInfo[] infos)
	throws BrokerException
    {
	try
	{
	    boolean is_version_31 = false;
	    int n_valid_filters = 0;

	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8923,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8924,
		    1400, "territory_name");
	    }

	    // info array must be non-null
	    if (infos == null)
	    {
		throw new BrokerNullParameterException(8925,
		    1400, "infos");
	    }

	    // Version 0 is the oldest broker, which has no subscribe filters.
	    if (getBrokerVersionNumber() == 0)
	    {
		is_version_31 = true;
	    }

	    // This pass skips null elements, which are rejected in the build loop below. All checks
	    // here still run before anything is sent to the broker.
	    for (int i = 0; i < infos.length; i++)
	    {
		if (infos[i] != null)
		{
		    // An empty filter counts the same as no filter, so it is accepted on the oldest broker
		    // and on entries that do not accept subscriptions.
		    if (infos[i].subscribe_filter != null &&
			infos[i].subscribe_filter.length() != 0)
		    {
			if (is_version_31)
			{
			    throw new BrokerIncompatibleVersionException(9294,
				1206);
			}
			if (!infos[i].accept_subscribe)
			{
			    throw new BrokerOutOfRangeException(9345,
				3433);
			}
		    }
		    // Every subscribing entry is counted, even one with an empty or null filter, and it is
		    // later sent with "" as its filter. On the oldest broker nothing is counted, so the
		    // filter request is never sent there.
		    if (!is_version_31 && infos[i].accept_subscribe)
		    {
			n_valid_filters++;
		    }
		}
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);

	    for (int i = 0; i < infos.length; i++)
	    {
		if (infos[i] == null)
		{
		    throw new BrokerNullParameterException(8926,
			1400,
			"infos[" + i + "]");
		}

		String et_name = infos[i].event_type_name;

		if (et_name == null)
		{
		    throw new BrokerNullParameterException(8927,
			1400,
			"infos[" + i + "].event_type_name");
		}

		// bad event type names do not cause client errors
		if (!BrokerPacked.isValidEventString(et_name))
		{
		    // An invalid name is replaced rather than rejected, so the broker reports the error
		    // instead of the client. Names are written unquoted.
		    et_name = "0bad";
		}

		buf.append(' ');
		buf.append(et_name);

		// Only accept_publish and accept_subscribe are encoded here. For example, publish-only
		// gives " -i" and neither gives " -".
		if (infos[i].accept_publish && infos[i].accept_subscribe)
		{
		    buf.append(" -io");
		}
		else if (infos[i].accept_publish)
		{
		    buf.append(" -i");
		}
		else if (infos[i].accept_subscribe)
		{
		    buf.append(" -o");
		}
		else
		{
		    buf.append(" -");
		}
	    }
	    buf.append('\n');

	    int req_id = sendWithReconnect("gw.setperm", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8928,
		    1450);
	    }

	    if (reply.reply_type != 2)
	    {
		if (reply.reply_type == 1)
		{
		    if (reply.err_code == 208)
		    {
			throw new BrokerNotInTerritoryException(8929,
			    1680);
		    }
		    else if (reply.err_code == 219)
		    {
			throw new BrokerUnknownTerritoryException(8930,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 221 ||
			reply.err_code == 228)
		    {
			// Codes 221 and 228 carry a numeric sub-code, then an optional quoted value. If the
			// value cannot be parsed, err_value stays "" and the sub-code alone selects the
			// exception.
			int end = BrokerConnection.findNumericParamEnd(
			    reply.reply_string, 0);
    			int err_code = BrokerConnection.parseNumberFromString(
			    reply.reply_string, 0, end);
			String err_value = "";

			try
			{
    			    err_value = BrokerConnection.parseQuotedStringFromString(
				reply.reply_string, end);
			}
			catch (Exception ex)
			{
			}

			// Sub-code 53 means different things depending on the outer code: 221 gives an unknown
			// event type and 228 gives an invalid type definition.
			if (err_code == 53)
			{
			    if (reply.err_code == 221)
			    {
				throw new BrokerUnknownEventTypeException(8931,
				    1490,
				    err_value);
			    }
			    else
			    {
				// Event string type definition illegal
				throw new BrokerInvalidTypeDefException(8933,
				    1357, err_value);
			    }
			}
			else if (err_code == 63)
			{
			    throw new BrokerOutOfRangeException(8932,
				2429,
				err_value);
			}
			else if (err_code == 223)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8934,
				1358, err_value);
			}
			else if (err_code == 224)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8935,
				1359, err_value);
			}
			else if (err_code == 231)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(9656,
				2356, err_value);
			}
			else if (err_code == 225)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8936,
				2350, err_value);
			}
			else if (err_code == 226)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8937,
				2351, err_value);
			}
			else if (err_code == 227)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8938,
				2352, err_value);
			}
			else
			{
			    // Throw a generic error

			    throw new BrokerFailureException(8939,
				2010, 0, reply.reply_string);
			}
		    }
		    else if (reply.err_code == 222)
		    {
			throw new BrokerNotRunningException(8940,
			    1023);
		    }
		    else if (reply.err_code == 13)
		    {
			throw new BrokerNoPermissionException(8941,
			    1382);
		    }

		    defaultBrokerException(8942, reply);
		}
		else
		{
		    defaultBrokerException(8943, null);
		}
	    }

	    // Zero when the broker is the oldest version or no entry accepts subscriptions. Only the
	    // permission request is sent then.
	    if (n_valid_filters == 0)
	    {
		return;
	    }

	    buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append(' ');
	    buf.append(n_valid_filters);

	    // The loop stops once n_valid_filters entries are written, so the count sent above always
	    // matches the number of name and filter pairs that follow.
	    for (int i = 0; 
		i < infos.length && n_valid_filters > 0;
		i++)
	    {
		// No null check is needed here: the build loop above throws on any null element before the
		// first request is sent, so every entry is non-null by now.
		if (infos[i].accept_subscribe)
		{
		    String et_name = infos[i].event_type_name;

		    // bad event type names do not cause client errors
		    if (!BrokerPacked.isValidEventString(et_name))
		    {
			et_name = "0bad";
		    }

		    buf.append(' ');
		    buf.append(et_name);

		    String sub_filter = infos[i].subscribe_filter;
		    if (sub_filter == null)
		    {
			sub_filter = "";
		    }

		    buf.append(' ');
		    BrokerClient.appendQuoted(buf, sub_filter);

		    n_valid_filters--;
		}
	    }
	    buf.append('\n');

	    req_id = sendWithReconnect("gw.setetfilt", buf.toString(), null);
	    reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(9295,
		    1450);
	    }
	    if (reply.reply_type == 2)
	    {
		return;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(9296,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(9297,
			1721, territory_name);
		}
		else if (reply.err_code == 42)
		{
		    // A code 42 reply holds a number that is read only to move past it, then a number used
		    // as an index into infos, then a quoted keyword naming the failure.
		    int end = 0;
		    int pos = 0;

		    end = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    BrokerConnection.parseNumberFromString(
			reply.reply_string, pos, end);
		    pos = end + 1;
		    end = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    int index = BrokerConnection.parseNumberFromString(
			reply.reply_string, pos, end);
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String errinfo = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    if (errinfo.equals("etunknown"))
		    {
			throw new BrokerUnknownEventTypeException(9299,
			    1490,
			    infos[index].event_type_name);
		    }
		    else if (errinfo.equals("noperm"))
		    {
			throw new BrokerNoPermissionException(6058,
			    1377,
			    infos[index].event_type_name);
		    }
		    else if (errinfo.equals("badfilter"))
		    {
			// A null filter is reported as an empty string.
			if (infos[index].subscribe_filter == null)
			{
			    throw new BrokerInvalidSubscriptionException(9300,
				1310,
				"");
			}
			else
			{
			    throw new BrokerInvalidSubscriptionException(9301,
				1310,
				infos[index].subscribe_filter);
			}
		    }
		    else
		    {
			// Any keyword other than the three above is treated as success.
			return;
		    }
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(9302,
			1382);
		}

		defaultBrokerException(9303, reply);
	    }
	    else
	    {
		defaultBrokerException(9304, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.setTerritoryGatewaySharedEventTypes");
	    throw ex;
	}
    }

    /**
     * Get the broker statistics for the named territory.
     *
     * @param territory_name The name of the territory to query.
     * @return Event containing requested statistics.
     * @exception BrokerException If there is an error.
     */
    public BrokerEvent getTerritoryGatewayStats(String territory_name)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8907,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8908,
		    1400, "territory_name");
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append('\n');

	    // issue the query
	    int req_id = sendWithReconnect("gw.stats", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8909,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
	        // Statistics come back as binary data, not as the reply string.
	        return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(8910,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(8911,
			1721, territory_name);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8912,
			1382);
		}

		defaultBrokerException(8913, reply);
	    }
	    else
	    {
		defaultBrokerException(8914, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getTerritoryGatewayStats");
	    throw ex;
	}
    }


    /**
     * Retrieve activity traces.
     *
     * @param last_seqn The trace sequence number sent with the request.
     * @param timeout The timeout interval, in milliseconds, to wait
     * for the reply.
     * @return The array of traces.
     * @exception BrokerException If there is an error.  
     */
    public BrokerTraceEvent[] getActivityTraces(
	int last_seqn, int timeout)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(7873,
		    1230);
	    }

	    // build up request string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(last_seqn);
	    buf.append('\n');

	    // issue the query
	    int req_id = sendWithNoReconnect("br.acttrace",
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(7874,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
	        return BrokerTraceEvent.parseTraces(reply.reply_string);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 101)
		{
		    throw new BrokerInterruptedException(8740,
			1210);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8166,
			1382);
		}

		defaultBrokerException(7875, reply);
	    }
	    else
	    {
		defaultBrokerException(7876, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getActivityTraces");
	    throw ex;
	}
    }

    /**
     * Extract hostname from a string which might have a port number
     * appended.
     */
    static String getHostFromString(String broker_host)
    {
	try
	{
	    // For example, "hostA:7000" gives "hostA" and ":7000" gives "localhost".
	    int index = broker_host.indexOf(':');

	    if (index >= 0)
	    {
		String temp_name = broker_host.substring(0, index);
		if (temp_name.length() == 0)
		{
		    return "localhost";
		}
		else
		{
		    return temp_name;
		}
	    }
	}
	catch (Exception ex)
	{
	}

	// With no colon, the whole string is the host, and an empty string gives "localhost".
	if (broker_host.length() == 0)
	{
	    return "localhost";
	}
	else
	{
	    return broker_host;
	}
    }

    /**
     * Extract port number from a string which might have a port number
     * appended.
     */
    static int getPortFromString(String broker_host)
	throws BrokerException
    {
	try
	{
	    int index = broker_host.indexOf(':');

	    if (index >= 0)
	    {
		try
		{
		    String port_string = broker_host.substring(index + 1);
		    char[] port_chars = port_string.toCharArray();
		    // Only digits are accepted after the colon, so "hostA:7x" throws
		    // BrokerInvalidPortException.
		    for (int i = 0; i < port_chars.length; i++)
		    {
			if (!Character.isDigit(port_chars[i]))
			{
			    throw new BrokerInvalidPortException(8964,
				1661,
				port_string);
			}
		    }	
		    // An empty port ("hostA:") or one too large for an int makes parseInt throw. That
		    // exception is swallowed, so the default port is used.
		    return Integer.parseInt(port_string);
		}
		catch (BrokerException ex)
		{
		    // Rethrown so the invalid-port error is not swallowed by the generic catch below.
		    throw ex;
		}
		catch (Exception ex)
		{
		}
	    }
	}
	catch (Exception ex)
	{
	}
			
	// Also the result when there is no colon at all.
	return BrokerClient.default_port;
    }

    /**
     * Get a <code>BrokerClientQueueLock</code> interface for the
     * currently connected Broker and specified client queue.
     *
     * @param client_id The target client's identifier.
     * @return A new client queue lock.
     */
    public BrokerClientQueueLock getClientQueueLock(String client_id)
	throws BrokerException
    {
        // Queue locks need broker version 2 or later.
        if (getBrokerVersionNumber() < 2)
        {
            throw new BrokerIncompatibleVersionException(9375,
               1390);
        }

	return new BrokerClientQueueLock(this, client_id);
    }
    protected BrokerClientQueueLockInfo acquireClientQueueLock(String target_id)
	throws BrokerException
    {
	int size = 0;
	int pos = 0;
	int end = 0;

	// client must be connected
	if (!connected)
	{
	    throw new BrokerInvalidClientException(9376,
		1230);
	}

	if (target_id == null)
	{
	    throw new BrokerNullParameterException(9377,
		1400,
		    "target_id");
	}

	try
	{
	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    // The request asks for one lock, and the reply's leading count must be 1 or the lock is
	    // treated as failed.
	    buf.append(1);
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, target_id);
	    buf.append('\n');

	    // send the request to the broker, get reply
	    int req_id = sendWithReconnect("cl.qlock",
		buf.toString(), null);
	    BrokerReply reply =
		conn.getReply(sess_id, req_id, default_timeout);

	    // no reply within the timeout
	    if (reply == null)
	    {
		throw new BrokerTimeoutException(6059,
		    1450);
	    }

	    // parse the lock information
	    if (reply.reply_type == 2)
	    {
		// The reply fields come in this order: count, lock id, quoted target id, quoted admin id,
		// session id, lock time.
		BrokerClientQueueLockInfo locked_queue_info = new BrokerClientQueueLockInfo();
		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		if (size != 1)
		{
		    throw new BrokerClientQueueLockException(9379,
			1723);
		}

		pos = end + 1;
		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		locked_queue_info.lock_id = size;
		pos = end + 1;

		end = BrokerConnection.findQuotedStringEnd(
		    reply.reply_string, pos);
		locked_queue_info.target_id = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, pos);
		pos = end + 1;

		end = BrokerConnection.findQuotedStringEnd(
		    reply.reply_string, pos);
		locked_queue_info.admin_id = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, pos);
		pos = end + 1;

		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		locked_queue_info.session_id = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		pos = end + 1;

		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		locked_queue_info.lock_time = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);

		return locked_queue_info;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 12)
		{
		    throw new BrokerFailureException(9380,
			1012);
		}
		else if (reply.err_code == 46)
		{
		    throw new BrokerUnknownClientIdException(9381,
		        1480, target_id);
		}
		else if (reply.err_code == 405)
		{
		    throw new BrokerClientQueueLockException(9382,
			1724);
		}
		else if (reply.err_code == 409)
		{
		    throw new BrokerClientQueueLockException(9383,
			1723);
		}
		else if (reply.err_code == 407)
		{
		    throw new BrokerClientQueueLockException(9384,
			1725);
		}

		defaultBrokerException(9385, reply);
	    }
	    else
	    {
		defaultBrokerException(9386, null);
	    }
	}
	catch (BrokerException ex)
	{
	    // Unlike the public methods, exceptions here are rethrown without a tag. The connection
	    // and null checks are outside the try.
	    throw ex;
	}

	return null;	// for compiler
    }

}
