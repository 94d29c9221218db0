package COM.velderia.api.client;

/**
 * The <b>Filter Parse/Compile</b> exception is used in API calls that use filters as arguments to detect and report errors in the construction of filter strings.
 */
public class BrokerFilterParseException extends BrokerException
{
	/** A parse message describing the error. */
	private String parse_msg;
	/** The function name, or identifier name. */
	private String name;
	/** A single type code, e.g. FLOAT_TYPE. */
	private short type;
	/** A first type code, e.g. FLOAT_TYPE.  There are two types, type1 and type2. */
	private short type1;
	/** A second type code, e.g. FLOAT_TYPE.  There are two types, type1 and type2. */
	private short type2;

	BrokerFilterParseException(int ex_id, int minor)
	{
		// Unlike the other exceptions, nothing is defaulted here: name and parse_msg stay null
		// until set.
		super(ex_id, 205, minor);
	}

	BrokerFilterParseException(int ex_id, int minor, String name)
	{
		this(ex_id,minor);
		this.name = name;
	}

	BrokerFilterParseException(int ex_id, int minor, short type)
	{
		this(ex_id,minor);
		this.type = type;
	}

	BrokerFilterParseException(int ex_id, int minor, short type1, short type2)
	{
		this(ex_id,minor);
		this.type1 = type1;
		this.type2 = type2;
	}

	void setParseMsg(String parse_msg)
	{
		this.parse_msg = parse_msg;
	}

	void fillEvent(BrokerEvent event)
	{
		try {
			int minor = getMinorCode();
			// The minor code decides which of name, type, or type1 and type2 goes into the event,
			// and under which field name. Codes not listed add only parse_msg.
			switch(minor)
			{
			case 1134:
				event.setUCStringField("field", name);
				break;
			case 1135:
			case 1143:
			case 1144:
			case 1145:
			case 1148:
				event.setUCStringField("func", name);
				break;
			case 1138:
			case 1139:
			case 1140:
			case 1141:
				setTypeField(event, "type", type);
				break;
			case 1142:
				setTypeField(event, "type1", type1);
				setTypeField(event, "type2", type2);
				break;
			case 1166:
				// For this code, name holds the regular expression error text, not an identifier.
				event.setUCStringField("regexp_error", name);
				break;
			}
			// Written for every minor code, after the code-specific field; skipped if that earlier
			// set throws.
			event.setUCStringField("parse_msg", parse_msg);
		} catch(BrokerException ex) {}
	}
}
