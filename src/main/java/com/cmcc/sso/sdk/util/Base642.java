/*
 * Turns a byte array into standard Base64 text with "=" padding, adding a space after each run of
 * 15 output groups. Whole three-byte groups go through the main loop, and a one- or two-byte tail
 * is padded afterwards.
 */
package com.cmcc.sso.sdk.util;

public class Base642 {
    private static final char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Encodes the bytes as Base64, inserting a space after every 15 full
     * four-character groups except the first block, which gets 15 as well.
     */
    public static String encode(byte[] bytes) {
        int length = bytes.length;
        StringBuffer buffer = new StringBuffer(
                bytes.length * 3 / 2);
        // Below three bytes the loop is skipped; an empty array matches neither tail branch and
        // gives "".
        int limit = length - 3;
        int index = 0;
        int groupCount = 0;
        while (index <= limit) {
            int triple = ((bytes[index] & 0xFF) << 16)
                    | ((bytes[(index + 1)] & 0xFF) << 8)
                    | (bytes[(index + 2)] & 0xFF);
            // Shift binds tighter than &, so each line takes the next six bits, highest first.
            buffer.append(base64Alphabet[(0x3F & triple >> 18)]);
            buffer.append(base64Alphabet[(0x3F & triple >> 12)]);
            buffer.append(base64Alphabet[(0x3F & triple >> 6)]);
            buffer.append(base64Alphabet[(triple & 0x3F)]);
            index += 3;
            int nextGroupCount;
            // Reset after the 15th group: 45 input bytes give 60 characters then a space, even at
            // the very end.
            if (groupCount >= 14) {
                buffer.append(" ");
                nextGroupCount = 0;
            } else {
                nextGroupCount = groupCount + 1;
            }
            groupCount = nextGroupCount;
        }
        // Two bytes left, e.g. 0x4D,0x61: 0x4D6100 encodes as "TWE=".
        if (index == 0 + (length - 2)) {
            int pair = ((bytes[index] & 0xFF) << 16)
                    | ((bytes[(index + 1)] & 0xFF) << 8);
            buffer.append(base64Alphabet[(0x3F & pair >> 18)]);
            buffer.append(base64Alphabet[(0x3F & pair >> 12)]);
            buffer.append(base64Alphabet[(0x3F & pair >> 6)]);
            buffer.append("=");
        } else if (index == 0 + (length - 1)) {
            int single = (bytes[index] & 0xFF) << 16;
            buffer.append(base64Alphabet[(0x3F & single >> 18)]);
            buffer.append(base64Alphabet[(0x3F & single >> 12)]);
            buffer.append("==");
        }
        return buffer.toString();
    }
}
