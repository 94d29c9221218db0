package COM.velderia.api.client;

/**
 **	Thrown when an action fails due to the territory being backed up.
 **
 **/	
public class BrokerBackupException extends BrokerException
{
	BrokerBackupException(int  ex_id, int minor)
	{
		// Every instance of this class carries the fixed major code 280; minor refines it.
		super( ex_id, 280, minor );
	}
}
