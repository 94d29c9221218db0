package COM.velderia.api.client;

/**
  The exception thrown when a client enables a scope, subscribes to an event, or 
  sends an event with an unknown event type. 
  
  @see COM.velderia.api.client.BrokerException BrokerException
  @see COM.velderia.api.client.BrokerClient BrokerClient
 */
public class BrokerUnknownEventTypeException extends BrokerException
{
   private String name;

   /**
    * Construct a BrokerUnknownEventTypeException
    * @exclude
    */
   BrokerUnknownEventTypeException(int ex_id, int minor)
   {
      super(ex_id, 226, minor);
      name = "";
   }

   /**
    * Construct a BrokerUnknownEventTypeException
    * @exclude
    */
   BrokerUnknownEventTypeException(int ex_id, int minor, String etype)
   {
      super(ex_id, 226, minor);
      name = etype;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      try
      {
         // Minor code 1491 reports the name as scope_name. Every other minor reports it as etype.
         if (getMinorCode() == 1491)
         {
            event.setUCStringField("scope_name", name);
         }
         else
         {
            event.setUCStringField("etype", name);
         }
      }
      catch (BrokerException ex)
      {
      }
   }
}
