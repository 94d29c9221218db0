/*
 * Keeps a retry list of broker elements, keyed by broker name, plus an ignore list, and runs a
 * daemon thread that sweeps the retry list. clean_and_add destroys an element's client connection,
 * flags its broker thread to stop, detaches the thread and queues the element. It then interrupts
 * the sweeper so it retries at once instead of after its 5-second sleep. Each sweep works on a
 * snapshot from getAll, drops elements whose retry_count exceeds 5, and asks the owning publisher
 * to mark each other broker available. Map access goes through synchronized methods on this
 * object, and the loop ends once the publisher's stop_thread flag is set.
 */
package COM.velderia.api.client;

import java.util.HashMap;

/**
 * Retry list (RBL) of brokers that lost their connection.
 * A daemon thread periodically tries to mark them available again.
 */ 

class BrokerCPRetryBrokers implements Runnable
{
	/**
	 * Tag passed to every debug print of this class.
	 */
	private String cname = "BRL";

	private Thread retry_thread = null;
	/**
	 * Keys are brokerName@hostName strings, and add_for_retry skips any key found here; entries
	 * are only ever added.
	 */
	private HashMap ignore_map;
	/**
	 * Broker Retry List
	 */
	private HashMap map;

	/**
	 * Cluster publisher owning this list
	 */
	private BrokerClusterPublisher bcp;

	/**
	 * The sweeper thread starts before the constructor returns, so both maps are assigned first
	 * because run reads the map through size() right away; as a daemon it does not keep the JVM
	 * alive.
	 */
	public BrokerCPRetryBrokers( BrokerClusterPublisher bcp )
	{
		this.bcp = bcp;
		map = new HashMap();
		ignore_map = new HashMap();
		retry_thread = new Thread( this );
		retry_thread.setDaemon(true);
		retry_thread.setName( "RB" );
		retry_thread.start();
	}

	/**
	 * clean (destroy) the BrokerClusterPublisher Element and add to RBL
	 */
	public boolean clean_and_add ( BrokerCPElement be )
	{
		String key = be.getBrokerName();
		// Duplicate check: returns false and leaves the element and its connection untouched if
		// its name is already listed.
		if ( get( key ) != null )
		{
			BrokerCPUtil.printDebug( cname , " - " + be.getDisplayName() + " is already found on RBL" );
			return false;
		}
		BrokerCPThread bt = be.thread;
		if ( bt != null )
		{
			try
			{
				if ( bt.bc != null )
				{
					bt.bc.destroy();
					BrokerCPUtil.printDebug( cname ,
					" - " + bt.getDisplayName() + " destroyed" );
				}
				else
				{
					BrokerCPUtil.printDebug( cname ,
					" - " + bt.getDisplayName() + " is not connected" );
				}

				// signal stop to the broker thread
				bt.stop_broker_thread = true;

			}
			catch ( BrokerException ex )
			{
				BrokerCPUtil.printDebug( cname , 
				" - Could not delete client while removing  " + 
				bt.getDisplayName() + " from RBL" , ex ); 
			}
		}
		// Repeated outside the try so the stop flag is set even when destroy threw and the catch
		// ran.
		if ( bt != null ) bt.stop_broker_thread = true;
		// Detaching the thread means a later remove of this element finds no thread and destroys
		// nothing a second time.
		be.thread = null;
		BrokerCPUtil.printDebug( cname , 
		" - " + be.getDisplayName() + " is cleaned for add RBL" );
		add( be );
		synchronized( retry_thread )
		{
			BrokerCPUtil.printDebug( cname , " - waking up retryThread from sleep" );
			// The interrupt makes Thread.sleep in run throw InterruptedException, which is
			// swallowed, so a sweep starts at once.
			retry_thread.interrupt();
		}
		return true;
	}

	/**
	 * Puts nothing into the retry map itself: it only asks the publisher to mark the broker
	 * available and wakes the sweeper on success. A BrokerException is logged, not thrown.
	 */
	public void add_for_retry ( String brokerName , String hostName )
	{
		String key = brokerName + "@" + hostName;
		if ( ignore_map.get( key ) != null )
		{
			BrokerCPUtil.printDebug( cname , 
			" - newly joined broker is of pre-60 version, ignored: " +  brokerName + "@" + hostName );
			return;
		}

		BrokerCPUtil.printDebug( cname , 
		" - retrying newly joined broker " +  brokerName + "@" + hostName );

		// Same brokerName@hostName form as the ignore-list keys; a broker already on the retry
		// list is left to the sweeper.
		if ( get( key ) != null )
		{
			BrokerCPUtil.printDebug( cname , " - " + brokerName + "@" + hostName + " is already found on RBL" );
			return;
		}
		BrokerCPUtil.printDebug( cname , " - marking broker " + key + " available" );
		try
		{
			if ( bcp.markBrokerAvailable( brokerName , hostName ) )
			{
				BrokerCPUtil.printDebug( cname , 
				" - broker " + key + " successfully added to RBL" );
				synchronized( retry_thread )
				{
					BrokerCPUtil.printDebug( cname , 
					" - waking up retryThread from sleep" );
					retry_thread.interrupt();
				}
			}
			else	
			{
				BrokerCPUtil.printDebug( cname , 
				" - broker " + key + " add failed RBL" );
			}
		}
		catch ( BrokerException ex )
		{
			BrokerCPUtil.printDebug( cname , 
			" - Error in accessing broker " + key , ex );
		}
	}

	public void add_to_ignore_list ( String key )
	{
		BrokerCPUtil.printDebug( cname , " - Adding " + key + " to ignore list (pre-60 brokers)" );
		ignore_map.put ( key , key );
	}

	public void run()
	{
		while (!bcp.stop_thread)
		{

			if ( size() > 0 ) 
			{
				BrokerCPUtil.printDebug( cname , " - " + size() + " broker(s) found on RBL" );
				// Try to mark each broker on the retry list available again.
				BrokerCPElement[] be = getAll();
				if ( be != null && be.length > 0 )
				{
					for ( int i = 0 ; i < be.length ; i++ )
					{
						BrokerCPUtil.printDebug( cname , " - retrying " + be[i].getDisplayName() );
						// Elements with retry_count 6 or more are dropped without another attempt;
						// the count grows by one for each BrokerException caught below.
						if ( be[i].retry_count > 5 )
						{
							BrokerCPUtil.printDebug( cname , 
							" - " + be[i].getDisplayName() + " max retry exhausted; removing..." );
							remove( be[i].getBrokerName() );
						}
						else
						{
							try
							{
								// remove from the retry list
								remove( be[i].getBrokerName() );
								BrokerCPUtil.printDebug( cname ,  " - removed from RBL " + be[i].getDisplayName() + " to mark available RBL" );
								// The entry has already left the map before the attempt; the URL
								// is built from the element's name, host and port, and broker and
								// host are read back from it.
								BrokerURL brokerUrl = new BrokerURL( be[i].brokerName , be[i].brokerHost , String.valueOf( be[i].brokerPort ) );
								boolean ret = bcp.markBrokerAvailable( brokerUrl.getBroker() , brokerUrl.getBrokerHost() );
								if ( ret == false  )
								{
									BrokerCPUtil.printDebug( cname , 
									" - giving up...  broker " + be[i].getDisplayName() + "- attempt " + be[i].retry_count );
								}
								else
								{
									BrokerCPUtil.printDebug( cname , 
									" - broker " + be[i].getDisplayName() + " is reconnected; removing..." );
									// The entry was removed above, so this call finds nothing and
									// returns false.
									remove( be[i].getBrokerName() );
								}
							}
							catch ( BrokerException ex )
							{
								BrokerCPUtil.printDebug( cname , 
								" - error in accessing to  broker " + be[i].getDisplayName() + "- attempt " + be[i].retry_count );
								be[i].retry_count++;
							}
						}
					}
				}
			}
			try
			{
				// Fixed 5000 ms pause between sweeps; an interrupt ends it early and the empty
				// catch ignores it.
				Thread.sleep( 5000 );
			}
			catch ( InterruptedException ex )
			{
			}
			BrokerCPUtil.printDebug( cname , " - Hmm.. just woke up to retry brokers on RBL" );
		}
		BrokerCPUtil.printDebug( cname , " - Hmm.. stop_thread issued on RBL" );
	}

	public synchronized Object get( String key )
	{
		return map.get( key );
	}

	/**
	 * Destroys the element's client if it has a thread, flags that thread to stop, wakes waiters
	 * on the publisher's jobLock, then deletes the entry. Only the map removal holds this object's
	 * lock, so destroy and notify run outside it.
	 */
	public boolean remove( String key )
	{
		BrokerCPElement be = ( BrokerCPElement ) get( key );
		if ( be == null ) return false;

		BrokerCPThread bt = be.thread;
		if ( bt != null )
		{
			try
			{
				if ( bt.bc != null )
				{
					bt.bc.destroy();
					BrokerCPUtil.printDebug( cname ,
					" - " + bt.getDisplayName() + " destroyed" );
				}
				else
				{
					BrokerCPUtil.printDebug( cname ,
					" - " + bt.getDisplayName() + " is not connected" );
				}

				// signal stop to the broker thread
				bt.stop_broker_thread = true;

			}
			catch ( BrokerException ex )
			{
				BrokerCPUtil.printDebug( cname , 
				" - Could not delete client while removing  " + 
				bt.getDisplayName() + " from RBL" , ex ); 
			}
		}

		synchronized( bcp.jobLock  )
		{
			bcp.jobLock.notifyAll();
		}
		synchronized( this ) { map.remove( key ); }
		BrokerCPUtil.printDebug( cname , " - removed " + key + " from RBL" );
		return true;
	}

	/**
	 * Call to add a broker element
	 */
	public synchronized boolean add ( BrokerCPElement be )
	{

		String key = be.getBrokerName();
		// containsKey keeps an existing entry from being overwritten; the caller gets false
		// instead.
		if ( map.containsKey( key ) )
		{
			BrokerCPUtil.printDebug( cname ,
			" - " + be.getDisplayName() + " is already found on " + 
			"the RBL" );
			return false;
		}

		map.put( key , be );
		BrokerCPUtil.printDebug( cname ,
		" - " + be.getDisplayName() + " added to RBL" );
		return true;
	}

	public synchronized int size()
	{
		return map.size();
	}

	public synchronized BrokerCPElement[] getAll()
	{
		// The array is sized inside the lock, so toArray fills it exactly; run iterates this
		// snapshot while other threads change the map.
		BrokerCPElement[] dummy = new BrokerCPElement[ map.size() ];
		return ( BrokerCPElement[] ) map.values().toArray( dummy );
	}

	String isFound( String brokerName )
	{
		BrokerCPElement be[] = getAll();
		if ( be == null || be.length == 0 ) return null;

		for ( int i = 0 ; i < be.length ; i++ )
		{
			// Only elements that still have a thread can match, so elements queued by
			// clean_and_add, whose thread is set to null, never match; the map key is returned.
			if ( be[i].thread != null && ( be[i].thread.getBrokerName().equals( brokerName ) ||
				 be[i].thread.getDisplayName().equals( brokerName ) ) )
			{
				return be[i].getBrokerName();
			}
		}
		return null;
	}

}
