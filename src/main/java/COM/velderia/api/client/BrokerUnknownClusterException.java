package COM.velderia.api.client;

/** An exception that is thrown by methods when the named cluster does not
    exist or is inaccessible.
 */
public class BrokerUnknownClusterException extends BrokerException
{
        private String cluster_name = "";

        BrokerUnknownClusterException( int ex_id, int minor )
    {
            super( ex_id, 297, minor );
    }

        BrokerUnknownClusterException( int ex_id, int minor, String cluster )
    {
            super( ex_id, 297, minor );
            cluster_name = cluster;
    }

        /**
         * Writes the cluster name into "cluster_name"; it is empty when the two-argument
         * constructor was used, and set failures are ignored.
         */
        void fillEvent( BrokerEvent e )
    {
            try {
                    e.setUCStringField( "cluster_name", cluster_name );
            }
            catch ( BrokerException ex ) {}
    }
}
