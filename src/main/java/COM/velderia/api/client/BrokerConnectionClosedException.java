/*
 * Exception for a closed connection that holds an optional broker name, which fillEvent copies
 * into an event's "conn_string" field as "(name)".
 */
package COM.velderia.api.client;

// Thrown when the underlying connection is closed.
public class BrokerConnectionClosedException extends BrokerException
{
  /* package */
  BrokerConnectionClosedException( int ex_id, int minor )
  {
    super( ex_id, 103, minor );
    broker_name = null;
  }

  /* package */
  BrokerConnectionClosedException( int ex_id, int minor, String broker )
  {
    super( ex_id, 103, minor );
    broker_name = broker;
  }

  /* package */
  void fillEvent( BrokerEvent event )
  {
    // Any BrokerException from setting the field is swallowed, so fillEvent never throws one, and
    // a null broker name leaves the event unchanged.
    try {
      if (broker_name != null) {
        event.setUCStringField("conn_string", "(" + broker_name + ")");
      }
    } catch (BrokerException ex) { /* do nothing */ }
  }

  private String broker_name;
}
