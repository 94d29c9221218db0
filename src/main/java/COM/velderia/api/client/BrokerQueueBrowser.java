package COM.velderia.api.client;

/**
Queue browser interface.
*/
public interface BrokerQueueBrowser
{
	// retrieve the information about this queue browser
    public BrokerQueueBrowserInfo getBrowserInfo () throws BrokerException;

	// set the current browse position in the queue
    public void setPosition (int offset) throws BrokerException;


	// Set one filter for queue browser
    public void setFilter (BrokerFilterDescriptor filter) throws BrokerException;

	// Set queue browser filters
    public void setFilters (BrokerFilterDescriptor[] filters) throws BrokerException;

	// Reset the queue browser filters
    public void resetFilters () throws BrokerException;

	// Get the list of queue browser filters
    public BrokerFilterDescriptor[] getFilters () throws BrokerException;

    // browse up to `max_events' events, waiting up to `msecs' milliseconds
    public BrokerEvent[] browseEvents (int max_events, int msecs) throws BrokerException;

	// Close the queue browser
    public void closeQueueBrowser () throws BrokerException;
}
