package COM.velderia.api.client;

/**
 * fillEvent is overridden to add nothing to the event.
 */
public class BrokerInvalidLicenseException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidLicenseException(int ex_id, int minor)
  {
    super(ex_id, 238, minor);
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
  }
}
