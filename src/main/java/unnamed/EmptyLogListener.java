/*
 * Receives IronSource SDK log lines and discards them; the loader passed to the constructor is not
 * kept.
 */
package unnamed;

import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;

public final class EmptyLogListener implements LogListener {

    public EmptyLogListener(IronSourceInterstitialLoader loader) {
    }

    @Override
    public final void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel) {
    }
}
