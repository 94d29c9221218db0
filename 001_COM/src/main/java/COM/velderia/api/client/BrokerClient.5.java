package COM.velderia.api.client;

public class BrokerClient {
  // The default timeout for Java Client functions (30 seconds)
  static int default_timeout = 30000; 

  private String id;                    // client ID
  private int protocol_version;         // version in use

  /**
   * Zero means no getev request is outstanding; the event methods test and reset it.
   */
  protected int event_req_id;           // request ID of the outstanding getev request
  /**
   * Zero means nothing is waiting to be acknowledged.
   */
  private long last_unack;              // last unacknowledged receipt sequence number
  private BrokerTransactionalClient last_unack_tx; // transaction of last_unack

  private int next_sub_id;              // next sub ID
  private int next_tag;                 // next tag

  private String unique_xact_value;     // unique transaction value for this client
  private int next_xact_id;             // next transaction ID

  /**
   * Incremented before waiting for an event and decremented on every exit path.
   */
  private int num_get_events;           // number of getEvent() calls in progress

  boolean connected;
  boolean dead_session;
  int sess_id;
  BrokerConnection conn;

			// Subscription methods //

  // Create and add new subscriptions (exceptions below on error):
  // 
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	UnknownEventTypeException
  //	NoPermissionException
  //	OutOfRangeException
  //	ProtocolException
  //	TimeoutException
  //
  public void newSubscriptions(BrokerSubscription[] subs) 
					throws BrokerException {
    try {
      // Check that client is in CONNECTED state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(7062, 1230));
      }
      if(subs == null) {
	throw(new BrokerNullParameterException(7063, 1400, "subs"));
      }
      int i;
      // An empty array returns without a round trip.
      if(subs.length == 0) return;
      // Pack up subscription info
      //
      StringBuffer buf = new StringBuffer();
      for(i=0; i<subs.length; i++) {
        if(subs[i] == null) {
          throw(new BrokerNullParameterException(7064, 1400, "subs[?]"));
        }
	if(subs[i].event_type_name == null) {
	  throw(new BrokerInvalidSubscriptionException(7065, 1311));
	}
	if(subs[i].sub_id < 0) {
	  throw(new BrokerOutOfRangeException(7066, 1422));
	}
	buf.append(" " + subs[i].sub_id + " ");
	// An invalid name is sent as the placeholder 0bad rather than raw, so each entry keeps its id,
	// name and filter fields and bad_num indexes stay aligned with subs.
	if(!BrokerPacked.isValidEventString(subs[i].event_type_name)) {
	  buf.append("0bad ");
	} else {
          buf.append(subs[i].event_type_name + " ");
	}
        if(subs[i].filter != null) {
          appendQuoted(buf, subs[i].filter);
        } else {
	  // A null filter is sent as an empty quoted string so every entry has all three fields.
	  appendQuoted(buf, "");
	}
      }
      buf.append("\n");
      // Send newsubs command
      //
      int req_id = sendWithReconnect("newsubs", buf.toString(), null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(7067, 1450));
      } else if(reply.reply_type == 2) {
        return;
      } else if(reply.reply_type == 1) {
        int pos = 0;	// current position in reply string
        // Only error 42 carries per-subscription detail; other codes go to the generic mapping.
        if(reply.err_code != 42) {
	  defaultBrokerException(7531, reply);
        }
        // Unpack reply parameters: total number of subscriptions (unused),
        // index of the bad subscription, error string
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        // The total count is parsed only to move pos past it; the value is discarded.
        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        int bad_num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
	// bad_num indexes subs below, so a value outside the array is reported as a protocol error
	// instead of an array index failure.
	if(bad_num < 0 || bad_num >= subs.length) {
	  throw(new BrokerProtocolException(7068, 1433));
	}
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	String errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
	// An already existing subscription is not an error and the call returns normally.
	if(errinfo.equals("subexist")) {
	  // Ignore the error
	  return;
	} else if(errinfo.equals("etunknown")) {
	  throw(new BrokerUnknownEventTypeException(7070, 1490,
		subs[bad_num].event_type_name));
	} else if(errinfo.equals("noperm")) {
	  throw(new BrokerNoPermissionException(7071, 1377,
		subs[bad_num].event_type_name));
	} else if(errinfo.equals("badfilter")) {
	  // The filter was sent as empty when null, so the exception reports "".
	  if(subs[bad_num].filter == null) {
	    throw(new BrokerInvalidSubscriptionException(7072, 1310, ""));
	  } else {
	    throw(new BrokerInvalidSubscriptionException(7073, 1310, subs[bad_num].filter));
	  }
	} else if(errinfo.equals("57")) {
          // Errors 57 and 59 carry a character position followed by a quoted hint. Errors 56, 58,
          // 60, 61 and 62 carry only the position. All are read from pos, just after the error
          // string.
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end+1;
	  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
    	  throw(new BrokerInvalidSubscriptionException(8623, 1316, char_pos, hint));
	} else if(errinfo.equals("59")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end+1;
	  String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
    	  throw(new BrokerInvalidSubscriptionException(8624, 1318, char_pos, hint_value));
	} else if(errinfo.equals("56")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8625, 1315, char_pos));
	} else if(errinfo.equals("58")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8626, 1317, char_pos));
	} else if(errinfo.equals("60")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8627, 1319, char_pos));
	} else if(errinfo.equals("61")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8628, 2310, char_pos));
	} else if(errinfo.equals("62")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8629, 2311, char_pos));
	} else {
	  defaultBrokerException(7532, reply);
	}
      } else {
        defaultBrokerException(7533, null);
      }
    } catch(BrokerException ex) {
      // The method name is added to the same exception, which is then rethrown.
      ex.tag("BrokerClient.newSubscriptions");
      throw ex;
    }
  }

  // Cancel a subscription (exceptions below on error):
  //
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscription(String event_type_name, String filter) 
					throws BrokerException {
    try {
      cancelSubscriptionInternal(event_type_name, filter);
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscription");
      throw ex;
    }
  }

  // Internal version
  //
  void cancelSubscriptionInternal(String event_type_name, String filter) 
					throws BrokerException {
    // Check that client is in CONNECTED state
    //
    if(!connected) {
      throw(new BrokerInvalidClientException(7074, 1230));
    }
    if(event_type_name == null) {
      throw(new BrokerNullParameterException(7075, 1400, "event_type_name"));
    }
    // The single-cancel path rejects an invalid name locally instead of sending a placeholder.
    if(!BrokerPacked.isValidEventString(event_type_name)) {
      throw(new BrokerInvalidSubscriptionException(7813, 1313));
    }
    // Pack up subscription info
    //
    if(filter == null) {
      // A null filter means the empty filter, matching how newSubscriptions sends it.
      filter = "";
    }
    StringBuffer buf = new StringBuffer();
    buf.append(" " + event_type_name + " ");
    appendQuoted(buf, filter);
    buf.append("\n");
    // Send delsubs command
    //
    int req_id = sendWithReconnect("delsubs", buf.toString(), null);
    // Get reply
    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
    if(reply == null) {
      throw(new BrokerTimeoutException(7076, 1450));
    } else if(reply.reply_type == 2) {
      return;
    } else if(reply.reply_type == 1) {
      // Error 52 means no such subscription.
      if(reply.err_code == 52) {	// no such subscription
        throw(new BrokerInvalidSubscriptionException(7077, 1313) );
      } else {
	defaultBrokerException(7534, reply);
      }
    } else {
      defaultBrokerException(7535, null);
    }
  }

  // Cancel an existing subscription (exceptions below on error):
  // 
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscription(BrokerSubscription sub) 
					throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(7078, 1230));
      }
      if(sub == null) {
	throw(new BrokerNullParameterException(7079, 1400, "sub"));
      }
      cancelSubscriptionInternal(sub.event_type_name, sub.filter);
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscription");
      throw ex;
    }
  }

  // Cancel subscriptions (exceptions below on error):
  //
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscriptions(BrokerSubscription[] subs) 
					throws BrokerException {
    try {
      // Check that client is in CONNECTED state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(7080, 1230));
      }
      if(subs == null) {
	throw(new BrokerNullParameterException(7081, 1400, "subs"));
      }
      if(subs.length == 0) return;
      // Pack up subscription info
      //
      int i;
      StringBuffer buf = new StringBuffer();
      for(i=0; i<subs.length; i++) {
        if(subs[i] == null) {
          throw(new BrokerNullParameterException(7082, 1400, "subs[?]"));
        }
	// Unlike newSubscriptions, a missing name is not rejected here; invalid names go out as the
	// 0bad placeholder.
	if(!BrokerPacked.isValidEventString(subs[i].event_type_name)) {
	  buf.append(" 0bad ");
	} else {
          buf.append(" " + subs[i].event_type_name + " ");
	}
        if(subs[i].filter != null) {
          appendQuoted(buf, subs[i].filter);
        } else {
	  appendQuoted(buf, "");
	}
      }
      buf.append("\n");
      // Send delsubs command
      //
      int req_id = sendWithReconnect("delsubs", buf.toString(), null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(7083, 1450));
      } else if(reply.reply_type == 2) {
        return;
      } else if(reply.reply_type == 1) {
        // Parsing starts at offset 3 here, not 0 as in newSubscriptions. bad_num is parsed before
        // err_code is checked, so it is read for every error reply.
        int pos = 3;	// current position in reply string
        // Unpack reply parameter: bad subscription number
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int bad_num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        if(reply.err_code == 52) {	// no such subscription
	  throw(new BrokerInvalidSubscriptionException(7084, 1314, bad_num));
        } else {
	  defaultBrokerException(7536, reply);
        }
      } else {
        defaultBrokerException(7537, null);
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscriptions");
      throw ex;
    }
  }

  // Get the list of subscriptions (exceptions below on error):
  //
  //	InvalidClientException
  //	TimeoutException
  //
  public BrokerSubscription[] getSubscriptions() throws BrokerException {
    try {
      return getSubscriptionsInternal();
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getSubscriptions");
      throw ex;
    }
  }

  // Internal version
  //
  BrokerSubscription[] getSubscriptionsInternal() throws BrokerException {
    // Check that client is in CONNECTED state
    //
    if(!connected) {
      throw(new BrokerInvalidClientException(7085, 1230));
    }
    // Send subs command
    //
    int req_id = sendWithReconnect("subs", "\n", null);
    // Get reply
    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
    if(reply == null) {
      throw(new BrokerTimeoutException(7086, 1450));
    } else if(reply.reply_type == 2) {
      int pos = 0;		// current position in reply string
      // Unpack reply parameter: number of subscriptions
      int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
      // The broker's count sets the array length. Each entry follows as number, quoted name and
      // quoted filter, in that order.
      int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
      pos = end+1;
      // Get the subscription entries
      BrokerSubscription subs[] = new BrokerSubscription[size];
      for(int i = 0; i < subs.length; i++) {
	subs[i] = new BrokerSubscription();
	// sub_num
        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        subs[i].sub_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
	// name
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        subs[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
	// filter
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        subs[i].filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
      }
      return subs;
    } else if(reply.reply_type == 1) {
      defaultBrokerException(7538, reply);
    } else {
      defaultBrokerException(7539, null);
    }
    // Reached only if defaultBrokerException returns without throwing.
    return null;
  }

  // Determine if a subscription exists
  //
  //	NullParameterException
  //  and the exceptions from getSubscriptionsInternal().
  //
  public boolean doesSubscriptionExist(String event_type_name, String filter) 
					throws BrokerException {
    try {
      if(event_type_name == null) {
	throw(new BrokerNullParameterException(7783, 1400,
	    "event_type_name"));
      }
      BrokerSubscription[] subs = getSubscriptionsInternal();
      for(int i=0; i<subs.length; i++) {
	// A null filter matches a stored null or empty filter. A non-null filter must be equal, so ""
	// does not match a stored null.
	if(event_type_name.equals(subs[i].event_type_name) &&
	   ((subs[i].filter == null && filter == null) ||
	    (subs[i].filter != null && filter != null && 
	     subs[i].filter.equals(filter)) ||
	    (subs[i].filter != null && filter == null && 
	     subs[i].filter.length() == 0))) return true;
      }
      return false;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.doesSubscriptionExist");
      throw ex;
    }
  }

  // Make a new subscription ID
  //
  public int makeSubId() {
    // The lock gives concurrent callers distinct ids. After Integer.MAX_VALUE the id wraps
    // negative, which newSubscriptions rejects.
    synchronized(this) {
      int sub_id = next_sub_id;
      next_sub_id++;
      return sub_id;
    }
  }

  // Make a new subscription ID which is guaranteed
  // to be unique in the broker.
  //
  //	Throws the exceptions from getSubscriptionsInternal().
  //
  public int makeUniqueSubId() throws BrokerException {
    try {
      // The subscription list is fetched outside the lock, so the broker round trip does not hold
      // the monitor.
      BrokerSubscription[] subs = getSubscriptionsInternal();
      synchronized(this) {
        // Starting from next_sub_id-1 keeps the result at least next_sub_id. For example, with
        // next_sub_id 5 and broker ids {3, 9}, the result is 10 and next_sub_id becomes 11; with
        // ids {1, 2}, the result is 5 and next_sub_id becomes 6.
        int sub_id = next_sub_id-1;
        for(int i=0; i<subs.length; i++) {
	  if(subs[i].sub_id > sub_id) sub_id = subs[i].sub_id;
        }
        sub_id++;
        next_sub_id = sub_id+1;
        return sub_id;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.makeUniqueSubId");
      throw ex;
    }
  }

  // Make a new tag
  //
  public int makeTag() {
    synchronized(this) {
      int tag = next_tag;
      next_tag++;
      return tag;
    }
  }

			// Transactional support //

  // Make a transaction ID
  //
  //  and: InvalidClientException
  //  and: TimeoutException
  //
  public String makeTransactionId() throws BrokerException {
    try {
      if(!connected) {
	  throw(new BrokerInvalidClientException(8855, 1230));
      }
      // Get unique value for this client
      //
      int id;
      synchronized(this) {
	// See if we have a valid ID value
	//
	next_xact_id++;
	id = next_xact_id;
        if(unique_xact_value != null) {
          // The transaction id is laid out as client id, unique value and counter, joined by
          // colons.
          return(getClientId() + ":" + unique_xact_value + ":" + id);
        }
      }
      // No ID, ask for one
      //
      int req_id = sendWithReconnect("cl.getuniqueid", "\n", null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
	throw(new BrokerTimeoutException(8856, 1450));
      } else if(reply.reply_type == 2) {
	synchronized(this) {
	  // Another thread may have stored a value while this one waited. The first stored value is
	  // kept, so all ids from this client share one value.
	  if(unique_xact_value == null) {
	    // Store returned value
	    //
	    unique_xact_value = reply.reply_string;
	  }
	}
        return(getClientId() + ":" + unique_xact_value + ":" + id);
      } else if(reply.reply_type == 1) {
	defaultBrokerException(8857, reply);
      } else {
	defaultBrokerException(8858, null);
      }
      // Reached only if defaultBrokerException returns without throwing.
      return null;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.makeTransactionId");
      throw ex;
    }
  }

  // pending_checkevents is true while a checkForEvents() request is
  // outstanding; check_events_blocked is true while a thread waits
  // in checkForEvents().
  //
  private boolean pending_checkevents;
  private boolean check_events_blocked;

  // Wait for events on this client (exceptions below on error):
  //
  //	InvalidClientException
  //	OutOfRangeException
  //	IncompatibleVersionException
  //	InvalidOperationException
  //	InterruptedException
  //	TimeoutException
  //
  public void checkForEvents(int msecs) throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(9908, 1230));
      }
      if(msecs < -1) {
	throw(new BrokerOutOfRangeException(9909, 1414));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(9918, 2029));
      }
      synchronized(this) {
        // A second checkForEvents() is refused while one is blocked. So is any call while a getev
        // sent by getEvent() is still outstanding (event_req_id non-zero without
        // pending_checkevents). A getev left by an earlier, interrupted checkForEvents() is
        // reused.
        if((pending_checkevents && check_events_blocked) || 
	   (!pending_checkevents && event_req_id != 0)) {
          throw(new BrokerInvalidOperationException(9910, 1761));
        }
      // Check if we have to send a getev command
      //
        if(event_req_id == 0 || !conn.isConnected()) {
          sendGetEvents(-1, 0, null);
        }
        // The counter and both flags are set under the same lock as the check above, so a
        // concurrent caller sees them.
        num_get_events++;
        pending_checkevents = true;
        check_events_blocked = true;
      }
      try {
        if(conn.hasSessionEvent(sess_id)) {
          // An event reply is already waiting, take it
          BrokerReply reply = conn.getSessionReply(sess_id, event_req_id);
          // On an interrupt, pending_checkevents and event_req_id are left set, so the getev stays
          // outstanding and a later checkForEvents() can collect its reply.
          if(reply.reply_type == 1 && 
	     reply.err_code == 199) {	// interrupt received
            synchronized(this) {
              num_get_events--;
              check_events_blocked = false;
            }
            throw(new BrokerInterruptedException(9911, 1210));
          }
          // Got an event reply/error, there's no reqev outstanding any longer
          synchronized(this) {
            // The reply consumed the getev, so the next call must send a new one.
            event_req_id = 0;
	    // Decrement the number of get events calls
            num_get_events--;
            check_events_blocked = false;
	    pending_checkevents = false;
          }
          return;
        } else { 
          // Wait for the event response
          //
	  BrokerReply r = conn.getSessionEvent(sess_id, msecs);
          // On timeout the catch below clears check_events_blocked. pending_checkevents and
          // event_req_id remain, so the getev stays outstanding.
          if(r == null) {
            throw(new BrokerTimeoutException(9912, 1450));
          } else if(r.reply_type == 1 && r.err_code == 199) {
	    // Interrupted from other thread
            synchronized(this) {
              num_get_events--;
              check_events_blocked = false;
            }
 	    throw(new BrokerInterruptedException(9984, 1210));
          }
	  // Got an event, there's no outstanding request
	  //
          synchronized(this) {
            event_req_id = 0;
	    // Decrement getevents call count
            num_get_events--;
            check_events_blocked = false;
	    pending_checkevents = false;
          }
          return;
        }
      } catch(BrokerException ex) {
        // A closed connection leaves no request outstanding; the session is marked dead and the
        // connect state is reset before rethrowing.
        if(ex instanceof BrokerConnectionClosedException) {
	  // Lost connection to broker, cleanup pending getevents here
	  //
	  dead_session = true;
	  event_req_id = 0;
	  setConnectState(1);
        }
        synchronized(this) {
          num_get_events--;
          check_events_blocked = false;
        }
        throw ex;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.checkForEvents");
      throw ex;
    }
  }

  // Interrupt a pending check for events (exceptions below on error):
  //
  //	InvalidClientException
  //	IncompatibleVersionException
  //
  public void interruptCheckForEvents() throws BrokerException {
    if(!connected) {
      throw(new BrokerInvalidClientException(9913, 1230));
    }
    if(getBrokerVersionNumber() < 5) {
      throw(new BrokerIncompatibleVersionException(9919, 2029));
    }
    synchronized(this) {
      pending_checkevents = false;
      if(false != false) {
        return;
      } else {
        // There might be a thread blocked in checkForEvents,
	// interrupt it.
        //
        if(check_events_blocked) {
          // An interrupt is queued only while a thread is blocked in checkForEvents().
          conn.queueInterrupt(sess_id);
        }
      }
    }
  }

  // Cancel a pending check for events (exceptions below on error):
  // 
  //	InvalidClientException
  //	IncompatibleVersionException
  //	TimeoutException
  //
  public void cancelCheckForEvents() throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(9914, 1230));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(9920, 2029));
      }
      synchronized(this) {
        // With no checkForEvents() pending, there is nothing to cancel and the call returns
        // quietly.
        if(!pending_checkevents) return;
      }
      // See if there is already a reply to the outstanding event request
      //
      if(conn.hasSessionEvent(sess_id)) {
	// Drop the reply
	//
        conn.getSessionReply(sess_id, event_req_id);
        synchronized(this) {
          event_req_id = 0;
          check_events_blocked = false;
	  pending_checkevents = false;
        }
        return;
      }
      // Build up command parameters
      //
      StringBuffer buf = new StringBuffer();
      // canreq names the request id of the getev being cancelled.
      buf.append(" " + event_req_id);
      buf.append("\n");
      // Send the canreq command
      //
      int req_id = sendWithReconnect("canreq", buf.toString(), null);
      // Get the reply
      //
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(9915, 1450));
      } else {
        // Either way there's no reqev outstanding
        //
	if(check_events_blocked) {
	  // Interrupt blocked checkForEvents thread(s)
	  //
	  conn.queueInterrupt(sess_id);
	}
        event_req_id = 0;
        pending_checkevents = false;
        check_events_blocked = false;
      }
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelCheckForEvents");
      throw ex;
    }
  }

  // Cancel the outstanding get events request
  //
  public void cancelGetEvents() throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(6432, 1230));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(6433, 2029));
      }
      // See if there is a reply to the outstanding event request in the session
      if(conn.hasSessionEvent(sess_id)) {
        conn.getSessionReply(sess_id, event_req_id);
        synchronized(this) {
          event_req_id = 0;
        }
        return;
      } 
      // got nothing
      else {
        // Build up command parameters
        //
        StringBuffer buf = new StringBuffer();
        buf.append(" "+event_req_id);
        buf.append("\n");
        // Send the canreq command
        //
	int req_id = sendWithReconnect("canreq", buf.toString(), null);
	// Get the reply
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if(reply == null) {
	  throw(new BrokerTimeoutException(6434, 1450));
        // got event reply/error or no outstanding event
        } else {
	  // There may be a thread blocked in getEvent, interrupt it.
	  conn.queueInterrupt(sess_id);
	  // no outstanding event at this point
	  event_req_id = 0;
        }
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelGetEvents");
      throw ex;
    }
  }

  // Get an event from the queue (exceptions below on error):
  //
  //	InvalidClientException
  //	OutOfRangeException
  //	InvalidOperationException
  //	TimeoutException
  //
  public BrokerEvent getEvent(int msecs) 
				throws BrokerException {
    return getEvent(msecs, null);
  }

  // Get an event from the queue (exceptions below on error):
  //
  //	InvalidClientException
  //	IncompatibleVersionException
  //	OutOfRangeException
  //	InvalidOperationException
  //	TimeoutException
  //
  protected BrokerEvent getEvent(int msecs, BrokerTransactionalClient tx_client) 
				throws BrokerException {

    try {
      // Verify that the queue is in a connected state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(9496, 1230));
      }
      // Transactional gets need broker version 2 or later; checkForEvents() and the cancel methods
      // need 5.
      if(tx_client != null && getBrokerVersionNumber() < 2) {
        throw(new BrokerIncompatibleVersionException(9601, 1390));
      }

      if(msecs < -1) {
	throw(new BrokerOutOfRangeException(9498, 1414));
      }
      synchronized(this) {
        // getEvent() cannot run while checkForEvents() holds the outstanding request.
        if(pending_checkevents) {
          // A checkForEvents() is pending
          //
          throw(new BrokerInvalidOperationException(9916, 1761));
        } else if(event_req_id != 0 && conn.isConnected()) {
          // See if any unacknowledged events to send
          //
	  if(last_unack != 0) {
	    try {
	      if(tx_client != null) {
	        tx_client.acknowledgeThrough(last_unack);
	      } else {
                acknowledgeThroughInternal(last_unack, 0);
	      }
	    } catch(BrokerInvalidTxException ex) {
	      // Ignored, the ack is dropped
	      //
	    }
	    // Cleared even when the ack was dropped, so a failed ack is never retried.
	    last_unack = 0;
	    last_unack_tx = null;
          }
        } else {
          // Send a getev command
          sendGetEvents(0, 0, tx_client);
        }
        // Increment the number of get events calls
        num_get_events++;
      }
      // Wait for the event response
      try {
	BrokerReply r = conn.getSessionEvent(sess_id, msecs);
        if(r == null) {
          throw(new BrokerTimeoutException(9499, 1450));
        }
        // Got an event
        // Build the event reference and set the owner to be the client
        //
        r.parseEvent(conn, protocol_version);
        r.event.setClient(this);
        synchronized(this) {
	  // When r.count is 0, event_req_id is cleared so the next getEvent() sends a fresh getev.
	  // Otherwise the outstanding request is reused and the event's receipt number is kept for
	  // acknowledgement on the next call.
	  if(r.count == 0) {
	    event_req_id = 0;
	  } else {
            // Set the unacknowledged value
            long sn = r.event.getReceiptSequenceNumber();
            // A receipt number of 0 is not recorded, because 0 in last_unack means nothing to
            // acknowledge.
            if(sn != 0) {
	      last_unack = sn;
	      last_unack_tx = tx_client;
	    }
	  }
	  // Decrement getevents call count
          num_get_events--;
        }
        return r.event;
      } catch(BrokerException ex) {
	// A closed connection or closed transaction leaves no getev outstanding, so event_req_id is
	// reset.
	if(ex instanceof BrokerConnectionClosedException) {
	  // Lost connection to broker, cleanup pending getevents here
	  //
	  dead_session = true;
	  event_req_id = 0;
	  setConnectState(1);
	} else if(ex instanceof BrokerTxClosedException) {
	  // Transaction exception
	  event_req_id = 0;
	}
        synchronized(this) {
          // Decrement getevents call count
          num_get_events--;
        }
        throw ex;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getEvent");
      throw ex;
    }
  }

  // Get events from the queue; throws the exceptions
  // from getEventsInternal().
  //
  public BrokerEvent[] getEvents(int max_events, int msecs) 
					throws BrokerException {
    try {
      return getEventsInternal(max_events, 0, msecs, null);
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getEvents");
      throw ex;
    }
  }

}
