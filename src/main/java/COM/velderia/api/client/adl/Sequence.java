package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/**
 * Base of the ADL parse-tree nodes. Nodes of one list are chained through next, in the order
 * of the source.
 */
abstract class Sequence {

    /** The next node of the same list, or null at its end. */
    public Sequence next;

    protected ADLRock rock;

    public Sequence(ADLRock rock) {
        this.rock = rock;
    }

    /**
     * Prints the rest of the list. Each node prints itself, then calls this for its siblings.
     */
    public void printTree(int indent) {
        if (next != null)
            next.printTree(indent);
    }

    protected void indent(int indent) {
        for (int i = 0; i < indent; i++)
            System.out.print(' ');
    }

    /**
     * Reports an error at the place of the token. Parsing goes on; the first error reported is
     * the one the parse throws.
     */
    protected void actionError(String msg, Token at) {
        rock.error(msg, at);
    }

    /**
     * Checks the names of the initializers in the list source.obj: each must be one of required
     * or optional (either may be null) and appear once, and every required name must appear.
     * Nodes of other kinds in the list are not checked.
     */
    protected void checkInitializers(Token source, String[] required, String[] optional) {
        Vector seen = new Vector();
        for (Sequence s = (source == null) ? null : (Sequence)source.obj; s != null; s = s.next) {
            if (!(s instanceof Initializer))
                continue;
            Initializer init = (Initializer)s;
            String name = init.getName();
            if (!contains(required, name) && !contains(optional, name))
                actionError(ADLRock.msg("Sequence.unexpectedField", name, validNames(required, optional)),
                            init.id);
            else if (seen.contains(name))
                actionError(ADLRock.msg("Sequence.duplicateField", name), init.id);
            else
                seen.addElement(name);
        }
        for (int i = 0; required != null && i < required.length; i++) {
            if (!seen.contains(required[i]))
                actionError(ADLRock.msg("Sequence.missingField", required[i]), source);
        }
    }

    private static boolean contains(String[] names, String name) {
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name))
                return true;
        }
        return false;
    }

    private static String validNames(String[] required, String[] optional) {
        StringBuffer buf = new StringBuffer();
        String[][] lists = { required, optional };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; lists[l] != null && i < lists[l].length; i++) {
                if (buf.length() > 0)
                    buf.append(ADLRock.msg("Sequence.commaListSeparator"));
                buf.append(lists[l][i]);
            }
        }
        return buf.toString();
    }

    public String toString() {
        return "\n[Sequence: next = " + next + "]";
    }
}
