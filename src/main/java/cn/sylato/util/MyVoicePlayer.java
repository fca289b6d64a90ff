package cn.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * The one sound-wave player of the app: a pairing sound plays at a time.
 */
public class MyVoicePlayer extends VoicePlayer {
    private static MyVoicePlayer instance;

    public static synchronized MyVoicePlayer getInstance() {
        if (instance == null) {
            instance = new MyVoicePlayer();
        }
        return instance;
    }
}
