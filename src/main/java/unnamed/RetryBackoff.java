/*
 * Tracks exponential backoff after connection failures, with every state change guarded by the
 * object's monitor. backOff starts or doubles the wait, or uses the exception's recommended
 * lockdown time, caps the result at the maximum and stamps the failure time. isBackingOff compares
 * the elapsed clock time with that wait, and reset clears both.
 */
package unnamed;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.sentry.connection.ConnectionException;
import io.sentry.time.Clock;
import io.sentry.time.SystemClock;

public class RetryBackoff {
    public static final long DEFAULT_MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    public static final long DEFAULT_BASE_BACKOFF_MILLIS = TimeUnit.SECONDS.toMillis(1L);
    public final Clock clock;
    public long maxBackoffMillis;
    public long baseBackoffMillis;
    public long currentBackoffMillis;
    public Date lastFailureTime;

    public RetryBackoff() {
        this(new SystemClock());
    }

    public RetryBackoff(Clock clock) {
        this.maxBackoffMillis = DEFAULT_MAX_BACKOFF_MILLIS;
        this.baseBackoffMillis = DEFAULT_BASE_BACKOFF_MILLIS;
        this.currentBackoffMillis = 0L;
        this.lastFailureTime = null;
        this.clock = clock;
    }

    public synchronized boolean isBackingOff() {
        return this.lastFailureTime != null && this.clock.millis() - this.lastFailureTime.getTime() < this.currentBackoffMillis;
    }

    public synchronized void reset() {
        this.currentBackoffMillis = 0L;
        this.lastFailureTime = null;
    }

    public synchronized boolean backOff(ConnectionException exception) {
        // Returns false without changing the wait while an earlier backoff is still running.
        if (this.isBackingOff()) {
            return false;
        } else {
            if (exception != null && exception.getRecommendedLockdownTime() != null) {
                this.currentBackoffMillis = exception.getRecommendedLockdownTime();
            } else if (this.currentBackoffMillis != 0L) {
                // Doubling from the 1 s base gives 1, 2, 4 … 256 s; the next doubling, 512 s, is
                // capped to 300 s.
                this.currentBackoffMillis *= 2L;
            } else {
                this.currentBackoffMillis = this.baseBackoffMillis;
            }

            this.currentBackoffMillis = Math.min(this.maxBackoffMillis, this.currentBackoffMillis);
            this.lastFailureTime = this.clock.date();
            return true;
        }
    }
}
