package COM.velderia.api.client;

public class BrokerInterruptedException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInterruptedException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 107 to the superclass.
    super(ex_id, 107, minor);
  }

}
