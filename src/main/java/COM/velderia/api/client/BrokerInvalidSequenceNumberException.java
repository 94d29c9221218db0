package COM.velderia.api.client;

public class BrokerInvalidSequenceNumberException extends BrokerException{

  protected long seqn;

  /**
   * For use by generated class
   */
  BrokerInvalidSequenceNumberException(int ex_id, int minor, long seqn)
  {
    super(ex_id, 277, minor);
    this.seqn = seqn;
  }

  /**
   * For use by generated class
   */
  BrokerInvalidSequenceNumberException(int ex_id, int minor)
  {
    super(ex_id, 277, minor);
    // Zero stands for "no sequence number".
    seqn = 0;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // When seqn is 0 the field is written as an empty string instead of a long, so a real sequence
    // number of 0 reads the same as none.
    try {
    // setting user fields
      if (seqn != 0)
        event.setLongField("seqn", seqn);
      else
        event.setStringField("seqn", "");
    } catch (BrokerException e)
    {
      // do nothing.
    }
  }
}
