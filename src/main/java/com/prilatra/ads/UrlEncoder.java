/*
 * Percent-encodes text for URLs using BitSets that mark which byte values may stay literal. The
 * static block builds the sets from ASCII codes. encodeComponent applies the form-safe set, and
 * buildQueryString joins the encoded name=value pairs with '&'.
 */
package com.prilatra.ads;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.BitSet;

public final class UrlEncoder {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
    public static final char[] separators = {'&', ';'};
    /**
     * Regex character class "[&;]", matching either separator.
     */
    public static final String separatorPattern = "[" + new String(separators) + "]";
    /**
     * Indexed by byte value 0–255, matching the unsigned bytes that encode checks.
     */
    public static final BitSet unreservedChars = new BitSet(256);
    public static final BitSet subDelimChars = new BitSet(256);
    public static final BitSet queryChars = new BitSet(256);
    public static final BitSet pathChars = new BitSet(256);
    public static final BitSet uriChars = new BitSet(256);
    public static final BitSet reservedChars = new BitSet(256);
    public static final BitSet formSafeChars = new BitSet(256);

    static {
        // The three ranges are the ASCII codes for a–z, A–Z and 0–9.
        for (int i = 97; i <= 122; i++) {
            unreservedChars.set(i);
        }
        for (int i = 65; i <= 90; i++) {
            unreservedChars.set(i);
        }
        for (int i = 48; i <= 57; i++) {
            unreservedChars.set(i);
        }
        // Adds '_', '-', '.' and '*'.
        unreservedChars.set(95);
        unreservedChars.set(45);
        unreservedChars.set(46);
        unreservedChars.set(42);
        // Form encoding keeps only letters, digits and "_-.*" unescaped
        formSafeChars.or(unreservedChars);
        // Added after the copy, so '!', '~', ''', '(' and ')' stay literal in the other sets but
        // are escaped by form encoding.
        unreservedChars.set(33);
        unreservedChars.set(126);
        unreservedChars.set(39);
        unreservedChars.set(40);
        unreservedChars.set(41);
        // Sub-delimiters: , ; : $ & + =.
        subDelimChars.set(44);
        subDelimChars.set(59);
        subDelimChars.set(58);
        subDelimChars.set(36);
        subDelimChars.set(38);
        subDelimChars.set(43);
        subDelimChars.set(61);
        queryChars.or(unreservedChars);
        queryChars.or(subDelimChars);
        pathChars.or(unreservedChars);
        // Path characters add / ; : @ & = + $ , to the unreserved set.
        pathChars.set(47);
        pathChars.set(59);
        pathChars.set(58);
        pathChars.set(64);
        pathChars.set(38);
        pathChars.set(61);
        pathChars.set(43);
        pathChars.set(36);
        pathChars.set(44);
        // Reserved characters: ; / ? : @ & = + $ , [ ].
        reservedChars.set(59);
        reservedChars.set(47);
        reservedChars.set(63);
        reservedChars.set(58);
        reservedChars.set(64);
        reservedChars.set(38);
        reservedChars.set(61);
        reservedChars.set(43);
        reservedChars.set(36);
        reservedChars.set(44);
        reservedChars.set(91);
        reservedChars.set(93);
        uriChars.or(reservedChars);
        uriChars.or(unreservedChars);
    }

    public static String buildQueryString(Iterable<? extends NameValuePair> params) {
        Charset encoding = utf8Charset;
        StringBuilder path = new StringBuilder();

        // For example, pairs ("q", "a b") and ("x", null) give "q=a+b&x"; an empty iterable gives
        // "".
        for (NameValuePair param : params) {
            String name = encodeComponent(param.name, encoding);
            String value = encodeComponent(param.value, encoding);
            if (path.length() > 0) {
                path.append('&');
            }
            path.append(name);
            if (value != null) {
                path.append("=").append(value);
            }
        }
        return path.toString();
    }

    public static String encodeComponent(String component, Charset encoding) {
        if (component == null) {
            return null;
        } else {
            if (encoding == null) {
                encoding = utf8Charset;
            }
            // Always uses the form-safe set, so '/', '~' and '!' inside a component are escaped;
            // '~' becomes "%7E".
            return encode(component, encoding, formSafeChars);
        }
    }

    public static String encode(String content, Charset encoding, BitSet safeChars) {
        if (content == null) {
            return null;
        } else {
            StringBuilder buf = new StringBuilder();
            ByteBuffer bb = encoding.encode(content);
            while (bb.hasRemaining()) {
                // Masking turns the signed byte into 0–255, so it indexes the BitSet and yields
                // correct hex. For example, UTF-8 'é' is bytes -61 and -87, masked to 195 and 169,
                // written "%C3%A9".
                int b = bb.get() & 255;
                char c;
                if (safeChars.get(b)) {
                    c = (char) b;
                    buf.append(c);
                } else if (b == 32) {
                    c = '+';
                    buf.append(c);
                } else {
                    c = '%';
                    buf.append(c);
                    char hex1 = Character.toUpperCase(Character.forDigit(b >> 4 & 15, 16));
                    char hex2 = Character.toUpperCase(Character.forDigit(b & 15, 16));
                    buf.append(hex1);
                    c = hex2;
                    buf.append(c);
                }
            }

            return buf.toString();
        }
    }
}
