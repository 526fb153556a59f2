package com.prilatra.ads;

import java.util.List;
import java.util.Map;

/**
 * Holds a finished response's status code, body bytes and header map as given, with no checks.
 */
public final class HttpResponse {
    public int statusCode;
    public byte[] body;
    public Map<String, List<String>> headers;

    public HttpResponse(int status, byte[] content, Map<String, List<String>> responseHeaders) {
        this.statusCode = status;
        this.body = content;
        this.headers = responseHeaders;
    }
}
