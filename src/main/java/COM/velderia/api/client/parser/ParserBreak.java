/*
 * Unchecked exception carrying one of Parser's action codes, thrown by its static helpers.
 */
package COM.velderia.api.client.parser;

public class ParserBreak extends RuntimeException
{
  private int retval;
  public ParserBreak(int retval) { this.retval = retval; }
  public int getRetval() { return retval; }
}
