package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 * Trace event information for a trace subscription.
 */
public class BrokerTraceEvent
{
    /**
     * Trace Create client event.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that was created.
     */
    public static final int TRACE_CLIENT_CREATE = 10; //CLTrace

    /**
     * Trace Destroy client event.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that was destroyed.
     */
    public static final int TRACE_CLIENT_DESTROY = 11; //CLTrace

    /**
     * Trace Connect client connection event.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that was connected.
     */
    public static final int TRACE_CLIENT_CONNECT = 12; //CLTrace

    /**
     * Trace Disconnect client event.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that was disconnected.
     */
    public static final int TRACE_CLIENT_DISCONNECT = 13; //CLTrace

    /**
     * Trace client-queue lock event.
     * The BrokerTraceEvent::locking_id field is set to the name of the
     * client that was locked for exclusive access to a queue.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * queue.
     */
    public static final int TRACE_CLIENT_LOCK = 14; //CLTrace

    /**
     * Trace client-queue unlock event.
     * The BrokerTraceEvent::locking_id field is set to the name of the
     * client that was unlocked for exclusive access to a queue.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * queue.
     */
    public static final int TRACE_CLIENT_UNLOCK = 15; //CLTrace

    /**
     * Trace Broker attached event.
     * The BrokerTraceEvent::broker_name field is set to the name of the
     * broker that connected.
     */
    public static final int TRACE_BROKER_ADDED = 20; //MFTrace

    /**
     * Trace Broker detached event.
     * The BrokerTraceEvent::broker_name field is set to the name of the
     * broker that detached.
     */
    public static final int TRACE_BROKER_REMOVED = 21; //MFTrace

    /**
     * Trace Publish event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * published event type.
     * If the BrokerTraceEvent::dest_client_id field is not set, the
     * BrokerTraceEvent::client_id field is set to the name of the
     * publishing client;
     * otherwise the BrokerTraceEvent::dest_client_id field is set to the name
     * of the client that will receive a copy of the published event.
     */
    public static final int TRACE_EVENT_PUBLISH = 30; //MFTrace

    /**
     * Trace Enqueue event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * enqueued event type.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that enqueued the event.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * queue to which the event was enqueued.
     */
    public static final int TRACE_EVENT_ENQUEUE = 31; //MFTrace

    /**
     * Trace Receive event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * received event type.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that will receive the event.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * client from which the event was published.
     */
    public static final int TRACE_EVENT_RECEIVE = 32; //MFTrace

    /**
     * Trace Drop event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * dropped event type.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that dropped the event.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * queue from which the event was dropped.
     */
    public static final int TRACE_EVENT_DROP = 33; //MFTrace

    /**
     * Trace Queue Insert event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * event type to be inserted into a queue.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that publishes into the queue.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * queue that receives the event.
     */
    public static final int TRACE_EVENT_INSERT = 40; //MFTrace

    /**
     * Trace Queue Delete event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * event type to be deleted from a queue.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that requested the dequeue.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * queue from which the event is deleted.
     */
    public static final int TRACE_EVENT_DELETE = 41; //MFTrace

    /**
     * Trace Queue Peek event.
     * The BrokerTraceEvent::event_type_name field is set to the name of the
     * event type examined in a queue.
     * The BrokerTraceEvent::client_id field is set to the name of the
     * client that requested the peek.
     * The BrokerTraceEvent::dest_client_id field is set to the name of the
     * queue from which the event was peeked.
     */
    public static final int TRACE_EVENT_PEEK = 42; //MFTrace

    /**
     * Trace Other event type.
     * The BrokerTraceEvent::other_string field is set to the raw trace
     * information, which has not been formatted into appropriate fields.
     */
    public static final int TRACE_OTHER = 99; //unknown

    /**
     * The trace sequence number, so a subscriber can track whether it has
     * missed any trace events.
     */
    public int seqn; // sequence number

    /**
     * The ID of the type of trace event.
     * One of the BrokerTraceEvent::TRACE_* constants.
     */
    public int key; // event type always present

    /**
     * The name of a client that is the subject of the trace event.
     * Depending on the event type, it may be the source client of a
     * published event, or the client that created, destroyed,
     * connected, or disconnected a client.
     */
    public String client_id;

    /**
     * The name of a client that locked a queue (described in
     * BrokerTraceEvent::client_id).
     */
    public String locking_id; // set for TRACE_CLIENT_LOCK/UNLOCK

    /**
     * The name of a client that is the target of a trace event:
     * for a queue-related event it is the queue;
     * for all other events it is the destination client.
     */
    public String recv_client_id;

    /**
     * The IP address of the client that originated a trace event.
     * The IP address is represented by a long integer.
     * Set for events TRACE_CLIENT_CONNECT/DISCONNECT.
     */
    public long ip_address; // set for TRACE_CLIENT_CONNECT/DISCONNECT

    /**
     * The client connection session Id.
     * Set for events TRACE_CLIENT_CONNECT/DISCONNECT.
     */
    public int session_id; // set for TRACE_CLIENT_CONNECT/DISCONNECT

    /**
     * The number of currently active client/queue connections.
     * Set for events TRACE_CLIENT_CONNECT/DISCONNECT.
     */
    public int session_count = -1; // set for TRACE_CLIENT_CONNECT/DISCONNECT

    /**
     * The name of a client that is the target of the event.
     * Depending on the event type, it may be the destination client for a
     * published event, a queue, or the client that created, destroyed,
     * connected, or disconnected a client.
     */
    public String dest_client_id;

    /**
     * The name of the broker involved in the event.
     * Set for events TRACE_BROKER_ADDED/REMOVED.
     * For TRACE_BROKER_ADDED, it is the name of the broker that
     * connected to the broker being traced.
     * For TRACE_BROKER_REMOVED, it is the name of the broker that
     * detached from the broker being traced.
     */
    public String broker_name; // set for TRACE_BROKER_ADDED/REMOVED

    /**
     * The host of the broker involved in the event.
     * Set for events TRACE_BROKER_ADDED/REMOVED.
     * For TRACE_BROKER_ADDED, it is the host of the broker that
     * connected to the broker being traced.
     * For TRACE_BROKER_REMOVED, it is the host of the broker that
     * detached from the broker being traced.
     */
    public String broker_host; // set for TRACE_BROKER_ADDED/REMOVED

    /**
     * The name of the application program connected to the broker.
     * Set for events TRACE_CLIENT_CREATE/DESTROY.
     */
    public String app_name; // set for TRACE_CLIENT_CREATE/DESTROY

    /**
     * The name of the client group.
     * Set for events TRACE_CLIENT_CREATE/DESTROY.
     */
    public String client_group; // set for TRACE_CLIENT_CREATE/DESTROY

    /**
     * The data encryption level for events TRACE_CLIENT_CONNECT/DISCONNECT.
     * 0 = "n"; 1 = "x"; 2 = "d" or "e"
     */
    public int encrypt_level; // set for TRACE_CLIENT_CONNECT/DISCONNECT

    /**
     * Set to true if the client was authenticated; false otherwise.
     */
    public boolean is_authenticated; // set for TRACE_CLIENT_CONNECT

    /**
     * The name of the event type involved in the event.
     * Set if it can be determined, for events TRACE_EVENT_PUBLISH,
     * TRACE_EVENT_ENQUEUE, TRACE_EVENT_RECEIVE, and TRACE_EVENT_DROP.
     */
    public String event_type_name; // set for TRACE_EVENT_PUBLISH/ENQUEUE/RECEIVE/DROP

    /**
     * Set to true if the event tag is present.
     */
    public boolean has_tag; // set for TRACE_EVENT_PUBLISH/ENQUEUE/RECEIVE/DROP

    /**
     * The event tag.
     * Set if has_tag is true.
     */
    public int tag;

    /**
     * An event tracking identifier.
     */
    public String track_id; // set if tracking identifier is present

    /**
     * The activation data contents of the event.
     */
    public String activation; // set if activation name is present

    /**
     * The business context of the event.
     */
    public String businessContext; // set if business context is present

    /**
     * Wire tag information of the traced client.
     */
    public byte[] is_WireTags;

    /**
     * The version of the wire format used in the connection.
     */
    public int is_WireFormatVersion;

    /**
     * The wire locale of the traced client.
     */
    public String locale;

    /**
     * An identifier of the object's source client.
     */
    public String uuid;

    /**
     * A unique event identifier.
     */
    public long event_id;

    /**
     * The trace flags.
     */
    public int flags;

    /**
     * The host name of the system from which this trace event came.
     */
    public String log_host; // host name where log entry created
    /**
     * The name of the broker.
     */
    public String log_broker; // the name of the broker where it came from

    /**
     * True if the trace event had a priority/run level field.
     */
    public boolean has_run_level;
    /**
     * The priority/run level field.
     */
    public int runLevel;

    /**
     * The raw trace information, which has not been formatted into
     * appropriate fields.
     * Set when the BrokerTraceEvent::key field is set to BrokerTraceEvent::TRACE_OTHER.
     */
    public String other_string; // raw trace information, unformatted.

    // Dynamically-loaded toString strings
    private static String TRACE_CREATE_STRING = null;
    private static String TRACE_DESTROY_STRING = null;
    private static String TRACE_CONNECT_STRING = null;
    private static String TRACE_DISCONNECT_STRING = null;
    private static String TRACE_LOCK_STRING = null;
    private static String TRACE_UNLOCK_STRING = null;
    private static String TRACE_ADDED_STRING = null;
    private static String TRACE_REMOVED_STRING = null;
    private static String TRACE_PUBLISH_STRING = null;
    private static String TRACE_DELIVER_STRING = null;
    private static String TRACE_ENQUEUE_STRING = null;
    private static String TRACE_RECEIVE_STRING = null;
    private static String TRACE_DROP_STRING = null;
    private static String TRACE_INSERT_STRING = null;
    private static String TRACE_DELETE_STRING = null;
    private static String TRACE_PEEK_STRING = null;
    private static String TRACE_OTHER_STRING = null;
    private static String TRACE_EVENT_STRING = null;
    private static String TRACE_EVENT_ID = null;
    private static String TRACE_CLIENT_ID_STRING = null;
    private static String TRACE_SOURCE_ID_STRING = null;
    private static String TRACE_DEST_ID_STRING = null;
    private static String TRACE_RECV_ID_STRING = null;
    private static String TRACE_PUB_ID_STRING = null;
    private static String TRACE_FROM_ID_STRING = null;
    private static String TRACE_INTO_ID_STRING = null;
    private static String TRACE_BY_ID_STRING = null;
    private static String TRACE_IP_ADDRESS_STRING = null;
    private static String TRACE_APP_NAME_STRING = null;
    private static String TRACE_CLIENT_GROUP_STRING = null;
    private static String TRACE_SESSION_ID_STRING = null;
    private static String TRACE_SESSION_COUNT_STRING = null;
    private static String TRACE_AUTH_STRING = null;
    private static String TRACE_ENCRYPT_STRING = null;
    private static String TRACE_BROKER_STRING = null;
    private static String TRACE_TRACK_ID_STRING = null;
    private static String TRACE_ACTIVATION_STRING = null;
    private static String TRACE_BUSINESSCONTEXT_STRING = null;
    private static String TRACE_IS_WIRETAGS_STRING = null;
    private static String TRACE_IS_WIREFORMAT_STRING = null;
    private static String TRACE_IS_LOCALE_STRING = null;
    private static String TRACE_FLAGS_STRING = null;
    private static String TRACE_LOG_HOST_STRING = null;
    private static String TRACE_LOG_BROKER_STRING = null;
    private static String TRACE_TAG_STRING = null;
    private static String TRACE_RUNLEVEL_STRING = null;
    private static String TRACE_UNKNOWN_STRING = null;

    /**
     * Renders one labelled line per field that applies to this record's type. Labels come from
     * BrokerException._rb and are cached in shared static fields.
     */
    public String toString()
    {
	StringBuffer buf = new StringBuffer();
	// dynamically load the toString strings
	if (TRACE_CREATE_STRING==null && BrokerException._rb!=null) {
	    // Loading happens only while TRACE_CREATE_STRING is null. If a later key is missing, the
	    // labels read before it stay set and no retry occurs. Those after it stay null and print
	    // as the text "null", as do all labels when _rb is null.
	    try {
		TRACE_CREATE_STRING = BrokerException._rb.getString("TRACE_CREATE_STRING");
		TRACE_DESTROY_STRING = BrokerException._rb.getString("TRACE_DESTROY_STRING");
		TRACE_CONNECT_STRING = BrokerException._rb.getString("TRACE_CONNECT_STRING");
		TRACE_DISCONNECT_STRING = BrokerException._rb.getString("TRACE_DISCONNECT_STRING");
		TRACE_LOCK_STRING = BrokerException._rb.getString("TRACE_LOCK_STRING");
		TRACE_UNLOCK_STRING = BrokerException._rb.getString("TRACE_UNLOCK_STRING");
		TRACE_ADDED_STRING = BrokerException._rb.getString("TRACE_ADDED_STRING");
		TRACE_REMOVED_STRING = BrokerException._rb.getString("TRACE_REMOVED_STRING");
		TRACE_PUBLISH_STRING = BrokerException._rb.getString("TRACE_PUBLISH_STRING");
		TRACE_DELIVER_STRING = BrokerException._rb.getString("TRACE_DELIVER_STRING");
		TRACE_ENQUEUE_STRING = BrokerException._rb.getString("TRACE_ENQUEUE_STRING");
		TRACE_RECEIVE_STRING = BrokerException._rb.getString("TRACE_RECEIVE_STRING");
		TRACE_DROP_STRING = BrokerException._rb.getString("TRACE_DROP_STRING");
		TRACE_INSERT_STRING = BrokerException._rb.getString("TRACE_INSERT_STRING");
		TRACE_DELETE_STRING = BrokerException._rb.getString("TRACE_DELETE_STRING");
		TRACE_PEEK_STRING = BrokerException._rb.getString("TRACE_PEEK_STRING");
		TRACE_OTHER_STRING = BrokerException._rb.getString("TRACE_OTHER_STRING");
		TRACE_EVENT_STRING = BrokerException._rb.getString("TRACE_EVENT_STRING");
		TRACE_EVENT_ID = BrokerException._rb.getString("TRACE_EVENT_ID");
		TRACE_CLIENT_ID_STRING = BrokerException._rb.getString("TRACE_CLIENT_ID_STRING");
		TRACE_SOURCE_ID_STRING = BrokerException._rb.getString("TRACE_SOURCE_ID_STRING");
		TRACE_DEST_ID_STRING = BrokerException._rb.getString("TRACE_DEST_ID_STRING");
		TRACE_RECV_ID_STRING = BrokerException._rb.getString("TRACE_RECV_ID_STRING");
		TRACE_PUB_ID_STRING = BrokerException._rb.getString("TRACE_PUB_ID_STRING");
		TRACE_FROM_ID_STRING = BrokerException._rb.getString("TRACE_FROM_ID_STRING");
		TRACE_INTO_ID_STRING = BrokerException._rb.getString("TRACE_INTO_ID_STRING");
		TRACE_BY_ID_STRING = BrokerException._rb.getString("TRACE_BY_ID_STRING");
		TRACE_IP_ADDRESS_STRING = BrokerException._rb.getString("TRACE_IP_ADDRESS_STRING");
		TRACE_APP_NAME_STRING = BrokerException._rb.getString("TRACE_APP_NAME_STRING");
		TRACE_CLIENT_GROUP_STRING = BrokerException._rb.getString("TRACE_CLIENT_GROUP_STRING");
		TRACE_SESSION_ID_STRING = BrokerException._rb.getString("TRACE_SESSION_ID_STRING");
		TRACE_SESSION_COUNT_STRING = BrokerException._rb.getString("TRACE_SESSION_COUNT_STRING");
		TRACE_AUTH_STRING = BrokerException._rb.getString("TRACE_AUTH_STRING");
		TRACE_ENCRYPT_STRING = BrokerException._rb.getString("TRACE_ENCRYPT_STRING");
		TRACE_BROKER_STRING = BrokerException._rb.getString("TRACE_BROKER_STRING");
		TRACE_TRACK_ID_STRING = BrokerException._rb.getString("TRACE_TRACK_ID_STRING");
		TRACE_ACTIVATION_STRING = BrokerException._rb.getString("TRACE_ACTIVATION_STRING");
		TRACE_BUSINESSCONTEXT_STRING = BrokerException._rb.getString("TRACE_BUSINESSCONTEXT_STRING");
		TRACE_IS_WIRETAGS_STRING = BrokerException._rb.getString("TRACE_IS_WIRETAGS_STRING");
		TRACE_IS_WIREFORMAT_STRING = BrokerException._rb.getString("TRACE_IS_WIREFORMAT_STRING");
		TRACE_IS_LOCALE_STRING = BrokerException._rb.getString("TRACE_IS_LOCALE_STRING");
		TRACE_FLAGS_STRING = BrokerException._rb.getString("TRACE_FLAGS_STRING");
		TRACE_LOG_HOST_STRING = BrokerException._rb.getString("TRACE_LOG_HOST_STRING");
		TRACE_LOG_BROKER_STRING = BrokerException._rb.getString("TRACE_LOG_BROKER_STRING");
		TRACE_TAG_STRING = BrokerException._rb.getString("TRACE_TAG_STRING");
		TRACE_RUNLEVEL_STRING = BrokerException._rb.getString("TRACE_RUNLEVEL_STRING");
		TRACE_UNKNOWN_STRING = BrokerException._rb.getString("TRACE_UNKNOWN_STRING");
	    }
	    catch (MissingResourceException e) {
	    }
	} // if toString strings were loaded
	// Any key not listed here, including TRACE_OTHER, gets the generic label.
	switch (key) {
	case TRACE_CLIENT_CREATE:	buf.append(TRACE_CREATE_STRING); break;
	case TRACE_CLIENT_DESTROY:	buf.append(TRACE_DESTROY_STRING); break;
	case TRACE_CLIENT_CONNECT:	buf.append(TRACE_CONNECT_STRING); break;
	case TRACE_CLIENT_DISCONNECT:	buf.append(TRACE_DISCONNECT_STRING); break;
	case TRACE_CLIENT_LOCK:		buf.append(TRACE_LOCK_STRING); break;
	case TRACE_CLIENT_UNLOCK:	buf.append(TRACE_UNLOCK_STRING); break;
	case TRACE_BROKER_ADDED:	buf.append(TRACE_ADDED_STRING); break;
	case TRACE_BROKER_REMOVED:	buf.append(TRACE_REMOVED_STRING); break;
	case TRACE_EVENT_PUBLISH:
	    // A publish record with a destination client prints the deliver label instead of the
	    // publish label.
	    if (dest_client_id==null)
		buf.append(TRACE_PUBLISH_STRING);
	    else
		buf.append(TRACE_DELIVER_STRING);
	    break;
	case TRACE_EVENT_ENQUEUE:	buf.append(TRACE_ENQUEUE_STRING); break;
	case TRACE_EVENT_RECEIVE:	buf.append(TRACE_RECEIVE_STRING); break;
	case TRACE_EVENT_DROP:		buf.append(TRACE_DROP_STRING); break;
	case TRACE_EVENT_INSERT:	buf.append(TRACE_INSERT_STRING); break;
	case TRACE_EVENT_DELETE:	buf.append(TRACE_DELETE_STRING); break;
	case TRACE_EVENT_PEEK:		buf.append(TRACE_PEEK_STRING); break;
	default:			buf.append(TRACE_OTHER_STRING); break;
	    }
	buf.append(BrokerPacked.newline);

	// The type name and event id appear for every event and queue type. A null type name prints as
	// "null".
	if (key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	    || key==TRACE_EVENT_INSERT || key==TRACE_EVENT_DELETE || key==TRACE_EVENT_PEEK
	    || key==TRACE_EVENT_RECEIVE) {
	    buf.append(TRACE_EVENT_STRING+"\""+event_type_name+"\"");
	    buf.append(BrokerPacked.newline);
	    buf.append(TRACE_EVENT_ID+"\""+event_id+"\"");
	    buf.append(BrokerPacked.newline);
	}

	if (key==TRACE_CLIENT_CREATE || key==TRACE_CLIENT_DESTROY ||
	    key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT) {
	    buf.append(TRACE_CLIENT_ID_STRING+"\""+client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}

	if (key==TRACE_CLIENT_LOCK || key==TRACE_CLIENT_UNLOCK) {
	    buf.append(TRACE_CLIENT_ID_STRING+"\""+client_id+"\"");
	    buf.append(BrokerPacked.newline);
	    buf.append(TRACE_BY_ID_STRING+"\""+locking_id+"\"");
	    buf.append(BrokerPacked.newline);
	}

	// The source line is printed even when client_id is null; the destination and receiver lines
	// below are printed only when set.
	if (key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	    || key==TRACE_EVENT_RECEIVE) {
	    buf.append(TRACE_SOURCE_ID_STRING+"\""+client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if ((key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	     || key==TRACE_EVENT_RECEIVE)
	    && dest_client_id!=null) {
	    buf.append(TRACE_DEST_ID_STRING+"\""+dest_client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if ((key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	     || key==TRACE_EVENT_RECEIVE)
	    && recv_client_id!=null) {
	    buf.append(TRACE_RECV_ID_STRING+"\""+recv_client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}

	if (key==TRACE_EVENT_INSERT && recv_client_id!=null) {
	    buf.append(TRACE_INTO_ID_STRING+"\""+recv_client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_EVENT_DELETE || key==TRACE_EVENT_PEEK) {
	    if (client_id!=null) {
		buf.append(TRACE_PUB_ID_STRING+"\""+client_id+"\"");
		buf.append(BrokerPacked.newline);
	    }
	    if (recv_client_id!=null) {
		buf.append(TRACE_FROM_ID_STRING+"\""+recv_client_id+"\"");
		buf.append(BrokerPacked.newline);
	    }
	}
	if ((key==TRACE_EVENT_INSERT || key==TRACE_EVENT_DELETE || key==TRACE_EVENT_PEEK)
	    && dest_client_id!=null) {
	    buf.append(TRACE_BY_ID_STRING+"\""+dest_client_id+"\"");
	    buf.append(BrokerPacked.newline);
	}

	if (key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT) {
	    buf.append(TRACE_IP_ADDRESS_STRING+ip_address_string());
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_CLIENT_CREATE || key==TRACE_CLIENT_DESTROY) {
	    buf.append(TRACE_CLIENT_GROUP_STRING+"\""+client_group+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_CLIENT_CREATE || key==TRACE_CLIENT_DESTROY) {
	    buf.append(TRACE_APP_NAME_STRING+"\""+app_name+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT || key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_RECEIVE) {
	    // Session id 0 counts as unset and is not printed.
	    if (session_id>0) {
		buf.append(TRACE_SESSION_ID_STRING+session_id);
		buf.append(BrokerPacked.newline);
	    }
	}
	if (key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT) {
	    // session_count defaults to -1, so a count of 0 is still printed once the reply sets it.
	    if (session_count>=0) {
		buf.append(TRACE_SESSION_COUNT_STRING+session_count);
		buf.append(BrokerPacked.newline);
	    }
	}
	if (key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT) {
	    buf.append(TRACE_AUTH_STRING+is_authenticated);
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_CLIENT_CONNECT || key==TRACE_CLIENT_DISCONNECT) {
	    // Only levels 0 to 2 index the encrypt_levels table. Anything else prints other_level
	    // instead of throwing an array index error.
	    if (encrypt_level>=0 && encrypt_level<=2)
		buf.append(TRACE_ENCRYPT_STRING+BrokerConnectionDescriptor.encrypt_levels[encrypt_level]);
	    else
		buf.append(TRACE_ENCRYPT_STRING+BrokerConnectionDescriptor.other_level);
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_BROKER_ADDED || key==TRACE_BROKER_REMOVED) {
	    // Printed as name@host; a missing part prints as "null".
	    buf.append(TRACE_BROKER_STRING+"\""+broker_name+"@"+broker_host+"\"");
	    buf.append(BrokerPacked.newline);
	}
	if (key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	    || key==TRACE_EVENT_RECEIVE) {
	    if (track_id!=null) {
		buf.append(TRACE_TRACK_ID_STRING+"\""+track_id+"\"");
		buf.append(BrokerPacked.newline);
	    }
	    if (activation!=null) {
		buf.append(TRACE_ACTIVATION_STRING+"\""+activation+"\"");
		buf.append(BrokerPacked.newline);
	    }
	    if (businessContext!=null) {
		buf.append(TRACE_BUSINESSCONTEXT_STRING+"\""+businessContext+"\"");
		buf.append(BrokerPacked.newline);
	    }
	}

	if ((key==TRACE_EVENT_PUBLISH || key==TRACE_EVENT_ENQUEUE || key==TRACE_EVENT_DROP
	    || key==TRACE_EVENT_RECEIVE) && has_tag) {
	    buf.append(TRACE_TAG_STRING+tag);
	    buf.append(BrokerPacked.newline);
	}

	// The raw text is shown only for TRACE_OTHER, though the default label above covers other keys
	// as well.
	if (key==TRACE_OTHER) {
	    buf.append(TRACE_UNKNOWN_STRING+"\""+other_string+"\"");
	    buf.append(BrokerPacked.newline);
	}
	
	return buf.toString();
    }

    private String ip_address_string()
    {
	StringBuffer buf = new StringBuffer();
	buf.append(Long.toString((ip_address>>24)&0xFF));
	buf.append('.');
	buf.append(Long.toString((ip_address>>16)&0xFF));
	buf.append('.');
	buf.append(Long.toString((ip_address>>8)&0xFF));
	buf.append('.');
	buf.append(Long.toString(ip_address&0xFF));
	return buf.toString();
    }

    /**
     * Parses one trace reply into records. The string starts with two numbers (the sequence number
     * after the last record, then the record count), followed by records of quoted key/value
     * pairs. Each record opens with a primary pair that fixes its type, and its attribute pairs
     * end at a lone ";" key.
     */
    static BrokerTraceEvent[] parseTraces(String trace_string)
    {
	int pos = 0;
	int orig_pos = 0;
	int end, keyindex;
	int other_start = -1;
	String key, value;

	// Each number is followed by one delimiter, which the +1 skips.
	end = BrokerConnection.findNumericParamEnd(trace_string,pos);
	int new_seqn = BrokerConnection.parseNumberFromString(trace_string,pos,end);
	pos = end + 1;

	end = BrokerConnection.findNumericParamEnd(trace_string,pos);
	int count = BrokerConnection.parseNumberFromString(trace_string,pos,end);
	pos= end + 1;

	// The array is sized from the reply before any record is read. A negative count throws
	// NegativeArraySizeException, and a count of zero returns an empty array.
	BrokerTraceEvent[] traces = new BrokerTraceEvent[count];

	// Two further delimiter characters come before the first record's key.
	pos = pos + 2; // skip initial 2 delimiters

	for (int i=0; i<count; i++) {

	    traces[i] = new BrokerTraceEvent();
	    // The header number is one past the last record, so records count back from it. With
	    // new_seqn 105 and count 3, the records get 102, 103 and 104.
	    traces[i].seqn = new_seqn - count + i;

	    // Marks where this record's raw text begins, so an unrecognised record can be kept
	    // verbatim in other_string.
	    orig_pos = pos;
	    end = BrokerConnection.findQuotedStringEnd(trace_string,pos);
	    key = BrokerConnection.parseQuotedStringFromString(trace_string,pos);
	    pos = end + 1; // skip delimiter
	    end = BrokerConnection.findQuotedStringEnd(trace_string,pos);
	    value = BrokerConnection.parseQuotedStringFromString(trace_string,pos);
	    value = BrokerEvent.stringFromANSI(value);
	    pos = end + 1; // skip delimiter

	    // The primary value lands in a different field depending on the type. Client, lock and
	    // connect records store it in client_id, broker records in broker_name, and event and
	    // queue records in event_type_name.
	    if (key.equals("+cl")) {
		traces[i].key = TRACE_CLIENT_CREATE;
		traces[i].client_id = value;
	    }
	    else if (key.equals("-cl")) {
		traces[i].key = TRACE_CLIENT_DESTROY;
		traces[i].client_id = value;
	    }
	    else if (key.equals("+qm")) {
		traces[i].key = TRACE_CLIENT_LOCK;
		traces[i].client_id = value;
	    }
	    else if (key.equals("-qm")) {
		traces[i].key = TRACE_CLIENT_UNLOCK;
		traces[i].client_id = value;
	    }
	    else if (key.equals("+cc")) {
		traces[i].key = TRACE_CLIENT_CONNECT;
		traces[i].client_id = value;
	    }
	    else if (key.equals("-cc")) {
		traces[i].key = TRACE_CLIENT_DISCONNECT;
		traces[i].client_id = value;
	    }
	    else if (key.equals("+br")) {
		traces[i].key = TRACE_BROKER_ADDED;
		traces[i].broker_name = value;
	    }
	    else if (key.equals("-br")) {
		traces[i].key = TRACE_BROKER_REMOVED;
		traces[i].broker_name = value;
	    }
	    else if (key.equals("pub")) {
		traces[i].key = TRACE_EVENT_PUBLISH;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("enq")) {
		traces[i].key = TRACE_EVENT_ENQUEUE;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("get")) {
		traces[i].key = TRACE_EVENT_RECEIVE;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("drp")) {
		traces[i].key = TRACE_EVENT_DROP;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("fnq")) {
		traces[i].key = TRACE_EVENT_ENQUEUE;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("fwd")) {
		traces[i].key = TRACE_EVENT_RECEIVE;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("qin")) {
		traces[i].key = TRACE_EVENT_INSERT;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("qdl")) {
		traces[i].key = TRACE_EVENT_DELETE;
		traces[i].event_type_name = value;
	    }
	    else if (key.equals("qpk")) {
		traces[i].key = TRACE_EVENT_PEEK;
		traces[i].event_type_name = value;
	    }
	    else {
		traces[i].key = TRACE_OTHER;
		other_start = orig_pos;
	    }

	    // Stops at the ";" key or at the end of the string. In the second case the whole tail
	    // becomes this record's raw text.
	    while (pos<trace_string.length()) {
		end = BrokerConnection.findQuotedStringEnd(trace_string,pos);
		key = BrokerConnection.parseQuotedStringFromString(trace_string,pos);
		pos = end + 1; // skip delimiter
		if (key.equals(";"))
		    break;
		end = BrokerConnection.findQuotedStringEnd(trace_string,pos);
		value = BrokerConnection.parseQuotedStringFromString(trace_string,pos);
		value = BrokerEvent.stringFromANSI(value);
		pos = end + 1; // skip delimiter
		// Every letter of an attribute key receives the same value, so a key such as "pd" sets
		// both client_id and dest_client_id.
		for (keyindex = 0; keyindex<key.length(); keyindex++) {
		    switch (key.charAt(keyindex)) {
		    case 'a': traces[i].app_name = value; break;
		    case 'b': traces[i].broker_name = value; break;
		    case 'c': traces[i].businessContext = value; break;
		    case 'd': traces[i].dest_client_id = value; break;
		    case 'g': traces[i].client_group = value; break;
		    case 'h': traces[i].broker_host = value; break;
		    case 'i': traces[i].ip_address = parseHex(value); break;
		    case 'k': traces[i].track_id = value; break;
		    case 'l': traces[i].locking_id = value; break;
		    case 'm': traces[i].session_id = parseInt(value); break;
		    // A malformed count parses to 0, not the -1 default, so toString will print it.
		    case 'n': traces[i].session_count = parseInt(value); break;
		    case 'p': traces[i].client_id = value; break;		    
		    case 'r': traces[i].recv_client_id = value; break;
		    // Letters in the status value are applied in order, so the last encryption letter
		    // wins. With no "s" attribute, encrypt_level stays 0 and is_authenticated stays false.
		    case 's':
			int len = value.length();
			for (int j=0; j<len; j++)
			    switch (value.charAt(j)) {
			    case 'n':
				traces[i].encrypt_level = 0;
				break;
			    case 'x':
				traces[i].encrypt_level = 1;
				break;
			    case 'd':
			    case 'e':
				traces[i].encrypt_level = 2;
				break;
			    case 'u':
				traces[i].is_authenticated = false;
				break;
			    case 'a':
				traces[i].is_authenticated = true;
				break;
			    default:
				break;
			    }
			break;
		    case 't': traces[i].tag = parseInt(value); break;
		    // The event id is hexadecimal. A malformed value leaves event_id at 0 instead of
		    // failing the whole reply.
		    case 'u': 
			try {
			    traces[i].event_id = parseLong(value,16);
			}
			catch (NumberFormatException e) {
			    traces[i].event_id = 0;
			}
			break;
		    case 'v': traces[i].activation = value; break;
		    case 'w': traces[i].flags = parseInt(value); break;
		    case 'y': traces[i].log_host = value; break;
		    case 'z': traces[i].log_broker = value; break;
		    // One unknown attribute letter turns the whole record into TRACE_OTHER, even after a
		    // recognised primary key. Fields already set on it are kept.
		    default:
			traces[i].key = TRACE_OTHER;
			other_start = orig_pos;
		    }
		}
	    }
	    // Captures the raw text when the record is TRACE_OTHER. Ending at pos-3 leaves out the
	    // closing ";" pair's trailing characters. Any substring failure yields an empty string
	    // instead of throwing.
	    if (other_start>=0) {
		try {
		    if (pos<trace_string.length())
			traces[i].other_string = trace_string.substring(other_start, pos-3 /*";"+end delimiter and newline*/);
		    else
			traces[i].other_string = trace_string.substring(other_start);
		}
		catch (Exception e) {
		    traces[i].other_string = "";
		}
		// Reset so the next record is not captured as raw text unless it is unrecognised too.
		other_start = -1;
	    }
	}
	return traces;
    }

    /**
     * Lenient integer parse: null or non-numeric text gives 0 instead of throwing.
     */
    static private int parseInt(String value)
    {
	try {
	    return Integer.parseInt(value);
	}
	catch (NumberFormatException e) {
	    return 0;
	}
    }

    /**
     * Signed parse in the given radix. It throws NumberFormatException on null, an out-of-range
     * radix, empty text, a lone "-", or any character that is not a digit in the radix.
     */
    static private long parseLong(String s, int radix) throws NumberFormatException
    {
	if (s == null)
	    throw new NumberFormatException("null");

	if (radix < Character.MIN_RADIX)
	    throw new NumberFormatException("radix " + radix +
					    " less than Character.MIN_RADIX");

	if (radix > Character.MAX_RADIX)
	    throw new NumberFormatException("radix " + radix +
					    " greater than Character.MAX_RADIX");

	long result = 0;
	boolean negative = false;
	int i = 0, max = s.length();
	long limit;
	int digit;

	// A leading "+" is not accepted, because Character.digit rejects it.
	if (max > 0) {
	    if (s.charAt(0) == '-') {
		negative = true;
		// The digits are summed as a negative value and range-checked against limit. A negative
		// number may reach Long.MIN_VALUE, which has no positive counterpart.
		limit = Long.MIN_VALUE;
		i++;
	    } else {
		// -Long.MAX_VALUE keeps a positive result negatable. In hex, "7fffffffffffffff" parses,
		// while "8000000000000000" throws unless it starts with "-".
		limit = -Long.MAX_VALUE;
	    }
	    if (i < max) {
		digit = Character.digit(s.charAt(i++),radix);
		if (digit < 0) {
		    throw new NumberFormatException(s);
		} else {
		    result = -digit;
		}
	    }
	    while (i < max) {
		// Accumulating negatively avoids surprises near MAX_VALUE
		digit = Character.digit(s.charAt(i++),radix);
		if (digit < 0) {
		    throw new NumberFormatException(s);
		}
		if (result < limit / radix) {
		    throw new NumberFormatException(s);
		}
		result *= radix;
		// Subtracting digit would go below limit, so the value is out of range.
		if (result < limit + digit) {
		    throw new NumberFormatException(s);
		} else {
		    result -= digit;
		}
	    }
	} else {
	    throw new NumberFormatException(s);
	}
	if (negative) {
	    // i > 1 means at least one digit followed the "-".
	    if (i > 1) {
		return result;
	    } else {	/* Only got "-" */
		throw new NumberFormatException(s);
	    }
	} else {
	    return -result;
	}
    }

    /**
     * Lenient hex parse used for the IP address. Non-hex or over-long text gives 0, which prints
     * as 0.0.0.0.
     */
    static private long parseHex(String value)
    {
	try {
	    return Long.parseLong(value,16);
	}
	catch (NumberFormatException e) {
	    return 0;
	}
    }
}
