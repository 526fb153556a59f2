package unnamed;

import android.content.Context;

/** The "dlh" source: the own server's ads, loaded and handed out as DownloadLoader does. */
public class DlhAdLoader extends DownloadLoader {
    /**
     * Behaves exactly as DownloadLoader; only the class differs.
     */
    public DlhAdLoader(Context context, int slotId, long timeout) {
        super(context, slotId, timeout);
    }
}
