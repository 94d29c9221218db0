package COM.velderia.api.client;

/**
 The exception thrown when a key is unknown to the
 broker. 
 
 @see COM.velderia.api.client.BrokerAdminClient.setClientKeys(String , String[] , String[] , String[]) BrokerAdminClient.setClientKeys(String, String[], String[], String[])
 @see COM.velderia.api.client.BrokerAdminClient.setClientKey(String , int , String , String , String) BrokerAdminClient.setClientKey(String, int, String, String, String)
 @see COM.velderia.api.client.BrokerAdminClient.deleteClientKeys(String , String[]) BrokerAdminClient.deleteClientKeys(String, String[])
 @see COM.velderia.api.client.BrokerException BrokerException
 @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownKeyException extends BrokerException
{
   private String name;

   /**
    * Construct a BrokerUnknownKeyException
    * @exclude
    */
   BrokerUnknownKeyException(int ex_id, int minor)
   {
      // Empty default so the event receives "" instead of null when no key is given.
      super(ex_id, 228, minor);
      name = "";
   }

   /**
    * Construct a BrokerUnknownKeyException
    * @exclude
    */
   BrokerUnknownKeyException(int ex_id, int minor, String key)
   {
      super(ex_id, 228, minor);
      name = key;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // The key is reported under the field name "key". Errors from setting it are swallowed, so
      // filling the event never throws.
      try
      {
         event.setUCStringField("key", name);
      }
      catch (BrokerException ex)
      {
      }
   }
}
