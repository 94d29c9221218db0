/*
 * Holds the SSL settings of a broker client: keystore path, type and password; truststore path and
 * type; protocol; CRL path and type; cipher suites; and verify depth. The setters normalize input
 * before storing it: empty path strings become null, and null or empty type strings become the
 * defaults. Unknown names and negative depths are rejected with BrokerSSLConfigException.
 * createFromString fills a new instance by walking a packed string of quoted and numeric fields
 * through the BrokerConnection parsing helpers. equals and hashCode cover all ten fields.
 * toString(int) renders an indented, labelled block whose labels are loaded lazily from
 * BrokerException._rb.
 */
package COM.velderia.api.client;

import java.util.MissingResourceException;

public class BrokerSSLConfigV2 {
    private String keystore;
    private String keystorePassword;
    /**
     * The String setters match these constant names exactly and case-sensitively, so "pkcs12" is
     * rejected while "PKCS12" is accepted.
     */
    public enum KeystoreType {PEM, PKCS12};
    public enum TruststoreType {PEM, DIR};

    /**
     * Each constant carries its dotted protocol name as val, and toString returns that name.
     * setSslProtocol therefore accepts "TLSv1.2" but rejects the constant name "TLSv1_2".
     */
    public enum SSLProtocol {
        ALL("ALL"), SSLv3("SSLv3"), TLSv1("TLSv1"), TLSv1_1("TLSv1.1"), TLSv1_2("TLSv1.2"), TLSv1_3("TLSv1.3");
        final String val;
        SSLProtocol(String name) {
            this.val = name;
        }
        public String toString() {
            return val;
        }
    };

    public enum CRLType {PEM, DER};
    /**
     * Defaults are PKCS12 keystore, PEM truststore, ALL protocol and PEM CRL. The String and enum
     * setters restore these defaults when given null or an empty string.
     */
    private KeystoreType keystoreType = KeystoreType.PKCS12;
    private String truststore;
    private TruststoreType truststoreType = TruststoreType.PEM;
    private SSLProtocol sslProtocol = SSLProtocol.ALL;
    private String crl;
    private CRLType crlType = CRLType.PEM;
    private String cipherSuites;
    /**
     * Defaults to 0; setVerifyDepth keeps it at 0 or above, and toString prints it only when it is
     * above 0.
     */
    private int verifyDepth;

    // Labels used by toString(), loaded lazily from the resource bundle

    private static String SSL_CONFIGV2_STRING = null;
    /**
     * Static, so all instances share one set of labels. They stay null until initString succeeds,
     * and a null label is appended as the text "null".
     */
    private static String SSL_KEYSTORE_STRING = null;
    private static String SSL_KEYSTORETYPE_STRING = null;
    private static String SSL_KEYSTORE_PASSWORD = null;
    private static String SSL_TRUSTSTORE_STRING = null;
    private static String SSL_TRUSTSTORETYPE_STRING = null;
    private static String SSL_SSLPROTOCOL_STRING = null;
    private static String SSL_CRL_STRING = null;
    private static String SSL_CRLTYPE_STRING = null;
    private static String SSL_CIPHERSUITES_STRING = null;
    private static String SSL_VERIFYDEPTH_STRING = null;



    public BrokerSSLConfigV2() {}

    /**
     * Copies all ten fields, including the password. The String and enum values are immutable, so
     * the copy and the source can be changed independently.
     */
    public BrokerSSLConfigV2(BrokerSSLConfigV2 source) {
        keystore = source.keystore;
        keystoreType = source.keystoreType;
        keystorePassword = source.keystorePassword;
        truststore = source.truststore;
        truststoreType = source.truststoreType;
        sslProtocol = source.sslProtocol;
        cipherSuites = source.cipherSuites;
        verifyDepth = source.verifyDepth;
        crl = source.crl;
        crlType = source.crlType;
    }

    /**
     * Reads fields in a fixed order: protocol, keystore, keystore type, truststore, truststore
     * type, a skipped quoted field, numeric verify depth, another skipped quoted field, and cipher
     * suites. When clientVersion is 11 or more, a CRL path and CRL type follow. The keystore
     * password is not part of the string and stays null. Any setter exception, such as an unknown
     * type name or a negative depth, propagates out unchanged.
     */
    static BrokerSSLConfigV2 createFromString(String protocol_string, int clientVersion) throws BrokerSSLConfigException {
        int pos = 0, end;
        BrokerSSLConfigV2 ssl_config = new BrokerSSLConfigV2();
        int intParm;
        String parm;

        end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
        parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
        ssl_config.setSslProtocol(parm);
        // Moves one character past the end position found for this field; the next field is
        // located and parsed starting from there.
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

        // Skip an unused quoted field
        end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
        pos = end + 1;

        // Verify depth is the only numeric field. It is parsed from the range between pos and the
        // end found here, and a negative value makes setVerifyDepth throw.
        end = BrokerConnection.findNumericParamEnd(protocol_string,pos);
        intParm = BrokerConnection.parseNumberFromString(protocol_string,pos,end);
        ssl_config.setVerifyDepth(intParm);
        pos = end + 1;

        // Skip an unused quoted field
        end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
        pos = end + 1;

        end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
        parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
        ssl_config.setCipherSuites(parm);

        // With clientVersion 10, parsing stops after cipher suites, leaving crl null and crlType
        // PEM. With 11, two more quoted fields are read.
        if(clientVersion >= 11) {
            pos = end + 1;

            end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
            parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
            ssl_config.setCrl(parm);
            pos = end + 1;

            end = BrokerConnection.findQuotedStringEnd(protocol_string,pos);
            parm = BrokerConnection.parseQuotedStringFromString(protocol_string,pos);
            ssl_config.setCrlType(parm);
        }

        return ssl_config;
    }

    public String getKeystore() {
        return keystore;
    }
    
    public void setKeystore(String newKeystore) {
        // Mapping "" to null makes an empty and an absent keystore compare equal in equals and
        // print the same in toString.
        keystore = ( "".equals(newKeystore) ? null : newKeystore );
    }

    public String getKeystorePassword() {
    	return keystorePassword;
    }
    
    public void setKeystorePassword(String newPassword) {
    	keystorePassword = newPassword;
    }

    public KeystoreType getKeystoreType() {
    	return keystoreType;
    }
    
    public void setKeystoreType(KeystoreType newKeystoreType) {
        keystoreType = ( newKeystoreType != null ? newKeystoreType
                : KeystoreType.PKCS12);
    }

    /**
     * Checks the name against values() before calling valueOf, so valueOf never throws
     * IllegalArgumentException here. An unknown name instead raises BrokerSSLConfigException
     * (6713, 1901) carrying the rejected text.
     */
    public void setKeystoreType(String newKeystoreType) throws BrokerSSLConfigException {
    	if (newKeystoreType == null || newKeystoreType.equals("")) {
    		keystoreType = KeystoreType.PKCS12;
    		return;
    	}
    	
    	boolean found = false;
    	for (KeystoreType kst : KeystoreType.values()) {
    		if (newKeystoreType.equals(kst.toString())) {
    			found = true;
    			break;
    		}
    	}
    	
        if (!found) {
            throw new BrokerSSLConfigException(6713, 1901, newKeystoreType);
        }
        
        keystoreType = KeystoreType.valueOf(newKeystoreType);
    }

    public String getTruststore() {
    	return truststore;
    }
    
    public void setTruststore(String newTruststore) {
        truststore = ( "".equals(newTruststore) ? null : newTruststore );
    }

    public TruststoreType getTruststoreType() {
    	return truststoreType;
    }
    
    public void setTruststoreType(TruststoreType newTruststoreType) {
        truststoreType = ( newTruststoreType != null ? newTruststoreType
                : TruststoreType.PEM);
    }

    /**
     * Accepts exactly "PEM" or "DIR"; null or empty falls back to PEM, and anything else throws
     * with codes 6714 and 1902.
     */
    public void setTruststoreType(String newTruststoreType) throws BrokerSSLConfigException {
        if (newTruststoreType == null || newTruststoreType.equals("")) {
        	truststoreType = TruststoreType.PEM;
        	return;
        }
        
        boolean found = false;
    	for (TruststoreType tst : TruststoreType.values()) {
    		if (newTruststoreType.equals(tst.toString())) {
    			found = true;
    			break;
    		}
    	}
    	
        if (!found) {
            throw new BrokerSSLConfigException(6714, 1902, newTruststoreType);
        }
        
        truststoreType = TruststoreType.valueOf(newTruststoreType);
    }

    public SSLProtocol getSslProtocol() {
    	return sslProtocol;
    }
    
    /**
     * Matches against toString(), the dotted name, and assigns inside the loop rather than through
     * valueOf. For example, "TLSv1.3" selects TLSv1_3, while an unknown name throws with codes
     * 6716 and 1903 and leaves the previous protocol in place.
     */
    public void setSslProtocol(String newSslProtocol) throws BrokerSSLConfigException {
    	if (newSslProtocol == null || newSslProtocol.equals("")) {
    		sslProtocol = SSLProtocol.ALL;
    		return;
    	}
    	
    	boolean found = false;
    	for (SSLProtocol protocol : SSLProtocol.values()) {
    		if (newSslProtocol.equals(protocol.toString())) {
    			sslProtocol = protocol;
    			found = true;
    			break;
    		}
    	}
    	
    	if (!found) {
    		throw new BrokerSSLConfigException(6716, 1903, newSslProtocol);
    	}
    }

    public String getCrl() {
    	return crl;
    }
    
    public void setCrl(String crl) {
    	this.crl = ( "".equals(crl) ? null : crl );
    }

    public CRLType getCrlType() {
    	return crlType;
    }
    
    /**
     * Accepts exactly "PEM" or "DER" and defaults to PEM. An unknown name throws with code 6714,
     * the same first code the truststore setter uses, but with 1929 as the second code.
     */
    public void setCrlType(String crlType) throws BrokerSSLConfigException {
    	if (crlType == null || crlType.equals("")) {
    		this.crlType = CRLType.PEM;
        	return;
        }
        
        boolean found = false;
    	for (CRLType tst : CRLType.values()) {
    		if (crlType.equals(tst.toString())) {
    			found = true;
    			break;
    		}
    	}
    	
        if (!found) {
            throw new BrokerSSLConfigException(6714, 1929, crlType);
        }
        
        this.crlType = CRLType.valueOf(crlType);
    }
    
    public String getCipherSuites() {
        return cipherSuites;
    }
    
    public void setCipherSuites(String newCipherSuites) {
        cipherSuites = ( "".equals(newCipherSuites) ? null : newCipherSuites );
    }

    public int getVerifyDepth() {
        return verifyDepth;
    }
    
    /**
     * Zero is allowed, and a rejected value leaves the current depth unchanged.
     */
    public void setVerifyDepth(int newVerifyDepth) throws BrokerSSLConfigException {
        if (newVerifyDepth < 0) {
            throw new BrokerSSLConfigException(6715, 1904, 
            		String.valueOf(newVerifyDepth));
        }
        verifyDepth = newVerifyDepth;
    }

    /**
     * Nullable string fields are compared null-safely, so two nulls match. Enum fields are
     * compared by name() and the password is included. A null argument or another type yields
     * false.
     */
    public boolean equals(Object sslConfig) {

        boolean isEqual = false;
        if (sslConfig != null ) {
            if (sslConfig instanceof BrokerSSLConfigV2) {
                BrokerSSLConfigV2 obj = (BrokerSSLConfigV2) sslConfig;

                isEqual = ((keystore != null ? keystore.equals(obj
                        .getKeystore()) : obj.getKeystore() == null)
                        && (truststore != null ? truststore.equals(obj
                                .getTruststore()) : obj.getTruststore() == null)
                        && (cipherSuites != null ? cipherSuites.equals(obj
                                .getCipherSuites()) : obj.getCipherSuites() == null) 
                        && (crl != null ? crl.equals(obj
                        		.getCrl()) : obj.getCrl() == null) 
                        && (keystorePassword != null ? keystorePassword.equals(obj
                                .getKeystorePassword()) : obj.getKeystorePassword() == null) 
                        && (keystoreType.name().equals(obj.getKeystoreType().name()))
                        && (truststoreType.name().equals(obj.getTruststoreType().name()))
                        && verifyDepth == obj.getVerifyDepth()
                        && crlType.name().equals(obj.getCrlType().name())
                        && sslProtocol.name().equals(obj.getSslProtocol().name()));
            }
        }
        return isEqual;
    }
    
    /**
     * Adds 31 to the sum of the same fields that equals compares, with null strings counting as 0,
     * so equal objects get equal hashes. The int sum may wrap on overflow, which only changes the
     * hash value.
     */
    public int hashCode() {
    	return 31 + (keystore != null ? keystore.hashCode() : 0) + (truststore != null ? truststore.hashCode() : 0) +
    			(cipherSuites != null ? cipherSuites.hashCode() : 0) +
    			(crl != null ? crl.hashCode() : 0) +
    			(keystorePassword != null ? keystorePassword.hashCode() : 0) + 
    			keystoreType.name().hashCode() + truststoreType.name().hashCode() +verifyDepth + 
    			crlType.name().hashCode() + sslProtocol.name().hashCode();
    }

    public String toString(int indent_level) {

        StringBuffer buf = new StringBuffer();

        // a missing resource is ignored and the labels stay unset
        if (SSL_CONFIGV2_STRING == null && BrokerException._rb != null) {
            // SSL_CONFIGV2_STRING is assigned first. If a later key is missing, this label is
            // already set, so no later call retries and the remaining labels print as "null".
            try {initString();} catch (MissingResourceException e) {};
        }
        
        BrokerPacked.preIndentString(buf, indent_level);
        buf.append(SSL_CONFIGV2_STRING + " = {");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_KEYSTORE_STRING + " = \"");
        // A null or empty keystore prints as an empty quoted value; the truststore, CRL and
        // cipher-suite fields follow the same rule.
        if (keystore != null && keystore.length() > 0) {
            BrokerPacked.appendEscaped(buf, keystore);
        }
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_KEYSTORETYPE_STRING + " = \"");
        BrokerPacked.appendEscaped(buf, keystoreType.toString());
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_TRUSTSTORE_STRING + " = \"");
        if (truststore != null && truststore.length() > 0) {
            BrokerPacked.appendEscaped(buf, truststore);
        }
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_TRUSTSTORETYPE_STRING + " = \"");
        BrokerPacked.appendEscaped(buf, truststoreType.toString());
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_SSLPROTOCOL_STRING + " = \"");
        BrokerPacked.appendEscaped(buf, sslProtocol.toString());
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_CRL_STRING + " = \"");
        if (crl != null && crl.length() > 0) {
            BrokerPacked.appendEscaped(buf, crl);
        }
        buf.append("\";");
               
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_CRLTYPE_STRING + " = \"");
        BrokerPacked.appendEscaped(buf, crlType.toString());
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        buf.append(SSL_CIPHERSUITES_STRING + " = \"");
        if (cipherSuites != null && cipherSuites.length() > 0) {
            BrokerPacked.appendEscaped(buf, cipherSuites);
        }
        buf.append("\";");
        
        BrokerPacked.indentString(buf, indent_level + 1);
        // A depth of 0 omits this entry, and its label is written with "= " rather than the " = "
        // used for the other entries.
        if (verifyDepth > 0) {
            buf.append(SSL_VERIFYDEPTH_STRING + "= \"");
            BrokerPacked.appendEscaped(buf, verifyDepth + "");
            buf.append("\";");
        }
        
        BrokerPacked.indentString(buf, indent_level);
        // Closes the block at the caller's indent level and ends it with BrokerPacked.newline.
        buf.append("};" + BrokerPacked.newline);

        return buf.toString();
    }
    
    /**
     * Reads eleven keys from BrokerException._rb, which the caller has checked is non-null.
     * ResourceBundle.getString throws MissingResourceException on the first absent key, leaving
     * the later labels unchanged.
     */
    private static void initString() {
        SSL_CONFIGV2_STRING = BrokerException._rb.getString("SSL_CONFIGV2_STRING");
        SSL_KEYSTORE_STRING = BrokerException._rb.getString("SSL_KEYSTORE_STRING");
        SSL_KEYSTORETYPE_STRING = BrokerException._rb.getString("SSL_KEYSTORETYPE_STRING");
        SSL_KEYSTORE_PASSWORD = BrokerException._rb.getString("SSL_KEYSTORE_PASSWORD");
        SSL_TRUSTSTORE_STRING = BrokerException._rb.getString("SSL_TRUSTSTORE_STRING");
        SSL_TRUSTSTORETYPE_STRING = BrokerException._rb.getString("SSL_TRUSTSTORETYPE_STRING");
        SSL_SSLPROTOCOL_STRING = BrokerException._rb.getString("SSL_SSLPROTOCOL_STRING");
        SSL_CRL_STRING = BrokerException._rb.getString("SSL_CRL_STRING");
        SSL_CRLTYPE_STRING = BrokerException._rb.getString("SSL_CRLTYPE_STRING");
        SSL_CIPHERSUITES_STRING = BrokerException._rb.getString("SSL_CIPHERSUITES_STRING");
        SSL_VERIFYDEPTH_STRING = BrokerException._rb.getString("SSL_VERIFYDEPTH_STRING");
        
    }
}
