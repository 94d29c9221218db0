package COM.velderia.api.client;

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
  private static final String[] life_cycle_strings = {"-x", "-id", "-ed"};

  /**
   * Order matches the required_encryption codes set in getClientGroupInfo: 0 none, 1 "-crypt-exp",
   * 2 "-crypt-dom".
   */
  private static final String[] encrypt_strings = {"none", "export", "domestic"};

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

}
