/*
 * Keeps client connections to a broker, over a plain TCP socket or through a native SSL plugin,
 * and turns the broker's text protocol into queued BrokerReply objects. getConnection either
 * reuses a matching live connection from the static connections registry or builds a new one,
 * which registers as pending, and then calls init to open the socket and start a daemon reader
 * thread running run(). That thread reads bytes into cmd_buffer, parses each header line with
 * parseCommand, collects any declared binary payload and appends the finished reply to replies.
 * Callers send commands under write_lock and take replies with getReply, getEvent or
 * getSessionEvent, which wait on the connection's own monitor, or with getAnyEventWithCallback and
 * poll, which wait on connections_lock. Locks are taken in the order connections_lock, then the
 * connection, and release tears a connection down once its ref_count reaches zero.
 */
package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSL;
import COM.velderia.api.client.ssl.AwSSLCertificate;
import COM.velderia.api.client.ssl.AwSSLSecurityInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class BrokerConnection implements Runnable {
  /**
   * Monitor guarding connections, search_pos, stop_get_any and every ref_count. Threads waiting on
   * it are woken when a reply is queued, when a connection's init finishes or fails, and when a
   * reader thread exits.
   */
  private static String connections_lock = new String();
  /**
   * Registry of live and pending connections. Removed connections leave a null slot, which the
   * constructor reuses before it grows the array by five.
   */
  private static BrokerConnection[] connections = new BrokerConnection[0];
  /**
   * Slot where getAnyEventWithCallback starts its round-robin scan. It is set to the slot that
   * last produced an event.
   */
  private static int search_pos = 0;
  /**
   * Set by interruptGetAny to make a waiting getAnyEventWithCallback throw. Each new
   * getAnyEventWithCallback call resets it to false.
   */
  private static boolean stop_get_any = false;
  /**
   * Native SSL plugin, loaded on first use by loadSSL and shared by all SSL connections and by the
   * static certificate helpers.
   */
  private static AwSSL global_ssl = null;
  /**
   * Largest chunk passed to one ostream.write on plain sockets. For example, a 150000-byte buffer
   * goes out as 65000, 65000 and 20000 bytes.
   */
  private static int block_size = 65000;

  private String host_name;
  private int port_num;
  boolean ssl_enabled;
  BrokerSSLInfo ssl;

  /**
   * The buffer is only counted toward shrinking while it is larger than this, so it never shrinks
   * below 32768 bytes.
   */
  private static int CMD_BUFFER_MIN = 32768;
  /**
   * All 32 bits set. shrink_mask is reset to this value, and one left shift per "small" payload
   * clears a bit, so 32 small payloads in a row bring it to zero.
   */
  private static int SHRINK_RUN_MASK = 0xFFFFFFFF;
  private int shrink_mask = SHRINK_RUN_MASK;
  /**
   * Half the current cmd_buffer length. A payload counts as small when the bytes held in the
   * buffer stay below this mark.
   */
  private int shrink_mark;

  /**
   * Number of holders of this connection. It starts at 1, goes up when getConnection shares the
   * connection and down in release, and is only changed under connections_lock.
   */
  int ref_count;
  /**
   * Sharing compares this descriptor with later requests, so it must reflect the settings this
   * connection was opened with.
   */
  BrokerConnectionDescriptor descriptor;
  /**
   * Serializes writers so that a command and its data from one send call reach the socket
   * together. release also takes it before closing the socket.
   */
  private String write_lock = new String("");
  /**
   * True from construction until init succeeds. getConnection makes would-be sharers wait on
   * connections_lock while a matching candidate is still pending.
   */
  private boolean is_pending;
  private Socket sock;
  private InputStream istream;
  private OutputStream ostream;
  /**
   * Set by release, by a failed or ended read and by a protocol mismatch. Once set, sends throw,
   * reply getters throw after scanning the queue, and the connection is skipped for sharing and
   * any-event scans.
   */
  private boolean stop_thread;
  /**
   * Reply queue packed from index 0. The first null marks its end, and every scan stops there.
   */
  private BrokerReply[] replies;
  /**
   * Payload length declared in the current header after a '.', or 0 when the header carries no
   * payload.
   */
  private int num_bytes_expected;
  /**
   * Bytes read from the socket and not yet consumed, always starting at index 0. cmd_buffer_pos
   * counts how many are valid.
   */
  private byte[] cmd_buffer;
  private int cmd_buffer_pos;
  /**
   * Index of the newline or zero byte that ends the current header. A payload starts at
   * end_of_command + 1.
   */
  private int end_of_command;
  /**
   * Reply whose header has been parsed but whose payload has not fully arrived. It is null while
   * the reader is looking for the next header.
   */
  private BrokerReply working_reply;
  private boolean protocol_mismatch;
  private Thread conn_thread = null;
  private String broker_name = null;

  static final int DIAG_NONE = 0;
  static final int DIAG_SHOW_FATAL_ERRORS = 0x01;
  static final int DIAG_SHOW_ALL_ERRORS = 0x02;
  static final int DIAG_SHOW_SOCKET_ACTIVITY = 0x10000;
  static final int DIAG_SHOW_SOCKET_TRAFFIC = 0x20000;
  static final int DIAG_SHOW_SOCKET_PARSING = 0x40000;
  static final int DIAG_SHOW_QUEUE_INFO = 0x40000;
  static final int DIAG_SHOW_ALL = 0xFFFFFFFF;

  /**
   * A request id above this value makes getReply accept a reply from any session as long as the
   * request id matches.
   */
  static final int MAX_REQ_ID = 10000000;

  /**
   * Must be called while holding connections_lock, because it writes to the static registry;
   * getConnection does this. The new object starts pending with one reference and no socket until
   * init runs.
   */
  private BrokerConnection(
      String broker_host,
      int port,
      BrokerConnectionDescriptor descriptor) {
    host_name = broker_host;
    port_num = port;
    // SSL is chosen only by whether a certificate file is set; the SSL info is fetched only in
    // that case.
    ssl_enabled = (descriptor.getSSLCertificateFile() != null);
    if (ssl_enabled) {
      ssl = descriptor.getSSLInfo();
    }
    // The shared default descriptor instance is kept as is. Any other descriptor is wrapped in a
    // new BrokerConnectionDescriptor built from it.
    this.descriptor =
        ((descriptor == BrokerConnectionDescriptor.defaultDescriptor)
            ? descriptor
            : new BrokerConnectionDescriptor(descriptor));
    ref_count = 1;

    replies = new BrokerReply[0];
    num_bytes_expected = 0;

    cmd_buffer = new byte[4096];
    // For the initial 4096-byte buffer this gives a shrink mark of 2048.
    shrink_mark = cmd_buffer.length >> 1;
    stop_thread = false;

    is_pending = true; // initialized the TCP connection hasn't been made yet

    // Takes the first free slot. When all are full, the array grows by five and this connection
    // goes into the first new slot; for example, a full array of 5 becomes 10 and this goes to
    // slot 5.
    int i;
    for (i = 0; i < connections.length; i++)
      if (connections[i] == null) {
        connections[i] = this;
        break;
      }
    if (i >= connections.length) {
      BrokerConnection[] new_connections = new BrokerConnection[connections.length + 5];
      System.arraycopy(connections, 0, new_connections, 0, connections.length);
      connections = new_connections;
      connections[i] = this;
    }
  }

  /**
   * Loads the SSL plugin class by name and instantiates it by reflection. Each way the load can
   * fail is mapped to its own BrokerSecurityException; on success global_ssl is set for all later
   * SSL calls.
   */
  private static void loadSSL() throws BrokerException {
    try {
      Class plug_in = Class.forName("COM.velderia.api.client.ssl.AwSSLNative");
      global_ssl = (AwSSL) plug_in.newInstance();
    } catch (ClassNotFoundException ex) {
      throw new BrokerSecurityException(7712, 1442);
    } catch (NoClassDefFoundError ex) {
      throw new BrokerSecurityException(7715, 1442);
    } catch (SecurityException ex) {
      throw new BrokerSecurityException(7716, 1442);
    } catch (UnsatisfiedLinkError ex) {
      throw new BrokerSecurityException(7717, 1442);
    } catch (InstantiationException ex) {
      throw new BrokerSecurityException(7713, 1442);
    } catch (IllegalAccessException ex) {
      throw new BrokerSecurityException(7714, 1442);
    }
    // The result of this lookup is discarded, and any failure is ignored.
    try {
      InetAddress.getByName("localhost");
    } catch (Exception ex) {
      /*do nothing */
    }
  }

  /**
   * Builds a native SSL context from a certificate file and password. A zero context counts as
   * failure. Plugin errors arrive as a RuntimeException whose message is a numeric code string,
   * which is mapped to a specific broker exception. The caller owns the returned context and must
   * pass it to destroySSLContext.
   */
  private static long createSSLContext(String cert_file, String password) throws BrokerException {
    long context = 0;

    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
      System.out.println("SSL context create");
    try {
      // putADataString fills a byte buffer sized at one byte per password character.
      byte[] pw = new byte[password.length()];
      BrokerPacked.putADataString(password, pw, 0);
      context = global_ssl.createContext(cert_file, pw);
      if (context == 0) throw new BrokerSecurityException(7718, 9999);
    } catch (RuntimeException ex) {
      String aws_err = ex.getMessage();
      if (aws_err.equals("-41"))
        throw new BrokerFileNotFoundException(7719, 1128, cert_file);
      else if (aws_err.equals("-42"))
        throw new BrokerNoPermissionException(7755, 1389, cert_file);
      else if (aws_err.equals("-44"))
        throw new BrokerNoPermissionException(7720, 1381, cert_file);
      else {
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println("SSL error " + aws_err);
        throw new BrokerSecurityException(7721, 9999);
      }
    }
    return context;
  }

  /**
   * Does nothing for a zero context. This lets error paths call it regardless of state, and
   * callers reset ssl.context to 0 after destroying it.
   */
  private static void destroySSLContext(long context) throws BrokerException {
    if (context == 0) return;

    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
      System.out.println("SSL context destroy");
    global_ssl.destroyContext(context);
  }

  /**
   * The marker "-*-DEFAULT_DN-*-" is passed to the plugin as an empty name. Any other name is
   * passed through, and plugin error codes become broker exceptions.
   */
  private static AwSSLCertificate getSSLCertificate(
      long context, String dist_name, String cert_file) throws BrokerException {
    AwSSLCertificate cert;

    try {
      if (dist_name.equals("-*-DEFAULT_DN-*-")) {
        cert = global_ssl.getCertificateForDn(context, "");
      } else {
        cert = global_ssl.getCertificateForDn(context, dist_name);
      }
    } catch (RuntimeException ex) {
      String aws_err = ex.getMessage();
      if (aws_err.equals("-26"))
        throw new BrokerSecurityException(7748, 1436);
      else if (aws_err.equals("-32"))
        throw new BrokerUnknownNameException(7749, 1520, cert_file);
      else if (aws_err.equals("-33"))
        throw new BrokerSecurityException(7750, 1437);
      else if (aws_err.equals("-34"))
        throw new BrokerSecurityException(8737, 1444);
      else if (aws_err.equals("-25"))
        throw new BrokerSecurityException(7751, 9999);
      else throw new BrokerSecurityException(7752, 9999);
    }
    return cert;
  }

  /**
   * Runs after the constructor has registered this connection as pending, and without
   * connections_lock held. It opens either an SSL client socket or a plain socket, then clears
   * is_pending and starts the reader thread. On SSL failures it destroys the context and zeroes
   * ssl.context before throwing, so no native context is left behind.
   */
  private void init() throws BrokerException {
    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
      System.out.println("Opening socket to '" + host_name + ":" + port_num + "'");

    if (ssl_enabled) {
      if (global_ssl == null) loadSSL();
      ssl.context = createSSLContext(ssl.cert_file, ssl.password);
      if (ssl.dist_name != null) {
        AwSSLCertificate cert;
        try {
          cert = getSSLCertificate(ssl.context, ssl.dist_name, ssl.cert_file);
        } catch (BrokerException ex) {
          destroySSLContext(ssl.context);
          ssl.context = 0;
          throw (ex);
        }
        // Certificate dates are in seconds, so they are scaled to milliseconds for comparison with
        // currentTimeMillis. The long cast applies before the multiply, so large second counts do
        // not overflow int.
        long begin_t = (long) cert.getBeginDate() * 1000;
        long end_t = (long) cert.getEndDate() * 1000;
        long current_t = System.currentTimeMillis();
        if ((begin_t > current_t) || (end_t < current_t)) {
          destroySSLContext(ssl.context);
          ssl.context = 0;
          throw new BrokerSecurityException(7747, 1435);
        }
      }
      // An encryption DN is selected only when an explicit name is given. The default-DN marker
      // skips this step.
      if ((ssl.dist_name != null) && (!ssl.dist_name.equals("-*-DEFAULT_DN-*-")))
        try {
          boolean b = global_ssl.selectEncryptionDn(ssl.context, ssl.dist_name);
          if (b == false) {
            destroySSLContext(ssl.context);
            ssl.context = 0;
            throw new BrokerUnknownNameException(7722, 1520, ssl.cert_file);
          }
        } catch (RuntimeException ex) {
          destroySSLContext(ssl.context);
          ssl.context = 0;
          String aws_err = ex.getMessage();
          if (aws_err.equals("-26"))
            throw new BrokerSecurityException(7723, 1436);
          else if (aws_err.equals("-25"))
            throw new BrokerSecurityException(7724, 9999);
          else if (aws_err.equals("-33"))
            throw new BrokerSecurityException(7744, 1437);
          else throw new BrokerSecurityException(7725, 9999);
        }
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
        System.out.println("SSL socket create");
      try {
        // socket type flags: 1 = client, 2 = client authentication, 4 = unencrypted
        int socket_type = 1;
        // For example, a DN with encryption turned off gives 1 | 2 | 4 = 7.
        if (ssl.dist_name != null) socket_type |= 2;
        if (ssl.encrypted == false) socket_type |= 4;

        ssl.client_socket =
            global_ssl.createClientSocket(ssl.context, socket_type, host_name, port_num, 1);
      } catch (RuntimeException ex) {
        destroySSLContext(ssl.context);
        ssl.context = 0;
        String aws_err = ex.getMessage();
        if (aws_err.equals("-12"))
          throw new BrokerHostNotFoundException(7727, 1190, host_name);
        else if (aws_err.equals("-27"))
          throw new BrokerSecurityException(7728, 1441, host_name);
        else if (aws_err.equals("-6"))
          throw new BrokerNotRunningException(6163, 1021, host_name, port_num);
        else if (aws_err.equals("-33"))
          throw new BrokerSecurityException(7745, 1437);
        else if (aws_err.equals("24") || aws_err.equals("63"))
          throw new BrokerCommFailureException(7730, 1056, host_name);
        else throw new BrokerCommFailureException(7731, 2050, host_name, ex.toString());
      } // catch
    } else { /* !ssl_enabled */
      // Plain socket with Nagle's algorithm turned off, so small command lines are sent at once.
      // Input is buffered in 16384-byte blocks.
      try {
        sock = new Socket(host_name, port_num);
        sock.setTcpNoDelay(true);
        istream = new BufferedInputStream(sock.getInputStream(), 16384);
        ostream = sock.getOutputStream();
      } catch (UnknownHostException ex) {
        release();
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println("Socket open failed on host not found\n" + ex);
        throw new BrokerHostNotFoundException(7195, 1190, host_name);
      } catch (SocketException ex) {
        release();
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println("Socket open failed on socket exception\n" + ex);
        // The socket error is classified by exact message text. Any other message falls through to
        // the generic failure below.
        if (ex.getMessage().equals("Connection timed out"))
          throw new BrokerCommFailureException(7196, 1055, host_name);
        else if (ex.getMessage().equals("Connection refused"))
          throw new BrokerNotRunningException(7197, 1020, host_name, port_num);
        else if (ex.getMessage().equals("Too many open files"))
          throw new BrokerCommFailureException(7198, 1056, host_name);
        throw new BrokerCommFailureException(7199, 2050, host_name, ex.toString());
      } catch (IllegalArgumentException ex) {
        throw new BrokerNotRunningException(7794, 1020, host_name, port_num);
      } catch (IOException ex) {
        release();
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println("Socket open failed\n" + ex);
        throw new BrokerCommFailureException(7200, 2050, host_name, ex.toString());
      }
    }

    // The socket is ready before is_pending is cleared and the daemon reader starts. getConnection
    // then wakes any sharers waiting for this connection.
    is_pending = false;
    stop_thread = false;
    conn_thread = new Thread(this);
    conn_thread.setDaemon(true);
    conn_thread.start();
  }

  /**
   * Returns 0 when the plugin cannot be loaded, 1 when it reports an export library and 2
   * otherwise.
   */
  static int getSSLEncryptionLevel() {
    if (global_ssl == null) {
      try {
        loadSSL();
      } catch (BrokerException ex) {
        return 0;
      }
    }
    if (global_ssl.isExportLibrary())
      return 1;
    else return 2;
  }

  /**
   * Reports the strength actually negotiated on this connection's socket. It returns 0 for non-SSL
   * connections, when the plugin is not loaded, or when the session is not encrypted.
   */
  int getClientSSLEncryptionLevel() {
    if (global_ssl == null || ssl == null) return 0;
    AwSSLSecurityInfo info = global_ssl.getSecurityInfo(ssl.client_socket.getClientSocket());
    if (!info.getSSLIsEncrypted()) return 0;
    if (info.getIsExportStrengthOnly()) return 1;
    else return 2;
  }

  /**
   * Uses a temporary context that is destroyed on both the success and the error path.
   */
  static String[] getSSLCertificateDns(String certificate_file, String password) throws BrokerException {
    String[] dns;
    if (global_ssl == null) loadSSL();
    long context = createSSLContext(certificate_file, password);
    try {
      dns = global_ssl.getDnList(context);
    } catch (RuntimeException ex) {
      destroySSLContext(context);
      throw new BrokerSecurityException(8647, 9999);
    }
    destroySSLContext(context);
    return dns;
  }

  static String[] getSSLRootDns(String certificate_file, String password) throws BrokerException {
    String[] dns;
    if (global_ssl == null) loadSSL();
    long context = createSSLContext(certificate_file, password);
    try {
      dns = global_ssl.getTRList(context);
    } catch (RuntimeException ex) {
      destroySSLContext(context);
      throw new BrokerSecurityException(8979, 9999);
    }
    destroySSLContext(context);
    return dns;
  }

  /**
   * Builds the BrokerSSLCertificate before the context is destroyed, then releases the temporary
   * context.
   */
  static BrokerSSLCertificate getSSLCertificate(
      String certificate_file, String password, String distinguished_name)
      throws BrokerException {
    AwSSLCertificate cert;
    if (global_ssl == null) loadSSL();
    long context = createSSLContext(certificate_file, password);

    try {
      cert = getSSLCertificate(context, distinguished_name, certificate_file);
    } catch (BrokerException ex) {
      destroySSLContext(context);
      throw (ex);
    }
    BrokerSSLCertificate broker_cert = new BrokerSSLCertificate(cert);
    destroySSLContext(context);
    return broker_cert;
  }

  /**
   * Makes the same certificate and validity-date checks as init without opening a socket. A null
   * name checks only that the context can be created.
   */
  static void testSSLContext(String certificate_file, String password, String distinguished_name)
      throws BrokerException {
    if (global_ssl == null) loadSSL();
    long context = createSSLContext(certificate_file, password);
    if (distinguished_name != null) {
      AwSSLCertificate cert;
      try {
        cert = getSSLCertificate(context, distinguished_name, certificate_file);
      } catch (BrokerException ex) {
        destroySSLContext(context);
        throw (ex);
      }
      long begin_t = (long) cert.getBeginDate() * 1000;
      long end_t = (long) cert.getEndDate() * 1000;
      long current_t = System.currentTimeMillis();
      if ((begin_t > current_t) || (end_t < current_t)) {
        destroySSLContext(context);
        throw new BrokerSecurityException(7726, 1435);
      }
    }
    destroySSLContext(context);
  }

  /**
   * Create a new connection to the specified host using the given
   * <code>descriptor</code>
   *
   * <p>If descriptor.getConnectionShare () then this routine will attempt to share this connection
   * with others.
   */
  static BrokerConnection getConnection(
      String broker_host,
      int port,
      BrokerConnectionDescriptor descriptor)
      throws BrokerException {
    // Returns a shared connection with its ref_count incremented, or a new connection after init
    // succeeds. Each returned reference must be matched by one release call.
    BrokerConnection conn;

    if (broker_host == null)
      throw new BrokerNullParameterException(7201, 1400, "broker_host");
    if (descriptor == null) descriptor = BrokerConnectionDescriptor.defaultDescriptor;

    // The search and the creation of a new connection happen in one locked block, so two callers
    // cannot both miss a shared candidate and open duplicates.
    synchronized (connections_lock) {
      if (descriptor.getConnectionShare()) {
        for (int i = 0; i < connections.length; i++) {
          // A candidate must have the same host and port, sharing turned on, room under its own
          // share limit, a share limit no larger than the requester's, an equal descriptor and no
          // stop in progress.
          if (connections[i] != null
              && connections[i].host_name.equals(broker_host)
              && connections[i].port_num == port
              && connections[i].descriptor.getConnectionShare()
              && connections[i].descriptor.getConnectionShareLimit()
                  > connections[i].ref_count
              && descriptor.getConnectionShareLimit()
                  >= connections[i].descriptor.getConnectionShareLimit()
              && connections[i].descriptor.equals(descriptor)
              && !connections[i].stop_thread) {
            /* Acceptable candidate if it is not pending */
            if (!connections[i].is_pending) {
              connections[i].ref_count++;
              return connections[i];
            }

            /* It is pending so wait.  We don't support timeout */
            try {
              // Waits until the pending candidate's init finishes; the finally block below
              // notifies either way.
              connections_lock.wait();
            } catch (Exception ex) {
              /* do nothing */
            }
            // Decrementing i makes the loop re-examine the same slot after waking. By then the
            // candidate may be ready, may have failed and been removed, or the slot may hold
            // another connection.
            i--;
            continue;
          }
        }
      }

      // The constructor registers the connection as pending inside the lock, so later callers see
      // it and wait instead of creating another.
      conn = new BrokerConnection(broker_host, port, descriptor);
    } // synchronized

    // init runs outside connections_lock, so a slow connect does not block other threads that use
    // the registry.
    try {
      conn.init();
    } catch (BrokerException ex) {
      conn.release();
      throw (ex);
    } finally {
      // Runs on success and on failure, so threads waiting on a pending candidate always wake and
      // re-check it.
      synchronized (connections_lock) {
        connections_lock.notifyAll();
      }
    }
    return conn;
  }

  void setBrokerName(String brokerName) {
    broker_name = brokerName;
  }

  /**
   * Drops one reference. At zero it removes the connection from the registry, marks it stopped,
   * interrupts the reader and wakes threads waiting for replies, so they throw
   * BrokerConnectionClosedException. It also closes a plain socket under write_lock. SSL teardown
   * happens after connections_lock is released.
   */
  void release() {
    boolean last_ref = false;
    synchronized (connections_lock) {
      ref_count--;
      if (ref_count == 0) {
        last_ref = true;
        for (int i = 0; i < connections.length; i++)
          if (connections[i] == this) {
            connections[i] = null;
            break;
          }
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println("Stopping connection");
        stop_thread = true;
        // Sets the client-wide flag in BrokerClient that a connection has died.
        BrokerClient.has_dead_client = true;
        if (conn_thread != null) conn_thread.interrupt();
        synchronized (this) {
          notifyAll();
        }
        synchronized (write_lock) {
          if (!ssl_enabled) {
            try {
              if (sock != null) sock.close();
              sock = null;
            } catch (Exception ex) { /* do nothing */
            }
          }
        }
      }
    }

    // For SSL it sends the "0 0 nop" command line, ignoring any failure, then closes the native
    // socket and destroys the context. All errors here are swallowed.
    if (ssl_enabled && last_ref) {
      synchronized (write_lock) {
        try {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
            System.out.println("SSL socket close");
          try {
            byte[] noop =
                {
                  (byte) '0',
                  (byte) ' ',
                  (byte) '0',
                  (byte) ' ',
                  (byte) 'n',
                  (byte) 'o',
                  (byte) 'p', // command
                  (byte) '\n'
                };
            global_ssl.write(ssl.client_socket.getClientSocket(), noop);
          } catch (Exception ex) { /* do nothing */
          }
          global_ssl.closeSocket(ssl.client_socket.getClientSocket());
          destroySSLContext(ssl.context);
          ssl.context = 0;
        } catch (Exception ex) { /* do nothing */
        }
      }
    }
  }

  /**
   * Sends one command line plus optional data. Data under 4096 bytes is copied behind the packed
   * command and written as one buffer; larger data is written separately. For example, a 20-byte
   * command with 100 data bytes is a single 120-byte write, while 5000 data bytes go out after the
   * command.
   */
  void send(String command, byte[] data1) throws BrokerException {
    byte[] buf = null;
    boolean skip_data = false;

    // The closed check comes first, so nothing is built or written once the connection has
    // stopped.
    if (stop_thread)
      throw new BrokerConnectionClosedException(7202, 1070,
          broker_name == null ? host_name + ":" + port_num : broker_name + "@"  + host_name + ":" + port_num);

    if (command != null) {
      int cmd_len = BrokerPacked.lengthOfAString(command);
      int len = cmd_len;
      if (data1 != null && data1.length < 4096) len += data1.length;
      buf = new byte[len];
      BrokerPacked.putAString(command, buf, 0);
      if (data1 != null && data1.length < 4096) {
        System.arraycopy(data1, 0, buf, cmd_len, data1.length);
        skip_data = true;
      }
    }

    synchronized (write_lock) {
      // The traffic dump prints each byte as two hex digits, sixteen per line. toHexString
      // sign-extends negative bytes, so -1 gives "ffffffff" and is cut to "ff"; 10 gives "a" and
      // is padded to "0a".
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0) {
        if (command != null) System.out.print("TO_BROKER=" + command);
        if (data1 != null) {
          int i;
          for (i = 0; i < data1.length; i++) {
            String temp_st = Integer.toHexString(data1[i]);
            if (temp_st.length() < 2) temp_st = "0" + temp_st;
            else if (temp_st.length() > 2) temp_st = temp_st.substring(temp_st.length() - 2);
            System.out.print(" " + temp_st);
            if (i % 16 == 15) System.out.println();
          }
          if (i % 16 != 0) System.out.println();
        }
      }

      if (ssl_enabled) {
        try {
          int rc = 0;
          if (command != null)
            rc = global_ssl.write(ssl.client_socket.getClientSocket(), buf);
          // The separate data write is skipped once the command write has returned a negative
          // code.
          if (!skip_data && data1 != null && rc >= 0)
            rc = global_ssl.write(ssl.client_socket.getClientSocket(), data1);
          if (rc < 0) {
            if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
              System.out.println("Socket write failed");
            throw new BrokerCommFailureException(7740, 2051, "unknown");
          }
        } catch (RuntimeException ex) {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
            System.out.println("Socket write failed");
          throw new BrokerCommFailureException(7741, 2051, ex.getMessage());
        }
      } else {
        try {
          int pos;
          if (command != null)
            for (pos = 0; pos < buf.length; pos += block_size) {
              int num_bytes = buf.length - pos;
              if (num_bytes > block_size) {
                num_bytes = block_size;
              }
              ostream.write(buf, pos, num_bytes);
            }
          if (!skip_data && data1 != null)
            for (pos = 0; pos < data1.length; pos += block_size) {
              int num_bytes = data1.length - pos;
              if (num_bytes > block_size) {
                num_bytes = block_size;
              }
              ostream.write(data1, pos, num_bytes);
            }
        } catch (IOException ex) {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
            System.out.println("Socket write failed\n" + ex);
          throw new BrokerCommFailureException(7203, 2051, ex.toString());
        }
      }
    }
  }

  /**
   * Array form of send. When the pieces total under 16000 bytes, they are copied behind the
   * command and sent as one buffer. Otherwise the command is sent first, then each piece, with
   * runs of small pieces merged. The null check on data_array happens only after the total has
   * been summed.
   */
  void send(
      String command,
      byte[][] data_array)
      throws BrokerException {
    byte[] buf = null;
    boolean skip_data = false;

    if (stop_thread)
      throw new BrokerConnectionClosedException(6164, 1070,
          broker_name == null ? host_name + ":" + port_num : broker_name + "@"  + host_name + ":" + port_num);

    if (command != null) {
      int cmd_len = BrokerPacked.lengthOfAString(command);
      int len = cmd_len;
      int data_len = 0;
      // Sums all pieces to decide whether they fit in the single combined buffer.
      for (int j = 0; j < data_array.length; j++)
        data_len += data_array[j].length;
      if (data_len < 16000) len += data_len;
      buf = new byte[len];
      BrokerPacked.putAString(command, buf, 0);
      if (data_len < 16000) {
        int pos = cmd_len;
        for (int j = 0; j < data_array.length; j++) {
          System.arraycopy(data_array[j], 0, buf, pos, data_array[j].length);
          pos += data_array[j].length;
        }
        skip_data = true;
      }
    }

    synchronized (write_lock) {

      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0) {
        if (command != null) System.out.print("TO_BROKER=" + command);
        if (data_array != null)
          for (int j = 0; j < data_array.length; j++) {
            int i;
            for (i = 0; i < data_array[j].length; i++) {
              String temp_st = Integer.toHexString(data_array[j][i]);
              if (temp_st.length() < 2) temp_st = "0" + temp_st;
              else if (temp_st.length() > 2) temp_st = temp_st.substring(temp_st.length() - 2);
              System.out.print(" " + temp_st);
              if (i % 16 == 15) System.out.println();
            }
            if (i % 16 != 0) System.out.println();
          }
      }

      if (ssl_enabled) {
        try {
          int rc = 0;
          if (command != null)
            rc = global_ssl.write(ssl.client_socket.getClientSocket(), buf);
          if (!skip_data && data_array != null && rc >= 0) {
            byte[] temp_data = null;
            for (int j = 0; j < data_array.length; j++) {
              // A piece under 4096 bytes absorbs the pieces that follow while the running total
              // stays under 16184. For example, pieces of 1000, 2000 and 20000 bytes are sent as
              // one merged 3000-byte write and then the 20000-byte piece on its own.
              if (data_array[j].length < 4096) {
                int temp_len = data_array[j].length;
                int k = j + 1;
                while (k < data_array.length && temp_len + data_array[k].length < 16184) {
                  temp_len += data_array[k].length;
                  k++;
                }
                if (k == j + 1) {
                  temp_data = data_array[j];
                } else {
                  temp_data = new byte[temp_len];
                  int pos = 0;
                  for (int i = j; i < k; i++) {
                    System.arraycopy(data_array[i], 0, temp_data, pos, data_array[i].length);
                    pos += data_array[i].length;
                  }
                  j = k - 1; // outer for loop will add 1
                }
              } else temp_data = data_array[j];
              rc = global_ssl.write(ssl.client_socket.getClientSocket(), temp_data);
              // Stops at the first failed write; the negative rc is turned into an exception
              // below.
              if (rc < 0) break;
            }
          }
          if (rc < 0) {
            if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
              System.out.println("Socket write failed");
            throw new BrokerCommFailureException(6160, 2051, "unknown");
          }
        } catch (RuntimeException ex) {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
            System.out.println("Socket write failed");
          throw new BrokerCommFailureException(6161, 2051, ex.getMessage());
        }
      } else {
        try {
          if (command != null)
            for (int pos = 0; pos < buf.length; pos += block_size) {
              int num_bytes = buf.length - pos;
              if (num_bytes > block_size) {
                num_bytes = block_size;
              }
              ostream.write(buf, pos, num_bytes);
            }
          // Same merging of small pieces as the SSL branch, but each merged or single piece is
          // also split into block_size chunks.
          if (!skip_data && data_array != null) {
            byte[] temp_data = null;
            for (int j = 0; j < data_array.length; j++) {
              if (data_array[j].length < 4096) {
                int temp_len = data_array[j].length;
                int k = j + 1;
                while (k < data_array.length && temp_len + data_array[k].length < 16184) {
                  temp_len += data_array[k].length;
                  k++;
                }
                if (k == j + 1) {
                  temp_data = data_array[j];
                } else {
                  temp_data = new byte[temp_len];
                  int pos = 0;
                  for (int i = j; i < k; i++) {
                    System.arraycopy(data_array[i], 0, temp_data, pos, data_array[i].length);
                    pos += data_array[i].length;
                  }
                  j = k - 1; // outer for loop will add 1
                }
              } else temp_data = data_array[j];
              for (int pos = 0; pos < temp_data.length; pos += block_size) {
                int num_bytes = temp_data.length - pos;
                if (num_bytes > block_size) {
                  num_bytes = block_size;
                }
                ostream.write(temp_data, pos, num_bytes);
              }
            }
          }
        } catch (IOException ex) {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
            System.out.println("Socket write failed\n" + ex);
          throw new BrokerCommFailureException(6162, 2051, ex.toString());
        }
      }
    }
  }

  /**
   * Reports false once the reader has stopped for any reason, including release, a read failure or
   * a protocol mismatch.
   */
  boolean isConnected() {
    return !stop_thread;
  }

  boolean isProtocolMismatch() {
    return protocol_mismatch;
  }

  /**
   * Returns at once if any registered connection is still running. Otherwise it waits up to 15
   * seconds on connections_lock, or until that monitor is notified.
   */
  static void waitUntilClients() {
    synchronized (connections_lock) {
      int i;
      for (i = 0; i < connections.length; i++) {
        if (connections[i] != null && !connections[i].stop_thread) return;
      }
      try {
        connections_lock.wait(15000);
      } catch (InterruptedException ex) { /* do nothing */
      }
    }
  }

  /**
   * Holds connections_lock and then each connection's monitor through hasEvent, the same lock
   * order that queueReply and the reader exit path use.
   */
  static boolean hasAnyEvent() {
    synchronized (connections_lock) {
      int i;
      for (i = 0; i < connections.length; i++) {
        if (connections[i] != null && connections[i].hasEvent()) return true;
      }
    }
    return false;
  }

  /**
   * A negative msecs waits until connections_lock is notified; otherwise it waits at most msecs.
   * It returns false only when msecs is already used up, for example 0. Otherwise it returns true
   * once the wait ends, whether by notify or by time-out.
   */
  static boolean poll(int msecs) throws BrokerException {
    long start = System.currentTimeMillis();

    synchronized (connections_lock) {
      if (msecs < 0) {
        try {
          connections_lock.wait();
        } catch (InterruptedException ex) {
          throw new BrokerInterruptedException(9889, 1210);
        }
      } else {
        int elapsed = (int) (System.currentTimeMillis() - start);
        if (elapsed >= msecs) return false;
        try {
          connections_lock.wait(msecs - elapsed);
        } catch (InterruptedException ex) {
          throw new BrokerInterruptedException(9890, 1210);
        }
      }
    }
    return true;
  }

  /**
   * Scans every running connection without blocking, asking getEvent for events of sessions that
   * have callbacks. The scan goes round-robin from search_pos and wraps to the start; for example,
   * with four slots and search_pos 2 it checks slots 2, 3, 0 and 1. When nothing is found it waits
   * on connections_lock, which queueReply notifies, and then rescans.
   */
  static BrokerReply getAnyEventWithCallback(int msecs) throws BrokerException {
    long time = System.currentTimeMillis();
    BrokerReply r = null;
    boolean have_conn = false;
    int time_diff;
    int i;
    synchronized (connections_lock) {
      stop_get_any = false;
      while (true) {
        if (stop_get_any)
          throw new BrokerInterruptedException(7204, 1210);

        have_conn = false;
        for (i = search_pos; i < connections.length; i++) {
          if (connections[i] != null && !connections[i].stop_thread) {
            have_conn = true;
            // With msecs 0, waitForReply returns false at once, so getEvent makes a single pass
            // over the queue and returns null if nothing matches.
            r = connections[i].getEvent(0, true);
            if (r != null) {
              search_pos = i;
              return r;
            }
          }
        }
        for (i = 0; i < search_pos; i++) {
          if (connections[i] != null && !connections[i].stop_thread) {
            have_conn = true;
            r = connections[i].getEvent(0, true);
            if (r != null) {
              search_pos = i;
              return r;
            }
          }
        }

        // Throws when no running connection is registered, instead of waiting for one.
        if (have_conn == false)
          throw new BrokerBadStateException(7205, 1003);

        if (msecs < 0) {
          try {
            connections_lock.wait();
          } catch (InterruptedException ex) {
            /* do nothing */
            continue;
          }
        } else {
          time_diff = (int) (System.currentTimeMillis() - time);
          // Returns null only after the whole timeout has passed since the call started, measured
          // across rescans.
          if (time_diff >= msecs) return null;
          try {
            connections_lock.wait(msecs - time_diff);
          } catch (InterruptedException ex) {
            /* do nothing */
          }
        }
      }
    }
  }

  /**
   * Wakes every waiter on connections_lock. A getAnyEventWithCallback in progress then throws on
   * its next loop.
   */
  static void interruptGetAny() {
    synchronized (connections_lock) {
      stop_get_any = true;
      connections_lock.notifyAll();
    }
  }

  /**
   * Checks the packed queue up to its first null for any reply that BrokerClient classifies as an
   * event.
   */
  synchronized boolean hasEvent() {
    int i;
    for (i = 0; i < replies.length; i++) {
      if (replies[i] != null && BrokerClient.replyIsEvent(this, replies[i])) return true;
      if (replies[i] == null) return false;
    }
    return false;
  }

  /**
   * Returns and dequeues the oldest event, in queue order. With with_callback set, events whose
   * session has no callback are skipped and stay queued. The queue is scanned before the stop
   * check, so events already queued are still handed out after the connection closes.
   */
  synchronized BrokerReply getEvent(
      int msecs, boolean with_callback)
      throws BrokerException {
    long time = System.currentTimeMillis();
    do {
      for (int i = 0; i < replies.length; i++) {
        if (replies[i] != null) { /* looking for next event */
          if (BrokerClient.replyIsEvent(this, replies[i])) {
            BrokerReply r = replies[i];
            if (!with_callback || BrokerClient.sessionHasCallback(r.connection, r.sess_id)) {
              dequeueReply(r);
              return r;
            }
          }
        } else break; /* null encountered before event */
      } /* for */
      if (stop_thread)
        throw new BrokerConnectionClosedException(7206, 1070,
            broker_name == null ? host_name + ":" + port_num  : broker_name + "@"  + host_name + ":" + port_num);
    } /* do */ while (waitForReply(time, msecs));
    return null;
  }

  /**
   * Removes every queued reply for the session. i is not advanced after a removal because
   * dequeueReply shifts the next reply into slot i.
   */
  synchronized void clearSession(int sess_id) {
    int i = 0;
    while (i < replies.length)
      if (replies[i] == null) break;
      else if (replies[i].sess_id == sess_id) {
        BrokerReply r = replies[i];
        dequeueReply(r);
      } else i++;
  }

  synchronized boolean hasSessionEvent(int sess_id) {
    int i = 0;
    while (i < replies.length && replies[i] != null) {
      if (replies[i].sess_id == sess_id && BrokerClient.replyIsEvent(this, replies[i])) return true;
      i++;
    }
    return false;
  }

  /**
   * Non-blocking. A reply whose session id or request id is 0 acts as a wildcard for that field.
   * For example, a request for session 5, request 12 matches replies (5,12), (0,12) and (5,0) but
   * not (6,12).
   */
  synchronized BrokerReply getSessionReply(int sess_id, int req_id) {
    for (int i = 0; i < replies.length; i++) {
      if (replies[i] != null) {
        if ((replies[i].sess_id != sess_id && replies[i].sess_id != 0)
            || (replies[i].req_id != req_id && replies[i].req_id != 0)) continue;
        BrokerReply r = replies[i];
        dequeueReply(r);
        return r;
      } else return null; // we hit the end of the list
    }
    return null;
  }

  /**
   * Like getEvent, but only events of the given session are returned; other replies stay queued in
   * order.
   */
  synchronized BrokerReply getSessionEvent(int sess_id, int msecs) throws BrokerException {
    long time = System.currentTimeMillis();
    do {
      for (int i = 0; i < replies.length; i++) {
        if (replies[i] != null) { /* looking for next event */
          if (replies[i].sess_id == sess_id && BrokerClient.replyIsEvent(this, replies[i])) {
            BrokerReply r = replies[i];
            dequeueReply(r);
            return r;
          }
        } else break; /* null encountered before event */
      } /* for */
      if (stop_thread)
        throw new BrokerConnectionClosedException(7207, 1070,
            broker_name == null ? host_name + ":" + port_num  : broker_name + "@"  + host_name + ":" + port_num);
    } /* do */ while (waitForReply(time, msecs));
    return null;
  }

  /**
   * Blocks until the reply with this request id arrives for this session, or for any session when
   * req_id is above MAX_REQ_ID. The loop runs to i == replies.length so the end of the queue is
   * reached even when every slot is filled.
   */
  synchronized BrokerReply getReply(
      int sess_id, int req_id, int msecs)
      throws BrokerException {
    long time = System.currentTimeMillis();
    boolean timed_out = false;
    do {
      for (int i = 0; i <= replies.length; i++) {
        if (i < replies.length && replies[i] != null) { /* looking for next reply */
          if ((replies[i].sess_id == sess_id || req_id > MAX_REQ_ID)
              && replies[i].req_id == req_id) {
            BrokerReply r = replies[i];
            dequeueReply(r);
            return r;
          }
        } else { /* end of queued replies reached before reply */
          // After a timeout the queue is scanned once more, so a reply queued during the last wait
          // is still returned before giving up.
          if (timed_out) return null;
          if (stop_thread)
            throw new BrokerConnectionClosedException(7208, 1070,
                broker_name == null ? host_name + ":" + port_num  : broker_name + "@"  + host_name + ":" + port_num);
          if (!waitForReply(time, msecs)) timed_out = true;
          break;
        }
      } /* for */
    } /* do */ while (true);
  }

  /**
   * Must be called while holding this connection's monitor. It waits without limit when msecs is
   * negative, or for the time left; for example, msecs 500 with 200 already elapsed waits 300. It
   * returns false only when the time is already used up, and an interrupt counts as a wakeup.
   */
  private boolean waitForReply(long time, int msecs) {
    if (msecs < 0) {
      try {
        wait();
      } catch (InterruptedException ex) { /* do nothing */
      }
    } else {
      int time_diff = (int) (System.currentTimeMillis() - time);
      if (time_diff >= msecs) return false;
      try {
        wait(msecs - time_diff);
      } catch (InterruptedException ex) { /* do nothing */
      }
    }
    return true;
  }

  /**
   * Reader loop. With no reply in progress, it looks for a header terminator in the buffer,
   * reading more bytes if none is there, and parses the header when found. With a reply in
   * progress, it waits until the whole payload is buffered, then copies it out, compacts the
   * buffer and queues the reply. If a read throws, it closes the socket, wakes all waiters and
   * ends the thread by rethrowing.
   */
  public void run() {
    boolean found;

    main_loop:
    while (!stop_thread) {
      if (working_reply == null && cmd_buffer_pos > 0) {
        found = false;
        // A header ends at the first newline or zero byte.
        for (end_of_command = 0; end_of_command < cmd_buffer_pos; end_of_command++)
          if (cmd_buffer[end_of_command] == (byte) '\n'
              || cmd_buffer[end_of_command] == (byte) 0) {
            found = true;
            break;
          }
        if (!found) {
          try {
            readData();
          } catch (Throwable threx) {
            try {
              sock.close();
            } catch (Exception ex) {
              /* do nothing */
            }
            synchronized (connections_lock) {
              synchronized (this) {
                notifyAll();
                if (ref_count > 0) connections_lock.notifyAll();
              }
            }
            throw new UndeclaredThrowableException(threx);
          }
          // Loops back because the new bytes may complete the header.
          continue main_loop;
        }
        parseCommand();
        continue main_loop;
      } else if (working_reply != null
          && cmd_buffer_pos >= num_bytes_expected + end_of_command + 1) {
        working_reply.data = new byte[num_bytes_expected];
        // XXX No speed optimization for big buffers (i.e. set another
        // offset into
        // XXX a larger buffer then create pointer data area)
        System.arraycopy(
            cmd_buffer, end_of_command + 1, working_reply.data, 0, num_bytes_expected);

        /* See if we can shrink our buffer.  shrink_mask is shifted left
         * each time the buffer use stays below shrink_mark; after 32
         * consecutive times it reaches zero and the buffer is halved.
         */
        if (cmd_buffer.length > CMD_BUFFER_MIN) {
          // For example, a 65536-byte buffer has a mark of 32768. After 32 consecutive payloads
          // completing with fewer than 32768 bytes buffered, the mask reaches zero and the buffer
          // is cut to 32768 with a mark of 16384. The bytes left over are below the mark, so they
          // fit in the smaller buffer.
          if (cmd_buffer_pos < shrink_mark) shrink_mask = shrink_mask << 1;
          else shrink_mask = SHRINK_RUN_MASK;
        }

        if (shrink_mask == 0) {
          if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
            System.out.println(
                "Shrinking network buffer from " + cmd_buffer.length + " to " + shrink_mark);
          byte[] new_cmd_buffer = new byte[shrink_mark];
          System.arraycopy(
              cmd_buffer,
              end_of_command + num_bytes_expected + 1,
              new_cmd_buffer,
              0,
              cmd_buffer_pos - (num_bytes_expected + end_of_command + 1));
          cmd_buffer = new_cmd_buffer;
          cmd_buffer_pos -= num_bytes_expected + end_of_command + 1;
          shrink_mark = cmd_buffer.length >> 1;
          shrink_mask = SHRINK_RUN_MASK;
        } else {
          // Moves any bytes that arrived after this payload to the front, keeping the rule that
          // unconsumed data starts at index 0.
          System.arraycopy(
              cmd_buffer,
              end_of_command + num_bytes_expected + 1,
              cmd_buffer,
              0,
              cmd_buffer_pos - (num_bytes_expected + end_of_command + 1));
          cmd_buffer_pos -= num_bytes_expected + end_of_command + 1;
        }

        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0) {
          int i;
          for (i = 0; i < working_reply.data.length; i++) {
            String temp_st = Integer.toHexString(working_reply.data[i]);
            if (temp_st.length() < 2) temp_st = "0" + temp_st;
            else if (temp_st.length() > 2) temp_st = temp_st.substring(temp_st.length() - 2);
            System.out.print(" " + temp_st);
            if (i % 16 == 15) System.out.println();
          }
          if (i % 16 != 0) System.out.println();
        }
        // queueReply also clears working_reply and num_bytes_expected, so the next pass looks for
        // a new header.
        queueReply();
        continue main_loop;
      }
      try {
        readData();
      } catch (Throwable threx) {
        try {
          sock.close();
        } catch (Exception ex) {
          /* do nothing */
        }
        synchronized (connections_lock) {
          synchronized (this) {
            notifyAll();
            if (ref_count > 0) connections_lock.notifyAll();
          }
        }
        throw new UndeclaredThrowableException(threx);
      }
    }

    // Normal exit after stop_thread is set. Waiters are woken so they see the closed state, and
    // the buffer is dropped.
    try {
      sock.close();
    } catch (Exception ex) {
      /* do nothing */
    }
    synchronized (connections_lock) {
      synchronized (this) {
        notifyAll();
        if (ref_count > 0) connections_lock.notifyAll();
      }
    }
    cmd_buffer = null;
    cmd_buffer_pos = 0;
    sock = null;
  }

  // readData
  //
  // Read data off a socket
  //
  private void readData() {
    // Reads as many bytes as fit after cmd_buffer_pos. When the buffer is full it first grows
    // fourfold, for example from 4096 to 16384, and recomputes the shrink mark. A failed read, an
    // end of stream (-1 from the plain stream) or a null SSL read stops the connection. An SSL
    // would-block code sleeps one second and adds no bytes.
    int rc = 0;

    if (cmd_buffer_pos >= cmd_buffer.length) {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.println(
            "Growing network buffer from "
                + cmd_buffer.length
                + " to "
                + (cmd_buffer.length << 2));
      byte[] new_cmd_buffer = new byte[cmd_buffer.length << 2];
      // XXX: No speed optimization for big buffers (i.e. set another offset
      // XXX: into a larger buffer then create pointer data area)
      System.arraycopy(cmd_buffer, 0, new_cmd_buffer, 0, cmd_buffer.length);
      cmd_buffer = new_cmd_buffer;
      shrink_mark = cmd_buffer.length >> 1;
    }

    if (ssl_enabled) {
      try {
        byte[] buf =
            global_ssl.read(
                ssl.client_socket.getClientSocket(), cmd_buffer.length - cmd_buffer_pos);
        if (buf != null) {
          System.arraycopy(buf, 0, cmd_buffer, cmd_buffer_pos, buf.length);
          rc = buf.length;
        } else {
          if (!stop_thread)
            if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY)
                != 0) System.out.println("IO Error on read\n");
          rc = -1;
        }
      } catch (RuntimeException ex) {
        String aws_err = ex.getMessage();
        // rc stays 0 here, so the buffer is unchanged and the reader loop simply tries again.
        if (aws_err.equals("-13")) // WOULD_BLOCK error
        {
          try {
            Thread.sleep(1000);
          } catch (Exception ex2) {
            /* just eat it */
          }
        } else if (!stop_thread
            && ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)) {
          System.out.println("IO Exception on read\n" + ex);
          rc = -1;
        } else rc = -1;
      }
    } else { // !ssl_enabled
      try {
        rc =
            istream.read(cmd_buffer, cmd_buffer_pos, cmd_buffer.length - cmd_buffer_pos);
      } catch (IOException ex) {
        if (!stop_thread
            && ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0))
          System.out.println("IO Exception on read\n" + ex);
        rc = -1;
      }
    }
    if (rc == -1) {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0) {
        if (!stop_thread)
          System.out.println("Stopping read thread due to error");
        else System.out.println("Stopping read thread because client disconnected");
      }
      // Stopping here ends the reader loop in run on its next check, which then closes the socket
      // and wakes waiters.
      stop_thread = true;
      BrokerClient.has_dead_client = true;
      return;
    }
    cmd_buffer_pos += rc;
  }

  // parseCommand
  //
  // Parse a command from the broker.
  //
  private void parseCommand() {
    // Parses one header line: "error " or "result ", a session id, a request id and, if '.'
    // follows the request id, a payload length. An error header then carries an error code or
    // braced text, and the rest of the line is the reply string. For example, "result 5 12.100
    // abc" gives session 5, request 12, 100 expected bytes and the reply string "abc". "alive"
    // lines are answered, and any other line is dropped.
    int pos, end;
    String command;
    char terminator = ' ';

    command = BrokerPacked.getAString(cmd_buffer, 0, end_of_command);
    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_TRAFFIC) != 0)
      System.out.println("FROM_BROKER=" + command);

    working_reply = new BrokerReply(this);
    pos = 0;
    if (command.startsWith("error ")) {
      working_reply.reply_type = 1;
      pos += 6;
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.print("ERROR ");
      // A protocol version mismatch stops the connection outright, and no reply is queued.
      if (command.regionMatches(pos, "protocol version mismatch", 0, 25)) {
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_ACTIVITY) != 0)
          System.out.println(
              "Connection to "
                  + host_name
                  + ":"
                  + port_num
                  + " closed.  Broker protocol mismatch!");
        protocol_mismatch = true;
        stop_thread = true;
        BrokerClient.has_dead_client = true;
        working_reply = null;
        return;
      }
    } else if (command.startsWith("result ")) {
      working_reply.reply_type = 2;
      pos += 7;
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.print("RESULT ");
    } else if (command.startsWith("alive")) {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.println("received KeepAlive message");
      try {
        // The keep-alive is answered from the reader thread; send takes write_lock, so the answer
        // cannot split another thread's write. A failure is only logged.
        send("ok 0 0\n", (byte[]) null);
      } catch (Exception e) {
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
          System.out.println("Error sending KeepAlive back");
      }
      dropCommand();
      return;
    } else {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.println("protocol only expects error or result types.  discarding data.");
      dropCommand();
      return;
    }

    try {
      end = findNumericParamEnd(command, pos);
      working_reply.sess_id = parseNumberFromString(command, pos, end);
      pos = end + 1;
    } catch (Exception ex) {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.println("Bogus session ID.  Dropping command.");
      dropCommand();
      return;
    }

    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
      System.out.print("sess_id=" + working_reply.sess_id + " ");

    try {
      end = findNumericParamEnd(command, pos);
      // The character right after the request id decides whether a payload length follows.
      if (end < command.length()) terminator = command.charAt(end);
      working_reply.req_id = parseNumberFromString(command, pos, end);
      pos = end + 1;
    } catch (Exception ex) {
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.println("Bogus request ID.  Dropping command.");
      dropCommand();
      return;
    }

    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
      System.out.print("req_id=" + working_reply.req_id + " ");
    if (terminator == '.') {
      try {
        end = findNumericParamEnd(command, pos);
        num_bytes_expected = parseNumberFromString(command, pos, end);
        pos = end + 1;
      } catch (Exception ex) {
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
          System.out.println("Bogus request data size.  Dropping command.");
        dropCommand();
        return;
      }
      // Rejects negative sizes and sizes that would overflow int in run's check of end_of_command
      // + 1 + num_bytes_expected. For example, with end_of_command 20 the largest size allowed is
      // Integer.MAX_VALUE - 21.
      if (num_bytes_expected < 0
          || num_bytes_expected > Integer.MAX_VALUE - end_of_command - 1) {
        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
          System.out.println("Bogus request data size.  Dropping command.");
        dropCommand();
        return;
      }
      if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
        System.out.print("expecting=" + num_bytes_expected + " ");
    } else num_bytes_expected = 0;

    working_reply.reply_string = "";
    if (working_reply.reply_type == 1) {
      char c = 0;
      try {
        c = command.charAt(pos);
      } catch (Exception ex) { /* do nothing */
      }
      // Two exact braced texts map to fixed codes and consume the rest of the line; any other
      // braced text gets code 22 and stays as the reply string. A numeric code of 51 is stored as
      // 10.
      if (c == '{') {
        String ss = "";
        try {
          ss = command.substring(pos);
        } catch (Exception ex) { /* do nothing */
        }
        if (ss.equals("{unknown session}")) {
          working_reply.err_code = 10;
          pos = command.length();
        } else if (ss.equals("{wrong version}")) {
          working_reply.err_code = 24;
          working_reply.reply_string = "4.1 4.0";
          pos = command.length();
        } else working_reply.err_code = 22;
      } else {
        end = findNumericParamEnd(command, pos);
        working_reply.err_code = parseNumberFromString(command, pos, end);
        pos = end + 1;
        if (working_reply.err_code == 51)
          working_reply.err_code = 10;

        if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
          System.out.print("err_code=" + working_reply.err_code + " ");
      }
    }
    if ((BrokerException.getDiagnostics() & DIAG_SHOW_SOCKET_PARSING) != 0)
      System.out.println("");

    /* The rest of the command line is the reply string */
    if (pos < command.length())
      working_reply.reply_string = command.substring(pos);

    /* queue the reply if we are not expecting any data */
    if (num_bytes_expected == 0) {
      // A header without a payload is queued at once and removed from the buffer. With a payload,
      // the header stays in the buffer and run removes header and payload together once all bytes
      // arrive.
      queueReply();
      dropCommand();
    }
  }

  /**
   * Discards the current header line, up to and including its terminator, and any reply in
   * progress. The guard skips compaction when the terminator lies past the valid bytes.
   */
  private void dropCommand() {
    working_reply = null;
    num_bytes_expected = 0;
    if (end_of_command < cmd_buffer_pos) {
      // XXX: No speed optimization for big buffers (i.e. set another offset
      // XXX: into a larger buffer then create pointer data area)
      System.arraycopy(
          cmd_buffer, end_of_command + 1, cmd_buffer, 0, cmd_buffer_pos - end_of_command - 1);
      cmd_buffer_pos -= end_of_command + 1;
    }
  }

  /**
   * Appends working_reply to the first free slot, growing the queue by five when it is full. It
   * then notifies both this monitor and connections_lock, so single-connection getters and
   * any-connection waiters both rescan. The nested locks follow the
   * connections_lock-then-connection order.
   */
  private void queueReply() {
    synchronized (connections_lock) {
      synchronized (this) {
        int i;
        for (i = 0; i < replies.length; i++)
          if (replies[i] == null) {
            replies[i] = working_reply;
            working_reply = null;
            num_bytes_expected = 0;
            notifyAll();
            connections_lock.notifyAll();
            return;
          }

        BrokerReply[] new_replies = new BrokerReply[replies.length + 5];
        System.arraycopy(replies, 0, new_replies, 0, replies.length);
        new_replies[replies.length] = working_reply;
        replies = new_replies;
        working_reply = null;
        num_bytes_expected = 0;

        notifyAll();
        connections_lock.notifyAll();
      }
    }
  }

  /* Queue an interrupted error for the given sess_id.
   * Interrupt messages *must* go first.
   */
  void queueInterrupt(int sess_id) {
    // Builds an error reply with code 199 and text "interrupted" for the session and puts it at
    // index 0. Existing entries shift right by one; for example, [a, b, null] becomes [interrupt,
    // a, b]. A full queue grows by five, with the old entries copied to offset 1.
    BrokerReply reply = new BrokerReply(this);
    reply.sess_id = sess_id;
    reply.reply_type = 1;
    reply.err_code = 199;
    reply.reply_string = "interrupted";
    synchronized (connections_lock) {
      synchronized (this) {
        int i;
        for (i = 0; i < replies.length; i++)
          if (replies[i] == null) break;
        if (i >= replies.length) {
          BrokerReply[] new_replies = new BrokerReply[replies.length + 5];
          System.arraycopy(replies, 0, new_replies, 1, replies.length);
          replies = new_replies;
        } else System.arraycopy(replies, 0, replies, 1, i);
        replies[0] = reply;
        notifyAll();
        connections_lock.notifyAll();
      }
    }
  }

  /**
   * Removes the reply by identity and shifts later entries left, so the queue stays packed with a
   * null at the end. A reply that is not found leaves the queue unchanged.
   */
  private synchronized void dequeueReply(BrokerReply r) {
    int i;
    for (i = 0; i < replies.length; i++)
      if (replies[i] == r) {
        for (; i < replies.length - 1; i++) replies[i] = replies[i + 1];
        replies[replies.length - 1] = null;
        break;
      }
  }

  /**
   * Skips spaces, then digits and '-', and returns the index of the first other character. It
   * returns st.length() when the string runs out, which charAt signals by throwing. For example,
   * ("a  -42x", 1) returns 6.
   */
  static int findNumericParamEnd(String st, int start) {
    char c;
    try {
      while (st.charAt(start) == ' ') start++;
      while (Character.isDigit(c = st.charAt(start)) || c == '-') start++;
      return start;
    } catch (Exception ex) {
      return st.length();
    }
  }

  /**
   * Returns 0 for any parse failure or out-of-range start. Values above Integer.MAX_VALUE lose
   * 2^32, so "4294967295" gives -1 and "3000000000" gives -1294967296.
   */
  static int parseNumberFromString(String st, int start, int end) {
    long l;
    int i;
    try {
      while (st.charAt(start) == ' ') start++;
      // positive numbers over 2^31 will wrap i to negative
      // force value into an int range for sign extension
      String num_st = st.substring(start, end);
      l = Long.parseLong(num_st);
      if (l > Integer.MAX_VALUE) l = l - 4294967296L;
      i = (int) l;
      return i;
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Same scan as parseNumberFromString without the int wrapping; any failure gives 0.
   */
  static long parseLongFromString(String st, int start, int end) {
    long l;
    try {
      while (st.charAt(start) == ' ') start++;
      String num_st = st.substring(start, end);
      l = Long.parseLong(num_st);
      return l;
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Returns the index just past the token at start. A braced token ends after its closing brace,
   * with backslash-escaped characters skipped; an unclosed brace gives len; a bare token ends at
   * the next space or at len. For example, "{a\}b} x" from 0 returns 6.
   */
  static int findQuotedStringEnd(String st, int start) {
    int len = st.length();
    char c;
    int index;
    try {
      while (start < len && st.charAt(start) == ' ') start++;

      if (start >= len) return start;
      else if (st.charAt(start) == '{') {
        start++;
        while (start < len) {
          c = st.charAt(start);
          if (c == '\\') start++;
          else if (c == '}') return start + 1;
          start++;
        }
        return len;
      } else {
        if ((index = st.indexOf(' ', start)) == -1) start = len;
        else start = index;
      }
    } catch (Exception ex) { /* do nothing */
    }
    return start;
  }

  static String parseQuotedStringFromString(String st, int start) {
    StringBuffer new_st;
    int len = st.length();
    char c;
    int index;
    try {
      while (start < len && st.charAt(start) == ' ') start++;

      if (start >= len) return "";
      else if (st.charAt(start) == '{') {
        start++;
        new_st = new StringBuffer();
        while (start < len) {
          c = st.charAt(start);
          if (c == '\\') {
            c = st.charAt(++start);
            if (c == 'n') new_st.append('\n');
            else if (c == 'r') new_st.append('\r');
            else if (c == 'u') new_st.append("\\u");
            else new_st.append(c);
          } else if (c == '}') return new_st.toString();
          else new_st.append(c);
          start++;
        }
        return new_st.toString();
      } else {
        if ((index = st.indexOf(' ', start)) == -1) return st.substring(start);
        else return st.substring(start, index);
      }
    } catch (Exception ex) {
      return "";
    }
  }
}
