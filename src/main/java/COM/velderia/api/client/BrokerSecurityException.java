/*
 * Security exception that always passes 114 as the middle constructor argument to BrokerException
 * and keeps a host name, or an empty string when none is given. fillEvent writes that name into
 * the event as "cert_file" when the minor code is 1389 and as "host" otherwise, ignoring any
 * failure to set the field.
 */
package COM.velderia.api.client;

/**
 * Exception for security errors; carries the host or certificate file name.
 */

public class BrokerSecurityException  extends BrokerException {

    private String host;

    BrokerSecurityException( int ex_id, int minor ) {
        super( ex_id, 114, minor );
        host = "";
    }

    BrokerSecurityException( int ex_id, int minor, String host_name ) {
        super( ex_id, 114, minor );
        host = host_name;
    }

    void fillEvent( BrokerEvent event ) {
        try {
            if (getMinorCode() == 1389 ) {
                event.setUCStringField( "cert_file", host );
            } else {
                event.setUCStringField( "host", host );
            }
        } catch ( BrokerException ex ) {
        }
    }
}
