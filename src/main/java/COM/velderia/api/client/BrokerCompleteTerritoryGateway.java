package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Representation of a Broker territory gateway and its
 * associated access control list.
 *
 * This class is a helper class for manipulating the territory gateways
 * on a Broker with one command.
 * <P>
 * @see BrokerCompleteCollection BrokerCompleteCollection
 */
public class BrokerCompleteTerritoryGateway {

  // CONSTRUCTORS

  /**
   * Default constructor.
   */
  public BrokerCompleteTerritoryGateway(  )
  {
  }

  /**
   * Constructor from BrokerTerritoryGatewayInfo.
   * @param gateway_info    BrokerTerritoryGatewayInfo from which to initialize.
   * @see BrokerTerritoryGatewayInfo BrokerTerritoryGatewayInfo
   */
  public BrokerCompleteTerritoryGateway( BrokerTerritoryGatewayInfo gateway_info )
  {
    // Keeps the caller's object itself, so later changes to gateway_info show up here, and
    // refresh() replaces this field outright.
    info = gateway_info;
  }

  /**
   * Retrieve a complete territory gateway description from the Broker.
   * @param admin_client  BrokerAdminClient object to use in retrieval.
   * @param terr_name     Name of territory to retrieve.
   * @return BrokerCompleteTerritoryGateway of the territory gateway to retrieve.
   * @see BrokerAdminClient#getLocalTerritoryGateways getLocalTerritoryGateways
   * @see BrokerAdminClient#getTerritoryGatewayACL getTerritoryGatewayACL
   * @see BrokerAdminClient#getTerritoryGatewaySharedEventTypes getTerritoryGatewaySharedEventTypes
   * @exception BrokerException if the gateway cannot be retrieved.
   */
  static public BrokerCompleteTerritoryGateway retrieve( BrokerAdminClient admin_client,
							 String terr_name )
    throws BrokerException
  {
    // The placeholder info holds only the territory name. refresh() looks the gateway up by that
    // name and swaps in the Broker's full record.
    try {
      if (admin_client == null) throw(new BrokerNullParameterException(9110,1400,"client"));
      BrokerTerritoryGatewayInfo ginfo = new BrokerTerritoryGatewayInfo();
      ginfo.remote_territory_name = terr_name; // Used in refresh()
      BrokerCompleteTerritoryGateway retval = new BrokerCompleteTerritoryGateway( ginfo );
      retval.refresh( admin_client );
      return ( retval );
    } catch ( BrokerException ex ) { ex.tag("BrokerCompleteTerritoryGateway.retrieve"); throw ex; }
  }

  /**
   * Refresh the BrokerCompleteObject by re-retrieving and updating all fields.
   * @param admin_client  BrokerAdminClient object to use in the refresh.
   * @exception BrokerException if there is an error during the refresh.
   */
  public void refresh( BrokerAdminClient admin_client )
    throws BrokerException
  {
    // The three checks run before any Broker call, so a missing client or name fails without
    // contacting the Broker.
    try {
      if (admin_client == null) throw(new BrokerNullParameterException(9111,1400,"client"));
      if (info == null) throw(new BrokerNullParameterException(9112,1400,"info"));
      if (info.remote_territory_name == null) throw(new BrokerNullParameterException(9113,1400,"info.remote_territory_name"));
      // Find the territory gateway by name
      BrokerTerritoryGatewayInfo[] gates = admin_client.getLocalTerritoryGateways();
      // The first local gateway whose remote_territory_name matches wins. A null name in the
      // Broker's list simply never matches.
      BrokerTerritoryGatewayInfo found = null;
      for (int i=0;i < gates.length;i++) {
        if (info.remote_territory_name.equals(gates[i].remote_territory_name)) {
          found = gates[i];
          break;
        }
      }
      // Nothing has been changed yet at this point, so a failed lookup leaves info, acl and both
      // arrays as they were.
      if (found == null) throw(new BrokerUnknownTerritoryException(9114,1721,info.remote_territory_name));
      // Populate the fields
      info = found;
      // Get the access control list
      acl = admin_client.getTerritoryGatewayACL( info.remote_territory_name );
      // Get the event types allowed
      Vector rem_can_pub = new Vector();
      Vector rem_can_sub = new Vector();
      // info has already been replaced. If this call or the ACL call fails, the object holds the
      // new info with the old acl or arrays.
      BrokerSharedEventTypeInfo shared[] = admin_client.getTerritoryGatewaySharedEventTypes( info.remote_territory_name );
      // One shared type can land in both arrays. A type with neither flag set lands in neither
      // array. The subscribe filter is passed on as given, even when null.
      for (int i=0;i < shared.length;i++) {
	if (shared[i].accept_publish) rem_can_pub.addElement( shared[i].event_type_name );
	if (shared[i].accept_subscribe) {
	  BrokerSubscription sub = new BrokerSubscription( shared[i].event_type_name, shared[i].subscribe_filter );
	  rem_can_sub.addElement( sub );
	}
      }
      // Set into the fields of this object
      remote_can_publish = new String[ rem_can_pub.size() ];
      rem_can_pub.copyInto( remote_can_publish );
      remote_can_subscribe = new BrokerSubscription[ rem_can_sub.size() ];
      rem_can_sub.copyInto( remote_can_subscribe );
    } catch ( BrokerException ex ) { ex.tag("BrokerCompleteTerritoryGateway.refresh"); throw ex; }
  }

  // Helper to create the event type allow info
  static private BrokerSharedEventTypeInfo[] makeSharedEventTypeInfos( String[] remote_can_pub, BrokerSubscription[] remote_can_sub )
  {
    // Nothing allowed case
    if ((remote_can_pub == null) && (remote_can_sub == null)) return( null );
    // Put information in a hash to collate it by event type name
    Hashtable et = new Hashtable();
    // First, the publish stuff
    if (remote_can_pub != null) {
      // A name repeated in the array, or given in both arrays, collapses into one entry keyed by
      // event type name. The publish pass runs first, so the subscribe pass only adds to those
      // entries.
      for (int i=0;i < remote_can_pub.length;i++) {
	BrokerSharedEventTypeInfo etinfo = (BrokerSharedEventTypeInfo)et.get( remote_can_pub[i] );
	if (etinfo != null) etinfo.accept_publish = true;
	else etinfo = new BrokerSharedEventTypeInfo( remote_can_pub[i], true, false );
	et.put( remote_can_pub[i], etinfo );
      }
    }
    // Next, the subscribe stuff
    if (remote_can_sub != null) {
      // A non-null but empty array still yields an empty result, not null. store() then sends an
      // empty list instead of skipping the call.
      for (int i=0;i < remote_can_sub.length;i++) {
	BrokerSharedEventTypeInfo etinfo =
	  (BrokerSharedEventTypeInfo)et.get( remote_can_sub[i].event_type_name );
	if (etinfo != null) etinfo.accept_subscribe = true;
	else etinfo = new BrokerSharedEventTypeInfo( remote_can_sub[i].event_type_name, false, true );
	// Only a non-empty filter is copied, so a blank filter never replaces one that is already set.
	// When two subscriptions name the same type, the later non-empty filter wins.
	if ((remote_can_sub[i].filter != null) && (remote_can_sub[i].filter.length() > 0))
	  etinfo.subscribe_filter = remote_can_sub[i].filter;
	et.put( remote_can_sub[i].event_type_name, etinfo );
      }
    }
    // Convert hash to an array of BrokerSharedEventTypeInfo
    BrokerSharedEventTypeInfo[] retval = new BrokerSharedEventTypeInfo[ et.size() ];
    // The order comes from the Hashtable enumeration, not from the input arrays.
    Enumeration e = et.elements();
    for (int i=0;e.hasMoreElements();i++) retval[i] = (BrokerSharedEventTypeInfo)e.nextElement();
    return( retval );
  }

  // Helper method to get the territory info
  private static BrokerTerritoryGatewayInfo getTerritoryGatewayInfo( BrokerAdminClient client, String territory_name )
    throws BrokerException
  {
    // Get the territory information
    BrokerTerritoryGatewayInfo retval = null;
    BrokerTerritoryGatewayInfo gi[] = client.getLocalTerritoryGateways();
    for (int i=0;i < gi.length;i++) {
      if (territory_name.equals( gi[i].remote_territory_name )) {
        retval = gi[i];
        break;
      }
    }
    // Unlike refresh(), this exception carries no territory name. store() relies on catching it by
    // type.
    if (retval == null) throw( new BrokerUnknownTerritoryException( 9115, 1720 ));
    return( retval );
  }

  /**
   * Create the territory gateway.  The gateway and its attributes are specified by the
   * BrokerTerritoryGatewayInfo field. The access control list and the shared event
   * types for this territory gateway are specified in the respective class fields.
   * @param admin_client  BrokerAdminClient object to use to create the gateway.
   * @exception BrokerException if the territory gateway cannot be created.
   */
  public void store( BrokerAdminClient admin_client )
    throws BrokerException
  {
    try {
      if (admin_client == null) throw(new BrokerNullParameterException(9116,1400,"client"));
      if (info == null) throw(new BrokerNullParameterException(9117,1402,"info"));
      if (info.remote_territory_name == null) throw(new BrokerNullParameterException(9118,1402,"info.territory_name"));
      // Creating an existing gateway is not an error here. store() then updates the gateway in
      // place.
      try {
        // First create this territory gateway itself
        admin_client.createTerritoryGateway( info.remote_territory_name,
            info.remote_host_name, info.remote_broker_name );
      } catch (BrokerOutOfRangeException ex) { // A generic exception.
        // Any other out-of-range failure is passed straight on.
        if (ex.getMinorCode() != 2427) throw(ex); // 2427 means already exists
        // Okay, we know that the territory gateway already exists now.
        // But is it the right server?  So verify it.
        try {
          // Only the broker name is compared, not the host. If the gateway vanishes between the
          // create attempt and this lookup, the original exception is rethrown.
          BrokerTerritoryGatewayInfo ti = getTerritoryGatewayInfo( admin_client, info.remote_territory_name );
          if (!info.remote_broker_name.equals( ti.remote_broker_name )) throw(ex);
          // But if getting here we verified that the two matched so continue.
        } catch (BrokerUnknownTerritoryException ex2) { throw(ex); } // Should not have but rethrow with old exception
      }
      // Next set the access control list
      if (acl != null) admin_client.setTerritoryGatewayACL( info.remote_territory_name, acl );
      // Next set the connection security if either security parameter is set in the
      // remote territory info.  If both parameters are defaulted (i.e. -1) do not
      // change the security (i.e., leave the way it is).
      if ((info.auth_type != -1) || (info.encrypt_level != -1)) {
        // The value -1 means "keep the Broker's current setting". The security call needs both
        // values, so when just one is -1 the missing one is read back from the Broker.
        int new_auth_type = info.auth_type;
        int new_encrypt_level = info.encrypt_level;
        if ((info.auth_type == -1) || (info.encrypt_level == -1)) {
          // Get the territory information
          BrokerTerritoryGatewayInfo gi = getTerritoryGatewayInfo( admin_client, info.remote_territory_name );
          // If we have the authentication type defaulted then use the
          // value retrieved from the broker.
          if (info.auth_type == -1) new_auth_type = gi.auth_type;
          // Same thing for encryption...
          if (info.encrypt_level == -1) new_encrypt_level = gi.encrypt_level;
        }
        // Skipped entirely when both values are -1, so the existing security stays untouched.
        admin_client.setTerritoryGatewaySecurity( info.remote_territory_name, new_auth_type, new_encrypt_level );
      }
      // Finally, set the shared event stuff last
      BrokerSharedEventTypeInfo[] sharedETs = makeSharedEventTypeInfos( remote_can_publish, remote_can_subscribe );
      // A null result, meaning both arrays are null, leaves the shared event types on the Broker
      // as they are.
      if (sharedETs != null) admin_client.setTerritoryGatewaySharedEventTypes( info.remote_territory_name, sharedETs );
    } catch ( BrokerException ex ) { ex.tag("BrokerCompleteTerritoryGateway.store"); throw ex; }
  }

  /**
   * Writes this BrokerCompleteTerritoryGateway's string representation to a Writer.
   * All non-ASCII characters are escaped.
   *
   * @param writer       to which the output is written.
   * @param indent_level number of spaces to left-pad each line of output.
   * @exception BrokerException if there is an error when building the output string.
   * @exception IOException if there is an error writing to the Writer.
   */
  public void write(Writer writer, int indent_level)
          throws BrokerException, IOException
  {
    // Public output always escapes non-ASCII characters.
    write(writer, indent_level, true);
  }

  /**
   * Writes this BrokerCompleteTerritoryGateway's string representation to a Writer.
   *
   * @param writer       to which the output is written.
   * @param indent_level number of spaces to left-pad each line of output.
   * @param escape_unicode if non-ASCII characters should be escaped.
   * @exception BrokerException if there is an error when building the output string.
   * @exception IOException if there is an error writing to the Writer.
   */
  void write(Writer writer, int indent_level, boolean escape_unicode)
          throws BrokerException, IOException
  {
    try {
      if (writer == null) throw (new BrokerNullParameterException(9119, 1400, "writer"));
      if (indent_level < 0) throw (new BrokerOutOfRangeException(9120, 1429, "indent_level"));
      // With no info or no territory name, nothing is written and no error is raised.
      if ((info != null) && (info.remote_territory_name != null)) {
        // Wraps only once, so nested writes from an escaping writer are not escaped twice.
        if (escape_unicode && !(writer instanceof UnicodeEscapeWriter)) {
          writer = new UnicodeEscapeWriter(writer, false);
        }
        String string = info.toString( indent_level, true, true );
        // Cut off before the final '}'
        int index = BrokerCompleteCollection.cutIndex( string );
        writer.write( string.substring( 0, index ));
        // Write the remote can publish
        int sub_level = indent_level + 1;
        // A null array leaves out the whole section, while an empty array writes an empty "{ };"
        // block.
        if (remote_can_publish != null) {
          BrokerCompleteCollection.writeln( writer, sub_level, "remoteCanPublish = {" );
          if (remote_can_publish.length > 0) {
            String comma_list = BrokerCompleteCollection.commaList( remote_can_publish, sub_level+1, false /* Only last line ends without comma */);
            // commaList already indents each line, so this line is written with indent 0.
            BrokerCompleteCollection.writeln( writer, 0, comma_list );
          }
          BrokerCompleteCollection.writeln( writer, sub_level, "};" );
        }
        // Write the remote can subscribe
        if (remote_can_subscribe != null) {
          BrokerCompleteCollection.writeln( writer, sub_level, "remoteCanSubscribe = {" );
          if (remote_can_subscribe.length > 0) {
            String comma_list = BrokerCompleteCollection.commaList( remote_can_subscribe, sub_level+1, false /* Only last line ends without comma */);
            writer.write( comma_list );
          }
          BrokerCompleteCollection.writeln( writer, sub_level, "};" );
        }
        // Write the access control list
        if (acl != null) writer.write( acl.toString( sub_level, null ));
        // Now write the end brace.
        BrokerCompleteCollection.writeln( writer, indent_level, "}" );
      }
    } catch (BrokerException ex) { ex.tag("BrokerCompleteTerritoryGateway.write"); throw ex; }
  }

  /**
   * Return the string representation of this object where each line is left-padded
   * with the specified number of spaces.  The returned string ends with a newline.
   * @param indent_level number of spaces to left-pad each line of output.
   * @exception BrokerException if there is an error when building the output string.
   */
  public String toString(int indent_level)
          throws BrokerException
  {
    try {
      // Check param
      if (indent_level < 0) throw(new BrokerOutOfRangeException(9121,1429,"indent_level"));
      StringWriter stringWriter = new StringWriter();
      try {
        // The public write() is used here, so the string is always Unicode-escaped.
        write(stringWriter, indent_level);
        stringWriter.close();
      } catch (IOException ex) {
        // The error is only printed. Whatever was written before it is still returned.
        System.err.println(ex);
      }
      return stringWriter.getBuffer().toString();
    } catch ( BrokerException ex ) { ex.tag("BrokerCompleteTerritoryGateway.toString"); throw ex; }
  }

  /**
   * Return (at indent level zero) the string representation of this object.
   */
  public String toString()
  {
    // A BrokerException yields "" rather than propagating, since Object.toString cannot throw it.
    try { return( toString( 0 )); }
    catch ( BrokerException ex ) { return( "" ); }
  }

  // INSTANCE DATA

  /** The territory gateway info. */
  public BrokerTerritoryGatewayInfo            info;
  /** The territory gateway access control list. */
  public BrokerAccessControlList               acl;
  /** The event types the remote territory may publish. */
  public String                                remote_can_publish[];
  /** The event types the remote territory may subscribe to. */
  public BrokerSubscription                    remote_can_subscribe[];

}  /* BrokerCompleteTerritoryGateway */
