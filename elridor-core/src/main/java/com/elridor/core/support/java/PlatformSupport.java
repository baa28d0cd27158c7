package com.elridor.core.support.java;

/**
 * Provide some common functions about the platform the program runs on.
 */
public class PlatformSupport
{

    /**
     * @return true if the operating system is Windows.
     */
    public static boolean isWindows()
    {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
