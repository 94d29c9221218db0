package COM.velderia.api.client;

import java.util.MissingResourceException;

/**
 * The class that represents the <code>BrokerLogConfig</code> struct.
 */
public class BrokerLogConfig {

  /**
   * Redirect log message texts to the UNIX syslog daemon.
   */
  public static final String LOG_OUTPUT_UNIX_SYSLOG = "syslog";

  /**
   * Redirect log message texts to the NT Event Log.
   */
  public static final String LOG_OUTPUT_NT_EVENT_LOG = "nteventlog";

  /**
   * Redirect log message texts to an SNMP trap.
   */
  public static final String LOG_OUTPUT_SNMP_TRAP = "snmptrap";

  /**
   * Log messages of the <code>alert</code> type.
   */
  public static final String LOG_TOPIC_ALERT = "alert";

  /**
   * Log messages of the <code>warning</code> type.
   */
  public static final String LOG_TOPIC_WARNING = "warning";

  /**
   * Log messages of the <code>info</code> type.
   */
  public static final String LOG_TOPIC_INFO = "info";

  /**
   * Localized label for the log configuration, loaded from the resource bundle.
   */
  private static String LOG_CONFIG_STRING = null;

  /**
   * Localized label for the outputs list, loaded from the resource bundle.
   */
  private static String OUTPUTS_STRING = null;

  /**
   * Localized suffix for entry values, loaded from the resource bundle.
   */
  private static String VALUE_SUFFIX_STRING = null;

  /**
   * Localized label for the topics list, loaded from the resource bundle.
   */
  private static String TOPICS_STRING = null;


  /**
   * Log configuration outputs.
   */
  private BrokerLogConfigEntry[] outputs;

  /**
   * Log configuration topics.
   */
  private BrokerLogConfigEntry[] topics;

  /**
   * Creates a new <code>BrokerLogConfig</code> instance.
   */
  public BrokerLogConfig () {
    // Start with empty arrays rather than null, so the loops, lengths and array copies elsewhere
    // never need a null check.
    this.outputs = new BrokerLogConfigEntry[0];
    this.topics = new BrokerLogConfigEntry[0];
  }

  /**
   * Creates a new <code>BrokerLogConfig</code> instance.
   *
   * @param     log_config                     configuration.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public BrokerLogConfig (BrokerLogConfig log_config)
    throws BrokerException {

    try {
      if (log_config == null)
        throw new BrokerNullParameterException(8467,
                                               1400,
                                               "log_config");
      // Deep copy: each entry is rebuilt, so later changes to either config never show in the
      // other. A null slot in the source stays a null slot here.
      this.outputs = new BrokerLogConfigEntry[log_config.outputs.length];
      for (int i = 0; i < log_config.outputs.length; i++) {
        if (log_config.outputs[i] != null)
          this.outputs[i] = new BrokerLogConfigEntry(log_config.outputs[i].code,
                                                     log_config.outputs[i].enabled,
                                                     log_config.outputs[i].value);
      }

      this.topics = new BrokerLogConfigEntry[log_config.topics.length];
      for (int i = 0; i < log_config.topics.length; i++) {
        if (log_config.topics[i] != null)
          this.topics[i] = new BrokerLogConfigEntry(log_config.topics[i].code,
                                                    log_config.topics[i].enabled,
                                                    log_config.topics[i].value);
      }
    }
    catch (BrokerException ex) {
      // Add this location to the exception before passing it on unchanged.
      ex.tag("BrokerLogConfig");
      throw ex;
    }
  }

  /**
   * Returns the specified log configuration output entry.
   *
   * @param     code                           log configuration code.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   * @exception BrokerOutOfRangeException      if <code>code</code> does not identify a valid log configuration output.
   */
  public BrokerLogConfigEntry getLogOutput (String code)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8468,
                                               1400,
                                               "code");
      // Codes are compared exactly, case included. The first match wins.
      for (int i = 0; i < this.outputs.length; i++) {
        if (this.outputs[i].code.equals(code))
          return new BrokerLogConfigEntry(this.outputs[i].code,
                                          this.outputs[i].enabled,
                                          this.outputs[i].value);
      }

      // Reached only when no output has this code, including when the list is empty.
      throw new BrokerOutOfRangeException(8469,
                                          2422);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.getLogOutput");
      throw ex;
    }
  }

  /**
   * Returns all log configuration output entries.
   */
  public BrokerLogConfigEntry[] getLogOutputs () {
    // Entries are copied one by one, so callers can edit the returned array and its entries
    // freely.
    BrokerLogConfigEntry[] value = new BrokerLogConfigEntry[this.outputs.length];
    for (int i = 0; i < this.outputs.length; i++) {
      if (this.outputs[i] != null)
        value[i] = new BrokerLogConfigEntry(this.outputs[i].code,
                                            this.outputs[i].enabled,
                                            this.outputs[i].value);
    }

    return value;
  }

  /**
   * Sets a log configuration output entry.
   *
   * @param     code                           log output code.
   * @param     enabled                        log output enable indicator.
   * @param     value                          log output value.
   * @exception BrokerInvalidNameException     if <code>code</code> contains spaces.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void setLogOutput (String code,
                            boolean enabled, String value)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8470,
                                               1400,
                                               "code");
      // An existing code is updated in place and keeps its position. A null value is stored as is
      // and drops the value line from the output.
      for (int i = 0; i < this.outputs.length; i++) {
        if (this.outputs[i].code.equals(code)) {
          this.outputs[i].enabled = enabled;
          this.outputs[i].value = value;
          return;
        }
      }

      // The space check runs only for new codes, so an existing code is updated even if it would
      // fail this check.
      if (!BrokerPacked.isFreeOfSpaces(code))
        throw new BrokerInvalidNameException(8481, 1631, code);

      addLogOutput(code, enabled, value);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.setLogOutput");
      throw ex;
    }
  }

  /**
   * Sets a log configuration output entry.
   *
   * @param     log_output   a single log output entry.
   * @exception BrokerInvalidNameException     if the <code>code</code> is new and contains spaces.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void setLogOutput (BrokerLogConfigEntry log_output)
    throws BrokerException {

    try {
      if (log_output == null)
        throw new BrokerNullParameterException(8471,
                                               1400,
                                               "log_output");
      if (log_output.code == null)
        throw new BrokerNullParameterException(8472,
                                               1400,
                                               "log_output.code");
      for (int i = 0; i < this.outputs.length; i++) {
        // Fields are copied out of log_output. The caller's object is never stored, so changing it
        // later has no effect here.
        if (this.outputs[i].code.equals(log_output.code)) {
          this.outputs[i].enabled = log_output.enabled;
          this.outputs[i].value = log_output.value;
          return;
        }
      }

      if (!BrokerPacked.isFreeOfSpaces(log_output.code))
        throw new BrokerInvalidNameException(8482, 1631, log_output.code);

      addLogOutput(log_output.code, log_output.enabled, log_output.value);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.setLogOutput");
      throw ex;
    }
  }

  /**
   * Deletes the specified log configuration output entry.
   *
   * @param     code                           log output code.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void clearLogOutput (String code)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8473,
                                               1400,
                                               "code");
      // An unknown code is not an error. The call simply returns and nothing changes.
      for (int i = 0; i < this.outputs.length; i++) {
        if (this.outputs[i].code.equals(code)) {
          removeLogOutput(i);
          return;
        }
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.clearLogOutput");
      throw ex;
    }
  }

  /**
   * Removes all entries from the log configuration outputs.
   */
  public void clearLogOutputs () {
    // Replace with a new empty array rather than null, which keeps the non-null rule from the
    // constructor.
    this.outputs = new BrokerLogConfigEntry[0];
  }

  /**
   * Returns the specified log configuration topic entry.
   *
   * @param     code                           log topic code.
   * @exception BrokerOutOfRangeException      if the <code>code</code> does not identify a valid log configuration topic.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public BrokerLogConfigEntry getLogTopic (String code)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8474,
                                               1400,
                                               "code");
      for (int i = 0; i < this.topics.length; i++) {
        // Same lookup rule as for outputs: exact match, first hit wins.
        if (this.topics[i].code.equals(code))
          return new BrokerLogConfigEntry(this.topics[i].code,
                                          this.topics[i].enabled,
                                          this.topics[i].value);
      }

      throw new BrokerOutOfRangeException(8475,
                                          2423);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.getLogTopic");
      throw ex;
    }
  }

  /**
   * Returns all log configuration topic entries.
   */
  public BrokerLogConfigEntry[] getLogTopics () {
    BrokerLogConfigEntry[] value = new BrokerLogConfigEntry[this.topics.length];
    for (int i = 0; i < this.topics.length; i++) {
      if (this.topics[i] != null)
        value[i] = new BrokerLogConfigEntry(this.topics[i].code,
                                            this.topics[i].enabled,
                                            this.topics[i].value);
    }

    return value;
  }

  /**
   * Sets a log configuration topic entry.
   *
   * @param     code                           log topic code.
   * @param     enabled                        enable indicator.
   * @param     value                          log topic value.
   * @exception BrokerInvalidNameException     if <code>code</code> contains spaces.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void setLogTopic (String code,
                           boolean enabled, String value)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8476,
                                               1400,
                                               "code");
      // Same update-or-append rule as setLogOutput. Topics and outputs are separate lists, so one
      // code may appear in both.
      for (int i = 0; i < this.topics.length; i++) {
        if (this.topics[i].code.equals(code)) {
          this.topics[i].enabled = enabled;
          this.topics[i].value = value;
          return;
        }
      }

      if (!BrokerPacked.isFreeOfSpaces(code))
        throw new BrokerInvalidNameException(8483, 1631, code);

      addLogTopic(code, enabled, value);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.setLogTopic");
      throw ex;
    }
  }

  /**
   * Sets a log configuration topic entry.
   *
   * @param     log_topic                      a single log topic entry.
   * @exception BrokerInvalidNameException     if the <code>code</code> is new and contains spaces.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void setLogTopic (BrokerLogConfigEntry log_topic)
    throws BrokerException {

    try {
      if (log_topic == null)
        throw new BrokerNullParameterException(8477,
                                               1400,
                                               "log_topic");
      if (log_topic.code == null)
        throw new BrokerNullParameterException(8478,
                                               1400,
                                               "log_topic.code");
      for (int i = 0; i < this.topics.length; i++) {
        if (this.topics[i].code.equals(log_topic.code)) {
          this.topics[i].enabled = log_topic.enabled;
          this.topics[i].value = log_topic.value;
          return;
        }
      }

      if (!BrokerPacked.isFreeOfSpaces(log_topic.code))
        throw new BrokerInvalidNameException(8480, 1631, log_topic.code);

      addLogTopic(log_topic.code, log_topic.enabled, log_topic.value);
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.setLogTopic");
      throw ex;
    }
  }

  /**
   * Deletes the specified log configuration topic entry.
   *
   * @param     code                           log topic code.
   * @exception BrokerNullParameterException   if a parameter is <code>null</code>.
   */
  public void clearLogTopic (String code)
    throws BrokerException {

    try {
      if (code == null)
        throw new BrokerNullParameterException(8479,
                                               1400,
                                               "code");
      // An unknown code is silently ignored.
      for (int i = 0; i < this.topics.length; i++) {
        if (this.topics[i].code.equals(code)) {
          removeLogTopic(i);
          return;
        }
      }
    }
    catch (BrokerException ex) {
      ex.tag("BrokerLogConfig.clearLogTopic");
      throw ex;
    }
  }

  /**
   * Removes from the log configuration <code>topics</code> all log configuration topic entries.
   */
  public void clearLogTopics () {
    this.topics = new BrokerLogConfigEntry[0];
  }

  /**
   * @exclude
   */
  private void addLogOutput(String code, boolean enabled, String value) {
    // Grow by one and append, so entries keep insertion order. For example, 2 entries become 3 and
    // the new one goes to index 2.
    BrokerLogConfigEntry[] new_outputs = new BrokerLogConfigEntry[this.outputs.length+1];
    System.arraycopy(this.outputs, 0, new_outputs, 0, this.outputs.length);
    new_outputs[this.outputs.length] = new BrokerLogConfigEntry(code, enabled, value);
    this.outputs = new_outputs;
  }

  /**
   * @exclude
   */
  private void removeLogOutput(int index) {
    // index must be between 0 and length-1. For example, with length 4 and index 1, copy [0], then
    // copy the 2 entries from index 2 to index 1.
    BrokerLogConfigEntry[] new_outputs = new BrokerLogConfigEntry[this.outputs.length-1];
    if (index > 0)
      System.arraycopy(this.outputs, 0, new_outputs, 0, index);
    if (index < this.outputs.length-1)
      System.arraycopy(this.outputs, index+1, new_outputs, index, this.outputs.length-index-1);
    this.outputs = new_outputs;
  }

  /**
   * @exclude
   */
  private void addLogTopic(String code, boolean enabled, String value) {
    BrokerLogConfigEntry[] new_topics = new BrokerLogConfigEntry[this.topics.length+1];
    System.arraycopy(this.topics, 0, new_topics, 0, this.topics.length);
    new_topics[this.topics.length] = new BrokerLogConfigEntry(code, enabled, value);
    this.topics = new_topics;
  }

  /**
   * @exclude
   */
  private void removeLogTopic(int index) {
    // Same as removeLogOutput: the entries after index shift down by one.
    BrokerLogConfigEntry[] new_topics = new BrokerLogConfigEntry[this.topics.length-1];
    if (index > 0)
      System.arraycopy(this.topics, 0, new_topics, 0, index);
    if (index < this.topics.length-1)
      System.arraycopy(this.topics, index+1, new_topics, index, this.topics.length-index-1);
    this.topics = new_topics;
  }

  /**
   * Returns a formatted representation of this configuration.
   */
  public String toString () {
    return toString(0);
  }

  /**
   * Returns a formatted representation of this configuration using the specified level of indentation.
   *
   * @param     indent_level   Initial identation level.
   */
  public String toString (int indent_level) {
    StringBuffer buf = new StringBuffer();

    // The labels are loaded once and shared by all instances. The load is tried again only while
    // LOG_CONFIG_STRING is still null. If a key is missing, the labels read before it stay set and
    // the rest stay null.
    if ((LOG_CONFIG_STRING == null) && (BrokerException._rb != null)) {
      try {
        LOG_CONFIG_STRING =
          BrokerException._rb.getString("LOG_CONFIG_STRING");
        OUTPUTS_STRING =
          BrokerException._rb.getString("OUTPUTS_STRING");
        VALUE_SUFFIX_STRING =
          BrokerException._rb.getString("VALUE_SUFFIX_STRING");
        TOPICS_STRING =
          BrokerException._rb.getString("TOPICS_STRING");
      }
      catch (MissingResourceException ex) {
        // don't set them.
      }
    }

    BrokerPacked.preIndentString(buf, indent_level);

    // If no bundle is loaded, the label is null, and string concatenation prints it as "null".
    buf.append(LOG_CONFIG_STRING + " = {");

    BrokerPacked.indentString(buf, indent_level+1);
    buf.append(OUTPUTS_STRING + " = {");

    for (int i = 0; i < this.outputs.length; i++) {
      BrokerPacked.indentString(buf, indent_level+2);
      buf.append(this.outputs[i].code + " = " + this.outputs[i].enabled + ";");
      // The value line is written only when a value is set.
      if (this.outputs[i].value != null) {
        BrokerPacked.indentString(buf, indent_level+2);
        // The value line reuses the entry's code plus the suffix label as its name.
        buf.append(this.outputs[i].code + VALUE_SUFFIX_STRING + " = \""
                    + this.outputs[i].value + "\";");
      }
    }

    BrokerPacked.indentString(buf, indent_level+1);
    buf.append("};");

    BrokerPacked.indentString(buf, indent_level+1);
    buf.append(TOPICS_STRING + " = {");

    for (int i = 0; i < this.topics.length; i++) {
      BrokerPacked.indentString(buf, indent_level+2);
      buf.append(this.topics[i].code + " = " + this.topics[i].enabled + ";");
      if (this.topics[i].value != null) {
        BrokerPacked.indentString(buf, indent_level+2);
        buf.append(this.topics[i].code + VALUE_SUFFIX_STRING + " = \""
                    + this.topics[i].value + "\";");
      }
    }

    BrokerPacked.indentString(buf, indent_level+1);
    buf.append("};");

    BrokerPacked.indentString(buf, indent_level);
    buf.append("};" + BrokerPacked.newline);

    return buf.toString();
  }

  /**
   * @exclude
   */
  static BrokerLogConfig createFromString (String protocol_string)
    throws BrokerException {

    // The format is: count, then per entry a flag char, an optional '*', a quoted key and, after
    // '*', a quoted value. The same layout then repeats for topics.
    int pos = 0;
    int end;
    BrokerLogConfig log_config = new BrokerLogConfig();

    // Read the outputs list

    end = BrokerConnection.findNumericParamEnd(protocol_string, pos);
    int count = BrokerConnection.parseNumberFromString(protocol_string, pos, end);
    // The +1 steps past the one separator char after the number.
    pos = end + 1;

    for (int i = 0; i < count; i++) {
      char flag = protocol_string.charAt(pos); pos++;
      boolean enabled, value_present;
      String key, value;

      // Only '+' means enabled. Any other char gives a disabled entry.
      if (flag == '+')
        enabled = true;
      else
        enabled = false;

      value_present = false;
      flag = protocol_string.charAt(pos);
      // '*' marks that a quoted value follows the key. Without it the value stays null.
      if (flag == '*') {
        pos++;
        value_present = true;
      }

      end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
      key = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
      pos = end + 1;

      if (value_present) {
        end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
        value = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
        pos = end + 1;
      }
      else
        value = null;

      // Entries go through the public setter, so a repeated key updates the earlier entry (last
      // one wins), and a new key with spaces throws.
      log_config.setLogOutput(key, enabled, value);
    }

    // Read the topics list

    end = BrokerConnection.findNumericParamEnd(protocol_string, pos);
    count = BrokerConnection.parseNumberFromString(protocol_string, pos, end);
    pos = end + 1;

    for (int i = 0; i < count; i++) {
      char flag = protocol_string.charAt(pos); pos++;
      boolean enabled, value_present;
      String key, value;

      if (flag == '+')
        enabled = true;
      else
        enabled = false;

      value_present = false;
      flag = protocol_string.charAt(pos);
      if (flag == '*') {
        pos++;
        value_present = true;
      }

      end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
      key = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
      pos = end + 1;

      if (value_present) {
        end = BrokerConnection.findQuotedStringEnd(protocol_string, pos);
        value = BrokerConnection.parseQuotedStringFromString(protocol_string, pos);
        pos = end + 1;
      }
      else
        value = null;

      // Same as the outputs list: repeated keys merge and keys with spaces throw.
      log_config.setLogTopic(key, enabled, value);
    }

    return log_config;
  }

  /**
   * @exclude
   */
  void appendString(StringBuffer buf) {
      // Each entry is written as sign, optional '*', then the code. For example, two entries with
      // no values give " 2 +syslog -snmptrap".
      buf.append(" ");
      buf.append(this.outputs.length);
      for (int i = 0; i < this.outputs.length; i++) {
        buf.append(" ");
        if (this.outputs[i].enabled)
          buf.append('+');
        else
          buf.append('-');
        if (this.outputs[i].value != null)
          buf.append('*');
        // The code is written unquoted. Codes added through the setters have no spaces, so each
        // stays one token.
        buf.append(this.outputs[i].code);
        if (this.outputs[i].value != null) {
          buf.append(' ');
          // Only the value is quoted. It may contain spaces.
          BrokerClient.appendQuoted(buf, this.outputs[i].value);
        }
      }

      // The topics count and entries follow directly after the outputs, in the same layout.
      buf.append(" ");
      buf.append(this.topics.length);
      for (int i = 0; i < this.topics.length; i++) {
        buf.append(" ");
        if (this.topics[i].enabled)
          buf.append('+');
        else
          buf.append('-');
        if (this.topics[i].value != null)
          buf.append('*');
        buf.append(this.topics[i].code);
        if (this.topics[i].value != null) {
          buf.append(' ');
          BrokerClient.appendQuoted(buf, this.topics[i].value);
        }
      }
  }
}
