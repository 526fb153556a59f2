/*
 * Checks how the SDK builds query strings for its servers: the form encoding of name-value pairs,
 * and what a POST with no body sends.
 */
package com.prilatra.ads;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FiServer;

/** The query strings the SDK sends to its servers. */
@RunWith(RobolectricTestRunner.class)
public class UrlEncoderTest {
    @Test
    public void buildsFormEncodedQuery() {
        // Traced against the expected string: the space becomes "+", while "&", "=", "/" and "~"
        // become %26, %3D, %2F and %7E. The é becomes its two UTF-8 bytes, %C3%A9, and the null
        // value leaves the bare name "flag" with no "=".
        String query = UrlEncoder.buildQueryString(Arrays.asList(
                new NameValuePair("pkg", "com.prilarel.ski"),
                new NameValuePair("q", "a b&c=d/é~"),
                new NameValuePair("flag", null)));
        assertEquals("pkg=com.prilarel.ski&q=a+b%26c%3Dd%2F%C3%A9%7E&flag", query);
    }

    @Test
    public void postWithoutBodySendsTheUrlQuery() throws Exception {
        FiServer server = FiServer.start();
        try {
            // A bodyless POST sends its URL's query as the body, and with no query, as on the next
            // line, the body is empty.
            new HttpRequest(server.url() + "/nova/stats/report?pkg=com.prilarel.ski", "POST", null).execute(new ByteArrayOutputStream());
            new HttpRequest(server.url() + "/nova/stats/ping", "POST", null).execute(new ByteArrayOutputStream());
            assertEquals("pkg=com.prilarel.ski", server.received("/nova/stats/report").get(0).body);
            assertEquals("", server.received("/nova/stats/ping").get(0).body);
        } finally {
            server.stop();
        }
    }
}
