/*
 * Holds the pool of broker elements a cluster publisher can send through, keyed by broker name,
 * and picks one for each job. findFirstValidBroker first asks the publisher's selection callback,
 * if one is set, passing BrokerInfo copies of the pool. An index out of range or a key not in the
 * pool falls back to round robin over a snapshot. Both paths share last_thread. remove tears down
 * an element's connection, wakes jobLock waiters and sets the publisher's connect state for the
 * key to 1. No method here takes a lock on the map.
 */
package COM.velderia.api.client;

import java.util.HashMap;

class BrokerCPValidBrokers
{

	/**
	 * Tag passed to every debug print of this class.
	 */
	String cname = "BVL";

	/**
	 * Valid broker list
	 */
	private HashMap map;

	/**
	 * Cluster publisher owning this list
	 */
	private BrokerClusterPublisher bcp;

	/** index of the last selected broker */
	private int last_thread = -1;

	public BrokerCPValidBrokers( BrokerClusterPublisher bcp )
	{
		this.bcp = bcp;
		map = new HashMap();
	}

	BrokerCPElement get( String key )
	{
		return ( BrokerCPElement ) map.get( key );
	}

	/**
	 * Unlike the retry list, the stop flag is also set inside the catch, so a failed destroy still
	 * stops the thread.
	 */
	boolean remove( String key )
	{
		BrokerCPElement be = ( BrokerCPElement ) map.get( key );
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
				" - Could not delete client while removing " + 
				bt.getDisplayName() , ex ); 
				// signal stop to the broker thread
				bt.stop_broker_thread = true;
			}
		}

		// wake up anyone waiting on the job lock
		synchronized( bcp.jobLock  )
		{
			bcp.jobLock.notifyAll();
		}
		// The entry is deleted after waiters are woken, then the publisher records state 1 for
		// that key.
		map.remove( key );
		bcp.setConnectState( key , 1 );
		BrokerCPUtil.printDebug( cname , " - removed " + key + " from pool" );
		return true;
	}

	/**
	 * Call to add a broker element
	 */
	boolean add ( BrokerCPElement be )
	{

		String key = be.getBrokerName();
		// Duplicate names are refused with false and the existing element stays.
		if ( map.containsKey( key ) )
		{
			BrokerCPUtil.printDebug( cname ,
			" - " + be.getDisplayName() + " is already found on " + 
			"the broker list" );
			return false;
		}

		map.put( key , be );
		BrokerCPUtil.printDebug( cname ,
		" - " + be.getDisplayName() + " added to broker list" );
		return true;
	}

	int size()
	{
		return map.size();
	}

	/**
	 * Pick a broker for the job: the selection callback if set, otherwise
	 * round robin. Returns null if the chosen broker is not available.
	 */
	String findFirstValidBroker( BrokerCPJob job ) throws BrokerException
	{
		// Both callback fields are read from the publisher on every call, so a callback set later
		// takes effect on the next job.
		BrokerCPSelectionCallback sb_obj = bcp.sel_cb_obj;
		Object sb_data = bcp.sel_cb_data;
		if ( sb_obj != null )
		{
			BrokerInfo[] bi = getAllAsBrokerInfo();
			// An empty pool throws code 9709 with minor 1751 before the callback is ever called.
			if ( bi == null || bi.length == 0 )
			{
				BrokerCPUtil.printDebug( cname , " DISASTER NO BROKERS AVAILABLE" );
				throw
				new BrokerClusterPublisherException( 9709 , 1751 ); 
			}
			int index ;
			// job.multi decides the cast: args are passed as a BrokerEvent[] batch or as one
			// BrokerEvent.
			if ( job.multi )
			{
				index = sb_obj.chooseClusterClient( bcp , 
				( BrokerEvent[] ) job.args , bi, sb_data ); 
			}
			else
			{
				index = sb_obj.chooseClusterClient( bcp , 
				( BrokerEvent ) job.args , bi, sb_data ); 
			}

			BrokerCPUtil.printDebug( cname , " - sel cb with " + 
			bi.length + " client connections chose index: " + index  );
			// With 3 entries an index of 2 is accepted; -1 or 3 skip to the round-robin path
			// below.
			if ( index >= 0 && index < bi.length )
			{
				last_thread = index;

				// The key is rebuilt as name@host to look up the pool entry; if none is found,
				// selection falls back to round robin.
				String key = bi[last_thread].broker_name + "@" +
				bi[last_thread].broker_host;
				BrokerCPUtil.printDebug( cname , " - chosen clien on " + key );
				BrokerCPElement be = get( key );
				if ( be != null )
				{
					BrokerCPUtil.printDebug( cname , 
					" - (" + 
					last_thread + 
					"/" + bi.length + ") " + 
					" idle(" + be.idle + ") " +
					" avail(" + be.thread.isAvailable + ") " +
					be.thread.getName() + "(" + be.thread.getDisplayName() + ")" );

					// A chosen but unavailable broker yields null here instead of falling back.
					if ( !be.thread.isAvailable ) return null;
					return key;
				}
			}
			BrokerCPUtil.printDebug( cname , 
			" - falling back to default selection policy" );
		}

		// Snapshot in HashMap values() order, so round-robin order follows that order at the time
		// of each call.
		BrokerCPElement[] be = getAll();
		if ( be == null || be.length == 0 )
		{
			BrokerCPUtil.printDebug( cname , " DISASTER NO BROKERS AVAILABLE" );
			throw
			new BrokerClusterPublisherException( 9710 , 1751 ); 
		}

		// Operations 3, 6 and 9 scan for a broker this job has not used yet; any other operation
		// takes just the next slot.
		if ( job.operation == 3 ||
			 job.operation == 6 ||
			 job.operation == 9
		 )
		{
			// rotate through the brokers, skipping those already used by this job
			last_thread = ( last_thread + 1 ) % be.length;
			// Example: 3 entries and last_thread 0 start the scan at 1 and try 1, 2 and 0,
			// stopping on the return to 1. usedBrokers is a string of "name#" entries matched with
			// indexOf.
			int i = last_thread;
			do
			{
				BrokerCPThread t = be[i].thread;
				BrokerCPUtil.printDebug( cname , "trying " + t.getName() + "/" + t.getDisplayName() + " with " + job.usedBrokers );
				// check if this broker has been picked for this job before
				if ( job.usedBrokers.indexOf ( t.getName() + "#" ) < 0 && t.isAvailable )
				{
					BrokerCPUtil.printDebug( cname , 
					" - (" + 
					i + 
					"/" + be.length + ") " + 
					" idle(" + be[i].idle + ") " +
					" avail(" + be[i].thread.isAvailable + ") " +
					be[i].thread.getName() + "(" + be[i].thread.getDisplayName() + ")" );
					// we found a useable broker
					job.usedBrokers += t.getName() + "#";
					// The thread name was appended above, so a later call for the same job skips
					// this broker.
					return be[i].thread.getBrokerName();
				}
				BrokerCPUtil.printDebug( cname , " - client " + t.getDisplayName() + " is used; trying next.." );
				i = ( i + 1 ) % be.length;
				
			} while ( i != last_thread );
			BrokerCPUtil.printDebug( cname , " - all the brokers have been tried.. giving up!" );
			return null;
		}
		else
		{
			// From the initial -1 the first pick is slot 0; the modulo uses the current snapshot
			// length, so the index stays in range if the pool shrank.
			last_thread = ( last_thread + 1 ) % be.length;

			BrokerCPUtil.printDebug( cname , 
			" - (" + 
			last_thread + 
			"/" + be.length + ") " + 
			" idle(" + be[last_thread].idle + ") " +
			" avail(" + be[last_thread].thread.isAvailable + ") " +
			be[last_thread].thread.getName() + "(" + be[last_thread].thread.getDisplayName() + ")" );

			if ( be[last_thread].thread.isAvailable ) 
			{
				return be[last_thread].thread.getBrokerName();
			}
			// No other slot is tried; null means the slot in turn was unavailable.
			return null;
		}
	}

	/**
	 * Returns the first element, in values() order, whose thread is missing or available. An empty
	 * pool throws 9711 and no match throws 9712; last_thread is not touched.
	 */
	String findNextValidBroker() throws BrokerException
	{
		BrokerCPElement[] be = getAll();
		if ( be == null || be.length == 0 )
		{
			BrokerCPUtil.printDebug( cname , " DISASTER NO BROKERS AVAILABLE" );
			throw
			new BrokerClusterPublisherException( 9711 , 1751 ); 
		}

		int i = 0;
		while ( i < be.length )
		{
			BrokerCPUtil.printDebug( cname , 
					" - " + be[i].getDisplayName() + " - " + 
					i + " : " + " idle(" + be[i].idle + 
					") avail (" + ( be[i].thread == null ? 
					"UNKNOWN" : ( "" + be[i].thread.isAvailable ) )
					+ ")" );
			if ( be[i].thread == null || be[i].thread.isAvailable )
			{
				// no thread yet: its state is unknown, use the element's own name
				if ( be[i].thread == null ) return be[i].getBrokerName();
				BrokerCPUtil.printDebug( cname , " - first idle and available broker " + be[i].thread.getName() + "(" + be[i].thread.getDisplayName() + ")" );
				return be[i].thread.getBrokerName();
			}
			i++;
		}
		BrokerCPUtil.printDebug( cname , " - Could not locate any idle thread" );
		throw
		new BrokerClusterPublisherException( 9712 , 1751 );
	}

	// Matches either the broker name or the display name
	String isFound( String brokerName )
	{
		BrokerCPElement be[] = getAll();
		if ( be == null || be.length == 0 ) return null;

		for ( int i = 0 ; i < be.length ; i++ )
		{
			// Elements without a thread are matched on their own names instead of the thread's.
			if ( be[i].thread == null ?
				 ( be[i].getBrokerName().equals( brokerName ) ||
				   be[i].getDisplayName().equals( brokerName ) ) :
				 ( be[i].thread.getBrokerName().equals( brokerName ) ||
				   be[i].thread.getDisplayName().equals( brokerName ) ) )
			{
				return be[i].getBrokerName();
			}
		}
		return null;
	}

	/**
	 * Get all the element in this broker list
	 */
	BrokerCPElement[] getAll()
	{
		BrokerCPElement[] dummy = new BrokerCPElement[ map.size() ];
		return ( BrokerCPElement[] ) map.values().toArray( dummy );
	}

	/**
	 * Get all the elements in this broker list as BrokerInfo, or null if empty
	 */
	BrokerInfo[] getAllAsBrokerInfo()
	{
		BrokerCPElement[] dummy = new BrokerCPElement[ map.size() ];
		// The array is sized to the map, so toArray fills it in place; dummy is never null, so an
		// empty map reaches the length check and returns null.
		map.values().toArray( dummy );
		if ( dummy == null || dummy.length == 0 ) return null;

		BrokerInfo[] bi = new BrokerInfo[  dummy.length ];
		for ( int i = 0 ; i < dummy.length ; i++ )
		{
			// Order matches the array, so an index chosen by the callback points to the same
			// element here.
			bi[i] = dummy[i].getAsBrokerInfo();
		}
		return bi;
	}
}
