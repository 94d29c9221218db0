package COM.velderia.api.client;

/**
 * Thrown by Regexp when a pattern does not compile or cannot be applied. BrokerFilter passes
 * getMessage() on as the regexp_error of its filter exceptions.
 */
class RegexpException extends Exception
{
	RegexpException(String msg)
	{
		super(msg);
	}
}
