package COM.velderia.api.client;

public class BrokerAdminClient extends BrokerClient {

/**
 * Returns a list of event names that generate log acknowledgements
 * for the specified client group.
 *
 * throws an exception if the name is null or client group doesn't exist
 * throws an exception if the client is not connected
 */
public String[] getClientGroupLogAcknowledgeList(String client_group_name) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		// Check Broker version
		if (getBrokerVersionNumber() < 2)
			throw new BrokerIncompatibleVersionException(9462, 1390);

		// check that we are connected
		if (!connected)
			throw new BrokerInvalidClientException(6095, 1230);

		// check that the client_group_name is not null
		if (client_group_name == null)
			throw new BrokerNullParameterException(6096, 1400, "client_group_name");

		// A name with non-printable characters is reported as an unknown client group without
		// asking the broker.
		if (! BrokerPacked.isPrintable(client_group_name)) {
			throw new BrokerUnknownClientGroupException(6097, 1471, client_group_name);
		}

		StringBuffer buf = new StringBuffer();

		// append the client group name
		buf.append(" ");
		appendQuoted(buf, client_group_name);

		buf.append("\n");
	
		req_id = sendWithReconnect("cg.getlogack", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6098, 1450);
		
		// Reply type 2 is success. Type 1 carries an err_code. Any other type goes to
		// defaultBrokerException with no reply.
		if (reply.reply_type == 2) {
			// return the list of event names 
			return parseNameList(reply.reply_string);

		} else if (reply.reply_type == 1) {

			if (reply.err_code == 47)
				throw new BrokerUnknownClientGroupException(6099, 1471, client_group_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6100, 1382);
			else
				defaultBrokerException(7923, reply);

		} else {
			defaultBrokerException(7924, null);
		}

		// Reached only if defaultBrokerException returns instead of throwing.
		return null;
	} catch (BrokerException ex) {
		// Add this method's name to the exception before passing it on.
		ex.tag("BrokerAdminClient.getClientGroupLogAcknowledgeList");
		throw ex;
	}
}

/**
 * Sets the log acknowledgment list for the client group. 
 *
 * Generates an exception if that client group does not exist 
 * 
 * Generates an exception if the client is invalid.
 */
public void setClientGroupLogAcknowledgeList(String client_group_name, String event_type_names[]) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		// Check Broker version
		if (getBrokerVersionNumber() < 2)
			throw new BrokerIncompatibleVersionException(9463, 1390);

		// check that we are connected
		if (!connected)
			throw new BrokerInvalidClientException(6101, 1230);

		// check that the client_group_name is not null
		if (client_group_name == null)
			throw new BrokerNullParameterException(6102, 1400, "client_group_name");

		// check that the event_type_names is not null
		if (event_type_names == null)
			throw new BrokerNullParameterException(6103, 1400, "event_type_names");

		// A name with non-printable characters is reported as an unknown client group before the
		// event names are checked.
		if (! BrokerPacked.isPrintable(client_group_name)) {
			throw new BrokerUnknownClientGroupException(6104, 1471, client_group_name);
		}

		StringBuffer buf = new StringBuffer();
		
		// append the client group name
		buf.append(" ");
		appendQuoted(buf, client_group_name);

		// Every name is checked before anything is sent, so one null or invalid entry rejects the
		// whole call. An empty array sends only the group name.
		for (int i = 0; i < event_type_names.length; i++) {
			if (event_type_names[i] == null)
				throw new BrokerNullParameterException(6105, 1400, "event_type_names[" + i + "]");
			else if (! BrokerPacked.isValidEventString(event_type_names[i]))
				throw new BrokerUnknownEventTypeException(6106, 1490, event_type_names[i]);

			// Event type names go out unquoted, separated by single spaces, after the quoted group
			// name.
			buf.append(" " + event_type_names[i]);
		}

		buf.append("\n");
	
		req_id = sendWithReconnect("cg.setlogack", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6107, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {

			if (reply.err_code == 47)
				throw new BrokerUnknownClientGroupException(6108, 1471, client_group_name);
			else if (reply.err_code == 53) {
				// On error 53 the reply string starts with the quoted name of the event type the
				// broker rejected.
				String et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
				throw new BrokerUnknownEventTypeException(6109, 1490, et_name);
			} else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6110, 1382);
			else
				defaultBrokerException(7931, reply);

		} else {
			defaultBrokerException(7932, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setClientGroupLogAcknowledgeList");
		throw ex;
	}
}

// ----------------------------------------------------------------------
// Event logging - el
// ----------------------------------------------------------------------

/**
 * Returns an array of log events from the Event Logger.
 * <P>
 * The 'from_index' specifies the starting event number to fetch.
 * <P>
 * The 'max_events' specifies the maximum number of events to fetch.
 * <P>
 * 'msecs' sets a time limit for how long to wait 
 */
public BrokerEvent[] getLogEvents(int from_index, int max_events, int msecs)
		throws BrokerException {

	BrokerEvent events[];
	int count;
	int req_id = 1;
	long time;
	BrokerReply r;
	long recv_seqn = 0;
	long temp_seqn = 0;
	int time_diff;

	if (!connected)
		throw new BrokerInvalidClientException(9464, 1230);
	if (from_index < 0)
		throw new BrokerOutOfRangeException(9465, 1726);
	if (max_events == 0)
		throw new BrokerNullParameterException(9466, 1400, "max_events");
	if (msecs == 0)
		throw new BrokerNullParameterException(9467, 1400, "msecs");

	try {

		StringBuffer buf = new StringBuffer();

		// The request body is the start index and the maximum count, each preceded by a space.
		buf.append(" " + from_index + " " + max_events + "\n");
		req_id = sendWithReconnect("el.events", buf.toString(), null);

		event_req_id = req_id;
	
		// max_events must be positive here. Zero is rejected above, and a negative size makes this
		// allocation throw NegativeArraySizeException.
		events = new BrokerEvent[max_events];

		count = 0;

		time = System.currentTimeMillis();
		// The first event gets its own wait, so a missing first event is a timeout error. Missing
		// later events only end the batch early.
		r = conn.getSessionEvent(sess_id, msecs);

		if (r == null)
			throw new BrokerTimeoutException(9468, 1450);

		r.parseEvent(null, getBrokerVersionNumber());

		events[count] = r.event;
		recv_seqn = r.event.getReceiptSequenceNumber();
		
		count++;

		// r.count of 0 marks the last event for this request. With count already 1, setting
		// max_events to 1 keeps the loop from running.
		if (r.count == 0) {
			req_id = 0;	// got our reply
			max_events = 1;	// exit loop
		}

		// Only a non-negative budget is reduced by the time spent waiting. A negative msecs is
		// passed unchanged to every wait. For example, msecs 500 and a first wait of 120 ms leave
		// 380 ms for the rest of the batch.
		if (msecs >= 0) {
			// Take time away to simulate remaining time
			time_diff = (int)(System.currentTimeMillis() - time);

			// Clamp the budget to 0 instead of letting it go negative, because a negative msecs is
			// the case that is never reduced.
			if (time_diff >= msecs)
				msecs = 0;		// no more time
			else
				msecs -= time_diff;
		}

		while (count < max_events) {
			time = System.currentTimeMillis();
			r = conn.getSessionEvent(sess_id, msecs);

			if (r == null)
				break;

			r.parseEvent(null, getBrokerVersionNumber());

			events[count] = r.event;

			temp_seqn = r.event.getReceiptSequenceNumber();
			// recv_seqn keeps the highest receipt sequence number seen, not the one from the last
			// event.
			if (temp_seqn > recv_seqn) {
				recv_seqn = temp_seqn;
			}
		
			count++;

			if (r.count == 0) {
				req_id = 0;	// got our reply
				break;
			}

			// Inside the loop an exhausted budget ends the batch at once rather than making one
			// more wait with 0.
			if (msecs >= 0) { // break if past timeout
				time_diff = (int)(System.currentTimeMillis() - time);
				if (time_diff >= msecs)
					break;

				// Take time away to simulate remaining time
				msecs -= time_diff;
			}
		}

		// Trim the array to the events actually received, which may be fewer than max_events.
		BrokerEvent[] e = new BrokerEvent[count];
		System.arraycopy(events, 0, e, 0, count);
		return e;

	} catch (BrokerException ex) {
		if (ex instanceof BrokerConnectionClosedException)
			req_id = 0;

		throw ex;
	}
}


/**
 * Delete log events
 *
 * Delete the specified events from the log. Returns the number of events
 * deleted. Raises an exception on failure.
 */
public int deleteLogEvents(int from_index, int num_events) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9469, 1230);
	if (from_index < 0)
		throw new BrokerOutOfRangeException(9470, 1726);
	if (num_events == 0)
		throw new BrokerNullParameterException(9471, 1400, "max_events");

	try {
		StringBuffer buf = new StringBuffer();

		buf.append(" " + from_index + " " + num_events + "\n");
		req_id = sendWithReconnect("el.delete", buf.toString(), null);
	
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6031, 1450);
		
		// The reply string starts with the number of deleted events. It is parsed from offset 0 up
		// to the end of the numeric field.
		if (reply.reply_type == 2) {
			// parse out the number of events deleted
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		}
		else if (reply.reply_type == 1) {
			if (reply.err_code == 46)
				throw new BrokerUnknownClientIdException(9472, 1480, "client_id");
			else
				defaultBrokerException(9473, reply);
		} else {
			defaultBrokerException(9474, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.deleteLogEvents");
		throw ex;
	}

	// Reached only if defaultBrokerException returns instead of throwing.
	return 0;
}

/**
 * Get number of log events
 * 
 * Returns the log length reported by the broker.
 * Raises an exception on failure.
 */
public int getLogLength() throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(6420, 1230);

		// This request has no arguments, so the body is just the newline.
		req_id = sendWithReconnect("el.len", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6421, 1450);

		if (reply.reply_type == 2) {
			// parse out the length
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			// The reply string starts with the log length as a number.
			return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		}
		else if (reply.reply_type == 1)
			defaultBrokerException(6422, reply);
		else
			defaultBrokerException(6423, null);

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getLogLength");
		throw ex;
	}

	return 0;
}

/**
 * Sets an event log filter for the specified event name.
 */
protected void setLogFilter(String event_name, String filter_expr) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9475, 1230);

	StringBuffer buf = new StringBuffer();
	// The leading 1 is the filter count. This sends the same el.setfilter request as setLogFilters
	// with a single name and filter pair, the name unquoted and the filter quoted.
	buf.append(" 1 " + event_name + " ");

	appendQuoted(buf, filter_expr);

	buf.append("\n");

	req_id = sendWithReconnect("el.setfilter", buf.toString(), null);
	reply = conn.getReply(sess_id, req_id, default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(6032, 1450);

	if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9476, 1012);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(6033, 1729);
			else if (reply.err_code == 43)
				throw new BrokerInvalidEventTypeNameException(9477, 1490, event_name);
			else
				defaultBrokerException(9478, reply);
		}
		else
			defaultBrokerException(9479, null);
	}
}

/**
 * Sends all filters in one request: the count, then each event type name followed by its quoted
 * filter string. Two filters give " 2 nameA <quoted filterA> nameB <quoted filterB>".
 */
protected void setLogFilters(BrokerFilter[] filters) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9480, 1230);

	try {
	
		StringBuffer buf = new StringBuffer();

		buf.append(" " + filters.length);

		for (int i = 0; i < filters.length; i++) {
			buf.append(" ");
			buf.append(filters[i].getEventTypeName());
			buf.append(" ");
			appendQuoted(buf, filters[i].getFilterString());
		}

		buf.append("\n");

		req_id = sendWithReconnect("el.setfilter", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9481, 1450);

		if (reply.reply_type == 2) {
			return;
		} else if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9482, 1012);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(6034, 1163);
			else if (reply.err_code == 43)
				throw new BrokerInvalidEventTypeNameException(9483, 1490, " ");
			else
				defaultBrokerException(9484, reply);
		} else {
			defaultBrokerException(9485, null);
		}


	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setLogFilters");
		throw ex;
	}
}

/**
 * Set whether event logging is enabled.
 *
 */
public void setEventLogging(boolean enabled) throws BrokerException {

	int req_id;
	BrokerReply reply;
	StringBuffer buf;

	if (! connected)
		throw new BrokerInvalidClientException(9612, 1230);

	try {
		buf = new StringBuffer();

		// Logging state goes to the broker as 1 or 0.
		if (enabled)
			buf.append(" 1");
		else
			buf.append(" 0");

		buf.append("\n");

		req_id = sendWithReconnect("el.setenabled", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9613, 1450);

		if (reply.reply_type == 2)
			return;

		if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9614, 1012);
			else
				defaultBrokerException(9615, reply);
		} else {
			defaultBrokerException(9616, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setEventLogging");
		throw ex;
	}
}

/**
 * Get the event logging state
 *
 */
public boolean getEventLogging() throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (! connected)
		throw new BrokerInvalidClientException(9617, 1230);

	try {

		req_id = sendWithReconnect("el.getenabled", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9618, 1450);

		if (reply.reply_type == 2) {
			// Only a reply string starting with "1" means enabled. A null reply string or anything
			// else gives false.
			if (reply.reply_string != null && reply.reply_string.startsWith("1"))
				return true;
			else
				return false;
		} else if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9619, 1012);
			else
				defaultBrokerException(9620, reply);
		} else {
			defaultBrokerException(9621, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getEventLoggingState");
		throw ex;
	}

	return false;
}

/**
 * Set the keep-alive value of the gateway to the given territory.
 */
public void setTerritoryGatewayKeepAlive(String territory_name, int KeepAlive) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9868, 1230);

		// These territory gateway calls check the connection before the broker version. The client
		// group calls check the version first.
		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9867, 2025);

		if (territory_name == null)
			throw new BrokerNullParameterException(9869, 1400, "territory_name");

		// Negative keep-alive values are rejected here. Zero is sent to the broker.
		if (KeepAlive < 0)
			throw new BrokerOutOfRangeException(9870, 1781);

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);

		buf.append(" ");
		// Request body is the quoted territory name, then the keep-alive value.
		buf.append(KeepAlive);
		buf.append("\n");
	
		req_id = sendWithReconnect("gw.setkeepalive", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9871, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9872, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9873, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9874, 1680);
			else
				defaultBrokerException(9875, reply);
		} else {
			defaultBrokerException(9876, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setTerritoryGatewayKeepAlive");
		throw ex;
	}
}

/**
 * Get the keep-alive value of the gateway to the given territory.
 */
public int getTerritoryGatewayKeepAlive(String territory_name) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9878, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9877, 2025);

		if (territory_name == null)
			throw new BrokerNullParameterException(9879, 1400, "territory_name");

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);
		buf.append("\n");
	
		req_id = sendWithReconnect("gw.getkeepalive", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9880, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			// The reply string starts with the keep-alive value as a number.
			int interval = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
			return interval;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9881, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9882, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9883, 1680);
			else
				defaultBrokerException(9884, reply);
		} else {
			defaultBrokerException(9885, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getTerritoryGatewayKeepAlive");
		throw ex;
	}
	return 0;
}

/**
 * Set the territory gateway pause state
 */
public void setTerritoryGatewayPause(String territory_name, boolean pause) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9897, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9898, 2026);

		if (territory_name == null)
			throw new BrokerNullParameterException(9899, 1400, "territory_name");

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);

		// Pause goes to the broker as 1 or 0 after the quoted territory name.
		if (pause)
			buf.append(" 1\n");
		else
			buf.append(" 0\n");
	
		req_id = sendWithReconnect("gw.setpause", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9900, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9902, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6035, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9903, 1680);
			else if (reply.err_code == 232)
				throw new BrokerBadStateException(9906, 2027);
			else if (reply.err_code == 233)
				throw new BrokerBadStateException(9907, 2028);
			else
				defaultBrokerException(9904, reply);
		} else {
			defaultBrokerException(9905, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setTerritoryGatewayPause");
		throw ex;
	}
}


/**
 * Returns the default pre-prepare transaction timeout, in seconds.
 *
 */
public int getPrePrepareTimeout() throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9921, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9985, 2031);

		req_id = sendWithReconnect("tx.getdefaultpretimeout", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9922, 1450);
		
		// Success falls through to parsing the number at the start of the reply string.
		if (reply.reply_type == 1) {
			if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9923, 1382);
			else
				defaultBrokerException(9924, reply);

		} else if (reply.reply_type != 2) {
			defaultBrokerException(9925, null);
		}

		// parse out the timeout
		int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
		int timeout = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		return timeout;

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getPrePrepareTimeout");
		throw ex;
	}
}

/**
 * Sets the default pre-prepare transaction timeout, in seconds.
 *
 */
public void setPrePrepareTimeout(int timeout_secs) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9926, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9986, 2031);

		StringBuffer buf = new StringBuffer();

		buf.append(" ");
		// No range check here. A value the broker rejects comes back as error 44 and becomes
		// BrokerOutOfRangeException.
		buf.append(timeout_secs);
		buf.append("\n");
	
		req_id = sendWithReconnect("tx.setdefaultpretimeout", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9927, 1450);
		
		if (reply.reply_type == 1) {
			if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9928, 1382);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(9929, 3437);
			else
				defaultBrokerException(9930, reply);
		} else if (reply.reply_type != 2) {
			defaultBrokerException(9931, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setPrePrepareTimeout");
		throw ex;
	}
}

} // End of class BrokerAdminClient
