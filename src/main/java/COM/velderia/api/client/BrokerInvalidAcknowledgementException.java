package COM.velderia.api.client;

public class BrokerInvalidAcknowledgementException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidAcknowledgementException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 208 to the superclass.
    super(ex_id, 208, minor);
  }

}
