/*
 * Collects a copy of each event it is handed into events, counting them in num, and sets done from
 * whether the latest event is the last reply. Once timeout is set, events are ignored. A copy that
 * fails with BrokerException is skipped and not counted.
 */
package COM.velderia.api.client;

public class BrokerCBWait
    implements BrokerCallback
{
    public boolean      done = false;
    public boolean      timeout = false;
    public int          num;
    public BrokerEvent  events[] = new BrokerEvent[10];

    BrokerCBWait()
    {
    }

    public boolean handleBrokerEvent(BrokerClient client, BrokerEvent obj,
                                     Object client_data)
    {

        // once we've timed out, we're not interested in any more events
        if (timeout)
            return (true);

        // When the array is full it grows by ten slots, e.g. num 10 with length 10 gives length
        // 20.
        if (num >= events.length) {
            BrokerEvent new_array[] = new BrokerEvent[num + 10];
            System.arraycopy(events, 0, new_array, 0, events.length);
            events = new_array;
        }

        try {
            // keep a copy of the event
            events[num] = new BrokerEvent(obj);
            num++;
        }
        catch (BrokerException x) { }

        done = obj.isLastReply();

        return (false);
    }
}
