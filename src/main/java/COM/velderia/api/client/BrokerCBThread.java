package COM.velderia.api.client;

// shutdown() routine attempts to stop the thread by setting stop=true.  So
// we always check for its value, and quit when true.
//

public class BrokerCBThread extends Thread
{
    private volatile boolean stop = false;

    BrokerCBThread()
    {
    }

    //                                                       setup() method
    void setup()
    {
        // Daemon, so this thread alone never keeps the JVM from exiting.
        setDaemon(true);
        stop = false;
        start();
    }

    //                                                     shutdown() method
    void shutdown()
    {
        synchronized (this) {
            stop = true;
            // stop is set under this monitor, and wait() then releases it so run() can take it,
            // see stop and call notifyAll back.
            BrokerConnection.interruptGetAny();
            synchronized (BrokerClient.loop_lock) {
                BrokerClient.loop_lock.notifyAll();
            }
            try { wait(); } catch (Exception x) { }
            // Bit 0x10000 of the diagnostics mask turns on callback thread trace output.
            if ((BrokerException.getDiagnostics() & 0x10000) != 0)
                System.out.println("Callback thread stopped.");
        }
    }

    //                                                             run method
    public void run()
    {
        // wait until no one else runs the dispatch loop, or until we
        // are told to quit
        boolean quit = false;
        synchronized (BrokerClient.loop_lock) {
           for (;;) {
              // if someone has issued a shutdown operation, we'd better quit
              if (stop == true) {
                 quit = true;
                 break;
              }
              // loop_mode 0 means no thread owns the dispatch loop, so this thread may claim
              // it.
              if (BrokerClient.loop_mode == 0)
                 break;
              try { BrokerClient.loop_lock.wait(); } catch (Exception x) { }
           }

           if (!quit) {
              // claim the dispatch loop for this thread
              BrokerClient.loop_mode = 3;
              BrokerClient.loop_thread = Thread.currentThread();
           }
        }
        if (quit) {
           if ((BrokerException.getDiagnostics() & 0x10000) != 0)
              System.out.println("Callback thread stopping.");
           synchronized (this) {
              notifyAll();
           }
           return;
        }

        // call dispatch continuously until shutdown
        for (;;) {
            try {
                BrokerClient.dispatchInternal(-1);
                synchronized (BrokerClient.loop_lock) {
                    // Wake threads waiting on loop_lock after every dispatch pass.
                    BrokerClient.loop_lock.notifyAll();
                }
            } catch (BrokerBadStateException mr) {
                if ((BrokerException.getDiagnostics() & 0x10000) != 0)
                    System.out.println("Callback thread sleeping.");
                // A bad state parks the thread until clients exist instead of calling dispatch
                // again straight away.
                BrokerConnection.waitUntilClients();
                if ((BrokerException.getDiagnostics() & 0x10000) != 0)
                    System.out.println("Callback thread waking up.");
            } catch (BrokerException br) {
            } catch (Throwable x) {
                x.printStackTrace();
            }
            synchronized (this) {
                if (stop) {
                    if ((BrokerException.getDiagnostics() & 0x10000) != 0)
                        System.out.println("Callback thread stopping.");
                    synchronized (BrokerClient.loop_lock) {
                        // Give up the dispatch loop so a waiting thread can claim it, then wake
                        // shutdown() on this and the loop waiters on loop_lock.
                        BrokerClient.loop_mode = 0;
                        BrokerClient.loop_thread = null;
                        notifyAll();
                        BrokerClient.loop_lock.notifyAll();
                    }
                    return;
                }
            }
        }
    }
}
