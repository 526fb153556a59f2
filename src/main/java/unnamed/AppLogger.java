/*
 * Declares a named logging contract with trace, debug and info levels, each taking a plain
 * message, one or two format arguments, or a message with a throwable; trace also accepts varargs,
 * and warn takes only a single-argument format.
 */
package unnamed;

public interface AppLogger {
    String getName();

    void trace(String message);

    void trace(String format, Object arg);

    void trace(String format, Object arg1, Object arg2);

    void trace(String format, Object... args);

    void trace(String message, Throwable throwable);

    void debug(String message);

    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String message, Throwable throwable);

    void info(String message);

    void info(String format, Object arg);

    void info(String format, Object arg1, Object arg2);

    void info(String message, Throwable throwable);

    void warn(String format, Object arg);
}
