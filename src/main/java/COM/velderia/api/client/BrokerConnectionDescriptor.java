package COM.velderia.api.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Vector;

/**
 * Description of a connection to a Broker.
 *
 * Many of the details are optional.
 */
public class BrokerConnectionDescriptor {

  /**
   * The SSL distinguished name to indicate that the default
   * distinguished name for the client should be used.
   */
  public static final String USE_DEFAULT_DN   = "-*-DEFAULT_DN-*-";

  /**
   * Minimal encryption level for SSL connection.
   */
  static final int                   ENCRYPT_MIN = 0;

  /**
   * Encryption level when SSL is not used at all.
   */
  public static final int
	ENCRYPT_LEVEL_NO_ENCRYPTION     = 0;
  /**
   * Encryption level when SSL is used with US export version of cipher suites.
   */
  public static final int
	ENCRYPT_LEVEL_US_EXPORT         = 1;
  /**
   * Encryption level when SSL is used with US domestic version of cipher suites.
   */
  public static final int
	ENCRYPT_LEVEL_US_DOMESTIC       = 2;
  /**
   * Maximal encryption level for SSL connection.
   */
  static final int                   ENCRYPT_MAX = 2;

  /**
   * Shared event ordering encoded as String.
   * The simplest shared event ordering where all shared
   * events are handled in parallel.
   */
  public static final String
	SHARED_ORDER_NONE               = "None";
  /**
   * Shared event ordering encoded as String.
   * The shared event ordering where all shared
   * events from one publisher are handled sequentially.
   */
  public static final String
	SHARED_ORDER_BY_PUBLISHER       = "Publisher";

  // Values for encryption level (UI strings).
  static String encrypt_levels[];
  /**
   * This stays null if no resource bundle is loaded or a key is missing.
   */
  static String other_level;

  static {
    // If a key is missing partway, the entries filled before it stay set and the later ones stay
    // null.
    if (BrokerException._rb != null) {
      try {
        // The array is indexed by the ENCRYPT_LEVEL constants, so it needs ENCRYPT_MAX+1 = 3
        // slots.
        encrypt_levels = new String [ENCRYPT_MAX+1];
        encrypt_levels[ENCRYPT_LEVEL_NO_ENCRYPTION] = BrokerException._rb.getString( "STRING_ENCRYPT_NO_ENCRYPTION" );
        encrypt_levels[ENCRYPT_LEVEL_US_EXPORT]     = BrokerException._rb.getString( "STRING_ENCRYPT_US_EXPORT" );
        encrypt_levels[ENCRYPT_LEVEL_US_DOMESTIC]   = BrokerException._rb.getString( "STRING_ENCRYPT_US_DOMESTIC" );
        other_level             = BrokerException._rb.getString( "DESC_ENCRYPT_OTHER" );
      } catch (MissingResourceException e) {}
    }
  }


  // CONSTRUCTORS

  public BrokerConnectionDescriptor()
  {
    // Integer.MAX_VALUE for the keep-alive fields means "disabled". The getters below test for
    // that exact value.
    conn_share = true;
    conn_share_limit = Integer.MAX_VALUE;
    auto_reconnect = false;
    state_share = false;
    shared_event_ordering = SHARED_ORDER_BY_PUBLISHER;
    ssl_encrypted = true;
    ssl_cert_file = null;
    ssl_password = null;
    ssl_dist_name = null;
    access_label_hint = null;
    forced_reconnect = false;
    redelivery_count = false;
    redelivery_count_auto = false;
    KeepAlivePeriod = Integer.MAX_VALUE;
    MaxResponseTime = Integer.MAX_VALUE;
    locale = Locale.getDefault();
  }

  /**
   * This is a shallow copy: the strings and the locale are shared with desc, and a null desc
   * throws.
   */
  public BrokerConnectionDescriptor( final BrokerConnectionDescriptor desc )
  {
    conn_share = desc.conn_share;
    conn_share_limit = desc.conn_share_limit;
    auto_reconnect = desc.auto_reconnect;
    state_share = desc.state_share;
    shared_event_ordering = desc.shared_event_ordering;
    ssl_encrypted = desc.ssl_encrypted;
    ssl_cert_file = desc.ssl_cert_file;
    ssl_password = desc.ssl_password;
    ssl_dist_name = desc.ssl_dist_name;
    access_label_hint = desc.access_label_hint;
    forced_reconnect = desc.forced_reconnect;
    redelivery_count = desc.redelivery_count;
    redelivery_count_auto = desc.redelivery_count_auto;
    KeepAlivePeriod = desc.KeepAlivePeriod;
    MaxResponseTime = desc.MaxResponseTime;
    locale = desc.locale;
  }

  /**
   * Only the SSL settings and the stored keep-alive values are compared. Sharing, reconnect,
   * redelivery, password, access label hint and locale are ignored.
   */
  public boolean equals(final BrokerConnectionDescriptor desc)
  {
    if(this == desc)
      return true;

    // desc is already known to differ from this, so only the null check decides.
    if(this != desc && desc != null)
      return ssl_encrypted == desc.ssl_encrypted &&
             Objects.equals(ssl_cert_file, desc.ssl_cert_file) &&
             Objects.equals(ssl_dist_name, desc.ssl_dist_name) &&
             KeepAlivePeriod == desc.KeepAlivePeriod &&
             MaxResponseTime == desc.MaxResponseTime;

    return false;
  }


// CONNECTION SHARING

  /**
   * Determines whether or not this connection is shared.
   */
  public boolean getConnectionShare() { return(conn_share); }

  /**
   * Sets a flag to make this connection shareable.
   * @param shared          true if (and only if) the connection is to be shared.
   */
  public void setConnectionShare( boolean shared ) { conn_share = shared; }

  /**
   * Returns the connection share limit to be used by this connection.
   * <p>Default value is Integer.MAX_VALUE.
   *
   * @see #setConnectionShareLimit
   *
   */
  public int getConnectionShareLimit() { return (conn_share_limit); }

  /**
   * Set the connection share limit to be used by this connection.
   * The limit has to be at least 2.
   * @param limit           The value of the connection share limit.
   *
   * @see #getConnectionShareLimit
   *
   */
  public void setConnectionShareLimit(int limit)
  {
    // Unlike the other setters this throws an unchecked exception. A value of 2 is the smallest
    // one accepted.
    if (limit < 2)
      throw new IllegalArgumentException();
    conn_share_limit = limit;
  }

  /**
   * Determines whether this connection is capable of being
   * automatically reconnected.
   * <p>Default value is false.
   *
   * @see #setAutomaticReconnect
   */
  public boolean getAutomaticReconnect() { return(auto_reconnect); }

  /**
   * Set the flag to make the connection capable of being automatically reconnected.
   * @param reconnect       true if (and only if) the connection is to be made
   *                        capable of automatic reconnection, false if otherwise.
   *
   * @see #getAutomaticReconnect
   */
  public void setAutomaticReconnect( boolean reconnect ) { auto_reconnect = reconnect; }

// STATE SHARING

  /**
   * Determines whether this session's state is shared.
   * If TRUE, then study the value of BrokerConnectionDescriptor.getSharedEventOrdering
   * to determine what kind of ordering applies to shared events.
   */
  public boolean getStateShare() { return(state_share); }

  /**
   * Sets the state sharing flag.
   * @param shared          true if (and only if) the session state can be shared
   *                        with other sessions.
   */
  public void setStateShare( boolean shared ) { state_share = shared; }

  /**
   * Gets the event delivery ordering to use on shared events.  An event delivery
   * ordering is encoded as a string.
   * <p>
   * Two predefined orderings are available (default is SHARED_ORDER_BY_PUBLISHER):
   * @see #SHARED_ORDER_NONE
   * @see #SHARED_ORDER_BY_PUBLISHER
   */
  public String getSharedEventOrdering() { return(shared_event_ordering); }

  /**
   * Sets the event delivery ordering to use on shared events.
   * <p>
   * @param ordering         the event delivery ordering; must not contain spaces.
   * @exception BrokerException if the ordering is null or not of the appropriate format.
   */
  public void setSharedEventOrdering( String ordering )
    throws BrokerException
  {
    try {
      // The ordering is stored only after both checks pass, so a rejected value leaves the
      // previous one in place.
      if (ordering == null) throw(new BrokerNullParameterException(9001,1400,"ordering"));
      if (!(BrokerPacked.isFreeOfSpaces( ordering ))) {
        throw(new BrokerOutOfRangeException(9002,3430));
      }
      shared_event_ordering = ordering;
    } catch ( BrokerException ex ) { ex.tag("BrokerConnectionDescriptor.setSharedEventOrdering"); throw ex; }
  }

  /**
   * Retrieves the currently configured SSL certificate file.
   * If none is configured, null will be returned.
   *
   * @see #setSSLCertificate
   */
  public String getSSLCertificateFile() { return(ssl_cert_file); }

  /**
   * Retrieves the configured SSL distinguished name.
   * <p>
   * This value is only valid if BrokerConnectionDescriptor.getSSLCertificateFile returns a non-null
   * value.
   * @see #setSSLCertificate
   */
  public String getSSLDistinguishedName() { return(ssl_dist_name); }

  /**
   * Configures the SSL certificate file and distinguished name to use.
   * The default is to not use any certificate.
   *
   * @param certificate_file    the certificate file to use (null means no certificate).
   * @param password          the password to decrypt the certificate's private key.
   * @param distinguished_name the distinguished name to use when connecting.
   * @exception BrokerException if the certificate file is invalid, the password
   *                          does not match, or the distinguished name is not
   *                          included in the certificate file.
   */
  public void setSSLCertificate( String certificate_file, String password, String distinguished_name )
    throws BrokerException
  {
    try {
      // A null file clears all three SSL settings and ignores the password and name given.
      if (certificate_file == null) {
        ssl_cert_file = null;
        ssl_password = null;
        ssl_dist_name = null;
      } else {
        if (password == null) throw(new BrokerNullParameterException(7709,1400,"password"));
        // This runs before any field is assigned, so if the certificate test fails the earlier
        // settings are kept.
        BrokerConnection.testSSLContext( certificate_file, password, distinguished_name );
        ssl_cert_file = certificate_file;
        ssl_password = password;
        ssl_dist_name = distinguished_name;
      }
    } catch ( BrokerException ex ) { ex.tag("BrokerConnectionDescriptor.setSSLCertificate"); throw ex; }
  }

  /**
   * Determines whether or not encryption is used when an SSL handshake succeeds.
   */
  public boolean getSSLEncrypted() { return(ssl_encrypted); }

  /**
   * Set the encryption parameter when connecting to an SSL-protected port.
   * @param encrypted       Whether or not encryption is used when an SSL handshake
   *                        succeeds.
   * @see #getSSLEncrypted
   */
  public void setSSLEncrypted( boolean encrypted ) { ssl_encrypted = encrypted; }

  /**
   * Set the Access Label Hint.
   * @param hint            The new Access Label Hint.
   * @see #getAccessLabelHint
   */
  public void setAccessLabelHint( String hint ) { access_label_hint = hint; }

  /**
   * Determines the hint string to the best access label to use.
   */
  public String getAccessLabelHint() { return(access_label_hint); }

  /**
   * Gets the current SSL encryption level supported by this client.
   * It does not necessarily represent the encryption level that will be negotiated
   * with a Broker.
   * <p>
   * The possible return values are:
   * @see #ENCRYPT_LEVEL_NO_ENCRYPTION
   * @see #ENCRYPT_LEVEL_US_EXPORT
   * @see #ENCRYPT_LEVEL_US_DOMESTIC
   */
  public static int getSSLEncryptionLevel() { return( BrokerConnection.getSSLEncryptionLevel() ); }

  /**
   * Determines the distinguished names contained in a certificate
   * file.
   *
   * @param certificate_file	  the certificate file to use (must not be null).
   * @param password		  the password to decrypt the certificate's private key.
   * @return The names in the certificate file.
   * @exception BrokerException if the certificate file is invalid or the password
   *			    does not match.
   */
  public static String[] getSSLCertificateDns( String certificate_file, String password )
    throws BrokerException
  {
    try {
      if (certificate_file == null) throw(new BrokerNullParameterException(8637,1400,"certificate_file"));
      if (password == null) throw(new BrokerNullParameterException(8638,1400,"password"));
      return( BrokerConnection.getSSLCertificateDns( certificate_file, password ));
    } catch ( BrokerException ex ) { ex.tag("BrokerConnectionDescriptor.getSSLCertificateDns"); throw ex; }
  }

  /**
   * Determines the distinguished names of the root CA's contained in a certificate file.
   *
   * @param certificate_file	  the certificate file to use (must not be null).
   * @param password		  the password to decrypt the certificate's private key.
   * @return The names of the root CA's.
   * @exception BrokerException if the certificate file is invalid or the password does not match.
   *
   * @see #getSSLCertificateDns
   */
  public static String[] getSSLRootDns( String certificate_file, String password )
    throws BrokerException
  {
    try {
      if (certificate_file == null) throw(new BrokerNullParameterException(8977,1400,"certificate_file"));
      if (password == null) throw(new BrokerNullParameterException(8978,1400,"password"));
      return( BrokerConnection.getSSLRootDns( certificate_file, password ));
    } catch ( BrokerException ex ) { ex.tag("BrokerConnectionDescriptor.getSSLRootDns"); throw ex; }
  }

  /**
   * Extracts the certificate for the given distinguished name from a certificate file.
   * <p>
   * @param certificate_file	  the certificate file to use (must not be null).
   * @param password		  the password to decrypt the certificate's private key.
   * @param distinguished_name the distinguished name to use (must not be null).
   * @return The certificate that results.
   * @exception BrokerException if the certificate file is invalid or the password does not match.
   */
  public static BrokerSSLCertificate getSSLCertificate( String certificate_file, String password, String distinguished_name )
    throws BrokerException
  {
    try {
      if (certificate_file == null) throw(new BrokerNullParameterException(8639,1400,"certificate_file"));
      if (password == null) throw(new BrokerNullParameterException(8640,1400,"password"));
      if (distinguished_name == null) throw(new BrokerNullParameterException(8641,1400,"distinguished_name"));
      return( BrokerConnection.getSSLCertificate( certificate_file, password, distinguished_name ));
    } catch ( BrokerException ex ) { ex.tag("BrokerConnectionDescriptor.getSSLCertificate"); throw ex; }
  }

  /**
   * Returns a string representation of this BrokerConnectionDescriptor.
   */
  public String toString()
  {

    // Defaults for common strings
    String format_string = "Connection shared=${conn_share}, Connection shared limit=${conn_share_limit}, State shared=${state_share}, Shared event ordering=${shared_event_ordering}, Automatic reconnect=${auto_reconnect}, Forced reconnect=${forced_reconnect}, Redelivery count=${redelivery_count}, Redelivery count automatic=${redelivery_count_auto}, SSL certificate file=${ssl_cert_file}, SSL distinguished name=${ssl_dist_name}, SSL is encrypted=${ssl_encrypted}, Access label hint=${access_label_hint}, Locale=${locale}";
    // Look up the resource string; the result is not used
    if (BrokerException._rb != null) {
      // Output therefore always uses the built-in English format string.
      try { BrokerException._rb.getString( "DESCRIPTOR_STRING" );
      } catch (MissingResourceException e) {}
    }

    Vector tokens = BrokerFormat.preparse( format_string );
    StringBuffer sbuf = new StringBuffer();
    BrokerFormatToken  ftok;
    for (int t=0;t < tokens.size(); t++) {
      ftok = (BrokerFormatToken )tokens.elementAt(t);
      // A ${name} reference not matched below adds nothing to the output. Null string fields print
      // as "null".
      if (ftok.isReference()) {
	String field = ftok.getValue();
	if (field.equals( "conn_share" )) sbuf.append( String.valueOf(conn_share) );
	else if (field.equals( "conn_share_limit" )) sbuf.append( String.valueOf(conn_share_limit) );
	else if (field.equals( "state_share" )) sbuf.append( String.valueOf(state_share) );
	else if (field.equals( "shared_event_ordering" )) sbuf.append( shared_event_ordering );
	else if (field.equals( "auto_reconnect" )) sbuf.append( auto_reconnect );
	else if (field.equals( "forced_reconnect" )) sbuf.append( forced_reconnect );
	else if (field.equals( "redelivery_count" )) sbuf.append( redelivery_count );
        else if (field.equals( "redelivery_count_auto" )) sbuf.append( redelivery_count_auto );
	else if (field.equals( "ssl_cert_file" )) sbuf.append( ssl_cert_file );
	else if (field.equals( "ssl_dist_name" )) sbuf.append( ssl_dist_name );
	else if (field.equals( "ssl_encrypted" )) sbuf.append( String.valueOf(ssl_encrypted) );
	else if (field.equals( "access_label_hint" )) sbuf.append( access_label_hint );
	else if (field.equals( "locale" )) sbuf.append( locale );
      }
      else sbuf.append( ftok.getValue() );
    }
    return( sbuf.toString() );
  }

  // Internal method to return the SSL settings as an SSL object.
  BrokerSSLInfo getSSLInfo()
  {
    // The password is passed on here, but toString never prints it.
    return( new BrokerSSLInfo( ssl_cert_file, ssl_password,
	ssl_dist_name, ssl_encrypted, access_label_hint ));
  }


  /**
   * Determines whether or not forced reconnect is used.
   */
  public boolean getForcedReconnect() { return(forced_reconnect); }

  /**
   * Set the forced reconnect parameter.
   * @param forced          Whether or not the connection should be made with
   *                        forced reconnect.
   * @see #getForcedReconnect
   */
  public void setForcedReconnect( boolean forced ) { forced_reconnect = forced; }


  /**
   * Gets the current redelivery count feature enabled status.
   * This value is initially false (disabled).
   */
  public boolean getRedeliveryCountEnabled() { return(redelivery_count); }

  /**
   * Enable/disable the redelivery count feature.
   *
   * @see #getRedeliveryCountEnabled
   */
  public void setRedeliveryCountEnabled( boolean on ) { redelivery_count = on; }

  /**
   * Gets the current automatic redelivery count feature status.
   * This value is initially false.
   */
  public boolean getAutomaticRedeliveryCount() { return(redelivery_count_auto); }

  /**
   * Enable/disable automatic redelivery count.
   *
   * @see #getAutomaticRedeliveryCount
   */
  public void setAutomaticRedeliveryCount( boolean on ) { redelivery_count_auto = on; }

  /**
   * Gets the keep alive period of this connection.
   * This value is initially Integer.MAX_VALUE (disabled).
   */
  public int getKeepAlivePeriod() { return KeepAlivePeriod; }

  /**
   * Gets the maximum response time of this connection.
   * This value is initially Integer.MAX_VALUE (disabled).
   */
  public int getMaxResponseTime() {
    // The stored value holds the retry count above the response time in steps of one more than
    // the period, so the response time is taken back out with a modulus. The MAX_VALUE marker
    // passes through unchanged.
    return(MaxResponseTime == Integer.MAX_VALUE)?Integer.MAX_VALUE:(MaxResponseTime%(KeepAlivePeriod+1));
  }

  /**
   * Gets the keep alive retry count of this connection.
   * This value is initially 1.
   */
  public int getKeepAliveRetryCount() {
    // This is 1 whenever either value still holds the MAX_VALUE "disabled" marker.
    return(MaxResponseTime == Integer.MAX_VALUE) ||
      (KeepAlivePeriod == Integer.MAX_VALUE)?1:(MaxResponseTime/(KeepAlivePeriod+1)+1);
  }

  /**
   * Set keep alive parameters.
   * The keep alive period must not be negative, the maximum response time must
   * lie between 0 and the keep alive period, and the retry count must be at least 1.
   * The maximum response time is stored together with the retry count.
   * <p>
   * @see #getKeepAlivePeriod
   * @see #getMaxResponseTime
   *
   * @exception BrokerOutOfRangeException if the parameters are invalid.
   */
  public void setKeepAlive( int KeepAlivePeriod, int MaxResponseTime, int RetryCount )
	throws BrokerOutOfRangeException {
    // The period is checked first, because the response-time check compares against it.
    if(KeepAlivePeriod < 0)
      throw new BrokerOutOfRangeException(9981,1400,"KeepAlivePeriod");
    if(MaxResponseTime < 0 || MaxResponseTime > KeepAlivePeriod)
      throw new BrokerOutOfRangeException(9982,1400,"MaxResponseTime");
    if(RetryCount < 1)
      throw new BrokerOutOfRangeException(9983,1400,"RetryCount");

    this.KeepAlivePeriod = KeepAlivePeriod;
    // Stores the retry count in steps of the period plus one, above the response time, so 20 with
    // a period of 30 and a retry count of 3 stores 20 + 31 * 2 = 82. The getters read this
    // combined value.
    this.MaxResponseTime = MaxResponseTime + (KeepAlivePeriod + 1) * (RetryCount - 1);
  }

  /**
   * Set the locale to be sent to the server.
   *
   * @param locale Locale to be used by server.
   */
  public void setLocale(Locale locale)
  {
    // A null locale becomes the empty locale, so getLocale never returns null.
    if(locale == null)
      this.locale = new Locale("", "");
    else
      this.locale = locale;
  }

  /**
   * Get the locale that will be sent to the server.
   *
   * @return Locale to be used by the server.
   */
  public Locale getLocale()
  {
    return(locale);
  }

  // INSTANCE DATA

  // Connection shared
  private boolean conn_share;
  // Connection share limit
  private int conn_share_limit;
  // Automatic reconnect
  private boolean auto_reconnect;
  // Shared state
  private boolean state_share;
  // Shared event ordering
  private String shared_event_ordering;
  // Encrypt SSL connections
  private boolean ssl_encrypted;
  private String ssl_cert_file;
  private String ssl_password;
  private String ssl_dist_name;
  private String access_label_hint;
  // Forced reconnect upon successful connection
  private boolean forced_reconnect;
  // Redelivery count feature enabled
  private boolean redelivery_count;
  // Automatic redelivery count
  private boolean redelivery_count_auto;
  // Keep Alive Period
  private int KeepAlivePeriod;
  // Max response time
  private int MaxResponseTime;
  // Locale
  private Locale locale;


// DEFAULT CONNECTION DESCRIPTOR

  /**
   * The connection descriptor for connecting by default.
   * Connection sharing is on, with shared events ordered by publisher;
   * state sharing and automatic reconnect are off.
   */
  public static final BrokerConnectionDescriptor    defaultDescriptor = new BrokerConnectionDescriptor();

}  /* BrokerConnectionDescriptor */
