package COM.velderia.api.client;

/**
 ** Thrown when an action fails due to a failed basic authentication.
 **
 **/
public class BrokerBasicAuthFailureException extends BrokerException
{
    private String             username;

	BrokerBasicAuthFailureException(int  ex_id, int minor)
	{
		super( ex_id, 296, minor );
        this.username = "";
	}

    BrokerBasicAuthFailureException(int  ex_id, int minor, String  user)
	{
		super( ex_id, 296, minor );
        this.username = user;
	}

	/**
	 * Only the user name goes into the event. The two-argument constructor leaves it as an empty
	 * string, and a failed set is ignored.
	 */
	void fillEvent(BrokerEvent evt)
	{
		try {
            evt.setUCStringField("auth_username", username);
        } catch (BrokerException e) {
            //  fields that can't be set are skipped
        } // catch
	}
}
