/*
 * Broker exception holding a host and port, which fillEvent copies into an event's "host" and
 * "port" fields.
 */
package COM.velderia.api.client;

/**
SSL error, carrying the host and port involved.
*/
public class BrokerSSLClusterException extends BrokerException {

	private String  host;
	private int     port;

	BrokerSSLClusterException(int ex_id, int minor) {
		super(ex_id, 301, minor);
		// Without a host, host is empty and port stays zero.
		host = "";
	}

	BrokerSSLClusterException(int ex_id, int minor, String host, int port) {
		super(ex_id, 301, minor);
		this.host = host;
		this.port = port;
	}

	void fillEvent(BrokerEvent event) {
		try {
			event.setUCStringField("host", host);
			event.setIntegerField("port", port);
		}
		catch (BrokerException e) {}
	}
}
