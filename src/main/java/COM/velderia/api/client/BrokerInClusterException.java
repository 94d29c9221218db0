/*
 * Broker exception with a fixed second code of 299, plus caller-given id and minor.
 */
package COM.velderia.api.client;

public class BrokerInClusterException extends BrokerException {

	BrokerInClusterException(int ex_id, int minor) {
		super(ex_id, 299, minor);
	}

}
