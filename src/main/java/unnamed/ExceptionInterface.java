package unnamed;

import java.util.Deque;

/**
 * Equality and hash depend only on the ExceptionData deque.
 */
public class ExceptionInterface implements SentryInterface {
    public final Deque<ExceptionData> exceptions;

    public ExceptionInterface(Throwable throwable) {
        this(ExceptionData.fromThrowable(throwable));
    }

    public Deque<ExceptionData> getExceptions() {
        return this.exceptions;
    }

    public String f() {
        return "sentry.interfaces.Exception";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && ExceptionInterface.class == other.getClass()) {
            ExceptionInterface that = (ExceptionInterface)other;
            return this.exceptions.equals(that.exceptions);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.exceptions.hashCode();
    }

    public String toString() {
        return "ExceptionInterface{exceptions=" + this.exceptions + '}';
    }

    public ExceptionInterface(Deque<ExceptionData> exceptions) {
        this.exceptions = exceptions;
    }
}
