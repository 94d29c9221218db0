/*
 * Walks parsed declaration lists and turns them into broker type definitions and infoset events.
 * makeEventDef and makeStructDef share makeDef, which creates a BrokerAdminTypeDef and hands each
 * FieldDeclaration to setField. setField dispatches on the type token's object (null for a simple
 * type, StructType, ArrayType or EventType) and registers every declared name with one bracket
 * pair per total dimension. makeInfoset creates a BrokerEvent and runs each DeclInit through
 * examineDeclInit, which recurses through array initializers and nested struct initializers,
 * building field names such as s[1].x. Broker failures are reported through actionError and work
 * continues; an unknown type-token object ends with an Error.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.client.BrokerInvalidEventTypeNameException;
import COM.velderia.api.util.lexer.Token;

/**
 * The shared parent class of the declaration nodes that build type
 * definitions and infosets.
 * Provides methods makeEventDef, makeStructDef, and makeInfoset.
 */
abstract class DefMaker extends Sequence {

    /**
     * @param rock Context for error handling.
     */
    public DefMaker(ADLRock rock) {
	super(rock);
    }

    /**
     * Builds an event type definition named <code>name</code> and sets
     * one field type for each declared field.
     * @param name Name of the event type.
     * @param source Head of a fields sequence.
     */
    protected BrokerAdminTypeDef makeEventDef(Token name, Token source) {
	return makeDef(name, source, true);
    }


    /**
     * Builds a struct definition and sets one field type for each
     * declared field.
     * @param source Head of a fields sequence.
     */
    protected BrokerAdminTypeDef makeStructDef(Token source) {
	return makeDef(null, source, false);
    }

    /**
     * Builds an untyped <code>BrokerEvent</code> named <code>name</code>
     * and sets its fields from the initialized declarations.
     * @param name Name of the infoset.
     * @param decls Head of a declarations sequence.
     */
    protected BrokerEvent makeInfoset(Token name, Token decls) {
	// Stays null if the constructor rejects the name; the declarations are then skipped and null
	// is returned.
	BrokerEvent retval = null;
	try {
	    retval = new BrokerEvent(null, (String) name.value);
	}
	catch(BrokerException ex) { 
	    actionError(ex.getMessage(), name);
	}

	if (retval != null && decls != null) {
	    // decls.obj is the first node of a list linked through next. DeclInit entries set fields,
	    // TypedefDeclaration entries only print a console note, and any other entry is skipped.
	    for (Sequence seq = (Sequence) decls.obj;
		 seq != null;
		 seq = (Sequence) seq.next) {
		if (seq instanceof DeclInit) {
		    examineDeclInit(retval, (DeclInit) seq);
		}
		else if (seq instanceof TypedefDeclaration) {
		    // REMIND: Should we allow the typedefs to be added to this
		    // scope? 
		    System.out.println("REMIND: allow typedef to be used in this scope");
		}
	    }
	}
	return retval;
    }



    /**
     * An event definition takes its name and the code 32767, a struct definition only the code
     * 130; fields are then added in declaration order, and only FieldDeclaration entries of the
     * source list are used.
     */
    private BrokerAdminTypeDef makeDef(Token name, Token source, boolean isEventType) {
	BrokerAdminTypeDef retval = null;
	try {
	    // Start things off.
	    if (isEventType) {
		retval = new BrokerAdminTypeDef((String) name.value, (short) 32767);
	    }
	    else {
		retval = new BrokerAdminTypeDef((short) 130);
	    }

	    if (source != null) {
		for (Sequence field = (Sequence) source.obj;
		     field != null;
		     field = (Sequence) field.next) {
		    if (field instanceof FieldDeclaration) {
			setField(retval, (FieldDeclaration) field);
		    }
		}
	    }
	}
	catch(BrokerInvalidEventTypeNameException ex) {  
	    // The name exception is caught ahead of the general BrokerException so the error points at
	    // the name token, while other failures point at the field source. Either way the loop
	    // stops and the partly filled definition is returned.
	    actionError(ex.getMessage(), name);
	}
	catch(BrokerException ex) {  
	    actionError(ex.getMessage(), source);
	}
	return retval;
    }


    /**
     * The total dimension count comes from the type: 0 for a simple type, the struct's own
     * dimensions, or the array's dimensions plus those of a struct element type; an array of 2
     * dimensions over a struct of 1 gives 3.
     */
    private void setField(BrokerAdminTypeDef retval, FieldDeclaration field) {
	VariableName name = (VariableName) field.names.obj;
	if (field.type.obj == null) {	// simple field type
	    setSimpleFields(retval, name, field.type, 0);
	}
	else if (field.type.obj instanceof StructType) {
	    StructType struct = (StructType) field.type.obj;
	    setStructFields(retval, name, struct, struct.getDimensions());
	}
	else if (field.type.obj instanceof ArrayType) {
	    ArrayType array = (ArrayType) field.type.obj;
	    if (array.type.obj == null) {
		setSimpleFields(retval, name, array.type, array.getDimensions());
	    }
	    else if (array.type.obj instanceof StructType) {
		StructType struct = (StructType) array.type.obj;
		setStructFields(retval, name, struct, array.getDimensions() + struct.getDimensions());
	    }
	    else {
		// Unlike broker failures, an unrecognized object aborts with an Error instead of being
		// reported through actionError.
		throw new Error("internal error: unknown array field type: " + field.type.obj);
	    }
	}
	else if (field.type.obj instanceof EventType) {
	    EventType event = (EventType) field.type.obj;
	    setEventTypeField(retval, name, event);
	}
	else {
	    throw new Error("internal error: unknown field type: " + field.type.obj);
	}
    }

    /**
     * Each name in the chain is registered as its name plus brackets for the type's and the name's
     * dimensions together: type dimensions 1 and a name declared with 2 give "x[][][]". A failure
     * on one name is reported at the type token and the remaining names are still set.
     */
    private void setSimpleFields(BrokerAdminTypeDef retval, VariableName name, Token type, int dims) {
	while (name != null) {
	    try {
		retval.setFieldType((name.getName() + brackets(dims + name.getDimensions())), 
				    getFieldType(type), null);
	    }
	    catch(BrokerException ex) {  
		actionError(ex.getMessage(), type);
	    }
	    name = (VariableName) name.next;
	}
    }

    // Used for both struct and struct.struct declarations.
    private void setStructFields(BrokerAdminTypeDef retval, VariableName name, StructType struct, int dims) {
	while (name != null) {
	    try {
		retval.setFieldDef((name.getName() + brackets(dims + name.getDimensions())), 
				   struct.getDef());
	    }
	    catch(BrokerException ex) {  
		actionError(ex.getMessage(), struct.getFields());
	    }
	    name = (VariableName) name.next;
	}
    }

    /**
     * Event-type fields get no brackets. A type referred to by name is registered with the code
     * 32767 and that name; one with its own field list is registered through its lazily built
     * definition.
     */
    private void setEventTypeField(BrokerAdminTypeDef retval, VariableName name, EventType event) {
	while (name != null) {
	    try {
		if (! event.isIncludedEventTypeName()) {
		    retval.setFieldDef(name.getName(), event.getDef());
		}
		else {
		    retval.setFieldType(name.getName(), (short) 32767, event.getIncludedName());
		}
	    }
	    catch(BrokerException ex) {  
		actionError(ex.getMessage(), event.getFields());
	    }
	    name = (VariableName) name.next;
	}
    }

    /**
     * Mirrors setField for infoset initializers but has no EventType branch, so an event-type
     * declaration here reaches the final Error.
     */
    private void examineDeclInit(BrokerEvent retval, DeclInit di) {
	Initializer init = (Initializer) di.names.obj;

	if (di.type.obj == null) {	// simple field type
	    setAllSimpleInfosetFields(retval, init, di.type, 0);
	}
	else if (di.type.obj instanceof StructType) {
	    StructType struct = (StructType) di.type.obj;
	    setAllStructInfosetFields(retval, init, struct, struct.getDimensions());
	}
	else if (di.type.obj instanceof ArrayType) {
	    ArrayType array = (ArrayType) di.type.obj;
	    if (array.type.obj == null) {
		setAllSimpleInfosetFields(retval, init, array.type, array.getDimensions());
	    }
	    else if (array.type.obj instanceof StructType) {
		StructType struct = (StructType) array.type.obj;
		setAllStructInfosetFields(retval, init, struct, 
					  array.getDimensions() + struct.getDimensions());
	    }
	    else {
		throw new Error("internal error: unknown array field type: " + di.type.obj);
	    }
	}
	else {
	    throw new Error("internal error: unknown field type: " + di.type.obj);
	}
    }

    /**
     * Every initializer in the chain is a top-level field, so the name prefix is empty.
     */
    private void setAllSimpleInfosetFields(BrokerEvent retval, Initializer init, 
					   Token type, int dims) {
	while (init != null) {
	    setSimpleInfosetField(retval, "", init, type, dims);
	    init = (Initializer) init.next;
	}
    }

    private void setSimpleInfosetField(BrokerEvent retval, String namePrefix, 
				       Initializer init, Token type, 
				       int dims) {
	// An array type of 1 dimension plus a name declared with 1 gives 2, which takes the sequence
	// path below.
	int totalDims = dims + init.getDimensions();
	Object value = init.getValue(type);
	if (totalDims == 0) {
	    // fields without a value are not set in the infoset
	    if (value != null) {
		try {
		    retval.setField(namePrefix + init.getName(), getFieldType(type), value);
		}
		catch(BrokerException ex) {  
		    actionError(ex.getMessage(), init.data);
		}
	    }
	}
	else {
	    // init.data is passed down so a level without an array initializer can tell an absent
	    // value (null) from a scalar given where an array was needed.
	    countThroughSimpleSequence(retval, namePrefix + init.getName(), 
				       init.getArrayInitializerElement(), type, totalDims, init.data);
	}
    }

    /**
     * Recurses one dimension per level, appending [index] for each element; at the last dimension
     * the whole element list becomes one typed array set as a sequence. With name m, dims 2 and
     * the initializer {{1,2},{3}}, m[0] is set to [1,2] and m[1] to [3].
     */
    private void countThroughSimpleSequence(BrokerEvent retval, String name, 
					    ArrayInitializerElement array,
				       Token type, int dims,
				       Token valueAbove) {
	if (array != null) {
	    if (dims == 1) {
		try {
		    Object typedArray = array.getTypedArray(type.type);
		    retval.setSequenceField(name, getFieldType(type), 
					    0, // start
					    0, // variance
					    -1, // size
					    typedArray); 
		}
		catch(BrokerException ex) {
		    actionError(ex.getMessage(), array.getElement());
		}
	    }
	    else {
		int count = 0;
		while (array != null) {
		    countThroughSimpleSequence(retval, (name + "[" + Integer.toString(count) + "]"), 
					       array.getArrayInitializerElement(), 
					       type, dims - 1, array.getElement());
		    count++;
		    array = (ArrayInitializerElement) array.next;
		}
	    }
	}
	else if (valueAbove.value == null) {
	    // With no nested array and no value the field is created empty: for m at dims 2,
	    // zeroElementBrackets(1) yields m[0], so createEmptySequence writes m[0][0] and then sets
	    // m[0] to size 0.
	    createEmptySequence(retval, name + zeroElementBrackets(dims - 1), type);
	}
	else {
	    // A value given where more array nesting was required is reported at that value's token.
	    actionError(ADLRock.msg("DefMaker.arrayExpected"), valueAbove);
	}
    }

    private void setAllStructInfosetFields(BrokerEvent retval, Initializer init, 
					   StructType struct, int dims) {
	while (init != null) {
	    setStructInfosetField(retval, "", init, struct, dims);
	    init = (Initializer) init.next;
	}
    }

    /**
     * An array initializer walks its elements; a nested initializer sets inner fields under dotted
     * names, but only when no dimensions remain; with no initializer at all an empty struct (0
     * dimensions) or empty struct sequence (1 dimension) is set, and more dimensions are an error.
     */
    private void setStructInfosetField(BrokerEvent retval, String namePrefix, 
				       Initializer init, StructType struct, 
				       int dims) {
	ArrayInitializerElement array = init.getArrayInitializerElement();
	int totalDims = dims + init.getDimensions();
	if (array != null) {
	    countThroughStructSequence(retval, namePrefix + init.getName(),
				       array, struct, totalDims);
	}
	else {
	    Initializer innerInit = init.getInitializer();
	    if (innerInit != null) {
		if (totalDims > 0) {
		    actionError(ADLRock.msg("DefMaker.arrayExpectedForFieldDef", (namePrefix + init.getName())),
				init.data);
		}
		else {
		    String extendedNamePrefix = namePrefix + init.getName() + ".";
		    workThroughInnerFields(retval, extendedNamePrefix, innerInit, struct);
		}
	    }
	    else {
		try {
		    // no initializer: set an empty struct or an empty struct sequence
		    if (totalDims == 0) {
			// 130 is the same code makeStructDef passes to the BrokerAdminTypeDef constructor; the
			// value is a new event named after the field.
			retval.setField(namePrefix + init.getName(), 
					(short) 130, 
					new BrokerEvent(null, init.getName()));
		    }
		    else if (totalDims == 1) {
			retval.setStructSeqFieldFromEvents(namePrefix + init.getName(), 
							   0, 0, -1, new BrokerEvent[0]);
		    }
		    else {
			actionError(ADLRock.msg("DefMaker.emptyMultiDimArray"), init.id);
		    }
		}
		catch(BrokerException ex) {
		    actionError(ex.getMessage(), init.data);
		}
	    }
	}
    }

    /**
     * At dims 1 the loop passes each element itself, so the next call, at dims 0, reads that
     * element's initializer; higher dims pass the nested element list. For s at dims 1 with two
     * elements, inner fields go to s[0].x and s[1].x. A null array sets nothing.
     */
    private void countThroughStructSequence(BrokerEvent retval, String name, 
					    ArrayInitializerElement array, StructType struct, 
					    int dims) {
	if (array != null) {
	    if (dims == 0) {
		workThroughInnerFields(retval, name + ".", array.getInitializer(), struct);
	    }
	    else {
		int count = 0;
		while (array != null) {
		    countThroughStructSequence(retval, name + "[" + Integer.toString(count) + "]", 
					       dims ==  1 ? array : array.getArrayInitializerElement(), 
					       struct, dims - 1);
		    count++;
		    array = (ArrayInitializerElement) array.next;
		}
	    }
	}
    }

    /**
     * Each inner initializer is matched by name to the struct's field declaration, and the
     * declared type plus that name's dimensions give the total: an array of 1 over a struct of 1
     * with a name of 1 gives 3. An unknown name is reported together with the valid names and the
     * walk moves on.
     */
    private void workThroughInnerFields(BrokerEvent retval, String namePrefix, Initializer innerInit, 
					StructType struct) {
	while (innerInit != null) {
	    FieldDeclaration field = struct.getFieldDeclaration(innerInit.getName());
	    if (field != null) {
		Token type = field.getType();
		VariableName v = field.getVariableName(innerInit.getName());

		if (type.obj == null) { // simple field
		    setSimpleInfosetField(retval, namePrefix, innerInit, type, v.getDimensions());
		}
		else if (type.obj instanceof StructType) {
		    StructType innerStruct = (StructType) type.obj;
		    int totalDims = innerStruct.getDimensions() + v.getDimensions();
		    setStructInfosetField(retval, namePrefix, innerInit, innerStruct, totalDims);
		}
		else if (type.obj instanceof ArrayType) {
		    ArrayType array = (ArrayType) type.obj;
		    if (array.type.obj == null) {
			int totalDims = array.getDimensions() + v.getDimensions();
			setSimpleInfosetField(retval, namePrefix, innerInit, array.type, totalDims);
		    }
		    else if (array.type.obj instanceof StructType) {
			StructType arrayStruct = (StructType) array.type.obj;
			int totalDims = array.getDimensions() + arrayStruct.getDimensions() + v.getDimensions();
			setStructInfosetField(retval, namePrefix, innerInit, arrayStruct, totalDims);
		    }
		    else {
			throw new Error("internal error: unknown infoset array type: " + type.obj);
		    }
		}
		else {
		    throw new Error("internal error: unknown infoset field type: " + type.obj);
		}
	    }
	    else {
		actionError(ADLRock.msg("DefMaker.unknownField", innerInit.getName(), struct.validFieldNames()), 
			    innerInit.id);
	    }
	    innerInit = (Initializer) innerInit.next;
	}
    }


    /**
     * Return <code>dims</code> copies of "[]".
     */
    private String brackets(int dims) {
	// Zero returns at once; brackets(2) gives "[][]", with the buffer sized to two characters per
	// pair.
	if (dims == 0) return "";

	StringBuffer retval = new StringBuffer(dims * 2);
	for (int i = 0; i < dims; i++) {
	    retval.append("[]");
	}
	return retval.toString();
    }

    /**
     * Return <code>dims</code> copies of "[0]".
     */
    private String zeroElementBrackets(int dims) {
	if (dims == 0) return "";

	StringBuffer retval = new StringBuffer(dims * 3);
	for (int i = 0; i < dims; i++) {
	    retval.append("[0]");
	}
	return retval.toString();
    }
    
    // Maps a lexer type token to the broker field type code.
    private short getFieldType(Token type) {
	short retval = 0;
	switch(type.type) {
	case 288 :	// boolean
	    retval = 33;
	    break;

	case 289 :	// byte
	    retval = 1;
	    break;

	case 290 :	// char
	    retval = 49;
	    break;

	case 291 :	// date
	    retval = 40;
	    break;

	case 292 :	// double
	    retval = 24;
	    break;

	case 293 :	// float
	    retval = 20;
	    break;

	case 294 :	// int
	    retval = 4;
	    break;

	case 295 :	// long
	    retval = 8;
	    break;

	case 296 :	// short
	    retval = 2;
	    break;

	case 297 :	// string
	    retval = 65;
	    break;

	case 299 :	// unicode char
	    retval = 50;
	    break;
	 
	case 300 :	// unicode string
	    retval = 66;
	    break;

	default :
	    // After the report 0 is returned, so callers still get a code to pass to the broker.
	    actionError(ADLRock.msg("DefMaker.unknownType", type.value.toString()), type);
	}
	return retval;
    }

    /**
     * Single instance shared by all calls, written as the element value when an empty date
     * sequence is created.
     */
    private static BrokerDate emptyDate = new BrokerDate();

    // Sets a placeholder first element, then shrinks the sequence to size 0.
    private void createEmptySequence(BrokerEvent retval, String fieldName, Token type) {
	try {
	    // The cases use the same lexer codes as getFieldType, each calling the setter for that
	    // element type.
	    switch(type.type) {
	    case 288 :
		retval.setBooleanField(fieldName + "[0]", true);
		break;

	    case 289 :
		retval.setByteField(fieldName + "[0]", (byte) 0);
		break;

	    case 290 :
		retval.setCharField(fieldName + "[0]", 'a');
		break;

	    case 291 : 
		retval.setDateField(fieldName + "[0]", emptyDate);
		break;

	    case 292 :
		retval.setDoubleField(fieldName + "[0]", 0.0);
		break;

	    case 293 :
		retval.setFloatField(fieldName + "[0]", 0.0f);
		break;

	    case 294 :
		retval.setIntegerField(fieldName + "[0]", 0);
		break;

	    case 295 :
		retval.setLongField(fieldName + "[0]", 0L);
		break;

	    case 296 :
		retval.setShortField(fieldName + "[0]", (short) 0);
		break;

	    case 297 :
		retval.setStringField(fieldName + "[0]", "foo");
		break;

	    case 299 :
		retval.setUCCharField(fieldName + "[0]", 'a');
		break;
	 
	    case 300 :
		retval.setUCStringField(fieldName + "[0]", "foo");
		break;

	    default :
		actionError(ADLRock.msg("DefMaker.unknownType", type.value.toString()), type);
	    }
	    // Reached after every case, so fieldName ends with zero elements.
	    retval.setSequenceFieldSize(fieldName, 0);
	}
	catch(BrokerException ex) {
	    // Failures here are reported through actionError.
	    actionError(ex.getMessage(), type);
	}
    }
}
