package COM.velderia.api.client;

public class BrokerInvalidEventException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidEventException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 212 to the superclass.
    super(ex_id, 212, minor);
  }

}
