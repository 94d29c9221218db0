package COM.velderia.api.client;

/**
 The exception thrown when the certificate field 
 identified in the client properties file by:
 COM.velderia.api.client.CertificateFile does not match 
 the user specified on the connection.
 
 @see COM.velderia.api.client.BrokerException BrokerException
 @see com.velderia.api.client.BrokerClient.BrokerClient(java.lang.String , java.lang.String , int , ) BrokerClient.BrokerClient(String, String, int, )
 @see com.velderia.api.client.BrokerClient.BrokerClient(java.lang.String , java.lang.String , int , )BrokerClient.BrokerClient(String, String, int, )
*/
public class BrokerUnknownNameException extends BrokerException
{
   private String name;

   /**
    * Construct a BrokerUnknownNameException
    * @exclude
    */
   BrokerUnknownNameException(int ex_id, int minor)
   {
      // Empty default so the event receives "" instead of null.
      super(ex_id, 229, minor);
      name = "";
   }

   /**
    * Construct a BrokerUnknownNameException
    * @exclude
    */
   BrokerUnknownNameException(int ex_id, int minor, String cert_file)
   {
      super(ex_id, 229, minor);
      name = cert_file;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // The stored value is the certificate file argument, reported as cert_file. Errors are
      // swallowed.
      try
      {
         event.setUCStringField("cert_file", name);
      }
      catch (BrokerException ex)
      {
      }
   }
}
