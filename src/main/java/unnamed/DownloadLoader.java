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
  public final List<Data> dataList = Collections.synchronizedList(new LinkedList<>());

  // Message 3 reports a timeout when no result arrived within the interval.
  public Handler timeoutHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public final void handleMessage(Message message)
    {
      if ((message.what == 3) && (DownloadLoader.this.listener != null))
        DownloadLoader.this.listener.onTimeout("download", DownloadLoader.this.autoRetry);
    }
  };

  public ResultCallback<Model> resultCallback = new ResultCallback<Model>()
  {
    @Override
    public final void onResult(int code, Model model)
    {
      // Any result clears waiting so the next requestAds call may send a new request.
      DownloadLoader.this.waiting = false;
      if ((code == 200) && (model != null)) {
        // Only a successful result cancels the pending timeout; on failure message 3 may still
        // fire later.
        DownloadLoader.this.timeoutHandler.removeMessages(3);
        if (DownloadLoader.this.listener != null)
          DownloadLoader.this.listener.onSuccess("download", DownloadLoader.this.autoRetry);
      }
      else if (DownloadLoader.this.listener != null) {
        DownloadLoader.this.listener.onFailure("download", DownloadLoader.this.autoRetry);
      }
    }

    @Override
    public final void onMessage(int code, String message)
    {
      DownloadLoader.this.failed = true;
      DownloadLoader.this.waiting = false;
      if (DownloadLoader.this.listener != null)
        DownloadLoader.this.listener.onFailure("download", DownloadLoader.this.autoRetry);
    }

    @Override
    public final void onComplete()
    {
      // Completion sets waiting again, which blocks requestAds until another result or message
      // arrives.
      DownloadLoader.this.waiting = true;
      DownloadLoader.this.complete = true;
    }
  };

  public DownloadLoader(Context context, int group, long interval)
  {
    super(context, group, interval);
  }

  @Override
  public final void updateInterval(int value)
  {
    // The argument is ignored; the interval always comes from the stored preference for this
    // group.
    this.interval = PrefsManager.getInstance(this.context).getDawn(this.group);
  }

  @Override
  public final int getValidCount()
  {
    synchronized (this.dataList)
    {
      Iterator<Data> iterator = this.dataList.iterator();
      int count = 0;
      while (iterator.hasNext())
      {
        Data data = iterator.next();
        // Invalid entries and those whose package is already installed are removed while counting.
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
  public final void clearData()
  {
    synchronized (this.dataList)
    {
      this.dataList.clear();
    }
  }

  @Override
  public final void requestAds()
  {
    // Order matters: nothing is requested offline, while valid data remains, or while a request is
    // pending.
    if (!AdUtils.isNetworkAvailable(this.context)) return;

    int count = getValidCount();
    if (count > 0)
      return;
    if (this.waiting)
      return;
    // The timeout is armed before the request so a result that never comes still produces
    // onTimeout.
    Message message = this.timeoutHandler.obtainMessage();
    message.what = 3;
    this.timeoutHandler.sendMessageDelayed(message, this.interval);
    ClickRecorder.getInstance(this.context).request(this.group, this.resultCallback);
  }

  @Override
  public final Object getAd() { return nextNative(); }

  public final Native nextNative() {
    Data data = null;
    synchronized (this.dataList)
    {
      while (this.dataList.size() > 0)
      {
        data = this.dataList.remove(0);
        if ((data == null) || (!data.isValid()) || (AdUtils.isPackageInstalled(this.context, data.packageName)))
          continue;
        break;
      }
    }

    // Taking an item may trigger a refill when refresh is enabled.
    if (PrefsManager.getInstance(this.context).isRefresh())
      requestAds();
    StatsReporter2.reportDlGroup(this.context, data == null ? "FAIL" : "OK", this.group);
    return data != null ? new NativeAdWrapper2(this.context, data, this.type) : null;
  }
}
