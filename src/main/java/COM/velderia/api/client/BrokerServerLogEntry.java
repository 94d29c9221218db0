/*
 * Turns a server reply string into an array of log entries and renders each entry as text.
 * parseInfos walks one position index across the reply: a leading count, then for each entry a
 * time stamp, a type letter, a message id and a quoted text. toString fills shared format strings
 * from the bundle in BrokerException._rb on first use, picks one by entry_type and substitutes the
 * entry's own fields into it.
 */
package COM.velderia.api.client;

import java.util.Date;
import java.util.MissingResourceException;
import java.util.Vector;

public class
BrokerServerLogEntry
{
    // toString booster
    private static String LOG_ENTRY_UNKNOWN_STRING = null;
    private static String LOG_ENTRY_INFO_STRING = null;
    private static String LOG_ENTRY_WARNING_STRING = null;
    private static String LOG_ENTRY_ALERT_STRING = null;

    /**
     * Values stored in entry_type: parseInfos maps the letters a, i and w to 3, 1 and 2, and any
     * other letter to 0.
     */
    public static final int SERVER_LOG_MESSAGE_UNKNOWN = 0;
    public static final int SERVER_LOG_MESSAGE_INFO    = 1;
    public static final int SERVER_LOG_MESSAGE_WARNING = 2;
    public static final int SERVER_LOG_MESSAGE_ALERT   = 3;

    public BrokerDate time_stamp;
    public short entry_type;
    public short entry_msg_id;
    public String entry_msg_text;

    static BrokerServerLogEntry[]
    parseInfos (String reply_string)
        throws BrokerException
    {
        int pos = 0, end;
        int size, stamp;
        char type;
        pos = 0;
        // The first field is the entry count; after each field, pos moves to one past its end
        // index, where the next field begins.
        end = BrokerConnection.findNumericParamEnd (reply_string, pos);
        size = BrokerConnection.parseNumberFromString(reply_string, pos, end);
        pos = end + 1;

        BrokerServerLogEntry entries[] = new BrokerServerLogEntry[size];

        for (int i = 0; i < size; i++) {
            entries[i] = new BrokerServerLogEntry();
            end = BrokerConnection.findNumericParamEnd (reply_string, pos);
            stamp = BrokerConnection.
                parseNumberFromString (reply_string, pos, end);
            pos = end + 1;

            // Widening stamp to long before multiplying keeps seconds-to-milliseconds from
            // overflowing int: 3,000,000 s becomes 3,000,000,000 ms, above the int maximum of
            // 2,147,483,647.
            entries[i].time_stamp =
                new BrokerDate (new Date ((long) stamp * 1000), false);

            /* skip spaces */
            while (reply_string.charAt(pos) == ' ')
                pos++;

            // Because the letter is lowercased first, 'W' and 'w' both give
            // SERVER_LOG_MESSAGE_WARNING.
            type = reply_string.charAt(pos);
            type = Character.toLowerCase(type);
            pos++;

            switch (type) {
                case 'a':
                    entries[i].entry_type = SERVER_LOG_MESSAGE_ALERT;
                    break;
                case 'i':
                    entries[i].entry_type = SERVER_LOG_MESSAGE_INFO;
                    break;
                case 'w':
                    entries[i].entry_type = SERVER_LOG_MESSAGE_WARNING;
                    break;
                default:
                    entries[i].entry_type = SERVER_LOG_MESSAGE_UNKNOWN;
                    break;
            }
            // Text after the type letter is skipped up to the next '#'; if none remains, charAt
            // throws StringIndexOutOfBoundsException.
            while (reply_string.charAt(pos) != '#')
                pos++;
            ++pos;

            end = BrokerConnection.findNumericParamEnd (reply_string, pos);
            // The id is narrowed to short, so 32768 becomes -32768.
            entries[i].entry_msg_id = (short)
                BrokerConnection.parseNumberFromString (reply_string, pos, end);
            pos = end + 1;

            // end is found before parsing because the parser gets only the start position; pos
            // then moves past the closing quote.
            end = BrokerConnection.findQuotedStringEnd (reply_string, pos);

            entries[i].entry_msg_text =
		BrokerConnection.
		    parseQuotedStringFromString (reply_string, pos);

            pos = end + 1;
        }
        return entries;
    }
        

    @Override
    public String
    toString ()
    {
	// Once the unknown-type string has loaded, no later call loads again; a missing key leaves
	// that string and all later ones null.
	if (BrokerServerLogEntry.LOG_ENTRY_UNKNOWN_STRING == null &&
					BrokerException._rb != null) {
	    try {
	    BrokerServerLogEntry.LOG_ENTRY_UNKNOWN_STRING =
	    BrokerException._rb.getString("SERVER_LOG_ENTRY_UNKNOWN");
	    BrokerServerLogEntry.LOG_ENTRY_INFO_STRING =
	    BrokerException._rb.getString("SERVER_LOG_ENTRY_INFO");
	    BrokerServerLogEntry.LOG_ENTRY_WARNING_STRING =
	    BrokerException._rb.getString("SERVER_LOG_ENTRY_WARNING");
	    BrokerServerLogEntry.LOG_ENTRY_ALERT_STRING =
	    BrokerException._rb.getString("SERVER_LOG_ENTRY_ALERT");
	    } catch (MissingResourceException e) {
	    }
	}

        // figure out the format string
        String format_string;
        // The literal cases 1, 2 and 3 are the INFO, WARNING and ALERT codes; any other value uses
        // the unknown-type format.
        switch (entry_type) {
        case 1:
            format_string = LOG_ENTRY_INFO_STRING;
            break;
        case 2:
            format_string = LOG_ENTRY_WARNING_STRING;
            break;
        case 3:
            format_string = LOG_ENTRY_ALERT_STRING;
            break;
        default:
            format_string = LOG_ENTRY_UNKNOWN_STRING;
            break;
        }

        Vector tokens = BrokerFormat.preparse (format_string);

        StringBuffer sbuf = new StringBuffer();
        for (int t = 0; t < tokens.size(); t++) {
            BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
            // A reference to time_stamp, entry_msg_id or entry_msg_text is replaced by that field,
            // any other reference adds nothing, and literal tokens are copied unchanged.
            if (token.isReference()) {
 	       String field = token.getValue ();
	       if (field.equals("time_stamp"))
                   sbuf.append(time_stamp.toString());
               else
                   if (field.equals("entry_msg_id"))
                       sbuf.append(String.valueOf(entry_msg_id));
                   else
                       if (field.equals("entry_msg_text"))
                           sbuf.append(entry_msg_text);
            } else
                sbuf.append(token.getValue());
        }
        
        return sbuf.toString();

    }
}
