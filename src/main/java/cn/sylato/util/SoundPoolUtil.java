package cn.sylato.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import cn.sylato.soliom.R;

/**
 * Plays the short prompt sounds of the add-camera screens, one at a time.
 */
public class SoundPoolUtil {
    private static final String TAG = "SoundPoolUtil";
    private static SoundPoolUtil instance;

    private SoundPool soundPool;
    private int streamId;
    private int pendingSample = -1;

    public static synchronized SoundPoolUtil getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    // the prompt of each index: 6 Wi-Fi details, 7 show the QR code, 8 camera added
    private static int soundOf(int index) {
        switch (index) {
            case 6:
                return R.raw.add_wifi_prompt;
            case 7:
                return R.raw.add_qr_prompt;
            case 8:
                return R.raw.add_success_prompt;
            default:
                return 0;
        }
    }

    /** Stops the current prompt and plays the one of the index once it is loaded. */
    public synchronized void play(Context context, int index) {
        stop();
        int res = soundOf(index);
        if (res == 0) {
            Log.d(TAG, "no sound " + index);
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    synchronized (SoundPoolUtil.this) {
                        // only the last requested prompt plays
                        if (status == 0 && sampleId == pendingSample) {
                            streamId = pool.play(sampleId, 1, 1, 1, 0, 1);
                        }
                    }
                }
            });
        }
        pendingSample = soundPool.load(context.getApplicationContext(), res, 1);
    }

    public synchronized void stop() {
        pendingSample = -1;
        if (soundPool != null && streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }
}
