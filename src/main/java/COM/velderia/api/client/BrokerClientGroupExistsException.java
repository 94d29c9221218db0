/*
 * Signals that a client group already exists and copies the stored group name into an event's
 * group field.
 */
package COM.velderia.api.client;

/** 
 * A group client already exists in its territory.
 */ 

public class BrokerClientGroupExistsException extends BrokerException
{
  private String group;

  BrokerClientGroupExistsException(int ex_id, int minor)
  {
    super(ex_id, 231, minor);
    group = "";
  }

  BrokerClientGroupExistsException(int ex_id, int minor, String client_group)
  {
    super(ex_id, 231, minor);
    group = client_group;
  }

  /**
   * A failure to set the field is ignored, so filling the event never throws.
   */
  void fillEvent(BrokerEvent event)
  {
     try
     {
        event.setUCStringField("group", group);
     } 
     catch (BrokerException ex) {}
  }
}
