package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Client;
import COM.velderia.api.client.StandInBrokerState.Err;
import COM.velderia.api.client.StandInBrokerState.Pub;
import COM.velderia.api.client.StandInBrokerState.Queued;
import COM.velderia.api.client.StandInBrokerState.Sub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_CLIENT_LOCK_NOT_HELD;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_QUEUE_LOCK_HANDLE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_INVALID_VALUE;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_NO_PERMISSION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_TERRITORY_NOT_SET;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_BROKER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_CLIENT;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_COMMAND;
import static COM.velderia.api.client.StandInBroker.q;

/**
 * The queue browsers of one stand-in broker (StandInBrokerState): the "cl.qbrowse*" commands of
 * BrokerClient's queue-browser methods, whose grammar is written beside them. A browser reads a
 * client's queue, or a forward queue (the events a gateway of this broker holds for a broker of
 * another territory, StandInTerritory), from its position on, through its filters; a locked one
 * may also change the queue, which is then delivered or passed on from no more until the browser
 * ends. A browser ends with its session.
 */
final class StandInQueueBrowsers {
  private final StandInBrokerState state;
  private final Map<Integer, Browser> browsers = new LinkedHashMap<>();
  private int next_id = 1;

  private static final class Browser {
    final int id;
    final Session owner;
    final Client target;
    final boolean locked;
    final int created = (int) (System.currentTimeMillis() / 1000);
    int position;                      // index into the queue's events (not those held by a transaction)
    List<Sub> filters = new ArrayList<>();

    Browser(int id, Session owner, Client target, boolean locked) {
      this.id = id;
      this.owner = owner;
      this.target = target;
      this.locked = locked;
    }
  }

  StandInQueueBrowsers(StandInBrokerState state) {
    this.state = state;
  }

  /** The session whose locked browser holds the client's queue; null if none does. */
  Session holder(Client c) {
    for (Browser b : browsers.values())
      if (b.locked && b.target == c && live(b)) return b.owner;
    return null;
  }

  private boolean live(Browser b) {
    return state.server.sessions.get(b.owner.id) == b.owner && queue(b.target.group == null, b.target.id) == b.target;
  }

  /** The client's queue, or the forward queue to a remote broker (a queue without a client group). */
  private Client queue(boolean forward, String id) {
    StandInTerritory t = state.brokerAdmin.territory;
    return !forward ? state.clients.get(id) : (t == null) ? null : t.forwardQueue(state, id);
  }

  void command(Session s, String cmd, int req, List<String> a, byte[] data) throws Err {
    for (Browser b : new ArrayList<>(browsers.values()))
      if (!live(b)) end(b);
    if (cmd.equals("cl.qbrowsebegin")) {
      s.send("result", req, begin(s, a.get(0), a.get(1), a.get(2).equals("1")), null);
      return;
    }
    Browser b = browsers.get(Integer.parseInt(a.get(0)));
    if (b == null || b.owner != s || !b.target.id.equals(a.get(1))) throw new Err(AWPR_ERROR_INVALID_QUEUE_LOCK_HANDLE);
    String reply = "";
    switch (cmd) {
      case "cl.qbrowsepos" -> {
        int at = Integer.parseInt(a.get(2));
        b.position = (at < 0) ? queue(b).size() : at;
      }
      case "cl.qbrowsesetfilt" -> b.filters = filters(a.subList(3, a.size()));
      case "cl.qbrowsegetfilt" -> reply = text(b.filters);
      case "cl.qbrowse" -> {
        browse(s, req, b, Integer.parseInt(a.get(2)));
        return;
      }
      case "cl.qbrowseend" -> end(b);
      case "cl.qbrowsedel" -> reply = Integer.toString(delete(b, a.subList(3, a.size())));
      case "cl.qbrowsemod", "cl.qbrowseins" -> change(b, cmd.equals("cl.qbrowseins"), a, data);
      default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
    }
    s.send("result", req, reply, null);
  }

  private String begin(Session s, String kind, String id, boolean lock) throws Err {
    boolean forward = kind.equals("-f");
    if (forward && state.brokerAdmin.territory == null) throw new Err(AWPR_ERROR_TERRITORY_NOT_SET);
    Client t = queue(forward, id);
    if (t == null) throw new Err(forward ? AWPR_ERROR_UNKNOWN_BROKER : AWPR_ERROR_UNKNOWN_CLIENT);
    if (t != s.client) state.checkAdmin(s);
    if (lock) state.checkUnlocked(s, t);
    Browser b = new Browser(next_id++, s, t, lock);
    browsers.put(b.id, b);
    return b.id + " " + q(t.id) + " " + q(s.client.id) + " " + s.id + " " + (lock ? 1 : 0) + " " + b.created;
  }

  private void end(Browser b) {
    browsers.remove(b.id);
    StandInTerritory t = state.brokerAdmin.territory;
    if (b.locked && b.target.group != null) state.pump(b.target);
    else if (b.locked && t != null) t.release(b.target);
  }

  /** The events of the browsed queue; those whose acknowledgement waits for a commit are gone. */
  private static List<Queued> queue(Browser b) {
    List<Queued> l = new ArrayList<>();
    for (Queued e : b.target.queue)
      if (e.tx == null) l.add(e);
    return l;
  }

  /** (event_type filter)*: the type must be known and the filter must compile against it. */
  List<Sub> filters(List<String> a) throws Err {
    List<Sub> l = new ArrayList<>();
    for (int i = 0; i + 1 < a.size(); i += 2) {
      Sub f = new Sub();
      f.type = a.get(i);
      f.filter = a.get(i + 1);
      StandInBrokerState.EventType t = state.types.get(f.type);
      if (t == null) throw new Err(43, q(f.type));
      try {
        f.compiled = state.compile(t, f.filter);
      } catch (BrokerException ex) {
        throw new Err(AWPR_ERROR_INVALID_VALUE);
      }
      l.add(f);
    }
    return l;
  }

  /** Filters as a reply: n (event_type filter)*. */
  static String text(List<Sub> filters) {
    StringBuilder r = new StringBuilder().append(filters.size());
    for (Sub f : filters) r.append(' ').append(q(f.type)).append(' ').append(q(f.filter));
    return r.toString();
  }

  /**
   * Sends up to max events from the position on that pass the filters, as event replies counting
   * down to 0, or "0" alone when there is none; the position moves past the events looked at.
   */
  private void browse(Session s, int req, Browser b, int max) {
    List<Queued> q = queue(b), out = new ArrayList<>();
    int i = Math.min(b.position, q.size());
    for (; i < q.size() && out.size() < max; i++)
      if (StandInBrokerState.passes(b.filters, q.get(i))) out.add(q.get(i));
    b.position = i;
    if (out.isEmpty()) s.send("result", req, "0", null);
    for (int k = 0; k < out.size(); k++) StandInBrokerState.send(s, req, out.size() - 1 - k, out.get(k));
  }

  /** n seqn*: deletes those in the queue and returns how many; the position keeps its event. */
  private int delete(Browser b, List<String> seqns) throws Err {
    if (!b.locked) throw new Err(AWPR_ERROR_CLIENT_LOCK_NOT_HELD);
    Set<Long> gone = new HashSet<>();
    for (String n : seqns) gone.add(Long.parseLong(n));
    List<Queued> q = queue(b);
    int n = 0;
    for (int i = q.size() - 1; i >= 0; i--) {
      if (!gone.contains(q.get(i).seqn)) continue;
      b.target.queue.remove(q.get(i));
      n++;
      if (i < b.position) b.position--;
    }
    return n;
  }

  /**
   * Modify: n (seqn event_type length)*, each event takes the place and sequence number of the
   * one it replaces. Insert: at n (event_type length)*, each event goes in at position at in turn
   * (-1 the tail). A client queue's group must be able to subscribe to the types.
   */
  private void change(Browser b, boolean insert, List<String> a, byte[] data) throws Err {
    if (!b.locked) throw new Err(AWPR_ERROR_CLIENT_LOCK_NOT_HELD);
    int i = insert ? 3 : 2, off = 0, at = insert ? Integer.parseInt(a.get(2)) : 0;
    List<Queued> q = queue(b), old = new ArrayList<>();
    List<Pub> pubs = new ArrayList<>();
    for (int n = Integer.parseInt(a.get(i++)); n > 0; n--) {
      if (!insert) {
        long seqn = Long.parseLong(a.get(i++));
        Queued e = q.stream().filter(x -> x.seqn == seqn).findFirst().orElse(null);
        if (e == null) throw new Err(AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER, Long.toString(seqn));
        old.add(e);
      }
      String type = a.get(i++);
      if (!state.types.containsKey(type)) throw new Err(43, q(type));
      if (b.target.group != null && !b.target.group.can_subscribe.contains(type)) throw new Err(AWPR_ERROR_NO_PERMISSION);
      pubs.add(new Pub(type, Arrays.copyOfRange(data, off, off += Integer.parseInt(a.get(i++))), null));
    }
    for (int k = 0; k < pubs.size(); k++) {
      if (!insert) {
        old.get(k).pub = pubs.get(k);
        continue;
      }
      Queued e = new Queued(b.target, pubs.get(k), new int[0]);
      if (at < 0 || at >= q.size()) b.target.queue.add(e);
      else b.target.queue.add(b.target.queue.indexOf(q.get(at)), e);
      q = queue(b);
    }
  }
}
