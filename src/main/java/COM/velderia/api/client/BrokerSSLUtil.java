package COM.velderia.api.client;

import COM.velderia.api.client.enums.KeystoreType;
import COM.velderia.api.client.ssl.AwSSLUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * This class contains static methods for reading
 * distinguished names and certificates from SSL keystores.
 */

public class BrokerSSLUtil
{
  /**
   * Gets the list of Distinguished Names in the keystoreFilename.
   *
   * @param keystoreFilename  Name of the keystore file.
   * @param password  Password of the keystore file.
   * @param keystoreType  Type of the keystore file.
   * 
   * @return array of Distinguished Names in the keystore.
   *
   * @throws BrokerFileNotFoundException keystore file was not found
   * @throws BrokerKeystoreException error occurred when reading the keystore
   * @throws BrokerNullParameterException keystoreFilename or password is null
   **/
  public static String[] getSSLKeystoreDns(String keystoreFilename,
                                    String password, KeystoreType keystoreType)
   throws BrokerException
  {
    String[] dnList = null;

    // Nulls are checked before the file is opened, so they raise a parameter exception, not a file
    // error.
    if (keystoreFilename == null)
    {
      throw new BrokerNullParameterException(6794, 
                                       1400, 
                                       "keystoreFilename");
    }

    if (password == null)
    {
      throw new BrokerNullParameterException(6795, 
                                       1400, 
                                       "password");
    }

    try
    {
      FileInputStream keystoreFile =
        new FileInputStream(keystoreFilename);

      // The inner finally closes the stream whether or not loading succeeds. An IOException from
      // load or close reaches the outer handler.
      try
      {
        // keystoreType.toString() must name a type KeyStore.getInstance knows, or a
        // KeyStoreException is raised. keystoreType itself is not null-checked.
        KeyStore ks = KeyStore.getInstance(keystoreType.toString());

        ks.load(keystoreFile, password.toCharArray());

        dnList =
          AwSSLUtil.getDnList(ks);
      }
      catch (KeyStoreException exc)
      {
        throw new BrokerKeystoreException(6796, 
                                    2200,
                                    keystoreFilename, 
                                    exc);
      }
      catch(NoSuchAlgorithmException exc)
      {
        throw new BrokerKeystoreException(6797, 
                                    2200,
                                    keystoreFilename, 
                                    exc);
      }
      catch(CertificateException exc)
      {
        throw new BrokerKeystoreException(6800, 
                                    2200,
                                    keystoreFilename, 
                                    exc);
      }
      finally
      {
        keystoreFile.close();
      }
    }
    catch(FileNotFoundException exc)
    {
      throw new BrokerFileNotFoundException(6798,
                                      1128,
                                      keystoreFilename);
    }
    catch(IOException exc)
    {
      throw new BrokerKeystoreException(6799, 
                                        2200,
                                        keystoreFilename, 
                                        exc);
    }
    return dnList;
  }

  /**
   * getSSLCertificate - Look in keystoreFilename for a certificate with
   *   DN == requestedDn,
   *   and if found, return the X.509 certificate for that DN.
   *
   * @param keystoreFilename  Name of the keystore file.
   * @param password          Password of the keystore file.
   * @param keystoreType      Type of the keystore file.
   * @param requestedDn       Identifies which certificate to retreive.
   *
   * @return BrokerSSLCertificate of the certificate retrieved
   *         null if there is no certificate with the DN
   *
   * @throws BrokerFileNotFoundException keystore file was not found
   * @throws BrokerKeystoreException error occurred when reading the keystore
   * @throws BrokerNullParameterException keystoreFilename or password is null
   */
  public static BrokerSSLCertificate getSSLCertificate(
                                  String keystoreFilename,
                                  String password,
                                  KeystoreType keystoreType,
                                  String requestedDn)
   throws BrokerException
  {
    if (keystoreFilename == null)
    {
      throw new BrokerNullParameterException(6801, 
                                       1400, 
                                       "keystoreFilename");
    }

    if (password == null)
    {
      throw new BrokerNullParameterException(6802, 
                                       1400, 
                                       "password");
    }


    // Same argument checks and exception mapping as getSSLKeystoreDns, but each failure carries
    // its own minor code here.
    try
    {
      FileInputStream keystoreFile =
        new FileInputStream(keystoreFilename);
      KeyStore ks;
      try
      {
        ks = KeyStore.getInstance(keystoreType.toString());

        ks.load(keystoreFile, password.toCharArray());
      }
      finally
      {
        keystoreFile.close();
      }
      // From the keystore, get the corresponding certificate.
      Enumeration aliasesE = ks.aliases();
      // Aliases are visited in the keystore's enumeration order and the first match wins. Entries
      // with no certificate or a non-X.509 certificate are skipped.
      while (aliasesE.hasMoreElements())
      {
        String alias = (String)aliasesE.nextElement();
        Certificate cert = ks.getCertificate(alias);
        if (cert == null)
        {
          continue;
        }

        if (!(cert instanceof X509Certificate))
        {
          // We only handle X509 keys.
          continue;
        }

        // If requestedDn is null, the first X.509 certificate is returned.
        if (requestedDn == null)
        {
          return makeBrokerSSLCertificate((X509Certificate)cert);
        }
        else if (requestedDn.equals(((X509Certificate)cert).getSubjectDN().getName()))
        {
          return makeBrokerSSLCertificate((X509Certificate)cert);
        }
      }
      // Reached when nothing matches, including an empty keystore.
      return null;
    }
    catch(FileNotFoundException exc)
    {
      throw new BrokerFileNotFoundException(6805, 
                                      1128,
                                      keystoreFilename);
    }
    catch(KeyStoreException exc)
    {
      throw new BrokerKeystoreException(6803, 
                                   2200,
                                   keystoreFilename, 
                                   exc);
    }
    catch(NoSuchAlgorithmException exc)
    {
      throw new BrokerKeystoreException(6804, 
                                   2201,
                                   keystoreFilename, 
                                   exc);
    }
    catch(IOException exc)
    {
      throw new BrokerKeystoreException(6806, 
                                   2202,
                                   keystoreFilename, 
                                   exc);
    }
    catch(CertificateException exc)
    {
      throw new BrokerKeystoreException(6807, 
                                   2203,
                                   keystoreFilename, 
                                   exc);
    }
 }

  /**
   * Copies subject, issuer, serial number (as a decimal string) and validity dates into a new
   * BrokerSSLCertificate.
   */
  private static BrokerSSLCertificate makeBrokerSSLCertificate(X509Certificate cert)
  {
    BrokerSSLCertificate newCert = new BrokerSSLCertificate();

    newCert.distinguished_name =
        cert.getSubjectDN().getName();
    newCert.issuer_distinguished_name =
        cert.getIssuerDN().getName();
    newCert.serial_number =
        cert.getSerialNumber().toString();
    newCert.begin_date =
        new BrokerDate(cert.getNotBefore(), false);
    newCert.end_date =
        new BrokerDate(cert.getNotAfter(), false);

    return newCert;
  }
}
