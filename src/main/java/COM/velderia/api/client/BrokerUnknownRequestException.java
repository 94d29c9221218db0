package COM.velderia.api.client;

/**
 * An exception that is thrown by <code>requestJMSData</code> when a request ID
 * is not valid.
 */
public class BrokerUnknownRequestException extends BrokerException {
  private int _requestID;

  BrokerUnknownRequestException(int ex_id, int minor, int reqId) {
    super(ex_id, 1762, minor);
    _requestID = reqId;
  }

  void fillEvent(BrokerEvent e) {
    try {
      // The int id is sent as its decimal string, so 42 becomes "42".
      e.setUCStringField("request_id", new Integer(_requestID).toString());
    }

    catch (BrokerException ex) {
    }
  }
}
