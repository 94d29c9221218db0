package COM.velderia.api.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Locale;

/**
 * The Class that defines Broker events in Broker API
 */
public class BrokerEvent implements Serializable {
    /**
     * An event keeps its data in one of three forms: native_event holds the unpacked fields,
     * reflect_event holds fields backed by a user object, and wire_event holds packed bytes. Most
     * accessors first unpack wire_event into native_event for any name outside the envelope and
     * then drop the bytes. After that, the reflect branch is taken whenever reflect_event is set.
     * AUTO_SIZE is -1; used as a count it means "from the source offset to the end of the array".
     */
    public static final int ENTIRE_SEQUENCE = -1;
    public static final int AUTO_SIZE = -1;
    /**
     * Envelope flag: inserted event.
     */
    public static final int ENVELOPE_FLAGS_INSERTED_EVENT = 0x01;
    /**
     * Envelope flag: logged event.
     */
    public static final int ENVELOPE_FLAGS_LOGGED_EVENT = 0x02;
    /**
     * Envelope flag: open validation.
     */
    public static final int ENVELOPE_FLAGS_OPEN_VALIDATION = 0x08;
    /**
     * Envelope flag: no validation.
     */
    public static final int ENVELOPE_FLAGS_NO_VALIDATION = 0x10;

    /**
     * Unpacked event data.
     */
    transient NativeEvent native_event;

    /**
     * Event data backed by a user Java object.
     */
    private transient ReflectEvent reflect_event;

    /**
     * Packed wire form of the event, unpacked on demand.
     */
    transient byte[] wire_event;

    /**
     * This is null until setSubscriptionIds runs, and clear() sets it back to null.
     */
    transient int[] sub_ids;
    transient long pub_seqn;
    transient long recv_seqn;
    /**
     * This is -1 from construction and after clear().
     */
    transient int redelivery_count;
    private transient boolean client_validation;
    /**
     * This is written and read by writeObject and readObject, after the packed data.
     */
    private transient long event_id;
    private transient String event_type_name;
    transient BrokerClient the_client;
    private transient String broker_host;
    private transient String broker_name;
    private transient int broker_port;
    transient boolean dirty; // This event has been modified.
    private transient BrokerTypeDef type_def;

    /**
     * Creates a new Broker event.
     * @param the_client Broker client generating the event.  This is useful
     * for supporting some convenience methods in BrokerEvent and for supplying
     * defaults for these convenience methods.  If null, skip error checking.
     * @param event_type_name Event type name.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(BrokerClient the_client, String event_type_name)
            throws BrokerException {
        try {
            initInternal(the_client, event_type_name, null, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }
    /**
     * Creates a new Broker event with reflection.
     * @param the_client Broker client generating the event.  This is useful
     * for supporting some convenience methods in BrokerEvent and for supplying
     * defaults for these convenience methods.  If null, skip error checking.
     * @param event_type_name Event type name.
     * @param storage_class Java class name associated with event type
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(BrokerClient the_client,
                       String event_type_name,
                       Class storage_class)
        throws BrokerException {
        try {
            initInternal(the_client, event_type_name,
                         storage_class, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }

    /**
     * Creates a new Broker event with reflection.
     * @param the_client Broker client generating the event.  This is useful
     * for supporting some convenience methods in BrokerEvent and for supplying
     * defaults for these convenience methods.  If null, skip error checking.
     * @param event_type_name Event type name.
     * @param storage_object Java object associated with event.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(BrokerClient the_client,
                       String event_type_name,
                       Object storage_object)
        throws BrokerException {
        try {
            initInternal(the_client, event_type_name,
                         null, storage_object);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }

    //  Constructors that use BrokerClusterPublisher

    /**
     * Creates a new Broker event.
     * @param event_type_name Event type name.
     * @param bcp BrokerClusterPublisher generating the event.  This is useful
     * for supporting some convenience method in BrokerEvent and for supplying
     * defaults for these convenience methods.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(String event_type_name,
                       BrokerClusterPublisher bcp)
            throws BrokerException {
        BrokerClient bcp_client = null;

        try {
            // A null publisher gives a clientless event, for which type checks are skipped.
            if (bcp != null)
                bcp_client = bcp.getBrokerClient();
            else
                bcp_client = null;

            initInternal(bcp_client, event_type_name, null, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }

    /**
     * Creates a new Broker event with reflection.
     * @param event_type_name Event type name.
     * @param bcp BrokerClusterPublisher generating the event.  This is useful
     * for supporting some convenience method in BrokerEvent and for supplying
     * defaults for these convenience methods.
     * @param storage_class Java class associated with event type.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(String event_type_name,
                       BrokerClusterPublisher bcp,
                       Class storage_class)
        throws BrokerException {
        BrokerClient bcp_client = null;

        try {
            if (bcp != null)
                bcp_client = bcp.getBrokerClient();
            else
                bcp_client = null;

            initInternal(bcp_client, event_type_name,
                         storage_class, null);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }

    /**
     * Creates a new Broker event with reflection.
     * @param event_type_name Event type name.
     * @param bcp BrokerClusterPublisher generating the event.  This is useful
     * for supporting some convenience method in BrokerEvent and for supplying
     * defaults for these convenience methods.
     * @param storage_object Java object associated with event.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent(String event_type_name,
                       BrokerClusterPublisher bcp,
                       Object storage_object)
        throws BrokerException {
        BrokerClient bcp_client = null;

        try {
            if (bcp != null)
                bcp_client = bcp.getBrokerClient();
            else
                bcp_client = null;

            initInternal(bcp_client, event_type_name,
                         null, storage_object);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent");
            throw ex;
        }
    }

    /**
     * This is the same as the two-argument public constructor, except that errors are passed on
     * untagged; fromBinData uses it.
     */
    BrokerEvent(BrokerClient the_client,
                String event_type_name,
                boolean for_replacement_packed)
            throws BrokerException {

        initInternal(the_client, event_type_name, null, null);
    }

    /**
     * Client-less event; BrokerException builds its error event with (String) null. The first
     * parameter is Object so that new BrokerEvent(null, name) still picks the BrokerClient form.
     */
    BrokerEvent(Object no_client, String event_type_name)
            throws BrokerException {

        initInternal(null, event_type_name, null, null);
    }

    // internal initialization code.

    private void initInternal(BrokerClient client,
                              String event_type_name,
                              Class storage_class,
                              Object storage_object)
            throws BrokerException {

        if (event_type_name == null) {
            throw new BrokerNullParameterException
                    (7210, 1400, "event_type_name");
        }

        // The name is checked even without a client, so a malformed name fails for clientless
        // events too.
        BrokerPacked.validateEventTypeName(event_type_name);

        // The type definition is looked up before setClient, so an unknown type name fails before
        // the event takes on the client. ReflectEvent below also needs type_def at construction.
        if (client != null) {
            type_def = client.getEventTypeDefInternal(event_type_name);
            setClient(client);
        } else {
            the_client = null;
            broker_host = null;
            broker_name = null;
            broker_port = 0;
        }

        // The constructors pass at most one of storage_class and storage_object. Without a client,
        // type_def stays null and ReflectEvent gets no definition.
        if (storage_class != null)
            reflect_event = new ReflectEvent(the_client,
                    type_def, storage_class);
        else if (storage_object != null)
            reflect_event
                = new ReflectEvent(the_client, type_def, storage_object);
        else
            native_event = new NativeEvent(event_type_name);

        this.event_type_name = event_type_name;

        sub_ids = null;
        // redelivery_count starts at -1, and clear() sets it back to -1.
        redelivery_count = -1;
        pub_seqn = 0;
        recv_seqn = 0;
        client_validation = false;
        dirty = false;
    }

    //
    //  Common copy constructor
    //

    /**
     * Builds a new event using the supplied event.
     * @param be Event to use to build the copy.
     * @throws COM.velderia.api.client.BrokerException Operation failed or not connected to broker
     */
    public BrokerEvent(BrokerEvent be)
        throws BrokerException {

        try {
            if (be == null)
                throw new BrokerNullParameterException
                    (7211, 1400, "event");

            // Exactly one form is copied, reflect first. The packed byte array is shared by
            // reference, not copied.
            if (be.reflect_event != null)
                reflect_event = new ReflectEvent(be.reflect_event);
            else if (be.wire_event != null)
                wire_event = be.wire_event;
            else
                native_event = new NativeEvent(be.native_event);

            // copyFrom does not carry client_validation or event_id, so a copy starts with client
            // validation off.
            copyFrom(be);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent-event");
            throw ex;
        }
    }

    private void copyFrom(BrokerEvent be) {

        // Subscription ids go into a new array so the two events never share it. The client and
        // type definition are shared.
        if (be.sub_ids != null) {
            sub_ids = new int[be.sub_ids.length];
            System.arraycopy(be.sub_ids, 0, sub_ids, 0, be.sub_ids.length);
        }

        pub_seqn = be.pub_seqn;
        recv_seqn = be.recv_seqn;
        dirty = be.dirty;
        redelivery_count = be.redelivery_count;
        event_type_name = be.event_type_name;
        the_client = be.the_client;
        broker_host = be.broker_host;
        broker_name = be.broker_name;
        broker_port = be.broker_port;
        type_def = be.type_def;

        // A packed source passes its bytes on; cloneAsPacked sets the clone's own afterwards.
        if (be.wire_event != null)
            wire_event = be.getWireEvent();
        else
            wire_event = null;
    }

    //
    //  Returns a packed wire format version as a new event.
    //

    BrokerEvent cloneAsPacked()
        throws BrokerException {

        // A non-reflect event is returned itself, not a copy.
        if (reflect_event == null)
            return this;
        BrokerEvent be = new BrokerEvent(null, event_type_name);
        // The clone holds the packed form together with this event's metadata; this event keeps
        // only its reflect form, so later changes to it are not hidden by stale bytes.
        be.copyFrom(this);
        be.wire_event = toWireEvent();

        return be;
    }

    // Public methods.

    /**
     * Gets the event type.
     * @return Event type.
     */
    public String getTypeName() {

        return event_type_name;
    }
    /**
     * Sets the event type name in the event.
     * @param event_type_name Event type name.
     * @throws COM.velderia.api.client.BrokerException Operation failed or not connected to broker
     */
    public void setTypeName(String event_type_name)
        throws BrokerException {
        if (event_type_name == null)
            throw new BrokerNullParameterException
                (6378, 1400, "event_type_name");

        // Reflect events cannot change type.
        if (reflect_event != null)
            throw new BrokerNotImplementedException
                (6379, 1390);

        BrokerPacked.validateEventTypeName(event_type_name);

        // The old name and definition are kept so that a failed lookup or validation can restore
        // them.
        String old_event_type_name = this.event_type_name;
        BrokerTypeDef old_type_def = type_def;

        this.event_type_name = event_type_name;

        try {
            if (the_client != null) {
                type_def = the_client.getEventTypeDefInternal(event_type_name);
                validate(the_client);
            }
        } catch (BrokerException ex) {
            this.event_type_name = old_event_type_name;
            type_def = old_type_def;
            ex.tag("BrokerEvent.setTypeName");
            throw ex;
        }

        // The native event learns the new name only after validation has succeeded.
        if (native_event != null)
            native_event.setEventTypeName(event_type_name);
    }

    /**
     * Gets the base type name
     * @return Base type name.
     */
    public String getBaseTypeName()
    {
        String st = event_type_name;
        // Scoped names use "::", so "Adapter::error" gives the base "error". A name with no colon
        // is returned whole.
        int index = st.lastIndexOf(':');

        if (index < 0)
            return st;

        try {
            return st.substring(index+1);
        } catch (StringIndexOutOfBoundsException ex) {
            return "";
        }
    }

    /**
     * Gets the event type scope.
     * @return Event type scope.
     */
    public String getScopeTypeName()
    {
        String st = event_type_name;
        int index = st.lastIndexOf(':');

        if (index < 0)
            return "";

        try {
            // index-1 drops both colons. In "Adapter::error" the last colon is at 8, and
            // substring(0, 7) is "Adapter". A name with no colon has an empty scope.
            return st.substring(0, index-1);
        } catch (StringIndexOutOfBoundsException ex) {
            return "";
        }
    }

    /**
     * Returns Broker client or BrokerClusterPublisher associated with this event.
     * @return Broker client or BrokerClusterPublisher associated with this event.
     */
    public BrokerClient getClient()
    {
        return the_client;
    }

    /**
     * Gets the event type definition.
     * @return Event type definition.
     * @throws COM.velderia.api.client.BrokerException Operation failed or not connected to broker
     */
    public BrokerTypeDef getTypeDef()
        throws BrokerException {

        // This always asks the client, unlike getTypeDefInternal, which caches. A lost client is
        // reported as an invalid type definition.
        try {
            if (the_client == null) {
                throw new BrokerInvalidTypeDefException
                    (7212, 1351);
            }

            try{
                return the_client.getEventTypeDefInternal(getTypeName());
            }catch(BrokerInvalidClientException ex){
                // to prevent throw InvalidClientException
                throw new BrokerInvalidTypeDefException
                    (7213, 1351);
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getTypeDef");
            throw ex;
        }
    }

    BrokerTypeDef getTypeDefInternal()
        throws BrokerException {

        // The definition is cached after the first success; while it is null, each call asks
        // again. A clientless event always gets null, which callers treat as "no definition, no
        // checks".
        if (the_client != null && type_def == null) {
            try {
                type_def = the_client.getEventTypeDefInternal(getTypeName());
            } catch (BrokerInvalidClientException ex) {
            /* This could only happen if the client disconnects.  Will give a
               null type def instead of exception in this case. */
             }
        }
        return type_def;
    }

    /**
     * Reflection Tool.  Gets the user data object associated with this event.
     * @return User data object associated with this event, or null.
     */
    public Object getStorageObject() {

        if (reflect_event != null)
            return reflect_event.getStorageObject();
        else
            return null;
    }

    /**
     * Reflection Tool. Sets a user object from this event.
     * @param obj an Object to receive the event data using reflection
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void toObject(Object obj)
        throws BrokerException {

        // A packed event is unpacked straight into obj, without building a native event first.
        if (wire_event != null) {
            ReflectEvent evt = new ReflectEvent(the_client, getTypeDefInternal(), obj);
            evt = ReflectPacker.unpackEvent(wire_event, evt);
            wire_event = null;
        } else {
            ReflectEvent evt = new ReflectEvent(the_client, getTypeDefInternal(), obj);
            evt.fromBrokerEvent(this);
        }

    }

    /**
     * Reflection Tool. Sets this event from a user object.
     * @param obj an Object whose fields are written into the event.
     * @param readOnly not used
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void fromObject(Object obj, boolean readOnly)
        throws BrokerException {

        // readOnly plays no part in the conversion.
        ReflectEvent re = new ReflectEvent(the_client, getTypeDefInternal(), obj);
        re.toBrokerEvent(this, 4);
    }

    public void fromObject(Object obj) throws BrokerException{
        fromObject(obj, false);
    }

    /**
     * Gets the publish sequence number of the event.
     * @return The sequence number.
     */
    public long getPublishSequenceNumber() {

        return pub_seqn;
    }

    /**
     * Sets the publish sequence number of the event.
     * @param seqn The event sequence number.
     */
    public void setPublishSequenceNumber(long seqn) {

        pub_seqn = seqn;
        // Every metadata setter marks the event as modified.
        dirty = true;
    }

    /**
     * Gets the receipt sequence number.
     * @return The receiving sequence number
     */
    public long getReceiptSequenceNumber() {

        return recv_seqn;
    }

    /**
     * Gets the redelivery count.
     * @return The redelivery count.
     */
    public int getRedeliveryCount() {

        return redelivery_count;
    }
    /**
     * Gets the event id.
     * @return Event id, or 0 if the event cannot be unpacked.
     */
    public long getEventId() {

        // Reading the id forces the unpack. If the unpack fails, 0 is returned and the bytes are
        // kept.
        if (wire_event != null) {
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
                return native_event.getEventId();
            } catch (BrokerException ex) {
                return 0;
            }
        } else if (reflect_event != null) {
            return reflect_event.getEventId();
        } else {
            return native_event.getEventId();
        }
    }

    /**
     * Sets the event id.
     * @param event_id the event id to set.
     * @throws BrokerException if event unpacking fails
     */
    void setEventId(long event_id) throws BrokerException {

        // Unlike getEventId, an unpack failure is passed on here.
        if (wire_event != null) {
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } catch (BrokerException ex) {
                throw ex;
            }
        }
        native_event.setEventId(event_id);
    }

    /**
     * Sets the received sequence number
     * Applications won't use this method
     * @param seqn the event sequence number.
     */
    void setReceiptSequenceNumber(long seqn) {

        recv_seqn = seqn;
        dirty = true;
    }

    /**
     * Sets redelivery count.
     * Applications won't use this method
     * @param redelivery_count redelivery count.
     */
    void  setRedeliveryCount(int redelivery_count) {

        this.redelivery_count = redelivery_count;
        dirty = true;
    }

    /**
     * Gets the array of subscription Ids.
     * @return A copy of the subscription Ids matched by this event, or null
     * if none were set.
     */
    public int[] getSubscriptionIds() {
        // The caller gets a copy, so changes to it do not reach the event.
        if (sub_ids != null) {
            try {
                int[] temp_sub_ids = new int[sub_ids.length];
                System.arraycopy(sub_ids, 0, temp_sub_ids, 0, sub_ids.length);
                return temp_sub_ids;
            } catch (java.lang.Exception ex) {
                System.out.println("Clone not supported");
            }
        }
        return null;
    }

    /**
     * Sets whether this event will be validated against its type definition.
     * @param client_validation true to turn on validation, false (default)
     * for no client validation.
     */
    public void setClientValidation(boolean client_validation) {

        // When this is false (the default), the field accessors treat every typed event as
        // validation type 1, whatever the definition says. The property methods use the
        // definition's own type instead.
        this.client_validation = client_validation;
    }

    /**
     * Gets whether this event is validated against its type definition.
     * @return true to turn on validation, false for no client validation.
     */
    public boolean getClientValidation() {

        return client_validation;
    }

    /**
     * Gets the field type in the event.
     * Note, if no broker type definition was found using the
     * event_type_name, then the field type is determined by the data type
     * set in the field.
     * @param field_name Field name
     * @return Field type.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public short getFieldType(String field_name)
        throws BrokerException {

        if (field_name == null)
            throw new BrokerNullParameterException(
                    9400, 1400, "field_name");

        if (wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        } else if (reflect_event != null)
            return reflect_event.getFieldType(field_name);

        // "_env" names skip the definition and report the stored type. Validation 1 reports the
        // defined type and 3 the stored type. Validation 2 reports the defined type unless the
        // field is missing from the definition. With client validation off, the defined type is
        // always reported.
        if ((field_name != null) && !field_name.startsWith("_env")) {
            BrokerTypeDef def = getTypeDefInternal();
            short type = 0;

            if (def != null) {
                int validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;

                if (validation_type == 1)
                    return def.getFieldType(field_name);
                else if (validation_type == 2) {
                    try {
                        type = def.getFieldType(field_name);
                        return type;
                    } catch (BrokerFieldNotFoundException ex) {
                        // This is a prop.
                        return native_event.getFieldType(field_name);
                    } catch (BrokerException ex) {
                        throw ex;
                    }
                } else if (validation_type == 3)
                    return native_event.getFieldType(field_name);
            }
        }
        return native_event.getFieldType(field_name);
    }

    //  Set methods

    /**
     * Sets a byte field.
     * @param field_name Field name
     * @param value Byte value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setByteField(String field_name, byte value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9551, 1400, "field_name");

            setFieldInternal(field_name, (short) 1,
                             new Byte(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setByteField");
            throw ex;
        }
    }

    /**
     * Sets a short field.
     * @param field_name Field name
     * @param value Short value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setShortField(String field_name, short value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9552, 1400, "field_name");

            setFieldInternal(field_name, (short) 2,
                             new Short(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setShortField");
            throw ex;
        }
    }

    /**
     * Sets an integer field.
     * @param field_name Field name
     * @param value Integer value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setIntegerField(String field_name, int value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9553, 1400, "field_name");

            setFieldInternal(field_name,
                                 (short) 4,
                                 new Integer(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setIntegerField");
            throw ex;
        }
    }

    /**
     * Sets a long field.
     * @param field_name Field name
     * @param value Long value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setLongField(String field_name, long value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9554, 1400, "field_name");

            setFieldInternal(field_name, (short) 8,
                             new Long(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setLongField");
            throw ex;
        }
    }

    /**
     * Sets a float field.
     * @param field_name Field name
     * @param value Float value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setFloatField(String field_name, float value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9555, 1400, "field_name");

            setFieldInternal(field_name, (short) 20,
                             new Float(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setFloatField");
            throw ex;
        }
    }

    /**
     * Sets a double field.
     * @param field_name Field name
     * @param value Double value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setDoubleField(String field_name, double value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9556, 1400, "field_name");

            setFieldInternal(field_name, (short) 24,
                             new Double(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setDoubleField");
            throw ex;
        }
    }

    /**
     * Sets a boolean field.
     * @param field_name Field name
     * @param value Boolean value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setBooleanField(String field_name, boolean value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9557, 1400, "field_name");

            setFieldInternal(field_name, (short) 33,
                             new Boolean(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setBooleanField");
            throw ex;
        }
    }

    /**
     * Sets a BrokerDate field in the event.
     * @param field_name Field name
     * @param value BrokerDate value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setDateField(String field_name, BrokerDate value)
        throws BrokerException {

        String temp_field_name = field_name;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9558, 1400, "field_name");

            setFieldInternal(field_name, (short) 40, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setDateField");
            throw ex;
        }
    }
    /**
     * Sets a char field.
     * @param field_name Field name
     * @param value Character value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setCharField(String field_name, char value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9559, 1400, "field_name");

            setFieldInternal(field_name, (short) 49,
                             new Character(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setCharField");
            throw ex;
        }
    }

    /**
     * Sets a UCChar field.
     * @param field_name field name
     * @param value character to write to field
     * @throws BrokerException Operation failed
     */
    public void setUCCharField(String field_name, char value)
            throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9560, 1400, "field_name");

            setFieldInternal(field_name, (short) 50,
                             new Character(value));
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUCCharField");
            throw ex;
        }
    }

    /**
     * Sets a string field in the event.
     * @param field_name Field name
     * @param value String value for field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setStringField(String field_name, String value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9561, 1400, "field_name");

            setFieldInternal(field_name, (short) 65, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setStringField");
            throw ex;
        }
    }

    /**
     * Sets the unicode string value into the specified field.
     * @param field_name the field name to write the string into
     * @param value a string for the value of the field
     * @throws BrokerException throws a BrokerException
     */
    public void setUCStringField(String field_name, String value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException(
                        9562, 1400, "field_name");

            setFieldInternal(field_name, (short) 66,
                             value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUCStringField");
            throw ex;
        }
    }

    /**
     * Sets a substring of a String to a field.
     * @param field_name The field name
     * @param offset The starting position in the String
     * @param nc The number of chars from that position
     * @param value The String value
     * @throws COM.velderia.api.client.BrokerException if offset or nc are
     * out of range, or the field can't be set.
     */
    public void setStringFieldToSubstring(String field_name, int offset, int nc,
        String value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7214, 1400, "field_name");

            if (value == null)
                throw new BrokerNullParameterException
                    (7215, 1400, "value");

            // offset may equal value.length(), so nc 0 sets an empty string. For example, "hello"
            // with offset 1 and nc 3 sets "ell".
            if ((offset < 0) || (offset > value.length()))
                throw new BrokerOutOfRangeException
                    (7216, 1421);

            if ((nc < 0) || ((offset+nc) > value.length()))
                throw new BrokerOutOfRangeException
                    (7217, 1417);

            String st;

            // If offset+nc overflows int, e.g. offset 1 with nc Integer.MAX_VALUE, the sum is
            // negative and passes the check above. substring then throws, and the exception is
            // mapped to an out-of-range error here.
            try {
                st = value.substring(offset, offset + nc);
            } catch (StringIndexOutOfBoundsException ex) {
                throw new BrokerOutOfRangeException
                    (7218, 1421);
            }

            setStringField(field_name, st);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setStringFieldToSubstring");
            throw ex;
        }
    }

    void setUnknownField(String field_name)
        throws BrokerException {

        try {
            // The public setField refuses type 0; this package path stores a placeholder Integer 0
            // under type 0.
            Integer value = new Integer(0);
            setFieldInternal(field_name, (short) 0, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUnknownField");
            throw ex;
        }
    }

    /**
     * Sets the field to a substring of the value
     * @param field_name Field name
     * @param offset The starting offset position in the string.
     * @param nc The number of characters to use.
     * @param value The string value.
     * @throws BrokerException if error occurs during operation
     */
    public void setUCStringFieldToSubstring(String field_name, int offset,
                                            int nc, String value)
        throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7805, 1400, "field_name");

            if (value == null)
                throw new BrokerNullParameterException
                    (7806, 1400, "value");

            if ((offset < 0) || (offset > value.length()))
                throw new BrokerOutOfRangeException
                    (7807, 1421);

            if ((nc < 0) || ((offset+nc) > value.length()))
                throw new BrokerOutOfRangeException
                    (7808, 1417);

            String st;

            // As in setStringFieldToSubstring, this catches substring failures when offset+nc
            // overflows int.
            try {
                st = value.substring(offset, offset + nc);
            } catch (StringIndexOutOfBoundsException ex) {
                throw new BrokerOutOfRangeException
                    (7809, 1421);
            }

            setUCStringField(field_name, st);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUCStringFieldToSubstring");
            throw ex;
        }
    }

    /**
     * Sets a byte array to a byte sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setByteSeqField(String field_name, int src_offset,
                                int dest_offset, int num_elems, byte[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 1,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setByteSeqField");
            throw ex;
        }
    }


    /**
     * Sets a short array to a short sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setShortSeqField(String field_name, int src_offset,
                                 int dest_offset, int num_elems, short[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 2,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setShortSeqField");
            throw ex;
        }
    }

    /**
     * Sets an integer array to an integer sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     * @see #AUTO_SIZE
     */
    public void setIntegerSeqField(String field_name, int src_offset,
                                   int dest_offset, int num_elems, int[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 4,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setIntegerSeqField");
            throw ex;
        }
    }

    /**
     * Sets an long array to an long sequence field
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     * @see #AUTO_SIZE
     */
    public void setLongSeqField(String field_name, int src_offset,
                                int dest_offset, int num_elems, long[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 8,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setLongSeqField");
            throw ex;
        }
    }

    /**
     * Sets an float array to an float sequence field.
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     * @see #AUTO_SIZE
     */
    public void setFloatSeqField(String field_name, int src_offset,
                                 int dest_offset, int num_elems, float[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 20,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setFloatSeqField");
            throw ex;
        }
    }

    /**
     * Sets an double array into a double sequence field
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setDoubleSeqField(String field_name, int src_offset,
                                  int dest_offset, int num_elems, double[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 24,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setDoubleSeqField");
            throw ex;
        }
    }

    /**
     * Sets an boolean array to an boolean sequence field
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setBooleanSeqField(String field_name, int src_offset,
                                   int dest_offset, int num_elems, boolean[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 33,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setBooleanSeqField");
            throw ex;
        }
    }

    /**
     * Sets a BrokerDate array to a date sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setDateSeqField(String field_name, int src_offset,
                         int dest_offset, int num_elems,
                         BrokerDate[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 40,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setDateSeqField");
            throw ex;
        }
    }


    /**
     * Sets a char[] array to a char sequence field
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setCharSeqField(String field_name, int src_offset,
                                int dest_offset, int num_elems, char[] value)
        throws BrokerException {

        try {
            setSequenceFieldInternal(field_name, (short) 49,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setCharSeqField");
            throw ex;
        }
    }


    /**
     * Sets an unicode char array to a char sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws BrokerException Operation failed
     */
    public void setUCCharSeqField(String field_name, int src_offset,
                                  int dest_offset, int num_elems, char[] value)
        throws BrokerException {

        try {
            setSequenceFieldInternal(field_name, (short) 50,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUCCharSeqField");
            throw ex;
        }
    }

    /**
     * Sets a string[] array to a string sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setStringSeqField(String field_name, int src_offset,
                                  int dest_offset, int num_elems, String[] value)
        throws BrokerException {
        try {
            setSequenceFieldInternal(field_name, (short) 65,
                                     src_offset, dest_offset,
                                     num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setStringSeqField");
            throw ex;
        }
    }
    /**
     * Sets an unicode string[] array to a string sequence field.
     *
     * @param field_name Field name to set
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setUCStringSeqField(String field_name, int src_offset,
                                    int dest_offset, int num_elems, String[] value)
        throws BrokerException {

        try {
            setSequenceFieldInternal(field_name, (short) 66,
                                     src_offset, dest_offset, num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUCStringSeqField");
            throw ex;
        }
    }

    void setUnknownSeqField(String field_name)
        throws BrokerException {

        try {
            // This is the sequence counterpart: an empty int array stored under type 0, which
            // setSequenceField refuses publicly.
            int[] value = new int[0];
            setSequenceFieldInternal(field_name, (short) 0,
                                     0, 0, 0, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setUnknownSeqField");
            throw ex;
        }
    }


    /**
     * Sets arbitrary value[] array to a sequence field.
     *
     * @param field_name Field name to set
     * @param field_type Field type in the exact match
     * @param src_offset The starting index for the source array
     * @param dest_offset The starting index for the destination
     * @param num_elems The number of elements to copy
     * @param value The source array
     * @see #AUTO_SIZE
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setSequenceField(String field_name, short field_type,
                                 int src_offset, int dest_offset,
                                 int num_elems, Object value)
        throws BrokerException {

        try {
            // Type 0 is reserved for setUnknownSeqField.
            if (field_type == 0)
                throw new BrokerInvalidTypeException
                    (8960, 1329);

            setSequenceFieldInternal(field_name, field_type,
                                     src_offset, dest_offset, num_elems, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setSequenceField");
            throw ex;
        }
    }

    void setSequenceFieldInternal(String field_name, short field_type,
                                  int src_offset, int dest_offset,
                                  int num_elems, Object value)
        throws BrokerException{

        BrokerTypeDef def = getTypeDefInternal();
        setSequenceFieldInternalWithDef(field_name, field_type,
                                        src_offset, dest_offset,
                                        num_elems, value, def);
    }

    void setSequenceFieldInternalWithDef(String field_name, short field_type,
                                         int src_offset, int dest_offset,
                                         int num_elems, Object value,
                                         BrokerTypeDef def)
        throws BrokerException {

        String temp_field_name = null;

        if (field_name == null)
            throw new BrokerNullParameterException
                (7219, 1400, "field_name");

        if (value == null)
            throw new BrokerNullParameterException
                (7220, 1400, "value");

        // The envelope permission check runs before any unpack or change, so a refused name leaves
        // the event untouched.
        if (field_name.startsWith("_env.")){
            try{
                temp_field_name = field_name.substring(5);
                checkSetEnvField(temp_field_name, field_name);
            }catch(BrokerException ex){
                throw ex;
            }
        }

        if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        } else if (reflect_event != null) {
            reflect_event.setSequenceFieldInternal(field_name, field_type,
                                                   src_offset, dest_offset,
                                                   num_elems, value);
            dirty = true;
            return;
        }

        temp_field_name = field_name;
        // With no event type definition, envelope names are still checked against the cached
        // envelope definition. "_env" itself is looked up as "" and "_env.tag" as "tag". Body
        // fields with no definition go unchecked.
        if (def == null){
            if (field_name.equals("_env")) {
                temp_field_name = "";
                def = BrokerTypeCache.getEnvelopeDef();
            }else if (field_name.startsWith("_env.")) {
                temp_field_name = field_name.substring(5);
                def = BrokerTypeCache.getEnvelopeDef();
            }
        }

        // The validation rule, repeated in the other setters and getters, works as follows.
        // validation_type stays 0 for envelope names, so they are always checked and a missing one
        // is an error. For body fields, the definition's own type is used only when
        // client_validation is on; otherwise it is forced to 1. Types 0, 1 and 2 check the field
        // type. Under 2, a field absent from the definition is let through unchecked. Type 3 skips
        // the check entirely.
        int validation_type = 0;

        if (def != null) {
            if (!field_name.startsWith("_env.") &&
                    !field_name.equals("_env")) {

                validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;
            }

            if ((validation_type == 0) ||
                    (validation_type == 1) ||
                    (validation_type == 2)) {
                try {
                    BrokerTypeDef field_def =
                        def.getFieldDefInternal(field_name, temp_field_name);

                    // The target must be defined as a sequence, the same code getSequenceFieldSize
                    // checks for. Its element type must then equal field_type.
                    if (field_def.getFieldTypeInternal((String) null) != 129)
                        throw new BrokerFieldTypeMismatchException
                            (7221, 1119,
                             field_name,
                             field_type);

                    // A string sequence may be stored as a unicode string sequence.
                    if (field_type == 65 &&
                            field_def.getFieldType("[]") == 66)
                        field_type = 66;

                    if (field_type != field_def.getFieldType("[]"))
                        throw new BrokerFieldTypeMismatchException
                            (7222, 1119,
                             field_name,
                             field_type);
                } catch (BrokerFieldNotFoundException e) {
                    if (validation_type != 2)
                        throw e;
                }
            }
        }

        if (wire_event != null && native_event == null){
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }

        dirty = true;

        native_event.setSequenceField(field_name, field_type,
                                      src_offset, dest_offset,
                                      num_elems, value, true);
    }

    /**
     * Sets the size of a sequence field.
     *
     * @param field_name Field name of the sequence
     * @param size New array size.
     * @throws COM.velderia.api.client.BrokerException Operation failed, e.g.
     * field_name is null or the field is not a sequence field
     */
    public void setSequenceFieldSize(String field_name, int size)
        throws BrokerException {

        try {
            // 32764 is passed on when a definition exists but the field lookup was skipped or not
            // found under validation 2. -1 is passed when there is no definition at all.
            short type = 32764;
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7223, 1400, "field_name");

            String temp_field_name;

            if (field_name.startsWith("_env.")){
                temp_field_name = field_name.substring(5);
                checkSetEnvField(temp_field_name, field_name);
            }

            if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } else if (reflect_event != null) {
                reflect_event.setSequenceFieldSize(field_name, size);
                dirty = true;
                return;
            }

            BrokerTypeDef def = getTypeDefInternal();

            int validation_type = 0;

            temp_field_name = field_name;

            if (def == null){
                if (field_name.equals("_env")){
                    temp_field_name = "";
                    def = BrokerTypeCache.getEnvelopeDef();
                }else if (field_name.startsWith("_env.")){
                    temp_field_name = field_name.substring(5);
                    def = BrokerTypeCache.getEnvelopeDef();
                }
            }

            if (def != null){
                if (!field_name.startsWith("_env.") &&
                    !field_name.equals("_env")){
                    validation_type = def.getValidationType();

                    if (!client_validation)
                        validation_type = 1;
                }

                if ((validation_type == 0) ||
                    (validation_type == 1) ||
                    (validation_type == 2)){
                    try {
                        BrokerTypeDef def2 =
                            def.getFieldDefInternal(field_name, temp_field_name);

                        //  Need to check that we're in a sequence field

                        if (def2.getFieldType("") != 129)
                            throw new BrokerFieldTypeMismatchException
                                (7224, 1116,
                                 field_name);

                        // The element type from the definition goes to setSequenceFieldLength so
                        // the new elements get the defined type.
                        type = def2.getFieldType("[]");
                    } catch (BrokerFieldNotFoundException e) {
                        if (validation_type != 2)
                            throw e;
                    }
                }
            }
            if (wire_event != null && native_event == null){
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }
            dirty = true;
            native_event.setSequenceFieldLength(field_name, size, (def != null) ? type : (short) -1);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setSequenceFieldSize");
            throw ex;
        }
    }

    public void setStructFieldFromEvent(String field_name, BrokerEvent value)
        throws BrokerException {

        try {
            setStructFieldFromEventInternal(field_name, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setStructFieldFromEvent");
            throw ex;
        }
    }

    void setStructFieldFromEventInternal(String field_name, BrokerEvent value)
        throws BrokerException {

        if (value == null)
            throw new BrokerNullParameterException
                (7225, 1400, "value");

        // A null name becomes "", which the envelope tests below treat as a body field.
        if (field_name == null)
            field_name = "";

        if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
            wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }else if (reflect_event != null && value.reflect_event != null){
            reflect_event.setStructFieldFromEvent(field_name, value.reflect_event);
            dirty = true;
            return;
        }


        BrokerTypeDef def = getTypeDefInternal();
        String temp_field_name = field_name;

        if (def == null){
            if (field_name.equals("_env")) {
                temp_field_name = "";
                def = BrokerTypeCache.getEnvelopeDef();
            } else if (field_name.startsWith("_env.")) {
                temp_field_name = field_name.substring(5);
                def = BrokerTypeCache.getEnvelopeDef();
            }
        }

        BrokerTypeDef field_def = null;
        int validation_type = 0;

        if (def != null) {
            if (!field_name.startsWith("_env.") &&
                !field_name.equals("_env")) {

                validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;
            }

            if ((validation_type == 0) ||
                (validation_type == 1) ||
                (validation_type == 2)) {

                try {
                    field_def =
                        def.getFieldDefInternal(field_name, temp_field_name);

                    // Both the struct code written by setStructFieldFromEvent and the event code
                    // written by setEventField are accepted.
                    if (field_def.getFieldTypeInternal((String) null) != 130 &&
                        field_def.getFieldType((String) null) != 32767)
                        throw new BrokerFieldTypeMismatchException
                            (7226, 1117,
                             field_name);
                } catch (BrokerFieldNotFoundException e) {
                    if (validation_type != 2)
                        throw e;
                }
            }
        }

        if (reflect_event != null){
            //  If we are reflect, then pack value into a reflect event to put
            //  inside the reflect translation

            Class cls = reflect_event.getStructFieldTypeClass(field_name);

            if (cls == null)
                throw new BrokerFieldTypeMismatchException
                    (9133, 1117,
                     field_name);

            ReflectEvent re = new ReflectEvent(the_client, event_type_name, cls);

            re.fromBrokerEventStruct(value);

            reflect_event.setStructFieldFromEvent(field_name, re);
            dirty = true;
        } else {
            //  Force a native_event so we can use setField (which takes
            //  a native_event).

            value = forceNativeEvent(value);

            // The value is validated against the field definition only when one was found. Under
            // validation 2, a field absent from the definition is stored unchecked.
            if (field_def != null)
                value.native_event.getBody().validate(field_def);

            native_event.setField(field_name,
                                      (short) 130,
                                      value.native_event.getBody(),
                                      true);
            dirty = true;
        }
    }

    //  Converts a reflect BrokerEvent into a non-reflect BrokerEvent

    private static BrokerEvent forceNativeEvent(BrokerEvent evt)
        throws BrokerException {

        // Reflect events are converted into a new clientless event of the same type name, and
        // packed events are unpacked. Any other event is returned unchanged.
        if (evt.reflect_event != null){
            BrokerEvent be = new BrokerEvent(null, evt.event_type_name);
            evt.reflect_event.toBrokerEvent(be);
            evt = be;
        } else if (evt.wire_event != null) {
            evt.native_event = NativePacker.unpackEvent(evt.wire_event);
            evt.wire_event = null;
        }

        return evt;
    }

    /**
     * Sets struct sequence fields from an array of events event
     *
     * @param field_name the name of the field with the structs
     * @param src_offset The offset into the value array
     * @param dest_offset The offset into the field's struct field
     * @param n the number of items to set
     * @param value a array of events with data to set
     * @throws BrokerException if setting a field onto the struct fails
     */
    public void setStructSeqFieldFromEvents(String field_name,
                                     int src_offset,
                                     int dest_offset,
                                     int n,
                                     BrokerEvent[] value)
        throws BrokerException {
        try {
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7227, 1400, "field_name");

            if (value == null)
                throw new BrokerNullParameterException
                    (7228, 1400, "value");

            if (!field_name.startsWith("_env.") &&
                !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            int length;

            // AUTO_SIZE takes the rest of the array: with 5 events and src_offset 2, length is 3.
            // Any other n is used as given.
            if (n == AUTO_SIZE)
                length = value.length - src_offset;
            else
                length = n;

            if (reflect_event != null) {

                //  If all the events are reflects then we can use
                //  the optimized path
                boolean isPureReflect = true;
                for (int i=src_offset; i < src_offset+length; i++) {
                    if (value[i].reflect_event == null) {
                        isPureReflect = false;
                        break;
                    }
                }
                if (isPureReflect) {
                    // The selected slice is copied to the front of re, so 0 is passed as the
                    // source offset.
                    ReflectEvent[] re = new ReflectEvent[length];
                    for (int i=src_offset; i < src_offset+length; i++) {
                        re[i - src_offset] = value[i].reflect_event;
                    }

                    reflect_event.setStructSeqFieldFromEvents(field_name,
                                                              0,
                                                              dest_offset,
                                                              length,
                                                              re);
                    dirty = true;
                    return;
                }
            }


            BrokerTypeDef def = getTypeDefInternal();
            String temp_field_name = field_name;

            if (def == null){
                if (field_name.equals("_env")) {
                    temp_field_name = "";
                    def = BrokerTypeCache.getEnvelopeDef();
                } else if (field_name.startsWith("_env.")) {
                    temp_field_name = field_name.substring(5);
                    def = BrokerTypeCache.getEnvelopeDef();
                }
            }

            int validation_type = 0;

            if (def != null) {
                if (!field_name.startsWith("_env.") &&
                    !field_name.equals("_env")) {

                    validation_type = def.getValidationType();

                    if (!client_validation)
                        validation_type = 1;
                }

                if ((validation_type == 0) ||
                    (validation_type == 1) ||
                    (validation_type == 2)) {

                    try {
                        BrokerTypeDef field_def =
                            def.getFieldDefInternal(field_name, temp_field_name);

                        if (field_def.getFieldTypeInternal((String) null) != 129)
                            throw new BrokerFieldTypeMismatchException
                                (7729, 1119,
                                 field_name,
                                 (short) 130);

                        field_def = field_def.getFieldDefInternal("[]", "[]");

                        for (int i = src_offset; i < src_offset + length; i++)
                            forceNativeEvent(value[i]).native_event.getBody().validate(field_def);
                    } catch (BrokerFieldNotFoundException e) {
                        if (validation_type != 2)
                            throw e;
                    }

                }
            }


            // For a reflect target with mixed input, native elements are turned into ReflectEvents
            // of the class that backs the field's elements. That class is looked up once. If none
            // is known, the field is treated as a type mismatch.
            if (reflect_event != null) {
                Class cls = null;
                ReflectEvent[] re = new ReflectEvent[length];

                for (int i=src_offset; i < src_offset+length; i++) {
                    if (value[i].reflect_event != null) {
                        re[i - src_offset] = value[i].reflect_event;
                    } else {
                        if (cls == null) {
                            cls = reflect_event.getStructFieldTypeClass(field_name + "[]");
                            if (cls == null)
                                throw new BrokerFieldTypeMismatchException
                                    (9133, 1117,
                                     field_name);
                        }

                        re[i - src_offset] = new ReflectEvent(the_client, event_type_name, cls);
                        re[i - src_offset].fromBrokerEventStruct(value[i]);
                    }
                }

                reflect_event.setStructSeqFieldFromEvents(field_name, 0, dest_offset, length, re);
                dirty = true;
                return;
            }

            //  If the whole set of elements is native, then we can continue.
            //  If not, force convert the whole set back to native.
            boolean isPureNative = true;
            for (int i=src_offset; i < src_offset+length; i++) {
                if (value[i].reflect_event != null) {
                    isPureNative = false;
                    break;
                }
            }
            if (!isPureNative) {
                BrokerEvent[] be = new BrokerEvent[length];
                for (int i=src_offset; i < src_offset+length; i++) {
                    be[i - src_offset] = forceNativeEvent(value[i]);
                }

                value = be;
                // be already starts at the first selected element, so the source offset becomes 0.
                src_offset = 0;
            }

            NativeStruct[] native_array = new NativeStruct[value.length];

            for (int i = 0; i < value.length; i++)
                native_array[i] = forceNativeEvent(value[i]).native_event.getBody();

            dirty = true;

            native_event.setSequenceField(field_name, (short) 130, src_offset,
                                          dest_offset, n, native_array, true);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setStructSeqFieldFromEvents");
            throw ex;
        }
    }



    /**
     * Sets an arbitrary object value to a field based on the field type.
     * The object value must be of the same type as the field type.
     * @param field_name Name of the field to set
     * @param field_type A field type
     * @param value A value object to the field, its class must match with the
     * field type
     * @throws COM.velderia.api.client.BrokerException Operation failed or if the value object is
     * of unrecognized type.
     */
    public void setField(String field_name, short field_type, Object value)
        throws BrokerException {

        String temp_field_name = null;
        try {
            // Type 0 is reserved for setUnknownField.
            if (field_type == 0)
                throw new BrokerInvalidTypeException
                    (8959, 1329);

            if (value == null)
                throw new BrokerNullParameterException
                    (7231, 1400, "value");

            if (field_name == null)
                throw new BrokerNullParameterException
                    (9563, 1400, "field_name");

            setFieldInternal(field_name, field_type, value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setField");
            throw ex;
        }
    }

    void setFieldInternal(String field_name, short field_type, Object value)
        throws BrokerException {

        setFieldInternalWithDef(field_name, field_type, value,
                                getTypeDefInternal());
    }

    void setFieldInternalWithDef(String field_name, short field_type,
                                 Object value, BrokerTypeDef def)
        throws BrokerException {

        String temp_field_name = null;
        short actual_type = 0;
        int validation_type = 0;

        if (field_name == null)
            throw new BrokerNullParameterException
                (7230, 1400, "field_name");

        if (value == null)
            throw new BrokerNullParameterException
                (7231, 1400, "value");

        // Sequence values cannot go through the single-field path; the sequence setters must be
        // used.
        if (field_type == 129)
            throw new BrokerInvalidTypeException
                (7232, 1323);

        // The struct code is routed to setStructFieldFromEventInternal, and the value must then be
        // a BrokerEvent. The modified flag is set before that call, even if it later fails.
        if (field_type == 130) {
            if (!(value instanceof BrokerEvent))
                throw new BrokerFieldTypeMismatchException
                    (7233, 2110);

            dirty = true;

            setStructFieldFromEventInternal(field_name, (BrokerEvent) value);
        } else {

            if (field_name.startsWith("_env.")){

                try{
                    temp_field_name = field_name.substring(5);
                    checkSetEnvField(temp_field_name, field_name);
                }catch(BrokerException ex){
                    throw ex;
                }

            }

            // Envelope names are not unpacked here, but only after their checks below.
            if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } else if (reflect_event != null) {
                reflect_event.setFieldInternal(field_name, field_type, value);
                dirty = true;
                return;
            }

            temp_field_name = field_name;

            if (def == null) {
                if (field_name.equals("_env")){
                    temp_field_name = "";
                    def = BrokerTypeCache.getEnvelopeDef();
                } else if (field_name.startsWith("_env.")) {
                    try {
                        temp_field_name = field_name.substring(5);
                        def = BrokerTypeCache.getEnvelopeDef();
                    } catch (BrokerException ex) {
                        throw ex;
                    }
                }
            }

            if (def != null) {
                if (!field_name.startsWith("_env.") &&
                    !field_name.equals("_env")){

                    validation_type = def.getValidationType();

                    if (!client_validation)
                        validation_type = 1;
                }

                if ((validation_type == 0) ||
                    (validation_type == 1) ||
                    (validation_type == 2)) {

                    try {
                        actual_type
                            = def.getFieldTypeInternal(temp_field_name);

                        // A string field may be stored as a unicode string.
                        if (field_type == 65 &&
                            actual_type == 66)
                            field_type = 66;

                        // This compares against the definition after the widening above, so a
                        // plain string written to a field defined as unicode string is accepted.
                        if (field_type != def.getFieldTypeInternal(temp_field_name))
                            throw new BrokerFieldTypeMismatchException
                                (7234, 1118,
                                 field_name,
                                 field_type);
                    } catch (BrokerFieldNotFoundException e) {
                        if (validation_type != 2)
                            throw e;
                    }
                }
            }

            if (wire_event != null && native_event == null){
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            dirty = true;
            native_event.setField(field_name, field_type, value, true);
        }


    }

    /**
     * Sets a BrokerField into an event field
     *
     * @param field_name name of the field to set.
     * @param field the BrokerField with the value to set.
     * @throws BrokerException Operation failed
     */
    public void setField(String field_name, BrokerField field)
            throws BrokerException {

        String temp_field_name = null;

        try {
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7235, 1400, "field_name");

            if (field == null)
                throw new BrokerNullParameterException
                    (7236, 1400, "field");

            setFieldInternal(field_name, field.type, field.value);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setField");
            throw ex;
        }
    }

    /**
     * Gets a byte field.
     * @param field_name Field name
     * @return Byte field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public byte getByteField(String field_name)
        throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            // Both the stored type code and the Java class must match; the getters below follow
            // the same rule.
            if (field.type == 1 &&
                field.value instanceof Byte)
                return ((Byte) field.value).byteValue();

            throw new BrokerFieldTypeMismatchException
                (7237, 1118,
                 field_name,
                 (short) 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getByteField");
            throw ex;
        }
    }
    /**
     * Gets a short field.
     * @param field_name Field name
     * @return Short field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public short getShortField(String field_name)
        throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            if (field.type == 2 &&
                field.value instanceof Short)
                return ((Short) field.value).shortValue();

            throw new BrokerFieldTypeMismatchException
                (7238, 1118,
                 field_name,
                 (short) 2);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getShortField");
            throw ex;
        }
    }

    /**
     * Gets an integer field.
     * @param field_name Field name
     * @return Integer field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public int getIntegerField(String field_name)
        throws BrokerException {

        try {
            return getIntegerFieldInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getIntegerField");
            throw ex;
        }
    }

    int getIntegerFieldInternal(String field_name)
        throws BrokerException {

        BrokerField field = getFieldInternal(field_name);

        if (field.type == 4 &&
            field.value instanceof Integer)
            return ((Integer) field.value).intValue();

        throw new BrokerFieldTypeMismatchException
            (7239, 1118,
             field_name,
             (short) 4);
    }

    /**
     * Gets a long field.
     * @param field_name Field name
     * @return Long field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public long getLongField(String field_name)
        throws BrokerException {

        try {
            return getLongFieldInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getLongField");
            throw ex;
        }
    }

    long getLongFieldInternal(String field_name)
        throws BrokerException {

        BrokerField field = getFieldInternal(field_name);

        if (field.type == 8 &&
            field.value instanceof Long)
            return ((Long) field.value).longValue();

        throw new BrokerFieldTypeMismatchException
            (7240, 1118,
             field_name,
             (short) 8);
    }

    /**
     * Gets a float field.
     * @param field_name Field name
     * @return Float field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public float getFloatField(String field_name)
        throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            if (field.type == 20 &&
                field.value instanceof Float)
                return ((Float) field.value).floatValue();

            throw new BrokerFieldTypeMismatchException
                (7241, 1118,
                 field_name,
                 (short) 20);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getFloatField");
            throw ex;
        }
    }

    /**
     * Gets a double field.
     * @param field_name Field name
     * @return Double field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public double getDoubleField(String field_name)
        throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            if (field.type == 24 &&
                field.value instanceof Double)
                return ((Double) field.value).doubleValue();

            throw new BrokerFieldTypeMismatchException
                (7242, 1118,
                 field_name,
                 (short) 24);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getDoubleField");
            throw ex;
        }
    }

    /**
     * Gets a boolean field.
     * @param field_name Field name
     * @return Boolean field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public boolean getBooleanField(String field_name)
        throws BrokerException {

        try {
            return getBooleanFieldInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getBooleanField");
            throw ex;
        }
    }

    boolean getBooleanFieldInternal(String field_name)
        throws BrokerException {

        BrokerField field = getFieldInternal(field_name);

        if (field.type == 33 &&
            field.value instanceof Boolean)
            return ((Boolean) field.value).booleanValue();

        throw new BrokerFieldTypeMismatchException
            (7243, 1118,
             field_name,
             (short) 33);
    }

    /**
     * Gets a Broker date field.
     * @param field_name Field name
     * @return Broker date field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerDate getDateField(String field_name)
        throws BrokerException {

        try {
            return getDateFieldInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getDateField");
            throw ex;
        }
    }

    BrokerDate getDateFieldInternal(String field_name)
        throws BrokerException {

        BrokerField field = getFieldInternal(field_name);

        if (field.type == 40 &&
            field.value instanceof BrokerDate)
            return (BrokerDate) field.value;

        throw new BrokerFieldTypeMismatchException
            (7244, 1118,
             field_name,
             (short) 40);
    }

    /**
     * Gets an char field.
     * @param field_name Field name
     * @return Character field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public char getCharField(String field_name)
        throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            // This accepts either a plain or a unicode char field; getUCCharField accepts only the
            // unicode one.
            if ((field.type == 49 ||
                field.type == 50) &&
                field.value instanceof Character)
                return ((Character) field.value).charValue();

            throw new BrokerFieldTypeMismatchException
                (7245, 1118,
                 field_name,
                 (short) 49);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getCharField");
            throw ex;
        }
    }

    /**
     * Gets a UCChar field.
     * @param field_name field name to read
     * @return value of character in char field
     * @throws BrokerException Operation failed
     */
    public char getUCCharField(String field_name)
            throws BrokerException {

        try{

            BrokerField field = getFieldInternal(field_name);

            if (field.type == 50 &&
                field.value instanceof Character)
                return ((Character) field.value).charValue();

            throw new BrokerFieldTypeMismatchException
                (7801, 1118,
                 field_name,
                 (short) 50);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getUCCharField");
            throw ex;
        }
    }

    /**
     * Gets a String field.
     * @param field_name Field name
     * @return String field value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public String getStringField(String field_name)
        throws BrokerException {

        try {
            return getStringFieldInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getStringField");
            throw ex;
        }
    }

    String getStringFieldInternal(String field_name)
        throws BrokerException {

        BrokerField field = getFieldInternal(field_name);

        // This accepts either a plain or a unicode string field; getUCStringField accepts only the
        // unicode one.
        if ((field.type == 65 ||
             field.type == 66) &&
            field.value instanceof String)
            return (String) field.value;

        throw new BrokerFieldTypeMismatchException
            (7246, 1118,
             field_name,
             (short) 65);
    }

    /**
     * Gets a unicode String field.
     *
     * @param field_name name of the field to read
     * @return the value of the field
     * @throws BrokerException Operation failed
     */
    public String getUCStringField(String field_name)
            throws BrokerException {

        try {
            BrokerField field = getFieldInternal(field_name);

            if (field.type == 66 &&
                field.value instanceof String)
                return (String) field.value;

            throw new BrokerFieldTypeMismatchException
                (7802, 1118,
                 field_name,
                 (short) 66);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getUCStringField");
            throw ex;
        }
    }

    /**
     * Gets a byte array from a sequence field.
     *
     * @param field_name the field_name to read the array data from
     * @param offset the starting field_name index
     * @param max_n the maximum number of elements to copy
     * @return the value array for the field_name
     * @throws BrokerException thrown when cannot read data from the field_name
     */
    public byte[] getByteSeqField(String field_name, int offset, int max_n)
        throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 1 &&
                field.value instanceof byte[])
                return (byte[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7247, 1119,
                 field_name,
                 (short) 1);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getByteSeqField");
            throw ex;
        }
    }

    /**
     * Gets a short array from a sequence field.
     * @param field_name field_name name
     * @param offset The offset of the first element in a sequence field
     * @param max_n the max number of elements you want the call to return.
     * @return a array of short data.
     * @throws BrokerException if error occurs during operation
     */
    public short[] getShortSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            return getShortSeqFieldInternal(field_name, offset, max_n);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getShortSeqField");
            throw ex;
        }
    }

    public short[] getShortSeqFieldInternal(String field_name, int offset,
                                            int max_n)
            throws BrokerException {

        BrokerField field =
            getSequenceFieldInternal(field_name, offset, max_n);

        if (field.type == 2 &&
            field.value instanceof short[])
            return (short[]) field.value;

        throw new BrokerFieldTypeMismatchException
            (7248, 1119,
             field_name,
             (short) 2);
    }

    /**
     * Gets an int array from a sequence field.
     * @param field_name the field_name name
     * @param offset the offset of the first element in a sequence field
     * @param max_n the max number of elements you want the call to return.
     * @return a array of integer data.
     * @throws BrokerException if error occurs during operation
     */
    public int[] getIntegerSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 4 &&
                field.value instanceof int[])
                return (int[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7249, 1119,
                 field_name,
                 (short) 4);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getIntegerSeqField");
            throw ex;
        }
    }

    /**
     * Gets a long array from a sequence field.
     *
     * @param field_name the field name to read
     * @param offset the offset of the first element in a sequence field
     * @param max_n the maximum number of elements to get
     * @return the array of longs
     * @throws BrokerException if the long array cannot be read
     */
    public long[] getLongSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 8 &&
                field.value instanceof long[])
                return (long[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7250, 1119,
                 field_name,
                 (short) 8);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getLongSeqField");
            throw ex;
        }
    }

    /**
     * Gets a float array from a sequence field.
     *
     * @param field_name the field name to get the float array from
     * @param offset the starting offset to get the data from
     * @param max_n the maximum number of float values to get
     * @return the float array with the data in them
     * @throws BrokerException thrown when the float data cannot be read
     */
    public float[] getFloatSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 20 &&
                field.value instanceof float[])
                return (float[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7251, 1119,
                 field_name,
                 (short) 20);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getFloatSeqField");
            throw ex;
        }
    }

    /**
     * Gets a double array from a sequence field.
     *
     * @param field_name the field name to get the double array from
     * @param offset the starting offset to get the data from
     * @param max_n the maximum number of double values to get
     * @return the double array with the data in them
     * @throws BrokerException thrown when the double data cannot be read
     */
    public double[] getDoubleSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 24 &&
                field.value instanceof double[])
                return (double[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7252, 1119,
                 field_name,
                 (short) 24);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getDoubleSeqField");
            throw ex;
        }
    }

    /**
     * Gets a boolean array from a sequence field.
     *
     * @param field_name the name of the field to get
     * @param offset the offset of the first element in a sequence field
     * @param max_n the max number of elements you want the call to return.
     * @return the boolean array for the field_name
     * @throws BrokerException thrown if any errors occur during data access
     */
    public boolean[] getBooleanSeqField(String field_name, int offset,
                                        int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 33 &&
                field.value instanceof boolean[])
                return (boolean[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7253, 1119,
                 field_name,
                 (short) 33);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getBooleanSeqField");
            throw ex;
        }
    }

    /**
     * Gets a BrokerDate array from a sequence field.
     *
     * @param field_name the name of the field to get
     * @param offset the offset of the first element in a sequence field
     * @param max_n the max number of elements you want the call to return.
     * @return the date array for the field_name
     * @throws BrokerException thrown if any errors occur during data access
     */
    public BrokerDate[] getDateSeqField(String field_name, int offset, int max_n)
        throws BrokerException {
        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 40 &&
                field.value instanceof BrokerDate[])
                return (BrokerDate[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7254, 1119,
                 field_name,
                 (short) 40);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getDateSeqField");
            throw ex;
        }
    }


    /**
     * Gets a char array from a sequence field.
     *
     * @param field_name the field name to get to get the data chars from
     * @param offset the starting offset to get the data from
     * @param max_n the maximum number of chars to get
     * @return the char array with the values from the field_name field
     * @throws BrokerException thrown if an error occurs during the data retrieval
     */
    public char[] getCharSeqField(String field_name, int offset, int max_n)
        throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if ((field.type == 49 ||
                field.type == 50) &&
                field.value instanceof char[])
                return (char[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7255, 1119,
                 field_name,
                 (short) 49);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getCharSeqField");
            throw ex;
        }
    }

    /**
     * Gets a unicode char array from a sequence field.
     *
     * @param field_name the field name to get the char data from
     * @param offset the offset of the first char to get in a sequence field
     * @param max_n the maximum number of char elements to get
     * @return the char array of data read from the field
     * @throws BrokerException thrown if an error occurs during data retrieval
     */
    public char[] getUCCharSeqField(String field_name, int offset, int max_n)
            throws BrokerException{

        try{

            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 50 &&
                field.value instanceof char[])
                return (char[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7803, 1119,
                 field_name,
                 (short) 50);
        } catch (BrokerException e){
            e.tag("BrokerEvent.getUCCharSeqField");
            throw e;
        }
    }

    /**
     * Gets a string array from a sequence field.
     *
     * @param field_name the field name to get the string data from
     * @param offset the offset of the first element in a sequence field
     * @param max_n the maximum number of elements to get
     * @return the array of string data read from the field
     * @throws BrokerException thrown if an error occurs during data retrieval
     */
    public String[] getStringSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if ((field.type == 65 ||
                 field.type == 66) &&
                field.value instanceof String[])
                return (String[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7256, 1119,
                 field_name,
                 (short) 65);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getStringSeqField");
            throw ex;
        }
    }


    /**
     * Gets a unicode string array from a sequence field.
     *
     * @param field_name the field name to get the string data from
     * @param offset the offset of the first element in a sequence field
     * @param max_n the maximum number of elements to get
     * @return the string array of data read from the field
     * @throws BrokerException thrown if an error occurs during data retrieval
     */
    public String[] getUCStringSeqField(String field_name, int offset,
                                        int max_n)
            throws BrokerException {

        try {
            BrokerField field =
                getSequenceFieldInternal(field_name, offset, max_n);

            if (field.type == 66 &&
                field.value instanceof String[])
                return (String[]) field.value;

            throw new BrokerFieldTypeMismatchException
                (7804, 1119,
                 field_name,
                 (short) 66);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getUCStringSeqField");
            throw ex;
        }
    }


    /**
     * Gets the number of elements in a sequence field.
     *
     * @param field_name the field name to get the size from
     * @return the number of elements in the sequence field
     * @throws BrokerException thrown if the sequence field size cannot be got
     */
    public int getSequenceFieldSize(String field_name)
            throws BrokerException{
        try{
            return getSequenceFieldSizeInternal(field_name);
        } catch(BrokerException ex){
            ex.tag("BrokerEvent.getSequenceFieldSize");
            throw ex;
        }
    }


    int getSequenceFieldSizeInternal(String field_name)
        throws BrokerException {

        if (field_name == null)
            throw new BrokerNullParameterException
                (7257, 1400,
                 "field_name");

        int validation_type = 0;

        // The sequence-type check runs before any unpack, only for body fields, and only under
        // validation 1 or 2.
        if (!field_name.startsWith("_env.") &&
            !field_name.equals("_env")){
            BrokerTypeDef def = getTypeDefInternal();
            if (def != null){

                validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;

                if ((validation_type == 1) ||
                    (validation_type == 2)){
                    try {
                        short type = def.getFieldTypeInternal(field_name);

                        if (type != 129)
                            throw new BrokerFieldTypeMismatchException
                                (7258, 1116,
                                 field_name);
                    } catch (BrokerFieldNotFoundException e) {
                        if (validation_type != 2)
                            throw e;
                    }
                }
            }
        }

        if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
            wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }else if (reflect_event != null)
            return reflect_event.getSequenceFieldSize(field_name);

        // Beyond the existing note, a reflect event answers from its own data above and never
        // reaches this default of 0.
        try {
            return native_event.getSequenceFieldLength(field_name);
        } catch (BrokerException ex) {
            // This means an empty sequence field in non-reflection.
            return 0;
        }
    }

    /**
     * Gets the data from a sequence field.
     * @param field_name The field_name name to read from
     * @param offset The offset of the first element in a sequence field
     * @param max_n  the max number of elements you want the call to return.
     * @return BrokerField
     * @see BrokerField
     * @throws BrokerException thrown if an error occurs during data access
     */
    public BrokerField getSequenceField(String field_name, int offset, int max_n)
            throws BrokerException{
        try {
            return getSequenceFieldInternal(field_name, offset, max_n);

        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getSequenceField");
            throw ex;
        }
    }

    BrokerField getSequenceFieldInternal(String field_name, int offset, int max_n)
            throws BrokerException {

        short expected_type = 0;
        int validation_type = 0;

        if (field_name == null)
            throw new BrokerNullParameterException
                (7259, 1400, "field_name");

        BrokerField field;
        if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
            wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        } else if (reflect_event != null) {
            field =
                reflect_event.getSequenceField(field_name, offset, max_n);

            if (expected_type != 0 &&
                field.type != expected_type) {
                if (!((field.type == 66
                           && expected_type == 65)
                        || (field.type == 50
                               && expected_type == 49)))
                    throw new BrokerFieldTypeMismatchException
                        (9259, 1115,
                         field_name,
                         field.type);
                field.type = expected_type;
            }

            return field;
        }

        BrokerTypeDef def = getTypeDefInternal();

        if (def != null) {
            if (!field_name.startsWith("_env.") &&
                !field_name.equals("_env")){

                validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;
            }

            // Envelope names keep validation_type 0 and are checked like types 1 and 2.
            if ((validation_type == 0) ||
                (validation_type == 2) ||
                (validation_type == 1)){

                try {
                    BrokerTypeDef field_def =
                        def.getFieldDefInternal(field_name, field_name);

                    if (field_def.getFieldTypeInternal((String) null) != 129)
                        throw new BrokerFieldTypeMismatchException
                            (7260, 1116,
                             field_name);

                    expected_type = field_def.getFieldTypeInternal("[]");
                }
                catch (BrokerFieldNotFoundException e) {
                    if (validation_type != 2)
                        throw e;
                }
            }
        }

        // Sequences of structs come back as a BrokerEvent[] from getStructSeqFieldAsEvents, tagged
        // with the sequence code.
        if (expected_type == 130)
            field = new BrokerField((short) 129,
                                         getStructSeqFieldAsEvents
                                         (field_name, offset, max_n));
        else {
            field =
                native_event.getSequenceField(field_name, offset, max_n, true);
            // A sequence that was never set reads as an empty array of its defined element type,
            // e.g. new int[0] for an int sequence. With no type information, it is reported as not
            // found.
            if (field ==  BrokerField.NOT_FOUND){
                if (expected_type == 0)
                    throw new BrokerFieldNotFoundException
                        (9401, 1090, field_name);

                field = new BrokerField();
                field.type = expected_type;

                switch (expected_type) {
                case 1:
                    return new BrokerField(expected_type,
                                          new byte[0]);

                case 2:
                    return new BrokerField(expected_type,
                                          new short[0]);

                case 4:
                    return new BrokerField(expected_type,
                                          new int[0]);

                case 8:
                    return new BrokerField(expected_type,
                                          new long[0]);

                case 20:
                    return new BrokerField(expected_type,
                                          new float[0]);

                case 24:
                    return new BrokerField(expected_type,
                                          new double[0]);

                case 33:
                    return new BrokerField(expected_type,
                                          new boolean[0]);

                case 40:
                    return new BrokerField(expected_type,
                                          new BrokerDate[0]);

                case 49:
                case 50:
                    return new BrokerField(expected_type,
                                          new char[0]);

                case 65:
                case 66:
                    return new BrokerField(expected_type,
                                          new String[0]);

                case 130:
                    return new BrokerField(expected_type,
                                          new BrokerEvent[0]);

                default:
                    throw new BrokerInvalidTypeException
                        (7263, 1326);
                }
            }

            if ((expected_type != 0) &&
                (field.type != expected_type))
                throw new BrokerFieldTypeMismatchException
                    (7262, 1115,
                     field_name, field.type);
        }

        return field;
    }

    /**
     * Gets a field as an BrokerEvent. The returned event may not be usable for
     * unpacking some types of nested sequences fields.
     * @param field_name Field name which is a struct field
     * @return Broker event corresponding to the struct field.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent getStructFieldAsEvent(String field_name)
        throws BrokerException {

        try {
            BrokerEvent e;
            BrokerTypeDef def = null;
            int validation_type = 0;

            // A null name becomes "" and is treated as a body field.
            if (field_name == null)
                field_name = "";

            if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } else if (reflect_event != null) {
                ReflectEvent re;
                re = reflect_event.getStructFieldAsEvent(field_name);

                // A reflect struct is returned as a clientless event backed by the same storage
                // object.
                e = new BrokerEvent(null, "struct_value", re.getStorageObject());
                return e;
            }

            def = getTypeDefInternal();

            if (def != null){
                if (!field_name.startsWith("_env.") &&
                    !field_name.equals("_env")){

                    validation_type = def.getValidationType();

                    if (!client_validation)
                        validation_type = 1;
                }

                if ((validation_type == 0) ||
                    (validation_type == 2) ||
                    (validation_type == 1)){
                    try {
                        def = def.getFieldDefInternal(field_name, field_name);

                        if( def.getFieldType(null) != 130 &&
                            def.getFieldType(null) != 32767   )
                            throw new BrokerFieldTypeMismatchException
                                (7264, 1117,
                                 field_name);
                    } catch (BrokerFieldNotFoundException e1) {
                        if (validation_type != 2)
                            throw e1;
                        // An undefined field has no definition to fill its unset fields from.
                        def = null;
                    }
                } else
                    def = null;
            }

            BrokerField field;

            try {
                field =
                    native_event.getField(field_name, true);
            } catch (BrokerFieldNotFoundException ex) {
                field = null;
            }

            // A stored struct comes back as a clientless "struct_value" event. Fields it lacks are
            // filled with zero values from the definition.
            if ((field != null) && (field.value != null)){
                if ((field.type != 130 &&
                     field.type != 32767) ||
                    !(field.value instanceof NativeStruct))
                    throw new BrokerFieldTypeMismatchException
                        (7265, 1117,
                         field_name);

                e = new BrokerEvent(null, "struct_value");
                e.native_event.setBody((NativeStruct) field.value);

                if (def != null)
                    e.setUnsetFields(def, "");

                return e;
            }

            // Under validation 1, an absent struct reads as a zero-filled event. Under other types
            // it is reported as not found.
            if ((def != null) && (validation_type == 1)){
                //  Create an event of the desired type.

                e = new BrokerEvent(null, "struct_value");
                e.fillEvent(def, "");
                return e;
            }

            throw new BrokerFieldNotFoundException
                (9402, 1090,
                 field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getStructFieldAsEvent");
            throw ex;
        }
    }

    /**
     * Gets a sequence of struct fields as an array of BrokerEvents. The returned
     * event may not be usable for unpacking some types of nested sequences
     * fields.
     * @param field_name Field name
     * @param offset The offset of the first element in a sequence field to get.
     * @param max_n The maximum number of elements to get.
     * @return an array of BrokerEvents corresponding to the struct field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public BrokerEvent[] getStructSeqFieldAsEvents(String field_name,
                                                   int offset, int max_n)
        throws BrokerException{

        int validation_type = 0;

        try{
            if (field_name == null)
                throw new BrokerNullParameterException
                    (7266, 1400, "field_name");

            BrokerTypeDef def = null;

            if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }else if (reflect_event != null) {
                ReflectEvent[] re;
                re = reflect_event.getStructSeqFieldAsEvents(field_name,
                                                             offset, max_n);
                BrokerEvent[] be = new BrokerEvent[re.length];
                for (int i=0;i<re.length;i++){
                    be[i] = new BrokerEvent(null, "struct_value", re[i].getStorageObject());
                }
                return be;
            }

            def = getTypeDefInternal();

            if (def != null){
                validation_type = def.getValidationType();
                if (!client_validation)
                    validation_type = 1;
            }

            // Unlike the other getters, the definition check here runs only under validation 1,
            // and only for body fields.
            if ((!field_name.startsWith("_env.")) &&
                (!field_name.equals("_env")) &&
                (def != null) &&
                (validation_type == 1)){

                def = def.getFieldDefInternal(field_name, field_name);

                if ((def.getFieldType((String) null) != 129) ||
                    (def.getFieldType("[]") != 130))
                    throw new BrokerFieldTypeMismatchException
                    (7267, 1119,
                     field_name,
                     (short) 130);
            }

            BrokerField field;

            try{
                field =
                    native_event.getSequenceField(field_name, offset, max_n, true);
                if (field == BrokerField.NOT_FOUND)
                    throw new BrokerFieldNotFoundException(9401, 1090, field_name);
            }catch(BrokerFieldNotFoundException ex){
                // Under validation 1, a missing sequence reads as an empty array. Otherwise the
                // not-found error is passed on.
                if ((def != null) &&
                    (validation_type == 1))
                    return (new BrokerEvent[0]);
                else
                    throw ex;
            }

            if (field.type == 130 &&
                field.value instanceof NativeStruct[]) {

                NativeStruct[] structs = (NativeStruct[]) field.value;
                BrokerEvent[] events = new BrokerEvent[structs.length];

                for (int i = 0; i < structs.length; i++){
                    events[i] = new BrokerEvent(null, "struct_value");
                    events[i].native_event.setBody(structs[i]);

                    // Each element's unset fields are filled with zero values from the element
                    // definition, which def holds only after the check under validation 1 above.
                    if (def != null && def.getFieldType((String) null) == 129)
                        events[i].setUnsetFields
                            (def.getFieldDefInternal("[]", "[]"), "");
                }

                return events;
            }

            throw new BrokerFieldTypeMismatchException
                (7268, 1119,
                 field_name,
                 (short) 130);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getStructSeqFieldAsEvents");
            throw ex;
        }
    }

    /**
     * Gets Broker Field, you can get all the possible types of data from broker field.
     *
     * @param field_name the field to get the broker field from
     * @return the broker field as fetched from the event field
     * @see BrokerField
     * @throws BrokerException thrown if an error occurs during data retrieval
     */
    public BrokerField getField(String field_name)
        throws BrokerException {

        try {

            return getFieldInternal(field_name);

        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getField");
            throw ex;
        }
    }

    BrokerField getFieldInternal(String field_name)
        throws BrokerException{

        return getFieldInternal(field_name, 0);
    }

    BrokerField getFieldInternal(String field_name, int flags)
        throws BrokerException{
        short expected_type = 0;
        BrokerField field = null;
        BrokerTypeDef def = null;
        int validation_type = 0;

        if (field_name == null)
            throw new BrokerNullParameterException(7269,
                                                   1400,
                                                   "field_name");

        // Envelope names never unpack here. The later check only unpacks if there is no
        // native_event at all.
        if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
            wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
            } else if (reflect_event != null)
                return reflect_event.getFieldInternal(field_name, (short) -1, flags);

        def = getTypeDefInternal();

        if (def != null){
            if (!field_name.startsWith("_env.") &&
                !field_name.equals("_env")){

                validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;

                // Under validation 0 or 1, a name not in the definition is an error. Under 2 or 3,
                // it is looked up in the stored data and expected_type stays 0.
                try {
                    expected_type = def.getFieldTypeInternal(field_name);

                    // Sequences cannot be read as a single field; getSequenceField must be used.
                    if (expected_type == 129)
                        throw new BrokerInvalidTypeException
                            (7270, 1321);
                }catch(BrokerFieldNotFoundException e1){
                    if (validation_type == 0 ||
                        validation_type == 1)
                        throw e1;
                }catch(BrokerException e){
                    throw e;
                }
            }
        }

        if (wire_event != null && native_event == null){
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }

        field = native_event.getField(field_name, true);

        // A missing field with a definition and a nonzero validation type reads as a zero value of
        // its defined type. For example, an unset int field gives 0 and an unset string field
        // gives "". If bit 2 of flags is set, no default is made and BrokerField.NOT_FOUND is
        // returned to the caller as is.
        if (field ==  BrokerField.NOT_FOUND){

            if ((def == null) ||
                (validation_type == 0))
                throw new BrokerFieldNotFoundException
                    (9403, 1090, field_name);

            // A missing indexed name such as "items[7]" is reported as out of range instead of
            // being defaulted.
            if (field_name.endsWith("]"))
                throw new BrokerOutOfRangeException
                    (9404, 1419,
                     field_name);

            //patch the no value field to [type,value] pair.
            if ((flags & 2) == 0){
                switch (expected_type) {
                case 1:
                    return new BrokerField(expected_type,
                                               new Byte((byte) 0));

                case 2:
                    return new BrokerField(expected_type, new Short((short) 0));

                case 4:
                    return new BrokerField(expected_type,
                                               new Integer(0));

                case 8:
                    return new BrokerField(expected_type,
                                               new Long(0));

                case 20:
                    return new BrokerField(expected_type,
                                               new Float(0.0));

                case 24:
                    return new BrokerField(expected_type,
                                               new Double(0.0));

                case 33:
                    return new BrokerField(expected_type,
                                               new Boolean(false));

                case 40:
                    return new BrokerField(expected_type,
                                               new BrokerDate());

                case 49:
                case 50:
                    return new BrokerField(expected_type,
                                               new Character((char) 0));

                case 65:
                case 66:
                    return new BrokerField(expected_type,
                                               new String(""));

                case 130:{
                    BrokerEvent e;
                    e = new BrokerEvent(null, "struct_value");
                    e.fillEvent(def.getFieldDefInternal(field_name, field_name), "");
                    return new BrokerField(expected_type, e);
                }

                // An unknown defined type is an invalid type under validation 1, and not found
                // otherwise.
                default:{
                    if (validation_type == 1)
                        throw new BrokerInvalidTypeException
                            (7273, 1326);

                    throw new BrokerFieldNotFoundException
                        (6380, 1090,
                         field_name);
                }
                }
            }
        }

        if (field !=  BrokerField.NOT_FOUND){
            // Struct values are handed back as a clientless BrokerEvent named "struct_value",
            // wrapping the stored NativeStruct.
            if (field.type == 130){
                BrokerEvent e;
                e = new BrokerEvent(null, "struct_value");
                e.native_event.setBody((NativeStruct) field.value);
                field.value = e;
            } else if (field.type == 129)
                throw new BrokerInvalidTypeException
                    (7271, 1321);

            // A stored type that differs from the defined one fails only under validation 1. Even
            // then, a unicode string in a plain string field, or a unicode char in a char field,
            // is reported with the defined type instead.
            if ((expected_type != 0) &&
                (field.type != expected_type)
                && (validation_type == 1))
                if (expected_type == 65 &&
                    field.type == 66){
                    field.type = expected_type;
                }else if (expected_type == 49 &&
                          field.type == 50){
                    field.type = expected_type;
                }else if (expected_type == 32767 &&
                          field.type == 130){
                    field.type = expected_type;
                }else
                    throw new BrokerFieldTypeMismatchException
                        (7272, 1114,
                         field_name,
                         field.type);
        }

        return field;
    }

    /**
     * Returns a list of just the field names in the named
     * field_name. <p>
     * If the requested field_name resolves to an array, the names of all of
     * the elements are returned. If it resolves to a structure, the
     * names of all of the fields in that structure are returned. Nested names
     * will be built recursively (so fields of fields, or elements of arrays of
     * arrays, etc. are all handled correctly). <p>
     * If it is a normal field_name, a single element String array with the
     * field's name is returned.
     * Note: you can pass in null or an empty string to get the list of top
     * level fields.
     * @param field_name the field to get the names from
     * @return the array of field names
     * @throws BrokerException thrown if the fields names cannot be got
     */
    public String[] getFieldNames(String field_name)
        throws BrokerException {

        try{
            if (field_name == null)
                field_name = "";

            if (!field_name.startsWith("_env.") && !field_name.equals("_env") &&
                wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            } else if (reflect_event != null)
                return reflect_event.getFieldNames(field_name);

            // When a definition exists, names come from it, so fields never set are listed too.
            // Envelope names and clientless events use the stored data.
            if (!field_name.startsWith("_env.") && !field_name.equals("_env")){

                BrokerTypeDef def = getTypeDefInternal();

                if (def != null)
                    return def.getFieldNamesInternal(field_name);
            }

            if (wire_event != null && native_event == null){
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            return native_event.getFieldNames(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getFieldNames");
            throw ex;
        }
    }

    /**
     * Tests if a field is set or not.
     * @param field_name Field name
     * @return True if the field has already been set to some value.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public boolean isFieldSet(String field_name)
        throws BrokerException {

        try {
            return isFieldSetInternal(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.isFieldSet");
            throw ex;
        }
    }

    public boolean isFieldSetInternal(String field_name)
        throws BrokerException {

        if (field_name == null)
            throw new BrokerNullParameterException
                (7274, 1400, "field_name");

        // The reflect form is checked first here, and a packed event is unpacked even for envelope
        // names.
        if (reflect_event != null) {
            return reflect_event.isFieldSet(field_name);
        } else if (wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
            return native_event.isFieldSet(field_name);
        } else if (native_event != null) {
            return native_event.isFieldSet(field_name);
        } else
            return false;
    }

    /**
     * Clears the contents of this event.
     */
    public void clear()
    {
        sub_ids = null;
        pub_seqn = 0;
        recv_seqn = 0;
        redelivery_count = -1;

        dirty = true;

        // Metadata is reset and the event marked modified before the unpack. An unpack failure is
        // swallowed, and the bytes are kept.
        try {
            if (wire_event != null){
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
                native_event.clear();
            }else if (reflect_event != null)
                reflect_event.clear();
            else
                native_event.clear();
        } catch (BrokerException ex) {
            /* Intended to be ignored. */
        }
    }

    /**
     * Clears a field in an event.
     * @param field_name Field name
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void clearField(String field_name)
        throws BrokerException {

        try {
            clearFieldInternal(field_name, false);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.clearField");
            throw ex;
        }
    }
    /**
     * Clears a field in a event.
     * @param field_name Field name
     * @param ignoreEx true to ignore a missing field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void clearField(String field_name, boolean ignoreEx)
        throws BrokerException {

        clearFieldInternal(field_name, ignoreEx);
    }
    public void clearFieldInternal(String field_name, boolean ignoreEx)
        throws BrokerException {

        BrokerTypeDef def = null;

        if (field_name == null)
            throw new BrokerNullParameterException
                (7275, 1400, "field_name");

        // Envelope names unpack here at once; the setters unpack them only after their checks.
        if (field_name.startsWith("_env.") &&
            wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        } else if (!field_name.startsWith("_env.") &&
                   !field_name.equals("_env") &&
                   wire_event != null) {
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        } else if (reflect_event != null){
            reflect_event.clearField(field_name);
            return;
        }

        if (!field_name.startsWith("_env.") && !field_name.equals("_env")){
            def = getTypeDefInternal();

            // With ignoreEx, a name missing from the definition returns without touching the
            // event.
            if (def != null){
                try{
                    def.getFieldTypeInternal(field_name);
                } catch (BrokerFieldNotFoundException ex){
                    if (ignoreEx)
                        return;
                }
            }
        }

        dirty = true;

        try {
            native_event.clearField(field_name, true);
        } catch (BrokerException ex) {
            // Once a definition exists, clear failures are ignored whatever ignoreEx says.
            if ((def != null) || ignoreEx)
                return;

            ex.tag("BrokerEvent.clearField");
            throw ex;
        }
    }

    /**
     * Checks the event against its type definition obtained from the client.
     * @param client The client to be validated against; if null, the client
     * of this event is used.
     * @throws COM.velderia.api.client.BrokerException throws BrokerException if the event
     * is not compatible (mismatch data fields and types).
     */
    public void validate(BrokerClient client)
        throws BrokerException {

        try {
            validateInternal(client);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.validate");
            throw ex;
        }
    }

    void validateInternal(BrokerClient client)
        throws BrokerException {

        // A null client falls back to the event's own client; with neither, the client is invalid.
        if (client == null)
            client = the_client;
        if (client == null)
            throw new BrokerInvalidClientException
                (7276, 1230);

        String  event_type_name = getTypeName();

        BrokerTypeDef def
            = client.getEventTypeDefInternal(event_type_name);

        if (reflect_event != null)
            reflect_event.getTypeDef().compareTo(def);
        else {
            // Native events are validated by packing them, so the check sees the data as it would
            // be sent.
            BrokerPacked packed = new BrokerPacked(toBinData());
            packed.validate(def);
        }
    }

    // Special fields

    /**
     * Gets the integer tag from _env.tag
     * @return Tag field read from envelope using _env.tag
     * @throws COM.velderia.api.client.BrokerException if an error occurs
     */
    public int getTag()
        throws BrokerException {

        try {
            // A missing tag under a definition reads as 0 through getFieldInternal's defaulting.
            return getIntegerFieldInternal("_env.tag");
        } catch (BrokerException ex) {
            ex.tag("getTag");
            throw ex;
        }
    }

    /**
     * Sets the integer tag to _env.tag
     * @param tag Tag field to write to envelope using _env.tag
     * @throws COM.velderia.api.client.BrokerException Operation failed
     */
    public void setTag(int tag)
        throws BrokerException {

        try {
            setFieldInternal("_env.tag",
                                 (short) 4,
                                 new Integer(tag));
        } catch (BrokerException ex) {
            ex.tag("setTag");
            throw ex;
        }
    }

    // Reply-related methods

    /**
     * Returns true if this is the last event in a local reply series.
     * @return true for an error reply, when appSeqn equals appLastSeqn, or
     * when these fields cannot be read.
     */
    public boolean isLastReply() {
        try {

            // Error replies end a series. If the envelope sequence fields cannot be read, the
            // event also counts as last. For example, appSeqn 2 with appLastSeqn 2 is last, and 1
            // with 2 is not.
            if (isErrorReply())
                return true;

            int app_seqn
                = getIntegerFieldInternal("_env.appSeqn");
            int last_seqn
                = getIntegerFieldInternal("_env.appLastSeqn");

            if (app_seqn == last_seqn)
                return true;
            else
                return false;
        } catch (BrokerException ex) {
            return true;
        }
    }

    /**
     * Tests if this event is marked as being an error reply from a server.
     * @return True if adapter error reply.
     */
    public boolean isErrorReply()
    {
        // Only the exact full type name matches; a name in another scope does not.
        if (getTypeName().equals("Adapter::error"))
            return true;
        else
            return false;
    }

    /**
     * Tests if this event is marked as being an acknowledgement reply from a
     * server.
     * @return True if adapter ack reply.
     */
    public boolean isAckReply()
    {
        if (getTypeName().equals("Adapter::ack"))
            return true;
        else
            return false;
    }

    /**
     * Return true if appSeqn and appLastSeqn are both -1.
     */
    public boolean isNullReply()
    {
        try {
            int app_seqn
                = getIntegerFieldInternal("_env.appSeqn");
            int last_seqn
                = getIntegerFieldInternal("_env.appLastSeqn");

            // Both envelope sequence fields must be -1. A read failure counts as not a null reply.
            if ((app_seqn == -1) && (last_seqn == -1))
                return true;
            else
                return false;
        } catch (BrokerException ex) {
            return false;
        }
    }

    // Implementation.

    /**
     * Returns true if the event has been modified.
     * @return the modification flag
     */
    public boolean hasBeenModified() {

        return dirty;
    }

    /**
     * Sets the hasBeenModified flag to false
     */
    public void clearModificationFlag() {

        dirty = false;
    }
    /**
     * Sets the hasBeenModified flag to true.
     */
    public void setModificationFlag(){
        dirty = true;
    }

    /**
     * Returns a representation of the event with indenting and newlines suitable
     * for tracing and printing on a human readable report.
     */
    public String toString() {

        // The fixed US locale keeps output stable across hosts; toLocalizedString uses the default
        // locale.
        return toString(0, Locale.US);
    }

    /**
     * Returns a representation of the event with indenting and newlines suitable
     * for tracing and printing on a human readable report using the
     * supplied locale.
     */
    public String toString(Locale locale) {

        return toString(0, locale);
    }

    /**
     * Returns a representation of the event with indenting and newlines suitable
     * for tracing and printing.
     * @param indent_level The starting indentation level.
     */
    public String toString(int indent_level) {

        return toString(indent_level, Locale.US);
    }

    /**
     * Returns a representation of the event with indenting and newlines suitable
     * for tracing and printing using the supplied locale.
     * @param indent_level The starting indentation level.
     * @param locale user specified prefered locale
     */
    public String toString(int indent_level, Locale locale) {

        // On an unpack or packing failure, null is returned instead of an exception.
        if (wire_event != null){
            try{
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }catch(BrokerException ex){
                return null;
            }
        }

        if (reflect_event != null)
            return reflect_event.toString(indent_level);

        try {
            BrokerTypeDef def = getTypeDefInternal();

            if (def != null){

                int validation_type = def.getValidationType();

                if (!client_validation)
                    validation_type = 1;

                // Under validation 2 or 3, the definition is dropped so that fields are printed by
                // their stored type.
                if ((validation_type == 3) ||
                    (validation_type == 2))
                    def = null;
            }

            BrokerPacked packed = new BrokerPacked(toBinData());
            StringBuffer buf = new StringBuffer();
            packed.eventToString(def, indent_level, locale, buf);

            return buf.toString();
        } catch (BrokerException ex) {
            return null;
        }
    }
    /**
     * Returns a representation of the event with indenting and newlines suitable
     * for tracing and printing on a human readable report using
     * the default locale.
     */
    public String toLocalizedString() {

        return toString(0, Locale.getDefault());
    }

    /**
     * Converts an event to a formatted string based on the input formatting string.
     * @param formatString
     * @throws BrokerException if the format parsing fails
     */
    public String toFormattedString(String formatString) throws BrokerException {
        return toFormattedString(formatString, Locale.US);
    }

    /**
     * Converts an event to a formatted string based on the input formatting string using a specified locale.
     * @param formatString
     * @param locale
     * @throws BrokerException if the format parsing fails
     */
    public String toFormattedString(String formatString, Locale locale) throws BrokerException {
        try {
            // The format string is parsed again on each call.
            return BrokerFormat.assemble(this, BrokerFormat.preparse(formatString), locale);
        } catch(BrokerException ex){

            ex.tag("BrokerEvent.toFormattedString");
            throw ex;
        }
    }

    /**
     * Converts an event to a formatted string based on the input formatting string using the
     * default locale.
     * @param formatString
     * @throws BrokerException if the format parsing fails
     */
    public String toLocalizedFormattedString(String formatString) throws BrokerException {
        return toFormattedString(formatString, Locale.getDefault());
    }


    private String toFormattedString(String fmt,
                                     String control_string) {



        return null;
    }

    // --------------------------------------------------------------------

    private static final char[] hex_char_array
        = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c','d', 'e', 'f' };

    public static String stringToANSI(String st) {

        StringBuffer buf = null;
        int length = st.length();
        char c;
        short v;

        for (int i=0; i < length; i++) {
            c = st.charAt(i);
            v = (short) c;

            if ((v & 0xff00) != 0) {
                if (buf == null)
                    buf = new StringBuffer(st.substring(0, i));
                buf.append('\\');
                buf.append('u');
                buf.append(hex_char_array[(v >> 12) & 0x0f]);
                buf.append(hex_char_array[(v >>  8) & 0x0f]);
                buf.append(hex_char_array[(v >>  4) & 0x0f]);
                buf.append(hex_char_array[v & 0x0f]);
            } else if ((c == '\\') &&
                       ((i+1) < length) &&
                       (st.charAt(i+1) == 'u')) {
                if (buf == null)
                    buf = new StringBuffer(st.substring(0, i));
                buf.append("\\\\u");
                i++;
            } else if (buf != null)
                buf.append(c);
        }

        if (buf == null)
            return st;
        else
            return buf.toString();
    }

    /**
     * The digits appear twice, upper case then lower case, so indexOf(...) & 0x0f gives the digit
     * value for either case. 'A' is at 10 and 'a' is at 26, and 26 & 0x0f is 10.
     */
    private static final String hex_chars = "0123456789ABCDEF0123456789abcdef";

    public static String stringFromANSI(String st) {

        StringBuffer buf = null;
        int length = st.length();
        char c;
        short v;

        for (int i=0; i < length; i++) {
            c = st.charAt(i);

            if (c == '\\') {
                if ((((i+1) < length) &&
                     st.charAt(i+1) == '\\') &&
                    (((i+2) < length) &&
                     st.charAt(i+2) == 'u')) {
                    if (buf == null)
                        buf = new StringBuffer(st.substring(0, i));
                    // This skips the second backslash. The first backslash is appended below, and
                    // the 'u' is copied as plain text on the next pass.
                    i++;
                } else if ((((i+1) < length) &&
                            st.charAt(i+1) == 'u')) {
                    if (buf == null)
                        buf = new StringBuffer(st.substring(0, i));
                    i++;
                    v = 0;
                    // Up to four hex digits follow the "\\u".
                    int x = ((i+1) < length) ? hex_chars.indexOf(st.charAt(i+1)) : -1;

                    if (x >= 0) {
                        v = (short) (x & 0x0f);
                        i++;
                        x = ((i+1) < length) ? hex_chars.indexOf(st.charAt(i+1)) : -1;

                        if (x >= 0) {
                            v = (short) (((v << 4) + (x & 0x0f)));
                            i++;
                            x = ((i+1) < length) ? hex_chars.indexOf(st.charAt(i+1)) : -1;

                            if (x >= 0) {
                                v = (short) (((v << 4) + (x & 0x0f)));
                                i++;
                                x = ((i+1) < length) ? hex_chars.indexOf(st.charAt(i+1)) : -1;

                                if (x >= 0) {
                                    v = (short) (((v << 4) + (x & 0x0f)));
                                    i++;
                                }
                            }
                        }
                    }

                    c = (char) v;
                }
            }

            if (buf != null)
                buf.append(c);
        }

        if (buf == null)
            return st;
        else
            return buf.toString();
    }


    // Native_event accessors

    String toBinString()
        throws BrokerException {

        if (reflect_event != null) {
            return reflect_event.toBinString();
        } else if (wire_event != null) {
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
                return NativePacker.packEventAsString(native_event);
            } catch (BrokerException ex) {
                throw ex;
            }
        } else
            return NativePacker.packEventAsString(native_event);
    }

    static BrokerEvent fromBinString(String bin_string)
        throws BrokerException {

        try {
            NativeEvent ne
                = NativePacker.unpackEventFromString(bin_string);
            // The event type name comes from the packed data, and the event has no client.
            BrokerEvent e
                = new BrokerEvent(null, ne.getEventTypeName());
            e.native_event = ne;
            return e;
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.fromBinString");
            throw ex;
        }
    }

    void setSubscriptionIds(int[] ids) {
        try {
            // The ids are copied so later changes by the caller do not reach the event.
            sub_ids = new int[ids.length];
            System.arraycopy(ids, 0, sub_ids, 0, ids.length);
        } catch (java.lang.Exception ex) {
            System.out.println("Clone not supported");
        }
        dirty = true;
    }

    /**
     * Extracts binary data from event required to resend event later.
     * @return The packed data array.
     * @throws NativePackerException if the event cannot be packed.
     */
    public byte[] toBinData() {

        // When packed bytes exist, the stored array itself is returned. Packing errors become the
        // unchecked NativePackerException, since this method declares no checked exception.
        if (wire_event == null){
            if (reflect_event != null)
                return reflect_event.toBinData();
            try {
                // A null buffer makes packEvent return only the size needed. The second call fills
                // a buffer of that size.
                int length = NativePacker.packEvent(null, native_event);
                byte[] data = new byte[length];
                NativePacker.packEvent(data, native_event);

                return data;
            } catch (BrokerException ex) {
                throw new NativePackerException(ex);
            }
        } else
            return wire_event;
    }

    int binDataSize()
        throws BrokerException {

        if (reflect_event != null){
            throw new UnsupportedOperationException();
        }else if (wire_event != null) {
            // Measuring a packed event unpacks it first and then repacks it to count.
            try {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
                return NativePacker.packEvent(null, native_event);
            } catch (BrokerException ex) {
                throw ex;
            }
        } else
            return NativePacker.packEvent(null, native_event);
    }

    public static BrokerEvent fromBinData(BrokerClient client,
        byte[] data, String event_type_name)
        throws BrokerException {

        try {
            BrokerEvent e = null;

            if (data == null)
                throw new BrokerNullParameterException
                    (8495, 1400, "data");

            // Without a type name, the data is unpacked now to learn the name. With a name, the
            // bytes are kept packed and unchecked until first use.
            if (event_type_name == null){
                NativeEvent ne = NativePacker.unpackEvent(data);
                e = new BrokerEvent(client, ne.getEventTypeName(), false);
                e.native_event = ne;
            }else{
                e = new BrokerEvent(client, event_type_name, false);
                e.setWireEvent(data);

            }

            return e;
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.fromBinData");
            throw ex;
        }
    }

    public static BrokerEvent fromBinData(BrokerClient client,
                                          byte[] data)
        throws BrokerException {

        return fromBinData(client, data, null);
    }

    //private

    private void fillEvent(BrokerTypeDef def, String field_name)
        throws BrokerException {

        // This fills every field of def with zero values, recursing into structs. Names are joined
        // with "." from the given prefix, so with "" the top-level field "qty" is set as "qty",
        // and inside struct "order" as "order.qty".
        short type = def.getFieldType((String) null);

        switch (type) {
        case 1:
            setField(field_name, type, new Byte((byte) 0));
            break;

        case 2:
            setField(field_name, type, new Short((short) 0));
            break;

        case 4:
            setField(field_name, type, new Integer(0));
            break;

        case 8:
            setField(field_name, type, new Long(0));
            break;

        case 20:
            setField(field_name, type, new Float(0.0f));
            break;

        case 24:
            setField(field_name, type, new Double(0.0));
            break;

        case 33:
            setField(field_name, type, new Boolean(false));
            break;

        case 40:
            setField(field_name, type, new BrokerDate());
            break;

        case 49:
        case 50:
            setField(field_name, type, new Character((char) 0));
            break;

        case 65:
        case 66:
            setField(field_name, type, new String(""));
            break;

        // Sequences are not filled element by element; they get length zero with their defined
        // element type.
        case 129:
            //  Sequences are filled in with a length of zero.
            native_event.setSequenceFieldLength(field_name, 0, def.getFieldType("[]"));
            break;

        case 130:
        case 32767:
            {
                String [] names = def.getFieldNamesInternal((String) null);
                for (int i=0; i<names.length; i++)
                    if (field_name.length() > 0)
                        fillEvent(def.getFieldDefInternal(names[i], names[i]),
                                  field_name + "." + names[i]);
                    else
                        fillEvent(def.getFieldDefInternal(names[i], names[i]),
                                  names[i]);
            }
        break;

        default:
            throw new BrokerInvalidTypeException
                (7277, 1329);
        }
    }

    private void setUnsetFields(BrokerTypeDef def, String field_name)
        throws BrokerException {
        // Only fields not yet set get zero values; fields already set are kept.
        short type = def.getFieldType((String) null);

        switch (type) {
        case 1:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Byte((byte) 0));
            break;

        case 2:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Short((short) 0));
            break;

        case 4:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Integer(0));
            break;

        case 8:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Long(0));
            break;

        case 20:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Float(0.0f));
            break;

        case 24:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Double(0.0));
            break;

        case 33:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Boolean(false));
            break;

        case 40:
            if (!isFieldSet(field_name))
                setField(field_name, type, new BrokerDate());
            break;

        case 49:
        case 50:
            if (!isFieldSet(field_name))
                setField(field_name, type, new Character((char) 0));
            break;

        case 65:
        case 66:
            if (!isFieldSet(field_name))
                setField(field_name, type, new String(""));
            break;

        case 129:
            //  An empty sequence gets a length of zero; otherwise each
            //  element is filled in.
            int seq_size;
            try {
                seq_size = getSequenceFieldSize(field_name);
            } catch (BrokerFieldNotFoundException ex) {
                seq_size = 0;
            }

            // A missing or empty sequence is set explicitly to length zero with its element type.
            if (seq_size == 0) {
                native_event.setSequenceFieldLength(field_name,
                                                    0,
                                                    def.getFieldType("[]"));
                break;
            }

            // Each existing element is visited as "items[0]", "items[1]", and so on, and its own
            // unset fields are filled.
            for (int i=0; i < seq_size; i++){
                setUnsetFields(def.getFieldDef("[]"),
                               field_name + "[" + i + "]");
            }

            break;

        case 130:
        case 32767:
            {
                String [] names = def.getFieldNamesInternal((String) null);
                for (int i=0; i<names.length; i++){
                    if (field_name.length() > 0)
                        setUnsetFields(def.getFieldDefInternal(names[i], names[i]),
                                       field_name + "." + names[i]);
                    else
                        setUnsetFields(def.getFieldDefInternal(names[i], names[i]),
                                       names[i]);
                }
            }
            break;

        default:
            throw new BrokerInvalidTypeException
                (9364, 1329);
        }

    }


    /**
     * The broker host, name and port are read from the client here and copied onto the event.
     */
    void setClient(BrokerClient the_client)
        throws BrokerException {

        this.the_client = the_client;
        this.broker_host = the_client.getBrokerHost();
        this.broker_name = the_client.getBrokerName();
        this.broker_port = the_client.getBrokerPort();
    }

    protected NativeEvent getNativeEvent(){
        return native_event;
    }

    protected NativeFieldIterator getBodyIterator(){
        return native_event.getBodyIterator();
    }

    protected NativeFieldIterator getEnvelopeIterator(){
        return native_event.getEnvelopeIterator();
    }

    protected NativeStruct getBody() {

        return native_event.getBody();
    }

    protected NativeStruct getEnvelope() {

        return native_event.getEnvelope();
    }

    /**
     * Returns the wire format data for an event
     * @return the packed wire data, or null if not set
     */
    protected byte[] getWireEvent(){
        return wire_event;
    }

    /**
     * Sets the brokerEvent with prepacked wire format data
     * @param w_event the packed wire data
     */
    public void setWireEvent(byte[] w_event){
        // Both other forms are dropped, and the given array becomes the only data, unpacked on
        // first access.
        native_event = null;
        reflect_event = null;
        wire_event = w_event;
    }

    /*
     * Packs the ReflectEvent of this event into wire format.
     */
    public byte[] toWireEvent()
        throws BrokerException{
        try {
            // The same two-pass sizing as toBinData, applied to the reflect form.
            int length = ReflectPacker.packEvent(null, reflect_event);
            byte[] data = new byte[length];
            ReflectPacker.packEvent(data, reflect_event);

            return data;
        } catch (BrokerException ex) {
            throw ex;
        }

    }

    /**
     * Checks to see if it is legal to set the _env field.
     * Broker controlled envelope fields may only be set when
     * setting the envelope is allowed.
     */
    protected static void checkSetEnvField(String field_name,
                                           String full_field_name)
        throws BrokerException {
        // These are envelope names checked against the allow-setting switch; field_name arrives
        // without the "_env." prefix. "route" matches only on its own or as "route[...]", so a
        // name such as "routeInfo" is not covered. By contrast, every name starting with
        // "pubNetAddr" is. These names are refused unless BrokerPacked.getAllowSetEnvelope() is
        // true. All other envelope names pass, e.g. "tag" as written by setTag.
        if (field_name.equals("pubSeqn") ||
            field_name.equals("pubId") ||
            field_name.equals("destId") ||
            field_name.equals("pubDistinguishedName") ||
            field_name.equals("connectionIntegrity") ||
            ((field_name.startsWith("route")) &&
             ((field_name.length() == 5) ||
              (field_name.startsWith("route[")))) ||
            field_name.equals("recvTime") ||
            field_name.equals("enqueueTime") ||
            field_name.equals("pubLabel") ||
            field_name.startsWith("pubNetAddr")){

            if (!BrokerPacked.getAllowSetEnvelope()){
                throw new BrokerNoPermissionException
                    (7394, 1375, full_field_name);
            }
        }
    }

    /**
     * Used by Java serialization mechanism. Writes the packed event data.
     * @param s
     * @throws IOException
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException{

        // Every field is transient. The stream therefore carries the empty default object data,
        // then the packed length, the packed bytes and event_id, in this order. readObject must
        // read them back in exactly the same order. A reflect event is written through its own
        // packed form and comes back as a native event.
        s.defaultWriteObject();
        byte[] data = toBinData();

        s.writeInt(data.length);
        s.write(data);
        s.writeLong(event_id);
    }

    /**
     * Used by Java serialization mechanism. Reads the packed event data.
     * @param s
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private synchronized void readObject (ObjectInputStream s) throws IOException, ClassNotFoundException{
        s.defaultReadObject();

        int len = s.readInt();
        byte[] data = new byte[len];
        // readFully fills exactly len bytes or throws EOFException if the stream ends early.
        s.readFully(data, 0, len);

        // initInternal runs with a null client, so the restored event has no client, broker
        // address or type definition. Sequence numbers, subscription ids, client validation and
        // the modified flag go back to their initial values. initInternal builds a fresh empty
        // NativeEvent, so the unpacked one must be assigned after that call, not before it. Unpack
        // failures surface as StreamCorruptedException, because readObject may only throw
        // IOException types here.
        try{
            NativeEvent ne
                = NativePacker.unpackEvent(data);
            initInternal(null, ne.getEventTypeName(), null, null);
            native_event = ne;
        }catch(BrokerException e){
            throw new StreamCorruptedException(e.toString());
        }
        event_id = s.readLong();
    }

    /**
     * Extracts a BrokerEvent from an event field of this event. Do NOT modify
     * this event while the BrokerEvent is in use.
     * @param field_name the name of the event field
     * @throws COM.velderia.api.client.BrokerException Operation failed
     * @return a new BrokerEvent that represents the event field of this event.
     * If the event field is not set, returns a new empty BrokerEvent when the
     * type definition is known.
     */
    public BrokerEvent getEventField(String field_name)
        throws BrokerException {

        try {
            BrokerEvent e;
            BrokerTypeDef def = null;

            if (field_name == null)
                field_name = "";

            if (reflect_event != null)
                throw new BrokerNotImplementedException
                    (9680, 1390);

            if ((!field_name.startsWith("_env.")) && (!field_name.equals("_env"))){

                def = getTypeDefInternal();
                if (def != null){
                    def = def.getFieldDefInternal(field_name, field_name);

                    // The field must be defined with the event code that setEventField writes.
                    if( def.getFieldType((String) null) != 32767 )
                        throw new BrokerFieldTypeMismatchException
                            (9681, 1126,
                             field_name);
                }
            }

            BrokerField field;

            if (wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            try{
                field =
                    native_event.getField(field_name, true);
            }catch(BrokerFieldNotFoundException ex){
                field = null;
            }

            if ((field != null) && (field.value != null)){
                if (((field.type == 130) ||
                     (field.type == 32767)) &&
                    (field.value instanceof NativeStruct)) {
                    // The returned event takes this event's client and the type name of the field
                    // definition. Without a definition it is a clientless "struct_value" event, as
                    // getField returns for a struct.
                    e = new BrokerEvent((def != null) ? getClient() : null,
                                        (def != null) ? def.getTypeName() : "struct_value");
                    e.native_event.setBody((NativeStruct) field.value);

                    return e;
                }

                throw new BrokerFieldTypeMismatchException
                    (9683, 1126,
                     field_name);
            }

            // An unset event field with a known definition reads as a new empty event of that
            // type.
            if (def != null){
                //  Create an event of the desired type.

                e = new BrokerEvent(getClient(),
                                    def.getTypeName());
                return e;
            }

            throw new BrokerFieldNotFoundException
                (9682, 1090,
                 field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getEventField");
            throw ex;
        }

    }


    /**
     * Set an Event value into a field.
     * @param field_name the name of the event field
     * @param value the BrokerEvent to write into the event field
     * @throws BrokerException if the BrokerEvent cannot be put into the event
     */
    public void setEventField(String field_name, BrokerEvent value)
        throws BrokerException {

        try {
            if (value == null)
                throw new BrokerNullParameterException
                    (9684, 1400, "value");

            if (field_name == null)
                throw new BrokerNullParameterException
                    (9685, 1400, "field_name");

            // The name must be non-empty and outside the envelope. Event fields also need a type
            // definition.
            if (field_name.equals(""))
                throw new BrokerInvalidFieldNameException
                    (9686, 1284, "field_name");

            if ((reflect_event != null)||(value.reflect_event != null) )
                throw new BrokerNotImplementedException
                    (9687, 1390);

            // Any name beginning with "_env" is reported as not found here, not only "_env."
            // names.
            if (field_name.startsWith("_env")){
                throw new BrokerFieldNotFoundException
                    (9688, 1090,
                      field_name);
            }

            BrokerTypeDef def = getTypeDefInternal();

            if (def == null){
                throw new BrokerNotImplementedException
                    (9689, 1390);
            }

            BrokerTypeDef field_def =
                def.getFieldDefInternal(field_name, field_name);

            if (field_def.getFieldType(
                                       (String) null) != 32767)
                throw new BrokerFieldTypeMismatchException
                    (9690, 1126,
                     field_name);

            if (reflect_event != null){
                //  Reflection events are not supported here.

                throw new BrokerNotImplementedException
                    (9691, 1390);
            } else {
                value = forceNativeEvent(value);
                if (wire_event != null) {
                    native_event = NativePacker.unpackEvent(wire_event);
                    wire_event = null;
                }

                // The value is validated against the field definition before it is stored.
                value.native_event.getBody().validate(field_def);
                native_event.setField(field_name,
                                      (short) 32767,
                                      value.native_event.getBody(),
                                      true);
                dirty = true;
            }
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setEventField");
            throw ex;
        }
    }

    /**
     * Extracts a sequence field from this event as a BrokerEvent array.
     * Do NOT modify this event while the BrokerEvents in the array are in use.
     * @param field_name the name of the sequence field
     * @param offset offset
     * @param max_n maximum number of elements you want the call to return.
     * @throws COM.velderia.api.client.BrokerException Operation failed
     * @return an array of new BrokerEvents that represent the field.
     */
        public BrokerEvent[] getEventSeqField(String field_name, int offset, int max_n)
            throws BrokerException {

        try {
            if (field_name == null)
                throw new BrokerNullParameterException
                    (9692, 1400, "field_name");

            if (field_name.equals(""))
                throw new BrokerInvalidFieldNameException
                    (9693, 1284, "field_name");

            if (reflect_event != null)
                throw new BrokerNotImplementedException
                    (9694, 1390);

            if (field_name.startsWith("_env")){
                throw new BrokerFieldNotFoundException
                    (9695, 1090,
                     field_name);
            }

            BrokerTypeDef def = getTypeDefInternal();

            if (def == null){
                throw new BrokerNotImplementedException
                    (9696, 1390);
            }

            BrokerTypeDef field_def =
                def.getFieldDefInternal(field_name, field_name);

            if (field_def.getFieldType((String) null) != 129)
                throw new BrokerFieldTypeMismatchException
                    (9697, 1116,
                     field_name);

            // The element definition must itself be an event type, the same code getEventField
            // checks.
            BrokerTypeDef element_def = field_def.getFieldDefInternal("[]", "[]");

            if (element_def.getFieldType((String) null) != 32767)
                throw new BrokerFieldTypeMismatchException
                    (9698, 1126,
                     field_name);

            if (wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            BrokerField field =
                native_event.getSequenceField(field_name, offset, max_n, true);

            // A sequence of events holds its structs in an Object[], a sequence of structs in a
            // NativeStruct[].
            if (((field.type == 130) ||
                 (field.type == 32767)) &&
                (field.value instanceof Object[])){
                Object[] structs = (Object[]) field.value;
                BrokerEvent[] events = new BrokerEvent[structs.length];

                for (int i = 0; i < structs.length; i++){
                    // Each element event takes this event's client and the element type name.
                    events[i] = new BrokerEvent(getClient(),
                                                element_def.getTypeName());
                    events[i].native_event.setBody((NativeStruct) structs[i]);
                }

                return events;
            }

            throw new BrokerFieldTypeMismatchException
                (9699, 1119,
                 field_name,
                 (short) 32767);

        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getEventSeqField");
            throw ex;
        }
    }

    /**
     * Writes an array of Broker Events into an event sequence field. Do NOT modify the broker Event.
     * @param field_name the name of the sequence field
     * @param src_offset the offset of the source array
     * @param dest_offset the offset of the destination sequence field
     * @param n number of elements. If AUTO_SIZE, value is src_offset to the end of the array.
     * @param value the array of BrokerEvents to write into the field_name
     * @throws BrokerException if the BrokerEvent sequence cannot be put into the event
     */
    public void setEventSeqField(String field_name, int src_offset,
        int dest_offset, int n, BrokerEvent[] value)
        throws BrokerException {

        try {
            if (value == null)
                throw new BrokerNullParameterException
                    (9700, 1400,
                 "value");

            if (field_name == null)
                throw new BrokerNullParameterException
                    (9701, 1400,
                     "field_name");

            if (field_name.equals(""))
                throw new BrokerInvalidFieldNameException
                    (9702, 1284,
                     "field_name");

            if (field_name.startsWith("_env"))
                throw new BrokerFieldNotFoundException
                    (9703, 1090,
                     field_name);

            int length;

            // AUTO_SIZE takes the rest of the array: with 4 events and src_offset 1, length is 3.
            if (n == AUTO_SIZE)
                length = value.length - src_offset;
            else
                length = n;

            BrokerTypeDef def = getTypeDefInternal();

            if (def == null)
                throw new BrokerNotImplementedException
                    (9704, 1390);

            BrokerTypeDef field_def =
                def.getFieldDefInternal(field_name, field_name);

            if (field_def.getFieldType((String) null) != 129)
                throw new BrokerFieldTypeMismatchException
                    (9705, 1116,
                     field_name);

            BrokerTypeDef element_def =
                field_def.getFieldDefInternal("[]", "[]");

            if (element_def.getFieldType((String) null) != 32767)
                throw new BrokerFieldTypeMismatchException
                    (9706, 1126,
                     field_name);

            if (reflect_event != null)
                throw new BrokerNotImplementedException
                    (9707, 1390);

            if (wire_event != null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            NativeStruct[] structs = new NativeStruct[length];
            BrokerEvent e;

            // Each selected element is converted if needed and validated against the element
            // definition. Any failure stops the call before the event is changed.
            for (int i = src_offset; i < src_offset + length; i++) {
                e = forceNativeEvent(value[i]);
                structs[i-src_offset] = e.native_event.getBody();
                structs[i - src_offset].validate(element_def);
            }

            dirty = true;

            // structs already begins at the first selected element, so 0 is passed as the source
            // offset.
            native_event.setSequenceField(field_name,
                                          (short) 32767,
                                          0,
                                          dest_offset,
                                          n,
                                          structs,
                                          true);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.setEventSeqField");
            throw ex;
        }
    }

    // Broker Message Property methods

    /**
     * Set a String property.
     * @param property_name
     * @param value
     */
    public void setStringProperty(String property_name, String value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 66, value);
    }

    /**
     * Set an long property.
     * @param property_name
     * @param value
     */
    public void setLongProperty(String property_name, long value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 8, new Long(value));
    }

    /**
     * Set an short property.
     * @param property_name
     * @param value
     */
    public void setShortProperty(String property_name, short value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 2, new Short(value));
    }

    /**
     * Set an float property.
     * @param property_name
     * @param value
     */
    public void setFloatProperty(String property_name, float value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 20, new Float(value));
    }

    /**
     * Set an int property.
     * @param property_name
     * @param value
     */
    public void setIntProperty(String property_name, int value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 4, new Integer(value));
    }

    /**
     * Set a double property.
     * @param property_name
     * @param value
     */
    public void setDoubleProperty(String property_name, double value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 24, new Double(value));
    }

    /**
     * Set a boolean property.
     * @param property_name
     * @param value
     */
    public void setBooleanProperty(String property_name, boolean value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 33, new Boolean(value));
    }

    /**
     * Set a byte property.
     * @param property_name
     * @param value
     */
    public void setByteProperty(String property_name, byte value)
        throws BrokerException{
        setPropertyInternal(property_name, (short) 1, new Byte(value));
    }

    /**
     * Set a null property.
     * @param property_name
     * @param value Ignored value
     */
    public void setNullProperty(String property_name, String value)
        throws BrokerException{
        // value is ignored; the property is simply removed.
        if (wire_event != null && native_event == null){
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }
        dirty = true;
        native_event.clearField(property_name, true);
    }

    void setPropertyInternal(String property_name, short property_type,
                             Object value) throws BrokerException{
        String temp_field_name = null;
        BrokerTypeDef def = null;

        def = getTypeDefInternal();

        if (property_name == null)
            throw new BrokerNullParameterException
                (6381, 1400, "property_name");

        def = getTypeDefInternal();

        // Properties are allowed only when the definition's validation type is 2 or 3;
        // client_validation plays no part here. A name that the definition holds as a field is
        // refused. With no definition, any name is accepted.
        if (def != null){
            int validation_type = def.getValidationType();

            if ((validation_type != 3) &&
                (validation_type != 2))
                throw new BrokerInvalidTypeException(
                         6382, 1326);

            try{
                if (def.getFieldDef(property_name) != null)
                    throw new BrokerInvalidFieldNameException
                        (6383, 1722, property_name);
            }catch(BrokerFieldNotFoundException ex){ }
        }

        if (wire_event != null && native_event == null){
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }
        dirty = true;
        
        // Any earlier value under this name is cleared first, and errors from clearing are
        // ignored.
        try{
        	native_event.clearField(property_name, true);
        }catch(BrokerException ex){
        }
        
        native_event.setField(property_name, property_type, value, true);
    }

    /**
     * Returns the String property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public String getStringProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return (String)field.value;
    }

    /**
     * Returns the int property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public int getIntProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Integer)field.value).intValue();
    }

    /**
     * Returns the double property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public double getDoubleProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Double)field.value).doubleValue();
    }

    /**
     * Returns the short property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public short getShortProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Short)field.value).shortValue();
    }

    /**
     * Returns the byte property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public byte getByteProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Byte)field.value).byteValue();
    }

    /**
     * Returns the float property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public float getFloatProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Float)field.value).floatValue();
    }

    /**
     * Returns the boolean property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public boolean getBooleanProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Boolean)field.value).booleanValue();
    }

    /**
     * Returns the long property with the given name.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public long getLongProperty(String property_name)
        throws BrokerException{
        BrokerField field = getPropertyInternal(property_name);
        return ((Long)field.value).longValue();
    }

    /**
     * Returns the property with the given name as an object.
     * @param property_name
     * @return the property value
     * @throws BrokerException if there is an error
     */
    public Object getProperty(String property_name)
    throws BrokerException{
        BrokerField prop = getPropertyInternal(property_name);
        return prop.value;
    }

    //package
    BrokerField getPropertyInternal(String property_name)
        throws BrokerException{
        short expected_type = 0;
        BrokerField field = null;
        BrokerTypeDef def = null;
        int validation_type = 0;

        def = getTypeDefInternal();

        if (def != null){
            validation_type = def.getValidationType();
            // Properties are refused under validation 1.
            if (validation_type == 1)
                throw new BrokerInvalidTypeException
                    (6384, 1326);
        }

        if (wire_event != null && native_event == null){
            native_event = NativePacker.unpackEvent(wire_event);
            wire_event = null;
        }

        // The value is returned with no type check. The typed getters cast it, so asking for a
        // property of another type throws ClassCastException.
        field = native_event.getField(property_name, true);

        return field;

    }

    /**
     * Returns a list of just the field names in the named field.
     * Note: you can pass in null or an empty string to get the list of top level
     * fields.
     * @return an array of property names
     */
    public String[] getPropertyNames(String field_name)
        throws BrokerException {

        try {
            if (field_name == null)
                field_name = "";

            // No definition is consulted, so only names present in the stored data are returned.
            if (wire_event != null && native_event == null) {
                native_event = NativePacker.unpackEvent(wire_event);
                wire_event = null;
            }

            return native_event.getFieldNames(field_name);
        } catch (BrokerException ex) {
            ex.tag("BrokerEvent.getFieldNames");
            throw ex;
        }
    }


}
