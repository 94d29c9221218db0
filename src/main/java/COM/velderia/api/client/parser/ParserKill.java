/*
 * Callback receiving each stack value that Parser discards without reducing it.
 */
package COM.velderia.api.client.parser;

public interface ParserKill {
	public void killValue(Parser parser,Object value);
}
