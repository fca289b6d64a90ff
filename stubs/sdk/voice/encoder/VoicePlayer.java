// Stand-in for the voice (sound-wave pairing) library's VoicePlayer: plays a DataEncoder symbol
// string as a tone sequence (start tone, one tone per hex digit, end tone) on the frequencies it
// is given, repeated with a pause. The new camera (com.sylato.IOTC.SetupCamera) is the listener:
// it decodes the first complete sequence it hears and joins the network with it.
package voice.encoder;

import android.util.Log;

import com.sylato.IOTC.SetupCamera;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";
    // how long one tone sounds
    static final int TONE_MS = 10;

    private int[] freqs;
    private volatile boolean playing;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /**
     * Plays the symbols playCount times with muteInterval ms between, until stop(); returns when
     * done. Needs 18 frequencies: start, the 16 digits, end.
     */
    public void play(String symbols, int playCount, int muteInterval) {
        if (freqs == null || freqs.length < 18) {
            Log.d(TAG, "no frequencies set");
            return;
        }
        int[] tones = new int[symbols.length() + 2];
        tones[0] = freqs[0];
        for (int i = 0; i < symbols.length(); i++) {
            tones[i + 1] = freqs[1 + Character.digit(symbols.charAt(i), 16)];
        }
        tones[tones.length - 1] = freqs[17];
        playing = true;
        boolean heard = false;
        for (int n = 0; n < playCount && playing; n++) {
            for (int i = 0; i < tones.length && playing; i++) {
                sleep(TONE_MS);
            }
            if (!playing) {
                break;
            }
            if (!heard) {
                heard = true;
                String text = listen(tones);
                if (text != null) {
                    SetupCamera.hear(text);
                }
            }
            sleep(muteInterval);
        }
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    // what the camera's microphone makes of a complete tone sequence
    private String listen(int[] tones) {
        if (tones[0] != freqs[0] || tones[tones.length - 1] != freqs[17]) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < tones.length - 1; i++) {
            for (int d = 0; d < 16; d++) {
                if (freqs[1 + d] == tones[i]) {
                    sb.append(Character.forDigit(d, 16));
                    break;
                }
            }
        }
        return DataEncoder.decodeString(sb.toString());
    }

    private void sleep(int ms) {
        long end = System.currentTimeMillis() + ms;
        while (playing && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.min(10, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                playing = false;
            }
        }
    }
}
