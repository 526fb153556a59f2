/*
 * Downloads files, mainly videos, into a disk cache keyed by the MD5 hex of their URL, and looks
 * up entries already cached. downloadAsync runs on a single-thread executor, so downloads happen
 * one at a time. It first asks findCachedKey and getCachedFile for an existing entry, and
 * otherwise calls downloadFile. downloadFile streams the HTTP body into a cache editor, follows
 * redirects and resumes interrupted transfers with a Range request. Until baseDir is non-empty and
 * cache is set, the lookup methods return null and downloadAsync reports an error. Results reach
 * the caller only through DownloadListener callbacks.
 */
package com.prilatra.ads;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheDownloader {

    public final static String TAG = "as";
    public static CacheDownloader instance = new CacheDownloader();
    /**
     * Sent as User-Agent on every download request: the http.agent system property, or a fixed
     * mobile browser string when that property is empty or absent.
     */
    public static String userAgent;

    static {
        String defaultUA = System.getProperty("http.agent");
        if (TextUtils.isEmpty(defaultUA)) {
            userAgent = "Mozilla/5.0 (Linux; Android 8.0.0;\u00a0SM-G960F\u00a0Build/R16NW) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.137 Mobile Safari/537.36";
        } else {
            userAgent = defaultUA;
        }
    }

    /**
     * A single worker thread, so downloads queued by downloadAsync run in submission order and
     * never overlap.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public String baseDir;
    public DiskCache cache;
    public Context context;
    /**
     * Calls checkChannel with "download" for every key in VideoCacheManager's queues, walking them
     * by index while holding the queues lock.
     */
    public PendingAction cleanupAction = new PendingAction() {
        @Override
        public final void execute() {
            VideoCacheManager videoCacheManager = VideoCacheManager.getInstance();
            int size = videoCacheManager.queues.size();
            synchronized (videoCacheManager.queues) {
                for (int i = 0; i < size; i++) {
                    videoCacheManager.checkChannel(videoCacheManager.queues.keyAt(i), "download");
                }
            }
        }
    };

    static public CacheDownloader getInstance() {
        return instance;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes, or the
     * decimal String.hashCode when MD5 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(string.hashCode());
        }
        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
            // 0x0A gives 266, "10a", then "0a"; byte -1 gives 0xFF + 0x100 = 511, "1ff", then
            // "ff".
            hex.append(Integer.toString((aHash & 0xFF) + 0x100, 16).substring(1));
        }
        return hex.toString();
    }

    /**
     * Runs synchronously on the calling thread. On success the entry is committed and onSuccess
     * gets isCache false. An editor that cannot be opened is reported through onError. Any refused
     * response, bad size or I/O error aborts the editor and is rethrown as a RuntimeException
     * wrapping the cause. A non-empty contentType must appear in the lowercased Content-Type
     * header.
     */
    public static void downloadFile(CacheDownloader cacheDownloader, URL url, String key, DownloadListener listener, String contentType) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        // Expected byte count, set from the first 200 or 206 answer; zero until then, which keeps
        // the first request free of a Range header.
        int total = 0;
        int retries = 0;
        int jumps = 0;
        int lastPercent = 0;
        // Bytes written so far; a resumed request starts here and progress is computed from it.
        int offset = 0;
        boolean success = false;
        DiskCache.Editor editor = null;
        // Replaced by each redirect's Location, so a reconnect after an interruption goes to the
        // last redirected URL, not the original one.
        URL latestUrl = url;
        try {
            editor = cacheDownloader.cache.edit(key);
            if (editor == null) {
                listener.onError("editor open fail, key is " + key);
                return;
            }
            os = editor.newOutputStream();
            LO:
            while (!success) {
                conn = (HttpURLConnection) latestUrl.openConnection();
                conn.setDoInput(true);
                conn.setReadTimeout(600000);
                conn.setConnectTimeout(60000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Pragma", "no-cache");
                // Only a reconnect after a partial transfer sends Range, e.g.
                // "bytes=120000-900000" once 120000 of 900000 bytes were written.
                if (total > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-" + total);
                }
                int responseCode = conn.getResponseCode();
                String fileContentType = conn.getHeaderField("Content-Type");
                // A redirect is followed whatever its type; otherwise a missing type or any text or
                // JSON type is treated as an error page instead of a file.
                boolean redirect = responseCode / 100 == 3;
                if (!redirect && (TextUtils.isEmpty(fileContentType) || (fileContentType.contains("text") || fileContentType.contains("json")))) {
                    throw new RuntimeException("contentType is :" + fileContentType + ", obviously not a file, url is " + latestUrl);
                }
                // The comparison is against the lowercased header, so contentType matches only if
                // it is itself lowercase, as the "video" passed by downloadAsync is.
                if (!redirect && !TextUtils.isEmpty(contentType) && !fileContentType.toLowerCase().contains(contentType)) {
                    throw new RuntimeException("contentType is :" + fileContentType + ", didn't include " + contentType + ", url is " + latestUrl);
                }
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    // 307 is Temporary Redirect, for which HttpURLConnection defines no constant.
                    case 307:
                        String location = conn.getHeaderField("Location");
                        latestUrl = new URL(location);
                        jumps++;
                        // Counts every redirect in this download, so the tenth one throws and at
                        // most nine are followed.
                        if (jumps >= 10) {
                            throw new RuntimeException("too many http jumps! " + latestUrl);
                        }
                        continue;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        // from here on, a failure discards the cache entry being written
                        try {
                            // The length is read only from the first successful response; a
                            // resumed 206 answer, whose length covers only the remainder, leaves
                            // total unchanged.
                            if (total <= 0) {
                                total = conn.getContentLength();
                            }
                            // The bounds are 52,428,800 bytes above and 50,000 below; an unknown
                            // length, which getContentLength reports as -1, fails the lower check.
                            if (total > 50 * 1024 * 1024) {
                                throw new RuntimeException("file too large, size is :" + total + ", url is " + latestUrl);
                            }
                            if (50000 > total) {
                                throw new RuntimeException("file too small, size is :" + total + ", url is " + latestUrl);
                            }
                            is = conn.getInputStream();
                            byte[] buffer = new byte[4096];
                            int len;
                            try {
                                while ((len = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, len);
                                    offset += len;
                                    // The long cast keeps offset * 100 from overflowing int for
                                    // files above about 21 MB; for total 200,000 and offset 4,096
                                    // the result is 2.
                                    int progress = (int) ((long) offset * 100 / total);
                                    // A callback fires only when the whole percentage rises, so
                                    // each value is sent at most once and in increasing order.
                                    if (progress - lastPercent > 0) {
                                        lastPercent = progress;
                                        if (listener != null) {
                                            listener.onProgress(progress);
                                        }
                                    }
                                }
                                success = true;
                            } catch (ProtocolException e) {
                                // interrupted transfer: reconnect and resume from the current offset
                                conn.disconnect();
                                CacheDownloader.closeQuietly(is);
                                retries++;
                                // Up to three reconnects are made; the fourth interruption fails
                                // the download.
                                if (retries < 4) continue;
                                throw new RuntimeException("too many interruption, to many retries!");
                            }
                            os.flush();
                            // An entry whose file writes failed is completed as unsuccessful and
                            // removed; otherwise it is committed.
                            if (editor.hasErrors) {
                                DiskCache.completeEdit(editor.getOwner(), editor, false);
                                editor.getOwner().removeEntry(editor.entry.key);
                            } else {
                                DiskCache.completeEdit(editor.getOwner(), editor, true);
                            }
                            editor.commited = true;
                            cacheDownloader.cache.trimToSize();
                            if (listener != null) {
                                // size is total, the length announced by the first response, not a
                                // count of written bytes.
                                listener.onSuccess(key, total, false);
                            }
                            // The label is needed because a plain break would only leave the
                            // switch, and the loop would run again.
                            break LO;
                        } catch (Exception e) {
                            if (editor != null) {
                                editor.abort();
                            }
                            throw e;
                        }
                    default:
                        // Any other status, such as 4xx or 5xx, fails at once without a retry.
                        throw new RuntimeException("connect error, response code is " + responseCode);
                }
            }
        } catch (Exception e) {
            // a refused answer (type, status, redirects) must free the entry for a later try too
            if (editor != null) {
                editor.abort();
            }
            throw new RuntimeException("error in downloading :" + e.getClass().getName(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            closeQuietly(is, os);
        }
    }

    /**
     * Closes the arguments in order, skipping nulls; an exception from any close is swallowed and
     * ends the walk.
     */
    public static void closeQuietly(Closeable... cs) {
        try {
            for (Closeable c : cs) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception ignored) {
        }
    }


    private boolean isUnavailable() {
        return TextUtils.isEmpty(baseDir) || cache == null;
    }

    /**
     * Returns the first file of the entry's snapshot, or null when the cache is unavailable, the
     * key is empty, the entry is absent or the lookup throws.
     */
    public final File getCachedFile(String key) {
        if (isUnavailable()) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            DiskCache.Snapshot snapshot = cache.get(key);
            if (snapshot != null) {
                return snapshot.files[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the cache is not ready, "base dir empty" is reported on the caller's thread. Otherwise
     * every outcome arrives on the executor thread, and a cache hit goes to onSuccess with isCache
     * true and the file length cast to int.
     */
    public final void downloadAsync(String url, final DownloadListener listener) {
        if (isUnavailable()) {
            listener.onError("base dir empty");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = findCachedKey(url);
                    if (!TextUtils.isEmpty(key)) {
                        File file = getCachedFile(key);
                        if (file.exists()) {
                            listener.onSuccess(key, (int) file.length(), true);
                            return;
                        }
                    }
                    URL parsedURL = new URL(url);
                    // On a miss the file is downloaded under the MD5 of the parsed URL's text, and
                    // its Content-Type must contain "video".
                    key = md5(parsedURL.toString());
                    downloadFile(CacheDownloader.this, parsedURL, key, listener, "video");
                } catch (Exception e) {
                    // Failures from downloadFile arrive as the wrapping RuntimeException object,
                    // not as a message string.
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Returns md5(url) only while the cache holds an entry for it; a lookup exception is printed
     * and treated as a miss.
     */
    public final String findCachedKey(String url) {
        if (isUnavailable()) {
            return null;
        }
        try {
            String key = md5(url);
            if (cache.get(key) != null) {
                return key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * progress is a whole percentage, size is a byte count, and isCache separates a cache hit from
     * a fresh download.
     */
    public interface DownloadListener {

        void onProgress(int progress);

        void onSuccess(String key, int size, boolean isCache);

        /**
         * Receives either a String message or the thrown exception.
         */
        void onError(Object error);
    }
}
