package cn.sylato.util;

/**
 * Byte-order and byte-array helpers for the camera protocol.
 */
public class ByteUtil {

    /** Host to network order (big-endian bytes) of a 16-bit value: the two bytes swapped. */
    public static short htons(short value) {
        return Short.reverseBytes(value);
    }

    /** Host to network order of a 32-bit value: the four bytes reversed. */
    public static int htonl(int value) {
        return Integer.reverseBytes(value);
    }

    /** The text of a zero-terminated byte field. */
    public static String getString(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len);
    }
}
