package COM.velderia.api.client;

/**
 * The exception thrown when an unknown territory is passed to the broker. 
 * 
 * @see COM.velderia.api.client.BrokerClient.BrokerClient(String , String , int ) BrokerClient.BrokerClient(String, String, int)
 * @see COM.velderia.api.client.BrokerClient.BrokerClient(String , String , int , String) BrokerClient.BrokerClient(String, String, int, String)
 * @see COM.velderia.api.client.BrokerClient.BrokerClient(BrokerConnectionDescriptor) BrokerClient.BrokerClient(BrokerConnectionDescriptor)
 * @see COM.velderia.api.client.BrokerException BrokerException
 * @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownTerritoryException extends BrokerException
{
   private String terr_name;

   /**
    * Construct a BrokerUnknownTerritoryException
    * @exclude
    */
   BrokerUnknownTerritoryException(int ex_id, int minor)
   {
      // Empty default so the event receives "" instead of null.
      super(ex_id, 249, minor);
      terr_name = "";
   }

   /**
    * Construct a BrokerUnknownTerritoryException
    * @exclude
    */
   BrokerUnknownTerritoryException(int ex_id, int minor, String terr)
   {
      super(ex_id, 249, minor);
      terr_name = terr;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // The territory is reported as terr_name. Errors from setting it are swallowed, so filling
      // the event never throws.
      try
      {
         event.setUCStringField("terr_name", terr_name);
      }
      catch (BrokerException ex)
      {
      }
   }
}
