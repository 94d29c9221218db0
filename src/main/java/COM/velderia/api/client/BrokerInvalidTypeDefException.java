package COM.velderia.api.client;

public class BrokerInvalidTypeDefException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidTypeDefException(int ex_id, int minor)
  {
    super(ex_id, 219, minor);
    // Defaults to the empty string, so the listed minor codes never write a null type_name.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidTypeDefException(int ex_id, int minor, String type_name)
  {
    super(ex_id, 219, minor);
    name = type_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // Any other minor code adds no field, so a type name passed with it is dropped from the event.
    try {
    // set user field(s); only these minor codes carry the type name
      if ( (getMinorCode() == 1356) ||
                   (getMinorCode() == 1357) ||
                   (getMinorCode() == 2353) ||
                   (getMinorCode() == 2354) ||
                   (getMinorCode() == 2355))
      {
        event.setUCStringField("type_name", name);
      }
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
