/*
 * Exercises client and forward queue browsers on the in-process broker. Plain browsers read
 * without consuming and can be filtered and repositioned. Locked browsers modify, delete and
 * insert events, and the broker raises errors on misuse. All tests share the admin client and the
 * qb client group made once in group.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Queue browsers against the stand-in broker, started in-process on a free port. */
class QueueBrowserTest extends StandIn {
  QueueBrowserTest() {
    super("QB::Evt");
  }

  @BeforeAll
  void group() throws Exception {
    define(admin, "qb", BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY);
  }

  @Test
  void browseAndChangeAQueue() throws Exception {
    BrokerClient c = new BrokerClient(host, null, "qb1", "qb", "test", null);
    c.newSubscription("QB::Evt", null);
    c.publish(evts(admin, 1, 2, 3, 4));

    BrokerQueueBrowser own = c.createClientQueueBrowser();
    // With events 1 to 4 queued, n > 1 leaves 2, 3 and 4. A batch of 2 returns 2 and 3, the next
    // batch returns 4, and after that the browser is at the end and returns none.
    own.setFilter(new BrokerFilterDescriptor("QB::Evt", "n > 1"));
    assertEquals("n > 1", own.getFilters()[0].filterExpr);
    assertEquals(List.of(2, 3), ns(own.browseEvents(2, 0)));
    assertEquals(List.of(4), ns(own.browseEvents(5, 0)));
    assertEquals(0, own.browseEvents(5, 0).length);
    own.resetFilters();
    // Position 1 skips the first queued event, and with the filters reset 2, 3 and 4 follow.
    own.setPosition(1);
    assertEquals(List.of(2, 3, 4), ns(own.browseEvents(9, 0)));
    own.closeQueueBrowser();
    // Browsing consumed nothing, so a new browser from admin still sees all four events.
    BrokerQueueBrowser other = admin.createClientQueueBrowser("qb1");
    assertEquals(List.of(1, 2, 3, 4), ns(other.browseEvents(9, 0)));
    other.closeQueueBrowser();

    BrokerLockedQueueBrowser locked = admin.createLockedClientQueueBrowser("qb1");
    assertTrue(locked.getBrowserInfo().locked);
    assertTrue(admin.getClientInfoById("qb1").client_queue_locked);
    BrokerEvent[] q = locked.browseEvents(9, 0);
    long[] seqn = new long[4];
    for (int i = 0; i < 4; i++) seqn[i] = q[i].getReceiptSequenceNumber();
    // Replaces event 2 with 20; the event keeps its receipt sequence number, as checked below.
    locked.modifyEvents(new long[] {seqn[1]}, evts(admin, 20));
    // Only seqn[2] is in the queue and 99 is not, so the count is 1.
    assertEquals(1, locked.deleteEvents(new long[] {seqn[2], 99}));
    locked.insertEventsAtHead(evts(admin, 5, 6));
    locked.insertEventsAtTail(evts(admin, 7));
    locked.setPosition(0);
    q = locked.browseEvents(9, 0);
    // The head inserts go before 1, the tail insert goes after 4, and event 3 is gone.
    assertEquals(List.of(5, 6, 1, 20, 4, 7), ns(q));
    assertEquals(seqn[1], q[3].getReceiptSequenceNumber());
    locked.closeQueueBrowser();
    // The client receives the queue in the order the locked browser left it.
    assertEquals(List.of(5, 6, 1, 20, 4, 7), ns(c.getEvents(6, 1000)));
    c.destroy();
  }

  @Test
  void browseAndChangeAForwardQueue() throws Exception {
    // broker qf0 of territory QT0 holds QB::Evt events for qf1 of QT1 while its gateway is paused
    BrokerServerClient sc = new BrokerServerClient(host, null);
    BrokerAdminClient[] a = new BrokerAdminClient[2];
    for (int i = 0; i < 2; i++) {
      sc.createBroker("qf" + i, "", false);
      a[i] = new BrokerAdminClient(host, "qf" + i, null, "admin", "test", null);
      a[i].setEventAdminTypeDef(admin.getEventAdminTypeDef("QB::Evt"));
      a[i].setClientGroupCanPublishList("admin", new String[] {"QB::Evt"});
      a[i].setClientGroupCanSubscribeList("admin", new String[] {"QB::Evt"});
      a[i].createTerritory("QT" + i);
    }
    a[0].createTerritoryGateway("QT1", host, "qf1");
    a[1].createTerritoryGateway("QT0", host, "qf0");
    a[0].setTerritoryGatewaySharedEventTypes("QT1", new BrokerSharedEventTypeInfo[] {new BrokerSharedEventTypeInfo("QB::Evt", false, true)});
    a[1].setTerritoryGatewaySharedEventTypes("QT0", new BrokerSharedEventTypeInfo[] {new BrokerSharedEventTypeInfo("QB::Evt", true, false)});
    a[1].newSubscription("QB::Evt", null);
    // While paused, the gateway keeps events for qf1 in qf0's forward queue, where the browsers
    // can reach them.
    a[0].setTerritoryGatewayPause("QT1", true);
    a[0].publish(evts(admin, 1, 2, 3));

    BrokerQueueBrowser fwd = a[0].createForwardQueueBrowser("qf1");
    assertEquals(List.of(1, 2, 3), ns(fwd.browseEvents(9, 0)));
    fwd.closeQueueBrowser();
    BrokerLockedQueueBrowser locked = a[0].createLockedForwardQueueBrowser("qf1");
    BrokerEvent[] q = locked.browseEvents(9, 0);
    assertEquals(List.of(1, 2, 3), ns(q));
    assertEquals(1, locked.deleteEvents(new long[] {q[0].getReceiptSequenceNumber()}));
    locked.insertEventsAtTail(evts(admin, 4));
    a[0].setTerritoryGatewayPause("QT1", false);
    // While the locked browser is open nothing reaches qf1, even with the gateway resumed. After
    // close, qf1 receives the queue without event 1 and with event 4 added.
    assertEquals(0, a[1].getQueueLength());
    locked.closeQueueBrowser();
    assertEquals(List.of(2, 3, 4), ns(a[1].getEvents(3, 5000)));
    sc.destroy();
  }

  @Test
  void browserErrors() throws Exception {
    BrokerAdminClient c = new BrokerAdminClient(host, null, "qb2", "qb", "test", null);
    BrokerLockedQueueBrowser locked = admin.createLockedClientQueueBrowser("qb2");
    // A second locked browser on a queue that is already locked is refused.
    assertEquals("Queue Browser Error (281-1723): The specified queue 'qb2' is already locked.",
        assertThrows(BrokerClientQueueBrowserException.class,
            () -> admin.createLockedClientQueueBrowser("qb2")).toString().trim());
    // Sequence number 5 is not in qb2's queue, and the exception carries it in seqn.
    assertEquals(5, assertThrows(BrokerClientQueueBrowserException.class,
        () -> locked.modifyEvents(new long[] {5}, evts(admin, 1))).seqn);
    assertEquals(1729, assertThrows(BrokerQueueBrowserException.class,
        () -> locked.setFilter(new BrokerFilterDescriptor("QB::Evt", "n >"))).getMinorCode());
    assertThrows(BrokerUnknownEventTypeException.class, () -> locked.setFilter(new BrokerFilterDescriptor("QB::None", "")));
    assertThrows(BrokerNoPermissionException.class, () -> c.createClientQueueBrowser("admin"));
    assertThrows(BrokerUnknownClientIdException.class, () -> admin.createClientQueueBrowser("none"));
    assertThrows(BrokerNotInTerritoryException.class, () -> admin.createForwardQueueBrowser("remote"));
    locked.closeQueueBrowser();
    c.destroy();
  }
}
