/*
 * Loads list-style native ads from a "download" loader and, when a Facebook id is configured for
 * the pid, a "facebook" loader, choosing between them in a stored priority order. The constructor
 * builds the loaders, sums their timeouts into one deadline and starts a background HandlerThread.
 * load() checks the network and the pull-frequency limit, resets the loaders and posts message
 * 100. That message runs a polling loop on the request thread until some source yields ads, a lone
 * loader fails, the deadline passes or destroy() is called. Results go through callback, which
 * hands them to the listener on the main thread.
 */
package com.prilatra.list;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdConfigManager;
import unnamed.AdUtils;
import unnamed.DownloadListLoader;
import unnamed.FacebookNativeLoader;
import unnamed.ListLoader;
import unnamed.PrefsStore;

/**
 * 在列表中使用广告的管理类
 */
public class FiNativeManager implements Handler.Callback {
  public static final String TAG = FiNativeManager.class.getSimpleName();

  public static ListArrivalListener EMPTY_LISTENER = new ListArrivalListener() {
    @Override public void onLoaded(List<Native> natives) {

    }

    @Override public void onError(SfError reason) {

    }
  };
  public Context context;
  public int pid;
  public Handler requestHandler;
  public Handler mainHandler;
  public HandlerThread requestThread;
  /**
   * Overall deadline in ms for one polling loop, measured from when the loop starts; it is the sum
   * of the timeouts of the loaders actually created.
   */
  public long timeout;
  public ListArrivalListener listener;
  /**
   * Registered on every loader and also called by the polling loop; it reads the listener at call
   * time and calls it directly when the current thread is named "main", otherwise it posts the
   * call to the main looper.
   */
  public ListArrivalListener callback = new ListArrivalListener() {
    @Override public void onError(final SfError reason) {
      final ListArrivalListener listener = FiNativeManager.this.listener;
      if ("main".equals(Thread.currentThread().getName())) {
        if (listener != null) {
          listener.onError(reason);
        }
        return;
      }
      mainHandler.post(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onError(reason);
          }
        }
      });
    }

    @Override public void onLoaded(final List<Native> natives) {

      final ListArrivalListener listener = FiNativeManager.this.listener;
      if ("main".equals(Thread.currentThread().getName())) {
        if (listener != null) {
          listener.onLoaded(natives);
        }
        return;
      }
      mainHandler.post(new Runnable() {
        @Override public void run() {
          if (listener != null) {
            listener.onLoaded(natives);
          }
        }
      });
    }
  };

  /**
   * Volatile because destroy() writes it from the caller's thread while the loop reads it on the
   * request thread.
   */
  public volatile boolean destroyed;

  /**
   * 广告请求资源优先级
   */
  public String[] sourceOrder;
  public boolean hasFacebook = false;
  /**
   * Set by load() only when the Facebook loader is already ready; it turns on the wait-window
   * gating in the polling loop.
   */
  public boolean facebookFirst;

  /**
   * Keys are the same strings as the sourceOrder entries; the loop skips any source with no entry
   * here.
   */
  public ConcurrentHashMap<String, ListLoader<List<Native>>> requestMap =
      new ConcurrentHashMap<>();

  public FiNativeManager(Context context, int pid, int width) {
    this.context = context;
    this.pid = pid;
    hasFacebook = !TextUtils.isEmpty(AdConfigManager.getInstance(context).getFbIdString(pid));
    sourceOrder = PrefsStore.getInstance(context)
        .getPriorityArray(this.pid, "facebook#download");
    int fbTimeout = PrefsStore.getInstance(context).getFilbert(this.pid);
    int downloadTimeout = PrefsStore.getInstance(context).getDawn(this.pid);
    // timeout starts at 0, so e.g. a download timeout of 3000 plus a Facebook timeout of 5000
    // gives an 8000 ms deadline.
    this.timeout += downloadTimeout;

    ListLoader<List<Native>> downloadRequest =
        new DownloadListLoader(context, this.pid, downloadTimeout, width, (byte) 0);

    requestMap.put("download", downloadRequest);

    downloadRequest.registerListener(callback);

    if (hasFacebook) {
      ListLoader<List<Native>> fbRequest =
          new FacebookNativeLoader(context, this.pid, fbTimeout, width);
      requestMap.put("facebook", fbRequest);
      fbRequest.registerListener(callback);
      this.timeout += fbTimeout;
    } else {
      int position = indexOf(sourceOrder, "facebook");
      if (position >= 0) {
        // Removes "facebook" from the order so the loop never looks for it, e.g. [facebook,
        // download] with position 0 becomes [download].
        String[] dest = new String[sourceOrder.length - 1];
        System.arraycopy(sourceOrder, 0, dest, 0, position);
        System.arraycopy(sourceOrder, position + 1, dest, position, dest.length - position);
        sourceOrder = dest;
      }
    }

    requestThread = new HandlerThread("sfRequest", Process.THREAD_PRIORITY_BACKGROUND);
    requestThread.start();
    // With this class as callback, handleMessage runs on the background thread, while mainHandler
    // is used only to post results back.
    requestHandler = new Handler(requestThread.getLooper(), this);
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public static int indexOf(String[] array, String value) {
    for (int i = 0, size = array.length; i < size; i++) {
      if (array[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Replacing the callback with the no-op listener drops results from a loop that is still
   * running; the destroyed flag stops that loop on its next check, and the request thread then
   * quits.
   */
  public void destroy() {
    destroyed = true;
    callback = EMPTY_LISTENER;
    requestHandler.removeMessages(100);
    mainHandler.removeCallbacksAndMessages(null);
    requestThread.quit();
  }

  @Override public boolean handleMessage(Message msg) {
    switch (msg.what) {

      case 100:
        // Drops queued duplicate start messages, so repeated load() calls don't run the loop again
        // back to back.
        requestHandler.removeMessages(100);
        boolean loaded = false;
        long start = SystemClock.elapsedRealtime();
        while (!loaded && !destroyed) {
          for (String s : sourceOrder) {
            if (destroyed) {
              break;
            }
            // Each source check sleeps 10 ms, which keeps the loop from spinning while the loaders
            // work.
            SystemClock.sleep(10);
            long spend = SystemClock.elapsedRealtime() - start;
            if (spend > timeout) {
              loaded = true;
              callback.onError(SfError.TIME_OUT_ZC_ERROR);
              break;
            }
            if (requestMap.containsKey(s) && requestMap.get(s) != null) {
              ListLoader<List<Native>> request = requestMap.get(s);
              if (request.failed) {
                // A failed loader is skipped whenever more than one loader was created, even if
                // all of them failed, so in that case only the deadline ends the loop.
                if (requestMap.keySet().size() > 1) {
                  continue;
                }
                loaded = true;
                callback.onError(SfError.TIME_OUT_ZC_ERROR);
                break;
              }

              "facebook".equals(s);
              // An empty loader is started if it is idle and not yet done, then the loop moves on
              // and checks it again on a later pass.
              if (request.size() <= 0) {
                if (!request.loading && !request.done) {
                  request.load();
                }
                continue;
              }

              if (facebookFirst) {
                if (!facebookFirst) {
                  continue;
                } else {
                  // Ads from a source are used only within its window [timeouts of earlier
                  // sources, plus the timeouts of this and later sources]; e.g. order [facebook,
                  // download] at 5000/3000 gives download 5000..8000, but a failed facebook makes
                  // download use facebook's 0..8000.
                  long[] waitTimes = getWaitTimes(s);
                  int firstIndex = indexOf(sourceOrder, s);
                  int failedSourceIndex = -1;
                  // Walks back from this source to the earliest failed earlier source so its wait
                  // window is used instead; e.g. order [a,b,c] with a failed and checking c gives
                  // failedSourceIndex 0.
                  for (int i = firstIndex - 1; i >= 0; i--) {
                    if (hasRequest(sourceOrder[i])
                        && requestMap.get(sourceOrder[i]).failed) {
                      if (firstIndex - i > 1) {
                        failedSourceIndex = i == 0 ? 0 : i - 1;
                      } else {
                        failedSourceIndex = i;
                      }
                    }
                  }
                  if (failedSourceIndex != -1) {
                    waitTimes = getWaitTimes(sourceOrder[failedSourceIndex]);
                  }

                  if (!(spend >= waitTimes[0] && spend <= waitTimes[0] + waitTimes[1])) {
                    continue;
                  }
                }
              }

              // An empty pop keeps the loop polling rather than ending it.
              List<Native> ads = request.pop();
              if (ads.size() > 0) {
                loaded = true;
                callback.onLoaded(ads);
                break;
              }
            }
          }
        }
        break;
      default:
        break;
    }
    // Returning false lets the plain Handler's own handleMessage run as well, which has no effect
    // here.
    return false;
  }

  private boolean hasRequest(String source) {
    return requestMap.containsKey(source) && requestMap.get(source) != null;
  }

  /**
   * Errors from the network and frequency checks go out through callback at once, and the attempt
   * is recorded only after both checks pass.
   */
  public void load() {
    Context context = this.context;
    if (!AdUtils.isNetworkAvailable(context)) {
      callback.onError(SfError.NETWORK_ZC_ERROR);
      return;
    }
    if (!PrefsStore.getInstance(context)
        .isPullAllowed("sfs_apsf_frequently_times")) {
      callback.onError(SfError.LOAD_TOO_FREQUENTLY);
      return;
    }
    PrefsStore.getInstance(context)
        .recordAttempt("sfs_apsf_frequently_times");

    for (String s : sourceOrder) {
      if (hasRequest(s)) {
        requestMap.get(s).clear();
      }
    }
    // Clears the stop flag that an earlier destroy() may have set, so the new loop is not skipped.
    destroyed = false;
    ListLoader<List<Native>> fbRequest =
        requestMap.get("facebook");
    // The short-circuit keeps fbRequest, which is null when no Facebook loader exists, from being
    // read.
    facebookFirst = hasFacebook && fbRequest.ready;
    for (String s : sourceOrder) {
      if (hasRequest(s)) {
        requestMap.get(s).failed = false;
        requestMap.get(s).done = false;
      }
    }
    requestHandler.sendEmptyMessage(100);
  }

  /**
   * 设置加载结果回调
   */
  public void setListener(ListArrivalListener listener) {
    this.listener = listener;
  }

  /**
   * 返回该源之前各源与该源及之后各源的超时时间之和
   */
  private long[] getWaitTimes(String source) {
    int pos = indexOf(sourceOrder, source);
    int n = sourceOrder.length;
    long[] res = new long[2];
    for (int i = 0; i < n; i++) {
      if (hasRequest(sourceOrder[i])) {
        if (i < pos) {
          res[0] += requestMap.get(sourceOrder[i]).timeout;
        } else {
          res[1] += requestMap.get(sourceOrder[i]).timeout;
        }
      }
    }
    return res;
  }
}
