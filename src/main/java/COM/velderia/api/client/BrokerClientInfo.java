package COM.velderia.api.client;

import java.util.Hashtable;
import java.util.MissingResourceException;

/**	This object contains the information about a client.
	
	Note that the definition file uses the same syntax as the Connection Manager 
	configuration file.
*/

public class BrokerClientInfo {

	/**	The client ID.
	*/
	public String client_id;
	/**	The name of the client group (may be NULL if not supported).
	*/
	public String client_group;
	/**	The application name of this client.
	*/
	public String app_name;
	/**	True if this client is able to share its state across multiple sessions; 
		false otherwise.
	*/
	public boolean can_share_state;
	/**	The number of sessions this client can have until either its oldest 
		session expires or it is prevented from making new connections (if state 
		cannot be shared).
	
		-1 means an unlimited number of sessions while 1 means state is not shared
	*/
	public int state_share_limit;
	/**	The sharing event ordering policy of the client.
	*/
	public String shared_event_ordering;
	/**	The forced reconnection policy of the client.
		Once set, if true, the client must reconnect to the Connection Manager 
		within a prescribed time span or suffer automatic termination.
	*/
	public boolean forced_reconnect;
	/**	The highest publish sequence number assigned so far from this client. 
		This only applies to clients requiring 'Global' order and shared state. If 
		this number is 0, no such publications have occurred.
	*/
	public long high_pub_seqn;
	/**	The name of the user associated with this client, or NULL if no user name 
		is known (if the Connection Manager Keychain feature is not enabled or 
		authentication did not occur).
	*/
	public String user_name;
	/**	The name fo the authenticator for this user, or NULL if no user name is 
		known (if the Connection Manager Keychain feature is not enabled or 
		authentication did not occur).
	*/
	public String authenticator_name;
	/**	The access label for this user, or NULL if no access label is associated 
		with this user.
	*/
	public short[] access_label;
	/** The lock state of the queue of this client. */
    public boolean client_queue_locked;
    /** Admin ID of the lock request or NULL if no lock request is active or stray. */
    public String admin_id;
    /** Session ID from connecting admin client during lock request, 0 if no lock request is outstanding or suspicious. */
    public int session_id;
	/** Date and time the lock request has been received by the Connection Manager. */
	public BrokerDate	lock_created;

	/**	Information about each session associated with this client.
	*/
	public BrokerClientSession[] sessions;

	/**	Localized strings, loaded on first use.
	*/
	private static String CLIENT_INFO_STRING = null;
	private static String CLIENT_GROUP_STRING = null;
	private static String APP_NAME_STRING = null;
	private static String STATE_SHARE_LIMIT_STRING = null;
	private static String CAN_SHARE_STATE_STRING = null;
	private static String SHARED_EVENT_ORDERING_STRING = null;
	private static String HIGH_PUB_SEQN_STRING = null;
	private static String USER_NAME_STRING = null;
	private static String AUTHENTICATOR_NAME_STRING = null;
    private static String ACCESS_LABEL_STRING = null;
	private static String ACCESS_LABEL_HINT_STRING = null;
    private static String CLIENT_QUEUE_LOCKED_STRING = null;
    private static String LOCK_INFO_STRING = null;
    private static String ADMIN_CLIENT_ID_STRING = null;
    private static String ADMIN_SESSION_ID_STRING = null;
    private static String LOCK_CREATED_STRING = null;
	private static String FORCED_RECONNECT_STRING = null;

	/**
	 * All fields stay at Java defaults until the caller assigns them.
	 */
	public BrokerClientInfo () {}
	
	/**	Builds a client information object.

		Note that the definition file uses the same syntax as the Connection Manager 
		configuration file.

		@param new_client_id The client ID.
		@param new_client_group The name of the client group (may be NULL if not 
				supported).
		@param new_app_name The application name of this client.
		@param new_can_share_state True if this client is able to share its state 
				across multiple sessions; false otherwise.
		@param new_shared_event_ordering The sharing event ordering policy of the 
				client.
		@param new_state_share_limit The number of sessions this client can have 
				until either its oldest session expires or it is prevented from 
				making new connections (if state cannot be shared).
		@param new_high_pub_seqn The highest publish sequence number assigned so 
				far from this client. This only applies to clients requiring 'Global' 
				order and shared state. If this number is 0, no such publications have 
				occurred.
	*/
	public BrokerClientInfo (String new_client_id,
	                         String new_client_group,
	                         String new_app_name,
	                         boolean new_can_share_state,
	                         String new_shared_event_ordering,
	                         int new_state_share_limit,
	                         long new_high_pub_seqn) {
		// Fields not taken here keep Java defaults: forced_reconnect false, and user_name,
		// authenticator_name, access_label and sessions null.
		client_id = new_client_id;
		client_group = new_client_group;
		app_name = new_app_name;
		can_share_state = new_can_share_state;
		state_share_limit = new_state_share_limit;
		shared_event_ordering = new_shared_event_ordering;
		high_pub_seqn = new_high_pub_seqn;
        client_queue_locked = false;
	}

	/**	Returns the client information formatted as a string.
	*/
	public String toString() {
		// Transient lock information is left out unless the boolean overload asks for it.
		return toString(0, false);
	}

	/** Returns the client information formatted as a string but includes information that changes all the time only if flag is true.
	
		@param show_transient_info If true, include admin control info and status.
	 */
	public String toString(boolean show_transient_info) {
		return toString(0, show_transient_info);
	}

	/**	Returns the client information formatted as a string at the specified indent level. 
		The indent level is needed to make the output line up correctly 
		for nested output.
		The indent string is used to indicate the indent level.
	
		Note that the definition file uses the same syntax as the Connection Manager 
		configuration file.
	*/
	public String toString(int indent_level) {
		return toString(indent_level, false);
	}

	/**	Returns the client information formatted as a string at the specified 
		indent level. The indent level is needed to make the output line up 
		correctly for nested output.  The indent string is used to indicate the 
		indent level.
	
		Note that the definition file uses the same syntax as the Connection Manager 
		configuration file.

		@param show_transient_info If true, include admin control info and status.
	*/
	public String toString(int indent_level, boolean show_transient_info) {
		StringBuffer buf = new StringBuffer();

		// Labels load once into statics. A missing key is ignored rather than aborting: labels
		// read before it keep their values, later ones stay null, and formatting goes on.
		synchronized (BrokerClientInfo.class) {
		if (CLIENT_INFO_STRING == null) {
			try {
				if (BrokerException._rb != null) {
					CLIENT_INFO_STRING = BrokerException._rb.getString ("CLIENT_INFO_STRING");
					CLIENT_GROUP_STRING = BrokerException._rb.getString ("CLIENT_GROUP_STRING");
					APP_NAME_STRING = BrokerException._rb.getString ("APP_NAME_STRING");
					CAN_SHARE_STATE_STRING = BrokerException._rb.getString ("CAN_SHARE_STATE_STRING");
					STATE_SHARE_LIMIT_STRING = BrokerException._rb.getString ("STATE_SHARE_LIMIT_STRING");
					SHARED_EVENT_ORDERING_STRING = BrokerException._rb.getString ("SHARED_EVENT_ORDERING_STRING");
					FORCED_RECONNECT_STRING = BrokerException._rb.getString ("FORCED_RECONNECT_STRING");
					HIGH_PUB_SEQN_STRING = BrokerException._rb.getString ("HIGH_PUB_SEQN_STRING");
					USER_NAME_STRING = BrokerException._rb.getString ("USER_NAME_STRING");
					AUTHENTICATOR_NAME_STRING = BrokerException._rb.getString ("AUTHENTICATOR_NAME_STRING");
					ACCESS_LABEL_STRING = BrokerException._rb.getString ("ACCESS_LABEL_STRING");
					ACCESS_LABEL_HINT_STRING = BrokerException._rb.getString ("ACCESS_LABEL_HINT_STRING");
					LOCK_INFO_STRING	= BrokerException._rb.getString ("LOCK_INFO_STRING");
					CLIENT_QUEUE_LOCKED_STRING	= BrokerException._rb.getString ("CLIENT_QUEUE_LOCKED_STRING");
					ADMIN_CLIENT_ID_STRING	= BrokerException._rb.getString ("ADMIN_CLIENT_ID_STRING");
					ADMIN_SESSION_ID_STRING = BrokerException._rb.getString ("ADMIN_SESSION_ID_STRING");
					LOCK_CREATED_STRING		= BrokerException._rb.getString ("LOCK_CREATED_STRING");
				}
			} catch (MissingResourceException e) {
			}
		}
		}

		BrokerPacked.preIndentString(buf, indent_level);
		
		if (client_id != null) {
			// client_id, client_group and app_name go between quotes as they are. Only user_name
			// and authenticator_name pass through appendEscaped.
			buf.append(CLIENT_INFO_STRING + " \"" + client_id + "\" {");
		} else {
			buf.append(CLIENT_INFO_STRING + " {");
		}
		
		if (client_group != null) {
			BrokerPacked.indentString(buf, indent_level+1);
			buf.append(CLIENT_GROUP_STRING + " = \"" + client_group + "\";");
		}
		
		if (app_name != null) {
			BrokerPacked.indentString(buf, indent_level+1);
			buf.append(APP_NAME_STRING + " = \"" + app_name + "\";");
		}
		
		BrokerPacked.indentString(buf, indent_level+1);
		buf.append (CAN_SHARE_STATE_STRING + " = " + can_share_state + ";");
		
		BrokerPacked.indentString(buf, indent_level+1);
		buf.append(STATE_SHARE_LIMIT_STRING + " = " + state_share_limit + ";");
		
		BrokerPacked.indentString(buf, indent_level+1);
		// The ordering value is written without quotes.
		buf.append(SHARED_EVENT_ORDERING_STRING + " = " + shared_event_ordering + ";");
		
		BrokerPacked.indentString(buf, indent_level+1);
		buf.append (FORCED_RECONNECT_STRING + " = " + forced_reconnect + ";");

		BrokerPacked.indentString(buf, indent_level+1);
		buf.append(HIGH_PUB_SEQN_STRING + " = " + high_pub_seqn + ";");
		
		if (user_name != null) {
			BrokerPacked.indentString (buf, indent_level+1);
			buf.append (USER_NAME_STRING + " = \"");
			BrokerPacked.appendEscaped (buf, user_name);
			buf.append (("\";"));
		}
		
		if (authenticator_name != null) {
			BrokerPacked.indentString (buf, indent_level+1);
			buf.append (AUTHENTICATOR_NAME_STRING + " = \"");
			BrokerPacked.appendEscaped (buf, authenticator_name);
			buf.append (("\";"));
		}
		
		if (access_label != null) {
			BrokerPacked.indentString(buf, indent_level+1);
			buf.append (ACCESS_LABEL_STRING + " = { ");
			// Values are comma separated: {3, 7} prints "{ 3, 7 };", and an empty array prints "{
			// };".
			for (int i = 0; i < access_label.length; i++) {
				buf.append (access_label[i]);
				if (i != access_label.length-1)
					buf.append (", ");
				}
			buf.append (" };");
		}

		// Queue lock state appears only when asked for, and the lock block also needs the queue to
		// be locked.
		if ( show_transient_info ) {
			BrokerPacked.indentString(buf, indent_level+1);
			buf.append (CLIENT_QUEUE_LOCKED_STRING + " = " + client_queue_locked + ";");
			if ( client_queue_locked ) {
				BrokerPacked.indentString(buf, indent_level+1);
				buf.append (LOCK_INFO_STRING + " = { ");

				BrokerPacked.indentString(buf, indent_level+2);
				buf.append (ADMIN_CLIENT_ID_STRING + " = \"");
				// A null admin_id or lock_created prints as the text null inside the quotes,
				// through string concatenation.
				buf.append (admin_id + "\";");

				BrokerPacked.indentString(buf, indent_level+2);
				buf.append (ADMIN_SESSION_ID_STRING + " = ");
				buf.append (session_id + ";");

				BrokerPacked.indentString(buf, indent_level+2);
				buf.append (LOCK_CREATED_STRING + " = \"");
				buf.append (lock_created + "\";");

				BrokerPacked.indentString(buf, indent_level+1);
				buf.append ("};");
			}
		}

		// The block closes with "};" and a newline, so blocks can follow one another directly.
		BrokerPacked.indentString (buf, indent_level+0);
		buf.append ("};" + BrokerPacked.newline);
		
		return buf.toString();
	}
	
	/**	Returns the client information formatted as a string and includes the 
		information about each session associated with this client.
	
		Note that the definition file uses the same syntax as the Connection Manager 
		configuration file.
	*/
	public String toCompleteString() {
		// The client block comes first, then each session's own toString. With sessions null, only
		// the client block is returned.
		StringBuffer buf = new StringBuffer();
		
		// first, client-level information
		buf.append(toString());
		
		// now, information for each client session
		if (sessions != null) {
			for (int i = 0; i < sessions.length; i++)
				buf.append(sessions[i].toString());
		}

		return buf.toString();
	}
	
	/**	INTERNAL: Not for public use.
	*/
	BrokerClientInfo (BrokerEvent event) throws BrokerException {
		// Every field is read in its own try block, so one missing or unreadable field falls back
		// to a default instead of failing the whole object.
		int i, j, num_sessions, num_platform_infos;

		// Missing string fields become empty strings, not null, so client_group and app_name are
		// always printed for an object built from an event. user_name and authenticator_name
		// become null instead and are left out.
		try {
			client_id = event.stringFromANSI
			(event.getStringFieldInternal ("client_id"));
		} catch (BrokerException e) {
			client_id = "";
		}

		try {
			client_group = event.stringFromANSI
			(event.getStringFieldInternal ("client_group"));
		} catch (BrokerException e) {
			client_group = "";
		}

		try {
			app_name = event.stringFromANSI
			(event.getStringFieldInternal ("app_name"));
		} catch (BrokerException e) {
			app_name = "";
		}

		try {
			can_share_state = event.getBooleanFieldInternal ("can_share_state");
		} catch (BrokerException e) {
			can_share_state = false;
		}

		// When state can be shared, a missing limit is read as -1, unlimited. When it cannot, the
		// event's limit is never read and 1 is stored.
		if (can_share_state) {
			try {
				state_share_limit = event.getIntegerFieldInternal ("state_share_limit");
			} catch (BrokerException e) {
				state_share_limit = -1;
			}

			// this value marks an unlimited number of sessions
			if (state_share_limit == 16777215)
				state_share_limit = -1;
		} else {
			// case where can not share state across connections
			// no need to check for unlimited
			state_share_limit = 1;
		}

		try {
			shared_event_ordering = event.stringFromANSI
			(event.getStringFieldInternal ("event_order"));
		} catch (BrokerException e) {
			// A missing ordering field defaults to "Publisher".
			shared_event_ordering = "Publisher";
		}

		try {
			forced_reconnect = event.getBooleanFieldInternal ("forced_reconnect");
		} catch (BrokerException e) {
			forced_reconnect = false;
		}

		// 0 means no publications, so a missing field reads as none having occurred.
		try {
			high_pub_seqn = event.getLongFieldInternal("high_pub_seqn");
		} catch (BrokerException e) {
			high_pub_seqn = 0L;
		}

		try {
			user_name = event.stringFromANSI (event.getStringFieldInternal ("user"));
		} catch (BrokerException e) {
			user_name = null;
		}
		
		try {
			authenticator_name = event.stringFromANSI (event.getStringFieldInternal ("authenticator"));
		} catch (BrokerException e) {
			authenticator_name = null;
		}
		
		try {
			access_label = event.getShortSeqFieldInternal ("access_label", 0, -1);
		} catch (BrokerException e) {
			access_label = null;
		}

		try {
			client_queue_locked = event.getBooleanField ("client_queue_locked");
		} catch (BrokerException e) {
			client_queue_locked = false;
		}
		// Lock details are read only for a locked queue. Otherwise admin_id, session_id and
		// lock_created keep null, 0 and null.
		if ( client_queue_locked ) {
			try {
				admin_id = event.getStringField ("lock_info.admin_id");
			} catch (BrokerException e) {
				admin_id = null;
			}
			try {
				session_id = event.getIntegerField ("lock_info.session_id");
			} catch (BrokerException e) {
				session_id = 0;
			}
			try {
				lock_created = event.getDateField ("lock_info.lock_created");
			} catch (BrokerException e) {
				lock_created = null;
			}
		}

		try {
			// A missing sessions field yields a zero-length array, so sessions is never null after
			// this constructor.
			num_sessions = event.getSequenceFieldSize("sessions");
		} catch (BrokerException e) {
			num_sessions = 0;
		}

		sessions = new BrokerClientSession[num_sessions];

		// Each session field is read on its own. A failed read leaves that field as the new
		// BrokerClientSession had it, and the remaining fields are still read.
		for (i = 0; i < num_sessions; i++) {
			sessions[i] = new BrokerClientSession();

			try {
				sessions[i].session_id = event.getIntegerFieldInternal("sessions[" + i +"].session_id");
			} catch (BrokerException e) {}

			try {
				sessions[i].connection_id =
				event.getIntegerFieldInternal("sessions[" + i + "].connection_id");
			} catch (BrokerException e) {}

			try {
				sessions[i].ip_address =
				event.getIntegerFieldInternal("sessions[" + i + "].ip_address");
			} catch (BrokerException e) {}

			try {
				sessions[i].port =
				event.getIntegerFieldInternal("sessions[" + i + "].port");
			} catch (BrokerException e) {}

			try {
				sessions[i].encrypt_protocol = event.stringFromANSI
				(event.getStringFieldInternal("sessions[" + i + "].encrypt_protocol"));
			} catch (BrokerException e) {}

			try {
				sessions[i].encrypt_version = event.stringFromANSI
				(event.getStringFieldInternal("sessions[" + i + "].encrypt_version"));
			} catch (BrokerException e) {}

			try {
				// convert string name of enum to integer
				String e_level = event.stringFromANSI
				(event.getStringFieldInternal("sessions[" + i + "].encrypt_level"));

				// "US Domestic" maps to 2, "Export" to 1, and any other text or a missing field to
				// 0. This is the same 0 to 2 range BrokerClientGroupInfo prints from
				// encrypt_levels.
				if (e_level.equals ("US Domestic"))
					sessions[i].encrypt_level = 2;
				else if (e_level.equals ("Export"))
					sessions[i].encrypt_level = 1;
				else
					sessions[i].encrypt_level = 0;
			} catch (BrokerException e) {
				sessions[i].encrypt_level = 0;
			}

			try {
				sessions[i].auth_protocol = event.stringFromANSI
				(event.getStringFieldInternal("sessions[" + i + "].auth_protocol"));
			} catch (BrokerException e) {}

			try {
				sessions[i].auth_version = event.stringFromANSI
				(event.getStringFieldInternal("sessions[" + i + "].auth_version"));
			} catch (BrokerException e) {}

			// A certificate object is created only when auth_protocol is exactly "SSL". For any
			// other protocol ssl_certificate is not set here.
			if (sessions[i].auth_protocol != null &&
				sessions[i].auth_protocol.equals ("SSL")) {
				sessions[i].ssl_certificate = new BrokerSSLCertificate();

				try {
					sessions[i].ssl_certificate.distinguished_name = event.stringFromANSI
					(event.getStringFieldInternal("sessions[" + i + "].ssl_distinguished_name"));
				} catch (BrokerException e) {}

				try {
					sessions[i].ssl_certificate.issuer_distinguished_name = event.stringFromANSI
					(event.getStringFieldInternal("sessions[" + i + "].ssl_issuer_distinguished_name"));
				} catch (BrokerException e) {}

				try {
					sessions[i].ssl_certificate.status = event.stringFromANSI
					(event.getStringFieldInternal("sessions[" + i + "].ssl_cert_status"));
				} catch (BrokerException e) {}

				try {
					sessions[i].ssl_certificate.serial_number = event.stringFromANSI
					(event.getStringFieldInternal("sessions[" + i + "].ssl_cert_serial"));
				} catch (BrokerException e) {}

				try {
					sessions[i].ssl_certificate.begin_date =
					event.getDateFieldInternal("sessions[" + i + "].ssl_cert_begindate");
				} catch (BrokerException e) {}

				try {
					sessions[i].ssl_certificate.end_date =
					event.getDateFieldInternal("sessions[" + i + "].ssl_cert_enddate");
				} catch (BrokerException e) {}
			}
			// otherwise, no way to store certificate info, so we drop it

			try {
				sessions[i].connect_time =
				event.getDateFieldInternal("sessions[" + i + "].connect_time");
			} catch (BrokerException e) {}

			try {
				sessions[i].create_time =
				event.getDateFieldInternal("sessions[" + i + "].create_time");
			} catch (BrokerException e) {}
		
			try {
				sessions[i].last_activity_time =
				event.getDateFieldInternal("sessions[" + i + "].last_activity_time");
			} catch (BrokerException e) {}

			// platform_info always gets a fresh table, so it is empty rather than null when the
			// sequence is missing.
			sessions[i].platform_info = new Hashtable<String,String>();
		
			try {
				num_platform_infos = event.getSequenceFieldSizeInternal("sessions[" + i + "].platform_infos");
					for (j = 0; j < num_platform_infos; j++) {
						try {
							// An entry whose key or value cannot be read is skipped and the others
							// are kept. A repeated key replaces the earlier value.
							sessions[i].platform_info.put
							(event.stringFromANSI
							(event.getStringFieldInternal("sessions[" + i + "].platform_infos[" + j + "].key")),
							event.stringFromANSI
							(event.getStringFieldInternal("sessions[" + i + "].platform_infos[" + j + "].value")));
						} catch (BrokerException e2) {}
					}
			} catch (BrokerException e) {}
		}
	}
} // class
