package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.util.lexer.Token;

/**
 * This class holds information for nested event type definitions.
 * <p>
 * A nested event type may be declared with its field list:
 * <pre>
 * <code>
 * eventtype MyEvent {
 *     int x;
 *     eventtype NestedEvent {
 *         string str;
 *     } nested;
 * };
 * </code>
 * </pre>
 * or refer to another event type by name.
 * <p>
 * An <code>EventType</code> object is described by:
 * <ol>
 * <li> name - set when the declaration only names an event type;
 *  the field then refers to that event type.
 * <li> fields - set when the declaration provides a field list;
 *  <code>fields.obj</code> is of type <code>Sequence</code>.
 * <li> dimensions - the number of bracket pairs given with the declaration;
 *  0 when none are given.
 * </ol>
 * <p>
 * To use the information in an <code>EventType</code> object to make a 
 * <code>BrokerAdminTypeDef</code>, call the <code>getDef</code> method. It will
 * be constructed from the field information for the object.
 */
class EventType extends DefMaker {

    /**
     * @param rock Context for error handling.
     */
    public EventType(ADLRock rock) {
	this(rock, null, null);
    }

    /**
     * @param rock Context for error handling.
     */
    public EventType(ADLRock rock, Token fields, Token brackets) {
	super(rock);
	if (fields == null) {
	    this.fields = null;
	}
	else {
	    this.fields = new Token(fields);
	}
	if (brackets == null) {
	    dimensions = 0;
	}
	else {
	    // The number of bracket pairs; "[][]" gives 2.
	    dimensions = ((BracketPair) brackets.obj).count();
	}
	name = null;
    }

    /**
     * @param rock Context for error handling.
     */
    public EventType(ADLRock rock, Token name) {
	// Reference form: with no field list, getDef returns null, and getFieldDeclaration and
	// validFieldNames cannot be used.
	super(rock);
	this.fields = null;
	dimensions = 0;
	this.name = new Token(name);
    }

    public Token getFields() {
	return fields;
    }

    public int getDimensions() {
	return dimensions;
    }

    public String getIncludedName() {
	String retval = null;
	if (name != null) {
	    retval = (String) name.value;
	}
	return retval;
    }

    public boolean isIncludedEventTypeName() {
	return name != null;
    }
    
    /**
     * Lazily make and return a <code>BrokerAdminTypeDef</code> for this object.
     */
    public BrokerAdminTypeDef getDef() {
	// Built once and cached; the by-name form never builds one and keeps returning null.
	if (name == null && def == null) {
	    def = makeStructDef(fields);
	}
	return def;
    }


    /**
     * If this object contains a field of the given name, return it.
     * Otherwise return null.
     * @param name The name to check for. 
     * @return The <code>FieldDeclaration</code> corresponding to <code>name</code>; 
     * null if no corresponding <code>FieldDeclaration</code> exists.
     */
    public FieldDeclaration getFieldDeclaration(String name) {
	// Returns the first declaration that lists the name.
	FieldDeclaration retval = (FieldDeclaration) fields.obj;
	while (retval != null) {
	    if (retval.containsName(name)) return retval;
	    retval = (FieldDeclaration) retval.next;
	}
	return null;
    }

    
    /**
     * Names from all declarations, with the localized separator only between declarations.
     */
    public String validFieldNames() {
	int count = 0;
	StringBuffer buf = new StringBuffer();
	FieldDeclaration f = (FieldDeclaration) fields.obj;
	while (f != null) {
	    if (count > 0) {
		buf.append(ADLRock.msg("EventType.validFieldNameSeparator"));
	    }
	    buf.append(f.validFieldNames());
	    f = (FieldDeclaration) f.next;
	    count++;
	}
	return buf.toString();
    }

    public String toString() {
	// Calling getDef here may build and cache the definition as a side effect.
	return "\n[EventType: fields = " + fields + "\n" 
	    + "             def    = " + getDef() + "\n"
	    + "             dims   = " + dimensions + "\n"
	    + "             super  = " + super.toString()
	    + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("EventType: dims=" + dimensions);

	if (fields != null && fields.obj != null) {
	    ((Sequence) fields.obj).printTree(indent + 4);
	}
	super.printTree(indent);
    }

    private Token name;
    private Token fields;
    private int dimensions;
    private BrokerAdminTypeDef def = null;
}
