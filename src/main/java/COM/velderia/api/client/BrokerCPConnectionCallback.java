package COM.velderia.api.client;

/**
 * Told of connection state changes of a cluster publisher; reply_code and text come from the
 * broker concerned.
 */
public interface BrokerCPConnectionCallback 
{

    // the callback function that will be called when the connection state of a cluster publisher changes

    public void handleConnectionChange(
            // the cluster publisher concerned
            BrokerClusterPublisher     bcp,

            // a numeric response code from the broker concerned 
            int                        reply_code,

            // an error message text string 
            String                     text,
            
            // custom data object  
            Object                     client_data
           );


};
