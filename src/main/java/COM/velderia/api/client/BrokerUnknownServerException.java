package COM.velderia.api.client;

/**
  The exception thrown when the server given in the URL for an HTTP connection could
  not be contacted. 
  
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownServerException extends BrokerException
{
   private int port;

   /**
    * Construct a BrokerUnknownServerException
    * @exclude
    */
   BrokerUnknownServerException(int ex_id, int minor)
   {
      super(ex_id, 247, minor);
      // Port 0 stands for no port supplied.
      port = 0;
   }

   /**
    * Construct a BrokerUnknownServerException
    * @exclude
    */
   BrokerUnknownServerException(int ex_id, int minor, int new_port)
   {
      super(ex_id, 247, minor);
      port = new_port;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // Only the port goes into the event. Errors from setting it are swallowed.
      try
      {
         event.setIntegerField("port", port);
      }
      catch (BrokerException ex)
      {
      }
   }
}
