/*
 * Builds a BrokerCompleteBroker from a parsed broker declaration: the constructor takes the name
 * token and a token whose obj starts a chain of inner declarations, and converts them at once, so
 * getBox returns the finished object. makeCompleteBroker checks the initializer names, then walks
 * the chain once, setting scalar fields from Initializers and collecting nested client group,
 * event type, client, territory and gateway declarations. The collected Vectors become arrays of
 * exact size only after the walk.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerCompleteTerritory;
import COM.velderia.api.client.BrokerCompleteTerritoryGateway;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

class BrokerDeclaration extends Sequence {

    private Token name;
    private Token decls;
    private BrokerCompleteBroker box;

    /**
     * isDefaultBroker must appear; checkInitializers receives this list together with the optional
     * one.
     */
    private static final String[] requiredBrokerFields =
	new String[] { "isDefaultBroker" };
    
    /**
     * All four names pass the name check, but the loop reports the three list names as unsupported
     * when it meets them.
     */
    private static final String[] optionalBrokerFields =
	new String[] { "description", "clientGroupList",
		       "eventTypeList", "clientList" };
    
    public BrokerDeclaration(ADLRock rock, Token name) {
	this(rock, name, null);
    }

    public BrokerDeclaration(ADLRock rock, Token name, Token decls) {
	super(rock);
	this.name     = new Token(name);
	this.decls    = new Token(decls);
	this.box = makeCompleteBroker(this.name, this.decls);
    }

    public String getName() {
	return (String)name.value;
    }

    public BrokerCompleteBroker getBox() {
	return box;
    }

    private BrokerCompleteBroker makeCompleteBroker(Token id, Token source) {

	BrokerCompleteBroker retval = new BrokerCompleteBroker();
	// The name token's value is expected to be a String, as the cast shows.
	retval.broker_name = (String)id.value;
	checkInitializers(source,
			  requiredBrokerFields,
			  optionalBrokerFields);

	Vector clientGroups = new Vector();
	Vector eventTypes = new Vector();
	Vector clients = new Vector();
	BrokerCompleteTerritory territory = null;
	Vector gateways = new Vector();

	// One pass over a mixed chain: instanceof decides what each node contributes, and a node of
	// any other class is skipped.
	for (Sequence seq = (Sequence)source.obj; seq != null;
	     seq = seq.next) {

	    if (seq instanceof Initializer) {
		Initializer init = (Initializer)seq;
		String iName = init.getName();
		if (iName.equals("isDefaultBroker")) {
		    retval.is_default = init.getBooleanData();
		} else if (iName.equals("description")) {
		    retval.description =
			init.getStringData();
		} else if (iName.equals("clientGroupList")) {
		    actionError("clientGroupList not yet supported",
				init.id);
		} else if (iName.equals("eventTypeList")) {
		    actionError("eventTypeList not yet supported",
				init.id);
		} else if (iName.equals("clientList")) {
		    actionError("clientList not yet supported",
				init.id);
		}
	    } else if (seq instanceof ClientGroupDeclaration) {
		ClientGroupDeclaration cgd =
		    (ClientGroupDeclaration)seq;
		clientGroups.addElement(cgd.getBox());
	    } else if (seq instanceof EventTypeDeclaration) {
		EventTypeDeclaration etd = (EventTypeDeclaration)seq;
		eventTypes.addElement(etd.getBox());
	    } else if (seq instanceof ClientDeclaration) {
		ClientDeclaration cd = (ClientDeclaration)seq;
		clients.addElement(cd.getBox());
	    } else if (seq instanceof TerritoryDeclaration) {
		TerritoryDeclaration td = (TerritoryDeclaration)seq;
		// Only the first territory is kept; each later one is reported at its name token, so two
		// territories give one error and the first wins.
		if (territory != null) {
		    actionError(ADLRock.msg("BrokerDeclaration.secondTerritory"),
				td.getNameToken());
		} else {
		    territory = td.getBox();
		}
	    } else if (seq instanceof GatewayDeclaration) {
		GatewayDeclaration gd = (GatewayDeclaration)seq;
		gateways.addElement(gd.getBox());
	    }
	}

	// Each array field is assigned only when something was collected, so an empty category leaves
	// that field as the new BrokerCompleteBroker had it.
	if (clientGroups.size() > 0) {
	    retval.client_groups =
		new BrokerCompleteClientGroup[clientGroups.size()];
	    clientGroups.copyInto(retval.client_groups);
	} 

	if (eventTypes.size() > 0) {
	    retval.event_types =
		new BrokerCompleteEventType[eventTypes.size()];
	    eventTypes.copyInto(retval.event_types);
	} 
	    
	if (clients.size() > 0) {
	    retval.clients =
		new BrokerCompleteClient[clients.size()];
	    clients.copyInto(retval.clients);
	}

	// With no territory declared, the field is not touched.
	if (territory != null) {
	    retval.territory = territory;
	}

	if (gateways.size() > 0) {
	    retval.territory_gateways =
		new BrokerCompleteTerritoryGateway[gateways.size()];
	    gateways.copyInto(retval.territory_gateways);
	}

	return retval;
    }


    public String toString() {
	return "\n[BrokerDeclaration: name  = " + name +
	"\n                    decls = " + decls +
	"\n                    super = " + super.toString() + "]"; 
    }

    public void printTree(int indent) {
	indent(indent);

	System.out.println("BrokerDeclaration: name=" +
			   name.value);

	if (decls.obj != null) {
	    ((Sequence)decls.obj).printTree(indent+4);
	}

	super.printTree(indent);
    }

}
