package COM.velderia.api.client;

import COM.velderia.api.client.adl.ADLParser;
import COM.velderia.api.client.adl.ADLPreV3ParseException;
import COM.velderia.api.client.adl.ADLPreV3ReadFile;
import COM.velderia.api.util.UnicodeEscapeWriter;
import COM.velderia.api.util.lexer.ParseException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
  Complete definition of a collection of ADL objects.  These objects will
  be one or more of the objects that may appear in an ADL source file.
*/
public class BrokerCompleteCollection {

/**
  List of BrokerCompleteServer objects in this collection.
*/
  public BrokerCompleteServer servers[];
/**
  List of BrokerCompleteBroker objects in this collection.
*/
  public BrokerCompleteBroker brokers[];
/**
  List of BrokerCompleteClient objects in this collection.
*/
  public BrokerCompleteClient clients[];
/**
  List of BrokerCompleteClientGroup objects in this collection.
*/
  public BrokerCompleteClientGroup client_groups[];
/**
  List of BrokerCompleteEventType objects in this collection.
*/
  public BrokerCompleteEventType event_types[];
/**
  List of BrokerAccessControlList objects in this collection.
*/
  public BrokerAccessControlList acls[];

/**
  Default constructor.
*/
  public BrokerCompleteCollection() {
  }

/**
  Using Reader ADL text will be read.  Text that does not parse results
  in a parse fault exception.
  @param reader Reader for ADL input.
  @return the BrokerCompleteCollection contained in the ADL.
*/
  public static BrokerCompleteCollection read(Reader reader)
    throws BrokerException, IOException {
    try {
      if (reader == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8681, 1400, "reader");
	throw ex;
      }
      try {
        ADLParser parser = new ADLParser();
        parser.parseADLFile(reader);
        return parser.getGoal().getCompleteCollection();
      }
      catch (ParseException ex) {
	// A parse error of code 8022 that wraps an IOException is rethrown as that IOException, so
	// read failures reach the caller as I/O errors rather than parse errors.
	if (ex.getCode() == 8022) {
	  IOException io = ex.getIOException();
	  if (io != null) {
	    throw io;
	  }
	}
	throw new BrokerInputParseException(8682,
					    1560,
					    ex);
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteCollection.read");
      throw ex;
    }
  }

/**
  File name from which ADL text will be read.  If the text does not parse
  as current ADL, the reader for older ADL versions is tried.
  @param filename Name of the file to read the ADL from.
  @return The BrokerCompleteCollection contained in the file.
*/
  public static BrokerCompleteCollection readFile(String filename)
    throws BrokerException, IOException {
    try {
      BrokerCompleteCollection retval = null;
      if (filename == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8683, 1400, "filename");
	throw ex;
      }
      // Opened outside the inner try, so a missing file raises the reader's IOException directly.
      // Every later path closes the reader in the finally block, and errors on close are ignored.
      FileReader reader = new FileReader(filename);
      try {
	try {
          retval = read(reader);
        }
	catch (BrokerInputParseException ex1) {
	  try {
	    // Fallback to the older ADL format; this reads the file again by name rather than through
	    // the reader already in use.
	    retval = ADLPreV3ReadFile.readFile(filename);
	  }
	  catch (ADLPreV3ParseException ex2) {
	    // A version error means the file is not old-format ADL either, so the current parser's
	    // error is the relevant one and is rethrown.
	    if (ex2.isVersionError()) {
	      throw ex1;
	    }
	    else {
	      throw new BrokerInputParseException(
				    8684,
				    1560,
				    new ParseException(ex2.toString()));
	    }
	  }
	}
      }
      finally {
	try {
	  reader.close();
	} catch (IOException ex) {}
      }
      return retval;
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteCollection.readFile");
      throw ex;
    }
  }

/**
  Writes the version number of an ADL file in ADL file format.
  @param writer Writer to accept the ADL.
  @param indent_level int indicating the indent level for the current writer
  to be used in formatting.
*/
  public static void writeVersionNumber(Writer writer, int indent_level)
    throws BrokerException, IOException {
    try {
      if (writer == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8685, 1400, "writer");
	throw ex;
      }
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8686, 1429, "indent_level");
	throw ex;
      }
      writeln(writer, indent_level, "_fileVersion = 2.1;");
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteCollection.writeVersionNumber");
      throw ex;
    }
  }

  public void write(Writer writer, int indent_level, boolean escape_unicode)
    throws BrokerException, IOException {
    Writer out = writer;
    try {
      if (out == null) {
	BrokerNullParameterException ex =
	  new BrokerNullParameterException(8687, 1400, "writer");
	throw ex;
      }
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8688, 1429, "indent_level");
	throw ex;
      }
      // Wrapped once here; the children then see a UnicodeEscapeWriter and do not wrap again.
      if (escape_unicode && !(out instanceof UnicodeEscapeWriter)) {
        out = new UnicodeEscapeWriter(out, false);
      }
      // Write the eventTypes
      if (event_types != null) {
	// Sections are always written in this order: event types, client groups, clients, brokers,
	// servers. Null arrays are skipped, but every element present must be non-null.
	for (int i = 0; i < event_types.length; i++) {
	  event_types[i].write(out, indent_level, escape_unicode);
	}
      }
      // Write the clientGroups
      if (client_groups != null) {
	for (int i = 0; i < client_groups.length; i++) {
	  client_groups[i].write(out, indent_level, escape_unicode);
	}
      }
      // Write the clients
      if (clients != null) {
	for (int i = 0; i < clients.length; i++) {
	  clients[i].write(out, indent_level, escape_unicode);
	}
      }
      // Write the brokers
      if (brokers != null) {
	for (int i = 0; i < brokers.length; i++) {
	  brokers[i].write(out, indent_level, escape_unicode);
	}
      }
      // Write the servers
      if (servers != null) {
	for (int i = 0; i < servers.length; i++) {
	  servers[i].write(out, indent_level, escape_unicode);
	}
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteCollection.write");
      throw ex;
    }
  }

/**
  Writes ADL text to represent the components of the BrokerCompleteCollection.
  @param writer Writer to accept the ADL.
  @param indent_level int indicating the indent level for the current writer
  to be used in formatting.
  @see BrokerCompleteServer#write(Writer,int)
  @see BrokerCompleteBroker#write(Writer,int)
  @see BrokerCompleteClient#write(Writer,int)
  @see BrokerCompleteClientGroup#write(Writer,int)
  @see BrokerCompleteEventType#write(Writer,int)
*/
  public void write(Writer writer, int indent_level)
    throws BrokerException, IOException {
    write(writer, indent_level, true);
  }

/**
  Produces ADL describing this collection at the given indent level.
  @return a String of ADL describing this collection
  @see BrokerCompleteCollection#write(Writer,int)
*/
  public String toString(int indent_level)
    throws BrokerException {
    try {
      if (indent_level < 0) {
	BrokerOutOfRangeException ex =
	  new BrokerOutOfRangeException(8689, 1429, "indent_level");
	throw ex;
      }
      StringWriter stringWriter = new StringWriter();
      try {
	this.write(stringWriter, indent_level);
	stringWriter.close();
      }
      catch (IOException ex) {
	System.err.println(ex);
      }
      return stringWriter.getBuffer().toString();
    }
    catch (BrokerException ex) {
      ex.tag("BrokerCompleteCollection.toString");
      throw ex;
    }
  }

/**
  Produces ADL describing this object with no indenting.
  @return a String of ADL describing this object.
  @see BrokerCompleteCollection#toString(int)
*/
  public String toString() {
    try {
      return toString(0);
    }
    catch (BrokerException ex) {
      return "";
    }
  }

  /**
   * Platform line separator, used by writeln and newLine; commaList separates items with
   * BrokerPacked.newline instead.
   */
  private static final String lineSeparator =
		       System.getProperty("line.separator");

  static void newLine(Writer writer) throws IOException {
    writer.write(lineSeparator);
  }

  static void writeln(Writer writer, int indent_level, String content)
    throws IOException {
    int level = indent_level;
    // Four spaces per level, so level 2 gives eight spaces before the content.
    while (level-- > 0) {
      writer.write("    "); // 4 spaces
    }
    writer.write(content);
    newLine(writer);
  }

  // Use ADL style to quote a string. The style is to use escaped quotes to
  // represent quotation marks
  static String quote(String s) {
    // Only double quotes are escaped, each as a backslash plus a quote: a"b becomes "a\"b". s must
    // not be null.
    StringBuffer buf = new StringBuffer();
    buf.append('"');
    int len = s.length();
    int last = 0;
    int index = s.indexOf("\"");
    while (index != -1) {
      if (last < index) {
        buf.append(s.substring(last,index));
      }
      buf.append('\\');
      buf.append('"');
      last = index + 1;
      // When the quote was the last character the search stops here, and nothing remains to copy
      // after the loop.
      if (last < len) {
	index = s.indexOf("\"", last);
      }
      else {
        index = -1;
      }
    }
    if (last < len) {
      buf.append(s.substring(last));
    }
    buf.append('"');
    return buf.toString();
  }

  // This function assumes its input is the result of an 
  // toString(indent_level) operation on a class derived 
  // from BrokerAdminName and returns the index at which 
  // the trailing '}' would go if the output was ADL 
  // without trailing whitespace.
  static int cutIndex(String infoString) {
    // The input must contain '}'; otherwise -1 is returned and the callers' substring(0, index)
    // throws. For "x {\n    };" the brace is at 8, the four spaces before it are skipped, and 4 is
    // returned.
    int index = infoString.lastIndexOf("}");
    while (index > 0) {
      char c = infoString.charAt(index-1);
      if (c != ' ' && c != '\t') {
        break;
      }
      index--;
    }
    return index;
  }

  private static void indent(StringBuffer buf,int level) {
    int i = 0;
    while (i < level) {
      buf.append("    ");
      i++;
    }
  }

  /**
   * A comma followed by BrokerPacked.newline, not the platform separator.
   */
  private static String commaListSeparator = "," + BrokerPacked.newline;

// Returns a String containing a comma-separated set of strings of the names
// of its argument.
  static String commaList(String[] items,int indent_level,boolean quoted) {
    // No separator follows the last item, and a null or empty array gives "".
    int count = 0;
    StringBuffer list = new StringBuffer();
    if (items != null) {
      for (int i=0; i<items.length; i++) {
        if (count != 0) {
          list.append(commaListSeparator);
        }
        indent(list,indent_level);
	if (quoted) {
          list.append(quote(items[i]));
	}
	else {
	  list.append(items[i]);
	}
        count++;
      }
    }
    return list.toString();
  }

// Returns a String containing a comma-separated set of the ADL of the
// subscriptions in its argument.
  static String commaList(BrokerSubscription[] subs, int indent_level,
			boolean include_sub_id) {
    StringBuffer list = new StringBuffer();
    if (subs != null) {
      for (int i = 0; i < subs.length; i++) {
	String s = subs[i].toString(indent_level, include_sub_id);
	// Every subscription except the last has its closing brace cut and rewritten as "}," on a line
	// of its own. The last one keeps its original ending.
	if (i < subs.length-1) {
	  // Not the last subscription in the list, so we want a comma and
	  // a newline after the final '}' with no spaces.
	  int index = cutIndex(s);
	  list.append(s.substring(0,index));
	  // cutIndex also dropped the whitespace before the brace, so the brace is re-indented to
	  // indent_level here.
	  indent(list, indent_level);
	  list.append("}," + BrokerPacked.newline);
	}
	else {
	  // Last subscription in the list, so just append it
	  list.append(s);
        }
      }
    }
    return list.toString();
  }

}
