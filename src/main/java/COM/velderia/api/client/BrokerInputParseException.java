package COM.velderia.api.client;

import COM.velderia.api.util.lexer.ParseException;

import java.io.Reader;

public class BrokerInputParseException extends BrokerException{

  private ParseException parse_exception;

  /**
   * For use by generated class
   */
  BrokerInputParseException(int ex_id, int minor)
  {
    // Both constructors pass the same fixed second argument, 233, to BrokerException, so keep them
    // in step.
    super(ex_id, 233, minor);
  }

  /**
   * For use by generated class
   */
  BrokerInputParseException(int ex_id, int minor, ParseException parse_exception)
  {
    super(ex_id, 233, minor);
    this.parse_exception = parse_exception;
  }

  /**
   * Returns a string describing the location in the given input stream of
   * the object that caused the locally thrown exception.
   * <p>
   * @param   in      the input stream
   * @return  the location description of the input. If the location
   *          description cannot be obtained, the empty String
   *          will be returned
   */
  public String toLocationString(Reader in)
  {
    // A null reader also gives the empty string, because the location text is built by reading the
    // input.
    if (parse_exception != null && in != null)
    {
      return parse_exception.toCompleteString(in);
    } else
      return "";
  }

  /**
   * Returns the line number of the object that caused the locally
   * thrown exception.
   * <p>
   * @return  the line number within the input where the object
   *          that caused the locally thrown exception,
   *          or -1 if the line number cannot be obtained
   */
  public int getLineNumber()
  {
    if (parse_exception != null)
    {
      return parse_exception.getLineNumber();
    } else
      return -1;
  }

  /**
   * Returns the column number of the object that caused the locally
   * thrown exception.
   * <p>
   * @return  the column number within the input where the object
   *          that caused the locally thrown exception,
   *          or -1 if the column number cannot be obtained
   */
  public int getColumnNumber()
  {
    if (parse_exception != null)
    {
      // The column is taken from the parse exception's line offset.
      return parse_exception.getLineOffset();
    } else
      return -1;
  }

  /**
   * For use by generated subclass of client.BrokerEventTypeFactory.
   */
  void fillEvent(BrokerEvent event)
  {
    // A failed field set is ignored, so the event may be only partly filled. parse_msg is left out
    // when no ParseException was given.
    try {
				// set user field(s)
      event.setIntegerField("line_number", getLineNumber());
      event.setIntegerField("column_number", getColumnNumber());
      if (parse_exception != null)
      {
        event.setUCStringField("parse_msg", parse_exception.toString());
      }
    } catch (BrokerException e) {
      // do nothing
    }
  }
}
