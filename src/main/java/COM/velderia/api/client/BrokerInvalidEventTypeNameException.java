package COM.velderia.api.client;

public class BrokerInvalidEventTypeNameException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidEventTypeNameException(int ex_id, int minor)
  {
    super(ex_id, 213, minor);
    // Defaults to the empty string, so fillEvent always has an event_name value to write.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidEventTypeNameException(int ex_id, int minor, String event_name)
  {
    super(ex_id, 213, minor);
    // Stored as given, so a null name reaches setUCStringField unchanged.
    name = event_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no event_name field.
    try {
    // set user field(s)
      event.setUCStringField("event_name", name);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
