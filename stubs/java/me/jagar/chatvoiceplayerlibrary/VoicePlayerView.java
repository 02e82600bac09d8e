// Stand-in for chatvoiceplayerlibrary's VoicePlayerView: a play/pause button and elapsed/total time for an audio file.
package me.jagar.chatvoiceplayerlibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

public class VoicePlayerView extends LinearLayout {

    private static final String TAG = "VoicePlayerView";

    private final ImageButton playButton;
    private final TextView timeText;
    private final Runnable progressUpdater = this::updateProgress;
    private String path;
    private MediaPlayer mediaPlayer;

    public VoicePlayerView(Context context) {
        this(context, null);
    }

    public VoicePlayerView(Context context, AttributeSet attrs) {
        // Styled XML attributes in attrs are not read and no seek bar is shown, unlike the
        // library's view, which has both.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setOnClickListener(view -> togglePlayback());
        addView(playButton);
        timeText = new TextView(context);
        timeText.setPadding(16, 0, 16, 0);
        addView(timeText);
        showPaused();
        timeText.setText(formatTime(0));
    }

    /**
     * The file is only opened on the first play.
     */
    public void setAudio(String path) {
        release();
        this.path = path;
        showPaused();
        timeText.setText(formatTime(0));
    }

    private void togglePlayback() {
        if (path == null) {
            return;
        }
        if (mediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.prepare();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot play " + path, e);
                player.release();
                return;
            }
            player.setOnCompletionListener(completed -> {
                completed.seekTo(0);
                showPaused();
                updateProgress();
            });
            mediaPlayer = player;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            showPaused();
        } else {
            mediaPlayer.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            playButton.setContentDescription("pause");
        }
        updateProgress();
    }

    private void updateProgress() {
        removeCallbacks(progressUpdater);
        if (mediaPlayer == null) {
            return;
        }
        timeText.setText(formatTime(mediaPlayer.getCurrentPosition()) + " / " + formatTime(mediaPlayer.getDuration()));
        if (mediaPlayer.isPlaying()) {
            postDelayed(progressUpdater, 500);
        }
    }

    private void showPaused() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription("play");
    }

    private void release() {
        removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        showPaused();
    }
}
