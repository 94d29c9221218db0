package COM.velderia.api.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;

/**
 * Helpers shared by the whole library: the text codec of command lines, the name and string
 * checks, the envelope write switch and the indenting used by the toString methods. An instance
 * wraps one packed event (the NativePacker format) for validation and printing.
 */
public class BrokerPacked
{
	/**
	 * Line separator for toString output. Callers choose the resource keys ending in _CR when it
	 * is not "\n".
	 */
	static final String newline = System.getProperty("line.separator", "\n");

	private static final String INDENT = "    ";

	/**
	 * Names longer than this are refused; names holding a character above 0xFF are limited to
	 * MAX_UNICODE_NAME characters instead.
	 */
	private static final int MAX_ANSI_NAME = 255;
	private static final int MAX_UNICODE_NAME = 42;

	/**
	 * The envelope switch is kept per thread, so a thread that opens it for its own envelope
	 * writes never opens it for another thread.
	 */
	private static final ThreadLocal allow_set_envelope = new ThreadLocal();

	/**
	 * Lower-case reserved words from the RESERVED_WORDS bundle entry, read on first use.
	 */
	private static String[] reserved_words;

	/**
	 * The unpacked event this instance wraps.
	 */
	private NativeEvent event;

	//------------------------------------------------------------------------
	// INSTANCE FORM
	//------------------------------------------------------------------------

	/**
	 * Wraps a packed event as made by BrokerEvent.toBinData. The bytes are unpacked at once, so
	 * malformed data fails here.
	 */
	BrokerPacked(byte[] packed_event) throws BrokerException
	{
		if (packed_event == null)
			throw new BrokerNullParameterException(6450, 1400, "data");
		event = NativePacker.unpackEvent(packed_event);
	}

	/**
	 * Starts an empty event of the given type, to be filled with setField. num_fields is the
	 * expected number of body fields.
	 */
	BrokerPacked(String event_type_name, int num_fields) throws BrokerException
	{
		if (event_type_name == null)
			throw new BrokerNullParameterException(6451, 1400, "event_type_name");
		validateEventTypeName(event_type_name);
		event = new NativeEvent(event_type_name, num_fields);
	}

	/**
	 * Sets a field by its full name (for example "a.b[2].c") with the given type code.
	 */
	void setField(String field_name, short type, Object value) throws BrokerException
	{
		if (field_name == null)
			throw new BrokerNullParameterException(6452, 1400, "field_name");
		event.setField(field_name, type, value, true);
	}

	/**
	 * Checks the body fields against the type definition. Validation NONE checks nothing. OPEN
	 * lets fields that the definition does not know pass. FULL refuses them (1091). Fields the
	 * definition knows must have its type (1114), sequences its element type (1115).
	 */
	void validate(BrokerTypeDef def) throws BrokerException
	{
		if (def == null)
			return;
		int validation = def.getValidationType();
		if (validation == BrokerTypeDef.VALIDATION_NONE)
			return;
		validateStruct(def, event.getBody(), null, validation == BrokerTypeDef.VALIDATION_FULL);
	}

	private static void validateStruct(BrokerTypeDef def, NativeStruct struct, String path,
			boolean full) throws BrokerException
	{
		for (NativeFieldIterator it = struct.getIterator(); it.hasNext(); ) {
			NativeField field = it.next();
			String name = (path == null) ? field.name : path + "." + field.name;
			BrokerTypeDef fdef;
			try {
				fdef = def.getFieldDef(field.name);
			} catch (BrokerFieldNotFoundException ex) {
				if (full)
					throw new BrokerFieldNotFoundException(6453, 1091, name);
				continue;
			}
			short def_type = fdef.getFieldType((String) null);
			if (field.isStructOrEvent()) {
				if (def_type != BrokerTypeDef.FIELD_TYPE_STRUCT
						&& def_type != BrokerTypeDef.FIELD_TYPE_EVENT)
					throw new BrokerFieldTypeMismatchException(6454, 1114, name, def_type);
				validateStruct(fdef, (NativeStruct) field, name, full);
			} else if (field.isSequence()) {
				if (def_type != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
					throw new BrokerFieldTypeMismatchException(6455, 1114, name, def_type);
				validateSequence(fdef.getFieldDef("[0]"), (NativeSequence) field.value, name, full);
			} else if (def_type != field.type) {
				throw new BrokerFieldTypeMismatchException(6456, 1114, name, def_type);
			}
		}
	}

	/**
	 * elem_def describes the elements of seq. Nested sequences go one level down; struct elements
	 * are checked field by field.
	 */
	private static void validateSequence(BrokerTypeDef elem_def, NativeSequence seq, String name,
			boolean full) throws BrokerException
	{
		short def_type = elem_def.getFieldType((String) null);
		short type = seq.getElementType();
		boolean structs = (type == BrokerTypeDef.FIELD_TYPE_STRUCT
				|| type == BrokerTypeDef.FIELD_TYPE_EVENT);
		if (type != def_type && !(structs && (def_type == BrokerTypeDef.FIELD_TYPE_STRUCT
				|| def_type == BrokerTypeDef.FIELD_TYPE_EVENT)))
			throw new BrokerFieldTypeMismatchException(6457, 1115, name, def_type);
		if (type != BrokerTypeDef.FIELD_TYPE_SEQUENCE && !structs)
			return;
		for (int i = 0; i < seq.getLength(); i++) {
			Object elem = seq.getElement(i);
			if (elem == null)
				continue;
			if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE)
				validateSequence(elem_def.getFieldDef("[0]"), (NativeSequence) elem, name + "[" + i + "]", full);
			else
				validateStruct(elem_def, (NativeStruct) elem, name + "[" + i + "]", full);
		}
	}

	/**
	 * Appends the event as ADL text in the layout of NativeFormat, with values that the ADL reader
	 * reads back to equal values (see appendValue). With a definition the event must match it, or
	 * the conversion fails with 1121.
	 */
	void eventToString(BrokerTypeDef def, int indent_level, Locale locale, StringBuffer buf)
			throws BrokerException
	{
		if (def != null) {
			try {
				validate(def);
			} catch (BrokerException ex) {
				throw new BrokerFieldTypeMismatchException(6458, 1121);
			}
		}
		if (locale == null)
			locale = Locale.getDefault();
		preIndentString(buf, indent_level);
		buf.append("event ").append(event.getEventTypeName()).append(" {\n");
		for (NativeFieldIterator it = event.getBodyIterator(); it.hasNext(); )
			appendField(buf, it.next(), indent_level, locale);
		if (event.getEnvelope().getFieldCount() > 0)
			appendField(buf, event.getEnvelope(), indent_level, locale);
		buf.append("};");
	}

	/**
	 * Appends one "type name = value;" line at indent_level + 1, with NativeFormat's type and name
	 * text.
	 */
	private static void appendField(StringBuffer buf, NativeField field, int indent_level,
			Locale locale) throws BrokerException
	{
		NativeFormat.appendType(buf, field, locale, indent_level + 1, true);
		NativeFormat.appendName(buf, field, indent_level + 1);
		buf.append(" = ");
		appendValue(buf, field, indent_level + 1);
		buf.append(";\n");
	}

	/**
	 * Appends a value as NativeFormat does, except: floats and doubles in their shortest exact
	 * form without grouping, dates as quoted BrokerDate text (which BrokerDate(String) parses),
	 * chars and strings escaped as FileLexer decodes them.
	 */
	private static void appendValue(StringBuffer buf, NativeField field, int indent)
			throws BrokerException
	{
		switch (field.type) {
		case BrokerTypeDef.FIELD_TYPE_BYTE: case BrokerTypeDef.FIELD_TYPE_SHORT:
		case BrokerTypeDef.FIELD_TYPE_INT: case BrokerTypeDef.FIELD_TYPE_LONG:
		case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
			buf.append(field.value);
			break;
		case BrokerTypeDef.FIELD_TYPE_FLOAT:
			// The reader narrows a double to float; a float text that would not come back through
			// the double is written as the double.
			float f = ((Number) field.value).floatValue();
			String st = Float.toString(f);
			buf.append((float) Double.parseDouble(st) == f ? st : Double.toString(f));
			break;
		case BrokerTypeDef.FIELD_TYPE_DOUBLE:
			buf.append(((Number) field.value).doubleValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_DATE:
			buf.append('"').append(field.value).append('"');
			break;
		case BrokerTypeDef.FIELD_TYPE_CHAR: case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
			char c = ((Character) field.value).charValue();
			buf.append('\'');
			if (c == '\'')
				buf.append('\\');
			appendEscaped(buf, String.valueOf(c));
			buf.append('\'');
			break;
		case BrokerTypeDef.FIELD_TYPE_STRING: case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
			buf.append('"');
			appendEscaped(buf, (String) field.value);
			buf.append('"');
			break;
		case BrokerTypeDef.FIELD_TYPE_STRUCT: case BrokerTypeDef.FIELD_TYPE_EVENT:
			buf.append("{\n");
			for (NativeFieldIterator it = ((NativeStruct) field).getIterator(); it.hasNext(); ) {
				NativeField child = it.next();
				preIndentString(buf, indent + 1);
				buf.append(child.name).append(" = ");
				appendValue(buf, child, indent + 1);
				buf.append(";\n");
			}
			preIndentString(buf, indent);
			buf.append('}');
			break;
		case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
			buf.append("{\n");
			preIndentString(buf, indent + 1);
			appendSequence(buf, (NativeSequence) field.value, indent + 1);
			buf.append('\n');
			preIndentString(buf, indent);
			buf.append('}');
			break;
		}
	}

	/**
	 * Appends the elements as NativeFormat does: primitives joined by ", ", sub-sequences and
	 * structs by ",\n" and the indent, a missing sub-sequence as "{ }".
	 */
	private static void appendSequence(StringBuffer buf, NativeSequence seq, int indent)
			throws BrokerException
	{
		short type = seq.getElementType();
		boolean structs = (type == BrokerTypeDef.FIELD_TYPE_STRUCT
				|| type == BrokerTypeDef.FIELD_TYPE_EVENT);
		NativeField element = new NativeField();
		for (int i = 0; i < seq.getLength(); i++) {
			Object elem = seq.getElement(i);
			if (i > 0 && (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || structs)) {
				buf.append(",\n");
				preIndentString(buf, indent);
			} else if (i > 0) {
				buf.append(", ");
			}
			if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE && elem == null) {
				buf.append("{ }");
			} else if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
				boolean deep = ((NativeSequence) elem).getElementType() == BrokerTypeDef.FIELD_TYPE_SEQUENCE;
				buf.append("{ ");
				if (deep)
					preIndentString(buf.append('\n'), indent + 1);
				appendSequence(buf, (NativeSequence) elem, indent + 1);
				if (deep)
					preIndentString(buf.append('\n'), indent);
				buf.append(" }");
			} else if (structs && (elem == null || ((NativeStruct) elem).getFieldCount() == 0)) {
				preIndentString(buf.append("{\n"), indent);
				buf.append('}');
			} else if (structs) {
				appendValue(buf, (NativeStruct) elem, indent);
			} else {
				element.type = type;
				element.value = elem;
				appendValue(buf, element, indent + 1);
			}
		}
	}

	//------------------------------------------------------------------------
	// COMMAND LINE TEXT
	//------------------------------------------------------------------------

	/**
	 * Number of bytes putAString writes for s: one per character, plus five for each character
	 * that has to be written as a \\uXXXX escape (see BrokerEvent.stringToANSI).
	 */
	static int lengthOfAString(String s)
	{
		return BrokerEvent.stringToANSI(s).length();
	}

	/**
	 * Writes s at offset as 8-bit text: characters above 0xFF become \\uXXXX, and a literal
	 * backslash-u is doubled, so BrokerEvent.stringFromANSI restores the text. No length or
	 * terminator is added. Returns the offset after the last byte written.
	 */
	static int putAString(String s, byte[] buf, int offset)
	{
		String st = BrokerEvent.stringToANSI(s);
		int len = st.length();
		for (int i = 0; i < len; i++)
			buf[offset++] = (byte) st.charAt(i);
		return offset;
	}

	/**
	 * Reads the 8-bit text buf[start..end) as it was written; \\u escapes are kept for
	 * stringFromANSI.
	 */
	static String getAString(byte[] buf, int start, int end)
	{
		if (buf == null || end <= start)
			return "";
		return new String(buf, start, Math.min(end, buf.length) - start,
				java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * Writes exactly one byte per character (the low eight bits), with nothing escaped. Returns
	 * the offset after the last byte written.
	 */
	static int putADataString(String s, byte[] buf, int offset)
	{
		int len = s.length();
		for (int i = 0; i < len; i++)
			buf[offset++] = (byte) s.charAt(i);
		return offset;
	}

	//------------------------------------------------------------------------
	// NAME AND STRING CHECKS
	//------------------------------------------------------------------------

	/**
	 * True when s holds no control characters (below 0x20, 0x7F to 0x9F). Spaces pass.
	 */
	static boolean isPrintable(String s)
	{
		if (s == null)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < ' ' || (c >= 0x7f && c <= 0x9f))
				return false;
		}
		return true;
	}

	/**
	 * True when s is printable and holds no spaces.
	 */
	static boolean isFreeOfSpaces(String s)
	{
		return isPrintable(s) && s.indexOf(' ') < 0;
	}

	static boolean isUnderscore(char c)
	{
		return c == '_';
	}

	/**
	 * Alphanumerics, underscores and characters above U+009F.
	 */
	private static boolean isNameChar(char c)
	{
		return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
			|| c == '_' || c > 0x9f;
	}

	/**
	 * The length rule of names: 1 to 255 characters, or 1 to 42 when one is above 0xFF.
	 */
	private static boolean hasValidLength(String s)
	{
		int len = s.length();
		if (len < 1)
			return false;
		for (int i = 0; i < len; i++)
			if (s.charAt(i) > 0xff)
				return len <= MAX_UNICODE_NAME;
		return len <= MAX_ANSI_NAME;
	}

	/**
	 * True when name passes validateEventTypeName. A trailing '*' (a wildcard such as "A::*") is
	 * checked as a letter, as BrokerFilter does.
	 */
	static boolean isValidEventString(String name)
	{
		if (name == null)
			return false;
		int len = name.length();
		if (len > 0 && name.charAt(len - 1) == '*')
			name = name.substring(0, len - 1) + 'A';
		return eventTypeNameError(name) == 0;
	}

	/**
	 * Infoset names follow the length rule and take only alphanumerics, underscores and
	 * characters above U+009F, so no colons (1276).
	 */
	static boolean isValidInfosetString(String name)
	{
		if (name == null || !hasValidLength(name))
			return false;
		for (int i = 0; i < name.length(); i++)
			if (!isNameChar(name.charAt(i)))
				return false;
		return true;
	}

	/**
	 * True for the type and modifier words of the RESERVED_WORDS bundle entry.
	 */
	static boolean isReservedWord(String word)
	{
		if (word == null)
			return false;
		String[] words = reserved_words;
		if (words == null) {
			words = BrokerMessages.reserved_words;
			try {
				if (BrokerException._rb != null)
					words = BrokerException._rb.getStringArray("RESERVED_WORDS");
			} catch (MissingResourceException ex) {
				// keep the built-in list
			} catch (ClassCastException ex) {
				// keep the built-in list
			}
			reserved_words = words;
		}
		for (int i = 0; i < words.length; i++)
			if (words[i].equals(word))
				return true;
		return false;
	}

	/**
	 * Returns the minor code of the first rule the name breaks, or 0: 1273 length, 1270 invalid
	 * character, 1271 a ':' or ':::', 1275 an empty part, 1272 a part starting with a digit or
	 * '_', 1274 a reserved part.
	 */
	private static int eventTypeNameError(String name)
	{
		if (!hasValidLength(name))
			return 1273;
		int len = name.length();
		for (int i = 0; i < len; i++) {
			char c = name.charAt(i);
			if (c != ':' && !isNameChar(c))
				return 1270;
		}
		int start = 0;
		while (true) {
			int end = name.indexOf(':', start);
			if (end < 0)
				end = len;
			else if (end + 1 >= len || name.charAt(end + 1) != ':'
					|| (end + 2 < len && name.charAt(end + 2) == ':'))
				return 1271;
			if (end == start)
				return 1275;
			char first = name.charAt(start);
			if (Character.isDigit(first) || isUnderscore(first))
				return 1272;
			if (isReservedWord(name.substring(start, end)))
				return 1274;
			if (end == len)
				return 0;
			start = end + 2;
		}
	}

	/**
	 * Throws BrokerInvalidEventTypeNameException with the code of the rule the name breaks.
	 */
	static void validateEventTypeName(String name) throws BrokerException
	{
		if (name == null)
			throw new BrokerNullParameterException(6459, 1400, "event_type_name");
		int minor = eventTypeNameError(name);
		if (minor != 0)
			throw new BrokerInvalidEventTypeNameException(6460, minor, name);
	}

	/**
	 * Checks one field name (no dots or indices): 1284 empty, 1286 length, 1285 a leading digit
	 * or '_', 1283 an invalid character, 1287 a reserved word.
	 */
	static void validateFieldName(String name) throws BrokerException
	{
		if (name == null || name.length() == 0)
			throw new BrokerInvalidFieldNameException(6461, 1284);
		if (!hasValidLength(name))
			throw new BrokerInvalidFieldNameException(6462, 1286, name);
		if (Character.isDigit(name.charAt(0)) || isUnderscore(name.charAt(0)))
			throw new BrokerInvalidFieldNameException(6463, 1285, name);
		for (int i = 0; i < name.length(); i++)
			if (!isNameChar(name.charAt(i)))
				throw new BrokerInvalidFieldNameException(6464, 1283, name);
		if (isReservedWord(name))
			throw new BrokerInvalidFieldNameException(6465, 1287, name);
	}

	//------------------------------------------------------------------------
	// ENVELOPE SWITCH
	//------------------------------------------------------------------------

	/**
	 * Allows or forbids setting broker-owned envelope fields on this thread. Returns the previous
	 * setting so that callers can restore it.
	 */
	static boolean allowSetEnvelope(boolean allow)
	{
		boolean old = getAllowSetEnvelope();
		allow_set_envelope.set(allow ? Boolean.TRUE : Boolean.FALSE);
		return old;
	}

	static boolean getAllowSetEnvelope()
	{
		return Boolean.TRUE.equals(allow_set_envelope.get());
	}

	//------------------------------------------------------------------------
	// TEXT HELPERS
	//------------------------------------------------------------------------

	/**
	 * Appends a newline, then four spaces per level.
	 */
	static void indentString(StringBuffer buf, int indent_level)
	{
		buf.append(newline);
		preIndentString(buf, indent_level);
	}

	/**
	 * Appends four spaces per level, without a newline.
	 */
	static void preIndentString(StringBuffer buf, int indent_level)
	{
		for (int i = 0; i < indent_level; i++)
			buf.append(INDENT);
	}

	/**
	 * Appends s for use between double quotes: backslash and quote get a backslash, line breaks
	 * and tabs become \n, \r and \t, other control characters \\uXXXX. A null s appends nothing.
	 */
	static void appendEscaped(StringBuffer buf, String s)
	{
		if (s == null)
			return;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': buf.append("\\\\"); break;
			case '"': buf.append("\\\""); break;
			case '\n': buf.append("\\n"); break;
			case '\r': buf.append("\\r"); break;
			case '\t': buf.append("\\t"); break;
			default:
				if (c < ' ' || (c >= 0x7f && c <= 0x9f)) {
					String hex = Integer.toHexString(c);
					buf.append("\\u0000", 0, 6 - hex.length()).append(hex);
				} else
					buf.append(c);
			}
		}
	}

	//------------------------------------------------------------------------
	// FIELD NAME TOKENIZER
	//------------------------------------------------------------------------

	/**
	 * Splits a field name such as "a.b[2].c" into names and the single-character delimiters '.',
	 * '[' and ']', each a token of its own (the tokens of StringTokenizer(name, ".[]", true)).
	 */
	static class FastTokenizer
	{
		private final String st;
		private int pos;

		FastTokenizer(String field_name)
		{
			st = field_name;
			pos = 0;
		}

		boolean hasMoreTokens()
		{
			return pos < st.length();
		}

		String nextToken()
		{
			int len = st.length();
			if (pos >= len)
				throw new NoSuchElementException();
			int start = pos;
			if (isDelimiter(st.charAt(pos))) {
				pos++;
			} else {
				while (pos < len && !isDelimiter(st.charAt(pos)))
					pos++;
			}
			return st.substring(start, pos);
		}

		private static boolean isDelimiter(char c)
		{
			return c == '.' || c == '[' || c == ']';
		}
	}
}
