/*
 * Keeps a queue of download ad entries for one slot, fetched from the ad server and handed out one
 * at a time as native ads. load sends a request only when the network is up, no usable entry is
 * queued and no request is marked waiting. Before the request it arms a delayed main-thread
 * message so the provider hears of a timeout. resultCallback fills the queue, cancels that message
 * and reports loaded or failed. nextNative drops entries that are invalid or whose package is
 * already installed, may trigger a refill, and reports each pop as OK or FAIL.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilatra.entity.Data;
import com.prilatra.entity.Model;
import com.prilatra.entity.strategy.Native;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadLoader extends AdCacheEntry
{
  /**
   * The server callback appends to this list while size and nextNative prune it; iteration happens
   * inside a block synchronized on the list itself, as the synchronized wrapper requires.
   */
  public final List<Data> dataList = Collections.synchronizedList(new LinkedList<>());

  // Message 3 reports a timeout when no result arrived within the timeout.
  public Handler timeoutHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public final void handleMessage(Message message)
    {
      if ((message.what == 3) && (DownloadLoader.this.provider != null))
        DownloadLoader.this.provider.onTimeout("download", DownloadLoader.this.preload);
    }
  };

  public ResultCallback<Model> resultCallback = new ResultCallback<Model>()
  {
    @Override
    public final void onResult(int code, Model model)
    {
      // Any result clears waiting so the next load call may send a new request.
      DownloadLoader.this.waiting = false;
      if ((code == 200) && (model != null)) {
        // Appends rather than replaces, so entries left from earlier responses stay ahead of the
        // new ones.
        DownloadLoader.this.dataList.addAll(model.dataList);
        // Cancels the pending message 3 so a success is not followed by an onTimeout report.
        DownloadLoader.this.timeoutHandler.removeMessages(3);
        if (DownloadLoader.this.provider != null)
          DownloadLoader.this.provider.onLoaded("download", DownloadLoader.this.preload);
      }
      else if (DownloadLoader.this.provider != null) {
        DownloadLoader.this.provider.onFailed("download", DownloadLoader.this.preload);
      }
    }

    @Override
    public final void onMessage(int code, String message)
    {
      // A message, unlike a non-200 result, also sets failed.
      DownloadLoader.this.failed = true;
      DownloadLoader.this.waiting = false;
      if (DownloadLoader.this.provider != null)
        DownloadLoader.this.provider.onFailed("download", DownloadLoader.this.preload);
    }

    @Override
    public final void onComplete()
    {
      // Completion sets waiting again, which blocks load until another result or message
      // arrives.
      DownloadLoader.this.waiting = true;
      DownloadLoader.this.complete = true;
    }
  };

  public boolean waiting;
  public boolean complete;

  public DownloadLoader(Context context, int slotId, long timeout)
  {
    super(context, slotId, timeout);
  }

  @Override
  public final void setPriority(int value)
  {
    // The argument is ignored; the timeout always comes from the stored preference for this
    // slot.
    this.timeout = PrefsStore.getInstance(this.context).getDawn(this.slotId);
  }

  @Override
  public final int size()
  {
    synchronized (this.dataList)
    {
      Iterator<Data> iterator = this.dataList.iterator();
      int count = 0;
      while (iterator.hasNext())
      {
        Data data = iterator.next();
        // Counting also prunes: null, invalid or already-installed entries are removed for good,
        // so a later pop never sees them.
        if ((data == null) || (!data.isValid()) || (AdUtils.isPackageInstalled(this.context, data.packageName)))
          iterator.remove();
        else {
          count++;
        }
      }

      return count;
    }
  }

  @Override
  public final void clear()
  {
    synchronized (this.dataList)
    {
      this.dataList.clear();
    }
  }

  @Override
  public final void load()
  {
    if (!AdUtils.isNetworkAvailable(this.context)) return;

    // Any usable entry means no request; e.g. one valid and two installed entries give a count of
    // 1, and the two installed ones are removed.
    int count = size();
    if (count > 0)
      return;
    if (this.waiting)
      return;
    // The timeout is armed before the request, so even a fast result still finds message 3 queued
    // and can remove it.
    Message message = this.timeoutHandler.obtainMessage();
    message.what = 3;
    this.timeoutHandler.sendMessageDelayed(message, this.timeout);
    AdServerClient.getInstance(this.context).request(this.slotId, this.resultCallback);
  }

  @Override
  public final Object pop() { return nextNative(); }

  public final Native nextNative() {
    Data data = null;
    synchronized (this.dataList)
    {
      while (this.dataList.size() > 0)
      {
        // Takes from the head and discards unusable entries until a usable one turns up or the
        // list is empty.
        data = this.dataList.remove(0);
        if ((data == null) || (!data.isValid()) || (AdUtils.isPackageInstalled(this.context, data.packageName)))
        {
          data = null;
          continue;
        }
        break;
      }
    }

    // Runs after the synchronized block, so any request is issued without holding the list lock.
    if (PrefsStore.getInstance(this.context).isRefresh())
      load();
    BehaviorReporter.reportDlGroup(this.context, data == null ? "FAIL" : "OK", this.slotId);
    // Returns null when nothing usable was queued; the FAIL report has already been sent by then.
    return data != null ? new DownloadNativeAd(this.context, data, this.callback) : null;
  }
}
