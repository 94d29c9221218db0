package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

/**
 * This is a node in the expression tree that represents ADL field
 * declarations.  A <tt>DefMaker</tt> walking its <code>fields</code>
 * member sequences cares only about instances of this class.  In turn,
 * the information in this class is best read from its <code>type</code>
 * and <code>names</code> members.
 * <p>
 * This class holds these kinds of declarations:
 * <ol>
 * <li> simple and array : <code>int x, y[5];</code>
 * <li> struct types : struct A {string str;} a; struct B {int x;} b[5];
 * <li> nested event types
 * </ol>
 * See the comments of <code>ArrayType</code> and <code>StructType</code> for 
 * additional details.
 * <p>
 * Within a single <code>FieldDeclaration</code>, all declarations are of
 * the same type. For example:
 * <pre>
 * int single;
 * int fixedArray[5];
 * string decoratedArray[5][10];  
 * struct S {boolean flag;} sDef;
 * struct S {boolean flag;} sDefs[4];
 * <br>
 * typedef struct S {boolean flag;} SType;
 * SType a, b, c;
 * SType aa[2], bb, cc[3];
 * struct {int x; int y;} n; 
 * struct {int x; int y;} nn[5];
 * </pre>
 * <p>
 * An object of class <code>FieldDeclaration</code> knows how to look up its
 * field names, but to discover the field types
 * it's necessary to run the <code>type</code> member's object through
 * <code>instanceof</code>. 
 */
class FieldDeclaration extends Sequence {
    /**
     * A null type.obj means a simple type whose name token is type itself; otherwise obj holds the
     * complex type node.
     */
    public Token type;
    // type is either a type name or references an object of type
    // ArrayType
    // StructType
    // EventType

    public Token names;
    // names is a sequence of entry headed by VariableName

    /**
     * @param rock Context for error handling.
     */
    public FieldDeclaration(ADLRock rock, Token type, Token names) {
	super(rock);
	this.type = new Token(type);
	this.names = new Token(names);
    }

    /**
     * If this object contains a field of the given name, return <code>true</code>.
     * Otherwise return <code>false</code>.
     * @param name The name to check for. 
     * @return true if the name is present as one of the field definition names;
     * false otherwise.
     */
    public boolean containsName(String name) {
	// Matching uses String.equals, so it is exact and case-sensitive.
	return getVariableName(name) != null;
    }

    /**
     * If this object contains a field of the given name, return the corresponding <code>VariableName</code> object.
     * Otherwise return null.
     * @param name The name to check for. 
     * @return The <code>VariableName</code> corresponding to <code>name</code>; 
     * null if no corresponding <code>VariableName</code> exists.
     */
    public VariableName getVariableName(String name) {
	// The first matching name wins; name must not be null because equals is called on it.
	VariableName v = (VariableName) names.obj;
	while (v != null) {
	    if (name.equals(v.getName())) return v;
	    v = (VariableName) v.next;
	}
	return null;
    }

    /**
     * Return the field's type token. 
     * Its object is null for a simple type, otherwise an
     * <code>ArrayType</code>, <code>StructType</code> or <code>EventType</code> object.
     * @return the type token.
     */
    public Token getType() {
	return type;
    }

    /**
     * Return the list of valid field names of this declaration.
     * @return the list of names in a single string.
     */
    public String validFieldNames() {
	// Names are joined with the localized separator only between entries, so "a" and "b" give "a",
	// the separator, then "b".
	int count = 0;
	StringBuffer buf = new StringBuffer();
	VariableName v = (VariableName) names.obj;
	while (v != null) {
	    if (count > 0) {
		buf.append(ADLRock.msg("FieldDeclaration.validFieldNameSeparator"));
	    }
	    buf.append(v.getName());
	    v = (VariableName) v.next;
	    count++;
	}
	return buf.toString();
    }

    public String toString() {
	return "\n[FieldDeclaration: type  = " + type + "\n" 
	    + "                   names = " + names + "\n"
	    + "                   super = " + super.toString()
	    + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	// A complex type prints its own subtree; a simple type prints only its name.
	if (type.obj != null) {
	    System.out.println("FieldDeclaration");
	    ((Sequence)type.obj).printTree(indent + 4);
	}
	else {
	    System.out.println("FieldDeclaration: type=" + type.value);
	}
	((Sequence) names.obj).printTree(indent + 4);
	super.printTree(indent);
    }
}
