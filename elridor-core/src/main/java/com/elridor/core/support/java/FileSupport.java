package com.elridor.core.support.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide some common File and stream handling functions.
 */
public class FileSupport
{

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Read the whole stream as text and close it.
     *
     * @param inputStream
     * @param charset The charset to decode with; null means UTF-8.
     * @return String
     * @throws IOException
     */
    public static String readStreamAsString(InputStream inputStream, Charset charset) throws IOException
    {
        try (InputStream in = inputStream)
        {
            return new String(in.readAllBytes(), charset == null ? UTF8 : charset);
        }
    }

    /**
     * Resolve a path against a base folder; an absolute path is returned as is.
     *
     * @param basePath
     * @param path
     * @return String or null if path is null.
     */
    public static String getAbsolutePath(String basePath, String path)
    {
        if (path == null)
        {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute() && basePath != null)
        {
            file = new File(basePath, path);
        }
        return file.getAbsolutePath();
    }

    /**
     * Find all files below the folder, sub-folders included, whose name ends with the extension.
     *
     * @param folder
     * @param extension e.g. ".jar"
     * @return List, empty if the folder does not exist.
     */
    public static List<File> findAllFilesWithExtension(File folder, String extension)
    {
        List<File> found = new ArrayList<File>();
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null)
        {
            return found;
        }
        for (File child : children)
        {
            if (child.isDirectory())
            {
                found.addAll(findAllFilesWithExtension(child, extension));
            }
            else if (child.getName().endsWith(extension))
            {
                found.add(child);
            }
        }
        return found;
    }
}
