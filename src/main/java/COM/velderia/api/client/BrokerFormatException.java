package COM.velderia.api.client;

/**
 * The <b>Format error</b> exception is used in API calls that use format
 * strings as arguments.
 */
public class BrokerFormatException extends BrokerException
{
	/* --- constructors */

	BrokerFormatException(int ex_id, int minor)
	{
		// Carries only the codes; no extra fields are added to the event.
		super(ex_id, 207, minor);
	}
}
