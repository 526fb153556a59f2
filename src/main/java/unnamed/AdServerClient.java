/*
 * Fetches a slot's own ads from nativeUrl with JsonFetcher on a worker thread. It builds a Model
 * of Data entries from the response's "datas" array and delivers it, or an error, to the
 * ResultCallback on the main thread through MainThreadRunner. Before each fetch it resolves the
 * server host and stores the address under "native" in the static ips map, which getIpForType
 * reads. The client is a lazily created singleton that holds the application context.
 */
package unnamed;

import android.content.Context;

import com.prilatra.ads.JsonFetcher;
import com.prilatra.entity.Data;
import com.prilatra.entity.Model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The own ad server's client: remembers the server address each ad type ("native", "online") was fetched from. */
public final class AdServerClient {
    /** The own ad server's native-ads endpoint; the sid is appended. */
    public static String nativeUrl = "https://ad.example/nova/slot/getNative";

    /**
     * A concurrent map because worker threads write it while any thread may read it; a type never
     * fetched reads as null.
     */
    public static final Map<String, String> ips = new ConcurrentHashMap<String, String>();
    public static AdServerClient instance;
    public Context context;

    public AdServerClient(Context context) {
        // Holding the application context keeps the singleton from retaining an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls cannot create two clients; the context of any later
     * call is ignored.
     */
    public static synchronized AdServerClient getInstance(Context context) {
        if (instance == null) {
            instance = new AdServerClient(context);
        }
        return instance;
    }

    public static String getIpForType(String type) {
        return ips.get(type);
    }

    /**
     * Asks the server for the sid's ads on a worker thread: onComplete when sent, then on the main thread
     * onResult(200, model) with the ads of "datas" (image URLs relative to the server resolved), or onMessage.
     */
    public void request(final int sid, final ResultCallback<Model> callback) {
        // onComplete runs on the caller's thread before the request is even posted, not after a
        // response arrives.
        callback.onComplete();
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For sid 7, this gives nativeUrl + "?sid=7&pkg=" followed by the app's
                    // package name.
                    final URL url = new URL(nativeUrl + "?sid=" + sid + "&pkg=" + context.getPackageName());
                    // The DNS lookup runs before the fetch. If the host cannot be resolved, the
                    // exception reaches the catch, the fetch is skipped and onMessage gets -1.
                    ips.put("native", InetAddress.getByName(url.getHost()).getHostAddress());
                    JsonFetcher.fetch(url, new JsonFetcher.ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JsonFetcher.JsonResponse response) {
                            final Model model = new Model();
                            // A response with no data or no "datas" array still yields an empty
                            // Model, which is reported as a success.
                            JSONArray datas = response.data == null ? null : response.data.optJSONArray("datas");
                            for (int i = 0; datas != null && i < datas.length(); i++) {
                                JSONObject json = datas.optJSONObject(i);
                                // Every entry gets the sid as a string, 1 and "download"; its
                                // source is read from the JSON and defaults to "native".
                                Data data = new Data(String.valueOf(sid), 1, "download", json.optString("source", "native"), json);
                                // Image and video URLs may be relative to the server, so they are
                                // resolved against the request URL.
                                data.iconUrl = resolve(url, data.iconUrl);
                                data.coverImageUrl = resolve(url, data.coverImageUrl);
                                data.videoUrl = resolve(url, data.videoUrl);
                                model.dataList.add(data);
                            }
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is always reported as 200, whatever status onSuccess
                                    // received.
                                    callback.onResult(200, model);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int statusCode) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The HTTP status from the fetcher is passed on with a fixed
                                    // message.
                                    callback.onMessage(statusCode, "ad request failed");
                                }
                            });
                        }
                    }, 0L);
                } catch (final Exception e) {
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf gives the exception's class name and message; -1
                            // marks a failure before any response arrived.
                            callback.onMessage(-1, String.valueOf(e));
                        }
                    });
                }
            }
        });
    }

    public static String resolve(URL base, String url) {
        try {
            return url == null || url.isEmpty() ? url : new URL(base, url).toString();
        } catch (Exception e) {
            return url;
        }
    }
}
