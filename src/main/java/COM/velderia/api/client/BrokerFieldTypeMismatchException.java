package COM.velderia.api.client;

/**
 * The <b>Field value type mismatch</b> exception is used in API calls that
 * attempt to perform an operation on a value of a field in an event but the
 * field is of a different type than the operation attempted.
 */
public class BrokerFieldTypeMismatchException extends BrokerException
{
	/* --- exception event fields */

	/** The name of the field. */
	private String field;

	/**
	 * The type of data that was used in the value. Only set by some of the
	 * constructors.
	 */
	private short field_type;

	/* --- constructors */

	BrokerFieldTypeMismatchException(int ex_id, int minor)
	{
		// field_type stays zero in the first two constructors, and fillEvent still writes that
		// zero as the type.
		super(ex_id, 204, minor);
		field = "";
	}

	BrokerFieldTypeMismatchException(int ex_id, int minor, String field_name)
	{
		super(ex_id, 204, minor);
		field = field_name;
	}

	BrokerFieldTypeMismatchException(int ex_id, int minor, String field_name, short type)
	{
		super(ex_id, 204, minor);
		field = field_name;
		field_type = type;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		// If setting field_name fails, the type field is skipped as well.
		try {
			event.setUCStringField("field_name", field);
			setTypeField(event, "type", field_type);
		} catch (BrokerException ex) {}
	}
}
