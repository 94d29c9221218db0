package COM.velderia.api.client;

public class BrokerClient
{
  /**
   * Shared by every client and not final, so changing it changes the reply wait of all getReply
   * calls made here.
   */
  static int default_timeout = 30000;
  boolean connected;
  /** broker session id to identify this client */
  int sess_id;
  /** connection this client is on */
  BrokerConnection conn;

  /**
   * Builds an error reply that copies the request's routing envelope (tag, trackId, activation,
   * business context, wire tags, locale, run level, uuid) and publishes it to the request's error
   * destination. Unlike reply delivery, it sets no appSeqn or appLastSeqn.
   */
  protected void deliverErrorReplyEvent(BrokerEvent request_event, BrokerEvent error_event, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      int tag = 0;
      boolean has_tag = true;
      byte[] is_wiretags = null;
      int is_wireformatversion = 0;
      String is_locale = null;
      int run_level = 0;
      boolean has_run_level = true;
      if (!(connected)) {
        throw new BrokerInvalidClientException(7795, 1230);
      }
      // Transactional delivery needs broker version 2 or later, and the check runs before any
      // parameter is checked.
      if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
        throw new BrokerIncompatibleVersionException(9599, 1390);
      }
      if (request_event == null) {
        throw new BrokerNullParameterException(7796, 1400,
                                               "request_event");
      }
      if (error_event == null) {
        throw new BrokerNullParameterException(7797, 1400,
                                               "error_event");
      }
      String pub_id;
      try {
        // _env.pubId is the only envelope field that must be present. Every other field is
        // optional, and trackId and the destination default to this id.
        pub_id = request_event.getStringFieldInternal("_env.pubId"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          throw new BrokerInvalidEventException(7798 /* Could not get _env.pubId from request event */, 1261);

      }
      String track_id;
      try {
        track_id = request_event.getStringFieldInternal("_env.trackId"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          track_id = pub_id ;

      }
      String activation;
      try {
        activation = request_event.getStringFieldInternal("_env.activation"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          activation = null ;

      }
      String businessContext;
      try {
        businessContext = request_event.getStringFieldInternal("_env.businessContext"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          businessContext = null ;

      }
      String dest_id;
      try {
        // Error replies use _env.errorsTo rather than _env.replyTo, and fall back to the publisher
        // id when it is absent.
        dest_id = request_event.getStringFieldInternal("_env.errorsTo"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          dest_id = pub_id ;

      }
      try {
        tag = request_event.getIntegerFieldInternal("_env.tag"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          // Without a tag in the request the reply carries none, rather than tag 0.
          has_tag = false ;

      }
      try {
        is_wiretags = request_event.getByteSeqField("_env.is_WireTags",
                                                    0, -1); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          is_wiretags = null ;

      }
      try {
        is_wireformatversion = request_event.getIntegerField("_env.is_WireFormatVersion"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          // A wire format version of 0 means absent, so a request that really carries 0 does not
          // get the field copied to the reply.
          is_wireformatversion = 0 ;

      }
      try {
        is_locale = request_event.getUCStringField("_env.locale"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          is_locale = null ;

      }
      try {
        run_level = request_event.getIntegerFieldInternal("_env.runLevel"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          has_run_level = false ;

      }
      String uuid;
      try {
        uuid = request_event.getUCStringField("_env.uuid"); /* Throws: BrokerException */

      } catch (BrokerException ex) {
          uuid = null ;

      }
      /* clone the result event so it can be modified */
      error_event = error_event.cloneAsPacked(); /* Throws: BrokerException */

      /* add correct envelope data to reply event */
      if (has_tag) {
        error_event.setFieldInternal("_env.tag", (short)4,
                                     new Integer(tag)); /* Throws: BrokerException */

      }
      error_event.setFieldInternal("_env.trackId", (short)65,
                                   track_id); /* Throws: BrokerException */

      if (activation != null) {
        error_event.setFieldInternal("_env.activation", (short)65,
                                     activation); /* Throws: BrokerException */

      }
      if (businessContext != null) {
        error_event.setFieldInternal("_env.businessContext", (short)65,
                                     businessContext); /* Throws: BrokerException */

      }
      if (is_wiretags != null) {
        error_event.setByteSeqField("_env.is_WireTags", 0, -1, -1,
                                    is_wiretags); /* Throws: BrokerException */

      }
      if (is_wireformatversion != 0) {
        error_event.setIntegerField("_env.is_WireFormatVersion",
                                    is_wireformatversion); /* Throws: BrokerException */

      }
      if (is_locale != null) {
        error_event.setUCStringField("_env.locale",
                                     is_locale); /* Throws: BrokerException */

      }
      if (has_run_level) {
        error_event.setFieldInternal("_env.runLevel", (short)4,
                                     new Integer(run_level)); /* Throws: BrokerException */

      }
      if (uuid != null) {
        error_event.setUCStringField("_env.uuid", uuid); /* Throws: BrokerException */

      }
      publishInternal(dest_id, error_event, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      // The method name is added to the exception before it is rethrown, so the caller sees where
      // it was raised.
      ex.tag("deliverErrorReplyEvent");
      throw ex;
   } 
  }

  public void deliverReplyEvent(BrokerEvent request_event, BrokerEvent event) throws BrokerException {
    deliverReplyEvent(request_event, event, null);
  }

  protected void deliverReplyEvent(BrokerEvent request_event, BrokerEvent event, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      BrokerEvent[] events = new BrokerEvent[1];
      events[0] = event ;
      deliverReplyEventsInternal(request_event, events,
                                 5, 0, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvent");
      throw ex;
   } 
  }

  public void deliverReplyEvents(BrokerEvent request_event, BrokerEvent[] events) throws BrokerException {
    try {
      deliverReplyEventsInternal(request_event, events,
                                 5, 0); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvents");
      throw ex;
   } 
  }

  public void deliverReplyEvents(BrokerEvent request_event, BrokerEvent[] events, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      deliverReplyEventsInternal(request_event, events,
                                 5, 0, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverReplyEvents");
      throw ex;
   } 
  }

  public int deliverPartialReplyEvents(BrokerEvent request_event, BrokerEvent[] events, int flag, int token) throws BrokerException {
    try {
      return deliverReplyEventsInternal(request_event, events, flag, token); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverPartialReplyEvents");
      throw ex;
   } 
  }

  protected int deliverPartialReplyEvents(BrokerEvent request_event, BrokerEvent[] events, int flag, int token, BrokerTransactionalClient tx_client) throws BrokerException {
    try {
      return deliverReplyEventsInternal(request_event, events, flag, token, tx_client); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("deliverPartialReplyEvents");
      throw ex;
   } 
  }

  int deliverReplyEventsInternal(BrokerEvent request_event, BrokerEvent[] events, int flag, int token) throws BrokerException {
    return deliverReplyEventsInternal(request_event, events, flag, token, null);
  }

  /**
   * Returns the next sequence token for continuing a partial reply, or the given token unchanged
   * when events is empty.
   */
  int deliverReplyEventsInternal(BrokerEvent request_event, BrokerEvent[] events, int flag, int token, BrokerTransactionalClient tx_client) throws BrokerException {
    int tag = 0;
    int app_seqn = 0;
    int app_last_seqn = 0;
    boolean has_tag = true;
    byte[] is_wiretags = null;
    int is_wireformatversion = 0;
    String is_locale = null;
    int run_level = 0;
    boolean has_run_level = true;
    if (!(connected)) {
      throw new BrokerInvalidClientException(7594, 1230);
    }
    if ((tx_client != null) && (getBrokerVersionNumber() < 2)) {
      throw new BrokerIncompatibleVersionException(9600, 1390);
    }
    if (request_event == null) {
      throw new BrokerNullParameterException(7595, 1400,
                                             "request_event");
    }
    if (events == null) {
      throw new BrokerNullParameterException(7596, 1400, "events");
    }
    // Only flags 1, 2, 4 and 5 are accepted; 3 is rejected along with anything outside 1..5.
    if (flag < 1 || flag > 5 || flag == 3) {
      throw new BrokerOutOfRangeException(7597, 1412);
    }
    /* quietly return immediately if events array is empty */
    if (events.length == 0) {
      return token ;
    }
    /* if one of the events is null, return an error */
    for (int i = 0; i < events.length; i++) {
      if (events[i] == null) {
        throw new BrokerNullParameterException(7598, 1400,
                                               "events[?]");
      }
    }
    String pub_id;
    try {
      pub_id = request_event.getStringFieldInternal("_env.pubId"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw new BrokerInvalidEventException(7599 /* Could not get _env.pubId from request event */, 1261);

    }
    String track_id;
    try {
      track_id = request_event.getStringFieldInternal("_env.trackId"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        track_id = pub_id ;

    }
    String activation;
    try {
      activation = request_event.getStringFieldInternal("_env.activation"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        activation = null ;

    }
    String businessContext;
    try {
      businessContext = request_event.getStringFieldInternal("_env.businessContext"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        businessContext = null ;

    }
    String dest_id;
    try {
      // Replies go to _env.replyTo when present, otherwise back to the publisher named by
      // _env.pubId.
      dest_id = request_event.getStringFieldInternal("_env.replyTo"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        dest_id = pub_id ;

    }
    try {
      tag = request_event.getIntegerFieldInternal("_env.tag"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        has_tag = false ;

    }
    try {
      is_wiretags = request_event.getByteSeqField("_env.is_WireTags", 0,
                                                  -1); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_wiretags = null ;

    }
    try {
      is_wireformatversion = request_event.getIntegerField("_env.is_WireFormatVersion"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_wireformatversion = 0 ;

    }
    try {
      is_locale = request_event.getUCStringField("_env.locale"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        is_locale = null ;

    }
    try {
      run_level = request_event.getIntegerFieldInternal("_env.runLevel"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        has_run_level = false ;

    }
    String uuid;
    try {
      uuid = request_event.getStringFieldInternal("_env.uuid"); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        uuid = null ;

    }
    /* app_seqn and app_last_seqn are initialized and used to adjust them
                                  as reply events are sent out */
    if (flag == 1) {
      app_seqn = 1;
      app_last_seqn = 0;
    } else if (flag == 4) {
      app_seqn = token;
      app_last_seqn = token + events.length - 1;
    } else if (flag == 2) {
      app_seqn = token;
      app_last_seqn = 0;
    } else if (flag == 5) {
      app_seqn = 1;
      app_last_seqn = events.length;
    }
    for (int i = 0; i < events.length; i++) {
      /* clone the result event so it can be modified */
      events[i] = events[i].cloneAsPacked(); /* Throws: BrokerException */

      /* add correct envelope data to reply event */
      if (has_tag) {
        events[i].setFieldInternal("_env.tag", (short)4,
                                   new Integer(tag)); /* Throws: BrokerException */

      }
      events[i].setFieldInternal("_env.trackId", (short)65,
                                 track_id); /* Throws: BrokerException */

      if (activation != null) {
        events[i].setFieldInternal("_env.activation", (short)65,
                                   activation); /* Throws: BrokerException */

      }
      if (businessContext != null) {
        events[i].setFieldInternal("_env.businessContext", (short)65,
                                   businessContext); /* Throws: BrokerException */

      }
      events[i].setFieldInternal("_env.appSeqn", (short)4,
                                 new Integer(app_seqn)); /* Throws: BrokerException */

      events[i].setFieldInternal("_env.appLastSeqn", (short)4,
                                 new Integer(app_last_seqn)); /* Throws: BrokerException */

      if (is_wiretags != null)
        events[i].setByteSeqField("_env.is_WireTags", 0, -1, -1,
                                  is_wiretags); /* Throws: BrokerException */

      if (is_wireformatversion != 0)
        events[i].setIntegerField("_env.is_WireFormatVersion",
                                  is_wireformatversion); /* Throws: BrokerException */

      if (is_locale != null)
        events[i].setUCStringField("_env.locale",
                                   is_locale); /* Throws: BrokerException */

      if (has_run_level)
        events[i].setFieldInternal("_env.runLevel", (short)4,
                                   new Integer(run_level)); /* Throws: BrokerException */

      if (uuid != null)
        events[i].setUCStringField("_env.uuid",
                                   uuid); /* Throws: BrokerException */

      /* Increment app_seqn for the next time through the loop */
      app_seqn++;
    }
    // All replies go in one multiPubInternal call to the replyTo destination, after every event
    // has been prepared. A failure while setting fields leaves nothing published.
    multiPubInternal(dest_id, events, 0, null, tx_client); /* Throws: BrokerException */

    // After the loop app_seqn is one past the last number used, so it can be passed back as the
    // next token. In the flag 4 example with token 7 and three events it returns 10. With flag 1
    // and three events it returns 4.
    return app_seqn ;
  }

  public int beginAdapterTransaction(String transaction_id, int required_level, String[] participants, boolean want_ack) throws BrokerException {
    try {
      return beginTransaction(transaction_id, required_level,
                              participants, want_ack); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw ex;

    }
  }

  /**
   * Returns 0 unless want_ack is set. Only then is a tag made, placed in _env.tag and returned, so
   * the acknowledgement can be matched to this call.
   */
  int beginTransaction(String transaction_id, int required_level, String[] participants, boolean want_ack) throws BrokerException {
    try {
      int tag = 0;
      if (!(connected)) {
        throw new BrokerInvalidClientException(8796, 1230);
      }
      if (transaction_id == null) {
        throw new BrokerNullParameterException(8797, 1400,
                                               "transaction_id");
      }
      /* if a participant is null, return error */
      if (participants != null) {
        for (int i = 0; i < participants.length; i++) {
          if (participants[i] == null) {
            throw new BrokerNullParameterException(8963, 1400,
                                                   "participants[?]");
          }
        }
      }
      BrokerEvent e = new BrokerEvent(this,
                                      "Adapter::beginTransaction", false);
      /* set value for field: transaction_id */
      e.setFieldInternal("_env.transactionId", (short)65,
                         transaction_id); /* Throws: BrokerException */

      /* set value for field: requiredLevel */
      if (required_level != 0) {
        e.setFieldInternal("requiredLevel", (short)4,
                           new Integer(required_level)); /* Throws: BrokerException */

      }
      /* set value for sequence: participants */
      if ((participants != null) && participants.length > 0) {
        e.setSequenceFieldInternal("participants", (short)65, 0,
                                   0, participants.length, participants); /* Throws: BrokerException */

      }
      /* set value for field: wantAck */
      if (want_ack) {
        tag = makeTag();
        e.setFieldInternal("_env.tag", (short)4,
                           new Integer(tag)); /* Throws: BrokerException */

        e.setFieldInternal("wantAck", (short)33,
                           Boolean.TRUE); /* Throws: BrokerException */

      }
      // Published with a null destination and no transactional client.
      publishInternal(null, e); /* Throws: BrokerException */

      return tag ;
    } catch (BrokerException ex) {
      ex.tag("beginTransaction");
      throw ex;
   } 
  }

  public int endAdapterTransaction(String transaction_id, int mode, boolean want_ack) throws BrokerException {
    try {
      return endTransaction(transaction_id, mode, want_ack); /* Throws: BrokerException */

    } catch (BrokerException ex) {
        throw ex;

    }
  }

  int endTransaction(String transaction_id, int mode, boolean want_ack) throws BrokerException {
    try {
      int tag = 0;
      if (!(connected)) {
        throw new BrokerInvalidClientException(8793, 1230);
      }
      if (transaction_id == null) {
        throw new BrokerNullParameterException(8794, 1400,
                                               "transaction_id");
      }
      // Only modes 1 to 3 are accepted.
      if (mode < 1 || mode > 3) {
        throw new BrokerOutOfRangeException(8795, 3423);
      }
      BrokerEvent e = new BrokerEvent(this, "Adapter::endTransaction", false);
      /* set value for field: transaction_id */
      e.setFieldInternal("_env.transactionId", (short)65,
                         transaction_id); /* Throws: BrokerException */

      /* set value for field: mode */
      e.setFieldInternal("mode", (short)4, new Integer(mode)); /* Throws: BrokerException */

      /* set value for field: wantAck */
      if (want_ack) {
        tag = makeTag();
        e.setFieldInternal("_env.tag", (short)4,
                           new Integer(tag)); /* Throws: BrokerException */

        e.setFieldInternal("wantAck", (short)33,
                           Boolean.TRUE); /* Throws: BrokerException */

      }
      publishInternal(null, e); /* Throws: BrokerException */

      return tag ;
    } catch (BrokerException ex) {
      ex.tag("endTransaction");
      throw ex;
   } 
  }

  public long getLastPublishSequenceNumber() throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7045, 1230);
      }
      int req_id = sendWithReconnect("pubseqn", "\n", null); /* Throws: BrokerException */

      BrokerReply reply = getReply(conn, sess_id, req_id,
                                   default_timeout); /* Throws: BrokerException */

      // A null reply means getReply waited default_timeout without an answer.
      if (reply == null) {
        throw new BrokerTimeoutException(7046, 1450);
      }
      // Reply type 2 is success and type 1 is an error reply. Any other type is reported without
      // the reply.
      if (reply.reply_type == 2) {
        // The sequence number is read from the start of the reply string up to the end of its
        // numeric token.
        int end = BrokerConnection.findNumericParamEnd(reply.reply_string, 0);
        return BrokerConnection.parseLongFromString(reply.reply_string, 0,
                                                    end);
      } else if (reply.reply_type == 1) {
        defaultBrokerException(7525, reply); /* Throws: BrokerException */

      } else {
        defaultBrokerException(7526, null); /* Throws: BrokerException */

      }
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.getLastPublishSequenceNumber");
      throw ex;
   } 
    // Reached only if defaultBrokerException returns without throwing.
    return 0 ;
  }

  public boolean canSubscribe(String event_type_name) throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7047, 1230);
      }
      if (event_type_name == null) {
        throw new BrokerNullParameterException(7048, 1400,
                                               "event_type_name");
      }
      // The name is checked locally before anything is sent, so a malformed name never reaches the
      // broker.
      if (!BrokerPacked.isValidEventString(event_type_name)) {
        throw new BrokerUnknownEventTypeException(7811, 1490, event_type_name);
      }
      int req_id = sendWithReconnect("cansub",
                                     " " + event_type_name + "\n",
                                     null); /* Throws: BrokerException */

      BrokerReply reply = getReply(conn, sess_id, req_id,
                                   default_timeout); /* Throws: BrokerException */

      if (reply == null) {
        throw new BrokerTimeoutException(7049, 1450);
      }
      if (reply.reply_type == 2) {
        // Any success text other than one starting with "true", and a null string, count as false.
        if (reply.reply_string != null &&
            reply.reply_string.startsWith("true")) {
          return true ;
        }
        return false ;
      } else if (reply.reply_type == 1) {
        // Error code 108 is mapped to an unknown event type rather than the generic error.
        if (reply.err_code == 108) {
          throw new BrokerUnknownEventTypeException(7050, 1490, event_type_name);
        }
        defaultBrokerException(7527, reply); /* Throws: BrokerException */

      } else {
        defaultBrokerException(7528, null); /* Throws: BrokerException */

      }
    } catch (BrokerException ex) {
      ex.tag("BrokerClient.canSubscribe");
      throw ex;
   } 
    return false ;
  }

  public void newSubscription(String event_type_name, String filter) throws BrokerException {
    try {
      newSubscriptionInternal(0, event_type_name, filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

  public void newSubscription(int sub_id, String event_type_name, String filter) throws BrokerException {
    try {
      newSubscriptionInternal(sub_id, event_type_name, filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

  void newSubscriptionInternal(int sub_id, String event_type_name, String filter) throws BrokerException {
    if (!(connected)) {
      throw new BrokerInvalidClientException(7051, 1230);
    }
    if (event_type_name == null) {
      throw new BrokerNullParameterException(7052, 1400,
                                             "event_type_name");
    }
    // 0 is allowed and is the id the two-argument overload sends.
    if (sub_id < 0) {
      throw new BrokerOutOfRangeException(7053, 1422);
    }
    if (!BrokerPacked.isValidEventString(event_type_name)) {
      throw new BrokerUnknownEventTypeException(7812, 1490, event_type_name);
    }
    // A null filter is sent as an empty quoted string, never omitted, so the request always has
    // three parameters.
    if (filter == null) {
      filter = "";
    }
    StringBuffer buf = new StringBuffer();
    // The request line is: space, id, space, event type name, space, quoted filter, newline.
    buf.append(" " + sub_id + " " + event_type_name + " ");
    appendQuoted(buf, filter);
    buf.append("\n");
    int req_id = sendWithReconnect("newsubs", buf.toString(),
                                   null); /* Throws: BrokerException */

    BrokerReply reply = getReply(conn, sess_id, req_id,
                                 default_timeout); /* Throws: BrokerException */

    if (reply == null) {
      throw new BrokerTimeoutException(7054, 1450);
    }
    if (reply.reply_type == 2) {
    } else if (reply.reply_type == 1) {
      // Error details are parsed from offset 4 of the reply string. Each pos = end + 1 steps past
      // the separator to the next token.
      int pos = 4;
      if (reply.err_code == 42) {
        int end = BrokerConnection.findQuotedStringEnd(reply.reply_string, pos);
        String errinfo = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
        pos = end + 1;
        // An existing subscription is not an error: the call returns as if it had succeeded, so
        // adding the same subscription twice is harmless.
        if (errinfo.equals("subexist")) {
        } else if (errinfo.equals("etunknown")) {
          throw new BrokerUnknownEventTypeException(7057, 1490, event_type_name);
        } else if (errinfo.equals("noperm")) {
          throw new BrokerNoPermissionException(7058, 1377, event_type_name);
        } else if (errinfo.equals("badfilter")) {
          throw new BrokerInvalidSubscriptionException(7059, 1310, filter);
        } else if (errinfo.equals("57")) {
          /* need to parse 2 tokens: int and string */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end + 1;
          String hint = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          throw new BrokerInvalidSubscriptionException(8617, 1316, char_pos, hint);
        } else if (errinfo.equals("59")) {
          /* need to parse 2 tokens: int and string */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          pos = end + 1;
          String hint_value = BrokerConnection.parseQuotedStringFromString(reply.reply_string, pos);
          throw new BrokerInvalidSubscriptionException(8618, 1318, char_pos, hint_value);
        } else if (errinfo.equals("56")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8619, 1315, char_pos);
        } else if (errinfo.equals("58")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8620, 1317, char_pos);
        } else if (errinfo.equals("60")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8621, 1319, char_pos);
        } else if (errinfo.equals("61")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8622, 2310, char_pos);
        } else if (errinfo.equals("62")) {
          /* need to parse one token: int */
          end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
          int char_pos = BrokerConnection.parseNumberFromString(reply.reply_string, pos, end);
          throw new BrokerInvalidSubscriptionException(8630, 2311, char_pos);
        } else {
          // Unknown detail keywords become a generic invalid subscription error rather than a
          // protocol error.
          throw new BrokerInvalidSubscriptionException(7826, 9999);
        }
      } else {
        // Only error code 42 carries parseable detail. Any other error code is treated as a
        // protocol error.
        throw new BrokerProtocolException(7055, 1433);
      }
    } else {
      defaultBrokerException(7530, null); /* Throws: BrokerException */

    }
  }

  public void newSubscription(BrokerSubscription sub) throws BrokerException {
    try {
      if (!(connected)) {
        throw new BrokerInvalidClientException(7060, 1230);
      }
      if (sub == null) {
        throw new BrokerNullParameterException(7061, 1400, "sub");
      }
      // Sends the subscription's own id, type and filter, so a negative sub_id is still rejected.
      newSubscriptionInternal(sub.sub_id, sub.event_type_name,
                              sub.filter); /* Throws: BrokerException */

    } catch (BrokerException ex) {
      ex.tag("BrokerClient.newSubscription");
      throw ex;
   } 
  }

}
