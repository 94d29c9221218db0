package COM.velderia.api.client;

/**
 * The <b>This component is already in this territory</b> exception.
 */
public class BrokerInTerritoryException extends BrokerException
{
	/* --- constructors */

	BrokerInTerritoryException(int ex_id, int minor)
	{
		// Adds no event fields; only the codes identify this exception.
		super(ex_id, 234, minor);
	}
}
