/*
 * Performs one HTTP or HTTPS request with set timeouts, redirect policy, headers and an optional
 * POST body, and copies the response body into a caller's stream. execute opens the connection,
 * sends the request and records responseCode, contentLength and responseHeaders on the object. It
 * then reads the gzip or plain content, or the error stream on failure, in 4096-byte chunks until
 * the end or until cancelled is set.
 */
package com.prilatra.ads;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequest {
    public TransferListener listener;
    public int connectTimeout;
    public int readTimeout;
    /**
     * Checked between chunk reads, so setting it stops the copy after the current read returns.
     */
    public boolean cancelled = false;
    public boolean followRedirects = true;
    /**
     * Raw POST body; when null, the URL's query string is posted instead.
     */
    public byte[] body;
    public int responseCode = -1;
    public long contentLength = -1;
    public String method;
    public URL url;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;
    public StreamSource inputWrapper;

    public HttpRequest(String url, String method, Map<String, List<String>> reqHeaders) throws MalformedURLException {
        // Delegates with a dummy byte argument.
        this(url, method, reqHeaders, (byte) 0);
    }

    public HttpRequest(String url, String method, Map<String, List<String>> reqHeaders, byte ignored) throws MalformedURLException {
        this.method = HttpMethod.GET.name();
        this.url = new URL(url);
        this.method = method;
        this.requestHeaders = reqHeaders;
        // Connect and read timeouts default to 30000 ms each.
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
    }

    public final long execute(OutputStream outStream) throws IOException {
        HttpURLConnection urlConn;
        // HTTPS is chosen from the URL string's prefix.
        if (url.toString().startsWith("https://")) {
            urlConn = (HttpsURLConnection) url.openConnection();
        } else {
            urlConn = (HttpURLConnection) url.openConnection();
        }
        urlConn.setInstanceFollowRedirects(this.followRedirects);
        urlConn.setConnectTimeout(this.connectTimeout);
        urlConn.setReadTimeout(this.readTimeout);
        urlConn.setRequestMethod(this.method);
        if (this.requestHeaders != null && this.requestHeaders.size() > 0) {
            Set<String> keyset = this.requestHeaders.keySet();
            // Each listed value is added separately, so every value of a key is sent.
            for (String key : keyset) {
                Iterator<String> iter = this.requestHeaders.get(key).iterator();
                while (iter.hasNext()) {
                    String value = iter.next();
                    urlConn.addRequestProperty(key, value);
                }
            }
        }
        urlConn.setDoInput(true);
        // Only the exact upper-case name "POST" sends a body; every other method sends none.
        if (this.method.equals(HttpMethod.POST.name())) {
            urlConn.setDoOutput(true);
            PrintWriter out = null;
            try {
                OutputStream outputStream = urlConn.getOutputStream();
                if (this.body == null) {
                    // Without an explicit body the URL's query string is posted
                    out = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
                    String query = null;
                    if (url != null) {
                        query = this.url.getQuery();
                    }
                    if (query != null) {
                        out.print(query);
                    }
                    out.flush();
                } else {
                    outputStream.write(this.body);
                    outputStream.flush();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }

        }

        // getResponseCode completes the request; contentLength stays -1 when the server gives no
        // length.
        this.responseCode = urlConn.getResponseCode();
        this.contentLength = urlConn.getContentLength();
        if (urlConn.getHeaderFields() != null) {
            this.responseHeaders = urlConn.getHeaderFields();
        }
        InputStream is = null;
        try {
            String contentEncoding = urlConn.getContentEncoding();
            // Any Content-Encoding containing "gzip" is decompressed; when inputWrapper is set,
            // its stream replaces the connection's stream as the gzip source.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                InputStream in = urlConn.getInputStream();
                if (this.inputWrapper != null) {
                    urlConn.getInputStream();
                    in = this.inputWrapper.openStream();
                }
                is = new GZIPInputStream(in);
            } else {
                is = urlConn.getInputStream();
            }
        } catch (IOException ioE) {
            is = urlConn.getErrorStream();
            // Failures such as error status codes make it read the error body instead, without
            // gzip decoding. Only when no error stream exists does the call fail, with a
            // RuntimeException rather than an IOException.
            if (is == null) {
                throw new RuntimeException("Can't open error stream: " + ioE.getMessage());
            }

        }
        BufferedInputStream bufIs = new BufferedInputStream(is);
        byte[] buffer = new byte[4096];
        long transfered = 0;
        int len = 0;
        // Copies until read returns -1. The result counts bytes written to outStream after any
        // decompression, so it can differ from contentLength.
        while (!this.cancelled && len != -1) {
            len = bufIs.read(buffer);
            if (len > 0) {
                outStream.write(buffer, 0, len);
                transfered += len;
                if (listener != null) {
                }
            }
        }

        urlConn.disconnect();
        // outStream is flushed but not closed; the caller keeps ownership of it.
        outStream.flush();
        return transfered;
    }

    public enum HttpMethod {
        POST,
        GET,
        HEAD
    }
}
