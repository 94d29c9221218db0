package COM.velderia.api.client;

/**
 * The <b>Failure</b> exception indicates that an underlying operation has
 * failed.
 */
public class BrokerFailureException extends BrokerException
{
	/* --- exception event fields */

	/** In some contexts, this is the message describing the failure. */
	private String fail;

	/** In some contexts, this is the error code number relating to the
	 * failure. */
	private int code;

	/* --- constructors */

	BrokerFailureException(int ex_id, int minor)
	{
		super(ex_id, 100, minor);
		// With no failure details, the message is empty and the code is zero.
		fail = "";
		code = 0;
	}

	BrokerFailureException(int ex_id, int minor, int err_code, String fail_string)
	{
		super(ex_id, 100, minor);
		fail = fail_string;
		code = err_code;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// Errors are ignored; if setting fail_string throws, code is not written either.
		try {
			event.setUCStringField("fail_string", fail);
			event.setIntegerField("code", code);
		} catch (BrokerException ex) {}
	}
}
