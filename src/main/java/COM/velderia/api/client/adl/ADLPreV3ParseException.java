package COM.velderia.api.client.adl;

/**
 * An error in a load file of the format older than ADL 3, with the line of the record in which
 * it lies. A version error means the file does not start as such a load file at all.
 */
public class ADLPreV3ParseException extends Exception {

    private int line;
    private boolean versionError;

    ADLPreV3ParseException(String msg, int line, boolean versionError) {
        super(msg);
        this.line = line;
        this.versionError = versionError;
    }

    public boolean isVersionError() {
        return versionError;
    }

    public String toString() {
        return "line " + line + ": " + getMessage();
    }
}
