package COM.velderia.api.client;

import COM.velderia.api.client.parser.Parser;

/**
 * Compiles the filter language into BrokerFilter's stack code. A recursive-descent parser emits
 * postfix records through BrokerFilter's append methods while it reads, and checks every operand
 * type against the event's type definition.
 * <p>
 * Binary operators, loosest first, as in C: <code>||</code>, <code>&amp;&amp;</code>,
 * <code>|</code>, <code>^</code>, <code>&amp;</code>, <code>== != ~</code>,
 * <code>&lt; &lt;= &gt; &gt;=</code>, <code>&lt;&lt; &gt;&gt;</code>, <code>+ -</code>,
 * <code>* / %</code>; then the unary <code>- ~ !</code>. A binary <code>~</code> matches its left
 * string against the regular expression on its right, like regexpMatch. Operands are field names
 * (<code>a.b[2].c</code>, <code>_env.pubId</code>), literals (<code>12 12L 0x1f 1.5 1.5f 'c'
 * "text" true false</code>), function calls and parenthesized expressions. Hint blocks
 * (<code>{hint:...}</code>) are meant for the broker and are skipped. An empty filter matches
 * every event.
 */
class BrokerFilterCompiler {
  // token kinds besides the operator codes, which stand for themselves
  private static final int EOF = -1;
  private static final int NUMBER = -2;
  private static final int STRING = -3;
  private static final int CHAR = -4;
  private static final int NAME = -5;
  private static final int BOOLEAN = -6;

  // argument kinds besides real type codes: 65 any string, 4 int (narrower integrals are
  // converted with toInt), 257 a string or a regular expression constant
  private static final short ANY = 0;
  private static final short TEXT = -1;      // string or char
  private static final short NOT_DATE = -2;  // any type but date
  private static final short NARROW = -3;    // a narrow (type 65) string, as isSet needs

  private static final BrokerFunctionDef[] functions = {
    new BrokerFunctionDef("charAt", (short)4096, new short[] {65, 4}, false),
    new BrokerFunctionDef("contains", (short)4097, new short[] {65, 65}, false),
    new BrokerFunctionDef("endsWith", (short)4098, new short[] {65, 65}, false),
    new BrokerFunctionDef("regexpMatch", (short)4099, new short[] {65, 257}, false),
    new BrokerFunctionDef("startsWith", (short)4100, new short[] {65, 65}, false),
    new BrokerFunctionDef("substring", (short)4101, new short[] {65, 4, 4}, false),
    new BrokerFunctionDef("toLowerCase", (short)4102, new short[] {TEXT}, false),
    new BrokerFunctionDef("toUpperCase", (short)4103, new short[] {TEXT}, false),
    new BrokerFunctionDef("toString", (short)4104, new short[] {ANY}, false),
    new BrokerFunctionDef("toInt", (short)4105, new short[] {NOT_DATE}, false),
    new BrokerFunctionDef("toLong", (short)4106, new short[] {NOT_DATE}, false),
    new BrokerFunctionDef("toDouble", (short)4107, new short[] {NOT_DATE}, false),
    new BrokerFunctionDef("print", (short)4108, new short[] {ANY}, false),
    // date is overloaded: (year, month, day) and the same with hour, minute, second, millisecond
    new BrokerFunctionDef("date", (short)4109, new short[] {4, 4, 4}, true),
    new BrokerFunctionDef("date", (short)4110, new short[] {4, 4, 4, 4, 4, 4, 4}, true),
    new BrokerFunctionDef("toLocalizedString", (short)4111, new short[] {ANY}, false),
    new BrokerFunctionDef("isSet", (short)4112, new short[] {NARROW}, false),
  };

  // state of the current parse; a compiler may be reused, one filter at a time
  private BrokerFilter filter;
  private BrokerTypeDef def;
  private String src;
  private int pos;
  private int line;
  private int linestart;
  private int tok;
  /** The current token: its text span, position and, for literals, its type and value. */
  private BrokerFilterValue cur;

  BrokerFilterCompiler() {
  }

  /**
   * Appends the version word, the code for text and the total length to filter, whose event
   * type name record is already in place. The result must be boolean.
   */
  void parseExpr(BrokerFilter filter, String text, BrokerTypeDef eventTypeDef)
      throws BrokerException {
    this.filter = filter;
    def = eventTypeDef;
    src = text;
    pos = 0;
    line = 1;
    linestart = 0;
    int at = filter.getLength();
    filter.appendVersion();
    next();
    if (tok == EOF) {
      BrokerFilterValue all = new BrokerFilterValue();
      all.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      all.v = Boolean.TRUE;
      filter.appendValue(all);
    } else {
      BrokerFilterValue val = binary(1);
      if (tok != EOF)
        throw(error(new BrokerFilterParseException(6500, 1130), cur));
      need(val.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1138, val);
    }
    // the length word follows the version word
    filter.appendLength(at + 4);
  }

  /** Numbers in the sense of promote: chars and the integral and floating types. */
  static boolean isNumber(short type) {
    switch (type) {
      case BrokerTypeDef.FIELD_TYPE_BYTE: case BrokerTypeDef.FIELD_TYPE_SHORT:
      case BrokerTypeDef.FIELD_TYPE_INT: case BrokerTypeDef.FIELD_TYPE_LONG:
      case BrokerTypeDef.FIELD_TYPE_FLOAT: case BrokerTypeDef.FIELD_TYPE_DOUBLE:
      case BrokerTypeDef.FIELD_TYPE_CHAR: case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
        return(true);
      default:
        return(false);
    }
  }

  /**
   * The type two numbers meet at. char ranks lowest, then byte, short, int, long, float and
   * double, whose codes rise in that order.
   */
  static short promoteType(short t1, short t2) {
    if (BrokerFilter.isChar(t1))
      return(t2);
    if (BrokerFilter.isChar(t2))
      return(t1);
    return(t1 > t2 ? t1 : t2);
  }

  private static boolean isIntegral(short type) {
    return(isNumber(type) && type != BrokerTypeDef.FIELD_TYPE_FLOAT &&
        type != BrokerTypeDef.FIELD_TYPE_DOUBLE);
  }

  /** Types a field may have in a filter: the basic ones. */
  private static boolean isBasic(short type) {
    return(isNumber(type) || type == BrokerTypeDef.FIELD_TYPE_BOOLEAN ||
        type == BrokerTypeDef.FIELD_TYPE_DATE || BrokerFilter.isString(type));
  }

  // ---------------------------------------------------------------------------
  // Expressions
  // ---------------------------------------------------------------------------

  private static int precedence(int op) {
    switch (op) {
      case 262: return(1);
      case 263: return(2);
      case 124: return(3);
      case 94: return(4);
      case 38: return(5);
      case 264: case 265: case 126: return(6);
      case 60: case 266: case 62: case 267: return(7);
      case 268: case 269: return(8);
      case 43: case 45: return(9);
      case 42: case 47: case 37: return(10);
      default: return(0);
    }
  }

  private BrokerFilterValue binary(int minPrec) throws BrokerException {
    BrokerFilterValue left = unary();
    for (;;) {
      int prec = precedence(tok);
      if (prec == 0 || prec < minPrec)
        return(left);
      BrokerFilterValue op = cur;
      op.op = (short)tok;
      next();
      // && and || skip their right side once the left one decides: the jump leaves the left
      // value on the stack and lands past the operator
      BrokerIntHolder jmp = null;
      int jtype = op.op == 262 ? 256 : 0;
      if (op.op == 262 || op.op == 263) {
        need(left.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1138, left);
        jmp = new BrokerIntHolder();
        filter.appendJmp(jtype, jmp);
      }
      BrokerFilterValue right = binary(prec + 1);
      left = op.op == 126 ? match(left, right) : operate(op, left, right);
      if (jmp != null)
        filter.patchJmp(jtype, jmp.value);
    }
  }

  private BrokerFilterValue operate(BrokerFilterValue op, BrokerFilterValue l,
      BrokerFilterValue r) throws BrokerException {
    short type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
    switch (op.op) {
      case 262:
      case 263:
        need(r.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1138, r);
        break;
      case 60:
      case 266:
      case 62:
      case 267:
        need(l.type != BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1139, l);
        need(r.type != BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1139, r);
        // fall through
      case 264:
      case 265:
        if (!BrokerFilter.typesEqual(l.type, r.type) &&
            !(isNumber(l.type) && isNumber(r.type)))
          throw(error(new BrokerFilterParseException(6501, 1142, l.type, r.type), op));
        break;
      case 43:
        if (BrokerFilter.isString(l.type) && BrokerFilter.isString(r.type)) {
          type = BrokerTypeDef.FIELD_TYPE_STRING;
          break;
        }
        // fall through
      case 45:
      case 42:
      case 47:
        need(isNumber(l.type), 1140, l);
        need(isNumber(r.type), 1140, r);
        type = promoteType(l.type, r.type);
        break;
      default: // % << >> & ^ |
        need(isIntegral(l.type), 1141, l);
        need(isIntegral(r.type), 1141, r);
        type = promoteType(l.type, r.type);
        break;
    }
    filter.appendOp(op);
    return(result(type, l));
  }

  /** The binary ~ : regexpMatch(l, r), with a constant pattern compiled now. */
  private BrokerFilterValue match(BrokerFilterValue l, BrokerFilterValue r)
      throws BrokerException {
    BrokerFunctionDef f = functions[3];
    argument(f, (short)65, l);
    argument(f, (short)257, r);
    filter.appendFunc(f.id);
    return(result(BrokerTypeDef.FIELD_TYPE_BOOLEAN, l));
  }

  private BrokerFilterValue unary() throws BrokerException {
    if (tok != 45 && tok != 126 && tok != 270)
      return(primary(false));
    BrokerFilterValue op = cur;
    op.op = (short)(tok == 45 ? 271 : tok);
    next();
    // a minus straight before a number is part of it, so the most negative values parse
    if (op.op == 271 && tok == NUMBER)
      return(primary(true));
    BrokerFilterValue val = unary();
    if (op.op == 270)
      need(val.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN, 1138, val);
    else if (op.op == 271)
      need(isNumber(val.type), 1140, val);
    else
      need(isIntegral(val.type), 1141, val);
    filter.appendOp(op);
    return(result(val.type, op));
  }

  private BrokerFilterValue primary(boolean neg) throws BrokerException {
    BrokerFilterValue val = cur;
    switch (tok) {
      case NUMBER:
        number(val, neg);
        break;
      case STRING:
      case CHAR:
      case BOOLEAN:
        break;
      case NAME:
        if (isCall())
          return(call());
        field(val);
        next();
        return(val);
      case 40: // (
        next();
        val = binary(1);
        expect(41);
        return(val);
      default:
        throw(error(new BrokerFilterParseException(6502, 1130), val));
    }
    filter.appendValue(val);
    next();
    return(val);
  }

  private void number(BrokerFilterValue val, boolean neg) throws BrokerException {
    BrokerLongHolder integral = new BrokerLongHolder();
    BrokerDoubleHolder floating = new BrokerDoubleHolder();
    BrokerIntHolder extent = new BrokerIntHolder();
    int kind = Parser.parseNumber(src, val.start, integral, floating, extent, neg);
    if (kind == Parser.NUM_32) {
      val.type = BrokerTypeDef.FIELD_TYPE_INT;
      val.v = Integer.valueOf((int)integral.value);
    } else if (kind == Parser.NUM_64) {
      val.type = BrokerTypeDef.FIELD_TYPE_LONG;
      val.v = Long.valueOf(integral.value);
    } else if (kind == Parser.NUM_FLOAT) {
      char last = src.charAt(val.start + extent.value - 1);
      if (last == 'f' || last == 'F') {
        val.type = BrokerTypeDef.FIELD_TYPE_FLOAT;
        val.v = Float.valueOf((float)floating.value);
      } else {
        val.type = BrokerTypeDef.FIELD_TYPE_DOUBLE;
        val.v = Double.valueOf(floating.value);
      }
    } else {
      throw(error(new BrokerFilterParseException(6503, 1136), val));
    }
  }

  private void field(BrokerFilterValue val) throws BrokerException {
    String name = src.substring(val.start, val.start + val.extent);
    try {
      val.type = def.getFieldType(name);
    } catch (BrokerException ex) {
      throw(error(new BrokerFilterParseException(6504, 1134, name), val));
    }
    // sequences and structs have no single value to test
    need(isBasic(val.type), 1139, val);
    val.field = true;
    filter.appendField(val);
  }

  /** A name straight followed by "(" (spaces aside) calls a function. */
  private boolean isCall() {
    int i = pos;
    while (i < src.length() && Character.isWhitespace(src.charAt(i)))
      i++;
    return(i < src.length() && src.charAt(i) == '(');
  }

  private BrokerFilterValue call() throws BrokerException {
    BrokerFilterValue at = cur;
    String name = src.substring(at.start, at.start + at.extent);
    BrokerFunctionDef first = null;
    for (int i = 0; first == null && i < functions.length; i++)
      if (functions[i].name.equals(name))
        first = functions[i];
    if (first == null)
      throw(error(new BrokerFilterParseException(6505, 1135, name), at));
    next();
    next();
    // arguments are checked as they come, against the first overload that reaches that far
    short argType0 = 0;
    int n = 0;
    if (tok != 41) {
      for (;;) {
        BrokerFilterValue arg = binary(1);
        if (n == 0)
          argType0 = arg.type;
        for (int i = 0; i < functions.length; i++) {
          BrokerFunctionDef f = functions[i];
          if (f.name.equals(name) && f.argTypes.length > n) {
            argument(f, f.argTypes[n], arg);
            break;
          }
        }
        n++;
        if (tok != 44) // ,
          break;
        next();
      }
    }
    expect(41);
    BrokerFunctionDef f = null;
    for (int i = 0; f == null && i < functions.length; i++)
      if (functions[i].name.equals(name) && functions[i].argTypes.length == n)
        f = functions[i];
    if (f == null) {
      int minor = first.isOverloaded ? 1148 : n < first.argTypes.length ? 1143 : 1144;
      throw(error(new BrokerFilterParseException(6506, minor, name), at));
    }
    filter.appendFunc(f.id);
    short type;
    switch (f.id) {
      case 4096: type = BrokerTypeDef.FIELD_TYPE_CHAR; break;
      case 4101: case 4104: case 4111: type = BrokerTypeDef.FIELD_TYPE_STRING; break;
      case 4102: case 4103: type = argType0; break;
      case 4105: type = BrokerTypeDef.FIELD_TYPE_INT; break;
      case 4106: type = BrokerTypeDef.FIELD_TYPE_LONG; break;
      case 4107: type = BrokerTypeDef.FIELD_TYPE_DOUBLE; break;
      case 4109: case 4110: type = BrokerTypeDef.FIELD_TYPE_DATE; break;
      default: type = BrokerTypeDef.FIELD_TYPE_BOOLEAN; break;
    }
    return(result(type, at));
  }

  /** Checks one argument of f against kind, converting or compiling it where that is due. */
  private void argument(BrokerFunctionDef f, short kind, BrokerFilterValue arg)
      throws BrokerException {
    short t = arg.type;
    boolean ok;
    switch (kind) {
      case 4:
        ok = isIntegral(t) && t != BrokerTypeDef.FIELD_TYPE_LONG;
        if (ok && t != BrokerTypeDef.FIELD_TYPE_INT)
          filter.appendFunc((short)4105);
        break;
      case 65:
        ok = BrokerFilter.isString(t);
        break;
      case NARROW:
        ok = t == BrokerTypeDef.FIELD_TYPE_STRING;
        break;
      case TEXT:
        ok = BrokerFilter.isString(t) || BrokerFilter.isChar(t);
        break;
      case NOT_DATE:
        ok = t != BrokerTypeDef.FIELD_TYPE_DATE;
        break;
      case 257:
        ok = BrokerFilter.isString(t);
        // a string constant is the last record: it is swapped for the compiled expression
        if (arg.v instanceof String && !arg.field) {
          Regexp r;
          try {
            r = new Regexp((String)arg.v);
          } catch (RegexpException ex) {
            throw(error(new BrokerFilterParseException(6507, 1166, ex.getMessage()), arg));
          }
          filter.unappendString(((String)arg.v).length());
          filter.appendRegexp(r);
        }
        break;
      default:
        ok = true;
        break;
    }
    if (!ok)
      throw(error(new BrokerFilterParseException(6508, 1145, f.name), arg));
  }

  /** A computed value: it has a type but no constant, and reports errors at at. */
  private BrokerFilterValue result(short type, BrokerFilterValue at) {
    BrokerFilterValue val = new BrokerFilterValue();
    val.type = type;
    val.expr = at.expr;
    val.start = at.start;
    val.extent = at.extent;
    val.linestart = at.linestart;
    val.linenum = at.linenum;
    return(val);
  }

  private void need(boolean ok, int minor, BrokerFilterValue val)
      throws BrokerFilterParseException {
    if (!ok)
      throw(error(new BrokerFilterParseException(6509, minor, val.type), val));
  }

  private void expect(int t) throws BrokerException {
    if (tok != t)
      throw(error(new BrokerFilterParseException(6510, 1130), cur));
    next();
  }

  private BrokerFilterParseException error(BrokerFilterParseException ex,
      BrokerFilterValue at) {
    ex.setParseMsg("Line " + at.linenum + ", column " + (at.start - at.linestart + 1) + ".");
    return(ex);
  }

  // ---------------------------------------------------------------------------
  // Tokens
  // ---------------------------------------------------------------------------

  private static boolean isNameChar(char c) {
    return((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
        c == '_' || c > 159);
  }

  private char at(int i) {
    return(i < src.length() ? src.charAt(i) : '\0');
  }

  private void next() throws BrokerException {
    skipSpace();
    cur = new BrokerFilterValue();
    cur.expr = src;
    cur.start = pos;
    cur.linenum = line;
    cur.linestart = linestart;
    char c = at(pos);
    if (pos >= src.length()) {
      tok = EOF;
    } else if (Character.isDigit(c) || (c == '.' && Character.isDigit(at(pos + 1)))) {
      // the value is read by number(), which may fold in a leading minus
      BrokerIntHolder extent = new BrokerIntHolder();
      Parser.parseNumber(src, pos, new BrokerLongHolder(), new BrokerDoubleHolder(), extent, false);
      tok = NUMBER;
      pos += Math.max(extent.value, 1);
    } else if (isNameChar(c)) {
      name();
    } else if (c == '"') {
      StringBuffer buf = new StringBuffer();
      pos++;
      while (at(pos) != '"') {
        if (pos >= src.length())
          throw(error(new BrokerFilterParseException(6511, 1133), cur));
        buf.append(character());
      }
      pos++;
      tok = STRING;
      cur.type = BrokerTypeDef.FIELD_TYPE_STRING;
      cur.v = buf.toString();
    } else if (c == '\'') {
      pos++;
      char ch = 0;
      boolean ok = pos < src.length() && at(pos) != '\'';
      if (ok)
        ch = character();
      if (!ok || at(pos) != '\'')
        throw(error(new BrokerFilterParseException(6512, 1132), cur));
      pos++;
      tok = CHAR;
      cur.type = (short)(ch > 0xff ? 50 : 49);
      cur.v = Character.valueOf(ch);
    } else {
      operator(c);
    }
    cur.extent = pos - cur.start;
  }

  /** Spaces, line ends and hint blocks separate tokens. */
  private void skipSpace() throws BrokerException {
    for (; pos < src.length(); pos++) {
      char c = src.charAt(pos);
      if (c == '{') {
        int end = src.indexOf('}', pos);
        if (end < 0) {
          cur = new BrokerFilterValue();
          cur.start = pos;
          cur.linenum = line;
          cur.linestart = linestart;
          throw(error(new BrokerFilterParseException(6513, 1149), cur));
        }
        for (; pos < end; pos++)
          if (src.charAt(pos) == '\n') {
            line++;
            linestart = pos + 1;
          }
      } else if (c == '\n') {
        line++;
        linestart = pos + 1;
      } else if (!Character.isWhitespace(c)) {
        return;
      }
    }
  }

  /** A field name: parts joined by dots, each with any number of [index] subscripts. */
  private void name() {
    for (;;) {
      while (isNameChar(at(pos)))
        pos++;
      int i = pos + 1;
      if (at(pos) == '.' && isNameChar(at(i))) {
        pos = i;
      } else if (at(pos) == '[' && Character.isDigit(at(i))) {
        while (Character.isDigit(at(i)))
          i++;
        if (at(i) != ']')
          break;
        pos = i + 1;
      } else {
        break;
      }
    }
    String word = src.substring(cur.start, pos);
    if (word.equals("true") || word.equals("false")) {
      tok = BOOLEAN;
      cur.type = BrokerTypeDef.FIELD_TYPE_BOOLEAN;
      cur.v = Boolean.valueOf(word.equals("true"));
    } else {
      tok = NAME;
    }
  }

  /** One character of a string or char constant, escapes decoded. */
  private char character() throws BrokerFilterParseException {
    char c = src.charAt(pos++);
    if (c == '\n') {
      line++;
      linestart = pos;
    }
    if (c != '\\')
      return(c);
    c = at(pos++);
    switch (c) {
      case 'n': return('\n');
      case 't': return('\t');
      case 'r': return('\r');
      case 'b': return('\b');
      case 'f': return('\f');
      case '0': return('\0');
      case '\\':
      case '\'':
      case '"':
        return(c);
      case 'u':
        if (pos + 4 <= src.length()) {
          try {
            c = (char)Integer.parseInt(src.substring(pos, pos + 4), 16);
            pos += 4;
            return(c);
          } catch (NumberFormatException ex) {
          }
        }
        // fall through
      default:
        throw(error(new BrokerFilterParseException(6514, 1147), cur));
    }
  }

  private void operator(char c) throws BrokerException {
    char d = at(pos + 1);
    int len = 1;
    switch (c) {
      case '&': tok = d == '&' ? 263 : 38; break;
      case '|': tok = d == '|' ? 262 : 124; break;
      case '=': tok = d == '=' ? 264 : 0; break;
      case '!': tok = d == '=' ? 265 : 270; break;
      case '<': tok = d == '<' ? 268 : d == '=' ? 266 : 60; break;
      case '>': tok = d == '>' ? 269 : d == '=' ? 267 : 62; break;
      case '+': case '-': case '*': case '/': case '%': case '^': case '~':
      case '(': case ')': case ',':
        tok = c;
        break;
      default:
        tok = 0;
    }
    if (tok == 0)
      throw(error(new BrokerFilterParseException(6515, 1137), cur));
    if (tok > 255 && tok != 270)
      len = 2;
    pos += len;
  }
}
