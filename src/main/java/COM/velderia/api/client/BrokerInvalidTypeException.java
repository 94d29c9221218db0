package COM.velderia.api.client;

public class BrokerInvalidTypeException extends BrokerException{

  private short data_type;

  /**
   * For use by generated class
   */
  BrokerInvalidTypeException(int ex_id, int minor)
  {
    // data_type stays 0 here, and fillEvent still passes that 0 to setTypeField.
    super(ex_id, 217, minor);
  }

  /**
   * For use by generated class
   */
  BrokerInvalidTypeException(int ex_id, int minor, short type)
  {
    super(ex_id, 217, minor);
    data_type = type;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no type field.
    try {
    // set user field(s)
      setTypeField(event, "type", data_type);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
