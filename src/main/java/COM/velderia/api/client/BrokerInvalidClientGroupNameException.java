package COM.velderia.api.client;

public class BrokerInvalidClientGroupNameException extends BrokerException{

  private String group;

  /**
   * For use by generated class
   */
  BrokerInvalidClientGroupNameException(int ex_id, int minor)
  {
    super(ex_id, 237, minor);
    // Defaults to the empty string, so fillEvent always has a group value to write.
    group = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidClientGroupNameException(int ex_id, int minor, String client_group)
  {
    super(ex_id, 237, minor);
    // Stored as given, so a null group reaches setUCStringField unchanged.
    group = client_group;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no group field.
    try {
    // set user field(s)
      event.setUCStringField("group", group);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
