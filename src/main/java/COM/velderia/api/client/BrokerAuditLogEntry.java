/*
 * Holds one audit log record as public fields and turns broker reply strings into arrays of these
 * records or of short values. Both static parsers walk the reply with one position cursor: they
 * read a leading count, size the array from it, then read fields in a fixed order. After each
 * field the cursor moves to one past that field's end. Locating and converting each field is left
 * to BrokerConnection helpers.
 */
package COM.velderia.api.client;

/** 
 ** Contains parameter info returned by {@link BrokerClient
 ** #getAuditLogInfo} and {@link BrokerClient#packAuditLogInfo}.
 ** 
 **/
public class BrokerAuditLogEntry
{
	/**
	 ** The entry id ({@link BrokerClient#AUDIT_ENTRY_ID}).
	 **/
	public long                  id;

	/**
	 ** The entry status ({@link BrokerClient#AUDIT_ENTRY_STATUS}).
	 **/
	public int                   status;

	/**
	 ** The entry date ({@link BrokerClient#AUDIT_ENTRY_DATE}).
	 **/
	public String                date;

	/**
	 ** The entry client id ({@link BrokerClient#AUDIT_ENTRY_CLIENT_ID}).
	 **/
	public String                clientId;

	/**
	 ** The entry operation ({@link BrokerClient#AUDIT_ENTRY_OPERATION}).
	 **/
	public String                operation;

	/**
	 ** The entry params ({@link BrokerClient#AUDIT_ENTRY_PARAMS}).
	 **/
	public String                params;


	/**
	 * Reads the count, then that many numeric fields, casting each to short; a count of zero
	 * yields an empty array.
	 */
	static short[] parseShorts(String reply_string) throws BrokerException
	{
		int  pos;
		int  end;
		int  size;
		short entries[];
		int  i;

		pos = 0;
		end = BrokerConnection.findNumericParamEnd(reply_string, pos);
		size = BrokerConnection.parseNumberFromString(reply_string,
							      pos, end);
		// Skips the single character that ends a field, so the next search starts at the following
		// field.
		pos = end + 1;

		entries = new short[size];
		for (i = 0; i < size; i++) {
			end = BrokerConnection.findNumericParamEnd(
					reply_string, pos);
			entries[i] = (short)BrokerConnection.parseNumberFromString(
					reply_string, pos, end);
			pos = end + 1;
		}

		return entries;
	}


	/**
	 * Reads each record as id, status, date, client id, operation, params; this order must match
	 * the reply, or every later field is read from the wrong place.
	 */
	static BrokerAuditLogEntry[] parseInfos(String reply_string) throws BrokerException
	{
		int  pos;
		int  end;
		int  size;
		BrokerAuditLogEntry entries[];
		int  i;

		pos = 0;
		end = BrokerConnection.findNumericParamEnd(reply_string, pos);
		size = BrokerConnection.parseNumberFromString(reply_string,
							      pos, end);
		pos = end + 1;

		entries = new BrokerAuditLogEntry[size];
		for (i = 0; i < size; i++) {
			entries[i] = new BrokerAuditLogEntry();

			end = BrokerConnection.findNumericParamEnd(
					reply_string, pos);
			entries[i].id = BrokerConnection.parseLongFromString(
					reply_string, pos, end);
			pos = end + 1;

			end = BrokerConnection.findNumericParamEnd(
					reply_string, pos);
			entries[i].status = BrokerConnection.parseNumberFromString(
					reply_string, pos, end);
			pos = end + 1;

			// The quoted-string parser reads from pos itself; the end found here serves only to
			// advance the cursor past the field.
			end = BrokerConnection.findQuotedStringEnd(
					reply_string, pos);
			entries[i].date = BrokerConnection.parseQuotedStringFromString(
					reply_string, pos);
			pos = end + 1;

			end = BrokerConnection.findQuotedStringEnd(
					reply_string, pos);
			entries[i].clientId = BrokerConnection.parseQuotedStringFromString(
					reply_string, pos);
			pos = end + 1;

			end = BrokerConnection.findQuotedStringEnd(
					reply_string, pos);
			entries[i].operation = BrokerConnection.parseQuotedStringFromString(
					reply_string, pos);
			pos = end + 1;

			end = BrokerConnection.findQuotedStringEnd(
					reply_string, pos);
			entries[i].params = BrokerConnection.parseQuotedStringFromString(
					reply_string, pos);
			pos = end + 1;
		}

		return entries;
	}
}
