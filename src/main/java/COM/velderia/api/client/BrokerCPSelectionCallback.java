package COM.velderia.api.client;

/**
 * Lets the publisher pick a cluster client from the BrokerInfo candidates, with one overload for a
 * single event and one for an array.
 */
public interface BrokerCPSelectionCallback
{
    // this call back will be called to choose the cluster client
    // that a single event is to be sent through.

    public int chooseClusterClient(
            BrokerClusterPublisher brokerClusterPublisher,
            BrokerEvent event, // containing data send by the publisher
            BrokerInfo clusterClients[], //clusterClients
            Object clientData
            // the data associated with this callback during callback registration
   );

    // this call back will be called to choose the cluster client
    // that several events are to be sent through.

    public int chooseClusterClient(
            BrokerClusterPublisher brokerClusterPublisher,
            BrokerEvent events[], // containing data send by the publisher
            BrokerInfo clusterClients[], //clusterClients
            Object clientData
            // the data associated with this callback during callback registration
   );


};
