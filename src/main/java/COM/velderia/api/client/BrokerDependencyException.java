package COM.velderia.api.client;

/**
 * The <b>Operation failed because of a dependency</b> exception.
 */
public class BrokerDependencyException extends BrokerException
{
	/* --- constructors */

	BrokerDependencyException(int ex_id, int minor)
	{
		super(ex_id, 232, minor);
	}
}
