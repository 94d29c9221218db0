package COM.velderia.api.client;

/**
*
* Thrown by methods of the {@link BrokerClientQueueLock} class.
*
* @see BrokerClientQueueLock
* @see BrokerException
*/

public class BrokerClientQueueLockException extends BrokerException {
                                                                                                                          
    		// not for the user:
    		BrokerClientQueueLockException(int ex_id, int minor) {
                // The middle argument is fixed for every lock error; only ex_id and minor differ
                // between throw sites.
                super(ex_id, 250, minor);
    		}
}
