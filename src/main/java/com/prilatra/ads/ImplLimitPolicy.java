/*
 * Decides whether another request may go out under a daily cap stored in the "_pool_prefs"
 * preferences. A request is allowed when there is no context, no cap, no stored pull time, or more
 * than 24 hours since that time; otherwise it is allowed only while the stored counter is below
 * the cap.
 */
package com.prilatra.ads;

import android.content.Context;

public class ImplLimitPolicy {
  public static final String TAG = "f";

  public static boolean canRequestImpl(Context context) {
    if (context == null) {
      return true;
    }
    Context app = context.getApplicationContext();
    int limit = getPoolInt(app, "impl_limit");
    // A cap of zero, which is also what an absent key reads as, means no limit.
    if (limit == 0) {
      return true;
    }

    String[] dimensions = new String[]{"impl_limit", "native"};
    StringBuilder prefix = new StringBuilder();
    // Joins the two parts with trailing underscores into "impl_limit_native_", the counter key.
    // The pull-time key appends "_pull_time" to it.
    for (int i = 0; i < dimensions.length; i++) {
      prefix.append(dimensions[i]).append("_");
    }
    String counterKey = prefix.toString();
    String limitKey = counterKey + "_pull_time";

    android.content.SharedPreferences sp = app.getSharedPreferences("_pool_prefs", Context.MODE_PRIVATE);
    long pullTime = sp.getLong(limitKey, 0L);
    if (pullTime == 0L) {
      return true;
    }
    long elapsed = System.currentTimeMillis() - pullTime;
    if (elapsed > 24 * 3600 * 1000L) {
      return true;
    }
    int count = getPoolInt(app, counterKey);
    return elapsed <= 24 * 3600 * 1000L && count < limit;
  }

  public static int getPoolInt(Context context, String key) {
    android.content.SharedPreferences sp = context.getSharedPreferences("_pool_prefs", Context.MODE_PRIVATE);
    return sp.getInt(key, 0);
  }
}
