package COM.velderia.api.client;

/**
 * This object provides information describing a broker.
 */
public class BrokerInfo
{
	/**
	 * Territory name.
	 */
	public String territory_name;

	/**
	 * Host the broker is on.
	 */
	public String broker_host;

	/**
	 * Broker name.
	 */
	public String broker_name;

	/**
	 * Description of the broker.
	 */
	public String description;

	/**
	 * Create a structure describing a broker.
	 *
	 * @param territory Territory name.
	 * @param host Host the broker is on.
	 * @param name Broker name.
	 * @param description Text description of broker.
	 */
	public BrokerInfo(String territory, String host, String name, String description)
	{
		// Values are stored as given, with no null checks.
		territory_name = territory;
		broker_host = host;
		broker_name = name;
		// The this qualifier is needed because the parameter named description hides the field.
		this.description = description;
	}

	/**
	 * Empty default constructor.
	 */
	public BrokerInfo()
	{
	}
}
