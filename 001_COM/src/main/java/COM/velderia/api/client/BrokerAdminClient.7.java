package COM.velderia.api.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Each admin call follows the same pattern. It checks that the client is connected, sends one
 * request line and blocks until the matching reply arrives. reply_type 2 is success, 1 is an error
 * identified by err_code, and any other type goes to defaultBrokerException with no reply.
 */
public class BrokerAdminClient extends BrokerClient {

	// these are the calls related to the broker administrator

	/**
	 * Permanently destroys the broker to which this client is currently
	 * connected. If this operation is successful, then the client is no longer
	 * connected. Failure conditions include: you are not the administrator for
	 * the broker.
	 */
	public void destroyBroker() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8415, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.del", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8417, 1450);
			}

			// reply type 2 is success, reply type 1 carries an error code
			if (reply.reply_type == 2) {
				// On success the broker no longer exists, so all local session state is torn down.
				// Clearing connected first makes every later call on this client fail the
				// connected check.
				connected = false;
				cancelCallbacksInternal();
				removeClient();
				conn.release();
				conn.clearSession(sess_id);

				// see if we have a locally cached broker type object
				// associated with this session; if so, delete it
				BrokerTypeCache cache = BrokerTypeCache
					.getTypeCacheInternal(this);
				if (cache != null) {
					cache.delete();
				}
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					// Error 200 here maps to message 1571, while createTerritory and joinTerritory
					// map the same code to 1570.
					throw new BrokerInTerritoryException(
						8593, 1571);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8419, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8420, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8421, null);
			}
		}
		catch (BrokerException ex) {
			// Every BrokerException leaving this method, including those raised above, is tagged
			// with the method name before being rethrown. Other exception types pass through
			// untagged.
			ex.tag("BrokerAdminClient.destroyBroker");
			throw ex;
		}
	}

	/**
	 * Gets statistics about the broker to which this client is currently
	 * connected. The result is sent as a broker event. Note that this call is
	 * synchronous; it does not return until it receives a reply from the
	 * broker or it times out (using the default timeout).
	 * 
	 * @return the broker's statistics
	 */
	public BrokerEvent getBrokerStats() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7860, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.stats", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7861, 1450);
			}

			if (reply.reply_type == 2) {
				// The statistics arrive as binary event data in reply.data rather than in
				// reply_string.
				return BrokerEvent.fromBinData(null, reply.data);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8163, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7862, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7863, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokerStats");
			throw ex;
		}

		// This is reached only if defaultBrokerException returns instead of throwing.
		return null;
	}

	/**
	 * Gets the description of the broker. Note that this call is synchronous;
	 * it does not return until it receives a reply from the broker or it times
	 * out (using the default timeout).
	 * 
	 * @return the broker's description string
	 */
	public String getBrokerDescription() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7864, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.getdesc", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7865, 1450);
			}

			if (reply.reply_type == 2) {
				// The description arrives as a single quoted string at the start of the reply.
				return BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, 0);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8164, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7866, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7867, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokerDescription");
			throw ex;
		}

		return null;
	}

	/**
	 * Sets the broker's description.
	 * 
	 * @param description the descriptive string
	 */
	public void setBrokerDescription(String description) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					7868, 1230);
			}
			// A null description is refused before anything is sent.
			if (description == null) {
				throw new BrokerNullParameterException(
					7869, 1400, "description");
			}

			// send the request

			int req_id;
			StringBuffer buf = new StringBuffer();
			buf.append(" ");
			BrokerClient.appendQuoted(buf, description);
			buf.append("\n");
			req_id = sendWithReconnect("br.setdesc", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					7870, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8165, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						7871, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					7872, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.setBrokerDescription");
			throw ex;
		}
	}

	/**
	 * Acquires the change-lock on the broker.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or it times out (using the default timeout).
	 * 
	 * @return the lock information. If the <CODE>acquired</CODE> field is
	 *         <CODE>true</CODE>, then you own the lock; if it is
	 *         <CODE>false</CODE>, then you did not acquire the lock, and can
	 *         examine the other fields to see who has the lock
	 */
	public BrokerChangeLockInfo acquireChangeLock() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					9284, 1230);
			}
			// The change-lock requests exist only for broker version 1 and later. Older brokers
			// are rejected before anything is sent.
			if (this.getBrokerVersionNumber() < 1) {
				throw new BrokerIncompatibleVersionException(
					9362, 1208);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.aqchangelock", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					9285, 1450);
			}

			// acquired starts false and is set true only on a success reply.
			BrokerChangeLockInfo info = new BrokerChangeLockInfo();

			if (reply.reply_type == 2) {
				info.acquired = true;
			}
			else if (reply.reply_type == 1) {
				// Error 120 means another client holds the lock. The reply then carries the
				// holder's quoted client id, its session id and the lock time, and info is
				// returned with acquired left false.
				if (reply.err_code == 120) {

					// parse the data contained in the error reply

					int end = 0;
					int pos = 0;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					info.client_id = BrokerConnection.parseQuotedStringFromString(
						reply.reply_string, pos);
					// Each find...End call gives the end of the current field. Setting pos to end
					// + 1 moves past that field and one following character, so fields must be
					// read in the exact order the broker sends them.
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					info.session_id = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int lock_time_stamp = BrokerConnection
						.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					// The broker sends the lock time in whole seconds, and Date takes
					// milliseconds. The cast to long comes before the multiply so the product
					// cannot overflow int: 1000000000 seconds becomes 1000000000000 ms, far above
					// the int limit of 2147483647.
					info.lock_time = new BrokerDate(new Date(
						(long) lock_time_stamp * 1000L), false);
				}
				else {
					BrokerClient.defaultBrokerException(
						9286, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					9287, null);
			}

			return info;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.acquireChangeLock");
			throw ex;
		}
	}

	/**
	 * Releases the change-lock on the broker that had been previously acquired
	 * using {@link #acquireChangeLock}. Note that this call is synchronous; it
	 * does not return until it receives a reply from the broker or it times out
	 * (using the default timeout).
	 */
	public void releaseChangeLock() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					9288, 1230);
			}
			if (this.getBrokerVersionNumber() < 1) {
				throw new BrokerIncompatibleVersionException(
					9363, 1208);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.relchangelock", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					9289, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				// Error 121 and error 122 both raise BrokerBadStateException. Only 122 carries the
				// current holder's client id, session id and lock time, which are parsed the same
				// way as in acquireChangeLock.
				if (reply.err_code == 121) {
					throw new BrokerBadStateException(
						9290, 1007);
				}
				if (reply.err_code == 122) {

					// parse the data contained in the error reply

					int end = 0;
					int pos = 0;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					String client_id = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int session_id = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;
					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int lock_time_stamp = BrokerConnection
						.parseNumberFromString(reply.reply_string, pos, end);
					pos = end + 1;
					// Seconds are converted to milliseconds in long arithmetic here too, for the
					// same overflow reason as in acquireChangeLock.
					BrokerDate lock_time = new BrokerDate(new Date(
						(long) lock_time_stamp * 1000L), false);

					throw new BrokerBadStateException(
						9291, 1008, client_id,
						session_id, lock_time);
				}
				else {
					BrokerClient.defaultBrokerException(
						9292, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					9293, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.releaseChangeLock");
			throw ex;
		}
	}

	/**
	 * Gets information about the brokers in the territory. Note that this call
	 * is synchronous; it does not return until it receives a reply from the
	 * broker or it times out (using the default timeout).
	 * 
	 * @return a list of structures that contain information about each broker
	 * 
	 * @see BrokerInfo
	 */
	public BrokerInfo[] getBrokersInTerritory() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					6048, 1230);
			}

			int req_id;
			req_id = sendWithReconnect("br.listbr", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					6049, 1450);
			}

			if (reply.reply_type == 2) {
				int pos = 0;
				int end = BrokerConnection.findQuotedStringEnd(
					reply.reply_string, pos);
				// The reply opens with one quoted territory name and a broker count. The territory
				// name is copied into every BrokerInfo, and a count of 0 returns an empty array.
				String terr_st = BrokerConnection.parseQuotedStringFromString(
					reply.reply_string, pos);
				pos = end + 1;
				end = BrokerConnection.findNumericParamEnd(reply.reply_string,
					pos);
				int count = BrokerConnection.parseNumberFromString(
					reply.reply_string, pos, end);
				pos = end + 1;

				BrokerInfo[] infos = new BrokerInfo[count];
				for (int i = 0; i < count; i++) {
					infos[i] = new BrokerInfo();

					infos[i].territory_name = terr_st;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].broker_name = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].broker_host = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					infos[i].description = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);
					pos = end + 1;

					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					String temp_st = BrokerConnection
						.parseQuotedStringFromString(reply.reply_string, pos);

					// Each entry has two more quoted fields after the description. pos must move
					// past both so the next entry starts at its broker name.
					pos = end + 1;
					end = BrokerConnection.findQuotedStringEnd(
						reply.reply_string, pos);
					temp_st = BrokerConnection.parseQuotedStringFromString(
						reply.reply_string, pos);
					pos = end + 1;
				}

				return infos;
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						6050, 1680);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						6051, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8550, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8551, null);
			}

			return null;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getBrokersInTerritory");
			throw ex;
		}
	}

	/**
	 * Gets statistics about the territory to which this client is currently
	 * connected. The result is sent as a broker event. Note that this call is
	 * synchronous; it does not return until it receives a reply from the broker
	 * or it times out (using the default timeout).
	 * 
	 * @return the territory's statistics
	 */
	public BrokerEvent getTerritoryStats() throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8552, 1230);
			}

			// send the request

			int req_id;
			req_id = sendWithReconnect("br.terrstats", "\n", null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8553, 1450);
			}

			if (reply.reply_type == 2) {
				return BrokerEvent.fromBinData(null, reply.data);
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						8554, 1680);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8555, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8556, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8557, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.getTerritoryStats");
			throw ex;
		}

		return null;
	}

	/**
	 * Creates a territory on the broker.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or it times out (using the default timeout).
	 * 
	 * @param territory_name the name of the territory to create
	 */
	public void createTerritory(String territory_name) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8558, 1230);
			}
			if (territory_name == null) {
				throw new BrokerNullParameterException(
					8559, 1400, "territory_name");
			}
			// Non-printable names are rejected locally before any request is sent. The broker can
			// still reject the name with error 106, which raises the same exception type.
			if (!BrokerPacked.isPrintable(territory_name)) {
				throw new BrokerInvalidTerritoryNameException(
					8560, 1670, territory_name);
			}

			// send the request

			int req_id;
			// Request arguments each start with a space and the line ends with a newline. Calls
			// without arguments send just "\n".
			StringBuffer buf = new StringBuffer();
			buf.append(' ');
			BrokerClient.appendQuoted(buf, territory_name);
			buf.append('\n');
			req_id = sendWithReconnect("br.setterr", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8561, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					throw new BrokerInTerritoryException(
						8562, 1570);
				}
				else if (reply.err_code == 106) {
					throw new BrokerInvalidTerritoryNameException(
						8563, 1670, territory_name);
				}
				else if (reply.err_code == 80) {
					throw new BrokerNoPermissionException(
						8596, 1386);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8564, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8565, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8566, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.createTerritory");
			throw ex;
		}
	}

	/**
	 * Asks the specified broker to join the local broker's territory. Call
	 * {@link #getBrokersInTerritory} to check if the other broker has been
	 * added to the territory. Note that this call is synchronous; it does not
	 * return until it receives a reply from the broker or it times out (using
	 * the default timeout).
	 * 
	 * @param broker_host the host:port specification of the broker
	 * @param broker_name the name of the broker to be added to the territory
	 * 
	 * @return null if successful, otherwise the event type and client-group
	 *         names that prevented the join
	 */
	public BrokerJoinFailureInfo joinTerritory(String broker_host,
		String broker_name) throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8567, 1230);
			}
			// Both arguments must be non-null. broker_host is split into a name and a port before
			// the DNS lookup.
			if (broker_host == null) {
				throw new BrokerNullParameterException(
					8568, 1400, "broker_host");
			}
			if (broker_name == null) {
				throw new BrokerNullParameterException(
					8569, 1400, "broker_name");
			}

			String temp_name = BrokerAdminClient.getHostFromString(broker_host);
			int temp_port = BrokerAdminClient.getPortFromString(broker_host);

			// get the address, converting "localhost" to our local
			// address, and do the DNS lookup to get the IP address
			InetAddress addr;
			try {
				if (temp_name.equals("localhost")
					|| temp_name.equals("127.0.0.1")) {
					addr = InetAddress.getLocalHost();
				}
				else {
					addr = InetAddress.getByName(temp_name);
				}
			}
			catch (UnknownHostException ex2) {
				throw new BrokerHostNotFoundException(
					8658, 1192, broker_host);
			}
			// From here on temp_name holds the numeric address, not the caller's host name. The
			// request and the BrokerUnknownBrokerNameException and BrokerNotRunningException
			// details therefore show the address. BrokerHostNotFoundException still reports the
			// original broker_host.
			temp_name = addr.getHostAddress();

			// send the request; the port is only given when it is not 6849

			int req_id;
			StringBuffer buf = new StringBuffer();
			buf.append(' ');
			if (temp_port != 6849) {
				BrokerClient.appendQuoted(buf, new StringBuffer().append(
					temp_name).append(":").append(temp_port).toString());
			}
			else {
				BrokerClient.appendQuoted(buf, temp_name);
			}
			buf.append(' ');
			BrokerClient.appendQuoted(buf, broker_name);
			buf.append('\n');

			req_id = sendWithReconnect("br.jointerr", buf.toString(), null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id,
				BrokerClient.default_timeout);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8570, 1450);
			}

			if (reply.reply_type == 2) {
				// no data to return
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 200) {
					throw new BrokerInTerritoryException(
						8571, 1570);
				}
				else if (reply.err_code == 210) {
					// parse the data contained in the error reply

					int pos = 0;

					// The error reply lists a count followed by that many quoted event type names,
					// then a second count followed by that many quoted client group names. Both
					// lists are read in that order, and a count of 0 gives an empty array.
					int end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					int num = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;

					BrokerJoinFailureInfo info = new BrokerJoinFailureInfo();
					info.event_type_names = new String[num];
					int i;
					for (i = 0; i < num; i++) {
						end = BrokerConnection.findQuotedStringEnd(
							reply.reply_string, pos);
						info.event_type_names[i] = BrokerConnection
							.parseQuotedStringFromString(reply.reply_string,
								pos);
						pos = end + 1;
					}

					end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, pos);
					num = BrokerConnection.parseNumberFromString(
						reply.reply_string, pos, end);
					pos = end + 1;

					info.client_group_names = new String[num];
					for (i = 0; i < num; i++) {
						end = BrokerConnection.findQuotedStringEnd(
							reply.reply_string, pos);
						info.client_group_names[i] = BrokerConnection
							.parseQuotedStringFromString(reply.reply_string,
								pos);
						pos = end + 1;
					}

					return info;
				}
				else if (reply.err_code == 203) {
					// the reply carries the remote broker's error code
					int end = BrokerConnection.findNumericParamEnd(
						reply.reply_string, 0);
					int err_code = BrokerConnection.parseNumberFromString(
						reply.reply_string, 0, end);

					if (err_code == 208) {
						throw new BrokerNotInTerritoryException(
							8572, 1681);
					}
					else if (err_code == 45) {
						throw new BrokerUnknownBrokerNameException(
							8574, 1462,
							broker_name, temp_name, temp_port);
					}
					else if (err_code == 205) {
						throw new BrokerFailureException(
							8616, 1017, 0,
							reply.reply_string);
					}
					else if (err_code == 24) {
						throw new BrokerFailureException(
							8986, 2014);
					}
					else if (err_code == 13) {
						throw new BrokerNoPermissionException(
							9122, 1382);
					}
					else if (err_code == 202) {
						throw new BrokerNotRunningException(
							9349, 1020, temp_name,
							temp_port);
					}
					else {
						// Any other remote code becomes a BrokerFailureException that carries the
						// whole reply string.
						throw new BrokerFailureException(
							8594, 1016, 0,
							reply.reply_string);
					}
				}
				else if (reply.err_code == 209) {
					throw new BrokerOutOfRangeException(
						8854, 2426);
				}
				else if (reply.err_code == 205) {
					throw new BrokerFailureException(
						8859, 2013);
				}
				else if (reply.err_code == 24) {
					throw new BrokerFailureException(
						6052, 2014);
				}
				else if (reply.err_code == 44) {
					throw new BrokerUnknownBrokerNameException(
						8597, 1464, broker_name,
						temp_name, temp_port);
				}
				else if (reply.err_code == 201) {
					throw new BrokerHostNotFoundException(
						8573, 1192, broker_host);
				}
				else if (reply.err_code == 80) {
					throw new BrokerNoPermissionException(
						8595, 1386);
				}
				else if (reply.err_code == 81) {
					throw new BrokerSecurityException(
						6053, 1445);
				}
				else if (reply.err_code == 204) {
					throw new BrokerFailureException(
						8615, 1016, 0,
						reply.reply_string);
				}
				else if (reply.err_code == 202) {
					throw new BrokerNotRunningException(
						9348, 1020, temp_name,
						temp_port);
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8575, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8576, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8577, null);
			}

			return null;
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.joinTerritory");
			throw ex;
		}
	}

	/**
	 * Asks the broker to leave its territory.
	 * <P>
	 * Note that this call is synchronous; it does not return until it receives
	 * a reply from the broker or the given wait time elapses.
	 * 
	 * @param msecs the wait time for the leave request to be acknowledged by
	 *        the broker, in milliseconds
	 * @param forced if true, requests a forced leave operation
	 */
	public void leaveTerritory(int msecs, boolean forced)
		throws BrokerException {
		try {
			if (!connected) {
				throw new BrokerInvalidClientException(
					8578, 1230);
			}

			// send the request

			int req_id;
			// A forced leave adds the " -forced" argument. Otherwise the request has no arguments,
			// only the terminating newline.
			String param = (forced ? " -forced\n" : "\n");
			req_id = sendWithReconnect("br.leaveterr", param, null);

			// wait for the reply

			BrokerReply reply = conn.getReply(sess_id, req_id, msecs);
			if (reply == null) {
				throw new BrokerTimeoutException(
					8579, 1450);
			}

			if (reply.reply_type == 2) {
				// no data returned
			}
			else if (reply.reply_type == 1) {
				if (reply.err_code == 208) {
					throw new BrokerNotInTerritoryException(
						8580, 1680);
				}
				else if (reply.err_code == 205) {
					throw new BrokerFailureException(
						8860, 2013);
				}
				else if (reply.err_code == 213) {
					// Error 213 counts as success: the method returns normally without raising
					// anything.
					return;
				}
				else if (reply.err_code == 13) {
					throw new BrokerNoPermissionException(
						8581, 1382);
				}
				else {
					BrokerClient.defaultBrokerException(
						8582, reply);
				}
			}
			else {
				BrokerClient.defaultBrokerException(
					8583, null);
			}
		}
		catch (BrokerException ex) {
			ex.tag("BrokerAdminClient.leaveTerritory");
			throw ex;
		}
	}

}
