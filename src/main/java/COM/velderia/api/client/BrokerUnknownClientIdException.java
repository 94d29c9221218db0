package COM.velderia.api.client;

/**
  The exception thrown when a client attempts to connect to a broker using an
  invalid client ID. 
  
  @see COM.velderia.api.client.BrokerClient.BrokerClient(String , String , int , String) BrokerClient.BrokerClient(String, String, int, String)
  @see COM.velderia.api.client.BrokerClient.BrokerClient(BrokerConnectionDescriptor) BrokerClient.BrokerClient(BrokerConnectionDescriptor)
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownClientIdException extends BrokerException
{
   private String id;

   /**
    * Construct a BrokerUnknownClientIdException
    * @exclude
    */
   BrokerUnknownClientIdException(int ex_id, int minor)
   {
      // Empty default so the event receives "" instead of null.
      super(ex_id, 225, minor);
      id = "";
   }

   /**
    * Construct a BrokerUnknownClientIdException
    * @exclude
    */
   BrokerUnknownClientIdException(int ex_id, int minor, String client_id)
   {
      super(ex_id, 225, minor);
      id = client_id;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // Errors from setting the field are swallowed, so filling the event never throws.
      try
      {
         event.setUCStringField("client_id", id);
      }
      catch (BrokerException ex)
      {
      }
   }
}
