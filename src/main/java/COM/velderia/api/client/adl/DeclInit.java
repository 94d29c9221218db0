package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/**
 *  This class represents the declaration/initialization combinations.
 */

class DeclInit extends Sequence
{
  /**
   *  Parses an ADLStatement to hold a declaration/initialization 
   *  combination like "EventType _t3; _t3.eventClass=="A"; _t3.fields[]..."
   *
   *  @param rock ADLRock for this ADL
   *  @param type Token defining the streaming class type of this object
   *  @param names Token defining the values to which data should be set
   */

  public DeclInit (ADLRock rock, Token type, Token names) {
    super (rock);
    this.type = new Token (type);
    // Both tokens are copied so that the declaration keeps its own type and name list.
    this.names = new Token (names);
  }

  /**
   *  Returns a String representation of this DeclInit object.
   *
   *  @return a String representation of this DeclInit object
   */

  public String toString () {
    return "\n[DeclInit: type  = " + type   + "\n" +
           "           names = " + names  + "\n" +
           "           super = " + super.toString ()  + "]";
  }

  /**
   *  Prints a simple parse tree hierarchy of this DeclInit object to 
   *  the standard output stream.
   *
   *  @param indent integer specifying number of spaces to indent each
   *  line of text when printing
   */

  public void printTree (int indent) {
    indent (indent);
    // A nested type object is printed as a subtree. Otherwise the type is shown by its token
    // value.
    if (type.obj != null) {
      System.out.println ("DeclInit");
      ((Sequence) type.obj).printTree (indent + 4);
    } else {
      System.out.println ("DeclInit: type=" + type.value);
    }
    ((Sequence) names.obj).printTree (indent + 4);
    // The base part prints after the nested trees, at the original indent.
    super.printTree (indent);
  }


  public Token type;       // class type - a String or a Decl
  public Token names;      // list of declaration/init pairs
}
