package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerLogConfig;
import COM.velderia.api.client.BrokerLogConfigEntry;
import COM.velderia.api.client.BrokerOutOfRangeException;
import COM.velderia.api.client.BrokerSSLConfig;
import COM.velderia.api.client.BrokerSSLConfigV2;
import COM.velderia.api.util.lexer.Token;

/**
 *  This abstract base class exists solely to provide some simple default 
 *  definitions for library names and methods available to subclasses 
 *  for parsing ADL statements.
 */

abstract class DataMaker extends Sequence
{
  /**
   *  Constructs a DataMaker object to contain the parsed ADL code block.
   *
   *  @param rock the ADLRock for this ADL
   */

  public DataMaker (ADLRock rock) {
    super (rock);
  }

  /**
   *  Creates and returns a BrokerAccessControlList representing the contents of 
   *  the input token of Initializers.
   * 
   *  @param source a Token containing an access control list represented 
   *  in an ADL statement
   *
   *  @return a BrokerAccessControlList initialized from the settings 
   *  in an ADL statement
   */

  protected BrokerAccessControlList makeAcl (Token source) {
    BrokerAccessControlList retval = new BrokerAccessControlList ();

    // A missing or empty source gives an empty ACL, and no field check is run.
    if (source == null || source.obj == null)
      return retval;

    checkInitializers (source, null, optionalAclFields);
    for (Initializer init = (Initializer) source.obj; init != null; 
                                  init = (Initializer) init.next) {
      String name = init.getName ();
      if (name.equals ("userNames")) {
        // A null array leaves the user names unset. Errors from the setter are reported at this
        // initializer's data.
        String [] users = (String[]) init.getTypedArrayData 
                                         ((short) 297);
        if (users != null) {
          try { retval.setUserNames (users); }
          catch (BrokerException ex) { 
            actionError (ex.getMessage (), init.data); 
          }
        }
      }
      else if (name.equals ("authenticatorNames")) {
        // Handled the same way as userNames, with errors reported against this initializer.
        String [] authenticators =  (String[]) init.getTypedArrayData 
                                                    ((short) 297);
        if (authenticators != null) {
          try { retval.setAuthNames (authenticators); }
          catch (BrokerException ex) { 
            actionError (ex.getMessage (), init.data); 
          }
        }
      }
      
    }
    return retval;
  }

  /**
   *  Creates and returns a BrokerLogConfig representing the contents of the 
   *  input token of Initializers.
   * 
   *  @param source a Token containing a log configuration represented 
   *  in an ADL statement
   *
   *  @return a BrokerLogConfig initialized from the settings 
   *  in an ADL statement
   */

  protected BrokerLogConfig makeLogConfig (Token source) {
    BrokerLogConfig retval = new BrokerLogConfig ();

    // Only a null token is short-circuited here. A token with no object still goes through
    // checkInitializers, and the loop then runs zero times.
    if (source == null)
      return retval;

    checkInitializers (source, null, optionalLogConfigFields);
    for (Initializer init = (Initializer) source.obj; init != null; 
                                  init = (Initializer) init.next) {
      String name = init.getName();
      if (name.equals ("outputs")) {
        // outputs holds a nested chain of initializers, and each one is applied in order to the
        // same config.
        for (Initializer outputs = init.getInitializer (); outputs != null;
                                    outputs = (Initializer) outputs.next) {
          setLogOutput (retval, outputs);
        }
      } else if (name.equals ("topics")) {
        for (Initializer topics = init.getInitializer (); topics != null;
                                  topics = (Initializer) topics.next) {
          setLogTopic (retval, topics);
        }
      }
    }
    return retval;
  }

  private void setLogOutput (BrokerLogConfig retval, Initializer output) {
    boolean isValueSetter = false;
    String which = output.getName ();
    // A trailing "_value" marks a setting for the entry's value rather than its enabled flag. For
    // example, "x_value" sets the value of entry "x".
    if (which.endsWith (logValueSetterIdentifier)) {
      which = which.substring (0, which.length () - 
                               logValueSetterIdentifier.length ());
      isValueSetter = true;
    }

    try {
      BrokerLogConfigEntry entry = null;
      // A missing entry raises BrokerOutOfRangeException, which is treated here as "no existing
      // entry".
      try { entry = retval.getLogOutput (which); }
      catch (BrokerOutOfRangeException ex) { }
      if (isValueSetter) {
        String value = output.getStringData ();
        // A value given for a new entry also enables it. An existing entry keeps its enabled flag,
        // so "x" and "x_value" merge into one entry in either order.
        retval.setLogOutput (which, (entry == null)? true : entry.enabled,
                                    value);
      } else {
        boolean enabled = output.getBooleanData ();
        // Setting the flag keeps any value already stored, or null for a new entry.
        retval.setLogOutput (which, enabled,
            (entry == null)? null : entry.value);
      }
    } catch (BrokerException ex) {
      actionError (ex.getMessage (), output.data);
    }
  }

  /**
   * This mirrors setLogOutput for topics, with the same "_value" suffix handling and the same
   * merge rules.
   */
  private void setLogTopic (BrokerLogConfig retval, Initializer topic) {
    boolean isValueSetter = false;
    String which = topic.getName ();
    if (which.endsWith (logValueSetterIdentifier)) {
      which = which.substring (0, which.length () - 
                               logValueSetterIdentifier.length ());
      isValueSetter = true;
    }

    try {
      BrokerLogConfigEntry entry = null;
      try { entry = retval.getLogTopic (which); }
      catch (BrokerOutOfRangeException ex) { }
      if (isValueSetter) {
        String value = topic.getStringData ();
        retval.setLogTopic (which, (entry == null)? true : entry.enabled,
                                   value);
      } else {
        boolean enabled = topic.getBooleanData ();
        retval.setLogTopic  (which, enabled, 
            (entry == null)? null : entry.value);
      }
    } catch (BrokerException ex) {
      actionError (ex.getMessage (), topic.data);
    }
  }

  /**
   *  Creates and returns a BrokerSSLConfig representing the contents of 
   *  the input token of Initializers.
   * 
   *  @param source a Token containing a SSL configuration represented 
   *  in an ADL statement
   *
   *  @return a BrokerSSLConfig initialized from the settings in an ADL 
   *  statement
   */

  protected BrokerSSLConfig makeSSLConfig (Token source) {
    // A missing or empty source gives a default SSL config, and the required fields are not
    // checked.
    if (source == null || source.obj == null)
      return new BrokerSSLConfig ();

    checkInitializers (source, requiredSSLConfigFields, 
                       optionalSSLConfigFields);

    String certificateFileName = null;
    String certificateFilePassword = null;
    String distinguishedName = null;
    for (Initializer init = (Initializer) source.obj; init != null; 
                                  init = (Initializer) init.next) {
      String name = init.getName ();
      if (name.equals ("certificateFileName"))
        certificateFileName = init.getStringData ();
      else if (name.equals ("certificateFilePassword"))
        certificateFilePassword = init.getStringData ();
      else if (name.equals ("distinguishedName"))
        distinguishedName = init.getStringData ();
    }

    // Any field that was not given stays null. If a name repeats, the last occurrence wins.
    BrokerSSLConfig retval = new BrokerSSLConfig (certificateFileName, 
        certificateFilePassword, distinguishedName, null);
    return retval;
  }

  /**
   *  Creates and returns a BrokerSSLConfigV2 representing the contents of
   *  the input token of Initializers. Fields not given keep their defaults.
   *
   *  @param source a Token containing a SSL configuration represented
   *  in an ADL statement
   *
   *  @return a BrokerSSLConfigV2 initialized from the settings in an ADL
   *  statement
   *
   *  @exception BrokerException if a type, protocol or depth is not valid
   */

  protected BrokerSSLConfigV2 makeSSLConfigV2 (Token source) throws BrokerException {
    BrokerSSLConfigV2 retval = new BrokerSSLConfigV2 ();
    if (source == null || source.obj == null)
      return retval;

    checkInitializers (source, null, optionalSSLConfigV2Fields);
    for (Initializer init = (Initializer) source.obj; init != null;
                                  init = (Initializer) init.next) {
      String name = init.getName ();
      if (name.equals ("keystore"))
        retval.setKeystore (init.getStringData ());
      else if (name.equals ("keystorePassword"))
        retval.setKeystorePassword (init.getStringData ());
      else if (name.equals ("keystoreType"))
        retval.setKeystoreType (init.getStringData ());
      else if (name.equals ("truststore"))
        retval.setTruststore (init.getStringData ());
      else if (name.equals ("truststoreType"))
        retval.setTruststoreType (init.getStringData ());
      else if (name.equals ("sslProtocol"))
        retval.setSslProtocol (init.getStringData ());
      else if (name.equals ("crl"))
        retval.setCrl (init.getStringData ());
      else if (name.equals ("crlType"))
        retval.setCrlType (init.getStringData ());
      else if (name.equals ("cipherSuites"))
        retval.setCipherSuites (init.getStringData ());
      else if (name.equals ("verifyDepth")) {
        // A number, or quoted as BrokerSSLConfigV2.toString writes it.
        try {
          retval.setVerifyDepth (Integer.parseInt (String.valueOf (init.data.value)));
        } catch (NumberFormatException ex) {
          actionError (ADLRock.msg ("Generic.integerExpectedNoValues"), init.data);
        }
      }
    }
    return retval;
  }


  protected static final String DestroyOnDisconnect = "DestroyOnDisconnect";
  protected static final String ExplicitDestroy     = "ExplicitDestroy";
  protected static final String Volatile            = "Volatile";
  protected static final String Persistent          = "Persistent";
  protected static final String Guaranteed          = "Guaranteed";
  protected static final String EncryptNone         = "None";
  protected static final String EncryptUSExport     = "USExport";
  protected static final String EncryptUSDomestic   = "USDomestic";
  protected static final String AuthTypeNone        = "None";
  protected static final String AuthTypeSSL         = "SSL";
  protected static final String FullValidation      = "Full";
  protected static final String OpenValidation      = "Open";
  protected static final String NoValidation        = "None";

  private static final String[] optionalAclFields = {
    "userNames",
    "authenticatorNames"
    };

  private static final String[] optionalLogConfigFields = {
    "outputs", 
    "topics"
    };

  private static final String[] requiredSSLConfigFields = {
    "certificateFileName",
    "distinguishedName"
    };

  private static final String[] optionalSSLConfigFields = {
    "certificateFilePassword",
    };

  private static final String[] optionalSSLConfigV2Fields = {
    "keystore", "keystorePassword", "keystoreType", "truststore", "truststoreType",
    "sslProtocol", "crl", "crlType", "cipherSuites", "verifyDepth"
    };

  /**
   * This suffix is stripped from log output and topic names to select value setting. It is 6
   * characters long, so "x_value" becomes "x".
   */
  private static final String logValueSetterIdentifier = "_value";

}
