package COM.velderia.api.client;

import java.util.Date;

/**
*
* The BrokerClientQueueLock class acquires and releases
* a lock on a client's queue through a {@link BrokerAdminClient}.
* While the lock is held, the queue can be read and changed
* with these methods:
* <dl COMPACT>
* <dt> BrokerClientQueueLock </dt>
* <dd> constructor, acquires the lock
* </dd>
* <dt> releaseLock </dt>
* <dd> releases the lock on the client queue.
* </dd>
* <dt> peekEvents </dt>
* <dd> returns a copy of the messages from the client queue.
* </dd>
* <dt> deleteEvents </dt>
* <dd> removes from the client queue 
* the {@code max_events} messages starting at {@code from_index}.
* </dd>
* <dt> insertEvents </dt>
* <dd> inserts in the client queue at position {@code at_index}
* the messages from the {@code events} array
* </dd>
* <dt> setFilter </dt>
* <dd> sets a filter expression for an event type 
* on the locked queue.
* </dd>                      
* <dt> setFilters </dt>
* <dd> sets filter expressions for event types 
* on the locked queue.
* </dd>                      
* <dt> getFilter </dt>
* <dd> returns the filters set on the locked queue.
* </dd>                      
* </dl>
*/
public class BrokerClientQueueLock {
	
	/**
	 * The admin client that every queue and filter call goes through; it is never null after
	 * construction, because the constructor throws on a null client first.
	 */
	private BrokerAdminClient client;
	private String target_id;
	/**
	 * Handle from the acquire call; every queue and filter call passes it to the admin client.
	 */
	private int lock_id;
	private int lock_time;
	private int session_id;
	/**
	 * True only between a successful acquire and a successful releaseLock; every queue and filter
	 * method checks it before calling the client.
	 */
	private boolean acquired;
	/**
     *	Acquires a lock on the queue of the given target client.
     *
     *	@param client  The admin client that will own the new lock.
     *
     *	@param target_client_id - the id of the client whose queue is locked.
     *
     *	@exception  	BrokerNullParameterException  if {@code client}
     *      or {@code target_client_id} is null.
     *
     *	@exception  	BrokerClientQueueLockException  if this lock is already 
     *      acquired.
     *      @see  BrokerClientQueueLock#acquired
     *
     *	@exception  	BrokerException  
     *	     if acquiring the lock through the admin client fails.
     *
     */
	public BrokerClientQueueLock(BrokerAdminClient client, String target_client_id) throws BrokerException {
		if(client == null) {
    		throw new BrokerNullParameterException (9564, 1400, "client");
        }
    	if(target_client_id == null) {
    		throw new BrokerNullParameterException (9565, 1400, "target_client_id");
        }
        
    	if(this.acquired)
    		throw new BrokerClientQueueLockException(9566, 1723);

		// Both fields are stored before the acquire call; if that call throws, the constructor
		// throws too and no object is returned.
		this.client = client;
		this.target_id = target_client_id;
		
		try {
			// The info's target_id and admin_id are not kept: target_id comes from the argument,
			// and the locking id is read from the client instead.
			BrokerClientQueueLockInfo locked_queue_info = this.client.acquireClientQueueLock(target_client_id);
			this.lock_id = locked_queue_info.lock_id;
			this.lock_time = locked_queue_info.lock_time;
			this.session_id = locked_queue_info.session_id;
			// Set last, so it becomes true only once every lock field has been copied.
			this.acquired = true;
        } catch (BrokerException e) {
            throw e;
        }
	}

	/**
	*     releases this lock on the associated queue.
	*
	*	@return	The method returns a **true** value if the lock was
	*			successfully released.
	*
	*	@exception  BrokerClientQueueLockException  
     *		if this lock is not acquired.
     *      	@see  BrokerClientQueueLock#acquired
     *
	*	@exception  BrokerException
	*	 a problem occured while releasing the lock on the queue.
	*
	*/
	public boolean releaseLock() throws BrokerException {
		// A second releaseLock throws here, because the first one cleared acquired.
		if(!acquired)
			throw new BrokerClientQueueLockException(9567, 1728);
		
		try {
			this.client.releaseClientQueueLock(this.lock_id);
			// Cleared only after the release call returns; if that call throws, acquired stays
			// true and the release can be tried again. lock_id, lock_time and session_id are not
			// reset, so the getters still return them after release.
			this.acquired = false;
			// The method either returns true or throws; it never returns false.
			return true;
        } catch (BrokerException e) {
            throw e;
        }	
	}

	/**
     *	Returns a copy of events from the locked queue.
     *
     *	@param	from_index designates the first message we want to extract,
     *	  identified by its number; 0 denotes the first message from the queue
     *	@param  max_events is the maximum number of events to return
     *	@param  max_sec is the maximum time in seconds to wait
     *
     *	@return 
     *	      	This method returns an array of events from the client
     *		 queue.
     *
     *	@exception  BrokerClientQueueLockException  
     *	if the lock is not acquired.
     *	@see  BrokerClientQueueLock#acquired
     *
     *	@exception  BrokerOutOfRangeException  
     *	if the {@code from_index} is negative.
     *	if the {@code max_events} is not strictly positive.
     *	if the {@code max_sec} is not strictly positive.
     *
     *	@exception  BrokerException  
     *	 if reading the queue fails.
     *
     */
	public BrokerEvent[] peekEvents(int from_index, int max_events, int max_sec) throws BrokerException {
		// The argument checks run before the lock check, so bad arguments are reported even when
		// the lock is not held.
		if(from_index < 0)
    		throw new BrokerOutOfRangeException (9568, 1726);
    	if(max_events <= 0) {
    		throw new BrokerOutOfRangeException (9569, 1731);
    	}
    	
    	if(max_sec <= 0)
    		throw new BrokerOutOfRangeException(9570, 1732);
    	
    	if (!acquired)
    		throw new BrokerClientQueueLockException(9571, 1728);

        try {
            // By this point from_index is at least 0, and max_events and max_sec are at least 1.
            // peekEventsFromQueue waits in milliseconds.
            return this.client.peekEventsFromQueue(this.lock_id, from_index, max_events, max_sec * 1000);
        } catch (BrokerException e) {
            throw e;
        }
	}

	/**
	* Removes some events from client queue
	* @param from_index is the index of the first message to be removed from
	* the client queue.
	* The index of the first event in the queue is 0.
	*
	* @param max_events is the number of events from the queue to be removed.
	*
	* @return the value returned by the admin client for the deletion.
	*
	* @exception BrokerOutOfRangeException
	* if the 	from_index is negative.
	* if the 	max_events is not strictly positive.
	*
	* @exception BrokerClientQueueLockException
	* if the lock is not acquired.
	* @see  BrokerClientQueueLock#acquired
	*
	* @exception BrokerException
	* a problem occured while removing messages from the client queue.
	*
	*/
	public int deleteEvents(int from_index, int max_events) throws BrokerException {
		// As in peekEvents, the range checks come before the lock check.
		if(from_index < 0)
    		throw new BrokerOutOfRangeException (9572, 1726);
    	if(max_events <= 0) {
    		throw new BrokerOutOfRangeException (9573, 1731);
    	}
    	
    	if(!acquired)
    		throw new BrokerClientQueueLockException(9574, 1728);

        try {
            // Only lower bounds are checked here; whether from_index lies inside the queue is not
            // checked in this class.
            return this.client.deleteEventsFromQueue(this.lock_id, from_index, max_events);
        } catch (BrokerException e) {
            throw e;
        }
		
	}

	/**
	*	inserts a series of events in client queue.
	*
	*	@param	at_index indicates where to insert the new messages
	*	in the client queue.
	*	<br>
	*	If this parameter is 0, the insertion will be at the beginning
	*	of the queue.
	*
	*	@param events is an array of {@link BrokerEvent} 
	*	objects to be inserted in the client queue.
	*
	*	@exception BrokerOutOfRangeException
	*	if the 	at_index is negative.
	*
	*	@exception BrokerNullParameterException
	*	if the {@code events} array has 0 length.
	*
	*	@exception BrokerClientQueueLockException
	*	if the lock is not acquired.
	*    @see  BrokerClientQueueLock#acquired
	*
	*	@exception BrokerException
	*	a problem occured while inserting messages in the client queue.
	*
	*/
	public void insertEvents(int at_index, BrokerEvent [] events) throws BrokerException {
		// at_index 0 inserts at the head; only the lower bound is checked here, not the queue
		// length.
		if(at_index < 0)
    		throw new BrokerOutOfRangeException (9575, 1726);
    	// An empty array is rejected before the lock check.
    	if(events.length == 0) {
    		throw new BrokerNullParameterException (9576, 1400, "num_events");
    	}
    	
    	if(!acquired)
    		throw new BrokerClientQueueLockException(9577, 1728);

        try {
            this.client.insertEventsInQueue(this.lock_id, at_index, events);
        } catch (BrokerException e) {
            throw e;
        }
	}

	/**
	* Sets the filter expression for a specific event type 
	* on the locked queue.
	*
	* @param event_type_name is the event name for which the filter is defined. 
	* @param filter_expr is the boolean expression that makes up the filter to apply.
	*
	* @exception BrokerClientQueueLockException
	* if the lock is not acquired.
	*
	* @exception BrokerException  
	* if setting the filter fails.
	*
	*/	
	public void setFilter ( String event_type_name, String filter_expr ) throws BrokerException {
		// There are no argument checks: event_type_name and filter_expr reach the admin client as
		// given, null included.
		if(!acquired) {
    		throw new BrokerClientQueueLockException(9578, 1728);
        }
		try {
            this.client.setClientQueueFilter( this.lock_id, event_type_name, filter_expr);
        } catch (BrokerException e) {
            throw e;
        }						
	}
	
	/**
	* Sets filter expressions on the locked queue.
	*
	* @param filters is the array of Broker Filter objects with the definition 
	* of the filters. 
	*
	* @exception BrokerNullParameterException
	* if the {@code filters} array has 0 length.
	*
	* @exception BrokerClientQueueLockException
	* if the lock is not acquired.
	*
	* @exception BrokerException  
	* if setting the filters fails.
	*
	*/	
	public void setFilters ( BrokerFilter []  filters ) throws BrokerException {		
		// The empty-array check comes before the lock check, as in the queue methods.
		if(filters.length == 0) {
    		throw new BrokerNullParameterException (9579, 1400, "filters");
        }
		if(!acquired) {
    		throw new BrokerClientQueueLockException(9580, 1728);
        }
		try {
            this.client.setClientQueueFilters( this.lock_id, filters);
        } catch (BrokerException e) {
            throw e;
        }			
	}


	/**
	* Returns the filters set on the locked queue.
	*
	* @return filters is the array of Broker Filter objects with the definition 
	* of the filters. 
	*
	* @exception BrokerClientQueueLockException
	* if the lock is not acquired.
	*
	* @exception BrokerException  
	* if retrieving the filters fails.
	*
	*/	
	public BrokerFilter [] getFilter () throws BrokerException {
		BrokerFilter [] filters;		
		if(!acquired)
			throw new BrokerClientQueueLockException(9581, 1728);

        try {
            filters = this.client.getClientQueueFilter(this.lock_id);
        } catch (BrokerException e) {
            throw e;
        }
        
        return filters;
			
	}

	/**
	* Returns a String containing the client id of the 
	* {@link BrokerAdminClient} object associated with this BrokerClientQueueLock. 
	*
	* @return A String containing the administrator client id, or null
	* if there is no admin client.
	*/
	public String getLockingClientId () {
		if(this.client != null) {
    		return this.client.getClientId();
        }
        
		return null;
	}

	/**
	* Returns a String containing the client id of the client
	* whose queue is locked. 
	*
	* @return A String the client id of the locked client.
	*/
	public String getLockedClientId () {
		return this.target_id;
	}
	
	/**
	* Returns the session id reported when the lock was acquired. 
	*
	* @return An integer with the locking session id.
	*/
	public int getLockingSessionId () {
		return this.session_id;
	}

	/**
	* Returns a {@link BrokerDate} object containing
	* the time at which the lock was acquired. 
	*
	* @return A BrokerDate object with the time at which the lock 
	* was acquired.
	*/
	public BrokerDate getLockAcquiredTime () {
		// lock_time is in seconds
		Date d = new Date( (long) this.lock_time * 1000 );
		// The long cast above keeps seconds times 1000 from overflowing int. For example,
		// 1,700,000,000 s becomes 1,700,000,000,000 ms, far past the int limit of about 2.1
		// billion.
		return new BrokerDate(d, false);
	}

	/**
	*   returns whether the lock is currently acquired.
	*
	*	@return  the boolean value if the lock is acquired.
	*
	*/
	public boolean isAcquired() {
		// Reflects only this object's own acquire and release calls; it is not read from the
		// broker.
		return this.acquired;
	}
	
}
