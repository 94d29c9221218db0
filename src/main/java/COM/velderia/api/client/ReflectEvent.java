package COM.velderia.api.client;

import java.lang.reflect.Array;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class wraps an object as an event.  The fields of the wrapped
 * object are accessed through reflection.  This class also provides methods
 * to copy the fields of the object to and from a BrokerEvent object.
 * For more information, see {@link COM.velderia.api.client.BrokerEvent}.
 */
public class ReflectEvent {
	/**
	 * Passed as a count to select the entire sequence.
	 */
	public static final int ENTIRE_SEQUENCE = -1;
	/**
	 * Passed as a destination offset to size the sequence to the copied data.
	 */
	public static final int AUTO_SIZE = -1;

	private BrokerClient client;
	private Object event;
	private ReflectTypeDef typeDef;
	private String typeDefName;
	private long pubSeqn;
	private long recvSeqn;
	private long eventId;

	/**
	 * Operation codes passed to structFieldWorker and the value helpers below it.
	 */
	private static final int OP_GET = 1;
	private static final int OP_SET = 2;
	private static final int OP_CLEAR = 3;
	private static final int OP_IS_SET = 4;

	/**
	 * Option bits for the copy and lookup routines. ALLOW_MISSING_FIELDS makes an absent broker
	 * field not an error, ALLOW_NULL_FIELDS returns nulls instead of defaults, and
	 * PRESERVE_NULL_FIELDS returns defaults without storing them.
	 */
	static final int ALLOW_MISSING_FIELDS = 0x0001;
	static final int ALLOW_NULL_FIELDS = 0x0002;
	static final int PRESERVE_NULL_FIELDS = 0x0004;

	/**
	 * Initializes a newly created ReflectEvent object using the specified
	 * public class.  
	 */
	public ReflectEvent(Class cls) throws BrokerException {
		this(null, (String) null, cls);
	}

	/**
	 * Creates a new storage object of cls and then clears all its fields, so structs get fresh
	 * instances and sequences empty arrays. typeDefName comes from typeDef when one is given and
	 * stays null otherwise.
	 */
	public ReflectEvent(
		BrokerClient client,
		BrokerTypeDef typeDef,
		Class cls)
		throws BrokerException {
		init(cls);
		this.client = client;
		this.typeDef = ReflectTypeDef.getTypeDef(cls, client, typeDef);
		if (typeDef != null) {
			typeDefName = typeDef.getTypeName();
		}
		// Clearing follows the type definition lookup because it walks the field list of
		// this.typeDef.
		clearAllInternal(event, this.typeDef);
	}

	ReflectEvent(BrokerClient client, String typeDefName, Class cls)
		throws BrokerException {
		init(cls);
		this.client = client;
		typeDef = ReflectTypeDef.getTypeDef(cls, client, typeDefName);
		this.typeDefName = typeDefName;
		clearAllInternal(event, typeDef);
	}

	/**
	 * Initializes a newly created ReflectEvent object.
	 * This ReflectEvent uses a specified object as its storage.
	 */
	public ReflectEvent(Object obj) throws BrokerException {
		this(null, (String) null, obj);
	}

	/**
	 * Wraps obj as it is; unlike the Class constructors, this one does not clear its fields.
	 */
	ReflectEvent(
		BrokerClient client,
		BrokerTypeDef typeDef,
		Object obj)
		throws BrokerException {
		if (obj == null) {
			throw new BrokerNullParameterException(9137, 1400, "obj");
		}
		event = obj;
		this.client = client;
		this.typeDef = ReflectTypeDef.getTypeDef(event.getClass(), client, typeDef);
		if (typeDef != null) {
			typeDefName = typeDef.getTypeName();
		}
	}

	ReflectEvent(BrokerClient client, String typeDefName, Object obj)
		throws BrokerException {
		if (obj == null) {
			throw new BrokerNullParameterException(6265, 1400, "obj");
		}
		event = obj;
		this.client = client;
		typeDef = ReflectTypeDef.getTypeDef(event.getClass(), client, typeDefName);
		this.typeDefName = typeDefName;
	}

	/**
	 * Initializes a newly created ReflectEvent object
	 * with the contents of another ReflectEvent object.
	 */
	public ReflectEvent(ReflectEvent event) throws BrokerException {
		// The copy gets its own new storage object of the same class. It is filled by way of a
		// BrokerEvent built over the other event's storage, so object arrays and nested objects
		// may be shared rather than copied.
		Class cls = event.getStorageObject().getClass();
		init(cls);
		client = event.client;
		typeDef = ReflectTypeDef.getTypeDef(cls, event.client, event.typeDefName);
		typeDefName = event.typeDefName;
		fromBrokerEvent(new BrokerEvent(null, "clone", event.getStorageObject()));
	}

	/**
	 * cls needs an accessible no-argument constructor. Access and instantiation failures are both
	 * reported as BrokerNoPermissionException.
	 */
	private void init(Class cls) throws BrokerException {
		if (cls == null) {
			throw new BrokerNullParameterException(9134, 1400, "class");
		}

		try {
			event = cls.newInstance();
		} catch (IllegalAccessException ex) {
			throw new BrokerNoPermissionException(9135, 2373, cls.getName());
		} catch (InstantiationException ex) {
			throw new BrokerNoPermissionException(9136, 2374, cls.getName());
		}
	}

	/**
	 * Gets the storage object attached to this ReflectEvent object
	 * when constructed.
	 */
	public Object getStorageObject() {
		return event;
	}

	/**
	 * Gets the Event ID of this ReflectEvent object.
	 * If the type definition for this ReflectEvent object does not contain 
	 * an identifier, this method returns zero.  If successful, this method 
	 * returns an Event ID.  
	 */
	public long getEventId() {
		// Zero is returned both when the type has no _eventId field and when reading it fails.
		if (typeDef.hasEventId()) {
			try {
				return getLongField("_eventId");
			} catch (BrokerException ex) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	boolean hasEnvelope() {
		return typeDef.hasEnvelope();
	}

	boolean hasEventId() {
		return typeDef.hasEventId();
	}

	/**
	 * Copies the fields of a BrokerEvent object to this ReflectEvent object.
	 * This put operation overwrites all data in the object passed in as the
	 * 'this' object,
	 * while copying by reference the data from 'brokerEvent'.
	 * This can result in objects aliasing when event fields are of
	 * object arrays or event objects.
	 */
	public void fromBrokerEvent(BrokerEvent brokerEvent)
		throws BrokerException {
		fromBrokerEventInternal(brokerEvent, 0);
	}

	void fromBrokerEventStruct(BrokerEvent brokerEvent)
		throws BrokerException {
		fromBrokerEventInternal(brokerEvent, ALLOW_MISSING_FIELDS);
	}

	/**
	 * Copies the top-level fields, then the envelope when the type has one, then the event ID.
	 */
	private void fromBrokerEventInternal(
		BrokerEvent brokerEvent,
		int flags)
		throws BrokerException {
		try {
			if (brokerEvent == null) {
				throw new BrokerNullParameterException(9138, 1400, "broker_event");
			}

			fromStructField(this, brokerEvent, null, null, flags);

			// The envelope may be absent from brokerEvent, so its fields are read with
			// ALLOW_MISSING_FIELDS. Its indicator is set from whether any of them arrived.
			if (typeDef.hasEnvelope()) {
				setIndicator(
					"_env",
					fromStructField(
						this,
						brokerEvent,
						null,
						"_env",
						flags | ALLOW_MISSING_FIELDS));
			}

			if (typeDef.hasEventId()) {
				try {
					long id = brokerEvent.getEventId();
					// An ID of 0 is not copied, which leaves the current _eventId in place. Any
					// failure here is ignored.
					if (id != 0) {
						setLongField("_eventId", id);
					}
				} catch (BrokerException ex) {
				}
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Copies one field according to its type code. 129 is a sequence, whose element type is looked
	 * up under fieldName + "[]"; 130 is a struct; anything else is a basic value. The field's
	 * indicator is then set to the result, so a missing field under ALLOW_MISSING_FIELDS ends up
	 * marked unset.
	 */
	private static boolean fromField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		int flags)
		throws BrokerException {
		boolean isSet;
		short type = reflectEvent.getFieldType(fieldName);

		switch (type) {
			case 129 :
				isSet =
					fromSequenceField(
						reflectEvent,
						brokerEvent,
						scopeName,
						fieldName,
						reflectEvent.getFieldType(fieldName + "[]"),
						flags);
				break;
			case 130 :
				isSet =
					fromStructField(
						reflectEvent,
						brokerEvent,
						scopeName,
						fieldName,
						flags);
				break;
			default :
				try {
					isSet =
						fromBasicField(
							reflectEvent,
							brokerEvent,
							scopeName,
							fieldName,
							type);
				} catch (BrokerFieldNotFoundException ex) {
					if ((flags & ALLOW_MISSING_FIELDS) == 0) {
						throw ex;
					}
					isSet = false;
				}
				break;
		}

		reflectEvent.setIndicator(fieldName, isSet);
		return isSet;
	}

	/**
	 * Reads the sequence fullName from brokerEvent into fieldName of reflectEvent, with seqType as
	 * the element type. A sequence of sequences or of structs is sized first and then filled
	 * element by element through names like "name[0]". Returns whether anything was set.
	 */
	private static boolean fromSequenceField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		short seqType,
		int flags)
		throws BrokerException {
		int size;
		boolean isSet;

		String fullName;
		if (scopeName != null) {
			fullName = scopeName + fieldName;
		} else {
			fullName = fieldName;
		}

		switch (seqType) {
			case 129 :
				{
					try {
						size = brokerEvent.getSequenceFieldSizeInternal(fullName);
					} catch (BrokerFieldNotFoundException ex) {
						if ((flags & ALLOW_MISSING_FIELDS) == 0) {
							throw ex;
						}
						return false;
					}
					short type = reflectEvent.getFieldType(fieldName + "[][]");
					isSet = (size > 0);

					// The size is set before recursing, since the element names "name[i]" only
					// resolve once the elements exist.
					reflectEvent.setSequenceFieldSize(fieldName, size);
					for (int i = 0; i < size; i++) {
						boolean temp =
							fromSequenceField(
								reflectEvent,
								brokerEvent,
								scopeName,
								fieldName + "[" + i + "]",
								type,
								flags);
						// The recursive call comes first and is kept in temp, so every element is
						// copied even after isSet is already true.
						isSet = isSet || temp;
					}
					break;
				}
			case 130 :
				{
					boolean z;
					try {
						size = brokerEvent.getSequenceFieldSizeInternal(fullName);
						z = (size > 0);
					} catch (BrokerFieldNotFoundException ex) {
						if ((flags & ALLOW_MISSING_FIELDS) == 0) {
							throw ex;
						}
						return false;
					}
					isSet = z;
					reflectEvent.setSequenceFieldSize(fieldName, size);
					for (int i = 0; i < size; i++) {
						boolean temp =
							fromStructField(
								reflectEvent,
								brokerEvent,
								scopeName,
								fieldName + "[" + i + "]",
								flags);
						isSet = isSet || temp;
					}
					break;
				}
			default :
				try {
					BrokerField field =
						brokerEvent.getSequenceFieldInternal(
							fullName,
							0,
							ENTIRE_SEQUENCE);

					// An empty sequence counts as set only when the broker event says so. An
					// explicitly set empty sequence thus keeps its indicator, while an unset one
					// is cut to size 0.
					if (Array.getLength(field.value) == 0) {
						isSet = brokerEvent.isFieldSetInternal(fullName);
					} else {
						isSet = true;
					}

					if (isSet) {
						reflectEvent.setSequenceField(
							fieldName,
							seqType,
							0,
							0,
							ENTIRE_SEQUENCE,
							field.value);
					} else {
						reflectEvent.setSequenceFieldSize(fieldName, 0);
					}
				} catch (BrokerFieldNotFoundException ex) {
					if ((flags & ALLOW_MISSING_FIELDS) == 0) {
						throw ex;
					}
					isSet = false;
				}
				break;
		}

		return isSet;
	}

	/**
	 * Copies every field of the struct fieldName, or of reflectEvent itself when fieldName is
	 * null. scopeName becomes the dotted prefix for names in brokerEvent, for example "a." and
	 * then "a.b.". The nested ReflectEvent is addressed by the bare field names. Returns true if
	 * any field was set.
	 */
	private static boolean fromStructField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		int flags)
		throws BrokerException {
		boolean isSet = false;

		if (scopeName != null) {
			scopeName
				= scopeName + fieldName + ".";
		} else if (fieldName != null) {
			scopeName = fieldName + ".";
		} else {
			scopeName = null;
		}

		// The returned ReflectEvent wraps the same nested object, so writes through it land in
		// reflectEvent's storage.
		ReflectEvent struct = reflectEvent.getStructFieldAsEvent(fieldName);

		String[] fieldNames =
			reflectEvent.getFieldNamesInternal(fieldName);
		for (int i = 0; i < fieldNames.length; i++) {
			boolean temp =
				fromField(
					struct,
					brokerEvent,
					scopeName,
					fieldNames[i],
					flags);
			isSet = isSet || temp;
		}
		return isSet;
	}

	/**
	 * Copies one basic field. A null field from brokerEvent, or one whose type code is 32763,
	 * copies nothing and returns false.
	 */
	private static boolean fromBasicField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		short fieldType)
		throws BrokerException {
		String fullName;
		if (scopeName != null) {
			fullName = scopeName + fieldName;
		} else {
			fullName = fieldName;
		}

		BrokerField field =
			brokerEvent.getFieldInternal(
				fullName,
				2);

		boolean status = false;
		if ((field != null) && (field.type != 32763)) {
			status = true;
			// The char codes 49 and 50 share one setter, as do the string codes 65 and 66.
			switch (fieldType) {
				case 1 :
					reflectEvent.setByteField(fieldName, ((Byte) field.value).byteValue());
					break;
				case 2 :
					reflectEvent.setShortField(fieldName, ((Short) field.value).shortValue());
					break;
				case 4 :
					reflectEvent.setIntegerField(fieldName, ((Integer) field.value).intValue());
					break;
				case 8 :
					reflectEvent.setLongField(fieldName, ((Long) field.value).longValue());
					break;
				case 20 :
					reflectEvent.setFloatField(fieldName, ((Float) field.value).floatValue());
					break;
				case 24 :
					reflectEvent.setDoubleField(fieldName, ((Double) field.value).doubleValue());
					break;
				case 33 :
					reflectEvent.setBooleanField(fieldName, ((Boolean) field.value).booleanValue());
					break;
				case 40 :
					reflectEvent.setDateField(fieldName, (BrokerDate) field.value);
					break;
				case 49 :
				case 50 :
					reflectEvent.setUCCharField(fieldName, ((Character) field.value).charValue());
					break;
				case 65 :
				case 66 :
					reflectEvent.setStringField(fieldName, (String) field.value);
					break;
				default :
					throw new Error("Unexpected type: " + fieldType);
			}
		}

		return status;
	}

	/**
	 * Copies the fields of this object to an BrokerEvent.
	 * This get operation overwrites all data in 'brokerEvent',
	 * while copying by reference the specified data from the 'this' object. 
	 * This can result in objects aliasing when event fields are of
	 * object arrays or event objects.
	 */
	public void toBrokerEvent(BrokerEvent brokerEvent) throws BrokerException {
		toBrokerEvent(brokerEvent, 0);
	}

	/**
	 * Checks type compatibility, clears brokerEvent and copies the set fields into it: top level,
	 * then envelope, then event ID. A brokerEvent without a client accepts any type. One with a
	 * client must carry this event's type name and the same client, and an event without a type
	 * name cannot be copied into it at all.
	 */
	void toBrokerEvent(BrokerEvent brokerEvent, int flags) throws BrokerException {
		try {
			if (brokerEvent == null) {
				throw new BrokerNullParameterException(9139, 1400, "broker_event");
			}

			if ((typeDefName == null) && (brokerEvent.getClient() != null)) {
				throw new BrokerInvalidTypeDefException(9367, 2354, brokerEvent.getTypeName());
			}
			if ((typeDefName != null) && (brokerEvent.getClient() != null)) {
				if (!brokerEvent.getTypeName().equals(typeDefName) || brokerEvent.getClient() != client) {
					throw new BrokerInvalidTypeDefException(9368, 2355, typeDefName);
				}
			}

			// Cleared first, so that fields unset here do not keep old values in brokerEvent.
			brokerEvent.clear();

			toStructField(
				this,
				brokerEvent,
				null,
				null,
				flags);

			if (typeDef.hasEnvelope())
				toStructField(
					this,
					brokerEvent,
					null,
					"_env",
					flags);

			if (typeDef.hasEventId()) {
				try {
					// The ID is sent only when _eventId is set; errors are ignored.
					if (isFieldSetInternal("_eventId")) {
						brokerEvent.setEventId(getLongField("_eventId"));
					}
				} catch (BrokerException ex) {
				}
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Unset fields are skipped, so they stay absent from brokerEvent.
	 */
	private static void toField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		int flags)
		throws BrokerException {
		if (!reflectEvent.isFieldSetInternal(fieldName)) {
			return;
		}
		short type = reflectEvent.getFieldType(fieldName);

		switch (type) {
			case 129 :
				toSequenceField(
					reflectEvent,
					brokerEvent,
					scopeName,
					fieldName,
					reflectEvent.getFieldType(
						fieldName + "[]"),
					flags);
				break;
			case 130 :
				toStructField(reflectEvent, brokerEvent, scopeName, fieldName, flags);
				break;
			default :
				// A basic field that raises BrokerNoPermissionException is left out of brokerEvent
				// without failing the copy.
				try {
					toBasicField(
						reflectEvent,
						brokerEvent,
						scopeName,
						fieldName,
						type,
						flags);
				} catch (BrokerNoPermissionException ex) {
					// Do nothing
				}
				break;
		}
	}

	/**
	 * Mirrors fromSequenceField. Nested sequences and struct sequences go element by element, and
	 * arrays of basic elements are written whole under the scoped name.
	 */
	private static void toSequenceField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		short seqType,
		int flags)
		throws BrokerException {
		String fullName;
		int size;
		switch (seqType) {
			case 129 :
				{
					size = reflectEvent.getSequenceFieldSize(fieldName);
					short type =
						reflectEvent.getFieldType(
							fieldName + "[][]");

					for (int i = 0; i < size; i++) {
						toSequenceField(
							reflectEvent,
							brokerEvent,
							scopeName,
							fieldName + "[" + i + "]",
							type,
							flags);
					}
					break;
				}
			case 130 :
				size = reflectEvent.getSequenceFieldSize(fieldName);

				for (int i = 0; i < size; i++) {
					toStructField(
						reflectEvent,
						brokerEvent,
						scopeName,
						fieldName + "[" + i + "]",
						flags);
				}
				break;
			default :
				if (scopeName != null) {
					fullName = scopeName + fieldName;
				} else {
					fullName = fieldName;
				}

				Object value =
					reflectEvent.getSequenceField(fieldName, 0, ENTIRE_SEQUENCE).value;
				brokerEvent.setSequenceFieldInternalWithDef(
					fullName,
					seqType,
					0,
					0,
					ENTIRE_SEQUENCE,
					value,
					null);

				break;
		}
	}

	/**
	 * Mirrors fromStructField, with scopeName as the dotted prefix for names in brokerEvent.
	 */
	private static void toStructField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		int flags)
		throws BrokerException {

		if (scopeName != null) {
			scopeName 
				= scopeName + fieldName + ".";
		} else if (fieldName != null) {
			scopeName = fieldName + ".";
		} else {
			scopeName = null;
		}

		ReflectEvent struct = reflectEvent.getStructFieldAsEvent(fieldName);

		String[] fieldNames =
			reflectEvent.getFieldNamesInternal(fieldName);
		for (int i = 0; i < fieldNames.length; i++) {
			toField(
				struct,
				brokerEvent,
				scopeName,
				fieldNames[i],
				flags);
		}
	}

	private static void toBasicField(
		ReflectEvent reflectEvent,
		BrokerEvent brokerEvent,
		String scopeName,
		String fieldName,
		short fieldType,
		int flags)
		throws BrokerException {
		String fullName;
		if (scopeName != null) {
			fullName = scopeName + fieldName;
		} else {
			fullName = fieldName;
		}
		BrokerDate helpDate = new BrokerDate();

		switch (fieldType) {
			case 1 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Byte(reflectEvent.getByteField(fieldName)),
					null);
				break;
			case 2 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Short(reflectEvent.getShortField(fieldName)),
					null);
				break;
			case 4 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Integer(reflectEvent.getIntegerField(fieldName)),
					null);
				break;
			case 8 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Long(reflectEvent.getLongField(fieldName)),
					null);
				break;
			case 20 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Float(reflectEvent.getFloatField(fieldName)),
					null);
				break;
			case 24 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Double(reflectEvent.getDoubleField(fieldName)),
					null);
				break;
			case 33 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Boolean(reflectEvent.getBooleanField(fieldName)),
					null);
				break;
			case 40 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					reflectEvent.getDateField(fieldName),
					null);
				break;
			case 49 :
			case 50 :
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					new Character(reflectEvent.getUCCharField(fieldName)),
					null);
				break;
			case 65 :
			case 66 :
				// Unset direct string fields read as "", so an empty string is sent rather than
				// null.
				brokerEvent.setFieldInternalWithDef(
					fullName,
					fieldType,
					reflectEvent.getUCStringField(fieldName),
					null);
				break;
			default :
				throw new Error("Unexpected type: " + fieldType);
		}
	}

	/**
	 * Copies the fields of an object to an event using reflection.
	 * Use this method only to make one-time copies.
	 */
	public static void objectToEvent(
		Object objectEvent,
		BrokerEvent brokerEvent)
		throws BrokerException {
		try {
			ReflectEvent re =
				new ReflectEvent(
					brokerEvent.getClient(),
					brokerEvent.getTypeDefInternal(),
					objectEvent);
			re.toBrokerEvent(brokerEvent);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Copies the fields of an event to an object using reflection.
	 * Use this method only to make one-time copies.
	 */
	public static void eventToObject(
		BrokerEvent brokerEvent,
		Object objectEvent)
		throws BrokerException {
		try {
			ReflectEvent re =
				new ReflectEvent(
					brokerEvent.getClient(),
					brokerEvent.getTypeDefInternal(),
					objectEvent);
			re.fromBrokerEvent(brokerEvent);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets the event-type definition that describes this event.
	 */
	public ReflectTypeDef getTypeDef() {
		return typeDef;
	}

	/**
	 * Without a type definition name, the name is built from the class name.
	 */
	String getTypeName() {
		if (typeDefName != null) {
			return typeDefName;
		} else {
			return getEventName(event.getClass());
		}
	}

	/**
	 * Gets the publication sequence number on this event.
	 */
	public long getPublishSequenceNumber() {
		return pubSeqn;
	}

	/**
	 * Sets the publication sequence number of this event.
	 */
	public void setPublishSequenceNumber(long seqn) {
		pubSeqn = seqn;
	}

	/**
	 * Gets the receipt sequence number of this event.
	 */
	public long getReceiptSequenceNumber() {
		return recvSeqn;
	}

	/**
	 * Get the enumerated field type for the specific field,
	 * as given by the type definition of this event.
	 */
	public short getFieldType(String fieldName) throws BrokerException {
		try {
			return typeDef.getFieldType(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	Class getStructFieldTypeClass(String fieldName) throws BrokerException {
		return typeDef.getStructFieldTypeClass(fieldName);
	}

	/**
	 * Sets the byte field of an event to an input value. This method is
	 * valid only for byte event field types and field classes.
	 */
	public void setByteField(String fieldName, byte value) throws BrokerException {
		try {
			// A matching top-level field is set by reflection and its indicator marked. Any other
			// name is resolved as a nested path, which marks the indicator too.
			ReflectField rf = typeDef.getReflectField(fieldName, (short) 1);
			if (rf != null) {
				try {
					rf.field.setByte(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9140, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 1, new Byte(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets the short field of an event to an input value. This method is
	 * valid only for short event field types and field classes.
	 */
	public void setShortField(String fieldName, short value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 2);
			if (rf != null) {
				try {
					rf.field.setShort(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9141, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 2, new Short(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an integer value in a field of a specific event class specified by the
	 * event's type definition. This method is valid only for
	 * integer event or field types and field classes.
	 */
	public void setIntegerField(String fieldName, int value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 4);
			if (rf != null) {
				try {
					rf.field.setInt(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9142, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 4, new Integer(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a long value in a field of a specific event class specified by the
	 * input event's type definition. This method is valid only for
	 * long event field types and field classes.
	 */
	public void setLongField(String fieldName, long value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 8);
			if (rf != null) {
				try {
					rf.field.setLong(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9143, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 8, new Long(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a float into a field of a specific event class specified by the
	 * input event's type definition. This method is valid only for
	 * float event field types and field classes.
	 */
	public void setFloatField(String fieldName, float value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 20);
			if (rf != null) {
				try {
					rf.field.setFloat(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9144, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 20, new Float(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a double value into a field of a specific event class specified by the
	 * input event's type definition. This method is valid only for
	 * double event field types and field classes.
	 */
	public void setDoubleField(String fieldName, double value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 24);
			if (rf != null) {
				try {
					rf.field.setDouble(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9145, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 24, new Double(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a boolean value into a field of a specific event class specified by the
	 * input event's type definition.
	 * This method is valid only for boolean event field types and field classes.
	 */
	public void setBooleanField(String fieldName, boolean value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 33);
			if (rf != null) {
				try {
					rf.field.setBoolean(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9146, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 33, new Boolean(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a BrokerDate value into a field of a specific event class specified by the
	 * input event's type definition.
	 * This method is valid only for date event field types and field classes.
	 */
	public void setDateField(String fieldName, BrokerDate value) throws BrokerException {
		try {
			if (value == null) {
				throw new BrokerNullParameterException(9261, 1400, "value");
			}
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 40);
			if (rf != null) {
				try {
					rf.field.set(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9147, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 40, value);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a character value into a field of a specific event class specified by the
	 * input event's type definition.
	 * This method is valid only for char event field types and field classes.
	 */
	public void setCharField(String fieldName, char value) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 49);
			if (rf != null) {
				try {
					rf.field.setChar(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9148, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 49, new Character(value));
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a UC character value into a field of a specific event class specified by the
	 * input event's type definition. Same as setCharField.
	 */
	public void setUCCharField(String fieldName, char value) throws BrokerException {
		try {
			setCharField(fieldName, value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a String value into a field of a specific event class specified by the
	 * input event's type definition.
	 * This method is valid only for string event field types and field classes.
	 */
	public void setStringField(String fieldName, String value) throws BrokerException {
		try {
			if (value == null) {
				throw new BrokerNullParameterException(9149, 1400, "value");
			}
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 65);
			if (rf != null) {
				try {
					rf.field.set(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9150, 1092, fieldName);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, (short) 65, value);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a UC string value into a field of a specific event class specified by the
	 * input event's type definition. Same as setStringField.
	 */
	public void setUCStringField(String fieldName, String value) throws BrokerException {
		try {
			setStringField(fieldName, value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets a substring of the input value, starting at 'offset' and 'nc'
	 * characters long, into a field of a specific event class specified by
	 * the input event's type definition. 
	 */
	public void setStringFieldToSubstring(String fieldName, int offset,
			int nc, String value)
		throws BrokerException {
		try {
			if (fieldName == null) {
				throw new BrokerNullParameterException(9151, 1400, "field_name");
			}
			if (value == null) {
				throw new BrokerNullParameterException(9152, 1400, "value");
			}
			// offset may equal the length when nc is 0, which gives "". For "abcdef", offset 2 and
			// nc 3 give "cde".
			if ((offset < 0) || (offset > value.length())) {
				throw new BrokerOutOfRangeException(9153, 1421);
			}
			if ((nc < 0) || ((offset + nc) > value.length())) {
				throw new BrokerOutOfRangeException(9154, 1417);
			}
			String st;
			try {
				st = value.substring(offset, offset + nc);
			} catch (StringIndexOutOfBoundsException ex) {
				throw new BrokerOutOfRangeException(9155, 1421);
			}
			setStringField(fieldName, st);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Same as setStringFieldToSubstring.
	 */
	public void setUCStringFieldToSubstring(String fieldName, int offset,
			int nc, String value)
		throws BrokerException {
		try {
			setStringFieldToSubstring(fieldName, offset, nc, value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of bytes from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setByteSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		byte[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 1,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of shorts from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setShortSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		short[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 2,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of integers from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setIntegerSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		int[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 4,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of long integers from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setLongSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		long[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 8,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of floats from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setFloatSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		float[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 20,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of doubles from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setDoubleSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		double[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 24,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of Boolean values from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 * {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setBooleanSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		boolean[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 33,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of BrokerDates from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setDateSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		BrokerDate[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 40,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of characters from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setCharSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		char[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 49,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of UC characters from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setUCCharSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		char[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 50,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of Strings from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setStringSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		String[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 65,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of UC Strings from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class 
	 * specified by the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 */
	public void setUCStringSeqField(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		String[] value)
		throws BrokerException {
		try {
			setSequenceField(
				fieldName,
				(short) 66,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an object array from a specified offset and a
	 * specified number of elements in the source into a sequence field of a
	 * specific event class specified by
	 * the input event's type definition.
	 * If you want to place the whole array into the field, use
	 *  {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 * This method is valid for any type of sequence fields, numeric,
	 * text, sequence, and objects.
	 */
	public void setSequenceField(
		String fieldName,
		short fieldType,
		int srcOffset,
		int destOffset,
		int n,
		Object value)
		throws BrokerException {
		try {
			if (fieldName == null) {
				throw new BrokerNullParameterException(9156, 1400, "field_name");
			}
			if (value == null) {
				throw new BrokerNullParameterException(9157, 1400, "value");
			}
			setSequenceFieldInternal(
				fieldName,
				fieldType,
				srcOffset,
				destOffset,
				n,
				value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	void setSequenceFieldInternal(
		String fieldName,
		short fieldType,
		int srcOffset,
		int destOffset,
		int n,
		Object value)
		throws BrokerException {
		// A whole-array set stores the caller's array itself as the field value, so later changes
		// to that array show through the event. Any other set copies a window through
		// setSequenceValue.
		if (srcOffset == 0 && destOffset == 0 && n == ENTIRE_SEQUENCE) {
			setField(fieldName, (short) 129, value);
		} else {
			BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
			structFieldWorker(
				event,
				typeDef,
				ft,
				OP_SET,
				0,
				fieldName,
				(short) 129,
				value,
				new BrokerSeqInfo(fieldType, srcOffset, destOffset, n, value));
		}
	}

	/**
	 * Sets the size of a sequence field.  Setting the size larger than
	 * the current size fills the new elements with default values.  Setting
	 * the size smaller than the current size causes the later elements to be
	 * discarded.
	 */
	public void setSequenceFieldSize(String fieldName, int size)
		throws BrokerException {
		// Growing a 3-element sequence to 5 keeps the three values and fills indices 3 and 4 with
		// the element type's default. Shrinking it to 1 keeps only index 0. An equal size leaves
		// the field untouched.
		try {
			if (size < 0) {
				throw new BrokerOutOfRangeException(9158, 1416);
			}
			BrokerField field = getField(fieldName);
			if (field.type != 129) {
				throw new BrokerFieldTypeMismatchException(9159, 1110, fieldName);
			}
			int curSize = Array.getLength(field.value);
			if (curSize != size) {
				Class seqComp = field.value.getClass().getComponentType();
				short seqType = ReflectField.getFieldTypeCode(seqComp);
				Object newValue = Array.newInstance(seqComp, size);

				int copyN = Math.min(curSize, size);
				if (copyN > 0) {
					System.arraycopy(field.value, 0, newValue, 0, copyN);
				}
				for (int i = curSize; i < size; i++) {
					Array.set(
						newValue,
						i,
						getDefaultValue(seqType, seqComp, 0));
				}

				field.value = newValue;
				// Writing back through setField also marks the field's indicator as set.
				setField(fieldName, field);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Places an object into a field of a specific event class specified
	 * by the input event's type definition.
	 * This method is valid only for struct event field types.
	 */
	public void setStructFieldFromEvent(String fieldName, ReflectEvent value)
		throws BrokerException {
		try {
			// A null name is treated as "", which addresses the whole event.
			if (fieldName == null) {
				fieldName = "";
			}
			setField(fieldName, (short) 130, value.event);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an array of objects from a specified offset and a specified number of
	 * elements in the source into a sequence field of a specific event class
	 * specified by the type definition of the object defined in an array.
	 * If you want to place the whole array into the field, use
	 * {@link #ENTIRE_SEQUENCE} for the parameter 'n'.
	 * This method is valid only for sequence fields of structs.
	 */
	public void setStructSeqFieldFromEvents(
		String fieldName,
		int srcOffset,
		int destOffset,
		int n,
		ReflectEvent[] value)
		throws BrokerException {
		try {
			if (fieldName == null) {
				throw new BrokerNullParameterException(9160, 1400, "field_name");
			}
			if (value == null) {
				throw new BrokerNullParameterException(9161, 1400, "value");
			}
			Class compType;

			// The type of the sub-component is needed to create an array.
			// If this sequence is empty, we need to get the type
			// from the field
			if (value.length == 0) {
				compType = getField(fieldName).value.getClass();
				if (!compType.isArray()) {
					throw new BrokerFieldTypeMismatchException(9162, 1118, fieldName, (short) 129);
				}
				compType = compType.getComponentType();
			} else {
				// The new array's class comes from the first element, so every event in value must
				// wrap an object of that class.
				compType = value[0].event.getClass();
			}

			Object[] arr = (Object[]) Array.newInstance(compType, value.length);
			for (int i = 0; i < value.length; i++) {
				if (value[i] == null) {
					throw new BrokerNullParameterException(9163, 1400, "value[" + i + "]");
				}
				arr[i] = value[i].event;
			}
			setSequenceField(
				fieldName,
				(short) 130,
				srcOffset,
				destOffset,
				n,
				arr);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Sets an object into a field of a specific event class specified by
	 * the event's type definition.
	 * This method is valid for any type of sequence or non-sequence fields,
	 * numeric, text, sequence, and objects.
	 */
	public void setField(
		String fieldName,
		short fieldType,
		Object value)
		throws BrokerException {
		try {
			if (fieldName == null) {
				throw new BrokerNullParameterException(9164, 1400, "field_name");
			}
			if (value == null) {
				throw new BrokerNullParameterException(9165, 1400, "value");
			}
			ReflectField rf = typeDef.getReflectField(fieldName, fieldType);
			if (rf != null) {
				try {
					rf.field.set(event, value);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9166, 1092, fieldName);
				} catch (IllegalArgumentException ex) {
					// Reflection refuses a value that does not fit the field's Java type; this is
					// reported as a type mismatch.
					throw new BrokerFieldTypeMismatchException(9167, 2110);
				}
				setIndicator(fieldName);
			} else {
				setFieldInternal(fieldName, fieldType, value);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	void setFieldInternal(
		String fieldName,
		short fieldType,
		Object value)
		throws BrokerException {
		if (fieldName == null) {
			throw new BrokerNullParameterException(9168, 1400, "field_name");
		}
		// The empty name stands for the whole event. The value replaces the storage object and
		// must have exactly the same class.
		if (fieldName.equals("")) {
			if (fieldType != 130) {
				throw new BrokerFieldTypeMismatchException(9169, 1118, fieldName, fieldType);
			}
			if (!(event.getClass()).equals(value.getClass())) {
				throw new BrokerFieldTypeMismatchException(9170, 2110);
			}
			event = value;
		} else {
			BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
			structFieldWorker(
				event,
				typeDef,
				ft,
				OP_SET,
				0,
				fieldName,
				fieldType,
				value,
				null);
		}
	}

	/** 
	 * Sets a BrokerField into a field of a specific event class specified by
	 * the event's type definition.
	 * This method is valid for any type of sequence or non-sequence fields,
	 * numeric, text, sequence, and objects.
	 */
	public void setField(String fieldName, BrokerField field)
		throws BrokerException {
		try {
			setField(fieldName, field.type, field.value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	private void setIndicator(String fieldName) throws BrokerException {
		setIndicator(fieldName, true);
	}

	/**
	 * Does nothing when the type has no indicator for fieldName.
	 */
	void setIndicator(String fieldName, boolean value) throws BrokerException {
		ReflectField indicator = typeDef.getIndicatorField(fieldName);
		if (indicator != null) {
			try {
				indicator.field.setBoolean(event, value);
			} catch (IllegalAccessException ex) {
				throw new BrokerFieldNotFoundException(9171, 1092, "$" + fieldName);
			}
		}
	}

	// *************************************************************************
	// *                            GET METHODS                                *
	// *************************************************************************

	/**
	 * Gets a byte value from a field of a specific event class.
	 * This method is valid only for byte event field types.
	 */
	public byte getByteField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 1);
			if (rf != null) {
				// An unset field reads as 0, false, "" or a new BrokerDate, whatever the Java
				// field holds.
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getByte(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9172, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 1);
			return ((Byte) field.value).byteValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a short value from a field of a specific event class.
	 * This method is valid only for short event field types.
	 */
	public short getShortField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 2);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getShort(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9173, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 2);
			return ((Short) field.value).shortValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets an integer value from a field of a specific event class.
	 * This method is valid only for integer event field types.
	 */
	public int getIntegerField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 4);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getInt(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9174, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 4);
			return ((Integer) field.value).intValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a long value from a field of a specific event class.
	 * This method is valid only for long event field types.
	 */
	public long getLongField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 8);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getLong(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9175, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 8);
			return ((Long) field.value).longValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a float value from a field of a specific event class.
	 * This method is valid only for float event field types.
	 */
	public float getFloatField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 20);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getFloat(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9176, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 20);
			return ((Float) field.value).floatValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a double value from a field of a specific event class.
	 * This method is valid only for double event field types.
	 */
	public double getDoubleField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 24);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getDouble(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9177, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 24);
			return ((Double) field.value).doubleValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a boolean value from a field of a specific event class.
	 * This method is valid only for boolean event field types.
	 */
	public boolean getBooleanField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 33);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return false;
				}
				try {
					return rf.field.getBoolean(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9178, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 33);
			return ((Boolean) field.value).booleanValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a BrokerDate value from a field of a specific event class.
	 * This method is valid only for date event field types.
	 */
	public BrokerDate getDateField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 40);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					// Each unset or null read returns a new BrokerDate, so changing it does not
					// change the event.
					return new BrokerDate();
				}
				try {
					BrokerDate date = (BrokerDate) rf.field.get(event);
					if (date == null) {
						date = new BrokerDate();
					}
					return date;
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9179, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 40);
			return (BrokerDate) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a character value from a field of a specific event class.
	 * This method is valid only for char event field types.
	 */
	public char getCharField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 49);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return 0;
				}
				try {
					return rf.field.getChar(event);
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9180, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 49);
			return ((Character) field.value).charValue();
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a UC character value from a field of a specific event class.
	 * Same as getCharField.
	 */
	public char getUCCharField(String fieldName) throws BrokerException {
		try {
			return getCharField(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a String value from a field of a specific event class.
	 * This method is valid only for string event field types.
	 */
	public String getStringField(String fieldName) throws BrokerException {
		try {
			ReflectField rf =
				typeDef.getReflectField(fieldName, (short) 65);
			if (rf != null) {
				if (!isFieldSetInternal(fieldName)) {
					return "";
				}
				try {
					String s = (String) rf.field.get(event);
					if (s == null) {
						s = "";
					}
					return s;
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9181, 1092, fieldName);
				}
			}

			BrokerField field =
				getFieldInternal(fieldName, (short) 65);
			return (String) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a UC String value from a field of a specific event class.
	 * Same as getStringField.
	 */
	public String getUCStringField(String fieldName) throws BrokerException {
		try {
			return getStringField(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a byte array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of bytes.
	 */
	public byte[] getByteSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 1,
					offset,
					maxN);
			return (byte[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a short array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of shorts.
	 */
	public short[] getShortSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 2,
					offset,
					maxN);
			return (short[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets an integer array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of integers.
	 */
	public int[] getIntegerSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 4,
					offset,
					maxN);
			return (int[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a long array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of longs.
	 */
	public long[] getLongSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 8,
					offset,
					maxN);
			return (long[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a float array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of floats.
	 */
	public float[] getFloatSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 20,
					offset,
					maxN);
			return (float[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a double array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of doubles.
	 */
	public double[] getDoubleSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 24,
					offset,
					maxN);
			return (double[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a boolean array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of booleans.
	 */
	public boolean[] getBooleanSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 33,
					offset,
					maxN);
			return (boolean[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a BrokerDate array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of dates.
	 */
	public BrokerDate[] getDateSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 40,
					offset,
					maxN);
			return (BrokerDate[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a character array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of chars.
	 */
	public char[] getCharSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 49,
					offset,
					maxN);
			return (char[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a UC character array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of UC chars.
	 */
	public char[] getUCCharSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 50,
					offset,
					maxN);
			return (char[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a String array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of strings.
	 */
	public String[] getStringSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 65,
					offset,
					maxN);
			return (String[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a UC String array from a sequence field of a specific event class.
	 * This method is valid only for sequence fields of UC strings.
	 */
	public String[] getUCStringSeqField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field =
				getSequenceFieldInternal(
					fieldName,
					(short) 66,
					offset,
					maxN);
			return (String[]) field.value;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets the number of elements in a sequence field of a specific event class.
	 * Nested field names are valid.
	 * For more information, see the method {@link #getField(String)}.
	 */
	public int getSequenceFieldSize(String fieldName) throws BrokerException {
		try {
			BrokerField field = getField(fieldName);
			if (field.type != 129) {
				throw new BrokerFieldTypeMismatchException(9182, 1110, fieldName);
			}
			return Array.getLength(field.value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a generic object to a specified offset of a specified number of
	 * elements from a sequence field of a specific event
	 * class. Use
	 * {@link #ENTIRE_SEQUENCE} to retrieve the entire array.
	 * For more information, see the sequence
	 * set and get methods and the {@link BrokerField}
	 * class.
	 */
	public BrokerField getSequenceField(String fieldName, int offset, int maxN)
		throws BrokerException {
		try {
			BrokerField field;
			// For the whole sequence, field.type is replaced by the element type code rather than
			// the sequence code.
			if (offset == 0 && maxN == ENTIRE_SEQUENCE) {
				field = getField(fieldName);
				if (field.type != 129) {
					throw new BrokerFieldTypeMismatchException(9183, 1110, fieldName);
				}
				Class compType = field.value.getClass().getComponentType();
				field.type = ReflectField.getFieldTypeCode(compType);
			} else {
				field =
					getSequenceFieldInternal(
						fieldName,
						(short) -1,
						offset,
						maxN);
			}
			return field;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets an Event object from an object field of a specific event class
	 * specified by the
	 * input event's type definition. An Event object is a ReflectEvent object
	 * built from an object retrieved from an object field retrieved from
	 * another event.
	 */
	public ReflectEvent getStructFieldAsEvent(String fieldName)
		throws BrokerException {
		try {
			// A null or empty name returns this event itself.
			if (fieldName == null || fieldName.equals("")) {
				return this;
			}

			BrokerField field = getField(fieldName);
			if (field.type != 130) {
				throw new BrokerFieldTypeMismatchException(9184, 1111, fieldName);
			}
			// The new ReflectEvent wraps the stored object itself, so changes made through it
			// reach this event.
			return createStruct(field.value);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	ReflectEvent createStruct(Object value) throws BrokerException {
		return new ReflectEvent(client, typeDefName, value);
	}

	/**
	 * Gets an Event array from a sequence object field of a specific
	 * event class specified by 
	 * the input event's type definition. An Event object is a ReflectEvent object
	 * built from an object retrieved from an object field retrieved from 
	 * another event.
	 */
	public ReflectEvent[] getStructSeqFieldAsEvents(
		String fieldName,
		int offset,
		int maxN)
		throws BrokerException {
		try {
			// The whole-sequence read returns the field's own array, so the null slots filled
			// below are stored into the event.
			BrokerField field = getSequenceField(fieldName, 0, ENTIRE_SEQUENCE);
			if (field.type != 130) {
				throw new BrokerFieldTypeMismatchException(9185, 1111, fieldName);
			}
			Object[] src = (Object[]) field.value;

			if (offset < 0 || offset > src.length) {
				throw new BrokerOutOfRangeException(9206, 1420);
			}
			if (maxN < -1) {
				throw new BrokerOutOfRangeException(9207, 1413);
			}
			// With 4 elements, offset 1 and maxN -1 give events for elements 1 to 3; a maxN of 9
			// is clipped to the same 3.
			if (maxN == -1) {
				maxN = src.length;
			}
			if (offset + maxN > src.length) {
				maxN = src.length - offset;
			}

			ReflectEvent[] dest = new ReflectEvent[maxN];

			for (int i = offset; i < offset + maxN; i++) {
				// A null element is replaced by a new instance of the array's element class, and
				// that instance is written into the sequence.
				if (src[i] == null) {
					dest[i - offset] =
						new ReflectEvent(
							client,
							typeDefName,
							src.getClass().getComponentType());
					src[i] = dest[i - offset].getStorageObject();
				} else {
					dest[i - offset] = new ReflectEvent(client, typeDefName, src[i]);
				}
			}

			return dest;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets a generic object from a field of a specific event class.
	 * Use the field type information to determine the type of data retrieved.
	 * This method allows 
	 * nested field names to locate elements inside of object fields.
	 * The syntax for specifying nested fields is based on a dot and
	 * array-index syntax. So a typical nested field might look
	 * like msg.orders[7].part_number. In this example,
	 * msg and orders are object fields
	 * containing an object and object-array.
	 * 
	 * If you are dealing with array fields and want the whole array,
	 * use 'fieldname' to get that field;
	 * use the generic {@link #getSequenceFieldSize} method 
	 * to get the field size,
	 * or use a specific getxxxField 
	 * method to get a copy of an array.
	 */
	public BrokerField getField(String fieldName) throws BrokerException {
		// A top-level field is read directly, taking its indicator into account; any other name is
		// resolved as a nested path.
		try {
			ReflectField rf = typeDef.getReflectField(fieldName);
			if (rf != null) {
				ReflectField indicator = typeDef.getIndicatorField(fieldName);
				Object value =
					getFieldValue(
						OP_GET,
						0,
						event,
						rf,
						indicator,
						fieldName,
						(short) -1,
						0,
						null);
				return new BrokerField(rf.type, value);
			} else {
				return getFieldInternal(fieldName, (short) -1);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	BrokerField getFieldInternal(String fieldName, short fieldType)
		throws BrokerException {
		return getFieldInternal(fieldName, fieldType, 0);
	}

	BrokerField getFieldInternal(String fieldName, short fieldType, int flags)
		throws BrokerException {
		if (fieldName == null) {
			throw new BrokerNullParameterException(9186, 1400, "field_name");
		}
		BrokerField bf;
		// The empty name refers to the whole event and matches only the struct type.
		if (fieldName.equals("")) {
			if (!ReflectField.typeEquals(fieldType, (short) 130)) {
				throw new BrokerFieldTypeMismatchException(9187, 1111, fieldName);
			}
			bf = new BrokerField((short) 130, event);
		} else {
			BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
			bf =
				structFieldWorker(
					event,
					typeDef,
					ft,
					OP_GET,
					flags,
					fieldName,
					fieldType,
					null,
					null);
		}
		return bf;
	}

	private BrokerField getSequenceFieldInternal(
		String fieldName,
		short fieldType,
		int offset,
		int maxN)
		throws BrokerException {

		if (fieldName == null) {
			throw new BrokerNullParameterException(9188, 1400, "field_name");
		}
		BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
		BrokerField field =
			structFieldWorker(
				event,
				typeDef,
				ft,
				OP_GET,
				0,
				fieldName,
				(short) 129,
				null,
				new BrokerSeqInfo((short) -1, offset, 0, maxN, null));
		// The element type code is taken from the array's runtime class and compared with
		// fieldType.
		Class compType = field.value.getClass().getComponentType();
		field.type = ReflectField.getFieldTypeCode(compType);
		if (!ReflectField.typeEquals(field.type, fieldType)) {
			throw new BrokerFieldTypeMismatchException(9189, 1119, fieldName, fieldType);
		}
		return field;
	}

	/**
	 * Walks a dotted and indexed field name such as msg.orders[7].part_number one step per call
	 * and applies opType at the last name. Tokens come in name and delimiter pairs, and the
	 * delimiter after a name picks the branch. A "." descends into a struct, a "[" into a
	 * sequence, and no delimiter means the name itself is the target. OP_GET returns the field and
	 * OP_IS_SET a boolean field; OP_SET and OP_CLEAR return null.
	 */
	private BrokerField structFieldWorker(
		Object event,
		ReflectTypeDef typeDef,
		BrokerPacked.FastTokenizer ft,
		int opType,
		int flags,
		String fieldName,
		short fieldType,
		Object fieldValue,
		BrokerSeqInfo seqInfo)
		throws BrokerException {
		try {
			String token;
			String terminator;

			try {
				token = ft.nextToken();
			} catch (NoSuchElementException ex) {
				throw new BrokerInvalidFieldNameException(9190, 1283, fieldName);
			}
			if (ft.hasMoreTokens()) {
				terminator = ft.nextToken();
			} else {
				terminator = "";
			}

			int len = token.length();
			// A lone delimiter where a name is expected, as in "a..b" or ".a", is rejected as an
			// invalid name.
			if (len < 1
				|| (len == 1
					&& (token.equals(".")
						|| token.equals("[")
						|| token.equals("]")))) {
				throw new BrokerInvalidFieldNameException(9191, 1286, fieldName);
			}

			ReflectField rf = typeDef.getReflectField(token, fieldName);
			ReflectField indicator = typeDef.getIndicatorField(token);
			Object value;
			BrokerField bf;

			if (terminator.equals(".")) {
				if (rf.type != 130) {
					throw new BrokerFieldTypeMismatchException(9192, 1111, fieldName);
				}
				value =
					getFieldValue(
						opType,
						flags,
						event,
						rf,
						indicator,
						fieldName,
						(short) -1,
						0,
						null);

				// For OP_IS_SET the walk stops at the first enclosing struct whose indicator is
				// false and reports false without descending.
				if (opType == OP_IS_SET && !getIndicatorValue(event, indicator, fieldName)) {
					return new BrokerField((short) 33, Boolean.FALSE);
				} else {
					// The nested type definition is looked up from the runtime class of the stored
					// value, not from the declared field type.
					ReflectTypeDef structDef = ReflectTypeDef.getTypeDef(value.getClass(), client, typeDefName);
					bf = 
						structFieldWorker(
							value,
							structDef,
							ft,
							opType,
							flags,
							fieldName,
							fieldType,
							fieldValue,
							seqInfo);
				}
			} else if (terminator.equals("[")) {
				if (rf.type != 129) {
					throw new BrokerFieldTypeMismatchException(9193, 1110, fieldName);
				}
				// The index is read before the sequence is fetched, so that a set can grow the
				// sequence to subIndex + 1 elements.
				int subIndex = readIndex(ft, fieldName);
				value =
					getFieldValue(
						opType,
						flags,
						event,
						rf,
						indicator,
						fieldName,
						(short) -1,
						subIndex + 1,
						null);
				// As with structs, an enclosing sequence whose indicator is false ends an is-set
				// query with false.
				if (opType == OP_IS_SET && !getIndicatorValue(event, indicator, fieldName)) {
					return new BrokerField((short) 33, Boolean.FALSE);
				} else {
					bf = sequenceFieldWorker(
						value,
						subIndex,
						ft,
						opType,
						flags,
						fieldName,
						fieldType,
						fieldValue,
						seqInfo);
				}
			} else if (terminator.equals("")) {
				// A read that ends on a null value reports BrokerField.NOT_FOUND rather than
				// throwing. This happens only when ALLOW_NULL_FIELDS lets a null through.
				if (opType == OP_GET) {
					value =
						getFieldValue(
							opType,
							flags,
							event,
							rf,
							indicator,
							fieldName,
							fieldType,
							0,
							seqInfo);
					if (value == null) {
						bf = BrokerField.NOT_FOUND;
					} else {
						bf = new BrokerField(rf.type, value);
					}
				} else if (opType == OP_IS_SET) {
					value = getIndicatorValue(event, indicator, fieldName);
					bf = new BrokerField((short) 33, value);
				} else {
					setFieldValue(
						opType,
						event,
						rf,
						indicator,
						fieldName,
						fieldType,
						fieldValue,
						seqInfo);
					bf = null;
				}
			} else {
				throw new BrokerInvalidFieldNameException(9194, 1283, fieldName);
			}

			return bf;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Continues a walk inside the sequence seq at index, after the opening bracket and the index
	 * have been read. A further "[" steps into a nested sequence, "." into a struct element, and
	 * the end of the name targets the element itself.
	 */
	private BrokerField sequenceFieldWorker(
		Object seq,
		int index,
		BrokerPacked.FastTokenizer ft,
		int opType,
		int flags,
		String fieldName,
		short fieldType,
		Object fieldValue,
		BrokerSeqInfo seqInfo)
		throws BrokerException {
		Object value;
		String terminator;
		BrokerField bf;

		ReflectTypeDef.readCloseBracket(ft, fieldName);
		if (ft.hasMoreTokens()) {
			terminator = ft.nextToken();
		} else {
			terminator = "";
		}

		if (terminator.equals("[")) {
			// As in structFieldWorker, a set grows the inner sequence so that it holds subIndex.
			int subIndex = readIndex(ft, fieldName);
			value =
				getArrayValue(
					opType,
					flags,
					seq,
					index,
					fieldName,
					subIndex + 1,
					null);
			bf =
				sequenceFieldWorker(
					value,
					subIndex,
					ft,
					opType,
					flags,
					fieldName,
					fieldType,
					fieldValue,
					seqInfo);
		} else if (terminator.equals(".")) {
			value = getArrayValue(opType, flags, seq, index, fieldName, 0, null);
			ReflectTypeDef structDef = ReflectTypeDef.getTypeDef(value.getClass(), client, typeDefName);
			bf =
				structFieldWorker(
					value,
					structDef,
					ft,
					opType,
					flags,
					fieldName,
					fieldType,
					fieldValue,
					seqInfo);
		} else if (terminator.equals("")) {
			// A null fieldValue takes the lookup branch unless the element is being cleared; a
			// clear or a non-null value is written. The element type is checked against fieldType
			// on both branches.
			if (fieldValue == null && opType != OP_CLEAR) {
				short valueType = 
					ReflectField.getFieldTypeCode(seq.getClass().getComponentType());
				if (!ReflectField.typeEquals(valueType, fieldType)) {
					throw new BrokerFieldTypeMismatchException(9195, 1118, fieldName, fieldType);
				}
				value = getArrayValue(opType, flags, seq, index, fieldName, 0, seqInfo);
				if (opType == OP_IS_SET) {
					// Reaching this point means every index on the path was in range, so an is-set
					// query reports true; array elements have no indicators of their own.
					bf = new BrokerField((short) 33, Boolean.TRUE);
				} else if (value != null) {
					bf = new BrokerField(valueType, value);
				} else {
					bf = BrokerField.NOT_FOUND;
				}
			} else {
				setArrayValue(opType, seq, index, fieldName, fieldType, fieldValue, seqInfo);
				bf = null;
			}
		} else {
			throw new BrokerInvalidFieldNameException(9196, 1283, fieldName);
		}

		return bf;
	}

	/**
	 * Reads the index token after "[". "a[]" is an out-of-range error and "a[x]" an invalid name.
	 * A negative number is accepted here and rejected when the array is accessed.
	 */
	private static int readIndex(BrokerPacked.FastTokenizer ft, String fieldName)
		throws BrokerException {

		int index;
		String token;
		try {
			token = ft.nextToken();
		} catch (NoSuchElementException ex) {
			throw new BrokerInvalidFieldNameException(9197, 1280, fieldName);
		}
		if (token.equals("]")) {
			throw new BrokerOutOfRangeException(9198, 1419, fieldName);
		}
		try {
			index = (new Integer(token)).intValue();
		} catch (NumberFormatException ex) {
			throw new BrokerInvalidFieldNameException(9199, 1282, fieldName);
		}
		return index;
	}

	/**
	 * Reads a field of event after checking its declared type against fieldType. A null result,
	 * which includes any field whose indicator is false, becomes a default unless
	 * ALLOW_NULL_FIELDS is set. Defaults of reference types are also written into the field unless
	 * PRESERVE_NULL_FIELDS is set. Primitive fields never read back as null, so isObjectType only
	 * screens out types whose default need not be stored.
	 */
	private Object getFieldValue(
		int opType,
		int flags,
		Object event,
		ReflectField rf,
		ReflectField indicator,
		String fieldName,
		short fieldType,
		int minSeqLength,
		BrokerSeqInfo seqInfo)
		throws BrokerException {
		if (!ReflectField.typeEquals(rf.type, fieldType)) {
			throw new BrokerFieldTypeMismatchException(9200, 1118, fieldName, fieldType);
		}

		Object value = getFieldValueNoCheck(event, rf, indicator, fieldName);

		if (value == null) {
			if ((flags & ALLOW_NULL_FIELDS) == 0) {
				value = getDefaultValue(
					rf.type,
					rf.field.getType(),
					(opType == OP_SET) ? minSeqLength : 0);
				if (isObjectType(rf.type) && (flags & PRESERVE_NULL_FIELDS) == 0) {
					setFieldValueNoCheck(opType, event, rf, indicator, fieldName, value);
				}
			}
		} else if (rf.type == 129) {
			// Setting "a[3]" passes a minSeqLength of 4. A 2-element sequence is then replaced by
			// a 4-element copy, whose new tail holds the element type's zero value or null, and
			// that copy is stored in the field.
			if (opType == OP_SET && minSeqLength > 0) {
				int length = Array.getLength(value);
				if (length < minSeqLength) {
					Object newValue = Array.newInstance(
						value.getClass().getComponentType(),
						minSeqLength);

					System.arraycopy(value, 0, newValue, 0, length);
					setFieldValueNoCheck(
						opType,
						event,
						rf,
						indicator,
						fieldName,
						newValue);
					value = newValue;
				}
			}
		}

		if (seqInfo != null) {
			value = getSequenceValue(value, seqInfo);
		}

		return value;
	}

	private static Object getFieldValueNoCheck(
		Object event,
		ReflectField rf,
		ReflectField indicator,
		String fieldName)
		throws BrokerException {
		Object value = null;
		try {
			if (indicator == null || indicator.field.getBoolean(event)) {
				value = rf.field.get(event);
			}
		} catch (IllegalAccessException ex) {
			throw new BrokerFieldNotFoundException(9201, 1092, fieldName);
		}
		return value;
	}

	private static Boolean getIndicatorValue(
		Object event,
		ReflectField indicator,
		String fieldName)
		throws BrokerException {
		boolean value = true;
		try {
			if (indicator != null) {
				value = indicator.field.getBoolean(event);
			}
		} catch (IllegalAccessException ex) {
			throw new BrokerFieldNotFoundException(9202, 1092, fieldName);
		}
		return new Boolean(value);
	}

	/**
	 * Like getFieldValue, but for element index of the array seq. A null element becomes a default
	 * of the array's element type. For reference types that default is stored back unless
	 * PRESERVE_NULL_FIELDS is set.
	 */
	private Object getArrayValue(
		int opType,
		int flags,
		Object seq,
		int index,
		String fieldName,
		int minSeqLength,
		BrokerSeqInfo seqInfo)
		throws BrokerException {

		Object value = getArrayValueNoCheck(seq, index, fieldName);
		if (value == null) {
			if ((flags & ALLOW_NULL_FIELDS) == 0) {
				Class typeClass = seq.getClass().getComponentType();
				short typeCode = ReflectField.getFieldTypeCode(typeClass);
				value = getDefaultValue(
					typeCode,
					typeClass,
					(opType == OP_SET) ? minSeqLength : 0);

				if (isObjectType(typeCode) && (flags & PRESERVE_NULL_FIELDS) == 0) {
					setArrayValueNoCheck(opType, seq, index, fieldName, value);
				}
			}
		} else if (opType == OP_SET && minSeqLength > 0) {
			Class typeClass = seq.getClass().getComponentType();
			// Only an element that is itself an array can be grown. On OP_SET it is lengthened to
			// minSeqLength, so that a nested index like "[1][4]" exists.
			if (typeClass.isArray()) {
				int length = Array.getLength(value);
				if (length < minSeqLength) {
					Object newValue = Array.newInstance(
							typeClass.getComponentType(),
							minSeqLength);

					System.arraycopy(value, 0, newValue, 0, length);
					setArrayValueNoCheck(opType, seq, index, fieldName, newValue);
					value = newValue;
				}
			}
		}
		if (seqInfo != null) {
			value = getSequenceValue(value, seqInfo);
		}

		return value;
	}

	private static Object getArrayValueNoCheck(
		Object seq,
		int index,
		String fieldName)
		throws BrokerException {
		Object value;
		try {
			// Negative or too large indexes taken from the field name surface here as an
			// out-of-range error.
			value = Array.get(seq, index);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new BrokerOutOfRangeException(9203, 1419, fieldName);
		} catch (IllegalArgumentException ex) {
			throw new BrokerFieldTypeMismatchException(9204, 1112, fieldName);
		}
		return value;
	}

	/**
	 * Cuts an offset and count window from a sequence. When the whole sequence is asked for, the
	 * same array is returned rather than a copy, so changes to it reach the event. A null sequence
	 * is accepted only at offset 0, and then null is returned.
	 */
	private static Object getSequenceValue(
		Object value,
		BrokerSeqInfo seqInfo)
		throws BrokerException {

		int offset = seqInfo.src_offset;
		int maxN = seqInfo.n;

		if (value == null) {
			if (offset != 0) {
				throw new BrokerOutOfRangeException(9205, 1420);
			} else {
				return null;
			}
		}

		int seqSize = Array.getLength(value);
		if (offset == 0 && (maxN == -1 || maxN >= seqSize)) {
			return value;
		} else {
			if (offset < 0 || offset > seqSize) {
				throw new BrokerOutOfRangeException(6266, 1420);
			}
			if (maxN < -1) {
				throw new BrokerOutOfRangeException(6267, 1413);
			}
			if (maxN == -1) {
				maxN = seqSize;
			}
			// Counts past the end are clipped: offset 2 and maxN 10 on a length-5 array copy
			// elements 2 to 4 into a new 3-element array. An offset equal to the length yields an
			// empty array.
			if (offset + maxN > seqSize) {
				maxN = seqSize - offset;
			}
			Object newValue =
				Array.newInstance(value.getClass().getComponentType(), maxN);
			System.arraycopy(value, offset, newValue, 0, maxN);
			return newValue;
		}
	}

	private void setFieldValue(
		int opType,
		Object event,
		ReflectField rf,
		ReflectField indicator,
		String fieldName,
		short fieldType,
		Object fieldValue,
		BrokerSeqInfo seqInfo)
		throws BrokerException {

		if (!ReflectField.typeEquals(rf.type, fieldType)) {
			throw new BrokerFieldTypeMismatchException(9208, 1118, fieldName, fieldType);
		}

		if (seqInfo == null) {
			setFieldValueNoCheck(
				opType,
				event,
				rf,
				indicator,
				fieldName,
				fieldValue);
		} else {
			setSequenceValue(
				opType,
				event,
				-1,
				rf,
				indicator,
				fieldName,
				seqInfo);
		}
	}

	/**
	 * Writes a field value directly. OP_GET and OP_IS_SET use this only to store created defaults
	 * and leave the indicator alone. OP_SET marks the indicator true. OP_CLEAR stores the type's
	 * default and marks the indicator false; for a struct it also clears the new struct's fields.
	 */
	private void setFieldValueNoCheck(
		int opType,
		Object event,
		ReflectField rf,
		ReflectField indicator,
		String fieldName,
		Object fieldValue)
		throws BrokerException {

		try {
			switch (opType) {
				case OP_GET :
				case OP_IS_SET :
					rf.field.set(event, fieldValue);
					break;
				case OP_SET :
					rf.field.set(event, fieldValue);
					if (indicator != null) {
						indicator.field.setBoolean(event, true);
					}
					break;
				case OP_CLEAR :
					{
						Object clearValue =
							getDefaultValue(
								rf.type,
								rf.field.getType(),
								0);
						rf.field.set(event, clearValue);
						if (indicator != null) {
							indicator.field.setBoolean(event, false);
						}
						if (rf.type == 130) {
							clearAllInternal(
								clearValue,
								ReflectTypeDef.getTypeDef(
									clearValue.getClass(),
									client,
									typeDefName));
						}
						break;
					}
				default :
					throw new BrokerException();
			}
		} catch (IllegalAccessException ex) {
			throw new BrokerFieldNotFoundException(9209, 1092, fieldName);
		}
	}

	private void setArrayValue(
		int opType,
		Object seq,
		int index,
		String fieldName,
		short fieldType,
		Object fieldValue,
		BrokerSeqInfo seqInfo)
		throws BrokerException {

		short valueType = 
			ReflectField.getFieldTypeCode(seq.getClass().getComponentType());
		if (!ReflectField.typeEquals(valueType, fieldType)) {
			throw new BrokerFieldTypeMismatchException(9210, 1118, fieldName, fieldType);
		}

		if (seqInfo == null) {
			setArrayValueNoCheck(opType, seq, index, fieldName, fieldValue);
		} else {
			setSequenceValue(
				opType,
				seq,
				index,
				null,
				null,
				fieldName,
				seqInfo);
		}
	}

	/**
	 * The array counterpart of setFieldValueNoCheck. Array elements have no indicators, so only
	 * the value changes.
	 */
	private void setArrayValueNoCheck(
		int opType,
		Object seq,
		int index,
		String fieldName,
		Object value)
		throws BrokerException {

		try {
			switch (opType) {
				case OP_GET :
				case OP_SET :
				case OP_IS_SET :
					Array.set(seq, index, value);
					break;
				case OP_CLEAR :
					{
						Class seqComp = seq.getClass().getComponentType();
						short seqType = ReflectField.getFieldTypeCode(seqComp);
						Object clearValue = getDefaultValue(seqType, seqComp, 0);
						Array.set(seq, index, clearValue);
						if (seqType == 130) {
							clearAllInternal(
								clearValue,
								ReflectTypeDef.getTypeDef(
									clearValue.getClass(),
									client,
									typeDefName));
						}
						break;
					}
				default :
					throw new BrokerException();
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new BrokerOutOfRangeException(9211, 1419, fieldName);
		} catch (IllegalArgumentException ex) {
			throw new BrokerFieldTypeMismatchException(9212, 2110);
		}
	}

	/**
	 * Copies a slice of info.value into a sequence. The target is either the field rf of target
	 * or, when rf is null, the array element target[index]. Only OP_SET is accepted. The target
	 * sequence grows to dest_offset plus the copied count when that is longer. With a destination
	 * offset of -1 it is resized to exactly the copied data, which can also shrink it.
	 */
	private void setSequenceValue(
		int opType,
		Object target,
		int index,
		ReflectField rf,
		ReflectField indicator,
		String fieldName,
		BrokerSeqInfo info)
		throws BrokerException {

		int arraySize;
		Object value;
		Class seqComp;

		if (opType != OP_SET) {
			throw new BrokerException();
		}

		arraySize = Array.getLength(info.value);
		if (info.src_offset < 0 || info.src_offset > arraySize) {
			throw new BrokerOutOfRangeException(9213, 1420);
		}
		if (info.dest_offset < -1) {
			throw new BrokerOutOfRangeException(9214, 3424);
		}
		if (info.n < -1) {
			throw new BrokerOutOfRangeException(9215, 3421);
		}

		boolean clipSize = false;
		// A negative count means everything from src_offset on, and any count is clipped to what
		// the source holds. With a source of length 5 and src_offset 1, an n of -1 and an n of 9
		// both give 4.
		int numToCopy = info.n;
		if (numToCopy < 0) {
			numToCopy = arraySize - info.src_offset;
		}
		if (numToCopy > arraySize - info.src_offset) {
			numToCopy = arraySize - info.src_offset;
		}
		// A destination offset of -1 resizes the sequence to exactly the copied data
		if (info.dest_offset == -1) {
			// This writes into info, so after the call the same BrokerSeqInfo shows a destination
			// offset of 0.
			info.dest_offset = 0;
			clipSize = true;
		}

		Class arrayComp = info.value.getClass().getComponentType();
		short arrayType = ReflectField.getFieldTypeCode(arrayComp);

		// The source array's element type must match the type named in info before anything is
		// touched.
		if (!ReflectField.typeEquals(arrayType, info.type)) {
			throw new BrokerFieldTypeMismatchException(9216, 2110);
		}

		if (rf != null) {
			value = getFieldValueNoCheck(target, rf, indicator, fieldName);
			seqComp = rf.field.getType().getComponentType();
		} else {
			value = getArrayValueNoCheck(target, index, fieldName);
			seqComp = target.getClass().getComponentType();
			if (!seqComp.isArray()) {
				throw new BrokerFieldTypeMismatchException(9217, 1119, fieldName, arrayType);
			}
			seqComp = seqComp.getComponentType();
		}
		short seqType = ReflectField.getFieldTypeCode(seqComp);
		// The sequence's element class must equal the source's element class exactly; a matching
		// type code with a different class is still refused.
		if (!seqComp.equals(arrayComp)) {
			if (!ReflectField.typeEquals(seqType, arrayType)) {
				throw new BrokerFieldTypeMismatchException(9218, 1119, fieldName, arrayType);
			} else {
				throw new BrokerFieldTypeMismatchException(9219, 2110);
			}
		}

		int seqSize = 0;
		if (value != null) {
			seqSize = Array.getLength(value);
		}
		// Worked case: an existing length of 2, dest_offset 3 and 2 elements to copy give
		// newLength 5. Old elements 0 and 1 are kept, index 2 gets a default, and indices 3 and 4
		// receive the copy. With clipSize and an existing length of 10, newLength 4 builds a
		// 4-element array holding the first four old elements before they are overwritten.
		int newLength = info.dest_offset + numToCopy;
		if (newLength > seqSize || (clipSize && newLength != seqSize)) {
			Object newValue = Array.newInstance(seqComp, newLength);
			int copyN = Math.min(seqSize, newLength);
			if (copyN > 0) {
				System.arraycopy(value, 0, newValue, 0, copyN);
			}
			// Only the gap between the old end and dest_offset needs defaults; everything from
			// dest_offset on is overwritten by the copy below.
			for (int i = seqSize; i < info.dest_offset; i++) {
				Array.set(newValue, i, getDefaultValue(seqType, seqComp, 0));
			}
			// The grown array is stored back before copying, since value now refers to a new array
			// the field does not yet hold.
			if (rf != null) {
				setFieldValueNoCheck(opType, target, rf, indicator, fieldName, newValue);
			} else {
				setArrayValueNoCheck(opType, target, index, fieldName, newValue);
			}
			value = newValue;
		}

		if (numToCopy > 0) {
			System.arraycopy(info.value, info.src_offset, value,
				info.dest_offset, numToCopy);
		}
	}

	/**
	 * Retrieves an ordered list of the field names within an 'enclosing'
	 * object field. Blank inputs imply the flat list of top-level fields.
	 * An enclosing field name
	 * must be a field name to an object or an array.
	 */
	public String[] getFieldNames(String fieldName) throws BrokerException {
		try {
			return typeDef.getFieldNames(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	int getFieldCount(String fieldName) throws BrokerException {
		try {
			return typeDef.getFieldCount(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	private String[] getFieldNamesInternal(String fieldName) throws BrokerException {
		try {
			return typeDef.getFieldNamesInternal(fieldName);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Checks to see if a field is set. This method uses a fully qualified
	 * field name like getField().  This method returns false if the field
	 * is not found or if any index in a sequence along the path name is
	 * out of bounds. This method returns false if the indicator is false
	 * on the event or structure.
	 */
	public boolean isFieldSet(String fieldName) throws BrokerException {
		// A name that is not a direct field is walked with OP_IS_SET. An unknown name or an
		// out-of-range index gives false instead of an error.
		try {
			ReflectField rf = typeDef.getReflectField(fieldName);
			if (rf != null) {
				return isFieldSetInternal(fieldName);
			} else {
				BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
				try {
					BrokerField bf = structFieldWorker(event, typeDef, ft, OP_IS_SET,
							0, fieldName, (short) -1, null, null);
					return ((Boolean) bf.value).booleanValue();
				} catch (BrokerFieldNotFoundException ex) {
					return false;
				} catch (BrokerOutOfRangeException ex) {
					return false;
				}
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Without an indicator field, only string and date fields (codes 65, 66 and 40) can be unset,
	 * which here means their value is null. Every other field counts as set.
	 */
	private boolean isFieldSetInternal(String fieldName) throws BrokerException {
		ReflectField rf;
		rf = typeDef.getIndicatorField(fieldName);

		if (rf != null) {
			try {
				return rf.field.getBoolean(event);
			} catch (IllegalAccessException ex) {
				throw new BrokerFieldNotFoundException(9220, 1092, fieldName);
			}
		}

		rf = typeDef.getReflectField(fieldName);
		if (rf.type != 65 && rf.type != 66 && rf.type != 40) {
			return true;
		} else {
			return (getFieldValueNoCheck(event, rf, null, fieldName) != null);
		}
	}

	/**
	 * Clears an event by setting all fields to their default values and
	 * clearing their indicators. The sequence numbers are also reset.
	 */
	public void clear() throws BrokerException {
		try {
			clearAllInternal(event, typeDef);
			pubSeqn = 0L;
			recvSeqn = 0L;
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Clears a single field of an event.
	 * 
	 * If you want to change a value after clearing a field,
	 * set the value and the indicator for that field value.
	 */
	public void clearField(String fieldName) throws BrokerException {
		try {
			if (fieldName == null) {
				throw new BrokerNullParameterException(9221, 1400, "field_name");
			}

			// A direct field is reset to its default, which for a sequence is an empty array and
			// for a struct a new instance, and its indicator is cleared. Nested names are cleared
			// with OP_CLEAR along the path.
			ReflectField rf = typeDef.getReflectField(fieldName);
			if (rf != null) {
				try {
					rf.field.set(event,
						getDefaultValue(rf.type, rf.field.getType(), 0));
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9222, 1092, fieldName);
				} catch (IllegalArgumentException ex) {
					throw new BrokerFieldTypeMismatchException(9223, 2110);
				}
				setIndicator(fieldName, false);
			} else {
				clearFieldInternal(fieldName);
			}
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/**
	 * Gets the tag of this event from the envelope field "_env.tag".
	 */
	public int getTag() throws BrokerException {
		try {
			return getIntegerField("_env.tag");
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/** 
	 * Sets the tag of this event in the envelope field "_env.tag".
	 */
	public void setTag(int tag) throws BrokerException {
		try {
			setIntegerField("_env.tag", tag);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	// *************************************************************************
	// *                       DISPLAY METHODS                                 *
	// *************************************************************************

	public String toString() {
		return getBrokerEvent().toString();
	}

	/** 
	 * Returns a string that describes this object, using the given locale.
	 */
	public String toString(Locale locale) {
		return getBrokerEvent().toString(locale);
	}

	/** 
	 * Returns a formatted string that describes this object at a specified
	 * indent level.
	 */
	public String toString(int indentLevel) {
		return getBrokerEvent().toString(indentLevel);
	}

	/** 
	 * Returns a formatted string that describes this object at a specified
	 * indent level, using the given locale.
	 */
	public String toString(int indentLevel, Locale locale) {
		return getBrokerEvent().toString(indentLevel, locale);
	}

	/** 
	 * Creates a formatted string of an object for display purposes.
	 * The format string is preparsed with the BrokerFormat.preparse method.
	 */
	public String toFormattedString(String formatString)
		throws BrokerException {
		try {
			return BrokerFormat.assemble(
				new BrokerEvent(null, "fmt", event),
				BrokerFormat.preparse(formatString));
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/** 
	 * Creates a formatted string of an object for display purposes,
	 * using the given locale.
	 * The format string is preparsed with the BrokerFormat.preparse method.
	 */
	public String toFormattedString(String formatString, Locale locale)
		throws BrokerException {
		try {
			return BrokerFormat.assemble(
				new BrokerEvent(null, "fmt", event),
				BrokerFormat.preparse(formatString),
				locale);
		} catch (BrokerException ex) {
			throw ex;
		}
	}

	/** 
	 * Creates a byte array representing the state of
	 * an object.  To restore an object from this data, use
	 * the {@link #fromBinData} method.
	 */
	// *************************************************************************
	// *                BINARY PERSISTENCE METHODS                             *
	// *************************************************************************

	public byte[] toBinData() {
		return getBrokerEvent().toBinData();
	}

	String toBinString() throws BrokerException {
		return getBrokerEvent().toBinString();
	}

	/**
	 * Constructs a ReflectEvent object from binary data.  The first argument is the
	 * client used for the new event.  The second argument is the input byte
	 * array used to build the object. The third argument is the
	 * class of the object you want to build.
	 */
	public static ReflectEvent fromBinData(
		BrokerClient client,
		byte[] data,
		Class cls)
		throws BrokerException {

		BrokerEvent evt = BrokerEvent.fromBinData(null, data);

		// The type name comes from the decoded data; client is used only for the new ReflectEvent.
		ReflectEvent re = new ReflectEvent(client, evt.getTypeName(), cls);
		re.fromBrokerEvent(evt);
		return re;
	}

	/**
	 * The BrokerEvent has no client, so the type name checks in toBrokerEvent do not apply.
	 * Conversion failures are printed and rethrown as Error, since toString and toBinData declare
	 * no checked exceptions.
	 */
	private BrokerEvent getBrokerEvent() {
		String eventTypeName = typeDefName;

		if (eventTypeName == null) {
			eventTypeName = getEventName(event.getClass());
		}

		try {
			BrokerEvent evt = new BrokerEvent(null, eventTypeName);
			toBrokerEvent(evt);
			return evt;
		} catch (BrokerException ex) {
			ex.printStackTrace();
			throw new Error(ex.toCompleteString());
		}
	}

	// Builds an event type name from a class name, e.g. "a.b$C" becomes "a::b::C"
	private static String getEventName(Class cls) {
		String name = cls.getName();
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(name, ".$");
		while (st.hasMoreTokens()) {
			buf.append(st.nextToken());
			if (st.hasMoreTokens()) {
				buf.append("::");
			}
		}

		return buf.toString();
	}

	// *************************************************************************
	// *                      UTILITY METHODS                                  *
	// *************************************************************************

	private void clearAllInternal(Object event, ReflectTypeDef typeDef)
		throws BrokerException {
		String[] fieldNames =
			typeDef.getFieldNamesInternal();
		for (int i = 0; i < fieldNames.length; i++) {
			clearAllFieldInternal(event, typeDef, fieldNames[i]);
		}
	}

	/**
	 * Resets one field and then clears its indicator. Sequences become empty arrays of the
	 * declared element type, structs are cleared recursively, and basic fields take their
	 * defaults.
	 */
	private void clearAllFieldInternal(
		Object event,
		ReflectTypeDef typeDef,
		String fieldName)
		throws BrokerException {

		ReflectField rf = typeDef.getReflectField(fieldName);
		switch (rf.type) {
			case 129 :
				Class typeClass = rf.field.getType().getComponentType();
				try {
					rf.field.set(event, Array.newInstance(typeClass, 0));
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9224, 1092, fieldName);
				}
				break;
			case 130 :
				clearAllStructInternal(event, typeDef, rf, fieldName);
				break;
			default :
				try {
					rf.field.set(event, getBasicDefaultValue(rf.type));
				} catch (IllegalAccessException ex) {
					throw new BrokerFieldNotFoundException(9225, 1092, fieldName);
				}
				break;
		}
		ReflectField indicator = typeDef.getIndicatorField(fieldName);
		if (indicator != null) {
			try {
				indicator.field.setBoolean(event, false);
			} catch (IllegalAccessException ex) {
				throw new BrokerFieldNotFoundException(9226, 1092, "$" + fieldName);
			}
		}
	}

	/**
	 * A null struct field is first filled with a new instance of its declared class, so that every
	 * nested struct exists after clearing.
	 */
	private void clearAllStructInternal(
		Object event,
		ReflectTypeDef typeDef,
		ReflectField rf,
		String fieldName)
		throws BrokerException {

		Object struct;
		try {
			struct = rf.field.get(event);
		} catch (IllegalAccessException ex) {
			throw new BrokerFieldNotFoundException(9227, 1092, fieldName);
		}
		if (struct == null) {
			try {
				struct = rf.field.getType().newInstance();
			} catch (IllegalAccessException ex) {
				throw new BrokerNoPermissionException(9228, 2373, rf.field.getType().getName());
			} catch (InstantiationException ex) {
				throw new BrokerNoPermissionException(9229, 2374, rf.field.getType().getName());
			}
			try {
				rf.field.set(event, struct);
			} catch (IllegalAccessException ex) {
				throw new BrokerFieldNotFoundException(9230, 1092, fieldName);
			}
		}

		ReflectTypeDef structTypeDef =
			ReflectTypeDef.getTypeDef(rf.field.getType(), client, typeDefName);
		clearAllInternal(struct, structTypeDef);
	}

	private void clearFieldInternal(String fieldName) throws BrokerException {
		if (fieldName == null) {
			throw new BrokerNullParameterException(9231, 1400, "field_name");
		}
		// The empty name clears the whole event, including the sequence numbers.
		if (fieldName.equals("")) {
			clear();
		} else {
			BrokerPacked.FastTokenizer ft = new BrokerPacked.FastTokenizer(fieldName);
			structFieldWorker(
				event,
				typeDef,
				ft,
				OP_CLEAR,
				0,
				fieldName,
				(short) -1,
				null,
				null);
		}
	}

	/**
	 * seqLength sets the length of a new sequence and is ignored for other types. A struct default
	 * is a new instance, which needs an accessible no-argument constructor.
	 */
	private static Object getDefaultValue(
		short typeCode,
		Class typeClass,
		int seqLength)
		throws BrokerException {

		Object value;
		switch (typeCode) {
			case 129 :
				value =
					Array.newInstance(
						typeClass.getComponentType(),
						seqLength);
				break;
			case 130 :
				try {
					value = typeClass.newInstance();
				} catch (IllegalAccessException ex) {
					throw new BrokerNoPermissionException(9232, 2373, typeClass.getName());
				} catch (InstantiationException ex) {
					throw new BrokerNoPermissionException(9233, 2374, typeClass.getName());
				}
				break;
			default :
				value = getBasicDefaultValue(typeCode);
				break;
		}
		return value;
	}

	private static Byte defaultByte = new Byte((byte) 0);
	private static Short defaultShort = new Short((short) 0);
	private static Integer defaultInt = new Integer(0);
	private static Long defaultLong = new Long(0);
	private static Float defaultFloat = new Float(0);
	private static Double defaultDouble = new Double(0);
	private static Boolean defaultBoolean = Boolean.FALSE;
	private static Character defaultChar = new Character('\0');
	private static String defaultString = "";

	/**
	 * Each call returns a new BrokerDate for a date; the other defaults are single shared
	 * instances.
	 */
	private static Object getBasicDefaultValue(short type) throws BrokerException {
		switch (type) {
			case 1 :
				return defaultByte;
			case 2 :
				return defaultShort;
			case 4 :
				return defaultInt;
			case 8 :
				return defaultLong;
			case 20 :
				return defaultFloat;
			case 24 :
				return defaultDouble;
			case 33 :
				return defaultBoolean;
			case 49 :
			case 50 :
				return defaultChar;
			case 40 :
				return new BrokerDate();
			case 65 :
			case 66 :
				return defaultString;
			default :
				throw new BrokerException();
		}
	}

	/**
	 * True for every type code except the primitive ones: dates, strings, sequences, structs and
	 * unknown codes.
	 */
	private static boolean isObjectType(short type) {
		switch (type) {
			case 1 :
			case 2 :
			case 4 :
			case 8 :
			case 20 :
			case 24 :
			case 33 :
			case 49 :
			case 50 :
				return false;
			default :
				return true;
		}
	}

}
