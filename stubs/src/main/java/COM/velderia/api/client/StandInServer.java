package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Err;
import COM.velderia.api.client.ssl.StandInSSL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BAD_CERT_FILE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BROKER_EXISTS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_FILE_ACCESS_DENIED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_FILE_NOT_FOUND;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_BROKER_NAME;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_LICENSE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_LOG_CFG;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_LOCALE_NAME_NOT_POSIX;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_LOCALE_NOT_INSTALLED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_BROKER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_COMMAND;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_DN;
import static COM.velderia.api.client.StandInBroker.q;
import static COM.velderia.api.client.StandInBrokerState.acl;
import static COM.velderia.api.client.StandInBrokerState.event;
import static COM.velderia.api.client.StandInBrokerState.list;

/**
 * The server process side of the stand-in broker server (StandInBroker): the commands of server
 * sessions (BrokerServerClient, broker name "/"), the settings of the process they read and
 * change, and the server log. The caller holds the StandInBroker lock.
 * <p>
 * Settings that a real server keeps in its configuration file (SSL configuration, filter
 * collation locale) are saved by the set commands and become active when the server starts or
 * the monitor reloads its configuration. Certificate files are key stores that Java can read
 * (PKCS12 or JKS); with an active one the server serves TLS on its SSL ports (StandInBroker), the
 * certificate of the configured DN presented and the file's certificates trusted. No licence key
 * is ever accepted.
 */
class StandInServer {
  static final String VERSION = "stand-in broker server " + StandInBroker.PROTOCOL_VERSION;
  /** Message ids of the server log. */
  static final int MSG_STARTED = 1, MSG_STOPPING = 2, MSG_BROKER = 3, MSG_CONFIG = 4, MSG_LICENSE = 5;
  private static final List<String> LOG_OUTPUTS = List.of(BrokerLogConfig.LOG_OUTPUT_UNIX_SYSLOG,
      BrokerLogConfig.LOG_OUTPUT_NT_EVENT_LOG, BrokerLogConfig.LOG_OUTPUT_SNMP_TRAP);
  private static final List<String> LOG_TOPICS = List.of(BrokerLogConfig.LOG_TOPIC_ALERT,
      BrokerLogConfig.LOG_TOPIC_WARNING, BrokerLogConfig.LOG_TOPIC_INFO);
  private static final Pattern POSIX_LOCALE = Pattern.compile("([a-z]{2,3})(?:_([A-Z]{2}))?(\\.[\\w-]+)?(@\\w+)?");
  private static final String[] NO_SSL = {"", "", "", ""};

  final StandInBroker broker;
  final Log log = new Log();
  String default_broker = StandInBroker.DEFAULT_BROKER, description = "", license = "";
  boolean running, stop_requested;   // stop_requested: stopped by a server client (sv.stop)
  long started;
  private BrokerLogConfig log_config = new BrokerLogConfig();
  private BrokerAccessControlList acl = new BrokerAccessControlList();
  private String[] ssl_saved = NO_SSL, ssl_active = NO_SSL;   // file, password, DN, issuer DN
  private String ssl_error = "";                               // why TLS is not served
  String coll_saved = "", coll_active = "";                   // POSIX locale names

  StandInServer(StandInBroker broker) {
    this.broker = broker;
    try {
      for (String topic : LOG_TOPICS) log_config.setLogTopic(topic, true, null);
    } catch (BrokerException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** The server begins to listen: it runs with its saved configuration. */
  void started() {
    running = true;
    stop_requested = false;
    started = System.currentTimeMillis();
    reload();
    log('i', MSG_STARTED, "Server started on port " + broker.getPort());
  }

  /** The saved configuration becomes the active one. */
  void reload() {
    ssl_active = ssl_saved;
    coll_active = coll_saved;
    listenTLS();
  }

  /** Serves TLS with the active SSL configuration, or stops serving it; a failure is the SSL status. */
  private void listenTLS() {
    ssl_error = "";
    long context = 0;
    try {
      if (ssl_active[0].isEmpty()) {
        broker.listenTLS(null);
        return;
      }
      context = StandInSSL.createContext(ssl_active[0], ssl_active[1].getBytes(StandardCharsets.ISO_8859_1));
      if (!StandInSSL.selectEncryptionDn(context, ssl_active[2]))
        throw new IllegalStateException("no certificate with a key for " + ssl_active[2]);
      broker.listenTLS(StandInSSL.tls(context, true));
    } catch (Exception ex) {
      ssl_error = "Certificate file " + ssl_active[0] + " cannot be served: " + ex.getMessage();
      log('a', MSG_CONFIG, ssl_error);
    } finally {
      StandInSSL.destroyContext(context);
    }
  }

  /** The locale filters collate strings with; null compares them by code unit. */
  Locale collation() {
    return coll_active.isEmpty() || coll_active.equals("C") || coll_active.equals("POSIX")
        ? null : BrokerClient.getJavaLocaleFromPOSIX(coll_active);
  }

  /** Logs a message if the log configuration has its topic enabled. */
  void log(char type, int id, String text) {
    String topic = LOG_TOPICS.get("awi".indexOf(type));
    for (BrokerLogConfigEntry e : log_config.getLogTopics())
      if (e.code.equals(topic) && e.enabled) log.add(type, id, text);
  }

  static String processInfo() {
    return q(ProcessHandle.current().info().command().orElse("java")) + " " + q(System.getProperty("user.dir"));
  }

  /**
   * br.del from an administrator of the broker: the broker and its client sessions go.
   */
  void destroyBroker(Session s, int req) {
    StandInBrokerState b = s.state;
    s.send("result", req, "", null);
    broker.brokers.remove(b.name);
    broker.sessions.values().removeIf(o -> o.state == b);
    if (default_broker.equals(b.name)) default_broker = "";
    log('i', MSG_BROKER, "Broker " + b.name + " destroyed");
  }

  void command(Session s, String cmd, int req, String rest) throws Err {
    List<String> a = StandInBroker.args(rest);
    String reply = "";
    byte[] data = null;
    switch (cmd) {
      case "sv.close" -> broker.sessions.remove(s.id);
      case "sv.stop" -> {
        s.send("result", req, "", null);
        log('i', MSG_STOPPING, "Server on port " + broker.getPort() + " stopping at the request of a server client");
        stop_requested = true;
        try {
          broker.stop();
        } catch (java.io.IOException ex) {
          // already closed
        }
        return;
      }
      case "sv.version" -> reply = q(VERSION);
      case "sv.getport" -> reply = Integer.toString(broker.getPort());
      case "sv.getprocinfo" -> reply = processInfo();
      case "sv.getdesc" -> reply = q(description);
      case "sv.setdesc" -> description = a.get(0);
      case "sv.listbr" -> {
        StringBuilder b = new StringBuilder().append(broker.brokers.size());
        for (StandInBrokerState br : broker.brokers.values())
          b.append(' ').append(q(br.name)).append(' ')
              .append(q(br.brokerAdmin.territory == null ? "" : br.brokerAdmin.territory.name)).append(' ').append(q(br.description));
        reply = b.toString();
      }
      case "sv.newbr" -> {
        String name = a.get(0);
        if (broker.brokers.containsKey(name)) throw new Err(AWPR_ERROR_BROKER_EXISTS);
        if (name.isEmpty() || name.length() > 255 || name.startsWith("#")
            || !name.chars().allMatch(ch -> ch >= ' ' && ch != 127 && ":@/\\".indexOf(ch) < 0))
          throw new Err(AWPR_ERROR_INVALID_BROKER_NAME);
        StandInBrokerState b = new StandInBrokerState(broker, name);
        b.description = a.get(1);
        broker.brokers.put(name, b);
        if (a.contains("-default")) default_broker = name;
        log('i', MSG_BROKER, "Broker " + name + " created");
      }
      case "sv.getdefbr" -> reply = q(default_broker);
      case "sv.setdefbr" -> {
        if (!a.get(0).isEmpty() && !broker.brokers.containsKey(a.get(0))) throw new Err(AWPR_ERROR_UNKNOWN_BROKER);
        default_broker = a.get(0);
        log('i', MSG_BROKER, "Default broker set to \"" + default_broker + "\"");
      }
      case "sv.stats", "sv.ustats", "sv.sstats" -> data = stats(cmd);
      case "sv.getlogcfg" -> {
        StringBuffer b = new StringBuffer();
        log_config.appendString(b);
        reply = b.substring(1);
      }
      case "sv.setlogcfg" -> {
        BrokerLogConfig c;
        try {
          c = BrokerLogConfig.createFromString(rest);
        } catch (BrokerException ex) {
          throw new Err(AWPR_ERROR_INVALID_LOG_CFG, rest.trim());
        }
        List<String> unknown = new ArrayList<>();
        for (BrokerLogConfigEntry e : c.getLogOutputs())
          if (!LOG_OUTPUTS.contains(e.code)) unknown.add(e.code);
        for (BrokerLogConfigEntry e : c.getLogTopics())
          if (!LOG_TOPICS.contains(e.code)) unknown.add(e.code);
        if (!unknown.isEmpty()) throw new Err(AWPR_ERROR_INVALID_LOG_CFG, String.join(", ", unknown));
        log_config = c;
        log('i', MSG_CONFIG, "Log configuration changed");
      }
      case "sv.logstats", "sv.getlogmsgs", "sv.prunelog" -> reply = log.command(cmd, a);
      case "sv.getlicense" -> reply = q(license);
      case "sv.setlicense" -> {
        // the stand-in never accepts a licence key
        log('w', MSG_LICENSE, "Licence key refused");
        throw new Err(AWPR_ERROR_INVALID_LICENSE);
      }
      case "sv.getdnal" -> reply = acl(acl);
      case "sv.setdnal" -> {
        acl = acl(a, new int[1]);
        log('i', MSG_CONFIG, "Administrative access control list changed");
      }
      case "sv.getsslcfg" -> {
        String[] c = a.contains("-saved") ? ssl_saved : ssl_active;
        reply = q(c[0]) + " " + q(c[2]) + " " + q(c[3]);
      }
      case "sv.setsslcfg" -> {
        ssl_saved = sslConfig(a.get(0), a.get(1), a.get(2));
        log('i', MSG_CONFIG, "SSL configuration saved");
      }
      case "sv.certdns", "sv.rootdns" -> {
        // the names of the key store's own certificates, or of its trusted roots
        long context = open(a.get(0), a.get(1));
        try {
          reply = list(Arrays.asList(cmd.equals("sv.certdns") ? StandInSSL.getDnList(context) : StandInSSL.getTRList(context)));
        } finally {
          StandInSSL.destroyContext(context);
        }
      }
      case "sv.getsslstat" -> reply = ssl_active[0].isEmpty() ? q("disabled") + " " + q("")
          : !ssl_error.isEmpty() ? q("error") + " " + q("") + " " + q(ssl_error)
          : q("enabled") + " " + q(StandInSSL.isExportLibrary() ? "usexport" : "usdomestic");
      case "sv.getfiltcoll" -> reply = q(a.contains("-saved") ? coll_saved : coll_active);
      case "sv.setfiltcoll" -> {
        String posix = a.get(0);
        Matcher m = POSIX_LOCALE.matcher(posix);
        if (!posix.isEmpty() && !posix.equals("C") && !posix.equals("POSIX")) {
          if (!m.matches()) throw new Err(AWPR_ERROR_LOCALE_NAME_NOT_POSIX);
          Locale l = new Locale(m.group(1), m.group(2) == null ? "" : m.group(2));
          if (!Arrays.asList(Locale.getAvailableLocales()).contains(l)) throw new Err(AWPR_ERROR_LOCALE_NOT_INSTALLED);
        }
        coll_saved = posix;
        log('i', MSG_CONFIG, "Filter collation locale saved: \"" + posix + "\"");
      }
      default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
    }
    s.send("result", req, reply, data);
  }

  /**
   * A certificate file, its password and the distinguished name of a certificate in it; the
   * result keeps the issuer's name as well. An empty file name clears the configuration.
   */
  private static String[] sslConfig(String file, String password, String dn) throws Err {
    if (file.isEmpty()) return NO_SSL;
    long context = open(file, password);
    try {
      if (!StandInSSL.isDnAvailable(context, dn)) throw new Err(AWPR_ERROR_UNKNOWN_DN);
      return new String[] {file, password, dn, StandInSSL.getCertificateForDn(context, dn).getIssuerDn()};
    } catch (RuntimeException ex) {
      throw new Err(AWPR_ERROR_UNKNOWN_DN);             // not a distinguished name, or not the one of a key
    } finally {
      StandInSSL.destroyContext(context);
    }
  }

  /** Opens a certificate file (StandInSSL's context); the caller destroys the context. */
  private static long open(String file, String password) throws Err {
    File f = new File(file);
    if (!f.isFile()) throw new Err(AWPR_ERROR_FILE_NOT_FOUND);
    if (!f.canRead()) throw new Err(AWPR_ERROR_FILE_ACCESS_DENIED);
    try {
      return StandInSSL.createContext(file, password.getBytes(StandardCharsets.ISO_8859_1));
    } catch (RuntimeException ex) {
      throw new Err(AWPR_ERROR_BAD_CERT_FILE);             // wrong password or not a key store
    }
  }

  /** The statistics events of the server: counted from the state of its brokers. */
  private byte[] stats(String cmd) {
    int clients = 0, subs = 0, groups = 0, types = 0, txs = 0, queued = 0;
    long bytes = 0;
    for (StandInBrokerState b : broker.brokers.values()) {
      clients += b.clients.size();
      groups += b.groups.size();
      types += b.types.size();
      txs += b.txs.size();
      for (StandInBrokerState.Client c : b.clients.values()) {
        subs += c.subs.size();
        queued += c.queue.size();
        for (StandInBrokerState.Queued e : c.queue) bytes += e.pub.data.length;
      }
    }
    BrokerEvent e = switch (cmd) {
      case "sv.stats" -> event("Server::Stats", "brokers", broker.brokers.size(), "sessions", broker.sessions.size(),
          "startTime", new BrokerDate(new Date(started)), "uptime", System.currentTimeMillis() - started);
      case "sv.ustats" -> event("Server::UsageStats", "clientGroups", groups, "eventTypes", types, "clients", clients,
          "subscriptions", subs, "transactions", txs);
      default -> event("Server::StorageStats", "queuedEvents", queued, "queuedBytes", bytes, "logEntries", log.entries.size());
    };
    return e.toBinData();
  }

  /**
   * A log of a server or of the monitor: entries of a time in seconds, a type ('a'lert,
   * 'w'arning, 'i'nfo), a message id and a text.
   */
  static final class Log {
    record Entry(long time, char type, int id, String text) { }

    final List<Entry> entries = new ArrayList<>();

    void add(char type, int id, String text) {
      entries.add(new Entry(System.currentTimeMillis() / 1000, type, id, text));
    }

    /**
     * sv.logstats port; sv.getlogmsgs port from num locale ASCII|Unicode; sv.prunelog port
     * older_than 0. Times are in seconds.
     */
    String command(String cmd, List<String> a) {
      switch (cmd) {
        case "sv.logstats" -> {
          return entries.size() + (entries.isEmpty() ? " 0 0"
              : " " + entries.get(0).time + " " + entries.get(entries.size() - 1).time);
        }
        case "sv.prunelog" -> {
          long before = Long.parseLong(a.get(1));
          entries.removeIf(e -> e.time < before);
          return "";
        }
        default -> {
          long from = Long.parseLong(a.get(1));
          int num = Integer.parseInt(a.get(2)), n = 0;
          boolean ascii = a.get(4).equals("ASCII");
          StringBuilder b = new StringBuilder();
          for (Entry e : entries) {
            if (e.time < from) continue;
            if (n == num) break;
            n++;
            String text = ascii ? e.text.replaceAll("[^\\x00-\\x7f]", "?") : e.text;
            b.append(' ').append(e.time).append(' ')
                .append(e.type == 'a' ? "Alert" : e.type == 'w' ? "Warning" : "Info")
                .append(" #").append(e.id).append(' ').append(q(text));
          }
          return n + b.toString();
        }
      }
    }
  }
}
