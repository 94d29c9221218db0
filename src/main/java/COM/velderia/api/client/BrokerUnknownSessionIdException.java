package COM.velderia.api.client;

/**
  The exception thrown when a client attempts to declare events based on an
  unknown session ID. 
  
  @see COM.velderia.api.client.BrokerClient.declarePublicationOfEvents(COM.velderia.api.client.BrokerEvent[] ) BrokerClient.declarePublicationOfEvents(BrokerEvent[])
  @see COM.velderia.api.client.BrokerClient.declareSubscriptionToEvents(COM.velderia.api.client.BrokerSubscription[] ) BrokerClient.declareSubscriptionToEvents(BrokerSubscription[])
  @see COM.velderia.api.client.BrokerClient.declareRequestedReplyforEvents(COM.velderia.api.client.BrokerRequestedReply[] ) BrokerClient.declareRequestedReplyforEvents(BrokerRequestedReply[])
  @see COM.velderia.api.client.BrokerClient.declarePublicationOfEventsEx(COM.velderia.api.client.BrokerEventPublicationVector)
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownSessionIdException extends BrokerException
{
   private int id;
   private String c_id;

   /**
    * Construct a BrokerUnknownSessionIdException
    * @exclude
    */
   BrokerUnknownSessionIdException(int ex_id, int minor)
   {
      // Defaults of 0 and "" keep fillEvent from writing null when no session details are given.
      super(ex_id, 248, minor);
      id = 0;
      c_id = "";
   }

   /**
    * Construct a BrokerUnknownSessionIdException
    * @exclude
    */
   BrokerUnknownSessionIdException(int ex_id, int minor, String client_id, int session_id)
   {
      // Arguments arrive as client ID first, then session ID.
      super(ex_id, 248, minor);
      c_id = client_id;
      id = session_id;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // client_id is set before session_id; if the first set fails, the second is skipped and the
      // error is swallowed.
      try
      {
         event.setUCStringField("client_id", c_id);
         event.setIntegerField("session_id", id);
      }
      catch (BrokerException ex)
      {
      }
   }
}
