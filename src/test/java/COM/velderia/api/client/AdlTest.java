/*
 * Round-trips the ADL text form of BrokerCompleteCollection. collection() builds a full object
 * graph: one server holding a broker with an event type and its infoset, two client groups, a
 * client, a territory and a gateway. The first case writes that graph to text, reads it back, and
 * requires a second write to give the identical text. The other cases read files through readFile
 * and check that parse errors carry the right line, column and message. They also check the
 * server's version and sslConfigV2 entries, and a file in the older "#EventFile" format that
 * readFile also accepts. Each case builds its own objects, so no state is shared between them.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdlTest {

    /**
     * Each value in this graph is there so that one kind of field must survive write then read.
     * The kinds are negative ints, non-ASCII text, a long above the int range, a date, escaped
     * quotes and backslashes, float, double, a sequence, a nested struct, and sequence and
     * struct-sequence declarations.
     */
    static BrokerCompleteCollection collection() throws BrokerException {
        BrokerAdminTypeDef point = new BrokerAdminTypeDef((short) 130);
        point.setFieldType("x", (short) 4, null);
        point.setFieldType("label", (short) 65, null);
        // The description holds double quotes, so the writer has to escape them. Otherwise reading
        // fails or the second write differs from the first.
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Test::Ev", (short) 32767);
        def.setStorageType(2);
        def.setDescription("test \"type\"");
        def.setFieldType("count", (short) 4, null);
        def.setFieldType("name", (short) 66, null);
        def.setFieldType("big", (short) 8, null);
        def.setFieldType("when", (short) 40, null);
        def.setFieldType("text", (short) 65, null);
        def.setFieldType("quote", (short) 49, null);
        def.setFieldType("ratio", (short) 20, null);
        def.setFieldType("amount", (short) 24, null);
        def.setFieldType("vals[]", (short) 24, null);
        // grid and pts are declared here but never set on the infoset below. The text therefore
        // also covers declared fields that have no value assigned.
        def.setFieldType("grid[][]", (short) 2, null);
        def.setFieldDef("pt", point);
        def.setFieldDef("pts[]", point);
        // The infoset has no client and takes the type's name. The dotted paths "pt.x" and
        // "pt.label" set members inside the struct field pt.
        BrokerEvent infoset = new BrokerEvent((BrokerClient) null, "Test::Ev");
        infoset.setIntegerField("count", -5);
        infoset.setUCStringField("name", "caf\u00e9");
        infoset.setLongField("big", 5000000000L);
        infoset.setDateField("when", new BrokerDate(2024, 2, 29, 13, 5, 7, 250));
        // The Java literal gives the text a "q" \ b, with both quote and backslash. Each must be
        // escaped on write and unescaped on read for the text comparison to hold.
        infoset.setStringField("text", "a \"q\" \\ b");
        infoset.setCharField("quote", '\'');
        infoset.setFloatField("ratio", 1234.5678f);
        infoset.setDoubleField("amount", 12345.678901234);
        // vals is written with the same type code, 24, that it was declared with. The last
        // argument gives the two elements 1.5 and 2.25.
        infoset.setSequenceField("vals", (short) 24, 0, 0, -1, new double[] { 1.5, 2.25 });
        infoset.setIntegerField("pt.x", 3);
        infoset.setStringField("pt.label", "p");
        BrokerCompleteEventType type = new BrokerCompleteEventType(def);
        type.infosets = new BrokerEvent[] { infoset };

        // group1 fills most of the info fields, while group2 sets only name, life cycle and
        // storage plus an ACL. The writer is therefore exercised both with and without optional
        // values.
        BrokerClientGroupInfo g1 = new BrokerClientGroupInfo();
        g1.name = "cg1";
        g1.life_cycle = 2;
        g1.storage_type = 3;
        g1.description = "group";
        g1.required_encryption = 1;
        BrokerCompleteClientGroup group1 = new BrokerCompleteClientGroup(g1);
        group1.can_publish = new String[] { "Test::Ev", "Other" };
        // can_subscribe is an empty array here, while group2 leaves it unset. Both forms must come
        // back to the same text.
        group1.can_subscribe = new String[0];
        BrokerClientGroupInfo g2 = new BrokerClientGroupInfo();
        g2.name = "cg2";
        g2.life_cycle = 1;
        g2.storage_type = 1;
        BrokerCompleteClientGroup group2 = new BrokerCompleteClientGroup(g2);
        group2.acl = new BrokerAccessControlList();
        group2.acl.setUserNames(new String[] { "CN=a", "CN=b" });

        BrokerClientInfo ci = new BrokerClientInfo();
        ci.client_id = "c1";
        ci.client_group = "cg1";
        ci.app_name = "app";
        // A negative share limit and a two-element access label are further values that must not
        // be lost or reformatted.
        ci.state_share_limit = -1;
        ci.shared_event_ordering = "Publisher";
        ci.access_label = new short[] { 3, 7 };
        BrokerCompleteClient client = new BrokerCompleteClient(ci);
        // The second subscription has a null filter, so a subscription both with and without a
        // filter string is written.
        client.subscriptions = new BrokerSubscription[] {
            new BrokerSubscription("Test::Ev", "count > 1"), new BrokerSubscription("Other", null) };

        BrokerTerritoryInfo ti = new BrokerTerritoryInfo();
        ti.territory_name = "terr1";
        BrokerCompleteTerritory territory = new BrokerCompleteTerritory(ti);
        territory.other_brokers_in_territory = new BrokerInfo[] { new BrokerInfo("terr1", "hostB", "b2", "") };
        BrokerTerritoryGatewayInfo gi = new BrokerTerritoryGatewayInfo();
        gi.remote_territory_name = "terr2";
        gi.remote_host_name = "hostC";
        gi.remote_broker_name = "b3";
        BrokerCompleteTerritoryGateway gateway = new BrokerCompleteTerritoryGateway(gi);
        gateway.remote_can_publish = new String[] { "Test::Ev" };
        gateway.remote_can_subscribe = new BrokerSubscription[] { new BrokerSubscription("Test::Ev", "count > 1") };

        BrokerCompleteBroker broker = new BrokerCompleteBroker();
        broker.broker_name = "b1";
        broker.is_default = true;
        broker.description = "caf\u00e9 broker";
        broker.event_types = new BrokerCompleteEventType[] { type };
        broker.client_groups = new BrokerCompleteClientGroup[] { group1, group2 };
        broker.clients = new BrokerCompleteClient[] { client };
        broker.territory = territory;
        broker.territory_gateways = new BrokerCompleteTerritoryGateway[] { gateway };

        BrokerCompleteServer server = new BrokerCompleteServer();
        server.host_name = "localhost";
        server.port = 7001;
        server.description = "srv";
        server.log_config = new BrokerLogConfig();
        server.log_config.setLogOutput("LogFile", true, "/tmp/broker.log");
        server.ssl_config = new BrokerSSLConfig("cert.p12", "pw", "CN=srv", null);
        server.brokers = new BrokerCompleteBroker[] { broker };

        // Only servers is set here, and the broker sits under the server. Other cases read the
        // top-level client_groups and event_types lists directly instead.
        BrokerCompleteCollection c = new BrokerCompleteCollection();
        c.servers = new BrokerCompleteServer[] { server };
        return c;
    }

    /**
     * Writing starts at indent level 0 into a StringWriter, so the whole collection comes back as
     * one string for comparison.
     */
    static String write(BrokerCompleteCollection c) throws Exception {
        StringWriter w = new StringWriter();
        c.write(w, 0);
        return w.toString();
    }

    @Test
    void collectionIsWrittenReadAndWrittenAgainToTheSameText() throws Exception {
        String text = write(collection());
        BrokerCompleteCollection back = BrokerCompleteCollection.read(new StringReader(text));
        assertEquals(text, write(back));
        BrokerCompleteBroker b = back.servers[0].brokers[0];
        assertEquals(7001, back.servers[0].port);
        assertEquals("caf\u00e9 broker", b.description);
        assertEquals(5000000000L, b.event_types[0].infosets[0].getLongField("big"));
        assertEquals("b2", b.territory.other_brokers_in_territory[0].broker_name);
    }

    @Test
    void readFileReadsAFile(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("a.adl");
        // The file mixes a _fileVersion header, a // comment line and symbolic values. Its
        // canPublish list has unquoted scoped and plain names, and the names must come back in
        // order as "A::B" and "C".
        Files.writeString(f, "_fileVersion = 2.1;\n// comment\nclientgroup \"g\" { lifeCycle = ExplicitDestroy;"
            + " storageType = Persistent; canPublish = { A::B, C }; };\n");
        BrokerCompleteCollection c = BrokerCompleteCollection.readFile(f.toString());
        assertArrayEquals(new String[] { "A::B", "C" }, c.client_groups[0].can_publish);
    }

    @Test
    void syntaxErrorReportsLineAndMessage(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("bad.adl");
        Files.writeString(f, "broker \"b\" {\n  isDefaultBroker = true\n}\n");
        BrokerInputParseException ex = assertThrows(BrokerInputParseException.class,
            () -> BrokerCompleteCollection.readFile(f.toString()));
        assertEquals(3, ex.getLineNumber());
        assertTrue(ex.getMessage().contains("syntax error"), ex.getMessage());
    }

    @Test
    void actionErrorReportsItsMessage() {
        BrokerInputParseException ex = assertThrows(BrokerInputParseException.class,
            () -> BrokerCompleteCollection.read(new StringReader("\nbroker \"b\" { color = 1; isDefaultBroker = true; }")));
        assertEquals(2, ex.getLineNumber());
        assertTrue(ex.getMessage().contains("unexpected field \"color\""), ex.getMessage());
    }

    @Test
    void serverTakesSslConfigV2AndVersion() throws Exception {
        // Values under sslConfigV2 are all quoted strings, yet they come back typed. "TLSv1.2"
        // maps to the enum constant TLSv1_2, and "3" becomes the int 3.
        BrokerCompleteServer s = BrokerCompleteCollection.read(new StringReader("server { version = \"6.1\";"
            + " sslConfigV2 = { keystore = \"k.p12\"; sslProtocol = \"TLSv1.2\"; verifyDepth = \"3\"; }; }")).servers[0];
        assertEquals("6.1", s.version);
        assertEquals("k.p12", s.ssl_config_v2.getKeystore());
        assertEquals(BrokerSSLConfigV2.SSLProtocol.TLSv1_2, s.ssl_config_v2.getSslProtocol());
        assertEquals(3, s.ssl_config_v2.getVerifyDepth());
        // keystoreType makes this server entry fail. Counting from 0, column 23 is the "{" that
        // opens the sslConfigV2 block, whereas keystoreType starts at 25.
        BrokerInputParseException ex = assertThrows(BrokerInputParseException.class, () -> BrokerCompleteCollection.read(
            new StringReader("server { sslConfigV2 = { keystoreType = \"JKS\"; }; }")));
        assertEquals(23, ex.getColumnNumber());
        // A server with a name entry and an integer port also parses, and port 7002 is read as
        // given.
        assertEquals(7002, BrokerCompleteCollection.read(new StringReader("server { port = 7002; name = \"h\"; }")).servers[0].port);
    }

    @Test
    void olderFormatFileIsReadThroughTheFallback(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("old.ldf");
        // In the older format, braces group values and whitespace separates list items. {A B::C}
        // therefore gives two names, while the quoted "y z" stays one string-sequence element.
        Files.writeString(f, "#EventFile 2.0\n"
            + "clientgroup g {lifeCycle ExplicitDestroy} {storageType Guaranteed} {canPublish {A B::C}}\n"
            + "eventtype E {storageType Persistent} {fields {{int n} {string[] s}}}\n"
            + "    {infoset {{int n 4} {string[] s {x \"y z\"}}}}\n");
        BrokerCompleteCollection c = BrokerCompleteCollection.readFile(f.toString());
        assertArrayEquals(new String[] { "A", "B::C" }, c.client_groups[0].can_publish);
        // storageType Guaranteed is read as the number 3, the same value STORAGE_GUARANTEED gives
        // in the event-type case of AdminClientsTest.
        assertEquals(3, c.client_groups[0].client_group_info.storage_type);
        assertArrayEquals(new String[] { "x", "y z" }, c.event_types[0].infosets[0].getStringSeqField("s", 0, -1));
    }

    @Test
    void olderFormatErrorIsReportedWithItsLine(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("bad.ldf");
        Files.writeString(f, "#EventFile 2.0\n\nclientgroup g {storageType Guaranteed}\n");
        BrokerInputParseException ex = assertThrows(BrokerInputParseException.class,
            () -> BrokerCompleteCollection.readFile(f.toString()));
        assertTrue(ex.getMessage().contains("line 3: Incomplete information for \"lifeCycle\""), ex.getMessage());
    }
}
