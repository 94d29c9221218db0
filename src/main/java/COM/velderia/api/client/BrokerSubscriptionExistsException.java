/*
 * Broker exception fixed to code 222, with caller-supplied id and minor code.
 */
package COM.velderia.api.client;

public class BrokerSubscriptionExistsException extends BrokerException
{
    BrokerSubscriptionExistsException(int ex_id, int minor)
    {
        super (ex_id, 222, minor);
    }
}
