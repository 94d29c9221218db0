/*
 * Turns a pre-ADL-3 load file into a BrokerCompleteCollection of servers, brokers, client groups
 * and event types. readFile opens the file and hands it to a new instance. That instance's read
 * checks the header, joins physical lines into records and passes each record to readRecord, which
 * dispatches on the record's first word to the builder for that kind. The builders split text with
 * list and pair and convert values with bool, storageType and value. The instance field line holds
 * the first line of the record being read, so every error built by error reports that line;
 * readFile makes a new instance per call, so this state is not shared between files.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerClient;
import COM.velderia.api.client.BrokerClientGroupInfo;
import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteCollection;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerCompleteServer;
import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerLogConfig;
import COM.velderia.api.client.BrokerSSLConfig;
import COM.velderia.api.client.BrokerTypeDef;
import COM.velderia.api.client.NativeType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Reads a load file of the format used before ADL 3. The first line is the header
 * "#EventFile 2.0" (any version up to 2.0). Each record after it is a list that goes on over the
 * following lines while a brace is open or a line starts with white space; empty lines and lines
 * starting with '#' between records are skipped.
 * <p>
 * A list holds elements separated by white space; an element in braces may hold spaces and
 * nested braces, and one in double quotes may hold spaces and backslash escapes. A record is a
 * type, a name (not for server) and {key value} pairs:
 * <pre>
 * server {name host} {port 6849} {description text}
 *     {logConfig {{outputs {{code true} ...}} {topics {{code false} ...}}}}
 *     {sslConfig {{certificateFileName f} {certificateFilePassword p} {distinguishedName dn}}}
 * broker name {description text} {isDefault true}
 * clientgroup name {lifeCycle ExplicitDestroy} {storageType Guaranteed} {description text}
 *     {accessLabelRequired false} {canPublish {Type1 Type2}} {canSubscribe {Type1}}
 * eventtype name {storageType Persistent} {timeToLive 0} {description text}
 *     {fields {{int count} {string names[]} ...}}
 *     {infoset {{int count 5} {string names[] {a b}} ...}}
 * </pre>
 * lifeCycle and storageType are required in a clientgroup. A field type is a basic type name
 * followed by one "[]" per sequence dimension; an infoset field has a value, a list for a
 * sequence.
 */
public class ADLPreV3ReadFile {

    /**
     * The header prefix includes its trailing space, so a first line of just "#EventFile" or
     * "#EventFile2.0" fails the prefix check in read.
     */
    static final String MAGIC = "#EventFile ";
    /**
     * Highest header version accepted, compared numerically: "1.5" and "2.0" pass, "2.1" is
     * rejected as a version it cannot understand.
     */
    static final String VERSION = "2.0";

    /** The basic field types, named and mapped to classes by NativeType. */
    private static final short[] CODES = {
        BrokerTypeDef.FIELD_TYPE_BOOLEAN, BrokerTypeDef.FIELD_TYPE_BYTE, BrokerTypeDef.FIELD_TYPE_CHAR,
        BrokerTypeDef.FIELD_TYPE_DATE, BrokerTypeDef.FIELD_TYPE_DOUBLE, BrokerTypeDef.FIELD_TYPE_FLOAT,
        BrokerTypeDef.FIELD_TYPE_INT, BrokerTypeDef.FIELD_TYPE_LONG, BrokerTypeDef.FIELD_TYPE_SHORT,
        BrokerTypeDef.FIELD_TYPE_STRING, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR,
        BrokerTypeDef.FIELD_TYPE_UNICODE_STRING
    };

    /** Line of the record being read. */
    private int line = 1;

    /**
     * Only readFile creates instances, each used for a single read so the line counter starts at
     * 1.
     */
    private ADLPreV3ReadFile() {
    }

    public static BrokerCompleteCollection readFile(String filename)
        throws ADLPreV3ParseException, IOException, BrokerException {
        // FileReader decodes with the platform default charset.
        BufferedReader in = new BufferedReader(new FileReader(filename));
        try {
            return new ADLPreV3ReadFile().read(in);
        } finally {
            in.close();
        }
    }

    private BrokerCompleteCollection read(BufferedReader in)
        throws ADLPreV3ParseException, IOException, BrokerException {
        String text = in.readLine();
        if (text == null || text.trim().length() == 0)
            throw new ADLPreV3ParseException(msg("ADLPreV3ReadFile.badFirstLine"), 1, true);
        if (!text.startsWith(MAGIC))
            throw new ADLPreV3ParseException(msg("ADLPreV3ReadFile.mustBeginWith", MAGIC, VERSION), 1, true);
        // Everything after the prefix, trimmed, is the version, so "#EventFile  1.0 " yields
        // "1.0".
        String version = text.substring(MAGIC.length()).trim();
        try {
            // The exception thrown here is not a NumberFormatException, so it passes through the
            // catch below unchanged.
            if (Double.parseDouble(version) > Double.parseDouble(VERSION))
                throw new ADLPreV3ParseException(
                    msg("ADLPreV3ReadFile.cannotUnderstandVersion", version, VERSION), 1, true);
        } catch (NumberFormatException ex) {
            // An empty or non-numeric version such as "x" lands here.
            throw new ADLPreV3ParseException(msg("ADLPreV3ReadFile.badVersionNumberFormat", version), 1, true);
        }

        Vector servers = new Vector(), brokers = new Vector(), groups = new Vector(), types = new Vector();
        StringBuffer record = new StringBuffer();
        // Count of '{' minus '}' over all lines of the current record so far; it counts raw
        // characters, including braces inside quoted text.
        int depth = 0;
        for (int n = 2; (text = in.readLine()) != null; n++) {
            // Blank and '#' lines are dropped only while no brace is open. Inside an open brace
            // they become part of the record. Between an indented continuation and the next one
            // they are skipped without ending the record.
            if (depth <= 0 && (text.trim().length() == 0 || text.trim().startsWith("#")))
                continue;
            // A record goes on while a brace is open or the next line starts with white space.
            if (record.length() > 0 && depth <= 0 && !Character.isWhitespace(text.charAt(0))) {
                readRecord(record.toString(), servers, brokers, groups, types);
                record.setLength(0);
            }
            if (record.length() == 0)
                line = n;
            // The newline keeps the last word of one line separate from the first word of the next
            // when list splits the record.
            record.append(text).append('\n');
            for (int i = 0; i < text.length(); i++)
                depth += (text.charAt(i) == '{') ? 1 : (text.charAt(i) == '}') ? -1 : 0;
        }
        // Records are only flushed when the next one starts, so the last one must be read after
        // end of file; if its braces never closed, list reports the unmatched brace.
        if (record.length() > 0)
            readRecord(record.toString(), servers, brokers, groups, types);

        BrokerCompleteCollection retval = new BrokerCompleteCollection();
        // Each array field is assigned only when at least one record of that kind was read.
        if (servers.size() > 0)
            servers.copyInto(retval.servers = new BrokerCompleteServer[servers.size()]);
        if (brokers.size() > 0)
            brokers.copyInto(retval.brokers = new BrokerCompleteBroker[brokers.size()]);
        if (groups.size() > 0)
            groups.copyInto(retval.client_groups = new BrokerCompleteClientGroup[groups.size()]);
        if (types.size() > 0)
            types.copyInto(retval.event_types = new BrokerCompleteEventType[types.size()]);
        return retval;
    }

    private void readRecord(String record, Vector servers, Vector brokers, Vector groups, Vector types)
        throws ADLPreV3ParseException, BrokerException {
        // Top-level elements of the record: the type word, then for most types the name, then one
        // braced {key value} element per setting.
        Vector items = list(record);
        String type = (String)items.elementAt(0);
        // Index of the first key/value element: a server has no name, so its pairs start right
        // after the type.
        int first = type.equals("server") ? 1 : 2;
        // Only matters for named types: a record of just "broker" has one element, fewer than 2,
        // and fails as nameMissing.
        if (items.size() < first)
            throw error(msg("ADLPreV3ReadFile.nameMissing", type));
        String name = (first == 2) ? (String)items.elementAt(1) : null;
        if (type.equals("server")) {
            BrokerCompleteServer server = new BrokerCompleteServer();
            // The default port is set first so a port pair, if present, overrides it.
            server.port = BrokerClient.getDefaultBrokerPort();
            for (int i = first; i < items.size(); i++) {
                // Each remaining element must split into exactly a key and a value; a repeated key
                // overwrites the earlier value.
                String[] p = pair((String)items.elementAt(i));
                if (p[0].equals("name"))
                    server.host_name = p[1];
                else if (p[0].equals("port"))
                    server.port = ((Integer)value(BrokerTypeDef.FIELD_TYPE_INT, "int", p[1])).intValue();
                else if (p[0].equals("description"))
                    server.description = p[1];
                else if (p[0].equals("logConfig"))
                    server.log_config = logConfig(p[1]);
                else if (p[0].equals("sslConfig"))
                    server.ssl_config = sslConfig(p[1]);
                else
                    throw error(msg("ADLPreV3ReadFile.unexpectedServerValue", p[0], p[1]));
            }
            servers.addElement(server);
        } else if (type.equals("broker")) {
            BrokerCompleteBroker broker = new BrokerCompleteBroker();
            broker.broker_name = name;
            for (int i = first; i < items.size(); i++) {
                String[] p = pair((String)items.elementAt(i));
                if (p[0].equals("description"))
                    broker.description = p[1];
                else if (p[0].equals("isDefault"))
                    broker.is_default = bool(p[1]);
                else
                    throw error(msg("ADLPreV3ReadFile.unexpectedBrokerValue", p[0] + " ", p[1]));
            }
            brokers.addElement(broker);
        } else if (type.equals("clientgroup")) {
            groups.addElement(clientGroup(name, items));
        } else if (type.equals("eventtype")) {
            types.addElement(eventType(name, items));
        } else {
            throw error(msg("ADLPreV3ReadFile.invalidType", type));
        }
    }

    private BrokerCompleteClientGroup clientGroup(String name, Vector items) throws ADLPreV3ParseException {
        // The encryption setting is fixed here, and no key in the file changes it.
        BrokerClientGroupInfo info = new BrokerClientGroupInfo();
        info.name = name;
        info.required_encryption = -1;
        BrokerCompleteClientGroup group = new BrokerCompleteClientGroup(info);
        // Pairs start at index 2, after type and name, as readRecord computed for this type.
        for (int i = 2; i < items.size(); i++) {
            String[] p = pair((String)items.elementAt(i));
            if (p[0].equals("lifeCycle")) {
                // DestroyOnDisconnect maps to 1, ExplicitDestroy to 2, and any other word to 0,
                // which is rejected at once; 0 is thus kept free to mean "not given" in the check
                // after the loop.
                info.life_cycle = p[1].equals("DestroyOnDisconnect") ? 1
                    : p[1].equals("ExplicitDestroy") ? 2 : 0;
                if (info.life_cycle == 0)
                    throw error(msg("ADLPreV3ReadFile.invalidClientType", p[1]));
            } else if (p[0].equals("storageType"))
                info.storage_type = storageType(p[1]);
            else if (p[0].equals("description"))
                info.description = p[1];
            else if (p[0].equals("accessLabelRequired"))
                info.access_label_required = bool(p[1]);
            else if (p[0].equals("canPublish"))
                group.can_publish = strings(list(p[1]));
            else if (p[0].equals("canSubscribe"))
                group.can_subscribe = strings(list(p[1]));
            else
                throw error(msg("ADLPreV3ReadFile.unexpectedValueInClientGroup", p[0], p[1]));
        }
        // Both settings are required; when both are missing, the message names lifeCycle. This
        // relies on storageType never returning 0.
        if (info.life_cycle == 0 || info.storage_type == 0)
            throw error(msg("ADLPreV3ReadFile.incompletePubSub",
                            info.life_cycle == 0 ? "lifeCycle" : "storageType", name));
        return group;
    }

    private BrokerCompleteEventType eventType(String name, Vector items)
        throws ADLPreV3ParseException, BrokerException {
        // The record name becomes the event type's name.
        BrokerAdminTypeDef def = new BrokerAdminTypeDef(name, BrokerTypeDef.FIELD_TYPE_EVENT);
        Vector infosets = new Vector();
        for (int i = 2; i < items.size(); i++) {
            String[] p = pair((String)items.elementAt(i));
            if (p[0].equals("storageType"))
                def.setStorageType(storageType(p[1]));
            else if (p[0].equals("timeToLive"))
                def.setTimeToLive(((Integer)value(BrokerTypeDef.FIELD_TYPE_INT, "int", p[1])).intValue());
            else if (p[0].equals("description"))
                def.setDescription(p[1]);
            else if (p[0].equals("fields") || p[0].equals("infoset")) {
                boolean isInfoset = p[0].equals("infoset");
                // Each infoset pair builds its own event, so two infoset pairs give two infosets;
                // fields pairs all add to the same type definition.
                BrokerEvent infoset = isInfoset ? new BrokerEvent(null, name) : null;
                Vector fields = list(p[1]);
                for (int f = 0; f < fields.size(); f++) {
                    // Each field is a list: type, name, and for infosets a value.
                    Vector field = list((String)fields.elementAt(f));
                    String ftype = (String)field.elementAt(0);
                    if (field.size() < 2)
                        throw error(msg("ADLPreV3ReadFile.nameMissing", ftype));
                    String fname = (String)field.elementAt(1);
                    // Counts "[]" pairs in the type: "string[][]" is 10 characters, "string" is 6,
                    // so the difference 4 gives 2 dimensions.
                    int dims = (ftype.length() - ftype.replace("[]", "").length()) / 2;
                    // Strips as many trailing characters as the brackets counted, assuming they
                    // sit at the end.
                    String base = ftype.substring(0, ftype.length() - 2 * dims);
                    // Misplaced brackets are caught here: "int[]x" gives dims 1 and base "int[",
                    // which still holds '['. Infoset values allow at most one sequence dimension;
                    // type definitions allow more.
                    if (base.indexOf('[') >= 0 || base.indexOf(']') >= 0 || (isInfoset && dims > 1))
                        throw error(msg("ADLPreV3ReadFile.invalidTypeString", ftype));
                    // Backward linear search for the code whose NativeType name equals the base; t
                    // ends at that index or at -1.
                    int t = CODES.length - 1;
                    while (t >= 0 && !NativeType.getNameForType(CODES[t]).equals(base))
                        t--;
                    if (t < 0)
                        throw error(msg("ADLPreV3ReadFile.unknownType", ftype, fname));
                    if (!isInfoset)
                        def.setFieldType(fname + ftype.substring(base.length()), CODES[t], null);
                    else if (field.size() < 3)
                        throw error(msg("ADLPreV3ReadFile.valueMissing", ftype, fname));
                    else if (dims == 0)
                        infoset.setField(fname, CODES[t], value(CODES[t], base, (String)field.elementAt(2)));
                    else
                        infoset.setSequenceField(fname, CODES[t], 0, 0, -1,
                                                 sequence(t, ftype, (String)field.elementAt(2)));
                }
                if (isInfoset)
                    infosets.addElement(infoset);
            } else
                throw error(msg("ADLPreV3ReadFile.invalidType", p[0]));
        }
        BrokerCompleteEventType retval = new BrokerCompleteEventType(def);
        if (infosets.size() > 0)
            infosets.copyInto(retval.infosets = new BrokerEvent[infosets.size()]);
        return retval;
    }

    private BrokerLogConfig logConfig(String text) throws ADLPreV3ParseException, BrokerException {
        BrokerLogConfig retval = new BrokerLogConfig();
        Vector items = list(text);
        // Each element is an outputs or topics pair whose value is a list of {code flag} entries.
        // For example, {outputs {{code true}}} calls setLogOutput("code", true, null).
        for (int i = 0; i < items.size(); i++) {
            String[] p = pair((String)items.elementAt(i));
            if (!p[0].equals("outputs") && !p[0].equals("topics"))
                throw error(msg("ADLPreV3ReadFile.unexpectedLogConfig", p[0], p[1]));
            Vector entries = list(p[1]);
            for (int e = 0; e < entries.size(); e++) {
                String[] entry = pair((String)entries.elementAt(e));
                if (p[0].equals("outputs"))
                    retval.setLogOutput(entry[0], bool(entry[1]), null);
                else
                    retval.setLogTopic(entry[0], bool(entry[1]), null);
            }
        }
        return retval;
    }

    private BrokerSSLConfig sslConfig(String text) throws ADLPreV3ParseException {
        // Values are stored at the index of their key, so any key that is absent stays null and a
        // repeated key keeps its last value.
        String[] values = new String[3];
        String[] keys = { "certificateFileName", "certificateFilePassword", "distinguishedName" };
        Vector items = list(text);
        for (int i = 0; i < items.size(); i++) {
            String[] p = pair((String)items.elementAt(i));
            int k = indexOf(keys, p[0]);
            if (k < 0)
                throw error(msg("ADLPreV3ReadFile.unexpectedServerConfig", p[0], p[1]));
            values[k] = p[1];
        }
        return new BrokerSSLConfig(values[0], values[1], values[2], null);
    }

    private int storageType(String s) throws ADLPreV3ParseException {
        // Storage words map to 1, 2 and 3 in this order; matching is exact and case-sensitive.
        int i = indexOf(new String[] { "Volatile", "Persistent", "Guaranteed" }, s);
        if (i < 0)
            throw error(msg("ADLPreV3ReadFile.illegalStorageValue", s));
        return i + 1;
    }

    private boolean bool(String s) throws ADLPreV3ParseException {
        // Only lowercase "true" and "false" are accepted; "TRUE" or "yes" is an error.
        if (!s.equals("true") && !s.equals("false"))
            throw error(msg("ADLPreV3ReadFile.invalidBooleanValue", s));
        return s.equals("true");
    }

    /**
     * An infoset value of the type with the given code, named type in messages.
     */
    private Object value(short code, String type, String s) throws ADLPreV3ParseException {
        // NumberFormatException is an IllegalArgumentException, so text like "12x", or "300" for a
        // byte, is caught below. A date text that BrokerDate rejects with a ParseException ends up
        // here too.
        try {
            switch (code) {
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
                if (s.equals("true") || s.equals("false"))
                    return Boolean.valueOf(s);
                // ADLPreV3ParseException is not among the caught types, so this boolean message
                // propagates unchanged.
                throw error(msg("ADLPreV3ReadFile.badlyFormattedBoolean", s));
            case BrokerTypeDef.FIELD_TYPE_BYTE:   return Byte.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_SHORT:  return Short.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_INT:    return Integer.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_LONG:   return Long.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_FLOAT:  return Float.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_DOUBLE: return Double.valueOf(s);
            case BrokerTypeDef.FIELD_TYPE_DATE:   return new BrokerDate(s);
            case BrokerTypeDef.FIELD_TYPE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
                // A char value must be exactly one character; "ab" or "" breaks out and is
                // reported with the number message.
                if (s.length() == 1)
                    return Character.valueOf(s.charAt(0));
                break;
            default:
                // String and unicode string values are returned as written.
                return s;
            }
        } catch (java.text.ParseException | IllegalArgumentException ex) {
        }
        throw error(msg("ADLPreV3ReadFile.badlyFormattedNumber", type, s));
    }

    /**
     * A typed array for a one-dimensional sequence of CODES entry t.
     */
    private Object sequence(int t, String type, String text) throws ADLPreV3ParseException {
        Vector items;
        try {
            // The value is already stripped of its outer braces by the caller's list, so "{1 2 3}"
            // arrives as "1 2 3" and splits into three elements.
            items = list(text);
        } catch (ADLPreV3ParseException ex) {
            // Any list error, such as an unclosed brace or quote inside the sequence, is reported
            // as a badly formatted sequence.
            throw error(msg("ADLPreV3ReadFile.badlyFormattedSequence", type, text));
        }
        // The array's component class comes from NativeType for the code. Array.set unwraps the
        // boxed values that value returns when that class is primitive.
        Object retval = Array.newInstance(NativeType.getClassForType(CODES[t]), items.size());
        for (int i = 0; i < items.size(); i++)
            Array.set(retval, i, value(CODES[t], type, (String)items.elementAt(i)));
        return retval;
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            // Matching is exact and case-sensitive; -1 means the word is not in the table.
            if (a[i].equals(s))
                return i;
        }
        return -1;
    }

    private static String[] strings(Vector v) {
        String[] retval = new String[v.size()];
        v.copyInto(retval);
        return retval;
    }

    /**
     * A list element that must be a {key value} pair.
     */
    private String[] pair(String text) throws ADLPreV3ParseException {
        // The caller passes the inner text of a braced element, so "{port 6849}" arrives as "port
        // 6849" and splits into two.
        Vector v = list(text);
        // "port" alone is reported as a missing value for that key.
        if (v.size() == 1)
            throw error(msg("ADLPreV3ReadFile.valueMissingForKey", (String)v.elementAt(0)));
        // Zero or three or more elements fail here. A value holding spaces must be braced or
        // quoted: "description two words" fails, "description {two words}" passes.
        if (v.size() != 2)
            throw error(msg("ADLPreV3ListParser.expectingTwo", text));
        return new String[] { (String)v.elementAt(0), (String)v.elementAt(1) };
    }

    /**
     * Splits a list into its elements, without their braces or quotes.
     */
    private Vector list(String s) throws ADLPreV3ParseException {
        Vector retval = new Vector();
        int n = s.length();
        for (int i = 0; ; ) {
            // Whitespace, including the newlines read added between lines, only separates
            // elements.
            while (i < n && Character.isWhitespace(s.charAt(i)))
                i++;
            if (i >= n)
                return retval;
            char c = s.charAt(i);
            int j = i + 1;
            if (c == '{') {
                // Scans to the matching close brace, counting nested ones; j ends one past it.
                // Reaching the end first means an unclosed brace.
                for (int depth = 1; depth > 0; j++) {
                    if (j >= n)
                        throw error(msg("ADLPreV3ListParser.unmatchedOpenBrace"));
                    depth += (s.charAt(j) == '{') ? 1 : (s.charAt(j) == '}') ? -1 : 0;
                }
                // Only the outer braces are dropped; nested braces and quotes stay in the element
                // for a later list call.
                retval.addElement(s.substring(i + 1, j - 1));
                // An element must be followed by whitespace or the end: "{a}b" fails on "b".
                if (j < n && !Character.isWhitespace(s.charAt(j)))
                    throw error(msg("ADLPreV3ListParser.unexpectedNonSpace", s.substring(j, j + 1)));
            } else if (c == '"') {
                StringBuffer buf = new StringBuffer();
                for (; j < n && s.charAt(j) != '"'; j++) {
                    // A backslash makes the next character literal and is itself dropped, so \"
                    // gives a quote and \n gives "n". A backslash as the last character is kept.
                    if (s.charAt(j) == '\\' && j + 1 < n)
                        j++;
                    buf.append(s.charAt(j));
                }
                if (j >= n)
                    throw error(msg("ADLPreV3ListParser.unmatchedOpenQuote"));
                retval.addElement(buf.toString());
                // Skips the closing quote before checking that whitespace or the end follows it.
                if (++j < n && !Character.isWhitespace(s.charAt(j)))
                    throw error(msg("ADLPreV3ListParser.unexpectedNonSpaceAfterQuotes", s.substring(j, j + 1)));
            } else {
                // A bare word runs to the next whitespace; any braces or quotes inside it, as in
                // a{b, are kept literally.
                while (j < n && !Character.isWhitespace(s.charAt(j)))
                    j++;
                retval.addElement(s.substring(i, j));
            }
            i = j;
        }
    }

    private ADLPreV3ParseException error(String text) {
        // Content errors carry the line of the current record's first line and versionError false.
        return new ADLPreV3ParseException(text, line, false);
    }

    private static String msg(String key, String... args) {
        return ADLRock.msg(key, args);
    }
}
