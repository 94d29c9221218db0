package COM.velderia.api.client;

/** 
* The BrokerClientQueueLockInfo structure is used to hold data about
* a given {@link BrokerClientQueueLock}. 
* This class implements these attribute fields:
* <dl COMPACT>
* <dt> lock_id </dt>
* <dt> target_id </dt>
* <dt> admin_id </dt>
* <dt> session_id </dt>
* <dt> lock_time </dt>
* </dl>
* @see	BrokerClientQueueLock
* @see	BrokerAdminClient#acquireClientQueueLock(java.lang.String)
*/

public class BrokerClientQueueLockInfo {

	/* * an integer that is a client queue lock identifier */  
	public int lock_id;

	/* * the id of the target client */  
	public String target_id;
	
	/* * the id of the client that owns the lock */  
	public String admin_id;
	
	/* * the id of the client session that owns the lock */  
	public int session_id;

	/* * the time in seconds at which the lock was acquired */  
	public int lock_time;
	
	/**
	* Creates a new {@link BrokerClientQueueLockInfo} object 
	* with the default values. 
	*/                                                                                           
	public BrokerClientQueueLockInfo() {
	
	}

	/**                                                                                                                                                
	*  Creates a new BrokerClientQueueLockInfo object with input values.
	*
	*  @param lock_id the lock identifier.
	*	
	*  @param target_id the client ID.
	*  	
	*  @param admin_id	the id of the
	*  admin client owning the lock.
	*
	*  @param session_id the client session ID.
	*
	*  @param lock_time the time when the lock was acquired.
	*/
	public BrokerClientQueueLockInfo(int lock_id,
    				String target_id,
					String admin_id,
					int session_id,
					int lock_time) {
		// Each argument is stored as given, with no checks, so null ids and zero or negative
		// numbers are kept. The no-argument constructor instead leaves the ints at 0 and the
		// strings null.
		this.lock_id     = lock_id;
		this.target_id	= target_id;
		this.admin_id	= admin_id;
		this.session_id  = session_id;
		// The time is in seconds; getLockAcquiredTime multiplies it by 1000 to get milliseconds.
		this.lock_time	= lock_time;
	}
}
