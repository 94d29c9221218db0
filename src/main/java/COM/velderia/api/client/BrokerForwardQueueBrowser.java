/*
 * Browses the forward queue toward a named remote broker, opening it, with an optional lock,
 * through the admin client at construction.
 */
package COM.velderia.api.client;

public class BrokerForwardQueueBrowser extends BrokerQueueBrowserImpl {

	BrokerForwardQueueBrowser(BrokerAdminClient client, String remotebroker) throws BrokerException {
		this(client, remotebroker, false);
	}

	BrokerForwardQueueBrowser(BrokerAdminClient client, String remotebroker, boolean with_lock) throws BrokerException {
		if (client == null)
			throw new BrokerNullParameterException(6624, 1400, "client");
		this.client = client;
		try {
			this.info = client.beginForwardQueueBrowser(remotebroker, with_lock);
		} catch (BrokerQueueBrowserException e) {
			throw createException(e);
		}
	}

	/**
	 * Subclasses may override this to convert browser failures; here the exception passes through
	 * unchanged.
	 */
	protected BrokerException createException(BrokerQueueBrowserException ex) {
		return ex;
	}
}
