/*
 * Callback that takes over Parser's error output, receiving severity, label and message.
 */
package COM.velderia.api.client.parser;

public interface ParserError {
	public void parserError(Parser parser,int severity, String severityname, String msg);
}
