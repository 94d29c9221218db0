package COM.velderia.api.client;

/**
The server at the given host and port is not running.
*/
@SuppressWarnings("serial")
public class BrokerNotRunningException extends BrokerException
{
	private String	host_name;
	private int		port;


// Constructor
BrokerNotRunningException(int ex_id, int minor)
{
	// host_name is set to "" and port stays 0, and fillEvent still writes both.
	super(ex_id, 101, minor);
	host_name = "";
}

// Constructor
BrokerNotRunningException(int ex_id, int minor, String host, int new_port)
{
	super(ex_id, 101, minor);
	host_name = host;
	port = new_port;
}


// For events
void fillEvent(BrokerEvent event)
{
	try {
		event.setUCStringField("host", host_name);
		event.setIntegerField("port", port);
	}
	catch (BrokerException ex) {
		// Ignored
	}
}


}
