/*
 * Signals that a lock is held by another client and copies that client's id into an event's
 * client_id field through fillEvent.
 */
package COM.velderia.api.client;

/** 
 * Lock id is already locked by another client.
 */ 

public class BrokerClientContentionException extends BrokerException
{
   private String id;

   BrokerClientContentionException(int ex_id, int minor)
   {
      super(ex_id, 201, minor);
      id = "";
   }

  BrokerClientContentionException(int ex_id, int minor, String client_id)
  {
     super(ex_id, 201, minor);
     id = client_id;
  }

  /**
   * An error from setting the field is dropped, so filling never throws.
   */
  void fillEvent(BrokerEvent event)
  {
     try
     {
        event.setUCStringField("client_id", id);
     }
     catch (BrokerException ex) {}
  }
}
