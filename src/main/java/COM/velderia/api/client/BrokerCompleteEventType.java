package COM.velderia.api.client;

import COM.velderia.api.util.UnicodeEscapeWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
  EventType created by reading an ADL source.  Since event types may have
  both definition information and an existing list of infosets, this
  structure contains both of these lists.

  @see BrokerCompleteCollection
*/
public class BrokerCompleteEventType {

/**
  Type definition for this EventType.  This may be null if no definition
  was included.  If it is not null, but type_name is null, an error will
  result when an operation using the argument is attempted.
*/
  public BrokerAdminTypeDef type_def;

/**
  Whether to replace the infoset list with the local one on store to the
  broker.  The default is false.
*/
  public boolean replace_infosets_on_store = false;

/**
  List of BrokerEvent objects that describe infosets for this EventType.
*/
  public BrokerEvent infosets[];

/**
  Default constructor.
*/
  public BrokerCompleteEventType() {
  }

/**
  Constructor.
  @param type_def Description of the EventType to manage.
*/
  public BrokerCompleteEventType(BrokerAdminTypeDef type_def) {
    this.type_def = type_def;
  }

/**
  Reads the EventType and all current infosets from the broker.
  @param client BrokerAdminClient object for the active broker connection.
  @param event_type_name Event type name of the EventType to read.
  @return a BrokerCompleteEventType object containing the EventType
  read.
*/
  public static BrokerCompleteEventType retrieve(BrokerAdminClient client,
						 String event_type_name)
    throws BrokerException {
    try {
      BrokerCompleteEventType retval;

      if (client == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8723, 1400, "client");
	throw ex;
      }
      if (event_type_name == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8724, 1400, "event_type_name");
	throw ex;
      }
      retval = new BrokerCompleteEventType();
      // Only the name matters; refresh replaces this placeholder with the broker's type
      // definition.
      retval.type_def = new BrokerAdminTypeDef(event_type_name, Short.MAX_VALUE);
      retval.refresh(client);
      return retval;
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteEventType.retrieve");
      throw ex;
    }
  }

/**
  Restores from the broker the EventType and all current infoset definitions
  into this object.
  @param client BrokerAdminClient object for the active broker connection.
*/
  public void refresh(BrokerAdminClient client)
    throws BrokerException {
    try {
      if (client == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8725, 1400, "client");
	throw ex;
      }
      if (type_def == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8726, 1402, "type_def");
	throw ex;
      }
      // The name is the only field used. The definition is then replaced from the broker, and the
      // infosets are fetched by the name in that new definition.
      if (type_def.getTypeName() == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8727, 1402, "type_def.getName()");
	throw ex;
      }
      // Get definition
      type_def = client.getEventAdminTypeDef(type_def.getTypeName());
      // Get infosets
      infosets = client.getEventTypeInfosets(type_def.getTypeName(),null);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteEventType.refresh");
      throw ex;
    }
  }

/**
  Stores the EventType and all infoset definitions for the current
  configuration into the broker.
  @param client BrokerAdminClient object for the active broker connection.
*/
  public void store(BrokerAdminClient client)
    throws BrokerException {
    try {
      if (client == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8728, 1400, "client");
	throw ex;
      }
      if (type_def == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8729, 1402, "type_def");
	throw ex;
      }
      if (type_def.getTypeName() == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8730, 1402, "type_def.getName()");
	throw ex;
      }
      BrokerSetFailureInfo err;
      BrokerCompleteEventType sets[] = new BrokerCompleteEventType[1];
      sets[0] = this;
      // This event type goes alone in the event type slot of the shared broker call; the other
      // slots are null.
      err = client.setEventTypesAndClientGroups(null,
                                                null,
                                                sets,
                                                null,
                                                false);
      // Any failure info is reported as BrokerNoPermissionException, without its details.
      if (err != null) {
	BrokerNoPermissionException ex =
	  new BrokerNoPermissionException(8956, 1382);
	throw ex;
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteEventType.store");
      throw ex;
    }
  }

// Writes each infoset as ADL, replacing the leading keyword "event" of the
// event's ADL with "infoset".
  private void writeInfosets(Writer writer, int indent_level) throws IOException {
    // infosets must be non-null; write only calls this when it holds at least one entry.
    for (int i= 0; i < infosets.length; i++) {      
      // The first "event" in the text is taken as the keyword, and the 5 characters from index are
      // skipped as its length. Each infoset's ADL must therefore contain that keyword before any
      // other "event".
      String s = infosets[i].toString(indent_level);
      
      // extract infoset starting character and closing character - note actual ending character is "};" not "}"!
      int index	= s.indexOf("event"); // find the index for keyword "event"
      int closeBraceIndex = s.lastIndexOf("};");  // find the index of the last closing brace "};"
      
      // Text before the keyword is its indent; with index 0 there is none.
      if (index > 0 )		{ writer.write(s.substring(0, index)); } // get the whitespace just before "event", if there is any
      writer.write("infoset"); // replace "event" with "infoset"
      // In the other branch, closeBraceIndex + 1 keeps the "}" but drops the ";". For "    event X
      // {\n    };" the output is "    infoset X {\n    }" followed by a newline.
      if ( closeBraceIndex == -1 )	{ writer.write(s.substring(index + 5)); } // get the rest, if no closing brace
      else 							{ writer.write(s.substring(index + 5, closeBraceIndex + 1));
      							  BrokerCompleteCollection.newLine(writer); }// get the rest up to "}", then a newline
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
  of the EventType ADL.
  @see BrokerCompleteCollection#write(Writer,int)
*/
  public void write(Writer writer, int indent_level)
    throws IOException, BrokerException {
    write(writer, indent_level, true);
  }

  void write(Writer writer, int indent_level, boolean escape_unicode)
    throws IOException, BrokerException {
    Writer out = writer;
    try {
      if (out == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8731, 1400, "writer");
	throw ex;
      }
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8732, 1429, "indent_level");
	throw ex;
      }
      if (type_def != null) {
        if (escape_unicode && !(out instanceof UnicodeEscapeWriter)) {
          out = new UnicodeEscapeWriter(out, false);
        }
	String typeString = type_def.toString(indent_level);
	// With infosets, the type's closing brace is cut and rewritten as "}" after the infosets,
	// which are nested one level deeper. Without infosets, the type text is written unchanged plus
	// one newline.
	if (infosets != null && infosets.length > 0) {
	  // The typeString ends with: }; or } optionally 
	  // followed by newline or by whitespace followed by newline
	  int index = BrokerCompleteCollection.cutIndex(typeString);
	  out.write(typeString.substring(0,index));
	  writeInfosets(out, indent_level+1);
	  BrokerCompleteCollection.writeln(out, indent_level, "}");
	}
	else {
	  out.write(typeString);
	  BrokerCompleteCollection.newLine(out);
	}
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteEventType.write");
      throw ex;
    }
  }

/**
  Produces ADL describing this EventType at the given indent level.
  @return a String of ADL describing this EventType
  @see BrokerCompleteEventType#write(Writer,int)
*/
  public String toString(int indent_level)
    throws BrokerException {
    try {
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8733, 1429, "indent_level");
	throw ex;
      }
      StringWriter stringWriter = new StringWriter();
      try {
	this.write(stringWriter, indent_level);
	stringWriter.close();
      }
      catch (IOException ex) {
	// A StringWriter does not fail on write; an IOException is only printed, and the text written
	// so far is returned.
	System.out.println(ex);
      }
      return stringWriter.getBuffer().toString();
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteEventType.toString");
      throw ex;
    }
  }

/**
  Produces ADL describing this BrokerCompleteEventType, with type definition and infosets.
  @return a String of ADL describing this BrokerCompleteEventType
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
