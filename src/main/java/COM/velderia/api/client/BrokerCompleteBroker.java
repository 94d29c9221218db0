package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Holds one broker's settings and, after a deep refresh, its client groups, event types, clients,
 * territory and territory gateways. A null array or territory means nothing was loaded or there is
 * none, and every store and write step skips it.
 */
public class BrokerCompleteBroker {
    public String broker_name;
    public String description;
    public boolean is_default;
    public BrokerCompleteClient clients[];
    public BrokerCompleteClientGroup client_groups[];
    public BrokerCompleteEventType event_types[];
    public BrokerCompleteTerritory territory;
    public BrokerCompleteTerritoryGateway territory_gateways[];

    /**
     * Constructs an empty BrokerCompleteBroker.
     */
    public BrokerCompleteBroker() {
    }

    /**
     * Constructs a BrokerCompleteBroker using a BrokerInfo.
     *
     * @exception BrokerException if an error occurs.
     */
    public BrokerCompleteBroker(BrokerInfo info) throws BrokerException {
        try {
            if (info == null) {
                throw new BrokerNullParameterException(8736, 1400, "info");
            }
            broker_name = info.broker_name;
            description = info.description;
            // A territory is built only for a non-empty territory_name, and it carries just that
            // name. A later deepRefresh replaces it with the broker's own territory info.
            if (info.territory_name != null && info.territory_name.length() > 0) {
                BrokerTerritoryInfo tinfo = new BrokerTerritoryInfo();
                tinfo.territory_name = info.territory_name;
                tinfo.auth_type = -1;
                tinfo.encrypt_level = -1;
                territory = new BrokerCompleteTerritory(tinfo);
            }
        }
        catch (BrokerException ex) {
            // Each method passes its own name to ex.tag and rethrows the same exception. Nested
            // calls such as deepRefresh into refresh therefore tag it once per level.
            ex.tag("BrokerCompleteBroker.BrokerCompleteBroker");
            throw ex;
        }
    }

    /**
     * Gets the information for this Broker using a BrokerAdminClient.
     *
     * @return The new BrokerCompleteBroker.
     * @exception BrokerException if an error occurs.
     */
    public static BrokerCompleteBroker retrieve(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8703, 1400, "client");
            }
            // Only the name and description are filled. The arrays, territory and is_default keep
            // their defaults until deepRefresh.
            BrokerCompleteBroker retval = new BrokerCompleteBroker();
            retval.refresh(client);

            return retval;
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.retrieve");
            throw ex;
        }
    }

    /**
     * Gets the information for this Broker and all of its items using a
     * BrokerAdminClient, via deepRefresh().
     *
     * @return The new BrokerCompleteBroker.
     * @exception BrokerException if an error occurs.
     */
    public static BrokerCompleteBroker deepRetrieve(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8704, 1400, "client");
            }
            BrokerCompleteBroker retval = new BrokerCompleteBroker();
            retval.deepRefresh(client);

            return retval;
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.deepRetrieve");
            throw ex;
        }
    }

    /**
     * Refreshes the current information for this Broker using a BrokerAdminClient.
     *
     * @param client The BrokerAdminClient to do the refresh with.
     * @exception BrokerException if an error occurs.
     */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8705, 1400, "client");
            }
            // Neither is_default nor the loaded arrays are touched here.
            broker_name = client.getBrokerName();
            description = client.getBrokerDescription();
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.refresh");
            throw ex;
        }
    }

    /**
     * Refreshes the current information for all objects associated with
     * this Broker using a BrokerAdminClient.
     *
     * @param client The BrokerAdminClient to do the refresh with.
     * @exception BrokerException if an error occurs.
     */
    public void deepRefresh(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8706, 1400, "client");
            }
            refresh(client);

            BrokerClientGroupInfo info[];
            info = client.getClientGroupInfos(null);
            // Each array is replaced with a fresh one built from the broker's current list. If a
            // later call throws, the fields already replaced keep the new values while the rest
            // keep the old ones.
            client_groups = new BrokerCompleteClientGroup[info.length];
            for (int i = 0; i < info.length; i++) {
                client_groups[i] = new BrokerCompleteClientGroup(info[i]);
            }

            BrokerAdminTypeDef type[];
            type = client.getEventAdminTypeDefs(null);
            event_types = new BrokerCompleteEventType[type.length];
            for (int i = 0; i < type.length; i++) {
                event_types[i] = new BrokerCompleteEventType(type[i]);
            }

            BrokerClientInfo client_infos[];
            client_infos = client.getClientInfosById(null);
            clients = new BrokerCompleteClient[client_infos.length];
            for (int i = 0; i < client_infos.length; i++) {
                clients[i] = new BrokerCompleteClient(client_infos[i]);
            }

            // All three arrays are built before any element is refreshed, so a refresh failure
            // leaves every array fully allocated.
            if (client_groups != null) {
                for (int i = 0; i < client_groups.length; i++) {
                    client_groups[i].refresh(client);
                }
            }
            if (event_types != null) {
                for (int i = 0; i < event_types.length; i++) {
                    event_types[i].refresh(client);
                }
            }
            if (clients != null) {
                for (int i = 0; i < clients.length; i++) {
                    clients[i].refresh(client);
                }
            }
            refreshTerritoryAndGateways(client);
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.deepRefresh");
            throw ex;
        }
    }

    private void refreshTerritoryAndGateways(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(9100, 1400, "client");
            }

            try {
                // A BrokerNotInTerritoryException here is not an error: it just means the broker
                // has no territory, recorded as null.
                BrokerTerritoryInfo tinfo = client.getTerritoryInfo();
                territory = new BrokerCompleteTerritory(tinfo);
            }
            catch (BrokerNotInTerritoryException ex) {
                territory = null;
            }

            try {
                BrokerTerritoryGatewayInfo gates[] = client.getLocalTerritoryGateways();
                // An empty gateway list is stored as null rather than a zero-length array, so null
                // is the only "no gateways" value.
                if (gates != null && gates.length > 0) {
                    territory_gateways = new BrokerCompleteTerritoryGateway[gates.length];
                    for (int i = 0; i < gates.length; i++) {
                        territory_gateways[i] = new BrokerCompleteTerritoryGateway(gates[i]);
                    }
                }
                else {
                    territory_gateways = null;
                }
            }
            catch (BrokerNotInTerritoryException ex) {
                territory_gateways = null;
            }

            // The territory and gateways are assigned before their refresh calls, so a refresh
            // failure still leaves them set.
            if (territory != null) {
                territory.refresh(client);
            }

            if (territory_gateways != null) {
                for (int i = 0; i < territory_gateways.length; i++) {
                    territory_gateways[i].refresh(client);
                }
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.refreshTerritoryAndGateways");
            throw ex;
        }
    }

    /**
     * Stores the Broker data to the current connected broker (as defined by
     * the BrokerAdminClient).
     *
     * @exception BrokerException if an error occurs
     */
    public void store(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8707, 1400, "client");
            }
            // Only the description is written, and only when non-null, so a null description
            // leaves the broker's unchanged. The broker name and is_default are never stored.
            if (description != null) {
                client.setBrokerDescription(description);
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.store");
            throw ex;
        }
    }

    /**
     * Stores all of the BrokerAdmin entities associated with this Broker
     * to the current broker.
     *
     * @exception BrokerException if an error occurs
     */
    public void deepStore(BrokerAdminClient client) throws BrokerException {
        try {
            if (client == null) {
                throw new BrokerNullParameterException(8708, 1400, "client");
            }
            store(client);

            BrokerSetFailureInfo info;
            // Event types and client groups go in one call before any client is stored.
            // BrokerCompleteClient.store looks up its client's group, so groups defined here exist
            // by then. Any non-null failure info aborts the store with a permission exception,
            // after the description has already been written.
            info = client.setEventTypesAndClientGroups(null, null, event_types, client_groups, false);
            if (info != null) {
                throw new BrokerNoPermissionException(8953, 1382);
            }
            if (clients != null) {
                for (int i = 0; i < clients.length; i++) {
                    clients[i].store(client);
                }
            }

            if (territory != null) {
                territory.store(client);
            }

            if (territory_gateways != null) {
                for (int i = 0; i < territory_gateways.length; i++) {
                    territory_gateways[i].store(client);
                }
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.deepStore");
            throw ex;
        }
    }

    /**
     * Writes the contents of this Broker to the Writer as a "broker".
     *
     * @param indent_level the indentation level.
     * @exception IOException on IO error.
     * @exception BrokerException if an error occurs.
     */
    public void write(Writer writer, int indent_level) throws BrokerException, IOException {
        write(writer, indent_level, true);
    }

    /**
     * Writes the contents of this Broker to the Writer as a "broker".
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
                throw new BrokerNullParameterException(8709, 1400, "writer");
            }
            if (indent_level < 0) {
                throw new BrokerOutOfRangeException(8710, 1429, "indent_level");
            }
            // Nothing at all is written when broker_name is null.
            if (broker_name != null) {
                // The writer is wrapped at most once. Nested writes receive the wrapped writer and
                // see it is already a UnicodeEscapeWriter.
                if (escape_unicode && !(out instanceof UnicodeEscapeWriter)) {
                    out = new UnicodeEscapeWriter(out, false);
                }
                // The header is written at indent_level, the body at indent_level + 1, and the
                // closing brace back at indent_level. Sections follow in a fixed order: event
                // types, client groups, clients, territory, gateways.
                BrokerCompleteCollection.writeln(out, indent_level, "broker " + BrokerCompleteCollection.quote(broker_name) + " {");
                indent_level++;
                BrokerCompleteCollection.writeln(out, indent_level, "isDefaultBroker = " + is_default + ";");
                if (description != null) {
                    BrokerCompleteCollection.writeln(out, indent_level, "description = " + BrokerCompleteCollection.quote(description) + ";");
                }
                if (event_types != null) {
                    for (int i = 0; i < event_types.length; i++) {
                        event_types[i].write(out, indent_level, escape_unicode);
                    }
                }

                if (client_groups != null) {
                    for (int i = 0; i < client_groups.length; i++) {
                        client_groups[i].write(out, indent_level, escape_unicode);
                    }
                }
                if (clients != null) {
                    for (int i = 0; i < clients.length; i++) {
                        clients[i].write(out, indent_level, escape_unicode);
                    }
                }

                if (territory != null) {
                    territory.write(out, indent_level, escape_unicode);
                }

                if (territory_gateways != null) {
                    for (int i = 0; i < territory_gateways.length; i++) {
                        territory_gateways[i].write(out, indent_level, escape_unicode);
                    }
                }

                BrokerCompleteCollection.writeln(out, indent_level - 1, "}");
            }
        }
        catch (BrokerException ex) {
            ex.tag("BrokerCompleteBroker.write");
            throw ex;
        }
    }

    /**
     * Constructs a String containing the contents in this Broker
     * in the same format as write().
     *
     * @param indent_level the indentation level in this.
     * @exception BrokerException if an error occurs.
     */
    public String toString(int indent_level) throws BrokerException {
        try {
            if (indent_level < 0) {
                throw new BrokerOutOfRangeException(8711, 1429, "indent_level");
            }
            StringWriter stringWriter = new StringWriter();
            // An IOException is printed to standard error and the text written so far is still
            // returned.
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
            ex.tag("BrokerCompleteBroker.toString");
            throw ex;
        }
    }

    /**
     * Constructs a String containing the contents of this Broker
     * in the same format as write().
     */
    public String toString() {
        try {
            return toString(0);
        }
        catch (BrokerException ex) {
            // Any BrokerException yields an empty string rather than propagating.
            return "";
        }
    }
}
