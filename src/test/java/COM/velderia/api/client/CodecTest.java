/*
 * Checks that events built without a client keep every field through binary encoding and back,
 * print a readable text form, map to and from plain Java objects by reflection, carry JMS
 * properties, and refuse malformed type and field names with the minor code each case expects.
 * sample builds one event with a field of each kind, nested paths and a tag, and the encoding and
 * text tests reuse it. The reflection test also shows that an event built from an object keeps
 * writing through to that object's fields.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class CodecTest {
    /**
     * A single date reused in a scalar field and a sequence field, so the equality checks compare
     * the same value.
     */
    static final BrokerDate WHEN = new BrokerDate(2024, 2, 29, 13, 45, 7, 250);

    /**
     * Alongside one field per setter type it sets an element of a two-dimensional array, a field
     * of a nested struct and a field of an array of structs, so the paths are covered both ways.
     */
    static BrokerEvent sample() throws BrokerException {
        BrokerEvent e = new BrokerEvent((BrokerClient) null, "Codec::Sample");
        e.setByteField("b", (byte) -7);
        e.setShortField("sh", (short) 300);
        e.setIntegerField("i", 42);
        e.setLongField("l", 1L << 40);
        e.setFloatField("f", 1.5f);
        e.setDoubleField("d", -2.25);
        e.setBooleanField("ok", true);
        e.setDateField("when", WHEN);
        e.setCharField("c", 'é');
        e.setUCCharField("uc", '中');
        e.setStringField("s", "naïve ☃ \\u x");
        e.setUCStringField("us", "日本語");
        e.setIntegerSeqField("seq", 0, 0, 3, new int[] {1, 2, 3});
        e.setUCStringSeqField("names", 0, 0, 2, new String[] {"α", "β"});
        e.setDateSeqField("dates", 0, 0, 1, new BrokerDate[] {WHEN});
        e.setIntegerField("grid[1][2]", 9);
        e.setStringField("st.inner.x", "deep");
        e.setIntegerField("rows[1].n", 5);
        e.setTag(77);
        return e;
    }

    @Test
    void everyFieldSurvivesBinData() throws Exception {
        BrokerEvent e = sample();
        byte[] data = e.toBinData();
        BrokerEvent back = BrokerEvent.fromBinData(null, data);
        assertEquals("Codec::Sample", back.getTypeName());
        // Re-encoding the decoded event yields identical bytes.
        assertArrayEquals(data, back.toBinData());
        assertEquals(-7, back.getByteField("b"));
        assertEquals(300, back.getShortField("sh"));
        assertEquals(1L << 40, back.getLongField("l"));
        assertEquals(1.5f, back.getFloatField("f"));
        assertEquals(-2.25, back.getDoubleField("d"));
        assertTrue(back.getBooleanField("ok"));
        assertEquals(WHEN, back.getDateField("when"));
        assertEquals('é', back.getCharField("c"));
        assertEquals('中', back.getUCCharField("uc"));
        assertEquals("naïve ☃ \\u x", back.getStringField("s"));
        assertEquals("日本語", back.getUCStringField("us"));
        assertArrayEquals(new int[] {1, 2, 3}, back.getIntegerSeqField("seq", 0, -1));
        assertArrayEquals(new String[] {"α", "β"}, back.getUCStringSeqField("names", 0, -1));
        assertArrayEquals(new BrokerDate[] {WHEN}, back.getDateSeqField("dates", 0, -1));
        assertEquals(9, back.getIntegerField("grid[1][2]"));
        assertEquals("deep", back.getStringField("st.inner.x"));
        assertEquals(5, back.getIntegerField("rows[1].n"));
        assertEquals(77, back.getTag());
        // Events decoded with their type name still accept a new tag and changes to the envelope's
        // signature sequence and its size, and nested struct fields can be read.
        assertEquals(42, BrokerEvent.fromBinData(null, data, "Codec::Sample").getIntegerField("i"));
        BrokerEvent packed = BrokerEvent.fromBinData(null, data, "Codec::Sample");
        packed.setTag(5);
        assertEquals(5, packed.getTag());
        packed = BrokerEvent.fromBinData(null, data, "Codec::Sample");
        packed.setByteSeqField("_env.signature", 0, 0, 2, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, packed.getByteSeqField("_env.signature", 0, -1));
        packed = BrokerEvent.fromBinData(null, data, "Codec::Sample");
        packed.setSequenceFieldSize("_env.signature", 3);
        assertEquals(3, packed.getSequenceFieldSize("_env.signature"));
        assertEquals("deep", BrokerEvent.fromBinData(null, data, "Codec::Sample").getEventField("st.inner").getStringField("x"));
        // The bin-string form round-trips, checked by comparing the text forms.
        assertEquals(e.toString(), BrokerEventInternal.fromBinString(BrokerEventInternal.toBinString(e)).toString());
    }

    @Test
    void corruptDataIsRefused() throws Exception {
        byte[] data = new BrokerEvent((BrokerClient) null, "Codec::Sample").toBinData();
        BrokerException ex = assertThrows(BrokerException.class,
            () -> BrokerEvent.fromBinData(null, Arrays.copyOf(data, data.length - 1)));
        assertEquals(1080, ex.getMinorCode());
    }

    @Test
    void textFormsPrintTheFields() throws Exception {
        BrokerEvent e = sample();
        String text = e.toString();
        assertTrue(text.startsWith("event Codec::Sample {"), text);
        assertTrue(text.contains("int i = 42;"), text);
        assertTrue(text.contains("unicode_string us = \"日本語\";"), text);
        assertTrue(text.contains(" grid[][] = "), text);
        // toFormattedString replaces each $name with the value of that field.
        assertEquals("i=42 us=日本語", e.toFormattedString("i=$i us=$us", Locale.US));
    }

    /**
     * Public fields of both classes are read and written by reflection; pet becomes a nested
     * struct.
     */
    public static class Person {
        public String name;
        public int age;
        public int[] scores;
        public Pet pet;
    }

    public static class Pet {
        public String kind;
    }

    @Test
    void reflectEventMapsObjectFieldsBothWays() throws Exception {
        Person p = new Person();
        p.name = "Ada";
        p.age = 36;
        p.scores = new int[] {3, 1};
        p.pet = new Pet();
        p.pet.kind = "cat";
        BrokerEvent e = new BrokerEvent((BrokerClient) null, "Codec::Person", p);
        // String fields of the object come back as unicode strings, and the nested pet.kind is
        // reachable by path.
        BrokerEvent wire = BrokerEvent.fromBinData(null, e.toWireEvent(), "Codec::Person");
        assertEquals("Ada", wire.getUCStringField("name"));
        assertEquals("cat", wire.getUCStringField("pet.kind"));
        Person q = new Person();
        wire.toObject(q);
        assertEquals("Ada", q.name);
        assertEquals(36, q.age);
        assertArrayEquals(new int[] {3, 1}, q.scores);
        assertEquals("cat", q.pet.kind);
        Person r = (Person) ReflectEvent.fromBinData(null, new ReflectEvent(p).toBinData(), Person.class).getStorageObject();
        assertEquals(36, r.age);
        e.cloneAsPacked();   // as publish does
        e.setIntegerField("age", 37);
        assertEquals(37, BrokerEvent.fromBinData(null, e.toBinData()).getIntegerField("age"));
        // Clearing element 0 zeroes p.scores itself, so after cloneAsPacked e still writes to the
        // object it was built from.
        e.clearField("scores[0]");
        assertArrayEquals(new int[] {0, 1}, p.scores);
        // The typedef gives the element type of the scores sequence under the "[]" path.
        assertEquals(BrokerTypeDef.FIELD_TYPE_INT, ReflectTypeDef.getTypeDef(Person.class).getFieldDef("scores").getFieldType("[]"));
    }

    @Test
    void jmsEventCarriesPropertiesAndBody() throws Exception {
        BrokerJMSEvent e = new BrokerJMSEvent(null, "JMS::Text");
        e.setStringProperty("color", "red");
        e.setIntProperty("count", 7);
        e.setUCStringField("body", "hello");
        // Properties and body fields both survive the JMS binary round trip, and properties print
        // like ordinary fields.
        BrokerJMSEvent back = BrokerJMSEvent.fromJMSBinData(null, e.toBinData());
        assertEquals("red", back.getStringProperty("color"));
        assertEquals(7, back.getIntProperty("count"));
        assertEquals("hello", back.getUCStringField("body"));
        assertTrue(back.toString().contains("unicode_string color = \"red\";"));
        BrokerJMSEvent named = BrokerJMSEvent.fromJMSBinData(null, e.toBinData(), "JMS::Text");
        named.setUCStringField("body", "bye");
        assertEquals("bye", named.getUCStringField("body"));
    }

    @Test
    void invalidNamesAreRefusedWithTheirCodes() throws Exception {
        // Each pair holds a name and the minor code expected when it is refused; the last two
        // names get the same code.
        String[][] types = {{"1abc", "1272"}, {"a:b", "1271"}, {"a:::b", "1271"}, {"a::", "1275"},
            {"int", "1274"}, {"bad name", "1270"}, {"x".repeat(256), "1273"}, {"中".repeat(43), "1273"}};
        for (String[] t : types) {
            BrokerException ex = assertThrows(BrokerInvalidEventTypeNameException.class,
                () -> new BrokerEvent((BrokerClient) null, t[0]), t[0]);
            assertEquals(Integer.parseInt(t[1]), ex.getMinorCode(), t[0]);
        }
        // A name with digits, underscores, non-ASCII letters and thirty repeated characters is
        // accepted.
        new BrokerEvent((BrokerClient) null, "A_1::é::b" + "中".repeat(30));
        BrokerAdminTypeDef def = new BrokerAdminTypeDef("Codec::T", (short) 32767);
        String[][] fields = {{"x".repeat(256), "1286"}, {"int", "1287"}, {"a-b", "1283"}};
        for (String[] f : fields) {
            BrokerException ex = assertThrows(BrokerInvalidFieldNameException.class,
                () -> def.setFieldType(f[0], (short) 4, null), f[0]);
            assertEquals(Integer.parseInt(f[1]), ex.getMinorCode(), f[0]);
        }
        // A name with a scope separator is refused as an infoset name with its own code.
        assertEquals(1276, assertThrows(BrokerInvalidEventTypeNameException.class,
            () -> BrokerEventInternal.testInfosetName("a::b")).getMinorCode());
    }
}
