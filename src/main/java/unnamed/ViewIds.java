package unnamed;

import com.prilarel.ski.R;

/** The view ids of the AppLovin mediation debugger screen. */
public final class ViewIds {
    public static final int listView = R.id.listView;

    /**
     * No instances; the class only holds ids.
     */
    private ViewIds() {
    }
}
