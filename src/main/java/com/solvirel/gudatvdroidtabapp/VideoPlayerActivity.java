/*
 * Plays one HLS stream in a VideoView and keeps the playback position across pauses and
 * re-creation. The stream is either a channel or a DVR recording chosen through GlobalSettings.
 * onCreate sets up the view and calls configurePlayer, and once the stream is prepared, onPrepared
 * seeks to any saved position and starts playback. Each onResume starts a thread that polls the
 * position into the static currentPosition and hides the buffering bar once playback moves. That
 * thread sleeps by timing out on a one-permit semaphore, which onPause and Back release to wake
 * it.
 */
package com.solvirel.gudatvdroidtabapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.solvirel.gudatvdroidtabapp.dto.ChannelDTO;
import com.solvirel.gudatvdroidtabapp.dto.DVRDTO;
import com.solvirel.gudatvdroidtabapp.util.Dialogs;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The activity registers itself for the VideoView's prepared, error, completion and info
 * callbacks. It implements IErrorHandler so that playback errors are shown through
 * showErrorDialog.
 */
public class VideoPlayerActivity extends Activity implements IErrorHandler,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * These flags are static, so they outlive any one instance. isStarted is set in onStart, and
     * isStopped is cleared in onCreate and set in onStop.
     */
    private static boolean isStarted = false;
    private static boolean isStopped = false;
    /**
     * Position in milliseconds, copied from currentPosition by showBufferProgressBar. The fetcher
     * keeps the buffering bar up while the player still reports this same value.
     */
    public static int stopPosition = 0;
    private static String tagAppClass = "VideoPlayerActivity";
    private String path;
    private VideoView videoPlayer;
    private ProgressBar bufferProgBar;
    private MediaController mcontroller;
    private Button mRewButton;
    private Button mPauseButton;
    private Button mFfwdButton;
    private boolean isLive;
    /**
     * Shared with the fetcher thread. It is true while the buffering bar is showing and waiting
     * for playback to move.
     */
    private static boolean isShowingProgressBar = true;
    private boolean isShowingPBar;
    /**
     * Loop condition for the fetcher thread. It is set true in onCreate and onResume, and false in
     * onPause, on Back and in onDestroy.
     */
    private boolean isUserOnPlayer;
    private Thread threadCurrPlaybackPositionFetcher;
    /**
     * Last playback position in milliseconds, written by the fetcher thread and by
     * onRestoreInstanceState. Because it is static, it carries over to the next instance until
     * onDestroy clears it.
     */
    public static int currentPosition = 0;
    /**
     * Fetched in onStart, which the lifecycle runs before onResume and onPause, the other two
     * places that use it.
     */
    private AudioManager am;
    private AudioFocusChangedHandler afChangeListener;

    private Handler autoPlayBarHider = new Handler();
    /**
     * onCreate takes the single permit, so the fetcher's timed tryAcquire normally waits the full
     * second, and that wait is its sleep. A release in onPause or on Back gives it a permit, so it
     * returns at once and rechecks isUserOnPlayer.
     */
    private static final int BINARY_SEM_COUNT = 1;
    private final Semaphore binarySemaphore = new Semaphore(BINARY_SEM_COUNT,
            false);

    // Currently playing channels list
    private ArrayList<ChannelDTO> channelsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tagAppClass, "onCreate():: Called");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_player_activity);

        isLive = false;

        isUserOnPlayer = true;

        GlobalSettings.setScreenLevel(GlobalSettings.VIDEO_PLAYER_SCREEN);

        isShowingPBar = false;

        channelsList = GlobalSettings.getArrayActiveChannelsList();

        videoPlayer = (VideoView) findViewById(R.id.player);

        bufferProgBar = (ProgressBar) findViewById(R.id.progressBar1);

        afChangeListener = new AudioFocusChangedHandler();

        // The progress bar must be looked up before this call, which makes it visible while the
        // stream is still loading.
        showBufferProgressBar();

        // The prepared listener is set here, before configurePlayer hands the URI to the view, so
        // the callback is in place when preparation finishes.
        videoPlayer.setOnPreparedListener(this);

        isStopped = false;

        try {
            // Takes the only permit so that the fetcher's later tryAcquire calls have to wait out
            // their timeout.
            binarySemaphore.acquire();
        } catch (InterruptedException e) {
            Log.i(tagAppClass,
                    "onCreate():: Exception while Acquire binary Semaphore!");
            e.printStackTrace();
        }

        configurePlayer();

        Log.i(tagAppClass, "onCreate():: Exiting");

    }

    private boolean mVideoSizeIsSet = false;
    private boolean mMediaPlayerIsPrepared = false;

    /**
     * Returning true marks the error as handled, so VideoView does not go on to call onCompletion.
     * The dialog shown instead finishes the activity when its button is pressed.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(tagAppClass, "onError():: Called ");

        showErrorDialog("", "", "", null, this);

        return true;
    }

    /**
     * Reaching the end of the stream closes this player activity.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(tagAppClass, "onCompletion():: Called ");

        this.finish();
    }

    /**
     * Chooses the stream URL from GlobalSettings' selected channel index, plus the selected item
     * in that channel's DVR list when a DVR item is playing. A DVR item whose id is LIVE, ignoring
     * case, plays as live with no MediaController, and so does every plain channel. Other DVR
     * items get a MediaController anchored to the view for seeking and pausing. Setting the URI
     * starts loading, which ends in onPrepared or onError.
     */
    private void configurePlayer() {
        int selectedCurrChannelIndex = GlobalSettings.getSelectedChannel();
        int selectedDVRItem = GlobalSettings.getSelectedDVRItem();
        Log.i("VideoPlayerActivity::configurePlayer()", " selectedChannelIndex "
                + selectedCurrChannelIndex + " selectedChannelDVRItem "
                + selectedDVRItem);
        if (GlobalSettings.isPlayingDVR()) {
            Log.i(tagAppClass, "configurePlayer():: DVR_LISTING_SCREEN ");
            DVRDTO currSelDVRItem = GlobalSettings
                    .getArrayActiveChannelsList()
                    .get(selectedCurrChannelIndex).getDvrList()
                    .get(selectedDVRItem);

            // Set the URL for playback
            if (currSelDVRItem != null) {
                path = currSelDVRItem.getDvrHLSStreamURL();
            }

            if (currSelDVRItem.getDvrId().equalsIgnoreCase("LIVE")) {
                videoPlayer.setMediaController(null);
                isLive = true;
            } else {
                // create a media controller
                MediaController controller = new MediaController(this);

                // set the MediaController as current media controller
                videoPlayer.setMediaController(controller);
                controller.setAnchorView(videoPlayer);
            }

        } else {
            Log.i(tagAppClass,
                    "configurePlayer():: CHANNELS_LISTING_SCREEN ");
            // Currently playing channel
            ChannelDTO currChannel = channelsList.get(selectedCurrChannelIndex);

            // Set the URL for playback
            if (currChannel != null) {
                path = currChannel.getChannelHLSStreamURL();
            }

            videoPlayer.setMediaController(null);

            isLive = true;

        }

        videoPlayer.setVideoURI(Uri.parse(path));

        videoPlayer.setOnErrorListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setOnInfoListener(this);

        Log.i(tagAppClass, "configurePlayer():: Exiting...");

    }

    /**
     * Returns true for every info code, reporting each as handled. Buffering start shows the bar
     * again and snapshots the position, so the fetcher hides it only once playback moves past that
     * point. Buffering end only fills the bar to 100 and leaves hiding to the fetcher. When video
     * rendering starts and a position is saved, the player seeks there again; for example, a
     * currentPosition of 42000 seeks to 42 seconds.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        Log.i(tagAppClass, "onInfo():: Called with " + what + " " + extra);

        switch (what) {

        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            Log.i(tagAppClass,
                    "onInfo()::MEDIA_INFO_BUFFERING_START and stopPosition "
                            + stopPosition);
            showBufferProgressBar();

            break;

        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            Log.i(tagAppClass, "onInfo()::MEDIA_INFO_BUFFERING_END");
            bufferProgBar.setProgress(100);

            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

            Log.i(tagAppClass,
                    "onInfo()::MEDIA_INFO_VIDEO_RENDERING_START and stopPosition "
                            + stopPosition + " currentPosition "
                            + currentPosition);
            if (currentPosition > 0) {
                Log.i(tagAppClass, "onInfo():: SEEKING TO " + currentPosition);
                videoPlayer.seekTo(currentPosition);
            }

            break;

        }

        return true;
    }

    /**
     * Ignores its title, message, button text and listener arguments and shows a fixed one-button
     * dialog. Only the context argument is used.
     */
    @Override
    public void showErrorDialog(String title, String message,
            String buttonText,
            DialogInterface.OnClickListener clickListener, Context context) {
        Log.i("VideoPlayerActivity::showErrorDialog()",
                " showing Error Dialog");

        Dialogs.errorDialogOneButton(
                "Playback Error",
                "Error in playing video", "OK",
                new ServerConnectionDialogListener(), context)
                .show();
    }

    /**
     * OK handler for the playback error dialog; it finishes the enclosing activity.
     */
    private class ServerConnectionDialogListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.i("VideoPlayerActivity:ServerConnectionDialogListener::onClick()",
                    " Exiting App...");
            VideoPlayerActivity.this.finish();
        }

    }

    /**
     * Only logs the message; nothing else here reacts to it.
     */
    public void successMessage(String message) {
        Log.i(tagAppClass, "successMessage():: Called with message " + message);

    }

    /**
     * Back is always consumed. If isShowingPBar is set, Back only clears it and cancels pending
     * callbacks on autoPlayBarHider. Otherwise Back stops the fetcher loop, wakes it and finishes
     * the activity. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(tagAppClass, "onKeyDown():: Called with " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(tagAppClass,
                    "onKeyDown():: Handling KEY_CODE_BACK");

            if (isShowingPBar) {

                isShowingPBar = false;
                autoPlayBarHider.removeCallbacksAndMessages(null);

                return true;
            } else {
                // Clearing the flag before the release matters, because the woken fetcher rechecks
                // it and leaves its loop instead of polling again.
                isUserOnPlayer = false;

                // Release the semaphore in my thread to free up the thread
                binarySemaphore.release(3);

                this.finish();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignores a report with zero width or height, and otherwise records that a real size has been
     * set.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.i(tagAppClass,
                "onVideoSizeChanged called  and stopPosition " + stopPosition);
        if (width == 0 || height == 0) {
            Log.i(tagAppClass, "invalid video width(" + width + ") or height("
                    + height + ")");
            return;
        }
        mVideoSizeIsSet = true;

    }

    /**
     * The fetcher reaches this through runOnUiThread, because Android views may only be changed on
     * the UI thread.
     */
    public void hideBufferProgressBar() {
        Log.i(tagAppClass, "hideBufferProgressBar():: Called");
        bufferProgBar.setVisibility(View.INVISIBLE);
        bufferProgBar.setEnabled(false);
        Log.i(tagAppClass, "hideBufferProgressBar():: Exiting");
    }

    /**
     * Before showing the bar, copies currentPosition into stopPosition and sets
     * isShowingProgressBar. For example, if the bar is shown at 42000 ms, a poll reading 42000
     * keeps it up, and the first reading of 43000 hides it.
     */
    public void showBufferProgressBar() {
        Log.i(tagAppClass, "showBufferProgressBar():: Called");

        stopPosition = currentPosition;
        isShowingProgressBar = true;

        // bringToFront keeps the bar drawn above the video view.
        bufferProgBar.bringToFront();
        bufferProgBar.setVisibility(View.VISIBLE);
        bufferProgBar.setEnabled(true);
        Log.i(tagAppClass, "showBufferProgressBar():: Exiting");

    }

    /**
     * Marks the player prepared, gives the view focus, seeks to any saved position and starts
     * playback. A currentPosition of zero, as after onDestroy, plays from the beginning. The
     * duration is read only for logging.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(tagAppClass, "onPrepared():: Called and stopPosition "
                + stopPosition + " currentPosition " + currentPosition);

        int fileDuration = videoPlayer.getDuration();
        Log.i(tagAppClass, "onPrepared():: fileDuration " + fileDuration);
        mMediaPlayerIsPrepared = true;
        videoPlayer.requestFocus();
        if (currentPosition > 0) {
            Log.i(tagAppClass, "onPrepared():: SEEKING TO " + currentPosition);
            videoPlayer.seekTo(currentPosition);
        }
        videoPlayer.start();

        Log.i(tagAppClass, "onPrepared()::Exiting");

    }

    @Override
    protected void onResume() {
        Log.i(tagAppClass, "onResume():: Called and stopPosition "
                + stopPosition + " currentPosition " + currentPosition);

        super.onResume();
        showBufferProgressBar();

        // Resume infinite loop for current position fetching
        isUserOnPlayer = true;

        // onPause paused the view and gave up audio focus, and this asks for focus again and
        // resumes it. The buffer bar shown above stays up until the fetcher sees the position move.
        am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        videoPlayer.resume();

        // A new fetcher thread starts on every resume. The one from the last resume was told to
        // stop by onPause, which cleared isUserOnPlayer and released the semaphore.
        threadCurrPlaybackPositionFetcher = new Thread(
                new CurrentPlaybackTimeFetcher());
        threadCurrPlaybackPositionFetcher.start();

        Log.i(tagAppClass, "onResume():: Exiting");

    }

    @Override
    protected void onPause() {
        Log.i(tagAppClass, "onPause():: Called");

        // Cleared before the release below so that the woken fetcher leaves its loop.
        isUserOnPlayer = false;

        // Release the semaphore in my thread to free up the thread
        binarySemaphore.release(3);
        // Focus is requested in onStart and onResume and given up here, so another app's audio is
        // not blocked while this activity is in the background.
        am.abandonAudioFocus(afChangeListener);
        super.onPause();
        // Only the reference is dropped here. The thread itself ends on its own once it wakes and
        // sees isUserOnPlayer false.
        threadCurrPlaybackPositionFetcher = null;

        // currentPosition now holds the last value the fetcher polled, which is at most about a
        // second old.
        videoPlayer.pause();
        Log.i(tagAppClass, "onPause():: Exiting with currentPosition "
                + currentPosition);
    }

    /**
     * Only records the stop in the static isStopped flag after the framework's handling.
     */
    @Override
    protected void onStop() {
        Log.i(tagAppClass, "onStop():: Called currentPosition "
                + currentPosition);

        super.onStop();
        isStopped = true;

        Log.i(tagAppClass, "onStop():: Exiting currentPosition "
                + currentPosition);
    }

    /**
     * am is assigned here before its first use; onResume and onPause rely on onStart having run
     * first.
     */
    @Override
    protected void onStart() {
        Log.i(tagAppClass, "onStart():: Called currentPosition "
                + currentPosition);

        super.onStart();
        isStarted = true;
        am = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // The result is only logged. Playback still starts in onPrepared whether or not focus was
        // granted.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(tagAppClass,
                    "onStart():: AUDIO FOCUS RECEIVED, STARTING PLAYBACK");
        }

        Log.i(tagAppClass, "onStart():: Exiting currentPosition "
                + currentPosition);
    }

    /**
     * The framework runs this between onStart and onResume, and only when there is saved state. A
     * Bundle without the position key yields 0, which onPrepared treats as no resume point.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(tagAppClass, "onRestoreInstanceState():: Called");
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("position");
            Log.i(tagAppClass,
                    "onRestoreInstanceState():: currentPosition " + currentPosition);
        }
        Log.i(tagAppClass,
                "onRestoreInstanceState():: Exiting with currentPosition "
                        + currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(tagAppClass, "onSaveInstanceState():: Called");
        super.onSaveInstanceState(savedInstanceState);
        // currentPosition is saved so it survives the activity being recreated, as on a
        // rotation. onRestoreInstanceState reads it back under the same "position" key, and
        // onPrepared seeks to it.
        savedInstanceState.putInt("position", currentPosition);
        Log.i(tagAppClass, "onSaveInstanceState():: Exiting with currentPosition "
                + currentPosition);
    }

    /**
     * Clearing the loop flag lets any fetcher still running exit at its next check. The view's
     * player is then stopped and suspended.
     */
    @Override
    protected void onDestroy() {
        Log.i(tagAppClass, "onDestroy():: Called");
        isUserOnPlayer = false;
        videoPlayer.stopPlayback();
        videoPlayer.suspend();
        // This clears the static resume point so the next player instance starts from the
        // beginning, unless it is this one recreated with its saved position.
        currentPosition = 0;
        super.onDestroy();
        Log.i(tagAppClass, "onDestroy():: Exiting");
    }

    /**
     * Polls the view about once a second while isUserOnPlayer is true. It stores only positive
     * positions from a playing player, so a paused or not-yet-started player leaves
     * currentPosition at its last value. It touches views only through runOnUiThread.
     */
    private class CurrentPlaybackTimeFetcher implements Runnable {
        private static final String tagAppClass = "CurrentPlaybackTimeFetcher";

        public void run() {
            Log.i(tagAppClass, "run():: Called");
            while (isUserOnPlayer) {
                Log.i(tagAppClass, "run():: Loop Start");
                try {
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        final int currPlayTime = videoPlayer
                                .getCurrentPosition();
                        if (currPlayTime > 0) {
                            if (currPlayTime != stopPosition
                                    && isShowingProgressBar) {
                                // The flag is cleared here, before the hide is posted, so later
                                // polls that also differ from stopPosition do not post it again.
                                isShowingProgressBar = false;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideBufferProgressBar();
                                    }
                                });
                            }
                            Log.i(tagAppClass, "run():: Setting Current Position to " + currPlayTime);
                            currentPosition = currPlayTime;
                        }
                    }

                    Log.i(tagAppClass, "run():: Looping with Current Position" + currentPosition);
                  // Sleep for 1 sec; or till release semaphore request;

                   binarySemaphore.tryAcquire(1, TimeUnit.SECONDS);

                } catch (InterruptedException e) {
                    // An interrupt during the wait is only printed, and the loop goes on while
                    // isUserOnPlayer stays true.
                    e.printStackTrace();
                }

            } // end of while

            Log.i(tagAppClass, "run():: Exiting and Current Position" + currentPosition);
        }
    }

    /**
     * Handles focus changes from other apps. A transient loss pauses and regained focus resumes. A
     * permanent loss gives focus up and stops playback if it is running. Other codes, such as the
     * ducking loss, are ignored.
     */
    private class AudioFocusChangedHandler implements
            AudioManager.OnAudioFocusChangeListener {

        public AudioFocusChangedHandler() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.i(tagAppClass,
                        "onAudioFocusChange():: AUDIOFOCUS_LOSS_TRANSIENT");
                // Pause playback
                videoPlayer.pause();

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.i(tagAppClass, "onAudioFocusChange():: AUDIOFOCUS_GAIN");
                // Resume playback
                videoPlayer.resume();

            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // After focus is given up on a permanent loss, only a new request from onResume or
                // onStart gets it back.
                am.abandonAudioFocus(afChangeListener);
                Log.i(tagAppClass, "onAudioFocusChange():: AUDIOFOCUS_LOSS");
                // Stop playback
                if (videoPlayer.isPlaying()) {
                    Log.i(tagAppClass, "onAudioFocusChange():: STOPPING VIDEO PLAYBACK");
                     videoPlayer.stopPlayback();
                }
            }
        }
    }
}
