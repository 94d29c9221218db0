/*
 * Carries out queue browser operations by first checking that the shared info object exists and is
 * acquired, then validating arguments, then delegating to the client with the info's lock id and
 * client id. Queue browser errors raised by the client go through the subclass's createException,
 * so each subclass decides which exception type callers see. Neither info nor client is assigned
 * in this class, so both must be set before any call. Closing the browser, or a closed connection
 * while browsing, resets info, and every later call then fails the acquired check.
 */
package COM.velderia.api.client;

public abstract class BrokerQueueBrowserImpl implements BrokerQueueBrowser
{
	protected BrokerQueueBrowserInfo	info = null;
	protected BrokerClient				client = null;

    public BrokerQueueBrowserInfo getBrowserInfo () throws BrokerException {
		// A null or unacquired info means the browser was never opened or has been reset, so the
		// client is never reached.
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6625,
									  1801));
		return info;
	}


	// set the current browse position in the queue
    public void setPosition (int offset) throws BrokerException {
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6626,
									  1801));
		// Minus one is accepted along with any non-negative offset; for example, -2 is rejected
		// here before reaching the client.
		if (offset < -1)
			throw createException (new BrokerQueueBrowserException
									 (6627,
									  1805));
		try	{
			client.setQueueBrowserPosition (info.lockId, info.clientId, offset);
		}
		catch (BrokerQueueBrowserException e)	{
			// The client's error is handed to createException so that the subclass's exception
			// type is thrown.
			throw createException (e);
		}
	}


	// Set one filter for queue browser
    public void setFilter (BrokerFilterDescriptor filter) throws BrokerException {
		BrokerFilterDescriptor[] filters;

		// Wrapping the single filter lets setFilters apply its checks, so a null filter fails and
		// is reported as "filters[0]".
		filters = new BrokerFilterDescriptor [1];
		filters[0] = filter;
		setFilters (filters);
	}

	// Set queue browser filters
    public void setFilters (BrokerFilterDescriptor[] filters)
    													throws BrokerException {
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6628,
									  1801));
		// An empty array is refused here; clearing filters goes through resetFilters instead.
		if (filters == null  ||  filters.length == 0)
			throw new BrokerNullParameterException (6629,
													1400,
													"filters");
		// Every element is checked before anything is sent, so a partial list never reaches the
		// client, and the error names the index, such as "filters[2]".
		for (int i = 0; i < filters.length; i++)
			if (filters[i] == null)
				throw new BrokerNullParameterException (6630,
														1400,
														"filters[" + i + "]");

		client.setQueueBrowserFilters (info.lockId, info.clientId, filters);
	}


	// Reset the queue browser filters
    public void resetFilters () throws BrokerException {
		// An empty array clears the filters through the same client call that sets them.
		BrokerFilterDescriptor[] filters = new BrokerFilterDescriptor [0];

		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6631,
									  1801));
		client.setQueueBrowserFilters (info.lockId, info.clientId, filters);

	}


	// Get the list of queue browser filters
    public BrokerFilterDescriptor[] getFilters () throws BrokerException {
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6632,
									  1801));
		try	{
			return client.getQueueBrowserFilters (info.lockId, info.clientId);
		}
		catch (BrokerQueueBrowserException e)	{
			throw createException (e);
		}
	}


    public BrokerEvent[] browseEvents (int max_events, int msecs)
    												throws BrokerException {
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6633,
									  1801));
		// Zero is allowed for both the event count and the wait time.
		if (max_events <  0)
			throw new BrokerOutOfRangeException
								(6634,
								 1429,
								 Integer.toString (max_events));
		if (msecs < 0)
			throw new BrokerOutOfRangeException
								(6635,
								 1414);

		try	{
			return client.browseEvents (info.lockId, info.clientId,
													max_events, msecs);
		}
		catch (BrokerConnectionClosedException ex)	{
		    // connection died, mark this browser for internal cleanup
		    info.reset();
            // The connection exception is rethrown as is, without createException, and the reset
            // above makes later calls fail the acquired check.
            throw ex;
		}
		catch (BrokerQueueBrowserException e)	{
			throw createException (e);
		}
	}


	// Close the queue browser
    public void closeQueueBrowser () throws BrokerException {
		if (info == null  ||  !info.acquired)
			throw createException (new BrokerQueueBrowserException
									 (6636,
						  			  1801));
		try	{
			client.endQueueBrowser (info.lockId, info.clientId);
		}
		catch (BrokerQueueBrowserException e)	{
			throw createException (e);
		}
		// The reset runs only after endQueueBrowser succeeds; if that call throws, info stays
		// acquired and closing can be tried again.
		info.reset ();
	}


	/**
	 * Every failure path in this class throws whatever this returns.
	 */
	abstract protected BrokerException createException (BrokerQueueBrowserException q_be);
}
