/*
 * Data holder with a failure type code, meant to match the constants below, and four arrays of
 * event type and client group names split into destroy and modify lists.
 */
package COM.velderia.api.client;

public class
BrokerSetFailureInfo {

    static final int NO_FAILURE = 0;

    public static final int FAILURE_TYPE_DEPENDENCY = 1;
    public static final int FAILURE_TYPE_PERMISSION = 2;
    public static final int FAILURE_TYPE_BROKER = 3;

    public int failure_type;
    public String[] event_type_names_to_destroy;
    public String[] client_group_names_to_destroy;
    public String[] event_type_names_to_modify;
    public String[] client_group_names_to_modify;

}
