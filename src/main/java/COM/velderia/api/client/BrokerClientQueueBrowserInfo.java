/*
 * Holds the details of a browser on a client queue, built either from the six values passed to the
 * base class or by copying an existing base info.
 */
package COM.velderia.api.client;

/**
 * Describes a queue browser opened on a client queue.
 */
public class BrokerClientQueueBrowserInfo extends BrokerQueueBrowserInfo {

  public BrokerClientQueueBrowserInfo() {
    super();
  }

  public BrokerClientQueueBrowserInfo(String targetId, String browserId, int browserSessionId, boolean locked, boolean acquired, int createTime) {
    super(targetId, browserId, browserSessionId, locked, acquired, createTime);
  }

  BrokerClientQueueBrowserInfo(BrokerQueueBrowserInfo info) {
    super();
    // getBrowserInfo relies on this copy to turn a base info into this subtype, including lockId
    // and clientId.
    lockId = info.lockId; clientId = info.clientId; browserId = info.browserId; browserSessionId = info.browserSessionId;
    locked = info.locked; acquired = info.acquired; createTime = info.createTime;
  }

}
