/*
 * Turns an event reply from the broker into a BrokerEvent. parseEvent first converts an error
 * reply into a thrown exception. Otherwise it walks reply_string field by field with a running
 * position, builds the event from the binary data, and stamps the subscription ids, sequence
 * number, redelivery count and age onto it. The fields reply_type, err_code, reply_string and data
 * must be set before parseEvent is called, and it leaves its results in count and event. Protocol
 * version 5 and above carry one extra numeric field, the redelivery count, after the subscription
 * ids.
 */
package COM.velderia.api.client;

/**
* Holds a reply received on a broker connection.
*/

public class BrokerReply {

    BrokerConnection connection;
    int sess_id;
    int req_id;
    int reply_type;
    int err_code;
    String reply_string;
    /**
     * Binary event body handed to BrokerEvent.fromBinData; reply_string carries only the header
     * fields parsed before it.
     */
    byte data[];

    /**
     * Set by parseEvent from the first header field of the reply string.
     */
    int count;
    /**
     * The event built by parseEvent; it stays null until a parse gets past the error check.
     */
    BrokerEvent event;

    /**
     * Values for reply_type. parseEvent handles REPLY_TYPE_ERROR specially and parses the header
     * of any other type as an event.
     */
    static final int REPLY_TYPE_ERROR = 1;
    static final int REPLY_TYPE_RESULT = 2;

    BrokerReply() {
    } ;

    BrokerReply( BrokerConnection conn ) {
        connection = conn;
    };

    void parseEvent( BrokerConnection conn, int protocol_version )
    throws BrokerException {

    int end;
    int pos = 0;

    // Stays -1 unless protocol_version is 5 or more, which is the only case where it is read and
    // applied to the event.
    int delivery_count = -1;
    long seqn;
    int age;
    int num_sub_ids;
    int [] sub_ids;
    String event_type_name;

    // Throw any error we receive as an exception.

    if ( reply_type == REPLY_TYPE_ERROR ) {
        // Each listed err_code is thrown as its own exception type and id. Codes 10 and 102 both
        // give a connection-closed exception, and codes 404, 68 and 69 all give out-of-range
        // exceptions with different ids.
        if ( err_code == 199 ) {
              throw new BrokerInterruptedException( 7440, 1210 );
           }
        if ( err_code == 10 ) {
            throw new BrokerConnectionClosedException( 7824, 1070 );
        }
        if ( err_code == 102 ) {
            throw new BrokerConnectionClosedException( 9132, 1070 );
        }
        if ( err_code == 404 ) {
            throw new BrokerOutOfRangeException( 9589, 1730 );
        }
        if ( err_code == 70 ) {
            throw new BrokerInvalidAcknowledgementException( 7825, 1220 );
        }
        if ( err_code == 68 ) {
            throw new BrokerOutOfRangeException( 9590, 3434 );
        }
        if ( err_code == 69 ) {
            throw new BrokerOutOfRangeException( 9591, 3435 );
        }
        if ( err_code == 432 ) {
            throw new BrokerTxClosedException( 195935983, 1742 );
        }
        // Any other error code is passed with this reply to defaultBrokerException.
        BrokerClient.defaultBrokerException( 7574, this );
    }

    // Parse the event header fields from the reply string.

    end = BrokerConnection.findNumericParamEnd( reply_string, pos );
    // Each field is parsed between pos and the end index found by the helper, and pos = end + 1
    // steps past the separator. Fields must be read in this exact order: count, the quoted event
    // type name, sequence number, age, the number of subscription ids, then the ids themselves.
    count = BrokerConnection.parseNumberFromString( reply_string, pos, end );
    pos = end + 1;
    // When diagnostics bit 0x40000 is set, each parsed field is echoed to standard output on one
    // line, which the println after the loop ends.
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.print( "count=" + count );

    end = BrokerConnection.findQuotedStringEnd( reply_string, pos );
    event_type_name = BrokerConnection.parseQuotedStringFromString( reply_string, pos );
    pos = end + 1;
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.print( " event_type=" + event_type_name );

    end = BrokerConnection.findNumericParamEnd( reply_string, pos );
    seqn = BrokerConnection.parseLongFromString( reply_string, pos, end );
    pos = end + 1;
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.print( " seqn=" + seqn );

    end = BrokerConnection.findNumericParamEnd( reply_string, pos );
    age = BrokerConnection.parseNumberFromString( reply_string, pos, end );
    pos = end + 1;
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.print( " age=" + age );
    end = BrokerConnection.findNumericParamEnd( reply_string, pos );
    num_sub_ids = BrokerConnection.parseNumberFromString( reply_string, pos, end );
    pos = end + 1;
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.print( " num_sub_ids=" + num_sub_ids );
    // The array length comes from the reply itself. For example, a count of 2 followed by the
    // fields 7 and 9 gives sub_ids {7, 9}.
    sub_ids = new int[num_sub_ids];
    for ( int i = 0; i < num_sub_ids; i++ ) {
        end = BrokerConnection.findNumericParamEnd( reply_string, pos );
        sub_ids[i] = BrokerConnection.parseNumberFromString( reply_string, pos, end );
        pos = end + 1;
        if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
          System.out.print( " sub_ids[" + i + "]=" + sub_ids[i] );
    }
    if ( protocol_version >= 5 ) {
         // Newer protocols also send the redelivery count.
         end = BrokerConnection.findNumericParamEnd( reply_string, pos );
         delivery_count = BrokerConnection.parseNumberFromString( reply_string, pos, end );
         pos = end + 1;
         if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
             System.out.print( " redelivery_count=" + delivery_count );

    }
    if ( ( BrokerException.getDiagnostics() & 0x40000 ) != 0 )
      System.out.println(  );

    // The event is built from the binary data with a null client and the parsed type name.
    event = BrokerEvent.fromBinData( null, data, event_type_name );

    event.setSubscriptionIds( sub_ids );
    event.setReceiptSequenceNumber( seqn );
    // The redelivery count is applied only when it was parsed, so older protocols leave the
    // event's own value.
    if ( protocol_version >= 5 )
    {
        event.setRedeliveryCount( delivery_count );
    }

    // Without SSL, a connectionIntegrity envelope field is cleared and the age is set as a field;
    // otherwise the age is written directly into the packed envelope.
    boolean encrypt = false;
    // encrypt becomes true only when conn is non-null, SSL is not active on it (disabled or with
    // no ssl object), and the wire event's envelope has a connectionIntegrity field. A failed
    // lookup leaves it false.
    if ( (conn !=null) ) {
        if ( !conn.ssl_enabled || conn.ssl == null ){
            try {
                encrypt = NativePacker.isEnvelopeFieldFound("connectionIntegrity", event.getWireEvent() );
            } catch (BrokerException e) {}
        }
    }

    if ( encrypt ) {
        try{
            // Failures while clearing or setting these fields are swallowed, so the event is kept
            // even if its age was not updated.
            event.clearFieldInternal( "_env.connectionIntegrity", true );
        } catch (BrokerException e) {
        }
        try{
            event.setFieldInternal( "_env.age",(short)4, new Integer( age ) )  ;
        } catch (BrokerException e) {
        }
    } else {
        try{
            // With no connection, with SSL active, or with no connectionIntegrity field, the age
            // is written straight into the packed wire event.
            NativePacker.setEnvelopeAgePacked( event.getWireEvent(),  age );
        } catch (BrokerException e) {
        }
    }
}

}
