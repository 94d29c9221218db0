/*
 * Client-queue form of the browser exception; each constructor passes its codes straight to the
 * base class.
 */
package COM.velderia.api.client;

public class BrokerClientQueueBrowserException extends BrokerQueueBrowserException {
  BrokerClientQueueBrowserException( int caller_id, int error_code ) {
	super(caller_id, error_code);
  }

  BrokerClientQueueBrowserException( int caller_id, int error_code, long real_error_code ) {
	super(caller_id, error_code, real_error_code);
  }
}
