/*
 * Groups the SSL settings of one connection: certificate file, password, distinguished name,
 * encryption flag and access label hint. Neither constructor sets context or client_socket, so
 * they keep their defaults of 0 and null.
 */
package COM.velderia.api.client;

import COM.velderia.api.client.ssl.AwSSLSocketInfo;

/**
* SSL related fields for a connection.
*/

public class BrokerSSLInfo {

    // SSL settings

    boolean encrypted;
    String cert_file;
    String password;
    String dist_name;
    String access_label_hint;
    long context;

    // Client socket information.

    AwSSLSocketInfo client_socket;

    BrokerSSLInfo() {
    };

    BrokerSSLInfo( String new_cert_file, String new_password, String new_dist_name, boolean is_encrypted, String hint ) {
        cert_file = new_cert_file;
        password = new_password;
        dist_name = new_dist_name;
        encrypted = is_encrypted;
        access_label_hint = hint;
    }
}
