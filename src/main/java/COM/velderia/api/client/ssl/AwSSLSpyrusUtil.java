/*
 * Reads a password-protected keystore file and lists the certificates it holds. getCerts checks a
 * short header and reads a stored IV. It decrypts the rest with DES-CBC, using a key folded from a
 * digest of the password. It then scans the plaintext for "certificate" and "privateKey" markers.
 * Certificates are stored by common name, and each private key is filed under the alias of the
 * certificate whose modulus it matches. The two public lookup methods call getCerts and filter its
 * result by subject and issuer DN. An instance's tables are never cleared, so a second getCerts on
 * the same object adds to the first one's entries.
 */
package COM.velderia.api.client.ssl;

import com.entrust.toolkit.security.provider.Initializer;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.security.jsse.provider.IAIKJSSEProvider;
import iaik.security.rsa.RSAPublicKey;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.x500.X500Principal;

import sun.misc.HexDumpEncoder;


public class AwSSLSpyrusUtil {
	
	public final static String LOGSTRING = "com.webmethods.security";

	public static final Logger logger = Logger.getLogger(LOGSTRING);

	/**
	 * Header buffer; only its first two bytes are checked against fixed values, and a read shorter
	 * than two bytes is rejected.
	 */
	private byte[] sfheader = new byte[3];
	private byte[] iv = new byte[8];

	private Hashtable<String, Certificate> certlist;
	private Hashtable<String, PrivateKey> keylist;
	private Hashtable<String, EncryptedPrivateKeyInfo> ekeylist;
	/**
	 * Cipher identifier byte that follows the header; getCerts accepts only the value 1.
	 */
	private int cipher;
	private byte[] md5sig = new byte[16];
	private byte[] decryptedBytes;

	private X509Certificate[] certs;

	static {
		// Runs once per class load, so these providers are in place before any instance decrypts
		// or parses keys.
		Initializer.getInstance().setProviders(1);
		Security.addProvider(new IAIKJSSEProvider());
	}


	private AwSSLSpyrusUtil() {
		certlist = new Hashtable<String, Certificate>(10);
		keylist = new Hashtable<String, PrivateKey>(10);
		ekeylist = new Hashtable<String, EncryptedPrivateKeyInfo>(10);
	}

	/**
	 * Returns a fresh object on every call, so the alias tables are not shared between callers.
	 */
	public static AwSSLSpyrusUtil getInstance() {
		AwSSLEntrustUtil.getInstance();
		return new AwSSLSpyrusUtil();
	}

	public String[] getSpyrusSSLDns(String cert_file, String password) throws Exception {

		String[] dns = null;
		List<String> dnlist = new ArrayList<String>();
		InputStream is = null;
		try {
			if (null == cert_file || null == password)
				throw new Exception("Input parameters are null.");
			is = new BufferedInputStream(new FileInputStream(cert_file));
			X509Certificate[] certs = getCerts(is, password.toCharArray());

			// Certificates whose issuer DN equals their subject DN, ignoring case, are left out,
			// so self-issued entries never appear in the result.
			for (int i = 0; i < certs.length; i++) {
				String dn = certs[i].getSubjectDN().getName();
				String issuerDn = certs[i].getIssuerDN().getName();
				if (!issuerDn.equalsIgnoreCase(dn))
					dnlist.add(dn);
			}
		} catch (FileNotFoundException ex1) {
			throw ex1;
		} catch (RuntimeException ex2) {
			throw ex2;
		} catch (Exception ex3) {
			throw ex3;
		}

		dns = new String[dnlist.size()];
		for (int i = 0; i < dnlist.size(); i++)
			dns[i] = (String) dnlist.get(i);
		return dns;
	}

	/**
	 * Returns null when no certificate's subject DN matches dist_name after trimming and ignoring
	 * case.
	 */
	public AwSSLCertificate getSpyrusSSLCertificate(String cert_file, String dist_name, String password) throws Exception {

		AwSSLCertificate cert = null;
		InputStream is = null;
		try {
			if (null == cert_file || null == dist_name || null == password)
				throw new Exception("Input parameters are null.");
			is = new BufferedInputStream(new FileInputStream(cert_file));
			X509Certificate[] certs = getCerts(is, password.toCharArray());

			for (int i = 0; i < certs.length; i++) {
				String dn = certs[i].getSubjectDN().getName();
				// Only the first matching certificate is used, because of the break below.
				if (dn.trim().equalsIgnoreCase(dist_name.trim())) {
					cert = new AwSSLCertificate();
					cert.issuerDn = certs[i].getIssuerDN().getName();
					cert.serial = certs[i].getSerialNumber().toString();
					cert.serverDn = "";
					// Millisecond times become epoch seconds truncated to int; for example,
					// 1000000000000 ms becomes 1000000000.
					cert.beginDate = (int) (certs[i].getNotBefore().getTime() / 1000);
					cert.endDate = (int) (certs[i].getNotAfter().getTime() / 1000);
					cert.status = "Revocation Unknown";
					break;
				}
			}
		} catch (FileNotFoundException ex1) {
			throw ex1;
		} catch (RuntimeException ex2) {
			throw ex2;
		} catch (Exception ex3) {
			throw ex3;
		}
		return cert;
	}


	public X509Certificate[] getCerts(InputStream fis, char[] password) throws IOException, NoSuchAlgorithmException,
			CertificateException {
		HexDumpEncoder hde = new HexDumpEncoder();

		int readCount = fis.read(sfheader);

		if (readCount < 2 || sfheader[0] != 83 || sfheader[1] != 70)
			throw new IOException("Bad keystore header, not a broker keystore.");
		cipher = fis.read();
		logger.fine("Cipher = " + cipher + "");
		if (cipher != 1) {
			logger.severe("Cipher = " + cipher + "");
			throw new NoSuchAlgorithmException("Cipher " + cipher + " not implemented.");
		}

		// The IV must be read in full because it seeds the CBC decryption below.
		if (fis.read(iv) != 8)
			throw new RuntimeException("");
		logger.fine("" + hde.encode(iv));

		if (fis.read(md5sig) != 16)
			throw new RuntimeException("");

		// Fold the 16-byte MD5 digest of the password into an 8-byte DES key
		byte[] md5key = md5calc(password);
		byte[] foldedkey = new byte[8];
		System.arraycopy(md5key, 0, foldedkey, 0, 8);
		for (int i = 0; i < 8; i++)
			foldedkey[i] ^= md5key[i + 8];

		byte[] dat = new byte[20480];
		// The whole encrypted body is taken from a single read of at most 20480 bytes.
		int keydat_len = fis.read(dat);


		byte[] cdat = new byte[keydat_len];
		System.arraycopy(dat, 0, cdat, 0, keydat_len);
		dat = null;

		try {
			// With NoPadding, doFinal fails unless cdat's length is a multiple of 8. Any failure
			// here is logged and rethrown as a RuntimeException.
			Cipher desCipher = Cipher.getInstance("DES/CBC/NoPadding");
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			SecretKey key = skf.generateSecret(new DESKeySpec(foldedkey));
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			desCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			decryptedBytes = desCipher.doFinal(cdat);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Fatal error decrypting keystore", e);
			throw new RuntimeException("Fatal error decrypting keystore");
		}

		// Certificates must be loaded first, since look4pks pairs each key with an entry already
		// in certlist.
		look4certs(decryptedBytes);
		look4pks(decryptedBytes, new String(password).toCharArray());


		ArrayList<X509Certificate> cal = new ArrayList<X509Certificate>();
		try {
			for (Map.Entry<String, Certificate> e : certlist.entrySet()) {
				Certificate c = (Certificate) e.getValue();
				X509Certificate xc = (X509Certificate) c;
				cal.add(xc);
				logger.fine("cert found for alias: " + e.getKey());
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception printing keys", e);
		}

		certs = new X509Certificate[cal.size()];
		cal.toArray(certs);
		return certs;
	}

	/**
	 * Each private key that decrypts is kept only if its modulus matches a loaded certificate. It
	 * is then stored in both keylist and ekeylist under that certificate's alias.
	 */
	private void look4pks(byte[] decryptedBytes, char[] password) {
		String s = new String(decryptedBytes);
		int start = 0;
		String pkstring = "privateKey";
		for (int pos = s.indexOf(pkstring, start); pos != -1; pos = s.indexOf(pkstring, start)) {
			start = pos;
			start += pkstring.length();

			// The two bytes after the marker give the record length. For example, lenhi 1 and
			// lenlo 2 give 1*256 + 2 + 256 = 514 bytes.
			int lenhi = decryptedBytes[start++];
			int lenlo = decryptedBytes[start++];
			int pklen = lenhi * 256 + lenlo + 256;

			try {
				byte[] epkc8 = new byte[pklen];
				System.arraycopy(decryptedBytes, start, epkc8, 0, pklen);
				// Moving start past the record makes the next indexOf search begin after this
				// key's bytes.
				start += pklen;
				RSAPrivateKey rsaPriv = unlock(epkc8, password);
				BigInteger privMod = rsaPriv.getModulus();
				boolean found = false;
				for (Map.Entry<String, Certificate> e : certlist.entrySet()) {
					Certificate c = (Certificate) e.getValue();
					PublicKey pubk = c.getPublicKey();
					RSAPublicKey ipk = new RSAPublicKey(pubk.getEncoded());
					if (ipk.getModulus().equals(privMod)) {
						keylist.put(e.getKey(), rsaPriv);
						ekeylist.put(e.getKey(), new EncryptedPrivateKeyInfo(epkc8));
						found = true;
						break;
					}
				}
				if (!found)
					logger.warning("No cert found for key with exp: " + privMod);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception extracting private key", e);
			}
		}
	}

	/**
	 * The encryption algorithm and its parameters come from the encoded key info itself, and the
	 * password is turned into a key for that same algorithm. A key that is not an RSA CRT key
	 * fails the cast and throws to the caller.
	 */
	private RSAPrivateCrtKey unlock(byte[] epkc8, char[] password) throws Exception {
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(epkc8);
		Cipher cipher = Cipher.getInstance(epki.getAlgName());

		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
		SecretKeyFactory skFac = SecretKeyFactory.getInstance(epki.getAlgName());

		Key pbeKey = skFac.generateSecret(pbeKeySpec);

		AlgorithmParameters algParams = epki.getAlgParameters();

		cipher.init(Cipher.DECRYPT_MODE, pbeKey, algParams);
		PKCS8EncodedKeySpec p8 = epki.getKeySpec(cipher);

		KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
		RSAPrivateCrtKey rsaPriv = (RSAPrivateCrtKey) rsaKeyFac.generatePrivate(p8);

		return rsaPriv;
	}

	private void look4certs(byte[] decryptedBytes) {
		String s = new String(decryptedBytes);
		int start = 0;
		String cert = "certificate";
		// Each match of the marker string in the plaintext starts one certificate record, with the
		// same two-byte length layout used for private keys.
		for (int pos = s.indexOf(cert, start); pos != -1; pos = s.indexOf(cert, start)) {
			logger.fine("cert pos = " + pos);
			start = pos;
			start += cert.length();
			int lenhi = decryptedBytes[start++];
			int lenlo = decryptedBytes[start++];
			int certlen = lenhi * 256 + lenlo + 256;
			try {
				CertificateFactory cf = CertificateFactory.getInstance("");
				ByteArrayInputStream db = new ByteArrayInputStream(decryptedBytes, start, certlen);
				try {
					Certificate x = cf.generateCertificate(db);
					String alias = findCN(x);
					// Aliases are common names, so a later certificate with the same CN replaces
					// an earlier one. A null CN makes put throw, and the inner catch logs it and
					// skips the certificate.
					certlist.put(alias, x);
				} catch (Exception e) {
					logger.warning("" + e);
				}
			} catch (CertificateException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		// A wrong password yields plaintext with no parseable certificates, which ends up here.
		if (certlist.size() == 0)
			throw new RuntimeException("Could not find certificates in keystore, bad password?");
	}

	/**
	 * Re-parses the certificate with the IAIK classes to read the commonName RDN of the subject.
	 * Returns null after logging if encoding or parsing fails.
	 */
	public String findCN(Certificate x) {
		try {
			iaik.x509.X509Certificate xx = new iaik.x509.X509Certificate(x.getEncoded());
			X500Principal p = xx.getSubjectX500Principal();

			Name n = new Name(p.getEncoded());
			String cn = n.getRDN(ObjectID.commonName);
			return cn;
		} catch (CertificateEncodingException e) {
			logger.log(Level.WARNING, "Cert encoding issue", e);
		} catch (CertificateException e1) {
			logger.log(Level.WARNING, "Cert exception", e1);
		} catch (CodingException e2) {
			logger.log(Level.WARNING, "Cert error", e2);
		}
		return null;
	}

	public static byte[] md5calc(String s) {
		// Converts the string with the platform default charset, so the digest depends on that
		// charset.
		return md5calc(s.getBytes());
	}
	
	public static byte[] md5calc(char[] c) {
		return md5calc(new String(c));
	}
	
	public static byte[] md5calc(byte[] s) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("");
			byte[] d = md5.digest(s);
			return d;
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, "MD5 not found???", e);
		}
		// Reached only when the digest algorithm is unavailable, so callers receive null.
		return null;
	}

}
