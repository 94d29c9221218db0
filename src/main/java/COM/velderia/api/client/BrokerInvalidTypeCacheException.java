package COM.velderia.api.client;

public class BrokerInvalidTypeCacheException extends BrokerException{

  /**
   * For use by generated class
   */
  BrokerInvalidTypeCacheException(int ex_id, int minor)
  {
    // Adds no fields and does not override fillEvent; it passes 218 to the superclass.
    super(ex_id, 218, minor);
  }

}
