package COM.velderia.api.client;

import javax.transaction.xa.Xid;

/**
  The BrokerXid class is used by Broker API methods for JTS integration.
  The XID object that it represents defines the global transaction. BrokerXID implements
  the XID interface specified in the JTS specification.
  <p>
  BrokerXID is used by BrokerXAResource instances to associate the Broker transaction ID with
  a JTS XID object.
  
  @see COM.velderia.api.client.BrokerXAResource BrokerXAResource
 */
public class BrokerXid implements Xid
{
  /**
   * Separates format ID, hex global transaction ID and hex branch qualifier in an external ID.
   */
  private static final char DELIM = ':';
  
  private int formatId;
  private byte[] globalTransactionId;
  private byte[] branchQualifier;

  
  /**
   * Specifies the external transaction ID and constructs a BrokerXid object that
   * represents that ID.
   * The external Transaction ID is the same ID that BrokerTransactionalClient.getExternalId()
   * returns.
   * <p>This constructor does not make a copy of the argument.
   *
   * @param externalId [in] The exteranl transaction ID.
   */
  public BrokerXid(String externalId)
  {
    // The second search starts after the first colon. For example, "7:ab:cd" gives format ID "7",
    // global ID text "ab" and branch text "cd", and any further colons stay in the branch text.
    int firstDelim = externalId.indexOf(DELIM);
    int secondDelim = externalId.indexOf(DELIM, firstDelim + 1);
  
    // Fewer than two colons is rejected. A non-numeric format ID makes parseInt throw
    // NumberFormatException.
    if (firstDelim < 0 || secondDelim < 0)
      throw new IllegalArgumentException("illegal external identifier format");
    
    formatId = Integer.parseInt(externalId.substring(0, firstDelim));  
    globalTransactionId =
      BrokerHexUtil.convert(externalId.substring(firstDelim + 1, secondDelim));
    branchQualifier = BrokerHexUtil.convert(externalId.substring(secondDelim + 1));
  }

  /**
   * Specifies the format ID, transaction ID and branch ID of a BrokerXid object.
   * <p>This constructor makes a copy of the argument to keep its potection.
   *
   * @param formatId [in] A format Id for the transaction ID.
   * @param globalTransactionId [in] The global transaction ID.
   * @param branchQualifier [in] The branch ID.
   */
  BrokerXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
  {
    this.formatId = formatId;
    // Both arrays are copied here, but the getters return the stored arrays themselves, so a
    // caller's changes to them show up in this object.
    this.globalTransactionId = new byte[globalTransactionId.length];
    System.arraycopy( globalTransactionId, 0, this.globalTransactionId, 0,
      globalTransactionId.length );
    
    // copy branchQualifier to keep its potection
    this.branchQualifier = new byte[branchQualifier.length];
    System.arraycopy( branchQualifier, 0, this.branchQualifier, 0,
      branchQualifier.length );
  }

  /**
   * Returns the branch qualifier of a Broker XID.
   */
  public byte[] getBranchQualifier()
  {
    return branchQualifier;
  }
  
  /**
   * Returns the format ID of a Broker XID.
   */
  public int getFormatId()
  {
    return formatId;
  }
  
  /**
   * Returns the global transaction ID of a Broker XID.
   */ 
  public byte[] getGlobalTransactionId()
  {
    return globalTransactionId;
  }

  /**
   * Generates an external ID which can be used globally in the
   * original Broker transaction system from a javax.transaction.xa.XID object.
   *
   * @param xid [in] A javax.transaction.xa.XID
   */
  public static String toExternalId(Xid xid)
  {
    // Produces the same formatId:hex:hex form that BrokerXid(String) parses, so a Xid can
    // round-trip through its external ID.
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(xid.getFormatId());
    buffer.append(DELIM);
    buffer.append(BrokerHexUtil.convert(xid.getGlobalTransactionId()));
    buffer.append(DELIM);
    buffer.append(BrokerHexUtil.convert(xid.getBranchQualifier()));

    return buffer.toString();
  }
}
