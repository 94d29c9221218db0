package COM.velderia.api.client;

public class BrokerInvalidStateException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidStateException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 278 to the superclass.
    super(ex_id, 278, minor);
  }

}
