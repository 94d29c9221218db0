package COM.velderia.api.client;

public class BrokerInvalidSubscriptionException extends BrokerException{

  private String filter_string;
  /**
   * fail_count is used either as a count or as a character position, depending on the minor code.
   */
  private int fail_count;

  /**
   * For use by generated class
   */
  BrokerInvalidSubscriptionException(int ex_id, int minor)
  {
    super(ex_id, 216, minor);
    filter_string = "";
  }

  /**
   * For use by generated class
   */
  BrokerInvalidSubscriptionException(int ex_id, int minor, String filter)
  {
    super(ex_id, 216, minor);
    filter_string = filter;
  }

  /**
   * For use by generated class
   */
  BrokerInvalidSubscriptionException(int ex_id, int minor, int count)
  {
    super(ex_id, 216, minor);
    filter_string = "";
    // filter_string is set to empty so the hint-carrying minor codes never write null.
    fail_count = count;
  }

  /**
   * For use by generated class
   */
  BrokerInvalidSubscriptionException(int ex_id, int minor, int count, String value)
  {
    super(ex_id, 216, minor);
    // Stored as given; a null value reaches setUCStringField unchanged for the hint codes.
    filter_string = value;
    fail_count = count;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // Minor codes not listed below add no fields, so values stored for them are dropped.
    try {
    // set user field(s); which fields apply depends on the minor code
      if ( (getMinorCode() == 1310))
      {
        event.setUCStringField("filter", filter_string);
      } else if ( (getMinorCode() == 1314))
      {
        event.setIntegerField("count", fail_count);
      } else if ( (getMinorCode() == 1316) ||
                   (getMinorCode() == 1318))
      {
        // For these codes fail_count is the character position and filter_string is the hint.
        event.setIntegerField("char_pos", fail_count);
        event.setUCStringField("hint_value", filter_string);
      } else if ( (getMinorCode() == 1315) ||
                   (getMinorCode() == 1317) ||
                   (getMinorCode() == 1319) ||
                   (getMinorCode() == 2310) ||
                   (getMinorCode() == 2311))
      {
        event.setIntegerField("char_pos", fail_count);
      }
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
