package unnamed;

import com.prilarel.ski.R;

/** The layout resources of the AppLovin mediation debugger screen. */
public final class LayoutIds {
    public static final int mediation_debugger_activity = R.layout.mediation_debugger_activity;

    /**
     * Holds constants only; the private constructor blocks instances.
     */
    private LayoutIds() {
    }
}
