package COM.velderia.api.client.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keystore helpers for the SSL classes.
 */
public class AwSSLUtil
{
  /**
   * The subject distinguished names of the X.509 certificates in a loaded keystore, in alias order.
   */
  public static String[] getDnList(KeyStore ks) throws KeyStoreException
  {
    Vector dns = new Vector();
    for (Enumeration aliases = ks.aliases(); aliases.hasMoreElements(); ) {
      Certificate cert = ks.getCertificate((String) aliases.nextElement());
      if (cert instanceof X509Certificate)
        dns.addElement(((X509Certificate) cert).getSubjectDN().getName());
    }
    String[] list = new String[dns.size()];
    dns.copyInto(list);
    return list;
  }
}
