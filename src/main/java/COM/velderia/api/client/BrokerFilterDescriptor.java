/*
 * Holds an event type name and a filter expression, and renders them as an indented, brace-wrapped
 * text block. The labels for the two values come from the resource bundle held by BrokerException.
 * They are loaded into static fields the first time toString runs while that bundle exists.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

public class BrokerFilterDescriptor {
	private static String SUB_EVENT_TYPE_STRING = null;
	private static String SUB_FILTER_STRING = null;

	public String eventTypeName;

	public String filterExpr;

	public BrokerFilterDescriptor() {
	}

	public BrokerFilterDescriptor(String type_name, String filter_string) {
		this.eventTypeName = type_name;
		this.filterExpr = filter_string;
	}

	public String toString() {
		return toString(0);
	}

	String toString(int indent_level) {
		StringBuffer buf = new StringBuffer();
		// The labels are fetched only while still unset, so later calls reuse the cached strings.
		if (SUB_EVENT_TYPE_STRING == null && BrokerException._rb != null) {
			try {
				SUB_EVENT_TYPE_STRING = BrokerException._rb.getString("SUB_EVENT_TYPE_STRING");
				SUB_FILTER_STRING = BrokerException._rb.getString("SUB_FILTER_STRING");
			} catch (MissingResourceException ex) {
				// A missing bundle key makes the whole rendering null rather than a partial block.
				return null;
			}
		}
		BrokerPacked.preIndentString(buf, indent_level);
		buf.append('{');
		BrokerPacked.indentString(buf, indent_level+1);
		buf.append(SUB_EVENT_TYPE_STRING + " = ");
		buf.append(this.eventTypeName + ";");
		BrokerPacked.indentString(buf, indent_level+1);
		buf.append(SUB_FILTER_STRING + " = \"");
		// A null or empty filter renders as an empty quoted string, "".
		if (this.filterExpr != null && this.filterExpr.length() > 0) {
			BrokerPacked.appendEscaped(buf, this.filterExpr);
		}
		buf.append("\";");
		BrokerPacked.indentString(buf, indent_level);
		buf.append("}" + BrokerPacked.newline);
		return buf.toString();
	}
}
