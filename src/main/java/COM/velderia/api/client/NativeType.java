/*
 * Maps Java classes to numeric type codes and back, and also gives each code a name and a
 * primitive flag. The Class objects for the non-primitive types are loaded by name on first use
 * and kept in static fields. The mappings are not symmetric: codes 49 and 65 and the sequence code
 * 129 resolve to classes, but no class maps back to them.
 */
package COM.velderia.api.client;

public class NativeType {
  /**
   * Each cache stays null until the first lookup that needs it.
   */
  static Class brokerDateClass;
  static Class stringClass;
  static Class nativeStructClass;
  static Class nativeSequenceClass;
  static Class objectClass;

  /**
   * Returns 0 for any class not listed, including NativeSequence and array classes.
   */
  public static short getTypeForClass(Class fc)
  {
    if (fc.equals(boolean.class))
      return 33;
    else if (fc.equals(byte.class))
      return 1;
    else if (fc.equals(short.class))
      return 2;
    else if (fc.equals(int.class))
      return 4;
    else if (fc.equals(long.class))
      return 8;
    else if (fc.equals(float.class))
      return 20;
    else if (fc.equals(double.class))
      return 24;
    else if (fc.equals(brokerDateClass == null ?
            (brokerDateClass = classForName("COM.velderia.api.client.BrokerDate")) :
            brokerDateClass))
      return 40;
    else if (fc.equals(char.class))
      return 50;
    else if (fc.equals(stringClass == null ?
            (stringClass = classForName("java.lang.String")) :
            stringClass))
      return 66;
    else if (fc.equals(nativeStructClass == null ?
            (nativeStructClass = classForName("COM.velderia.api.client.NativeStruct")) : nativeStructClass))
      return 130;
    else
      return 0;
  }

  /**
   * Both character codes map to char and both string codes map to String; any unlisted code gives
   * Object.
   */
  public static Class getClassForType(short type)
  {
    switch (type) {
      case 33:
        return boolean.class;
      case 1:
        return byte.class;
      case 2:
        return short.class;
      case 4:
        return int.class;
      case 8:
        return long.class;
      case 20:
        return float.class;
      case 24:
        return double.class;
      case 40:
        return brokerDateClass == null ?
            (brokerDateClass = classForName("COM.velderia.api.client.BrokerDate")) :
            brokerDateClass;
      case 49:
      case 50:
        return char.class;
      case 65:
      case 66:
        return stringClass == null ?
            (stringClass = classForName("java.lang.String")) :
            stringClass;
      case 129:
        return nativeSequenceClass == null ?
            (nativeSequenceClass = classForName("COM.velderia.api.client.NativeSequence")) :
            nativeSequenceClass;
      case 130:
        return nativeStructClass == null ?
            (nativeStructClass = classForName("COM.velderia.api.client.NativeStruct")) :
            nativeStructClass;
    }
    return objectClass == null ?
            (objectClass = classForName("java.lang.Object")) :
            objectClass;
  }

  /**
   * Dates and strings count as primitive here, while sequences (129) and structs (130) do not.
   */
  public static boolean isPrimitive(short type) {
    switch (type) {
    case 33:
    case 1:
    case 2:
    case 4:
    case 8:
    case 20:
    case 24:
    case 40:
    case 49:
    case 50:
    case 65:
    case 66:
      return true;
    }
    return false;
  }

  /**
   * Sequence and struct codes fall through to "unknown_type".
   */
  public static String getNameForType(short type)
  {
    switch (type) {
      case 33:
        return "boolean";
      case 1:
        return "byte";
      case 2:
        return "short";
      case 4:
        return "int";
      case 8:
        return "long";
      case 20:
        return "float";
      case 24:
        return "double";
      case 40:
        return "date";
      case 49:
        return "char";
      case 50:
        return "unicode_char";
      case 65:
        return "string";
      case 66:
        return "unicode_string";
    }
    return "unknown_type";
  }

  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need no
   * throws clause.
   */
  static Class classForName(String name)
  {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException _ex) {
        throw new NoClassDefFoundError(_ex.getMessage());
      }
  }

}
