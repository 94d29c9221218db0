package COM.velderia.api.client;

/**
 * The <b>Broker already exists</b> exception.
 */
public class BrokerExistsException extends BrokerException
{
	/* --- exception event field */

	/** Name of broker that already exists. */
	private String name;

	/* --- constructors */

	BrokerExistsException(int ex_id, int minor)
	{
		super(ex_id, 230, minor);
		// Empty rather than null, so this constructor never leaves the broker name unset.
		name = "";
	}

	BrokerExistsException(int ex_id, int minor, String broker_name)
	{
		super(ex_id, 230, minor);
		name = broker_name;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// Failures while filling the event are ignored.
		try {
			event.setUCStringField("broker", name);
		} catch (BrokerException ex) {}
	}
}
