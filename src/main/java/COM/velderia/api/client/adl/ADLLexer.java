/*
 * Turns the characters of an ADL reader into tokens for the ADL grammar parser, one token per
 * yylex call. Each call skips whitespace and comments, records where the token starts on the Token
 * passed as yylval, then picks a token code from the first character and up to three characters of
 * lookahead, or from the FileLexer helpers for numbers, strings, chars and identifiers. Keywords
 * are looked up in the table the caller passes in. Every lexical or I/O error is reported to the
 * ADLParser passed as lexrock and becomes code 69. The previous token code is kept between calls
 * so that a '-' can become the sign of a number.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.FileLexer;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.ParseNumberException;
import COM.velderia.api.util.lexer.Token;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Relies on FileLexer for the character stream as used here: getChar consumes a character,
 * peekChar looks one ahead without consuming, and a 0 character marks end of input.
 */
class ADLLexer extends FileLexer {

    /*
     * Token code of the previous token, used to decide whether a '-' starts
     * a negative number. It is -1 before the first token is read.
     */
    private short prevRC = -1;


    /**
     * All reading state lives in FileLexer; prevRC starts at -1, which isNegateContext does not
     * list, so a '-' at the very start of input is read as a plain minus.
     */
    public ADLLexer(Reader reader) {
        super(reader);
    }

    /* Reads the next token into yylval and returns its parser token number.
     */
    public short yylex(Object lexrock, Object yylval, Hashtable tokenTable) {
        // The caller must pass the ADLParser as lexrock and a Token as yylval; any other objects
        // fail here with ClassCastException.
        ADLParser handler = (ADLParser)lexrock;
        Token lexval = (Token)yylval;
        short rc = -1;
        Object value = null;
        try {
            char c = (char)0;
            char c1 = (char)0;

            // Clearing first means that on an I/O failure, which returns before type and value are
            // set, the Token is left with type 0 and no value.
            lexval.type = 0;
            lexval.value = null;
            lexval.obj = null;

            // skip whitespace, comments
            c = getChar();
            // From here on, c is the current character, already consumed, and c1 is the next one,
            // only peeked.
            c1 = peekChar();
            // The loop repeats because skipping one run of whitespace or one comment can land on
            // another, for example spaces, then a // comment, then more spaces.
            boolean skip = true;
            while (skip) {
                skip = false;
                if (c == 0) {
                    skip = false;
                } else if (Character.isWhitespace(c)) {
                    skip = true;
                    // Leaves c at the first non-whitespace character, already consumed.
                    while (c != 0 && Character.isWhitespace(c)) {
                        c = getChar();
                    }
                    c1 = peekChar();
                } else if (c == '/' && c1 == '/') {
                    // line comment
                    skip = true;
                    c = getChar(); // skip second '/'
                    while (c != 0 && c != '\n') {
                        c = getChar();
                    }
                    // After the newline, the next character is read as the new c, and a '\r' right
                    // after '\n' is dropped as well.
                    c = getChar();
                    if (c == '\r')
                        c = getChar();
                    c1 = peekChar();
                } else if (c == '/' && c1 == '*') {
                    // comment
                    skip = true;
                    c = getChar(); // skip '*'
                    while (c != 0) {
                        c = getChar();
                        c1 = peekChar();
                        if (c == '*' && c1 == '/') {
                            break;
                        }
                    }
                    // Consumes the closing '/' and then reads the first character after the
                    // comment as the new c.
                    c = getChar(); // skip '/'
                    c = getChar();
                    c1 = peekChar();
                }
            }

            // Keep this token position.
            lexval.start = getExprIndex() - 1;
            lexval.linestart = getLineStart();
            lexval.linenum = getLineNumber();

            // This is used to report errors with the token.
            setToken(lexval);

            // End of input returns 0 directly, without translation and without updating prevRC.
            if (c == 0) {
                return 0;
            } else {
                /* Note: type to token translation is done with the
                 * translateTokenNumber() method.
                 */
                switch (c) {
                case '(':
                    rc = (short)c;
                    break;
                case ')':
                    rc = (short)c;
                    break;
                case '+':
                    // "++" gives 265 and "+=" gives 280.
                    if (c1 == '+') {
                        rc = 265;
                        getChar();
                    } else if (c1 == '=') {
                        rc = 280;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '-':
                    // rc is preset to '-' so that a plain minus keeps its character code when none
                    // of the branches below applies.
                    rc = (short)c;
                    if (c1 == '-') {
                        rc = 266;
                        getChar();
                    } else if (c1 == '=') {
                        rc = 281;
                        getChar();
                    } else if (isNegateContext()) {

                        /* negative number */
                        while (Character.isWhitespace(c1)) {
                            getChar();
                            c1 = peekChar();
                        }
                        // If no digit or '.' follows, rc stays '-'. The whitespace already
                        // consumed is not needed, because whitespace never forms a token.
                        if (Character.isDigit(c1) || c1 == '.') {
                            /* the reminder of the digit will be read in
                             * parseNumber() */
                            c = getChar();
                            if (c == '.' && !Character.isDigit(peekChar())) {
                                break;
                            }
                            try {
                                // Only this negative path passes true to parseNumber; the rest of
                                // the number is read inside that call.
                                value = parseNumber(c, true);
                                rc = getNumberType(value);
                            } catch (ParseNumberException ex) {
                                // The ParseNumberException is wrapped in a ParseException with the
                                // same message because lexerError takes only a ParseException.
                                handler.lexerError(new ParseException(ex.getMessage()));
                                rc = 69;
                                value = null;
                            }
                            break;
                        }
                    }
                    break;
                case '*':
                    if (c1 == '=') {
                        rc = 277;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '/':
                    if (c1 == '=') {
                        rc = 278;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '%':
                    if (c1 == '=') {
                        rc = 279;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '>':
                    // Traced cases: ">>>=" gives 284, ">>>" gives 269, ">>=" gives 283, ">>" gives
                    // 268, ">=" gives 271 and a lone '>' gives its character code.
                    if (c1 == '>') {
                        getChar();  // consume it since c1 is true
                        c1 = peekChar();
                        if (c1 == '=') {
                            rc = 283;
                            getChar();
                        } else if (c1 == '>') {
                            getChar();  // consume it since c1 is true
                            c1 = peekChar();
                            if (c1 == '=') {
                                rc = 284;
                                getChar();
                            } else {
                                rc = 269;
                            }
                        } else {
                            rc = 268;
                        }
                    } else if (c1 == '=') {
                        rc = 271;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '<':
                    // Unlike '>', there is no three-character shift: "<<=" gives 282, "<<" gives
                    // 267 and "<=" gives 270.
                    if (c1 == '<') {
                        getChar();  // consume it since c1 is true
                        c1 = peekChar();
                        if (c1 == '=') {
                            rc = 282;
                            getChar();
                        } else {
                            rc = 267;
                        }
                    } else if (c1 == '=') {
                        rc = 270;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '=':
                    if (c1 == '=') {
                        rc = 272;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '!':
                    if (c1 == '=') {
                        rc = 273;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '&':
                    if (c1 == '=') {
                        rc = 285;
                        getChar();
                    } else if (c1 == '&') {
                        rc = 274;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '^':
                    if (c1 == '=') {
                        rc = 286;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '|':
                    if (c1 == '=') {
                        rc = 287;
                        getChar();
                    } else if (c1 == '|') {
                        rc = 275;
                        getChar();
                    } else {
                        rc = (short)c;
                    }
                    break;
                case '~':
                    rc = (short)c;
                    break;
                case '?':
                    rc = (short)c;
                    break;
                case ':':
                    rc = (short)c;
                    break;
                case '{':
                    rc = (short)c;
                    break;
                case '[':
                    rc = (short)c;
                    break;
                case ']':
                    rc = (short)c;
                    break;
                case '}':
                    rc = (short)c;
                    break;
                case ';':
                    rc = (short)c;
                    break;
                case ',':
                    rc = (short)c;
                    break;
                case '.':
                    // When a digit follows the '.', rc stays -1 so the number branch below reads
                    // it, for example ".5" as a floating point number.
                    if (!Character.isDigit(c1)) {
                        rc = (short)c;
                    }
                    break;
                case '"':
                    rc = 263;
                    try {
                        // parseString is given the opening quote and returns the string value; a
                        // string token has code 263.
                        value = parseString(c);
                    } catch (ParseException ex) {
                        handler.lexerError(ex);
                        rc = 69;
                        value = null;
                    }
                    break;
                case '\'':
                    rc = 262;
                    try {
                        // A character literal has code 262; on failure, as with strings, the code
                        // becomes 69 and the value is cleared.
                        value = parseChar(c);
                    } catch (ParseException ex) {
                        handler.lexerError(ex);
                        rc = 69;
                        value = null;
                    }
                    break;
                default:
                    // Letters, digits and characters no case names leave rc at -1 and are handled
                    // by the checks below.
                    break;
                }
            }

            /* We support floating point numbers Java style. They must begin
             * with either 0 - 9 or with '.' and a digit must follow '.'.
             */
            if (rc != -1) {
                // don't parse anything
            } else if (Character.isDigit(c) || (c == '.')) {
                /* if the string begins with 0 - 9 or . it should contain a
                 * number
                 *
                 * the reminder of the digit will be read in parseNumber()
                 */
                value = null;
                try {
                    // getNumberType turns the parsed number into 259 for Integer or Long and 260
                    // for Float or Double.
                    value = parseNumber(c);
                    rc = getNumberType(value);
                } catch (ParseNumberException ex) {
                    handler.lexerError(new ParseException(ex.getMessage()));
                    rc = 69;
                    value = null;
                }
            } else if ((Character.isLetter(c) || (c == '_') || (c == '\\'))) {
                String id = null;
                try {
                    id = parseIdentifier(c);
                } catch (ParseException ex) {
                    handler.lexerError(ex);
                    // On failure id stays null, so the keyword checks below are skipped and the
                    // value stays null.
                    rc = 69;
                }
                value = id;

                // must be an identifier or a literal keyword
                if (id != null) {
                    // These literals are checked before the token table, so the table cannot
                    // change their codes: true and false give 261 with a Boolean value, and null
                    // gives 264 with no value.
                    if (id.equals("true")) {
                        rc = 261;
                        value = Boolean.TRUE;
                    } else if (id.equals("false")) {
                        rc = 261;
                        value = Boolean.FALSE;
                    } else if (id.equals("null")) {
                        rc = 264;
                        value = null;
                    } else {
                        /* keywords come from the token table, anything else
                         * is passed to the parser as an identifier.
                         */
                        Short type = (Short) tokenTable.get(id);
                        if (type != null) {
                            rc = type;
                        } else {
                            rc = 258;
                        }
                    }
                }
            }

            // Catches any character no branch claimed, such as '@' or '#', and reports it with
            // error 8004.
            if (rc == -1) {
                handler.lexerError(new ParseException(8004));
                rc = 69;
                value = null;
            }

            // The type and value are stored before the nesting callbacks, so the Token is complete
            // when the parser is notified.
            lexval.type = rc;
            lexval.value = value;

            // Brace and parenthesis tokens update the ADLParser's nesting counters; error code 69
            // never matches these cases.
            switch (rc) {
            case '(':
                handler.openParen();
                break;
            case ')':
                handler.closeParen();
                break;
            case '{':
                handler.openBrace();
                break;
            case '}':
                handler.closeBrace();
                break;
            }

            // Error code 69 is saved here too, and it is not in isNegateContext's list, so a '-'
            // right after an error is read as a plain minus.
            prevRC = rc;
        } catch (IOException ex) {
            // The IOException is attached to error 8022. The method returns at once, so
            // lexval.type stays 0 from the reset above.
            ParseException pe = new ParseException(8022);
            pe.setIOException(ex);
            handler.lexerError(pe);
            prevRC = 69;
            return (short)handler.getParser().translateTokenNumber(69);
        }

        // -1 is reported to the parser as end of input.
        if (rc == -1) {
            return 0;
        }

        // Internal codes, either character codes or the numbers from 258 up used here, are mapped
        // into the parser's own numbering.
        return (short)handler.getParser().translateTokenNumber(
            rc);
    } // </method: yylex>


    /**
     * An '-' character in specific contexts may operate as a negative number.
     * The ADLLexer object should keep track of a previous token that was read,
     * and if the current '-' can be parsed as a negative number
     * then it should be.  Ex. ... &lt; -5.... or ... -4 ....  In either case a
     * negative number should be parsed.
     * @return true if '-' should be parsed as negative number, false otherwise
     */
    private boolean isNegateContext() {
        // Returns true after operators, assignment operators, opening brackets, ',', ';', ':',
        // '?', '}' and code 276. Examples: in "(-5" the '(' allows a negative number. In "x - 5"
        // the identifier code 258 does not, and neither do ')' and ']' in "a) - 3", so those are
        // read as subtraction.
        switch (prevRC) {
        case '(' : case '*' : case '/' : case '%' : case '+' : case ',' :
        case '-' : case ':' : case ';' : case '<' : case '>' : case '=' :
        case '?' : case '[' : case '{' : case 267 /*<<*/ : case 273 /*!=*/:
        case '^' : case '!' : case 269 /*>>>*/:      case '|' : case 272 /*==*/:
        case 271 /*>=*/:     case '~' : case 274 /*&&*/: case 270 /*<=*/:
        case 275 /*||*/:     case 268 /*>>*/:  case '&' :     case '}' :
        case 279 /*%=*/: case 282 /*<<=*/:    case 280 /*+=*/:
        case 281 /*-=*/: case 284 /*>>>=*/: case 277 /* *= */:
        case 285 /*&=*/:    case 278 /*/=*/:   case 287 /*|=*/:
        case 286 /*^=*/:    case 283 /*>>=*/: case 276:
            return true;
        default:
        }
        return false;
    }


    /**
     * Returns the token code for a parsed number: 259 for integral values,
     * 260 for floating point values.
     */
    private short getNumberType(Object value) {
        // Integer and Long give 259, Float and Double give 260; any other type throws an Error.
        if (value instanceof Integer || value instanceof Long) {
            return 259;
        } else if (value instanceof Float || value instanceof Double) {
            return 260;
        } else {
            throw new Error("Unexpected type: " + value.getClass().getName());
        }
    }


    // Scanner stuff.
    private short type(Hashtable table, Object key) {
        // A key missing from the table gives null, and unboxing it throws NullPointerException.
        return ((Short)table.get(key)).shortValue();
    }

}
