/*
 * Broker exception pairing an identifier and minor code with a fixed code.
 */
package COM.velderia.api.client;

public class  BrokerPublishPauseException extends BrokerException {

    BrokerPublishPauseException(int ex_id, int minor) {
		super(ex_id, 115, minor);
	}

}
