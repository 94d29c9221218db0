/*
 * Checks that malformed licence strings are refused, and that the client licence manager yields no
 * product code when no licence file is named but refuses an empty file named by a system property.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

/** The licence checks stay in force: no valid licence string is made here. */
class LicenseTest {

    @Test
    void malformedLicenseStringsAreRefused() {
        assertEquals(BrokerLicense.VALIDATE_BAD_LICENSE, BrokerLicense.simpleValidate(null));
        assertEquals(BrokerLicense.VALIDATE_BAD_LICENSE, BrokerLicense.simpleValidate("not a licence"));
        assertThrows(BrokerException.class, () -> BrokerLicense.getProduct("x"));
    }

    @Test
    void clientLicenseNeedsNoPathButRefusesAFile() throws Exception {
        // The property name is read from the private constant by reflection, so the test follows
        // its value.
        Field f = ClientLicenseManager.class.getDeclaredField("CLIENT_LICENSE_PATH_KEY");
        f.setAccessible(true);
        String key = (String) f.get(null);
        assertNull(ClientLicenseManager.getInstance().getClientProductID());
        File lic = File.createTempFile("client", ".lic");
        // createTempFile leaves the file empty, so no product code can be read from it.
        System.setProperty(key, lic.getPath());
        try {
            BrokerInvalidClientLicenseIDException ex = assertThrows(BrokerInvalidClientLicenseIDException.class,
                () -> ClientLicenseManager.getInstance().getClientProductID());
            assertEquals(2503, ex.getMinorCode());
            assertTrue(ex.toString().trim().startsWith("Invalid Client License ID (302-2503): The client license file '"
                + lic.getPath() + "', named by the system property '" + key + "', is not valid.  No product code could"
                + " be read from it. java."), ex.toString());
        } finally {
            // Cleared in finally so the property never leaks into later tests in the same JVM.
            System.clearProperty(key);
            lic.delete();
        }
    }
}
