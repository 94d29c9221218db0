package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Represents the configuration of a territory.
 */

public class BrokerCompleteTerritory {
  /**
   * The territory information.
   */
  public BrokerTerritoryInfo info;
  /**
   * The access control list of the territory.
   */
  public BrokerAccessControlList acl;
  /**
   * When store is called this list should either be empty or contain at least one broker already in the territory.
   * It is filled in by refresh.
   */
  public BrokerInfo[] other_brokers_in_territory;
 
  /**
   * Creates an empty BrokerCompleteTerritory.
   */
  public BrokerCompleteTerritory() {
  }

  /**
   * Creates a BrokerCompleteTerritory with the given territory information.
   */
  public BrokerCompleteTerritory(BrokerTerritoryInfo info) {
    this.info=info;
  }

  /**
   * Constructs a BrokerCompleteTerritory and calls refresh.
   * @param client a BrokerAdminClient connected to a broker in the territory
   * @return a fully loaded BrokerCompleteTerritory
   * @exception BrokerException if operation fails
   */
  public static BrokerCompleteTerritory retrieve(BrokerAdminClient client) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(9102,1400,"client");
      }

      BrokerCompleteTerritory retval=new BrokerCompleteTerritory();
      retval.refresh(client);
      return retval;
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteTerritory.retrieve");
      throw ex;
    }
  }

  /**
   * Loads a BrokerCompleteTerritory from an admin client connected to a broker in the territory.
   * @param client a BrokerAdminClient connected to a broker in the territory
   * @exception BrokerException if operation fails
   */
  public void refresh(BrokerAdminClient client) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(9103,1400,"client");
      }

      info=client.getTerritoryInfo();
      acl=client.getTerritoryACL();

      BrokerEvent event=client.getTerritoryStats();

      // Each entry of the stats "brokers" sequence becomes a BrokerInfo tagged with this
      // territory's name, replacing any earlier list.
      BrokerEvent[] brokers=event.getStructSeqFieldAsEvents("brokers",0,-1);
      other_brokers_in_territory=new BrokerInfo[brokers.length];
      for(int i=0;i<brokers.length;++i) {
       other_brokers_in_territory[i]=new BrokerInfo(info.territory_name,brokers[i].getStringField("brokerHost"),brokers[i].getStringField("brokerName"),brokers[i].getStringField("description"));
      }
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteTerritory.refresh");
      throw ex;
    }
  }

  /**
   * Reports whether the server named server_name hosts broker_name and whether that broker belongs
   * to territory_name. Any BrokerException, such as a failed connection, counts as false, as does
   * a broker name the server does not list.
   */
  private static boolean isBrokerInTerritory(String territory_name,String server_name,String broker_name){
    BrokerServerClient server=null;
    try{
      server=new BrokerServerClient(server_name,null);
      BrokerInfo[] brokers=server.getBrokers();
      
      if(brokers!=null) {
        for(int i=0;i<brokers.length;++i) {
          if(broker_name.equals(brokers[i].broker_name)) {
            return territory_name.equals(brokers[i].territory_name);
          }
        }
      }
    }
    catch(BrokerException ex){}
    finally{
      if(server!=null) {
        try{ server.destroy(); }
        catch(BrokerException ex){}
      }
    }
    return false;
  }

  /**
   * Applies the configuration to an admin client.
   * @param client a BrokerAdminClient connected to any broker (territory or not, this method can also create the territory).
   * @exception BrokerException if operation fails
   */
  public void store(BrokerAdminClient client) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(9104,1400,"client");
      }

      if (info==null) {
        throw new BrokerNullParameterException(9105,1402,"info");
      }
      if (info.territory_name==null) {
        throw new BrokerNullParameterException(9106,1402,"info.territory_name");
      }

      // Stays true unless the client is already in the target territory or joins a listed broker;
      // while true, the territory is created.
      boolean join_create_territory=true;
      // A client that belongs to no territory throws BrokerNotInTerritoryException, which leaves
      // join_create_territory true.
      try {
        BrokerTerritoryInfo current_info=client.getTerritoryInfo();

        //If we're not in the right territory, try to leave
        if(current_info.territory_name.equals(info.territory_name)) {
          join_create_territory=false;
        }
        else {
          try {
            // A timeout while leaving is ignored, and the join or create steps still run.
            client.leaveTerritory(30000,true);
          }
          catch (BrokerTimeoutException ex) {
          }
        }
      }
      catch(BrokerNotInTerritoryException ex) {
      }

      if(join_create_territory&&other_brokers_in_territory!=null) {
        for(int i=0; i<other_brokers_in_territory.length; ++i) {
          try{
            // Only a broker confirmed to be in the target territory is joined, and the first one
            // found ends the search. Host-not-found, not-in-territory and unknown-name failures
            // move on to the next entry.
            if(isBrokerInTerritory(info.territory_name,other_brokers_in_territory[i].broker_host,other_brokers_in_territory[i].broker_name)) {
              client.joinTerritory(other_brokers_in_territory[i].broker_host,other_brokers_in_territory[i].broker_name);
              join_create_territory=false;
              break;
            }
          }
          catch(BrokerHostNotFoundException ex) {}
          catch(BrokerNotInTerritoryException ex) {}
          catch(BrokerUnknownBrokerNameException ex) {}
        }
      }

      //no broker of the list could be joined, so create the territory
      if(join_create_territory) {
        // Also reached when other_brokers_in_territory is null or empty.
        client.createTerritory(info.territory_name);
      }

      //ACL
      if(acl!=null) {
        // The ACL is set after joining or creating, so it applies to the target territory.
        client.setTerritoryACL(acl);
      }

      //Security
      if(info.auth_type!=-1||info.encrypt_level!=-1) {
        //an unset value (-1) keeps the territory's current value
        int new_auth_type=info.auth_type;
        int new_encrypt_level=info.encrypt_level;
        // The current values are fetched only when exactly one field is unset. For example,
        // auth_type -1 and encrypt_level 2 with a current auth_type of 1 results in
        // setTerritorySecurity(1, 2). When both are -1, nothing is changed.
        if(info.auth_type==-1||info.encrypt_level==-1) {
          BrokerTerritoryInfo current_info=client.getTerritoryInfo();
          if(info.auth_type==-1) new_auth_type=current_info.auth_type;
          if(info.encrypt_level==-1) new_encrypt_level=current_info.encrypt_level;
        }
        client.setTerritorySecurity(new_auth_type,new_encrypt_level);
      }
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteTerritory.store");
      throw ex;
    }
  }

  /**
   * Generates a command script representing this configuration.
   * Tries to convert any nonASCII character to Java Unicode escapes if the Writer isn't an UnicodeEscapeWriter.
   * @param writer a Writer
   * @param indent_level number of indentations
   * @exception IOException from <CODE>Writer</CODE>
   * @exception BrokerException if operation fails
   * @see UnicodeEscapeWriter
   */
  public void write(Writer writer, int indent_level) throws BrokerException,IOException {
    write(writer, indent_level, true);
  }

  void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException,IOException {
    try {
      if (writer == null) {
        throw new BrokerNullParameterException(9107,1400,"writer");
      }
      if (indent_level < 0) {
        throw new BrokerOutOfRangeException(9108,1429,"indent_level");
      }

      // Without info nothing is written.
      if(info==null) return;
      if(escape_unicode&&!(writer instanceof UnicodeEscapeWriter)) {
        writer=new UnicodeEscapeWriter(writer,false);
      }

      String s=info.toString(indent_level);
      // Only the part of info's text before cutIndex is written, so that the ACL and the broker
      // list can follow at one level deeper before this method writes the closing brace itself.
      int n=BrokerCompleteCollection.cutIndex(s);

      writer.write(s.substring(0,n));

      ++indent_level;
      if(acl!=null) writer.write(acl.toString(indent_level, null));
      // A null list writes nothing. An empty list writes an empty "otherBrokersInTerritory" block.
      // Entries are written as name@host, for example b1@hostA.
      if(other_brokers_in_territory!=null) {
        BrokerCompleteCollection.writeln(writer,indent_level,"otherBrokersInTerritory = {");
        if(other_brokers_in_territory.length>0) {
          String bits[]=new String[other_brokers_in_territory.length];
          for(int i=0;i<other_brokers_in_territory.length;++i)
            bits[i]=other_brokers_in_territory[i].broker_name+"@"+other_brokers_in_territory[i].broker_host;
          BrokerCompleteCollection.writeln(writer,0,BrokerCompleteCollection.commaList(bits,indent_level+1,true));
        }
        BrokerCompleteCollection.writeln(writer,indent_level,"};");
      }
      BrokerCompleteCollection.writeln(writer,indent_level-1,"}");
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteTerritory.write");
      throw ex;
    }    
  }

  /**
   * Generates a command script representing this configuration.
   * @param indent_level number of indentations
   * @exception BrokerException if operation fails
   */
  public String toString(int indent_level) throws BrokerException {
    try {
      if (indent_level < 0) {
        throw new BrokerOutOfRangeException(9109,1429,"indent_level");
      }

      StringWriter sw=new StringWriter();
      try{
        write(sw, indent_level);
        sw.close();
      }
      catch(java.io.IOException ex) {System.err.println(ex);}
      return sw.getBuffer().toString();
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteTerritory.toString");
      throw ex;
    }
  }

  /**
   * Generates a command script representing this configuration.
   * @return a String
   */
  public String toString() {
    try {
      return(toString(0));
    }
    catch(BrokerException e) {
      // toString() cannot throw BrokerException, so any failure yields an empty string.
      return "";
    }
  }
}
