/*
 * Renders a NativeEvent as indented text in a declaration-like syntax: a header line with the
 * event type name, one "type name = value;" line per body field, the envelope when it has fields,
 * and a closing "};". format drives the walk. appendType, appendName and appendValue write the
 * three parts of each line and recurse through appendStructType, appendStructValue and
 * appendSequenceValue for nested structs and sequences. All calls share one StringBuffer, and
 * indentation is passed down as a level count that appendIndent turns into four spaces per level.
 * For a sequence of structs, the declared type is built by merging the fields of all its struct
 * elements.
 */
package COM.velderia.api.client;

import java.util.Date;
import java.util.Locale;

public class NativeFormat
{
    private final static String INDENT = "    ";

    /**
     * Body fields and the envelope are written at indent + 1, so a caller passing 0 gets fields
     * indented four spaces. For example, an int body field named count holding 5 becomes a line of
     * four spaces, the type name, then " count = 5;".
     */
    public static String format(
        NativeEvent event,
        int indent,
        Locale locale) throws BrokerException
    {
        StringBuffer buf = new StringBuffer();
        appendIndent(buf, indent);

        // ??? should we write short form of event event name instead of
        // fully-qualified event name?
        buf.append("event " + event.getEventTypeName() + " {\n");

        // Each field is written as type, then name, then value. appendType writes the indent first
        // and appendName starts with a space, so the pieces join into one line only in this order.
        for (NativeFieldIterator bodyIt = event.getBodyIterator(); bodyIt.hasNext(); ) {
            NativeField field = (NativeField)bodyIt.next();
            appendType(buf, field, locale, indent + 1, true);
            appendName(buf, field, indent + 1);
            buf.append(" = ");
            appendValue(buf, field, locale, indent + 1, true);
            buf.append(";\n");
        }

        // The envelope is written as a trailing struct-valued field under its own name. It is
        // skipped when it has no fields, so an event without envelope data prints no empty block.
        NativeStruct envelope = event.getEnvelope();
        if (envelope.getFieldCount() > 0) {
            appendType(buf, envelope, locale, indent + 1, true);
            appendName(buf, envelope, indent + 1);
            buf.append(" = ");
            appendValue(buf, envelope, locale, indent + 1, true);
            buf.append(";\n");
        }

        buf.append("};");

        return buf.toString();
    }

    /**
     * Writes the indent and the declared type only; sequence ranks are left to appendName. So a
     * two-dimensional int sequence shows the element type here and "[][]" after its name. isFirst
     * is not read. A field that is none of primitive, sequence or struct writes nothing, not even
     * the indent.
     */
    static void appendType(
        StringBuffer buf,
        NativeField field,
        Locale locale,
        int indent,
        boolean isFirst) throws BrokerException
    {
        if (field.isPrimitive()) {
            appendIndent(buf, indent);
            buf.append(NativeType.getNameForType(field.type));
        }
        else if (field.isSequence()) {
            NativeSequenceField seqField = (NativeSequenceField)field;
            seqField.getRank();
            // 130 = struct element type
            if (seqField.getElementType(null) == 130) {
                // Elements of one struct sequence may carry different fields, so the declared type
                // is the merge of every element's fields, found by walking all dimensions. A null
                // or empty sequence gives a struct type with no members.
                NativeStruct uber = new NativeStruct();
                NativeSequence seq = (NativeSequence)seqField.value;
                uber = makeUberStructTypeFromSeq(uber, seq);
                appendIndent(buf, indent);
                appendStructType(buf, uber, locale, indent);
            }
            else {
                appendIndent(buf, indent);
                buf.append(NativeType.getNameForType(seqField.getElementType(null)));
            }
        }
        else if (field.isStruct()) {
            appendIndent(buf, indent);
            appendStructType(buf, (NativeStruct)field, locale, indent);
        }
    }

    /**
     * Writes "struct {", one line per member, and a closing brace at the caller's indent. It adds
     * no trailing newline, so the caller can append the name. Nested struct members recurse
     * through appendType, each level adding one to the indent.
     */
    private static void appendStructType(
        StringBuffer buf,
        NativeStruct struct,
        Locale locale,
        int indent) throws BrokerException
    {
        buf.append("struct {\n");
        for (NativeFieldIterator it = struct.getIterator(); it.hasNext(); ) {
            NativeField child = (NativeField)it.next();
            if (child.isPrimitive()) {
                appendType(buf, child, locale, indent + 1, false);
            }
            else if (child.isSequence()) {
                appendType(buf, child, locale, indent + 1, false);
            }
            else if (child.isStruct()) {
                appendType(buf, child, locale, indent + 1, false);
            }
            // appendName adds its own leading space, so members come out as type, two spaces,
            // name.
            buf.append(" ");
            appendName(buf, child, indent);
            buf.append(";\n");
        }
        appendIndent(buf, indent);

        buf.append("}");
    }

    /**
     * Writes a space and the field's name, then one "[]" per rank for sequence fields; the indent
     * argument is not used. For example, a sequence field named grid with rank 2 gives "
     * grid[][]".
     */
    static void appendName(
        StringBuffer buf,
        NativeField field,
        int indent) throws BrokerException
    {
        buf.append(" " + field.name);

        if (!field.isSequence()) {
            return;
        }
        int rank = ((NativeSequenceField)field).getRank();

        for (int i = 0; i < rank; ++i) {
            buf.append("[]");
        }
    }

    /**
     * Chooses the text by type code. The codes that NativeSequence stores as byte, short, int,
     * long or boolean use the value's toString. The float and double codes go through
     * BrokerFormat's locale number format, and dates use BrokerDate.toString(locale). Character
     * codes are wrapped in single quotes and string codes in double quotes. Any code not listed
     * appends nothing. Struct codes cast the field itself, while the sequence code reads
     * field.value.
     */
    private static void appendValue(
        StringBuffer buf,
        NativeField field,
        Locale locale,
        int indent,
        boolean isFirst) throws BrokerException
    {
        switch (field.type) {
          case 1:
          case 2:
          case 4:
          case 8:
          case 33:
            buf.append(field.value);
            break;
          case 20:
            buf.append(BrokerFormat.getNumberFormat(locale).format(field.value));
            break;
          case 24:
            buf.append(BrokerFormat.getNumberFormat(locale).format(field.value));
            break;
          case 40:
            buf.append(((BrokerDate)field.value).toString(locale));
            break;
          case 49:
          case 50:
            buf.append("'").append(field.value).append("'");
            break;
          case 65:
          case 66:
            buf.append("\"").append(field.value).append("\"");
            break;
          // A struct value opens with "{" and a newline, puts each member on its own line one
          // level deeper, and closes with "}" at this field's indent.
          case 130:
          case 32767:
            buf.append("{\n");
            appendStructValue(buf, (NativeStruct)field, locale, indent + 1);
            appendIndent(buf, indent);
            buf.append("}");
            break;
          // Sequence contents start on a new line one level deeper, and the closing brace returns
          // to this indent. For example, an int sequence 1, 2, 3 at indent 1 prints "{", then
          // eight spaces and "1, 2, 3", then four spaces and "}".
          case 129:
            buf.append("{\n");
            appendIndent(buf, indent + 1);
            appendSequenceValue(buf, (NativeSequence)field.value, locale, indent + 1);
            buf.append("\n");
            appendIndent(buf, indent);
            buf.append("}");
            break;
        }
    }

    /**
     * Writes each member as an indented "name = value;" line at the given indent; the caller
     * supplies the surrounding braces. Members appear in the order the struct's iterator returns
     * them.
     */
    private static void appendStructValue(
        StringBuffer buf,
        NativeStruct struct,
        Locale locale,
        int indent) throws BrokerException
    {
        for (NativeFieldIterator structIt = struct.getIterator(); structIt.hasNext(); ) {
            NativeField child = (NativeField)structIt.next();
            appendIndent(buf, indent);
            buf.append(child.name + " = ");
            appendValue(buf, child, locale, indent, false);
            buf.append(";\n");
        }
    }

    /**
     * Writes the elements separated by commas, without surrounding braces, laid out by element
     * type. Nested sequences each get their own "{ ... }", struct elements get their full block,
     * and other elements stay on one line. No separator follows the last element, index length -
     * 1.
     */
    private static void appendSequenceValue(
        StringBuffer buf,
        NativeSequence sequence,
        Locale locale,
        int indent) throws BrokerException
    {
        int length = sequence.getLength();
        int last = length - 1;
        short elemType = sequence.getElementType();
        NativeField element = new NativeField();
        for (int i = 0; i < length; ++i) {
            // For a two-dimensional int sequence holding [1, 2] and [3], this branch prints "{ 1,
            // 2 }", then a comma, newline and indent, then "{ 3 }". A null inner sequence prints
            // "{ }".
            if (elemType == 129) {
                NativeSequence subSequence = (NativeSequence)sequence.getElement(i);
                if (subSequence == null) {
                    buf.append("{ }");
                }
                else {
                    short subElemType = subSequence.getElementType();
                    buf.append("{ ");
                    // Content moves to its own lines only when the inner sequence itself holds
                    // sequences, so the innermost level stays compact.
                    if (subElemType == 129) {
                        buf.append("\n");
                        appendIndent(buf, indent + 1);
                    }
                    appendSequenceValue(buf, subSequence, locale, indent + 1);
                    if (subElemType == 129) {
                        buf.append("\n");
                        appendIndent(buf, indent);
                    }
                    buf.append(" }");
                }
                if (i < last) {
                    buf.append(",\n");
                    appendIndent(buf, indent);
                }
            }
            else if (elemType == 130 || elemType == 32767) {
                NativeStruct struct = (NativeStruct)sequence.getElement(i);
                // A null or memberless struct element prints an empty "{", newline, "}" block in
                // place of its values, keeping one block per index.
                if (struct == null || struct.getFieldCount() == 0) {
                    buf.append("{\n");
                    appendIndent(buf, indent);
                    buf.append("}");
                }
                else {
                    appendValue(buf, struct, locale, indent, false);
                }
                if (i < last) {
                    buf.append(",\n");
                    appendIndent(buf, indent);
                }
            }
            else {
                // One scratch NativeField is reused for every element. Its type and value are
                // overwritten before each appendValue call, which reads them at once and keeps no
                // reference.
                element.type = elemType;
                element.value = sequence.getElement(i);
                appendValue(buf, element, locale, indent + 1, false);
                if (i < last) {
                    buf.append(", ");
                }
            }
        }
    }

    /**
     * Writes four spaces per level; zero or a negative level writes nothing.
     */
    static void appendIndent(StringBuffer buf, int indent)
    {
        for (int i = 0; i < indent; ++i) {
            buf.append(INDENT);
        }
    }

    /**
     * Merges struct's fields into uber by name. A name already present in uber as a struct is
     * merged recursively; any other name is set from a duplicate of the source field, so a later
     * non-struct field replaces an earlier one of the same name. For example, merging {a, s{x}}
     * then {b, s{y}} leaves uber with a, b and s{x, y}.
     */
    private static void makeUberStructType(NativeStruct uber, NativeStruct struct)
        throws BrokerException
    {
        if (struct == null) {
            return;
        }
        for (NativeFieldIterator structIt = struct.getIterator(); structIt.hasNext(); ) {
            NativeField source = (NativeField)structIt.next();
            NativeField target = uber.getField(source.name);
            // if this field is sub struct, make uber struct recursively
            // without modifying the actual value of sub structs
            if (target != null && target.isStruct()) {
                makeUberStructType((NativeStruct)target, (NativeStruct)source);
            }
            else {
                uber.setField((NativeField)source.duplicate());
            }
        }
    }

    /**
     * Walks every element of every dimension depth first, skipping nulls, and merges each struct
     * it reaches into uber, which is both updated in place and returned. Elements that are neither
     * sequences nor structs are ignored.
     */
    private static NativeStruct makeUberStructTypeFromSeq(NativeStruct uber, NativeSequence sequence)
        throws BrokerException
    {
        if (sequence == null) {
            return uber;
        }
        int seqLength = sequence.getLength();
        for (int i = 0; i < seqLength; ++i) {
            Object element = sequence.getElement(i);
            if (element != null) {
                if (element instanceof NativeSequence) {
                    // go down another dimension
                    uber = makeUberStructTypeFromSeq(uber, (NativeSequence)element);
                }
                else if (element instanceof NativeStruct) {
                    // got the struct at the last dimension
                    makeUberStructType(uber, (NativeStruct)element);
                }
            }
        }
        return uber;
    }

    /**
     * Builds a sample event two ways, through BrokerPacked and through BrokerEvent setters with
     * dotted and indexed paths, and prints each rendering. Any exception is only printed with its
     * stack trace.
     */
    static void main(String[] args)
    {
        try {
            BrokerPacked p = new BrokerPacked("amonra", 0);
            p.setField("some_struct.another_int", (short) 4, new Integer(2));
            p.setField("some_struct_seq[0].structb[4].structc.intA", (short) 4, new Integer(3));
            p.setField("some_struct_seq[1].structb[2].structc.intA", (short) 4, new Integer(4));
            p.setField("some_struct_seq[3].intB", (short) 4, new Integer(4));

            StringBuffer buf = new StringBuffer();
            p.eventToString(null, 0, Locale.US, buf);
            System.out.println(buf.toString());

            BrokerEvent e  = new BrokerEvent(null, "amonra");
            e.setIntegerField("some_int[1][4][3][1]", 1);
            e.setStringField("some_string", "khafre");
            e.setCharField("some_char", 'r');

            e.setIntegerField("some_intd[1]", 1);
            e.setIntegerField("some_intf[1][4]", 1);
            e.setIntegerField("some_struct.another_int", 2);
            e.setIntegerField("some_struct_seq[0].structb[4].structc.intA", 3);
            e.setIntegerField("some_struct_seq[1].structb[2].structc.intA", 4);
            e.setIntegerField("some_struct_seq[3].intB", 4);
            e.setDateField("some_date", new BrokerDate(new Date()));

            System.out.println(e.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
