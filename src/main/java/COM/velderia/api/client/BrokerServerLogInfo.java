/*
 * Parses a reply of three numbers in order, an entry count and then the first and last entry time
 * stamps in seconds, into one BrokerServerLogInfo.
 */
package COM.velderia.api.client;

import java.util.Date;

public class
BrokerServerLogInfo
{
    public int num_entries;
    public BrokerDate first_entry;
    public BrokerDate last_entry;

    static BrokerServerLogInfo
    parseInfo (String reply_string)
        throws BrokerException
    {
        int pos = 0, end;
        int first_time_stamp, last_time_stamp;

        BrokerServerLogInfo info = new BrokerServerLogInfo();

        end = BrokerConnection.findNumericParamEnd (reply_string, pos);
        info.num_entries = BrokerConnection.
            parseNumberFromString (reply_string, pos, end);
        pos = end + 1;

        end = BrokerConnection.findNumericParamEnd (reply_string, pos);
        first_time_stamp = BrokerConnection.
            parseNumberFromString (reply_string, pos, end);
        pos = end + 1;

        // Widening to long before the multiply by 1000 lets 3,000,000 s become 3,000,000,000 ms
        // without int overflow; the last stamp is converted the same way.
        info.first_entry =
            new BrokerDate(new Date ((long) first_time_stamp * 1000), false);

        end = BrokerConnection.findNumericParamEnd (reply_string, pos);
        last_time_stamp = BrokerConnection.
            parseNumberFromString (reply_string, pos, end);
        pos = end + 1;

        info.last_entry =
            new BrokerDate(new Date ((long) last_time_stamp * 1000), false);

        return info;
    }
}
