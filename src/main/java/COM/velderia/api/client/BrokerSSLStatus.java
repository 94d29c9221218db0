/*
 * Represents an SSL status and level as integer codes and converts between reply strings, codes
 * and localized text. createFromString maps the status words to 0, -1, -2 or -3 and the level
 * words to 0, 1 or 2. toString maps those codes back to label strings loaded once from
 * BrokerException._rb. The error string is read and printed only when the status is -1.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
* SSL status and level information.
*/

public class BrokerSSLStatus {

    // Class variables initialized in toString() with internationalized strings.

    private static String SSL_STATUS_STRING = null;
    private static String SSL_ENABLED_STRING = null;
    private static String SSL_ERROR_STRING = null;
    private static String SSL_DISABLED_STRING = null;
    private static String SSL_NOT_SUPPORTED_STRING = null;
    private static String SSL_UNKNOWN_STRING = null;
    private static String SSL_LEVEL_STRING = null;
    private static String SSL_DOMESTIC_STRING = null;
    private static String SSL_EXPORT_STRING = null;
    private static String SSL_ERROR_DETAIL_STRING = null;

    /**
     * 0 prints as enabled, -1 as error, -2 as disabled and -3 as not supported; any other value
     * prints as unknown.
     */
    public int status;
    /**
     * 1 prints as export and 2 as domestic; any other value prints as unknown.
     */
    public int level;
    public String error_string;

    public BrokerSSLStatus(){

    }

    public BrokerSSLStatus( int new_status, int new_level, String new_error_string ){

        status = new_status;
        level = new_level;
        error_string = new_error_string;

    }

    public String toString(){
        StringBuffer buf = new StringBuffer();

        // Labels load once, only while SSL_STATUS_STRING is null and the bundle exists. A key
        // missing after the first leaves its label null, and a null label prints as "null".
        if ( SSL_STATUS_STRING == null && BrokerException._rb != null ) {
            try {
                SSL_STATUS_STRING = BrokerException._rb.getString( "SSL_STATUS_STRING" );
                SSL_ENABLED_STRING = BrokerException._rb.getString( "SSL_ENABLED_STRING" );
                SSL_ERROR_STRING = BrokerException._rb.getString( "SSL_ERROR_STRING" );
                SSL_DISABLED_STRING = BrokerException._rb.getString( "SSL_DISABLED_STRING" );
                SSL_NOT_SUPPORTED_STRING = BrokerException._rb.getString( "SSL_NOT_SUPPORTED_STRING" );
                SSL_UNKNOWN_STRING = BrokerException._rb.getString( "SSL_UNKNOWN_STRING" );

                SSL_LEVEL_STRING = BrokerException._rb.getString( "SSL_LEVEL_STRING" );
                SSL_DOMESTIC_STRING = BrokerException._rb.getString( "SSL_DOMESTIC_STRING" );
                SSL_EXPORT_STRING = BrokerException._rb.getString( "SSL_EXPORT_STRING" );
                SSL_ERROR_DETAIL_STRING = BrokerException._rb.getString( "SSL_ERROR_DETAIL_STRING" );
            } catch ( MissingResourceException e ) {
                // Ignore this exception.  It is too late to do anything about it.
            }
        }

        buf.append( SSL_STATUS_STRING + " = " );

        switch ( status ) {
            case 0:
                buf.append( SSL_ENABLED_STRING );
                break;

            case -2:
                buf.append( SSL_DISABLED_STRING );
                break;

            case -3:
                buf.append( SSL_NOT_SUPPORTED_STRING );
                break;

            case -1:
                buf.append( SSL_ERROR_STRING );
                break;

            default:
                buf.append( SSL_UNKNOWN_STRING );
                break;
        }

        // The numeric code follows the label. For example, status -2 prints the disabled label,
        // then "(-2), ".
        buf.append( "(" + status + "), " );

        // Level is left out when SSL is not supported (-3).
        if ( status != -3 ) {
            buf.append( SSL_LEVEL_STRING + " = " );

            switch ( level ) {
                case 1:
                    buf.append( SSL_EXPORT_STRING );
                    break;

                case 2:
                    buf.append( SSL_DOMESTIC_STRING );
                    break;

                default:
                    buf.append( SSL_UNKNOWN_STRING );
                    break;
            }
            buf.append( "(" + level + ")" );

        }

        // Only an error status shows the detail. A null error_string prints inside the quotes as
        // "null".
        if ( status == -1 ) {
            buf.append( " " + SSL_ERROR_DETAIL_STRING + " = \"" + error_string + "\"" );
        }

        return buf.toString();
    }

    // Unpacks a BrokerSSLStatus directly from a packed protocol string.
    // The fields are read in protocol order: status, level and, on error, the error string.

    static BrokerSSLStatus createFromString( String protocol_string ) {

        BrokerSSLStatus ssl_status;

        int pos = 0;
        int end;

        ssl_status = new BrokerSSLStatus();

        end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
        String s = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );
        pos = end + 1;

        // The first quoted field is the status word. "disabled" and "stopped" both become -2, and
        // any unrecognized word becomes -1, which toString treats as an error.
        if ( s.equals( "enabled" ) )
            ssl_status.status = 0;
        else if ( s.equals( "disabled" ) )
            ssl_status.status = -2;
        else if ( s.equals( "stopped" ) )
            ssl_status.status = -2;
        else if ( s.equals( "nosupport" ) )
            ssl_status.status = -3;
        else
            ssl_status.status = -1;

        end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
        String l = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );
        pos = end + 1;

        // The second quoted field is the level word. Anything other than the two known words
        // becomes 0, which toString prints as unknown.
        if ( l.equals( "usdomestic" ) )
            ssl_status.level = 2;
        else if ( l.equals( "usexport" ) )
            ssl_status.level = 1;
        else
            ssl_status.level = 0;

        // A third quoted field is read only for an error status. An empty result is stored as
        // null; otherwise it is converted with stringFromANSI.
        if ( ssl_status.status == -1 ) {
            end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
            ssl_status.error_string = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );
            if ( ssl_status.error_string != null ) {
                if ( ssl_status.error_string.length() == 0 )
                    ssl_status.error_string = null;
                else
                    ssl_status.error_string = BrokerEvent.stringFromANSI( ssl_status.error_string );
            }
        }

        return ssl_status;
    }
}
