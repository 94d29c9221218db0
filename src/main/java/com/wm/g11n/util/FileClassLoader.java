package com.wm.g11n.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/*
 * defines a resource bundle class from a class file found in a resource directory
 * classes it refers to are loaded through the loader of the g11n classes
 */

public class FileClassLoader extends ClassLoader
{
    public FileClassLoader()
    {
        super(FileClassLoader.class.getClassLoader());
    }

    public Class loadClass(String p_sClassName, String p_sClassFilePath) throws IOException
    {
        byte[] myBytes = Files.readAllBytes(Paths.get(p_sClassFilePath));
        return defineClass(p_sClassName, myBytes, 0, myBytes.length);
    }
}
