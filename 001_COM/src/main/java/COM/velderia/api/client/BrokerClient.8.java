package COM.velderia.api.client;

/**
 * This client sends text commands over conn for session sess_id. Every request method first
 * requires connected, then sends through sendWithReconnect, and waits for the reply carrying the
 * returned req_id.
 */
public class BrokerClient
{
    /**
     * The position in this array is the storage_type code. The pre-version-3 lookup starts at
     * index 1, so the entry at index 0 is never matched.
     */
    static final String[] storage_type_strings = {"-x","-v","-p","-g"};
    
    /**
     * This is 30000, used as the timeout for every reply wait in this class.
     */
    static int default_timeout = 30*1000;
    BrokerConnection conn;
    boolean connected;
    int sess_id;

    /**
     * Get the list of event type names from the connected
     * Broker.<P>
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getEventTypeNames() throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(7127, 1230);
	    int req_id = sendWithReconnect("etnames", "\n", null);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(7128, 1450);
	    // In every reply check here, reply_type 2 means success, and reply_type 1 means an error
	    // whose err_code picks the exception. err_code 13 is mapped to BrokerNoPermissionException
	    // throughout.
	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(7129, 1373, "");
		} else
		    defaultBrokerException(7554, reply);
	    } else
		defaultBrokerException(7555, null);
	    // This is reached only if defaultBrokerException returns without throwing. Java needs the
	    // return because that call is ordinary code.
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeNames");
	    throw ex;
	}
    }

    /**
     * Get the list of event type names from the connected
     * Broker.<P>
     * If a scope_name is supplied, only the list of names under that point in the hierarchy
     * will be returned.  The scope is in dot-notation.
     * For example, "weather.thunder".  If the scope name does not exist,
     * {@link BrokerUnknownEventTypeException BrokerUnknownEventTypeException} is thrown.
     *<p>  This is an overloaded version of getEventTypeNames that includes
     * the String scope_name.
     * 
     * @param scope_name a dot-notation
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getEventTypeNames(String scope_name) throws BrokerException
    {
	try {
	    return getEventTypeNamesInternal(scope_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeNames");
	    throw ex;
	}
    }
    /**
     * The Internal methods do not tag exceptions. Their public wrappers and composite callers such
     * as getCanPublishTypeDefs tag each exception once with their own name.
     */
    String[] getEventTypeNamesInternal(String scope_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7130, 1230);
	if (scope_name == null)
	    throw new BrokerNullParameterException(7131, 1400, "scope_name");
	// An empty scope is sent as "{}" so the request still carries a scope token after the space.
	if (scope_name.equals("")) scope_name = "{}";
	else if (!BrokerPacked.isValidEventString(scope_name))
	    throw new BrokerUnknownEventTypeException(7814, 1491, scope_name);
	int req_id = sendWithReconnect("etnames", " " + scope_name + "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7132, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7133, 1373, "");
	    } else if (reply.err_code == 108) {
		throw new BrokerUnknownEventTypeException(7134, 1491, scope_name);
	    } else
		defaultBrokerException(7556, reply);
	} else
	    defaultBrokerException(7557, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to publish on
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getCanPublishNames() throws BrokerException
    {
	try {
	    return getCanPublishNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanPublishNames");
	    throw ex;
	}
    }
    String[] getCanPublishNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7135, 1230);
	int req_id = sendWithReconnect("etcanpub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7136, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7137, 1373, "");
	    } else
		defaultBrokerException(7558, reply);
	} else
	    defaultBrokerException(7559, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to subscribe to
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getCanSubscribeNames() throws BrokerException
    {
	try {
	    return getCanSubscribeNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanSubscribeNames");
	    throw ex;
	}
    }
    String[] getCanSubscribeNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7138, 1230);
	int req_id = sendWithReconnect("etcansub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7139, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7140, 1373, "");
	    } else
		defaultBrokerException(7560, reply);
	} else
	    defaultBrokerException(7561, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to log publish events on.
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getLogPublishNames() throws BrokerException
    {
	try {
	    return getLogPublishNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getLogPublishNames");
	    throw ex;
	}
    }
    String[] getLogPublishNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9668, 1230);
	// Log-publish names need broker version 3 or later. The check runs before anything is sent.
	if (getBrokerVersionNumber() < 3)
	    throw new BrokerIncompatibleVersionException(9669, 1390);
	int req_id = sendWithReconnect("etlogpub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(9670, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(9671, 1373, "");
	    } else
		defaultBrokerException(9672, reply);
	} else
	    defaultBrokerException(9673, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to log acknowledge events on.
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getLogAcknowledgeNames() throws BrokerException
    {
	try {
	    return getLogAcknowledgeNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getLogAcknowledgeNames");
	    throw ex;
	}
    }
    String[] getLogAcknowledgeNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9674, 1230);
	if (getBrokerVersionNumber() < 3)
	    throw new BrokerIncompatibleVersionException(9675, 1390);
	int req_id = sendWithReconnect("etlogack", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(9676, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(9677, 1373, "");
	    } else
		defaultBrokerException(9678, reply);
	} else
	    defaultBrokerException(9679, null);
	return null;
    }

    /**
     * Get the event logging state of the Broker that is connected to the Broker Client.
     * @return <code>true</code> if logging is enabled, <code>false</code> if disabled.
     * @exception BrokerIncompatibleVersionException The Broker version number does not support server-based eventlogging.
     * @exception BrokerFailureException The Broker refused the request
     * @exception BrokerTimeoutException the command timed out
     * @exception BrokerException Something went wrong while getting the server log state
     */
    public boolean getEventLogging() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9662, 1230);
	// Event-logging state needs broker version 2 or later.
	if (getBrokerVersionNumber() < 2)
	    throw new BrokerIncompatibleVersionException(9663, 1390);
	try {
	    int req_id = sendWithReconnect("el.getenabled", "\n", null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(9664, 1450);
	    if (reply.reply_type == 2) {
		// Only a reply string starting with "1" counts as enabled. A null or any other string
		// gives false.
		if (reply.reply_string != null && reply.reply_string.startsWith("1"))
		    return true;
		return false;
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 12)
		    throw new BrokerFailureException(9665, 1012);
		defaultBrokerException(9666, reply);
	    } else
		defaultBrokerException(9667, null);
	    return false;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getEventLoggingState");
	    throw ex;
	}
    }


    /**
     * Get the definition of the specified event type from the connected
     * Broker.<P>
     * @param event_type_name the fully scoped name of the event type to get the definition for
     * @return The event type definition
     * @exception BrokerException Something went wrong while getting the type definition
     */
    public BrokerTypeDef getEventTypeDef(String event_type_name) throws BrokerException
    {
	try {
	    return getEventTypeDefInternal(event_type_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeDef");
	    throw ex;
	}
    }
    BrokerTypeDef getEventTypeDefInternal(String event_type_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7141, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7142, 1400, "event_type_name");
	try {
	    // The cache is consulted first. A cache exception counts as a miss and the lookup falls
	    // through to the broker.
	    BrokerTypeDef def = BrokerTypeCache.getTypeCache(this).getTypeDef(event_type_name);
	    if (def != null) return def;
	} catch (BrokerException ex) {} // not found in cache
	String[] st = new String[1];
	st[0] = event_type_name;
	// want_errs is true so an unknown type or a refused permission throws here instead of leaving
	// a null in the single slot.
	BrokerTypeDef defs[] = getEventTypeDefsInternal(st, true);
	return defs[0];
    }

    /**
     * Get the definition of the specified event types from the connected
     * Broker.<P>
     * This version allows multiple type names to be processed at once.
     * 
     * @param event_type_names an array of type names to get definitions for
     * @return An array of event types definitions, in the same order as the
     * event type names provided.  If one of the specified types is not found, <code>null</code>
     * is inserted in the array;  an exception is <b>not</b> thrown.  Check for <code>null</code>
     * when processing the array.
     * @exception BrokerException Something went wrong while getting the type definitions
    */
    public BrokerTypeDef[] getEventTypeDefs(String[] event_type_names) throws BrokerException
    {
	try {
	    return getEventTypeDefsInternal(event_type_names, false);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeDefs");
	    throw ex;
	}
    }
    BrokerTypeDef[] getEventTypeDefsInternal(String[] event_type_names, boolean want_errs) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7143, 1230);
	if (event_type_names == null)
	    throw new BrokerNullParameterException(7144, 1400, "event_type_names");
	// Every element is checked for null before any cache lookup or request, so one null rejects
	// the whole call.
	for (int i=0; i<event_type_names.length; i++)
	    if (event_type_names[i] == null)
		throw new BrokerNullParameterException(7145, 1400, "event_type_names[?]");
	boolean need_def = false;
	BrokerTypeDef[] defs = new BrokerTypeDef[event_type_names.length];
	BrokerTypeCache cache = BrokerTypeCache.getTypeCache(this);
	StringBuffer buf = new StringBuffer();
	for (int i=0; i<event_type_names.length; i++) {
	    try {
		defs[i] = cache.getTypeDef(event_type_names[i]);
	    } catch (BrokerException ex) {defs[i] = null;} // not a valid entry in cache
	    if (defs[i] == null) {
		need_def = true;
		// An invalid name is sent as a placeholder token so it cannot break the space-separated
		// request line. Its slot stays null unless a reply name equals it.
		if (!BrokerPacked.isValidEventString(event_type_names[i]))
		    buf.append(" 0bad");
		else
		    buf.append(" " + event_type_names[i]);
		
	    }
	}
	buf.append("\n");
	// When every name was found in the cache, no request is sent. An empty input array also ends
	// here and returns an empty array.
	if (!need_def) return defs;

	int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7146, 1450);
	if (reply.reply_type == 2) {

	    int pos = 0;
	    // reply: count, then per type: name, storage type, storage size, ttl, type code, description
	    int e = BrokerConnection.findNumericParamEnd(reply.reply_string, pos); 
	    int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, e); 
	    pos = e+1;
	    for (int i=0; i<count; i++) {
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //type_name
		String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //storage_type_st
		String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //storage_size
		// The storage size is parsed only to move pos past it; the value is not kept.
		BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;

		// These defaults stand whenever the storage string is null, too short, or matches no known
		// letter or table entry.
		int storage_type = 2;
		int validation_type = 1;
		// Brokers below version 3 send the storage type as one whole token matched against
		// storage_type_strings. Version 3 and later read a storage letter at index 1 and an
		// optional validation letter at index 2. For example, "-pN" gives storage_type 2 and
		// validation_type 3, and "-g" gives storage_type 3 with validation_type left at 1.
		if (getBrokerVersionNumber() < 3) {
		    for (int j=1; j<=3; j++)
			if (storage_type_strings[j].equals(storage_type_st)) {
			    storage_type = j;
			    break;
			}
		} else {
		    if (storage_type_st != null && storage_type_st.length() > 1) {
			char st = storage_type_st.charAt(1);
			if (st == 'g') storage_type = 3;
			else if (st == 'p') storage_type = 2;
			else if (st == 'v') storage_type = 1;
			if (storage_type_st.length() > 2) {
			    char vt = storage_type_st.charAt(2);
			    if (vt == 'N') validation_type = 3;
			    else if (vt == 'O') validation_type = 2;
			}
		    }
		}

		e = BrokerConnection.findNumericParamEnd(reply.reply_string, pos); //ttl
		int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, e); 
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //type_code
 		String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //desc
		String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;

		// Replies are matched to request slots by name, not by position. A name asked for twice
		// fills both slots, and any name the reply leaves out keeps whatever the cache gave, which
		// may be null.
		for (int j=0; j<event_type_names.length; j++) {
		    if (event_type_names[j] != null && event_type_names[j].equals(type_name)) {
			defs[j] = cache.newTypeDefFromCode(type_code, storage_type, validation_type, ttl, desc);
		    }
		}	    
	    }
	    return defs;
	} else if (reply.reply_type == 1) {
	    // With want_errs the exception names only the first requested type, whichever one the
	    // broker rejected. Without want_errs the partly filled array is returned, holding cached
	    // hits and nulls.
	    if (reply.err_code == 53) {
		if (want_errs)
		    throw new BrokerUnknownEventTypeException(7147, 1490, event_type_names[0]);
		else
		    return defs;
	    } else if (reply.err_code == 13) {
		if (want_errs)
		    throw new BrokerNoPermissionException(7148, 1373, event_type_names[0]);
		else
		    return defs;
	    } else {
		defaultBrokerException(7562, reply);
		defaultBrokerException(7563, reply);
	    }
	} else {
	    defaultBrokerException(7564, null);
	}
	return null;
    }


    /**
     * Get the type definitions for all event types from the connected
     * Broker that this Client is able to publish on.
     * @return An array of  {@link BrokerTypeDef} representing the canPublish type 
     * definitions for the Broker that we are connected to
     * @exception BrokerException Something went wrong getting the type definitions
     * @exception BrokerUnknownEventTypeException, BrokerNoPermissionException
     * If an error occurs getting the TypeDefs, these will be thrown
     */
    public BrokerTypeDef[] getCanPublishTypeDefs() throws BrokerException
    {		
	try {
	    String names[] = getCanPublishNamesInternal();
	    // When the can-publish list is empty, getEventTypeDefsInternal sends nothing and returns
	    // an empty array.
	    return getEventTypeDefsInternal( names, true );
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanPublishTypeDefs");
	    throw ex;
	}
    }

    /**
     * Get the type definitions for all event types from the connected
     * Broker that this Client is able to subscribe to. <P>
     * @return An array of  {@link BrokerTypeDef} representing the canSubscribe type
     * definitions for the Broker that we are connected to
     * @exception BrokerException Something went wrong getting the type definitions
     * @exception BrokerUnknownEventTypeException, BrokerNoPermissionException
     * If an error occurs getting the TypeDefs, these will be thrown
     */
    public BrokerTypeDef[]  getCanSubscribeTypeDefs() throws BrokerException
    {		
	try {
	    String names[] = getCanSubscribeNamesInternal();
	    return getEventTypeDefsInternal( names, true );
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanSubscribeTypeDefs");
	    throw ex;
	}
    }


    /**
     * Get an event type's infoset from the connected Broker.<P>
     * @param event_type_name the name of event type to get an infoset for
     * @param infoset_name the name of the infoset defined for this type
     * @return a BrokerEvent containing the infoset
     * @exception BrokerException Something went wrong while getting the infoset.
     */
    public BrokerEvent getEventTypeInfoset(String event_type_name, String infoset_name) throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(7149, 1230);
	    if (event_type_name == null)
		throw new BrokerNullParameterException(7150, 1400, "event_type_name");
	    if (infoset_name == null)
		throw new BrokerNullParameterException(7151, 1400, "infoset_name");
	    String[] st = new String[1];
	    st[0] = infoset_name;
	    // want_errs is true so a missing infoset or refused permission throws rather than
	    // returning a null element.
	    BrokerEvent[] events = getEventTypeInfosetsInternal(event_type_name, st, true);
	    return events[0];
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfoset");
	    throw ex;
	}
    }

    /**
     * Get an event type's infosets from the connected Broker.<P>
     * @param event_type_name the name of event type to get an infoset for
     * @param infoset_names the names of the infosets defined for this type
     * @return an array of BrokerEvents containing the infosets requested; 
     * passing in <code>null</code> for the infoset_names will result in all infosets.
     * @exception BrokerException Something went wrong while getting the infosets.
     */
    public BrokerEvent[] getEventTypeInfosets(String event_type_name, String[] infoset_names) throws BrokerException
    {
	try {
	    return getEventTypeInfosetsInternal(event_type_name, infoset_names, false);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfosets");
	    throw ex;
	}
    }
    BrokerEvent[] getEventTypeInfosetsInternal(String event_type_name, String[] infoset_names, boolean want_errs) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7152, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7153, 1400, "event_type_name");
	// A null list means all infosets. The names are first fetched from the broker, which costs one
	// extra round trip and also validates event_type_name.
	if (infoset_names != null) {
	    for (int i=0; i<infoset_names.length; i++)
		if (infoset_names[i] == null)
		    throw new BrokerNullParameterException(7154, 1400, "infoset_names[?]");
	} else
	// get all infoset names from server
	    infoset_names = getEventTypeInfosetNamesInternal(event_type_name);
	// Returning here when there are no names sends no etinfo request at all.
	if (infoset_names == null || infoset_names.length == 0) return new BrokerEvent[0];

        // The event name is validated only after the empty-list return above. An invalid name is
        // therefore not reported when the infoset list is empty.
        if (!BrokerPacked.isValidEventString(event_type_name))
            throw new BrokerUnknownEventTypeException(7815, 1490, event_type_name);

	StringBuffer buf = new StringBuffer();
	buf.append(" " + event_type_name);
	for (int i=0; i<infoset_names.length; i++) {
	    if (infoset_names[i] != null) {
		if (!BrokerPacked.isValidEventString(infoset_names[i]))
		    buf.append(" 0bad");
		else
		    buf.append(" " + infoset_names[i]);
	    }
	}
	buf.append("\n");

	int req_id = sendWithReconnect("etinfo", buf.toString(), null);
	BrokerEvent[] infosets = new BrokerEvent[infoset_names.length];
	int num_received = 0;
	// One request can produce several replies under the same req_id. Each reply that carries data
	// adds one infoset, and a reply whose leading count is 0 ends the loop. Every wait gets the
	// full default_timeout, so the total time can be longer than that.
	while (true) {
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7155, 1450);
	    if (reply.reply_type == 2) {
		int e = BrokerConnection.findNumericParamEnd(reply.reply_string, 0); //got_count
		int count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, e); 
		if (reply.data != null) {
		    infosets[num_received] = BrokerEvent.fromBinData(null, reply.data);
		    num_received++;
		}
		if (count == 0) {
		    // On a normal end the array is trimmed to the infosets actually received. The early
		    // permission and unknown-infoset returns below are not trimmed and may hold trailing
		    // nulls.
		    if (num_received < infosets.length) {
			BrokerEvent[] new_infosets = new BrokerEvent[num_received];
			System.arraycopy(infosets, 0, new_infosets, 0, num_received);
			return new_infosets;
		    } else
			return infosets;
		}
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 13) {
		    if (want_errs)
			throw new BrokerNoPermissionException(7156, 1373, event_type_name);
		    else
			return infosets;
		} else if (reply.err_code == 53) {
		    // An unknown event type always throws, whatever the value of want_errs.
		    throw new BrokerUnknownEventTypeException(7157, 1490, event_type_name);
		} else if (reply.err_code == 49) {
		    if (want_errs)
			throw new BrokerUnknownInfosetException(7158, 1500, event_type_name, infoset_names[0]);
		    else
			return infosets;
		} else {
		    defaultBrokerException(7565, reply);
		}
	    } else
		defaultBrokerException(7566, null);
	}
    }

    /**
     * Get an event type's infoset names defined for this event type.
     * @param event_type_name the name of event type to get an infoset names for.
     * @return an array of infoset names as Strings.
     * @exception BrokerException Something went wrong while getting the infoset names.
     */
    public String[] getEventTypeInfosetNames(String event_type_name) throws BrokerException
    {
	try {
	    return getEventTypeInfosetNamesInternal(event_type_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfosetNames");
	    throw ex;
	}
    }
    String[] getEventTypeInfosetNamesInternal(String event_type_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7159, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7160, 1400, "event_type_name");

        if (!BrokerPacked.isValidEventString(event_type_name))
            throw new BrokerUnknownEventTypeException(7816, 1490, event_type_name);

	int req_id = sendWithReconnect("etkeys", " " + event_type_name + "\n", null);

	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null)
	    throw new BrokerTimeoutException(7161, 1450);

	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7162, 1373, event_type_name);
	    } else if (reply.err_code == 53) {
		throw new BrokerUnknownEventTypeException(7163, 1490, event_type_name);
	    } else {
		defaultBrokerException(7567, reply);
	    }
	} else
	    defaultBrokerException(7568, null);
	return null;
    }

    /**
     * Get the Broker client's infoset.
     * 
     * @return ClientInfoset as a BrokerEvent; an empty "client_infoset" event if none has been set.
     * @exception BrokerException Something went wrong while getting the infoset.
     * @exception BrokerInvalidClientException - Client not yet connected to a Broker
     * @see #setClientInfoset */
    public BrokerEvent getClientInfoset() throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7164, 1230);
		}
	    int req_id = sendWithReconnect("cl.getinfo", "\n", null);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(7165, 1450);
	    if (reply.reply_type == 2) {

		// there may not be a clientInfoset set yet...
		if (reply.data == null)
		    return new BrokerEvent(null, "client_infoset");
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
		defaultBrokerException(7569, reply);
	    else
		defaultBrokerException(7570, null);
	    return null;

	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getClientInfoset");
	    throw ex;
	}
    }

    /**
     * Set the Broker client's infoset.
     * @param infoset an instance of a client infoset
     * @exception BrokerInvalidClientException - Client not yet connected to a Broker
     * @exception BrokerException Something went wrong while setting the infoset.
     * @exception BrokerInvalidEventTypeNameException - The infoset's type name is not a valid infoset name
     * @see #getClientInfoset
    */
    public void setClientInfoset(BrokerEvent infoset) throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8502, 1230);
	    if (infoset == null)
		throw new BrokerNullParameterException(8506, 1400, "infoset");
	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name must pass the infoset-name check before it is serialised or
	    // sent.
	    if (!BrokerPacked.isValidInfosetString(infoset_name))
		throw new BrokerInvalidEventTypeNameException(9023, 1276, infoset_name);
	    byte data[] = infoset.toBinData();
	    StringBuffer buf = new StringBuffer();
	    // The header is "." followed by the byte count, with the binary body passed separately to
	    // sendWithReconnect. For 120 bytes of data the header is ".120       \n".
	    buf.append("." + data.length);
	    buf.append("       \n");
	    int req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(8503, 1450);
	    // Any reply_type 2 counts as success, and its content is ignored.
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    defaultBrokerException(8504, reply);
		else
		    defaultBrokerException(8505, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setClientInfoset");
	    throw ex;
	}
    }
}
