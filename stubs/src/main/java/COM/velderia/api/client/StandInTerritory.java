package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Client;
import COM.velderia.api.client.StandInBrokerState.Err;
import COM.velderia.api.client.StandInBrokerState.EventType;
import COM.velderia.api.client.StandInBrokerState.Group;
import COM.velderia.api.client.StandInBrokerState.Pub;
import COM.velderia.api.client.StandInBrokerState.Queued;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CONNECT_FAILED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CONNECT_GATEWAY;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_ALREADY_PAUSED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_ALREADY_RESUMED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_EXISTS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_NOT_CONNECTED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_PERMISSIONS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GATEWAY_SELF;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_NAME;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_SUBSCRIPTION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_VALUE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_JOIN_TERRITORY;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_PURGE_SELF;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_ALREADY_JOINED;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_CONFLICT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_NOT_SET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_SET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_BROKER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_COMMAND;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY;
import static COM.velderia.api.client.StandInBroker.q;
import static COM.velderia.api.client.StandInBrokerState.CRYPT;
import static COM.velderia.api.client.StandInBrokerState.CRYPT_FLAGS;
import static COM.velderia.api.client.StandInBrokerState.acl;
import static COM.velderia.api.client.StandInBrokerState.event;
import static COM.velderia.api.client.StandInBrokerState.word;

/**
 * A territory of stand-in brokers: brokers that pass each other the events published on them and
 * share their event types and client groups, with its gateways to other territories, which pass
 * on the event types both sides share. It answers BrokerAdminClient's territory and gateway
 * commands for the broker of a session (StandInBrokerAdmin). Every broker lives in this stand-in
 * process: a broker named by host[:port] and name is one of StandInBroker.brokers when the host is
 * this machine and the port this process's.
 * <p>
 * A broker in a territory has the event type Broker::Activity::TerritoryChange, which it publishes
 * to its own subscribers when a broker joins or leaves the territory, and the client group
 * eventLog, which may subscribe to it (the monitor client of BrokerClusterPublisher). Events go
 * from broker to broker with the publisher named "/broker/id" there, and an event delivered to a
 * client of another broker of the territory goes to that broker.
 */
final class StandInTerritory {
  static final String CHANGE = "Broker::Activity::TerritoryChange", CHANGE_GROUP = "eventLog";
  /** changeFlags of a TerritoryChange event; LOCAL: the broker that publishes it is the one that changed. */
  private static final int JOINED = 1, LEFT = 2, LOCAL = 4;
  private static final String[] AUTH = {"-auth-none", "-auth-ssl"};
  private static final List<String> AUTH_WORDS = List.of("none", "ssl");

  final String name;
  private int auth, crypt;
  private BrokerAccessControlList acl = new BrokerAccessControlList();
  private final List<StandInBrokerState> brokers = new ArrayList<>();
  private final List<Gateway> gateways = new ArrayList<>();
  private long forwarded;

  /** What a gateway shares of an event type: i accepts publishing, o accepts subscribing (with a filter). */
  private static final class Share {
    boolean in, out;
    String filter = "";
    BrokerFilter compiled;
  }

  /** A gateway from this territory to another, from a broker here to one there. */
  private final class Gateway {
    final StandInBrokerState local, remote;
    final String to;
    final Map<String, Share> shares = new TreeMap<>();
    /**
     * The forward queue, a queue without a client group under the other broker's name: events wait
     * there while the gateway is paused or a queue browser (StandInQueueBrowsers) locks them.
     */
    final Client held;
    BrokerAccessControlList acl = new BrokerAccessControlList();
    int auth, crypt, keepalive;
    boolean paused;
    long sent, received;

    Gateway(StandInBrokerState local, StandInBrokerState remote, String to) {
      this.local = local;
      this.remote = remote;
      this.to = to;
      held = local.new Client(remote.name, null, "", false, 0);
    }

    /** The gateway back, once the other territory has made it; the gateway is complete then. */
    Gateway partner() {
      StandInTerritory t = remote.brokerAdmin.territory;
      if (t == null || !t.name.equals(to)) return null;
      for (Gateway g : t.gateways)
        if (g.to.equals(name) && g.local == remote && g.remote == local) return g;
      return null;
    }

    /**
     * Passes an event on to every broker of the other territory when this side accepts
     * subscribing to its type (through the filter) and the other side accepts publishing it.
     */
    void pass(Pub p) {
      Share out = shares.get(p.type);
      Gateway back = partner();
      Share in = (back == null) ? null : back.shares.get(p.type);
      if (out == null || !out.out || in == null || !in.in || !StandInBrokerState.matches(out.compiled, p)) return;
      if (paused || local.browsers.holder(held) != null) {
        held.queue.add(new Queued(held, p, new int[0]));
        return;
      }
      sent++;
      back.received++;
      for (StandInBrokerState o : new ArrayList<>(remote.brokerAdmin.territory.brokers)) o.route(copy(p, null, null));
    }

    /** gw.setperm terr (type -io|-i|-o|-)*: the types must be alike on both sides. */
    void setShares(List<String> a) throws Err {
      if (partner() == null) throw new Err(AWPR_ERROR_GATEWAY_NOT_CONNECTED);
      Map<String, Share> l = new TreeMap<>();
      for (int i = 1; i + 1 < a.size(); i += 2) {
        String et = a.get(i);
        EventType mine = local.types.get(et), theirs = remote.types.get(et);
        if (mine == null) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS, "53 " + q(et));
        if (theirs == null) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE, "53 " + q(et));
        if (!mine.code.equals(theirs.code)) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE, "223 " + q(et));
        if (!mine.storage.equals(theirs.storage)) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE, "224 " + q(et));
        if (mine.ttl != theirs.ttl) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE, "225 " + q(et));
        if (!mine.desc.equals(theirs.desc)) throw new Err(AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE, "226 " + q(et));
        Share sh = new Share(), old = shares.get(et);
        sh.in = a.get(i + 1).contains("i");
        sh.out = a.get(i + 1).contains("o");
        if (old != null && sh.out) {
          sh.filter = old.filter;
          sh.compiled = old.compiled;
        }
        l.put(et, sh);
      }
      shares.clear();
      shares.putAll(l);
    }

    /** gw.setetfilt terr n (type filter)*: for shared types that accept subscribing. */
    void setFilters(List<String> a) throws Err {
      int n = Integer.parseInt(a.get(1));
      BrokerFilter[] compiled = new BrokerFilter[n];
      for (int i = 0; i < n; i++) {
        String et = a.get(2 + 2 * i), filter = a.get(3 + 2 * i);
        EventType t = local.types.get(et);
        if (t == null) throw new Err(AWPR_ERROR_INVALID_SUBSCRIPTION, n + " " + i + " etunknown");
        if (shares.get(et) == null || !shares.get(et).out)
          throw new Err(AWPR_ERROR_INVALID_SUBSCRIPTION, n + " " + i + " noperm");
        try {
          compiled[i] = local.compile(t, filter);
        } catch (BrokerException ex) {
          throw new Err(AWPR_ERROR_INVALID_SUBSCRIPTION, n + " " + i + " badfilter");
        }
      }
      for (int i = 0; i < n; i++) {
        Share sh = shares.get(a.get(2 + 2 * i));
        sh.filter = a.get(3 + 2 * i);
        sh.compiled = compiled[i];
      }
    }

    String perms() {
      Gateway back = partner();
      StringBuilder r = new StringBuilder().append(shares.size());
      for (Map.Entry<String, Share> e : shares.entrySet()) {
        Share sh = e.getValue();
        String p = (sh.in ? "i" : "") + (sh.out ? "o" : "")
            + ((back != null && back.shares.containsKey(e.getKey())) ? "s" : "");
        r.append(' ').append(q(e.getKey())).append(' ').append(q(p)).append(' ').append(q(sh.filter));
      }
      return r.toString();
    }

    void pause(boolean pause) throws Err {
      if (pause == paused) throw new Err(pause ? AWPR_ERROR_GATEWAY_ALREADY_PAUSED : AWPR_ERROR_GATEWAY_ALREADY_RESUMED);
      paused = pause;
      release();
    }

    /** Passes on the events held, unless the gateway is paused or its queue locked. */
    void release() {
      if (paused || local.browsers.holder(held) != null) return;
      List<Queued> l = new ArrayList<>(held.queue);
      held.queue.clear();
      for (Queued e : l) pass(e.pub);
    }
  }

  private StandInTerritory(String name) {
    this.name = name;
  }

  static void command(StandInBrokerAdmin admin, Session s, String cmd, int req, List<String> a) throws Err {
    StandInBrokerState b = admin.state;
    StandInTerritory t = admin.territory;
    String reply = "";
    byte[] data = null;
    if (t == null && !cmd.equals("br.getterr") && !cmd.equals("br.setterr"))
      throw cmd.equals("br.jointerr") ? new Err(AWPR_ERROR_JOIN_TERRITORY, "208") : new Err(AWPR_ERROR_TERRITORY_NOT_SET);
    switch (cmd) {
      case "br.getterr" -> reply = q((t == null) ? "" : t.name);
      case "br.setterr" -> {
        if (t != null) throw new Err(AWPR_ERROR_TERRITORY_SET);
        if (a.get(0).isEmpty() || !BrokerPacked.isPrintable(a.get(0))) throw new Err(AWPR_ERROR_INVALID_NAME);
        new StandInTerritory(a.get(0)).add(b);
      }
      case "br.jointerr" -> {
        StandInBrokerState o = find(b, a.get(0), a.get(1));
        if (o == null) throw new Err(AWPR_ERROR_JOIN_TERRITORY, "45");
        if (o.brokerAdmin.territory == t) throw new Err(AWPR_ERROR_TERRITORY_ALREADY_JOINED);
        if (o.brokerAdmin.territory != null) throw new Err(AWPR_ERROR_TERRITORY_SET);
        String conflicts = t.merge(b, o);
        if (conflicts != null) throw new Err(AWPR_ERROR_TERRITORY_CONFLICT, conflicts);
        t.add(o);
      }
      case "br.leaveterr" -> t.remove(b);
      case "br.purgebr" -> {
        StandInBrokerState o = find(b, a.get(1), a.get(0));
        if (o == b) throw new Err(AWPR_ERROR_PURGE_SELF);
        if (o == null || o.brokerAdmin.territory != t) throw new Err(AWPR_ERROR_UNKNOWN_BROKER);
        t.remove(o);
      }
      case "br.listbr" -> {
        // name, host, description and two fields the library skips
        StringBuilder r = new StringBuilder(q(t.name)).append(' ').append(t.brokers.size());
        for (StandInBrokerState o : t.brokers)
          r.append(' ').append(q(o.name)).append(' ').append(q(host(o))).append(' ').append(q(o.description)).append(" {} {}");
        reply = r.toString();
      }
      case "br.terrstats" -> data = event("Broker::Stats::Territory", "territoryName", t.name,
          "numBrokers", t.brokers.size(), "numGateways", t.gateways.size(), "numEventsForwarded", t.forwarded).toBinData();
      case "br.getterrinfo" -> reply = q(t.name) + " " + AUTH[t.auth] + " " + CRYPT_FLAGS[t.crypt];
      case "br.setterrsec" -> {
        int auth = word(AUTH_WORDS, a.get(0));
        t.crypt = word(CRYPT, a.get(1));
        t.auth = auth;
      }
      case "br.getterracl" -> reply = acl(t.acl);
      case "br.setterracl" -> t.acl = acl(a, new int[1]);
      case "br.newgw" -> {
        StandInBrokerState o = find(b, a.get(0), a.get(1));
        if (o == null) throw new Err(AWPR_ERROR_CONNECT_GATEWAY, "45");
        StandInTerritory r = o.brokerAdmin.territory;
        if (r == null) throw new Err(AWPR_ERROR_CONNECT_GATEWAY, "208");
        if (!r.name.equals(a.get(2))) throw new Err(AWPR_ERROR_CONNECT_GATEWAY, "207");
        if (r == t) throw new Err(AWPR_ERROR_GATEWAY_SELF);
        if (t.gateway(a.get(2)) != null) throw new Err(AWPR_ERROR_GATEWAY_EXISTS);
        t.gateways.add(t.new Gateway(b, o, a.get(2)));
      }
      case "br.delgw" -> t.gateways.remove(t.gateway(a.get(0), AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY));
      case "br.listgw" -> reply = t.list(b, !a.isEmpty());
      default -> {
        Gateway g = t.gateway(a.get(0), AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY);
        switch (cmd) {
          case "gw.setsec" -> {
            int auth = word(AUTH_WORDS, a.get(1));
            g.crypt = word(CRYPT, a.get(2));
            g.auth = auth;
          }
          case "gw.getacl" -> reply = acl(g.acl);
          case "gw.setacl" -> g.acl = acl(a, new int[] {1});
          case "gw.getperm" -> reply = g.perms();
          case "gw.setperm" -> g.setShares(a);
          case "gw.setetfilt" -> g.setFilters(a);
          case "gw.stats" -> data = event("Broker::Stats::Gateway", "territoryName", g.to,
              "brokerName", g.remote.name, "numEventsSent", g.sent, "numEventsReceived", g.received,
              "numEventsHeld", g.held.queue.size(), "paused", g.paused).toBinData();
          case "gw.setkeepalive" -> {
            if (Integer.parseInt(a.get(1)) < 0) throw new Err(AWPR_ERROR_INVALID_VALUE);
            g.keepalive = Integer.parseInt(a.get(1));
          }
          case "gw.getkeepalive" -> reply = Integer.toString(g.keepalive);
          case "gw.setpause" -> g.pause(a.get(1).equals("1"));
          default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
        }
      }
    }
    s.send("result", req, reply, data);
  }

  /**
   * The broker named at host[:port]; null if this process has no broker of that name, Err 202 if
   * host and port are not this process.
   */
  private static StandInBrokerState find(StandInBrokerState b, String host, String name) throws Err {
    int colon = host.lastIndexOf(':');
    try {
      int port = (colon < 0) ? BrokerClient.getDefaultBrokerPort() : Integer.parseInt(host.substring(colon + 1));
      InetAddress addr = InetAddress.getByName((colon < 0) ? host : host.substring(0, colon));
      if (port != b.server.getPort() || !addr.isLoopbackAddress() && NetworkInterface.getByInetAddress(addr) == null)
        throw new Err(AWPR_ERROR_CONNECT_FAILED);
    } catch (IOException | NumberFormatException ex) {
      throw new Err(AWPR_ERROR_CONNECT_FAILED);
    }
    return b.server.brokers.get(name.isEmpty() ? StandInBroker.DEFAULT_BROKER : name);
  }

  private static String host(StandInBrokerState o) {
    int port = o.server.getPort();
    return (port == BrokerClient.getDefaultBrokerPort()) ? "localhost" : "localhost:" + port;
  }

  private Gateway gateway(String to) {
    for (Gateway g : gateways)
      if (g.to.equals(to)) return g;
    return null;
  }

  private Gateway gateway(String to, int err) throws Err {
    Gateway g = gateway(to);
    if (g == null) throw new Err(err);
    return g;
  }

  private void add(StandInBrokerState o) {
    for (StandInBrokerState m : brokers) m.brokerAdmin.trace("+br", o.name, "h", host(o));
    brokers.add(o);
    o.brokerAdmin.territory = this;
    o.types.computeIfAbsent(CHANGE, n ->
        StandInBrokerState.newType("E~" + n + "{1}~territoryName{s},brokerName{s},hostName{s},changeFlags{i}"));
    o.groups.computeIfAbsent(CHANGE_GROUP, StandInBrokerState::systemGroup).can_subscribe.add(CHANGE);
    change(o, JOINED);
  }

  /** A broker leaves, with the gateways it holds. */
  private void remove(StandInBrokerState o) {
    brokers.remove(o);
    o.brokerAdmin.territory = null;
    gateways.removeIf(g -> g.local == o);
    for (StandInBrokerState m : brokers) m.brokerAdmin.trace("-br", o.name, "h", host(o));
    change(o, LEFT);
  }

  /** Tells the subscribers of every broker of the territory, and of o, that broker o joined or left it. */
  private void change(StandInBrokerState o, int flags) {
    List<StandInBrokerState> l = new ArrayList<>(brokers);
    if (!l.contains(o)) l.add(o);
    for (StandInBrokerState m : l) {
      Pub p = new Pub(CHANGE, event(CHANGE, "territoryName", name, "brokerName", o.name, "hostName", host(o),
          "changeFlags", flags | (m == o ? LOCAL : 0)).toBinData(), null);
      p.scope = 3;
      m.route(p);
    }
  }

  /**
   * Before broker o joins through member b: the event types and client groups of o defined
   * otherwise in the territory, as "n {type}* m {group}*"; null if there are none, and then each
   * side gets the definitions it lacks.
   */
  private String merge(StandInBrokerState b, StandInBrokerState o) {
    List<String> ets = new ArrayList<>(), cgs = new ArrayList<>();
    for (EventType t : o.types.values()) {
      EventType m = b.types.get(t.name);
      if (m != null && !(m.code.equals(t.code) && m.storage.equals(t.storage))) ets.add(t.name);
    }
    for (Group g : o.groups.values()) {
      Group m = b.groups.get(g.name);
      if (m != null && !(m.explicit_destroy == g.explicit_destroy && m.storage.equals(g.storage)
          && m.can_publish.equals(g.can_publish) && m.can_subscribe.equals(g.can_subscribe))) cgs.add(g.name);
    }
    if (!ets.isEmpty() || !cgs.isEmpty()) return StandInBrokerState.list(ets) + " " + StandInBrokerState.list(cgs);
    copy(b, o);
    for (StandInBrokerState m : brokers) copy(o, m);
    return null;
  }

  /** Copies the event types and client groups from has into lacks where lacks has none of the name. */
  private static void copy(StandInBrokerState has, StandInBrokerState lacks) {
    for (EventType t : has.types.values()) {
      if (lacks.types.containsKey(t.name)) continue;
      EventType c = StandInBrokerState.newType(t.code);
      c.storage = t.storage;
      c.desc = t.desc;
      c.ttl = t.ttl;
      c.infosets.putAll(t.infosets);
      lacks.types.put(c.name, c);
    }
    for (Group g : has.groups.values()) {
      if (lacks.groups.containsKey(g.name)) continue;
      Group c = new Group(g.name, g.explicit_destroy, g.storage);
      c.system = g.system;
      c.can_publish.addAll(g.can_publish);
      c.can_subscribe.addAll(g.can_subscribe);
      c.log_publish.addAll(g.log_publish);
      c.log_acknowledge.addAll(g.log_acknowledge);
      lacks.groups.put(c.name, c);
    }
  }

  /**
   * An event published on broker from goes to the other brokers of the territory unless it is
   * for this broker only (scope 2), and across the gateways unless it is for the territory only
   * (scope 1).
   */
  void forward(StandInBrokerState from, Pub p) {
    if (p.scope == 2) return;
    Pub named = copy(p, from, null);
    for (StandInBrokerState o : new ArrayList<>(brokers))
      if (o != from) {
        o.route(copy(named, null, null));
        forwarded++;
      }
    if (p.scope == 0)
      for (Gateway g : new ArrayList<>(gateways)) g.pass(p);
  }

  /** The forward queue of broker b to broker remote of another territory: that of b's gateway to it. */
  Client forwardQueue(StandInBrokerState b, String remote) {
    for (Gateway g : gateways)
      if (g.local == b && g.remote.name.equals(remote)) return g.held;
    return null;
  }

  /** A browser's lock on a forward queue ended: its events go on unless the gateway is paused. */
  void release(Client queue) {
    for (Gateway g : gateways)
      if (g.held == queue) g.release();
  }

  /** The broker of the territory with the client a destination id names: "/broker/id", or an id one has. */
  StandInBrokerState holder(String dest) {
    for (StandInBrokerState o : brokers)
      if (o.clients.containsKey(local(o, dest))) return o;
    return null;
  }

  private static String local(StandInBrokerState o, String dest) {
    return dest.startsWith("/" + o.name + "/") ? dest.substring(o.name.length() + 2) : dest;
  }

  /** An event delivered on broker from to a client it does not have goes to the broker that has it. */
  void deliver(StandInBrokerState from, Pub p) {
    StandInBrokerState o = holder(p.dest);
    if (o == null) return;
    if (o != from) forwarded++;
    o.route(copy(p, (o == from) ? null : from, local(o, p.dest)));
  }

  /**
   * A copy of an event for another broker, which passes it on no further; with from, its publisher
   * is named there "/from/id", the destination id of a reply that is to come back.
   */
  private static Pub copy(Pub p, StandInBrokerState from, String dest) {
    byte[] data = p.data;
    boolean allow = BrokerPacked.allowSetEnvelope(true);
    try {
      String id = (from == null) ? null : (String) NativePacker.getEnvelopeFieldValue("pubId", data);
      if (id != null && !id.startsWith("/")) {
        BrokerEvent e = BrokerEvent.fromBinData(null, data);
        e.setUCStringField("_env.pubId", "/" + from.name + "/" + id);
        data = e.toBinData();
      }
    } catch (BrokerException | NativePackerException ex) {
      // passed on as it is
    } finally {
      BrokerPacked.allowSetEnvelope(allow);
    }
    Pub c = new Pub(p.type, data, dest);
    c.scope = 3;
    return c;
  }

  /**
   * br.listgw [-local]: per gateway its broker and host, the other side's broker, host and
   * description, security, whether it is this broker's and complete, and the territories it
   * reaches: the other one first, then those the other one has gateways to.
   */
  private String list(StandInBrokerState b, boolean local) {
    StringBuilder r = new StringBuilder();
    int n = 0;
    for (Gateway g : gateways) {
      if (local && g.local != b) continue;
      n++;
      List<String> reach = new ArrayList<>(List.of(g.to));
      if (g.partner() != null)
        for (Gateway o : g.remote.brokerAdmin.territory.gateways)
          if (!o.to.equals(name)) reach.add(o.to);
      r.append(' ').append(q(g.local.name)).append(' ').append(q(host(g.local))).append(' ').append(q(g.remote.name))
          .append(' ').append(q(host(g.remote))).append(' ').append(q(g.remote.description)).append(' ')
          .append(AUTH[g.auth]).append(' ').append(CRYPT_FLAGS[g.crypt]).append(' ').append((g.local == b) ? 1 : 0)
          .append(' ').append((g.partner() != null) ? 1 : 0).append(' ').append(StandInBrokerState.list(reach));
    }
    return n + r.toString();
  }
}
