/*
 * Checks where error texts come from: the base bundle when a locale has none of its own, bundles
 * compiled at run time into a WM_HOME directory and a jar, message texts with their arguments
 * filled in, a watched resource directory, and POSIX locale conversions. nullTypeName raises the
 * same null-parameter error for several tests, and NULL_TEXT is the part of its text that follows
 * the error name.
 */
package COM.velderia.api.client;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.g11n.util.wmResourceBundleLoader;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest {
    static final String NULL_TEXT = " (220-1400): The input parameter 'event_type_name' is null.";

    static BrokerException nullTypeName() {
        return assertThrows(BrokerNullParameterException.class, () -> new BrokerEvent((BrokerClient) null, null));
    }

    @Test
    void nullParameterTextComesFromBaseBundleForLocaleWithoutOwnBundle() {
        assertEquals("Null Parameter" + NULL_TEXT, nullTypeName().toString(Locale.JAPAN).trim());
    }

    @Test
    void bundlesInWmHomeDirectoryAreFound(@TempDir Path home) throws Exception {
        // MessageLoader is pointed at home through WM_HOME and expected to find bundles under
        // common/lib/NLS. Each bundle gives only ERRNAME_220, the name printed before
        // "(220-1400)".
        Path nls = home.resolve("common/lib/NLS"), src = home.resolve("src"), pkg = Paths.get("COM/velderia/api/client");
        Files.createDirectories(src);
        List<String> args = new ArrayList<>(List.of("-d", nls.toString()));
        for (String[] b : new String[][] {{"eo", "Nula parametro"}, {"ia", "Parametro nulle"}}) {
            Path f = src.resolve("BrokerMessages_" + b[0] + ".java");
            Files.writeString(f, "package COM.velderia.api.client; public class BrokerMessages_" + b[0]
                + " extends java.util.ListResourceBundle { protected Object[][] getContents() {"
                + " return new Object[][] {{\"ERRNAME_220\", \"" + b[1] + "\"}}; } }");
            args.add(f.toString());
        }
        // The system compiler returns 0 on success, and -d writes the classes straight into the
        // NLS tree under their package path.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        Path ia = nls.resolve(pkg.resolve("BrokerMessages_ia.class"));   // this one is served from a jar
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(nls.resolve("msgs.jar")))) {
            // Jar entry names always use '/', whatever the platform separator.
            jar.putNextEntry(new JarEntry(pkg.resolve(ia.getFileName()).toString().replace(File.separatorChar, '/')));
            jar.write(Files.readAllBytes(ia));
        }
        // With the class file removed, the ia bundle can come only from the jar.
        Files.delete(ia);
        System.setProperty("WM_HOME", home.toString());
        try {
            // WM_HOME is needed only while the loader initializes and is cleared afterwards.
            MessageLoader.initializeMessageLoader();
        } finally {
            System.clearProperty("WM_HOME");
        }
        BrokerException e = nullTypeName();
        assertEquals("Nula parametro" + NULL_TEXT, e.toString(new Locale("eo")).trim());
        // No ia_FR bundle exists, so lookup falls back to ia.
        assertEquals("Parametro nulle" + NULL_TEXT, e.toString(new Locale("ia", "FR")).trim());
    }

    /**
     * Exceptions whose keys the catalog once lacked print their name and a text with their arguments
     * (also in LicenseTest and SSLTest).
     */
    @Test
    void raisedErrorsHaveNameAndFilledInText() throws Exception {
        BrokerQueueBrowserImpl closed = new BrokerQueueBrowserImpl() {
            // Returning the exception unchanged lets assertThrows see a
            // BrokerQueueBrowserException. The browser was never opened, so browseEvents fails at
            // once.
            protected BrokerException createException(BrokerQueueBrowserException ex) { return ex; }
        };
        assertEquals("Queue Browser Error (281-1801): The queue browser is not open.  It has been closed, or its"
            + " connection to the Broker was lost.", assertThrows(BrokerQueueBrowserException.class,
            () -> closed.browseEvents(1, 0)).toString().trim());

        BrokerEvent e = new BrokerEvent((BrokerClient) null, "Msg");
        e.setStringField("text", "hello");
        assertEquals("Field Type Mismatch (204-1126): The field 'text' is not a document field, or, for the sequence"
            + " operations, not a sequence of documents.",
            assertThrows(BrokerFieldTypeMismatchException.class, () -> e.getEventField("text")).toString().trim());
    }

    @Test
    void changedResourceDirectoryIsReindexed(@TempDir Path dir) throws Exception {
        wmResourceBundleLoader.addResourceDirectory(dir.toString(), 1);
        Files.writeString(dir.resolve("MonitoredMsgs.properties"), "k=v\n");
        // The new file is listed only after a delay, so this polls up to 50 times, 100 ms apart,
        // for about 5 seconds.
        for (int i = 0; i < 50 && !Collections.list(wmResourceBundleLoader.getBundleList()).toString().contains("MonitoredMsgs"); i++)
            Thread.sleep(100);
        assertEquals("v", wmResourceBundleLoader.getBundle("MonitoredMsgs", Locale.FRENCH).getString("k"));
    }

    @Test
    void posixLocaleConversions() {
        // The variant follows '@'; on the way back the ".UTF-8" codeset is dropped.
        assertEquals("de_DE@EURO", BrokerClient.getPOSIXLocaleFromJava(new Locale("de", "DE", "EURO")));
        assertEquals(new Locale("en", "US"), BrokerClient.getJavaLocaleFromPOSIX("en_US.UTF-8"));
    }
}
