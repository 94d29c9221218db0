package COM.velderia.api.util.lexer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * An error found while lexing or parsing, with its place in the input. The line number (from 1)
 * and the line offset (column, from 0) stay -1 until the parser places the error, and code is 0
 * for an error made from a message text.
 */
public class ParseException extends Exception {

    private int code;
    private IOException ioException;
    private int lineNumber = -1;
    private int lineOffset = -1;

    public ParseException(int code) {
        super(textOf(code));
        this.code = code;
    }

    public ParseException(String msg) {
        super(msg);
    }

    private static String textOf(int code) {
        switch (code) {
        case 8004: return "invalid character";
        case 8020: return "syntax error";
        case 8021: return "parse error";
        case 8022: return "error reading input";   // getIOException gives the cause
        default:   return "parse error " + code;
        }
    }

    public int getCode() {
        return code;
    }

    public IOException getIOException() {
        return ioException;
    }

    public void setIOException(IOException ex) {
        ioException = ex;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int n) {
        lineNumber = n;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public void setLineOffset(int n) {
        lineOffset = n;
    }

    /**
     * The message; an I/O error adds the text of its cause.
     */
    public String getMessage() {
        String msg = super.getMessage();
        if (ioException != null && ioException.getMessage() != null)
            msg += ": " + ioException.getMessage();
        return msg;
    }

    public String toString() {
        return getMessage();
    }

    /**
     * The message and place, followed by the line of input in which the error lies (read again
     * from in, which must give the same input from its start) and a caret under the column. Only
     * the message is returned when the place is unknown or the line cannot be read.
     */
    public String toCompleteString(Reader in) {
        String msg = toString();
        if (lineNumber < 1 || in == null)
            return msg;
        String line = null;
        try {
            BufferedReader r = new BufferedReader(in);
            for (int i = 0; i < lineNumber; i++)
                line = r.readLine();
        } catch (IOException ex) {
            line = null;
        }
        if (line == null)
            return msg;
        StringBuffer buf = new StringBuffer(msg);
        buf.append(", line ").append(lineNumber).append(" column ").append(lineOffset).append(':');
        String nl = System.getProperty("line.separator");
        buf.append(nl).append(line).append(nl);
        // Tabs are copied so the caret lines up under the same column.
        for (int i = 0; i < lineOffset && i < line.length(); i++)
            buf.append(line.charAt(i) == '\t' ? '\t' : ' ');
        buf.append('^');
        return buf.toString();
    }
}
