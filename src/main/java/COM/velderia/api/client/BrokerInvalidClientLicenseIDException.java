package COM.velderia.api.client;

/**
 * The exception that is thrown when error in clientID occurs
 */
public class BrokerInvalidClientLicenseIDException extends BrokerException
{
    /** path key.
     */
    private String pathKey;
    
    /** path value.
     */
    private String pathValue;
    
    /** error reported for the path.
     */
    private String error;

    /**
     * Constructs a BrokerInvalidClientLicenseIDException with the specified
     * pathKey, pathValue and error values.
     *
     * @param ex_id the exception id
     * @param minor the minor code
     * @param pathKey path key
     * @param pathValue path value
     * @param err error for the path
     */
    BrokerInvalidClientLicenseIDException( int  ex_id, int minor,
        String pathKey, String pathValue, String err )
    {
		// 302 is passed as the second code to BrokerException along with the caller's id and minor
		// code.
		super( ex_id , 302, minor );
        this.pathKey = pathKey;
        this.pathValue = pathValue;
        this.error = err;
    }

    @Override
    void fillEvent( BrokerEvent event )
    {
        try
        {
            // Only minor code 2503 copies the path details into the event; other codes leave it
            // unchanged.
            if ( getMinorCode() == 2503 )
            {
                event.setUCStringField( "pathKey", this.pathKey );
                event.setUCStringField( "pathValue", this.pathValue );
                event.setUCStringField( "error", this.error );
            }
        }
        catch ( BrokerException b )
        {
            // ignore
        }
    }
}
