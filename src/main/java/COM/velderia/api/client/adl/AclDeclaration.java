/*
 * Holds a parsed acl declaration: the constructor keeps the identifier token and the structure
 * token, then builds the access control list from the structure at once through makeAcl, so getAcl
 * returns a value fixed at construction. printTree prints the identifier, the structure's nested
 * tree four columns deeper, then defers to super.printTree.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAccessControlList;
import COM.velderia.api.util.lexer.Token;

class AclDeclaration extends DataMaker {

    private Token id;
    private Token struct;
    private BrokerAccessControlList acl;

    public AclDeclaration(ADLRock rock, Token id, Token struct) {
	super(rock);
	this.id     = new Token(id);
	this.struct = new Token(struct);
	acl = makeAcl(this.struct);
    }

    public Token getIdToken() {
	return id;
    }

    public BrokerAccessControlList getAcl() {
	return acl;
    }

    public String toString() {
	return "\n[AclDeclaration: id     = " + id +
	    "\n                 struct = " + struct +
	    "\n                 acl    = " + acl +
	    "\n                 super  = " + super.toString() + "]";
    }

    public void printTree(int indent) {
	indent(indent);

	System.out.println("AclDeclaration: id=" + id.value);

	((Sequence)struct.obj).printTree(indent+4);

	super.printTree(indent);
    }
}
