package COM.velderia.api.client;

/**
 *  Broker Client Lock Info
 */

public class BrokerChangeLockInfo 
{
  /** Acquired flag. */
  public boolean acquired;

  /** Client_id.  datatype: String */
  public String client_id;

  /** Session_id. */
  public int session_id;

  /** Lock_time */
  public BrokerDate lock_time;

  /** Constructor */
  public BrokerChangeLockInfo()
  {  
  }


  /** Constructor by parameters */
  public BrokerChangeLockInfo(boolean new_acquired, 
                              String  new_client_id, 
                              int     new_session_id,
                              BrokerDate new_lock_time)
  {
    acquired = new_acquired;
    client_id = new_client_id;
    session_id = new_session_id;
    lock_time = new_lock_time;
  }
};
