package COM.velderia.api.client;

/**
 *
 * This interface provides a way to be notified when the client library
 * changes the state of a connection.  This callback can be used to take action
 * when disconnection occurs, or when a reconnection succeeds after a disconnect.
 * <P>
 *
 * @see BrokerConnection BrokerConnection
 * @see BrokerClient BrokerClient
 */
public interface BrokerConnectionCallback
{

  /**
   * This method is called when the client library changes the state
   * of a connection.
   * <P>
   * @param client         the BrokerClient that is associated with this
   *                       event.
   * @param event_type     the event type, identified by an integer
   *                       event type code.
   * @param user_data      user data supplied when the callback was registered.
   *                       If the same BrokerConnectionCallback object handles callback events from
   *                       more than one broker connection, the user data can be used to identify the
   *                       particular connection that the BrokerConnectionCallback is being
   *                       called from.
   */
  void handleConnectionChange( BrokerClient client, int event_type, Object user_data );
}
