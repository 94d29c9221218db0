package COM.velderia.api.client;

import COM.velderia.api.client.parser.Parser;

import java.text.Collator;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.MissingResourceException;

/** Represents a compiled filter. */
public class BrokerFilter {
  /**
   * The filter string as given, with null replaced by "", returned by getFilterString and
   * toString; the compiled program lives in code, not here.
   */
  private String expr;
  /**
   * Event type name, possibly ending in '*', kept for getEventTypeName and toString; the same name
   * is also stored as the first record of code, which is what execute actually checks.
   */
  private String event_name;

  /**
   * Decimal separator used by toLocaleRadix and fromLocaleRadix; it stays '.' for English or null
   * locales and when DecimalFormatSymbols fails, in which case both conversions return their input
   * unchanged.
   */
  private char radixChar = '.';
  /**
   * Null unless a non-English locale was given; while null, compare falls back to
   * String.compareTo, which orders by UTF-16 code unit.
   */
  private Collator collator;

  /**
   * Labels for toString, loaded once by initString from BrokerException._rb and shared by every
   * instance.
   */
  private static String FILTER_STRING = null;
  private static String FILTER_ET_STRING = null;
  private static String FILTER_FILTER_STRING = null;

  /**
   * Compiled program as big-endian records; grown by ensureCapacity, so the array can be longer
   * than the used part.
   */
  private byte code[];
  /**
   * Number of bytes used in code: the pack helpers write at this offset, each append method
   * advances it, and execute treats it as the end of the program.
   */
  private int length;
  /**
   * Allocated size of code; 0 until the first ensureCapacity call, which then starts at 32.
   */
  private int max;

  // Type codes: 1 byte, 2 short, 4 int, 8 long, 20 float, 24 double,
  // 33 boolean, 40 date, 49/50 char, 65/66 string, 257 regexp, 260 null.
  private static final short VALUE_MASK = (short)0x0000;
  /**
   * The top three bits of a record's first 16-bit word select its kind and the lower 13 bits carry
   * a type, operator or function id; execute isolates the kind with ~(JMP_MASK - 1), which is
   * 0xe000. A field-name record header, for example, is FIELD_MASK | 0x41 = 0x8041.
   */
  private static final short JMP_MASK   = (short)0x2000;
  private static final short FUNC_MASK  = (short)0x4000;
  private static final short FIELD_MASK = (short)0x8000;
  private static final short OP_MASK    = (short)0xc000;
  /**
   * Clearing these three bits leaves the 13-bit id; getField, getOp and getValue use it to read a
   * record's type or operator.
   */
  private static final short TYPE_MASK  = (short)0xe000;

  /**
   * A jump record is a single big-endian int: the upper byte holds the jump kind bits plus the
   * high byte of the jump type, the lower 24 bits the target offset.
   */
  private static int  JMP_LENGTH = 4;
  /**
   * Jump targets are limited to 24 bits, so code longer than 0xffffff bytes cannot be a target;
   * patchJmp enforces this by comparing length against getAddressJmpOp(-1).
   */
  private static int  JMP_ADDRESS_MASK = 0x00ffffff;

  /**
   * Depth of the evaluation stack; pushValue throws once 128 entries are in use.
   */
  private static final int STACKSIZE = 128;
  private static final String unexpectedType = "Unexpected type for operation.";
  /**
   * Written by appendVersion right after the type-name record; execute rejects code whose stored
   * version is different.
   */
  private static final int FILTER_CODE_VERSION = 17;

  // lazily initialized; not thread-safe
  private static BrokerTypeDef emptyTypeDef = null;

  /** Same as BrokerFilter(client, name, filterString, Locale.getDefault()) */
  public BrokerFilter(BrokerClient client, String event_type_name,
      String filter_string)
      throws BrokerException {
    // A null compiler is replaced by a new BrokerFilterCompiler and the null locale by
    // Locale.getDefault() in the main constructor.
    this(null, client, event_type_name, filter_string);
  }

  /** Constructs and parses the filter string from brokerClient's filter
  language, and initializes a filter.
  @param client BrokerClient to be used to parse the filter.
  @param event_type_name Event Type name.
  @param filter_string The filter string.
  @param locale The Locale to use.
  @throws BrokerException if error during parsing. */
  public BrokerFilter(BrokerClient client, String event_type_name,
      String filter_string, Locale locale)
      throws BrokerException {
    // Same path as the four-argument public constructor, except a non-null locale is used as given
    // instead of the default.
    this(null, client, event_type_name, filter_string, locale);
  }

  /** Same as
  BrokerFilter(comp, client, event_type_name, filter_string, Locale.getDefault())
  */
  BrokerFilter(BrokerFilterCompiler comp, BrokerClient client,
      String event_type_name, String filter_string)
      throws BrokerException {
    // The null locale is replaced by Locale.getDefault() in the five-argument constructor, so the
    // filter follows the JVM default language.
    this(comp, client, event_type_name, filter_string, (Locale)null);
  }

  /**
   * Order of work: validate arguments, pick locale-dependent comparison and radix, resolve the
   * type definition, write the name record, then compile. The name record must come before
   * parseExpr so that it sits at offset 0.
   */
  BrokerFilter(BrokerFilterCompiler comp, BrokerClient client,
      String event_type_name, String filter_string, Locale locale)
      throws BrokerException {
    // Every BrokerException raised by validation, type lookup or parsing is tagged "BrokerFilter"
    // and rethrown, so callers can tell where it arose.
    try {
      if (comp == null)
        comp = new BrokerFilterCompiler();

      // client is checked before the type name, so when both are null the client error is the one
      // reported.
      if (client == null)
        throw(new BrokerNullParameterException(7278, 1400, "client"));
      if (event_type_name == null)
        throw(new BrokerNullParameterException(7279, 1400,
            "event_type_name"));
      // A null filter string compiles as the empty expression rather than failing.
      if (filter_string == null)
        filter_string = "";

      if (locale == null)
        locale = Locale.getDefault();

      // only non-English locales use a collator and a localized radix char
      if (!locale.getLanguage().equals("en")) {
        collator = Collator.getInstance(locale);
        initRadix(locale);
      }

      // get type definition for (possibly wildcarded) event type
      BrokerTypeDef event_type_def;
      int name_length = event_type_name.length();
      // A trailing '*' makes a wildcard type. The '*' is swapped for the letter 'A' before
      // validation so that only the prefix is checked as a name; for example "x:*" is validated as
      // "x:A" and later matches events by prefix in execute.
      if (name_length > 0 &&
          event_type_name.charAt(name_length - 1) == '*') {

        // validate etn
        StringBuffer buf = new StringBuffer(event_type_name.
            substring(0, name_length - 1));
        buf.append('A');
        BrokerPacked.validateEventTypeName(buf.toString());

        // wildcarded types use an empty type def
        event_type_def = getEmptyTypeDef();
      } else {
        // Exact names need the client to fetch the real type definition; a lookup failure
        // propagates as a BrokerException and is tagged below.
        event_type_def = client.getEventTypeDef(event_type_name);
      }

      // clear state
      expr = filter_string;
      event_name = event_type_name;
      // Starting from an empty buffer puts the type-name record at offset 0, where execute begins
      // reading.
      code = null;
      length = 0;
      max = 0;

      // The name is stored as a plain string literal record (type 65 with VALUE_MASK), so execute
      // can read it back with getValue like any other value.
      appendString(event_type_name, 0, event_type_name.length(),
        VALUE_MASK);
      // execute expects the version and length words directly after the name record, so parseExpr
      // must append them before any expression records and patch the length at the end.
      comp.parseExpr(this, filter_string, event_type_def);
    } catch (BrokerException ex) {
      ex.tag("BrokerFilter");
      throw(ex);
    }
  }

  /**
   * Compiles a filter against a type definition already at hand, so no client is needed (as on
   * the broker side). With a null locale strings compare by code unit.
   */
  BrokerFilter(BrokerTypeDef event_type_def, String event_type_name,
      String filter_string, Locale locale) throws BrokerException {
    // Compiles against a type definition the caller already has: no client lookup, no null checks
    // beyond the filter string (the name must be non-null, since its length is read), and no
    // exception tagging.
    expr = filter_string == null ? "" : filter_string;
    event_name = event_type_name;
    // Unlike the client constructors, a null locale here is not replaced by the default: it means
    // no collator and '.' as the radix.
    if (locale != null && !locale.getLanguage().equals("en")) {
      collator = Collator.getInstance(locale);
      initRadix(locale);
    }
    appendString(event_type_name, 0, event_type_name.length(), VALUE_MASK);
    // A fresh compiler is used for each filter built this way.
    new BrokerFilterCompiler().parseExpr(this, expr, event_type_def);
  }

  private void initRadix(Locale locale) {
    try {
      // The locale's decimal separator, for example ',' for German; any failure leaves radixChar
      // at '.'.
      DecimalFormatSymbols df = new DecimalFormatSymbols(locale);
      radixChar = df.getDecimalSeparator();
    } catch (Exception e) {
      // keep the default radix char
    }
  }

  private BrokerTypeDef getEmptyTypeDef() {
    // Built on first use and then reused by every wildcard filter, whatever its prefix, since
    // wildcard types are compiled against a definition with no fields.
    if (emptyTypeDef == null) {
      try {
        BrokerTypeCacheInternal cache = BrokerTypeCacheInternal.getTypeCache(
            null);
        emptyTypeDef = cache.newTypeDefFromCode("E~emptyType{0}~");
      } catch (BrokerException ex) {
        // The checked BrokerException becomes an unchecked Error here, so it is not caught and
        // tagged by the constructor's handler.
        throw(new Error(ex.toCompleteString()));
      }
    }
    return(emptyTypeDef);
  }

  /* Gets the event type name associated with this filter. */
  public String getEventTypeName() {
    // Returns the name as passed in, including a trailing '*' for wildcard filters.
    return(event_name);
  }

  /* Gets the filter string associated with this filter. */
  public String getFilterString() {
    return(expr);
  }

  /** Matches an event against this filter.
  @param event Event to be matched.
  @return true if event is successfully matched against this filter,
  false otherwise; the filter's event type name must match the event's
  type name.
  @throws BrokerException if error while matching. */
  public boolean match(BrokerEvent event)
      throws BrokerException {
    try {
      // A null event is rejected before execution; every BrokerException from here or from execute
      // is tagged "BrokerFilter.match".
      if (event == null)
        throw(new BrokerNullParameterException(7280, 1400, "event"));

      // execute throws, rather than returning false, when the event's type name does not match the
      // filter's name or prefix.
      return(execute(event));
    } catch (BrokerException ex) {
      ex.tag("BrokerFilter.match");
      throw(ex);
    }
  }

  /** Returns this filter's filter string.
  @return String representation of this filter. */
  public String toString() {
    // Labels are loaded lazily on the first call and only when the resource bundle exists; until
    // then they stay null and string concatenation renders them as "null".
    if (FILTER_STRING == null && BrokerException._rb != null) {
      try {
        initString();
      } catch (MissingResourceException e) {
        // String table does not have expected keys, but continue in order
        // to try to produce part of string with good defaults
      }
    }
    StringBuffer buf = new StringBuffer();
    // Result has the form label: label='name', label="expression", with the expression escaped by
    // appendEscaped inside the quotes.
    buf.append(FILTER_STRING + ": " + FILTER_ET_STRING + "='" + event_name
        + "', " + FILTER_FILTER_STRING + "=\"");
    BrokerPacked.appendEscaped(buf, expr);
    buf.append("\"");

    return(buf.toString());
  }

  private static void initString() {
    // Keys are read in order; if a later key is missing, the labels read before it keep their
    // values, and because FILTER_STRING is then non-null toString does not try again.
    FILTER_STRING = BrokerException._rb.getString("FILTER_STRING");
    FILTER_ET_STRING = BrokerException._rb.getString("FILTER_ET_STRING");
    FILTER_FILTER_STRING = BrokerException._rb.getString("FILTER_FILTER_STRING");
  }

  // ---------------------------------------------------------------------------
  // Compiler methods
  // ---------------------------------------------------------------------------

  int getLength() {
    // Current write offset, which the compiler can record as a jump or patch position.
    return(length);
  }

  private void packByte(byte b) {
    // The pack helpers write at length (or at a given offset) without advancing it and without
    // checking capacity; each caller reserves room with ensureCapacity first and advances length
    // itself.
    code[length] = b;
  }

  private void packChar(char c) {
    packShort((short)c);
  }

  private void packShort(short s) {
    // Big-endian: 0x1234 is written as 0x12 then 0x34.
    code[length]     = (byte)((s >> 8) & 0xff);
    code[length + 1] = (byte)((s & 0xff));
  }

  private void packShort(int offset, short s) {
    // Same encoding at an explicit offset, for rewriting bytes already emitted.
    code[offset]     = (byte)((s >> 8) & 0xff);
    code[offset + 1] = (byte)((s & 0xff));
  }

  private void packInteger(int i) {
    // Big-endian: 0x01020304 is written as the bytes 01 02 03 04 starting at length.
    code[length]     = (byte)((i >> 24) & 0xff);
    code[length + 1] = (byte)((i >> 16) & 0xff);
    code[length + 2] = (byte)((i >> 8)  & 0xff);
    code[length + 3] = (byte)(i & 0xff);
  }

  private void packInteger(int offset, int i) {
    // Overwrites an int already in the buffer; appendLength and patchJmp use it to fill
    // placeholders.
    code[offset]     = (byte)((i >> 24) & 0xff);
    code[offset + 1] = (byte)((i >> 16) & 0xff);
    code[offset + 2] = (byte)((i >> 8)  & 0xff);
    code[offset + 3] = (byte)(i & 0xff);
  }

  private void packLong(long l) {
    // Eight bytes, most significant first; getValue reads longs and dates back with unpackLong.
    code[length]     = (byte)((l >> 56) & 0xff);
    code[length + 1] = (byte)((l >> 48) & 0xff);
    code[length + 2] = (byte)((l >> 40) & 0xff);
    code[length + 3] = (byte)((l >> 32) & 0xff);
    code[length + 4] = (byte)((l >> 24) & 0xff);
    code[length + 5] = (byte)((l >> 16) & 0xff);
    code[length + 6] = (byte)((l >> 8)  & 0xff);
    code[length + 7] = (byte)(l & 0xff);
  }

  private void packFloat(float f) {
    // Stores the IEEE bit pattern, so unpackFloat returns the same value; NaNs come back as the
    // canonical NaN because floatToIntBits collapses them.
    packInteger(Float.floatToIntBits(f));
  }

  private void packDouble(double d) {
    packLong(Double.doubleToLongBits(d));
  }

  private void packString(String s, int start, int extent) {
    // Writes each char of s[start, start + extent) as two big-endian bytes, exactly extent * 2
    // bytes in all; "Ab" becomes 00 41 00 62. Alignment padding is not written, and length is left
    // for the caller to advance.
    int offset = length;
    int end = start + extent;
    for (int i = start; i < end; i++) {
      short v = (short)s.charAt(i);
      code[offset]     = (byte)((v >> 8) & 0xff);
      code[offset + 1] = (byte)(v & 0xff);
      offset = offset + 2;
    }
  }

  private byte unpackByte(int index) {
    // Returns the raw signed byte; getValue widens it to an Integer, so 0xFF reads as -1.
    return(code[index]);
  }

  private char unpackChar(int index) {
    return((char)unpackShort(index));
  }

  private short unpackShort(int index) {
    // The high byte keeps its sign and the low byte is masked, so 0xFF 0xFE reads back as -2
    // rather than 510.
    return((short)(((short)code[index]) << 8 | ((short)code[index + 1]) & 0xff));
  }

  private int unpackInteger(int index) {
    // mask each byte, since sign extension of negative bytes would set
    // the upper bits
    return(
      ((code[index] << 24) & 0xff000000) |
      ((code[index + 1] << 16) & 0x00ff0000) |
      ((code[index + 2] << 8 ) & 0x0000ff00) |
      ((code[index + 3] )      & 0x000000ff)
    );
  }

  private long unpackLong(int index) {
    // As in unpackInteger, each byte is masked after the shift so sign extension from a negative
    // byte cannot spill into the other positions.
    return(
      ((long)code[index] << 56     & 0xff00000000000000L) |
      ((long)code[index + 1] << 48 & 0x00ff000000000000L) |
      ((long)code[index + 2] << 40 & 0x0000ff0000000000L) |
      ((long)code[index + 3] << 32 & 0x000000ff00000000L) |
      ((long)code[index + 4] << 24 & 0x00000000ff000000L) |
      ((long)code[index + 5] << 16 & 0x0000000000ff0000L) |
      ((long)code[index + 6] << 8  & 0x000000000000ff00L) |
      (code[index + 7]               & 0x00000000000000ffL)
    );
  }

  private float unpackFloat(int index) {
    return(Float.intBitsToFloat(unpackInteger(index)));
  }

  private double unpackDouble(int index) {
    return(Double.longBitsToDouble(unpackLong(index)));
  }

  private String unpackString(int index, int strlen) {
    // Reads strlen UTF-16 units, two bytes each; the count must come from the record header, since
    // the padding after the characters carries no terminator.
    char[] arr = new char[strlen];
    int offset = 0;
    int end = index + strlen * 2;
    for (int i = index; i < end; i += 2) {
      short v = (short) ((short)code[i] << 8 |
          (((short)code[i+1]) & 0xff));
      arr[offset] = (char)v;
      offset++;
    }
    return(String.valueOf(arr));
  }

  private void ensureCapacity(int minCapacity) {
    // Grows by doubling from 32 until minCapacity fits; a request for 100 bytes goes 32, 64, 128.
    // Only the used prefix of length bytes is copied, so anything written past length before a
    // growth is dropped.
    if (minCapacity <= max)
      return;

    if (max == 0)
      max = 32;

    while (max < minCapacity)
      max *= 2;

    byte newcode[] = new byte[max];
    if (length > 0)
      System.arraycopy(code, 0, newcode, 0, length);
    code = newcode;
  }

  private void appendString(String expr, int start, int extent,
      short mask) {
    // A string record is a 2-byte header (type 0x41 ORed with VALUE_MASK for literals or
    // FIELD_MASK for field names), a 2-byte character count, then the characters padded to a
    // multiple of four. "abc" takes 4 + align(6, 4) = 12 bytes.
    int strbytelen = align(extent * 2, 4);
    ensureCapacity(length + strbytelen + 4);
    packShort((short)(VALUE_MASK | 0x41 | mask));
    length += 2;
    packShort((short)extent);
    length += 2;
    packString(expr, start, extent);
    length += strbytelen;
  }

  private int align(int intVal, int alignVal) {
    // Rounds up to a multiple of alignVal: align(6, 4) = 8, align(8, 4) = 8, align(0, 4) = 0.
    return(((intVal + (alignVal - 1))/alignVal)*alignVal);
  }

  void appendVersion() {
    // make room for version and total length
    ensureCapacity(length + 8);
    // Writes the version and skips eight bytes, leaving the second four for the total code length;
    // execute reads that slot right after the version, so appendLength must later be given this
    // offset plus four.
    packInteger(FILTER_CODE_VERSION);
    length += 8;
  }

  void appendLength(int offset) {
    // Stores the current length in the slot reserved by appendVersion; it must run after the last
    // record is appended, or execute's length check fails.
    packInteger(offset, length);
  }

  private void appendId(short id, short mask) {
    // An id record occupies four bytes: the id ORed with its kind mask in the first two, and two
    // padding bytes that are not written and that getOp skips.
    ensureCapacity(length + 4);
    packShort((short)(id | mask));
    length += 4;
  }

  void unappendString(int len) {
    // Removes the last string record, which must hold exactly len characters; for len 3 that is
    // align(6, 4) + 4 = 12 bytes. Only length moves back, and the old bytes remain until
    // overwritten.
    len = align(len * 2, 4) + 4;
    length = length - len;
  }

  void appendField(BrokerFilterValue val) {
    // A field reference is a string record marked with FIELD_MASK, which execute routes to
    // pushField instead of pushing the text.
    appendString(val.expr, val.start, val.extent, FIELD_MASK);
  }

  void appendFunc(short funcId) {
    // Function ids such as 4096 (charAt) fit in the 13 id bits, so the FUNC_MASK kind bits stay
    // intact.
    appendId(funcId, FUNC_MASK);
  }

  void appendOp(BrokerFilterValue val) {
    // The operator id is taken from the parsed value and read back by getOp for executeOp.
    appendId(val.op, OP_MASK);
  }

  void appendRegexp(Regexp r) {
    // Record layout: type 257 with VALUE_MASK, the packed length in bytes, then the bytes from
    // Regexp.getPacked, padded to four. getValue later passes the offset and unpadded length so
    // regexpMatch can rebuild the Regexp from code at match time.
    int len = r.getPackedLength();
    int padlen = align(len, 4);
    // format: [TYPE-FIELD][byte-length][regexp][padding]
    ensureCapacity(length + padlen + 4);
    packShort((short)(257 | VALUE_MASK));
    length += 2;
    packShort((short)len);
    length += 2;
    r.getPacked(code, length);
    length += padlen;
  }

  void appendValue(BrokerFilterValue val) {
    int incr = 0;
    // Scalars get a 4-byte header followed by a 4-byte slot (byte, short, int, boolean, chars,
    // float) or an 8-byte slot (long, date, double). Strings reuse appendString; any other type
    // prints a message and appends nothing.
    switch (val.type) {
      case 1:
      case 2:
      case 4:
      case 33:
      case 49:
      case 50:
      case 20:
        // Header plus a four-byte payload slot.
        ensureCapacity(length + 8);
        packShort((short)(VALUE_MASK | val.type));
        length += 2;
        packShort((short)0);  // dummy to keep alignment
        length += 2;
        incr = 4;
        break;
      case 8:
      case 40:
      case 24:
        // Header plus an eight-byte payload slot.
        ensureCapacity(length + 12);
        packShort((short)(VALUE_MASK | val.type));
        length += 2;
        packShort((short)0);  // dummy to keep alignment
        length += 2;
        incr = 8;
        break;
      case 65:
      case 66:
        appendString((String)val.v, 0, ((String)val.v).length(), VALUE_MASK);
        return;
      default:
        // should never happen
        System.err.println("Unsupported type: " + val.type);
        return;
    }

    // The payload starts at the beginning of its slot: byte and boolean fill one byte, chars and
    // shorts two, matching how getValue reads each type back; unwritten slot bytes are simply
    // skipped.
    switch (val.type) {
      case 1:
        // Byte literals arrive as Integer and are narrowed to one byte here.
        packByte(((Integer)val.v).byteValue());
        break;
      case 49:
      case 50:
        packChar(((Character) val.v).charValue());
        break;
      case 2:
        packShort(((Integer) val.v).shortValue());
        break;
      case 4:
        packInteger(((Integer) val.v).intValue());
        break;
      case 20:
        packFloat(((Float) val.v).floatValue());
        break;
      case 8:
        packLong(((Long) val.v).longValue());
        break;
      case 24:
        packDouble(((Double) val.v).doubleValue());
        break;
      case 33:
        // Stored as 1 or 0; getValue treats any non-zero byte as true.
        packByte(((Boolean) val.v).booleanValue() ? (byte)1 : (byte)0);
        break;
      case 40:
        // Dates are stored as their packed long, the same form pushField produces with getPacked,
        // so field and literal dates compare alike.
        packLong(((Long) val.v).longValue());
        break;
      default:
        break;
    }
    // Skips the payload slot, so length stays a multiple of four.
    length += incr;
  }

  int jmpOp(int type, int address) {
    // Worked example: jmpOp(256, 0x40) = (0x2000 | 0x100) << 16 | 0x40 = 0x21000040. An address
    // wider than 24 bits would overwrite the type bits.
    int op = (JMP_MASK | type) << 16 | address;
    return(op);
  }

  int getTypeJmpOp(int op) {
    // upper half holds the jump mask and the jump type
    int type = (op & ~JMP_ADDRESS_MASK) >> 16 & ~JMP_MASK;
    return type;
  }

  int getAddressJmpOp(int op) {
    int address = op & JMP_ADDRESS_MASK;
    return address;
  }

  void appendJmp(int type, BrokerIntHolder index) {
    // Emits a jump with target 0 and reports its offset through index, so the compiler can call
    // patchJmp with that offset once the target is known.
    index.value = length;
    ensureCapacity(length + JMP_LENGTH);
    packInteger(jmpOp(type, 0));
    length+= JMP_LENGTH;
  }

  void patchJmp(int type, int offset)
      throws BrokerFilterParseException {
    // The stored type must match the caller's, otherwise the offset does not hold the expected
    // placeholder and a parse error is raised.
    int op = unpackInteger(offset);
    int qtype = getTypeJmpOp(op);
    if (type != qtype)
      throw(new BrokerFilterParseException(6020, 1146));
    // getAddressJmpOp(-1) yields 0x00ffffff, the largest target a jump can hold.
    if (length > getAddressJmpOp( -1))
      throw(new BrokerFilterParseException(6021, 1146));
    // The target becomes the current length, that is, the next record to be appended or the end of
    // the program.
    int jmp_instruction =
        jmpOp(type, length);
    packInteger(offset, jmp_instruction);
  }

  // ---------------------------------------------------------------------------
  // Execute methods
  // ---------------------------------------------------------------------------

  private boolean execute(BrokerEvent event)
      throws BrokerException {
    // The stack and both cursors are created for each call, so evaluation leaves no state behind
    // in the filter between matches.
    BrokerIntHolder stackIndex = new BrokerIntHolder(0);
    BrokerIntHolder index = new BrokerIntHolder(0);
    int end = length;
    BrokerStackValue[] stack = new BrokerStackValue[STACKSIZE];
    BrokerStackValue value = null;

    // compare event unless wildcard type
    value = getValue(index);
    // The first record is the type name written by the constructor; getValue has moved index just
    // past it.
    String fieldName = (String)value.v;
    String eventName = event.getTypeName();
    boolean match;

    int name_length = fieldName.length();
    // With a wildcard name such as "a:*" any event type name starting with "a:" matches; otherwise
    // the names must be exactly equal, case included.
    if (name_length > 0 && fieldName.charAt(name_length - 1) == '*') {
      match = eventName.startsWith(fieldName.substring(0, name_length - 1));
    } else {
      match = fieldName.equals(eventName);
    }
    // A type mismatch is reported as an error, not as a false result.
    if (!match)
      throw(new BrokerFilterRuntimeException(7281, 1162));

    // check filter code version
    int code_version = unpackInteger(index.value);
    if (code_version != FILTER_CODE_VERSION)
      throw(new BrokerFilterRuntimeException(6418, 1172));
    // Skips the version word to reach the length slot filled by appendLength.
    index.value += 4;

    // check filter code length
    int code_length = unpackInteger(index.value);
    // The stored length must equal the buffer's used length, since the loop below runs exactly to
    // length.
    if (code_length != length)
      throw(new BrokerFilterRuntimeException(6419, 1173));
    index.value += 4;

    // Each handler moves index past its own record, or a jump sets it to a target; the loop ends
    // when index reaches length, which a jump to the end reaches directly.
    while(index.value < end) {
      // ~(JMP_MASK - 1) is ~0x1fff, which keeps only the kind bits; an operator header 0xc10e (op
      // 270) yields 0xc000. The short cast keeps the comparison consistent with the negative short
      // constants FIELD_MASK and OP_MASK.
      short mask = (short)(unpackShort(index.value) & ~(JMP_MASK - 1));

      if (mask == VALUE_MASK) {
        value = getValue(index);
        pushValue(value, stack, stackIndex);
      }
      else if (mask == FUNC_MASK) {
        int op = getOp(index);
        executeFunction(event, op, stack, stackIndex);
      }
      else if (mask == FIELD_MASK) {
        fieldName = getField(index);
        pushField(fieldName, event, stack, stackIndex);
      }
      else if (mask == OP_MASK) {
        int op = getOp(index);
        executeOp(op, stack, stackIndex);
      }
      else if (mask == JMP_MASK) {
        executeJmp(index, stack, stackIndex);
      }
      else {
        // Kinds 0x6000, 0xa000 and 0xe000 have no handler and are skipped as four-byte records.
        index.value += 4;
      }
    }
    // should only be one element on the stack or the expression is illegal
    value = popValue(stack, stackIndex);
    // A NULL outcome, such as a comparison involving a missing field, is read as no match; any
    // other non-boolean result is an error.
    if (value.type != 33) {
      if (value.type == 260) {
        value.type = 33;
        value.v = Boolean.FALSE;
      } else {
        throw(new BrokerFilterRuntimeException(7282, 1164));
      }
    }

    // The result was popped first, so any value still on the stack means the program left extra
    // operands.
    if (stackIndex.value != 0)
      throw(new BrokerFilterRuntimeException(7283, 1165));

    return(((Boolean)value.v).booleanValue());
  }

  private void pushValue(BrokerStackValue value, BrokerStackValue[] stack,
      BrokerIntHolder stackIndex)
      throws BrokerException {
    // Overflow is reported as a runtime error rather than an ArrayIndexOutOfBoundsException.
    if (stackIndex.value >= STACKSIZE)
      throw(new BrokerFilterRuntimeException(7284, 1167));

    stack[stackIndex.value] = value;
    stackIndex.value++;
  }

  private BrokerStackValue popValue(BrokerStackValue[] stack,
      BrokerIntHolder stackIndex)
      throws BrokerException {
    // Underflow means the program popped more than it pushed, such as an operator missing its
    // operands.
    stackIndex.value--;
    if (stackIndex.value < 0)
      throw(new BrokerFilterRuntimeException(7285, 1168));

    return(stack[stackIndex.value]);
  }

  private void pushField(String fieldName, BrokerEvent event,
      BrokerStackValue[] stack, BrokerIntHolder stackIndex)
      throws BrokerException {
    // A field the event lacks is pushed as NULL (260) instead of failing, so NULL rules in
    // executeOp and executeFunction decide the outcome.
    BrokerStackValue value = new BrokerStackValue();
    short type;
    try {
      type = event.getFieldType(fieldName);
    } catch (BrokerFieldNotFoundException ex) {
      value.type = 260;
      pushValue(value, stack, stackIndex);
      return;
    }
    value.type = type;

    // Byte and short fields are widened to Integer, the same representation getValue gives
    // literals, so the arithmetic helpers can treat them as Number; dates become packed longs.
    switch (type) {
      case 33:
        value.v = event.getBooleanField(fieldName);
        break;
      case 8:
        value.v = event.getLongField(fieldName);
        break;
      case 40:
        value.v = event.getDateField(fieldName).getPacked();
        break;
      case 2:
        value.v = (int) event.getShortField(fieldName);
        break;
      case 1:
        value.v = (int) event.getByteField(fieldName);
        break;
      case 4:
        value.v = event.getIntegerField(fieldName);
        break;
      case 20:
        value.v = event.getFloatField(fieldName);
        break;
      case 24:
        value.v = event.getDoubleField(fieldName);
        break;
      case 49:
        value.v = event.getCharField(fieldName);
        break;
      case 50:
        value.v = event.getUCCharField(fieldName);
        break;
      case 65:
        value.v = event.getStringField(fieldName);
        break;
      case 66:
        value.v = event.getUCStringField(fieldName);
        break;
      default:
        // Any field type not listed here cannot be used in a filter and fails at match time.
        throw(new BrokerFilterRuntimeException(7286, 1171));
      }

    pushValue(value, stack, stackIndex);
  }

  private void executeOp(int op, BrokerStackValue[] stack,
      BrokerIntHolder stackIndex)
      throws BrokerException {
    // The right operand is on top of the stack, so it is popped first.
    BrokerStackValue rval = popValue(stack, stackIndex);

    // unary operation - special-cased out
    if (op == 271 ||
        op == 126 ||
        op == 270) {
      // Unary operators are dispatched below: 271 to negate, 126 to bitwiseNot, 270 to logicalNot.
      // A NULL operand gives NULL, so negating a missing field stays NULL and the filter ends up
      // false.
      if (rval.type == 260) {
        BrokerStackValue result = new BrokerStackValue();
        result.type = 260;
        pushValue(result, stack, stackIndex);
        return;
      }
      BrokerStackValue result;
      switch(op) {
        case 271:
          result = negate(rval);
          break;
        case 126:
          result = bitwiseNot(rval);
          break;
        case 270:
          result = logicalNot(rval);
          break;
        default:
          throw(new BrokerFilterRuntimeException(7287, 1170));
      }
      pushValue(result, stack, stackIndex);
      return;
    }

    // The left operand is below the right one.
    BrokerStackValue lval = popValue(stack, stackIndex);

    // a NULL operand yields NULL, except for the logical operators
    if ((lval.type == 260 ||
        rval.type == 260) &&
        (op != 262) &&
        (op != 263)) {
      BrokerStackValue result = new BrokerStackValue();
      result.type = 260;
      pushValue(result, stack, stackIndex);
      return;
    }
    // When promotion fails, as with a string against an int, the six comparison operators
    // (dispatched below to equal, notEqual, lessThan, greaterThan, lessThanEqual,
    // greaterThanEqual) give false, while arithmetic, bitwise and logical operators rethrow. So
    // comparing a string field with 5 simply does not match.
    try {
      promote(lval, rval);
    } catch (BrokerException ex) {
      switch(op) {
        case 264:
        case 265:
        case 60:
        case 62:
        case 266:
        case 267: {
          BrokerStackValue result = new BrokerStackValue();
          result.type = 33;
          result.v = Boolean.FALSE;
          pushValue(result, stack, stackIndex);
          return;
        }
        default:
          throw(ex);
      }
    }

    BrokerStackValue result;
    // After promote both operands share a type, so each helper switches on the left type alone.
    switch(op) {
      case 42:
        result = multiply(lval, rval);
        break;
      case 47:
        result = divide(lval, rval);
        break;
      case 43:
        result = add(lval, rval);
        break;
      case 45:
        result = subtract(lval, rval);
        break;
      case 268:
        result = leftShift(lval, rval);
        break;
      case 269:
        result = rightShift(lval, rval);
        break;
      case 60:
        result = lessThan(lval, rval);
        break;
      case 266:
        result = lessThanEqual(lval, rval);
        break;
      case 62:
        result = greaterThan(lval, rval);
        break;
      case 267:
        result = greaterThanEqual(lval, rval);
        break;
      case 264:
        result = equal(lval, rval);
        break;
      case 265:
        result = notEqual(lval, rval);
        break;
      case 38:
        result = bitwiseAnd(lval, rval);
        break;
      case 94:
        result = bitwiseXOr(lval, rval);
        break;
      case 124:
        result = bitwiseOr(lval, rval);
        break;
      case 37:
        result = mod(lval, rval);
        break;
      case 263:
        result = logicalAnd(lval, rval);
        break;
      case 262:
        result = logicalOr(lval, rval);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7288, 1170));
    }

    pushValue(result, stack, stackIndex);
  }

  private void executeJmp(BrokerIntHolder index, BrokerStackValue[] stack,
      BrokerIntHolder stackIndex)
      throws BrokerException {
    // index points at the jump record itself; its type decides whether a true or a false condition
    // jumps.
    int op = unpackInteger(index.value);
    int type = getTypeJmpOp(op);

    // 0: logical-and jump, 256: logical-or jump
    if (type != 0 &&
        type != 256) {
      throw(new BrokerFilterRuntimeException(6022, 1146));
    }

    // The condition is popped and later pushed back, so it stays on the stack for the logical
    // operator or as the value of the skipped part.
    BrokerStackValue val = popValue(stack, stackIndex);
    if (val.type != 33) {
      // A NULL condition never jumps: execution continues with the next record, and the logical
      // operator then applies its three-valued rules.
      if (val.type == 260) {
        index.value += JMP_LENGTH;
        pushValue(val, stack, stackIndex);
        return;
      } else {
        throw(new BrokerFilterRuntimeException(6023, 1171));
      }
    }

    // ok so if lor and we got true or land and we got false then jump
    if (((Boolean)val.v).booleanValue() && type ==
        256 ||
        ((Boolean)val.v).booleanValue() == false && type ==
        0) {
      // The target may equal length, which ends the loop at once; anything beyond it is rejected.
      int jump_length = getAddressJmpOp(unpackInteger(index.value));
      if (jump_length > length)
        throw(new BrokerFilterRuntimeException(6024, 1146));

      index.value = jump_length;
    } else {
      index.value += JMP_LENGTH;
    }
    // On a jump the pushed condition becomes the result of the skipped part, for example false for
    // an and-jump whose left side was false.
    pushValue(val, stack, stackIndex);
  }

  private void promote(BrokerStackValue left, BrokerStackValue right)
      throws BrokerException {
    // Scratch value holding the operand being converted; only one operand, the one not already of
    // the target type, is rewritten.
    BrokerStackValue promote = new BrokerStackValue();

    // NULL operands pass through unchanged; logical operators reach here with NULL and handle it
    // themselves.
    if (left.type == 260 ||
        right.type == 260) {
      return;
    }

    // no promotion needed
    if (typesEqual(left.type, right.type)) {
      // Identical types, two string kinds or two char kinds need no conversion.
      return;
    }

    // Anything other than two numeric types fails here, such as a boolean against a string;
    // executeOp turns this failure into false for comparisons.
    if (BrokerFilterCompiler.isNumber(left.type) &&
        (BrokerFilterCompiler.isNumber(right.type))) {
    } else {
      throw(new BrokerFilterRuntimeException(7289, 1161));
    }

    // promoteType gives the target type; if the left operand does not already have it, the left is
    // converted, otherwise the right.
    short resultType = BrokerFilterCompiler.promoteType(left.type, right.type);
    if (left.type != resultType) {
      promote.type = left.type;
      promote.v = left.v;
    } else {
      promote.type = right.type;
      promote.v = right.v;
    }

    // Chars convert through their code value and other numbers through Number, so char 'A'
    // promoted to double becomes 65.0 and int 3 promoted to long becomes 3L. Byte, short and int
    // need no change because they are already stored as Integer.
    switch(resultType) {
      case 1:
        // Casts the value as a Character and narrows its code to a byte; a char with code 300
        // becomes 44.
        promote.v = Integer.valueOf((byte)((Character)promote.v).charValue());
        break;
      case 24:
        if (isChar(promote.type)) {
          promote.v = Double.valueOf(((Character)promote.v).charValue());
        } else {
          promote.v = Double.valueOf(((Number)promote.v).doubleValue());
        }
        break;
      case 20:
        if (isChar(promote.type)) {
          promote.v = Float.valueOf(((Character)promote.v).charValue());
        } else {
          promote.v = Float.valueOf(((Number)promote.v).floatValue());
        }
        break;
      case 8:
        if (isChar(promote.type)) {
          promote.v = Long.valueOf(((Character) promote.v).charValue());
        } else {
          promote.v = Long.valueOf(((Number)promote.v).longValue());
        }
        break;
      case 4:
        if (isChar(promote.type)) {
          promote.v = Integer.valueOf(((Character)promote.v).charValue());
        } else {
          // Non-char values are already Integer, so they are kept.
          promote.v = promote.v;
        }
        break;
      case 2:
        if (isChar(promote.type)) {
          promote.v = Integer.valueOf((short)((Character)promote.v).charValue());
        } else {
          promote.v = promote.v;
        }
        break;

      default: // no promotion needed
        break;
    }

    // The converted value is written back into the operand it came from.
    promote.type = resultType;
    // populate the lowest value with the promoted value
    if (left.type != resultType) {
      left.type = promote.type;
      left.v = promote.v;
    } else {
      right.type = promote.type;
      right.v = promote.v;
    }
  }

  private BrokerStackValue logicalOrHelper(BrokerStackValue val)
      throws BrokerException {
    // Used when the other operand of || was NULL: true still wins, while false gives NULL. So NULL
    // || true is true and NULL || false is NULL.
    BrokerStackValue result = new BrokerStackValue();
    switch (val.type) {
      case 33:
        if (((Boolean)val.v).booleanValue() == true) {
          result.type = 33;
          result.v = Boolean.TRUE;
        } else {
          result.type = 260;
        }
        break;
      case 260:
        result.type = 260;
        break;
      default:
        throw(new BrokerFilterRuntimeException(6025, 1171));
    }
    return(result);
  }

  private BrokerStackValue logicalOr(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    // NULL operand: result depends on the other operand
    if (left.type == 260) {
      return(logicalOrHelper(right));
    } else if (right.type == 260) {
      return(logicalOrHelper(left));
    }

    // Otherwise both sides must be booleans; for example a number on either side is an error.
    if (left.type != 33 ||
        right.type != 33) {
      throw(new BrokerFilterRuntimeException(7290, 1171));
    } else {
      result.type = 33;
      result.v = Boolean.valueOf(((Boolean)left.v).booleanValue() ||
          ((Boolean)right.v).booleanValue());
    }
   return(result);
  }

  private BrokerStackValue logicalAndHelper(BrokerStackValue val)
      throws BrokerException {
    // Used when the other operand of && was NULL: false still wins, while true gives NULL. So NULL
    // && false is false and NULL && true is NULL.
    BrokerStackValue result = new BrokerStackValue();
    switch (val.type) {
      case 33:
        if (((Boolean)val.v).booleanValue() == false) {
          result.type = 33;
          result.v = Boolean.FALSE;
        } else {
          result.type = 260;
        }
        break;
      case 260:
        result.type = 260;
        break;
      default:
        throw(new BrokerFilterRuntimeException(6026, 1171));
    }
    return(result);
  }

  private BrokerStackValue logicalAnd(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();

    // NULL operand: result depends on the other operand
    if (left.type == 260) {
      return(logicalAndHelper(right));
    } else if (right.type == 260) {
      return(logicalAndHelper(left));
    }

    if (left.type != 33 ||
        right.type != 33) {
      throw(new BrokerFilterRuntimeException(7291, 1171));
    } else {
      result.type = 33;
      result.v = Boolean.valueOf(((Boolean)left.v).booleanValue() &&
          ((Boolean)right.v).booleanValue());
    }
    return(result);
  }

  private BrokerStackValue bitwiseOr(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Result type follows the left operand. Byte and short operands are narrowed before the
    // operation and the int result is boxed as Integer, chars are narrowed back to char, and longs
    // stay long; floats, doubles and strings are rejected. Example: byte 0x0F | byte 0x70 = 0x7F.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() | (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() |
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() | (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() | ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() |
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7292, 1171));
    }
    return(result);
  }

  private BrokerStackValue bitwiseXOr(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Same type handling as bitwiseOr; for example int 6 ^ 3 = 5.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() ^ (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() ^
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() ^ (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() ^ ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() ^
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7993, 1171));
    }
    return(result);
  }

  private BrokerStackValue bitwiseAnd(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Same type handling as bitwiseOr; for example int 6 & 3 = 2.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() & (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() &
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() & (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() & ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() &
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7294, 1171));
    }
    return(result);
  }

  private BrokerStackValue leftShift(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Java uses only the low 5 bits of an int shift count and the low 6 bits of a long one, so int
    // 1 << 33 gives 2. After promotion the count has the same type as the value being shifted.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() << (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() <<
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() << (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() << ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() <<
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7295, 1171));
    }
    return(result);
  }

  private BrokerStackValue rightShift(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // >> is the arithmetic shift and keeps the sign: int -8 >> 1 gives -4. Floats, doubles and
    // strings are rejected.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() >> (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() >>
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() >> (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() >> ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() >>
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7296, 1171));
    }
    return(result);
  }

  private BrokerStackValue add(BrokerStackValue left, BrokerStackValue right)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    // Numbers add within the shared type and strings (65 and 66) concatenate. Char sums wrap at 16
    // bits, so 65535 + 1 gives char 0; int and long follow Java overflow, so Integer.MAX_VALUE + 1
    // gives Integer.MIN_VALUE.
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() + (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() +
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() + (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() + ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() +
            ((Number)right.v).longValue());
        break;
      case 20:
        result.v = Float.valueOf(((Number)left.v).floatValue() +
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Double.valueOf(((Number)left.v).doubleValue() +
            ((Number)right.v).doubleValue());
        break;
      case 65:
      case 66: {
        result.v = ((String)left.v) + ((String)right.v);
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7297, 1171));
    }
    return(result);
  }

  private BrokerStackValue subtract(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Like add but without string support.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() - (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() -
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() - (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() - ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() -
            ((Number)right.v).longValue());
        break;
      case 20:
        result.v = Float.valueOf(((Number)left.v).floatValue() -
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Double.valueOf(((Number)left.v).doubleValue() -
            ((Number)right.v).doubleValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7298, 1171));
    }
    return(result);
  }

  private BrokerStackValue multiply(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Like add but without string support; int and long products wrap on overflow.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() * (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() *
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() * (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() * ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() *
            ((Number)right.v).longValue());
        break;
      case 20:
        result.v = Float.valueOf(((Number)left.v).floatValue() *
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Double.valueOf(((Number)left.v).doubleValue() *
            ((Number)right.v).doubleValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7299, 1171));
    }
    return(result);
  }

  private BrokerStackValue divide(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Integer division truncates toward zero, so 7 / 2 = 3 and -7 / 2 = -3. Integer division by
    // zero raises ArithmeticException, reported below as a runtime error, while float and double
    // division by zero yield infinity or NaN without an error.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    try {
      switch (result.type) {
        case 1:
          result.v = (byte)((Number)left.v).intValue() / (byte)((Number)right.v).intValue();
          break;
        case 49:
        case 50:
          result.v = (char)(((Character)left.v).charValue() /
              ((Character)right.v).charValue());
          break;
        case 2:
          result.v = (short)((Number)left.v).intValue() / (short)((Number)right.v).intValue();
          break;
        case 4:
          result.v = ((Number)left.v).intValue() / ((Number)right.v).intValue();
          break;
        case 8:
          result.v = Long.valueOf(((Number)left.v).longValue() /
              ((Number)right.v).longValue());
          break;
        case 20:
          result.v = Float.valueOf(((Number)left.v).floatValue() /
              ((Number)right.v).floatValue());
          break;
        case 24:
          result.v = Double.valueOf(((Number)left.v).doubleValue() /
              ((Number)right.v).doubleValue());
          break;
        default:
          throw(new BrokerFilterRuntimeException(7300, 1171));
      }
    } catch (ArithmeticException ex) {
      throw(new BrokerFilterRuntimeException(7301, 1160));
    }
    return(result);
  }

  private BrokerStackValue mod(BrokerStackValue left, BrokerStackValue right)
      throws BrokerException {
    // The remainder takes the sign of the dividend: -7 % 3 = -1 and 7 % -3 = 1. Floats and doubles
    // are rejected; a zero divisor becomes a runtime error.
    BrokerStackValue result = new BrokerStackValue();
    result.type = left.type;
    try {
    switch (result.type) {
      case 1:
        result.v = (byte)((Number)left.v).intValue() % (byte)((Number)right.v).intValue();
        break;
      case 49:
      case 50:
        result.v = (char)(((Character)left.v).charValue() %
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = (short)((Number)left.v).intValue() % (short)((Number)right.v).intValue();
        break;
      case 4:
        result.v = ((Number)left.v).intValue() % ((Number)right.v).intValue();
        break;
      case 8:
        result.v = Long.valueOf(((Number)left.v).longValue() %
            ((Number)right.v).longValue());
        break;
      default:
        throw(new BrokerFilterRuntimeException(7302, 1171));
    }
    } catch (ArithmeticException ex) {
      throw(new BrokerFilterRuntimeException(7301, 1160));
    }
    return(result);
  }

  private BrokerStackValue negate(BrokerStackValue unary)
      throws BrokerException {
    // Byte and short results are narrowed back, so byte -128 negates to -128; char negation wraps,
    // turning 'A' (65) into 65471; Integer.MIN_VALUE negates to itself.
    BrokerStackValue result = new BrokerStackValue();
    result.type = unary.type;
    switch (result.type) {
      case 1:
        result.v = Integer.valueOf((byte)(-(((Number)unary.v).intValue())));
        break;
      case 49:
      case 50:
        result.v = (char)(-(((Character)unary.v).charValue()));
        break;
      case 2:
        result.v = Integer.valueOf((short)(-(((Number)unary.v).intValue())));
        break;
      case 4:
        result.v = -(((Number)unary.v).intValue());
        break;
      case 8:
        result.v = Long.valueOf(-(((Number)unary.v).longValue()));
        break;
      case 20:
        result.v = Float.valueOf(-(((Number)unary.v).floatValue()));
        break;
      case 24:
        result.v = Double.valueOf(-(((Number)unary.v).doubleValue()));
        break;
      default:
        throw(new BrokerFilterRuntimeException(7303, 1171));
    }
    return(result);
  }

  private BrokerStackValue bitwiseNot(BrokerStackValue unary)
      throws BrokerException {
    // Two's-complement complement: ~5 is -6; byte and short results are narrowed back to their own
    // range.
    BrokerStackValue result = new BrokerStackValue();
    result.type = unary.type;
    switch (result.type) {
      case 1:
        result.v = Integer.valueOf((byte)~(((Number)unary.v).intValue()));
        break;
      case 49:
      case 50:
        result.v = (char)~(((Character)unary.v).charValue());
        break;
      case 2:
        result.v = Integer.valueOf((short)~(((Number)unary.v).intValue()));
        break;
      case 4:
        result.v = ~(((Number)unary.v).intValue());
        break;
      case 8:
        result.v = Long.valueOf(~(((Number)unary.v).longValue()));
        break;
      default:
        throw(new BrokerFilterRuntimeException(7304, 1171));
    }
    return(result);
  }

  private BrokerStackValue logicalNot(BrokerStackValue unary)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    // Only a boolean operand is accepted; NULL was already handled by executeOp.
    if (unary.type != 33) {
      throw(new BrokerFilterRuntimeException(7305, 1171));
    } else {
      result.type = unary.type;
      result.v = Boolean.valueOf(!(((Boolean)unary.v).booleanValue()));
    }
    return (result);
  }

  private BrokerStackValue lessThan(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Numbers compare by value within the shared type. Dates are rebuilt from their packed longs
    // and compared with BrokerDate.compareTo, and strings go through compare, so their order
    // follows the collator for non-English locales. Booleans cannot be ordered.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() <
            (byte)((Number)right.v).intValue());
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() <
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf((short)((Number)left.v).intValue() <
            (short)((Number)right.v).intValue());
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() <
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() <
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() <
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() <
            ((Number)right.v).doubleValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(dleft.compareTo(dright) < 0);
        break;
      }
      case 65:
      case 66: {
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) < 0);
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7306, 1171));
    }
    return(result);
  }

  private BrokerStackValue lessThanEqual(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Same cases and ordering rules as lessThan, including the collator for strings.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() <=
            ((byte)((Number)right.v).intValue()));
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() <=
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf(((short)((Number)left.v).intValue() <=
            (short)((Number)right.v).intValue()));
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() <=
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() <=
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() <=
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() <=
            ((Number)right.v).doubleValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(dleft.compareTo(dright) <= 0);
        break;
      }
      case 65:
      case 66:
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) <= 0);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7307, 1171));
    }
    return(result);
  }

  private BrokerStackValue greaterThan(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Same cases and ordering rules as lessThan.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() >
            (byte)((Number)right.v).intValue());
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() >
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf((short)((Number)left.v).intValue() >
            (short)((Number)right.v).intValue());
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() >
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() >
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() >
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() >
            ((Number)right.v).doubleValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(dleft.compareTo(dright) > 0);
        break;
      }
      case 65:
      case 66:
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) > 0);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7308, 1171));
    }
    return(result);
  }

  private BrokerStackValue greaterThanEqual(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Same cases and ordering rules as lessThan.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() >=
            (byte)((Number)right.v).intValue());
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() >=
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf((short)((Number)left.v).intValue() >=
            (short)((Number)right.v).intValue());
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() >=
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() >=
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() >=
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() >=
            ((Number)right.v).doubleValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(dleft.compareTo(dright) >= 0);
        break;
      }
      case 65:
      case 66:
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) >= 0);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7309, 1171));
    }
    return(result);
  }

  private BrokerStackValue equal(BrokerStackValue left, BrokerStackValue right)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    // Unlike the ordering comparisons, booleans are accepted here. Float and double use ==, so NaN
    // never equals itself and 0.0 equals -0.0. Strings are equal when compare returns 0, which
    // under a collator need not mean identical characters.
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() ==
            (byte)((Number)right.v).intValue());
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() ==
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf((short)((Number)left.v).intValue() ==
            (short)((Number)right.v).intValue());
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() ==
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() ==
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() ==
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() ==
            ((Number)right.v).doubleValue());
        break;
      case 33:
        result.v = Boolean.valueOf(((Boolean)left.v).booleanValue() ==
            ((Boolean)right.v).booleanValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(dleft.equals(dright));
        break;
      }
      case 65:
      case 66:
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) == 0);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7310, 1171));
    }
    return(result);
  }

  private BrokerStackValue notEqual(BrokerStackValue left,
      BrokerStackValue right)
      throws BrokerException {
    // Exact negation of equal for every supported type, including NaN, which is never equal to
    // anything and so always counts as not equal.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    switch (left.type) {
      case 1:
        result.v = Boolean.valueOf((byte)((Number)left.v).intValue() !=
            (byte)((Number)right.v).intValue());
        break;
      case 49:
      case 50:
        result.v = Boolean.valueOf(((Character)left.v).charValue() !=
            ((Character)right.v).charValue());
        break;
      case 2:
        result.v = Boolean.valueOf((short)((Number)left.v).intValue() !=
            (short)((Number)right.v).intValue());
        break;
      case 4:
        result.v = Boolean.valueOf(((Number)left.v).intValue() !=
            ((Number)right.v).intValue());
        break;
      case 8:
        result.v = Boolean.valueOf(((Number)left.v).longValue() !=
            ((Number) right.v).longValue());
        break;
      case 20:
        result.v = Boolean.valueOf(((Number)left.v).floatValue() !=
            ((Number)right.v).floatValue());
        break;
      case 24:
        result.v = Boolean.valueOf(((Number)left.v).doubleValue() !=
            ((Number)right.v).doubleValue());
        break;
      case 33:
        result.v = Boolean.valueOf(((Boolean)left.v).booleanValue() !=
            ((Boolean)right.v).booleanValue());
        break;
      case 40: {
        BrokerDate dleft = new BrokerDate(((Long)left.v).longValue());
        BrokerDate dright = new BrokerDate(((Long)right.v).longValue());
        result.v = Boolean.valueOf(!dleft.equals(dright));
        break;
      }
      case 65:
      case 66:
        result.v = Boolean.valueOf(compare((String)left.v, (String)right.v) != 0);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7311, 1171));
    }
    return(result);
  }

  private boolean hasNullValue(BrokerStackValue[] values) {
    // True if any argument is NULL (260); the array must already hold every popped argument.
    for (int i = 0; i < values.length; i++) {
      if (values[i].type == 260) {
        return true;
      }
    }
    return false;
  }

  private void executeFunction(BrokerEvent event, int functionId,
      BrokerStackValue[] stack, BrokerIntHolder stackIndex)
      throws BrokerException {
    BrokerStackValue result;
    BrokerStackValue[] val;
    boolean hasNull = false;

    // First phase pops the arguments, last one first, and checks their types; the second phase
    // computes. All arguments are popped even when one is NULL, so the stack stays balanced either
    // way.
    switch (functionId) {
      case 4096: // charAt
        val = new BrokerStackValue[2];
        val[1] = popValue(stack, stackIndex);
        val[0] = popValue(stack, stackIndex);

        // An empty then-branch: with a NULL argument the type checks are skipped and a NULL result
        // is pushed below. charAt needs a string and an int index.
        if ((hasNull = hasNullValue(val)) == true) {
        } else if (!(isString(val[0].type) &&
              (val[1].type == 4))) {
            throw(new BrokerFilterRuntimeException(7312, 1171));
        }
        break;

      case 4097: // contains
      case 4098: // endsWith
      case 4099: // regexpMatch
      case 4100: // startsWith
        val = new BrokerStackValue[2];
        val[1] = popValue(stack, stackIndex);
        val[0] = popValue(stack, stackIndex);

        // Because of operator precedence, the pattern argument must be a string unless this is
        // regexpMatch (4099) with a compiled regexp record (257); contains, endsWith and
        // startsWith therefore accept string patterns only.
        if ((hasNull = hasNullValue(val)) == true) {
        } else if (!isString(val[1].type) &&
              (functionId != 4099 ||
              val[1].type != 257)) {
          throw(new BrokerFilterRuntimeException(7314, 1171));
        } else if (!(isString(val[0].type))) {
          throw(new BrokerFilterRuntimeException(7315, 1171));
        }
        break;

      case 4101: // substring
        val = new BrokerStackValue[3];
        val[2] = popValue(stack, stackIndex);
        val[1] = popValue(stack, stackIndex);
        val[0] = popValue(stack, stackIndex);

        // substring needs a string followed by two int positions.
        if ((hasNull = hasNullValue(val)) == true) {
        } else if (!(isString(val[0].type) &&
              (val[1].type == 4 &&
              val[2].type == 4))) {
            throw(new BrokerFilterRuntimeException(7313, 1171));
        }
        break;

      case 4102: // toLowerCase
      case 4103: // toUpperCase
        val = new BrokerStackValue[1];
        val[0] = popValue(stack, stackIndex);

        // Case conversion accepts strings and chars only.
        if ((hasNull = hasNullValue(val)) == true) {
        } else if (!(isString(val[0].type) || isChar(val[0].type))) {
            throw(new BrokerFilterRuntimeException(7316, 1171));
        }
        break;

      case 4104: // toString
      case 4105: // toInt
      case 4106: // toLong
      case 4107: // toDouble
      case 4108: // print
      case 4112: // isSet
      case 4111: // toLocalizedString
        val = new BrokerStackValue[1];
        val[0] = popValue(stack, stackIndex);

        // No checks here: each conversion helper rejects unsupported types itself, and isSet
        // requires a string.
        if ((hasNull = hasNullValue(val)) == true) {
        }
        break;

      case 4109: // date
        val = new BrokerStackValue[3];
        val[2] = popValue(stack, stackIndex);;
        val[1] = popValue(stack, stackIndex);;
        val[0] = popValue(stack, stackIndex);;

        // All three date parts (year, month, day) must be ints.
        if ((hasNull = hasNullValue(val)) == true) {
        } else {
          for (int i = 0; i < val.length; i++) {
            if (val[i].type != 4) {
              throw(new BrokerFilterRuntimeException(7340, 1171));
            }
          }
        }
        break;

      case 4110: // date with time
        val = new BrokerStackValue[7];
        val[6] = popValue(stack, stackIndex);;
        val[5] = popValue(stack, stackIndex);;
        val[4] = popValue(stack, stackIndex);;
        val[3] = popValue(stack, stackIndex);;
        val[2] = popValue(stack, stackIndex);;
        val[1] = popValue(stack, stackIndex);;
        val[0] = popValue(stack, stackIndex);;

        // All seven parts, from year down to milliseconds, must be ints.
        if ((hasNull = hasNullValue(val)) == true) {
        } else {
          for (int i = 0; i < val.length; i++) {
            if (val[i].type != 4) {
              throw(new BrokerFilterRuntimeException(7341, 1171));
            }
          }
        }
        break;

      default:
        throw(new BrokerFilterRuntimeException(7317, 1169));
    }

    // function is not NULL-aware, so return NULL if any param is NULL
    if (hasNull) {
      // Every function in the shown set gets this NULL result for a NULL argument, isSet included.
      BrokerStackValue nullResult = new BrokerStackValue();
      nullResult.type = 260;
      pushValue(nullResult, stack, stackIndex);
      return;
    }

    // Each function maps to one helper; arguments are passed in source order because the first
    // phase filled the array from the back.
    switch(functionId) {
      case 4096:
        result = charAt(val[0], val[1]);
        break;
      case 4097:
        result = contains(val[0], val[1]);
        break;
      case 4109:
        result = date(val[0], val[1], val[2]);
        break;
      case 4110:
        result = date(val[0], val[1], val[2], val[3], val[4], val[5], val[6]);
        break;
      case 4098:
        result = endsWith(val[0], val[1]);
        break;
      case 4108:
        result = print(val[0]);
        break;
      case 4099:
        result = regexpMatch(val[0], val[1]);
        break;
      case 4100:
        result = startsWith(val[0], val[1]);
        break;
      case 4101:
        result = substring(val[0], val[1], val[2]);
        break;
      case 4102:
        result = toLowerCase(val[0]);
        break;
      case 4111:
        result = toLocalizedString(val[0]);
        break;
      case 4103:
        result = toUpperCase(val[0]);
        break;
      case 4104:
        result = toString(val[0]);
        break;
      case 4105:
        result = toInt(val[0]);
        break;
      case 4106:
        result = toLong(val[0]);
        break;
      case 4107:
        result = toDouble(val[0]);
        break;
      case 4112:
        result = isSet(event, val[0]);
        break;
      default:
        throw(new BrokerFilterRuntimeException(7318, 1169));
    }
    // A function leaves exactly one value on the stack in place of its arguments.
    pushValue(result, stack, stackIndex);
  }

  private BrokerStackValue charAt(BrokerStackValue lval,
      BrokerStackValue rval)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    String str;
    int index;
    str = (String)lval.v;
    index = ((Integer)rval.v).intValue();

    // An empty string yields char 0 for any index; otherwise the index must be in range.
    // charAt("abc", 1) is 'b', while charAt("abc", 3) throws.
    int str_length = str.length();
    result.type = 49;
    if (str_length == 0) {
      result.v = Character.valueOf((char)0);
    } else if (index >= 0 && index < str_length) {
      result.v = Character.valueOf(str.charAt(index));
    } else {
      throw(new BrokerFilterRuntimeException(9283, 1163));
    }
    return(result);
  }

  private BrokerStackValue contains(BrokerStackValue lval,
      BrokerStackValue rval)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    String str1;
    String str2;
    str1 = (String)lval.v;
    str2 = (String)rval.v;
    result.type = 33;
    // An empty pattern always matches, because indexOf("") returns 0.
    result.v = Boolean.valueOf(str1.indexOf(str2) != -1);
    return(result);
  }

  private BrokerStackValue endsWith(BrokerStackValue lval,
      BrokerStackValue rval)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    String str1;
    String str2;
    str1 = (String)lval.v;
    str2 = (String)rval.v;
    result.type = 33;
    // Case-sensitive suffix test; an empty suffix always matches.
    result.v = Boolean.valueOf(str1.endsWith(str2));
    return(result);
  }

  private BrokerStackValue regexpMatch(BrokerStackValue lval,
      BrokerStackValue rval)
      throws BrokerException {
    Regexp r;
    boolean status;

    try {
      // A literal pattern is rebuilt from its packed bytes in code, using the offset and length
      // captured by getValue; a string pattern, for example taken from a field, is compiled again
      // on each call.
      if (rval.type == 257) {
        int[] info = (int[])rval.v;
        int index = info[0];
        int len = info[1];
        r = new Regexp(code, index, len);
      } else {
        r = new Regexp((String)rval.v);
      }
    } catch (RegexpException ex) {
      // Compile failures and matching failures both become runtime errors that carry the regexp
      // error message.
      throw(new BrokerFilterRuntimeException(7319, 1166, ex.getMessage()));
    }

    try {
      // Matching starts at position 0 of the subject string.
      status = r.exec((String)lval.v, 0);
    } catch (RegexpException ex) {
      throw(new BrokerFilterRuntimeException(7320, 1166, ex.getMessage()));
    }

    BrokerStackValue result = new BrokerStackValue();
    result.type = 33;
    result.v = Boolean.valueOf(status);

    return(result);
  }

  private BrokerStackValue startsWith(BrokerStackValue lval,
      BrokerStackValue rval)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    String str1;
    String str2;
    str1 = (String)lval.v;
    str2 = (String)rval.v;
    result.type = 33;
    // Case-sensitive prefix test; an empty prefix always matches.
    result.v = Boolean.valueOf(str1.startsWith(str2));
    return(result);
  }

  private BrokerStackValue substring(BrokerStackValue lval,
      BrokerStackValue rval,
      BrokerStackValue rval2)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    String str;
    str = (String)lval.v;
    int str_length = str.length();
    // The result is always type 65, even when the input was type 66.
    result.type = 65;

    int i1 = ((Integer)rval.v).intValue();
    int i2 = ((Integer)rval2.v).intValue();
    // An end of -1 means the end of the string: ("hello", 1, -1) gives "ello", ("hello", 1, 3)
    // gives "el", and ("hello", 3, 1) throws.
    if (i2 == -1) {
      i2 = str_length;
    }
    if (!(i1 >= 0 && i2 >= 0 &&
          i1 <= str_length && i2 <= str_length &&
          i1 <= i2)) {
      throw(new BrokerFilterRuntimeException(9282, 1163));
    }

    result.v = str.substring(i1, i2);
    return(result);
  }

  private BrokerStackValue toLowerCase(BrokerStackValue lval) {
    // The type is kept, and String.toLowerCase without an argument uses the JVM default locale,
    // not the filter's locale.
    BrokerStackValue result = new BrokerStackValue();
    result.type = lval.type;

    if (isString(lval.type)) {
      result.v = ((String)lval.v).toLowerCase();
    } else if (isChar(lval.type)) {
      char c = ((Character)lval.v).charValue();
      result.v = Character.valueOf(Character.toLowerCase(c));
    }

    return(result);
  }

  private BrokerStackValue toUpperCase(BrokerStackValue lval) {
    // Same as toLowerCase, using the JVM default locale for the conversion.
    BrokerStackValue result = new BrokerStackValue();
    result.type = lval.type;

    if (isString(lval.type)) {
      result.v = ((String)lval.v).toUpperCase();
    } else if (isChar(lval.type)) {
      char c = ((Character)lval.v).charValue();
      result.v = Character.valueOf(Character.toUpperCase(c));
    }

    return(result);
  }

  private BrokerStackValue toString(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    result.type = 65;

    // Byte and short values, stored as Integer, are narrowed again before printing. Floats and
    // doubles use Java's formatting and then the locale separator, so 1.5 becomes "1,5" under
    // German; dates use BrokerDate.toString.
    switch (val.type) {
      case 49:
      case 50:
        result.v = ((Character)val.v).toString();
        break;
      case 2:
        result.v = Integer.toString((short)((Integer)val.v).intValue());
        break;
      case 1:
        result.v = Integer.toString((byte)((Integer)val.v).intValue());
        break;
      case 4:
        result.v = ((Integer)val.v).toString();
        break;
      case 65:
      case 66:
        result.v = val.v;
        break;
      case 33:
        result.v = ((Boolean)val.v).toString();
        break;
      case 8:
        result.v = ((Long)val.v).toString();
        break;
      case 20:
        result.v = toLocaleRadix(((Float)val.v).toString());
        break;
      case 24:
        result.v = toLocaleRadix(((Double)val.v).toString());
        break;
      case 40: {
        BrokerDate date = new BrokerDate(((Long)val.v).longValue());
        result.v = date.toString();
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7321, 1171));
    }
    return(result);
  }

  private BrokerStackValue toLocalizedString(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    result.type = 65;

    // Performs the same conversions as toString, including the locale separator for floats and
    // doubles; only the error code for an unsupported type differs.
    switch (val.type) {
      case 49:
      case 50:
        result.v = ((Character)val.v).toString();
        break;
      case 2:
        result.v = Integer.toString((short)((Integer)val.v).intValue());
        break;
      case 1:
        result.v = Integer.toString((byte)((Integer)val.v).intValue());
        break;
      case 4:
        result.v = ((Integer)val.v).toString();
        break;
      case 65:
      case 66:
        result.v = val.v;
        break;
      case 33:
        result.v = ((Boolean)val.v).toString();
        break;
      case 8:
        result.v = ((Long)val.v).toString();
        break;
      case 20:
        result.v = toLocaleRadix(((Float)val.v).toString());
        break;
      case 24:
        result.v = toLocaleRadix(((Double)val.v).toString());
        break;
      case 40: {
        BrokerDate date = new BrokerDate(((Long)val.v).longValue());
        result.v = date.toString();
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(6173, 1171));
    }
    return(result);
  }

  private BrokerStackValue toInt(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    result.type = 4;

    // Booleans map to 1 or 0 and chars to their code. A long keeps its low 32 bits, and floats and
    // doubles truncate toward zero and clamp to the int range, so 2.9 gives 2.
    switch (val.type) {
      case 33:
        result.v = Integer.valueOf(((Boolean)val.v).booleanValue() ?  1 : 0);
        break;
      case 49:
      case 50:
        result.v = Integer.valueOf((int)((Character)val.v).charValue());
        break;
      case 2:
        result.v = val.v;
        break;
      case 1:
        result.v = val.v;
        break;
      case 4:
        result.v = val.v;
        break;
      case 8:
        result.v = Integer.valueOf(((Number)val.v).intValue());
        break;
      case 20:
        result.v = Integer.valueOf(((Number)val.v).intValue());
        break;
      case 24:
        result.v = Integer.valueOf(((Number)val.v).intValue());
        break;
      case 65:
      case 66: {
        BrokerLongHolder integral = new BrokerLongHolder();
        BrokerDoubleHolder floating = new BrokerDoubleHolder();
        BrokerIntHolder extent = new BrokerIntHolder();
        // The whole string must be consumed by the parser: "12" gives 12 and "12x" fails; a value
        // parsed as floating point is truncated like a double.
        int type = Parser.parseNumber((String)val.v, 0, integral, floating,
            extent, false);
        if (extent.value != ((String)val.v).length()) {
          throw(new BrokerFilterRuntimeException(7322, 1163, "toInt"));
         }
        // parsed number kind: 1 integer, 2 hex, 3 floating point
        if (type == 1) {
          result.v = Integer.valueOf(((int)integral.value));
        } else if (type == 2) {
          result.v = Integer.valueOf(((int)integral.value));
        } else if (type == 3) {
          result.v = Integer.valueOf(((int)floating.value));
        } else {
          throw(new BrokerFilterRuntimeException(7323, 1163, "toInt"));
        }
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7324, 1171));
      }
    return(result);
  }

  private BrokerStackValue toLong(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    result.type = 8;

    // Every numeric type widens through Number.longValue, so floats and doubles truncate toward
    // zero; booleans give 1 or 0 and chars give their code.
    switch (val.type) {
      case 33:
        result.v = Long.valueOf(((Boolean)val.v).booleanValue() ?  1 : 0);
        break;
      case 1:
      case 2:
      case 4:
      case 20:
      case 24:
        result.v = Long.valueOf(((Number)val.v).longValue());
        break;
      case 49:
      case 50:
        result.v = Long.valueOf((long)((Character)val.v).charValue());
        break;
      case 8:
        result.v = val.v;
        break;
      case 65:
      case 66: {
        BrokerLongHolder integral = new BrokerLongHolder();
        BrokerDoubleHolder floating = new BrokerDoubleHolder();
        BrokerIntHolder extent = new BrokerIntHolder();
        int type = Parser.parseNumber((String)val.v, 0, integral, floating,
            extent, false);
        // A partial parse such as "7 apples" is rejected; only a fully consumed number is
        // accepted.
        if (extent.value != ((String)val.v).length()) {
          throw(new BrokerFilterRuntimeException(7325, 1163, "toLong"));
         }
        if (type == 1) {
          result.v = Long.valueOf((long)integral.value);
        } else if (type == 2) {
          result.v = Long.valueOf((long)integral.value);
        } else if (type == 3) {
          result.v = Long.valueOf((long)floating.value);
        } else {
          throw(new BrokerFilterRuntimeException(7326, 1163, "toLong"));
        }
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7327, 1171));
      }
    return(result);
  }

  private BrokerStackValue toDouble(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result = new BrokerStackValue();
    result.type = 24;

    // Booleans give 1.0 or 0.0, chars their code, and other numbers widen through doubleValue.
    switch (val.type) {
      case 33:
        result.v = Double.valueOf(((Boolean)val.v).booleanValue() ? 1.0 : 0);
        break;
      case 1:
      case 2:
      case 4:
      case 8:
      case 20:
        result.v = Double.valueOf(((Number)val.v).doubleValue());
        break;
      case 49:
      case 50:
        result.v = Double.valueOf((double)((Character)val.v).charValue());
        break;
      case 24:
        result.v = val.v;
        break;
      case 65:
      case 66: {
        BrokerLongHolder integral = new BrokerLongHolder();
        BrokerDoubleHolder floating = new BrokerDoubleHolder();
        BrokerIntHolder extent = new BrokerIntHolder();
        // The locale separator is turned back into '.', so "1,5" parses as 1.5 under German. The
        // extent check below compares with the original length, which the one-for-one character
        // replacement does not change.
        int type = Parser.parseNumber(fromLocaleRadix((String)val.v), 0, integral, floating,
            extent, false);
        if (extent.value != ((String)val.v).length()) {
          throw(new BrokerFilterRuntimeException(7328, 1163, "toDouble"));
         }
        if (type == 1) {
          result.v = Double.valueOf((double)integral.value);
        } else if (type == 2) {
          result.v = Double.valueOf((double)integral.value);
        } else if (type == 3) {
          result.v = Double.valueOf((double)floating.value);
        } else {
          throw(new BrokerFilterRuntimeException(7329, 1163, "toDouble"));
        }
        break;
      }
      default:
        throw(new BrokerFilterRuntimeException(7330, 1171));
      }
    return(result);
  }

  private BrokerStackValue print(BrokerStackValue val)
      throws BrokerException {
    BrokerStackValue result;
    result = toString(val);
    System.out.println(result.v);

    result.type = 33;
    result.v = Boolean.valueOf(true);
    return (result);
  }

  private BrokerStackValue isSet(BrokerEvent event, BrokerStackValue val)
      throws BrokerException {
    // The argument names a field; a missing or invalid field name gives false instead of an error,
    // and other broker errors propagate.
    BrokerStackValue result = new BrokerStackValue();
    if (val.type != 65) {
      throw(new BrokerFilterRuntimeException(6027, 1171));
    }
    result.type = 33;
    try {
      if (event.isFieldSet((String)val.v)) {
        result.v = Boolean.TRUE;
      } else {
        result.v = Boolean.FALSE;
      }
    } catch (BrokerException ex) {
      if (ex instanceof BrokerFieldNotFoundException ||
          ex instanceof BrokerInvalidFieldNameException) {
        result.v = Boolean.FALSE;
      } else {
        throw(ex);
      }
    }
    return (result);
  }

  private BrokerStackValue date(BrokerStackValue year,
      BrokerStackValue month,
      BrokerStackValue day) {
    // The date is stored as its packed long, the same form used by date fields and literals, so
    // comparisons can rebuild it.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 40;

    BrokerDate date = new BrokerDate(((Integer)year.v).intValue(),
        ((Integer)month.v).intValue(),
        ((Integer)day.v).intValue());
    result.v = date.getPacked();

    return (result);
  }

  private BrokerStackValue date(BrokerStackValue year,
      BrokerStackValue month,
      BrokerStackValue day,
      BrokerStackValue hour,
      BrokerStackValue minute,
      BrokerStackValue second,
      BrokerStackValue millisecond) {
    // Seven-part form with time down to milliseconds; like the three-part form, it stores the
    // packed long.
    BrokerStackValue result = new BrokerStackValue();
    result.type = 40;

    BrokerDate date = new BrokerDate(((Integer)year.v).intValue(),
        ((Integer)month.v).intValue(),
        ((Integer)day.v).intValue(),
        ((Integer)hour.v).intValue(),
        ((Integer)minute.v).intValue(),
        ((Integer)second.v).intValue(),
        ((Integer)millisecond.v).intValue());
    result.v = date.getPacked();

    return (result);
  }

  // FIELD RECORD FORMAT:
  // [TYPE-FIELD][byte-length][string][padding]
  private String getField(BrokerIntHolder indexHolder) {
    // indexHolder is advanced past the whole record. A record that is not a string prints a
    // message, skips eight bytes and returns "".
    int index = indexHolder.value;
    short type = (short)(unpackShort(index) & ~TYPE_MASK);
    if (!isString(type)) {
      System.err.println("Unexpected type in printField: " + type);
      indexHolder.value = index + 8;
      return("");
    }

    index += 2;
    // len counts characters, and the characters occupy align(len * 2, 4) bytes.
    int len = unpackShort(index);

    index += 2;
    String fieldName = unpackString(index, len);
    index += align(len * 2, 4);

    indexHolder.value = index;
    return(fieldName);
  }

  // OP RECORD FORMAT:
  // [TYPE-FIELD][padding]
  private int getOp(BrokerIntHolder indexHolder) {
    // Returns the 13-bit id without its kind bits and skips the whole four-byte record, padding
    // included.
    int index = indexHolder.value;
    short type = (short)(unpackShort(index) & ~TYPE_MASK);
    index += 4;
    indexHolder.value = index;
    return type;
  }

  /**
   * Reads one value record at indexHolder and advances it. The header takes four bytes; strings
   * and regexps read their length from the header's second word (index - 2 once the header has
   * been skipped), and scalars read from the start of their payload slot.
   */
  private BrokerStackValue getValue(BrokerIntHolder indexHolder) {
    BrokerStackValue val = new BrokerStackValue();
    int index = indexHolder.value;
    val.type = (short)(unpackShort(index) & ~TYPE_MASK);
    index += 4;

    switch (val.type) {
      case 1:
        // The byte is sign-extended, so 0xFF reads as -1, matching how pushField widens byte
        // fields.
        val.v = Integer.valueOf((int)unpackByte(index));
        index += 4;
        break;
      case 49:
      case 50:
        val.v = Character.valueOf(unpackChar(index));
        index += 4;
        break;
      case 2:
        val.v = Integer.valueOf(unpackShort(index));
        index += 4;
        break;
      case 33: {
        val.v = unpackByte(index) != 0 ? Boolean.TRUE : Boolean.FALSE;
        index += 4;
        break;
      }
      case 4:
        val.v = Integer.valueOf(unpackInteger(index));
        index += 4;
        break;
      case 8:
        val.v = Long.valueOf(unpackLong(index));
        index += 8;
        break;
      case 40:
        val.v = Long.valueOf(unpackLong(index));
        index += 8;
        break;
      case 20:
        val.v = Float.valueOf(unpackFloat(index));
        index += 4;
        break;
      case 24:
        val.v = Double.valueOf(unpackDouble(index));
        index += 8;
        break;
      case 65:
      case 66: {
        // Consumes the padded size, so the index stays on a four-byte boundary for the next
        // record.
        int len = unpackShort(index - 2);
        val.v = unpackString(index, len);
        index += align(len * 2, 4);
        break;
      }
      case 257: {
        int rlen = unpackShort(index - 2);
        // Keeps only the offset and byte length of the packed regexp, so regexpMatch can rebuild
        // it straight from code.
        int[] info = new int[2];
        info[0] = index;
        info[1] = rlen;
        val.v = info;
        // len is not necessarily aligned with 4
        index += align(rlen, 4);
        break;
      }
      // For an unknown type the index moves past the header only and the value's v stays unset.
      default:
        // should never happen
        System.err.println("Unsupported type: " + val.type);
    }

    indexHolder.value = index;
    return(val);
  }

  // ---------------------------------------------------------------------------
  // Static methods
  // ---------------------------------------------------------------------------

  static boolean isString(short type) {
    // Types 65 and 66 are the two string kinds that promote, equality and functions treat alike.
    return(type == 65 ||
           type == 66);
  }

  static boolean isChar(short type) {
    // Types 49 and 50 are the two char kinds that are treated alike.
    return(type == 49 ||
           type == 50);
  }

  static boolean typesEqual(short t1, short t2) {
    // typesEqual(65, 66) and typesEqual(49, 50) are true, while typesEqual(4, 8) is false and
    // leaves promotion to promote.
    if (t1 == t2)
      return(true);
    if (isString(t1))
      return(isString(t2));
    if (isChar(t1))
      return(isChar(t2));
    return(false);
  }

  private int compare(String s1, String s2) {
    // With a collator the order is locale-aware; without one it is by UTF-16 code unit, so "Z"
    // sorts before "a".
    if (collator != null) {
      return(collator.compare(s1, s2));
    } else {
      return(s1.compareTo(s2));
    }
  }

  private String toLocaleRadix(String s) {
    // Only numeric strings from Float.toString and Double.toString pass through here, so replacing
    // every '.' is enough: "1.0E10" becomes "1,0E10" under a ',' locale.
    if (radixChar == '.') {
      return(s);
    }
    return(replace(s, '.', radixChar));
  }

  private String fromLocaleRadix(String s) {
    // Reverses toLocaleRadix before parsing; a string that already uses '.' is left unchanged, so
    // "1.5" still parses under a ',' locale.
    if (radixChar == '.') {
      return(s);
    }
    return(replace(s, radixChar, '.'));
  }

  private String replace(String s, char c1, char c2) {
    // Returns s itself when c1 does not occur; otherwise it builds a copy of the same length with
    // every c1 replaced by c2.
    if (s.indexOf(c1) == -1) {
      return(s);
    }
    int len = s.length();
    char[] arr = new char[len];
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      if (c == c1) {
        c = c2;
      }
      arr[i] = c;
    }
    return(String.valueOf(arr));
  }
}
