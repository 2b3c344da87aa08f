/*
 * Plays one local video whose path comes in the "path" intent extra. It adds a seek bar, a time
 * label, pause and resume, jumps of a fifth of the length, sharing and deletion. onCreate calls
 * loadVideo, which reads the length with MediaMetadataRetriever, binds the views and sets the
 * video path. onResume installs the prepared listener that starts playback. Each start spawns a
 * ProgressRunnable thread that copies the playback position into the seek bar while the video
 * plays, and the seek bar listener mirrors that into the time label. The position, suspended and
 * paused fields carry playback state between the click handler, the lifecycle callbacks and the
 * listeners.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.util.AnimUtil;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;

import java.io.File;

public class PlayMp4Activity extends Activity implements View.OnClickListener {
    private VideoView videoView;
    private String path = "";
    /**
     * Last saved playback offset in milliseconds; it is read by resumePlayback, the jump buttons
     * and the prepared listener.
     */
    private int position;
    private SeekBar seekBar;
    private Thread progressThread;
    /**
     * Set when resumePlayback runs while the video is playing, so that its next call, made once
     * playback has stopped, seeks back to the saved position and restarts.
     */
    private boolean suspended = false;
    private TextView timeText;
    private ImageView startImage;
    private LinearLayout backLayout;
    private TextView nameText;
    private LinearLayout bottomLayout;
    private LinearLayout exportLayout;
    private LinearLayout trashLayout;
    private FrameLayout allLayout;
    private FrameLayout topLayout;
    private LinearLayout fastLayout;
    private LinearLayout retreatLayout;
    private ImageView suspendImage;
    private HideControlsHandler hideHandler;
    /**
     * Length in milliseconds from the file's metadata; it is the seek bar maximum and the base of
     * the jump step.
     */
    private int duration;
    private MediaMetadataRetriever retriever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_mp4);
        TachApplication.getInstance().addActivity(this);
        path = getIntent().getStringExtra("path");
        // Any exception from loadVideo is logged, a toast is shown and the activity finishes, so
        // the rest of the class can assume the views and duration are set.
        try {
            loadVideo(path);
        } catch (Exception e) {
            Logger.log("PlayMp4Activity", e.getMessage());
            Toast.makeText(this, R.string.media_open_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void loadVideo(String path) {
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.parse(path));
        // extractMetadata returns the length as a decimal string of milliseconds; a null or
        // non-numeric value makes parseInt throw, which onCreate catches.
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        seekBar = (SeekBar) findViewById(R.id.video_seekbar);
        // With the range 0..duration, progress values are playback offsets in milliseconds and can
        // be passed straight to seekTo.
        seekBar.setMax(duration);
        timeText = (TextView) findViewById(R.id.video_time_tv);
        startImage = (ImageView) findViewById(R.id.video_start_iv);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        nameText = (TextView) findViewById(R.id.video_mp4name);
        // The title is the text between the last slash and the last dot, so
        // "/sdcard/DCIM/clip.mp4" shows "clip". If the last dot comes before the last slash,
        // substring throws and onCreate catches it.
        if (path.contains("/") && path.contains(".")) {
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            nameText.setText(name);
        }

        backLayout.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.vv_mp4);
        allLayout = (FrameLayout) findViewById(R.id.video_all_layout);
        allLayout.setOnClickListener(this);
        topLayout = (FrameLayout) findViewById(R.id.video_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_all_layout);
        exportLayout = (LinearLayout) findViewById(R.id.video_export_layout);
        exportLayout.setOnClickListener(this);
        trashLayout = (LinearLayout) findViewById(R.id.video_trash_layout);
        trashLayout.setOnClickListener(this);
        fastLayout = (LinearLayout) findViewById(R.id.video_fast_layout);
        fastLayout.setOnClickListener(this);
        retreatLayout = (LinearLayout) findViewById(R.id.video_reterat_layout);
        retreatLayout.setOnClickListener(this);

        suspendImage = (ImageView) findViewById(R.id.video_suspend_iv);
        suspendImage.setOnClickListener(this);
        hideHandler = new HideControlsHandler();

        videoView.setVideoPath(path);
        // Stretches the video to fill its parent on all four sides; the rules only take effect
        // because the parent is expected to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for setProgress calls from ProgressRunnable, so the
                // label follows playback too.
                timeText.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.log("videotime_Changed", seekBar.getProgress() + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb seeks to the chosen offset, resumes playback, re-enables the
                // jump buttons, starts a fresh progress thread and restarts the hide countdown.
                position = seekBar.getProgress();
                Logger.log("videotime_Changed", position + "");
                fastLayout.setEnabled(true);
                retreatLayout.setEnabled(true);
                startImage.setVisibility(View.GONE);
                timeText.setText(formatTime(seekBar.getProgress()));
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                suspended = false;
                progressThread = new Thread(new ProgressRunnable());
                progressThread.start();
                scheduleHide();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cancels any pending hide so the controls stay up at the end. It resets the
                // position to 0 and disables the jump buttons until playback starts again.
                hideHandler.removeMessages(0);
                topLayout.setVisibility(View.VISIBLE);
                startImage.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                suspendImage.setVisibility(View.GONE);
                position = 0;
                fastLayout.setEnabled(false);
                retreatLayout.setEnabled(false);
            }
        });
    }

    /**
     * true slides the top bar in from above and the bottom bar in from below; false plays the
     * opposite exits. The bars end INVISIBLE but the pause icon ends GONE.
     */
    private void animateControls(boolean in) {
        AnimUtil animUtil = AnimUtil.getInstance(this);
        topLayout.clearAnimation();
        bottomLayout.clearAnimation();
        suspendImage.clearAnimation();
        topLayout.startAnimation(in ? animUtil.getUptodownEnter() : animUtil.getDowntoupExit());
        bottomLayout.startAnimation(in ? animUtil.getDowntoupEnter() : animUtil.getUptodownExit());
        suspendImage.startAnimation(in ? animUtil.getUptodownEnter() : animUtil.getDowntoupExit());
        topLayout.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
        bottomLayout.setVisibility(in ? View.VISIBLE : View.INVISIBLE);
        suspendImage.setVisibility(in ? View.VISIBLE : View.GONE);
    }

    /**
     * The comparison is case-sensitive; shareMedia lowercases the suffix before calling this.
     */
    private boolean isImageFile(String suffix) {
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")) {
            return true;
        }
        return false;
    }

    // Message 0 hides the playback controls.
    private class HideControlsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    animateControls(false);
                }
                break;
            }
        }
    }

    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            // The loop stops by itself once playback stops, so a new thread has to be started
            // after every resume. With the 100 ms sleep the bar refreshes about ten times a
            // second; an interrupt is printed and the loop continues.
            while (videoView.isPlaying()) {
                seekBar.setProgress(videoView.getCurrentPosition());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Minutes wrap at 60 and hours are dropped: 125000 ms gives sec 125, minute 2 and "02:05",
     * while 3725000 ms gives minute 62 and also "02:05".
     */
    public String formatTime(int milliseconds) {
        int sec = milliseconds / 1000;
        int minute = sec / 60;
        sec = sec % 60;
        return String.format("%02d:%02d", minute % 60, sec);
    }

    /**
     * Three cases. If playing, it only records the position and marks suspended, without pausing.
     * If stopped after such a record, it seeks back and restarts. Otherwise it refreshes the seek
     * bar maximum from the player, seeks to the saved position and starts.
     */
    public void resumePlayback() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            suspended = true;
        } else {
            if (suspended) {
                videoView.seekTo(position);
                videoView.start();
                Logger.log("videotime_else if", position + "");
                suspended = false;
                fastLayout.setEnabled(true);
                retreatLayout.setEnabled(true);
                startImage.setVisibility(View.GONE);
            } else {
                seekBar.setMax(videoView.getDuration());
                videoView.seekTo(position);
                Logger.log("videotime_else", position + "");
                videoView.start();
                startImage.setVisibility(View.GONE);
                fastLayout.setEnabled(true);
                retreatLayout.setEnabled(true);
            }

        }
        // A progress thread is started on every call, whichever branch ran.
        progressThread = new Thread(new ProgressRunnable());
        progressThread.start();
    }

    public void shareMedia(String title, String content, String mediaPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path sends only text as text/plain.
        if (mediaPath != null && !mediaPath.equals("")) {
            File file = new File(mediaPath);
            Logger.debug("testaaa", mediaPath);
            Logger.debug("testaaa", "low:" + mediaPath.toLowerCase());
            // The type is taken from the text after the last dot in the path. If the file is
            // neither an image nor an mp4, no type or stream is set and only the text extra is
            // sent.
            String type = mediaPath.substring(mediaPath.lastIndexOf('.') + 1).toLowerCase();
            Logger.debug("testaaa", "suffix:" + type);
            // Both jpg and png files are sent with the type image/jpg, using a file Uri as the
            // stream.
            if (file != null && file.exists() && file.isFile() && isImageFile(type)) {
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else if (file != null && file.exists() && file.isFile() && type.equals("mp4")) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            intent.setType("text/plain");
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The title labels the system chooser dialog.
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Removing first keeps at most one pending hide, so each call restarts the full 5000 ms
     * countdown.
     */
    public void scheduleHide() {
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout: {
                onBackPressed();
            }
            break;
            case R.id.video_all_layout: {
                // Tapping the video runs resumePlayback and then toggles the bars. The hide
                // countdown is scheduled only when the bars ended up visible.
                resumePlayback();
                animateControls(topLayout.getVisibility() != View.VISIBLE);
                if (topLayout.getVisibility() == View.VISIBLE) {
                    scheduleHide();
                }
            }
            break;
            case R.id.video_trash_layout: {
                // The activity closes only if the file existed when the delete was attempted.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    onBackPressed();
                }
            }
            break;
            case R.id.video_export_layout: {
                shareMedia("share", "", path);
            }
            break;
            case R.id.video_suspend_iv: {
                startImage.setVisibility(View.VISIBLE);
                // The position is saved before pausing so that a later resumePlayback or seek-bar
                // release can continue from it. Pending hides are cancelled so the controls stay
                // on screen while paused.
                position = videoView.getCurrentPosition();
                videoView.pause();
                animateControls(topLayout.getVisibility() != View.VISIBLE);
                hideHandler.removeMessages(0);

            }
            break;
            case R.id.video_fast_layout: {
                // The jump is a fifth of the length from the saved position. For example, with a
                // duration of 60000 and a position of 10000 it seeks to 22000; the retreat button
                // subtracts the same step.
                videoView.seekTo(position + duration / 5);
                videoView.start();
                // The position is re-read right after the seek so the next jump starts from where
                // this one landed.
                position = videoView.getCurrentPosition();
                Logger.log("videoTime", position + "");
            } break;
            case R.id.video_reterat_layout: {
                videoView.seekTo(position - duration / 5);
                videoView.start();
                position = videoView.getCurrentPosition();
                Logger.log("videoTime", position + "");

            }
            break;
        }
    }

    /**
     * Set by onPause so that when the video is prepared again, the prepared listener restores the
     * saved position instead of starting from 0.
     */
    private boolean paused;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retriever is released once and the field cleared so a repeated release is skipped.
        // The IOException catch matches the exception that release declares on newer platform
        // versions.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            retriever = null;
        }

        if (progressThread != null) {
            progressThread = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // The position is saved here because the video surface may be torn down while the activity
        // is in the background.
        position = videoView.getCurrentPosition();
        Logger.log("videotime", position + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bars start hidden on every resume and appear only when the user taps the video.
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback returns to the offset saved in onPause after a pause, or starts at 0 on
                // the first preparation. A progress thread is started after either.
                if (paused) {
                    videoView.seekTo(position);
                    Logger.log("videotime_onResume", position + "");
                } else {
                    videoView.seekTo(0);
                }
                videoView.start();
                progressThread = new Thread(new ProgressRunnable());
                progressThread.start();
                suspended = false;
            }
        });
    }

}
