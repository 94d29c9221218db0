/*
 * Holds a certificate's subject and issuer names, status, serial number and validity dates, and
 * renders them as an indented text block. The fields are set either directly or from an
 * AwSSLCertificate. toString takes its labels from BrokerException._rb once and caches them in
 * static fields shared by every instance. If the bundle is absent, the labels stay null and print
 * as "null".
 */
package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLCertificate;

import java.util.Date;
import java.util.MissingResourceException;

/**
* SSL certificate information.
*/

public class BrokerSSLCertificate {

    // Class variable initialized in toString() with internationalized strings.

    private static String SSL_CERT_STRING = null;
    private static String SSL_SESS_DN_STRING = null;
    private static String SSL_ISSUER_DN_STRING = null;
    private static String SSL_CERT_STATUS_STRING = null;
    private static String SSL_SERIAL_NUM_STRING = null;
    private static String SSL_CERT_BEGINDATE_STRING = null;
    private static String SSL_CERT_ENDDATE_STRING = null;


    public String distinguished_name;
    public String issuer_distinguished_name;
    public String status;
    public String serial_number;
    public BrokerDate begin_date;
    public BrokerDate end_date;


    public BrokerSSLCertificate(){

    }

    public BrokerSSLCertificate( String new_distinguished_name, String new_issuer_distinguished_name, String new_status,String new_serial_number, BrokerDate new_begin_date,  BrokerDate new_end_date ) {

        distinguished_name = new_distinguished_name;
        issuer_distinguished_name = new_issuer_distinguished_name;
        status = new_status;
        serial_number = new_serial_number;
        begin_date = new_begin_date;
        end_date = new_end_date;
    }

    // Certificate dates are given in seconds.
    BrokerSSLCertificate( AwSSLCertificate cert ) {
        // The certificate gives its dates in whole seconds. They are widened to long before
        // multiplying by 1000, so a value of 2000000000 becomes 2000000000000 ms instead of
        // overflowing int.
        distinguished_name = cert.getServerDn();
        issuer_distinguished_name = cert.getIssuerDn();
        status = cert.getStatus();
        serial_number = cert.getSerial();
        begin_date = new BrokerDate( new Date( ( (long)cert.getBeginDate())*1000 ),false);
        end_date = new BrokerDate( new Date( ( (long)cert.getEndDate() )*1000 ),false);
    }

    public String toString(){
        // Delegates with indent level 0, so the block starts at the left margin.
        return toString( 0 );
    }

    public String toString( int indent_level ){
        StringBuffer buf = new StringBuffer();

        // The lookup runs only while SSL_CERT_STRING is null and the bundle exists. Once the first
        // key has loaded, later calls skip this block, so a later key that was missing leaves its
        // label null for good.
        if ( ( SSL_CERT_STRING == null ) && ( BrokerException._rb != null ) ) {
            try {
                SSL_CERT_STRING = BrokerException._rb.getString( "SSL_CERT_STRING" );
                SSL_SESS_DN_STRING = BrokerException._rb.getString( "SSL_SESS_DN_STRING" );
                SSL_ISSUER_DN_STRING = BrokerException._rb.getString( "SSL_ISSUER_DN_STRING" );
                SSL_CERT_STATUS_STRING = BrokerException._rb.getString( "SSL_CERT_STATUS_STRING" );
                SSL_SERIAL_NUM_STRING = BrokerException._rb.getString( "SSL_SERIAL_NUM_STRING" );
                SSL_CERT_BEGINDATE_STRING = BrokerException._rb.getString( "SSL_CERT_BEGINDATE_STRING" );
                SSL_CERT_ENDDATE_STRING = BrokerException._rb.getString( "SSL_CERT_ENDDATE_STRING" );
            } catch ( MissingResourceException e ) {
                // Ignore this exception.  It is too late to do anything about it.
            }
        }

        // The opening and closing braces sit at indent_level, and each entry goes one level
        // deeper.
        BrokerPacked.indentString( buf, indent_level );
        buf.append( SSL_CERT_STRING + " = {" );

        // The issuer name is printed only when the subject name is also present, so a certificate
        // with just an issuer shows no name lines.
        if ( distinguished_name != null ) {
            BrokerPacked.indentString( buf, indent_level + 1 );
            buf.append( SSL_SESS_DN_STRING + " = \"" );
            // Both names go through appendEscaped, while the status and serial number below are
            // appended without escaping.
            BrokerPacked.appendEscaped( buf, distinguished_name );
            buf.append( "\";" );

            if ( issuer_distinguished_name != null ) {
                BrokerPacked.indentString( buf, indent_level + 1 );
                buf.append( SSL_ISSUER_DN_STRING + " = \"" );
                BrokerPacked.appendEscaped( buf, issuer_distinguished_name );
                buf.append( "\";" );
            }
        }

        if ( status != null ) {
            BrokerPacked.indentString( buf, indent_level + 1 );
            buf.append( SSL_CERT_STATUS_STRING + " = \"" );
            buf.append( status );
            buf.append( "\";" );
        }

        if ( serial_number != null ) {
            BrokerPacked.indentString( buf, indent_level + 1 );
            buf.append( SSL_SERIAL_NUM_STRING + " = \"" );
            buf.append( serial_number );
            buf.append( "\";" );
        }

        // Dates use BrokerDate.toString, and a null date drops its line entirely.
        if ( begin_date != null ) {
            BrokerPacked.indentString( buf, indent_level + 1 );
            buf.append( SSL_CERT_BEGINDATE_STRING + " = \"" );
            buf.append( begin_date.toString() );
            buf.append( "\";" );
        }
        if ( end_date != null ) {
            BrokerPacked.indentString( buf, indent_level + 1 );
            buf.append( SSL_CERT_ENDDATE_STRING + " = \"" );
            buf.append( end_date.toString() );
            buf.append( "\";" );
        }

        BrokerPacked.indentString( buf, indent_level );
        buf.append( "};" );

        return buf.toString();
    }

}
