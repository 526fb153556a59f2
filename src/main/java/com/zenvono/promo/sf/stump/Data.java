/*
 * Holds an ad record that is built from a server JSON object, or carried between components as a
 * Parcelable, as InterstitialActivity's start and onCreate do through an Intent extra. The JSON
 * constructor copies top-level fields, wraps the same object in an entity Data, and parses the
 * nested description string for image, icon and video URLs; hasVideo follows from whether a video
 * URL was found. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, since a Parcel carries no field names.
 */
package com.zenvono.promo.sf.stump;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Data implements Parcelable {
    public String buttonText;
    public int adId;
    public boolean rewardable;
    public boolean enabled;
    public String packageName;
    public String priority;
    public String adUrl;
    public String videoUrl;
    public boolean hasVideo;
    public com.prilatra.entity.Data entity;
    public String slotId;
    public String source;
    public int sourceType;
    public String title;
    public String sourceName;
    public String shortDesc;
    public int openType;
    public String bkgImageUrl;
    public String iconUrl;
    public String buttonImageUrl;

    public Data() {
        buttonText = "PLAY";
        hasVideo = false;
        rewardable = false;
        enabled = true;
    }

    /**
     * The defaults are overwritten by the reads below; buttonText becomes whatever was written,
     * even null.
     */
    public Data(Parcel parcel) {
        buttonText = "PLAY";
        hasVideo = false;
        rewardable = false;
        enabled = true;
        // Read order must match writeToParcel exactly; a new field needs the same position in
        // both.
        slotId = parcel.readString();
        source = parcel.readString();
        sourceType = parcel.readInt();
        sourceName = parcel.readString();
        adId = parcel.readInt();
        shortDesc = parcel.readString();
        title = parcel.readString();
        buttonText = parcel.readString();
        packageName = parcel.readString();
        adUrl = parcel.readString();
        openType = parcel.readInt();
        priority = parcel.readString();
        bkgImageUrl = parcel.readString();
        buttonImageUrl = parcel.readString();
        iconUrl = parcel.readString();
        videoUrl = parcel.readString();
        // Booleans travel as bytes, and any nonzero byte reads as true.
        hasVideo = parcel.readByte() != 0;
        rewardable = parcel.readByte() != 0;
        enabled = parcel.readByte() != 0;
        // The entity class's loader lets the framework instantiate the nested Parcelable.
        entity = parcel.readParcelable(com.prilatra.entity.Data.class.getClassLoader());
    }

    /**
     * optInt and optString yield 0 and "" for missing keys, except buttonDes, which falls back to
     * "PLAY".
     */
    public Data(String slotId, String source, int sourceType, String sourceName, JSONObject obj)
            throws JSONException {
        buttonText = "PLAY";
        hasVideo = false;
        rewardable = false;
        enabled = true;
        entity = new com.prilatra.entity.Data(slotId, sourceType, sourceName, source, obj);

        this.slotId = slotId;
        this.source = source;
        this.sourceType = sourceType;
        this.sourceName = sourceName;
        adId = obj.optInt("id");
        shortDesc = obj.optString("shortDesc");
        title = obj.optString("title");
        buttonText = obj.optString("buttonDes", "PLAY");
        packageName = obj.optString("pkg");
        adUrl = obj.optString("adUrl");
        openType = obj.optInt("openType");
        priority = obj.optString("p_priority");
        // description is itself a JSON string, e.g.
        // {"description":[{"name":"bkg_img","value":"..."}]}; a malformed one makes new JSONObject
        // throw JSONException to the caller.
        String description = obj.optString("description");
        if (!description.isEmpty()) {
            JSONObject desObj = new JSONObject(description);
            JSONArray descArray = desObj.optJSONArray("description");
            // Names are matched exactly, unknown names are ignored, and a repeated name keeps its
            // last value.
            for (int i = 0; i < descArray.length(); i++) {
                JSONObject item = descArray.optJSONObject(i);
                String name = item.optString("name");
                if (TextUtils.equals(name, "bkg_img")) {
                    bkgImageUrl = item.optString("value");
                }
                if (TextUtils.equals(name, "button_img")) {
                    buttonImageUrl = item.optString("value");
                }
                if (TextUtils.equals(name, "video_url")) {
                    videoUrl = item.optString("value");
                }
                if (TextUtils.equals(name, "icon_url")) {
                    iconUrl = item.optString("value");
                }
            }
        }
        if (!TextUtils.isEmpty(this.videoUrl)) {
            hasVideo = true;
        }
    }

    /**
     * The framework calls this to rebuild instances from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final android.os.Parcelable.Creator<Data> CREATOR =
            new android.os.Parcelable.Creator<Data>() {
                public Data createFromParcel(Parcel parcel) {
                    return new Data(parcel);
                }

                public Data[] newArray(int i) {
                    return new Data[i];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * The entity goes last, with the caller's flags passed through unchanged.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(slotId);
        parcel.writeString(source);
        parcel.writeInt(sourceType);
        parcel.writeString(sourceName);
        parcel.writeInt(adId);
        parcel.writeString(shortDesc);
        parcel.writeString(title);
        parcel.writeString(buttonText);
        parcel.writeString(packageName);
        parcel.writeString(adUrl);
        parcel.writeInt(openType);
        parcel.writeString(priority);
        parcel.writeString(bkgImageUrl);
        parcel.writeString(buttonImageUrl);
        parcel.writeString(iconUrl);
        parcel.writeString(videoUrl);
        parcel.writeByte((byte) (hasVideo ? 1 : 0));
        parcel.writeByte((byte) (rewardable ? 1 : 0));
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeParcelable(entity, flag);
    }
}
