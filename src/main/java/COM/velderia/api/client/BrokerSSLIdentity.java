package COM.velderia.api.client;

/**
  Distinguished name and issuer distinguished name of an SSL certificate.
**/
public class BrokerSSLIdentity  {

  private String dn;
  private String issuerDn;

  /**
   * Constructor
   *
   * @param dn distinguished name of user certificate
   * @param issuerDn issuer distinguished name of user certificate
   */
  BrokerSSLIdentity(String dn, String issuerDn) {
    // Both names are stored as given, including null.
    this.dn = dn;
    this.issuerDn = issuerDn;
  }
  
  /*
  ----------------------------------------------------------------------------

  Internal use
  */

  static BrokerSSLIdentity createFromString(String protocol_string)
    throws BrokerSSLConfigException {
    // Reads two quoted strings, DN then issuer DN. The second starts one past the index
    // findQuotedStringEnd returned for the first.
    int pos = 0;
    int end;
    end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
    String dn = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
    pos = end + 1;
    String issuerDn = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
    BrokerSSLIdentity identity = new BrokerSSLIdentity(dn, issuerDn);
    return(identity);
  }

  /**
   * Gets the distinguished name.   
   * @return distinguished name
   */
  public String getDn() {
    return dn;
  }

  /**
   * Gets the issuer distinguished name.
   * @return issuer distinguished name
   */
  public String getIssuerDn() {
    return issuerDn;
  }

  /*
  ----------------------------------------------------------------------------
  */

} // BrokerSSLIdentity
