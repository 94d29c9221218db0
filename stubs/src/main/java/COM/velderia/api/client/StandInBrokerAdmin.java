package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Client;
import COM.velderia.api.client.StandInBrokerState.Err;
import COM.velderia.api.client.StandInBrokerState.Pub;
import COM.velderia.api.client.StandInBrokerState.Queued;
import COM.velderia.api.client.StandInBrokerState.Tx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.SSLSocket;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CHLOCK_HELD_BY_OTHER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CHUNLOCK_HELD_BY_OTHER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CHUNLOCK_NOT_HELD;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_VALUE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_NOT_SET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_SET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_CLOSED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_HEURCOMMIT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_HEURROLLBACK;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_INVALID_STATE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TX_UNKNOWN;
import static COM.velderia.api.client.StandInBroker.q;
import static COM.velderia.api.client.StandInBrokerState.event;
import static COM.velderia.api.client.StandInBrokerState.TX_CLOSED;
import static COM.velderia.api.client.StandInBrokerState.TX_ENDED;
import static COM.velderia.api.client.StandInBrokerState.TX_OPEN;
import static COM.velderia.api.client.StandInBrokerState.TX_PREPARED;

/**
 * The broker-level administration of one stand-in broker (StandInBrokerState), as
 * BrokerAdminClient asks for it: description, statistics, change lock, event log
 * ("el.*"), activity traces, the administration of transactions (forced ends, timeouts, recovery
 * mode) and the broker's place in a territory (StandInTerritory).
 * <p>
 * Traces are kept for client sessions, published events and brokers joining or leaving the
 * territory; the event log, while enabled, keeps the events published or acknowledged by clients
 * of groups whose log lists name their type.
 */
final class StandInBrokerAdmin {
  private static final int MAX_TRACES = 1000;
  /** Commands any client may send; the others need the admin group. */
  private static final Set<String> OPEN = Set.of("br.getterr", "br.listbr", "el.getenabled");
  private static final Set<String> COMMANDS = Set.of("br.getdesc", "br.setdesc", "br.stats", "br.aqchangelock",
      "br.relchangelock", "br.acttrace", "el.setenabled", "el.getenabled", "el.len", "el.events",
      "el.delete", "tx.getdefaultpretimeout", "tx.setdefaultpretimeout", "tx.getdefaultposttimeout",
      "tx.setdefaultposttimeout", "tx.getdefaultpostaction", "tx.setdefaultpostaction", "tx.getglobalrecover",
      "tx.setglobalrecover", "tx.listctx", "tx.endforced", "tx.forgetforced");

  final StandInBrokerState state;
  StandInTerritory territory;           // null while the broker is in none
  private Session lock;                 // the session holding the change lock
  private long lock_time;
  private boolean logging;
  private final Client log;             // the event log: a queue without a client group
  private final List<String> traces = new ArrayList<>();   // the newest, up to seqn next_trace - 1
  private int next_trace = 1;
  private long published;
  private int pre_timeout, post_timeout, post_action = BrokerAdminClient.TRANSACTION_ROLLBACK;
  private int recover_mode = BrokerAdminClient.RECOVER_GLOBAL;
  /** Transactions ended by force (or by a post-prepare timeout), until forgotten: their state. */
  private final Map<Tx, Integer> forced = new HashMap<>();

  StandInBrokerAdmin(StandInBrokerState state) {
    this.state = state;
    log = state.new Client("", null, "", false, 0);
  }

  /**
   * Answers the command if it is one of this broker's administration; false if it is not.
   */
  boolean command(Session s, String cmd, int req, List<String> a) throws Err {
    boolean terr = cmd.startsWith("gw.") || cmd.matches("br\\.(.*terr.*|purgebr|listbr|.*gw)");
    // a broker in a territory is not destroyed; the server (StandInServer) destroys the others
    if (cmd.equals("br.del") && territory != null) throw new Err(AWPR_ERROR_TERRITORY_SET);
    if (!terr && !COMMANDS.contains(cmd)) return false;
    if (!OPEN.contains(cmd)) state.checkAdmin(s);
    if (terr) {
      StandInTerritory.command(this, s, cmd, req, a);
      return true;
    }
    String reply = "";
    byte[] data = null;
    switch (cmd) {
      case "br.getdesc" -> reply = q(state.description);
      case "br.setdesc" -> state.description = a.get(0);
      case "br.stats" -> data = stats();
      case "br.aqchangelock" -> {
        if (holder() != null && lock != s) throw new Err(AWPR_ERROR_CHLOCK_HELD_BY_OTHER, lockInfo());
        if (lock != s) lock_time = System.currentTimeMillis() / 1000;
        lock = s;
      }
      case "br.relchangelock" -> {
        if (holder() == null) throw new Err(AWPR_ERROR_CHUNLOCK_NOT_HELD);
        if (lock != s) throw new Err(AWPR_ERROR_CHUNLOCK_HELD_BY_OTHER, lockInfo());
        lock = null;
      }
      case "br.acttrace" -> reply = traces(Integer.parseInt(a.get(0)));
      case "el.setenabled" -> logging = a.get(0).equals("1");
      case "el.getenabled" -> reply = logging ? "1" : "0";
      case "el.len" -> reply = Integer.toString(log.queue.size());
      case "el.events" -> {
        logEvents(s, req, Integer.parseInt(a.get(0)), Integer.parseInt(a.get(1)));
        return true;
      }
      case "el.delete" -> {
        int from = Integer.parseInt(a.get(0)), to = Math.min(log.queue.size(), from + Integer.parseInt(a.get(1)));
        reply = Integer.toString(Math.max(0, to - from));
        if (from < to) log.queue.subList(from, to).clear();
      }
      case "tx.getdefaultpretimeout" -> reply = Integer.toString(pre_timeout);
      case "tx.setdefaultpretimeout" -> pre_timeout = value(a.get(0), 0, Integer.MAX_VALUE);
      case "tx.getdefaultposttimeout" -> reply = Integer.toString(post_timeout);
      case "tx.setdefaultposttimeout" -> post_timeout = value(a.get(0), 0, Integer.MAX_VALUE);
      case "tx.getdefaultpostaction" -> reply = Integer.toString(post_action);
      case "tx.setdefaultpostaction" -> post_action = value(a.get(0), BrokerAdminClient.TRANSACTION_COMMIT,
          BrokerAdminClient.TRANSACTION_ROLLBACK);
      case "tx.getglobalrecover" -> reply = Integer.toString(recover_mode);
      case "tx.setglobalrecover" -> recover_mode = value(a.get(0), BrokerAdminClient.RECOVER_RESTRICTED,
          BrokerAdminClient.RECOVER_GLOBAL);
      case "tx.listctx" -> data = transactions(value(a.get(0), 0, 1), a.size() > 1 ? a.get(1) : null);
      case "tx.endforced" -> endForced(value(a.get(0), 1, 2), a.subList(1, a.size()));
      case "tx.forgetforced" -> forget(a);
    }
    s.send("result", req, reply, data);
    return true;
  }

  /** Where a publish with the flag may go (StandInBrokerState.Pub.scope): -L1 and -L2 need a territory. */
  int scope(String flag) throws Err {
    if (!flag.startsWith("-L")) return 0;
    if (territory == null) throw new Err(AWPR_ERROR_TERRITORY_NOT_SET);
    return Integer.parseInt(flag.substring(2));
  }

  private static int value(String s, int min, int max) throws Err {
    int v = Integer.parseInt(s);
    if (v < min || v > max) throw new Err(AWPR_ERROR_INVALID_VALUE);
    return v;
  }

  private Session holder() {
    return (lock != null && state.server.sessions.get(lock.id) == lock) ? lock : null;
  }

  private String lockInfo() {
    return q(lock.client.id) + " " + lock.id + " " + lock_time;
  }

  private byte[] stats() {
    int sessions = 0, open = 0;
    for (Client c : state.clients.values()) sessions += c.sessions.size();
    for (Tx x : state.txs.values())
      if (x.state != TX_CLOSED) open++;
    return event("Broker::Stats::Broker", "brokerName", state.name, "numClientGroups", state.groups.size(),
        "numEventTypes", state.types.size(), "numClients", state.clients.size(), "numSessions", sessions,
        "numTransactions", open, "numEventsPublished", published, "numEventsLogged", log.next_seqn - 1)
        .toBinData();
  }

  // ---------------------------------------------------------------------------------------------
  // activity traces and the event log

  /**
   * Keeps a trace record: key value (attribute value)* ";". Attributes with a null value are left
   * out.
   */
  void trace(String key, String value, String... attrs) {
    StringBuilder b = new StringBuilder().append(q(key)).append(' ').append(q(value));
    for (int i = 0; i < attrs.length; i += 2)
      if (attrs[i + 1] != null) b.append(' ').append(attrs[i]).append(' ').append(q(attrs[i + 1]));
    traces.add(b.append(" ;").toString());
    next_trace++;
    if (traces.size() > MAX_TRACES) traces.remove(0);
  }

  /**
   * The traces after seqn: "next_seqn count ;" and the records, each ending with ";".
   */
  private String traces(int seqn) {
    int first = next_trace - traces.size();
    List<String> l = traces.subList(Math.min(traces.size(), Math.max(0, seqn + 1 - first)), traces.size());
    return next_trace + " " + l.size() + " ;" + (l.isEmpty() ? "" : " " + String.join(" ", l));
  }

  /** A client session opened; the client is new if created. */
  void connected(Session s, boolean created) {
    Client c = s.client;
    if (created) trace("+cl", c.id, "g", c.group.name, "a", c.app);
    byte[] ip = s.conn.sock.getInetAddress().getAddress();
    long addr = 0;
    for (byte x : ip) addr = (addr << 8) | (x & 0xff);
    trace("+cc", c.id, "m", Integer.toString(s.id), "n", Integer.toString(c.sessions.size()),
        "i", ip.length == 4 ? Long.toHexString(addr) : null, "s", security(s));
  }

  /**
   * A session's security in a trace: encrypted (d) over TLS or not (n), and authenticated (a) by
   * a certificate, which the SSL port that needs one has, or not (u).
   */
  private static String security(Session s) {
    return (s.conn.sock instanceof SSLSocket t) ? (t.getNeedClientAuth() ? "da" : "du") : "nu";
  }

  /** A client session closed; the client has gone if it is no longer the broker's. */
  void closed(Session s, Client c) {
    trace("-cc", c.id, "m", Integer.toString(s.id), "n", Integer.toString(c.sessions.size()), "s", security(s));
    if (c.sessions.isEmpty() && state.clients.get(c.id) != c) trace("-cl", c.id, "g", c.group.name, "a", c.app);
  }

  /**
   * An event on its way from this broker: traced, counted and logged, and passed on into the
   * territory. Events passed on from another broker only go to this broker's subscribers.
   */
  void routed(Pub p) {
    if (p.scope == 3) return;
    String from = null;
    try {
      from = (String) NativePacker.getEnvelopeFieldValue("pubId", p.data);
    } catch (BrokerException | NativePackerException ex) {
      // an event without a publisher id is traced without one
    }
    published++;
    trace("pub", p.type, "p", from, "d", p.dest);
    Client c = (from == null) ? null : state.clients.get(from);
    if (c != null) log(c.group.log_publish, p);
    if (p.dest == null && territory != null) territory.forward(state, p);
  }

  /** Acknowledged events of types the client's group logs on acknowledgement. */
  void acknowledged(Client c, Collection<Queued> events) {
    for (Queued e : events) log(c.group.log_acknowledge, e.pub);
  }

  private void log(Set<String> types, Pub p) {
    if (logging && types.contains(p.type)) log.queue.add(new Queued(log, p, new int[0]));
  }

  /**
   * Sends up to max logged events from index from on as event replies counting down to 0.
   */
  private void logEvents(Session s, int req, int from, int max) throws Err {
    if (from >= log.queue.size()) throw new Err(AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS);
    List<Queued> l = log.queue.subList(from, Math.min(log.queue.size(), from + Math.max(1, max)));
    for (int i = 0; i < l.size(); i++) StandInBrokerState.send(s, req, l.size() - 1 - i, l.get(i));
  }

  // ---------------------------------------------------------------------------------------------
  // transactions

  /**
   * Applies the timeouts to a transaction: before prepare its own timeout or the broker's
   * pre-prepare default aborts it; after prepare the post-prepare timeout ends it by the default
   * action, as a heuristic outcome.
   */
  void expire(Tx x) throws Err {
    long now = System.currentTimeMillis();
    int pre = (x.timeout > 0) ? x.timeout : pre_timeout;
    if (x.state < TX_PREPARED && pre > 0 && now > x.started + pre * 1000L) state.abort(x);
    if (x.state == TX_PREPARED && post_timeout > 0 && now > x.prepared + post_timeout * 1000L)
      force(x, post_action);
  }

  /** The error for a closed transaction: ended heuristically (439 committed, 438 rolled back) or 432. */
  int closedError(Tx x) {
    Integer st = forced.get(x);
    return (st == null) ? AWPR_ERROR_TX_CLOSED
        : (st == BrokerAdminClient.TRANSACTION_HEURISTIC_COMMIT) ? AWPR_ERROR_TX_HEURCOMMIT : AWPR_ERROR_TX_HEURROLLBACK;
  }

  /** Whether a client's recovery lists the prepared transaction: in restricted mode only its own. */
  boolean recovers(Client c, Tx x) {
    return recover_mode == BrokerAdminClient.RECOVER_GLOBAL || x.owner.id.equals(c.id);
  }

  private void force(Tx x, int action) throws Err {
    if (action == BrokerAdminClient.TRANSACTION_COMMIT) state.commit(x);
    else state.abort(x);
    forced.put(x, (action == BrokerAdminClient.TRANSACTION_COMMIT) ? BrokerAdminClient.TRANSACTION_HEURISTIC_COMMIT
        : BrokerAdminClient.TRANSACTION_HEURISTIC_ROLLBACK);
  }

  /**
   * tx.endforced action n id*: commits (1) or aborts (2) transactions that are still in process.
   */
  private void endForced(int action, List<String> a) throws Err {
    List<Tx> l = new ArrayList<>();
    for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
      Tx x = state.txs.get(Integer.parseInt(id));
      if (x == null) throw new Err(AWPR_ERROR_TX_UNKNOWN);
      expire(x);
      if (x.state == TX_CLOSED) throw new Err(forced.containsKey(x) ? closedError(x) : AWPR_ERROR_TX_INVALID_STATE);
      if (x.rollback_only && action == BrokerAdminClient.TRANSACTION_COMMIT) throw new Err(AWPR_ERROR_TX_INVALID_STATE);
      l.add(x);
    }
    for (Tx x : l) force(x, action);
  }

  /**
   * tx.forgetforced n id*: drops transactions ended by force; -1 drops them all.
   */
  private void forget(List<String> a) throws Err {
    List<Tx> l = new ArrayList<>();
    for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
      if (id.equals("-1")) l.addAll(forced.keySet());
      else {
        Tx x = state.txs.get(Integer.parseInt(id));
        if (x == null || !forced.containsKey(x)) throw new Err(AWPR_ERROR_TX_UNKNOWN);
        l.add(x);
      }
    }
    for (Tx x : l) {
      forced.remove(x);
      state.txs.remove(x.id);
    }
  }

  /**
   * tx.listctx type [client]: the transactions in process (type 0) or ended by force (type 1), as
   * an event with one struct per transaction.
   */
  private byte[] transactions(int type, String client) throws Err {
    List<BrokerEvent> l = new ArrayList<>();
    for (Tx x : new ArrayList<>(state.txs.values())) {
      expire(x);
      int st = forced.containsKey(x) ? forced.get(x) : switch (x.state) {
        case TX_OPEN -> BrokerAdminClient.TRANSACTION_OPEN;
        case TX_ENDED -> x.rollback_only ? BrokerAdminClient.TRANSACTION_ROLLBACK_ONLY
            : BrokerAdminClient.TRANSACTION_END_SUCCESS;
        case TX_PREPARED -> BrokerAdminClient.TRANSACTION_PREPARED;
        default -> -1;
      };
      if (st < 0 || (type == 1) != forced.containsKey(x) || (client != null && !client.equals(x.owner.id)))
        continue;
      l.add(event("Broker::Transaction", "txId", (long) x.id, "externalId", x.ext,
          "clientId", x.owner.id, "state", st, "timeout", x.timeout, "numPublished", x.pubs.size(),
          "numAcknowledged", x.acks.size()));
    }
    return event("Broker::Transactions", "transactions", l.toArray(new BrokerEvent[0])).toBinData();
  }
}
