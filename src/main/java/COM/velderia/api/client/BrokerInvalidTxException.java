package COM.velderia.api.client;

public class BrokerInvalidTxException extends BrokerException{

  private long tx_id;

  /**
   * For use by generated class
   */
  BrokerInvalidTxException(int ex_id, int minor)
  {
    super(ex_id, 251, minor);
    // Zero when no transaction id is given; this class does not override fillEvent.
    tx_id = 0;
  }

  /**
   * For use by generated class
   */
  BrokerInvalidTxException(int ex_id, int minor, long transaction_id)
  {
    super(ex_id, 251, minor);
    tx_id = transaction_id;
  }

}
