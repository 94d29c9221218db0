package COM.velderia.api.client;

public class BrokerClient
{
    static int default_timeout = 30000;
    private static String callbacks_lock;
    private static BrokerCBData[] callbacks;

    static String loop_lock;
    // 0 = idle, 1 = dispatch, 2 = main loop, 3 = threaded
    static int loop_mode;
    static Thread loop_thread;
    private static boolean mainloop_interrupted;
    private static boolean dispatch_interrupted;
    private static boolean threaded_interrupted;
    static boolean has_dead_client;
    private int protocol_version;
    protected int event_req_id;
    private long last_unack;
    private BrokerTransactionalClient last_unack_tx;
    private boolean callback_enabled;
    private int num_get_events;
    private boolean pending_checkevents;

    boolean connected;
    boolean dead_session;
    int sess_id;
    BrokerConnection conn;
    private boolean destroy_lock_set = false;


    protected BrokerEvent[] getEvents(int max_events, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
		try {
				return getEventsInternal(max_events, 0, msecs, tx_client);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
	
    }

    public BrokerEvent[] getEvents(int max_events, long seqn, int msecs)
        throws BrokerException

    {

		try {
	        return getEventsInternal(max_events, seqn, msecs, null);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
	
    }

    protected BrokerEvent[] getEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
		try {
			return getEventsInternal(max_events, seqn, msecs, tx_client);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
    }

    BrokerEvent[] getEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
        BrokerEvent[] ev;
        BrokerEvent[] e;
        int count = 0;
        BrokerReply r = null;
        long recv_seqn = 0;
        long time;
        int time_diff;

        if ((!connected)) {
            throw new BrokerInvalidClientException(9500, 1230);
        }

        if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
            throw new BrokerIncompatibleVersionException(9602, 1390);
        }

        if ((max_events < 0)) {
            throw new BrokerOutOfRangeException(9502, 1429, Integer.toString(max_events));
        }

        if ((msecs < -1)) {
            throw new BrokerOutOfRangeException(9503, 1414);
        }

        if ((seqn < -1)) {
            throw new BrokerOutOfRangeException(9504, 1423);
        }

        // A request for zero events returns before taking the lock or touching the connection.
        if ((max_events == 0)) {
            return new BrokerEvent[0];
        }

	synchronized (this) 
	{
        
        	if ((pending_checkevents)) {
            	throw new BrokerInvalidOperationException(9917, 1761);
        	}


        // While a request is still outstanding, the broker keeps delivering events, so this call
        // only acknowledges. A new request is sent only when none is open or the connection has
        // dropped.
        if ((event_req_id != 0) && conn.isConnected()) {
            if ((seqn != -1)) {
                // A seqn of 0 acknowledges through the highest receipt number of the previous
                // batch. A seqn of -1 acknowledges nothing.
                if ((seqn == 0) && (last_unack != 0)) {
                    try {
                        if ((tx_client != null)) {
                            tx_client.acknowledgeThrough(last_unack);
                        }
                        else {
                            acknowledgeThroughInternal(last_unack, 0);
                        }


                    }
                    catch (BrokerInvalidTxException ex) {
                    }


                    // last_unack is cleared even when the transaction rejected the acknowledge, so
                    // the same number is not retried on the next call.
                    last_unack = 0;
                    last_unack_tx = null;
                }
                else if ((seqn != 0)) {
                    if ((tx_client != null)) {
                        tx_client.acknowledgeThrough(seqn);
                    }
                    else {
                        acknowledgeThroughInternal(seqn, 0);
                    }


                }


            }
        }
        else {
            sendGetEvents(max_events, seqn, tx_client);
        }


        // num_get_events counts calls in progress. Both the success path and the catch path
        // decrement it.
        num_get_events += 1;
        }
        // The array is sized for the request and trimmed to the number actually received below.
        ev = new BrokerEvent[max_events];

        try {
            time = System.currentTimeMillis();
            r = conn.getSessionEvent(sess_id, msecs);
            // Only the first event is required. A timeout here throws, while later waits that
            // return null just end the batch.
            if ((r == null)) {
                throw new BrokerTimeoutException(9505, 1450);
            }
            
            r.parseEvent(conn, protocol_version);
            ev[count] = r.event;
            r.event.setClient(this);
            recv_seqn = r.event.getReceiptSequenceNumber();
            count += 1;
            // A reply count of 0 means the broker's outstanding get-events request is used up.
            // Clearing event_req_id makes the next call send a fresh request instead of only
            // acknowledging.
            if ((r.count == 0)) {
                event_req_id = 0;
                // Setting max_events to 1 ends the loop below at once, since count is already 1
                // and this reply closes the outstanding request.
                max_events = 1;
            }

            if ((msecs >= 0)) {
                
                    // msecs of -1 means no deadline. Otherwise the time spent waiting is taken off
                    // the budget: msecs 5000 with a first wait of 1200 leaves 3800. A wait that
                    // used up the budget leaves 0.
                    time_diff = ((int) (System.currentTimeMillis() - time));
                    if ((time_diff < msecs)) {
                        msecs -= time_diff;
                    }
                    else {
                        msecs = 0;
                    }


                
            }


            while ((count < max_events)) {
                time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if ((r == null)) {
                    break;
                }


                r.parseEvent(conn, protocol_version);
                ev[count] = r.event;
                r.event.setClient(this);
                {
                    long temp_seqn = r.event.getReceiptSequenceNumber();
                    // recv_seqn keeps the highest receipt number seen, because events need not
                    // arrive in order.
                    if (temp_seqn > recv_seqn) recv_seqn = temp_seqn;

                }


                count += 1;
                if ((r.count == 0)) {
                    event_req_id = 0;
                    break;
                }


                if ((msecs >= 0)) {
                   time_diff = ((int) (System.currentTimeMillis() - time));
                    if ((time_diff < msecs)) {
                        msecs -= time_diff;
                    }
                    else {
                        break;
                    }


                }


            }


            e = new BrokerEvent[count];
            System.arraycopy(ev, 0, e, 0, count);
            synchronized (this) {
                // last_unack is kept only while the request stays open: either the loop ended on a
                // timeout (r is null) or the last reply still had events to come. When the request
                // finished with count 0, nothing is pending.
                if (((r == null) || (r.count != 0)) && (recv_seqn != 0)) {
                    last_unack = recv_seqn;
                    last_unack_tx = tx_client;
                }


                num_get_events -= 1;
            }
            return e;
        }

        catch (BrokerException ex) {
            if ((ex instanceof BrokerConnectionClosedException)) {
                // A closed connection marks the session dead and clears the request, so a later
                // call starts over after reconnecting.
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }
            else if ((ex instanceof BrokerTxClosedException)) {
                // A closed transaction invalidates the open request, so the next call sends a new
                // one.
                event_req_id = 0;
            }
            synchronized (this) {
                num_get_events -= 1;
            }


            throw ex;
        }
    }

    public BrokerEvent[] resendUnacknowledgedEvents(long[] seqn)
        throws BrokerException
    {
		if ((getBrokerVersionNumber() < 2)) {
			throw new BrokerIncompatibleVersionException(9506, 1390);
		}
		try {
        	return resendUnacknowledgedEventsInternal(seqn);
		} catch (BrokerException e) {
			e.tag("BrokerClient.resendUnacknowledgedEvents");
			throw e;
		}
    }

    BrokerEvent[] resendUnacknowledgedEventsInternal(long[] seqn)
        throws BrokerException
    {
        BrokerReply r;
        BrokerEvent[] ev;
        BrokerEvent[] e;
        int count = 0;

        if ((!connected)) {
            throw new BrokerInvalidClientException(9507, 1230);
        }


        if ((seqn.length == 0)) {
            return new BrokerEvent[0];
        }

	synchronized (this)
	{
        resendEvents(seqn);
        }
        ev = new BrokerEvent[seqn.length];

        try {
            {
                // The first resent event must arrive within default_timeout (30000 ms). After
                // that, the loop stops once seqn.length events have arrived or the connection
                // returns null.
                r = conn.getSessionEvent(sess_id, default_timeout);
                if ((r == null)) {
                    throw new BrokerTimeoutException(9508, 1450);
                }


                r.parseEvent(conn, protocol_version);
                ev[count] = r.event;
                r.event.setClient(this);
                count += 1;


                while ((count < seqn.length)) {
                    r = conn.getSessionEvent(sess_id, -1);
                    if ((r == null)) {
                        break;
                    }


                    r.parseEvent(conn, protocol_version);
                    ev[count] = r.event;
                    r.event.setClient(this);
                    count += 1;
                }


                e = new BrokerEvent[count];
                System.arraycopy(ev, 0, e, 0, count);
                // Resent events consume the session's request, so the next getEvents sends a new
                // one.
                event_req_id = 0;
            }
            return e;
        }

        catch (BrokerException ex) {
            if ((ex instanceof BrokerConnectionClosedException)) {
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }


            throw ex;
        }
	
    }

    public void incrementRedeliveryCount(long seqn)
        throws BrokerException
    {
		if ((getBrokerVersionNumber() < 5)) {
			throw new BrokerIncompatibleVersionException(9834, 2024);
		}
		try {
			 incrementRedeliveryCountInternal(seqn);
        } catch (BrokerException e) {
			e.tag("BrokerClient" + ".incrementRedeliveryCount");
			throw e;
		}
    }

    void incrementRedeliveryCountInternal(long seqn)
        throws BrokerException
    {
        BrokerReply reply;
        StringBuffer buf;
		try {        
		
				if ((!connected)) {
				throw new BrokerInvalidClientException(9835, 1230);
				}
				if ((seqn <= 0)) {
					throw new BrokerOutOfRangeException(9836, 1415);
				}
				// The request body is the number preceded by a space, for example seqn 42 gives "
				// 42\n".
				buf = new StringBuffer();
				buf.append(" " + seqn);
				buf.append("\n");

				int req_id = sendWithReconnect("incrdcount", buf.toString(), null);

				reply = getReply(conn, sess_id, req_id, default_timeout);
				if ((reply == null)) {
					throw new BrokerTimeoutException(9837, 1450);
				}
				else if ((reply.reply_type != 2)) {
					if ((reply.reply_type == 1)) {
						if ((reply.err_code == 69)) {
							throw new BrokerInvalidSequenceNumberException(9838, 1770, seqn);
						}
						else if ((reply.err_code == 83)) {
							throw new BrokerInvalidOperationException(9839, 1760);
						}
						else if ((reply.err_code == 84)) {
							throw new BrokerInvalidStateException(9842, 1780);
						}
						else defaultBrokerException(9840, reply);
					}
					else
					{
						defaultBrokerException(9841, null);
					}
				}
		} catch (BrokerException e) {
			e.tag("BrokerClient.incrementRedeliveryCountInternal");
			throw e;
		}
    }

    public void negativeAcknowledge(long seqn)
        throws BrokerException
    {
		try {
			long[] s = new long[1];
			s[0] = seqn;
			negativeAcknowledge(s);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".negativeAcknowledge");
			throw e;
		}
    }

    public void negativeAcknowledge(long[] seqn)
        throws BrokerException
    {
		try {			
			negativeAcknowledgeInternal(seqn, 0);
		} catch (BrokerException e) {
			e.tag("BrokerClient.negativeAcknowledge");
			throw e;
		}
    }

    protected void negativeAcknowledgeInternal(long[] seqn, long tx_id)
        throws BrokerException
    {
        StringBuffer buf;
		try {
			{
				if ((getBrokerVersionNumber() < 5)) {
					throw new BrokerIncompatibleVersionException(9855, 2024);
				}
				else if ((!connected)) {
					throw new BrokerInvalidClientException(9856, 1230);
				}
				else if ((seqn == null)) {
					throw new BrokerNullParameterException(9857, 1400, "seqn");
				}
				else if ((seqn.length == 0)) {
					// An empty array sends nothing and succeeds.
					return;
				}
				else {
					// The body is " tx_id count seqn...", for example tx_id 0 and {5, 7} give " 0
					// 2 5 7\n". Any seqn of 0 or less throws before anything is sent.
					buf = new StringBuffer();
					buf.append(" " + tx_id);
					buf.append(" " + seqn.length);
					for (int a = 0;(a < seqn.length);a++) {
						if ((seqn[a] <= 0)) {
							throw new BrokerOutOfRangeException(9858, 1415);
						}
						else buf.append(" " + seqn[a]);
					}
					buf.append("\n");

					int req_id = sendWithReconnect("nack", buf.toString(), null);

					BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

					if ((reply == null)) {
						throw new BrokerTimeoutException(9859, 1450);
					}
					else if ((reply.reply_type == 2)) {
						return;
					}
					else if ((reply.reply_type == 1)) {
						if ((reply.err_code == 69)) {
							throw new BrokerInvalidSequenceNumberException(9860, 1771, 0L);
						}
						else if ((reply.err_code == 70)) {
							throw new BrokerInvalidSequenceNumberException(9864, 1771, 0L);
						}
						else if ((reply.err_code == 68)) {
							throw new BrokerInvalidSequenceNumberException(9861, 1772);
						}
						else {
							defaultBrokerException(9862, reply);
						}
					}
					else {
						defaultBrokerException(9863, null);
					}
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".negativeAcknowledge");
			throw e;
		}
    }

    public void interruptGetEvents()
        throws BrokerException
    {
		try {
		
				if ((!connected)) {
				throw new BrokerInvalidClientException(7091, 1230);
				}
				conn.queueInterrupt(sess_id);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".interruptGetEvents");
			throw e;
		}
    }

    public void registerCallback(BrokerCallback obj, Object client_data)
        throws BrokerException
    {
		try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(7092, 1230);
				}

				if ((obj == null)) {
					throw new BrokerNullParameterException(7093, 1400, "obj");
				}

				synchronized (callbacks_lock) {
					for (int i = 0; (i < callbacks.length); i++) {
						// A general callback has neither a sub id nor a tag. Only one such entry
						// exists per client, and registering again replaces its handler in place.
						if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_sub_id == false) && (callbacks[i].has_tag == false)) {
							callbacks[i].obj = obj;
							callbacks[i].client_data = client_data;
							return;
						}
					}
						
					addCallback(this, false, -1, false, false, -1, obj, client_data);
				}

				// a dispatch loop is already running, so request an event for this client
				if ((loop_mode != 0)) {
					primeInternal(1, null);
				}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallback");
			throw e;
		}
    }

    public void registerCallbackForSubId(int sub_id, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
		try {
			registerCallbackForSubIdInternal(sub_id, obj, client_data);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallbackForSubId");
			throw e;
		}
	}

    void registerCallbackForSubIdInternal(int sub_id, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        boolean found_general;
        if ((!connected)) {
            throw new BrokerInvalidClientException(7094, 1230);
        }


        if ((obj == null)) {
            throw new BrokerNullParameterException(7095, 1400, "obj");
        }


        if ((sub_id < 0)) {
            throw new BrokerOutOfRangeException(7096, 1422);
        }


        synchronized (callbacks_lock) {
            found_general = false;
            for (int i = 0; (i < callbacks.length); i++) {
                if ((callbacks[i] != null) && (callbacks[i].client == this)) {
                    if ((callbacks[i].has_sub_id == true) && (callbacks[i].sub_id == sub_id)) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    }
                    else if ((callbacks[i].has_sub_id == false)) {
                        found_general = true;
                    }


                }


            }


            // A sub-id callback may only be added after this client has another callback
            // registered.
            if ((found_general == false)) {
                throw new BrokerBadStateException(7097, 1000);
            }


            addCallback(this, true, sub_id, false, false, -1, obj, client_data);

        
        }
    }

    public void registerCallbackForTag(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data)
        throws BrokerException
	{
		try {
			registerCallbackForTagInternal(tag, cancel_when_done, obj, client_data);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallbackForTag");
			throw e;
		}
    }

    void registerCallbackForTagInternal(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        boolean found_general;
        if ((!connected)) {
            throw new BrokerInvalidClientException(7601, 1230);
        }


        if ((obj == null)) {
            throw new BrokerNullParameterException(7602, 1400, "obj");
        }

        synchronized (callbacks_lock) {
            found_general = false;
            for (int i = 0; (i < callbacks.length); i++) {
                if ((callbacks[i] != null) && (callbacks[i].client == this)) {
                    if ((callbacks[i].has_tag == true) && (callbacks[i].tag == tag)) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    }
                    else if ((callbacks[i].has_sub_id == false) && (callbacks[i].has_tag == false)) {
                        found_general = true;
                    }


                }


            }


			// A tag callback may only be added after this client has a general callback
			// registered.
			if ((found_general == false)) {
                throw new BrokerBadStateException(7603, 1001);
            }

            addCallback(this, false, -1, true, cancel_when_done, tag, obj, client_data);
        }
    }

    public void cancelCallbacks()
        throws BrokerException
    {
		try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(7098, 1230);
				}
				cancelCallbacksInternal();
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".cancelCallbacks");
			throw e;
		}
    }

    void cancelCallbacksInternal()
    {
	    synchronized (callbacks_lock) {
	        for (int i = 0; (i < callbacks.length); i++) {
	            if ((callbacks[i] != null) && (callbacks[i].client == this)) {
            	    // Slots are nulled, not compacted. Every scan of callbacks skips null entries.
            	    callbacks[i] = null;
				}
        	}

        	callback_enabled = false;
        }
    }

    public void cancelCallbackForSubId(int sub_id)
        throws BrokerException
    {
		try {
			if ((!connected)) {
				throw new BrokerInvalidClientException(7099, 1230);
			}
			synchronized (callbacks_lock) {
				for (int i = 0; (i < callbacks.length); i++) {
					if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_sub_id == true) && (callbacks[i].sub_id == sub_id)) {
						callbacks[i] = null;
						// Registration replaces an existing entry with the same sub id, so at most
						// one can match. An unknown sub id is a no-op.
						break;
					}
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".cancelCallbackForSubId");
			throw e;
		}
    }

    public void cancelCallbackForTag(int tag)
        throws BrokerException
    {
			try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(6149, 1230);
				}
				synchronized (callbacks_lock) {
					for (int i = 0; (i < callbacks.length); i++) {
						if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_tag == true) && (callbacks[i].tag == tag)) {
							callbacks[i] = null;
							break;
						}
					}
				}
			} catch (BrokerException e) {
				e.tag("BrokerClient" + ".cancelCallbackForTag");
				throw e;
			}
    }

    public static BrokerClientPoll[] poll(BrokerClientPoll[] polls, int msecs)
        throws BrokerException
    {
		if ((null == polls))
		{
			throw new BrokerNullParameterException(9886, 1400, "polls");
		}

		if ((-1 > msecs))
		{
			throw new BrokerOutOfRangeException(9887, 1414);
		}

		int count = 0;
		int msecsRemaining = msecs;

		for (int i = 0; i < polls.length; ++i)
		{
			// Ready flags are reset on every call, so the result holds only this call's findings.
			polls[i].setReady(0);
			if (!polls[i].getSuspend() && polls[i].isRequested(1))
			{
				if (polls[i].getBrokerClient().isClientPending())
				{
					polls[i].setReady(1);
					++count;
				}
				else
				{
					// Priming asks the broker for an event, so a later poll can see this client
					// become pending.
					polls[i].getBrokerClient().primeInternal(1, null);
				}
			}
				
		}
		while (0 == count)
		{
			if (0 > msecs)
			{
				// msecs of -1 waits with no limit until some requested client is ready.
				BrokerConnection.poll(-1);
			}
			else if (0 >= msecsRemaining)
			{
				break;
			}
			else
			{
				final long startTime = System.currentTimeMillis();
				BrokerConnection.poll(msecsRemaining);
				// The remaining time shrinks by the real wait, for example 1000 with a 400 ms poll
				// leaves 600.
				msecsRemaining -= (System.currentTimeMillis() - startTime);
			}
				
			// Clients are rescanned only when the connection reports an event. The loop ends as
			// soon as any client is ready.
			if (BrokerConnection.hasAnyEvent())
			{
				for (int i = 0; i < polls.length; ++i)
				{
					if (!polls[i].getSuspend() && polls[i].isRequested(1))
					{
						if (polls[i].getBrokerClient().isClientPending())
						{
							polls[i].setReady(1);
							++count;
						}
				
					}
				}
			}
		}
		
		if (0 == count)
		{
			throw new BrokerTimeoutException(9888, 1450);
		}

		// The result keeps the order of the polls array.
		final BrokerClientPoll[] result = new BrokerClientPoll[count];
		int j = 0;
		for (int i = 0; i < polls.length; ++i)
		{
			if (0 < polls[i].getReady())
			{
				result[j++] = polls[i];
			}
		}

		return result;
    }

    public static void dispatch(int msecs)
        throws BrokerException
    {
		try {
			if ((msecs < -1)) {
				throw new BrokerOutOfRangeException(7579, 1414);
			}

			synchronized (loop_lock) {
				// Dispatching from inside a callback on the loop thread would re-enter the loop,
				// so it is rejected.
				if ((loop_thread == Thread.currentThread())) {
					throw new BrokerBadStateException(8962, 1002);
				}
				else if ((loop_mode != 0)) {
					// another thread is dispatching; wait for it to finish
					try {
						if ((msecs < 0)) {
							loop_lock.wait();
						}
						else {
							long start_time = System.currentTimeMillis();
							loop_lock.wait(msecs);
							long end_time = System.currentTimeMillis();
							if (((end_time - start_time) >= msecs)) {
								throw new BrokerTimeoutException(8846, 1450);
							}
						}
					}
					catch (InterruptedException ex) {
					}
					return;
				}
				else {
					loop_mode = 1;
					loop_thread = Thread.currentThread();
				}
			}
			try {
				dispatchInternal(msecs);
			}
			finally {
				// Resetting the loop state and notifying in finally wakes waiting dispatchers even
				// when dispatchInternal throws.
				synchronized (loop_lock) {
					loop_mode = 0;
					loop_thread = null;
					loop_lock.notifyAll();
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient.dispatch");
			throw e;
		}
    }

    static void dispatchInternal(int msecs)
        throws BrokerException
    {
        BrokerClient c = null;
        BrokerReply r;
        boolean should_ack;
        if ((has_dead_client)) {
            notifyDeadClients();
        }


        primeCBClients();
        try {
            // Each call handles at most one event. Every path that gets an event ends in return, a
            // break or a throw.
            while (true) {
                if (((loop_mode == 1) && (dispatch_interrupted))) {
                    // The dispatch and threaded flags are cleared when consumed. The main-loop
                    // flag stays set, so every later check keeps interrupting it.
                    dispatch_interrupted = false;
                    throw new BrokerInterruptedException(7101, 1210);
                }
                else if (((loop_mode == 2) && (mainloop_interrupted))) {
                    throw new BrokerInterruptedException(7102, 1210);
                }
 				else if (((loop_mode == 3) && (threaded_interrupted))) {
					threaded_interrupted = false;
					throw new BrokerInterruptedException(7103, 1210);
				}
 
		        try {
        		    r = BrokerConnection.getAnyEventWithCallback(msecs);

					if ((r == null)) {
						throw new BrokerTimeoutException(7104, 1450);
					}
				
		            c = findClient(r.connection, r.sess_id);
					if ((c == null)) {
						// An event for a session with no matching client ends the call without
						// processing.
						break;
					}
					
					should_ack = c.processEvent(r);
				} catch (BrokerBadStateException e) {
					notifyDeadClients();
					throw e;
				}
				catch (BrokerInterruptedException e) {
				   // An interrupt from the wait wakes waiting dispatchers and goes back to check
				   // which loop mode was interrupted.
				   synchronized (loop_lock) {
						loop_lock.notifyAll();
				    }
				    continue;
				}
                
				if (r.count == 0) {
                    synchronized (c) {
                        c.event_req_id = 0;
                        if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                            // When the request is used up, the acknowledgement travels with the
                            // new get-events request instead of being sent separately.
                            c.sendGetEvents(0, r.event.getReceiptSequenceNumber());
                        }
                        else {
                            c.sendGetEvents(0, -1);
                        }


                        c.last_unack = 0;
                        c.last_unack_tx = null;
                    }
                    return;
                }
				

				if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                    c.acknowledge(r.event.getReceiptSequenceNumber());
                }
                return;
			}
            
         } catch (BrokerConnectionClosedException e) {
            // A closed connection is ignored when no client was found yet or the client is being
            // destroyed.
            if (c == null || c.destroy_lock_set)
            	return;
            else throw e;
        }
    }

}
