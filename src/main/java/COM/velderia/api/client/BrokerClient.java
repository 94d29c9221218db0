package COM.velderia.api.client;

import java.util.MissingResourceException;
import java.util.Vector;
import COM.velderia.api.client.ssl.AwSSLCertificate;
import java.util.Locale;
import COM.wm.g11n.util.ULocale;
import java.text.ParseException;
import java.util.HashMap;

/**
 * One client session on a broker, reached through conn and identified by sess_id. Every public
 * operation first requires connected to be true, and tags any BrokerException with its method name
 * before rethrowing it.
 */
public class BrokerClient {

  /**
   * Ordered oldest to newest. startSession starts at the last entry and steps down, and compares
   * the index itself (">= 5" means "6.2"), so adding or reordering entries shifts those checks.
   */
  static final String[] PROTOCOL_VERSIONS =
    { "4.1", "4.2", "5.0", "6.0", "6.1", "6.2" };

  public static final int VERSION_31 =    0;
  public static final int VERSION_40 =    1;
  public static final int VERSION_50 =    2;
  public static final int VERSION_60 =    3;
  public static final int VERSION_61 =    4;
  public static final int VERSION_62 =    5;

  /**
   * Also published as the AdapterLangVersion platform value and returned by getApiVersionNumber.
   */
  public static final String CURRENT_API_VERSION = "6.1";

  static final int LOOP_MODE_NONE       = 0;
  static final int LOOP_MODE_DISPATCH   = 1;
  static final int LOOP_MODE_MAINLOOP   = 2;
  static final int LOOP_MODE_THREADED   = 3;

  public static final int REPLY_FLAG_START           = 1;
  public static final int REPLY_FLAG_CONTINUE        = 2;
  public static final int REPLY_FLAG_END             = 4;
  /**
   * Equals REPLY_FLAG_START | REPLY_FLAG_END (1 | 4 = 5). The flags are distinct bits, so they
   * combine by OR.
   */
  public static final int REPLY_FLAG_START_AND_END   = 5;

  public static final int CONNECT_STATE_DISCONNECTED = 1;
  public static final int CONNECT_STATE_CONNECTED    = 2;
  public static final int CONNECT_STATE_RECONNECTED  = 3;

  public static final int TRANSACTION_LEVEL_ANY              = 0;
  public static final int TRANSACTION_LEVEL_PSEUDO           = 1;
  public static final int TRANSACTION_LEVEL_BASIC            = 2;
  public static final int TRANSACTION_LEVEL_CONVERSATIONAL   = 3;

  /**
   * MIN and MAX bracket the mode values 1 to 3 for range checks. They must follow any mode that is
   * added.
   */
  static final int TRANSACTION_MODE_MIN                 = 1;
  public static final int TRANSACTION_MODE_COMMIT       = 1;
  public static final int TRANSACTION_MODE_ROLLBACK     = 2;
  public static final int TRANSACTION_MODE_SAVEPOINT    = 3;
  static final int TRANSACTION_MODE_MAX                 = 3;

  /**
   * -1 serves as a sentinel in TIME_INFINITE, DO_NOT_ACK and NO_SHARE_LIMIT. Real timeouts and
   * limits are therefore non-negative.
   */
  public static final int TIME_INFINITE                 = -1;

  public static final int DO_NOT_ACK                    = -1;
  public static final int NO_SHARE_LIMIT                = -1;

  public static final int ACK_NONE                      = 0;
  public static final int ACK_AUTOMATIC                 = 1;
  public static final int ACK_THROUGH                   = 2;
  public static final int ACK_SELECTIVE                 = 3;

  static final int AWPR_ERROR_DESTROYED               = 10;
  static final int AWPR_ERROR_LICENSE_EXPIRED         = 11;
  static final int AWPR_ERROR_NO_MEMORY               = 12;
  static final int AWPR_ERROR_NO_PERMISSION           = 13;
  static final int AWPR_ERROR_STORAGE_CORRUPT         = 14;
  static final int AWPR_ERROR_STORAGE_ERROR           = 15;
  static final int AWPR_ERROR_NO_STORAGE              = 16;
  static final int AWPR_ERROR_NO_PERMISSION_SYSDEF    = 17;
  static final int AWPR_ERROR_SERVERCONFIG_CANNOT_WRITE     = 18;

  static final int AWPR_ERROR_MISSING_ARGS            = 20;
  static final int AWPR_ERROR_MISSING_PI              = 21;
  static final int AWPR_ERROR_PROTOCOL                = 22;
  static final int AWPR_ERROR_UNKNOWN_COMMAND         = 23;
  static final int AWPR_ERROR_WRONG_VERSION           = 24;

  static final int AWPR_ERROR_BAD_CERT_FILE           = 30;
  static final int AWPR_ERROR_DN_FORMAT               = 31;
  static final int AWPR_ERROR_FILE_NOT_FOUND          = 32;
  static final int AWPR_ERROR_INVALID_BROKER_NAME     = 33;
  static final int AWPR_ERROR_INVALID_CLIENT_ID       = 34;
  static final int AWPR_ERROR_INVALID_LICENSE         = 35;
  static final int AWPR_ERROR_INVALID_LOG_CFG         = 36;
  static final int AWPR_ERROR_INVALID_NAL             = 37;
  static final int AWPR_ERROR_INVALID_DNAL            = 38;
  static final int AWPR_ERROR_INVALID_GROUP_NAME      = 39;
  static final int AWPR_ERROR_INVALID_PERMISSION      = 40;
  static final int AWPR_ERROR_INVALID_PORT            = 41;
  static final int AWPR_ERROR_INVALID_SUBSCRIPTION    = 42;
  static final int AWPR_ERROR_INVALID_TYPE_NAME       = 43;
  static final int AWPR_ERROR_INVALID_VALUE           = 44;
  static final int AWPR_ERROR_UNKNOWN_BROKER          = 45;
  static final int AWPR_ERROR_UNKNOWN_CLIENT          = 46;
  static final int AWPR_ERROR_UNKNOWN_CLIENTGROUP     = 47;
  static final int AWPR_ERROR_UNKNOWN_DN              = 48;
  static final int AWPR_ERROR_UNKNOWN_INFOSET         = 49;
  static final int AWPR_ERROR_UNKNOWN_REQUEST         = 50;
  static final int AWPR_ERROR_UNKNOWN_SESSION         = 51;
  static final int AWPR_ERROR_UNKNOWN_SUBS            = 52;
  static final int AWPR_ERROR_UNKNOWN_TYPE            = 53;
  static final int AWPR_ERROR_BAD_PASSWORD            = 54;
  static final int AWPR_ERROR_FILE_ACCESS_DENIED      = 55;

  static final int AWPR_ERROR_HINT_INVALID_CHAR       = 56;
  static final int AWPR_ERROR_UNKNOWN_HINT            = 57;
  static final int AWPR_ERROR_HINT_MISSING_VALUE      = 58;
  static final int AWPR_ERROR_HINT_INVALID_VALUE      = 59;
  static final int AWPR_ERROR_HINT_UNCLOSED           = 60;
  static final int AWPR_ERROR_HINT_MISSING_PREFIX     = 61;
  static final int AWPR_ERROR_HINT_MISSING_COMMA      = 62;

  static final int AWPR_ERROR_LOCAL_TYPE              = 63;
  static final int AWPR_ERROR_GROUP_ENCRYPT           = 64;
  static final int AWPR_ERROR_CERT_NOT_VALID          = 65;
  static final int AWPR_ERROR_MAX_EVENTTYPES          = 66;
  static final int AWPR_ERROR_INVALID_CLIENT_VALUE    = 67;
  static final int AWPR_ERROR_DUPLICATE_RECEIPT_SEQN_NUMBER = 68;
  static final int AWPR_ERROR_BAD_RECEIPT_SEQN_NUMBER = 69;

  static final int AWPR_ERROR_BAD_ACK                 = 70;
  static final int AWPR_ERROR_BAD_FORMAT              = 71;
  static final int AWPR_ERROR_CLIENT_CONTENTION       = 72;
  static final int AWPR_ERROR_CLIENT_EXISTS           = 73;
  static final int AWPR_ERROR_CLIENT_MAX_SHARE        = 74;
  static final int AWPR_ERROR_CLIENT_NO_SHARE         = 75;
  static final int AWPR_ERROR_EVENT_DEPENDS           = 76;
  static final int AWPR_ERROR_EVENT_TOO_LARGE         = 77;
  static final int AWPR_ERROR_GROUP_DEPENDS           = 78;
  static final int AWPR_ERROR_GROUP_EXISTS            = 79;
  static final int AWPR_ERROR_NO_LICENSE              = 80;
  static final int AWPR_ERROR_SSL_DISABLED            = 81;
  static final int AWPR_ERROR_BROKER_EXISTS           = 82;
  static final int AWPR_ERROR_MANUAL_INCREMENT_OF_AUTOMATIC = 83;
  static final int AWPR_ERROR_INVALID_STATE           = 84;

  static final int AWPR_ERROR_BROKER_DELETED          = 100;
  static final int AWPR_ERROR_CANCELED                = 101;
  static final int AWPR_ERROR_CLIENT_DELETED          = 102;
  static final int AWPR_ERROR_DISABLED                = 103;
  static final int AWPR_ERROR_EXISTS                  = 104;
  static final int AWPR_ERROR_FILTER                  = 105;
  static final int AWPR_ERROR_INVALID_NAME            = 106;
  static final int AWPR_ERROR_MULTIPLE_EVENT_REQ      = 107;
  static final int AWPR_ERROR_UNKNOWN                 = 108;
  static final int AWPR_ERROR_WRONG_ARGS              = 109;

  static final int AWPR_ERROR_CHLOCK_HELD_BY_OTHER    = 120;
  static final int AWPR_ERROR_CHUNLOCK_NOT_HELD       = 121;
  static final int AWPR_ERROR_CHUNLOCK_HELD_BY_OTHER  = 122;
  static final int AWPR_ERROR_LOCALE_NAME_NOT_POSIX   = 140;
  static final int AWPR_ERROR_LOCALE_CHARSET_NOT_SUPPORTED  = 141;
  static final int AWPR_ERROR_LOCALE_NOT_INSTALLED    = 142;

  static final int AWPR_ERROR_INTERRUPTED             = 199;
  static final int AWPR_ERROR_TERRITORY_SET           = 200;
  static final int AWPR_ERROR_HOST_NOT_FOUND          = 201;
  static final int AWPR_ERROR_CONNECT_FAILED          = 202;
  static final int AWPR_ERROR_JOIN_TERRITORY          = 203;
  static final int AWPR_ERROR_DISCONNECTED            = 204;
  static final int AWPR_ERROR_BUSY                    = 205;
  static final int AWPR_ERROR_NOT_IMPLEMENTED         = 206;
  static final int AWPR_ERROR_TERRITORY_MISMATCH      = 207;
  static final int AWPR_ERROR_TERRITORY_NOT_SET       = 208;
  static final int AWPR_ERROR_TERRITORY_ALREADY_JOINED = 209;
  static final int AWPR_ERROR_TERRITORY_CONFLICT      = 210;
  static final int AWPR_ERROR_ALREADY_CONNECTED       = 211;
  static final int AWPR_ERROR_HELO_CONFLICT           = 212;
  static final int AWPR_ERROR_ALREADY_LEAVING         = 213;
  // gateways
  static final int AWPR_ERROR_GATEWAY_EXISTS          = 214;
  static final int AWPR_ERROR_LOCAL_GATEWAY_EXISTS    = 215;
  static final int AWPR_ERROR_GATEWAY_SELF            = 216;
  static final int AWPR_ERROR_CONNECT_GATEWAY         = 217;
  static final int AWPR_ERROR_NOT_GATEWAY             = 218;
  static final int AWPR_ERROR_UNKNOWN_LOCAL_GATEWAY   = 219;
  static final int AWPR_ERROR_TERRITORY_LOOP          = 220;
  static final int AWPR_ERROR_GATEWAY_PERMISSIONS     = 221;
  static final int AWPR_ERROR_GATEWAY_NOT_CONNECTED   = 222;
  static final int AWPR_ERROR_DIFFERENT_TYPECODE      = 223;
  static final int AWPR_ERROR_DIFFERENT_STORAGE       = 224;
  static final int AWPR_ERROR_DIFFERENT_TTL           = 225;
  static final int AWPR_ERROR_DIFFERENT_DESCRIPTION   = 226;
  static final int AWPR_ERROR_DIFFERENT_INFOSET       = 227;
  static final int AWPR_ERROR_GATEWAY_PERMISSIONS_REMOTE = 228;
  static final int AWPR_ERROR_PURGE_SELF              = 229;
  static final int AWPR_ERROR_DIFFERENT_PERMS         = 230;
  static final int AWPR_ERROR_DIFFERENT_VALIDATION    = 231;
  static final int AWPR_ERROR_GATEWAY_ALREADY_PAUSED  = 232;
  static final int AWPR_ERROR_GATEWAY_ALREADY_RESUMED = 233;

  static final int AWPR_ERROR_MONITOR_CANNOT_START_SERVER = 250;
  static final int AWPR_ERROR_BROKER_NOT_STARTING     = 251;
  static final int AWPR_ERROR_BROKER_START_TIMEOUT    = 252;
 
  // label errors
  static final int AWPR_ERROR_LABEL_REQUEST_TIMEOUT   = 300;
  static final int AWPR_ERROR_LABEL_CANNOT_SEND_REQUEST = 301;
  static final int AWPR_ERROR_LABEL_ERROR_REPLY       = 302;
  static final int AWPR_ERROR_LABEL_NO_ID             = 303;
  static final int AWPR_ERROR_LABEL_NO_ADAPTER        = 304;
  static final int AWPR_ERROR_LABEL_PERM              = 305;
  static final int AWPR_ERROR_LABEL_REQUIRED          = 306;
  static final int AWPR_ERROR_LABEL_ALA_CLIENT        = 307;

  /**
   * The position in this array is the storage_type code. The pre-version-3 lookup starts at
   * index 1, so the entry at index 0 is never matched.
   */
  static final String[] storage_type_strings =
    {"-x", "-v", "-p", "-g"};
  static final String[] validation_type_strings =
    { "", "", "O", "N" };
  static final int AWPR_ERROR_CLIENT_LOCKED           = 400;
  static final int AWPR_ERROR_CLIENT_LOCK_NOT_HELD    = 403;
  static final int AWPR_ERROR_CURSOR_INDEX_OUT_OF_BOUNDS = 404;
  static final int AWPR_ERROR_LOCK_HELD_BY_OTHER      = 405;
  static final int AWPR_ERROR_CLIENT_INVALID_LOCK     = 406;
  static final int AWPR_ERROR_BAD_CLIENT_QUEUE_STATE  = 407;
  static final int AWPR_ERROR_CLIENT_ALREADY_LOCKED   = 409;
  static final int AWPR_ERROR_INVALID_QUEUE_LOCK_HANDLE   = 410;
  
  static final int AWPR_ERROR_TX_UNKNOWN              = 430;
  static final int AWPR_ERROR_TX_CLIENT_MISMATCH      = 431;
  static final int AWPR_ERROR_TX_CLOSED               = 432;
  static final int AWPR_ERROR_TX_INVALID_STATE        = 433;
  static final int AWPR_ERROR_TX_ALREADY_OPEN         = 434;
  static final int AWPR_ERROR_TX_UNABLE_TO_REOPEN     = 435;
  static final int AWPR_ERROR_TX_EXTERNALID_EXISTS_PREPARED  = 436;
  static final int AWPR_ERROR_TX_EXTERNALID_EXISTS_HEURISTIC = 437;
  static final int AWPR_ERROR_TX_HEURROLLBACK         = 438;
  static final int AWPR_ERROR_TX_HEURCOMMIT           = 439;

  static final int CLUSTER_TERRITORY_PUBLISH          = 1;
  static final int CLUSTER_LOCAL_PUBLISH              = 2;

  // class globals
  static int default_port = 6849;
  /**
   * The wait passed to getReply by the getters in this class.
   */
  /**
   * Reply wait in milliseconds (30000 = 30 seconds). It is used for every request in this class
   * except ping(int).
   */
  /**
   * Shared by every client and not final, so changing it changes the reply wait of all getReply
   * calls made here.
   */
  // The default timeout for Java Client functions (30 seconds)
  /**
      This value, measured in msecs, controls how long a BrokerClient
      will wait for a response to a message before returning failure.
   */
  /**
   * This is 30000, used as the timeout for every reply wait in this class.
   */
  /** The default timeout value.
   * This is used for the wait for reply on various operational
   * requests.
   */
  static int default_timeout = 30000; /* in milliseconds */

  /**
   * new String() makes a distinct object, unlike the literal "", which is interned and shared
   * across the JVM. Locking on it therefore cannot contend with unrelated code that happens to
   * synchronize on an equal string. The same holds for platform_lock, callbacks_lock and
   * loop_lock.
   */
  /**
   * new String() yields a distinct object used only as a monitor, so it cannot be shared with
   * any other lock that uses an equal literal.
   */
  /**
   * new String() yields a distinct object, so this lock cannot collide with code that locks on
   * an interned "" literal.
   */
  /**
   * new String() makes a private lock object. An interned literal would be shared with any other
   * code locking on the same text.
   */
  static String clients_lock = new String(); /* Lock for the clients array. */
  /**
   * The first client request id issued is 10000001.
   */
  /**
   * Init request ids start above 9999999, the highest per-session id sendWithNoReconnect hands
   * out, so the two ranges never overlap.
   */
  static int next_client_req_id = 10000001;
  /**
   * The initial capacity is 5 slots, the same as callbacks.
   */
  /**
   * Registry of clients that have completed a first session; initClient grows it by five slots
   * when no null slot is left.
   */
  private static BrokerClient[] clients = new BrokerClient[5];

  /**
   * Guards platform_keys, platform_values and platform_settable, which are parallel arrays and
   * must stay the same length.
   */
  private static String platform_lock = new String();
  /**
   * These start at length 0 and are replaced with four-element arrays by the static initializer
   * below.
   */
  private static String[] platform_keys = new String[0];
  private static String[] platform_values = new String[0];
  private static boolean[] platform_settable = new boolean[0];

  private static String callbacks_lock = new String(); // Don't hold while calling user code.
  private static BrokerCBData[] callbacks = new BrokerCBData[5];

  static String loop_lock = new String();
  // 0 = idle, 1 = dispatch, 2 = main loop, 3 = threaded
  /**
   * 0 means no thread owns dispatching. mainLoop sets 2 while it runs.
   */
  static int loop_mode = LOOP_MODE_NONE;
  static Thread loop_thread = null;
  private static int waiting_mainloops = 0;
  private static boolean mainloop_interrupted = false;
  private static boolean dispatch_interrupted = false;
  private static boolean threaded_interrupted = false;
  private static boolean threaded = false;
  static private BrokerCBThread thread = null;
  static boolean has_dead_client = false;

  // instance members
  /* Connection settings,
   * e.g. automatic reconnect. */
  private BrokerConnectionDescriptor descriptor;
  private String host_name;             /* Name of host that broker is on. */
  private String broker;                /* Broker's logical name. */
  private int port;                     /* Port to use to talk to broker. */
  private int base_port;
  /* Client ID */
  private String id;                    // client ID
  private String group;
  private String app;
  /**
   * Compared against 4 to decide whether the filter collation request is supported.
   */
  private int protocol_version;         // version in use
  /* Client-specific
   * request ids. */
  int next_req_id;
  /**
   * Zero means no getev request is outstanding; the event methods test and reset it.
   */
  /**
   * 0 means no getevents request is outstanding.
   */
  protected int event_req_id;           // request ID of the outstanding getev request
  /**
   * Zero means nothing is waiting to be acknowledged.
   */
  /* last unsent unack */
  private long last_unack;              // last unacknowledged receipt sequence number
  private BrokerTransactionalClient last_unack_tx; // transaction of last_unack
  private int next_sub_id;              // next sub ID
  private int next_tag;                 // next tag
  private String unique_xact_value;     // unique transaction value for this client
  private int next_xact_id;             // next transaction ID
  /* true if callback was
   * registered */
  private boolean callback_enabled;
  /**
   * Incremented before waiting for an event and decremented on every exit path.
   */
  /* non-zero if outstanding
     getEvents on session */
  private int num_get_events;           // number of getEvent() calls in progress
  // pending_checkevents is true while a checkForEvents() request is
  // outstanding; check_events_blocked is true while a thread waits
  // in checkForEvents().
  //
  private boolean pending_checkevents;
  private boolean check_events_blocked;
  /** Flag indicating if the client is connected
   */
  boolean connected;
  /* true while one thread
   * reconnects for all */
  boolean is_reconnecting;
  boolean dead_session;
  /* last state reported to
   * the connection callback */
  private int conn_cb_state;
  private BrokerConnectionCallback conn_cb_obj;
  private Object conn_cb_data;
  /** broker session id to identify this client */
  /* Session id that identifies
   * this session. */
  /** The current session id.
   */
  int sess_id;
  /** connection this client is on */
  /* The connection this
     client is using to
     the broker */
  /** The broker connection.
   */
  BrokerConnection conn;

  /**
   * Set to true just before a destroy or close request is sent.
   */
  private boolean destroy_lock_set = false;

  static {
    // The four platform arrays are parallel: index i in each describes one key. All three must
    // keep the same length and order. Only "Hardware" is marked settable; the other three are
    // fixed.
    platform_keys = new String[4];
    platform_values = new String[4];
    platform_settable = new boolean[4];
    platform_keys[0] = "AdapterLang";
    platform_values[0] = "Java";
    platform_settable[0] = false;
    platform_keys[1] = "AdapterLangVersion";
    platform_values[1] = BrokerClient.CURRENT_API_VERSION;
    platform_settable[1] = false;
    platform_keys[2] = "OS";
    platform_values[2] = "Java";
    platform_settable[2] = false;
    platform_keys[3] = "Hardware";
    platform_values[3] = "Unknown";
    platform_settable[3] = true;
    // System.getProperty can throw SecurityException under a security manager. Catching it keeps
    // the defaults set above.
    try {
      String os_hardware = System.getProperty("os.arch");
      String os_name = System.getProperty("os.name");
      String os_version = System.getProperty("os.version");
      if (os_name != null) {
        if (os_version != null) {
          // For example, os.name "Linux" and os.version "5.4" give "Linux 5.4". If os.version is
          // null, the name alone is used.
          os_name = os_name + " " + os_version;
        }
        // If os.name is null, the OS entry keeps the value "Java".
        platform_values[2] = os_name;
      }
      if (os_hardware != null) {
        platform_values[3] = os_hardware;
      }
    } catch (Exception ex) {
      // If we are running inside of the browser, we don't have access to
      // system properties. Ignore the error, so use default platform.
      System.out.println("Detected presense of browser.");
    }
  }

  /**
   * broker_host, client_group and app_name must be non-null. broker_name and client_id are not
   * checked here.
   */
  public BrokerClient(
    String broker_host,
    String broker_name,
    String client_id,
    String client_group,
    String app_name,
    BrokerConnectionDescriptor desc)
    throws BrokerException {
    try {
      if (broker_host == null)
        throw new BrokerNullParameterException(7001, 1400, "broker_host");
      if (client_group == null)
        throw new BrokerNullParameterException(7002, 1400, "client_group");
      if (app_name == null)
        throw new BrokerNullParameterException(7003, 1400, "app_name");

      // All fields are assigned before initDescriptor and initClient run. next_tag starts at 1.
      host_name = broker_host;
      broker = broker_name;
      id = client_id;
      group = client_group;
      app = app_name;
      next_tag = 1;
      // The descriptor is set up before initClient(true, true) is called.
      initDescriptor(desc);
      initClient(true, true);
    } catch (BrokerException ex) {
      // The same exception object is tagged with the constructor name and rethrown.
      ex.tag("BrokerClient");
      throw ex;
    }
  }

  private BrokerClient(
    boolean client_id_required,
    String broker_host,
    String broker_name,
    String client_id,
    String client_group,
    String app_name,
    BrokerConnectionDescriptor desc)
    throws BrokerException {
    if (broker_host == null)
      throw new BrokerNullParameterException(7784, 1400, "broker_host");
    // A non-empty client_id is enforced only when client_id_required is true. The public
    // constructor checks only host, group and app, so there client_id may be null or empty.
    if (client_id_required && ((client_id == null) || (client_id.length() < 1)))
      throw new BrokerNullParameterException(7785, 1400, "client_id");
    if (client_group == null)
      throw new BrokerNullParameterException(7786, 1400, "client_group");
    if (app_name == null)
      throw new BrokerNullParameterException(7787, 1400, "app_name");

    host_name = broker_host;
    broker = broker_name;
    id = client_id;
    group = client_group;
    app = app_name;
    next_tag = 1;
    initDescriptor(desc);
    initClient(true, true);
  }

  /**
   * Reconnects by id alone: client_id must be non-empty, and group and app are left null.
   * initClient receives false as its first argument.
   */
  protected BrokerClient(String broker_host, String broker_name,
    String client_id, BrokerConnectionDescriptor desc)
    throws BrokerException {
    if (broker_host == null)
      throw new BrokerNullParameterException(7004, 1400, "broker_host");
    if ((client_id == null) || (client_id.length() < 1))
      throw new BrokerNullParameterException(7005, 1400, "client_id");

    host_name = broker_host;
    broker = broker_name;
    id = client_id;
    group = null;
    app = null;
    initDescriptor(desc);
    initClient(false, true);
    // next_tag is not assigned before initClient here, as it is in the other constructors. If it
    // is still 0 afterwards, it is forced to 1, so a reconnected client never starts with tag 0.
    if (next_tag == 0) next_tag = 1;
  }

  public static BrokerClient reconnect(String broker_host,
                                       String broker_name,
                                       String client_id,
                                       BrokerConnectionDescriptor desc)
    throws BrokerException {
    try {
      // Exceptions from the constructor are tagged with this method's name.
      return new BrokerClient(broker_host, broker_name, client_id, desc);
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.reconnect");
      throw ex;
    }
  }

  public static BrokerClient newOrReconnect(String broker_host,
                                            String broker_name,
                                            String client_id,
                                            String client_group,
                                            String app_name,
                                            BrokerConnectionDescriptor desc)
    throws BrokerException {
    try {
      // A new client with this id is tried first. Only BrokerClientExistsException falls back to
      // reconnecting with the same id; any other failure propagates. The reconnect path drops
      // client_group and app_name, so the resulting client has both as null.
      try {
        return new BrokerClient(true, broker_host, broker_name, client_id,
          client_group, app_name, desc);
      } catch (BrokerClientExistsException ex) {
        return new BrokerClient(broker_host, broker_name, client_id, desc);
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newOrReconnect");
      throw ex;
    }
  }

  public String getBrokerHost() {
    return host_name;
  }

  /**
   * Returns base_port, not the port field.
   */
  public int getBrokerPort() {
    return base_port;
  }

  public String getTerritoryName() throws BrokerException {
    try {
      // Refuses to send when not connected rather than letting sendWithReconnect try.
      if (!connected) throw new BrokerInvalidClientException(8498, 1230);
      int req_id =
        sendWithReconnect("br.getterr", "\n", null);
      // getReply returning null is treated as a timeout after default_timeout, not as an empty
      // answer.
      BrokerReply reply = getReply(conn, sess_id, req_id,
        default_timeout);
      if (reply == null) {
        throw new BrokerTimeoutException(8499, 1450);
      }
      // reply_type 2 carries the value. Type 1 is handed to defaultBrokerException together with
      // the reply. Any other type gets a generic call without the reply.
      if (reply.reply_type == 2) {
        String terr =
          BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
        // An empty quoted name is turned into null, so callers see null both for no territory and
        // for a null parse result.
        if ((terr != null) && terr.equals("")) {
          return null;
        }
        return terr;
      } else if (reply.reply_type == 1) {
        defaultBrokerException(8500, reply);
      } else {
        defaultBrokerException(8501, null);
      }
      return broker;
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.getTerritoryName");
      throw ex;
    }
  }

  public String getBrokerName() throws BrokerException {
    try {
      // The broker name is cached in the field. Once set, it is returned without a round trip,
      // even while disconnected. If the parse yields null, the next call asks the broker again.
      if (broker != null) return broker;
      if (!connected) throw new BrokerInvalidClientException(7006, 1230);
      int req_id = sendWithReconnect("broker", "\n", null);
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if (reply == null) {
        throw new BrokerTimeoutException(7007, 1450);
      }
      if (reply.reply_type == 2) {
        // Storing the result lets later calls return at the cached check above.
        broker = BrokerConnection.parseQuotedStringFromString(
          reply.reply_string, 0);
      } else if (reply.reply_type == 1) {
        defaultBrokerException(7510, reply);
      } else {
        defaultBrokerException(7511, null);
      }
      return broker;
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.getBrokerName");
      throw ex;
    }
  }

  public String getClientGroup() {
    return group;
  }

  public String getClientId() {
    return id;
  }

  public String getApplicationName() {
    return app;
  }

  public int getBrokerVersionNumber() {
    return protocol_version;
  }

  public String getApiVersionNumber() {
    return BrokerClient.CURRENT_API_VERSION;
  }

  public BrokerConnectionDescriptor getConnectionDescriptor() {
    // Always returns a new descriptor object, never the stored reference. A client without a
    // descriptor yields a default one.
    if (descriptor == null) return new BrokerConnectionDescriptor();
    return new BrokerConnectionDescriptor(descriptor);
  }

    /*
     * The destroy method destroys the current broker client. It sends a
     * request to the broker to destroy the client object. After destruction,
     * any method using the broker handle will throw an error. If another
     * client object has a lock on the queue, destroy will be denied.
     * @return void
     */
    public void destroy() throws BrokerException {
        int req_id;
        BrokerReply reply;
        // Records the queue-lock refusal so the finally block can skip cleanup. The client then
        // stays connected and destroy can be retried once the queue is unlocked.
        boolean locked = false;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7008, 1230);

            try {
                destroy_lock_set = true;
                req_id = sendWithReconnect("destroy", "\n", null);
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                    throw new BrokerTimeoutException(7009, 1450);
                if (reply.reply_type == 2) // OK
                    /* return */;
                else if (reply.reply_type == 1) { // ERROR
                    if (reply.err_code == 400) {
                        // locked must be set before the throw, because the finally block reads it
                        // while the exception is propagating.
                        locked = true;
                        throw new BrokerClientQueueLockException(9592, 1734);
                    } else
                        defaultBrokerException(7512, reply);
                } else
                    defaultBrokerException(7513, null);
            } finally {
                /*
                 * Only clean up when the exception is not queue lock; otherwise,
                 * we should be able to retry destroy again after unlocking.
                 */
                if (!locked) {
                    // Cleanup also runs after a timeout or any other error, so afterwards the
                    // client is always marked disconnected. The connected flag is cleared first,
                    // then callbacks are cancelled and the client is removed from its groups.
                    // After that the connection is released and the session cleared.
                    connected = false;
                    setConnectStateInternal(1);
                    cancelCallbacksInternal();

                    // remove client from its groups, if present.
                    removeClient();

                    conn.release();
                    conn.clearSession(sess_id);
                    BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
                    if (cache != null)
                        cache.delete();
                }
            }
        } catch (BrokerException ex) {
            // Adds this method's name to the exception and rethrows it unchanged otherwise.
            ex.tag("BrokerClient.destroy");
            throw ex;
        }
    }

    /*
     * The disconnect method closes the client session and cleans up the
     * client, without throwing the "queue lock"-exception.
     * @return void
     */
    public void disconnect() throws BrokerException {
        try {
            disconnectInternal();
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.disconnect");
            throw ex;
        }
    }

    /**
     * Unlike destroy, this method has no queue-lock case: cleanup in the finally block always
     * runs. An ERROR reply is still reported, but only after the client has been torn down. A
     * second call throws BrokerInvalidClientException because connected is already false.
     */
    private void disconnectInternal() throws BrokerException {
        int req_id;
        BrokerReply reply;

        if (!connected)
            throw new BrokerInvalidClientException(7010, 1230);

        try {
            // Even for a dead session, the finally block still performs the full local cleanup.
            if (dead_session) // if session is not alive, skip the close request
                /* return */;
            else {
                destroy_lock_set = true;
                req_id = sendWithReconnect("close", "\n", null);
                reply = getReply(conn, sess_id, req_id, default_timeout);
                if (reply == null)
                    throw new BrokerTimeoutException(7011, 1450);
                if (reply.reply_type == 2) // OK
                    /* return */;
                else if (reply.reply_type == 1) // ERROR
                    defaultBrokerException(7514, reply);
                else
                    defaultBrokerException(7515, null);
            }
        } finally {
            connected = false;
            setConnectStateInternal(1);
            cancelCallbacksInternal();

            // remove client from its group, if present.
            removeClient();

            conn.release(); // inform connection that we are not using it anymore
            conn.clearSession(sess_id); // remove broker_client info from broker_connection
            /*
             * Close all type cache databases
             */
            BrokerTypeCache cache = BrokerTypeCache.getTypeCacheInternal(this);
            if (cache != null)
                cache.delete();
        }
    }

    /*
     * The Finalizer method. It disconnects the client, ignoring any failure.
     */
    public void finalize() {
        // On a client that is already disconnected, disconnectInternal throws
        // BrokerInvalidClientException. That exception is swallowed here along with every other
        // one.
        try {
            disconnectInternal();
        } catch (Exception ex) {
            // no one to catch
        }
    }

    /*
     * The ping method sends a nop command to the broker. If it receives a
     * reply, ping returns normally, otherwise it throws an exception.
     * @return void
     */
    public void ping() throws BrokerException {
        ping(default_timeout);
    }

    /*
     * The ping method sends a nop command to the broker. If it receives a
     * reply, ping returns normally, otherwise it throws an timeout exception.
     * @return void
     */
    public void ping(int msecs) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(6424, 1230);
            // -1 and any non-negative value are accepted; anything below -1 is rejected before a
            // request is sent.
            if (msecs < -1)
                throw new BrokerOutOfRangeException(6425, 1414);

            req_id = sendWithReconnect("nop", "\n", null);
            reply = getReply(conn, sess_id, req_id, msecs);
            if (reply == null)
                throw new BrokerTimeoutException(6426, 1450);
            // Any reply type other than ERROR (1) or OK (2) is treated as unexpected.
            if (reply.reply_type == 1) // ERROR
                defaultBrokerException(6427, reply);
            else if (reply.reply_type != 2) // not OK
                defaultBrokerException(6428, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.ping");
            throw ex;
        }
    }

    /**
     * Test if client is still connected.
     * @return boolean value
     */
    public boolean isConnected() {
        // Both this client's own flag and the underlying connection must report connected.
        return (connected && conn.isConnected());
    }

    /*
     * toString method returns the string format of the broker client.
     * @return string format
     */
    public String toString() {
        // Built-in template using ${name} references. It is replaced by the resource bundle text
        // when available, and the _CR variant is chosen when BrokerPacked.newline is not "\n". If
        // the key is missing, this default is kept.
        String format_string = "BrokerClient:\n" + "  broker_host=${host_name}\n"
            + "  broker_port=${port}\n" + "  broker_name=${broker}\n"
            + "  client_group=${group}\n" + "  client_id=${id}\n" + "  app_name=${app}\n"
            + "  is_connected=${is_connected}\n";
        if (BrokerException._rb != null) {
            try {
                if (BrokerPacked.newline.equals("\n"))
                    format_string = BrokerException._rb.getString("CLIENT_STRING");
                else
                    format_string = BrokerException._rb.getString("CLIENT_STRING_CR");
            } catch (MissingResourceException ex) {
                // no one to catch
            }
        }

        Vector tokens = BrokerFormat.preparse(format_string);
        StringBuffer sbuf = new StringBuffer();
        for (int t = 0; t < tokens.size(); t++) {
            BrokerFormatToken token = (BrokerFormatToken)tokens.elementAt(t);
            // Only the listed names are substituted; any other reference produces no output. A
            // null field is appended as the text "null".
            if (token.isReference()) {
                String field = token.getValue();
                if (field.equals("host_name"))
                    sbuf.append(this.host_name);
                else if (field.equals("port"))
                    sbuf.append(String.valueOf(this.base_port));
                else if (field.equals("broker"))
                    sbuf.append(this.broker);
                else if (field.equals("group"))
                    sbuf.append(this.group);
                else if (field.equals("id"))
                    sbuf.append(this.id);
                else if (field.equals("app"))
                    sbuf.append(this.app);
                else if (field.equals("is_connected")) {
                    sbuf.append(String.valueOf(isConnected()));
                }
            } else
                sbuf.append(token.getValue());
        }
        return sbuf.toString();
    }

    /*
     * canPublish method checks if the broker is currently accepting
     * published events of the specified event type from this client. This method
     * returns true or false.
     * @param event_type_name name of event type
     * @return boolean true or false
     */
    public boolean canPublish(String event_type_name) throws BrokerException {
        int req_id;
        BrokerReply reply;

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7012, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(7013, 1400, "event_type_name");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(7810, 1490, event_type_name);

            req_id = sendWithReconnect("canpub", " " + event_type_name + "\n", null);
            reply = getReply(conn, sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(7014, 1450);
            if (reply.reply_type == 2) { // OK
                // Only a reply string starting with "true" counts as true; a null or any other
                // string gives false.
                if ((reply.reply_string == null) || (!reply.reply_string.startsWith("true")))
                    return false;
                else
                    return true;
            } else if (reply.reply_type == 1) { // ERROR
                // Error 108 is reported as an unknown event type naming event_type_name; other
                // error codes go to defaultBrokerException.
                if (reply.err_code == 108)
                    throw new BrokerUnknownEventTypeException(7015, 1490, event_type_name);
                else
                    defaultBrokerException(7516, reply);
            } else
                defaultBrokerException(7517, null);
            // Reached only when defaultBrokerException returns without throwing.
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.canPublish");
            throw ex;
        }
    }

    /**
     * Send a single event to the broker, published within the same
     * territory (cluster publish mode 1).
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     */
    void territoryPublish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7016, 1230);

            // A null event is rejected inside publishInternal, after the connection check.
            publishInternal(null, event, 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.clusterTerritoryPublish");
            throw ex;
        }
    }

    /**
     * Send a single event to the broker, published locally
     * (cluster publish mode 2).
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     */
    void localPublish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6130, 1230);

            publishInternal(null, event, 2);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.localPublish");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified event over the broker
     * connection. The method returns after the send where success
     * is determined by the absence of an exception. If there is a
     * problem, a BrokerException is raised.
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerNullParameterException
     *     event is null
     * @return void
     */
    public void publish(BrokerEvent event) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6131, 1230);

            publishInternal(null, event, 0);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified event over the broker
     * connection as part of a transaction. The method returns after the
     * send where success is determined by the absence of an exception.
     * @param event A BrokerEvent to be sent; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied publish event of this type from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing publish request
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerInvalidTxException
     *     broker does not know the transaction
     * @exception BrokerTxClosedException
     *     the transaction is closed
     * @param tx_client transactional client identifying transaction to
     *               which the event is to be added. null implies the event should
     *               not be added to any transaction.
     * @return void
     */
    protected void publish(BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6132, 1230);
            // This check applies even when tx_client is null, unlike deliver, which checks the
            // version only when a transaction is given.
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9486, 1390);

            publishInternal(null, event, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish");
            throw ex;
        }
    }

    /**
     * Send a group of events to the broker, published within the same
     * territory (cluster publish mode 1).
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     */
    void territoryPublish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7023, 1230);
            if (events == null)
                throw new BrokerNullParameterException(7024, 1400, "events");
            // An empty array returns before the element check, so nothing is sent and no error is
            // raised.
            if (events.length == 0)
                return;
            // Every element is checked before anything is sent, so a null at any position means no
            // event is sent at all.
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(7025, 1400, "events[?]");
                }
            }
            multiPubInternal(null, events, 0, null, 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.territoryPublish-events");
            throw ex;
        }
    }

    /**
     * Send a group of events to the broker, published locally
     * (cluster publish mode 2).
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     */
    void localPublish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6133, 1230);
            if (events == null)
                throw new BrokerNullParameterException(6134, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6135, 1400, "events[?]");
                }
            }
            multiPubInternal(null, events, 0, null, 2);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.localPublish-events");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified group of events over the broker
     * connection. An empty array sends nothing.
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @return void
     */
    public void publish(BrokerEvent[] events) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6136, 1230);
            if (events == null)
                throw new BrokerNullParameterException(6137, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6138, 1400, "events[?]");
                }
            }

            // Cluster publish mode 0 and no transaction.
            multiPubInternal(null, events, 0, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    /*
     * The publish method sends the specified group of events over the broker
     * connection as part of a transaction. An empty array sends nothing.
     * @param events an array of events to be sent.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void publish(BrokerEvent[] events, BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(6139, 1230);
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9487, 1390);
            if (events == null)
                throw new BrokerNullParameterException(6140, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6141, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, 0, null, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events");
            throw ex;
        }
    }

    /**
     * The publishWithAck method publishes the specified group of events
     * with the given acknowledgment type.
     *
     * @param events an array of events to be sent.
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     if ack_type is out of range
     */
    public void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9353, 1230);

            if (events == null)
                throw new BrokerNullParameterException(9354, 1400, "events");
            if (ack_type < ACK_NONE || ack_type > ACK_SELECTIVE)
                throw new BrokerOutOfRangeException(9355, 1418);
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(9356, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, ack_type, ack_seqn);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    /*
     * The publishWithAck method publishes the specified group of events
     * with the given acknowledgment type, as part of a transaction.
     *
     * @param events an array of events to be sent.
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     broker version is lower than 2
     * @exception BrokerNullParameterException
     *     events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     if ack_type is out of range
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void publishWithAck(BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6142, 1230);
            if (getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9488, 1390);

            if (events == null)
                throw new BrokerNullParameterException(6143, 1400, "events");
            if (ack_type < ACK_NONE || ack_type > ACK_SELECTIVE)
                throw new BrokerOutOfRangeException(6144, 1418);
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(6145, 1400, "events[?]");
                }
            }

            multiPubInternal(null, events, ack_type, ack_seqn, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.publish-events-with-ack");
            throw ex;
        }
    }

    /*
     * deliver takes an event and delivers it to only
     * the destination id specified.
     * @param dest_id specified destination id
     * @param event event to be delivered; it is packed before sending.
     * @return void
     */
    public void deliver(String dest_id, BrokerEvent event) throws BrokerException {
        deliver(dest_id, event, null);
    }

    /*
     * deliver takes an event and delivers it to only
     * the destination id specified.
     * @param dest_id specified destination id
     * @param event event to be delivered; it is packed before sending.
     * @exception BrokerNoPermissionException
     *     broker denied deliver of this event from this client
     * @exception BrokerNotInTerritoryException
     *     broker reported the client is not in a territory
     * @exception BrokerTimeoutException
     *     broker timed out to receive the response
     * @exception BrokerFailureException
     *     broker had problems processing deliver request
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerInvalidEventException
     *     broker rejected the event
     * @exception BrokerInvalidClientIdException
     *     dest_id is not printable
     * @param tx_client transactional client identifying transaction to
     *               which the event is to be added. null implies the event should
     *               not be added to any transaction.
     */
    protected void deliver(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(7033, 1230);
            // The version is checked only when a transaction is given.
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9593, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(7034, 1400, "dest_id");

            publishInternal(dest_id, event, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver");
            throw ex;
        }
    }

    /*
     * The deliver method sends the specified events to the destination id
     * over the broker connection.
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @return void
     */
    public void deliver(String dest_id, BrokerEvent[] events) throws BrokerException {
        deliver(dest_id, events, null);
    }

    /*
     * The deliver method sends the specified events to the destination id
     * over the broker connection. An empty array sends nothing.
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerNullParameterException
     *     dest_id, events or one of its elements is null
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     * @return void
     */
    protected void deliver(String dest_id, BrokerEvent[] events, BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(7041, 1230);
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9594, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(7042, 1400, "dest_id");
            if (events == null)
                throw new BrokerNullParameterException(7043, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(7044, 1400, "events[?]");
                }
            }

            multiPubInternal(dest_id, events, 0, null, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver-events");
            throw ex;
        }
    }

    /**
     * Delivers the specified events to the destination id with the given
     * acknowledgment type.
     *
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     */
    public void deliverWithAck(String dest_id, BrokerEvent[] events,
                               int ack_type, long[] ack_seqn) throws BrokerException {
        deliverWithAck(dest_id, events, ack_type, ack_seqn, null);
    }

    /**
     * Delivers the specified events to the destination id with the given
     * acknowledgment type, optionally as part of a transaction.
     *
     * @param dest_id specified destination id
     * @param events events to be delivered
     * @param ack_type type of acknowledgment.
     * @param ack_seqn an array of acknowledgment sequence numbers.
     * @exception BrokerInvalidClientException
     *     client is not connected
     * @exception BrokerIncompatibleVersionException
     *     a transaction is given but broker version is lower than 2
     * @exception BrokerNullParameterException
     *     dest_id, events or one of its elements is null
     * @exception BrokerOutOfRangeException
     *     the specific ack_type is out of range
     * @param tx_client transactional client identifying transaction to
     *               which the events are to be added. null implies the events
     *               should not be added to any transaction.
     */
    protected void deliverWithAck(String dest_id, BrokerEvent[] events,
                                  int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client)
        throws BrokerException {

        try {
            if (!connected)
                throw new BrokerInvalidClientException(9357, 1230);
            if (tx_client != null && getBrokerVersionNumber() < 2)
                throw new BrokerIncompatibleVersionException(9595, 1390);

            if (dest_id == null)
                throw new BrokerNullParameterException(9358, 1400, "dest_id");
            if (ack_type < ACK_NONE || ack_type > ACK_SELECTIVE)
                throw new BrokerOutOfRangeException(9359, 1418);
            if (events == null)
                throw new BrokerNullParameterException(9360, 1400, "events");
            if (events.length == 0)
                return;
            for (int i = 0; i < events.length; i++) {
                if (events[i] == null) {
                    throw new BrokerNullParameterException(9361, 1400, "events[?]");
                }
            }

            multiPubInternal(dest_id, events, ack_type, ack_seqn, tx_client);
        } catch (BrokerException ex) {
            ex.tag("BrokerClient.deliver-events-with-ack");
            throw ex;
        }
    }

    /**
     * Forwards with no transaction.
     */
    private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode)
        throws BrokerException {
        publishInternal(dest_id, event, cluster_pub_mode, null);
    }

    /**
     * Forwards with cluster publish mode 0.
     */
    private void publishInternal(String dest_id, BrokerEvent event, BrokerTransactionalClient tx_client)
        throws BrokerException {
        publishInternal(dest_id, event, 0, tx_client);
    }

    /**
     * Forwards with cluster publish mode 0 and no transaction.
     */
    private void publishInternal(String dest_id, BrokerEvent event) throws BrokerException {
        publishInternal(dest_id, event, 0, null);
    }

    /*
     * Sends a single event as a "publish" command, or as a "deliver" command
     * when dest_id is given. cluster_pub_mode 1 publishes within the territory,
     * 2 publishes locally.
     */
    private void publishInternal(String dest_id, BrokerEvent event, int cluster_pub_mode,
                                 BrokerTransactionalClient tx_client) throws BrokerException {
        byte[] data = null;
        boolean destIdUpdated = false;

        if (event == null)
            throw new BrokerNullParameterException(7035, 1400, "event");
        // dest_id must be printable. A null dest_id means publish and skips this check.
        if (dest_id != null && !BrokerPacked.isPrintable(dest_id))
            throw new BrokerInvalidClientIdException(7823, 1240);

        // From here on, event refers to the object returned by cloneAsPacked. All envelope changes
        // below apply to that object.
        event = event.cloneAsPacked();
        String type_name = event.getTypeName();
        // The type name and sequence number are read before the envelope is touched, and both go
        // into the request header.
        long seqn = event.getPublishSequenceNumber();

        // envelope fields may only be changed while this is allowed
        boolean temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null) {
            // set the envelope destination id unless it already matches
            try {
                // When the event already has wire bytes, the destination is written only if it
                // differs from the one in the envelope. destIdUpdated records whether this call
                // wrote it, so the finally block below removes only a value that this call set.
                if (event.getWireEvent() != null) {
                    String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", event.getWireEvent());
                    if (envDestId == null || !envDestId.equals(dest_id)) {
                        event.setUCStringField("_env.destId", dest_id);
                        destIdUpdated = true;
                    }
                } else {
                    event.setUCStringField("_env.destId", dest_id);
                    destIdUpdated = true;
                }
            } catch (BrokerException ex) {
                // ignored
            }
        } else {
            // a published event carries no destination id
            try {
                // A publish must carry no destination id, so any destId left in the envelope is
                // cleared before sending. With wire bytes present, it is cleared only when the
                // field is actually found.
                if (event.getWireEvent() != null) {
                    boolean found = NativePacker.isEnvelopeFieldFound("destId", event.getWireEvent());
                    if (found)
                        event.clearFieldInternal("_env.destId", true);
                } else
                    event.clearFieldInternal("_env.destId", true);
            } catch (BrokerException ex) {
                // ignored
            }
        }
        BrokerPacked.allowSetEnvelope(temp_allow);

        // Without wire bytes the event is serialized with toBinData. Otherwise the existing wire
        // bytes are sent as they are, and the wire form is then dropped from the event object.
        if (event.getWireEvent() == null) {
            data = event.toBinData();
        } else {
            data = event.getWireEvent();
            event.setWireEvent(null);
        }

        String cmd;
        // A destination id turns the request into "deliver"; without one it is "publish".
        if (dest_id != null)
            cmd = "deliver";
        else
            cmd = "publish";

        StringBuffer buf = new StringBuffer();
        // The header is "." plus the packed byte length, the type name and the publish sequence
        // number; brokers of version 2 or later also get the transaction id ("0" when there is
        // none) and an optional cluster flag. For example, a 120-byte event of type Sample::Evt
        // with sequence number 0, no transaction and cluster_pub_mode 1 gives ".120 Sample::Evt 0
        // 0 -L1" followed by the padding and newline.
        buf.append("." + data.length + " " + type_name + " " + seqn);
        // Below version 2 neither the transaction id nor the -L1/-L2 flag is written, so
        // cluster_pub_mode and tx_client have no effect on the request.
        if (getBrokerVersionNumber() >= 2) {
            if (tx_client != null)
                buf.append(" " + tx_client.getId());
            else
                buf.append(" 0");
            if (cluster_pub_mode == 1)
                buf.append(" -L1");
            else if (cluster_pub_mode == 2)
                buf.append(" -L2");
        }
        buf.append("       \n");

        BrokerReply reply;
        // The destination id is removed in finally, so it is cleared even when the send fails or
        // getReply throws.
        try {
            int req_id = sendWithReconnect(cmd, buf.toString(), data);
            reply = getReply(conn, sess_id, req_id, default_timeout);
        } finally {
            // remove the destination id that was set for this send
            if (dest_id != null && destIdUpdated) {
                temp_allow = BrokerPacked.allowSetEnvelope(true);
                try {
                    event.clearFieldInternal("_env.destId", true);
                } catch (BrokerException ex) {
                    // ignored
                }
                BrokerPacked.allowSetEnvelope(temp_allow);
            }
        }

        // A null reply means nothing arrived within default_timeout.
        if (reply == null)
            throw new BrokerTimeoutException(7036, 1450);
        if (reply.reply_type == 2) // OK
            /* return */;
        else if (reply.reply_type == 1) { // ERROR
            // Each broker error code maps to a specific exception. Code 13 gives a different
            // message for deliver than for publish, and any code not listed here goes to
            // defaultBrokerException.
            if (reply.err_code == 430)
                throw new BrokerInvalidTxException(9373, 1741, tx_client.getId());
            if (reply.err_code == 432)
                throw new BrokerTxClosedException(9374, 1742);
            if (reply.err_code == 77)
                throw new BrokerFailureException(7038, 1013);
            if (reply.err_code == 305)
                throw new BrokerNoPermissionException(8990, 2371);
            if (reply.err_code == 13) {
                if (dest_id != null)
                    throw new BrokerNoPermissionException(7039, 1372);
                throw new BrokerNoPermissionException(6146, 1374);
            }
            if (reply.err_code == 17)
                throw new BrokerNoPermissionException(8632, 1387);
            if (reply.err_code == 71)
                throw new BrokerInvalidEventException(7040, 1263);
            if (reply.err_code == 208)
                throw new BrokerNotInTerritoryException(8548, 1680);
            if (reply.err_code == 53)
                throw new BrokerUnknownEventTypeException(9783, 1490, type_name);
            defaultBrokerException(7523, reply);
        } else
            defaultBrokerException(7524, null);
    }

    /**
     * Forwards with no transaction.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  int cluster_pub_mode) throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, cluster_pub_mode, null);
    }

    /**
     * Forwards with cluster publish mode 0 and no transaction.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn)
        throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, null);
    }

    /**
     * Forwards with cluster publish mode 0.
     */
    private void multiPubInternal(String dest_id, BrokerEvent[] events, int ack_type, long[] ack_seqn,
                                  BrokerTransactionalClient tx_client) throws BrokerException {
        multiPubInternal(dest_id, events, ack_type, ack_seqn, 0, tx_client);
    }

    //---------------------------------------------------------------
    // multiPubInternal(String,BrokerEvent[],int,long[],int,BrokerTransactionalClient)
    //
    // | Uses the multipub messages to send multiple messages.   Any events that are
    // | already packed will be in the wire form.  Any that are not packed will
    // | be in the un-packed form.
    // | This call does not affect the original order of the events.
    //---------------------------------------------------------------

    private void multiPubInternal(String dest_id,BrokerEvent events[],int ack_type,long ack_seqn[],
                    int cluster_pub_mode, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
    // This is set once any event's destId is written. Only then does the finally block clear
    // _env.destId, and it clears it from every event, not just the ones that were changed.
    boolean destIdUpdated = false;
    if (dest_id !=null && !BrokerPacked.isPrintable(dest_id))
        throw new BrokerInvalidClientIdException(7822,
                            1240);
    // For ack_type 2, ack_seqn may be null, empty or hold exactly one number. Only the
    // single-number case writes a -T option.
    if (ack_type == 2 &&
        ack_seqn != null && ack_seqn.length!=1 && ack_seqn.length !=0)
        throw new BrokerOutOfRangeException(9350,
                        1418);
    // Any acknowledging mode needs broker version 1 or later. Transactional publishing needs
    // version 2.
    if (ack_type != 0 && getBrokerVersionNumber() < 1)
        throw new BrokerIncompatibleVersionException(9351,
                        1390);

    if(tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9596,
                            1390);

    // see if we need to force the dest_id
    boolean temp_allow, found;
    int i;
    for (i=0;i<events.length;i++)
        {
        // Envelope fields can be written only while allowSetEnvelope(true) is in effect. The
        // previous setting is returned here and restored for each event at the end of this loop.
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null)
            {
            try
                {
                    // A packed event's destId is read from its wire bytes and rewritten only when
                    // it is absent or differs. A matching destId leaves destIdUpdated unchanged.
                    if (events[i].getWireEvent() != null)
                    {
                        String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", events[i].getWireEvent());
                        // if the required destId is not already set.
                        if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                        {
                            events[i].setUCStringField("_env.destId",dest_id);
                            destIdUpdated = true;
                        }
                    }
                    else
                    {
                        events[i].setUCStringField("_env.destId",dest_id);
                        destIdUpdated = true;
                    }
                }
            catch (BrokerException ex) { /*ignore*/ }
            }
        else
            {
            // With no dest_id, any destId already on the event is removed before sending. A packed
            // event is changed only if the field is present. Clear failures are ignored.
            try {
                    if (events[i].getWireEvent() != null)
                    {
                        found = NativePacker.isEnvelopeFieldFound("destId", events[i].getWireEvent());
                        if (found)
                            events[i].clearFieldInternal("_env.destId",true);
                    }
                    else
                        events[i].clearFieldInternal("_env.destId",true);
                }
            catch (BrokerException ex)  {/*ignore*/}
            }
            BrokerPacked.allowSetEnvelope(temp_allow);
        }

    // get the data for each event
    byte data_array[][] = new byte[events.length][];
    // This is the sum of all payload lengths, and it opens the header as ".N". Payloads of 100 and
    // 250 bytes give ".350".
    int total_size = 0;

    for (i=0;i<events.length;i++)
        {
        if (events[i].getWireEvent()==null)
            {
            data_array[i] = events[i].toBinData();
            }
        else
            {
            // if we have a wire-event just use it
            data_array[i]=events[i].getWireEvent();
            // From here the event's wire form is cleared, and data_array holds the bytes that are
            // sent.
            events[i].setWireEvent(null);
            }
        total_size+=data_array[i].length;
        }

    BrokerReply    reply;
    StringBuffer   buf = new StringBuffer();
    int            req_id;

    buf.append("."+total_size);

    // The transaction id and the cluster mode are sent only to brokers of version 2 or later. " 0"
    // means no transaction. A cluster mode other than 1 or 2 adds nothing.
    if (getBrokerVersionNumber() >= 2)
        {
            // add transaction info
            if (tx_client != null)
                buf.append(" " + tx_client.getId());
            else
                buf.append(" 0");
            // see if we need to add any special cluster info
            if (cluster_pub_mode == 1)
                buf.append(" -L1");
            else if (cluster_pub_mode == 2)
                buf.append(" -L2");
            }

    switch (ack_type)
        {
        case 0 : break;
        case 1:  buf.append(" -A"); break;
        case 2:
            {
            if (ack_seqn!=null && ack_seqn.length==1)
                buf.append(" -T"+ack_seqn[0]);
            break;
            }
        // This writes the count and then each number, so {5,6} gives " -S2 5 6". A null ack_seqn
        // adds nothing. Unknown ack_type values add no option.
        case 3:
            if (ack_seqn!=null)
                {
                buf.append(" -S"+ack_seqn.length);
                for (int a=0;a<ack_seqn.length;a++)
                    buf.append(" "+ack_seqn[a]);
                }
            break;
        default: // do nothing for invalid input
            break;
        }

    // The event count, then for each event its type name, publish sequence number and payload
    // length. These entries must follow the same order as data_array, because the payloads are
    // sent back to back. With two events of 100 and 250 bytes, version 2 or later, no transaction
    // and no ack, the header is ".350 0 2 A 0 100 B 0 250" followed by the padding and a newline.
    buf.append(" "+events.length);
    for (i=0;i<events.length;i++)
        {
        buf.append(" "+events[i].getTypeName()+
                " "+events[i].getPublishSequenceNumber()+
                " "+data_array[i].length);
        }
    buf.append("       \n");

    // Sending and waiting sit inside try so that the finally block always strips the envelope
    // fields this method wrote, even when the send or the wait throws.
    try
        {
        req_id = sendWithReconnectArray("multipub",buf.toString(),data_array);
        reply = getReply(conn,sess_id,req_id,default_timeout);
        }
    finally
        {
            // reset the dest_id if necessary.
            if (dest_id != null && destIdUpdated)
            {
                temp_allow = BrokerPacked.allowSetEnvelope(true);
                for (i=0;i<events.length;i++)
                {
                    try
                    {
                    events[i].clearFieldInternal("_env.destId",true);
                    }
                    catch (BrokerException ex)  {}
                }
                BrokerPacked.allowSetEnvelope(temp_allow);
            }

            // remove flags, logging host and logging broker from the events
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            found = false;

            // A failure to clear one event is ignored so that cleanup still reaches the remaining
            // events.
            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("flags", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.flags",true);
                }
                catch (BrokerException ex)
                {
                }
            }

            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("log_host", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.log_host",true);
                }
                catch (BrokerException ex)
                {
                }
            }

            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("log_broker", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.log_broker",true);

                }
                catch (BrokerException ex)
                {
                }
            }

            BrokerPacked.allowSetEnvelope(temp_allow);

        }

    // A null reply means no answer arrived within default_timeout.
    if (reply == null)
        throw new BrokerTimeoutException(7026,1450);

    // A reply_type of 2 is success. Type 1 carries an err_code that is mapped to a specific
    // exception. Any other type goes to defaultBrokerException.
    if (reply.reply_type == 2)
        return;
    else if (reply.reply_type == 1)
        {
        if (reply.err_code == 430)
            throw new BrokerInvalidTxException(9378,
                        1741);
        if (reply.err_code == 432)
            throw new BrokerTxClosedException(6147,
                        1742);
        if (reply.err_code == 77)
            throw new BrokerFailureException(7029,1013);
        else if (reply.err_code == 305)
            throw new BrokerNoPermissionException(8989,
                            2371);
        else if (reply.err_code == 13)
            {
            // Error 13 gets a different message for delivery to a client than for publishing.
            if (dest_id != null)
                throw new BrokerNoPermissionException(7030,
                            1372);
            else
                throw new BrokerNoPermissionException(7031,
                            1374);
            }
        else if (reply.err_code == 17)
            throw new BrokerNoPermissionException(7032,
                            1387);
        else if (reply.err_code == 71)
            throw new BrokerInvalidEventException(7520,
                            1263);
        else if (reply.err_code == 70)
            throw new BrokerInvalidAcknowledgementException(9352,
                            1220);
        else if (reply.err_code == 208)
            throw new BrokerNotInTerritoryException(6148,
                            1680);
        else if (reply.err_code == 53)
            throw new BrokerUnknownEventTypeException(9784,
                            1490, null);
        else defaultBrokerException(7521,reply);
        }
    else
        defaultBrokerException(7522,null);
    }

    /**
     * This publishes the request and blocks until replies arrive or msecs pass, then returns the
     * replies after acknowledging them.
     */
    public BrokerEvent[] publishRequestAndWait(BrokerEvent event,
                        int msecs) throws BrokerException
        {
        try {
            return  publishRequestAndWaitInternal(null, event,msecs);
            }
        catch (BrokerException ex)
            {
            // The public method name is recorded on the exception before it is rethrown.
            ex.tag("publishRequestAndWait");
            throw ex;
            }
        }

    public BrokerEvent[] deliverRequestAndWait(String dest_id,
                                BrokerEvent event, int msecs)
                                throws BrokerException
        {
        try {
            // A delivered request needs an explicit destination. Publishing without one goes
            // through publishRequestAndWait.
            if (dest_id==null)
                throw new BrokerNullParameterException(7581,
                                1400,"dest_id");
            return  publishRequestAndWaitInternal(dest_id, event,msecs);
            }
        catch (BrokerException ex)
            {
            ex.tag("deliverRequestAndWait");
            throw ex;
            }
        }

    BrokerEvent[] publishRequestAndWaitInternal(String dest_id,
                        BrokerEvent event, int msecs)
                        throws BrokerException
        {
            long start_time=0;
        if (!connected)
            throw new BrokerInvalidClientException(7582,
                                1230);
        if (event==null)
            throw new BrokerNullParameterException(7583,
                                1400,"event");

        // The request is sent as a packed clone, so the caller's event never receives the _env.tag
        // set here.
        event=event.cloneAsPacked();

        int tag=makeTag();
        event.setFieldInternal("_env.tag",(short)4,new Integer(tag));

        BrokerCBWait    wait_state_obj=new BrokerCBWait();
        // The callback is registered before publishing, so any reply dispatched afterwards is
        // matched to this tag.
        registerCallbackForTagInternal(tag,true,wait_state_obj,null);

        try {
        publishInternal(dest_id,event);

        // start_time is set only for a positive msecs.
        if (msecs>0)
            start_time=System.currentTimeMillis();

        int             time_diff=0;

        while (!wait_state_obj.done)
            {
            // This dispatches for the time that remains. With msecs 5000 and 1200 ms elapsed, it
            // waits up to 3800 ms. The loop ends only when the callback marks the wait done or the
            // time runs out.
            dispatch(msecs-time_diff);
            if (msecs>=0)
                {
                time_diff=(int)(System.currentTimeMillis()-start_time);
                if (time_diff >= msecs)
                    {
                    // The wait state is marked as timed out before the exception is thrown.
                    wait_state_obj.timeout=true;
                    throw new BrokerTimeoutException(7584,
                                1450);
                    }
                }
            }
        } catch (BrokerException ex) {
            // A disconnected client has had its callbacks cancelled already.
            if (connected)
                cancelCallbackForTag(tag);
            throw ex;
        }

        // at this point we have a response, send the acks
        if (wait_state_obj.events!=null && wait_state_obj.num>0)
            {
            int len=wait_state_obj.num;
            int i;
            // Brokers of version 2 or later take every receipt in one acknowledge call. Receipt
            // numbers of 0 are skipped, so {7,0,9} becomes {7,9}. Older brokers are acknowledged
            // one event at a time.
            if (getBrokerVersionNumber()>=2)
                {
                long [] acks=new long [len];
                int j=0;
                for (i=0;i<len;i++)
                    {
                    long l=wait_state_obj.events[i].getReceiptSequenceNumber();
                    if (l!=0)
                        acks[j++] = l;
                    }
                if (j != len)
                    {
                    long [] acks2=new long[j];
                    for (i=0;i<j;i++)
                        acks2[i]=acks[i];
                    acks=acks2;
                    }
                acknowledge(acks);
                }

            else
                {
                for (i=0;i<len;i++)
                    {
                    long l=wait_state_obj.events[i].getReceiptSequenceNumber();
                    if (l!=0)
                        acknowledge(l);
                    }
                }
            }

        // The events array can be longer than num. In that case only the first num events are
        // copied out.
        if (wait_state_obj.events.length==wait_state_obj.num)
            return wait_state_obj.events;
        BrokerEvent ret[]=new BrokerEvent[wait_state_obj.num];
        System.arraycopy(wait_state_obj.events,0,ret,0,wait_state_obj.num);
        return ret;
        }

    /**
     * This is the non-transactional form.
     */
    public void deliverAckReplyEvent(BrokerEvent request_event,long publish_seqn) throws BrokerException   {
            deliverAckReplyEvent(request_event, publish_seqn, null);
    }

    /**
     * This builds an "Adapter::ack" event that carries over the request's correlation fields, then
     * sends it to replyTo or, failing that, to the publisher. A request without _env.pubId is
     * rejected as an invalid event.
     */
    protected void deliverAckReplyEvent(BrokerEvent request_event,
                        long publish_seqn, BrokerTransactionalClient tx_client)
                         throws BrokerException
    {
    try {
            byte    is_wiretags[]=null;
            int     is_wireformatversion=0;
            String  is_locale=null;
            int         run_level=0;
            int         tag=0;
            boolean found_tag = true, found_run_level = true;

        if (!connected)
            throw new BrokerInvalidClientException(7585,
                                1230);

        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9597,
                            1390);

        if (request_event==null)
            throw new BrokerNullParameterException(7586,
                                1400,"request_event");

        String  pub_id;
        try {
            pub_id=request_event.getStringFieldInternal("_env.pubId");
            }
        catch (BrokerException ex)
            {
            throw new BrokerInvalidEventException(7587,
                                1261);
            }

        String  track_id;
        try {
            track_id=request_event.getStringFieldInternal("_env.trackId");
            }
        catch (BrokerException ex)
            {
            // If the request has no trackId, the publisher id is used in its place.
            track_id=pub_id;    // if no track id, use the pub id
            }

        String  activation;
        try   {
            activation=
                    request_event.getStringFieldInternal("_env.activation");
            }
        catch (BrokerException ex)
            {
            activation = null;
            }

        String businessContext;
        try   {
                businessContext=
                    request_event.getStringFieldInternal("_env.businessContext");
                }
        catch (BrokerException ex)
            {
            businessContext = null;
            }

        String  dest_id;
        try {
            dest_id=request_event.getStringFieldInternal("_env.replyTo");
            }
        catch (BrokerException ex)
            {
            // If the request has no replyTo, the reply goes to the publisher.
            dest_id=pub_id;  // default is to the publisher
            }

        // The tag is copied only if the request has one. publishRequestAndWaitInternal matches
        // replies to its callback by this tag.
        try   {
                tag = request_event.getIntegerFieldInternal("_env.tag");
            }
        catch (BrokerException ex)  {
                found_tag = false;
            }

        try {
            is_wiretags=request_event.getByteSeqField("_env.is_WireTags",0,-1);
            }
        catch (BrokerException ex)  {   is_wiretags=null;   }

        try {
            is_wireformatversion=request_event.getIntegerField("_env.is_WireFormatVersion");
            }
        catch (BrokerException ex)  {   is_wireformatversion=0; }

        try {
            is_locale=request_event.getUCStringField("_env.locale");
            }
        catch (BrokerException ex)  {   is_locale=null  ;   }

                try {
                        run_level = request_event.getIntegerFieldInternal("_env.runLevel");
                    }
                catch (BrokerException ex)  {
                        found_run_level = false;
                }

            String  uuid;
        try {
            uuid=request_event.getStringFieldInternal("_env.uuid");
            }
        catch (BrokerException ex)  {   uuid = null;   }

            BrokerEvent e=new BrokerEvent(this,"Adapter::ack",false);

            if (found_tag)
                e.setFieldInternal("_env.tag",(short)4,new Integer(tag));
            e.setFieldInternal("_env.trackId",(short)65,track_id);
            if (activation != null)
                        e.setFieldInternal("_env.activation",(short)65,activation);
            if (businessContext != null)
                        e.setFieldInternal("_env.businessContext",(short)65,businessContext);
            if (is_wiretags!=null)
                    e.setByteSeqField("_env.is_WireTags",0,-1,-1,is_wiretags);
            if (is_wireformatversion!=0)
                    e.setIntegerField("_env.is_WireFormatVersion",is_wireformatversion);
            if (is_locale!=null)
                    e.setUCStringField("_env.locale",is_locale);
            if(uuid != null)
                    e.setUCStringField("_env.uuid",uuid);

            // A publish_seqn of 0 leaves the reply's publish sequence number unset.
            if (publish_seqn != 0)
                e.setPublishSequenceNumber(publish_seqn);

                if (found_run_level)
                    e.setFieldInternal("_env.runLevel",(short)4,new Integer(run_level));

            publishInternal(dest_id,e,tx_client);
        }
    catch (BrokerException ex)
        {
        ex.tag("deliverAckReplyEvent");
            throw ex;
        }
    }

    public void deliverNullReplyEvent(BrokerEvent request_event,
                String reply_event_type_name,long publish_seqn) throws BrokerException {
        // This is the non-transactional form.
        deliverNullReplyEvent(request_event, reply_event_type_name, publish_seqn, null);
    }

    /**
     * This builds a reply of the given type with no payload fields, copying the request's
     * correlation fields. It marks the reply with appSeqn and appLastSeqn of -1. Both
     * request_event and the type name must be non-null.
     */
    protected void deliverNullReplyEvent(BrokerEvent request_event,
                        String reply_event_type_name,long publish_seqn, BrokerTransactionalClient tx_client)
                        throws BrokerException
    {
    try {
                int tag=0;
                boolean found_tag = true, found_run_level = true;
            String  uuid;
            int     run_level = 0;
            byte    is_wiretags[]=null;
            int     is_wireformatversion=0;
            String  is_locale=null;

        if (!connected)
            throw new BrokerInvalidClientException(7589,
                                1230);

        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9598,
                            1390);

        if (request_event==null)
            throw new BrokerNullParameterException(7590,
                                1400,"request_event");

        if (reply_event_type_name==null)
            throw new BrokerNullParameterException(7591,
                                1400,"reply_event_type_name");

        String  pub_id;
        try {
            pub_id=request_event.getStringFieldInternal("_env.pubId");
            }
        catch (BrokerException ex)
            {
            throw new BrokerInvalidEventException(7592,
                                1261);
            }

        String  track_id;
        try {
            track_id=request_event.getStringFieldInternal("_env.trackId");
            }
        catch (BrokerException ex)
            {
            track_id=pub_id;    // if no track id, use the pub id
            }

                String  activation;
        try {
            activation=
                        request_event.getStringFieldInternal("_env.activation");
            }
        catch (BrokerException ex)
            {
                activation=null;
            }

        String businessContext;
        try {
                    businessContext=
                        request_event.getStringFieldInternal("_env.businessContext");
                }
        catch (BrokerException ex)
            {
                    businessContext=null;
            }

        String  dest_id;
        try {
            dest_id=request_event.getStringFieldInternal("_env.replyTo");
            }
        catch (BrokerException ex)
            {
            dest_id=pub_id;  // default is to the publisher
            }

            try   {
                    tag = request_event.getIntegerFieldInternal("_env.tag");
                }
            catch (BrokerException ex)  {
                    found_tag = false;
                }

        try {
            is_wiretags=request_event.getByteSeqField("_env.is_WireTags",0,-1);
            }
        catch (BrokerException ex)  {   is_wiretags=null;   }

        try {
            is_wireformatversion=request_event.getIntegerField("_env.is_WireFormatVersion");
            }
        catch (BrokerException ex)  {   is_wireformatversion=0; }

        try {
            is_locale=request_event.getUCStringField("_env.locale");
            }
        catch (BrokerException ex)  {   is_locale=null  ;   }

                // Here a missing runLevel means the reply carries none.
                try {
                            run_level = request_event.getIntegerFieldInternal("_env.runLevel");
                    }
                    catch (BrokerException ex)  {
                            found_run_level = false;
                }

            try {
                uuid=request_event.getStringFieldInternal("_env.uuid");
                }
            catch (BrokerException ex)  {   uuid=null  ;   }

            BrokerEvent e=new BrokerEvent(this, reply_event_type_name, false);

            if (found_tag)
                e.setFieldInternal("_env.tag",(short)4,new Integer(tag));
            e.setFieldInternal("_env.trackId",(short)65,track_id);
                    if (activation != null)
                        e.setFieldInternal("_env.activation",(short)65,activation);
                    if (businessContext != null)
                        e.setFieldInternal("_env.businessContext",(short)65,businessContext);

            if (is_wiretags!=null)
                    e.setByteSeqField("_env.is_WireTags",0,-1,-1,is_wiretags);
            if (is_wireformatversion!=0)
                    e.setIntegerField("_env.is_WireFormatVersion",is_wireformatversion);
            if (is_locale!=null)
                    e.setUCStringField("_env.locale",is_locale);
            if (found_run_level)
                e.setFieldInternal("_env.runLevel",(short)4,new Integer(run_level));
            if (uuid != null)
                    e.setUCStringField("_env.uuid",uuid);

                    // set appSeqn and appLastSeqn to -1
                    e.setFieldInternal("_env.appSeqn",(short)4,new Integer(-1));
                    e.setFieldInternal("_env.appLastSeqn",(short)4,new Integer(-1));

            if (publish_seqn != 0)
                e.setPublishSequenceNumber(publish_seqn);

            publishInternal(dest_id,e,tx_client);
        }
    catch (BrokerException ex)
        {
        ex.tag("deliverNullReplyEvent");
            throw ex;
        }
    }

    public void deliverErrorReplyEvent(BrokerEvent request_event,BrokerEvent error_event) throws BrokerException {
            // calls the protected method with the tx_client set to null
            deliverErrorReplyEvent(request_event, error_event, null);
    }

  /**
   * Builds an error reply that copies the request's routing envelope (tag, trackId, activation,
   * business context, wire tags, locale, run level, uuid) and publishes it to the request's error
   * destination. Unlike reply delivery, it sets no appSeqn or appLastSeqn.
   */
  protected void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      int tag = 0;
      boolean has_tag = true;
      byte[] is_wiretags = null;
      int is_wireformatversion = 0;
      String is_locale = null;
      int run_level = 0;
      boolean has_run_level = true;
      if (!(connected)) {
        throw new BrokerInvalidClientException(7795, 1230);
      }
      // Transactional delivery needs broker version 2 or later, and the check runs before any
      // parameter is checked.
      if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
        throw new BrokerIncompatibleVersionException(9599, 1390);
      }
      if (request_event == null) {
        throw new BrokerNullParameterException(7796, 1400,
                                               "request_event");
      }
      if (error_event == null) {
        throw new BrokerNullParameterException(7797, 1400,
                                               "error_event");
      }
      String pub_id;
      try {
        // _env.pubId is the only envelope field that must be present. Every other field is
        // optional, and trackId and the destination default to this id.
        pub_id = request_event.getStringFieldInternal("_env.pubId"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          throw new BrokerInvalidEventException(7798 /* Could not get _env.pubId from request event */, 1261);

      }
      String track_id;
      try {
        track_id = request_event.getStringFieldInternal("_env.trackId"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          track_id = pub_id ;

      }
      String activation;
      try {
        activation = request_event.getStringFieldInternal("_env.activation"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          activation = null ;

      }
      String businessContext;
      try {
        businessContext = request_event.getStringFieldInternal("_env.businessContext"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          businessContext = null ;

      }
      String dest_id;
      try {
        // Error replies use _env.errorsTo rather than _env.replyTo, and fall back to the publisher
        // id when it is absent.
        dest_id = request_event.getStringFieldInternal("_env.errorsTo"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          dest_id = pub_id ;

      }
      try {
        tag = request_event.getIntegerFieldInternal("_env.tag"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          // Without a tag in the request the reply carries none, rather than tag 0.
          has_tag = false ;

      }
      try {
        is_wiretags = request_event.getByteSeqField("_env.is_WireTags",
                                                    0, -1); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          is_wiretags = null ;

      }
      try {
        is_wireformatversion = request_event.getIntegerField("_env.is_WireFormatVersion"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          // A wire format version of 0 means absent, so a request that really carries 0 does not
          // get the field copied to the reply.
          is_wireformatversion = 0 ;

      }
      try {
        is_locale = request_event.getUCStringField("_env.locale"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          is_locale = null ;

      }
      try {
        run_level = request_event.getIntegerFieldInternal("_env.runLevel"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          has_run_level = false ;

      }
      String uuid;
      try {
        uuid = request_event.getUCStringField("_env.uuid"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          uuid = null ;

      }
      /* clone the result event so it can be modified */
      error_event = error_event.cloneAsPacked(); /* Throws: BrokerException */

      /* add correct envelope data to reply event */
      if (has_tag) {
        error_event.setFieldInternal("_env.tag", (short)4,
                                     new Integer(tag)); /* Throws: BrokerException */

      }
      error_event.setFieldInternal("_env.trackId", (short)65,
                                   track_id); /* Throws: BrokerException */

      if (activation != null) {
        error_event.setFieldInternal("_env.activation", (short)65,
                                     activation); /* Throws: BrokerException */

      }
      if (businessContext != null) {
        error_event.setFieldInternal("_env.businessContext", (short)65,
                                     businessContext); /* Throws: BrokerException */

      }
      if (is_wiretags != null) {
        error_event.setByteSeqField("_env.is_WireTags", 0, -1, -1,
                                    is_wiretags); /* Throws: BrokerException */

      }
      if (is_wireformatversion != 0) {
        error_event.setIntegerField("_env.is_WireFormatVersion",
                                    is_wireformatversion); /* Throws: BrokerException */

      }
      if (is_locale != null) {
        error_event.setUCStringField("_env.locale",
                                     is_locale); /* Throws: BrokerException */

      }
      if (has_run_level) {
        error_event.setFieldInternal("_env.runLevel", (short)4,
                                     new Integer(run_level)); /* Throws: BrokerException */

      }
      if (uuid != null) {
        error_event.setUCStringField("_env.uuid", uuid); /* Throws: BrokerException */

      }
      publishInternal(dest_id, error_event, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      // The method name is added to the exception before it is rethrown, so the caller sees where
      // it was raised.
      ex.tag("deliverErrorReplyEvent");
      throw ex;
   } 
  }

  public void deliverReplyEvent(BrokerEvent request_event, BrokerEvent event) throws BrokerException {
    deliverReplyEvent(request_event, event, null);
  }

  protected void deliverReplyEvent(BrokerEvent request_event, BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      BrokerEvent[] events = new BrokerEvent[1];
      events[0] = event ;
      deliverReplyEventsInternal(request_event, events,
                                 5, 0, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvent");
      throw ex;
   } 
  }

  public void deliverReplyEvents(BrokerEvent request_event, BrokerEvent[] events) throws BrokerException {
    try {
      deliverReplyEventsInternal(request_event, events,
                                 5, 0); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvents");
      throw ex;
   } 
  }

  public void deliverReplyEvents(BrokerEvent request_event, BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      deliverReplyEventsInternal(request_event, events,
                                 5, 0, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvents");
      throw ex;
   } 
  }

  public int deliverPartialReplyEvents(BrokerEvent request_event, BrokerEvent[] events, int flag, int token) throws BrokerException {
    try {
      return deliverReplyEventsInternal(request_event, events, flag, token); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverPartialReplyEvents");
      throw ex;
   } 
  }

  protected int deliverPartialReplyEvents(BrokerEvent request_event, BrokerEvent[] events, int flag, int token, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      return deliverReplyEventsInternal(request_event, events, flag, token, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverPartialReplyEvents");
      throw ex;
   } 
  }

  int deliverReplyEventsInternal(BrokerEvent request_event, BrokerEvent[] events, int flag, int token) throws BrokerException {
    return deliverReplyEventsInternal(request_event, events, flag, token, null);
  }

  /**
   * Returns the next sequence token for continuing a partial reply, or the given token unchanged
   * when events is empty.
   */
  int deliverReplyEventsInternal(BrokerEvent request_event, BrokerEvent[] events, int flag, int token, BrokerTransactionalClient tx_client) throws BrokerException {
    int tag = 0;
    int app_seqn = 0;
    int app_last_seqn = 0;
    boolean has_tag = true;
    byte[] is_wiretags = null;
    int is_wireformatversion = 0;
    String is_locale = null;
    int run_level = 0;
    boolean has_run_level = true;
    if (!(connected)) {
      throw new BrokerInvalidClientException(7594, 1230);
    }
    if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
      throw new BrokerIncompatibleVersionException(9600, 1390);
    }
    if (request_event == null) {
      throw new BrokerNullParameterException(7595, 1400,
                                             "request_event");
    }
    if (events == null) {
      throw new BrokerNullParameterException(7596, 1400, "events");
    }
    // Only flags 1, 2, 4 and 5 are accepted; 3 is rejected along with anything outside 1..5.
    if (flag < 1 || flag > 5 || flag == 3) {
      throw new BrokerOutOfRangeException(7597, 1412);
    }
    /* quietly return immediately if events array is empty */
    if (events.length == 0) {
      return token ;
    }
    /* if one of the events is null, return an error */
    for (int i = 0; i < events.length; i++) {
      if (events[i] == null) {
        throw new BrokerNullParameterException(7598, 1400,
                                               "events[?]");
      }
    }
    String pub_id;
    try {
      pub_id = request_event.getStringFieldInternal("_env.pubId"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw new BrokerInvalidEventException(7599 /* Could not get _env.pubId from request event */, 1261);

    }
    String track_id;
    try {
      track_id = request_event.getStringFieldInternal("_env.trackId"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        track_id = pub_id ;

    }
    String activation;
    try {
      activation = request_event.getStringFieldInternal("_env.activation"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        activation = null ;

    }
    String businessContext;
    try {
      businessContext = request_event.getStringFieldInternal("_env.businessContext"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        businessContext = null ;

    }
    String dest_id;
    try {
      // Replies go to _env.replyTo when present, otherwise back to the publisher named by
      // _env.pubId.
      dest_id = request_event.getStringFieldInternal("_env.replyTo"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        dest_id = pub_id ;

    }
    try {
      tag = request_event.getIntegerFieldInternal("_env.tag"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        has_tag = false ;

    }
    try {
      is_wiretags = request_event.getByteSeqField("_env.is_WireTags", 0,
                                                  -1); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_wiretags = null ;

    }
    try {
      is_wireformatversion = request_event.getIntegerField("_env.is_WireFormatVersion"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_wireformatversion = 0 ;

    }
    try {
      is_locale = request_event.getUCStringField("_env.locale"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_locale = null ;

    }
    try {
      run_level = request_event.getIntegerFieldInternal("_env.runLevel"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        has_run_level = false ;

    }
    String uuid;
    try {
      uuid = request_event.getStringFieldInternal("_env.uuid"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        uuid = null ;

    }
    /* app_seqn and app_last_seqn are initialized and used to adjust them
                                  as reply events are sent out */
    if (flag == 1) {
      app_seqn = 1;
      app_last_seqn = 0;
    } else if (flag == 4) {
      app_seqn = token;
      app_last_seqn = token + events.length - 1;
    } else if (flag == 2) {
      app_seqn = token;
      app_last_seqn = 0;
    } else if (flag == 5) {
      app_seqn = 1;
      app_last_seqn = events.length;
    }
    for (int i = 0; i < events.length; i++) {
      /* clone the result event so it can be modified */
      events[i] = events[i].cloneAsPacked(); /* Throws: BrokerException */

      /* add correct envelope data to reply event */
      if (has_tag) {
        events[i].setFieldInternal("_env.tag", (short)4,
                                   new Integer(tag)); /* Throws: BrokerException */

      }
      events[i].setFieldInternal("_env.trackId", (short)65,
                                 track_id); /* Throws: BrokerException */

      if (activation != null) {
        events[i].setFieldInternal("_env.activation", (short)65,
                                   activation); /* Throws: BrokerException */

      }
      if (businessContext != null) {
        events[i].setFieldInternal("_env.businessContext", (short)65,
                                   businessContext); /* Throws: BrokerException */

      }
      events[i].setFieldInternal("_env.appSeqn", (short)4,
                                 new Integer(app_seqn)); /* Throws: BrokerException */

      events[i].setFieldInternal("_env.appLastSeqn", (short)4,
                                 new Integer(app_last_seqn)); /* Throws: BrokerException */

      if (is_wiretags != null)
        events[i].setByteSeqField("_env.is_WireTags", 0, -1, -1,
                                  is_wiretags); /* Throws: BrokerException */

      if (is_wireformatversion != 0)
        events[i].setIntegerField("_env.is_WireFormatVersion",
                                  is_wireformatversion); /* Throws: BrokerException */

      if (is_locale != null)
        events[i].setUCStringField("_env.locale",
                                   is_locale); /* Throws: BrokerException */

      if (has_run_level)
        events[i].setFieldInternal("_env.runLevel", (short)4,
                                   new Integer(run_level)); /* Throws: BrokerException */

      if (uuid != null)
        events[i].setUCStringField("_env.uuid",
                                   uuid); /* Throws: BrokerException */

      /* Increment app_seqn for the next time through the loop */
      app_seqn++;
    }
    // All replies go in one multiPubInternal call to the replyTo destination, after every event
    // has been prepared. A failure while setting fields leaves nothing published.
    multiPubInternal(dest_id, events, 0, null, tx_client); /* Throws: BrokerException */

    // After the loop app_seqn is one past the last number used, so it can be passed back as the
    // next token. In the flag 4 example with token 7 and three events it returns 10. With flag 1
    // and three events it returns 4.
    return app_seqn ;
  }

  public int beginAdapterTransaction(String transaction_id, int required_level, String[] participants, boolean want_ack) throws BrokerException {
    try {
      return beginTransaction(transaction_id, required_level,
                              participants, want_ack); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw ex;

    }
  }

  /**
   * Returns 0 unless want_ack is set. Only then is a tag made, placed in _env.tag and returned, so
   * the acknowledgement can be matched to this call.
   */
  int beginTransaction(String transaction_id, int required_level, String[] participants, boolean want_ack) throws BrokerException {
    try {
      int tag = 0;
      if (!(connected)) {
        throw new BrokerInvalidClientException(8796, 1230);
      }
      if (transaction_id == null) {
        throw new BrokerNullParameterException(8797, 1400,
                                               "transaction_id");
      }
      /* if a participant is null, return error */
      if (participants != null) {
        for (int i = 0; i < participants.length; i++) {
          if (participants[i] == null) {
            throw new BrokerNullParameterException(8963, 1400,
                                                   "participants[?]");
          }
        }
      }
      BrokerEvent e = new BrokerEvent(this,
                                      "Adapter::beginTransaction", false);
      /* set value for field: transaction_id */
      e.setFieldInternal("_env.transactionId", (short)65,
                         transaction_id); /* Throws: BrokerException */

      /* set value for field: requiredLevel */
      if (required_level != 0) {
        e.setFieldInternal("requiredLevel", (short)4,
                           new Integer(required_level)); /* Throws: BrokerException */

      }
      /* set value for sequence: participants */
      if ((participants != null) && participants.length > 0) {
        e.setSequenceFieldInternal("participants", (short)65, 0,
                                   0, participants.length, participants); /* Throws: BrokerException */

      }
      /* set value for field: wantAck */
      if (want_ack) {
        tag = makeTag();
        e.setFieldInternal("_env.tag", (short)4,
                           new Integer(tag)); /* Throws: BrokerException */

        e.setFieldInternal("wantAck", (short)33,
                           Boolean.TRUE); /* Throws: BrokerException */

      }
      // Published with a null destination and no transactional client.
      publishInternal(null, e); /* Throws: BrokerException */

      return tag ;
    } catch (BrokerException ex) {
      ex.tag("beginTransaction");
      throw ex;
   } 
  }

  public int endAdapterTransaction(String transaction_id, int mode, boolean want_ack) throws BrokerException {
    try {
      return endTransaction(transaction_id, mode, want_ack); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw ex;

    }
  }

  int endTransaction(String transaction_id, int mode, boolean want_ack) throws BrokerException {
    try {
      int tag = 0;
      if (!(connected)) {
        throw new BrokerInvalidClientException(8793, 1230);
      }
      if (transaction_id == null) {
        throw new BrokerNullParameterException(8794, 1400,
                                               "transaction_id");
      }
      // Only modes 1 to 3 are accepted.
      if (mode < 1 || mode > 3) {
        throw new BrokerOutOfRangeException(8795, 3423);
      }
      BrokerEvent e = new BrokerEvent(this, "Adapter::endTransaction", false);
      /* set value for field: transaction_id */
      e.setFieldInternal("_env.transactionId", (short)65,
                         transaction_id); /* Throws: BrokerException */

      /* set value for field: mode */
      e.setFieldInternal("mode", (short)4, new Integer(mode)); /* Throws: BrokerException */

      /* set value for field: wantAck */
      if (want_ack) {
        tag = makeTag();
        e.setFieldInternal("_env.tag", (short)4,
                           new Integer(tag)); /* Throws: BrokerException */

        e.setFieldInternal("wantAck", (short)33,
                           Boolean.TRUE); /* Throws: BrokerException */

      }
      publishInternal(null, e); /* Throws: BrokerException */

      return tag ;
    } catch (BrokerException ex) {
      ex.tag("endTransaction");
      throw ex;
   } 
  }

  public long getLastPublishSequenceNumber() throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7045, 1230);
      }
      int req_id = sendWithReconnect("pubseqn", "\n", null); /* Throws: BrokerException */

      BrokerReply reply = getReply(conn, sess_id, req_id,
                                   default_timeout); /* Throws: BrokerException */

      // A null reply means getReply waited default_timeout without an answer.
      if (reply == null) {
        throw new BrokerTimeoutException(7046, 1450);
      }
      // Reply type 2 is success and type 1 is an error reply. Any other type is reported without
      // the reply.
      if (reply.reply_type == 2) {
        // The sequence number is read from the start of the reply string up to the end of its
        // numeric token.
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
        return BrokerConnection.parseLongFromString(reply.reply_string, 0,
                                                    end);
      } else if (reply.reply_type == 1) {
        defaultBrokerException(7525, reply); /* Throws: BrokerException */

      } else {
        defaultBrokerException(7526, null); /* Throws: BrokerException */

      }
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.getLastPublishSequenceNumber");
      throw ex;
   } 
    // Reached only if defaultBrokerException returns without throwing.
    return 0 ;
  }

  public boolean canSubscribe(String event_type_name) throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7047, 1230);
      }
      if (event_type_name == null) {
        throw new BrokerNullParameterException(7048, 1400,
                                               "event_type_name");
      }
      // The name is checked locally before anything is sent, so a malformed name never reaches the
      // broker.
      if (!BrokerPacked.isValidEventString(event_type_name)) {
        throw new BrokerUnknownEventTypeException(7811, 1490, event_type_name);
      }
      int req_id = sendWithReconnect("cansub",
                                     " " + event_type_name + "\n",
                                     null); /* Throws: BrokerException */

      BrokerReply reply = getReply(conn, sess_id, req_id,
                                   default_timeout); /* Throws: BrokerException */

      if (reply == null) {
        throw new BrokerTimeoutException(7049, 1450);
      }
      if (reply.reply_type == 2) {
        // Any success text other than one starting with "true", and a null string, count as false.
        if (reply.reply_string != null &&
            reply.reply_string.startsWith("true")) {
          return true ;
        }
        return false ;
      } else if (reply.reply_type == 1) {
        // Error code 108 is mapped to an unknown event type rather than the generic error.
        if (reply.err_code == 108) {
          throw new BrokerUnknownEventTypeException(7050, 1490, event_type_name);
        }
        defaultBrokerException(7527, reply); /* Throws: BrokerException */

      } else {
        defaultBrokerException(7528, null); /* Throws: BrokerException */

      }
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.canSubscribe");
      throw ex;
   } 
    return false ;
  }

  public void newSubscription(String event_type_name, String filter) throws BrokerException {
    try {
      newSubscriptionInternal(0, event_type_name, filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

  public void newSubscription(int sub_id, String event_type_name, String filter) throws BrokerException {
    try {
      newSubscriptionInternal(sub_id, event_type_name, filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

  void newSubscriptionInternal(int sub_id, String event_type_name, String filter) throws BrokerException {
    if (!(connected)) {
      throw new BrokerInvalidClientException(7051, 1230);
    }
    if (event_type_name == null) {
      throw new BrokerNullParameterException(7052, 1400,
                                             "event_type_name");
    }
    // 0 is allowed and is the id the two-argument overload sends.
    if (sub_id < 0) {
      throw new BrokerOutOfRangeException(7053, 1422);
    }
    if (!BrokerPacked.isValidEventString(event_type_name)) {
      throw new BrokerUnknownEventTypeException(7812, 1490, event_type_name);
    }
    // A null filter is sent as an empty quoted string, never omitted, so the request always has
    // three parameters.
    if (filter == null) {
      filter = "";
    }
    StringBuffer buf = new StringBuffer();
    // The request line is: space, id, space, event type name, space, quoted filter, newline.
    buf.append(" " + sub_id + " " + event_type_name + " ");
    appendQuoted(buf, filter);
    buf.append("\n");
    int req_id = sendWithReconnect("newsubs", buf.toString(),
                                   null); /* Throws: BrokerException */

    BrokerReply reply = getReply(conn, sess_id, req_id,
                                 default_timeout); /* Throws: BrokerException */

    if (reply == null) {
      throw new BrokerTimeoutException(7054, 1450);
    }
    if (reply.reply_type == 2) {
    } else if (reply.reply_type == 1) {
      // Error details are parsed from offset 4 of the reply string. Each pos = end + 1 steps past
      // the separator to the next token.
      int pos = 4;
      if (reply.err_code == 42) {
        int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        String errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end + 1;
        // An existing subscription is not an error: the call returns as if it had succeeded, so
        // adding the same subscription twice is harmless.
        if (errinfo.equals("subexist")) {
        } else if (errinfo.equals("etunknown")) {
          throw new BrokerUnknownEventTypeException(7057, 1490, event_type_name);
        } else if (errinfo.equals("noperm")) {
          throw new BrokerNoPermissionException(7058, 1377, event_type_name);
        } else if (errinfo.equals("badfilter")) {
          throw new BrokerInvalidSubscriptionException(7059, 1310, filter);
        } else if (errinfo.equals("57")) {
          /* need to parse 2 tokens: int and string */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end + 1;
          String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          throw new BrokerInvalidSubscriptionException(8617, 1316, char_pos, hint);
        } else if (errinfo.equals("59")) {
          /* need to parse 2 tokens: int and string */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end + 1;
          String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          throw new BrokerInvalidSubscriptionException(8618, 1318, char_pos, hint_value);
        } else if (errinfo.equals("56")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8619, 1315, char_pos);
        } else if (errinfo.equals("58")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8620, 1317, char_pos);
        } else if (errinfo.equals("60")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8621, 1319, char_pos);
        } else if (errinfo.equals("61")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8622, 2310, char_pos);
        } else if (errinfo.equals("62")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8630, 2311, char_pos);
        } else {
          // Unknown detail keywords become a generic invalid subscription error rather than a
          // protocol error.
          throw new BrokerInvalidSubscriptionException(7826, 9999);
        }
      } else {
        // Only error code 42 carries parseable detail. Any other error code is treated as a
        // protocol error.
        throw new BrokerProtocolException(7055, 1433);
      }
    } else {
      defaultBrokerException(7530, null); /* Throws: BrokerException */

    }
  }

  public void newSubscription(BrokerSubscription sub) throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7060, 1230);
      }
      if (sub == null) {
        throw new BrokerNullParameterException(7061, 1400, "sub");
      }
      // Sends the subscription's own id, type and filter, so a negative sub_id is still rejected.
      newSubscriptionInternal(sub.sub_id, sub.event_type_name,
                              sub.filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

			// Subscription methods //

  // Create and add new subscriptions (exceptions below on error):
  // 
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	UnknownEventTypeException
  //	NoPermissionException
  //	OutOfRangeException
  //	ProtocolException
  //	TimeoutException
  //
  public void newSubscriptions(BrokerSubscription[] subs) 
					throws BrokerException {
    try {
      // Check that client is in CONNECTED state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(7062, 1230));
      }
      if(subs == null) {
	throw(new BrokerNullParameterException(7063, 1400, "subs"));
      }
      int i;
      // An empty array returns without a round trip.
      if(subs.length == 0) return;
      // Pack up subscription info
      //
      StringBuffer buf = new StringBuffer();
      for(i=0; i<subs.length; i++) {
        if(subs[i] == null) {
          throw(new BrokerNullParameterException(7064, 1400, "subs[?]"));
        }
	if(subs[i].event_type_name == null) {
	  throw(new BrokerInvalidSubscriptionException(7065, 1311));
	}
	if(subs[i].sub_id < 0) {
	  throw(new BrokerOutOfRangeException(7066, 1422));
	}
	buf.append(" " + subs[i].sub_id + " ");
	// An invalid name is sent as the placeholder 0bad rather than raw, so each entry keeps its id,
	// name and filter fields and bad_num indexes stay aligned with subs.
	if(!BrokerPacked.isValidEventString(subs[i].event_type_name)) {
	  buf.append("0bad ");
	} else {
          buf.append(subs[i].event_type_name + " ");
	}
        if(subs[i].filter != null) {
          appendQuoted(buf, subs[i].filter);
        } else {
	  // A null filter is sent as an empty quoted string so every entry has all three fields.
	  appendQuoted(buf, "");
	}
      }
      buf.append("\n");
      // Send newsubs command
      //
      int req_id = sendWithReconnect("newsubs", buf.toString(), null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(7067, 1450));
      } else if(reply.reply_type == 2) {
        return;
      } else if(reply.reply_type == 1) {
        int pos = 0;	// current position in reply string
        // Only error 42 carries per-subscription detail; other codes go to the generic mapping.
        if(reply.err_code != 42) {
	  defaultBrokerException(7531, reply);
        }
        // Unpack reply parameters: total number of subscriptions (unused),
        // index of the bad subscription, error string
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        // The total count is parsed only to move pos past it; the value is discarded.
        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        int bad_num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
	// bad_num indexes subs below, so a value outside the array is reported as a protocol error
	// instead of an array index failure.
	if(bad_num < 0 || bad_num >= subs.length) {
	  throw(new BrokerProtocolException(7068, 1433));
	}
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	String errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
	// An already existing subscription is not an error and the call returns normally.
	if(errinfo.equals("subexist")) {
	  // Ignore the error
	  return;
	} else if(errinfo.equals("etunknown")) {
	  throw(new BrokerUnknownEventTypeException(7070, 1490,
		subs[bad_num].event_type_name));
	} else if(errinfo.equals("noperm")) {
	  throw(new BrokerNoPermissionException(7071, 1377,
		subs[bad_num].event_type_name));
	} else if(errinfo.equals("badfilter")) {
	  // The filter was sent as empty when null, so the exception reports "".
	  if(subs[bad_num].filter == null) {
	    throw(new BrokerInvalidSubscriptionException(7072, 1310, ""));
	  } else {
	    throw(new BrokerInvalidSubscriptionException(7073, 1310, subs[bad_num].filter));
	  }
	} else if(errinfo.equals("57")) {
          // Errors 57 and 59 carry a character position followed by a quoted hint. Errors 56, 58,
          // 60, 61 and 62 carry only the position. All are read from pos, just after the error
          // string.
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end+1;
	  String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
    	  throw(new BrokerInvalidSubscriptionException(8623, 1316, char_pos, hint));
	} else if(errinfo.equals("59")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end+1;
	  String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
    	  throw(new BrokerInvalidSubscriptionException(8624, 1318, char_pos, hint_value));
	} else if(errinfo.equals("56")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8625, 1315, char_pos));
	} else if(errinfo.equals("58")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8626, 1317, char_pos));
	} else if(errinfo.equals("60")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8627, 1319, char_pos));
	} else if(errinfo.equals("61")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8628, 2310, char_pos));
	} else if(errinfo.equals("62")) {
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	  int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
    	  throw(new BrokerInvalidSubscriptionException(8629, 2311, char_pos));
	} else {
	  defaultBrokerException(7532, reply);
	}
      } else {
        defaultBrokerException(7533, null);
      }
    } catch(BrokerException ex) {
      // The method name is added to the same exception, which is then rethrown.
      ex.tag("BrokerClient.newSubscriptions");
      throw ex;
    }
  }

  // Cancel a subscription (exceptions below on error):
  //
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscription(String event_type_name, String filter) 
					throws BrokerException {
    try {
      cancelSubscriptionInternal(event_type_name, filter);
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscription");
      throw ex;
    }
  }

  // Internal version
  //
  void cancelSubscriptionInternal(String event_type_name, String filter) 
					throws BrokerException {
    // Check that client is in CONNECTED state
    //
    if(!connected) {
      throw(new BrokerInvalidClientException(7074, 1230));
    }
    if(event_type_name == null) {
      throw(new BrokerNullParameterException(7075, 1400, "event_type_name"));
    }
    // The single-cancel path rejects an invalid name locally instead of sending a placeholder.
    if(!BrokerPacked.isValidEventString(event_type_name)) {
      throw(new BrokerInvalidSubscriptionException(7813, 1313));
    }
    // Pack up subscription info
    //
    if(filter == null) {
      // A null filter means the empty filter, matching how newSubscriptions sends it.
      filter = "";
    }
    StringBuffer buf = new StringBuffer();
    buf.append(" " + event_type_name + " ");
    appendQuoted(buf, filter);
    buf.append("\n");
    // Send delsubs command
    //
    int req_id = sendWithReconnect("delsubs", buf.toString(), null);
    // Get reply
    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
    if(reply == null) {
      throw(new BrokerTimeoutException(7076, 1450));
    } else if(reply.reply_type == 2) {
      return;
    } else if(reply.reply_type == 1) {
      // Error 52 means no such subscription.
      if(reply.err_code == 52) {	// no such subscription
        throw(new BrokerInvalidSubscriptionException(7077, 1313) );
      } else {
	defaultBrokerException(7534, reply);
      }
    } else {
      defaultBrokerException(7535, null);
    }
  }

  // Cancel an existing subscription (exceptions below on error):
  // 
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscription(BrokerSubscription sub) 
					throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(7078, 1230));
      }
      if(sub == null) {
	throw(new BrokerNullParameterException(7079, 1400, "sub"));
      }
      cancelSubscriptionInternal(sub.event_type_name, sub.filter);
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscription");
      throw ex;
    }
  }

  // Cancel subscriptions (exceptions below on error):
  //
  //	InvalidClientException
  //	NullParameterException
  //	InvalidSubscriptionException
  //	TimeoutException
  //
  public void cancelSubscriptions(BrokerSubscription[] subs) 
					throws BrokerException {
    try {
      // Check that client is in CONNECTED state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(7080, 1230));
      }
      if(subs == null) {
	throw(new BrokerNullParameterException(7081, 1400, "subs"));
      }
      if(subs.length == 0) return;
      // Pack up subscription info
      //
      int i;
      StringBuffer buf = new StringBuffer();
      for(i=0; i<subs.length; i++) {
        if(subs[i] == null) {
          throw(new BrokerNullParameterException(7082, 1400, "subs[?]"));
        }
	// Unlike newSubscriptions, a missing name is not rejected here; invalid names go out as the
	// 0bad placeholder.
	if(!BrokerPacked.isValidEventString(subs[i].event_type_name)) {
	  buf.append(" 0bad ");
	} else {
          buf.append(" " + subs[i].event_type_name + " ");
	}
        if(subs[i].filter != null) {
          appendQuoted(buf, subs[i].filter);
        } else {
	  appendQuoted(buf, "");
	}
      }
      buf.append("\n");
      // Send delsubs command
      //
      int req_id = sendWithReconnect("delsubs", buf.toString(), null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(7083, 1450));
      } else if(reply.reply_type == 2) {
        return;
      } else if(reply.reply_type == 1) {
        // Parsing starts at offset 3 here, not 0 as in newSubscriptions. bad_num is parsed before
        // err_code is checked, so it is read for every error reply.
        int pos = 3;	// current position in reply string
        // Unpack reply parameter: bad subscription number
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int bad_num = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        if(reply.err_code == 52) {	// no such subscription
	  throw(new BrokerInvalidSubscriptionException(7084, 1314, bad_num));
        } else {
	  defaultBrokerException(7536, reply);
        }
      } else {
        defaultBrokerException(7537, null);
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelSubscriptions");
      throw ex;
    }
  }

  // Get the list of subscriptions (exceptions below on error):
  //
  //	InvalidClientException
  //	TimeoutException
  //
  public BrokerSubscription[] getSubscriptions() throws BrokerException {
    try {
      return getSubscriptionsInternal();
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getSubscriptions");
      throw ex;
    }
  }

  // Internal version
  //
  BrokerSubscription[] getSubscriptionsInternal() throws BrokerException {
    // Check that client is in CONNECTED state
    //
    if(!connected) {
      throw(new BrokerInvalidClientException(7085, 1230));
    }
    // Send subs command
    //
    int req_id = sendWithReconnect("subs", "\n", null);
    // Get reply
    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
    if(reply == null) {
      throw(new BrokerTimeoutException(7086, 1450));
    } else if(reply.reply_type == 2) {
      int pos = 0;		// current position in reply string
      // Unpack reply parameter: number of subscriptions
      int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
      // The broker's count sets the array length. Each entry follows as number, quoted name and
      // quoted filter, in that order.
      int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
      pos = end+1;
      // Get the subscription entries
      BrokerSubscription subs[] = new BrokerSubscription[size];
      for(int i = 0; i < subs.length; i++) {
	subs[i] = new BrokerSubscription();
	// sub_num
        end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        subs[i].sub_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
        pos = end+1;
	// name
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        subs[i].event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
	// filter
        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        subs[i].filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end+1;
      }
      return subs;
    } else if(reply.reply_type == 1) {
      defaultBrokerException(7538, reply);
    } else {
      defaultBrokerException(7539, null);
    }
    // Reached only if defaultBrokerException returns without throwing.
    return null;
  }

  // Determine if a subscription exists
  //
  //	NullParameterException
  //  and the exceptions from getSubscriptionsInternal().
  //
  public boolean doesSubscriptionExist(String event_type_name, String filter) 
					throws BrokerException {
    try {
      if(event_type_name == null) {
	throw(new BrokerNullParameterException(7783, 1400,
	    "event_type_name"));
      }
      BrokerSubscription[] subs = getSubscriptionsInternal();
      for(int i=0; i<subs.length; i++) {
	// A null filter matches a stored null or empty filter. A non-null filter must be equal, so ""
	// does not match a stored null.
	if(event_type_name.equals(subs[i].event_type_name) &&
	   ((subs[i].filter == null && filter == null) ||
	    (subs[i].filter != null && filter != null && 
	     subs[i].filter.equals(filter)) ||
	    (subs[i].filter != null && filter == null && 
	     subs[i].filter.length() == 0))) return true;
      }
      return false;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.doesSubscriptionExist");
      throw ex;
    }
  }

  // Make a new subscription ID
  //
  public int makeSubId() {
    // The lock gives concurrent callers distinct ids. After Integer.MAX_VALUE the id wraps
    // negative, which newSubscriptions rejects.
    synchronized(this) {
      int sub_id = next_sub_id;
      next_sub_id++;
      return sub_id;
    }
  }

  // Make a new subscription ID which is guaranteed
  // to be unique in the broker.
  //
  //	Throws the exceptions from getSubscriptionsInternal().
  //
  public int makeUniqueSubId() throws BrokerException {
    try {
      // The subscription list is fetched outside the lock, so the broker round trip does not hold
      // the monitor.
      BrokerSubscription[] subs = getSubscriptionsInternal();
      synchronized(this) {
        // Starting from next_sub_id-1 keeps the result at least next_sub_id. For example, with
        // next_sub_id 5 and broker ids {3, 9}, the result is 10 and next_sub_id becomes 11; with
        // ids {1, 2}, the result is 5 and next_sub_id becomes 6.
        int sub_id = next_sub_id-1;
        for(int i=0; i<subs.length; i++) {
	  if(subs[i].sub_id > sub_id) sub_id = subs[i].sub_id;
        }
        sub_id++;
        next_sub_id = sub_id+1;
        return sub_id;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.makeUniqueSubId");
      throw ex;
    }
  }

  // Make a new tag
  //
  public int makeTag() {
    synchronized(this) {
      int tag = next_tag;
      next_tag++;
      return tag;
    }
  }

			// Transactional support //

  // Make a transaction ID
  //
  //  and: InvalidClientException
  //  and: TimeoutException
  //
  public String makeTransactionId() throws BrokerException {
    try {
      if(!connected) {
	  throw(new BrokerInvalidClientException(8855, 1230));
      }
      // Get unique value for this client
      //
      int id;
      synchronized(this) {
	// See if we have a valid ID value
	//
	next_xact_id++;
	id = next_xact_id;
        if(unique_xact_value != null) {
          // The transaction id is laid out as client id, unique value and counter, joined by
          // colons.
          return(getClientId() + ":" + unique_xact_value + ":" + id);
        }
      }
      // No ID, ask for one
      //
      int req_id = sendWithReconnect("cl.getuniqueid", "\n", null);
      // Get reply
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
	throw(new BrokerTimeoutException(8856, 1450));
      } else if(reply.reply_type == 2) {
	synchronized(this) {
	  // Another thread may have stored a value while this one waited. The first stored value is
	  // kept, so all ids from this client share one value.
	  if(unique_xact_value == null) {
	    // Store returned value
	    //
	    unique_xact_value = reply.reply_string;
	  }
	}
        return(getClientId() + ":" + unique_xact_value + ":" + id);
      } else if(reply.reply_type == 1) {
	defaultBrokerException(8857, reply);
      } else {
	defaultBrokerException(8858, null);
      }
      // Reached only if defaultBrokerException returns without throwing.
      return null;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.makeTransactionId");
      throw ex;
    }
  }

  // Wait for events on this client (exceptions below on error):
  //
  //	InvalidClientException
  //	OutOfRangeException
  //	IncompatibleVersionException
  //	InvalidOperationException
  //	InterruptedException
  //	TimeoutException
  //
  public void checkForEvents(int msecs) throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(9908, 1230));
      }
      if(msecs < -1) {
	throw(new BrokerOutOfRangeException(9909, 1414));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(9918, 2029));
      }
      synchronized(this) {
        // A second checkForEvents() is refused while one is blocked. So is any call while a getev
        // sent by getEvent() is still outstanding (event_req_id non-zero without
        // pending_checkevents). A getev left by an earlier, interrupted checkForEvents() is
        // reused.
        if((pending_checkevents && check_events_blocked) || 
	   (!pending_checkevents && event_req_id != 0)) {
          throw(new BrokerInvalidOperationException(9910, 1761));
        }
      // Check if we have to send a getev command
      //
        if(event_req_id == 0 || !conn.isConnected()) {
          sendGetEvents(-1, 0, null);
        }
        // The counter and both flags are set under the same lock as the check above, so a
        // concurrent caller sees them.
        num_get_events++;
        pending_checkevents = true;
        check_events_blocked = true;
      }
      try {
        if(conn.hasSessionEvent(sess_id)) {
          // An event reply is already waiting, take it
          BrokerReply reply = conn.getSessionReply(sess_id, event_req_id);
          // On an interrupt, pending_checkevents and event_req_id are left set, so the getev stays
          // outstanding and a later checkForEvents() can collect its reply.
          if(reply.reply_type == 1 && 
	     reply.err_code == 199) {	// interrupt received
            synchronized(this) {
              num_get_events--;
              check_events_blocked = false;
            }
            throw(new BrokerInterruptedException(9911, 1210));
          }
          // Got an event reply/error, there's no reqev outstanding any longer
          synchronized(this) {
            // The reply consumed the getev, so the next call must send a new one.
            event_req_id = 0;
	    // Decrement the number of get events calls
            num_get_events--;
            check_events_blocked = false;
	    pending_checkevents = false;
          }
          return;
        } else { 
          // Wait for the event response
          //
	  BrokerReply r = conn.getSessionEvent(sess_id, msecs);
          // On timeout the catch below clears check_events_blocked. pending_checkevents and
          // event_req_id remain, so the getev stays outstanding.
          if(r == null) {
            throw(new BrokerTimeoutException(9912, 1450));
          } else if(r.reply_type == 1 && r.err_code == 199) {
	    // Interrupted from other thread
            synchronized(this) {
              num_get_events--;
              check_events_blocked = false;
            }
 	    throw(new BrokerInterruptedException(9984, 1210));
          }
	  // Got an event, there's no outstanding request
	  //
          synchronized(this) {
            event_req_id = 0;
	    // Decrement getevents call count
            num_get_events--;
            check_events_blocked = false;
	    pending_checkevents = false;
          }
          return;
        }
      } catch(BrokerException ex) {
        // A closed connection leaves no request outstanding; the session is marked dead and the
        // connect state is reset before rethrowing.
        if(ex instanceof BrokerConnectionClosedException) {
	  // Lost connection to broker, cleanup pending getevents here
	  //
	  dead_session = true;
	  event_req_id = 0;
	  setConnectState(1);
        }
        synchronized(this) {
          num_get_events--;
          check_events_blocked = false;
        }
        throw ex;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.checkForEvents");
      throw ex;
    }
  }

  // Interrupt a pending check for events (exceptions below on error):
  //
  //	InvalidClientException
  //	IncompatibleVersionException
  //
  public void interruptCheckForEvents() throws BrokerException {
    if(!connected) {
      throw(new BrokerInvalidClientException(9913, 1230));
    }
    if(getBrokerVersionNumber() < 5) {
      throw(new BrokerIncompatibleVersionException(9919, 2029));
    }
    synchronized(this) {
      pending_checkevents = false;
      if(false != false) {
        return;
      } else {
        // There might be a thread blocked in checkForEvents,
	// interrupt it.
        //
        if(check_events_blocked) {
          // An interrupt is queued only while a thread is blocked in checkForEvents().
          conn.queueInterrupt(sess_id);
        }
      }
    }
  }

  // Cancel a pending check for events (exceptions below on error):
  // 
  //	InvalidClientException
  //	IncompatibleVersionException
  //	TimeoutException
  //
  public void cancelCheckForEvents() throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(9914, 1230));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(9920, 2029));
      }
      synchronized(this) {
        // With no checkForEvents() pending, there is nothing to cancel and the call returns
        // quietly.
        if(!pending_checkevents) return;
      }
      // See if there is already a reply to the outstanding event request
      //
      if(conn.hasSessionEvent(sess_id)) {
	// Drop the reply
	//
        conn.getSessionReply(sess_id, event_req_id);
        synchronized(this) {
          event_req_id = 0;
          check_events_blocked = false;
	  pending_checkevents = false;
        }
        return;
      }
      // Build up command parameters
      //
      StringBuffer buf = new StringBuffer();
      // canreq names the request id of the getev being cancelled.
      buf.append(" " + event_req_id);
      buf.append("\n");
      // Send the canreq command
      //
      int req_id = sendWithReconnect("canreq", buf.toString(), null);
      // Get the reply
      //
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
      if(reply == null) {
        throw(new BrokerTimeoutException(9915, 1450));
      } else {
        // Either way there's no reqev outstanding
        //
	if(check_events_blocked) {
	  // Interrupt blocked checkForEvents thread(s)
	  //
	  conn.queueInterrupt(sess_id);
	}
        event_req_id = 0;
        pending_checkevents = false;
        check_events_blocked = false;
      }
      return;
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelCheckForEvents");
      throw ex;
    }
  }

  // Cancel the outstanding get events request
  //
  public void cancelGetEvents() throws BrokerException {
    try {
      if(!connected) {
	throw(new BrokerInvalidClientException(6432, 1230));
      }
      if(getBrokerVersionNumber() < 5) {
        throw(new BrokerIncompatibleVersionException(6433, 2029));
      }
      // See if there is a reply to the outstanding event request in the session
      if(conn.hasSessionEvent(sess_id)) {
        conn.getSessionReply(sess_id, event_req_id);
        synchronized(this) {
          event_req_id = 0;
        }
        return;
      } 
      // got nothing
      else {
        // Build up command parameters
        //
        StringBuffer buf = new StringBuffer();
        buf.append(" "+event_req_id);
        buf.append("\n");
        // Send the canreq command
        //
	int req_id = sendWithReconnect("canreq", buf.toString(), null);
	// Get the reply
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
        if(reply == null) {
	  throw(new BrokerTimeoutException(6434, 1450));
        // got event reply/error or no outstanding event
        } else {
	  // There may be a thread blocked in getEvent, interrupt it.
	  conn.queueInterrupt(sess_id);
	  // no outstanding event at this point
	  event_req_id = 0;
        }
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.cancelGetEvents");
      throw ex;
    }
  }

  // Get an event from the queue (exceptions below on error):
  //
  //	InvalidClientException
  //	OutOfRangeException
  //	InvalidOperationException
  //	TimeoutException
  //
  public BrokerEvent getEvent(int msecs) 
				throws BrokerException {
    return getEvent(msecs, null);
  }

  // Get an event from the queue (exceptions below on error):
  //
  //	InvalidClientException
  //	IncompatibleVersionException
  //	OutOfRangeException
  //	InvalidOperationException
  //	TimeoutException
  //
  protected BrokerEvent getEvent(int msecs, BrokerTransactionalClient tx_client) 
				throws BrokerException {

    try {
      // Verify that the queue is in a connected state
      //
      if(!connected) {
	throw(new BrokerInvalidClientException(9496, 1230));
      }
      // Transactional gets need broker version 2 or later; checkForEvents() and the cancel methods
      // need 5.
      if(tx_client != null && getBrokerVersionNumber() < 2) {
        throw(new BrokerIncompatibleVersionException(9601, 1390));
      }

      if(msecs < -1) {
	throw(new BrokerOutOfRangeException(9498, 1414));
      }
      synchronized(this) {
        // getEvent() cannot run while checkForEvents() holds the outstanding request.
        if(pending_checkevents) {
          // A checkForEvents() is pending
          //
          throw(new BrokerInvalidOperationException(9916, 1761));
        } else if(event_req_id != 0 && conn.isConnected()) {
          // See if any unacknowledged events to send
          //
	  if(last_unack != 0) {
	    try {
	      if(tx_client != null) {
	        tx_client.acknowledgeThrough(last_unack);
	      } else {
                acknowledgeThroughInternal(last_unack, 0);
	      }
	    } catch(BrokerInvalidTxException ex) {
	      // Ignored, the ack is dropped
	      //
	    }
	    // Cleared even when the ack was dropped, so a failed ack is never retried.
	    last_unack = 0;
	    last_unack_tx = null;
          }
        } else {
          // Send a getev command
          sendGetEvents(0, 0, tx_client);
        }
        // Increment the number of get events calls
        num_get_events++;
      }
      // Wait for the event response
      try {
	BrokerReply r = conn.getSessionEvent(sess_id, msecs);
        if(r == null) {
          throw(new BrokerTimeoutException(9499, 1450));
        }
        // Got an event
        // Build the event reference and set the owner to be the client
        //
        r.parseEvent(conn, protocol_version);
        r.event.setClient(this);
        synchronized(this) {
	  // When r.count is 0, event_req_id is cleared so the next getEvent() sends a fresh getev.
	  // Otherwise the outstanding request is reused and the event's receipt number is kept for
	  // acknowledgement on the next call.
	  if(r.count == 0) {
	    event_req_id = 0;
	  } else {
            // Set the unacknowledged value
            long sn = r.event.getReceiptSequenceNumber();
            // A receipt number of 0 is not recorded, because 0 in last_unack means nothing to
            // acknowledge.
            if(sn != 0) {
	      last_unack = sn;
	      last_unack_tx = tx_client;
	    }
	  }
	  // Decrement getevents call count
          num_get_events--;
        }
        return r.event;
      } catch(BrokerException ex) {
	// A closed connection or closed transaction leaves no getev outstanding, so event_req_id is
	// reset.
	if(ex instanceof BrokerConnectionClosedException) {
	  // Lost connection to broker, cleanup pending getevents here
	  //
	  dead_session = true;
	  event_req_id = 0;
	  setConnectState(1);
	} else if(ex instanceof BrokerTxClosedException) {
	  // Transaction exception
	  event_req_id = 0;
	}
        synchronized(this) {
          // Decrement getevents call count
          num_get_events--;
        }
        throw ex;
      }
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getEvent");
      throw ex;
    }
  }

  // Get events from the queue; throws the exceptions
  // from getEventsInternal().
  //
  public BrokerEvent[] getEvents(int max_events, int msecs) 
					throws BrokerException {
    try {
      return getEventsInternal(max_events, 0, msecs, null);
    } catch(BrokerException ex) {
      ex.tag("BrokerClient.getEvents");
      throw ex;
    }
  }

    protected BrokerEvent[] getEvents(int max_events, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
		try {
				return getEventsInternal(max_events, 0, msecs, tx_client);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
	
    }

    public BrokerEvent[] getEvents(int max_events, long seqn, int msecs)
        throws BrokerException

    {

		try {
	        return getEventsInternal(max_events, seqn, msecs, null);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
	
    }

    protected BrokerEvent[] getEvents(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
		try {
			return getEventsInternal(max_events, seqn, msecs, tx_client);
		} catch (BrokerException e) {
			e.tag("BrokerClient.getEvents");
			throw e;
		}
    }

    BrokerEvent[] getEventsInternal(int max_events, long seqn, int msecs, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
        BrokerEvent[] ev;
        BrokerEvent[] e;
        int count = 0;
        BrokerReply r = null;
        long recv_seqn = 0;
        long time;
        int time_diff;

        if ((!connected)) {
            throw new BrokerInvalidClientException(9500, 1230);
        }

        if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
            throw new BrokerIncompatibleVersionException(9602, 1390);
        }

        if ((max_events < 0)) {
            throw new BrokerOutOfRangeException(9502, 1429, Integer.toString(max_events));
        }

        if ((msecs < -1)) {
            throw new BrokerOutOfRangeException(9503, 1414);
        }

        if ((seqn < -1)) {
            throw new BrokerOutOfRangeException(9504, 1423);
        }

        // A request for zero events returns before taking the lock or touching the connection.
        if ((max_events == 0)) {
            return new BrokerEvent[0];
        }

	synchronized (this) 
	{
        
        	if ((pending_checkevents)) {
            	throw new BrokerInvalidOperationException(9917, 1761);
        	}

        // While a request is still outstanding, the broker keeps delivering events, so this call
        // only acknowledges. A new request is sent only when none is open or the connection has
        // dropped.
        if ((event_req_id != 0) && conn.isConnected()) {
            if ((seqn != -1)) {
                // A seqn of 0 acknowledges through the highest receipt number of the previous
                // batch. A seqn of -1 acknowledges nothing.
                if ((seqn == 0) && (last_unack != 0)) {
                    try {
                        if ((tx_client != null)) {
                            tx_client.acknowledgeThrough(last_unack);
                        }
                        else {
                            acknowledgeThroughInternal(last_unack, 0);
                        }

                    }
                    catch (BrokerInvalidTxException ex) {
                    }

                    // last_unack is cleared even when the transaction rejected the acknowledge, so
                    // the same number is not retried on the next call.
                    last_unack = 0;
                    last_unack_tx = null;
                }
                else if ((seqn != 0)) {
                    if ((tx_client != null)) {
                        tx_client.acknowledgeThrough(seqn);
                    }
                    else {
                        acknowledgeThroughInternal(seqn, 0);
                    }

                }

            }
        }
        else {
            sendGetEvents(max_events, seqn, tx_client);
        }

        // num_get_events counts calls in progress. Both the success path and the catch path
        // decrement it.
        num_get_events += 1;
        }
        // The array is sized for the request and trimmed to the number actually received below.
        ev = new BrokerEvent[max_events];

        try {
            time = System.currentTimeMillis();
            r = conn.getSessionEvent(sess_id, msecs);
            // Only the first event is required. A timeout here throws, while later waits that
            // return null just end the batch.
            if ((r == null)) {
                throw new BrokerTimeoutException(9505, 1450);
            }
            
            r.parseEvent(conn, protocol_version);
            ev[count] = r.event;
            r.event.setClient(this);
            recv_seqn = r.event.getReceiptSequenceNumber();
            count += 1;
            // A reply count of 0 means the broker's outstanding get-events request is used up.
            // Clearing event_req_id makes the next call send a fresh request instead of only
            // acknowledging.
            if ((r.count == 0)) {
                event_req_id = 0;
                // Setting max_events to 1 ends the loop below at once, since count is already 1
                // and this reply closes the outstanding request.
                max_events = 1;
            }

            if ((msecs >= 0)) {
                
                    // msecs of -1 means no deadline. Otherwise the time spent waiting is taken off
                    // the budget: msecs 5000 with a first wait of 1200 leaves 3800. A wait that
                    // used up the budget leaves 0.
                    time_diff = ((int) (System.currentTimeMillis() - time));
                    if ((time_diff < msecs)) {
                        msecs -= time_diff;
                    }
                    else {
                        msecs = 0;
                    }

            }

            while ((count < max_events)) {
                time = System.currentTimeMillis();
                r = conn.getSessionEvent(sess_id, msecs);
                if ((r == null)) {
                    break;
                }

                r.parseEvent(conn, protocol_version);
                ev[count] = r.event;
                r.event.setClient(this);
                {
                    long temp_seqn = r.event.getReceiptSequenceNumber();
                    // recv_seqn keeps the highest receipt number seen, because events need not
                    // arrive in order.
                    if (temp_seqn > recv_seqn) recv_seqn = temp_seqn;

                }

                count += 1;
                if ((r.count == 0)) {
                    event_req_id = 0;
                    break;
                }

                if ((msecs >= 0)) {
                   time_diff = ((int) (System.currentTimeMillis() - time));
                    if ((time_diff < msecs)) {
                        msecs -= time_diff;
                    }
                    else {
                        break;
                    }

                }

            }

            e = new BrokerEvent[count];
            System.arraycopy(ev, 0, e, 0, count);
            synchronized (this) {
                // last_unack is kept only while the request stays open: either the loop ended on a
                // timeout (r is null) or the last reply still had events to come. When the request
                // finished with count 0, nothing is pending.
                if (((r == null) || (r.count != 0)) && (recv_seqn != 0)) {
                    last_unack = recv_seqn;
                    last_unack_tx = tx_client;
                }

                num_get_events -= 1;
            }
            return e;
        }

        catch (BrokerException ex) {
            if ((ex instanceof BrokerConnectionClosedException)) {
                // A closed connection marks the session dead and clears the request, so a later
                // call starts over after reconnecting.
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }
            else if ((ex instanceof BrokerTxClosedException)) {
                // A closed transaction invalidates the open request, so the next call sends a new
                // one.
                event_req_id = 0;
            }
            synchronized (this) {
                num_get_events -= 1;
            }

            throw ex;
        }
    }

    public BrokerEvent[] resendUnacknowledgedEvents(long[] seqn)
        throws BrokerException
    {
		if ((getBrokerVersionNumber() < 2)) {
			throw new BrokerIncompatibleVersionException(9506, 1390);
		}
		try {
        	return resendUnacknowledgedEventsInternal(seqn);
		} catch (BrokerException e) {
			e.tag("BrokerClient.resendUnacknowledgedEvents");
			throw e;
		}
    }

    BrokerEvent[] resendUnacknowledgedEventsInternal(long[] seqn)
        throws BrokerException
    {
        BrokerReply r;
        BrokerEvent[] ev;
        BrokerEvent[] e;
        int count = 0;

        if ((!connected)) {
            throw new BrokerInvalidClientException(9507, 1230);
        }

        if ((seqn.length == 0)) {
            return new BrokerEvent[0];
        }

	synchronized (this)
	{
        resendEvents(seqn);
        }
        ev = new BrokerEvent[seqn.length];

        try {
            {
                // The first resent event must arrive within default_timeout (30000 ms). After
                // that, the loop stops once seqn.length events have arrived or the connection
                // returns null.
                r = conn.getSessionEvent(sess_id, default_timeout);
                if ((r == null)) {
                    throw new BrokerTimeoutException(9508, 1450);
                }

                r.parseEvent(conn, protocol_version);
                ev[count] = r.event;
                r.event.setClient(this);
                count += 1;

                while ((count < seqn.length)) {
                    r = conn.getSessionEvent(sess_id, default_timeout);
                    if ((r == null)) {
                        break;
                    }

                    r.parseEvent(conn, protocol_version);
                    ev[count] = r.event;
                    r.event.setClient(this);
                    count += 1;
                }

                e = new BrokerEvent[count];
                System.arraycopy(ev, 0, e, 0, count);
                // Resent events consume the session's request, so the next getEvents sends a new
                // one.
                event_req_id = 0;
            }
            return e;
        }

        catch (BrokerException ex) {
            if ((ex instanceof BrokerConnectionClosedException)) {
                dead_session = true;
                event_req_id = 0;
                setConnectState(1);
            }

            throw ex;
        }
	
    }

    public void incrementRedeliveryCount(long seqn)
        throws BrokerException
    {
		if ((getBrokerVersionNumber() < 5)) {
			throw new BrokerIncompatibleVersionException(9834, 2024);
		}
		try {
			 incrementRedeliveryCountInternal(seqn);
        } catch (BrokerException e) {
			e.tag("BrokerClient" + ".incrementRedeliveryCount");
			throw e;
		}
    }

    void incrementRedeliveryCountInternal(long seqn)
        throws BrokerException
    {
        BrokerReply reply;
        StringBuffer buf;
		try {        
		
				if ((!connected)) {
				throw new BrokerInvalidClientException(9835, 1230);
				}
				if ((seqn <= 0)) {
					throw new BrokerOutOfRangeException(9836, 1415);
				}
				// The request body is the number preceded by a space, for example seqn 42 gives "
				// 42\n".
				buf = new StringBuffer();
				buf.append(" " + seqn);
				buf.append("\n");

				int req_id = sendWithReconnect("incrdcount", buf.toString(), null);

				reply = getReply(conn, sess_id, req_id, default_timeout);
				if ((reply == null)) {
					throw new BrokerTimeoutException(9837, 1450);
				}
				else if ((reply.reply_type != 2)) {
					if ((reply.reply_type == 1)) {
						if ((reply.err_code == 69)) {
							throw new BrokerInvalidSequenceNumberException(9838, 1770, seqn);
						}
						else if ((reply.err_code == 83)) {
							throw new BrokerInvalidOperationException(9839, 1760);
						}
						else if ((reply.err_code == 84)) {
							throw new BrokerInvalidStateException(9842, 1780);
						}
						else defaultBrokerException(9840, reply);
					}
					else
					{
						defaultBrokerException(9841, null);
					}
				}
		} catch (BrokerException e) {
			e.tag("BrokerClient.incrementRedeliveryCountInternal");
			throw e;
		}
    }

    public void negativeAcknowledge(long seqn)
        throws BrokerException
    {
		try {
			long[] s = new long[1];
			s[0] = seqn;
			negativeAcknowledge(s);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".negativeAcknowledge");
			throw e;
		}
    }

    public void negativeAcknowledge(long[] seqn)
        throws BrokerException
    {
		try {			
			negativeAcknowledgeInternal(seqn, 0);
		} catch (BrokerException e) {
			e.tag("BrokerClient.negativeAcknowledge");
			throw e;
		}
    }

    protected void negativeAcknowledgeInternal(long[] seqn, long tx_id)
        throws BrokerException
    {
        StringBuffer buf;
		try {
			{
				if ((getBrokerVersionNumber() < 5)) {
					throw new BrokerIncompatibleVersionException(9855, 2024);
				}
				else if ((!connected)) {
					throw new BrokerInvalidClientException(9856, 1230);
				}
				else if ((seqn == null)) {
					throw new BrokerNullParameterException(9857, 1400, "seqn");
				}
				else if ((seqn.length == 0)) {
					// An empty array sends nothing and succeeds.
					return;
				}
				else {
					// The body is " tx_id count seqn...", for example tx_id 0 and {5, 7} give " 0
					// 2 5 7\n". Any seqn of 0 or less throws before anything is sent.
					buf = new StringBuffer();
					buf.append(" " + tx_id);
					buf.append(" " + seqn.length);
					for (int a = 0;(a < seqn.length);a++) {
						if ((seqn[a] <= 0)) {
							throw new BrokerOutOfRangeException(9858, 1415);
						}
						else buf.append(" " + seqn[a]);
					}
					buf.append("\n");

					int req_id = sendWithReconnect("nack", buf.toString(), null);

					BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

					if ((reply == null)) {
						throw new BrokerTimeoutException(9859, 1450);
					}
					else if ((reply.reply_type == 2)) {
						return;
					}
					else if ((reply.reply_type == 1)) {
						if ((reply.err_code == 69)) {
							throw new BrokerInvalidSequenceNumberException(9860, 1771, 0L);
						}
						else if ((reply.err_code == 70)) {
							throw new BrokerInvalidSequenceNumberException(9864, 1771, 0L);
						}
						else if ((reply.err_code == 68)) {
							throw new BrokerInvalidSequenceNumberException(9861, 1772);
						}
						else {
							defaultBrokerException(9862, reply);
						}
					}
					else {
						defaultBrokerException(9863, null);
					}
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".negativeAcknowledge");
			throw e;
		}
    }

    public void interruptGetEvents()
        throws BrokerException
    {
		try {
		
				if ((!connected)) {
				throw new BrokerInvalidClientException(7091, 1230);
				}
				conn.queueInterrupt(sess_id);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".interruptGetEvents");
			throw e;
		}
    }

    public void registerCallback(BrokerCallback obj, Object client_data)
        throws BrokerException
    {
		try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(7092, 1230);
				}

				if ((obj == null)) {
					throw new BrokerNullParameterException(7093, 1400, "obj");
				}

				synchronized (callbacks_lock) {
					for (int i = 0; (i < callbacks.length); i++) {
						// A general callback has neither a sub id nor a tag. Only one such entry
						// exists per client, and registering again replaces its handler in place.
						if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_sub_id == false) && (callbacks[i].has_tag == false)) {
							callbacks[i].obj = obj;
							callbacks[i].client_data = client_data;
							return;
						}
					}
						
					addCallback(this, false, -1, false, false, -1, obj, client_data);
				}

				// a dispatch loop is already running, so request an event for this client
				if ((loop_mode != 0)) {
					primeInternal(1, null);
				}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallback");
			throw e;
		}
    }

    public void registerCallbackForSubId(int sub_id, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
		try {
			registerCallbackForSubIdInternal(sub_id, obj, client_data);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallbackForSubId");
			throw e;
		}
	}

    void registerCallbackForSubIdInternal(int sub_id, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        boolean found_general;
        if ((!connected)) {
            throw new BrokerInvalidClientException(7094, 1230);
        }

        if ((obj == null)) {
            throw new BrokerNullParameterException(7095, 1400, "obj");
        }

        if ((sub_id < 0)) {
            throw new BrokerOutOfRangeException(7096, 1422);
        }

        synchronized (callbacks_lock) {
            found_general = false;
            for (int i = 0; (i < callbacks.length); i++) {
                if ((callbacks[i] != null) && (callbacks[i].client == this)) {
                    if ((callbacks[i].has_sub_id == true) && (callbacks[i].sub_id == sub_id)) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    }
                    else if ((callbacks[i].has_sub_id == false)) {
                        found_general = true;
                    }

                }

            }

            // A sub-id callback may only be added after this client has another callback
            // registered.
            if ((found_general == false)) {
                throw new BrokerBadStateException(7097, 1000);
            }

            addCallback(this, true, sub_id, false, false, -1, obj, client_data);

        }
    }

    public void registerCallbackForTag(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data)
        throws BrokerException
	{
		try {
			registerCallbackForTagInternal(tag, cancel_when_done, obj, client_data);
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".registerCallbackForTag");
			throw e;
		}
    }

    void registerCallbackForTagInternal(int tag, boolean cancel_when_done, BrokerCallback obj, Object client_data)
        throws BrokerException
    {
        boolean found_general;
        if ((!connected)) {
            throw new BrokerInvalidClientException(7601, 1230);
        }

        if ((obj == null)) {
            throw new BrokerNullParameterException(7602, 1400, "obj");
        }

        synchronized (callbacks_lock) {
            found_general = false;
            for (int i = 0; (i < callbacks.length); i++) {
                if ((callbacks[i] != null) && (callbacks[i].client == this)) {
                    if ((callbacks[i].has_tag == true) && (callbacks[i].tag == tag)) {
                        callbacks[i].obj = obj;
                        callbacks[i].client_data = client_data;
                        return;
                    }
                    else if ((callbacks[i].has_sub_id == false) && (callbacks[i].has_tag == false)) {
                        found_general = true;
                    }

                }

            }

			// A tag callback may only be added after this client has a general callback
			// registered.
			if ((found_general == false)) {
                throw new BrokerBadStateException(7603, 1001);
            }

            addCallback(this, false, -1, true, cancel_when_done, tag, obj, client_data);
        }
    }

    public void cancelCallbacks()
        throws BrokerException
    {
		try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(7098, 1230);
				}
				cancelCallbacksInternal();
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".cancelCallbacks");
			throw e;
		}
    }

    void cancelCallbacksInternal()
    {
	    synchronized (callbacks_lock) {
	        for (int i = 0; (i < callbacks.length); i++) {
	            if ((callbacks[i] != null) && (callbacks[i].client == this)) {
            	    // Slots are nulled, not compacted. Every scan of callbacks skips null entries.
            	    callbacks[i] = null;
				}
        	}

        	callback_enabled = false;
        }
    }

    public void cancelCallbackForSubId(int sub_id)
        throws BrokerException
    {
		try {
			if ((!connected)) {
				throw new BrokerInvalidClientException(7099, 1230);
			}
			synchronized (callbacks_lock) {
				for (int i = 0; (i < callbacks.length); i++) {
					if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_sub_id == true) && (callbacks[i].sub_id == sub_id)) {
						callbacks[i] = null;
						// Registration replaces an existing entry with the same sub id, so at most
						// one can match. An unknown sub id is a no-op.
						break;
					}
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient" + ".cancelCallbackForSubId");
			throw e;
		}
    }

    public void cancelCallbackForTag(int tag)
        throws BrokerException
    {
			try {
				if ((!connected)) {
					throw new BrokerInvalidClientException(6149, 1230);
				}
				synchronized (callbacks_lock) {
					for (int i = 0; (i < callbacks.length); i++) {
						if ((callbacks[i] != null) && (callbacks[i].client == this) && (callbacks[i].has_tag == true) && (callbacks[i].tag == tag)) {
							callbacks[i] = null;
							break;
						}
					}
				}
			} catch (BrokerException e) {
				e.tag("BrokerClient" + ".cancelCallbackForTag");
				throw e;
			}
    }

    public static BrokerClientPoll[] poll(BrokerClientPoll[] polls, int msecs)
        throws BrokerException
    {
		if ((null == polls))
		{
			throw new BrokerNullParameterException(9886, 1400, "polls");
		}

		if ((-1 > msecs))
		{
			throw new BrokerOutOfRangeException(9887, 1414);
		}

		int count = 0;
		int msecsRemaining = msecs;

		for (int i = 0; i < polls.length; ++i)
		{
			// Ready flags are reset on every call, so the result holds only this call's findings.
			polls[i].setReady(0);
			if (!polls[i].getSuspend() && polls[i].isRequested(1))
			{
				if (polls[i].getBrokerClient().isClientPending())
				{
					polls[i].setReady(1);
					++count;
				}
				else
				{
					// Priming asks the broker for an event, so a later poll can see this client
					// become pending.
					polls[i].getBrokerClient().primeInternal(1, null);
				}
			}
				
		}
		while (0 == count)
		{
			if (0 > msecs)
			{
				// msecs of -1 waits with no limit until some requested client is ready.
				BrokerConnection.poll(-1);
			}
			else if (0 >= msecsRemaining)
			{
				break;
			}
			else
			{
				final long startTime = System.currentTimeMillis();
				BrokerConnection.poll(msecsRemaining);
				// The remaining time shrinks by the real wait, for example 1000 with a 400 ms poll
				// leaves 600.
				msecsRemaining -= (System.currentTimeMillis() - startTime);
			}
				
			// Clients are rescanned only when the connection reports an event. The loop ends as
			// soon as any client is ready.
			if (BrokerConnection.hasAnyEvent())
			{
				for (int i = 0; i < polls.length; ++i)
				{
					if (!polls[i].getSuspend() && polls[i].isRequested(1))
					{
						if (polls[i].getBrokerClient().isClientPending())
						{
							polls[i].setReady(1);
							++count;
						}
				
					}
				}
			}
		}
		
		if (0 == count)
		{
			throw new BrokerTimeoutException(9888, 1450);
		}

		// The result keeps the order of the polls array.
		final BrokerClientPoll[] result = new BrokerClientPoll[count];
		int j = 0;
		for (int i = 0; i < polls.length; ++i)
		{
			if (0 < polls[i].getReady())
			{
				result[j++] = polls[i];
			}
		}

		return result;
    }

    public static void dispatch(int msecs)
        throws BrokerException
    {
		try {
			if ((msecs < -1)) {
				throw new BrokerOutOfRangeException(7579, 1414);
			}

			synchronized (loop_lock) {
				// Dispatching from inside a callback on the loop thread would re-enter the loop,
				// so it is rejected.
				if ((loop_thread == Thread.currentThread())) {
					throw new BrokerBadStateException(8962, 1002);
				}
				else if ((loop_mode != 0)) {
					// another thread is dispatching; wait for it to finish
					try {
						if ((msecs < 0)) {
							loop_lock.wait();
						}
						else {
							if (msecs == 0) {
								throw new BrokerTimeoutException(8846, 1450);
							}
							long start_time = System.currentTimeMillis();
							loop_lock.wait(msecs);
							long end_time = System.currentTimeMillis();
							if (((end_time - start_time) >= msecs)) {
								throw new BrokerTimeoutException(8846, 1450);
							}
						}
					}
					catch (InterruptedException ex) {
					}
					return;
				}
				else {
					loop_mode = 1;
					loop_thread = Thread.currentThread();
				}
			}
			try {
				dispatchInternal(msecs);
			}
			finally {
				// Resetting the loop state and notifying in finally wakes waiting dispatchers even
				// when dispatchInternal throws.
				synchronized (loop_lock) {
					loop_mode = 0;
					loop_thread = null;
					loop_lock.notifyAll();
				}
			}
		} catch (BrokerException e) {
			e.tag("BrokerClient.dispatch");
			throw e;
		}
    }

    static void dispatchInternal(int msecs)
        throws BrokerException
    {
        BrokerClient c = null;
        BrokerReply r;
        boolean should_ack;
        if ((has_dead_client)) {
            notifyDeadClients();
        }

        primeCBClients();
        try {
            // Each call handles at most one event. Every path that gets an event ends in return, a
            // break or a throw.
            while (true) {
                if (((loop_mode == 1) && (dispatch_interrupted))) {
                    // The dispatch and threaded flags are cleared when consumed. The main-loop
                    // flag stays set, so every later check keeps interrupting it.
                    dispatch_interrupted = false;
                    throw new BrokerInterruptedException(7101, 1210);
                }
                else if (((loop_mode == 2) && (mainloop_interrupted))) {
                    throw new BrokerInterruptedException(7102, 1210);
                }
 				else if (((loop_mode == 3) && (threaded_interrupted))) {
					threaded_interrupted = false;
					throw new BrokerInterruptedException(7103, 1210);
				}
 
		        try {
        		    r = BrokerConnection.getAnyEventWithCallback(msecs);

					if ((r == null)) {
						throw new BrokerTimeoutException(7104, 1450);
					}
				
		            c = findClient(r.connection, r.sess_id);
					if ((c == null)) {
						// An event for a session with no matching client ends the call without
						// processing.
						break;
					}
					
					should_ack = c.processEvent(r);
				} catch (BrokerBadStateException e) {
					notifyDeadClients();
					throw e;
				}
				catch (BrokerInterruptedException e) {
				   // An interrupt from the wait wakes waiting dispatchers and goes back to check
				   // which loop mode was interrupted.
				   synchronized (loop_lock) {
						loop_lock.notifyAll();
				    }
				    continue;
				}
                
				if (r.count == 0) {
                    synchronized (c) {
                        c.event_req_id = 0;
                        if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                            // When the request is used up, the acknowledgement travels with the
                            // new get-events request instead of being sent separately.
                            c.sendGetEvents(0, r.event.getReceiptSequenceNumber());
                        }
                        else {
                            c.sendGetEvents(0, -1);
                        }

                        c.last_unack = 0;
                        c.last_unack_tx = null;
                    }
                    return;
                }

				if (should_ack && (r.event.getReceiptSequenceNumber() != 0)) {
                    c.acknowledge(r.event.getReceiptSequenceNumber());
                }
                return;
			}
            
         } catch (BrokerConnectionClosedException e) {
            // A closed connection is ignored when no client was found yet or the client is being
            // destroyed.
            if (c == null || c.destroy_lock_set)
            	return;
            else throw e;
        }
    }

	/**
	 * Interrupts a thread which is waiting inside dispatch
	 * (not in a callback).
	 * @exception BrokerException Generated by error.
	 */
	public static void interruptDispatch() throws BrokerException {
		synchronized(loop_lock) {
			dispatch_interrupted = true;
			BrokerConnection.interruptGetAny();
		}
	}

	/**
	 * Tells the Broker Client to start dispatching callbacks off the broker
	 * queue.  This method does not normally return.  To cause a return,
	 * another thread may call the {@link BrokerClient#stopMainLoop stopMainLoop} method.
	 * <p>If another thread is already in mainLoop(), this thread waits until
	 * that thread leaves the loop and then takes over.
	 * @exception BrokerBadStateException Generated if the mainLoop thread itself calls mainLoop().
	 * @exception BrokerException Generated by error.
	 */
	public static void mainLoop() throws BrokerException {
		try {
			synchronized(loop_lock) {
				if (loop_thread == Thread.currentThread()) {
					throw new BrokerBadStateException(6150, 1002);
				}
				// waiting_mainloops counts every thread inside mainLoop, waiting or running. Each
				// exit path below must decrement it exactly once, or mainloop_interrupted is never
				// reset.
				waiting_mainloops++;
				// wait() for another mainLoop to terminate or be interrupted.
				while (true) {
					if (loop_mode == 0) {
						loop_mode = 2;
						loop_thread = Thread.currentThread();
						break; // while
					}
					int old_mode = loop_mode;
					// Interruption and other exceptions from wait() are swallowed. The loop
					// rechecks the mode either way, so spurious wakeups are harmless.
					try { loop_lock.wait(); } catch (Exception ex) {}
					// A thread that queued behind a running mainLoop (mode 2) returns as soon as
					// that loop ends. It does not take over. Only a thread that queued behind some
					// other mode keeps looping until the mode is 0 and then claims the loop.
					if (old_mode == 2 && loop_mode != 2) {
						waiting_mainloops--;
						return;
					}
					// stopMainLoop also releases threads still waiting here. The flag is cleared
					// only when the last of them leaves, so a single stop call lets every waiter
					// out.
					if (loop_mode != 2 && mainloop_interrupted) {
						waiting_mainloops--;
						if (waiting_mainloops == 0) mainloop_interrupted = false;
						return;
					}
				}
			}
	
			try {
				while (true) {
					// dispatchInternal returns normally once per dispatch. The loop ends only by
					// exception, and BrokerInterruptedException is the normal way out.
					dispatchInternal(-1);
					// notify any mainLoop waiting.
					synchronized(loop_lock) {
						loop_lock.notifyAll();
					}
				}
			} catch(BrokerInterruptedException ex) {
				synchronized(loop_lock) {
					waiting_mainloops--;
					if (waiting_mainloops == 0) mainloop_interrupted = false;
					loop_mode = 0;
					loop_thread = null;
					loop_lock.notifyAll();
				}
			} catch(Throwable e) {
				// Any other failure releases the loop exactly as a normal stop does, so waiting
				// threads are not left blocked, and then the error is rethrown.
				synchronized(loop_lock) {
					waiting_mainloops--;
					if (waiting_mainloops == 0) mainloop_interrupted = false;
					loop_mode = 0;
					loop_thread = null;
					loop_lock.notifyAll();
				}
				throw e;
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.mainLoop");
			throw ex;
		}

	}

	/**
	 * If a thread is in {@link BrokerClient#mainLoop mainLoop} when this method is
	 * called by another thread, then that thread is interrupted and
	 * {@link BrokerClient#mainLoop mainLoop} returns.
	 * @see BrokerClient#mainLoop
	 * @exception BrokerException Generated by error.
	 */
	public static void stopMainLoop() throws BrokerException {
		synchronized(loop_lock) {
			mainloop_interrupted = true;
			BrokerConnection.interruptGetAny();
		}
	}

	/**
	 * Enable asynchronous dispatching of broker event callbacks.  All threaded callbacks
	 * are done by a single helper thread.  Passing false
	 * returns to synchronous handling.
	 * @param enabled If false, then threaded callback is turned off.  Otherwise, it is turned on.
	 * @exception BrokerException Generated by error.
	 */
	public static void threadedCallbacks(boolean enabled) throws BrokerException {
		// Disabling when already off is a no-op, and so is enabling while the helper thread is
		// alive.
		if ((!enabled && !threaded) || (enabled && threaded && thread != null && thread.isAlive())) return;
		
		if (enabled) {
			synchronized(loop_lock) {
				if (thread == null) {
					threaded = true;
					thread = new BrokerCBThread();
					thread.setup();
				}
			}
		} else {
			// Disabling does not take loop_lock.
			threaded_interrupted = true;
			threaded = false;
			thread.shutdown();
			thread = null;
		}
	}
	
	/**
	 * Handle an event received from the broker.
	 * Does the callback for events associated with this client.
	 *
	 * @param reply A Broker event.
	 * @return True if every callback that ran returned true, so the event should be acknowledged.
	 */
	private boolean processEvent(BrokerReply reply) throws BrokerException {
		BrokerCBData fallback = null;
		BrokerCBData subs[] = null;
		int n = 0;
		boolean rc;
		boolean should_ack = true;
		int num_sub_ids = 0;
		int num_tags = 0;

		// The event must be parsed before its subscription ids and tag can be read.
		reply.parseEvent(conn, protocol_version);
		reply.event.setClient(this);

		int sub_ids[] = reply.event.getSubscriptionIds();

		int tag = -1; boolean has_tag = false;
		try {
			// A missing tag shows up as an exception. has_tag stays false, so the default -1 never
			// matches a callback registered with tag -1.
			tag = reply.event.getIntegerFieldInternal("_env.tag");
			has_tag = true;
		} catch (BrokerException ex) {
			// the event carries no tag
		}

		synchronized(callbacks_lock) {
			// first pass looks for subscription-specific callbacks.
			subs = new BrokerCBData[callbacks.length];
			for (int c = 0; c < callbacks.length; c++) {
				if (callbacks[c] != null && callbacks[c].client == this && callbacks[c].sess_id == sess_id) {
					if (!callbacks[c].has_sub_id && !callbacks[c].has_tag) { // save the fallback, if it exists.
						// If several fallbacks are registered for this client and session, the
						// last one in table order wins.
						fallback = callbacks[c];
					} else if (callbacks[c].has_sub_id) {
						// A callback is collected once for each matching entry in sub_ids, so an
						// id repeated in the event runs it repeatedly.
						for (int j = 0; j < sub_ids.length; j++) {
							if (sub_ids[j] == callbacks[c].sub_id) {
								subs[n] = callbacks[c];
								n++;
								num_sub_ids++;
							}
						}
					}
				}
			}

			// run this only if no subscription-id's are attached
			if (sub_ids.length == 0) {
				for (int c = 0; c < callbacks.length; c++) {
					if (callbacks[c] != null && callbacks[c].client == this && callbacks[c].sess_id == sess_id) {
						if (has_tag && callbacks[c].has_tag && callbacks[c].tag == tag) {
							subs[n] = callbacks[c];
							n++;
							num_tags++;
							
							if (callbacks[c].cancel_when_done) {
								// A one-shot tag callback is freed only on the last reply, so
								// earlier partial replies still reach it.
								if (reply.event.isLastReply()) {
									callbacks[c] = null;
								}
							}
						}
					}
				}
			}
		}

		// Callbacks run after callbacks_lock is released, so user code may add or remove callbacks
		// without deadlocking. A callback cancelled above still runs this one last time.
		for (int i = 0; i < n; i++) {
			rc = subs[i].obj.handleBrokerEvent(this, reply.event, subs[i].client_data);
			// A false return keeps the event unacknowledged, but every remaining callback still
			// runs.
			if (!rc) should_ack = false;
		}
		// the fallback callback fires only when no tag callback matched
		// and not every subscription id was handled.
		if (fallback != null && num_tags == 0) {
			if (sub_ids.length == 0 || num_sub_ids < sub_ids.length) {
				rc = fallback.obj.handleBrokerEvent(this, reply.event, fallback.client_data);
				if (!rc) should_ack = false;
			}
		}
		return should_ack;
	}

	/**
	 * Takes no lock of its own, yet it replaces the shared table. Callers must hold callbacks_lock
	 * so readers never see a half-grown array.
	 */
	private static void addCallback(BrokerClient client,
									boolean has_sub_id,
									int sub_id,
									boolean has_ack_tag,
									boolean cancel_when_done,
									int tag,
									BrokerCallback obj,
									Object client_data) {
		int i;
		// find the first free slot
		for (i = 0; i < callbacks.length; i++) {
			if (callbacks[i] == null) {
				break;
			}
		}
		// i equals the length only when no slot was free. Growing by 5 makes i the first new slot,
		// for example 5 slots grow to 10 and the entry goes at index 5.
		if (i >= callbacks.length) {
			BrokerCBData[] new_callbacks = new BrokerCBData[callbacks.length + 5] ;
			System.arraycopy(callbacks, 0, new_callbacks, 0, callbacks.length);
			callbacks = new_callbacks;
		}
		callbacks[i] = new BrokerCBData();
		callbacks[i].client = client;
		callbacks[i].conn = client.getConn();
		callbacks[i].sess_id = client.getSess();
		callbacks[i].has_sub_id = has_sub_id;
		callbacks[i].sub_id = sub_id;
		callbacks[i].has_tag = has_ack_tag;
		callbacks[i].cancel_when_done = cancel_when_done;
		callbacks[i].tag = tag;
		callbacks[i].obj = obj;
		callbacks[i].client_data = client_data;
		// callback_enabled is set here and never cleared in this class.
		client.callback_enabled = true;
	}

	static boolean sessionHasCallback(BrokerConnection conn, int sess_id) {
		synchronized(callbacks_lock) {
			for (int i = 0; i < callbacks.length; i++) {
				// Matches on the client's current connection and session, not on the conn and
				// sess_id stored in the entry.
				if (callbacks[i] != null && callbacks[i].client.getConn() == conn && callbacks[i].client.getSess() == sess_id)
					return true;
			}
			return false;
		}
	}

	/**
	 * Does this {@link BrokerClient BrokerClient} or {@link BrokerTransactionalClient BrokerTransactionalClient} have a
	 * message from the broker?
	 * @return True means the client has a message from the broker that the user can {@link BrokerClient#dispatch dispatch}.
	 * @exception BrokerException Generated by error.
	 */
	public boolean isClientPending() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7705, 1230);
			return conn.hasSessionEvent(sess_id);
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.isClientPending");
			throw ex;
		}
	}
	/**
	 * Does any {@link BrokerClient BrokerClient} or {@link BrokerTransactionalClient BrokerTransactionalClient} have a
	 * message from the broker?
	 * @return True means one of the clients has a message from the broker that the user can {@link BrokerClient#dispatch dispatch}.
	 * @exception BrokerException Generated by error.
	 */
	public static boolean isPending() throws BrokerException {
		return BrokerConnection.hasAnyEvent();
	}

	/**
	  * Tells the client to prefetch one event from the broker.
	  * @exception BrokerException Generated by error.
	  */
	public void prime() throws BrokerException {
		prime(1, null);
	}
	/**
	  * Tells the client to prefetch up to <i>num</i> events from the broker.
	  * These events are buffered by the client.
	  * @param num The number of broker events to prefetch.
	  * @exception BrokerException Generated by error.
	  */
	public void prime(int num) throws BrokerException {
		prime(num, null);
	}

	/**
	 * Variant of {@link BrokerClient#prime prime} that sends the request
	 * on behalf of a transactional client.
	 *
	 * @param num The number of broker events to prefetch.
	 * @param tx_client The transactional client, or null.
	 */
	protected void prime(int num, BrokerTransactionalClient tx_client) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7706, 1230);
			primeInternal(num, tx_client);
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.prime");
			throw ex;
		}
	}

	/**
	 * Sends a getevents request, unless one is already outstanding
	 * on a live connection.
	 */
	void primeInternal(int num, BrokerTransactionalClient tx_client) throws BrokerException {
		// A count of zero or a negative count still prefetches one event.
		if (num < 1) num = 1;
		// The check and send happen under this client's monitor, so concurrent primes send only
		// one request. After a dropped connection, a request is resent even if event_req_id is
		// nonzero.
		synchronized(this) {
			if (event_req_id == 0 || !conn.isConnected()) { // if not primed
				sendGetEvents(num, -1, tx_client);
			}
		}
	}

	/**
	  * Global prime of one event per client.
	  * @exception BrokerException Generated by error.
	  */
	public static void primeAllClients() throws BrokerException {
		primeAllClients(1);
	}
	/**
	  * Global prime.  Variant of {@link BrokerClient#prime prime} that applies to
	  * every client created but not yet removed.
	  * @param num Tells the client to prefetch a many as <i>num</i> events from the broker.
	  * @exception BrokerException Generated by error.
	  */
	public static void primeAllClients(int num) throws BrokerException {
		try {
			BrokerClient[] c_array = null ; int count = 0;
			// Candidates are gathered under clients_lock and primed outside it. primeInternal
			// rechecks under the client's own monitor, so a client primed in between is not primed
			// twice.
			synchronized(clients_lock) {
				for (int i = 0; i < clients.length; i++) {
					if (clients[i] != null &&
						(clients[i].event_req_id == 0 || !clients[i].conn.isConnected())) {
						// One entry per table slot at most, so clients.length is always large
						// enough.
						if (c_array == null) c_array = new BrokerClient[clients.length];
						c_array[count] = clients[i];
						count++;
					}
				}
			}
			for (int i = 0; i < count; i++) {
				// primed outside the lock
				c_array[i].primeInternal(num, null);
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.primeAllClients");
			throw ex;
		}
	}

	/**
	  * Send a positive acknowledgement for a broker message.
	  * This causes the element associated to be withdrawn from the broker
	  * queue.
	  * @param seqn Acknowledge the element associated with this sequence number.
	  * @exception BrokerInvalidAcknowledgementException If the broker rejects the seqn.
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledge(long seqn) throws BrokerException {
		long[] seqns = new long[1];
		seqns[0] = seqn;
		acknowledge(seqns, 0);
	}
	/**
	  * Send a positive acknowledgement for a broker message within
	  * the scope of a transaction.
	  * @param seqn Acknowledge the element associated with this sequence number.
	  * @param txid The transaction id to attach to the acknowledgement.
	  * @exception BrokerInvalidAcknowledgementException If the broker rejects the seqn.
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledge(long seqn, long txid) throws BrokerException {
		long[] seqns = new long[1];
		seqns[0] = seqn;
		acknowledge(seqns, txid);
	}
	/**
	  * Send a positive acknowledgement for several broker messages in
	  * one round-trip to the Broker.
	  * This causes those elements to be withdrawn from the broker queue.
	  * @param seqn Acknowledge the elements associated with this array of sequence numbers.
	  * @exception BrokerInvalidAcknowledgementException If the broker rejects the seqn.
	  * @exception BrokerIncompatibleVersionException If an attempt to ack multiple messages is made, but Broker version is 1.0
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledge(long[] seqn) throws BrokerException {
		acknowledge(seqn, 0);
	}
	/**
	  * Send a positive acknowledgement for several broker messages,
	  * within the context of a transaction, in one round-trip to the Broker.
	  * @param seqn Acknowledge the elements associated with this array of sequence numbers.
	  * @param txid The transaction id to attach to the acknowledgements.
	  * @exception BrokerInvalidAcknowledgementException If the broker rejects the seqn.
	  * @exception BrokerIncompatibleVersionException If an attempt to ack multiple messages is made, but Broker version is 1.0
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledge(long[] seqn, long txid) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(9523, 1230);
			// An empty array sends nothing and raises no error.
			if (seqn.length == 0) return;
			StringBuffer buf = new StringBuffer();
	
			// Brokers at version 2 or later get " txid count seqn...". For example, txid 0 with
			// {5,9} sends " 0 2 5 9\n". Older brokers get only " seqn\n" and never the txid.
			if (getBrokerVersionNumber() >= 2) {
				buf.append(" "+txid);
				buf.append(" "+seqn.length);
				for (int i = 0; i < seqn.length; i++) {
					// A zero inside a batch abandons the whole batch and sends a single ack of 0
					// through acknowledge(long). That ack carries txid 0 whatever txid was passed.
					if (seqn[i] == 0) {
						if (seqn.length > 1) {
							acknowledge(0);
							return;
						}
					}
					buf.append(" "+seqn[i]);
				}
			} else {
				if (seqn.length > 1) {
					throw new BrokerIncompatibleVersionException(9603, 1390);
				}
				buf.append(" "+seqn[0]);
			}
			buf.append("\n");
	
			int req_id = sendWithReconnect("selack", buf.toString(), null);
			// A null reply means nothing arrived within default_timeout (30000 ms, 30 s).
			// reply_type 2 is success, and 1 is an error carrying err_code. Every other request
			// below follows the same pattern.
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(9525, 1450);
			} else if (reply.reply_type == 2) {
				// do nothing
			} else if (reply.reply_type == 1) {
				if (reply.err_code == 430) {
					throw new BrokerInvalidTxException(6282, 1741);
				} else if (reply.err_code == 432) {
					throw new BrokerTxClosedException(6283, 1742);
				} else if (reply.err_code == 70) {
					throw new BrokerInvalidAcknowledgementException(9526, 1220);
				} else {
					defaultBrokerException(9527, reply);
				}
			} else {
				defaultBrokerException(9528, null);
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.acknowledge");
			throw ex;
		}
	}
	/**
	  * This cumulatively acknowledges through the given sequence number.
	  * 
	  * @param seqn The sequence number to acknowledge through for this session.
	  * @exception BrokerOutOfRangeException If the seqn is negative.
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledgeThrough(long seqn) throws BrokerException {
		try {
			acknowledgeThroughInternal(seqn, 0);
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.acknowledgeThrough");
			throw ex;
		}
	}
	
	/**
	  * This cumulatively acknowledges through the given sequence number,
	  * within the context of a transaction.
	  * 
	  * @param seqn The sequence number to acknowledge through for this session.
	  * @param txid The transaction id to attach to the acknowledgement.
	  * @exception BrokerOutOfRangeException If the seqn is negative.
	  * @exception BrokerException Generated by error.
	  */
	public void acknowledgeThrough(long seqn, long txid) throws BrokerException {
		try {
			acknowledgeThroughInternal(seqn, txid);
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.acknowledgeThrough");
			throw ex;
		}
	}
	
	/**
	 * Errors are not tagged here. The public acknowledgeThrough wrappers add the tag.
	 */
	void acknowledgeThroughInternal(long seqn, long txid) throws BrokerException {
		if (!connected) throw new BrokerInvalidClientException(7111, 1230);
		// Zero is accepted, and only negatives are rejected. On version 2 or later, seqn 12 with
		// txid 3 sends " 12 3\n".
		if (seqn < 0) throw new BrokerOutOfRangeException(7112, 1415);
		StringBuffer buf = new StringBuffer();
		buf.append(" "+seqn);
		if (getBrokerVersionNumber() >= 2) {
			buf.append(" "+txid);
		}
		buf.append("\n");
		int req_id = sendWithReconnect("ack", buf.toString(), null);
		BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
		if (reply == null) {
			throw new BrokerTimeoutException(7113, 1450);
		} else if (reply.reply_type == 2) {
			// do nothing
		} else if (reply.reply_type == 1) {
			if (reply.err_code == 430) {	
				throw new BrokerInvalidTxException(9605, 1741);
			} else if (reply.err_code == 432) {	
				throw new BrokerTxClosedException(9606, 1742);
			} else {
				defaultBrokerException(7542, reply);
			}
		} else {
			defaultBrokerException(7543, null);
		}
	}

	/**
	  * Retrieves the number of events currently in the Broker queue for
	  * this client.
	  * 
	  * @return The number of events in the Broker queue.
	  * @exception BrokerException Generated by error.
	  */
	public int getQueueLength() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7114, 1230);
			int req_id = sendWithReconnect("qsize", "\n", null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(7115, 1450);
			} else if (reply.reply_type == 2) {
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
				return BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
			} else if (reply.reply_type == 1) {
				defaultBrokerException(7544, reply);
			} else {
				defaultBrokerException(7545, null);
			}
			// This line is reached only if defaultBrokerException returns instead of throwing.
			return 0;
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getQueueLength");
			throw ex;
		}
	}

	/**
	  * Clears the Broker queue for this client of all elements.
	  * 
	  * @exception BrokerException Generated by error.
	  */
	public void clearQueue() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7116, 1230);
			int req_id = sendWithReconnect("clearq", "\n", null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(7117, 1450);
			} else if (reply.reply_type == 2) {
				// do nothing
			} else if (reply.reply_type == 1) {
				defaultBrokerException(7546, reply);
			} else {
				defaultBrokerException(7547, null);
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.clearQueue");
			throw ex;
		}
	}

	/**
	 * Creates a queue browser on this client's own queue. The browser never locks the queue.
	 *
	 * @return A new queue browser, open on this client's queue.
	 * @exception BrokerException
	 * <br>	the browser could not be opened (BrokerClientQueueBrowserException and others)
	 */
	public BrokerQueueBrowser createClientQueueBrowser() throws BrokerException {
		return new BrokerClientQueueBrowser(this);
	}

	/*
	 * Queue browsers (BrokerClientQueueBrowser, BrokerForwardQueueBrowser and their locked forms).
	 * The broker names an open browser by the id it returns at begin; the browser keeps it as
	 * BrokerQueueBrowserInfo.lockId, and every later request carries it together with the id of the
	 * browsed queue (a client id, or the remote broker's name for a forward queue):
	 *   cl.qbrowsebegin   -c|-f queue lock(0|1)  -> browser_id queue browsing_client sess_id locked(0|1) create_time
	 *   cl.qbrowsepos     browser_id queue offset                      (-1 = the end of the queue)
	 *   cl.qbrowsesetfilt browser_id queue n (event_type filter)*     (n = 0 drops the filters)
	 *   cl.qbrowsegetfilt browser_id queue  -> n (event_type filter)*
	 *   cl.qbrowse        browser_id queue max_events msecs  -> one event reply per event, whose count
	 *                     is the number still to come; "0" without data when there is none to browse
	 *   cl.qbrowseend     browser_id queue                              (a lock ends with the browser)
	 *   cl.qbrowsemod     .bytes browser_id queue n (seqn event_type length)*  + the events
	 *   cl.qbrowsedel     browser_id queue n seqn*  -> the number of events deleted
	 *   cl.qbrowseins     .bytes browser_id queue at n (event_type length)*   + the events; each event
	 *                     goes in at position at in turn (0 = the head, -1 = the tail)
	 * Errors: 46 unknown client, 208 not in a territory, 405 queue locked by another client,
	 * 409 queue already locked, 410 unknown browser id, 403 the browser holds no lock,
	 * 69 unknown sequence number (text: the seqn), 43 unknown event type (text: the name),
	 * 44 invalid filter, 13 no permission (to insert: the queue's client group cannot subscribe).
	 */

	/**
	 * Opens a browser on the queue of client_id, this client's own or, through an admin client,
	 * another client's; with lock the queue is also locked, so that the browser may change it.
	 */
	BrokerQueueBrowserInfo beginQueueBrowser(String client_id, boolean lock) throws BrokerException {
		return beginBrowser("-c", client_id, lock, "BrokerClient.beginQueueBrowser");
	}

	BrokerQueueBrowserInfo beginBrowser(String kind, String queue, boolean lock, String method) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(6652, 1230);
			if (queue == null) throw new BrokerNullParameterException(6653, 1400, kind.equals("-c") ? "client_id" : "broker_name");
			StringBuffer buf = new StringBuffer();
			buf.append(" " + kind + " ");
			appendQuoted(buf, queue);
			buf.append(lock ? " 1\n" : " 0\n");
			int req_id = sendWithReconnect("cl.qbrowsebegin", buf.toString(), null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) throw new BrokerTimeoutException(6654, 1450);
			if (reply.reply_type != 2) queueBrowserError(6655, reply, queue);
			String s = reply.reply_string;
			int end = BrokerConnection.findNumericParamEnd(s, 0);
			int browser_id = BrokerConnection.parseNumberFromString(s, 0, end);
			int pos = end + 1;
			end = BrokerConnection.findQuotedStringEnd(s, pos);
			String queue_id = BrokerConnection.parseQuotedStringFromString(s, pos);
			pos = end + 1;
			end = BrokerConnection.findQuotedStringEnd(s, pos);
			String browsing_id = BrokerConnection.parseQuotedStringFromString(s, pos);
			pos = end + 1;
			// sess_id, locked, create_time
			int[] n = new int[3];
			for (int i = 0; i < n.length; i++) {
				end = BrokerConnection.findNumericParamEnd(s, pos);
				n[i] = BrokerConnection.parseNumberFromString(s, pos, end);
				pos = end + 1;
			}
			return new BrokerQueueBrowserInfo(browser_id, queue_id, browsing_id, n[0], n[1] == 1, true, n[2]);
		} catch (BrokerException ex) {
			ex.tag(method);
			throw ex;
		}
	}

	/**
	 * Sets the position of the next event to browse; -1 is the end of the queue.
	 */
	void setQueueBrowserPosition(int browser_id, String queue, int offset) throws BrokerException {
		queueBrowserRequest("cl.qbrowsepos", browser_id, queue, " " + offset, "BrokerClient.setQueueBrowserPosition");
	}

	/**
	 * Replaces the browser's filters; an empty array drops them all. An event is browsed when no
	 * filter is set, or when a filter for its type matches it.
	 */
	void setQueueBrowserFilters(int browser_id, String queue, BrokerFilterDescriptor[] filters) throws BrokerException {
		if (filters == null) throw new BrokerNullParameterException(6656, 1400, "filters");
		StringBuffer buf = new StringBuffer();
		buf.append(" " + filters.length);
		for (int i = 0; i < filters.length; i++) {
			buf.append(" ");
			appendQuoted(buf, filters[i].eventTypeName);
			buf.append(" ");
			appendQuoted(buf, filters[i].filterExpr);
		}
		queueBrowserRequest("cl.qbrowsesetfilt", browser_id, queue, buf.toString(), "BrokerClient.setQueueBrowserFilters");
	}

	BrokerFilterDescriptor[] getQueueBrowserFilters(int browser_id, String queue) throws BrokerException {
		String s = queueBrowserRequest("cl.qbrowsegetfilt", browser_id, queue, "", "BrokerClient.getQueueBrowserFilters");
		int end = BrokerConnection.findNumericParamEnd(s, 0);
		BrokerFilterDescriptor[] filters = new BrokerFilterDescriptor[BrokerConnection.parseNumberFromString(s, 0, end)];
		int pos = end + 1;
		// each filter is a pair of quoted strings: event type name, then filter expression
		for (int i = 0; i < filters.length; i++) {
			filters[i] = new BrokerFilterDescriptor();
			end = BrokerConnection.findQuotedStringEnd(s, pos);
			filters[i].eventTypeName = BrokerConnection.parseQuotedStringFromString(s, pos);
			pos = end + 1;
			end = BrokerConnection.findQuotedStringEnd(s, pos);
			filters[i].filterExpr = BrokerConnection.parseQuotedStringFromString(s, pos);
			pos = end + 1;
		}
		return filters;
	}

	/**
	 * Returns up to max_events events from the browser's position on, which moves past them. The
	 * broker waits up to msecs for one to come; none gives an empty array.
	 */
	BrokerEvent[] browseEvents(int browser_id, String queue, int max_events, int msecs) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(6657, 1230);
			if (browser_id < 0) throw new BrokerOutOfRangeException(6658, 1733);
			StringBuffer buf = new StringBuffer();
			buf.append(" " + browser_id + " ");
			appendQuoted(buf, queue);
			buf.append(" " + max_events + " " + msecs + "\n");
			int req_id = sendWithReconnect("cl.qbrowse", buf.toString(), null);
			// the first reply may take msecs longer than any other
			int wait = (msecs > Integer.MAX_VALUE - default_timeout) ? -1 : msecs + default_timeout;
			Vector events = new Vector();
			while (true) {
				BrokerReply r = getReply(conn, sess_id, req_id, wait);
				if (r == null) throw new BrokerTimeoutException(6659, 1450);
				if (r.reply_type != 2) queueBrowserError(6660, r, queue);
				if (r.data == null) break;
				r.parseEvent(conn, protocol_version);
				r.event.setClient(this);
				events.addElement(r.event);
				if (r.count == 0) break;
				wait = default_timeout;
			}
			BrokerEvent[] e = new BrokerEvent[events.size()];
			events.copyInto(e);
			return e;
		} catch (BrokerException ex) {
			ex.tag("BrokerClient.browseEvents");
			throw ex;
		}
	}

	/**
	 * Closes the browser on the broker, which also releases its lock.
	 */
	void endQueueBrowser(int browser_id, String queue) throws BrokerException {
		queueBrowserRequest("cl.qbrowseend", browser_id, queue, "", "BrokerClient.endQueueBrowser");
	}

	/**
	 * Replaces the events seqns[i] of a locked queue with events[i]; they keep their place and
	 * sequence number.
	 */
	void modifyEvents(int browser_id, String queue, long[] seqns, BrokerEvent[] events) throws BrokerException {
		queueBrowserEvents("cl.qbrowsemod", browser_id, queue, "", seqns, events, "BrokerClient.modifyEvents");
	}

	/**
	 * Deletes the events with these sequence numbers from a locked queue; returns how many were there.
	 */
	int deleteEvents(int browser_id, String queue, long[] seqns) throws BrokerException {
		if (seqns == null) throw new BrokerNullParameterException(6661, 1400, "seqns");
		StringBuffer buf = new StringBuffer();
		buf.append(" " + seqns.length);
		for (int i = 0; i < seqns.length; i++)
			buf.append(" " + seqns[i]);
		String s = queueBrowserRequest("cl.qbrowsedel", browser_id, queue, buf.toString(), "BrokerClient.deleteEvents");
		return BrokerConnection.parseNumberFromString(s, 0, BrokerConnection.findNumericParamEnd(s, 0));
	}

	/**
	 * Inserts the events into a locked queue, each in turn at position at: 0 is the head, -1 the tail.
	 */
	void insertEvents(int browser_id, String queue, int at, BrokerEvent[] events) throws BrokerException {
		if (at < -1) throw new BrokerOutOfRangeException(6662, 1726);
		queueBrowserEvents("cl.qbrowseins", browser_id, queue, " " + at, null, events, "BrokerClient.insertEvents");
	}

	/**
	 * Sends a browser request without data and returns the reply text.
	 */
	private String queueBrowserRequest(String cmd, int browser_id, String queue, String args, String method) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(6663, 1230);
			if (browser_id < 0) throw new BrokerOutOfRangeException(6664, 1733);
			StringBuffer buf = new StringBuffer();
			buf.append(" " + browser_id + " ");
			appendQuoted(buf, queue);
			buf.append(args + "\n");
			int req_id = sendWithReconnect(cmd, buf.toString(), null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) throw new BrokerTimeoutException(6665, 1450);
			if (reply.reply_type != 2) queueBrowserError(6666, reply, queue);
			return reply.reply_string;
		} catch (BrokerException ex) {
			ex.tag(method);
			throw ex;
		}
	}

	/**
	 * Sends events to a locked queue: the header names each event's type and length (after its
	 * sequence number when seqns is given), and the packed events follow in that order.
	 */
	private void queueBrowserEvents(String cmd, int browser_id, String queue, String args, long[] seqns, BrokerEvent[] events, String method) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(6667, 1230);
			if (browser_id < 0) throw new BrokerOutOfRangeException(6668, 1733);
			if (events == null || events.length == 0) throw new BrokerNullParameterException(6669, 1400, "events");
			byte[][] data_array = new byte[events.length][];
			int total_size = 0;
			StringBuffer items = new StringBuffer();
			for (int i = 0; i < events.length; i++) {
				data_array[i] = events[i].toBinData();
				total_size += data_array[i].length;
				items.append((seqns == null ? "" : " " + seqns[i]) + " " + events[i].getTypeName() + " " + data_array[i].length);
			}
			StringBuffer buf = new StringBuffer();
			buf.append("." + total_size + " " + browser_id + " ");
			appendQuoted(buf, queue);
			buf.append(args + " " + events.length + items);
			buf.append("       \n"); // padding, cut to align the line
			int req_id = sendWithReconnectArray(cmd, buf.toString(), data_array);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) throw new BrokerTimeoutException(6670, 1450);
			if (reply.reply_type == 1 && reply.err_code == 13) throw new BrokerQueueBrowserException(6671, 1735, queue);
			if (reply.reply_type != 2) queueBrowserError(6672, reply, queue);
		} catch (BrokerException ex) {
			ex.tag(method);
			throw ex;
		}
	}

	/**
	 * Throws the exception for an error reply to a browser request.
	 */
	private static void queueBrowserError(int ex_id, BrokerReply reply, String queue) throws BrokerException {
		if (reply.reply_type != 1) defaultBrokerException(ex_id, null);
		int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
		switch (reply.err_code) {
			case 46: throw new BrokerUnknownClientIdException(ex_id, 1480, queue);
			case 208: throw new BrokerNotInTerritoryException(ex_id, 1680);
			case 405: throw new BrokerQueueBrowserException(ex_id, 1724, queue);
			case 409: throw new BrokerQueueBrowserException(ex_id, 1723, queue);
			case 410: throw new BrokerQueueBrowserException(ex_id, 1727, queue);
			case 403: throw new BrokerQueueBrowserException(ex_id, 1728, queue);
			case 44: throw new BrokerQueueBrowserException(ex_id, 1729, queue);
			case 69: throw new BrokerQueueBrowserException(ex_id, 3435, BrokerConnection.parseLongFromString(reply.reply_string, 0, end));
			case 43: throw new BrokerUnknownEventTypeException(ex_id, 1490, BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0));
			default: defaultBrokerException(ex_id, reply);
		}
	}

	/**
	  * Retrieves the limit for sharing state with like clients.
	  * @return The share limit; -1 means no limit.
	  * @exception BrokerException Generated by error.
	  */
	public int getStateShareLimit() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7118, 1230);
			int req_id = sendWithReconnect("getmaxshare", "\n", null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(7119, 1450);
			} else if (reply.reply_type == 2) {
				int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
				return BrokerConnection.parseNumberFromString(reply.reply_string,0,end);
			} else if (reply.reply_type == 1) {
				defaultBrokerException(7548, reply);
			} else {
				defaultBrokerException(7549, null);
			}
			return -1;
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getStateShareLimit");
			throw ex;
		}
	}
	/**
	  * Sets the limit on the number of participants this client will
	  * allow to participate in sharing local client state.
	  * 
	  * @param limit -1 for no limit, or a positive limit.
	  * @exception BrokerOutOfRangeException If the limit is 0 or below -1.
	  * @exception BrokerNoPermissionException If there is insufficient permission to change the limit.
	  * @exception BrokerException Generated by error.
	  */
	public void setStateShareLimit(int limit) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7120, 1230);
			// Only -1 (no limit) or a value of 1 or more is sent. 0 and anything below -1 are
			// rejected locally.
			if (limit < -1 || limit == 0) throw new BrokerOutOfRangeException(7121, 1410);
			int req_id = sendWithReconnect("maxshare", " "+limit+"\n", null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(7122, 1450);
			} else if (reply.reply_type == 2) {
				// do nothing
			} else if (reply.reply_type == 1) {
				if (reply.err_code == 75) {
					throw new BrokerNoPermissionException(7123, 1376);
				} else {
					defaultBrokerException(7550, reply);
				}
			} else {
				defaultBrokerException(7551, null);
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.setStateShareLimit");
			throw ex;
		}
	}

	/** @exception BrokerException Generated by error. */
	void requestAccessLabel(String hint) throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(8807, 1230);
	
			StringBuffer buf = new StringBuffer();
	
			buf.append(' ');
			appendQuoted(buf, hint);
			buf.append("\n");
	
			int req_id = sendWithReconnect("cl.label", buf.toString(), null);
	
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(8808, 1450);
			} else if (reply.reply_type == 2) {
				// do nothing
			} else if (reply.reply_type == 1) {
				if (reply.err_code == 303) {
					throw new BrokerNoPermissionException(8809, 1388);
				} else if (reply.err_code == 304) {
					throw new BrokerBadStateException(8810, 1006);
				} else if (reply.err_code == 300) {
					throw new BrokerFailureException(8811, 1018);
				} else if (reply.err_code == 301) {
					throw new BrokerFailureException(8812, 1018);
				} else if (reply.err_code == 302) {
					throw new BrokerFailureException(8813, 1019);
				} else {
					defaultBrokerException(8814, reply);
				}
			} else {
				defaultBrokerException(8815, null);
			}
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.requestAccessLabel");
			throw ex;
		}
	}
	
	/**
	  * Retrieves the access label information for this client.
	  * 
	  * @return The client's access label as an array of shorts.
	  * @exception BrokerNoPermissionException If the user does not have permission to retrieve the access label.
	  * @exception BrokerBadStateException If the broker reports a bad state.
	  * @exception BrokerException Generated by error.
	  */
	public short[] getAccessLabel() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(8798, 1230);
	
			int req_id = sendWithReconnect("cl.getlabel", "\n", null);
	
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(8799, 1450);
			} else if (reply.reply_type == 2) {
				// deconstruct into short[]: a count, then that many numbers.
				int cp = 0, end; int count;

				end = BrokerConnection.findNumericParamEnd(reply.reply_string, cp);
				count = BrokerConnection.parseNumberFromString(reply.reply_string,cp,end);
				cp = end+1;
				short[] result = new short[count];
				for (int i = 0; i < count; i++) {
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, cp);
					// Values are cast to short, so anything above 32767 wraps.
					result[i] = (short) BrokerConnection.parseNumberFromString(reply.reply_string,cp,end);
					cp = end+1;
				}
				return result;
			} else if (reply.reply_type == 1) {
				if (reply.err_code == 303) {
					throw new BrokerNoPermissionException(8800, 1388);
				} else if (reply.err_code == 304) {
					throw new BrokerBadStateException(8801, 1006);
				} else if (reply.err_code == 300) {
					throw new BrokerFailureException(8802, 1018);
				} else if (reply.err_code == 301) {
					throw new BrokerFailureException(8803, 1018);
				} else if (reply.err_code == 302) {
					throw new BrokerFailureException(8804, 1019);
				} else {
					defaultBrokerException(8805, reply);
				}
			} else {
				defaultBrokerException(8806, null);
			}
			return null;
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getAccessLabel");
			throw ex;
		}
	}

	/**
	 * Returns the client's connection SSL encryption level.
	 * @return the client's SSL level
	 * @exception BrokerException Generated by error.
	 */
	public int getClientSSLEncryptionLevel() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(8633, 1230);
			// Both checks are needed: SSL must be enabled on the connection and the SSL object
			// must exist. Otherwise a bad-state error is raised instead of a NullPointerException.
			if (!conn.ssl_enabled || conn.ssl == null) {
				throw new BrokerBadStateException(8634, 1005);
			}
			return conn.getClientSSLEncryptionLevel();
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getClientSSLEncryptionLevel");
			throw ex;
		}
	}
	
	/**
	 * Returns the Broker's SSL certificate for this connection.
	 * @return the SSL certificate of this BrokerConnection.
	 * @exception BrokerException Generated by error.
	 */
	public BrokerSSLCertificate getBrokerSSLCertificate() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(8635, 1230);
			if (!conn.ssl_enabled || conn.ssl == null) {
				throw new BrokerBadStateException(8636, 1005);
			}
			return new BrokerSSLCertificate(conn.ssl.client_socket.getCertificate());
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getBrokerSSLCertificate");
			throw ex;
		}
	}

	/**
	  * Retrieves the scope names from the Broker for this client.
	  * @return An array of Strings representing the scope names.
	  * @exception BrokerNoPermissionException If there is insufficient permission to retrieve the names.
	  * @exception BrokerException Generated by error.
	  */
	public String[] getScopeNames() throws BrokerException {
		try {
			if (!connected) throw new BrokerInvalidClientException(7124, 1230);
			int req_id = sendWithReconnect("etfams", "\n", null);
			BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(7125, 1450);
			} else if (reply.reply_type == 2) {
				return parseNameList(reply.reply_string);
			} else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(7126, 1373, "");
				} else {
					defaultBrokerException(7552, reply);
				}
			} else {
				defaultBrokerException(7553, null);
			}
			return null;
		} catch(BrokerException ex) {
			ex.tag("BrokerClient.getScopeNames");
			throw ex;
		}
	}

  /**
   * This client sends text commands over conn for session sess_id. Every request method first
   * requires connected, then sends through sendWithReconnect, and waits for the reply carrying the
   * returned req_id.
   */

    /**
     * Get the list of event type names from the connected
     * Broker.<P>
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getEventTypeNames() throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(7127, 1230);
	    int req_id = sendWithReconnect("etnames", "\n", null);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(7128, 1450);
	    // In every reply check here, reply_type 2 means success, and reply_type 1 means an error
	    // whose err_code picks the exception. err_code 13 is mapped to BrokerNoPermissionException
	    // throughout.
	    if (reply.reply_type == 2) {
		return parseNameList(reply.reply_string);
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(7129, 1373, "");
		} else
		    defaultBrokerException(7554, reply);
	    } else
		defaultBrokerException(7555, null);
	    // This is reached only if defaultBrokerException returns without throwing. Java needs the
	    // return because that call is ordinary code.
	    return null;
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeNames");
	    throw ex;
	}
    }

    /**
     * Get the list of event type names from the connected
     * Broker.<P>
     * If a scope_name is supplied, only the list of names under that point in the hierarchy
     * will be returned.  The scope is in dot-notation.
     * For example, "weather.thunder".  If the scope name does not exist,
     * {@link BrokerUnknownEventTypeException BrokerUnknownEventTypeException} is thrown.
     *<p>  This is an overloaded version of getEventTypeNames that includes
     * the String scope_name.
     * 
     * @param scope_name a dot-notation
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getEventTypeNames(String scope_name) throws BrokerException
    {
	try {
	    return getEventTypeNamesInternal(scope_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeNames");
	    throw ex;
	}
    }
    /**
     * The Internal methods do not tag exceptions. Their public wrappers and composite callers such
     * as getCanPublishTypeDefs tag each exception once with their own name.
     */
    String[] getEventTypeNamesInternal(String scope_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7130, 1230);
	if (scope_name == null)
	    throw new BrokerNullParameterException(7131, 1400, "scope_name");
	// An empty scope is sent as "{}" so the request still carries a scope token after the space.
	if (scope_name.equals("")) scope_name = "{}";
	else if (!BrokerPacked.isValidEventString(scope_name))
	    throw new BrokerUnknownEventTypeException(7814, 1491, scope_name);
	int req_id = sendWithReconnect("etnames", " " + scope_name + "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7132, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7133, 1373, "");
	    } else if (reply.err_code == 108) {
		throw new BrokerUnknownEventTypeException(7134, 1491, scope_name);
	    } else
		defaultBrokerException(7556, reply);
	} else
	    defaultBrokerException(7557, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to publish on
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getCanPublishNames() throws BrokerException
    {
	try {
	    return getCanPublishNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanPublishNames");
	    throw ex;
	}
    }
    String[] getCanPublishNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7135, 1230);
	int req_id = sendWithReconnect("etcanpub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7136, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7137, 1373, "");
	    } else
		defaultBrokerException(7558, reply);
	} else
	    defaultBrokerException(7559, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to subscribe to
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getCanSubscribeNames() throws BrokerException
    {
	try {
	    return getCanSubscribeNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanSubscribeNames");
	    throw ex;
	}
    }
    String[] getCanSubscribeNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7138, 1230);
	int req_id = sendWithReconnect("etcansub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7139, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7140, 1373, "");
	    } else
		defaultBrokerException(7560, reply);
	} else
	    defaultBrokerException(7561, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to log publish events on.
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getLogPublishNames() throws BrokerException
    {
	try {
	    return getLogPublishNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getLogPublishNames");
	    throw ex;
	}
    }
    String[] getLogPublishNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9668, 1230);
	// Log-publish names need broker version 3 or later. The check runs before anything is sent.
	if (getBrokerVersionNumber() < 3)
	    throw new BrokerIncompatibleVersionException(9669, 1390);
	int req_id = sendWithReconnect("etlogpub", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(9670, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(9671, 1373, "");
	    } else
		defaultBrokerException(9672, reply);
	} else
	    defaultBrokerException(9673, null);
	return null;
    }

    /**
     * Get the list of event type names that this Client is able to log acknowledge events on.
     * @return An array of event type names
     * @exception BrokerException Something went wrong while getting the names
     */
    public String[] getLogAcknowledgeNames() throws BrokerException
    {
	try {
	    return getLogAcknowledgeNamesInternal();
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getLogAcknowledgeNames");
	    throw ex;
	}
    }
    String[] getLogAcknowledgeNamesInternal() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9674, 1230);
	if (getBrokerVersionNumber() < 3)
	    throw new BrokerIncompatibleVersionException(9675, 1390);
	int req_id = sendWithReconnect("etlogack", "\n", null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(9676, 1450);
	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(9677, 1373, "");
	    } else
		defaultBrokerException(9678, reply);
	} else
	    defaultBrokerException(9679, null);
	return null;
    }

    /**
     * Get the event logging state of the Broker that is connected to the Broker Client.
     * @return <code>true</code> if logging is enabled, <code>false</code> if disabled.
     * @exception BrokerIncompatibleVersionException The Broker version number does not support server-based eventlogging.
     * @exception BrokerFailureException The Broker refused the request
     * @exception BrokerTimeoutException the command timed out
     * @exception BrokerException Something went wrong while getting the server log state
     */
    public boolean getEventLogging() throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(9662, 1230);
	// Event-logging state needs broker version 2 or later.
	if (getBrokerVersionNumber() < 2)
	    throw new BrokerIncompatibleVersionException(9663, 1390);
	try {
	    int req_id = sendWithReconnect("el.getenabled", "\n", null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(9664, 1450);
	    if (reply.reply_type == 2) {
		// Only a reply string starting with "1" counts as enabled. A null or any other string
		// gives false.
		if (reply.reply_string != null && reply.reply_string.startsWith("1"))
		    return true;
		return false;
	    }
	    if (reply.reply_type == 1) {
		if (reply.err_code == 12)
		    throw new BrokerFailureException(9665, 1012);
		defaultBrokerException(9666, reply);
	    } else
		defaultBrokerException(9667, null);
	    return false;
	} catch (BrokerException ex) {
	    ex.tag("BrokerAdminClient.getEventLoggingState");
	    throw ex;
	}
    }

    /**
     * Get the definition of the specified event type from the connected
     * Broker.<P>
     * @param event_type_name the fully scoped name of the event type to get the definition for
     * @return The event type definition
     * @exception BrokerException Something went wrong while getting the type definition
     */
    public BrokerTypeDef getEventTypeDef(String event_type_name) throws BrokerException
    {
	try {
	    return getEventTypeDefInternal(event_type_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeDef");
	    throw ex;
	}
    }
    BrokerTypeDef getEventTypeDefInternal(String event_type_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7141, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7142, 1400, "event_type_name");
	try {
	    // The cache is consulted first. A cache exception counts as a miss and the lookup falls
	    // through to the broker.
	    BrokerTypeDef def = BrokerTypeCache.getTypeCache(this).getTypeDef(event_type_name);
	    if (def != null) return def;
	} catch (BrokerException ex) {} // not found in cache
	String[] st = new String[1];
	st[0] = event_type_name;
	// want_errs is true so an unknown type or a refused permission throws here instead of leaving
	// a null in the single slot.
	BrokerTypeDef defs[] = getEventTypeDefsInternal(st, true);
	return defs[0];
    }

    /**
     * Get the definition of the specified event types from the connected
     * Broker.<P>
     * This version allows multiple type names to be processed at once.
     * 
     * @param event_type_names an array of type names to get definitions for
     * @return An array of event types definitions, in the same order as the
     * event type names provided.  If one of the specified types is not found, <code>null</code>
     * is inserted in the array;  an exception is <b>not</b> thrown.  Check for <code>null</code>
     * when processing the array.
     * @exception BrokerException Something went wrong while getting the type definitions
    */
    public BrokerTypeDef[] getEventTypeDefs(String[] event_type_names) throws BrokerException
    {
	try {
	    return getEventTypeDefsInternal(event_type_names, false);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeDefs");
	    throw ex;
	}
    }
    BrokerTypeDef[] getEventTypeDefsInternal(String[] event_type_names, boolean want_errs) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7143, 1230);
	if (event_type_names == null)
	    throw new BrokerNullParameterException(7144, 1400, "event_type_names");
	// Every element is checked for null before any cache lookup or request, so one null rejects
	// the whole call.
	for (int i=0; i<event_type_names.length; i++)
	    if (event_type_names[i] == null)
		throw new BrokerNullParameterException(7145, 1400, "event_type_names[?]");
	boolean need_def = false;
	BrokerTypeDef[] defs = new BrokerTypeDef[event_type_names.length];
	BrokerTypeCache cache = BrokerTypeCache.getTypeCache(this);
	StringBuffer buf = new StringBuffer();
	for (int i=0; i<event_type_names.length; i++) {
	    try {
		defs[i] = cache.getTypeDef(event_type_names[i]);
	    } catch (BrokerException ex) {defs[i] = null;} // not a valid entry in cache
	    if (defs[i] == null) {
		need_def = true;
		// An invalid name is sent as a placeholder token so it cannot break the space-separated
		// request line. Its slot stays null unless a reply name equals it.
		if (!BrokerPacked.isValidEventString(event_type_names[i]))
		    buf.append(" 0bad");
		else
		    buf.append(" " + event_type_names[i]);
		
	    }
	}
	buf.append("\n");
	// When every name was found in the cache, no request is sent. An empty input array also ends
	// here and returns an empty array.
	if (!need_def) return defs;

	int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null) 
	    throw new BrokerTimeoutException(7146, 1450);
	if (reply.reply_type == 2) {

	    int pos = 0;
	    // reply: count, then per type: name, storage type, storage size, ttl, type code, description
	    int e = BrokerConnection.findNumericParamEnd(reply.reply_string, pos); 
	    int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, e); 
	    pos = e+1;
	    for (int i=0; i<count; i++) {
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //type_name
		String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //storage_type_st
		String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //storage_size
		// The storage size is parsed only to move pos past it; the value is not kept.
		BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;

		// These defaults stand whenever the storage string is null, too short, or matches no known
		// letter or table entry.
		int storage_type = 2;
		int validation_type = 1;
		// Brokers below version 3 send the storage type as one whole token matched against
		// storage_type_strings. Version 3 and later read a storage letter at index 1 and an
		// optional validation letter at index 2. For example, "-pN" gives storage_type 2 and
		// validation_type 3, and "-g" gives storage_type 3 with validation_type left at 1.
		if (getBrokerVersionNumber() < 3) {
		    for (int j=1; j<=3; j++)
			if (storage_type_strings[j].equals(storage_type_st)) {
			    storage_type = j;
			    break;
			}
		} else {
		    if (storage_type_st != null && storage_type_st.length() > 1) {
			char st = storage_type_st.charAt(1);
			if (st == 'g') storage_type = 3;
			else if (st == 'p') storage_type = 2;
			else if (st == 'v') storage_type = 1;
			if (storage_type_st.length() > 2) {
			    char vt = storage_type_st.charAt(2);
			    if (vt == 'N') validation_type = 3;
			    else if (vt == 'O') validation_type = 2;
			}
		    }
		}

		e = BrokerConnection.findNumericParamEnd(reply.reply_string, pos); //ttl
		int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, e); 
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //type_code
 		String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;
		e = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos); //desc
		String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
		pos = e+1;

		// Replies are matched to request slots by name, not by position. A name asked for twice
		// fills both slots, and any name the reply leaves out keeps whatever the cache gave, which
		// may be null.
		for (int j=0; j<event_type_names.length; j++) {
		    if (event_type_names[j] != null && event_type_names[j].equals(type_name)) {
			defs[j] = cache.newTypeDefFromCode(type_code, storage_type, validation_type, ttl, desc);
		    }
		}	    
	    }
	    return defs;
	} else if (reply.reply_type == 1) {
	    // With want_errs the exception names only the first requested type, whichever one the
	    // broker rejected. Without want_errs the partly filled array is returned, holding cached
	    // hits and nulls.
	    if (reply.err_code == 53) {
		if (want_errs)
		    throw new BrokerUnknownEventTypeException(7147, 1490, event_type_names[0]);
		else
		    return defs;
	    } else if (reply.err_code == 13) {
		if (want_errs)
		    throw new BrokerNoPermissionException(7148, 1373, event_type_names[0]);
		else
		    return defs;
	    } else {
		defaultBrokerException(7562, reply);
		defaultBrokerException(7563, reply);
	    }
	} else {
	    defaultBrokerException(7564, null);
	}
	return null;
    }

    /**
     * Get the type definitions for all event types from the connected
     * Broker that this Client is able to publish on.
     * @return An array of  {@link BrokerTypeDef} representing the canPublish type 
     * definitions for the Broker that we are connected to
     * @exception BrokerException Something went wrong getting the type definitions
     * @exception BrokerUnknownEventTypeException, BrokerNoPermissionException
     * If an error occurs getting the TypeDefs, these will be thrown
     */
    public BrokerTypeDef[] getCanPublishTypeDefs() throws BrokerException
    {		
	try {
	    String names[] = getCanPublishNamesInternal();
	    // When the can-publish list is empty, getEventTypeDefsInternal sends nothing and returns
	    // an empty array.
	    return getEventTypeDefsInternal( names, true );
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanPublishTypeDefs");
	    throw ex;
	}
    }

    /**
     * Get the type definitions for all event types from the connected
     * Broker that this Client is able to subscribe to. <P>
     * @return An array of  {@link BrokerTypeDef} representing the canSubscribe type
     * definitions for the Broker that we are connected to
     * @exception BrokerException Something went wrong getting the type definitions
     * @exception BrokerUnknownEventTypeException, BrokerNoPermissionException
     * If an error occurs getting the TypeDefs, these will be thrown
     */
    public BrokerTypeDef[]  getCanSubscribeTypeDefs() throws BrokerException
    {		
	try {
	    String names[] = getCanSubscribeNamesInternal();
	    return getEventTypeDefsInternal( names, true );
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getCanSubscribeTypeDefs");
	    throw ex;
	}
    }

    /**
     * Get an event type's infoset from the connected Broker.<P>
     * @param event_type_name the name of event type to get an infoset for
     * @param infoset_name the name of the infoset defined for this type
     * @return a BrokerEvent containing the infoset
     * @exception BrokerException Something went wrong while getting the infoset.
     */
    public BrokerEvent getEventTypeInfoset(String event_type_name, String infoset_name) throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(7149, 1230);
	    if (event_type_name == null)
		throw new BrokerNullParameterException(7150, 1400, "event_type_name");
	    if (infoset_name == null)
		throw new BrokerNullParameterException(7151, 1400, "infoset_name");
	    String[] st = new String[1];
	    st[0] = infoset_name;
	    // want_errs is true so a missing infoset or refused permission throws rather than
	    // returning a null element.
	    BrokerEvent[] events = getEventTypeInfosetsInternal(event_type_name, st, true);
	    return events[0];
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfoset");
	    throw ex;
	}
    }

    /**
     * Get an event type's infosets from the connected Broker.<P>
     * @param event_type_name the name of event type to get an infoset for
     * @param infoset_names the names of the infosets defined for this type
     * @return an array of BrokerEvents containing the infosets requested; 
     * passing in <code>null</code> for the infoset_names will result in all infosets.
     * @exception BrokerException Something went wrong while getting the infosets.
     */
    public BrokerEvent[] getEventTypeInfosets(String event_type_name, String[] infoset_names) throws BrokerException
    {
	try {
	    return getEventTypeInfosetsInternal(event_type_name, infoset_names, false);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfosets");
	    throw ex;
	}
    }
    BrokerEvent[] getEventTypeInfosetsInternal(String event_type_name, String[] infoset_names, boolean want_errs) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7152, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7153, 1400, "event_type_name");
	// A null list means all infosets. The names are first fetched from the broker, which costs one
	// extra round trip and also validates event_type_name.
	if (infoset_names != null) {
	    for (int i=0; i<infoset_names.length; i++)
		if (infoset_names[i] == null)
		    throw new BrokerNullParameterException(7154, 1400, "infoset_names[?]");
	} else
	// get all infoset names from server
	    infoset_names = getEventTypeInfosetNamesInternal(event_type_name);
	// Returning here when there are no names sends no etinfo request at all.
	if (infoset_names == null || infoset_names.length == 0) return new BrokerEvent[0];

        // The event name is validated only after the empty-list return above. An invalid name is
        // therefore not reported when the infoset list is empty.
        if (!BrokerPacked.isValidEventString(event_type_name))
            throw new BrokerUnknownEventTypeException(7815, 1490, event_type_name);

	StringBuffer buf = new StringBuffer();
	buf.append(" " + event_type_name);
	for (int i=0; i<infoset_names.length; i++) {
	    if (infoset_names[i] != null) {
		if (!BrokerPacked.isValidEventString(infoset_names[i]))
		    buf.append(" 0bad");
		else
		    buf.append(" " + infoset_names[i]);
	    }
	}
	buf.append("\n");

	int req_id = sendWithReconnect("etinfo", buf.toString(), null);
	BrokerEvent[] infosets = new BrokerEvent[infoset_names.length];
	int num_received = 0;
	// One request can produce several replies under the same req_id. Each reply that carries data
	// adds one infoset, and a reply whose leading count is 0 ends the loop. Every wait gets the
	// full default_timeout, so the total time can be longer than that.
	while (true) {
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7155, 1450);
	    if (reply.reply_type == 2) {
		int e = BrokerConnection.findNumericParamEnd(reply.reply_string, 0); //got_count
		int count = BrokerConnection.parseNumberFromString(reply.reply_string, 0, e); 
		if (reply.data != null) {
		    infosets[num_received] = BrokerEvent.fromBinData(null, reply.data);
		    num_received++;
		}
		if (count == 0) {
		    // On a normal end the array is trimmed to the infosets actually received. The early
		    // permission and unknown-infoset returns below are not trimmed and may hold trailing
		    // nulls.
		    if (num_received < infosets.length) {
			BrokerEvent[] new_infosets = new BrokerEvent[num_received];
			System.arraycopy(infosets, 0, new_infosets, 0, num_received);
			return new_infosets;
		    } else
			return infosets;
		}
	    } else if (reply.reply_type == 1) {
		if (reply.err_code == 13) {
		    if (want_errs)
			throw new BrokerNoPermissionException(7156, 1373, event_type_name);
		    else
			return infosets;
		} else if (reply.err_code == 53) {
		    // An unknown event type always throws, whatever the value of want_errs.
		    throw new BrokerUnknownEventTypeException(7157, 1490, event_type_name);
		} else if (reply.err_code == 49) {
		    if (want_errs)
			throw new BrokerUnknownInfosetException(7158, 1500, event_type_name, infoset_names[0]);
		    else
			return infosets;
		} else {
		    defaultBrokerException(7565, reply);
		}
	    } else
		defaultBrokerException(7566, null);
	}
    }

    /**
     * Get an event type's infoset names defined for this event type.
     * @param event_type_name the name of event type to get an infoset names for.
     * @return an array of infoset names as Strings.
     * @exception BrokerException Something went wrong while getting the infoset names.
     */
    public String[] getEventTypeInfosetNames(String event_type_name) throws BrokerException
    {
	try {
	    return getEventTypeInfosetNamesInternal(event_type_name);
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getEventTypeInfosetNames");
	    throw ex;
	}
    }
    String[] getEventTypeInfosetNamesInternal(String event_type_name) throws BrokerException
    {
	if (!connected)
	    throw new BrokerInvalidClientException(7159, 1230);
	if (event_type_name == null)
	    throw new BrokerNullParameterException(7160, 1400, "event_type_name");

        if (!BrokerPacked.isValidEventString(event_type_name))
            throw new BrokerUnknownEventTypeException(7816, 1490, event_type_name);

	int req_id = sendWithReconnect("etkeys", " " + event_type_name + "\n", null);

	BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	if (reply == null)
	    throw new BrokerTimeoutException(7161, 1450);

	if (reply.reply_type == 2) {
	    return parseNameList(reply.reply_string);
	} else if (reply.reply_type == 1) {
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(7162, 1373, event_type_name);
	    } else if (reply.err_code == 53) {
		throw new BrokerUnknownEventTypeException(7163, 1490, event_type_name);
	    } else {
		defaultBrokerException(7567, reply);
	    }
	} else
	    defaultBrokerException(7568, null);
	return null;
    }

    /**
     * Get the Broker client's infoset.
     * 
     * @return ClientInfoset as a BrokerEvent; an empty "client_infoset" event if none has been set.
     * @exception BrokerException Something went wrong while getting the infoset.
     * @exception BrokerInvalidClientException - Client not yet connected to a Broker
     * @see #setClientInfoset */
    public BrokerEvent getClientInfoset() throws BrokerException
    {
	try {
	    if (!connected) {
		throw new BrokerInvalidClientException(7164, 1230);
		}
	    int req_id = sendWithReconnect("cl.getinfo", "\n", null);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(7165, 1450);
	    if (reply.reply_type == 2) {

		// there may not be a clientInfoset set yet...
		if (reply.data == null)
		    return new BrokerEvent(null, "client_infoset");
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
		defaultBrokerException(7569, reply);
	    else
		defaultBrokerException(7570, null);
	    return null;

	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.getClientInfoset");
	    throw ex;
	}
    }

    /**
     * Set the Broker client's infoset.
     * @param infoset an instance of a client infoset
     * @exception BrokerInvalidClientException - Client not yet connected to a Broker
     * @exception BrokerException Something went wrong while setting the infoset.
     * @exception BrokerInvalidEventTypeNameException - The infoset's type name is not a valid infoset name
     * @see #getClientInfoset
    */
    public void setClientInfoset(BrokerEvent infoset) throws BrokerException
    {
	try {
	    if (!connected)
		throw new BrokerInvalidClientException(8502, 1230);
	    if (infoset == null)
		throw new BrokerNullParameterException(8506, 1400, "infoset");
	    String infoset_name = infoset.getTypeName();
	    // The infoset's type name must pass the infoset-name check before it is serialised or
	    // sent.
	    if (!BrokerPacked.isValidInfosetString(infoset_name))
		throw new BrokerInvalidEventTypeNameException(9023, 1276, infoset_name);
	    byte data[] = infoset.toBinData();
	    StringBuffer buf = new StringBuffer();
	    // The header is "." followed by the byte count, with the binary body passed separately to
	    // sendWithReconnect. For 120 bytes of data the header is ".120       \n".
	    buf.append("." + data.length);
	    buf.append("       \n");
	    int req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);
	    BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
	    if (reply == null) 
		throw new BrokerTimeoutException(8503, 1450);
	    // Any reply_type 2 counts as success, and its content is ignored.
	    if (reply.reply_type != 2) {
		if (reply.reply_type == 1)
		    defaultBrokerException(8504, reply);
		else
		    defaultBrokerException(8505, null);
	    }
	} catch (BrokerException ex) {
	    ex.tag("BrokerClient.setClientInfoset");
	    throw ex;
	}
    }

  /**
   * A connection to the broker.
   */

    /**
     * Turn automatic or manual control label management on or off.
     * @param enabled If true, enable automatic control label
     * management. If false, disable automatic control label management.
     */
    public void setAutomaticControlLabel(boolean enabled)
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8847, 1230);
            // The parameter is sent as " true\n" or " false\n".
            int req_id = sendWithReconnect("cl.ctrllabel", " " + enabled + "\n", null);
            BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);
            // A null reply means nothing arrived within default_timeout.
            if (reply == null)
                throw new BrokerTimeoutException(8843, 1450);
            // Type 1 is an error reply mapped by err_code, type 2 is success, and any other type
            // is unexpected.
            if (reply.reply_type == 1) {
                if (reply.err_code == 303)
                    throw new BrokerNoPermissionException(8849, 1388);
                else if (reply.err_code == 304)
                    throw new BrokerBadStateException(8850, 1006);
                else if (reply.err_code == 300)
                    throw new BrokerFailureException(8851, 1018);
                else if (reply.err_code == 301)
                    throw new BrokerFailureException(8852, 1018);
                else if (reply.err_code == 302)
                    throw new BrokerFailureException(8853, 1019);
                else
                    defaultBrokerException(8844, reply);
            }
            else if (reply.reply_type != 2)
                defaultBrokerException(8845, null);
        }
        catch (BrokerException ex) {  ex.tag("BrokerClient.setAutomaticControlLabel");  throw ex;  }

    }

    /**
     * Register a connection callback object.
     * @param obj A reference to the connection callback object to
     * register.  The argument may be null.  This method will throw
     * an exception if the client is not connected.
     * @param client_data Additional data stored with the callback, or null.
     */
    public void registerConnectionCallback(BrokerConnectionCallback obj, Object client_data)
        throws BrokerException
    {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8544, 1230);
            // Locked so a reader never sees the object from one registration paired with the data
            // from another.
            synchronized(this) {
                conn_cb_obj = obj;
                conn_cb_data = client_data;
            }
        }
        catch (BrokerException ex) {  ex.tag("BrokerClient.registerConnectionCallback");  throw ex;  }
    }

    /**
     * Get the default broker port number.
     */
    public static int getDefaultBrokerPort()
    {
        return default_port;
    }

    /**
     * Set the default client message timeout.  If a broker does not
     * reply within this time, an error will be returned.
     * @return The previous timeout value is returned.  A value below -1
     * is treated as -1.  By default, the timeout interval is 30 seconds.
     */
    public static int setDefaultClientTimeout(int msecs)
    {
        // The previous value is returned unchanged, even if the new one is clamped.
        int timeout = default_timeout;
        if (msecs < -1)
            msecs = -1;
        default_timeout = msecs;
        return timeout;
    }

    public static String[] getPlatformInfoKeys()
    {
        String[] keys = new String[platform_keys.length];
        // Returns a copy, so callers cannot alter the shared key table.
        System.arraycopy(platform_keys, 0, keys, 0, platform_keys.length);
        return keys;
    }

    public static String getPlatformInfo(String key)
        throws BrokerException
    {
        try {
            if (key == null)
                throw new BrokerNullParameterException(7166, 1400, "key");
            synchronized(platform_lock) {
                for (int i = 0; i < platform_keys.length; i++)
                    if (platform_keys[i].equals(key))
                        return platform_values[i];
            }
            // Reached only when no key matched; the lock has already been released.
            throw new BrokerUnknownKeyException(7167, 1510, key);
        }
        catch (BrokerException ex) {  ex.tag("BrokerClient.getPlatformInfo");  throw ex;  }
    }

    public static void setPlatformInfo(String key, String value)
        throws BrokerException
    {
        try {
            if (key == null)
                throw new BrokerNullParameterException(7168, 1400, "key");
            if (value == null)
                throw new BrokerNullParameterException(7169, 1400, "value");
            // Keys go into the init command unquoted and separated by spaces, so a space would
            // break that command.
            if (!BrokerPacked.isFreeOfSpaces(key))
                throw new BrokerInvalidPlatformKeyException(7817, 1650, key);
            synchronized(platform_lock) {
                int i;
                // If no key matches, i ends equal to the old length, which is the slot the new
                // entry takes.
                for (i = 0; i < platform_keys.length; i++)
                    if (platform_keys[i].equals(key)) {
                        if (!platform_settable[i])
                            throw new BrokerNoPermissionException(7170, 1380, key);
                        platform_values[i] = value;
                        return;
                    }
                // All three arrays grow by one and are swapped together under the lock.
                String[] new_keys = new String[platform_keys.length + 1];
                String[] new_values = new String[platform_keys.length + 1];
                boolean[] new_settable = new boolean[platform_keys.length + 1];
                System.arraycopy(platform_keys, 0, new_keys, 0, platform_keys.length);
                System.arraycopy(platform_values, 0, new_values, 0, platform_keys.length);
                System.arraycopy(platform_settable, 0, new_settable, 0, platform_keys.length);
                platform_keys = new_keys;
                platform_values = new_values;
                platform_settable = new_settable;
                platform_keys[i] = key;
                platform_values[i] = value;
                // Keys added through this method can always be changed again later.
                platform_settable[i] = true;
            }
        }
        catch (BrokerException ex) {  ex.tag("BrokerClient.setPlatformInfo");  throw ex;  }
    }

    private void initDescriptor(BrokerConnectionDescriptor desc)
        throws BrokerException
    {
        if (desc != null) {
            descriptor = new BrokerConnectionDescriptor(desc);
            // parsePort overwrites host_name with the bare host, so host_name must still hold the
            // raw "host:port" text here. A second call would lose the port and fall back to the
            // default.
            if (descriptor.getSSLCertificateFile() != null) {
                BrokerSSLInfo ssl_info = descriptor.getSSLInfo();
                if (ssl_info.dist_name != null)
                    parsePort(host_name, true, true);
                else
                    parsePort(host_name, true, false);
            }
            else
                parsePort(host_name, false, false);
        }
        else {
            descriptor = null;
            parsePort(host_name, false, false);
        }
        next_sub_id = 1;
    }

    private void initClient(boolean create_it, boolean use_client_id)
        throws BrokerException
    {
        boolean conn_share = true;
        int conn_share_limit = -1;
        boolean state_share = false;
        String shared_event_ordering = "Publisher";
        String access_label_hint = null;
        BrokerSSLInfo ssl_info = null;
        boolean forced_reconnect = false;
        boolean redelivery_count = false;
        boolean redelivery_count_auto = false;

        String posix_locale = getPOSIXLocaleFromJava(
            descriptor != null ? descriptor.getLocale() : Locale.getDefault());

        if (descriptor != null) {
            conn_share = descriptor.getConnectionShare();
            conn_share_limit = descriptor.getConnectionShareLimit();
            state_share = descriptor.getStateShare();
            forced_reconnect = descriptor.getForcedReconnect();
            redelivery_count = descriptor.getRedeliveryCountEnabled();
            redelivery_count_auto = descriptor.getAutomaticRedeliveryCount();
            if (state_share) {
                // A shared-state client may not also ask for forced reconnect.
                if (forced_reconnect)
                    throw new BrokerOutOfRangeException(9655, 2110, "state_share");
                shared_event_ordering = descriptor.getSharedEventOrdering();
            }
            if (descriptor.getSSLCertificateFile() != null)
                ssl_info = descriptor.getSSLInfo();
            if (ssl_info != null
                    && ssl_info.cert_file != null
                    && ssl_info.dist_name != null
                    && ssl_info.access_label_hint != null) {
                access_label_hint = ssl_info.access_label_hint;
                // An empty hint is treated as no hint and is left out of the init command.
                if (access_label_hint.length() == 0)
                    access_label_hint = null;
            }
        }

        BrokerConnection new_conn;
        try {
            new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
            new_conn.setBrokerName(broker);
        }
        catch (BrokerNotRunningException e) {
            // Rethrown with the host and the port as given, not the SSL-adjusted one.
            if (e.getMinorCode() == 1021) {
                throw new BrokerNotRunningException
                    (9365, 1021, host_name, base_port);
            }
            else
                throw e;
        }
        if (new_conn.ssl != null) {
            AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
            // Certificate dates are in seconds, so they are scaled to milliseconds before
            // comparing with the clock.
            long begin_t = cert.getBeginDate() * 1000L;
            long end_t = cert.getEndDate() * 1000L;
            long current_t = System.currentTimeMillis();
            if ((begin_t > current_t) || (end_t < current_t)) {
                // The connection is released before throwing, so a rejected certificate does not
                // keep it referenced.
                new_conn.release();
                throw new BrokerSecurityException(7753, 1439, host_name);
            }
        }

        // Zero means this client has never had a session; this decides registration and which
        // session to clear on the old connection.
        int old_sess_id = sess_id;
        try {
            startSession(new_conn, create_it, state_share, shared_event_ordering,
                         access_label_hint, use_client_id, forced_reconnect,
                         redelivery_count, redelivery_count_auto, posix_locale);
        }
        catch (BrokerCommFailureException ex) {
            // Only a closed connection (minor code 1050) earns exactly one retry on a fresh
            // connection. Any other failure releases and rethrows.
            if (ex.getMinorCode() != 1050) {
                new_conn.release();
                throw ex;
            }
            new_conn.release();
            try {
                new_conn = BrokerConnection.getConnection(host_name, port, descriptor);
                new_conn.setBrokerName(broker);
            }
            catch (BrokerNotRunningException e) {
                if (e.getMinorCode() == 1021) {
                    throw new BrokerNotRunningException
                        (6151, 1021, host_name, base_port);
                }
                else
                    throw e;
            }
            if (new_conn.ssl != null) {
                AwSSLCertificate cert = new_conn.ssl.client_socket.getCertificate();
                long begin_t = cert.getBeginDate() * 1000L;
                long end_t = cert.getEndDate() * 1000L;
                long current_t = System.currentTimeMillis();
                if ((begin_t > current_t) || (end_t < current_t)) {
                    new_conn.release();
                    throw new BrokerSecurityException(8994, 1439, host_name);
                }
            }
            // This try sits inside a catch block, so the sibling catch below does not cover it; it
            // releases the connection itself.
            try {
                startSession(new_conn, create_it, state_share, shared_event_ordering,
                             access_label_hint, use_client_id, forced_reconnect,
                             redelivery_count, redelivery_count_auto, posix_locale);
            }
            catch (BrokerException ex2) {
                new_conn.release();
                throw ex2;
            }
        }
        catch (BrokerException ex) {
            new_conn.release();
            throw ex;
        }

        // Only the first successful session registers the client. Reconnects reuse the existing
        // slot.
        if (old_sess_id == 0) {
            synchronized(clients_lock) {
                int i;
                for (i = 0; i < clients.length; i++)
                    if (clients[i] == null)
                        break;
                if (i >= clients.length) {
                    BrokerClient[] new_clients = new BrokerClient[clients.length + 5];
                    System.arraycopy(clients, 0, new_clients, 0, clients.length);
                    clients = new_clients;
                }
                clients[i] = this;
            }
        }

        // The old connection is released and its session cleared only after the new session
        // exists, so a failed reconnect leaves the old one in place.
        if (conn != null) {
            conn.release();
            conn.clearSession(old_sess_id);
        }
        conn = new_conn;
        connected = true;
        dead_session = false;
        // Request numbering restarts at 1 for every new session.
        next_req_id = 1;
        event_req_id = 0;
        pending_checkevents = false;
        check_events_blocked = false;

        // Callbacks registered for this client are moved to the new session and connection.
        synchronized(callbacks_lock) {
            for (int i = 0; i < callbacks.length; i++) {
                if (callbacks[i] != null && callbacks[i].client == this) {
                    callbacks[i].sess_id = sess_id;
                    callbacks[i].conn = conn;
                }
            }
        }

        // The access label request happens only when creating a client over SSL with a
        // distinguished name. A failure here does not undo the session.
        if (create_it && ssl_info != null && ssl_info.dist_name != null) {
            try {  requestAccessLabel(ssl_info.access_label_hint);  }
            catch (BrokerException ex) { /* OK if this fails */ }
        }
    }

    // SSL connections use the port one below the base port, or two below
    // when a distinguished name is given.
    private void parsePort(String broker_host, boolean is_ssl, boolean has_dist_name)
        throws BrokerException
    {
        try {
            int index = broker_host.indexOf(':');
            if (index >= 0) {
                host_name = broker_host.substring(0, index);
                if (host_name.length() == 0)
                    host_name = "localhost";
                String port_string = broker_host.substring(index + 1);
                char[] port_chars = port_string.toCharArray();
                for (int i = 0; i < port_chars.length; i++) {
                    if (!Character.isDigit(port_chars[i]))
                        throw new BrokerInvalidPortException(8965, 1661, port_string);
                }
                try {
                    // Example: "host:7000" gives base_port 7000 and port 7000, or 6999 with SSL,
                    // or 6998 with SSL and a distinguished name.
                    base_port = Integer.parseInt(port_string);
                    port = base_port;
                    if (is_ssl) {
                        if (has_dist_name)
                            port -= 2;
                        else
                            port -= 1;
                    }
                }
                catch (Exception ex) {
                    // Reached, for example, with "host:" (an empty port string) or a digit string
                    // too large for an int; the default port is used.
                    base_port = default_port;
                    if (is_ssl) {
                        if (has_dist_name)
                            port = default_port - 2;
                        else
                            port = default_port - 1;
                    }
                    else
                        port = default_port;
                }
                // Example: "host:1" with SSL gives port 0, which is rejected.
                if (port < 1)
                    throw new BrokerInvalidPortException(8980, 1660);
                return;
            }
        }
        catch (BrokerException ex) {  throw ex;  }
        catch (Exception ex) { /* OK to fall through */ }

        // No colon: the whole string is the host, and an empty one becomes "localhost".
        host_name = broker_host;
        if (host_name.length() == 0)
            host_name = "localhost";
        base_port = default_port;
        if (is_ssl) {
            if (has_dist_name)
                port = default_port - 2;
            else
                port = default_port - 1;
        }
        else
            port = default_port;
        if (port < 1)
            throw new BrokerInvalidPortException(8981, 1660);
    }

    /**
     * Expects a count followed by that many quoted strings, skipping one separator character after
     * each. A count of zero gives an empty array.
     */
    static String[] parseNameList(String st)
    {
        int pos = 0;
        int end = BrokerConnection.findNumericParamEnd(st, pos);
        int count = BrokerConnection.parseNumberFromString(st, pos, end);
        pos = end + 1;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            end = BrokerConnection.findQuotedStringEnd(st, pos);
            names[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
            pos = end + 1;
        }
        return names;
    }

    // startSession - this method starts a new session with the broker.
    // It is called by initClient.
    //
    private void startSession(BrokerConnection new_conn, boolean create_it,
                              boolean state_share, String shared_event_ordering,
                              String access_label_hint, boolean use_client_id,
                              boolean forced_reconnect, boolean redelivery_count,
                              boolean redelivery_count_auto, String posix_locale)
        throws BrokerException
    {
        // Validate the strings.
        if (use_client_id && id != null && !BrokerPacked.isPrintable(id))
            throw new BrokerInvalidClientIdException(7818, 1240);
        if (group != null && (!BrokerPacked.isPrintable(group) || group.length() < 1))
            throw new BrokerUnknownClientGroupException(7819, 1470, group);
        if (broker != null && broker.length() < 1)
            throw new BrokerUnknownBrokerNameException(7821, 1460, broker, host_name, base_port);
        if (app != null && !BrokerPacked.isPrintable(app))
            throw new BrokerInvalidNameException(7820, 1630);

        String cmd;
        int req_id;
        synchronized(clients_lock) {
            // Taken from the counter shared by all clients, because no session exists yet to
            // number requests per client.
            req_id = next_client_req_id;
            next_client_req_id++;
        }
        BrokerReply reply;
        // protocol_version holds an index into PROTOCOL_VERSIONS, not a version number.
        protocol_version = PROTOCOL_VERSIONS.length - 1;

        // Retry with older protocol versions until the broker accepts one.
        for (;;) {
            StringBuffer buf = new StringBuffer(128);
            buf.append("init " + PROTOCOL_VERSIONS[protocol_version] + " " + req_id + " ");
            appendQuoted(buf, broker);
            buf.append(" ");
            if (create_it)
                buf.append("new ");
            else
                buf.append("get ");
            if (use_client_id)
                appendQuoted(buf, id);
            else
                appendQuoted(buf, null);
            buf.append(" ");
            appendQuoted(buf, group);
            buf.append(" ");
            appendQuoted(buf, app);
            if (state_share) {
                buf.append(" -shared_queue");
                // "Publisher" is the default ordering and is never sent.
                if (!shared_event_ordering.equals("Publisher")) {
                    buf.append(" -event_order ");
                    buf.append(shared_event_ordering);
                }
            }
            if (access_label_hint != null) {
                buf.append(" -label-hint ");
                appendQuoted(buf, access_label_hint);
            }
            if (forced_reconnect)
                buf.append(" -forced_reconnect");
            if (redelivery_count) {
                buf.append(" -redelivery_count");
                if (redelivery_count_auto)
                    buf.append(" Automatic");
                else
                    buf.append(" Manual");
            }

            // If this is a new connection, and connection timers are different, set them here.
            if (new_conn.ref_count == 1
                    && (new_conn.descriptor.getMaxResponseTime() != Integer.MAX_VALUE
                        || new_conn.descriptor.getKeepAlivePeriod() != Integer.MAX_VALUE)) {
                // Index 5 is "6.2", so custom connection timers need the newest protocol.
                if (protocol_version < 5)
                    throw new BrokerIncompatibleVersionException(9980, 2030);
                int KeepAlivePeriod = new_conn.descriptor.getKeepAlivePeriod();
                int MaxResponseTime = new_conn.descriptor.getMaxResponseTime();
                buf.append(" -keep_alive ");
                // Integer.MAX_VALUE means unset and is sent as -1; both values are sent once
                // either one is set.
                buf.append(KeepAlivePeriod == Integer.MAX_VALUE ? -1 : KeepAlivePeriod);
                buf.append(' ');
                buf.append(MaxResponseTime == Integer.MAX_VALUE ? -1 : MaxResponseTime);
            }

            // The locale is sent only at index 5 ("6.2") or above.
            if (protocol_version >= 5) {
                buf.append(" -locale ");
                appendQuoted(buf, posix_locale);
            }

            // append platform information
            synchronized(platform_lock) {
                // The key count comes first, then each unquoted key with its quoted value.
                buf.append(" " + platform_keys.length);
                for (int i = 0; i < platform_keys.length; i++) {
                    buf.append(" ");
                    buf.append(platform_keys[i]);
                    buf.append(" ");
                    appendQuoted(buf, platform_values[i]);
                }
            }

            buf.append("\n");
            cmd = buf.toString();
            new_conn.send(cmd, (byte[])null);
            // Session 0 is used because the broker has not assigned a session yet.
            try  {  reply = getReply(new_conn, 0, req_id, default_timeout);  }
            catch (BrokerConnectionClosedException ex) {
                if (new_conn.isProtocolMismatch())
                    throw new BrokerIncompatibleVersionException(7171, 1200);
                else
                    throw new BrokerCommFailureException(7172, 1050, host_name, base_port);
            }
            if (reply == null)
                throw new BrokerTimeoutException(7173, 1452, host_name, base_port);
            // Error 24 rejects the protocol. The reply text is searched for a supported version
            // string, stepping down from the current index, and init is resent with the first one
            // found.
            if (reply.reply_type == 1 && reply.err_code == 24) {
                while (protocol_version >= 0) {
                    if (reply.reply_string.indexOf(PROTOCOL_VERSIONS[protocol_version]) < 0)
                        protocol_version--;
                    else
                        break;
                }
                if (protocol_version < 0)
                    throw new BrokerIncompatibleVersionException(9271, 1201);
                continue;
            }
            else
                break;
        }
        // The reply holds the client id, group and application as consecutive quoted strings,
        // which replace the requested values.
        if (reply.reply_type == 2) {
            int pos = 0;
            int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end;
            end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
            group = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            pos = end;
            app = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
            sess_id = reply.sess_id;
        }
        else if (reply.reply_type == 1) {
            if (reply.err_code == 72)
                throw new BrokerClientContentionException(7174, 1030, id);
            else if (reply.err_code == 104)
                throw new BrokerClientExistsException(7175, 1040, id);
            else if (reply.err_code == 75)
                throw new BrokerClientContentionException(7176, 1031, id);
            else if (reply.err_code == 45) {
                // The message differs depending on whether a broker name was given.
                if (broker != null && broker.length() != 0)
                    throw new BrokerUnknownBrokerNameException(7178, 1460, broker, host_name, base_port);
                else
                    throw new BrokerUnknownBrokerNameException(7177, 1461, host_name, base_port);
            }
            else if (reply.err_code == 46)
                throw new BrokerUnknownClientIdException(7179, 1480, id);
            else if (reply.err_code == 67)
                throw new BrokerOutOfRangeException(8997, 3429);
            else if (reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(7180, 1470, group);
            else if (reply.err_code == 106)
                throw new BrokerInvalidClientIdException(7181, 1240, id);
            else if (reply.err_code == 21)
                throw new BrokerProtocolException(7182, 1430);
            else if (reply.err_code == 80)
                throw new BrokerNoPermissionException(6152, 1378);
            else if (reply.err_code == 64)
                throw new BrokerNoPermissionException(8988, 2370);
            else if (reply.err_code == 303)
                throw new BrokerNoPermissionException(9124, 1388);
            else if (reply.err_code == 304)
                throw new BrokerBadStateException(9125, 1006);
            else if (reply.err_code == 300)
                throw new BrokerFailureException(9126, 1018);
            else if (reply.err_code == 301)
                throw new BrokerFailureException(9127, 1018);
            else if (reply.err_code == 302)
                throw new BrokerFailureException(9128, 1019);
            else if (reply.err_code == 13) {
                if (broker != null && broker.length() != 0)
                    throw new BrokerNoPermissionException(7185, 1370, broker, host_name, base_port);
                else
                    throw new BrokerNoPermissionException(7184, 1371, host_name, base_port);
            }
            else if (reply.err_code == 22)
                throw new BrokerIncompatibleVersionException(6431, 2024);
            else
                defaultBrokerException(7571, reply);
        }
        else
            defaultBrokerException(7572, null);
    }

    int sendWithNoReconnect(String cmd, String params, byte[] data)
        throws BrokerException
    {
        try {
            int req_id;
            synchronized(this) {
                // Ids run from 1 to 9999999 and then wrap back to 1.
                req_id = next_req_id;
                next_req_id++;
                if (next_req_id >= 10000000)
                    next_req_id = 1;
            }
            String buf = cmd + " " + sess_id + " " + req_id + params;
            // With binary data, shorten the header to a multiple of four characters.
            if (data != null) {
                int len = buf.length();
                // Example: a 23-character header gives count 3, so the first 19 characters are
                // kept plus '\n', making 20. The last count+1 characters, including any trailing
                // newline, are replaced by a single newline.
                int count = len & 3;
                if (count > 0)
                    try {  buf = buf.substring(0, len - count - 1) + '\n';  }
                    catch (Exception ex) {}
            }
            conn.send(buf, data);
            return req_id;
        }
        catch (BrokerException ex) {
            // The request id is already used up even when the send fails.
            setConnectState(1);
            throw ex;
        }
    }

  /* Static class members */

  int sendWithReconnect(String cmd, String params, byte[] data) throws
    BrokerException
  {
    try {

      if (dead_session) {

        throw (new BrokerConnectionClosedException(8982,
                                    1070,
                                       broker+"@"+host_name+":"+port));

      }

      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        // Ids run up to 9,999,999 (0x00989680 is 10,000,000) and then wrap to 1, so a wrapped
        // counter never hands out 0. replyIsEvent treats req_id 0 as an event for any client.
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      String buf = cmd + " " + sess_id+" "+req_id + params;

      /* if don't have data_obj then don't add '\n' to end since this
	 may interfere with other clients who do have a data_obj. i.e.,
	 these do not have BINARY on and will not look for the '\n' */
      if (data != null) {
	int len = buf.length();
	// When a data block follows, the command line is cut back to a multiple of 4 characters and
	// ended with '\n'. The last count+1 characters are dropped and the newline is added. For
	// example, a length of 22 gives count 2, substring(0,19) plus '\n', so 20 characters go out. A
	// line already a multiple of 4 is left without a newline. A line shorter than 4 makes the
	// substring throw; the exception is swallowed and the line is sent unchanged.
	int count = ((len) & 0x03);

	if (count > 0) {
	  try {
	    buf = buf.substring(0,len - count-1) + '\n';
	  } catch (Exception e) { }
	}
      }

      conn.send(buf, data);

      return req_id;

    } catch (BrokerException e) {

      /* connection failure occurred while sending */

      /* if automatic reconnect is off, don't try to reconnect */
      if (descriptor==null || !descriptor.getAutomaticReconnect()) {
	setConnectState(1);
	throw e;
      }

      /* if the send was successful but the connection died, then
       * the other threads may be trying to reconnect at this point.
       * So we only reconnect if we are not already doing it.
       */
      synchronized (this) {

	// An interrupt does not end the wait. The loop keeps waiting until the reconnecting thread
	// clears the flag.
	while (is_reconnecting) {
	  try {
	    wait();
	  } catch (InterruptedException e2) { }
	}

	/* the first guy to get to here is elected to do it for
	 * everyone
	 */
	if (dead_session || (!conn.isConnected())) {
	  is_reconnecting = true;
	}
      }

      /* don't hold lock while attempting to reconnect */
      if (is_reconnecting) {

	try {
	  attemptReconnect();
	  setConnectState(2);
	} catch (BrokerException e2) {
	  // The flag must be cleared and waiters woken before rethrowing. Otherwise threads parked in
	  // the wait loop would block forever.
	  synchronized (this) {
	    is_reconnecting = false;
	    notifyAll();
	  }

	  setConnectState(1);
	  throw e2;
	}

	/* here means succeeded */
	synchronized (this) {
	  is_reconnecting = false;
	  notifyAll();
	}

      }

      /* retry send */
      int req_id;

      // The retry takes a fresh request id; the id drawn for the failed attempt is never reused.
      // Unlike the first attempt, this line is sent without the 4-character alignment step.
      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      conn.send(cmd+" "+sess_id+" "+req_id+params, data);

      return req_id;

    }
  }

  /**
   * Recovers the session after a lost connection by trying, in order: create with the client id,
   * then reconnect with it, then create without an id. Any exception not caught here, including
   * one from a fallback step, goes to the caller.
   */
  void attemptReconnect() throws BrokerException
  {
    /* 1. Try creating the client */
    try {
      initClient(true /*create_it*/, true /*use_client_id*/);
      return;
    }
    /* 2. If the client already exists, reconnect to it */
    catch (BrokerClientExistsException e) {
      initClient(false /*!create_it*/, true/*use_client_id*/);
      return;
    }
    catch (BrokerInvalidClientIdException e) {
      try {
        /* 3. If the client id is rejected, try reconnecting to it */
        initClient(false /*!create_it*/, true/*use_client_id*/);
        return;
      }
      /* 4. If the client id is unknown, recreate the client
       *    w/o client id.
       */
      catch (BrokerUnknownClientIdException e2) {
        initClient(true /*create_it*/, false/*use_client_id*/);
        return;
      }
    }
  }

  int sendWithReconnectArray(String cmd, String params, byte[][] data_array) throws
    BrokerException
  {
    try {

      if (dead_session) {

        throw (new BrokerConnectionClosedException(6153,
                                    1070,
                                       broker+"@"+host_name+":"+port));

      }

      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      /* send it */

      String buf = cmd + " " + sess_id+" "+req_id + params;

      /* if don't have data_obj then don't add '\n' to end since this
	 may interfere with other clients who do have a data_obj. i.e.,
	 these do not have BINARY on and will not look for the '\n' */
      if (data_array != null) {
	int len = buf.length();
	int count = ((len) & 0x03);

	if (count > 0) {
	  try {
	    buf = buf.substring(0,len - count-1) + '\n';
	  } catch (Exception e) { }
	}
      }

      conn.send(buf, data_array);

      return req_id;

    } catch (BrokerException e) {

      /* connection failure occurred while sending */

      /* if automatic reconnect is off, don't try to reconnect */
      if (descriptor==null || !descriptor.getAutomaticReconnect()) {
	setConnectState(1);
	throw e;
      }

      /* if the send was successful but the connection died, then
       * the other threads may be trying to reconnect at this point.
       * So we only reconnect if we are not already doing it.
       */
      synchronized (this) {

	while (is_reconnecting) {
	  try {
	    wait();
	  } catch (InterruptedException e2) { }
	}

	/* the first guy to get to here is elected to do it for
	 * everyone
	 */
	if (dead_session || (!conn.isConnected())) {
	  is_reconnecting = true;
	}
      }

      /* don't hold lock while attempting to reconnect */
      if (is_reconnecting) {

	try {
	  attemptReconnect();
	  setConnectState(2);
	} catch (BrokerException e2) {
	  synchronized (this) {
	    is_reconnecting = false;
	    notifyAll();
	  }

	  setConnectState(1);
	  throw e2;
	}

	/* here means succeeded */
	synchronized (this) {
	  is_reconnecting = false;
	  notifyAll();
	}

      }

      /* retry send */
      int req_id;

      synchronized (this) {
        req_id = next_req_id;
        next_req_id++;
        if (next_req_id >= 0x00989680) {
          next_req_id = 1;
        }
      }

      conn.send(cmd+" "+sess_id+" "+req_id+params, data_array);

      return req_id;

    }
  }

  private BrokerReply getReply(BrokerConnection conn, int sess_id, int req_id, int msecs) throws BrokerException
  {
    try {
      BrokerReply r = conn.getReply(sess_id, req_id, msecs);

      /* an invalid or unknown client means the session is gone */
      if (r!=null && r.reply_type==1 &&
		      (r.err_code==10 ||
                        r.err_code == 102)) {
	throw (new BrokerConnectionClosedException(8983,
                                    1070,
                                       broker+"@"+host_name+":"+port));
      }

      return r;

    } catch (BrokerConnectionClosedException e) {

      // Only a failure on this client's current connection marks the session dead. A reply awaited
      // on some other connection leaves this client's state alone.
      if (conn == this.conn) {
	dead_session = true;
	setConnectState(1);
      }

      /* rethrow the error */
      throw e;
    }
  }

  static boolean replyIsEvent(BrokerConnection conn,
                  BrokerReply r)
  {
    boolean match = false;

    for (int i = 0; i < clients.length; i++) {
      if (clients[i] != null && clients[i].conn == conn &&
	  clients[i].sess_id == r.sess_id) {
	// Stops at the first client with this connection and session. A reply with req_id 0 counts as
	// an event regardless of which request is outstanding. Returns false when no client matches.
	match = (clients[i].event_req_id == r.req_id) || (r.req_id == 0);
	break;
      }
    }

    return match;
  }

  BrokerConnection getConn()
  {
    return conn;
  }

  /* A few simple utility routines */
  public int getSess()
  {
    return sess_id;
  }

  static void appendQuoted(StringBuffer buf, String st)
  {
    // Null and empty strings are both sent as "{}".
    if (st == null || st.length() == 0) {
      buf.append("{}");
      return;
    }

    int index = st.indexOf(' ');
    if (index == -1) {
      index = st.indexOf('{');
      if (index == -1) {
	index = st.indexOf('}');
	if (index == -1) {
	  index = st.indexOf('\\');
	  if (index == -1) {
	    index = st.indexOf('\n');
	    if (index == -1) {
	      index = st.indexOf('\r');
	      if (index == -1) {
	        buf.append(st);
	        return;
              }
	    }
	  }
	}
      }
    }

    // Inside braces, '\\' and '}' get a backslash, and LF and CR become \n and \r. '{' is copied
    // as is. A NUL character ends the copy. For example, "a b}" becomes "{a b\}}".
    buf.append("{");

    int len = st.length();

    for (int i = 0; i < len; i++) {
      char c = st.charAt(i);
      if (c == '\\' || c == '}') {
	buf.append('\\');
	buf.append(c);
      } else if (c == '\n') {
	buf.append("\\n");
      } else if (c == '\r') {
        buf.append("\\r");
      } else if (c == '\0'){
        break;
      } else {
	buf.append(c);
      }
    }

    buf.append("}");
  }

  private void sendGetEvents(int num, long seqn, BrokerTransactionalClient tx_client) throws BrokerException
  {
    // Translates the caller's count for the wire: 0 becomes 1 and -1 becomes 0. Other values pass
    // through.
    if (num == 0) {
      num = 1;
    } else if (num == -1) {
      num = 0;
    }

    StringBuffer buf = new StringBuffer();
    buf.append(" "+num);
    // From broker version 2 a transaction id is always sent, with 0 meaning none.
    if (getBrokerVersionNumber() >= 2) {

      /* just add the tx_id */

      if (tx_client == null) {
	buf.append(" 0");
      } else {
        buf.append(" "+tx_client.getId());
      }

    }
    // A sequence number of -1 means none and is omitted. When one is sent, it acknowledges earlier
    // events, so the unacknowledged mark is cleared.
    if (seqn != -1) {
      buf.append(" "+seqn);
    }

    buf.append("\n");

    int req_id = sendWithReconnect("events", buf.toString(), null);

    // Replies matching this id are treated as events by replyIsEvent.
    event_req_id = req_id;

    /* keep track of acknowledge status.  if events has a sequence number,
     * then it is acknowledging previous events.
     */
    if (seqn != -1) {
      last_unack = 0;
      last_unack_tx = null;
    }

if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
 System.out.println("Set event_req_id for client "+id+" to "+event_req_id);
}
  }

  private void sendGetEvents(int num, long seqn) throws BrokerException
  {
    sendGetEvents(num, seqn, null);
  }

  private void resendEvents(long[] seqn) throws BrokerException
  {
    StringBuffer buf = new StringBuffer();
    buf.append(" "+seqn.length);
    for (int i = 0; i < seqn.length; i++) {
      buf.append(" "+seqn[i]);
    }
    buf.append("\n");

    int req_id = sendWithReconnect("resend", buf.toString(), null);

    /* Replace the event_req_id with the new req_id. */
    event_req_id = req_id;

if ((BrokerException.getDiagnostics() & 0x40000) != 0) {
 System.out.println("Set event_req_id for client "+id+" to "+event_req_id);
}

  }

  static void primeCBClients()
  {
    BrokerClient[] c_array = null;
    int count = 0;

    int i;

    // Candidates are copied out under the lock and primed after it is released. This keeps network
    // sends out of the registry lock. Failures are ignored so one client cannot stop the others.
    synchronized (clients_lock) {

      for (i = 0; i < clients.length; i++) {
	if (clients[i] != null && clients[i].callback_enabled &&
	    clients[i].num_get_events==0) {

	  if (c_array == null) {
	    c_array = new BrokerClient[clients.length];
	  }
	  c_array[count] = clients[i];
	  count++;
	}
      }

    }

    for (i = 0; i < count; i++) {

      try {

        if (!c_array[i].destroy_lock_set) {
	  c_array[i].primeInternal(1, null);
        }

      } catch (BrokerException e) {
      }
    }
  }

  static void notifyDeadClients()
  {
    BrokerClient[] clients_list = new BrokerClient[clients.length];
    int n_clients = 0;

    // The flag is cleared before scanning. A client that fails during the scan sets it again for
    // the next pass.
    has_dead_client = false;

    int i;

    synchronized (clients_lock) {

      for (i = 0; i < clients.length; i++) {
	if (clients[i] != null && !clients[i].conn.isConnected()) {
	  clients_list[n_clients] = clients[i];
	  n_clients++;
	}
      }

    }

    for (i = 0; i < n_clients; i++) {

      // Callbacks run outside the registry lock so a handler can use the registry without
      // deadlock.
      clients_list[i].setConnectState(1);
    }
  }

  void removeClient()
  {
    synchronized (clients_lock) {

      // Clears only the first slot holding this client.
      for (int i = 0; i < clients.length; i++) {
	if (clients[i] == this) {
	  clients[i] = null;
	  break;
	}
      }

    }

  }

  BrokerInfo[] getTerritoryBrokers() throws BrokerException
  {
    try {
      if (!connected) {
        throw (new BrokerInvalidClientException(8546, 1230));
      }

      /* Send the request */
      int req_id = sendWithReconnect("br.listbr", "\n", null);

      /* Get the reply */
      BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

      if (reply == null) {
        throw (new BrokerTimeoutException(8547, 1450));
      } else if (reply.reply_type == 2) {
	// The reply holds the territory name and a broker count, then five quoted fields per broker.
	// Only the first three are kept; the last two are parsed to advance pos and then discarded. A
	// count of 0 yields an empty array.
	int pos = 0;
	int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	String temp_st;

        String terr_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	pos = end + 1;

	end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
        int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;

        BrokerInfo[] infos = new BrokerInfo[count];

	for (int i = 0; i < count; i++) {
	  infos[i] = new BrokerInfo();
	  infos[i].territory_name = terr_st;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].broker_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].broker_host = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  infos[i].description = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;

	  end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
	  temp_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
	  pos = end + 1;
        }

        return infos;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 208) {
          throw (new BrokerNotInTerritoryException(6113, 1680));
        } else if (reply.err_code == 13) {
          throw (new BrokerNoPermissionException(8549, 1382));
        }
        defaultBrokerException(8550, reply);
      } else {
        defaultBrokerException(8551, null);
      }

      /* shouldn't get here */
      return null;
    } catch (BrokerException e) {
      e.tag("BrokerAdminClient.getTerritoryBrokers");
      throw e;
    }
  }

  private void setConnectState(int state)
  {
    // Nothing is reported for a client that never finished connecting.
    if (!connected) {
      return;
    }
    setConnectStateInternal(state);
  }

  private void setConnectStateInternal(int state)
  {

    BrokerConnectionCallback cb_obj = conn_cb_obj;
    Object cb_data = conn_cb_data;
    int cb_state = 0;

    if (cb_obj == null) {
      // Without a registered callback, no state is tracked.
      return;
    }

    // A failure is reported only once until a reconnect. A reconnect after a reported failure
    // gives callback state 2; one with no prior report gives 3. Any other combination calls
    // nothing.
    if (state == 1 && conn_cb_state != 1) {
      cb_state = 1;
      conn_cb_state = 1;
    } else if (state == 2 && conn_cb_state != 1) {
      /* no failure was reported before this reconnect */
      cb_state = 3;
      conn_cb_state = 0;
    } else if (state == 2 && conn_cb_state == 1) {
      cb_state = 2;
      conn_cb_state = 0;
    }

    if (cb_state != 0) {
      cb_obj.handleConnectionChange(this, cb_state, cb_data);
    }

  }

  /**
   * Returns null when no registered client has this connection and session.
   */
  static BrokerClient findClient(BrokerConnection conn, int sess_id)
  {
    synchronized (clients_lock) {

      for (int i = 0; i < clients.length; i++) {
	if (clients[i] != null && clients[i].conn == conn &&
	    clients[i].sess_id == sess_id) {
	  return clients[i];
	}
      }
    }

    return null;
  }

  /**
   * Always throws. An error code without a specific mapping keeps the broker's code and text in
   * the exception.
   */
  static void defaultBrokerException(int ex_id, BrokerReply reply) throws BrokerException
  {
    /* General error we didn't understand. */

    if (reply == null) {

      throw (new BrokerFailureException(ex_id, 1011));

    } else if (reply.err_code == 23) {

      throw (new BrokerProtocolException(ex_id, 1434));

    } else if (reply.err_code == 20) {

      throw (new BrokerProtocolException(ex_id, 2430));

    } else if (reply.err_code == 109) {

      throw (new BrokerProtocolException(ex_id, 2430));

    } else if (reply.err_code == 22) {

      throw (new BrokerProtocolException(ex_id, 1433));

    } else if (reply.err_code == 14) {

      throw (new BrokerFailureException(ex_id, 1014));

    } else if (reply.err_code == 15) {

      throw (new BrokerFailureException(ex_id, 1014));

    } else if (reply.err_code == 12) {

      throw (new BrokerFailureException(ex_id, 1012));

    } else if (reply.err_code == 16) {

      throw (new BrokerFailureException(ex_id, 2015));

    } else if (reply.err_code == 13) {

      throw (new BrokerNoPermissionException(ex_id, 1379));

    } else if (reply.err_code == 11) {

      throw (new BrokerFailureException(ex_id, 1015));

    } else if (reply.err_code == 10) {

      throw (new BrokerInvalidClientException(ex_id, 1231));

    } else if (reply.err_code == 102) {

      throw (new BrokerInvalidClientException(ex_id, 1231));

    } else if (reply.err_code == 69) {

      throw (new BrokerInvalidSequenceNumberException(ex_id, 1770));

    } else if (reply.err_code == 72) {

      throw (new BrokerClientContentionException(ex_id, 1030));

    } else {

      throw (new BrokerFailureException(ex_id, 1010, reply.err_code, reply.reply_string));

    }
  }

  protected long newTx(String external_id, int existsFlag, long timeout, long tx_id) throws BrokerException
  {
    try {
      int req_id;
      StringBuffer buf;

      if (!connected) {
        throw (new BrokerInvalidClientException(9535, 1230));
      }

      // A null external id is sent as an empty field.
      if (external_id == null) {
        external_id = "";
      }

      buf = new StringBuffer();
      buf.append(" "+external_id);
      // The optional fields are appended only when they differ from their defaults: a positive
      // flag, a non-zero timeout, a non-zero id.
      if (existsFlag > 0) {
        buf.append(" "+existsFlag);
      }
      if (timeout != 0) {
        buf.append(" "+timeout);
      }
      if (tx_id != 0) {
        buf.append(" "+tx_id);
      }

      buf.append("\n");

      req_id = sendWithReconnect("tx.start", buf.toString(), null);

      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      long id = 0;
      if (reply == null) {
        throw (new BrokerTimeoutException(9536, 1450));
      } else if (reply.reply_type == 2) {
	/* parse tx id */

	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);

	// A success reply starts with the new transaction id.
	id = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);

	return id;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 435) {
          throw (new BrokerInvalidTxException(6285, 1748));
        } else if (reply.err_code == 436) {
          throw (new BrokerInvalidTxException(6286, 1740));
        } else if (reply.err_code == 437) {
          throw (new BrokerInvalidTxException(6287, 1764));
        } else if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(6288, 1741));
        } else if (reply.err_code == 44) {
          throw (new BrokerInvalidTxException(6289, 1762));
        } else if (reply.err_code == 104) {
          throw (new BrokerInvalidTxException(6290, 1763));
        } else if (reply.err_code == 70) {
          throw (new BrokerInvalidTxException(9607, 1220));
        }
        defaultBrokerException(9537, reply);
      } else {
        defaultBrokerException(9538, null);
      }

      return id;
    } catch (BrokerException e) {
      throw e;
    }

  }

  protected void endTr(long[] tx_ids, int tx_state) throws BrokerException
  {
    try {
      int req_id;
      StringBuffer buf;

      if (!connected) {
        throw (new BrokerInvalidClientException(9539, 1230));
      }

      // An empty list returns without contacting the broker, but only after the connected check.
      if (tx_ids.length == 0) {
        return;
      }

      /* build the buf */

      buf = new StringBuffer();

      // The line carries the state, the id count, then each id.
      buf.append(" "+tx_state);
      buf.append(" "+tx_ids.length);
      for (int i = 0; i < tx_ids.length; i++) {
        buf.append(" "+tx_ids[i]);
      }
      buf.append("\n");

      req_id = sendWithReconnect("tx.endtr", buf.toString(), null);

      /* Get the broker's reply. */
      BrokerReply reply = getReply(conn, sess_id, req_id, default_timeout);

      if (reply == null) {
        throw (new BrokerTimeoutException(9540, 1450));
      } else if (reply.reply_type == 2) {
        return;

      } else if (reply.reply_type == 1) {
        if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(9608, 1741));
        } else if (reply.err_code == 432) {
          throw (new BrokerInvalidTxException(9609, 1742));
        } else if (reply.err_code == 431) {
          throw (new BrokerInvalidTxException(9610, 1742));
        } else if (reply.err_code == 438) {
          throw (new BrokerInvalidTxException(6291, 1747));
        } else if (reply.err_code == 439) {
          throw (new BrokerInvalidTxException(6292, 1746));
        } else if (reply.err_code == 433) {
          throw (new BrokerInvalidTxException(6293, 1745));
        } else if (reply.err_code == 44) {
          throw (new BrokerInvalidTxException(6294, 1749));
        } else if (reply.err_code == 430) {
          throw (new BrokerInvalidTxException(6295, 1741));
        } else if (reply.err_code == 13) {
          throw (new BrokerInvalidTxException(6296, 1640));
        }

        defaultBrokerException(6297, reply);
        return;
      } else {
        defaultBrokerException(6298, null);
        return;
      }

    } catch (BrokerException e) {
      throw e;
    }

  }

  /** 
   * A client that connects to a broker.
   * Once the connection is established, messages can be
   * sent and received and service/adapters can be
   * requested and served.
   *
   */

    /** Ends all tx specified through transaction identifiers
     *
     * @param tx_ids	the transaction identifiers.
     * @param tx_state	the state to end the transactions with.
     *
     */
    protected void endTx(long[]tx_ids, int tx_state) 
	throws BrokerException
    {
	try
	{
	    // Every request method checks this first, so a disconnected client fails before any
	    // request is built or sent.
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6114,1230);
	    }
	    // An empty array returns here without contacting the broker. A null array fails on
	    // .length, but only after the connected check.
	    if(tx_ids.length==0){return;}
	    // Builds " <tx_state> <count> <id1> ... <idN>\n". For example, tx_state 3 with ids {7, 9}
	    // gives " 3 2 7 9\n". The count must equal the number of ids that follow.
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_state); 
	    buf.append(" "+tx_ids.length); 
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]); 
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.end",buf.toString(),null);
	    // Every request waits at most default_timeout milliseconds. That field is static, so
	    // changing it affects all clients at once.
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    // A null reply is reported as a timeout, not as a broker error.
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6115,1450);
	    }
	    // Type 2 ends the exchange successfully. Type 1 is mapped through err_code, and any other
	    // type is treated as a protocol error.
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6116,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6117,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6118,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6299,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6300,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6301,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6302,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6303,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6304,1640);
		}
		// Error codes not listed above go through the generic mapping, which receives the reply.
		defaultBrokerException(9543,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(9544,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Ends all tx specified through external identifiers
     *
     * @param ext_ids	the external transaction identifiers.
     * @param tx_state	the state to end the transactions with.
     *
     */
    protected void endExt(String[]ext_ids, int tx_state)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6305,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_state);
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		// External ids are written unquoted and space-separated, so each id has to be a single
		// token for the count to match the entries sent.
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.endext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6119,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6306,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6307,1742);
		}
                if(reply.err_code == 431)
                {
                    throw new BrokerInvalidTxException(6308,1742);
                }
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6120,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6309,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6310,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6311,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6312,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6313,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6314,1640);
		}
		defaultBrokerException(6315,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6316,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Prepares all tx specified through external identifiers
     *
     * @param ext_ids	array of external tx IDs to prepare.
     *
     */
    protected void prepareExt(String[]ext_ids) 
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6317,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.prepareext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6121,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6318,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6319,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6320,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6122,1742);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6321,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6322,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6323,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6324,1640);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6325,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6326,1746);
		}
		defaultBrokerException(6327,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6328,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }
 
    /** Prepares all tx specified by their transaction id
     *
     * @param tx_ids	array of tx IDs to prepare.
     *
     * @return the prepare status
     */
    protected int prepareTx(long[]tx_ids) 
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6329,1230);
	    }
	    // With no ids, nothing is sent and 0 is returned as the prepare status.
	    if(tx_ids.length==0){return 0;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_ids.length);
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.prepare",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6123,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
		/* the reply holds the prepare status as a number */
		pos = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		// The status is the leading number of the reply string, parsed from offset 0 up to the end
		// of that number.
		return(BrokerConnection.parseNumberFromString(reply.reply_string,0,pos));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6330,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6331,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6332,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6333,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6334,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6335,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6336,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6337,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6338,1640);
		}
		defaultBrokerException(6339,reply);
		return 0; /* should never get here */
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6340,null);
	    return 0; /* should never get here */
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Sets the external id for a given tx
     *
     * @param tx_id	the transaction identifier (id returned
     *			by the tx.begin operation)
     * @param external_id	the external transaction identifier
     */
    protected void setTxId(long tx_id,String external_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6341,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_id);
	    // Java string concatenation turns a null external_id into the text "null", which is then
	    // sent as the id.
	    buf.append(" "+external_id);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.setextid",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6124,1450);
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6342,1741);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6343,1745);
		}
                if(reply.err_code == 104)
                {
                    throw new BrokerInvalidTxException(6344,1763);
                }
		defaultBrokerException(6345,reply);
	    }
	    else if(reply.reply_type != 2)
	    {
		/* protocol is not correct */
		defaultBrokerException(6346,null);
	    }
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Forget the specified tx from the broker transaction table. 
     *
     * @param tx_ids	the list of internal tx IDs to forget.
     */
    protected void forgetTx(long[]tx_ids)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6347,1230);
	    }
	    if(tx_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_ids.length);
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.forget",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6125,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6348,1741);
		}
		else if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6349,1742);
		}
		defaultBrokerException(6350,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6351,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Forgets all tx specified through external identifiers
     *
     * @param ext_ids	the external transaction identifiers.
     *
     */
    protected void forgetExt(String[]ext_ids)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6352,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.forgetext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6353,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6354,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6355,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6356,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6126,1742);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6357,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6358,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6359,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6360,1640);
		}
		defaultBrokerException(6361,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6362,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Gets the external identifiers of the prepared transactions
     * known to the broker.
     *
     * Empty external identifiers are skipped and each external
     * identifier is returned only once.
     *
     * @return    the external transaction IDs
     */
    protected String[] recoverTx()
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6363,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.recover",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6127,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
	        int end;
		HashMap result=new HashMap();

		end = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		int count = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
		// end points at the separator after the number, so end+1 is the start of the first quoted
		// string. The same step at 617 and 624 moves past each string.
		pos = end+1;
		// Each entry after the leading count is a pair of quoted strings, and only the second of
		// each pair is collected. For example, a reply of 2 "a" "x" "b" "x" gives count 2, reads
		// "a" then "x", then "b" then "x", and returns just {"x"}.
		String[] tx_ids=new String[count]; 
		String ex_id;
		for(int i=0;i<count;i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
		    (tx_ids)[i]=BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
		    pos = end+1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
		    ex_id=BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
		    // Empty external ids are left out, so the result can be shorter than count, or empty
		    // when every pair carries an empty id.
		    if (ex_id.length() >0) {
			// Note: there are possible duplicate values in ex_id list.
			result.put(ex_id, ex_id);
		    }
		    pos = end+1;
		}
		return((String[])(result.values().toArray(new String[result.size()])));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6364,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6365,1742);
		}
		defaultBrokerException(6366,reply);
	    }
	    else 
	    {
		/* protocol is not correct */
		defaultBrokerException(6367,null);
	    }
	    // Reached only when an error path returns without throwing. Callers then get null rather
	    // than an empty array.
	    return null; 
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Sets the timeout for the specified transaction.
     * Sets the number of seconds that the transaction
     * must complete before it is rolled back.
     *
     * @param seconds  	the number of seconds before time out
     * @param tx_id 	the transaction id
     */
    protected void setTxTimeout(int seconds,long tx_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6368,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "); 
	    // The request sends tx_id first and then seconds, the reverse of the parameter order.
	    buf.append(tx_id);
	    buf.append(" "); 
	    buf.append(seconds);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.settimeout",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6128,1450);
	    }
	    if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6369,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6370,1742);
		}
		defaultBrokerException(6371,reply);
	    }
	    else if(reply.reply_type != 2)
	    {
		/* protocol is not correct */
		defaultBrokerException(6372,null);
	    }
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Gets the timeout for the specified transaction:
     * the number of seconds that the transaction
     * must complete before it is rolled back.
     *
     * @param tx_id 	the transaction id
     * @return 	 	the number of seconds before time out
     */
    protected int getTxTimeout(long tx_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6373,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "); 
	    buf.append(tx_id);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.gettimeout",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6129,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		int end = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		// The timeout is the leading number of the reply, read the same way as the prepare status.
		return(BrokerConnection.parseNumberFromString(reply.reply_string,0,end));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6374,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6375,1742);
		}
		defaultBrokerException(6376,reply);
	    }
	    else
	    {
		/* protocol is not correct */
		defaultBrokerException(6377,null);
	    }
	    return 0; 
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Get the locale for this broker's filter collation.
    * Broker Native JAVA Client API method.
    */
    public Locale getServerFilterCollationLocale()
        throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(9819,1230);
	    }
	    // Servers with a protocol version below 4 are rejected before any request is sent.
	    if(protocol_version< 4)
	    {
		throw new BrokerIncompatibleVersionException(9820,2023);
	    }
	    int req_id = sendWithReconnect("getfiltcoll","\n",null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(9821,1450);
	    }
	    if(reply.reply_type == 2)
	    {
                int pos = 0;
                String posix_locale = null;

                // pos is advanced here, but the locale is always parsed from offset 0, so it must
                // be the first quoted string in the reply.
                pos = BrokerConnection.findQuotedStringEnd(reply.reply_string,
							   pos);
                posix_locale = BrokerConnection.parseQuotedStringFromString(
							reply.reply_string, 0);
		
                // An empty or unparseable POSIX name comes back as the empty Locale and does not
                // cause a failure.
                return getJavaLocaleFromPOSIX(posix_locale);
	    }
            else if(reply.reply_type == 1)
            {
                if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(9822,1382);
		}
                if (reply.err_code == 16) {
                    throw new BrokerFailureException(9823,2017);
                }

                if (reply.err_code == 55) {
                    throw new BrokerFailureException(9824,2016);
                }

                if (reply.err_code == 18) {
                    throw new BrokerFailureException(9825,2018);
                }

                defaultBrokerException (9826, reply);
            }
            else /* protocol not correct */
            {
                defaultBrokerException(9827,null);
            }
        }
        catch(BrokerException ex)
        {
            // The tag is added before rethrowing, so every failure from this method, including the
            // connection and version checks, carries it.
            ex.tag("BrokerClient.getFilterCollationLocale");
            throw ex;
        }
	// Reached only if defaultBrokerException returns instead of throwing. The caller then gets the
	// empty Locale.
	return (new Locale("",""));
    }

    /**
    * Figure out the best POSIX locale to use for a given Java locale.
    */
    static String getPOSIXLocaleFromJava(Locale locale)
    {
        try {
            // A locale with an empty language maps to an empty POSIX string without calling
            // ULocale. A null locale throws NullPointerException here.
            if (!((locale.getLanguage()).equals(""))) {
                String urn = ULocale.getULocale(locale);

                return (ULocale.getPosixFromULocale(urn));
            }
        } catch (ParseException px) {
        }
        // This is also the result when ULocale cannot parse the locale, because the ParseException
        // is swallowed above.
        return (new String(""));
    }

    /** 
    * Figure out the best Locale to use for a given POSIX locale..
    */
    static Locale getJavaLocaleFromPOSIX(String posix_locale)
    {
	try {
            // Both null and "" skip the conversion and yield Locale("","").
            if ((posix_locale != null) && !(posix_locale.equals(""))) {
                String urn = ULocale.getULocaleFromPosix(posix_locale);

                return(ULocale.getJavaLocale(urn));
            }
	} catch  (ParseException px) {
        }

	// A ParseException from either ULocale call also ends here, so malformed input gives the empty
	// Locale and no exception.
	return (new Locale("",""));
    }
}
