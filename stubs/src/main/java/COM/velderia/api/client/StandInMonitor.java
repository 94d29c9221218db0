package COM.velderia.api.client;

import COM.velderia.api.client.StandInBroker.Session;
import COM.velderia.api.client.StandInBrokerState.Err;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_BROKER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_COMMAND;
import static COM.velderia.api.client.StandInBroker.q;

/**
 * Stand-in for the broker monitor, which cannot be had either: it serves BrokerMonitorClient on
 * the monitor port (BrokerMonitorClient.default_port, 6850). It knows the stand-in broker
 * servers (StandInBroker) of this process that it manages, reports their status, starts them,
 * makes them reload their saved configuration, and reads and prunes their logs and its own
 * (port 0). It speaks the same protocol as the servers and hosts no brokers.
 * <p>
 * Usage: java COM.velderia.api.client.StandInMonitor [server ports...]   (default 6849): starts a
 * stand-in broker server on each port and the monitor on port 6850.
 */
public class StandInMonitor extends StandInBroker {
  /** The managed servers by port; guarded by the monitor object. */
  private final Map<Integer, StandInBroker> servers = new TreeMap<>();

  public static void main(String[] args) throws Exception {
    StandInMonitor monitor = new StandInMonitor();
    for (String p : args.length > 0 ? args : new String[] {"" + BrokerClient.getDefaultBrokerPort()}) {
      StandInBroker server = new StandInBroker();
      server.start(Integer.parseInt(p));
      monitor.manage(server);
      System.out.println("Stand-in broker server listening on port " + p);
    }
    monitor.start(BrokerMonitorClient.default_port);
    System.out.println("Stand-in monitor listening on port " + monitor.getPort());
    Thread.currentThread().join();   // until the process is ended
  }

  public StandInMonitor() {
    brokers.clear();
  }

  /**
   * Manages a server that has been started (it may have stopped since); it is known by its port.
   */
  public synchronized void manage(StandInBroker server) {
    servers.put(server.getPort(), server);
  }

  private StandInBroker server(String port) throws Err {
    StandInBroker b = servers.get(Integer.parseInt(port));
    if (b == null) throw new Err(AWPR_ERROR_UNKNOWN_BROKER);
    return b;
  }

  private static String status(StandInBroker b) {
    synchronized (b) {
      return b.sv.running ? "Running" : b.sv.stop_requested ? "Stopped" : "NotRunning";
    }
  }

  @Override
  void serverCommand(Session s, String cmd, int req, String rest) throws Err {
    List<String> a = args(rest);
    String reply = "";
    switch (cmd) {
      case "sv.close", "sv.version" -> {
        super.serverCommand(s, cmd, req, rest);
        return;
      }
      case "sv.getservers" -> {
        List<StandInBroker> l = a.isEmpty() ? List.copyOf(servers.values()) : List.of(server(a.get(0)));
        StringBuilder b = new StringBuilder().append(l.size());
        List<String> proc = args(StandInServer.processInfo());
        for (StandInBroker server : l) {
          String desc;
          synchronized (server) {
            desc = server.sv.description;
          }
          b.append(' ').append(q(proc.get(1))).append(' ').append(server.getPort()).append(' ')
              .append(q(proc.get(0))).append(' ').append(q(desc)).append(' ').append(q(status(server)));
        }
        reply = b.toString();
      }
      case "sv.start" -> {
        StandInBroker b = server(a.get(0));
        if (!status(b).equals("Running")) {
          try {
            b.start(b.getPort());
            sv.log('i', StandInServer.MSG_STARTED, "Started the server on port " + a.get(0));
          } catch (IOException ex) {
            sv.log('a', StandInServer.MSG_STARTED, "The server on port " + a.get(0) + " did not start: " + ex.getMessage());
            throw new Err(252);
          }
        }
      }
      case "sv.refresh" -> {
        for (StandInBroker b : a.isEmpty() ? List.copyOf(servers.values()) : List.of(server(a.get(0))))
          synchronized (b) {
            if (!b.sv.running) continue;
            b.sv.reload();
            sv.log('i', StandInServer.MSG_CONFIG, "Reloaded the configuration of the server on port " + b.getPort());
          }
      }
      case "sv.logstats", "sv.getlogmsgs", "sv.prunelog" -> {
        if (a.get(0).equals("0")) {
          reply = sv.log.command(cmd, a);
        } else {
          StandInBroker b = server(a.get(0));
          synchronized (b) {
            reply = b.sv.log.command(cmd, a);
          }
        }
      }
      default -> throw new Err(AWPR_ERROR_UNKNOWN_COMMAND);
    }
    s.send("result", req, reply, null);
  }
}
