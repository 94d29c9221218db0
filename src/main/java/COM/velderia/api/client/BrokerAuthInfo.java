package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 ** Represents authentication information for a user
 ** on the Broker.
 **/
public class BrokerAuthInfo
{
	/**
	 ** The Broker user's name.
	 **/
	public String                 userName;

	/**
	 ** The authenticator information for the named Broker user.
	 **/
	public String                 authenticator;

	/**
	 ** Creates an uninitialized BrokerAuthInfo that has an undefined
	 ** user name and undefined authenticator info.
	 **/
	public BrokerAuthInfo()
	{
		// Blank
	}

	/**
	 ** Creates a BrokerAuthInfo with the same contents as the
	 ** specified BrokerAuthInfo.
	 **/
	public BrokerAuthInfo(BrokerAuthInfo source)
	{
		// Copies the references only; the two objects then share the same String values.
		this.userName     = source.userName;
		this.authenticator = source.authenticator;
	}

	/**
	 ** Creates a BrokerAuthInfo for the specified Broker client name and 
	 ** authenticator info.
	 **
	 ** @param userName   The Broker client name. This corresponds to the
	 **                   third portion of the Terr.Host.Broker name. See
	 **                   {@link BrokerURL BrokerURL} for a description of
	 **		      the Terr.Host.Broker name format. For user groups
	 **		       this corresponds to the name of the
	 **		       user group.
	 **
	 ** @param authenticator    The authenticator info defined for
	 **                   this client on the Broker.  For user groups
	 **		       this corresponds to the password
	 **		       for the user group.
	 **
	 **/
	public BrokerAuthInfo(String userName, String authenticator)
	{
		this.userName     = userName;
		this.authenticator = authenticator;
	}

	/**
	 ** Returns the client name portion of this BrokerAuthInfo
	 ** object.
	 **
	 ** @return The Broker client name. This corresponds to the
	 **                   third portion of the Terr.Host.Broker name. See
	 **                   {@link BrokerURL BrokerURL} for a description of
	 **		      the Terr.Host.Broker name format. For user groups
	 **		       this corresponds to the name of the
	 **		       user group.
	 **/
	public String getUserName()
	{
		return(userName);
	}

	/**
	 ** Returns the authenticator part of this BrokerAuthInfo object.
	 ** 
	 ** @return The authenticator string.
	 **/
	public String getAuthenticator()
	{
		return(authenticator);
	}

	/**
	 ** Sets the user name for this BrokerAuthInfo.
	 **
	 ** @param userName   The Broker client name. This corresponds to the
	 **                   third portion of the Terr.Host.Broker name. See
	 **                   {@link BrokerURL BrokerURL} for a description of
	 **		      the Terr.Host.Broker name format. For user groups
	 **		       this corresponds to the name of the
	 **		       user group.
	 **/
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 ** Sets the authenticator string for this BrokerAuthInfo.
	 **
	 ** @param authenticator The authenticator info set for this
	 **                   client on the Broker.  For user groups
	 **		      this corresponds to the password
	 **		       for the user group.
	 **/
	public void setAuthenticator(String authenticator)
	{
		this.authenticator = authenticator;
	}

	/**
	 ** Tests if two BrokerAuthInfo objects represent the same
	 ** authenticator info.
	 **
	 ** @param rhs         The object to test.
	 **
	 ** @return  <code>true</code> if <code>rhs</code> represents the same
	 **          values as this BrokerAuthInfo; <code>false</code> otherwise.
	 **/
	public boolean equals(Object  rhs )
	{
		// Classes must match exactly, so a subclass instance never equals a plain BrokerAuthInfo.
		// Two null user names, or two null authenticators, count as equal.
		BrokerAuthInfo rhsBA;

		if (rhs == null)
			return(false);
		if (this == rhs)
			return(true);
		if (this.getClass() != rhs.getClass())
			return(false);

		rhsBA = (BrokerAuthInfo)rhs;

		// A null on this side against a non-null on rhs is unequal. A non-null value here is
		// compared with equals, which gives false when rhs holds null.
		if ( this.userName == null && rhsBA.userName != null )
			return(false);
		if (this.userName != null && !this.userName.equals(rhsBA.userName))
			return(false);
		if ( this.authenticator == null && rhsBA.authenticator != null )
			return(false);
		if (this.authenticator != null && !this.authenticator.equals(rhsBA.authenticator))
			return(false);

		return(true);
	}

	/**
	 * Labels for toString, loaded lazily from the resource bundle. They stay null when the bundle
	 * or a key is absent, and a null label prints as "null".
	 */
	private static String AUTH_INFO_STRING;
	private static String AUTH_USER_STRING;
	private static String AUTH_AUTHENTICATOR_STRING;

	private static void initString()
	{
		AUTH_INFO_STRING
			= BrokerException._rb.getString("AUTH_INFO_STRING");
		AUTH_USER_STRING
			= BrokerException._rb.getString("AUTH_USER_STRING");
		AUTH_AUTHENTICATOR_STRING
			= BrokerException._rb.getString("AUTH_AUTHENTICATOR_STRING");
	}
	/**
	 ** Returns a printable representation of this authinfo
	 ** object.
	 **/
	public String toString()
	{
		return(toString(0));
	}
	/**
	 * Nests the output at indent_level. The authenticator is printed only when a user name is
	 * present, so an authenticator with no user name is left out.
	 */
	public String toString(int  indent_level)
	{
		StringBuffer     buf;

		buf = new StringBuffer();
		// A null AUTH_USER_STRING means the labels are not loaded yet. A missing key is swallowed,
		// so the lookup may be retried on a later call.
		if (AUTH_USER_STRING == null && BrokerException._rb != null)
			try { initString(); }
			catch (MissingResourceException e) {}

		BrokerPacked.indentString(buf, indent_level);
		buf.append(AUTH_INFO_STRING + " = {");
		if (this.userName != null)
		{
			BrokerPacked.indentString(buf, indent_level + 1);
			buf.append(AUTH_USER_STRING + " = \"");
			BrokerPacked.appendEscaped(buf, this.userName);
			buf.append("\";");
			if (this.authenticator != null)
			{
				BrokerPacked.indentString(buf, indent_level + 1);
				buf.append(AUTH_AUTHENTICATOR_STRING + " = \"");
				BrokerPacked.appendEscaped(buf, this.authenticator);
				buf.append("\";");
			}
		}
		BrokerPacked.indentString(buf, indent_level);
		buf.append("};");

		return(buf.toString());
	}

}
