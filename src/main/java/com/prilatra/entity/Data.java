/*
 * Holds one ad from the own ad server, built from its JSON object plus the slot and source it was
 * requested for. It can also be built from just a package, source and URL for the splash-report
 * broadcasts. It is passed between components as a Parcelable, and a short JSON form is written
 * for logging or reporting. isValid decides whether the ad can be shown.
 */
package com.prilatra.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One own-server ad ("download"/"online" natives, promo cards): what it shows, where a click goes and the
 * URLs that track it. Read from the ad server's JSON: id, title, shortDesc, buttonDes, icon, image, gif,
 * stars, social, pkg, adUrl, openType, logId, subSource, videoId, videoUrl, videoExtra, and the arrays
 * showTrackUrls, clickTrackUrls.
 */
public class Data implements Parcelable {
    public long id;
    /**
     * The numeric slot id, or 0 when the slot text is not a number.
     */
    public int sid;
    public int sourceType;
    public String sourceName;
    public String source;
    public String subSource;
    public String title;
    public String body;
    public String callToAction;
    public String iconUrl;
    public String coverImageUrl;
    public String gifUrl;
    public float starRating;
    public String socialContext;
    public String packageName;
    public String adUrl;
    public int openType;
    public String logId;
    public String videoId;
    public String videoUrl;
    public String videoExtra;
    public String[] showTrackUrls;
    public String[] clickTrackUrls;
    /** User agent and Accept-Language for loading adUrl in a WebView. */
    public String userAgent;
    public String acceptLanguage;

    public Data() {
    }

    public Data(String slot, int sourceType, String sourceName, String source, JSONObject obj) {
        // Parses the slot only when it is non-empty and all digits: "12" gives 12 and "a1" gives
        // 0.
        this.sid = TextUtils.isDigitsOnly(slot) && !TextUtils.isEmpty(slot) ? Integer.parseInt(slot) : 0;
        this.sourceType = sourceType;
        this.sourceName = sourceName;
        this.source = source;
        // org.json's opt getters never throw: a missing id becomes 0 and a missing string becomes
        // "".
        id = obj.optLong("id");
        title = obj.optString("title");
        body = obj.optString("shortDesc");
        callToAction = obj.optString("buttonDes");
        iconUrl = obj.optString("icon");
        coverImageUrl = obj.optString("image");
        gifUrl = obj.optString("gif");
        // An ad without a rating shows 4.5 stars.
        starRating = (float) obj.optDouble("stars", 4.5);
        socialContext = obj.optString("social");
        packageName = obj.optString("pkg");
        adUrl = obj.optString("adUrl");
        openType = obj.optInt("openType");
        logId = obj.optString("logId");
        subSource = obj.optString("subSource");
        videoId = obj.optString("videoId");
        videoUrl = obj.optString("videoUrl");
        videoExtra = obj.optString("videoExtra");
        // Each tracking array is null when the key is absent, and an empty array when the key is
        // present but empty.
        showTrackUrls = strings(obj.optJSONArray("showTrackUrls"));
        clickTrackUrls = strings(obj.optJSONArray("clickTrackUrls"));
    }

    /** An ad known only by its package, source and URL (as the splash-report broadcasts give it). */
    public static Data forPackage(Context context, String packageName, String sourceName, String adUrl) {
        // Only the three given fields are set; id and every other number stay 0 and the other
        // strings stay null.
        Data data = new Data();
        data.packageName = packageName;
        data.sourceName = sourceName;
        data.adUrl = adUrl;
        return data;
    }

    /** An ad can be shown while it has somewhere to send a click. */
    public boolean isValid() {
        // A JSON ad without adUrl gets "" and so is invalid, as is an ad from forPackage given a
        // null URL.
        return !TextUtils.isEmpty(adUrl);
    }

    public static JSONObject toJson(Data data) throws JSONException {
        // Writes only a subset of the fields. It uses the same keys the constructor reads for
        // title, pkg, adUrl, openType and logId, while sid and source are not read back by that
        // constructor.
        return new JSONObject().put("id", data.id).put("sid", data.sid).put("title", data.title).put("pkg", data.packageName)
                .put("adUrl", data.adUrl).put("openType", data.openType).put("logId", data.logId).put("source", data.source);
    }

    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            // optString turns a non-string element into its text form and a null element into "".
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one of the
     * two must be added to the other at the same position.
     */
    public Data(Parcel in) {
        id = in.readLong();
        sid = in.readInt();
        sourceType = in.readInt();
        sourceName = in.readString();
        source = in.readString();
        subSource = in.readString();
        title = in.readString();
        body = in.readString();
        callToAction = in.readString();
        iconUrl = in.readString();
        coverImageUrl = in.readString();
        gifUrl = in.readString();
        starRating = in.readFloat();
        socialContext = in.readString();
        packageName = in.readString();
        adUrl = in.readString();
        openType = in.readInt();
        logId = in.readString();
        videoId = in.readString();
        videoUrl = in.readString();
        videoExtra = in.readString();
        showTrackUrls = in.createStringArray();
        clickTrackUrls = in.createStringArray();
        // The user agent and language travel only through the parcel; neither the JSON constructor
        // nor toJson touches them.
        userAgent = in.readString();
        acceptLanguage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(sid);
        out.writeInt(sourceType);
        out.writeString(sourceName);
        out.writeString(source);
        out.writeString(subSource);
        out.writeString(title);
        out.writeString(body);
        out.writeString(callToAction);
        out.writeString(iconUrl);
        out.writeString(coverImageUrl);
        out.writeString(gifUrl);
        out.writeFloat(starRating);
        out.writeString(socialContext);
        out.writeString(packageName);
        out.writeString(adUrl);
        out.writeInt(openType);
        out.writeString(logId);
        out.writeString(videoId);
        out.writeString(videoUrl);
        out.writeString(videoExtra);
        out.writeStringArray(showTrackUrls);
        out.writeStringArray(clickTrackUrls);
        out.writeString(userAgent);
        out.writeString(acceptLanguage);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Required by Parcelable so that Android can rebuild Data objects and arrays of them from a
     * parcel.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
