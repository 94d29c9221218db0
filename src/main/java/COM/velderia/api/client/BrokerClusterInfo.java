package COM.velderia.api.client;

import java.util.MissingResourceException;

/* Provides access to cluster attributes.  */
public class BrokerClusterInfo {
	/** Broker cluster name data */
	public String cluster_name;
	/** Broker cluster authorization type */
	public int auth_type;
	/** Broker cluster authorization encryption level */
	public int encrypt_level;
	/**
	 * Broker cluster local publication enabled flag
	 * (false=disabled, true=enabled)
	 */
	public boolean isLocalPublish = false;

	/**
	 * Standard create-Broker-cluster-info constructor method.
	 * In all cases the isLocalPublish attribute defaults to false.
	 */
	public BrokerClusterInfo() {
	}

	/**
	 * Create-Broker-cluster-info constructor that copies the
	 * cluster specific data from an existing Broker territory_info object.
	 *
	 * @param terrInfo  the territory information object to copy
	 */
	public BrokerClusterInfo(BrokerTerritoryInfo terrInfo) {
		// The territory's name becomes the cluster name, and the auth, encryption and
		// local-publish values are copied as they are, out-of-range values included.
		cluster_name = terrInfo.territory_name;
		auth_type = terrInfo.auth_type;
		encrypt_level = terrInfo.encrypt_level;
		isLocalPublish = terrInfo.isLocalPublish;
	}

	/**
	 * Converts the <code>BrokerClusterInfo</code> object to a
	 * printable string.
	 *
	 * @return  a string representation of the <code>BrokerClusterInfo</code>
	 */
	@Override
    public String toString() {
		// Equivalent to toString(0), with no leading indentation.
		return toString(0);
	}

	/**
	 * Converts the <code>BrokerClusterInfo</code> object to a
	 * printable string, indenting n indent levels.
	 *
	 * @param indent_level  the indent level
	 * @return  a string representation of the <code>BrokerClusterInfo</code>,
	 * indented n indent levels
	 */
	public String toString(int indent_level) {
		StringBuffer buf = new StringBuffer();
		// The labels are loaded once, on first use, and only if the resource bundle exists. If it
		// doesn't, or a key is missing, the labels that weren't set stay null and print as the
		// text "null".
		if (CLUSTER_STRING == null && BrokerException._rb != null) {
			try {
				initString();
			} catch (MissingResourceException e) { }
		}
		BrokerPacked.preIndentString(buf, indent_level);
		buf.append(CLUSTER_STRING);
		if (cluster_name != null) {
			buf.append(" \"");
			BrokerPacked.appendEscaped(buf, cluster_name);
			buf.append("\"");
		}
		buf.append(" {");
		BrokerPacked.indentString(buf, indent_level + 1);
		// Values outside 0..1, such as -1, print as entry 0 so the array is never indexed out of
		// range.
		if (auth_type >= 0 && auth_type <= 1) {
			buf.append(CLUSTER_AUTH_TYPE_STRING+" = "+BrokerAdminClient.auth_types[auth_type]+";");
		} else {
		        buf.append(CLUSTER_AUTH_TYPE_STRING+" = "+BrokerAdminClient.auth_types[0]+";");
		}
		BrokerPacked.indentString(buf, indent_level + 1);
		// Values outside 0..2 print as entry 0 so the array is never indexed out of range.
		if (encrypt_level >= 0 && encrypt_level <= 2) {
		        buf.append(CLUSTER_ENCRYPT_LEVEL_STRING+" = "+BrokerConnectionDescriptor.encrypt_levels[encrypt_level]+";");
		} else {
		        buf.append(CLUSTER_ENCRYPT_LEVEL_STRING+" = "+BrokerConnectionDescriptor.encrypt_levels[0]+";");
		}
		BrokerPacked.indentString(buf, indent_level + 1);
		buf.append(CLUSTER_LOCAL_PUBLISH_BOOLEAN+" = "+isLocalPublish+";");
		// The closing brace returns to the caller's indent level.
		BrokerPacked.indentString(buf, indent_level + 0);
		buf.append("};" + BrokerPacked.newline);
		return buf.toString();
	}

	/**
	 * These labels are shared by all instances and filled by initString.
	 */
	private static String CLUSTER_STRING = null;
	private static String CLUSTER_AUTH_TYPE_STRING = null;
	private static String CLUSTER_ENCRYPT_LEVEL_STRING = null;
	private static String CLUSTER_LOCAL_PUBLISH_BOOLEAN = null;

	/**
	 * Keys are read in order. If a later key is missing, CLUSTER_STRING is already set, so
	 * toString won't try again. The auth and encryption labels reuse the territory keys.
	 */
	private static void initString() {
		CLUSTER_STRING = BrokerException._rb.getString("CLUSTER_STRING");
		CLUSTER_AUTH_TYPE_STRING = BrokerException._rb.getString("TERR_AUTH_TYPE_STRING");
		CLUSTER_ENCRYPT_LEVEL_STRING = BrokerException._rb.getString("TERR_ENCRYPT_LEVEL_STRING");
		CLUSTER_LOCAL_PUBLISH_BOOLEAN = BrokerException._rb.getString("TERR_LOCAL_PUBLISH_STRING");
	}
}
