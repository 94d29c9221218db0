/*
 * Builds broker monitor URLs, setting the port to the monitor client's default before parsing.
 */
package COM.velderia.api.client;

public class BrokerMonitorURL extends BrokerURL {
  public BrokerMonitorURL(String url)
    throws BrokerInvalidPortException
  {
    _port = BrokerMonitorClient.default_port;
    parse(url == null ? null : url.trim());
  }

  public BrokerMonitorURL(String brokerName, String host, String port)
    throws BrokerInvalidPortException
  {
    _port = BrokerMonitorClient.default_port;

    // Parses the host alone to detect IPv6 form, which needs brackets before the port is appended.
    BrokerMonitorURL url = new BrokerMonitorURL(host);
    if (url._isIPv6Format)
	    parse("[" + url._host + "]:" + port);
    else
	    parse(host + ":" + port);    	
  }
}
