package com.elridor.core.support.java;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads version files: properties files with the keys "version" and "buildNumber".
 */
public class VersionSupport
{

    /**
     * Reads the version from the stream and closes it.
     *
     * @param inputStream
     * @return the version, or null if the stream can't be read or has no version.
     */
    public static ProvarVersion getProvarVersionFromFileStream(InputStream inputStream)
    {
        try (InputStream in = inputStream)
        {
            final Properties properties = new Properties();
            properties.load(in);
            final String version = StringSupport.nullIfEmpty(StringSupport.trim(properties.getProperty("version")));
            return version == null ? null : new ProvarVersion(version, StringSupport.trim(properties.getProperty("buildNumber")));
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * @param filePath
     * @return the version, or null if the file can't be read or has no version.
     */
    public static ProvarVersion getProvarVersionFromFile(String filePath)
    {
        try
        {
            return getProvarVersionFromFileStream(new FileInputStream(filePath));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * A version and the number of the build that made it.
     */
    public static class ProvarVersion
    {
        private final String version;
        private final String buildNumber;

        public ProvarVersion(String version, String buildNumber)
        {
            this.version = version;
            this.buildNumber = buildNumber;
        }

        public String getVersion()
        {
            return version;
        }

        public String getBuildNumber()
        {
            return buildNumber;
        }
    }
}
