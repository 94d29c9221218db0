/*
 * Builds territories of several brokers inside the one server at host and checks that a cluster
 * publisher reaches them. The territory helper creates the brokers, defines group "cp" on the
 * first, creates the territory there and joins the others to it; sub opens a subscriber on one
 * broker. Tests publish through the cluster publisher, choose a broker with a selection callback
 * built by pick, exclude and include brokers, and record the states its connection callback
 * reports while brokers join, leave, or lose their server. Work that completes in the background
 * is awaited with until, which polls a condition for up to 30 seconds.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The cluster publisher on a territory of stand-in brokers hosted by one in-process server. */
@Timeout(60)
class ClusterPublisherTest extends StandIn {
  ClusterPublisherTest() {
    super("Cp::Evt");
  }

  /** Brokers made and put in territory t, the first with client group "cp" publishing and subscribing to Cp::Evt {int n}. */
  void territory(String t, String... names) throws BrokerException {
    BrokerServerClient sc = new BrokerServerClient(host, null);
    for (String b : names) sc.createBroker(b, "", false);
    sc.destroy();
    BrokerAdminClient a = admin(names[0]);
    define(a, "cp", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT);
    a.createTerritory(t);
    // A join on success is expected to return null.
    for (int i = 1; i < names.length; i++) assertNull(a.joinTerritory(host, names[i]));
    a.destroy();
  }

  BrokerClient sub(String b) throws BrokerException {
    // A null client id is passed, so later code reads the id back with getClientId.
    BrokerClient c = new BrokerClient(host, b, null, "cp", "test", null);
    c.newSubscription("Cp::Evt", null);
    return c;
  }

  static void until(Callable<Boolean> done) throws Exception {
    for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(50))
      assertTrue(System.currentTimeMillis() < end);
  }

  /** Picks the broker of the given name. */
  static BrokerCPSelectionCallback pick(String name) {
    return new BrokerCPSelectionCallback() {
      public int chooseClusterClient(BrokerClusterPublisher p, BrokerEvent e, BrokerInfo[] b, Object d) {
        // Returns the index in b of the broker with the given name, or -1 when it is not among
        // them.
        return Arrays.stream(b).map(i -> i.broker_name).toList().indexOf(name);
      }

      public int chooseClusterClient(BrokerClusterPublisher p, BrokerEvent[] e, BrokerInfo[] b, Object d) {
        // For a batch the choice follows the first event.
        return chooseClusterClient(p, e[0], b, d);
      }
    };
  }

  @Test
  void publishDeliverRequestAndSelect() throws Exception {
    territory("TC", "c1", "c2");
    BrokerClient s1 = sub("c1"), s2 = sub("c2");
    BrokerClusterPublisher cp = new BrokerClusterPublisher(host, "c1", "cp", "cp", "test", null, null);
    assertEquals("TC", cp.getTerritoryName());
    assertEquals("c1@" + host, cp.getClusterPublisherInfo().getUCStringField("monitor_client"));
    cp.publish(evt(null, 1));
    cp.publish(evts(null, 2, 3));
    // A plain publish goes to both brokers, so each subscriber receives all three events.
    assertEquals(List.of(1, 2, 3), received(s1));
    assertEquals(List.of(1, 2, 3), received(s2));
    cp.registerSelectionCallback(pick("c2"), null);
    // With the selection callback registered, localPublish goes only to c2; deliver reaches s1 by
    // its client id.
    cp.localPublish(evt(null, 4));
    cp.deliver(s1.getClientId(), evt(null, 5));
    cp.deliver(s1.getClientId(), evts(null, 6));
    assertEquals(List.of(5, 6), received(s1));
    assertEquals(List.of(4), received(s2));

    // The latch only shows that the replier thread has started; it answers the two requests in
    // order, multiplying n by ten.
    CountDownLatch ready = new CountDownLatch(1);
    Thread replier = new Thread(() -> {
      try {
        ready.countDown();
        for (int i = 0; i < 2; i++) {
          BrokerEvent req = s1.getEvent(20000);
          s1.deliverReplyEvent(req, evt(null, 10 * req.getIntegerField("n")));
        }
      } catch (BrokerException ex) {
        throw new RuntimeException(ex);
      }
    });
    replier.start();
    ready.await();                            // s1 (subscribed) waits for the requests
    // the replies go back to c2, which sent the requests; the publisher collects them for the time given
    assertEquals(70, cp.publishRequestAndWait(evt(null, 7), 2000)[0].getIntegerField("n"));
    assertEquals(80, cp.deliverRequestAndWait(s1.getClientId(), evt(null, 8), 2000)[0].getIntegerField("n"));
    replier.join();
    // Request 7 was published, so s2 also received it; request 8 was delivered to s1 only.
    assertEquals(List.of(7), received(s2));

    List<String> changes = new Vector<>();
    cp.registerConnectionCallback((p, state, name, data) -> changes.add(state + " " + name), null);
    cp.excludeBroker("c2@" + host);
    assertEquals("c2@" + host, cp.getClusterPublisherInfo().getUCStringSeqField("exclude_brokers", 0, -1)[0]);
    // With c2 excluded, excluding c1 as well is refused.
    assertThrows(BrokerClusterPublisherException.class, () -> cp.excludeBroker("c1@" + host));
    cp.localPublish(evt(null, 9));
    assertEquals(List.of(9), received(s1));
    cp.includeBroker("c2@" + host);
    cp.localPublish(evt(null, 10));
    assertEquals(List.of(10), received(s2));
    // Excluding c2 reports state 1 for it and including it again reports state 2.
    assertEquals(List.of("1 c2@" + host, "2 c2@" + host), changes);
    assertEquals(2, cp.getClusterPublisherStats().getIntegerField("numClients"));
    cp.destroy();
  }

  @Test
  void failover() throws Exception {
    territory("TF", "f1", "f2");
    BrokerClient s = sub("f1");
    BrokerClusterPublisher cp = new BrokerClusterPublisher(host, "f2", "cpf", "cp", "test", null, null);
    List<String> changes = new Vector<>();
    cp.registerConnectionCallback((p, state, name, data) -> changes.add(state + " " + name), null);
    // a broker that joins the territory is told to the monitor client (on f2), which adds it
    BrokerServerClient sc = new BrokerServerClient(host, null);
    sc.createBroker("f3", "", false);
    admin("f1").joinTerritory(host, "f3");
    // A broker that joins later is added without any call on the publisher, raising the client
    // count to three.
    until(() -> changes.contains("2 f3@" + host));
    assertEquals(3, cp.getClusterPublisherStats().getIntegerField("numClients"));
    BrokerAdminClient a2 = admin("f2");
    // Once f2 has left and been destroyed, publications still reach the subscriber on f1, and f2
    // is reported with state 1.
    a2.leaveTerritory(1000, false);
    a2.destroyBroker();
    for (int n = 1; n <= 4; n++) cp.publish(evt(null, n));
    assertEquals(List.of(1, 2, 3, 4), received(s));
    assertEquals(List.of("2 f3@" + host, "1 f2@" + host), changes);
    // the monitor client moves to a broker that is left
    until(() -> !cp.getClusterPublisherInfo().getUCStringField("monitor_client").startsWith("f2@"));
    cp.destroy();
  }

  /**
   * Reports whether a publish went through, so until can retry it while the broker is unreachable.
   */
  boolean published(BrokerClusterPublisher cp, int n) {
    try {
      cp.publish(evt(null, n));
      return true;
    } catch (BrokerException down) {
      return false;
    }
  }

  @Test
  void takesBackABrokerWhoseServerRestarts() throws Exception {
    // The group and territory here are set up on the default broker through the shared admin
    // client instead of the territory helper.
    define(admin, "cp", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT);
    admin.createTerritory("TR");
    // on the default broker (no name given)
    BrokerClusterPublisher cp = new BrokerClusterPublisher(host, null, "cpr", "cp", "test", null, null);
    List<String> changes = new Vector<>();
    cp.registerConnectionCallback((p, state, name, data) -> changes.add(state + " " + name), null);
    broker.stop();
    // With the server stopped, a publish fails and the default broker is reported with state 1.
    assertFalse(published(cp, 0));
    until(() -> changes.contains("1 " + StandInBroker.DEFAULT_BROKER + "@" + host));
    Thread.sleep(1000);   // the first try to reconnect fails while the server is down
    broker.start(broker.getPort());   // the same port, kept after stop
    // Connecting the subscriber with a null name uses the default broker once the server is back.
    BrokerClient s = sub(null);
    until(() -> published(cp, 1));
    assertEquals(List.of(1), received(s));
    cp.destroy();
  }
}
