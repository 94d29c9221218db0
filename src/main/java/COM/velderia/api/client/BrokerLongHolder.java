package COM.velderia.api.client;

/**
 * The class that represents the <code>BrokerLongHolder</code> struct.
 */
public class BrokerLongHolder {
  /**
   * The <code>long</code> wrapped by this holder.
   */
  public long value;
  /**
   * Creates a new <code>BrokerLongHolder</code> instance.
   */
  public BrokerLongHolder() {
    // nothing
  }
  /**
   * Creates a new <code>BrokerLongHolder</code> instance.
   *
   * @param     value   initial value of the struct.
   */
  public BrokerLongHolder(long value) {
    // value is public and mutable. The no-arg constructor leaves it at 0.
    this.value = value;
  }
}
