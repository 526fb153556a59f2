/*
 * Builds static lookup tables for JSON string escaping and hex digits once, at class load.
 * appendEscaped uses ESCAPE_CODES to write a string with the needed escapes and appends characters
 * outside that 128-entry table unchanged. The copy accessors return clones of the hex tables,
 * while getEscapeCodes hands out the shared array itself.
 */
package unnamed;

import java.util.Arrays;

public final class JsonEscape {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    public static final byte[] HEX_BYTES;
    public static final int[] ESCAPE_CHARS;
    /**
     * Holds lead-byte sequence lengths for values 128 to 255; the lower half is copied from
     * ESCAPE_CHARS.
     */
    public static final int[] UTF8_SEQUENCE_LENGTHS;
    /**
     * Holds -1 for codes below 33 and for codes that are not Java identifier parts, and 0
     * otherwise; five more codes are forced to 0.
     */
    public static final int[] IDENTIFIER_CHARS;
    public static final int[] ESCAPE_CODES;
    /**
     * Maps hex digit codes to 0 to 15 and every other code below 128 to -1.
     */
    public static final int[] HEX_VALUES;

    static {
        int length = HEX_CHARS.length;
        HEX_BYTES = new byte[length];
        int hexLetter = 0;
        for (int i = 0; i < length; i++) {
            HEX_BYTES[i] = (byte) HEX_CHARS[i];
        }
        // Control characters, quote and backslash are marked.
        int[] escapeChars = new int[256];
        for (int i = 0; i < 32; i++) {
            escapeChars[i] = -1;
        }
        escapeChars[34] = 1;
        escapeChars[92] = 1;
        ESCAPE_CHARS = escapeChars;
        // Lead bytes above 127 carry the length of their UTF-8 sequence.
        int[] sequenceLengths = new int[ESCAPE_CHARS.length];
        System.arraycopy(ESCAPE_CHARS, 0, sequenceLengths, 0, sequenceLengths.length);
        for (int i = 128; i < 256; i++) {
            // The masks pick out the lead-byte form. For example, 0xC3 & 0xE0 is 192 and gives 2,
            // and 0xE2 & 0xF0 is 224 and gives 3. A continuation byte such as 0x80 matches none of
            // them and gets -1.
            sequenceLengths[i] = (i & 0xe0) == 192 ? 2 : (i & 0xf0) == 224 ? 3 : (i & 0xf8) == 240 ? 4 : -1;
        }
        UTF8_SEQUENCE_LENGTHS = sequenceLengths;
        int[] identifierChars = new int[256];
        Arrays.fill(identifierChars, -1);
        for (int i = 33; i < 256; i++) {
            if (Character.isJavaIdentifierPart((char) i)) {
                identifierChars[i] = 0;
            }
        }
        identifierChars[64] = 0;
        identifierChars[35] = 0;
        identifierChars[42] = 0;
        identifierChars[45] = 0;
        identifierChars[43] = 0;
        IDENTIFIER_CHARS = identifierChars;
        int[] identifierCopy = new int[256];
        System.arraycopy(IDENTIFIER_CHARS, 0, identifierCopy, 0, identifierCopy.length);
        Arrays.fill(identifierCopy, 128, 128, 0);
        int[] commentCodes = new int[256];
        System.arraycopy(UTF8_SEQUENCE_LENGTHS, 128, commentCodes, 128, 128);
        Arrays.fill(commentCodes, 0, 32, -1);
        commentCodes[9] = 0;
        commentCodes[10] = 10;
        commentCodes[13] = 13;
        commentCodes[42] = 42;
        int[] whitespaceCodes = new int[256];
        System.arraycopy(UTF8_SEQUENCE_LENGTHS, 128, whitespaceCodes, 128, 128);
        Arrays.fill(whitespaceCodes, 0, 32, -1);
        whitespaceCodes[32] = 1;
        whitespaceCodes[9] = 1;
        whitespaceCodes[10] = 10;
        whitespaceCodes[13] = 13;
        whitespaceCodes[47] = 47;
        whitespaceCodes[35] = 35;
        // Negative entries need a \\u escape, positive ones a backslash and that character.
        int[] escapeCodes = new int[128];
        for (int i = 0; i < 32; i++) {
            escapeCodes[i] = -1;
        }
        escapeCodes[34] = 34;
        escapeCodes[92] = 92;
        escapeCodes[8] = 98;
        escapeCodes[9] = 116;
        escapeCodes[12] = 102;
        escapeCodes[10] = 110;
        escapeCodes[13] = 114;
        ESCAPE_CODES = escapeCodes;
        HEX_VALUES = new int[128];
        Arrays.fill(HEX_VALUES, -1);
        // The ten codes from 48 get 0 to 9; the loop below gives the six codes from 97 and the six
        // from 65 the values 10 to 15 each.
        for (int i = 0; i < 10; i++) {
            HEX_VALUES[i + 48] = i;
        }
        for (; hexLetter < 6; hexLetter++) {
            int[] hexValues = HEX_VALUES;
            int value = hexLetter + 10;
            hexValues[hexLetter + 97] = value;
            hexValues[hexLetter + 65] = value;
        }
    }

    /**
     * For each char below 128 with a nonzero code, writes a backslash and then either the code as
     * a char or a u escape. Negative codes occur only below 32, so c >> 4 is 0 or 1 and both digit
     * indexes fit. Example: char 1 has code -1 and becomes backslash, u, 0, 0, HEX_CHARS[0],
     * HEX_CHARS[1].
     */
    public static void appendEscaped(StringBuilder stringBuilder, String str) {
        int[] escapeCodes = ESCAPE_CODES;
        int tableLength = escapeCodes.length;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c < tableLength && escapeCodes[c] != 0) {
                stringBuilder.append('\\');
                int code = escapeCodes[c];
                if (code < 0) {
                    stringBuilder.append('u');
                    stringBuilder.append('0');
                    stringBuilder.append('0');
                    stringBuilder.append(HEX_CHARS[c >> 4]);
                    stringBuilder.append(HEX_CHARS[c & 0xF]);
                } else {
                    stringBuilder.append((char) code);
                }
            } else {
                stringBuilder.append(c);
            }
        }
    }

    public static char[] copyHexChars() {
        return HEX_CHARS.clone();
    }

    /**
     * Returns the shared array, not a copy, so writes by a caller change what appendEscaped emits.
     */
    public static int[] getEscapeCodes() {
        return ESCAPE_CODES;
    }

    public static byte[] copyHexBytes() {
        return HEX_BYTES.clone();
    }
}
