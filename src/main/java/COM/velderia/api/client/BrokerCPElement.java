/*
 * Describes one broker a cluster publisher can use. It copies host, port, broker name and
 * territory from the broker thread it is built from, and derives cached name strings from them.
 * retry_count holds retry bookkeeping, and the thread link can be cleared while the element is
 * kept.
 */
package COM.velderia.api.client;

class BrokerCPElement
{
    private String cname = "BCE";

    public int retry_count = 0;
    public boolean idle = true;

    public BrokerCPThread thread;

    public String dispName = null;
    public String brkrName = null;
    public String brokerName = null;
    public String brokerHost = null;
    public int brokerPort = BrokerClient.default_port;
    public String hostName = null;
    public String terrName = null;

    //------------------------------------------------------------------------
    // BrokerCPElement()
    //------------------------------------------------------------------------

    public BrokerCPElement(BrokerCPThread _thread)
    {
        thread = _thread;
        idle = true;
        retry_count = 0;
        if ( thread != null )
        {
            brokerHost = thread.brokerHost;
            brokerPort = thread.brokerPort;
            brokerName = thread.brokerName;
            terrName = thread.terrName;
            // hostName takes the host:port form, and getAsBrokerInfo passes it on.
            hostName = brokerHost + ":" + brokerPort;
        }
    }

    //------------------------------------------------------------------------
    // getBrokerName()
    //------------------------------------------------------------------------

    String getBrokerName()
    {
        // broker names are in brokername@host:port format.
        if (brkrName == null)
            brkrName = brokerName + "@" + brokerHost + ":" + brokerPort;
        // The name is built once and cached, so later changes to brokerName, brokerHost or
        // brokerPort are not reflected; getDisplayName caches the same way.
        return brkrName;
    }

    //------------------------------------------------------------------------
    // getDisplayName()
    //------------------------------------------------------------------------

    String getDisplayName()
    {
        // display names use only the first label of the host name.
        if (dispName == null)
        {
            // The host is cut at the first dot only when that dot is past position 0. Host
            // alpha.beta with name b1 and port 5000 gives b1@alpha:5000, while a host with no dot
            // or a leading dot is kept whole.
            String dispHost = brokerHost.indexOf ( '.' ) > 0
                    ? brokerHost.substring( 0, brokerHost.indexOf ( '.' ))
                    : brokerHost;

            dispName = brokerName + "@" + dispHost + ":" + brokerPort;
        }
        return dispName;
    }

    //------------------------------------------------------------------------
    // getAsBrokerInfo()
    //------------------------------------------------------------------------

    BrokerInfo getAsBrokerInfo()
    {
        BrokerInfo b = new BrokerInfo(terrName,hostName,brokerName,null);
        return b;
    }

}
