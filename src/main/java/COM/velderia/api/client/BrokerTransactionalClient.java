package COM.velderia.api.client;

import java.util.HashMap;

/**
 *   The BrokerTransactionalClient class is a subclass of BrokerClient.
 *   It represents the 
 *   creation of a participant in a transaction. The BrokerTransactionalClient
 *   is unique per broker transaction so that it can gracefully recover
 *   from the failure of a transaction between the client and broker.
 *   <p>
 *   If the transaction does <b>not</b> fail then the BrokerTransactionalClient
 *   and BrokerClient are functionally identical.
 */
public class BrokerTransactionalClient extends BrokerClient{

  /**
   * BEGIN_NEW_TRANSACTION and TRANSACTION_END_COMMIT share the value 1, and
   * JOIN_EXISTING_TRANSACTION and TRANSACTION_END_ABORT share 2. They belong to different
   * parameters (flags and endtx_state) and must not be swapped; the compiler cannot tell them
   * apart.
   */
  public static final int BEGIN_NEW_TRANSACTION = 1;
  public static final int JOIN_EXISTING_TRANSACTION = 2;
  public static final int TRANSACTION_END_COMMIT = 1; 
  public static final int TRANSACTION_END_ABORT = 2;

  /**
   * Per-client map from external id (String) to broker transaction id (Long). A second begin or
   * setTransactionId with the same external id replaces the earlier entry.
   */
  private HashMap txIdMap = new HashMap();
  /**
   * Shared by every client in the JVM and keyed by broker transaction id (a Long), so a suspend or
   * resume made through one client is seen under the same id by every other client. Nothing in
   * this class reads it back; it is only written by the external-id forms of suspend and resume
   * and by suspendAll and resumeAll.
   */
  private static HashMap txIdStateMap = new HashMap();
  /**
   * The state values are not contiguous. Compare only against these constants, never against a
   * range.
   */
  protected static final int TX_STATE_OPEN = 3;
  protected static final int TX_STATE_END = 4;
  protected static final int TX_STATE_COMMITTED = 6;
  protected static final int TX_STATE_ABORTED = 7;
  protected static final int TX_STATE_SUSPENDED = 8;
  /**
   * This client's current transaction. It is set by beginTransaction, setId and resumeAll, and
   * read by commit(), abort(), acknowledge, negativeAcknowledge and the timeout calls. It holds
   * the long default 0 until one of those setters runs.
   */
  private long broker_tx_id;
  private String external_id;
  /**
   * Starts at 0, which matches none of the TX_STATE constants, until a transaction is begun or
   * resumed.
   */
  private int tx_state;
  /**
   * Created lazily by getXAResource, or injected through setXAResource.
   */
  private BrokerXAResource xaResource ;
  /**
   *   Creates a transactional client connected to the broker.
   *   <p>
   *   It creates a named client session with the broker, and associates
   *   a client group name for controlling delivery of broadcast events.
   *   The client group name may be a valid text string (a copy of the
   *   text is saved), or <i>null</i> to allow the broker to assign
   *   the default client group name.
   *   <p>
   *   It waits for the broker to accept the client connection, or raise
   *   an exception.
   *   <p>
   *   @param broker_host identifies the broker 
   *   @param broker_name explicit broker name, or null for default name
   *   @param client_id unique name to be assigned to this client
   *   @param client_group valid text string, or null for default client group
   *   @param app_name name of application, or null if no name to be associated
   *   @param desc specifies optional fault-tolerant connection parameters
   *   @exception BrokerException - Invalid parameters, broker connection failed, broker atomic-call receipt failed 
   */
  public  BrokerTransactionalClient (String broker_host,
				     String broker_name,
				     String client_id,
				     String client_group,
				     String app_name,
				     BrokerConnectionDescriptor desc)
    throws BrokerException 
  {
    // Opens a new named session with a group and an application name. A
    // BrokerClientExistsException from here is what makes newOrReconnect fall back to the
    // reconnect constructor.
    super (broker_host, broker_name,
	   client_id, client_group,	   
	   app_name, desc);
  }

  /**
   *   Creates a reconnecting transactional client connected to the broker.
   *   <p>
   *   It waits for the broker to accept the client connection, or raise
   *   an exception.
   *   <p>
   *   @param broker_host identifies the broker 
   *   @param broker_name explicit broker name, or null for default name
   *   @param client_id unique name to be assigned to this client
   *   @param desc specifies optional fault-tolerant connection parameters
   *   @exception BrokerException - Invalid parameters, broker connection failed
   */

  protected BrokerTransactionalClient (String broker_host,
				     String broker_name,
				     String client_id,
				     BrokerConnectionDescriptor desc)
    throws BrokerException 
  {
    // Reattaches to an already open session. It is used by reconnect and newOrReconnect and takes
    // no group or application name.
    super (broker_host, broker_name,
	   client_id, desc);
  }

  /*
   *      BrokerClient Static utilities
   */

  public  static BrokerTransactionalClient reconnectTransactionalClient(String broker_host, 
				     String broker_name,
				     String client_id,
				     BrokerConnectionDescriptor desc)
    throws BrokerException 
  {
     // The unqualified reconnect resolves to the static method of this class, which always builds
     // a BrokerTransactionalClient, so the cast cannot fail.
     return (BrokerTransactionalClient)reconnect (broker_host, broker_name,
	   client_id,
	   desc);
  }

  /**--------------------------------------------------------------------
   *  Reconnects an already open named client session, specified
   *  by the client_id. It either creates a BrokerClient object
   *  that is suitable for fast recovery after reconnection, or 
   *  signals an exception.
   *  <p>
   *  @param broker_host broker host name, or null for default name
   *  @param broker_name explicit broker name, or null for default name
   *  @param client_id specifies existing client to reconnect to
   *  @param desc specifies optional fault-tolerant connection parameters
   *  @return the reconnected BrokerClient
   *  @exception BrokerException - Invalid parameters, connection and authorization, 
   *                               reconnection failed.  
  */

  public static BrokerClient reconnect(String broker_host, 
				       String broker_name,
				       String client_id,
				       BrokerConnectionDescriptor desc)
   throws BrokerException
  {
    try{
      // Each call builds a new object; a failure is tagged with this method's name and rethrown.
      BrokerClient aBrokerClient  = new BrokerTransactionalClient ( broker_host,  broker_name,
	   client_id,	  
	   desc);
      return  aBrokerClient;
    } catch (BrokerException ex) {
      ex.tag ("BrokerTransactionalClient.reconnect");
      throw (ex);
    }  
  }

  public static BrokerTransactionalClient newOrReconnectTransactionalClient(String broker_host, 
				     String broker_name,
				     String client_id,
				     String client_group,
				     String app_name,
				     BrokerConnectionDescriptor desc)
    throws BrokerException 
  {
    // The unqualified newOrReconnect resolves to the static method of this class, and both of its
    // branches build a BrokerTransactionalClient, so the cast holds.
    return (BrokerTransactionalClient)newOrReconnect (broker_host, broker_name,
	   client_id,
	   client_group,	   
	   app_name, desc);
  }

  /*
   *   newOrReconnect tries to create a new client first; if it gets a
   *   BrokerClientExistsException it reconnects to the existing client instead.
   *   <p>
   *   @param broker_host broker  host name, or null for default name
   *   @param broker_name explicit broker name, or null for default name
   *   @param client_id  unique client id
   *   @param client_group valid group name, or null for default client group
   *   @param app_name       optional application name
   *   @param desc specifies optional fault-tolerant connection parameters
   *   @return the new or reconnected BrokerClient
   *   @exception BrokerException - Invalid parameters, connection and authorization, 
                                   reconnection failed.  
   */

  public static BrokerClient newOrReconnect(String broker_host, 
				       String broker_name,
				       String client_id,
				       String client_group,
				       String app_name,
				       BrokerConnectionDescriptor desc)
   throws BrokerException
  {
    try {
	// The inner catch takes only BrokerClientExistsException, which falls through to a reconnect.
	// Any other failure of the first constructor, and any failure of the reconnect itself, reaches
	// the outer catch and is tagged there.
	try {
	  	return new BrokerTransactionalClient ( broker_host,  broker_name,
		   client_id,	   client_group,	   
		   app_name, desc);	
  	} catch (BrokerClientExistsException ex) {
	  	// The reconnect constructor takes no group or application name, so client_group and
	  	// app_name are dropped on this path.
	  	return new BrokerTransactionalClient ( broker_host,  broker_name,
			   client_id,	   
			   desc);	
	}	
    } catch (BrokerException ex) {
      ex.tag ("BrokerTransactionalClient.newOrReconnect");
      throw (ex);
    }
  }

  /**
   * beginTransaction
   *
   * <p>
   * Begins an explicitly demarcated, externally identified transaction
   * and assigns a broker identifier to the transaction, which it returns
   * to identify the broker transaction. Any subsequent
   * client operations can identify the transaction 
   * by using the external identifier and must be performed to conclusion
   * (committed or aborted) before the method returns, with the exception
   * of publish or deliver operations. This call allows you to
   * explicitly control the lifespan of the transaction
   * as being only for a single operation, or for many. Use the
   * endTransaction call to end the transaction.
   *
   * The broker transaction is started with a flag of zero and a
   * timeout of zero, and the client state is set to open.
   *
   * <p>
   * @param String external_id : User application (external) transaction id
   * (for example, the Xid in the case of an XA transaction)
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#endTransaction(String external_id)
   *
   */
  public long beginTransaction(String external_id)
  throws BrokerException{
      try {
	    // Flags and timeout are both 0. newTx runs before any field changes, so if it throws,
	    // broker_tx_id, txIdMap and tx_state all keep their previous values.
	    broker_tx_id = newTx (external_id,0,0,0);         						   
	    txIdMap.put(external_id,new Long(broker_tx_id));
      }catch(BrokerException ex) {
            throw ex;
        }
     // Reached only after the broker accepted the begin.
     tx_state = TX_STATE_OPEN;
     return broker_tx_id;
  }


  /**
   * beginTransaction
   *
   * <p>
   * beginTransaction - Begins an explicitly demarcated, externally 
   * identified transaction
   * and assigns a broker identifier to the transaction, which it returns
   * to identify the broker transaction. Any subsequent
   * client operations can identify the transaction 
   * by using the external identifier and must be performed to conclusion
   * (committed or aborted) before the method returns, with the exception
   * of publish or deliver operations. This call allows you to
   * explicitly control the lifespan of the transaction
   * as being only for a single operation, or for many. Use the
   * endTransaction call to end the transaction.
   * <p>
   *
   * @param String external_id : User application (external) transaction id
   * (for example, the Xid in the case of an XA transaction).
   * @param timeout_secs : Force an abort of the transaction on the Broker
   * if it has not been committed or aborted after "timeout_secs" after 
   * the call to "begin" a transaction.  
   * @param BEGIN_NEW_TRANSACTION | JOIN_EXISTING_TRANSACTION : Start a new
   * transaction or join an existing one.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#endTransaction(String external_id)
   *
   */
  public long beginTransaction(String external_id, int flags, int timeout_secs)
  throws BrokerException
  {
      
   if (external_id == null)
      throw new BrokerNullParameterException(6385, 1400, "external_id");
      

      try {

      // Only the two named flag values reach newTx. Any other value begins nothing and returns the
      // id this client already holds, or 0 if it never had one. Unlike the one-argument overload,
      // tx_state is not set here.
      if (flags == JOIN_EXISTING_TRANSACTION) {
          broker_tx_id = newTx  (external_id, flags, timeout_secs, 0);
	      txIdMap.put(external_id,new Long(broker_tx_id));
     }
     else {   
	 if (flags == BEGIN_NEW_TRANSACTION) {
	      broker_tx_id = newTx (external_id,flags,timeout_secs,0);
	      txIdMap.put(external_id,new Long(broker_tx_id));
            }
        } // end else 
      }catch(BrokerException ex) {
	   throw ex;
	} 
     return broker_tx_id;

  }


  /**
   * endTransaction
   *
   * <p>
   * endTransaction - This ends an explicitly demarcated transaction.
   *
   * @param String external_id : User application (external) transaction id
   * (for example, the Xid in the case of an XA transaction).
   * @param TRANSACTION_END_COMMIT | TRANSACTION_END_ABORT : Commit or
   * abort the transaction. Sync point events of the demarcated transaction
   * are flushed to the Broker.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#beginTransaction(String external_id)
   *
   */
  public void endTransaction(String external_id, int endtx_state)
  throws BrokerException
  {
 if (external_id == null)
      throw new BrokerNullParameterException(6386, 1400, "external_id");

   long ids[] = new long[1];

   // An external_id that is not in this client's map, including when the map is empty, gives
   // BrokerOutOfRangeException.
   if (txIdMap.size() != 0) {
      Long local_id = (Long)txIdMap.get(external_id);
      if(local_id == null ) 
            throw new BrokerOutOfRangeException(6387, 1750, "external_id");
      ids[0] = local_id.longValue();
    } else
            throw new BrokerOutOfRangeException(6387, 1750, "external_id");
   try {
      endTr (ids, endtx_state);
   }  
   catch(BrokerException ex) {
        throw ex;
    }
  }

  /**
   * endTransaction
   *
   * <p>
   * endTransaction - This ends an explicitly demarcated transaction.
   *
   * @param long tx_id: Broker assigned transaction id.
   * @param TRANSACTION_END_COMMIT | TRANSACTION_END_ABORT : Commit or
   * abort the transaction. Sync point events of the demarcated transaction
   * are flushed to the Broker.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#beginTransaction(String external_id)
   *
   */
  public void endTransaction(long tx_id, int endtx_state)
  throws BrokerException
  { 
  // 0 is both the default of broker_tx_id and what getId(String) returns for an unknown id, so it
  // is rejected as a missing parameter.
  if (tx_id == 0)
        throw new BrokerNullParameterException(6388, 1400, "tx_id");

   long ids[] = new long[1];  
     
    ids[0] = tx_id;
   try {
      endTr (ids, endtx_state);
   }  
   catch(BrokerException ex) {
        throw ex;
    }
  }
 
  /**
   * endAll
   *
   * <p>
   * endAll - This ends an explicitly demarcated transaction over
   * a list of transactional clients. Typically, the use of this
   * call is during unit-of-work completion.
   *
   * @param BrokerTransactionalClient tx_clients[] :  Array of transactional 
   * clients.
   * @param TRANSACTION_END_COMMIT | TRANSACTION_END_ABORT : Commit or
   * abort the transactions. Sync point events of the demarcated 
   * transactions are flushed to the Broker.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#beginTransaction(String external_id)
   * @see COM.velderia.api.client#endTransaction(String external_id)
   * @see COM.velderia.api.client#endTransaction(long broker_tx_id)
   *
   */
  public static void  endAll(BrokerTransactionalClient tx_clients[], 
			      int endtx_state)
  throws BrokerException
  {
  if (tx_clients == null)
        throw new BrokerNullParameterException(6389, 1400, "tx_clients");

   if (tx_clients.length == 0) return;

   // The ids follow the order of tx_clients. A null element throws NullPointerException before any
   // broker call is made.
   long ids[] = new long[tx_clients.length];

  for(int i = 0; i < tx_clients.length; i++) {
   ids[i] = tx_clients[i].getId();
      } 
  try { 
   // All ids go to the broker in a single call made through the first client.
   tx_clients[0].endTr  (ids, endtx_state);
   }catch(BrokerException ex) {
         throw ex;
     }
  }

  // begin 2 phase commit

  /**
   * prepare
   *
   * <p>
   * prepare - Prepares an Broker-only, XA-based, transactin for commit 
   * or roll back.
   *
   * @param String external_id : User application (external) transaction id.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#commit(String external_id)
   * @see COM.velderia.api.client#abort(String external_id)
   *
   */
  public int prepare (String external_id)
  throws BrokerException 
  {

 if (external_id == null)
        throw new BrokerNullParameterException(6390, 1400, "xid");

  try {
      long txIds[] = new long[1];
     // Same lookup rule as endTransaction(String): an unknown external_id, including with an empty
     // map, gives BrokerOutOfRangeException.
     if (txIdMap.size() != 0) {
         Long local_id = (Long)txIdMap.get(external_id);
       if( local_id == null) 
          	  throw new BrokerOutOfRangeException(6391, 1750, "external_id");
        txIds[0] = local_id.longValue();
     } else
          throw new BrokerOutOfRangeException(6391, 1750, "external_id");

      int prepState = prepareTx (txIds);
     return prepState; 
    }catch(BrokerException ex) {
         throw ex;
     }
  }

  /**
   * prepare
   *
   * <p>
   * prepare - An alternate interface that prepares a Broker-only
   * transaction for commit or roll back.
   *
   * @param long: broker_tx_id : Broker assigned id.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#commit(String external_id)
   * @see COM.velderia.api.client#abort(String external_id)
   *
   */
  public int prepare(long broker_tx_id)
  throws BrokerException 
  {
  // 0 is rejected for the same reason as in endTransaction(long): it is the no-transaction value.
  if (broker_tx_id == 0)
        throw new BrokerNullParameterException(6392, 1400, "xid");

    try {  
      long txIds[] = new long[1];
      txIds[0] = broker_tx_id;
      int prepState = prepareTx (txIds);
     return prepState; 
    }catch(BrokerException ex) {
         throw ex;
     }
  
  }

  /**
   * prepareAll
   *
   * <p>
   * prepareAll - An alternate interface that prepares a list of Broker-only
   * transactions for commit or roll back.
   *
   * @param BrokerTransactionalClient tx_clients[]: array of transactional 
   * clients.
   * @param String external_id : User application (external) transaction id.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#commit(String external_id)
   * @see COM.velderia.api.client#abort(String external_id)
   *
   */
  public  static void prepareAll (BrokerTransactionalClient tx_clients[], 
				   String external_id)
  throws BrokerException 
  {
	int prepareId = 0;

  if (tx_clients == null)
        throw new BrokerNullParameterException(6393, 1400, "tx_clients");

   if (tx_clients.length == 0) return;
  
      long ids[] = new long[tx_clients.length];
  
   for(int i = 0; i < tx_clients.length; i++) {
    // Each client contributes the id it mapped for external_id, or 0 when it has none.
    ids[i] = tx_clients[i].getId(external_id);
        } 
    try {
      // All ids are prepared in a single call through the first client. The result is not passed
      // back to the caller.
      prepareId = tx_clients[0].prepareTx  (ids);
    }catch (BrokerException ex) {	
       throw ex;
     }
  }

  /**
   * prepareAll
   *
   * <p>
   * prepareAll - An alternate interface that prepares a list of XA-based
   * Broker transactions for commit or roll back.
   *
   * @param BrokerTransactionalClient tx_client : XA-accessor client 
   * @param String external_ids[] : User application (external) transaction ids.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#commit(String external_id)
   * @see COM.velderia.api.client#abort(String external_id)
   *
   */
  public  static void prepareAll (BrokerTransactionalClient tx_client, 
				  String external_ids[])
  throws BrokerException 
  {
  if (tx_client == null)
        throw new BrokerNullParameterException(6394, 1400, "tx_client");
 
  if (external_ids == null)
        throw new BrokerNullParameterException(6395, 1400, "external_ids");
 
   // An empty array returns without any broker call.
   if (external_ids.length == 0) return;
  
   try {
        tx_client.prepareExt (external_ids);
    }catch(BrokerException ex) {	
       throw ex;
     }
  }

  /**
   * commit
   *
   * <p>
   * commit - Commits a previously prepared transaction. This call is not for
   * a multiphase distributed transaction.
   *
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   * @see COM.velderia.api.client#prepare(String external_id)
   *
   */
  public void commit()
  throws BrokerException 
  {

   long ids[] = new long[1];
   // Acts on whatever transaction this client last began, set or resumed; there is no lookup by
   // external id.
   ids[0] = broker_tx_id;
    try {
      endTx (ids,TRANSACTION_END_COMMIT);
    }catch(BrokerException ex) {
         throw ex;
    }
    tx_state = TX_STATE_COMMITTED;
  }


  /**
   * commit
   *
   * <p>
   * commit(long broker_tx_id) - Commits a previously prepared transaction.
   *
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   * @see COM.velderia.api.client#prepare(String external_id)
   *
   */
  public void  commit(long broker_tx_id)
  throws BrokerException 
  {
    long ids[] = new long[1];
    ids[0] = broker_tx_id;
    try { 
       endTx (ids,TRANSACTION_END_COMMIT);
    }catch(BrokerException ex) {
	   throw ex;
      }
  }

  /**
   * commit
   *
   * <p>
   * commit(externa_id transaction ID) - Commits a previously prepared transaction.
   * <p>
   *
   * @param Xid transaction id
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   * @see COM.velderia.api.client#prepare(String external_id)
   *
   */
  public void  commit (String external_id)
  throws BrokerException 
  {

  if (external_id == null)
        throw new BrokerNullParameterException(6396, 1400, "external_id");

  String extIds[] = new String[1];
  extIds[0] = external_id;
    try{ 
      endExt (extIds ,TRANSACTION_END_COMMIT);
    }catch(BrokerException ex) {	
       throw ex;
      }
  }

  /**
   * commit
   *
   * <p>
   * commit(String external ids[]) - Commits a prepared transaction.
   *
   * @param external_id[] - array of prepared transaction IDs.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepareAll(BrokerTransactionalClient tx_clients[], String external_id)
   * @see COM.velderia.api.client#prepare(String external_id)
   * @see COM.velderia.api.client#commit(String external_id)
   *
   */ 
  public void  commit (String external_ids [])
  throws BrokerException 
  {
   // Only null is rejected; an empty array is passed straight to endExt.
   if (external_ids == null)
        throw new BrokerNullParameterException(6397, 1400, "external_id");

    try{ 
      endExt (external_ids ,TRANSACTION_END_COMMIT);
    }catch(BrokerException ex) {	
       throw ex;
      }
  }

  /**
   * commitAll
   *
   * <p>
   * commitAll(BrokerTransactionalClient tx_clients[])
   * - Commits the current transactions of a list of transactional clients.
   *
   * @param tx_clients : Array of transactional clients.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepareAll(BrokerTransactionalClient tx_clients[], String external_id)
   *
   */
  public static void commitAll(BrokerTransactionalClient tx_clients[])
  throws BrokerException 
  {
  if (tx_clients == null)
        throw new BrokerNullParameterException(9622, 1400, "tx_clients");
 
   if (tx_clients.length == 0) return;
      long ids [] = new long[tx_clients.length];
  
  for(int i = 0; i < tx_clients.length; i++) {
   // Each client contributes its current broker_tx_id, whatever external id it was begun under.
   ids[i] = tx_clients[i].getId();
        } 
   try {
       tx_clients[0].endTx (ids,TRANSACTION_END_COMMIT);
   }catch(BrokerException ex) {
       throw ex;
     }
  }


  public static void commitAll(BrokerTransactionalClient tx_clients[], String external_id)
  throws BrokerException 
  {
  if (tx_clients == null)
        throw new BrokerNullParameterException(6398, 1400, "tx_clients");
 
  if (external_id == null)
        throw new BrokerNullParameterException(6399, 1400, "external_id");
 
   if (tx_clients.length == 0) return;
      long ids [] = new long[tx_clients.length];
  
  for(int i = 0; i < tx_clients.length; i++) {
   // Each client contributes the id it mapped for external_id, or 0 when it has none.
   ids[i] = tx_clients[i].getId(external_id);
        } 
   try {
       // One commit call, made through the first client, covers every id.
       tx_clients[0].endTx (ids,TRANSACTION_END_COMMIT);
   }catch(BrokerException ex) {
       throw ex;
     }
  }


  public  void abort ()
  throws BrokerException 
  {
    try {
       long ids[] = new long[1];
       // Acts on whatever transaction this client last began, set or resumed; there is no lookup
       // by external id.
       ids[0] = broker_tx_id;
       endTx (ids,TRANSACTION_END_ABORT);
    }catch(BrokerException ex) {
         throw ex;
      }
    tx_state = TX_STATE_ABORTED;
  }

  public  void abort(long broker_tx_id)
  throws BrokerException 
  {
   try {
       long ids[] = new long[1];
       ids[0] = broker_tx_id;
       endTx(ids,TRANSACTION_END_ABORT);
    }catch(BrokerException ex) {
	   throw ex;
      }
  }

  public  void    abort (String external_id)
  throws BrokerException {

   if (external_id == null)
        throw new BrokerNullParameterException(6400, 1400, "external_id");
  try {
      String extIds[] = new String[1];
      extIds[0] = external_id;
      endExt (extIds,TRANSACTION_END_ABORT);
  }catch(BrokerException ex) {
	   throw ex;
      }
  }

  public  void    abort (String external_ids [])
  throws BrokerException 
  {
  // Only null is rejected; an empty array is passed straight to endExt.
  if (external_ids == null)
        throw new BrokerNullParameterException(6401, 1400, "external_id");
  
  try{ 
     endExt (external_ids,TRANSACTION_END_ABORT);
    }catch(BrokerException ex) {	
       throw ex;
      }
  }

  /**
   * abortAll
   *
   * <p>
   * abortAll(BrokerTransactionalClient tx_clients[]) 
   * - Rolls back a list of prepared transaction
   *
   * @param tx_clients : Array of transactional clients.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepareAll(BrokerTransactionalClient tx_clients[], String external_id)
   * 
   *
   */
  public static void  abortAll (BrokerTransactionalClient tx_clients[])
  throws BrokerException 
  {
   if (tx_clients == null)
        throw new BrokerNullParameterException(9623, 1400, "tx_clients");
 
   if (tx_clients.length == 0) return;
   long ids [] = new long[tx_clients.length];  
 
   for(int i = 0; i < tx_clients.length; i++) {
       // Each client contributes its current broker_tx_id. No catch here, so failures reach the
       // caller untagged and unwrapped.
       ids[i] = tx_clients[i].getId();
        }
    tx_clients[0].endTx(ids,TRANSACTION_END_ABORT);    
  }
  
  /**
   * abortAll
   *
   * <p>
   * abortAll(BrokerTransactionalClient tx_clients[], String external_id) 
   * - Rolls back a list of prepared transaction
   *
   * @param tx_clients : Array of transactional clients.
   * @param String external_id : User application (external) transaction id.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepareAll(BrokerTransactionalClient tx_clients[], String external_id)
   * @see COM.velderia.api.client#prepare(String external_id)
   *
   */
   public static void  abortAll (BrokerTransactionalClient tx_clients[], String external_id )
   throws BrokerException 

  {

  if (tx_clients == null || external_id == null)
        throw new BrokerNullParameterException(6402, 1400, "tx_clients/external_id");
 
    if (tx_clients.length == 0) return;
   	long ids [] = new long[tx_clients.length];  
    String extIds [] = new String[1];
    extIds[0] = external_id;	
   // Only external_id is sent, through the first client; the other array elements are not read.
   tx_clients[0].endExt(extIds,TRANSACTION_END_ABORT);    
 }  

  /**
   * forget
   *
   * <p>
   * forget (String external_id) 
   * - Forgets about the outcome of the previously prepared transaction.
   *
   * @param string external_id : User application (external) transaction id.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(String external_id)
   *
   */
  public  void  forget (String external_id) 
  throws BrokerException 
  {
   if (external_id == null)
        throw new BrokerNullParameterException(6403, 1400, "xid");

  try {
      long txIds[] = new long[1];
     // The lookup works as in prepare, but an unknown external_id here raises
     // BrokerInvalidTxException instead of BrokerOutOfRangeException.
     if (txIdMap.size() != 0) {
	  Long local_id = (Long)txIdMap.get(external_id);
      if( local_id == null )
          	  throw new BrokerInvalidTxException(6404,1750);
        txIds[0] = local_id.longValue();
        } else
          throw new BrokerInvalidTxException(6404,1750);
     forgetTx (txIds);
  }catch(BrokerException ex) {  
       throw ex;
   }
 }

  /**
   * forget
   *
   * <p>
   * forget (long broker_tx_id) 
   * - Forgets about the outcome of the perviously prepared transaction.
   *
   * @param broker_tx_id: Broker assigned transaction id.
   * @exception BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   *
   */

  public void  forget(long broker_tx_id)  
  throws BrokerException 
  {
  
  // 0 is rejected for the same reason as in endTransaction(long): it is the no-transaction value.
  if (broker_tx_id == 0)
        throw new BrokerNullParameterException(6405, 1400, "tx_id");

  try{
      long txIds[] = new long[1];
      txIds[0] = broker_tx_id;
      forgetTx (txIds);
   }catch(BrokerException ex) {
       throw ex;
      }
  }

  /**
   * forgetAll
   *
   * <p>
   * forgetAll(BrokerTransactionalClient txClients[], String external_id) 
   * - Forgets about the outcome of the perviously prepared transaction.
   *
   * @param txClients[] Array of transactional clients.
   * @param String external_id : User application (external) transaction id.
   * @exception BrokerException 
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   *
   */
  public  static void forgetAll(BrokerTransactionalClient txClients[], 
				String external_id) 
  throws BrokerException 
  {

  if (txClients == null || external_id == null)
        throw new BrokerNullParameterException(6406, 1400, "tx_clients/external_id");
 
   if (txClients.length == 0) return;

  try{
      long ids [] = new long[txClients.length];  

  for(int i = 0; i < txClients.length; i++) {
   // Each client contributes the id it mapped for external_id, or 0 when it has none. All ids go
   // in one forgetTx call through the first client.
   ids [i] = txClients[i].getId(external_id);
        }
    txClients[0].forgetTx(ids);    
  }
  catch(BrokerException ex) {
	    throw ex;
   }
 }

  /**
   * forgetAll
   *
   * <p>
   * forgetAll(BrokerTransactionalClient txClient, String external_ids[] ) 
   * - Forgets about the outcome of a list of previously prepared 
   * transactions.
   *
   * @param txClient : A transactional client.
   * @param String external_ids[] : Array of user application (external) 
   * transaction ids.
   * @throws BrokerException 
   *
   * 
   * @see COM.velderia.api.client#prepare(long broker_tx_id)
   *
   */
  public  static void forgetAll(BrokerTransactionalClient txClient, 
				String external_ids[]  )
  throws BrokerException 
  {
  if (txClient == null) 
      throw new BrokerNullParameterException(6407, 1400, "tx_client");
  
  if(external_ids == null)
      throw new BrokerNullParameterException(6408, 1400, "external_ids");
 
  // An empty array returns without any broker call.
  if (external_ids.length == 0) return;

   try { 
	   txClient.forgetExt (external_ids);
   }catch(BrokerException ex) {   
         throw ex;
     }
  }

  // end 2 phase commit


 /*
  *   Associates a broker transaction id with an external id on the broker
  *   and records the mapping locally. This allows the caller to participate
  *   in an already begun Broker transaction.
  *<p>
  *@exception BrokerException.
  */

   public void setTransactionId (long tx_id, String external_id)
   throws BrokerException
  {
 
   if (external_id == null)
        throw new BrokerNullParameterException(6409, 1400, "external_id");


    // The broker call runs before the local map update, so if setTxId throws, txIdMap stays as it
    // was.
    setTxId( tx_id,external_id);
    txIdMap.put(external_id,new Long(tx_id));
  }

    public void setTransactionId (String external_id)
    throws BrokerException
    {
        // Reuses the id from the last beginTransaction, setTransactionId(long, String), setId or
        // resumeAll on this client, or 0 if none of these has run.
        setTransactionId (broker_tx_id,external_id) ;
    }


   public String[] recover(int flag)
   throws BrokerException 
    {
     return recoverTx();
    }
  
  /**
   * Suspends a demarcated transaction.
   *
   * @param external_id : XA transaction id
   * @throws BrokerException 
   * @see COM.velderia.api.client#resume(long broker_tx_id)
   * @see COM.velderia.api.client#resume(String external_id)
   *
   */ 
  public void suspend (String external_id)  throws BrokerException
  {
	Long tId = (Long)txIdMap.get(external_id);
    if(tId != null) {
     // Only the shared state map changes here. This client's tx_state, as seen by getState(),
     // keeps its old value; suspend(long) does the opposite.
     synchronized (txIdStateMap) {
       txIdStateMap.remove(tId);
       txIdStateMap.put(tId,new Integer(TX_STATE_SUSPENDED));
     }
     return;
    }
    else 
        throw new BrokerInvalidTxException (6410,1741);
 }

  /**
   * Suspends the demarcated transaction of this client.
   *
   * @param broker_tx_id : Broker id of transaction
   * @throws BrokerException 
   * @see COM.velderia.api.client#resume(long broker_tx_id)
   * @see COM.velderia.api.client#resume(String external_id)
   *
   */ 
  public void suspend (long broker_tx_id)
  throws BrokerException 
  {
    // Matches only this client's current transaction id and changes only tx_state; the shared
    // state map is left alone.
    if( this.broker_tx_id == broker_tx_id) {
       this.tx_state = TX_STATE_SUSPENDED;
       return;
     }
    else 
       throw new BrokerInvalidTxException (6411,1741);
  }


  /**
   * Suspends a list of demarcated transactions.
   *
   * @param tx_clients[] - array of transactional clients.
   * @param  XA external_id : XA transaction id
   * @throws BrokerException 
   * @see COM.velderia.api.client#resume(long broker_tx_id)
   * @see COM.velderia.api.client#resume(String external_id)
   *
   */ 
public	static void suspendAll (BrokerTransactionalClient tx_clients[], String external_id)
throws BrokerException 
{
  long ids[];
  Long tId;

  if (tx_clients == null || external_id == null)
     throw new BrokerNullParameterException(6412, 1400,   "tx_clients/external_id");

  if (tx_clients.length == 0) return;
     ids = new long[tx_clients.length];

  for(int i = 0; i < tx_clients.length; i++ ) {
    // Clients are handled in array order. If a later client has no entry for external_id, the
    // exception is thrown with the earlier clients already marked suspended in both the shared map
    // and tx_state. Nothing is undone.
    tId = (Long)tx_clients[i].txIdMap.get(external_id);
      if(tId != null) {
	   synchronized (txIdStateMap) {
	     txIdStateMap.remove(tId);
	     txIdStateMap.put(tId, new Integer(TX_STATE_SUSPENDED));
	   }
	   tx_clients[i].tx_state = TX_STATE_SUSPENDED;
          }
   	  else 
		throw new BrokerInvalidTxException (6413,1741);
  }	
}

  /**
   * Resumes a previously suspended demarcated transaction.
   *
   * @param external_id : XA transaction id
   * @throws BrokerException 
   * @see COM.velderia.api.client#suspend (long broker_tx_id)
   * @see COM.velderia.api.client#suspend (String external_id)
   *
   */
  public void  resume(String external_id) 
  throws BrokerException 
  {	
    Long tId = (Long)txIdMap.get(external_id);
    // Only the shared state map is set to open; tx_state keeps its old value.
    if(tId != null) {
		   synchronized (txIdStateMap) {
		     txIdStateMap.remove(tId);
		     txIdStateMap.put(tId, new Integer(TX_STATE_OPEN));
		   }
    	       return;
    }
    else throw new BrokerInvalidTxException ( 6414,1741);
  }
  
  /**
   * Resumes the previously suspended transaction of this client.
   *
   * @param broker_tx_id 
   * @throws BrokerException 
   * @see COM.velderia.api.client#suspend (long broker_tx_id)
   * @see COM.velderia.api.client#suspend (String external_id)
   *
   */
 
  public void  resume(long broker_tx_id) 
  throws BrokerException 
  {
   // Matches only this client's current transaction id and changes only tx_state, not the shared
   // state map.
   if( this.broker_tx_id == broker_tx_id) {
    this.tx_state = TX_STATE_OPEN;
    return;
    }
   else throw new BrokerInvalidTxException (6415,1741);
  }


  /**
   * Resumes a list of previously suspended demarcated transactions.
   *
   * @param tx_clients[] - array of transactional clients.
   * @param external_id : XA transaction id
   * @throws BrokerException 
   * @see COM.velderia.api.client#suspend (long broker_tx_id)
   * @see COM.velderia.api.client#resume (long broker_tx_id)
   *
   */
public  static void  resumeAll (BrokerTransactionalClient tx_clients[], String external_id)
throws BrokerException 
{
 long ids[];
 Long tId;

 if (tx_clients == null || external_id == null)
     throw new BrokerNullParameterException(6416, 1400,   "tx_clients/external_id");
 
  if (tx_clients.length == 0) return;
 ids = new long[tx_clients.length];

		  for(int i = 0; i < tx_clients.length; i ++) {
		     // Clients are handled in array order. If a later client has no entry for external_id,
		     // the exception is thrown with the earlier clients already switched to open and
		     // pointed at the resumed id. Nothing is undone.
		     tId = (Long)tx_clients[i].txIdMap.get(external_id);
		      if(tId != null) {
			   ids[i] = tId.longValue();
	   synchronized (txIdStateMap) {
	     txIdStateMap.remove(tId);
	     txIdStateMap.put(tId,new Integer(TX_STATE_OPEN));
	   }
	   tx_clients[i].tx_state = TX_STATE_OPEN;   
	   // This is the only assignment of external_id in this class, so getExternalId returns null
	   // until resumeAll has run for this client.
	   tx_clients[i].external_id = external_id;
	   // From here on getId(), commit(), abort(), the timeout calls and every acknowledge act on
	   // the resumed transaction, because they all read broker_tx_id.
	   tx_clients[i].broker_tx_id = ids[i];	 
		   } else throw new BrokerInvalidTxException (6417,1741);
	   } 	    
    }

  /*
   * get the state of a broker transaction 
   * 
   * @return the transaction state of this client
   * @exception BrokerException.
   */
    public int getState()
     throws BrokerException
    {
	    // Changed only by the one-argument beginTransaction, commit(), abort(), suspend(long),
	    // resume(long), suspendAll and resumeAll; the external-id suspend and resume never touch it.
	    return tx_state;
    }

    /**
     * Returns the id mapped for external_id, or 0 when nothing is mapped, including when the map
     * is empty.
     */
    public long getId(String external_id) {
       int i = 0;
       for(i = 0; i < txIdMap.size(); i++){
           Long txid = (Long)txIdMap.get(external_id);
	     if(txid != null) return txid.longValue();
	 }
       return 0;	
    }

    public long getId() {
        return broker_tx_id;
    }

    protected void setId(long broker_tx_id) {
        this.broker_tx_id = broker_tx_id;
    }
    
    public String getExternalId() {
	    return this.external_id;
    }


    /**
     * Get the transaction timeout for the transaction associated with this
     * client. 
     *
     * @return int
     * @throws BrokerException 
     *
     */
    public int getTransactionTimeout() throws BrokerException { 
	    // Reads the timeout of this client's current broker_tx_id, not of any other id in txIdMap.
	    return getTxTimeout(this.broker_tx_id);
    }

    /**
     * Set the transaction timeout for the transaction associated with this
     * client. If timeout seconds elapse before the transaction is committed,
     * the broker will abort the transaction automatically. 
     *
     * @exception BrokerException.
     */

    public void setTransactionTimeout(int timeout_secs) throws BrokerException {
	    // Applies to this client's current broker_tx_id only; other mapped transactions keep their
	    // timeouts.
	    setTxTimeout(timeout_secs, this.broker_tx_id);
    }


    /**
     * Get an XA resource for the current BrokerTransactionalClient,
     * creating it on first use.
     *
     * @return the XA resource of this client
     *
     */
    public BrokerXAResource getXAResource() {
    	// Built once on first call and then returned unchanged until setXAResource replaces it.
    	if(xaResource == null)
    		xaResource = new BrokerXAResource(this);
        return xaResource;
    }
    
    /**
     * Set an XA resource for the current BrokerTransactionalClient. 
     *
     */
    protected void setXAResource(BrokerXAResource bXAResource) {
	xaResource = bXAResource;
    }
    
    // event publishing operations

  /*--------------------------------------------------------------------
   *  Publishes the event to the broker's interest table for transmission to
   *  to zero or more connected clients. By default, disconnected durable 
   *  subscriptions are retained for the event. The event and its 
   *  associated event data must remain unchanged while passed to the 
   *  registered thread of control for publication.
  */
    public void publish(BrokerEvent event) throws BrokerException {
	    try {
		// This and the other publish, deliver and get-event wrappers pass this client as the last
		// argument, then tag any failure with an entry-point name and rethrow the same exception
		// object.
		publish (event,this);
	    } catch (BrokerException ex) {
		    ex.tag ("BrokerTransactionalClient.publish");
		    throw (ex);
	    }
    }

    public void publish(BrokerEvent event[])  throws BrokerException {
	    try{
		    publish (event,this);
	    } catch (BrokerException ex) {
            ex.tag ("BrokerTransactionalClient.publish-events");
			throw (ex);
	    }
    }

    public void publishWithAck(BrokerEvent event[], int ack_flag, long seqn[])
    throws BrokerException {
	    try {
		    publishWithAck (event,ack_flag,seqn,this);
	    } catch (BrokerException ex) {
		    ex.tag ("BrokerTransactionalClient.publish-events-with-ack");
		    throw (ex);
	    }
    }

    // event delivery operations

  /*--------------------------------------------------------------------
   *  Publishes the event to the connected client specified by client_id for 
   *  transmission to that client. By default, disconnected durable 
   *  subscriptions are retained for the event. The event and its 
   *  associated event data must remain unchanged while passed to the 
   *  registered thread of control for publication.
   *<p>
   *  @param event specifies the event to publish
   *  @param client_id specifies the destination client
   *  @exception BrokerException
  */
   public void  deliver(String client_id, BrokerEvent event)  
    throws BrokerException {
	    try{ 
		    deliver (client_id,event,this);
	    }catch (BrokerException ex){
		    ex.tag ("BrokerTransactionalClient.deliver");
		    throw (ex); 
	    }
    }

   public void deliver(String client_id, BrokerEvent event[])
    throws BrokerException {
	    try{ 
		    deliver (client_id,event, this);
	    }catch (BrokerException ex){
		    ex.tag ("BrokerTransactionalClient.deliver-events");
		    throw (ex);
	    }
    }

   public void deliverWithAck(String client_id,
    					           BrokerEvent event[], 
				               int ack_flag, 
				               long seqn[])
    throws BrokerException {
	try {
	    deliverWithAck(client_id,event,ack_flag,seqn,this);
	}catch (BrokerException ex) {	   
	    ex.tag ("BrokerTransactionalClient.deliver-events-with-ack");
	    throw (ex);
	}
    }

   public void deliverAckReplyEvent(
    				 BrokerEvent request_event,
    				 long publish_seqn)
    throws BrokerException {
	try {
	    deliverAckReplyEvent(request_event, publish_seqn,this);
	}catch (BrokerException ex) {	   
	    ex.tag ("deliverAckReplyEvent");
	    throw (ex);
	}
    }

   public void deliverNullReplyEvent(
    				 BrokerEvent request_event,
    				 String reply_event_type_name,
    				 long publish_seqn)
    throws BrokerException {
        try {
	    deliverNullReplyEvent(request_event,
				  reply_event_type_name,
				  publish_seqn,
				  this);
	}catch (BrokerException ex) {	   
	    ex.tag ("deliverNullReplyEvent");
	    throw (ex);
	}
    }

   public void deliverErrorReplyEvent(
    			    BrokerEvent request_event,
    				BrokerEvent error_event)
    throws BrokerException {
     try {
	    deliverErrorReplyEvent(request_event, error_event,this);
	}catch (BrokerException ex) {	   
	    ex.tag ("deliverErrorReplyEvent");
	    throw (ex);
	}
    }

   public void deliverReplyEvent(
    				 BrokerEvent request_event,
    				 BrokerEvent event)
    throws BrokerException {
     try {
	    deliverReplyEvent(request_event, event,this);
	}catch (BrokerException ex) {	   
	    ex.tag ("deliverReplyEvent");
	    throw (ex);
	}
    }

   public void deliverReplyEvents(
    				 BrokerEvent request_event,
    				 BrokerEvent event[])
    throws BrokerException 
    {
       try {
	    deliverReplyEvents(request_event, event,this);
	   }catch (BrokerException ex){
	    ex.tag ("deliverReplyEvents");
	    throw (ex);
	  }
   }


    public int deliverPartialReplyEvents(
    				 BrokerEvent request_event,
    				 BrokerEvent event[],
    				 int index,
    				 int last_one)
    throws BrokerException 
   {
       try {
	    return deliverPartialReplyEvents(request_event, event, index, last_one, this);
	   }catch (BrokerException ex){
	    ex.tag ("deliverPartialReplyEvents");
	    throw (ex);
	  }
    }

    // Get events

  /*--------------------------------------------------------------------
   *  Cancel all outstanding requests to get events.
   * @exception  BrokerException
  */
    public void cancelGetEvents()
    throws BrokerException {
	try{
	    // Delegates to the inherited method, so this class adds only the tag on failure.
	    super.cancelGetEvents();
	}catch (BrokerException ex){
	    ex.tag ("BrokerTransactionalClient.cancelGetEvents");
	    throw (ex);
	}
    }

  /*--------------------------------------------------------------------
   *  Get one event that matched the Event Subscription.
   * @param msecs specifies time in milliseconds to wait for an event
   * @return event received event object, or null if none
   * @exception  BrokerException  
  */
  public BrokerEvent getEvent(int msecs) 
    throws BrokerException {
      try {
	      return getEvent(msecs,this);
      }catch (BrokerException ex) {
	    ex.tag ("BrokerTransactionalClient.getEvent");
	    throw (ex);
      }
  }
  
  
  /*--------------------------------------------------------------------
   * Get an array of from one to max_events event(s), and
   * return the array of event(s). If no event is availeble, then
   * a null is returned.
   * An array of BrokerEvent objects is allocated by the Broker once this 
   * method is called. Each BrokerEvent object in the array represents
   * a message sent by the BrokerServer. Each of elements in this array
   * is removed from the queue once this method is called.
   * Therefore, this method cannot be called more than once for a
   * same event.
   * If there is no event in the incoming message queue,
   * then the Broker function will be blocked 
   * until an event comes, or until BrokerClient.cancelGetEvents() 
   * is called (by another thread).
   *
   * If the event receiver has more than one subscription, the
   * event receiver is bound to use this getEvents() call.
   * Otherwise, only the first
   * event subscription is met during a series of getEvent() call
   * at the messag queue
   *
   *  @param max_events max number of events to be returned.
   *  @param timeout_msecs wait msecs for getting an event.
   *
   *  An array of events or null
   *  @exception BrokerException
  */
  public BrokerEvent[] getEvents(int max_events, int timeout_msecs) 
		throws BrokerException
		{
  try{
       return getEvents(max_events,timeout_msecs,this);
  }catch(BrokerException ex){
        ex.tag ("BrokerTransactionalClient.getEvents");
        throw(ex);
  }
}

 /*--------------------------------------------------------------------
   * This method desires an array of from 1 to 'max_events' event(s).
   * If the number of available events is less than 'max_events' then the
   * available number of events is returned.
   * If there is no event for this event subscription after timeout_msecs 
   * elapsed, no event are removed from the queue and a null array is 
   * returned.
   * An optional argument giving the value of the last sequence
   * numner to be acknowledged is present.
   *
   *  @param max_event: max number of events to be returned in an array.
   *  @param seqn: specifies an optional sequence number of the last
   *  previous event accepted by getEvents()
   *  @param timeout_msecs: wait seconds for the event, 0 to not wait .
   *  
   *  @return An array of events, or null.
   *  @exception BrokerException.
   */
  public BrokerEvent[] getEvents(int max_events, 
				 long seqn,
				 int timeout_msecs) 
		throws BrokerException
		{
  try{
       return getEvents(max_events,seqn,timeout_msecs,this);
  }catch(BrokerException ex){
        ex.tag ("BrokerTransactionalClient.getEvents");
        throw(ex);
  }
}
 /*--------------------------------------------------------------------
   * Terminates an interrupt of subscription from a previously called
   * getEvents.
  */
  public void interruptGetEvents() throws BrokerException{
  try{
        super.interruptGetEvents();
  }catch(BrokerException ex){
	ex.tag ("BrokerTransactionalClient.interruptGetEvents");
	throw(ex);
  }
}

  /**
   *  Request/reply with waiting is not supported by transactional clients.
   *  @exception BrokerIncompatibleVersionException always
  */

    public BrokerEvent[] publishRequestAndWait(BrokerEvent event,
						 int max_wait_events) 
		throws BrokerException {
      // Overrides the inherited request/reply so that it always fails on a transactional client.
      // The first code differs for each unsupported method; the second is shared by all of them.
      throw new BrokerIncompatibleVersionException(
				9638, 
				1390);
    }

  /**
   *  Request/reply with waiting is not supported by transactional clients.
   *  @exception BrokerIncompatibleVersionException always
   */

    public BrokerEvent[] deliverRequestAndWait(String client_id,
						 BrokerEvent event,
						 int max_wait_events) 
		throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9639, 
				1390);
    }


    /**
   *  Callbacks are not supported by transactional clients.
   *  @exception BrokerIncompatibleVersionException always
  */

    public void registerCallback(
				BrokerCallback callback_obj,
				Object client_data) throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9641, 
				1390);
    }

    /**
   *  Callbacks are not supported by transactional clients.
   *  @exception BrokerIncompatibleVersionException always
  */

    public void registerCallbackForSubId(
				int sub_id,
				BrokerCallback callback_obj,
				Object client_data) 
				throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9642, 
				1390);
    }


    /**
   *  Callbacks are not supported by transactional clients.
   *  @exception BrokerIncompatibleVersionException always
  */

    public void registerCallbackForTag(
				int tag,
				boolean remove_when_done,
				BrokerCallback callback_obj,
				Object client_data) 
				throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9643, 
				1390);
    }

    /**
   * Callbacks are not supported by transactional clients.
   * @exception BrokerIncompatibleVersionException always
  */

    public void cancelCallbacks() throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9644, 
				1390);
    }

  /**
   * Callbacks are not supported by transactional clients.
   * @exception BrokerIncompatibleVersionException always
  */

    public void cancelCallbackForSubId( int sub_id) 
      throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9645, 
				1390);
    }


  /**
   * Callbacks are not supported by transactional clients.
   * @exception BrokerIncompatibleVersionException always
  */

    public void cancelCallbackForTag( int tag) 
      throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9646, 
				1390);
    }



    /**
   *  Callback dispatching is not supported by transactional clients.
   *  @throws BrokerException always
  */

    public static  void dispatch(int timeout_msecs) throws BrokerException {
      // Static methods are hidden, not overridden. This throws only when called through
      // BrokerTransactionalClient; a call made through the BrokerClient class name runs that
      // class's own method. The same holds for interruptDispatch, mainLoop, stopMainLoop and
      // threadedCallbacks.
      throw new BrokerIncompatibleVersionException(
				9647, 
				1390);
    }
    public static  void interruptDispatch() throws BrokerException {
      throw new BrokerIncompatibleVersionException(
				9648, 
				1390);
    }
    public static void mainLoop() throws BrokerException {
       throw new BrokerIncompatibleVersionException(
				9649, 
				1390);
    }
    public static void stopMainLoop () throws BrokerException {
       throw new BrokerIncompatibleVersionException(
				9650, 
				1390);
    }


   /*--------------------------------------------------------------------
   *  Positively acknowledges a previously received event by the event's
   *  sequence number. The sequence number must match the 
   *  JNI seqn value passed as the last entry of the received event array
   *  and it may not be out of sequence (a sequence error will occur if
   *  previous event messages have not yet been acknowledged).
   *  For broker transactional clients, if acknowledge 
   *  is called outside of a transaction, the broker will commit
   *  the transaction immediately upon execution of the call. If acknowledge
   *  is called from within a transaction, then a commit or abort of the
   *  transaction will determine whether the acknowledge actually took
   *  effect.
   *  <p>
   *  @param seqn event sequence number
   *  @exception BrokerException
  */

    public void acknowledge(long seqn) throws BrokerException {
       try {
	    // Passes this client's current transaction id, which is 0 until a transaction is begun,
	    // set or resumed.
	    acknowledge(seqn , broker_tx_id);
	 }catch (BrokerException ex) {
	    ex.tag ("BrokerTransactionalClient.acknowledge");
	    throw (ex);
	 }
      }

   /*--------------------------------------------------------------------
   *  Positively acknowledges previously received events by their
   *  sequence numbers. The sequence numbers must match the 
   *  JNI seqn values passed as entries of the received event array
   *  and they may not be out of sequence (a sequence error will occur if
   *  previous event messages have not yet been acknowledged).
   *  If acknowledge 
   *  is called outside of a transaction, the broker will commit
   *  the transaction immediately upon execution of the call. If acknowledge
   *  is called from within a transaction, then a commit or abort of the
   *  transaction will determine whether the acknowledge actually took
   *  effect.
   *  <p>
   *  @param seqn array of event sequence numbers
   *  @exception BrokerException
  */

    public void acknowledge(long seqn[]) throws BrokerException {
       try {
	    // Every sequence number in the array is acknowledged under the same current transaction
	    // id.
	    acknowledge(seqn,broker_tx_id);
	}catch (BrokerException ex) {
		        ex.tag ("BrokerTransactionalClient.acknowledge");
				throw (ex);
	}
    }

   /*--------------------------------------------------------------------
   *  Positively acknowledges previously received events up to the
   *  JNI seqn value passed. If acknowledge through 
   *  is called outside of a transaction, the broker will commit
   *  the transaction immediately upon execution of the call. If acknowledge
   *  is called from within a transaction, then a commit or abort of the
   *  transaction will determine whether the acknowledge actually took
   *  effect.
   *  <p>
   *  @param seqn event sequence number
   *  @exception BrokerException
  */

    public void acknowledgeThrough(long seqn) 
	    throws BrokerException {
       try {
	    // Uses the same current transaction id as acknowledge.
	    acknowledgeThroughInternal(seqn,broker_tx_id);
	 }catch (BrokerException ex) {
	        ex.tag ("BrokerTransactionalClient.acknowledgeThrough");
			throw (ex);
	 }
    }

  /**
     * Negatively acknowledges previously received event specified
     * by sequence number, within the current transaction of this client.
     *  <p>
     *  @param seqn event sequence number
     *  @exception BrokerException
    */


    public void negativeAcknowledge(long seqn) 
        throws BrokerException {
	try {
	    // The internal call takes an array, so the single number is wrapped in a one-element
	    // array.
	    long s[] = new long[1];
	    s[0] = seqn;
	    negativeAcknowledgeInternal(s,broker_tx_id);
	    }catch (BrokerException ex) {
            ex.tag ("BrokerTransactionalClient.negativeAcknowledge");
		    throw (ex);
	  }
    }

    /**
     * Negatively acknowledges a list of previously received events specified
     * by sequence numbers, within the current transaction of this client.
     *  @param seqn array of event sequence numbers
     *  @exception BrokerException
    */
   

    public void negativeAcknowledge(long seqn[]) 
        throws BrokerException {
        try {
	       	// The whole array is negatively acknowledged under this client's current transaction
	       	// id.
	       	negativeAcknowledgeInternal(seqn,broker_tx_id);
        	}catch (BrokerException ex) {
	      	ex.tag ("BrokerTransactionalClient.negativeAcknowledge");
		    throw (ex);
		}
       }

    /**
     * Threaded callback dispatching is not supported by transactional clients.
    */
    public static void threadedCallbacks(boolean enable) throws BrokerException{
	    throw new BrokerIncompatibleVersionException(
					    9651,
					    1390);
    }
  
  /**
     * Primes the Broker with the number of event slots to be allocated
     *  @param num number of event  slot allocations
     *  @exception BrokerException
    */
    public void prime(int num) throws BrokerException{
	    try {
		    // Passes this client so the slots are primed for it; a failure is tagged and rethrown
		    // unchanged.
		    prime(num,this);
	    }catch (BrokerException ex) {
               ex.tag ("BrokerTransactionalClient.prime");
			   throw (ex);
	    }
    }

}
