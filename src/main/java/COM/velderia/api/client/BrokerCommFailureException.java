package COM.velderia.api.client;

/**
*
* Exception for communication failures with the broker.
* Depending on the minor code, the host, port and error string
* are added to the exception event.
*
* @see BrokerException
*/

public class BrokerCommFailureException extends BrokerException {

	// not for the user
	private String msg1;
    private String msg2;
	private int port;

	// not for the user
    BrokerCommFailureException(int ex_id, int minor) {
        super(ex_id, 102, minor);
        // These two constructors use empty strings, so fillEvent never writes a null host or
        // errstring.
        msg1 = "";
        msg2 = "";
    }

    // not for the user
    BrokerCommFailureException(int ex_id, int minor, String host) {
        super(ex_id, 102, minor);
        msg1 = host;
	    msg2 = ""; 
    } 

    // not for the user
    BrokerCommFailureException(int ex_id, int minor, String host, int err_port) {
        super(ex_id, 102, minor);
        msg1 = host;
	    msg2 = "";
	    // Only this constructor sets port; the others leave it at 0, which minor 1050 would then
	    // report.
	    this.port = err_port;
    } 

    // not for the user
    BrokerCommFailureException(int ex_id, int minor, String host, String errstring) {
        super(ex_id, 102, minor);
        msg1 = host;
	    msg2 = errstring; 
    } 

    // not for the user
    void fillEvent (BrokerEvent event) {
		try 
        {
			// Each minor code adds its own fields and other codes add nothing. A BrokerException
			// while setting a field is swallowed.
			if ( this.getMinorCode() == 1050 )
            {
				event.setUCStringField("host", msg1);
				event.setIntegerField("port", port);
			}
			else if ( this.getMinorCode() == 1055 )
            {
				event.setUCStringField("host", msg1);
			} 
			else if ( this.getMinorCode() == 2051 )
            {
				event.setUCStringField("errstring", msg1);
			} 
			else if ( this.getMinorCode() == 2050 )
            {
				event.setUCStringField("host", msg1);
				event.setUCStringField("errstring", msg2);
			}
        } catch (BrokerException e) {
        }
    }
}
