/*
 * Loads one ad switch's settings from DlConfigStore at construction. prefKey picks which set of
 * keys is read. After that the fields are plain public values, and nothing in this class writes
 * them back.
 */
package unnamed;

import android.content.Context;

public final class AdSwitchConfig
{
  // members
  public Context context;
  public String prefKey;

  // switch flag
  public int switchFlag = 0;

  // switch for new user flag
  public int newUserFlag = 0;

  public int showTotal = 0;

  public int showCount = 0;

  // time of last show
  public long showTime = 0;

  public long timeInterval = 0;

  // constructors
  public AdSwitchConfig(Context context, String prefKey)
  {
    this.context = context;
    this.prefKey = prefKey;

    // load values from preferences
    switch(prefKey)
    {
      case "is_no_ad":
        this.switchFlag = DlConfigStore.getInt(this.context, "key_dl_is_switch_no", 0);
        // Unlike the other reads, the new-user flag passes 1 rather than 0 as its fallback
        // argument.
        this.newUserFlag = DlConfigStore.getInt(this.context, "key_dl_is_new_no", 1);
        this.showTotal = DlConfigStore.getInt(this.context, "key_dl_is_s_total_no", 0);
        this.showCount = DlConfigStore.getInt(this.context, "key_dl_is_s_num_no", 0);
        this.showTime = DlConfigStore.getLong(this.context, "key_dl_is_s_time_no");
        // The interval is read as an int and widened into the long field.
        this.timeInterval = DlConfigStore.getInt(this.context, "key_dl_is_interval_no", 0);
        break;

      case "is":
        this.switchFlag = DlConfigStore.getInt(this.context, "key_dl_is_switch", 0);
        // The "is" set has no new-user key, so the flag is fixed at 0.
        this.newUserFlag = 0;
        this.showTotal = DlConfigStore.getInt(this.context, "key_dl_is_show_total", 0);
        this.showCount = DlConfigStore.getInt(this.context, "key_dl_is_show_num", 0);
        this.showTime = DlConfigStore.getLong(this.context, "key_dl_is_show_time");
        this.timeInterval = DlConfigStore.getInt(this.context, "key_dl_is_time_interval", 0);
        break;
    }
  }

}
