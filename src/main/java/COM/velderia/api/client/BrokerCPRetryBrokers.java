/*
 * Keeps a list of brokers that a cluster publisher has lost and retries them from its own daemon
 * thread. Entries are BrokerCPElement objects keyed by their name@host:port string in map, and
 * every access to map is synchronized on it. ignore_map holds keys that add_for_retry skips. The
 * thread starts in the constructor and passes over the list every five seconds, or as soon as
 * clean_and_add or add_for_retry interrupts its sleep. On each pass it calls markBrokerAvailable
 * on the cluster publisher for each entry, until stop_thread is set there.
 */
package COM.velderia.api.client;

import java.util.HashMap;

class BrokerCPRetryBrokers implements Runnable
{
    private String cname = "BRL";
    private BrokerClusterPublisher bcp;
    /**
     * Named RB and started by the constructor, so retry passes may begin before the constructor's
     * caller continues.
     */
    private Thread retry_thread = null;
    private HashMap map;
    /**
     * Values equal keys; only whether a lookup is non-null matters.
     */
    private HashMap ignore_map; // brokers pre-60

    //------------------------------------------------------------------------
    // BrokerCPRetryBrokers()
    //------------------------------------------------------------------------

    public BrokerCPRetryBrokers( BrokerClusterPublisher bcp)
    {
        this.bcp = bcp;
        map = new HashMap();
        ignore_map = new HashMap();
        retry_thread = new Thread( this );
        retry_thread.setDaemon( true );
        retry_thread.setName( "RB" );
        retry_thread.start();
    }

    //------------------------------------------------------------------------
    // clean_and_add()
    //------------------------------------------------------------------------

    public boolean clean_and_add (BrokerCPElement be)
    {
        // A key already in the list returns false without touching the element's thread or client.
        String key = be.getBrokerName();
        // check whether this broker is already added
        if ( get (key) != null )
        {
            BrokerCPUtil.printDebug(cname," - "+be.getDisplayName()+" is already found on RBL");
            return false;
        }

        // since it is not found
        // clean and add it

        BrokerCPThread bt = be.thread;
        if (bt != null)
        {
            // The broker thread is flagged to stop before its client is destroyed. A
            // BrokerException from destroy is only logged, and the element is still added.
            bt.stop_broker_thread = true;
            try
            {
                if (bt.bc != null)
                {
                    bt.bc.destroy();
                    BrokerCPUtil.printDebug(cname," - "+bt.getDisplayName()+" destroyed");
                }
                else
                {
                    BrokerCPUtil.printDebug(cname," - "+bt.getDisplayName()+" is not connected");
                }

            }
            catch (BrokerException ex)
            {
                 BrokerCPUtil.printDebug(cname," - Could not delete client while removing  "+bt.getDisplayName()+" from RBL",ex);
            }
        }

        // after destroying the client and stopping the broker thread,
        // the element no longer holds a thread
        be.thread = null;
        BrokerCPUtil.printDebug(cname," - "+be.getDisplayName()+" is cleaned for add RBL");

        // This add returns false only if another caller added the same key since the check above;
        // in that case the existing entry is kept.
        this.add( be );

        // then wake the retry thread
        // so that we get a broker immediately
        synchronized ( retry_thread )
        {
            // wake up the loop (if it is sleeping)
            BrokerCPUtil.printDebug(cname," - waking up retryThread from sleep");
            // Interrupting ends the thread's Thread.sleep early with an InterruptedException that
            // run swallows, so the next pass starts at once. If the thread is mid-pass, the
            // interrupt status stays set and cuts short its next sleep.
            retry_thread.interrupt();
        }
        return true;
    }

    //------------------------------------------------------------------------
    // add_for_retry()
    //------------------------------------------------------------------------

    public void add_for_retry( String brokerName, String hostName )
    {
        // hostName must be host:port for the key to match getBrokerName. For example, b1 and
        // alpha:5000 give b1@alpha:5000, the same form run passes to markBrokerAvailable.
        String key = brokerName + "@" + hostName;

        // check in the ignore_list
        // and don't do any thing if found

        if ( this.ignore_map.get( key ) != null )
        {
            BrokerCPUtil.printDebug(cname," - newly joined broker is of pre-60 version, ignored: " + brokerName + "@" + hostName );
            return ;
        }

        BrokerCPUtil.printDebug(cname," - retrying newly joined broker "+brokerName+"@"+hostName);

        // check in the retry_list map
        // and don't do any thing if found
        if ( get(key) != null )
        {
            BrokerCPUtil.printDebug(cname," - "+brokerName+"@"+hostName+" is already found on RBL");
            return;
        }

        BrokerCPUtil.printDebug(cname," - marking broker "+key+" available");

        try
        {
            // A new broker goes straight to markBrokerAvailable and is never put in the map. Only
            // a true result wakes the retry thread; a false result or a BrokerException is logged
            // and dropped.
            if ( bcp.markBrokerAvailable ( brokerName, hostName ))
            {
                BrokerCPUtil.printDebug(cname," - broker "+key+" successfully added to RBL");

                // wake up the retry thread if it is sleeping
                synchronized ( retry_thread )
                {
                    BrokerCPUtil.printDebug(cname," - waking up retryThread from sleep");
                    retry_thread.interrupt();
                }
            }
            else
            {
                 BrokerCPUtil.printDebug(cname," - broker "+key+" add failed RBL");
            }
        }
        catch (BrokerException ex)
        {
            BrokerCPUtil.printDebug(cname," - Error in accessing broker "+key,ex);
        }
    }

    //------------------------------------------------------------------------
    // add_to_ignore_list()
    //------------------------------------------------------------------------

    public void add_to_ignore_list(String key)
    {
        BrokerCPUtil.printDebug(cname," - Adding "+key+" to ignore list (pre-60 brokers)");
        ignore_map.put ( key, key );
    }

    //------------------------------------------------------------------------
    // run()
    //------------------------------------------------------------------------


    public void run()
    {
        // stop_thread is checked only between passes, so after it is set the thread may still
        // finish a pass and sleep up to five seconds before leaving.
        while ( ! bcp.stop_thread )
        {
            if ( size() > 0 )
            {
                BrokerCPUtil.printDebug(cname," - "+size() + " broker(s) found on RBL");

                // iterate over a copy, since the map
                // may be modified while we are iterating
                BrokerCPElement be[] = getAll();
                if (be != null && be.length > 0)
                {
                    // iterate the local array
                    for ( int i=0; i < be.length; i++ )
                    {
                        // retry_count rises only when markBrokerAvailable throws. An element is
                        // therefore tried with counts 0 to 5, six attempts, and is dropped on the
                        // pass that sees 6.
                        BrokerCPUtil.printDebug(cname," - retrying "+be[i].getDisplayName());
                        // if maximum retry attempted,
                        // just discard it
                        if ( be[i].retry_count > 5 )
                        {
                            BrokerCPUtil.printDebug(cname," - "+be[i].getDisplayName()+" max retry exhausted; removing...");
                            remove ( be[i].getBrokerName() );
                        }
                        else
                        {
                            // The entry is removed first, which also destroys any client still
                            // held by the element's thread and wakes jobLock waiters. A false
                            // result from markBrokerAvailable then leaves the broker out of the
                            // list, since it is not put back.
                            try
                            {
                                // remove the entry before retrying it
                                remove ( be[i].getBrokerName() );
                                BrokerCPUtil.printDebug(cname," - removed from RBL "+be[i].getDisplayName()+" to mark available RBL");

                                // mark it available
                                boolean ret = bcp.markBrokerAvailable ( be[i].brokerName,
                                    be[i].brokerHost + ":" + be[i].brokerPort );

                                if ( ! ret )
                                    BrokerCPUtil.printDebug(cname," - giving up...  broker "+be[i].getDisplayName()+"- attempt "+be[i].retry_count);
                                else
                                {
                                    BrokerCPUtil.printDebug(cname," - broker "+be[i].getDisplayName()+" is reconnected; removing...");
                                    remove ( be[i].getBrokerName() );
                                }
                            }
                            catch ( BrokerException ex )
                            {
                                BrokerCPUtil.printDebug(cname," - error in accessing to  broker "+be[i].getDisplayName()+"- attempt "+be[i].retry_count);
                                // Re-adding under the same key queues it for the next pass. If
                                // that key was added again meanwhile, add keeps that entry and
                                // this count is lost.
                                be[i].retry_count++;
                                // put it back, so it is retried until the retry limit above
                                add ( be[i] );
                            }
                        }
                    }
                }
            }
            try
            {
                Thread.sleep ( 5000 ); // sleep for 5 secs
            }
            catch ( InterruptedException e){}

            BrokerCPUtil.printDebug(cname," - Hmm.. just woke up to retry brokers on RBL");
        }

        BrokerCPUtil.printDebug(cname," - Hmm.. stop_thread issued on RBL");
    }

    //------------------------------------------------------------------------
    // get()
    //------------------------------------------------------------------------

    public Object get ( String key )
    {
        synchronized ( map )
        {
            return map.get ( key );
        }
    }

    //------------------------------------------------------------------------
    // remove()
    //------------------------------------------------------------------------

    // removes the entry without marking it available;
    // destroys the client of the thread (if any) held by the broker element
    public boolean remove ( String key )
    {
        BrokerCPElement be;
        synchronized ( map )
        {
            // The lookup and the final removal take the lock separately, so destroy runs without
            // holding it, and the entry stays visible to get until map.remove.
            be = (BrokerCPElement) map.get ( key );
        }
        // A missing key returns false with no side effects, not even the jobLock notify.
        if ( be == null )
            return false;

        BrokerCPThread bt = be.thread;
        if (bt != null)
        {
            try
            {
                if (bt.bc != null)
                {
                    bt.bc.destroy();
                    BrokerCPUtil.printDebug(cname," - "+bt.getDisplayName()+" destroyed");
                }
                else
                {
                    BrokerCPUtil.printDebug(cname," - "+bt.getDisplayName()+" is not connected");
                }

                // Set only after destroy returns; a BrokerException from destroy skips it and is
                // just logged.
                bt.stop_broker_thread = true;

            }
            catch (BrokerException ex)
            {
                 BrokerCPUtil.printDebug(cname," - Could not delete client while removing  "+bt.getDisplayName()+" from RBL",ex);
            }

        }

        // threads may be waiting on the job lock,
        // so notify all of them
        synchronized ( bcp.jobLock )
        {
            // Wakes every thread waiting on the cluster publisher's jobLock, whether or not the
            // element held a thread.
            bcp.jobLock.notifyAll();
        }

        synchronized ( map )
        {
            map.remove( key );
        }
        BrokerCPUtil.printDebug(cname," - removed "+key+" from RBL");
        return true;
    }

    //------------------------------------------------------------------------
    // add()
    //------------------------------------------------------------------------

    public boolean add ( BrokerCPElement be )
    {
        String key = be.getBrokerName();
        synchronized ( map )
        {
            // Check and put share one lock, so of two adds with the same key only the first is
            // stored and the second returns false.
            if ( map.containsKey ( key ))
            {
                BrokerCPUtil.printDebug(cname," - "+be.getDisplayName()+" is already found on the RBL");
                return false;
            }
            map.put ( key, be );
        }
        BrokerCPUtil.printDebug(cname," - "+be.getDisplayName()+" added to RBL");
        return true;
    }

    //------------------------------------------------------------------------
    // size()
    //------------------------------------------------------------------------

    public int size()
    {
        synchronized ( map )
        {
            return map.size();
        }
    }

    //------------------------------------------------------------------------
    // getAll()
    //------------------------------------------------------------------------

    public BrokerCPElement[] getAll()
    {
        synchronized ( map )
        {
            // Sized under the same lock as toArray, so the copy holds exactly the current entries,
            // and later changes to the map do not affect it.
            BrokerCPElement dummy[] = new BrokerCPElement[map.size()];
            BrokerCPElement retval[] = (BrokerCPElement[]) map.values().toArray (dummy);
            return retval;
        }
    }

    //------------------------------------------------------------------------
    // isFound()
    //------------------------------------------------------------------------

    String isFound( String brokerName )
    {
        // Matches the given name against both the broker name and the display name of each
        // element's thread. It returns the element's own key, or null when nothing matches.
        BrokerCPElement be[] = getAll();
        if (be == null || be.length == 0 )
            return null;

        for (int i=0; i<be.length; i++ )
        {
            // elements added through clean_and_add hold no thread
            if (be[i].thread == null)
                continue;
            if (be[i].thread.getBrokerName().equals( brokerName ) ||
                be[i].thread.getDisplayName().equals( brokerName ))
                return be[i].getBrokerName();
        }

        return null;
    }
    //------------------------------------------------------------------------

}
