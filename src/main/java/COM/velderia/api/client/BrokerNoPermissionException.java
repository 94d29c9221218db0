/*
 * Reports a refused operation as a BrokerException with major code 109 and the caller's minor
 * code, keeping up to two strings and a port as context. fillEvent copies that context into an
 * event, choosing field names by minor code; any other minor code adds no fields.
 */
package COM.velderia.api.client;

/**
An operation was attempted, but a user lacked permission
to do that operation.
*/
@SuppressWarnings("serial")
public class BrokerNoPermissionException extends BrokerException
{
    private String		msg1;
    private String		msg2;
    private int			port;



// Constructor
BrokerNoPermissionException(int ex_id, int minor)
{
	super(ex_id, 109, minor);
	// Empty strings rather than null, so fillEvent writes empty text; port stays zero.
	msg1 = "";
	msg2 = "";
}

// Constructor
BrokerNoPermissionException(int ex_id, int minor, String value)
{
	super(ex_id, 109, minor);
	msg1 = value;
	msg2 = "";
}

// Constructor
BrokerNoPermissionException(int ex_id, int minor, String value, int new_port)
{
	super(ex_id, 109, minor);
	msg1 = value;
	msg2 = "";
	port = new_port;
}

// Constructor
BrokerNoPermissionException(int ex_id, int minor, String broker, String host)
{
	super(ex_id, 109, minor);
	msg1 = broker;
	msg2 = host;
}

// Constructor
BrokerNoPermissionException(int ex_id, int minor, String broker, String host, int new_port)
{
	super(ex_id, 109, minor);
	msg1 = broker;
	msg2 = host;
	port = new_port;
}


// For Events
void fillEvent(BrokerEvent event)
{
	// A failing setter ends filling silently, leaving any fields already set in place.
	try {
		// Minor 1370 reads both strings as broker and host, so it pairs with the four- or
		// five-argument constructors; built without a port, it sends 0.
		if (getMinorCode() == 1370)
		{
			event.setUCStringField("broker", msg1);
			event.setUCStringField("host", msg2);
			event.setIntegerField("port", port);
		}
		else if (getMinorCode() == 1371)
		{
			event.setUCStringField("host", msg1);
			event.setIntegerField("port", port);
		}
		else if (getMinorCode() == 1373 ||
				getMinorCode() == 1377)
		{
			event.setUCStringField("etype", msg1);
		}
		else if (getMinorCode() == 1375 ||
				getMinorCode() == 1092)
		{
			event.setUCStringField("field_name", msg1);
		}
		else if (getMinorCode() == 2373 ||
				getMinorCode() == 2374)
		{
			event.setUCStringField("class_name", msg1);
		}
		else if (getMinorCode() == 1380)
		{
			event.setUCStringField("key", msg1);
		}
		else if (getMinorCode() == 1381 ||
				getMinorCode() == 1389)
		{
			event.setUCStringField("cert_file", msg1);
		}
	}
	catch (BrokerException ex) {
		// Ignored
	}
}

}
