/*
 * Runs one worker per broker connection, taking queued jobs from the publisher's shared pending
 * list and running them on its own client. The run loop finds its entry in the valid broker map,
 * picks jobs under the shared lock and runs each one outside it. After each job it may mark the
 * broker unavailable, depending on the job's error, and it wakes any thread waiting on that job.
 * With no job left it waits on the publisher's jobLock, and it ends once the publisher-wide or
 * per-thread stop flag is set.
 */
package COM.velderia.api.client;

class BrokerCPThread extends Thread
{
	public String	      cname			    = "BCT";
	BrokerCPJob			job         = null;
	BrokerClusterPublisher	bcp         = null;
	Object				lock;
	BrokerClient		bc;
	/**
	 * Set by another thread to end this worker; both loop heads and the check before each wait
	 * read it.
	 */
	boolean				stop_broker_thread	= false;
	/**
	 * Stays false if reading the broker details in the constructor failed; the selection code
	 * treats false as not usable.
	 */
	boolean				isAvailable			= false;
	String				brokerHost			= null;
	String				dispName			= null;
	String				brkrName			= null;
	String				brokerName			= null;
	int			brokerPort		= BrokerClient.default_port;
	String		terrName			= null;

	public BrokerCPThread(BrokerClusterPublisher _bcp, BrokerClient _bc, Object _lock)
	{
		lock = _lock;
		bc = _bc;
		bcp = _bcp;
		// A failure here leaves host, name and territory null and the port at the client default.
		try
		{
			brokerHost = bc.getBrokerHost();
			brokerPort = bc.getBrokerPort();
			brokerName = bc.getBrokerName();
			terrName = bc.getTerritoryName();
			isAvailable = true;
		}
		catch(BrokerException ex)
		{
			BrokerCPUtil.printDebug(cname, " - unable to get broker details",ex);
		}
	} 


  public void run()
  {
     // The lookup key is the name@host:port string from getBrokerName; with no matching entry the
     // thread ends before taking any job.
     BrokerCPElement be = (BrokerCPElement)bcp.validBrokers.get( getBrokerName());
     if( be == null )
     {
	BrokerCPUtil.printDebug(cname, " - unable to find " + getDisplayName() + 
							" in brokers list");
	return;
     }

    while ((!bcp.stop_thread) && (!stop_broker_thread))
    {
      while ((!bcp.stop_thread) && (!stop_broker_thread))
      {	
         BrokerException error;
         // Only job selection is serialized on the shared lock; the job runs after the lock is
         // released, so other workers can pick jobs meanwhile.
         synchronized(lock) // Sequential on BCP Client Object
         {
		  // find a job to work on
	      job = bcp.pendingJobs.getFirstJob(this); 
		  if (job == null)
		  {
				 // no jobs for us; wait for next job
			 BrokerCPUtil.printDebug(cname, " - "+ getDisplayName() +" NO pending jobs ...");
			 be.idle = true;
			 // Leaving the inner loop sends the thread to the stop check and then to wait on
			 // jobLock; be.idle is cleared again only when a job is found.
			 break;           
		  }
	    }

    	// ready to run the job...
    	be.idle = false;
        bcp.pendingJobs.remove(job);
        bcp.lastUsed = getDisplayName();
    	job.run();

    	// whether successful or not, sent a notification.
          error = job.error;
          // An invalid client or closed connection marks the broker unavailable with true, and
          // not-in-territory with false; timeouts and other errors are only logged and the worker
          // keeps going.
          if (error != null)
    	  {
    	    // decide next action based on the kind of error
    	    if (( error instanceof COM.velderia.api.client.BrokerInvalidClientException) ||
        		    (error instanceof COM.velderia.api.client.BrokerConnectionClosedException))
            {
        		    // mark this broker as unavailable
        		    BrokerCPUtil.printDebug(cname, " - "+ getDisplayName() +" error ", error);
        		    bcp.markBrokerUnavailable(brokerName, 
        			    brokerHost + ":"+brokerPort, true);
            }
    		    else if (error instanceof BrokerNotInTerritoryException)
    		    {
    		      // mark this broker as unavailable
    		      BrokerCPUtil.printDebug(cname, " - "+ getDisplayName() +" error ", error);
    		      bcp.markBrokerUnavailable(brokerName, 
        		      brokerHost + ":"+brokerPort, false);
   		    }
            else if ( error instanceof BrokerTimeoutException )
            {
                BrokerCPUtil.printDebug(cname, 
                        " - operation timed out on "+be.thread.getDisplayName());
            }
   		    else
    		    {
                BrokerCPUtil.printDebug(cname, " - "+getDisplayName()+" error (no action taken)",
		    		    error);
    		    }
          }

          // job done now notify the caller
          synchronized(job)
          {
        	  BrokerCPUtil.printDebug(cname, " - "+getDisplayName() + 
                " job done notify("+job.hashCode()+")");
      		   // Wakes any thread waiting on this job object, whether the job failed or not.
      		   job.notifyAll();
          }
    		  job = null;
      }
      // wait for more jobs to arrive
      if ((bcp.stop_thread) || (stop_broker_thread))
      {
	    BrokerCPUtil.printDebug(cname, " - "+getDisplayName() + 
			    		" client is deleted or broker is down...");
	    break;
      }
	  else 
	try
	{
	  BrokerCPUtil.printDebug(cname, " - "+getDisplayName()+" waiting for new job...");
	  // Woken by notifyAll on jobLock, for example when an element is removed from the valid
	  // broker list; after waking the thread tries to take a job again.
	  synchronized( bcp.jobLock ) { bcp.jobLock.wait(); }
	  BrokerCPUtil.printDebug(cname, " - "+getDisplayName()+" got notified of new job...");
	}
	catch( InterruptedException e) { 
	    BrokerCPUtil.printDebug(cname, 
                " - "+ getDisplayName()+" Interrupted..."); 
	// An interrupt ends the thread without the stop-flag log lines below.
	return; 
	}
    } // while on bcp.stop_thread
    if (bcp.stop_thread)
    {
        BrokerCPUtil.printDebug(cname, " - "+ getDisplayName()+ " Hmm.. stop_thread on BCT");
    }
    else
    {
        BrokerCPUtil.printDebug(cname, " - "+ getDisplayName()+ " Hmm.. stop_broker_thread on BCT");
    }
  }

  String getBrokerName()
  {
    if (brkrName==null)
    {
      brkrName = brokerName + "@" + brokerHost+ ":" + brokerPort;
    }
    return brkrName;
  }

  String getDisplayName()
  {
    if (dispName==null)
    {
 	   // truncates the host name at its first "."
		  String tmpBrokerHost = (brokerHost.indexOf('.') > 0) ?
			  brokerHost.substring(0,brokerHost.indexOf('.')) : brokerHost;
      // Host alpha.beta gives B@alpha:p; a host with no dot, or one starting with a dot, is used
      // whole.
      dispName = brokerName +"@"+tmpBrokerHost+ ":"+brokerPort;
    }
    return dispName;
  }
}
