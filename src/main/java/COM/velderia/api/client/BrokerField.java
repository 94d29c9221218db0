package COM.velderia.api.client;

/**
 * Plain holder pairing a type code with a value; nothing checks that they agree.
 */
public class BrokerField
{
	public short type;
	public Object value;

	/**
	 * constructors
	 */
	public BrokerField()
	{
	}

	public BrokerField(short field_type, Object field_value)
	{
		type = field_type;
		value = field_value;
	}

	/**
	 * Object used to signify that something was not found.
	 */
	protected static final BrokerField NOT_FOUND = new BrokerField((short) 32763, null);
}
