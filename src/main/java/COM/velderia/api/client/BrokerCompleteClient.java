/*
 * Holds one broker client's description, its subscriptions and its infoset event, and moves them
 * between the broker and a text form. The retrieve method builds a placeholder whose only real
 * value is the client id, then refresh replaces all three fields with what the BrokerAdminClient
 * reports for that id. The store method writes the fields back, creating the client first when
 * needed, and only pushes changes on top of the broker's current record. The write method prints
 * client_info's own text and inserts the subscriptions and infoset before the closing brace. Both
 * toString methods route through write into a StringWriter.
 */
package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class BrokerCompleteClient {
    public BrokerClientInfo client_info;
    /**
     * When true, store first destroys each broker-side subscription that has no match in
     * subscriptions, then creates the local ones; when false, existing subscriptions are kept
     * alongside.
     */
    public boolean replace_subscriptions_on_store;
    /**
     * Null makes store leave subscriptions untouched; an empty array is skipped by write but still
     * passed to createClientSubscriptionsById by store.
     */
    public BrokerSubscription subscriptions[];
    /**
     * Left null by refresh when the broker's infoset has no field names, so store and write then
     * skip it.
     */
    public BrokerEvent infoset;

    /**
     * Constructs an empty BrokerCompleteClient.
     */
    public BrokerCompleteClient() {
    }

    /**
     * Constructs a BrokerCompleteClient using a ClientInfo.
     */
    public BrokerCompleteClient(BrokerClientInfo info) {
        // The reference is kept as given; with a null info, refresh and store throw and write
        // outputs nothing.
        client_info = info;
    }

    /**
     * Gets the information for this Client using a BrokerAdminClient.
     *
     * @param client_id the identifier of the client to build this BrokerCompleteClient.
     * @return The new BrokerCompleteClient.
     * @exception BrokerException if an error occurs.
     */
    public static BrokerCompleteClient retrieve(BrokerAdminClient client, String client_id) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8780, 1400, "client");
            }
            if (client_id == null) {
                throw new BrokerNullParameterException(8781, 1400, "client_id");
            }
            BrokerCompleteClient retval = new BrokerCompleteClient();
            // Only client_id matters here, because refresh overwrites client_info with the
            // broker's record for that id.
            retval.client_info = new BrokerClientInfo(client_id, null, null, false, "Publisher", 0, 0L);
            retval.refresh(client);

            return retval;
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteClient.retrieve");
            throw ex;
        }
    }

    /**
     * Refreshes the current information for this Client using a BrokerAdminClient.
     *
     * @param client The BrokerAdminClient to do the refresh with.
     * @exception BrokerException if an error occurs.
     */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8782, 1400, "client");
            }
            if (client_info == null) {
                throw new BrokerNullParameterException(8783, 1402, "client_info");
            }
            if (client_info.client_id == null) {
                throw new BrokerNullParameterException(8784, 1402, "client_info.client_id");
            }
            // client_info is replaced first, so the next two calls use the id from the broker's
            // returned record.
            client_info = client.getClientInfoById(client_info.client_id);
            subscriptions = client.getClientSubscriptionsById(client_info.client_id);
            infoset = client.getClientInfosetById(client_info.client_id);
            String fields[] = infoset.getFieldNames(null);
            if (fields.length == 0) {
                infoset = null;
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteClient.refresh");
            throw ex;
        }
    }

    /**
     * Null-safe comparison: two nulls are equal, one null is unequal, otherwise String.equals
     * decides.
     */
    private boolean equals(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        else {
            if (s1 != null && s2 != null) {
                return s1.equals(s2);
            }
            else {
                return false;
            }
        }
    }

    /**
     * Stores the Client data to the current connected broker (as defined by
     * the BrokerAdminClient).
     *
     * @exception BrokerException if an error occurs
     */
    public void store(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8785, 1400, "client");
            }
            if (client_info == null) {
                throw new BrokerNullParameterException(8786, 1402, "client_info");
            }
            if (client_info.client_id == null) {
                throw new BrokerNullParameterException(8787, 1402, "client_info.client_id");
            }

            BrokerClientInfo check = null;

            BrokerClientGroupInfo cg_info = client.getClientGroupInfo(client_info.client_group);
            // Only when the group's life_cycle equals 2 is the client looked up and, if unknown,
            // created; for any other value check stays null and everything after this block is
            // skipped, so nothing is stored.
            if (cg_info.life_cycle == 2) {
                try {
                    check = client.getClientInfoById(client_info.client_id);
                }
                catch (BrokerUnknownClientIdException ex) {
                    // The descriptor copies the state-sharing, event-ordering and reconnect flags
                    // from client_info so the new client is created with them.
                    BrokerConnectionDescriptor descriptor = new BrokerConnectionDescriptor();
                    descriptor.setStateShare(client_info.can_share_state);
                    descriptor.setSharedEventOrdering(client_info.shared_event_ordering);
                    descriptor.setForcedReconnect(client_info.forced_reconnect);
                    client.createClient(client_info.client_id,
                            client_info.client_group,
                            client_info.app_name,
                            client_info.user_name,
                            client_info.authenticator_name,
                            descriptor);
                    // The client is read back after creation so check holds the broker's view used
                    // by the comparisons below.
                    check = client.getClientInfoById(client_info.client_id);
                }
            }

            if (check != null) {
                // The limit is only sent when the broker reports the client can share state and
                // the local limit is non-zero.
                if (check.can_share_state && client_info.state_share_limit != 0) {
                    client.setClientStateShareLimitById(client_info.client_id, client_info.state_share_limit);
                }

                // A negative local value means leave the sequence number alone; equal values also
                // skip the call, e.g. local 10 and broker 7 sets 10, local 7 and broker 7 does
                // nothing.
                if (client_info.high_pub_seqn >= 0) {
                    if (check.high_pub_seqn != client_info.high_pub_seqn) {
                        client.setClientLastPublishSequenceNumberById(client_info.client_id, client_info.high_pub_seqn);
                    }
                }

                if (subscriptions != null) {
                    if (replace_subscriptions_on_store) {
                        // An existing subscription survives when some local one has the same event
                        // type name and a filter that is the same reference (including both null)
                        // or equals it; e.g. existing type A with filter "x" against local type A
                        // with filter "y" is destroyed. Null entries in subscriptions are only
                        // rejected inside this loop, so they are not checked when existing is
                        // empty.
                        BrokerSubscription existing[] = client.getClientSubscriptionsById(client_info.client_id);
                        for (int i = 0; i < existing.length; i++) {
                            boolean found = false;
                            for (int j = 0; j < subscriptions.length; j++) {
                                if (subscriptions[j] == null) {
                                    throw new BrokerNullParameterException(8788, 1400, "subscriptions[" + Integer.toString(j) + "]");
                                }
                                if (subscriptions[j].event_type_name == null) {
                                    throw new BrokerNullParameterException(8789, 1400, "subscriptions[" + Integer.toString(j) + "].event_type_name");
                                }
                                if (subscriptions[j].event_type_name.equals(existing[i].event_type_name) &&
                                        (subscriptions[j].filter == existing[i].filter ||
                                        (subscriptions[j].filter != null && subscriptions[j].filter.equals(existing[i].filter)))) {

                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                client.destroyClientSubscriptionById(client_info.client_id, existing[i]);
                            }
                        }
                    }
                    // Runs whether or not pruning happened, so every local subscription is sent
                    // each time store reaches this point.
                    client.createClientSubscriptionsById(client_info.client_id, subscriptions);
                }

                if (infoset != null) {
                    client.setClientInfosetById(client_info.client_id, infoset);
                }
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteClient.store");
            throw ex;
        }
    }

    /**
     * Appends four spaces per level; level 2 gives eight spaces.
     */
    private static void indent(StringBuffer buf, int level) {
        for (int i = 0; i < level; i++) {
            buf.append("    ");
        }
    }

    // Writes the infoset event's text with its leading "event" keyword replaced by "infoset".
    private void writeInfoset(Writer writer, int indent_level) throws IOException {
        String s = infoset.toString(indent_level);
        // Only the first "event" is replaced and text up to the last "};" is kept, e.g. "    event
        // T {...};" becomes "    infoset T {...}" followed by a newline, dropping the semicolon.
        int index = s.indexOf("event");
        int closeBraceIndex = s.lastIndexOf("};");

        // Text before the keyword, such as indentation, is written only when the keyword does not
        // start the string.
        if (index > 0) {
            writer.write(s.substring(0, index));
        }
        writer.write("infoset");
        // Without a "};" the remainder after the keyword is written unchanged, with no extra
        // newline.
        if (closeBraceIndex == -1) {
            writer.write(s.substring(index + 5));
        }
        else {
            writer.write(s.substring(index + 5, closeBraceIndex + 1));
            BrokerCompleteCollection.newLine(writer);
        }
    }

    /**
     * Writes the contents of this Client to the Writer as a "client".
     *
     * @param indent_level the indentation level.
     * @exception IOException on IO error.
     * @exception BrokerException if an error occurs.
     */
    public void write(Writer writer, int indent_level) throws BrokerException, IOException {
        write(writer, indent_level, true);
    }

    /**
     * Writes the contents of this Client to the Writer as a "client".
     * If escape_unicode is set, the output is wrapped in a UnicodeEscapeWriter.
     *
     * @param indent_level the indentation level.
     * @exception IOException on IO error.
     * @exception BrokerException if an error occurs.
     */
    void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException, IOException {
        Writer out = writer;
        try {
            if (out == null) {
                throw new BrokerNullParameterException(8790, 1400, "writer");
            }
            if (indent_level < 0) {
                throw new BrokerOutOfRangeException(8791, 1429, "indent_level");
            }
            if (client_info != null) {
                // The writer is wrapped only once; an outer UnicodeEscapeWriter passed down from a
                // containing write is reused as is.
                if (escape_unicode && !(out instanceof UnicodeEscapeWriter)) {
                    out = new UnicodeEscapeWriter(out, false);
                }
                // client_info's text is cut at the index from cutIndex so the subscriptions and
                // infoset can be placed before the closing brace written at the end.
                String infoString = client_info.toString(indent_level);
                int index = BrokerCompleteCollection.cutIndex(infoString);
                out.write(infoString.substring(0, index));

                // Sections inside the client sit one level deeper, and subscription entries one
                // level deeper still.
                indent_level++;

                if (subscriptions != null && subscriptions.length > 0) {
                    BrokerCompleteCollection.writeln(out, indent_level, "subscriptions = {");
                    out.write(BrokerCompleteCollection.commaList(subscriptions, indent_level + 1, true));
                    BrokerCompleteCollection.writeln(out, indent_level, "};");
                }

                if (infoset != null) {
                    writeInfoset(out, indent_level);
                }

                // Closes the block at the caller's original indent level.
                BrokerCompleteCollection.writeln(out, indent_level - 1, "}");
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteClient.write");
            throw ex;
        }
    }

    /**
     * Constructs a String containing the contents in this Client
     * in the same format as write().
     *
     * @param indent_level the indentation level in this.
     * @exception BrokerException if an error occurs.
     */
    public String toString(int indent_level) throws BrokerException {
        try {
            if (indent_level < 0) {
                throw new BrokerOutOfRangeException(8792, 1429, "indent_level");
            }
            // An IOException is only printed to standard error, and whatever was already buffered
            // is returned.
            StringWriter stringWriter = new StringWriter();
            try {
                write(stringWriter, indent_level);
                stringWriter.close();
            }
            catch (IOException ex) {
                System.err.println(ex);
            }
            return stringWriter.getBuffer().toString();
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteClient.toString");
            throw ex;
        }
    }

    /**
     * Constructs a String containing the contents of this Client
     * in the same format as write().
     */
    public String toString() {
        try {
            return toString(0);
        }
        catch (BrokerException ex) {
            // Any BrokerException from write turns into an empty string, since toString cannot
            // declare it.
            return "";
        }
    }
}
