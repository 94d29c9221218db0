package COM.velderia.api.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * The BrokerClusterPublisher class represents a Broker Cluster Publisher client.
 * A Cluster Publisher is a publish-only client made of one Broker client for
 * each broker of a single Broker Territory. The territory is found through the
 * broker given at creation, on which a monitor client is anchored.
 * <p>
 * Publish and deliver jobs are handed to the threads of the brokers in the
 * broker list. A job that fails on one broker is resubmitted to another one.
 * The cluster monitor watches the territory for brokers that join or leave it.
 * <p>
 * A BrokerCPConnectionCallback may be registered to be told about connection
 * state changes, and brokers may be excluded or included by name.
 */

public class BrokerClusterPublisher {
	/* Constants for job types */
	static final int SINGLE_PUBLISH = 1;
	static final int MULTI_PUBLISH = 2;
	static final int SINGLE_PUBLISH_AND_WAIT = 3;
	
	static final int SINGLE_DELIVER = 4;
	static final int MULTI_DELIVER = 5;
	static final int SINGLE_DELIVER_AND_WAIT = 6;
	
	static final int SINGLE_PUBLISH_LOCAL = 7;
	static final int MULTI_PUBLISH_LOCAL = 8;
	static final int SINGLE_PUBLISH_LOCAL_AND_WAIT = 9;

	/* Broker Connection Event Constants */
	static final int BROKER_JOINED = 1;
	/**
	 * The connection event values are single bits, tested with & against the changeFlags field of
	 * a territory change event.
	 */
	static final int BROKER_LEFT = 2;
	static final int BROKER_LOCAL = 4;
	
	/* other constants */
	static final int CREATE_NEW = 1;
	static final int NEW_OR_RECONNECT = 2;
	static final int RECONNECT = 3;
	
	/**
	 * Upper bound on events read per getEvents() call while collecting replies.
	 */
	static final int MAX_NEVENTS = 300;
	/**
	 * Number of broker lookups resubmitJob() makes, one second apart.
	 */
	static final int MAX_RETRY_COUNT = 3;
	static final int MAX_NRETRY = 5;
	static final int MAX_NTIMEOUT = 3;
	
	static final String terrChange = "Broker::Activity::TerritoryChange";
	static final String monClientGroup = "eventLog";
	
	private String host_name;
	private String terr_name;
	private String broker;
	private String id;
	private String group;
	private String app;
	private int conn_mode;
	
	boolean connected = false;
	
	private BrokerClusterPublisher thisClient = null;
	private ClusterMonitor monitor = null;
	private BrokerClient monitorClient = null;
	private BrokerConnectionDescriptor descriptor = null;
	private BrokerConnectionDescriptor mdescriptor = null;
	
	BrokerCPValidBrokers validBrokers;
	private BrokerCPRetryBrokers retryBrokers;
	
	Object jobLock = new Object();
	/**
	 * Field initializer: building any instance starts the PendingJobs thread, even through the
	 * no-argument constructor. That thread runs until stop_thread is set.
	 */
	PendingJobs pendingJobs = new PendingJobs(this);

	/**
	 * Read by the monitor and PendingJobs loops. Once set by cleanup(), disconnect() or destroy(),
	 * nothing in this class clears it.
	 */
	boolean stop_thread = false;
	private boolean stop_monitor_thread = false;

	private BrokerCPConnectionCallback conn_cb_obj = null;
	private Object conn_cb_data = null;
	
	BrokerCPSelectionCallback sel_cb_obj = null;
	Object sel_cb_data = null;
	
	/**
	 * Maps the broker name (the part before '@') to the list key it had when excluded. Two brokers
	 * with the same name on different hosts therefore share one entry.
	 */
	private HashMap excludeBrokers = new HashMap();

	/* 
	 * Used for Stats 
	 */
	long createTime = 0;
	int numClients = 0;
	int numExcludedBrokers = 0;
	int numEventsPublished = 0;
	long lastEventPublishTime = 0;
	int numEventsDelivered = 0;
	long lastEventDeliverTime = 0;
	int numEventsReceived = 0;
	long lastEventReceiveTime = 0;
	String lastActivityOn = null;
	
	String lastUsed = "";
    private String cname = "BCC";
    private int last_exid_used = 9702;
    
	/**
	 * Keeps a monitor client subscribed to territory change events on one broker of the territory.
	 * isAnchored tells whether that client is usable; run() rebuilds it on another valid broker
	 * when it is not.
	 */
	private static class ClusterMonitor extends Thread {
		
	    private String cname;
	    private boolean isAnchored;
	    private String monitor_host;
	    private String monitor_broker;
		private String monitor_terr;
	    private BrokerConnectionDescriptor descriptor;
	    private boolean shut_or_switch;
	    
		private BrokerInfo[] bi;
		
		private final BrokerClusterPublisher publisher;
		
		public ClusterMonitor(BrokerClusterPublisher publisher, String brokerHost, String brokerName, 
					BrokerConnectionDescriptor desc) 
			throws BrokerException {
						
			this.publisher = publisher;
			
			this.cname = "BCM";
			this.isAnchored = false;
			this.monitor_host = null;
			this.monitor_broker = null;
			this.monitor_terr = null;
			this.descriptor = null;
			this.shut_or_switch = false;
			
			this.bi = null;

		    try {
				/* 
				 * Creating a monitorClient and keeping its settings internally. 
				 */
			    publisher.monitorClient = BrokerClient.newOrReconnect(brokerHost,
			    	brokerName, 
			    	"CPM-" + publisher.id, monClientGroup, 
			    	"ClusterPublisher Monitor", desc);

			    this.monitor_host = brokerHost;
			    // the name of the broker connected to, also when brokerName is null (the default one)
			    this.monitor_broker = publisher.monitorClient.getBrokerName();
			    this.descriptor = desc;
			    
			    // Brokers below version 3 are refused. The catch below destroys the client and
			    // rethrows, so creation fails.
			    if(publisher.monitorClient.getBrokerVersionNumber() < 3) {
			    	throw new BrokerClusterPublisherException(9713, 1754);
				}
					
				/*
			     * Getting territory name of monitorClient. If monitorClient 
			     * was started out of territory or on the wrong broker then
			     * one cannot get territory name for this client.
			     */
				monitor_terr = publisher.monitorClient.getTerritoryName();
										
				// A null territory leaves the monitor unanchored, and initClient() then throws
				// BrokerNotInTerritoryException.
				if(monitor_terr == null) {
					BrokerCPUtil.printDebug(cname, 
											" - monitorClient on wrong broker or not in territory");
					isAnchored = false;
					publisher.monitorClient.destroy();
					publisher.monitorClient = null;
				}
				else {
				    /*
				     * Successfully creating monitorClient on the given broker.
				     */
				    bi = publisher.monitorClient.getTerritoryBrokers();
				}
		    }
			catch (BrokerClusterPublisherException e) {
				BrokerCPUtil.printDebug(cname, " - create monitorClient failed ", e);
				if(publisher.monitorClient != null) {
					try{
						publisher.monitorClient.destroy();
					}
					catch(BrokerException d){
				    }
				}
				publisher.monitorClient = null;
				throw e;
			}
			catch(BrokerClientContentionException e) {
				BrokerCPUtil.printDebug(cname, " - create monitorClient failed (client exists)",e);
				throw e;
			}
			catch (BrokerException e) {
				BrokerCPUtil.printDebug(cname, " - create monitorClient failed ", e);
				if(publisher.monitorClient != null) {
					try{
						publisher.monitorClient.destroy();
					}
					catch(BrokerException d){
					}
				}
				publisher.monitorClient = null;
		    }
						
		    try {
		    	if (publisher.monitorClient != null) {
		    		BrokerCPUtil.printDebug(cname, 
									" - created " + 
									this.monitor_broker + 
									"@" + 
									this.monitor_host);

				    // The monitor counts as anchored only after this subscription succeeds. If it
				    // fails, the client is destroyed.
				    publisher.monitorClient.newSubscription(terrChange, "{hint: LocalOnly = true}");
				    BrokerCPUtil.printDebug(cname, 
											" - subscriptions for terrChange created" + 
											this.getMonitorName());
				    isAnchored = true;
	    		}
     		}
		    catch(BrokerException e) {
		     	BrokerCPUtil.printDebug(cname, " - create monitorClient failed ", e);
		     	try{
					publisher.monitorClient.destroy();
		    	}
		     	catch(BrokerException d){
		     	}
		    	publisher.monitorClient = null;
		    }

			// The run loop starts only when anchored. An unanchored monitor makes initClient()
			// fail, so no monitor thread is left running for a failed setup.
			if (isAnchored) {
				setDaemon(true);
				Thread t = new Thread(this);
				t.setName("CM");
				t.start();
				
				BrokerCPUtil.printDebug(cname,
										" - Cluster monitor is anchored!!");
			}
			else {
				
				BrokerCPUtil.printDebug(cname,
													" - Cluster monitor is not anchored!!");
			}
		}
		
		public BrokerInfo[] getBrokersInTerritory() {
			
			if(!isAnchored) {
				BrokerCPUtil.printDebug(cname,
										" - Cluster monitor is not anchored!!");
				return null;
			}
			else {
				return bi;
			}
		}
		
		public String getTerritoryName() {
			
			if (!isAnchored) {
				BrokerCPUtil.printDebug(cname,
										" - Cluster monitor is not anchored!!");
				return null;
			}
			else {
				return monitor_terr;
			}
		}
		
		public void run() {
			BrokerEvent te = null;
			while (!publisher.stop_thread && !publisher.stop_monitor_thread) {
				if (!isAnchored) {
					BrokerCPUtil.printDebug(cname,
											" - creating new monitorClient");

					// While unanchored, a new monitor is tried on the next valid broker, every
					// five seconds until one works or a stop flag is set.
					publisher.monitorClient = createNewMonitor();
					if(publisher.monitorClient == null) { 
						isAnchored = false;
						
						try {
							sleep(5000);
						}
						catch (InterruptedException ex) {
						}
						
						BrokerCPUtil.printDebug(cname, 
												" - new monitor creation failed.. retrying");
						continue;
					}
					BrokerCPUtil.printDebug(cname,
											" - new monitor started on " + 
											this.getMonitorName());
					isAnchored = true;
				}

				try {

					BrokerCPUtil.printDebug(cname,
											" - Requesting for TerritoryChanges");
					
					// Blocks up to ten seconds, so a stop flag is seen within about that time. A
					// timeout is just an empty poll.
					te = publisher.monitorClient.getEvent(10000);
                                                         
                    String terrName = te.getStringField("territoryName");
					String brokerName = te.getStringField("brokerName");
					String hostName = te.getStringField("hostName");
					int changeFlags = te.getIntegerField("changeFlags");
					
					BrokerCPUtil.printDebug(cname,
											" - TerritoryChange detected:\n\tTerritory Name: " + 
											terrName + 
											"\n\tBroker Name: " + brokerName + 
											"\n\tHost Name: " + hostName + 
											"\n\tChange: " + changeFlags);
					
					/* Broker joins the territory which monitorClient is in.*/
					
					if((changeFlags & BROKER_JOINED) != 0) {
						
						String key = brokerName + "@" + hostName;

                        if(key.indexOf(":") < 0) {             
                        	
                            key += ":" + BrokerClient.default_port; 
                        }
						
                        // Excluded brokers are matched by name only and are not queued for retry.
                        // A host without a port gets ":6849", as the list keys do.
                        if(publisher.excludeBrokers.get(brokerName) == null) {
                        	
                            publisher.retryBrokers.add_for_retry(brokerName, hostName 
                            						+ (hostName.indexOf(":") < 0 ? ":" + BrokerClient.default_port : ""));
                        }
					}
					
					/* Broker leaves the territory which monitorClient is in.*/
					
					else if((changeFlags & BROKER_LEFT) != 0) {

						bi = publisher.monitorClient.getTerritoryBrokers();
					}
				}
				catch (BrokerException e) {
					
					if(e instanceof BrokerTimeoutException) {
						/* No territory change yet; poll again. */
					}
					else if (e instanceof BrokerInvalidClientException ||
							e instanceof BrokerFailureException ||
							e instanceof BrokerProtocolException ||
							e instanceof BrokerCommFailureException ||
							e instanceof BrokerConnectionClosedException) {
						/*
				    	 * monitorClient own connection is lost.
				    	 */
						BrokerCPUtil.printDebug(cname,
												" - Monitor " + 
												this.getMonitorName() + 
												" connection lost!!",
												e);
                        isAnchored = false;
                        BrokerCPUtil.printDebug(cname, 
												" - isAnchored = false");
					}
					else if(e instanceof BrokerTimeoutException) {
                        BrokerCPUtil.printDebug(cname,
												" - Monitor " + 
												getMonitorName() + 
												" connection timed out");
					}
					else if(e instanceof BrokerInterruptedException) {
							
						if (shut_or_switch) {
                            isAnchored = false;
                            BrokerCPUtil.printDebug(cname, 
							" - isAnchored = false");
						}
                        shut_or_switch = false;
						BrokerCPUtil.printDebug(cname,
												" - ClusterMonitor getEvents() on " + 
												this.getMonitorName() + 
												" interrupted");
					}
					else {
						BrokerCPUtil.printDebug(cname,
												" - Monitor client error on " + 
												this.getMonitorName(), e);
					}
				}
			}
			
			if (publisher.stop_thread) {
				BrokerCPUtil.printDebug(cname,
										" - Hmm.. stop_thread issued on ClusterMonitor");
			}
			else {
				BrokerCPUtil.printDebug(cname,
										" - Hmm.. stop_monitor_thread on ClusterMonitor");
			}
		}
		
		/**
		 * Destroys the current monitor client and opens a new one on the next valid broker. It
		 * then reconciles both broker lists with that broker's view of the territory. Returns null
		 * when no broker is found or the client cannot be opened or subscribed.
		 */
		private BrokerClient createNewMonitor() {
			
			String key = null;
			BrokerCPElement candidate = null;
			
			if(publisher.monitorClient != null) {
				
				/* Destroy current monitor client. */
				
				BrokerCPUtil.printDebug(cname,
										" - destroy current monitorClient");
				try {
					publisher.monitorClient.destroy();
				}
				catch(BrokerException e) {
				}
				isAnchored = false;
				
				BrokerCPUtil.printDebug(cname,
										" - isAnchored = false");
			}
			
			try {
				// A BrokerException from the lookup means no broker. Returning null makes run()
				// sleep and try again.
				key = publisher.validBrokers.findNextValidBroker();
			}
			catch (BrokerException e) {
				BrokerCPUtil.printDebug(cname, " - no broker available for Cluster Monitor");
				return null;
			}
			
			candidate = publisher.validBrokers.get(key);
			
			BrokerClient client = null;
			
			try {
				BrokerCPUtil.printDebug(cname,
										" - trying monitor on " + 
										candidate.getDisplayName());

				client = BrokerClient.newOrReconnect(candidate.brokerHost + 
					":" + candidate.brokerPort,
					candidate.brokerName,
					"CCMonitor-" + publisher.id,
					monClientGroup,
					"ClusterPublisher Monitor",
					descriptor);

				BrokerInfo[] brokers = client.getTerritoryBrokers();
				
				BrokerCPUtil.printDebug(cname, " - checking terr integrity!");
				
				BrokerCPElement[] be = null;
				boolean found = false;
				key = null;
				
				/* Add to retryList those brokers that are in the Territory 
						but not in validBrokers list.
				 */
				
				for(int i = 0; i < brokers.length; i++) {
					
					key = brokers[i].broker_name + "@" + brokers[i].broker_host;
                    if(key.indexOf(":") < 0) {
                        key += ":" + BrokerClient.default_port; 
                    }
			
                    if(publisher.validBrokers.get(key) == null) {
			
                        publisher.retryBrokers.add_for_retry(brokers[i].broker_name, 
                        			brokers[i].broker_host);
                        BrokerCPUtil.printDebug(cname,
			        		  		" - adding BRL; new broker available " + 
			        		  		key);
                    }
				}
				
				/* Remove from validBrokers those brokers that are not in 
					Territory at all.
				 */
				
				be = (BrokerCPElement[]) publisher.validBrokers.getAll();
				// Brokers no longer in the territory leave the list without being queued for
				// retry, since the third argument is false.
				for (int i = 0; i < be.length; i++) {
						
					found = false;
						
					for(int j = 0; j < brokers.length; j++) {
							
						key = brokers[j].broker_name + "@" + brokers[j].broker_host;
						if(key.indexOf(":") < 0) {
								key += ":" + BrokerClient.default_port;
						}
							
						if (key.equals(be[i].getBrokerName())) {
								found = true;
						}							
					}
						
					if (!found) {
							publisher.markBrokerUnavailable(be[i].brokerName,
														be[i].brokerHost + ":" + be[i].brokerPort,
														false);
							BrokerCPUtil.printDebug(cname,
													" - removing from BL; broker unavailable " + 
													key);
					}	
				}		
				// bi is replaced before the subscription, so it shows this broker's view even if
				// subscribing then fails.
				bi = brokers;
			}
			catch(BrokerException e) {
				BrokerCPUtil.printDebug(cname,
										" - Monitor client recreation on " + 
										candidate.getDisplayName() + 
										" failed!!",
										e);
			}
			
			try {
				if(client != null) {
					client.newSubscription(terrChange, "{hint: LocalOnly = true}");
					BrokerCPUtil.printDebug(cname,
											" - subscriptions for terrChange created" + 
											candidate.getDisplayName());
					
					// Here monitor_host always carries the port. markBrokerUnavailable() compares
					// it with a host:port string.
					monitor_host = candidate.brokerHost + ":" + candidate.brokerPort;
					monitor_broker = candidate.brokerName;
				}
			}
			catch(BrokerException e) {
				
				if(client != null) {
					try {
						client.destroy();
					}
					catch(BrokerException d) {
						
					}
				}
				BrokerCPUtil.printDebug(cname,
										" - Monitor client recreation on " + 
										candidate.getDisplayName() + 
										" failed!!",
										e);
				client = null;
			}
			
			return client;
		}
		
		/**
		 * Stops the monitor thread and destroys the monitor client.
		 * Called by cleanup(), disconnect() and destroy().
		 */
		private void shutdownClusterMonitor() {
			
			try {
				publisher.stop_monitor_thread = true;
				BrokerCPUtil.printDebug(cname,
										" - Cluster monitor shutdown on " + getMonitorName());
				/*
				 * If there is a working anchor monitor, destroy it.
				 */
				if(publisher.monitorClient != null) {
					shut_or_switch = true;
					publisher.monitorClient.interruptGetEvents();
					publisher.monitorClient.destroy();
				}
			}
			catch(BrokerException e) {
				
			}
		}
		
		/**
		 * Checks that the monitor client still answers with the territory name it started with. If
		 * not, it interrupts and destroys that client, and run() builds the replacement.
		 */
		private void pingAndSwitchClusterMonitor() {
			
			try
			{
				/* 
				 * Check if the monitor is still alive.
				 */

				if(publisher.monitorClient != null) {

					BrokerCPUtil.printDebug(cname,
											" - Cluster monitor pinged");
					try {

						String tname = publisher.monitorClient.getTerritoryName();
						if (tname != null && tname.equals(monitor_terr)) {

							isAnchored = true;
						}
						else {
							
							isAnchored = false;
							BrokerCPUtil.printDebug(cname, 
													" - isAnchored = false");
						}
					}
					catch(BrokerException e) {
						isAnchored = false;
						BrokerCPUtil.printDebug(cname, 
												" - isAnchored = false");
					}
				}
				/*
				 * If the anchor of the monitor is lost then interrupt 
				 * its getEvent() call and destroy it, so that the 
				 * monitor thread creates a new one.
				 */
				if(!isAnchored) {
					BrokerCPUtil.printDebug(cname,
											" - Cluster monitor switch initiated");
					if(publisher.monitorClient != null) {
						shut_or_switch = true;
						publisher.monitorClient.interruptGetEvents();
						publisher.monitorClient.destroy();
					}
				}
				else {
					BrokerCPUtil.printDebug(cname,
											" - Cluster monitor not switched");
				}
			}
			catch(BrokerException e) {
			}
		}
		
		public String getMonitorName() {
			return monitor_broker + "@" + monitor_host;
		}
	}
		
	/**
	 * Holds the jobs waiting for their broker thread, each naming its thread through
	 * getCPThread(). lock guards the vector; jobLock is used only to wake the threads waiting on
	 * it.
	 */
	static class PendingJobs extends Thread {
	    private String cname;
	    private Vector jobs;
		private Object lock;

		private final BrokerClusterPublisher publisher;
		
		public PendingJobs(BrokerClusterPublisher publisher)  {
			
			this.publisher = publisher;
			
			cname = "BPJ";
	    	lock = new Object();
	    	jobs = new Vector();
	    	setDaemon(true);
	    	Thread t = new Thread(this);	
	    	t.setName("PJ");
	    	t.start();
	    }
	    
	    public Object get(int index) {
	    	synchronized (lock) {
	    		return jobs.get(index);
	    	}
	    }
	    
	    public int size() {
	    	synchronized (lock) {
	    		return jobs.size();
	    	}
	    }
	    
	    /**
	     * Removes a job from the pending jobs list.
	     */
	    
	    public void remove(Object job) {
	    	// The pending-jobs lock is taken before the job's own monitor.
	    	synchronized(lock) {
			synchronized(job) {
			    BrokerCPUtil.printDebug(cname,
				" - removing job " + job.hashCode());
				jobs.removeElement(job);
		    }
	    	}
	    }
	    
	    /**
	     * Adds a job to the pending jobs list and wakes up the 
	     * threads waiting on jobLock.
	     */
	    
	    public void add(Object job) {
	    	synchronized (lock) {
				
				jobs.add(job);
				BrokerCPUtil.printDebug(cname,
										" - adding job " + job.hashCode());
				// The notify lets waiters look for the new job at once, instead of at the next
				// broadcast from run().
				synchronized (publisher.jobLock) {
					publisher.jobLock.notifyAll();
				}
	    	}
	    }
  
	    /**
	     * Wakes up the threads waiting on jobLock every two seconds
	     * until stop_thread is set.
	     */
	    
	    public void run(){
			// The two-second broadcast means a waiter that missed a notify from add() or
			// resubmitJobs() still wakes within about two seconds.
			while(!publisher.stop_thread) {
				
				/* Broadcasts to waiting threads. */
				synchronized(publisher.jobLock) {
					BrokerCPUtil.printDebug(cname,
											" - waking up threads to pickup job");
					publisher.jobLock.notifyAll();
				}
				try {
					sleep(2000);
				}
				catch(InterruptedException ie) {}
			}
			
			// A last broadcast after the loop lets waiters on jobLock see stop_thread and leave.
			synchronized(publisher.jobLock) {
				publisher.jobLock.notifyAll();
			}
			
			BrokerCPUtil.printDebug(cname,
									" - Hmm.. stop_thread issued on PendingJobs");
	    }
	    
	    
	    /**
		 * Returns the first pending job assigned to the given thread,
		 * or null if there is none.
		 */
		
		public BrokerCPJob getFirstJob(BrokerCPThread bt) {
			
			// The earliest added job for bt is returned. The job stays in the list until remove()
			// is called.
			synchronized(lock) {
				BrokerCPUtil.printDebug(cname,
										" - searching for job thread " + 
										bt.getName() + 
										"(" + 
										bt.getDisplayName() + 
										")");
				for(int i = 0; i < jobs.size(); i++) {
					
					BrokerCPJob job = (BrokerCPJob) jobs.get(i);
					
					BrokerCPUtil.printDebug(cname,
											" - job " + job.hashCode() + 
											" assigned to " + 
											job.getCPThread().getName() + 
											"(" + 
											job.getCPThread().getDisplayName() + 
											")");
					
					if (job.getCPThread() == bt) {
						BrokerCPUtil.printDebug(cname,
												" - pending job " + 
												job.hashCode() + 
												" for " + 
												job.getCPThread().getName() + 
												"(" + 
												bt.getDisplayName() + 
												")");
						return job;
					}
				}
				BrokerCPUtil.printDebug(cname,
										" - NO pending job found " + 
										bt.getName() + 
										"(" + 
										bt.getDisplayName() + 
										")");
				return null;
			}
		}
		
		/* Called by markBrokerUnavailable(). 
		 * Reassigns the pending jobs of the given thread to the
		 * next valid broker. If any job has been moved, it 
		 * broadcasts to waiting threads.
		 */

		public boolean resubmitJobs(BrokerCPThread bt) 
			throws BrokerException {
			
			synchronized(lock) {
				BrokerCPUtil.printDebug(cname,
										" - searching job(s) assigned to " + 
										bt.getName() + 
										"(" + 
										bt.getDisplayName() + 
										")");
				
				String key = null;
				BrokerCPElement be = null;
				int count = 0;
				
				// A new broker is looked up for each job of bt, so its jobs may end up on
				// different threads. Jobs are only retargeted here and keep their place in the
				// list.
				for(int i = 0; i < jobs.size(); i++) {
					
					BrokerCPJob job = (BrokerCPJob) jobs.get(i);
									    
					if(job.getCPThread() == bt) {
						
					    // A null lookup stops at once. Jobs already moved keep their new thread,
					    // and the rest still point at bt.
					    if((key = publisher.validBrokers.findNextValidBroker()) == null) {
					    	BrokerCPUtil.printDebug(cname, 
										" - resubmitJobs failed to locate a valid broker! DISASTER");
							return false;
						}
						be = publisher.validBrokers.get(key);
						
						job.setCPThread(be.thread);
						count++;
						
						if(!be.idle) {
						    
						   BrokerCPUtil.printDebug(cname,
							" - reassigning job " + job.hashCode() + " to " + 
							be.thread.getName() + "(" + be.thread.getDisplayName() + ")");	
						}
					    else {
						   
						   BrokerCPUtil.printDebug(cname,
    						" - reassigning job " + job.hashCode() + " to (later) " + 
	    					be.thread.getName() + "(" + be.thread.getDisplayName() + ")");
					    }
					}
				}
				
				
			    /* Broadcasts to waiting threads. */
			 
			if(count > 0) {
			    	synchronized(publisher.jobLock) {
					publisher.jobLock.notifyAll();
				}
			}
					
			BrokerCPUtil.printDebug(cname,
									" - " + count + " job(s) of " + 
									bt.getName() + 
									"(" + bt.getDisplayName() + 
									") reassigned");
			
			return true;
			
			}
		}
	}
	
	/**
	 * Assigns a job to the thread of a valid broker and adds it to the
	 * pending jobs list. Called by 
	 * {@link #localPublishInternal(BrokerCPJob) localPublishInternal},
	 * {@link #publishInternal(BrokerCPJob) publishInternal} and 
	 * {@link #deliverInternal(BrokerCPJob) deliverInternal}.
	 */
	private boolean submitJob(BrokerCPJob job) 
		throws BrokerException {
	
		String key = validBrokers.findFirstValidBroker(job);
				
		if(key == null) {
			
			BrokerCPUtil.printDebug(cname, " - issueJob failed to locate a valid broker");
			return false;
		}
		
		BrokerCPElement be = validBrokers.get(key);
		// The thread is set before the job is added, so getFirstJob() never sees the job without
		// one.
		job.setCPThread(be.thread);
		
		pendingJobs.add(job);
	
		// idle only changes the log text; the job is queued either way.
		if(be.idle == true) {
	    	
	    	BrokerCPUtil.printDebug(cname,
				" - submitJob " + job.hashCode() + " to " + be.getDisplayName());	
		}
	    else {
		   
		    BrokerCPUtil.printDebug(cname,
				" - submitJob " + job.hashCode() + " to " + be.getDisplayName() + " [later]");
	    }
		
		return true;
	}
	
	/**
	 * Resubmits a failed job to a valid broker, trying up to 
	 * MAX_RETRY_COUNT times. Called by localPublishInternal(),
	 * publishInternal() and deliverInternal().
	 */
	
	private boolean resubmitJob(BrokerCPJob job) 
		throws BrokerException {
		
		int retry_count = 0;
		String key = null;
		
        // Up to MAX_RETRY_COUNT (3) lookups, one second apart, so a failing call gives up after
        // about three seconds. The callers hold the job's monitor during these sleeps.
        while(retry_count < MAX_RETRY_COUNT) {
        	
        	key = validBrokers.findFirstValidBroker(job);
		
        	if(key != null) {
        		break;
        	}
		
        	retry_count += 1;
			BrokerCPUtil.printDebug(cname,
					" - resubmitJob failed; attempt " + retry_count);
				
        	try {
           		Thread.sleep(1000);
        	}
        	catch(InterruptedException e) {}
        }
		
		if(key == null) {
			return false;
        }
					        
		BrokerCPElement be = validBrokers.get(key);
				
		job.setCPThread(be.thread);
		
		pendingJobs.add(job);
		
		if(be.idle == true) {
	    	
	    	BrokerCPUtil.printDebug(cname,
				" - resubmitJob " + 
				job.hashCode() + 
				" to thread " + 
				be.thread.getName() + 
				"(" + 
				be.thread.getDisplayName() + 
				")");	
		}
	    else {
		   
		    BrokerCPUtil.printDebug(cname,
				" - reassignSingleJob " + 
				job.hashCode() + 
				" to thread (later) " + 
				be.thread.getName() + 
				"(" + 
				be.thread.getDisplayName() + 
				")");
	    }
		
		return true;
	}
	
	/* 
	 * Connects to a broker that became available and, if it belongs
	 * to our territory, adds it to the broker list and starts its thread.
	 */
	
	synchronized boolean markBrokerAvailable(String brokerName, String hostName) 
			throws BrokerException {

		// hostName must already carry the port. The key is built from it as given and must match
		// the list keys, e.g. "b1@h1:6849".
		String key = brokerName + "@" + hostName;
		BrokerCPUtil.printDebug(cname,
								" - new broker " + key + " became available");
		
		/* Find it in the broker list */
		BrokerCPElement be = validBrokers.get(key);
		
		if(be == null) {
			
			try {
				
				BrokerClient bc = null;
				
				// An existing client with this ID is reconnected instead of failing.
				try {
					bc = new BrokerClient(hostName, brokerName, id, group, app, 
							  descriptor);
				}
				catch(BrokerClientExistsException e) {
					bc = BrokerClient.reconnect(hostName, brokerName, id, descriptor);
				}
				
				// Brokers below version 3 go on the retry ignore list and their client is
				// destroyed. This is the same version limit the monitor enforces.
				if(bc.getBrokerVersionNumber() < 3) {
					retryBrokers.add_to_ignore_list(key);
					try {
						bc.destroy();
					}
					catch (BrokerException ex) {
					}
					return false;
				}
				
				// The element is built before the territory check. On a mismatch, its thread is
				// never started.
				be = new BrokerCPElement(new BrokerCPThread(thisClient, bc, thisClient));
				
				String tname = bc.getTerritoryName();
				 
				/* Add the broker to broker list and 
				 * start up the thread. Remove from 
				 * exclude list.
				 */
				if(tname != null && tname.equals(terr_name)) {
					
					validBrokers.add(be);
					BrokerCPUtil.printDebug(cname,
											" - " + 
											be.getDisplayName() + 
											" adding to BL");
					
					be.idle = true;
					be.thread.setName(BrokerCPUtil.nextThreadName());
					be.thread.start();
					
					// Reported with the same state value that initClient() uses for each started
					// broker.
					setConnectState(key, 2);
					
					// Example: the key "b1@h1:6849" drops the excluded entry "b1".
					excludeBrokers.remove(be.getBrokerName().
										  substring(0, be.getBrokerName().indexOf("@")));
					
					return true;
				}
				/* If the joining broker does not belong to our territory
				 * then we should destroy the client.
				 */
				else {
					
					BrokerCPUtil.printDebug(cname, 
							" - broker " + key + " does not belong to terr: " + terr_name);
					
					try {
						
						bc.destroy();
					}
					catch(BrokerException e){		
					}
					
					// The name leaves the excluded list even though the broker is not added.
					excludeBrokers.remove(be.getBrokerName().
										  substring(0, be.getBrokerName().indexOf("@")));

				    be = null;
					return false;
				}
			}	

			catch(BrokerException e) {
				// Connection errors reach the caller; includeBroker() passes them on.
				BrokerCPUtil.printDebug(cname,
										" - unable to contact joining broker " + key, e);
				throw e;
			}
		}
		/* If the joining broker is in broker list then
		 * there is a severe problem
		 */
		else {
			BrokerCPUtil.printDebug(cname, 
									" - joining broker " + 
									be.getDisplayName() + 
									" is found on brokers list! DISASTER");
			return false;
		}
	}
		
	/* 
	 * Marks a broker as unavailable, moves its pending jobs to other
	 * brokers and removes it from the broker list. Called by the
	 * cluster monitor and by excludeBroker().
	 */
	
	synchronized void markBrokerUnavailable(String brokerName, String hostName, boolean retry) {
		
		// hostName must be host:port in the form the thread holds. With any other form, the lookup
		// or the check below fails, and nothing changes apart from logging.
		String key = brokerName + "@" + hostName;
		
		BrokerCPUtil.printDebug(cname, " - broker " + key + " down or left the terr");
		
		BrokerCPElement be = validBrokers.get(key);
		
		/* 
		 * Broker should always be in the broker List otherwise it
         * is an error.
		 */
		if(be != null) {

			BrokerCPThread bt = be.thread;
			String endpoint = bt.brokerHost + ":" + bt.brokerPort;

			/* Broker list should have this very element; 
			 * otherwise something is wrong.
			 * Also, mark that broker as unavailable.
			 */
			if(hostName.equals(endpoint) && 
					brokerName.equals(bt.brokerName)) {
				
				if(bt.isAvailable == false) {
					
					BrokerCPUtil.printDebug(cname,
											" - " + 
										    bt.getDisplayName() + 
										    " is already marked unavailable! DISASTER");
				}
				else {
					BrokerCPUtil.printDebug(cname,
											" - " + 
											bt.getDisplayName() + 
											" marked unavailable!");
			    
					bt.isAvailable = false;
				}
				
				/* Move job(s) to other threads. */

				try {
					// Jobs are moved off bt while its element is still in the list. The element is
					// removed only afterwards.
					if(pendingJobs.resubmitJobs(be.thread) == true) {

						BrokerCPUtil.printDebug(cname,
												" - job(s) resubmit success for " + 
												be.thread.getName() + 
												"(" + 
												be.thread.getDisplayName() + 
												")");
					}
					else {

						BrokerCPUtil.printDebug(cname,
												" - job(s) resubmit failed for " + 
												be.thread.getName() + 
												"(" + 
												be.thread.getDisplayName() + 
												") DISASTER");
					}
				}
				catch(BrokerException e) {

					BrokerCPUtil.printDebug(cname,
											" - Error in resubmitJobs",
											e);
				}
				/* Delete it from the broker list. */
								
				validBrokers.remove(bt.getBrokerName());
				
				BrokerCPUtil.printDebug(cname,
										" - removed from BL " + 
										bt.getName() + 
										"(" + 
										bt.getDisplayName() + 
										")");
				/* Add it to the retry-brokers list, if retry is requested. */
				
				if (retry) {
					retryBrokers.clean_and_add(be);
					BrokerCPUtil.printDebug(cname,
					   " - added to BRL " + bt.getName() + "(" + bt.getDisplayName() + ")");
				}
				
				/* 
				 * Initiate monitor switch if monitor is being lost.
				 */
				
		        String hostPort = (bt.brokerHost.indexOf('.') > 0 ? 
		        				   bt.brokerHost.substring(0, bt.brokerHost.indexOf('.')) 
		        				   : bt.brokerHost);
                    
                hostPort += (":" + bt.brokerPort);
                
				if(monitor.monitor_host.equals(hostPort) && 
				  monitor.monitor_broker.equals(bt.brokerName)) {
					
					BrokerCPUtil.printDebug(cname,
											" - " + 
											bt.getDisplayName() + 
											" also the monitor, initiating switch");  
												
					// The ping only interrupts and destroys a monitor client that lost its
					// territory. The monitor thread builds the new one.
					monitor.pingAndSwitchClusterMonitor();	
				}
			}
		}
		else {
			
			BrokerCPUtil.printDebug(cname, " - leaving broker is NOT present in the broker list! DISASTER");
		}
	}
	
	/**
     * Publishes a single event locally through one of the brokers of the
     * Cluster Publisher. The call blocks until the job is done; a failed
     * job is resubmitted to another broker.
     * @param event the event to publish.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter is null.
     */
	public void localPublish(BrokerEvent event)
			throws BrokerException {
		
		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9715, 1230);
	    }
		
		if(event == null) {
			throw new BrokerNullParameterException(9716, 1400, "event");
		}
		
		try {
			job = new BrokerCPJob(SINGLE_PUBLISH_LOCAL, false, event);
		}
		catch(BrokerException e) {
			throw e;
		}
		
		localPublishInternal(job);	
	}
	
	/**
     * Publishes an array of events locally through one of the brokers of
     * the Cluster Publisher. The call blocks until the job is done; a 
     * failed job is resubmitted to another broker.
     * @param events the array of events to publish.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter or 
     * any element of the event array is null.
     */
	public void localPublish(BrokerEvent[] events)
		throws BrokerException {
	
		BrokerCPJob job;
		
		if(!connected) {
	    throw new BrokerInvalidClientException(9714, 1230);
    	}
	    if(events == null) {
		throw new BrokerNullParameterException(6158, 1400, "events");
	    }

	    // An empty array returns at once, without creating a job or touching the statistics.
	    if(events.length == 0) {
		return;
        }

	    for(int i=0;i < events.length; i++) {
		if(events[i] == null) {
		    throw new BrokerNullParameterException(6159, 1400, "events[?]");
		}

	    }
	    
	    try {
	        job = new BrokerCPJob(MULTI_PUBLISH_LOCAL, false, events);
	    }
	    catch(BrokerException e) {
	        throw e;
	    }
	
    	localPublishInternal(job);
	
	}
	
	/*
	 * Called by localPublish(BrokerEvent event), localPublish(BrokerEvent[] events)
	 * and localPublishRequestAndWait().
	 */
		
        private void localPublishInternal(BrokerCPJob job)
                throws BrokerException
        {
	        
			try {
				
				/* Submit the job and wait until a thread has processed it. */
				
				synchronized(job) {

					if(submitJob(job)) {

						BrokerCPUtil.printDebug(cname,
												" - job submitted wait(" + 
												job.hashCode() + 
												")");
						job.wait();
				
						BrokerCPUtil.printDebug(cname,
												" - job completed wait(" + 
												job.hashCode() + 
												")" +
												" with done = " + 
												job.done);
					}
				}
			
			/* Errors that another broker cannot fix are passed to the caller. */
			
			if(!job.done && (job.error instanceof BrokerInvalidEventException || 
					         job.error instanceof BrokerNoPermissionException ||
				             job.error instanceof BrokerNullParameterException ||
                             job.error instanceof BrokerFailureException ||
                             job.error instanceof BrokerCommFailureException ||
                             job.error instanceof BrokerProtocolException ||
                             job.error instanceof BrokerUnknownEventTypeException ||
                             job.error instanceof BrokerInvalidClientIdException)) {
			
				    throw job.error;
		    }
			
		    /* Keep resubmitting the job until it is done. */
			
		    while(job.done == false) {
		
			    /* Job failed! */

				BrokerCPUtil.printDebug(cname, 
										" - job failed! reissuing job request");
			
				synchronized(job) {
				    if(!resubmitJob(job)) {
					    throw new BrokerClusterPublisherException(9717, 1751);
				    }
				    
				    BrokerCPUtil.printDebug(cname,
							    " - job request resubmitted successfully");
				    job.wait();
				}
				BrokerCPUtil.printDebug(cname,
							" - job completed wait(" + 
							job.hashCode() + ")" +
                                                	" with done = " + 
							job.done);
		    }
		}
		catch(InterruptedException ie) {
		}
		catch(BrokerClusterPublisherException ee) {
		    throw ee;
		}
	}
	
	 /**
     * This method is a variant of {@link #localPublish(BrokerEvent) localPublish}. 
     * In addition to sending the event, it collects the replies with the tag of 
     * the request from the broker client that published it, until the last reply 
     * arrives or the timeout period expires.
     * @param event the request event.
     * @param msecs the number of milliseconds to wait on replies.
     * @return the replies received.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter is null.
     * @exception BrokerTimeoutException - if no reply arrives.
     */
    public BrokerEvent[] localPublishRequestAndWait(BrokerEvent event, 
	            int msecs) 
			throws BrokerException {

		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9718, 1230);
	    }
		
		if(event == null) {
			throw new BrokerNullParameterException(9719, 1400, "event");
		}

		int tag = -1;
		Vector events = new Vector();
		long start_time = 0;
		int time_diff = 0;
		boolean done = false;
		
		job = new BrokerCPJob(SINGLE_PUBLISH_LOCAL, true, event);
		try {
			localPublishInternal(job);
		}
		catch(BrokerException e) {
			throw e;
		}
			
		// After a normal return from localPublishInternal() the job can be not done only if the
		// wait was interrupted.
		if(!job.done) {
			throw new BrokerClusterPublisherException(9720, 1755);
		}

		// This is the thread the job ended on. After a resubmit it may differ from the first one
		// chosen, and replies are read from its client only.
		BrokerCPThread bt = job.getCPThread();
		
		BrokerCPUtil.printDebug(cname,
					" - published event on " + bt.getDisplayName());
					
		// A negative msecs means no deadline. The elapsed-time check below is then skipped, and
		// collection ends only on the last reply or on a timeout from getEvents.
		if(msecs > 0) {		    
		    start_time = System.currentTimeMillis();
		}
		
		time_diff = 0;

		BrokerEvent[] e = null;
					
		// Replies are matched by the job's tag. Events with any other tag read in this loop are
		// not kept anywhere.
		while(done == false) {
			
			BrokerCPUtil.printDebug(cname,
				" - calling getEvents with t(" + (msecs - time_diff) + ") on " + bt.getDisplayName());
		
			try {
				// The wait shrinks as time passes. Example: msecs 5000 with 1200 ms already spent
				// gives a 3800 ms wait for this call. At most MAX_NEVENTS events come back per
				// call.
				e = bt.bc.getEvents(MAX_NEVENTS, 
									(msecs - time_diff));
							
				for(int i = 0; i < e.length; i++) {
					e[i].toString();
					if(e[i].getTag() == job.tag) {
	    				events.add(e[i]);
						
						if(e[i].isLastReply()) {
						    
						    BrokerCPUtil.printDebug(cname, 
							" - got the last reply");
						    done = true;
						    break;
						}		    
				    }
				}
			}
			catch(BrokerTimeoutException bte) {
			    break;
			}

			/* Check the elapsed time unless msecs is negative. */
			if(msecs >= 0) {
			    time_diff = (int) (System.currentTimeMillis() - start_time);
			    
			    /* Timeout reached. */
			    
			    if(time_diff >= msecs) {
			    
    			    // At the deadline, partial replies are returned rather than an error.
    			    if(events.size() > 0) {
    			        
    			        BrokerEvent replies[] = new BrokerEvent[events.size()];
    			        events.copyInto(replies);
    			        BrokerCPUtil.printDebug(cname,
    				    " - got " + replies.length + " replies");
		
				        // Within this class, only the *RequestAndWait methods advance these
				        // counters: one per request plus every reply.
				        lastEventPublishTime = System.currentTimeMillis();
                        numEventsPublished++;
				        lastEventReceiveTime = System.currentTimeMillis();
        				numEventsReceived += replies.length;
    			        return replies;
    			    }
    			    else {
    			        BrokerCPUtil.printDebug(cname,
    				    " - got timed-out");
		
		                throw new BrokerTimeoutException(9721, 1450);
    			        
    			    }
				}
            }
         }
                
        if(events.size() > 0) {
        
            BrokerEvent replies[] = new BrokerEvent[events.size()];
			events.copyInto(replies);
            BrokerCPUtil.printDebug(cname,
											" - got " + replies.length + " replies");
		
			lastEventPublishTime = System.currentTimeMillis();
            numEventsPublished++;
			lastEventReceiveTime = System.currentTimeMillis();
            numEventsReceived += replies.length;	   
							    
		    return replies;
        }
        else {
            throw new BrokerTimeoutException(9722, 1450);
        }
	}
			
	/**
     * Publishes a single event through one of the brokers of the Cluster
     * Publisher. The call blocks until the job is done; a failed job is
     * resubmitted to another broker.
     * @param event the event to publish.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter is null.
     */
	public void publish(BrokerEvent event)
			throws BrokerException {
		
		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9724, 1230);
	    }
		
	    if(event == null) {
		    throw new BrokerNullParameterException(9725, 1400, "event");
	    }
		
		try {
			job = new BrokerCPJob(SINGLE_PUBLISH, false, event);
		}
		catch(BrokerException e) {
			throw e;
		}
		
		publishInternal(job);	
	}
	
	/**
     * Publishes an array of events through one of the brokers of the 
     * Cluster Publisher. The call blocks until the job is done; a failed
     * job is resubmitted to another broker.
     * @param events the array of events to publish.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter or 
     * any element of the event array is null.
     */
	public void publish(BrokerEvent[] events)
		throws BrokerException {
	
		BrokerCPJob job;
		
		if(!connected) {
	    	throw new BrokerInvalidClientException(9723, 1230);
	    }
	    if(events == null) {
			throw new BrokerNullParameterException(6154, 1400, "events");
	    }

	    if(events.length == 0) {
			return;
        }

	    for(int i=0;i<events.length;i++) {
			if(events[i] == null)
	    		throw new BrokerNullParameterException(6155, 1400, "events[?]");
	    }
	    
	    try {
	        job = new BrokerCPJob(MULTI_PUBLISH, false, events);
	    }
	    catch(BrokerException e) {
	        throw e;
	    }
	
    	publishInternal(job);
	
	}
	
	/*
	 * Called by publish(BrokerEvent event), publish(BrokerEvent[] events)
	 * and publishRequestAndWait().
	 */
	
    private void publishInternal(BrokerCPJob job)
                throws BrokerException
    {
        try {
				
				/* Submit the job and wait until a thread has processed it. */

				synchronized(job) {
					if(submitJob(job)) {
						BrokerCPUtil.printDebug(cname,
											" - job submitted wait(" + job.hashCode() + ")");
						job.wait();
					
						BrokerCPUtil.printDebug(cname,
											" - job completed wait(" + 
											job.hashCode() + 
											")" +
											" with done = " + 
											job.done);
					}
				}
			
				/* Errors that another broker cannot fix are passed to the caller. */
			
			if(!job.done && (job.error instanceof BrokerInvalidEventException || 
				             job.error instanceof BrokerNoPermissionException ||
				             job.error instanceof BrokerNullParameterException ||
				             job.error instanceof BrokerFailureException ||
				             job.error instanceof BrokerCommFailureException ||
				             job.error instanceof BrokerProtocolException ||
				             job.error instanceof BrokerUnknownEventTypeException ||
				             job.error instanceof BrokerInvalidClientIdException)) {
                       throw job.error;
			}
			
				/* Keep resubmitting the job until it is done. */
			
			while(job.done == false) {
				
				/* Job failed! */
				
				    BrokerCPUtil.printDebug(cname,
										" - job failed! reissuing job request");
				
				synchronized(job) {
				    if(!resubmitJob(job)) {
                        throw new BrokerClusterPublisherException(9726, 1751);
                 	}

				    BrokerCPUtil.printDebug(cname,
											" - job request resubmitted successfully");
				
					job.wait();
				}

					BrokerCPUtil.printDebug(cname,
										" - job completed wait(" + 
										job.hashCode() + ")" +
										" with done = " + 
										job.done);
			}
		}

			catch(InterruptedException ie){
		}

		    catch(BrokerClusterPublisherException ee) {
	        throw ee;
	    }
	}
	
    /**
     * This method is a variant of {@link #publish(BrokerEvent) publish}. In addition 
     * to sending the event, it collects the replies with the tag of the request 
     * from the broker client that published it, until the last reply arrives or 
     * the timeout period expires.
     * @param event the request event.
     * @param msecs the number of milliseconds to wait on replies.
     * @return the replies received.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerNullParameterException - if the parameter is null.
     * @exception BrokerTimeoutException - if no reply arrives.
     */
    public BrokerEvent[] publishRequestAndWait(BrokerEvent event, 
	            int msecs) 
			throws BrokerException {
			
		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9727, 1230);
	    }
		
		if(event == null) {
			throw new BrokerNullParameterException(9728, 1400, "event");
		}

		int tag = -1;
		Vector events = new Vector();
		long start_time = 0;
		int time_diff = 0;
		boolean done = false;
		
		job = new BrokerCPJob(SINGLE_PUBLISH, true, event);
		try {
			publishInternal(job);
		}
		catch(BrokerException e) {
			throw e;
		}
			
		if(!job.done) {
			throw new BrokerClusterPublisherException(9729, 1755);
		}

		BrokerCPThread bt = job.getCPThread();
		
		BrokerCPUtil.printDebug(cname,
							" - published event on " + bt.getDisplayName());
					
		if(msecs > 0) {		    
		    start_time = System.currentTimeMillis();
		}
		
		time_diff = 0;

		BrokerEvent[] e = null;
					
		while(done == false) {
			
			BrokerCPUtil.printDebug(cname,
			    " - calling getEvents with t(" + (msecs - time_diff) + ") on " + bt.getDisplayName());
		
			try {
				e = bt.bc.getEvents(MAX_NEVENTS, (msecs - time_diff));
							
				for(int i = 0; i < e.length; i++) {
					e[i].toString();
					if(e[i].getTag() == job.tag) {
	    				events.add(e[i]);
						
						if(e[i].isLastReply()) {
    						
    						BrokerCPUtil.printDebug(cname, " - got the last reply");
		    
    						done = true;
		    				break;
						}
				    }
				}
			}
			catch(BrokerTimeoutException bte) {
				break;
			}

			/* Check the elapsed time unless msecs is negative. */
			
			if(msecs >= 0) {
			    time_diff = (int) (System.currentTimeMillis() - start_time);
			    
			    /* Timeout reached. */
			    
			    if(time_diff >= msecs) {
			    
    			    if(events.size() > 0) {
    			        
    			        BrokerEvent replies[] = new BrokerEvent[events.size()];
    			        events.copyInto(replies);
    			        BrokerCPUtil.printDebug(cname,
    				    " - got " + replies.length + " replies in " + time_diff + " secs");
		
				        lastEventPublishTime = System.currentTimeMillis();
	                    numEventsPublished++;
					    lastEventReceiveTime = System.currentTimeMillis();
    				    numEventsReceived += replies.length;
    			        return replies;
    			    }
    			    else {
    			        BrokerCPUtil.printDebug(cname, " - got timed-out");
		                throw new BrokerTimeoutException(9730, 1450);
			        
    			    }
				}
			}
		}
                
    	if(events.size() > 0) {
        
	    	BrokerEvent replies[] = new BrokerEvent[events.size()];
		    events.copyInto(replies);
    		BrokerCPUtil.printDebug(cname,
											" - got " + replies.length + " replies");
		
    		lastEventPublishTime = System.currentTimeMillis();
		    numEventsPublished++;
	    	lastEventReceiveTime = System.currentTimeMillis();
		    numEventsReceived += replies.length;	   
							    
		    return replies;
        }
        else {
            throw new BrokerTimeoutException(9731, 1450);
        }
	}
	
	/*
	 * BEGIN of DELIVERY METHODS
	 */
	
	/**
     * Delivers a single event to the client with the given client ID
     * through one of the brokers of the Cluster Publisher.
     * @param clientId the ID of the target client of the delivery request.
     * @param event the event to deliver.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerInvalidClientIdException - if the client ID is 
     * not printable.
     * @exception BrokerNullParameterException - if the event is null.
     */
    public void deliver(String clientId, BrokerEvent event)
			throws BrokerException {
		
		BrokerCPJob job;

		if(!connected) {
			throw new BrokerInvalidClientException(9734, 1230);
		}
		// A null client ID is allowed; only a non-null one must be printable.
		if((clientId != null) && (!BrokerPacked.isPrintable(clientId))) {
			throw new BrokerInvalidClientIdException(9735, 1240);
		}
		if(event == null) {
			throw new BrokerNullParameterException(9736, 1400, "event");
		}
		
		try {
			job = new BrokerCPJob(SINGLE_DELIVER, clientId, false, event);
			deliverInternal(job);
		}
		catch(BrokerException e) {
			throw e;
		}
	}
			
	/**
     * Delivers an array of events to the client with the given client ID
     * through one of the brokers of the Cluster Publisher.
     * @param clientId the ID of the target client of the delivery request.
     * @param events the array of events to deliver.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerInvalidClientIdException - if the client ID is 
     * not printable.
     * @exception BrokerNullParameterException - if the parameter or 
     * any element of the event array is null.
     */
	public void deliver(String clientId, BrokerEvent[] events)
			throws BrokerException {
		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9732, 1230);
	    }
		if((clientId != null) && (!BrokerPacked.isPrintable(clientId))) {
		   	throw new BrokerInvalidClientIdException(9733, 1240);
		}
	    if(events == null)
	    {
	        throw new BrokerNullParameterException(6156, 1400, "events");
	    }
	    if(events.length == 0)
	    {
	        return;
	    }
	    for(int i=0;i<events.length;i++)
	    {
	    	if(events[i] == null)
	    	{
	    	    throw new BrokerNullParameterException(6157, 1400, "events[?]");
	    	}
	    }	
			job = new BrokerCPJob(MULTI_DELIVER, clientId, false, events);
			deliverInternal(job);
	}
    
	private void deliverInternal(BrokerCPJob job)
			throws BrokerException {
		    	    
	    try {
	    	    
	        synchronized(job) {
					
			     if(submitJob(job)) {
						
				    BrokerCPUtil.printDebug(cname,
											" - job submitted wait(" + job.hashCode() + ")");
					job.wait();
					
					BrokerCPUtil.printDebug(cname,
											" - job completed wait(" + 
											job.hashCode() + 
											")" +
											" with done = " + 
											job.done);
				}
			}
			
			// Errors another broker cannot fix go to the caller. Any other failure is resubmitted,
			// and errors after a resubmit are not checked again.
			if(!job.done && (job.error instanceof BrokerInvalidEventException || 
					         job.error instanceof BrokerNoPermissionException ||
				             job.error instanceof BrokerNullParameterException ||
                             job.error instanceof BrokerFailureException ||
                             job.error instanceof BrokerCommFailureException ||
                             job.error instanceof BrokerProtocolException ||
                             job.error instanceof BrokerUnknownEventTypeException ||
                             job.error instanceof BrokerInvalidClientIdException)) {
                throw job.error;
            }
			
		    while(job.done == false) {
		    
    		    /* Job failed! */

				BrokerCPUtil.printDebug(cname,
										" - job failed! reissuing job request");
			
			    synchronized(job) {
			        if(!resubmitJob(job)) {
                        throw new BrokerClusterPublisherException(9737, 1751);
                    }
			        
			        BrokerCPUtil.printDebug(cname,
					" - job request resubmitted successfully");
					
				job.wait();
			}

				BrokerCPUtil.printDebug(cname,
										" - job completed wait(" + 
										job.hashCode() + ")" +
										" with done = " + 
										job.done);
		    }
			}		    
	        catch(InterruptedException ie){
	        }
	        catch(BrokerClusterPublisherException ee) {
	            ee.tag("BrokerClusterPublisher.deliver");
	            throw ee;
	    }
	}
	    		
	/**
     * This method is a variant of {@link #deliver(String, BrokerEvent) deliver}. 
     * In addition to delivering the event, it collects the replies with the tag 
     * of the request from the broker client that delivered it, until the last 
     * reply arrives or the timeout period expires.
     * @param targetClientId the ID of the target client of the delivery request.
     * @param request the request event to send.
     * @param timeoutMSecs the number of milliseconds to wait on replies.
     * @return the replies received.
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerInvalidClientIdException - if the client ID is 
     * not printable.
     * @exception BrokerNullParameterException - if the request is null.
     * @exception BrokerTimeoutException - if no reply arrives.
     */
	public BrokerEvent[] deliverRequestAndWait(String targetClientId, BrokerEvent request,
			int timeoutMSecs)
			throws BrokerException {
		
		BrokerCPJob job;

		if(!connected) {
		    throw new BrokerInvalidClientException(9738, 1230);
	    }
		if((targetClientId != null) && (!BrokerPacked.isPrintable(targetClientId))) {
			throw new BrokerInvalidClientIdException(9739, 1240);
	    }
		if(request == null) {
			throw new BrokerNullParameterException(9740, 1400, "event");
			}

		int tag = -1;
		Vector events = new Vector();
		long start_time = 0;
		int time_diff = 0;
		boolean done = false;
		
		job = new BrokerCPJob(SINGLE_DELIVER, targetClientId, true, request);
		try {
			deliverInternal(job);
		}
		catch(BrokerException e) {
			throw e;
		}
			
		if(!job.done) {
			throw new BrokerClusterPublisherException(9741, 1755);
		}

		BrokerCPThread bt = job.getCPThread();
		
		BrokerCPUtil.printDebug(cname,
								" - published event on " + bt.getDisplayName());
					
		if(timeoutMSecs > 0) {		    
		    start_time = System.currentTimeMillis();
		}
		
		time_diff = 0;

		BrokerEvent[] e = null;
					
		while(done == false) {
			
			BrokerCPUtil.printDebug(cname,
									" - calling getEvents with t(" + 
									(timeoutMSecs - time_diff) + 
									") " + 
									"on " + 
									bt.getDisplayName());
		
			try {
				e = bt.bc.getEvents(MAX_NEVENTS, (timeoutMSecs - time_diff));
							
				for(int i = 0; i < e.length; i++) {
					e[i].toString();
					if(e[i].getTag() == job.tag) {
	    				events.add(e[i]);
						
						if(e[i].isLastReply()) {
					    
    						BrokerCPUtil.printDebug(cname, " - got the last reply");
	
    						done = true;
		    				break;
						}	    
				    }
				}
			}
			catch(BrokerTimeoutException bte) {
				break;
			}

			/* Check the elapsed time unless the timeout is negative. */
			if(timeoutMSecs >= 0) {
			    time_diff = (int) (System.currentTimeMillis() - start_time);
			    
			    /* Timeout reached. */
			    
			    if(time_diff >= timeoutMSecs) {
			    
    			    if(events.size() > 0) {
    			        
    			        BrokerEvent replies[] = new BrokerEvent[events.size()];
    			        events.copyInto(replies);
    			        BrokerCPUtil.printDebug(cname,
											" - got " + replies.length + " replies in " + time_diff + " secs");
		
				        lastEventDeliverTime = System.currentTimeMillis();
                        numEventsDelivered++;
				        lastEventReceiveTime = System.currentTimeMillis();
        				numEventsReceived += replies.length;
    			        return replies;
    			    }
    			    else {
    			        BrokerCPUtil.printDebug(cname,
												" - got timed-out");
		
		                throw new BrokerTimeoutException(9742, 1450);
			        }
				}
			}
		}
                
    	if(events.size() > 0) {
        
	    	BrokerEvent replies[] = new BrokerEvent[events.size()];
		    events.copyInto(replies);
    		BrokerCPUtil.printDebug(cname,
										" - got " + replies.length + " replies");
		
	    	lastEventDeliverTime = System.currentTimeMillis();
		    numEventsDelivered++;
	    	lastEventReceiveTime = System.currentTimeMillis();
		    numEventsReceived += replies.length;	   
							    
		    return replies;
        }
        else {
            throw new BrokerTimeoutException(9743, 1450);
        }
	}
	
	/*
	 * END OF DELIVERY METHODS
	 */
		
    /* Cluster Publisher specific API */
    
	BrokerClusterPublisher() {
    }
    
	/** 
     * Creates a Cluster Publisher. A monitor client is created on the given 
     * broker and a new client with the given ID is created on every broker 
     * of its territory.
     * @param brokerHost the host of the broker to anchor the monitor on.
     * @param brokerName the name of that broker.
     * @param clientId the client ID.
     * @param clientGroup the client group.
     * @param clientDescription the application name.
     * @param desc the connection descriptor of the clients.
     * @param mon_desc the connection descriptor of the monitor client.
     * @exception BrokerNullParameterException raised if the host, client
     * group, application name or client ID is missing.
     * @exception BrokerNotInTerritoryException when the broker does not
     * belong to a territory.
     */
	public BrokerClusterPublisher(String brokerHost,
			String brokerName,
			String clientId,
			String clientGroup,
			String clientDescription,
			BrokerConnectionDescriptor desc,
			BrokerConnectionDescriptor mon_desc)
			throws BrokerException {
	    try {
		    if(brokerHost == null)
				throw new BrokerNullParameterException(9744, 1400, "broker_host");
			if(clientGroup == null)
				throw new BrokerNullParameterException(9745, 1400, "client_group");
			if(clientDescription == null)
				throw new BrokerNullParameterException(9746, 1400, "app_name");
			// An empty client ID is refused as missing. brokerName is not checked.
			if((clientId == null) || (clientId.length() < 1))
				throw new BrokerNullParameterException(9747, 1400, "client_id");
	        
	        host_name = brokerHost;
            broker = brokerName;
		    id = clientId;
		    group = clientGroup;
		    app = clientDescription;
		    
		    // Descriptors are prepared before initClient(), which needs both: one for the monitor
		    // and one for the broker clients.
		    initDescriptor(desc, mon_desc);
		    initClient(CREATE_NEW);

	    }
	    catch(BrokerException e)
	    {
			e.tag("BrokerClient");
			throw e;
	    }
	}
		
	/**
     * Creates a Cluster Publisher whose clients are created new, or 
     * reconnected where a client with the given ID already exists.
     * @param broker_host the host of the broker to anchor the monitor on.
     * @param broker_name the name of that broker.
     * @param client_id the client ID.
     * @param client_group the client group.
     * @param app_name the application name.
     * @param desc the connection descriptor of the clients.
     * @param monDesc the connection descriptor of the monitor client.
     * @return the Cluster Publisher.
     * @exception BrokerNullParameterException raised if the host, client
     * group, application name or client ID is missing.
     * @exception BrokerNotInTerritoryException when the broker does not
     * belong to a territory.
     */
	public static BrokerClusterPublisher newOrReconnect(String broker_host,
			String broker_name,
			String client_id,
			String client_group,
			String app_name,
			BrokerConnectionDescriptor desc,
			BrokerConnectionDescriptor monDesc) 
				throws BrokerException {
	    try {
		    if(broker_host == null)
				throw new BrokerNullParameterException(9748, 1400, "broker_host");
			if(client_group == null)
				throw new BrokerNullParameterException(9749, 1400, "client_group");
			if(app_name == null)
				throw new BrokerNullParameterException(9750, 1400, "app_name");
			if((client_id == null) || (client_id.length() < 1))
				throw new BrokerNullParameterException(9751, 1400, "client_id");
	        
			BrokerClusterPublisher bcp = new BrokerClusterPublisher();
	        
	        bcp.host_name = broker_host;
            bcp.broker = broker_name;
		    bcp.id = client_id;
		    bcp.group = client_group;
		    bcp.app = app_name;
		    
		    bcp.initDescriptor(desc, monDesc);
		    bcp.initClient(NEW_OR_RECONNECT);
		    
		    return bcp;
	    }
	    catch(BrokerException e) {
			e.tag("BrokerClusterPublisher.newOrReconnect");
			throw e;
	    }
	}
	
	/**
     * Creates a Cluster Publisher by reconnecting the existing clients 
     * with the given ID on every broker of the territory.
     * @param broker_host the host of the broker to anchor the monitor on.
     * @param broker_name the name of that broker.
     * @param client_id the client ID.
     * @param client_group the client group.
     * @param app_name the application name.
     * @param desc the connection descriptor of the clients.
     * @param monDesc the connection descriptor of the monitor client.
     * @return the Cluster Publisher.
     * @exception BrokerNullParameterException raised if the host, client
     * group, application name or client ID is missing.
     * @exception BrokerNotInTerritoryException when the broker does not
     * belong to a territory.
     */
    public static BrokerClusterPublisher reconnect(String broker_host,
			String broker_name,
			String client_id,
			String client_group,
			String app_name,
			BrokerConnectionDescriptor desc,
			BrokerConnectionDescriptor monDesc) 
		throws BrokerException {
    	
	    try {
		    if(broker_host == null)
				throw new BrokerNullParameterException(9752, 1400, "broker_host");
			if(client_group == null)
				throw new BrokerNullParameterException(9753, 1400, "client_group");
			if(app_name == null)
				throw new BrokerNullParameterException(9754, 1400, "app_name");
			if((client_id == null) || (client_id.length() < 1))
				throw new BrokerNullParameterException(9755, 1400, "client_id");
	        
			BrokerClusterPublisher bcp = new BrokerClusterPublisher();
	        
	        bcp.host_name = broker_host;
            bcp.broker = broker_name;
		    bcp.id = client_id;
		    bcp.group = client_group;
		    bcp.app = app_name;
		    
		    bcp.initDescriptor(desc, monDesc);
		    bcp.initClient(RECONNECT);
	
		    return bcp;
	    }
	    catch(BrokerException e) {
			e.tag("BrokerClusterPublisher.reconnect");
			throw e;
	    }
	}
    
	/**
	 * Builds new descriptors from those given, or defaults when null. Automatic reconnect and
	 * connection sharing are turned off on both, and the monitor's also has state sharing off.
	 */
	private void initDescriptor(BrokerConnectionDescriptor desc, 
						        	BrokerConnectionDescriptor monDesc) 
		throws BrokerException {
		
		if (desc != null) {
			descriptor = new BrokerConnectionDescriptor(desc);
		}
		else {
			descriptor = new BrokerConnectionDescriptor();
		}
		
		descriptor.setAutomaticReconnect(false);
		descriptor.setConnectionShare(false);
		
		if (monDesc != null) {
			mdescriptor = new BrokerConnectionDescriptor(monDesc);
		}
		else {
			mdescriptor = new BrokerConnectionDescriptor();
		}
		
		mdescriptor.setAutomaticReconnect(false);
		mdescriptor.setStateShare(false);
		mdescriptor.setConnectionShare(false);
	}
			
	private void initClient(int connect_mode) throws BrokerException {
		try {
	
			// Set before any BrokerCPThread is built, since thisClient is passed to every thread
			// created below and in markBrokerAvailable().
			thisClient = this;
			conn_mode = connect_mode;
			
			validBrokers = new BrokerCPValidBrokers(this);
			retryBrokers = new BrokerCPRetryBrokers(this);
	
			monitor = new ClusterMonitor(this, host_name, broker, mdescriptor);
				
			terr_name = monitor.getTerritoryName();
			
			if(terr_name == null) {
				throw new BrokerNotInTerritoryException(9756, 1680);
			}
			// bi cannot be null here. The monitor reports a territory name only while anchored,
			// and getBrokersInTerritory() answers under the same condition.
			BrokerInfo[] bi = monitor.getBrokersInTerritory();
			String key = null;
			int result_mode = 0;
			
			// Every broker client is created before any thread is started. If one create or
			// reconnect fails, the exception reaches the catch below, and cleanup() destroys the
			// clients added so far while no thread is running yet.
			for (int i = 0; i < bi.length; i++) {
			
				BrokerClient bc = null;
				
				// Any BrokerException on create falls back to reconnect, not only an
				// existing-client one. A reconnect failure then aborts the whole setup.
				if (connect_mode == NEW_OR_RECONNECT) {
					try {
						bc = new BrokerClient(bi[i].broker_host,
													 bi[i].broker_name,
													 id, group, app, descriptor);
				        result_mode = CREATE_NEW;
					}
					catch (BrokerException e) {
						bc = BrokerClient
								.reconnect(bi[i].broker_host, bi[i].broker_name, id,
									   descriptor);
				        result_mode = RECONNECT;
						
					}
				}
				else if (connect_mode == RECONNECT) {
					bc = BrokerClient.reconnect(bi[i].broker_host, bi[i].broker_name,
												id, descriptor);
				    result_mode = RECONNECT;
				}
				/* CREATE_NEW */
				else {
					bc = new BrokerClient(bi[i].broker_host,
						    bi[i].broker_name,
							id, group, app, descriptor);
				    result_mode = CREATE_NEW;
				}
				
				BrokerCPElement e = new BrokerCPElement(
							new BrokerCPThread(thisClient, bc, thisClient));
				validBrokers.add(e);					
			}
	
			for (int i = 0; i < bi.length; i++) {
				key = bi[i].broker_name + "@" + bi[i].broker_host;
   	            if(key.indexOf(":") < 0)           // port wasn't provided with host name
                    key += ":" + BrokerClient.default_port;            // default port
				// The key must be built exactly as the element keys are, or get() returns null
				// here. The form is name@host, plus ":6849" when the host has no port. Example:
				// broker b1 on host h1 gives "b1@h1:6849".
				BrokerCPElement e = validBrokers.get(key);
				e.idle = true;
				e.thread.setName(BrokerCPUtil.nextThreadName());
				e.thread.start();
			    
			    setConnectState(key, 2);
			    BrokerCPUtil.printDebug(cname,
						" - New broker thread for: " 
						+ e.thread.getDisplayName());
			}
			
			connected = true;
			
			createTime = System.currentTimeMillis();
		}
		catch(BrokerException ex)
		{
			cleanup();
			throw ex;
		}
	}

	/* Stops the threads, destroys the broker clients and shuts down the monitor. */
	
	void cleanup() {
		// Also used to unwind a failed initClient(), when monitor may still be null. Only the
		// clients of available threads are destroyed; a failure is logged, and the loop goes on.
		stop_thread = true;
		
		BrokerCPElement[] be = (BrokerCPElement[]) validBrokers.getAll();
		BrokerCPThread bt = null;
		
		if(be != null && be.length > 0) {
			for (int i = 0; i < be.length; i++) {	
				if(be[i] == null) {
					continue;
				}
				bt = be[i].thread;
				if (bt.isAvailable) {
					try {
						if(bt.bc != null) {
							bt.bc.destroy();
						}		
					}
					catch(BrokerException e) {
						BrokerCPUtil.printDebug(cname,
												" - unable to disconnect client",
												e);
					}
				}
			}
		}
		BrokerCPUtil.printDebug(cname,
								" - cleaned up cluster publisher");
		connected = false;

		if (monitor != null) {
			monitor.shutdownClusterMonitor();
		}
	}
	
	public void disconnect() 
		throws BrokerException {
			
		BrokerCPThread bt = null;
		BrokerCPElement[] be = null;
		
		if(!connected) {
		    throw new BrokerInvalidClientException(9757, 1230);
	    }
	
		stop_thread = true;
		
		be = (BrokerCPElement[]) validBrokers.getAll();
		
		if(be == null || be.length <= 0) {
		    throw new BrokerInvalidClientException(9758, 1230);
		}
		
		for(int i = 0; i < be.length; i++) {
			if(be[i] == null) {
				continue;
			}
			bt = be[i].thread;
			if(bt.isAvailable) {
				try {
					if(bt.bc != null) {
						bt.bc.disconnect();
					}
				}
				catch(BrokerException e) {
					BrokerCPUtil.printDebug(cname,
											" - unable to disconnect client",
											e);
					throw e;
				}	
			}
		}
		
		BrokerCPUtil.printDebug(cname,
											" - disconnected cluster publisher");
		
		connected = false;
		
		if(monitor!=null) { 
			monitor.shutdownClusterMonitor();
		}
	}
 
	public void destroy() 
		  throws BrokerException {
			
			BrokerCPThread bt = null;
			BrokerCPElement[] be = null;
			
			if(!connected) {
			    throw new BrokerInvalidClientException(9759, 1230);
		    }
		
			stop_thread = true;
			
			be = (BrokerCPElement[]) validBrokers.getAll();
			
			if(be == null || be.length <= 0) {
				throw new BrokerInvalidClientException(9760, 1230);
			}
			
			for(int i = 0; i < be.length; i++) {
				if(be[i] == null) {
					continue;
			    }
				bt = be[i].thread;
				if(bt.isAvailable) {
					try {
						if(bt.bc != null) {
							bt.bc.destroy();
						}
					}
					catch(BrokerException e) {
						BrokerCPUtil.printDebug(cname,
												" - unable to destroy client",
												e);
						throw e;
					}	
				}
			}
			
			BrokerCPUtil.printDebug(cname,
							" - destroyed cluster publisher");
			
			connected = false;
			
			if(monitor!=null) { 
				monitor.shutdownClusterMonitor();
			}
		}

	 /**
     * Registers a selection callback together with its client data,
     * replacing any previously registered one.
     * @see #cancelSelectionCallback cancelSelectionCallback
     * @param obj the callback object.
     * @param client_data a reference to arbitrary client data.
     * @exception BrokerNullParameterException when the callback
     * object is null.
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     */
    public void registerSelectionCallback(BrokerCPSelectionCallback obj,
                                      Object client_data)
		throws BrokerException {

    	if(!connected) {
	    throw new BrokerInvalidClientException(9761, 1230);
    	}
	if (obj == null) {
	    throw new BrokerNullParameterException(9762, 1400, "obj");
	}

	// Both fields change under this object's lock. setConnectStateInternal() reads them without
	// it.
	synchronized(this) {
	    sel_cb_obj = null;
	    sel_cb_data = null;
	    BrokerCPUtil.printDebug(cname,
						" - selection cb registered");
	    sel_cb_obj = obj;
	    sel_cb_data = client_data;
		}
	}
  
    /**
     * Cancel a previously-registered selection callback.
     * @see #registerSelectionCallback(BrokerCPSelectionCallback, Object) registerSelectionCallback
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     */
    public void cancelSelectionCallback()
		throws BrokerException {
   	if(!connected) {
	    throw new BrokerInvalidClientException(9763, 1230);
    	}
	synchronized(this) {
	    BrokerCPUtil.printDebug(cname,
						" - selection cb cancelled");
	    sel_cb_obj = null;
	    sel_cb_data = null;
		}
	}
 
	 /**
     * Registers a connection state change callback together with its
     * client data, replacing any previously registered one.
     * @see BrokerCPConnectionCallback#handleConnectionChange handleConnectionChange
     * @see #cancelConnectionCallback cancelConnectionCallback
     * @param obj Reference to BrokerCPConnectionCallback object.
     * @param client_data a reference to arbitrary client data.
     * @exception BrokerNullParameterException raised when obj is null.
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     */
	public void registerConnectionCallback(BrokerCPConnectionCallback obj, 
								Object client_data) 
			throws BrokerException {
			
	    if(!connected) {
	        throw new BrokerInvalidClientException(9764, 1230);
        }
		if (obj == null) {
		    throw new BrokerNullParameterException(9765, 1400, "obj");
		}
		
		synchronized(this) {
		    
			conn_cb_obj = null;
			conn_cb_data = null;
			BrokerCPUtil.printDebug(cname,
									" - conn cb registered");
			
			conn_cb_obj = obj;
			conn_cb_data = client_data;
		}
	}
    
    /**
     * Removes a previously-registered connection state change callback.
     * @see #registerConnectionCallback(BrokerCPConnectionCallback, Object) registerConnectionCallback
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     */
	public void cancelConnectionCallback() throws BrokerException {
		
	    if(!connected) {
		    throw new BrokerInvalidClientException(9766, 1230);
	    }
		
		synchronized(this) {
		    
			BrokerCPUtil.printDebug(cname,
									" - conn cb cancelled");
			conn_cb_obj = null;
			conn_cb_data = null;
		}
	}
	
	/**
	 * Takes the broker <code>brokerName</code> (name@host[:port]) out of 
	 * the broker list or the broker retry list and puts it on the excluded
	 * list, so that no further jobs are assigned to it.
     * @param brokerName - name of the broker to be excluded.
	 * @see #includeBroker(String) includeBroker
     * @exception BrokerInvalidClientException - if the Cluster Publisher 
     * is not connected.
     * @exception BrokerClusterPublisherException - if there is only one
     * broker in the broker list or the broker is not found in any list.
     */ 
	public void excludeBroker(String brokerName) 
	  throws BrokerException {
	  	  
	  if(!connected) {
	  	throw new BrokerInvalidClientException(9767, 1230);
	  	  }
	  	  
	  	  synchronized(this)
	  	  {
	  	      BrokerCPElement be[] = (BrokerCPElement[]) validBrokers.getAll();
	  	      
	  	      // At least two brokers must be in the list, so the last one can never be excluded.
	  	      if(be == null || be.length <= 1)
	  	  	  { 
				  throw new BrokerClusterPublisherException(9768, 1757);
	  	  	  }
	  	  	  else
	  	  	  { 
                  String broker_name = null;
                  String host_name = null;
                  String port_num = null;

		  // Example: "b1@h1" becomes "b1@h1:6849" for the lookups, and broker_name is "b1".
		  // brokerName must contain '@', or substring() throws StringIndexOutOfBoundsException.
		  String brokerNameWithPort = brokerName + (brokerName.indexOf(":") < 0 ? ":" + BrokerClient.default_port : "");
                  broker_name = brokerName.substring(0,brokerName.indexOf("@"));

                  if(brokerName.indexOf(":") > 0)        // full broker name was used
	  	  	  	  {  
                      // Example: "b1@h1:7000" gives host_name "h1" and port_num "7000".
                      host_name = brokerName.substring(brokerName.indexOf("@") + 1, brokerName.indexOf(":"));
                      port_num = brokerName.substring(brokerName.indexOf(":") + 1, brokerName.length());
                  }
                  else
                      host_name = brokerName.substring(brokerName.indexOf("@") + 1, brokerName.length());

		                                           // -- removing from validBrokers --

		  String key = validBrokers.isFound(brokerNameWithPort);
		  	      
	  	  	  if(key != null)
	  	  	  { 
                  BrokerCPUtil.printDebug(cname,
				   " - broker " + key + " found in " + "validBroker list");
                  BrokerCPUtil.printDebug(cname,
		   " - excluding broker " + broker_name + " on host " + host_name);
			  
                  // The host is passed with a port only if brokerName had one.
                  markBrokerUnavailable(broker_name, host_name + (port_num != null ? ":" + port_num : ""), false);
		  	      validBrokers.remove(key);
                  // The value stored is the list key found, and getClusterPublisherInfo() reports
                  // it under exclude_brokers.
                  excludeBrokers.put(broker_name, key);
		  	  	  return;
	  	  	  }
	  	  	  
                                          // -- removing from retryBrokers --
                  
                  key = retryBrokers.isFound(brokerNameWithPort);
	  	  	  if(key != null)
	  	  	  {  
                  BrokerCPUtil.printDebug(cname,
				   " - broker " + key + " found in " + "retryBroker list");
		  	      // A broker that is only waiting for retry is just taken off that list; no jobs
		  	      // are moved.
		  	      retryBrokers.remove(key);
                  excludeBrokers.put(broker_name, key);
                  return;
                }
		  	      
                // if we've reached here then this broker wasn't found in any list
                BrokerCPUtil.printDebug(cname,
		   " - broker " + key + " is not found " + " in any list");

                throw new BrokerClusterPublisherException(9769, 1752, brokerName);
	  	  	  }
	  	  }
	  }
	  
	  /**
	   * Makes the broker <code>brokerName</code> (name@host[:port]) available
	   * again if it was put on the excluded list by excludeBroker().
	   * @see #excludeBroker(String) excludeBroker
	   * @param brokerName - name of the broker.
       * @exception BrokerInvalidClientException - if the Cluster Publisher 
       * is not connected.
       * @exception BrokerClusterPublisherException - if the broker is not
       * on the excluded list or is found in the broker or retry list.
       */
	  public void includeBroker(String brokerName) 
	  	  throws BrokerException{
		  	  if(!connected) {
		  		throw new BrokerInvalidClientException(9770, 1230);
		  	  }
		  	  
		  	  synchronized(this)
	  	  {
                  String broker_name = null;
                  String host_name = null;
                  String port_num = null;

                  String brokerNameWithPort = brokerName + ((brokerName.indexOf(":") < 0) ? ":" + BrokerClient.default_port : "");
                  broker_name = brokerName.substring(0,brokerName.indexOf("@"));

                  if(brokerName.indexOf(":") > 0)        // full broker name was used
                  {
                      host_name = brokerName.substring(brokerName.indexOf("@") + 1, brokerName.indexOf(":"));
                      port_num = brokerName.substring(brokerName.indexOf(":") + 1, brokerName.length());
                  }
                  else
                      host_name = brokerName.substring(brokerName.indexOf("@") + 1, brokerName.length());

                  								// is the broker on the excluded list?
		      if(excludeBrokers.get(broker_name) == null)
	  	  	  {
                  BrokerCPUtil.printDebug(cname,
		     " - broker " + brokerName + " is not on the excluded list");
			  
			  throw new BrokerClusterPublisherException(9771, 1756, brokerName);
	  	  	  }
                  
                  								// is the broker in validBrokers list?
                  String key = validBrokers.isFound(brokerNameWithPort);
                  if(key != null)
	  	  	  {
                  BrokerCPUtil.printDebug(cname,
		   " - broker " + key + " is found " + " in validBroker list - error");
			  
	throw new BrokerClusterPublisherException(9772, 1753, brokerName);
	  	  	  }
	  	  	  
                  								// is the broker in retryBroker queue?
                  key = retryBrokers.isFound(brokerNameWithPort);
	  	  	  if(key != null)
	  	  	  {
                  BrokerCPUtil.printDebug(cname,
		   " - broker " + key + " is found " + " in retryBroker list - error");
			  
	throw new BrokerClusterPublisherException(9773, 1753, brokerName);
	  	  	  }

                  BrokerCPUtil.printDebug(cname,
		   " - including " + broker_name + " on " + host_name );
                  
                  try
                  {
                  	BrokerCPUtil.printDebug(cname,
				   " - including broker " + broker_name + " on host " + host_name);

                  	markBrokerAvailable(broker_name, host_name + (port_num != null ? ":" + port_num : ""));                  	                  	
                      // The name leaves the excluded list whether markBrokerAvailable() adds the
                      // broker or returns false.
                      excludeBrokers.remove(broker_name); // remove it from exclude list
                  }
                  catch(BrokerException e)
                  {
                  	BrokerCPUtil.printDebug(cname,
				   " - error occured while  marking broker available",e);
			  
			  throw e;
                  }
	  	  }
	  }
    
   /**
    * Returns the brokers of the territory as known by the cluster 
    * monitor, or null if there is no monitor.
    */    
	BrokerInfo[] getBrokersInTerritory() {
		
		if (monitor != null) {
			return monitor.getBrokersInTerritory();
		}
		else {
			return null;
		}	
	}
   
    /**
     * Reports a connection state change to the registered 
     * connection callback, if any.
     */
    void setConnectState(String conn_name, int state) {
		
		BrokerCPUtil.printDebug(cname,
								" - connection state changed " + 
								state + 
								" on " + 
								conn_name);
		setConnectStateInternal(conn_name, state);
    }
	
	private void setConnectStateInternal(String conn_name, int state) {

		BrokerCPConnectionCallback cb_obj;
		Object cb_data;
		int cb_state;
	
		// The fields are read into locals once, so a cancel running at the same time cannot null
		// them between the check and the call.
		cb_obj = conn_cb_obj;
		cb_data = conn_cb_data;
		cb_state = state;
	
		if(cb_obj == null || conn_name == null)
			return;
	
		// State 0 is never reported.
		if (cb_state != 0) {
			BrokerCPUtil.printDebug(cname,
									" - invoking conn cb with " + 
									cb_state + 
									" on " + 
									conn_name);
			cb_obj.handleConnectionChange(this, cb_state, conn_name, cb_data);
		}
	}
		
    /**
     * Returns the BrokerClient of the next valid broker.
     */
	BrokerClient getBrokerClient() throws BrokerException 
	{
		// Each call may give the client of a different broker, whichever findNextValidBroker()
		// picks.
		String key = null;
		BrokerCPElement be = null;
		
		if((key = validBrokers.findNextValidBroker()) == null) {
			BrokerCPUtil.printDebug(cname, 
					" - getBrokerClient failed to locate a valid broker");
			throw new BrokerClusterPublisherException(9774, 1751);
		}
		
		be = validBrokers.get(key);
		
		return be.thread.bc;
	}
	
	/**
     * Returns the client group of the Cluster Publisher. Only the 
     * stored value is returned; nothing is sent to the server.
     */
    public String getClientGroup() {
		return group;
    }
	
    /**
     * Returns the client ID of the Cluster Publisher. Only the 
     * stored value is returned; nothing is sent to the server.
     */
    public String getClientId() {
	    return id;
    }
	
	/**
	 * Returns the client ID of the monitor client of the Cluster Publisher.
	 */
    public String getMonitorClientId() {
		return "CPM-" + id;
    }

	/**
	 * Returns whether the Cluster Publisher is connected.
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Returns the application name of the Cluster Publisher. Only the
	 * stored value is returned; nothing is sent to the server.
	 */
	public String getApplicationName() {
		return app;
	}
	
	/**
     * Determines through the next valid broker whether the client can 
     * publish an event of the given type.
     * @param event_type_name the name of the event type.
     * @return whether the client can publish an event of the given type.
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     * @exception BrokerClusterPublisherException raised if no valid 
     * broker is found.
     */
	public boolean canPublish(String event_type_name)
	throws BrokerException
	{
		boolean ret;
		
        if(!connected) {
	    throw new BrokerInvalidClientException(9775, 1230);
        }
	
        String key = null;
        BrokerCPElement be = null;

        // Answered by one broker's client only; the other brokers of the territory are not asked.
        if((key = validBrokers.findNextValidBroker()) == null) { 
                BrokerCPUtil.printDebug(cname, 
		    " - canPublish failed to locate a valid broker");
                throw new BrokerClusterPublisherException(9776, 1751);
        }
        
        be = validBrokers.get(key);
        
        BrokerCPThread thread = be.thread;

		ret = thread.bc.canPublish(event_type_name);		
        return ret; 

	}
	
	public String[] getCanPublishNames()
	throws BrokerException
	{
	    if(!connected) {
		    throw new BrokerInvalidClientException(9777, 1230);
	    }

        String key = null;
        BrokerCPElement be = null;
        if((key = validBrokers.findNextValidBroker()) == null) {
                BrokerCPUtil.printDebug(cname, 
		    " - getCanPublishNames failed to locate a valid broker");
                throw new BrokerClusterPublisherException(9778, 1751);
        }
        
        be = validBrokers.get(key);
        
        BrokerCPThread thread = be.thread;

        return thread.bc.getCanPublishNames(); 
	}
	
	/**
     * Obtains the territory name through the next valid broker.
     * @return a territory name.
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     * @exception BrokerClusterPublisherException raised if no valid 
     * broker is found.
     */
	public String getTerritoryName()
    throws BrokerException
    {
		if(!connected) {
		    throw new BrokerInvalidClientException(9779, 1230);
		}
		
		String key = null;
		BrokerCPElement be = null;
		
		if((key = validBrokers.findNextValidBroker()) == null) {
                	BrokerCPUtil.printDebug(cname, 
		   		" - getTerritoryName failed to locate a valid broker");
			
	            	throw new BrokerClusterPublisherException(9780, 1751);
        	}
        
	       	 be = validBrokers.get(key);

       		 BrokerCPThread thread = be.thread;

		return thread.bc.getTerritoryName();
    }
	
	/* Cluster Publisher specific information methods */
	
	/**
	 * Returns the stored lastUsed value. Nothing is sent to the server.
	 */
    public String getLastUsed() {
    	return lastUsed;
    }
	
	/**
     * Returns the Cluster Publisher information as a string, or null if
     * it cannot be obtained.
     * @see #getClusterPublisherInfo getClusterPublisherInfo
     * @return Cluster Publisher information.
     */
    public String toString() {
	
		// Returns null instead of throwing when the info event cannot be built.
		try{
		    BrokerEvent info = getClusterPublisherInfo();
		    return info.toString();
		}
		catch(BrokerException ex) { 
		    return null;
		}
    }
	
	/**
     * Obtain information about the Cluster Publisher: its client settings,
     * callbacks, monitor client, the brokers in the broker list and the
     * excluded brokers.
     * @see #getClusterPublisherStats getClusterPublisherStats
     * @return information of the cluster publisher info.
     */
	public BrokerEvent getClusterPublisherInfo() 
			throws BrokerException {
		try {
			BrokerEvent event = new BrokerEvent(null, "ClusterPublisherInfo");

			event.setUCStringField("client_id", id);
			event.setUCStringField("client_group", group);
			event.setUCStringField("app_name", app);
			event.setBooleanField("is_connected", connected);
		    // When not connected, only the four fields above are set.
		    if(!connected)
				return event;
			
			event.setBooleanField("connection_callback", conn_cb_obj != null);
			
			event.setBooleanField("selection_callback", sel_cb_obj != null);

			if(monitor != null)
			event.setUCStringField("monitor_client", monitor.getMonitorName());
			else
			event.setUCStringField("monitor_client", "");
			
			BrokerInfo[] bi = validBrokers.getAllAsBrokerInfo();
			
			BrokerEvent[] brevents = new BrokerEvent[bi.length];
			
			for (int i = 0; i < bi.length; i++) {
	    		brevents[i] = new BrokerEvent(null, "broker_info");   
	    		// Null BrokerInfo strings are stored as empty strings.
	    		if (bi[i].broker_host == null)
                    			brevents[i].setUCStringField("broker_host", "");
	    		else
                    			brevents[i].setUCStringField("broker_host",
                                         bi[i].broker_host);
			
	    		if (bi[i].broker_name == null)
                    			brevents[i].setUCStringField("broker_name", "");
	    		else
                    			brevents[i].setUCStringField("broker_name",
                                         bi[i].broker_name);
			
				if (bi[i].description == null)
		    		brevents[i].setUCStringField("description", "");
				else
		    		brevents[i].setUCStringField("description",
		    	 			bi[i].description);
			
				if (bi[i].territory_name == null)
		    		brevents[i].setUCStringField("territory_name", "");
				else
		    		brevents[i].setUCStringField("territory_name",
							bi[i].territory_name);
			}
			
			event.setStructSeqFieldFromEvents("brokers", 0, 0, brevents.length,
				brevents);
				
			// These entries are the full list keys, not the bare names used as map keys.
			String[] excluded = new String[excludeBrokers.size()];
			
			excludeBrokers.values().toArray(excluded);
			
			event.setUCStringSeqField("exclude_brokers", 0, 0, excluded.length, 
				excluded);
			
			return event;
			}
			catch(BrokerException ex) {
			ex.tag("BrokerClusterPublisher.getClusterPublisherInfo");
			throw ex;
			}
	}
	
	/**
     * Obtain statistics of the Cluster Publisher: creation time, number of
     * clients and excluded brokers, and counts and times of published,
     * delivered and received events.
     * @see #getClusterPublisherInfo getClusterPublisherInfo
     * @return information of the cluster publisher stats.
     * @exception BrokerInvalidClientException raised if the Cluster 
     * Publisher is not connected.
     */
    public BrokerEvent getClusterPublisherStats() 
	throws BrokerException {
	
    	if(!connected) {
	    	throw new BrokerInvalidClientException(9781, 1230);
		}
	
		try {
			
			if(!connected) {
				throw new BrokerInvalidClientException(9782, 1230);
			}
	   		
	   		BrokerEvent event = new BrokerEvent(null, "ClusterPublisherStats");
	   
	  		BrokerInfo[] bi = validBrokers.getAllAsBrokerInfo();
	    
			event.setDateField("createTime", new BrokerDate(new Date(createTime),
				false));
			// Counts the current broker list, not every client ever created.
			event.setIntegerField("numClients", bi.length);
			event.setIntegerField("numExcludedBrokers", excludeBrokers.size());
			event.setIntegerField("numEventsPublished",
			numEventsPublished);
			if (lastEventPublishTime != 0) {
        		event.setDateField("lastEventPublishTime", 
							new BrokerDate(new Date(lastEventPublishTime),false));
			}
			else {
		    	// A time that was never set is written as an all-zero BrokerDate rather than left
		    	// out.
		    	event.setDateField("lastEventPublishTime", 
							new BrokerDate(0, 0, 0, 0, 0, 0, 0));
			}
	    	event.setIntegerField("numEventsDelivered",
				numEventsDelivered);
			if (lastEventDeliverTime != 0) {
		    	event.setDateField("lastEventDeliverTime",
					new BrokerDate(new Date(lastEventDeliverTime),false));
			}
			else {
		    	event.setDateField("lastEventDeliverTime",
					new BrokerDate(0, 0, 0, 0, 0, 0, 0));
			}
			event.setIntegerField("numEventsReceived",
				numEventsReceived);
			if (lastEventReceiveTime != 0) {
		    	event.setDateField("lastEventReceiveTime",
					new BrokerDate(new Date(lastEventReceiveTime),false));
			}
			else {
		    	event.setDateField("lastEventReceiveTime",
					new BrokerDate(0, 0, 0, 0, 0, 0, 0));
			}
			
			
			if (lastActivityOn == null)
		    	event.setUCStringField("lastActivityOn",
				"");
			else {
		    	event.setUCStringField("lastActivityOn",
			   		lastActivityOn);
			}
				return event;
		}
		catch(BrokerException ex) {
			ex.tag("BrokerClusterPublisher.getClusterPublisherInfo");
			throw ex;
		}
	}
}
