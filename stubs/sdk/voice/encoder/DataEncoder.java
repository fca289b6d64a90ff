// Stand-in for the voice (sound-wave pairing) library's DataEncoder: turns the pairing text into
// the symbol string that VoicePlayer plays, one hex digit per tone.
package voice.encoder;

import java.nio.charset.StandardCharsets;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder stringEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    /** The text's bytes (through the StringEncoder, UTF-8 without one) as hex digits. */
    public static String encodeString(String text) {
        byte[] b = stringEncoder != null ? stringEncoder.string2Bytes(text) : text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** What a listener decodes from the hex digits it heard. */
    static String decodeString(String symbols) {
        byte[] b = new byte[symbols.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(symbols.substring(2 * i, 2 * i + 2), 16);
        }
        return stringEncoder != null ? stringEncoder.bytes2String(b, 0, b.length) : new String(b, StandardCharsets.UTF_8);
    }
}
