/*
 * Pairs a short type code with an untyped Object value.
 */
package COM.velderia.api.client;

class BrokerStackValue {

    public short type;
    public Object v;

}
