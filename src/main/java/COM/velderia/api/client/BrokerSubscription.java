package COM.velderia.api.client;

import java.util.MissingResourceException;

public class
BrokerSubscription
{
    // toString booster
    private static String SUB_ID_STRING = null;
    private static String SUB_EVENT_TYPE_STRING = null;
    private static String SUB_FILTER_STRING = null;
    public int sub_id;
    public String event_type_name;
    public String filter;

    public BrokerSubscription() {}

    /**
     * sub_id stays 0 with this constructor.
     */
    public BrokerSubscription(String type_name,String filter_string)
    {
        event_type_name=type_name;
        filter=filter_string;
    }


    public BrokerSubscription(int id,
			      String type_name,
			      String filter_string)
    {
        sub_id = id;
        event_type_name = type_name;
        filter = filter_string;
    }

    /**
     * Return the subscription as a formatted string.
     * The string includes the subscription id.
     **/
    @Override
    public String toString()
    {
	return toString (0, true);
    }

    /**
     * Return the subscription as a formatted string, indented by a given
     * amount and <b>including</b> the subscription id.
     * @param indent_level    indentation level
     **/
    public String toString(int indent_level)
    {
	return toString (indent_level, true);
    }

    /**
     * Return the subscription as a formatted string, indented by a given
     * amount and optionally including the subscription id.
     * @param indent_level    indentation level
     * @param include_sub_id  subscription id inclusion flag
     **/
    public String toString(int indent_level, boolean include_sub_id)
    {
        StringBuffer buf = new StringBuffer();

        // If a key is missing, this method returns null instead of the text, so toString() callers
        // can get null. With no bundle at all, the labels print as "null".
        if (BrokerSubscription.SUB_ID_STRING == null &&
					BrokerException._rb != null) {
	    try {
	    BrokerSubscription.SUB_ID_STRING =
	    BrokerException._rb.getString("SUB_ID_STRING");
	    BrokerSubscription.SUB_EVENT_TYPE_STRING =
	    BrokerException._rb.getString("SUB_EVENT_TYPE_STRING");
	    BrokerSubscription.SUB_FILTER_STRING =
	    BrokerException._rb.getString("SUB_FILTER_STRING");
	    } catch (MissingResourceException e) {
		return null;
	    }
	}

        // The opening brace follows preIndentString. Fields are indented one level deeper, and the
        // closing brace sits back at indent_level.
        BrokerPacked.preIndentString (buf, indent_level);
        buf.append('{');

	if (include_sub_id) {
            BrokerPacked.indentString (buf, indent_level + 1);
            buf.append (BrokerSubscription.SUB_ID_STRING + " = ");
            buf.append (Integer.toString(sub_id) +  ";");
	}

        BrokerPacked.indentString (buf, indent_level + 1);
        buf.append (BrokerSubscription.SUB_EVENT_TYPE_STRING + " = ");
        // The event type name is appended raw, unlike the escaped filter.
        buf.append (event_type_name +  ";");

        BrokerPacked.indentString (buf, indent_level + 1);
        buf.append (BrokerSubscription.SUB_FILTER_STRING + " = \"");

        // A null or empty filter prints as "" rather than "null".
        if (filter != null && filter.length() > 0)
            BrokerPacked.appendEscaped (buf, filter);

        buf.append ("\";");

        BrokerPacked.indentString (buf, indent_level);
        buf.append("}" + BrokerPacked.newline);

        return buf.toString();
    }
}
