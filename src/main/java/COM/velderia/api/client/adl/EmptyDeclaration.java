/*
 * Declaration node that carries no data of its own; it only prints itself for debugging.
 */
package COM.velderia.api.client.adl;

class EmptyDeclaration extends Sequence {
    public EmptyDeclaration(ADLRock rock) {
	super(rock);
    }

    public String toString() {
	return "\n[EmptyDeclaration: super = "
	    + super.toString() 
	    
	    + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("EmptyDeclaration");
	super.printTree(indent);
    }

}
