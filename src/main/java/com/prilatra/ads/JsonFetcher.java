/*
 * Fetches a JSON document with an HTTP GET that sends an If-Modified-Since header, and reports the
 * outcome to a ResponseHandler. The payload is accepted only when both the HTTP status and the
 * "status" field inside the body's "responseHeader" object are 200. A 304 counts as success with
 * an empty JsonResponse, and any exception becomes a failure with code -1.
 */
package com.prilatra.ads;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class JsonFetcher {
    public static final String TAG = "if";
    public static JsonFetcher INSTANCE = new JsonFetcher();

    /**
     * Builds text from the throwable's message followed by an entry for each stack frame.
     */
    public static String getStackTraceString(Throwable throwable) {
        StackTraceElement[] arr = throwable.getStackTrace();
        StringBuilder stacktrace = new StringBuilder("");
        stacktrace.append(throwable.getMessage() + '\n');
        for (StackTraceElement ste : arr) {
            stacktrace.append(ste.toString() + '\n');
            stacktrace.append(ste.getClassName() + ste.getLineNumber());
        }
        return stacktrace.toString();
    }

    /**
     * data and lastModified are filled only when the inner status is 200. A 304 answer leaves them
     * null and 0.
     */
    public static final class JsonResponse {
        public long lastModified;
        public JSONObject responseHeader;
        public JSONObject data;
    }

    public interface ResponseCallback<T> {
        void onSuccess(int statusCode, T response);

        void onFailure(int statusCode);
    }

    /**
     * Fixes the callback's response type to JsonResponse for fetch.
     */
    public static abstract class ResponseHandler implements ResponseCallback<JsonResponse> {
    }
    public static void fetch(URL url, ResponseHandler responseHandler, long lastModifiedTime) {
        try {
            DateFormat GMT_DATE_FORMAT;
            JsonResponse response = new JsonResponse();
            Map<String, List<String>> monitorHeaders = new HashMap<>();
            GMT_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            Date lastModifiedDate = new Date(lastModifiedTime);
            GMT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The timestamp is sent as an HTTP date in GMT. For example, a lastModifiedTime of 0
            // is sent as "Thu, 01 Jan 1970 00:00:00 GMT".
            monitorHeaders.put("If-Modified-Since", Collections.singletonList(GMT_DATE_FORMAT.format(lastModifiedDate)));
            String mUrl = url.toString();
            monitorHeaders.put("Accept-Encoding", Collections.singletonList("gzip"));
            monitorHeaders.put("User-Agent", Collections.singletonList("Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18"));
            HttpRequest monitorRequest = new HttpRequest(mUrl, HttpRequest.HttpMethod.GET.name(), monitorHeaders);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            monitorRequest.execute(os);
            HttpResponse httpResponse = new HttpResponse(monitorRequest.responseCode, os.toByteArray(), monitorRequest.responseHeaders);
            int status = httpResponse.statusCode;
            // The body is parsed only for HTTP 200. A 304 skips parsing and succeeds below with
            // the empty response.
            if ((status == 200 || status == 304) && status == 200) {
                JSONObject jsonResponse = new JSONObject(new String(httpResponse.body, "UTF-8"));
                response.responseHeader = jsonResponse.getJSONObject("responseHeader");
                // status now holds the server's own status, and the branch below judges that
                // value. For example, HTTP 200 with an inner status of 500 reports onFailure(500).
                status = response.responseHeader.getInt("status");
                if (status == 200) {
                    response.data = jsonResponse.getJSONObject("response");
                    List<String> header = httpResponse.headers.get("Last-Modified");
                    // A missing Last-Modified header yields 0, and an unparseable one throws and
                    // ends as onFailure(-1).
                    response.lastModified = header == null || header.size() <= 0 ? 0L : parseDate(header.get(0));
                }
            }
            if (200 != status && 304 != status) {
                if (response.responseHeader != null) {
                    String msg = response.responseHeader.optString("msg");
                }

                responseHandler.onFailure(status);
            } else {
                responseHandler.onSuccess(status, response);
            }
        } catch (Exception e) {
            String errString = getStackTraceString(e);

            // Covers network errors, missing JSON keys and bad dates. It also catches exceptions
            // thrown by the handler's own callbacks inside the try, such as one from onSuccess.
            responseHandler.onFailure(-1);
        }

    }

    /**
     * Creates a new formatter on each call, so no SimpleDateFormat instance is shared between
     * calls. The pattern matches the one used for If-Modified-Since.
     */
    private static long parseDate(String value) throws ParseException {
        SimpleDateFormat GMT_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        GMT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return GMT_DATE_FORMAT.parse(value).getTime();
    }
}
