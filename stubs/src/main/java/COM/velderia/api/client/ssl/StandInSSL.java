package COM.velderia.api.client.ssl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the native SSL plug-in (library awssl61jn), which cannot be had; a test and
 * demonstration tool, not part of the library jar. The stand-in library
 * (stubs/src/main/c/awssl61jn.c) hands every native method of AwSSLNative on to the static method
 * of the same name here, which does the work with the JDK (see AwSSL for the contract).
 * <p>
 * The certificate file of a context is a key store (PKCS12 or JKS) opened with the password: its
 * key entries are the certificates this side can present (getDnList), its certificate entries
 * the trusted roots (getTRList); a peer is trusted if its chain leads to any certificate of the
 * file. Sockets are JSSE TLS client sockets. Contexts and sockets are handles into the tables
 * below. Errors are RuntimeExceptions whose message is the plug-in's numeric error code, the
 * codes that BrokerConnection maps.
 */
public class StandInSSL
{
  static final int FILE_NOT_FOUND = -41, FILE_BAD = -42, BAD_PASSWORD = -44, NOT_RUNNING = -6,
      HOST_NOT_FOUND = -12, GENERAL = -25, MALFORMED_DN = -26, HANDSHAKE_FAILED = -27,
      UNKNOWN_DN = -32, NOT_CERTIFIED = -33, MULTIPLE_CERTS = -34;
  private static final List<String> PROTOCOLS = List.of("SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3");

  /** An open certificate file and the alias of the key entry selected for encryption. */
  static final class Context
  {
    final String path;
    final KeyStore ks;
    char[] password;
    String selected;

    Context(String path, KeyStore ks, char[] password)
    {
      this.path = path;
      this.ks = ks;
      this.password = password;
    }
  }

  private static final Map<Long, Context> contexts = new HashMap<>();
  private static final Map<Long, SSLSocket> sockets = new HashMap<>();
  private static long next_handle = 1;

  static RuntimeException error(int code)
  {
    return new RuntimeException(Integer.toString(code));
  }

  /** The password as the caller packs it: one byte per character. */
  static char[] chars(byte[] password)
  {
    return new String(password, StandardCharsets.ISO_8859_1).toCharArray();
  }

  static synchronized Context context(long context)
  {
    Context c = contexts.get(context);
    if (c == null) throw error(GENERAL);
    return c;
  }

  private static synchronized SSLSocket socket(long socket)
  {
    SSLSocket s = sockets.get(socket);
    if (s == null) throw error(GENERAL);
    return s;
  }

  /** The aliases of the key entries, or else of the certificate entries, in file order. */
  static List<String> aliases(KeyStore ks, boolean keys)
  {
    List<String> list = new ArrayList<>();
    try {
      for (String alias : Collections.list(ks.aliases()))
        if ((keys ? ks.isKeyEntry(alias) : ks.isCertificateEntry(alias)) && ks.getCertificate(alias) instanceof X509Certificate)
          list.add(alias);
    } catch (GeneralSecurityException ex) {
      throw error(GENERAL);
    }
    return list;
  }

  static X509Certificate x509(KeyStore ks, String alias)
  {
    try {
      return (X509Certificate) ks.getCertificate(alias);
    } catch (GeneralSecurityException ex) {
      throw error(GENERAL);
    }
  }

  /** The names of the key entries' or of the certificate entries' certificates, as AwSSLUtil lists them. */
  private static String[] dns(KeyStore ks, boolean keys)
  {
    try {
      KeyStore part = KeyStore.getInstance("PKCS12");
      part.load(null, null);
      for (String alias : aliases(ks, keys)) part.setCertificateEntry(alias, x509(ks, alias));
      return AwSSLUtil.getDnList(part);
    } catch (IOException | GeneralSecurityException ex) {
      throw error(GENERAL);
    }
  }

  /**
   * The key entry whose certificate has the distinguished name, or null if none has; a name that
   * only a trusted root has is not certified for this side.
   */
  private static String alias(Context c, String dn)
  {
    X500Principal name;
    try {
      name = new X500Principal(dn);
    } catch (IllegalArgumentException ex) {
      throw error(MALFORMED_DN);
    }
    String found = null;
    for (String alias : aliases(c.ks, true))
      if (x509(c.ks, alias).getSubjectX500Principal().equals(name)) {
        if (found != null) throw error(MULTIPLE_CERTS);
        found = alias;
      }
    if (found == null)
      for (String alias : aliases(c.ks, false))
        if (x509(c.ks, alias).getSubjectX500Principal().equals(name)) throw error(NOT_CERTIFIED);
    return found;
  }

  static AwSSLCertificate certificate(X509Certificate x)
  {
    Date now = new Date();
    String status = now.before(x.getNotBefore()) ? "not yet valid" : now.after(x.getNotAfter()) ? "expired" : "active";
    return new AwSSLCertificate(x.getSubjectX500Principal().toString(), x.getIssuerX500Principal().toString(), status,
        x.getSerialNumber().toString(), (int) (x.getNotBefore().getTime() / 1000), (int) (x.getNotAfter().getTime() / 1000));
  }

  public static synchronized long createContext(String config_path, byte[] password)
  {
    File f = new File(config_path);
    if (!f.isFile()) throw error(FILE_NOT_FOUND);
    char[] pw = chars(password);
    KeyStore ks;
    try {
      ks = KeyStore.getInstance(f, pw);
    } catch (IOException ex) {
      throw error(ex.getCause() instanceof UnrecoverableKeyException ? BAD_PASSWORD : FILE_BAD);
    } catch (GeneralSecurityException ex) {
      throw error(FILE_BAD);
    }
    Context c = new Context(config_path, ks, pw);
    List<String> keys = aliases(ks, true);
    c.selected = keys.isEmpty() ? null : keys.get(0);
    contexts.put(next_handle, c);
    return next_handle++;
  }

  public static synchronized void destroyContext(long context)
  {
    Context c = contexts.remove(context);
    if (c != null) Arrays.fill(c.password, '\0');
  }

  /** An export library is one whose JDK limits AES keys below 256 bits. */
  public static boolean isExportLibrary()
  {
    try {
      return Cipher.getMaxAllowedKeyLength("AES") < 256;
    } catch (GeneralSecurityException ex) {
      return true;
    }
  }

  /** Stores the certificate file again, the file and its keys protected by the new password. */
  public static synchronized boolean modifyPassword(long context, byte[] password)
  {
    Context c = context(context);
    char[] pw = chars(password);
    try (OutputStream out = new FileOutputStream(c.path)) {
      for (String alias : aliases(c.ks, true))
        c.ks.setKeyEntry(alias, c.ks.getKey(alias, c.password), pw, c.ks.getCertificateChain(alias));
      c.ks.store(out, pw);
    } catch (IOException | GeneralSecurityException ex) {
      return false;
    }
    c.password = pw;
    return true;
  }

  public static synchronized String[] getDnList(long context)
  {
    return dns(context(context).ks, true);
  }

  public static synchronized String[] getTRList(long context)
  {
    return dns(context(context).ks, false);
  }

  /** The empty name stands for the certificate selected for encryption. */
  public static synchronized AwSSLCertificate getCertificateForDn(long context, String dn)
  {
    Context c = context(context);
    String alias = dn.isEmpty() ? c.selected : alias(c, dn);
    if (alias == null) throw error(UNKNOWN_DN);
    return certificate(x509(c.ks, alias));
  }

  public static synchronized boolean selectEncryptionDn(long context, String dn)
  {
    Context c = context(context);
    String alias = alias(c, dn);
    if (alias != null) c.selected = alias;
    return alias != null;
  }

  public static synchronized boolean isDnAvailable(long context, String dn)
  {
    return alias(context(context), dn) != null;
  }

  /**
   * A TLS context that trusts the certificates of the file and, with_key, presents the selected
   * certificate. The stand-in broker server serves TLS with it too.
   */
  public static synchronized SSLContext tls(long context, boolean with_key) throws GeneralSecurityException, IOException
  {
    Context c = context(context);
    KeyManagerFactory kmf = null;
    if (with_key && c.selected != null) {
      KeyStore mine = KeyStore.getInstance("PKCS12");
      mine.load(null, null);
      mine.setKeyEntry(c.selected, c.ks.getKey(c.selected, c.password), c.password, c.ks.getCertificateChain(c.selected));
      kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(mine, c.password);
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(c.ks);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return tls;
  }

  /**
   * Connects (within timeout seconds) and completes the handshake, so that the socket info holds
   * the broker's certificate. Options: 1 authenticate the server (always done), 2 present the
   * selected certificate, 4 clear text allowed (JSSE negotiates encryption all the same).
   */
  public static AwSSLSocketInfo createClientSocket(long context, int options, String host_name, int port, int timeout)
  {
    SSLSocket s = null;
    try {
      InetAddress address = InetAddress.getByName(host_name);
      s = (SSLSocket) tls(context, (options & AwSSL.CLIENT_WANTS_CLIENT_AUTHENTICATED) != 0).getSocketFactory().createSocket();
      s.connect(new InetSocketAddress(address, port), timeout * 1000);
      s.setTcpNoDelay(true);
      s.startHandshake();
      AwSSLCertificate broker = certificate((X509Certificate) s.getSession().getPeerCertificates()[0]);
      synchronized (StandInSSL.class) {
        sockets.put(next_handle, s);
        return new AwSSLSocketInfo(next_handle++, broker);
      }
    } catch (UnknownHostException ex) {
      throw error(HOST_NOT_FOUND);
    } catch (ConnectException ex) {
      throw error(NOT_RUNNING);
    } catch (IOException | GeneralSecurityException ex) {
      try {
        if (s != null) s.close();
      } catch (IOException ex2) {
        // closing a socket that failed
      }
      if (ex instanceof SSLException) throw error(HANDSHAKE_FAILED);   // e.g. a broker the file does not trust
      throw new RuntimeException(ex.toString());
    }
  }

  public static void closeSocket(long socket)
  {
    SSLSocket s;
    synchronized (StandInSSL.class) {
      s = sockets.remove(socket);
    }
    try {
      if (s != null) s.close();
    } catch (IOException ex) {
      // closed already
    }
  }

  /** Blocks until data comes; null at the end of the stream or on an error. */
  public static byte[] read(long socket, int max_len)
  {
    byte[] buf = new byte[max_len];
    try {
      int n = socket(socket).getInputStream().read(buf);
      return n < 0 ? null : Arrays.copyOf(buf, n);
    } catch (IOException ex) {
      return null;
    }
  }

  public static int write(long socket, byte[] dataToWrite)
  {
    try {
      OutputStream out = socket(socket).getOutputStream();
      out.write(dataToWrite);
      out.flush();
      return dataToWrite.length;
    } catch (IOException ex) {
      return -1;
    }
  }

  public static int isMoreDataAvailable(long socket)
  {
    try {
      return socket(socket).getInputStream().available();
    } catch (IOException ex) {
      return -1;
    }
  }

  public static AwSSLCertificate getOtherPartysCertificate(long socket)
  {
    try {
      return certificate((X509Certificate) socket(socket).getSession().getPeerCertificates()[0]);
    } catch (SSLPeerUnverifiedException ex) {
      return null;
    }
  }

  /** The version is the protocol's number on the wire (0x0303 for TLS 1.2, 0x0304 for TLS 1.3). */
  public static AwSSLSecurityInfo getSecurityInfo(long socket)
  {
    SSLSession session = socket(socket).getSession();
    String suite = session.getCipherSuite();
    return new AwSSLSecurityInfo(getOtherPartysCertificate(socket) != null, 0x300 + PROTOCOLS.indexOf(session.getProtocol()),
        !suite.contains("_NULL_"), suite.contains("_EXPORT"));
  }
}
