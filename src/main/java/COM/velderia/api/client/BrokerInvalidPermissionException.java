package COM.velderia.api.client;

public class BrokerInvalidPermissionException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidPermissionException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 241 to the superclass.
    super(ex_id, 241, minor);
  }

}
