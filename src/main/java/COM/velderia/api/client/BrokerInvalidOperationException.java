package COM.velderia.api.client;

public class BrokerInvalidOperationException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidOperationException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 274 to the superclass.
    super(ex_id, 274, minor);
  }

}
