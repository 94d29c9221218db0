package COM.velderia.api.client;

public class BrokerInvalidClientException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidClientException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 209 to the superclass.
    super(ex_id, 209, minor);
  }

}
