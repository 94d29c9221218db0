/*
 * Covers administration of client groups, clients, event types, infosets, client queue locks and
 * batch stores on StandIn's broker. It also covers a full ADL retrieve and store into a second
 * StandInBroker. The type Adm::Evt {int n} is defined once before all cases, and most cases build
 * their own uniquely named group with group() and destroy it at the end. They can therefore run in
 * any order on the shared broker. Names such as "none" and "Adm::None" are never created, so
 * lookups of them must fail.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Administration of client groups, clients and event types and ADL retrieve/store against the stand-in broker. */
class AdminClientsTest extends StandIn {
  /**
   * Explicit destroy keeps groups and clients after disconnect until a case removes them.
   */
  static final int ED = BrokerAdminClient.LIFECYCLE_EXPLICIT_DESTROY;
  static final String EVT = "Adm::Evt";

  AdminClientsTest() {
    super(EVT);
  }

  @BeforeAll
  void type() throws Exception {
    // Runs once on admin's broker, so every group below can list Adm::Evt.
    defineType(admin);
  }

  /**
   * Creates a persistent group whose clients may both publish and subscribe to Adm::Evt, with the
   * life cycle chosen by the caller.
   */
  void group(String name, int life_cycle) throws BrokerException {
    admin.createClientGroup(name, life_cycle, BrokerTypeDef.STORAGE_PERSISTENT);
    admin.setClientGroupCanPublishList(name, new String[] {EVT});
    admin.setClientGroupCanSubscribeList(name, new String[] {EVT});
  }

  @Test
  void clientGroups() throws Exception {
    group("groups", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT);
    admin.setClientGroupDescription("groups", "twelve");
    admin.setClientGroupRequiredEncryption("groups", 1);
    admin.setClientGroupAccessLabelRequired("groups", true);
    admin.setClientGroupLogPublishList("groups", new String[] {EVT});
    BrokerAccessControlList acl = new BrokerAccessControlList();
    acl.setUserNames(new String[] {"CN=a"});
    acl.setAuthNames(new String[] {"CN=ca"});
    admin.setClientGroupACL("groups", acl);
    // The batch lookup includes the unknown name "none" without failing, and the result at index 1
    // is "groups". Its values read back as life cycle 1, storage 2, encryption 1 and label
    // required.
    BrokerClientGroupInfo info = admin.getClientGroupInfos(new String[] {"none", "groups"})[1];
    assertEquals("twelve", info.description);
    assertEquals(List.of(1, 2, 1, true), List.of(info.life_cycle, info.storage_type, info.required_encryption, info.access_label_required));
    assertArrayEquals(new String[] {"groups"}, admin.getClientGroupsWhichCanLogPublish(EVT));
    assertEquals(0, admin.getClientGroupLogAcknowledgeList("groups").length);
    assertArrayEquals(new String[] {"CN=ca"}, admin.getClientGroupACL("groups").getAuthNames());
    // While an access label is required, connecting to the group is refused. After the requirement
    // is cleared the same call succeeds.
    assertThrows(BrokerNoPermissionException.class, () -> new BrokerClient(host, null, "grouped", "groups", "app", null));
    admin.setClientGroupAccessLabelRequired("groups", false);
    BrokerClient c = new BrokerClient(host, null, "grouped", "groups", "app", null);
    assertEquals(1, admin.getClientGroupStats("groups").getIntegerField("numClients"));
    // A group with a connected client is only destroyed when forced. Forcing also disconnects the
    // client, so its ping then fails.
    assertThrows(BrokerDependencyException.class, () -> admin.destroyClientGroup("groups", false));
    admin.destroyClientGroup("groups", true);
    assertFalse(Arrays.asList(admin.getClientGroupNames()).contains("groups"));
    assertThrows(BrokerException.class, c::ping);
  }

  @Test
  void clientsAndQueueLock() throws Exception {
    group("gclients", ED);
    BrokerConnectionDescriptor d = new BrokerConnectionDescriptor();
    d.setStateShare(true);
    // The descriptor enables state sharing for the client created here. The settings that follow
    // are read back through getClientInfoById as user name, share limit 3 and high_pub_seqn 9.
    admin.createClient("client", "gclients", "app", "user", "auth", d);
    admin.createClientSubscriptionById("client", new BrokerSubscription(4, EVT, "n > 1"));
    admin.setClientStateShareLimitById("client", 3);
    admin.setClientLastPublishSequenceNumberById("client", 9);
    BrokerClientInfo info = admin.getClientInfoById("client");
    assertEquals(List.of("user", 3, 9L), List.of(info.user_name, info.state_share_limit, info.high_pub_seqn));
    assertTrue(Arrays.asList(admin.getClientIdsWhichAreSubscribed(EVT)).contains("client"));
    // Platform info is set before reconnecting and the map is built from every reported key, not
    // just "Site". The session's platform_info must therefore match all of them.
    BrokerClient.setPlatformInfo("Site", "lab 13");
    BrokerClient c = BrokerClient.reconnect(host, null, "client", null);
    Map<String, String> platform = new HashMap<>();
    for (String key : BrokerClient.getPlatformInfoKeys()) platform.put(key, BrokerClient.getPlatformInfo(key));
    assertEquals(platform, admin.getClientInfoById("client").sessions[0].platform_info);
    // Subscription 4 has the filter "n > 1", so of n = 1, 2, 3 only 2 and 3 are queued and the
    // length is 2.
    c.publish(evts(c, 1, 2, 3));
    assertEquals(2L, admin.getClientStatsById("client").getLongField("queueLength"));

    BrokerClientQueueLock lock = admin.getClientQueueLock("client");
    assertTrue(admin.getClientInfosById(new String[] {"none", "client"})[1].client_queue_locked);
    // Inserting at position 1 gives [2, 9, 3], and deleting one event at 0 leaves [9, 3]. The
    // filter "n > 5" then narrows the peek to [9].
    lock.insertEvents(1, evts(admin, 9));
    assertEquals(List.of(2, 9, 3), ns(lock.peekEvents(0, 5, 1)));
    assertEquals(1, lock.deleteEvents(0, 1));
    lock.setFilter(EVT, "n > 5");
    assertEquals(List.of(9), ns(lock.peekEvents(0, 5, 1)));
    assertEquals("n > 5", lock.getFilter()[0].getFilterString());
    // While the admin holds the queue lock the client receives nothing. After release, event 9
    // arrives, and clearing the queue leaves it empty.
    assertThrows(BrokerTimeoutException.class, () -> c.getEvent(200));
    lock.releaseLock();
    assertEquals(9, c.getEvent(1000).getIntegerField("n"));
    admin.clearClientQueueById("client");
    assertEquals(0, c.getQueueLength());

    // Disconnect ends the session, so ping fails, and destroy then removes the id from the
    // broker's list.
    admin.disconnectClientById("client");
    assertThrows(BrokerException.class, c::ping);
    admin.destroyClientById("client");
    assertFalse(Arrays.asList(admin.getClientIds()).contains("client"));
  }

  @Test
  void eventTypes() throws Exception {
    BrokerAdminTypeDef def = new BrokerAdminTypeDef("Adm::Typed", BrokerTypeDef.FIELD_TYPE_EVENT);
    def.setFieldType("s", BrokerTypeDef.FIELD_TYPE_STRING, null);
    def.setStorageType(BrokerTypeDef.STORAGE_GUARANTEED);
    def.setTimeToLive(60);
    def.setDescription("fourteen");
    admin.setEventAdminTypeDef(def);
    BrokerAdminTypeDef got = admin.getEventAdminTypeDef("Adm::Typed");
    assertEquals(List.of(3, 60, "fourteen"), List.of(got.getStorageType(), got.getTimeToLive(), got.getDescription()));
    // Renaming works by storing the definition under the new name and destroying the old one. The
    // "Adm" scope then holds two types, Adm::Evt and Adm::Renamed.
    got.setTypeName("Adm::Renamed");   // rename: store under the new name, destroy the old one
    admin.setEventAdminTypeDef(got);
    admin.destroyEventType("Adm::Typed", false);
    assertEquals(2, admin.getEventAdminTypeDefsByScope("Adm").length);
    assertEquals(BrokerTypeDef.FIELD_TYPE_STRING, admin.getEventAdminTypeDef("Adm::Renamed").getFieldType("s"));

    BrokerEvent infoset = new BrokerEvent((BrokerClient) null, "defaults");
    infoset.setStringField("s", "x");
    admin.setEventTypeInfoset("Adm::Renamed", "defaults", infoset);
    // A null name list returns every infoset, and after "defaults" is destroyed none remain.
    assertEquals("x", admin.getEventTypeInfosets("Adm::Renamed", null)[0].getStringField("s"));
    admin.destroyEventTypeInfoset("Adm::Renamed", "defaults");
    assertEquals(0, admin.getEventTypeInfosetNames("Adm::Renamed").length);

    admin.createClientGroup("gtypes", ED, BrokerTypeDef.STORAGE_VOLATILE);
    admin.setClientGroupCanSubscribeList("gtypes", new String[] {"Adm::Renamed"});
    admin.createClient("typed", "gtypes", "app", null, null, null);
    admin.createClientSubscriptionById("typed", new BrokerSubscription(1, "Adm::Renamed", null));
    assertEquals(1, admin.getEventTypeStats("Adm::Renamed").getIntegerField("numSubscriptions"));
    // A type with a live subscription is only destroyed when forced. Forcing also removes it from
    // the group's subscribe list and drops the client's subscription.
    assertThrows(BrokerDependencyException.class, () -> admin.destroyEventType("Adm::Renamed", false));
    admin.destroyEventType("Adm::Renamed", true);
    assertEquals(0, admin.getClientGroupCanSubscribeList("gtypes").length);
    assertEquals(0, admin.getClientSubscriptionsById("typed").length);
    admin.destroyClientGroup("gtypes", true);
  }

  @Test
  void nestedEventTypes() throws Exception {
    BrokerAdminTypeDef inner = new BrokerAdminTypeDef("Nest::Inner", BrokerTypeDef.FIELD_TYPE_EVENT);
    inner.setFieldType("s", BrokerTypeDef.FIELD_TYPE_STRING, null);
    inner.setValidationType(BrokerTypeDef.VALIDATION_OPEN);
    BrokerAdminTypeDef outer = new BrokerAdminTypeDef("Nest::Outer", BrokerTypeDef.FIELD_TYPE_EVENT);
    outer.setFieldType("inner", BrokerTypeDef.FIELD_TYPE_EVENT, "Nest::Inner");
    outer.setFieldType("list[]", BrokerTypeDef.FIELD_TYPE_EVENT, "Nest::Inner");
    // Both definitions are stored in one call, and the outer one names Nest::Inner for a single
    // field and for a sequence.
    admin.setEventAdminTypeDefs(new BrokerAdminTypeDef[] {inner, outer});
    assertEquals(BrokerTypeDef.VALIDATION_OPEN, admin.getEventAdminTypeDef("Nest::Inner").getValidationType());
    // the outer type holds only a reference to the inner one, whichever a client reads first
    for (boolean inner_first : new boolean[] {true, false}) {
      // Each pass uses a new admin connection so it starts without loaded types. The first pass
      // creates an inner event before the outer one, and the second creates the outer one first.
      BrokerAdminClient c = admin(null);
      if (inner_first) new BrokerEvent(c, "Nest::Inner");
      BrokerEvent out = new BrokerEvent(c, "Nest::Outer"), in = new BrokerEvent(c, "Nest::Inner");
      in.setStringField("s", "x");
      out.setEventField("inner", in);
      // The inner value must read back the same from the original event and from binary copies
      // decoded with or without the type name. It must also read back through getEventField and
      // getField.
      for (BrokerEvent e : new BrokerEvent[] {out, BrokerEvent.fromBinData(c, out.toBinData()),
          BrokerEvent.fromBinData(c, out.toBinData(), "Nest::Outer")}) {
        assertEquals("x", e.getEventField("inner").getStringField("s"));
        assertEquals("x", ((BrokerEvent) e.getField("inner").value).getStringField("s"));
      }
      BrokerEvent packed = BrokerEvent.fromBinData(c, out.toBinData(), "Nest::Outer");
      // Setting an event field from a decoded inner event must work too. So must a sequence
      // element that is set, encoded and decoded again.
      packed.setEventField("inner", BrokerEvent.fromBinData(c, in.toBinData(), "Nest::Inner"));
      assertEquals("x", packed.getEventField("inner").getStringField("s"));
      packed = BrokerEvent.fromBinData(c, out.toBinData(), "Nest::Outer");
      packed.setEventSeqField("list", 0, 0, 1, new BrokerEvent[] {in});
      packed = BrokerEvent.fromBinData(c, packed.toBinData(), "Nest::Outer");
      assertEquals("x", packed.getEventSeqField("list", 0, BrokerEvent.ENTIRE_SEQUENCE)[0].getStringField("s"));
      // The JMS event type repeats the nested-field check for the original and for its binary
      // copy.
      BrokerJMSEvent jout = new BrokerJMSEvent(c, "Nest::Outer"), jin = new BrokerJMSEvent(c, "Nest::Inner");
      jin.setStringField("s", "x");
      jout.setEventField("inner", jin);
      for (BrokerJMSEvent e : new BrokerJMSEvent[] {jout, BrokerJMSEvent.fromJMSBinData(c, jout.toBinData(), "Nest::Outer")})
        assertEquals("x", e.getEventField("inner").getStringField("s"));
      c.destroy();
    }
  }

  public static class Row {
    public int x;
  }

  @Test
  void structFieldsFollowTheirDefinition() throws Exception {
    BrokerAdminTypeDef def = new BrokerAdminTypeDef("Nest::Rows", BrokerTypeDef.FIELD_TYPE_EVENT);
    // The dotted names declare st as a struct and rows as a sequence of structs. A new event
    // therefore has st.x = 0 and an empty rows.
    def.setFieldType("st.x", BrokerTypeDef.FIELD_TYPE_INT, null);
    def.setFieldType("rows[].x", BrokerTypeDef.FIELD_TYPE_INT, null);
    def.setValidationType(BrokerTypeDef.VALIDATION_OPEN);
    admin.setEventAdminTypeDef(def);
    BrokerEvent e = new BrokerEvent(admin, "Nest::Rows");
    assertEquals(0, ((BrokerEvent) e.getField("st").value).getIntegerField("x"));
    assertEquals(0, e.getStructSeqFieldAsEvents("rows", 0, BrokerEvent.ENTIRE_SEQUENCE).length);
    BrokerEvent row = new BrokerEvent((BrokerClient) null, "struct_value");
    row.setIntegerField("x", 4);
    // The struct is set from a decoded "struct_value" event, and its member is then read through
    // the dotted path st.x.
    e.setStructFieldFromEvent("st", BrokerEvent.fromBinData(null, row.toBinData(), "struct_value"));
    assertEquals(4, e.getIntegerField("st.x"));
    Row r = new Row();
    r.x = 5;
    BrokerEvent[] both = {row, new BrokerEvent((BrokerClient) null, "Nest::Row", r)};
    // only the first element is set; the reflect-backed second one lies outside the range
    e.setStructSeqFieldFromEvents("rows", 0, 0, 1, both);
    // This call copies one element, both[1], to position 1, so rows ends as x = 4 and x = 5.
    e.setStructSeqFieldFromEvents("rows", 1, 1, 1, both);
    e.setClientValidation(true);
    e.setStructFieldFromEvent("extra", row);   // open validation takes a field the type lacks
    assertEquals(List.of("x"), List.of(e.getStructFieldAsEvent("extra").getFieldNames(null)));
    BrokerEvent[] rows = e.getStructSeqFieldAsEvents("rows", 0, BrokerEvent.ENTIRE_SEQUENCE);
    assertEquals(List.of(4, 5), List.of(rows[0].getIntegerField("x"), rows[1].getIntegerField("x")));
  }

  @Test
  void adlRetrieveAndStore() throws Exception {
    group("gadl", ED);
    admin.setClientGroupDescription("gadl", "twenty");
    BrokerEvent infoset = new BrokerEvent((BrokerClient) null, "defaults");
    infoset.setIntegerField("n", 5);
    admin.setEventTypeInfoset(EVT, "defaults", infoset);
    admin.createClient("cadl", "gadl", "appadl", null, null, null);
    admin.createClientSubscriptionById("cadl", new BrokerSubscription(1, EVT, "n > 2"));
    BrokerCompleteCollection col = new BrokerCompleteCollection();
    // deepRetrieve gathers admin's broker configuration into the collection, including group
    // "gadl", its description, the infoset, client cadl and its subscription.
    col.brokers = new BrokerCompleteBroker[] {BrokerCompleteBroker.deepRetrieve(admin)};
    StringWriter adl = new StringWriter();
    col.write(adl, 0);

    StandInBroker other = new StandInBroker();
    // A second broker is started on the port that start(0) returns, and the ADL text is read and
    // stored into it.
    BrokerAdminClient admin2 = new BrokerAdminClient("localhost:" + other.start(0), null, "admin", "admin", "test", null);
    BrokerCompleteCollection.read(new StringReader(adl.toString())).brokers[0].deepStore(admin2);
    col.brokers[0] = BrokerCompleteBroker.deepRetrieve(admin2);
    // Retrieving from the second broker must write exactly the same text, so nothing was lost in
    // store. The check for "twenty" confirms that the group description was part of that text.
    assertEquals(adl.toString(), col.toString(0));
    assertTrue(adl.toString().contains("twenty"));
    admin2.disconnect();
    other.stop();
    admin.destroyClientGroup("gadl", true);
  }

  @Test
  void unknownNamesAndNoPermission() throws Exception {
    assertThrows(BrokerUnknownClientGroupException.class, () -> admin.getClientGroupInfo("none"));
    assertThrows(BrokerUnknownClientIdException.class, () -> admin.getClientInfoById("none"));
    assertThrows(BrokerUnknownEventTypeException.class, () -> admin.getEventAdminTypeDef("Adm::None"));
    assertThrows(BrokerUnknownEventTypeException.class, () -> admin.getClientGroupsWhichCanSubscribe("Adm::None"));
    assertThrows(BrokerUnknownEventTypeException.class, () -> admin.setClientGroupLogPublishList("admin", new String[] {"Adm::None"}));
    admin.createClientGroup("plain", ED, BrokerTypeDef.STORAGE_VOLATILE);
    // A client of a group without admin rights may connect as a BrokerAdminClient, but each admin
    // call is refused.
    BrokerAdminClient user = new BrokerAdminClient(host, null, "user", "plain", "test", null);
    assertThrows(BrokerNoPermissionException.class, () -> user.getClientIds());
    assertThrows(BrokerNoPermissionException.class, () -> user.destroyClientGroup("plain", true));
    // Destroying the only client first lets the unforced group destroy succeed.
    user.destroy();
    admin.destroyClientGroup("plain", false);
  }

  @Test
  void queueLockIsExclusiveAndEndsWithItsSession() throws Exception {
    group("gl", ED);
    admin.createClient("cl", "gl", "app", null, null, null);
    BrokerAdminClient other = new BrokerAdminClient(host, null, "other", "admin", "test", null);
    other.getClientQueueLock("cl");
    // A queue lock is exclusive to the session holding it. Destroying that session frees the lock
    // for admin.
    assertThrows(BrokerClientQueueLockException.class, () -> admin.getClientQueueLock("cl"));
    other.destroy();
    admin.getClientQueueLock("cl").releaseLock();
    admin.createClient("cl2", "gl", "app", null, null, null);
    // Locks on several clients come back in request order and are released by their lock ids.
    BrokerClientQueueLockInfo[] l = admin.acquireClientQueueLocks(new String[] {"cl", "cl2"});
    assertEquals(List.of("cl", "cl2"), Arrays.stream(l).map(i -> i.target_id).toList());
    admin.releaseClientQueueLock(new int[] {l[0].lock_id, l[1].lock_id});
    BrokerClientQueueLock lock = admin.getClientQueueLock("cl2");
    BrokerEvent[] e = evts(admin, 1);
    // The previous default timeout is returned and restored in finally, so later cases keep their
    // own timeout.
    int timeout = BrokerClient.setDefaultClientTimeout(100);
    try {
      // While this thread holds broker's monitor, the 100 ms timeout expires before insertEvents
      // gets an answer.
      synchronized (broker) {   // the stand-in answers nothing while its lock is held
        assertThrows(BrokerTimeoutException.class, () -> lock.insertEvents(0, e));
      }
    } finally {
      BrokerClient.setDefaultClientTimeout(timeout);
    }
    lock.releaseLock();
    admin.destroyClientGroup("gl", true);
  }

  @Test
  void storeReportsFailuresAndChangesNothing() throws Exception {
    group("gs", ED);
    admin.createClient("cs", "gs", "app", null, null, null);
    BrokerClientGroupInfo info = admin.getClientGroupInfo("gs");
    info.life_cycle = BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT;
    BrokerCompleteClientGroup changed = new BrokerCompleteClientGroup(info);
    changed.can_publish = new String[0];
    changed.replace_lists_on_store = true;
    // Changing an existing group's life cycle is refused as a permission failure naming gs.
    BrokerSetFailureInfo f = admin.setEventTypesAndClientGroups(null, null, null, new BrokerCompleteClientGroup[] {changed}, false);
    assertEquals(BrokerSetFailureInfo.FAILURE_TYPE_PERMISSION, f.failure_type);
    assertArrayEquals(new String[] {"gs"}, f.client_group_names_to_modify);
    // Destroying Adm::Evt and gs while client cs exists is refused as a dependency failure. The
    // group's can-publish list keeps its one entry, so nothing from the failed call was applied.
    f = admin.setEventTypesAndClientGroups(new String[] {EVT}, new String[] {"gs"}, null, null, false);
    assertEquals(BrokerSetFailureInfo.FAILURE_TYPE_DEPENDENCY, f.failure_type);
    assertArrayEquals(new String[] {"gs"}, f.client_group_names_to_destroy);
    assertEquals(1, admin.getClientGroupCanPublishList("gs").length);
    changed.ignore_change_errors_on_store = true;
    // With change errors ignored, the store returns null. The publish list is replaced by the
    // empty one, but the life cycle stays explicit destroy.
    assertNull(admin.setEventTypesAndClientGroups(null, null, null, new BrokerCompleteClientGroup[] {changed}, false));
    assertEquals(List.of(ED, 0), List.of(admin.getClientGroupInfo("gs").life_cycle, admin.getClientGroupCanPublishList("gs").length));
    admin.destroyClientGroup("gs", true);
  }
}
