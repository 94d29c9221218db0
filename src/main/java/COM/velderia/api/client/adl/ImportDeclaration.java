/*
 * Records the file named by an import declaration so getFilename can return it as a String. Unlike
 * the other declarations, it builds nothing at construction, and printTree shows only the name.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/*************************************************************
 * Parse-time handler for an import declaration in an active schema file.
 */
class
ImportDeclaration
  extends Sequence
{
  private Token filename;

  public
  ImportDeclaration(
    ADLRock rock,
    Token   filename)
    {
      super(rock);
      this.filename = new Token(filename);
    }


  public String
  getFilename()
    {
      // Casts the token value, so a token carrying a non-String value fails here with
      // ClassCastException.
      return (String) filename.value;
    }


  public String
  toString()
    {
      return
        ( "\n[ImportDeclaration: filename = " + filename         + "\n"
        + "                    super    = "  + super.toString()
        + "]"
        );
    }


  public void
  printTree(
    int indent)
    {
      indent(indent);
      System.out.println("ImportDeclaration: filename=" + filename.value);

      super.printTree(indent);
    }
}
