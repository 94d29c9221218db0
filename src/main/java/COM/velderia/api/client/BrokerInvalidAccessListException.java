package COM.velderia.api.client;

public class BrokerInvalidAccessListException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidAccessListException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 235 to the superclass.
    super(ex_id, 235, minor);
  }

}
