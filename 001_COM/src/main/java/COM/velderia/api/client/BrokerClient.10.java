package COM.velderia.api.client;

public class BrokerClient
{

  int next_req_id;				  /* Client-specific
							   * request ids. */
  protected int event_req_id;

  private BrokerConnectionDescriptor descriptor;	/* Connection settings,
							 * e.g. automatic reconnect. */
  private String host_name;			/* Name of host that broker is on. */
  private String broker;			/* Broker's logical name. */
  private int port;				/* Port to use to talk to broker. */
  private String id;                            /* Client ID */
  private long last_unack;			/* last unsent unack */
  private BrokerTransactionalClient last_unack_tx;
  private boolean callback_enabled;		/* true if callback was
						 * registered */
  private int num_get_events;                   /* non-zero if outstanding
						   getEvents on session */

  boolean connected;
  boolean is_reconnecting;			/* true while one thread
						 * reconnects for all */
  boolean dead_session;

  private int conn_cb_state;			/* last state reported to
						 * the connection callback */
  private BrokerConnectionCallback conn_cb_obj;
  private Object conn_cb_data;

  int sess_id;					/* Session id that identifies
					       * this session. */
  BrokerConnection conn;			/* The connection this
						   client is using to
						   the broker */
  private boolean destroy_lock_set = false;

  /* Static class members */
  static int default_timeout = 30000;

  /**
   * new String() makes a private lock object. An interned literal would be shared with any other
   * code locking on the same text.
   */
  static String clients_lock = new String();		/* Lock for the clients array. */

  private static BrokerClient[] clients = new BrokerClient[5];

  static boolean has_dead_client;

  int sendWithReconnect(String cmd, String params, byte[] data) throws
    BrokerException
  {
    try {

      if (dead_session) {

        throw (new BrokerConnectionClosedException(8982,
                                    1070,
                                       broker+"@"+host_name+":"+port));

      }

      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        // Ids run up to 9,999,999 (0x00989680 is 10,000,000) and then wrap to 1, so a wrapped
        // counter never hands out 0. replyIsEvent treats req_id 0 as an event for any client.
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      String buf = cmd + " " + sess_id+" "+req_id + params;

      /* if don't have data_obj then don't add '\n' to end since this
	 may interfere with other clients who do have a data_obj. i.e.,
	 these do not have BINARY on and will not look for the '\n' */
      if (data != null) {
	int len = buf.length();
	// When a data block follows, the command line is cut back to a multiple of 4 characters and
	// ended with '\n'. The last count+1 characters are dropped and the newline is added. For
	// example, a length of 22 gives count 2, substring(0,19) plus '\n', so 20 characters go out. A
	// line already a multiple of 4 is left without a newline. A line shorter than 4 makes the
	// substring throw; the exception is swallowed and the line is sent unchanged.
	int count = ((len) & 0x03);

	if (count > 0) {
	  try {
	    buf = buf.substring(0,len - count-1) + '\n';
	  } catch (Exception e) { }
	}
      }

      conn.send(buf, data);

      return req_id;


    } catch (BrokerException e) {

      /* connection failure occurred while sending */

      /* if automatic reconnect is off, don't try to reconnect */
      if (descriptor==null || !descriptor.getAutomaticReconnect()) {
	setConnectState(1);
	throw e;
      }

      /* if the send was successful but the connection died, then
       * the other threads may be trying to reconnect at this point.
       * So we only reconnect if we are not already doing it.
       */
      synchronized (this) {

	// An interrupt does not end the wait. The loop keeps waiting until the reconnecting thread
	// clears the flag.
	while (is_reconnecting) {
	  try {
	    wait();
	  } catch (InterruptedException e2) { }
	}

	/* the first guy to get to here is elected to do it for
	 * everyone
	 */
	if (dead_session || (!conn.isConnected())) {
	  is_reconnecting = true;
	}
      }

      /* don't hold lock while attempting to reconnect */
      if (is_reconnecting) {

	try {
	  attemptReconnect();
	  setConnectState(2);
	} catch (BrokerException e2) {
	  // The flag must be cleared and waiters woken before rethrowing. Otherwise threads parked in
	  // the wait loop would block forever.
	  synchronized (this) {
	    is_reconnecting = false;
	    notifyAll();
	  }

	  setConnectState(1);
	  throw e2;
	}

	/* here means succeeded */
	synchronized (this) {
	  is_reconnecting = false;
	  notifyAll();
	}

      }

      /* retry send */
      int req_id;

      // The retry takes a fresh request id; the id drawn for the failed attempt is never reused.
      // Unlike the first attempt, this line is sent without the 4-character alignment step.
      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      conn.send(cmd+" "+sess_id+" "+req_id+params, data);

      return req_id;

    }
  }

  /**
   * Recovers the session after a lost connection by trying, in order: create with the client id,
   * then reconnect with it, then create without an id. Any exception not caught here, including
   * one from a fallback step, goes to the caller.
   */
  void attemptReconnect() throws BrokerException
  {
    /* 1. Try creating the client */
    try {
      initClient(true /*create_it*/, true /*use_client_id*/);
      return;
    }
    /* 2. If the client already exists, reconnect to it */
    catch (BrokerClientExistsException e) {
      initClient(false /*!create_it*/, true/*use_client_id*/);
      return;
    }
    catch (BrokerInvalidClientIdException e) {
      try {
        /* 3. If the client id is rejected, try reconnecting to it */
        initClient(false /*!create_it*/, true/*use_client_id*/);
        return;
      }
      /* 4. If the client id is unknown, recreate the client
       *    w/o client id.
       */
      catch (BrokerUnknownClientIdException e2) {
        initClient(true /*create_it*/, false/*use_client_id*/);
        return;
      }
    }
  }

  int sendWithReconnectArray(String cmd, String params, byte[][] data_array) throws
    BrokerException
  {
    try {

      if (dead_session) {

        throw (new BrokerConnectionClosedException(6153,
                                    1070,
                                       broker+"@"+host_name+":"+port));

      }

      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      /* send it */

      String buf = cmd + " " + sess_id+" "+req_id + params;

      /* if don't have data_obj then don't add '\n' to end since this
	 may interfere with other clients who do have a data_obj. i.e.,
	 these do not have BINARY on and will not look for the '\n' */
      if (data_array != null) {
	int len = buf.length();
	int count = ((len) & 0x03);

	if (count > 0) {
	  try {
	    buf = buf.substring(0,len - count-1) + '\n';
	  } catch (Exception e) { }
	}
      }

      conn.send(buf, data_array);

      return req_id;


    } catch (BrokerException e) {

      /* connection failure occurred while sending */

      /* if automatic reconnect is off, don't try to reconnect */
      if (descriptor==null || !descriptor.getAutomaticReconnect()) {
	setConnectState(1);
	throw e;
      }

      /* if the send was successful but the connection died, then
       * the other threads may be trying to reconnect at this point.
       * So we only reconnect if we are not already doing it.
       */
      synchronized (this) {

	while (is_reconnecting) {
	  try {
	    wait();
	  } catch (InterruptedException e2) { }
	}

	/* the first guy to get to here is elected to do it for
	 * everyone
	 */
	if (dead_session || (!conn.isConnected())) {
	  is_reconnecting = true;
	}
      }

      /* don't hold lock while attempting to reconnect */
      if (is_reconnecting) {

	try {
	  attemptReconnect();
	  setConnectState(2);
	} catch (BrokerException e2) {
	  synchronized (this) {
	    is_reconnecting = false;
	    notifyAll();
	  }

	  setConnectState(1);
	  throw e2;
	}

	/* here means succeeded */
	synchronized (this) {
	  is_reconnecting = false;
	  notifyAll();
	}

      }

      /* retry send */
      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      conn.send(cmd+" "+sess_id+" "+req_id+params, data_array);

      return req_id;

    }
  }

  private BrokerReply getReply(BrokerConnection conn, int sess_id, int req_id, int msecs) throws BrokerException
  {
    try {
      BrokerReply r = conn.getReply(sess_id, req_id, msecs);

      /* an invalid or unknown client means the session is gone */
      if (r!=null && r.reply_type==1 &&
		      (r.err_code==10 ||
                        r.err_code == 102)) {
	throw (new BrokerConnectionClosedException(8983,
                                    1070,
                                       broker+"@"+host_name+":"+port));
      }

      return r;

    } catch (BrokerConnectionClosedException e) {

      // Only a failure on this client's current connection marks the session dead. A reply awaited
      // on some other connection leaves this client's state alone.
      if (conn == this.conn) {
	dead_session = true;
	setConnectState(1);
      }

      /* rethrow the error */
      throw e;
    }
  }

  static boolean replyIsEvent(BrokerConnection conn,
                  BrokerReply r)
  {
    boolean match = false;

    for (int i = 0; i < clients.length; i++) {
      if (clients[i] != null && clients[i].conn == conn &&
	  clients[i].sess_id == r.sess_id) {
	// Stops at the first client with this connection and session. A reply with req_id 0 counts as
	// an event regardless of which request is outstanding. Returns false when no client matches.
	match = (clients[i].event_req_id == r.req_id) || (r.req_id == 0);
	break;
      }
    }

    return match;
  }

  BrokerConnection getConn()
  {
    return conn;
  }

  /* A few simple utility routines */
  public int getSess()
  {
    return sess_id;
  }


  static void appendQuoted(StringBuffer buf, String st)
  {
    // Null and empty strings are both sent as "{}".
    if (st == null || st.length() == 0) {
      buf.append("{}");
      return;
    }

    int index = st.indexOf(' ');
    if (index == -1) {
      index = st.indexOf('{');
      if (index == -1) {
	index = st.indexOf('}');
	if (index == -1) {
	  index = st.indexOf('\\');
	  if (index == -1) {
	    index = st.indexOf('\n');
	    if (index == -1) {
	      index = st.indexOf('\r');
	      if (index == -1) {
	        buf.append(st);
	        return;
              }
	    }
	  }
	}
      }
    }

    // Inside braces, '\\' and '}' get a backslash, and LF and CR become \n and \r. '{' is copied
    // as is. A NUL character ends the copy. For example, "a b}" becomes "{a b\}}".
    buf.append("{");

    int len = st.length();

    for (int i = 0; i < len; i++) {
      char c = st.charAt(i);
      if (c == '\\' || c == '}') {
	buf.append('\\');
	buf.append(c);
      } else if (c == '\n') {
	buf.append("\\n");
      } else if (c == '\r') {
        buf.append("\\r");
      } else if (c == '\0'){
        break;
      } else {
	buf.append(c);
      }
    }

    buf.append("}");
  }

  private void sendGetEvents(int num, long seqn, BrokerTransactionalClient tx_client) throws BrokerException
  {
    // Translates the caller's count for the wire: 0 becomes 1 and -1 becomes 0. Other values pass
    // through.
    if (num == 0) {
      num = 1;
    } else if (num == -1) {
      num = 0;
    }

    StringBuffer buf = new StringBuffer();
    buf.append(" "+num);
    // From broker version 2 a transaction id is always sent, with 0 meaning none.
    if (getBrokerVersionNumber() >= 2) {

      /* just add the tx_id */

      if (tx_client == null) {
	buf.append(" 0");
      } else {
        buf.append(" "+tx_client.getId());
      }

    }
    // A sequence number of -1 means none and is omitted. When one is sent, it acknowledges earlier
    // events, so the unacknowledged mark is cleared.
    if (seqn != -1) {
      buf.append(" "+seqn);
    }

    buf.append("\n");

    int req_id = sendWithReconnect("events", buf.toString(), null);

    // Replies matching this id are treated as events by replyIsEvent.
    event_req_id = req_id;

    /* keep track of acknowledge status.  if events has a sequence number,
     * then it is acknowledging previous events.
     */
    if (seqn != -1) {
      last_unack = 0;
      last_unack_tx = null;
    }

if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
 System.out.println("Set event_req_id for client "+id+" to "+event_req_id);
}
  }

  private void sendGetEvents(int num, long seqn) throws BrokerException
  {
    sendGetEvents(num, seqn, null);
  }

  private void resendEvents(long[] seqn) throws BrokerException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(" "+seqn.length);
    for (int i = 0; i < seqn.length; i++) {
      buf.append(" "+seqn[i]);
    }
    buf.append("\n");

    int req_id = sendWithReconnect("resend", buf.toString(), null);

    /* Replace the event_req_id with the new req_id. */
    event_req_id = req_id;

if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
 System.out.println("Set event_req_id for client "+id+" to "+event_req_id);
}

  }


  static void primeCBClients()
  {
    BrokerClient[] c_array = null;
    int count = 0;

    int i;

    // Candidates are copied out under the lock and primed after it is released. This keeps network
    // sends out of the registry lock. Failures are ignored so one client cannot stop the others.
    synchronized (clients_lock) {

      for (i = 0; i < clients.length; i++) {
	if (clients[i] != null && clients[i].callback_enabled &&
	    clients[i].num_get_events==0) {

	  if (c_array == null) {
	    c_array = new BrokerClient[clients.length];
	  }
	  c_array[count] = clients[i];
	  count++;
	}
      }

    }

    for (i = 0; i < count; i++) {

      try {

        if (!c_array[i].destroy_lock_set) {
	  c_array[i].primeInternal(1, null);
        }

      } catch (BrokerException e) {
      }
    }
  }

  static void notifyDeadClients()
  {
    BrokerClient[] clients_list = new BrokerClient[clients.length];
    int n_clients = 0;

    // The flag is cleared before scanning. A client that fails during the scan sets it again for
    // the next pass.
    has_dead_client = false;

    int i;

    synchronized (clients_lock) {

      for (i = 0; i < clients.length; i++) {
	if (clients[i] != null && !clients[i].conn.isConnected()) {
	  clients_list[n_clients] = clients[i];
	  n_clients++;
	}
      }

    }


    for (i = 0; i < n_clients; i++) {

      // Callbacks run outside the registry lock so a handler can use the registry without
      // deadlock.
      clients_list[i].setConnectState(1);
    }
  }

  void removeClient()
  {
    synchronized (clients_lock) {

      // Clears only the first slot holding this client.
      for (int i = 0; i < clients.length; i++) {
	if (clients[i] == this) {
	  clients[i] = null;
	  break;
	}
      }

    }

  }

  BrokerInfo[] getTerritoryBrokers() throws BrokerException
  {
    try {
      if (!connected) {
        throw (new BrokerInvalidClientException(8546, 1230));
      }

      /* Send the request */
      int req_id = sendWithReconnect("br.listbr", "\n", null);

      /* Get the reply */
      BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

      if (reply == null) {
        throw (new BrokerTimeoutException(8547, 1450));
      } else if (reply.reply_type == 2) {
	// The reply holds the territory name and a broker count, then five quoted fields per broker.
	// Only the first three are kept; the last two are parsed to advance pos and then discarded. A
	// count of 0 yields an empty array.
	int pos = 0;
	int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	String temp_st;

        String terr_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	pos = end + 1;

	end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;

        BrokerInfo[] infos = new BrokerInfo[count];

	for (int i = 0; i < count; i++) {
	  infos[i] = new BrokerInfo();
	  infos[i].territory_name = terr_st;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].broker_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].broker_host = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].description = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;
        }

        return infos;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 208) {
          throw (new BrokerNotInTerritoryException(6113, 1680));
        } else if (reply.err_code == 13) {
          throw (new BrokerNoPermissionException(8549, 1382));
        }
        defaultBrokerException(8550, reply);
      } else {
        defaultBrokerException(8551, null);
      }

      /* shouldn't get here */
      return null;
    } catch (BrokerException e) {
      e.tag("BrokerAdminClient.getTerritoryBrokers");
      throw e;
    }
  }

  private void setConnectState(int state)
  {
    // Nothing is reported for a client that never finished connecting.
    if (!connected) {
      return;
    }
    setConnectStateInternal(state);
  }

  private void setConnectStateInternal(int state)
  {

    BrokerConnectionCallback cb_obj = conn_cb_obj;
    Object cb_data = conn_cb_data;
    int cb_state = 0;

    if (cb_obj == null) {
      // Without a registered callback, no state is tracked.
      return;
    }

    // A failure is reported only once until a reconnect. A reconnect after a reported failure
    // gives callback state 2; one with no prior report gives 3. Any other combination calls
    // nothing.
    if (state == 1 && conn_cb_state != 1) {
      cb_state = 1;
      conn_cb_state = 1;
    } else if (state == 2 && conn_cb_state != 1) {
      /* no failure was reported before this reconnect */
      cb_state = 3;
      conn_cb_state = 0;
    } else if (state == 2 && conn_cb_state == 1) {
      cb_state = 2;
      conn_cb_state = 0;
    }

    if (cb_state != 0) {
      cb_obj.handleConnectionChange(this, cb_state, cb_data);
    }

  }

  /**
   * Returns null when no registered client has this connection and session.
   */
  static BrokerClient findClient(BrokerConnection conn, int sess_id)
  {
    synchronized (clients_lock) {

      for (int i = 0; i < clients.length; i++) {
	if (clients[i] != null && clients[i].conn == conn &&
	    clients[i].sess_id == sess_id) {
	  return clients[i];
	}
      }
    }

    return null;
  }

  /**
   * Always throws. An error code without a specific mapping keeps the broker's code and text in
   * the exception.
   */
  static void defaultBrokerException(int ex_id, BrokerReply reply) throws BrokerException
  {
    /* General error we didn't understand. */

    if (reply == null) {

      throw (new BrokerFailureException(ex_id, 1011));

    } else if (reply.err_code == 23) {

      throw (new BrokerProtocolException(ex_id, 1434));

    } else if (reply.err_code == 20) {

      throw (new BrokerProtocolException(ex_id, 2430));

    } else if (reply.err_code == 109) {

      throw (new BrokerProtocolException(ex_id, 2430));

    } else if (reply.err_code == 22) {

      throw (new BrokerProtocolException(ex_id, 1433));

    } else if (reply.err_code == 14) {

      throw (new BrokerFailureException(ex_id, 1014));

    } else if (reply.err_code == 15) {

      throw (new BrokerFailureException(ex_id, 1014));

    } else if (reply.err_code == 12) {

      throw (new BrokerFailureException(ex_id, 1012));

    } else if (reply.err_code == 16) {

      throw (new BrokerFailureException(ex_id, 2015));

    } else if (reply.err_code == 13) {

      throw (new BrokerNoPermissionException(ex_id, 1379));

    } else if (reply.err_code == 11) {

      throw (new BrokerFailureException(ex_id, 1015));

    } else if (reply.err_code == 10) {

      throw (new BrokerInvalidClientException(ex_id, 1231));

    } else if (reply.err_code == 102) {

      throw (new BrokerInvalidClientException(ex_id, 1231));

    } else if (reply.err_code == 69) {

      throw (new BrokerInvalidSequenceNumberException(ex_id, 1770));

    } else if (reply.err_code == 72) {

      throw (new BrokerClientContentionException(ex_id, 1030));

    } else {

      throw (new BrokerFailureException(ex_id, 1010, reply.err_code, reply.reply_string));

    }
  }

  protected long newTx(String external_id, int existsFlag, long timeout, long tx_id) throws BrokerException
  {
    try {
      int req_id;
      StringBuffer buf;

      if (!connected) {
        throw (new BrokerInvalidClientException(9535, 1230));
      }

      // A null external id is sent as an empty field.
      if (external_id == null) {
        external_id = "";
      }

      buf = new StringBuffer();
      buf.append(" "+external_id);
      // The optional fields are appended only when they differ from their defaults: a positive
      // flag, a non-zero timeout, a non-zero id.
      if (existsFlag > 0) {
        buf.append(" "+existsFlag);
      }
      if (timeout != 0) {
        buf.append(" "+timeout);
      }
      if (tx_id != 0) {
        buf.append(" "+tx_id);
      }

      buf.append("\n");

      req_id = sendWithReconnect("tx.start", buf.toString(), null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      long id = 0;
      if (reply == null) {
        throw (new BrokerTimeoutException(9536, 1450));
      } else if (reply.reply_type == 2) {
	/* parse tx id */

	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);

	// A success reply starts with the new transaction id.
	id = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);

	return id;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 435) {
          throw (new BrokerInvalidTxException(6285, 1748));
        } else if (reply.err_code == 436) {
          throw (new BrokerInvalidTxException(6286, 1740));
        } else if (reply.err_code == 437) {
          throw (new BrokerInvalidTxException(6287, 1764));
        } else if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(6288, 1741));
        } else if (reply.err_code == 44) {
          throw (new BrokerInvalidTxException(6289, 1762));
        } else if (reply.err_code == 104) {
          throw (new BrokerInvalidTxException(6290, 1763));
        } else if (reply.err_code == 70) {
          throw (new BrokerInvalidTxException(9607, 1220));
        }
        defaultBrokerException(9537, reply);
      } else {
        defaultBrokerException(9538, null);
      }

      return id;
    } catch (BrokerException e) {
      throw e;
    }

  }

  protected void endTr(long[] tx_ids, int tx_state) throws BrokerException
  {
    try {
      int req_id;
      StringBuffer buf;

      if (!connected) {
        throw (new BrokerInvalidClientException(9539, 1230));
      }

      // An empty list returns without contacting the broker, but only after the connected check.
      if (tx_ids.length == 0) {
        return;
      }

      /* build the buf */

      buf = new StringBuffer();

      // The line carries the state, the id count, then each id.
      buf.append(" "+tx_state);
      buf.append(" "+tx_ids.length);
      for (int i = 0; i < tx_ids.length; i++) {
        buf.append(" "+tx_ids[i]);
      }
      buf.append("\n");

      req_id = sendWithReconnect("tx.endtr", buf.toString(), null);

      /* Get the broker's reply. */
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null) {
        throw (new BrokerTimeoutException(9540, 1450));
      } else if (reply.reply_type == 2) {
        return;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(9608, 1741));
        } else if (reply.err_code == 432) {
          throw (new BrokerInvalidTxException(9609, 1742));
        } else if (reply.err_code == 431) {
          throw (new BrokerInvalidTxException(9610, 1742));
        } else if (reply.err_code == 438) {
          throw (new BrokerInvalidTxException(6291, 1747));
        } else if (reply.err_code == 439) {
          throw (new BrokerInvalidTxException(6292, 1746));
        } else if (reply.err_code == 433) {
          throw (new BrokerInvalidTxException(6293, 1745));
        } else if (reply.err_code == 44) {
          throw (new BrokerInvalidTxException(6294, 1749));
        } else if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(6295, 1741));
        } else if (reply.err_code == 13) {
          throw (new BrokerInvalidTxException(6296, 1640));
        }

        defaultBrokerException(6297, reply);
        return;
      } else {
        defaultBrokerException(6298, null);
        return;
      }

    } catch (BrokerException e) {
      throw e;
    }

  }


}
