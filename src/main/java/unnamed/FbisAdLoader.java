/*
 * load() works out how many ads the pool lacks under limit, stores that in pendingCount and posts
 * message 1029 to a handler on a shared background thread. The handler picks ad ids round robin
 * from AdConfigManager's fbis list and starts one load for each gap, each with a delayed timeout
 * message 3. Ad answers go through adCallback, which puts loaded ads at the front of the pool and
 * counts finished loads under the lock. When that count reaches pendingCount, loading is cleared
 * and both counters reset. pop() hands out the first valid pooled ad and may start a refill.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps up to `limit` interstitial ads for one slot. Each load round issues one load per missing
 * ad on a background handler, and the round ends once every one of them has succeeded or failed.
 */
public class FbisAdLoader extends AdCacheEntry
{
  // members
  public static HandlerThread handlerThread;
  /**
   * Loaded ads are inserted at index 0, so the newest ad is polled first.
   */
  public CachedAdQueue pool = null;

  /**
   * Holds only the most recently created ad; onAdLoaded wraps the ad it is called with.
   */
  public InterstitialAd interstitialAd;

  /**
   * This index keeps running across rounds. With 3 ids and an index of 4, the next pick is
   * idCollection.get(1), because 4 % 3 = 1.
   */
  public int roundRobinIndex = 0;
  /**
   * The number of loads asked for in the open round. 0 together with completedCount 0 means no
   * round is open.
   */
  public int pendingCount = 0;
  public AtomicInteger completedCount = new AtomicInteger(0);
  /**
   * Guards the round counters across load() and the load answers.
   */
  public final Lock lock = new ReentrantLock();

  public long lastLoadTime;

  // static 程序段
  static {
    // Static, so every loader shares one thread, which is started when the class loads and before
    // any handler is built on its looper.
    handlerThread = new HandlerThread("filbert");
    handlerThread.start();
  }

  public InterstitialAdListener adListener = new InterstitialAdListener()
  {
    // The same listener is set on every ad this loader creates, so click, display and dismiss
    // events reach the wrapper from the latest onAdLoaded.
    public CachedAd cachedAd = null;

    @Override
    public final void onError(Ad ad, AdError error)
    {
      // 统计上报fbis无填充
      BehaviorReporter.reportFbIse(context, slotId, error.getErrorCode(), SystemClock.elapsedRealtime() - lastLoadTime);

      // callback
      adCallback.onMessage(error.getErrorCode(), error.getErrorMessage());
      // Only this ad's timeout message is removed, because loadAd stores the ad as the message
      // obj.
      handler.removeMessages(3, ad);

      // 通知provider加载失败
      if(provider != null)
      {
        provider.onFailed("fbis", preload);
      }
    }

    @Override
    public final void onAdLoaded(Ad ad)
    {
      // A null ad is counted as a failed answer through onMessage, so the round can still close.
      if(ad == null)
      {
        // 统计上报fbis无填充
        BehaviorReporter.reportFbIse(context, slotId, 2001, SystemClock.elapsedRealtime() - lastLoadTime);
        adCallback.onMessage(3001, SfError.UNKNOW_ZC_ERROR.getErrorMessage());
        return;
      }

      cachedAd = new CachedAd(context, slotId, (InterstitialAd) ad);
      cachedAd.setMobulaAdListener(callback);

      // callback
      adCallback.onResult(200, cachedAd);

      // 统计上报fbis有填充
      BehaviorReporter.reportFbIse(context, slotId, 200, SystemClock.elapsedRealtime() - lastLoadTime);

      // With no obj given, this removes every pending timeout message, including those of other
      // loads in the round.
      handler.removeMessages(3);

      // 通知provider加载成功
      if(provider != null)
      {
        provider.onLoaded("fbis",preload);
      }
    }

    @Override
    public final void onAdClicked(Ad ad)
    {
      if(cachedAd != null)
      {
        if(cachedAd.callback != null)
        {
          cachedAd.callback.onClick();
        }

        // 统计上报fbis广告点击
        AdEvents.reportTctcFbis(cachedAd.context, cachedAd.placementIndex);
      }
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad)
    {
      if(cachedAd != null)
      {
        if(cachedAd.callback != null)
        {
          cachedAd.callback.onDisplayed();
        }
      }
    }

    @Override
    public final void onInterstitialDismissed(Ad ad)
    {
      if(cachedAd != null)
      {
        if(cachedAd.callback != null)
        {
          cachedAd.callback.onDismissed();
        }

        // 统计上报fbis广告关闭
        AdEvents.reportClzFbis(cachedAd.context, cachedAd.placementIndex);
      }
    }

    @Override
    public final void onLoggingImpression(Ad ad)
    {
    }
  };

  public ResultCallback<CachedAd> adCallback = new ResultCallback<CachedAd>()
  {
    @Override
    public final void onResult(int code, CachedAd result)
    {
      if(result != null)
      {
        CachedAdQueue pool = FbisAdLoader.this.pool;
        // A wrapper already in the queue is not added twice, but it still counts as a finished
        // load below.
        if(!pool.queue.contains(result))
        {
          synchronized (pool.queue)
          {
            pool.queue.add(0, result);
          }
        }

        failed = false;
        try
        {
          // 获取锁
          lock.lock();
          // The round ends when finished loads, successes and failures alike, equal the loads
          // requested. Resetting both counters lets load() start a new round.
          if(completedCount.incrementAndGet() == pendingCount)
          {
            loading = false;

            // reset 等待请求的空缺个数
            pendingCount = 0;
            // reset 当前轮循已加载完毕的个数
            completedCount.set(0);
          }
        }
        finally
        {
          // 释放锁
          lock.unlock();
        }
      }
    }

    @Override
    public final void onMessage(int code, String message)
    {
      // A failure counts toward the round exactly like a success.
      failed = true;

      try
      {
        // 获取锁
        lock.lock();
        if(completedCount.incrementAndGet() == pendingCount)
        {
          loading = false;

          // reset 等待请求的空缺个数
          pendingCount = 0;
          // reset 当前轮循已加载完毕的个数
          completedCount.set(0);
        }
      }
      finally
      {
        // 释放锁
        lock.unlock();
      }
    }

    @Override
    public final void onComplete()
    {
    }
  };

  public Handler handler = new Handler(handlerThread.getLooper())
  {
    @Override
    public final void handleMessage(Message msg)
    {
      switch(msg.what)
      {
        case 1029:
        {

          // 标记当前正在加载广告
          loading = true;
          requested = true;

          String adId;

          for(int i = 0; i < pendingCount; i++)
          {
            // 获取配置参数
            AdConfigManager config = AdConfigManager.getInstance(context);

            // 确定当前广告位的ID
            List<String> idCollection = config.fbisIds.get(slotId);

            // 判断列表是否为空，如果为空则立即返回
            if(idCollection == null || idCollection.size() == 0)
            {
              // reset 这一轮广告请求的状态
              // reset 等待请求的空缺个数
              pendingCount = 0;
              loading = false;
              failed = true;
              // reset 当前轮循已加载完毕的个数
              completedCount.set(0);

              // 通知provider加载失败
              if(provider != null)
              {
                provider.onFailed("fbis", preload);
              }

              return;
            }

            // 按轮循顺序选取广告id
            adId = idCollection.get((roundRobinIndex++) % idCollection.size());

            loadAd(adId);
          }
          break;
        }

        case 3:
        {
          // A timeout only notifies the provider and leaves the counters alone. The round still
          // waits for the ad's own answer.
          if(provider != null)
          {
            // 通知provider加载超时
            provider.onTimeout("fbis", preload);
          }

          break;
        }

        default:
          break;
      }
    }
  };

  /**
   * load() does nothing while limit is 0. setPriority replaces the value.
   */
  public int limit = 1;

  // constructors
  public FbisAdLoader(Context context, int slotId, long timeout)
  {
    super(context, slotId, timeout);

    // init
    pool = new CachedAdQueue();
  }

  @Override
  public final void load()
  {
    if(limit == 0)
    {
      return;
    }

    if(loading || !AdUtils.isNetworkAvailable(context))
    {
      // 如果正在加载或者网络不可用，返回
      return;
    }

    try
    {
      // 获取锁
      lock.lock();

      // An open round, or a posted one whose loads have not all answered, blocks a new round.
      if(pendingCount != 0 || completedCount.intValue() != 0)
      {
        return;
      }

      // The gap counts only live ads, e.g. limit 2 with 2 live ads gives 0, and nothing is posted.
      int pendingAmount = limit - pool.countAlive();
      if(pendingAmount <= 0)
      {
        return;
      }

      pendingCount = pendingAmount;

      Message msg = handler.obtainMessage();
      msg.what = 1029;
      handler.sendMessage(msg);
    }
    finally
    {
      // 释放锁
      lock.unlock();
    }

  }

  @Override
  public final void setPriority(int limit)
  {
    this.limit = limit;
  }

  @Override
  public final int size()
  {
    // Counts live ads only, the same measure load() uses for the gap.
    return pool.countAlive();
  }

  @Override
  public final void clear()
  {
    CachedAdQueue pool = this.pool;
    // Locks the queue as adCallback does when inserting. The round counters are not reset.
    synchronized (pool.queue)
    {
      pool.queue.clear();
    }
  }

  @Override
  public final Object pop()
  {
    return pollNativeAd();
  }

  public final Native pollNativeAd()
  {
    // 原生缓存获取广告带出策略
    CachedAd cachedAd;
    // Ads that fail isValid() are polled and dropped until a valid one turns up or the pool is
    // empty.
    while(null != (cachedAd = pool.poll()))
    {
      if(cachedAd.isValid())
      {
        // 统计上报fbis组
        BehaviorReporter.reportFbisGroup(context, cachedAd == null ? "FAIL" : "OK", slotId);

        // 补充加载
        if(PrefsStore.getInstance(context).isRefresh())
        {
          load();
        }

        // 返回
        return cachedAd;
      }
    }

    // 统计上报fbis组
    BehaviorReporter.reportFbisGroup(context, cachedAd == null ? "FAIL" : "OK", slotId);

    // 补充加载
    if(PrefsStore.getInstance(context).isRefresh())
    {
      load();
    }

    // 此时cachedAd必定为null
    return cachedAd;
  }

  // private methods
  private void loadAd(String unitId)
  {
    if(!AdUtils.isNetworkAvailable(context))
    {
      // With no network, the slot counts as a failed answer at once, so the round total still
      // balances and no timeout is scheduled.
      adCallback.onMessage(1000, SfError.NETWORK_ZC_ERROR.getErrorMessage());
      return;
    }

    // create
    this.interstitialAd = new InterstitialAd(context, unitId);

    // add listener
    interstitialAd.setAdListener(adListener);

    // schedule load timeout message
    Message msg = handler.obtainMessage();
    msg.what = 3;
    msg.obj = interstitialAd;
    // The timeout comes from the constructor, and sendMessageDelayed reads it as milliseconds.
    handler.sendMessageDelayed(msg, timeout);

    // load
    interstitialAd.loadAd();

    // 设置最后请求时间
    lastLoadTime = SystemClock.elapsedRealtime();

    adCallback.onComplete();

  }
}
