package COM.velderia.api.client.parser;

/**
 * base is top minus the rule length plus one, which is top + 1 for an empty rule. Whatever
 * ValueStack[base] holds afterwards becomes the left-hand value, and tval is that slot's previous
 * content. Any other return code lets the reduction proceed normally.
 */
public interface ParserReduceActions {
	/**
	*  This function is passed 6 parameters by the Parser;

	*   * rule,        // rule number of the reduction

	*   * tval,        // value at the base of the reduction

	*   * base,        // parser ValueStack base index

	*   * ValueStack,  // the parser value stack

	*   * top,         // parser ValueStack top index

	*   * parser       // the parser

	* It must return an int, the possible return values being:
	* <ul><li> Parser.ACCEPT    // accept

		*     <li> Parser.ABORT     // abort

		*     <li> Parser.ERROR     // standard syntax error

		*     <li> Parser.CLEARIN   // clear the input

		*     <li> Parser.ERROROK   // clear error state ("no error")

		*     <li> Parser.CLINEROK  // clear input & error

		*     <li> Parser.CLINERR   // clear input & call syntax error
	*     </ul>

	*   *
	*   * The function must capture any needed data from the top values
	*   * on the stack and ``reduce'' them into a value for the stack top.
	*   * A typical code fragment might look like:
	*   *
	*   * case 19:
	*   *   ValueStack[base] = ValueStack[top-1]
	*   * break
	*   *
	**/
	public int reduceActions(int rule, Object tval,int base, Object[] ValueStack, int top, Parser parser);
}
