/*
 * Fetches a slot's ads from AdServerClient. The result callback appends the returned Data to a
 * shared list and sets the loading, failed and done flags. size first drops entries that are
 * invalid or whose package is installed. pop then wraps up to maxCount of the remaining entries in
 * DownloadNativeAd and removes them from the list.
 */
package unnamed;

import android.content.Context;

import com.prilatra.entity.Data;
import com.prilatra.entity.Model;
import com.prilatra.entity.strategy.Native;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** The "download" source of a native list: the own server's ads of a placement, handed out as one list. */
public class DownloadListLoader extends ListLoader<List<Native>> {
    /**
     * Synchronized because the server callback adds to this list while size and pop walk it; loops
     * over it also lock on the list itself.
     */
    public final List<Data> dataList = Collections.synchronizedList(new LinkedList<Data>());
    /** The most ads one list holds. */
    public int maxCount;

    public ResultCallback<Model> resultCallback = new ResultCallback<Model>() {
        @Override
        public void onResult(int code, Model model) {
            // Ads are appended to any already held; a non-200 code or null model adds nothing.
            if (code == 200 && model != null) {
                dataList.addAll(model.dataList);
            }
            // Failure is judged after pruning, so a response whose ads are all invalid or already
            // installed counts as failed.
            failed = size() == 0;
            loading = false;
            done = true;
        }

        @Override
        public void onMessage(int code, String message) {
            // Any message marks the load as failed, but ads still held from earlier loads stay in
            // the list.
            failed = true;
            loading = false;
            done = true;
        }

        @Override
        public void onComplete() {
        }
    };

    public DownloadListLoader(Context context, int slotId, long timeout, int maxCount, byte marker) {
        super(context, slotId, timeout);
        this.maxCount = maxCount;
    }

    @Override
    public void load() {
        // No request is made while one is in flight or offline; no callback fires then, and the
        // flags stay as they were.
        if (loading || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        loading = requested = true;
        failed = false;
        AdServerClient.getInstance(context).request(slotId, resultCallback);
    }

    @Override
    public void setPriority(int count) {
        // Here the priority count is the cap on how many ads one pop hands out.
        maxCount = count;
    }

    /** Drops the ads that are invalid or whose app is installed, and counts the rest. */
    @Override
    public int size() {
        // The explicit lock is needed because a synchronized list's iterator is not itself
        // synchronized.
        synchronized (dataList) {
            Iterator<Data> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                Data data = iterator.next();
                if (data == null || !data.isValid() || AdUtils.isPackageInstalled(context, data.packageName)) {
                    iterator.remove();
                }
            }
            return dataList.size();
        }
    }

    @Override
    public void clear() {
        dataList.clear();
    }

    @Override
    public List<Native> pop() {
        List<Native> natives = new ArrayList<Native>();
        // Prunes first so only valid, not-installed ads get wrapped; e.g. with 5 entries left and
        // maxCount 3, pop returns 3 natives and leaves 2 for the next call.
        size();
        synchronized (dataList) {
            while (!dataList.isEmpty() && natives.size() < maxCount) {
                natives.add(new DownloadNativeAd(context, dataList.remove(0), callback));
            }
        }
        return natives;
    }
}
