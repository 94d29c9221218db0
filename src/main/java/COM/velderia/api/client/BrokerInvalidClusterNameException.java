/*
 * Exception with fixed code 300 that keeps a cluster name, empty by default, and writes it to an
 * event's "cluster" field.
 */
package COM.velderia.api.client;

public class BrokerInvalidClusterNameException extends BrokerException {
  private String name;

  BrokerInvalidClusterNameException(int ex_id, int minor) {
    super(ex_id, 300, minor);
    this.name = "";
  }

  BrokerInvalidClusterNameException(int ex_id, int minor, String cluster_name) {
    super(ex_id, 300, minor);
    this.name = cluster_name;
  }

  void fillEvent(BrokerEvent event) {
    try {
      // Any BrokerException from setting the field is swallowed, so filling never throws.
      event.setUCStringField("cluster", name);
    }
    catch (BrokerException ex) {
    }
  }
}
