/*
 * Turns a parsed array initializer, a chain of elements linked through next, into Java arrays for
 * the broker client. Each element holds one token: a literal with its value, or, in obj, a nested
 * Initializer structure or a nested ArrayInitializerElement chain for another dimension.
 * getTypedArray dispatches on a type keyword code from ADLTokenTable to a private walker per type,
 * while the public event type name, subscription and broker-and-server converters serve specific
 * fields. The walkers go from this element to the end of the chain, report an element of the wrong
 * kind through actionError instead of adding it, then copy the accepted values from a Vector into
 * an array of exactly that size.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerDate;
import COM.velderia.api.client.BrokerSubscription;
import COM.velderia.api.util.lexer.Token;

import java.text.ParseException;
import java.util.Vector;

class ArrayInitializerElement extends Sequence {

    /**
     * The one token this element stands for; a non-null obj marks it as a nested structure rather
     * than a literal, which is how the nesting and subscription checks tell the two apart.
     */
    private Token element;

    /**
     * Names a subscription initializer must contain; makeSubscription passes this list and the
     * optional one to checkInitializers.
     */
    private static final String[] requiredSubscriptionFields =
	new String[] { "eventTypeName" };
    
    /**
     * Names a subscription initializer may contain besides the required one; together the two
     * lists cover the only three names makeSubscription reads.
     */
    private static final String[] optionalSubscriptionFields =
	new String[] { "subId", "filter" };

    public ArrayInitializerElement(ADLRock rock) {
        this(rock, null);
    }

    public ArrayInitializerElement(ADLRock rock, Token element) {
        super(rock);
        this.element = new Token(element);
    }

    public Token getElement() {
        return element;
    }

    /**
     * Returns obj only when it is an Initializer, so a literal element or a nested array element
     * gives null.
     */
    public Initializer getInitializer() {
        Initializer retval;

        if (element.obj != null && element.obj instanceof Initializer) {
            retval = (Initializer)element.obj;
        } else {
            retval = null;
        }
        return retval;
    }

    /**
     * Returns obj only when it is the first element of a nested chain, so a literal or an
     * Initializer gives null.
     */
    public ArrayInitializerElement getArrayInitializerElement() {
        ArrayInitializerElement retval;

        if (element.obj != null && element.obj instanceof ArrayInitializerElement) {
            retval = (ArrayInitializerElement)element.obj;
        } else {
            retval = null;
        }
        return retval;
    }

    /**
     * Tests without reporting anything whether getEventTypeNameArray would accept the chain: the
     * result stays true only while no element of the chain has a nested obj, no element is a type
     * 263 token and each value is a String, and the loop ends at the first failure.
     */
    public boolean isEventTypeNameArray() {
        boolean retval = true;
        ArrayInitializerElement e = this;
        while (retval && e != null) {
            Token bad = firstElementWithMoreDimensions(this);
            if (bad != null) {
                retval = false;
            } else if (e.element.type == 263) {
                // quoted names are not event type names
                retval = false;
            } else if (!(e.element.value instanceof String)) {
                retval = false;
            }

            e = (ArrayInitializerElement)e.next;
        }

        return retval;
    }

    /**
     * Collects each element's String value as an event type name and reports nested elements, type
     * 263 tokens and non-String values; for a chain of three where the second is nested, the
     * result has length 2 and keeps chain order.
     */
    public String[] getEventTypeNameArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            // A nested obj makes this element itself the error location, instead of searching the
            // rest of the chain.
            Token bad = (e.element.obj != null) ? e.element : null;
            if (bad != null) {
                actionError(ADLRock.msg("ArrayInitializerElement.incorrectArrayDimensions"), bad);
            } else if (e.element.type == 263) {
                actionError(ADLRock.msg("ArrayInitializerElement.unexpectedQuotes"), e.element);
            } else if (e.element.value instanceof String) {
                v.addElement(e.element.value);
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.eventTypeNameExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        String[] retval = new String[v.size()];
        v.copyInto(retval);

        return retval;
    }

    /**
     * Builds one BrokerSubscription from the Initializer chain in source.obj, validating the field
     * names through checkInitializers before reading them; with a null token or no obj the
     * subscription is returned as newly constructed, with nothing set here.
     */
    private BrokerSubscription makeSubscription(Token source) {
        BrokerSubscription retval = new BrokerSubscription();

        if (source != null && source.obj != null) {
	    checkInitializers(source,
			      requiredSubscriptionFields,
			      optionalSubscriptionFields);
	    
	    // A name outside the three listed sets nothing, and a repeated name overwrites the earlier
	    // value because the later initializer is assigned last.
	    for (Initializer init = (Initializer)source.obj;
		 init != null;
		 init = (Initializer)init.next) {
		
		String name = init.getName();
		if (name.equals("subId")) {
		    retval.sub_id = init.getSubIdData();
		} else if (name.equals("eventTypeName")) {
		    retval.event_type_name = init.getEventTypeNameData();
		} else if (name.equals("filter")) {
		    retval.filter = init.getStringData();
		}
	    }
	}

        return retval;
    }

    /**
     * Only elements whose obj is an Initializer become subscriptions; a nested array or an element
     * with no structure is reported, so the result length equals the number converted.
     */
    public BrokerSubscription[] getSubscriptionArray() {
	Vector v = new Vector();
	ArrayInitializerElement e = this;

	while (e != null) {
	    if (e.element.obj instanceof Initializer) {
		v.addElement(makeSubscription(e.element));
	    } else if (e.element.obj instanceof ArrayInitializerElement) {
		actionError(ADLRock.msg("ArrayInitializerElement.unexpectedNesting"), e.element);
	    } else {
		actionError(ADLRock.msg("ArrayInitializerElement.emptySubscription"), e.element);
	    }
	    e = (ArrayInitializerElement)e.next;
	    
	}

	BrokerSubscription[] retval =
	    new BrokerSubscription[v.size()];
	v.copyInto(retval);

	return retval;
    }

    public String[] getBrokerAndServerNameArray() {
	Vector v = new Vector();

	ArrayInitializerElement e = this;

	while (e != null) {
	    if (e.element.type == 263) {
		String bsname = (String)e.element.value;
		
		// expects exactly one '@' with text on both sides
		int index = bsname.indexOf('@');
		// index > 0 rules out a leading '@' or none at all (indexOf gives -1), and index < length
		// - 1 rules out a trailing one.
		if (index > 0 && index < (bsname.length() - 1)) {
		    // Searching from just past the first '@' finds any second one; the name is kept only
		    // when there is none.
		    int secondIndex = bsname.indexOf('@', index + 1);
		    if (secondIndex == -1) {
			v.addElement(bsname);
		    } else {
			actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
		    }
		} else {
		    actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
		}
	    } else {
		actionError(ADLRock.msg("ArrayInitializerElement.brokerAndServerExpected"), e.element);
	    }

	    e = (ArrayInitializerElement)e.next;
	}

	String[] retval = new String[v.size()];
	v.copyInto(retval);

	return retval;
    }

    /**
     * Produces one-dimensional arrays only, so a chain with any nested element is reported as too
     * much nesting and the result is null; otherwise the keyword code picks the walker and the
     * array comes back typed as Object, or null for an unknown code.
     */
    public Object getTypedArray(short type) {
        Object retval = null;

        Token bad = firstElementWithMoreDimensions(this);
        if (bad != null) {
            actionError(ADLRock.msg("ArrayInitializerElement.tooMuchNesting"), bad);
        } else {

            // type keyword identifiers as defined in ADLTokenTable
            switch (type) {
            // 288 is boolean in ADLTokenTable; the other cases follow the same table.
            case 288:
                retval = getBooleanArray();
                break;

            case 289:
                retval = getByteArray();
                break;

            case 296:
                retval = getShortArray();
                break;

            case 294:
                retval = getIntegerArray();
                break;

            case 295:
                retval = getLongArray();
                break;

            case 293:
                retval = getFloatArray();
                break;

            case 292:
                retval = getDoubleArray();
                break;

            // char (290) and unicode_char (299) both map to the char[] walker.
            case 290:
            case 299:
                retval = getCharacterArray();
                break;

            // string (297) and unicode_string (300) share the String walker.
            case 297:
            case 300:
                retval = getStringArray();
                break;

	    // date (291) yields BrokerDate objects parsed from strings.
	    case 291:
		retval = getBrokerDateArray();
		break;

            // Codes with no walker here, such as struct (298) or the predefined type keywords, are
            // reported against this element's token and leave the result null.
            default:
                actionError("internal error: unknown type", element);
                break;
            }
        }

        return retval;
    }

    /**
     * Returns the token of the first element from e onward whose obj is set, or null when the
     * chain is flat; this is the nesting check run before conversion.
     */
    private Token firstElementWithMoreDimensions(ArrayInitializerElement e) {

        Token retval = null;

        while (e != null) {
            if (e.element.obj != null) {
                retval = e.element;
                break;
            }
            e = (ArrayInitializerElement)e.next;
        }

        return retval;
    }

    /**
     * Keeps the values of type 261 tokens; the final loop casts each to Boolean, so such a token
     * is expected to carry a Boolean value.
     */
    private boolean[] getBooleanArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 261) {
                v.addElement(e.element.value);
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.booleanExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        boolean[] retval = new boolean[v.size()];
        for (int i = 0; i < v.size(); i++) {
            retval[i] = ((Boolean)v.elementAt(i)).booleanValue();
        }
        return retval;
    }

    // NOTE:  If you make changes here, make the same ones below in getShortArray()
    //
    private byte[] getByteArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                } else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                } else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
                // The literal was widened to long so one range test covers Integer and Long
                // values: 200 lies outside -128..127 and is reported with both bounds in the
                // message, while -5 is kept as its original boxed object.
                if (n >= (long)Byte.MIN_VALUE && n <= (long)Byte.MAX_VALUE) {
                    v.addElement(e.element.value);
                } else {
                    actionError(ADLRock.msg("Generic.byteExpectedValues", Byte.toString(Byte.MIN_VALUE), Byte.toString(Byte.MAX_VALUE)), e.element);
                }
            } else {
                actionError(ADLRock.msg("Generic.byteExpectedNoValues"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        // byteValue narrows values the range test has already kept within -128..127, so no
        // wrap-around occurs.
        byte[] retval = new byte[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).byteValue();
            } else if (o instanceof Long) {
                retval[i] = ((Long)o).byteValue();
            }
        }
        return retval;
    }

    // NOTE:  If you make changes here, make the same ones above in getByteArray()
    //
    private short[] getShortArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                } else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                } else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
                // Same widened range test as getByteArray with bounds -32768..32767, e.g. 40000 is
                // reported and 1000 is kept.
                if (n >= (long)Short.MIN_VALUE && n <= (long)Short.MAX_VALUE) {
                    v.addElement(e.element.value);
                } else {
                    actionError(ADLRock.msg("Generic.shortExpectedValues", Short.toString(Short.MIN_VALUE), Short.toString(Short.MAX_VALUE)), e.element);
                }
            } else {
                actionError(ADLRock.msg("Generic.shortExpectedNoValues"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        // shortValue narrows values already checked against the short range, so the stored number
        // is exact.
        short[] retval = new short[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).shortValue();
            } else if (o instanceof Long) {
                retval[i] = ((Long)o).shortValue();
            }
        }
        return retval;
    }

    // NOTE:  If you make changes here, make the same ones below in getLongArray()
    //
    private int[] getIntegerArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 259) {
                long n = 0;
                if (e.element.value instanceof Integer) {
                    n = ((Integer)e.element.value).intValue();
                } else if (e.element.value instanceof Long) {
                    n = ((Long)e.element.value).longValue();
                } else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
                // An Integer literal always passes; a Long such as 3000000000 exceeds 2147483647
                // and is reported.
                if (n >= (long)Integer.MIN_VALUE && n <= (long)Integer.MAX_VALUE) {
                    v.addElement(e.element.value);
                } else {
                    actionError(ADLRock.msg("Generic.integerExpectedValues", Integer.toString(Integer.MIN_VALUE), Integer.toString(Integer.MAX_VALUE)), e.element);
                }
            } else {
                actionError(ADLRock.msg("Generic.integerExpectedNoValues"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        // Long values that reach this point fit in int, so intValue keeps them exact.
        int[] retval = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof Integer) {
                retval[i] = ((Integer)o).intValue();
            } else if (o instanceof Long) {
                retval[i] = ((Long)o).intValue();
            }
        }
        return retval;
    }

    // NOTE:  If you make changes here, make the same ones above in getIntegerArray()
    //
    private long[] getLongArray() {
        // Accepts every type 259 literal without a range test, since an Integer or a Long fits in
        // a long; the second loop unboxes by class.
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 259) {
                v.addElement(e.element.value);
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.longExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        long[] retval = new long[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Object num = v.elementAt(i);
            if (num instanceof Long) {
                retval[i] = ((Long)num).longValue();
            } else if (num instanceof Integer) {
                retval[i] = ((Integer)num).intValue();
            } else {
                actionError("internal error: something is not an Integer or Long", element);
            }
        }

        return retval;
    }

    /**
     * Accepts type 260 tokens, whose values the final loop casts to Double, and type 259 literals
     * converted to Double first so the Vector holds one class; floatValue then rounds, e.g. 0.1
     * becomes the nearest float.
     */
    private float[] getFloatArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 260) {
                v.addElement(e.element.value);
            } else if (e.element.type == 259) {
                if (e.element.value instanceof Integer) {
                    v.addElement(new Double(((Integer)e.element.value).doubleValue()));
                } else if (e.element.value instanceof Long) {
                v.addElement(new Double(((Long)e.element.value).doubleValue()));
                } else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.floatExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        float[] retval = new float[v.size()];
        for (int i = 0; i < v.size(); i++) {
            retval[i] = ((Double)v.elementAt(i)).floatValue();
        }

        return retval;
    }

    /**
     * Same collection rules as getFloatArray kept at double precision; a Long above 2^53 such as
     * 9007199254740993 still rounds to the nearest double.
     */
    private double[] getDoubleArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 260) {
                v.addElement(e.element.value);
            } else if (e.element.type == 259) {
                if (e.element.value instanceof Integer) {
                    v.addElement(new Double(((Integer)e.element.value).doubleValue()));
                } else if (e.element.value instanceof Long) {
                v.addElement(new Double(((Long)e.element.value).doubleValue()));
                } else {
                    actionError("internal error: literal is not an Integer or Long", e.element);
                }
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.doubleExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        double[] retval = new double[v.size()];
        for (int i = 0; i < v.size(); i++) {
            retval[i] = ((Double)v.elementAt(i)).doubleValue();
        }

        return retval;
    }

    /**
     * Keeps the values of type 262 tokens, which the final loop casts to Character.
     */
    private char[] getCharacterArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 262) {
                v.addElement(e.element.value);
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.charExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        char[] retval = new char[v.size()];
        for (int i = 0; i < v.size(); i++) {
            retval[i] = ((Character)v.elementAt(i)).charValue();
        }

        return retval;
    }

    /**
     * Accepts both type 263 and type 264 tokens, unlike the event type name path, which rejects
     * type 263.
     */
    private String[] getStringArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 263
                || e.element.type == 264) {
                v.addElement(e.element.value);
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.stringExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        String[] retval = new String[v.size()];
        v.copyInto(retval);

        return retval;
    }

    /**
     * Parses each type 263 value with the BrokerDate string constructor; a ParseException or
     * IllegalArgumentException has its message reported at that element, and the element is not
     * added.
     */
    private BrokerDate[] getBrokerDateArray() {
        Vector v = new Vector();
        ArrayInitializerElement e = this;

        while (e != null) {
            if (e.element.type == 263) {
		try {
		    v.addElement(new BrokerDate((String)e.element.value));
		} catch (ParseException ex) {
		    actionError(ex.getMessage(), e.element);
		} catch (IllegalArgumentException ex) {
		    actionError(ex.getMessage(), e.element);
		}
            } else {
                actionError(ADLRock.msg("ArrayInitializerElement.dateStringExpected"), e.element);
            }

            e = (ArrayInitializerElement)e.next;
        }

        BrokerDate[] retval = new BrokerDate[v.size()];
        v.copyInto(retval);

        return retval;
    }

    public String toString() {
        return "\n[ArrayInitializerElement: element = " + element +
            "\n                          super   = " + super.toString() + "]";
    }

    /**
     * A nested element prints a header and its chain four columns deeper, a literal prints its
     * value, and one with neither obj nor value prints as empty; super.printTree runs last at the
     * same indent.
     */
    public void printTree(int indent) {
        indent(indent);

        if (element.obj == null) {
            if (element.value == null) {
                System.out.println("ArrayInitializerElement (empty)");
            } else {
                System.out.println("ArrayInitializerElement: element=" + element.value);
            }
        } else {
            System.out.println("ArrayInitializerElement");
            ((Sequence)element.obj).printTree(indent+4);
        }

        super.printTree(indent);
    }
}
