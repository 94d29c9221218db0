/*
 * Stands for one bracket pair in a chain linked through next; count walks from this node to the
 * chain's end, so three linked pairs give 3.
 */
package COM.velderia.api.client.adl;

class BracketPair extends Sequence {
    public BracketPair(ADLRock rock) { super(rock); }

    public int count() {
	int retval = 0;
	BracketPair bp = this;

	while (bp != null) {
	    retval++;
	    bp = (BracketPair)bp.next;
	}

	return retval;
    }

    public String toString() {
	return "\n[BracketPair: super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("BracketPair");
	super.printTree(indent);
    }
}
