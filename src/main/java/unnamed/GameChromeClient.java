package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.prilarel.minigame.MainActivity;

/**
 * The game page's chrome client: set on the activity's web view when made (beside X5WebView's own
 * WebViewClient, which it leaves in place), it logs the page's console.
 */
public class GameChromeClient extends WebChromeClient {
    public GameChromeClient(MainActivity activity) {
        // Constructing the client is what installs it, so the activity's webView must already
        // exist.
        activity.webView.setWebChromeClient(this);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        AppLog.log("console %s: %s (%s:%d)", message.messageLevel(), message.message(), message.sourceId(), message.lineNumber());
        // Returning true marks the message handled, so WebView does not log it again.
        return true;
    }
}
