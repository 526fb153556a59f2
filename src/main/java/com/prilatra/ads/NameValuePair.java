package com.prilatra.ads;

/**
 * One query parameter; a null value is written as the bare name.
 */
public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
