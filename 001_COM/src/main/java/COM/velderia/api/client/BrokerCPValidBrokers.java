package COM.velderia.api.client;

import java.util.HashMap;

/**
 * Create valid brokers list from the list of jobs. 
 * This is encapsulated to simplify the code for overriding the
 * Broker selection callback.
 */

class BrokerCPValidBrokers
{
  // debugging
  String cname = "BVL";

  // instance data
  private HashMap map;
  private BrokerClusterPublisher bcp;
  // this obj has access to the last thread utilized..
  private int last_thread = -1;

  /**
   * Map keys are name@host:port as built by getBrokerName.
   */
  public BrokerCPValidBrokers( BrokerClusterPublisher bcp )
  {
	  this.bcp = bcp;
	  map = new HashMap();
  }

  /**
   * Get element
   */
  BrokerCPElement get( String key )
  {
	  return (BrokerCPElement) map.get( key );
  }

  /**
   * Remove element
   */
  boolean remove( String key )
  {
	  // Returns false and notifies no one when the key is absent.
	  BrokerCPElement be = (BrokerCPElement) map.get( key );
	  if( be == null ) return false;
	  BrokerCPThread bt = be.thread;
	  if(bt != null) {
		  try {
			  if (bt.bc != null) {
				  bt.bc.destroy();
				  BrokerCPUtil.printDebug(cname, " - "+bt.getDisplayName() + 
						  " destroyed");
			  } else {
				  BrokerCPUtil.printDebug(cname, " - "+bt.getDisplayName() + 
						  " is not connected");
			  }
			  // Set whether or not destroy throws, before the notify below, so that a woken thread
			  // sees it and exits.
			  bt.stop_broker_thread = true;
		  } catch( BrokerException ex ) {
			  BrokerCPUtil.printDebug(cname, 
					  " - Could not delete client while removing "+
					  bt.getDisplayName(),
					  ex);
			  bt.stop_broker_thread = true;
		  }
	  }
	  
	  // notify all job waiting threads
	  synchronized( bcp.jobLock ) { 
		  // Wakes every thread waiting on jobLock, not only the one being removed. The others find
		  // no job and wait again.
		  bcp.jobLock.notifyAll(); 
	  }
	  
	  map.remove( key );
	  
	  bcp.setConnectState(key, 1 );
	   BrokerCPUtil.printDebug(cname, " - removed "+key+" from pool");
	  
	  return true;
  }

  // No connection attempts are made at this point.

  boolean add( BrokerCPElement be )
  {
	  String key = be.getBrokerName();

	  // Duplicates are rejected, never overwritten.
	  if( map.containsKey( key )) 
	  {
		  BrokerCPUtil.printDebug(cname, 
				  " - "+be.getDisplayName() + " is already found on "+
				  "the broker list");
		  return false;
	  }

	  map.put( key, be );
	  BrokerCPUtil.printDebug(cname, " - "+be.getDisplayName() + " added to broker list");

	  return true;
  }

  int size() { return map.size(); }

  /**
   * Gets the next broker from the list
   */
  String findFirstValidBroker(BrokerCPJob job) throws BrokerException
  {
	  // if there is a selection callback use it to choose the broker
	  BrokerCPSelectionCallback sb_obj = bcp.sel_cb_obj;
	  Object sb_data = bcp.sel_cb_data;
	  if( sb_obj != null )
	  {
		  // Broker Call back helps to choose a broker to publish
		  BrokerInfo[] bi = getAllAsBrokerInfo();
		  // The callback path requires at least one broker. Otherwise it throws before the
		  // callback is called.
		  if( bi == null || bi.length == 0 )
		  {
		      BrokerCPUtil.printDebug(cname, " DISASTER NO BROKERS AVAILABLE");
			  throw new BrokerClusterPublisherException(
					  9709, 1751
					  );
		  }

		  int index;
		  if (job.multi) index = sb_obj.chooseClusterClient(bcp, 
				  (BrokerEvent[])job.args, bi, sb_data);
		  else index = sb_obj.chooseClusterClient(bcp, 
				  (BrokerEvent)job.args, bi, sb_data);

		  BrokerCPUtil.printDebug(cname, " - sel cb with "+bi.length+" client connections "+
				  "chose index: "+index);

		  // invalid callback return; use default values
		  if( index >= 0 && index < bi.length ) 
		  {
			  // Locate the thread based on broker info..
			  last_thread = index;
			  String key = bi[last_thread].broker_name +"@"+bi[last_thread].broker_host;
			   BrokerCPUtil.printDebug(cname, " - chosen clien on "+key);
			  BrokerCPElement _bce = get( key );
			  if( _bce != null )
			  {
				  BrokerCPUtil.printDebug(cname, " - ("+last_thread+"/"+bi.length+
						  ") "+
						  " idle("+_bce.idle+
						  ") "+
						  " avail("+_bce.thread.isAvailable+
						  ") "+ _bce.thread.getName() + "("+
						_bce.thread.getDisplayName()+")");
				  if( !_bce.thread.isAvailable )
				  return null;
				return key;
			  }
		  }
		  BrokerCPUtil.printDebug(cname, 
				  " - falling back to default selection policy");
	  }
	  // HashMap order is unspecified, so the rotation order can change whenever the map changes.
	  BrokerCPElement be[] = getAll();
	  if( be == null || be.length == 0 )
	  {
		  BrokerCPUtil.printDebug(cname, " DISASTER NO BROKERS AVAILABLE");
		  throw new BrokerClusterPublisherException(
				  9710,
				  1751
				  );
	  }

	  // last_thread is available here .. find next valid broker
	  boolean multiFail =
		  job.operation == 3 ||
		  job.operation == 6 ||
		  job.operation == 9;

	  if( !multiFail ) 
	  {
		  // Round robin: starting from -1 the first pick is 0, and with 3 brokers the pick after 2
		  // is 0. An unavailable pick returns null without trying another broker.
		  last_thread = (last_thread + 1) % be.length;
		  BrokerCPUtil.printDebug(cname, " - ("+last_thread+"/"+be.length+
				  ") "+
				  " idle("+be[last_thread].idle+
				  ") "+
				  " avail("+be[last_thread].thread.isAvailable+
				  ") "+ be[last_thread].thread.getName()+"("+
				be[last_thread].thread.getDisplayName()+")");
		  if( !be[last_thread].thread.isAvailable )
        		return null;
		  return be[last_thread].thread.getBrokerName(); // send back the name@host:port
	  } 
	  else
	  {
		  // For these operations it scans for a broker not yet in job.usedBrokers and available,
		  // so repeated calls for one job move on to different brokers.
		  last_thread = (last_thread + 1) % be.length;
		  int index=last_thread;
		  do
		  {
			  BrokerCPUtil.printDebug(cname, "trying "+be[index].thread.getName()+"/"+be[index].thread.getDisplayName()+
				  " with "+job.usedBrokers);
			  // Thread names are stored with a '#' terminator, so "T1#" cannot match inside
			  // "T11#".
			  if( job.usedBrokers.indexOf( be[ index ].thread.getName()+"#" ) >= 0 ||
			    !be[index].thread.isAvailable )
			  {
				  BrokerCPUtil.printDebug(cname, " - client "+
					 be[index].thread.getDisplayName()+" is used; trying next..");
					index = (index+1) % be.length;
				  // Back at the starting index means every element was checked once. The loop then
				  // ends and null is returned.
				  if (index == last_thread)
				  {
				  	// every broker has been tried; give up so to not go into infinite loop
				  	BrokerCPUtil.printDebug(cname, 
						" - all the brokers have been tried.. giving up!");
				  	break;
				  }
				  continue;
			  }
			  else
			  {
			    BrokerCPUtil.printDebug(cname, " - ("+index+"/"+be.length+
			  		") "+
			  		" idle("+be[index].idle+
			  		") "+
			  		" avail("+be[index].thread.isAvailable+
			  		") "+ be[index].thread.getName()+"("+
			  		be[index].thread.getDisplayName()+")");
			  		// selected element is unused and available
			  		job.usedBrokers += be[ index ].thread.getName()+"#";
        	  				return be[ index ].thread.getBrokerName();
			  }
		  } while(true);
	  }
	  return null;
  }

  /**
   * Gets the first broker which is available
   */
  String findNextValidBroker() throws BrokerException
  {
	  // Returns the first available broker in map order and throws if there is none.
	  BrokerCPElement be[] = getAll();
	  if( be == null || be.length == 0 )
	  {
		  BrokerCPUtil.printDebug(cname, " DISASTER NO BROKERS AVAILABLE");
		  throw new BrokerClusterPublisherException(
				  9711,
				  1751
				  );
	  }

	  for( int i = 0; i < be.length; i++ )
	  {
	      BrokerCPUtil.printDebug(cname, " - "+be[i].getDisplayName()+" - "+i+" : "+
			  " idle("+be[i].idle+")"+
			  " avail ("+((be[i].thread == null)?"UNKNOWN":be[i].thread.isAvailable+"")+
			  ")");
		  // selected element is available
		  if( be[i].thread == null || be[i].thread.isAvailable ) 
		  {
	           	BrokerCPUtil.printDebug(cname, " - first idle and available broker "+
			  ((be[i].thread == null)?be[i].getDisplayName():
			  be[ i ].thread.getName()+"("+be[i].thread.getDisplayName()+")"));
      			return (be[i].thread == null)?be[i].getBrokerName():be[ i ].thread.getBrokerName();
		  }
	  }

	  BrokerCPUtil.printDebug(cname, " - Could not locate any idle thread");
	  throw new BrokerClusterPublisherException(
			  9712,
			  1751
			  );
  }

  /**
   * Gets the handle to the element found for specified id 
   */
  String isFound( String brokerName )
  {
	  // Matches either the full name@host:port or the short display name, and returns the map key.
	  BrokerCPElement be[] = getAll();
	  if( be == null || be.length == 0 )
		  return null;

	  for( int i = 0; i < be.length; i++ ) 
  		if( be[i].thread == null ?
  				( be[i].getBrokerName().equals( brokerName ) ||
  				  be[i].getDisplayName().equals( brokerName )) :
  				( be[i].thread.getBrokerName().equals( brokerName ) ||
  				  be[i].thread.getDisplayName().equals( brokerName )))
        		return be[i].getBrokerName();

	  return null;
  }

  /**
   * Gets all the broker elements as BrokerCPElement[] from the list 
   */
  BrokerCPElement[] getAll()
  {
	  // The result is a snapshot array, so later map changes do not alter it.
	  BrokerCPElement[] dummy = new BrokerCPElement[ map.size() ];
	  return (BrokerCPElement[])map.values().toArray( dummy );
  }

  /** 
   * Get all brokers as broker info (only struct needed by function)
   */ 
  BrokerInfo[] getAllAsBrokerInfo()
  {
	  BrokerCPElement[] dummy = new BrokerCPElement[ map.size() ];
	  dummy = (BrokerCPElement[])map.values().toArray( dummy );
	  // Returns null rather than an empty array. findFirstValidBroker checks for both.
	  if( dummy == null || dummy.length == 0 )
		  return null;
	  BrokerInfo bi[] = new BrokerInfo[ dummy.length ];
	  for( int i=0; i < dummy.length; i++ )
		  bi[i] = dummy[ i ].getAsBrokerInfo();
	  return bi;
  }
}
