/*
 * Builds a BrokerCompleteServer from a parsed server declaration, doing the work in the
 * constructor. It walks the linked chain of declarations hanging off the decls token. Each
 * recognised Initializer is copied into the matching server field, nested broker declarations are
 * collected, and settings this builder does not accept are reported. The result is kept in box and
 * read back through getBox.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerClient;
import COM.velderia.api.client.BrokerCompleteServer;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/**
 * Top-level container for the declaration of a server.
 *
 */
class ServerDeclaration extends Sequence {
  private Token decls;
  private BrokerCompleteServer box;
  /**
   * The initializer names a server may carry, passed to checkInitializers together with a null
   * second argument.
   */
  private static final String[] optionalServerFields = {"name", "description", 
      "port", "logConfig", "sslConfig", "sslConfigV2", "brokerList", "accessControlList",
      "version"};

  public ServerDeclaration(ADLRock r) {
    this(r, null);
  }

 /**
  * @param decls a token whose obj is the first declaration of the sequence
  */
  public ServerDeclaration(ADLRock r, Token decls) {
    super(r);
    this.decls = new Token(decls);
    // Because building happens here, errors found in the declaration are reported while the object
    // is being constructed.
    box = makeCompleteServer(this.decls);
  }

  public BrokerCompleteServer getBox() {
    return box;
  }

  private BrokerCompleteServer makeCompleteServer(Token t) {
    BrokerCompleteServer retval = new BrokerCompleteServer();
    checkInitializers(t, null, optionalServerFields);
    Vector brokers = new Vector();
    boolean portDeclared = false;
    Sequence s = (Sequence)t.obj;
    // Follows the next links until null; order matters, because a later initializer overwrites an
    // earlier one that sets the same field.
    while (s != null) {
      if (s instanceof Initializer) {
        Initializer init = (Initializer)s;
        String iName = init.getName();
        if (iName.equals("name")) {
          // BrokerCompleteServer.write gives a port other than the default as "host:port".
          retval.host_name = init.getStringData();
          // The default port is applied only if no "port" initializer came earlier; a "port" that
          // follows "name" overwrites it.
          if (!portDeclared)
            retval.port = BrokerClient.getDefaultBrokerPort();
          int colon = (retval.host_name == null) ? -1 : retval.host_name.indexOf(':');
          // The name is split only when it has exactly one colon, not at position 0. For example,
          // "srv:6849" gives host "srv" and port 6849, overriding even an earlier explicit port.
          // Names like "a:b:c", or a non-numeric suffix, leave the name whole.
          if (colon > 0 && colon == retval.host_name.lastIndexOf(':')) {
            try {
              retval.port = Integer.parseInt(retval.host_name.substring(colon + 1));
              retval.host_name = retval.host_name.substring(0, colon);
            } catch (NumberFormatException ex) {}
          }
        }
 	else if (iName.equals("description"))
	  retval.description = init.getStringData();
        else if (iName.equals("port")) {
          retval.port = init.getPortData();
          portDeclared = true;
        }
        else if (iName.equals("brokerList"))
          actionError("brokerList not yet supported", init.id);
        else if (iName.equals("logConfig"))
          retval.log_config = init.getLogConfigData();
        else if (iName.equals("sslConfig"))
          retval.ssl_config = init.getSSLConfigData();
        else if (iName.equals("sslConfigV2"))
          retval.ssl_config_v2 = init.getSSLConfigV2Data();
        else if (iName.equals("accessControlList"))
          retval.acl = init.getAccessListData();
        else if (iName.equals("version"))
	  retval.version = init.getStringData();
      } else if (s instanceof BrokerDeclaration) {
        BrokerDeclaration bd = (BrokerDeclaration)s;
        // Each nested broker declaration contributes the box it has already built.
        brokers.addElement(bd.getBox());
      } else if (s instanceof AclDeclaration) {
        AclDeclaration acl = (AclDeclaration)s;
        actionError("acl declaration in server not yet supported", acl.getIdToken());
      }
      s = s.next;
    }
    // With no nested brokers, the brokers field keeps whatever value BrokerCompleteServer gave it.
    if (brokers.size() > 0) {
      retval.brokers = new BrokerCompleteBroker[brokers.size()];
      brokers.copyInto(retval.brokers);
    }
    return retval;
  }

  public String toString() {
    return "\n[ServerDeclaration: " + 
            " decls = " + decls + 
            "\n                     super = "+ super.toString() + "]";
  }

  public void printTree(int n) {
    indent(n); System.out.println("ServerDeclaration");
    if (decls!=null && decls.obj!=null)
      ((Sequence)decls.obj).printTree(n+4);
    super.printTree(n);
  }
}
