package COM.velderia.api.client;

/**
 **	The Broker basic envelope structure.  Only a subset
 **	of the basic envelope fields are available to clients.
 **
 **/
public class BrokerBasicEnvelope
{
	/**
	 ** The application-defined sequence number of the event.
	 ** This value has no meaning to the Broker.
	 ** 
	 **@return	the application sequence number
	 **
	 **@see		COM.velderia.api.client.BrokerClient#getNextPublishMsgNum
	 **/
	public int		appSeqn;
	/**
	 * These public fields have no checks. Unset ints read as 0 and unset references as null, so an
	 * unset value cannot be told apart from a real 0.
	 */
	public int		appLastSeqn;

	/**
	 ** The target of the application.
	 **@see		COM.velderia.api.client.BrokerClient#deliver	 
	 **/
	public String	destId;
	public String	errorRequestsTo;

	/**
	 ** The name of the client used to deliver completion events.
	 **/
	public String	errorsTo;

	/**
	 ** The name of the client that published the event.
	 **/
	public String	pubId;

	public String	replyTo;
	public int		tag;
	/**
	 ** This is the value set by the client on a publish or deliver message.
	 **
	 **@see		COM.velderia.api.client.BrokerClient#makeTransactionId
	 **/

	public String	transactionId;

	/**
	 * This and the other String fields here are null until set.
	 */
	public String	trackId;

	/**
	 ** The activation string for the event.
	 ***/

	public String	activation;

	public String	businessContext;
	public int		age;
	public String	appPassword;
	public String	appUsername;
	public String	connectionIntegrity;

	/**
	 ** The date and time the event was enqueued on the Broker.
	 **@see		BrokerDate
	 **/
	public BrokerDate enqueueTime;
	public int maxResults;

	/**
	 ** The Distinguished Name (subjectDN) of the site that sent the data.
	 **/
	public String	pubDistinguishedName;

	/**
	 ** The ip address of the site that sent the data in *binary* format.
	 **/
	public byte[]  pubNetAddr;

	/**
	 ** The sequence number of the publisher's last event.
	 **/
	public long    pubSeqn;

	/**
	 ** The date and time the event was received by the Broker.
	 **@see		BrokerDate
	 **/
	public BrokerDate recvTime;
	public int startResult;
	/**
	 * The byte arrays are exposed directly. A change made through one holder of the envelope is
	 * seen by every other holder.
	 */
	public byte[] signature;
	public String	signatureType;
	public String	transformState;
	/**
	 * A plain int; no flag bits are named in this class.
	 */
	public int		flags;
	public String	logHost;
	public String	logBroker;
	public byte[]  is_WireTags;
	public int		is_WireFormatVersion;
	public String	locale;
	public int		runLevel;
	public String	uuid;

	 /**
	  ** The trace information for the event.
	 ***/
	public String eventTraceInfo;
}
