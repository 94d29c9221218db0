package COM.velderia.api.client;

/**
 * The <b>File not found</b> exception is used in API calls that look for a
 * certificate file.
 */
public class BrokerFileNotFoundException extends BrokerException
{
	/* --- exception event fields */

	/** The file that was looked for but not found. */
	private String file_name;

	/* --- constructors */

	BrokerFileNotFoundException(int ex_id, int minor)
	{
		super(ex_id, 113, minor);
		// Empty default keeps file_name non-null.
		file_name = "";
	}

	BrokerFileNotFoundException(int ex_id, int minor, String filename)
	{
		super(ex_id, 113, minor);
		file_name = filename;
	}

	/* --- exception conversion to/from BrokerEvent */

	void fillEvent(BrokerEvent event)
	{
		try {
			// Errors are ignored, so the event may lack cert_file.
			event.setUCStringField("cert_file", file_name);
		} catch (BrokerException ex) {}
	}
}
