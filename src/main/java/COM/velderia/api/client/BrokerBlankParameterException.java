/*
 * Exception carrying a parameter name, empty when none is given, which fillEvent copies into the
 * event's param field, silently skipping it if the field cannot be set.
 */
package COM.velderia.api.client;

public class BrokerBlankParameterException extends BrokerException
{
    private String name;

    BrokerBlankParameterException(int  ex_id, int minor)
	{
		super( ex_id, 295, minor );
        this.name = "";
	}

    BrokerBlankParameterException(int  ex_id, int minor, String  param)
	{
		super( ex_id, 295, minor );
        this.name = param;
	}

    void fillEvent(BrokerEvent evt)
	{
		try {
            evt.setUCStringField("param", name);
        } catch (BrokerException e) {
            //  fields that can't be set are skipped
        } // catch
	}
}
