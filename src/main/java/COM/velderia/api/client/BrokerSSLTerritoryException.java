package COM.velderia.api.client;

/** A BrokerSSLTerritoryException indicates an SSL territory error.
 */
public class BrokerSSLTerritoryException extends BrokerException
{
  /** Basic constructor
    */
  BrokerSSLTerritoryException(int ex_id, int minor)
  {
    super(ex_id, 293, minor);
    // Host defaults to an empty string and port stays 0, so fillEvent writes defined values.
    host = "";
  }


  /** Host and port constructor
    */
  BrokerSSLTerritoryException(int ex_id, int minor, String h, int p)
  {
    super(ex_id, 293, minor);
    host = h;
    port = p;
  }

  /** Stores the exception data in the ErrorEvent.
    */
  void fillEvent(BrokerEvent event)
  {
    // Field-setting failures are ignored, so filling the event never throws.
    try
    {
      event.setUCStringField("host", host);
      event.setIntegerField("port", port);
    }
    catch(BrokerException ex)
    {
    }
  }


  /** Returns the port.
   */
  int getPort()
  {
    return port;
  }

  /** Returns the host.
   */
  String getHost()
  {
    return host;
  }

  private String host;
  private int port;
}
