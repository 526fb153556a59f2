package unnamed;

import com.prilatra.entity.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies selected fields of a Data record into named fields for the click handlers and reports;
 * toJson serializes only the wrapped Data.
 */
public final class AdData {
    public Data data;
    public long id;
    public int sid;
    public String packageName;
    public String url;
    public int actionType;
    public boolean openedInStore;
    public String logId;
    public String eventName;
    public boolean directGpFlag;

    public AdData(Data data) {
        this.data = data;
        this.id = data.id;
        this.sid = data.sid;
        this.packageName = data.packageName;
        this.url = data.adUrl;
        this.actionType = data.openType;
        this.logId = data.logId;
        this.eventName = data.sourceName;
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
