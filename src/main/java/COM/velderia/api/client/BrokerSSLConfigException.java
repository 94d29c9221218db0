package COM.velderia.api.client;

/**
  Broker SSL configuration exception.
**/
public class BrokerSSLConfigException extends BrokerException  {

/*--------------------------------------------------------------------------*/
  /*
  ----------------------------------------------------------------------------

  Internal use
  */

  private String value;

  /**
   * Both constructors pass 291 to BrokerException. The value is "" here so that fillEvent never
   * stores null.
   */
  BrokerSSLConfigException(int ex_id, int minor)  {
    super(ex_id, 291, minor);
    value = ""; // to avoid null pointer exceptions, but not be otherwise useful
  }
  BrokerSSLConfigException(int ex_id, int minor, String value)  {
    super(ex_id, 291, minor);
    this.value = value;
  }

  /**
   * Any BrokerException raised while setting the field is ignored, so filling the event cannot
   * fail.
   */
  void fillEvent(BrokerEvent event) {
    try {
      event.setUCStringField("value",value);
    } catch (BrokerException e) { }
  }

  /*
  ----------------------------------------------------------------------------
  */


} // BrokerSSLConfigException
