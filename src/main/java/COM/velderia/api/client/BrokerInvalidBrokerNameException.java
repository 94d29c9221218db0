package COM.velderia.api.client;

public class BrokerInvalidBrokerNameException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidBrokerNameException(int ex_id, int minor)
  {
    super(ex_id, 236, minor);
    // Defaults to the empty string, so fillEvent always has a broker value to write.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidBrokerNameException(int ex_id, int minor, String broker_name)
  {
    super(ex_id, 236, minor);
    // Stored as given, so a null name reaches setUCStringField unchanged.
    name = broker_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no broker field.
    try {
    // set user field(s)
      event.setUCStringField("broker", name);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
