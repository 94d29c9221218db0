package COM.velderia.api.client;

public class BrokerInvalidPlatformKeyException extends BrokerException{

  private String key;

  /**
   * For use by generated class
   */
  BrokerInvalidPlatformKeyException(int ex_id, int minor)
  {
    super(ex_id, 242, minor);
    // Defaults to the empty string, so fillEvent always has a key value to write.
    key = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidPlatformKeyException(int ex_id, int minor, String platform_key)
  {
    super(ex_id, 242, minor);
    // Stored as given, so a null key reaches setUCStringField unchanged.
    key = platform_key;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // If setting the field fails, the event has no key field.
    try {
    // set user field(s)
      event.setUCStringField("key", key);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
