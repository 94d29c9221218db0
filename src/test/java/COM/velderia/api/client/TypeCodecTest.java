package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class TypeCodecTest {

    @Test
    void typeCodeParsesBackToTheSameDefinition() throws Exception {
        String code = "E~Tc::Evt{3}~a{o},b{h},c{i},d{l},e{f},g{d},h{b},j{t},k{c},m{uc},n{s},p{us},"
            + "q{S{S{t}}},r{R~Tc::S},u{R~~x{o},y{E~Tc::Other{2}}},v{S{R~Tc::S}},w{R~Tc::Missing}"
            + ";R~Tc::S~z{d},t{R~Tc::T};R~Tc::T~x{l}";
        BrokerAdminTypeDef def = BrokerTypeCacheInternal.newAdminTypeDefFromCode(code);
        assertEquals(code, BrokerTypeCacheInternal.getTypeCodeForDef(def));
        assertEquals(BrokerTypeDef.FIELD_TYPE_LONG, def.getFieldType("r.t.x"));
        assertEquals(BrokerTypeDef.FIELD_TYPE_DATE, def.getFieldType("q[0][1]"));
    }

    @Test
    void cachedPlaceholderIsFilledByItsDefinition() throws Exception {
        BrokerTypeCacheInternal cache = BrokerTypeCacheInternal.getTypeCache(null);
        BrokerTypeDef a = cache.newTypeDefFromCode("E~Tc::A{1}~x{R~Tc::B}");
        assertNull(cache.getTypeDef("Tc::B"));          // only a placeholder so far
        cache.newTypeDefFromCode("R~Tc::B~y{i}");
        assertEquals(BrokerTypeDef.FIELD_TYPE_INT, a.getFieldType("x.y"));
        assertSame(a, cache.getTypeDef("Tc::A"));
    }

    @Test
    void badCodesAreRefused() {
        BrokerException ex = assertThrows(BrokerException.class,
            () -> BrokerTypeCacheInternal.newAdminTypeDefFromCode("E~Tc::Bad{1}~a{i"));
        assertEquals(1185, ex.getMinorCode());
        ex = assertThrows(BrokerException.class,
            () -> BrokerTypeCacheInternal.newAdminTypeDefFromCode("E~Tc::Bad{1}~a{q}"));
        assertEquals(1331, ex.getMinorCode());
    }

    @Test
    void datesKeepTheirKindsApartAndInOrder() {
        BrokerDate zero = new BrokerDate(), time = new BrokerDate(0, 0, 0, 10, 0, 0, 0);
        BrokerDate day = new BrokerDate(2020, 5, 6), full = new BrokerDate(2020, 5, 6, 0, 0, 0, 0);
        assertEquals(zero, new BrokerDate(0, 0, 0, 0, 0, 0, 0));
        assertNotEquals(day, full);
        assertTrue(zero.compareTo(time) < 0 && time.compareTo(day) < 0 && day.compareTo(full) < 0);
        for (BrokerDate d : new BrokerDate[] {zero, time, day, full})
            assertEquals(d, new BrokerDate(d.getPacked()));
        assertThrows(IllegalArgumentException.class, () -> new BrokerDate(2020, 13, 1));
    }

    @Test
    void datesPrintAndParseBack() throws Exception {
        BrokerDate full = new BrokerDate(2020, 5, 6, 7, 8, 9, 10);
        assertEquals("05/06/2020 07:08:09.010", full.toString(Locale.US));
        assertEquals("00/00/0000 10:00:00", new BrokerDate(0, 0, 0, 10, 0, 0, 0).toString(Locale.US));
        assertEquals("05/06/2020", new BrokerDate(2020, 5, 6).toString(Locale.US));
        for (BrokerDate d : new BrokerDate[] {full, new BrokerDate(), new BrokerDate(0, 0, 0, 1, 2, 3, 4),
                new BrokerDate(2020, 5, 6)})
            assertEquals(d, new BrokerDate(d.toString()));
        assertEquals(new BrokerDate(2020, 5, 6, 19, 30, 0, 0), new BrokerDate("05/06/20 19:30"));
        assertThrows(ParseException.class, () -> new BrokerDate("2020-05-06"));
    }
}
