/*
 * Defines the checked exception that the broker client raises, identified by an id, a major code
 * and a minor code, and turns those codes into localized text. toString, toCompleteString and
 * getMessage all go through lookupString or lookupMessage. Those methods build an error event
 * holding the codes the first time they run, pick templates and message texts from a resource
 * bundle keyed by the codes, expand the template references and let the event format the result.
 * Static state is shared by every instance: the diagnostic bitmask (set from a system property at
 * class load or by setDiagnostics), the two message templates (overwritten from the bundle on each
 * lookup), and a date formatter guarded by a lock that logDebugMessage uses. Callers set the
 * method name through tag, and optionally session and request ids, before rendering so those
 * values appear in the complete form.
 */
package COM.velderia.api.client;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Exception class
 *
 * Contains several methods to examine fields of the exception and control
 * diagnostic output.
 */
public class BrokerException extends Exception {

    /**
     * Identifier passed in as ex_id; it is shown only through the ${id} reference of the complete
     * template and is stored as the event's "exid" field.
     */
    private int id;
    /**
     * Major code returned by getCode; it selects the ERRNAME_<code> bundle key and forms the first
     * half of the ERR_<code>_<minor> message key.
     */
    private int code;
    /**
     * Minor code returned by getMinorCode; it narrows the message key, so major 112 with minor
     * 1450 looks up "ERR_112_1450".
     */
    private int minor_code;
    /**
     * Session and request ids stay 0 unless setSessionId or setRequestId is called; they only feed
     * the ${session_id} and ${request_id} references of the complete template.
     */
    private int session_id = 0;
    private int request_id = 0;
    /**
     * Set once in the constructor to the moment of creation, not when the exception is thrown or
     * printed; it is rendered with Date.toString, not with the formatter below.
     */
    private Date timestamp;
    /**
     * Empty until tag supplies the API name; it is read directly at render time for ${method}, but
     * it is copied into the event only when the event is first built.
     */
    private String method;
    /**
     * Value stored by setSizeChange and returned by getSizeChange; nothing in this class reads it
     * otherwise.
     */
    private int size_change;
    /**
     * Error event built by the first lookupString or lookupMessage call and reused by every later
     * call on this instance; it stays null only when the BrokerEvent constructor itself throws.
     */
    private BrokerEvent event;
    /**
     * Pattern for logDebugMessage timestamps: year-month-day, then hours, minutes, seconds and
     * milliseconds.
     */
    private static String format = new String(
            "yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * One formatter is shared by every thread; SimpleDateFormat keeps mutable internal state, so
     * logDebugMessage uses it only inside a block synchronized on this object.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat(format);
    /**
     * Position argument that the StringBuffer overload of format requires; format writes field
     * offsets into it, which is why it is only touched under the same formatter lock.
     */
    private static final FieldPosition startPosition = new FieldPosition(0);
    /**
     * When true, logDebugMessage inserts the current thread name between the timestamp and the
     * message.
     */
    private static boolean threadId = false;
    /**
     * Bit flags combined into diag_level by OR; for example DIAG_SHOW_FATAL_ERRORS |
     * DIAG_SHOW_SOCKET_ACTIVITY gives 65537.
     */
    public static final int DIAG_NONE = 0;
    public static final int DIAG_SHOW_FATAL_ERRORS = 1;
    public static final int DIAG_SHOW_ALL_ERRORS = 2;
    /**
     * These values sit well above the two low error bits, so they can be ORed with those bits
     * without changing them.
     */
    public static final int DIAG_SHOW_SOCKET_ACTIVITY = 65536;
    public static final int DIAG_SHOW_SOCKET_TRAFFIC = 131072;
    public static final int DIAG_SHOW_SOCKET_PARSING = 262144;
    public static final int DIAG_SHOW_QUEUE_INFO = 262144;
    public static final int DIAG_SHOW_JAVA_API = 8388608;
    /**
     * All 32 bits set, so every bit test against diag_level succeeds, including the
     * DIAG_SHOW_ALL_ERRORS test in tag.
     */
    public static final int DIAG_SHOW_ALL = -1;
    /**
     * System property names read once by the static initializer below; the level property holds a
     * hexadecimal string and the file property holds a path.
     */
    public static final String BROKER_EXCEPTION_SET_DIAG_LEVEL =
            "brokerexc.setdiag";
    public static final String BROKER_EXCEPTION_SET_DIAG_FILE =
            "brokerexc.diagfile";
    /**
     * Defaults to fatal errors only; the static initializer runs after this field initializer in
     * textual order, so a level given by property replaces this default.
     */
    static int diag_level = DIAG_SHOW_FATAL_ERRORS;
    /**
     * Fallback templates with ${name} references that lookupString expands. Each lookup that finds
     * the bundle keys overwrites both, and the change is shared by all instances, so these
     * literals apply only until the first successful lookup.
     */
    private static String base_err_string =
            "${err_name} (${major}-${minor}): ${err_string}\n";
    /**
     * The complete form appends the method, timestamp, session id, request id and exception id in
     * parentheses after the base line.
     */
    private static String complete_err_string =
            "${err_name} (${major}-${minor}): ${err_string}"
            +
            " (${method}-${timestamp}-${session_id}-${request_id}-${id})\n";
    /**
     * Base name of the message bundle that MessageLoader loads, together with the WM_HOME
     * argument, for each lookup.
     */
    static final String client_pkg_string =
            "COM.velderia.api.client.BrokerMessages";
    static final String client_jar = "";
    /**
     * Bundle loaded once during class initialization for the default locale; the lookup methods
     * load a bundle for the requested locale on each call.
     */
    static ResourceBundle _rb = MessageLoader.getResourceBundle(
            client_pkg_string, client_jar, Locale.getDefault(),
            "WM_HOME");
    /**
     * Major codes passed as ex_code. The bundle supplies an ERRNAME_<code> entry as the display
     * name, and ERRNAME_0 is tried when that entry is missing.
     */
    static final int BROKER_FAILURE_EX = 100;
    static final int BROKER_NOT_RUNNING_EX = 101;
    static final int COMM_FAILURE_EX = 102;
    static final int CONNECTION_CLOSED_EX = 103;
    static final int CORRUPT_DATA_EX = 104;
    static final int HOST_NOT_FOUND_EX = 105;
    static final int INCOMPATIBLE_VERSION_EX = 106;
    static final int INTERRUPTED_EX = 107;
    static final int NO_PERMISSION_EX = 109;
    static final int NOT_IMPLEMENTED_EX = 110;
    static final int PROTOCOL_EX = 111;
    static final int TIMEOUT_EX = 112;
    static final int FILE_NOT_FOUND_EX = 113;
    static final int SECURITY_EX = 114;
    static final int PUBLISH_PAUSE_EX = 115;
    static final int BAD_STATE_EX = 200;
    static final int CLIENT_CONTENTION_EX = 201;
    static final int CLIENT_EXISTS_EX = 202;
    static final int FIELD_NOT_FOUND_EX = 203;
    static final int FIELD_TYPE_MISMATCH_EX = 204;
    static final int FILTER_PARSE_EX = 205;
    static final int FILTER_RUNTIME_EX = 206;
    static final int FORMAT_EX = 207;
    static final int INVALID_ACKNOWLEDGEMENT_EX = 208;
    static final int INVALID_CLIENT_EX = 209;
    static final int INVALID_CLIENT_ID_EX = 210;
    static final int INVALID_EVENT_EX = 212;
    static final int INVALID_EVENT_TYPE_NAME_EX = 213;
    static final int INVALID_FIELD_NAME_EX = 214;
    static final int INVALID_SUBSCRIPTION_EX = 216;
    static final int INVALID_TYPE_EX = 217;
    static final int INVALID_TYPE_CACHE_EX = 218;
    static final int INVALID_TYPE_DEF_EX = 219;
    static final int NULL_PARAMETER_EX = 220;
    static final int OUT_OF_RANGE_EX = 221;
    static final int SUBSCRIPTION_EXISTS_EX = 222;
    static final int UNKNOWN_BROKER_NAME_EX = 223;
    static final int UNKNOWN_CLIENT_GROUP_EX = 224;
    static final int UNKNOWN_CLIENT_ID_EX = 225;
    static final int UNKNOWN_EVENT_TYPE_EX = 226;
    static final int UNKNOWN_INFOSET_EX = 227;
    static final int UNKNOWN_KEY_EX = 228;
    static final int UNKNOWN_NAME_EX = 229;
    static final int BROKER_EXISTS_EX = 230;
    static final int CLIENT_GROUP_EXISTS_EX = 231;
    static final int DEPENDENCY_EX = 232;
    static final int INPUT_PARSE_EX = 233;
    static final int IN_TERRITORY_EX = 234;
    static final int INVALID_ACCESS_LIST_EX = 235;
    static final int INVALID_BROKER_NAME_EX = 236;
    static final int INVALID_CLIENT_GROUP_NAME_EX = 237;
    static final int INVALID_LICENSE_EX = 238;
    static final int INVALID_LOG_CONFIG_EX = 239;
    static final int INVALID_NAME_EX = 240;
    static final int INVALID_PERMISSION_EX = 241;
    static final int INVALID_PLATFORM_KEY_EX = 242;
    static final int INVALID_PORT_EX = 243;
    static final int INVALID_TERRITORY_NAME_EX = 244;
    static final int NOT_IN_TERRITORY_EX = 245;
    static final int UNKNOWN_SERVER_EX = 247;
    static final int UNKNOWN_SESSION_ID_EX = 248;
    static final int UNKNOWN_TERRITORY_EX = 249;
    static final int INVALID_CLIENTQUEUELOCK_EX = 250;
    static final int INVALID_TRANSACTION_EX = 251;
    static final int CLUSTER_PUBLISHER_EX = 252;
    static final int INVALID_OPERATION_EX = 274;
    static final int INVALID_SEQN_NUMBER_EX = 277;
    static final int INVALID_STATE_EX = 278;
    static final int INVALID_POLL_OPERATION_EX = 279;
    static final int BACKUP_EX = 280;
    static final int QUEUE_BROWSER_EX = 281;
    static final int INVALID_FILTER_EX = 282;
    static final int SSL_CONFIGURATION_EX = 291;
    static final int SSL_KEYSTORE_EX = 292;
    static final int SSL_TERRITORY_EX = 293;
    static final int SSL_GATEWAY_EX = 294;
    static final int BLANK_PARAMETER_EX = 295;
    static final int BASIC_AUTH_EX = 296;
    static final int UNKNOWN_CLUSTER_EX = 297;
    static final int NOT_IN_CLUSTER_EX = 298;
    static final int IN_CLUSTER_EX = 299;
    static final int INVALID_CLUSTER_NAME_EX = 300;
    static final int SSL_CLUSTER_EX = 301;
    /**
     * Major code that the no-argument constructor uses.
     */
    static final int UNKNOWN_EX = 999;
    /**
     * Minor codes passed as ex_minor_code. Together with a major code they form the
     * ERR_<major>_<minor> message key, and ERR_DEFAULT is used when that pair has no entry.
     */
    static final int MINOR_INVALID_SPECIFIC_CALLBACK = 1000;
    static final int MINOR_INVALID_SPECIFIC_CALLBACK_TAG = 1001;
    static final int MINOR_LOOP_ALREADY_ACTIVE = 1002;
    static final int MINOR_NO_CLIENTS = 1003;
    static final int MINOR_WAIT_REQUIRES_GENERAL_CALLBACK = 1004;
    static final int MINOR_NOT_SSL_CONNECTION = 1005;
    static final int MINOR_LABEL_NO_ADAPTER = 1006;
    static final int MINOR_BROKER_CHANGELOCK_NOT_HELD = 1007;
    static final int MINOR_BROKER_CHANGELOCK_HELD_BY_OTHER = 1008;
    static final int MINOR_GATEWAY_ALREADY_PAUSED = 2027;
    static final int MINOR_GATEWAY_ALREADY_RESUMED = 2028;
    static final int MINOR_BROKER_FAILURE = 1010;
    static final int MINOR_BROKER_FAILURE_UNKNOWN = 1011;
    static final int MINOR_BROKER_OUT_OF_MEMORY = 1012;
    static final int MINOR_EVENT_TOO_LARGE = 1013;
    static final int MINOR_STORAGE_ERROR = 1014;
    static final int MINOR_LICENSE_EXPIRED = 1015;
    static final int MINOR_JOIN_FAILED = 1016;
    static final int MINOR_JOIN_FAILED_BUSY = 1017;
    static final int MINOR_LABEL_FAILURE = 1018;
    static final int MINOR_LABEL_ERROR_REPLY = 1019;
    static final int MINOR_AUDIT_LOG_ERROR = 1025;
    static final int MINOR_GATEWAY_FAILED = 2010;
    static final int MINOR_GATEWAY_FAILED_BUSY = 2011;
    static final int MINOR_GATEWAY_FAILED_VERSION = 2012;
    static final int MINOR_LOCAL_BROKER_BUSY = 2013;
    static final int MINOR_JOIN_WRONG_VERSION = 2014;
    static final int MINOR_STORAGE_FULL = 2015;
    static final int MINOR_SERVER_FILE_ACCESS_DENIED = 2016;
    static final int MINOR_SERVER_FILE_ACCESS_FULL = 2017;
    static final int MINOR_SERVER_FILE_ACCESS_FAILED = 2018;
    static final int MINOR_HELO_CONFLICT = 2019;
    static final int MINOR_SERVER_LOCALE_NAME_NOT_POSIX = 2020;
    static final int MINOR_SERVER_LOCALE_CHARSET_NOT_SUPPORTED = 2021;
    static final int MINOR_SERVER_LOCALE_NOT_INSTALLED = 2022;
    static final int MINOR_SERVER_STOPPING = 2023;
    static final int MINOR_BROKER_NOT_RUNNING = 1020;
    static final int MINOR_BROKER_NOT_RUNNING_SSL = 1021;
    static final int MINOR_MONITOR_NOT_RUNNING = 1022;
    static final int MINOR_GATEWAY_NOT_CONNECTED = 1023;
    static final int MINOR_BROKER_PUBLISH_PAUSE = 1024;
    static final int MINOR_CLIENT_CONTENTION = 1030;
    static final int MINOR_CLIENT_SHARE_LIMIT_EXCEEDED = 1031;
    static final int MINOR_CLIENT_SHARED_QUEUE_VIOLATION = 1032;
    static final int MINOR_CLIENT_LABEL_HINT_VIOLATION = 1033;
    static final int MINOR_CLIENT_SHARED_ORDER_VIOLATION = 1034;
    static final int MINOR_CLIENT_REDELIVERY_MODE_VIOLATION = 1035;
    static final int MINOR_CLIENT_ACK_VOLATILE_VIOLATION = 1036;
    static final int MINOR_CLIENT_FORCED_RECONNECT_VIOLATION = 1037;
    static final int MINOR_CLIENT_LIFE_CYCLE_VIOLATION = 1038;
    static final int MINOR_CLIENT_STORAGE_VIOLATION = 1039;
    static final int MINOR_CLIENT_PRIORITY_VIOLATION = 6670;
    static final int MINOR_CLIENT_EXISTS = 1040;
    static final int MINOR_BROKER_BUSY = 1050;
    static final int MINOR_NOT_ON_NETWORK = 1055;
    static final int MINOR_OUT_OF_RESOURCES = 1056;
    static final int MINOR_SOCKET_OPEN_FAILURE_JAVA = 2050;
    static final int MINOR_SOCKET_WRITE_FAILURE_JAVA = 2051;
    static final int MINOR_CONNECTION_CLOSED = 1070;
    static final int MINOR_CORRUPT_EVENT = 1080;
    static final int MINOR_CORRUPT_TYPEDEF = 1081;
    static final int MINOR_FIELD_NOT_FOUND = 1090;
    static final int MINOR_FIELD_NOT_FOUND_IN_TYPE = 1091;
    static final int MINOR_FIELD_NOT_ACCESSIBLE = 1092;
    static final int MINOR_CLASS_FIELD_NOT_FOUND_IN_TYPE = 1093;
    static final int MINOR_INVALID_INDICATOR_FIELD = 1094;
    static final int MINOR_CANNOT_ACCESS_NON_SEQUENCE = 1110;
    static final int MINOR_CANNOT_ACCESS_NON_STRUCT = 1111;
    static final int MINOR_CANNOT_ACCESS_PART_OF_BASIC = 1112;
    static final int MINOR_CANNOT_CLEAR_NON_FIELD = 1113;
    static final int MINOR_EVENT_FIELD_DOES_NOT_MATCH = 1114;
    static final int MINOR_EVENT_SEQUENCE_FIELD_DOES_NOT_MATCH = 1115;
    static final int MINOR_FIELD_NOT_SEQUENCE = 1116;
    static final int MINOR_FIELD_NOT_STRUCT = 1117;
    static final int MINOR_FIELD_TYPE_MISMATCH = 1118;
    static final int MINOR_SEQUENCE_FIELD_TYPE_MISMATCH = 1119;
    static final int MINOR_SEQUENCE_ONLY_HAS_BRACKETS = 1120;
    static final int MINOR_STRING_VALIDATE_FAILURE = 1121;
    static final int MINOR_VALIDATE_FAILURE = 1122;
    static final int MINOR_SEQUENCE_TYPE_NOT_KNOWN = 1123;
    static final int MINOR_FIELD_SUBTYPE_MISMATCH = 1124;
    static final int MINOR_INDICATOR_FIELD_MISMATCH = 1125;
    static final int MINOR_FIELD_NOT_EVENT = 1126;
    static final int MINOR_PARAM_MISMATCH = 2110;
    static final int MINOR_FIELD_DIFFERS_IN_CLASS = 2111;
    static final int MINOR_SSL_TRUST_FILE_NOT_FOUND = 1127;
    static final int MINOR_SSL_FILE_NOT_FOUND = 1128;
    static final int MINOR_SSL_FILE_NOT_FOUND_BROKER = 1129;
    static final int MINOR_FILTER_SYNTAX_ERROR = 1130;
    static final int MINOR_FILTER_PARSE_UNDERFLOW = 1131;
    static final int MINOR_FILTER_INVALID_CHAR_CONSTANT = 1132;
    static final int MINOR_FILTER_MISSING_CLOSE_QUOTE = 1133;
    static final int MINOR_FILTER_INVALID_FIELD = 1134;
    static final int MINOR_FILTER_INVALID_FUNCTION = 1135;
    static final int MINOR_FILTER_INVALID_NUMBER = 1136;
    static final int MINOR_FILTER_UNEXPECTED_CHARACTER = 1137;
    static final int MINOR_FILTER_BOOLEAN_TYPE_EXPECTED = 1138;
    static final int MINOR_FILTER_BASIC_TYPE_EXPECTED = 1139;
    static final int MINOR_FILTER_NUMERIC_TYPE_EXPECTED = 1140;
    static final int MINOR_FILTER_INTEGRAL_TYPE_EXPECTED = 1141;
    static final int MINOR_FILTER_INCOMPATIBLE_COMPARISON_TYPES = 1142;
    static final int MINOR_FILTER_NOT_ENOUGH_PARAMETERS = 1143;
    static final int MINOR_FILTER_TOO_MANY_PARAMETERS = 1144;
    static final int MINOR_FILTER_INVALID_PARAMETER_TYPE = 1145;
    static final int MINOR_FILTER_INTERNAL_ERROR = 1146;
    static final int MINOR_FILTER_INVALID_ESCAPE = 1147;
    static final int MINOR_FILTER_WRONG_NUMBER_OF_PARAMETERS = 1148;
    static final int MINOR_FILTER_INCOMPLETE_HINT = 1149;
    static final int MINOR_FILTER_DIV_BY_ZERO = 1160;
    static final int MINOR_FILTER_CANNOT_PROMOTE = 1161;
    static final int MINOR_FILTER_EVENT_TYPE_MISMATCH = 1162;
    static final int MINOR_FILTER_INVALID_VALUE = 1163;
    static final int MINOR_FILTER_IS_NOT_BOOLEAN = 1164;
    static final int MINOR_FILTER_LEFTOVER = 1165;
    static final int MINOR_FILTER_REGEXP = 1166;
    static final int MINOR_FILTER_STACK_OVERFLOW = 1167;
    static final int MINOR_FILTER_STACK_UNDERFLOW = 1168;
    static final int MINOR_FILTER_UNEXPECTED_FUNC = 1169;
    static final int MINOR_FILTER_UNEXPECTED_OP = 1170;
    static final int MINOR_FILTER_UNEXPECTED_TYPE = 1171;
    static final int MINOR_FILTER_VERSION_MISMATCH = 1172;
    static final int MINOR_FILTER_LENGTH_MISMATCH = 1173;
    static final int MINOR_FORMAT_BIN_STRING_BODY = 1180;
    static final int MINOR_FORMAT_BIN_STRING_DATA = 1181;
    static final int MINOR_FORMAT_BIN_STRING_ENVELOPE = 1182;
    static final int MINOR_FORMAT_EXPECTING_NUMERIC = 1183;
    static final int MINOR_TYPECODE_FORMAT = 1185;
    static final int MINOR_FORMAT_LICENSE = 1186;
    static final int MINOR_HOST_NOT_FOUND = 1190;
    static final int MINOR_HOST_NOT_FOUND_ON_JOIN = 1192;
    static final int MINOR_HOST_NOT_FOUND_ON_GATEWAY = 1193;
    static final int MINOR_INCOMPATIBLE_VERSION = 1200;
    static final int MINOR_INCOMPATIBLE_VERSION_NEWER = 1201;
    static final int MINOR_INCOMPATIBLE_SERVER = 1202;
    static final int MINOR_INCOMPATIBLE_SERVER_NEWER = 1203;
    static final int MINOR_INCOMPATIBLE_MONITOR = 1204;
    static final int MINOR_INCOMPATIBLE_MONITOR_NEWER = 1205;
    static final int MINOR_TERRGW_FILTERS_NOT_SUPPORTED = 1206;
    static final int MINOR_SERVER_LOG_NOT_SUPPORTED = 1207;
    static final int MINOR_BROKER_CHANGELOCK_NOT_SUPPORTED = 1208;
    static final int MINOR_VALIDATION_TYPE_NOT_SUPPORTED = 1209;
    static final int MINOR_SERVER_FILTER_COLLATION_LOCALE_NOT_SUPPORTED =
                     2023;
    static final int MINOR_REDELIVERY_COUNT_NOT_SUPPORTED = 2024;
    static final int MINOR_KEEPALIVE_NOT_SUPPORTED = 2025;
    static final int MINOR_GATEWAY_PAUSE_NOT_SUPPORTED = 2026;
    static final int MINOR_CHECKEVENTS_NOT_SUPPORTED = 2029;
    static final int MINOR_CLIENT_KEEPALIVE_NOT_SUPPORTED = 2030;
    static final int MINOR_TX_ADMIN_NOT_SUPPORTED = 2031;
    static final int MINOR_SYNCHRONOUS_RECEIVE_NOT_SUPPORTED = 2032;
    static final int MINOR_STATIC_GW_SUB_NOT_SUPPORTED = 2033;
    static final int MINOR_BROKER_METADATA_BACKUP_NOT_SUPPORTED = 2034;
    static final int MINOR_RESTART_FORWARDING_NOT_SUPPORTED = 2037;
    static final int MINOR_INTERRUPTED = 1210;
    static final int MINOR_ACK_OUT_OF_ORDER = 1220;
    static final int MINOR_INVALID_CLIENT = 1230;
    static final int MINOR_DESTROYED = 1231;
    static final int MINOR_INVALID_CLIENT_ID = 1240;
    static final int MINOR_NOT_RECEIVED_EVENT = 1261;
    static final int MINOR_VALIDATION_FAILED = 1263;
    static final int MINOR_EVENT_NAME_CHAR_RESTRICTION = 1270;
    static final int MINOR_EVENT_NAME_COLONS = 1271;
    static final int MINOR_EVENT_NAME_FIRST_CHAR_RESTRICTION = 1272;
    static final int MINOR_EVENT_NAME_LENGTH = 1273;
    static final int MINOR_EVENT_NAME_RESERVED = 1274;
    static final int MINOR_EVENT_NAME_LENGTH_PART = 1275;
    static final int MINOR_INFOSET_NAME_CHAR_RESTRICTION = 1276;
    static final int MINOR_EXPECTING_SEQUENCE_END = 1280;
    static final int MINOR_EXPECTING_SEQUENCE_VALUE = 1281;
    static final int MINOR_INVALID_CHAR_IN_SEQUENCE_INDEX = 1282;
    static final int MINOR_FIELD_NAME_CHAR_RESTRICTION = 1283;
    static final int MINOR_FIELD_NAME_EMPTY = 1284;
    static final int MINOR_FIELD_NAME_FIRST_CHAR_RESTRICTION = 1285;
    static final int MINOR_FIELD_NAME_LENGTH = 1286;
    static final int MINOR_FIELD_NAME_RESERVED = 1287;
    static final int MINOR_INVALID_FIELD_FOR_ENVELOPE = 1288;
    static final int MINOR_FIELD_EXISTS_ON_RENAME = 1289;
    static final int MINOR_BAD_SUBSCRIPTION_FILTER = 1310;
    static final int MINOR_INVALID_SUBSCRIPTION = 1311;
    static final int MINOR_INVALID_SUBSCRIPTION_ID = 1312;
    static final int MINOR_SUBSCRIPTION_NOT_FOUND = 1313;
    static final int MINOR_SUBSCRIPTIONS_NOT_FOUND = 1314;
    static final int MINOR_HINT_INVALID_CHAR = 1315;
    static final int MINOR_UNKNOWN_HINT = 1316;
    static final int MINOR_HINT_MISSING_VALUE = 1317;
    static final int MINOR_HINT_INVALID_VALUE = 1318;
    static final int MINOR_HINT_UNCLOSED = 1319;
    static final int MINOR_HINT_MISSING_PREFIX = 2310;
    static final int MINOR_HINT_MISSING_COMMA = 2311;
    static final int MINOR_CANNOT_GET_SEQUENCE = 1321;
    static final int MINOR_CANNOT_GET_SEQUENCE_SEQUENCE = 1322;
    static final int MINOR_CANNOT_SET_SEQUENCE = 1323;
    static final int MINOR_CANNOT_SET_SEQUENCE_SEQUENCE = 1324;
    static final int MINOR_CANNOT_SET_SEQUENCE_TYPE = 1325;
    static final int MINOR_EVENT_INVALID_TYPE = 1326;
    static final int MINOR_FORMAT_INVALID_TYPE = 1328;
    static final int MINOR_INVALID_TYPE = 1329;
    static final int MINOR_NO_FIELDS_IN_TYPE = 1330;
    static final int MINOR_TYPECODE_INVALID_TYPE = 1331;
    static final int MINOR_TYPEDEF_INVALID_TYPE = 1332;
    static final int MINOR_STRUCT_AND_EVENT_ONLY = 2300;
    static final int MINOR_EVENT_ONLY = 2301;
    static final int MINOR_CANNOT_RENAME_SEQUENCE = 2302;
    static final int MINOR_CANNOT_RENAME_TO_SEQUENCE = 2303;
    static final int MINOR_INVALID_TYPECACHE = 1340;
    static final int MINOR_EVENT_HAS_NO_TYPEDEF = 1351;
    static final int MINOR_MUST_NAME_TOP_ENTRY = 1353;
    static final int MINOR_TYPE_NAME_EMPTY = 1354;
    static final int MINOR_TYPE_NOT_FOUND_IN_CACHE = 1356;
    static final int MINOR_GATEWAY_UNKNOWN_TYPE = 1357;
    static final int MINOR_GATEWAY_DIFF_TYPECODE = 1358;
    static final int MINOR_GATEWAY_DIFF_STORAGE = 1359;
    static final int MINOR_GATEWAY_DIFF_TTL = 2350;
    static final int MINOR_GATEWAY_DIFF_DESCRIPTION = 2351;
    static final int MINOR_GATEWAY_DIFF_INFOSET = 2352;
    static final int MINOR_BAD_TYPECODE = 2353;
    static final int MINOR_REFLECT_TYPE_UNCHECKED = 2354;
    static final int MINOR_REFLECT_TYPE_MISMATCH = 2355;
    static final int MINOR_GATEWAY_DIFF_VALIDATION = 2356;
    static final int MINOR_CANNOT_CONNECT = 1370;
    static final int MINOR_CANNOT_CONNECT_DEFAULT = 1371;
    static final int MINOR_CANNOT_DELIVER = 1372;
    static final int MINOR_CANNOT_GET_EVENT_TYPE_INFO = 1373;
    static final int MINOR_CANNOT_PUBLISH = 1374;
    static final int MINOR_CANNOT_SET_FIELD = 1375;
    static final int MINOR_CANNOT_SET_SHARE_LIMIT = 1376;
    static final int MINOR_CANNOT_SUBSCRIBE = 1377;
    static final int MINOR_INVALID_LICENSE = 1378;
    static final int MINOR_NO_PERMISSION = 1379;
    static final int MINOR_PLATFORM_KEY_CHANGE_DENIED = 1380;
    static final int MINOR_BAD_KEYFILE_PASSWORD = 1381;
    static final int MINOR_ADMIN_NO_PERMISSION = 1382;
    static final int MINOR_CANNOT_CONNECT_HOST = 1383;
    static final int MINOR_FILE_ACCESS_DENIED = 1384;
    static final int MINOR_SYSDEF_NO_PERMISSION = 1385;
    static final int MINOR_NO_MB_LICENSE = 1386;
    static final int MINOR_CANNOT_PUBLISH_BROKER_ONLY = 1387;
    static final int MINOR_LABEL_NO_ID = 1388;
    static final int MINOR_SSL_FILE_BAD = 1389;
    static final int MINOR_REQUIRED_ENCRYPTION = 2370;
    static final int MINOR_LABEL_INVALID = 2371;
    static final int MINOR_ALA_NO_PERMISSION = 2372;
    static final int MINOR_CLASS_NOT_ACCESSIBLE = 2373;
    static final int MINOR_ABSTRACT_CLASS = 2374;
    static final int MINOR_GATEWAY_NO_PERMISSION = 2375;
    static final int MINOR_NOT_IMPLEMENTED = 1390;
    static final int MINOR_NULL_PARAM = 1400;
    static final int MINOR_NULL_MEMBER = 1402;
    static final int MINOR_BLANK_MEMBER = 1403;
    static final int MINOR_CANNOT_SHARE_ZERO = 1410;
    static final int MINOR_CANNOT_SET_FORCED_RECONNECT = 1411;
    static final int MINOR_INVALID_FLAG_VALUE = 1412;
    static final int MINOR_MAX_OUT_OF_RANGE = 1413;
    static final int MINOR_MSECS_OUT_OF_RANGE = 1414;
    static final int MINOR_NEGATIVE_SEQUENCE_NUM = 1415;
    static final int MINOR_NEGATIVE_SEQUENCE_SIZE = 1416;
    static final int MINOR_NUM_CHAR_OUT_OF_RANGE = 1417;
    static final int MINOR_NUM_ELEM_OUT_OF_RANGE = 1418;
    static final int MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS = 1419;
    static final int MINOR_SEQUENCE_OFFSET_OUT_OF_RANGE = 1420;
    static final int MINOR_STRING_OFFSET_OUT_OF_RANGE = 1421;
    static final int MINOR_SUB_ID_OUT_OF_RANGE = 1422;
    static final int MINOR_SUB_NEGATIVE_SEQUENCE_NUM = 1423;
    static final int MINOR_TIME_TO_LIVE_NEGATIVE = 1425;
    static final int MINOR_STORAGE_TYPE_RANGE = 1426;
    static final int MINOR_LIFE_CYCLE_RANGE = 1427;
    static final int MINOR_INVALID_CLIENT_TYPE = 1428;
    static final int MINOR_INDENT_LESS_THAN_ZERO = 1429;
    static final int MINOR_PRIORITY_INDEX_OUT_OF_BOUNDS = 1430;
    static final int MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE = 2420;
    static final int MINOR_OUT_OF_RANGE_FOR_INSERT_IN_TYPE_NEW = 2421;
    static final int MINOR_OUT_OF_RANGE_LOG_OUTPUT = 2422;
    static final int MINOR_OUT_OF_RANGE_LOG_TOPIC = 2423;
    static final int MINOR_INVALID_CLIENT_LIFE_CYCLE = 2424;
    static final int MINOR_INVALID_ENCRYPT_LEVEL = 2425;
    static final int MINOR_DUPLICATE_BROKER_NAME = 2426;
    static final int MINOR_DUPLICATE_GATEWAY = 2427;
    static final int MINOR_GATEWAY_SELF = 2428;
    static final int MINOR_LOCAL_ONLY_TYPE = 2429;
    static final int MINOR_DATE_NOT_VALID_JAVA_DATE = 3420;
    static final int MINOR_NUM_ELEM_OUT_OF_RANGE_JAVA = 3421;
    static final int MINOR_DATE_NOT_VALID_JAVA_CALENDAR = 3422;
    static final int MINOR_INVALID_XACT_MODE = 3423;
    static final int MINOR_SEQUENCE_DEST_OFFSET_OUT_OF_RANGE = 3424;
    static final int MINOR_DUPLICATE_ET = 3425;
    static final int MINOR_DUPLICATE_CG = 3426;
    static final int MINOR_CANNOT_PURGE_SELF = 3427;
    static final int MINOR_SHARED_ORDER_BAD = 3429;
    static final int MINOR_ORDERING_NO_SPACES = 3430;
    static final int MINOR_INVALID_AUTH_TYPE = 3431;
    static final int MINOR_TOO_MANY_ACL_ENTRIES = 3432;
    static final int MINOR_ET_NOT_ACCEPT_SUBSCRIBE_WITH_FILTER_SET = 3433;
    static final int MINOR_DUPLICATE_SEQN_NUMBER = 3434;
    static final int MINOR_BAD_SEQN_NUMBER = 3435;
    static final int MINOR_VALIDATION_TYPE_RANGE = 3436;
    static final int MINOR_INVALID_PREPARE_TIMEOUT = 3437;
    static final int MINOR_INVALID_PREPARE_TIMEOUT_ACTION = 3438;
    static final int MINOR_INVALID_TRANSACTION_TYPE = 3439;
    static final int MINOR_INVALID_TRANSACTION_OPERATION = 3440;
    static final int MINOR_MISSING_PLATFORM_INFO = 1430;
    static final int MINOR_PROTOCOL_ARGUMENT_ERROR = 1431;
    static final int MINOR_PROTOCOL = 1433;
    static final int MINOR_UNKNOWN_COMMAND = 1434;
    static final int MINOR_PROTOCOL_WRONG_ARGS = 2430;
    static final int MINOR_CERT_EXPIRED = 1435;
    static final int MINOR_MALFORMED_DIST_NAME = 1436;
    static final int MINOR_NOT_CERTIFIED = 1437;
    static final int MINOR_SSL_HANDSHAKE_BROKER_EXPIRED = 1439;
    static final int MINOR_SSL_HANDSHAKE_FAILED = 1441;
    static final int MINOR_SSL_NOT_AVAILABLE = 1442;
    static final int MINOR_BROKER_SSL_NOT_AVAILABLE = 1443;
    static final int MINOR_MULTIPLE_VALID_CERTS = 1444;
    static final int MINOR_SSL_NOT_AVAILABLE_ON_JOIN = 1445;
    static final int MINOR_SSL_INVALID_PROTOCOL = 1446;
    static final int MINOR_SSL_INVALID_CIPHER_SUITE = 1447;
    static final int MINOR_SUBSCRIPTION_EXISTS = 1440;
    static final int MINOR_TIMEOUT = 1450;
    static final int MINOR_TIMEOUT_START = 1451;
    static final int MINOR_TIMEOUT_INIT = 1452;
    static final int MINOR_UNKNOWN_BROKER_NAME = 1460;
    static final int MINOR_NO_DEFAULT_BROKER = 1461;
    static final int MINOR_BROKER_NOT_FOUND_ON_JOIN = 1462;
    static final int MINOR_BROKER_NOT_FOUND_ON_PURGE = 1463;
    static final int MINOR_DEFAULT_BROKER_NOT_FOUND_ON_JOIN = 1464;
    static final int MINOR_UNKNOWN_REMOTE_BROKER_NAME = 1465;
    static final int MINOR_UNKNOWN_CLIENT_GROUP = 1470;
    static final int MINOR_NO_SUCH_CLIENT_GROUP = 1471;
    static final int MINOR_UNKNOWN_CLIENT_ID = 1480;
    static final int MINOR_NO_SUCH_CLIENT_ID = 1481;
    static final int MINOR_UNKNOWN_EVENT_TYPE = 1490;
    static final int MINOR_UNKNOWN_SCOPE_NAME = 1491;
    static final int MINOR_UNKNOWN_INFOSET = 1500;
    static final int MINOR_UNKNOWN_INFOSET_2 = 1501;
    static final int MINOR_UNKNOWN_KEY = 1510;
    static final int MINOR_UNKNOWN_SSL_NAME = 1520;
    static final int MINOR_BROKER_EXISTS = 1530;
    static final int MINOR_CLIENT_GROUP_EXISTS = 1540;
    static final int MINOR_DEPENDENCY = 1550;
    static final int MINOR_DEPEND_GROUP_DESTROY = 1551;
    static final int MINOR_DEPEND_EVENT_DESTROY = 1552;
    static final int MINOR_INPUT_PARSE = 1560;
    static final int MINOR_ALREADY_IN_TERRITORY = 1570;
    static final int MINOR_DESTROY_IN_TERRITORY = 1571;
    static final int MINOR_INVALID_ACCESS_LIST = 1580;
    static final int MINOR_INVALID_BROKER_NAME = 1590;
    static final int MINOR_INVALID_CLIENT_GROUP_NAME = 1600;
    static final int MINOR_INVALID_LICENSE_STRING = 1610;
    static final int MINOR_INVALID_LICENSE_FILE = 1611;
    static final int MINOR_INVALID_LOG_CONFIG = 1620;
    static final int MINOR_INVALID_APP_NAME = 1630;
    static final int MINOR_INVALID_LOG_NAME = 1631;
    static final int MINOR_INVALID_PERMISSION = 1640;
    static final int MINOR_INVALID_PLATFORM_KEY = 1650;
    static final int MINOR_INVALID_PORT = 1660;
    static final int MINOR_INVALID_PORT_CHAR = 1661;
    static final int MINOR_INVALID_TERRITORY_NAME = 1670;
    static final int MINOR_NOT_IN_TERRITORY = 1680;
    static final int MINOR_NOT_IN_TERRITORY_ON_JOIN = 1681;
    static final int MINOR_UNKNOWN_SERVER = 1700;
    static final int MINOR_UNKNOWN_SESSION_ID = 1710;
    static final int MINOR_UNKNOWN_TERRITORY_ON_GATEWAY = 1720;
    static final int MINOR_UNKNOWN_GATEWAY = 1721;
    static final int MINOR_UNKNOWN = 9999;
    static final int MINOR_FIELD_EXISTS = 1722;
    static final int MINOR_BAD_CLIENT_QUEUE_STATE = 1725;
    static final int MINOR_INDEX_PARAM_OUT_OF_RANGE = 1726;
    static final int MINOR_INVALID_LOCK = 1727;
    static final int MINOR_QUEUE_NOT_LOCKED = 1728;
    static final int MINOR_INVALID_FILTER_STRING = 1729;
    static final int MINOR_CURSOR_INDEX_OUT_OF_BOUNDS = 1730;
    static final int MINOR_MAX_EVENTS_OUT_OF_RANGE = 1731;
    static final int MINOR_MAX_TIME_OUT_OF_RANGE = 1732;
    static final int MINOR_LOCK_ID_OUT_OF_RANGE = 1733;
    static final int MINOR_CLIENT_QUEUE_LOCKED = 1734;
    static final int MINOR_CLIENT_CANNOT_SUBSCRIBE = 1735;
    static final int MINOR_DUPLICATE_QUEUE_LOCK = 1736;
    static final int MINOR_DUPLICATE_CLIENT_ID = 1737;
    /**
     * These transaction minor codes are public, so code outside the package can compare
     * getMinorCode against them.
     */
    public static final int MINOR_UNKNOWN_TRANSACTION = 1741;
    public static final int MINOR_TRANSACTION_CLOSED = 1742;
    public static final int MINOR_TRANSACTION_CLIENT_MISMATCH = 1743;
    public static final int MINOR_TRANSACTION_NOT_OPEN = 1744;
    public static final int MINOR_TRANSACTION_STATE_MISMATCH = 1745;
    public static final int MINOR_TRANSACTION_HEURISTICALLY_COMMITTED = 1746;
    public static final int MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK = 1747;
    public static final int MINOR_TRANSACTION_HEURISTICALLY_ROLLED_BACK_TIMEOUT =
            1758;
    public static final int MINOR_TRANSACTION_UNABLE_TO_REOPEN = 1748;
    public static final int MINOR_TRANSACTION_INVALID_VALUE = 1749;
    public static final int MINOR_TRANSACTION_ID_NOT_VALID = 1750;
    public static final int MINOR_TRANSACTION_ALREADY_PREPARED = 1740;
    public static final int MINOR_TRANSACTION_TIMEOUT_VALUE_INVALID = 1762;
    public static final int MINOR_TRANSACTION_ALREADY_EXISTS = 1763;
    public static final int MINOR_TRANSACTION_ALREADY_EXISTS_HEURISTICALLY = 1764;
    static final int MINOR_NO_BROKER_AVAILABLE = 1751;
    static final int MINOR_NOT_IN_CP_POOL = 1752;
    static final int MINOR_FOUND_IN_CP_POOL = 1753;
    static final int MINOR_CP_NOT_SUPPORTED = 1754;
    static final int MINOR_OPERATION_FAILED = 1755;
    static final int MINOR_BROKER_NOT_EXCLUDED = 1756;
    static final int MINOR_CANNOT_EXCLUDE_LAST_CLIENT = 1757;
    static final int MINOR_REDELIVERY_MANUAL_INCREMENT_OF_AUTO = 1760;
    static final int MINOR_PENDING_EVENTS_REQUEST = 1761;
    static final int MINOR_UNKNOWN_PENDING_REQUEST = 1762;
    static final int MINOR_REDELIVERY_INVALID_RECEIPT_SEQN_NUMBER = 1770;
    static final int MINOR_NACK_INVALID_RECEIPT_SEQN_NUMBER = 1771;
    static final int MINOR_NACK_DUPLICATE_RECEIPT_SEQN_NUMBER = 1772;
    static final int MINOR_INVALID_RECEIPT_SEQN_NUMBER = 1773;
    static final int MINOR_REDELIVERY_COUNT_NOT_ENABLED = 1780;
    static final int MINOR_KEEPALIVE_OUT_OF_RANGE = 1781;
    static final int MINOR_INVALID_POLL_OPERATION = 1782;
    static final int MINOR_INVALID_KEEPALIVE_SETTING = 1783;
    static final int MINOR_BROKER_BACKUP_BY_OTHER = 2035;
    static final int MINOR_BROKER_WRONG_STORAGE_TYPE = 2036;
    static final int MINOR_QUEUE_BROWSER_UNKNOWN = 1800;
    static final int MINOR_QUEUE_BROWSER_INVALID = 1801;
    static final int MINOR_QUEUE_BROWSER_ALREADY_LOCKED = 1802;
    static final int MINOR_QUEUE_BROWSER_LOCK_HELD_BY_OTHER = 1803;
    static final int MINOR_QUEUE_BROWSER_ALREADY_OPEN = 1804;
    static final int MINOR_QUEUE_BROWSER_INVALID_QUEUE_POSITION = 1805;
    static final int MINOR_QUEUE_BROWSER_EXHAUSTED = 1806;
    static final int MINOR_QUEUE_BROWSER_EVENT_STORAGE_MISMATCH = 1807;
    static final int MINOR_QUEUE_BROWSER_QUEUE_BUSY = 1808;
    static final int MINOR_QUEUE_BROWSER_OPEN = 1809;
    static final int MINOR_QUEUE_BROWSER_CANNOT_MODIFY_EVENT = 1810;
    static final int MINOR_QUEUE_BROWSER_NOT_SUPPORTED = 1811;
    static final int MINOR_QUEUE_BROWSER_CURSOR_INVALIDATED = 1812;
    static final int MINOR_QUEUE_BROWSER_TARGET_DELETED = 1813;
    static final int MINOR_FORWARD_QUEUE_BROWSER_NOT_SUPPORTED = 1814;
    static final int MINOR_UNKNOWN_REMOTE_BROKER = 1815;
    static final int MINOR_QUEUE_BROWSER_PARAM_LENGTH_MISSMATCH = 1816;
    static final int MINOR_SSL_CONFIG_INVALID_KEYSTORE_TYPE = 1901;
    static final int MINOR_SSL_CONFIG_INVALID_TRUSTSTORE_TYPE = 1902;
    static final int MINOR_SSL_CONFIG_INVALID_SSL_PROTOCOL = 1903;
    static final int MINOR_SSL_CONFIG_INVALID_VERIFY_DEPTH = 1904;
    static final int MINOR_SSL_CONFIG_KEYSTORE_IS_NULL = 1905;
    static final int MINOR_SSL_CONFIG_TRUSTSTORE_IS_NULL = 1906;
    static final int MINOR_SSL_CONFIG_V1_NOT_SUPPORTED = 1907;
    static final int MINOR_SSL_CONFIG_V2_NOT_SUPPORTED = 1908;
    static final int MINOR_SSL_BAD_KEYSTORE_FORMAT = 1909;
    static final int MINOR_SSL_BAD_TRUSTSTORE_FORMAT = 1910;
    static final int MINOR_SSL_NOT_INITIALIZED = 1911;
    static final int MINOR_SSL_SERVER_IDENTITY_NOT_SUPPORTED = 1912;
    static final int MINOR_SSL_TRUSTSTORE_NOT_REGULAR_FILE = 1913;
    static final int MINOR_SSL_TRUSTSTORE_NOT_DIR = 1914;
    static final int MINOR_SSL_TRUSTSTORE_OS_ERROR = 1915;
    static final int MINOR_SSL_UNABLE_TO_LOAD_CERTIFICATE = 1916;
    static final int MINOR_SSL_KEYSTORE_NOT_REGULAR_FILE = 1917;
    static final int MINOR_SSL_KEYSTORE_OS_ERROR = 1918;
    static final int MINOR_SSL_LOAD_TRUSTSTORE = 1919;
    static final int MINOR_SSL_USE_CERTIFICATE = 1920;
    static final int MINOR_SSL_USE_CERTIFICATE_CHAIN = 1921;
    static final int MINOR_SSL_USE_PRIVATE_KEY = 1922;
    static final int MINOR_SSL_CERTIFICATE_NOT_FOUND = 1923;
    static final int MINOR_SSL_UNABLE_TO_OPEN_KEYSTORE = 1924;
    static final int MINOR_SSL_UNABLE_TO_READ_KEYSTORE = 1925;
    static final int MINOR_SSL_UNABLE_TO_PARSE_KEYSTORE = 1926;
    static final int MINOR_SSL_UNABLE_TO_PARSE_CRL = 1927;
    static final int MINOR_SSL_UNABLE_TO_OPEN_CRL = 1928;
    static final int MINOR_SSL_CONFIG_INVALID_CRL_TYPE = 1929;
    static final int MINOR_INVALID_CLUSTER_NAME = 1930;
    static final int MINOR_NOT_IN_CLUSTER = 1931;
    static final int MINOR_NOT_IN_CLUSTER_ON_JOIN = 1932;
    static final int MINOR_ALREADY_IN_CLUSTER = 1933;
    static final int MINOR_DESTROY_IN_CLUSTER = 1934;
    static final int MINOR_BROKER_NOT_FOUND_ON_JOIN_CLUSTER = 1935;
    static final int MINOR_HOST_NOT_FOUND_ON_JOIN_CLUSTER = 1936;
    static final int MINOR_JOIN_FAILED_CLUSTER = 1937;
    static final int MINOR_JOIN_FAILED_BUSY_CLUSTER = 1938;
    static final int MINOR_JOIN_WRONG_VERSION_CLUSTER = 1940;
    static final int MINOR_DUPLICATE_BROKER_NAME_CLUSTER = 1942;
    static final int MINOR_LOCAL_BROKER_BUSY_CLUSTER = 1943;
    static final int MINOR_SSL_NOT_AVAILABLE_ON_JOIN_CLUSTER = 1944;
    static final int MINOR_BROKER_NOT_FOUND_ON_PURGE_CLUSTER = 1945;
    static final int MINOR_CANNOT_PURGE_SELF_CLUSTER = 1946;
    static final int MINOR_UNKNOWN_CLUSTER_ON_GATEWAY = 1947;
    static final int MINOR_GATEWAY_FAILED_BUSY_CLUSTER = 1948;
    static final int MINOR_DUPLICATE_GATEWAY_CLUSTER = 1949;
    static final int MINOR_GATEWAY_SELF_CLUSTER = 1950;
    static final int MINOR_UNKNOWN_GATEWAY_CLUSTER = 1951;
    static final int MINOR_KEEPALIVE_OUT_OF_RANGE_CLUSTER = 1952;
    static final int MINOR_GATEWAY_ALREADY_PAUSED_CLUSTER = 1953;
    static final int MINOR_GATEWAY_ALREADY_RESUMED_CLUSTER = 1954;
    static final int MINOR_KEEPALIVE_NOT_SUPPORTED_CLUSTER = 1955;
    static final int MINOR_GATEWAY_PAUSE_NOT_SUPPORTED_CLUSTER = 1956;
    static final int MINOR_CLUSTERGW_FILTERS_NOT_SUPPORTED = 1957;
    static final int MINOR_LOCAL_ONLY_TYPE_CLUSTER = 1958;
    static final int MINOR_GATEWAY_UNKNOWN_TYPE_CLUSTER = 1959;
    static final int MINOR_GATEWAY_DIFF_TYPECODE_CLUSTER = 1960;
    static final int MINOR_GATEWAY_DIFF_STORAGE_CLUSTER = 1961;
    static final int MINOR_GATEWAY_DIFF_VALIDATION_CLUSTER = 1962;
    static final int MINOR_GATEWAY_DIFF_TTL_CLUSTER = 1963;
    static final int MINOR_GATEWAY_DIFF_DESCRIPTION_CLUSTER = 1964;
    static final int MINOR_GATEWAY_DIFF_INFOSET_CLUSTER = 1965;
    static final int MINOR_GATEWAY_NOT_CONNECTED_CLUSTER = 1966;
    static final int MINOR_CLUSTER_PRIMARY_GWY_EXISTS = 1967;
    static final int MINOR_SSL_KEYSTORE_ERROR = 2200;
    static final int MINOR_SSL_NO_ALGORITHM = 2201;
    static final int MINOR_SSL_IO_ERROR = 2202;
    static final int MINOR_SSL_CERTIFICATE_ERROR = 2203;
    static final int MINOR_SSL_HANDSHAKE_ERROR_TERRITORY = 2400;
    static final int MINOR_SSL_HANDSHAKE_ERROR_CLUSTER = 2401;
    static final int MINOR_SSL_HANDSHAKE_ERROR_GATEWAY = 2500;
    static final int MINOR_BASIC_AUTH_FAILED = 2501;
    static final int MINOR_BASIC_AUTH_INVALID_PASSWORD = 2502;

    // Reads the diagnostic level (hex, optional "0x" prefix) and an
    // optional diagnostic output file from system properties.
    static {
        // A property value such as "0x10001" or "10001" sets the initial diagnostic mask; when the
        // property is absent, diag_level keeps its default.
        String diag = System.getProperty(BROKER_EXCEPTION_SET_DIAG_LEVEL);

        if (diag != null) {
            // Everything up to the last lowercase 'x' is dropped, so "0x10001" becomes "10001";
            // only a lowercase x is recognized, and a string with an uppercase X is parsed as is.
            int start = diag.lastIndexOf('x');
            if (start != -1) {
                diag = diag.substring(start + 1);
            }
            // The value is parsed in base 16 into a long, so values with the top bit set, such as
            // "ffffffff", still fit; a string that is not valid hex throws NumberFormatException,
            // which escapes class initialization.
            long value = Long.parseLong(diag, 16);
            // intValue keeps the low 32 bits: "ffffffff" (4294967295) becomes -1, equal to
            // DIAG_SHOW_ALL, and "10001" becomes 65537, which is fatal errors plus socket
            // activity.
            BrokerException.setDiagnostics(new Long(value).intValue());
        }

        // Optional path to which all console output of the process is redirected.
        String output = System.getProperty(BROKER_EXCEPTION_SET_DIAG_FILE);
        if (output != null) {
            try {
                // FileOutputStream with only a name truncates an existing file, so each run starts
                // the diagnostic file empty.
                FileOutputStream fout = new FileOutputStream(output);
                // Autoflush is on, so each println reaches the file without an explicit flush,
                // even if the process ends abruptly.
                PrintStream ps = new PrintStream(fout, true);
                // Both standard streams point at the same stream. Output from logDebugMessage and
                // tag (System.out) and stack traces printed to System.err therefore land in one
                // file in call order.
                System.setErr(ps);
                System.setOut(ps);
            } catch (FileNotFoundException e) {
                // When the file cannot be opened, the trace goes to the unchanged System.err and
                // both streams remain as they were.
                e.printStackTrace();
            }
        }
    } // static

    /**
     * Default constructor; creates an exception with an unknown code.
     * <p>
     *
     * @see BrokerException#getCode
     * @see BrokerException#getMinorCode
     */
    BrokerException() {
        // Uses id 7999, major UNKNOWN_EX and minor 0; the message text then comes from ERR_999_0
        // if the bundle has it, else from ERR_DEFAULT.
        this(7999, UNKNOWN_EX, 0);
    }

    /**
     * Constructor taking the exception id, code and minor code.
     * <p>
     *
     * @see BrokerException#getCode
     * @see BrokerException#getMinorCode
     */
    protected BrokerException(int ex_id, int ex_code,
        int ex_minor_code) {
        this.id = ex_id;
        this.code = ex_code;
        this.minor_code = ex_minor_code;
        // The method name starts empty, so ${method} expands to nothing until tag is called.
        this.method = "";
        // Timestamp fixed at construction; it is rendered by the complete template only.
        this.timestamp = new Date();
    } // constructor

    /**
     * Returns the exception as a string
     * <p>
     *
     * @return String representation of the exception.
     * @see BrokerException#toCompleteString
     */
    public String toString() {
        // Uses the base template with the default locale. With the fallback template, major 112
        // and minor 1450 render as the error name, " (112-1450): ", the message text and a
        // newline.
        return lookupString(false, Locale.getDefault());
    }

    /**
     * Returns the exception as a string for the given locale.
     * <p>
     *
     * @return String representation of the exception.
     * @see BrokerException#toCompleteString
     */
    public String toString(Locale locale) {
        // The locale chooses which bundle supplies the name, the text and the template, and it is
        // also passed to the event's formatting.
        return lookupString(false, locale);
    }

    /**
     * Returns the exception as a string, displaying code identifiers
     * <p>
     *
     * @return String representation of the exception for the default locale.
     * @see BrokerException#toString
     */
    public String toCompleteString() {
        // Uses the complete template: the base line plus method, timestamp, session id, request id
        // and exception id, which is the form that tag prints.
        return lookupString(true, Locale.getDefault());
    }

    /**
     * Returns the exception as a string, displaying code identifiers
     * <p>
     *
     * @return String representation of the exception for the locale.
     * @see BrokerException#toString
     */
    public String toCompleteString(Locale locale) {
        // Same as toCompleteString(), but the bundle and the event formatting use the given
        // locale.
        return lookupString(true, locale);
    }

    /**
     * Returns the exception message
     * <p>
     *
     * @return String representation of the exception message.
     * @see BrokerException#toString
     */
    public String getMessage() {
        // Overrides Throwable.getMessage, so callers asking for the message get only the bundle
        // text for the code pair, without the name and code prefix that toString adds.
        return lookupMessage(Locale.getDefault());
    }

    /**
     * Returns the exception message
     * <p>
     *
     * @return String representation of the exception message for the locale.
     * @see BrokerException#toString
     */
    public String getMessage(Locale locale) {
        // Same as getMessage(), but the bundle and the event formatting use the given locale.
        return lookupMessage(locale);
    }

    /**
     * @undocumented
     */
    public static void logDebugMessage(String message) {
        // Builds one log line: the current time in the yyyy-MM-dd HH:mm:ss.SSS pattern, a space,
        // the thread name and a space when threadId is set, then the message. The line goes to
        // System.out, which the diagnostic file property may have redirected.
        Date date = new Date();
        StringBuffer sb = new StringBuffer();

        date.setTime(System.currentTimeMillis());
        // The formatter and startPosition are static and shared, so both are used only while
        // holding this lock; the rest of the line is built outside it.
        synchronized (formatter) {
            formatter.format(date, sb, startPosition);
        }
        sb.append(" ");
        if (threadId == true) {
            sb.append(Thread.currentThread().getName());
            sb.append(" ");
        }
        sb.append(message);
        // println of the StringBuffer writes its string form followed by the line separator.
        System.out.println(sb);
    }

    /**
     * Used to determine the exception type
     * <p>
     *
     * @return Integer value representing the exception type
     * @see BrokerException#getMinorCode
     */
    public int getCode() {
        return this.code;

    } // getCode()

    /**
     * Used to obtain additional exception type information
     * <p>
     *
     * @return Integer value representing additional information for the
     * exception type.
     *
     * @see BrokerException#getCode
     */
    public int getMinorCode() {
        return this.minor_code;

    } // getMinorCode()

    /**
     * @undocumented
     */
    void tag(String api) {
        // Records the API method name that ${method} shows. It runs before any rendering that tag
        // itself triggers, so an event built by that rendering also carries this name.
        this.method = api;
        // Prints only when the DIAG_SHOW_ALL_ERRORS bit (2) is set: a level of 3 or -1 prints,
        // while the default 1 does not. diag_level is static, so the decision is global, not per
        // exception.
        if ((this.diag_level & DIAG_SHOW_ALL_ERRORS) != 0) {
            System.out.print(this.toCompleteString());
        }
    } // tag()

    /**
     * @undocumented
     */
    void setSessionId(int session_id) {
        // Stored for the ${session_id} reference of the complete template; the value is not copied
        // into the event.
        this.session_id = session_id;
    } // setSessionId()

    /**
     * @undocumented
     */
    void setRequestId(int request_id) {
        // Stored for the ${request_id} reference of the complete template; the value is not copied
        // into the event.
        this.request_id = request_id;
    } // setRequestId()

    /**
     * Sets the diagnostic level and behavior of the Broker exceptions by
     * enabling particular diagnostic bits in the diagnostic level.
     * <p>
     *
     * @param diag diagnostic level bitmask as defined by the DIAG symbols
     * of this class.
     *
     * @see BrokerException#getDiagnostics
     */
    public static void setDiagnostics(int diag) {
        // Replaces the whole mask rather than ORing into it, so to add a bit pass getDiagnostics()
        // | bit. The mask is static and affects every exception at once, including the test in
        // tag.
        diag_level = diag;
    } // setDiagnostics()

    /**
     * Gets the diagnostic level and behavior of the Broker exceptions
     * <p>
     *
     * @return int value representing the diagnostic level bitmask (as defined
     * by the DIAG symbols of this class).
     * @see BrokerException#setDiagnostics
     */
    public static int getDiagnostics() {
        // Returns the current shared mask, whether it came from the default, the system property
        // or setDiagnostics.
        return diag_level;

    } // getDiagnostics()

    /**
     * Gets the size change recorded for this exception.
     *
     * @return int value specifying the size change.
     */
    int getSizeChange() {
        // Returns whatever setSizeChange stored last, or 0 if it was never called.
        return this.size_change;
    }

    void setSizeChange(int value) {
        // Stores the value only; nothing else in this class reacts to it.
        this.size_change = value;
    }

    /**
     * Stores the name of the given type code in a string field of the event.
     */
    void setTypeField(BrokerEvent event, String field_name, short type)
            throws BrokerException {

        // Starts as UNKNOWN_STRING, so any code not handled by the switch, for example 3, stores
        // that name.
        String type_name = BrokerTypeCache.UNKNOWN_STRING;

        // Maps the numeric type code to its name string: for example 24 stores DOUBLE_STRING, 4
        // stores INT_STRING and 130 stores STRUCT_STRING.
        switch (type) {
        case 130:
            type_name = BrokerTypeCache.STRUCT_STRING;
            break;

        case 129:
            type_name = BrokerTypeCache.SEQUENCE_STRING;
            break;

        case 33:
            type_name = BrokerTypeCache.BOOLEAN_STRING;
            break;

        case 49:
            type_name = BrokerTypeCache.CHAR_STRING;
            break;

        case 50:
            type_name = BrokerTypeCache.UNICODE_CHAR_STRING;
            break;

        case 65:
            type_name = BrokerTypeCache.STRING_STRING;
            break;

        case 66:
            type_name = BrokerTypeCache.UNICODE_STRING_STRING;
            break;

        case 1:
            type_name = BrokerTypeCache.BYTE_STRING;
            break;

        case 4:
            type_name = BrokerTypeCache.INT_STRING;
            break;

        case 8:
            type_name = BrokerTypeCache.LONG_STRING;
            break;

        case 2:
            type_name = BrokerTypeCache.SHORT_STRING;
            break;

        case 40:
            type_name = BrokerTypeCache.DATE_STRING;
            break;

        case 20:
            type_name = BrokerTypeCache.FLOAT_STRING;
            break;

        case 24:
            type_name = BrokerTypeCache.DOUBLE_STRING;
            break;

        default:
            break;
        }

        // Writes the chosen name as a Unicode string field; a BrokerException from the event is
        // not caught and propagates to the caller, as the throws clause allows.
        event.setUCStringField(field_name, type_name);
    }

    /**
     * Extension point to fill in the error envelope
     */
    void fillEvent(BrokerEvent event) {
    }

    /**
     * Renders the exception in four steps. It makes sure the error event exists, refreshes the
     * shared templates from the bundle for the locale, and looks up the error name and message
     * text by the codes. It then expands the base or complete template with those values and the
     * instance fields, and hands the assembled line to the event for final formatting. Each bundle
     * lookup has its own fallback, so a missing key degrades to a default text or "?" instead of
     * throwing.
     */
    private String lookupString(boolean complete, Locale locale) {
        String err_name = null;
        String err_string = null;
        String format_string = null;
        ResourceBundle rb = null;

        // The event is built once per instance. Later calls reuse it, so values that change after
        // the first render, such as a later tag, do not reach the event's fields.
        if (this.event == null) {
            try {
                // Creates an event with a null first argument and the type name "error_event"; its
                // four fields give the event formatting access to exid, major, minor and method.
                this.event = new BrokerEvent((String) null, "error_event");
                this.event.setIntegerField("exid", this.id);
                this.event.setIntegerField("major", this.code);
                this.event.setIntegerField("minor", this.minor_code);
                this.event.setUCStringField("method", this.method);

                // Hook for subclasses to add fields to the same event. It declares no checked
                // exception, so the catch below covers only the BrokerEvent calls, and a runtime
                // exception from an override escapes this method.
                fillEvent(this.event);
            } catch (BrokerException ex) {
                // we have to catch an exception thrown here and ignore
                // it because we are trying to establish an error environment
                // working at best efforts
            }
        }

        // load the message bundle for the locale
        rb = MessageLoader.getResourceBundle(client_pkg_string, client_jar,
                locale, "WM_HOME");
        // MessageLoader may return null; then both templates keep their previous values.
        // BrokerPacked.newline chooses between the plain keys for "\n" line endings and the _CR
        // variants for other line endings.
        try {
            if (rb != null) {
                if (BrokerPacked.newline.equals("\n")) {
                    // These assignments overwrite the shared static templates, so each successful
                    // lookup changes what every instance renders. If the second key is missing,
                    // the first template has already been replaced and the second keeps its old
                    // value.
                    base_err_string = rb.getString("BASE_ERR_STRING");
                    complete_err_string = rb.getString("COMPLETE_ERR_STRING");
                } else {
                    base_err_string = rb.getString("BASE_ERR_STRING_CR");
                    complete_err_string = rb
                            .getString("COMPLETE_ERR_STRING_CR");
                }
            }
        } catch (MissingResourceException ex) {
            // ignore missing resources
        }

        // "?" is the name when no bundle loaded or when neither name key exists.
        err_name = "?";
        if (rb != null) {
            try {
                // For example, major 112 looks up "ERRNAME_112", and if that key is missing,
                // "ERRNAME_0" is tried.
                err_name = rb.getString(new String("ERRNAME_" + this.code));
            } catch (MissingResourceException ex2) {
                try {
                    err_name = rb.getString(new String("ERRNAME_" + 0));
                } catch (MissingResourceException ex) {
                }
            }
        }

        // get the main message text
        err_string = "?";
        if (rb != null) {
            try {
                // The key joins both codes, so major 221 with minor 1413 gives "ERR_221_1413". If
                // that key is absent, the generic ERR_DEFAULT is tried, and "?" remains if that is
                // absent too.
                err_string = rb.getString(new String("ERR_" + this.code + "_"
                        + this.minor_code));
            } catch (MissingResourceException ex2) {
                try {
                    err_string = rb.getString(new String("ERR_DEFAULT"));
                } catch (MissingResourceException ex) {
                }
            }
        }

        // Feed the formatter with the correct string
        if (complete) {
            // The template is chosen after the refresh above, so it is this locale's version
            // whenever the bundle had the keys.
            format_string = complete_err_string;
        } else {
            format_string = base_err_string;
        }

        // expand the format references into the message template
        Vector tokens = BrokerFormat.preparse(format_string);
        StringBuffer sbuf = new StringBuffer();
        String field;
        // Walks the tokens in order, appending literal text as is and replacing each known
        // reference name with its value. A reference with any other name adds nothing, so a
        // misspelled name in a bundle template silently disappears from the output.
        for (int t = 0; t < tokens.size(); t++) {
            BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
            if (token.isReference()) {
                field = token.getValue();
                if (field.equals("minor")) {
                    sbuf.append(String.valueOf(this.minor_code));
                } else if (field.equals("major")) {
                    sbuf.append(String.valueOf(this.code));
                } else if (field.equals("err_name")) {
                    sbuf.append(err_name);
                } else if (field.equals("method")) {
                    sbuf.append(this.method);
                } else if (field.equals("timestamp")) {
                    // Rendered with Date.toString, which does not use the pattern of
                    // logDebugMessage.
                    sbuf.append(String.valueOf(this.timestamp));
                } else if (field.equals("session_id")) {
                    sbuf.append(String.valueOf(this.session_id));
                } else if (field.equals("request_id")) {
                    sbuf.append(String.valueOf(this.request_id));
                } else if (field.equals("id")) {
                    sbuf.append(String.valueOf(this.id));
                } else if (field.equals("err_string")) {
                    // The message text goes into the line unchanged and is passed, with the rest
                    // of the line, to the event formatting below.
                    sbuf.append(err_string);
                }
            } else {
                sbuf.append(token.getValue());
            }
        }
        // The assembled line is passed with the locale to the event's toFormattedString, and that
        // result is returned.
        if (this.event != null) {
            try {
            err_string = this.event.toFormattedString(sbuf.toString(), locale);
            } catch (BrokerException ex) {
                // If formatting fails, the result becomes the bundle's bad-format message, chosen
                // again by line ending, or "?" when there is no bundle or no key.
                err_string = "?";
                if (rb != null) {
                    try {
                        if (BrokerPacked.newline.equals("\n")) {
                            err_string = rb.getString(new String(
                                    "ERR_DEFAULT_BADFORMAT"));
                        } else {
                            err_string = rb.getString(new String(
                                    "ERR_DEFAULT_BADFORMAT_CR"));
                        }
                    } catch (MissingResourceException ex2) {
                    }
                }
            }
        }

        return err_string;
    } // lookupString()

    /**
     * Runs the same event, bundle and template steps as lookupString, but returns only the message
     * text for the code pair, formatted by the event, with no name, codes or template around it.
     */
    private String lookupMessage(Locale locale) {
        String err_string = null;
        ResourceBundle rb = null;

        if (this.event == null) {
            try {
                this.event = new BrokerEvent((String) null, "error_event");
                this.event.setIntegerField("exid", this.id);
                this.event.setIntegerField("major", this.code);
                this.event.setIntegerField("minor", this.minor_code);
                this.event.setUCStringField("method", this.method);

                fillEvent(this.event);
            } catch (BrokerException ex) {
                // we have to catch an exception thrown here and ignore
                // it because we are trying to establish an error environment
                // working at best efforts
            }
        }

        // load the message bundle for the locale
        rb = MessageLoader.getResourceBundle(client_pkg_string, client_jar,
                locale, "WM_HOME");
        // The shared templates are refreshed here too, even though this method does not use them,
        // so calling getMessage also changes what a later toString renders.
        try {
            if (rb != null) {
                if (BrokerPacked.newline.equals("\n")) {
                    base_err_string = rb.getString("BASE_ERR_STRING");
                    complete_err_string = rb.getString("COMPLETE_ERR_STRING");
                } else {
                    base_err_string = rb.getString("BASE_ERR_STRING_CR");
                    complete_err_string = rb
                            .getString("COMPLETE_ERR_STRING_CR");
                }
            }
        } catch (MissingResourceException ex) {
            // ignore missing resources
        }

        // get the main message text
        err_string = "?";
        if (rb != null) {
            try {
                // Uses the same key fallback as lookupString: for example "ERR_221_1413", then
                // ERR_DEFAULT, then "?".
                err_string = rb.getString(new String("ERR_" + this.code + "_"
                        + this.minor_code));
            } catch (MissingResourceException ex2) {
                try {
                    err_string = rb.getString(new String("ERR_DEFAULT"));
                } catch (MissingResourceException ex) {
                }
            }
        }

        if (this.event != null) {
            try {
                // The message text alone is formatted by the event with the locale, without the
                // template expansion that lookupString performs first.
                err_string = this.event.toFormattedString(err_string, locale);
            } catch (BrokerException ex) {
                err_string = "?";
                if (rb != null) {
                    try {
                        // If formatting fails, this falls back to plain ERR_DEFAULT, not to the
                        // bad-format keys that lookupString uses.
                        err_string = rb.getString(new String("ERR_DEFAULT"));
                    } catch (MissingResourceException ex2) {
                    }
                }
            }
        }

        return err_string;
    } // lookupMessage()
} // class BrokerException
