package COM.velderia.api.client;

/**
 * Callback notified of changes in a server client's connection.
 */

public interface BrokerServerConnectionCallback {

    /**
     * Called when the connection status of a server client changes.
     * @param server_client The server client whose connection changed.
     * @param status The connection status.
     * @param description Additional information about the change.
     */

    public abstract void handleServerConnectionChange( BrokerServerClient server_client,
                                                       int status, Object description );
}
