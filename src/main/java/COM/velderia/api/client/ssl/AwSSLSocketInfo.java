package COM.velderia.api.client.ssl;

/**   This structure, or handle, holds the socket object and authentication
  * certificate. There are methods for accesing the contents of the members.
  */
public class AwSSLSocketInfo
{
/** The opaque pointer to the implementation of the SSL socket
  */
    private long 		socket = -1;

/** If available, this is the authentication certificate provided to the
  * server from the client. The calling program may apply any rules it
  * cares to apply to the certificate data.
  * */
    private AwSSLCertificate	certificate;


    /**
     * The constructor always overwrites the -1 field default, so getClientSocket returns exactly
     * the handle passed in.
     */
    public AwSSLSocketInfo (	    long socketin,
				    AwSSLCertificate certificateIn)
{
	socket = socketin;
	// May be null when no certificate was available.
	certificate = certificateIn;
}

	
/**   Return the contents member, socket.
  */
    public long getClientSocket()
 {
	return socket;
}


/**   Return the certificate held by this socket info.
  */
    public AwSSLCertificate getCertificate()
{
	return certificate;
}
}
