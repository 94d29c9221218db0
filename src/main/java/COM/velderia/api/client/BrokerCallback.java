package COM.velderia.api.client;

/**
 * Application-defined callback interface used by a BrokerClient to
 * process arrived events. The only significant characteristic of the
 * callback function is that it returns a boolean value.
 */
public interface BrokerCallback
{
  /** 
   * Handle Broker Event : In this callback function the client developer can do
   * the necessary tasks to process the arrived event.
   * <p>Params: client.
   * The BrokerClient instance that received the event.
   * <p>Params: event.
   * The arrived event.
   * <p>Params: callback_data
   * The application can pass anything that derives from Object. It should
   * cast callback_data to whatever type is expected. 
   * Note that null is allowed.
   */
  boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, 
    Object callback_data);
}
