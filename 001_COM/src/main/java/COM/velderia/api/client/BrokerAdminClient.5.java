package COM.velderia.api.client;

/**
 * This file shows part of the BrokerAdminClient class: the administrative
 * operations on clients and event types, and the helpers that fetch event
 * type definitions. The rest of the class is in other files.
 */
public class BrokerAdminClient extends BrokerClient {

/**
 * This method clears the queue of events for the given client.
 * <p>
 * @param client_id  the ID of the client whose queue should be cleared
 *
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public void clearClientQueueById(final String client_id) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8282, 1230);
	}
	if (client_id == null) {
	    throw new BrokerNullParameterException(8283, 1400, "client_id");
	}
	// An unprintable ID is reported as an unknown client without a round trip to the broker.
	if (!BrokerPacked.isPrintable(client_id)) {
	    throw new BrokerUnknownClientIdException(8284, 1481, client_id);
	}
	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	// The client ID is quoted, while event type names in the other requests are sent bare after
	// isValidEventString.
	BrokerClient.appendQuoted(buf, client_id);
	buf.append("\n");
	final int req_id = sendWithReconnect("cl.clearq", buf.toString(), null);
	// A null reply means the timeout ran out with no answer.
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8285, 1450);
	}
	// reply_type 2 means success and 1 means an error carrying err_code. Any other type goes to
	// the generic handler with no reply.
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 46) {
		    throw new BrokerUnknownClientIdException(8286, 1481, client_id);
		}
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8287, 1382);
		}
		// Error codes not mapped above are handed to defaultBrokerException together with the
		// reply.
		BrokerClient.defaultBrokerException(8288, reply);
	    } else {
		BrokerClient.defaultBrokerException(8289, null);
	    }
	}
	return;
    } catch (BrokerException e) {
	// Every BrokerException, including those thrown inside this try block, is tagged with the
	// method name before it is rethrown.
	e.tag("BrokerAdminClient.clearClientQueueById");
	throw e;
    }
}

/**
 * Returns information about another client as an event.
 * <p>
 * @param client_id  the ID of the client you want information about
 * @return a BrokerEvent with information about the given client
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public BrokerEvent getClientStatsById(final String client_id) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8290, 1230);
	}
	if (client_id == null) {
	    throw new BrokerNullParameterException(8291, 1400, "client_id");
	}
	if (!BrokerPacked.isPrintable(client_id)) {
	    throw new BrokerUnknownClientIdException(8292, 1481, client_id);
	}
	final StringBuffer buf = new StringBuffer();
	buf.append(" ");
	BrokerClient.appendQuoted(buf, client_id);
	buf.append("\n");
	final int req_id = sendWithReconnect("cl.stats", buf.toString(), null);
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8293, 1450);
	}
	if (reply.reply_type == 2) {
	    // On success, the statistics come back as binary event data in the reply rather than in
	    // the reply string.
	    return BrokerEvent.fromBinData(null, reply.data);
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 46) {
		throw new BrokerUnknownClientIdException(8294, 1481, client_id);
	    }
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8295, 1382);
	    }
	    BrokerClient.defaultBrokerException(8296, reply);
	} else {
	    BrokerClient.defaultBrokerException(8297, null);
	}
	// This point is reached only if defaultBrokerException returns normally.
	return null;
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getClientStatsById");
	throw e;
    }
}

/**
 * Destroys an event type or an infoset definition.
 * <p>
 * @param event_type_name  the event type name to destroy
 * @param force_destroy    if true, the destroy request is sent with
 *                         the -force option
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#destroyEventTypes
 */
public void destroyEventType(final String event_type_name, final boolean force_destroy) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8067, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8068, 1400, "event_type_name");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8069, 1490, event_type_name);
	}
	String buf;
	if (force_destroy) {
	    // The -force option comes before the name on the request line.
	    buf = new StringBuffer().append(" -force ").append(event_type_name).append("\n").toString();
	} else {
	    buf = new StringBuffer().append(" ").append(event_type_name).append("\n").toString();
	}
	final int req_id = sendWithReconnect("et.del", buf, null);
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8070, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8071, 1490, event_type_name);
		}
		if (reply.err_code == 76) {
		    throw new BrokerDependencyException(8072, 1552);
		}
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8073, 1382);
		}
		if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8538, 1385);
		}
		BrokerClient.defaultBrokerException(8074, reply);
	    } else {
		BrokerClient.defaultBrokerException(8075, null);
	    }
	}
	return;
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.destroyEventType");
	throw e;
    }
}    
/**
 * Destroys event types or infoset definitions.
 * <p>
 * @param event_type_names array of event type names to destroy
 * @param force_destroy    if true, the destroy request is sent with
 *                         the -force option
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#destroyEventType
 */
public void destroyEventTypes(final String[] event_type_names, final boolean force_destroy)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8076, 1230);
	}
	if (event_type_names == null) {
	    throw new BrokerNullParameterException(8077, 1400, "event_type_names");
	}

	/* build up buffer of event type names for request string */
	final StringBuffer buf = new StringBuffer();
	if (force_destroy) {
	    // No trailing space is added because every name adds its own leading space. An empty array
	    // with force gives the request " -force\n".
	    buf.append(" -force");
	}
	for (int i = 0; i < event_type_names.length; i++) {
	    // A null element is reported with its index, for example "event_type_names[2]".
	    if (event_type_names[i] == null) {
		throw new BrokerNullParameterException(8078, 1400,
		    new StringBuffer().append("event_type_names[").append(i).append("]").toString()
		);
	    }
	    // Unlike destroyEventType, an invalid name does not fail here. It is sent as "0bad", and
	    // the broker's reply decides the outcome.
	    if (!BrokerPacked.isValidEventString(event_type_names[i])) {
	        /* not a valid event string: send a placeholder name */
		buf.append(" 0bad");
	    } else {
		/* valid event string */
		buf.append(new StringBuffer().append(" ").append(event_type_names[i]).toString());
	    }
	}
	buf.append("\n");
	int req_id = sendWithReconnect("et.del", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8079, 1450);
	}
	if (reply.reply_type == 2) {
	    return;
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 76) {
		throw new BrokerDependencyException(8081, 1552);
	    }
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8082, 1382);
	    }
	    if (reply.err_code == 17) {
		throw new BrokerNoPermissionException(8541, 1385);
	    }
	    BrokerClient.defaultBrokerException(8083, reply);
        } else {
            BrokerClient.defaultBrokerException(8084, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.destroyEventTypes");
	throw e;
    }
}

/**
 * Returns a BrokerAdminTypeDef object representing the definition
 * of the given event type.
 * <p>
 * This method will download the given event type definition from the 
 * broker.
 * <p>
 * @param event_type_name  the event type for which you want the definition
 * @return event type definition
 * @exception BrokerException from	#getEventAdminTypeDefsInternal
 */
public BrokerAdminTypeDef getEventAdminTypeDef(final String event_type_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8085, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8086, 1400, "event_type_name");
	}
	// The name is wrapped in a one-element array, and is_single makes errors for it throw instead
	// of returning an empty result.
	String[] st = new String[1];
	st[0] = event_type_name;
	BrokerAdminTypeDef[] defs = getEventAdminTypeDefsInternal(st, true);
	// This slot is null when the broker returned no usable definition for the name.
	return defs[0];
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDef");
	throw e;
    }
}

/**
 * Returns an array of BrokerAdminTypeDef objects representing
 * the definitions of the given event types.
 * <p>
 * This method will download the given event type definitions from the
 * broker. To get event type definitions for a scope of event types,
 * use {@link #getEventAdminTypeDefsByScope}.
 * <p>
 * @param event_type_names  the event types for which you want the
 *                          definitions
 * @return array of event type definitions
 * @exception BrokerException from	
 * <br>	 #getEventAdminTypeDefsInternal
 *
 */
public BrokerAdminTypeDef[] getEventAdminTypeDefs(final String[] event_type_names) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8087, 1230);
	}
	// A null array is passed through unchanged, which asks the broker for every definition.
	return getEventAdminTypeDefsInternal(event_type_names, false);
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDefs");
	throw e;
    }
}

/**
 * Fetches event type definitions with a br.etdefs request.
 *
 * If the list of event type names is null, a BrokerAdminTypeDef is
 * returned for each definition the broker reports. If the list is not
 * null, the result has one slot per name in the list; a slot stays null
 * when the broker returns no definition for that name.
 * If is_single is set, errors for the first name are thrown instead of
 * being returned as an empty result.
 */
BrokerAdminTypeDef[] getEventAdminTypeDefsInternal(String[] event_type_names, final boolean is_single) 
throws BrokerException {
    final StringBuffer buf = new StringBuffer();
    int i;
    /* build up buffer of event type names for request string */
    if (event_type_names != null) {
	// An empty list returns at once without contacting the broker. A null list is different: it
	// sends a bare newline and receives every definition.
	if (event_type_names.length == 0) /* return empty set */ {
	    return (new BrokerAdminTypeDef[0]);
	}
	for (i = 0; i < event_type_names.length; i++) {
	    if (event_type_names[i] == null) {
		throw new BrokerNullParameterException(8088, 1400,
		    new StringBuffer().append("event_type_names[").append(i).append("]").toString()
		);
	    }
	}
    }
    if (event_type_names != null) {
	for (i = 0; i < event_type_names.length; i++) {
	    // An invalid name is not rejected here. It is sent as the token "0bad", so the request
	    // still holds one token per requested name.
	    if (!BrokerPacked.isValidEventString(event_type_names[i])) {
		/* not a valid event string: send a placeholder name */
		buf.append(" 0bad");
	    } else {
		/* valid event string */
		buf.append(new StringBuffer().append(" ").append(event_type_names[i]).toString());
	    }
	}
    }
    buf.append("\n");
    int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
    BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
    if (reply == null) {
	throw new BrokerTimeoutException(8089, 1450);
    }

    if (reply.reply_type == 2) {
        final BrokerAdminTypeDef[] defs;
	int pos = 0;
	// The reply string starts with the number of entries that follow.
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;

 	// The result is sized by the request when names are given, so the caller can line slots up
 	// with its own array. Without names, it is sized by the broker's count.
 	if (event_type_names == null) {
 	    defs = new BrokerAdminTypeDef[count];
 	} else {
 	    defs = new BrokerAdminTypeDef[event_type_names.length];
 	}
 	int j;
 	// Each entry holds six fields in a fixed order: quoted name, quoted storage string, quoted
 	// system flag, numeric time-to-live, quoted type code and quoted description. Every parse
 	// moves pos to end + 1 to skip the separator, so reordering any pair of reads shifts all later
 	// fields.
 	for (i = 0; i < count; i++) {
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    // These are the defaults: storage 2 and validation 1. They are kept whenever the storage
 	    // string is null, too short or holds an unrecognised code.
 	    int storage_type = 2;
 	    int validation_type = 1;
 	    // Brokers below version 3 send the storage type as a whole word. It is matched against
 	    // storage_type_strings entries 1 to 3, and a word's index becomes the storage code. Later
 	    // brokers send single-character codes instead.
 	    if (getBrokerVersionNumber() < 3) {
		for (j = 1; j <= 3; j++) {
		    if (BrokerClient.storage_type_strings[j].equals(storage_type_st)) {
			storage_type = j;
			break;
		    }
		}
	    } else {
		/* storage type code at index 1, validation type code at index 2 */
		if (storage_type_st != null && storage_type_st.length() > 1) {
		    // Index 0 of the storage string is skipped. The storage code is read from index 1 and
		    // the validation code from index 2.
		    char st = storage_type_st.charAt(1);
		    if (st == 'g') {
			storage_type = 3;
		    } else if (st == 'p') {
			storage_type = 2;
		    } else if (st == 'v') {
			storage_type = 1;
		    } 
		    if (storage_type_st.length() > 2) {
			char vt = storage_type_st.charAt(2);
			if (vt == 'N') {
			    validation_type = 3;
			} else if (vt == 'O') {
			    validation_type = 2;
			} 
		    }
		}
	    }
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String sysdef_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
 	    int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    // An entry with an empty type code produces no definition, so its slot stays null.
 	    if (type_code.length() != 0) {
 		if (event_type_names != null) {
 		    /* Fill every requested slot whose name matches this entry. */
 		    for (j = 0; j < event_type_names.length; j++) {
 			if (event_type_names[j] == null || !event_type_names[j].equals(type_name)) {
 			    continue;
 			}
 			defs[j] = new BrokerAdminTypeDef(type_code, storage_type, validation_type,
			    sysdef_st.equals("-sys"),
			    ttl, desc
			);
 		    }
 		} else {
 		    // With no name list, slots follow the order of the broker's reply, and the array
 		    // length equals the count the broker reported.
 		    defs[i] = new BrokerAdminTypeDef(type_code, storage_type, validation_type,
			sysdef_st.equals("-sys"),
			ttl, desc
		    );
 		}
 	    }
 	}
 	return (defs);
    }

    if (reply.reply_type == 1) {
	if (reply.err_code == 53) {
	    // Only getEventAdminTypeDef passes is_single, and it always passes a one-element array, so
	    // index 0 exists.
	    if (is_single) {
		throw new BrokerUnknownEventTypeException(8090, 1490, event_type_names[0]);
	    } 
	    return (new BrokerAdminTypeDef[1]);
	} 
	if (reply.err_code == 13) {
	    if (is_single) {
		throw new BrokerNoPermissionException(8091, 1373, event_type_names[0]);
	    } 
	    return (new BrokerAdminTypeDef[1]);
	} 
	BrokerClient.defaultBrokerException(8092, reply);
	BrokerClient.defaultBrokerException(8093, reply);
    } else {
	BrokerClient.defaultBrokerException(8094, null);

    } 
    return (null);
}

/**
 * Returns an array of BrokerAdminTypeDef objects representing
 * the definitions for event types with names matching the given
 * scope string.
 * <p>
 * This method will download the event type definitions from the 
 * broker.
 * <p>
 * @param scope_name  the sub-tree of the event type namespace for which
 *                    to return event type definitions
 * @return  array of event type definitions
 * @exception BrokerException from	
 * <br> getEventTypeNamesInternal
 * <br> getEventAdminTypeDefsInternal
 */
public BrokerAdminTypeDef[] getEventAdminTypeDefsByScope(final String scope_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8095, 1230);
	}
	// Definitions are fetched in a second request, using the names found under the scope.
	String[] names = getEventTypeNamesInternal(scope_name);
	return getEventAdminTypeDefsInternal(names, false);
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDefsByScope");
	throw e;
    }
}

/**
 * Sets the definition of the given event type on the broker.
 * <p>
 * The given type_def object contains the event type name, the storage
 * type, the validation type, the time-to-live, the type code and a
 * description.
 * <p>
 * @param  type_def  a BrokerAdminTypeDef describing the event type.
 * @exception BrokerException from 
 *	<br> sendWithReconnect
 * 	<br> defaultBrokerException
 * @see	#getEventAdminTypeDef
 */
public void setEventAdminTypeDef(final BrokerAdminTypeDef type_def) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8096, 1230);
	}
	if (type_def == null) {
	    throw new BrokerNullParameterException(8097, 1400, "type_def");
	}
	final StringBuffer buf = new StringBuffer();
	// getStorageType() is used as an index into storage_type_strings, so it must be within that
	// array's bounds.
	buf.append(new StringBuffer().append(" ").append(type_def.getTypeName()).append(" ").
	    append(BrokerClient.storage_type_strings[type_def.getStorageType()]).toString());
	// The validation string is appended directly after the storage string with no space, and only
	// for brokers at version 3 or later.
	if (getBrokerVersionNumber() >= 3) {
	    buf.append(BrokerClient.validation_type_strings[type_def.getValidationType()]);
	}
	buf.append(new StringBuffer().append(" ").append(type_def.getTimeToLive()).append(" ").toString());
	// The code and the description are quoted, while the type name above is sent bare.
	BrokerClient.appendQuoted(buf, type_def.getCode());
	buf.append(" ");
	BrokerClient.appendQuoted(buf, type_def.getDescription());
	buf.append("\n");
	int req_id = this.sendWithReconnect("et.setdef", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8098, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 43) {
		    throw new BrokerInvalidEventTypeNameException(8099, 1490, type_def.getTypeName());
		} 
		if (reply.err_code == 44) {
		    throw new BrokerOutOfRangeException(8100, 1425);
		} 
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8101, 1382);
		} 
		if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8542, 1385);
		}
	 	if (reply.err_code == 71) {
	 	    throw new BrokerInvalidTypeDefException(8957, 2353, type_def.getTypeName());
	 	}
	 	
		BrokerClient.defaultBrokerException(8102, reply);
	    } else {
		BrokerClient.defaultBrokerException(8103, null);
	    }
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventAdminTypeDef");
	throw e;
    }
}

/**
 * Sets the definitions of the given event types on the broker.
 * <p>
 * Each type_def object contains the event type name, the storage type,
 * the time-to-live, the type code and a description.
 * <p>
 * @param type_defs   a list of BrokerAdminTypeDef describing the event types.
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#setEventAdminTypeDef
 */
public void setEventAdminTypeDefs(final BrokerAdminTypeDef[] type_defs)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8104, 1230);
	}
	if (type_defs == null) {
	    throw new BrokerNullParameterException(8105, 1400, "type_defs");
	}

	/* build up buffer of type definitions for request string */
	final StringBuffer buf = new StringBuffer();
	for (int i = 0; i < type_defs.length; i++) {
	    if (type_defs[i] == null) {
		throw new BrokerNullParameterException(8106, 1400,
		    new StringBuffer().append("type_defs[").append(i).append("]").toString()
		);
	    }
	    // Each definition is sent as name, storage string, time-to-live, quoted code and quoted
	    // description, all on one request line.
	    buf.append(new StringBuffer().append(" ").append(type_defs[i].getTypeName()).append(" ").
		append(BrokerClient.storage_type_strings[type_defs[i].getStorageType()]).append(" ").
		append(type_defs[i].getTimeToLive()).append(" ").toString());
	    BrokerClient.appendQuoted(buf, type_defs[i].getCode());
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, type_defs[i].getDescription());
	}
	buf.append("\n");
	int req_id = this.sendWithReconnect("et.setdef", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8107, 1450);
	}
	if (reply.reply_type == 2) {
	    return;
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 43) {
		throw new BrokerInvalidEventTypeNameException(8108, 1270, "");
	    } 
	    if (reply.err_code == 44) {
		throw new BrokerOutOfRangeException(8109, 1425);
	    } 
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8110, 1382);
	    } 
	    if (reply.err_code == 17) {
		throw new BrokerNoPermissionException(8543, 1385);
	    } 
	    BrokerClient.defaultBrokerException(8111, reply);
	} else{
	    BrokerClient.defaultBrokerException(8112, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventAdminTypeDefs");
	throw e;
    }
}

/**
 * Returns an event containing statistics for the given event type.
 * <p>
 * @param event_type_name  the event type you want statistics for
 * @return                 a BrokerEvent object containing statistics
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public BrokerEvent getEventTypeStats(final String event_type_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8113, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8114, 1400, "event_type_name");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8115, 1490, event_type_name);
	}
	// The event type name is sent unquoted, so it must pass isValidEventString first.
	int req_id = sendWithReconnect("et.stats",
	    new StringBuffer()
		.append(" ")
		    .append(event_type_name)
			.append("\n")
				.toString(),
					null
					);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8116, 1450);
	}
	if (reply.reply_type == 2) {
	    return (BrokerEvent.fromBinData(null, reply.data));
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 53) {
		throw new BrokerUnknownEventTypeException(8117, 1490, event_type_name);
	    } 
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8118, 1382);
	    }

	    BrokerClient.defaultBrokerException(8119, reply);
	} else {
	    BrokerClient.defaultBrokerException(8120, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventTypeStats");
	throw e;
    }
    return (null);
}

/**
 * Sets an infoset definition for the given event type.
 * <p>
 * The infoset is sent to the broker as binary event data. If
 * infoset_name is null, the type name of the infoset event is used.
 * <p>
 * @param  event_type_name  the event type to modify
 * @param  infoset_name     the name of the infoset to create/modify
 * @param  infoset          BrokerEvent defining the infoset
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public void setEventTypeInfoset(
 final String event_type_name,
 String infoset_name,
 final BrokerEvent infoset)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8121, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8122, 1400, "event_type_name");
	}
	if (infoset == null) {
	    throw new BrokerNullParameterException(8124, 1400, "infoset");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8125, 1490, event_type_name);
	}
	// If no name is given, the infoset's own type name is used. The name check below runs only
	// when a name is available.
	if (infoset_name == null) {
	    infoset_name = infoset.getTypeName();
	}
	if (infoset_name != null) {
	    if (!BrokerPacked.isValidInfosetString(infoset_name)) {
		throw new BrokerInvalidEventTypeNameException(8126, 1276, infoset_name);
	    }
	}
	// The serialized infoset travels as the binary payload of the request. Its length appears
	// twice in the header, once after "." and once as the last field.
	byte[] data = infoset.toBinData();
	StringBuffer buf = new StringBuffer();
	buf.append(new StringBuffer().append(".").append(data.length).toString());
	buf.append(new StringBuffer().append(" ").append(event_type_name).append(" ").append(infoset_name).append(" ").append(data.length).toString());
	buf.append("    ");
	// Pad so the header plus its trailing newline is a multiple of 4 bytes. "len + 1 & 3" parses
	// as (len + 1) & 3. For example, len 30 gives 31 & 3 = 3, so 4 - 3 = 1 space is added and the
	// total with the newline is 32. When (len + 1) is already a multiple of 4, no space is added.
	int len = buf.length();
	/* Pad so that the request, with its trailing newline, is a multiple of 4 bytes. */
	if ((len + 1 & 3) != 0) {
	    // len is reused here as the countdown of spaces still to append.
	    for (len = 4 - (len + 1 & 0x3); len > 0; len--) {
		buf.append(' ');
	    }
	}
	buf.append("\n");
	int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8127, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8128, 1490, event_type_name);
		} 
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8129, 1382);
		}
		BrokerClient.defaultBrokerException(8130, reply);
	    } else {
		BrokerClient.defaultBrokerException(8131, null);
	    }
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventTypeInfoset");
	throw e;
    }
}
}
