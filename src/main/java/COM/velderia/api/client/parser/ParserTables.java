package COM.velderia.api.client.parser;

/**
  * An instance of this class represents a set of parsing tables.
  *
  * A <i>Parser</i> is an object that is customized to parse some particular
  * language by associating an instance of this class with it.  The parser
  * will continue to assume the same characteristics for as long as this
  * instance is associated with it.
  *
  * <i>Note: in the data members documented below, token and nonterminal
  * "symbol numbers" are indices into the "names" array.</i>
*/
public class ParserTables
{
/**
  * Number of terminal symbols.  Terminal symbols comprise the set of
  * token types that are returned by the lexical analyzer (Tokenizer).
*/
    public short		num_tokens;
/**
  * Number of nonterminal symbols.
*/
    public short		num_nt;
/**
  * Maximum user token value.  User token values can be any integer
  * value between 1 and max_user_token.  Values larger than max_user_token
  * are likely to cause array index overflows in the parser.  
*/
    public short		max_user_token;
/**
  * Number of grammar rules.  Rule numbers range from 0 to num_rules-1.
*/
    public short		num_rules;
/**
  * Number of parser states
*/
    public short		num_states;
/**
  * Number of size of final state (may be larger than then number
  * of num_states because of the default action table).
  * The final state is located at table[final_state].
*/
    public short		final_state;
/**
  * The class of the objects initially pushed onto the parse stack
  * (in case the parser uses initial-state shifts, if not it may
  * be null).
*/
    public Class		eltclass;
/**
  * Flag to indicate one exists in each location in the table and default
  * action table respectively. If they are not flagged, a default value is
  * used as explained below.
*/
    public short		defflag;

// Size of the parsing table.
    public short table_max;

// Token terminal strings (where applicable). Null otherwise.
    public String		names[];
/**
  * This array maps tokens as they may appear in the result of
  * the scanner's Tokenizer interface into internal token numbers that are
  * used for the internal parsing tables.
  * For any value, <code>v</code>,
  * <code>0&nbsp;&lt;=&nbsp;v&nbsp;&lt;=&nbsp;max_user_token</code>,
  * <code>translate[v]</code> is the internal token index.  A value of
  * 0 signals end-of-input to the parser; any token returned by the scanner
  * that is unrecognized by the parser is mapped to index 0 so that it may
  * be treated as an error condition.
*/
    public byte			translate[]; 
/**
  * This array represents the left-hand sides of the grammar rules.
  * Rule numbers range from 0 to num_rules-1.  Rules are numbered
  * in the same order in which they are given in the .grm file.
  * Nonterminal symbols are numbered sequentially, with the 0th symbol,
  * lhs[0], numbered 0.  Terminal symbols symbols are numbered past
  * the nonterminals, so
  * <code>0&nbsp;&lt;=&nbsp;i&nbsp;&lt;&nbsp;num_nt&nbsp;</code>
  * are nonterminals, and
  * <code>num_nt&nbsp;&lt;&nbsp;i&nbsp;&lt;=&nbsp;num_nt&nbsp;+&nbsp;num_tokens</code>
  * are terminals.
*/
    public short		lhs[];
/**
  * For any rule number k,
  * <code>0&nbsp;&lt;=&nbsp;k&nbsp;&lt;&nbsp;num_rules</code>,
  * the array slice
  * <code>rhs[rhsx[k]...(rhsx[k](+)rhssz[k]-1)]</code>
  * represents the right hand side of the rule, and the
  * array slice
  * <code>actx[rhsx[k]...(rhsx[k](+)rhssz[k]-1)]</code>
  * represents the corresponding actions for this right hand side.
*/
    public short		rhsx[];
/**
  * The total number of symbols on the right hand side of any rule
  * <code>0&nbsp;&lt;=&nbsp;k&nbsp;&lt;&nbsp;num_rules</code> is given
  * by<br><code>rhssz[k]</code>.
*/
    public short		rhssz[];
/**
  * The right-hand symbols of all grammar rules.  When a tree of
  * <i>AwParseTreeNodes</i> is constructed as a result of parsing, the
  * <code>tree_node</code>s are assembled in precisely this order.<br>
  *
  * If there was a conflict in the grammar, this element holds
  * exactly one of the "winners" of the conflict. That is, only one
  * of the competing actions.
*/
    public short		rhs[];
/**
  * The parsing table itself. If defflag, this is a compressed table
  * and cannot be indexed simply because of the obvious information
  * this loses. Use the tokenlookup function.
  * Assume the state is s.
  * If the state has a default action, <code>table[s]</code> is its negative.
  * This is the default token and default reduction.
*/
    public short		table[];
/**
  * Validity markers for the entries of the compressed parsing table.
*/
    public short		valid[];
/**
  * This array represents the default actions for each state.
  *
  * If a state has a default reduction, the rule number for that
  * reduction is <code>defred[state]</code>.
*/
    public short		defred[];

/**
  * [<i>Not a public index.</i>]  If <code>actx[k]</code> is negative,
  * the reduce for sym <code>k</code> is in <code>actions[-actx[k]]</code>;
  * otherwise it is <code>k</code>.  This is appropriate indirection for
  * <code>lookahead</code> tokens that may appear more than once in the
  * same <code>rhs[...]</code> list.
*/
    public short		actx[];

/**
  * If a state has a default goto (on the LHS nonterminal),
  * that goto is in <code>defnext[state]</code>, else <code>-1</code>.
*/
    public short		defnext[];
/**
  * For each state <code>s</code> in the grammar, the list of possible
  * transitions begins at <code>nextx[s]</code>.
*/
    public short		nextx[];

// Reduce actions.
    public ParserReduceActions	actions;

/**
  * Return a new instance of a "node" object used for the parse stack.
  * Subclasses may override this.
*/
    public Object newelt()
    {
	// eltclass may be null for grammars that use no initial-state shifts. Asking such tables for a
	// stack element is a hard Error, not a null return.
	if (this.eltclass == null) {
	    throw new Error("No elt class");
	}
	try {
	    // Class.newInstance needs an accessible no-argument constructor and makes a new object on
	    // every call. Exceptions thrown by that constructor, checked or not, pass through
	    // unwrapped.
	    return this.eltclass.newInstance();
	}
	catch (InstantiationException ex) {
	    // Turned into an Error so newelt needs no throws clause. InstantiationException covers an
	    // abstract class, an interface or no no-argument constructor. Only the exception's text
	    // survives, not its stack trace.
	    throw new Error(ex.toString()); /* pass buck */
	}
	catch (IllegalAccessException ex) {
	    // Same conversion when the class or its constructor is not accessible from this package.
	    throw new Error(ex.toString()); /* pass buck */
	}
    }
}
