/*
 * Holds SSL client settings and converts them to and from text. toString prints the certificate
 * file, password and distinguished name as an indented block, using localized labels cached in
 * static fields on the first call. createFromString reads three quoted strings from a protocol
 * reply in a fixed order.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
* SSL configuration: certificate file, password and distinguished names.
*/

public class BrokerSSLConfig {

    // Class variable initialized in toString() with internationalized strings.

    private static String SSL_CONFIG_STRING = null;
    private static String SSL_CERT_FILE_STRING = null;
    private static String SSL_PASSWORD_STRING = null;
    private static String SSL_DN_STRING = null;

    public String certificate_file;
    public String password;
    public String distinguished_name;
    public String issuer_distinguished_name;

    public BrokerSSLConfig(){

    }

    public BrokerSSLConfig( String cert_file, String password, String dist_name, String issuer_dist_name ) {

        certificate_file = cert_file;
        this.password = password;
        distinguished_name = dist_name;
        this.issuer_distinguished_name = issuer_dist_name;
    }

    public String toString(){
        return toString( 0 );
    }

    public String toString( int indent_level ){
        StringBuffer buf = new StringBuffer();

        // Same one-time lookup as the other SSL classes: it runs only while SSL_CONFIG_STRING is
        // null, so a key missing after the first leaves its label null.
        if ( ( SSL_CONFIG_STRING == null ) && ( BrokerException._rb != null ) ) {
            try {
                SSL_CONFIG_STRING = BrokerException._rb.getString( "SSL_CONFIG_STRING" );
                SSL_CERT_FILE_STRING = BrokerException._rb.getString( "SSL_CERT_FILE_STRING" );
                SSL_PASSWORD_STRING = BrokerException._rb.getString( "SSL_PASSWORD_STRING" );
                SSL_DN_STRING = BrokerException._rb.getString( "SSL_DN_STRING" );
            } catch ( MissingResourceException e ) {
                // Ignore this exception.  It is too late to do anything about it.
            }
        }

        // Unlike the certificate block, this block opens with preIndentString and ends with
        // BrokerPacked.newline.
        BrokerPacked.preIndentString( buf, indent_level );
        buf.append( SSL_CONFIG_STRING + " = {" );
        BrokerPacked.indentString( buf, indent_level + 1 );
        buf.append( SSL_CERT_FILE_STRING + " = \"" );
        // A null or empty value prints as an empty quoted string rather than being left out, so
        // each of the three lines always appears.
        if ( certificate_file != null && certificate_file.length() > 0 )
            BrokerPacked.appendEscaped( buf, certificate_file );
        buf.append( "\";" );
        BrokerPacked.indentString( buf, indent_level + 1 );
        buf.append( SSL_PASSWORD_STRING + " = \"" );
        if ( password != null && password.length() > 0 )
            BrokerPacked.appendEscaped( buf, password );
        buf.append( "\";" );
        BrokerPacked.indentString( buf, indent_level + 1 );
        buf.append( SSL_DN_STRING + " = \"" );
        if ( distinguished_name != null && distinguished_name.length() > 0 )
            BrokerPacked.appendEscaped( buf, distinguished_name );
        buf.append( "\";" );
        BrokerPacked.indentString( buf, indent_level );
        buf.append( "};" + BrokerPacked.newline );

        return buf.toString();
    }

    // Unpacks a BrokerSSLConfig directly from a packed protocol string.
    // The fields are read in protocol order: certificate file, distinguished name, issuer distinguished name.

    static BrokerSSLConfig createFromString( String protocol_string ){

        int pos = 0;
        int end;
        BrokerSSLConfig ssl_config = new BrokerSSLConfig();

        end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
        ssl_config.certificate_file = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );
        pos = end + 1;

        end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
        ssl_config.distinguished_name = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );
        pos = end + 1;

        // The last field needs no position advance, since nothing is read after it. password is
        // never set here and stays null.
        end = BrokerConnection.findQuotedStringEnd( protocol_string, pos );
        ssl_config.issuer_distinguished_name = BrokerConnection.parseQuotedStringFromString( protocol_string, pos );

        return ssl_config;
    }
}
