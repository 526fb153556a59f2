package unnamed;

import android.content.Context;

import java.io.File;

import io.sentry.DefaultSentryClientFactory;
import io.sentry.buffer.Buffer;
import io.sentry.buffer.DiskBuffer;
import io.sentry.dsn.Dsn;

/**
 * Makes the crash reporter's Sentry client for the app: each event is first kept in the app's cache
 * folder, so one from a crash that ends the process is sent on the next start.
 */
public class CrashReportClientFactory extends DefaultSentryClientFactory {
    public final Context context;

    public CrashReportClientFactory(Context context) {
        // The application context, so the factory holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Buffer getBuffer(Dsn dsn) {
        // The buffer size stays the DSN's setting or the default; only the folder changes.
        return new DiskBuffer(new File(context.getCacheDir(), "sentry-buffered-events"), getBufferSize(dsn));
    }
}
