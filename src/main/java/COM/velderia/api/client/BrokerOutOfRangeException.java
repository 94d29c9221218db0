package COM.velderia.api.client;

/**
A field was set to a non-supported value.
*/
@SuppressWarnings("serial")
public class BrokerOutOfRangeException extends BrokerException
{
	private String		name;


// Constructor
BrokerOutOfRangeException(int ex_id, int minor)
{
	// Major code 221. An unnamed field is still written to the event as an empty "field_name".
	super(ex_id, 221, minor);
	name = "";
}

// Constructor
BrokerOutOfRangeException(int ex_id, int minor, String field_name)
{
	super(ex_id, 221, minor);
	name = field_name;
}


// For Events
void fillEvent(BrokerEvent event)
{
	try {
		event.setUCStringField("field_name", name);
	}
	catch (BrokerException ex) {
		// Ignored
	}
}


}
