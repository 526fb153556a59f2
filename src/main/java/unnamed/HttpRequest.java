/*
 * Performs one blocking HTTP or HTTPS request with HttpURLConnection and copies the response body
 * into a given stream. Fields set before writeTo choose the method, headers, body, timeouts and
 * redirect handling; writeTo fills responseCode and responseHeaders as it goes, and execute
 * gathers the body in memory and wraps it with those two into an HttpResponse. Checked exceptions
 * from either path are rethrown unchanged through sneakyThrow without being declared.
 */
package unnamed;

import com.prilatra.ads.HttpResponse;
import com.prilatra.ads.StreamSource;
import com.prilatra.ads.TransferListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequest {
    public URL url;
    public String method = Method.GET.name();
    public byte[] body = null;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders = null;
    /**
     * Stays -1 until writeTo has read a status line.
     */
    public int responseCode = -1;
    /**
     * Checked between reads; setting it ends the copy after the current chunk, and writeTo returns
     * the bytes copied so far.
     */
    public boolean cancelled = false;
    public boolean followRedirects = true;
    public int connectTimeout;
    public int readTimeout;
    public StreamSource streamProvider = null;
    public TransferListener progressListener;

    public HttpRequest(String url, String method, Map<String, List<String>> headers) {
        this(url, method, headers, (byte) 0);
    }

    /**
     * A malformed URL throws MalformedURLException through sneakyThrow; both timeouts default to
     * 30000 ms.
     */
    public HttpRequest(String url, String method, Map<String, List<String>> headers, byte marker) {
        try {
            this.url = new URL(url);
            this.method = method;
            this.requestHeaders = headers;
            this.connectTimeout = 30000;
            this.readTimeout = 30000;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final long writeTo(OutputStream os) {
        HttpURLConnection conn;
        try {
            // Only the scheme prefix decides the cast; an https URL yields an HttpsURLConnection.
            if (this.url.toString().startsWith("https://")) {
                conn = (HttpsURLConnection) this.url.openConnection();
            } else {
                conn = (HttpURLConnection) this.url.openConnection();
            }
            conn.setInstanceFollowRedirects(this.followRedirects);
            conn.setConnectTimeout(this.connectTimeout);
            conn.setReadTimeout(this.readTimeout);
            conn.setRequestMethod(this.method);
            Map<String, List<String>> headers = this.requestHeaders;
            if (headers != null && headers.size() > 0) {
                // setRequestProperty replaces an earlier value of the same key, so when a header
                // has several values the last one is the one sent.
                for (String key : headers.keySet()) {
                    for (String value : headers.get(key)) {
                        conn.setRequestProperty(key, value);
                    }
                }
            }
            conn.setDoInput(true);
            PrintWriter outWriter = null;
            // Only POST writes a request body; for GET or HEAD a set body is not sent.
            if (this.method.equals(Method.POST.name())) {
                conn.setDoOutput(true);
                try {
                    OutputStream out = conn.getOutputStream();
                    // Without a body the URL's query is posted, e.g. a URL ending in ?a=1&b=2
                    // posts a=1&b=2.
                    if (this.body == null) {
                        // Without a body the query part of the URL is posted
                        outWriter = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
                        outWriter.print(this.url != null ? this.url.getQuery() : null);
                        outWriter.flush();
                    } else {
                        out.write(this.body);
                        out.flush();
                    }
                } finally {
                    // Closing the writer also closes the connection's output stream.
                    if (outWriter != null) {
                        outWriter.close();
                    }
                }
            }
            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status arrives.
            this.responseCode = conn.getResponseCode();
            conn.getContentLength();
            if (conn.getHeaderFields() != null) {
                this.responseHeaders = conn.getHeaderFields();
            }
            InputStream is = null;
            try {
                String encoding = conn.getContentEncoding();
                // The body is decompressed only when Content-Encoding contains gzip; a set
                // streamProvider supplies the stream to decompress in place of the connection's.
                if (encoding == null || !encoding.contains("gzip")) {
                    is = conn.getInputStream();
                } else {
                    InputStream rawStream = conn.getInputStream();
                    if (this.streamProvider != null) {
                        StreamSource provider = this.streamProvider;
                        conn.getInputStream();
                        rawStream = provider.openStream();
                    }
                    is = new GZIPInputStream(rawStream);
                }
            } catch (IOException e) {
                is = conn.getErrorStream();
                if (is == null) {
                    throw new RuntimeException("Can't open error stream: " + e.getMessage());
                }
            }
            BufferedInputStream bis = new BufferedInputStream(is);
            // Copies in 4096-byte chunks until end of stream or cancellation, e.g. a 10000-byte
            // body arrives as 4096, 4096 and 1808 bytes and the total is 10000.
            byte[] buf = new byte[4096];
            long total = 0;
            int bytesRead = 0;
            while (!this.cancelled && bytesRead != -1) {
                bytesRead = bis.read(buf);
                if (bytesRead > 0) {
                    os.write(buf, 0, bytesRead);
                    total += bytesRead;
                    TransferListener listener = this.progressListener;
                }
            }
            // The returned count is bytes written to os, after any gzip decompression.
            conn.disconnect();
            os.flush();
            return total;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final HttpResponse execute() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeTo(baos);
        // responseHeaders stays null when the connection reported no header fields.
        return new HttpResponse(this.responseCode, baos.toByteArray(), this.responseHeaders);
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown as is; the
     * RuntimeException return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Constant names are used directly as request method strings; GET is the field default.
     */
    public enum Method {
        POST,
        GET,
        HEAD
    }
}
