package COM.velderia.api.client.enums;

/**
 * <p>
 * Defines the various types of Java KeyStores. 
 * <p>
 */
public enum KeystoreType {
    /**
     * PKCS12 is the only key store type defined.
     */
    PKCS12,
}
