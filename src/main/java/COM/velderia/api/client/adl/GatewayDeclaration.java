/*
 * Builds a territory gateway description while the schema is parsed: the constructor stores the
 * name and declaration tokens and at once walks the chain of declarations hanging off the second
 * token. Each recognized initializer fills a field of a BrokerTerritoryGatewayInfo, which is
 * wrapped in a BrokerCompleteTerritoryGateway. The result is built once, at construction, and
 * getBox only hands it back. getName, toString and printTree read the stored tokens.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteTerritoryGateway;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.client.BrokerTerritoryGatewayInfo;
import COM.velderia.api.util.lexer.Token;

/*************************************************************
 * Parse-time handler for a gateway definition in an active schema file.
 */
class
GatewayDeclaration
  extends Sequence
{
  private Token             name;
  private Token             decls;
  private BrokerCompleteTerritoryGateway box;

  /**
   * Names passed to checkInitializers as the ones a gateway must declare; each also has its own
   * branch in the field-copying loop below.
   */
  private static final String[] requiredGatewayFields =
  {
    "remoteHost",
    "remoteBroker"
  };

  /**
   * Names that may appear but need not; each has its own branch in the field-copying loop.
   */
  private static final String[] optionalGatewayFields =
  {
    "remoteBrokerDescription",
    "authenticationType",
    "requiredEncryption",
    "remoteCanPublish",
    "remoteCanSubscribe",
    "accessControlList"
  };

  public
  GatewayDeclaration(
    ADLRock rock,
    Token   name)
    {
      // Passes null as the declaration token, so the gateway is built from the name alone.
      this(rock, name, null);
    }


  public
  GatewayDeclaration(
    ADLRock rock,
    Token   name,
    Token   decls)
    {
      super(rock);

      this.name  = new Token(name);
      this.decls = new Token(decls);

      box =
        makeCompleteTerritoryGateway(
          this.name,
          this.decls);
    }


  public String
  getName()
    {
      return (String) name.value;
    }


  public BrokerCompleteTerritoryGateway
  getBox()
    {
      return box;
    }


  private BrokerCompleteTerritoryGateway
  makeCompleteTerritoryGateway(
    Token id,
    Token source)
    {
      BrokerTerritoryGatewayInfo info =
        new BrokerTerritoryGatewayInfo();

      info.remote_territory_name = (String) id.value;
      // Both levels start at -1 and keep that value unless an authenticationType or
      // requiredEncryption initializer sets them.
      info.auth_type             = -1;
      info.encrypt_level         = -1;

      BrokerCompleteTerritoryGateway retval =
        new BrokerCompleteTerritoryGateway(
          info);

      // Runs before any field is copied, and receives which initializer names are required and
      // which are optional.
      checkInitializers(
        source,
        requiredGatewayFields,
        optionalGatewayFields);

      Sequence seq = (Sequence) source.obj;

      // Walks the singly linked chain through next. Entries that are not Initializer, and names
      // with no branch, are passed over. A name given twice ends with the later value.
      while (seq != null) {
        if (seq instanceof Initializer) {
          Initializer init = (Initializer) seq;
          String      iName = init.getName();

          if (iName.equals("remoteHost")) {
            retval.info.remote_host_name = init.getStringData();
          }
          else if (iName.equals("remoteBroker")) {
            retval.info.remote_broker_name = init.getStringData();
          }
          else if (iName.equals("remoteBrokerDescription")) {
            retval.info.remote_broker_description = init.getStringData();
          }
          else if (iName.equals("authenticationType")) {
            retval.info.auth_type = init.getAuthenticationTypeData();
          }
          else if (iName.equals("requiredEncryption")) {
            retval.info.encrypt_level = init.getRequiredEncryptionData();
          }
          else if (iName.equals("remoteCanPublish")) {
            retval.remote_can_publish = init.getEventTypeNameArrayData();
          }
          else if (iName.equals("remoteCanSubscribe")) {
            // A plain list of event type names becomes one BrokerSubscription per name with a null
            // second argument, so [A, B] yields two subscriptions; otherwise the data is taken as
            // ready-made subscriptions.
            if (init.isEventTypeNameArrayData()) {
              String[] names = init.getEventTypeNameArrayData();

              retval.remote_can_subscribe = new BrokerSubscription[names.length];

              for (int i = 0; i < names.length; i++) {
                retval.remote_can_subscribe[i] =
                  new BrokerSubscription(
                    names[i],
                    null);
              }
            }
            else {
              retval.remote_can_subscribe = init.getSubscriptionArrayData();
            }
          }
          else if (iName.equals("accessControlList")) {
            retval.acl = init.getAccessListData();
          }
        }

        seq = seq.next;
      }

      return retval;
    }


  public String
  toString()
    {
      return
        ( "\n[GatewayDeclaration: name  = " + name         + "\n"
        + "                     decls = "  + decls        + "\n"
        + "                     super = "  + super.toString()
        + "]"
        );
    }


  public void
  printTree(
    int indent)
    {
      indent(indent);
      System.out.println("GatewayDeclaration: name=" + name.value);

      if (decls != null && decls.obj != null) {
        ((Sequence) decls.obj).printTree(indent + 4);
      }

      super.printTree(indent);
    }
}
