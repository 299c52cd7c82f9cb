/*
 * Converts between byte arrays and lowercase hex text, two characters per byte, so n bytes encode
 * to 2n characters.
 */
package com.alibaba.platform.buc.sso.common.tool;

/**
 * 字节数组与十六进制文本互转
 */
public class RadixConvertUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bytes2Hex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // For byte -1 (0xff), >> 4 sign-extends to -1 and & 0xf turns that into 15, so the
            // byte gives "ff".
            hex[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            hex[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(hex);
    }

    /**
     * IllegalArgumentException for text of odd length or with a character that is not hex.
     */
    public static byte[] hex2Bytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex text of odd length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit also accepts 'A' to 'F', so upper-case hex decodes too, while the
            // output is always lower case.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex text: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
