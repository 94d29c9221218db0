package COM.velderia.api.client;

/**
 * Format token data structure for BrokerFormat.
 */
public class BrokerFormatToken
{
	/** Name of the reference to use, e.g. "means" for $means, or plain text. */
	private String value;

	/**
	 * Is the data represented by this token a reference? Otherwise it is a
	 * plain text string and is not a reference for replacement from an event.
	 */
	private boolean isReference;

	/**
	 * Format options applying to this token.  Option characters are:
	 * - 'c' - Output numeric value.
	 * - 'd' - Use double quotes.
	 * - 'q' - Use SQL quotes (single quotes, repeated inside the value).
	 * - 's' - Use single quotes.
	 * - 'v' - Replace references with bind variables, that is, '?' or ':vn'
	 *     strings where 'n' is a placeholder number.
	 * Leading digits give a minimum field width; shorter values are padded
	 * with spaces on the right.
	 */
	protected boolean singleQuote;
	protected boolean doubleQuote;
	protected boolean sqlQuote;

	/** SQL bind variable in form :v0, :v1, if modeV = ':', or '?' */
	private String bindVariable;

	protected boolean numeric;

	/** Minimum field width; values are padded with spaces up to it. */
	protected int minLength;

	/**
	 * Construct a token for tokenlist.
	 *
	 * @param isReference True if token is a ref name, such as "MKT_MEANS"
	 *    when built from preparse of $MKT_MEANS.
	 */
	public BrokerFormatToken(String valueIn, String formatOption, boolean isReference, int bindVariableIndex)
	{
		// valueIn must be non-null, since the escape scan below calls indexOf on it.
		this.value = valueIn;

		//-- Remove escape characters (backslashes) from the token value.
		int skip = 0;
		int indexOf;
		// Each backslash is removed and the character after it is kept literally. skip then moves
		// past that kept character, so an escaped backslash survives. Example: a, two backslashes,
		// b becomes a, one backslash, b.
		while ((indexOf = value.indexOf('\\',skip)) != -1) {
			if (indexOf >= value.length()-1) {
				// trailing \ has no following char, so drop it
				value = value.substring(0, indexOf);
				break;
			}
			else if (indexOf == 0) {
				value = value.substring(1);
			}
			else {
				value = value.substring(0, indexOf) + value.substring(indexOf +1);
			}
			skip = indexOf +1;
		}

		if (formatOption != null) {
			// Option letters are matched anywhere and in any order. For example, "10sc" sets width
			// 10, single quotes and numeric output.
			this.numeric      = (formatOption.indexOf('c') != -1);
			this.singleQuote  = (formatOption.indexOf('s') != -1);
			this.doubleQuote  = (formatOption.indexOf('d') != -1);
			this.sqlQuote     = (formatOption.indexOf('q') != -1);

			if (formatOption.indexOf('v') != -1) {
				// modeV is read when the token is built, so changing the mode later does not
				// affect tokens already parsed.
				if (BrokerFormat.modeV == ':') {
					// preparse passes the count of earlier bind tokens, so the placeholders come
					// out as :v0, :v1 and so on, in order.
					this.bindVariable = ":v" + bindVariableIndex;
				} else {
					this.bindVariable = "?";
				}
			}

			//-- Leading digits of the options give the minimum field width.
			minLength = 0;
			if (formatOption.length() > 0 && Character.isDigit(formatOption.charAt(0))) {
				int p;
				for (p=1; p < formatOption.length() && Character.isDigit(formatOption.charAt(p)); p++) {
					// find end of digits
				}
				try {
					// Only the leading run of digits counts; digits after a letter are ignored. A
					// run too large for an int fails to parse and leaves minLength at 0.
					minLength = Integer.parseInt(formatOption.substring(0, p));
				} catch (Exception e) {
					//-- conversion did not work, so just don't convert
				}
			}
		}
		else {
			// Without options the token is unquoted, non-numeric and unpadded, and it has no bind
			// variable.
			this.numeric     = false;
			this.singleQuote = false;
			this.doubleQuote = false;
			this.sqlQuote    = false;
			this.minLength   = 0;
		}
		this.isReference = isReference;
	}

	/**
	 * Return the value of the token.
	 */
	public String getValue()
	{
		return this.value;
	}

	/**
	 * Returns true if token is a reference (to an event field) rather than a
	 * plain text string.
	 */
	public boolean isReference()
	{
		return this.isReference;
	}

	/**
	 * Get the bind variable value used in building query strings with BrokerFormat.
	 */
	protected String getBindVariable()
	{
		return this.bindVariable;
	}

	/**
	 * Returns the value of a bind variable token, or null if the token has no
	 * bind variable. If placeHolder is given, the bind variable, e.g. "?" or
	 * ":v21", is appended to it.
	 *
	 * @param placeHolder Receives the name of the bind variable.
	 * @return The value of the token, or null.
	 */
	protected String formatBindVariable(StringBuffer placeHolder)
	{
		if (bindVariable != null) {
			if (placeHolder != null) {
				placeHolder.append(bindVariable);
			}
			// Returns the reference name, not the placeholder; the placeholder goes only into
			// placeHolder.
			return getValue();
		}
		return null;
	}
}
