/*
 * Binds every AwKeyMgmt operation to a native method in a JNI library loaded when the class
 * initializes, so all behavior lives in that library. The long returned by createKeyManagementUtil
 * is the util handle the other methods take, and destroyUtil releases it.
 */
package COM.velderia.api.client.ssl;

/**<b>This class is SUPERSEDED by the AwSSL class that accomplishes the same
  * tasks more consistently.</b>
  */
  public class AwKeyMgmtNative implements AwKeyMgmt
{
    /**
     * Runs once before any native method can be linked; if loading fails, initialization throws
     * and the class is unusable.
     */
    static
    {
        // The name is mapped to a platform file name and searched on java.library.path.
        System.loadLibrary("awssl40jn");
    }
  
    public native long	createKeyManagementUtil( String config_path, byte[] password )
							throws RuntimeException;
    public native void	destroyUtil( long util );
    public native boolean	modifyPassword( long util, byte[] password )
							throws RuntimeException;
    public native boolean generateKeyPair( long util, String subject_dn,
					    int num_bits, String algo_name)
						throws RuntimeException;
    public native boolean 	receiveCertificate( long util, String certificate )
							throws RuntimeException;
    public native boolean	copyKeyPairs( long util, String to_id, byte[] password, String from_id, boolean protect)
							throws RuntimeException;
    public native boolean	deleteKeyPair( long util, String certificate_dn )
							throws RuntimeException;
    public native boolean	installTrustedRoot( long util, String cert )
							throws RuntimeException;
    public native boolean	deleteTrustedRoot( long util, String dn )
							throws RuntimeException;
    public native AwSSLCertificate[]	getListOfPublicKeys( long util, String dn )
							throws RuntimeException;
    public native String[]	getListOfPublicKeyDNs( long util )
							throws RuntimeException;
    public native String[]	getListOfTrustedRootDNs( long util )
							throws RuntimeException;   
}
