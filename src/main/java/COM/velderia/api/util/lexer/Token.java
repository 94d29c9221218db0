package COM.velderia.api.util.lexer;

/**
 * A lexer token and, on the parser's value stack, the value of a grammar symbol. type holds the
 * lexer's token code, value a literal value or an identifier's name, and obj a node built by the
 * grammar actions. start is the index of the token's first character in the input, linestart the
 * index of the first character of its line and linenum its line, counted from 1.
 */
public class Token {

    public short type;
    public Object value;
    public Object obj;
    public int start;
    public int linestart;
    public int linenum;

    /**
     * Needed by the parser tables, which make a fresh stack element for every token read
     * (ParserTables.newelt instantiates eltclass, which ADLExpr sets to Token.class), and by
     * ADLExpr.reduce.
     */
    public Token() {
    }

    /**
     * Copies every field of t; a null t gives an empty token.
     */
    public Token(Token t) {
        if (t != null) {
            type = t.type;
            value = t.value;
            obj = t.obj;
            start = t.start;
            linestart = t.linestart;
            linenum = t.linenum;
        }
    }

    public String toString() {
        return "[Token: type = " + type + " value = " + value + " obj = " + obj +
            " line = " + linenum + " offset = " + (start - linestart) + "]";
    }
}
