package COM.velderia.api.client;

/**
 * Callers pass the holder in and read value back afterwards. The field is public and has no
 * synchronization.
 */
public class BrokerIntHolder
{

  /*
   * This holds the value of an int which is to be
   * used as a "pass by reference".  This reference
   * is essential when writing wrapper methods around
   * BrokerAdmin which need to get another numeric value
   * out of those methods.
   */

  public int value;

  /**
   * Create a BrokerIntHolder and initialize the value to zero.
   */
  public BrokerIntHolder()
  {
  }

  /**
   * Create a BrokerIntHolder and initialize the value.
   */
  public BrokerIntHolder(int value)
  {
    this.value = value;
  }
}
