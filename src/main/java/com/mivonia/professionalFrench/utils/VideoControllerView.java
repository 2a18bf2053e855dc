/*
 * Shows the controls by adding itself to the anchor and hides them by removing itself.
 * setMediaPlayer must come before show(), because show() and every listener call the player.
 * setAnchorView inflates and wires the controls. A main-looper Handler runs two tasks:
 * mShowProgress refreshes the bar and times every second while playing, and mFadeOut hides the
 * controls after DEFAULT_TIMEOUT. Every show() restarts both, so each tap on a control keeps the
 * controls up. The seek bar works on a 0–1000 scale mapped onto the duration.
 */
package com.mivonia.professionalFrench.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;

import java.util.Locale;

/**
 * Playback controls (play/pause, position bar, times, full screen) laid over the video. The
 * player is bound with setMediaPlayer and the controls are placed at the bottom of the view given
 * to setAnchorView; show() displays them for a few seconds.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Milliseconds the controls stay visible after the last show() before mFadeOut removes them.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    /**
     * True while this view is a child of mAnchor; it prevents adding the view twice and removing
     * it when absent.
     */
    private boolean mShowing;
    /**
     * True while the user holds the seek bar thumb; setProgress skips updates then, so the bar
     * does not jump under the finger.
     */
    private boolean mDragging;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reschedules itself only while shown, playing and not dragging. Once any of these fails, the
     * loop stops until the next show() posts it again.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updateButtons();
    }

    /**
     * The controls are (re)built inside this view, which is added to the anchor when shown.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        // Clears earlier controls, so calling this again does not stack a second copy.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this, false);
        addView(root);
        mPauseButton = (ImageButton) root.findViewById(R.id.vcPause);
        mFullscreenButton = (ImageButton) root.findViewById(R.id.vcFullscreen);
        mProgress = (SeekBar) root.findViewById(R.id.vcProgress);
        mEndTime = (TextView) root.findViewById(R.id.vcTime);
        mCurrentTime = (TextView) root.findViewById(R.id.vcTimeCurrent);
        // Positions are kept in thousandths of the duration, so the bar's resolution does not
        // depend on the video's length.
        mProgress.setMax(1000);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                updateButtons();
                show();
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops both the fade and the refresh during a drag, so the controls neither
                // vanish nor overwrite the thumb.
                mDragging = true;
                mHandler.removeCallbacks(mFadeOut);
                mHandler.removeCallbacks(mShowProgress);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The long cast avoids int overflow: 3,600,000 ms × 500 is too large for an
                    // int, and dividing by 1000 gives 1,800,000 ms. Checking fromUser ignores
                    // setProgress's own updates.
                    int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
                    mPlayer.seekTo(position);
                    mCurrentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                show();
            }
        });
    }

    /**
     * Shows the controls for a few seconds. Does nothing before the anchor (set after the player) is set.
     */
    public void show() {
        if (mAnchor == null) {
            return;
        }
        if (!mShowing) {
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        updateButtons();
        // Removing before posting keeps a single refresh loop when show() is called repeatedly.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    private void hide() {
        if (mShowing) {
            mAnchor.removeView(this);
        }
        mShowing = false;
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            // When the player cannot pause, playback continues and only the icons are refreshed.
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
        updateButtons();
    }

    private void updateButtons() {
        // setMediaPlayer may run before setAnchorView has inflated the buttons.
        if (mPauseButton == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mFullscreenButton.setSelected(mPlayer.isFullScreen());
        mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
    }

    private void setProgress() {
        if (mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // A position of 45,000 out of 180,000 ms gives 250. A zero duration leaves the bar
            // where it was.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // Multiplying by 10 maps the buffer's 0–100 percent onto the bar's 0–1000 scale.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
    }

    /**
     * 75000 ms gives "1:15", 3675000 ms gives "1:01:15".
     */
    private static String stringForTime(int timeMs) {
        // Negative times read as 0:00. Hours are not wrapped, so 90,000,000 ms gives "25:00:00".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}
