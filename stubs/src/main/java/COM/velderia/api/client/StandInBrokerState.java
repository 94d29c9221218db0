package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.security.auth.x500.X500Principal;
import javax.transaction.xa.XAResource;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BAD_ACK;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BAD_FORMAT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_ALREADY_LOCKED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_CONTENTION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_NO_SHARE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_DN_FORMAT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_EXISTS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GROUP_EXISTS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_STATE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_SUBSCRIPTION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_TYPE_NAME;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_VALUE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_LABEL_NO_ID;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_LOCK_HELD_BY_OTHER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_MANUAL_INCREMENT_OF_AUTOMATIC;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_NO_PERMISSION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_CLOSED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_EXTERNALID_EXISTS_PREPARED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_HEURROLLBACK;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_INVALID_STATE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_UNABLE_TO_REOPEN;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_UNKNOWN;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_CLIENT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_CLIENTGROUP;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_COMMAND;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_INFOSET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_SUBS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_TYPE;
import static COM.velderia.api.client.StandInBroker.q;

/**
 * One named broker of the stand-in broker server (StandInBroker): its client groups, event types,
 * clients with their subscriptions and queues, and transactions. It answers the commands of the
 * client sessions attached to it; the caller holds the StandInBroker lock.
 * <p>
 * It starts with one client group, "admin", whose clients may use the administration commands,
 * and the event types the library itself builds events of (Adapter::ack, Adapter::error,
 * Adapter::beginTransaction, Adapter::endTransaction). Everything else is created through
 * BrokerAdminClient. A client's access label is the one the label table (StandInLabels) gives the
 * user of its session; a group that requires labels admits only a session whose user has one.
 */
class StandInBrokerState {
  static final String ADMIN_GROUP = "admin";
  private static final String[] SEED_TYPES = {
    "E~Adapter::ack{1}~", "E~Adapter::error{1}~",
    "E~Adapter::beginTransaction{1}~requiredLevel{i},participants{S{s}},wantAck{b}",
    "E~Adapter::endTransaction{1}~mode{i},wantAck{b}"};
  static final int TX_OPEN = 1, TX_ENDED = 2, TX_PREPARED = 3, TX_CLOSED = 4;
  /** Required encryption levels: their words in commands and their flags in replies. */
  static final List<String> CRYPT = List.of("none", "export", "domestic");
  static final String[] CRYPT_FLAGS = {"-crypt-none", "-crypt-exp", "-crypt-dom"};

  final StandInBroker server;
  final String name;
  String description = "";
  final Map<String, Group> groups = new TreeMap<>();
  final Map<String, EventType> types = new TreeMap<>();
  final Map<String, Client> clients = new LinkedHashMap<>();
  final Map<Integer, Tx> txs = new LinkedHashMap<>();
  private final String unique = Long.toString(System.currentTimeMillis(), 36);
  final StandInQueueBrowsers browsers = new StandInQueueBrowsers(this);
  final StandInAdmin admin = new StandInAdmin(this);
  final StandInBrokerAdmin brokerAdmin = new StandInBrokerAdmin(this);   // broker, event log, traces, territory
  private int next_tx = 1, next_client = 1, next_unique = 1;

  /**
   * An error reply: "error sess req code text".
   */
  static final class Err extends Exception {
    final int code;
    final String text;

    Err(int code) {
      this(code, "");
    }

    Err(int code, String text) {
      super(code + " " + text, null, false, false);
      this.code = code;
      this.text = text;
    }
  }

  static final class Group {
    final String name;
    final boolean explicit_destroy;    // "-ed"; "-id" clients go when their last session ends
    final String storage;
    final Set<String> can_publish = new TreeSet<>(), can_subscribe = new TreeSet<>();
    final Set<String> log_publish = new TreeSet<>(), log_acknowledge = new TreeSet<>();
    String desc = "";
    int crypt;                         // required encryption: 0 none, 1 export, 2 domestic
    boolean label_required, system;    // system: one the stand-in made itself
    BrokerAccessControlList acl = new BrokerAccessControlList();

    Group(String name, boolean explicit_destroy, String storage) {
      this.name = name;
      this.explicit_destroy = explicit_destroy;
      this.storage = storage;
    }
  }

  static final class EventType {
    String name, storage, code, desc;  // storage: "-v", "-p" or "-g" and the validation letter
    int ttl;
    BrokerTypeDef def;                 // parsed from code
    final Map<String, byte[]> infosets = new TreeMap<>();
  }

  final class Client {
    final String id, app;
    final Group group;
    final boolean shared;
    final int redelivery;              // 0 not counted, 1 automatic, 2 manual
    int share_limit = -1;
    long next_seqn = 1, last_pub_seqn;
    byte[] infoset;
    String user = "", auth = "", order = "Publisher";   // as BrokerAdminClient.createClient gave them
    boolean forced, auto_control_label;
    short[] label;                     // the access label; null if it has none
    final long created = System.currentTimeMillis();
    final List<Session> sessions = new ArrayList<>();
    final List<Sub> subs = new ArrayList<>();
    final List<Queued> queue = new ArrayList<>();   // in receipt order; waiting and outstanding

    Client(String id, Group group, String app, boolean shared, int redelivery) {
      this.id = id;
      this.group = group;
      this.app = app;
      this.shared = shared;
      this.redelivery = redelivery;
    }
  }

  static final class Sub {
    int id;
    String type, filter;
    BrokerFilter compiled;             // null for an empty filter
  }

  /** A published event on its way. */
  static final class Pub {
    final String type, dest;
    final byte[] data;
    BrokerEvent event;                 // unpacked for filters when first needed
    int scope;                         // 0 anywhere, 1 the territory (-L1), 2 this broker (-L2), 3 from another broker
                                       // or the broker's own (StandInTerritory), passed on no further

    Pub(String type, byte[] data, String dest) {
      this.type = type;
      this.data = data;
      this.dest = dest;
    }
  }

  /** An event in a client's queue. */
  static final class Queued {
    final Client to;
    final long seqn;
    Pub pub;                           // a locked queue browser may replace it
    final int[] sub_ids;
    final long time = System.currentTimeMillis();
    int redeliveries;
    Session out;                       // the session it was delivered to; null while waiting
    Tx tx;                             // the transaction holding its acknowledgement

    Queued(Client to, Pub pub, int[] sub_ids) {
      this.to = to;
      this.seqn = to.next_seqn++;
      this.pub = pub;
      this.sub_ids = sub_ids;
    }
  }

  static final class Tx {
    final int id;
    String ext;
    int state = TX_OPEN, timeout;
    boolean rollback_only;
    final Client owner;
    final long started = System.currentTimeMillis();
    long prepared;
    final List<Pub> pubs = new ArrayList<>();
    final List<Queued> acks = new ArrayList<>();

    Tx(int id, String ext, Client owner) {
      this.id = id;
      this.ext = ext;
      this.owner = owner;
    }
  }

  StandInBrokerState(StandInBroker server, String name) {
    this.server = server;
    this.name = name;
    groups.put(ADMIN_GROUP, systemGroup(ADMIN_GROUP));
    for (String code : SEED_TYPES) {
      EventType t = newType(code);
      types.put(t.name, t);
    }
  }

  /** A client group the stand-in makes itself (admin, and eventLog in a territory). */
  static Group systemGroup(String name) {
    Group g = new Group(name, false, "-v");
    g.system = true;
    return g;
  }

  /** A volatile event type without a description, named by its code, which must be good. */
  static EventType newType(String code) {
    EventType t = new EventType();
    t.code = code;
    t.storage = "-v";
    t.desc = "";
    try {
      t.def = BrokerTypeCache.makeTypeDefEntry(code, null, null);
    } catch (BrokerException ex) {
      throw new IllegalStateException(ex);
    }
    t.name = t.def.getTypeName();
    return t;
  }

  // ---------------------------------------------------------------------------------------------
  // sessions

  /**
   * Attaches a new client session: "new|get id group app [options] n (key value)*", the pairs
   * its platform info. Returns the reply: the client id, group and application name.
   */
  String init(Session s, List<String> t) throws Err {
    boolean create = t.get(0).equals("new"), shared = false, forced = false;
    String id = t.get(1);
    int redelivery = 0, i;
    for (i = 4; i < t.size() && t.get(i).startsWith("-"); i++) {
      switch (t.get(i)) {
        case "-shared_queue" -> shared = true;
        case "-forced_reconnect" -> forced = true;
        case "-redelivery_count" -> redelivery = t.get(++i).equals("Automatic") ? 1 : 2;
        case "-keep_alive" -> i += 2;
        default -> i++;                // -event_order, -label-hint, -locale
      }
    }
    for (int n = Integer.parseInt(t.get(i)); n > 0; n--, i += 2) s.platform.put(t.get(i + 1), t.get(i + 2));
    short[] label = server.labels.label(s.conn.sock);
    Client c = clients.get(id);
    Group g = create ? groups.get(t.get(2)) : (c == null) ? null : c.group;
    if (create && c != null) throw new Err(AWPR_ERROR_EXISTS);
    if (g == null) throw new Err(create ? AWPR_ERROR_UNKNOWN_CLIENTGROUP : AWPR_ERROR_UNKNOWN_CLIENT);
    if (g.label_required && label == null) throw new Err(AWPR_ERROR_LABEL_NO_ID);   // the session's user has no access label
    if (create) {
      while (id.isEmpty() || clients.containsKey(id)) id = "#" + next_client++;
      c = new Client(id, g, t.get(3), shared, redelivery);
      clients.put(id, c);
    } else if (!c.sessions.isEmpty()) {
      if (c.shared) {
        if (c.share_limit != -1 && c.sessions.size() >= c.share_limit) throw new Err(75);
      } else if (forced) {
        for (Session o : new ArrayList<>(c.sessions)) close(o);
        clients.put(c.id, c);          // the last close may have taken it away
      } else {
        throw new Err(AWPR_ERROR_CLIENT_CONTENTION);
      }
    }
    if (label != null) c.label = label;
    s.state = this;
    s.client = c;
    c.sessions.add(s);
    brokerAdmin.connected(s, create);
    return q(c.id) + " " + q(c.group.name) + " " + q(c.app);
  }

  /**
   * A session ends: its delivered, unacknowledged events wait again; with the last session the
   * client's open transactions abort and a destroy-on-disconnect client goes.
   */
  void close(Session s) {
    Client c = s.client;
    admin.closed(s);
    server.sessions.remove(s.id);
    c.sessions.remove(s);
    s.events_req = 0;
    for (Queued e : c.queue)
      if (e.out == s) requeue(e);
    if (c.sessions.isEmpty()) {
      for (Tx x : txs.values())
        if (x.owner == c && x.state < TX_PREPARED) abort(x);
      if (!c.group.explicit_destroy) clients.remove(c.id);
    } else {
      pump(c);
    }
    brokerAdmin.closed(s, c);
  }

  void destroy(Client c) {
    clients.remove(c.id);
    for (Session o : new ArrayList<>(c.sessions)) close(o);
  }

  // ---------------------------------------------------------------------------------------------
  // commands

  void command(Session s, String cmd, int req, String rest, byte[] data) throws Err {
    Client c = s.client;
    List<String> a = StandInBroker.args(rest);
    if (cmd.startsWith("cg.") || cmd.startsWith("et.") || cmd.equals("br.listcg") || cmd.equals("br.del")) checkAdmin(s);
    if (admin.command(s, cmd, req, a, data)) return;
    if (brokerAdmin.command(s, cmd, req, a)) return;
    String reply = "";
    switch (cmd) {
      case "nop" -> { }
      case "close", "destroy" -> {
        s.send("result", req, "", null);
        if (cmd.equals("close")) close(s);
        else destroy(c);
        return;
      }
      case "broker" -> reply = q(name);
      case "getfiltcoll" -> reply = q(server.sv.coll_active);
      case "br.del" -> {
        server.sv.destroyBroker(s, req);
        return;
      }
      case "cl.getuniqueid" -> reply = unique + "." + next_unique++;
      case "cl.label" -> {
        short[] label = server.labels.label(s.conn.sock);
        if (label == null) throw new Err(AWPR_ERROR_LABEL_NO_ID);     // the session's user has no access label
        c.label = label;
      }
      case "cl.getlabel" -> {
        if (c.label == null) throw new Err(AWPR_ERROR_LABEL_NO_ID);
        StringBuilder b = new StringBuilder().append(c.label.length);
        for (short n : c.label) b.append(' ').append(n);
        reply = b.toString();
      }
      case "cl.ctrllabel" -> c.auto_control_label = Boolean.parseBoolean(a.get(0));
      case "pubseqn" -> reply = Long.toString(c.last_pub_seqn);
      case "canpub", "cansub" -> {
        if (!types.containsKey(a.get(0))) throw new Err(AWPR_ERROR_UNKNOWN);
        reply = Boolean.toString(
            (cmd.equals("canpub") ? c.group.can_publish : c.group.can_subscribe).contains(a.get(0)));
      }
      case "etnames" -> {
        List<String> names = new ArrayList<>();
        for (String n : types.keySet())
          if (a.isEmpty() || scope(n).equals(a.get(0))) names.add(n);
        if (!a.isEmpty() && names.isEmpty()) throw new Err(AWPR_ERROR_UNKNOWN);
        reply = list(names);
      }
      case "etfams" -> {
        Set<String> scopes = new TreeSet<>();
        for (String n : types.keySet())
          if (!scope(n).isEmpty()) scopes.add(scope(n));
        reply = list(scopes);
      }
      case "etcanpub" -> reply = list(c.group.can_publish);
      case "etcansub" -> reply = list(c.group.can_subscribe);
      case "etlogpub" -> reply = list(c.group.log_publish);
      case "etlogack" -> reply = list(c.group.log_acknowledge);
      case "etkeys" -> reply = list(type(a.get(0)).infosets.keySet());
      case "etinfo" -> {
        EventType t = type(a.get(0));
        for (String n : a.subList(1, a.size()))
          if (!t.infosets.containsKey(n)) throw new Err(AWPR_ERROR_UNKNOWN_INFOSET);
        for (int i = 1; i < a.size(); i++)
          s.send("result", req, Integer.toString(a.size() - 1 - i), t.infosets.get(a.get(i)));
        if (a.size() == 1) s.send("result", req, "0", null);
        return;
      }
      case "br.etdefs" -> {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String name : a.isEmpty() ? types.keySet() : a) {
          EventType t = types.get(name);
          if (t == null) continue;
          n++;
          b.append(' ').append(q(t.name)).append(' ').append(t.storage).append(" 0 ").append(t.ttl)
              .append(' ').append(q(t.code)).append(' ').append(q(t.desc));
        }
        if (n == 0) throw new Err(AWPR_ERROR_UNKNOWN_TYPE);
        reply = n + b.toString();
      }
      case "cl.getinfo" -> {
        s.send("result", req, "", c.infoset);
        return;
      }
      case "subs", "delsubs", "clearq", "maxshare" -> reply = onClient(c, cmd, a);
      case "events", "resend" -> {
        events(s, cmd, req, a);
        return;
      }
      case "qsize" -> {
        int n = 0;
        for (Queued e : c.queue)
          if (e.out == null) n++;
        reply = Integer.toString(n);
      }
      case "getmaxshare" -> reply = Integer.toString(c.share_limit);
      case "cg.new" -> {
        if (groups.containsKey(a.get(0))) throw new Err(AWPR_ERROR_GROUP_EXISTS);
        if (!a.get(1).equals("-id") && !a.get(1).equals("-ed")) throw new Err(AWPR_ERROR_INVALID_VALUE);
        groups.put(a.get(0), new Group(a.get(0), a.get(1).equals("-ed"), a.get(2)));
      }
      case "cg.setcanpub", "cg.setcansub" -> {
        Set<String> names = group(a.get(0)).can_subscribe;
        if (cmd.equals("cg.setcanpub")) names = group(a.get(0)).can_publish;
        for (String n : a.subList(1, a.size()))
          if (!types.containsKey(n)) throw new Err(AWPR_ERROR_UNKNOWN_TYPE, q(n));
        names.clear();
        names.addAll(a.subList(1, a.size()));
      }
      case "cg.getcanpub" -> reply = list(group(a.get(0)).can_publish);
      case "cg.getcansub" -> reply = list(group(a.get(0)).can_subscribe);
      case "br.listcg" -> {
        if (!a.isEmpty() && !types.containsKey(a.get(1))) throw new Err(AWPR_ERROR_UNKNOWN_TYPE);
        List<String> names = new ArrayList<>();
        for (Group g : groups.values()) {
          Set<String> l = a.isEmpty() ? null : switch (a.get(0)) {
            case "-canpub" -> g.can_publish;
            case "-cansub" -> g.can_subscribe;
            case "-canlogpub" -> g.log_publish;
            default -> g.log_acknowledge;
          };
          if (l == null || l.contains(a.get(1))) names.add(g.name);
        }
        reply = list(names);
      }
      case "et.setdef" -> setTypeDefs(a);
      case "et.setinfo" -> {
        EventType t = type(a.get(0));
        for (int i = 1, off = 0; i + 1 < a.size(); i += 2)
          t.infosets.put(a.get(i), Arrays.copyOfRange(data, off, off += Integer.parseInt(a.get(i + 1))));
      }
      case "cl.qbrowsebegin", "cl.qbrowsepos", "cl.qbrowsesetfilt", "cl.qbrowsegetfilt", "cl.qbrowse",
          "cl.qbrowseend", "cl.qbrowsemod", "cl.qbrowsedel", "cl.qbrowseins" -> {
        browsers.command(s, cmd, req, a, data);
        return;
      }
      default -> reply = cmd.startsWith("tx.") ? transaction(s, cmd, a, rest) : clientCommand(s, cmd, a, data);
    }
    s.send("result", req, reply, null);
  }

  /**
   * Commands that change the client's subscriptions, queue or published events; all reply with
   * an empty result.
   */
  private String clientCommand(Session s, String cmd, List<String> a, byte[] data) throws Err {
    Client c = s.client;
    switch (cmd) {
      case "cl.setinfo" -> c.infoset = data;
      case "canreq" -> {
        if (s.events_req == Integer.parseInt(a.get(0))) s.events_req = 0;
      }
      case "ack" -> acknowledge(s, outstanding(s, Long.parseLong(a.get(0))), Long.parseLong(a.get(1)));
      case "selack" -> acknowledge(s, selected(s, a.subList(2, a.size()), AWPR_ERROR_BAD_ACK), Long.parseLong(a.get(0)));
      case "nack" -> {
        for (Queued e : selected(s, a.subList(2, a.size()), AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER)) requeue(e);
        pump(c);
      }
      case "incrdcount" -> {
        if (c.redelivery != 2)
          throw new Err(c.redelivery == 1 ? AWPR_ERROR_MANUAL_INCREMENT_OF_AUTOMATIC : AWPR_ERROR_INVALID_STATE);
        find(c, Long.parseLong(a.get(0)), false, AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER).redeliveries++;
      }
      case "publish", "deliver" -> {
        Pub p = pub(c, a.get(0), data);
        p.scope = brokerAdmin.scope(a.size() > 3 ? a.get(3) : "");
        submit(s, List.of(p), Long.parseLong(a.get(2)), Long.parseLong(a.get(1)), null);
      }
      case "multipub" -> multipub(s, a, data);
      case "newsubs" -> newSubscriptions(c, a);
      default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
    }
    return "";
  }

  /**
   * The commands on a client's subscriptions, queue and share limit, which an administrator may
   * send for it as well (StandInAdmin: "cl." before the command and the client id before its
   * arguments).
   */
  String onClient(Client c, String cmd, List<String> a) throws Err {
    switch (cmd) {
      case "subs" -> {
        StringBuilder b = new StringBuilder().append(c.subs.size());
        for (Sub sub : c.subs)
          b.append(' ').append(sub.id).append(' ').append(q(sub.type)).append(' ').append(q(sub.filter));
        return b.toString();
      }
      case "delsubs" -> {
        List<Sub> gone = new ArrayList<>();
        for (int i = 0; i < a.size() / 2; i++) {
          Sub sub = findSub(c, a.get(2 * i), a.get(2 * i + 1));
          if (sub == null) throw new Err(AWPR_ERROR_UNKNOWN_SUBS, String.format("%-2d %d", a.size() / 2, i));
          gone.add(sub);
        }
        c.subs.removeAll(gone);
      }
      case "clearq" -> c.queue.removeIf(e -> e.out == null && e.tx == null);
      default -> {                     // maxshare
        int limit = Integer.parseInt(a.get(0));
        if (limit < -1 || limit == 0) throw new Err(AWPR_ERROR_INVALID_VALUE);
        if (!c.shared) throw new Err(AWPR_ERROR_CLIENT_NO_SHARE);
        c.share_limit = limit;
      }
    }
    return "";
  }

  private static String scope(String type_name) {
    int i = type_name.lastIndexOf("::");
    return (i < 0) ? "" : type_name.substring(0, i);
  }

  static String list(Collection<String> names) {
    StringBuilder b = new StringBuilder().append(names.size());
    for (String n : names) b.append(' ').append(q(n));
    return b.toString();
  }

  EventType type(String name) throws Err {
    EventType t = types.get(name);
    if (t == null) throw new Err(AWPR_ERROR_UNKNOWN_TYPE);
    return t;
  }

  Group group(String name) throws Err {
    Group g = groups.get(name);
    if (g == null) throw new Err(AWPR_ERROR_UNKNOWN_CLIENTGROUP);
    return g;
  }

  /** Only clients of the admin group may administer the broker. */
  void checkAdmin(Session s) throws Err {
    if (s.client.group != groups.get(ADMIN_GROUP)) throw new Err(AWPR_ERROR_NO_PERMISSION);
  }

  /**
   * Refuses a lock on the client's queue while a queue lock (StandInAdmin) or a locked browser
   * (StandInQueueBrowsers) holds it: 409 if the session's client holds it, 405 if another does.
   */
  void checkUnlocked(Session s, Client t) throws Err {
    Session o = (admin.holder(t) != null) ? admin.holder(t) : browsers.holder(t);
    if (o != null) throw new Err(o.client == s.client ? AWPR_ERROR_CLIENT_ALREADY_LOCKED : AWPR_ERROR_LOCK_HELD_BY_OTHER);
  }

  /** The word's index in the list; 44 if it is not there. */
  static int word(List<String> words, String w) throws Err {
    if (!words.contains(w)) throw new Err(AWPR_ERROR_INVALID_VALUE);
    return words.indexOf(w);
  }

  /**
   * "n user* m auth*" from a.get(i[0]) on, which moves past it, read as BrokerAccessControlList
   * reads it; 31 unless all are distinguished names.
   */
  static BrokerAccessControlList acl(List<String> a, int[] i) throws Err {
    try {
      BrokerAccessControlList l = BrokerAccessControlList.createFromString(
          String.join(" ", a.subList(i[0], a.size()).stream().map(StandInBroker::q).toList()));
      for (String[] names : new String[][] {l.getUserNames(), l.getAuthNames()})
        for (String n : names) new X500Principal(n);
      i[0] += 2 + l.getUserNames().length + l.getAuthNames().length;
      return l;
    } catch (BrokerException | RuntimeException ex) {
      throw new Err(AWPR_ERROR_DN_FORMAT);
    }
  }

  /** An access control list as a reply: "n user* m auth*". */
  static String acl(BrokerAccessControlList l) {
    StringBuffer b = new StringBuffer();
    l.appendString(b);
    return b.substring(1);
  }

  /**
   * An event of the stand-in's own (statistics, territory changes, transactions) from (field name,
   * String|Integer|Long|Boolean|BrokerDate|BrokerEvent[] value) pairs.
   */
  static BrokerEvent event(String type, Object... fields) {
    try {
      BrokerEvent e = new BrokerEvent(null, type);
      for (int i = 0; i < fields.length; i += 2) {
        String f = (String) fields[i];
        if (fields[i + 1] instanceof String v) e.setStringField(f, v);
        else if (fields[i + 1] instanceof Integer v) e.setIntegerField(f, v);
        else if (fields[i + 1] instanceof Long v) e.setLongField(f, v);
        else if (fields[i + 1] instanceof Boolean v) e.setBooleanField(f, v);
        else if (fields[i + 1] instanceof BrokerDate v) e.setDateField(f, v);
        else e.setStructSeqFieldFromEvents(f, 0, 0, ((BrokerEvent[]) fields[i + 1]).length, (BrokerEvent[]) fields[i + 1]);
      }
      return e;
    } catch (BrokerException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * et.setdef: (name storage[validation] ttl code description)*. The code must parse and name
   * an event type of that name.
   */
  void setTypeDefs(List<String> a) throws Err {
    List<EventType> defs = new ArrayList<>();
    for (int i = 0; i + 4 < a.size(); i += 5) {
      EventType t = new EventType();
      t.name = a.get(i);
      t.storage = a.get(i + 1);
      t.code = a.get(i + 3);
      t.desc = a.get(i + 4);
      try {
        BrokerPacked.validateEventTypeName(t.name);
      } catch (BrokerException ex) {
        throw new Err(AWPR_ERROR_INVALID_TYPE_NAME);
      }
      if (!t.storage.matches("-[vpg][ON]?")) throw new Err(AWPR_ERROR_INVALID_VALUE);
      t.ttl = Integer.parseInt(a.get(i + 2));
      try {
        t.def = BrokerTypeCache.makeTypeDefEntry(t.code, null, null);
        if (t.def.getFieldTypeInternal(null) != BrokerTypeDef.FIELD_TYPE_EVENT
            || !t.name.equals(t.def.getTypeName())) throw new Err(AWPR_ERROR_BAD_FORMAT);
      } catch (BrokerException ex) {
        throw new Err(AWPR_ERROR_BAD_FORMAT);
      }
      defs.add(t);
    }
    for (EventType t : defs) {
      EventType old = types.put(t.name, t);
      if (old != null) t.infosets.putAll(old.infosets);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // subscriptions and routing

  private Sub findSub(Client c, String type, String filter) {
    for (Sub sub : c.subs)
      if (sub.type.equals(type) && sub.filter.equals(filter)) return sub;
    return null;
  }

  /**
   * newsubs: (sub_id type filter)*. Every entry is checked before any is added; an entry that
   * already exists is reported after the others are added.
   */
  void newSubscriptions(Client c, List<String> a) throws Err {
    int n = a.size() / 3, exists = -1;
    Sub[] subs = new Sub[n];
    for (int i = 0; i < n; i++) {
      Sub sub = subs[i] = new Sub();
      sub.id = Integer.parseInt(a.get(3 * i));
      sub.type = a.get(3 * i + 1);
      sub.filter = a.get(3 * i + 2);
      String info = null;
      if (!types.containsKey(sub.type)) info = "etunknown";
      else if (!c.group.can_subscribe.contains(sub.type)) info = "noperm";
      else {
        try {
          sub.compiled = compile(types.get(sub.type), sub.filter);
        } catch (BrokerException ex) {
          info = "badfilter";
        }
      }
      if (info != null) throw new Err(AWPR_ERROR_INVALID_SUBSCRIPTION, n + " " + i + " " + info);
    }
    for (int i = 0; i < n; i++) {
      if (findSub(c, subs[i].type, subs[i].filter) == null) c.subs.add(subs[i]);
      else if (exists < 0) exists = i;
    }
    if (exists >= 0) throw new Err(AWPR_ERROR_INVALID_SUBSCRIPTION, n + " " + exists + " subexist");
  }

  /** A filter on the event type, collated as the server's filter collation says; null if empty. */
  BrokerFilter compile(EventType t, String filter) throws BrokerException {
    return filter.isEmpty() ? null : new BrokerFilter(t.def, t.name, filter, server.sv.collation());
  }

  /**
   * Checks a published event and stamps the publisher's id into its envelope. The destination
   * of a delivered event is the envelope's destId.
   */
  private Pub pub(Client c, String type, byte[] data) throws Err {
    if (!types.containsKey(type)) throw new Err(AWPR_ERROR_UNKNOWN_TYPE);
    if (!c.group.can_publish.contains(type)) throw new Err(AWPR_ERROR_NO_PERMISSION);
    boolean allow = BrokerPacked.allowSetEnvelope(true);
    try {
      String dest = (String) NativePacker.getEnvelopeFieldValue("destId", data);
      StandInTerritory terr = brokerAdmin.territory;
      if (dest != null && !clients.containsKey(dest) && (terr == null || terr.holder(dest) == null))
        throw new Err(AWPR_ERROR_UNKNOWN_CLIENT);
      BrokerEvent e = BrokerEvent.fromBinData(null, data);
      e.setUCStringField("_env.pubId", c.id);
      return new Pub(type, e.toBinData(), dest);
    } catch (BrokerException | NativePackerException ex) {
      throw new Err(AWPR_ERROR_BAD_FORMAT);
    } finally {
      BrokerPacked.allowSetEnvelope(allow);
    }
  }

  /**
   * Publishes now, or at commit when a transaction is given.
   */
  private void submit(Session s, List<Pub> pubs, long tx, long pub_seqn, List<Queued> acks)
      throws Err {
    Tx x = (tx == 0) ? null : openTx(tx);
    if (pub_seqn != 0) s.client.last_pub_seqn = pub_seqn;
    if (acks != null) acknowledge(s, acks, tx);
    if (x != null) x.pubs.addAll(pubs);
    else for (Pub p : pubs) route(p);
  }

  /**
   * multipub: tx [-L1|-L2] [-A | -T<seqn> | -S<n> seqn*] count (type pub_seqn length)*.
   */
  private void multipub(Session s, List<String> a, byte[] data) throws Err {
    int i = 0;
    long tx = Long.parseLong(a.get(i++)), seqn = 0;
    int scope = brokerAdmin.scope(a.get(i).startsWith("-L") ? a.get(i++) : "");
    List<Queued> acks = null;
    String f = a.get(i);
    if (f.equals("-A")) {
      acks = outstanding(s, Long.MAX_VALUE);
      i++;
    } else if (f.startsWith("-T")) {
      acks = outstanding(s, Long.parseLong(f.substring(2)));
      i++;
    } else if (f.startsWith("-S")) {
      int n = Integer.parseInt(f.substring(2));
      acks = selected(s, a.subList(i + 1, i + 1 + n), AWPR_ERROR_BAD_ACK);
      i += n + 1;
    }
    List<Pub> pubs = new ArrayList<>();
    for (int k = Integer.parseInt(a.get(i++)), off = 0; k > 0; k--, i += 3) {
      seqn = Long.parseLong(a.get(i + 1));
      pubs.add(pub(s.client, a.get(i), Arrays.copyOfRange(data, off, off += Integer.parseInt(a.get(i + 2)))));
    }
    for (Pub p : pubs) p.scope = scope;
    submit(s, pubs, tx, seqn, acks);
  }

  /**
   * A delivered event goes to its destination only (in a territory maybe another broker's client,
   * StandInTerritory); a published one to every client with a matching subscription, which the
   * event carries as its subscription ids.
   */
  void route(Pub p) {
    brokerAdmin.routed(p);
    if (p.dest != null) {
      Client t = clients.get(p.dest);
      if (t != null) enqueue(t, p, new int[0]);
      else if (p.scope != 3 && brokerAdmin.territory != null) brokerAdmin.territory.deliver(this, p);
      return;
    }
    for (Client t : new ArrayList<>(clients.values())) {
      Set<Integer> ids = new LinkedHashSet<>();
      for (Sub sub : t.subs)
        if (sub.type.equals(p.type) && matches(sub.compiled, p)) ids.add(sub.id);
      if (!ids.isEmpty()) enqueue(t, p, ids.stream().mapToInt(Integer::intValue).toArray());
    }
  }

  /** Whether the event passes the filter (null passes all); one it cannot read does not. */
  static boolean matches(BrokerFilter f, Pub p) {
    try {
      if (f != null && p.event == null) p.event = BrokerEvent.fromBinData(null, p.data);
      return f == null || f.match(p.event);
    } catch (BrokerException ex) {
      return false;
    }
  }

  /** Whether a queued event passes the filters of a queue lock or browser: none, or one on its type. */
  static boolean passes(List<Sub> filters, Queued e) {
    return filters.isEmpty() || filters.stream().anyMatch(f -> f.type.equals(e.pub.type) && matches(f.compiled, e.pub));
  }

  private void enqueue(Client t, Pub p, int[] sub_ids) {
    t.queue.add(new Queued(t, p, sub_ids));
    pump(t);
  }

  // ---------------------------------------------------------------------------------------------
  // events and acknowledgement

  /**
   * Sends waiting events into the open "events" requests of the client's sessions. Each event
   * reply counts down the events the request may still deliver; 0 ends the request. A request of
   * checkForEvents is answered with "0" once an event waits, and the event stays queued.
   */
  void pump(Client c) {
    if (browsers.holder(c) != null || admin.holder(c) != null) return;
    for (Session s : c.sessions) {
      for (Queued e : c.queue) {
        if (s.events_req == 0) break;
        if (e.out != null) continue;
        if (s.events_check) {
          s.send("result", s.events_req, "0", null);
          s.events_req = 0;
          break;
        }
        if (--s.events_left == 0) s.events_req = 0;
        e.out = s;
        send(s, s.events_req, s.events_left, e);
      }
    }
  }

  /** An event reply: "left type seqn age n sub_id* redelivery_count" and the event. */
  static void send(Session s, int req, int left, Queued e) {
    StringBuilder b = new StringBuilder().append(left).append(' ').append(q(e.pub.type)).append(' ')
        .append(e.seqn).append(' ').append((System.currentTimeMillis() - e.time) / 1000).append(' ')
        .append(e.sub_ids.length);
    for (int id : e.sub_ids) b.append(' ').append(id);
    b.append(' ').append(e.to.redelivery == 0 ? -1 : e.redeliveries);
    s.send("result", req, b.toString(), e.pub.data);
  }

  /**
   * events: num tx [ack_seqn]; resend: n seqn*.
   */
  private void events(Session s, String cmd, int req, List<String> a) throws Err {
    if (cmd.equals("resend")) {
      List<Queued> again = selected(s, a.subList(1, a.size()), AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER);
      s.events_req = 0;
      for (int i = 0; i < again.size(); i++) {
        if (s.client.redelivery == 1) again.get(i).redeliveries++;
        again.get(i).out = s;
        send(s, req, again.size() - 1 - i, again.get(i));
      }
      return;
    }
    if (a.size() > 2) {
      long seqn = Long.parseLong(a.get(2));
      acknowledge(s, outstanding(s, (seqn == 0) ? Long.MAX_VALUE : seqn), Long.parseLong(a.get(1)));
    }
    s.events_req = req;
    s.events_left = Integer.parseInt(a.get(0));
    s.events_check = (s.events_left == 0);
    pump(s.client);
  }

  /**
   * The events delivered to the session and not yet acknowledged, up to seqn.
   */
  private List<Queued> outstanding(Session s, long seqn) {
    List<Queued> l = new ArrayList<>();
    for (Queued e : s.client.queue)
      if (e.out == s && e.tx == null && e.seqn <= seqn) l.add(e);
    return l;
  }

  /**
   * The delivered events named by receipt sequence number (0 names them all); err if one is not.
   */
  private List<Queued> selected(Session s, List<String> seqns, int err) throws Err {
    List<Queued> l = new ArrayList<>();
    for (String n : seqns) {
      long seqn = Long.parseLong(n);
      if (seqn == 0) l.addAll(outstanding(s, Long.MAX_VALUE));
      else l.add(find(s.client, seqn, true, err));
    }
    return l;
  }

  private static Queued find(Client c, long seqn, boolean delivered, int err) throws Err {
    for (Queued e : c.queue)
      if (e.seqn == seqn && e.tx == null && (!delivered || e.out != null)) return e;
    throw new Err(err);
  }

  /**
   * Acknowledged events leave the queue, or wait for the commit of the transaction.
   */
  private void acknowledge(Session s, List<Queued> events, long tx) throws Err {
    if (tx == 0) {
      brokerAdmin.acknowledged(s.client, events);
      s.client.queue.removeAll(events);
      return;
    }
    Tx x = openTx(tx);
    for (Queued e : events) e.tx = x;
    x.acks.addAll(events);
  }

  private void requeue(Queued e) {
    e.out = null;
    if (e.to.redelivery == 1) e.redeliveries++;
  }

  // ---------------------------------------------------------------------------------------------
  // transactions

  /**
   * A transaction that may still change; one past a timeout is ended first (StandInBrokerAdmin).
   */
  private Tx tx(long id) throws Err {
    Tx x = txs.get((int) id);
    if (x == null) throw new Err(AWPR_ERROR_TX_UNKNOWN);
    brokerAdmin.expire(x);
    if (x.state == TX_CLOSED) throw new Err(brokerAdmin.closedError(x));
    return x;
  }

  private Tx openTx(long id) throws Err {
    Tx x = tx(id);
    if (x.state != TX_OPEN) throw new Err(AWPR_ERROR_TX_CLOSED);
    return x;
  }

  private Tx byExt(String ext) {
    for (Tx x : txs.values())
      if (x.state != TX_CLOSED && !ext.isEmpty() && ext.equals(x.ext)) return x;
    return null;
  }

  /**
   * The transactions named by "n id*" (or external ids); err if one is unknown.
   */
  private List<Tx> named(List<String> a, boolean ext) throws Err {
    List<Tx> l = new ArrayList<>();
    for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
      Tx x = ext ? byExt(id) : tx(Long.parseLong(id));
      if (x == null) throw new Err(AWPR_ERROR_TX_UNKNOWN);
      l.add(x);
    }
    return l;
  }

  void commit(Tx x) throws Err {
    if (x.rollback_only) {
      abort(x);
      throw new Err(AWPR_ERROR_TX_HEURROLLBACK);
    }
    x.state = TX_CLOSED;
    brokerAdmin.acknowledged(x.owner, x.acks);
    for (Queued e : x.acks) e.to.queue.remove(e);
    for (Pub p : x.pubs) route(p);
  }

  /**
   * Drops the published events; the acknowledged ones are delivered again.
   */
  void abort(Tx x) {
    x.state = TX_CLOSED;
    for (Queued e : x.acks) {
      e.tx = null;
      requeue(e);
    }
    for (Queued e : x.acks) pump(e.to);
  }

  /** True for a read-only transaction, which has nothing to commit: it ends here. */
  private boolean prepare(Tx x) throws Err {
    if (x.state != TX_OPEN && x.state != TX_ENDED) throw new Err(AWPR_ERROR_TX_INVALID_STATE);
    if (x.rollback_only) {
      abort(x);
      throw new Err(AWPR_ERROR_TX_HEURROLLBACK);
    }
    x.state = (x.pubs.isEmpty() && x.acks.isEmpty()) ? TX_CLOSED : TX_PREPARED;
    x.prepared = System.currentTimeMillis();
    return x.state == TX_CLOSED;
  }

  private String transaction(Session s, String cmd, List<String> a, String rest) throws Err {
    switch (cmd) {
      case "tx.start" -> {
        // ext [flag [timeout [tx_id]]]; an empty external id leaves its place empty
        if (rest.startsWith("  ") || a.isEmpty()) a.add(0, "");
        String ext = a.get(0);
        int flag = (a.size() > 1) ? Integer.parseInt(a.get(1)) : 0;
        int timeout = (a.size() > 2) ? Integer.parseInt(a.get(2)) : 0;
        Tx x = byExt(ext);
        if (a.size() > 3) {
          x = txs.get(Integer.parseInt(a.get(3)));
          if (x == null || x.state >= TX_PREPARED) throw new Err(AWPR_ERROR_TX_UNABLE_TO_REOPEN);
        } else if (flag == 2) {
          if (x == null) throw new Err(AWPR_ERROR_TX_UNKNOWN);
          if (x.state == TX_PREPARED) throw new Err(AWPR_ERROR_TX_EXTERNALID_EXISTS_PREPARED);
        } else if (x != null) {
          throw new Err(AWPR_ERROR_EXISTS);
        } else {
          x = new Tx(next_tx++, ext, s.client);
          txs.put(x.id, x);
        }
        x.state = TX_OPEN;
        if (timeout > 0) x.timeout = timeout;
        return Integer.toString(x.id);
      }
      case "tx.end", "tx.endext" -> {
        boolean commit = a.get(0).equals("1");
        if (!commit && !a.get(0).equals("2")) throw new Err(AWPR_ERROR_INVALID_VALUE);
        for (Tx x : named(a.subList(1, a.size()), cmd.equals("tx.endext"))) {
          if (commit) commit(x);
          else abort(x);
        }
      }
      case "tx.endtr" -> {
        // ends the work in the transactions; 2 marks them for rollback
        for (Tx x : named(a.subList(1, a.size()), false)) {
          if (x.state != TX_OPEN && x.state != TX_ENDED) throw new Err(AWPR_ERROR_TX_INVALID_STATE);
          x.state = TX_ENDED;
          x.rollback_only |= a.get(0).equals("2");
        }
      }
      case "tx.prepare", "tx.prepareext" -> {
        boolean read_only = true;    // the vote: XA_RDONLY if all are
        for (Tx x : named(a, cmd.equals("tx.prepareext"))) read_only &= prepare(x);
        return Integer.toString(read_only ? XAResource.XA_RDONLY : XAResource.XA_OK);
      }
      case "tx.setextid" -> {
        Tx x = tx(Long.parseLong(a.get(0))), other = byExt(a.get(1));
        if (other != null && other != x) throw new Err(AWPR_ERROR_EXISTS);
        x.ext = a.get(1);
      }
      case "tx.forget", "tx.forgetext" -> {
        // also a transaction that is already closed, e.g. rolled back at prepare
        List<Tx> l = new ArrayList<>();
        for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
          Tx x = null;
          for (Tx y : txs.values())
            if (cmd.equals("tx.forget") ? id.equals(Integer.toString(y.id)) : id.equals(y.ext)) x = y;
          if (x == null) throw new Err(AWPR_ERROR_TX_UNKNOWN);
          l.add(x);
        }
        for (Tx x : l) {
          if (x.state != TX_CLOSED) abort(x);
          txs.remove(x.id);
        }
      }
      case "tx.recover" -> {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Tx x : txs.values())
          if (x.state == TX_PREPARED && brokerAdmin.recovers(s.client, x)) {
            n++;
            b.append(' ').append(x.id).append(' ').append(q(x.ext));
          }
        return n + b.toString();
      }
      case "tx.settimeout" -> tx(Long.parseLong(a.get(0))).timeout = Integer.parseInt(a.get(1));
      case "tx.gettimeout" -> {
        return Integer.toString(tx(Long.parseLong(a.get(0))).timeout);
      }
      default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
    }
    return "";
  }
}
