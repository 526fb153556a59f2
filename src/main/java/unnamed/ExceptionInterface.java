/*
 * Wraps a deque of SentryException entries as a Sentry event interface named
 * sentry.interfaces.Exception. The Throwable constructor builds the deque with
 * SentryException.extractExceptionQueue and passes it to the deque constructor, which stores it as
 * given.
 */
package unnamed;

import java.util.Deque;

import io.sentry.event.interfaces.SentryException;
import io.sentry.event.interfaces.SentryInterface;

/**
 * Equality and hash depend only on the SentryException deque.
 */
public class ExceptionInterface implements SentryInterface {
    public final Deque<SentryException> exceptions;

    public ExceptionInterface(Throwable throwable) {
        this(SentryException.extractExceptionQueue(throwable));
    }

    public Deque<SentryException> getExceptions() {
        return this.exceptions;
    }

    public String getInterfaceName() {
        return "sentry.interfaces.Exception";
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals an instance
     * of this class.
     */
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

    public ExceptionInterface(Deque<SentryException> exceptions) {
        this.exceptions = exceptions;
    }
}
