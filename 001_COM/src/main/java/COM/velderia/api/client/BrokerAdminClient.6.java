package COM.velderia.api.client;

// Event type and client group administration requests sent to the broker,
// together with the handling of the broker's replies.
public class BrokerAdminClient extends BrokerClient {

    //
    //
    //  Static constants come next.
    //
    //

    private static final String[] life_cycle_strings =
            {"-x", "-id", "-ed"};

    /**
     * Indexed by required_encryption, which must be 0 to 2. The value -1 writes none of these.
     */
    private static final String[] encrypt_strings =
            {"none", "export", "domestic"};

    //
    //
    //  The public methods of the system follow.
    //
    //

    public void setEventTypeInfosets(String event_type_name,
            BrokerEvent[] infosets)
            throws BrokerException {
        // Replaces the infosets of one event type in a single request. The text part lists each
        // infoset's name and size, and the binary part holds their bytes in the same order.
        try {
            int i;

            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8132, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8133, 1400, "event_type_name");
            if (infosets == null)
                throw new BrokerNullParameterException(8134, 1400, "infosets");
            //
            //  Check the event type name and total up the data size
            //
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8301, 1490, event_type_name);
            int total_size = 0;
            for (i = 0; i < infosets.length; i++) {
                if (infosets[i] == null)
                    throw new BrokerNullParameterException(8135, 1400, "infosets[" + i + "]");
                total_size += infosets[i].binDataSize();
            }
            //
            //  Create our string part
            //
            StringBuffer buf = new StringBuffer();
            // The leading "." and byte count give the size of the binary part. Each infoset's size
            // is then listed in the same order its bytes are copied into data, so the two parts
            // must stay in step. Example: infosets of 8 and 12 bytes give ".20 name a 8 b 12".
            buf.append("." + total_size + " " + event_type_name);
            for (i = 0; i < infosets.length; i++) {
                String infoset_name = infosets[i].getTypeName();
                if (!BrokerPacked.isValidInfosetString(infoset_name))
                    throw new BrokerInvalidEventTypeNameException(9022, 1276, infoset_name);
                buf.append(" " + infoset_name
                        + " " + infosets[i].binDataSize());
            }
            // At least four spaces always come before the padding, even when no padding is needed.
            buf.append("    ");
            int len = buf.length();
            // Pads the header so that, with the newline appended below, its length is a multiple
            // of four. Since + binds tighter than &, this tests (len + 1) & 3. Example: len 10
            // gives 11 & 3 = 3, so one space is added and the header, newline included, is 12
            // characters long.
            if ((len + 1 & 3) != 0) {
                for (len = 4 - (len + 1 & 3); len > 0; len--) {
                    buf.append(' ');
                }
            }
            buf.append("\n");
            //
            //  Create our binary data part
            //
            byte[] data = new byte[total_size];
            int pos = 0;
            // Bytes are laid out back to back in array order, so pos finishes equal to total_size.
            for (i = 0; i < infosets.length; i++) {
                System.arraycopy(infosets[i].toBinData(), 0, data, pos, infosets[i].binDataSize());
                pos += infosets[i].binDataSize();
            }
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.setinfo", buf.toString(), data);
            // The reply is matched by session and request id. null means nothing arrived within
            // default_timeout.
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8136, 1450);
            // Reply type 2 is success. Type 1 carries a broker error code. Any other type goes to
            // default handling with no reply attached.
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8137, 1490, event_type_name);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8138, 1382);
                defaultBrokerException(8139, reply);
            } else
                defaultBrokerException(8140, null);
        } catch (BrokerException ex) {
            // Every BrokerException raised in the try, including the parameter checks, is tagged
            // with the method name before it is rethrown.
            ex.tag("BrokerAdminClient.setEventTypeInfosets");
            throw ex;
        }
    }

    /**
     * Deletes one infoset of an event type. Unknown type, unknown infoset and missing permission
     * are mapped to their own exceptions.
     */
    public void destroyEventTypeInfoset(String event_type_name,
            String infoset_name)
            throws BrokerException {
        try {
            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8141, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8142, 1400, "event_type_name");
            if (infoset_name == null)
                throw new BrokerNullParameterException(8143, 1400, "infoset_name");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8144, 1490, event_type_name);
            // An invalid infoset name is replaced by "0bad" instead of being rejected here, so the
            // broker decides the outcome.
            if (!BrokerPacked.isValidEventString(infoset_name))
                infoset_name = "0bad";
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.delinfo",
                    " " + event_type_name + " "
                    + infoset_name + "\n",
                    null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8146, 1450);
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8147, 1490, event_type_name);
                if (reply.err_code == 49)
                    throw new BrokerUnknownInfosetException(8148, 1500, event_type_name, infoset_name);
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8149, 1382);
                defaultBrokerException(8150, reply);
            } else
                defaultBrokerException(8151, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyEventTypeInfoset");
            throw ex;
        }
    }

    /**
     * Deletes several infosets of one event type. An empty array sends only the type name.
     */
    public void destroyEventTypeInfosets(String event_type_name,
            String[] infoset_names)
            throws BrokerException {
        try {
            int i;

            //
            //  Check the parameters
            //
            if (!connected)
                throw new BrokerInvalidClientException(8152, 1230);
            if (event_type_name == null)
                throw new BrokerNullParameterException(8153, 1400, "event_type_name");
            if (infoset_names == null)
                throw new BrokerNullParameterException(8154, 1400, "infoset_names");
            if (!BrokerPacked.isValidEventString(event_type_name))
                throw new BrokerUnknownEventTypeException(8155, 1490, event_type_name);
            //
            //  Create the command string
            //
            StringBuffer buf = new StringBuffer();
            buf.append(" " + event_type_name);
            for (i = 0; i < infoset_names.length; i++) {
                if (infoset_names[i] == null)
                    throw new BrokerNullParameterException(8156, 1400,
                            "infoset_names[" + i + "]");
                // Invalid names are sent as "0bad" instead of ending the request.
                if (!BrokerPacked.isValidEventString(infoset_names[i]))
                    buf.append(" 0bad");
                else
                    buf.append(" " + infoset_names[i]);
            }
            buf.append("\n");
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("et.delinfo", buf.toString(), null);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8157, 1450);
            if (reply.reply_type == 2)
                return;
            if (reply.reply_type == 1) {
                if (reply.err_code == 53)
                    throw new BrokerUnknownEventTypeException(8158, 1490, event_type_name);
                // For the multiple-name form, an unknown infoset (error 49) counts as success,
                // whereas destroyEventTypeInfoset throws for it.
                if (reply.err_code == 49)
                    return;
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8160, 1382);
                defaultBrokerException(8161, reply);
            } else
                defaultBrokerException(8162, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.destroyEventTypeInfosets");
            throw ex;
        }
    }

    /**
     * Destroys, then sets, event types and client groups in one request. All parameter checks run
     * before sending. Returns null when the broker reports no failure, otherwise the names it
     * could not handle.
     */
    public BrokerSetFailureInfo setEventTypesAndClientGroups(String[] event_type_names_to_destroy,
            String[] client_group_names_to_destroy,
            BrokerCompleteEventType[] event_types,
            BrokerCompleteClientGroup[] client_groups,
            boolean forced)
            throws BrokerException {
        try {
            int i, j, pos;
            byte[] data;
            String temp;

            //
            //  Set up our buffer and doing plenty of error checking
            //
            if (!connected)
                throw new BrokerInvalidClientException(8816, 1230);
            pos = 0;
            data = null;
            int total_size = 0;
            StringBuffer buf = new StringBuffer();
            // The first pass only checks for nulls and totals the infoset sizes, so that one data
            // buffer can be sized before any bytes are copied.
            if (event_types != null) {
                for (i = 0; i < event_types.length; i++) {
                    if (event_types[i] == null)
                        throw new BrokerNullParameterException(8817, 1400,
                                "event_types[" + i + "]");
                    if (event_types[i].type_def == null)
                        throw new BrokerNullParameterException(8818, 1400,
                                "event_types[" + i + "].type_def");
                    if (event_types[i].infosets != null) {
                        for (j = 0; j < event_types[i].infosets.length; j++) {
                            if (event_types[i].infosets[j] == null)
                                throw new BrokerNullParameterException(8819, 1400,
                                        "event_types[" + i + "].infosets[" + j + "]");
                            total_size += event_types[i].infosets[j].binDataSize();
                        }
                    }
                }
            }
            // With no infoset bytes, the "." prefix is left out and data stays null.
            if (total_size > 0) {
                buf.append("." + total_size);
                data = new byte[total_size];
            }
            // The forced flag is sent as 1 or 0, right after the optional size prefix.
            if (forced)
                buf.append(" 1");
            else
                buf.append(" 0");
            //
            //  Handle the destruction lists
            //
            if (event_type_names_to_destroy != null) {
                // Each destroy list is sent as its count followed by the names. A null list is
                // sent as a count of 0.
                buf.append(" " + event_type_names_to_destroy.length);
                for (i = 0; i < event_type_names_to_destroy.length; i++) {
                    temp = event_type_names_to_destroy[i];
                    if (temp == null)
                        throw new BrokerNullParameterException(8820, 1400,
                                "event_type_names_to_destroy[" + i + "]");
                    // An invalid name is sent as "0bad" instead of being rejected here, which
                    // leaves the broker to report it.
                    if (!BrokerPacked.isValidEventString(temp))
                        temp = "0bad";
                    buf.append(" " + temp);
                }
            } else
                buf.append(" 0");
            if (client_group_names_to_destroy != null) {
                buf.append(" " + client_group_names_to_destroy.length);
                for (i = 0; i < client_group_names_to_destroy.length; i++) {
                    temp = client_group_names_to_destroy[i];
                    if (temp == null)
                        throw new BrokerNullParameterException(8821, 1400,
                                "client_group_names_to_destroy[" + i + "]");
                    // Group names only need to be printable and are quoted, unlike event type
                    // names, which must pass isValidEventString and go unquoted.
                    if (!BrokerPacked.isPrintable(temp))
                        temp = "0bad";
                    buf.append(" ");
                    appendQuoted(buf, temp);
                }
            } else
                buf.append(" 0");
            //
            //  Put in the event type part
            //
            if (event_types != null) {
                buf.append(" " + event_types.length);
                for (i = 0; i < event_types.length; i++) {
                    String name = event_types[i].type_def.getTypeName();
                    // Duplicate names within event_types are rejected. Each pair is compared once,
                    // and the exception is thrown before anything is sent.
                    for (j = i+1; j < event_types.length; j++) {
                        if (name.equals(event_types[j].type_def.getTypeName()))
                            throw new BrokerOutOfRangeException(8947, 3425);
                    }

                    buf.append(" " + name + " ");
                    buf.append(BrokerClient.storage_type_strings[event_types[i].type_def.getStorageType()]);
                    // The validation type is appended straight after the storage type text, with
                    // no separator, and only for brokers of version 3 or later.
                    if (getBrokerVersionNumber() >= 3)
                        buf.append(BrokerClient.validation_type_strings[event_types[i].type_def.getValidationType()]);
                    buf.append(" " + event_types[i].type_def.getTimeToLive() + " ");
                    appendQuoted(buf, event_types[i].type_def.getCode());
                    buf.append(" ");
                    appendQuoted(buf, event_types[i].type_def.getDescription());
                    if (event_types[i].replace_infosets_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");
                    // A null infosets array is sent as -1, while an empty array is sent as 0, so
                    // the broker can tell the two apart.
                    if (event_types[i].infosets != null) {
                        buf.append(" " + event_types[i].infosets.length);
                        for (j = 0; j < event_types[i].infosets.length; j++) {
                            int size = event_types[i].infosets[j].binDataSize();
                            buf.append(" " + event_types[i].infosets[j].getTypeName());
                            buf.append(" " + size);
                            // Bytes go into data in the same order as the names and sizes written
                            // above. pos runs across all event types, not per type.
                            System.arraycopy(event_types[i].infosets[j].toBinData(), 0, data, pos, size);
                            pos += size;
                        }
                    } else
                        buf.append(" -1");
                }
            } else
                buf.append(" 0");
            //
            //  And the client group part
            //
            if (client_groups != null) {
                buf.append(" " + client_groups.length);
                for (i = 0; i < client_groups.length; i++) {
                    if (client_groups[i] == null)
                        throw new BrokerNullParameterException(8822, 1400,
                                "client_groups[" + i + "]");
                    if (client_groups[i].client_group_info == null)
                        throw new BrokerNullParameterException(8823, 1400,
                                "client_groups[" + i + "].client_group_info");
                    if (client_groups[i].client_group_info.name == null)
                        throw new BrokerNullParameterException(8824, 1400,
                                "client_groups[" + i + "].client_group_info.name");
                    // Each group name is compared only with earlier entries, so each pair is
                    // checked once.
                    for (j = 0; j < i; j++) {
                        if (client_groups[i].client_group_info.name.equals(client_groups[j].client_group_info.name))
                            throw new BrokerOutOfRangeException(8946, 3426);
                    }


                    int life_cycle = client_groups[i].client_group_info.life_cycle;
                    // life_cycle is used as an index into life_cycle_strings and must be 1 or 2,
                    // so the entry at index 0 is never used here.
                    if (life_cycle < 1 || life_cycle > 2)
                        throw new BrokerOutOfRangeException(8825, 1427);
                    int storage_type = client_groups[i].client_group_info.storage_type;
                    // storage_type is used as an index into storage_type_strings and must be 1 to
                    // 3.
                    if (storage_type < 1 || storage_type > 3)
                        throw new BrokerOutOfRangeException(8826, 1426);

                    buf.append(" ");
                    appendQuoted(buf, client_groups[i].client_group_info.name);
                    buf.append(" " + life_cycle_strings[life_cycle] + " " + storage_type_strings[storage_type]);
                    buf.append(" ");
                    int required_encryption = client_groups[i].client_group_info.required_encryption;
                    // -1 means no encryption word is written. With -1 the token is "-labeled" or
                    // "-unlabeled". With a level, "-labeled" is added only when a label is
                    // required. Example: level 1, unlabeled gives "export"; level 1, labeled gives
                    // "export-labeled".
                    if (required_encryption != -1) {
                        if (required_encryption < 0 || required_encryption > 2)
                            throw new BrokerOutOfRangeException(8848, 2425);
                        buf.append(encrypt_strings[required_encryption]);
                    }
                    if (client_groups[i].client_group_info.access_label_required)
                        buf.append("-labeled");
                    else if (required_encryption == -1)
                        buf.append("-unlabeled");

                    // A null description is sent as the literal "{}".
                    if (client_groups[i].client_group_info.description == null)
                        buf.append(" {}");
                    else {
                        buf.append(" ");
                        appendQuoted(buf, client_groups[i].client_group_info.description);
                    }

                    if (client_groups[i].ignore_change_errors_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");

                    // A flag of 1 is followed by the ACL text; a 0 stands alone.
                    if (client_groups[i].acl == null)
                        buf.append(" 0");
                    else {
                        buf.append(" 1");
                        client_groups[i].acl.appendString(buf);
                    }

                    if (client_groups[i].replace_lists_on_store)
                        buf.append(" 1");
                    else
                        buf.append(" 0");

                    // Here too null is sent as -1 and an empty array as a count of 0. The same
                    // holds for can_subscribe below.
                    if (client_groups[i].can_publish != null) {
                        buf.append(" " + client_groups[i].can_publish.length);
                        for (j = 0; j < client_groups[i].can_publish.length; j++) {
                            temp = client_groups[i].can_publish[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(8827, 1400,
                                        "client_groups[" + i + "].can_publish[" + j + "]");
                            // Names in the permission and log lists are rejected here, not
                            // replaced with "0bad".
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6040, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else
                        buf.append(" -1");

                    if (client_groups[i].can_subscribe != null) {
                        buf.append(" " + client_groups[i].can_subscribe.length);
                        for (j = 0; j < client_groups[i].can_subscribe.length; j++) {
                            temp = client_groups[i].can_subscribe[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(8828, 1400,
                                        "client_groups[" + i + "].can_subscribe[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6041, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else
                        buf.append(" -1");

                    // The log lists exist only for brokers of version 2 or later. When a list is
                    // null and the broker is older, nothing is written, so the field layout
                    // matches that broker. A non-null list for an older broker is refused.
                    if (client_groups[i].log_publish != null) {
                        if (getBrokerVersionNumber() < 2)
                            throw new BrokerIncompatibleVersionException(6042, 1390);
                        buf.append(" " + client_groups[i].log_publish.length);
                        for (j = 0; j < client_groups[i].log_publish.length; j++) {
                            temp = client_groups[i].log_publish[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(6043, 1400,
                                        "client_groups[" + i + "].log_publish[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6044, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else if (getBrokerVersionNumber() >= 2)
                        buf.append(" -1");

                    if (client_groups[i].log_acknowledge != null) {
                        if (getBrokerVersionNumber() < 2)
                            throw new BrokerIncompatibleVersionException(6045, 1390);
                        buf.append(" " + client_groups[i].log_acknowledge.length);
                        for (j = 0; j < client_groups[i].log_acknowledge.length; j++) {
                            temp = client_groups[i].log_acknowledge[j];
                            if (temp == null)
                                throw new BrokerNullParameterException(6046, 1400,
                                        "client_groups[" + i + "].log_acknowledge[" + j + "]");
                            if (!BrokerPacked.isValidEventString(temp))
                                throw new BrokerUnknownEventTypeException(6047, 1490, temp);
                            buf.append(" " + temp);
                        }
                    } else if (getBrokerVersionNumber() >= 2)
                        buf.append(" -1");
                }
            } else
                buf.append(" 0");

            buf.append("    ");
            int len = buf.length();
            // Same four-byte alignment as in setEventTypeInfosets: with the newline, the header
            // length ends on a multiple of four.
            if ((len + 1 & 3) != 0) {
                for (len = 4 - (len + 1 & 3); len > 0; len--) {
                    buf.append(' ');
                }
            }
            buf.append("\n");
            //
            //  Send the command, get a reply
            //
            int req_id = sendWithReconnect("br.setetcg", buf.toString(), data);
            BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
            if (reply == null)
                throw new BrokerTimeoutException(8829, 1450);
            if (reply.reply_type == 2) {
                BrokerSetFailureInfo info = new BrokerSetFailureInfo();
                String st = reply.reply_string;
                // A success reply starts with a failure type, followed by four lists: event types
                // to destroy, groups to destroy, event types to modify, groups to modify.
                pos = 0;
                int end = BrokerConnection.findNumericParamEnd(st, pos);
                info.failure_type = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                // A failure type of 0 means nothing failed, and the caller gets null instead of an
                // info object.
                if (info.failure_type == 0)
                    return null;

                end = BrokerConnection.findNumericParamEnd(st, pos);
                int count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.event_type_names_to_destroy = new String[count];
                // Each list is a count followed by that many quoted strings. end + 1 steps past
                // the separator after each item.
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.event_type_names_to_destroy[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.client_group_names_to_destroy = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.client_group_names_to_destroy[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.event_type_names_to_modify = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.event_type_names_to_modify[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                end = BrokerConnection.findNumericParamEnd(st, pos);
                count = BrokerConnection.parseNumberFromString(st, pos, end);
                pos = end + 1;
                info.client_group_names_to_modify = new String[count];
                for (i = 0; i < count; i++) {
                    end = BrokerConnection.findQuotedStringEnd(st, pos);
                    info.client_group_names_to_modify[i] = BrokerConnection.parseQuotedStringFromString(st, pos);
                    pos = end + 1;
                }
                return info;
            }

            if (reply.reply_type == 1) {
                String err_value = "";
                if (reply.err_code == 13)
                    throw new BrokerNoPermissionException(8830, 1382);
                // If the name cannot be parsed, err_value stays "" and the typed exception is
                // still thrown.
                if (reply.err_code == 43) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidEventTypeNameException(8949, 1490, err_value);
                }
                if (reply.err_code == 39) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidClientGroupNameException(8950, 1600, err_value);
                }
                if (reply.err_code == 31)
                    throw new BrokerInvalidAccessListException(8951, 1580);
                if (reply.err_code == 71) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerInvalidTypeDefException(8958, 2353, err_value);
                }
                if (reply.err_code == 53) {
                    try {
                        err_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                    } catch (Exception ex) {
                    }
                    throw new BrokerUnknownEventTypeException(8952, 1490, err_value);
                }
                defaultBrokerException(8831, reply);
            } else
                defaultBrokerException(8832, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerAdminClient.setEventTypesAndClientGroups");
            throw ex;
        }

        // Reached only if defaultBrokerException returns without throwing.
        return null;
    }
}
