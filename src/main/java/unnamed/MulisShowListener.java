/*
 * Sends EventBus messages on to the group's listener. "com.mulis.show" reports a display. Any
 * other message reports a dismissal and unregisters this listener, so it reports at most one
 * dismissal. It always returns false.
 */
package unnamed;

public final class MulisShowListener implements EventBus.MessageListener {
    public final MulisAdGroup loader;

    public MulisShowListener(MulisAdGroup loader) {
        this.loader = loader;
    }

    @Override
    public boolean onMessage(String msg) {
        if (msg.equals("com.mulis.show")) {
            if (loader.adListener != null) loader.adListener.onAdDisplayed();
        } else {
            if (loader.adListener != null) loader.adListener.onAdDismissed();
            EventBus.instance.unregister(this);
        }
        return false;
    }
}
