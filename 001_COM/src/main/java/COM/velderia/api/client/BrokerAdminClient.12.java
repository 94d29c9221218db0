package COM.velderia.api.client;

/**
* A BrokerAdminClient allows a client to represent itself as a "manager"
* on a Broker.  When connected as a manager, a client has
* special permissions to access control and configuration information.
*
* <p>A BrokerAdminClient should be used for access control and
* configuration administration.
*
*/
public class BrokerAdminClient extends BrokerClient
{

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
}
