package COM.velderia.api.client;

/**
 * The class that represents the <code>BrokerDoubleHolder</code> struct.
 */
public class BrokerDoubleHolder {
  /**
   * The <code>double</code> wrapped by this holder.
   */
  public double value;
  /**
   * Creates a new <code>BrokerDoubleHolder</code> instance.
   */
  public BrokerDoubleHolder() {
    // nothing
  }
}
