/*
 * Records a declared variable name from the ADL parse tree together with how many array dimensions
 * its brackets gave it.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class VariableName extends Sequence {
	private Token id; // the name as found
	private int dimensions;

	/**
	 * No brackets token means a scalar with 0 dimensions; otherwise the BracketPair count decides.
	 */
	public VariableName(ADLRock rock, Token id, Token brackets) {
		super(rock);

		this.id = new Token(id);
		if (brackets!= null)
			dimensions = ((BracketPair)brackets.obj).count();
		else
			dimensions = 0;
	}

	public String getName() { return (String)id.value; }

	public int getDimensions() { return dimensions; }

	public String toString()
		{ return "\n[VariableName: id    = " + id + "\n"
		+ "               super = " + super.toString() +
		"]";  }

	public void printTree(int indent) {
		indent(indent);
		System.out.println("VariableName: id=" + id.value + " dims="  + dimensions);
		super.printTree(indent);
	}
}
