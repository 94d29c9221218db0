/*
 * Describes a territory gateway: the gateway's own host and broker, the remote broker and host it
 * links to, and the territories reachable through it. parseInfos builds an array of these from a
 * server reply, reading a count and then, for each gateway, a fixed sequence of quoted fields and
 * a territory list, trimming paths and default ports on the way. toString renders one gateway as
 * an indented block whose labels come from the bundle in BrokerException._rb, loaded once into
 * shared static strings. The codes parseInfos stores for auth_type (0 to 1) and encrypt_level (0
 * to 2) are the ranges toString accepts as array indexes.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

public class
BrokerTerritoryGatewayInfo
{
    // toString booster
    private static String TERR_GW_STRING = null;
    private static String TERR_GW_HOST_STRING = null;
    private static String TERR_GW_BROKER_STRING = null;
    private static String TERR_GW_RHOST_STRING = null;
    private static String TERR_GW_RBROKER_STRING = null;
    private static String TERR_GW_RBROKER_DESC_STRING = null;
    private static String TERR_GW_COMPLETE_STRING = null;
    private static String TERR_GW_LOCAL_STRING = null;
    private static String TERR_GW_ACCESS_STRING = null;
    private static String TERR_GW_AUTH_TYPE_STRING = null;
    private static String TERR_GW_ENCRYPT_LEVEL_STRING = null;

    public String gateway_host_name;
    public String gateway_broker_name;
    public String remote_territory_name;
    public String remote_host_name;
    public String remote_broker_name;
    public String remote_broker_description;
    /**
     * 1 when the reply flag was -auth-ssl, otherwise 0; toString uses it as an index into
     * BrokerAdminClient.auth_types.
     */
    public int auth_type;
    /**
     * 2 for -crypt-dom, 1 for -crypt-exp, otherwise 0; toString uses it as an index into
     * BrokerConnectionDescriptor.encrypt_levels.
     */
    public int encrypt_level;

    public boolean is_local;
    public boolean is_complete;
    public boolean is_primary_gateway;

    /**
     * Holds the names after the first one in the reply's territory list, since the first goes to
     * remote_territory_name; parseInfos always assigns an array here, possibly empty.
     */
    public String accessible_territories[];

    @Override
    public String
    toString()
    {
        // The plain form uses no extra indent and shows every section.
        return toString(0, false, false);
    }

    public String
    toString(int indent_level,
             boolean hide_gateway_broker,
             boolean hide_accessible_territories)
    {
	StringBuffer buf = new StringBuffer();

	// Labels load only while TERR_GW_STRING is null and a bundle exists; a missing key stops
	// loading and leaves the later labels null.
	if (BrokerTerritoryGatewayInfo.TERR_GW_STRING == null &&
					BrokerException._rb != null) {
	    try {
	    BrokerTerritoryGatewayInfo.TERR_GW_STRING =
	    BrokerException._rb.getString("TERR_GW_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_HOST_STRING =
	    BrokerException._rb.getString("TERR_GW_HOST_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_BROKER_STRING =
	    BrokerException._rb.getString("TERR_GW_BROKER_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_RHOST_STRING =
	    BrokerException._rb.getString("TERR_GW_RHOST_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_RBROKER_STRING =
	    BrokerException._rb.getString("TERR_GW_RBROKER_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_RBROKER_DESC_STRING =
	    BrokerException._rb.getString("TERR_GW_RBROKER_DESC_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_COMPLETE_STRING =
	    BrokerException._rb.getString("TERR_GW_COMPLETE_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_LOCAL_STRING =
	    BrokerException._rb.getString("TERR_GW_LOCAL_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_ACCESS_STRING =
	    BrokerException._rb.getString("TERR_GW_ACCESS_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_AUTH_TYPE_STRING =
	    BrokerException._rb.getString("TERR_GW_AUTH_TYPE_STRING");
	    BrokerTerritoryGatewayInfo.TERR_GW_ENCRYPT_LEVEL_STRING =
	    BrokerException._rb.getString("TERR_GW_ENCRYPT_LEVEL_STRING");
	    } catch (MissingResourceException e) {
	    }
	}

        BrokerPacked.preIndentString(buf, indent_level);

        buf.append(BrokerTerritoryGatewayInfo.TERR_GW_STRING);

        // An empty remote territory name still prints as a pair of empty quotes; only null leaves
        // it out.
        if (remote_territory_name != null) {
            buf.append(" \"");
            BrokerPacked.appendEscaped(buf, remote_territory_name);
            buf.append("\"");
        }

        buf.append(" {");

        // hide_gateway_broker drops the host and broker lines here and the local flag further
        // down.
        if (!hide_gateway_broker) {

            BrokerPacked.indentString (buf, indent_level + 1);

            // A set name is quoted; a null one prints as a bare null with no quotes.
            if (gateway_host_name != null)
                buf.append (BrokerTerritoryGatewayInfo.TERR_GW_HOST_STRING +
			    " = \"" + gateway_host_name + "\";");
            else
                buf.append (BrokerTerritoryGatewayInfo.TERR_GW_HOST_STRING +
			    " = " + gateway_host_name + ";");

            BrokerPacked.indentString (buf, indent_level + 1);

            if (gateway_broker_name != null)
                buf.append (BrokerTerritoryGatewayInfo.TERR_GW_BROKER_STRING +
			    " = \"" + gateway_broker_name + "\";");
            else
                buf.append (BrokerTerritoryGatewayInfo.TERR_GW_BROKER_STRING +
			    " = " + gateway_broker_name + ";");
        }

        // The remote host, broker and description lines appear only when set; parseInfos leaves
        // host and description null whenever the remote broker is null.
        if (remote_host_name != null) {
            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerTerritoryGatewayInfo.TERR_GW_RHOST_STRING +
			" = \"" + remote_host_name + "\";");
        }

        if (remote_broker_name != null) {
            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerTerritoryGatewayInfo.TERR_GW_RBROKER_STRING +
			" = \"" + remote_broker_name + "\";");
        }

        if (remote_broker_description != null) {
            BrokerPacked.indentString (buf, indent_level + 1);
	    buf.append (BrokerTerritoryGatewayInfo.TERR_GW_RBROKER_DESC_STRING +
			" = \"");
            // Only the description and the territory name are escaped; the other values go inside
            // quotes as they are.
            BrokerPacked.appendEscaped(buf, remote_broker_description);
            buf.append ("\";");
        }

        BrokerPacked.indentString(buf, indent_level + 1);
        
        // An auth_type outside 0 to 1 prints as entry 0, so 5 renders the same as 0.
        if (auth_type >= 0 &&
	    auth_type <= 1)
	    buf.append (BrokerTerritoryGatewayInfo.TERR_GW_AUTH_TYPE_STRING +
		    " = " + BrokerAdminClient.auth_types[auth_type] + ";");
	else
	    buf.append (BrokerTerritoryGatewayInfo.TERR_GW_AUTH_TYPE_STRING +
		    " = " + BrokerAdminClient.auth_types[0] + ";");

        BrokerPacked.indentString(buf, indent_level + 1);
        
        // Likewise an encrypt_level outside 0 to 2 prints as entry 0.
        if (encrypt_level >= 0 &&
	    encrypt_level <= 2)
	    buf.append (BrokerTerritoryGatewayInfo.TERR_GW_ENCRYPT_LEVEL_STRING
			+ " = "
			+ BrokerConnectionDescriptor.encrypt_levels[
			encrypt_level]
			+ ";");
	else
	    buf.append (BrokerTerritoryGatewayInfo.TERR_GW_ENCRYPT_LEVEL_STRING
			+ " = "
			+ BrokerConnectionDescriptor.encrypt_levels[0]
			+ ";");

        // hide_accessible_territories drops this list and the complete flag below.
        if (!hide_accessible_territories) {

            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerTerritoryGatewayInfo.TERR_GW_ACCESS_STRING +
			" = {");

            if (accessible_territories != null) {
                // Each name goes one level deeper, with a comma after every name but the last; a
                // null array gives an empty pair of braces.
                for (int i = 0; i < accessible_territories.length; i++) {
                    BrokerPacked.indentString (buf, indent_level + 2);
                    buf.append("\"" + accessible_territories[i] + "\"");
                    if (i != accessible_territories.length - 1)
                        buf.append(",");
                }
            }

            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append ("};");

        }

        if (!hide_gateway_broker) {
            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerTerritoryGatewayInfo.TERR_GW_LOCAL_STRING +
			" = " + is_local + ";");
        }

        if (!hide_accessible_territories) {
            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerTerritoryGatewayInfo.TERR_GW_COMPLETE_STRING +
			" = " + is_complete + ";");
        }

        // The closing brace returns to the starting indent, and the block ends with
        // BrokerPacked.newline.
        BrokerPacked.indentString (buf, indent_level + 0);
        buf.append("};" + BrokerPacked.newline);

        return buf.toString();
    }

    
    static BrokerTerritoryGatewayInfo[]
    parseInfos(String reply_string)
        throws BrokerException
    {
        int pos = 0, end;
        int size;
        pos = 0;
        // The reply starts with the gateway count; each later field starts one past the end index
        // of the field before it.
        end = BrokerConnection.findNumericParamEnd (reply_string, pos);
        size = BrokerConnection.parseNumberFromString(reply_string, pos, end);
        pos = end + 1;

        BrokerTerritoryGatewayInfo infos[] =
            new BrokerTerritoryGatewayInfo[size];

        for (int i = 0; i < size; i++) {

            infos[i] = new BrokerTerritoryGatewayInfo();

            // end is found before parsing because the parser gets only the start position, and pos
            // then moves past the field; the reads below must follow the reply's field order
            // exactly.
            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            infos[i].gateway_broker_name =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // parse out of the path before the broker name
	    int loc = infos[i].gateway_broker_name.lastIndexOf ('/');
	    // Only the text after the last '/' is kept, so /a/b/gw1 becomes gw1; a name without '/' is
	    // unchanged.
	    if (loc != -1)
		try {
		    infos[i].gateway_broker_name =
			infos[i].gateway_broker_name.substring(loc + 1);
		} catch (Exception e) {
		    infos[i].gateway_broker_name = null;
		}

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            infos[i].gateway_host_name =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // parse out the port number if it's the default

	    String host = BrokerAdminClient.getHostFromString(
		infos[i].gateway_host_name);
	    int port = BrokerAdminClient.getPortFromString(
		infos[i].gateway_host_name);

	    // When the port in the host string equals BrokerClient.default_port, only the host part is
	    // kept, so the default port is never shown.
	    if (port == BrokerClient.default_port)
		infos[i].gateway_host_name = host;


            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            infos[i].remote_broker_name =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // parse out the broker name from the path
	    loc = infos[i].remote_broker_name.lastIndexOf ('/');
	    if (loc != -1)
		try {
		    infos[i].remote_broker_name =
			infos[i].remote_broker_name.substring(loc + 1);
		} catch (Exception e) {
		    infos[i].remote_broker_name = null;
		}

	    // An empty name after path stripping becomes null, which marks a gateway with no remote
	    // broker for the steps below.
	    if (infos[i].remote_broker_name.equals(""))
		infos[i].remote_broker_name = null;

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            // The remote host field is read even when it is then discarded, because pos must still
            // move past it.
            infos[i].remote_host_name =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // If the remote broker is null, the remote host is set to null.

	    if (infos[i].remote_broker_name == null) {

		infos[i].remote_host_name = null;

	    } else {

		// parse out the port number if it's the default

		host = BrokerAdminClient.getHostFromString(
		    infos[i].remote_host_name);
		port = BrokerAdminClient.getPortFromString(
		    infos[i].remote_host_name);

		// Same default-port trimming as for the gateway host.
		if (port == BrokerClient.default_port)
		    infos[i].remote_host_name = host;

	    }

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            infos[i].remote_broker_description =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // If the remote broker is null, the remote description is
	    // set to null.

	    if (infos[i].remote_broker_name == null)
		infos[i].remote_broker_description = null;

	    String flag;

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            flag =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // Any flag other than exactly -auth-ssl gives 0.
	    if (flag.equals("-auth-ssl"))
		infos[i].auth_type = 1;
	    else
		infos[i].auth_type = 0; // no auth is the default

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            flag =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

	    // Only the exact flags match; any other text gives level 0.
	    if (flag.equals("-crypt-dom"))
		infos[i].encrypt_level = 2;
	    else if (flag.equals("-crypt-exp"))
		infos[i].encrypt_level = 1;
	    else
		infos[i].encrypt_level = 0; // no crypt is the default

            ///// LOCAL

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            flag =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

            // True only for the exact string 1; any other text gives false, and the complete flag
            // below follows the same rule.
            infos[i].is_local = flag.equals("1");

            ///// COMPLETE

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

            flag =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;

            infos[i].is_complete= flag.equals("1");


            ///// ACCESSIBLE TERRITORIES
            end = BrokerConnection.findNumericParamEnd (reply_string, pos);
            // terr_size counts the remote territory name plus the accessible territories.
            int terr_size = BrokerConnection.
                parseNumberFromString (reply_string, pos, end);
            pos = end + 1;

            if (terr_size != 0) {

                // With terr_size 3, the first quoted name becomes remote_territory_name and the
                // next 2 fill accessible_territories.
                terr_size--;

                end = BrokerConnection.findQuotedStringEnd(reply_string, pos);

                infos[i].remote_territory_name =
		    BrokerConnection.
			parseQuotedStringFromString (reply_string, pos);

                pos = end + 1;

                // parse out of the path before the territory name
                loc = infos[i].remote_territory_name.lastIndexOf ('/');

                // The territory name gets the same path stripping as the broker names.
                if (loc != -1)
                    try {
                        infos[i].remote_territory_name =
			    infos[i].remote_territory_name.substring(loc + 1);
                    } catch (Exception e) {
                        infos[i].remote_territory_name = null;
                    }

                infos[i].accessible_territories = new String[terr_size];

                for (int j = 0; j < terr_size; j++) {

                    end = BrokerConnection.findQuotedStringEnd(reply_string,
                                                               pos);

                    infos[i].accessible_territories[j] =
			BrokerConnection.
			    parseQuotedStringFromString (reply_string, pos);

                    pos = end + 1;

                }

            } else {

                // With no territories the name is an empty string, not null, so toString prints
                // empty quotes after its label and an empty pair of braces for the list.
                infos[i].remote_territory_name = "";

                infos[i].accessible_territories = new String[0];
                
            }

        }

        return infos;
    }

}
