package COM.velderia.api.client;

/**
*
* Exception for cluster publisher errors.
* For some minor codes, the name of the broker involved
* is added to the exception event.
*
* @see BrokerException
*/

public class BrokerClusterPublisherException extends BrokerException {

	// not for the user
	private String broker_name;

    BrokerClusterPublisherException(int ex_id, int minor) {
        super(ex_id, 252, minor);
        // An empty name instead of null, so fillEvent never writes null into the broker field.
        this.broker_name = "";
    }

	// not for the user
    BrokerClusterPublisherException(int ex_id, int minor, String broker) {
        super(ex_id, 252, minor);
        this.broker_name = broker;
    } 
 
	// not for the user 
    void fillEvent (BrokerEvent event) {
		try {
			// Only these three minor codes carry the broker name; a failure setting the field is
			// swallowed so filling never throws.
			if (this.getMinorCode() == 1752 ||
				this.getMinorCode() == 1753 ||
				this.getMinorCode() == 1756) {
					event.setUCStringField("broker", this.broker_name);
			}
				
        } catch (BrokerException e) {
        }
    }
}
