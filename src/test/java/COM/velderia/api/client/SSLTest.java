package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import COM.velderia.api.client.enums.KeystoreType;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SSL: keystore reading through BrokerSSLUtil; SSL sockets need the native AwSSL plug-in. */
class SSLTest {

    @Test
    void keystoreCertificatesAreRead(@TempDir Path dir) throws Exception {
        File ks = dir.resolve("client.p12").toFile();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "me",
            "-keyalg", "RSA", "-dname", "CN=client, O=test", "-validity", "2").inheritIO().start();
        assertEquals(0, p.waitFor());
        assertArrayEquals(new String[] {"CN=client, O=test"},
            BrokerSSLUtil.getSSLKeystoreDns(ks.getPath(), "secret", KeystoreType.PKCS12));
        BrokerSSLCertificate cert = BrokerSSLUtil.getSSLCertificate(ks.getPath(), "secret", KeystoreType.PKCS12, null);
        assertEquals("CN=client, O=test", cert.issuer_distinguished_name);
        assertTrue(cert.end_date.compareTo(cert.begin_date) > 0);
        assertNull(BrokerSSLUtil.getSSLCertificate(ks.getPath(), "secret", KeystoreType.PKCS12, "CN=other"));
        assertThrows(BrokerKeystoreException.class,
            () -> BrokerSSLUtil.getSSLKeystoreDns(ks.getPath(), "wrong", KeystoreType.PKCS12));
        assertThrows(BrokerFileNotFoundException.class,
            () -> BrokerSSLUtil.getSSLKeystoreDns(dir.resolve("none").toString(), "secret", KeystoreType.PKCS12));
    }

    @Test
    void sslConnectionsFailCleanlyWithoutTheNativePlugIn() {
        BrokerConnectionDescriptor d = new BrokerConnectionDescriptor();
        BrokerException ex = assertThrows(BrokerException.class, () -> d.setSSLCertificate("client.p12", "secret", null));
        assertEquals(1442, ex.getMinorCode());
    }
}
