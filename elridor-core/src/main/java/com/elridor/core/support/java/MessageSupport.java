package com.elridor.core.support.java;

/**
 * Provide some common functions for turning exceptions into readable messages.
 */
public class MessageSupport
{

    /**
     * Return the class and message of the exception and of each of its causes, e.g.
     * "java.io.IOException: Closed, caused by: java.net.SocketException: Reset".
     *
     * @param throwable
     * @return String or null if throwable is null.
     */
    public static String getExceptionClassesAndMessages(Throwable throwable)
    {
        return describe(throwable, true);
    }

    /**
     * Return the messages of the exception and of each of its causes; the class name stands in
     * for a missing message.
     *
     * @param throwable
     * @return String or null if throwable is null.
     */
    public static String getExceptionMessages(Throwable throwable)
    {
        return describe(throwable, false);
    }

    private static String describe(Throwable throwable, boolean withClasses)
    {
        if (throwable == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Throwable t = throwable; t != null; t = (t.getCause() == t ? null : t.getCause()))
        {
            if (sb.length() > 0)
            {
                sb.append(", caused by: ");
            }
            if (withClasses || t.getMessage() == null)
            {
                sb.append(t.getClass().getName());
            }
            if (t.getMessage() != null)
            {
                sb.append(withClasses ? ": " : "").append(t.getMessage());
            }
        }
        return sb.toString();
    }
}
