/*
 * Token source for Parser.parse: returns the next token number, fills yylval, and 0 means end of
 * input.
 */
package COM.velderia.api.client.parser;

public interface ParserLexer {
	public short yylex(Object lexrock,Object yylval);
}
