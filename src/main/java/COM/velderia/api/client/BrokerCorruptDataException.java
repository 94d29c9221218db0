package COM.velderia.api.client;

/**
 * The <b>The data has been corrupted</b> exception.
 */
public class BrokerCorruptDataException extends BrokerException
{
	/* --- constructors */

	BrokerCorruptDataException(int ex_id, int minor)
	{
		super(ex_id, 104, minor);
	}
}
