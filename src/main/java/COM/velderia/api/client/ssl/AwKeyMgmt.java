package COM.velderia.api.client.ssl;

/**<b>This class is SUPERSEDED by the AwSSL class that accomplishes the same
  * tasks more consistently.</b>
  */
public interface AwKeyMgmt
{
/** Create a key management util from the specified config file and 
  * password to be used to decrypt the configuration.
  */
    long createKeyManagementUtil( String config_path, byte[] password )
	throws RuntimeException;   

/** Destroy this key management util, freeing up it's resources
  */
    void destroyUtil( long util );    

/**Change the password that is used to encrypt the config file
  */
    boolean modifyPassword( long util, byte[] password )
	throws RuntimeException;

/** Generate a public/private key pair. Specify the distinguished name
  * for the subject and the number of bits in the keys.
  * algorithm_name should be &quot;rsa&quot;.
  */
    boolean generateKeyPair( long util, String subject_dn, int num_bits,
			    			String algorithm_name )
	throws RuntimeException;

/** Send a certificate request for this key pair. The
  * resulting certificate from the marketspace is to be 
  * inserted back into the util. 
  */
    boolean receiveCertificate( long util, String certificate ) 
	throws RuntimeException;

/** Copy the keypairs of the identity from the "from" location and 
  * insert them at the "to" location.
  */
    boolean copyKeyPairs(	long util, String to_id, byte[] password, 
				String from_id, boolean protect)
	throws RuntimeException;

/** Delete the named keypairs and associated certificates.
  */
    boolean deleteKeyPair( long util, String certificate_dn )
	throws RuntimeException;
/**	 
  * Save this public key certificate.
  */
    boolean installTrustedRoot( long util, String cert )
	throws RuntimeException;

/** Delete the specified trusted root. Return status of call.
  */
    boolean deleteTrustedRoot( long util, String dn )
	throws RuntimeException;      

/** Returns an array of public key certificates for the specified
  * party's public key identifier.
  */
    AwSSLCertificate[] getListOfPublicKeys( long util, String dn )
	throws RuntimeException;

/** Return the distinguished names of this util's server certificates
  * (as strings). Zero length indicates there are no certificates.
  */
    String[] getListOfPublicKeyDNs( long util )
	throws RuntimeException;

/** Return the distinguished names of this util's trusted roots (as 
  * strings).   Zero length indicates there are no certificates.
  */
    String[] getListOfTrustedRootDNs( long util )
	throws RuntimeException;
}
