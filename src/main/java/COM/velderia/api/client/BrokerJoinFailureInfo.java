/*
 * Holds two public name arrays, which stay null until assigned.
 */
package COM.velderia.api.client;

public class BrokerJoinFailureInfo
{

  public BrokerJoinFailureInfo()
  {
  }

  public String[] event_type_names;
  public String[] client_group_names;
}
