package COM.velderia.api.client;

/**
 ** Thrown when an action fails due to bad state
 ** in the Broker that the Broker client is connected to.
 **
 **/
public class BrokerBadStateException extends BrokerException
{
	private String             name;
	private String             client_id;
	private int                session_id;
	private BrokerDate         lock_time;

	/**
	 * Empty name and client id, session id -1 and a null lock time mark the fields as unset.
	 */
	BrokerBadStateException(int  ex_id, int minor)
	{
		super( ex_id, 200, minor );

		this.name        = "";
		this.client_id  = "";
		this.session_id = -1;
		this.lock_time  = null;
	}

	BrokerBadStateException(int  ex_id, int minor, String  type)
	{
		super( ex_id, 200, minor );

		this.name        = type;
		this.client_id  = "";
		this.session_id = -1;
		this.lock_time  = null;
	}

	BrokerBadStateException(int  ex_id, int minor, String new_client_id,
							int  new_session_id,
							BrokerDate new_lock_time)
	{
		super( ex_id, 200, minor );

		this.name        = "";
		this.client_id  = new_client_id;
		this.session_id = new_session_id;
		this.lock_time  = new_lock_time;
	}

	/**
	 * Minor code 1008 writes the lock holder fields; every other code writes only "type". A null
	 * lock_time is skipped. Failed setters are ignored, so the event may be only partly filled.
	 */
	void fillEvent(BrokerEvent evt)
	{
		try
		{
			switch (getMinorCode())
			{
				default:
					evt.setUCStringField("type", this.name);
					break;
				case 1008:
					// lock holder details
					evt.setUCStringField("client_id",  this.client_id);
					evt.setIntegerField("session_id",  this.session_id);
					if( lock_time != null)
						evt.setDateField("lock_time", lock_time);
					break;
			}
		}
		catch (BrokerException e)
		{
			//  fields that can't be set are skipped
		}
	}
}
