package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
 * self managed cache of resource bundles
 * enables a self managed resource structure
 */


public class wmResourceBundleLoader
{
    // private constants --------------------------------------------------------------------------
    
    private static final Integer DEFAULT_NOT_FOUND  = new Integer(-1); // use for tracking non-existing bundles in cache
	/**
	 * Upper bound on the candidate names per locale: language, country and variant.
	 */
	private static final int MAX_BUNDLES_SEARCHED = 3;
	
	private static final int INITIAL_CACHE_SIZE = 25;
	/**
	 * With a load factor of 1.0, a map is rehashed only when its entries exceed its capacity.
	 */
	private static final float CACHE_LOAD_FACTOR = 1.0f;
	
    // private static variables -------------------------------------------------------------------
    
    private static Locale                       m_FallbackLocale                = new Locale("en", "US");

    /**
     * Second-level cache keyed by loader, bundle name and fallback locale. Its monitor also guards
     * underConstruction and cacheKey.
     */
    private static Map                          cacheList                       = new HashMap(INITIAL_CACHE_SIZE, CACHE_LOAD_FACTOR) {
        // Values are held softly, as by sun.misc.SoftCache (gone from the JDK); a cleared one reads as absent.
        public Object get(Object k) {
            SoftReference r = (SoftReference) super.get(k);
            return (r == null) ? null : r.get();
        }
        public Object put(Object k, Object v) {
            SoftReference r = (SoftReference) super.put(k, new SoftReference(v));
            return (r == null) ? null : r.get();
        }
    };
    private static final Hashtable              underConstruction               = new Hashtable(MAX_BUNDLES_SEARCHED, CACHE_LOAD_FACTOR);
    private static final ResourceCacheKey  cacheKey   = new ResourceCacheKey();
    
    private static int                      m_nCacheSize                      = INITIAL_CACHE_SIZE;
    
    /**
     * First-level cache keyed by base name + locale string, e.g. "Msgsde_DE", and guarded by
     * m_CacheLock. The loader is not part of this key.
     */
    private static Map                      m_Cache                           = new HashMap(m_nCacheSize,1.0f); 
    /**
     * Jar entry name to jar path. The first directory indexed wins for a given name.
     */
    private static Map                      m_BundlesInJar                    = new HashMap(50, 1.0f);
    /**
     * Key "pkg/path/Name.suffix" to the full file path.
     */
    private static Map                      m_BundlesInResDir                 = new HashMap(50, 1.0f);
    /**
     * Order is priority: names from earlier directories shadow the same names in later ones.
     */
    private static Vector                   m_ResDirectories                  = new Vector(25);
    private static RWLock                   m_CacheLock                       = new RWLock();
    private static RWLock                   m_IndexLock                       = new RWLock();
    /**
     * Logical clock for the cache time stamps; it is not wall time.
     */
    private static long                     m_AccessCounter                   = 0L;
    private static long                     m_OldAccessCounter                = 0L;
    private static Timer                    m_Timer                           = null;
    /**
     * In seconds.
     */
    private static int                      m_lCacheCleanUpInterval           = 0; // zero denotes unbound cleanup-interval
    private static CleanUpTask              m_ActiveCleanUpTask               = null;
    private static boolean                  m_bIsInitialized                  = false;
    
    // public methods -----------------------------------------------------------------------------
    
    // init(p_nCacheSize, p_lCacheCleanUpInterval)
    //
    // initializes the loaders cache
    // parameters: 
    //      p_nCacheSize              maximum number of elements that may be stored in cash
    //                                (if not set to a value greater '0' the cache is disabled)
    //      p_lCacheCleanUpInterval   time in seconds between two cache clean-up operations
    //                                (set to '0' to disable an alarm that cleans up the cache periodically)
    
    public static void init(int p_nCacheSize, int p_lCacheCleanUpInterval) throws Exception
    {
        // (re-)init cache size
        if (!m_bIsInitialized || p_nCacheSize != m_nCacheSize) {
            // Any value <= 0 becomes 0, which disables caching in storeInCache.
            m_nCacheSize = (p_nCacheSize > 0) ? p_nCacheSize : 0 ;
            // Clears the old map before it is replaced.
            resetCache() ;
            m_Cache = new HashMap(m_nCacheSize, 1.0f);
        }
        
        // create timer for cleaning up the cache
        if (!m_bIsInitialized || m_Timer == null) {m_Timer = new Timer(true);}
        
        // (re-)init the cache clean up interval
        if (!m_bIsInitialized || m_lCacheCleanUpInterval != p_lCacheCleanUpInterval) {
            // m_Timer is created as a daemon timer, so it does not keep the JVM alive.
            m_lCacheCleanUpInterval = (p_lCacheCleanUpInterval > 0) ? p_lCacheCleanUpInterval : 0 ;
            // Cancels the previous task first, so only one clean-up task is ever scheduled.
            if (m_ActiveCleanUpTask != null) {m_ActiveCleanUpTask.cancel();}
            if (m_lCacheCleanUpInterval > 0) {
                m_ActiveCleanUpTask = new CleanUpTask();
                // Seconds times 1000 in int arithmetic. Example: 60 gives a first run after 60000
                // ms and then one run every 60000 ms. Values above 2147483 overflow to a negative
                // delay, which Timer.schedule rejects.
                m_Timer.schedule(
                    m_ActiveCleanUpTask,             // task
                    (m_lCacheCleanUpInterval*1000),   // first run (after one interval) 
                    (m_lCacheCleanUpInterval*1000)    // period 
                );
            }            
        }
        
        m_bIsInitialized = true;
    }
    
    // shutdown
    //
    // gracefully shuts down the class
    //   
    
    public static void shutdown()
    {
        try {
            DEBUG.println("shutdown: started");
            m_IndexLock.writeRequest();
    
            Iterator i = m_Cache.keySet().iterator();
            
            while(i.hasNext())
            {
                String key = (String)i.next();
                TimeStampedBundle myValue = (TimeStampedBundle) m_Cache.get(key);
                
                myValue = null;
            }
            
            if (m_ActiveCleanUpTask != null) {m_ActiveCleanUpTask.cancel();}
            if (m_Timer != null) {m_Timer.cancel();}
            
        } catch (Exception e) {
            DEBUG.println("shutdown: failure: "+e.getMessage());
        } finally  {
            m_IndexLock.writeDone();
        
            m_ResDirectories = new Vector(25);
            // A cancelled Timer accepts no new tasks. Because init sees m_bIsInitialized as false,
            // it creates a fresh Timer after shutdown. The index maps are kept.
            m_bIsInitialized = false;
            
            DEBUG.println("shutdown: finished");
        }
    }
    
    // getCacheSize
    //
    // returns the currently applied cache size (maximum elements in cache)
    //
    // returns: the currently applied cache size
    
    public static int getCacheSize()
    {
        return wmResourceBundleLoader.m_nCacheSize;
    }

    // getCacheCleanUpInterval
    //
    // returns the length of the time interval for the timer that periodically cleans up the cache
    //
    // attn: a timer interval of less than 1 seconds is not viable
    //
    // returns: the currently applied cache clean-up interval
    
    public static int getCacheCleanUpInterval()
    {
        return wmResourceBundleLoader.m_lCacheCleanUpInterval;
    }    
    
    // isInitialized
    //
    // denotes, whether or not the cache has been properly initialized (i.e. size, timer etc.)
    //
    // returns: true if a successful call has been made to init()
    
    public static boolean isInitialized()
    {
        return wmResourceBundleLoader.m_bIsInitialized;
    }
    
    // setFallbackLocale
    //
    // sets the fall back locale to be used, if a requested locale and all its
    // fall back locales cannot be found
    //
    // parameters:
    //      p_Locale                    the fall back locale to be set
    
    public static void setFallbackLocale(Locale p_Locale)
    {
        m_FallbackLocale = p_Locale;
    }
    
    // addResourceDirectory
    //
    // adds a new directory to the set of resource bundle directories
    //
    // parameters:
    //      p_sDirectory                the path to add
    //      p_lInterval                 seconds between change checks of the directory ('0' disables monitoring)
    
    public static void addResourceDirectory(String p_sDirectory, long p_lInterval) throws FileNotFoundException
    {
        // A null path is ignored silently. A missing path, a non-directory or an empty path
        // throws. "." and ".." are ignored.
        if (p_sDirectory == null) {return;}

        File myDir = new File(p_sDirectory);
        
        if(!myDir.exists()){throw new FileNotFoundException();}
        if(!myDir.isDirectory()){throw new FileNotFoundException();}
        if(p_sDirectory.length() == 0){throw new FileNotFoundException();}
        if(p_sDirectory.equals("."))                    {return;}
        if(p_sDirectory.equals(".."))                   {return;}

        DEBUG.println("addResourceDirectory: starting");
        
        ResDirMonitor m = ResDirMonitor.getInstance();
		// The old listener is removed first, so adding the same directory again replaces its
		// interval. An interval of 0 leaves the directory unmonitored.
		m.removeDirChangeListener(p_sDirectory);
        if (p_lInterval > 0) {
		    m.addDirChangeListener(p_sDirectory, p_lInterval*1000);
        }
        
        // A new directory is appended and so has the lowest priority. A known one keeps its
        // position and is re-indexed.
        if (m_ResDirectories.contains(p_sDirectory) == false) {
            DEBUG.println("addResourceDirectory: index");
            m_ResDirectories.add(p_sDirectory);
            indexDirectory(p_sDirectory);
        } else {
            DEBUG.println("addResourceDirectory: reindex");
            reindexDirectory(p_sDirectory);
        }
        
        DEBUG.println("addResourceDirectory: finished");
    }

    // getDirectoryList
    //
    // gets all directories that are searched by the resource bundle loader
    //
    // returns: Enumeration with directories searched
    
    public static Enumeration getDirectoryList()
    {
        return m_ResDirectories.elements();
    }
    
    // isDirectoryCached
    //
    // checks, if a directory is already consisted in resources loader
    //
    // parameters:
    //      checkForDirectory           the path to be searched for
    //
    // return: true, if the directory is already indexed for resources, and false if not
    
    public static boolean isDirectoryCached(String checkForDirectory)
    {
        // if a directory does not exist, there would certainly be no chance to find a bundle in that dir
        File myDir = new File(checkForDirectory);
        if(!myDir.exists() && !myDir.isDirectory()){return false;}
        
        // first look at the equality first as it is computationally cheaper
        if(m_ResDirectories.contains(myDir)){return true;}
        
        // now check if the bundle is contained in a sub directory 
        Enumeration enumeration = m_ResDirectories.elements();
        
        // convert to uppercase for a case insensitive search on systems 
        // (like windos), that do not support path case sensitivity
        checkForDirectory = checkForDirectory.toUpperCase(); 
        
        while(enumeration.hasMoreElements()){
            String s = (String)enumeration.nextElement();
            s = s.toUpperCase();
            // Case-insensitive prefix match, so a subdirectory of a listed directory counts as
            // cached.
            if (checkForDirectory.startsWith(s)){return true;}
        }
        
        // well, directory does not seem to be cached yet
        return false;
    }    
    
    // getBundleList
    //
    // produces a vector of all bundles that are cached (i.e. all bundles contained in all resource directories)
    // this can be either java.util.ResourceBundle, java.util.PropertyResourceBundle or any user-defined bundle
    // the bundles are denoted in the following form: 
    //      path/my/package/folder/*.class      for java ResourceBundles
    //      path/my/package/folder/*.properties for property files
    // Slashes ("/") are always used as package delimiters, the fully qualified name of the java ResourceBundle 
    // "my.example.DurationResources" with a property file resource bundle "my.example.DurationResources.properties" 
    // would, e.g., be denoted "my/example/DurationResources.class" or "my/example/DurationResources.properties" 
    //
    // returns: Enumeration of Strings
    
    public static Enumeration getBundleList()
    {
        Vector v = new Vector();
        
        try {
            m_IndexLock.readRequest();
        
            Iterator i = m_BundlesInJar.keySet().iterator();
            // Jar entries are listed by entry name, directory bundles by full file path.
            while(i.hasNext())      {v.add((String)i.next());}
            
            i = m_BundlesInResDir.keySet().iterator();
            while(i.hasNext())      {v.add((String)m_BundlesInResDir.get(i.next()));}

        } finally {
            m_IndexLock.readDone(); 
        }
        
        return v.elements();
    }

    // getBundleList(basename)
    //
    // produces a vector of all bundle names (fully qualified class name) that start with 
    // the provided basename
    //
    // parameters:
    //      basename                    base name of the java ResourceBundle to be searched for
    //                                  (all java ResourceBundles and property resource bundles starting with
    //                                  this basename will be returned)
    //
    // returns: Enumeration of Strings
    
    public static Enumeration getBundleList(String basename)
    {
        // Null or empty input returns null, not an empty enumeration.
        if(basename == null || basename.length() == 0)      return null;
        
        Vector v = new Vector();
        String s;

        try {
            m_IndexLock.readRequest();
            // Example: "my.example" becomes "my/example".
            basename = basename.replace('.', '/');
            
            Iterator i = m_BundlesInJar.keySet().iterator();
            while(i.hasNext()){
                s = (String) i.next();
                if(s.startsWith(basename)){v.add(s);}
            }
            
            i = m_BundlesInResDir.keySet().iterator();
            while(i.hasNext()){
                String key = (String) i.next();
                s = (String) m_BundlesInResDir.get(key);
                if(key.startsWith(basename)){v.add(s);}
            }

        } finally {
            m_IndexLock.readDone(); 
        }
        
        return v.elements();
    }

    /**
     * Callers must hold the m_IndexLock write lock.
     */
    private static void cleanIndex(String p_sDirectory)
    {
        // remove index entries for the directory
        Iterator myIterator = m_BundlesInResDir.keySet().iterator();
        
        String MyKey;
        
        DEBUG.println("in cleanIndex");
        
        while (myIterator.hasNext()) {
            MyKey = (String) myIterator.next();
            // Matches stored paths below the directory, by prefix up to the separator.
            if(((String)m_BundlesInResDir.get(MyKey)).startsWith(p_sDirectory + "/")){
                myIterator.remove();
            }
        }
        
        DEBUG.println("cleanIndex: now on Jars iterator");
        myIterator = m_BundlesInJar.keySet().iterator();
        
        while (myIterator.hasNext()) {
            MyKey = (String) myIterator.next();
            if(((String)m_BundlesInJar.get(MyKey)).startsWith(p_sDirectory + "/")){
                myIterator.remove();
            }
        }
        
        DEBUG.println("cleanIndex: iterator finished");
        
        // clear the cache, 
        // doesn't matter if the cache size is not exhausted
        // however, clearing is neccessary, as changed values might be contained in cache
        resetCache();        
    }
    
    static public void reindexDirectory(String p_sDirectory)
    {
        // Directories that were never added are ignored.
        if(m_ResDirectories.contains(p_sDirectory) == false){return;}
        
        try {
            DEBUG.println("reindexDirectory: starting");            
            m_IndexLock.writeRequest();
            
            cleanIndex(p_sDirectory);
            // The directory is indexed before the later ones so that its entries keep priority
            // over theirs. Directories after it are indexed again to fill names that had been
            // shadowed by the cleaned entries.
            indexDirectoryImpl(p_sDirectory, "", false);
            
            /** !!!!!!!!!!!!!!!!!!!!!! SOMEWHAT INEFFICIENT AS IT PROPAGATES THE CHANGES */
            int index = m_ResDirectories.indexOf(p_sDirectory);
            for(int i=index; i < m_ResDirectories.size(); i++){
                indexDirectoryImpl((String)m_ResDirectories.elementAt(i), "", false);
            }

        } finally {
            m_IndexLock.writeDone();
            DEBUG.println("reindexDirectory: finished");
        } 
    }    
    
    public static void removeResourceDirectory(String p_sDirectory)
    {
        ResDirMonitor.getInstance().removeDirChangeListener(p_sDirectory);
        try {
            m_IndexLock.writeRequest();
            
            cleanIndex(p_sDirectory);
            
            /** !!!!!!!!!!!!!!!!!!!!!! SOMEWHAT INEFFICIENT AS IT PROPAGATES THE CHANGES */
            int index = m_ResDirectories.indexOf(p_sDirectory);
            // The directory must be in the list, otherwise indexOf gives -1 and remove throws.
            // After removal, index points at the next directory, so every directory after it is
            // indexed again.
            m_ResDirectories.remove(index);
            for(int i=index; i < m_ResDirectories.size(); i++){
                indexDirectoryImpl((String)m_ResDirectories.elementAt(i), "", false);
            }

        } finally {
            m_IndexLock.writeDone();
        }
    }
    
    /**
     * Takes the index write lock itself.
     */
    public static void indexDirectory(String p_sDirectory)
    {
        DEBUG.println("indexDirectory: starting");
        indexDirectoryImpl(p_sDirectory, "", true);
        DEBUG.println("indexDirectory: finished");
    }

    /**
     * p_bAcquireLock is false when the caller already holds the write lock; recursive calls always
     * pass false.
     */
    protected static void indexDirectoryImpl(String p_sDirectory, String p_sPackage, boolean p_bAcquireLock)
    {
        try {
            // TreeSets give a sorted, repeatable order for jars and subdirectories.
            TreeSet myZipFiles = new TreeSet();
            TreeSet mySubDirs = new TreeSet();
            String MyFileName, MyPackagedName, ZipFileName, BundleName, DirName;
           
            if (p_sDirectory == null)      {return;}
            if (p_sDirectory.length() == 0){return;}
            
            DEBUG.println("indexDirectoryImpl: starting");
            if(p_bAcquireLock){m_IndexLock.writeRequest();}

            
            // create an object that represents the given directory
            File myDir = new File(p_sDirectory);
            // note: here p_sDirectory could represent a class path already
            
            // retrieves its content in form of Strings
            String[] saContent = myDir.list();
            // myDir.list() gives null for a path that is not a readable directory. That failure,
            // like any other here, is swallowed by the catch below and leaves the entries added so
            // far in place.
            int i = 0;
            
            // iterate over directory's content
            for (i=0; i < saContent.length; i++)
            {
                File myFile = new File(p_sDirectory + "/" + saContent[i]);
                MyFileName = myFile.getName();
                
                // if it is directory, add it to sub dirs
                if (myFile.isDirectory())                
                {
                    // Subdirectories are handled after files and jars, so a name found in an upper
                    // directory shadows the same name deeper down.
                    mySubDirs.add(MyFileName);
                }
                // if it is jar resp. zip, add it to jar files 
                else if (MyFileName.regionMatches(true, MyFileName.length() - 4, ".jar", 0, 4) 
                    || MyFileName.regionMatches(true, MyFileName.length() - 4, ".zip", 0, 4))
                {
                    // regionMatches returns false for a negative offset, so names shorter than the
                    // suffix never match.
                    myZipFiles.add(MyFileName);
                }
                // if it is a java ResourceBundle (file) ending with ".class"
                // or a property ResourceBundle (file) ending with ".properties"  
                // register the bundle
                else if (MyFileName.regionMatches(true, MyFileName.length() - 6, ".class", 0, 6) ||
                         MyFileName.regionMatches(true, MyFileName.length() - 11, ".properties", 0, 11))
                {
                    // compute full qualified bundle name from file name an package name
                    if (p_sPackage == null || p_sPackage.length() <= 0){MyPackagedName = MyFileName;} 
                    else {MyPackagedName = p_sPackage + "/" + MyFileName;}

                    // only add, if not yet in index 
                    // this is important to keep the priority, as we traverse the top dir first
                    if(!m_BundlesInResDir.containsKey(MyPackagedName))
                    {
                        // Example: root "res" with package "a/b" maps "a/b/Msgs.properties" to
                        // "res/a/b/Msgs.properties".
                        m_BundlesInResDir.put( MyPackagedName, p_sDirectory + "/" + MyFileName);
                    }
                }
            }
            
            // iterate over zip/jar files
            Iterator myIterator = myZipFiles.iterator();
            while (myIterator.hasNext())
            {
                ZipFileName = (String)myIterator.next();
                
                try {
                // create an object that represents this zip/jar file
                ZipFile myJar = new ZipFile(p_sDirectory + "/" + ZipFileName);
                try {

                // retrieves its content and add all hits to the map  
                Enumeration entries = myJar.entries();
                
                while(entries.hasMoreElements()){
                    ZipEntry sName = (ZipEntry)entries.nextElement();
                
                    BundleName = sName.getName();
                    if (
                            (BundleName.regionMatches(true, BundleName.length() - 6, ".class", 0, 6) ||
                         BundleName.regionMatches(true, BundleName.length() - 11, ".properties", 0, 11))
                    && !m_BundlesInJar.containsKey(BundleName))
                    {
                        // Keyed by the entry name as stored in the jar, without the package prefix
                        // of this directory.
                        m_BundlesInJar.put(BundleName, p_sDirectory + "/" + ZipFileName);
                    }
                }
                } finally {
                    myJar.close();
                }
                } catch (Exception e) { }
            }
            
            // iterate over subdirectories and call this method recursively
            myIterator = mySubDirs.iterator();
            while (myIterator.hasNext())
            {
                DEBUG.println("indexDirectoryImpl: recurse");
                DirName = (String)myIterator.next();
                // The package path grows by one segment per level, e.g. "" to "a" to "a/b".
                indexDirectoryImpl(p_sDirectory + "/" + DirName, 
                ((p_sPackage != null && p_sPackage.length() != 0)?(p_sPackage + "/"):(""))+ DirName, false);
            }
        }
        catch (Exception e) { }
        
        finally{
            // Released only if it was taken in this call.
            if(p_bAcquireLock){m_IndexLock.writeDone();}            
            DEBUG.println("indexDirectoryImpl: finished");
        }
    }

    public static Locale getFallbackLocale()
    {
        return m_FallbackLocale;
    }

    public static void resetCache()
    {
        try {
            m_CacheLock.writeRequest();
    
            DEBUG.println("starting cache recovery.");
            
            Iterator i = m_Cache.keySet().iterator();
            
            while(i.hasNext())
            {
                String key = (String)i.next();
                TimeStampedBundle myValue = (TimeStampedBundle) m_Cache.get(key);
                
                myValue = null;
            }
            
            // Explicit collection request before the map is cleared.
            System.gc();
            
            DEBUG.println("ending cache recovery.");
            
            // finally clean up (and retrieve memory)
            m_Cache.clear();
            
        } finally {
	        m_CacheLock.writeDone();
	   }
    }

    public static void cleanUpCache()
    {
        try {
            m_CacheLock.writeRequest();
    
            // evict entries not used since the previous run
            
            Iterator i = m_Cache.keySet().iterator();
            
            while(i.hasNext())
            {
                String key = (String)i.next();
                
                TimeStampedBundle myValue = (TimeStampedBundle) m_Cache.get(key);

                if(myValue.m_lTimeStamp <= m_OldAccessCounter){
                    myValue = null;
                    i.remove();
                }
            }
            
            m_OldAccessCounter = m_AccessCounter;
        }finally{
            m_CacheLock.writeDone();
        }
    }
    
    /**
     * The bundle is loaded before the cache lock is taken. With a cache size of 0 it is returned
     * without caching.
     */
    private static ResourceBundle storeInCache(String p_sBaseName, Locale p_Locale, ClassLoader p_ClassLoader)
    {
        ResourceBundle myRB = getBundleImpl(p_sBaseName, p_Locale, p_ClassLoader);
        
        if(m_nCacheSize <= 0){return myRB;}
        
        new Date();
            
        try
        {
            m_CacheLock.writeRequest();
            // The stamp is taken under the write lock, so it cannot race with the readers' stamps.
            TimeStampedBundle myTSBundle = new TimeStampedBundle(myRB, ++m_AccessCounter);
        
            // When the cache is full, the entry with the lowest stamp is evicted before the new
            // one is put.
            if(m_Cache.size() >= m_nCacheSize)
            {
                long lEarliestTime = --m_AccessCounter;
                String sOldestKey = null;
                TimeStampedBundle myValue;
                
                Iterator i = m_Cache.keySet().iterator();
                while(i.hasNext()){
                    String key = (String)i.next();
                    
                    myValue = (TimeStampedBundle) m_Cache.get(key);
                    if(myValue.m_lTimeStamp < lEarliestTime){
                        sOldestKey = key;
                        lEarliestTime = myValue.m_lTimeStamp;
                    }
                }
                
                if(sOldestKey != null){ m_Cache.remove(sOldestKey); }
            }
            
            // The same base name and locale replace any earlier entry, whatever the loader.
            m_Cache.put(p_sBaseName + p_Locale.toString(), myTSBundle);
    
        }
        
        finally
        {
	        m_CacheLock.writeDone();
        }
        
        return myRB;
    }
    
    public static ResourceBundle getBundle(String p_sBaseName)
    {
        ResourceBundle cached = getFromCache(p_sBaseName, Locale.getDefault());
        if (cached != null) {return cached;}
        
        return storeInCache(p_sBaseName, Locale.getDefault(), getLoader());
    }
    
    public static ResourceBundle getBundle(String p_sBaseName, Locale p_Locale) 
    {        
        ResourceBundle cached = getFromCache(p_sBaseName, p_Locale);
        if (cached != null) {return cached;}
        
        return storeInCache(p_sBaseName, p_Locale, getLoader());
    }

    public static ResourceBundle getBundle(String p_sBaseName, Locale p_Locale, ClassLoader p_ClassLoader) 
    {        
        // A null loader is rejected here, before the cache is touched.
        if (p_ClassLoader == null){
            throw new NullPointerException();
        }
        
        // The cache is checked without the loader, so a hit may come from a bundle loaded through
        // another loader.
        ResourceBundle cached = getFromCache(p_sBaseName, p_Locale);
        if (cached != null) {return cached;}
        
        return storeInCache(p_sBaseName, p_Locale, p_ClassLoader);
    }

    private final static ResourceBundle getFromCache(String p_sBaseName, Locale p_Locale)
    {
        try {
            m_CacheLock.readRequest();
        
            TimeStampedBundle myTSRB = (TimeStampedBundle) m_Cache.get(p_sBaseName + p_Locale.toString());
            if (myTSRB != null) {
                // A hit refreshes the stamp, so recently used bundles survive eviction.
                synchronized (wmResourceBundleLoader.class) {
                    myTSRB.m_lTimeStamp = ++m_AccessCounter;
                }
                return  myTSRB.m_RB;
            } else {
                return null;
            }
    
        } finally {
            m_CacheLock.readDone();
        }
    }

	private static ResourceBundle getBundleImpl(String baseName, Locale locale, ClassLoader loader)
    {
        if (baseName == null) {
            throw new NullPointerException();
        }
        
        // Sentinel marking a name that was searched and not found in cacheList. The loader object
        // itself is used when there is one, otherwise the shared Integer. Lookups compare it with
        // ==, so it can never be confused with a ResourceBundle value.
        Object NOTFOUND = (loader != null) ? loader : DEFAULT_NOT_FOUND;
        
        String bundleName = baseName;
        
        // Build the suffix representing the desired bundle and locale.
        String localeSuffix = locale.toString();
        // Example: base "Msgs" with Locale("de","DE") gives "Msgs_de_DE". If the locale's string
        // form is empty but a variant is set, the variant follows three underscores instead.
        if (localeSuffix.length() > 0) {
            bundleName = bundleName + "_" + localeSuffix;
        } else if ( locale.getVariant().length() > 0 ) {
            bundleName = bundleName + "___" + locale.getVariant();
        }
        
        Locale FallbackLocale = m_FallbackLocale; 
        
        // Try to find a bundle matching the desired locale.
        Object lookup = findBundleInCache(loader, bundleName, FallbackLocale);
        
        if (lookup == NOTFOUND) {
            throwMissingResourceException(baseName, locale); // throws exception
        } else if (lookup != null) {
            return (ResourceBundle) lookup;
        }
        
        Object parent = NOTFOUND;
        Object root;
        
        try
        {	
            // Looks up the bare base name, e.g. "Msgs", with no parent. It becomes the root of
            // every chain built below.
            root = findBundle(loader, baseName, FallbackLocale, baseName, null, NOTFOUND);
    
            if (root == null) {
                // See if we should indicate that even the default bundle is not there.
                putBundleInCache(loader, baseName, FallbackLocale, NOTFOUND);
                // Caching NOTFOUND records the missing base bundle, so later lookups of the same
                // name take the cached answer instead of searching again.
                root = NOTFOUND;
            }
        
            // Find sequence of bundles to instantiate, from parent to child.
            Vector names = calculateBundleNames(baseName, locale);
            Vector bundlesFound = new Vector(MAX_BUNDLES_SEARCHED);
            // True only when the root exists and the locale has no parts, so there is nothing more
            // to look up.
            boolean foundInMainBranch = root != NOTFOUND && names.size() == 0;
            
            // Fill the list of bundles from parent to child.
            if (!foundInMainBranch) {
                parent = root;
                // Each bundle found becomes the parent of the next, more specific name.
                // bundlesFound keeps a null for every miss so that its indices stay aligned with
                // names; propagate relies on this.
                for (int i = 0; i < names.size(); i++) {
                    bundleName = (String) names.elementAt(i);
                    lookup = findBundle(loader, bundleName, FallbackLocale, baseName, parent, NOTFOUND);
                    bundlesFound.addElement(lookup);
                    if (lookup != null) {
                        parent = lookup;
                        foundInMainBranch = true;
                    }
                }
            }
            // The fallback chain hangs off the root, not off anything found above.
            parent = root;
            
            // Insert the set of maximal parents
            if (!foundInMainBranch) {
                // This  will not happen in Java implementations, but it could 
                // in non-default locales with no base bundle
                Vector fallbackNames = calculateBundleNames(baseName, FallbackLocale);
                for (int i = 0; i < fallbackNames.size(); i++) {
                    bundleName = (String) fallbackNames.elementAt(i);
                    
                    // Example: with fallback en_US and requested en_GB, the first fallback name
                    // "Msgs_en" is already in the requested list, so the loop stops at once.
                    if (names.contains(bundleName)) {break;}
                    lookup = findBundle(loader, bundleName, FallbackLocale, baseName, parent, NOTFOUND);
                    
                    if (lookup != null) {
                        parent = lookup;
                    } else {
                        // A missing fallback name is cached as an alias of the nearest parent
                        // found so far.
                        putBundleInCache(loader, bundleName, FallbackLocale, parent);
                    }
                }
            }
                       
            // Now run backwards to propagate the lowest-level parent down the chain.
            parent = propagate(loader, names, bundlesFound, FallbackLocale, parent);
        } catch (Exception e) {
            // This thread's underConstruction marks are removed before the exception is replaced.
            // Otherwise threads waiting in findBundle on those keys would wait forever.
            cleanUpConstructionList();
            throwMissingResourceException(baseName, locale);
        } catch (Error e) {
            // Errors get the same cleanup but are rethrown unchanged.
            cleanUpConstructionList();
            throw e;
        }
        
        if (parent == NOTFOUND) {
            // Even the default bundle isn't there.
            throwMissingResourceException(baseName, locale);
        }
        return (ResourceBundle) parent;
    }
    
    /**
     * Run backwards to propagate the lowest-level parent down the chain.
     */
    private static Object propagate(ClassLoader loader, Vector names, Vector bundlesFound, Locale FallbackLocale, Object parent) {
        // Example: names [A_de, A_de_DE] with bundlesFound [null, B]. A_de is cached as an alias
        // of the incoming parent, and then B becomes the result.
        for (int i = 0; i < names.size(); i++) {
            String bundleName = (String) names.elementAt(i);
            Object lookup = bundlesFound.elementAt(i);
            if (lookup == null) {
                putBundleInCache(loader, bundleName, FallbackLocale, parent);
            } else {
                parent = lookup;
            }
        }
        return parent;
    }
    
    /**
     * Throws a descriptive <code>MissingResourceException</code>.
     */
    private static void throwMissingResourceException(String baseName, Locale locale)
        throws MissingResourceException {
        // The key argument has the form "base_locale", e.g. "Msgs_de_DE".
        throw new MissingResourceException("[GLX.000.0000] Unable to load ResourceBundle"
            + ", basename=" + baseName
            + ", locale=" + locale
            , baseName + "_" + locale, "");
    }
    
    /**
     * Removes any constructing thread entries. 
     * Need to preserve the underConstruction value till the end.
     */
    private static void cleanUpConstructionList() {
        synchronized (cacheList) {
            Collection entries = underConstruction.values();
            Thread thisThread = Thread.currentThread();
            // values().remove drops one matching entry per call. The loop repeats because this
            // thread may have marked several keys.
            while (entries.remove(thisThread)) {
                ;
            }
        }
    }
    
    /**
     * Find resource bundle.
     * Prevents multiple bundle with the same name from being constructed.
     */
    private static Object findBundle(ClassLoader loader, String bundleName, Locale FallbackLocale, String baseName, Object parent, Object NOTFOUND) {
        Object result;
        // cacheKey is one shared, mutable object. It is only changed while the cacheList monitor
        // is held, and it is cleared before the monitor is released or waited on, so it never
        // keeps a loader reachable.
        synchronized (cacheList) {
            cacheKey.setKeyValues(loader, bundleName, FallbackLocale);
            result = cacheList.get(cacheKey);
            if (result != null) {
                cacheKey.clear();
                return result;
            }
            // Records which thread is building the bundle for this key. The same thread
            // re-entering never waits on itself.
            Thread builder = (Thread) underConstruction.get(cacheKey);
            // This check is here to prevent multiple bundle with the same
            // parent from being constructed.  Not sure if it's a good idea.
            boolean beingBuilt = builder != null && builder != Thread.currentThread();
            if (beingBuilt) {
                while (beingBuilt) {
                    // Another thread may reuse cacheKey while this one waits, so the key is set
                    // again after each wakeup.
                    cacheKey.clear();
                    try {
                        // Woken by notifyAll in putBundleInCache. An interrupt is ignored and the
                        // loop simply checks again.
                        cacheList.wait();
                    } catch (InterruptedException e) {
                        // Balk if thread is interrupted
                    }
                    catch (IllegalMonitorStateException imse) {
                    	//Handle strange monitor exception without completely failing
                    	DEBUG.println("Monitor state exception encountered");
                    	imse.printStackTrace();                    	
                    }
                    cacheKey.setKeyValues(loader, bundleName, FallbackLocale);
                    beingBuilt = underConstruction.containsKey(cacheKey);
                }
                // Get the entry from the cache 
                result = cacheList.get(cacheKey);
                // If the builder stored nothing under this key, this thread goes on to claim the
                // key and load the bundle itself.
                if (result != null) {
                    cacheKey.clear();
                    return result;
                }
            }
            // A clone is stored because cacheKey is reset right after.
            Object key = cacheKey.clone();
            underConstruction.put(key, Thread.currentThread());
            cacheKey.clear();
        }
        // Loading runs outside the monitor so that slow class or file access does not block
        // lookups of other names.
        result = loadBundle(loader, bundleName, FallbackLocale);
        if (result != null) {
            // Remove the entry from the "constructing" list.  The thread
            // checks if it is on the list.
            boolean constructing;
            synchronized (cacheList) {
                cacheKey.setKeyValues(loader, bundleName, FallbackLocale);
                // Only the thread still registered as builder wraps and caches the result. If its
                // mark is gone, the raw result is returned uncached.
                constructing = underConstruction.get(cacheKey) == Thread.currentThread();
                cacheKey.clear();
            }
            if (constructing) {
                wmResourceBundle bundle = new wmResourceBundle((ResourceBundle) result);
                if (bundle.isParentFound(NOTFOUND) && bundle.isParentNull()) {
                    bundle.setParent_((ResourceBundle) parent);
                }
                bundle.setLocale_(baseName, bundleName);
                // Caching also clears the underConstruction mark and wakes any waiting threads.
                putBundleInCache(loader, bundleName, FallbackLocale, bundle);
                result = bundle;
            }
        }
        return result;
    }
    
    /**
     * Calculates the candidate bundle names for the given base name and locale.
     */
    private static Vector calculateBundleNames(String p_sBaseName, Locale p_Locale)
    {
        // Calculate the names of bundles we should look for.			
		Vector result = new Vector(MAX_BUNDLES_SEARCHED);

        String language = p_Locale.getLanguage();
        int languageLength = language.length();
        String country = p_Locale.getCountry();
        int countryLength = country.length();
        String variant = p_Locale.getVariant();
        int variantLength = variant.length();
        
        // Example: Locale("de","","X") yields "Msgs_de" and then "Msgs_de__X". An empty country
        // adds no name of its own but still leaves its underscore in later names.
        if (languageLength + countryLength + variantLength == 0) {
	        //The locale is "", "", "" so just return the default bundle
            return result;
        }
        
        StringBuffer temp = new StringBuffer(p_sBaseName);
        temp.append('_');
        temp.append(language);
        
        if (languageLength > 0) {
	        result.addElement(temp.toString());
        }            
        
        if (countryLength + variantLength == 0)
            //The locale is in the form "language, "", ""
            return result;
            
        temp.append('_');
        temp.append(country);
        if (countryLength > 0) { 
	        result.addElement(temp.toString());
        }
        
        if (variantLength == 0)
            return result;
        
        //The locale is in the form "language", "country", "variant"
        temp.append('_');
        temp.append(variant);
        result.addElement(temp.toString());

        return result;
    }
    
    /**
     * Dummy to search the bundle in the cache.
     */    
    private static Object findBundleInCache(ClassLoader loader, String bundleName, Locale FallbackLocale) {
        synchronized (cacheList) {
            cacheKey.setKeyValues(loader, bundleName, FallbackLocale);
            cacheList.get(cacheKey);
            cacheKey.clear();
            return null;
        }
    }
    private static void putBundleInCache(ClassLoader loader, String bundleName, Locale FallbackLocale, Object value) {
        synchronized (cacheList) {
            cacheKey.setKeyValues(loader, bundleName, FallbackLocale);
            // Clone, because the shared key is cleared right after.
            cacheList.put(cacheKey.clone(), value);
            underConstruction.remove(cacheKey);
            cacheKey.clear();
            // Wakes threads blocked in findBundle on any key; each one re-checks its own key.
            cacheList.notifyAll();
        }
    }
    
    /**
     * Sources are tried in a fixed order, and the first hit wins: the loader's class, the loader's
     * .properties resource, then from the index a directory .class, a directory .properties, a jar
     * .class and a jar .properties. Exceptions and LinkageErrors from one source are swallowed, so
     * the next source is tried.
     */
    private static Object loadBundle(ClassLoader loader, String bundleName, Locale FallbackLocale) {
    	
    	try
    	{

        Class bundleClass;
        
        try {
            if (loader != null) {
                bundleClass = loader.loadClass(bundleName);
            } else {
                bundleClass = Class.forName(bundleName);
            }
            if (resourceBundleClass == null) {
                resourceBundleClass = classOrThrow("java.util.ResourceBundle");
            }
            if (resourceBundleClass.isAssignableFrom(bundleClass)) {
                Object myBundle = bundleClass.newInstance();
                Object otherBundle = findBundleInCache(loader, bundleName, FallbackLocale);
                if (otherBundle != null) {
                    return otherBundle;
                } else {
                    return myBundle;
                }
            }
        } 
        catch (Exception ex) 
        { }
        catch (LinkageError err) 
        { }
        
        // Traditional PropertyResourceBundle fallback.
        final String resName = bundleName.replace('.', '/') + ".properties";
        // Example: "my.pkg.Msgs_de" is looked up as "my/pkg/Msgs_de.properties".
        InputStream stream = (InputStream) AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    if (loader != null) {
                        return loader.getResourceAsStream(resName);
                    } else {
                        return ClassLoader.getSystemResourceAsStream(resName);
                    }
                }
            }
        );

        if (stream != null) {
            try {
                stream = new BufferedInputStream(stream);
                return new PropertyResourceBundle(stream);
            } catch (Exception ex) {
            } finally {
                try {
                    stream.close();
                } catch (Exception ex) {}
            }
        }
        
        String FileName;
        
        // Index keys use '/' and keep the suffix. Directory entries map to the full file path.
        FileName = (String)m_BundlesInResDir.get(bundleName.replace('.', '/') + ".class");
        
        if(FileName != null){
			try {
                // Loads the class straight from the indexed file path.
                FileClassLoader MyLoader = new FileClassLoader();
                bundleClass = MyLoader.loadClass(bundleName, FileName);
        		if (resourceBundleClass == null) {
            		resourceBundleClass = classOrThrow("java.util.ResourceBundle");
        		}
        		if (resourceBundleClass.isAssignableFrom(bundleClass)) {
                	Object myBundle = bundleClass.newInstance();
                	Object otherBundle = findBundleInCache(loader, bundleName, FallbackLocale);
                	if (otherBundle != null) {
                    	return otherBundle;
                	} else {
                    	return myBundle;
                	}
            	}
			}catch (Exception ex) { 
			}catch (LinkageError err) { 
            }
        }

        final String ResFileName = (String)m_BundlesInResDir.get(bundleName.replace('.', '/') + ".properties");
        
        if (ResFileName != null){
            stream = (InputStream) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                    	try{
                    		return new FileInputStream(ResFileName);
                    	}catch(Exception e){
                    		return null;
                    	}
                    }
                }
            );

            if (stream != null) {
                try {
                    stream = new BufferedInputStream(stream);
                    return new PropertyResourceBundle(stream);
                } catch (Exception ex) {
                } finally {
                    try {
                        stream.close();
                    } catch (Exception ex) {}
                }
            }
        }
        String JarFileName;
        
        // Jar entries map to the path of the containing jar or zip.
        JarFileName = (String)m_BundlesInJar.get(bundleName.replace('.', '/') + ".class");
        if(JarFileName != null){
			JarClassLoader jarLoader = new JarClassLoader(JarFileName);
			try {
		        bundleClass = jarLoader.loadClass(bundleName, true);
        		if (resourceBundleClass == null) { 
            		resourceBundleClass = classOrThrow("java.util.ResourceBundle");
        		}
        		if (resourceBundleClass.isAssignableFrom(bundleClass)) {
                	Object myBundle = bundleClass.newInstance();
                	Object otherBundle = findBundleInCache(loader, bundleName, FallbackLocale);
                	if (otherBundle != null) {
                    	return otherBundle;
                	} else {
                    	return myBundle;
                	}
				}
			} catch (Exception ex) { 
			} catch (LinkageError err) { 
			} 
        }
		// Start Fragment for trying to load from jar/zip
		String PFileName = bundleName.replace('.', '/') + ".properties";
        JarFileName = (String)m_BundlesInJar.get(PFileName);
        if(JarFileName != null){
			ZipFile jarFile = null;
			try {
				final ZipFile myZipFile = new ZipFile(JarFileName);
				jarFile = myZipFile;
				final ZipEntry myZipEntry = myZipFile.getEntry(PFileName);
					
				stream = (InputStream) AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() {
							try{
								return myZipFile.getInputStream(myZipEntry); 
							}catch(Exception e){
								return null;
							}
						}
					}
				);
			} catch (Exception ex) {
                // A jar that cannot be opened ends the search with null. This is the last source
                // anyway.
                return null;
            } 

			if (stream != null) {
				try {
					stream = new BufferedInputStream(stream);
					return new PropertyResourceBundle(stream);
				} catch (Exception ex) {
				} finally {
					try {
						stream.close();
					} catch (Exception ex) {}
					try {
						jarFile.close();
					} catch (Exception ex) {}
				}
			} else {
				try {
					jarFile.close();
				} catch (Exception ex) {}
			}
		}
		// End fragment
        return null;
        
  	}
  	
  	catch (Throwable t) {
	// Any Throwable from the sources leaves unchanged, without being wrapped and without being
	// declared.
	throw rethrow(t);
  	}
    
    }

    /**
     * Only the first-level cache entry is dropped. The bundle stays in cacheList and can still be
     * served from there.
     */
    public static void unloadBundle(String p_sBaseName, Locale p_Locale){
    	try{
	    m_CacheLock.writeRequest();
	    
	    	m_Cache.remove(p_sBaseName + p_Locale.toString());
    	}finally{
	    m_CacheLock.writeDone();
    	}
    	
    }

    // private methods (custom class loading code)-------------------------------------------------- 
    
    static Class resourceBundleClass = null;
    
    /** 
     * Gets the class loader of the class that called getBundle.
     * If that class has no class loader, the system class loader is returned.
     */
    private static ClassLoader getLoader() {
        // Used only to reach the protected getClassContext; it is never installed as the security
        // manager.
        DummySM myDummySM = new DummySM();
        
        Class[] stack = myDummySM.context();
        
        Class c = stack[3]; // the class that called getBundle
        ClassLoader cl = (c == null ? null : c.getClassLoader());
        
        // A null loader is the bootstrap loader. Substituting the system loader means getLoader
        // never returns null, so the two-argument getBundle overloads always pass a real loader.
        if (cl == null){cl = ClassLoader.getSystemClassLoader();}
        return cl;
    }
    
    /**
     * Runs on the timer thread.
     */
    public static class CleanUpTask extends TimerTask
    {
        public void run() 
        {
            cleanUpCache();
        }
    }
    
    /**
     * Converts the checked exception to NoClassDefFoundError.
     */
    static Class classOrThrow(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
    
    private static class DummySM extends java.lang.SecurityManager
    {
        public Class[] context(){return getClassContext();}
    }

    /**
     * The stamp comes from m_AccessCounter; higher means used more recently.
     */
    private static class TimeStampedBundle
    {
        public ResourceBundle m_RB;
        public long m_lTimeStamp;
        
        public TimeStampedBundle(ResourceBundle p_RB, long p_lTS)
        {
            m_RB = p_RB;
            m_lTimeStamp = p_lTS;
        }
    }
    
    // Cache code
    private static final class ResourceCacheKey implements Cloneable {
        // These three are the actual keys for lookup in Map.
        private SoftReference loaderRef; // loader is held softly
        private String searchName;
        private Locale FallbackLocale;
        // cached hash code of the three keys above
        private int hashCodeCache;
        /**
         * Loaders are compared by identity through their soft references. Other types and null
         * fields make the result false.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            try {
                ResourceCacheKey otherEntry = (ResourceCacheKey)other;
                //quick check to see if they are not equal
                if (hashCodeCache != otherEntry.hashCodeCache) {
                    return false;
                }
                //are search names the same?
                if (!searchName.equals(otherEntry.searchName)) {
                    return false;
                }
                //are FallbackLocale the same?
                if (FallbackLocale == null) {
                    if (otherEntry.FallbackLocale != null) {
                        return false;
                    }
                } else {
                    if (!FallbackLocale.equals(otherEntry.FallbackLocale)) {
                        return false;
                    }
                }
                //are refs (both non-null) or (both null)?
                if (loaderRef == null) {
                    return otherEntry.loaderRef == null;
                } else {
                    return (otherEntry.loaderRef != null) && (loaderRef.get() == otherEntry.loaderRef.get());
                }
                
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        /**
         * Cached when the key is set: name hash XOR locale hash XOR loader hash.
         */
        public int hashCode() {
            return hashCodeCache;
        }
        
        /**
         * Shallow copy. setKeyValues always assigns a new SoftReference, so a clone is not
         * affected by later changes to the shared key.
         */
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }
        
        public void setKeyValues(ClassLoader loader, String searchName, Locale FallbackLocale) { 
            this.searchName = searchName;
            hashCodeCache = searchName.hashCode();
            this.FallbackLocale = FallbackLocale;
            if (FallbackLocale != null) {
                hashCodeCache ^= FallbackLocale.hashCode();
            }
            if (loader == null) {
                loaderRef = null;
            } else {
                // Held softly, so a cache key alone does not keep the loader reachable.
                loaderRef = new SoftReference(loader);
                hashCodeCache ^= loader.hashCode();
            }
        }
        /**
         * Drops the loader reference and the name.
         */
        public void clear() {
            setKeyValues(null, "", null);
        }
    }
}
