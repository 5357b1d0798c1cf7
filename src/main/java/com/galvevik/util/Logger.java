package com.galvevik.util;

/**
 * Log output is switched off; all methods do nothing.
 */
public class Logger
{
  /**
   * All log calls do nothing, but the message strings are still built by callers.
   */
  public static void verbose(String tag, String message)
  {
  }

  public static void info(String tag, String message)
  {
  }

  public static void warning(String tag, String message)
  {
  }

  public static void debug(String tag, String message)
  {
  }

  public static void error(String tag, String message)
  {
  }
}
