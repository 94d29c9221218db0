package COM.velderia.api.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes every character above U+007F as a <code>\\uXXXX</code> escape, so that ADL text can be
 * kept in plain ASCII. Characters are passed straight on to the wrapped writer, which is never
 * flushed or closed unless close_out is set.
 */
public class UnicodeEscapeWriter extends FilterWriter
{
	private boolean close_out;

	public UnicodeEscapeWriter(Writer out, boolean close_out)
	{
		super(out);
		this.close_out = close_out;
	}

	public void write(int c) throws IOException
	{
		if (c < 0x80)
			out.write(c);
		else
			out.write(String.format("\\u%04x", c & 0xffff));
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
			write(cbuf[i]);
	}

	public void write(String str, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
			write(str.charAt(i));
	}

	public void close() throws IOException
	{
		if (close_out)
			out.close();
	}
}
