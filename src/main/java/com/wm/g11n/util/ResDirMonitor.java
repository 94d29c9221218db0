package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * watches resource directories: each one is polled at its own interval, and when anything in
 * its tree was added, removed or changed, the loader re-indexes the directory
 */

public class ResDirMonitor
{
    private static ResDirMonitor    m_Instance  = null;

    private Timer                   m_Timer     = new Timer("ResDirMonitor", true);
    private Map                     m_Listeners = new HashMap();   // directory -> DirTask

    public static synchronized ResDirMonitor getInstance()
    {
        if (m_Instance == null) {m_Instance = new ResDirMonitor();}
        return m_Instance;
    }

    // p_lInterval in milliseconds; a directory already watched gets the new interval
    public synchronized void addDirChangeListener(String p_sDirectory, long p_lInterval)
    {
        removeDirChangeListener(p_sDirectory);
        DirTask myTask = new DirTask(p_sDirectory);
        m_Listeners.put(p_sDirectory, myTask);
        m_Timer.schedule(myTask, p_lInterval, p_lInterval);
    }

    public synchronized void removeDirChangeListener(String p_sDirectory)
    {
        DirTask myTask = (DirTask) m_Listeners.remove(p_sDirectory);
        if (myTask != null) {myTask.cancel();}
    }

    // fingerprint of a directory tree from the names, sizes and modification times below it
    static long stamp(File p_File)
    {
        long lStamp = p_File.getName().hashCode() * 31L + p_File.length() * 17L + p_File.lastModified();
        String[] saContent = p_File.list();
        if (saContent != null) {
            Arrays.sort(saContent);
            for (int i = 0; i < saContent.length; i++) {
                lStamp = lStamp * 31L + stamp(new File(p_File, saContent[i]));
            }
        }
        return lStamp;
    }

    private static class DirTask extends TimerTask
    {
        private String  m_sDirectory;
        private long    m_lStamp;

        DirTask(String p_sDirectory)
        {
            m_sDirectory = p_sDirectory;
            m_lStamp = stamp(new File(p_sDirectory));
        }

        public void run()
        {
            long lStamp = stamp(new File(m_sDirectory));
            if (lStamp == m_lStamp) {return;}
            m_lStamp = lStamp;
            DEBUG.println("ResDirMonitor: changed " + m_sDirectory);
            wmResourceBundleLoader.reindexDirectory(m_sDirectory);
        }
    }
}
