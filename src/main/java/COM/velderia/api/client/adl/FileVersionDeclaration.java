/*
 * Declaration node holding a file version token. The constructor reads the token's value as a
 * Double and keeps it as a primitive double for getFileVersionNumber and printTree.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class FileVersionDeclaration extends Sequence {

    public FileVersionDeclaration(ADLRock rock, Token fileVersion) {
	super(rock);
	this.fileVersion = new Token(fileVersion);
	// Throws ClassCastException if the value isn't a Double.
	this.fileVersionNumber = ((Double) fileVersion.value).doubleValue();
    }

    public double getFileVersionNumber() {
	return fileVersionNumber;
    }

    public String toString() {
	return "\n[FileVersionDeclaration: fileVersion = " + fileVersion + "\n" 
	    + "                         super = " + super.toString()
	    + "]";
    }

    public void printTree(int indent) {
	indent(indent);
	System.out.println("FileVersionDeclaration: fileVersionNumber=" + fileVersionNumber);
	super.printTree(indent);
    }

    private Token fileVersion;
    private double fileVersionNumber;
}
