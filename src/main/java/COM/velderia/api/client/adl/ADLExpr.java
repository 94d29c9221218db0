/*
 * Turns the ADL grammar text into LALR(1) parse tables and supplies the reduce callback that
 * builds tree nodes while the table-driven Parser runs. Making the first instance calls
 * getADLTables, which runs makeTables once. makeTables numbers the symbols, fills the static lhs,
 * rhs, nullable, first, nTerms and actionOf arrays, builds the item sets with closure, successors
 * and firstOf, and packs the actions into a ParserTables. Those helpers read the static arrays, so
 * they only work during or after that build. While parsing, the Parser calls reduce through the
 * tables' actions hook with a rule number, and actionOf picks the node to build.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.parser.Parser;
import COM.velderia.api.client.parser.ParserTables;
import COM.velderia.api.util.lexer.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ADL grammar. The rules below are turned into LALR(1) tables for the table-driven Parser
 * once, when the first ADLExpr is made; the reduce actions build the parse-tree nodes, and the
 * Goal is left in the rock.
 * <p>
 * Each rule is "action lhs rhs...". Terminals are the single characters, ID INT FLT BOOL CHR STR
 * NUL (lexer codes 258 to 264) and the keywords of ADLTokenTable; every other name is a
 * nonterminal. Lists are left recursive: a list token holds its first node in obj and, while it
 * is built, its last node in value.
 */
public class ADLExpr extends Parser {

    /**
     * Rule order matters: rule 0 is the accept rule and is never reduced, and rule 1 is kept out
     * of default reductions. A right-side word must be a terminal word or some rule's left side,
     * or table building fails with an Error.
     */
    private static final String[] RULES = {
        "- $accept Goal",
        "goal Goal Decls",
        "empty Decls",
        "append Decls Decls Decl",
        "pass Decl Init",
        "pass Decl InfosetDecl",
        "pass Decl Typedef",
        "emptydecl Decl ;",
        "server Decl server { Decls }",
        "broker Decl broker Name { Decls }",
        "clientgroup Decl clientgroup Name { Inits }",
        "client Decl client Name { Decls }",
        "eventtype Decl eventtype SName { EDecls }",
        "territory Decl territory Name { Decls }",
        "gateway Decl gateway Name { Decls }",
        "acl Decl acl Name { Inits }",
        "import Decl import STR ;",
        "version Decl _fileVersion = Num ;",
        "infoset InfosetDecl infoset SName { IDecls }",
        "typedef Typedef typedef Type ID ;",
        "empty EDecls",
        "append EDecls EDecls EDecl",
        "pass EDecl Init",
        "pass EDecl Field",
        "pass EDecl InfosetDecl",
        "emptydecl EDecl ;",
        "empty IDecls",
        "append IDecls IDecls IDecl",
        "declinit IDecl Type IVars ;",
        "pass IDecl Typedef",
        "emptydecl IDecl ;",
        "first IVars IVar",
        "append3 IVars IVars , IVar",
        "ivar IVar ID",
        "ivar IVar ID = Value",
        "ivarb IVar ID Brackets",
        "ivarb IVar ID Brackets = Value",
        "empty Fields",
        "append Fields Fields Field",
        "field Field Type Vars ;",
        "first Vars Var",
        "append3 Vars Vars , Var",
        "var Var ID",
        "var Var ID Brackets",
        "first Brackets Bracket",
        "append Brackets Brackets Bracket",
        "bracket Bracket [ ]",
        "bracket Bracket [ INT ]",
        "pass Type Simple",
        "arraytype Type Simple Brackets",
        "struct Type struct { Fields }",
        "struct Type struct { Fields } Brackets",
        "eventref Type eventtype SName",
        "eventinline Type eventtype { Fields }",
        "eventinline Type eventtype { Fields } Brackets",
        "pass Simple boolean", "pass Simple byte", "pass Simple char", "pass Simple date",
        "pass Simple double", "pass Simple float", "pass Simple int", "pass Simple long",
        "pass Simple short", "pass Simple string", "pass Simple unicode_char",
        "pass Simple unicode_string",
        "empty Inits",
        "append Inits Inits Init",
        "first Inits1 Init",
        "append Inits1 Inits1 Init",
        "init Init ID = Value ;",
        "pass Value INT", "pass Value FLT", "pass Value BOOL", "pass Value CHR",
        "pass Value STR", "pass Value NUL", "pass Value SName",
        "braces Value { }",
        "list Value { Inits1 }",
        "list Value { Elems }",
        "elem1 Elems Value",
        "elem3 Elems Elems , Value",
        "pass Name STR",
        "pass Name SName",
        "pass SName ID",
        "scoped SName SName : : ID",
        "pass Num INT",
        "pass Num FLT",
    };

    /**
     * Order fixes the lexer codes: word i gets code 258 + i, so ID is 258 and NUL is 264.
     */
    private static final String LITERALS = "ID INT FLT BOOL CHR STR NUL";
    /**
     * Each of these characters is its own lexer code, and its symbol name is the quoted character,
     * such as '{'.
     */
    private static final String CHARS = "{}[];,=:";

    /**
     * Shared by every instance, so the grammar is analysed once per class load.
     */
    private static ParserTables adlTables;
    /**
     * Indexed by rule number and filled by makeTables; reduce switches on it.
     */
    private static String[] actionOf;

    public ADLExpr() {
        setTables(getADLTables());
    }

    /**
     * Synchronized because makeTables also writes the static analysis arrays, so two threads
     * making the first instance must not run it at the same time.
     */
    private static synchronized ParserTables getADLTables() {
        if (adlTables == null)
            adlTables = makeTables();
        return adlTables;
    }

    //
    // Reduce actions
    //

    /**
     * Builds the value of a rule's left side from the values of its right side, $1 being
     * stack[base]. Errors of the node constructors are reported through the rock.
     */
    private static int reduce(int rule, Object tval, int base, Object[] stack, int top, Parser parser) {
        ADLRock rock = (ADLRock)parser.getRock();
        // n counts the right-side symbols. For an empty rule top is base - 1, so n is 0.
        int n = top - base + 1;
        // Slot 0 is left unused so that s[1] is $1, matching the rule text.
        Token[] s = new Token[n + 1];
        for (int i = 1; i <= n; i++)
            s[i] = (Token)stack[base + i - 1];
        // An empty rule takes its place from the symbol before it.
        Token r = new Token();
        // For an empty rule stack[top] is the symbol just below, which gives the new token a
        // position for error messages.
        Token at = (n > 0) ? s[1] : (Token)stack[top];
        r.start = at.start;
        r.linestart = at.linestart;
        r.linenum = at.linenum;
        try {
            switch (actionOf[rule]) {
            case "pass":
                // The token moves up unchanged, so its value, obj and position reach the left
                // side.
                r = s[1];
                break;
            case "empty":
            // The fresh token has a null obj, and the declaration cases read that as an empty
            // list; "{ }" as a Value also gives null.
            case "braces":
                break;
            case "append":
                // s[1] is the growing list and s[2] the new item, whose node sits in its obj.
                r = append(s[1], s[2].obj);
                break;
            case "append3":
                // s[2] is the comma, so the item is $3.
                r = append(s[1], s[3].obj);
                break;
            case "first":
                // Starts a new list whose only node is that of $1.
                r = append(r, s[1].obj);
                break;
            case "list":
                // $2 is the inner list; the new token carries only its first node, with a null
                // value.
                r.obj = s[2].obj;
                break;
            case "elem1":
                r = append(r, new ArrayInitializerElement(rock, s[1]));
                break;
            case "elem3":
                r = append(s[1], new ArrayInitializerElement(rock, s[3]));
                break;
            case "scoped":
                r = s[1];
                // "SName : : ID" puts the two colons in s[2] and s[3]. The SName token is changed
                // in place, so A::B::C builds up as "A::B" and then "A::B::C".
                r.value = s[1].value + "::" + s[4].value;
                break;
            case "goal":
                Goal goal = new Goal(rock, list(s[1]));
                rock.setGoal(goal);
                r.obj = goal;
                break;
            case "emptydecl":
                r.obj = new EmptyDeclaration(rock);
                break;
            case "server":
                // An empty body gives the no-list constructor; server, broker and territory accept
                // an empty body without an error.
                r.obj = (s[3].obj == null) ? new ServerDeclaration(rock)
                    : new ServerDeclaration(rock, list(s[3]));
                break;
            case "broker":
                r.obj = (s[4].obj == null) ? new BrokerDeclaration(rock, s[2])
                    : new BrokerDeclaration(rock, s[2], list(s[4]));
                break;
            case "territory":
                r.obj = (s[4].obj == null) ? new TerritoryDeclaration(rock, s[2])
                    : new TerritoryDeclaration(rock, s[2], list(s[4]));
                break;
            case "clientgroup":
                // An empty body is reported through the rock with the message key, and an
                // EmptyDeclaration stands in so that parsing goes on.
                r.obj = (s[4].obj == null) ? empty(rock, "ADLRock.emptyClientGroup", s[2])
                    : new ClientGroupDeclaration(rock, s[2], list(s[4]));
                break;
            case "client":
                r.obj = (s[4].obj == null) ? empty(rock, "ADLRock.emptyClient", s[2])
                    : new ClientDeclaration(rock, s[2], list(s[4]));
                break;
            case "eventtype":
                r.obj = (s[4].obj == null) ? empty(rock, "ADLRock.emptyEventType", s[2])
                    : new EventTypeDeclaration(rock, s[2], list(s[4]));
                break;
            case "gateway":
                r.obj = (s[4].obj == null) ? empty(rock, "ADLRock.emptyGateway", s[2])
                    : new GatewayDeclaration(rock, s[2], list(s[4]));
                break;
            case "acl":
                r.obj = new AclDeclaration(rock, s[2], list(s[4]));
                break;
            case "import":
                r.obj = new ImportDeclaration(rock, s[2]);
                break;
            case "version":
                // The token is copied so the Num token keeps its own value. An INT or FLT becomes
                // a Double, so "_fileVersion = 2 ;" gives 2.0.
                Token version = new Token(s[3]);
                version.value = Double.valueOf(((Number)s[3].value).doubleValue());
                r.obj = new FileVersionDeclaration(rock, version);
                break;
            case "infoset":
                r.obj = new InfosetDeclaration(rock, s[2], (s[4].obj == null) ? null : list(s[4]));
                break;
            case "typedef":
                // The rule text is "typedef Type ID", so the name (s[3]) is passed before the type
                // (s[2]).
                r.obj = new TypedefDeclaration(rock, s[3], s[2]);
                break;
            case "declinit":
                r.obj = new DeclInit(rock, s[1], list(s[2]));
                break;
            case "ivar":
                // n is 3 for "ID = Value" and 1 for a bare ID. The Initializer is put into the
                // fresh token's list, so IVars can take it from obj.
                r = append(r, new Initializer(rock, s[1], (n == 3) ? s[3] : null));
                break;
            case "ivarb":
                // The ID token is copied and its obj set to a VariableName with the brackets, so
                // the Initializer gets the bracketed name. n is 4 when a value follows.
                Token id = new Token(s[1]);
                id.obj = new VariableName(rock, s[1], s[2]);
                r = append(r, new Initializer(rock, id, (n == 4) ? s[4] : null));
                break;
            case "field":
                r.obj = new FieldDeclaration(rock, s[1], list(s[2]));
                break;
            case "var":
                // n is 2 when brackets follow the ID.
                r = append(r, new VariableName(rock, s[1], (n == 2) ? s[2] : null));
                break;
            case "bracket":
                // Both "[ ]" and "[ INT ]" give the same BracketPair; the INT token is not passed
                // to it.
                r = append(r, new BracketPair(rock));
                break;
            case "arraytype":
                r.obj = new ArrayType(rock, s[1], s[2]);
                break;
            case "struct":
                // n is 5 only for the form with trailing Brackets.
                r.obj = new StructType(rock, list(s[3]), (n == 5) ? s[5] : null);
                break;
            case "eventref":
                r.obj = new EventType(rock, s[2]);
                break;
            case "eventinline":
                r.obj = new EventType(rock, list(s[3]), (n == 5) ? s[5] : null);
                break;
            case "init":
                // "ID = Value ;" puts the value in s[3].
                r = append(r, new Initializer(rock, s[1], s[3]));
                break;
            }
        } catch (RuntimeException ex) {
            // A node that cannot use what it was given, such as a list of the wrong kind.
            rock.error(ex.toString(), at);
        }
        // The left side's value goes into the slot that held $1.
        stack[base] = r;
        return 0;
    }

    /**
     * Adds node (if any) at the end of the list token l: its first node is in obj, the last in
     * value.
     */
    private static Token append(Token l, Object node) {
        // A null node leaves the list as it was, so empty items drop out.
        if (node != null) {
            // The first node starts the list; later nodes are linked after the tail. Every node
            // must be a Sequence, and a node that is not one throws a ClassCastException, which
            // reduce reports.
            if (l.obj == null)
                l.obj = node;
            else
                ((Sequence)l.value).next = (Sequence)node;
            // Keeping the tail in value makes each append constant time.
            l.value = node;
        }
        return l;
    }

    /**
     * The list token as the nodes get it: its first node, and no value.
     */
    private static Token list(Token l) {
        // A copy is returned, so the builder token keeps its tail while the node sees a null
        // value.
        Token t = new Token(l);
        t.value = null;
        return t;
    }

    private static Sequence empty(ADLRock rock, String key, Token at) {
        rock.error(ADLRock.msg(key), at);
        return new EmptyDeclaration(rock);
    }

    //
    // Table construction
    //

    private static int nTerms;
    /**
     * Filled by makeTables and read by firstOf, closure and successors.
     */
    private static int[] lhs;
    private static int[][] rhs;
    private static boolean[] nullable;
    /**
     * Bit x of first[a] is set when terminal x can start nonterminal a.
     */
    private static long[] first;

    /**
     * Makes LALR(1) tables from RULES: the LR(1) item sets are built with states of equal
     * cores merged, then the actions are packed into the parser's row-displacement arrays.
     */
    private static ParserTables makeTables() {
        // Symbols 0 to 2 are $end, error and $undef. Terminals come next and nonterminals last, so
        // a number below nTerms is a terminal.
        ArrayList<String> names = new ArrayList<String>(Arrays.asList("$end", "error", "$undef"));
        HashMap<String, Integer> sym = new HashMap<String, Integer>();
        // Maps a lexer code (0 to 314) to a symbol number. Codes with no terminal map to 2,
        // $undef, and a keyword code of 315 or more would not fit.
        byte[] translate = new byte[315];
        Arrays.fill(translate, (byte)2);
        for (int i = 0; i < CHARS.length(); i++)
            addTerminal(names, sym, translate, "'" + CHARS.charAt(i) + "'",
                        CHARS.substring(i, i + 1), CHARS.charAt(i));
        String[] literals = LITERALS.split(" ");
        for (int i = 0; i < literals.length; i++)
            addTerminal(names, sym, translate, "$" + literals[i], literals[i], 258 + i);
        // Sorting the keywords gives them the same numbers on every run. Display names swap case,
        // so "server" is shown as tokSERVER.
        for (Map.Entry<String, Short> e : new TreeMap<String, Short>(ADLTokenTable.getTokenTable()).entrySet())
            addTerminal(names, sym, translate, "tok" + swapCase(e.getKey()), e.getKey(), e.getValue());
        nTerms = names.size();
        // Lookaheads are bit masks in a long, and firstOf uses bit 63 as a marker, so terminals
        // must fit in bits 0 to 62.
        if (nTerms > 63)
            throw new Error("ADL grammar: too many terminals for the lookahead sets");

        int nRules = RULES.length;
        String[][] words = new String[nRules][];
        actionOf = new String[nRules];
        for (int r = 0; r < nRules; r++) {
            words[r] = RULES[r].split(" ");
            actionOf[r] = words[r][0];
            // Left sides become nonterminals in order of first appearance, so $accept is number
            // nTerms.
            if (!sym.containsKey(words[r][1])) {
                sym.put(words[r][1], names.size());
                names.add(words[r][1]);
            }
        }
        int nNts = names.size() - nTerms;
        lhs = new int[nRules];
        rhs = new int[nRules][];
        for (int r = 0; r < nRules; r++) {
            lhs[r] = sym.get(words[r][1]);
            rhs[r] = new int[words[r].length - 2];
            for (int i = 0; i < rhs[r].length; i++) {
                Integer x = sym.get(words[r][i + 2]);
                if (x == null)
                    throw new Error("ADL grammar: unknown symbol " + words[r][i + 2]);
                rhs[r][i] = x;
            }
        }

        // nullable and FIRST sets of the nonterminals; terminal sets are bit masks.
        nullable = new boolean[nNts];
        first = new long[nNts];
        for (boolean changed = true; changed; ) {
            changed = false;
            for (int r = 0; r < nRules; r++) {
                // Repeats until no FIRST set or nullable flag changes.
                int a = lhs[r] - nTerms;
                long f = firstOf(rhs[r], 0, 0);
                // Bit 63 belongs to no terminal, so the result is negative only when the whole
                // right side can be empty; "empty Decls" has no right side and makes Decls
                // nullable.
                boolean nul = firstOf(rhs[r], 0, 1L << 63) < 0;
                if ((first[a] | f) != first[a] || (nul && !nullable[a])) {
                    first[a] |= f;
                    nullable[a] |= nul;
                    changed = true;
                }
            }
        }

        // Kernels map item (rule * 256 + dot) to its lookahead set.
        ArrayList<TreeMap<Integer, Long>> kernels = new ArrayList<TreeMap<Integer, Long>>();
        HashMap<String, Integer> byCore = new HashMap<String, Integer>();
        TreeMap<Integer, Long> start = new TreeMap<Integer, Long>();
        // Item 0 is rule 0 with the dot at 0, and lookahead 1L is bit 0, $end.
        start.put(0, 1L);
        kernels.add(start);
        // The core is the item list without lookaheads, such as "[0]". States with equal cores
        // share one entry, which makes the tables LALR instead of canonical LR.
        byCore.put(start.keySet().toString(), 0);
        ArrayList<Integer> work = new ArrayList<Integer>();
        work.add(0);
        while (!work.isEmpty()) {
            int s = work.remove(work.size() - 1);
            for (TreeMap<Integer, Long> k : successors(kernels.get(s)).values()) {
                String core = k.keySet().toString();
                Integer t = byCore.get(core);
                if (t == null) {
                    t = kernels.size();
                    kernels.add(k);
                    byCore.put(core, t);
                    work.add(t);
                } else {
                    // Since the cores match, every key of k is already in the merged state. New
                    // lookahead bits put the state back on the work list so they reach its
                    // successors.
                    boolean grown = false;
                    for (Map.Entry<Integer, Long> e : k.entrySet()) {
                        long old = kernels.get(t).get(e.getKey());
                        if ((old | e.getValue()) != old) {
                            kernels.get(t).put(e.getKey(), old | e.getValue());
                            grown = true;
                        }
                    }
                    if (grown && !work.contains(t))
                        work.add(t);
                }
            }
        }

        // Actions per state (shift > 0, reduce = -rule) and gotos per nonterminal.
        int nStates = kernels.size();
        // Action rows for the states come first, and goto rows for the nonterminals are added
        // after them, in the same order as offsets.
        ArrayList<TreeMap<Integer, Integer>> rows = new ArrayList<TreeMap<Integer, Integer>>();
        ArrayList<TreeMap<Integer, Integer>> gotos = new ArrayList<TreeMap<Integer, Integer>>();
        for (int a = 0; a < nNts; a++)
            gotos.add(new TreeMap<Integer, Integer>());
        short[] defred = new short[nStates];
        int finalState = -1;
        for (int s = 0; s < nStates; s++) {
            TreeMap<Integer, Integer> row = new TreeMap<Integer, Integer>();
            for (Map.Entry<Integer, TreeMap<Integer, Long>> e : successors(kernels.get(s)).entrySet()) {
                // The start state's core is "[0]" and every successor has its dot past 0, so no
                // shift or goto leads to state 0.
                int t = byCore.get(e.getValue().keySet().toString());
                if (e.getKey() < nTerms)
                    row.put(e.getKey(), t);
                else
                    gotos.get(e.getKey() - nTerms).put(s, t);
            }
            HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
            for (Map.Entry<Integer, Long> e : closure(kernels.get(s)).entrySet()) {
                int r = e.getKey() >> 8;
                // Only items with the dot at the end are reductions.
                if ((e.getKey() & 255) < rhs[r].length)
                    continue;
                // A finished rule 0 marks the accepting state and adds no table entry.
                if (r == 0) {
                    finalState = s;
                    continue;
                }
                // The goal is reduced only at the end of the input: the parse stops as soon as it
                // is, so a default reduction there would let trailing text pass.
                boolean dflt = (r != 1);
                for (int x = 0; x < nTerms; x++) {
                    if ((e.getValue() & (1L << x)) == 0)
                        continue;
                    // Shifts go in first, so this catches both shift-reduce and reduce-reduce
                    // clashes; the grammar must be LALR(1) or the first instance fails.
                    if (row.containsKey(x))
                        throw new Error("ADL grammar conflict in state " + s + " on " + names.get(x));
                    row.put(x, -r);
                    if (dflt)
                        counts.merge(r, 1, Integer::sum);
                }
            }
            // The most used reduction becomes the default and leaves the row.
            int best = 0;
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                if (best == 0 || e.getValue() > counts.get(best))
                    best = e.getKey();
            }
            // 0 means the state has no default reduction, since rule 0 is never reduced.
            defred[s] = (short)best;
            final int reduceBest = -best;
            // With best 0 nothing is removed, because shifts are positive and reductions are below
            // 0.
            row.values().removeIf(v -> v == reduceBest);
            rows.add(row);
        }
        short[] defnext = new short[nNts];
        for (int a = 0; a < nNts; a++) {
            HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
            for (int t : gotos.get(a).values())
                counts.merge(t, 1, Integer::sum);
            // $accept appears on no right side, so it has no gotos and gets -1.
            int best = -1;
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                if (best < 0 || e.getValue() > counts.get(best))
                    best = e.getKey();
            }
            defnext[a] = (short)best;
            final int gotoBest = best;
            // The most common target becomes defnext and leaves the row, so only the exceptions go
            // into the packed table.
            gotos.get(a).values().removeIf(v -> v == gotoBest);
            rows.add(gotos.get(a));
        }

        // Row displacement: every row gets its own offset, so an entry can only match its row.
        short defflag = Short.MIN_VALUE;
        short[] offsets = new short[rows.size()];
        // table holds the entry and valid holds the column that owns each slot; -1 marks a free
        // slot.
        int[] table = new int[64];
        int[] valid = new int[64];
        Arrays.fill(valid, -1);
        HashMap<Integer, Boolean> used = new HashMap<Integer, Boolean>();
        int max = 0;
        for (int i = 0; i < rows.size(); i++) {
            TreeMap<Integer, Integer> row = rows.get(i);
            if (row.isEmpty()) {
                // An empty row gets only the flag and takes no slots.
                offsets[i] = defflag;
                continue;
            }
            // Starting at -firstKey lets the lowest column land on slot 0, and off + key is never
            // below 0 for the row's other keys. The offset then moves up until every column finds
            // a free slot.
            int off = -row.firstKey();
            while (!fits(row, off, valid, used))
                off++;
            used.put(off, true);
            offsets[i] = (short)off;
            for (Map.Entry<Integer, Integer> e : row.entrySet()) {
                int x = off + e.getKey();
                // Both arrays double together, and new valid slots start free.
                while (x >= valid.length) {
                    table = Arrays.copyOf(table, table.length * 2);
                    int old = valid.length;
                    valid = Arrays.copyOf(valid, old * 2);
                    Arrays.fill(valid, old, valid.length, -1);
                }
                table[x] = e.getValue();
                valid[x] = e.getKey();
                max = Math.max(max, x);
            }
        }

        ParserTables t = new ParserTables();
        t.num_tokens = (short)nTerms;
        t.num_nt = (short)nNts;
        t.max_user_token = (short)(translate.length - 1);
        t.num_rules = (short)nRules;
        t.num_states = (short)nStates;
        t.final_state = (short)finalState;
        t.eltclass = Token.class;
        t.defflag = defflag;
        // The arrays are cut to max + 1, the highest slot in use.
        t.table_max = (short)max;
        t.names = names.toArray(new String[0]);
        t.translate = translate;
        t.lhs = new short[nRules];
        t.rhssz = new short[nRules];
        t.rhsx = new short[nRules];
        // The right sides are laid out end to end: rhsx gives a rule's start and rhssz its length,
        // so rule 0 is [Goal] at 0 and rule 1 starts at 1.
        ArrayList<Short> all = new ArrayList<Short>();
        for (int r = 0; r < nRules; r++) {
            t.lhs[r] = (short)lhs[r];
            t.rhssz[r] = (short)rhs[r].length;
            t.rhsx[r] = (short)all.size();
            for (int x : rhs[r])
                all.add((short)x);
        }
        t.rhs = new short[all.size()];
        for (int i = 0; i < all.size(); i++)
            t.rhs[i] = all.get(i);
        t.table = new short[max + 1];
        t.valid = new short[max + 1];
        for (int i = 0; i <= max; i++) {
            t.table[i] = (short)table[i];
            t.valid[i] = (short)valid[i];
        }
        t.defred = defred;
        // The first nStates offsets are the action rows; the rest are the goto rows, by
        // nonterminal.
        t.actx = Arrays.copyOf(offsets, nStates);
        t.nextx = Arrays.copyOfRange(offsets, nStates, offsets.length);
        t.defnext = defnext;
        t.actions = ADLExpr::reduce;
        return t;
    }

    private static boolean fits(TreeMap<Integer, Integer> row, int off, int[] valid,
                                HashMap<Integer, Boolean> used) {
        // valid records only the column, so two rows at the same offset would read each other's
        // entries; each offset is used once.
        if (used.containsKey(off))
            return false;
        for (int k : row.keySet()) {
            // Slots past the end count as free, because growth marks them -1.
            if (off + k < valid.length && valid[off + k] != -1)
                return false;
        }
        return true;
    }

    private static void addTerminal(ArrayList<String> names, HashMap<String, Integer> sym,
                                    byte[] translate, String name, String word, int code) {
        // sym maps the grammar word, translate maps the lexer code and names holds the display
        // name, all under the same symbol number.
        sym.put(word, names.size());
        translate[code] = (byte)names.size();
        names.add(name);
    }

    /**
     * The FIRST set of symbols seq[from..]; la is added when all of them can be empty.
     */
    private static long firstOf(int[] seq, int from, long la) {
        long f = 0;
        // A terminal adds itself and stops. A nonterminal adds its FIRST set and stops unless it
        // can be empty. Getting past every symbol adds la, so Decls Decl yields FIRST(Decls) with
        // FIRST(Decl), because Decls can be empty.
        for (int i = from; i < seq.length; i++) {
            if (seq[i] < nTerms)
                return f | (1L << seq[i]);
            f |= first[seq[i] - nTerms];
            if (!nullable[seq[i] - nTerms])
                return f;
        }
        return f | la;
    }

    /**
     * The kernel with every item [B -> . g, b] it implies added.
     */
    private static TreeMap<Integer, Long> closure(TreeMap<Integer, Long> kernel) {
        TreeMap<Integer, Long> c = new TreeMap<Integer, Long>(kernel);
        for (boolean changed = true; changed; ) {
            changed = false;
            // Walks a copy because new items are added to c during the loop, and repeats until no
            // lookahead set grows.
            for (Map.Entry<Integer, Long> e : new ArrayList<Map.Entry<Integer, Long>>(c.entrySet())) {
                int r = e.getKey() >> 8, dot = e.getKey() & 255;
                if (dot >= rhs[r].length || rhs[r][dot] < nTerms)
                    continue;
                // An added item's lookahead is FIRST of what follows the nonterminal, plus this
                // item's own lookahead when that rest can be empty.
                long la = firstOf(rhs[r], dot + 1, e.getValue());
                for (int r2 = 0; r2 < lhs.length; r2++) {
                    if (lhs[r2] != rhs[r][dot])
                        continue;
                    // r2 << 8 is rule r2 with the dot at 0.
                    Long old = c.get(r2 << 8);
                    if (old == null || (old | la) != old) {
                        c.put(r2 << 8, (old == null ? 0 : old) | la);
                        changed = true;
                    }
                }
            }
        }
        return c;
    }

    /**
     * The kernels reached from a state, by the symbol moved over.
     */
    private static TreeMap<Integer, TreeMap<Integer, Long>> successors(TreeMap<Integer, Long> kernel) {
        TreeMap<Integer, TreeMap<Integer, Long>> next = new TreeMap<Integer, TreeMap<Integer, Long>>();
        for (Map.Entry<Integer, Long> e : closure(kernel).entrySet()) {
            int r = e.getKey() >> 8, dot = e.getKey() & 255;
            if (dot < rhs[r].length)
                next.computeIfAbsent(rhs[r][dot], k -> new TreeMap<Integer, Long>())
                    .merge(e.getKey() + 1, e.getValue(), (x, y) -> x | y);
        }
        return next;
    }

    private static String swapCase(String s) {
        StringBuffer buf = new StringBuffer(s);
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            // Every letter's case is flipped, so "_fileVersion" becomes "_FILEvERSION"; the result
            // is used only in symbol names.
            buf.setCharAt(i, Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
        }
        return buf.toString();
    }
}
