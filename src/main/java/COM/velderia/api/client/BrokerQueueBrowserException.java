package COM.velderia.api.client;

/**
Base class for all queue browser related user errors.
*/
public class  BrokerQueueBrowserException extends BrokerException {

    protected long seqn = 0;
	private String  target_queue_id;
	/**
	 * Kept so that createClQBException can rebuild this error with the same identifier.
	 */
	private final int     exId;

    BrokerQueueBrowserException(int ex_id, int minor) {
    	super(ex_id, 281, minor);
		target_queue_id = "";
		exId = ex_id;
	}

    BrokerQueueBrowserException(int ex_id, int minor, long seqn) {
    	super(ex_id, 281, minor);
        this.seqn = seqn;
		target_queue_id = "";
		exId = ex_id;
	}

    BrokerQueueBrowserException(int ex_id, int minor, String target_id) {
    	super(ex_id, 281, minor);
		target_queue_id = target_id;
		exId = ex_id;
	}

	/**
	 * If setting seqn fails, target_queue_id is skipped as well, because both are in one try
	 * block; the error is ignored.
	 */
	void fillEvent(BrokerEvent event) {
        try {
            event.setLongField("seqn", seqn);
            event.setStringField("target_queue_id", target_queue_id);
        }
        catch (BrokerException e) {}
	}

    /**
     * Carries over the identifier, minor code, seqn and target queue id, so that the message text
     * names the same queue.
     */
    protected BrokerQueueBrowserException createClQBException ()
    {
		BrokerQueueBrowserException ex = new BrokerClientQueueBrowserException (exId, getMinorCode(), seqn);
		ex.target_queue_id = target_queue_id;
		return ex;
	}
}
