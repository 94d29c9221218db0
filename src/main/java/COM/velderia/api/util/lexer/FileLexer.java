package COM.velderia.api.util.lexer;

import COM.velderia.api.client.BrokerDoubleHolder;
import COM.velderia.api.client.BrokerIntHolder;
import COM.velderia.api.client.BrokerLongHolder;
import COM.velderia.api.client.parser.Parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Character reader for a lexer, with one character of lookahead, position tracking and the
 * scanning of Java-like literals and identifiers. Strings, characters and identifiers may hold
 * \\uXXXX escapes, as written by a UnicodeEscapeWriter. The character 0 stands for the end of
 * the input.
 */
public class FileLexer {

    private Reader in;
    /** The character read ahead by peekChar, -1 at the end, or NONE when nothing is held. */
    private int peeked = NONE;
    private static final int NONE = -2;
    /** Characters consumed so far. */
    private int exprIndex = 0;
    private int lineStart = 0;
    private int lineNumber = 1;
    private Token token;

    public FileLexer(Reader in) {
        this.in = in;
    }

    /**
     * Consumes and returns the next character, or 0 at the end of the input. A newline moves
     * the line count on, so the next character starts a new line.
     */
    public char getChar() throws IOException {
        int c = peeked != NONE ? peeked : in.read();
        peeked = NONE;
        if (c < 0) {
            peeked = -1;
            return 0;
        }
        exprIndex++;
        if (c == '\n') {
            lineNumber++;
            lineStart = exprIndex;
        }
        return (char)c;
    }

    /**
     * Returns the next character without consuming it, or 0 at the end of the input.
     */
    public char peekChar() throws IOException {
        if (peeked == NONE)
            peeked = in.read();
        return peeked < 0 ? 0 : (char)peeked;
    }

    /** Number of characters consumed, so the last one read is at getExprIndex() - 1. */
    public int getExprIndex() {
        return exprIndex;
    }

    /** Index of the first character of the current line. */
    public int getLineStart() {
        return lineStart;
    }

    /** The current line, counted from 1. */
    public int getLineNumber() {
        return lineNumber;
    }

    /** Keeps the token being read, for placing errors. */
    public void setToken(Token t) {
        token = t;
    }

    public Token getToken() {
        return token;
    }

    public Object parseNumber(char first) throws IOException, ParseNumberException {
        return parseNumber(first, false);
    }

    /**
     * Reads the rest of a numeric literal whose first character (digit or '.') was consumed, and
     * returns an Integer, a Long (with an L suffix, or when the value does not fit an int), a
     * Double, or a Float (with an f suffix). negative negates the value.
     */
    public Object parseNumber(char first, boolean negative) throws IOException, ParseNumberException {
        StringBuffer buf = new StringBuffer();
        buf.append(first);
        boolean hex = false;
        char prev = first;
        for (char c = peekChar(); ; c = peekChar()) {
            // A sign belongs to the literal only as the sign of a decimal exponent.
            if (!(Character.isLetterOrDigit(c) || c == '.' ||
                  ((c == '+' || c == '-') && !hex && (prev == 'e' || prev == 'E'))))
                break;
            buf.append(getChar());
            if (buf.length() == 2 && first == '0' && c == 'x')
                hex = true;
            prev = c;
        }
        String s = buf.toString();
        BrokerLongHolder integral = new BrokerLongHolder();
        BrokerDoubleHolder floating = new BrokerDoubleHolder();
        BrokerIntHolder extent = new BrokerIntHolder();
        int rc = Parser.parseNumber(s, 0, integral, floating, extent, negative);
        int length = s.length();
        if (rc == -10 && "lL".indexOf(s.charAt(length - 1)) < 0) {
            // Too large for an int, so it is read as a long.
            rc = Parser.parseNumber(s + "L", 0, integral, floating, extent, negative);
            length++;
        }
        String text = (negative ? "-" : "") + s;
        if (rc == -6 || rc == -7 || rc == -10)
            throw new ParseNumberException("number out of range \"" + text + "\"");
        if (rc < 0 || extent.value != length)
            throw new ParseNumberException("invalid number \"" + text + "\"");
        if (rc == Parser.NUM_32)
            return Integer.valueOf((int)integral.value);
        if (rc == Parser.NUM_64)
            return Long.valueOf(integral.value);
        if ("fF".indexOf(s.charAt(length - 1)) >= 0)
            return Float.valueOf((float)floating.value);
        return Double.valueOf(floating.value);
    }

    /**
     * Reads a string literal whose opening quote was consumed, up to the matching quote. The
     * escapes \b \t \n \f \r \" \' \\ and \\uXXXX are decoded; a backslash before any other
     * character is kept.
     */
    public String parseString(char quote) throws IOException, ParseException {
        StringBuffer buf = new StringBuffer();
        for (char c = getChar(); c != quote; c = getChar()) {
            if (c == 0)
                throw new ParseException("unterminated string");
            buf.append(c == '\\' ? parseEscape() : c);
        }
        return buf.toString();
    }

    /**
     * Reads a character literal whose opening quote was consumed: one character or escape, then
     * the closing quote.
     */
    public Character parseChar(char quote) throws IOException, ParseException {
        char c = getChar();
        if (c == 0 || c == quote)
            throw new ParseException("invalid character constant");
        if (c == '\\')
            c = parseEscape();
        if (getChar() != quote)
            throw new ParseException("invalid character constant");
        return Character.valueOf(c);
    }

    /**
     * Reads an identifier whose first character (a letter, '_' or the '\\' of a \\uXXXX escape)
     * was consumed. Letters, digits, '_', characters above U+009F and escapes may follow.
     */
    public String parseIdentifier(char first) throws IOException, ParseException {
        StringBuffer buf = new StringBuffer();
        buf.append(first == '\\' ? parseUnicode() : first);
        for (char c = peekChar(); Character.isLetterOrDigit(c) || c == '_' || c > 0x9f || c == '\\';
             c = peekChar()) {
            getChar();
            buf.append(c == '\\' ? parseUnicode() : c);
        }
        return buf.toString();
    }

    private char parseEscape() throws IOException, ParseException {
        char c = peekChar();
        int i = "btnfr\"'\\".indexOf(c);
        if (i >= 0) {
            getChar();
            return "\b\t\n\f\r\"'\\".charAt(i);
        }
        return c == 'u' ? parseUnicode() : '\\';
    }

    /**
     * Reads the rest of a \\uXXXX escape whose backslash was consumed; several u's may follow the
     * backslash, as in Java.
     */
    private char parseUnicode() throws IOException, ParseException {
        if (peekChar() != 'u')
            throw new ParseException("invalid unicode escape");
        while (peekChar() == 'u')
            getChar();
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int digit = Character.digit(getChar(), 16);
            if (digit < 0)
                throw new ParseException("invalid unicode escape");
            value = value * 16 + digit;
        }
        return (char)value;
    }
}
