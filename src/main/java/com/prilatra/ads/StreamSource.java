/*
 * Single-method supplier of an InputStream to read from.
 */
package com.prilatra.ads;

import java.io.InputStream;

public interface StreamSource {
    InputStream openStream();
}
