package COM.velderia.api.client;

/**
 * The <b>The requested operation is not implemented</b> exception.
 */
public class BrokerNotImplementedException extends BrokerException
{
	/* --- constructors */

	BrokerNotImplementedException(int ex_id, int minor)
	{
		super(ex_id, 110, minor);
	}
}
