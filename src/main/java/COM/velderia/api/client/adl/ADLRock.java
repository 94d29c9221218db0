package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The parser's user context: the ADLParser that collects errors, and the Goal the parse builds.
 * Also gives the texts of ADLMessages.
 */
class ADLRock {

    private ADLParser parser;
    private Goal goal;
    private static ResourceBundle messages;

    public ADLRock(ADLParser parser) {
        this.parser = parser;
    }

    public Goal getGoal() {
        return goal;
    }

    void setGoal(Goal goal) {
        this.goal = goal;
    }

    /**
     * Reports an error found by a grammar action at the place of the token (line 1 when null).
     */
    void error(String msg, Token at) {
        parser.error(new ParseException(msg), at);
    }

    /**
     * The ADLMessages text of key with {0}, {1}, ... replaced by args. A key the bundle lacks
     * gives the key itself, followed by the arguments.
     */
    static String msg(String key, String... args) {
        String text;
        try {
            if (messages == null)
                messages = ResourceBundle.getBundle("COM.velderia.api.client.adl.ADLMessages");
            text = messages.getString(key);
        } catch (MissingResourceException ex) {
            StringBuffer buf = new StringBuffer(key);
            for (int i = 0; i < args.length; i++)
                buf.append(i == 0 ? ": " : ", ").append(args[i]);
            return buf.toString();
        }
        return args.length == 0 ? text : MessageFormat.format(text, (Object[])args);
    }
}
