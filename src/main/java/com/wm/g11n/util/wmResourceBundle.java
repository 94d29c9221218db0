package com.wm.g11n.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;

/*
 * wraps a loaded resource bundle (class or property file), so that the loader
 * can chain it to its parent and give it the locale taken from its name
 */

public class wmResourceBundle extends ResourceBundle
{
    private ResourceBundle  m_Bundle;
    private Locale          m_Locale    = new Locale("", "");

    public wmResourceBundle(ResourceBundle p_Bundle)
    {
        m_Bundle = p_Bundle;
    }

    // keys missing in the wrapped bundle give null, so ResourceBundle.getObject goes on to the parent
    protected Object handleGetObject(String p_sKey)
    {
        return m_Bundle.containsKey(p_sKey) ? m_Bundle.getObject(p_sKey) : null;
    }

    public Enumeration<String> getKeys()
    {
        HashSet<String> myKeys = new HashSet<String>(m_Bundle.keySet());
        if (parent != null) {myKeys.addAll(parent.keySet());}
        return Collections.enumeration(myKeys);
    }

    public Locale getLocale()
    {
        return m_Locale;
    }

    // true unless the parent slot holds the loader's not-found marker
    public boolean isParentFound(Object p_NotFound)
    {
        return parent != p_NotFound;
    }

    public boolean isParentNull()
    {
        return parent == null;
    }

    public void setParent_(ResourceBundle p_Parent)
    {
        setParent(p_Parent);
    }

    // the locale follows the base name in the bundle name, e.g. base "Msgs" with "Msgs_de_DE" gives
    // Locale("de","DE"), "Msgs_de__X" gives Locale("de","","X"); the base bundle gets the empty locale
    public void setLocale_(String p_sBaseName, String p_sBundleName)
    {
        if (p_sBundleName.length() <= p_sBaseName.length()) {m_Locale = new Locale("", ""); return;}
        String[] s = p_sBundleName.substring(p_sBaseName.length() + 1).split("_", 3);
        m_Locale = new Locale(s[0], (s.length > 1) ? s[1] : "", (s.length > 2) ? s[2] : "");
    }
}
