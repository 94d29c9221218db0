package COM.velderia.api.client;

/**
 ** The <code>BrokerAsyncExceptionListener</code> interface defines the
 ** method that will be called when an asynchronous BrokerException occurs. 
 ** An object that implements this interface may be registered with the 
 ** Broker interface to provide notification of such 
 ** exceptions. That is,  when a BrokerAsyncExceptionListener is registered
 ** with a BrokerClient
 ** via {@link BrokerClient#setBrokerAsyncExceptionListener(
 **              BrokerAsyncExceptionListener )
 **        setBrokerAsyncExceptionListener}, the 
 ** BrokerAsyncExceptionListener's <code>handleBrokerException</code> method
 ** is called when an exception occurs asynchronously (ie. not related
 ** to a specific call to {@link BrokerClient#publish publish} or
 ** {@link BrokerClient#deliver deliver} or {@link BrokerClient#receive
 ** (BrokerEvent) receive}).
 **
 ** <p>An application that does not have special exception handling
 ** requirements does not need to implement this inteface.
 **
 **/
public interface BrokerAsyncExceptionListener
{
	/**
	 ** Called to provide notification of an asynchronous broker
	 ** exception. That is, this method is called when an exception
	 ** <b>BrokerException e</b> occurs asynchronously (ie. not related
	 ** to a specific call to {@link BrokerClient#publish publish} or
	 ** {@link BrokerClient#deliver deliver} or {@link BrokerClient#receive
	 ** (BrokerEvent) receive}).
	 **
	 ** @param context     Exception subcontext.
	 **
	 ** @param flags       Exception flags.
	 **
	 ** @param e           The {@link BrokerException BrokerException}
	 **			that occurred asynchronously.
	 **
	 **/
	public void handleBrokerException(int context,
			int flags,
			BrokerException e);
};
