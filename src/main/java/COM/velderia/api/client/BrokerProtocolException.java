package COM.velderia.api.client;

/**
A protocol error occurred that didn't have a
reasonable set of error codes defined.
*/
@SuppressWarnings("serial")
public class BrokerProtocolException extends BrokerException
{


// Constructor
BrokerProtocolException(int ex_id, int minor)
{
	// Major code 111. There are no extra fields, so this exception has no event data of its own.
	super(ex_id, 111, minor);
}


}
