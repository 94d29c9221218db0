package COM.velderia.api.client;

import java.util.HashMap;
import java.util.Vector;

/**
 *  This class describes a broker data type.  These are typically built using the
 *  {@link BrokerTypeCache} class which allows the creation of data types in an easy fashion.
 */
public class BrokerTypeDef {

	/**
	 * field_names and field_types are parallel arrays of equal length, and entry i names the field
	 * whose type is field_types[i]. A sequence has exactly one entry, its element type. Basic
	 * types have none.
	 */
	private boolean is_basic;					// is this a basic field type definition
	private BrokerTypeCache cache;				// type cache pointer
	String type_name;							// name of this type in the type cache (normally NULL for nested structures)
	private int et_version;						// this is the version of the type if it is an event type
	private int ref_count;						// the number of times this BrokerTypeDef is referenced by other BrokerTypeDef's
	private boolean is_filled;					// if this event type is filled or not
	private short type;							// the field type (see the FIELD_TYPE_ constants)
	private String description;					// description only used for event types
	private int time_to_live;					// time to live only used for event types
	private int storage_type;					// storage type only used for event types
	private int validation_type;				// validation type only used for event types
	boolean dirty;								// indicates that this type has changed from when it was loaded

	// used for the VERY INTERNAL field definitions only
	private String[] field_names;				// the names of the fields for types with subscripts
	private BrokerTypeDef[] field_types;		// the types of the fields for types with subscripts

	/**
	 * A field type value indicating that this field is a signed byte.
	 */
	public final static short
	FIELD_TYPE_BYTE = 			1,
	/**
	 *	A field type value indicating that this field is a signed short (16-bit integer).
	 */
	FIELD_TYPE_SHORT = 			2,
	/**
	 * A field type value indicating that this field is a signed integer (32-bit integer).
	 */
	FIELD_TYPE_INT = 			4,
	/**
	 * A field type value indicating that this field is a signed long (64-bit integer).
	 */
	FIELD_TYPE_LONG = 			8,
	/**
	 * A field type value indicating that this field is a 4-byte IEEE floating point number.
	 */
	FIELD_TYPE_FLOAT = 			20,
	/**
	 * A field type value indicating that this field is an 8-byte IEEE floating point number.
	 */
	FIELD_TYPE_DOUBLE = 		24,
	/**
	 * A field type value indicating that this field is a boolean value.
	 */
	FIELD_TYPE_BOOLEAN = 		33,
	/**
	 * A field type value indicating that this field is a 
	 * {@link java.util.Date} value.
	 */
	FIELD_TYPE_DATE = 			40,
	/**
	 * A field type value indicating that this field is a 
	 * Java <code>char</code> value (will default to the ISO-8859-1
	 * 8-bit encoding).
	 * <p>
	 * Note that this field type should be used rarely.
	 */
	FIELD_TYPE_CHAR = 			49,
	/**
	 * A field type value indicating that this field is a 16-bit 
	 * Unicode 2.0 Basic Multilingual Plane enocded character
	 * This field type results in a Java char value being written a 16-bit value in the
	 * TCP/IP network byte order style.  See protocol documentation for more details.
	 * This field type should be used rarely, and it should be used only with C/C++ clients
	 * that have compiled in support for Unicode 16-bit encoded characters.  C and Java
	 * clients will not know what char encoding is being used when they receive a
	 * FIELD_TYPE_UNICODE_CHAR field, so that string values cannot be expected to make
	 * sense in these environments.
	 */
	FIELD_TYPE_UNICODE_CHAR = 	50,
	/**
	 * A field type value indicating that this field is a 
	 * Java <code>String</code> value (will default to the ISO-8859-1
	 * 8-bit encoding).
	 */
	FIELD_TYPE_STRING = 		65,
	/**
	 * A field type value indicating that this field is a 16-bit 
	 * Unicode 2.0 Basic Multilingual Plane enocded String.
	 */
	FIELD_TYPE_UNICODE_STRING =		66,
	/**
	 * A field type value indicating that this field is a 1-dimensional sequence of 
	 * another field.
	 */
	FIELD_TYPE_SEQUENCE = 		129,
	/**
	 * A field type value indicating that this field is a structure field.  This type
	 * is transparent to most of the public API and is only exposed in the {@link BrokerTypeCache}
	 * class.
	 */
	FIELD_TYPE_STRUCT = 		130,
	/**
	 * A field type value indicating that this field is an event field.  This type
	 * is transparent to most of the public API and is only exposed in the {@link BrokerTypeCache}
	 * class.
	 */
	FIELD_TYPE_EVENT = 			(short) 0x7fff;

	/**
	 * A field type value indicating that this field is of an unknown type.
	 */
	public final static short
	FIELD_TYPE_UNKNOWN = 		0;

	// Internal array element field types used for compression/expansion and verification
	final static short 			FIELD_TYPE_SPECIAL_CLEAR = 			(short) 0x7ffe,
								FIELD_TYPE_SPECIAL_SEQ_SIZE = 		(short) 0x7ffd,
								FIELD_TYPE_SPECIAL_UNKNOWN = 		(short) 0x7ffc,
								FIELD_TYPE_SPECIAL_FIELD_NOT_FOUND=	(short) 0x7ffb;

	/**
	 * Store this event until all subscribers have received it, and then automatically delete it
	 * from persistent storage. If the broker crashes or the publishing process terminates 
	 * unexpectedly, publishing a "volatile" event can cause data loss. When the broker fails, 
	 * events of this type are removed from all client program queues and the broker has no way 
	 * to re-connect these with reconnecting subscriber processes when the connections are 
	 * re-established after a broker restart.
	 */
	public final static int STORAGE_VOLATILE =			1;
	
	/**
	 * Store this type of event on secondary storage. Broker machine crashes or restarts do not 
	 * destroy events of this type. (However, disk errors could cause the events to be lost.) See 
	 * the broker reference document for additional information on event files and recovery.
	 */
	public final static int STORAGE_PERSISTENT =			2;
	
	/**
	 * Store this type of event twice on secondary storage: events of this type are never deleted 
	 * until all disk copies have been copied successfully a second time to a different disk.
	 */
	public final static int STORAGE_GUARANTEED =			3;

	// used for internal defaults and verification
	static final int STORAGE_MIN =				1;
	static final int STORAGE_MAX =				3;

	/**
	 * Event packets validation type full. This validation type should be used when strict 
	 * validation is necessary.
	 */
	public final static int VALIDATION_FULL =			1;
	
	/**
	 * Event packet validation type open. This validation type should be used when service 
	 * software running on one machine is upgrading software running on other machines.
	 */
	public final static int VALIDATION_OPEN =			2;
	
	/**
	 * Event packets are never validated. This validation type should be used after all other 
	 * testing is complete and the program reaches deployment.
	 * 
	 * Specify NONE for event types that shouldn't be validated. No validation of incoming 
	 * events of this type is done by the broker. You won't be able to send events of this type 
	 * using the routines that require type information (putNamedEvent, putNamedField, and 
	 * so on). Instead you will have to set the fields of the event individually.
	 */
	public final static int VALIDATION_NONE =			3;
	
	// used for internal defaults and verification
	static final int VALIDATION_MIN =			1;
	static final int VALIDATION_MAX =			3;

	// internal field def cache for optimizing large arrays; note that cache will be flushed upon
	// modifications to the field definitions.
	private HashMap field_def_cache;


	/**
	 * This method is used by BrokerTypeCache to create this object.
	 * @param cache the type cache associated with this new object or null if it is independent
	 * @param type_name the name of this field type (typically event type names) or null
	 * @param version if this defines an event type, this is the version number of the event type
	 * @param type the field type (see STRUCT, EVENT, etc.)
	 */
	BrokerTypeDef(BrokerTypeCache new_cache, String new_type_name, int new_version, short new_type) {
		cache = new_cache;
		type_name = new_type_name;
		et_version = new_version;
		// The creator holds the first reference.
		ref_count = 1;
		is_filled = true;
		type = new_type;
		// Empty arrays rather than null, so loops over the fields work on a new def.
		field_names = new String[0];
		field_types = new BrokerTypeDef[0];
		dirty = false;
		is_basic = false;
		description = "";		// only used for event type definitions
		time_to_live = 0;		// only used for event type definitions
		storage_type = 2;		// only used for event type definitions (STORAGE_PERSISTENT)
		validation_type = 1;	// only used for event type definitions (VALIDATION_FULL)
	}

	/**
	 * This method is used by BrokerTypeCache to create this object.
	 * @param cache the type cache associated with this new object or null if it is independent
	 * @param type_name the name of this field type (typically event type names) or null
	 * @param version if this defines an event type, this is the version number of the event type
	 * @param type the field type (see STRUCT, EVENT, etc.)
	 * @param basic_type if true, this is a basic type and it won't be written to the file or network
	 */
	BrokerTypeDef(BrokerTypeCache new_cache, String new_type_name, int new_version, short new_type, boolean basic_type) {
		this(new_cache, new_type_name, new_version, new_type);
		is_basic = basic_type;
		description = "";		// only used for event type definitions
		time_to_live = 0;		// only used for event type definitions
		storage_type = 2;		// only used for event type definitions (STORAGE_PERSISTENT)
		validation_type = 1;	// only used for event type definitions (VALIDATION_FULL)
	}

	/**
	 * This method increments the reference count of this object.  When this object has been
	 * successfully removed from a cache system by another BrokerTypeDef, the reference count
	 * will eventually be decremented and this object can be deleted.
	 */
	void reference() {
		// Each slot in a parent's field_types owns one reference. makeOrGetTypeDef and the setters
		// take it, and dereference releases it.
		ref_count++;
	}

	/**
	 * This method decrements the reference count of this object.  If this object is part of a
	 * cache system, it will be removed.
	 */
	void dereference() {
		ref_count--;
		// At zero, a cached non-basic def is removed from its cache. Basic types are shared by
		// every field of their type and are never removed. A def without a cache is simply no
		// longer tracked.
		if (	(ref_count == 0) &&
				(cache != null) &&
				(!is_basic)) {
			cache.removeTypeDef(this);
		}
	}

	/**
	 * This method returns the host name of the broker associated with this type if it
	 * was brought in via a network call.
	 * @return the host name of the broker for this type
	 */
	public String getBrokerHost() {
		// null for a def without a cache, such as a deepCopy result.
		if (cache == null) {
			return null;
		}
		return cache.getBrokerHost();
	}

	/**
	 * This method returns the network port number of the broker associated with this type if it
	 * was brought in via a network call.
	 * @return the network port number of the broker for this type
	 */
	public int getBrokerPort() {
		// -1 for a def without a cache, such as a deepCopy result.
		if (cache == null)
			return -1;
		return cache.getBrokerPort();
	}

	/**
	 * This method returns the territory name of the broker associated with this type if it
	 * was brought in via a network call.
	 * @return the territory name of the broker for this type
	 */
	public String getTerritoryName() {
		if (cache == null) {
			return null;
		}
		return cache.getTerritoryName();
	}

	/**
	 * This method returns the name of the broker associated with this type if it
	 * was brought in via a network call.
	 * @return the name of the broker for this type
	 */
	public String getBrokerName() {
		if (cache == null) {
			return null;
		}
		return cache.getBrokerName();
	}


	/**
	 * This method sets the name of this type.  This is usually used for editing type definitions
	 * and should be used with caution.  If this type is part of a cache system, only the name
	 * in this class will change, not the name in the cache system.
	 * @param type_name the new name of this type
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	void setTypeNameInternal(String type_name) throws BrokerException {
		if (type_name == null)
			throw new BrokerNullParameterException(7841, 1400, "type_name");

		// Only event and struct types carry a name. Validation runs before assignment, so a
		// rejected name leaves the old one in place.
		if (type != FIELD_TYPE_EVENT && type != FIELD_TYPE_STRUCT)
			throw new BrokerInvalidTypeException(7845, 2300);

		// make sure the name is valid
		BrokerPacked.validateEventTypeName(type_name);

		this.type_name = type_name;
	}

	/**
	 * This method returns the name of this type.  The type's name will be a fully-qualified name.
	 * The fully qualified names are separated with colons (:).  See {@link #getBaseTypeName} and
	 * {@link #getScopeTypeName} for further details on parsing a type's hierarchy.
	 * @return the name of this type, or null if none
	 */
	public String getTypeName() {
		return type_name;
	}

	/**
	 * This property returns the base of the type name of this type.  This base name is the
	 * part of the full name without the scope.
	 * @return the base type name, or null if no valid type name has been set
	 */
	public String getBaseTypeName() {
		int index;

		// are we valid type?
		if (type_name == null)
			return null;

		// is this type "top-level"?
		index = type_name.lastIndexOf(':');
		if (index < 0)
			return type_name;

		try {
			return type_name.substring(index + 1);
		} catch (StringIndexOutOfBoundsException ex) {
			return "";
		}
	}

	/**
	 * This property returns the scope of the type name of this type.  This scope name is the
	 * part of the full name without the final name (basically up to the final colon, omitting it.
	 * Specifying a type name without any scope name (without a colon) will return a zero-length
	 * string.
	 * @return the scope type name, or null if no valid type name has been set
	 */
	public String getScopeTypeName() {
		int index;

		// are we valid type?
		if (type_name == null)
			return null;

		// is this type "top-level"?
		index = type_name.lastIndexOf(':');
		if (index < 0)
			return "";

		try {
			return type_name.substring(0, index);
		} catch (StringIndexOutOfBoundsException ex) {
			return "";
		}
	}

	/**
	 * This method returns the time to live in seconds of this event type.  If the type is a structure, an exception
	 * is thrown since the time to live doesn't apply to structures.
	 * <p>
	 * The broker attempts to remove old events that used this event type.  By default the broker never ages events
	 * based on their type.  An event will not be deleted from queues or files until one of the following happens:
	 * <ul>
	 *     <li>The consumers reads the event.</li>
	 *     <li>The queue bottleneck processing feature removes the event.</li>
	 *     <li>The event is explicitly removed by calling {@link BrokerClient#deleteEvent}.</li>
	 *     <li>The broker runs out of memory and disk space.</li>
	 * </ul>
	 * To avoid running out of memory or disk space for high-volume low-importance event types,
	 * set the time to live value so that unneeded events will be deleted automatically by the broker.
	 * The viewer can be used to erase all events with a particular type code, but this can't be
	 * done automatically by the broker without sacrificing performance.
	 * When an event's time to live has elapsed and the broker deletes the event it does not generate any
	 * event_deleted, client_down, queue_deleted, or subscription change subject notifications.
	 * <p>
	 * @return the time to live (seconds), or 0 to disable the time to live feature.  Structures will throw an exception.
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	public int getTimeToLive() throws BrokerException {
		// The public getters tag exceptions with their own name before rethrowing, while the
		// Internal variants throw untagged. Structures throw rather than return a value.
		try {
			if (type != FIELD_TYPE_EVENT)
				throw new BrokerInvalidTypeException(7846, 2301);
			return time_to_live;
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getTimeToLive");
			throw ex2;
		}
	}


	/**
	 * This method returns the time to live in seconds of this event type.  If the type is a structure, an exception
	 * is thrown since the time to live doesn't apply to structures.
	 * @return the time to live (seconds), or 0 to disable the time to live feature.  Structures will throw an exception.
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	int getTimeToLiveInternal() throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(7847, 2301);
		return time_to_live;
	}

	/**
	 * This method sets the time to live in seconds of this event type.  If the type is a structure, an exception
	 * is thrown since the time to live doesn't apply to structures.
	 * <p>
	 * The broker attempts to remove old events that used this event type.  By default the broker never ages events
	 * based on their type.  An event will not be deleted from queues or files until one of the following happens:
	 * <ul>
	 *     <li>The consumers reads the event.</li>
	 *     <li>The queue bottleneck processing feature removes the event.</li>
	 *     <li>The event is explicitly removed by calling {@link BrokerClient#deleteEvent}.</li>
	 *     <li>The broker runs out of memory and disk space.</li>
	 * </ul>
	 * To avoid running out of memory or disk space for high-volume low-importance event types,
	 * set the time to live value so that unneeded events will be deleted automatically by the broker.
	 * The viewer can be used to erase all events with a particular type code, but this can't be
	 * done automatically by the broker without sacrificing performance.
	 * When an event's time to live has elapsed and the broker deletes the event it does not generate any
	 * event_deleted, client_down, queue_deleted, or subscription change subject notifications.
	 * <p>
	 * @param time_to_live the time to live (seconds), or 0 to disable the time to live feature (positive value required)
	 * @exception BrokerException exception thrown if this is not a type definition or a parameter is out of range
	 */
	void setTimeToLiveInternal(int time_to_live) throws BrokerException {

		// the time to live only applies to event types
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(7848, 2301);
		// 0 disables the time to live. Negative values are rejected, and there is no upper bound.
		if (time_to_live < 0)
			throw new BrokerOutOfRangeException(7849, 1425);
		this.time_to_live = time_to_live;
	}

	/**
	 * This method returns the storage type (persistent, volatile, or guaranteed)
	 * of this event type.
	 * The storage type is one of the following values -
	 * {@link #STORAGE_PERSISTENT}, {@link #STORAGE_VOLATILE}, and  {@link #STORAGE_GUARANTEED}.
	 *
	 * @return storage type, one of the three values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 * @see BrokerTypeDef#setStorageTypeInternal(int storage_type)
	 */
	public int getStorageType() throws BrokerException {
		try {
			if (type != FIELD_TYPE_EVENT)
				throw new BrokerInvalidTypeException(7850, 2301);
			return storage_type;
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getStorageType");
			throw ex2;
		}
	}

	/**
	 * This method returns the storage type (persistent, volatile, or guaranteed)
	 * of this event type.  The
	 * storage type is one of the following values - {@link #STORAGE_PERSISTENT}, {@link #STORAGE_VOLATILE},
	 * and  {@link #STORAGE_GUARANTEED}.
	 *
	 * @return storage type, one of the three values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 * @see BrokerTypeDef#getStorageType()
	 */
	int getStorageTypeInternal() throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(7851, 2301);
		return storage_type;
	}

	/**
	 * This method sets the storage type (persistent, volatile, or guaranteed)
	 * of this event type.
	 * The storage type is one of the following values - {@link #STORAGE_PERSISTENT},
	 * {@link #STORAGE_VOLATILE}, and  {@link #STORAGE_GUARANTEED}.
	 *
	 * @param storage_type storage type, one of the values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 * @see BrokerTypeDef#getStorageTypeInternal()
	 */
	void setStorageTypeInternal(int storage_type) throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(7852, 2301);
		// Only STORAGE_MIN to STORAGE_MAX is accepted, so a new storage constant also needs that
		// bound raised.
		if (storage_type < STORAGE_MIN || storage_type > STORAGE_MAX)
			throw new BrokerOutOfRangeException(7853, 1426);
		this.storage_type = storage_type;
	}

	/**
	 * This method returns the validation type of this event type.
	 *
	 * The validation type is one of the following values {@link #VALIDATION_FULL},	
	 * {@link #VALIDATION_OPEN} {@link #VALIDATION_NONE}.
	 * <p>
	 * Specify a validation type of FULL for event types that need full source and
	 * contents validation by the broker. The broker ensures that fields of incoming
	 * events are the correct type and size and are not missing.  You can put only
	 * this type of event using the routines that require type information (putNamedEvent,
	 * putNamedField, and so on). Attempting to bypass type checking (by using
	 * BrokerPacket.setField or some other direct API) to publish events of this type
	 * will result in network errors that disconnect the client from the broker.
	 * <p>
	 * Specify NONE for event types that shouldn't be validated. No validation of incoming
	 * events of this type is done by the broker. You won't be able to send events of this type
	 * using the routines that require type information (putNamedEvent, putNamedField, and
	 * so on). Instead you will have to set the fields of the event individually.
	 * <p>
	 * The OPEN validation type should be used when service software running on one
	 * machine is upgrading software running on other machines.
	 *
	 * @return validation type, one of the three values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 * @see BrokerTypeDef#setValidationTypeInternal(int validation_type)
	 */
	public int getValidationType() throws BrokerException {
		try {
			if (type != FIELD_TYPE_EVENT)
				throw new BrokerInvalidTypeException(9657, 2301);
			return validation_type;
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getValidationType");
			throw ex2;
		}
	}


	/**
	 * This method returns the validation type of this event type.  The validation type
	 * is one of the following values - FULL, OPEN, NONE
	 *
	 * @return validation type, one of the three values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	int getValidationTypeInternal() throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(9658, 2301);
		return validation_type;
	}

	/**
	 * This method sets the validation type of this event type.  The validation type
	 * is one of the following values {@link #VALIDATION_FULL},	
	 * {@link #VALIDATION_OPEN} {@link #VALIDATION_NONE}.
	 *
	 * @param validation_type validation type, one of the three values described above
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	void setValidationTypeInternal(int validation_type) throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(9659, 2301);
		// Only VALIDATION_MIN to VALIDATION_MAX is accepted, so a new validation constant also
		// needs that bound raised.
		if (validation_type < VALIDATION_MIN || validation_type > VALIDATION_MAX)
			throw new BrokerOutOfRangeException(9660, 3436);
		this.validation_type = validation_type;
	}

	/**
	 * This method returns the description of this event type.
	 *
	 * @return the description of this event type
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	public String getDescription() throws BrokerException {
		try {
			if (type != FIELD_TYPE_EVENT)
				throw new BrokerInvalidTypeException(7854, 2301);
			return description;
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getDescription");
			throw ex2;
		}
	}


	/**
	 * This method returns the description of this event type. 
	 *
	 * @return the description of this event type
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	String getDescriptionInternal() throws BrokerException {
		if (type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(7855, 2301);
		return description;
	}

	/**
	 * This method sets the description of this event type.
	 *
	 * @param description a description of this event type
	 * @exception BrokerException exception thrown if this is not a type definition
	 */
	void setDescriptionInternal(String description) throws BrokerException {
		// The null check comes first, so a null description on a struct reports the null parameter
		// rather than the type.
		if (description == null) {
			throw new BrokerNullParameterException(7842, 1400, "description");
		}
		if (type != FIELD_TYPE_EVENT) {
			throw new BrokerInvalidTypeException(7856, 2301);
		}
		this.description = description;
	}

	/**
	 * This is the internal method for returning the version of the definition.  This is used
	 * to make sure the definition isn't overwritten by an older one.
	 * @return version of this type, 0 means unversioned
	 */
	int getVersion() {
		return et_version;
	}


	/**
	 * This is the internal method for setting the version of the definition.  This is used
	 * to make sure the definition isn't overwritten by an older one.
	 * @param new_version version of this type, 0 means unversioned
	 */
	void setVersion(int new_version) {
		et_version = new_version;				// this is the version of the definition
	}


	/**
	 * This method returns (internal use only) the state of the current
	 * definition filled flag. It is used by the cache system to handle
	 * the filled state of the definitions.
	 * @return if the definition is filled
	 */
	boolean getFilled() {
		return is_filled;
	}

	/**
	 * This method sets (internal use only) the state of the current
	 * definition filled flag. It is used by the cache system to handle
	 * the filled state of the definitions.
	 * @param new_filled if the definition is filled
	 */
	void setFilled(boolean new_filled) {
		is_filled = new_filled;
	}

	/**
	 *  This method returns a list of the field names for this field type.  If
	 *  this field type does not have any children, such as with basic (i.e. integer)
	 *  types or sequences, this method returns an empty array.
	 *  <p>
	 *	Note: this method is also valid for event types, which contain fields.  If an
	 *	error occurs, this method throws an exception.
	 *	<p>
	 *  Note that this call is used for the Interface Repository ({@link BrokerTypeCache}).  The names
	 *  returned here must match those specified in the field definitions for the
	 *  other get{type} methods.
	 *  @param field_name name of structure that these sub-fields apply to (null or empty for this type)
	 *  @return an array of fields of this type
	 *  @exception BrokerException thrown if a field name in the hierarchy does not exist or other problems occur
	 *  @see #getFieldType
	 *  @see #getFieldDef
	 */
	public String[] getFieldNames(String field_name) throws BrokerException {
		try {
			return getFieldNamesInternal(field_name);
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getFieldNames");
			throw ex2;
		}
	}

	/**
	 *  See {@link #getFieldNames}.
	 */
	String[] getFieldNamesInternal(String field_name) throws BrokerException {
		// Note: this method assumes that by sending a null field_name means that 
		// the client wants the struct fields, instead of a struct field within a struct
		BrokerTypeDef def = getFieldDefInternal(field_name, field_name);

		// notice that we DON'T return the single internal
		// array element field for sequences, we return no fields for arrays
		if (def.type == FIELD_TYPE_SEQUENCE)
			return new String[0];
		// A copy is returned so callers can't rename or reorder fields through the array.
		try {
			String[] temp_names = new String[def.field_names.length];
			System.arraycopy(def.field_names, 0, temp_names, 0, def.field_names.length); 

			return temp_names;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * This method returns the field type of the named field.
	 */
	public short getFieldType(String field_name) throws BrokerException {
		try {
			return getFieldTypeInternal(field_name);
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getFieldType");
			throw ex2;
		}
	}

	/**
	 * See {@link #getFieldType}.
	 */
	short getFieldTypeInternal(String field_name) throws BrokerException {
		BrokerTypeDef def;

		def = getFieldDefInternal(field_name, field_name);
		return def.type;
	}

	/**
	 * This method returns a BrokerTypeDef, which describes a sub-field of
	 * the current field type definition.  The handle is cached by the caller and
	 * not asked for during publish time.  This is used for sequence and
	 * nested structure definition.
	 * <p>
	 * An exception will be thrown an invalid field name is specified.  For this call
	 * to work properly on event types, the field name should start at the event type
	 * level.
	 * <p>
	 * This method is also valid for event types, which contain fields.  If an error
	 * occurs, this method throws an exception.
	 * @param field_name the name of the field we want the handle to in the form 'field1.field2[index].field3'
	 * @return the BrokerTypeDef for this field
	 * @exception BrokerException thrown if a field name in the hierarchy does not exist or other problems occur
	 * @see #getFieldType
	 * @see #getFieldNames
	 */
	public BrokerTypeDef getFieldDef(String field_name) throws BrokerException {
		try {
			return getFieldDefInternal(field_name, field_name);
		} catch (BrokerException ex) {
			BrokerException ex2 = ex;
			ex2.tag("BrokerTypeDef.getFieldDef");
			throw ex2;
		}
	}

	/**
	 * This method returns an internal BrokerTypeDef, which is like the normal
	 * getFieldDef, except it has a flag to store the full_field_name.
	 * <p>
	 * This method is also valid for event types, which contain fields.  If an error
	 * occurs, this method throws an exception.
	 * @param full_field_name the name of the full field used since recursion loses field names
	 * @param field_name the name of the field we want the handle to in the form 'field1.field2[index].field3'
	 * @return the BrokerTypeDef for this field
	 * @exception BrokerException thrown if a field name in the hierarchy does not exist or other problems occur
	 * @see #getFieldType
	 * @see #getFieldNames
	 */
	public BrokerTypeDef getFieldDefInternal(String full_field_name, String field_name) throws BrokerException {
		// A null or empty name means this type itself. This ends the recursion, and it is how
		// getFieldNames(null) lists this type's own fields.
		if (field_name == null || field_name.length() == 0)
			return this;

		BrokerTypeDef def = null;
		boolean is_sequence;

		// is it a structure or sequence?
		is_sequence = field_name.endsWith("]");

		// see if it is in the cache
		if ((type == FIELD_TYPE_EVENT || type == FIELD_TYPE_STRUCT)) {
			if (field_def_cache != null && !(is_sequence))
				def = (BrokerTypeDef) field_def_cache.get(full_field_name);
			else
				field_def_cache = new HashMap(field_names.length * 2 + 1, (float) 0.5);
		}

		// Errors from the worker are tagged with the public method name before being rethrown.
		if (def == null) {
			try {
				def = getFieldDefWorker(full_field_name, field_name);
			} catch (BrokerException ex) {
				BrokerException ex2 = ex;
				ex2.tag("BrokerTypeDef.getFieldDef");
				throw ex2;
			}
			if ((type == FIELD_TYPE_EVENT || type == FIELD_TYPE_STRUCT) && def != null && is_sequence) {
				field_def_cache.put(full_field_name, def);
			}
		}
		return def;
	}

	/**
	 * This method handles the fancy stuff for getFieldDef. It is part of a recursive
	 * get field def parsing which is normally non recursive. This is for efficiency.
	 * <p>
	 * This method is also valid for event types, which contain fields.  If an error
	 * occurs, this method throws an exception.
	 * @param full_field_name the name of the full field used for future recursion
	 * @param field_name the name of the field we want the handle to in the form 'field1.field2[index].field3'
	 * @return the BrokerTypeDef for this field
	 * @exception BrokerException thrown if a field name in the hierarchy does not exist or other problems occur
	 * @see #getFieldType
	 * @see #getFieldNames
	 */
	BrokerTypeDef getFieldDefWorker(String full_field_name, String field_name) throws BrokerException {
		int pos;
		String temp_st;

		// first make sure we have a valid field name to use
		if (field_name == null || field_name.length() == 0) {
			return this;
		}

		char[] field = field_name.toCharArray();

		switch (type) {
		case FIELD_TYPE_SEQUENCE:
			// notice here that we really handle arrays just like structs - field elements 
			// are stored as sub-objects. The only difference is we have an array internal 
			// element field that has the array size, where for structs we just have
			// a list of fields

			// the first thing MUST be a subscript
			if (field[0] != '[') {
				throw new BrokerFieldTypeMismatchException(7470, 1120, full_field_name);
			}

			// verify the subscript using BrokerPacked convention
			for (pos = 1; pos < field.length && 
			Character.isDigit(field[pos]); pos++)
				;

			// the subscript must have been valid to continue
			if (pos < field.length && field[pos] == ']') {
				try {
					// pos+1 skips the ']', so "[12].x" passes ".x" to the element type.
					temp_st = field_name.substring(pos+1);
				} catch (Exception ex) {
					temp_st = "";
				}

				// now call the first (and only) field, passing down the rest of the string
				return field_types[0].getFieldDefWorker(full_field_name, temp_st);
			} else {
				throw new BrokerInvalidFieldNameException(7471, 1280, full_field_name);
			}

		case FIELD_TYPE_STRUCT:
		case FIELD_TYPE_EVENT:
			pos = 0;

			// skip the single . (only one at the most)
			if (field[0] == '.')
				pos++;
			int stored_pos = pos;

			// figure out if it is a sequence
			if (pos < field.length && field[pos] == '[') {
				throw new BrokerFieldTypeMismatchException(9279, 1110, full_field_name);
			}

			// handle the special _env envelope field of event types
			if (	type == FIELD_TYPE_EVENT &&
					field.length - pos > 3 &&
					field[pos] == '_' &&
					field[pos+1] == 'e' &&
					field[pos+2] == 'n' &&
					field[pos+3] == 'v' &&
					(field.length == pos + 4 || field[pos+4] == '.')) {
				// first skip over the _env field
				pos += 4;

				// next skip over the dot
				if (pos < field.length && field[pos] == '.')
					pos++;

				try {
					temp_st = field_name.substring(pos);
				} catch (Exception ex) {
					throw new BrokerInvalidFieldNameException(8496, 1283, full_field_name);
				}
				BrokerTypeDef env_def = BrokerTypeCache.getEnvelopeDef();
				return env_def.getFieldDefWorker(full_field_name, temp_st);
			}

			// field names can't be empty or start with a digit or an underscore
			if (pos >= field.length ||
					(Character.isDigit(field[pos]) ||
							BrokerPacked.isUnderscore(field[pos]))) {
				throw new BrokerInvalidFieldNameException(7472, 1285, full_field_name);
			}

			// check each character until we run out or find a .
			while (pos < field.length && field[pos] != ']' && field[pos] != '.' && field[pos] != '[') {
				// Allowed characters are digits, ASCII letters, '_' and anything above 159.
				// Control characters, punctuation and 127 to 159 are rejected. '.', '[' and ']'
				// end the loop before this check, and the checks above keep digits and '_' from
				// starting a name.
				if (	(field[pos] >= 0 && field[pos] <= '/') ||
						(field[pos] >= ':' && field[pos] <= '@') ||
						(field[pos] >= '[' && field[pos] <= '^') ||
						field[pos] == '`' ||
						(field[pos] >= '{' && field[pos] <= (char) 159)) {
					throw new BrokerInvalidFieldNameException(7473, 1283, full_field_name);
				}

				pos++;
			}

			// blow up if a random ] is found
			if (pos < field.length && field[pos] == ']') {
				throw new BrokerInvalidFieldNameException(7474, 1283, full_field_name);
			}

			// we now have our fixed field name, now let's find it!
			int i;

			// extract the field name
			try {
				temp_st = field_name.substring(stored_pos, pos);
			} catch (Exception ex) {
				throw new BrokerInvalidFieldNameException(7475, 1283, full_field_name);
			}

			// now go find the field
			for (i = 0; i < field_names.length; i++) {
				if (field_names[i].equals(temp_st)) {
					// if the type isn't an event or struct and the dot was specified, bail out
					if (	field_types[i].type != FIELD_TYPE_STRUCT &&
							field_types[i].type != FIELD_TYPE_EVENT && 
							pos < field.length && 
							field[pos] == '.') {
						throw new BrokerFieldTypeMismatchException(7476, 1112, full_field_name);
					}

					// skip the field name and dot
					try {
						temp_st = field_name.substring(pos);
					} catch (Exception ex) {
						throw new BrokerInvalidFieldNameException(7477, 1283, full_field_name);
					}

					// first verify no load success
					BrokerTypeDef field_def = field_types[i];
					// An unfilled def is only a placeholder for a named type. It leaves the cache
					// first so the client fetch can register a fresh definition under that name.
					// If the fetch fails the placeholder is put back, leaving the cache as before,
					// and the check below throws. The fetched def is used for this lookup, while
					// field_types[i] keeps the old object.
					if (!field_def.is_filled) {
						// try to reload the type using hashing (this invalidates the previous type, if needed)
						cache.removeTypeDef(field_types[i]);
						try {
							field_def = cache.getClient().getEventTypeDefInternal(field_def.type_name);
						} catch (BrokerException ex) {
							// doesn't exist, put back in anyway
							cache.addTypeDef(field_types[i]);
						}
						if (!field_def.is_filled) {
							throw new BrokerInvalidTypeDefException(9708, 1351, field_def.type_name);
						}
					}

					// found ourself, go deeper into the structure
					return field_def.getFieldDefWorker(full_field_name, temp_st);
				}
			}

			// if we got here we didn't find the field
			throw new BrokerFieldNotFoundException(7478, 1090, full_field_name);
		}

		// at this point in the parse, it is invalid to continue (we should have hit all the 'if's above)
		throw new BrokerFieldTypeMismatchException(7479, 1112, full_field_name);
	}

	/**
	 * This method allows you to set a new field definition or overwrite an existing field
	 * definition with a new one.
	 * <p>
	 * You can pass one of {@link #FIELD_TYPE_BYTE}, {@link #FIELD_TYPE_SHORT}, etc.
	 * type constants to use system <code>BrokerTypeDef</code> instances for this method.
	 * Use {@link BrokerTypeCache} to load more complicated (user-defined)
	 * <code>BrokerTypeDef</code> classes.
	 * <p>
	 * This method is also valid for event types.  If an error occurs, this method throws
	 * an exception.
	 * <p>
	 * @param field_name the name of the field with subfields in the form 'field1.field2[3].field3'
	 * @param field_type the field type to set ({@link #FIELD_TYPE_BYTE}, 
	 * 					 {@link #FIELD_TYPE_SHORT}, etc.)
	 * @exception BrokerException thrown if a field name in the hierarchy does not exist or other problems occur
	 * @see #clearFieldInternal
	 */
	void setFieldInternal(String field_name, short field_type, String type_name) throws BrokerException {
		// create or move the field specified
		setFieldType(field_name, field_name, null, field_type, type_name, -1);

		// we are now dirty
		dirty = true;
	}

	/**
	 * This method allows you to modify the definition of one of the field of a
	 * BrokerTypeDef that defines a structure or event type.
	 * @param field_name name of structure that these sub-fields apply to (for event types use ".")
	 * @param type_def the original type_def that we're working off of (it maybe dereferenced)
	 */
	void setFieldDefInternal(String field_name, BrokerTypeDef type_def) throws BrokerException {
		
		// create or move the field specified
		setFieldType(field_name, field_name, type_def, (short) 0, null, -1);

		// we are now dirty
		dirty = true;
	}

	/**
	 * This method allows you to insert a field definition into a field of a
	 * BrokerTypeDef that defines a structure or event type.
	 * @param index - index of the field
	 * @param field_name name of structure that these sub-fields apply to (for event types use ".")
	 * @param type_def the original type_def that we're working off of (it maybe dereferenced)
	 */
	void insertFieldDefInternal(int index, String field_name, BrokerTypeDef type_def) throws BrokerException {
		// -1 means "keep position" to setFieldType, so negative indexes are rejected here. The
		// upper bound is checked there; an index equal to the current field count is allowed for a
		// new field, since it is appended before being moved.
		if (index < 0) {
			throw new BrokerOutOfRangeException(7859, 2421);
		} else {
			// create or move the field specified
			setFieldType(field_name, field_name, type_def, (short) 0, null, index);

			// we are now dirty
			dirty = true;
		}
	}

	/**
	 * This method allows you to clear a field named field_name within a structure
	 * or event type definition. Sub-field types will be handle automatically.
	 *
	 * @param field_name name of the field to clear
	 */
	void clearFieldInternal(String field_name) throws BrokerException {
		// Only struct and event types have fields that can be cleared.
		if (type != FIELD_TYPE_STRUCT && type != FIELD_TYPE_EVENT) {
			throw new BrokerInvalidTypeException(7858, 2300);
		}

		// clear the field specified
		setFieldType(field_name, field_name, null, (short) -1, null, -1);

		// we are now dirty
		dirty = true;
	}

	/**
	 * This method allows you to clear all the data from this field type definition.
	 */
	void clearFieldsInternal() throws BrokerException {
		int i;

		if (type != FIELD_TYPE_EVENT && type != FIELD_TYPE_STRUCT) {
			throw new BrokerInvalidTypeException(7857, 2300);
		}

		// decrement the reference count on all fields
		for (i = 0; i < field_types.length; i++) {
			if (field_types[i] != null)
				field_types[i].dereference();
		}

		// clear out the lists to start over
		field_names = new String[0];
		field_types = new BrokerTypeDef[0];

		// we've modified the datatype
		flushDefCache();
		dirty = true;
	}

	/**
	 * This method allows you to rename an existing field in this type definition.
	 * Fields inside sequences can't be renamed in this fashion.
	 */
	void renameFieldInternal(String old_field_name, String new_field_name) throws BrokerException {
		int i;
		int pos1, pos2;

		// first make sure there isn't an existing field
		try {
			// A successful lookup means the new name is taken. Only a not-found result lets the
			// rename go ahead; other lookup errors propagate.
			getFieldDefInternal(new_field_name, new_field_name);
			throw new BrokerInvalidFieldNameException(9277, 1289, new_field_name);		// the new_field_name already exists
		} catch (BrokerFieldNotFoundException ex) {
		}

		// now let's find the def of the old field and a copy of it's base_field_name and scope_field_name
		BrokerTypeDef old_def = getFieldDefInternal(old_field_name, old_field_name);
		String old_base_name = old_field_name;
		String old_scope_name = "";
		String new_base_name = new_field_name;
		String new_scope_name = "";

		// The split is at the last '.', so "a.b.c" gives scope "a.b" and base "c", and "c" alone
		// has scope "".
		pos1 = old_field_name.lastIndexOf(".");
		pos2 = old_field_name.lastIndexOf("]");

		// fields inside sequences can't be renamed
		if (pos2 > pos1) {
			throw new BrokerInvalidTypeException(9276, 2302);
		}

		if (pos1 >= 0) {
			try {
				old_base_name = old_field_name.substring(pos1+1);
				old_scope_name = old_field_name.substring(0, pos1);
			} catch (IndexOutOfBoundsException ex) {
				throw new IllegalStateException();
			}
		}

		// now let's find the def of the new field and a copy of it's base_field_name and scope_field_name
		pos1 = new_field_name.lastIndexOf(".");
		pos2 = new_field_name.lastIndexOf("]");

		// fields inside sequences can't be renamed
		if (pos2 > pos1) {
			throw new BrokerInvalidTypeException(9278, 2303);
		}

		if (pos1 >= 0) {
			try {
				new_base_name = new_field_name.substring(pos1+1);
				new_scope_name = new_field_name.substring(0, pos1);
			} catch (IndexOutOfBoundsException ex) {
				throw new IllegalStateException();
			}
		}

		// now let's make sure they have the same scope and do a fast rename
		if (new_scope_name.equals(old_scope_name)) {
			BrokerTypeDef parent_def = getFieldDefInternal(old_scope_name, old_scope_name);
			for (i = 0; i < parent_def.field_names.length; i++) {
				if (parent_def.field_names[i].equals(old_base_name)) {
					parent_def.field_names[i] = new_base_name;
					break;
				}
			}
		} else {
			// rename the field the hard way (slow way)
			setFieldDefInternal(new_field_name, old_def);
			clearFieldInternal(old_field_name);
		}

		// we've modified the datatype
		flushDefCache();
		dirty = true;
	}


	/**
	 * This method allows you to re-order fields within the fields of a legal
	 * structure or event field type definition.  Every listed field must exist;
	 * fields that are not listed keep their relative order after the listed ones.
	 * Note that an exception is thrown if an unknown field name is given or
	 * if this type isn't STRUCT or EVENT.
	 *
	 * @param new_field_names a list of field names in the new order
	 */
	void orderFieldsInternal(String[] new_field_names) throws BrokerException {
		String[] new_names;
		BrokerTypeDef[] new_types;
		int i, j, count;
		boolean missed_field;

		if (new_field_names == null)
			throw new BrokerNullParameterException(7480, 1400, "new_field_names");

		// verify the validity of the field names
		for (i = 0; i < new_field_names.length; i++) {
			if (new_field_names[i] == null) {
				throw new BrokerNullParameterException(7843, 1400, "new_field_names[?]");
			}
		}

		// make sure that this is a structure or event type
		if (type != FIELD_TYPE_STRUCT && type != FIELD_TYPE_EVENT)
			throw new BrokerInvalidTypeException(6191, 2300);

		// build two new lists by searching all of the old fields for the proper name
		new_names = new String[field_names.length];
		new_types = new BrokerTypeDef[field_names.length];

		// Listed names fill the first slots in the given order, and unlisted ones follow in their
		// old order. Fields [a,b,c,d] ordered with [c,a] become [c,a,b,d].
		for (i = 0; i < new_field_names.length; i++) {
			for (j = 0; j < field_names.length; j++) {
				if (field_names[j].equals(new_field_names[i])) {
					new_names[i] = field_names[j];
					new_types[i] = field_types[j];
					break;
				}
			}

			// if we didn't find the field, it is an error
			if (j == field_names.length)
				throw new BrokerFieldNotFoundException(7481, 1091, new_field_names[i]);
		}

		// append the fields that were not listed
		if (new_field_names.length < field_names.length) {
			// count starts just past the listed slots.
			for (i = 0, count = new_field_names.length; i < field_names.length; i++) {
				// search for this field in the new field name listing
				missed_field = false;

				for (j = 0; j < new_field_names.length; j++) {
					if (field_names[i].equals(new_field_names[j])) {
						missed_field = true;
						break;
					}
				}

				// now add the field name if it wasn't listed
				if (!missed_field) {
					new_names[count] = field_names[i];
					new_types[count] = field_types[i];
					count++;
				}
			}
		}

		// last step, place them into the lists
		field_names = new_names;
		field_types = new_types;

		// we've modified the datatype
		dirty = true;
	}

	/**
	 * This method returns a coded description of this type and all of it's
	 * children.  It is used for code generation purposes.
	 *
	 * @return a string describing this field type def
	 */
	String getCodeInternal() {
		StringBuffer st, trailer_st;
		Vector loop_detect;

		loop_detect = new Vector();
		st = new StringBuffer();
		trailer_st = new StringBuffer();

		// if we have any unresolved field types at the end, make sure they tack on the end
		try {
			// Nested named types appear inline only as a reference, and their bodies collect in
			// trailer_st. The trailer is appended after the main text, so each named definition is
			// written once, after the top one.
			getTypeCode(st, trailer_st, true, loop_detect);
		} catch (BrokerException ex) {
			return null;
		}
		st.append(trailer_st.toString());

		return st.toString();
	}


	/**
	 * This method returns a string describing this field type definition and it's
	 * children if they apply.  This does not have any recursion limiting.
	 *
	 * @return a string describing this field type def
	 */
	public String toString() {
		return toString(0);
	}


	/**
	 * This method returns a string describing this field type definition and it's
	 * children if they apply.  This does not have any recursion limiting.  The indent
	 * level specifed how many tabs to set before the field names (for formatting).
	 *
	 * @param indent_level how many indents to place in front of each new line
	 * @return a string describing this field type def
	 */
	public String toString(int indent_level) {
		StringBuffer st;
		Vector loop_detect = new Vector();

		st = new StringBuffer();

		// tab out the type name
		BrokerPacked.preIndentString(st, indent_level);

		try {
			getTypeString(st, null, indent_level, true, null, loop_detect);
		} catch (BrokerException ex) {
			return null;
		}

		return st.toString();
	}

	/**
	 * This method returns a string describing this field type definition, followed
	 * by a description of all of its children and their children if applicable.
	 * This method is also filled so that unfilled referenced definitions are
	 * displayed at the end.
	 *
	 * @return a string describing this field type def
	 */
	String toExtendedString() {
		StringBuffer st, trailer_st;
		Vector loop_detect;

		loop_detect = new Vector();
		st = new StringBuffer();
		trailer_st = new StringBuffer();

		// if we have any unresolved field types at the end, make sure they tack on the end
		try {
			getTypeString(st, trailer_st, 0, true, null, loop_detect);
		} catch (BrokerException ex) {
			return null;
		}
		// The top definition is closed with ';' and a newline. Each trailer definition supplies
		// its own closing ';'.
		st.append(new StringBuffer().append(";").append(BrokerPacked.newline).toString());
		st.append(trailer_st.toString());

		return st.toString();
	}

	/**
	 * This method is used internally by getCodeInternal.
	 *
	 * @param st StringBuffer that will tack onto the end with the new definition
	 * @param trailer_st StringBuffer that will tack onto the end of st when done
	 * @param is_top flag that specifies if this is the topmost named type (without braces)
	 * @param loop_detect and array that contains all of the nested types already handled
	 */
	private void getTypeCode(	StringBuffer st,
			StringBuffer trailer_st,
			boolean is_top,
			Vector loop_detect) throws BrokerException {
		StringBuffer use_st;
		StringBuffer sub_string;
		int i;

		// depending on the type, add to the string
		switch (type) {
		// One-letter code per basic type, and two letters for the Unicode types. Unknown and
		// special types reach the default case and throw, which makes getCodeInternal return null.
		case FIELD_TYPE_BYTE:
			st.append("o");
			break;
		case FIELD_TYPE_SHORT:
			st.append("h");
			break;
		case FIELD_TYPE_INT:
			st.append("i");
			break;
		case FIELD_TYPE_LONG:
			st.append("l");
			break;
		case FIELD_TYPE_FLOAT:
			st.append("f");
			break;
		case FIELD_TYPE_DOUBLE:
			st.append("d");
			break;
		case FIELD_TYPE_BOOLEAN:
			st.append("b");
			break;
		case FIELD_TYPE_DATE:
			st.append("t");
			break;
		case FIELD_TYPE_CHAR:
			st.append("c");
			break;
		case FIELD_TYPE_UNICODE_CHAR:
			st.append("uc");
			break;

		case FIELD_TYPE_STRING:
			st.append("s");
			break;
		case FIELD_TYPE_UNICODE_STRING:
			st.append("us");
			break;

		case FIELD_TYPE_SEQUENCE:
			// A sequence is its element code in braces, so a sequence of int is "S{i}".
			st.append("S{");
			if (field_names.length != 1) {
				throw new BrokerCorruptDataException(7482, 1081);
			}
			field_types[0].getTypeCode(st, trailer_st, false, loop_detect);
			st.append("}");
			break;

		case FIELD_TYPE_STRUCT:
		case FIELD_TYPE_EVENT:
			// The top type is written in full into st. A nested named type writes only its
			// reference into st, such as "R~a:b", or "E~a:b{3}" with the event version in braces.
			// Its body goes to the trailer. An anonymous struct keeps its body inline.
			if (is_top) {
				use_st = st;
			} else {
				// append the type of this type
				if (type == FIELD_TYPE_STRUCT) {
					st.append("R~");
				} else {
					st.append("E~");
				}

				// append the typename
				if (type_name != null) {
					st.append(type_name);
					use_st = trailer_st;
				} else {
					use_st = st;
				}

				// if we have a version number, append it here
				if (type == FIELD_TYPE_EVENT) {
					st.append("{");
					st.append(et_version);
					st.append("}");
				}
			}

			// see if this element has already been done
			if (loop_detect.contains(this)) {
				break;
			}
			loop_detect.addElement(this);

			//replacement code to put nested children everywhere
			if (type_name != null) {
				// is this used and not referenced?
				if (is_top || is_filled) {
					// open this up and replace it
					if (!is_top) {
						// Each trailer definition starts with ';'. A top struct a with a field x
						// of named struct b holding int y gives "R~a~x{R~b};R~b~y{i}".
						use_st.append(";");
					}

					// append the type of this type
					if (type == FIELD_TYPE_STRUCT) {
						use_st.append("R~");
					} else {
						use_st.append("E~");
					}

					// append the typename
					use_st.append(type_name);

					// if we have a version number, append it here
					if (type == FIELD_TYPE_EVENT) {
						use_st.append("{");
						use_st.append(et_version);
						use_st.append("}");
					}

					// replace use_st with a temporary pointer until done with the trailer
					sub_string = new StringBuffer();
				} else {
					// an unfilled referenced type, nothing more to write
					break;
				}

			} else {
				// no name use the main string as a trailer
				sub_string = trailer_st;
			}

			// append the types and fields
			if (is_filled) {
				use_st.append("~");

				for (i = 0; i < field_names.length; i++) {
					use_st.append(field_names[i]);
					use_st.append("{");
					field_types[i].getTypeCode(use_st, sub_string, false, loop_detect);
					use_st.append("}");
					// append the comma if we have more after this entry
					if (i != field_names.length - 1)
						use_st.append(",");
				}
			}

			// add the nested definitions to the trailer if we are a named element
			if (type_name != null) {
				trailer_st.append(sub_string.toString());
			}

			break;

		default:
			throw new BrokerInvalidTypeException(7483, 1332);
		}
	}

	/**
	 * This method is used internally by toString.
	 *
	 * @param st StringBuffer that will tack onto the end with the new definition
	 * @param trailer_st StringBuffer that will tack onto the end of st when done
	 * @param indent how many indents to place in front of each new line
	 * @param is_top flag that specifies if this is the topmost named type (without braces)
	 * @param field_name the field name to tack onto the end, or null if this is a type definition
	 * @param loop_detect and array that contains all of the nested types already handled
	 */
	void getTypeString(StringBuffer st,
			StringBuffer trailer_st,
			int indent,
			boolean is_top,
			String field_name,
			Vector loop_detect) throws BrokerException {
		StringBuffer use_st;
		StringBuffer sub_string;
		int i;

		// depending on the type, add to the string
		switch (type) {
		case FIELD_TYPE_SEQUENCE:
			if (field_names.length != 1) {
				throw new BrokerCorruptDataException(7484, 1081);
			}

			// The element is written with the field name, and "[]" follows it, so a sequence field
			// list prints as the element's text ending in "list[]".
			field_types[0].getTypeString(st, trailer_st, indent, false, field_name, loop_detect);

			// append the array brackets
			st.append("[]");
			break;

		case FIELD_TYPE_STRUCT:
		case FIELD_TYPE_EVENT:
			// append the kind of type
			if (type == FIELD_TYPE_STRUCT) {
				st.append(BrokerTypeCache.STRUCT_STRING);
				st.append(" ");
			} else {
				st.append(BrokerTypeCache.EVENT_TYPE_STRING);
				st.append(" ");
			}

			// append the typename
			if (type_name != null) {
				st.append(type_name);

				// Without a trailer, as from toString, a nested named type shows only its kind,
				// name and field name. toExtendedString passes a trailer and also gets the bodies.
				if (trailer_st == null && !is_top) {
					// no trailer, so only the name and the field name are written
					if (field_name != null) {
						st.append(" ");
						st.append(field_name);
					}
					break;
				}
			}

			// see if this element has already been done
			if (loop_detect.contains(this)) {
				// A type already written appends only its field name, which ends recursion on
				// cyclic types.
				if (field_name != null) {
					st.append(" ");
					st.append(field_name);
				}
				break;
			}
			loop_detect.addElement(this);

			//replacement code to put nested children everywhere
			if (!is_top && type_name != null) {
				// open this up and replace it
				use_st = trailer_st;

				// append the type of this type
				sub_string = new StringBuffer();
				sub_string.append(BrokerPacked.newline);

				// append the kind of type
				if (type == FIELD_TYPE_STRUCT) {
					use_st.append(BrokerTypeCache.STRUCT_STRING);
					use_st.append(" ");
				} else {
					use_st.append(BrokerTypeCache.EVENT_TYPE_STRING);
					use_st.append(" ");
				}

				// append the typename
				if (type_name != null) {
					use_st.append(type_name);
				}
			} else {
				use_st = st;
				// the sub string is the same as the trailing string, since we won't use this
				sub_string = trailer_st;
			}

			//replacement code to put nested children everywhere
			if (!is_top && type_name != null)
				indent = 0;

			if (type_name != null) {
				use_st.append(" ");
			}

			use_st.append("{");
			indent++;

			// if we have an event type, send the extra descriptor lines
			if (type == FIELD_TYPE_EVENT) {
				// output the storage type, validation type, ttl and description
				this.indentString(use_st, indent);
				use_st.append(new StringBuffer().append(BrokerTypeCache.STORAGE_TYPE_STRING).append(" = ").append(BrokerTypeCache.storageTypeToString(storage_type)).append(";").toString());

				this.indentString(use_st, indent);
				use_st.append(new StringBuffer().append(BrokerTypeCache.VALIDATION_TYPE_STRING).append(" = ").append(BrokerTypeCache.validationTypeToString(validation_type)).append(";").toString());

				this.indentString(use_st, indent);
				use_st.append(new StringBuffer().append(BrokerTypeCache.TIME_TO_LIVE_STRING).append(" = ").append(time_to_live).append(";").toString());

				this.indentString(use_st, indent);
				use_st.append(new StringBuffer().append(BrokerTypeCache.DESCRIPTION_STRING).append(" = \"").toString());
				if (description != null && description.length() > 0) {
					BrokerPacked.appendEscaped(use_st, description);
				}
				use_st.append("\";");
				if (field_names.length > 0)
					use_st.append(BrokerPacked.newline);
			}

			// tab out if we need to
			if (field_names.length > 0)
				indentString(use_st, indent);

			// append the types and fields
			for (i = 0; i < field_names.length; i++) {
				// the field name must be there for structs
				field_types[i].getTypeString(	use_st,
						sub_string,
						!is_top && type_name != null ? 0 : indent,
						false,
						field_names[i],
						loop_detect);
				use_st.append(";");
				if (i != field_names.length - 1) {
					indentString(use_st, indent);
				}
			}

			// close the block off
			indent--;
			indentString(use_st, indent);
			use_st.append("}");

			// append the field name if specified
			if (field_name != null) {
				st.append(" ");
				st.append(field_name);
			}

			if (!is_top && type_name != null) {
				// Closes this trailer definition with ';', then appends the definitions nested in
				// it, which begin on a new line.
				trailer_st.append(";");
				trailer_st.append(sub_string.toString());
			}

			break;

		default:
			// append the typename if we have one, otherwise use the unnamed string
			if (type_name != null) {
				// Basic types print their type name, or UNNAMED_STRING if they have none, followed
				// by the field name.
				st.append(type_name);
			} else {
				st.append(BrokerTypeCache.UNNAMED_STRING);
			}

			// append the field name if specified
			if (field_name != null) {
				st.append(" ");
				st.append(field_name);
			}

			// the trailer is unmodified
			break;
		}
	}

	/**
	 * This private method supports setField, insertFieldDef, clearField, and renameField.
	 * @param full_field_name the name of the field to clear with sub_fields (used since field_name is destroyed)
	 * @param field_name name of the field with sub_fields
	 * @param type_def the original type_def that we're working off of (it maybe dereferenced)
	 * @param field_type the new field type, -1 to clear the field
	 * @param type_name the new field type name (if named field or sequence), null if none
	 * @param index index to move the field to, or -1 to keep its position
	 * @exception BrokerException exception thrown if field not found or invalid
	 */
	private void setFieldType(	String full_field_name,
			String field_name,
			BrokerTypeDef type_def,
			short field_type,
			String type_name,
			int index) throws BrokerException {
		int pos;
		String temp_st;
		BrokerTypeDef def;

		// first make sure we have a valid field name to use
		if (field_name == null)
			throw new BrokerNullParameterException(7485, 1400, "field_name");

		// no null string allowed
		if (field_name.length() == 0) {
			// Unlike a lookup, where an empty name means this type itself, setting needs at least
			// one name segment.
			throw new BrokerInvalidFieldNameException(7486, 1284);
		}

		// a sequence can't be set directly, it is created from the [] subscripts
		if (field_type == FIELD_TYPE_SEQUENCE)
			throw new BrokerInvalidTypeException(7487, 1325);

		char[] field = field_name.toCharArray();

		switch (type) {
		case FIELD_TYPE_SEQUENCE:
			// notice here that we really handle sequences just like structs - field elements are stored as 
			// sub-objects. The only difference is we have an array internal element field that has the array
			// size, where for structs we just have a list of fields

			// the first thing MUST be a subscript
			if (field.length != 0 && field[0] != '[') {
				throw new BrokerInvalidFieldNameException(7488, 1120, full_field_name);
			}

			// verify the subscript using BrokerPacked convention
			for (pos = 1; pos < field.length && 
			Character.isDigit(field[pos]); pos++)
				;

			// the subscript must have been valid to continue
			if (pos < field.length && field[pos] == ']') {
				pos++;

				try {
					temp_st = field_name.substring(pos);
				} catch (Exception ex) {
					temp_st = "";
				}

				// add the field (size actually)
				if (field_names.length == 0) {
					field_names = new String[1];
					field_types = new BrokerTypeDef[1];
				}

				// at the end of the name, set the element type
				if (temp_st.length() == 0) {
					// A clear that ends at a subscript fails, because a sequence's element slot
					// can only be replaced, not removed.
					if (type_def == null && field_type < 0) {
						throw new BrokerFieldNotFoundException(7490, 1091, full_field_name);
					}

					// first create a basic type that matches that type
					if (type_def == null) {
						def = makeOrGetTypeDef(cache, field_type, type_name);
					} else {
						def = type_def;
						def.reference();
					}

					// now dereference the field (and this is ok, since the ref count will never go 0 unless the
					// field type is STRUCT)
					if (field_types[0] != null)
						field_types[0].dereference();

					// now we can place our new def into the field type
					field_types[0] = def;

					// we've modified the datatype
					flushDefCache();
					break;
				} else {
					// if we are not at the bottom (where there is a . or [ following the subscript), throw an error
					if (!(field[pos] == '[' || field[pos] == '.')) {
						throw new BrokerInvalidFieldNameException(7491, 1282, full_field_name);
					}

					// make sure the subfield is a struct or sequence (if specified, since we are assuming
					// that this is used for storing)
					if (field[pos] == '[' && field_types[0].type != FIELD_TYPE_SEQUENCE) {
						// create an empty sequence/array entry
						def = makeOrGetTypeDef(cache, FIELD_TYPE_SEQUENCE, null);

						// deref and the reset the order
						if (field_types[0] != null)
							field_types[0].dereference();
						field_types[0] = def;
					}

					// fill out the rest of this sub field with a structure
					if (field[pos] == '.' && field_types[0].type != FIELD_TYPE_STRUCT) {
						// create an empty structure
						def = makeOrGetTypeDef(cache, FIELD_TYPE_STRUCT, null);

						// deref and the reset the order
						if (field_types[0] != null)
							field_types[0].dereference();
						field_types[0] = def;
					}

					// go one field deeper
					field_types[0].setFieldType(full_field_name, temp_st, type_def, field_type, type_name, index);

					// we've modified the datatype
					flushDefCache();
					break;
				}
			} else {
				throw new BrokerInvalidFieldNameException(7489, 1280, full_field_name);
			}

		case FIELD_TYPE_STRUCT:
		case FIELD_TYPE_EVENT:
			pos = 0;

			// skip the single . (only one at the most)
			if (field[0] == '.')
				pos++;
			int stored_pos = pos;

			// figure out if it is a sequence
			if (pos < field.length && field[pos] == '[') {
				throw new BrokerFieldTypeMismatchException(6192, 1110, full_field_name);
			}

			// field names can't be empty or start with a digit or an underscore
			if (pos >= field.length ||
					Character.isDigit(field[pos]) ||
					BrokerPacked.isUnderscore(field[pos])) {
				throw new BrokerInvalidFieldNameException(7492, 1285, full_field_name);
			}

			// check each character until we run out or find a .
			while (pos < field.length && field[pos] != ']' && field[pos] != '.' && field[pos] != '[') {
				if (	(field[pos] >= 0 && field[pos] <= '/') ||
						(field[pos] >= ':' && field[pos] <= '@') ||
						(field[pos] >= '[' && field[pos] <= '^') ||
						field[pos] == '`' ||
						(field[pos] >= '{' && field[pos] <= (char) 159)) {
					throw new BrokerInvalidFieldNameException(7493, 1283, full_field_name);
				}
				pos++;
			}

			// blow up if a random ] is found
			if (pos < field.length && field[pos] == ']') {
				throw new BrokerInvalidFieldNameException(7494, 1283, full_field_name);
			}

			// we now have our fixed field name, now let's find it!
			int i;

			// extract the field name
			try {
				temp_st = field_name.substring(stored_pos, pos);
			} catch (Exception ex) {
				throw new BrokerInvalidFieldNameException(7495, 1283, full_field_name);
			}

			// now go find the field
			for (i = 0; i < field_names.length; i++) {
				// first make sure we found the field name
				if (field_names[i].equals(temp_st)) {
					break;
				}
			}

			// did we find the field?
			if (i == field_names.length) {
				// we didn't find it, so put it on the end
				if (type_def == null && field_type < 0) {
					throw new BrokerFieldNotFoundException(7496, 1091, full_field_name);
				}

				// check that the index is valid
				if (index > field_names.length) {
					throw new BrokerOutOfRangeException(7497, 2421);
				}

				// note, below works for overwriting an existing field or adding a new one

				// verify the field name is legal (see BrokerPacked)
				BrokerPacked.validateFieldName(temp_st);

				// check to make sure the field name isn't reserved
				if (BrokerPacked.isReservedWord(temp_st)) {
					throw new BrokerInvalidFieldNameException(8497, 1287, temp_st);
				}

				// extend the field names and types
				String[] new_names = new String[field_names.length + 1];
				BrokerTypeDef[] new_types = new BrokerTypeDef[field_types.length + 1];
				System.arraycopy(field_names, 0, new_names, 0, field_names.length); 
				System.arraycopy(field_types, 0, new_types, 0, field_types.length); 
				new_names[field_names.length] = temp_st;
				// A new field starts as basic_types[0] and takes a reference on it. The replace
				// and clear steps below always dereference field_types[i], so the counts stay
				// balanced whether the field is new or already existed.
				new_types[field_names.length] = BrokerTypeCache.basic_types[0];

				// reference our current field (to keep from releasing)
				BrokerTypeCache.basic_types[0].reference();

				// reset the names and types
				field_names = new_names;
				field_types = new_types;
			}

			// we've found the field!  is this the last field we are going to operate on?
			if (pos >= field.length) {
				// change the field name order (if we are requested to do so)
				if (index >= 0 && index != i) {
					// the index must point to an existing field
					if (index >= field_names.length) {
						throw new BrokerOutOfRangeException(7498, 2420);
					}

					// first extract the field to move
					String saved_name = field_names[i];
					BrokerTypeDef saved_type = field_types[i];

					// shift the fields between the old and the new position
					if (i < index) {
						System.arraycopy(field_names, i + 1, field_names, i, index - i); 
						System.arraycopy(field_types, i + 1, field_types, i, index - i); 
					} else {
						System.arraycopy(field_names, index, field_names, index + 1, i - index); 
						System.arraycopy(field_types, index, field_types, index + 1, i - index); 
					}

					// now place the saved field at the index
					field_names[index] = saved_name;
					field_types[index] = saved_type;

					// move i if we have one
					i = index;
				}

				// clearing the field: remove it from the lists
				if (type_def == null && field_type < 0) {
					// first deref the type of the specified field, so it will be deleted
					field_types[i].dereference();

					// make room for the one less element
					String[] new_names = new String[field_names.length - 1];
					BrokerTypeDef[] new_types = new BrokerTypeDef[field_types.length - 1];
					if (i > 0) {
						System.arraycopy(field_names, 0, new_names, 0, i);
						System.arraycopy(field_types, 0, new_types, 0, i);
					}
					if (i < field_names.length - 1) {
						System.arraycopy(field_names, i + 1, new_names, i, field_names.length - i - 1);
						System.arraycopy(field_types, i + 1, new_types, i, field_types.length - i - 1);
					}
					field_names = new_names;
					field_types = new_types;

					// we've modified the datatype
					flushDefCache();
					break;
				}

				// first create a basic type that matches that type
				if (type_def == null) {
					def = makeOrGetTypeDef(cache, field_type, type_name);
				} else {
					def = type_def;
					def.reference();
				}

				// now dereference the field (event if it is basic and the ref goes to 0
				field_types[i].dereference();

				// now we can place our new def into the field type
				field_types[i] = def;

				// we've modified the datatype
				flushDefCache();
				break;
			}

			// make sure the subfield is a sequence if a subscript follows
			if (field_type >= 0 && field[pos] == '[' && field_types[i].type != FIELD_TYPE_SEQUENCE) {
				// reassign us to a sequence
				def = makeOrGetTypeDef(cache, FIELD_TYPE_SEQUENCE, null);

				// now we can deref and then successfully replace our new def into the field type
				field_types[i].dereference();
				field_types[i] = def;
			}

			// make sure the subfield is a struct or sequence (if specified, since we are assuming
			// that this is used for storing)
			if (field_type >= 0 && field[pos] == '.' && field_types[i].type != FIELD_TYPE_STRUCT) {
				// reassign us to a structure
				def = makeOrGetTypeDef(cache, FIELD_TYPE_STRUCT, null);

				// now we can deref and then successfully replace our new def into the field type
				field_types[i].dereference();
				field_types[i] = def;
			}

			// skip the field name and dot
			try {
				temp_st = field_name.substring(pos);
			} catch (Exception ex) {
				temp_st = "";
			}

			// go deeper
			field_types[i].setFieldType(full_field_name, temp_st, type_def, field_type, type_name, index);

			// we've modified the datatype
			flushDefCache();
			break;

		default:
			// an error, A FIELD CAN'T HAVE SUB FIELDS!
			throw new BrokerFieldTypeMismatchException(7499, 1112);
		}
	}

	/**
	 * This method creates a new BrokerTypeDef if one has not been already created, otherwise it will return the existing one.
	 * If type_name is not null, then a cache will search for previously defined ones (if it is a struct name, it creates them).
	 * @param cache the cache system to associate this type with
	 * @param field_type the field type that we want to reference
	 * @param type_name the name of the event type we're hoping to get, or null if non nested, anonymous
	 * @return the BrokerTypeDef for the specified field type
	 * @exception BrokerException exception throw if cache error
	 */
	static BrokerTypeDef makeOrGetTypeDef(BrokerTypeCache cache, short field_type, String type_name) throws BrokerException {
		BrokerTypeDef def;
		int i;

		// see if we can get it from the cache system
		if (type_name != null && cache != null) {
			def = cache.internalGetTypeDef(type_name);
			if (def != null) {
				// got it, reference and return it
				def.reference();
				return def;
			}
		}

		// if we are a basic type return it
		for (i = 0; i < BrokerTypeCache.basic_types.length; i++) {
			if (BrokerTypeCache.basic_types[i].type == field_type) {
				def = BrokerTypeCache.basic_types[i];

				// referenced and return it
				def.reference();
				return def;
			}
		}

		// make sure the field type is sub-fieldable
		if (field_type != FIELD_TYPE_SEQUENCE && field_type != FIELD_TYPE_STRUCT) {
			// an event type without a cache gets a new, unconnected definition that holds only a
			// reference, as an unfilled struct does
			if (cache == null && field_type == FIELD_TYPE_EVENT) {
				def = new BrokerTypeDef(cache, type_name, 0, FIELD_TYPE_EVENT);
				def.is_filled = false;
				return def;
			}
			throw new BrokerInvalidTypeException(6193, 1329, field_type);
		}

		// create a different type depending on the field type
		def = new BrokerTypeDef(cache, type_name, 0, field_type);

		// add a struct to the cache system (for sub-types if we are not connecting to the central cache)
		if (field_type == FIELD_TYPE_STRUCT) {
			if (type_name != null) {
				if (cache != null) {
					cache.addTypeDef(def);
				} else {
					def.is_filled = false;
				}
			}
		} else {
			// a new sequence starts with byte elements
			def.setFieldInternal("[]", FIELD_TYPE_BYTE, null);
		}

		return def;
	}

	/**
	 * This method is used internally by getTypeString.
	 *
	 * @param st StringBuffer that will tack onto the end with the new definition
	 * @param indent how many indents to place in front of each new line
	 */
	private void indentString(StringBuffer st, int indent) {
		int i;

		// do a newline
		st.append(BrokerPacked.newline);

		// add four spaces the number of times asked
		for (i = 0; i < indent; i++) {
			st.append("    ");
		}
	}

	/**
	 * This method returns a deep copy of this class.  It is unconnected and won't reference
	 * the cache system.
	 */
	BrokerTypeDef deepCopy() {
		HashMap hash;

		hash = new HashMap();
		return deepCopyInternal(hash);
	}

	/**
	 * This method returns a deep copy of this class.  It is unconnected and won't reference
	 * the cache system.  The hash is used to make sure all elements are unique.
	 */
	private BrokerTypeDef deepCopyInternal(HashMap hash) {
		// hash maps originals to their copies, so a type shared by several fields, or one
		// containing itself, is copied once and stays shared in the copy.
		BrokerTypeDef new_def = (BrokerTypeDef) hash.get(this);

		// if it is already in the hash, then we've got it copied
		if (new_def != null) {
			return new_def;
		}

		// create a empty basic type that matches the current one
		new_def = new BrokerTypeDef(null, type_name, et_version, type);
		new_def.is_filled = is_filled;
		new_def.description = description;
		new_def.time_to_live = time_to_live;
		new_def.storage_type = storage_type;
		new_def.validation_type = validation_type;

		// add to the hash to prevent recursion
		hash.put(this, new_def);

		// loop through the struct
		new_def.field_names = new String[field_names.length];
		new_def.field_types = new BrokerTypeDef[field_types.length];
		for (int i = 0; i < field_names.length; i++) {
			new_def.field_names[i] = field_names[i];
			new_def.field_types[i] = field_types[i].deepCopyInternal(hash);
		}

		// return our new structure
		return new_def;
	}

	/**
	 * This method flushes the def cache after the structure has been edited.
	 */
	private void flushDefCache() {
		if (field_def_cache != null)
			field_def_cache.clear();
	}
}
