package COM.velderia.api.client.ssl;

/**   Contains security information for a particular socket. There are
  * methods for accessing the contents of the members.
  */
public class AwSSLSecurityInfo
{
/** Flag indicating whether the party on the other side of this connection
  * has been authenticated or not.
  */
    private boolean	partyIsAuthenticated; 

/** The version of the SSL protocol in use for the security info requested.
  */
    private int		sslVersion;

/** Flag indicating whether encryption is being used or not.
  */
    private boolean	sslIsEncrypted;

/** Flag indicating whether this connection is using export strength cyphers.
  */
    private boolean	isExportStrengthOnly;


    /**
     * The fields are private and have no setters, so the values given here stay fixed for the life
     * of the object.
     */
    public AwSSLSecurityInfo (	boolean party_is_authenticated,
				int ssl_version, 
				boolean ssl_is_encrypted,
				boolean is_export_strength_only )
{
	partyIsAuthenticated = party_is_authenticated;
	// Stored exactly as given; this class neither interprets nor range-checks the version.
	sslVersion = ssl_version;
	sslIsEncrypted = ssl_is_encrypted;
	isExportStrengthOnly = is_export_strength_only;
}

/** Returns true for an authenticated client, server, or both. Returns
  * false otherwise.
  */
    public boolean getPartyIsAuthenticated()
{
	return partyIsAuthenticated;
}

/** Returns the current SSL version.
  */
    public int getSSLVersion()
{
	return sslVersion;
}

/** Returns true if encryption is currently in effect, false otherwise.
  */
    public boolean getSSLIsEncrypted()
{
	return sslIsEncrypted;
}

/** Returns true if this connection uses export strength cyphers, false
  * otherwise.
  */
    public boolean getIsExportStrengthOnly()
{
	return isExportStrengthOnly;
}
}
