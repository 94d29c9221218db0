/*
 * Runs broker-level administration against StandIn's broker: change locks, event logging,
 * statistics, activity traces and forced transaction outcomes. It also covers territories,
 * gateways, shared event types and territory or gateway ACLs. Setup creates four more brokers, b2
 * to b5, on the same host. brokerAdministration uses the default broker, territoriesAndGateways
 * adds b2 and b3, and territoryErrors uses b4 and b5, so their territory memberships do not
 * overlap. The helpers admin, evt, received, define and defineType come from StandIn, and every
 * client joins group "adm" for event type Adm::Evt.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Broker administration and territories, gateways and ACLs against the stand-in. */
class AdminBrokerTest extends StandIn {
  AdminBrokerTest() {
    // The event type name is handed to StandIn, which the helpers there work with.
    super("Adm::Evt");
  }

  @BeforeAll
  void brokers() throws Exception {
    // A server client creates the extra brokers once for all cases and is then destroyed.
    // define(admin) then sets up group "adm" on the broker admin is connected to.
    BrokerServerClient sc = new BrokerServerClient(host, null);
    for (String b : new String[] {"b2", "b3", "b4", "b5"}) sc.createBroker(b, "", false);
    sc.destroy();
    define(admin);
  }

  BrokerClient client(String broker_name) throws BrokerException {
    // The null client id lets the broker assign one, and the client joins group "adm" with app
    // name "test".
    return new BrokerClient(host, broker_name, null, "adm", "test", null);
  }

  /** Client group "adm" publishing and subscribing to Adm::Evt {int n}. */
  void define(BrokerAdminClient a) throws BrokerException {
    // Clients in "adm" are destroyed when they disconnect, so a case's clients need no explicit
    // cleanup unless a case destroys them.
    define(a, "adm", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT);
  }

  static BrokerEvent[] txs(BrokerEvent list) throws BrokerException {
    // Returns every element of the "transactions" struct sequence (0 to -1) as events, whose
    // "state" field the cases read.
    return list.getStructSeqFieldAsEvents("transactions", 0, -1);
  }

  @Test
  void brokerAdministration() throws Exception {
    admin.setBrokerDescription("first");
    assertEquals("first", admin.getBrokerDescription());
    BrokerAdminClient other = admin(null);
    // Only one client holds the change lock at a time. The second admin sees acquired false and
    // the holder's client id, and may not release a lock it does not hold. Once admin releases,
    // the other can take the lock, and its disconnect frees it again for admin.
    assertTrue(admin.acquireChangeLock().acquired);
    BrokerChangeLockInfo held = other.acquireChangeLock();
    assertFalse(held.acquired);
    assertEquals(admin.getClientId(), held.client_id);
    assertThrows(BrokerBadStateException.class, other::releaseChangeLock);
    admin.releaseChangeLock();
    assertTrue(other.acquireChangeLock().acquired);
    other.disconnect();
    assertTrue(admin.acquireChangeLock().acquired);
    admin.releaseChangeLock();

    long published = admin.getBrokerStats().getLongField("numEventsPublished");
    admin.setClientGroupLogPublishList("adm", new String[] {"Adm::Evt"});
    admin.setEventLogging(true);
    BrokerClient c = client(null);
    c.publish(evt(c, 7));
    // Logging is turned off after one publish, so the log holds exactly that event with n = 7.
    // Deleting the range 0 to 5 then reports one removed.
    admin.setEventLogging(false);
    assertFalse(c.getEventLogging());
    assertEquals(published + 1, admin.getBrokerStats().getLongField("numEventsPublished"));
    assertEquals(1, admin.getLogLength());
    assertEquals(7, admin.getLogEvents(0, 5, 1000)[0].getIntegerField("n"));
    assertEquals(1, admin.deleteLogEvents(0, 5));
    // Traces from seqn 0 must include the client-create entry for c in group "adm", and the newest
    // entry is c's publish. Asking again from last.seqn returns none, so only traces after the
    // given seqn are returned.
    BrokerTraceEvent[] tr = admin.getActivityTraces(0, 1000);
    assertTrue(Arrays.stream(tr).anyMatch(t -> t.key == BrokerTraceEvent.TRACE_CLIENT_CREATE
        && t.client_id.equals(c.getClientId()) && t.client_group.equals("adm")));
    BrokerTraceEvent last = tr[tr.length - 1];
    assertEquals(BrokerTraceEvent.TRACE_EVENT_PUBLISH, last.key);
    assertEquals(c.getClientId(), last.client_id);
    assertEquals(0, admin.getActivityTraces(last.seqn, 1000).length);

    BrokerTransactionalClient tx = new BrokerTransactionalClient(host, null, null, "adm", "test", null);
    c.newSubscription("Adm::Evt", null);
    long id = tx.beginTransaction("ext1");
    tx.publish(evt(tx, 1));
    tx.prepare(id);
    assertEquals(BrokerAdminClient.TRANSACTION_PREPARED, txs(admin.getTransactionsByClient(tx.getClientId()))[0].getIntegerField("state"));
    // The admin commits a prepared transaction on the client's behalf. It is then listed as a
    // heuristic commit, and the client's own commit fails with minor code 1746 until forgetForced
    // clears the list.
    admin.commitForced(id);
    assertEquals(List.of(1), received(c));
    assertEquals(BrokerAdminClient.TRANSACTION_HEURISTIC_COMMIT, txs(admin.getHeuristicTransactions())[0].getIntegerField("state"));
    assertEquals(1746, assertThrows(BrokerInvalidTxException.class, tx::commit).getMinorCode());
    admin.forgetForced();
    assertEquals(0, txs(admin.getHeuristicTransactions()).length);
    // With a pre-prepare timeout of 1 and a 1100 ms sleep, the open transaction ext2 has expired
    // before the publish, which then throws BrokerTxClosedException. Setting 0 afterwards restores
    // the default.
    admin.setPrePrepareTimeout(1);
    assertEquals(1, admin.getPrePrepareTimeout());
    tx.beginTransaction("ext2");
    Thread.sleep(1100);
    assertThrows(BrokerTxClosedException.class, () -> tx.publish(evt(tx, 2)));
    admin.setPrePrepareTimeout(0);
    assertThrows(BrokerOutOfRangeException.class, () -> admin.setPostPrepareTimeoutAction(0));
    c.destroy();
    tx.destroy();
  }

  @Test
  void territoriesAndGateways() throws Exception {
    // admin's broker creates T1 and b2 joins it, while b3 is given group "adm" for the gateway
    // side. From b2's view the territory lists the default broker first and then b2, and a client
    // on b2 reports T1.
    BrokerAdminClient a2 = admin("b2"), a3 = admin("b3");
    define(a3);
    admin.createTerritory("T1");
    assertNull(admin.joinTerritory(host, "b2"));
    BrokerInfo[] in = a2.getBrokersInTerritory();
    assertEquals(List.of(StandInBroker.DEFAULT_BROKER, "b2"), Arrays.stream(in).map(i -> i.broker_name).toList());
    assertEquals("T1", in[1].territory_name);
    assertEquals("T1", client("b2").getTerritoryName());
    a3.createTerritory("T2");
    // A gateway is incomplete until the remote broker creates the matching gateway back. After b3
    // does so, b2, another T1 member, sees it complete and not local.
    admin.createTerritoryGateway("T2", host, "b3");
    assertFalse(admin.getLocalTerritoryGateways()[0].is_complete);
    a3.createTerritoryGateway("T1", host, StandInBroker.DEFAULT_BROKER);
    BrokerTerritoryGatewayInfo gw = a2.getAllTerritoryGateways()[0];
    assertTrue(gw.is_complete && !gw.is_local);
    assertEquals("b3", gw.remote_broker_name);
    // The T1 side lets subscriptions cross with filter "n > 1", and b3's side sets the matching
    // flags. Once both sides are set, b2 reads the type as synchronized.
    BrokerSharedEventTypeInfo out = new BrokerSharedEventTypeInfo("Adm::Evt", false, true);
    out.subscribe_filter = "n > 1";
    admin.setTerritoryGatewaySharedEventTypes("T2", new BrokerSharedEventTypeInfo[] {out});
    a3.setTerritoryGatewaySharedEventTypes("T1", new BrokerSharedEventTypeInfo[] {new BrokerSharedEventTypeInfo("Adm::Evt", true, false)});
    BrokerSharedEventTypeInfo si = a2.getTerritoryGatewaySharedEventTypes("T2")[0];
    assertTrue(si.accept_subscribe && !si.accept_publish && si.is_synchronized);
    assertEquals("n > 1", si.subscribe_filter);
    BrokerAccessControlList acl = new BrokerAccessControlList();
    acl.setUserNames(new String[] {"CN=b3, O=T2"});
    admin.setTerritoryGatewayACL("T2", acl);
    assertArrayEquals(acl.getUserNames(), admin.getTerritoryGatewayACL("T2").getUserNames());
    // The same ACL object, now with auth names, is set as the territory ACL through b2 and read
    // back through admin, so it applies to every member.
    acl.setAuthNames(new String[] {"CN=ca"});
    a2.setTerritoryACL(acl);
    assertArrayEquals(acl.getAuthNames(), admin.getTerritoryACL().getAuthNames());

    BrokerClient pub = client(null), s2 = client("b2"), s3 = client("b3");
    s2.newSubscription("Adm::Evt", null);
    s3.newSubscription("Adm::Evt", null);
    // n = 2 reaches both subscribers, but n = 1 fails the gateway filter "n > 1". territoryPublish
    // of 3 stays inside T1, and localPublish of 4 stays on pub's broker. This gives [2, 1, 3] on
    // b2 and [2] on b3.
    pub.publish(evt(pub, 2));
    pub.publish(evt(pub, 1));
    pub.territoryPublish(evt(pub, 3));
    pub.localPublish(evt(pub, 4));
    assertEquals(List.of(2, 1, 3), received(s2));
    assertEquals(List.of(2), received(s3));
    // While the gateway is paused, event 5 waits and s3's queue stays empty. On resume it arrives,
    // so the gateway has sent two events, 2 and 5.
    admin.setTerritoryGatewayPause("T2", true);
    pub.publish(evt(pub, 5));
    assertEquals(0, s3.getQueueLength());
    admin.setTerritoryGatewayPause("T2", false);
    assertEquals(List.of(5), received(s3));
    assertEquals(2, admin.getTerritoryGatewayStats("T2").getLongField("numEventsSent"));
  }

  @Test
  void territoryErrors() throws Exception {
    BrokerAdminClient a4 = admin("b4"), a5 = admin("b5");
    define(a4);
    BrokerClient c = client("b4");
    // b4 is not yet in a territory, so both the territory query and localPublish are refused.
    assertThrows(BrokerNotInTerritoryException.class, a4::getBrokersInTerritory);
    assertThrows(BrokerNotInTerritoryException.class, () -> c.localPublish(evt(c, 1)));
    // b5 defines Adm::Evt too, and joining b5 reports that type name.
    a5.setEventAdminTypeDef(new BrokerAdminTypeDef("Adm::Evt", BrokerTypeDef.FIELD_TYPE_EVENT));
    a4.createTerritory("T4");
    assertEquals(List.of("Adm::Evt"), Arrays.asList(a4.joinTerritory(host, "b5").event_type_names));
    // localhost:1 has no broker, and a broker in a territory cannot be destroyed. T9 does not
    // exist, and T1 is not b4's territory. After b4 leaves, its clients report no territory name.
    assertThrows(BrokerNotRunningException.class, () -> a4.joinTerritory("localhost:1", "b5"));
    assertThrows(BrokerInTerritoryException.class, a4::destroyBroker);
    assertThrows(BrokerUnknownTerritoryException.class, () -> a4.createTerritoryGateway("T9", host, "b4"));
    assertThrows(BrokerUnknownTerritoryException.class, () -> a4.getTerritoryGatewayACL("T1"));
    a4.leaveTerritory(1000, false);
    assertNull(c.getTerritoryName());
  }
}
