package COM.velderia.api.client.adl;

import java.util.Hashtable;

//******************************************************************************
//
// Filename:    ADLTokenTable.java
//
// Description: Interface definition for the ADL compiler token table
//
//******************************************************************************

/**
 * ADLtokenTable defines the valid token names and their identifiers.
 * This table is used with the interface <b>COM.velderia.api.util.lexer</b> to
 * lex a string into tokens.
 */
class ADLTokenTable {

    /**
     * Built once by the static initializer and returned by reference, so every caller shares this
     * one table and any entry a caller adds is seen by all later lookups.
     */
    private static Hashtable<String, Short> tokenTable;
    static {
        // Identifiers run from 288 to 314 without gaps. ArrayInitializerElement.getTypedArray
        // switches on the primitive values 288 to 300, so renumbering them here must be repeated
        // there.
        Hashtable<String, Short> t = new Hashtable<String, Short>();

        // Primitive type keywords
        t.put("boolean",        new Short((short)288));
        t.put("byte",           new Short((short)289));
        t.put("char",           new Short((short)290));
        t.put("date",           new Short((short)291));
        t.put("double",         new Short((short)292));
        t.put("float",          new Short((short)293));
        t.put("int",            new Short((short)294));
        t.put("long",           new Short((short)295));
        t.put("short",          new Short((short)296));
        t.put("string",         new Short((short)297));
        t.put("struct",         new Short((short)298));
        t.put("unicode_char",   new Short((short)299));
        t.put("unicode_string", new Short((short)300));

        // Predefined type keywords
        t.put("acl",            new Short((short)301));
        t.put("broker",         new Short((short)302));
        t.put("client",         new Short((short)303));
        t.put("clientgroup",    new Short((short)304));
        t.put("eventtype",      new Short((short)305));
        t.put("infoset",        new Short((short)306));
        t.put("server",         new Short((short)307));
        t.put("territory",      new Short((short)308));
        t.put("gateway",        new Short((short)309));

        // Keywords
        t.put("_fileVersion",	new Short((short)310));
        t.put("import",         new Short((short)311));
        t.put("typedef",        new Short((short)312));
        t.put("const",          new Short((short)313));
        t.put("extends",        new Short((short)314));

        tokenTable = t;
    }

    /**********************************************************************
     * Return the static table of keywords and identifiers defined in this
     * ADL grammar
     *
     * @return Hashtable    All valid keywords and identifiers for this
     *                      grammar
     **********************************************************************/
    public static Hashtable<String, Short> getTokenTable() {
        return tokenTable;
    }

} // ADLTokenTable class
