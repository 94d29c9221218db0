/*
 * Turns a parsed territory declaration into a BrokerCompleteTerritory as soon as the node is
 * built. The constructor copies the name and declaration tokens, then makeCompleteTerritory checks
 * the initializers against the allowed names. It walks the Sequence chain in source.obj, copying
 * each recognised initializer into the territory info, broker list or access list.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteTerritory;
import COM.velderia.api.client.BrokerTerritoryInfo;
import COM.velderia.api.util.lexer.Token;

class TerritoryDeclaration extends Sequence {
	private Token name, decls;
	private BrokerCompleteTerritory box;

	/**
	 * The only initializer names allowed in a territory; none of them is required.
	 */
	private static final String[] optionalTerritoryFields =
		{ "authenticationType",
		  "requiredEncryption",
		  "otherBrokersInTerritory",
		  "accessControlList" };

	public TerritoryDeclaration(ADLRock rock, Token name)
		{ this(rock, name, null); }

	public TerritoryDeclaration(ADLRock rock, Token name, Token decls) {
		super(rock);
		this.name  = new Token(name);
		this.decls = new Token(decls);

		this.box = makeCompleteTerritory(this.name, this.decls);
	}

	public String getName() { return (String)name.value; }

	public Token getNameToken() { return name; }

	public BrokerCompleteTerritory getBox() { return box; }

	private BrokerCompleteTerritory makeCompleteTerritory(Token id,
			Token source) {

		BrokerTerritoryInfo info = new BrokerTerritoryInfo();
		info.territory_name  = (String)id.value;
		// -1 stays in place when the matching initializer is absent.
		info.auth_type       = -1;
		info.encrypt_level   = -1;
		BrokerCompleteTerritory retval =
			new BrokerCompleteTerritory(info);

		// Insure that there are no other fields here
		checkInitializers(source, null, optionalTerritoryFields);

		// Apply each initializer in source to the territory
		Sequence seq;
		Initializer init;
		// Follows next links from source.obj; nodes that are not Initializer instances are
		// skipped.
		for (seq=(Sequence)source.obj; seq != null; seq=seq.next) {
			// only Initializer will end up here...
			if (seq instanceof Initializer) {
				init = (Initializer)seq;

				String iName = init.getName();

				// Names are compared exactly and each match overwrites its field; the other
				// brokers list is built with this territory's name.
				if (iName.equals("authenticationType"))
					retval.info.auth_type =
						init.getAuthenticationTypeData();

				else if (iName.equals("requiredEncryption"))
					retval.info.encrypt_level =
						init.getRequiredEncryptionData();

				else if (iName.equals("otherBrokersInTerritory"))
					retval.other_brokers_in_territory =
						init.getBrokerInfoArrayData(info.territory_name);

				else if (iName.equals("accessControlList"))
					retval.acl = init.getAccessListData();
			}
		}

		return retval;
	}

	public String toString()
		{ return "\n[TerritoryDeclaration: name  = " + name + "\n"
		+ "                       decls = " + decls + "\n"
		+ "                       super = " + super.toString() +
		"]";  }

	public void printTree(int indent) {
		indent(indent);
		// Children in decls print 4 columns deeper, then the Sequence part prints at the same
		// indent.
		System.out.println("TerritoryDeclaration: name=" + name.value);
		if (decls != null && decls.obj != null)
			((Sequence)decls.obj).printTree(indent+4);
		super.printTree(indent);
	}
}
