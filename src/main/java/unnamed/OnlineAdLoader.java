package unnamed;

import android.content.Context;

/** The "online" source: the own server's ads, loaded and handed out as DownloadLoader does. */
public class OnlineAdLoader extends DownloadLoader {
    /**
     * Only the slot and timeout reach DownloadLoader's constructor along with the context.
     */
    public OnlineAdLoader(Context context, int slotId, long timeout, int count) {
        super(context, slotId, timeout);
    }
}
