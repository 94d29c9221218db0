package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Connection class to administer a broker.
 *
 * It inherits the basic connection and message flow methods of
 * BrokerClient, and adds methods that allow the client to perform
 * administrative commands to the broker.
 */
public class BrokerAdminClient extends BrokerClient {
    /**
     * Indexed by encrypt_level, so the order must stay none, export, domestic. getTerritoryInfo
     * maps replies onto the same 0..2 values.
     */
    private static final String[] encrypt_strings = {"none", "export", "domestic" };
    /**
     * Indexed by auth_type, so index 1 must stay "ssl" to match the value getTerritoryInfo returns
     * for "-auth-ssl".
     */
    private static final String[] auth_strings = {"none", "ssl" };
    /**
     * Asks the connected broker to drop another broker from the territory. The host is resolved
     * locally and sent as a numeric address, so the receiving broker never has to resolve a name
     * itself.
     */
    public void removeBrokerFromTerritory(String broker_host, String broker_name)
                throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8584, 1230);
            if (broker_host == null)
                throw new BrokerNullParameterException(8585, 1400, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8586, 1400, "broker_name");

            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);

            InetAddress addr;
            try {
                if (!temp_name.equals("localhost") && !temp_name.equals("127.0.0.1"))
                    addr = InetAddress.getByName(temp_name);
                else addr = InetAddress.getLocalHost();
            }
            catch (UnknownHostException ex2) {
                throw new BrokerHostNotFoundException(8659, 1192, broker_host);
            }
            // temp_name now holds the numeric address, so BrokerUnknownBrokerNameException below
            // reports the resolved address, not the name the caller passed.
            temp_name = addr.getHostAddress();

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append(' ');
            // the port is only sent when it differs from the default 6849
            if (temp_port != 6849)
                appendQuoted(buf, temp_name + ":" + temp_port);
            else
                appendQuoted(buf, temp_name);
            buf.append('\n');

            int req_id = sendWithReconnect("br.purgebr", buf.toString(), null);
            // A null reply means no answer arrived within default_timeout and is reported as a
            // timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8587, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8588, 1680);
                    else if (reply.err_code == 45)
                        throw new BrokerUnknownBrokerNameException(8589, 1463, broker_name, temp_name, temp_port);
                    else if (reply.err_code == 229)
                        throw new BrokerOutOfRangeException(8966, 3427);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8590, 1382);
                    else defaultBrokerException(8591, reply);
                }
                else defaultBrokerException(8592, null);
            }
        }
        catch (BrokerException ex) {
            // Every BrokerException leaving this method, including those thrown above, is tagged
            // with the method name and rethrown unchanged.
            ex.tag("BrokerAdminClient.removeBrokerFromTerritory");
            throw ex;
        }
    }

    /**
     * Returns the territory name, auth type (0 or 1) and encryption level (0 to 2), parsed from
     * three quoted strings in the reply.
     */
    public BrokerTerritoryInfo getTerritoryInfo() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9025, 1230);

            int req_id = sendWithReconnect("br.getterrinfo", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9026, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9027, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9028, 1382);
                    else defaultBrokerException(9029, reply);
                }
                else defaultBrokerException(9030, null);
                // Reached only if defaultBrokerException returns without throwing. The compiler
                // also needs it because that call is not known to throw.
                return null;
            }
            else {
                int pos = 0, end;
                BrokerTerritoryInfo info = new BrokerTerritoryInfo();

                // Fields must be read in reply order: name, auth flag, then encryption flag. Each
                // read starts one past the end of the previous quoted string.
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                info.territory_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
                // Any auth token other than "-auth-ssl", including an unknown one, maps to 0
                // ("none").
                if (temp.equals("-auth-ssl"))
                    info.auth_type = 1;
                else info.auth_type = 0;
                
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
                // The reply tokens differ from the words setTerritorySecurity sends. "-crypt-dom"
                // maps to 2 (domestic), "-crypt-exp" to 1 (export), anything else to 0.
                if (temp.equals("-crypt-dom"))
                    info.encrypt_level = 2;
                else if (temp.equals("-crypt-exp"))
                    info.encrypt_level = 1;
                else info.encrypt_level = 0;

                return info;
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryInfo");
            throw ex;
        }
    }

    public void setTerritorySecurity(int auth_type, int encrypt_level) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9031, 1230);
            // These range checks guard the array lookups below against an index out of bounds.
            if (auth_type < 0 || auth_type > 1)
                throw new BrokerOutOfRangeException(9032, 3431);
            if (encrypt_level < 0 || encrypt_level > 2)
                throw new BrokerOutOfRangeException(9033, 2425);

            StringBuffer buf = new StringBuffer();
            // For example, auth_type 1 with encrypt_level 2 sends " ssl domestic\n".
            buf.append(" " + auth_strings[auth_type]);
            buf.append(" " + encrypt_strings[encrypt_level]);
            buf.append("\n");

            int req_id = sendWithReconnect("br.setterrsec", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9034, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9035, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9036, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9037, 1382);
                    else defaultBrokerException(9038, reply);
                }
                else defaultBrokerException(9039, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritorySecurity");
            throw ex;
        }
    }

    public BrokerAccessControlList getTerritoryACL() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9040, 1230);

            int req_id = sendWithReconnect("br.getterracl", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9041, 1450);
            else if (reply.reply_type == 2) {
                // The whole reply string is the serialized ACL.
                return BrokerAccessControlList.createFromString(reply.reply_string);
            }
            else {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9042, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9043, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9044, 1382);
                    else defaultBrokerException(9045, reply);
                }
                else defaultBrokerException(9046, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryACL");
            throw ex;
        }
    }

    public void setTerritoryACL(BrokerAccessControlList acl) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9047, 1230);
            if (acl == null)
                throw new BrokerNullParameterException(9048, 1400, "acl");

            StringBuffer buf = new StringBuffer();
            // The ACL writes its own serialized form into the request body, and the trailing
            // newline ends the request.
            acl.appendString(buf);
            buf.append("\n");
            int req_id = sendWithReconnect("br.setterracl", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9049, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9050, 1680);
                    else if (reply.err_code == 31)
                        throw new BrokerInvalidAccessListException(9051, 1580);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9052, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9053, 1382);
                    else defaultBrokerException(9054, reply);
                }
                else defaultBrokerException(9055, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryACL");
            throw ex;
        }
    }

    /**
     * Creates a gateway from this broker's territory to territory_name through the given remote
     * broker. Field order differs from removeBrokerFromTerritory: address first, then broker name,
     * then territory.
     */
    public void createTerritoryGateway(String territory_name, String broker_host,
        String broker_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8861, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(8862, 1400, "territory_name");
            if (broker_host == null)
                throw new BrokerNullParameterException(8863, 1400, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8864, 1400, "broker_name");

            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);

            InetAddress addr;
            try {
                if (!temp_name.equals("localhost") && !temp_name.equals("127.0.0.1"))
                    addr = InetAddress.getByName(temp_name);
                else addr = InetAddress.getLocalHost();
            }
            catch (UnknownHostException ex2) {
                // A lookup failure here uses message 1193, unlike the 1192 used in
                // removeBrokerFromTerritory.
                throw new BrokerHostNotFoundException(8865, 1193, broker_host);
            }
            // The resolved address is kept apart from temp_name, so the exceptions below report
            // the host as parsed from broker_host.
            String new_name = addr.getHostAddress();

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            // the port is only sent when it differs from the default 6849
            if (temp_port != 6849)
                appendQuoted(buf, new_name + ":" + temp_port);
            else appendQuoted(buf, new_name);
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');

            int req_id = sendWithReconnect("br.newgw", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8866, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8867, 1680);
                    else if (reply.err_code == 217) {
                        // the reply string carries the remote side's error code
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                        // The nested code is the leading number of reply_string. Both 208 and 207
                        // mean the remote territory is unknown.
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
                        if (err_code == 208)
                            throw new BrokerUnknownTerritoryException(8868, 1720, territory_name);
                        else if (err_code == 207)
                            throw new BrokerUnknownTerritoryException(8844, 1720, territory_name);
                        else if (err_code == 202)
                            throw new BrokerNotRunningException(8873, 1020, temp_name, temp_port);
                        else if (err_code == 45)
                            throw new BrokerUnknownBrokerNameException(8869, 1460, broker_name, temp_name, temp_port);
                        else if (err_code == 205)
                            throw new BrokerFailureException(8870, 2011, 0, reply.reply_string);
                        else if (err_code == 24)
                            throw new BrokerFailureException(8871, 2012);
                        else if (err_code == 214)
                            throw new BrokerOutOfRangeException(8945, 2427);
                        else throw new BrokerFailureException(8872, 2010, 0, reply.reply_string);
                    }
                    else if (reply.err_code == 202)
                        throw new BrokerNotRunningException(9347, 1020, temp_name, temp_port);
                    else if (reply.err_code == 214)
                        throw new BrokerOutOfRangeException(8874, 2427);
                    else if (reply.err_code == 215)
                        throw new BrokerOutOfRangeException(8875, 2427);
                    else if (reply.err_code == 216)
                        throw new BrokerOutOfRangeException(8876, 2428);
                    else if (reply.err_code == 205)
                        throw new BrokerFailureException(8877, 2013);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownBrokerNameException(8878, 1460, broker_name, temp_name, temp_port);
                    else if (reply.err_code == 80)
                        throw new BrokerNoPermissionException(8879, 1386);
                    else if (reply.err_code == 201)
                        throw new BrokerHostNotFoundException(8880, 1192, broker_host);
                    else if (reply.err_code == 204)
                        throw new BrokerFailureException(8881, 2010, 0, reply.reply_string);
                    else if (reply.err_code == 212)
                        throw new BrokerFailureException(9346, 2019);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8882, 1382);
                    else defaultBrokerException(8883, reply);
                }
                else defaultBrokerException(8884, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createTerritoryGateway");
            throw ex;
        }
    }

    public void destroyTerritoryGateway(String territory_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8885, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(8886, 1400, "territory_name");

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            // Request body is a space, the quoted territory name and a newline.
            int req_id = sendWithReconnect("br.delgw", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8887, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // Both 44 and 219 mean no gateway to that territory exists.
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8888, 1680);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownTerritoryException(8889, 1721, territory_name);
                    else if (reply.err_code == 219)
                        throw new BrokerUnknownTerritoryException(8890, 1721, territory_name);
                    else if (reply.err_code == 205)
                        throw new BrokerFailureException(8891, 2013);
                    else if (reply.err_code == 213) {
                    } // treated as success
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8892, 1382);
                    else defaultBrokerException(8893, reply);
                }
                else defaultBrokerException(8894, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyTerritoryGateway");
            throw ex;
        }
    }

    /**
     * Same command as getAllTerritoryGateways. The " -local" flag limits the list to gateways on
     * this broker.
     */
    public BrokerTerritoryGatewayInfo[] getLocalTerritoryGateways() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8895, 1230);

            int req_id = sendWithReconnect("br.listgw", " -local\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8896, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8897, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8898, 1382);
                    else defaultBrokerException(8899, reply);
                }
                else defaultBrokerException(8900, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
            else return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getLocalTerritoryGateways");
            throw ex;
        }
    }

    /**
     * An empty argument line asks for every gateway in the territory, not only local ones.
     */
    public BrokerTerritoryGatewayInfo[] getAllTerritoryGateways() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8901, 1230);

            int req_id = sendWithReconnect("br.listgw", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8902, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8903, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8904, 1382);
                    else defaultBrokerException(8905, reply);
                }
                else defaultBrokerException(8906, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
            else return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getAllTerritoryGateways");
            throw ex;
        }
    }

    /**
     * Sends a gateway-level command (gw.setsec) rather than a broker-level one. The order is the
     * quoted territory, then the auth word, then the encryption word.
     */
    public void setTerritoryGatewaySecurity(String territory_name, int auth_type, int encrypt_level) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9056, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(9057, 1400, "territory_name");
            if (auth_type < 0 || auth_type > 1)
                throw new BrokerOutOfRangeException(9058, 3431);
            if (encrypt_level < 0 || encrypt_level > 2)
                throw new BrokerOutOfRangeException(9059, 2425);
            // A name with non-printable characters is reported as an unknown territory without
            // sending any request.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new BrokerUnknownTerritoryException(9060, 1721, territory_name);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, territory_name);
            // For example, auth_type 0 with encrypt_level 1 appends " none export" after the
            // quoted name.
            buf.append(" " + auth_strings[auth_type]);
            buf.append(" " + encrypt_strings[encrypt_level]);
            buf.append("\n");

            int req_id = sendWithReconnect("gw.setsec", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9061, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9062, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9063, 1443);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownTerritoryException(9064, 1721, territory_name);
                    else if (reply.err_code == 219)
                        throw new BrokerUnknownTerritoryException(9129, 1721, territory_name);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9065, 1382);
                    else defaultBrokerException(9066, reply);
                }
                else defaultBrokerException(9067, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewaySecurity");
            throw ex;
        }
    }

    public BrokerAccessControlList getTerritoryGatewayACL(String territory_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9068, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(9069, 1400, "territory_name");
            // As in setTerritoryGatewaySecurity, a non-printable name fails locally as an unknown
            // territory.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new BrokerUnknownTerritoryException(9070, 1721, territory_name);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, territory_name);
            buf.append("\n");

            int req_id = sendWithReconnect("gw.getacl", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9071, 1450);
            else if (reply.reply_type == 2) {
                // The whole reply string is the serialized ACL for that gateway.
                return BrokerAccessControlList.createFromString(reply.reply_string);
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == 208)
                    throw new BrokerNotInTerritoryException(9072, 1680);
                else if (reply.err_code == 44)
                    throw new BrokerUnknownTerritoryException(9073, 1721, territory_name);
                else if (reply.err_code == 219)
                    throw new BrokerUnknownTerritoryException(9130, 1721, territory_name);
                else if (reply.err_code == 81)
                    throw new BrokerSecurityException(9074, 1443);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9075, 1382);
                else defaultBrokerException(9076, reply);
            }
            else defaultBrokerException(9077, null);
            // Reached only if defaultBrokerException returns without throwing.
            return null;
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayACL");
            throw ex;
        }
    }

}
