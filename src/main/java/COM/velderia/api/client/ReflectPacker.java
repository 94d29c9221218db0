package COM.velderia.api.client;

/**
 * Packs and unpacks a ReflectEvent in the NativePacker format, by way of a client-less
 * BrokerEvent that holds the object's fields.
 */
public class ReflectPacker
{
	/**
	 * Packs the fields of the event's storage object into buf and returns the number of bytes. A
	 * null buf only counts them.
	 */
	static int packEvent(byte[] buf, ReflectEvent event) throws BrokerException
	{
		if (event == null)
			throw new BrokerNullParameterException(6480, 1400, "event");
		BrokerEvent evt = new BrokerEvent(null, event.getTypeName());
		event.toBrokerEvent(evt);
		return NativePacker.packEvent(buf, evt.native_event);
	}

	/**
	 * Unpacks data into the storage object of target and returns target.
	 */
	static ReflectEvent unpackEvent(byte[] data, ReflectEvent target) throws BrokerException
	{
		if (target == null)
			throw new BrokerNullParameterException(6481, 1400, "event");
		NativeEvent ne = NativePacker.unpackEvent(data);
		BrokerEvent evt = new BrokerEvent(null, ne.getEventTypeName());
		evt.native_event = ne;
		target.fromBrokerEvent(evt);
		return target;
	}
}
