package COM.velderia.api.client;

/**
 * The <b>Broker host not found</b> exception.
 */
public class BrokerHostNotFoundException extends BrokerException
{
	/* --- exception event fields */

	/** The host name that was looked for but not found. */
	private String host_name;

	/* --- constructors */

	BrokerHostNotFoundException(int ex_id, int minor)
	{
		super(ex_id, 105, minor);
		// Empty default keeps host_name non-null.
		host_name = "";
	}

	BrokerHostNotFoundException(int ex_id, int minor, String host)
	{
		super(ex_id, 105, minor);
		host_name = host;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// A failure setting the host field is ignored, leaving the event without it.
		try {
			event.setUCStringField("host", host_name);
		} catch (BrokerException ex) {}
	}
}
