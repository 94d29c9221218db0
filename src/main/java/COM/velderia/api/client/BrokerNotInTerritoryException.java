package COM.velderia.api.client;

/**
 * The <b>The Broker is not a member of a territory</b> exception.
 */
public class BrokerNotInTerritoryException extends BrokerException
{
	/* --- constructors */

	BrokerNotInTerritoryException(int ex_id, int minor)
	{
		super(ex_id, 245, minor);
	}
}
