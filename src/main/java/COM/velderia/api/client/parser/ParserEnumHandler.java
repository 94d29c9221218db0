/*
 * Callback receiving each reserved word, its token index and the caller's rock.
 */
package COM.velderia.api.client.parser;

public interface ParserEnumHandler {
	public void parserEnumHandler(Object rock,String name,int index);
}
