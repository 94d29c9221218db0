package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 * Stores information about a requested change to a sharing
 * agreement for an event type.
 */

public class BrokerSharedEventTypeRefuseUpdateInfo
{
  /**
   * The name of the shared event type.
   */
  public String event_type_name; 

  /**
   * If true, refuse updates for this shared event type.
   */
  public boolean refuse_updates;

  /**
   * If true, refuse events for this shared event type.
   */
  public boolean refuse_events;
  
  public BrokerSharedEventTypeRefuseUpdateInfo() { }


  /**
   * refuse_events stays false with this constructor.
   */
  public BrokerSharedEventTypeRefuseUpdateInfo(String event_type, boolean refuse_up) 
  {
    event_type_name = event_type;
    refuse_updates = refuse_up;
  }

  /**
   * Converts this BrokerSharedEventTypeRefuseUpdateInfo to a String.
   */
  public String toString()
  {

    // This class keeps its own copy of the SHARED_ET_STRING label, read from the same resource key
    // as BrokerSharedEventTypeInfo.
    if (SHARED_ET_STRING == null && BrokerException._rb != null)
    {
      try
      {
        initString();
      }
      catch(MissingResourceException ex)
      {
      }
    }

    return SHARED_ET_STRING + "=\"" + event_type_name + "\"; " +
	    SHARED_REFUSE_UPDATE_STRING + "=" + refuse_updates + "; " +
	    SHARED_REFUSE_EVENT_STRING + "=" + refuse_events;
  }

  private static void initString()
  {
    SHARED_ET_STRING = BrokerException._rb.getString("SHARED_ET_STRING");
    SHARED_REFUSE_UPDATE_STRING = BrokerException._rb.getString("SHARED_REFUSE_UPDATE_STRING");
    SHARED_REFUSE_EVENT_STRING = BrokerException._rb.getString("SHARED_REFUSE_EVENT_STRING");
  }

  private static String SHARED_ET_STRING = null;
  private static String SHARED_REFUSE_UPDATE_STRING = null;
  private static String SHARED_REFUSE_EVENT_STRING = null;
}
