package COM.velderia.api.client;

/**
 * The class that represents the <code>BrokerLogConfigEntry</code> struct.
 */
public class BrokerLogConfigEntry {

  /**
   * Log configuration code.
   */
  public String code;
  /**
   * Enabled/disabled flag.
   */
  public boolean enabled;
  /**
   * Log configuration value.
   */
  public String value;

  /**
   * Creates a new <code>BrokerLogConfigEntry</code> instance.
   */
  public BrokerLogConfigEntry () {
    // nothing
  }

  /**
   * Creates a new <code>BrokerLogConfigEntry</code> instance.
   *
   * @param     new_code      log configuration entry code.
   * @param     new_enabled   enable indicator flag.
   * @param     new_value     log configuration entry value.
   */
  public BrokerLogConfigEntry (String new_code,
                               boolean new_enabled, String new_value) {
    // The strings are stored as given. Fields stay public and mutable, and code may be null here.
    this.code = new_code;
    this.enabled = new_enabled;
    this.value = new_value;
  }
}
