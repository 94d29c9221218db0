package COM.velderia.api.client;

/**
 * Bridge facade for internal BrokerEvent methods such as binary strings,
 * unknown fields and name validation.
 */
public class BrokerEventInternal
{
	/* To/FromBinString, accepts null events */

	public static String toBinString(BrokerEvent event) throws BrokerException
	{
		// A null event gives null instead of an exception, so callers can pass an event that may
		// be absent.
		if (event == null) return null;
		return event.toBinString();
	}

	public static BrokerEvent fromBinString(String bin_string) throws BrokerException
	{
		return BrokerEvent.fromBinString(bin_string);
	}

	/* Set field methods, for setting unknown field names */

	public static void setUnknownField(BrokerEvent event, String field_name) throws BrokerException
	{
		event.setUnknownField(field_name);
	}

	public static void setUnknownSeqField(BrokerEvent event, String field_name) throws BrokerException
	{
		event.setUnknownSeqField(field_name);
	}

	/* validities of infoset and eventtype names */

	/**
	 * Validate the specified infoset name.
	 */
	public static void testInfosetName(String infoset_name) throws BrokerException
	{
		/* eventtype name rules are here: */

		BrokerPacked.validateEventTypeName(infoset_name);

		/* Additionally the name must be a valid infoset string. */

		if (!BrokerPacked.isValidInfosetString(infoset_name)) {
			// Reached only after the eventtype name rules pass; a name valid as an eventtype can
			// still fail as an infoset string.
			throw new BrokerInvalidEventTypeNameException(9281, 1276, infoset_name);
		}
	}

	/**
	 * Validate the specified eventtype name.
	 */
	public static void testEventTypeName(String event_type_name) throws BrokerException
	{
		/* eventtype name rules are here: */

		BrokerPacked.validateEventTypeName(event_type_name);
	}
}
