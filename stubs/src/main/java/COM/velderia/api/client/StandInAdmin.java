package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Client;
import COM.velderia.api.client.StandInBrokerState.Err;
import COM.velderia.api.client.StandInBrokerState.EventType;
import COM.velderia.api.client.StandInBrokerState.Group;
import COM.velderia.api.client.StandInBrokerState.Pub;
import COM.velderia.api.client.StandInBrokerState.Queued;
import COM.velderia.api.client.StandInBrokerState.Sub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_EXISTS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_LOCK_NOT_HELD;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_EVENT_DEPENDS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_GROUP_DEPENDS;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_CLIENT_ID;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_GROUP_NAME;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_QUEUE_LOCK_HANDLE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_VALUE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_NO_PERMISSION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_CLIENT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_CLIENTGROUP;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_INFOSET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_SESSION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_TYPE;
import static COM.velderia.api.client.StandInBroker.q;
import static COM.velderia.api.client.StandInBrokerState.CRYPT;
import static COM.velderia.api.client.StandInBrokerState.acl;
import static COM.velderia.api.client.StandInBrokerState.event;
import static COM.velderia.api.client.StandInBrokerState.list;
import static COM.velderia.api.client.StandInBrokerState.word;

/**
 * The administration commands of one stand-in broker (StandInBrokerState) on its client groups,
 * clients and event types, as BrokerAdminClient sends them: "cg.*", "br.infocg", "br.listcl",
 * "br.infocl", the "cl.*" commands that name a client by id, the client queue lock ("cl.qlock" to
 * "cl.qgetfilter"), "et.del", "et.stats", "et.delinfo", and "br.setetcg", which stores event types
 * and client groups in one step (the BrokerComplete* store methods). Only clients of the admin
 * group may use them. A queue lock holds back delivery from the locked queue until it is released
 * or the session that holds it ends.
 */
final class StandInAdmin {
  private static final Set<String> COMMANDS = Set.of("cg.del", "br.infocg", "cg.setcrypt", "cg.setdesc",
      "cg.getlogpub", "cg.getlogack", "cg.setlogpub", "cg.setlogack", "cg.stats", "cg.getdnal", "cg.setdnal",
      "br.listcl", "br.infocl", "cl.new", "cl.del", "cl.close", "cl.getinfo", "cl.setinfo", "cl.subs",
      "cl.newsubs", "cl.delsubs", "cl.maxshare", "cl.setpubseqn", "cl.clearq", "cl.stats", "cl.qlock",
      "cl.qunlock", "cl.qpeek", "cl.qdelete", "cl.qinsert", "cl.qsetfilter", "cl.qgetfilter", "et.del",
      "et.stats", "et.delinfo", "br.setetcg");

  private final StandInBrokerState state;
  private final Map<Integer, Lock> locks = new LinkedHashMap<>();
  private int next_lock = 1;

  private static final class Lock {
    final int id, time = (int) (System.currentTimeMillis() / 1000);
    final Session owner;
    final Client target;
    List<Sub> filters = new ArrayList<>();

    Lock(int id, Session owner, Client target) {
      this.id = id;
      this.owner = owner;
      this.target = target;
    }
  }

  /** A client group of a br.setetcg request; a list or ACL part that is not sent is null. */
  private static final class GroupSet {
    String name, life_cycle, storage, crypt, desc;
    boolean ignore_changes, replace_lists;
    BrokerAccessControlList acl;
    final List<List<String>> lists = new ArrayList<>();   // can publish, can subscribe, log publish, log ack
  }

  StandInAdmin(StandInBrokerState state) {
    this.state = state;
  }

  /** The session whose queue lock holds the client's queue; null if none does. */
  Session holder(Client c) {
    return (lock(c) == null) ? null : lock(c).owner;
  }

  private Lock lock(Client c) {
    for (Lock l : locks.values())
      if (l.target == c) return l;
    return null;
  }

  /**
   * A session ends: the queue locks it holds go.
   */
  void closed(Session s) {
    for (Lock l : new ArrayList<>(locks.values()))
      if (l.owner == s) release(l);
  }

  private void release(Lock l) {
    locks.remove(l.id);
    state.pump(l.target);
  }

  /**
   * Serves the command if it is one of these; false if it is not (cl.getinfo and cl.setinfo
   * without a client id are the client's own).
   */
  boolean command(Session s, String cmd, int req, List<String> a, byte[] data) throws Err {
    if (!COMMANDS.contains(cmd) || (cmd.matches("cl\\.[gs]etinfo") && a.isEmpty())) return false;
    state.checkAdmin(s);
    Group g = cmd.startsWith("cg.") ? state.group(a.get(0)) : null;
    Client c = (cmd.startsWith("cl.") && !cmd.startsWith("cl.q") && !cmd.equals("cl.new")) ? client(a.get(0)) : null;
    String reply = "";
    byte[] out = null;
    switch (cmd) {
      case "cg.del" -> {
        List<Client> members = members(g);
        if (!members.isEmpty() && a.size() < 2) throw new Err(AWPR_ERROR_GROUP_DEPENDS);
        for (Client m : members) state.destroy(m);
        state.groups.remove(g.name);
      }
      case "br.infocg" -> {
        List<Group> l = pick(state.groups, a, AWPR_ERROR_UNKNOWN_CLIENTGROUP);
        StringBuilder b = new StringBuilder().append(l.size());
        for (Group x : l)
          b.append(' ').append(q(x.name)).append(' ').append(q(x.desc)).append(x.explicit_destroy ? " -ed " : " -id ")
              .append(x.storage).append(x.system ? " -sys " : " {} ").append(StandInBrokerState.CRYPT_FLAGS[x.crypt])
              .append(x.label_required ? " -label-req" : " {}");
        reply = b.toString();
      }
      case "cg.setcrypt" -> {
        if (a.get(1).endsWith("labeled")) g.label_required = a.get(1).equals("-labeled");
        else g.crypt = word(CRYPT, a.get(1));
      }
      case "cg.setdesc" -> g.desc = a.get(1);
      case "cg.getlogpub" -> reply = list(g.log_publish);
      case "cg.getlogack" -> reply = list(g.log_acknowledge);
      case "cg.setlogpub", "cg.setlogack" -> {
        Set<String> l = cmd.equals("cg.setlogpub") ? g.log_publish : g.log_acknowledge;
        for (String n : a.subList(1, a.size()))
          if (!state.types.containsKey(n)) throw new Err(AWPR_ERROR_UNKNOWN_TYPE, q(n));
        l.clear();
        l.addAll(a.subList(1, a.size()));
      }
      case "cg.stats" -> {
        int sessions = 0;
        for (Client m : members(g)) sessions += m.sessions.size();
        out = event("ClientGroupStats", "numClients", members(g).size(), "numSessions", sessions).toBinData();
      }
      case "cg.getdnal" -> reply = acl(g.acl);
      case "cg.setdnal" -> g.acl = acl(a, new int[] {1});
      case "br.listcl" -> {
        Group in = (a.size() == 1) ? state.group(a.get(0)) : null;
        if (a.size() == 2) state.type(a.get(1));
        List<String> ids = new ArrayList<>();
        for (Client x : state.clients.values())
          if (a.isEmpty() || x.group == in || (a.size() == 2 && subscribed(x, a.get(1)))) ids.add(x.id);
        reply = list(ids);
      }
      case "br.infocl" -> {
        List<Client> l = pick(state.clients, a, AWPR_ERROR_UNKNOWN_CLIENT);
        StringBuilder b = new StringBuilder().append(l.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Client x : l) {
          byte[] e = info(x);
          b.append(' ').append(e.length);
          bytes.writeBytes(e);
        }
        reply = b.toString();
        out = bytes.toByteArray();
      }
      case "cl.new" -> {
        // id group app user authenticator [-hint h] [-shared_queue [-event_order o]] [-forced_reconnect]
        if (a.get(0).isEmpty()) throw new Err(AWPR_ERROR_INVALID_CLIENT_ID);
        if (state.clients.containsKey(a.get(0))) throw new Err(AWPR_ERROR_CLIENT_EXISTS);
        List<String> opts = a.subList(5, a.size());
        Client x = state.new Client(a.get(0), state.group(a.get(1)), a.get(2), opts.contains("-shared_queue"), 0);
        x.user = a.get(3);
        x.auth = a.get(4);
        x.forced = opts.contains("-forced_reconnect");
        if (opts.contains("-event_order")) x.order = opts.get(opts.indexOf("-event_order") + 1);
        state.clients.put(x.id, x);
      }
      case "cl.del" -> state.destroy(c);
      case "cl.close" -> {
        List<Session> l = new ArrayList<>(c.sessions);
        if (a.size() > 1) l.removeIf(x -> x.id != Integer.parseInt(a.get(1)));
        if (l.isEmpty() && a.size() > 1) throw new Err(AWPR_ERROR_UNKNOWN_SESSION);
        for (Session x : l) state.close(x);
      }
      case "cl.getinfo" -> out = c.infoset;
      case "cl.setinfo" -> c.infoset = data;
      case "cl.subs", "cl.delsubs", "cl.clearq", "cl.maxshare" ->
          reply = state.onClient(c, cmd.substring(3), a.subList(1, a.size()));
      case "cl.newsubs" -> state.newSubscriptions(c, a.subList(1, a.size()));
      case "cl.setpubseqn" -> c.last_pub_seqn = Long.parseLong(a.get(1));
      case "cl.stats" -> out = event("ClientStats", "createTime", new BrokerDate(new Date(c.created), false), "queueLength",
          (long) c.queue.size(), "numSubscriptions", c.subs.size(), "numSessions", c.sessions.size()).toBinData();
      case "cl.qlock" -> {
        // n target*: every target is checked before any is locked
        List<Client> targets = new ArrayList<>();
        for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
          Client t = client(id);
          state.checkUnlocked(s, t);
          targets.add(t);
        }
        StringBuilder b = new StringBuilder().append(targets.size());
        for (Client t : targets) {
          Lock l = new Lock(next_lock++, s, t);
          locks.put(l.id, l);
          b.append(' ').append(l.id).append(' ').append(q(t.id)).append(' ').append(q(s.client.id)).append(' ')
              .append(s.id).append(' ').append(l.time);
        }
        reply = b.toString();
      }
      case "cl.qunlock" -> {
        List<Lock> l = new ArrayList<>();
        for (String id : a.subList(1, 1 + Integer.parseInt(a.get(0)))) {
          Lock x = locks.get(Integer.parseInt(id));
          if (x == null || x.owner != s) throw new Err(AWPR_ERROR_CLIENT_LOCK_NOT_HELD);
          l.add(x);
        }
        for (Lock x : l) release(x);
      }
      case "cl.qpeek" -> {
        // lock from max: event replies counting down to 0
        List<Queued> v = view(mine(s, a.get(0)));
        int from = Integer.parseInt(a.get(1)), n = Math.min(Integer.parseInt(a.get(2)), v.size() - from);
        if (n <= 0) throw new Err(AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS);
        for (int k = 0; k < n; k++) StandInBrokerState.send(s, req, n - 1 - k, v.get(from + k));
        return true;
      }
      case "cl.qdelete" -> {
        // lock from n: deletes up to n events from position from on; replies how many
        Lock l = mine(s, a.get(0));
        List<Queued> v = view(l);
        int from = Integer.parseInt(a.get(1)), n = Math.max(0, Math.min(Integer.parseInt(a.get(2)), v.size() - from));
        if (n > 0) l.target.queue.removeAll(v.subList(from, from + n));
        reply = Integer.toString(n);
      }
      case "cl.qinsert" -> {
        // lock at n (event_type length)*: the events go in before position at (at the end past it);
        // the queue's client group must be able to subscribe to them
        Lock l = mine(s, a.get(0));
        List<Queued> v = view(l), in = new ArrayList<>();
        int at = Integer.parseInt(a.get(1)), off = 0;
        for (int i = 3; i < 3 + 2 * Integer.parseInt(a.get(2)); i += 2) {
          if (!l.target.group.can_subscribe.contains(a.get(i))) throw new Err(AWPR_ERROR_NO_PERMISSION);
          Pub p = new Pub(a.get(i), Arrays.copyOfRange(data, off, off += Integer.parseInt(a.get(i + 1))), null);
          in.add(new Queued(l.target, p, new int[0]));
        }
        l.target.queue.addAll(at < v.size() ? l.target.queue.indexOf(v.get(at)) : l.target.queue.size(), in);
      }
      case "cl.qsetfilter" -> mine(s, a.get(0)).filters = state.browsers.filters(a.subList(2, a.size()));
      case "cl.qgetfilter" -> reply = StandInQueueBrowsers.text(mine(s, a.get(0)).filters);
      case "et.del" -> {
        // [-force] event_type*: without -force a type in use by a group or a subscription stays
        boolean force = !a.isEmpty() && a.get(0).equals("-force");
        List<String> names = a.subList(force ? 1 : 0, a.size());
        for (String n : names) {
          state.type(n);
          if (!force && used(n, Set.of())) throw new Err(AWPR_ERROR_EVENT_DEPENDS);
        }
        for (String n : names) drop(n);
      }
      case "et.stats" -> {
        int subs = 0, queued = 0;
        state.type(a.get(0));
        for (Client x : state.clients.values()) {
          for (Sub sub : x.subs) subs += sub.type.equals(a.get(0)) ? 1 : 0;
          for (Queued e : x.queue) queued += e.pub.type.equals(a.get(0)) ? 1 : 0;
        }
        out = event("EventTypeStats", "numSubscriptions", subs, "numEventsQueued", queued).toBinData();
      }
      case "et.delinfo" -> {
        // event_type infoset*: the known ones go; 49 tells that one was not there
        EventType t = state.type(a.get(0));
        boolean missing = false;
        for (String n : a.subList(1, a.size())) missing |= t.infosets.remove(n) == null;
        if (missing) throw new Err(AWPR_ERROR_UNKNOWN_INFOSET);
      }
      default -> reply = store(a, data);   // br.setetcg
    }
    s.send("result", req, reply, out);
    return true;
  }

  private Client client(String id) throws Err {
    Client c = state.clients.get(id);
    if (c == null) throw new Err(AWPR_ERROR_UNKNOWN_CLIENT);
    return c;
  }

  /** The entries the names pick, or all for none; err if names are given and none is known. */
  private static <T> List<T> pick(Map<String, T> m, List<String> names, int err) throws Err {
    List<T> l = new ArrayList<>(names.isEmpty() ? m.values() : List.of());
    for (String n : names)
      if (m.containsKey(n)) l.add(m.get(n));
    if (l.isEmpty() && !names.isEmpty()) throw new Err(err);
    return l;
  }

  private List<Client> members(Group g) {
    List<Client> l = new ArrayList<>();
    for (Client c : state.clients.values())
      if (c.group == g) l.add(c);
    return l;
  }

  private static boolean subscribed(Client c, String type) {
    for (Sub sub : c.subs)
      if (sub.type.equals(type)) return true;
    return false;
  }

  /**
   * True if a group (other than those named) lists the event type, or a client subscribes to it.
   */
  private boolean used(String type, Set<String> except_groups) {
    for (Group g : state.groups.values())
      if (!except_groups.contains(g.name) && (g.can_publish.contains(type) || g.can_subscribe.contains(type)
          || g.log_publish.contains(type) || g.log_acknowledge.contains(type))) return true;
    for (Client c : state.clients.values())
      if (subscribed(c, type)) return true;
    return false;
  }

  /**
   * Destroys an event type with the group list entries and subscriptions that name it.
   */
  private void drop(String type) {
    state.types.remove(type);
    for (Group g : state.groups.values())
      for (Set<String> l : List.of(g.can_publish, g.can_subscribe, g.log_publish, g.log_acknowledge)) l.remove(type);
    for (Client c : state.clients.values()) c.subs.removeIf(sub -> sub.type.equals(type));
  }

  /**
   * "n name*" at i[0], moving i[0] past it; null for a count of -1 (the list is not sent).
   */
  private static List<String> names(List<String> a, int[] i) {
    return names(a, i, 1);
  }

  /** "n (word{width})*" at i[0] as a flat list; null for -1. */
  private static List<String> names(List<String> a, int[] i, int width) {
    int n = Integer.parseInt(a.get(i[0]++)) * width;
    if (n < 0) return null;
    List<String> l = new ArrayList<>(a.subList(i[0], i[0] + n));
    i[0] += n;
    return l;
  }

  /** The caller's own queue lock; 410 for any other. */
  private Lock mine(Session s, String id) throws Err {
    Lock l = locks.get(Integer.parseInt(id));
    if (l == null || l.owner != s) throw new Err(AWPR_ERROR_INVALID_QUEUE_LOCK_HANDLE);
    return l;
  }

  /** The locked queue as the lock sees it: the events no transaction holds that pass its filters. */
  private static List<Queued> view(Lock l) {
    List<Queued> v = new ArrayList<>();
    for (Queued e : l.target.queue)
      if (e.tx == null && StandInBrokerState.passes(l.filters, e)) v.add(e);
    return v;
  }

  /**
   * The client's description as BrokerClientInfo reads it, with its queue lock, its sessions and
   * their platform info, and its access label.
   */
  private byte[] info(Client c) throws Err {
    try {
      BrokerEvent e = new BrokerEvent((BrokerClient) null, "ClientInfo");
      e.setUCStringField("client_id", c.id);
      e.setUCStringField("client_group", c.group.name);
      e.setUCStringField("app_name", c.app);
      e.setBooleanField("can_share_state", c.shared);
      e.setIntegerField("state_share_limit", c.share_limit);
      e.setUCStringField("event_order", c.order);
      e.setBooleanField("forced_reconnect", c.forced);
      e.setLongField("high_pub_seqn", c.last_pub_seqn);
      e.setUCStringField("user", c.user);
      e.setUCStringField("authenticator", c.auth);
      Lock l = lock(c);
      e.setBooleanField("client_queue_locked", l != null || state.browsers.holder(c) != null);
      if (l != null) {
        e.setUCStringField("lock_info.admin_id", l.owner.client.id);
        e.setIntegerField("lock_info.session_id", l.owner.id);
        e.setDateField("lock_info.lock_created", new BrokerDate(new Date(l.time * 1000L), false));
      }
      BrokerEvent[] sessions = new BrokerEvent[c.sessions.size()];
      for (int i = 0; i < sessions.length; i++) {
        sessions[i] = new BrokerEvent((BrokerClient) null, "ClientSession");
        sessions[i].setIntegerField("session_id", c.sessions.get(i).id);
        sessions[i].setIntegerField("port", c.sessions.get(i).conn.sock.getPort());
        BrokerEvent[] platform = c.sessions.get(i).platform.entrySet().stream()
            .map(p -> event("PlatformInfo", "key", p.getKey(), "value", p.getValue())).toArray(BrokerEvent[]::new);
        sessions[i].setStructSeqFieldFromEvents("platform_infos", 0, 0, platform.length, platform);
      }
      e.setStructSeqFieldFromEvents("sessions", 0, 0, sessions.length, sessions);
      if (c.label != null) e.setShortSeqField("access_label", 0, 0, c.label.length, c.label);
      return e.toBinData();
    } catch (BrokerException ex) {
      throw new Err(12);
    }
  }

  /**
   * br.setetcg: forced, the event types and the client groups to destroy, the event types to store
   * (name storage ttl code description replace_infosets (n (infoset length)* | -1)) and the client
   * groups to store (name life_cycle storage crypt description ignore_changes (1 acl | 0)
   * replace_lists and four lists "n type*" or -1: can publish, can subscribe, log publish, log
   * acknowledge); the infosets' bytes are the data. Nothing changes unless all of it can: a bad
   * name, definition, list or ACL is an error; a destroy that something else depends on (unless
   * forced) is a dependency failure, and a change to the life cycle or storage type of an existing
   * group (unless its changes are ignored: then they are left as they are) a permission failure,
   * both named in the reply "failure_type (n name*) x4". A list replaces the group's one if asked
   * to, or for a new group, and adds to it otherwise; so do the infosets of an event type.
   */
  private String store(List<String> a, byte[] data) throws Err {
    int[] i = {1};
    boolean forced = a.get(0).equals("1");
    List<String> del_types = names(a, i), del_groups = names(a, i), defs = new ArrayList<>();
    Map<String, Map<String, byte[]>> infosets = new LinkedHashMap<>();
    Set<String> replace_infosets = new HashSet<>(), known = new HashSet<>(state.types.keySet());
    for (int n = Integer.parseInt(a.get(i[0]++)), off = 0; n > 0; n--) {
      String name = a.get(i[0]);
      defs.addAll(a.subList(i[0], i[0] + 5));
      known.add(name);
      i[0] += 5;
      if (a.get(i[0]++).equals("1")) replace_infosets.add(name);
      List<String> sets = names(a, i, 2);
      if (sets == null) continue;
      Map<String, byte[]> m = new LinkedHashMap<>();
      for (int k = 0; k < sets.size(); k += 2)
        m.put(sets.get(k), Arrays.copyOfRange(data, off, off += Integer.parseInt(sets.get(k + 1))));
      infosets.put(name, m);
    }
    List<GroupSet> groups = new ArrayList<>();
    for (int n = Integer.parseInt(a.get(i[0]++)); n > 0; n--) {
      GroupSet g = new GroupSet();
      g.name = a.get(i[0]++);
      g.life_cycle = a.get(i[0]++);
      g.storage = a.get(i[0]++);
      g.crypt = a.get(i[0]++);
      g.desc = a.get(i[0]++);
      g.ignore_changes = a.get(i[0]++).equals("1");
      if (a.get(i[0]++).equals("1")) g.acl = acl(a, i);
      g.replace_lists = a.get(i[0]++).equals("1");
      for (int k = 0; k < 4; k++) g.lists.add(names(a, i));
      groups.add(g);
    }
    // errors
    for (String t : del_types)
      if (!state.types.containsKey(t)) throw new Err(AWPR_ERROR_UNKNOWN_TYPE, q(t));
    for (String n : del_groups) state.group(n);
    known.removeAll(del_types);
    for (GroupSet g : groups) {
      if (g.name.isEmpty()) throw new Err(AWPR_ERROR_INVALID_GROUP_NAME, q(g.name));
      if (!g.life_cycle.matches("-id|-ed") || !g.storage.matches("-[vpg]")) throw new Err(AWPR_ERROR_INVALID_VALUE);
      String word = g.crypt.replaceFirst("-(un)?labeled$", "");
      if (!word.isEmpty()) word(CRYPT, word);
      for (List<String> l : g.lists)
        if (l != null)
          for (String t : l)
            if (!known.contains(t)) throw new Err(AWPR_ERROR_UNKNOWN_TYPE, q(t));
    }
    // failures
    List<String> failed_types = new ArrayList<>(), failed_groups = new ArrayList<>(), changed = new ArrayList<>();
    for (String t : del_types)
      if (!forced && used(t, new HashSet<>(del_groups))) failed_types.add(t);
    for (String n : del_groups)
      if (!forced && !members(state.groups.get(n)).isEmpty()) failed_groups.add(n);
    for (GroupSet g : groups) {
      Group old = state.groups.get(g.name);
      if (old != null && !g.ignore_changes
          && (old.explicit_destroy != g.life_cycle.equals("-ed") || !old.storage.equals(g.storage))) changed.add(g.name);
    }
    if (!failed_types.isEmpty() || !failed_groups.isEmpty() || !changed.isEmpty())
      return (failed_types.isEmpty() && failed_groups.isEmpty() ? BrokerSetFailureInfo.FAILURE_TYPE_PERMISSION
          : BrokerSetFailureInfo.FAILURE_TYPE_DEPENDENCY) + " " + list(failed_types) + " " + list(failed_groups)
          + " 0 " + list(changed);
    // changes
    state.setTypeDefs(defs);
    for (Map.Entry<String, Map<String, byte[]>> m : infosets.entrySet()) {
      EventType t = state.types.get(m.getKey());
      if (replace_infosets.contains(m.getKey())) t.infosets.clear();
      t.infosets.putAll(m.getValue());
    }
    for (String t : del_types) drop(t);
    for (String n : del_groups) {
      for (Client m : members(state.groups.get(n))) state.destroy(m);
      state.groups.remove(n);
    }
    for (GroupSet s : groups) {
      Group g = state.groups.get(s.name);
      boolean created = (g == null);
      if (created) state.groups.put(s.name, g = new Group(s.name, s.life_cycle.equals("-ed"), s.storage));
      g.desc = s.desc;
      String word = s.crypt.replaceFirst("-(un)?labeled$", "");
      if (!word.isEmpty()) g.crypt = word(CRYPT, word);
      g.label_required = s.crypt.endsWith("-labeled");
      if (s.acl != null) g.acl = s.acl;
      List<Set<String>> lists = List.of(g.can_publish, g.can_subscribe, g.log_publish, g.log_acknowledge);
      for (int k = 0; k < 4; k++) {
        if (s.lists.get(k) == null) continue;
        if (created || s.replace_lists) lists.get(k).clear();
        lists.get(k).addAll(s.lists.get(k));
      }
    }
    return "0";
  }
}
