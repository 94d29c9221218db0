/*
 * Holds one name/value pair from a parsed declaration and converts its value token into whatever
 * typed form a caller asks for. The name comes from id: either a VariableName in id.obj or raw
 * text in id.value. The value comes from data: either a nested element in data.obj or a scalar in
 * data.value. Each getter checks the value's runtime class or token type code and reports a
 * mismatch or out-of-range value through actionError against the data token; otherwise it yields a
 * fallback such as 0, false or null. Enumerated settings map fixed, case-sensitive keywords to
 * small integers, and array-valued settings delegate to ArrayInitializerElement.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerInfo;
import COM.velderia.api.client.BrokerLogConfig;
import COM.velderia.api.client.BrokerSSLConfig;
import COM.velderia.api.client.BrokerSSLConfigV2;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.util.lexer.Token;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * A name/value pair in a declaration.
 * Multiple initializers are chained together by 
 * the Sequence class.
 */
class Initializer extends DataMaker {
  /**
   * The name being initialized; id.obj is a VariableName when present,
   * otherwise id.value holds the name.
   */
  public Token id;

  /**
   * The value; data.obj holds a nested Initializer or
   * ArrayInitializerElement when present, otherwise data.value holds the value.
   */
  public Token data;

  /**
   * Delegates with a null data token, for a name declared without a value.
   */
  public Initializer(ADLRock r, Token id) {
    this(r, id, null);
  }

  public Initializer(ADLRock r, Token id, Token data) {
    super(r);
    this.id = new Token(id);
    this.data = new Token(data);
  }

  /**
   * Return the name, if present.
   */
  public String getName() {
    // A VariableName in id.obj takes priority; id.value is read only when id.obj is null.
    if (id.obj != null)
      return ((VariableName)id.obj).getName();
    else 
      return (String)id.value;
  }

  /**
   * Return the value of data, cast as the specified
   * type (given by the lexer's token type code).
   */
  public Object getValue(Token type) {
    // A null value returns null before the type code is examined, so no converter runs and no
    // error is reported for a missing value.
    if (data.value == null)
      return (Object)null;

    // The code in type.type picks the converter: two codes share string handling and two share
    // character handling. Any code not listed returns data.value unchanged.
    if (type.type == 291)
      return getBrokerDateData();
    else if (type.type == 297 ||
             type.type == 300)
      return getStringData();
    else if (type.type == 288)
      return getBooleanData();
    else if (type.type == 290 || 
	     type.type == 299)
      return getCharacterData();
    else if (type.type == 289)
      return getByteData();
    else if (type.type == 296)
      return getShortData();
    else if (type.type == 294)
      return getIntegerData();
    else if (type.type == 295)
      return getLongData();
    else if (type.type == 293)
      return getFloatData();
    else if (type.type == 292)
      return getDoubleData();
    else
      return data.value;
  }

  private Character getCharacterData() {
    if (data.value instanceof Character)
      return (Character)data.value;
    else {
      // Any value that is not a Character is reported; if actionError returns, the null character
      // is the fallback.
      actionError(ADLRock.msg("Initializer.charExpected"), data);
      return '\0';
    }
  }

  private Byte getByteData() {
    // The value is widened to long first, so one range check covers both Integer and Long tokens;
    // other kinds leave it at 0.
    long byteValue = 0;
    if (data.value instanceof Integer)
      byteValue = ((Integer)data.value).intValue();
    else if (data.value instanceof Long)
      byteValue = ((Long)data.value).longValue(); 
    else 
      actionError(ADLRock.msg("Generic.byteExpectedNoValues"), data);

    // For example, 200 exceeds Byte.MAX_VALUE (127) and is reported, while -128 through 127 pass.
    if ( byteValue < Byte.MIN_VALUE || byteValue > Byte.MAX_VALUE )
      actionError(
	ADLRock.msg("Generic.byteExpectedValues", Byte.toString(Byte.MIN_VALUE), Byte.toString(Byte.MAX_VALUE)), 
         data);

  
    return (byte)byteValue;
  }

  private Short getShortData() {
    // Same pattern as the byte conversion, with the short range -32768 to 32767.
    long shortValue = 0;
    if (data.value instanceof Integer)
      shortValue = ((Integer)data.value).intValue();
    else if (data.value instanceof Long)
      shortValue = ((Long)data.value).longValue(); 
    else 
      actionError(ADLRock.msg("Generic.shortExpectedNoValues"), data);

    if ( shortValue < Short.MIN_VALUE || shortValue > Short.MAX_VALUE )
      actionError(
        ADLRock.msg("Generic.shortExpectedValues", Short.toString(Short.MIN_VALUE), Short.toString(Short.MAX_VALUE)), 
        data);

    return (short)shortValue;
  }

  private Integer getIntegerData() {
    long integerValue = 0;
    // Integer tokens are returned directly; only Long tokens need the range check below.
    if (data.value instanceof Integer)
      return (Integer)data.value;
    else if (data.value instanceof Long)
      integerValue = ((Long)data.value).longValue();
    else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
  
    // For example, 3000000000L is above Integer.MAX_VALUE (2147483647) and is reported.
    if (integerValue < Integer.MIN_VALUE  || 
	integerValue > Integer.MAX_VALUE)
      actionError(
        ADLRock.msg("Generic.integerExpectedValues", Integer.toString(Integer.MIN_VALUE), Integer.toString(Integer.MAX_VALUE)), 
        data);

    return (int)integerValue;
  }

  private Long getLongData() {
    long longValue = 0;
    // An Integer widens to long with no range check needed, and a Long is returned unchanged.
    if (data.value instanceof Integer)
      longValue = ((Integer)data.value).intValue();
    else if (data.value instanceof Long)
      return (Long)data.value;
    else 
      actionError(ADLRock.msg("Initializer.longExpected"), data);
  
    return longValue;
  }

  private Float getFloatData() {
    // All three numeric kinds pass through double and are narrowed to float only at the end, so a
    // Double value may lose precision.
    double doubleValue = 0;
    if (data.value instanceof Integer)
      doubleValue = ((Integer)data.value).doubleValue();
    else if (data.value instanceof Long)
      doubleValue = ((Long)data.value).doubleValue();
    else if (data.value instanceof Double)
      doubleValue = ((Double)data.value).doubleValue();
    else 
      actionError(ADLRock.msg("Initializer.floatExpected"), data);
  
    return (float)doubleValue;
  }

  private Double getDoubleData() {
    double doubleValue = 0;
    // Integer and Long values widen to double, and a Double is returned unchanged.
    if (data.value instanceof Integer)
      doubleValue = ((Integer)data.value).doubleValue();
    else if (data.value instanceof Long)
      doubleValue = ((Long)data.value).doubleValue();
    else if (data.value instanceof Double)
      return (Double)data.value;
    else 
      actionError(ADLRock.msg("Initializer.doubleExpected"), data);
  
    return doubleValue;
  }

  /**
   * Return the array dimensions of id, or 0 if id
   * was a scalar.
   */
  public int getDimensions() {
    // A name given as plain text, with no VariableName, counts as zero dimensions.
    if (id.obj != null)
      return ((VariableName)id.obj).getDimensions();
    else 
      return 0;
  }

  public VariableName getVariableName() {
    // Returns null when id.obj is empty, that is, when the name came as plain text.
    return (VariableName)id.obj;
  }

  /**
   * Return the embedded initializer, or null if none.
   */
  public Initializer getInitializer() {
    // Yields null when data holds an ArrayInitializerElement or only a scalar value.
    if (data.obj != null && data.obj instanceof Initializer)
      return (Initializer)data.obj;
    return null;
  }

  /**
   * Return the embedded array initializer, or null if none.
   */
  public ArrayInitializerElement getArrayInitializerElement() {
    // Yields null when data holds a nested Initializer or only a scalar value.
    if (data.obj != null && data.obj instanceof ArrayInitializerElement)
      return (ArrayInitializerElement)data.obj;
    return null;
  }

  /** 
   * Return data.value as a boolean.
   */
  public Boolean getBooleanData() {
    // Falls back to FALSE when the value is not a Boolean and actionError returns.
    Boolean retval = Boolean.FALSE;
    if (data.value instanceof Boolean)
      retval = (Boolean)data.value;
    else
      actionError(ADLRock.msg("Initializer.booleanExpected"), data);
    return retval;
  }

  /** 
   * Return data.value as a date.
   */

  public BrokerDate getBrokerDateData() {
    BrokerDate retval = null;;
    if (data.value != null) {
      // Only a token with type code 263 is parsed as a date. ParseException and
      // IllegalArgumentException from BrokerDate are both reported with the exception's own
      // message. A null value yields null with no error.
      if (data.type == 263) {
        try {
	  retval = new BrokerDate((String)data.value);
        } catch(ParseException ex) {
          actionError(ex.getMessage(), data);
        } catch(IllegalArgumentException ex) {
          actionError(ex.getMessage(), data);
        }
      } else
        actionError(ADLRock.msg("Initializer.dateStringExpected"), data);
    }
    return retval;
  }

  /**
   * Return data.value as a life cycle.
   */
  public int getLifeCycleData() {
    int retval = 0;
    if (data.value instanceof String) {
      String which = (String)data.value;
      // "DestroyOnDisconnect" maps to 1 and "ExplicitDestroy" maps to 2. Any other string, or any
      // non-string value, leaves the result at 0 after reporting.
      if (which.equals("DestroyOnDisconnect"))
        retval = 1;
      else if (which.equals("ExplicitDestroy"))
        retval = 2;
      else 
        actionError(ADLRock.msg("Initializer.unknownLifeCycle", which, "DestroyOnDisconnect", 
					"ExplicitDestroy"), data);
    } else 
      actionError(ADLRock.msg("Initializer.lifeCycleExpected", "DestroyOnDisconnect", "ExplicitDestroy"), data);
    return retval;
  }

  /**
   * Return data.value as a storage type.
   */
  public int getStorageTypeData() {
    int retval = 0;
    if (data.value instanceof String) {
      String which = (String)data.value;
      // "Volatile" maps to 1, "Persistent" to 2 and "Guaranteed" to 3; anything else leaves 0.
      if (which.equals("Volatile"))
        retval = 1;
      else if (which.equals("Persistent"))
        retval = 2;
      else if (which.equals("Guaranteed"))
        retval = 3;
      else
        actionError(ADLRock.msg("Initializer.unknownStorageType", which, "Volatile", "Persistent", "Guaranteed"), data);
    } else 
      actionError(ADLRock.msg("Initializer.storageTypeExpected", "Volatile", "Persistent", "Guaranteed"), data);
    return retval;
  }

  /**
   * Return data.value as a time to live.
   */
  public int getTimeToLiveData() {
    int retval = 0;
    // Only Integer tokens are accepted; a negative value is reported but is still what gets
    // returned.
    if (data.value instanceof Integer) {
      retval = ((Integer)data.value).intValue();
      if (retval < 0)
        actionError(ADLRock.msg("Initializer.negativeTimeToLive"), data);
    } else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
    return retval;
  }

  /**
   * Return data.value as a validation type.
   */
  public int getValidationTypeData() {
    int retval = 0;
    if (data.value instanceof String) {
      String which = (String)data.value;
      // "Full" maps to 1, "Open" to 2 and "None" to 3; unmatched input leaves 0.
      if (which.equals("Full"))
        retval = 1;
      else if (which.equals("Open"))
        retval = 2;
      else if (which.equals("None"))
        retval = 3;
      else
        actionError(ADLRock.msg("Initializer.unknownValidationType", which, "Full", "Open", "None"), data);
    } else
      actionError(ADLRock.msg("Initializer.validationTypeExpected", "Full", "Open", "None"), data);
    return retval;
  }

  /**
   * Return data.value as a string.
   */
  public String getStringData() {
    String retval = null;
    // Acceptance depends on the token type code (263 or 264), not on the value's class; any other
    // code gives null.
    if (data.type == 263 || data.type == 264)
      retval = (String)data.value;
    else
      actionError(ADLRock.msg("Initializer.stringExpected"), data);
    return retval;
  }

  /**
   * Return data.value as a server port.
   */
  public int getPortData() {
    int retval = 0;
    if (data.value instanceof Integer) {
      retval = ((Integer)data.value).intValue();
      // A negative port is reported, yet the negative number is still returned.
      if (retval < 0)
        actionError(ADLRock.msg("Initializer.negativePortValue"), data);
    } else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
    return retval;
  }

/**
   * Return data.value as a sub id.
   */
  public int getSubIdData() {
    int retval = 0;
    if (data.value instanceof Integer) {
      retval = ((Integer)data.value).intValue();
      // A negative sub id is reported, yet the negative number is still returned.
      if (retval < 0)
        actionError(ADLRock.msg("Initializer.negativeSubId"), data);
    } else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
    return retval;
  }

  /**
   * Return data.value as a shared state share limit
   */
  public int getStateShareLimitData() {
    int retval = 0;
    if (data.value instanceof Integer) {
      retval = ((Integer)data.value).intValue();
      // Zero and anything below -1 are rejected, so -1 and positive values form the accepted
      // range. For example, -1 passes, while 0 and -2 are reported.
      if (retval == 0)
        actionError(ADLRock.msg("Initializer.zeroShareLimit"), data);
      if (retval < -1)
        actionError(ADLRock.msg("Initializer.negativeShareLimit"), data);
    } else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
    return retval;
  }

  /**
   * Return data.value as a shared state event ordering
   */
  public String getSharedEventOrderingData() {
    // "Publisher" is returned only when the value is not a String; any string at all passes
    // without checking its content.
    String retval = "Publisher";
    if (data.value instanceof String) {
      retval = (String)data.value;
    } else 
      actionError(ADLRock.msg("Initializer.sharedEventOrderingExpected"), data);
    return retval;
  }

 /**
   * Return data.value as a redelivery count mode
   */
  public String getRedeliveryCountModeData() {
    String retval=null;
    if (data.value instanceof String) {
      retval = (String)data.value;
      // The comparison is case-sensitive, and an unmatched string is reported but still returned.
      if(!(retval.equals("Automatic") || retval.equals("Manual")))
        actionError(ADLRock.msg("Initializer.redeliveryCountModeExpected"), data); 
    } else {
      actionError(ADLRock.msg("Initializer.redeliveryCountModeExpected"), data);
    }
   
    return retval;
  }

  /**
   * Return data.value as the shared state's high publisher
   * sequence number.
   */
  public int getHighPubSeqnData() {
    int retval = 0;
    if (data.value instanceof Integer) {
      retval = ((Integer)data.value).intValue();
      // A negative sequence number is reported, yet the negative number is still returned.
      if (retval < 0)
        actionError(ADLRock.msg("Initializer.negativeHighPubSeqn"), data);
    } else 
      actionError(ADLRock.msg("Generic.integerExpectedNoValues"), data);
    return retval;
  }

  /**
   * Return data.obj as a subscription array.
   */
  public BrokerSubscription[] getSubscriptionArrayData() {
    BrokerSubscription[] retval = null;
    // With no nested object the result is an empty array rather than null; a nested object of
    // another kind is reported and gives null.
    if (data.obj != null) {
      if (data.obj instanceof ArrayInitializerElement)
        retval = ((ArrayInitializerElement)data.obj).getSubscriptionArray();
      else
        actionError("array of subscriptions expected", data);
    } else
      retval = new BrokerSubscription[0];
    return retval;
  }

  /**
   * Return data.value as authentication type.
   */
  public int getAuthenticationTypeData() {
    int retval = 0;
    if (data.value instanceof String) {
      String which = (String)data.value;
      // "None" maps to 0 and "SSL" to 1, so "None" and unrecognised input both end at 0.
      if (which.equals("None"))
        retval = 0;
      else if (which.equals("SSL"))
        retval = 1;
      else
        actionError(ADLRock.msg("Initializer.unknownAuthenticationType", which, "None", "SSL"), data);
    } else 
      actionError(ADLRock.msg("Initializer.authenticationTypeExpected", "None", "SSL"), data);
    return retval;
  }

  /**
   * Return data.value as encryption type.
   */
  public int getRequiredEncryptionData() {
    int retval = 0;
    if (data.value instanceof String) {
      String which = (String)data.value;
      // "None" maps to 0, "USExport" to 1 and "USDomestic" to 2; unrecognised input also leaves 0.
      if (which.equals("None"))
        retval = 0;
      else if (which.equals("USExport"))
        retval = 1;
      else if (which.equals("USDomestic"))
        retval = 2;
      else
        actionError(ADLRock.msg("Initializer.unknownEncryptionLevel", which, "None", "USExport", "USDomestic"), data);
    } else 
      actionError(ADLRock.msg("Initializer.encryptionLevelExpected", "None", "USExport", "USDomestic"), data);
    return retval;
  }

  private String[] getBrokerAndServerNameArrayData() {
    String[] retval = null;
    // An absent array gives an empty array, and a nested object of another kind is reported and
    // gives null.
    if (data.obj == null)
      retval = new String[0];
    else if (data.obj instanceof ArrayInitializerElement)
      retval = ((ArrayInitializerElement)data.obj).getBrokerAndServerNameArray();
    else
      actionError(ADLRock.msg("Initializer.arrayOfBrokerAndServerNamesExpected"), data);
    return retval;
  }

  /**
   * Return data.obj as an array of broker infos, where
   * data.obj is an ArrayInitializerElement of "broker@server" names.
   */
  public BrokerInfo[] getBrokerInfoArrayData(String terriName) {
     BrokerInfo[] retval = null;
     String brokerAndServerNames[] = getBrokerAndServerNameArrayData();

     // A null or empty name array makes the whole result null rather than an empty array.
     if(brokerAndServerNames != null && brokerAndServerNames.length > 0) {
       retval = new BrokerInfo[brokerAndServerNames.length];
       int index;

       for(int i = 0; i < brokerAndServerNames.length; i ++) {
         // Each entry is split at its first '@'. For example, "b1@host" gives index 2, so "host"
         // is passed as the second constructor argument and "b1" as the third, with terriName
         // first and an empty string last.
         index = brokerAndServerNames[i].indexOf('@');
         retval[i] = new BrokerInfo(terriName, brokerAndServerNames[i].substring(index + 1),
	                            brokerAndServerNames[i].substring(0, index), "");
       }
     }

     return retval;
  }

  /**
   * Return data.value as an event type name.
   */
  public String getEventTypeNameData() {
    String retval = null;
    // Tokens with type code 263 are rejected even though their value is a String; only other
    // String values are returned.
    if (data.type == 263) 
      actionError(ADLRock.msg("Initializer.unexpectedQuotesAroundETName"), data);
    else if (data.value instanceof String)
      retval = (String)data.value;
    else 
      actionError(ADLRock.msg("Initializer.eventTypeNameExpected"), data);
    return retval;
  }

  public boolean isEventTypeNameArrayData() {
    // A missing nested array counts as a valid name array, matching the empty array that
    // getEventTypeNameArrayData returns in that case. A nested object of another kind gives false.
    if (data.obj == null)
      return true;
    else if (data.obj instanceof ArrayInitializerElement)
      return ((ArrayInitializerElement)data.obj).isEventTypeNameArray();
    return false;
  }

  /**
   * Return data.obj as an array of string.
   */ 
  public String[] getEventTypeNameArrayData() {
    String[] retval = null;
    // No nested object means an empty array rather than null.
    if (data.obj == null)
      retval = new String[0];
    else if (data.obj instanceof ArrayInitializerElement)
      retval = ((ArrayInitializerElement)data.obj).getEventTypeNameArray();
    else
      actionError(ADLRock.msg("Initializer.arrayOfETNamesExpected"), data);
    return retval;
  }

  /**
   * Return data.obj as a typed array, where
   * data.obj is an ArrayInitializerElement.
   */
  public Object getTypedArrayData(short arrayType) {
    Object retval = null;
    // There are three outcomes. A nested ArrayInitializerElement builds the array for arrayType. A
    // nested object of another kind, or a scalar value, is reported as an error. No value at all
    // gives null with no error.
    if (data.obj != null) {
      if (data.obj instanceof ArrayInitializerElement) {
        ArrayInitializerElement arrayInit = (ArrayInitializerElement)data.obj;
        if (arrayInit != null)
          retval = arrayInit.getTypedArray(arrayType);
      } else {
        actionError(ADLRock.msg("Initializer.arrayExpected"), data);
      }
    } else if (data.value != null) {
      actionError(ADLRock.msg("Initializer.arrayExpected"), data);
    }
    return retval;
  }

  /**
   * Return data.value as a log config.
   */
  public BrokerLogConfig getLogConfigData() {
    // The whole data token is handed to the inherited makeLogConfig, which does the actual
    // conversion.
    return makeLogConfig(data);
  }

  /**
   * Return data.value as an ssl config.
   */
  public BrokerSSLConfig getSSLConfigData() {
    return makeSSLConfig(data);
  }

  /**
   * Return data.value as an ssl config v2.
   */
  public BrokerSSLConfigV2 getSSLConfigV2Data() {
    BrokerSSLConfigV2 retval = null;
    // A BrokerException from the builder is turned into an actionError on the data token, and the
    // result stays null.
    try {
       retval = makeSSLConfigV2(data);
    } catch(BrokerException ex) {
      actionError(ex.getMessage(), data);
    }
    return retval;
  }

  /**
   * Return data.value as an access list.
   */
  public BrokerAccessControlList getAccessListData() {
    return makeAcl(data);
  }

  /**
   * Return data.value as an ip address.
   */ 
  public int getIPAddressData() {
    int retval = 0;
    if (data.value instanceof String) {
      try {
        // Format problems arrive as a NumberFormatException whose message is reported against the
        // token.
        retval = addressStringToInt((String)data.value);
      } catch (NumberFormatException ex) {
        actionError(ex.getMessage(), data);
      }
    } else 
      actionError(ADLRock.msg("Initializer.mustQuoteIPAddresses"), data);

    return retval;
  }

  private int addressStringToInt(String str) throws NumberFormatException {
    byte[] b = new byte[4];
    // Exactly four dot-separated parts are required: a missing part throws inside the loop, and a
    // fifth part throws after it.
    StringTokenizer st = new StringTokenizer(str, ".");
    int i;
    for (i = 0 ; i < 4 ; i++) {
      if (!st.hasMoreTokens())
        throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressBadFormat"));
      int j = 0;
      String s = st.nextToken();
      try {
        // Integer.valueOf accepts a sign, so "-1" parses here and is then rejected by the range
        // check.
        j = Integer.valueOf(s).intValue();
      } catch (NumberFormatException ex) {
        throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressNoInteger", s));
      }
      // For example, "256" is out of range and throws.
      if (j < 0 || j > 255) {
        throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressOutOfRange", s));
      }
      b[i] = (byte)j;
    }
    if (st.hasMoreTokens())
      throw new NumberFormatException(ADLRock.msg("Initializer.ipAddressTooManyInts"));
    return 
      b[0] << 24 & 0xff000000 |
      b[1] << 16 & 0xff0000 |
      b[2] << 8 & 0xff00 |
      b[3] & 0xff;
  }

  public String toString() {
    return "\n[Initializer: id   = " + id+
            "\n              data = " + data +
            "\n              super = "+ super.toString() + "]";
  }

  public void printTree(int n) {
    indent(n); System.out.print("Initializer: ");
    if (id.obj==null)
      System.out.print(" id=" + id.value);
    if (data.obj == null)
      System.out.print(" value=" + data.value);
    System.out.println();
    // Nested parts in id.obj or data.obj are printed as Sequence subtrees indented four more
    // columns; scalar parts were printed inline above.
    if (id.obj != null)
      ((Sequence)id.obj).printTree(n+4);
    if (data.obj != null)
      ((Sequence)data.obj).printTree(n+4);
    super.printTree(n);
  }
}
