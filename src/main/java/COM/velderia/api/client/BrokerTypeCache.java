package COM.velderia.api.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.TreeSet;

/**
 * The cache of type definitions of one client (one broker session), and the parser of the type
 * codes that {@link BrokerTypeDef#getCodeInternal} writes and the broker sends:
 * <pre>
 *   basic:      o h i l f d b t c uc s us  (byte short int long float double boolean date
 *               char unicode_char string unicode_string)
 *   sequence:   S{elem}
 *   top type:   E~name{version}~f1{code},f2{code}   R~name~...   ~...  (anonymous struct)
 *   reference:  R~name  E~name{version}  with the body in the trailer ";R~name~..."
 *   anonymous:  R~~f1{code},...   E~{version}~...
 * </pre>
 * A named type without a body is an unfilled placeholder; the client loads it when a field
 * inside it is asked for (see BrokerTypeDef.getFieldDefWorker).
 */
class BrokerTypeCache {

	// type and label texts of the message bundle
	static String BOOLEAN_STRING = text("TYPE_BOOLEAN", null);
	static String BYTE_STRING = text("TYPE_BYTE", null);
	static String CHAR_STRING = text("TYPE_CHAR", null);
	static String DATE_STRING = text("TYPE_DATE", null);
	static String DOUBLE_STRING = text("TYPE_DOUBLE", null);
	static String FLOAT_STRING = text("TYPE_FLOAT", null);
	static String INT_STRING = text("TYPE_INT", null);
	static String LONG_STRING = text("TYPE_LONG", null);
	static String SEQUENCE_STRING = text("TYPE_SEQUENCE", null);
	static String SHORT_STRING = text("TYPE_SHORT", null);
	static String STRING_STRING = text("TYPE_STRING", null);
	static String STRUCT_STRING = text("TYPE_STRUCT", null);
	static String UNICODE_CHAR_STRING = text("TYPE_UNICODE_CHAR", null);
	static String UNICODE_STRING_STRING = text("TYPE_UNICODE_STRING", null);
	static String UNKNOWN_STRING = text("TYPE_UNKNOWN", null);
	static String UNNAMED_STRING = text("TYPE_UNNAMED", null);
	static String EVENT_TYPE_STRING = text("TYPE_EVENT_TYPE", null);
	static String DESCRIPTION_STRING = text("DESCRIPTION_STRING", null);
	static String STORAGE_TYPE_STRING = text("STORAGE_TYPE_STRING", null);
	static String TIME_TO_LIVE_STRING = text("TIME_TO_LIVE_STRING", null);
	// the bundle has no validation texts; these are the ADL words
	static String VALIDATION_TYPE_STRING = text("VALIDATION_TYPE_STRING", "validationType");
	private static final String[] storage_strings = { text("STORAGE_VOLATILE", null),
		text("STORAGE_PERSISTENT", null), text("STORAGE_GUARANTEED", null) };
	private static final String[] validation_strings = { text("VALIDATION_FULL", "Full"),
		text("VALIDATION_OPEN", "Open"), text("VALIDATION_NONE", "None") };

	/**
	 * The shared basic type definitions in type-code order; [0] (byte) is the placeholder of a
	 * new field, [12] is the unknown type, which cannot be set as a field type.
	 */
	static BrokerTypeDef[] basic_types = {
		basic(BYTE_STRING, BrokerTypeDef.FIELD_TYPE_BYTE),
		basic(SHORT_STRING, BrokerTypeDef.FIELD_TYPE_SHORT),
		basic(INT_STRING, BrokerTypeDef.FIELD_TYPE_INT),
		basic(LONG_STRING, BrokerTypeDef.FIELD_TYPE_LONG),
		basic(FLOAT_STRING, BrokerTypeDef.FIELD_TYPE_FLOAT),
		basic(DOUBLE_STRING, BrokerTypeDef.FIELD_TYPE_DOUBLE),
		basic(BOOLEAN_STRING, BrokerTypeDef.FIELD_TYPE_BOOLEAN),
		basic(DATE_STRING, BrokerTypeDef.FIELD_TYPE_DATE),
		basic(CHAR_STRING, BrokerTypeDef.FIELD_TYPE_CHAR),
		basic(UNICODE_CHAR_STRING, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR),
		basic(STRING_STRING, BrokerTypeDef.FIELD_TYPE_STRING),
		basic(UNICODE_STRING_STRING, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING),
		basic(UNKNOWN_STRING, BrokerTypeDef.FIELD_TYPE_UNKNOWN)
	};
	// type code letters, parallel to basic_types[0..11]
	private static final String[] basic_codes = { "o", "h", "i", "l", "f", "d", "b", "t", "c", "uc", "s", "us" };

	/**
	 * The envelope (_env) of every event: the fields of BrokerBasicEnvelope, and route, pubLabel,
	 * log_host and log_broker, which the broker sets (log_host/log_broker are the wire names
	 * BrokerClient clears before a resend; logHost/logBroker are the BrokerBasicEnvelope names).
	 */
	private static final String ENVELOPE_CODE = "~appSeqn{i},appLastSeqn{i},destId{us},"
		+ "errorRequestsTo{us},errorsTo{us},pubId{us},replyTo{us},tag{i},transactionId{us},"
		+ "trackId{us},activation{us},businessContext{us},age{i},appPassword{us},appUsername{us},"
		+ "connectionIntegrity{us},enqueueTime{t},maxResults{i},pubDistinguishedName{us},"
		+ "pubNetAddr{S{o}},pubSeqn{l},recvTime{t},startResult{i},signature{S{o}},"
		+ "signatureType{us},transformState{us},flags{i},logHost{us},logBroker{us},"
		+ "log_host{us},log_broker{us},is_WireTags{S{o}},is_WireFormatVersion{i},locale{us},"
		+ "runLevel{i},uuid{us},eventTraceInfo{us},route{S{us}},pubLabel{S{h}}";
	private static BrokerTypeDef envelope_def;

	// one cache per client; the key null holds the cache of client-less definitions
	private static final IdentityHashMap caches = new IdentityHashMap();

	private final BrokerClient client;
	private final HashMap types = new HashMap();		// type name -> BrokerTypeDef
	private boolean deleted;
	private String territory_name;
	private boolean territory_known;

	private BrokerTypeCache(BrokerClient client) {
		this.client = client;
	}

	private static String text(String key, String def) {
		try {
			if (BrokerException._rb != null)
				return BrokerException._rb.getString(key);
		} catch (MissingResourceException ex) {
			// not in the locale's bundle: the base bundle below
		}
		try {
			return new BrokerMessages().getString(key);
		} catch (MissingResourceException ex) {
			return def;
		}
	}

	private static BrokerTypeDef basic(String name, short type) {
		return new BrokerTypeDef(null, name, 0, type, true);
	}

	/**
	 * Returns the cache of the client, creating it on first use. A null client gets the shared
	 * cache of client-less definitions.
	 * @exception BrokerException the client is disconnected
	 */
	static BrokerTypeCache getTypeCache(BrokerClient client) throws BrokerException {
		// a disconnected client has deleted its cache; a new one would never be deleted. A client
		// whose connection is down for an automatic reconnect is still connected.
		if (client != null && !client.connected)
			throw new BrokerInvalidTypeCacheException(7650, 1340);
		synchronized (caches) {
			BrokerTypeCache cache = (BrokerTypeCache) caches.get(client);
			if (cache == null) {
				cache = new BrokerTypeCache(client);
				caches.put(client, cache);
			}
			return cache;
		}
	}

	/**
	 * Returns the cache of the client if it has one, else null.
	 */
	static BrokerTypeCache getTypeCacheInternal(BrokerClient client) {
		synchronized (caches) {
			return (BrokerTypeCache) caches.get(client);
		}
	}

	/**
	 * Returns the shared definition of the event envelope (_env), an anonymous struct.
	 */
	static synchronized BrokerTypeDef getEnvelopeDef() throws BrokerException {
		if (envelope_def == null)
			envelope_def = makeTypeDefEntry(ENVELOPE_CODE, null, new BrokerTypeDef[0]);
		return envelope_def;
	}

	/**
	 * Builds a definition from a type code.
	 * @param cache the cache the named types go to, or null for definitions of their own
	 * @param known named definitions that references without a body in the code resolve to
	 */
	static BrokerTypeDef makeTypeDefEntry(String code, BrokerTypeCache cache, BrokerTypeDef[] known)
			throws BrokerException {
		if (code == null)
			throw new BrokerNullParameterException(7651, 1400, "code");
		Parser parser = new Parser(code, cache, known);
		boolean done = false;
		try {
			BrokerTypeDef def = parser.parse();
			done = true;
			return def;
		} finally {
			if (!done)
				parser.unfill();
		}
	}

	static String storageTypeToString(int storage_type) {
		if (storage_type < BrokerTypeDef.STORAGE_MIN || storage_type > BrokerTypeDef.STORAGE_MAX)
			return UNKNOWN_STRING;
		return storage_strings[storage_type - BrokerTypeDef.STORAGE_MIN];
	}

	static String validationTypeToString(int validation_type) {
		if (validation_type < BrokerTypeDef.VALIDATION_MIN || validation_type > BrokerTypeDef.VALIDATION_MAX)
			return UNKNOWN_STRING;
		return validation_strings[validation_type - BrokerTypeDef.VALIDATION_MIN];
	}

	/**
	 * Drops the cache: it leaves the client and forgets its definitions. Definitions already
	 * handed out stay usable.
	 */
	void delete() {
		synchronized (caches) {
			if (caches.get(client) == this)
				caches.remove(client);
		}
		synchronized (this) {
			types.clear();
			deleted = true;
		}
	}

	BrokerClient getClient() {
		return client;
	}

	String getBrokerHost() {
		return client == null ? null : client.getBrokerHost();
	}

	int getBrokerPort() {
		return client == null ? -1 : client.getBrokerPort();
	}

	String getBrokerName() {
		try {
			return client == null ? null : client.getBrokerName();
		} catch (BrokerException ex) {
			return null;
		}
	}

	/**
	 * Returns the territory of the broker, asked once; null if none or it cannot be asked.
	 */
	synchronized String getTerritoryName() {
		if (!territory_known && client != null) {
			try {
				territory_name = client.getTerritoryName();
				territory_known = true;
			} catch (BrokerException ex) {
				return null;
			}
		}
		return territory_name;
	}

	/**
	 * "Cache for broker@host:port" followed by the cached type names, one a line.
	 */
	synchronized String cacheToString() {
		StringBuffer buf = new StringBuffer(text("CACHE_STRING", "Cache for "));
		if (client != null)
			buf.append(getBrokerName()).append('@').append(getBrokerHost()).append(':').append(getBrokerPort());
		for (Iterator it = new TreeSet(types.keySet()).iterator(); it.hasNext(); ) {
			BrokerPacked.indentString(buf, 1);
			buf.append(it.next());
		}
		return buf.toString();
	}

	private void checkDeleted() throws BrokerException {
		if (deleted)
			throw new BrokerInvalidTypeCacheException(7652, 1340);
	}

	/**
	 * Returns the cached, filled definition of a type (taking a reference on it), or null when the
	 * cache does not hold it; the client then loads it from the broker.
	 */
	synchronized BrokerTypeDef getTypeDef(String type_name) throws BrokerException {
		checkDeleted();
		if (type_name == null)
			throw new BrokerNullParameterException(7653, 1400, "type_name");
		if (type_name.length() == 0)
			throw new BrokerInvalidTypeDefException(7654, 1354);
		BrokerTypeDef def = (BrokerTypeDef) types.get(type_name);
		if (def == null || !def.getFilled())
			return null;
		def.reference();
		return def;
	}

	/**
	 * Returns the cached definition of a type, filled or not, without a reference; null if none.
	 */
	synchronized BrokerTypeDef internalGetTypeDef(String type_name) {
		return (BrokerTypeDef) types.get(type_name);
	}

	/**
	 * Creates an empty event or struct type of the name in the cache, or returns the shared
	 * definition of a basic type (or a new sequence) for other type codes.
	 */
	BrokerTypeDef newTypeDef(String type_name, short type) throws BrokerException {
		checkDeleted();
		if (type != BrokerTypeDef.FIELD_TYPE_EVENT && type != BrokerTypeDef.FIELD_TYPE_STRUCT)
			return BrokerTypeDef.makeOrGetTypeDef(this, type, null);
		if (type_name == null)
			throw new BrokerNullParameterException(7655, 1400, "type_name");
		BrokerPacked.validateEventTypeName(type_name);
		BrokerTypeDef def = new BrokerTypeDef(this, type_name, 0, type);
		addTypeDef(def);
		return def;
	}

	/**
	 * Builds a definition from a type code; its named types go into this cache.
	 */
	BrokerTypeDef newTypeDefFromCode(String code) throws BrokerException {
		checkDeleted();
		BrokerTypeDef def = makeTypeDefEntry(code, this, null);
		short type = def.getFieldTypeInternal(null);
		if ((type == BrokerTypeDef.FIELD_TYPE_EVENT || type == BrokerTypeDef.FIELD_TYPE_STRUCT) &&
				def.getTypeName() == null)
			throw new BrokerInvalidTypeDefException(7656, 1353);
		return def;
	}

	/**
	 * Builds an event type from a type code and the properties the broker sent with it.
	 */
	BrokerTypeDef newTypeDefFromCode(String code, int storage_type, int validation_type, int ttl,
			String description) throws BrokerException {
		BrokerTypeDef def = newTypeDefFromCode(code);
		if (def.getFieldTypeInternal(null) == BrokerTypeDef.FIELD_TYPE_EVENT) {
			def.setStorageTypeInternal(storage_type);
			def.setValidationTypeInternal(validation_type);
			def.setTimeToLiveInternal(ttl);
			def.setDescriptionInternal(description == null ? "" : description);
			def.dirty = false;
		}
		return def;
	}

	/**
	 * Puts a named definition into the cache, replacing the entry of that name.
	 */
	synchronized void addTypeDef(BrokerTypeDef def) {
		if (!deleted && def.type_name != null)
			types.put(def.type_name, def);
	}

	/**
	 * Takes a definition out of the cache if it is the one cached under its name.
	 */
	synchronized void removeTypeDef(BrokerTypeDef def) {
		if (def.type_name != null && types.get(def.type_name) == def)
			types.remove(def.type_name);
	}

	/**
	 * One parse of a type code. Every named type with a body in the code gets its definition
	 * before the fields are read, so references to it (also from itself) find it; an unfilled
	 * placeholder of that name in the cache is filled instead, so that its users see the fields.
	 */
	private static class Parser {
		private final String code;
		private final BrokerTypeCache cache;
		private final BrokerTypeDef[] known;
		private final HashMap local = new HashMap();		// name -> definition in this parse
		private final ArrayList filling = new ArrayList();	// cached placeholders filled in this parse
		private String part;								// the code part being read
		private int pos;

		Parser(String code, BrokerTypeCache cache, BrokerTypeDef[] known) {
			this.code = code;
			this.cache = cache;
			this.known = (known == null) ? new BrokerTypeDef[0] : known;
		}

		private BrokerException error() {
			return new BrokerFormatException(7657, 1185);
		}

		private void unfill() {
			for (int i = 0; i < filling.size(); i++)
				((BrokerTypeDef) filling.get(i)).setFilled(false);
		}

		BrokerTypeDef parse() throws BrokerException {
			// names and field names hold no ';', so it only separates the trailer definitions
			String[] parts = code.split(";", -1);
			BrokerTypeDef[] bodies = new BrokerTypeDef[parts.length];
			int[] starts = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				part = parts[i];
				pos = 0;
				if (i == 0 && !part.startsWith("~") && !isHeader())
					continue;
				BrokerTypeDef def = (i == 0 && part.startsWith("~"))
					? new BrokerTypeDef(cache, null, 0, BrokerTypeDef.FIELD_TYPE_STRUCT)
					: header();
				if (pos < part.length()) {
					if (part.charAt(pos++) != '~')
						throw error();
					bodies[i] = def;
					starts[i] = pos;
				} else if (i > 0) {
					throw error();
				} else {
					bodies[0] = def;	// a named top type without a body
					starts[0] = -1;
				}
			}
			BrokerTypeDef top;
			part = parts[0];
			pos = 0;
			if (bodies[0] == null) {
				top = type();
				if (pos != part.length())
					throw error();
			} else {
				top = bodies[0];
			}
			for (int i = 0; i < parts.length; i++) {
				if (bodies[i] == null || starts[i] < 0)
					continue;
				part = parts[i];
				pos = starts[i];
				fields(bodies[i]);
				if (pos != part.length())
					throw error();
			}
			if (cache != null) {
				for (int i = 0; i < parts.length; i++) {
					if (bodies[i] != null && bodies[i].getTypeName() != null) {
						BrokerTypeDef old = cache.internalGetTypeDef(bodies[i].getTypeName());
						// an older version of an event type never replaces a newer one
						if (old == null || !old.getFilled() || old.getVersion() <= bodies[i].getVersion())
							cache.addTypeDef(bodies[i]);
					}
				}
			}
			return top;
		}

		private boolean isHeader() {
			return part.length() > 1 && (part.charAt(0) == 'R' || part.charAt(0) == 'E') && part.charAt(1) == '~';
		}

		/**
		 * Reads "R~name" or "E~name{version}" that starts a type with a body (or a top type)
		 * and returns its definition for this parse.
		 */
		private BrokerTypeDef header() throws BrokerException {
			if (!isHeader())
				throw error();
			short type = (part.charAt(0) == 'R') ? BrokerTypeDef.FIELD_TYPE_STRUCT : BrokerTypeDef.FIELD_TYPE_EVENT;
			pos = 2;
			String name = name();
			int version = (type == BrokerTypeDef.FIELD_TYPE_EVENT) ? version() : 0;
			if (name.length() == 0 || local.containsKey(name))
				throw error();
			BrokerPacked.validateEventTypeName(name);
			boolean has_body = pos < part.length();
			BrokerTypeDef def = find(name);
			if (!has_body && def != null) {
				// a named top type without a body is the one already known
				if (def.getFieldTypeInternal(null) != type)
					throw error();
			} else if (has_body && cache != null && def != null && def == cache.internalGetTypeDef(name) &&
					!def.getFilled() && def.getFieldTypeInternal(null) == type) {
				def.setFilled(true);
				def.setVersion(version);
				filling.add(def);
			} else {
				def = new BrokerTypeDef(cache, name, version, type);
				def.setFilled(has_body);
			}
			local.put(name, def);
			return def;
		}

		/**
		 * Reads a field type code and returns its definition with one reference for the caller.
		 */
		private BrokerTypeDef type() throws BrokerException {
			if (part.startsWith("S{", pos)) {
				pos += 2;
				BrokerTypeDef seq = BrokerTypeDef.makeOrGetTypeDef(cache, BrokerTypeDef.FIELD_TYPE_SEQUENCE, null);
				BrokerTypeDef elem = type();
				expect('}');
				seq.setFieldDefInternal("[]", elem);
				elem.dereference();
				seq.dirty = false;
				return seq;
			}
			if (part.startsWith("R~", pos) || part.startsWith("E~", pos)) {
				short type = (part.charAt(pos) == 'R') ? BrokerTypeDef.FIELD_TYPE_STRUCT : BrokerTypeDef.FIELD_TYPE_EVENT;
				pos += 2;
				String name = name();
				int version = (type == BrokerTypeDef.FIELD_TYPE_EVENT) ? version() : 0;
				BrokerTypeDef def;
				if (name.length() == 0) {
					// an anonymous struct (or event) holds its fields in place
					def = new BrokerTypeDef(cache, null, version, type);
					if (pos < part.length() && part.charAt(pos) == '~') {
						pos++;
						fields(def);
					} else {
						def.setFilled(false);
					}
					return def;
				}
				BrokerPacked.validateEventTypeName(name);
				def = (BrokerTypeDef) local.get(name);
				if (def == null)
					def = find(name);
				if (def == null) {
					// a reference without a body: an unfilled placeholder
					def = new BrokerTypeDef(cache, name, version, type);
					def.setFilled(false);
					if (cache != null)
						cache.addTypeDef(def);
				}
				if (def.getFieldTypeInternal(null) != type)
					throw error();
				local.put(name, def);
				def.reference();
				return def;
			}
			if (pos >= part.length())
				throw error();
			for (int i = 0; i < basic_codes.length; i++) {
				if (part.startsWith(basic_codes[i], pos)) {
					pos += basic_codes[i].length();
					basic_types[i].reference();
					return basic_types[i];
				}
			}
			throw new BrokerInvalidTypeException(7658, 1331);
		}

		/**
		 * Finds a named definition outside this parse: in the known list, then in the cache.
		 */
		private BrokerTypeDef find(String name) {
			for (int i = 0; i < known.length; i++)
				if (known[i] != null && name.equals(known[i].getTypeName()))
					return known[i];
			return (cache == null) ? null : cache.internalGetTypeDef(name);
		}

		/**
		 * Reads "f1{code},f2{code}..." into a struct or event, up to a '}' or the end.
		 */
		private void fields(BrokerTypeDef def) throws BrokerException {
			while (pos < part.length() && part.charAt(pos) != '}') {
				int brace = part.indexOf('{', pos);
				if (brace <= pos)
					throw error();
				String field_name = part.substring(pos, brace);
				pos = brace + 1;
				BrokerTypeDef field_def = type();
				expect('}');
				def.setFieldDefInternal(field_name, field_def);
				field_def.dereference();
				if (pos < part.length() && part.charAt(pos) == ',')
					pos++;
				else
					break;
			}
			def.dirty = false;
		}

		private String name() {
			int start = pos;
			while (pos < part.length() && "~{},".indexOf(part.charAt(pos)) < 0)
				pos++;
			return part.substring(start, pos);
		}

		private int version() throws BrokerException {
			expect('{');
			int end = part.indexOf('}', pos);
			if (end < 0)
				throw error();
			try {
				int version = Integer.parseInt(part.substring(pos, end));
				pos = end + 1;
				return version;
			} catch (NumberFormatException ex) {
				throw error();
			}
		}

		private void expect(char c) throws BrokerException {
			if (pos >= part.length() || part.charAt(pos) != c)
				throw error();
			pos++;
		}
	}
}
