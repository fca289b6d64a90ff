/*
 * Plays a local video file in a VideoView with a media controller, titles it with the record date,
 * and closes on the close button.
 */
package cn.sylato.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays a downloaded cloud video: "path" is the local file, "fileDate" its record time.
 */
public class Mp4PlayActivity extends BaseActivity {
    private static final String TAG = "zoe..Mp4Play";
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mp4_play);
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // fileDate travels as a Serializable Date; without it the title keeps its layout text.
        Date fileDate = (Date) getIntent().getSerializableExtra("fileDate");
        // dev_uid is only logged.
        Log.d(TAG, "play " + path + " of " + getIntent().getStringExtra("dev_uid"));
        TextView titleTv = findViewById(R.id.mp4_title_tv);
        if (fileDate != null) {
            titleTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(fileDate));
        }
        findViewById(R.id.mp4_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = findViewById(R.id.mp4_video_view);
        // The controller gives the user play, pause and seek over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                getHelper().showMessage(R.string.play_failed);
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and does not report completion; the message is the only sign.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        // Playback pauses whenever the screen leaves the foreground.
        videoView.pause();
        super.onPause();
    }
}
