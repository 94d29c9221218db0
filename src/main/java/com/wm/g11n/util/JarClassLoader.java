package com.wm.g11n.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/*
 * loads resource bundle classes from a jar or zip file found in a resource directory
 * (entries are stored by package path, e.g. "my/pkg/Msgs_de.class")
 */

public class JarClassLoader extends URLClassLoader
{
    public JarClassLoader(String p_sJarPath)
    {
        super(new URL[0], JarClassLoader.class.getClassLoader());
        try {
            addURL(new File(p_sJarPath).toURI().toURL());
        } catch (MalformedURLException e) {
            // no URL: every class not known to the parent is then not found
        }
    }

    // public, so that the loader can load and resolve a bundle class by name
    public Class loadClass(String p_sClassName, boolean p_bResolve) throws ClassNotFoundException
    {
        return super.loadClass(p_sClassName, p_bResolve);
    }
}
