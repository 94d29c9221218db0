package COM.velderia.api.client;

/**
 * The BrokerLockedQueueBrowser allows you to browse and alter a client's Queue 
 * contents while using the Broker Administration feature.
 **/
public class BrokerLockedClientQueueBrowser extends BrokerClientQueueBrowser
  implements BrokerLockedQueueBrowser {

  /**
   * Every modify, delete and insert call is forwarded to this helper. It stays null until the
   * superclass constructor has run.
   */
  private BrokerLockedQueueBrowser lockedBrowser = null;

  /**
   * Only package code can construct this. The admin client and client id go to the superclass with
   * the flag set to true.
   */
  BrokerLockedClientQueueBrowser(BrokerAdminClient admin_client,
      String clientId) throws BrokerException
  {
    super(admin_client, clientId, true);
    // The helper receives this browser as the target of all four edit operations.
    lockedBrowser = new BrokerLockedQueueBrowserUtil(this);
  }

  /** 
   * Modifies the contents of the events with the specified sequence numbers, 
   * where the event at index N of seqns is modified to be represented by 
   * the BrokerEvent at index N of events. 
   * @param seqns The sequence numbers of the events to modify.
   * @param events the new content of the events.
   **/
  public void modifyEvents(long[] seqns, BrokerEvent[] events)
     throws BrokerException {
    lockedBrowser.modifyEvents(seqns, events);
  }

  /** 
   * Deletes the events with the specified sequence numbers.
   * @param seqns The sequence numbers of the events to delete.
   * @return the number of deleted events.
   **/
  public int deleteEvents(long[] seqns) throws BrokerException {
    return lockedBrowser.deleteEvents(seqns);
  }

  /** 
   * Inserts the events at the head of the Queue being browsed.
   * @param events the events to be added at the head of the Queue.
   **/
  public void insertEventsAtHead(BrokerEvent[] events)
  throws BrokerException
 {
    lockedBrowser.insertEventsAtHead(events);
  }

  /** 
   * Inserts the events at the tail of the Queue being browsed.
   * @param events the events to be added at the tail of the Queue.
   **/
  public void insertEventsAtTail(BrokerEvent[] events)
  throws BrokerException
 {
    lockedBrowser.insertEventsAtTail(events);
  }
}
