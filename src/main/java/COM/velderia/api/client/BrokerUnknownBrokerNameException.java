package COM.velderia.api.client;

/**
 The exception thrown when the broker name specified for a
 connection is not the same as the broker name associated with
 the TCP host/port. 
 
 @see COM.velderia.api.client.BrokerClient.BrokerClient(String , String , int , String) BrokerClient.BrokerClient(String, String, int, String)
 @see COM.velderia.api.client.BrokerClient.BrokerClient(BrokerConnectionDescriptor) BrokerClient.BrokerClient(BrokerConnectionDescriptor)
 @see COM.velderia.api.client.BrokerException BrokerException
 @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownBrokerNameException extends BrokerException
{
   private String host_name;
   private String broker_name;
   private int port;
   
   /**
    * Construct a BrokerUnknownBrokerNameException
    * @exclude
    */
   BrokerUnknownBrokerNameException(int ex_id, int minor)
   {
      // Defaults are empty strings and port 0, so fillEvent never writes a null taken from this
      // constructor.
      super(ex_id, 223, minor);
      host_name = "";
      broker_name = "";
      port = 0;
   }

   /**
    * Construct a BrokerUnknownBrokerNameException
    * @exclude
    */
   BrokerUnknownBrokerNameException(int ex_id, int minor, String host, int port_num)
   {
      super(ex_id, 223, minor);
      host_name = host;
      // Only host and port are known here; the broker name stays empty.
      broker_name = "";
      port = port_num;
   }

   /**
    * Construct a BrokerUnknownBrokerNameException
    *
    * @param ex_id
    * @param host [in]
    * @param port_num [in]
    * @param broker [in]
    * @exclude
    */
   BrokerUnknownBrokerNameException(int ex_id, int minor, String broker, String host, int port_num)
   {
      // Argument order here is broker, host, port, unlike the four-argument form, which takes host
      // then port.
      super(ex_id, 223, minor);
      host_name = host;
      broker_name = broker;
      port = port_num;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // All three fields are written whatever the minor code. A failure on one set skips the
      // remaining ones, and the BrokerException is swallowed.
      try
      {
         event.setUCStringField("broker", broker_name);
         event.setUCStringField("host", host_name);
         event.setIntegerField("port", port);
      }
      catch (BrokerException ex)
      {
      }
   }
}
