/*
 * Holds what a broker reports about one gateway to a remote cluster and renders it as text.
 * Instances are either filled field by field by parseInfos from a broker reply string, or copied
 * from a BrokerTerritoryGatewayInfo by the copy constructor. toString writes an indented,
 * brace-delimited block whose labels come from the resource bundle held in BrokerException._rb.
 * The labels are kept in static fields that initString loads on the first toString call that finds
 * the bundle present.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 * Represents the gateway information for a remote cluster.
 */
public class BrokerClusterGatewayInfo {
    /*************************************************************************/
    /* Get the localized strings......................................................*/
    /*************************************************************************/
    private static String CLUSTER_GW_STRING        = null;
    /**
     * These label fields stay null until initString runs. Only CLUSTER_GW_STRING is checked before
     * loading, so if a lookup fails after the first key, the labels already read stay set, loading
     * is not retried, and the rest print as the text null.
     */
    private static String CLUSTER_GW_HOST_STRING   = null;
    private static String CLUSTER_GW_BROKER_STRING = null;
    private static String CLUSTER_GW_RHOST_STRING  = null; 
    private static String CLUSTER_GW_RBROKER_STRING = null;
    private static String CLUSTER_GW_RBROKER_DESC_STRING = null;
    private static String CLUSTER_GW_COMPLETE_STRING = null;
    private static String CLUSTER_GW_LOCAL_STRING      = null; 
    private static String CLUSTER_GW_PRIMARY_STRING    = null; 
    private static String CLUSTER_GW_ACCESS_STRING     = null; 
    private static String CLUSTER_GW_AUTH_TYPE_STRING  = null; 
    private static String CLUSTER_GW_ENCRYPT_LEVEL_STRING = null; 

    /*************************************************************************/
    /* Instance fields..........................................................*/
    /*************************************************************************/
    /** The local gateway broker's host name. */
    public String gateway_host_name;

    /** The local gateway broker's broker name.*/
    public String gateway_broker_name;

    /** The remote cluster's name. */
    public String remote_cluster_name;

    /** The remote gateway broker's host name. */
    public String remote_host_name;

    /** The remote gateway broker's broker name. */
    public String remote_broker_name;

    /** The broker description sent from the remote broker. */
    public String remote_broker_description;

    /** The type of authorization required by the remote broker for this 
     * connection: either clear (0) or SSL (1). */
    public int auth_type;
    
    /** The minimum security level required by the remote broker 
     * for this connection: either clear (0), basic ciphers (1) or 
     * durable key message body encryption (2). */
    public int encrypt_level;

    /** Whether this gateway belongs to the local cluster or is a remote
     * gateway. */
    public boolean is_local;

    /** This gateway is complete. */
    public boolean is_complete;

    /** Whether the gateway is the primary gateway. Only parsed when the
     * protocol version is >= 11. */
    public boolean is_primary_gateway;

    /** The accessible clusters through this gateway broker. */
    public String[] accessible_clusters;

    /*************************************************************************/
    /* Constructors..........................................................*/
    /*************************************************************************/
    public BrokerClusterGatewayInfo() {
    }

    /**
     * Copies every field of a territory gateway entry, mapping remote_territory_name to
     * remote_cluster_name and accessible_territories to accessible_clusters.
     */
    public BrokerClusterGatewayInfo(BrokerTerritoryGatewayInfo terrGwyInfo) {
        gateway_host_name        = terrGwyInfo.gateway_host_name;
        gateway_broker_name      = terrGwyInfo.gateway_broker_name;
        remote_cluster_name      = terrGwyInfo.remote_territory_name;
        remote_host_name         = terrGwyInfo.remote_host_name;
        remote_broker_name       = terrGwyInfo.remote_broker_name;
        remote_broker_description = terrGwyInfo.remote_broker_description;
        auth_type                = terrGwyInfo.auth_type;
        encrypt_level            = terrGwyInfo.encrypt_level;
        is_local                 = terrGwyInfo.is_local;
        is_complete              = terrGwyInfo.is_complete;
        is_primary_gateway       = terrGwyInfo.is_primary_gateway;

        // When the source list is null, accessible_clusters stays null, and toString then prints
        // an empty list. Otherwise a new array of the same length is built, so changing one array
        // does not change the other.
        if (terrGwyInfo.accessible_territories != null) {
            accessible_clusters = new String[terrGwyInfo.accessible_territories.length];
            for (int i=0; i<accessible_clusters.length; i++) {
                accessible_clusters[i] = new String(terrGwyInfo.accessible_territories[i]);
            }
        }
    }

    /*************************************************************************/
    /* Public methods......................................................*/
    /*************************************************************************/
    /**
     * Returns the string representation of this BrokerClusterGatewayInfo.
     * @return the String which represents this BrokerClusterGatewayInfo.
     */
    @Override
    public String toString() {
        // Uses no extra indentation and shows every section.
        return toString(0, false, false);
    }

    /**
     * hide_gateway_broker drops the local host and broker lines and the local and primary flags.
     * hide_accessible_clusters drops the accessible list and the complete flag. The remote fields,
     * auth type and encryption level are always written.
     */
    public String toString(int indent_level, 
                           boolean hide_gateway_broker,
                           boolean hide_accessible_clusters) {
        StringBuffer buf  = new StringBuffer();

        // Loads the labels only when a bundle exists. A MissingResourceException is swallowed, so
        // rendering goes on with whatever labels are still null.
        if (CLUSTER_GW_STRING == null &&
            BrokerException._rb != null) {
            try {initString();} catch (MissingResourceException e) { }
        }

        BrokerPacked.preIndentString(buf,indent_level);
        buf.append(CLUSTER_GW_STRING);
        // The cluster name and the remote description go through appendEscaped, while host and
        // broker names are appended as they are.
        if (remote_cluster_name != null) {
            buf.append(" \"");
            BrokerPacked.appendEscaped(buf, remote_cluster_name);
            buf.append("\"");
        }
        buf.append(" {");

        if (!hide_gateway_broker) {
            BrokerPacked.indentString(buf, indent_level+1);
            // A null host is written without quotes, so the output reads as a bare null rather
            // than the quoted string "null".
            if (gateway_host_name != null) {
                buf.append(CLUSTER_GW_HOST_STRING + " = \"" + gateway_host_name + "\";");
            } else {
                buf.append(CLUSTER_GW_HOST_STRING + " = " + gateway_host_name + ";");
            }
            
            BrokerPacked.indentString(buf, indent_level+1);
            if (gateway_broker_name != null) {
                buf.append(CLUSTER_GW_BROKER_STRING + " = \"" + gateway_broker_name + "\";");
            } else {
                buf.append(CLUSTER_GW_BROKER_STRING + " = " + gateway_broker_name + ";");
            }
        }

        // The remote host, remote broker and description lines appear only when set. parseInfos
        // nulls all three when the remote broker name is empty, so a gateway with no remote broker
        // shows none of them.
        if (remote_host_name != null) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_RHOST_STRING + " = \"" + remote_host_name + "\";");
        }

        if (remote_broker_name != null) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_RBROKER_STRING + " = \""  + remote_broker_name + "\";");
        }

        if (remote_broker_description != null) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_RBROKER_DESC_STRING + " = \"");
            BrokerPacked.appendEscaped(buf, remote_broker_description);
            buf.append("\";");
        }

        BrokerPacked.indentString(buf, indent_level+1);
        // Values outside 0..1 print the entry at index 0, which keeps the array index in range.
        // For example, auth_type 5 prints the same text as auth_type 0.
        if (auth_type >= 0 && auth_type <= 1) {
            buf.append(CLUSTER_GW_AUTH_TYPE_STRING + " = " + BrokerAdminClient.auth_types[auth_type] + ";");
        } else {
            buf.append(CLUSTER_GW_AUTH_TYPE_STRING + " = " + BrokerAdminClient.auth_types[0] + ";");
        }
        
        BrokerPacked.indentString(buf, indent_level+1);
        // Same guard for the encryption level over 0..2. For example, -1 or 3 prints the level-0
        // entry.
        if (encrypt_level >= 0 && encrypt_level <= 2) {
            buf.append(CLUSTER_GW_ENCRYPT_LEVEL_STRING + " = " + 
                       BrokerConnectionDescriptor.encrypt_levels[encrypt_level] + ";");
        } else {
            buf.append(CLUSTER_GW_ENCRYPT_LEVEL_STRING + " = " + 
                       BrokerConnectionDescriptor.encrypt_levels[0] + ";");
        }

        if (!hide_accessible_clusters) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_ACCESS_STRING + " = {");

            // A null array prints an empty pair of braces. A comma follows every entry except the
            // last, so two entries a and b give "a", then "b".
            if (accessible_clusters != null) {
                for (int i=0; i<accessible_clusters.length; i++) {
                    BrokerPacked.indentString(buf, indent_level+2);
                    buf.append("\"" + accessible_clusters[i] + "\"");
                    if (i != accessible_clusters.length-1) {
                        buf.append(",");
                    }
                }
            }

            BrokerPacked.indentString(buf, indent_level+1);
            buf.append("};");
        }
        
        if (!hide_gateway_broker) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_LOCAL_STRING + " = " + is_local + ";");

            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_PRIMARY_STRING + " = " + is_primary_gateway + ";");
        }

        if (!hide_accessible_clusters) {
            BrokerPacked.indentString(buf, indent_level+1);
            buf.append(CLUSTER_GW_COMPLETE_STRING + " = " + is_complete + ";");
        }

        // The closing brace is written at the caller's indent level, and BrokerPacked.newline is
        // added after it.
        BrokerPacked.indentString(buf, indent_level+0);
        buf.append("};" + BrokerPacked.newline);

        return buf.toString();
    }

    /*************************************************************************/
    /* Private methods.......................................................*/
    /*************************************************************************/
    private static void initString()
    {
        // ResourceBundle.getString throws MissingResourceException for an absent key, which stops
        // loading at that label. Every key starts with TERR_ except the accessible-list label,
        // which is read from CLUSTER_GW_ACCESS_STRING.
        CLUSTER_GW_STRING         = BrokerException._rb.getString("TERR_GW_STRING");
        CLUSTER_GW_HOST_STRING    = BrokerException._rb.getString("TERR_GW_HOST_STRING");
        CLUSTER_GW_BROKER_STRING  = BrokerException._rb.getString("TERR_GW_BROKER_STRING");
        CLUSTER_GW_RHOST_STRING   = BrokerException._rb.getString("TERR_GW_RHOST_STRING");
        CLUSTER_GW_RBROKER_STRING = BrokerException._rb.getString("TERR_GW_RBROKER_STRING");
        CLUSTER_GW_RBROKER_DESC_STRING  = BrokerException._rb.getString("TERR_GW_RBROKER_DESC_STRING");
        CLUSTER_GW_COMPLETE_STRING      = BrokerException._rb.getString("TERR_GW_COMPLETE_STRING");
        CLUSTER_GW_LOCAL_STRING         = BrokerException._rb.getString("TERR_GW_LOCAL_STRING");
        CLUSTER_GW_PRIMARY_STRING       = BrokerException._rb.getString("TERR_GW_PRIMARY_STRING");
        CLUSTER_GW_ACCESS_STRING        = BrokerException._rb.getString("CLUSTER_GW_ACCESS_STRING");
        CLUSTER_GW_AUTH_TYPE_STRING     = BrokerException._rb.getString("TERR_GW_AUTH_TYPE_STRING");
        CLUSTER_GW_ENCRYPT_LEVEL_STRING = BrokerException._rb.getString("TERR_GW_ENCRYPT_LEVEL_STRING");
    }

    /**
     * Protocol version 0 means the primary-gateway field is not expected in the reply, so
     * is_primary_gateway stays false.
     */
    static BrokerClusterGatewayInfo[] parseInfos(String reply_string)
        throws BrokerException{
        return parseInfos(reply_string, 0);
    }
    /**
     * The reply is read left to right with pos moving to one past each field's end. It starts with
     * a numeric count. Each gateway then has quoted fields in this order: gateway broker, gateway
     * host, remote broker, remote host, description, auth flag, crypt flag, local flag, complete
     * flag, and, for version 11 or later, a primary flag. A numeric cluster count follows, then
     * that many quoted cluster names. Reading any field out of order shifts every later one.
     */
    static BrokerClusterGatewayInfo[] parseInfos(String reply_string, 
                                                  int protocol_version)
        throws BrokerException{
            
        int pos = 0;
        String flag;
        BrokerURL brokerUrl;
        
        int end = BrokerConnection.findNumericParamEnd(reply_string, pos);
        int size = BrokerConnection.parseNumberFromString(reply_string, 
                                                          pos, end);
        pos = end + 1;
        // Each slot is filled in the loop below, so the returned array has exactly size non-null
        // entries.
        BrokerClusterGatewayInfo[] infos = new BrokerClusterGatewayInfo[size];

        for (int i = 0; i < size; i++) {
            infos[i] = new BrokerClusterGatewayInfo();

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            infos[i].gateway_broker_name = 
                BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // Keeps only the text after the last slash. For example, "/a/gw1" becomes "gw1", and a
            // name ending in a slash becomes the empty string.
            int loc = infos[i].gateway_broker_name.lastIndexOf('/');
            if(loc != -1)
                try {
                    infos[i].gateway_broker_name = 
                        infos[i].gateway_broker_name.substring(loc+1);
                }
                catch (Exception ex) {
                    infos[i].gateway_broker_name = null;
                }
            
            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            infos[i].gateway_host_name = 
                BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // When the parsed port equals BrokerClient.default_port, the stored value is cut down
            // to the bare host. With any other port, the string is kept as received.
            brokerUrl = new BrokerURL(infos[i].gateway_host_name);
            String host = brokerUrl.getHost();
            int port  = brokerUrl.getPort();
            if(port == BrokerClient.default_port) 
                infos[i].gateway_host_name = host;

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            infos[i].remote_broker_name = 
                BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            loc = infos[i].remote_broker_name.lastIndexOf('/');
            if(loc != -1)
                try {
                    infos[i].remote_broker_name = 
                        infos[i].remote_broker_name.substring(loc+1);
                }
                catch (Exception ex) {
                    infos[i].remote_broker_name = null;
                }
            // An empty remote broker name, for example one received as "/", becomes null. That
            // null then also clears the remote host and the description below.
            if (infos[i].remote_broker_name.equals(""))
                infos[i].remote_broker_name = null;

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            infos[i].remote_host_name = 
                BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // With no remote broker, the host string is not passed to BrokerURL at all.
            if (infos[i].remote_broker_name == null)
                infos[i].remote_host_name = null;
            else {
                brokerUrl = new BrokerURL(infos[i].remote_host_name);
                host = brokerUrl.getHost();
                port  = brokerUrl.getPort();
                if(port == BrokerClient.default_port) 
                    infos[i].remote_host_name = host;
            }

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            infos[i].remote_broker_description = 
                BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            if (infos[i].remote_broker_name == null)
                infos[i].remote_broker_description = null;

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            flag = BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // Only the exact string -auth-ssl gives SSL (1); any other flag, including an empty
            // one, gives clear (0).
            if (flag.equals("-auth-ssl")) {
                infos[i].auth_type = 1;
            } else {
                infos[i].auth_type = 0;
            }

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            flag = BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // "-crypt-dom" maps to level 2, "-crypt-exp" maps to level 1 and anything else maps
            // to 0.
            if (flag.equals("-crypt-dom")) {
                infos[i].encrypt_level = 2;
            } else if (flag.equals("-crypt-exp")) {
                infos[i].encrypt_level = 1;
            } else {
                infos[i].encrypt_level = 0;
            }

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            flag = BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            // Only the exact string 1 sets is_local; anything else leaves it false. The same rule
            // applies to is_complete and is_primary_gateway.
            infos[i].is_local = flag.equals("1");

            end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
            flag = BrokerConnection.parseQuotedStringFromString(reply_string, pos);
            pos = end + 1;
            infos[i].is_complete = flag.equals("1");

            // The check against 11 already excludes 0. For older versions this field is absent,
            // and reading it would take the cluster count as a quoted string.
            if ((protocol_version != 0) && 
                (protocol_version >= 11)) {
                end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
                flag = BrokerConnection.parseQuotedStringFromString(reply_string, pos);
                pos = end + 1;
                infos[i].is_primary_gateway = flag.equals("1");
            }
            
            // The count includes the remote cluster's own name. For example, 3 means one remote
            // name followed by two accessible clusters.
            end = BrokerConnection.findNumericParamEnd(reply_string, pos);
            int cluster_size = 
                BrokerConnection.parseNumberFromString(reply_string, pos, end);
            pos = end + 1;
            // A zero count gives an empty name and an empty array rather than nulls, so toString
            // still prints the cluster header and an empty list.
            if (cluster_size == 0) {
                infos[i].remote_cluster_name = "";
                infos[i].accessible_clusters = new String[0];
            } else {
                // the first entry is the remote cluster's own name
                cluster_size--;

                end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
                infos[i].remote_cluster_name = 
                    BrokerConnection.parseQuotedStringFromString(reply_string, pos);
                pos = end + 1;
                // Only the remote cluster name loses its path prefix. The accessible names below
                // are stored exactly as received.
                loc = infos[i].remote_cluster_name.lastIndexOf('/');
                if(loc != -1)
                    try {
                        infos[i].remote_cluster_name = 
                            infos[i].remote_cluster_name.substring(loc+1);
                    }
                    catch (Exception ex) {
                        infos[i].remote_cluster_name = null;
                    }

                infos[i].accessible_clusters = new String[cluster_size];

                for (int j = 0; j < cluster_size; j++) {
                    end = BrokerConnection.findQuotedStringEnd(reply_string, pos);
                    infos[i].accessible_clusters[j] = 
                        BrokerConnection.parseQuotedStringFromString(reply_string, pos);
                    pos = end + 1;
                }
            }
        }

        return infos;
    }

    /**
     * Converts an array of territory entries element by element through the copy constructor. A
     * null array returns null rather than an empty array.
     */
    static BrokerClusterGatewayInfo[] parseInfos(BrokerTerritoryGatewayInfo[] terrGwyInfos) 
        throws BrokerException{
        if(terrGwyInfos != null) {
            BrokerClusterGatewayInfo[] infos = new BrokerClusterGatewayInfo[terrGwyInfos.length];
            for(int i = 0;i < terrGwyInfos.length;i++) {
                infos[i] = new BrokerClusterGatewayInfo(terrGwyInfos[i]);
            }
            return infos;
        }
        else
            return null;
    }
}
