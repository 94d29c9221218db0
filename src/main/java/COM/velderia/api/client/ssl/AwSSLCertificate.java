package COM.velderia.api.client.ssl;

/**   All the information required for this SSL implementation to 
  * communicate with it's peer.
  */
public class AwSSLCertificate
{
/** The unique name of this side.
  */
    private String	serverDn = "";

/** The unique name of the CA server that signed the server_dn.
  */
    private String 	issuerDn = "";

/** Is this certificate in the process of being approved, or active.
  */
    private String 	status = "";

/** The serial number of the certificate.
  */
    private String 	serial = "";

/** Begin date of validity.
  */
    private int 	beginDate = 0;

/** Expiration date.
  */
    private int 	endDate = 0;


    /**
     * Package-private, so code outside this package cannot construct one and gets instances from
     * the AwSSL and AwKeyMgmt methods that return them.
     */
    AwSSLCertificate (	String serverDnIn, 
			String issuerDnIn, 
			String statusIn, 
			String serialIn,
			int beginDateIn,
			int endDateIn)
{
	// The arguments replace the "" field defaults, so a null argument makes its getter return
	// null.
	serverDn = serverDnIn;
	issuerDn = issuerDnIn;
	status = statusIn;
	serial = serialIn;
	beginDate = beginDateIn;
	endDate = endDateIn;
}

/** Returns the DN of this certificate object.
  */
    public String getServerDn()
{
	return serverDn;
}

/** Returns the issuer DN of this certificate object.
  */
    public String getIssuerDn()
{
	return issuerDn;
}

/** Returns the status of this certificate object.
  */
    public String getStatus()
{
	return status;
}

/** Returns the serial number of this certificate object.
  */
    public String getSerial()
{
	return serial;
}

/** Returns the begin date (valid from) of this certificate object.
  */
    public int getBeginDate()
{
	return beginDate;
}

/** Returns the end date (valid till) of this certificate object.
  */
    public int getEndDate()
{
	return endDate;
}
}
