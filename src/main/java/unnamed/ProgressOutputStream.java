/*
 * Counts bytes written through a wrapped stream and reports progress to the callbacks in a
 * ProgressConfig, both per request and in total. Each write forwards to the underlying stream,
 * then addBytes credits the RequestProgress chosen by setRequest. addBytes dispatches once
 * notifyStep bytes have accumulated since the last report, or once progressLimit is reached.
 * close() completes every request's progress and sends a final report. Callbacks run on the
 * config's Handler when one is set, otherwise inline on the writing thread.
 */
package unnamed;

import android.os.Handler;

import com.facebook.GraphRequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class ProgressOutputStream extends FilterOutputStream implements RequestProgressListener {
    public final ProgressConfig progressConfig;
    public long progressLimit;
    public final long notifyStep;
    public final Map<GraphRequest, RequestProgress> progressMap;
    public long bytesWritten;
    public long lastNotifiedBytes;
    public RequestProgress requestProgress;

    public ProgressOutputStream(OutputStream out, ProgressConfig progressConfig, Map<GraphRequest, RequestProgress> progressMap, long maxProgress) {
        super(out);
        this.progressConfig = progressConfig;
        this.progressMap = progressMap;
        this.progressLimit = maxProgress;
        this.notifyStep = SdkUtils.getNotifyStep();
    }

    @Override
    public void close() throws IOException {
        super.close();

        for(RequestProgress requestProgress : this.progressMap.values()) {
            requestProgress.onComplete();
        }

        this.dispatchProgress();
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.out.write(buffer);
        this.addBytes(buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // Writing the slice straight to out skips FilterOutputStream's byte-by-byte default and
        // counts the length once.
        this.out.write(buffer, offset, length);
        this.addBytes(length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.out.write(oneByte);
        this.addBytes(1L);
    }

    @Override
    public void setRequest(GraphRequest request) {
        // A null request, or one not in progressMap, leaves later bytes counted only in the total.
        this.requestProgress = request != null?this.progressMap.get(request):null;
    }

    public final void addBytes(long numBytes) {
        if(this.requestProgress != null) {
            this.requestProgress.addBytes(numBytes);
        }

        this.bytesWritten += numBytes;
        // Example: with notifyStep 100 and the last report at 0, writes reaching 60 and then 130
        // dispatch only at 130.
        if(this.bytesWritten >= this.lastNotifiedBytes + this.notifyStep || this.bytesWritten >= this.progressLimit) {
            this.dispatchProgress();
        }

    }

    public final void dispatchProgress() {
        // Reporting only on growth keeps close() and repeated limit hits from sending the same
        // count twice.
        if(this.bytesWritten > this.lastNotifiedBytes) {
            ProgressConfig progressConfig = this.progressConfig;
            Iterator<ProgressConfig.ProgressEntry> iterator = this.progressConfig.getEntries().iterator();

            while(iterator.hasNext()) {
                ProgressConfig.ProgressEntry entry = iterator.next();
                ProgressConfig.ProgressCallback callback = entry instanceof ProgressConfig.ProgressCallback?(ProgressConfig.ProgressCallback)entry:null;
                if(callback != null) {

                    Handler fromHandler= progressConfig.getHandler();

                    final ProgressConfig.ProgressCallback cb = callback;
                    if(fromHandler == null) {
                        callback.onProgress(this.progressConfig, this.bytesWritten, this.progressLimit);
                    } else {
                        fromHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The posted task reads bytesWritten and progressLimit when it
                                // runs, so it can report a later count than the one that triggered
                                // it.
                                cb.onProgress(progressConfig, bytesWritten, progressLimit);
                            }
                        });
                    }
                }
            }

            this.lastNotifiedBytes = this.bytesWritten;
        }

    }
}
