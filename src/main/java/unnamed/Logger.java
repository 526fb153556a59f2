/*
 * Static logging front end. Each call checks the switches, formats the message with its args,
 * appends any exception's stack trace and passes the result to the installed Printer under
 * LogTags.TAG. printer starts null, so nothing is printed until setPrinter installs one, such as
 * DefaultPrinter.
 */
package unnamed;

import android.util.Log;

public final class Logger
{
  // members
  public static volatile boolean loggingEnabled = true;
  /**
   * Starts false, so debug() prints nothing until setDebugEnabled(true).
   */
  public static volatile boolean debugEnabled;
  public static volatile Printer printer;

  /** Where the log lines go. */
  public interface Printer
  {
    void println(int priority, String tag, String message);
  }

  /** Prints to logcat. */
  public static class DefaultPrinter implements Printer
  {
    public void println(int priority, String tag, String message)
    {
      Log.println(priority, tag, message);
    }
  }

  public static void setPrinter(Printer p)
  {
    printer = p;
  }

  public static void info(String message, Object... args)
  {
    println(Log.INFO, null, message, args);
  }

  public static void logWarning(String message, Object... args)
  {
    println(Log.WARN, null, message, args);
  }

  public static void logError(String message, Object... args)
  {
    println(Log.ERROR, null, message, args);
  }

  public static void logException(Throwable exception)
  {
    // The null message is replaced by the exception's own message in println.
    println(Log.ERROR, exception, null);
  }

  public static void debug(String message, Object... args)
  {
    if(debugEnabled)
    {
      println(Log.DEBUG, null, message, args);
    }
  }

  public static void setDebugEnabled(boolean enabled)
  {
    debugEnabled = enabled;
  }

  public static void println(int priority, Throwable exception, String message, Object... args)
  {
    if(!loggingEnabled)
    {
      return;
    }

    // Formatting happens only with args, so a message containing "%" and no args passes through
    // unchanged.
    if(args.length > 0) message = String.format(message, args);

    if(null != exception)
    {
      if(null == message)
      {
        message = exception.getMessage();
      }
      // Example: the message "boom" becomes "boom", a newline, then the full stack trace text.
      message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(exception));
    }

    if(null != printer) printer.println(priority, LogTags.TAG, message);
  }

}
