/*
 * Holds a Parcelable snapshot of a Native ad's display fields and can hook a click action into the
 * ad's callback. The Native constructor copies fields from the ad and keeps a reference to it. The
 * Parcel constructor restores only the parceled fields, so a parceled copy has no ad and
 * registerClickableView does nothing on it. registerClickableView uses reflection to swap the ad's
 * FiDataCallBack field for a CallbackWrapper, which forwards every event and runs the click action
 * after each click.
 */
package com.prilatra.ads;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.prilatra.FiDataCallBack;
import com.prilatra.SfError;
import com.prilatra.entity.strategy.Native;

import java.lang.reflect.Field;

public class NativeAdData implements Parcelable {
  public static final String TAG = NativeAdData.class.getSimpleName();

  public interface ClickAction {
    void onAction();
  }

  public static final class ChoiceType {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    public static final int[] VALUES = new int[] {
      TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6
    };

    /**
     * Returns a copy, so callers that change the array leave VALUES intact.
     */
    public static int[] getValues() {
      return VALUES.clone();
    }
  }

  public long adId;
  public int width;
  public int height;
  public int index;
  public int keyMillis;
  public int choiceType = ChoiceType.TYPE_1;
  public float starRating;

  public String adTitle;
  public String socialContext;
  public String body;
  public String iconUrl;
  public String source;
  public String coverImageUrl;
  public String callToAction;
  public String videoId;
  public String videoUrl;
  public String extra;

  public boolean hasVideo = false;

  public String placement;

  /**
   * Not parceled, like index and callbackWrapper.
   */
  public Native nativeAd;

  public CallbackWrapper callbackWrapper;
  /**
   * Static cache: the field found on the first ad's class is reused for the ads of every later
   * call.
   */
  public static Field callbackField;

  public NativeAdData(Native nativeAd, int index) {
    // The video controller's text must hold at least two parts separated by "$$%". For example,
    // "abc$$%def" gives videoId "abc" and videoUrl "def", while fewer parts throw
    // ArrayIndexOutOfBoundsException.
    String[] ids = nativeAd.getVideoController().toString().split("\\$\\$%");

    // The ad id must be a decimal long, or parseLong throws NumberFormatException.
    this.adId = Long.parseLong(nativeAd.getId());
    this.index = index;

    this.videoId = ids[0];
    this.adTitle = nativeAd.getAdTitle();
    this.videoUrl = ids[1];
    this.socialContext = nativeAd.getAdSocialContext();
    this.body = nativeAd.getAdBody();
    this.iconUrl = nativeAd.getAdIconUrl();
    this.source = nativeAd.getAdSource();

    this.starRating = nativeAd.getAdStarRating();
    this.coverImageUrl = nativeAd.getAdCoverImageUrl();
    this.callToAction = nativeAd.getAdCallToAction();
    this.keyMillis = nativeAd.getVideoController().getKeyMillis();

    this.nativeAd = nativeAd;
  }

  public final void registerClickableView(View clickableView,
                                           ClickAction clickAction) {
    if (nativeAd == null)
      return;

    nativeAd.registerViewForInteraction(clickableView);

    // getDeclaredFields lists only fields the runtime class declares itself, not inherited ones.
    // If none has type FiDataCallBack, the cache stays null and the search repeats on every call.
    Field[] fields = nativeAd.getClass().getDeclaredFields();
    try {
      if (callbackField == null) {
        for (Field field : fields) {
          if (FiDataCallBack.class.equals(field.getType())) {
            callbackField = field;
            break;
          }
        }
      }

      if (callbackField != null) {
        callbackField.setAccessible(true);
        FiDataCallBack callback = (FiDataCallBack) callbackField.get(nativeAd);
        // Calling this twice on one ad wraps the earlier wrapper, so a click then runs the first
        // click action and then the second.
        callbackWrapper = new CallbackWrapper(callback, clickAction);
        callbackField.set(nativeAd, callbackWrapper);
      }
    } catch (Exception e) {
      // the original callback stays in place when reflection fails
    }
  }

  public final String getUniqueKey() {
    // For example, videoId "abc" and adId 42 give "abc42".
    return videoId + adId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor must read the fields in exactly this write order.
    dest.writeLong(adId);
    dest.writeString(placement);
    dest.writeString(adTitle);

    dest.writeString(socialContext);
    dest.writeString(body);
    dest.writeString(iconUrl);
    dest.writeString(source);

    dest.writeFloat(starRating);
    dest.writeString(coverImageUrl);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeString(callToAction);
    dest.writeString(videoUrl);
    dest.writeString(videoId);
    dest.writeInt(keyMillis);
    // Zero is written as -1, and other types shift down by one. For example, TYPE_3 is written as
    // 2 and read back as VALUES[2], which is 3. Only values 0 to 6 round-trip.
    dest.writeInt(choiceType == 0 ? -1 : choiceType - 1);
    dest.writeString(extra);

    dest.writeByte((byte) (hasVideo ? 1 : 0));
  }

  public NativeAdData(Parcel source) {
    adId = source.readLong();
    placement = source.readString();
    adTitle = source.readString();
    socialContext = source.readString();
    body = source.readString();
    iconUrl = source.readString();
    this.source = source.readString();
    starRating = source.readFloat();
    coverImageUrl = source.readString();
    width = source.readInt();
    height = source.readInt();
    callToAction = source.readString();
    videoUrl = source.readString();
    videoId = source.readString();
    keyMillis = source.readInt();
    // This local is the choice-type slot, not the index field, which is not parceled and stays 0.
    int index = source.readInt();
    choiceType = index == -1 ? 0 : ChoiceType.getValues()[index];
    extra = source.readString();
    hasVideo = source.readByte() != 0;
  }

  public static final Creator<NativeAdData> CREATOR =
    new Creator<NativeAdData>() {
      public NativeAdData createFromParcel(Parcel source) {
        return new NativeAdData(source);
      }

      public NativeAdData[] newArray(int size) {
        return new NativeAdData[size];
      }
    };

  public static final class CallbackWrapper extends FiDataCallBack {
    public FiDataCallBack callBack;
    public ClickAction clickAction;

    public CallbackWrapper(FiDataCallBack callback, ClickAction clickAction) {
      callBack = callback;
      this.clickAction = clickAction;
    }

    @Override
    public final void onClick() {
      // The wrapped callback runs first and then the click action. A null wrapped callback is
      // skipped.
      if (callBack != null) {
        callBack.onClick();
      }

      if (clickAction != null) {
        clickAction.onAction();
      }
    }

    @Override
    public final void onError(SfError err) {
      // Errors and loads pass only to the wrapped callback, and the click action is not involved.
      if (callBack != null) {
        callBack.onError(err);
      }
    }

    @Override
    public final void onLoaded(Native ad) {
      if (callBack != null) {
        callBack.onLoaded(ad);
      }
    }
  }
}
