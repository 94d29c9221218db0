package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * Test fixture: the stand-in broker server started in-process on a free port for the test class
 * that extends it, an administrator's session "admin" on its default broker, and the event type
 * of the class, type {int n}.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(30)
abstract class StandIn {
  final StandInBroker broker = new StandInBroker();
  final String type;
  String host;
  BrokerAdminClient admin;

  StandIn(String type) {
    this.type = type;
  }

  @BeforeAll
  void startStandIn() throws Exception {
    host = "localhost:" + broker.start(0);
    admin = new BrokerAdminClient(host, null, "admin", "admin", "test", null);
  }

  @AfterAll
  void stopStandIn() throws Exception {
    broker.stop();
  }

  /** An administrator's session on the named broker (null: the default one). */
  BrokerAdminClient admin(String broker_name) throws BrokerException {
    return new BrokerAdminClient(host, broker_name, null, "admin", "test", null);
  }

  /** Defines the type on a's broker. */
  void defineType(BrokerAdminClient a) throws BrokerException {
    BrokerAdminTypeDef t = new BrokerAdminTypeDef(type, BrokerTypeDef.FIELD_TYPE_EVENT);
    t.setFieldType("n", BrokerTypeDef.FIELD_TYPE_INT, null);
    a.setEventAdminTypeDef(t);
  }

  /** Defines the type on a's broker and client group g, which may publish and subscribe to it and the other types. */
  void define(BrokerAdminClient a, String g, int life_cycle, String... other) throws BrokerException {
    defineType(a);
    a.createClientGroup(g, life_cycle, BrokerTypeDef.STORAGE_VOLATILE);
    String[] types = Stream.concat(Stream.of(type), Stream.of(other)).toArray(String[]::new);
    a.setClientGroupCanPublishList(g, types);
    a.setClientGroupCanSubscribeList(g, types);
  }

  BrokerEvent[] evts(BrokerClient c, int... ns) throws BrokerException {
    BrokerEvent[] e = new BrokerEvent[ns.length];
    for (int i = 0; i < ns.length; i++) {
      e[i] = new BrokerEvent(c, type);
      e[i].setIntegerField("n", ns[i]);
    }
    return e;
  }

  BrokerEvent evt(BrokerClient c, int n) throws BrokerException {
    return evts(c, n)[0];
  }

  static List<Integer> ns(BrokerEvent[] events) throws BrokerException {
    List<Integer> l = new ArrayList<>();
    for (BrokerEvent e : events) l.add(e.getIntegerField("n"));
    return l;
  }

  /** The n of the events waiting for c. */
  static List<Integer> received(BrokerClient c) throws BrokerException {
    return ns(c.getEvents(10, 300));
  }

  /** A free port whose two lower neighbours are free too: the stand-in serves TLS on them. */
  static int freePorts() {
    for (;;) {
      try (ServerSocket s = new ServerSocket(0); ServerSocket s1 = new ServerSocket(s.getLocalPort() - 1);
          ServerSocket s2 = new ServerSocket(s.getLocalPort() - 2)) {
        return s.getLocalPort();
      } catch (IOException taken) {
        // another port
      }
    }
  }

  /** Runs keytool on the PKCS12 key store file with password "secret". */
  static void keytool(String file, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", args[0],
        "-keystore", file, "-storetype", "PKCS12", "-storepass", "secret", "-noprompt"));
    cmd.addAll(List.of(args).subList(1, args.length));
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
  }
}
