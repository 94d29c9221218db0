package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helper class manage EBX Broker communication endpoints.
 */
public class BrokerURL
{
    private static final String BROKERNAME_SEPERATOR = "@";
    protected static final String HOSTPORT_SEPARATOR = ":";
    protected static final String IPv6_OPEN_BRACKET = "[";
    protected static final String IPv6_CLOSE_BRACKET = "]";
    
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_TCP_PORT = 6849;

    // Remote Broker Name (may be null)
    protected String _broker = null;
    // Remote Broker Host. default is localhost
    protected String _host = DEFAULT_HOST;
    // Remote Broker Port. default is broker default
    protected int _port = DEFAULT_TCP_PORT;
    // SSL port 
    private int _sslport = DEFAULT_TCP_PORT;
    // Flag if host address is in IPv6 format
    protected boolean _isIPv6Format = false;
    // real ssl port only be known for client-server request
    // this flag will then be set directly.
    private boolean _isSSL = false;
    /**
     * _isSSL and _hasSSLDN must be set before parse runs, because parse derives _sslport from
     * them.
     */
    private boolean _hasSSLDN = false;

    /**
     * Construct a broker URL.
     * 
     * This base class constructor is meant to be used by derived
     * classes that implement different rules for parsing a broker
     * URL.
     */
    protected BrokerURL()
    {
    }

    /**
     * Construct a broker URL by parsing url.
     * 
     * This base class constructor allows for parsing IPv6 address.
     * 
     * Brokers By Domain names and IPv4 numeric addresses.
     * 
     * The full host specifier has the form: [name@]host:port
     * 
     * Where name is the name of the Broker and host, and port the host
     * and port of the machine running the Broker.
     * 
     * If url is null, the end point is the default localhost:6849.
     * 
     * @param url A broker URL
     * @throws BrokerInvalidPortException The port specified is invalid.
     */
    public BrokerURL(String url) throws BrokerInvalidPortException
    {
        // A null url leaves the defaults localhost and 6849. Surrounding whitespace is trimmed
        // before parsing.
        this.parse((url == null) ? null : url.trim());
    }

    /**
     * Create a URL for an EBX Broker with brokerName running on brokerHost
     * on port brokerPort
     * 
     * @param brokerName Broker name (can be null)
     * @param brokerHost Broker host
     * @param brokerPort Broker port
     * @throws BrokerInvalidPortException The port specified is invalid.
     */
    public BrokerURL(String brokerName, String brokerHost, String brokerPort) throws BrokerInvalidPortException
    {
    		// The host is parsed on its own first, to detect an IPv6 form with several colons.
    		// Such hosts are bracketed so the port colon stays unambiguous. For example, "fe80::1"
    		// with "6850" gives "[fe80::1]:6850".
    		this(brokerName, new BrokerURL(brokerHost)._isIPv6Format ? 
    				IPv6_OPEN_BRACKET + new BrokerURL(brokerHost)._host + IPv6_CLOSE_BRACKET + 
    			        HOSTPORT_SEPARATOR + brokerPort : brokerHost + 
    			        HOSTPORT_SEPARATOR + brokerPort);
    }

    /**
     * Create a URL for an EBX Broker with brokerName running on brokerHost
     * on port Broker default port (6849).
     * 
     * This constructor allow broker host to be entered with or without brokerport.
     * 
     * @param brokerName Broker name (can be null)
     * @param brokerHost Broker host
     * @throws BrokerInvalidPortException The port specified is invalid.
     */
    public BrokerURL(String brokerName, String brokerHost) throws BrokerInvalidPortException
    {
    	    this(brokerName, brokerHost, false, false);
    }
    /**
     * Create a URL for a Broker, recording whether the SSL port is used
     * and whether it carries an SSL DN.
     */
    public BrokerURL(String brokerName, String brokerHost, boolean isSSL, boolean hasSSLDN) throws BrokerInvalidPortException
    {
	 	// A blank name or host is left out. If both are blank, parse("") keeps the default host
	 	// and port.
	 	StringBuilder sburl = new StringBuilder();
	 	// brokername(not used locally)
	 	if (brokerName != null && !(brokerName.trim().isEmpty()))
	 		sburl.append(brokerName.trim()).append(BROKERNAME_SEPERATOR);

	 	// hostname[:port]
	 	if (brokerHost != null && !(brokerHost.trim().isEmpty()))
	 		sburl.append(brokerHost.trim());

	 	// set if ssl
	 	_isSSL = isSSL;
	 	// Both flags are stored before parse, which reads them to compute _sslport.
	 	_hasSSLDN = hasSSLDN;

	 	this.parse(sburl.toString());
    }
    
    /**
     * Return the URL (<code>[broker_name@]broker_host:broker_port</code>).
     * @return url broker url
     */
    public String getURL()
    {
	if (this._broker != null) {
	    return(_broker + BROKERNAME_SEPERATOR + this.getBrokerHost());
	}
	
	return this.getBrokerHost();
    }

    /**
     * Return the broker portion of URL (<code>broker_name</code>).
     * 
     * @return broker
     *              broker name. May be null in which case the default broker is
     *              used.
     */
    public String getBroker()
    {
	return this._broker;
    }

    /**
     * Return the host portion of URL (<code>broker_host</code>).
     * 
     * @return host broker host.
     */
    public String getHost()
    {
	return this._host;
    }

    /**
     * Return the broker portion of URL (<code>broker_host:broker_port</code>).
     * 
     * This method will take in account if it is in an IPv6 format.
     * 
     * @return host broker host and port. 
     */
    public String getBrokerHost()
    {
	// IPv6 hosts are re-wrapped in brackets so the result can be parsed again.
	return (_isIPv6Format) ? 
	    IPv6_OPEN_BRACKET + getHost() + IPv6_CLOSE_BRACKET + 
		HOSTPORT_SEPARATOR + getPort() : 
	    getHost() + HOSTPORT_SEPARATOR + getPort();
    }

    /**
     * Return the port portion of URL.
     * 
     * @return port broker port
     */
    public int getPort()
    {
    		return this._port;
    }

    /**
     * Return the SSL port.
     * 
     * @return SSL port
     */
    public int getSSLPort()
    {
    		return this._sslport;
    }

    /**
     * Parse the broker url.
     * @param url
     * @throws BrokerInvalidPortException
     */
    protected void parse(String url) throws BrokerInvalidPortException
    {
	if(url != null)
	{
	    String portStr = null;

	    // The first '@' splits name from host. "@host" leaves _broker null.
	    int brokerDelim = url.indexOf(BROKERNAME_SEPERATOR);
	    if(brokerDelim > -1)
	    {
		if (brokerDelim > 0) {
		    this._broker = url.substring(0,brokerDelim);
		}

		brokerDelim++;
	    }
	    else
	    {
		brokerDelim = 0;
	    }

	    String hostPortString = url.substring(brokerDelim).trim();	

	    int colonPos = hostPortString.indexOf(HOSTPORT_SEPARATOR);
	    // An empty string or a lone ":" keeps the default host and port.
	    if(!hostPortString.isEmpty() && !hostPortString.equals(":"))
	    {
		// if : is not found, hostPortString is the hostname/IP only
		if(colonPos == -1)
		{
		    this._host = hostPortString;
		}
		// starts with a colon and has no other colon: port only
		else if(colonPos == 0 && hostPortString.indexOf(HOSTPORT_SEPARATOR, colonPos+1) == -1)
		{
		    portStr = hostPortString.substring(1);
		}
		//has a hostname followed by a colon and a port number, or an IPv4 address and a port number
		else if(colonPos > 0 && hostPortString.indexOf(HOSTPORT_SEPARATOR, colonPos+1) == -1 ) 
		{
		    this._host = hostPortString.substring(0, colonPos);
		    portStr = hostPortString.substring(colonPos+1);
		}
		// if using has IPv6 format (with multiple :'s)
		else
		{
		    this._isIPv6Format = true;

		    int bracketStartPos = hostPortString.indexOf(IPv6_OPEN_BRACKET);
		    int bracketEndPos = hostPortString.indexOf(IPv6_CLOSE_BRACKET + HOSTPORT_SEPARATOR);

		    // has ipv6 within brackets
		    if ((bracketStartPos == 0) && (bracketEndPos > 0)) 
		    {
			this._host = hostPortString.substring(1, bracketEndPos);		
			// bracketEndPos+2 skips "]:". For example, "[fe80::1]:6850" gives host "fe80::1" and
			// port "6850".
			portStr = hostPortString.substring(bracketEndPos+2);
		    }
		    else if ((bracketStartPos == 0) && hostPortString.endsWith(IPv6_CLOSE_BRACKET))
		    {
			this._host = hostPortString.substring(1, hostPortString.length() - 1);
		    }
		    else // address is whole v6 address
		    {
			this._host = hostPortString;
		    }
		}
	    }

	    boolean nfe_status = false;
	    try
	    {
		if(portStr != null && !portStr.trim().isEmpty())
		{
		    this._port = Integer.parseInt(portStr);
		}
	    }
	    catch (NumberFormatException nfe)
	    {
		nfe_status = true;
	    }

	    // Only a non-numeric port or a value below 1 is rejected.
	    if (nfe_status || this._port < 1)
	    {
		throw new BrokerInvalidPortException(8964,
						     1661,
						     portStr);
	    }

	    // With SSL, the SSL port is one below the base port, or two below when a DN is used. For
	    // example, 6849 gives 6848 or 6847.
	    this._sslport = this._port;
	    if (this._isSSL) {
		if (this._hasSSLDN) {
		    this._sslport -= 2;
		} else {
		    this._sslport--;
		}
	    }
	}
    }

    /**
     * Return the URL.
     * 
     * @return url broker URL
     */
    public String toString() {
	return this.getURL();
    }

    public static boolean isLocalHost(String host) {
    	
        // A null or blank host is never local. Otherwise, true only for a wildcard or loopback
        // address. Resolution failures count as not local.
        if (null == host || host.trim().isEmpty())
            return false;

        try {
            InetAddress inetaddress = InetAddress.getByName(host);
            if (inetaddress.isAnyLocalAddress() || inetaddress.isLoopbackAddress())
                return true;
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static String getFullyQualifiedHostDN(String host){
    	// A null or blank host is returned unchanged. An unknown host returns the input untrimmed.
    	// Otherwise the canonical name from the resolver is returned.
    	if (host == null || host.trim().isEmpty())
            return host;
    	try {
			InetAddress inetAddr = InetAddress.getByName(host.trim());
			return inetAddr.getCanonicalHostName() ;
		} catch (UnknownHostException e) { 
		}
		return host;
    }
}
