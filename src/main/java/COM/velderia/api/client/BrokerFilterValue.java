package COM.velderia.api.client;

public class BrokerFilterValue
{
	public short type;
	public Object v;

	/**
	 * Next value in a linked chain of filter values.
	 */
	public BrokerFilterValue next;

	/** Is the value a field name. */
	public boolean field;

	public short op;

	/** Expression containing this term, i.e. term of compound expression */
	public String expr;

	public int start;

	public int extent;

	/** Compiled filter source tracking */
	public int linestart;

	public int linenum;
}
