package COM.velderia.api.client;

public class BrokerClient   {

    // class globals
    static int          default_timeout = 30000;

    // instance members
    boolean                 connected;
    int                     sess_id;
    BrokerConnection    conn;

    //---------------------------------------------------------------
    // multiPubInternal(String,BrokerEvent[],int,long[],int,BrokerTransactionalClient)
    //
    // | Uses the multipub messages to send multiple messages.   Any events that are
    // | already packed will be in the wire form.  Any that are not packed will
    // | be in the un-packed form.
    // | This call does not affect the original order of the events.
    //---------------------------------------------------------------

    private void multiPubInternal(String dest_id,BrokerEvent events[],int ack_type,long ack_seqn[],
                    int cluster_pub_mode, BrokerTransactionalClient tx_client)
        throws BrokerException
    {
    // This is set once any event's destId is written. Only then does the finally block clear
    // _env.destId, and it clears it from every event, not just the ones that were changed.
    boolean destIdUpdated = false;
    if (dest_id !=null && !BrokerPacked.isPrintable(dest_id))
        throw new BrokerInvalidClientIdException(7822,
                            1240);
    // For ack_type 2, ack_seqn may be null, empty or hold exactly one number. Only the
    // single-number case writes a -T option.
    if (ack_type == 2 &&
        ack_seqn != null && ack_seqn.length!=1 && ack_seqn.length !=0)
        throw new BrokerOutOfRangeException(9350,
                        1418);
    // Any acknowledging mode needs broker version 1 or later. Transactional publishing needs
    // version 2.
    if (ack_type != 0 && getBrokerVersionNumber() < 1)
        throw new BrokerIncompatibleVersionException(9351,
                        1390);

    if(tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9596,
                            1390);

    // see if we need to force the dest_id
    boolean temp_allow, found;
    int i;
    for (i=0;i<events.length;i++)
        {
        // Envelope fields can be written only while allowSetEnvelope(true) is in effect. The
        // previous setting is returned here and restored for each event at the end of this loop.
        temp_allow = BrokerPacked.allowSetEnvelope(true);
        if (dest_id != null)
            {
            try
                {
                    // A packed event's destId is read from its wire bytes and rewritten only when
                    // it is absent or differs. A matching destId leaves destIdUpdated unchanged.
                    if (events[i].getWireEvent() != null)
                    {
                        String envDestId = (String)NativePacker.getEnvelopeFieldValue("destId", events[i].getWireEvent());
                        // if the required destId is not already set.
                        if (envDestId == null || (envDestId != null && !envDestId.equals(dest_id)))
                        {
                            events[i].setUCStringField("_env.destId",dest_id);
                            destIdUpdated = true;
                        }
                    }
                    else
                    {
                        events[i].setUCStringField("_env.destId",dest_id);
                        destIdUpdated = true;
                    }
                }
            catch (BrokerException ex) { /*ignore*/ }
            }
        else
            {
            // With no dest_id, any destId already on the event is removed before sending. A packed
            // event is changed only if the field is present. Clear failures are ignored.
            try {
                    if (events[i].getWireEvent() != null)
                    {
                        found = NativePacker.isEnvelopeFieldFound("destId", events[i].getWireEvent());
                        if (found)
                            events[i].clearFieldInternal("_env.destId",true);
                    }
                    else
                        events[i].clearFieldInternal("_env.destId",true);
                }
            catch (BrokerException ex)  {/*ignore*/}
            }
            BrokerPacked.allowSetEnvelope(temp_allow);
        }


    // get the data for each event
    byte data_array[][] = new byte[events.length][];
    // This is the sum of all payload lengths, and it opens the header as ".N". Payloads of 100 and
    // 250 bytes give ".350".
    int total_size = 0;

    for (i=0;i<events.length;i++)
        {
        if (events[i].getWireEvent()==null)
            {
            data_array[i] = events[i].toBinData();
            }
        else
            {
            // if we have a wire-event just use it
            data_array[i]=events[i].getWireEvent();
            // From here the event's wire form is cleared, and data_array holds the bytes that are
            // sent.
            events[i].setWireEvent(null);
            }
        total_size+=data_array[i].length;
        }

    BrokerReply    reply;
    StringBuffer   buf = new StringBuffer();
    int            req_id;

    buf.append("."+total_size);

    // The transaction id and the cluster mode are sent only to brokers of version 2 or later. " 0"
    // means no transaction. A cluster mode other than 1 or 2 adds nothing.
    if (getBrokerVersionNumber() >= 2)
        {
            // add transaction info
            if (tx_client != null)
                buf.append(" " + tx_client.getId());
            else
                buf.append(" 0");
            // see if we need to add any special cluster info
            if (cluster_pub_mode == 1)
                buf.append(" -L1");
            else if (cluster_pub_mode == 2)
                buf.append(" -L2");
            }

    switch (ack_type)
        {
        case 0 : break;
        case 1:  buf.append(" -A"); break;
        case 2:
            {
            if (ack_seqn!=null && ack_seqn.length==1)
                buf.append(" -T"+ack_seqn[0]);
            break;
            }
        // This writes the count and then each number, so {5,6} gives " -S2 5 6". A null ack_seqn
        // adds nothing. Unknown ack_type values add no option.
        case 3:
            if (ack_seqn!=null)
                {
                buf.append(" -S"+ack_seqn.length);
                for (int a=0;a<ack_seqn.length;a++)
                    buf.append(" "+ack_seqn[a]);
                }
            break;
        default: // do nothing for invalid input
            break;
        }

    // The event count, then for each event its type name, publish sequence number and payload
    // length. These entries must follow the same order as data_array, because the payloads are
    // sent back to back. With two events of 100 and 250 bytes, version 2 or later, no transaction
    // and no ack, the header is ".350 0 2 A 0 100 B 0 250" followed by the padding and a newline.
    buf.append(" "+events.length);
    for (i=0;i<events.length;i++)
        {
        buf.append(" "+events[i].getTypeName()+
                " "+events[i].getPublishSequenceNumber()+
                " "+data_array[i].length);
        }
    buf.append("       \n");

    // Sending and waiting sit inside try so that the finally block always strips the envelope
    // fields this method wrote, even when the send or the wait throws.
    try
        {
        req_id = sendWithReconnectArray("multipub",buf.toString(),data_array);
        reply = getReply(conn,sess_id,req_id,default_timeout);
        }
    finally
        {
            // reset the dest_id if necessary.
            if (dest_id != null && destIdUpdated)
            {
                temp_allow = BrokerPacked.allowSetEnvelope(true);
                for (i=0;i<events.length;i++)
                {
                    try
                    {
                    events[i].clearFieldInternal("_env.destId",true);
                    }
                    catch (BrokerException ex)  {}
                }
                BrokerPacked.allowSetEnvelope(temp_allow);
            }

            // remove flags, logging host and logging broker from the events
            temp_allow = BrokerPacked.allowSetEnvelope(true);
            found = false;

            // A failure to clear one event is ignored so that cleanup still reaches the remaining
            // events.
            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("flags", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.flags",true);
                }
                catch (BrokerException ex)
                {
                }
            }

            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("log_host", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.log_host",true);
                }
                catch (BrokerException ex)
                {
                }
            }

            for (i=0;i<events.length;i++)
            {
                try
                {
                    if (events[i].getWireEvent() != null)
                        found = NativePacker.isEnvelopeFieldFound("log_broker", events[i].getWireEvent());

                    if (found)
                        events[i].clearFieldInternal("_env.log_broker",true);

                }
                catch (BrokerException ex)
                {
                }
            }

            BrokerPacked.allowSetEnvelope(temp_allow);

        }

    // A null reply means no answer arrived within default_timeout.
    if (reply == null)
        throw new BrokerTimeoutException(7026,1450);

    // A reply_type of 2 is success. Type 1 carries an err_code that is mapped to a specific
    // exception. Any other type goes to defaultBrokerException.
    if (reply.reply_type == 2)
        return;
    else if (reply.reply_type == 1)
        {
        if (reply.err_code == 430)
            throw new BrokerInvalidTxException(9378,
                        1741);
        if (reply.err_code == 432)
            throw new BrokerTxClosedException(6147,
                        1742);
        if (reply.err_code == 77)
            throw new BrokerFailureException(7029,1013);
        else if (reply.err_code == 305)
            throw new BrokerNoPermissionException(8989,
                            2371);
        else if (reply.err_code == 13)
            {
            // Error 13 gets a different message for delivery to a client than for publishing.
            if (dest_id != null)
                throw new BrokerNoPermissionException(7030,
                            1372);
            else
                throw new BrokerNoPermissionException(7031,
                            1374);
            }
        else if (reply.err_code == 17)
            throw new BrokerNoPermissionException(7032,
                            1387);
        else if (reply.err_code == 71)
            throw new BrokerInvalidEventException(7520,
                            1263);
        else if (reply.err_code == 70)
            throw new BrokerInvalidAcknowledgementException(9352,
                            1220);
        else if (reply.err_code == 208)
            throw new BrokerNotInTerritoryException(6148,
                            1680);
        else if (reply.err_code == 53)
            throw new BrokerUnknownEventTypeException(9784,
                            1490, null);
        else defaultBrokerException(7521,reply);
        }
    else
        defaultBrokerException(7522,null);
    }

    /**
     * This publishes the request and blocks until replies arrive or msecs pass, then returns the
     * replies after acknowledging them.
     */
    public BrokerEvent[] publishRequestAndWait(BrokerEvent event,
                        int msecs) throws BrokerException
        {
        try {
            return  publishRequestAndWaitInternal(null, event,msecs);
            }
        catch (BrokerException ex)
            {
            // The public method name is recorded on the exception before it is rethrown.
            ex.tag("publishRequestAndWait");
            throw ex;
            }
        }

    public BrokerEvent[] deliverRequestAndWait(String dest_id,
                                BrokerEvent event, int msecs)
                                throws BrokerException
        {
        try {
            // A delivered request needs an explicit destination. Publishing without one goes
            // through publishRequestAndWait.
            if (dest_id==null)
                throw new BrokerNullParameterException(7581,
                                1400,"dest_id");
            return  publishRequestAndWaitInternal(dest_id, event,msecs);
            }
        catch (BrokerException ex)
            {
            ex.tag("deliverRequestAndWait");
            throw ex;
            }
        }

    BrokerEvent[] publishRequestAndWaitInternal(String dest_id,
                        BrokerEvent event, int msecs)
                        throws BrokerException
        {
            long start_time=0;
        if (!connected)
            throw new BrokerInvalidClientException(7582,
                                1230);
        if (event==null)
            throw new BrokerNullParameterException(7583,
                                1400,"event");

        // The request is sent as a packed clone, so the caller's event never receives the _env.tag
        // set here.
        event=event.cloneAsPacked();

        int tag=makeTag();
        event.setFieldInternal("_env.tag",(short)4,new Integer(tag));

        BrokerCBWait    wait_state_obj=new BrokerCBWait();
        // The callback is registered before publishing, so any reply dispatched afterwards is
        // matched to this tag.
        registerCallbackForTagInternal(tag,true,wait_state_obj,null);

        publishInternal(dest_id,event);

        // start_time is set only for a positive msecs.
        if (msecs>0)
            start_time=System.currentTimeMillis();

        int             time_diff=0;

        while (!wait_state_obj.done)
            {
            // This dispatches for the time that remains. With msecs 5000 and 1200 ms elapsed, it
            // waits up to 3800 ms. The loop ends only when the callback marks the wait done or the
            // time runs out.
            dispatch(msecs-time_diff);
            if (msecs>=0)
                {
                time_diff=(int)(System.currentTimeMillis()-start_time);
                if (time_diff >= msecs)
                    {
                    // The wait state is marked as timed out before the exception is thrown.
                    wait_state_obj.timeout=true;
                    throw new BrokerTimeoutException(7584,
                                1450);
                    }
                }
            }

        // at this point we have a response, send the acks
        if (wait_state_obj.events!=null && wait_state_obj.num>0)
            {
            int len=wait_state_obj.num;
            int i;
            // Brokers of version 2 or later take every receipt in one acknowledge call. Receipt
            // numbers of 0 are skipped, so {7,0,9} becomes {7,9}. Older brokers are acknowledged
            // one event at a time.
            if (getBrokerVersionNumber()>=2)
                {
                long [] acks=new long [len];
                int j=0;
                for (i=0;i<len;i++)
                    {
                    long l=wait_state_obj.events[i].getReceiptSequenceNumber();
                    if (l!=0)
                        acks[j++] = l;
                    }
                if (j != len)
                    {
                    long [] acks2=new long[j];
                    for (i=0;i<j;i++)
                        acks2[i]=acks[i];
                    acks=acks2;
                    }
                acknowledge(acks);
                }

            else
                {
                for (i=0;i<len;i++)
                    {
                    long l=wait_state_obj.events[i].getReceiptSequenceNumber();
                    if (l!=0)
                        acknowledge(l);
                    }
                }
            }

        // The events array can be longer than num. In that case only the first num events are
        // copied out.
        if (wait_state_obj.events.length==wait_state_obj.num)
            return wait_state_obj.events;
        BrokerEvent ret[]=new BrokerEvent[wait_state_obj.num];
        System.arraycopy(wait_state_obj.events,0,ret,0,wait_state_obj.num);
        return ret;
        }

    /**
     * This is the non-transactional form.
     */
    public void deliverAckReplyEvent(BrokerEvent request_event,long publish_seqn) throws BrokerException   {
            deliverAckReplyEvent(request_event, publish_seqn, null);
    }

    /**
     * This builds an "Adapter::ack" event that carries over the request's correlation fields, then
     * sends it to replyTo or, failing that, to the publisher. A request without _env.pubId is
     * rejected as an invalid event.
     */
    protected void deliverAckReplyEvent(BrokerEvent request_event,
                        long publish_seqn, BrokerTransactionalClient tx_client)
                         throws BrokerException
    {
    try {
            byte    is_wiretags[]=null;
            int     is_wireformatversion=0;
            String  is_locale=null;
            int         run_level=0;
            int         tag=0;
            boolean found_tag = true, found_run_level = true;

        if (!connected)
            throw new BrokerInvalidClientException(7585,
                                1230);

        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9597,
                            1390);

        if (request_event==null)
            throw new BrokerNullParameterException(7586,
                                1400,"request_event");

        String  pub_id;
        try {
            pub_id=request_event.getStringFieldInternal("_env.pubId");
            }
        catch (BrokerException ex)
            {
            throw new BrokerInvalidEventException(7587,
                                1261);
            }

        String  track_id;
        try {
            track_id=request_event.getStringFieldInternal("_env.trackId");
            }
        catch (BrokerException ex)
            {
            // If the request has no trackId, the publisher id is used in its place.
            track_id=pub_id;    // if no track id, use the pub id
            }

        String  activation;
        try   {
            activation=
                    request_event.getStringFieldInternal("_env.activation");
            }
        catch (BrokerException ex)
            {
            activation = null;
            }

        String businessContext;
        try   {
                businessContext=
                    request_event.getStringFieldInternal("_env.businessContext");
                }
        catch (BrokerException ex)
            {
            businessContext = null;
            }

        String  dest_id;
        try {
            dest_id=request_event.getStringFieldInternal("_env.replyTo");
            }
        catch (BrokerException ex)
            {
            // If the request has no replyTo, the reply goes to the publisher.
            dest_id=pub_id;  // default is to the publisher
            }

        // The tag is copied only if the request has one. publishRequestAndWaitInternal matches
        // replies to its callback by this tag.
        try   {
                tag = request_event.getIntegerFieldInternal("_env.tag");
            }
        catch (BrokerException ex)  {
                found_tag = false;
            }

        try {
            is_wiretags=request_event.getByteSeqField("_env.is_WireTags",0,-1);
            }
        catch (BrokerException ex)  {   is_wiretags=null;   }

        try {
            is_wireformatversion=request_event.getIntegerField("_env.is_WireFormatVersion");
            }
        catch (BrokerException ex)  {   is_wireformatversion=0; }

        try {
            is_locale=request_event.getUCStringField("_env.locale");
            }
        catch (BrokerException ex)  {   is_locale=null  ;   }

                try {
                        run_level = request_event.getIntegerFieldInternal("_env.runLevel");
                    }
                catch (BrokerException ex)  {
                        run_level = 0;
                }

            String  uuid;
        try {
            uuid=request_event.getStringFieldInternal("_env.uuid");
            }
        catch (BrokerException ex)  {   uuid = null;   }


            BrokerEvent e=new BrokerEvent(this,"Adapter::ack",false);

            if (found_tag)
                e.setFieldInternal("_env.tag",(short)4,new Integer(tag));
            e.setFieldInternal("_env.trackId",(short)65,track_id);
            if (activation != null)
                        e.setFieldInternal("_env.activation",(short)65,activation);
            if (businessContext != null)
                        e.setFieldInternal("_env.businessContext",(short)65,businessContext);
            if (is_wiretags!=null)
                    e.setByteSeqField("_env.is_WireTags",0,-1,-1,is_wiretags);
            if (is_wireformatversion!=0)
                    e.setIntegerField("_env.is_WireFormatVersion",is_wireformatversion);
            if (is_locale!=null)
                    e.setUCStringField("_env.locale",is_locale);
            if(uuid != null)
                    e.setUCStringField("_env.uuid",uuid);

            // A publish_seqn of 0 leaves the reply's publish sequence number unset.
            if (publish_seqn != 0)
                e.setPublishSequenceNumber(publish_seqn);

                if (found_run_level)
                    e.setFieldInternal("_env.runLevel",(short)4,new Integer(run_level));


            publishInternal(dest_id,e,tx_client);
        }
    catch (BrokerException ex)
        {
        ex.tag("deliverAckReplyEvent");
            throw ex;
        }
    }

    public void deliverNullReplyEvent(BrokerEvent request_event,
                String reply_event_type_name,long publish_seqn) throws BrokerException {
        // This is the non-transactional form.
        deliverNullReplyEvent(request_event, reply_event_type_name, publish_seqn, null);
    }

    /**
     * This builds a reply of the given type with no payload fields, copying the request's
     * correlation fields. It marks the reply with appSeqn and appLastSeqn of -1. Both
     * request_event and the type name must be non-null.
     */
    protected void deliverNullReplyEvent(BrokerEvent request_event,
                        String reply_event_type_name,long publish_seqn, BrokerTransactionalClient tx_client)
                        throws BrokerException
    {
    try {
                int tag=0;
                boolean found_tag = true, found_run_level = true;
            String  uuid;
            int     run_level = 0;
            byte    is_wiretags[]=null;
            int     is_wireformatversion=0;
            String  is_locale=null;


        if (!connected)
            throw new BrokerInvalidClientException(7589,
                                1230);

        if (tx_client != null && getBrokerVersionNumber() < 2)
            throw new BrokerIncompatibleVersionException(9598,
                            1390);

        if (request_event==null)
            throw new BrokerNullParameterException(7590,
                                1400,"request_event");

        if (reply_event_type_name==null)
            throw new BrokerNullParameterException(7591,
                                1400,"reply_event_type_name");

        String  pub_id;
        try {
            pub_id=request_event.getStringFieldInternal("_env.pubId");
            }
        catch (BrokerException ex)
            {
            throw new BrokerInvalidEventException(7592,
                                1261);
            }

        String  track_id;
        try {
            track_id=request_event.getStringFieldInternal("_env.trackId");
            }
        catch (BrokerException ex)
            {
            track_id=pub_id;    // if no track id, use the pub id
            }

                String  activation;
        try {
            activation=
                        request_event.getStringFieldInternal("_env.activation");
            }
        catch (BrokerException ex)
            {
                activation=null;
            }

        String businessContext;
        try {
                    businessContext=
                        request_event.getStringFieldInternal("_env.businessContext");
                }
        catch (BrokerException ex)
            {
                    businessContext=null;
            }

        String  dest_id;
        try {
            dest_id=request_event.getStringFieldInternal("_env.replyTo");
            }
        catch (BrokerException ex)
            {
            dest_id=pub_id;  // default is to the publisher
            }

            try   {
                    tag = request_event.getIntegerFieldInternal("_env.tag");
                }
            catch (BrokerException ex)  {
                    found_tag = false;
                }

        try {
            is_wiretags=request_event.getByteSeqField("_env.is_WireTags",0,-1);
            }
        catch (BrokerException ex)  {   is_wiretags=null;   }

        try {
            is_wireformatversion=request_event.getIntegerField("_env.is_WireFormatVersion");
            }
        catch (BrokerException ex)  {   is_wireformatversion=0; }

        try {
            is_locale=request_event.getUCStringField("_env.locale");
            }
        catch (BrokerException ex)  {   is_locale=null  ;   }



                // Here a missing runLevel means the reply carries none.
                try {
                            run_level = request_event.getIntegerFieldInternal("_env.runLevel");
                    }
                    catch (BrokerException ex)  {
                            found_run_level = false;
                }

            try {
                uuid=request_event.getStringFieldInternal("_env.uuid");
                }
            catch (BrokerException ex)  {   uuid=null  ;   }


            BrokerEvent e=new BrokerEvent(this, reply_event_type_name, false);

            if (found_tag)
                e.setFieldInternal("_env.tag",(short)4,new Integer(tag));
            e.setFieldInternal("_env.trackId",(short)65,track_id);
                    if (activation != null)
                        e.setFieldInternal("_env.activation",(short)65,activation);
                    if (businessContext != null)
                        e.setFieldInternal("_env.businessContext",(short)65,businessContext);

            if (is_wiretags!=null)
                    e.setByteSeqField("_env.is_WireTags",0,-1,-1,is_wiretags);
            if (is_wireformatversion!=0)
                    e.setIntegerField("_env.is_WireFormatVersion",is_wireformatversion);
            if (is_locale!=null)
                    e.setUCStringField("_env.locale",is_locale);
            if (found_run_level)
                e.setFieldInternal("_env.runLevel",(short)4,new Integer(run_level));
            if (uuid != null)
                    e.setUCStringField("_env.uuid",uuid);

                    // set appSeqn and appLastSeqn to -1
                    e.setFieldInternal("_env.appSeqn",(short)4,new Integer(-1));
                    e.setFieldInternal("_env.appLastSeqn",(short)4,new Integer(-1));

            if (publish_seqn != 0)
                e.setPublishSequenceNumber(publish_seqn);

            publishInternal(dest_id,e,tx_client);
        }
    catch (BrokerException ex)
        {
        ex.tag("deliverNullReplyEvent");
            throw ex;
        }
    }

    public void deliverErrorReplyEvent(BrokerEvent request_event,BrokerEvent error_event) throws BrokerException {
            // calls the protected method with the tx_client set to null
            deliverErrorReplyEvent(request_event, error_event, null);
    }

}
