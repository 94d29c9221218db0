/*
 * Holds the sharing settings of one event type and renders them as one line of label=value pairs.
 * The labels come from the bundle in BrokerException._rb and are loaded into shared static strings
 * on the first toString call.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

public class
BrokerSharedEventTypeInfo
{
    // toString booster
    private static String SHARED_ET_STRING = null;
    private static String SHARED_CAN_PUB_STRING = null;
    private static String SHARED_CAN_SUB_STRING = null;
    private static String SHARED_IS_SYNC_STRING = null;
    private static String SHARED_SUB_FILTER_STRING = null;

    public String event_type_name;
    public boolean accept_publish;
    public boolean accept_subscribe;

    public boolean is_synchronized;

    public String subscribe_filter;
    
    public BrokerSharedEventTypeInfo() {}

    /**
     * Neither constructor sets is_synchronized or subscribe_filter, so they stay false and null
     * until assigned.
     */
    public BrokerSharedEventTypeInfo (String event_type,
                                      boolean accept_pub,
                                      boolean accept_sub)
    {
        event_type_name = event_type;
        accept_publish = accept_pub;
        accept_subscribe = accept_sub;
    }

    public String toString ()
    {
	// Labels load only while SHARED_ET_STRING is null and a bundle exists; a label still null
	// prints as the text null.
	if (BrokerSharedEventTypeInfo.SHARED_ET_STRING == null &&
					BrokerException._rb != null) {
	    try {
	    BrokerSharedEventTypeInfo.SHARED_ET_STRING =
	    BrokerException._rb.getString("SHARED_ET_STRING");
	    BrokerSharedEventTypeInfo.SHARED_CAN_PUB_STRING =
	    BrokerException._rb.getString("SHARED_CAN_PUB_STRING");
	    BrokerSharedEventTypeInfo.SHARED_CAN_SUB_STRING =
	    BrokerException._rb.getString("SHARED_CAN_SUB_STRING");
	    BrokerSharedEventTypeInfo.SHARED_IS_SYNC_STRING =
	    BrokerException._rb.getString("SHARED_IS_SYNC_STRING");
	    BrokerSharedEventTypeInfo.SHARED_SUB_FILTER_STRING =
	    BrokerException._rb.getString("SHARED_SUB_FILTER_STRING");
	    } catch (MissingResourceException e) {
	    }
	}

	// With labels ET, PUB, SUB, SYNC and FILTER and no filter set, the output is ET="orders";
	// PUB=true; SUB=false; SYNC=false; FILTER="null".
	return (
	  BrokerSharedEventTypeInfo.SHARED_ET_STRING + "=\""
	  + event_type_name + "\"; "
	  + BrokerSharedEventTypeInfo.SHARED_CAN_PUB_STRING + "="
	  + accept_publish + "; "
	  + BrokerSharedEventTypeInfo.SHARED_CAN_SUB_STRING + "="
	  + accept_subscribe + "; "
	  + BrokerSharedEventTypeInfo.SHARED_IS_SYNC_STRING + "="
	  + is_synchronized + "; "
	  + BrokerSharedEventTypeInfo.SHARED_SUB_FILTER_STRING + "=\""
	  + subscribe_filter + "\"");
    }
}
