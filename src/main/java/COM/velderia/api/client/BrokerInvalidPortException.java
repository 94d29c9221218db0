package COM.velderia.api.client;

public class BrokerInvalidPortException extends BrokerException{

  private int port;
  private String port_chars;

  /**
   * For use by generated class
   */
  BrokerInvalidPortException(int ex_id, int minor)
  {
    super(ex_id, 243, minor);
    // Each constructor sets only one of port and port_chars. The other keeps its default: here
    // port_chars stays null.
    port = 0;
  }

  /**
   * For use by generated class
   */
  BrokerInvalidPortException(int ex_id, int minor, int port_num)
  {
    super(ex_id, 243, minor);
    port = port_num;
    port_chars = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidPortException(int ex_id, int minor, String port_num)
  {
    super(ex_id, 243, minor);
    // port stays 0 here. fillEvent chooses the text or the number only by minor code, so text
    // built under another minor code is reported as port 0.
    port_chars = port_num;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    try {
    // set user field(s); minor code 1661 carries the port as text
      if ( (getMinorCode() == 1661))
        event.setUCStringField("port", port_chars);
      else
        event.setIntegerField("port", port);
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
