/*
 * A broker exception carrying fixed code 298 plus the given id and minor code.
 */
package COM.velderia.api.client;

public class BrokerNotInClusterException extends BrokerException {
  BrokerNotInClusterException(int ex_id,int minor)
  { super(ex_id,298,minor); }
}
