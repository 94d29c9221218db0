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
		this(unpack(code, offset, len));
	}

	private static String unpack(byte[] code, int offset, int len) throws RegexpException
	{
		if (code == null || offset < 0 || len < 0 || offset + len > code.length)
			throw new RegexpException("packed regular expression out of range");
		return new String(code, offset, len, StandardCharsets.UTF_8);
	}

	/**
	 * Searches subject from start for the first match; the pattern need not cover the whole
	 * string (anchor it with ^ and $ for that).
	 */
	boolean exec(String subject, int start) throws RegexpException
	{
		if (subject == null || start < 0 || start > subject.length())
			throw new RegexpException("no subject at offset " + start);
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
