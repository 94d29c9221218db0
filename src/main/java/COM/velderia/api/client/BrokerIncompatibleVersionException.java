/*
 * Constructor forwards id and minor code to BrokerException, fixing the middle argument.
 */
package COM.velderia.api.client;

/**
 * The <b>Incompatible version</b> exception.
 */
public class BrokerIncompatibleVersionException extends BrokerException
{
	/* --- constructors */

	BrokerIncompatibleVersionException(int ex_id, int minor)
	{
		super(ex_id, 106, minor);
	}
}
