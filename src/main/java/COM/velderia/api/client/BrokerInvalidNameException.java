package COM.velderia.api.client;

public class BrokerInvalidNameException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidNameException(int ex_id, int minor)
  {
    super(ex_id, 240, minor);
    // Defaults to the empty string, so fillEvent always has a name value to write.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidNameException(int ex_id, int minor, String the_name)
  {
    super(ex_id, 240, minor);
    // Stored as given, so a null name reaches setUCStringField unchanged.
    name = the_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no name field.
    try {
    // set user field(s)
      event.setUCStringField("name", name);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
