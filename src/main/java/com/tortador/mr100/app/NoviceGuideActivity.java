/*
 * Plays a playlist of bundled raw video resources full screen, with a control bar (previous, next,
 * replay, skip) that is shown by tapping the video area and hides itself five seconds later.
 * onCreate picks either the single resource named in the intent or a built-in list, turns the ids
 * into resource URIs and wires the views; onResume then starts the current item. The playback
 * position is captured in onPause and replayed in the prepared callback, so playback resumes where
 * it stopped. Finishing a video advances to the next; after the last, the controls come back over
 * a black background two seconds later. A Handler drives both delayed actions.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.view.DialogView;
import com.ralretia.gd145.R;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuideActivity extends Activity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener{

    private VideoView videoView;

    private LinearLayout actionLayout;

    private ImageView backgroundImage;

    private ImageButton nextButton;

    private ImageButton previousButton;

    private ImageButton replayButton;

    private ImageButton skipButton;

    private FrameLayout videoLayout;

    /**
     * Resource URIs in the same order as rawIds; currentIndex indexes into this list.
     */
    private List<String> videoUris;

    private int[] rawIds;

    private ControlHandler handler;

    private DisplayMetrics displayMetrics;

    /**
     * Milliseconds to seek to on the next prepare; reset to 0 once playback starts or when the
     * user changes video.
     */
    private int resumePosition;

    private int currentIndex = 0;

    private Uri currentUri;

    /**
     * Opened on each played URI to read its duration and, after the last video, a frame.
     */
    private MediaMetadataRetriever retriever;

    private Drawable lastFrame;

    /**
     * Duration in milliseconds of the video most recently passed to playVideo.
     */
    private int duration;

    /**
     * Chooses what skip does: finish setup and open the next screen, or just go back.
     */
    private boolean isFirstSetup;

    private int reserved1 = 0;

    private int reserved2 = 0;

    public String baseUri;

    private void initPlaylist(){
        videoUris = new ArrayList<String>();
        baseUri = "android.resource://"+getPackageName()+"/";
        for(int i=0;i<rawIds.length;++i){
            videoUris.add(baseUri+rawIds[i]);
        }
    }

    private void initViews(){
        videoView = (VideoView) findViewById(R.id.video_view);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        backgroundImage = (ImageView) findViewById(R.id.background_black_img);
        videoLayout = (FrameLayout) findViewById(R.id.video_Layout);
        videoLayout.setOnClickListener(this);

        previousButton = (ImageButton) findViewById(R.id.previous_ib);
        previousButton.setOnClickListener(this);

        nextButton = (ImageButton) findViewById(R.id.next_ib);
        nextButton.setOnClickListener(this);

        replayButton = (ImageButton) findViewById(R.id.replay_ib);
        replayButton.setOnClickListener(this);

        skipButton = (ImageButton) findViewById(R.id.skip_ib);
        skipButton.setOnClickListener(this);

        handler = new ControlHandler();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Logger.debug("NoviceGuideActivity", "" + displayMetrics.heightPixels);
        // The control bar is raised by an eighth of the screen height, for example 240 px on a
        // 1920 px tall display.
        int bottomPadding = displayMetrics.heightPixels/8;
        Logger.debug("NoviceGuideActivity", "" + bottomPadding);
        actionLayout.setPadding(0, 0, 0, bottomPadding);

        videoView.setOnCompletionListener(this);

        // Pinning all four edges together with MATCH_PARENT stretches the video to fill its
        // parent.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.
                LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(param);
    }

    /**
     * Message 0 hides the control bar and message 1 shows the overlay with no image; both arrive
     * delayed on the main thread.
     */
    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    actionLayout.setVisibility(View.GONE);
                    break;

                case 1:
                    showOverlay(false);
                    break;
            }
        }
    }

    /**
     * Removing any pending hide first means only the latest call counts, so each call restarts the
     * full five seconds.
     */
    public void scheduleAutoHide() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Makes the background and the controls visible; passing true fills the background with
     * lastFrame, and false leaves it blank.
     */
    public void showOverlay(boolean isShowLastFrame) {
        backgroundImage.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        if (isShowLastFrame) {
            backgroundImage.setImageDrawable(lastFrame);
        } else {
            backgroundImage.setImageDrawable(null);
        }
    }

    /**
     * Position must be a valid index into videoUris.
     */
    public void playVideo(int position) {
        Logger.debug("Time", position + "位置");
        currentUri = Uri.parse(videoUris.get(position));
        videoView.setVideoURI(currentUri);

        // The duration is read synchronously from the same URI before the player prepares; if the
        // metadata is missing, parseInt gets null and throws NumberFormatException.
        retriever.setDataSource(this, currentUri);
        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Replaced on every call, so only the most recent video's prepare runs this logic.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A saved position at or past the end, for example 30000 ms of a 30000 ms clip
                // after pausing at its end, keeps the video paused and shows the overlay with the
                // saved frame instead.
                if (resumePosition >= duration) {
                    videoView.pause();
                    showOverlay(true);
                    Logger.debug("Time", "return" + resumePosition + "播放的时间,总时间" + duration);
                } else {
                    videoView.seekTo(resumePosition);
                    scheduleAutoHide();
                    backgroundImage.setVisibility(View.GONE);
                    videoView.start();
                    Logger.debug("Time", "Start" + resumePosition + "播放的时间,总时间" + duration);
                    // Cleared so that later prepares, such as the next item after completion,
                    // start from the beginning.
                    resumePosition = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_Layout:
                // Tapping toggles the controls; only showing them starts the auto-hide timer.
                if (actionLayout.getVisibility() == View.VISIBLE) {
                    actionLayout.setVisibility(View.GONE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                    scheduleAutoHide();
                }
                break;

            case R.id.previous_ib:
                resumePosition = 0;
                // At the first item nothing is played, and a toast is shown instead.
                if (currentIndex - 1 >= 0) {
                    currentIndex--;
                    playVideo(currentIndex);
                } else {
                    DialogView.showToast(this, getText(R.string.Is_the_first_animation), Toast.LENGTH_SHORT);
                }
                Logger.info("NoviceGuideActivity", "previous_ib currentPostion:" + currentIndex);
                break;

            case R.id.next_ib:
                resumePosition = 0;
                // At the last item nothing is played, and a toast is shown instead.
                if (currentIndex + 1 < videoUris.size()) {
                    currentIndex++;
                    playVideo(currentIndex);
                } else {
                    DialogView.showToast(this, getText(R.string.Is_the_final_animation), Toast.LENGTH_SHORT);
                }
                Logger.info("NoviceGuideActivity", "next_ib currentPostion:" + currentIndex);
                break;

            case R.id.replay_ib:
                resumePosition = 0;
                playVideo(currentIndex);
                break;

            case R.id.skip_ib:
                // On first setup, a flag is stored and the next screen is opened; finishing keeps
                // back navigation from returning here.
                if(isFirstSetup) {
                    CacheStore.putBoolean(getApplicationContext(), "setup_type", true);
                    Intent intent = new Intent(NoviceGuideActivity.this,H264Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    onBackPressed();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Completion of any item but the last advances automatically, starting from the beginning.
        resumePosition = 0;
        if (currentIndex + 1 < videoUris.size()) {
            currentIndex++;
            playVideo(currentIndex);
        } else {
            // Any pending overlay message is dropped so that only one fires, two seconds after the
            // last video ends.
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 2000);
            // The time argument is in microseconds, so this takes the sync frame nearest 1 µs from
            // the current retriever source.
            Bitmap frame = retriever.getFrameAtTime(1,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            lastFrame = new BitmapDrawable(getResources(),frame);

            Logger.debug("Time","onCompletion");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TachApplication.getInstance().addActivity(this);
        // Keeps the display on while the guide plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_novice_guide);
        isFirstSetup = getIntent().getBooleanExtra("setup_novice_guide_isFirst", false);
        retriever = new MediaMetadataRetriever();
        // -1 marks an absent extra; a supplied id plays on its own as a one-item playlist.
        int id = getIntent().getIntExtra("rawid", -1);
        if (id != -1) {
            rawIds = new int[1];
            rawIds[0] = id;
            currentIndex = 0;
        } else {
            rawIds = new int[]{
                    R.raw.guide1,
            };
        }
        // Must follow the rawIds choice; playback itself starts in onResume.
        initPlaylist();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (retriever != null) {
            try {
                // Declared here to throw IOException; the field is nulled afterwards so the
                // release happens once.
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            retriever = null;
        }
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();// 暂停
        }
        // Saved even when not playing, so that onResume's playVideo seeks back to this position.
        resumePosition = videoView.getCurrentPosition();
        Logger.info("Time", "onPause: 获取的位置 " + resumePosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("Time", "onResume");
        // Runs on every resume, including the first after onCreate, and reloads the current item
        // from the saved position.
        playVideo(currentIndex);
    }
}
