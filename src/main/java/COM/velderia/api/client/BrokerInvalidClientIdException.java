package COM.velderia.api.client;

public class BrokerInvalidClientIdException extends BrokerException{

  private String id;

  /**
   * For use by generated class
   */
  BrokerInvalidClientIdException(int ex_id, int minor)
  {
    super(ex_id, 210, minor);
    // Defaults to the empty string, so fillEvent always has a client_id value to write.
    id = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidClientIdException(int ex_id, int minor, String client_id)
  {
    super(ex_id, 210, minor);
    // Stored as given, so a null id reaches setUCStringField unchanged.
    id = client_id;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no client_id field.
    try {
    // set user field(s)
      event.setUCStringField("client_id", id);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
