package COM.velderia.api.client;

/**
Queue browser info.
*/
public class  BrokerQueueBrowserInfo {

    public String clientId;
    public String browserId;
    public int    browserSessionId;
    public boolean locked;
    public long    createTime;

    /**
     * -1 means no lock id. Only the package-private constructor sets it, and reset puts it back to
     * -1.
     */
    int              lockId = -1;
    /**
     * Must be true before BrokerQueueBrowserImpl will use this info. reset clears it.
     */
    boolean          acquired;

	// object default ctor
	public BrokerQueueBrowserInfo () {
		clientId = null;
		browserId = null;
		browserSessionId = -1;
		locked = false;
		acquired = false;
		createTime = 0;
	}

	// object ctor (leaves the lock id unset)
	public BrokerQueueBrowserInfo (String targetId, String browserId, int sessionId,
									boolean isLocked, boolean acquired, int createTime)
	{
		this.clientId = targetId;
		this.browserId = browserId;
		this.browserSessionId = sessionId;
		this.locked   = isLocked;
		this.acquired = acquired;
		// createTime arrives as an int and is widened to long.
		this.createTime = createTime;
	}

	// object ctor (also records the lock id)
	BrokerQueueBrowserInfo (int lockId,   String clientId, String browserId, int sessionId,
								boolean isLocked, boolean acquired, int createTime)
	{
		this (clientId, browserId, sessionId, isLocked, acquired, createTime);
		this.lockId = lockId;
	}

	// internal method to reset the info object
	void reset () {
		lockId           = -1;
		clientId         = null;
		browserId        = null;
		browserSessionId = -1;
		locked           = false;
		acquired         = false;
		createTime       = 0;
	}
}
