/*
 * Lets a checked BrokerException travel as an unchecked exception, adding the wrapped exception's
 * text to toString and its stack trace after its own.
 */
package COM.velderia.api.client;

/**
 * Unchecked wrapper around a <code>BrokerException</code>.
 */
public class NativePackerException extends RuntimeException
{
    BrokerException ex;

    public NativePackerException(BrokerException ex)
    {
        this.ex = ex;
    }

    public String toString()
    {
        return super.toString() + "\n" + ex.toString();
    }

    public void printStackTrace()
    {
        super.printStackTrace();
        ex.printStackTrace();
    }
}
