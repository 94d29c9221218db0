/*
 * Drives the server client, the monitor client and log configuration against the in-process broker
 * from StandIn, which is given no event type. A StandInMonitor runs on the monitor client's
 * default port for the whole class. One BrokerServerClient, sc, is opened in start, closed in stop
 * and shared by the tests, so settings one test makes, such as log configuration and SSL, stay in
 * force for the others.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server client, the monitor client and log configuration against the stand-in. Its broker
 * is not managed by the monitor: its logs come over the server session.
 */
class ServerMonitorTest extends StandIn {
  final StandInMonitor monitor = new StandInMonitor();
  BrokerServerClient sc;

  ServerMonitorTest() {
    super(null);
  }

  @BeforeAll
  void start() throws Exception {
    assertDoesNotThrow(() -> monitor.start(BrokerMonitorClient.default_port), "the monitor port 6850 is taken");
    sc = new BrokerServerClient(host, null);
  }

  @AfterAll
  void stop() throws Exception {
    sc.destroy();
    monitor.stop();
  }

  @Test
  void serverClient(@TempDir Path dir) throws Exception {
    sc.createBroker("second", "the second one", true);
    BrokerInfo[] b = sc.getBrokers();
    // The brokers are listed in creation order here: default first, then second.
    assertEquals(List.of("default", "second"), Arrays.stream(b).map(i -> i.broker_name).toList());
    assertEquals("the second one", b[1].description);
    // Destroying the default broker leaves one broker, and no default name until one is set.
    admin(null).destroyBroker();                                    // the default broker
    BrokerServerLogEntry[] log = sc.getServerLogEntries(null, null, -1);
    BrokerServerLogEntry e = log[log.length - 1];
    assertEquals(BrokerServerLogEntry.SERVER_LOG_MESSAGE_INFO, e.entry_type);
    assertTrue(e.entry_msg_text.contains("second"));
    assertEquals(1, sc.getBrokers().length);
    assertNull(sc.getDefaultBrokerName());
    sc.setDefaultBrokerName("default");
    sc.setDescription("stand-in");
    assertEquals("stand-in", sc.getDescription());
    assertEquals(broker.getPort(), sc.getActivePort());
    assertEquals(1, sc.getStats().getIntegerField("brokers"));

    String ks = dir.resolve("server.p12").toString();
    keytool(ks, "-genkeypair", "-alias", "b", "-dname", "CN=broker", "-keyalg", "EC");
    assertThrows(BrokerUnknownNameException.class, () -> sc.setSSLConfig(ks, "secret", "CN=other"));
    assertThrows(BrokerNoPermissionException.class, () -> sc.setSSLConfig(ks, "wrong", "CN=broker"));
    // Only the DN held in the keystore with the right password is accepted, and the setting is
    // saved but not yet applied.
    sc.setSSLConfig(ks, "secret", "CN=broker");
    assertEquals("CN=broker", sc.getSavedSSLConfig().issuer_distinguished_name);
    assertEquals("", sc.getActiveSSLConfig().certificate_file);     // until a restart or reload
    assertEquals(BrokerServerClient.SSL_STATUS_DISABLED, sc.getSSLStatus().status);

    BrokerAccessControlList acl = new BrokerAccessControlList();
    acl.setUserNames(new String[] {"CN=admin,O=Example"});
    sc.setAdminACL(acl);
    assertArrayEquals(acl.getUserNames(), sc.getAdminACL().getUserNames());
  }

  @Test
  void monitorClient() throws Exception {
    StandInBroker other = new StandInBroker();
    // Port 0 lets start pick a free port, which it returns.
    int port = other.start(0);
    String h = "localhost:" + port;
    monitor.manage(other);
    BrokerMonitorClient mc = new BrokerMonitorClient("localhost");
    try {
      BrokerServerClient c = new BrokerServerClient(h, null);
      // Saved now, this locale becomes active only when the monitor starts the stopped process
      // again.
      c.setFilterCollationLocale(Locale.GERMANY);
      c.stopProcess();
      assertEquals(BrokerServerClient.SERVER_STATUS_STOPPED, BrokerServerClient.getServerProcessRunStatus(h));
      mc.startServer(port);
      BrokerServerInfo s = mc.getServers()[0];
      assertEquals(List.of(port, BrokerServerClient.SERVER_STATUS_RUNNING), List.of(s.port, s.status));
      c = new BrokerServerClient(h, null);
      assertEquals(Locale.GERMANY, c.getActiveFilterCollationLocale());   // the saved setting, active after the start
      c.setFilterCollationLocale(Locale.FRANCE);
      // A reload through the monitor applies the saved locale without a restart.
      mc.reloadConfigForServer(port);
      assertEquals(Locale.FRANCE, c.getActiveFilterCollationLocale());
      c.destroy();
      BrokerServerLogInfo li = mc.getServerLogStatus(port);
      // Log status and entries agree on both the count and the time of the last entry.
      BrokerServerLogEntry[] log = mc.getServerLogEntries(port, null, "C", -1);
      assertEquals(li.num_entries, log.length);
      assertEquals(li.last_entry, log[log.length - 1].time_stamp);
      BrokerServerLogEntry e = mc.getServerLogEntries(0, null, "C", -1)[0];   // the monitor's own log
      assertEquals(BrokerServerLogEntry.SERVER_LOG_MESSAGE_INFO, e.entry_type);
      // Pruning up to one second in the future removes every entry logged so far.
      mc.pruneMonitorLog(port, new BrokerDate(new java.util.Date(System.currentTimeMillis() + 1000)));
      assertEquals(0, mc.getServerLogStatus(port).num_entries);
    } finally {
      // Runs even on failure, so the second broker and the monitor connection never outlive the
      // test.
      mc.destroy();
      other.stop();
    }
  }

  @Test
  void logConfig() throws Exception {
    // Edits a copy of the current configuration, which setLogConfig sends back.
    BrokerLogConfig c = new BrokerLogConfig(sc.getLogConfig());
    c.setLogOutput(BrokerLogConfig.LOG_OUTPUT_UNIX_SYSLOG, true, "local0");
    // With info off, setting the default name logs nothing while the refused licence logs one
    // warning, so exactly one entry is added, at index n.
    c.setLogTopic(BrokerLogConfig.LOG_TOPIC_INFO, false, null);
    sc.setLogConfig(c);
    assertEquals("local0", sc.getLogConfig().getLogOutput("syslog").value);
    int n = sc.getServerLogStatus().num_entries;
    sc.setDefaultBrokerName("default");                              // info: no longer logged
    assertThrows(BrokerInvalidLicenseException.class, () -> sc.setLicense("key"));   // a warning
    BrokerServerLogEntry[] log = sc.getServerLogEntries(null, "", -1);
    assertEquals(n + 1, log.length);
    assertEquals(BrokerServerLogEntry.SERVER_LOG_MESSAGE_WARNING, log[n].entry_type);
    c.setLogTopic(BrokerLogConfig.LOG_TOPIC_INFO, true, null);
    c.setLogTopic("debug", true, null);
    // An unknown topic is refused and named in the message. Once it is cleared, the same config
    // with info back on is accepted.
    BrokerException ex = assertThrows(BrokerInvalidLogConfigException.class, () -> sc.setLogConfig(c));
    assertTrue(ex.getMessage().contains("debug"));
    c.clearLogTopic("debug");
    sc.setLogConfig(c);
  }

  @Test
  void badNamesAndSettingsAreRefused() throws Exception {
    assertThrows(BrokerUnknownBrokerNameException.class, () -> admin("nosuch"));
    assertThrows(BrokerUnknownBrokerNameException.class, () -> sc.setDefaultBrokerName("nosuch"));
    assertThrows(BrokerExistsException.class, () -> sc.createBroker("default", "", false));
    assertThrows(BrokerInvalidBrokerNameException.class, () -> sc.createBroker("a@b", "", false));
    assertThrows(BrokerUnknownServerException.class, () -> BrokerServerClient.startServerProcess(host));
    assertThrows(BrokerFileNotFoundException.class, () -> sc.setSSLConfig("/no/such.p12", "", "CN=x"));
    BrokerException ex = assertThrows(BrokerFailureException.class, () -> sc.setFilterCollationLocale(new Locale("xx")));
    // The unsupported locale fails with minor code 2022 rather than with a more specific
    // exception.
    assertEquals(2022, ex.getMinorCode());
  }
}
