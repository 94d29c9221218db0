/*
 * Validates the arguments of each editing call and forwards it to the BrokerClient with the lock
 * id and client id from the wrapped browser's info. Every operation first refuses to run unless
 * info exists and is acquired, then rejects null or empty arrays and bad elements, and only then
 * calls the client. Browser-specific errors from the client are rebuilt through the wrapped
 * browser's createException.
 */
package COM.velderia.api.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public
class BrokerLockedQueueBrowserUtil
			extends BrokerQueueBrowserImpl
			implements BrokerLockedQueueBrowser {
	
	/**
	 * These three references are copied from the wrapped browser at construction, so later
	 * reassignment of its fields is not seen here.
	 */
	private BrokerQueueBrowserInfo info = null;
	private BrokerClient client = null;
	private BrokerQueueBrowserImpl queueBrowser = null;
	
	BrokerLockedQueueBrowserUtil(BrokerQueueBrowserImpl queueBrowser) throws BrokerException{
		this.queueBrowser = queueBrowser;
		this.client = queueBrowser.client;
		this.info = queueBrowser.info;
	}

	public void modifyEvents(long[] seqns, BrokerEvent[] events)
			throws BrokerException {

		// The lock id and client id sent to the client below come from this same info object.
		if (info == null || !info.acquired) {
			throw createException(
				new BrokerQueueBrowserException(6638, 1801));
		}

		if (events == null || events.length == 0) {
			throw new BrokerNullParameterException(6639, 1400, "events");
		}

		for (int i=0; i < events.length; i++) {
			if (events[i] == null) {
				throw new BrokerNullParameterException(
						6640, 1400, "events[" + i + "]");
			}
		}

		if (seqns == null || seqns.length == 0) {
			throw new BrokerNullParameterException(6641, 1400, "seqns");
		}

		// Sequence values must be strictly positive, and one bad entry rejects the whole batch
		// before any call: {5, 0} fails on 0.
		for (int i=0; i < seqns.length; i++) {
			if (seqns[i] <= 0) {
				throw createException(
						new BrokerQueueBrowserException(6642, 3435, seqns[i]));
			}
		}

		// seqns[i] is paired with events[i], so 3 seqns with 2 events is rejected.
		if (seqns.length != events.length) {
			throw createException(new BrokerQueueBrowserException(
						6643, 1816));
		}

		try {
			client.modifyEvents(info.lockId, info.clientId, seqns, events);
		}
		catch (BrokerQueueBrowserException ex) {
			// Browser errors are rebuilt; any other BrokerException propagates unchanged.
			throw createException(ex);
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}

	public int deleteEvents(long[] seqns)
			throws BrokerException {

		if (info == null || !info.acquired) {
			throw createException(
					new BrokerQueueBrowserException(6643, 1801));
		}

		if (seqns == null || seqns.length == 0) {
			throw new BrokerNullParameterException(6644, 1400, "seqns");
		}

		for (int i=0; i < seqns.length; i++) {
			if (seqns[i] <= 0) {
				throw createException(
						new BrokerQueueBrowserException(6645, 3435, seqns[i]));
			}
		}

		try {
			// Returns whatever int the client reports, without checking it against seqns.length.
			return client.deleteEvents(info.lockId, info.clientId, seqns);
		}
		catch (BrokerQueueBrowserException ex) {
			throw createException(ex);
		}
		catch (BrokerException ex) {
			throw ex;
		}
	}

	public void insertEventsAtHead(BrokerEvent[] events)
			throws BrokerException {

		if (info == null || !info.acquired) {
			throw createException(
					new BrokerQueueBrowserException(6646, 1801));
		}

		if (events == null || events.length == 0) {
			throw new BrokerNullParameterException(6647, 1400, "events");
		}

		for (int i=0; i < events.length; i++) {
			if (events[i] == null) {
				throw new BrokerNullParameterException(
						6648, 1400, "events[" + i + "]");
			}
		}

		BrokerEvent[] sorted_events = null;

		// Inserting at position 0 one by one, so reverse a copy to keep the caller's order
		List<BrokerEvent> evList = new ArrayList<BrokerEvent>(Arrays.asList(events));
		// The copy keeps the caller's array untouched. For {A, B, C} the copy is {C, B, A};
		// inserting C, then B, then A at position 0 leaves A, B, C at the head.
		Collections.reverse(evList);
		sorted_events = evList.toArray(new BrokerEvent[evList.size()]);

		try {
			client.insertEvents(info.lockId, info.clientId, 0, sorted_events);
		}
		catch (BrokerQueueBrowserException ex) {
			// Only browser errors are caught here; other BrokerExceptions propagate by not being
			// caught.
			throw createException(ex);
		}
	}
	
	/**
	 * Tail insertion sends the caller's array without reversing it, because appending in order
	 * already keeps that order.
	 */
	public void insertEventsAtTail(BrokerEvent[] events)
			throws BrokerException {

		if (info == null || !info.acquired) {
			throw createException(
					new BrokerQueueBrowserException(6649, 1801, 0L));
		}

		if (events == null || events.length == 0) {
			throw new BrokerNullParameterException(6650, 1400, "events");
		}

		for (int i=0; i < events.length; i++) {
			if (events[i] == null) {
				throw new BrokerNullParameterException(
							6651, 1400, "events[" + i + "]");
			}
		}

		try {
			// position -1 means the end of the queue
			client.insertEvents(info.lockId,
					info.clientId,
					-1,
					events);
		}
		catch (BrokerQueueBrowserException ex) {
			throw createException(ex);
		}
	}

	@Override
	protected BrokerException createException(BrokerQueueBrowserException ex) {		
		// Builds exceptions through the wrapped browser, so they reflect the browser that holds
		// the lock rather than this helper.
		return queueBrowser.createException(ex);
	}
}
