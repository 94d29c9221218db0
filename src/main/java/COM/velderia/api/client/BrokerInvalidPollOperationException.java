package COM.velderia.api.client;

public class BrokerInvalidPollOperationException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidPollOperationException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 279 to the superclass.
    super(ex_id, 279, minor);
  }

}
