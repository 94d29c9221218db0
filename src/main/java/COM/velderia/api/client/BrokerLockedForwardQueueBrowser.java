/*
 * Builds a forward queue browser, passing true as the superclass's third argument, and routes its
 * editing calls to a BrokerLockedQueueBrowserUtil that wraps this same browser. Modify, delete and
 * tail insertion reach the helper; head insertion stops here.
 */
package COM.velderia.api.client;

public class BrokerLockedForwardQueueBrowser
			extends BrokerForwardQueueBrowser
			implements BrokerLockedQueueBrowser { 

	private BrokerLockedQueueBrowser lockedBrowser = null;

	BrokerLockedForwardQueueBrowser(BrokerAdminClient admin_client,
			String remotebroker)
			throws BrokerException {		
		super(admin_client, remotebroker, true);		
		// The helper copies this browser's client and info references when constructed, so it must
		// be created after super has set them.
		lockedBrowser = new BrokerLockedQueueBrowserUtil((this));
			
	}

	public void modifyEvents(long[] seqns, BrokerEvent[] events)
				throws BrokerException {
		lockedBrowser.modifyEvents(seqns,events);
	}

	public int deleteEvents(long[] seqns) throws BrokerException {
		return lockedBrowser.deleteEvents(seqns);
	}

	public void insertEventsAtHead(BrokerEvent[] events)
				throws BrokerException {
		// Head insertion is not passed to the helper; every call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public void insertEventsAtTail(BrokerEvent[] events)
				throws BrokerException {
		lockedBrowser.insertEventsAtTail(events);
	}
}
