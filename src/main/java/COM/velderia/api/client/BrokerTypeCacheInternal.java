/*
 * Wraps a BrokerTypeCache so that its host, port, broker name, type definitions and text dump are
 * reachable through public methods. Every instance method forwards to the wrapped cache. The
 * static helpers work on BrokerAdminTypeDef objects directly, without any cache. Instances come
 * from getTypeCache, which asks BrokerTypeCache for the cache of the given client.
 */
package COM.velderia.api.client;

public class 	BrokerTypeCacheInternal
{
  /**
   * Set once by the constructor and never reassigned; every instance method dereferences it.
   */
  BrokerTypeCache the_cache;

  BrokerTypeCacheInternal(BrokerTypeCache the_cache)
  {
    this.the_cache = the_cache;
  }
  
  public static BrokerTypeCacheInternal getTypeCache(BrokerClient client)
       throws BrokerException
  {
    return new BrokerTypeCacheInternal(BrokerTypeCache.getTypeCache(client));
  }

  public void 			delete()
  {
    the_cache.delete();
  }
  
  public  String		getBrokerHost()
  {
    return the_cache.getBrokerHost();
  }
  
  public  int                   getBrokerPort()
  {
    return the_cache.getBrokerPort();
  }
  
  public  String                getBrokerName()
  {
    return the_cache.getBrokerName();
  }
  
  public  BrokerTypeDef         newTypeDef(String the_code,
                                              short  the_type)
       throws BrokerException
  {
    return the_cache.newTypeDef(the_code, the_type);
  }

  public  BrokerTypeDef         newTypeDefFromCode(String the_code)
       throws BrokerException
  {
    return the_cache.newTypeDefFromCode(the_code);
  }
  
  /**
   * Needs no cache: the definition is built straight from the type code.
   */
  public static BrokerAdminTypeDef    newAdminTypeDefFromCode(String the_code)
       throws BrokerException
  {
    return new BrokerAdminTypeDef(the_code);
  }
  
  public  BrokerTypeDef         getTypeDef(String the_code)
       throws BrokerException
  {
    return the_cache.getTypeDef(the_code);
  }

  public  String                toString()
  {
    return the_cache.cacheToString();
  }
  
  public static String          getTypeCodeForDef(BrokerAdminTypeDef type)
  {
    return type.getCode();
  }
  
  public static void    setFieldTypeUnknown(
                             BrokerAdminTypeDef def, String name)
       throws BrokerException
  {
    // type code 0 marks the field type as unknown
    def.getDef().setFieldInternal(name,
                          (short) 0,
                          null);
  }
}
