package COM.velderia.api.util.lexer;

/**
 * A numeric literal that cannot be read: bad digits, a stray letter or a value out of range.
 */
public class ParseNumberException extends Exception {

    public ParseNumberException(String msg) {
        super(msg);
    }
}
