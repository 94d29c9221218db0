package COM.velderia.api.client.ssl;

/**
  * This interface provides the mechanisms for setting up sockets with SSL as
  * well as for managing the keys required.
  *
  * The sequencing required for operating an SSL socket is essentially as
  * follows:
  *
  * 1.  Create an SSL context, or obtain one that has
  *     already been created.
  *     <code><b>
  *     ctx.createContext()</b></code>
  *
  * 2.  Unlock the SSL context.
  *     <code><b>
  *     ctx.modifyPassword()</b></code>
  *
  * 3.  Select the DN to use for encryption (i.e., to provide a public cert).
  * 4.  Create an SSL socket, or obtain a created one.
  *     <code><b>
  *     awSocket.createClientSocket()</b></code>
  *
  * 5.  Use the socket in whatever way desired (read/write.)
  * 6.  Close the socket when done with it.
  *     <code><b>
  *     awSocket.closeSocket()</b></code>
  *
  * 7.  Close the SSL context when done with it.
  *     <code><b>
  *     awSocket.destroyContext()</b></code>
     
*/
public interface AwSSL
{
// Constants for use in setting up "options" when 
// creating a client socket.

/** Client requires server authentication
  */
    public static final int CLIENT_WANTS_SERVER_AUTHENTICATID = 0x0001;
    
/** Client will allow server to authenticate client if server chooses
  * to do so.
  */
    public static final int CLIENT_WANTS_CLIENT_AUTHENTICATED = 0x0002;
    
/** Client will allow communication in clear text (no encryptiong) 
  * if needed.
  */
    public static final int CLIENT_WANTS_CLEARTEXT_CONNECTION = 0x0004;
   
/**
  * Create an SSL context from the specified configuration file and
  * password with which to decrypt it.
  *
  * This is required prior to creating an SSL socket.  The 
  * resulting context may be used repetitively.
  */ 
    long createContext(String config_path, byte[] password)
	throws RuntimeException;

/** Get rid of the specified context.
  */
    void destroyContext(long context);

/** Returns whether or not this is an export library 
  */
    boolean isExportLibrary(); 

/**Change the password that is used to encrypt the config file
  *
  * The old password provided is also used to decrypt the config
  * file.
  * 
  * If any function requiring password usage has been called
  * with other than a null password, this method must be invoked
  * before any other method is invoked on the context.
  */
    boolean modifyPassword(long context, byte[] password)
	throws RuntimeException;

/** Returns the dn's for which public certs are available.
  */
    String[] getDnList(long context)
	throws RuntimeException;

/** Returns the dn's for which trusted roots are available.
  */
    String[] getTRList(long context)
	throws RuntimeException;

/** Get specified DN certificate.
  * This is useful for retrieving a cert and then setting it
  * into a socket for authentication 
  */
    AwSSLCertificate getCertificateForDn (long context, String dn)
	throws RuntimeException;

/** Selects a DN to use for encryption. 
  *
  * Initially, the first DN in file is selected.
  */
    boolean selectEncryptionDn(long context, String dn)
	throws RuntimeException;
	    
/** Tests if requested dn is available.
  */
    boolean isDnAvailable(long context, String dn)
	throws RuntimeException;

/**
  * Create an AwSSLSocketInfo object for the specified parameters.
  * The server_cert input argument is used if the server requires
  * client authentication as provided by the option flags.
  *
  * For all functionality, subsequent interaction with the socket
  * using read and write is exactly as is currently the case.
  */
    AwSSLSocketInfo createClientSocket (	long context,
						int options,
						String host_name, int port,
						int timeout)
	throws RuntimeException;
    
/** Tell us we're closing the socket
  */
    void closeSocket(long socket)
	throws RuntimeException;

/** returns the actual data itself
  */
    byte[] read(long socket, int max_len) 
	throws RuntimeException; 
      
/** When writing, indicate how many bytes we're sending. The return value
  * is the number of bytes successfully written.
  */
    public int write (long socket, byte[] dataToWrite )
	throws RuntimeException;
	
/** Is there any data available? Returns -1 for error, 0 for no data 
  * available, number of bytes available for more than zero.
  */
    int isMoreDataAvailable(long socket)
	throws RuntimeException; 
	
/** Returns the other side's 'identity' (if it has one).
  */
    AwSSLCertificate getOtherPartysCertificate(long socket)
	throws RuntimeException;
      
/** Returns status information relating to authentication and encryption.
  */
    AwSSLSecurityInfo getSecurityInfo(long socket)
	throws RuntimeException;
}
