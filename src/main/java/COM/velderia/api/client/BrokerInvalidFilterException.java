/*
 * Exception with fixed code 282 that can hold the filter expression it was built with.
 */
package COM.velderia.api.client;

public class BrokerInvalidFilterException extends BrokerException {
  private String filterExpr;

  BrokerInvalidFilterException(int ex_id, int minor, String filterExpr) {
    super(ex_id, 282, minor);

    this.filterExpr = filterExpr;
  }

  BrokerInvalidFilterException(int ex_id, int minor) {
    super(ex_id, 282, minor);
    // Without an expression the field stays null.
    this.filterExpr = null;
  }

}
