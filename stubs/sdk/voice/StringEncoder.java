// Stand-in for the voice (sound-wave pairing) library's StringEncoder: how DataEncoder turns
// text into bytes and back.
package voice;

public interface StringEncoder {
    byte[] string2Bytes(String str);

    String bytes2String(byte[] bytes, int sDex, int dLen);
}
