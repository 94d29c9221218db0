package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerClientGroupInfo;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.util.lexer.Token;

/**
 *  This class represents the client group declarations found in ADL.
 */

class ClientGroupDeclaration extends Sequence
{
  /**
   *  Constructs and parses an ADLStatement which holds a client group 
   *  declaration.
   *
   *  @param rock ADLRock for this ADL
   *  @param id a Token specifying name of the declared client group
   *  @param struct a Token for the list of ADL statements within this 
   *  ClientGroupDeclaration
   */

  public ClientGroupDeclaration (ADLRock rock, Token id, Token struct) {
    // The group's own fields are stored and the info box is built before this constructor returns.
    super (rock);
    this.id = new Token (id);
    this.struct = new Token (struct);
    // The group is built eagerly. Name checking and the lifecycle/storage combination check both
    // run here, not in getBox.
    box = makeCompleteClientGroup (this.id, this.struct);
  }

  /**
   *  Returns the declared client group name
   *
   *  @return the name of the declared client group
   */

  public String getName () {
    return (String) id.value;
  }

  /**
   *  Returns the constructed client group information.
   *
   *  @return the BrokerCompleteClientGroup object initialized from the 
   *  parsed client group declaration
   */

  public BrokerCompleteClientGroup getBox () {
    return box;
  }

  /**
   *  Returns a BrokerCompleteClientGroup object initialized from the Tokens 
   *  which outline the declared client group's attributes.
   *
   *  @param id a Token specifying name of the declared client group
   *  @param source a Token for the list of ADL statements defining the
   *  declared client group's attributes
   *
   *  @return a BrokerCompleteClientGroup object initialized from Tokens 
   *  defining the declared client group's attributes
   */

  private BrokerCompleteClientGroup makeCompleteClientGroup (Token id, 
                                                                                                             Token source) 
    {
    BrokerClientGroupInfo info = new BrokerClientGroupInfo ();
    info.name = (String) id.value;
    // -1 stays in place unless a requiredEncryption initializer sets a value.
    info.required_encryption = -1;
    BrokerCompleteClientGroup retval = new BrokerCompleteClientGroup (info);
    this.checkInitializers (source, requiredClientGroupFields, 
                                    optionalClientGroupFields);

    // The lifeCycle initializer is kept so that the combination error after the loop points at its
    // source data. The check passes only when life_cycle and storage_type are both 1 or both not
    // 1. For example, 1 with 2 is rejected, while 2 with 2 is accepted.
    Initializer lifeCycleSetter = null;
    // Every entry in a group body is walked as an Initializer. Unlike a client body, there is no
    // branch for infoset declarations. A repeated name overwrites the earlier value.
    for (Initializer init = (Initializer) source.obj; init != null; 
                                  init = (Initializer) init.next) {
      String name = init.getName ();
      if (name.equals ("lifeCycle")) {
        info.life_cycle = init.getLifeCycleData ();
        lifeCycleSetter = init;
      } 
      else if (name.equals ("storageType"))
        info.storage_type = init.getStorageTypeData ();
      else if (name.equals ("description"))
        info.description = init.getStringData ();
      else if (name.equals ("requiredEncryption"))
        info.required_encryption = init.getRequiredEncryptionData ();
      else if (name.equals ("accessLabelRequired"))
        info.access_label_required = init.getBooleanData ();
      else if (name.equals ("canPublish"))
        retval.can_publish = init.getEventTypeNameArrayData ();
      else if (name.equals ("canSubscribe"))
        retval.can_subscribe = init.getEventTypeNameArrayData ();
      else if (name.equals ("accessControlList"))
        retval.acl = init.getAccessListData ();
      else if (name.equals ("logPublish"))
        retval.log_publish = init.getEventTypeNameArrayData ();
      else if (name.equals ("logAcknowledge"))
        retval.log_acknowledge = init.getEventTypeNameArrayData ();
    }

    // check for nonlegal combinations of storage type and lifecycle type here

    if (((info.life_cycle == 1) && 
         (info.storage_type != 1)) || 
        ((info.life_cycle != 1) && 
         (info.storage_type == 1)))
      actionError (ADLRock.msg ("ClientGroupDeclaration.badCombination"), 
                   lifeCycleSetter.data);

    return retval;
  }

  /**
   *  Returns a String representation of this ClientGroupDeclaration.
   *
   *  @return a String representation of this ClientGroupDeclaration
   */

  public String toString () {
    return "\n[ClientGroupDeclaration: id     = " + id         + "\n" +
           "                         struct = " + struct    + "\n" +
           "                         box    = " + box         + "\n" +
           "                         super  = " + super.toString ()  + 
           "]";
  }

  /**
   *  Prints a parse tree hierarchy of the ClientGroupDeclaration object 
   *  to the standard output stream.
   *
   *  @param indent integer specifying number of spaces to indent each
   *  line of text when printing
   */

  public void printTree (int indent) {
    indent (indent);
    System.out.println ("ClientGroupDeclaration: id=" + id.value);
    ((Sequence) struct.obj).printTree (indent + 4);
    super.printTree (indent);
  }

  private   Token                         id;        // name
  private   Token                         struct;    // list of Sequences
  private   BrokerCompleteClientGroup  box;       // built info description

  /**
   * lifeCycle and storageType are both required, because the combination check after the loop
   * compares them.
   */
  private static final String[] requiredClientGroupFields = {
    "lifeCycle",
    "storageType"
    };

  /**
   * These names may appear at most as optional fields. Each one maps onto the info record or onto
   * the complete-group arrays and ACL.
   */
  private static final String[] optionalClientGroupFields = {
    "description",
    "requiredEncryption",
    "accessLabelRequired",
    "canPublish",
    "canSubscribe",
    "accessControlList",
    "logPublish",
    "logAcknowledge"
    };
}
