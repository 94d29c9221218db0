/*
 * Tests SSL in three parts: BrokerSSLUtil reading certificates from PKCS12 keystores made with
 * keytool, broker connections over SSL whose names and access labels come from certificates, and
 * AwKeyMgmt editing a key store. Keystores are written under a temporary directory and opened with
 * the password "secret", which the wrong-password checks rely on.
 */
package COM.velderia.api.client;

import static COM.velderia.api.client.StandIn.*;
import static org.junit.jupiter.api.Assertions.*;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.ssl.AwKeyMgmt;
import COM.velderia.api.client.ssl.AwKeyMgmtNative;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** SSL: keystore reading through BrokerSSLUtil; SSL connections through the AwSSL plug-in; AwKeyMgmt. */
class SSLTest {

    @Test
    void keystoreCertificatesAreRead(@TempDir Path dir) throws Exception {
        File ks = dir.resolve("client.p12").toFile();
        // genkeypair makes a self-signed certificate, so issuer and subject are both CN=client,
        // and a validity of 2 days puts end_date after begin_date.
        keytool(ks.getPath(), "-genkeypair", "-alias", "me", "-keyalg", "RSA", "-dname", "CN=client, O=test",
            "-validity", "2");
        assertArrayEquals(new String[] {"CN=client, O=test"},
            BrokerSSLUtil.getSSLKeystoreDns(ks.getPath(), "secret", KeystoreType.PKCS12));
        BrokerSSLCertificate cert = BrokerSSLUtil.getSSLCertificate(ks.getPath(), "secret", KeystoreType.PKCS12, null);
        assertEquals("CN=client, O=test", cert.issuer_distinguished_name);
        assertTrue(cert.end_date.compareTo(cert.begin_date) > 0);
        // Asked for CN=other, which the keystore lacks, getSSLCertificate returns null rather than
        // throwing.
        assertNull(BrokerSSLUtil.getSSLCertificate(ks.getPath(), "secret", KeystoreType.PKCS12, "CN=other"));
        String text = assertThrows(BrokerKeystoreException.class,
            () -> BrokerSSLUtil.getSSLKeystoreDns(ks.getPath(), "wrong", KeystoreType.PKCS12)).toString().trim();
        // The wrapped error text must be present and not empty.
        assertTrue(text.startsWith("SSL Keystore Error (292-2200): The keystore '" + ks + "' could not be read.  Error '")
            && text.endsWith("' was reported.") && !text.contains("Error '' was"), text);
        assertThrows(BrokerFileNotFoundException.class,
            () -> BrokerSSLUtil.getSSLKeystoreDns(dir.resolve("none").toString(), "secret", KeystoreType.PKCS12));
    }

    /**
     * Through the stand-in SSL plug-in: the broker's SSL port for clients with a certificate; the
     * server reads the names in its certificate file, and the client's access label comes from the
     * server's label table by its certificate's name.
     */
    @Test
    @Timeout(60)
    void sslConnectionCarriesEvents(@TempDir Path dir) throws Exception {
        String srv = dir.resolve("server.p12").toString(), cli = dir.resolve("client.p12").toString();
        String bc = dir.resolve("b.cer").toString(), cc = dir.resolve("c.cer").toString();
        // Each side gets an EC key pair, exports its certificate and imports the other's, so
        // broker and client trust each other.
        keytool(srv, "-genkeypair", "-alias", "b", "-dname", "CN=broker", "-keyalg", "EC");
        keytool(cli, "-genkeypair", "-alias", "c", "-dname", "CN=client", "-keyalg", "EC");
        keytool(srv, "-exportcert", "-alias", "b", "-file", bc);
        keytool(cli, "-exportcert", "-alias", "c", "-file", cc);
        keytool(cli, "-importcert", "-alias", "broker", "-file", bc);
        keytool(srv, "-importcert", "-alias", "client", "-file", cc);
        // Maps the client certificate's name to the access label 3 7 checked below.
        Path labels = Files.writeString(dir.resolve("labels"), "# name: label\nCN=client: 3 7\n");
        StandInBroker server = new StandInBroker(labels);
        int port = server.start(freePorts());   // its SSL ports are the two below
        BrokerServerClient sc = new BrokerServerClient("localhost:" + port, null);
        // The configuration is saved for the next start. The listed DNs are the broker's own key
        // and, as root, the imported client certificate.
        sc.setSSLConfig(srv, "secret", "CN=broker");
        assertArrayEquals(new String[] {"CN=broker"}, sc.getDNsFromCertFile(srv, "secret"));
        assertArrayEquals(new String[] {"CN=client"}, sc.getRootDNsFromCertFile(srv, "secret"));
        assertThrows(BrokerNoPermissionException.class, () -> sc.getRootDNsFromCertFile(srv, "wrong"));
        assertThrows(BrokerFileNotFoundException.class, () -> sc.getDNsFromCertFile(dir + "/none.p12", "secret"));
        sc.destroy();
        server.stop();
        // The same port is reused, so the client addresses below stay valid.
        server.start(port);                       // the saved SSL configuration becomes active
        try {
            assertArrayEquals(new String[] {"CN=client"}, BrokerConnectionDescriptor.getSSLCertificateDns(cli, "secret"));
            BrokerConnectionDescriptor d = new BrokerConnectionDescriptor();
            // The client's certificate names the connection, and a wrong keystore password is
            // refused when it is set, before any connection is made.
            d.setSSLCertificate(cli, "secret", "CN=client");
            assertThrows(BrokerNoPermissionException.class, () -> d.setSSLCertificate(cli, "wrong", "CN=client"));
            BrokerAdminClient c = new BrokerAdminClient("localhost:" + port, null, "admin", "admin", "ssl", d);
            assertEquals("CN=broker", c.getBrokerSSLCertificate().distinguished_name);
            assertEquals(BrokerConnectionDescriptor.getSSLEncryptionLevel(), c.getClientSSLEncryptionLevel());
            c.setEventAdminTypeDef(new BrokerAdminTypeDef("SSL::Evt", BrokerTypeDef.FIELD_TYPE_EVENT));
            c.setClientGroupCanPublishList("admin", new String[] {"SSL::Evt"});
            c.setClientGroupCanSubscribeList("admin", new String[] {"SSL::Evt"});
            c.newSubscription("SSL::Evt", null);
            c.publish(new BrokerEvent(c, "SSL::Evt"));
            assertEquals("SSL::Evt", c.getEvent(10000).getTypeName());
            // The label comes from the labels file, found through the certificate name CN=client.
            assertArrayEquals(new short[] {3, 7}, c.getAccessLabel());
            c.setAutomaticControlLabel(true);
            assertArrayEquals(new short[] {3, 7}, c.getClientInfoById(c.getClientId()).access_label);
            c.createClientGroup("labelled", BrokerAdminClient.LIFECYCLE_DESTROY_ON_DISCONNECT, BrokerTypeDef.STORAGE_VOLATILE);
            // Once the group requires a label, the certificate client connects and is destroyed at
            // once, while a plain client without a certificate is refused.
            c.setClientGroupAccessLabelRequired("labelled", true);
            new BrokerClient("localhost:" + port, null, null, "labelled", "ssl", d).destroy();
            assertThrows(BrokerNoPermissionException.class,   // no certificate: no user, no label
                () -> new BrokerClient("localhost:" + port, null, null, "labelled", "plain", null));
            c.destroy();
        } finally {
            server.stop();
        }
    }

    /** Through the stand-in key management plug-in, on a key store file that it makes. */
    @Test
    void keyManagementEditsTheKeyStore(@TempDir Path dir) throws Exception {
        String ks = dir.resolve("km.p12").toString(), ca = dir.resolve("ca.p12").toString(), cer = dir + "/ca.pem";
        keytool(ca, "-genkeypair", "-alias", "ca", "-dname", "CN=root", "-keyalg", "EC");
        keytool(ca, "-exportcert", "-rfc", "-alias", "ca", "-file", cer);
        AwKeyMgmt km = new AwKeyMgmtNative();
        // Opening a path with no file creates a key store protected by these password bytes. The
        // handle u is passed to each later call and freed by destroyUtil.
        long u = km.createKeyManagementUtil(ks, "secret".getBytes());
        assertTrue(km.generateKeyPair(u, "CN=me, O=test", 2048, "rsa"));
        // -rfc above wrote the root certificate as PEM text, which installTrustedRoot takes as a
        // string.
        assertTrue(km.installTrustedRoot(u, Files.readString(Path.of(cer))));
        km.destroyUtil(u);
        // Reopening with the wrong password fails with the code as the message.
        assertEquals("-44", assertThrows(RuntimeException.class,
            () -> km.createKeyManagementUtil(ks, "wrong".getBytes())).getMessage());
        long v = km.createKeyManagementUtil(ks, "secret".getBytes());
        assertArrayEquals(new String[] {"CN=me, O=test"}, km.getListOfPublicKeyDNs(v));
        // The generated pair is self-signed, so its issuer DN equals its subject.
        assertEquals("CN=me, O=test", km.getListOfPublicKeys(v, "CN=me, O=test")[0].getIssuerDn());
        assertArrayEquals(new String[] {"CN=root"}, km.getListOfTrustedRootDNs(v));
        assertTrue(km.deleteKeyPair(v, "CN=me, O=test") && km.deleteTrustedRoot(v, "CN=root"));
        // After both deletions the store holds no keys and no roots.
        assertEquals(0, km.getListOfPublicKeyDNs(v).length + km.getListOfTrustedRootDNs(v).length);
        km.destroyUtil(v);
    }
}
