package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLCertificate;
import java.util.Locale;

/**
 * A connection to the broker.
 */
public class BrokerClient
{
    /**
     * Ordered oldest to newest. startSession starts at the last entry and steps down, and compares
     * the index itself (">= 5" means "6.2"), so adding or reordering entries shifts those checks.
     */
    static final String[] PROTOCOL_VERSIONS = {
        "4.1", "4.2", "5.0", "6.0", "6.1", "6.2" };

    static int default_port = 6849;
    static int default_timeout = 30000;
    /**
     * new String() yields a distinct object, so this lock cannot collide with code that locks on
     * an interned "" literal.
     */
    static String clients_lock = new String();
    /**
     * Init request ids start above 9999999, the highest per-session id sendWithNoReconnect hands
     * out, so the two ranges never overlap.
     */
    static int next_client_req_id = 10000001;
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
    private static String[] platform_keys;
    private static String[] platform_values;
    private static boolean[] platform_settable;
    private static String callbacks_lock;
    private static BrokerCBData[] callbacks;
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
    private int next_sub_id;
    private boolean pending_checkevents;
    private boolean check_events_blocked;
    boolean connected;
    boolean dead_session;
    private BrokerConnectionCallback conn_cb_obj;
    private Object conn_cb_data;
    int sess_id;
    BrokerConnection conn;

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
}
