package COM.velderia.api.client;

/**
  The exception thrown when a client tries to connect to a broker
  using a non-existent or invalid group name. 
  
  @see COM.velderia.api.client.BrokerClient.BrokerClient(String , String , int , String) BrokerClient.BrokerClient(String, String, int, String)
  @see COM.velderia.api.client.BrokerClient.BrokerClient(BrokerConnectionDescriptor) BrokerClient.BrokerClient(BrokerConnectionDescriptor)
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownClientGroupException extends BrokerException
{
   private String name;

   /**
    * Construct a BrokerUnknownClientGroupException
    * @exclude
    */
   BrokerUnknownClientGroupException(int ex_id, int minor)
   {
      // Empty default so the event receives "" instead of null.
      super(ex_id, 224, minor);
      name = "";
   }

   /**
    * Construct a BrokerUnknownClientGroupException
    * @exclude
    */
   BrokerUnknownClientGroupException(int ex_id, int minor, String group)
   {
      super(ex_id, 224, minor);
      name = group;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // Errors from setting the field are swallowed, so filling the event never throws.
      try
      {
         event.setUCStringField("group", name);
      }
      catch (BrokerException ex)
      {
      }
   }
}
