package COM.velderia.api.client.ssl;

/** This class allows direct access to the native implementation of the
  * AwSSL interface.
  */
public class AwSSLNative implements AwSSL
{
    /**
     * Loading the library at class initialization puts it in place before any native method below
     * can be called.
     */
    static
    {
        // If awssl61jn is not on java.library.path, class initialization fails with
        // UnsatisfiedLinkError and later uses of the class throw NoClassDefFoundError. The long
        // arguments below are the handles from createContext and createClientSocket.
        System.loadLibrary("awssl61jn");
    }
    
/** See AwSSL.createContext().
  */
    public native long createContext(String config_path, byte[] password)
	throws RuntimeException;

/** See AwSSL.destroyContext().
  */
    public native void destroyContext(long context);

/** See AwSSL.isExportLibrary().
  */
    public native boolean isExportLibrary();

/** See AwSSL.modifyPassword().
  */
    public native boolean modifyPassword(long context, byte[] password)
	throws RuntimeException;

/** See AwSSL.getDnList().
  */
    public native String[] getDnList (long context)
	throws RuntimeException;

/** See AwSSL.getTRList().
  */
    public native String[] getTRList (long context)
	throws RuntimeException;

/** See AwSSL.getCertificateForDn().
  */
    public native AwSSLCertificate getCertificateForDn(long context, String dn)
	throws RuntimeException;
	    	    
/** See AwSSL.selectEncryptionDn().
  */
    public native boolean selectEncryptionDn(long context, String dn)
	throws RuntimeException;
	
/** See AwSSL.isDnAvailable().
  */
    public native boolean isDnAvailable(long context, String dn)
	throws RuntimeException;
	
/** See AwSSL.createClientSocket().
  */
    public native AwSSLSocketInfo createClientSocket (	long context,
							int options,
							String host_name, 
							int port,
							int timeout )
	throws RuntimeException;

/** See AwSSL.closeSocket().
  */
    public native void closeSocket (long socket)
	throws RuntimeException;

/** See AwSSL.read().
  */
    public native byte[] read(long socket, int max_len) 
	throws RuntimeException; 

/** See AwSSL.write().
  */
    public native int write (long socket, byte[] dataToWrite )
	throws RuntimeException;
	
/** See AwSSL.isMoreDataAvailable().
  */
    public native int isMoreDataAvailable(long socket)
	throws RuntimeException; 
	
/** See AwSSL.getOtherPartysCertificate().
  */
    public native AwSSLCertificate getOtherPartysCertificate(long socket)
	throws RuntimeException;

/** See AwSSL.getSecurityInfo().
  */
    public native AwSSLSecurityInfo getSecurityInfo(long socket)
	throws RuntimeException;

}
