/*
 * Plain holder for one callback registration: client and connection, session id, optional sub id
 * and tag each paired with a has_ flag, the callback object and its client data.
 */
package COM.velderia.api.client;

// Registration data for one broker callback.

public class BrokerCBData
{
    public BrokerClient           client;
    public BrokerConnection       conn;
    public int                    sess_id;
    public boolean                has_sub_id;
    public int                    sub_id;
    public boolean                has_tag;
    public boolean                cancel_when_done; // cancel callback when done
    public int                    tag;
    public BrokerCallback         obj;
    public Object                 client_data;

    BrokerCBData()
    {
    }
}
