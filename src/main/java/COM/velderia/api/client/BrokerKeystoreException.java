/*
 * Exception with fixed code 292 holding a keystore name and optional nested exception, which
 * fillEvent writes into an event as string fields.
 */
package COM.velderia.api.client;

public class BrokerKeystoreException extends BrokerException {

  private String keystore;
  private Exception nestedException;

  BrokerKeystoreException(int ex_id, int minor) {
    super(ex_id, 292, minor);
    this.keystore = "";
    this.nestedException = null;
  }

  BrokerKeystoreException(int ex_id, int minor, String keystore, Exception nestedException) {
    super(ex_id, 292, minor);
    this.keystore = keystore;
    this.nestedException = nestedException;
  }

  void fillEvent(BrokerEvent event) {
    try {
      event.setUCStringField("keystore", keystore);
      // A null nested exception is written as an empty string; a failure setting either field is
      // ignored.
      event.setUCStringField("nestedException", (nestedException != null ? nestedException.getLocalizedMessage() : ""));
    }
    catch (BrokerException ex) {
    }
  }

}
