package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Represents the whole configuration of a server including all of its brokers.
 */

public class BrokerCompleteServer{
  /**
   * The name of the server (without port).
   */
  public String host_name;
  /**
   * The port number of the server.
   */
  public int port;
  /**
   * A free text field available to the administrator.
   */
  public String description;
  /**
   * Logging configuration of the server.
   */
  public BrokerLogConfig log_config;
  /**
   * SSL configuration of the server.
   */
  public BrokerSSLConfig ssl_config;
  /**
   * SSL configuration (version 2) of the server, as read from ADL.
   */
  public BrokerSSLConfigV2 ssl_config_v2;
  /**
   * The server version, as read from ADL.
   */
  public String version;
  /**
   * The current access control list for the server's 'admin' service.
   */
  public BrokerAccessControlList acl;
  /**
   * A license key
   */
  public String license_key;

  /**
   * Only deepRefresh fills this; refresh leaves it unchanged. When it is null, write emits no
   * broker blocks.
   */
  public BrokerCompleteBroker[] brokers;

  /**
   * Constructs a BrokerCompleteServer and calls refresh.
   * @param client an unterritoried BrokerServerClient
   * @return a fully loaded BrokerCompleteServer
   * @exception BrokerException if operation fails
   */
  public static BrokerCompleteServer retrieve(BrokerServerClient client) throws BrokerException {
    try {
      if (client == null)
        throw new BrokerNullParameterException(8690,1400,"client");

      BrokerCompleteServer retval=new BrokerCompleteServer();
      retval.refresh(client);
      return retval;
    }
    catch(BrokerException ex) {
      // tag adds this method's name to the exception before it is rethrown; every public method
      // here follows the same pattern.
      ex.tag("BrokerCompleteServer.retrieve");
      throw ex;
    }
  }

  /**
   * Constructs a BrokerCompleteServer and calls deepRefresh.
   * @param client an unterritoried BrokerServerClient
   * @return a fully loaded BrokerCompleteServer
   * @exception BrokerException if operation fails
   */
  public static BrokerCompleteServer deepRetrieve(BrokerServerClient client, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(8691,1400,"client");
      }
      if (client_group == null) {
        throw new BrokerNullParameterException(8692,1400,"client_group");
      }
      if (app_name == null) {
        throw new BrokerNullParameterException(8693,1400,"app_name");
      }
      BrokerCompleteServer retval=new BrokerCompleteServer();
      retval.deepRefresh(client, client_id, client_group, app_name, desc);
      return retval;
    }

    catch(BrokerException ex) {
      ex.tag("BrokerCompleteServer.deepRetrieve");
      throw ex;
    }
  }

  /**
   * Loads a BrokerCompleteServer object from a BrokerServerClient.
   * @param client an unterritoried BrokerServerClient
   * @exception BrokerException if operation fails
   */
  public void refresh(BrokerServerClient client) throws BrokerException {
    try {
      if (client == null)
        throw new BrokerNullParameterException(8694,1400,"client");

      host_name=client.getHostName();
      license_key=client.getLicense();
      description=client.getDescription();
      port=client.getActivePort();
      log_config=client.getLogConfig();
      ssl_config=client.getActiveSSLConfig();
      acl = client.getAdminACL();
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteServer.refresh");
      throw ex;
    }
  }

  /**
   * Loads a BrokerCompleteServer object from a BrokerServerClient including
   * the states of all its brokers.
   * @param client an unterritoried BrokerServerClient
   * @exception BrokerException if operation fails
   */
  public void deepRefresh(BrokerServerClient client, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(8695,1400,"client");
      }
      if (client_group == null) {
        throw new BrokerNullParameterException(8734,1400,"client_group");
      }
      if (app_name == null) {
        throw new BrokerNullParameterException(8735,1400,"app_name");
      }

      // refresh must run first so that host_name is set before it is used to open an admin client
      // for each broker below.
      refresh(client);

      BrokerInfo info[]=client.getBrokers();
      String default_broker_name=client.getDefaultBrokerName();
      // Replaces any earlier array. A server that reports no brokers yields an empty array, not
      // null.
      brokers=new BrokerCompleteBroker[info.length];
      for(int i=0; i<info.length; ++i) {
        brokers[i]=new BrokerCompleteBroker(info[i]);
        // When the server has no default broker name, is_default keeps whatever value the
        // BrokerCompleteBroker constructor gave it.
        if(default_broker_name!=null) {
          brokers[i].is_default=default_broker_name.equals(brokers[i].broker_name);
        }
        // Each broker gets its own admin connection, opened with the caller's identity and
        // descriptor and disconnected once that broker has been loaded.
        BrokerAdminClient bac=new BrokerAdminClient(host_name,info[i].broker_name,client_id, client_group, app_name, desc);
        try {
          brokers[i].deepRefresh(bac);
        }
        finally {
          bac.disconnect();
        }
      }
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteServer.deepRefresh");
      throw ex;
    }
  }

  /**
   * Applies the content of a BrokerCompleteServer to a BrokerServerClient.
   * @param client an unterritoried BrokerServerClient
   * @exception BrokerException if operation fails
   */
  public void store(BrokerServerClient client) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(8696,1400,"client");
      }
 
      // Null fields are skipped, so the server keeps its current value for them; host_name and
      // license_key are never sent.
      if (description!=null) client.setDescription(description);
      if (port!=0) {
      }
      if (log_config!=null) client.setLogConfig(log_config);
      if (ssl_config!=null) client.setSSLConfig(ssl_config);
      if (acl!=null) client.setAdminACL(acl);
    }
    catch(BrokerException ex){
      ex.tag("BrokerCompleteServer.store");
      throw ex;
    }
  }

  void deepStore(BrokerServerClient client, String client_id, String client_group, String app_name, BrokerConnectionDescriptor desc) throws BrokerException {
    try {
      if (client == null) {
        throw new BrokerNullParameterException(8697,1400,"client");
      }
      if (client_group == null) {
        throw new BrokerNullParameterException(8698,1400,"client_group");
      }
      if (app_name == null) {
        throw new BrokerNullParameterException(8699,1400,"app_name");
      }

      //not implemented
      throw new BrokerNotImplementedException(9101,1390);
    }
    catch(BrokerException ex){
      ex.tag("BrokerCompleteServer.deepStore");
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
    // The public form always escapes non-ASCII characters.
    write(writer, indent_level, true);
  }

  void write(Writer writer, int indent_level, boolean escape_unicode) throws BrokerException,IOException {
    try {
      if (writer == null) {
        throw new BrokerNullParameterException(8700,1400,"writer");
      }
      if (indent_level < 0) {
        throw new BrokerOutOfRangeException(8701,1429,"indent_level");
      }

      // Without a host name nothing is written, not even the braces.
      if(host_name==null) return;
      // A writer that is already a UnicodeEscapeWriter is used as it is rather than wrapped a
      // second time.
      if(escape_unicode&&!(writer instanceof UnicodeEscapeWriter)) {
        writer=new UnicodeEscapeWriter(writer,false);
      }
      BrokerCompleteCollection.writeln(writer,indent_level,"server {");
      ++indent_level;
      if(host_name!=null) {
        // The port is appended only when it is non-negative and not the default broker port. For
        // example, host "h" with port 1234 (not the default) gives the quoted string h:1234, while
        // the default port or a negative port gives just h.
        if(port>=0&&port!=BrokerClient.getDefaultBrokerPort()) {
          BrokerCompleteCollection.writeln(writer,indent_level,"name = "+BrokerCompleteCollection.quote(host_name+":"+Integer.toString(port))+";");
        }
        else {
          BrokerCompleteCollection.writeln(writer,indent_level,"name = "+BrokerCompleteCollection.quote(host_name)+";");
        }
      }

      if(description!=null)
        BrokerCompleteCollection.writeln(writer,indent_level,"description = "+BrokerCompleteCollection.quote(description)+";");
      // Nested configurations render at the already incremented level, so they sit one level
      // inside "server {".
      if(log_config!=null) writer.write(log_config.toString(indent_level));
      if(ssl_config!=null) writer.write(ssl_config.toString(indent_level));
      if(acl!=null) writer.write(acl.toString(indent_level, null));
      // escape_unicode is passed on so that the brokers do not wrap the writer again.
      if(brokers!=null)
        for(int i=0;i<brokers.length;++i)
          brokers[i].write(writer,indent_level,escape_unicode);
      // The closing brace goes back to the level of the opening line.
      BrokerCompleteCollection.writeln(writer,indent_level-1,"}");
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteServer.write");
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
        throw new BrokerOutOfRangeException(8702,1429,"indent_level");
      }

      // An IOException is only printed, and whatever text was written up to that point is
      // returned.
      StringWriter sw=new StringWriter();
      try{
        write(sw, indent_level);
        sw.close();
      }
      catch(java.io.IOException ex) {System.err.println(ex);}
      return sw.getBuffer().toString();
    }
    catch(BrokerException ex) {
      ex.tag("BrokerCompleteServer.toString");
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
