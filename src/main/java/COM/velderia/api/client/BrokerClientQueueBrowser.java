/*
 * Opens a browser on a client queue as soon as it is built, by calling beginQueueBrowser either on
 * the browsing client for its own queue or on an admin client for any client id, and keeps the
 * returned info. Browse failures from either path are rethrown through createException.
 */
package COM.velderia.api.client;

/**
 * Browses the queue of a broker client, either the caller's own queue or,
 * through an admin client, the queue of another client.
 */
public class BrokerClientQueueBrowser extends BrokerQueueBrowserImpl {
  BrokerClientQueueBrowser(BrokerClient browsing_client) throws BrokerException {
    if(browsing_client==null) throw new BrokerNullParameterException(6637,1400,"client");
    client = browsing_client;
    try {
      // Passes the client's own id, with false for acquire_lock, so no lock is requested on its
      // own queue.
      this.info = browsing_client.beginQueueBrowser(browsing_client.getClientId(), false);
    } catch (BrokerQueueBrowserException ex) {
	  throw createException(ex);
    }
  }

  BrokerClientQueueBrowser(BrokerAdminClient admin_client, String client_id_to_browse) throws BrokerException {
  	    // Same as the three-argument form with acquire_lock set to false.
  	    this(admin_client, client_id_to_browse, false);
  }

  BrokerClientQueueBrowser(BrokerAdminClient admin_client, String client_id_to_browse, boolean acquire_lock) throws BrokerException {
	if( admin_client == null )
	  throw new BrokerNullParameterException( 6624, 1400, "client" );
	client = admin_client;
    try {
      this.info = admin_client.beginQueueBrowser(client_id_to_browse, acquire_lock);
	} catch (BrokerQueueBrowserException ex) {
	  throw createException(ex);
	}
  }

  /**
   * Both constructors rethrow browse failures through this conversion.
   */
  protected BrokerException createException(BrokerQueueBrowserException ex) {
    return ex.createClQBException();
  }

  public BrokerClientQueueBrowserInfo getBrowserInfo() throws BrokerException {
    BrokerQueueBrowserInfo get_info = super.getBrowserInfo();
    // Returns the info as it is when it already has this subtype; otherwise copies it into a new
    // BrokerClientQueueBrowserInfo.
    if (get_info instanceof BrokerClientQueueBrowserInfo) return (BrokerClientQueueBrowserInfo) get_info;
    else {	return new BrokerClientQueueBrowserInfo(get_info); }
  }

}
