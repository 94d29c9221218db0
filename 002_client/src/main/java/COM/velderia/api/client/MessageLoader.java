/*
 * Looks up localized resource bundles through the inherited wmResourceBundleLoader machinery,
 * preparing that machinery once before the first lookup. Both getResourceBundle overloads first
 * call initializeMessageLoader while m_Initialized is false. That method starts the base loader if
 * needed and registers NLS catalog directories found under the WM_HOME and ACTIVE_HOME system
 * properties. Each overload then calls getBundle with a class loader. If that lookup throws any
 * Exception or Error, it retries with the two-argument getBundle.
 */
package COM.velderia.api.client;

import com.softwareag.g11n.util.wmResourceBundleLoader;

import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageLoader extends wmResourceBundleLoader {

  /**
   * Set to true at the end of initializeMessageLoader, even when no directory could be registered,
   * so directory registration runs again only while it is still false.
   */
  private static boolean m_Initialized = false;
  /**
   * Gates every System.out trace in this class, including the directory and bundle listing printed
   * after initialization.
   */
  private static boolean debug = false;

  public static ResourceBundle getResourceBundle(
      String base_aString,
      String jarExtension_aString,
      Locale locale,
      String baseext_aString) {
    
    if (debug) {
      System.out.println("base: " + base_aString
          + " jar: " + jarExtension_aString
          + " locale: " + locale.toString());
    }

    try {
      if (!m_Initialized) {
        initializeMessageLoader();
      }

      // Uses the loader of BrokerMessages so bundles resolve against the loader that holds the
      // client classes. A missing class throws ClassNotFoundException into the fallback below, and
      // a null result means the bootstrap loader, which is replaced by the system loader.
      ClassLoader localLoader = Class.forName(
          "COM.velderia.api.client.BrokerMessages")
      .getClassLoader();
      if (localLoader == null){
        localLoader = ClassLoader.getSystemClassLoader();
      } 
      return getBundle(base_aString, locale, localLoader);

    } catch (Exception e) {

      e.printStackTrace();
      // Fall back to loading without an explicit class loader
      return getBundle(base_aString, locale);

    } catch (Error err) {

      // Catching Error as well sends linkage failures, such as NoClassDefFoundError, to the same
      // fallback. An exception thrown by the fallback itself propagates to the caller.
      err.printStackTrace();
      // Fall back to loading without an explicit class loader
      return getBundle(base_aString, locale);

    }
  }

  public static ResourceBundle getResourceBundle(
      String base_aString,
      String jarExtension_aString,
      Locale locale,
      String baseext_aString,
      ClassLoader classLoader) {
    
    if (debug) {
      System.out.println("base: " + base_aString
          + " jar: " + jarExtension_aString
          + " locale: " + locale.toString());
    }

    try {
      if (!m_Initialized) {
        initializeMessageLoader();
      }

      // A null argument is treated the same as the system class loader, so callers may pass null.
      if (classLoader == null){
        classLoader = ClassLoader.getSystemClassLoader();
      } 

      return getBundle(base_aString, locale, classLoader);

    } catch (Exception e) {

      e.printStackTrace();
      // Fall back to loading without an explicit class loader
      return getBundle(base_aString, locale);

    } catch (Error err) {

      err.printStackTrace();
      // Fall back to loading without an explicit class loader
      return getBundle(base_aString, locale);

    }
  }

  protected static void initializeMessageLoader(){

    if (debug) {
      System.out.println("Initializing message loading mechanism");
    }

    // init runs only when the inherited loader reports that it is not yet initialized. Any
    // exception from it is swallowed so directory registration still proceeds.
    if (isInitialized() == false) {
      try {
        init(25, 300);
      } catch (Exception e) {
      }
    }

    // Two passes: pass 0 uses WM_HOME plus common/lib/NLS and pass 1 uses ACTIVE_HOME plus
    // lib/NLS. For example, WM_HOME=/opt/x with '/' as separator yields "/opt/x/common/lib/NLS/".
    // An unset or empty property skips only its own pass.
    for (int i = 0; i < 2; i++) {

      String loc = null;
      if (i == 0){
        loc = java.lang.System.getProperty("WM_HOME");

        if (loc == null || loc.length() == 0) {
          continue;
        }

        loc = loc + File.separator + "common" + File.separator + "lib"
        + File.separator + "NLS" + File.separator;
      } else {
        loc = java.lang.System.getProperty("ACTIVE_HOME");

        if (loc == null || loc.length() == 0) {
          continue;
        }

        loc = loc + File.separator + "lib"
        + File.separator + "NLS" + File.separator;
      }

      try {
        if (debug) {
          System.out.println("Loading catalogs in dir :" + loc);
        }
        // A failure here is caught per directory, so a bad WM_HOME path does not stop the
        // ACTIVE_HOME directory from being added.
        addResourceDirectory(loc, 0L);
      } catch (Exception ex) {
        if (debug) {
          System.out.println("Exception caught: " + ex.toString());
        }
      }
    }

    m_Initialized = true;

    if (debug) {
      Enumeration enum_DirectoryList = getDirectoryList();
      System.out.println("Directory list:");
      while (enum_DirectoryList.hasMoreElements()) {
        System.out.println(enum_DirectoryList.nextElement());
      }

      Enumeration enum_BundleList = getBundleList();
      System.out.println("Bundle list:");
      while (enum_BundleList.hasMoreElements()) {
        System.out.println(enum_BundleList.nextElement());
      }
    }
  }

}
