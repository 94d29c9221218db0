package COM.velderia.api.client;

/**
 * Each request checks that the client is connected, validates its arguments locally, sends one
 * newline-ended command through sendWithReconnect, waits up to default_timeout, and maps the
 * server's err_code to a specific exception.
 */
public class BrokerAdminClient extends BrokerClient
{
    /**
     *  Set the access control list for a client group.
     *
     *  @param client_group_name the client group's name
     *
     *  @param acl the BrokerAccessControlList to set.
     *
     *  @exception BrokerException
     */

    public void setClientGroupACL(String client_group_name,
				  BrokerAccessControlList acl)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(7967, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7968, 1400,
		    "client_group_name");

	    if (acl == null)
		throw new BrokerNullParameterException(7969, 1400, "acl");

	    // A non-printable group name is rejected locally with the same 1471 code the server's
	    // error 47 maps to, and no request is sent.
	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8053, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    // The request is a leading space, the quoted group name and the ACL's own text, ended by a
	    // newline.
	    appendQuoted(buf, client_group_name);
	    acl.appendString(buf);
	    buf.append("\n");
	    req_id = sendWithReconnect("cg.setdnal", buf.toString(), null);

	    // A null reply means no answer came within default_timeout.
	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7970, 1450);

	    // Reply type 2 is success and type 1 carries err_code. Any other type goes to
	    // defaultBrokerException without the reply.
	    if (reply.reply_type == 2)
	    {
		// success
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8054, 1471,
			client_group_name);

		else if (reply.err_code == 31)
		    throw new BrokerInvalidAccessListException(8055, 1580);

		else if (reply.err_code == 81)
		    throw new BrokerSecurityException(8056, 1443);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8057, 1382);

		else
		    defaultBrokerException(7971, reply);
	    }
	    else
	    {
		defaultBrokerException(7972, null);
	    }
	}
	catch (BrokerException ex)
	{
	    // Every BrokerException, including those thrown above, is tagged with this method's name
	    // and rethrown. Other exceptions pass through untouched.
	    ex.tag("BrokerAdminClient.setClientGroupACL");
	    throw ex;
	}
}

    /**
     * This fetches a client group's permissions as an event. A reply of type 2 is the only path
     * that returns a non-null result.
     */
    private BrokerEvent getClientGroupPermissions(String client_group_name)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(7973, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7974, 1400,
		    "client_group_name");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8058, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");
	    req_id = sendWithReconnect("cg.getperm", buf.toString(), null);

	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7975, 1450);

	    if (reply.reply_type == 2)
	    {
		// The reply bytes are decoded as an event with no type context.
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8059, 1471,
			client_group_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8060, 1382);

		else
		    defaultBrokerException(7976, reply);
	    }
	    else
	    {
		defaultBrokerException(7977, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientGroupPermissions");
	    throw ex;
	}

	// This point is reached only when defaultBrokerException returns instead of throwing.
	return null;
    }

    /**
     * This sends the permissions event as a binary payload after a text header that is padded to a
     * four-byte boundary.
     */
    private void setClientGroupPermissions(String client_group_name,
					   BrokerEvent permissions)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;

	    if (!connected)
		throw new BrokerInvalidClientException(7978, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7979, 1400,
		    "client_group_name");

	    if (permissions == null)
		throw new BrokerNullParameterException(7980, 1400,
		    "permissions");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8061, 1471,
		    client_group_name);

	    // The event is encoded once, and the same bytes supply both the size in the header and the
	    // payload.
	    byte[] data = permissions.toBinData();

	    StringBuffer buf = new StringBuffer();
	    // The header starts with the size of the binary payload, so a 120-byte event starts it
	    // with ".120 ". The payload itself is passed separately to sendWithReconnect.
	    buf.append("." + data.length + " ");
	    appendQuoted(buf, client_group_name);
	    buf.append("    ");
	    // The length already includes the payload-size prefix, the quoted name and the four
	    // spaces, so the padding covers all of them. For example, a length of 21 gives (21+1)&3 =
	    // 2, so pad is 2 and the header reaches 24 bytes with its newline. A length of 23 needs no
	    // padding.
	    int len = buf.length();
	    // pad so that the header including the newline is a multiple of 4
	    if ( ( (len+1) & 0x03) != 0 )
	    {
		int pad = 4 - ( (len+1) & 0x03 );
		while (pad > 0)
		{
		    buf.append(' ');
		    pad--;
		}
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("cg.setperm",
					   buf.toString(), data);

	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7981, 1450);

	    else if (reply.reply_type == 2)
	    {
		// success
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8062, 1471,
			client_group_name);

		else if (reply.err_code == 40)
		    throw new BrokerInvalidPermissionException(8063, 1640);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8064, 1382);

		else
		    defaultBrokerException(7982, reply);
	    }
	    else
	    {
		defaultBrokerException(7983, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.setClientGroupPermissions");
	    throw ex;
	}
    }

    public String[] getClientIds()
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7984, 1230);

	    // This is the same br.listcl command as the two methods below. The argument decides the
	    // list: nothing here, a quoted group name, or "#sub" with an event type.
	    int req_id = sendWithReconnect("br.listcl", "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7985, 1450);

	    else if (reply.reply_type == 2)
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8167, 1382);

		else
		    defaultBrokerException(7986, reply);
	    }
	    else
	    {
		defaultBrokerException(7987, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIds");
	    throw ex;
	}

	// This point is reached only when defaultBrokerException returns instead of throwing.
	return null;
    }

    public String[] getClientIdsByClientGroup(String client_group_name)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7988, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7989, 1400,
		    "client_group_name");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8168, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");
	    int req_id = sendWithReconnect("br.listcl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7990, 1450);

	    else if (reply.reply_type == 2) 
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8169, 1471,
			client_group_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8170, 1382);

		else
		    defaultBrokerException(7991, reply);
	    }
	    else
	    {
		defaultBrokerException(7992, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIdsByClientGroup");
	    throw ex;
	}

	return null;
    }

    public String[] getClientIdsWhichAreSubscribed(String event_type_name)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(6037, 1230);

	    if (event_type_name == null)
		throw new BrokerNullParameterException(7994, 1400,
		    "event_type_name");

	    if (!BrokerPacked.isValidEventString(event_type_name))
		throw new BrokerUnknownEventTypeException(8171, 1490,
		    event_type_name);

	    // The event type is checked with isValidEventString and sent unquoted after "#sub", unlike
	    // group names, which go through appendQuoted.
	    int req_id = sendWithReconnect(
		"br.listcl", " #sub " + event_type_name + "\n",
		null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7995, 1450);

	    else if (reply.reply_type == 2)
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 53)
		    throw new BrokerUnknownEventTypeException(8172, 1490,
			event_type_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8173, 1382);

		else
		    defaultBrokerException(7996, reply);
	    }
	    else
	    {
		defaultBrokerException(7997, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIdsWhichAreSubscribed");
	    throw ex;
	}

	return null;
    }

    /**
     *  Creates a new client.
     *
     *  @param client_id the client_id
     *
     *  @param client_group the client group
     *
     *  @param app_name the application name
     *
     *  @param user_name the user name
     *
     *  @param authenticator_name name of the authenticator
     *
     *  @param desc the BrokerConnectionDescriptor
     *
     *  @exception BrokerException
     */

    public void createClient(String client_id,
			     String client_group,
			     String app_name,
			     String user_name,
			     String authenticator_name,
			     BrokerConnectionDescriptor desc)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8600, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8601, 1400,
		    "client_id");

	    if (client_group == null)
		throw new BrokerNullParameterException(8602, 1400,
		    "client_group");

	    if (app_name == null)
		throw new BrokerNullParameterException(8603, 1400,
		    "app_name");

	    // Unless both are given, both are sent as empty strings.
	    if ((user_name == null) || (authenticator_name == null))
	    {
		user_name = "";
		authenticator_name = "";
	    }

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerInvalidClientIdException(8604, 1240,
		    client_id);

	    // The client group must be printable and non-empty, while client_id and app_name only need
	    // to be printable.
	    if (!BrokerPacked.isPrintable(client_group) || 
		client_group.length() < 1)
		throw new BrokerUnknownClientGroupException(8605, 1470,
		    client_group);

	    if (!BrokerPacked.isPrintable(app_name))
		throw new BrokerInvalidNameException(8606, 1630);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append(" ");
	    appendQuoted(buf, client_group);
	    buf.append(" ");
	    appendQuoted(buf, app_name);
	    buf.append(" ");
	    appendQuoted(buf, user_name);
	    buf.append(" ");
	    appendQuoted(buf, authenticator_name);

	    // A hint is sent whenever a descriptor is given, even though the shared-queue and
	    // reconnect flags depend on its settings.
	    if (desc != null)
	    {
		buf.append(" -hint ");
		appendQuoted(buf, desc.getAccessLabelHint());
	    }

	    if (desc != null && desc.getStateShare())
	    {
		String shared_event_ordering = desc.getSharedEventOrdering();

		buf.append(" -shared_queue");
		// When state sharing is on, the ordering must not be null, or equals throws
		// NullPointerException. "Publisher" is sent as no -event_order option at all.
		if (! shared_event_ordering.equals("Publisher"))
		{
		    buf.append(" -event_order ");
		    buf.append(shared_event_ordering);
		}
	    }

	    if (desc != null && 
		desc.getForcedReconnect())
	    {
		buf.append(" -forced_reconnect");
	    }

	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cl.new", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8607, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 73)
		    throw new BrokerClientExistsException(8608, 1040,
			client_id);

		else if (reply.err_code == 34)
		    throw new BrokerInvalidClientIdException(8609, 1240,
			client_id);

		else if (reply.err_code == 44)
		    throw new BrokerOutOfRangeException(8610, 2424);

		else if (reply.err_code == 67)
		    throw new BrokerOutOfRangeException(9000, 3429);

		else if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8611, 1470,
			client_group);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8612, 1382);

		else
		    defaultBrokerException(8613, reply);
	    }
	    else
	    {
		defaultBrokerException(8614, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.createClient");
	    throw ex;
	}
    }

    public void destroyClientById(String client_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7998, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(7999, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8174, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect("cl.del", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8000, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8175, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8176, 1382);

		else
		    defaultBrokerException(8001, reply);
	    }
	    else
	    {
		defaultBrokerException(8002, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.destroyClientById");
	    throw ex;
	}
    }

    public void disconnectClientById(String client_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8177, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8178, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8179, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect("cl.close", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8180, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8181, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8182, 1382);

		else
		    defaultBrokerException(8183, reply);
	    }
	    else
	    {
		defaultBrokerException(8184, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.disconnectClientById");
	    throw ex;
	}
    }

    public void disconnectClientSessionById(String client_id,
					    int session_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8185, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8186, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8187, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // This sends the same cl.close command as disconnectClientById. The decimal session id
	    // after the client id is what limits it to one session.
	    buf.append(" " + session_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cl.close", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8188, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8189, 1481,
			client_id);

		else if (reply.err_code == 51)
		    throw new BrokerUnknownSessionIdException(8190, 1710,
			client_id, session_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8191, 1382);

		else
		    defaultBrokerException(8192, reply);
	    }
	    else
	    {
		defaultBrokerException(8193, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.disconnectClientSessionById");
	    throw ex;
	}
    }

    public BrokerClientInfo getClientInfoById(String client_id)
	throws BrokerException
    {
	try
	{
	    BrokerClientInfo info = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(8194, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8195, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8196, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");
	    req_id = sendWithReconnect("br.infocl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8197, 1450);

	    else if (reply.reply_type == 2)
	    {
		int pos = 0;

		// get the count
		int start = pos;
		// Each number ends where findNumericParamEnd stops, and pos++ then skips the one separator
		// before the next field.
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int count = BrokerConnection.parseNumberFromString(
		    reply.reply_string, start, pos);
		pos++;

		// get the byte count
		start = pos;
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int size = BrokerConnection.parseNumberFromString(reply.reply_string,
								  start, pos);
		pos++;

		// The reply must describe exactly one client, and its declared byte count must match the
		// data actually received. Anything else is a protocol error rather than a partial result.
		if (count == 1 && reply.data.length == size)
		{
		    BrokerEvent event =
			BrokerEvent.fromBinData(null, reply.data);

		    info = new BrokerClientInfo(event);
		    return info;
		}
		throw new BrokerProtocolException(8198, 1433);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8199, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8200, 1382);

		else
		    defaultBrokerException(8201, reply);
	    }
	    else
	    {
		defaultBrokerException(8202, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientInfoById");
	    throw ex;
	}

	return null;
    }

    /**
     * Results are matched back to the requested ids by client_id, so the order the server returns
     * them in does not matter.
     */
    public BrokerClientInfo[] getClientInfosById(String[] client_ids)
	throws BrokerException
    {
	try
	{
	    BrokerClientInfo[] infos = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(8203, 1230);

	    StringBuffer buf = new StringBuffer();
	    // An empty array sends the same bare request as null. The result then has length 0,
	    // because it is sized by the request, so every returned info is dropped.
	    if (client_ids != null)
	    {
		// A null client id throws; a non-printable one is sent as
		// a placeholder so that the server does not find it.

		for (int ix = 0; ix < client_ids.length; ix++)
		{
		    if (client_ids[ix] == null)
			throw new BrokerNullParameterException(8204, 1400,
			    "client_ids[" + ix + "]");

		    if (!BrokerPacked.isPrintable(client_ids[ix]))
			buf.append(" 0bad");
		    else
		    {
			buf.append(" ");
			appendQuoted(buf, client_ids[ix]);
		    }
		}
	    }

	    buf.append("\n");
	    req_id = sendWithReconnect("br.infocl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8205, 1450);

	    else if (reply.reply_type == 2)
	    {
		// Two cursors move together: pos walks the size list in reply_string, and data_pos walks
		// the concatenated event bytes in reply.data.
		int pos = 0;
		int data_pos = 0;

		// get the count
		int start = pos;
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int count = BrokerConnection.parseNumberFromString(
		    reply.reply_string, start, pos);
		pos++;

		// build the array based on how the user called us
		if (client_ids == null)
		    infos = new BrokerClientInfo[count];
		else
		    infos = new BrokerClientInfo[client_ids.length];

		// The server's count drives the loop, not the request. With 3 ids requested and 2
		// returned, the third slot stays null.
		for (int ix = 0; ix < count; ix++)
		{
		    // get the byte count
		    start = pos;
		    pos = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    int size = BrokerConnection.parseNumberFromString(
			reply.reply_string, start, pos);
		    pos++;

		    // Copy this client's part of the combined data and
		    // advance the data offset for the next one

		    byte[] data = new byte[size];
		    // Each declared size is trusted. If they add up to more than reply.data holds,
		    // arraycopy throws IndexOutOfBoundsException, which is not a BrokerException and so is
		    // not tagged below.
		    System.arraycopy(reply.data, data_pos, data, 0, size);
		    data_pos += size;

		    BrokerEvent event =
			BrokerEvent.fromBinData(null, data);

		    BrokerClientInfo info = new BrokerClientInfo(event);

		    // place each info at the index of its requested client id
		    if (client_ids != null)
		    {
			int iix;
			// The loop does not stop at the first match, so a client id requested twice gets the
			// same info in both slots. Slots for ids the server did not return stay null.
			for (iix = 0; iix < client_ids.length; iix++)
			{
			    if (client_ids[iix].equals(info.client_id))
				infos[iix] = info;
			}
		    }
		    else
			infos[ix] = info;
		}
		return infos;
	    }
	    else if (reply.reply_type == 1)
	    {
		// An unknown id or a missing permission does not throw here. Either one returns a
		// one-element array holding null, whatever number of ids was requested.
		if (reply.err_code == 46)
		{
		    infos = new BrokerClientInfo[1];
		    return infos;
		}
		else if (reply.err_code == 13)
		{
		    infos = new BrokerClientInfo[1];
		    return infos;
		}
		else
		    defaultBrokerException(8206, reply);
	    }
	    else
	    {
		defaultBrokerException(8207, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientInfosById");
	    throw ex;
	}

	return null;
    }

}
