/*
 * Turns a parsed top-level event type declaration into a BrokerCompleteEventType as soon as it is
 * constructed. makeCompleteEventType builds the definition from the field declarations through
 * makeEventDef, checks the initializers against the required and optional name lists, applies each
 * recognized initializer to the definition and collects the infosets of InfosetDeclaration
 * entries. getBox then returns the prebuilt result without further work.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/**
 * This class holds a top-level event type declaration.
 * <p>
 * From the basic ADL
 * <pre>
 *   eventtype SerialEventType {
 *       string editor;
 *       string keywords;
 *       string title;
 *       Date   number; 
 *   };
 * </pre>
 * <tt>name</tt> represents the value SerialEventType, <tt>decls</tt>
 * holds the <tt>Sequence</tt> of fields: editor, keywords, title, number.
 * From the information stored in an <code>EventTypeDeclaration</code>
 * object, a <code>BrokerCompleteEventType</code> object is created
 * and returned by <code>getBox()</code>.
 */
class EventTypeDeclaration extends DefMaker {

    public EventTypeDeclaration(ADLRock rock, Token name, Token decls) {
	super(rock);
	this.name = new Token(name);
	this.decls = new Token(decls);
	// Built from the copied tokens during construction, so errors are reported through actionError
	// while the node is being created.
	this.box = makeCompleteEventType(this.name, this.decls);
    }

    public String getName() {
	return (String) name.value;
    }

    public BrokerCompleteEventType getBox() {
	return box;
    }

    private BrokerCompleteEventType makeCompleteEventType(Token name, Token source) {
	BrokerAdminTypeDef def = makeEventDef(name, source);
	Vector infosets = new Vector();
	Sequence seq = null;

	checkInitializers(source, requiredEventTypeInitializers,
			  optionalEventTypeInitializers);

	// Only the four names below change the definition; other initializers are left to
	// checkInitializers. A failing setter is reported at the initializer's data token and the loop
	// continues.
	for (seq = (Sequence) source.obj;
	     seq != null;
	     seq = (Sequence) seq.next) {
	    if (seq instanceof Initializer) {
		Initializer init = (Initializer) seq;
		try {
		    String iName = init.getName();
		    if (iName.equals("timeToLive")) {
			def.setTimeToLive(init.getTimeToLiveData());
		    }
		    else if (iName.equals("storageType")) {
			def.setStorageType(init.getStorageTypeData());
		    }
		    else if (iName.equals("description")) {
			def.setDescription(init.getStringData());
		    }
		    else if (iName.equals("validationType")) {
			def.setValidationType(init.getValidationTypeData());
		    }
		}
		catch (BrokerException ex) {
		    actionError(ex.toString(), init.data);
		}
	    }
	    else if (seq instanceof InfosetDeclaration) {
		infosets.addElement(((InfosetDeclaration) seq).getInfoset());
	    }
	}

	BrokerCompleteEventType retval = new BrokerCompleteEventType(def);
	// Set only when at least one infoset was declared; copyInto keeps declaration order.
	if (infosets.size() > 0) {
	    retval.infosets = new BrokerEvent[infosets.size()];
	    infosets.copyInto(retval.infosets);
	}
	return retval;
    }

    public String toString() {
	return "\n[EventTypeDeclaration: name  = " + name + "\n" 
	    + "                       decls = " + decls + "\n"
	    + "                       box   = " + box + "\n"
	    + "                       super = " + super.toString()
	    + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("EventTypeDeclaration: name=" + name.value);
	((Sequence) decls.obj).printTree(indent + 4);
	super.printTree(indent);
    }

    private Token name;
    private Token decls;
    private BrokerCompleteEventType box;

    /**
     * The required and optional names passed to checkInitializers; together they are exactly the
     * names the loop applies.
     */
    private static final String[] requiredEventTypeInitializers = {
	    "timeToLive", "storageType"
	};
    private static final String[] optionalEventTypeInitializers = {
	    "description", "validationType"
	};
}
