package COM.velderia.api.client;

/**
 * The <b>Filter Runtime</b> exception is used in API calls that use filters as
 * arguments to detect and report errors in the execution of filter strings.
 */
public class BrokerFilterRuntimeException extends BrokerException
{
	/* --- exception event fields */

	/* The message is stored in the event as "func" (a function name) when the
	 * minor code is 1163; otherwise it is stored as "regexp_error".
	 */

	/** The message describing the error (see discussion). */
	private String msg;

	/* --- constructors */

	BrokerFilterRuntimeException(int ex_id, int minor)
	{
		super(ex_id, 206, minor);
		// Empty default keeps msg non-null.
		msg = "";
	}

	BrokerFilterRuntimeException(int ex_id, int minor, String regexp_error)
	{
		super(ex_id, 206, minor);
		// This argument is stored as the function name instead when the minor code is 1163.
		msg = regexp_error;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// Any failure setting the field is ignored.
		try {
			if (getMinorCode() == 1163) {
				event.setUCStringField("func", msg);
			}
			else {
				event.setUCStringField("regexp_error", msg);
			}
		} catch (BrokerException ex) {}
	}
}
