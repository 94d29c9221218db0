package COM.velderia.api.client.ssl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the older native key management plug-in (library awssl40jn), which cannot be had;
 * a test and demonstration tool, not part of the library jar. The stand-in library
 * (stubs/src/main/c/awssl40jn.c) hands every native method of AwKeyMgmtNative on to the static
 * method of the same name here (see AwKeyMgmt for the contract).
 * <p>
 * A util is a StandInSSL context: the config file is the same key store (PKCS12 or JKS) opened
 * with the password, a missing file starts as an empty PKCS12 key store. Key pairs are its key
 * entries, trusted roots its certificate entries; every change is stored in the file at once.
 * Certificates are given as PEM (or DER) text. Errors are RuntimeExceptions whose message is the
 * plug-in's numeric error code, as in StandInSSL.
 */
public class StandInKeyMgmt
{
  /** Runs the work under StandInSSL's lock; a failure that is not already a code is GENERAL. */
  private static <T> T run(Callable<T> work)
  {
    synchronized (StandInSSL.class) {
      try {
        return work.call();
      } catch (RuntimeException ex) {
        throw ex;
      } catch (Exception ex) {
        throw StandInSSL.error(StandInSSL.GENERAL);
      }
    }
  }

  private static void store(StandInSSL.Context c) throws Exception
  {
    try (OutputStream out = new FileOutputStream(c.path)) {
      c.ks.store(out, c.password);
    }
  }

  /** An alias that the key store does not hold yet. */
  private static String fresh(KeyStore ks, String prefix) throws Exception
  {
    int i = 1;
    while (ks.containsAlias(prefix + i)) i++;
    return prefix + i;
  }

  /** The key entries, or else the certificate entries, whose certificate has the distinguished name. */
  private static List<String> named(StandInSSL.Context c, String dn, boolean keys)
  {
    X500Principal name;
    try {
      name = new X500Principal(dn);
    } catch (IllegalArgumentException ex) {
      throw StandInSSL.error(StandInSSL.MALFORMED_DN);
    }
    List<String> list = new ArrayList<>();
    for (String alias : StandInSSL.aliases(c.ks, keys))
      if (StandInSSL.x509(c.ks, alias).getSubjectX500Principal().equals(name)) list.add(alias);
    return list;
  }

  private static boolean delete(long util, String dn, boolean keys)
  {
    return run(() -> {
      StandInSSL.Context c = StandInSSL.context(util);
      List<String> gone = named(c, dn, keys);
      for (String alias : gone) c.ks.deleteEntry(alias);
      store(c);
      return !gone.isEmpty();
    });
  }

  private static X509Certificate[] certificates(String text) throws Exception
  {
    return CertificateFactory.getInstance("X.509").generateCertificates(
        new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))).toArray(new X509Certificate[0]);
  }

  /** Opens the key store file as a StandInSSL context, first storing an empty one if there is no file. */
  private static long open(String path, byte[] password)
  {
    if (!new File(path).exists())
      run(() -> {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        store(new StandInSSL.Context(path, ks, StandInSSL.chars(password)));
        return null;
      });
    return StandInSSL.createContext(path, password);
  }

  public static long createKeyManagementUtil(String config_path, byte[] password)
  {
    return open(config_path, password);
  }

  public static void destroyUtil(long util)
  {
    StandInSSL.destroyContext(util);
  }

  public static boolean modifyPassword(long util, byte[] password)
  {
    return StandInSSL.modifyPassword(util, password);
  }

  /** The JDK has no API that makes certificates, so keytool makes the key pair in a file of its own. */
  public static boolean generateKeyPair(long util, String subject_dn, int num_bits, String algorithm_name)
  {
    return run(() -> {
      StandInSSL.Context c = StandInSSL.context(util);
      named(c, subject_dn, true);   // checks the name
      Path dir = Files.createTempDirectory("keypair");
      File f = dir.resolve("k.p12").toFile();
      try {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
            f.getPath(), "-storetype", "PKCS12", "-storepass", "temporary", "-alias", "k", "-keyalg", algorithm_name,
            "-keysize", Integer.toString(num_bits), "-dname", subject_dn).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) return false;
        KeyStore made = KeyStore.getInstance(f, "temporary".toCharArray());
        c.ks.setKeyEntry(fresh(c.ks, "key"), made.getKey("k", "temporary".toCharArray()), c.password,
            made.getCertificateChain("k"));
        store(c);
        return true;
      } finally {
        f.delete();
        Files.delete(dir);
      }
    });
  }

  /** The certificate (then its issuers) takes the place of the certificate of the key pair whose public key it holds. */
  public static boolean receiveCertificate(long util, String certificate)
  {
    return run(() -> {
      StandInSSL.Context c = StandInSSL.context(util);
      X509Certificate[] chain = certificates(certificate);
      for (String alias : StandInSSL.aliases(c.ks, true))
        if (chain.length > 0 && StandInSSL.x509(c.ks, alias).getPublicKey().equals(chain[0].getPublicKey())) {
          c.ks.setKeyEntry(alias, c.ks.getKey(alias, c.password), c.password, chain);
          store(c);
          return true;
        }
      return false;
    });
  }

  /**
   * Copies the key pairs whose certificate has the name from_id into the key store file to_id,
   * opened (or made) with the password if protect, else with the empty password.
   */
  public static boolean copyKeyPairs(long util, String to_id, byte[] password, String from_id, boolean protect)
  {
    long to = open(to_id, protect ? password : new byte[0]);
    try {
      return run(() -> {
        StandInSSL.Context c = StandInSSL.context(util), t = StandInSSL.context(to);
        List<String> found = named(c, from_id, true);
        for (String alias : found)
          t.ks.setKeyEntry(fresh(t.ks, "key"), c.ks.getKey(alias, c.password), t.password, c.ks.getCertificateChain(alias));
        store(t);
        return !found.isEmpty();
      });
    } finally {
      StandInSSL.destroyContext(to);
    }
  }

  public static boolean deleteKeyPair(long util, String certificate_dn)
  {
    return delete(util, certificate_dn, true);
  }

  public static boolean installTrustedRoot(long util, String cert)
  {
    return run(() -> {
      StandInSSL.Context c = StandInSSL.context(util);
      X509Certificate[] roots = certificates(cert);
      for (X509Certificate x : roots) c.ks.setCertificateEntry(fresh(c.ks, "root"), x);
      store(c);
      return roots.length > 0;
    });
  }

  public static boolean deleteTrustedRoot(long util, String dn)
  {
    return delete(util, dn, false);
  }

  public static AwSSLCertificate[] getListOfPublicKeys(long util, String dn)
  {
    return run(() -> {
      StandInSSL.Context c = StandInSSL.context(util);
      return named(c, dn, true).stream().map(a -> StandInSSL.certificate(StandInSSL.x509(c.ks, a)))
          .toArray(AwSSLCertificate[]::new);
    });
  }

  public static String[] getListOfPublicKeyDNs(long util)
  {
    return StandInSSL.getDnList(util);
  }

  public static String[] getListOfTrustedRootDNs(long util)
  {
    return StandInSSL.getTRList(util);
  }
}
