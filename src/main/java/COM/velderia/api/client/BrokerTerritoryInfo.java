package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
  The class BrokerTerritoryInfo is used to retrieve information about a
  territory using the getTerritory method of BrokerAdminClient and to set
  information about a territory using the setTerritory method of BrokerAdminClient.
  BrokerTerritoryInfo is also the return value of the getTerritories
  method of BrokerAdminClient.
  
  @see #toString() toString()
  @see COM.velderia.api.client.BrokerAdminClient#getTerritories() BrokerAdminClient.getTerritories()
  @see COM.velderia.api.client.BrokerAdminClient#getTerritory(String) BrokerAdminClient.getTerritory(String)
  @see COM.velderia.api.client.BrokerAdminClient#setTerritory(String, BrokerTerritoryInfo) BrokerAdminClient.setTerritory(String, BrokerTerritoryInfo)
 */
public class BrokerTerritoryInfo
{
  /**
   * Labels are loaded from BrokerException._rb on the first toString call that finds TERR_STRING
   * null and a bundle present, then reused by all instances.
   */
  private static String TERR_STRING = null;

  private static String TERR_AUTH_TYPE_STRING = null;

  private static String TERR_ENCRYPT_LEVEL_STRING = null;

  /**
    The authentication method used by the territory. For
    territories, only 0 (password authentication) and 1 (public-key authentication)
    are allowed.
   */
  public int auth_type;
  
  /**
    The name of the territory
   */
  public String territory_name;
  
  /**
    The minimum encryption level that a broker
    will accept from a connecting client
   */
  public int encrypt_level;

  /**
    Whether the territory publishes locally
   */
  public boolean isLocalPublish = false;
  
  /**
    Creates a formatted string representation of this BrokerTerritoryInfo
    object. The format of the string is the format required for
    specifying a territory in the BACI.
    <p>
    This method is a service provided for the user. The broker does not use
    this method in its operations.
    
    @see COM.velderia.api.client.BrokerAdminClient#getTerritories() BrokerAdminClient.getTerritories()
    @see COM.velderia.api.client.BrokerAdminClient#getTerritory(String) BrokerAdminClient.getTerritory(String)
    @see COM.velderia.api.client.BrokerAdminClient#setTerritory(String, BrokerTerritoryInfo) BrokerAdminClient.setTerritory(String, BrokerTerritoryInfo)
    
    @return
    A string containing the encoded territory information
    that is suitable for display
   */  
  public String toString()
  {
    // Same text as toString(0): no leading indent and the closing brace at column zero.
    return toString(0);
  }
  
  /**
   * @exclude
   */
  public String toString(int indent_level)
  {
    StringBuffer buf = new StringBuffer();

    // Only TERR_STRING is tested, so once it loads the other labels are never looked up again. If
    // TERR_STRING itself is missing, a later call retries the whole lookup.
    if ((TERR_STRING == null) && (BrokerException._rb != null))
    {
      try
      {
        TERR_STRING = BrokerException._rb.getString("TERR_STRING");
        TERR_AUTH_TYPE_STRING =
          BrokerException._rb.getString("TERR_AUTH_TYPE_STRING");
        TERR_ENCRYPT_LEVEL_STRING =
          BrokerException._rb.getString("TERR_ENCRYPT_LEVEL_STRING");
      }
      catch (MissingResourceException ex)
      {
      }
    }

    BrokerPacked.preIndentString(buf, indent_level);
    buf.append(TERR_STRING);
    // A null name leaves the header as the bare label; otherwise the name is escaped and quoted.
    if (territory_name != null)
    {
      buf.append(" \"");
      BrokerPacked.appendEscaped(buf, territory_name);
      buf.append("\"");
    }
    buf.append(" {");

    // Each setting goes on its own line, one indent deeper than the header.
    BrokerPacked.indentString(buf, indent_level + 1);
    // out-of-range values are shown as the first auth type
    if (auth_type < 0 ||
        auth_type > 1)
    {
      buf.append(
          TERR_AUTH_TYPE_STRING + " = " +
          BrokerAdminClient.auth_types[0] + ";");
    }
    else
    {
      buf.append(
          TERR_AUTH_TYPE_STRING + " = " +
          BrokerAdminClient.auth_types[auth_type] + ";");
    }

    // Values 0 to 2 index encrypt_levels directly.
    BrokerPacked.indentString(buf, indent_level + 1);
    // out-of-range values are shown as the first encryption level
    if (encrypt_level < 0 ||
        encrypt_level > 2)
    {
      buf.append(
          TERR_ENCRYPT_LEVEL_STRING + " = " +
          BrokerConnectionDescriptor.encrypt_levels[0] + ";");
    }
    else
    {
      buf.append(
          TERR_ENCRYPT_LEVEL_STRING + " = " +
          BrokerConnectionDescriptor.encrypt_levels[encrypt_level] + ";");
    }

    // The closing brace returns to the caller's indent level, and the text always ends with a
    // newline.
    BrokerPacked.indentString(buf, indent_level + 0);
    buf.append("};" + BrokerPacked.newline);

    return buf.toString();
  }
}
