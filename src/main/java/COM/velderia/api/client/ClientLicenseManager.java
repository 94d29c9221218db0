/*
 * Resolves a client product ID from a license file whose path is given by a system property,
 * through one shared instance. No path, or an ignore property equal to "true" in any case, yields
 * null. Otherwise the license class is loaded by reflection and asked for the product code, and
 * each non-empty result is cached per path. Reflection failures raise code 8998 and null or empty
 * results raise 8999. Because failures are not cached, the next call tries again.
 */
package COM.velderia.api.client;

import java.util.HashMap;

public class ClientLicenseManager {
  private static final String CLIENT_LICENSE_PATH_KEY = "com.softwareag.um.client.SAGLicensePath";
  private static final String SAG_LIC_CLASS_NAME = "com.softwareag.common.lic.SagLic";
  private static final String BROKER_CLIENT_LIC_CHECK_IGNORE = "brokerclientliccheckignore";
  private static final String BROKER_CLIENT_LIC_CHECK_IGNORE_VALUE = "true";
  
  /**
   * Maps a license path to its product ID; only non-empty IDs are stored, so a cache hit is always
   * usable.
   */
  private final HashMap<String, String> licenseProductIDMap = new HashMap<String, String>();

  private static final ClientLicenseManager instance = new ClientLicenseManager();

  public static ClientLicenseManager getInstance() {
    return instance;
  }

  private ClientLicenseManager() {
  }

  public String getClientProductID() throws BrokerInvalidClientLicenseIDException {
    String productID = null;
    
    String clientLicPath = System.getProperty(CLIENT_LICENSE_PATH_KEY);

    if (clientLicPath != null && !clientLicPath.isEmpty()) {
      // The ignore property is consulted only when a license path is set; with no path the method
      // returns null either way.
      if (skipClientLicCheck()) {
        return null;
      }
      
      productID = licenseProductIDMap.get(clientLicPath);
 
      if (productID == null) {
        try {
          // Loading the class by name means its absence surfaces as ClassNotFoundException, which
          // the catch below converts.
          Class saglicClass = Class.forName(SAG_LIC_CLASS_NAME);
	        Object saglicObj = saglicClass.getDeclaredConstructor().newInstance();

          productID = (String)saglicClass.getMethod("LICreadParameter", 
                 String.class, String.class, String.class)
                 .invoke(saglicObj, clientLicPath, "ProductInfo", "ProductCode");
        } catch (Exception e) {
          // Covers every reflective failure, including an exception thrown inside
          // LICreadParameter, and carries the property key, the path and the cause text.
          throw new BrokerInvalidClientLicenseIDException(8998,
              2503, CLIENT_LICENSE_PATH_KEY, clientLicPath, e.toString());
        }
        
        if (productID == null || productID.isEmpty()) {
          throw new BrokerInvalidClientLicenseIDException(8999,
              2503, CLIENT_LICENSE_PATH_KEY, clientLicPath, "");
        } else {
          licenseProductIDMap.put(clientLicPath, productID);
        }
      }
    }
    
    return productID;
  }
  
  private boolean skipClientLicCheck() {
    // Compared case-insensitively, so "TRUE" or "True" also skip the check.
    String licCheck = System.getProperty(BROKER_CLIENT_LIC_CHECK_IGNORE);

    if (licCheck != null && licCheck.equalsIgnoreCase(BROKER_CLIENT_LIC_CHECK_IGNORE_VALUE)) { // the system property turns the client license check off
      return true;
    }

    return false;
  }

}
