package COM.velderia.api.client;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * One client session on a broker, reached through conn and identified by sess_id. Every public
 * operation first requires connected to be true, and tags any BrokerException with its method name
 * before rethrowing it.
 */
public class BrokerClient {

    /**
     * Reply wait in milliseconds (30000 = 30 seconds). It is used for every request in this class
     * except ping(int).
     */
    static int default_timeout = 30000;
    private String host_name;
    private String broker;
    private int base_port;
    private String id;
    private String group;
    private String app;
    boolean connected;
    boolean dead_session;
    int sess_id;
    BrokerConnection conn;
    /**
     * Set to true just before a destroy or close request is sent.
     */
    private boolean destroy_lock_set = false;

    /*
     * The destroy method destroys the current broker client. It sends a
     * request to the broker to destroy the client object. After destruction,
     * any method using the broker handle will throw an error. If another
     * client object has a lock on the queue, destroy will be denied.
     * @return void
     */
    public void destroy() throws BrokerException {
        int req_id;
        BrokerReply reply;
        // Records the queue-lock refusal so the finally block can skip cleanup. The client then
        // stays connected and destroy can be retried once the queue is unlocked.
        boolean locked = false;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7008, 1230);

            try {
                destroy_lock_set = true;
                req_id = sendWithReconnect("destroy", "\n", null);
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                    throw new BrokerTimeoutException(7009, 1450);
                if (reply.reply_type == 2) // OK
                    /* return */;
                else if (reply.reply_type == 1) { // ERROR
                    if (reply.err_code == 400) {
                        // locked must be set before the throw, because the finally block reads it
                        // while the exception is propagating.
                        locked = true;
                        throw new BrokerClientQueueLockException(9592, 1734);
                    } else
                        defaultBrokerException(7512, reply);
                } else
                    defaultBrokerException(7513, null);
            } finally {
                /*
                 * Only clean up when the exception is not queue lock; otherwise,
                 * we should be able to retry destroy again after unlocking.
                 */
                if (!locked) {
                    // Cleanup also runs after a timeout or any other error, so afterwards the
                    // client is always marked disconnected. The connected flag is cleared first,
                    // then callbacks are cancelled and the client is removed from its groups.
                    // After that the connection is released and the session cleared.
                    connected = false;
                    setConnectStateInternal(1);
                    cancelCallbacksInternal();

                    // remove client from its groups, if present.
                    removeClient();

                    conn.release();
                    conn.clearSession(sess_id);
                    BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
                    if (cache != null)
                        cache.delete();
                }
            }
        } catch (BrokerException ex) {
            // Adds this method's name to the exception and rethrows it unchanged otherwise.
            ex.tag("BrokerClient.destroy");
            throw ex;
        }
    }

    /*
     * The disconnect method closes the client session and cleans up the
     * client, without throwing the "queue lock"-exception.
     * @return void
     */
    public void disconnect() throws BrokerException {
        try {
            disconnectInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.disconnect");
            throw ex;
        }
    }

    /**
     * Unlike destroy, this method has no queue-lock case: cleanup in the finally block always
     * runs. An ERROR reply is still reported, but only after the client has been torn down. A
     * second call throws BrokerInvalidClientException because connected is already false.
     */
    private void disconnectInternal() throws BrokerException {
        int req_id;
        BrokerReply reply;

        if (!connected)
            throw new BrokerInvalidClientException(7010, 1230);

        try {
            // Even for a dead session, the finally block still performs the full local cleanup.
            if (dead_session) // if session is not alive, skip the close request
                /* return */;
            else {
                destroy_lock_set = true;
                req_id = sendWithReconnect("close", "\n", null);
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                    throw new BrokerTimeoutException(7011, 1450);
                if (reply.reply_type == 2) // OK
                    /* return */;
                else if (reply.reply_type == 1) // ERROR
                    defaultBrokerException(7514, reply);
                else
                    defaultBrokerException(7515, null);
            }
        } finally {
            connected = false;
            setConnectStateInternal(1);
            cancelCallbacksInternal();

            // remove client from its group, if present.
            removeClient();

            conn.release(); // inform connection that we are not using it anymore
            conn.clearSession(sess_id); // remove broker_client info from broker_connection
            /*
             * Close all type cache databases
             */
            BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
            if (cache != null)
                cache.delete();
        }
    }

    /*
     * The Finalizer method. It disconnects the client, ignoring any failure.
     */
    public void finalize() {
        // On a client that is already disconnected, disconnectInternal throws
        // BrokerInvalidClientException. That exception is swallowed here along with every other
        // one.
        try {
            disconnectInternal();
        } catch (Exception ex) {
            // no one to catch
        }
    }

    /*
     * The ping method sends a nop command to the broker. If it receives a
     * reply, ping returns normally, otherwise it throws an exception.
     * @return void
     */
    public void ping() throws BrokerException {
        ping(default_timeout);
    }

    /*
     * The ping method sends a nop command to the broker. If it receives a
     * reply, ping returns normally, otherwise it throws an timeout exception.
     * @return void
     */
    public void ping(int msecs) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(6424, 1230);
            // -1 and any non-negative value are accepted; anything below -1 is rejected before a
            // request is sent.
            if (msecs < -1)
                throw new BrokerOutOfRangeException(6425, 1414);

            req_id = sendWithReconnect("nop", "\n", null);
            reply = getReply(conn, sess_id, req_id, msecs);
            if (reply == null)
                throw new BrokerTimeoutException(6426, 1450);
            // Any reply type other than ERROR (1) or OK (2) is treated as unexpected.
            if (reply.reply_type == 1) // ERROR
                defaultBrokerException(6427, reply);
            else if (reply.reply_type != 2) // not OK
                defaultBrokerException(6428, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.ping");
            throw ex;
        }
    }

    /**
     * Test if client is still connected.
     * @return boolean value
     */
    public boolean isConnected() {
        // Both this client's own flag and the underlying connection must report connected.
        return (connected && conn.isConnected());
    }

    /*
     * toString method returns the string format of the broker client.
     * @return string format
     */
    public String toString() {
        // Built-in template using ${name} references. It is replaced by the resource bundle text
        // when available, and the _CR variant is chosen when BrokerPacked.newline is not "\n". If
        // the key is missing, this default is kept.
        String format_string = "BrokerClient:\n" + "  broker_host=${host_name}\n"
            + "  broker_port=${port}\n" + "  broker_name=${broker}\n"
            + "  client_group=${group}\n" + "  client_id=${id}\n" + "  app_name=${app}\n"
            + "  is_connected=${is_connected}\n";
        if (BrokerException._rb != null) {
            try {
                if (BrokerPacked.newline.equals("\n"))
                    format_string = BrokerException._rb.getString("CLIENT_STRING");
                else
                    format_string = BrokerException._rb.getString("CLIENT_STRING_CR");
            } catch (MissingResourceException ex) {
                // no one to catch
            }
        }

        Vector tokens = BrokerFormat.preparse(format_string);
        StringBuffer sbuf = new StringBuffer();
        for (int t = 0; t < tokens.size(); t++) {
            BrokerFormatToken token = (BrokerFormatToken)tokens.elementAt(t);
            // Only the listed names are substituted; any other reference produces no output. A
            // null field is appended as the text "null".
            if (token.isReference()) {
                String field = token.getValue();
                if (field.equals("host_name"))
                    sbuf.append(this.host_name);
                else if (field.equals("port"))
                    sbuf.append(String.valueOf(this.base_port));
                else if (field.equals("broker"))
                    sbuf.append(this.broker);
                else if (field.equals("group"))
                    sbuf.append(this.group);
                else if (field.equals("id"))
                    sbuf.append(this.id);
                else if (field.equals("app"))
                    sbuf.append(this.app);
                else if (field.equals("is_connected")) {
                    sbuf.append(String.valueOf(isConnected()));
                }
            } else
                sbuf.append(token.getValue());
        }
        return sbuf.toString();
    }

    /*
     * canPublish method checks if the broker is currently accepting
     * published events of the specified event type from this client. This method
     * returns true or false.
     * @param event_type_name name of event type
     * @return boolean true or false
     */
    public boolean canPublish(String event_type_name) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7012, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(7013, 1400, "event_type_name");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(7810, 1490, event_type_name);

            req_id = sendWithReconnect("canpub", " " + event_type_name + "\n", null);
            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7014, 1450);
            if (reply.reply_type == 2) { // OK
                // Only a reply string starting with "true" counts as true; a null or any other
                // string gives false.
                if ((reply.reply_string == null) || (!reply.reply_string.startsWith("true")))
                    return false;
                else
                    return true;
            } else if (reply.reply_type == 1) { // ERROR
                // Error 108 is reported as an unknown event type naming event_type_name; other
                // error codes go to defaultBrokerException.
                if (reply.err_code == 108)
                    throw new BrokerUnknownEventTypeException(7015, 1490, event_type_name);
                else
                    defaultBrokerException(7516, reply);
            } else
                defaultBrokerException(7517, null);
            // Reached only when defaultBrokerException returns without throwing.
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.canPublish");
            throw ex;
        }
    }

    /**
     * Send a single event to the broker, published within the same
     * territory (cluster publish mode 1).
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     */
    void territoryPublish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7016, 1230);

            // A null event is rejected inside publishInternal, after the connection check.
            publishInternal(null, event, 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.clusterTerritoryPublish");
            throw ex;
        }
    }

    /**
     * Send a single event to the broker, published locally
     * (cluster publish mode 2).
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     */
    void localPublish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6130, 1230);

            publishInternal(null, event, 2);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.localPublish");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified event over the broker
     * connection. The method returns after the send where success
     * is determined by the absence of an exception. If there is a
     * problem, a BrokerException is raised.
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     * @return void
     */
    public void publish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6131, 1230);

            publishInternal(null, event, 0);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified event over the broker
     * connection as part of a transaction. The method returns after the
     * send where success is determined by the absence of an exception.
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerInvalidTxException
     *     broker does not know the transaction
     * @exception BrokerTxClosedException
     *     the transaction is closed
     * @param tx_client transactional client identifying transaction to
     *               which the event is to be added. null implies the event should
     *               not be added to any transaction.
     * @return void
     */
    protected void publish(BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6132, 1230);
            // This check applies even when tx_client is null, unlike deliver, which checks the
            // version only when a transaction is given.
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9486, 1390);

            publishInternal(null, event, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    /**
     * Send a group of events to the broker, published within the same
     * territory (cluster publish mode 1).
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     */
    void territoryPublish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7023, 1230);
            if (events == null)
                throw new BrokerNullParameterException(7024, 1400, "events");
            // An empty array returns before the element check, so nothing is sent and no error is
            // raised.
            if (events.length == 0)
                return;
            // Every element is checked before anything is sent, so a null at any position means no
            // event is sent at all.
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(7025, 1400, "events[?]");
                }
            }
            multiPubInternal(null, events, 0, null, 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.territoryPublish-events");
            throw ex;
        }
    }

    /**
     * Send a group of events to the broker, published locally
     * (cluster publish mode 2).
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     */
    void localPublish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6133, 1230);
            if (events == null)
                throw new BrokerNullParameterException(6134, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6135, 1400, "events[?]");
                }
            }
            multiPubInternal(null, events, 0, null, 2);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.localPublish-events");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified group of events over the broker
     * connection. An empty array sends nothing.
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @return void
     */
    public void publish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6136, 1230);
            if (events == null)
                throw new BrokerNullParameterException(6137, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6138, 1400, "events[?]");
                }
            }

            // Cluster publish mode 0 and no transaction.
            multiPubInternal(null, events, 0, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified group of events over the broker
     * connection as part of a transaction. An empty array sends nothing.
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void publish(BrokerEvent[] events, BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(6139, 1230);
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9487, 1390);
            if (events == null)
                throw new BrokerNullParameterException(6140, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6141, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, 0, null, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    /**
     * The publishWithAck method publishes the specified group of events
     * with the given acknowledgment type.
     *
     * @param events an array of events to be sent.
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     if ack_type is out of range
     */
    public void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9353, 1230);

            if (events == null)
                throw new BrokerNullParameterException(9354, 1400, "events");
            if (ack_type < 0 && ack_type > 3)
                throw new BrokerOutOfRangeException(9355, 1418);
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(9356, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, ack_type, ack_seqn);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    /*
     * The publishWithAck method publishes the specified group of events
     * with the given acknowledgment type, as part of a transaction.
     *
     * @param events an array of events to be sent.
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     if ack_type is out of range
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6142, 1230);
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9488, 1390);

            if (events == null)
                throw new BrokerNullParameterException(6143, 1400, "events");
            if (ack_type < 0 && ack_type > 3)
                throw new BrokerOutOfRangeException(6144, 1418);
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6145, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, ack_type, ack_seqn, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    /*
     * deliver takes an event and delivers it to only
     * the destination id specified.
     * @param dest_id specified destination id
     * @param event event to be delivered; it is packed before sending.
     * @return void
     */
    public void deliver(String dest_id, BrokerEvent event) throws BrokerException {
        deliver(dest_id, event, null);
    }

    /*
     * deliver takes an event and delivers it to only
     * the destination id specified.
     * @param dest_id specified destination id
     * @param event event to be delivered; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied deliver of this event from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing deliver request
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerInvalidClientIdException
     *     dest_id is not printable
     * @param tx_client transactional client identifying transaction to
     *               which the event is to be added. null implies the event should
     *               not be added to any transaction.
     */
    protected void deliver(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7033, 1230);
            // The version is checked only when a transaction is given.
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9593, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(7034, 1400, "dest_id");

            publishInternal(dest_id, event, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver");
            throw ex;
        }
    }

    /*
     * The deliver method sends the specified events to the destination id
     * over the broker connection.
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @return void
     */
    public void deliver(String dest_id, BrokerEvent[] events) throws BrokerException {
        deliver(dest_id, events, null);
    }

    /*
     * The deliver method sends the specified events to the destination id
     * over the broker connection. An empty array sends nothing.
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerNullParameterException
     *     dest_id, events or one of its elements is null
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void deliver(String dest_id, BrokerEvent[] events, BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7041, 1230);
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9594, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(7042, 1400, "dest_id");
            if (events == null)
                throw new BrokerNullParameterException(7043, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(7044, 1400, "events[?]");
                }
            }

            multiPubInternal(dest_id, events, 0, null, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver-events");
            throw ex;
        }
    }

    /**
     * Delivers the specified events to the destination id with the given
     * acknowledgment type.
     *
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     */
    public void deliverWithAck(String dest_id, BrokerEvent[] events,
                               int ack_type, long[] ack_seqn) throws BrokerException {
        deliverWithAck(dest_id, events, ack_type, ack_seqn, null);
    }

    /**
     * Delivers the specified events to the destination id with the given
     * acknowledgment type, optionally as part of a transaction.
     *
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerNullParameterException
     *     dest_id, events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     the specific ack_type is out of range
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     */
    protected void deliverWithAck(String dest_id, BrokerEvent[] events,
                                  int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(9357, 1230);
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9595, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(9358, 1400, "dest_id");
            if (ack_type < 0 && ack_type > 3)
                throw new BrokerOutOfRangeException(9359, 1418);
            if (events == null)
                throw new BrokerNullParameterException(9360, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(9361, 1400, "events[?]");
                }
            }

            multiPubInternal(dest_id, events, ack_type, ack_seqn, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver-events-with-ack");
            throw ex;
        }
    }

    /**
     * Forwards with no transaction.
     */
    private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode)
        throws BrokerException {
        publishInternal(dest_id, event, cluster_pub_mode, null);
    }

    /**
     * Forwards with cluster publish mode 0.
     */
    private void publishInternal(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        publishInternal(dest_id, event, 0, tx_client);
    }

    /**
     * Forwards with cluster publish mode 0 and no transaction.
     */
    private void publishInternal(String dest_id, BrokerEvent event) throws BrokerException {
        publishInternal(dest_id, event, 0, null);
    }

    /*
     * Sends a single event as a "publish" command, or as a "deliver" command
     * when dest_id is given. cluster_pub_mode 1 publishes within the territory,
     * 2 publishes locally.
     */
    private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode,
                                 BrokerTransactionalClient tx_client) throws BrokerException {
        byte[] data = null;
        boolean destIdUpdated = false;

        if (event == null)
            throw new BrokerNullParameterException(7035, 1400, "event");
        // dest_id must be printable. A null dest_id means publish and skips this check.
        if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
            throw new BrokerInvalidClientIdException(7823, 1240);

        // From here on, event refers to the object returned by cloneAsPacked. All envelope changes
        // below apply to that object.
        event = event.cloneAsPacked();
        String type_name = event.getTypeName();
        // The type name and sequence number are read before the envelope is touched, and both go
        // into the request header.
        long seqn = event.getPublishSequenceNumber();

        // envelope fields may only be changed while this is allowed
        boolean temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null) {
            // set the envelope destination id unless it already matches
            try {
                // When the event already has wire bytes, the destination is written only if it
                // differs from the one in the envelope. destIdUpdated records whether this call
                // wrote it, so the finally block below removes only a value that this call set.
                if (event.getWireEvent() != null) {
                    String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", event.getWireEvent());
                    if (envDestId == null || !envDestId.equals(dest_id)) {
                        event.setUCStringField("_env.destId", dest_id);
                        destIdUpdated = true;
                    }
                } else {
                    event.setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            } catch (BrokerException ex) {
                // ignored
            }
        } else {
            // a published event carries no destination id
            try {
                // A publish must carry no destination id, so any destId left in the envelope is
                // cleared before sending. With wire bytes present, it is cleared only when the
                // field is actually found.
                if (event.getWireEvent() != null) {
                    boolean found = NativePacker.isEnvelopeFieldFound("destId", event.getWireEvent());
                    if (found)
                        event.clearFieldInternal("_env.destId", true);
                } else
                    event.clearFieldInternal("_env.destId", true);
            } catch (BrokerException ex) {
                // ignored
            }
        }
        BrokerPacked.allowSetEnvelope(temp_allow);

        // Without wire bytes the event is serialized with toBinData. Otherwise the existing wire
        // bytes are sent as they are, and the wire form is then dropped from the event object.
        if (event.getWireEvent() == null) {
            data = event.toBinData();
        } else {
            data = event.getWireEvent();
            event.setWireEvent(null);
        }

        String cmd;
        // A destination id turns the request into "deliver"; without one it is "publish".
        if (dest_id != null)
            cmd = "deliver";
        else
            cmd = "publish";

        StringBuffer buf = new StringBuffer();
        // The header is "." plus the packed byte length, the type name and the publish sequence
        // number; brokers of version 2 or later also get the transaction id ("0" when there is
        // none) and an optional cluster flag. For example, a 120-byte event of type Sample::Evt
        // with sequence number 0, no transaction and cluster_pub_mode 1 gives ".120 Sample::Evt 0
        // 0 -L1" followed by the padding and newline.
        buf.append("." + data.length + " " + type_name + " " + seqn);
        // Below version 2 neither the transaction id nor the -L1/-L2 flag is written, so
        // cluster_pub_mode and tx_client have no effect on the request.
        if (getBrokerVersionNumber() >= 2) {
            if (tx_client != null)
                buf.append(" " + tx_client.getId());
            else
                buf.append(" 0");
            if (cluster_pub_mode == 1)
                buf.append(" -L1");
            else if (cluster_pub_mode == 2)
                buf.append(" -L2");
        }
        buf.append("       \n");

        BrokerReply reply;
        // The destination id is removed in finally, so it is cleared even when the send fails or
        // getReply throws.
        try {
            int req_id = sendWithReconnect(cmd, buf.toString(), data);
            reply = getReply(conn, sess_id, req_id, default_timeout);
        } finally {
            // remove the destination id that was set for this send
            if (dest_id != null && destIdUpdated) {
                temp_allow = BrokerPacked.allowSetEnvelope(true);
                try {
                    event.clearFieldInternal("_env.destId", true);
                } catch (BrokerException ex) {
                    // ignored
                }
                BrokerPacked.allowSetEnvelope(temp_allow);
            }
        }

        // A null reply means nothing arrived within default_timeout.
        if (reply == null)
            throw new BrokerTimeoutException(7036, 1450);
        if (reply.reply_type == 2) // OK
            /* return */;
        else if (reply.reply_type == 1) { // ERROR
            // Each broker error code maps to a specific exception. Code 13 gives a different
            // message for deliver than for publish, and any code not listed here goes to
            // defaultBrokerException.
            if (reply.err_code == 430)
                throw new BrokerInvalidTxException(9373, 1741, tx_client.getId());
            if (reply.err_code == 432)
                throw new BrokerTxClosedException(9374, 1742);
            if (reply.err_code == 77)
                throw new BrokerFailureException(7038, 1013);
            if (reply.err_code == 305)
                throw new BrokerNoPermissionException(8990, 2371);
            if (reply.err_code == 13) {
                if (dest_id != null)
                    throw new BrokerNoPermissionException(7039, 1372);
                throw new BrokerNoPermissionException(6146, 1374);
            }
            if (reply.err_code == 17)
                throw new BrokerNoPermissionException(8632, 1387);
            if (reply.err_code == 71)
                throw new BrokerInvalidEventException(7040, 1263);
            if (reply.err_code == 208)
                throw new BrokerNotInTerritoryException(8548, 1680);
            if (reply.err_code == 53)
                throw new BrokerUnknownEventTypeException(9783, 1490, type_name);
            defaultBrokerException(7523, reply);
        } else
            defaultBrokerException(7524, null);
    }

    /**
     * Forwards with no transaction.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  int cluster_pub_mode) throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, cluster_pub_mode, null);
    }

    /**
     * Forwards with cluster publish mode 0 and no transaction.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
        throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, null);
    }

    /**
     * Forwards with cluster publish mode 0.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client) throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, tx_client);
    }
}
