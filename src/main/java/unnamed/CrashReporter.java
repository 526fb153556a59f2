package unnamed;

import java.net.URI;

import io.sentry.Sentry;

/**
 * Crash reporting: hands the DSN to the Sentry client, whose handler sends every uncaught exception
 * as an event to the DSN's server.
 */
public class CrashReporter {
    /** When set, the server the events go to in place of the DSN's scheme and host. */
    public static String serverUrl;

    public static void init(String dsn, CrashReportClientFactory factory) {
        if (serverUrl != null) {
            URI uri = URI.create(dsn);
            URI server = URI.create(serverUrl);
            dsn = server.getScheme() + "://" + uri.getUserInfo() + "@" + server.getAuthority() + uri.getPath();
        }
        Sentry.init(dsn, factory);
    }
}
