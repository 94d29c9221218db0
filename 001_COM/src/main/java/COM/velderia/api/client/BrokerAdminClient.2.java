package COM.velderia.api.client;

/** 
* The Administrative Client class provides functional interfaces to 
* perform administrative tasks.
* <p> 
* BrokerAdminClient serves as middleware interface between 
* client applications and Broker where client applications contain 
* code to perform administrative tasks. It extends BrokerClient, 
* and runs in a normal publishing client mode. It inherits all 
* the responsibilities of BrokerClient API.

* <p> 
* BrokerAdminClient provides API functions for client applications 
* to administrate client groups, users, and Broker itself.
*/

public class BrokerAdminClient extends BrokerClient {
    
    /** 
    * String constants used by set client group crypt command
    */
    private static final String [] encrypt_strings = { "none",
                                                       "export",
                                                       "domestic" };
    
    /** 
    * String constants used by client group info command
    */
    private static final String [] life_cycle_strings = { "-x",
                                                          "-id",
                                                          "-ed" };

  /** 
    * Gets the client group information for existing client groups 
    * on Broker
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>br.infocg <group_name_str> ..<CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <number_of_groups> (<client_group_name>
    * <description> <lifecycle> <storage_type> 
    * <system_defined> <crypt_level> 
    * <access_labeled> <CR>)* .<CR>
    * </DL>
    * @param client_group_names	client group names to retrieve
    * @return client group information for each of the client group 
    * name provided
    */
    public BrokerClientGroupInfo[] getClientGroupInfos(
                                     String [] client_group_names )
    throws BrokerException {
        // Every BrokerException from this body, including the ones thrown directly below, is
        // tagged with this method's name in the catch and then rethrown.
        try {
        int i;
        
        // The connection check comes before any argument check, so a disconnected client fails
        // with this error even when the arguments are also bad.
        if(!connected)
            throw new BrokerInvalidClientException(7909, 1230);
        StringBuffer buf = new StringBuffer();
        // A null array sends no names at all. The result is then sized from the count in the reply
        // rather than from the request.
        if (client_group_names != null) {
            for (i = 0; i < client_group_names.length; i++) {
                if(client_group_names[i] == null)
                    throw new BrokerNullParameterException(7910, 1400, 
                                    "client_group_names[" + i + "]");
                // An unprintable name is not rejected here. The token 0bad is sent in its place,
                // so the request still carries one token per requested name. That name's slot in
                // the result is filled only if a reply entry carries exactly the same name.
                if(!BrokerPacked.isPrintable(
                                    client_group_names[i])) 
                    buf.append(" 0bad");
                else {
                    buf.append(" ");
                    appendQuoted(buf, client_group_names[i]);
                }
            }
        }
        
        // The request line always ends with a newline, even when no names were appended.
        buf.append("\n");
        int req_id = sendWithReconnect("br.infocg", 
                                            buf.toString(), null);
        // A null reply means nothing arrived within default_timeout.
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7911, 1450);
        
        // Type 2 is handled as the ok reply. Its string starts with the group count, followed by
        // seven quoted fields per group in a fixed order.
        if(reply.reply_type == 2) {
            int pos = 0;
            int end;
            int count;
            
            end = BrokerConnection.findNumericParamEnd(reply.reply_string, pos);
            count = BrokerConnection.parseNumberFromString(
                                            reply.reply_string, pos, end);
            // end points at the separator after a field, so end + 1 is the start of the next
            // field. Every field below advances pos the same way, so the fields must be read in
            // exactly this order.
            pos = end + 1;
            
            // When names are given, the result is indexed like the request, not like the reply. A
            // group the reply does not list leaves a null slot. A name given twice gets the same
            // info object in both slots.
            BrokerClientGroupInfo [] infos;
            if (client_group_names == null)
                infos = new BrokerClientGroupInfo[count];
            else
                infos = new BrokerClientGroupInfo[client_group_names.length];

            for(i = 0; i < count; i++) {
                BrokerClientGroupInfo info = new BrokerClientGroupInfo();
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                info.name = BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                info.description = BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String life_cycle =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // Any token that is neither "-id" nor "-ed" falls back to 1. Only indices 1 and 2
                // of life_cycle_strings are compared, so "-x" at index 0 never matches and also
                // yields 1. For example, "-ed" gives 2 and both "-id" and "-x" give 1.
                info.life_cycle = 1;
                for (int j = 1; j <= 2; j++) {
                    if (life_cycle_strings[j].equals(life_cycle)) {
                        info.life_cycle = j;
                        break;
                    }
                }
                
                end = BrokerConnection.findQuotedStringEnd(
                    reply.reply_string, pos);
                String storage_type = 
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // An unrecognised storage token falls back to 2. Only indices 1 to 3 of
                // storage_type_strings are compared, so index 0 can never be the result.
                info.storage_type = 2;
                for (int j = 1; j <= 3; j++) {
                    if (BrokerClient.storage_type_strings[j].
                            equals(storage_type)) {
                        info.storage_type = j;
                        break;
                    }
                }
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String sysdef_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                // Any token other than exactly "-sys" counts as not system defined.
                info.is_system_defined = sysdef_st.equals("-sys");
                

                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String encrypt_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // These levels line up with the indices of encrypt_strings: 0 none, 1 export, 2
                // domestic. Any other token reads as 0.
                if( encrypt_st.equals( "-crypt-dom" ))
                    info.required_encryption = 2;
                else if( encrypt_st.equals( "-crypt-exp" ))
                    info.required_encryption = 1;
                else
                    info.required_encryption = 0;
                
                end = BrokerConnection.findQuotedStringEnd(
                                            reply.reply_string, pos);
                String alr_st =
                    BrokerConnection.parseQuotedStringFromString(
                                            reply.reply_string, pos);
                pos = end + 1;
                
                // Only the exact token "-label-req" sets the flag; everything else clears it.
                if( alr_st.equals( "-label-req" ))
                    info.access_label_required = true;
                else
                    info.access_label_required = false;
                
                // A reply entry whose name matches no requested name is parsed but not stored.
                if (client_group_names != null) {
                    for (int j = 0; j < client_group_names.length; j++) {
                        if(client_group_names[j].equals(info.name))
                            infos[j] = info;
                    }
                } else
                    infos[i] = info;
            }
            
            // When names were given, this array can hold null slots for groups the reply did not
            // list.
            return infos;
        }
        else if(reply.reply_type == 1) {
            // Errors 47 and 13 do not throw here. The caller gets a one-element array whose only
            // slot is null, whatever the number of names requested.
            if(reply.err_code == 47)
                return new BrokerClientGroupInfo[1];
            else if(reply.err_code == 13)
                return new BrokerClientGroupInfo[1];
            else
                defaultBrokerException(7912, reply);
        }
        else
            defaultBrokerException(7913, null);
        
        // This is reached only if defaultBrokerException returns instead of throwing.
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupInfos");
            throw e;
        }
    }
   
    
    /** 
    * Sets the required encryption level 
    * for the client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcrypt <client_group_str> <CryptLevel> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param  client_group_name     the client group name
    * @param  encryption            the required encryption level
    * @exception BrokerException    if the required encryption level can 
    *    not be set before the action is completed.
    */
    public void setClientGroupRequiredEncryption(String client_group_name,
                                                 int encryption)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(8833, 1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(8834, 1400, 
                                "client_group_name");
        // The range 0 to 2 is exactly the index range of encrypt_strings, which keeps the lookup
        // below inside the array.
        if ((encryption < 0) 
            || (encryption > 2))
            throw new BrokerOutOfRangeException(8842, 2425);
                
        // An unprintable name is reported as an unknown client group locally, and no request is
        // sent.
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8835, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // The level goes out as an unquoted word; for example, encryption 1 appends " export".
        buf.append( " " + encrypt_strings[encryption] );
        buf.append("\n");
        int req_id = sendWithReconnect(
                            "cg.setcrypt",
                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(8836, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            // Errors 13 and 17 both raise BrokerNoPermissionException, but with different message
            // codes (1382 and 1385).
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8837, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8838, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(8839, 1385);
            else
                defaultBrokerException(8840, reply);
        }
        else
            defaultBrokerException(8841, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupRequiredEncryption");
            throw e;
        }
    }


    /** 
    * Sets whether access labels are required for publishing 
    * by the client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcrypt <client_group_str> <LabelRequired> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param  client_group_name
    * @param  required
    */
    public void setClientGroupAccessLabelRequired(
                                    String client_group_name, boolean required)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(9003, 1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(9004, 1400, 
                                "client_group_name");        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        9005, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // This sends the same cg.setcrypt command as setClientGroupRequiredEncryption. Here the
        // flag token -labeled or -unlabeled takes the place of the encryption word.
        if( required )
            buf.append( " -labeled" );
        else
            buf.append( " -unlabeled" );
        buf.append("\n");
        int req_id = sendWithReconnect(
                            "cg.setcrypt",
                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(9006, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                9007, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(9008, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(9009, 1385);
            else if(reply.err_code == 44)
                throw new BrokerNoPermissionException(9024, 2372);
            else
                defaultBrokerException(9010, reply);
        }
        else
            defaultBrokerException(9011, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupAccessLabelRequired");
            throw e;
        }
    }

    
    /** 
    * Sets a description for an existing client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setdesc <client_group_str> <description_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param description			the new description of the client group
    */
    public void setClientGroupDescription(String client_group_name,
                                          String description)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7914,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7915,
                                                   1400, 
                                                   "client_group_name");
        // Unlike the group name, the description is not checked for printability; it is only
        // quoted.
        if(description == null)
            throw new BrokerNullParameterException(7916,
                                                   1400, "description");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8022, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append(" ");
        appendQuoted(buf, description);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setdesc", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7917, 1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8023, 1471, 
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8024, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(8540, 1385);
            else
                defaultBrokerException(7918, reply);
        }
        else
            defaultBrokerException(7919, null);
        
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupDescription");
            throw e;
        }
    }
    
    
    /** 
    * Gets the list of event types that the group members of 
    * client_group_name specified are allowed to publish
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getcanpub <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <et_list_str> .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @return event_type_names the list of event types that 
    * the group member are allowed to publish
    */
    public String[] getClientGroupCanPublishList(String client_group_name)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7920,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7921,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8025, 1471,
                        client_group_name);

        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getcanpub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7922,
                                             1450);

        // The ok reply string is turned into an array of names by parseNameList.
        if(reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8026, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8027, 1382);
            else
                defaultBrokerException(7923, reply);
        }
        else
            defaultBrokerException(7924, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupCanPublishList");
            throw e;
        }
    }


    /** 
    * Sets the list of event types that the group members of 
    * client_group_name specified are allowed to publish
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcanpub <client_group_str> <et_list_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param event_type_names	the new list of event types that the 
    * group member are allowed to publish
    */
    public void setClientGroupCanPublishList(String client_group_name,
                                             String[] event_type_names)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7925,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7926,
                                                   1400, 
                                                   "client_group_name");
        if(event_type_names == null)
            throw new BrokerNullParameterException(7927,
                                                   1400, "event_type_names");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8028, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // Every entry is checked before anything is sent, so a null or invalid entry aborts the
        // call without a request. An empty array passes and sends only the group name.
        for (int i = 0; i < event_type_names.length; i++) {
            if(event_type_names[i] == null)
                throw new BrokerNullParameterException(
                                7928, 1400, 
                                "event_type_names["  + i + "]");
            if(!BrokerPacked.isValidEventString(event_type_names[i]))
                throw new BrokerUnknownEventTypeException(
                                7929, 1490,
                                event_type_names[i]);
            else {
                // Event type names go out unquoted, unlike the group name; only the
                // isValidEventString check above stands between the caller's string and the
                // request line.
                buf.append(" " + event_type_names[i]);
            }
        }
        
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setcanpub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7930,
                                             1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8029, 1471, 
                                client_group_name);
            else if(reply.err_code == 53) {
                // For error 53 the reply string is read from position 0 as a quoted name. The
                // exception reports that name, which may differ from the names the caller
                // supplied.
                String et_name =
                    BrokerConnection.parseQuotedStringFromString(reply.reply_string, 0);
                throw new BrokerUnknownEventTypeException(
                                8030, 1490, 
                                et_name);
            }
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8031, 1382);
            else
                defaultBrokerException(7931, reply);
        }
        else
            defaultBrokerException(7932, null);

        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupCanPublishList");
            throw e;
        }
    }
 
    /** 
    * Gets the list of event types that the group members of 
    * client_group_name specified are allowed to subscribe
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getcansub <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok <et_list_str> .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @return event_type_names	the list of event types that the 
    * group members are allowed to subscribe.
    */
    public String[] getClientGroupCanSubscribeList(String client_group_name)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7933,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7934,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8032, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getcansub", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7935,
                                             1450);
        
        if(reply.reply_type == 2)
            return parseNameList(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8033, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(
                            8034, 1382);
            else
                defaultBrokerException(7936, reply);
        }
        else
            defaultBrokerException(7937, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupCanSubscribeList");
            throw e;
        }
    }


    /** 
    * Sets the list of event types that the group members of 
    * client_group_name specified are allowed to subscribe
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.setcansub <client_group_str> <et_list_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok NULL .<CR>
    * </DL>
    * @param client_group_name	the client group name
    * @param event_type_names	the new list of event types that the 
    * group member are allowed to subscribe
    */
    public void setClientGroupCanSubscribeList(String client_group_name,
                                               String[] event_type_names)
    throws BrokerException {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7938,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7939,
                                                   1400, 
                                                   "client_group_name");
        if(event_type_names == null)
            throw new BrokerNullParameterException(7940,
                                                   1400, "event_type_names");
        
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8035, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        
        // Each entry is validated before the request is sent, as in setClientGroupCanPublishList,
        // so one bad entry means nothing is sent.
        for (int i = 0; i < event_type_names.length; i++) {
            if(event_type_names[i] == null)
                throw new BrokerNullParameterException(
                                7941, 1400, 
                                "event_type_names["  + i + "]");
            if(!BrokerPacked.isValidEventString(event_type_names[i]))
                throw new BrokerUnknownEventTypeException(
                                7942, 1490,
                                event_type_names[i]);
            else {
                buf.append(" " + event_type_names[i]);
            }
        }
        
        buf.append("\n");
        int req_id = sendWithReconnect("cg.setcansub",
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7943,
                                             1450);
        
        if(reply.reply_type == 2)
            return;
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8036, 1471,
                                client_group_name);
            else if(reply.err_code == 53) {
                String et_name =
                    BrokerConnection.parseQuotedStringFromString(
                                reply.reply_string, 0);
                throw new BrokerUnknownEventTypeException(
                                8037, 1490,
                                et_name);
            }
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8038, 1382);
            else if(reply.err_code == 17)
                throw new BrokerNoPermissionException(6036, 1385);
            else
                defaultBrokerException(7944, reply);
        }
        else
            defaultBrokerException(7945, null);
        
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.setClientGroupCanSubscribeList");
            throw e;
        }
    }
    
    /** 
    * Retrieves statistics for a client group from Broker.
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.stats <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok not used .<CR>
    * </DL>
    * @param client_group_name	the client group name 
    * @return statistics information 
    * @see BrokerEvent
    */
    public BrokerEvent getClientGroupStats(String client_group_name)
	throws BrokerException
    {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7946,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7947,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8039, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.stats", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7948,
                                             1450);
        
        // Statistics come back as binary data in reply.data, not in reply_string, and are decoded
        // with a null first argument.
        if(reply.reply_type == 2)
            return BrokerEvent.fromBinData(null, reply.data);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8040, 1471,
                                client_group_name);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8041, 1382);
            else
                defaultBrokerException(7949, reply);
        }
        else
            defaultBrokerException(7950, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupStats");
            throw e;
        }
    }


    /** 
    * Retrieves the entire Discretionary Access Label list for a given 
    * client group
    * <P>
    * <DL>
    * <DT><B>Command Input Syntax:</B>
    * <DD>cg.getdnal <client_group_str> <CR>
    * <DT><B>Command Reply Syntax:</B>
    * <DD>ok label_access_list .<CR>
    * </DL>
    * @param  client_group_name
    * @return access control list of the client groups
    */
    public BrokerAccessControlList getClientGroupACL(String client_group_name)
	throws BrokerException
    {
        try {
        if(!connected)
            throw new BrokerInvalidClientException(7962,
                                                   1230);
        if(client_group_name == null)
            throw new BrokerNullParameterException(7963,
                                                   1400, 
                                                   "client_group_name");
        if(!BrokerPacked.isPrintable(client_group_name))
            throw new BrokerUnknownClientGroupException(
                        8049, 1471,
                        client_group_name);
        
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendQuoted(buf, client_group_name);
        buf.append("\n");
        int req_id = sendWithReconnect("cg.getdnal", 
                                            buf.toString(), null);
        BrokerReply reply = conn.getReply(sess_id, req_id, default_timeout);
        if(reply == null)
            throw new BrokerTimeoutException(7964,
                                             1450);
        
        // The whole access control list is built from the ok reply string.
        if(reply.reply_type == 2)
            return BrokerAccessControlList.createFromString(reply.reply_string);
        else if(reply.reply_type == 1) {
            if(reply.err_code == 47)
                throw new BrokerUnknownClientGroupException(
                                8050, 1471,
                                client_group_name);
            else if(reply.err_code == 81)
                throw new BrokerSecurityException(8051, 1443);
            else if(reply.err_code == 13)
                throw new BrokerNoPermissionException(8052, 1382);
            else
                defaultBrokerException(7965, reply);
        }
        else
            defaultBrokerException(7966, null);
        
        return null;
        }
        catch(BrokerException e) {
            e.tag("BrokerAdminClient.getClientGroupACL");
            throw e;
        }
    }

}
