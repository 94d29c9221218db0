/*
 * Wraps one publish or deliver request so it can run on another thread. A constructor records the
 * operation code, arguments, optional destination and tagging flag; setCPThread must then attach
 * the broker thread, and run sends the request through that thread's client. The outcome is left
 * in done, error and, when tagging, tag, for the caller to read after run returns. On success, the
 * publish and deliver counters and timestamps on the thread's cluster publisher are updated.
 */
package COM.velderia.api.client;

import java.lang.reflect.Array;

// work object class to wrap job request from the user
// for executing in another threads

class BrokerCPJob implements Runnable
{
    private String cname = "BCJ";

    private BrokerCPThread thread;
    int operation;
    boolean done;
    boolean setTag;
    int tag;
    boolean multi;
    Object args;
    Object result;
    int timeout;
    BrokerClient bc;
    BrokerException error;
    String usedBrokers = "";    // comma separated broker names
    String dest_id = null;

    public BrokerCPJob ( int _operation, String _dest_id,
             boolean _setTag, Object _args, int _timeout)
    {
        operation = _operation;
        dest_id = _dest_id;
        args = _args;
        timeout = _timeout;
        done = false;
        setTag = _setTag;
        result = null;
        bc = null;
        error = null;
        // The job starts unbound. multi below is true only for the three MULTI_ constants and is
        // not read by run, which branches on the literal codes in its switch.
        thread = null;

        // the multi operations carry an array of events
        if ( operation == BrokerClusterPublisher.MULTI_PUBLISH ||
             operation == BrokerClusterPublisher.MULTI_DELIVER ||
             operation == BrokerClusterPublisher.MULTI_PUBLISH_LOCAL )
            multi = true;
        else
            multi = false;
    }

    public BrokerCPJob ( int _operation, Object _args, int _timeout)
    {
        this( _operation, null, false, _args, _timeout );
    }

    /**
     * Takes setTag from _flag, with no destination and a timeout of 0.
     */
    public BrokerCPJob ( int _operation, boolean _flag,  Object _args)
        throws BrokerException
    {
        this( _operation, null, _flag, _args, 0 );
    }

    public BrokerCPJob ( int _operation, String _dest_id, boolean _flag,  Object _args)
    {
        this( _operation, _dest_id, _flag, _args, 0);
    }

    /**
     * Must be called before run; otherwise run returns at once with done false.
     */
    void setCPThread ( BrokerCPThread _thread )
    {
        thread = _thread;
    }

    BrokerCPThread getCPThread()
    {
        return thread;
    }

    public void run()
    {
        // Each of the three checks below leaves done false and error as it was, which is null
        // unless an earlier run set it.
        if (thread == null)
        {
            done = false;
            BrokerCPUtil.printDebug(cname," - no valid BrokerThread, return");
            return;
        }

        if(!thread.isAvailable)
        {
            done = false;
            BrokerCPUtil.printDebug(cname," - BrokerThread holds a dead client, return");
            return;
        }

        // The client is read once; every send below goes through this reference, which stays in
        // the bc field.
        bc = thread.bc;
        if(bc == null)
        {
            done = false;
            BrokerCPUtil.printDebug(cname," - no valid BrokerClient, return");
            return;
        }

        BrokerCPUtil.printDebug(cname," - utilising BrokerConnection: "+thread.getDisplayName());

        // Recorded before the send, so it names this broker even if the send then fails.
        thread.bcp.lastActivityOn = thread.getDisplayName();

        try
            {
            switch ( operation )
                {
                // territory publish of a single event
                case 1:
                case 3:

                    BrokerEvent _event = (BrokerEvent)args;
                    // The event is sent as a packed clone, so stamping the tag below does not
                    // change the caller's event.
                    BrokerEvent event = _event.cloneAsPacked();

                    if ( setTag )
                    {
                        // A fresh tag from this client is stored both in the clone's _env.tag
                        // field and in the tag field, so the caller can read which tag was used.
                        tag = bc.makeTag();
                        event.setFieldInternal ( "_env.tag", (short) 4, new Integer( tag ));
                    }

                    bc.territoryPublish( event );

                    // debug statistics
                    thread.bcp.lastEventPublishTime = System.currentTimeMillis();
                    // Counts one event per single-event send.
                    thread.bcp.numEventsPublished++;

                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");

                    break;

                // territory publish of several events
                case 2:

                    // args must be a BrokerEvent array here; any other type throws
                    // ClassCastException, which the catch below does not handle.
                    bc.territoryPublish((BrokerEvent[])args);

                    // debug statistics
                    thread.bcp.lastEventPublishTime = System.currentTimeMillis();
                    // The counter grows by the array length, e.g. three events add 3.
                    thread.bcp.numEventsPublished += Array.getLength(args);

                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");

                    break;

                // delivery of a single event
                case 4:
                case 6:

                    BrokerEvent _event1 = (BrokerEvent)args;
                    BrokerEvent event1 = _event1.cloneAsPacked();
                    if ( setTag )
                    {
                        tag = bc.makeTag();
                        event1.setFieldInternal ( "_env.tag", (short) 4, new Integer( tag ));
                    }

                    // dest_id comes from the constructor; the constructors that do not take it
                    // leave it null.
                    bc.deliver( dest_id, event1 );

                    // debug statistics
                    thread.bcp.lastEventDeliverTime = System.currentTimeMillis();
                    thread.bcp.numEventsDelivered++;
                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");
                    break;

                // delivery of several events
                case 5:

                    // As in the other array cases, one call sends the whole array through the same
                    // client.
                    bc.deliver(dest_id, (BrokerEvent[])args );

                    // debug statistics
                    thread.bcp.lastEventDeliverTime = System.currentTimeMillis();
                    thread.bcp.numEventsDelivered += Array.getLength(args);

                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");

                    break;

                // local publish of a single event
                case 7:
                case 9:

                    BrokerEvent _event2 = (BrokerEvent)args;
                    BrokerEvent event2 = _event2.cloneAsPacked();

                    if ( setTag )
                    {
                        tag = bc.makeTag();
                        event2.setFieldInternal ( "_env.tag", (short) 4, new Integer( tag ));
                    }

                    bc.localPublish( event2 );

                    // debug statistics
                    thread.bcp.lastEventPublishTime = System.currentTimeMillis();
                    thread.bcp.numEventsPublished++;

                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");

                    break;

                // local publish of several events
                case 8:

                    bc.localPublish( (BrokerEvent[])args );

                    // debug statistics
                    thread.bcp.lastEventPublishTime = System.currentTimeMillis();
                    thread.bcp.numEventsPublished += Array.getLength(args);

                    done = true;
                    error = null;
                    BrokerCPUtil.printDebug(cname," - job done using "+thread.getName()+"("+thread.getDisplayName()+")");

                    break;

                default:
                    // An unknown operation code leaves done false without setting error.
                    done = false;
                    BrokerCPUtil.printDebug(cname," - no matching case found for "+operation+". job not done");
                    break;
                }

            }
        catch ( BrokerException ex )
        {
            BrokerCPUtil.printDebug(cname," - job NOT done using "+thread.getDisplayName(),ex);
            // A failed send keeps the exception in error for the caller, and the statistics above
            // are not touched.
            done = false;
            error = ex;
        }
    }
}
