package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
  SSL configuration.
**/
public class BrokerSSLConfigV2  {
  
  /**
   * Keystore type values
   *
   */
  public enum KeystoreType {
      /**
       * The constant names double as the accepted text in setKeystoreType(String), which matches
       * them exactly and case-sensitively.
       */
      PEM,
      PKCS12
  }


  /**
   * Truststore type values 
   * 
   *
   */
  public enum TruststoreType {
      PEM,
      DIR
  }

  /**
   * SSL Protocol values
   */
  public enum SSLProtocol {
    /**
     * The text form can differ from the constant name, for example TLSv1_1 is "TLSv1.1". Parsing
     * must therefore match toString(), not valueOf().
     */
    SSLv3 	("SSLv3"),
    TLSv1 	("TLSv1"),
    TLSv1_1 ("TLSv1.1"),
    TLSv1_2 ("TLSv1.2"),
    ALL 	("ALL");
      
    final String val;

    SSLProtocol (String val){
        this.val = val;
    }
      
    public String toString(){
    	return val;
    }
  }
  
  /**
   * CRL type values 
   *
   */
  public enum CRLType {
    PEM,
    DER
  }

  /* Fields */

  /**
   * Path to the keystore file.
   */
  private String keystore;
  
  /**
   * Password to the keystore file.
   */
  private String keystorePassword;
  
  /**
   * Keystore type.
   */
  private KeystoreType keystoreType = KeystoreType.PKCS12;
  
  /**
   * Path to the truststore file.
   */
  private String truststore;
  
  /**
   * Truststore type.
   */
  private TruststoreType truststoreType = TruststoreType.PEM;
  
  /**
   * SSL protocol.
   */
  private SSLProtocol sslProtocol = SSLProtocol.ALL;

  /**
   * Path to the CRL file or directory.
   */
  private String crl;

  /**
   * CRL type
   */
  private CRLType crlType = CRLType.PEM;

  
  /**
   * Accepted ciphersuites.
   */
  private String cipherSuites;

  
  /**
   * The maximum length of the certificate chain.
   */
  private int verifyDepth;


  /*
  ----------------------------------------------------------------------------

  Internal use
  */

  static private  String SSL_CONFIGV2_STRING = null;
  /**
   * These labels are loaded lazily by initString, the same way as in BrokerSSLConfig, and stay
   * null until then.
   */
  static private  String SSL_KEYSTORE_STRING = null;
  static private  String SSL_KEYSTORETYPE_STRING = null;
  static private  String SSL_KEYSTORE_PASSWORD = null;
  static private  String SSL_TRUSTSTORE_STRING = null;
  static private  String SSL_TRUSTSTORETYPE_STRING = null;
  static private  String SSL_SSLPROTOCOL_STRING = null;
  static private  String SSL_CRL_STRING = null;
  static private  String SSL_CRLTYPE_STRING = null;
  static private  String SSL_CIPHERSUITES_STRING = null;
  static private  String SSL_VERIFYDEPTH_STRING = null;
    
  /**
   * Initializes a new instance of BrokerSSLConfigV2 class.
   */
  public BrokerSSLConfigV2() { }

  /**
   * Initializes a new instance of BrokerSSLConfigV2 class.
   *
   * @param sslConfig other BrokerSSLConfigV2 instance to initialize this object.
   */
  public BrokerSSLConfigV2(BrokerSSLConfigV2 sslConfig) {
    // Field-by-field copy of strings and enums, so later setter calls on either object leave the
    // other unchanged. A null argument throws NullPointerException.
    this.keystore = sslConfig.keystore;
    this.keystoreType = sslConfig.keystoreType;
    this.keystorePassword = sslConfig.keystorePassword;
    this.truststore = sslConfig.truststore;
    this.truststoreType = sslConfig.truststoreType;
    this.sslProtocol = sslConfig.sslProtocol;
    this.cipherSuites = sslConfig.cipherSuites;
    this.verifyDepth = sslConfig.verifyDepth;
    this.crl = sslConfig.crl;
    this.crlType = sslConfig.crlType;
  }

  /**
   * Field order is protocol, keystore, keystore type, truststore, truststore type, a quoted field,
   * numeric verify depth, a quoted field, cipher suites, then CRL and CRL type. Each value goes
   * through its setter, so an unknown type or protocol, or a negative depth, throws
   * BrokerSSLConfigException.
   */
  static BrokerSSLConfigV2 createFromString(String protocol_string, int clientVersion) throws BrokerSSLConfigException {
    int pos = 0;
    int end;
    String parm;
    BrokerSSLConfigV2 ssl_config = new BrokerSSLConfigV2();
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setSslProtocol(parm);
    pos = end + 1;
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setKeystore(parm);
    pos = end + 1;
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setKeystoreType(parm);
    pos = end + 1;
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setTruststore(parm);
    pos = end + 1;
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setTruststoreType(parm);
    pos = end + 1;
    // This quoted field is stepped over without being read.
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    pos = end + 1;
    // The numeric field runs from pos to the index findNumericParamEnd returns.
    end = BrokerConnection.findNumericParamEnd(protocol_string,pos);
    int intParm = BrokerConnection.parseNumberFromString(protocol_string,pos,end);
    ssl_config.setVerifyDepth(intParm);
    pos = end + 1;
    // This quoted field is also stepped over without being read.
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    pos = end + 1;
    end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
    parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
    ssl_config.setCipherSuites(parm);
    // CRL settings are only sent to newer clients
    if(clientVersion >= 11){
      pos = end + 1;
      end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
      parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
      ssl_config.setCrl(parm);
      pos = end + 1;
      end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
      parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
      ssl_config.setCrlType(parm);
    }
    
    return(ssl_config);
  }

  /**
   * Gets the path to the keystore file.
   *
   * @return keystore path
   */
  public String getKeystore()
  {
      return keystore;
  }
  
  /** 
   * Sets the path to the keystore file. 
   *
   * @param newKeystore the path to the keystore file
   */
  public void setKeystore(String newKeystore) 
  {
      // "" is stored as null, so an empty and an absent path behave the same in equals, hashCode
      // and toString.
      keystore = "".equals(newKeystore) ? null: newKeystore;
  }
  
  /**
   * Gets the keystore password.
   *
   * @return keystore password
   */
  public String getKeystorePassword()
  {
      return keystorePassword;
  }
  
  /**
   * Sets the keystore password.
   *
   * @param newPassword the keystore password
   */
  public void setKeystorePassword(String newPassword) 
  {
      keystorePassword = newPassword;
  }
  
  /**
   * Gets the keystore type.
   *
   * @return keystore type
   */
  public KeystoreType getKeystoreType()
  {
      return keystoreType;
  }
  
  /**
   * Sets the keystore type.
   *
   * @param newKeystoreType keystore type
   */
  public void setKeystoreType(KeystoreType newKeystoreType)
  {
      // Null resets the type to PKCS12, so keystoreType is never null. equals, hashCode and
      // toString dereference it without a check.
      keystoreType = newKeystoreType != null ? newKeystoreType : KeystoreType.PKCS12;
  }
  
  /**
   * Sets the keystore type.
   *
   * @param newKeystoreType keystore type
   * @exception BrokerSSLConfigException thrown if the keystore type is not valid.
   */
  public void setKeystoreType(String newKeystoreType) throws BrokerSSLConfigException
  {
      // Null or "" selects PKCS12. Any other text must equal a constant name exactly, or 6713/1901
      // is thrown with that text and the field stays unchanged. Scanning first keeps valueOf from
      // throwing IllegalArgumentException.
      if (newKeystoreType != null && !newKeystoreType.equals("")) {
          boolean found = false;
          for (KeystoreType kst: KeystoreType.values()) {
             if(newKeystoreType.equals(kst.toString())) {
                 found = true;
                 break;
             }  
          }          
          if(!found){
              throw new BrokerSSLConfigException(6713,
                      1901, 
                      newKeystoreType);
          }
          keystoreType = KeystoreType.valueOf(newKeystoreType);          
      } else {
          keystoreType = KeystoreType.PKCS12;
      }
  }
  
  /**
   * Gets the path to the truststore file.
   *
   * @return truststore path.
   */
  public String getTruststore()
  {
      return truststore;
  }
  
  /**
   * Sets the path to the truststore file.
   *
   * @param newTruststore path to the truststore file.
   */
  public void setTruststore(String newTruststore)
  {
      // "" is stored as null, the same as for keystore.
      truststore = "".equals(newTruststore) ? null: newTruststore;
  }
  
  /**
   * Gets the truststore type.
   *
   * @return the truststore type.
   */
  public TruststoreType getTruststoreType()
  {
      return truststoreType;
  }
  
  /**
   * Sets the truststore type to the instance.
   *
   * @param newTruststoreType truststore type.
   */
  public void setTruststoreType(TruststoreType newTruststoreType)
  {
      // Null resets the type to PEM, so truststoreType is never null.
      truststoreType = newTruststoreType != null ? newTruststoreType : TruststoreType.PEM;
  }
  
  /**
   * Sets the truststore type to the instance.
   *
   * @param newTruststoreType truststore type.
   * @exception BrokerSSLConfigException thrown if parameter invalid.
   */
  public void setTruststoreType(String newTruststoreType) throws BrokerSSLConfigException
  {
      // Null or "" selects PEM. Unmatched text throws 6714/1902 and leaves the field unchanged.
      if (newTruststoreType != null && !newTruststoreType.equals("")) {
          boolean found = false;
          for(TruststoreType op : TruststoreType.values()){
                  if(newTruststoreType.equals(op.toString())){
                      found = true;
                      break;
                  }
          }
          if(!found){
              throw new BrokerSSLConfigException(6714,
                      1902, 
                      newTruststoreType);
          }
          truststoreType = TruststoreType.valueOf(newTruststoreType);
      } else {
          truststoreType = TruststoreType.PEM;
      }
  }
  
  /**
   * Get the SSL protocol version.
   * 
   * @return the SSL protocol version.
   */
  public SSLProtocol getSslProtocol(){
    return sslProtocol;
  }
 
  /**
   * Sets the SSL protocol version.
   * 
   * @param newSslProtocol SSL protocol.
   * @exception BrokerSSLConfigException thrown if parameter invalid.
   */
  public void setSslProtocol(String newSslProtocol) throws BrokerSSLConfigException{
    // Matches the enum's toString text, so "TLSv1.2" is accepted and "TLSv1_2" is not. On a failed
    // match, sslProtocol keeps its previous value.
    if(newSslProtocol != null && !newSslProtocol.equals("")){
      boolean found = false;
      for(SSLProtocol op : SSLProtocol.values()){
        if(newSslProtocol.equals(op.toString())){
          sslProtocol = op;
          found = true;
          break;
        }
      }
      if(!found){
        throw new BrokerSSLConfigException (6716,
                1903,
                newSslProtocol);
      }
    }else {
      sslProtocol = SSLProtocol.ALL;
    }
  }
  
  /**
   * Gets the path to the CRL.
   * 
   * @return the path to the CRL.
   */
  public String getCrl(){
    return crl;
  }
  
  /** 
   * Sets the path to the CRL. 
   *
   * @param crl path to the CRL.
   */
  public void setCrl(String crl){
    // "" is stored as null, the same as for keystore.
    this.crl = "".equals(crl) ? null: crl;
  }
  
  /**
   * Gets the CRL type.
   * 
   * @return the CRL type.
   */
  public CRLType getCrlType(){
    return crlType;
  }
  
  /** 
   * Sets the CRL type.
   * 
   * @param crlType the CRL type.
   * @exception BrokerSSLConfigException thrown if parameter invalid.
   */
  public void setCrlType(String crlType) throws BrokerSSLConfigException{
    // Null or "" selects PEM. Unmatched text throws 6714/1929 and leaves crlType unchanged.
    if(crlType != null && !crlType.equals("")){
      boolean found = false;
      for(CRLType tst: CRLType.values()){
        if(crlType.equals(tst.toString())){
          found = true;
          break;
        }
      }
      if(!found){
        throw new BrokerSSLConfigException(6714,
                1929,
                crlType);
      }
      this.crlType = CRLType.valueOf(crlType);
    }else{
      this.crlType = CRLType.PEM;
    }
  }
  
  /**
   * Gets the accepted cipher suites.
   *
   * @return accepted cipher suites.
   */
  public String getCipherSuites()
  {
      return cipherSuites;
  }
  
  /**
   * Sets the accepted cipher suites.
   *
   * @param newCipherSuites accepted cipher suites.
   */
  public void setCipherSuites(String newCipherSuites)
  {
      // "" is stored as null, the same as for keystore.
      cipherSuites = "".equals(newCipherSuites) ? null: newCipherSuites;
  }
  
  /**
   * Gets the verify depth.
   *
   * @return verify depth.
   */
  public int getVerifyDepth()
  {
      return verifyDepth;
  }
  
  /**
   * Sets the verify depth.
   *
   * @param newVerifyDepth verify depth.
   * @exception BrokerSSLConfigException thrown if the verify depth is not valid.
   */
  public void setVerifyDepth(int newVerifyDepth) throws BrokerSSLConfigException
  {
      // Zero is accepted, and toString omits the depth when it is zero. A negative depth throws
      // 6715/1904 and leaves the field unchanged.
      if (newVerifyDepth < 0) {
          throw new BrokerSSLConfigException(6715, 
                        1904, 
                        String.valueOf(newVerifyDepth)); 
      }
      verifyDepth = newVerifyDepth;
  }

  /**
   * Gets truth value indicating whether the specified object is equal to the 
   * current instance.
   *
   * @param sslConfig object to compare.
   * @return true if the specified object is equal to the current instance.
   */
  @Override
  public boolean equals(Object sslConfig) {
      boolean isEqual = false;
      
      // All ten fields take part. Enum fields are compared by name and can be dereferenced because
      // their setters never store null.
      if (sslConfig != null && sslConfig instanceof BrokerSSLConfigV2) {
          BrokerSSLConfigV2 obj = (BrokerSSLConfigV2)sslConfig;       
          isEqual = ( (keystore != null ? keystore.equals(obj.getKeystore()) : obj.getKeystore() == null) &&
                      (truststore != null ? truststore.equals(obj.getTruststore()) : obj.getTruststore() == null) &&
                      (cipherSuites != null ? cipherSuites.equals(obj.getCipherSuites()) : obj.getCipherSuites() == null) &&
                      (crl != null ? crl.equals(obj.getCrl()) : obj.getCrl() == null) &&
                      (keystorePassword != null ? keystorePassword.equals(obj.getKeystorePassword()) : obj.getKeystorePassword() == null) &&
                      keystoreType.name().equals(obj.getKeystoreType().name()) &&
                      truststoreType.name().equals(obj.getTruststoreType().name()) &&
                      verifyDepth == obj.getVerifyDepth() &&
                      crlType.name().equals(obj.getCrlType().name()) &&
                      sslProtocol.name().equals(obj.getSslProtocol().name()));
      } 
      return isEqual;
  }
  
  /**
   * Gets a hash code for this instance.
   * @return a hash code for this instance.
   */
  @Override
  public int hashCode() {
      // Sums the hashes of the same fields equals compares, so equal objects hash equally. Int
      // overflow wraps. For example, with every string null and verifyDepth 3, the result is 31 +
      // 3 plus the four enum name hashes.
      int result = 31;
      result += keystore != null ? keystore.hashCode() : 0;
      result += truststore != null ? truststore.hashCode() : 0;
      result += cipherSuites != null ? cipherSuites.hashCode() : 0;
      result += crl != null ? crl.hashCode() : 0; 
      result += keystorePassword != null ? keystorePassword.hashCode() : 0;
      result += keystoreType.name().hashCode();
      result += truststoreType.name().hashCode();
      result += verifyDepth;
      result += crlType.name().hashCode();
      result += sslProtocol.name().hashCode();      
      return result;              
  }  
  
  /**
   * Provides a string representation of the instance.
   *
   * @param indent_level indentation level.
   * @return a string representation of the instance.
   */
  public String toString(int indent_level) {
    
    StringBuffer buf = new StringBuffer();

    try {
      // Loading is lazy and failures are swallowed, the same as in BrokerSSLConfig.toString.
      if (BrokerSSLConfigV2.SSL_CONFIGV2_STRING == null &&
        BrokerException._rb != null)
        initString();
    } catch (MissingResourceException e) { }
    BrokerPacked.preIndentString(buf,indent_level);
    buf.append(BrokerSSLConfigV2.SSL_CONFIGV2_STRING + " = {");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_KEYSTORE_STRING + " = \"");
    if (this.keystore != null && this.keystore.length() > 0)
      BrokerPacked.appendEscaped(buf,this.keystore);
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_KEYSTORETYPE_STRING + " = \"");     
    // The enum fields are never null, so they are printed without a null check.
    BrokerPacked.appendEscaped(buf,this.keystoreType.toString());    
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_TRUSTSTORE_STRING + " = \"");
    if (this.truststore != null && this.truststore.length() > 0)
      BrokerPacked.appendEscaped(buf,this.truststore);
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_TRUSTSTORETYPE_STRING + " = \"");
    BrokerPacked.appendEscaped(buf,this.truststoreType.toString());
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_SSLPROTOCOL_STRING + " = \"");
    // Prints the protocol's toString text, for example "TLSv1.1".
    BrokerPacked.appendEscaped(buf,this.sslProtocol.toString());
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
      BrokerSSLConfigV2.SSL_CRL_STRING + " = \"");
    if(this.crl != null && this.crl.length() > 0){
      BrokerPacked.appendEscaped(buf,this.crl);
    }
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
      BrokerSSLConfigV2.SSL_CRLTYPE_STRING + " = \"");
    BrokerPacked.appendEscaped(buf,this.crlType.toString());
    buf.append("\";");
    BrokerPacked.indentString(buf,indent_level + 1);
    buf.append(
               BrokerSSLConfigV2.SSL_CIPHERSUITES_STRING + " = \"");
    if (this.cipherSuites != null && this.cipherSuites.length() > 0)
      BrokerPacked.appendEscaped(buf,this.cipherSuites);
    buf.append("\";");    
    BrokerPacked.indentString(buf,indent_level + 1);
    // A depth of 0 produces no line at all.
    if(this.verifyDepth > 0){
      buf.append(
               BrokerSSLConfigV2.SSL_VERIFYDEPTH_STRING + "= \"");
      BrokerPacked.appendEscaped(buf,this.verifyDepth + "");
      buf.append("\";");   
    }
    BrokerPacked.indentString(buf,indent_level);
    buf.append("};" + BrokerPacked.newline);
    return(buf.toString());
  }
  
  /**
   * Throws MissingResourceException at the first absent key. Labels after that key keep their
   * previous values.
   */
  static private void initString() 
  {
      BrokerSSLConfigV2.SSL_CONFIGV2_STRING =
              BrokerException._rb.getString("SSL_CONFIGV2_STRING");
      BrokerSSLConfigV2.SSL_KEYSTORE_STRING =
              BrokerException._rb.getString("SSL_KEYSTORE_STRING");
      BrokerSSLConfigV2.SSL_KEYSTORETYPE_STRING =
              BrokerException._rb.getString("SSL_KEYSTORETYPE_STRING");
      BrokerSSLConfigV2.SSL_KEYSTORE_PASSWORD =
              BrokerException._rb.getString("SSL_KEYSTORE_PASSWORD");
      BrokerSSLConfigV2.SSL_TRUSTSTORE_STRING =
              BrokerException._rb.getString("SSL_TRUSTSTORE_STRING");
      BrokerSSLConfigV2.SSL_TRUSTSTORETYPE_STRING =
              BrokerException._rb.getString("SSL_TRUSTSTORETYPE_STRING");
      BrokerSSLConfigV2.SSL_SSLPROTOCOL_STRING =
              BrokerException._rb.getString("SSL_SSLPROTOCOL_STRING");
      BrokerSSLConfigV2.SSL_CRL_STRING =
              BrokerException._rb.getString("SSL_CRL_STRING");
      BrokerSSLConfigV2.SSL_CRLTYPE_STRING =
              BrokerException._rb.getString("SSL_CRLTYPE_STRING");
      BrokerSSLConfigV2.SSL_CIPHERSUITES_STRING =
              BrokerException._rb.getString("SSL_CIPHERSUITES_STRING");
      BrokerSSLConfigV2.SSL_VERIFYDEPTH_STRING =
              BrokerException._rb.getString("SSL_VERIFYDEPTH_STRING");
  }  
  
} // BrokerSSLConfigV2
