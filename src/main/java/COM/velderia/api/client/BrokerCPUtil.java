/*
 * Provides static debug logging, thread naming and timing helpers for the cluster publisher
 * classes. When debug is set, debug lines go to a file named debug.<millis>, and when console is
 * set they go to standard output. Each line carries an optional timestamp, the thread name, a
 * class tag and the caller's source line from getLineNumber. Timing marks go to a separate
 * time.<millis> file. The methods that write are synchronized on the class, so lines from
 * different worker threads do not interleave.
 */
package COM.velderia.api.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class BrokerCPUtil
{
		public static boolean console = false;
		public static boolean timeit = false;
		public static boolean debug = false;
		public static boolean timestamp = false;
		private static PrintWriter debFile = null;
		private static PrintWriter timeFile = null;
		private static int counter = 1;
		/**
		 * t1 holds the previous timeit mark and t2 the time of the current call.
		 */
		static long time_s, t1, t2;

		static synchronized void printDebug(String cn, String str, Exception ex)
		{	
			if (debug)
			{
				if(debFile != null) {
					debFile.println((timestamp?System.currentTimeMillis()+":" : "")
							+Thread.currentThread().getName()+": "+cn+" "+str+" "+"#"+getLineNumber());
					ex.printStackTrace(debFile);
				}
				else {
					// The file is opened lazily with autoflush on; if opening fails, debFile stays
					// null and the next call tries again.
					try {
						debFile = new PrintWriter(new FileWriter(new File("debug."+
								System.currentTimeMillis())), true);
					} catch (IOException ioex) {
						System.out.println("Could not create debug output file "+ioex.toString());
					}
				}
			}
			// Console output does not depend on the debug flag.
			if (console) {
				System.out.println((timestamp?System.currentTimeMillis()+":" : "")
						+Thread.currentThread().getName()+": "+cn+" "+str+" "+"#"+getLineNumber());
				ex.printStackTrace();
			}
		}

		static synchronized void printDebug(String cn, String str)
		{	
			if (debug)
			{
				if(debFile != null)
					debFile.println((timestamp?System.currentTimeMillis()+":" : "")
							+Thread.currentThread().getName()+": "+cn+" "+str+" "+"#"+getLineNumber());
				else {
					try {
						debFile = new PrintWriter(new FileWriter(new File("debug."+
								System.currentTimeMillis())), true);
					} catch (IOException ex) {
						System.out.println("Could not create debug output file "+ex.toString());
					}
				}
			}
			if (console) {
				System.out.println((timestamp?System.currentTimeMillis()+":" : "")
						+Thread.currentThread().getName()+": "+cn+" "+str+" "+"#"+getLineNumber());
			}
		}

		/* line number of the caller of printDebug, taken from a stack trace */
		static String getLineNumber() {
			String nullRetString = " NA ";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			(new Exception("trace")).printStackTrace( pw );
			BufferedReader trace =
				new BufferedReader(new StringReader(sw.toString()));
			String ln;
			String lineno = null;
			try {
				while ((ln=trace.readLine()) != null) {
					// The trace lists getLineNumber's frame, then printDebug's, so the frame after
					// the first printDebug line is the caller.
					if (ln.indexOf("printDebug") > 0) {
						break;
					}
				}

				if (ln != null && (ln=trace.readLine()) != null) {
					// A frame containing BrokerClusterPublisher.access is passed over, and the
					// next frame's line is reported instead.
					if (ln.indexOf("BrokerClusterPublisher.access") > 0){
						ln=trace.readLine();
					}

					// Takes the text between the first colon and the last parenthesis, e.g. "at
					// X.run(Foo.java:42)" gives 42; a frame with no number fails the parse and
					// yields NA.
					lineno=ln.substring(ln.indexOf(":")+1,ln.lastIndexOf(")"));
					try {

						Integer.valueOf(lineno).intValue();
						return (" "+lineno);

					} catch (NumberFormatException e) {
						return(nullRetString);
					}
				} else {
					return (nullRetString);
				}
			} catch (IOException ignore) {
			} catch (Exception lessIgnore) {
			}
			return nullRetString;
		}
		
		static synchronized String nextThreadName()
		{
			// Returns T1, T2 and so on, with one number per call.
			return ("T"+counter++);
		}
		
		static synchronized void timeit(String str, boolean start)
		{
			if (timeit)
			{
				t2 = System.currentTimeMillis();
				if (timeFile == null)
				{
					try {
						timeFile = new PrintWriter(new FileWriter(new File("time."+
								System.currentTimeMillis())), true);
					} catch (IOException ioex) {
						System.out.println("Could not create debug output file "+ioex.toString());
						return;
					}
				}
				
				// A start mark prints 0 and resets the base; each later call prints the
				// milliseconds since the previous mark, not since the start, e.g. marks at 1000,
				// 1250 and 1300 print 0, 250 and 50.
				if (start) {
					t1 = t2;
					timeFile.println(str+": 0");
				} else {
					timeFile.println("\t"+str+": "+(t2-t1));
					t1 = t2;
				}
			}
		}
}
