package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
  ClientGroup created by reading an ADL source.

  @see BrokerCompleteCollection
*/
public class BrokerCompleteClientGroup {

/**
  ClientGroupInfo object that has a name and description for this ClientGroup.
  From a ClientGroup ADL, this will contain everything other than the arrays
  of event type names.  This might also be null if the ADL omitted the
  clientGroupName field.
*/
  public BrokerClientGroupInfo client_group_info;
/**
  Lists of event types this client group is allowed to publish to, subscribe to,
  and produce log records for.  Only the type names are present.  If null,
  these lists are not present.
*/
  public String can_publish[];          // Can publish allowed event types
  /** Subscription permissions for this ClientGroup. */
  public String can_subscribe[];        // Can subscribe event types
  /** Event types in which publish messages will be logged */
  public String log_publish[];              // Event types to be logged on publish
  /** Event types in which ack messages will be logged */
  public String log_acknowledge[];          // Event types to be logged on ack
/**
  Access control list for this ClientGroup.
*/
  public BrokerAccessControlList acl; // ACL for this ClientGroup
/**
  Whether to ignore modification errors when storing to the broker.
*/
  public boolean ignore_change_errors_on_store = false;
/**
  Whether to replace the event lists with local ones on store to the broker.
  The default is false.
*/
    public boolean replace_lists_on_store = false;

/**
  Default constructor.
*/
  public BrokerCompleteClientGroup() {
  }

/**
  Constructor.
  @param info ClientGroupInfo for this complete ClientGroup.  This parameter
  can be null indicating no ClientGroupInfo is present and the "name"
  attribute is missing and likely required for most operations.
*/
  public BrokerCompleteClientGroup(BrokerClientGroupInfo info) {
    client_group_info = info;
  }

/**
  The static retrieve method reads a complete description of a ClientGroup,
  including all event types contained in any lists for this client group,
  from the broker given only a client group name.
  @param client BrokerAdminClient object for the active broker connection.
  @param client_group_name ClientGroup name to be retrieved.
  @return The BrokerCompleteClientGroup object representing this ClientGroup.
*/
  public static BrokerCompleteClientGroup retrieve(BrokerAdminClient client,
                                                   String client_group_name)
    throws BrokerException {
    try {
      BrokerCompleteClientGroup retval;
      if (client == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8712, 1400, "client");
        throw ex;
      }
      if (client_group_name == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8713, 1400, "client_group_name");
        throw ex;
      }
      retval = new BrokerCompleteClientGroup();
      // Only the name matters here; refresh replaces this placeholder with the broker's own
      // ClientGroupInfo before any other field is read.
      retval.client_group_info =
        new BrokerClientGroupInfo(client_group_name, null, -1, -1);
      retval.refresh(client);
      return retval;
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteClientGroup.retrieve");
      throw ex;
    }
  }

/**
  The refresh method rereads a complete description of a ClientGroup,
  including all event types contained in any lists for this client group,
  from the broker given a client group name.  This client group must be preset
  in ClientGroupInfo.name, but all other attributes of the ClientGroupInfo
  object will be overwritten by the contents of the database for the 
  given client.
  @param client BrokerAdminClient object for the active broker connection.
*/
  public void refresh(BrokerAdminClient client)
    throws BrokerException {
    try {
      if (client == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8714, 1400, "client");
        throw ex;
      }
      if (client_group_info == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8715, 1402, "client_group_info");
        throw ex;
      }
      if (client_group_info.name == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8716, 1402, "client_group_info.name");
        throw ex;
      }
      // The info is replaced first, so every later lookup uses the name the broker returned rather
      // than the caller's copy.
      client_group_info =
        client.getClientGroupInfo(client_group_info.name);
      // get event lists
      can_publish =
        client.getClientGroupCanPublishList(client_group_info.name);
      can_subscribe =
        client.getClientGroupCanSubscribeList(client_group_info.name);
      // Log lists are only fetched from brokers reporting version 2 or later; on older brokers
      // log_publish and log_acknowledge keep whatever they held before this call.
      if (client.getBrokerVersionNumber() >= 2) {
	log_publish =
	  client.getClientGroupLogPublishList(client_group_info.name);
	log_acknowledge =
	  client.getClientGroupLogAcknowledgeList(client_group_info.name);
      }
      // Get ACL
      acl = client.getClientGroupACL(client_group_info.name);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteClientGroup.refresh");
      throw ex;
    }
  }

  /**
   * Null-safe string comparison: two nulls are equal, and a null never equals a string.
   */
  private boolean equals(String a, String b) {
    if (a == null && b == null) {
      return true;
    }
    else if (a != null && b != null) {
      return a.equals(b);
    }
    else {
      return false;
    }
  }

/**
  The store method writes a complete ClientGroup definition to a broker
  through setEventTypesAndClientGroups.  A BrokerNoPermissionException is
  thrown if the broker reports a failure.
  @param client BrokerAdminClient object for the active broker connection.
*/
  public void store(BrokerAdminClient client)
    throws BrokerException {
    try {
      if (client == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8717, 1400, "client");
        throw ex;
      }
      if (client_group_info == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8718, 1402, "client_group_info");
        throw ex;
      }
      if (client_group_info.name == null) {
        BrokerNullParameterException ex =
          new BrokerNullParameterException(8719, 1402, "client_group_info.name");
        throw ex;
      }
      BrokerSetFailureInfo err;
      // The broker call takes arrays of each kind; this group goes alone in the client group slot
      // and every other slot is null.
      BrokerCompleteClientGroup sets[] = new BrokerCompleteClientGroup[1];
      sets[0] = this;
      err = client.setEventTypesAndClientGroups(null, null, null, sets,
                                                false);
      // Any failure info at all is reported as BrokerNoPermissionException; its details are not
      // passed on.
      if (err != null) {
        BrokerNoPermissionException ex =
          new BrokerNoPermissionException(8955, 1382);
        throw ex;
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteClientGroup.store");
      throw ex;
    }
  }

/**
  Writes this object as ADL.
  @param writer Writer to accept the ADL.
  @param indent_level int indicating the indent level for the current writer
  to be used in formatting to use in writing
  <code>
  }
  </code>
  , the final character
  of the ClientGroup ADL.
  @see BrokerCompleteCollection#write(Writer,int)
*/
  public void write(Writer writer, int indent_level)
    throws BrokerException, IOException {
    write(writer, indent_level, true);
  }

  /**
   * Package-level entry that lets a caller turn Unicode escaping off; the public write always
   * escapes.
   */
  void write(Writer writer, int indent_level, boolean escape_unicode)
    throws BrokerException, IOException {
    Writer out = writer;
    try {
      if (out == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8720, 1400, "writer");
	throw ex;
      }
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8721, 1429, "indent_level");
	throw ex;
      }
      // With no client_group_info nothing is written at all, not even the lists or the ACL, since
      // there is no group header to hold them.
      if (client_group_info != null) {
	// Wrapping is skipped when the writer already escapes, so text written through a collection is
	// not escaped twice.
	if (escape_unicode && !(out instanceof UnicodeEscapeWriter)) {
	  out = new UnicodeEscapeWriter(out, false);
	}
	/*** clientGroup definition ***/
	String infoString = client_group_info.toString(indent_level);

	// toString ends with: }; or } followed by newline or by whitespace
	// followed by newline
	int index = BrokerCompleteCollection.cutIndex(infoString);
	// The info's closing brace is cut off, along with any spaces or tabs before it, so the lists
	// and ACL land inside the group's block. The closing "}" is written again at the end. For
	// "group {\n    };" the cut keeps "group {\n".
	out.write(infoString.substring(0,index));
	/*** {can,log}{Publish,Subscribe,Acknowledge} ***/
	int ind = indent_level + 1;			// Nested indent
	// A null list is left out. An empty one is still written as an empty block, "canPublish = {"
	// then "};", so the two cases stay distinct in the ADL.
	if (can_publish != null) {
	  BrokerCompleteCollection.writeln(out, ind, "canPublish = {");
	  if (can_publish.length > 0) {
	    // commaList already indents every item to ind + 1, so this line is written at level 0 to
	    // avoid doubling the indent.
	    BrokerCompleteCollection.writeln(out, 0,
	      BrokerCompleteCollection.commaList(can_publish, ind + 1, false));
	  }
	  BrokerCompleteCollection.writeln(out, ind, "};");
	}
	if (can_subscribe != null) {
	  BrokerCompleteCollection.writeln(out, ind, "canSubscribe = {");
	  if (can_subscribe.length > 0) {
	    BrokerCompleteCollection.writeln(out, 0,
	      BrokerCompleteCollection.commaList(can_subscribe, ind + 1, false));
	  }
	  BrokerCompleteCollection.writeln(out, ind, "};");
	}
	if (log_publish != null) {
	  BrokerCompleteCollection.writeln(out, ind, "logPublish = {");
	  if (log_publish.length > 0) {
	    BrokerCompleteCollection.writeln(out, 0,
	      BrokerCompleteCollection.commaList(log_publish, ind + 1, false));
	  }
	  BrokerCompleteCollection.writeln(out, ind, "};");
	}
	if (log_acknowledge != null) {
	  BrokerCompleteCollection.writeln(out, ind, "logAcknowledge = {");
	  if (log_acknowledge.length > 0) {
	    BrokerCompleteCollection.writeln(out, 0,
	      BrokerCompleteCollection.commaList(log_acknowledge, ind + 1, false));
	  }
	  BrokerCompleteCollection.writeln(out, ind, "};");
	}
	/*** ACL ***/
	if (acl != null) {
	  // The ACL text is written as it comes, with its own indenting and line ends.
	  out.write(acl.toString(ind, null));
	}
	/*** final "}" ***/
	BrokerCompleteCollection.writeln(out, indent_level, "}");
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteClientGroup.write");
      throw ex;
    }
  }

/**
  Produces ADL describing this client group with indenting suitable for nesting
  within an ADL collection objects.
  @param indent_level int indicating the indent level for the current writer
  to be used in formatting to use in writing
  <code>
  }
  </code>
  , the final character
  of the client group ADL.
  @return a String of ADL describing this ClientGroup
  @see BrokerCompleteCollection#toString(int)
*/
  public String toString(int indent_level)
    throws BrokerException {
    try {
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8722, 1429, "indent_level");
	throw ex;
      }
      StringWriter stringWriter = new StringWriter();
      try {
	this.write(stringWriter, indent_level);
	// A StringWriter does not fail on write; if an IOException still surfaces, it is printed to
	// stderr and whatever was written so far is returned.
	stringWriter.close();
      }
      catch (IOException ex) {
	System.err.println(ex);
      }
      return stringWriter.getBuffer().toString();
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteClientGroup.toString");
      throw ex;
    }
  }

/**
  Produces ADL describing this ClientGroup with no indenting.
  @return a String of ADL describing this ClientGroup
  @see BrokerCompleteClientGroup#toString(int)
*/
  public String toString() {
    try {
      return toString(0);
    }
    catch (BrokerException ex) {
      // Any BrokerException becomes an empty string, because toString() cannot throw checked
      // exceptions.
      return "";
    }
  }

}
