package COM.velderia.api.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_PROTOCOL;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_BROKER;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_UNKNOWN_SESSION;
import static COM.velderia.api.client.BrokerClient.AWPR_ERROR_WRONG_VERSION;

/**
 * Stand-in for the broker server, which cannot be had. It is a test and demonstration tool and is
 * not part of the library jar.
 * <p>
 * It speaks the protocol exactly as BrokerConnection and BrokerClient speak it: request lines
 * "cmd sess req[.nbytes] args" followed by nbytes of data, "result" and "error" replies in the
 * same form, {...} quoting, the "init" handshake that opens a session, and events pushed into an
 * open "events" request. Several client sessions may share one socket. The state lives in named
 * brokers (StandInBrokerState); clients name one as broker@host:port, and the empty name is the
 * default broker. A session opened on the broker name "/" is a server session. With an active SSL
 * certificate (StandInServer) it serves the same protocol over TLS on the SSL ports: the base
 * port - 1, and - 2 for clients that present a certificate of their own. The access labels of
 * the users of those clients come from a label table (StandInLabels) read when it starts.
 * <p>
 * Usage: java [-Dstandin.labels=label_table] COM.velderia.api.client.StandInBroker [port]   (default 6849)
 */
public class StandInBroker {
  static final String DEFAULT_BROKER = "default";
  static final String PROTOCOL_VERSION = "6.2";

  /** Every field below is guarded by the StandInBroker object itself. */
  final Map<String, StandInBrokerState> brokers = new LinkedHashMap<>();
  final Map<Integer, Session> sessions = new HashMap<>();
  private final List<Conn> conns = Collections.synchronizedList(new ArrayList<>());   // its own lock
  final StandInServer sv = new StandInServer(this);   // the process: settings, log, sv.* commands
  private final Path label_table;                      // null for none
  StandInLabels labels = StandInLabels.NONE;
  private ServerSocket server;
  private final Map<ServerSocket, Thread> tls = new HashMap<>();   // the SSL ports and their listeners
  private Thread acceptor;
  private int next_sess = 1;

  public static void main(String[] args) throws Exception {
    int port = (args.length > 0) ? Integer.parseInt(args[0]) : BrokerClient.getDefaultBrokerPort();
    StandInBroker broker = new StandInBroker();
    broker.start(port);
    System.out.println("Stand-in broker server listening on port " + broker.getPort()
        + " (default broker \"" + DEFAULT_BROKER + "\", client group \""
        + StandInBrokerState.ADMIN_GROUP + "\" for administration)");
    broker.acceptor.join();
  }

  /** A server whose label table is the file that the system property standin.labels names, if any. */
  public StandInBroker() {
    this(System.getProperty("standin.labels") == null ? null : Path.of(System.getProperty("standin.labels")));
  }

  /** A server whose users' access labels are in the label table file (StandInLabels). */
  public StandInBroker(Path label_table) {
    this.label_table = label_table;
    brokers.put(DEFAULT_BROKER, new StandInBrokerState(this, DEFAULT_BROKER));
  }

  /**
   * Reads the label table and listens on the port (0 picks a free one); returns the port in use.
   */
  public synchronized int start(int port) throws IOException {
    labels = (label_table == null) ? StandInLabels.NONE : StandInLabels.read(label_table);
    server = new ServerSocket(port);
    acceptor = listen(server);
    sv.started();
    return server.getLocalPort();
  }

  public synchronized int getPort() {
    return server.getLocalPort();
  }

  private Thread listen(ServerSocket s) {
    Thread t = new Thread(() -> accept(s), "stand-in broker " + s.getLocalPort());
    t.setDaemon(true);
    t.start();
    return t;
  }

  /**
   * Closes a listening socket and waits for its listener to end: then the port is free again. The
   * listener takes no lock, so the caller may hold one.
   */
  private static void close(ServerSocket s, Thread listener) throws IOException {
    s.close();
    try {
      listener.join();
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Serves TLS with the context on the SSL ports, the second one requiring a client certificate;
   * null stops serving TLS.
   */
  synchronized void listenTLS(SSLContext context) throws IOException {
    for (Map.Entry<ServerSocket, Thread> e : tls.entrySet()) close(e.getKey(), e.getValue());
    tls.clear();
    for (int i = 1; context != null && i <= 2; i++) {
      SSLServerSocket s = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(getPort() - i);
      s.setNeedClientAuth(i == 2);
      tls.put(s, listen(s));
    }
  }

  /**
   * Stops listening and closes every connection; the clients see their connections close.
   */
  public void stop() throws IOException {
    List<Conn> open;
    synchronized (this) {
      close(server, acceptor);
      listenTLS(null);
      sv.running = false;
      open = new ArrayList<>(conns);
    }
    for (Conn c : open) c.sock.close();
  }

  private void accept(ServerSocket server) {
    try {
      while (true) {
        Conn c = new Conn(server.accept());
        conns.add(c);
        Thread t = new Thread(c, "stand-in broker connection");
        t.setDaemon(true);
        t.start();
      }
    } catch (IOException ex) {
      // the server socket was closed by stop() or listenTLS()
    }
  }

  /**
   * Splits request arguments: bare words and {...} strings, separated by spaces.
   */
  static List<String> args(String s) {
    List<String> a = new ArrayList<>();
    int pos = 0;
    while (true) {
      while (pos < s.length() && s.charAt(pos) == ' ') pos++;
      if (pos >= s.length()) return a;
      int end = BrokerConnection.findQuotedStringEnd(s, pos);
      a.add(BrokerConnection.parseQuotedStringFromString(s, pos));
      pos = end;
    }
  }

  /**
   * Quotes a string as the client does (bare when it can be).
   */
  static String q(String s) {
    StringBuffer buf = new StringBuffer();
    BrokerClient.appendQuoted(buf, s);
    return buf.toString();
  }

  /**
   * "init" opens a session: for a client on a named broker, or a server session on "/".
   */
  private void init(Conn c, String rest) {
    List<String> t = args(rest);
    String req = t.size() > 1 ? t.get(1) : "0";
    if (t.size() < 3 || !t.get(0).equals(PROTOCOL_VERSION)) {
      c.send("error 0 " + req + " " + AWPR_ERROR_WRONG_VERSION + " " + PROTOCOL_VERSION + "\n", null);
      return;
    }
    synchronized (this) {
      Session s = new Session(c, next_sess++);
      String reply = "/";
      try {
        if (!t.get(2).equals("/")) {
          StandInBrokerState b = brokers.get(t.get(2).isEmpty() ? sv.default_broker : t.get(2));
          if (b == null) throw new StandInBrokerState.Err(AWPR_ERROR_UNKNOWN_BROKER);
          reply = b.init(s, t.subList(3, t.size()));
        }
      } catch (StandInBrokerState.Err ex) {
        c.send("error 0 " + req + " " + ex.code + "\n", null);
        return;
      }
      sessions.put(s.id, s);
      s.send("result", Integer.parseInt(req), reply, null);
    }
  }

  /**
   * One request line (and its data) from a connection.
   */
  private void handle(Conn c, String line) throws IOException {
    if (line.startsWith("init ")) {
      init(c, line.substring(5));
      return;
    }
    // cmd sess req[.nbytes] args
    int a = line.indexOf(' '), b = line.indexOf(' ', a + 1), e = line.indexOf(' ', b + 1);
    if (a < 0 || b < 0) return;
    String cmd = line.substring(0, a);
    String reqf = (e < 0) ? line.substring(b + 1) : line.substring(b + 1, e);
    String rest = (e < 0) ? "" : line.substring(e);
    int dot = reqf.indexOf('.');
    byte[] data = (dot < 0) ? null : c.read(Integer.parseInt(reqf.substring(dot + 1)));
    int sess = Integer.parseInt(line.substring(a + 1, b));
    int req = Integer.parseInt((dot < 0) ? reqf : reqf.substring(0, dot));
    // "ok 0 0" answers a keepalive; "0 0 nop" comes before an SSL close
    if (sess == 0 || cmd.equals("ok")) return;
    synchronized (this) {
      Session s = sessions.get(sess);
      if (s == null || s.conn != c) {
        c.send("error " + sess + " " + req + " " + AWPR_ERROR_UNKNOWN_SESSION + "\n", null);
        return;
      }
      try {
        if (s.state != null) s.state.command(s, cmd, req, rest, data);
        else serverCommand(s, cmd, req, rest);
      } catch (StandInBrokerState.Err ex) {
        s.send("error", req, ex.code + (ex.text.isEmpty() ? "" : " " + ex.text), null);
      } catch (RuntimeException ex) {
        ex.printStackTrace();
        s.send("error", req, "" + AWPR_ERROR_PROTOCOL, null);
      }
    }
  }

  /**
   * Commands of a server session (broker name "/").
   */
  void serverCommand(Session s, String cmd, int req, String rest) throws StandInBrokerState.Err {
    sv.command(s, cmd, req, rest);
  }

  /**
   * A session: a client (or server) session on one connection.
   */
  static final class Session {
    final Conn conn;
    final int id;
    StandInBrokerState state;          // null for a server session
    StandInBrokerState.Client client;
    int events_req;                    // the open "events" request, 0 if none
    int events_left;                   // events it may still deliver
    boolean events_check;              // opened by checkForEvents: answered without an event
    final Map<String, String> platform = new LinkedHashMap<>();   // the client's platform info

    Session(Conn conn, int id) {
      this.conn = conn;
      this.id = id;
    }

    void send(String kind, int req, String text, byte[] data) {
      conn.send(kind + " " + id + " " + req + (data == null ? "" : "." + data.length)
          + (text.isEmpty() ? "" : " " + text) + "\n", data);
    }
  }

  /**
   * One socket: reads request lines in order and writes replies and events.
   */
  final class Conn implements Runnable {
    final Socket sock;
    private final InputStream in;
    private final OutputStream out;

    Conn(Socket sock) throws IOException {
      this.sock = sock;
      sock.setTcpNoDelay(true);
      in = new BufferedInputStream(sock.getInputStream(), 16384);
      out = sock.getOutputStream();
    }

    public void run() {
      try {
        for (String line = readLine(); line != null; line = readLine())
          handle(this, line);
      } catch (IOException | RuntimeException ex) {
        // the connection ends
      } finally {
        synchronized (StandInBroker.this) {
          conns.remove(this);
          for (Session s : new ArrayList<>(sessions.values()))
            if (s.conn == this) {
              if (s.state != null) s.state.close(s);
              sessions.remove(s.id);
            }
        }
        try {
          sock.close();
        } catch (IOException ex) {
          // already closed
        }
      }
    }

    private String readLine() throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      for (int c = in.read(); c != '\n'; c = in.read()) {
        if (c < 0) return null;
        line.write(c);
      }
      byte[] b = line.toByteArray();
      return BrokerPacked.getAString(b, 0, b.length);
    }

    byte[] read(int n) throws IOException {
      byte[] b = in.readNBytes(n);
      if (b.length < n) throw new IOException("connection closed in data");
      return b;
    }

    synchronized void send(String line, byte[] data) {
      byte[] b = new byte[BrokerPacked.lengthOfAString(line)];
      BrokerPacked.putAString(line, b, 0);
      try {
        out.write(b);
        if (data != null) out.write(data);
        out.flush();
      } catch (IOException ex) {
        // the reader sees the connection end
      }
    }
  }
}
