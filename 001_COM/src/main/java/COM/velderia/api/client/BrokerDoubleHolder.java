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
  /**
   * Creates a new <code>BrokerDoubleHolder</code> instance.
   *
   * @param     value   initial value of the struct.
   */
  public BrokerDoubleHolder(double value) {
    this.value = value;
  }
}
