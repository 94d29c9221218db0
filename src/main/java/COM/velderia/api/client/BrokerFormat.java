package COM.velderia.api.client;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The <code>BrokerFormat</code> class serves to reduce the processing time of
 * formatting a large number of events with the same (composite) format string.
 * <p>
 * An instance of the <code>BrokerFormat</code> object is constructed using a
 * format string. The instance provides a more efficient mechanism for building
 * a series of strings from a large number of events, and it is a light-weight
 * object, not containing references to events and thus has no special cleanup
 * to do.
 * <p>
 * <pre>
 * Usage:
 *    BrokerFormat f = new BrokerFormat ("$id ${text} $loan payment date is ${date}");
 *    // This loads an array of events - not shown here.
 *    for (int e=0; e &lt; theEvents.length; e++) {
 *      System.out.println (f.format (theEvents[e]));
 *    }
 * </pre>
 */
public class BrokerFormat
{
	/**
	 * Replacement mode for references in the formatted strings using the "v"
	 * option (see setFormatMode()).
	 */
	protected static char modeV = '?';

	/**
	 * Mode for formatting dates using BrokerDate or java.util.Date.  Will be
	 * true when setFormatMode() has selected the DateFormat mode.
	 */
	private static boolean javaDateMode = false;

	/**
	 * Number formats indexed by locale.
	 */
	private static HashMap numberFormats = new HashMap();

	/**
	 * Vector of format token (BrokerFormatToken) objects.
	 */
	private Vector /* of format token */ tokens;

	/**
	 * DateFormat instance for date style output.
	 */
	private static DateFormat dateFormat;
	/**
	 * DateFormat instance for date-time style output.
	 */
	private static DateFormat dateTimeFormat;

	/**
	 * Constructs a <code>BrokerFormat</code> object that is used to format the
	 * string for the given event.
	 *
	 * @param format_string The format string to be used in formatting using
	 *    the format() method.
	 */
	public BrokerFormat(String format_string)
	{
		tokens = preparse(format_string);
		if (tokens == null) {
			tokens = new Vector();
		}
	}

	/**
	 * Return the number of tokens for this format.
	 */
	public int getTokenCount()
	{
		return tokens.size();
	}

	/**
	 * Return true if the specified token index is a reference token.
	 */
	public boolean isReferenceToken(int t)
	{
		return ((BrokerFormatToken) tokens.elementAt(t)).isReference();
	}

	/**
	 * Return the value of the specified token.  For reference tokens, this is
	 * the reference name value (e.g. "day" for $day name).
	 */
	public String getTokenValue(int t)
	{
		return ((BrokerFormatToken) tokens.elementAt(t)).getValue();
	}

	/**
	 * Returns the formatted string with no reference to a source event.  This
	 * is used to get a "flattened" format string to make use of bind variables
	 * as described by setFormatMode().
	 */
	public String format()
	{
		return BrokerFormat.assemble(tokens);
	}

	/**
	 * Returns the formatted string.
	 *
	 * @param event The event whose values are supplied in the formatting
	 *    process. Uses the en-US format for floating point and date values.
	 * @return The formatted string.
	 */
	public String format(BrokerEvent event) throws BrokerException
	{
		return BrokerFormat.assemble(event, tokens, Locale.US);
	}

	/**
	 * Returns the formatted string.
	 *
	 * @param event The event whose values are supplied in the formatting
	 *    process.
	 * @param locale Used for floating point and date values.
	 * @return The formatted string.
	 */
	public String format(BrokerEvent event, Locale locale) throws BrokerException
	{
		return BrokerFormat.assemble(event, tokens, locale);
	}

	/**
	 * The setFormatMode() method provides format mode settings for BrokerFormat
	 * output operations.  The following settings are supported:
	 *
	 * <ul>
	 * <li>Option "v" with mode "?" or ":" selects the bind variable expression
	 * that replaces references marked with the :v option: "?" gives a plain
	 * question mark, ":" gives an indexed bind variable such as :v0, :v1.
	 * The default setting of modeV is "?".
	 *
	 * <li>Any other option with mode "BrokerDate" or "DateFormat" selects how
	 * dates are output.  Defaults to BrokerDate mode.
	 * </ul>
	 *
	 * @param format_option The name of the format option to set.
	 * @param mode The value for the format mode.
	 * @return True if the format mode was set.
	 */
	public static boolean setFormatMode(String format_option, String mode)
	{
		if (format_option != null && format_option.equals("v")) {
			if (mode != null && (mode.equals("?") || mode.equals(":"))) {
				modeV = mode.charAt(0);
				return true;
			}
		}
		else if (mode != null && mode.equals("BrokerDate")) {
			javaDateMode = false;
			return true;
		}
		else if (mode != null && mode.equals("DateFormat")) {
			javaDateMode = true;
			if (dateFormat == null) {
				dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
				dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds and returns the formatted string for the given event.
	 *
	 * @param event The event for which the formatted string is to be returned.
	 * @param format_string The format string.
	 * @return The formatted string for the event.
	 */
	public static String format(BrokerEvent event, String format_string)
			throws BrokerException
	{
		return format(event, format_string, Locale.US);
	}

	/**
	 * Builds and returns the formatted string for the given event.
	 *
	 * @param event The event for which the formatted string is to be returned.
	 * @param format_string The format string.
	 * @return The formatted string for the event.
	 */
	public static String format(BrokerEvent event, String format_string, Locale locale)
			throws BrokerException
	{
		return assemble(event, preparse(format_string), locale);
	}

	/**
	 * Pre-parse a format_string and return a token vector. References look
	 * like:
	 *
	 * <pre>
	 *    $Body
	 *    ${Body}
	 *    ${Body:opt}
	 * </pre>
	 */
	public static Vector preparse(String format_string)
	{
		if (format_string == null) {
			return null;
		}

		/* Variable place holder number, starting with 0, used to substitute */
		/* :v0, :v1 or ? bind variable strings for formatting v option. */

		int bindVariableIndex = 0;

		/* Parse the format string. Find and extract ref names (delimited by "$"). */

		Vector result = new Vector();
		int skip = 0;
		int indexOf;
		while ((indexOf = format_string.indexOf('$', skip)) != -1) {
			// a ref name (token) is delimited on the left by '$' -- look for the token
			int p;
			String varName = null; // ref name (field name of the token)
			if (indexOf > 0) {
				// push out literal string between references as token
				if (format_string.charAt(indexOf-1) == '\\') {
					// escaped '$' -- ignore
					skip = indexOf + 1;
					continue;
				}
				result.addElement(new BrokerFormatToken(format_string.substring(0,indexOf),null,false,0));
				// strip off the skipped characters
				format_string = format_string.substring(indexOf);
				skip = 0;
			}
			if (format_string.length() < skip + 2) {
				// not enough characters in the string to contain a ref name
				format_string = "";
				break;
			}
			if (format_string.charAt(1) != '{') {
				// search for a character that isn't allowed in a ref name
				for (p=1; p < format_string.length(); p++) {
					char c = format_string.charAt(p);
					if (('\u0000' <= c && c <= '9')
							|| (';' <= c && c <= '@')
							|| ('[' <= c && c <= '^')
							|| c == '`'
							|| ('{' <= c && c <= '\u009F')) {
						// illegal, use the token up to this point
						break;
					}
				}
				// get the token
				varName = format_string.substring(1,p);
				// strip off the token
				if (p < format_string.length()) {
					format_string = format_string.substring(p);
				} else {
					format_string = "";
				}
			} else {
				// bracketed ref name
				p = format_string.indexOf('}',2); // find closing brace
				if (p == -1) {
					p = format_string.length();
				}
				varName = format_string.substring(2,p);
				if (p < format_string.length() - 1) {
					format_string = format_string.substring(p + 1);
				}
				else {
					format_string = "";
				}
			}
			//-- Separate out the :<options> string, if any.
			int colon = varName.indexOf(':');
			String formatOption = null;
			if (colon != -1) {
				formatOption = varName.substring(colon +1);
				varName = varName.substring(0, colon);
			}
			BrokerFormatToken token = new BrokerFormatToken(varName,formatOption,true, bindVariableIndex);
			if (token.getBindVariable() != null) {
				bindVariableIndex++;
			}
			result.addElement(token);
			skip = 0;
		}
		if (format_string.length() > 0) {
			result.addElement(new BrokerFormatToken(format_string,null,false,0));
		}

		return result;
	}

	/**
	 * Builds and returns a formatted string given a preparsed token vector that
	 * results from a preparse() operation. This method formats using US locale.
	 *
	 * @param event The event from which the formatted string is to be returned.
	 * @param tokens A vector of format token (BrokerFormatToken) objects. It is
	 *    the result of calling preparse() with the format string.
	 * @return String The formatted string for the event.
	 */
	public static String assemble(BrokerEvent event, Vector tokens)
			throws BrokerException
	{
		return assemble(event, tokens, Locale.US);
	}

	/**
	 * Builds and returns a formatted string given a preparsed token vector that
	 * results from a preparse() operation.
	 *
	 * @param event The event from which the formatted string is to be returned.
	 * @param tokens A vector of format token (BrokerFormatToken) objects. It is
	 *    the result of calling preparse() with the format string.
	 * @return String The formatted string for the event.
	 */
	public static String assemble(BrokerEvent event, Vector tokens, Locale locale)
			throws BrokerException
	{
		StringBuffer st = new StringBuffer();
		for (int t=0; t < tokens.size(); t++) {
			BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
			if (token.isReference()) {
				st.append(BrokerFormat.appendEventString(event, token, locale));
			}
			else {
				// plain text
				st.append(token.getValue());
			}
		}
		return st.toString();
	}

	/**
	 * Builds and returns a formatted string given a preparsed token vector that
	 * results from a preparse() operation, without any event.  References
	 * with a bind variable are replaced by it; other references give an empty
	 * value.
	 *
	 * @param tokens A vector of format token (BrokerFormatToken) objects. It is
	 *    the result of calling preparse() with the format string.
	 * @return The formatted string for the tokens.
	 */
	public static String assemble(Vector tokens)
	{
		StringBuffer st = new StringBuffer();
		for (int t=0; t < tokens.size(); t++) {
			BrokerFormatToken token = (BrokerFormatToken) tokens.elementAt(t);
			if (token.isReference()) {
				try {
					st.append (BrokerFormat.appendEventString(null, token, Locale.US));
				}
				catch (BrokerException e) {
					// no action
				}
			}
			else {
				// plain text
				st.append(token.getValue());
			}
		}
		return st.toString();
	}

	/**
	 * Returns the reference name of the token at the given index if that token
	 * has a bind variable, otherwise null.
	 *
	 * @param index Index of the token.
	 * @param place_holder_name Receives the bind variable (e.g. "?" or ":v0")
	 *    of the token. May be null in which case it is ignored.
	 * @return The reference name of the bound token, or null.
	 */
	public String formatBindVariable(int index, StringBuffer place_holder_name)
	{
		return ((BrokerFormatToken) tokens.elementAt(index)).formatBindVariable(place_holder_name);
	}

	/**
	 * Utility method for building the string value of a ref name taken from
	 * an event.
	 *
	 * @param event The event holding the value. If null, or if the field is
	 *    not set, an empty value (or "0" for numeric tokens) is used.
	 * @param token The BrokerFormatToken object with the useful information
	 * @param locale Locale used for floating point and date values.
	 * @return The string representation of the field referred to by the ref
	 *    name.
	 */
	private static String appendEventString (BrokerEvent event, BrokerFormatToken token, Locale locale)
			throws BrokerException
	{
		if (token.getBindVariable() != null) {
			return token.getBindVariable();
		}

		StringBuffer st = new StringBuffer();
		if (event == null) {
			BrokerFormat.append(st, "", token);
			return st.toString();
		}

		String fieldName = token.getValue();
		if (!event.isFieldSet (fieldName)) {
			if (token.numeric) {
				BrokerFormat.append (st, "0", token);
			} else {
				BrokerFormat.append (st, "", token);
			}
		} else {
			switch (event.getFieldType (fieldName)) {
			case 1: // byte
				BrokerFormat.append (st, String.valueOf(event.getByteField(fieldName)), token);
				break;
			case 2: // short
				BrokerFormat.append (st, String.valueOf(event.getShortField(fieldName)), token);
				break;
			case 4: // integer
				BrokerFormat.append (st, String.valueOf(event.getIntegerField(fieldName)), token);
				break;
			case 8: // long
				BrokerFormat.append (st, String.valueOf(event.getLongField(fieldName)), token);
				break;
			case 20: // float
				if (locale.equals(Locale.US)) {
					BrokerFormat.append (st, String.valueOf(event.getFloatField(fieldName)), token);
				}
				else {
					BrokerFormat.append (st, getNumberFormat(locale).format(event.getFloatField(fieldName)), token);
				}
				break;
			case 24: // double
				if (locale.equals(Locale.US)) {
					BrokerFormat.append (st, String.valueOf(event.getDoubleField(fieldName)),token);
				}
				else {
					BrokerFormat.append (st, getNumberFormat(locale).format(event.getDoubleField(fieldName)),token);
				}
				break;
			case 33: // boolean
				BrokerFormat.append (st, String.valueOf(event.getBooleanField(fieldName)),token);
				break;
			case 40: // date
				{
					BrokerDate vdate = event.getDateField (fieldName);
					if (token.numeric) {
						BrokerFormat.append (st, String.valueOf(vdate.getJavaDate().getTime()), token);
					} else {
						if (javaDateMode) {
							if (vdate.is_date_and_time) {
								BrokerFormat.append (st, dateTimeFormat.format(vdate.getJavaDate()), token);
							}
							else {
								BrokerFormat.append (st, dateFormat.format(vdate.getJavaDate()), token);
							}
						}
						else {
							BrokerFormat.append (st, vdate.toString(locale), token);
						}
					}
				}
				break;
			case 49: // char
				{
					char vchar = event.getCharField (fieldName);
					if (token.numeric) {
						BrokerFormat.append (st, String.valueOf((int)vchar), token);
					} else {
						if (vchar != 0) {
							BrokerFormat.append (st, String.valueOf(vchar), token);
						} else {
							BrokerFormat.append (st, "", token);
						}
					}
				}
				break;
			case 50: // unicode char
				{
					char vchar = event.getUCCharField (fieldName);
					if (token.numeric) {
						BrokerFormat.append (st, String.valueOf((int)vchar), token);
					} else {
						if (vchar != 0) {
							BrokerFormat.append (st, String.valueOf(vchar), token);
						} else {
							BrokerFormat.append (st, "", token);
						}
					}
				}
				break;
			case 65: // string
				{
					String value = event.getStringField (fieldName);
					if (token.numeric) {
						if (value.length() < 1) {
							BrokerFormat.append (st, "0", token);
						} else {
							int p;
							for (p=0; p < value.length(); p++)
							{
								char c = value.charAt(p);
								if (!Character.isDigit(c) && (c != '.' && c != '+' && c != '-' && c != 'E' && c != 'e')) {
									break;
								}
							}
							BrokerFormat.appendQuote(st, token);
							if (p < value.length()) {
								BrokerFormat.appendFill (st, value.substring(0,p), token.minLength);
							} else {
								// entire value is numeric
								BrokerFormat.appendFill (st, value, token.minLength);
							}
							BrokerFormat.appendQuote(st, token);
						}
					} else {
						BrokerFormat.append (st, value, token);
					}
				}
				break;
			case 66: // unicode string
				{
					String value = event.getUCStringField (fieldName);
					if (token.numeric) {
						if (value.length() < 1) {
							BrokerFormat.append (st, "0", token);
						} else {
							int p;
							for (p=0; p < value.length(); p++)
							{
								char c = value.charAt(p);
								if (!Character.isDigit(c) && (c != '.' && c != '+' && c != '-' && c != 'E' && c != 'e')) {
									break;
								}
							}
							BrokerFormat.appendQuote(st, token);
							if (p < value.length()) {
								BrokerFormat.appendFill (st, value.substring(0,p), token.minLength);
							} else {
								// entire value is numeric
								BrokerFormat.appendFill (st, value, token.minLength);
							}
							BrokerFormat.appendQuote(st, token);
						}
					} else {
						BrokerFormat.append (st, value, token);
					}
				}
				break;
			default:
				throw new BrokerInvalidTypeException(7332, 1328, event.getFieldType (fieldName));
			}
		}
		return st.toString();
	}

	/**
	 * Appends the quote mark used by the token's quote properties: a single
	 * quote for single or SQL quoting, else a double quote for double quoting.
	 */
	private static StringBuffer appendQuote(StringBuffer st, BrokerFormatToken token)
	{
		if (token.singleQuote || token.sqlQuote) {
			st.append('\'');
		}
		else if (token.doubleQuote) {
			st.append('"');
		}
		return st;
	}

	/**
	 * Appends the given value to the given buffer, quoting it according to the
	 * setting of single quote, double quote, and SQL quote properties of given
	 * token.  With single quoting, single quotes in the value are prefixed
	 * with a backslash; with SQL quoting they are repeated.  Otherwise, with
	 * double quoting, double quotes and backslashes are prefixed with a
	 * backslash.
	 *
	 * @param st The string buffer to append to.
	 * @param value The value to append.
	 * @param token The ref name token.
	 */
	private static void append(StringBuffer st, String value, BrokerFormatToken token)
	{
		if (token.singleQuote || token.doubleQuote || token.sqlQuote) {
			// escape quote chars in value
			if ((token.singleQuote || token.sqlQuote) && value.indexOf('\'') != -1) {
				//-- Use backslash escape for single quotes, else SQL repeat quote.
				StringBuffer v = new StringBuffer(value);
				int p = 0;
				while (p < v.length()) {
					if (v.charAt(p) == '\'') {
						if (token.singleQuote) {
							v.insert(p, '\\');
						}
						else {
							v.insert(p, '\'');
						}
						p += 2;
					}
					else {
						p++;
					}
				}
				value = v.toString();
			}
			else if (token.doubleQuote && (value.indexOf('"') != -1 || value.indexOf('\\') != -1)) {
				StringBuffer v = new StringBuffer(value);
				int p = 0;
				while (p < v.length()) {
					if (v.charAt(p) == '"' || v.charAt(p) == '\\') {
						v.insert(p, '\\');
						p += 2;
					}
					else {
						p++;
					}
				}
				value = v.toString();
			}
			BrokerFormat.appendQuote(st, token);
			BrokerFormat.appendFill (st, value, token.minLength);
			BrokerFormat.appendQuote(st, token);
		}
		else {
			BrokerFormat.appendFill (st, value, token.minLength);
		}
	}

	/**
	 * Appends the given value to the given buffer, then pads the right-hand end
	 * of the buffer with spaces if the length of the value is less than the
	 * defined minimum length of the word.
	 *
	 * @param st The string buffer to append to.
	 * @param value The value to append.
	 * @param minLength The minimum length to fill the value out to.
	 */
	private static void appendFill (StringBuffer st, String value, int minLength)
	{
		st.append(value);
		if (minLength > 0 && value.length() < minLength) {
			for (int i=value.length(); i < minLength; i++) {
				st.append(' ');
			}
		}
	}

	/**
	 * Returns cached number format object for given locale.
	 */
	static NumberFormat getNumberFormat(Locale locale)
	{
		NumberFormat numberFormat = (NumberFormat) numberFormats.get(locale);
		if (numberFormat == null) {
			numberFormat = NumberFormat.getInstance(locale);
			numberFormats.put(locale, numberFormat);
		}
		return numberFormat;
	}
} // class BrokerFormat
