package unnamed;

import android.content.Context;

import com.prilatra.ads.JsonFetcher;
import com.zenvono.promo.sf.stump.Data;
import com.zenvono.promo.sf.stump.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;

/** The promo server's client: fetches the promo ads of a slot (interstitial images, videos). */
public final class DataLoader {
    /** The promo server's endpoint; the sid and the package are appended. */
    public static String promoUrl = "https://promo.example/promo/slot/getPromo";

    /**
     * Asks the server for the sid's ads on a worker thread: onComplete when sent, then on the main thread
     * onResult(200, model) with the ads of "datas" (URLs relative to the server resolved), or onMessage.
     */
    public static void load(final Context context, final int sid, final ResultCallback<Model> callback) {
        // onComplete runs before the request is even queued, so it marks the start, not the end.
        callback.onComplete();
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sid and the package name are appended without URL encoding.
                    final URL url = new URL(promoUrl + "?sid=" + sid + "&pkg=" + context.getPackageName());
                    JsonFetcher.fetch(url, new JsonFetcher.ResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JsonFetcher.JsonResponse response) {
                            final Model model = new Model();
                            // No body or no "datas" array gives an empty model, still reported as
                            // 200.
                            JSONArray datas = response.data == null ? null : response.data.optJSONArray("datas");
                            for (int i = 0; datas != null && i < datas.length(); i++) {
                                JSONObject json = datas.optJSONObject(i);
                                try {
                                    // The sid serves as both the string id and the numeric one.
                                    Data data = new Data(String.valueOf(sid), json.optString("logId"), sid, "download", json);
                                    // Each URL is resolved against the request URL, so a relative
                                    // path gets the promo server's host.
                                    data.bkgImageUrl = AdServerClient.resolve(url, data.bkgImageUrl);
                                    data.buttonImageUrl = AdServerClient.resolve(url, data.buttonImageUrl);
                                    data.iconUrl = AdServerClient.resolve(url, data.iconUrl);
                                    data.videoUrl = AdServerClient.resolve(url, data.videoUrl);
                                    model.dataList.add(data);
                                } catch (JSONException e) {
                                    // an ad whose description is not JSON is left out
                                }
                            }
                            // Every callback runs on the main thread; the parsing above runs on
                            // the fetch thread.
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(200, model);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final int statusCode) {
                            MainThreadRunner.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's status code is passed on as is.
                                    callback.onMessage(statusCode, "promo request failed");
                                }
                            });
                        }
                    }, 0L);
                } catch (final Exception e) {
                    // A malformed URL or a fetch that throws ends here with code -1 and the
                    // exception's text.
                    MainThreadRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessage(-1, String.valueOf(e));
                        }
                    });
                }
            }
        });
    }
}
