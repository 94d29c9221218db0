/*
 * Signals a null required argument with major code 220, keeping the parameter's name, which
 * fillEvent writes as the event's param field while ignoring setter errors.
 */
package COM.velderia.api.client;

/**
A required parameter was <code>null</code>.
*/
@SuppressWarnings("serial")
public class BrokerNullParameterException extends BrokerException
{
	private String		name;


// Constructor
BrokerNullParameterException(int ex_id, int minor)
{
	super(ex_id, 220, minor);
	name = "";
}

// Constructor
BrokerNullParameterException(int ex_id, int minor, String param)
{
	super(ex_id, 220, minor);
	name = param;
}


// For Events
void fillEvent(BrokerEvent event)
{
	try {
		event.setUCStringField("param", name);
	}
	catch (BrokerException ex) {
		// Ignored
	}
}


}
