package COM.velderia.api.client;

import java.util.Base64;

/**
 * The packed (wire) form of a NativeEvent. It describes itself, so an event unpacks without its
 * type definition. Everything is big-endian:
 * <pre>
 *   int32   MAGIC
 *   int64   event id
 *   name    event type name
 *   int32   byte length of the envelope struct that follows
 *   struct  envelope ("_env")
 *   struct  body
 *
 *   name    := uint16 n, then n ISO-8859-1 bytes; with bit 0x8000 set, (n &amp; 0x7fff) UTF-16 chars
 *   struct  := int32 field count, then per field: name, int16 type code, value
 *   value   := 1 byte | 2 short | 4 int | 8 long | 20 float bits | 24 double bits | 33 byte 0/1
 *            | 40 date | 49 one 8-bit char ('?' above 0xFF) | 50 one UTF-16 char
 *            | 65 int32 length (-1 for null), 8-bit chars (BrokerEvent.stringToANSI)
 *            | 66 int32 length (-1 for null), UTF-16 chars
 *            | 130, 0x7fff struct
 *            | 129 int16 element type, int32 rank, seq
 *   date    := byte 0 for null or 1, then int64 BrokerDate.getPacked()
 *   seq     := int16 element type, int32 length, the elements; an element of type 129, 130 or
 *              0x7fff is a byte 0 (null) or 1 followed by a seq, or by a name and a struct
 * </pre>
 * The envelope can be read and patched in place (setEnvelopeAgePacked) without the body.
 */
public class NativePacker
{
	/**
	 * "BEV1": marks the data as a packed event of this layout.
	 */
	static final int MAGIC = 0x42455631;

	/**
	 * Size of the magic word and the event id; shorter data cannot be an event.
	 */
	private static final int HEADER = 12;

	//------------------------------------------------------------------------
	// PUBLIC ENTRY POINTS
	//------------------------------------------------------------------------

	/**
	 * Packs the event into buf and returns the number of bytes. A null buf only counts them, so
	 * callers size the buffer with a first call and fill it with a second.
	 */
	static int packEvent(byte[] buf, NativeEvent event) throws BrokerException
	{
		if (event == null)
			throw new BrokerNullParameterException(6466, 1400, "event");
		Out out = new Out(buf);
		try {
			out.putInt(MAGIC);
			out.putLong(event.getEventId());
			out.putName(event.getEventTypeName() == null ? "" : event.getEventTypeName());
			int env_len = out.pos;
			out.putInt(0);
			putStruct(out, event.getEnvelope());
			out.patchInt(env_len, out.pos - env_len - 4);
			putStruct(out, event.getBody());
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new BrokerOutOfRangeException(6467, 1420);
		}
		return out.pos;
	}

	/**
	 * Rebuilds the event from its packed form. Malformed data fails with a corrupt data error.
	 */
	static NativeEvent unpackEvent(byte[] data) throws BrokerException
	{
		In in = openEvent(data);
		NativeEvent event = new NativeEvent(in.type_name);
		event.setEventId(in.event_id);
		event.setEnvelope(getStruct(in, "_env"));
		event.setBody(getStruct(in, ""));
		if (in.pos != data.length)
			throw new BrokerCorruptDataException(6468, 1080);
		return event;
	}

	/**
	 * The packed form as Base64 text.
	 */
	static String packEventAsString(NativeEvent event) throws BrokerException
	{
		byte[] data = new byte[packEvent(null, event)];
		packEvent(data, event);
		return Base64.getEncoder().encodeToString(data);
	}

	static NativeEvent unpackEventFromString(String st) throws BrokerException
	{
		if (st == null)
			throw new BrokerNullParameterException(6469, 1400, "bin_string");
		try {
			return unpackEvent(Base64.getDecoder().decode(st));
		} catch (IllegalArgumentException ex) {
			throw new BrokerCorruptDataException(6470, 1080);
		}
	}

	/**
	 * True when the envelope of the packed event holds the named top-level field.
	 */
	static boolean isEnvelopeFieldFound(String name, byte[] data) throws BrokerException
	{
		return findEnvelopeField(name, data) != null;
	}

	/**
	 * The value of the named top-level envelope field (a String for string fields, a wrapper for
	 * basic types, a NativeStruct or NativeSequence), or null when the field is absent.
	 */
	static Object getEnvelopeFieldValue(String name, byte[] data) throws BrokerException
	{
		In in = findEnvelopeField(name, data);
		return (in == null) ? null : getField(in, name, in.field_type).value;
	}

	/**
	 * Overwrites the int field _env.age of the packed event in place. The packed size cannot
	 * change, so an event packed without that field fails with field not found.
	 */
	static void setEnvelopeAgePacked(byte[] data, int age) throws BrokerException
	{
		In in = findEnvelopeField("age", data);
		if (in == null || in.field_type != BrokerTypeDef.FIELD_TYPE_INT)
			throw new BrokerFieldNotFoundException(6471, 1090, "_env.age");
		new Out(data).patchInt(in.pos, age);
	}

	//------------------------------------------------------------------------
	// PACKING
	//------------------------------------------------------------------------

	/**
	 * Writes big-endian values at pos; with no buffer it only advances pos.
	 */
	private static final class Out
	{
		final byte[] buf;
		int pos;

		Out(byte[] buf)
		{
			this.buf = buf;
		}

		void put(int v)
		{
			if (buf != null)
				buf[pos] = (byte) v;
			pos++;
		}

		void putShort(int v)
		{
			put(v >> 8);
			put(v);
		}

		void putInt(int v)
		{
			putShort(v >> 16);
			putShort(v);
		}

		void putLong(long v)
		{
			putInt((int) (v >> 32));
			putInt((int) v);
		}

		void patchInt(int at, int v)
		{
			int save = pos;
			pos = at;
			putInt(v);
			pos = save;
		}

		void putName(String name)
		{
			int len = name.length();
			boolean wide = false;
			for (int i = 0; i < len && !wide; i++)
				wide = name.charAt(i) > 0xff;
			putShort(wide ? (len | 0x8000) : len);
			for (int i = 0; i < len; i++) {
				if (wide)
					putShort(name.charAt(i));
				else
					put(name.charAt(i));
			}
		}

		/**
		 * 8-bit string: characters above 0xFF travel as \\uXXXX escapes.
		 */
		void putString8(String s)
		{
			if (s == null) {
				putInt(-1);
				return;
			}
			s = BrokerEvent.stringToANSI(s);
			putInt(s.length());
			for (int i = 0; i < s.length(); i++)
				put(s.charAt(i));
		}

		void putString16(String s)
		{
			if (s == null) {
				putInt(-1);
				return;
			}
			putInt(s.length());
			for (int i = 0; i < s.length(); i++)
				putShort(s.charAt(i));
		}

		void putDate(BrokerDate d)
		{
			if (d == null) {
				put(0);
				putLong(0);
			} else {
				put(1);
				putLong(d.getPacked());
			}
		}
	}

	private static void putStruct(Out out, NativeStruct struct) throws BrokerException
	{
		out.putInt(struct.getFieldCount());
		for (NativeFieldIterator it = struct.getIterator(); it.hasNext(); ) {
			NativeField field = it.next();
			out.putName(field.name == null ? "" : field.name);
			out.putShort(field.type);
			if (field.isStructOrEvent()) {
				putStruct(out, (NativeStruct) field);
			} else if (field.isSequence()) {
				out.putShort(field.getElementType(null));
				out.putInt(((NativeSequenceField) field).getRank());
				putSequence(out, (NativeSequence) field.value, field.name);
			} else {
				putValue(out, field.type, field.value, field.name);
			}
		}
	}

	private static void putValue(Out out, short type, Object value, String name)
		throws BrokerException
	{
		if (value == null && type != BrokerTypeDef.FIELD_TYPE_DATE
				&& type != BrokerTypeDef.FIELD_TYPE_STRING
				&& type != BrokerTypeDef.FIELD_TYPE_UNICODE_STRING)
			throw new BrokerNullParameterException(6472, 1402, name);
		switch (type) {
		case BrokerTypeDef.FIELD_TYPE_BYTE:
			out.put(((Byte) value).byteValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_SHORT:
			out.putShort(((Short) value).shortValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_INT:
			out.putInt(((Integer) value).intValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_LONG:
			out.putLong(((Long) value).longValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_FLOAT:
			out.putInt(Float.floatToIntBits(((Float) value).floatValue()));
			break;
		case BrokerTypeDef.FIELD_TYPE_DOUBLE:
			out.putLong(Double.doubleToLongBits(((Double) value).doubleValue()));
			break;
		case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
			out.put(((Boolean) value).booleanValue() ? 1 : 0);
			break;
		case BrokerTypeDef.FIELD_TYPE_DATE:
			out.putDate((BrokerDate) value);
			break;
		case BrokerTypeDef.FIELD_TYPE_CHAR:
			char c = ((Character) value).charValue();
			out.put(c > 0xff ? '?' : c);
			break;
		case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
			out.putShort(((Character) value).charValue());
			break;
		case BrokerTypeDef.FIELD_TYPE_STRING:
			out.putString8((String) value);
			break;
		case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
			out.putString16((String) value);
			break;
		default:
			throw new BrokerInvalidTypeException(6473, 1326, type);
		}
	}

	private static void putSequence(Out out, NativeSequence seq, String name)
		throws BrokerException
	{
		short type = seq.getElementType();
		int len = seq.getLength();
		out.putShort(type);
		out.putInt(len);
		for (int i = 0; i < len; i++) {
			Object elem = seq.getElement(i);
			if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || type == BrokerTypeDef.FIELD_TYPE_STRUCT
					|| type == BrokerTypeDef.FIELD_TYPE_EVENT) {
				out.put(elem == null ? 0 : 1);
				if (elem == null)
					continue;
				if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
					putSequence(out, (NativeSequence) elem, name);
				} else {
					NativeStruct struct = (NativeStruct) elem;
					out.putName(struct.name == null ? "" : struct.name);
					putStruct(out, struct);
				}
			} else {
				putValue(out, type, elem, name);
			}
		}
	}

	//------------------------------------------------------------------------
	// UNPACKING
	//------------------------------------------------------------------------

	/**
	 * Reads big-endian values at pos. Reading past the end is reported as corrupt data.
	 */
	private static final class In
	{
		final byte[] buf;
		int pos;
		long event_id;
		String type_name;
		short field_type;

		In(byte[] buf)
		{
			this.buf = buf;
		}

		private void need(int n) throws BrokerException
		{
			if (n < 0 || n > buf.length - pos)
				throw new BrokerCorruptDataException(6474, 1080);
		}

		int get() throws BrokerException
		{
			need(1);
			return buf[pos++];
		}

		int getShort() throws BrokerException
		{
			need(2);
			int v = (buf[pos] << 8) | (buf[pos + 1] & 0xff);
			pos += 2;
			return v;
		}

		int getInt() throws BrokerException
		{
			return (getShort() << 16) | (getShort() & 0xffff);
		}

		long getLong() throws BrokerException
		{
			return ((long) getInt() << 32) | (getInt() & 0xffffffffL);
		}

		int getCount() throws BrokerException
		{
			int n = getInt();
			need(n);
			return n;
		}

		String getName() throws BrokerException
		{
			int n = getShort() & 0xffff;
			boolean wide = (n & 0x8000) != 0;
			n &= 0x7fff;
			need(wide ? 2 * n : n);
			char[] chars = new char[n];
			for (int i = 0; i < n; i++)
				chars[i] = (char) (wide ? getShort() : (get() & 0xff));
			return new String(chars);
		}

		String getString8() throws BrokerException
		{
			int n = getInt();
			if (n == -1)
				return null;
			need(n);
			String s = new String(buf, pos, n, java.nio.charset.StandardCharsets.ISO_8859_1);
			pos += n;
			return BrokerEvent.stringFromANSI(s);
		}

		String getString16() throws BrokerException
		{
			int n = getInt();
			if (n == -1)
				return null;
			need(n < 0 ? n : 2 * n);
			char[] chars = new char[n];
			for (int i = 0; i < n; i++)
				chars[i] = (char) getShort();
			return new String(chars);
		}

		BrokerDate getDate() throws BrokerException
		{
			int flag = get();
			long packed = getLong();
			if (flag == 0)
				return null;
			try {
				return new BrokerDate(packed);
			} catch (IllegalArgumentException ex) {
				throw new BrokerCorruptDataException(6482, 1080);
			}
		}
	}

	/**
	 * Checks the header and reads it; pos is left at the envelope length word.
	 */
	private static In openEvent(byte[] data) throws BrokerException
	{
		if (data == null)
			throw new BrokerNullParameterException(6475, 1400, "data");
		In in = new In(data);
		if (data.length < HEADER || in.getInt() != MAGIC)
			throw new BrokerCorruptDataException(6476, 1080);
		in.event_id = in.getLong();
		in.type_name = in.getName();
		int env_len = in.getInt();
		in.need(env_len);
		return in;
	}

	/**
	 * Walks the top-level envelope fields. When name is found, pos is left at its value and
	 * field_type holds its type code; otherwise null is returned.
	 */
	private static In findEnvelopeField(String name, byte[] data) throws BrokerException
	{
		In in = openEvent(data);
		int count = in.getCount();
		for (int i = 0; i < count; i++) {
			String field_name = in.getName();
			in.field_type = (short) in.getShort();
			if (field_name.equals(name))
				return in;
			getValue(in, field_name, in.field_type);
		}
		return null;
	}

	private static NativeStruct getStruct(In in, String name) throws BrokerException
	{
		int count = in.getCount();
		NativeStruct struct = new NativeStruct(name, count, packHints(name));
		for (int i = 0; i < count; i++) {
			String field_name = in.getName();
			NativeField field = getField(in, field_name, (short) in.getShort());
			if (struct.isFieldSet(field_name))
				throw new BrokerCorruptDataException(6477, 1080);
			struct.setField(field);
		}
		return struct;
	}

	private static NativeField getField(In in, String name, short type) throws BrokerException
	{
		if (type == BrokerTypeDef.FIELD_TYPE_STRUCT || type == BrokerTypeDef.FIELD_TYPE_EVENT) {
			NativeStruct struct = getStruct(in, name);
			struct.type = type;
			return struct;
		}
		if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
			short elem_type = (short) in.getShort();
			int rank = in.getInt();
			NativeSequenceField field
				= new NativeSequenceField(name, elem_type, rank, packHints(name));
			field.value = getSequence(in, name);
			return field;
		}
		return new NativeField(name, type, getValue(in, name, type), packHints(name));
	}

	private static Object getValue(In in, String name, short type) throws BrokerException
	{
		switch (type) {
		case BrokerTypeDef.FIELD_TYPE_BYTE:
			return new Byte((byte) in.get());
		case BrokerTypeDef.FIELD_TYPE_SHORT:
			return new Short((short) in.getShort());
		case BrokerTypeDef.FIELD_TYPE_INT:
			return new Integer(in.getInt());
		case BrokerTypeDef.FIELD_TYPE_LONG:
			return new Long(in.getLong());
		case BrokerTypeDef.FIELD_TYPE_FLOAT:
			return new Float(Float.intBitsToFloat(in.getInt()));
		case BrokerTypeDef.FIELD_TYPE_DOUBLE:
			return new Double(Double.longBitsToDouble(in.getLong()));
		case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
			return Boolean.valueOf(in.get() != 0);
		case BrokerTypeDef.FIELD_TYPE_DATE:
			return in.getDate();
		case BrokerTypeDef.FIELD_TYPE_CHAR:
			return new Character((char) (in.get() & 0xff));
		case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
			return new Character((char) in.getShort());
		case BrokerTypeDef.FIELD_TYPE_STRING:
			return in.getString8();
		case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
			return in.getString16();
		case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
		case BrokerTypeDef.FIELD_TYPE_STRUCT:
		case BrokerTypeDef.FIELD_TYPE_EVENT:
			return getField(in, name, type).value;
		}
		throw new BrokerCorruptDataException(6478, 1080);
	}

	private static NativeSequence getSequence(In in, String name) throws BrokerException
	{
		short type = (short) in.getShort();
		int len = in.getCount();
		NativeSequence seq = new NativeSequence(type, len, name);
		for (int i = 0; i < len; i++) {
			Object elem;
			if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE || type == BrokerTypeDef.FIELD_TYPE_STRUCT
					|| type == BrokerTypeDef.FIELD_TYPE_EVENT) {
				if (in.get() == 0)
					continue;
				if (type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
					elem = getSequence(in, name);
				} else {
					elem = getStruct(in, in.getName());
				}
			} else if (type == BrokerTypeDef.FIELD_TYPE_UNKNOWN) {
				throw new BrokerCorruptDataException(6479, 1080);
			} else {
				elem = getValue(in, name, type);
			}
			seq.setElement(i, elem);
		}
		return seq;
	}

	/**
	 * Names whose characters all fit in 8 bits carry PACK_HINT_NAME_IS_STRING8.
	 */
	private static short packHints(String name)
	{
		for (int i = 0; i < name.length(); i++)
			if (name.charAt(i) > 0xff)
				return 0;
		return NativeField.PACK_HINT_NAME_IS_STRING8;
	}
}
