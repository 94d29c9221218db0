package COM.velderia.api.client;

public class BrokerClient {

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

  static int default_port = 6849;
  /**
   * The wait passed to getReply by the getters in this class.
   */
  static int default_timeout = 30000;

  /**
   * new String() makes a distinct object, unlike the literal "", which is interned and shared
   * across the JVM. Locking on it therefore cannot contend with unrelated code that happens to
   * synchronize on an equal string. The same holds for platform_lock, callbacks_lock and
   * loop_lock.
   */
  static String clients_lock = new String();
  /**
   * The first client request id issued is 10000001.
   */
  static int next_client_req_id = 10000001;
  /**
   * The initial capacity is 5 slots, the same as callbacks.
   */
  private static BrokerClient[] clients = new BrokerClient[5];

  private static String platform_lock = new String();
  /**
   * These start at length 0 and are replaced with four-element arrays by the static initializer
   * below.
   */
  private static String[] platform_keys = new String[0];
  private static String[] platform_values = new String[0];
  private static boolean[] platform_settable = new boolean[0];

  private static String callbacks_lock = new String();
  private static BrokerCBData[] callbacks = new BrokerCBData[5];

  static String loop_lock = new String();
  static int loop_mode = LOOP_MODE_NONE;
  static Thread loop_thread = null;
  private static int waiting_mainloops = 0;
  private static boolean mainloop_interrupted = false;
  private static boolean dispatch_interrupted = false;
  private static boolean threaded_interrupted = false;
  private static boolean threaded = false;
  static private BrokerCBThread thread = null;
  static boolean has_dead_client = false;

  private BrokerConnectionDescriptor descriptor;
  private String host_name;
  private String broker;
  private int port;
  private int base_port;
  private String id;
  private String group;
  private String app;
  private int protocol_version;
  int next_req_id;
  protected int event_req_id;
  private long last_unack;
  private BrokerTransactionalClient last_unack_tx;
  private int next_sub_id;
  private int next_tag;
  private String unique_xact_value;
  private int next_xact_id;
  private boolean callback_enabled;
  private int num_get_events;
  private boolean pending_checkevents;
  private boolean check_events_blocked;
  boolean connected;
  boolean is_reconnecting;
  boolean dead_session;
  private int conn_cb_state;
  private BrokerConnectionCallback conn_cb_obj;
  private Object conn_cb_data;
  int sess_id;
  BrokerConnection conn;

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

}
// end of BrokerClient class
