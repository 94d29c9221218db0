/*
 * Checks the text code of event type definitions: a code parses into a definition that encodes
 * back to the identical string, references to types defined later in the code or later in the
 * cache resolve through field paths, and malformed codes throw BrokerException.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TypeCodecTest {

    @Test
    void typeCodeParsesBackToTheSameDefinition() throws Exception {
        // The types after each semicolon are the records that fields refer to; Tc::Missing is
        // never defined, yet the code must still round-trip unchanged.
        String code = "E~Tc::Evt{3}~a{o},b{h},c{i},d{l},e{f},g{d},h{b},j{t},k{c},m{uc},n{s},p{us},"
            + "q{S{S{t}}},r{R~Tc::S},u{R~~x{o},y{E~Tc::Other{2}}},v{S{R~Tc::S}},w{R~Tc::Missing}"
            + ";R~Tc::S~z{d},t{R~Tc::T};R~Tc::T~x{l}";
        BrokerAdminTypeDef def = BrokerTypeCacheInternal.newAdminTypeDefFromCode(code);
        assertEquals(code, BrokerTypeCacheInternal.getTypeCodeForDef(def));
        // r.t.x is followed from Tc::S's field t into Tc::T, whose x is l, asserted here as long.
        assertEquals(BrokerTypeDef.FIELD_TYPE_LONG, def.getFieldType("r.t.x"));
        assertEquals(BrokerTypeDef.FIELD_TYPE_DATE, def.getFieldType("q[0][1]"));
    }

    @Test
    void cachedPlaceholderIsFilledByItsDefinition() throws Exception {
        BrokerTypeCacheInternal cache = BrokerTypeCacheInternal.getTypeCache(null);
        BrokerTypeDef a = cache.newTypeDefFromCode("E~Tc::A{1}~x{R~Tc::B}");
        assertNull(cache.getTypeDef("Tc::B"));          // only a placeholder so far
        cache.newTypeDefFromCode("R~Tc::B~y{i}");
        // Defining Tc::B fills the reference A already holds, so x.y resolves without reparsing A.
        assertEquals(BrokerTypeDef.FIELD_TYPE_INT, a.getFieldType("x.y"));
        assertSame(a, cache.getTypeDef("Tc::A"));
    }

    @Test
    void badCodesAreRefused() {
        // An unclosed brace and a field typed q are each refused, each with its own minor code.
        BrokerException ex = assertThrows(BrokerException.class,
            () -> BrokerTypeCacheInternal.newAdminTypeDefFromCode("E~Tc::Bad{1}~a{i"));
        assertEquals(1185, ex.getMinorCode());
        ex = assertThrows(BrokerException.class,
            () -> BrokerTypeCacheInternal.newAdminTypeDefFromCode("E~Tc::Bad{1}~a{q}"));
        assertEquals(1331, ex.getMinorCode());
    }
}
