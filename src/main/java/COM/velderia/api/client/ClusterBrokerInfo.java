package COM.velderia.api.client;

/** This class provides information about a broker in a cluster.
 */

public class ClusterBrokerInfo
{
        /** The name of the cluster this broker is a member of */
        public String cluster_name;

        /** The name of the host that the broker runs on */
        public String broker_host;

        /** The name of the broker */
        public String broker_name;

        /** A description of the broker */
        public String description;

        /** Default constructor */
        public ClusterBrokerInfo()
    {
    }

        /** Explicit value constructor for the class
         * @param cluster the name of the cluster
         * @param host the name of the host the broker is running on
         * @param name the name of the broker
         * @param description a user assigned description of the broker
         */
        public ClusterBrokerInfo( String cluster, String host,
                              String name, String description )
    {
            cluster_name = cluster;
            broker_host = host;
            broker_name = name;
            this.description = description;
    }

        /**
         * The broker's territory name is used as the cluster name.
         */
        public ClusterBrokerInfo( BrokerInfo info )
    {
            cluster_name = info.territory_name;
            broker_host = info.broker_host;
            broker_name = info.broker_name;
            description = info.description;
    }

        /**
         * Converts element by element, keeping the order. A null array yields null, an empty array
         * yields an empty array, and a null element throws NullPointerException.
         */
        static ClusterBrokerInfo[] parseInfos( BrokerInfo[] brokerInfos )
        throws BrokerException
    {
            if( brokerInfos != null )
        {
                    ClusterBrokerInfo[] infos =
                            new ClusterBrokerInfo[brokerInfos.length];
                    for( int i = 0; i < brokerInfos.length; i++ )
            {
                            infos[i] = new ClusterBrokerInfo( brokerInfos[i] );
                    }
                    return infos;
                }
        return null;
    }
}
