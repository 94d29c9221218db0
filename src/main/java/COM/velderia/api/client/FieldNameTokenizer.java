/*
 * Splits a dotted field name such as A.B[0].C[0][1] into one FieldNameToken per segment between
 * periods, returned in order by nextToken while hasMoreTokens holds. A cursor into the name's
 * characters moves past each period, and the typeOnly flag fixed at construction goes to every
 * token to decide whether empty indices are accepted.
 */
package COM.velderia.api.client;

public class FieldNameTokenizer
{
  private String fieldName;
  private char[] chars;
  private int pos;
  private boolean typeOnly;

  public FieldNameTokenizer(String fieldName)
        throws BrokerException
  {
    this(fieldName, false);
  }

  public FieldNameTokenizer(String fieldName, boolean typeOnly)
        throws BrokerException
  {
    this.chars = fieldName.toCharArray();
    this.fieldName = fieldName;
    this.pos = 0;
    this.typeOnly = typeOnly;
  }

  public String getFieldName()
  {
    return fieldName;
  }

  public boolean hasMoreTokens()
  {
    return pos < chars.length;
  }

  public boolean isEnvelope()
  {
    // True for "_env" alone or for a name whose first segment is "_env"; a name like "_envX" fails
    // the check on the fifth character.
    return (fieldName.startsWith("_env") &&
            (fieldName.length() == 4 ||
             fieldName.charAt(4) == '.'));
  }

  public FieldNameToken nextToken()
    throws    BrokerException
  {
    FieldNameToken token = null;
    int start = pos;

    // search for .
    for (char c; pos < chars.length; )
      if ((c = chars[pos++]) == '.')
        return new FieldNameToken(chars, start, pos - start - 1, typeOnly);

    // The last segment has no trailing period; pos now equals chars.length, so hasMoreTokens turns
    // false.
    return new FieldNameToken(chars, start, pos - start, typeOnly);
  }

  public String toString()
  {
    return fieldName;
  }

  // testing
  public static void main(String[] args)
  {
    String[] names = new String[]{
      "two[434][333].three[3][2][1]",
      "two[1][2].three[3][2][1]",
    };

    try
    {
      for (int i = 0; i < names.length; i++)
      {
        FieldNameTokenizer tokenizer = new FieldNameTokenizer(names[i]);

        while (tokenizer.hasMoreTokens())
        {
          FieldNameToken token = tokenizer.nextToken();
          System.out.println(token);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
