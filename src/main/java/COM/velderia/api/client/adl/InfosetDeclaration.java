/*
 * Holds an infoset declaration and builds its BrokerEvent once, in the constructor. It does this
 * through makeInfoset, inherited from DefMaker, passing the name and the optional declaration
 * token.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.util.lexer.Token;

/*************************************************************
 * Parse-time handler for an infoset definition in an active schema file.
 */
class
InfosetDeclaration
  extends DefMaker
{
  private Token      name;
  private Token      decls;
  /**
   * Built once by the constructor and returned unchanged by getInfoset.
   */
  private BrokerEvent infoset;

  public
  InfosetDeclaration(
    ADLRock rock,
    Token   name,
    Token   decls)
    {
      super(rock);

      this.name = new Token(name);

      // A missing declaration list is kept as null rather than wrapped, and makeInfoset receives
      // that null.
      if (decls != null) {
        this.decls = new Token(decls);
      }
      else {
        this.decls = null;
      }

      infoset = makeInfoset(this.name, this.decls);
    }


  public String
  getName()
    {
      return (String) name.value;
    }


  public BrokerEvent
  getInfoset()
    {
      return infoset;
    }


  public String
  toString()
    {
      return
        ( "\n[InfosetDeclaration: name    = " + name    + "\n"
        + "                     decls   = "  + decls   + "\n"
        + "                     infoset = "  + infoset + "\n"
        + "                     super   = "  + super.toString()
        + "]"
        );
    }


  public void
  printTree(
    int indent)
    {
      indent(indent);
      System.out.println("InfosetDeclaration: name=" + name.value);

      // The null check matches the constructor, which stores null when no declarations were given.
      if (decls != null) {
        ((Sequence) decls.obj).printTree(indent + 4);
      }

      super.printTree(indent);
    }
}
