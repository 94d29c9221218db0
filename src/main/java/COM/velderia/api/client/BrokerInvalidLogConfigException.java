package COM.velderia.api.client;

public class BrokerInvalidLogConfigException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidLogConfigException(int ex_id, int minor)
  {
    // Unlike the other constructor, this one leaves name null, and fillEvent passes that null on.
    super(ex_id, 239, minor);
  }

  /**
   * For use by generated class
   */
  BrokerInvalidLogConfigException(int ex_id, int minor, String the_name)
  {
    super(ex_id, 239, minor);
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
