package COM.velderia.api.client;

/**
 * The <b>BrokerMessages_en</b> class supports English Messages.
 */
public class BrokerMessages_en extends BrokerMessages {

  /**
   * No entries, so every key must be found in another bundle in the lookup chain.
   */
  static final Object[][] contents = {
    // none
  };

  /**
   * Returns contents array for this locale.
   *
   * @return   Contents array.
   */
  public Object[][] getContents () {
    // Returns the shared static array itself, not a copy.
    return contents;
  }
}
