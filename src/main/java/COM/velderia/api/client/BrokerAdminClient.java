package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/** 
* The Administrative Client class provides functional interfaces to 
* perform administrative tasks.
* <p> 
* BrokerAdminClient serves as middleware interface between 
* client applications and Broker where client applications contain 
* code to perform administrative tasks. It extends BrokerClient, 
* and runs in a normal publishing client mode. It inherits all 
* the responsibilities of BrokerClient API.

* <p> 
* BrokerAdminClient provides API functions for client applications 
* to administrate client groups, users, and Broker itself.
*/
public class BrokerAdminClient extends BrokerClient
{

  /**
   * LIFECYCLE_MIN and LIFECYCLE_MAX bound both argument validation and the reply lookup loop.
   * Adding a life cycle means raising LIFECYCLE_MAX and appending a string to life_cycle_strings.
   */
  private static final int LIFECYCLE_MIN = 1;
  public static final int LIFECYCLE_DESTROY_ON_DISCONNECT = 1;
  public static final int LIFECYCLE_EXPLICIT_DESTROY = 2;
  private static final int LIFECYCLE_MAX = 2;

  /**
   * Bounds for the AUTH_TYPE_ values. auth_strings and auth_types are both indexed by these
   * values, so the three must stay the same length and order.
   */
  static final int AUTH_TYPE_MIN = 0;
  public static final int AUTH_TYPE_NONE = 0;
  public static final int AUTH_TYPE_SSL = 1;
  static final int AUTH_TYPE_MAX = 1;

  // Transaction states
  public static final int TRANSACTION_OPEN = 0;
  public static final int TRANSACTION_COMMIT = 1;
  public static final int TRANSACTION_ROLLBACK = 2;
  public static final int TRANSACTION_END_SUCCESS = 3;
  public static final int TRANSACTION_ROLLBACK_ONLY = 4;
  public static final int TRANSACTION_PREPARED = 5;
  public static final int TRANSACTION_HEURISTIC_COMMIT = 6;
  public static final int TRANSACTION_HEURISTIC_ROLLBACK = 7;
  public static final int TRANSACTION_FAILING = 8;
  public static final int TRANSACTION_PREPARING = 9;
  public static final int TRANSACTION_FINISHING = 10;
  public static final int TRANSACTION_UNKNOWN = 11;

  // Broker recover mode
  public static final int RECOVER_RESTRICTED = 0;
  public static final int RECOVER_GLOBAL = 1;

  /**
   * Indexed directly by the LIFECYCLE_ constants. Slot 0 only fills the array so that index 1
   * lines up with LIFECYCLE_DESTROY_ON_DISCONNECT. The range checks and the parse loop never
   * select it.
   */
  /**
   * String constants used by client group info command
   */
  private static final String[] life_cycle_strings = {"-x", "-id", "-ed"};

  /**
   * Order matches the required_encryption codes set in getClientGroupInfo: 0 none, 1 "-crypt-exp",
   * 2 "-crypt-dom".
   */
  /**
   * String constants used by set client group crypt command
   */
  /**
   * Indexed by required_encryption, which must be 0 to 2. The value -1 writes none of these.
   */
  /**
   * Indexed by encrypt_level, so the order must stay none, export, domestic. getTerritoryInfo
   * maps replies onto the same 0..2 values.
   */
  private static final String[] encrypt_strings = {"none", "export", "domestic"};

  /**
   * Indexed by auth_type, so index 1 must stay "ssl" to match the value getTerritoryInfo returns
   * for "-auth-ssl".
   */
  private static final String[] auth_strings = {"none", "ssl"};

  final static String[] auth_types = {"None", "SSL"};

  /**
   * Constructor for a new administration client.
   * @param broker_host broker host name.
   * @param broker_name broker instance name.
   * @param client_id client ID.
   * @param client_group client group of the new client.
   * @param app_name application name.
   * @param desc connection descriptor.
   * @exception BrokerException may occur while adding a new client. 
   */
  public BrokerAdminClient( String broker_host, String broker_name, String client_id,
                            String client_group, String app_name, 
                            BrokerConnectionDescriptor desc
                          ) throws BrokerException
  {
    super( broker_host, broker_name, client_id, client_group, app_name, desc );
  }

  /**
   * Constructor for reconnecting an existing client.
   * @param broker_host broker host name.
   * @param broker_name broker instance name.
   * @param client_id ID of the existing client.
   * @param desc connection descriptor.
   * @exception BrokerException may occur while reconnecting the client. 
   */
  protected BrokerAdminClient( String broker_host, String broker_name, String client_id, BrokerConnectionDescriptor desc )
    throws BrokerException
  {
    super( broker_host, broker_name, client_id, desc );
  }

  /**
   * Reconnect a broker admin client.
   * @param broker_host broker host name.
   * @param broker_name broker instance name.
   * @param client_id ID of the existing client.
   * @param desc connection descriptor.
   * @exception BrokerException if the client could not be reconnected.
   */
  public static BrokerAdminClient reconnectAdmin( String broker_host, String broker_name,
                                                  String client_id, BrokerConnectionDescriptor desc
                                                ) throws BrokerException
  {
    // Only wraps the protected constructor, adding a tag on failure, so outside callers can
    // reconnect without subclassing.
    try
    {
      return new BrokerAdminClient( broker_host, broker_name, client_id, desc);
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.reconnectAdmin");
      throw ex;
    }
  }

  /**
   * Construct a new administration client for the broker, or reconnect
   * it if a client with that ID already exists.
   * @param broker_host broker host name.
   * @param broker_name broker instance name.
   * @param client_id client ID (must not be empty).
   * @param client_group client group name.
   * @param app_name application name.
   * @param desc connection descriptor.
   * @return <code>BrokerAdminClient</code>
   * @exception BrokerException may be thrown by the constructors.
   */
  public static BrokerAdminClient newOrReconnectAdmin( String broker_host,
                                                       String broker_name,
                                                       String client_id,
                                                       String client_group,
                                                       String app_name,
                                                       BrokerConnectionDescriptor desc
                                                     ) throws BrokerException
  {
    try
    {
      // The inner try only catches BrokerClientExistsException. The null-parameter exceptions
      // thrown above go straight to the outer handler and are not turned into a reconnect.
      try
      {
        if( broker_host == null )
          throw new BrokerNullParameterException( 8065, 1400, "broker_host" );

        // Both null and empty IDs are refused before either constructor runs, so the create path
        // and the reconnect path see the same check.
        if( ( client_id == null ) || ( client_id.length() < 1 ) )
          throw new BrokerNullParameterException( 8066, 1400, "client_id" );

        return new BrokerAdminClient( broker_host, broker_name, client_id, client_group, app_name, desc );
      }
      catch( BrokerClientExistsException ex )
      {
        // The reconnect constructor takes no group or application name, so client_group and
        // app_name are ignored when the client already exists.
        return new BrokerAdminClient( broker_host, broker_name, client_id, desc );
      }
    }
    catch( BrokerException ex )
    {
      // Each public method tags the exception with its own name and rethrows the same object, so
      // the caller gets the original type and stack.
      ex.tag("BrokerAdminClient.newOrReconnectAdmin");
      throw ex;
    }
  }

  /**
   * Create a client group.
   * @param client_group_name name of the group to create.
   * @param life_cycle the desired life cycle of the client group.
   * @param storage_type the desired storage type of the client group.
   * @exception BrokerException if this client does not have the necessary
   *                            administrative rights, or this is due to a network
   *                            service failure.
   */
  public void createClientGroup( String client_group_name,
                                 int life_cycle, int storage_type
                               ) throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 7877, 1230 );

      if( client_group_name == null )
        throw new BrokerNullParameterException( 7878, 1400, "client_group_name" );

      if( !(BrokerPacked.isPrintable(client_group_name)) )
        throw new BrokerInvalidClientGroupNameException( 8003, 1600,
                                                         client_group_name
                                                       );

      // Valid values are 1 and 2, and they double as indexes into life_cycle_strings, so this
      // check also keeps the lookup below in bounds.
      if( (life_cycle < LIFECYCLE_MIN) || (life_cycle > LIFECYCLE_MAX) )
        throw new BrokerOutOfRangeException( 8004, 1427 );

      // storage_type also indexes storage_type_strings, so anything outside 1..3 is rejected here
      // before the array is read.
      if( (storage_type < 1) || (storage_type > 3) )
        throw new BrokerOutOfRangeException( 8005, 1426 );

      // For life_cycle 2, the request body is a space, the quoted group name, " -ed ", the storage
      // string, then a newline.
      StringBuffer buf = new StringBuffer();
      buf.append( " " );
      appendQuoted( buf, client_group_name );
      buf.append( ' ' );
      // life_cycle_strings is indexed by the constant's value, so 1 sends "-id" and 2 sends "-ed".
      // Reordering that array or renumbering the LIFECYCLE constants changes what is sent.
      buf.append( life_cycle_strings[life_cycle] );
      buf.append( ' ' );
      buf.append( storage_type_strings[storage_type] );
      buf.append( "\n" );  

      int req_id = sendWithReconnect( "cg.new", buf.toString(), null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      // A null reply means nothing arrived within default_timeout. reply_type 2 is success, 1
      // carries an err_code, and any other type falls through to the generic error.
      if( reply == null )
        throw new BrokerTimeoutException( 7879, 1450 );
      else
      if( reply.reply_type != 2 )
      {
        if( reply.reply_type == 1 )
        {
          // err_code values used here: 79 group exists, 39 bad name, 44 out of range, 13 no
          // permission. Any other code goes to defaultBrokerException along with the reply.
          if( reply.err_code == 79 ) // client group exists
            throw new BrokerClientGroupExistsException( 8006, 1540,
                                                        client_group_name
                                                      );
          else
          if( reply.err_code == 39 ) // bad name
            throw new BrokerInvalidClientGroupNameException( 8007, 1600,
                                                             client_group_name
                                                           );
          else
          if( reply.err_code == 44 ) // value out of range
            throw new BrokerOutOfRangeException( 8008, 1428 );
          else
          if( reply.err_code == 13 )
            throw new BrokerNoPermissionException( 8009, 1382 );
          else
            defaultBrokerException( 7880, reply );
        }
        else
          defaultBrokerException( 7881, null );
      }
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.createClientGroup");
      throw ex;
    }
  }

  /**
   * Destroy a given client group.
   * @param client_group_name name of client group to destroy.
   * @param force_destroy true if force destroy is to be used.
   * @exception BrokerException if the call fails (illegal client group, etc.).
   */
  public void destroyClientGroup( String client_group_name,
                                  boolean force_destroy
                                ) throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 7882, 1230 );

      if( client_group_name == null )
        throw new BrokerNullParameterException( 7883, 1400,
                                                "client_group_name"
                                              );

      // A non-printable name cannot name an existing group, so it is reported as unknown here.
      // createClientGroup reports the same case as an invalid name.
      if( !(BrokerPacked.isPrintable(client_group_name)) )
        throw new BrokerUnknownClientGroupException( 8010, 1471, 
                                                     client_group_name
                                                   );

      StringBuffer buf = new StringBuffer();
      buf.append( " " );
      appendQuoted( buf, client_group_name );
      // Without "-force" the broker may refuse with err_code 78, which is raised as
      // BrokerDependencyException.
      if( force_destroy )
        buf.append( " -force" );
      buf.append( "\n" );

      int req_id = sendWithReconnect( "cg.del", buf.toString(), null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 7884, 1450 );
      else
      if( reply.reply_type != 2 )
      {
        if( reply.reply_type == 1 )
        {
          if( reply.err_code == 78 )
            throw new BrokerDependencyException( 8011, 1551 );
          else
          if( reply.err_code == 47 )
            throw new BrokerUnknownClientGroupException( 8012, 1471,
                                                         client_group_name
                                                       );
          else
          if( reply.err_code == 13 )
            throw new BrokerNoPermissionException( 8013, 1382 );
          else
          if( reply.err_code == 17 )
            throw new BrokerNoPermissionException( 8539, 1385 );
          else
            defaultBrokerException( 7885, reply );
        }
        else
          defaultBrokerException( 7886, null );
      }
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.destroyClientGroup");
      throw ex;
    }
  }

  /**
   *  Get names of all existing client groups.
   *  @exception BrokerException if this client does not have the necessary
   *                             administrative rights, or network error has 
   *                             occurred.
   *  @return String[] list of client group names currently known at the broker.
   */
  public String[] getClientGroupNames() throws BrokerException
  {
    try
    {
      if( !(connected) )
        throw new BrokerInvalidClientException( 7887, 1230 );

      int req_id = sendWithReconnect( "br.listcg", "\n", null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 7889, 1450 );
      else
      if( reply.reply_type == 2 )
      {
            // got a list of client group names
        return parseNameList( reply.reply_string );
      }
      else
      if( reply.reply_type == 1 )
      {
            // client does not have adm rights
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 8014, 1382 );
        else
          defaultBrokerException( 7890, reply );
      }
      else
      {
            // other errors
        defaultBrokerException( 7891, null );
      }
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupNames");
      throw ex;
    }

        // should not happen
    return null;
  }

  /**
   * Get client groups authorized to publish an event type.
   * @param event_type_name name of event string.
   * @return the list of client groups that can publish messages of that event type.
   * @exception BrokerException if this client does not have the necessary
   *                            administrative rights, or this is due to a network
   *                            service failure.
   */
  public String[] getClientGroupsWhichCanPublish( String event_type_name )
    throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 7892, 1230 );

      if( event_type_name == null )
        throw new BrokerNullParameterException( 7893, 1400,
                                                "event_type_name"
                                              );

      // The event name is appended to the request without quoting, so it must pass
      // isValidEventString first. A name that fails is reported as an unknown event type without
      // contacting the broker.
      if( !(BrokerPacked.isValidEventString(event_type_name)) )
        throw new BrokerUnknownEventTypeException( 7894, 1490, 
                                                   event_type_name
                                                 );

      // Same "br.listcg" request as getClientGroupNames, narrowed by the "-canpub" option. The
      // other getClientGroupsWhichCan methods differ only in this option and their error codes.
      int req_id = sendWithReconnect( "br.listcg", " -canpub " + event_type_name + "\n", null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 7895, 1450 );
      else
      if( reply.reply_type == 2 )
        return parseNameList( reply.reply_string );
      else
      if( reply.reply_type == 1 )
      {
        if( reply.err_code == 53 )
          throw new BrokerUnknownEventTypeException( 8015, 1490, 
                                                     event_type_name
                                                   );
        else
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 8016, 1382 );
        else
          defaultBrokerException( 7896, reply );
      }
      else
        defaultBrokerException( 7897, null );
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupsWhichCanPublish");
      throw ex;
    }

        // should not happen
    return null;
  }

  /**
   * Get client groups authorized to subscribe to an event type.
   * @param event_type_name name of event string.
   * @return the list of client groups that can subscribe to messages of that event type.
   * @exception BrokerException if this client does not have the necessary
   *                            administrative rights, or this is due to a network
   *                            service failure.
   */
  public String[] getClientGroupsWhichCanSubscribe( String event_type_name )
    throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 7898, 1230 );

      if( event_type_name == null )
        throw new BrokerNullParameterException( 7899, 1400,
                                                "event_type_name"
                                              );

      if( !(BrokerPacked.isValidEventString(event_type_name)) )
        throw new BrokerUnknownEventTypeException( 7900, 1490, 
                                                   event_type_name
                                                 );

      // "-cansub" selects the groups that may subscribe to the event type.
      int req_id = sendWithReconnect( "br.listcg", " -cansub " + event_type_name + "\n", null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 7901, 1450 );
      else
      if( reply.reply_type == 2 )
        return parseNameList( reply.reply_string );
      else
      if( reply.reply_type == 1 )
      {
        if( reply.err_code == 53 )
          throw new BrokerUnknownEventTypeException( 8017, 1490, 
                                                     event_type_name
                                                   );
        else
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 8018, 1382 );
        else
          defaultBrokerException( 7902, reply );
      }
      else
        defaultBrokerException( 7903, null );
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupsWhichCanSubscribe");
      throw ex;
    }

        // should not happen
    return null;
  }

  /**
   * Get client groups authorized to log publications of an event type.
   * @param event_type_name name of event string.
   * @return the list of client groups that can log messages of that event type.
   * @exception BrokerException if this client does not have the necessary
   *                            administrative rights, or this is due to a network
   *                            service failure.
   */
  public String[] getClientGroupsWhichCanLogPublish( String event_type_name )
    throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 9785, 1230 );

      if( event_type_name == null )
        throw new BrokerNullParameterException( 9786, 1400,
                                                "event_type_name"
                                              );

      if( !(BrokerPacked.isValidEventString(event_type_name)) )
        throw new BrokerUnknownEventTypeException( 9787, 1490, 
                                                   event_type_name
                                                 );

      // "-canlogpub" selects the groups whose publications of the event type can be logged.
      int req_id = sendWithReconnect( "br.listcg", " -canlogpub " + event_type_name + "\n", null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 9788, 1450 );
      else
      if( reply.reply_type == 2 )
        return parseNameList( reply.reply_string );
      else
      if( reply.reply_type == 1 )
      {
        if( reply.err_code == 53 )
          throw new BrokerUnknownEventTypeException( 6054, 1490, 
                                                     event_type_name
                                                   );
        else
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 6055, 1382 );
        else
          defaultBrokerException( 9789, reply );
      }
      else
        defaultBrokerException( 9790, null );
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupsWhichCanLogPublish");
      throw ex;
    }

        // should not happen
    return null;
  }

  /**
   * Get client groups authorized to log acknowledgements of an event type.
   * @param event_type_name name of event string.
   * @return the list of client groups that can log ack messages of that event type.
   * @exception BrokerException if this client does not have the necessary
   *                            administrative rights, or this is due to a network
   *                            service failure.
   */
  public String[] getClientGroupsWhichCanLogAcknowledge( String event_type_name )
    throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 9791, 1230 );

      if( event_type_name == null )
        throw new BrokerNullParameterException( 9792, 1400,
                                                "event_type_name"
                                              );

      if( !(BrokerPacked.isValidEventString(event_type_name)) )
        throw new BrokerUnknownEventTypeException( 9793, 1490, 
                                                   event_type_name
                                                 );

      // "-canlogack" selects the groups whose acknowledgements of the event type can be logged.
      int req_id = sendWithReconnect( "br.listcg", " -canlogack " + event_type_name + "\n", null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 9794, 1450 );
      else
      if( reply.reply_type == 2 )
        return parseNameList( reply.reply_string );
      else
      if( reply.reply_type == 1 )
      {
        if( reply.err_code == 53 )
          throw new BrokerUnknownEventTypeException( 6056, 1490, 
                                                     event_type_name
                                                   );
        else
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 6057, 1382 );
        else
          defaultBrokerException( 9795, reply );
      }
      else
        defaultBrokerException( 9796, null );
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupsWhichCanLogAcknowledge");
      throw ex;
    }

        // should not happen
    return null;
  }

  /**
   * Get the description of a client group.
   * @param client_group_name name of the client group.
   * @return the client group information reported by the broker.
   * @exception BrokerException if the client group is unknown, this client does
   *                            not have the necessary administrative rights, or
   *                            this is due to a network service failure.
   */
  public BrokerClientGroupInfo getClientGroupInfo( String client_group_name )
    throws BrokerException
  {
    try
    {
      if( !connected )
        throw new BrokerInvalidClientException( 7904, 1230 );

      if( client_group_name == null )
        throw new BrokerNullParameterException( 7905, 1400,
                                                "client_group_name"
                                              );

      if( !(BrokerPacked.isPrintable(client_group_name)) )
        throw new BrokerUnknownClientGroupException( 8019, 1471, 
                                                     client_group_name
                                                   );

      StringBuffer buf = new StringBuffer();
      buf.append( " " );
      appendQuoted( buf, client_group_name );
      buf.append( "\n" );

      int req_id = sendWithReconnect( "br.infocg", buf.toString(), null );

      BrokerReply reply = conn.getReply( sess_id, req_id, default_timeout );

      if( reply == null )
        throw new BrokerTimeoutException( 7906, 1450 );
      else
      if( reply.reply_type == 2 )
      {
        // Fields are parsed in a fixed order: number, name, description, life cycle, storage type,
        // system flag, encryption, access-label flag. Each step sets pos to end + 1 to skip the
        // single separator after the field, so fields cannot be reordered or skipped.
        int pos = 0;
        BrokerClientGroupInfo info = new BrokerClientGroupInfo();

            // leading numeric field is skipped
        int end = BrokerConnection.findNumericParamEnd( reply.reply_string, pos );
        // The result is discarded. The call only consumes the field so that pos reaches the name.
        BrokerConnection.parseNumberFromString( reply.reply_string, pos, end );
        pos = end + 1;

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        info.name = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        info.description = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        String life_cycle = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        // Falls back to 1 (LIFECYCLE_DESTROY_ON_DISCONNECT) when the reply's string matches none
        // of the known ones.
        info.life_cycle = 1;
        int j;
        // Starts at LIFECYCLE_MIN, so the unused "-x" in slot 0 can never be matched.
        for( j = LIFECYCLE_MIN; j <= LIFECYCLE_MAX; j++ )
        {
          if( life_cycle_strings[j].equals( life_cycle ) )
          {
            info.life_cycle = j;
            break;
          }
        }

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        String storage_type = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        // Falls back to storage type 2 when the reply's string is not one of
        // storage_type_strings[1..3].
        info.storage_type = 2;
        for( j = 1; j <= 3; j++ )
        {
          if( storage_type_strings[j].equals( storage_type ) )
          {
            info.storage_type = j;
            break;
          }
        }

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        String sysdef_st = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        // Any string other than exactly "-sys" counts as not system-defined.
        info.is_system_defined = sysdef_st.equals( "-sys" );

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        String encrypt_st = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        // Unrecognised or absent encryption markers map to 0, the "none" slot of encrypt_strings.
        if( encrypt_st.equals( "-crypt-dom" ) )
          info.required_encryption = 2;
        else
        if( encrypt_st.equals( "-crypt-exp" ) )
          info.required_encryption = 1;
        else
          info.required_encryption = 0;

        end = BrokerConnection.findQuotedStringEnd( reply.reply_string, pos );
        String alr_st = BrokerConnection.parseQuotedStringFromString( reply.reply_string, pos );
        pos = end + 1;

        // Only the exact "-label-req" marker sets the flag. Anything else leaves it false.
        if( alr_st.equals( "-label-req" ) )
          info.access_label_required = true;
        else
          info.access_label_required = false;

        return info;
      }
      else
      if( reply.reply_type == 1 )
      {
        // err_code 47 is mapped to an unknown group here and in destroyClientGroup. err_code 13 is
        // the permission failure in every method.
        if( reply.err_code == 47 )
          throw new BrokerUnknownClientGroupException( 8020, 1471,
                                                       client_group_name
                                                     );
        else
        if( reply.err_code == 13 )
          throw new BrokerNoPermissionException( 8021, 1382 );
        else
          defaultBrokerException( 7907, reply );
      }
      else
        defaultBrokerException( 7908, null );
    }
    catch( BrokerException ex )
    {
      ex.tag("BrokerAdminClient.getClientGroupInfo");
      throw ex;
    }

        // should not happen
    return null;
  }

  /** 
    * Gets the client group information for existing client groups 
    * on Broker
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>br.infocg <group_name_str> ..<CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <number_of_groups> (<client_group_name>
    * <description> <lifecycle> <storage_type> 
    * <system_defined> <crypt_level> 
    * <access_labeled> <CR>)* .<CR>
    * </DL>
    * @param client_group_names	client group names to retrieve
    * @return client group information for each of the client group 
    * name provided
    */
    public BrokerClientGroupInfo[] getClientGroupInfos(
                                     String [] client_group_names )
    throws BrokerException {
        // Every BrokerException from this body, including the ones thrown directly below, is
        // tagged with this method's name in the catch and then rethrown.
        try {
        int i;
        
        // The connection check comes before any argument check, so a disconnected client fails
        // with this error even when the arguments are also bad.
        if(!connected)
            throw new BrokerInvalidClientException(7909, 1230);
        StringBuffer buf = new StringBuffer();
        // A null array sends no names at all. The result is then sized from the count in the reply
        // rather than from the request.
        if (client_group_names != null) {
            for (i = 0; i < client_group_names.length; i++) {
                if(client_group_names[i] == null)
                    throw new BrokerNullParameterException(7910, 1400, 
                                    "client_group_names[" + i + "]");
                // An unprintable name is not rejected here. The token 0bad is sent in its place,
                // so the request still carries one token per requested name. That name's slot in
                // the result is filled only if a reply entry carries exactly the same name.
                if(!BrokerPacked.isPrintable(
                                    client_group_names[i])) 
                    buf.append(" 0bad");
                else {
                    buf.append(" ");
                    appendQuoted(buf, client_group_names[i]);
                }
            }
        }
        
        // The request line always ends with a newline, even when no names were appended.
        buf.append("\n");
        int req_id = sendWithReconnect("br.infocg", 
                                            buf.toString(), null);
        // A null reply means nothing arrived within default_timeout.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7911, 1450);
        
        // Type 2 is handled as the ok reply. Its string starts with the group count, followed by
        // seven quoted fields per group in a fixed order.
        if(reply.reply_type == 2) {
            int pos = 0;
            int end;
            int count;
            
            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            count = BrokerConnection.parseNumberFromString(
                                            reply.reply_string, pos, end);
            // end points at the separator after a field, so end + 1 is the start of the next
            // field. Every field below advances pos the same way, so the fields must be read in
            // exactly this order.
            pos = end + 1;
            
            // When names are given, the result is indexed like the request, not like the reply. A
            // group the reply does not list leaves a null slot. A name given twice gets the same
            // info object in both slots.
            BrokerClientGroupInfo [] infos;
            if (client_group_names == null)
                infos = new BrokerClientGroupInfo[count];
            else
                infos = new BrokerClientGroupInfo[client_group_names.length];

            for(i = 0; i < count; i++) {
                BrokerClientGroupInfo info = new BrokerClientGroupInfo();
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                info.name = BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                info.description = BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String life_cycle =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // Any token that is neither "-id" nor "-ed" falls back to 1. Only indices 1 and 2
                // of life_cycle_strings are compared, so "-x" at index 0 never matches and also
                // yields 1. For example, "-ed" gives 2 and both "-id" and "-x" give 1.
                info.life_cycle = 1;
                for (int j = 1; j <= 2; j++) {
                    if (life_cycle_strings[j].equals(life_cycle)) {
                        info.life_cycle = j;
                        break;
                    }
                }
                
                end = BrokerConnection.findQuotedStringEnd(
                    reply.reply_string, pos);
                String storage_type = 
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // An unrecognised storage token falls back to 2. Only indices 1 to 3 of
                // storage_type_strings are compared, so index 0 can never be the result.
                info.storage_type = 2;
                for (int j = 1; j <= 3; j++) {
                    if (BrokerClient.storage_type_strings[j].
                            equals(storage_type)) {
                        info.storage_type = j;
                        break;
                    }
                }
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String sysdef_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                // Any token other than exactly "-sys" counts as not system defined.
                info.is_system_defined = sysdef_st.equals("-sys");

                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String encrypt_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // These levels line up with the indices of encrypt_strings: 0 none, 1 export, 2
                // domestic. Any other token reads as 0.
                if( encrypt_st.equals( "-crypt-dom" ))
                    info.required_encryption = 2;
                else if( encrypt_st.equals( "-crypt-exp" ))
                    info.required_encryption = 1;
                else
                    info.required_encryption = 0;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String alr_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // Only the exact token "-label-req" sets the flag; everything else clears it.
                if( alr_st.equals( "-label-req" ))
                    info.access_label_required = true;
                else
                    info.access_label_required = false;
                
                // A reply entry whose name matches no requested name is parsed but not stored.
                if (client_group_names != null) {
                    for (int j = 0; j < client_group_names.length; j++) {
                        if(client_group_names[j].equals(info.name))
                            infos[j] = info;
                    }
                } else
                    infos[i] = info;
            }
            
            // When names were given, this array can hold null slots for groups the reply did not
            // list.
            return infos;
        }
        else if(reply.reply_type == 1) {
            // Errors 47 and 13 do not throw here. The caller gets a one-element array whose only
            // slot is null, whatever the number of names requested.
            if(reply.err_code == 47)
                return new BrokerClientGroupInfo[1];
            else if(reply.err_code == 13)
                return new BrokerClientGroupInfo[1];
            else
                defaultBrokerException(7912, reply);
        }
        else
            defaultBrokerException(7913, null);
        
        // This is reached only if defaultBrokerException returns instead of throwing.
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupInfos");
            throw e;
        }
    }

    /** 
    * Sets the required encryption level 
    * for the client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcrypt <client_group_str> <CryptLevel> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param  client_group_name     the client group name
    * @param  encryption            the required encryption level
    * @exception BrokerException    if the required encryption level can 
    *    not be set before the action is completed.
    */
    public void setClientGroupRequiredEncryption(String client_group_name,
                                                 int encryption)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(8833, 1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(8834, 1400, 
                                "client_group_name");
        // The range 0 to 2 is exactly the index range of encrypt_strings, which keeps the lookup
        // below inside the array.
        if ((encryption < 0) 
            || (encryption > 2))
            throw new BrokerOutOfRangeException(8842, 2425);
                
        // An unprintable name is reported as an unknown client group locally, and no request is
        // sent.
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8835, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // The level goes out as an unquoted word; for example, encryption 1 appends " export".
        buf.append( " " + encrypt_strings[encryption] );
        buf.append("\n");
        int req_id = sendWithReconnect(
                            "cg.setcrypt",
                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(8836, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            // Errors 13 and 17 both raise BrokerNoPermissionException, but with different message
            // codes (1382 and 1385).
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8837, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8838, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(8839, 1385);
            else
                defaultBrokerException(8840, reply);
        }
        else
            defaultBrokerException(8841, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupRequiredEncryption");
            throw e;
        }
    }

    /** 
    * Sets whether access labels are required for publishing 
    * by the client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcrypt <client_group_str> <LabelRequired> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param  client_group_name
    * @param  required
    */
    public void setClientGroupAccessLabelRequired(
                                    String client_group_name, boolean required)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(9003, 1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(9004, 1400, 
                                "client_group_name");        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        9005, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // This sends the same cg.setcrypt command as setClientGroupRequiredEncryption. Here the
        // flag token -labeled or -unlabeled takes the place of the encryption word.
        if( required )
            buf.append( " -labeled" );
        else
            buf.append( " -unlabeled" );
        buf.append("\n");
        int req_id = sendWithReconnect(
                            "cg.setcrypt",
                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(9006, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                9007, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(9008, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(9009, 1385);
            else if(reply.err_code == 44)
                throw new BrokerNoPermissionException(9024, 2372);
            else
                defaultBrokerException(9010, reply);
        }
        else
            defaultBrokerException(9011, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupAccessLabelRequired");
            throw e;
        }
    }

    /** 
    * Sets a description for an existing client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setdesc <client_group_str> <description_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param description			the new description of the client group
    */
    public void setClientGroupDescription(String client_group_name,
                                          String description)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7914,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7915,
                                                   1400, 
                                                   "client_group_name");
        // Unlike the group name, the description is not checked for printability; it is only
        // quoted.
        if(description == null)
            throw new BrokerNullParameterException(7916,
                                                   1400, "description");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8022, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append(" ");
        appendQuoted(buf, description);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setdesc", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7917, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8023, 1471, 
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8024, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(8540, 1385);
            else
                defaultBrokerException(7918, reply);
        }
        else
            defaultBrokerException(7919, null);
        
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupDescription");
            throw e;
        }
    }

    /** 
    * Gets the list of event types that the group members of 
    * client_group_name specified are allowed to publish
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getcanpub <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <et_list_str> .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @return event_type_names the list of event types that 
    * the group member are allowed to publish
    */
    public String[] getClientGroupCanPublishList(String client_group_name)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7920,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7921,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8025, 1471,
                        client_group_name);

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getcanpub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7922,
                                             1450);

        // The ok reply string is turned into an array of names by parseNameList.
        if(reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8026, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8027, 1382);
            else
                defaultBrokerException(7923, reply);
        }
        else
            defaultBrokerException(7924, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupCanPublishList");
            throw e;
        }
    }

    /** 
    * Sets the list of event types that the group members of 
    * client_group_name specified are allowed to publish
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcanpub <client_group_str> <et_list_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param event_type_names	the new list of event types that the 
    * group member are allowed to publish
    */
    public void setClientGroupCanPublishList(String client_group_name,
                                             String[] event_type_names)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7925,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7926,
                                                   1400, 
                                                   "client_group_name");
        if(event_type_names == null)
            throw new BrokerNullParameterException(7927,
                                                   1400, "event_type_names");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8028, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // Every entry is checked before anything is sent, so a null or invalid entry aborts the
        // call without a request. An empty array passes and sends only the group name.
        for (int i = 0; i < event_type_names.length; i++) {
            if(event_type_names[i] == null)
                throw new BrokerNullParameterException(
                                7928, 1400, 
                                "event_type_names["  + i + "]");
            if(!BrokerPacked.isValidEventString(event_type_names[i]))
                throw new BrokerUnknownEventTypeException(
                                7929, 1490,
                                event_type_names[i]);
            else {
                // Event type names go out unquoted, unlike the group name; only the
                // isValidEventString check above stands between the caller's string and the
                // request line.
                buf.append(" " + event_type_names[i]);
            }
        }
        
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setcanpub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7930,
                                             1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8029, 1471, 
                                client_group_name);
            else if(reply.err_code == 53) {
                // For error 53 the reply string is read from position 0 as a quoted name. The
                // exception reports that name, which may differ from the names the caller
                // supplied.
                String et_name =
                    BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                throw new BrokerUnknownEventTypeException(
                                8030, 1490, 
                                et_name);
            }
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8031, 1382);
            else
                defaultBrokerException(7931, reply);
        }
        else
            defaultBrokerException(7932, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupCanPublishList");
            throw e;
        }
    }
 
    /** 
    * Gets the list of event types that the group members of 
    * client_group_name specified are allowed to subscribe
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getcansub <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <et_list_str> .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @return event_type_names	the list of event types that the 
    * group members are allowed to subscribe.
    */
    public String[] getClientGroupCanSubscribeList(String client_group_name)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7933,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7934,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8032, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getcansub", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7935,
                                             1450);
        
        if(reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8033, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(
                            8034, 1382);
            else
                defaultBrokerException(7936, reply);
        }
        else
            defaultBrokerException(7937, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupCanSubscribeList");
            throw e;
        }
    }

    /** 
    * Sets the list of event types that the group members of 
    * client_group_name specified are allowed to subscribe
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcansub <client_group_str> <et_list_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param event_type_names	the new list of event types that the 
    * group member are allowed to subscribe
    */
    public void setClientGroupCanSubscribeList(String client_group_name,
                                               String[] event_type_names)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7938,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7939,
                                                   1400, 
                                                   "client_group_name");
        if(event_type_names == null)
            throw new BrokerNullParameterException(7940,
                                                   1400, "event_type_names");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8035, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // Each entry is validated before the request is sent, as in setClientGroupCanPublishList,
        // so one bad entry means nothing is sent.
        for (int i = 0; i < event_type_names.length; i++) {
            if(event_type_names[i] == null)
                throw new BrokerNullParameterException(
                                7941, 1400, 
                                "event_type_names["  + i + "]");
            if(!BrokerPacked.isValidEventString(event_type_names[i]))
                throw new BrokerUnknownEventTypeException(
                                7942, 1490,
                                event_type_names[i]);
            else {
                buf.append(" " + event_type_names[i]);
            }
        }
        
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setcansub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7943,
                                             1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8036, 1471,
                                client_group_name);
            else if(reply.err_code == 53) {
                String et_name =
                    BrokerConnection.parseQuotedStringFromString(
                                reply.reply_string, 0);
                throw new BrokerUnknownEventTypeException(
                                8037, 1490,
                                et_name);
            }
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8038, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(6036, 1385);
            else
                defaultBrokerException(7944, reply);
        }
        else
            defaultBrokerException(7945, null);
        
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupCanSubscribeList");
            throw e;
        }
    }
    
    /** 
    * Retrieves statistics for a client group from Broker.
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.stats <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok not used .<CR>
    * </DL>
    * @param client_group_name	the client group name 
    * @return statistics information 
    * @see BrokerEvent
    */
    public BrokerEvent getClientGroupStats(String client_group_name)
	throws BrokerException
    {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7946,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7947,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8039, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.stats", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7948,
                                             1450);
        
        // Statistics come back as binary data in reply.data, not in reply_string, and are decoded
        // with a null first argument.
        if(reply.reply_type == 2)
            return BrokerEvent.fromBinData(null, reply.data);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8040, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8041, 1382);
            else
                defaultBrokerException(7949, reply);
        }
        else
            defaultBrokerException(7950, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupStats");
            throw e;
        }
    }

    /** 
    * Retrieves the entire Discretionary Access Label list for a given 
    * client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getdnal <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok label_access_list .<CR>
    * </DL>
    * @param  client_group_name
    * @return access control list of the client groups
    */
    public BrokerAccessControlList getClientGroupACL(String client_group_name)
	throws BrokerException
    {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7962,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7963,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8049, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getdnal", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7964,
                                             1450);
        
        // The whole access control list is built from the ok reply string.
        if(reply.reply_type == 2)
            return BrokerAccessControlList.createFromString(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8050, 1471,
                                client_group_name);
            else if(reply.err_code == 81)
                throw new BrokerSecurityException(8051, 1443);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8052, 1382);
            else
                defaultBrokerException(7965, reply);
        }
        else
            defaultBrokerException(7966, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupACL");
            throw e;
        }
    }

  /**
   * Each request checks that the client is connected, validates its arguments locally, sends one
   * newline-ended command through sendWithReconnect, waits up to default_timeout, and maps the
   * server's err_code to a specific exception.
   */

    /**
     *  Set the access control list for a client group.
     *
     *  @param client_group_name the client group's name
     *
     *  @param acl the BrokerAccessControlList to set.
     *
     *  @exception BrokerException
     */

    public void setClientGroupACL(String client_group_name,
				  BrokerAccessControlList acl)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(7967, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7968, 1400,
		    "client_group_name");

	    if (acl == null)
		throw new BrokerNullParameterException(7969, 1400, "acl");

	    // A non-printable group name is rejected locally with the same 1471 code the server's
	    // error 47 maps to, and no request is sent.
	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8053, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    // The request is a leading space, the quoted group name and the ACL's own text, ended by a
	    // newline.
	    appendQuoted(buf, client_group_name);
	    acl.appendString(buf);
	    buf.append("\n");
	    req_id = sendWithReconnect("cg.setdnal", buf.toString(), null);

	    // A null reply means no answer came within default_timeout.
	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7970, 1450);

	    // Reply type 2 is success and type 1 carries err_code. Any other type goes to
	    // defaultBrokerException without the reply.
	    if (reply.reply_type == 2)
	    {
		// success
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8054, 1471,
			client_group_name);

		else if (reply.err_code == 31)
		    throw new BrokerInvalidAccessListException(8055, 1580);

		else if (reply.err_code == 81)
		    throw new BrokerSecurityException(8056, 1443);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8057, 1382);

		else
		    defaultBrokerException(7971, reply);
	    }
	    else
	    {
		defaultBrokerException(7972, null);
	    }
	}
	catch (BrokerException ex)
	{
	    // Every BrokerException, including those thrown above, is tagged with this method's name
	    // and rethrown. Other exceptions pass through untouched.
	    ex.tag("BrokerAdminClient.setClientGroupACL");
	    throw ex;
	}
}

    /**
     * This fetches a client group's permissions as an event. A reply of type 2 is the only path
     * that returns a non-null result.
     */
    private BrokerEvent getClientGroupPermissions(String client_group_name)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(7973, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7974, 1400,
		    "client_group_name");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8058, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");
	    req_id = sendWithReconnect("cg.getperm", buf.toString(), null);

	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7975, 1450);

	    if (reply.reply_type == 2)
	    {
		// The reply bytes are decoded as an event with no type context.
		return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8059, 1471,
			client_group_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8060, 1382);

		else
		    defaultBrokerException(7976, reply);
	    }
	    else
	    {
		defaultBrokerException(7977, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientGroupPermissions");
	    throw ex;
	}

	// This point is reached only when defaultBrokerException returns instead of throwing.
	return null;
    }

    /**
     * This sends the permissions event as a binary payload after a text header that is padded to a
     * four-byte boundary.
     */
    private void setClientGroupPermissions(String client_group_name,
					   BrokerEvent permissions)
	throws BrokerException
    {
	try
	{
	    BrokerReply reply = null;

	    if (!connected)
		throw new BrokerInvalidClientException(7978, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7979, 1400,
		    "client_group_name");

	    if (permissions == null)
		throw new BrokerNullParameterException(7980, 1400,
		    "permissions");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8061, 1471,
		    client_group_name);

	    // The event is encoded once, and the same bytes supply both the size in the header and the
	    // payload.
	    byte[] data = permissions.toBinData();

	    StringBuffer buf = new StringBuffer();
	    // The header starts with the size of the binary payload, so a 120-byte event starts it
	    // with ".120 ". The payload itself is passed separately to sendWithReconnect.
	    buf.append("." + data.length + " ");
	    appendQuoted(buf, client_group_name);
	    buf.append("    ");
	    // The length already includes the payload-size prefix, the quoted name and the four
	    // spaces, so the padding covers all of them. For example, a length of 21 gives (21+1)&3 =
	    // 2, so pad is 2 and the header reaches 24 bytes with its newline. A length of 23 needs no
	    // padding.
	    int len = buf.length();
	    // pad so that the header including the newline is a multiple of 4
	    if ( ( (len+1) & 0x03) != 0 )
	    {
		int pad = 4 - ( (len+1) & 0x03 );
		while (pad > 0)
		{
		    buf.append(' ');
		    pad--;
		}
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("cg.setperm",
					   buf.toString(), data);

	    reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7981, 1450);

	    else if (reply.reply_type == 2)
	    {
		// success
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8062, 1471,
			client_group_name);

		else if (reply.err_code == 40)
		    throw new BrokerInvalidPermissionException(8063, 1640);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8064, 1382);

		else
		    defaultBrokerException(7982, reply);
	    }
	    else
	    {
		defaultBrokerException(7983, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.setClientGroupPermissions");
	    throw ex;
	}
    }

    public String[] getClientIds()
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7984, 1230);

	    // This is the same br.listcl command as the two methods below. The argument decides the
	    // list: nothing here, a quoted group name, or "#sub" with an event type.
	    int req_id = sendWithReconnect("br.listcl", "\n", null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7985, 1450);

	    else if (reply.reply_type == 2)
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8167, 1382);

		else
		    defaultBrokerException(7986, reply);
	    }
	    else
	    {
		defaultBrokerException(7987, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIds");
	    throw ex;
	}

	// This point is reached only when defaultBrokerException returns instead of throwing.
	return null;
    }

    public String[] getClientIdsByClientGroup(String client_group_name)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7988, 1230);

	    if (client_group_name == null)
		throw new BrokerNullParameterException(7989, 1400,
		    "client_group_name");

	    if (!BrokerPacked.isPrintable(client_group_name))
		throw new BrokerUnknownClientGroupException(8168, 1471,
		    client_group_name);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_group_name);
	    buf.append("\n");
	    int req_id = sendWithReconnect("br.listcl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7990, 1450);

	    else if (reply.reply_type == 2) 
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8169, 1471,
			client_group_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8170, 1382);

		else
		    defaultBrokerException(7991, reply);
	    }
	    else
	    {
		defaultBrokerException(7992, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIdsByClientGroup");
	    throw ex;
	}

	return null;
    }

    public String[] getClientIdsWhichAreSubscribed(String event_type_name)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(6037, 1230);

	    if (event_type_name == null)
		throw new BrokerNullParameterException(7994, 1400,
		    "event_type_name");

	    if (!BrokerPacked.isValidEventString(event_type_name))
		throw new BrokerUnknownEventTypeException(8171, 1490,
		    event_type_name);

	    // The event type is checked with isValidEventString and sent unquoted after "#sub", unlike
	    // group names, which go through appendQuoted.
	    int req_id = sendWithReconnect(
		"br.listcl", " #sub " + event_type_name + "\n",
		null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(7995, 1450);

	    else if (reply.reply_type == 2)
		return parseNameList(reply.reply_string);

	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 53)
		    throw new BrokerUnknownEventTypeException(8172, 1490,
			event_type_name);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8173, 1382);

		else
		    defaultBrokerException(7996, reply);
	    }
	    else
	    {
		defaultBrokerException(7997, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientIdsWhichAreSubscribed");
	    throw ex;
	}

	return null;
    }

    /**
     *  Creates a new client.
     *
     *  @param client_id the client_id
     *
     *  @param client_group the client group
     *
     *  @param app_name the application name
     *
     *  @param user_name the user name
     *
     *  @param authenticator_name name of the authenticator
     *
     *  @param desc the BrokerConnectionDescriptor
     *
     *  @exception BrokerException
     */

    public void createClient(String client_id,
			     String client_group,
			     String app_name,
			     String user_name,
			     String authenticator_name,
			     BrokerConnectionDescriptor desc)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8600, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8601, 1400,
		    "client_id");

	    if (client_group == null)
		throw new BrokerNullParameterException(8602, 1400,
		    "client_group");

	    if (app_name == null)
		throw new BrokerNullParameterException(8603, 1400,
		    "app_name");

	    // Unless both are given, both are sent as empty strings.
	    if ((user_name == null) || (authenticator_name == null))
	    {
		user_name = "";
		authenticator_name = "";
	    }

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerInvalidClientIdException(8604, 1240,
		    client_id);

	    // The client group must be printable and non-empty, while client_id and app_name only need
	    // to be printable.
	    if (!BrokerPacked.isPrintable(client_group) || 
		client_group.length() < 1)
		throw new BrokerUnknownClientGroupException(8605, 1470,
		    client_group);

	    if (!BrokerPacked.isPrintable(app_name))
		throw new BrokerInvalidNameException(8606, 1630);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append(" ");
	    appendQuoted(buf, client_group);
	    buf.append(" ");
	    appendQuoted(buf, app_name);
	    buf.append(" ");
	    appendQuoted(buf, user_name);
	    buf.append(" ");
	    appendQuoted(buf, authenticator_name);

	    // A hint is sent whenever a descriptor is given, even though the shared-queue and
	    // reconnect flags depend on its settings.
	    if (desc != null)
	    {
		buf.append(" -hint ");
		appendQuoted(buf, desc.getAccessLabelHint());
	    }

	    if (desc != null && desc.getStateShare())
	    {
		String shared_event_ordering = desc.getSharedEventOrdering();

		buf.append(" -shared_queue");
		// When state sharing is on, the ordering must not be null, or equals throws
		// NullPointerException. "Publisher" is sent as no -event_order option at all.
		if (! shared_event_ordering.equals("Publisher"))
		{
		    buf.append(" -event_order ");
		    buf.append(shared_event_ordering);
		}
	    }

	    if (desc != null && 
		desc.getForcedReconnect())
	    {
		buf.append(" -forced_reconnect");
	    }

	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cl.new", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8607, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 73)
		    throw new BrokerClientExistsException(8608, 1040,
			client_id);

		else if (reply.err_code == 34)
		    throw new BrokerInvalidClientIdException(8609, 1240,
			client_id);

		else if (reply.err_code == 44)
		    throw new BrokerOutOfRangeException(8610, 2424);

		else if (reply.err_code == 67)
		    throw new BrokerOutOfRangeException(9000, 3429);

		else if (reply.err_code == 47)
		    throw new BrokerUnknownClientGroupException(8611, 1470,
			client_group);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8612, 1382);

		else
		    defaultBrokerException(8613, reply);
	    }
	    else
	    {
		defaultBrokerException(8614, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.createClient");
	    throw ex;
	}
    }

    public void destroyClientById(String client_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(7998, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(7999, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8174, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect("cl.del", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8000, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8175, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8176, 1382);

		else
		    defaultBrokerException(8001, reply);
	    }
	    else
	    {
		defaultBrokerException(8002, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.destroyClientById");
	    throw ex;
	}
    }

    public void disconnectClientById(String client_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8177, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8178, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8179, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect("cl.close", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8180, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8181, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8182, 1382);

		else
		    defaultBrokerException(8183, reply);
	    }
	    else
	    {
		defaultBrokerException(8184, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.disconnectClientById");
	    throw ex;
	}
    }

    public void disconnectClientSessionById(String client_id,
					    int session_id)
	throws BrokerException
    {
	try
	{
	    if (!connected)
		throw new BrokerInvalidClientException(8185, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8186, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8187, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    // This sends the same cl.close command as disconnectClientById. The decimal session id
	    // after the client id is what limits it to one session.
	    buf.append(" " + session_id);
	    buf.append("\n");

	    int req_id = sendWithReconnect(
		"cl.close", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id,
					      default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8188, 1450);

	    else if (reply.reply_type == 2)
	    {
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8189, 1481,
			client_id);

		else if (reply.err_code == 51)
		    throw new BrokerUnknownSessionIdException(8190, 1710,
			client_id, session_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8191, 1382);

		else
		    defaultBrokerException(8192, reply);
	    }
	    else
	    {
		defaultBrokerException(8193, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.disconnectClientSessionById");
	    throw ex;
	}
    }

    public BrokerClientInfo getClientInfoById(String client_id)
	throws BrokerException
    {
	try
	{
	    BrokerClientInfo info = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(8194, 1230);

	    if (client_id == null)
		throw new BrokerNullParameterException(8195, 1400,
		    "client_id");

	    if (!BrokerPacked.isPrintable(client_id))
		throw new BrokerUnknownClientIdException(8196, 1481,
		    client_id);

	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
	    appendQuoted(buf, client_id);
	    buf.append("\n");
	    req_id = sendWithReconnect("br.infocl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8197, 1450);

	    else if (reply.reply_type == 2)
	    {
		int pos = 0;

		// get the count
		int start = pos;
		// Each number ends where findNumericParamEnd stops, and pos++ then skips the one separator
		// before the next field.
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int count = BrokerConnection.parseNumberFromString(
		    reply.reply_string, start, pos);
		pos++;

		// get the byte count
		start = pos;
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int size = BrokerConnection.parseNumberFromString(reply.reply_string,
								  start, pos);
		pos++;

		// The reply must describe exactly one client, and its declared byte count must match the
		// data actually received. Anything else is a protocol error rather than a partial result.
		if (count == 1 && reply.data.length == size)
		{
		    BrokerEvent event =
			BrokerEvent.fromBinData(null, reply.data);

		    info = new BrokerClientInfo(event);
		    return info;
		}
		throw new BrokerProtocolException(8198, 1433);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 46)
		    throw new BrokerUnknownClientIdException(8199, 1481,
			client_id);

		else if (reply.err_code == 13)
		    throw new BrokerNoPermissionException(8200, 1382);

		else
		    defaultBrokerException(8201, reply);
	    }
	    else
	    {
		defaultBrokerException(8202, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientInfoById");
	    throw ex;
	}

	return null;
    }

    /**
     * Results are matched back to the requested ids by client_id, so the order the server returns
     * them in does not matter.
     */
    public BrokerClientInfo[] getClientInfosById(String[] client_ids)
	throws BrokerException
    {
	try
	{
	    BrokerClientInfo[] infos = null;
	    int req_id;

	    if (!connected)
		throw new BrokerInvalidClientException(8203, 1230);

	    StringBuffer buf = new StringBuffer();
	    // An empty array sends the same bare request as null. The result then has length 0,
	    // because it is sized by the request, so every returned info is dropped.
	    if (client_ids != null)
	    {
		// A null client id throws; a non-printable one is sent as
		// a placeholder so that the server does not find it.

		for (int ix = 0; ix < client_ids.length; ix++)
		{
		    if (client_ids[ix] == null)
			throw new BrokerNullParameterException(8204, 1400,
			    "client_ids[" + ix + "]");

		    if (!BrokerPacked.isPrintable(client_ids[ix]))
			buf.append(" 0bad");
		    else
		    {
			buf.append(" ");
			appendQuoted(buf, client_ids[ix]);
		    }
		}
	    }

	    buf.append("\n");
	    req_id = sendWithReconnect("br.infocl", buf.toString(), null);

	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
	    if (reply == null)
		throw new BrokerTimeoutException(8205, 1450);

	    else if (reply.reply_type == 2)
	    {
		// Two cursors move together: pos walks the size list in reply_string, and data_pos walks
		// the concatenated event bytes in reply.data.
		int pos = 0;
		int data_pos = 0;

		// get the count
		int start = pos;
		pos = BrokerConnection.findNumericParamEnd(reply.reply_string,
							   pos);
		int count = BrokerConnection.parseNumberFromString(
		    reply.reply_string, start, pos);
		pos++;

		// build the array based on how the user called us
		if (client_ids == null)
		    infos = new BrokerClientInfo[count];
		else
		    infos = new BrokerClientInfo[client_ids.length];

		// The server's count drives the loop, not the request. With 3 ids requested and 2
		// returned, the third slot stays null.
		for (int ix = 0; ix < count; ix++)
		{
		    // get the byte count
		    start = pos;
		    pos = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    int size = BrokerConnection.parseNumberFromString(
			reply.reply_string, start, pos);
		    pos++;

		    // Copy this client's part of the combined data and
		    // advance the data offset for the next one

		    byte[] data = new byte[size];
		    // Each declared size is trusted. If they add up to more than reply.data holds,
		    // arraycopy throws IndexOutOfBoundsException, which is not a BrokerException and so is
		    // not tagged below.
		    System.arraycopy(reply.data, data_pos, data, 0, size);
		    data_pos += size;

		    BrokerEvent event =
			BrokerEvent.fromBinData(null, data);

		    BrokerClientInfo info = new BrokerClientInfo(event);

		    // place each info at the index of its requested client id
		    if (client_ids != null)
		    {
			int iix;
			// The loop does not stop at the first match, so a client id requested twice gets the
			// same info in both slots. Slots for ids the server did not return stay null.
			for (iix = 0; iix < client_ids.length; iix++)
			{
			    if (client_ids[iix].equals(info.client_id))
				infos[iix] = info;
			}
		    }
		    else
			infos[ix] = info;
		}
		return infos;
	    }
	    else if (reply.reply_type == 1)
	    {
		// An unknown id or a missing permission does not throw here. Either one returns a
		// one-element array holding null, whatever number of ids was requested.
		if (reply.err_code == 46)
		{
		    infos = new BrokerClientInfo[1];
		    return infos;
		}
		else if (reply.err_code == 13)
		{
		    infos = new BrokerClientInfo[1];
		    return infos;
		}
		else
		    defaultBrokerException(8206, reply);
	    }
	    else
	    {
		defaultBrokerException(8207, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getClientInfosById");
	    throw ex;
	}

	return null;
    }

  /**
   * This class holds administrative operations on another client identified by client_id. Each
   * operation sends one request over conn and waits for one reply using default_timeout.
   */

    /**
     * An empty infoset on the broker is returned as an event named client_infoset with no data.
     */
    public BrokerEvent getClientInfosetById(String client_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6038, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8507, 1400, "client_id");

            // A non-printable id is rejected here with the same exception the broker's err_code 46
            // produces, without a round trip.
            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8508, 1481, client_id);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.getinfo", buf.toString(), null);

            // A null reply means no answer arrived within default_timeout, and it is reported as a
            // timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8509, 1450);

            // Only reply_type 2 is handled as success. Type 1 carries an error code, and any other
            // type goes to defaultBrokerException with no reply.
            if (reply.reply_type == 2) {
                // No data means the client has an empty infoset
                if (reply.data == null)
                    return new BrokerEvent(null, "client_infoset");
                return BrokerEvent.fromBinData(null, reply.data);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8739, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8738, 1382);

                // Error codes not mapped above are turned into an exception by
                // defaultBrokerException.
                defaultBrokerException(8510, reply);
            } else
                defaultBrokerException(8511, null);
            // This is reached only if defaultBrokerException returns without throwing.
            return null;
        } catch (BrokerException ex) {
            // The same exception object is tagged with the method name and rethrown, so callers
            // see the original error.
            ex.tag("BrokerClient.getClientInfosetById");
            throw ex;
        }
    }

    /**
     * The infoset is sent as binary data after a padded text header.
     */
    public void setClientInfosetById(String client_id, BrokerEvent infoset)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8512, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8513, 1400, "client_id");

            if (infoset == null)
                throw new BrokerNullParameterException(8514, 1400, "infoset");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8516, 1481, client_id);

            String infoset_name = infoset.getTypeName();
            // The type name is checked before toBinData, so a rejected infoset is never
            // serialized.
            if (!BrokerPacked.isValidInfosetString(infoset_name))
                throw new BrokerInvalidEventTypeNameException(9021, 1276, infoset_name);

            byte[] data = infoset.toBinData();

            StringBuffer buf = new StringBuffer();
            // The header starts with a dot and the byte length of the serialized infoset. The
            // bytes themselves are passed separately to sendWithReconnect.
            buf.append("." + data.length + " ");
            appendQuoted(buf, client_id);
            buf.append("    ");

            // Pad so that the header including the newline is a multiple of 4 bytes
            int len = buf.length();
            // The header sent with the infoset is padded with spaces so its length, counting the
            // newline added below, is a multiple of 4. For example, a 25-character buffer gives
            // (25 + 1) & 3 = 2, so 2 spaces are added and 27 characters plus the newline make 28.
            if (((len + 1) & 3) != 0) {
                // len is reused here as the number of pad spaces still to add.
                for (len = 4 - ((len + 1) & 3); len > 0; len--)
                    buf.append(' ');
            }
            buf.append("\n");

            int req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8517, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8518, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8519, 1382);

                defaultBrokerException(8520, reply);
            } else
                defaultBrokerException(8521, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setClientInfosetById");
            throw ex;
        }
    }

    /**
     * This returns the client's subscriptions as parsed from the broker reply, in the order the
     * broker lists them.
     */
    public BrokerSubscription[] getClientSubscriptionsById(String client_id)
            throws BrokerException {
        try {
            return getClientSubscriptionsByIdInternal(client_id);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getClientSubscriptionsById");
            throw ex;
        }
    }

    /**
     * This variant does not tag exceptions. Each caller adds its own method name instead.
     */
    BrokerSubscription[] getClientSubscriptionsByIdInternal(String client_id)
            throws BrokerException {
        if (!connected)
            throw new BrokerInvalidClientException(8208, 1230);

        if (client_id == null)
            throw new BrokerNullParameterException(8209, 1400, "client_id");

        if (!BrokerPacked.isPrintable(client_id))
            throw new BrokerUnknownClientIdException(8210, 1481, client_id);

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");

        int req_id = sendWithReconnect("cl.subs", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

        if (reply == null)
            throw new BrokerTimeoutException(8211, 1450);

        if (reply.reply_type == 2) {
            // Reply is a count followed by (sub_id, event type name, filter) entries
            int pos = 0;
            int end;

            // Every field is followed by one separator, so pos = end + 1 moves to the start of the
            // next field. A count of 0 gives an empty array.
            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
            pos = end + 1;

            BrokerSubscription[] subs = new BrokerSubscription[size];

            for (int i = 0; i < size; i++) {
                subs[i] = new BrokerSubscription();

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                subs[i].sub_id =
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end + 1;

                // The end of the quoted string is found first, because parseQuotedStringFromString
                // only takes the start position.
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                subs[i].event_type_name =
                        BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                subs[i].filter =
                        BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
            }
            return subs;
        } else if (reply.reply_type == 1) {
            if (reply.err_code == 46)
                throw new BrokerUnknownClientIdException(8212, 1481, client_id);

            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(8213, 1382);

            defaultBrokerException(8214, reply);
        } else
            defaultBrokerException(8215, null);
        // This is reached only if defaultBrokerException returns without throwing.
        return null;
    }

    /**
     * This fetches the client's whole subscription list and matches it locally on the event type
     * name and the filter.
     */
    public boolean doesClientSubscriptionExistById(String client_id, String event_type_name,
            String filter) throws BrokerException {
        try {
            if (client_id == null)
                throw new BrokerNullParameterException(8216, 1400, "client_id");

            if (event_type_name == null)
                throw new BrokerNullParameterException(8217, 1400, "event_type_name");

            // The connected and printable checks run inside this call. Its exceptions are tagged
            // with this method's name, because the internal method adds no tag.
            BrokerSubscription[] subs = getClientSubscriptionsByIdInternal(client_id);

            // A null filter matches a subscription with no filter or an empty one
            for (int i = 0; i < subs.length; i++) {
                if (event_type_name.equals(subs[i].event_type_name) &&
                        ((subs[i].filter == null && filter == null) ||
                         (subs[i].filter != null && filter != null && subs[i].filter.equals(filter)) ||
                         (subs[i].filter != null && filter == null && subs[i].filter.length() == 0)))
                    return true;
            }
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.doesClientSubscriptionExistById");
            throw ex;
        }
    }

    /**
     * This creates one subscription for the client. A subscription that already exists counts as
     * success.
     */
    public void createClientSubscriptionById(String client_id, BrokerSubscription sub)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8218, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8219, 1400, "client_id");

            if (sub == null)
                throw new BrokerNullParameterException(8220, 1400, "sub");

            if (sub.event_type_name == null)
                throw new BrokerNullParameterException(8221, 1400, "sub.event_type_name");

            // sub_id must not be negative because it is written as a plain decimal field.
            if (sub.sub_id < 0)
                throw new BrokerOutOfRangeException(8222, 1422);

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8223, 1481, client_id);

            if (!BrokerPacked.isValidEventString(sub.event_type_name))
                throw new BrokerUnknownEventTypeException(8224, 1490, sub.event_type_name);

            String filter;
            // A null filter is sent as an empty quoted string, so null and "" mean the same thing
            // to the broker.
            if (sub.filter == null)
                filter = "";
            else
                filter = sub.filter;

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            appendQuoted(buf, client_id);
            // The event type name is written unquoted, unlike client_id and filter. It passes
            // isValidEventString before reaching this point.
            buf.append(" " + sub.sub_id + " " + sub.event_type_name + " ");
            appendQuoted(buf, filter);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.newsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8225, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8226, 1481, client_id);

                if (reply.err_code == 42) {
                    String errinfo =
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string, 4);

                    // A subscription that already exists is not an error, so creating it again
                    // returns normally.
                    if (errinfo.equals("subexist"))
                        return;
                    else if (errinfo.equals("etunknown"))
                        throw new BrokerUnknownEventTypeException(8227, 1490, sub.event_type_name);
                    else if (errinfo.equals("noperm"))
                        throw new BrokerNoPermissionException(8228, 1377, sub.event_type_name);
                    else if (errinfo.equals("badfilter"))
                        throw new BrokerInvalidSubscriptionException(8229, 1310, filter);
                    else
                        throw new BrokerInvalidSubscriptionException(8230, 9999);
                } else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8231, 1382);
                else
                    defaultBrokerException(8232, reply);
            } else
                defaultBrokerException(8233, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createClientSubscriptionById");
            throw ex;
        }
    }

    /**
     * All subscriptions go in one cl.newsubs request. A failure reply names one entry by its index
     * in subs.
     */
    public void createClientSubscriptionsById(String client_id, BrokerSubscription[] subs)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8234, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8235, 1400, "client_id");

            if (subs == null)
                throw new BrokerNullParameterException(8236, 1400, "subs");

            // An empty array returns before any request is sent, even if the client is not
            // connected.
            if (subs.length == 0)
                return;

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);

            for (int i = 0; i < subs.length; i++) {
                if (subs[i] == null)
                    throw new BrokerNullParameterException(8298, 1400, "subs[" + i + "]");

                if (subs[i].event_type_name == null)
                    throw new BrokerNullParameterException(8237, 1400, "subs[" + i + "]." +
                        "event_type_name");

                // Each entry is checked in turn. The first null entry, null type name or negative
                // sub_id throws before anything is sent.
                if (subs[i].sub_id < 0)
                    throw new BrokerOutOfRangeException(8238, 1422);

                // An invalid event type name is not sent. The entry still holds its place with
                // placeholder text, so an index in an error reply still matches the same position
                // in subs.
                if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
                    buf.append(" 0 0bad ");
                else
                    buf.append(" " + subs[i].sub_id + " " + subs[i].event_type_name + " ");

                // As in the single form, a null filter goes on the wire as an empty quoted string.
                if (subs[i].filter != null)
                    appendQuoted(buf, subs[i].filter);
                else
                    appendQuoted(buf, "");
            }

            buf.append("\n");

            int req_id = sendWithReconnect("cl.newsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8239, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8240, 1481, client_id);

                if (reply.err_code == 42) {
                    // Reply holds a number, the index of the failing subscription and the reason
                    int pos = 0;
                    int end;

                    String errinfo;

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);

                    // The leading number is parsed only to move past it. Its value is not used.
                    BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                    pos = end + 1;

                    int index;

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);

                    index =
                            BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                    pos = end + 1;

                    // The index comes from the reply. It is checked against subs before use, so a
                    // bad value raises a protocol exception rather than an array index error.
                    if ((index < 0) || (index >= subs.length)) {
                        throw new BrokerProtocolException(6039, 1433);
                    } else {
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);

                        errinfo = BrokerConnection.parseQuotedStringFromString(
                                reply.reply_string, pos);

                        pos = end + 1;

                        // A subexist reason for an entry ends the call without error, as in the
                        // single-subscription form.
                        if (errinfo.equals("subexist"))
                            return;
                        else if (errinfo.equals("etunknown"))
                            throw new BrokerUnknownEventTypeException(8241, 1490,
                                    subs[index].event_type_name);
                        else if (errinfo.equals("noperm"))
                            throw new BrokerNoPermissionException(8242, 1377,
                                    subs[index].event_type_name);
                        else if (errinfo.equals("badfilter")) {
                            // A null filter is reported as an empty string, because that is what
                            // was sent for it.
                            String filter = subs[index].filter;
                            if (filter == null) filter = "";
                            throw new BrokerInvalidSubscriptionException(8243, 1310, filter);
                        } else
                            throw new BrokerInvalidSubscriptionException(8244, 9999);
                    }
                } else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8245, 1382);
                else
                    defaultBrokerException(8246, reply);
            } else
                defaultBrokerException(8247, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createClientSubscriptionsById");
            throw ex;
        }
    }

    /**
     * This removes the client's subscription that matches the event type name and the filter. A
     * null filter is sent as empty.
     */
    public void destroyClientSubscriptionById(String client_id, BrokerSubscription sub)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8248, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8249, 1400, "client_id");

            if (sub == null)
                throw new BrokerNullParameterException(8250, 1400, "sub");

            if (sub.event_type_name == null)
                throw new BrokerNullParameterException(8251, 1400, "sub.event_type_name");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8252, 1481, client_id);

            if (!BrokerPacked.isValidEventString(sub.event_type_name))
                throw new BrokerUnknownEventTypeException(8253, 1490, sub.event_type_name);

            String filter;

            if (sub.filter == null)
                filter = "";
            else
                filter = sub.filter;

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + sub.event_type_name + " ");
            appendQuoted(buf, filter);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.delsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8254, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8255, 1481, client_id);

                // err_code 52 is reported as an invalid subscription.
                if (reply.err_code == 52)
                    throw new BrokerInvalidSubscriptionException(8256, 1313);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8257, 1382);

                defaultBrokerException(8258, reply);
            } else
                defaultBrokerException(8259, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyClientSubscriptionById");
            throw ex;
        }
    }

    /**
     * All removals go in one cl.delsubs request. An error reply is mapped the same way as in the
     * single form.
     */
    public void destroyClientSubscriptionsById(String client_id, BrokerSubscription[] subs)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8260, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8261, 1400, "client_id");

            if (subs == null)
                throw new BrokerNullParameterException(8262, 1400, "subs");

            // An empty array returns before client_id is checked for printable characters or
            // anything is sent.
            if (subs.length == 0)
                return;

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8263, 1481, client_id);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);

            for (int i = 0; i < subs.length; i++) {
                if (subs[i] == null)
                    throw new BrokerNullParameterException(8299, 1400, "subs[" + i + "]");

                if (subs[i].event_type_name == null)
                    throw new BrokerNullParameterException(8264, 1400, "subs[" + i + "]." +
                        "event_type_name");

                // An invalid event type name keeps its slot with placeholder text, so the entries
                // sent stay in the same order as subs.
                if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
                    buf.append(" 0bad ");
                else
                    buf.append(" " + subs[i].event_type_name + " ");

                if (subs[i].filter != null)
                    appendQuoted(buf, subs[i].filter);
                else
                    appendQuoted(buf, "");
            }

            buf.append("\n");

            int req_id = sendWithReconnect("cl.delsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8265, 1450);

            if (reply.reply_type == 2)
                return;

            if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8266, 1481, client_id);

                if (reply.err_code == 52)
                    throw new BrokerInvalidSubscriptionException(8267, 1313);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8268, 1382);

                defaultBrokerException(8269, reply);
            } else
                defaultBrokerException(8270, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyClientSubscriptionsById");
            throw ex;
        }
    }

    /*
     * Sets the state share limit of the client with the given id. The limit must be -1 or positive.
     */
    public void setClientStateShareLimitById(String client_id, int limit)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8271, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8272, 1400, "client_id");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8273, 1481, client_id);

            // Only -1 or a positive limit is accepted. Both 0 and values below -1 are rejected
            // locally.
            if ((limit < -1) || (limit == 0))
                throw new BrokerOutOfRangeException(8274, 1410);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + limit + "\n");

            int req_id = sendWithReconnect("cl.maxshare", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8275, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8276, 1481, client_id);

                if (reply.err_code == 75)
                    throw new BrokerNoPermissionException(8277, 1376);

                // The broker's range error raises the same exception as the local check above.
                if (reply.err_code == 44)
                    throw new BrokerOutOfRangeException(8278, 1410);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8279, 1382);

                defaultBrokerException(8280, reply);
            } else
                defaultBrokerException(8281, null);
        } catch (BrokerException e) {
            e.tag("BrokerAdminClient.setClientStateShareLimitById");
            throw e;
        }
    }

    /*
     * Sets the last publish sequence number of the client with the given id. The sequence number must not be
     * negative.
     */
    public void setClientLastPublishSequenceNumberById(String client_id, long seqn)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9012, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(9013, 1400, "client_id");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(9014, 1481, client_id);

            if (seqn < 0)
                throw new BrokerOutOfRangeException(9015, 1415);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + seqn + "\n");

            int req_id = sendWithReconnect("cl.setpubseqn", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9016, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(9017, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9018, 1382);

                defaultBrokerException(9019, reply);
            } else
                defaultBrokerException(9020, null);
        } catch (BrokerException e) {
            e.tag("BrokerAdminClient.setClientLastPublishSequenceNumberById");
            throw e;
        }
    }

  /**
   * This file shows part of the BrokerAdminClient class: the administrative
   * operations on clients and event types, and the helpers that fetch event
   * type definitions. The rest of the class is in other files.
   */

/**
 * This method clears the queue of events for the given client.
 * <p>
 * @param client_id  the ID of the client whose queue should be cleared
 *
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public void clearClientQueueById(final String client_id) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8282, 1230);
	}
	if (client_id == null) {
	    throw new BrokerNullParameterException(8283, 1400, "client_id");
	}
	// An unprintable ID is reported as an unknown client without a round trip to the broker.
	if (!BrokerPacked.isPrintable(client_id)) {
	    throw new BrokerUnknownClientIdException(8284, 1481, client_id);
	}
	StringBuffer buf = new StringBuffer();
	buf.append(" ");
	// The client ID is quoted, while event type names in the other requests are sent bare after
	// isValidEventString.
	BrokerClient.appendQuoted(buf, client_id);
	buf.append("\n");
	final int req_id = sendWithReconnect("cl.clearq", buf.toString(), null);
	// A null reply means the timeout ran out with no answer.
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8285, 1450);
	}
	// reply_type 2 means success and 1 means an error carrying err_code. Any other type goes to
	// the generic handler with no reply.
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 46) {
		    throw new BrokerUnknownClientIdException(8286, 1481, client_id);
		}
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8287, 1382);
		}
		// Error codes not mapped above are handed to defaultBrokerException together with the
		// reply.
		BrokerClient.defaultBrokerException(8288, reply);
	    } else {
		BrokerClient.defaultBrokerException(8289, null);
	    }
	}
	return;
    } catch (BrokerException e) {
	// Every BrokerException, including those thrown inside this try block, is tagged with the
	// method name before it is rethrown.
	e.tag("BrokerAdminClient.clearClientQueueById");
	throw e;
    }
}

/**
 * Returns information about another client as an event.
 * <p>
 * @param client_id  the ID of the client you want information about
 * @return a BrokerEvent with information about the given client
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public BrokerEvent getClientStatsById(final String client_id) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8290, 1230);
	}
	if (client_id == null) {
	    throw new BrokerNullParameterException(8291, 1400, "client_id");
	}
	if (!BrokerPacked.isPrintable(client_id)) {
	    throw new BrokerUnknownClientIdException(8292, 1481, client_id);
	}
	final StringBuffer buf = new StringBuffer();
	buf.append(" ");
	BrokerClient.appendQuoted(buf, client_id);
	buf.append("\n");
	final int req_id = sendWithReconnect("cl.stats", buf.toString(), null);
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8293, 1450);
	}
	if (reply.reply_type == 2) {
	    // On success, the statistics come back as binary event data in the reply rather than in
	    // the reply string.
	    return BrokerEvent.fromBinData(null, reply.data);
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 46) {
		throw new BrokerUnknownClientIdException(8294, 1481, client_id);
	    }
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8295, 1382);
	    }
	    BrokerClient.defaultBrokerException(8296, reply);
	} else {
	    BrokerClient.defaultBrokerException(8297, null);
	}
	// This point is reached only if defaultBrokerException returns normally.
	return null;
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getClientStatsById");
	throw e;
    }
}

/**
 * Destroys an event type or an infoset definition.
 * <p>
 * @param event_type_name  the event type name to destroy
 * @param force_destroy    if true, the destroy request is sent with
 *                         the -force option
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#destroyEventTypes
 */
public void destroyEventType(final String event_type_name, final boolean force_destroy) throws BrokerException {
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8067, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8068, 1400, "event_type_name");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8069, 1490, event_type_name);
	}
	String buf;
	if (force_destroy) {
	    // The -force option comes before the name on the request line.
	    buf = new StringBuffer().append(" -force ").append(event_type_name).append("\n").toString();
	} else {
	    buf = new StringBuffer().append(" ").append(event_type_name).append("\n").toString();
	}
	final int req_id = sendWithReconnect("et.del", buf, null);
	final BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8070, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8071, 1490, event_type_name);
		}
		if (reply.err_code == 76) {
		    throw new BrokerDependencyException(8072, 1552);
		}
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8073, 1382);
		}
		if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8538, 1385);
		}
		BrokerClient.defaultBrokerException(8074, reply);
	    } else {
		BrokerClient.defaultBrokerException(8075, null);
	    }
	}
	return;
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.destroyEventType");
	throw e;
    }
}    
/**
 * Destroys event types or infoset definitions.
 * <p>
 * @param event_type_names array of event type names to destroy
 * @param force_destroy    if true, the destroy request is sent with
 *                         the -force option
 * @exception BrokerException from 
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#destroyEventType
 */
public void destroyEventTypes(final String[] event_type_names, final boolean force_destroy)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8076, 1230);
	}
	if (event_type_names == null) {
	    throw new BrokerNullParameterException(8077, 1400, "event_type_names");
	}

	/* build up buffer of event type names for request string */
	final StringBuffer buf = new StringBuffer();
	if (force_destroy) {
	    // No trailing space is added because every name adds its own leading space. An empty array
	    // with force gives the request " -force\n".
	    buf.append(" -force");
	}
	for (int i = 0; i < event_type_names.length; i++) {
	    // A null element is reported with its index, for example "event_type_names[2]".
	    if (event_type_names[i] == null) {
		throw new BrokerNullParameterException(8078, 1400,
		    new StringBuffer().append("event_type_names[").append(i).append("]").toString()
		);
	    }
	    // Unlike destroyEventType, an invalid name does not fail here. It is sent as "0bad", and
	    // the broker's reply decides the outcome.
	    if (!BrokerPacked.isValidEventString(event_type_names[i])) {
	        /* not a valid event string: send a placeholder name */
		buf.append(" 0bad");
	    } else {
		/* valid event string */
		buf.append(new StringBuffer().append(" ").append(event_type_names[i]).toString());
	    }
	}
	buf.append("\n");
	int req_id = sendWithReconnect("et.del", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8079, 1450);
	}
	if (reply.reply_type == 2) {
	    return;
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 76) {
		throw new BrokerDependencyException(8081, 1552);
	    }
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8082, 1382);
	    }
	    if (reply.err_code == 17) {
		throw new BrokerNoPermissionException(8541, 1385);
	    }
	    BrokerClient.defaultBrokerException(8083, reply);
        } else {
            BrokerClient.defaultBrokerException(8084, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.destroyEventTypes");
	throw e;
    }
}

/**
 * Returns a BrokerAdminTypeDef object representing the definition
 * of the given event type.
 * <p>
 * This method will download the given event type definition from the 
 * broker.
 * <p>
 * @param event_type_name  the event type for which you want the definition
 * @return event type definition
 * @exception BrokerException from	#getEventAdminTypeDefsInternal
 */
public BrokerAdminTypeDef getEventAdminTypeDef(final String event_type_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8085, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8086, 1400, "event_type_name");
	}
	// The name is wrapped in a one-element array, and is_single makes errors for it throw instead
	// of returning an empty result.
	String[] st = new String[1];
	st[0] = event_type_name;
	BrokerAdminTypeDef[] defs = getEventAdminTypeDefsInternal(st, true);
	// This slot is null when the broker returned no usable definition for the name.
	return defs[0];
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDef");
	throw e;
    }
}

/**
 * Returns an array of BrokerAdminTypeDef objects representing
 * the definitions of the given event types.
 * <p>
 * This method will download the given event type definitions from the
 * broker. To get event type definitions for a scope of event types,
 * use {@link #getEventAdminTypeDefsByScope}.
 * <p>
 * @param event_type_names  the event types for which you want the
 *                          definitions
 * @return array of event type definitions
 * @exception BrokerException from	
 * <br>	 #getEventAdminTypeDefsInternal
 *
 */
public BrokerAdminTypeDef[] getEventAdminTypeDefs(final String[] event_type_names) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8087, 1230);
	}
	// A null array is passed through unchanged, which asks the broker for every definition.
	return getEventAdminTypeDefsInternal(event_type_names, false);
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDefs");
	throw e;
    }
}

/**
 * Fetches event type definitions with a br.etdefs request.
 *
 * If the list of event type names is null, a BrokerAdminTypeDef is
 * returned for each definition the broker reports. If the list is not
 * null, the result has one slot per name in the list; a slot stays null
 * when the broker returns no definition for that name.
 * If is_single is set, errors for the first name are thrown instead of
 * being returned as an empty result.
 */
BrokerAdminTypeDef[] getEventAdminTypeDefsInternal(String[] event_type_names, final boolean is_single) 
throws BrokerException {
    final StringBuffer buf = new StringBuffer();
    int i;
    /* build up buffer of event type names for request string */
    if (event_type_names != null) {
	// An empty list returns at once without contacting the broker. A null list is different: it
	// sends a bare newline and receives every definition.
	if (event_type_names.length == 0) /* return empty set */ {
	    return (new BrokerAdminTypeDef[0]);
	}
	for (i = 0; i < event_type_names.length; i++) {
	    if (event_type_names[i] == null) {
		throw new BrokerNullParameterException(8088, 1400,
		    new StringBuffer().append("event_type_names[").append(i).append("]").toString()
		);
	    }
	}
    }
    if (event_type_names != null) {
	for (i = 0; i < event_type_names.length; i++) {
	    // An invalid name is not rejected here. It is sent as the token "0bad", so the request
	    // still holds one token per requested name.
	    if (!BrokerPacked.isValidEventString(event_type_names[i])) {
		/* not a valid event string: send a placeholder name */
		buf.append(" 0bad");
	    } else {
		/* valid event string */
		buf.append(new StringBuffer().append(" ").append(event_type_names[i]).toString());
	    }
	}
    }
    buf.append("\n");
    int req_id = sendWithReconnect("br.etdefs", buf.toString(), null);
    BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
    if (reply == null) {
	throw new BrokerTimeoutException(8089, 1450);
    }

    if (reply.reply_type == 2) {
        final BrokerAdminTypeDef[] defs;
	int pos = 0;
	// The reply string starts with the number of entries that follow.
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
	int count = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	pos = end + 1;

 	// The result is sized by the request when names are given, so the caller can line slots up
 	// with its own array. Without names, it is sized by the broker's count.
 	if (event_type_names == null) {
 	    defs = new BrokerAdminTypeDef[count];
 	} else {
 	    defs = new BrokerAdminTypeDef[event_type_names.length];
 	}
 	int j;
 	// Each entry holds six fields in a fixed order: quoted name, quoted storage string, quoted
 	// system flag, numeric time-to-live, quoted type code and quoted description. Every parse
 	// moves pos to end + 1 to skip the separator, so reordering any pair of reads shifts all later
 	// fields.
 	for (i = 0; i < count; i++) {
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String storage_type_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    // These are the defaults: storage 2 and validation 1. They are kept whenever the storage
 	    // string is null, too short or holds an unrecognised code.
 	    int storage_type = 2;
 	    int validation_type = 1;
 	    // Brokers below version 3 send the storage type as a whole word. It is matched against
 	    // storage_type_strings entries 1 to 3, and a word's index becomes the storage code. Later
 	    // brokers send single-character codes instead.
 	    if (getBrokerVersionNumber() < 3) {
		for (j = 1; j <= 3; j++) {
		    if (BrokerClient.storage_type_strings[j].equals(storage_type_st)) {
			storage_type = j;
			break;
		    }
		}
	    } else {
		/* storage type code at index 1, validation type code at index 2 */
		if (storage_type_st != null && storage_type_st.length() > 1) {
		    // Index 0 of the storage string is skipped. The storage code is read from index 1 and
		    // the validation code from index 2.
		    char st = storage_type_st.charAt(1);
		    if (st == 'g') {
			storage_type = 3;
		    } else if (st == 'p') {
			storage_type = 2;
		    } else if (st == 'v') {
			storage_type = 1;
		    } 
		    if (storage_type_st.length() > 2) {
			char vt = storage_type_st.charAt(2);
			if (vt == 'N') {
			    validation_type = 3;
			} else if (vt == 'O') {
			    validation_type = 2;
			} 
		    }
		}
	    }
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String sysdef_st = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
 	    int ttl = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String type_code = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
 	    String desc = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
 	    pos = end + 1;
 	    // An entry with an empty type code produces no definition, so its slot stays null.
 	    if (type_code.length() != 0) {
 		if (event_type_names != null) {
 		    /* Fill every requested slot whose name matches this entry. */
 		    for (j = 0; j < event_type_names.length; j++) {
 			if (event_type_names[j] == null || !event_type_names[j].equals(type_name)) {
 			    continue;
 			}
 			defs[j] = new BrokerAdminTypeDef(type_code, storage_type, validation_type,
			    sysdef_st.equals("-sys"),
			    ttl, desc
			);
 		    }
 		} else {
 		    // With no name list, slots follow the order of the broker's reply, and the array
 		    // length equals the count the broker reported.
 		    defs[i] = new BrokerAdminTypeDef(type_code, storage_type, validation_type,
			sysdef_st.equals("-sys"),
			ttl, desc
		    );
 		}
 	    }
 	}
 	return (defs);
    }

    if (reply.reply_type == 1) {
	if (reply.err_code == 53) {
	    // Only getEventAdminTypeDef passes is_single, and it always passes a one-element array, so
	    // index 0 exists.
	    if (is_single) {
		throw new BrokerUnknownEventTypeException(8090, 1490, event_type_names[0]);
	    } 
	    return (new BrokerAdminTypeDef[1]);
	} 
	if (reply.err_code == 13) {
	    if (is_single) {
		throw new BrokerNoPermissionException(8091, 1373, event_type_names[0]);
	    } 
	    return (new BrokerAdminTypeDef[1]);
	} 
	BrokerClient.defaultBrokerException(8092, reply);
	BrokerClient.defaultBrokerException(8093, reply);
    } else {
	BrokerClient.defaultBrokerException(8094, null);

    } 
    return (null);
}

/**
 * Returns an array of BrokerAdminTypeDef objects representing
 * the definitions for event types with names matching the given
 * scope string.
 * <p>
 * This method will download the event type definitions from the 
 * broker.
 * <p>
 * @param scope_name  the sub-tree of the event type namespace for which
 *                    to return event type definitions
 * @return  array of event type definitions
 * @exception BrokerException from	
 * <br> getEventTypeNamesInternal
 * <br> getEventAdminTypeDefsInternal
 */
public BrokerAdminTypeDef[] getEventAdminTypeDefsByScope(final String scope_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8095, 1230);
	}
	// Definitions are fetched in a second request, using the names found under the scope.
	String[] names = getEventTypeNamesInternal(scope_name);
	return getEventAdminTypeDefsInternal(names, false);
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventAdminTypeDefsByScope");
	throw e;
    }
}

/**
 * Sets the definition of the given event type on the broker.
 * <p>
 * The given type_def object contains the event type name, the storage
 * type, the validation type, the time-to-live, the type code and a
 * description.
 * <p>
 * @param  type_def  a BrokerAdminTypeDef describing the event type.
 * @exception BrokerException from 
 *	<br> sendWithReconnect
 * 	<br> defaultBrokerException
 * @see	#getEventAdminTypeDef
 */
public void setEventAdminTypeDef(final BrokerAdminTypeDef type_def) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8096, 1230);
	}
	if (type_def == null) {
	    throw new BrokerNullParameterException(8097, 1400, "type_def");
	}
	final StringBuffer buf = new StringBuffer();
	// getStorageType() is used as an index into storage_type_strings, so it must be within that
	// array's bounds.
	buf.append(new StringBuffer().append(" ").append(type_def.getTypeName()).append(" ").
	    append(BrokerClient.storage_type_strings[type_def.getStorageType()]).toString());
	// The validation string is appended directly after the storage string with no space, and only
	// for brokers at version 3 or later.
	if (getBrokerVersionNumber() >= 3) {
	    buf.append(BrokerClient.validation_type_strings[type_def.getValidationType()]);
	}
	buf.append(new StringBuffer().append(" ").append(type_def.getTimeToLive()).append(" ").toString());
	// The code and the description are quoted, while the type name above is sent bare.
	BrokerClient.appendQuoted(buf, type_def.getCode());
	buf.append(" ");
	BrokerClient.appendQuoted(buf, type_def.getDescription());
	buf.append("\n");
	int req_id = this.sendWithReconnect("et.setdef", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8098, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 43) {
		    throw new BrokerInvalidEventTypeNameException(8099, 1490, type_def.getTypeName());
		} 
		if (reply.err_code == 44) {
		    throw new BrokerOutOfRangeException(8100, 1425);
		} 
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8101, 1382);
		} 
		if (reply.err_code == 17) {
		    throw new BrokerNoPermissionException(8542, 1385);
		}
	 	if (reply.err_code == 71) {
	 	    throw new BrokerInvalidTypeDefException(8957, 2353, type_def.getTypeName());
	 	}
	 	
		BrokerClient.defaultBrokerException(8102, reply);
	    } else {
		BrokerClient.defaultBrokerException(8103, null);
	    }
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventAdminTypeDef");
	throw e;
    }
}

/**
 * Sets the definitions of the given event types on the broker.
 * <p>
 * Each type_def object contains the event type name, the storage type,
 * the time-to-live, the type code and a description.
 * <p>
 * @param type_defs   a list of BrokerAdminTypeDef describing the event types.
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 * @see	#setEventAdminTypeDef
 */
public void setEventAdminTypeDefs(final BrokerAdminTypeDef[] type_defs)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8104, 1230);
	}
	if (type_defs == null) {
	    throw new BrokerNullParameterException(8105, 1400, "type_defs");
	}

	/* build up buffer of type definitions for request string */
	final StringBuffer buf = new StringBuffer();
	for (int i = 0; i < type_defs.length; i++) {
	    if (type_defs[i] == null) {
		throw new BrokerNullParameterException(8106, 1400,
		    new StringBuffer().append("type_defs[").append(i).append("]").toString()
		);
	    }
	    // Each definition is sent as name, storage string (with the validation string, as in
	    // setEventAdminTypeDef), time-to-live, quoted code and quoted description, all on one
	    // request line.
	    buf.append(new StringBuffer().append(" ").append(type_defs[i].getTypeName()).append(" ").
		append(BrokerClient.storage_type_strings[type_defs[i].getStorageType()]).toString());
	    if (getBrokerVersionNumber() >= 3) {
		buf.append(BrokerClient.validation_type_strings[type_defs[i].getValidationType()]);
	    }
	    buf.append(new StringBuffer().append(" ").append(type_defs[i].getTimeToLive()).append(" ").toString());
	    BrokerClient.appendQuoted(buf, type_defs[i].getCode());
	    buf.append(" ");
	    BrokerClient.appendQuoted(buf, type_defs[i].getDescription());
	}
	buf.append("\n");
	int req_id = this.sendWithReconnect("et.setdef", buf.toString(), null);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8107, 1450);
	}
	if (reply.reply_type == 2) {
	    return;
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 43) {
		throw new BrokerInvalidEventTypeNameException(8108, 1270, "");
	    } 
	    if (reply.err_code == 44) {
		throw new BrokerOutOfRangeException(8109, 1425);
	    } 
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8110, 1382);
	    } 
	    if (reply.err_code == 17) {
		throw new BrokerNoPermissionException(8543, 1385);
	    } 
	    BrokerClient.defaultBrokerException(8111, reply);
	} else{
	    BrokerClient.defaultBrokerException(8112, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventAdminTypeDefs");
	throw e;
    }
}

/**
 * Returns an event containing statistics for the given event type.
 * <p>
 * @param event_type_name  the event type you want statistics for
 * @return                 a BrokerEvent object containing statistics
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public BrokerEvent getEventTypeStats(final String event_type_name) throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8113, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8114, 1400, "event_type_name");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8115, 1490, event_type_name);
	}
	// The event type name is sent unquoted, so it must pass isValidEventString first.
	int req_id = sendWithReconnect("et.stats",
	    new StringBuffer()
		.append(" ")
		    .append(event_type_name)
			.append("\n")
				.toString(),
					null
					);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8116, 1450);
	}
	if (reply.reply_type == 2) {
	    return (BrokerEvent.fromBinData(null, reply.data));
	}
	if (reply.reply_type == 1) {
	    if (reply.err_code == 53) {
		throw new BrokerUnknownEventTypeException(8117, 1490, event_type_name);
	    } 
	    if (reply.err_code == 13) {
		throw new BrokerNoPermissionException(8118, 1382);
	    }

	    BrokerClient.defaultBrokerException(8119, reply);
	} else {
	    BrokerClient.defaultBrokerException(8120, null);
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.getEventTypeStats");
	throw e;
    }
    return (null);
}

/**
 * Sets an infoset definition for the given event type.
 * <p>
 * The infoset is sent to the broker as binary event data. If
 * infoset_name is null, the type name of the infoset event is used.
 * <p>
 * @param  event_type_name  the event type to modify
 * @param  infoset_name     the name of the infoset to create/modify
 * @param  infoset          BrokerEvent defining the infoset
 * @exception BrokerException
 * <br>	sendWithReconnect
 * <br>	defaultBrokerException
 */
public void setEventTypeInfoset(
 final String event_type_name,
 String infoset_name,
 final BrokerEvent infoset)
throws BrokerException {

    /* Verify parameters. */
    try {
	if (!this.connected) {
	    throw new BrokerInvalidClientException(8121, 1230);
	}
	if (event_type_name == null) {
	    throw new BrokerNullParameterException(8122, 1400, "event_type_name");
	}
	if (infoset == null) {
	    throw new BrokerNullParameterException(8124, 1400, "infoset");
	}
	if (!BrokerPacked.isValidEventString(event_type_name)) {
	    throw new BrokerUnknownEventTypeException(8125, 1490, event_type_name);
	}
	// If no name is given, the infoset's own type name is used. The name check below runs only
	// when a name is available.
	if (infoset_name == null) {
	    infoset_name = infoset.getTypeName();
	}
	if (infoset_name != null) {
	    if (!BrokerPacked.isValidInfosetString(infoset_name)) {
		throw new BrokerInvalidEventTypeNameException(8126, 1276, infoset_name);
	    }
	}
	// The serialized infoset travels as the binary payload of the request. Its length appears
	// twice in the header, once after "." and once as the last field.
	byte[] data = infoset.toBinData();
	StringBuffer buf = new StringBuffer();
	buf.append(new StringBuffer().append(".").append(data.length).toString());
	buf.append(new StringBuffer().append(" ").append(event_type_name).append(" ").append(infoset_name).append(" ").append(data.length).toString());
	buf.append("    ");
	// Pad so the header plus its trailing newline is a multiple of 4 bytes. "len + 1 & 3" parses
	// as (len + 1) & 3. For example, len 30 gives 31 & 3 = 3, so 4 - 3 = 1 space is added and the
	// total with the newline is 32. When (len + 1) is already a multiple of 4, no space is added.
	int len = buf.length();
	/* Pad so that the request, with its trailing newline, is a multiple of 4 bytes. */
	if ((len + 1 & 3) != 0) {
	    // len is reused here as the countdown of spaces still to append.
	    for (len = 4 - (len + 1 & 0x3); len > 0; len--) {
		buf.append(' ');
	    }
	}
	buf.append("\n");
	int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);
	BrokerReply reply = this.conn.getReply(this.sess_id, req_id, BrokerClient.default_timeout);
	if (reply == null) {
	    throw new BrokerTimeoutException(8127, 1450);
	}
	if (reply.reply_type != 2) {
	    if (reply.reply_type == 1) {
		if (reply.err_code == 53) {
		    throw new BrokerUnknownEventTypeException(8128, 1490, event_type_name);
		} 
		if (reply.err_code == 13) {
		    throw new BrokerNoPermissionException(8129, 1382);
		}
		BrokerClient.defaultBrokerException(8130, reply);
	    } else {
		BrokerClient.defaultBrokerException(8131, null);
	    }
	}
    } catch (BrokerException e) {
	e.tag("BrokerAdminClient.setEventTypeInfoset");
	throw e;
    }
}

  // Event type and client group administration requests sent to the broker,
  // together with the handling of the broker's replies.

    //
    //
    //  Static constants come next.
    //
    //

    //
    //
    //  The public methods of the system follow.
    //
    //

    public void setEventTypeInfosets(String event_type_name,
            BrokerEvent[] infosets)
            throws BrokerException {
        // Replaces the infosets of one event type in a single request. The text part lists each
        // infoset's name and size, and the binary part holds their bytes in the same order.
        try {
            int i;

            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8132, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8133, 1400, "event_type_name");
            if (infosets == null)
                throw new BrokerNullParameterException(8134, 1400, "infosets");
            //
            //  Check the event type name and total up the data size
            //
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8301, 1490, event_type_name);
            int total_size = 0;
            for (i = 0; i < infosets.length; i++) {
                if (infosets[i] == null)
                    throw new BrokerNullParameterException(8135, 1400, "infosets[" + i + "]");
                total_size += infosets[i].binDataSize();
            }
            //
            //  Create our string part
            //
            StringBuffer buf = new StringBuffer();
            // The leading "." and byte count give the size of the binary part. Each infoset's size
            // is then listed in the same order its bytes are copied into data, so the two parts
            // must stay in step. Example: infosets of 8 and 12 bytes give ".20 name a 8 b 12".
            buf.append("." + total_size + " " + event_type_name);
            for (i = 0; i < infosets.length; i++) {
                String infoset_name = infosets[i].getTypeName();
                if (!BrokerPacked.isValidInfosetString(infoset_name))
                    throw new BrokerInvalidEventTypeNameException(9022, 1276, infoset_name);
                buf.append(" " + infoset_name
                        + " " + infosets[i].binDataSize());
            }
            // At least four spaces always come before the padding, even when no padding is needed.
            buf.append("    ");
            int len = buf.length();
            // Pads the header so that, with the newline appended below, its length is a multiple
            // of four. Since + binds tighter than &, this tests (len + 1) & 3. Example: len 10
            // gives 11 & 3 = 3, so one space is added and the header, newline included, is 12
            // characters long.
            if ((len + 1 & 3) != 0) {
                for (len = 4 - (len + 1 & 3); len > 0; len--) {
                    buf.append(' ');
                }
            }
            buf.append("\n");
            //
            //  Create our binary data part
            //
            byte[] data = new byte[total_size];
            int pos = 0;
            // Bytes are laid out back to back in array order, so pos finishes equal to total_size.
            for (i = 0; i < infosets.length; i++) {
                System.arraycopy(infosets[i].toBinData(), 0, data, pos, infosets[i].binDataSize());
                pos += infosets[i].binDataSize();
            }
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);
            // The reply is matched by session and request id. null means nothing arrived within
            // default_timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8136, 1450);
            // Reply type 2 is success. Type 1 carries a broker error code. Any other type goes to
            // default handling with no reply attached.
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8137, 1490, event_type_name);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8138, 1382);
                defaultBrokerException(8139, reply);
            } else
                defaultBrokerException(8140, null);
        } catch (BrokerException ex) {
            // Every BrokerException raised in the try, including the parameter checks, is tagged
            // with the method name before it is rethrown.
            ex.tag("BrokerAdminClient.setEventTypeInfosets");
            throw ex;
        }
    }

    /**
     * Deletes one infoset of an event type. Unknown type, unknown infoset and missing permission
     * are mapped to their own exceptions.
     */
    public void destroyEventTypeInfoset(String event_type_name,
            String infoset_name)
            throws BrokerException {
        try {
            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8141, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8142, 1400, "event_type_name");
            if (infoset_name == null)
                throw new BrokerNullParameterException(8143, 1400, "infoset_name");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8144, 1490, event_type_name);
            // An invalid infoset name is replaced by "0bad" instead of being rejected here, so the
            // broker decides the outcome.
            if (!BrokerPacked.isValidEventString(infoset_name))
                infoset_name = "0bad";
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.delinfo",
                    " " + event_type_name + " "
                    + infoset_name + "\n",
                    null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8146, 1450);
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8147, 1490, event_type_name);
                if (reply.err_code == 49)
                    throw new BrokerUnknownInfosetException(8148, 1500, event_type_name, infoset_name);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8149, 1382);
                defaultBrokerException(8150, reply);
            } else
                defaultBrokerException(8151, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyEventTypeInfoset");
            throw ex;
        }
    }

    /**
     * Deletes several infosets of one event type. An empty array sends only the type name.
     */
    public void destroyEventTypeInfosets(String event_type_name,
            String[] infoset_names)
            throws BrokerException {
        try {
            int i;

            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8152, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8153, 1400, "event_type_name");
            if (infoset_names == null)
                throw new BrokerNullParameterException(8154, 1400, "infoset_names");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8155, 1490, event_type_name);
            //
            //  Create the command string
            //
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_type_name);
            for (i = 0; i < infoset_names.length; i++) {
                if (infoset_names[i] == null)
                    throw new BrokerNullParameterException(8156, 1400,
                            "infoset_names[" + i + "]");
                // Invalid names are sent as "0bad" instead of ending the request.
                if (!BrokerPacked.isValidEventString(infoset_names[i]))
                    buf.append(" 0bad");
                else
                    buf.append(" " + infoset_names[i]);
            }
            buf.append("\n");
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.delinfo", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8157, 1450);
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8158, 1490, event_type_name);
                // For the multiple-name form, an unknown infoset (error 49) counts as success,
                // whereas destroyEventTypeInfoset throws for it.
                if (reply.err_code == 49)
                    return;
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8160, 1382);
                defaultBrokerException(8161, reply);
            } else
                defaultBrokerException(8162, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyEventTypeInfosets");
            throw ex;
        }
    }

    /**
     * Destroys, then sets, event types and client groups in one request. All parameter checks run
     * before sending. Returns null when the broker reports no failure, otherwise the names it
     * could not handle.
     */
    public BrokerSetFailureInfo setEventTypesAndClientGroups(String[] event_type_names_to_destroy,
            String[] client_group_names_to_destroy,
            BrokerCompleteEventType[] event_types,
            BrokerCompleteClientGroup[] client_groups,
            boolean forced)
            throws BrokerException {
        try {
            int i, j, pos;
            byte[] data;
            String temp;

            //
            //  Set up our buffer and doing plenty of error checking
            //
            if (!connected)
                throw new BrokerInvalidClientException(8816, 1230);
            pos = 0;
            data = null;
            int total_size = 0;
            StringBuffer buf = new StringBuffer();
            // The first pass only checks for nulls and totals the infoset sizes, so that one data
            // buffer can be sized before any bytes are copied.
            if (event_types != null) {
                for (i = 0; i < event_types.length; i++) {
                    if (event_types[i] == null)
                        throw new BrokerNullParameterException(8817, 1400,
                                "event_types[" + i + "]");
                    if (event_types[i].type_def == null)
                        throw new BrokerNullParameterException(8818, 1400,
                                "event_types[" + i + "].type_def");
                    if (event_types[i].infosets != null) {
                        for (j = 0; j < event_types[i].infosets.length; j++) {
                            if (event_types[i].infosets[j] == null)
                                throw new BrokerNullParameterException(8819, 1400,
                                        "event_types[" + i + "].infosets[" + j + "]");
                            total_size += event_types[i].infosets[j].binDataSize();
                        }
                    }
                }
            }
            // With no infoset bytes, the "." prefix is left out and data stays null.
            if (total_size > 0) {
                buf.append("." + total_size);
                data = new byte[total_size];
            }
            // The forced flag is sent as 1 or 0, right after the optional size prefix.
            if (forced)
                buf.append(" 1");
            else
                buf.append(" 0");
            //
            //  Handle the destruction lists
            //
            if (event_type_names_to_destroy != null) {
                // Each destroy list is sent as its count followed by the names. A null list is
                // sent as a count of 0.
                buf.append(" " + event_type_names_to_destroy.length);
                for (i = 0; i < event_type_names_to_destroy.length; i++) {
                    temp = event_type_names_to_destroy[i];
                    if (temp == null)
                        throw new BrokerNullParameterException(8820, 1400,
                                "event_type_names_to_destroy[" + i + "]");
                    // An invalid name is sent as "0bad" instead of being rejected here, which
                    // leaves the broker to report it.
                    if (!BrokerPacked.isValidEventString(temp))
                        temp = "0bad";
                    buf.append(" " + temp);
                }
            } else
                buf.append(" 0");
            if (client_group_names_to_destroy != null) {
                buf.append(" " + client_group_names_to_destroy.length);
                for (i = 0; i < client_group_names_to_destroy.length; i++) {
                    temp = client_group_names_to_destroy[i];
                    if (temp == null)
                        throw new BrokerNullParameterException(8821, 1400,
                                "client_group_names_to_destroy[" + i + "]");
                    // Group names only need to be printable and are quoted, unlike event type
                    // names, which must pass isValidEventString and go unquoted.
                    if (!BrokerPacked.isPrintable(temp))
                        temp = "0bad";
                    buf.append(" ");
                    appendQuoted(buf, temp);
                }
            } else
                buf.append(" 0");
            //
            //  Put in the event type part
            //
            if (event_types != null) {
                buf.append(" " + event_types.length);
                for (i = 0; i < event_types.length; i++) {
                    String name = event_types[i].type_def.getTypeName();
                    // Duplicate names within event_types are rejected. Each pair is compared once,
                    // and the exception is thrown before anything is sent.
                    for (j = i+1; j < event_types.length; j++) {
                        if (name.equals(event_types[j].type_def.getTypeName()))
                            throw new BrokerOutOfRangeException(8947, 3425);
                    }

                    buf.append(" " + name + " ");
                    buf.append(BrokerClient.storage_type_strings[event_types[i].type_def.getStorageType()]);
                    // The validation type is appended straight after the storage type text, with
                    // no separator, and only for brokers of version 3 or later.
                    if (getBrokerVersionNumber() >= 3)
                        buf.append(BrokerClient.validation_type_strings[event_types[i].type_def.getValidationType()]);
                    buf.append(" " + event_types[i].type_def.getTimeToLive() + " ");
                    appendQuoted(buf, event_types[i].type_def.getCode());
                    buf.append(" ");
                    appendQuoted(buf, event_types[i].type_def.getDescription());
                    if (event_types[i].replace_infosets_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");
                    // A null infosets array is sent as -1, while an empty array is sent as 0, so
                    // the broker can tell the two apart.
                    if (event_types[i].infosets != null) {
                        buf.append(" " + event_types[i].infosets.length);
                        for (j = 0; j < event_types[i].infosets.length; j++) {
                            int size = event_types[i].infosets[j].binDataSize();
                            buf.append(" " + event_types[i].infosets[j].getTypeName());
                            buf.append(" " + size);
                            // Bytes go into data in the same order as the names and sizes written
                            // above. pos runs across all event types, not per type.
                            System.arraycopy(event_types[i].infosets[j].toBinData(), 0, data, pos, size);
                            pos += size;
                        }
                    } else
                        buf.append(" -1");
                }
            } else
                buf.append(" 0");
            //
            //  And the client group part
            //
            if (client_groups != null) {
                buf.append(" " + client_groups.length);
                for (i = 0; i < client_groups.length; i++) {
                    if (client_groups[i] == null)
                        throw new BrokerNullParameterException(8822, 1400,
                                "client_groups[" + i + "]");
                    if (client_groups[i].client_group_info == null)
                        throw new BrokerNullParameterException(8823, 1400,
                                "client_groups[" + i + "].client_group_info");
                    if (client_groups[i].client_group_info.name == null)
                        throw new BrokerNullParameterException(8824, 1400,
                                "client_groups[" + i + "].client_group_info.name");
                    // Each group name is compared only with earlier entries, so each pair is
                    // checked once.
                    for (j = 0; j < i; j++) {
                        if (client_groups[i].client_group_info.name.equals(client_groups[j].client_group_info.name))
                            throw new BrokerOutOfRangeException(8946, 3426);
                    }

                    int life_cycle = client_groups[i].client_group_info.life_cycle;
                    // life_cycle is used as an index into life_cycle_strings and must be 1 or 2,
                    // so the entry at index 0 is never used here.
                    if (life_cycle < 1 || life_cycle > 2)
                        throw new BrokerOutOfRangeException(8825, 1427);
                    int storage_type = client_groups[i].client_group_info.storage_type;
                    // storage_type is used as an index into storage_type_strings and must be 1 to
                    // 3.
                    if (storage_type < 1 || storage_type > 3)
                        throw new BrokerOutOfRangeException(8826, 1426);

                    buf.append(" ");
                    appendQuoted(buf, client_groups[i].client_group_info.name);
                    buf.append(" " + life_cycle_strings[life_cycle] + " " + storage_type_strings[storage_type]);
                    buf.append(" ");
                    int required_encryption = client_groups[i].client_group_info.required_encryption;
                    // -1 means no encryption word is written. With -1 the token is "-labeled" or
                    // "-unlabeled". With a level, "-labeled" is added only when a label is
                    // required. Example: level 1, unlabeled gives "export"; level 1, labeled gives
                    // "export-labeled".
                    if (required_encryption != -1) {
                        if (required_encryption < 0 || required_encryption > 2)
                            throw new BrokerOutOfRangeException(8848, 2425);
                        buf.append(encrypt_strings[required_encryption]);
                    }
                    if (client_groups[i].client_group_info.access_label_required)
                        buf.append("-labeled");
                    else if (required_encryption == -1)
                        buf.append("-unlabeled");

                    // A null description is sent as the literal "{}".
                    if (client_groups[i].client_group_info.description == null)
                        buf.append(" {}");
                    else {
                        buf.append(" ");
                        appendQuoted(buf, client_groups[i].client_group_info.description);
                    }

                    if (client_groups[i].ignore_change_errors_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");

                    // A flag of 1 is followed by the ACL text; a 0 stands alone.
                    if (client_groups[i].acl == null)
                        buf.append(" 0");
                    else {
                        buf.append(" 1");
                        client_groups[i].acl.appendString(buf);
                    }

                    if (client_groups[i].replace_lists_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");

                    // Here too null is sent as -1 and an empty array as a count of 0. The same
                    // holds for can_subscribe below.
                    if (client_groups[i].can_publish != null) {
                        buf.append(" " + client_groups[i].can_publish.length);
                        for (j = 0; j < client_groups[i].can_publish.length; j++) {
                            temp = client_groups[i].can_publish[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(8827, 1400,
                                        "client_groups[" + i + "].can_publish[" + j + "]");
                            // Names in the permission and log lists are rejected here, not
                            // replaced with "0bad".
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6040, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else
                        buf.append(" -1");

                    if (client_groups[i].can_subscribe != null) {
                        buf.append(" " + client_groups[i].can_subscribe.length);
                        for (j = 0; j < client_groups[i].can_subscribe.length; j++) {
                            temp = client_groups[i].can_subscribe[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(8828, 1400,
                                        "client_groups[" + i + "].can_subscribe[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6041, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else
                        buf.append(" -1");

                    // The log lists exist only for brokers of version 2 or later. When a list is
                    // null and the broker is older, nothing is written, so the field layout
                    // matches that broker. A non-null list for an older broker is refused.
                    if (client_groups[i].log_publish != null) {
                        if (getBrokerVersionNumber() < 2)
                            throw new BrokerIncompatibleVersionException(6042, 1390);
                        buf.append(" " + client_groups[i].log_publish.length);
                        for (j = 0; j < client_groups[i].log_publish.length; j++) {
                            temp = client_groups[i].log_publish[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(6043, 1400,
                                        "client_groups[" + i + "].log_publish[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6044, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else if (getBrokerVersionNumber() >= 2)
                        buf.append(" -1");

                    if (client_groups[i].log_acknowledge != null) {
                        if (getBrokerVersionNumber() < 2)
                            throw new BrokerIncompatibleVersionException(6045, 1390);
                        buf.append(" " + client_groups[i].log_acknowledge.length);
                        for (j = 0; j < client_groups[i].log_acknowledge.length; j++) {
                            temp = client_groups[i].log_acknowledge[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(6046, 1400,
                                        "client_groups[" + i + "].log_acknowledge[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6047, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else if (getBrokerVersionNumber() >= 2)
                        buf.append(" -1");
                }
            } else
                buf.append(" 0");

            buf.append("    ");
            int len = buf.length();
            // Same four-byte alignment as in setEventTypeInfosets: with the newline, the header
            // length ends on a multiple of four.
            if ((len + 1 & 3) != 0) {
                for (len = 4 - (len + 1 & 3); len > 0; len--) {
                    buf.append(' ');
                }
            }
            buf.append("\n");
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("br.setetcg", buf.toString(), data);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8829, 1450);
            if (reply.reply_type == 2) {
                BrokerSetFailureInfo info = new BrokerSetFailureInfo();
                String st = reply.reply_string;
                // A success reply starts with a failure type, followed by four lists: event types
                // to destroy, groups to destroy, event types to modify, groups to modify.
                pos = 0;
                int end = BrokerConnection.findNumericParamEnd(st, pos);
                info.failure_type = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                // A failure type of 0 means nothing failed, and the caller gets null instead of an
                // info object.
                if (info.failure_type == 0)
                    return null;

                end = BrokerConnection.findNumericParamEnd(st, pos);
                int count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.event_type_names_to_destroy = new String[count];
                // Each list is a count followed by that many quoted strings. end + 1 steps past
                // the separator after each item.
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.event_type_names_to_destroy[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.client_group_names_to_destroy = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.client_group_names_to_destroy[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.event_type_names_to_modify = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.event_type_names_to_modify[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.client_group_names_to_modify = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.client_group_names_to_modify[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                return info;
            }

            if (reply.reply_type == 1) {
                String err_value = "";
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8830, 1382);
                // If the name cannot be parsed, err_value stays "" and the typed exception is
                // still thrown.
                if (reply.err_code == 43) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidEventTypeNameException(8949, 1490, err_value);
                }
                if (reply.err_code == 39) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidClientGroupNameException(8950, 1600, err_value);
                }
                if (reply.err_code == 31)
                    throw new BrokerInvalidAccessListException(8951, 1580);
                if (reply.err_code == 71) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidTypeDefException(8958, 2353, err_value);
                }
                if (reply.err_code == 53) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerUnknownEventTypeException(8952, 1490, err_value);
                }
                defaultBrokerException(8831, reply);
            } else
                defaultBrokerException(8832, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setEventTypesAndClientGroups");
            throw ex;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return null;
    }

  /**
   * Each admin call follows the same pattern. It checks that the client is connected, sends one
   * request line and blocks until the matching reply arrives. reply_type 2 is success, 1 is an error
   * identified by err_code, and any other type goes to defaultBrokerException with no reply.
   */

	// these are the calls related to the broker administrator

	/**
	 * Permanently destroys the broker to which this client is currently
	 * connected. If this operation is successful, then the client is no longer
	 * connected. Failure conditions include: you are not the administrator for
	 * the broker.
	 */
	public void destroyBroker() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8415, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.del", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8417, 1450);
			}

			// reply type 2 is success, reply type 1 carries an error code
			if (reply.reply_type == 2) {
				// On success the broker no longer exists, so all local session state is torn down.
				// Clearing connected first makes every later call on this client fail the
				// connected check.
				connected = false;
				cancelCallbacksInternal();
				removeClient();
				conn.release();
				conn.clearSession(sess_id);

				// see if we have a locally cached broker type object
				// associated with this session; if so, delete it
				BrokerTypeCache cache = BrokerTypeCache
					.getTypeCacheInternal(this);
				if (cache != null) {
					cache.delete();
				}
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					// Error 200 here maps to message 1571, while createTerritory and joinTerritory
					// map the same code to 1570.
					throw new BrokerInTerritoryException(
						8593, 1571);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8419, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8420, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8421, null);
			}
		}
		catch (BrokerException ex) {
			// Every BrokerException leaving this method, including those raised above, is tagged
			// with the method name before being rethrown. Other exception types pass through
			// untagged.
			ex.tag("BrokerAdminClient.destroyBroker");
			throw ex;
		}
	}

	/**
	 * Gets statistics about the broker to which this client is currently
	 * connected. The result is sent as a broker event. Note that this call is
	 * synchronous; it does not return until it receives a reply from the
	 * broker or it times out (using the default timeout).
	 * 
	 * @return the broker's statistics
	 */
	public BrokerEvent getBrokerStats() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7860, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.stats", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7861, 1450);
			}

			if (reply.reply_type == 2) {
				// The statistics arrive as binary event data in reply.data rather than in
				// reply_string.
				return BrokerEvent.fromBinData(null, reply.data);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8163, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7862, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7863, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokerStats");
			throw ex;
		}

		// This is reached only if defaultBrokerException returns instead of throwing.
		return null;
	}

	/**
	 * Gets the description of the broker. Note that this call is synchronous;
	 * it does not return until it receives a reply from the broker or it times
	 * out (using the default timeout).
	 * 
	 * @return the broker's description string
	 */
	public String getBrokerDescription() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7864, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.getdesc", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7865, 1450);
			}

			if (reply.reply_type == 2) {
				// The description arrives as a single quoted string at the start of the reply.
				return BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8164, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7866, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7867, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokerDescription");
			throw ex;
		}

		return null;
	}

	/**
	 * Sets the broker's description.
	 * 
	 * @param description the descriptive string
	 */
	public void setBrokerDescription(String description) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7868, 1230);
			}
			// A null description is refused before anything is sent.
			if (description == null) {
				throw new BrokerNullParameterException(
					7869, 1400, "description");
			}

			// send the request

			int req_id;
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf, description);
			buf.append("\n");
			req_id = sendWithReconnect("br.setdesc", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7870, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8165, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7871, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7872, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.setBrokerDescription");
			throw ex;
		}
	}

	/**
	 * Acquires the change-lock on the broker.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or it times out (using the default timeout).
	 * 
	 * @return the lock information. If the <CODE>acquired</CODE> field is
	 *         <CODE>true</CODE>, then you own the lock; if it is
	 *         <CODE>false</CODE>, then you did not acquire the lock, and can
	 *         examine the other fields to see who has the lock
	 */
	public BrokerChangeLockInfo acquireChangeLock() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					9284, 1230);
			}
			// The change-lock requests exist only for broker version 1 and later. Older brokers
			// are rejected before anything is sent.
			if (this.getBrokerVersionNumber() < 1) {
				throw new BrokerIncompatibleVersionException(
					9362, 1208);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.aqchangelock", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					9285, 1450);
			}

			// acquired starts false and is set true only on a success reply.
			BrokerChangeLockInfo info = new BrokerChangeLockInfo();

			if (reply.reply_type == 2) {
				info.acquired = true;
			}
			else if (reply.reply_type == 1) {
				// Error 120 means another client holds the lock. The reply then carries the
				// holder's quoted client id, its session id and the lock time, and info is
				// returned with acquired left false.
				if (reply.err_code == 120) {

					// parse the data contained in the error reply

					int end = 0;
					int pos = 0;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					info.client_id = BrokerConnection.parseQuotedStringFromString(
						reply.reply_string, pos);
					// Each find...End call gives the end of the current field. Setting pos to end
					// + 1 moves past that field and one following character, so fields must be
					// read in the exact order the broker sends them.
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					info.session_id = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int lock_time_stamp = BrokerConnection
						.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					// The broker sends the lock time in whole seconds, and Date takes
					// milliseconds. The cast to long comes before the multiply so the product
					// cannot overflow int: 1000000000 seconds becomes 1000000000000 ms, far above
					// the int limit of 2147483647.
					info.lock_time = new BrokerDate(new Date(
						(long) lock_time_stamp * 1000L), false);
				}
				else {
					BrokerClient.defaultBrokerException(
						9286, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					9287, null);
			}

			return info;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.acquireChangeLock");
			throw ex;
		}
	}

	/**
	 * Releases the change-lock on the broker that had been previously acquired
	 * using {@link #acquireChangeLock}. Note that this call is synchronous; it
	 * does not return until it receives a reply from the broker or it times out
	 * (using the default timeout).
	 */
	public void releaseChangeLock() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					9288, 1230);
			}
			if (this.getBrokerVersionNumber() < 1) {
				throw new BrokerIncompatibleVersionException(
					9363, 1208);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.relchangelock", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					9289, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				// Error 121 and error 122 both raise BrokerBadStateException. Only 122 carries the
				// current holder's client id, session id and lock time, which are parsed the same
				// way as in acquireChangeLock.
				if (reply.err_code == 121) {
					throw new BrokerBadStateException(
						9290, 1007);
				}
				if (reply.err_code == 122) {

					// parse the data contained in the error reply

					int end = 0;
					int pos = 0;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					String client_id = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int session_id = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int lock_time_stamp = BrokerConnection
						.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					// Seconds are converted to milliseconds in long arithmetic here too, for the
					// same overflow reason as in acquireChangeLock.
					BrokerDate lock_time = new BrokerDate(new Date(
						(long) lock_time_stamp * 1000L), false);

					throw new BrokerBadStateException(
						9291, 1008, client_id,
						session_id, lock_time);
				}
				else {
					BrokerClient.defaultBrokerException(
						9292, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					9293, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.releaseChangeLock");
			throw ex;
		}
	}

	/**
	 * Gets information about the brokers in the territory. Note that this call
	 * is synchronous; it does not return until it receives a reply from the
	 * broker or it times out (using the default timeout).
	 * 
	 * @return a list of structures that contain information about each broker
	 * 
	 * @see BrokerInfo
	 */
	public BrokerInfo[] getBrokersInTerritory() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					6048, 1230);
			}

			int req_id;
			req_id = sendWithReconnect("br.listbr", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					6049, 1450);
			}

			if (reply.reply_type == 2) {
				int pos = 0;
				int end = BrokerConnection.findQuotedStringEnd(
					reply.reply_string, pos);
				// The reply opens with one quoted territory name and a broker count. The territory
				// name is copied into every BrokerInfo, and a count of 0 returns an empty array.
				String terr_st = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, pos);
				pos = end + 1;
				end = BrokerConnection.findNumericParamEnd(reply.reply_string,
					pos);
				int count = BrokerConnection.parseNumberFromString(
					reply.reply_string, pos, end);
				pos = end + 1;

				BrokerInfo[] infos = new BrokerInfo[count];
				for (int i = 0; i < count; i++) {
					infos[i] = new BrokerInfo();

					infos[i].territory_name = terr_st;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].broker_name = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].broker_host = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].description = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					String temp_st = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);

					// Each entry has two more quoted fields after the description. pos must move
					// past both so the next entry starts at its broker name.
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					temp_st = BrokerConnection.parseQuotedStringFromString(
						reply.reply_string, pos);
					pos = end + 1;
				}

				return infos;
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						6050, 1680);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						6051, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8550, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8551, null);
			}

			return null;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokersInTerritory");
			throw ex;
		}
	}

	/**
	 * Gets statistics about the territory to which this client is currently
	 * connected. The result is sent as a broker event. Note that this call is
	 * synchronous; it does not return until it receives a reply from the broker
	 * or it times out (using the default timeout).
	 * 
	 * @return the territory's statistics
	 */
	public BrokerEvent getTerritoryStats() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8552, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.terrstats", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8553, 1450);
			}

			if (reply.reply_type == 2) {
				return BrokerEvent.fromBinData(null, reply.data);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						8554, 1680);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8555, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8556, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8557, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getTerritoryStats");
			throw ex;
		}

		return null;
	}

	/**
	 * Creates a territory on the broker.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or it times out (using the default timeout).
	 * 
	 * @param territory_name the name of the territory to create
	 */
	public void createTerritory(String territory_name) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8558, 1230);
			}
			if (territory_name == null) {
				throw new BrokerNullParameterException(
					8559, 1400, "territory_name");
			}
			// Non-printable names are rejected locally before any request is sent. The broker can
			// still reject the name with error 106, which raises the same exception type.
			if (!BrokerPacked.isPrintable(territory_name)) {
				throw new BrokerInvalidTerritoryNameException(
					8560, 1670, territory_name);
			}

			// send the request

			int req_id;
			// Request arguments each start with a space and the line ends with a newline. Calls
			// without arguments send just "\n".
			StringBuffer buf = new StringBuffer();
			buf.append(' ');
			BrokerClient.appendQuoted(buf, territory_name);
			buf.append('\n');
			req_id = sendWithReconnect("br.setterr", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8561, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					throw new BrokerInTerritoryException(
						8562, 1570);
				}
				else if (reply.err_code == 106) {
					throw new BrokerInvalidTerritoryNameException(
						8563, 1670, territory_name);
				}
				else if (reply.err_code == 80) {
					throw new BrokerNoPermissionException(
						8596, 1386);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8564, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8565, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8566, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.createTerritory");
			throw ex;
		}
	}

	/**
	 * Asks the specified broker to join the local broker's territory. Call
	 * {@link #getBrokersInTerritory} to check if the other broker has been
	 * added to the territory. Note that this call is synchronous; it does not
	 * return until it receives a reply from the broker or it times out (using
	 * the default timeout).
	 * 
	 * @param broker_host the host:port specification of the broker
	 * @param broker_name the name of the broker to be added to the territory
	 * 
	 * @return null if successful, otherwise the event type and client-group
	 *         names that prevented the join
	 */
	public BrokerJoinFailureInfo joinTerritory(String broker_host,
		String broker_name) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8567, 1230);
			}
			// Both arguments must be non-null. broker_host is split into a name and a port before
			// the DNS lookup.
			if (broker_host == null) {
				throw new BrokerNullParameterException(
					8568, 1400, "broker_host");
			}
			if (broker_name == null) {
				throw new BrokerNullParameterException(
					8569, 1400, "broker_name");
			}

			String temp_name = BrokerAdminClient.getHostFromString(broker_host);
			int temp_port = BrokerAdminClient.getPortFromString(broker_host);

			// get the address, converting "localhost" to our local
			// address, and do the DNS lookup to get the IP address
			InetAddress addr;
			try {
				if (temp_name.equals("localhost")
					|| temp_name.equals("127.0.0.1")) {
					addr = InetAddress.getLocalHost();
				}
				else {
					addr = InetAddress.getByName(temp_name);
				}
			}
			catch (UnknownHostException ex2) {
				throw new BrokerHostNotFoundException(
					8658, 1192, broker_host);
			}
			// From here on temp_name holds the numeric address, not the caller's host name. The
			// request and the BrokerUnknownBrokerNameException and BrokerNotRunningException
			// details therefore show the address. BrokerHostNotFoundException still reports the
			// original broker_host.
			temp_name = addr.getHostAddress();

			// send the request; the port is only given when it is not 6849

			int req_id;
			StringBuffer buf = new StringBuffer();
			buf.append(' ');
			if (temp_port != BrokerClient.default_port) {
				BrokerClient.appendQuoted(buf, new StringBuffer().append(
					temp_name).append(":").append(temp_port).toString());
			}
			else {
				BrokerClient.appendQuoted(buf, temp_name);
			}
			buf.append(' ');
			BrokerClient.appendQuoted(buf, broker_name);
			buf.append('\n');

			req_id = sendWithReconnect("br.jointerr", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8570, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					throw new BrokerInTerritoryException(
						8571, 1570);
				}
				else if (reply.err_code == 210) {
					// parse the data contained in the error reply

					int pos = 0;

					// The error reply lists a count followed by that many quoted event type names,
					// then a second count followed by that many quoted client group names. Both
					// lists are read in that order, and a count of 0 gives an empty array.
					int end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int num = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;

					BrokerJoinFailureInfo info = new BrokerJoinFailureInfo();
					info.event_type_names = new String[num];
					int i;
					for (i = 0; i < num; i++) {
						end = BrokerConnection.findQuotedStringEnd(
							reply.reply_string, pos);
						info.event_type_names[i] = BrokerConnection
							.parseQuotedStringFromString(reply.reply_string,
								pos);
						pos = end + 1;
					}

					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					num = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;

					info.client_group_names = new String[num];
					for (i = 0; i < num; i++) {
						end = BrokerConnection.findQuotedStringEnd(
							reply.reply_string, pos);
						info.client_group_names[i] = BrokerConnection
							.parseQuotedStringFromString(reply.reply_string,
								pos);
						pos = end + 1;
					}

					return info;
				}
				else if (reply.err_code == 203) {
					// the reply carries the remote broker's error code
					int end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, 0);
					int err_code = BrokerConnection.parseNumberFromString(
						reply.reply_string, 0, end);

					if (err_code == 208) {
						throw new BrokerNotInTerritoryException(
							8572, 1681);
					}
					else if (err_code == 45) {
						throw new BrokerUnknownBrokerNameException(
							8574, 1462,
							broker_name, temp_name, temp_port);
					}
					else if (err_code == 205) {
						throw new BrokerFailureException(
							8616, 1017, 0,
							reply.reply_string);
					}
					else if (err_code == 24) {
						throw new BrokerFailureException(
							8986, 2014);
					}
					else if (err_code == 13) {
						throw new BrokerNoPermissionException(
							9122, 1382);
					}
					else if (err_code == 202) {
						throw new BrokerNotRunningException(
							9349, 1020, temp_name,
							temp_port);
					}
					else {
						// Any other remote code becomes a BrokerFailureException that carries the
						// whole reply string.
						throw new BrokerFailureException(
							8594, 1016, 0,
							reply.reply_string);
					}
				}
				else if (reply.err_code == 209) {
					throw new BrokerOutOfRangeException(
						8854, 2426);
				}
				else if (reply.err_code == 205) {
					throw new BrokerFailureException(
						8859, 2013);
				}
				else if (reply.err_code == 24) {
					throw new BrokerFailureException(
						6052, 2014);
				}
				else if (reply.err_code == 44) {
					throw new BrokerUnknownBrokerNameException(
						8597, 1464, broker_name,
						temp_name, temp_port);
				}
				else if (reply.err_code == 201) {
					throw new BrokerHostNotFoundException(
						8573, 1192, broker_host);
				}
				else if (reply.err_code == 80) {
					throw new BrokerNoPermissionException(
						8595, 1386);
				}
				else if (reply.err_code == 81) {
					throw new BrokerSecurityException(
						6053, 1445);
				}
				else if (reply.err_code == 204) {
					throw new BrokerFailureException(
						8615, 1016, 0,
						reply.reply_string);
				}
				else if (reply.err_code == 202) {
					throw new BrokerNotRunningException(
						9348, 1020, temp_name,
						temp_port);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8575, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8576, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8577, null);
			}

			return null;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.joinTerritory");
			throw ex;
		}
	}

	/**
	 * Asks the broker to leave its territory.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or the given wait time elapses.
	 * 
	 * @param msecs the wait time for the leave request to be acknowledged by
	 *        the broker, in milliseconds
	 * @param forced if true, requests a forced leave operation
	 */
	public void leaveTerritory(int msecs, boolean forced)
		throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8578, 1230);
			}

			// send the request

			int req_id;
			// A forced leave adds the " -forced" argument. Otherwise the request has no arguments,
			// only the terminating newline.
			String param = (forced ? " -forced\n" : "\n");
			req_id = sendWithReconnect("br.leaveterr", param, null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id, msecs);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8579, 1450);
			}

			if (reply.reply_type == 2) {
				// no data returned
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						8580, 1680);
				}
				else if (reply.err_code == 205) {
					throw new BrokerFailureException(
						8860, 2013);
				}
				else if (reply.err_code == 213) {
					// Error 213 counts as success: the method returns normally without raising
					// anything.
					return;
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8581, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8582, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8583, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.leaveTerritory");
			throw ex;
		}
	}

  /**
   * Connection class to administer a broker.
   *
   * It inherits the basic connection and message flow methods of
   * BrokerClient, and adds methods that allow the client to perform
   * administrative commands to the broker.
   */

    /**
     * Asks the connected broker to drop another broker from the territory. The host is resolved
     * locally and sent as a numeric address, so the receiving broker never has to resolve a name
     * itself.
     */
    public void removeBrokerFromTerritory(String broker_host, String broker_name)
                throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8584, 1230);
            if (broker_host == null)
                throw new BrokerNullParameterException(8585, 1400, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8586, 1400, "broker_name");

            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);

            InetAddress addr;
            try {
                if (!temp_name.equals("localhost") && !temp_name.equals("127.0.0.1"))
                    addr = InetAddress.getByName(temp_name);
                else addr = InetAddress.getLocalHost();
            }
            catch (UnknownHostException ex2) {
                throw new BrokerHostNotFoundException(8659, 1192, broker_host);
            }
            // temp_name now holds the numeric address, so BrokerUnknownBrokerNameException below
            // reports the resolved address, not the name the caller passed.
            temp_name = addr.getHostAddress();

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append(' ');
            // the port is only sent when it differs from the default 6849
            if (temp_port != BrokerClient.default_port)
                appendQuoted(buf, temp_name + ":" + temp_port);
            else
                appendQuoted(buf, temp_name);
            buf.append('\n');

            int req_id = sendWithReconnect("br.purgebr", buf.toString(), null);
            // A null reply means no answer arrived within default_timeout and is reported as a
            // timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8587, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8588, 1680);
                    else if (reply.err_code == 45)
                        throw new BrokerUnknownBrokerNameException(8589, 1463, broker_name, temp_name, temp_port);
                    else if (reply.err_code == 229)
                        throw new BrokerOutOfRangeException(8966, 3427);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8590, 1382);
                    else defaultBrokerException(8591, reply);
                }
                else defaultBrokerException(8592, null);
            }
        }
        catch (BrokerException ex) {
            // Every BrokerException leaving this method, including those thrown above, is tagged
            // with the method name and rethrown unchanged.
            ex.tag("BrokerAdminClient.removeBrokerFromTerritory");
            throw ex;
        }
    }

    /**
     * Returns the territory name, auth type (0 or 1) and encryption level (0 to 2), parsed from
     * three quoted strings in the reply.
     */
    public BrokerTerritoryInfo getTerritoryInfo() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9025, 1230);

            int req_id = sendWithReconnect("br.getterrinfo", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9026, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9027, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9028, 1382);
                    else defaultBrokerException(9029, reply);
                }
                else defaultBrokerException(9030, null);
                // Reached only if defaultBrokerException returns without throwing. The compiler
                // also needs it because that call is not known to throw.
                return null;
            }
            else {
                int pos = 0, end;
                BrokerTerritoryInfo info = new BrokerTerritoryInfo();

                // Fields must be read in reply order: name, auth flag, then encryption flag. Each
                // read starts one past the end of the previous quoted string.
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                info.territory_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                String temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
                // Any auth token other than "-auth-ssl", including an unknown one, maps to 0
                // ("none").
                if (temp.equals("-auth-ssl"))
                    info.auth_type = 1;
                else info.auth_type = 0;
                
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                temp = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
                // The reply tokens differ from the words setTerritorySecurity sends. "-crypt-dom"
                // maps to 2 (domestic), "-crypt-exp" to 1 (export), anything else to 0.
                if (temp.equals("-crypt-dom"))
                    info.encrypt_level = 2;
                else if (temp.equals("-crypt-exp"))
                    info.encrypt_level = 1;
                else info.encrypt_level = 0;

                return info;
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryInfo");
            throw ex;
        }
    }

    public void setTerritorySecurity(int auth_type, int encrypt_level) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9031, 1230);
            // These range checks guard the array lookups below against an index out of bounds.
            if (auth_type < 0 || auth_type > 1)
                throw new BrokerOutOfRangeException(9032, 3431);
            if (encrypt_level < 0 || encrypt_level > 2)
                throw new BrokerOutOfRangeException(9033, 2425);

            StringBuffer buf = new StringBuffer();
            // For example, auth_type 1 with encrypt_level 2 sends " ssl domestic\n".
            buf.append(" " + auth_strings[auth_type]);
            buf.append(" " + encrypt_strings[encrypt_level]);
            buf.append("\n");

            int req_id = sendWithReconnect("br.setterrsec", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9034, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9035, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9036, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9037, 1382);
                    else defaultBrokerException(9038, reply);
                }
                else defaultBrokerException(9039, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritorySecurity");
            throw ex;
        }
    }

    public BrokerAccessControlList getTerritoryACL() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9040, 1230);

            int req_id = sendWithReconnect("br.getterracl", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9041, 1450);
            else if (reply.reply_type == 2) {
                // The whole reply string is the serialized ACL.
                return BrokerAccessControlList.createFromString(reply.reply_string);
            }
            else {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9042, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9043, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9044, 1382);
                    else defaultBrokerException(9045, reply);
                }
                else defaultBrokerException(9046, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryACL");
            throw ex;
        }
    }

    public void setTerritoryACL(BrokerAccessControlList acl) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9047, 1230);
            if (acl == null)
                throw new BrokerNullParameterException(9048, 1400, "acl");

            StringBuffer buf = new StringBuffer();
            // The ACL writes its own serialized form into the request body, and the trailing
            // newline ends the request.
            acl.appendString(buf);
            buf.append("\n");
            int req_id = sendWithReconnect("br.setterracl", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9049, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9050, 1680);
                    else if (reply.err_code == 31)
                        throw new BrokerInvalidAccessListException(9051, 1580);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9052, 1443);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9053, 1382);
                    else defaultBrokerException(9054, reply);
                }
                else defaultBrokerException(9055, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryACL");
            throw ex;
        }
    }

    /**
     * Creates a gateway from this broker's territory to territory_name through the given remote
     * broker. Field order differs from removeBrokerFromTerritory: address first, then broker name,
     * then territory.
     */
    public void createTerritoryGateway(String territory_name, String broker_host,
        String broker_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8861, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(8862, 1400, "territory_name");
            if (broker_host == null)
                throw new BrokerNullParameterException(8863, 1400, "broker_host");
            if (broker_name == null)
                throw new BrokerNullParameterException(8864, 1400, "broker_name");

            String temp_name = getHostFromString(broker_host);
            int temp_port = getPortFromString(broker_host);

            InetAddress addr;
            try {
                if (!temp_name.equals("localhost") && !temp_name.equals("127.0.0.1"))
                    addr = InetAddress.getByName(temp_name);
                else addr = InetAddress.getLocalHost();
            }
            catch (UnknownHostException ex2) {
                // A lookup failure here uses message 1193, unlike the 1192 used in
                // removeBrokerFromTerritory.
                throw new BrokerHostNotFoundException(8865, 1193, broker_host);
            }
            // The resolved address is kept apart from temp_name, so the exceptions below report
            // the host as parsed from broker_host.
            String new_name = addr.getHostAddress();

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            // the port is only sent when it differs from the default 6849
            if (temp_port != BrokerClient.default_port)
                appendQuoted(buf, new_name + ":" + temp_port);
            else appendQuoted(buf, new_name);
            buf.append(' ');
            appendQuoted(buf, broker_name);
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');

            int req_id = sendWithReconnect("br.newgw", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8866, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8867, 1680);
                    else if (reply.err_code == 217) {
                        // the reply string carries the remote side's error code
                        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
                        // The nested code is the leading number of reply_string. Both 208 and 207
                        // mean the remote territory is unknown.
                        int err_code = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
                        if (err_code == 208)
                            throw new BrokerUnknownTerritoryException(8868, 1720, territory_name);
                        else if (err_code == 207)
                            throw new BrokerUnknownTerritoryException(8844, 1720, territory_name);
                        else if (err_code == 202)
                            throw new BrokerNotRunningException(8873, 1020, temp_name, temp_port);
                        else if (err_code == 45)
                            throw new BrokerUnknownBrokerNameException(8869, 1460, broker_name, temp_name, temp_port);
                        else if (err_code == 205)
                            throw new BrokerFailureException(8870, 2011, 0, reply.reply_string);
                        else if (err_code == 24)
                            throw new BrokerFailureException(8871, 2012);
                        else if (err_code == 214)
                            throw new BrokerOutOfRangeException(8945, 2427);
                        else throw new BrokerFailureException(8872, 2010, 0, reply.reply_string);
                    }
                    else if (reply.err_code == 202)
                        throw new BrokerNotRunningException(9347, 1020, temp_name, temp_port);
                    else if (reply.err_code == 214)
                        throw new BrokerOutOfRangeException(8874, 2427);
                    else if (reply.err_code == 215)
                        throw new BrokerOutOfRangeException(8875, 2427);
                    else if (reply.err_code == 216)
                        throw new BrokerOutOfRangeException(8876, 2428);
                    else if (reply.err_code == 205)
                        throw new BrokerFailureException(8877, 2013);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownBrokerNameException(8878, 1460, broker_name, temp_name, temp_port);
                    else if (reply.err_code == 80)
                        throw new BrokerNoPermissionException(8879, 1386);
                    else if (reply.err_code == 201)
                        throw new BrokerHostNotFoundException(8880, 1192, broker_host);
                    else if (reply.err_code == 204)
                        throw new BrokerFailureException(8881, 2010, 0, reply.reply_string);
                    else if (reply.err_code == 212)
                        throw new BrokerFailureException(9346, 2019);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8882, 1382);
                    else defaultBrokerException(8883, reply);
                }
                else defaultBrokerException(8884, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createTerritoryGateway");
            throw ex;
        }
    }

    public void destroyTerritoryGateway(String territory_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8885, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(8886, 1400, "territory_name");

            StringBuffer buf = new StringBuffer();
            buf.append(' ');
            appendQuoted(buf, territory_name);
            buf.append('\n');
            // Request body is a space, the quoted territory name and a newline.
            int req_id = sendWithReconnect("br.delgw", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8887, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    // Both 44 and 219 mean no gateway to that territory exists.
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8888, 1680);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownTerritoryException(8889, 1721, territory_name);
                    else if (reply.err_code == 219)
                        throw new BrokerUnknownTerritoryException(8890, 1721, territory_name);
                    else if (reply.err_code == 205)
                        throw new BrokerFailureException(8891, 2013);
                    else if (reply.err_code == 213) {
                    } // treated as success
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8892, 1382);
                    else defaultBrokerException(8893, reply);
                }
                else defaultBrokerException(8894, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyTerritoryGateway");
            throw ex;
        }
    }

    /**
     * Same command as getAllTerritoryGateways. The " -local" flag limits the list to gateways on
     * this broker.
     */
    public BrokerTerritoryGatewayInfo[] getLocalTerritoryGateways() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8895, 1230);

            int req_id = sendWithReconnect("br.listgw", " -local\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8896, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8897, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8898, 1382);
                    else defaultBrokerException(8899, reply);
                }
                else defaultBrokerException(8900, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
            else return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getLocalTerritoryGateways");
            throw ex;
        }
    }

    /**
     * An empty argument line asks for every gateway in the territory, not only local ones.
     */
    public BrokerTerritoryGatewayInfo[] getAllTerritoryGateways() throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8901, 1230);

            int req_id = sendWithReconnect("br.listgw", "\n", null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8902, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(8903, 1680);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(8904, 1382);
                    else defaultBrokerException(8905, reply);
                }
                else defaultBrokerException(8906, null);
                // Reached only if defaultBrokerException returns without throwing.
                return null;
            }
            else return BrokerTerritoryGatewayInfo.parseInfos(reply.reply_string);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getAllTerritoryGateways");
            throw ex;
        }
    }

    /**
     * Sends a gateway-level command (gw.setsec) rather than a broker-level one. The order is the
     * quoted territory, then the auth word, then the encryption word.
     */
    public void setTerritoryGatewaySecurity(String territory_name, int auth_type, int encrypt_level) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9056, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(9057, 1400, "territory_name");
            if (auth_type < 0 || auth_type > 1)
                throw new BrokerOutOfRangeException(9058, 3431);
            if (encrypt_level < 0 || encrypt_level > 2)
                throw new BrokerOutOfRangeException(9059, 2425);
            // A name with non-printable characters is reported as an unknown territory without
            // sending any request.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new BrokerUnknownTerritoryException(9060, 1721, territory_name);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, territory_name);
            // For example, auth_type 0 with encrypt_level 1 appends " none export" after the
            // quoted name.
            buf.append(" " + auth_strings[auth_type]);
            buf.append(" " + encrypt_strings[encrypt_level]);
            buf.append("\n");

            int req_id = sendWithReconnect("gw.setsec", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9061, 1450);
            else if (reply.reply_type != 2) {
                if (reply.reply_type == 1) {
                    if (reply.err_code == 208)
                        throw new BrokerNotInTerritoryException(9062, 1680);
                    else if (reply.err_code == 81)
                        throw new BrokerSecurityException(9063, 1443);
                    else if (reply.err_code == 44)
                        throw new BrokerUnknownTerritoryException(9064, 1721, territory_name);
                    else if (reply.err_code == 219)
                        throw new BrokerUnknownTerritoryException(9129, 1721, territory_name);
                    else if (reply.err_code == 13)
                        throw new BrokerNoPermissionException(9065, 1382);
                    else defaultBrokerException(9066, reply);
                }
                else defaultBrokerException(9067, null);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setTerritoryGatewaySecurity");
            throw ex;
        }
    }

    public BrokerAccessControlList getTerritoryGatewayACL(String territory_name) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9068, 1230);
            if (territory_name == null)
                throw new BrokerNullParameterException(9069, 1400, "territory_name");
            // As in setTerritoryGatewaySecurity, a non-printable name fails locally as an unknown
            // territory.
            if (!BrokerPacked.isPrintable(territory_name))
                throw new BrokerUnknownTerritoryException(9070, 1721, territory_name);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, territory_name);
            buf.append("\n");

            int req_id = sendWithReconnect("gw.getacl", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(9071, 1450);
            else if (reply.reply_type == 2) {
                // The whole reply string is the serialized ACL for that gateway.
                return BrokerAccessControlList.createFromString(reply.reply_string);
            }
            else if (reply.reply_type == 1) {
                if (reply.err_code == 208)
                    throw new BrokerNotInTerritoryException(9072, 1680);
                else if (reply.err_code == 44)
                    throw new BrokerUnknownTerritoryException(9073, 1721, territory_name);
                else if (reply.err_code == 219)
                    throw new BrokerUnknownTerritoryException(9130, 1721, territory_name);
                else if (reply.err_code == 81)
                    throw new BrokerSecurityException(9074, 1443);
                else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9075, 1382);
                else defaultBrokerException(9076, reply);
            }
            else defaultBrokerException(9077, null);
            // Reached only if defaultBrokerException returns without throwing.
            return null;
        }
        catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getTerritoryGatewayACL");
            throw ex;
        }
    }

  /**
   * Extension of the <code>BrokerClient</code> that includes methods for
   * network administration operations.
   * <p>
   * Host strings may carry an optional port number, which is appended to
   * the hostname using a colon as a separator.
   *
   * @see COM.velderia.api.client.BrokerClient
   */

    /**
     * Set the GatewayACL for the named territory.
     *
     * @param territory_name The name of the territory to modify.
     * @param acl The new access-control list for the territory,
     * which may contain at most one user name and one authentication
     * name.
     * @exception BrokerException If there is an error.
     */
    public void setTerritoryGatewayACL(String territory_name,
    	BrokerAccessControlList acl)
    	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(9078,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(9079,
		    1400, "territory_name");
	    }

	    // access control list must be non-null
	    if (acl == null)
	    {
		throw new BrokerNullParameterException(9080,
		    1400, "acl");
	    }

	    // test that the territory name has no unprintable characters
	    if (!BrokerPacked.isPrintable(territory_name))
	    {
		throw new BrokerUnknownTerritoryException(9081,
		    1721, territory_name);
	    }

	    // access control list may contain at most one user name and
	    // one auth name
	    if ((acl.getUserNames().length > 1) ||
		(acl.getAuthNames().length > 1))
	    {
		throw new BrokerOutOfRangeException(9082,
		    3432);
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(" ");
 	    BrokerClient.appendQuoted(buf, territory_name);
	    acl.appendString(buf);
	    buf.append("\n");

	    int req_id = sendWithReconnect("gw.setacl", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(9083,
		    1450);
	    }

	    // Type 2 is success and type 1 is an error carrying err_code. Any other type goes to
	    // defaultBrokerException without the reply.
	    if (reply.reply_type != 2)
	    {
		if (reply.reply_type == 1)
		{
		    if (reply.err_code == 208)
		    {
			throw new BrokerNotInTerritoryException(9084,
			    1680);
		    }
		    else if (reply.err_code == 44)
		    {
			// Codes 44 and 219 both map to an unknown territory.
			throw new BrokerUnknownTerritoryException(9085,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 219)
		    {
			throw new BrokerUnknownTerritoryException(9131,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 31)
		    {
			throw new BrokerInvalidAccessListException(9086,
			    1580);
		    }
		    else if (reply.err_code == 81)
		    {
			throw new BrokerSecurityException(9087,
			    1443);
		    }
		    else if (reply.err_code == 13)
		    {
			throw new BrokerNoPermissionException(9088,
			    1382);
		    }

		    defaultBrokerException(9089, reply);
		}
		else
		{
		    defaultBrokerException(9090, null);
		}
	    }
	}
	catch (BrokerException ex)
	{
	    // Every BrokerException thrown in this method, including the argument checks, is tagged
	    // with the method name before it is rethrown.
	    ex.tag("BrokerAdminClient.setTerritoryGatewayACL");
	    throw ex;
	}
    }

    /**
     * Get the shared event types for a territory.
     *
     * @param territory_name The name of the territory to query.
     * @return An array of event type information.
     * @exception BrokerException If there is an error.
     */
    public BrokerSharedEventTypeInfo[] getTerritoryGatewaySharedEventTypes(
	String territory_name)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8915,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8916,
		    1400, "territory_name");
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append('\n');

	    // send request to broker, get a reply
	    int req_id = sendWithReconnect("gw.getperm", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8917,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
		BrokerSharedEventTypeInfo[] infos;

		// The reply begins with the entry count. Each entry then has a quoted name, a quoted
		// permission string and, from version 1 on, a quoted filter.
		int pos = 0;
		int end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
    		int size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		pos = end + 1;

		infos = new BrokerSharedEventTypeInfo[size];
		for (int i = 0; i < size; i++)
		{
		    infos[i] = new BrokerSharedEventTypeInfo();

		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    infos[i].event_type_name = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String perm = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    // Each permission is a letter in the string. For example, "is" gives publish and
		    // synchronized but not subscribe.
		    infos[i].accept_publish = perm.indexOf('i') >= 0;
		    infos[i].accept_subscribe = perm.indexOf('o') >= 0;
		    infos[i].is_synchronized = perm.indexOf('s') >= 0;

		    if (getBrokerVersionNumber() >= 1)
		    {
			end = BrokerConnection.findQuotedStringEnd(
			    reply.reply_string, pos);
			infos[i].subscribe_filter = 
			    BrokerConnection.parseQuotedStringFromString(
			    reply.reply_string, pos);
			pos = end + 1;
		    }
		    else
		    {
			// Older brokers send no filter field, so callers get "" here and never null.
			infos[i].subscribe_filter = "";
		    }
		}

		return infos;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(8918,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(8919,
			1721, territory_name);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8920,
			1382);
		}

		defaultBrokerException(8921, reply);
	    }
	    else
	    {
		defaultBrokerException(8922, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getTerritoryGatewaySharedEventTypes");
	    throw ex;
	}
    }

    /**
     * Set the shared event types for a territory.  Subscribe filters
     * are not supported by the oldest broker version, and may only be
     * set for event types that accept subscriptions.
     *
     * @param territory_name The name of the territory to modify.
     * @param infos An array of event type information.
     * Null elements in the array are rejected.
     * @exception BrokerException If there is an error.
     */
    public void setTerritoryGatewaySharedEventTypes(String territory_name,
	BrokerSharedEventTypeInfo[] infos)
	throws BrokerException
    {
	try
	{
	    boolean is_version_31 = false;
	    int n_valid_filters = 0;

	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8923,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8924,
		    1400, "territory_name");
	    }

	    // info array must be non-null
	    if (infos == null)
	    {
		throw new BrokerNullParameterException(8925,
		    1400, "infos");
	    }

	    // Version 0 is the oldest broker, which has no subscribe filters.
	    if (getBrokerVersionNumber() == 0)
	    {
		is_version_31 = true;
	    }

	    // This pass skips null elements, which are rejected in the build loop below. All checks
	    // here still run before anything is sent to the broker.
	    for (int i = 0; i < infos.length; i++)
	    {
		if (infos[i] != null)
		{
		    // An empty filter counts the same as no filter, so it is accepted on the oldest broker
		    // and on entries that do not accept subscriptions.
		    if (infos[i].subscribe_filter != null &&
			infos[i].subscribe_filter.length() != 0)
		    {
			if (is_version_31)
			{
			    throw new BrokerIncompatibleVersionException(9294,
				1206);
			}
			if (!infos[i].accept_subscribe)
			{
			    throw new BrokerOutOfRangeException(9345,
				3433);
			}
		    }
		    // Every subscribing entry is counted, even one with an empty or null filter, and it is
		    // later sent with "" as its filter. On the oldest broker nothing is counted, so the
		    // filter request is never sent there.
		    if (!is_version_31 && infos[i].accept_subscribe)
		    {
			n_valid_filters++;
		    }
		}
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);

	    for (int i = 0; i < infos.length; i++)
	    {
		if (infos[i] == null)
		{
		    throw new BrokerNullParameterException(8926,
			1400,
			"infos[" + i + "]");
		}

		String et_name = infos[i].event_type_name;

		if (et_name == null)
		{
		    throw new BrokerNullParameterException(8927,
			1400,
			"infos[" + i + "].event_type_name");
		}

		// bad event type names do not cause client errors
		if (!BrokerPacked.isValidEventString(et_name))
		{
		    // An invalid name is replaced rather than rejected, so the broker reports the error
		    // instead of the client. Names are written unquoted.
		    et_name = "0bad";
		}

		buf.append(' ');
		buf.append(et_name);

		// Only accept_publish and accept_subscribe are encoded here. For example, publish-only
		// gives " -i" and neither gives " -".
		if (infos[i].accept_publish && infos[i].accept_subscribe)
		{
		    buf.append(" -io");
		}
		else if (infos[i].accept_publish)
		{
		    buf.append(" -i");
		}
		else if (infos[i].accept_subscribe)
		{
		    buf.append(" -o");
		}
		else
		{
		    buf.append(" -");
		}
	    }
	    buf.append('\n');

	    int req_id = sendWithReconnect("gw.setperm", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8928,
		    1450);
	    }

	    if (reply.reply_type != 2)
	    {
		if (reply.reply_type == 1)
		{
		    if (reply.err_code == 208)
		    {
			throw new BrokerNotInTerritoryException(8929,
			    1680);
		    }
		    else if (reply.err_code == 219)
		    {
			throw new BrokerUnknownTerritoryException(8930,
			    1721,
			    territory_name);
		    }
		    else if (reply.err_code == 221 ||
			reply.err_code == 228)
		    {
			// Codes 221 and 228 carry a numeric sub-code, then an optional quoted value. If the
			// value cannot be parsed, err_value stays "" and the sub-code alone selects the
			// exception.
			int end = BrokerConnection.findNumericParamEnd(
			    reply.reply_string, 0);
    			int err_code = BrokerConnection.parseNumberFromString(
			    reply.reply_string, 0, end);
			String err_value = "";

			try
			{
    			    err_value = BrokerConnection.parseQuotedStringFromString(
				reply.reply_string, end);
			}
			catch (Exception ex)
			{
			}

			// Sub-code 53 means different things depending on the outer code: 221 gives an unknown
			// event type and 228 gives an invalid type definition.
			if (err_code == 53)
			{
			    if (reply.err_code == 221)
			    {
				throw new BrokerUnknownEventTypeException(8931,
				    1490,
				    err_value);
			    }
			    else
			    {
				// Event string type definition illegal
				throw new BrokerInvalidTypeDefException(8933,
				    1357, err_value);
			    }
			}
			else if (err_code == 63)
			{
			    throw new BrokerOutOfRangeException(8932,
				2429,
				err_value);
			}
			else if (err_code == 223)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8934,
				1358, err_value);
			}
			else if (err_code == 224)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8935,
				1359, err_value);
			}
			else if (err_code == 231)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(9656,
				2356, err_value);
			}
			else if (err_code == 225)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8936,
				2350, err_value);
			}
			else if (err_code == 226)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8937,
				2351, err_value);
			}
			else if (err_code == 227)
			{
			    // Throw a type error
			    throw new BrokerInvalidTypeDefException(8938,
				2352, err_value);
			}
			else
			{
			    // Throw a generic error

			    throw new BrokerFailureException(8939,
				2010, 0, reply.reply_string);
			}
		    }
		    else if (reply.err_code == 222)
		    {
			throw new BrokerNotRunningException(8940,
			    1023);
		    }
		    else if (reply.err_code == 13)
		    {
			throw new BrokerNoPermissionException(8941,
			    1382);
		    }

		    defaultBrokerException(8942, reply);
		}
		else
		{
		    defaultBrokerException(8943, null);
		}
	    }

	    // Zero when the broker is the oldest version or no entry accepts subscriptions. Only the
	    // permission request is sent then.
	    if (n_valid_filters == 0)
	    {
		return;
	    }

	    buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append(' ');
	    buf.append(n_valid_filters);

	    // The loop stops once n_valid_filters entries are written, so the count sent above always
	    // matches the number of name and filter pairs that follow.
	    for (int i = 0; 
		i < infos.length && n_valid_filters > 0;
		i++)
	    {
		// No null check is needed here: the build loop above throws on any null element before the
		// first request is sent, so every entry is non-null by now.
		if (infos[i].accept_subscribe)
		{
		    String et_name = infos[i].event_type_name;

		    // bad event type names do not cause client errors
		    if (!BrokerPacked.isValidEventString(et_name))
		    {
			et_name = "0bad";
		    }

		    buf.append(' ');
		    buf.append(et_name);

		    String sub_filter = infos[i].subscribe_filter;
		    if (sub_filter == null)
		    {
			sub_filter = "";
		    }

		    buf.append(' ');
		    BrokerClient.appendQuoted(buf, sub_filter);

		    n_valid_filters--;
		}
	    }
	    buf.append('\n');

	    req_id = sendWithReconnect("gw.setetfilt", buf.toString(), null);
	    reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(9295,
		    1450);
	    }
	    if (reply.reply_type == 2)
	    {
		return;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(9296,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(9297,
			1721, territory_name);
		}
		else if (reply.err_code == 42)
		{
		    // A code 42 reply holds a number that is read only to move past it, then a number used
		    // as an index into infos, then a quoted keyword naming the failure.
		    int end = 0;
		    int pos = 0;

		    end = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    BrokerConnection.parseNumberFromString(
			reply.reply_string, pos, end);
		    pos = end + 1;
		    end = BrokerConnection.findNumericParamEnd(
			reply.reply_string, pos);
		    int index = BrokerConnection.parseNumberFromString(
			reply.reply_string, pos, end);
		    // the broker counts only the subscribing entries it was sent
		    int n_sent = index;
		    index = -1;
		    for (int j = 0; j < infos.length && index < 0; j++)
		    {
			if (infos[j].accept_subscribe && n_sent-- == 0)
			{
			    index = j;
			}
		    }
		    pos = end + 1;
		    end = BrokerConnection.findQuotedStringEnd(
			reply.reply_string, pos);
		    String errinfo = 
			BrokerConnection.parseQuotedStringFromString(
			reply.reply_string, pos);
		    pos = end + 1;

		    if (index < 0)
		    {
			// not one of the sent entries; reported below
		    }
		    else if (errinfo.equals("etunknown"))
		    {
			throw new BrokerUnknownEventTypeException(9299,
			    1490,
			    infos[index].event_type_name);
		    }
		    else if (errinfo.equals("noperm"))
		    {
			throw new BrokerNoPermissionException(6058,
			    1377,
			    infos[index].event_type_name);
		    }
		    else if (errinfo.equals("badfilter"))
		    {
			// A null filter is reported as an empty string.
			if (infos[index].subscribe_filter == null)
			{
			    throw new BrokerInvalidSubscriptionException(9300,
				1310,
				"");
			}
			else
			{
			    throw new BrokerInvalidSubscriptionException(9301,
				1310,
				infos[index].subscribe_filter);
			}
		    }
		    else
		    {
			// Any keyword other than the three above is treated as success.
			return;
		    }
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(9302,
			1382);
		}

		defaultBrokerException(9303, reply);
	    }
	    else
	    {
		defaultBrokerException(9304, null);
	    }
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.setTerritoryGatewaySharedEventTypes");
	    throw ex;
	}
    }

    /**
     * Get the broker statistics for the named territory.
     *
     * @param territory_name The name of the territory to query.
     * @return Event containing requested statistics.
     * @exception BrokerException If there is an error.
     */
    public BrokerEvent getTerritoryGatewayStats(String territory_name)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(8907,
		    1230);
	    }

	    // territory name must be non-null
	    if (territory_name == null)
	    {
		throw new BrokerNullParameterException(8908,
		    1400, "territory_name");
	    }

	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, territory_name);
	    buf.append('\n');

	    // issue the query
	    int req_id = sendWithReconnect("gw.stats", buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(8909,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
	        // Statistics come back as binary data, not as the reply string.
	        return BrokerEvent.fromBinData(null, reply.data);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 208)
		{
		    throw new BrokerNotInTerritoryException(8910,
			1680);
		}
		else if (reply.err_code == 219)
		{
		    throw new BrokerUnknownTerritoryException(8911,
			1721, territory_name);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8912,
			1382);
		}

		defaultBrokerException(8913, reply);
	    }
	    else
	    {
		defaultBrokerException(8914, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getTerritoryGatewayStats");
	    throw ex;
	}
    }

    /**
     * Retrieve activity traces.
     *
     * @param last_seqn The trace sequence number sent with the request.
     * @param timeout The timeout interval, in milliseconds, to wait
     * for the reply.
     * @return The array of traces.
     * @exception BrokerException If there is an error.  
     */
    public BrokerTraceEvent[] getActivityTraces(
	int last_seqn, int timeout)
	throws BrokerException
    {
	try
	{
	    // client must be connected to E-Spaces Broker
	    if (!connected)
	    {
		throw new BrokerInvalidClientException(7873,
		    1230);
	    }

	    // build up request string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    buf.append(last_seqn);
	    buf.append('\n');

	    // issue the query
	    int req_id = sendWithNoReconnect("br.acttrace",
		buf.toString(), null);
	    BrokerReply reply = conn.getReply(sess_id, req_id, timeout);

	    if (reply == null)
	    {
		throw new BrokerTimeoutException(7874,
		    1450);
	    }

	    if (reply.reply_type == 2)
	    {
	        return BrokerTraceEvent.parseTraces(reply.reply_string);
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 101)
		{
		    throw new BrokerInterruptedException(8740,
			1210);
		}
		else if (reply.err_code == 13)
		{
		    throw new BrokerNoPermissionException(8166,
			1382);
		}

		defaultBrokerException(7875, reply);
	    }
	    else
	    {
		defaultBrokerException(7876, null);
	    }

	    return null;	// for compiler
	}
	catch (BrokerException ex)
	{
	    ex.tag("BrokerAdminClient.getActivityTraces");
	    throw ex;
	}
    }

    /**
     * Extract hostname from a string which might have a port number
     * appended.
     */
    static String getHostFromString(String broker_host)
    {
	try
	{
	    // For example, "hostA:7000" gives "hostA" and ":7000" gives "localhost".
	    int index = broker_host.indexOf(':');

	    if (index >= 0)
	    {
		String temp_name = broker_host.substring(0, index);
		if (temp_name.length() == 0)
		{
		    return "localhost";
		}
		else
		{
		    return temp_name;
		}
	    }
	}
	catch (Exception ex)
	{
	}

	// With no colon, the whole string is the host, and an empty string gives "localhost".
	if (broker_host.length() == 0)
	{
	    return "localhost";
	}
	else
	{
	    return broker_host;
	}
    }

    /**
     * Extract port number from a string which might have a port number
     * appended.
     */
    static int getPortFromString(String broker_host)
	throws BrokerException
    {
	try
	{
	    int index = broker_host.indexOf(':');

	    if (index >= 0)
	    {
		try
		{
		    String port_string = broker_host.substring(index + 1);
		    char[] port_chars = port_string.toCharArray();
		    // Only digits are accepted after the colon, so "hostA:7x" throws
		    // BrokerInvalidPortException.
		    for (int i = 0; i < port_chars.length; i++)
		    {
			if (!Character.isDigit(port_chars[i]))
			{
			    throw new BrokerInvalidPortException(8964,
				1661,
				port_string);
			}
		    }	
		    // An empty port ("hostA:") or one too large for an int makes parseInt throw. That
		    // exception is swallowed, so the default port is used.
		    return Integer.parseInt(port_string);
		}
		catch (BrokerException ex)
		{
		    // Rethrown so the invalid-port error is not swallowed by the generic catch below.
		    throw ex;
		}
		catch (Exception ex)
		{
		}
	    }
	}
	catch (Exception ex)
	{
	}
			
	// Also the result when there is no colon at all.
	return BrokerClient.default_port;
    }

    /**
     * Get a <code>BrokerClientQueueLock</code> interface for the
     * currently connected Broker and specified client queue.
     *
     * @param client_id The target client's identifier.
     * @return A new client queue lock.
     */
    public BrokerClientQueueLock getClientQueueLock(String client_id)
	throws BrokerException
    {
        // Queue locks need broker version 2 or later.
        if (getBrokerVersionNumber() < 2)
        {
            throw new BrokerIncompatibleVersionException(9375,
               1390);
        }

	return new BrokerClientQueueLock(this, client_id);
    }

    /**
     * Get a <code>BrokerQueueBrowser</code> interface for the queue
     * of the specified client on the currently connected Broker.
     *
     * @param client_id The target client's identifier.
     * @return A new queue browser, open on the client's queue.
     */
    public BrokerQueueBrowser createClientQueueBrowser(String client_id)
	throws BrokerException
    {
	return new BrokerClientQueueBrowser(this, client_id);
    }

    /**
     * Get a <code>BrokerLockedQueueBrowser</code> interface for the queue
     * of the specified client on the currently connected Broker. The queue
     * is locked until the browser is closed, so that it may be changed.
     *
     * @param client_id The target client's identifier.
     * @return A new locked queue browser, open on the client's queue.
     */
    public BrokerLockedQueueBrowser createLockedClientQueueBrowser(String client_id)
	throws BrokerException
    {
	return new BrokerLockedClientQueueBrowser(this, client_id);
    }

    /**
     * Get a <code>BrokerQueueBrowser</code> interface for the forward
     * queue of the currently connected Broker to the specified Broker.
     *
     * @param broker_name The name of the Broker the queue forwards to.
     * @return A new queue browser, open on the forward queue.
     */
    public BrokerQueueBrowser createForwardQueueBrowser(String broker_name)
	throws BrokerException
    {
	return new BrokerForwardQueueBrowser(this, broker_name);
    }

    /**
     * Get a <code>BrokerLockedQueueBrowser</code> interface for the forward
     * queue of the currently connected Broker to the specified Broker. The
     * queue is locked until the browser is closed, so that it may be changed.
     *
     * @param broker_name The name of the Broker the queue forwards to.
     * @return A new locked queue browser, open on the forward queue.
     */
    public BrokerLockedQueueBrowser createLockedForwardQueueBrowser(String broker_name)
	throws BrokerException
    {
	return new BrokerLockedForwardQueueBrowser(this, broker_name);
    }

    /**
     * Opens a browser on this broker's forward queue to the remote broker broker_name (see
     * BrokerClient.beginQueueBrowser); with lock the queue is also locked, so that it may be changed.
     */
    BrokerQueueBrowserInfo beginForwardQueueBrowser(String broker_name, boolean lock)
	throws BrokerException
    {
	return beginBrowser("-f", broker_name, lock, "BrokerAdminClient.beginForwardQueueBrowser");
    }
    protected BrokerClientQueueLockInfo acquireClientQueueLock(String target_id)
	throws BrokerException
    {
	int size = 0;
	int pos = 0;
	int end = 0;

	// client must be connected
	if (!connected)
	{
	    throw new BrokerInvalidClientException(9376,
		1230);
	}

	if (target_id == null)
	{
	    throw new BrokerNullParameterException(9377,
		1400,
		    "target_id");
	}

	try
	{
	    // build up call option string
	    StringBuffer buf = new StringBuffer();
	    buf.append(' ');
	    // The request asks for one lock, and the reply's leading count must be 1 or the lock is
	    // treated as failed.
	    buf.append(1);
	    buf.append(' ');
	    BrokerClient.appendQuoted(buf, target_id);
	    buf.append('\n');

	    // send the request to the broker, get reply
	    int req_id = sendWithReconnect("cl.qlock",
		buf.toString(), null);
	    BrokerReply reply =
		conn.getReply(sess_id, req_id, default_timeout);

	    // no reply within the timeout
	    if (reply == null)
	    {
		throw new BrokerTimeoutException(6059,
		    1450);
	    }

	    // parse the lock information
	    if (reply.reply_type == 2)
	    {
		// The reply fields come in this order: count, lock id, quoted target id, quoted admin id,
		// session id, lock time.
		BrokerClientQueueLockInfo locked_queue_info = new BrokerClientQueueLockInfo();
		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		if (size != 1)
		{
		    throw new BrokerClientQueueLockException(9379,
			1723);
		}

		pos = end + 1;
		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		size = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		locked_queue_info.lock_id = size;
		pos = end + 1;

		end = BrokerConnection.findQuotedStringEnd(
		    reply.reply_string, pos);
		locked_queue_info.target_id = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, pos);
		pos = end + 1;

		end = BrokerConnection.findQuotedStringEnd(
		    reply.reply_string, pos);
		locked_queue_info.admin_id = BrokerConnection.parseQuotedStringFromString(
		    reply.reply_string, pos);
		pos = end + 1;

		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		locked_queue_info.session_id = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);
		pos = end + 1;

		end = BrokerConnection.findNumericParamEnd(
		    reply.reply_string, pos);
		locked_queue_info.lock_time = BrokerConnection.parseNumberFromString(
		    reply.reply_string, pos, end);

		return locked_queue_info;
	    }
	    else if (reply.reply_type == 1)
	    {
		if (reply.err_code == 12)
		{
		    throw new BrokerFailureException(9380,
			1012);
		}
		else if (reply.err_code == 46)
		{
		    throw new BrokerUnknownClientIdException(9381,
		        1480, target_id);
		}
		else if (reply.err_code == 405)
		{
		    throw new BrokerClientQueueLockException(9382,
			1724);
		}
		else if (reply.err_code == 409)
		{
		    throw new BrokerClientQueueLockException(9383,
			1723);
		}
		else if (reply.err_code == 407)
		{
		    throw new BrokerClientQueueLockException(9384,
			1725);
		}

		defaultBrokerException(9385, reply);
	    }
	    else
	    {
		defaultBrokerException(9386, null);
	    }
	}
	catch (BrokerException ex)
	{
	    // Unlike the public methods, exceptions here are rethrown without a tag. The connection
	    // and null checks are outside the try.
	    throw ex;
	}

	return null;	// for compiler
    }

  /**
   * Administrative client operations on client queues and client groups. Each method first checks
   * `connected` and its arguments, then sends a single request through `sendWithReconnect` and waits
   * up to `default_timeout` for the reply. A `reply_type` of 2 carries the result and 1 carries an
   * `err_code`. Any other type goes to `defaultBrokerException` with no reply attached.
   */

	protected BrokerClientQueueLockInfo[] acquireClientQueueLocks(String[] target_id)
		throws BrokerException {

		// The connection state is checked before the arguments, so a disconnected client always
		// gets `BrokerInvalidClientException`.
		if (!connected) {
			throw new BrokerInvalidClientException(9387, 1230);
		}

		if (target_id == null) {
			throw new BrokerNullParameterException(9388, 1400, "targe_id");
		}

		try {
			StringBuffer buf = new StringBuffer(" " + target_id.length);
			for (int i = 0; i < target_id.length; i++) {
				buf.append(' ');
				BrokerClient.appendQuoted(buf, target_id[i]);
			}
			buf.append('\n');

			int req_id  = sendWithReconnect("cl.qlock", buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

			if (reply == null) {
				throw new BrokerTimeoutException(9389, 1450);
			}

			int end = 0, pos = 0, size = 0;
			if (reply.reply_type == 2) {
				// lock-id-list ::= count reply*
				// reply ::= lock_id target-id admin-id sess-id locktime
				// assigns parameters in order to the array
				end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
				// The reply opens with the lock count. `pos = end + 1` then skips the separator
				// after each field.
				size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
				pos = end + 1;
				BrokerClientQueueLockInfo[] locked_queues_info = new BrokerClientQueueLockInfo[size];

				for (int i = 0; i < size; i++) {
					locked_queues_info[i] = new BrokerClientQueueLockInfo();
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].lock_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					locked_queues_info[i].target_id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
					locked_queues_info[i].admin_id = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].session_id = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
					locked_queues_info[i].lock_time = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
				}
				return locked_queues_info;
			}

			else if (reply.reply_type == 1) {
				if (reply.err_code == 12) {
					throw new BrokerFailureException(9390, 1012);
				}
				else if (reply.err_code == 46) {
					throw new BrokerUnknownClientIdException(9391, 1480, "client_id");
				}
				else if (reply.err_code == 405) {
					throw new BrokerClientQueueLockException(9392, 1724);
				}
				else if (reply.err_code == 409) {
					throw new BrokerClientQueueLockException(9393, 1723);
				}
				else if (reply.err_code == 407) {
					throw new BrokerClientQueueLockException(9394, 1725);
				}
				else {
					defaultBrokerException(9395, reply);
				}
			}else {
				defaultBrokerException(9396, null);
			}
		}catch (BrokerException ex) {
			throw ex;
		}
		// Reached only if `defaultBrokerException` returns instead of throwing.
		return null;
	}

 protected void releaseClientQueueLock(int lock_id)
    throws BrokerException {
    if (!connected) {
      throw new BrokerInvalidClientException(9397, 1230);
    }

    if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9398, 1733,
					  "lock_id");
    }

    try {
      // qunlock-request ::= END
      //                     lock_id_count  lock_id
      StringBuffer buf = new StringBuffer();
      // The count is fixed at 1 for a single lock; lock 42 is sent as " 1 42\n".
      buf.append(" 1 " + lock_id + "\n");

      int req_id  = sendWithReconnect("cl.qunlock", buf.toString(), null);
      event_req_id = req_id;
      sess_id = sess_id;
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(9399, 1450);
      }
      else if(reply.reply_type == 2) {
	return;
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 403) {
	  throw new BrokerClientQueueLockException(6060, 1728);
	}
	else {
		defaultBrokerException(9401, reply);
	}
      }
      else {
		defaultBrokerException(9402, null);
      }
    } catch(BrokerException ex) {
      throw ex;
    }
  }

  protected void releaseClientQueueLock(int[] lock_ids)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(6061, 1230);
    }

    // A null array fails here with `NullPointerException`; only an empty array gets the broker
    // exception.
    if(lock_ids.length == 0) {
      throw new BrokerNullParameterException(6062, 1400,
					     "lock_ids");
    }

    try {
      // qunlock-request ::= END
      //                     lock_id_count  lock_id
      StringBuffer buf = new StringBuffer();
      // The count comes first, then each id followed by a space. For example, {3, 5} becomes " 2 3
      // 5 " before the closing newline.
      buf.append (" " + lock_ids.length + " ");

      for(int i = 0; i < lock_ids.length; i++) {
	buf.append(lock_ids[i]);
	buf.append(" ");
      }
      buf.append("\n");

      int req_id  = sendWithReconnect("cl.qunlock", buf.toString(), null);
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(9405, 1450);
      }
      else if(reply.reply_type == 2) {
	return;
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 403) {
	  throw new BrokerClientQueueLockException(9406, 1728);
	}
	defaultBrokerException(9407, reply);
      }
 else 
		defaultBrokerException(9408, null);
    } catch(BrokerException ex) {
      throw ex;
    }
  }

  protected BrokerEvent[] peekEventsFromQueue(int lock_id,
					   int from_index,
					   int max_events,
					   int msecs)
    throws BrokerException {
    long recv_seqn = 0;
    long temp_seqn = 0;

    if(!connected) {
      throw new BrokerInvalidClientException(6063, 1230);
    }
    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(6064, 1733);
    }
    if(from_index < 0) {
      throw new BrokerOutOfRangeException(6065, 1726);
    }
    if(max_events <= 0) {
      throw new BrokerOutOfRangeException(6066, 1731);
    }
    // `msecs` must be positive; zero or a negative value is reported as a null-parameter error
    // rather than out of range.
    if(msecs <= 0) {
      throw new BrokerNullParameterException(6067, 1400,
					     "msecs");
    }

    int req_id;
    try {

      // qpeek-request ::= END lock_id from_index max_events
      StringBuffer buf = new StringBuffer();
      // The qpeek request carries three space-separated numbers: lock id, start index and maximum
      // count.
      buf.append(" " + lock_id + " " + 
		 from_index + " " + max_events + "\n");

      req_id = sendWithReconnect("cl.qpeek", buf.toString (), null);
      event_req_id = req_id;
      BrokerReply r;
      int count = 0;

      //  event-list ::= END count event*
      BrokerEvent[] events = new BrokerEvent[max_events];
      long time = System.currentTimeMillis ();
      r = conn.getSessionEvent(sess_id, msecs);
      // Only the first wait turns a missing event into a timeout, so a successful call always
      // returns at least one event. Later waits that come back empty simply end the loop.
      if(r == null) {
	throw new BrokerTimeoutException(6068, 1450);
      }
      
      r.parseEvent(null,getBrokerVersionNumber());
      events[count] = r.event;

      recv_seqn = r.event.getReceiptSequenceNumber();

      count++;	  

      // A `count` of 0 on the first event means the broker has nothing more to send. Forcing
      // `max_events` to 1 keeps the loop below from running at all.
      if (r.count == 0) {
        max_events = 1; // to avoid looping more
        req_id = 0;
      }
      // `msecs` is always positive here because of the check above. The remaining budget shrinks
      // by the time already spent: with 5000 ms and a first wait of 1200 ms, 3800 ms remain for
      // the loop.
      if (msecs >= 0) {
	int time_diff =  (int) (System.currentTimeMillis () - time);
	if (time_diff >= msecs) {
	  msecs = 0;
	} else {
	  msecs -= time_diff;
	}
      }	  

      // The loop stops at `max_events`, on the first empty wait, when the broker reports no more
      // events, or when the time budget runs out. The event that used up the budget is still
      // counted.
      while (count < max_events) {
	time = System.currentTimeMillis ();
	r = conn.getSessionEvent(sess_id, msecs);
	if(r == null) break;

	r.parseEvent(null,getBrokerVersionNumber());
	events[count] = r.event;

        temp_seqn = r.event.getReceiptSequenceNumber();
        if (temp_seqn > recv_seqn) {
          recv_seqn = temp_seqn;
        }

	count++;
        if (r.count == 0) {
          req_id = 0;
          break; // no more events
        }

	if (msecs >= 0) {
	  int time_diff = (int)(System.currentTimeMillis () - time);
	  if (time_diff >= msecs) break;
      	  msecs -= time_diff;
	}
      } // end of while loop
      // The buffer was sized for `max_events`, so it is trimmed to the events actually received.
      // For example, with `max_events` 10 and three events received, the result has length 3.
      BrokerEvent[] e = new BrokerEvent[count];
      System.arraycopy(events,0,e,0,count);
      return e;

    } catch (BrokerException ex) {
	if(ex instanceof BrokerConnectionClosedException)req_id = 0;
     
	throw ex;
    }  // end of try block
  }

  protected int deleteEventsFromQueue(int lock_id,
				      int from_index,
				      int num_events)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(6069, 1230);
    }

    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(6070, 1733);
    }

    if(from_index < 0) {
      throw new BrokerOutOfRangeException(6071, 1726);
    }

    if(num_events <= 0) {
      throw new BrokerOutOfRangeException(6072, 1731);
    }

    try {
      // qdelete-request ::= END lock_id from_index num_events
      StringBuffer buf = new StringBuffer();
      buf.append(" " + lock_id + " " + from_index + " " + num_events + "\n");
      int req_id = sendWithReconnect("cl.qdelete", buf.toString (), null);
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);

      if(reply == null) {
	throw new BrokerTimeoutException(6073, 1450);
      }
      else if(reply.reply_type == 2) {
 	// A successful delete reply begins with a single number, which is returned to the caller.
 	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
  	return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
      }
      else if(reply.reply_type == 1) {
	if(reply.err_code == 46) {
	  throw new BrokerUnknownClientIdException(6074, 1480,
						   "client_id");
	}
	else if(reply.err_code == 405) {
	  throw new BrokerClientQueueLockException(6075, 1724);
	}
	else if(reply.err_code == 409) {
	  throw new BrokerClientQueueLockException(6076, 1723);
	}
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(6077, 1725);
	}
	else {
	  defaultBrokerException(9425, reply);
	}
      }
	  else
		defaultBrokerException(9426, null);

    } catch (BrokerException ex) {
		// The method name is attached to the exception before it is rethrown unchanged.
		ex.tag("BrokerAdminClient.deleteEventsFromQueue");      
      throw ex;
    }
    // Reached only if `defaultBrokerException` returns instead of throwing.
    return 0;
  }

  protected void insertEventsInQueue(int lock_id,
				     int at_index,
				     BrokerEvent[] events)
    throws BrokerException {

    if(!connected) {
      throw new BrokerInvalidClientException(9427, 1230);
    }
    if(lock_id < 0) {
      throw new BrokerOutOfRangeException(9428, 1733);
    }
    if(at_index < 0) {
      throw new BrokerOutOfRangeException(9429, 1726);
    }
    
    if(events.length == 0) {
      throw new BrokerNullParameterException(9430, 1400,
					     "events");
    }

    try {
      byte data_array[][] = new byte[events.length][];
      int total_size = 0;
      int i = 0;

      // Each event is serialized exactly once here, and its length is added into `total_size`. The
      // header and the binary bodies must agree on both order and size.
      for(i =0; i < events.length; i++) {
	data_array[i] = events[i].toBinData();
	total_size += data_array[i].length;
      }
      
      StringBuffer buf = new StringBuffer();
      // The header starts with "." and the total byte length of all serialized events, whose
      // bodies travel separately in `data_array`. For example, two events of 10 and 30 bytes give
      // ".40".
      buf.append("." + total_size);

      buf.append(" " + lock_id + " " + at_index + " " + events.length + "");
      
      for(i =0; i < events.length; i++) {
	// One type name and byte length is appended per event, in the same order as `data_array`. With
	// lock 7, index 0 and the events above, the header reads ".40 7 0 2 A 10 B 30".
	buf.append(" " + events[i].getTypeName() + " " + data_array[i].length);
      }
      
      buf.append("       \n"); //add dummy space for now

      int req_id  = sendWithReconnectArray("cl.qinsert", buf.toString (), data_array );
      BrokerReply reply = conn.getReply(sess_id,
					req_id,
					default_timeout);
      if(reply == null) {
	throw new BrokerTimeoutException(9436, 1450);
      }
      else if(reply.reply_type == 2) {
	return; //success.
      }
      else if(reply.reply_type == 1) {

	if(reply.err_code == 46) {
	  throw new BrokerUnknownClientIdException(9431, 1480,
						   "client_id");
	}
	else if(reply.err_code == 405) {
	  throw new BrokerClientQueueLockException(9432, 1724);
	}
	else if(reply.err_code == 409) {
	  throw new BrokerClientQueueLockException(9433, 1723);
	}
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(9434, 1725);
	}
	else if(reply.err_code == 13) {
	  throw new BrokerClientQueueLockException(6078, 1735);
	}
	else {
		defaultBrokerException(9435, reply);
	}
      }
	  else
		defaultBrokerException(9436, null);

    } catch (BrokerException ex) {
      ex.tag("BrokerAdminClient.insert-events-in-queue");
      throw ex;
    }
  }

  protected void setClientQueueFilter(int lock_id, String event_name, 
                                    String filter_expr)
    throws BrokerException 
    
  {
    if(!connected) {
      throw new BrokerInvalidClientException(9437, 1230);
    }

    if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9438, 1733);
    }

    StringBuffer buf = new StringBuffer();
    buf.append(" " + lock_id + " " + 1 + " "); // 1 means only one filter in this admin packet
    buf.append(event_name);
    buf.append(" ");
    BrokerClient.appendQuoted(buf, filter_expr);
    buf.append("\n"); 

    int req_id  = sendWithReconnect("cl.qsetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9439, 1450);
    }
 
    else if( reply.reply_type != 2) {

      if(reply.reply_type == 1) {
	if(reply.err_code == 12) {
       throw new BrokerFailureException(9440, 1012);

      }
	else if(reply.err_code == 44) {
	  throw new BrokerClientQueueLockException(9441, 1729);

      }
	else if(reply.err_code == 410) {
	  throw new BrokerClientQueueLockException(9442, 1727);
	}
	else if(reply.err_code == 43) { // could be inval name or filter
	  throw new BrokerUnknownEventTypeException(9443, 1490, event_name);
	}
	else {  
	  defaultBrokerException(9444, reply);
	}
      } 
	  else
		defaultBrokerException(9445, null);
      
    }
  }

/**
 * Apply one or more filters to a client's queue.
 * @param lock_id  The lock_id of the target client queue
 */
protected void setClientQueueFilters(int lock_id, BrokerFilter[] filters)
throws BrokerException { 

  if(!connected) {
      throw new BrokerInvalidClientException(9446, 1230);
  }

  if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9447, 1733);
   }
  try {
    StringBuffer buf = new StringBuffer();

    // The lock id and filter count come first, then each filter's type name and quoted filter
    // string. An empty array sends " 7 0\n" for lock 7.
    buf.append(" " + lock_id + " " + filters.length); 
	for (int i = 0; i < filters.length; i++) {
		buf.append(" ");
		buf.append(filters[i].getEventTypeName()); 	
		buf.append(" ");
		BrokerClient.appendQuoted(buf, filters[i].getFilterString());
	}
    buf.append("\n"); 

    int req_id  = sendWithReconnect("cl.qsetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9448, 1450);
    }
 
    else if( reply.reply_type != 2) {
		if(reply.reply_type == 1) {
		  
			if(reply.err_code == 12) {
			   throw new BrokerFailureException(9449, 1012);
			
			}
			else if(reply.err_code == 44) {
			  throw new BrokerClientQueueLockException(9450, 1163);
	  
		  }
			else if(reply.err_code == 410) {
			  throw new BrokerClientQueueLockException(9451, 1727);
			}
			else if(reply.err_code == 43) { 
			  throw new BrokerUnknownEventTypeException(9452, 1490, " ");
			}
			else {  
			  defaultBrokerException(9453, reply);
			}
		} else
		defaultBrokerException(9454, null);
	}
  } catch(BrokerException ex) {  
      ex.tag("BrokerAdminClient.setClientQueueFilters");
      throw ex;
  }
}

/**
 * Get the set of filters applied to a client's queue.
 * @param lock_id   The lock_id of the target client queue
 * @return          An array of BrokerFilter objects.
 */
protected BrokerFilter[] getClientQueueFilter(int lock_id)
throws BrokerException {  
  if(!connected) {
      throw new BrokerInvalidClientException(9455, 1230);
  }

  if (lock_id < 0) {
      throw new BrokerOutOfRangeException(9456, 1733);
  }

  try {  
    StringBuffer buf = new StringBuffer();

    buf.append(" " + lock_id + "\n"); 

    int req_id  = sendWithReconnect("cl.qgetfilter",buf.toString(), null);
    BrokerReply reply = conn.getReply(sess_id,
				      req_id,
				      default_timeout);
    if(reply == null) {
      throw new BrokerTimeoutException(9457, 1450);
    }
 
    else if(reply.reply_type == 2) {
	int pos = 0;
	String event_type_name = null;
	String filter = null;
	int end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
    int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
	 pos = end + 1;
    BrokerFilter[] filters = new BrokerFilter[size];

    // After the count, each filter is a pair of quoted strings: event type name, then filter
    // expression.
    for(int i = 0; i < size; i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			event_type_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end + 1;
			end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
			filter = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
			pos = end + 1;
			filters[i] = new BrokerFilter(this, event_type_name, filter);
    }
	return filters;
    }
    
    else if(reply.reply_type == 1) {
      defaultBrokerException(9458, reply);
    }
 
    else
	defaultBrokerException(9459, null);
  
  } catch(BrokerException ex) {  
      ex.tag("BrokerAdminClient.getClientQueueFilters");
      throw ex;
  }
  // Reached only if `defaultBrokerException` returns instead of throwing.
  return null;
}

  public String[] getClientGroupLogPublishList(String client_group_name) throws BrokerException {
		try {
			
			// The version check runs before the connection and argument checks, so an old broker
			// is reported first even for a disconnected client or a null name.
			if(getBrokerVersionNumber() < 2) {
				//then don't allow it
				throw new BrokerIncompatibleVersionException(9460, 1390);
			}
			if (!connected) {
				throw new BrokerInvalidClientException(6079, 1230);
			}
			if (client_group_name == null) {
				throw new BrokerNullParameterException(6080, 1400, "client_group_name");
			}
			// A non-printable group name is never sent and is reported as an unknown client group.
			if (!BrokerPacked.isPrintable(client_group_name)) {
				throw new BrokerUnknownClientGroupException(6081, 1471, client_group_name);
			}
			
			// reverse of set_client_group_log_publish_list
			// 	cg.getlogpub-request ::= END cgname
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf,client_group_name);
			buf.append("\n");
			
			int req_id  = sendWithReconnect("cg.getlogpub", 
								   buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id,
			req_id,
								  default_timeout);
			if(reply == null) {
				throw new BrokerTimeoutException(6082, 1450);
			}
	     else if(reply.reply_type == 2) {
	     
				return parseNameList(reply.reply_string);
		 } else if(reply.reply_type == 1) {
				// unknown client group or no perm
				if(reply.err_code == 47) {
					throw new BrokerUnknownClientGroupException(6083, 1471, client_group_name);
		} else if(reply.err_code == 13) {
					throw new BrokerNoPermissionException(6084, 1382);
					
				} else {
					defaultBrokerException(7923, reply);
				}
				
			} else  // shouldn't get here
				defaultBrokerException(7924, null);
			
		} catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getClientGroupLogPublishList");
			throw ex;
		}
		
		// Reached only if `defaultBrokerException` returns instead of throwing.
		return null;
    }
    
  public void setClientGroupLogPublishList(String client_group_name, String[] event_type_names)
    throws BrokerException {
		
		try {
			
			// The version check takes precedence over all the other checks, exactly as in
			// `getClientGroupLogPublishList`.
			if(getBrokerVersionNumber() < 2) {
				//then don't allow it
				throw new BrokerIncompatibleVersionException(9461, 1390);
			}
			if (!connected) {
				throw new BrokerInvalidClientException(6085, 1230);
			}
			if (client_group_name == null) {
				throw new BrokerNullParameterException(6086, 1400, "client_group_name");
			}
			if (event_type_names == null) {
				throw new BrokerNullParameterException(6087, 1400, "event_type_names");
			}
			if (!BrokerPacked.isPrintable(client_group_name)) {
				throw new BrokerUnknownClientGroupException(6088, 1471, client_group_name);
			}

			// cg.setlogpub-request ::= END cgname [et_name]*
			// set name to cgname,  then the event type names
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf,client_group_name);
			// Every name is checked before anything is sent. The first null or invalid entry
			// aborts the call, and a null entry is named by its index. An empty array sends only
			// the group name.
			for (int i = 0; i < event_type_names.length; i++) {
				if (event_type_names[i] == null) 
					throw new BrokerNullParameterException(6089, 1400, "event_type_names[" + i + "]");
				if (!BrokerPacked.isValidEventString(event_type_names[i])) {
					throw new BrokerUnknownEventTypeException(6090, 1490, event_type_names[i]);
				}
				buf.append(" " + event_type_names[i]);
			}
			
			buf.append("\n");
			int req_id  = sendWithReconnect("cg.setlogpub",
											buf.toString(), null);
			BrokerReply reply = conn.getReply(sess_id,
			req_id,
				default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(6091, 1450);
			}
			
      else if(reply.reply_type == 2) {
				return;
			} else if (reply.reply_type == 1) {
				if(reply.err_code == 47 ) {
					throw new BrokerUnknownClientGroupException(6092, 1471, client_group_name);
		} else if(reply.err_code == 53) {
					// the reply string holds the unknown event type name
					String et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
				throw new BrokerUnknownEventTypeException(6093, 1490, et_name);
		} else if(reply.err_code == 13) {
					throw new BrokerNoPermissionException(6094, 1382);
				} else {
					defaultBrokerException(7931, reply);
				}
			} else  // shouldn't get here
				defaultBrokerException(7932, null);
			
		} catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.setClientGroupLogPublishList");
			throw ex;
		}

	} // end setClientGroupLogPublishList

/**
 * Returns a list of event names that generate log acknowledgements
 * for the specified client group.
 *
 * throws an exception if the name is null or client group doesn't exist
 * throws an exception if the client is not connected
 */
public String[] getClientGroupLogAcknowledgeList(String client_group_name) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		// Check Broker version
		if (getBrokerVersionNumber() < 2)
			throw new BrokerIncompatibleVersionException(9462, 1390);

		// check that we are connected
		if (!connected)
			throw new BrokerInvalidClientException(6095, 1230);

		// check that the client_group_name is not null
		if (client_group_name == null)
			throw new BrokerNullParameterException(6096, 1400, "client_group_name");

		// A name with non-printable characters is reported as an unknown client group without
		// asking the broker.
		if (! BrokerPacked.isPrintable(client_group_name)) {
			throw new BrokerUnknownClientGroupException(6097, 1471, client_group_name);
		}

		StringBuffer buf = new StringBuffer();

		// append the client group name
		buf.append(" ");
		appendQuoted(buf, client_group_name);

		buf.append("\n");
	
		req_id = sendWithReconnect("cg.getlogack", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6098, 1450);
		
		// Reply type 2 is success. Type 1 carries an err_code. Any other type goes to
		// defaultBrokerException with no reply.
		if (reply.reply_type == 2) {
			// return the list of event names 
			return parseNameList(reply.reply_string);

		} else if (reply.reply_type == 1) {

			if (reply.err_code == 47)
				throw new BrokerUnknownClientGroupException(6099, 1471, client_group_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6100, 1382);
			else
				defaultBrokerException(7923, reply);

		} else {
			defaultBrokerException(7924, null);
		}

		// Reached only if defaultBrokerException returns instead of throwing.
		return null;
	} catch (BrokerException ex) {
		// Add this method's name to the exception before passing it on.
		ex.tag("BrokerAdminClient.getClientGroupLogAcknowledgeList");
		throw ex;
	}
}

/**
 * Sets the log acknowledgment list for the client group. 
 *
 * Generates an exception if that client group does not exist 
 * 
 * Generates an exception if the client is invalid.
 */
public void setClientGroupLogAcknowledgeList(String client_group_name, String event_type_names[]) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		// Check Broker version
		if (getBrokerVersionNumber() < 2)
			throw new BrokerIncompatibleVersionException(9463, 1390);

		// check that we are connected
		if (!connected)
			throw new BrokerInvalidClientException(6101, 1230);

		// check that the client_group_name is not null
		if (client_group_name == null)
			throw new BrokerNullParameterException(6102, 1400, "client_group_name");

		// check that the event_type_names is not null
		if (event_type_names == null)
			throw new BrokerNullParameterException(6103, 1400, "event_type_names");

		// A name with non-printable characters is reported as an unknown client group before the
		// event names are checked.
		if (! BrokerPacked.isPrintable(client_group_name)) {
			throw new BrokerUnknownClientGroupException(6104, 1471, client_group_name);
		}

		StringBuffer buf = new StringBuffer();
		
		// append the client group name
		buf.append(" ");
		appendQuoted(buf, client_group_name);

		// Every name is checked before anything is sent, so one null or invalid entry rejects the
		// whole call. An empty array sends only the group name.
		for (int i = 0; i < event_type_names.length; i++) {
			if (event_type_names[i] == null)
				throw new BrokerNullParameterException(6105, 1400, "event_type_names[" + i + "]");
			else if (! BrokerPacked.isValidEventString(event_type_names[i]))
				throw new BrokerUnknownEventTypeException(6106, 1490, event_type_names[i]);

			// Event type names go out unquoted, separated by single spaces, after the quoted group
			// name.
			buf.append(" " + event_type_names[i]);
		}

		buf.append("\n");
	
		req_id = sendWithReconnect("cg.setlogack", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6107, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {

			if (reply.err_code == 47)
				throw new BrokerUnknownClientGroupException(6108, 1471, client_group_name);
			else if (reply.err_code == 53) {
				// On error 53 the reply string starts with the quoted name of the event type the
				// broker rejected.
				String et_name = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
				throw new BrokerUnknownEventTypeException(6109, 1490, et_name);
			} else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6110, 1382);
			else
				defaultBrokerException(7931, reply);

		} else {
			defaultBrokerException(7932, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setClientGroupLogAcknowledgeList");
		throw ex;
	}
}

// ----------------------------------------------------------------------
// Event logging - el
// ----------------------------------------------------------------------

/**
 * Returns an array of log events from the Event Logger.
 * <P>
 * The 'from_index' specifies the starting event number to fetch.
 * <P>
 * The 'max_events' specifies the maximum number of events to fetch.
 * <P>
 * 'msecs' sets a time limit for how long to wait 
 */
public BrokerEvent[] getLogEvents(int from_index, int max_events, int msecs)
		throws BrokerException {

	BrokerEvent events[];
	int count;
	int req_id = 1;
	long time;
	BrokerReply r;
	long recv_seqn = 0;
	long temp_seqn = 0;
	int time_diff;

	if (!connected)
		throw new BrokerInvalidClientException(9464, 1230);
	if (from_index < 0)
		throw new BrokerOutOfRangeException(9465, 1726);
	if (max_events == 0)
		throw new BrokerNullParameterException(9466, 1400, "max_events");
	if (msecs == 0)
		throw new BrokerNullParameterException(9467, 1400, "msecs");

	try {

		StringBuffer buf = new StringBuffer();

		// The request body is the start index and the maximum count, each preceded by a space.
		buf.append(" " + from_index + " " + max_events + "\n");
		req_id = sendWithReconnect("el.events", buf.toString(), null);

		event_req_id = req_id;
	
		// max_events must be positive here. Zero is rejected above, and a negative size makes this
		// allocation throw NegativeArraySizeException.
		events = new BrokerEvent[max_events];

		count = 0;

		time = System.currentTimeMillis();
		// The first event gets its own wait, so a missing first event is a timeout error. Missing
		// later events only end the batch early.
		r = conn.getSessionEvent(sess_id, msecs);

		if (r == null)
			throw new BrokerTimeoutException(9468, 1450);

		r.parseEvent(null, getBrokerVersionNumber());

		events[count] = r.event;
		recv_seqn = r.event.getReceiptSequenceNumber();
		
		count++;

		// r.count of 0 marks the last event for this request. With count already 1, setting
		// max_events to 1 keeps the loop from running.
		if (r.count == 0) {
			req_id = 0;	// got our reply
			max_events = 1;	// exit loop
		}

		// Only a non-negative budget is reduced by the time spent waiting. A negative msecs is
		// passed unchanged to every wait. For example, msecs 500 and a first wait of 120 ms leave
		// 380 ms for the rest of the batch.
		if (msecs >= 0) {
			// Take time away to simulate remaining time
			time_diff = (int)(System.currentTimeMillis() - time);

			// Clamp the budget to 0 instead of letting it go negative, because a negative msecs is
			// the case that is never reduced.
			if (time_diff >= msecs)
				msecs = 0;		// no more time
			else
				msecs -= time_diff;
		}

		while (count < max_events) {
			time = System.currentTimeMillis();
			r = conn.getSessionEvent(sess_id, msecs);

			if (r == null)
				break;

			r.parseEvent(null, getBrokerVersionNumber());

			events[count] = r.event;

			temp_seqn = r.event.getReceiptSequenceNumber();
			// recv_seqn keeps the highest receipt sequence number seen, not the one from the last
			// event.
			if (temp_seqn > recv_seqn) {
				recv_seqn = temp_seqn;
			}
		
			count++;

			if (r.count == 0) {
				req_id = 0;	// got our reply
				break;
			}

			// Inside the loop an exhausted budget ends the batch at once rather than making one
			// more wait with 0.
			if (msecs >= 0) { // break if past timeout
				time_diff = (int)(System.currentTimeMillis() - time);
				if (time_diff >= msecs)
					break;

				// Take time away to simulate remaining time
				msecs -= time_diff;
			}
		}

		// Trim the array to the events actually received, which may be fewer than max_events.
		BrokerEvent[] e = new BrokerEvent[count];
		System.arraycopy(events, 0, e, 0, count);
		return e;

	} catch (BrokerException ex) {
		if (ex instanceof BrokerConnectionClosedException)
			req_id = 0;

		throw ex;
	}
}

/**
 * Delete log events
 *
 * Delete the specified events from the log. Returns the number of events
 * deleted. Raises an exception on failure.
 */
public int deleteLogEvents(int from_index, int num_events) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9469, 1230);
	if (from_index < 0)
		throw new BrokerOutOfRangeException(9470, 1726);
	if (num_events == 0)
		throw new BrokerNullParameterException(9471, 1400, "max_events");

	try {
		StringBuffer buf = new StringBuffer();

		buf.append(" " + from_index + " " + num_events + "\n");
		req_id = sendWithReconnect("el.delete", buf.toString(), null);
	
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6031, 1450);
		
		// The reply string starts with the number of deleted events. It is parsed from offset 0 up
		// to the end of the numeric field.
		if (reply.reply_type == 2) {
			// parse out the number of events deleted
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		}
		else if (reply.reply_type == 1) {
			if (reply.err_code == 46)
				throw new BrokerUnknownClientIdException(9472, 1480, "client_id");
			else
				defaultBrokerException(9473, reply);
		} else {
			defaultBrokerException(9474, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.deleteLogEvents");
		throw ex;
	}

	// Reached only if defaultBrokerException returns instead of throwing.
	return 0;
}

/**
 * Get number of log events
 * 
 * Returns the log length reported by the broker.
 * Raises an exception on failure.
 */
public int getLogLength() throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(6420, 1230);

		// This request has no arguments, so the body is just the newline.
		req_id = sendWithReconnect("el.len", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(6421, 1450);

		if (reply.reply_type == 2) {
			// parse out the length
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			// The reply string starts with the log length as a number.
			return BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		}
		else if (reply.reply_type == 1)
			defaultBrokerException(6422, reply);
		else
			defaultBrokerException(6423, null);

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getLogLength");
		throw ex;
	}

	return 0;
}

/**
 * Sets an event log filter for the specified event name.
 */
protected void setLogFilter(String event_name, String filter_expr) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9475, 1230);

	StringBuffer buf = new StringBuffer();
	// The leading 1 is the filter count. This sends the same el.setfilter request as setLogFilters
	// with a single name and filter pair, the name unquoted and the filter quoted.
	buf.append(" 1 " + event_name + " ");

	appendQuoted(buf, filter_expr);

	buf.append("\n");

	req_id = sendWithReconnect("el.setfilter", buf.toString(), null);
	reply = conn.getReply(sess_id, req_id, default_timeout);

	if (reply == null)
		throw new BrokerTimeoutException(6032, 1450);

	if (reply.reply_type != 2) {
		if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9476, 1012);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(6033, 1729);
			else if (reply.err_code == 43)
				throw new BrokerInvalidEventTypeNameException(9477, 1490, event_name);
			else
				defaultBrokerException(9478, reply);
		}
		else
			defaultBrokerException(9479, null);
	}
}

/**
 * Sends all filters in one request: the count, then each event type name followed by its quoted
 * filter string. Two filters give " 2 nameA <quoted filterA> nameB <quoted filterB>".
 */
protected void setLogFilters(BrokerFilter[] filters) throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (!connected)
		throw new BrokerInvalidClientException(9480, 1230);

	try {
	
		StringBuffer buf = new StringBuffer();

		buf.append(" " + filters.length);

		for (int i = 0; i < filters.length; i++) {
			buf.append(" ");
			buf.append(filters[i].getEventTypeName());
			buf.append(" ");
			appendQuoted(buf, filters[i].getFilterString());
		}

		buf.append("\n");

		req_id = sendWithReconnect("el.setfilter", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9481, 1450);

		if (reply.reply_type == 2) {
			return;
		} else if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9482, 1012);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(6034, 1163);
			else if (reply.err_code == 43)
				throw new BrokerInvalidEventTypeNameException(9483, 1490, " ");
			else
				defaultBrokerException(9484, reply);
		} else {
			defaultBrokerException(9485, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setLogFilters");
		throw ex;
	}
}

/**
 * Set whether event logging is enabled.
 *
 */
public void setEventLogging(boolean enabled) throws BrokerException {

	int req_id;
	BrokerReply reply;
	StringBuffer buf;

	if (! connected)
		throw new BrokerInvalidClientException(9612, 1230);

	try {
		buf = new StringBuffer();

		// Logging state goes to the broker as 1 or 0.
		if (enabled)
			buf.append(" 1");
		else
			buf.append(" 0");

		buf.append("\n");

		req_id = sendWithReconnect("el.setenabled", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9613, 1450);

		if (reply.reply_type == 2)
			return;

		if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9614, 1012);
			else
				defaultBrokerException(9615, reply);
		} else {
			defaultBrokerException(9616, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setEventLogging");
		throw ex;
	}
}

/**
 * Get the event logging state
 *
 */
public boolean getEventLogging() throws BrokerException {

	int req_id;
	BrokerReply reply;

	if (! connected)
		throw new BrokerInvalidClientException(9617, 1230);

	try {

		req_id = sendWithReconnect("el.getenabled", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9618, 1450);

		if (reply.reply_type == 2) {
			// Only a reply string starting with "1" means enabled. A null reply string or anything
			// else gives false.
			if (reply.reply_string != null && reply.reply_string.startsWith("1"))
				return true;
			else
				return false;
		} else if (reply.reply_type == 1) {
			if (reply.err_code == 12)
				throw new BrokerFailureException(9619, 1012);
			else
				defaultBrokerException(9620, reply);
		} else {
			defaultBrokerException(9621, null);
		}

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getEventLoggingState");
		throw ex;
	}

	return false;
}

/**
 * Set the keep-alive value of the gateway to the given territory.
 */
public void setTerritoryGatewayKeepAlive(String territory_name, int KeepAlive) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9868, 1230);

		// These territory gateway calls check the connection before the broker version. The client
		// group calls check the version first.
		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9867, 2025);

		if (territory_name == null)
			throw new BrokerNullParameterException(9869, 1400, "territory_name");

		// Negative keep-alive values are rejected here. Zero is sent to the broker.
		if (KeepAlive < 0)
			throw new BrokerOutOfRangeException(9870, 1781);

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);

		buf.append(" ");
		// Request body is the quoted territory name, then the keep-alive value.
		buf.append(KeepAlive);
		buf.append("\n");
	
		req_id = sendWithReconnect("gw.setkeepalive", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9871, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9872, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9873, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9874, 1680);
			else
				defaultBrokerException(9875, reply);
		} else {
			defaultBrokerException(9876, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setTerritoryGatewayKeepAlive");
		throw ex;
	}
}

/**
 * Get the keep-alive value of the gateway to the given territory.
 */
public int getTerritoryGatewayKeepAlive(String territory_name) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9878, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9877, 2025);

		if (territory_name == null)
			throw new BrokerNullParameterException(9879, 1400, "territory_name");

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);
		buf.append("\n");
	
		req_id = sendWithReconnect("gw.getkeepalive", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9880, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
			// The reply string starts with the keep-alive value as a number.
			int interval = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
			return interval;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9881, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9882, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9883, 1680);
			else
				defaultBrokerException(9884, reply);
		} else {
			defaultBrokerException(9885, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getTerritoryGatewayKeepAlive");
		throw ex;
	}
	return 0;
}

/**
 * Set the territory gateway pause state
 */
public void setTerritoryGatewayPause(String territory_name, boolean pause) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9897, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9898, 2026);

		if (territory_name == null)
			throw new BrokerNullParameterException(9899, 1400, "territory_name");

		StringBuffer buf = new StringBuffer();

		// append the territory name
		buf.append(" ");
		appendQuoted(buf, territory_name);

		// Pause goes to the broker as 1 or 0 after the quoted territory name.
		if (pause)
			buf.append(" 1\n");
		else
			buf.append(" 0\n");
	
		req_id = sendWithReconnect("gw.setpause", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9900, 1450);
		
		if (reply.reply_type == 2) {
			// Operation successful...
			return;

		} else if (reply.reply_type == 1) {
			if (reply.err_code == 219)
				throw new BrokerUnknownTerritoryException(9902, 1721, territory_name);
			else if (reply.err_code == 13)
				throw new BrokerNoPermissionException(6035, 1382);
			else if (reply.err_code == 208)
				throw new BrokerNotInTerritoryException(9903, 1680);
			else if (reply.err_code == 232)
				throw new BrokerBadStateException(9906, 2027);
			else if (reply.err_code == 233)
				throw new BrokerBadStateException(9907, 2028);
			else
				defaultBrokerException(9904, reply);
		} else {
			defaultBrokerException(9905, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setTerritoryGatewayPause");
		throw ex;
	}
}

/**
 * Returns the default pre-prepare transaction timeout, in seconds.
 *
 */
public int getPrePrepareTimeout() throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9921, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9985, 2031);

		req_id = sendWithReconnect("tx.getdefaultpretimeout", "\n", null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9922, 1450);
		
		// Success falls through to parsing the number at the start of the reply string.
		if (reply.reply_type == 1) {
			if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9923, 1382);
			else
				defaultBrokerException(9924, reply);

		} else if (reply.reply_type != 2) {
			defaultBrokerException(9925, null);
		}

		// parse out the timeout
		int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
		int timeout = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);
		return timeout;

	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.getPrePrepareTimeout");
		throw ex;
	}
}

/**
 * Sets the default pre-prepare transaction timeout, in seconds.
 *
 */
public void setPrePrepareTimeout(int timeout_secs) throws BrokerException {

	int req_id;
	BrokerReply reply;

	try {
		if (!connected)
			throw new BrokerInvalidClientException(9926, 1230);

		if (getBrokerVersionNumber() < 5)
			throw new BrokerIncompatibleVersionException(9986, 2031);

		StringBuffer buf = new StringBuffer();

		buf.append(" ");
		// No range check here. A value the broker rejects comes back as error 44 and becomes
		// BrokerOutOfRangeException.
		buf.append(timeout_secs);
		buf.append("\n");
	
		req_id = sendWithReconnect("tx.setdefaultpretimeout", buf.toString(), null);
		reply = conn.getReply(sess_id, req_id, default_timeout);

		if (reply == null)
			throw new BrokerTimeoutException(9927, 1450);
		
		if (reply.reply_type == 1) {
			if (reply.err_code == 13)
				throw new BrokerNoPermissionException(9928, 1382);
			else if (reply.err_code == 44)
				throw new BrokerOutOfRangeException(9929, 3437);
			else
				defaultBrokerException(9930, reply);
		} else if (reply.reply_type != 2) {
			defaultBrokerException(9931, null);
		}
	} catch (BrokerException ex) {
		ex.tag("BrokerAdminClient.setPrePrepareTimeout");
		throw ex;
	}
}

  /**
  * A BrokerAdminClient allows a client to represent itself as a "manager"
  * on a Broker.  When connected as a manager, a client has
  * special permissions to access control and configuration information.
  *
  * <p>A BrokerAdminClient should be used for access control and
  * configuration administration.
  *
  */

    /** Retrieve the post-prepare timeout, in seconds, of the Broker.
     *
     * @return the post-prepare timeout.
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     */
    public int getPostPrepareTimeout() throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(9932,1230);

            // Commands under "tx." need Broker version 5 or later. Older Brokers get 2031 locally
            // and no request is sent.
            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(9987,2031);
            }

            int req_id;
            // A get request has no arguments, so the body is only the terminating newline.
            req_id = sendWithReconnect("tx.getdefaultposttimeout", "\n", null);

            // default_timeout bounds the wait. A null reply means no answer came in time.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(9933,1450);

            // reply_type 1 is an error reply, 2 a successful one
            if( reply.reply_type == 1 ) {
                // Error code 13 is the Broker's permission error. Other error codes go to
                // defaultBrokerException, which gets the reply so its code can be mapped.
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(9934,1382);

                defaultBrokerException(9935,reply);
            } else if( reply.reply_type != 2 ) {
                // A reply that is neither an error nor a success is passed on without the reply.
                defaultBrokerException(9936,null);
            }

            // The number must start at offset 0 of reply_string. findNumericParamEnd finds where
            // it stops, and only that span is parsed.
            int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
            int timeout = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);

            return timeout;
        } catch(BrokerException ex) {
            // The method name is added to the same exception object and then rethrown, so callers
            // still catch the original exception type.
            ex.tag("BrokerAdminClient.getPostPrepareTimeout");
            throw ex;
        }
    }

    /** Set the post-prepare timeout of the Broker in seconds.
     *
     * @param timeout_secs the post-prepare timeout in seconds
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>3437 Value is out of range</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     * @see #getPostPrepareTimeout
     */
    public void setPostPrepareTimeout(int timeout_secs) throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(9937,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(9988,2031);
            }

            // Each argument starts with a space and the request ends with a newline. A 30-second
            // timeout sends " 30\n".
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(timeout_secs);
            buf.append("\n");

            int req_id;
            req_id = sendWithReconnect("tx.setdefaultposttimeout", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(9938,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(9939,1382);

                // Error code 44 means the Broker rejected the value. The value is not
                // range-checked here, so this reply is the only range check.
                if( reply.err_code == 44 )
                    throw new BrokerOutOfRangeException(9940,3437);

                defaultBrokerException(9941,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(9942,null);
            }
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.setPostPrepareTimeout");
            throw ex;
        }
    }

    /** Set the default action for post-prepare timeouts.
     *
     * @param action the default post-prepare timeout action.
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>3438 Value is out of range</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     * @see #getPostPrepareTimeoutAction
     */
    public void setPostPrepareTimeoutAction(int action) throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(9943,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(9989,2031);
            }

            // The action is sent as a plain integer. The Broker decides which values are valid and
            // answers out-of-range values with error code 44.
            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(action);
            buf.append("\n");

            int req_id;
            req_id = sendWithReconnect("tx.setdefaultpostaction", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(9944,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(9945,1382);

                // Error code 44 becomes an out-of-range exception, with 3438 as its code.
                if( reply.err_code == 44 )
                    throw new BrokerOutOfRangeException(9946,3438);

                defaultBrokerException(9947,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(9948,null);
            }

        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.setPostPrepareAction");
            throw ex;
        }
    }

    /** Retrieve the default action for post-prepare timeouts.
     *
     * @return the post-prepare timeout action.
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     * @see #setPostPrepareTimeoutAction
     */
    public int getPostPrepareTimeoutAction() throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(9949,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(9990,2031);
            }

            int req_id;
            req_id = sendWithReconnect("tx.getdefaultpostaction", "\n", null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(9950,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(9951,1382);

                defaultBrokerException(9952,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(9953,null);
            }

            int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
            // The reply is parsed the same way as in getPostPrepareTimeout: a number at offset 0
            // of reply_string.
            int action = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);

            return action;
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.getPostPrepareAction");
            throw ex;
        }
    }

    /** Get an event that describes any in-process transaction on the Broker.
     *
     * @return an event that describes all in-process transactions
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     */
    public BrokerEvent getTransactions() throws BrokerException  {
        try {
            return getTransactionsInternal(0, null);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.getTransactions");
            throw ex;
        }
    }

    /**
     * Lists in-process transactions for one client only. A null or non-printable id is rejected
     * before anything is sent.
     */
    public BrokerEvent getTransactionsByClient(String client_id) throws BrokerException {
        try {
            if( client_id == null )
                throw new BrokerNullParameterException(9954,1400,"client_id");
            // The id is checked before quoting, so an id the Broker cannot accept fails locally
            // with 1240.
            if( !BrokerPacked.isPrintable(client_id) )
                throw new BrokerInvalidClientIdException(9955,1240,client_id);

            return getTransactionsInternal(0, client_id);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.getTransactionsByClient");
            throw ex;
        }
    }

    /**
     * Same as getTransactions, but sends type 1 so that only heuristic transactions are listed.
     */
    public BrokerEvent getHeuristicTransactions() throws BrokerException {
        try {
            return getTransactionsInternal(1,null);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.getHeuristicTransactions");
            throw ex;
        }
    }

    /**
     * Shared by the three transaction-listing methods, which check and tag their own arguments.
     * The request is " type" plus, if given, a space and the quoted client id, ending in a
     * newline. For example, type 1 with no client sends " 1\n". The reply's binary data is decoded
     * into a single event.
     */
    BrokerEvent getTransactionsInternal(int type, String client_id) throws BrokerException {
        if( !connected )
            throw new BrokerInvalidClientException(9956,1230);

        if( getBrokerVersionNumber() < 5 ) {
            throw new BrokerIncompatibleVersionException(6000,2031);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        buf.append(type);
        // A null client_id leaves out the second argument. getTransactions and
        // getHeuristicTransactions rely on this to list without a client filter.
        if(client_id != null) {
            buf.append(" ");
            // getTransactionsByClient has already rejected null and non-printable ids, so only
            // checked ids reach the quoting.
            appendQuoted(buf, client_id);
        }
        buf.append("\n");

        int req_id;
        req_id = sendWithReconnect("tx.listctx", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

        if( reply == null )
            throw new BrokerTimeoutException(9957,1450);

        if( reply.reply_type == 1 ) {
            if( reply.err_code == 13 )
                throw new BrokerNoPermissionException(9958,1382);

            // Error code 44 here means the listing type was rejected. It is reported with 3439.
            if( reply.err_code == 44 )
                throw new BrokerOutOfRangeException(9978,3439);

            defaultBrokerException(9959,reply);
        } else if( reply.reply_type != 2 ) {
            defaultBrokerException(9960,null);
        }

        return BrokerEvent.fromBinData(null, reply.data);
    }

    /**
     * Wraps the single id in a one-element array so one code path builds the request.
     */
    public void commitForced(long tx_id) throws BrokerException {
        try {
            long tx_ids[] = new long[1];
            tx_ids[0] = tx_id;
            endForced(1, tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.commitForced");
            throw ex;
        }
    }

    public void commitForced(long tx_ids[]) throws BrokerException {
        try {
            endForced(1, tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.commitForced");
            throw ex;
        }
    }

    /**
     * Same as commitForced, but with action 2 for abort.
     */
    public void abortForced(long tx_id) throws BrokerException {
        try {
            long tx_ids[] = new long[1];
            tx_ids[0] = tx_id;
            endForced(2, tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.abortForced");
            throw ex;
        }
    }

    public void abortForced(long tx_ids[]) throws BrokerException {
        try {
            endForced(2, tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.abortForced");
            throw ex;
        }
    }

    /**
     * Shared by commitForced (action 1) and abortForced (action 2). The request is " action count
     * id id ...\n". For example, commitForced(new long[]{7, 9}) sends " 1 2 7 9\n". An empty array
     * is still sent, with a count of 0.
     */
    void endForced(int action, long tx_ids[]) throws BrokerException {
        if( !connected )
            throw new BrokerInvalidClientException(9961,1230);

        if( getBrokerVersionNumber() < 5 ) {
            throw new BrokerIncompatibleVersionException(6001,2031);
        }

        // This comes after the connection and version checks, so an unconnected client reports
        // 1230 even when tx_ids is null.
        if( tx_ids == null )
            throw new BrokerNullParameterException(9962,1400,"tx_ids");

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        buf.append(action);
        buf.append(" ");
        // The count comes before the ids so the Broker knows how many numbers follow.
        buf.append(tx_ids.length);
        for(int i=0; i<tx_ids.length; i++) {
            buf.append(" ");
            buf.append(tx_ids[i]);
        }
        buf.append("\n");

        int req_id;
        req_id = sendWithReconnect("tx.endforced", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

        if( reply == null )
            throw new BrokerTimeoutException(9963,1450);

        if( reply.reply_type == 1 ) {
            if( reply.err_code == 13 )
                throw new BrokerNoPermissionException(9964,1382);

            // The Broker's transaction error codes 430, 433, 438 and 439 become
            // BrokerInvalidTxException, each with its own code. Code 44 becomes out of range.
            // Anything else goes to defaultBrokerException.
            if( reply.err_code == 430 )
                throw new BrokerInvalidTxException(9965,1741);

            if( reply.err_code == 433 )
                throw new BrokerInvalidTxException(9966,1745);

            if( reply.err_code == 438 )
                throw new BrokerInvalidTxException(9967,1747);

            if( reply.err_code == 439 )
                throw new BrokerInvalidTxException(9968,1746);

            if( reply.err_code == 44 )
                throw new BrokerOutOfRangeException(9979,3440);

            defaultBrokerException(9969,reply);
        } else if( reply.reply_type != 2 ) {
            defaultBrokerException(9970,null);
        }
    }

    /** Inform Broker to forget a forced transaction.
        The value of ID may be one of:
        <UL>
        <LI>-1 forget all forced transactions</LI>
        <LI>non-negative tx_id - the forced transaction id to forget</LI>
        </UL>
        @param tx_id the id returned by the heuristic exception

    */
    public void forgetForced(long tx_id) throws BrokerException {
        try {
            long tx_ids[] = new long[1];
            tx_ids[0] = tx_id;
            // An exception is tagged by the array overload and then tagged again here.
            forgetForced(tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.forcedForget");
            throw ex;
        }
    }

    /**
     * The request is " count id id ...\n". An id of -1 asks the Broker to forget all forced
     * transactions, so forgetForced() sends " 1 -1\n".
     */
    public void forgetForced(long tx_ids[]) throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(9971,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(6002,2031);
            }

            if( tx_ids == null )
                throw new BrokerNullParameterException(9972,1400,"tx_ids");

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            buf.append(tx_ids.length);
            for(int i=0; i<tx_ids.length; i++) {
                buf.append(" ");
                buf.append(tx_ids[i]);
            }
            buf.append("\n");

            int req_id;
            req_id = sendWithReconnect("tx.forgetforced", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(9973,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(9974,1382);

                if( reply.err_code == 430 )
                    throw new BrokerInvalidTxException(9975,1741);

                defaultBrokerException(9976,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(9977,null);
            }
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.forcedForget");
            throw ex;
        }
    }

    /** Inform Broker to forget all transactions that have raised
        forced exceptions.
     */
    public void forgetForced() throws BrokerException {
        try {
            long tx_ids[] = new long[1];
            // -1 is the "forget all" id accepted by the array overload.
            tx_ids[0] = -1;
            forgetForced(tx_ids);
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.forcedForget");
            throw ex;
        }
    }

    /** Set the global recovery mode for the Broker.
     *
     * @param mode  the new recovery mode
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>3438 Value is out of range</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     * @see #getRecoverMode
     */
    public void setRecoverMode(int mode) throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(6003,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(6004,2031);
            }

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            // The mode is sent as a plain integer, and the Broker decides which modes are valid.
            buf.append(mode);
            buf.append("\n");

            int req_id;
            req_id = sendWithReconnect("tx.setglobalrecover", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(6005,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(6006,1382);

                // Error code 44 means the Broker rejected the mode.
                if( reply.err_code == 44 )
                    throw new BrokerOutOfRangeException(6007,3438);

                defaultBrokerException(6008,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(6009,null);
            }
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.setRecoverMode");
            throw ex;
        }
    }

    /** Retrieve the global recovery mode of the Broker.
     *
     * @return the global recovery mode
     *
     * @exception BrokerException The exception values are:
     *      <UL>
     *      <LI>1230 Not connected</LI>
     *      <LI>2031 Command not supported</LI>
     *      <LI>1382 User does not have permission to perform action</LI>
     *      <LI>1450 Timed out waiting for reply from the target</LI>
     *      </UL>
     * @see #setRecoverMode
     */
    public int getRecoverMode() throws BrokerException {
        try {
            if( !connected )
                throw new BrokerInvalidClientException(6010,1230);

            if( getBrokerVersionNumber() < 5 ) {
                throw new BrokerIncompatibleVersionException(6011,2031);
            }

            int req_id;
            req_id = sendWithReconnect("tx.getglobalrecover", "\n", null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if( reply == null )
                throw new BrokerTimeoutException(6012,1450);

            if( reply.reply_type == 1 ) {
                if( reply.err_code == 13 )
                    throw new BrokerNoPermissionException(6013,1382);

                defaultBrokerException(6014,reply);
            } else if( reply.reply_type != 2 ) {
                defaultBrokerException(6015,null);
            }

            int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
            // The mode is read from the number at offset 0 of reply_string.
            int mode = BrokerConnection.parseNumberFromString(reply.reply_string, 0, end);

            return mode;
        } catch(BrokerException ex) {
            ex.tag("BrokerAdminClient.getRecoverMode");
            throw ex;
        }
    }

    /** Convert a transaction state value to a human-readable string.
     *
     * @param state the transaction state
     *
     * @return the transaction state as a string
     */
    public static String transactionStateToString(int state) {
        // This uses the same numbers the Broker uses for transaction states. Any value outside
        // 0..10, including negative values, gives "unknown", so this method never returns null or
        // throws.
        switch(state) {
        case 0:
            return "open";
        case 1:
            return "commit";
        case 2:
            return "rollback";
        case 3:
            return "end success";
        case 4:
            return "rollback only";
        case 5:
            return "prepared";
        case 6:
            return "heuristic commit";
        case 7:
            return "heuristic rollback";
        case 8:
            return "failing";
        case 9:
            return "preparing";
        case 10:
            return "finishing";
        }
        return "unknown";
    }
  // end admin client
} // End of class BrokerAdminClient
