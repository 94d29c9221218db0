package com.wm.g11n.ui;

/*
 * debug trace of the g11n classes
 * written to System.err only when the system property "g11n.debug" is "true"
 */

public class DEBUG
{
    private static final boolean m_bEnabled = Boolean.getBoolean("g11n.debug");

    public static void println(String p_sMessage)
    {
        if (m_bEnabled) {System.err.println("g11n: " + p_sMessage);}
    }
}
