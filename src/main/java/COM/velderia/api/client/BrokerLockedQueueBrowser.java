/*
 * Adds editing to queue browsing: events can be modified or deleted by their seqns values, or
 * inserted at the head or tail of the queue.
 */
package COM.velderia.api.client;

public interface BrokerLockedQueueBrowser extends BrokerQueueBrowser {

	public void modifyEvents(long[] seqns, BrokerEvent[] events)
			throws BrokerException;

	public int deleteEvents(long[] seqns)
			throws BrokerException;

	public void insertEventsAtHead(BrokerEvent[] events)
			throws BrokerException;
	
	public void insertEventsAtTail(BrokerEvent[] events)
			throws BrokerException;
}
