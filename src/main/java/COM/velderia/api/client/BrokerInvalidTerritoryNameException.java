package COM.velderia.api.client;

public class BrokerInvalidTerritoryNameException extends BrokerException{

  private String name;

  /**
   * For use by generated class
   */
  BrokerInvalidTerritoryNameException(int ex_id, int minor)
  {
    super(ex_id, 244, minor);
    // Defaults to the empty string, so fillEvent always has a territory value to write.
    name = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidTerritoryNameException(int ex_id, int minor, String territory_name)
  {
    super(ex_id, 244, minor);
    // Stored as given, so a null name reaches setUCStringField unchanged.
    name = territory_name;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no territory field.
    try {
    // set user field(s)
      event.setUCStringField("territory", name);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
