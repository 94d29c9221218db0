/*
 * Pairs a reflected Field with a type code that is computed once, at construction.
 * getFieldTypeCode maps primitives to their codes, any array to 129, BrokerDate to 40, String to
 * 66 and any other class to 130. typeEquals compares two codes loosely.
 */
package COM.velderia.api.client;

import java.lang.reflect.Field;

/*
 * Container class to hold the fields and attributes of a class
 * for the reflection API.
 */
class ReflectField {
  Field field;
  short type;

  ReflectField(Field field) {
    this.field = field;
    type = getFieldTypeCode(field.getType());
  }

  /**
   * -1 matches any code, 65 and 66 are treated as equal, 49 and 50 likewise, and 32767 matches
   * 130. So typeEquals(65, 66) is true, while typeEquals(4, 8) is false.
   */
  static boolean typeEquals(short t1, short t2) {
    if (t1 == t2)
      return true;
    if (t1 == -1 || t2 == -1)
      return true;
    if ((t1 == 65 && t2 == 66) ||
        (t2 == 65 && t1 == 66))
      return true;
    if ((t1 == 49 && t2 == 50) ||
        (t2 == 49 && t1 == 50))
      return true;
    if ((t1 == 32767 && t2 == 130) ||
        (t2 == 32767 && t1 == 130))
      return true;
    return false;
  }

  /**
   * Never yields 0: unlisted reference types such as Integer become 130.
   */
  static short getFieldTypeCode(Class c) {
    short fieldType;
    if (c.isPrimitive())
      if (c.equals(byte.class))
        fieldType = 1;
      else if (c.equals(short.class))
        fieldType = 2;
      else if (c.equals(int.class))
        fieldType = 4;
      else if (c.equals(long.class))
        fieldType = 8;
      else if (c.equals(float.class))
        fieldType = 20;
      else if (c.equals(double.class))
        fieldType = 24;
      else if (c.equals(boolean.class))
        fieldType = 33;
      else if (c.equals(char.class))
        fieldType = 50;
      else
        throw new Error("Unknown primitive type: " + c);
    else if (c.isArray())
      fieldType = 129;
    else if (c.equals(brokerDateClass == null ?
            (brokerDateClass = classForName("COM.velderia.api.client.BrokerDate")) :
            brokerDateClass))
      fieldType = 40;
    else if (c.equals(stringClass == null ?
            (stringClass = classForName("java.lang.String")) :
            stringClass))
      fieldType = 66;
    else
      fieldType = 130;
    return fieldType;
  }

  static Class brokerDateClass;
  static Class stringClass;

  /**
   * Same lookup as NativeType.classForName, with the checked exception rethrown as
   * NoClassDefFoundError.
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
