package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/** The callbacks a ProgressOutputStream reports upload progress to, and the handler they run on (null: the writing thread). */
public class ProgressConfig {
    /**
     * Entries are added to this same list, which getEntries returns itself.
     */
    public final List<ProgressEntry> entries = new ArrayList<>();
    public Handler handler;

    public List<ProgressEntry> getEntries() {
        return entries;
    }

    public Handler getHandler() {
        return handler;
    }

    /** One entry of the config; only ProgressCallback entries are told of progress. */
    public interface ProgressEntry {
    }

    public interface ProgressCallback extends ProgressEntry {
        void onProgress(ProgressConfig config, long current, long max);
    }
}
