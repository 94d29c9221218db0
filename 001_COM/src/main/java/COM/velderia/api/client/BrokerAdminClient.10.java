package COM.velderia.api.client;

/**
 * Administrative client operations on client queues and client groups. Each method first checks
 * `connected` and its arguments, then sends a single request through `sendWithReconnect` and waits
 * up to `default_timeout` for the reply. A `reply_type` of 2 carries the result and 1 carries an
 * `err_code`. Any other type goes to `defaultBrokerException` with no reply attached.
 */
public class BrokerAdminClient extends BrokerClient {

	protected BrokerClientQueueLockInfo[] acquireClientQueueLocks(String[] target_id)
		throws BrokerException {

		// The connection state is checked before the arguments, so a disconnected client always
		// gets `BrokerInvalidClientException`.
		if (!connected) {
			throw new BrokerInvalidClientException(9387, 1230);
		}

		if (target_id == null) {
			throw new BrokerNullParameterException(9388, 1400, "targe_id");
		}

		try {
			String buf = new String(" " + target_id.length + " " + target_id + "\n");

			int req_id  = sendWithReconnect("cl.qlock", buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

			if (reply == null) {
				throw new BrokerTimeoutException(9389, 1450);
			}

			int end = 0, pos = 0, size = 0;
			if (reply.reply_type == 2) {
				// lock-id-list ::= count reply*
				// reply ::= lock_id target-id admin-id sess-id locktime
				// assigns parameters in order to the array
				end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
				// The reply opens with the lock count. `pos = end + 1` then skips the separator
				// after each field.
				size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
				pos = end + 1;
				BrokerClientQueueLockInfo[] locked_queues_info = new BrokerClientQueueLockInfo[size];

				for (int i = 0; i < size; i++) {
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].lock_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					locked_queues_info[i].target_id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					locked_queues_info[i].admin_id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].session_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].lock_time = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
				}
				return locked_queues_info;
			}

			else if (reply.reply_type == 1) {
				if (reply.err_code == 12) {
					throw new BrokerFailureException(9390, 1012);
				}
				else if (reply.err_code == 46) {
					throw new BrokerUnknownClientIdException(9391, 1480, "client_id");
				}
				else if (reply.err_code == 405) {
					throw new BrokerClientQueueLockException(9392, 1724);
				}
				else if (reply.err_code == 409) {
					throw new BrokerClientQueueLockException(9393, 1723);
				}
				else if (reply.err_code == 407) {
					throw new BrokerClientQueueLockException(9394, 1725);
				}
				else {
					defaultBrokerException(9395, reply);
				}
			}else {
				defaultBrokerException(9396, null);
			}
		}catch (BrokerException ex) {
			throw ex;
		}
		// Reached only if `defaultBrokerException` returns instead of throwing.
		return null;
	}
	

 protected void releaseClientQueueLock(int lock_id)
    throws BrokerException {
    if (!connected) {
      throw new BrokerInvalidClientException(9397, 1230);
    }

    if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9398, 1733,
					  "lock_id");
    }


    try {
      // qunlock-request ::= END
      //                     lock_id_count  lock_id
      StringBuffer buf = new StringBuffer();
      // The count is fixed at 1 for a single lock; lock 42 is sent as " 1 42\n".
      buf.append(" 1 " + lock_id + "\n");

      int req_id  = sendWithReconnect("cl.qunlock", buf.toString(), null);
      event_req_id = req_id;
      sess_id = sess_id;
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(9399, 1450);
      }
      else if(reply.reply_type == 2) {
	return;
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 403) {
	  throw new BrokerClientQueueLockException(6060, 1728);
	}
	else {
		defaultBrokerException(9401, reply);
	}
      }
      else {
		defaultBrokerException(9402, null);
      }
    } catch(BrokerException ex) {
      throw ex;
    }
  }

  protected void releaseClientQueueLock(int[] lock_ids)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(6061, 1230);
    }

    // A null array fails here with `NullPointerException`; only an empty array gets the broker
    // exception.
    if(lock_ids.length == 0) {
      throw new BrokerNullParameterException(6062, 1400,
					     "lock_ids");
    }

    try {
      // qunlock-request ::= END
      //                     lock_id_count  lock_id
      StringBuffer buf = new StringBuffer();
      // The count comes first, then each id followed by a space. For example, {3, 5} becomes " 2 3
      // 5 ".
      buf.append (" " + lock_ids.length + " ");

      for(int i = 0; i < lock_ids.length; i++) {
	buf.append(lock_ids[i]);
	buf.append(" ");
      }

      int req_id  = sendWithReconnect("cl.qunlock", buf.toString(), null);
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(9405, 1450);
      }
      else if(reply.reply_type == 2) {
	return;
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 403) {
	  throw new BrokerClientQueueLockException(9406, 1728);
	}
	defaultBrokerException(9407, reply);
      }
 else 
		defaultBrokerException(9408, null);
    } catch(BrokerException ex) {
      throw ex;
    }
  }

  protected BrokerEvent[] peekEventsFromQueue(int lock_id,
					   int from_index,
					   int max_events,
					   int msecs)
    throws BrokerException {
    long recv_seqn = 0;
    long temp_seqn = 0;

    if(!connected) {
      throw new BrokerInvalidClientException(6063, 1230);
    }
    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(6064, 1733);
    }
    if(from_index < 0) {
      throw new BrokerOutOfRangeException(6065, 1726);
    }
    if(max_events <= 0) {
      throw new BrokerOutOfRangeException(6066, 1731);
    }
    // `msecs` must be positive; zero or a negative value is reported as a null-parameter error
    // rather than out of range.
    if(msecs <= 0) {
      throw new BrokerNullParameterException(6067, 1400,
					     "msecs");
    }

    int req_id;
    try {

      // qpeek-request ::= END lock_id from_index max_events
      StringBuffer buf = new StringBuffer();
      // The qpeek request carries three space-separated numbers: lock id, start index and maximum
      // count.
      buf.append(" " + lock_id + " " + 
		 from_index + " " + max_events + "\n");

      req_id = sendWithReconnect("cl.qpeek", buf.toString (), null);
      event_req_id = req_id;
      BrokerReply r;
      int count = 0;

      //  event-list ::= END count event*
      BrokerEvent[] events = new BrokerEvent[max_events];
      long time = System.currentTimeMillis ();
      r = conn.getSessionEvent(sess_id, msecs);
      // Only the first wait turns a missing event into a timeout, so a successful call always
      // returns at least one event. Later waits that come back empty simply end the loop.
      if(r == null) {
	throw new BrokerTimeoutException(6068, 1450);
      }
      
      r.parseEvent(null,getBrokerVersionNumber());
      events[count] = r.event;

      recv_seqn = r.event.getReceiptSequenceNumber();

      count++;	  

      // A `count` of 0 on the first event means the broker has nothing more to send. Forcing
      // `max_events` to 1 keeps the loop below from running at all.
      if (r.count == 0) {
        max_events = 1; // to avoid looping more
        req_id = 0;
      }
      // `msecs` is always positive here because of the check above. The remaining budget shrinks
      // by the time already spent: with 5000 ms and a first wait of 1200 ms, 3800 ms remain for
      // the loop.
      if (msecs >= 0) {
	int time_diff =  (int) (System.currentTimeMillis () - time);
	if (time_diff >= msecs) {
	  msecs = 0;
	} else {
	  msecs -= time_diff;
	}
      }	  

      // The loop stops at `max_events`, on the first empty wait, when the broker reports no more
      // events, or when the time budget runs out. The event that used up the budget is still
      // counted.
      while (count < max_events) {
	time = System.currentTimeMillis ();
	r = conn.getSessionEvent(sess_id, msecs);
	if(r == null) break;

	r.parseEvent(null,getBrokerVersionNumber());
	events[count] = r.event;

        temp_seqn = r.event.getReceiptSequenceNumber();
        if (temp_seqn > recv_seqn) {
          recv_seqn = temp_seqn;
        }

	count++;
        if (r.count == 0) {
          req_id = 0;
          break; // no more events
        }

	if (msecs >= 0) {
	  int time_diff = (int)(System.currentTimeMillis () - time);
	  if (time_diff >= msecs) break;
      	  msecs -= time_diff;
	}
      } // end of while loop
      // The buffer was sized for `max_events`, so it is trimmed to the events actually received.
      // For example, with `max_events` 10 and three events received, the result has length 3.
      BrokerEvent[] e = new BrokerEvent[count];
      System.arraycopy(events,0,e,0,count);
      return e;

    } catch (BrokerException ex) {
	if(ex instanceof BrokerConnectionClosedException)req_id = 0;
     
	throw ex;
    }  // end of try block
  }


  protected int deleteEventsFromQueue(int lock_id,
				      int from_index,
				      int num_events)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(6069, 1230);
    }

    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(6070, 1733);
    }

    if(from_index < 0) {
      throw new BrokerOutOfRangeException(6071, 1726);
    }

    if(num_events <= 0) {
      throw new BrokerOutOfRangeException(6072, 1731);
    }

    try {
      // qdelete-request ::= END lock_id from_index num_events
      StringBuffer buf = new StringBuffer();
      buf.append(" " + lock_id + " " + from_index + " " + num_events + "\n");
      int req_id = sendWithReconnect("cl.qdelete", buf.toString (), null);
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(6073, 1450);
      }
      else if(reply.reply_type == 2) {
 	// A successful delete reply begins with a single number, which is returned to the caller.
 	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
  	return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 46) {
	  throw new BrokerUnknownClientIdException(6074, 1480,
						   "client_id");
	}
	else if(reply.err_code == 405) {
	  throw new BrokerClientQueueLockException(6075, 1724);
	}
	else if(reply.err_code == 409) {
	  throw new BrokerClientQueueLockException(6076, 1723);
	}
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(6077, 1725);
	}
	else {
	  defaultBrokerException(9425, reply);
	}
      }
	  else
		defaultBrokerException(9426, null);

    } catch (BrokerException ex) {
		// The method name is attached to the exception before it is rethrown unchanged.
		ex.tag("BrokerAdminClient.deleteEventsFromQueue");      
      throw ex;
    }
    // Reached only if `defaultBrokerException` returns instead of throwing.
    return 0;
  }

  protected void insertEventsInQueue(int lock_id,
				     int at_index,
				     BrokerEvent[] events)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(9427, 1230);
    }
    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(9428, 1733);
    }
    if(at_index < 0) {
      throw new BrokerOutOfRangeException(9429, 1726);
    }
    
    if(events.length == 0) {
      throw new BrokerNullParameterException(9430, 1400,
					     "events");
    }

    try {
      byte data_array[][] = new byte[events.length][];
      int total_size = 0;
      int i = 0;

      // Each event is serialized exactly once here, and its length is added into `total_size`. The
      // header and the binary bodies must agree on both order and size.
      for(i =0; i < events.length; i++) {
	data_array[i] = events[i].toBinData();
	total_size += data_array[i].length;
      }
      
      StringBuffer buf = new StringBuffer();
      // The header starts with "." and the total byte length of all serialized events, whose
      // bodies travel separately in `data_array`. For example, two events of 10 and 30 bytes give
      // ".40".
      buf.append("." + total_size);

      buf.append(" " + lock_id + " " + at_index + " " + events.length + "");
      
      for(i =0; i < events.length; i++) {
	// One type name and byte length is appended per event, in the same order as `data_array`. With
	// lock 7, index 0 and the events above, the header reads ".40 7 0 2 A 10 B 30".
	buf.append(" " + events[i].getTypeName() + " " + data_array[i].length);
      }
      
      buf.append("       \n"); //add dummy space for now

      
      int req_id  = sendWithReconnectArray("cl.qinsert", buf.toString (), data_array );
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);
      if(reply.reply_type == 2) {
	return; //success.
      }
      else if(reply.reply_type == 1) {

	if(reply.err_code == 46) {
	  throw new BrokerUnknownClientIdException(9431, 1480,
						   "client_id");
	}
	else if(reply.err_code == 405) {
	  throw new BrokerClientQueueLockException(9432, 1724);
	}
	else if(reply.err_code == 409) {
	  throw new BrokerClientQueueLockException(9433, 1723);
	}
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(9434, 1725);
	}
	else if(reply.err_code == 13) {
	  throw new BrokerClientQueueLockException(6078, 1735);
	}
	else {
		defaultBrokerException(9435, null);
	}
      }
	  else
		defaultBrokerException(9436, null);
      

    } catch (BrokerException ex) {
      ex.tag("BrokerAdminClient.insert-events-in-queue");
      throw ex;
    }
  }

  protected void setClientQueueFilter(int lock_id, String event_name, 
                                    String filter_expr)
    throws BrokerException 
    
  {
    if(!connected) {
      throw new BrokerInvalidClientException(9437, 1230);
    }

    if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9438, 1733);
    }

    StringBuffer buf = new StringBuffer();
    buf.append(" " + lock_id + " " + 1 + " "); // 1 means only one filter in this admin packet
    buf.append(event_name);
    buf.append(" ");
    BrokerClient.appendQuoted(buf, filter_expr);
    buf.append("\n"); 

    int req_id  = sendWithReconnect("cl.qsetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9439, 1450);
    }
 
    else if( reply.reply_type != 2) {

      if(reply.reply_type == 1) {
	if(reply.err_code == 12) {
       throw new BrokerFailureException(9440, 1012);

      }
	else if(reply.err_code == 44) {
	  throw new BrokerClientQueueLockException(9441, 1729);

      }
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(9442, 1727);
	}
	else if(reply.err_code == 43) { // could be inval name or filter
	  throw new BrokerUnknownEventTypeException(9443, 1490, event_name);
	}
	else {  
	  defaultBrokerException(9444, reply);
	}
      } 
	  else
		defaultBrokerException(9445, null);
      
    }
  }

/**
 * Apply one or more filters to a client's queue.
 * @param lock_id  The lock_id of the target client queue
 */
protected void setClientQueueFilters(int lock_id, BrokerFilter[] filters)
throws BrokerException { 

  if(!connected) {
      throw new BrokerInvalidClientException(9446, 1230);
  }

  if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9447, 1733);
   }
  try {
    StringBuffer buf = new StringBuffer();

    // The lock id and filter count come first, then each filter's type name and quoted filter
    // string. An empty array sends " 7 0\n" for lock 7.
    buf.append(" " + lock_id + " " + filters.length); 
	for (int i = 0; i < filters.length; i++) {
		buf.append(" ");
		buf.append(filters[i].getEventTypeName()); 	
		buf.append(" ");
		BrokerClient.appendQuoted(buf, filters[i].getFilterString());
	}
    buf.append("\n"); 

    int req_id  = sendWithReconnect("cl.qsetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9448, 1450);
    }
 
    else if( reply.reply_type != 2) {
		if(reply.reply_type == 1) {
		  
			if(reply.err_code == 12) {
			   throw new BrokerFailureException(9449, 1012);
			
			}
			else if(reply.err_code == 44) {
			  throw new BrokerClientQueueLockException(9450, 1163);
	  
		  }
			else if(reply.err_code == 410) {
			  throw new BrokerClientQueueLockException(9451, 1727);
			}
			else if(reply.err_code == 43) { 
			  throw new BrokerUnknownEventTypeException(9452, 1490, " ");
			}
			else {  
			  defaultBrokerException(9453, reply);
			}
		} else
		defaultBrokerException(9454, null);
	}
  } catch(BrokerException ex) {  
      ex.tag("BrokerAdminClient.setClientQueueFilters");
      throw ex;
  }
}

/**
 * Get the set of filters applied to a client's queue.
 * @param lock_id   The lock_id of the target client queue
 * @return          An array of BrokerFilter objects.
 */
protected BrokerFilter[] getClientQueueFilter(int lock_id)
throws BrokerException {  
  if(!connected) {
      throw new BrokerInvalidClientException(9455, 1230);
  }

  if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9456, 1733);
  }

  try {  
    StringBuffer buf = new StringBuffer();

    buf.append(" " + lock_id + "\n"); 

    int req_id  = sendWithReconnect("cl.qgetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9457, 1450);
    }
 
    else if(reply.reply_type == 2) {
	int pos = 0;
	String event_type_name = null;
	String filter = null;
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
    int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	 pos = end + 1;
    BrokerFilter[] filters = new BrokerFilter[size];

    // After the count, each filter is a pair of quoted strings: event type name, then filter
    // expression.
    for(int i = 0; i < size; i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end + 1;
			end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end + 1;
			filters[i] = new BrokerFilter(this, event_type_name, filter);
    }
	return filters;
    }
    
    else if(reply.reply_type == 1) {
      defaultBrokerException(9458, reply);
    }
 
    else
	defaultBrokerException(9459, null);
  
  } catch(BrokerException ex) {  
      ex.tag("BrokerAdminClient.getClientQueueFilters");
      throw ex;
  }
  // Reached only if `defaultBrokerException` returns instead of throwing.
  return null;
}

  public String[] getClientGroupLogPublishList(String client_group_name) throws BrokerException {
		try {
			
			// The version check runs before the connection and argument checks, so an old broker
			// is reported first even for a disconnected client or a null name.
			if(getBrokerVersionNumber() < 2) {
				//then don't allow it
				throw new BrokerIncompatibleVersionException(9460, 1390);
			}
			if (!connected) {
				throw new BrokerInvalidClientException(6079, 1230);
			}
			if (client_group_name == null) {
				throw new BrokerNullParameterException(6080, 1400, "client_group_name");
			}
			// A non-printable group name is never sent and is reported as an unknown client group.
			if (!BrokerPacked.isPrintable(client_group_name)) {
				throw new BrokerUnknownClientGroupException(6081, 1471, client_group_name);
			}
			
			// reverse of set_client_group_log_publish_list
			// 	cg.getlogpub-request ::= END cgname
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf,client_group_name);
			buf.append("\n");
			
			int req_id  = sendWithReconnect("cg.getlogpub", 
								   buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id,
			req_id,
								  default_timeout);
			if(reply == null) {
				throw new BrokerTimeoutException(6082, 1450);
			}
	     else if(reply.reply_type == 2) {
	     
				return parseNameList(reply.reply_string);
		 } else if(reply.reply_type == 1) {
				// unknown client group or no perm
				if(reply.err_code == 47) {
					throw new BrokerUnknownClientGroupException(6083, 1471, client_group_name);
		} else if(reply.err_code == 13) {
					throw new BrokerNoPermissionException(6084, 1382);
					
				} else {
					defaultBrokerException(7923, reply);
				}
				
			} else  // shouldn't get here
				defaultBrokerException(7924, null);
			
		} catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getClientGroupLogPublishList");
			throw ex;
		}
		
		// Reached only if `defaultBrokerException` returns instead of throwing.
		return null;
    }
    
  public void setClientGroupLogPublishList(String client_group_name, String[] event_type_names)
    throws BrokerException {
		
		try {
			
			// The version check takes precedence over all the other checks, exactly as in
			// `getClientGroupLogPublishList`.
			if(getBrokerVersionNumber() < 2) {
				//then don't allow it
				throw new BrokerIncompatibleVersionException(9461, 1390);
			}
			if (!connected) {
				throw new BrokerInvalidClientException(6085, 1230);
			}
			if (client_group_name == null) {
				throw new BrokerNullParameterException(6086, 1400, "client_group_name");
			}
			if (event_type_names == null) {
				throw new BrokerNullParameterException(6087, 1400, "event_type_names");
			}
			if (!BrokerPacked.isPrintable(client_group_name)) {
				throw new BrokerUnknownClientGroupException(6088, 1471, client_group_name);
			}
			
			
			// cg.setlogpub-request ::= END cgname [et_name]*
			// set name to cgname,  then the event type names
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf,client_group_name);
			// Every name is checked before anything is sent. The first null or invalid entry
			// aborts the call, and a null entry is named by its index. An empty array sends only
			// the group name.
			for (int i = 0; i < event_type_names.length; i++) {
				if (event_type_names[i] == null) 
					throw new BrokerNullParameterException(6089, 1400, "event_type_names[" + i + "]");
				if (!BrokerPacked.isValidEventString(event_type_names[i])) {
					throw new BrokerUnknownEventTypeException(6090, 1490, event_type_names[i]);
				}
				buf.append(" " + event_type_names[i]);
			}
			
			buf.append("\n");
			int req_id  = sendWithReconnect("cg.setlogpub",
											buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id,
			req_id,
				default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(6091, 1450);
			}
			
      else if(reply.reply_type == 2) {
				return;
			} else if (reply.reply_type == 1) {
				if(reply.err_code == 47 ) {
					throw new BrokerUnknownClientGroupException(6092, 1471, client_group_name);
		} else if(reply.err_code == 53) {
					// the reply string holds the unknown event type name
					String et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
				throw new BrokerUnknownEventTypeException(6093, 1490, et_name);
		} else if(reply.err_code == 13) {
					throw new BrokerNoPermissionException(6094, 1382);
				} else {
					defaultBrokerException(7931, reply);
				}
			} else  // shouldn't get here
				defaultBrokerException(7932, null);
			
		} catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.setClientGroupLogPublishList");
			throw ex;
		}

	} // end setClientGroupLogPublishList

    
	
	} // end admin client
