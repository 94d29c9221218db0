package COM.velderia.api.client;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression for the filter's match operator and regexpMatch. The matching is
 * done by java.util.regex. The packed form, which BrokerFilter keeps inside its code, is the
 * pattern text in UTF-8, so Regexp(byte[], int, int) rebuilds the same expression.
 */
class Regexp
{
	private Pattern pattern;
	private byte[] packed;

	Regexp(String expr) throws RegexpException
	{
		if (expr == null)
			throw new RegexpException("no regular expression");
		try {
			pattern = Pattern.compile(expr);
		} catch (PatternSyntaxException ex) {
			throw new RegexpException(ex.getDescription() + " (index " + ex.getIndex() + ")");
		}
		packed = expr.getBytes(StandardCharsets.UTF_8);
	}

	Regexp(byte[] code, int offset, int len) throws RegexpException
	{
		this(new String(code, offset, len, StandardCharsets.UTF_8));
	}

	/**
	 * Searches subject from start for the first match; the pattern need not cover the whole
	 * string (anchor it with ^ and $ for that).
	 */
	boolean exec(String subject, int start) throws RegexpException
	{
		return pattern.matcher(subject).find(start);
	}

	int getPackedLength()
	{
		return packed.length;
	}

	void getPacked(byte[] dest, int offset)
	{
		System.arraycopy(packed, 0, dest, offset, packed.length);
	}
}
