/*
 * Records an array type as its element type token and a dimension count, taken from the number of
 * BracketPair nodes linked from the brackets token's obj, e.g. two pairs give 2. printTree shows a
 * structured element type as a nested tree and a simple one by its value.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;

class ArrayType extends Sequence {

    public Token type;
    private int dimensions;

    public ArrayType(ADLRock rock, Token type, Token brackets) {
        super(rock);

        this.type = new Token(type);
        dimensions = ((BracketPair)brackets.obj).count();
    }

    public int getDimensions() {
        return dimensions;
    }

    public String toString() {
        return "\n[ArrayType: type  = " + type +
            "\n            dims  = " + dimensions +
            "\n            super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);

        if (type.obj != null) {
            System.out.println("ArrayType: dims=" + dimensions);
            ((Sequence)type.obj).printTree(indent+4);
        } else {
            System.out.println("ArrayType: type=" + type.value + " dims=" + dimensions);
        }

        super.printTree(indent);
    }
}
