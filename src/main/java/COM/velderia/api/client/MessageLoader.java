/*
 * Looks up locale-specific resource bundles through wmResourceBundleLoader and sets that loader up
 * lazily on the first request. getResourceBundle checks a static flag. While the flag is unset it
 * calls initializeMessageLoader, which initializes the loader if needed, registers NLS catalog
 * directories built from the WM_HOME and ACTIVE_HOME system properties, and then sets the flag.
 * The bundle is then fetched by base name and locale alone.
 */
package COM.velderia.api.client;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageLoader extends com.wm.g11n.util.wmResourceBundleLoader
{
    /**
     * Set once initialization has run, whether or not any directory was registered, so later
     * lookups skip the setup.
     */
    private static boolean m_Initialized = false;
    private static boolean debug = false;

    /**
     * Obtain the resource bundle for the specified base with the specified
     * locale, initializing the message loading mechanism on first use.
     */
    public static ResourceBundle getResourceBundle(String base, String name, Locale l, String ah) {

        if( debug ) System.out.println("base: "+base+" jar: "+name+" locale: "+l.toString());

        if( ! m_Initialized ) {
            initializeMessageLoader();
        }

        // Only base and l select the bundle; name is read only by the debug print above.
        return wmResourceBundleLoader.getBundle(base, l);

    }

    protected static void initializeMessageLoader() {

        if( debug ) System.out.println("Initializing message loading mechanism");

        // Init is called only when the loader is not already initialized. A failure here is
        // swallowed, and directory registration still proceeds.
        if( !wmResourceBundleLoader.isInitialized() ) {
            try {
                wmResourceBundleLoader.init(25, 300);
            } catch (Exception ex) {
            }
        }

        // Two passes: pass 0 uses WM_HOME and pass 1 uses ACTIVE_HOME, so both directories can be
        // registered, WM_HOME's first.
        for( int i = 0; i < 2; i ++ ) {

            String ldir = null;
            String tmp;

            if( i == 0 ) {
                if (((tmp = System.getProperty("WM_HOME")) != null) && (tmp.length()>0))
                {
                    // For example, WM_HOME=/opt/home with a "/" separator gives
                    // /opt/home/common/lib/NLS/, which keeps its trailing separator.
                    ldir = tmp+File.separator+"common"+File.separator+"lib"+
                        File.separator+"NLS"+File.separator;
                }
            } else {
                if (((tmp = System.getProperty("ACTIVE_HOME")) != null) && (tmp.length()>0))
                {
                    ldir = tmp+File.separator+"lib"+
                        File.separator+"NLS"+ File.separator;
                }
            }

            // An unset or empty property leaves ldir null, and that pass registers nothing.
            if( ldir == null ) continue;

            try {
                if( debug ) System.out.println("Loading catalogs in dir :"+
                                               ldir);
                // A failure to add one directory is caught, so the other pass still runs.
                wmResourceBundleLoader.addResourceDirectory(ldir,
                                                            0L);
            } catch (Exception e) {
                if( debug ) System.out.println("Exception caught: "+
                                               e.toString());
            }

        }

        m_Initialized = true;

        // Debug-only dump of the registered directories and bundles after setup.
        if( debug ) {
            Enumeration list = wmResourceBundleLoader.getDirectoryList();
            System.out.println("Directory list:");
            while( list.hasMoreElements() ) {
                System.out.println(list.nextElement());
            }

            list = wmResourceBundleLoader.getBundleList();
            System.out.println("Bundle list:");
            while( list.hasMoreElements() ) {
                System.out.println(list.nextElement());
            }
        }

    }

}
