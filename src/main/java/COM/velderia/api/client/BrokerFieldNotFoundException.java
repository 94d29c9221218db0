package COM.velderia.api.client;

/**
 * The <b>Field not found</b> exception is used in API calls that attempt to get
 * or set the value of a field in an event but the field does not exist.
 */
public class BrokerFieldNotFoundException extends BrokerException
{
	/* --- exception event fields */

	/** The name of the field that was not found. */
	private String field;

	/* --- constructors */

	BrokerFieldNotFoundException(int ex_id, int minor)
	{
		super(ex_id, 203, minor);
		// Empty rather than null, so this constructor never leaves the field name unset.
		field = "";
	}

	BrokerFieldNotFoundException(int ex_id, int minor, String field_name)
	{
		super(ex_id, 203, minor);
		field = field_name;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// Errors while filling the event are ignored.
		try {
			event.setUCStringField("field_name", field);
		} catch (BrokerException ex) {}
	}
}
