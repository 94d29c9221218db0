package COM.velderia.api.client;

/**
 * This class holds administrative operations on another client identified by client_id. Each
 * operation sends one request over conn and waits for one reply using default_timeout.
 */
public class BrokerAdminClient extends BrokerClient {

    /**
     * An empty infoset on the broker is returned as an event named client_infoset with no data.
     */
    public BrokerEvent getClientInfosetById(String client_id) throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(6038, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8507, 1400, "client_id");

            // A non-printable id is rejected here with the same exception the broker's err_code 46
            // produces, without a round trip.
            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8508, 1481, client_id);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.getinfo", buf.toString(), null);

            // A null reply means no answer arrived within default_timeout, and it is reported as a
            // timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8509, 1450);

            // Only reply_type 2 is handled as success. Type 1 carries an error code, and any other
            // type goes to defaultBrokerException with no reply.
            if (reply.reply_type == 2) {
                // No data means the client has an empty infoset
                if (reply.data == null)
                    return new BrokerEvent(null, "client_infoset");
                return BrokerEvent.fromBinData(null, reply.data);
            } else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8739, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8738, 1382);

                // Error codes not mapped above are turned into an exception by
                // defaultBrokerException.
                defaultBrokerException(8510, reply);
            } else
                defaultBrokerException(8511, null);
            // This is reached only if defaultBrokerException returns without throwing.
            return null;
        } catch (BrokerException ex) {
            // The same exception object is tagged with the method name and rethrown, so callers
            // see the original error.
            ex.tag("BrokerClient.getClientInfosetById");
            throw ex;
        }
    }

    /**
     * The infoset is sent as binary data after a padded text header.
     */
    public void setClientInfosetById(String client_id, BrokerEvent infoset)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8512, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8513, 1400, "client_id");

            if (infoset == null)
                throw new BrokerNullParameterException(8514, 1400, "infoset");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8516, 1481, client_id);

            String infoset_name = infoset.getTypeName();
            // The type name is checked before toBinData, so a rejected infoset is never
            // serialized.
            if (!BrokerPacked.isValidInfosetString(infoset_name))
                throw new BrokerInvalidEventTypeNameException(9021, 1276, infoset_name);

            byte[] data = infoset.toBinData();

            StringBuffer buf = new StringBuffer();
            // The header starts with a dot and the byte length of the serialized infoset. The
            // bytes themselves are passed separately to sendWithReconnect.
            buf.append("." + data.length + " ");
            appendQuoted(buf, client_id);
            buf.append("    ");

            // Pad so that the header including the newline is a multiple of 4 bytes
            int len = buf.length();
            // The header sent with the infoset is padded with spaces so its length, counting the
            // newline added below, is a multiple of 4. For example, a 25-character buffer gives
            // (25 + 1) & 3 = 2, so 2 spaces are added and 27 characters plus the newline make 28.
            if (((len + 1) & 3) != 0) {
                // len is reused here as the number of pad spaces still to add.
                for (len = 4 - ((len + 1) & 3); len > 0; len--)
                    buf.append(' ');
            }
            buf.append("\n");

            int req_id = sendWithReconnect("cl.setinfo", buf.toString(), data);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8517, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8518, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8519, 1382);

                defaultBrokerException(8520, reply);
            } else
                defaultBrokerException(8521, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setClientInfosetById");
            throw ex;
        }
    }

    /**
     * This returns the client's subscriptions as parsed from the broker reply, in the order the
     * broker lists them.
     */
    public BrokerSubscription[] getClientSubscriptionsById(String client_id)
            throws BrokerException {
        try {
            return getClientSubscriptionsByIdInternal(client_id);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.getClientSubscriptionsById");
            throw ex;
        }
    }

    /**
     * This variant does not tag exceptions. Each caller adds its own method name instead.
     */
    BrokerSubscription[] getClientSubscriptionsByIdInternal(String client_id)
            throws BrokerException {
        if (!connected)
            throw new BrokerInvalidClientException(8208, 1230);

        if (client_id == null)
            throw new BrokerNullParameterException(8209, 1400, "client_id");

        if (!BrokerPacked.isPrintable(client_id))
            throw new BrokerUnknownClientIdException(8210, 1481, client_id);

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_id);
        buf.append("\n");

        int req_id = sendWithReconnect("cl.subs", buf.toString(), null);

        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

        if (reply == null)
            throw new BrokerTimeoutException(8211, 1450);

        if (reply.reply_type == 2) {
            // Reply is a count followed by (sub_id, event type name, filter) entries
            int pos = 0;
            int end;

            // Every field is followed by one separator, so pos = end + 1 moves to the start of the
            // next field. A count of 0 gives an empty array.
            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            int size = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
            pos = end + 1;

            BrokerSubscription[] subs = new BrokerSubscription[size];

            for (int i = 0; i < size; i++) {
                subs[i] = new BrokerSubscription();

                end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
                subs[i].sub_id =
                        BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
                pos = end + 1;

                // The end of the quoted string is found first, because parseQuotedStringFromString
                // only takes the start position.
                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                subs[i].event_type_name =
                        BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;

                end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
                subs[i].filter =
                        BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
                pos = end + 1;
            }
            return subs;
        } else if (reply.reply_type == 1) {
            if (reply.err_code == 46)
                throw new BrokerUnknownClientIdException(8212, 1481, client_id);

            if (reply.err_code == 13)
                throw new BrokerNoPermissionException(8213, 1382);

            defaultBrokerException(8214, reply);
        } else
            defaultBrokerException(8215, null);
        // This is reached only if defaultBrokerException returns without throwing.
        return null;
    }

    /**
     * This fetches the client's whole subscription list and matches it locally on the event type
     * name and the filter.
     */
    public boolean doesClientSubscriptionExistById(String client_id, String event_type_name,
            String filter) throws BrokerException {
        try {
            if (client_id == null)
                throw new BrokerNullParameterException(8216, 1400, "client_id");

            if (event_type_name == null)
                throw new BrokerNullParameterException(8217, 1400, "event_type_name");

            // The connected and printable checks run inside this call. Its exceptions are tagged
            // with this method's name, because the internal method adds no tag.
            BrokerSubscription[] subs = getClientSubscriptionsByIdInternal(client_id);

            // A null filter matches a subscription with no filter or an empty one
            for (int i = 0; i < subs.length; i++) {
                if (event_type_name.equals(subs[i].event_type_name) &&
                        ((subs[i].filter == null && filter == null) ||
                         (subs[i].filter != null && filter != null && subs[i].filter.equals(filter)) ||
                         (subs[i].filter != null && filter == null && subs[i].filter.length() == 0)))
                    return true;
            }
            return false;
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.doesClientSubscriptionExistById");
            throw ex;
        }
    }

    /**
     * This creates one subscription for the client. A subscription that already exists counts as
     * success.
     */
    public void createClientSubscriptionById(String client_id, BrokerSubscription sub)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8218, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8219, 1400, "client_id");

            if (sub == null)
                throw new BrokerNullParameterException(8220, 1400, "sub");

            if (sub.event_type_name == null)
                throw new BrokerNullParameterException(8221, 1400, "sub.event_type_name");

            // sub_id must not be negative because it is written as a plain decimal field.
            if (sub.sub_id < 0)
                throw new BrokerOutOfRangeException(8222, 1422);

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8223, 1481, client_id);

            if (!BrokerPacked.isValidEventString(sub.event_type_name))
                throw new BrokerUnknownEventTypeException(8224, 1490, sub.event_type_name);

            String filter;
            // A null filter is sent as an empty quoted string, so null and "" mean the same thing
            // to the broker.
            if (sub.filter == null)
                filter = "";
            else
                filter = sub.filter;

            StringBuffer buf = new StringBuffer();

            buf.append(" ");
            appendQuoted(buf, client_id);
            // The event type name is written unquoted, unlike client_id and filter. It passes
            // isValidEventString before reaching this point.
            buf.append(" " + sub.sub_id + " " + sub.event_type_name + " ");
            appendQuoted(buf, filter);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.newsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8225, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8226, 1481, client_id);

                if (reply.err_code == 42) {
                    String errinfo =
                            BrokerConnection.parseQuotedStringFromString(reply.reply_string, 4);

                    // A subscription that already exists is not an error, so creating it again
                    // returns normally.
                    if (errinfo.equals("subexist"))
                        return;
                    else if (errinfo.equals("etunknown"))
                        throw new BrokerUnknownEventTypeException(8227, 1490, sub.event_type_name);
                    else if (errinfo.equals("noperm"))
                        throw new BrokerNoPermissionException(8228, 1377, sub.event_type_name);
                    else if (errinfo.equals("badfilter"))
                        throw new BrokerInvalidSubscriptionException(8229, 1310, filter);
                    else
                        throw new BrokerInvalidSubscriptionException(8230, 9999);
                } else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8231, 1382);
                else
                    defaultBrokerException(8232, reply);
            } else
                defaultBrokerException(8233, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createClientSubscriptionById");
            throw ex;
        }
    }

    /**
     * All subscriptions go in one cl.newsubs request. A failure reply names one entry by its index
     * in subs.
     */
    public void createClientSubscriptionsById(String client_id, BrokerSubscription[] subs)
        throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8234, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8235, 1400, "client_id");

            if (subs == null)
                throw new BrokerNullParameterException(8236, 1400, "subs");

            // An empty array returns before any request is sent, even if the client is not
            // connected.
            if (subs.length == 0)
                return;

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);

            for (int i = 0; i < subs.length; i++) {
                if (subs[i] == null)
                    throw new BrokerNullParameterException(8298, 1400, "subs[" + i + "]");

                if (subs[i].event_type_name == null)
                    throw new BrokerNullParameterException(8237, 1400, "subs[" + i + "]." +
                        "event_type_name");

                // Each entry is checked in turn. The first null entry, null type name or negative
                // sub_id throws before anything is sent.
                if (subs[i].sub_id < 0)
                    throw new BrokerOutOfRangeException(8238, 1422);

                // An invalid event type name is not sent. The entry still holds its place with
                // placeholder text, so an index in an error reply still matches the same position
                // in subs.
                if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
                    buf.append(" 0 0bad ");
                else
                    buf.append(" " + subs[i].sub_id + " " + subs[i].event_type_name + " ");

                // As in the single form, a null filter goes on the wire as an empty quoted string.
                if (subs[i].filter != null)
                    appendQuoted(buf, subs[i].filter);
                else
                    appendQuoted(buf, "");
            }

            buf.append("\n");

            int req_id = sendWithReconnect("cl.newsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8239, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8240, 1481, client_id);

                if (reply.err_code == 42) {
                    // Reply holds a number, the index of the failing subscription and the reason
                    int pos = 0;
                    int end;

                    String errinfo;

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);

                    // The leading number is parsed only to move past it. Its value is not used.
                    BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                    pos = end + 1;

                    int index;

                    end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);

                    index =
                            BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);

                    pos = end + 1;

                    // The index comes from the reply. It is checked against subs before use, so a
                    // bad value raises a protocol exception rather than an array index error.
                    if ((index < 0) || (index >= subs.length)) {
                        throw new BrokerProtocolException(6039, 1433);
                    } else {
                        end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);

                        errinfo = BrokerConnection.parseQuotedStringFromString(
                                reply.reply_string, pos);

                        pos = end + 1;

                        // A subexist reason for an entry ends the call without error, as in the
                        // single-subscription form.
                        if (errinfo.equals("subexist"))
                            return;
                        else if (errinfo.equals("etunknown"))
                            throw new BrokerUnknownEventTypeException(8241, 1490,
                                    subs[index].event_type_name);
                        else if (errinfo.equals("noperm"))
                            throw new BrokerNoPermissionException(8242, 1377,
                                    subs[index].event_type_name);
                        else if (errinfo.equals("badfilter")) {
                            // A null filter is reported as an empty string, because that is what
                            // was sent for it.
                            String filter = subs[index].filter;
                            if (filter == null) filter = "";
                            throw new BrokerInvalidSubscriptionException(8243, 1310, filter);
                        } else
                            throw new BrokerInvalidSubscriptionException(8244, 9999);
                    }
                } else if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8245, 1382);
                else
                    defaultBrokerException(8246, reply);
            } else
                defaultBrokerException(8247, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.createClientSubscriptionsById");
            throw ex;
        }
    }

    /**
     * This removes the client's subscription that matches the event type name and the filter. A
     * null filter is sent as empty.
     */
    public void destroyClientSubscriptionById(String client_id, BrokerSubscription sub)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8248, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8249, 1400, "client_id");

            if (sub == null)
                throw new BrokerNullParameterException(8250, 1400, "sub");

            if (sub.event_type_name == null)
                throw new BrokerNullParameterException(8251, 1400, "sub.event_type_name");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8252, 1481, client_id);

            if (!BrokerPacked.isValidEventString(sub.event_type_name))
                throw new BrokerUnknownEventTypeException(8253, 1490, sub.event_type_name);

            String filter;

            if (sub.filter == null)
                filter = "";
            else
                filter = sub.filter;

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + sub.event_type_name + " ");
            appendQuoted(buf, filter);
            buf.append("\n");

            int req_id = sendWithReconnect("cl.delsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8254, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8255, 1481, client_id);

                // err_code 52 is reported as an invalid subscription.
                if (reply.err_code == 52)
                    throw new BrokerInvalidSubscriptionException(8256, 1313);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8257, 1382);

                defaultBrokerException(8258, reply);
            } else
                defaultBrokerException(8259, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyClientSubscriptionById");
            throw ex;
        }
    }

    /**
     * All removals go in one cl.delsubs request. An error reply is mapped the same way as in the
     * single form.
     */
    public void destroyClientSubscriptionsById(String client_id, BrokerSubscription[] subs)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8260, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8261, 1400, "client_id");

            if (subs == null)
                throw new BrokerNullParameterException(8262, 1400, "subs");

            // An empty array returns before client_id is checked for printable characters or
            // anything is sent.
            if (subs.length == 0)
                return;

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8263, 1481, client_id);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);

            for (int i = 0; i < subs.length; i++) {
                if (subs[i] == null)
                    throw new BrokerNullParameterException(8299, 1400, "subs[" + i + "]");

                if (subs[i].event_type_name == null)
                    throw new BrokerNullParameterException(8264, 1400, "subs[" + i + "]." +
                        "event_type_name");

                // An invalid event type name keeps its slot with placeholder text, so the entries
                // sent stay in the same order as subs.
                if (!BrokerPacked.isValidEventString(subs[i].event_type_name))
                    buf.append(" 0bad ");
                else
                    buf.append(" " + subs[i].event_type_name + " ");

                if (subs[i].filter != null)
                    appendQuoted(buf, subs[i].filter);
                else
                    appendQuoted(buf, "");
            }

            buf.append("\n");

            int req_id = sendWithReconnect("cl.delsubs", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8265, 1450);

            if (reply.reply_type == 2)
                return;

            if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8266, 1481, client_id);

                if (reply.err_code == 52)
                    throw new BrokerInvalidSubscriptionException(8267, 1313);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8268, 1382);

                defaultBrokerException(8269, reply);
            } else
                defaultBrokerException(8270, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyClientSubscriptionsById");
            throw ex;
        }
    }

    /*
     * Sets the state share limit of the client with the given id. The limit must be -1 or positive.
     */
    public void setClientStateShareLimitById(String client_id, int limit)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(8271, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(8272, 1400, "client_id");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(8273, 1481, client_id);

            // Only -1 or a positive limit is accepted. Both 0 and values below -1 are rejected
            // locally.
            if ((limit < -1) || (limit == 0))
                throw new BrokerOutOfRangeException(8274, 1410);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + limit + "\n");

            int req_id = sendWithReconnect("cl.maxshare", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(8275, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(8276, 1481, client_id);

                if (reply.err_code == 75)
                    throw new BrokerNoPermissionException(8277, 1376);

                // The broker's range error raises the same exception as the local check above.
                if (reply.err_code == 44)
                    throw new BrokerOutOfRangeException(8278, 1410);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8279, 1382);

                defaultBrokerException(8280, reply);
            } else
                defaultBrokerException(8281, null);
        } catch (BrokerException e) {
            e.tag("BrokerAdminClient.setClientStateShareLimitById");
            throw e;
        }
    }

    /*
     * Sets the last publish sequence number of the client with the given id. The sequence number must not be
     * negative.
     */
    public void setClientLastPublishSequenceNumberById(String client_id, long seqn)
            throws BrokerException {
        try {
            if (!connected)
                throw new BrokerInvalidClientException(9012, 1230);

            if (client_id == null)
                throw new BrokerNullParameterException(9013, 1400, "client_id");

            if (!BrokerPacked.isPrintable(client_id))
                throw new BrokerUnknownClientIdException(9014, 1481, client_id);

            if (seqn < 0)
                throw new BrokerOutOfRangeException(9015, 1415);

            StringBuffer buf = new StringBuffer();
            buf.append(" ");
            appendQuoted(buf, client_id);
            buf.append(" " + seqn + "\n");

            int req_id = sendWithReconnect("cl.setpubseqn", buf.toString(), null);

            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);

            if (reply == null)
                throw new BrokerTimeoutException(9016, 1450);

            if (reply.reply_type == 2)
                return;
            else if (reply.reply_type == 1) {
                if (reply.err_code == 46)
                    throw new BrokerUnknownClientIdException(9017, 1481, client_id);

                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(9018, 1382);

                defaultBrokerException(9019, reply);
            } else
                defaultBrokerException(9020, null);
        } catch (BrokerException e) {
            e.tag("BrokerAdminClient.setClientLastPublishSequenceNumberById");
            throw e;
        }
    }

}
