package COM.velderia.api.client;

// This class represents a field name token.  Tokens consist of a name
// followed by and index.  This is used by the FieldNameTokenizer class.
// Tokens may have the following form:
//   A.B[0].C[0][1]
// A field name token is the portion of a field name between two
// adjacent periods.  Thus, in the example above, there are three
// tokens: A, B[0], C[0][1].  All tokens consist of a name followed by
// zero or more indices.
public class FieldNameToken
{
  /**
   * Shared by every token without indices, so it must never be written to.
   */
  private static final int[] NO_INDICES = new int[0];

  private char[] chars; // array of characters of this token
  private int start;    // starting offset of this token
  private int count;    // number of characters in this token
  private String value; // string containing value of this token

  private String namePart;
  private int[] indices;

  // The first bit (0x01) is set if all characters of the name portion
  // are 8-bit characters.  This is do that the field can be packed as
  // a String8 instead of String16.
  short packHints;

  // Contruct a token given a character array and an offset.  The last
  // parameter determines how strictly the indices are checked.  If set,
  // an empty index is accepted.  If not set, every index must contain
  // at least one digit.
  public FieldNameToken(char[] chars, int start, int count, boolean typeOnly)
    throws BrokerException
  {
    this.chars = chars;
    this.start = start;
    this.count = count;
    packHints = 0;

    // setup to search the token for indices
    int pos = start;
    int end = start + count;
    int left = 0, right = 0;
    boolean isString8 = true;

    // count the left and right brackets
    for (; pos < end; pos++)
    {
      // Only bracket counts are checked here, not their order or nesting. Any character above 255
      // clears the String8 hint.
      if (chars[pos] == '[')
        left++;
      else if (chars[pos] == ']')
        right++;
      else if (chars[pos] > 255)
        isString8 = false;
    }

    // Counts must match before any index is parsed; the extra bracket decides which error is
    // thrown.
    if (left > right)
    {
      // missing right bracket
      throw new BrokerInvalidFieldNameException(6194, 1280, getValue());
    }

    if (left < right)
    {
      // missing left bracket
      throw new BrokerInvalidFieldNameException(6195, 1283, getValue());
    }

    // Set string8 hint
    if (isString8)
    {
      packHints |= 1;
    }

    // check if namePart is required
    int numIndices = left;
    // With no brackets, the whole token is the name part.
    if (numIndices == 0)
    {
      indices = NO_INDICES;
      namePart = new String(chars, start, count);
      return;
    }

    // One slot for each '['.
    indices = new int[numIndices];

    // search for indices
    pos = start;
    end = start + count;
    int indicesIndex = 0;

    // The name part is the text before the first '['. For example, "C[0][1]" gives name "C" and
    // indices {0, 1}. Characters outside the brackets after that point are skipped, so "A[0]x"
    // also parses as name A with index 0.
    while (true)
    {
      // Normal exit, reached once every bracket group has closed.
      if (pos >= end)
        return;

      // search for index
      char c = chars[pos++];
      if (c != '[')
        continue;

      // decode name part
      if (namePart == null)
        namePart = new String(chars, start, (pos - start) - 1);

      // decode index
      int n = 0;
      int digits = 0;
      c = chars[pos++];
      while (pos < end && c != ']' && c >= '0' && c <= '9')
      {
        // Decimal accumulation, for example "434" builds 4, then 43, then 434.
        n = n * 10 + c - (int) '0';
        c = chars[pos++];
        digits++;
      }

      if (c != ']')
      {
        // index not closed by ]
        break;
      }

      // With typeOnly set, an empty "[]" skips this block and records 0 as the index.
      if (digits <= 0 && !typeOnly)
      {
        // missing index value
        if (digits == 0)
        {
          throw new BrokerInvalidFieldNameException(9407, 1281, getValue());
        }
        continue;
      }

      // save index
      indices[indicesIndex++] = n;
    }

    // check for length
    if (pos < end)
    {
      // invalid character inside an index
      throw new BrokerInvalidFieldNameException(9408, 1282, getValue());
    }

    // index runs to the end of the token
    throw new BrokerInvalidFieldNameException(9409, 1280, getValue());
  }

  public String getNamePart()
  {
    return namePart;
  }

  public boolean isSequence()
  {
    return indices.length > 0;
  }
  public int[] getIndices()
  {
    return indices;
  }

  public String getValue()
  {
    // Built lazily because the constructor's error paths call this before the token is complete.
    if (value == null)
      value = new String(chars, start, count);
    return value;
  }

  public String toString()
  {
    return getValue();
  }

  public short getPackHints()
  {
    return packHints;
  }

  public boolean isEnvelope()
  {
    // Compares only the name part, so "_env[0]" also counts as an envelope. namePart is set by
    // every constructor that returns normally.
    return namePart.equals("_env");
  }
}
