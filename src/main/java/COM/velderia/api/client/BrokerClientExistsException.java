/*
 * Signals that a client already exists and copies the stored client id into an event's client_id
 * field.
 */
package COM.velderia.api.client;

/** 
 * Client already exists in its territory
 */ 

public class BrokerClientExistsException extends BrokerException
{
  private String id;

  BrokerClientExistsException(int ex_id, int minor)
  {
    super(ex_id, 202, minor);
    id = "";
  }

  BrokerClientExistsException(int ex_id, int minor, String client_id)
  {
    super(ex_id, 202, minor);
    id = client_id;
  }

  /**
   * An error from setting the field is ignored, so filling never throws.
   */
  void fillEvent(BrokerEvent event)
  {
     try
     {
        event.setUCStringField("client_id", id);
     } 
     catch (BrokerException ex) {}
  }
}
