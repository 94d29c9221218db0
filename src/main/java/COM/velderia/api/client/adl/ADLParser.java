package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.FileLexer;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.client.parser.Parser;
import COM.velderia.api.client.parser.ParserError;
import COM.velderia.api.client.parser.ParserLexer;

import java.io.Reader;

/**
 * This class is the external interface to the ADL parse software
 */
public class ADLParser implements ParserError, ParserLexer {

    /**
     * The ADL grammar parser.
     */
    private Parser parser;

    /**
     * Lexer for the current input.
     */
    private ADLLexer lexer;

    /**
     * Parse exception thrown by an error during parsing.
     */
    private ParseException result;

    /**
     * Number of errors encountered during parsing. Not used.
     */
    private int nerrors;

    /**
     * Number of open braces read (opened but not closed).
     */
    private int braceLevel;

    /**
     * Number of open parentheses read (opened but not closed).
     */
    private int parenLevel;

    /**
     * Number of lines read.
     */
    private int linesRead;

    /**
     * The user rock passed into the parser.
     */
    private ADLRock rock;

    public static final int DONT_SET_REQUIRED_ENCRYPTION_FIELD = -1;

    public static final int DONT_SET_AUTH_TYPE_FIELD = -1;


    /**
     * Initializes an ADLParser object.
     * Creates the rock and the parser and registers this object as the
     * parser's error handler.
     */
    public ADLParser() {
        // The rock is given this parser. The rock and the error handler must both be set on the
        // grammar parser before parse() can run.
        rock = new ADLRock(this);
        parser = new ADLExpr();
        parser.setRock(rock);
        parser.setErrorFunc(this);
    }


    /**
     * Parses an ADL file.
     * The first error found by the lexer or parser is kept in this object
     * and thrown when parsing ends.
     * @param         reader          Input stream reader to parse
     * @exception     ParseException  if a syntax error is found in read data.
     * The exception provides the line number where the error occurred.
     */
    public synchronized void parseADLFile(
        Reader reader)
      throws ParseException {

        // Synchronized because lexer, result and the nesting counters are per-parse fields that a
        // second concurrent parse would overwrite. The line count is read before the lexer is
        // dropped.
        lexer = new ADLLexer(reader);
        parseADLFileInternal();
        linesRead = lexer.getLineNumber();
        lexer = null;
    }


    /**
     * Gets the parse result from the rock.
     * @return        The goal built by the parse
     */
    public Goal getGoal() {
        return rock.getGoal();
    }


    /**
     * Parses the file.
     * This method sets parser result structures to null and initializes the
     * parser result code to the state for successful parse. The input is then
     * parsed. If an error occured the exception field set by the error handler
     * method will be thrown.
     */
    private void parseADLFileInternal()
      throws ParseException {

        // Set state for successful parse.
        result = null;
        // Reset every per-parse counter so a reused ADLParser starts clean.
        nerrors = 0;
        braceLevel = 0;
        parenLevel = 0;
        parser.setMaxSeverity(0);
        parser.setNErrors(0);

        // Errors are not thrown from inside parse(). error() stores them, and only the first one
        // is thrown here after parsing ends.
        parser.parse(this, this);
        if (result != null) {
            throw result;
        }
    }


    /**
     * The lexer
     */
    public short yylex(Object lexrock, Object yylval) {
        return lexer.yylex(lexrock, yylval, ADLTokenTable.getTokenTable());
    }


    /**
     * Call back function on error processing. This method is called when the
     * parser encounters an error
     * @param  parser          Handler for parser object
     * @param  severity        Severity of the error
     * @param  name            Name of the error
     * @param  message         ParserError description
     */
    public void parserError(
        Parser parser,
        int severity,
        String name,
        String message) {

        ParseException ex;

        switch (severity) {
        // Severity 23 maps to message 8020 and every other severity to 8021. The parser's name and
        // message text are not kept.
        case 23:
            ex = new ParseException(8020);
            break;

        default:
            ex = new ParseException(8021);
        }

        error(ex, lexer.getToken());
    }


    /**
     * Call back function on error processing. This method is called when the
     * lexer encounters an an error.
     * @param         ex              ParseException
     */
    void lexerError(
        ParseException ex) {

        error(ex, lexer.getToken());
    }


    /**
     * Processes an error.
     * @param         ex              ParseException
     * @param         token           Token to report error
     */
    void error(
        ParseException ex,
        Token token) {

        // Don't report subsequent errors.
        if (result != null) {
            // Only the first error is kept; later ones are dropped.
            return;
        }

        // Have to use the current token for the position.
        if (ex.getLineNumber() == -1 ||
            ex.getLineOffset() == -1) {

            // The offset is the column within the line; for example, token start 42 on a line
            // starting at 40 gives offset 2. Without a token the error is placed at line 1, offset
            // 0.
            if (token != null) {
                ex.setLineNumber(token.linenum);
                ex.setLineOffset(token.start - token.linestart);
            }
            else {
                ex.setLineNumber(1);
                ex.setLineOffset(0);
            }
        }

        // Keep exception
        result = ex;

        ++nerrors;
    }


    /**
     * Gets the parser handler.
     * @return        Parser object for the parser
     */
    Parser getParser() {
        return parser;
    }


    /**
     * Called on opening brace.
     */
    void openBrace() {
        ++braceLevel;
    }


    /**
     * Called on closing brace.
     */
    void closeBrace() {
        --braceLevel;
    }


    /**
     * Called on opening parenthesis.
     */
    void openParen() {
        ++parenLevel;
    }


    /**
     * Called on closing parenthesis.
     */
    void closeParen() {
        --parenLevel;
    }

}
