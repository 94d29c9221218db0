/*
 * Holds a struct type from the parsed ADL tree: a copy of the field declaration token, an array
 * dimension count, and a BrokerAdminTypeDef built lazily through makeStructDef. Field declarations
 * form a chain linked by next, which lookup and name listing walk.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.util.lexer.Token;

class StructType extends DefMaker {
	private Token fields;
	private int dimensions;
	private BrokerAdminTypeDef def = null;

	public StructType(ADLRock rock)
		{ this(rock, null, null); }
	/**
	 * A null brackets token means a plain struct with 0 dimensions; otherwise the count comes from
	 * the BracketPair held in brackets.obj.
	 */
	public StructType(ADLRock rock, Token fields, Token brackets) {
		super(rock);

		if (fields==null) this.fields = null;
		else this.fields = new Token(fields);

		if (brackets==null) dimensions = 0;
		else dimensions = ((BracketPair)brackets.obj).count();
	}

	public Token getFields() { return fields; }

	public int getDimensions() { return dimensions; }

	/**
	 * Built once and cached; toString also calls this, so printing the node builds the def.
	 */
	public BrokerAdminTypeDef getDef() {
		if (def==null) def = makeStructDef(fields);
		return def;
	}

	/** find and return the named field declaration */
	public FieldDeclaration getFieldDeclaration(String name) {
		if (fields==null) return null;

		FieldDeclaration retval = (FieldDeclaration)(fields.obj);
		while (retval!=null) {
			if (retval.containsName(name))
				break;
			retval = (FieldDeclaration)retval.next;
		}
		return retval;
	}

	/**
	 * The separator goes only between entries, so declarations a, b and c give a, separator, b,
	 * separator, c.
	 */
	public String validFieldNames() {
		if (fields==null)
			return ADLRock.msg("StructType.missingStructDeclartion");

		int count = 0;
		StringBuffer buf = new StringBuffer();
		FieldDeclaration f = (FieldDeclaration)fields.obj;
		while (f!=null) {
			if (count>0)
				buf.append(ADLRock.msg("StructType.validFieldNameSeparator"));
			buf.append(f.validFieldNames());
			count++;
			f = (FieldDeclaration)f.next;
		}
		return buf.toString();
	}

	public String toString()
		{ return "\n[StructType: fields = " + fields + "\n"
		+ "             def    = " + getDef() + "\n"
		+ "             dims   = " + dimensions + "\n"
		+ "             super  = " + super.toString() + "]";  }

	public void printTree(int indent) {
		indent(indent);
		System.out.println("StructType: dims=" + dimensions);

		if (fields!=null && fields.obj!=null)
			((Sequence)(fields.obj)).printTree(indent+4);

		super.printTree(indent);
	}
}
