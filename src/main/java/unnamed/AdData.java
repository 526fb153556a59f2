package unnamed;

import com.prilatra.entity.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies selected fields of a Data record into named fields; toJson serializes only the wrapped
 * Data.
 */
public final class AdData extends BaseItem {
    public Data data;
    public long sessionId;
    public String packageName;
    public int itemId;
    public String placement;
    public int priority;
    public String logId;
    public boolean directGpFlag;
    public PreClickInfo config;

    public AdData(Data data) {
        super(data.ownerId, data.unitId, data.timeoutMs);
        this.data = data;
        this.sessionId = data.source;
        int layoutType = data.layoutType;
        this.packageName = data.sourceName;
        this.itemId = data.videoUrl;
        this.placement = data.adUrl;
        this.priority = data.placementType;
        this.logId = data.logId;
        int extraConfig = data.extraConfig;
    }

    public static JSONObject toJson(AdData adData) throws JSONException {
        JSONObject json = new JSONObject();
        // A record with no Data yields an empty object instead of throwing.
        if(adData.data == null) {
            return json;
        } else {
            json.put("data", Data.toJson(adData.data));
            return json;
        }
    }
}
