package COM.velderia.api.client.enums;

/**
 * <p>
 * Defines the various types of Java TrustStores. 
 * <p>
 */
public enum TruststoreType {
    /**
     * JKS is the only trust store type defined.
     */
    JKS,
}
