package COM.velderia.api.client;

/**	This class contains the details of a request to poll a BrokerClient object.
	@see BrokerClientPoll#GET_EVENTS
*/
public class BrokerClientPoll {
    /** This transport supports polling to determine if there are one or more events in the input queue to be read. */
    public static final int GET_EVENTS = 0x01;

    /** A mask to check for valid poll operation types. */
    private static final int VALID_OPS = GET_EVENTS;

    /** Requested operation(s) to poll underlying transport. */
    private int requested = 0;

    /** Operation(s) the underlying transport is ready for. */
    private int ready = 0;

    /** The client which owns this poll. */
    private BrokerClient client = null;

    /** User defined data. */
    private volatile Object data = null;

    /**
     * True means this poll is suspended by a poll controller. False means it is only for bookkeeping the requested operations for the polloing thread.
     */
    private boolean suspend;

    /**
     * Construct a BrokerClientPoll object which contains information about a request to poll a BrokerClient.
     * 
     * @param client The client object the poller belongs to.
     * @param requested The operation(s) that are requested, which can be any combination of the following - BrokerClientPoll.GET_EVENTS
     * @param data User-defined data attached to this poller
     * 
     * @throws BrokerException Thrown for specified parameter errors.
     */
    public BrokerClientPoll(BrokerClient client, int requested, Object data) throws BrokerException {
        // client is never null after construction, because the setter applies the same check.
        if (null == client)
            throw new BrokerNullParameterException(9891, 1400, "client");
        // Any bit outside VALID_OPS is rejected. For example, requested 0x03 gives ~0x01 & 0x03 =
        // 0x02, which is non-zero, so it throws. A value of 0, meaning nothing requested, passes.
        if (0 != (~VALID_OPS & requested))
            throw new BrokerInvalidPollOperationException(9892, 1782);

        this.client = client;
        this.requested = requested;
        this.data = data;
    }

    /**
     * Get the client that owns this poll.
     * 
     * @return The client.
     */
    public BrokerClient getBrokerClient() {
        return client;
    }

    /**
     * Set the client for this poll.
     * 
     * @param client The client.
     * 
     * @throws BrokerException If client is null.
     */
    public void setBrokerClient(BrokerClient client) throws BrokerException {
        if (null == client)
            throw new BrokerNullParameterException(6429, 1400, "client");
        this.client = client;
    }

    /**
     * Get the operation(s) that is requested
     * 
     * @return The operation(s) that is requested, which is a mask consisting of any combination of the following: - BrokerClientPoll.GET_EVENTS
     */
    public int getRequested() {
        return requested;
    }

    /**
     * Internal method to set the operation that is requested.
     * 
     * @param requested The operation(s) that is requested, which is a mask consisting of any combination of the following: - BrokerClientPoll.GET_EVENTS
     * 
     * @throws BrokerException
     */
    protected void setRequested(int requested) throws BrokerException {
        // Same mask check as the constructor, so requested never holds unknown bits.
        if (0 != (~VALID_OPS & requested))
            throw new BrokerInvalidPollOperationException(9893, 1782);
        this.requested = requested;
    }

    /**
     * Query whether or not the specified operation(s) is requested for poll
     * 
     * @param operations The operation(s) to be queried
     * 
     * @return Ture if the operation(s) is requested
     * @throws BrokerException
     */
    public boolean isRequested(int operations) throws BrokerException {
        if (0 != (~VALID_OPS & operations))
            throw new BrokerInvalidPollOperationException(9894, 1782);

        // Returns true if any of the given bits is requested, not necessarily all of them. Asking
        // with 0 always returns false.
        return 0 != (requested & operations);
    }

    /**
     * Get the operation(s) that is ready for poll from the underlying transport
     * 
     * @return The operation(s) that is ready for poll from the underlying transport.
     */
    public int getReady() {
        return ready;
    }

    /**
     * Set the operation(s) that is ready for poll from the underlying transport
     * 
     * @param ready The operation(s) that are ready
     * @throws BrokerException
     */
    protected void setReady(int ready) throws BrokerException {
        // 0 clears all ready operations. Any other value must stay within VALID_OPS.
        if (0 != ready && 0 != (~VALID_OPS & ready))
            throw new BrokerInvalidPollOperationException(9895, 1782);

        this.ready = ready;
    }

    /**
     * Query whether or not the specified operation(s) is ready for poll from the underlying transport
     * 
     * @param operations The operation(s) to be queried
     * 
     * @return Ture if the operation(s) is ready for poll
     * @throws BrokerException
     */
    public boolean isReady(int operations) throws BrokerException {
        if (0 != (~VALID_OPS & operations))
            throw new BrokerInvalidPollOperationException(9896, 1782);
        // Same any-bit rule as isRequested, applied to the transport's ready mask.
        return (0 != (ready & operations));
    }

    /**
     * Set data for this poll.
     * 
     * @param data
     * 
     * @return Object Previous data referenced by this poll.
     */
    public Object setData (Object data) {
        // Returns the previous reference so callers can replace data and keep the old value.
        // Because data is volatile, other threads see the new reference.
        Object oldData = this.data;
        this.data = data;
        return oldData;
    }

    /**
     * Get data referenced by this poll.
     * 
     * @return Object Data paired with this poll.
     */
    public Object getData () {
        return data;
    }

    /**
     * True makes this object a poll reference which is plugged in a poll controller. False makes this object a poll reference which is plugged inside the polling
     * thread.
     * 
     * @param suspend
     */
    public void setSuspend(boolean suspend) {
        // The flag is only stored here. Setting it does not check or change requested or ready.
        this.suspend = suspend;
    }

    /**
     * Get the suspend flag.
     * 
     * @return Boolean True if this is a poll reference plugged in a poll controller. False if this is a poll reference plugged inside the polling thread.
     */
    public boolean getSuspend() {
        return suspend;
    }
}
