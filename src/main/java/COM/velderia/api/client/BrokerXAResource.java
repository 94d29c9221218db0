package COM.velderia.api.client;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 The BrokerXAResource class allows BrokerClient transactional operations to join 
 a standard Java Transaction Server (JTS) transaction. The BrokerXAResource implements the 
 javax.transaction.xa.XAResource interface defined in the JTS specification.
 You can create of a BrokerXAResource by using the getXAResource method
 of 
 BrokerTransactionalClient. BrokerXAResource objects should not be created directly 
 by calling the 
 BrokerXAResource constructor.
 
 @see COM.velderia.api.client.BrokerTransactionalClient.getXAResource() getXAResource()
 */
public class BrokerXAResource implements XAResource
{
  /**
   * Every XA call forwards to this client, naming the branch by its external ID
   * formatId:gtrid:bqual (BrokerXid.toExternalId), the form recover() parses back.
   */
  BrokerTransactionalClient btc;

  BrokerXAResource( BrokerTransactionalClient btxClient)
  {
    btc = btxClient;
  }

  /**
   * Commits the global transaction specified by this BrokerXAResource object. Throws an
   * XAException if an error occurs.
   * @param xid [in] The Xid value created for the transaction. * 
   * @param onePhase [in] Inidicates whether the transaction has been prepared.
   * The values are: true, allows the Broker to use optimizations to commit the transaction.
   *                 false, the transaction is not prepared and you must do a two-phase commit.
   */
  public void commit(Xid xid, boolean onePhase) throws XAException
  {
    try
    {
      // One-phase commits the client's current transaction without an ID. Two-phase commits the
      // branch named by the external ID of the Xid.
      if (onePhase)
        btc.commit();
      else
      {
        btc.commit(BrokerXid.toExternalId(xid));
      }
    }
    catch(BrokerException ex)
    {
      // Only the message is carried over; the XAException error code is left at its default.
      throw new XAException(
        "Exception caught in BrokerXAResource.commit(): "+ex.toString());
    }
  }

  /**
   * Ends the work performed on behalf of the transaction branch.
   * Throws an XAException if an error occurs.
   * @param xid [in] The Xid value created for the transaction. * 
   * @param flags [in] A value indicating how transaction completed. The possible values are:
   *                   XAResource.TMSUCCESS, the portion of work is done successfully without an error.
   *                   XAResource.TMFAIL, indicates the unuscessful completion of a transaction
   *                   branch and causes it to be marked for rollback only.
   *                   XAResource.TMSUSPEND, suspends the association bewteen
   *                   a client and a broker for the process.
   */
  public void end(Xid xid, int flags) throws XAException
  {
    String external_id = null;

    // Computed before the try block, so only failures from the client calls are turned into
    // XAException.
    external_id = BrokerXid.toExternalId(xid);

    try
    {
      // TMSUCCESS commits, TMFAIL aborts, and TMSUSPEND suspends. Any other flag does nothing and
      // returns normally.
      if (flags == XAResource.TMSUCCESS)
        btc.endTransaction(external_id, BrokerTransactionalClient.TRANSACTION_END_COMMIT);
      else if (flags == XAResource.TMFAIL)
        btc.endTransaction(external_id, BrokerTransactionalClient.TRANSACTION_END_ABORT);
      else if (flags == XAResource.TMSUSPEND)
        btc.suspend(external_id);
    }
    catch(BrokerException e)
    {
      throw new XAException("Exception caught in BrokerXAResource.end operation.");
    }
  }

  /**
   * Tells the resource manager to forget about a heuristically completed transaction branch. Throws an
   * XAException if an error occurs. BrokerXAResource objects should not call this method.
   * @param xid [in} The Xid value created for the transaction. * 
   */
  public void forget(Xid xid) throws XAException
  {
    try
    {
      btc.forget(BrokerXid.toExternalId(xid));
    }
    catch(BrokerException e)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.forget(): "+e.toString());
    }
  }

  /**
   * Obtains the current transaction timeout value set for this BrokerXAResource instance and set for this 
   * instance. Throws an XAException if an error occurs.
   */
  public int  getTransactionTimeout() throws XAException
  {
    try
    {
      return btc.getTransactionTimeout();
    }
    catch(BrokerException ex)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.getTransactionTimeout(): "+ex.toString());
    }
  }
 
  /**
   * Determines if two XAResource objects refer to the same resource manager.
   * @param xares [in] The XAResource to check. * 
   */
  public boolean isSameRM(XAResource xares) throws XAException
  {
    // Passes only when this object is an instance of xares's runtime class, which guarantees that
    // the casts below succeed.
    if ( !xares.getClass().isInstance( this ))
      return false;
    try
    {
      // Two resources count as the same resource manager when broker host and broker name match;
      // the port is not compared. A BrokerException from either lookup means not the same.
      if ( btc.getBrokerHost().equals((((BrokerXAResource)xares).getTxClient()).getBrokerHost())      
        && btc.getBrokerName().equals((((BrokerXAResource)xares).getTxClient()).getBrokerName()))
        return true;
      else
        return false;
    } catch (BrokerException ex) {
      return false;
    }

  }

  /**
   * asks the resource manager to prepare for a transaction commit of the transaction. Throws an
   * XAException if an error occurs.
   * @param xid [in] The Xid value created for the transaction. * 
   */
  public int  prepare(Xid xid) throws XAException
  {
    try
    {
      // The client's prepare result is returned unchanged as the XA vote.
      return btc.prepare(BrokerXid.toExternalId(xid));
    } 
    catch(BrokerException ex)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.prepare(): "+ex.toString());
    }
  }

  /**
   * Obtains a list of prepared transaction branches from a resource manager. Throws an
   * XAException if an error occurs. BrokerXAResource objects should not call this method.
   * @param flag [in] Passed on to the transactional client.
   */
  public Xid[] recover(int flag) throws XAException
  {
    try
    {
      // Each string must have the external ID form formatId:gtrid:bqual. A malformed one makes
      // BrokerXid throw IllegalArgumentException, which is not converted to XAException.
      String[] xString = btc.recover(flag);

      Xid[] xids = new Xid[xString.length];

      for (int i=0; i<xString.length; i++)
      {
        xids[i] = new BrokerXid(xString[i]);    
      }
     return xids;
    } 
    catch(BrokerException ex)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.recover(): "+ex.toString());
    }
  }

  /**
   * Rolls back work performed on behalf of the transaction branch. Throws an
   * XAException if an error occurs.
   * @param xid [in] The Xid value created for the transaction. * 
   */
  public void rollback(Xid xid) throws XAException
  {
    try
    {
      // XA rollback maps to the client's abort of the named transaction.
      btc.abort(BrokerXid.toExternalId(xid));
    }
    catch(BrokerException e)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.rollback(): "+e.toString());
    }
  }

  /**
   * Sets the currently transaction timeout value for this instance and forInstance, returns true 
   * if this BrokerXAResource is succeeful, false is not suceesful. Throws an
   * XAException if an error occurs.
   * @param seconds [in] */
  public boolean setTransactionTimeout(int seconds) throws XAException
  {
     try
   {
     btc.setTransactionTimeout(seconds);
   
     // Never returns false; a refused timeout surfaces as an XAException instead.
     return true;
   }
   catch(BrokerException ex)
   {
throw new XAException(
        "Exception caught in BrokerXAResource.setTransactionTimeout(): "+ex.toString());   
   }
  }

  /**
   * Starts work on behalf of a transaction branch specified in xid. Throws an
   * XAException if an error occurs.
   * @param xid [in] The Xid value created for the transaction. * 
   * @param flags [in] Indicates the transaction relationship between resource manager and 
   *                   other resource managers. Supported values are TMNOFLAGS,
   *                   TMJOIN and TMRESUME; any other value throws an XAException.
   */
  public void start(Xid xid, int flags) throws XAException
  {
    try
    {
      // TMRESUME resumes a suspended branch. TMNOFLAGS begins with mode 1 and TMJOIN with mode 2,
      // both with 0 as the last argument.
      switch(flags)
      {
        case TMRESUME:
          btc.resume(BrokerXid.toExternalId(xid));
          break;
        case TMNOFLAGS:
          btc.beginTransaction(BrokerXid.toExternalId(xid), BrokerTransactionalClient.BEGIN_NEW_TRANSACTION, 0);
          break;
        case TMJOIN:
           btc.beginTransaction(BrokerXid.toExternalId(xid), BrokerTransactionalClient.JOIN_EXISTING_TRANSACTION, 0);
           break;
        default:
          // This exception is not a BrokerException, so it passes the catch below with its code
          // intact.
          throw new XAException(XAException.XAER_INVAL);
      }
    }
    catch(BrokerException ex)
    {
      throw new XAException(
        "Exception caught in BrokerXAResource.start(): "+ex.toString());
    }
  }
  
  // Methods not in javax.transaction.xa
   protected BrokerTransactionalClient getTxClient() {
      // Lets isSameRM read the client behind another BrokerXAResource.
      return this.btc;
   }
}
