package COM.velderia.api.client;

/**
  The exception thrown when a client sends an event which references an Infoset
  that is unknown to the broker. 

  @see COM.velderia.api.client.BrokerException BrokerException
 */
public class BrokerUnknownInfosetException extends BrokerException
{
   private String name;
   private String event_type;

   /**
    * Construct a BrokerUnknownInfosetException
    * @exclude
    */
   BrokerUnknownInfosetException(int ex_id, int minor)
   {
      // Both names default to empty so fillEvent writes "" rather than null.
      super(ex_id, 227, minor);
      name = "";
      event_type = "";
   }

   /**
    * Construct a BrokerUnknownInfosetException
    * @exclude
    */
   BrokerUnknownInfosetException(int ex_id, int minor, String etype)
   {
      super(ex_id, 227, minor);
      // Only the event type is known here; the infoset name stays empty.
      event_type = etype;
      name = "";
   }

   /**
    * Construct a BrokerUnknownInfosetException
    * @exclude
    */
   BrokerUnknownInfosetException(int ex_id, int minor, String etype, String infoset)
   {
      super(ex_id, 227, minor);
      name = infoset;
      event_type = etype;
   }

   /**
    * @exclude
    */
   void fillEvent(BrokerEvent event)
   {
      // infoset_name is set first; if that fails, etype is skipped and the error is swallowed.
      try
      {
         event.setUCStringField("infoset_name", name);
         event.setUCStringField("etype", event_type);
      }
      catch (BrokerException ex)
      {
      }
   }
}
