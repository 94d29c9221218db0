package COM.velderia.api.client;

/**
* Information about a broker server process.
*/

public class BrokerServerInfo {

    /** The server port. */
    public int port;
    /** The server status. */
    public int status;
    /** The server description. */
    public String description;
    /** The data directory of the process. */
    public String data_directory;
    /** The executable of the process. */
    public String executable;

    /**
     * Leaves port and status at 0 and the strings null.
     */
    BrokerServerInfo() {
    }

    /**
     * Arguments map one to one onto the public fields; none are checked.
     */
    BrokerServerInfo( int new_port, int new_status, String new_description,
                      String new_directory, String new_executable ) {
        port = new_port;
        status = new_status;
        description = new_description;
        data_directory = new_directory;
        executable = new_executable;
    }
}
