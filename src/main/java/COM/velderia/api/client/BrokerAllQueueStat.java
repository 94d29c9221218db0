package COM.velderia.api.client;

/**
 * This object describes all statistics of a queue.
 */
public class BrokerAllQueueStat
{
  private String clientID;
  private BrokerEvent queueStat;

  /**
   * Both fields stay null here until the setters are called. Until then toString returns null, and
   * the stat getters cannot read fields.
   */
  public BrokerAllQueueStat()
  {
  }


  public BrokerAllQueueStat(String clientid, BrokerEvent stat)
  {
    clientID = clientid;
    queueStat = stat;
  }

  /**
   * Returns client ID of the given queue.
   *
   * @return the client ID of the given queue.
   */
  public final String getClientID()
  {
    return clientID;
  }

  public final void setClientID(String clientID)
  {
    this.clientID = clientID;
  }

  /**
   * Returns statistics of the given queue.
   *
   * @return the event holding the queue statistics.
   */
  public final BrokerEvent getQueueStat()
  {
    return queueStat;
  }

  public final void setQueueStat(BrokerEvent queueStat)
  {
    this.queueStat = queueStat;
  }

  public String toString()
  {
    // Returns null instead of a partial string when either part is missing.
    if(clientID == null || queueStat == null)
      return null;
    else
      return clientID + "--->" + queueStat.toString();
  }

  /**
   * Returns the latest event queueing time.
   *
   * @return the date of the latest event queueing.
   */
  public final BrokerDate getLastEventQueueTime()
  {
    try {
      // A missing or unreadable field gives null instead of an exception.
      return queueStat.getDateField("lastEventQueueTime");
    }
    catch (BrokerException e) {
      return null;
    }
  }

  /**
   * Returns the latest event retrieving time.
   *
   * @return the date of the latest event retrieving.
   */
  public final BrokerDate getLastEventRetrieveTime()
  {
    try {
      return queueStat.getDateField("lastEventRetrieveTime");
    }
    catch (BrokerException e) {
      return null;
    }
  }

  /**
   * Returns the latest client connect time to the queue.
   *
   * @return the date of the latest attach to queue.
   */
  public final BrokerDate getLastConnectTime()
  {
    try {
      return queueStat.getDateField("lastConnectTime");
    }
    catch (BrokerException e) {
      return null;
    }
  }

  /**
   * Returns the length of the queue.
   *
   * @return length of the queue, or -1 if it is not available
   */
  public final long getQueueLength()
  {
    try {
      // -1 means the field could not be read, since it cannot be a real queue length.
      return queueStat.getLongField("queueLength");
    }
    catch (BrokerException e) {
      return -1;
    }
  }

  /**
   * Returns true if this queue belongs to a remote broker.
   *
   * @return true if this queue belongs to a remote broker
   */
  public final boolean isRemoteBroker()
  {
    try {
      // check if statistics fields are present
      // if not, an exception will be thrown and false will be returned
      queueStat.getIntegerField("numEventsForwarded");
      // Both fields must be present to return true. Their values are never looked at.
      queueStat.getIntegerField("numEventsReceived");
      return true;
    }
    catch (BrokerException e) {
      return false;
    }
  }

}
