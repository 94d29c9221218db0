/*
 * Checks filter expressions against events of one type, "Test::Order". def builds the type with
 * one field of each kind, event fills an event of it, and match parses a filter against that
 * definition and applies it to the event. The tests cover selection, mixed-type literals and
 * conversion functions, absent fields and short-circuiting, and the minor code for each malformed
 * filter.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilterTest {
  static final String T = "Test::Order";

  /**
   * Built anew on every match call; "tags[]" declares a sequence of strings, which the filters
   * index as tags[1].
   */
  static BrokerTypeDef def() throws BrokerException {
    BrokerAdminTypeDef d = new BrokerAdminTypeDef(T, BrokerTypeDef.FIELD_TYPE_EVENT);
    d.setFieldType("qty", BrokerTypeDef.FIELD_TYPE_SHORT, null);
    d.setFieldType("price", BrokerTypeDef.FIELD_TYPE_DOUBLE, null);
    d.setFieldType("name", BrokerTypeDef.FIELD_TYPE_STRING, null);
    d.setFieldType("code", BrokerTypeDef.FIELD_TYPE_CHAR, null);
    d.setFieldType("rush", BrokerTypeDef.FIELD_TYPE_BOOLEAN, null);
    d.setFieldType("when", BrokerTypeDef.FIELD_TYPE_DATE, null);
    d.setFieldType("tags[]", BrokerTypeDef.FIELD_TYPE_STRING, null);
    return d.getDef();
  }

  static BrokerEvent event(int qty, String name, boolean rush) throws BrokerException {
    BrokerEvent e = new BrokerEvent((BrokerClient) null, T);
    e.setShortField("qty", (short) qty);
    e.setDoubleField("price", 4.0);
    // When name is null the field is left unset rather than set to null, so filters see it as
    // absent.
    if (name != null)
      e.setStringField("name", name);
    e.setCharField("code", 'q');
    e.setBooleanField("rush", rush);
    e.setDateField("when", new BrokerDate(2021, 5, 1));
    // Fills both strings, so tags[1] is "blue" and startsWith(tags[1], "bl") holds for every event
    // built here.
    e.setStringSeqField("tags", 0, 0, 2, new String[] {"red", "blue"});
    return e;
  }

  static boolean match(String filter, BrokerEvent e) throws BrokerException {
    return new BrokerFilter(def(), T, filter, null).match(e);
  }

  @Test
  void filterSelectsEvents() throws BrokerException {
    // For qty 3, "ord-17" and rush true, 3 > 2 holds, the name matches and tags[1] starts with
    // "bl", so the event matches. "ord-x" fails the pattern, and then only rush false lets !rush
    // satisfy the middle clause. qty 2 fails 2 > 2.
    String f = "qty > 2 && (name ~ \"^ord-[0-9]+$\" || !rush) && startsWith(tags[1], \"bl\")";
    assertTrue(match(f, event(3, "ord-17", true)));
    assertFalse(match(f, event(3, "ord-x", true)));
    assertTrue(match(f, event(3, "ord-x", false)));
    assertFalse(match(f, event(2, "ord-17", true)));
  }

  @Test
  void literalsPromoteAndConvert() throws BrokerException {
    // With qty 3: 3 + 1L is 4, 4.0 * 3 = 12.0 < 12.5, 3 & 6 = 2, charAt("ord-17", 3) is '-', and
    // "0x1f" is read as hex 31, so int, long, float and double operands meet in one expression.
    assertTrue(match("code == 'q' && qty + 1L == 4 && price * qty < 12.5f && (qty & 6) == 2"
        + " && -qty == -3 && charAt(name, qty) == '-' && toInt(\"0x1f\") == 31"
        + " && when > date(2020, 1, 1) && toUpperCase(name) == \"ORD-17\"",
        event(3, "ord-17", true)));
    assertTrue(match("toDouble(\"-1.5\") == -1.5", event(3, "ord-17", true)));
  }

  @Test
  void absentFieldsHintsAndShortCircuit() throws BrokerException {
    BrokerEvent e = event(3, null, true);
    // name is unset, so comparing it is false, yet the || below still lets qty == 3 make the
    // filter true.
    assertFalse(match("name == \"x\"", e));
    assertTrue(match("name == \"x\" || qty == 3", e));
    assertTrue(match("{hint: LocalOnly = true}", e));
    // rush is true, so || never evaluates 1 / 0. With && the division runs and fails at match time
    // with a runtime exception, not a parse exception.
    assertTrue(match("rush || 1 / (qty - qty) == 0", e));
    BrokerException ex = assertThrows(BrokerFilterRuntimeException.class,
        () -> match("rush && 1 / (qty - qty) == 0", e));
    assertEquals(1160, ex.getMinorCode());
    ex = assertThrows(BrokerFilterRuntimeException.class, () -> match("qty % (qty - qty) == 0", e));
    assertEquals(1160, ex.getMinorCode());
  }

  @Test
  void badFiltersRaiseParseErrors() {
    String[] bad = {"qty >", "nosuch == 1", "name > 5", "qty + 1", "name ~ \"(\"",
        "substring(name, 1)", "date(1, 2)", "foo(1)", "name == \"abc", "{hint: x", "qty # 2",
        "'ab' == code", "name == \"\\q\"", "price % 2 == 0", "rush + 1 == 2", "tags == 1",
        "isSet(qty)", "toInt(1, 2)"};
    int[] minor = {1130, 1134, 1142, 1138, 1166, 1143, 1148, 1135, 1133, 1149, 1137, 1132, 1147,
        1141, 1140, 1139, 1145, 1144};
    // bad and minor are parallel arrays checked pair by pair, and the event is null because only
    // parse errors are expected. "qty >" has 5 characters, so the syntax error is reported at
    // column 6, just past its end.
    for (int i = 0; i < bad.length; i++) {
      String f = bad[i];
      BrokerException ex = assertThrows(BrokerFilterParseException.class, () -> match(f, null));
      assertEquals(minor[i], ex.getMinorCode(), f);
      if (i < 2)
        assertTrue(ex.getMessage().startsWith(i == 0
            ? "A syntax error was encountered while parsing the filter. Line 1, column 6."
            : "The field 'nosuch' does not exist."), ex.getMessage());
    }
  }
}
