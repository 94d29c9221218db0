/*
 * An SSL gateway exception reported under category 294 that records a host and port, which
 * fillEvent copies into a BrokerEvent as its host and port fields.
 */
package COM.velderia.api.client;

/**
  Broker SSL gateway exception.
**/
public class BrokerSSLGatewayException extends BrokerException  {

/*--------------------------------------------------------------------------*/
  /*
  ----------------------------------------------------------------------------

  Internal use
  */

  private String host;
  private int port;

  /**
   * Leaves port at 0 and host as an empty string, so fillEvent still writes both fields.
   */
  BrokerSSLGatewayException(int ex_id, int minor)  {
    super(ex_id, 294, minor);
	host = "";
  }

  BrokerSSLGatewayException(int ex_id, int minor, String host, int port)  {
    super(ex_id, 294, minor);
    this.host = host;
	this.port = port;
  }

  void fillEvent(BrokerEvent event) {
    // Setter failures are ignored; if setting host throws, port is never set.
    try {
      event.setUCStringField("host",host);
      event.setIntegerField("port",port);
    } catch (BrokerException e) { }
  }

  /*
  ----------------------------------------------------------------------------
  */


/*--------------------------------------------------------------------------*/
} // BrokerSSLGatewayException
