package COM.velderia.api.client;

/**
  The exception thrown when a client request to the broker times out. When the
  timeout is a general connection timeout the parameters that apply
  to the connection, such as host, and port are null and zero respectively.
  
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerTimeoutException extends BrokerException
{
   private String host;
   private int    port;

   /**
    * Construct a BrokerException
    * @exclude
    */
   BrokerTimeoutException(int ex_id, int minor)
   {
      // Every instance of this class passes 112 as the middle argument; only ex_id and minor vary.
      super(ex_id, 112, minor);
   }

   /**
    * @exclude
    */
   BrokerTimeoutException(int ex_id, int minor, String host_name, int base_port)
   {
      super(ex_id, 112, minor);
      host = host_name;
      port = base_port;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      try
      {
         // Host and port are written only for minor code 1452; other minors leave the event
         // unchanged.
         if (getMinorCode() == 1452)
         {
            event.setUCStringField("host", host);
            event.setIntegerField("port", port);
         }
      }
      catch (BrokerException ex)
      {
      }
   }
}
