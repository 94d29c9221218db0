/*
 * Runs the client library against a broker served in-process and checks its behaviour one area per
 * test: connecting and reconnecting, publish and deliver, subscriptions and filters, callbacks and
 * dispatch, request and reply, acknowledgement, local and XA transactions, and type lookup. A
 * one-time setup defines client group "jobs" and a second event type before any test runs. Each
 * test opens its own client ids, mostly through the client helper, and destroys them at the end so
 * that state held on the broker does not carry into other tests. The cb adapter lets callback
 * lambdas call broker methods that throw the checked BrokerException.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connecting, publishing, subscribing, callbacks, request/reply, acknowledgement, transactions and
 * event types against the stand-in broker, started in-process on a free port.
 */
class ClientJobsTest extends StandIn {
  ClientJobsTest() {
    super("Jobs::Evt");
  }

  @BeforeAll
  void jobs() throws Exception {
    // The explicit-destroy lifecycle keeps a client on the broker after it disconnects, which the
    // reconnect and redelivery tests depend on; the Adapter types are listed for the error replies
    // and adapter transactions used below.
    define(admin, "jobs", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY,
        "Adapter::ack", "Adapter::error", "Adapter::beginTransaction", "Adapter::endTransaction");
    // Jobs::Secret is defined after the group and is not among the names given to define, so this
    // group's clients get BrokerNoPermissionException when they publish or subscribe to it.
    admin.setEventAdminTypeDef(new BrokerAdminTypeDef("Jobs::Secret", BrokerTypeDef.FIELD_TYPE_EVENT));
  }

  /**
   * A null broker name selects the default broker and a null descriptor the default connection
   * settings; an id that is already held makes the constructor throw BrokerClientExistsException.
   */
  BrokerClient client(String id) throws BrokerException {
    return new BrokerClient(host, null, id, "jobs", "test", null);
  }

  interface Handler { void handle(BrokerClient c, BrokerEvent e) throws BrokerException; }

  /**
   * The returned callback ignores its data argument and always reports true; a BrokerException
   * from the handler is rethrown wrapped in IllegalStateException because the lambda cannot throw
   * the checked exception.
   */
  static BrokerCallback cb(Handler h) {
    return (c, e, data) -> {
      try {
        h.handle(c, e);
        return true;
      } catch (BrokerException ex) {
        throw new IllegalStateException(ex);
      }
    };
  }

  @Test
  void connectReconnectDestroy() throws Exception {
    BrokerClient c = new BrokerClient(host, StandInBroker.DEFAULT_BROKER, "conn", "jobs", "one", null);
    assertEquals(StandInBroker.DEFAULT_BROKER, c.getBrokerName());
    c.ping();
    // A one-element array, because the lambda can only capture an effectively final variable and
    // still needs to record the state.
    int[] state = {0};
    c.registerConnectionCallback((cl, s, d) -> state[0] = s, null);
    c.disconnect();
    // The assertion follows disconnect directly, so the connection callback has already run by the
    // time disconnect returns.
    assertEquals(BrokerClient.CONNECT_STATE_DISCONNECTED, state[0]);
    // The id survives the disconnect under the group's explicit-destroy lifecycle, so creating a
    // new client with it is refused.
    assertThrows(BrokerClientExistsException.class, () -> client("conn"));
    c = BrokerClient.reconnect(host, null, "conn", null);
    // Reconnecting restores the application name the id was created with.
    assertEquals("one", c.getApplicationName());
    // While one session holds the id, a second reconnect is refused.
    assertThrows(BrokerClientContentionException.class, () -> BrokerClient.reconnect(host, null, "conn", null));
    c.destroy();
    assertThrows(BrokerUnknownClientIdException.class, () -> BrokerClient.reconnect(host, null, "conn", null));
    // The first call creates "conn" with application "two"; the second finds the id and
    // reconnects, so its application name "three" is ignored and "two" is read back.
    BrokerClient.newOrReconnect(host, null, "conn", "jobs", "two", null).disconnect();
    c = BrokerClient.newOrReconnect(host, null, "conn", "jobs", "three", null);
    assertEquals("two", c.getApplicationName());
    c.destroy();
    assertThrows(BrokerUnknownClientGroupException.class, () -> new BrokerClient(host, null, "conn", "none", "a", null));
    assertThrows(BrokerUnknownBrokerNameException.class, () -> new BrokerClient(host, "none", "conn", "jobs", "a", null));

    // with automatic reconnect a client stays connected while its server restarts
    BrokerConnectionDescriptor auto = new BrokerConnectionDescriptor();
    auto.setAutomaticReconnect(true);
    // The three values are stored in the order period, maximum response time, retry count.
    auto.setKeepAlive(30, 20, 3);
    assertEquals(List.of(30, 20, 3), List.of(auto.getKeepAlivePeriod(), auto.getMaxResponseTime(), auto.getKeepAliveRetryCount()));
    BrokerConnectionDescriptor off = new BrokerConnectionDescriptor();
    off.setKeepAlive(0, 0, 2);
    // A zero period is accepted, and the other two values are still stored as given.
    assertEquals(List.of(0, 2), List.of(off.getMaxResponseTime(), off.getKeepAliveRetryCount()));
    BrokerClient r = new BrokerClient(host, null, "autoconn", "jobs", "test", auto);
    // Building an event for r before the stop and again after the restart shows that the same
    // client object works on both sides of the outage.
    evt(r, 1);
    broker.stop();
    // Polls every 20 ms until the client notices the lost connection, failing after five seconds.
    for (long end = System.currentTimeMillis() + 5000; r.isConnected(); Thread.sleep(20))
      assertTrue(System.currentTimeMillis() < end);
    broker.start(broker.getPort());   // the same port, kept after stop
    assertEquals(2, evt(r, 2).getIntegerField("n"));
    r.ping();
    r.destroy();
  }

  @Test
  void publishAndDeliver() throws Exception {
    BrokerClient a = client("sub_a"), b = client("sub_b"), p = client("publisher");
    a.newSubscription("Jobs::Evt", null);
    b.newSubscription("Jobs::Evt", null);
    BrokerEvent aged = evt(p, 1);
    aged.setIntegerField("_env.age", 99);           // replaced by the age the broker sends
    p.publish(aged);
    // a and b each subscribe, so a receives 1, 2 and 3 (three events) while b also gets 4 through
    // the direct delivery (four); p has no subscription and its queue stays empty.
    p.publish(evts(p, 2, 3));
    p.deliverWithAck("sub_b", evts(p, 4), BrokerClient.ACK_NONE, null);
    // Ack type 7 is refused with BrokerOutOfRangeException by both publishWithAck and
    // deliverWithAck.
    assertThrows(BrokerOutOfRangeException.class, () -> p.publishWithAck(evts(p, 5), 7, null));
    assertThrows(BrokerOutOfRangeException.class, () -> p.deliverWithAck("sub_b", evts(p, 5), 7, null));
    assertEquals(3, a.getQueueLength());
    assertEquals(4, b.getQueueLength());
    assertEquals(0, p.getQueueLength());
    BrokerEvent e = a.getEvent(1000);
    // The envelope carries the publishing client's id.
    assertEquals("publisher", e.getStringField("_env.pubId"));
    assertTrue(e.getIntegerField("_env.age") < 30);
    assertThrows(BrokerNoPermissionException.class, () -> p.publish(new BrokerEvent(p, "Jobs::Secret")));
    a.destroy();
    b.destroy();
    p.destroy();
  }

  @Test
  void subscribeAndReceive() throws Exception {
    BrokerConnectionDescriptor d = new BrokerConnectionDescriptor();
    d.setRedeliveryCountEnabled(true);
    d.setAutomaticRedeliveryCount(true);
    BrokerClient c = new BrokerClient(host, null, "receiver", "jobs", "test", d);
    // Subscription id 7 with filter "n > 1": of the events with n = 1, 2 and 3 only two pass,
    // hence a queue length of 2.
    c.newSubscriptions(new BrokerSubscription[] {new BrokerSubscription(7, "Jobs::Evt", "n > 1")});
    assertThrows(BrokerUnknownEventTypeException.class, () -> c.newSubscription("Jobs::None", null));
    assertThrows(BrokerNoPermissionException.class, () -> c.newSubscription("Jobs::Secret", null));
    // c subscribed to Jobs::Evt itself, so it receives its own publications.
    for (int n = 1; n <= 3; n++) c.publish(evt(c, n));
    assertEquals(2, c.getQueueLength());
    c.checkForEvents(1000);
    BrokerEvent e = c.getEvent(1000);
    assertEquals(2, e.getIntegerField("n"));
    assertArrayEquals(new int[] {7}, e.getSubscriptionIds());
    // A negative acknowledgement returns the event to the queue; with redelivery counting on, the
    // next getEvent gets it back with a count of 1.
    c.negativeAcknowledge(e.getReceiptSequenceNumber());
    e = c.getEvent(1000);
    assertEquals(1, e.getRedeliveryCount());
    // Resending by receipt sequence number returns the same unacknowledged event, n = 2.
    assertEquals(2, c.resendUnacknowledgedEvents(new long[] {e.getReceiptSequenceNumber()})[0].getIntegerField("n"));
    c.clearQueue();
    assertThrows(BrokerTimeoutException.class, () -> c.getEvent(100));
    // The cancellation names the same type and filter as the subscription; after it, a new
    // publication no longer reaches c.
    c.cancelSubscription("Jobs::Evt", "n > 1");
    c.publish(evt(c, 5));
    assertEquals(0, c.getQueueLength());
    // A client connected without state sharing cannot set a state share limit.
    assertThrows(BrokerNoPermissionException.class, () -> c.setStateShareLimit(2));
    c.destroy();
    BrokerConnectionDescriptor shared = new BrokerConnectionDescriptor();
    shared.setStateShare(true);
    BrokerClient s1 = new BrokerClient(host, null, "shared", "jobs", "test", shared);
    s1.setStateShareLimit(1);
    assertEquals(1, s1.getStateShareLimit());
    // With a limit of 1 the shared id takes no second session, so the reconnect meets contention.
    assertThrows(BrokerClientContentionException.class, () -> BrokerClient.reconnect(host, null, "shared", shared));
    s1.destroy();
  }

  @Test
  void callbacksAndDispatch() throws Exception {
    BrokerClient c = client("dispatcher");
    c.newSubscription(5, "Jobs::Evt", null);
    List<String> got = new CopyOnWriteArrayList<>();
    // Three callbacks of different reach; the expected list shows that the callback for a
    // subscription id or a tag takes an event in place of the general one, which gets only event
    // 3, matched by neither.
    c.registerCallback(cb((cl, e) -> got.add("any " + e.getIntegerField("n"))), null);
    c.registerCallbackForSubId(5, cb((cl, e) -> got.add("sub " + e.getIntegerField("n"))), null);
    c.registerCallbackForTag(9, false, cb((cl, e) -> got.add("tag " + e.getIntegerField("n"))), null);
    c.publish(evt(c, 1));
    // The static dispatch handles one waiting event, event 1, through the callback for
    // subscription 5.
    BrokerClient.dispatch(1000);
    BrokerEvent tagged = evt(c, 2);
    tagged.setTag(9);
    c.deliver("dispatcher", tagged);
    // The main loop runs on its own thread and dispatches the tagged event 2; the test waits until
    // both entries are in the list.
    Thread loop = new Thread(() -> assertDoesNotThrow(BrokerClient::mainLoop));
    loop.start();
    while (got.size() < 2) Thread.sleep(10);
    // Switching to threaded callbacks while the main loop runs starts a BrokerCBThread, which is
    // found among the live threads.
    BrokerClient.threadedCallbacks(true);
    Thread cb = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof BrokerCBThread).findFirst().orElseThrow();
    while (cb.getState() != Thread.State.WAITING) Thread.sleep(10);   // it waits for the main loop to end
    // Turning threaded callbacks off must return even while the callback thread waits; the
    // preemptive timeout fails the test instead of hanging it.
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> BrokerClient.threadedCallbacks(false));
    BrokerClient.stopMainLoop();
    loop.join();
    c.deliver("dispatcher", evt(c, 3));
    // With no main loop running, the callback thread itself dispatches event 3.
    BrokerClient.threadedCallbacks(true);
    while (got.size() < 3) Thread.sleep(10);
    assertThrows(BrokerTimeoutException.class, () -> BrokerClient.dispatch(0));   // the callback thread dispatches
    BrokerClient.threadedCallbacks(false);
    assertEquals(List.of("sub 1", "tag 2", "any 3"), got);
    c.cancelCallbacks();
    c.publish(evt(c, 4));
    // With callbacks cancelled, event 4 stays queued, so the poll reports c as ready for
    // GET_EVENTS.
    BrokerClientPoll[] ready = BrokerClient.poll(new BrokerClientPoll[] {new BrokerClientPoll(c, BrokerClientPoll.GET_EVENTS, null)}, 1000);
    assertEquals(c, ready[0].getBrokerClient());
    c.destroy();
  }

  @Test
  void requestAndReply() throws Exception {
    BrokerClient srv = client("replier"), req = client("requester");
    srv.newSubscription("Jobs::Evt", null);
    // The reply kind depends on the request's n: an event, an ack, an error, a null reply, or two
    // events for any other value.
    srv.registerCallback(cb((c, e) -> {
      switch (e.getIntegerField("n")) {
        case 1 -> c.deliverReplyEvent(e, evt(c, 10));
        case 2 -> c.deliverAckReplyEvent(e, 0);
        case 3 -> c.deliverErrorReplyEvent(e, new BrokerEvent(c, "Adapter::error"));
        case 4 -> c.deliverNullReplyEvent(e, "Jobs::Evt", 0);
        default -> c.deliverReplyEvents(e, evts(c, 11, 12));
      }
    }), null);
    req.registerCallback(cb((c, e) -> { }), null);
    assertEquals(10, req.publishRequestAndWait(evt(req, 1), 5000)[0].getIntegerField("n"));
    assertTrue(req.deliverRequestAndWait("replier", evt(req, 2), 5000)[0].isAckReply());
    assertTrue(req.publishRequestAndWait(evt(req, 3), 5000)[0].isErrorReply());
    assertTrue(req.publishRequestAndWait(evt(req, 4), 5000)[0].isNullReply());
    // deliverReplyEvents sends two replies, and the request collects both within its timeout.
    assertEquals(2, req.publishRequestAndWait(evt(req, 5), 5000).length);
    // Cancelling srv's callbacks leaves the adapter transaction events in its queue for getEvent
    // to read.
    srv.cancelCallbacks();
    srv.newSubscription("Adapter::beginTransaction", null);
    // Starting an adapter transaction sends Adapter::beginTransaction with the id in the envelope
    // and the required level as a field; srv subscribes beforehand so it receives it.
    req.beginAdapterTransaction("t1", BrokerClient.TRANSACTION_LEVEL_BASIC, new String[] {"replier"}, false);
    BrokerEvent begin = srv.getEvent(1000);
    assertEquals("t1", begin.getStringField("_env.transactionId"));
    assertEquals(BrokerClient.TRANSACTION_LEVEL_BASIC, begin.getIntegerField("requiredLevel"));
    srv.newSubscription("Adapter::endTransaction", null);
    req.endAdapterTransaction("t1", BrokerClient.TRANSACTION_MODE_COMMIT, false);
    assertEquals(BrokerClient.TRANSACTION_MODE_COMMIT, srv.getEvent(1000).getIntegerField("mode"));
    srv.destroy();
    req.destroy();
  }

  @Test
  void acknowledgeAndRedelivery() throws Exception {
    BrokerClient c = client("acker");
    c.newSubscription("Jobs::Evt", null);
    for (int n = 1; n <= 4; n++) {
      BrokerEvent e = evt(c, n);
      e.setPublishSequenceNumber(n);
      c.publish(e);
    }
    assertEquals(4, c.getLastPublishSequenceNumber());
    BrokerEvent[] e = c.getEvents(4, 1000);
    // Acknowledging event 2 and then everything through event 1 leaves events 3 and 4
    // unacknowledged, and these are what the reconnected client receives.
    c.acknowledge(e[1].getReceiptSequenceNumber());
    c.acknowledgeThrough(e[0].getReceiptSequenceNumber());
    c.disconnect();
    c = BrokerClient.reconnect(host, null, "acker", null);
    e = c.getEvents(2, 1000);
    assertEquals(3, e[0].getIntegerField("n"));
    // ACK_THROUGH with event 4's receipt acknowledges 3 and 4 while publishing 5; c is subscribed,
    // so after reconnecting only event 5 is queued.
    c.publishWithAck(evts(c, 5), BrokerClient.ACK_THROUGH, new long[] {e[1].getReceiptSequenceNumber()});
    c.disconnect();
    c = BrokerClient.reconnect(host, null, "acker", null);
    assertEquals(1, c.getQueueLength());
    c.destroy();
  }

  @Test
  void transactions() throws Exception {
    BrokerClient sub = client("tx_sub");
    sub.newSubscription("Jobs::Evt", null);
    BrokerTransactionalClient tx = new BrokerTransactionalClient(host, null, "tx", "jobs", "test", null);
    tx.newSubscription("Jobs::Evt", null);
    tx.beginTransaction("x1");
    // A publication inside the transaction reaches sub only at commit: 0 before, 1 after.
    tx.publish(evt(tx, 1));
    assertEquals(0, sub.getQueueLength());
    tx.commit();
    assertEquals(1, sub.getQueueLength());
    assertEquals(BrokerTransactionalClient.TX_STATE_COMMITTED, tx.getState());
    tx.beginTransaction("x2");
    // Within the aborted transaction both the acknowledgement of tx's copy of event 1 and the
    // publication of event 2 are undone, so sub still holds 1 and tx keeps event 1.
    tx.acknowledge(tx.getEvent(1000).getReceiptSequenceNumber());
    tx.publish(evt(tx, 2));
    tx.abort();
    assertEquals(BrokerTransactionalClient.TX_STATE_ABORTED, tx.getState());
    assertEquals(1, sub.getQueueLength());
    assertEquals(1, tx.getQueueLength());

    XAResource xa = tx.getXAResource();
    Xid xid = new BrokerXid("7:7833:01");
    // The XA branch acknowledges event 1 again and publishes event 3; prepare reports XA_OK and
    // recover lists the one prepared branch until commit.
    xa.start(xid, XAResource.TMNOFLAGS);
    tx.acknowledge(tx.getEvent(1000).getReceiptSequenceNumber());
    tx.publish(evt(tx, 3));
    xa.end(xid, XAResource.TMSUCCESS);
    assertEquals(XAResource.XA_OK, xa.prepare(xid));
    assertEquals(1, xa.recover(XAResource.TMSTARTRSCAN).length);
    xa.commit(xid, false);
    // After commit sub holds events 1 and 3, and tx has event 1 acknowledged but its own event 3
    // queued, so its length is still 1.
    assertEquals(2, sub.getQueueLength());
    assertEquals(1, tx.getQueueLength());
    assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);

    tx.beginTransaction("x4");
    // A one-second timeout followed by a 1.1 second sleep lets the transaction expire, so the next
    // publish finds it closed.
    tx.setTransactionTimeout(1);
    assertEquals(1, tx.getTransactionTimeout());
    Thread.sleep(1100);
    assertThrows(BrokerTxClosedException.class, () -> tx.publish(evt(tx, 4)));
    tx.forget(tx.getId());
    sub.destroy();
    tx.destroy();
  }

  @Test
  void typesAndInfosets() throws Exception {
    BrokerClient c = client("typed");
    // Type names are listed by scope, here both Jobs types; the scopes come back in the order
    // Adapter, Jobs.
    assertEquals(List.of("Jobs::Evt", "Jobs::Secret"), Arrays.asList(c.getEventTypeNames("Jobs")));
    assertArrayEquals(new String[] {"Adapter", "Jobs"}, c.getScopeNames());
    assertEquals(BrokerTypeDef.FIELD_TYPE_INT, c.getEventTypeDef("Jobs::Evt").getFieldType("n"));
    assertTrue(c.canPublish("Jobs::Evt"));
    assertFalse(c.canSubscribe("Jobs::Secret"));
    // For an unknown type canSubscribe throws rather than returning false.
    assertThrows(BrokerUnknownEventTypeException.class, () -> c.canSubscribe("Jobs::None"));
    // The infoset event has no client, and its field is set by name; the admin client stores it
    // and the ordinary client reads it back.
    BrokerEvent info = new BrokerEvent(null, "info");
    info.setStringField("owner", "team");
    admin.setEventTypeInfoset("Jobs::Evt", "info", info);
    assertArrayEquals(new String[] {"info"}, c.getEventTypeInfosetNames("Jobs::Evt"));
    assertEquals("team", c.getEventTypeInfoset("Jobs::Evt", "info").getStringField("owner"));
    c.setClientInfoset(info);
    assertEquals("team", c.getClientInfoset().getStringField("owner"));
    c.destroy();
  }

  @Test
  void boundEventsFollowTheirType() throws Exception {
    BrokerClient c = client("bound");
    BrokerEvent e = evt(c, 5);
    // An event built through a client follows its type definition: an undefined field name and a
    // field of the wrong type are both refused.
    assertThrows(BrokerFieldNotFoundException.class, () -> e.setIntegerField("none", 1));
    assertThrows(BrokerFieldTypeMismatchException.class, () -> e.setStringField("n", "x"));
    e.validate(c);
    assertTrue(e.toString().contains("n = 5"));
    c.destroy();
  }
}
