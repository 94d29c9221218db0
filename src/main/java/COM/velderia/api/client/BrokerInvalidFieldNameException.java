package COM.velderia.api.client;

public class BrokerInvalidFieldNameException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidFieldNameException(int ex_id, int minor)
  {
    super(ex_id, 214, minor);
    // Defaults to the empty string, so fillEvent always has a field_name value to write.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidFieldNameException(int ex_id, int minor, String field_name)
  {
    super(ex_id, 214, minor);
    // Stored as given, so a null name reaches setUCStringField unchanged.
    name = field_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no field_name field.
    try {
    // set user field(s)
      event.setUCStringField("field_name", name);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
