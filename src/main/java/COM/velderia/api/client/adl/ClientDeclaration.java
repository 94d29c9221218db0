package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerClientInfo;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.util.lexer.Token;

/**
 *  This class represents the client declarations found in or included into a 
 *  client group declaration.
 */

class ClientDeclaration extends Sequence
{
  /**
   *  Constructs and parses an ADLStatement which holds a client declaration.
   *
   *  @param rock the ADLRock for this ADL
   *  @param id a Token specifying name of the declared client
   *  @param struct a Token for the list of ADL statements defining the
   *  declared client's attributes
   */

  public ClientDeclaration (ADLRock rock, Token id, Token struct) {
    super (rock);
    // The constructor copies both tokens and builds the client from the copies, so later changes
    // to the caller's tokens do not reach this declaration.
    this.id = new Token (id);
    this.struct = new Token (struct);
    // The client is built, and its field names are checked, during construction. getBox only
    // returns this stored result.
    box = makeCompleteClient (this.id, this.struct);
  }

  /**
   *  Returns the declared client name
   *
   *  @return the name of the declared client
   */

  public String getName () {
    // The name comes from the copied id token, cast to String, and matches info.client_id in the
    // built client.
    return (String) id.value;
  }

  /**
   *  Returns the constructed client.
   *
   *  @return the BrokerCompleteClient object initialized from the parsed
   *  client declaration
   */

  public BrokerCompleteClient getBox () {
    return box;
  }

  /**
   *  Returns a BrokerCompleteClient object initialized from the Tokens 
   *  which outline the declared client's attributes.
   *
   *  @param id a Token specifying name of the declared client
   *  @param source a Token for the list of ADL statements defining the
   *  declared client's attributes
   *
   *  @return the BrokerCompleteClient object initialized from the parsed
   *  client declaration
   */

  private BrokerCompleteClient makeCompleteClient (Token id, Token source) {
    BrokerClientInfo info = new BrokerClientInfo ();
    info.client_id = (String) id.value;
    // "Publisher" stays the default unless a sharedEventOrdering initializer replaces it in the
    // loop below.
    info.shared_event_ordering = "Publisher";

    BrokerCompleteClient retval = new BrokerCompleteClient (info);
    // Field names are checked against the required and optional lists before any value is read.
    this.checkInitializers (source, requiredClientFields, 
                                    optionalClientFields);

    // This walks the statement chain through next. Initializers are matched by name, an
    // InfosetDeclaration supplies the infoset, and other Sequence kinds are skipped. If a name
    // appears twice, the later value overwrites the earlier one.
    for (Sequence seq = (Sequence) source.obj; seq != null; seq = seq.next) {
      if (seq instanceof Initializer) {
        Initializer init = (Initializer) seq;
        String name = init.getName ();
        if (name.equals ("clientGroup"))
          info.client_group = init.getStringData ();
        else if (name.equals ("appName"))
          info.app_name = init.getStringData ();
        else if (name.equals ("canShareState"))
          info.can_share_state = init.getBooleanData ();
        else if (name.equals ("stateShareLimit"))
          info.state_share_limit = init.getStateShareLimitData ();
        else if (name.equals ("highPubSeqn"))
          info.high_pub_seqn = init.getHighPubSeqnData ();
        else if (name.equals ("userName"))
          info.user_name = init.getStringData ();
        else if (name.equals ("authenticatorName"))
          info.authenticator_name = init.getStringData ();
        else if (name.equals ("accessLabel"))
          info.access_label = (short[]) init.getTypedArrayData 
                                            ((short) 296);
        else if (name.equals ("subscriptions"))
          retval.subscriptions = init.getSubscriptionArrayData ();
        else if (name.equals ("sharedEventOrdering"))
          info.shared_event_ordering = init.getSharedEventOrderingData ();
        else if (name.equals ("forcedReconnect"))
          info.forced_reconnect = init.getBooleanData ();
      }
      else if (seq instanceof InfosetDeclaration)
        retval.infoset = ((InfosetDeclaration) seq).getInfoset ();
    }

    return retval;
  }

  /**
   *  Returns a String representation of this ClientDeclaration.
   *
   *  @return a String representation of this ClientDeclaration
   */

  public String toString () {
    return "\n[ClientDeclaration: id     = " + id         + "\n" +
           "                    struct = " + struct    + "\n" +
           "                    box    = " + box         + "\n" +
           "                    super  = " + super.toString ()  + "]";
  }

  /**
   *  Prints a parse tree hierarchy of this ClientDeclaration object to 
   *  the standard output stream.
   *
   *  @param indent integer specifying number of spaces to indent each
   *  line of text when printing
   */

  public void printTree (int indent) {
    indent (indent);
    // struct.obj is cast straight to Sequence, so a client body is expected to be present when
    // printing.
    System.out.println ("ClientDeclaration: id=" + id.value);
    ((Sequence) struct.obj).printTree (indent + 4);
    super.printTree (indent);
  }


  private Token                  id;          // name
  private Token                  struct;      // list of Sequences
  private BrokerCompleteClient  box;         // built info description


  /**
   * These are the names that must appear in a client body. They are handed to checkInitializers
   * together with the optional list.
   */
  private static final String[] requiredClientFields = {
    "clientGroup",
    "appName",
    "canShareState"
    };

  private static final String[] optionalClientFields = {
    "stateShareLimit",
    "highPubSeqn",
    "subscriptions",
    "infoset",
    "userName",
    "authenticatorName",
    "accessLabel",
    "accessLabelHint",
    "sharedEventOrdering",
    "forcedReconnect"
    };

}
