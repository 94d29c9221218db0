package COM.velderia.api.client;
import COM.wm.g11n.util.ULocale;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/** 
 * A client that connects to a broker.
 * Once the connection is established, messages can be
 * sent and received and service/adapters can be
 * requested and served.
 *
 */
public class BrokerClient
{
    /**
     * Compared against 4 to decide whether the filter collation request is supported.
     */
    private int protocol_version;

    /** The broker connection.
     */
    BrokerConnection conn;  

    /** The current session id.
     */
    int sess_id;

    /** Flag indicating if the client is connected
     */
    boolean connected;

    /** The default timeout value.
     * This is used for the wait for reply on various operational
     * requests.
     */
    static int default_timeout=30000; /* in milliseconds */

    /** Ends all tx specified through transaction identifiers
     *
     * @param tx_ids	the transaction identifiers.
     * @param tx_state	the state to end the transactions with.
     *
     */
    protected void endTx(long[]tx_ids, int tx_state) 
	throws BrokerException
    {
	try
	{
	    // Every request method checks this first, so a disconnected client fails before any
	    // request is built or sent.
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6114,1230);
	    }
	    // An empty array returns here without contacting the broker. A null array fails on
	    // .length, but only after the connected check.
	    if(tx_ids.length==0){return;}
	    // Builds " <tx_state> <count> <id1> ... <idN>\n". For example, tx_state 3 with ids {7, 9}
	    // gives " 3 2 7 9\n". The count must equal the number of ids that follow.
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_state); 
	    buf.append(" "+tx_ids.length); 
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]); 
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.end",buf.toString(),null);
	    // Every request waits at most default_timeout milliseconds. That field is static, so
	    // changing it affects all clients at once.
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    // A null reply is reported as a timeout, not as a broker error.
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6115,1450);
	    }
	    // Type 2 ends the exchange successfully. Type 1 is mapped through err_code, and any other
	    // type is treated as a protocol error.
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6116,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6117,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6118,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6299,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6300,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6301,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6302,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6303,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6304,1640);
		}
		// Error codes not listed above go through the generic mapping, which receives the reply.
		defaultBrokerException(9543,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(9544,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Ends all tx specified through external identifiers
     *
     * @param ext_ids	the external transaction identifiers.
     * @param tx_state	the state to end the transactions with.
     *
     */
    protected void endExt(String[]ext_ids, int tx_state)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6305,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_state);
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		// External ids are written unquoted and space-separated, so each id has to be a single
		// token for the count to match the entries sent.
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.endext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6119,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6306,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6307,1742);
		}
                if(reply.err_code == 431)
                {
                    throw new BrokerInvalidTxException(6308,1742);
                }
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6120,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6309,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6310,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6311,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6312,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6313,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6314,1640);
		}
		defaultBrokerException(6315,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6316,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }


    /** Prepares all tx specified through external identifiers
     *
     * @param ext_ids	array of external tx IDs to prepare.
     *
     */
    protected void prepareExt(String[]ext_ids) 
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6317,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.prepareext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6121,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6318,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6319,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6320,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6122,1742);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6321,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6322,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6323,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6324,1640);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6325,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6326,1746);
		}
		defaultBrokerException(6327,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6328,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }
 
    /** Prepares all tx specified by their transaction id
     *
     * @param tx_ids	array of tx IDs to prepare.
     *
     * @return the prepare status
     */
    protected int prepareTx(long[]tx_ids) 
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6329,1230);
	    }
	    // With no ids, nothing is sent and 0 is returned as the prepare status.
	    if(tx_ids.length==0){return 0;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_ids.length);
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.prepare",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6123,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
		/* the reply holds the prepare status as a number */
		pos = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		// The status is the leading number of the reply string, parsed from offset 0 up to the end
		// of that number.
		return(BrokerConnection.parseNumberFromString(reply.reply_string,0,pos));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6330,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6331,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6332,1742);
		}
		if(reply.err_code == 438)
		{
		    throw new BrokerInvalidTxException(6333,1747);
		}
		if(reply.err_code == 439)
		{
		    throw new BrokerInvalidTxException(6334,1746);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6335,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6336,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6337,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6338,1640);
		}
		defaultBrokerException(6339,reply);
		return 0; /* should never get here */
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6340,null);
	    return 0; /* should never get here */
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Sets the external id for a given tx
     *
     * @param tx_id	the transaction identifier (id returned
     *			by the tx.begin operation)
     * @param external_id	the external transaction identifier
     */
    protected void setTxId(long tx_id,String external_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6341,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_id);
	    // Java string concatenation turns a null external_id into the text "null", which is then
	    // sent as the id.
	    buf.append(" "+external_id);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.setextid",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6124,1450);
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6342,1741);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6343,1745);
		}
                if(reply.err_code == 104)
                {
                    throw new BrokerInvalidTxException(6344,1763);
                }
		defaultBrokerException(6345,reply);
	    }
	    else if(reply.reply_type != 2)
	    {
		/* protocol is not correct */
		defaultBrokerException(6346,null);
	    }
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Forget the specified tx from the broker transaction table. 
     *
     * @param tx_ids	the list of internal tx IDs to forget.
     */
    protected void forgetTx(long[]tx_ids)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6347,1230);
	    }
	    if(tx_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+tx_ids.length);
	    for(int i = 0; i<tx_ids.length; i++)
	    {
		buf.append(" "+tx_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.forget",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6125,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6348,1741);
		}
		else if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6349,1742);
		}
		defaultBrokerException(6350,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6351,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Forgets all tx specified through external identifiers
     *
     * @param ext_ids	the external transaction identifiers.
     *
     */
    protected void forgetExt(String[]ext_ids)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6352,1230);
	    }
	    if(ext_ids.length==0){return;}
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "+ext_ids.length);
	    for(int i = 0; i<ext_ids.length; i++)
	    {
		buf.append(" "+ext_ids[i]);
	    }
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.forgetext",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6353,1450);
	    }
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		return;
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6354,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6355,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6356,1742);
		}
		if(reply.err_code == 431)
		{
		    throw new BrokerInvalidTxException(6126,1742);
		}
		if(reply.err_code == 433)
		{
		    throw new BrokerInvalidTxException(6357,1745);
		}
		if(reply.err_code == 44)
		{
		    throw new BrokerInvalidTxException(6358,1749);
		}
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6359,1741);
		}
		if(reply.err_code == 13)
		{
		    throw new BrokerInvalidTxException(6360,1640);
		}
		defaultBrokerException(6361,reply);
		return;
	    }
	    /* protocol is not correct */
	    defaultBrokerException(6362,null);
	    return;
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Gets the external identifiers of the prepared transactions
     * known to the broker.
     *
     * Empty external identifiers are skipped and each external
     * identifier is returned only once.
     *
     * @return    the external transaction IDs
     */
    protected String[] recoverTx()
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6363,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.recover",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6127,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
	        int end;
		HashMap result=new HashMap();

		end = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		int count = BrokerConnection.parseNumberFromString(reply.reply_string,pos,end);
		// end points at the separator after the number, so end+1 is the start of the first quoted
		// string. The same step at 617 and 624 moves past each string.
		pos = end+1;
		// Each entry after the leading count is a pair of quoted strings, and only the second of
		// each pair is collected. For example, a reply of 2 "a" "x" "b" "x" gives count 2, reads
		// "a" then "x", then "b" then "x", and returns just {"x"}.
		String[] tx_ids=new String[count]; 
		String ex_id;
		for(int i=0;i<count;i++) {
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
		    (tx_ids)[i]=BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
		    pos = end+1;
		    end = BrokerConnection.findQuotedStringEnd(reply.reply_string,pos);
		    ex_id=BrokerConnection.parseQuotedStringFromString(reply.reply_string,pos);
		    // Empty external ids are left out, so the result can be shorter than count, or empty
		    // when every pair carries an empty id.
		    if (ex_id.length() >0) {
			// Note: there are possible duplicate values in ex_id list.
			result.put(ex_id, ex_id);
		    }
		    pos = end+1;
		}
		return((String[])(result.values().toArray(new String[result.size()])));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6364,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6365,1742);
		}
		defaultBrokerException(6366,reply);
	    }
	    else 
	    {
		/* protocol is not correct */
		defaultBrokerException(6367,null);
	    }
	    // Reached only when an error path returns without throwing. Callers then get null rather
	    // than an empty array.
	    return null; 
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Sets the timeout for the specified transaction.
     * Sets the number of seconds that the transaction
     * must complete before it is rolled back.
     *
     * @param seconds  	the number of seconds before time out
     * @param tx_id 	the transaction id
     */
    protected void setTxTimeout(int seconds,long tx_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6368,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "); 
	    // The request sends tx_id first and then seconds, the reverse of the parameter order.
	    buf.append(tx_id);
	    buf.append(" "); 
	    buf.append(seconds);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.settimeout",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6128,1450);
	    }
	    if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6369,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6370,1742);
		}
		defaultBrokerException(6371,reply);
	    }
	    else if(reply.reply_type != 2)
	    {
		/* protocol is not correct */
		defaultBrokerException(6372,null);
	    }
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }

    /** Gets the timeout for the specified transaction:
     * the number of seconds that the transaction
     * must complete before it is rolled back.
     *
     * @param tx_id 	the transaction id
     * @return 	 	the number of seconds before time out
     */
    protected int getTxTimeout(long tx_id)
	throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(6373,1230);
	    }
	    StringBuffer buf = new StringBuffer();
	    buf.append(" "); 
	    buf.append(tx_id);
	    buf.append("\n");
	    int req_id = sendWithReconnect("tx.gettimeout",buf.toString(),null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(6129,1450);
	    }
	    int pos = 0;
	    if(reply.reply_type == 2)
	    {
		/* no more reply */
		int end = BrokerConnection.findNumericParamEnd (reply.reply_string,pos);
		// The timeout is the leading number of the reply, read the same way as the prepare status.
		return(BrokerConnection.parseNumberFromString(reply.reply_string,0,end));
	    }
	    else if(reply.reply_type == 1)
	    {
		if(reply.err_code == 430)
		{
		    throw new BrokerInvalidTxException(6374,1741);
		}
		if(reply.err_code == 432)
		{
		    throw new BrokerInvalidTxException(6375,1742);
		}
		defaultBrokerException(6376,reply);
	    }
	    else
	    {
		/* protocol is not correct */
		defaultBrokerException(6377,null);
	    }
	    return 0; 
	}
	catch(BrokerException ex)
	{
	    throw ex;
	}
    }


    /** Get the locale for this broker's filter collation.
    * Broker Native JAVA Client API method.
    */
    public Locale getServerFilterCollationLocale()
        throws BrokerException
    {
	try
	{
	    if(connected==false)
	    {
		throw new BrokerInvalidClientException(9819,1230);
	    }
	    // Servers with a protocol version below 4 are rejected before any request is sent.
	    if(protocol_version< 4)
	    {
		throw new BrokerIncompatibleVersionException(9820,2023);
	    }
	    int req_id = sendWithReconnect("getfiltcoll","\n",null);
	    BrokerReply reply = getReply(conn,sess_id,req_id,default_timeout);
	    if(reply == null)
	    {
		throw new BrokerTimeoutException(9821,1450);
	    }
	    if(reply.reply_type == 2)
	    {
                int pos = 0;
                String posix_locale = null;

                // pos is advanced here, but the locale is always parsed from offset 0, so it must
                // be the first quoted string in the reply.
                pos = BrokerConnection.findQuotedStringEnd(reply.reply_string,
							   pos);
                posix_locale = BrokerConnection.parseQuotedStringFromString(
							reply.reply_string, 0);
		
                // An empty or unparseable POSIX name comes back as the empty Locale and does not
                // cause a failure.
                return getJavaLocaleFromPOSIX(posix_locale);
	    }
            else if(reply.reply_type == 1)
            {
                if (reply.err_code == 13) {
                    throw new BrokerNoPermissionException(9822,1382);
		}
                if (reply.err_code == 16) {
                    throw new BrokerFailureException(9823,2017);
                }

                if (reply.err_code == 55) {
                    throw new BrokerFailureException(9824,2016);
                }

                if (reply.err_code == 18) {
                    throw new BrokerFailureException(9825,2018);
                }

                defaultBrokerException (9826, reply);
            }
            else /* protocol not correct */
            {
                defaultBrokerException(9827,null);
            }
        }
        catch(BrokerException ex)
        {
            // The tag is added before rethrowing, so every failure from this method, including the
            // connection and version checks, carries it.
            ex.tag("BrokerClient.getFilterCollationLocale");
            throw ex;
        }
	// Reached only if defaultBrokerException returns instead of throwing. The caller then gets the
	// empty Locale.
	return (new Locale("",""));
    }

    /**
    * Figure out the best POSIX locale to use for a given Java locale.
    */
    static String getPOSIXLocaleFromJava(Locale locale)
    {
        try {
            // A locale with an empty language maps to an empty POSIX string without calling
            // ULocale. A null locale throws NullPointerException here.
            if (!((locale.getLanguage()).equals(""))) {
                String urn = ULocale.getULocale(locale);

                return (ULocale.getPosixFromULocale(urn));
            }
        } catch (ParseException px) {
        }
        // This is also the result when ULocale cannot parse the locale, because the ParseException
        // is swallowed above.
        return (new String(""));
    }

    /** 
    * Figure out the best Locale to use for a given POSIX locale..
    */
    static Locale getJavaLocaleFromPOSIX(String posix_locale)
    {
	try {
            // Both null and "" skip the conversion and yield Locale("","").
            if ((posix_locale != null) && !(posix_locale.equals(""))) {
                String urn = ULocale.getULocaleFromPosix(posix_locale);

                return(ULocale.getJavaLocale(urn));
            }
	} catch  (ParseException px) {
        }

	// A ParseException from either ULocale call also ends here, so malformed input gives the empty
	// Locale and no exception.
	return (new Locale("",""));
    }

}
