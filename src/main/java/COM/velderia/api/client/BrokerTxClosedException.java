package COM.velderia.api.client;

/**
  The exception thrown when a transaction is closed by a non-
  transactional client on which the transaction had claimed an enqueued
  event. 
  
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerTxClosedException extends BrokerException
{
   /**
    * Construct an BrokerTxClosedException
    * @exclude
    */
   BrokerTxClosedException(int ex_id, int minor)
   {
      // The middle argument 251 is fixed for this class; only ex_id and minor vary.
      super(ex_id, 251, minor);
   }
}
