/*
 * Offers d, e, i and w logging calls, each with and without a tag, but every body is empty, so no
 * call produces output. The caller still evaluates the arguments before each call.
 */
package com.velbelia.application;

/**
 * Wrapper class for logging under Android; output is disabled
 */
public class Log 
{
    private static final String APPLICATION_TAG = "PlayJin";
    
    public static void d(String log)
    {
    }

    public static void d(String tag, String log)
    {
    }

    public static void e(String log)
    {
    }
    
    public static void e(String tag, String log)
    {
    }

    public static void i(String log)
    {
    }

    public static void i(String tag, String log)
    {
    }

    public static void w(String log)
    {
    }

    public static void w(String tag, String log)
    {
    }
}
