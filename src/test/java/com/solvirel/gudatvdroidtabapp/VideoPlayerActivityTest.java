/*
 * Robolectric tests of VideoPlayerActivity, driven through the static state it reads. Before each
 * test, GlobalSettings gets two channels ("1" and "2"), each with a LIVE DVR item and one
 * recording, and the second channel is selected. start() then runs the activity's full lifecycle,
 * and the checks go through Robolectric shadows: the video URI, whether a media controller is
 * attached, the buffer bar, audio focus, the error dialog and the Back key. The static positions
 * and the channel list are shared with the activity, so they are reset before each test and
 * cleared after it. end() uses controller, so every test must call start() at least once.
 */
package com.solvirel.gudatvdroidtabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.solvirel.gudatvdroidtabapp.dto.ChannelDTO;
import com.solvirel.gudatvdroidtabapp.dto.DVRDTO;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Assigned only by start(); end() runs after every test and dereferences it, so a test that
     * never calls start() fails in teardown.
     */
    private ActivityController<VideoPlayerActivity> controller;
    private VideoView videoView;

    @Before
    public void selectSecondChannel() {
        // These statics outlive an activity and a test in the same JVM. Without the reset, a
        // position such as the 7000 set in the pause test would be resumed by a later test.
        VideoPlayerActivity.currentPosition = 0;
        VideoPlayerActivity.stopPosition = 0;
        ArrayList<ChannelDTO> channels = new ArrayList<ChannelDTO>();
        // Each channel's DVR list has two items. Index 0 is LIVE and reuses the channel's live
        // URL. Index 1 is the recording "ID-1", for example "2-1" with .../streams/2/rec.m3u8.
        for (String id : new String[] {"1", "2"}) {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("HlsStreamURL", "http://127.0.0.1/streams/" + id + "/live.m3u8");
            ChannelDTO channel = new ChannelDTO(p);
            channel.getDvrList().add(dvr("LIVE", p.get("HlsStreamURL")));
            channel.getDvrList().add(dvr(id + "-1", "http://127.0.0.1/streams/" + id + "/rec.m3u8"));
            channels.add(channel);
        }
        GlobalSettings.setArrayActiveChannelsList(channels);
        // Index 1 is the second channel, id "2", which is why every expected URL contains
        // /streams/2/.
        GlobalSettings.setSelectedChannel(1);
        // Tests default to live playback. The DVR test switches this on before calling start().
        GlobalSettings.setPlayingDVR(false);
    }

    /**
     * Builds a DVR item from the same key-value map form the channel DTO is built from, holding
     * only an id and an HLS URL.
     */
    private static DVRDTO dvr(String id, String url) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("id", id);
        p.put("HlsStreamURL", url);
        return new DVRDTO(p);
    }

    private VideoPlayerActivity start() {
        // setup() drives create, start and resume, so by the time it returns the activity has
        // already chosen the URI and created its player view.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        videoView = (VideoView) controller.get().findViewById(R.id.player);
        return controller.get();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
        GlobalSettings.unSetArrayActiveChannelsList();
    }

    private Object mediaController() {
        // Reads VideoView's private mMediaController field by reflection. Null here means no seek
        // controls were attached to the player.
        return ReflectionHelpers.getField(videoView, "mMediaController");
    }

    @Test
    public void playsSelectedChannelLiveAndHidesBufferBarOncePlaybackMoves() throws Exception {
        VideoPlayerActivity activity = start();
        View bufferBar = activity.findViewById(R.id.progressBar1);

        assertEquals("http://127.0.0.1/streams/2/live.m3u8", shadowOf(videoView).getVideoURIString());
        assertNull(mediaController());
        assertEquals(View.VISIBLE, bufferBar.getVisibility());

        // Robolectric's VideoView does not prepare media on its own, so the test fires the
        // activity's prepared listener by hand, which is expected to start playback.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        videoView.seekTo(4000);
        // The bar is expected to hide once the activity sees the playback position move, which
        // needs real time and main-looper work. The test sleeps 100 ms and then drains the looper,
        // up to 50 times (about 5 s), stopping early as soon as the bar is hidden.
        for (int i = 0; i < 50 && bufferBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, bufferBar.getVisibility());
        // The 4000 ms seek is expected to be recorded in the static position that the activity
        // reuses on resume.
        assertEquals(4000, VideoPlayerActivity.currentPosition);
    }

    @Test
    public void dvrRecordingHasSeekControlsAndLiveItemHasNone() {
        // DVR mode with item 1 selects the recording "2-1", which should get seek controls.
        GlobalSettings.setPlayingDVR(true);
        GlobalSettings.setSelectedDVRItem(1);
        start();
        assertEquals("http://127.0.0.1/streams/2/rec.m3u8", shadowOf(videoView).getVideoURIString());
        assertNotNull(mediaController());
        // Closes the first activity and clears the channel list. The list is rebuilt below, and
        // @After later closes the second activity.
        end();

        // Item 0 is the LIVE entry. Even in DVR mode it should play the live URL with no media
        // controller. selectSecondChannel() leaves the DVR index alone but turns DVR mode off, so
        // that mode is switched on again after it.
        GlobalSettings.setSelectedDVRItem(0);
        selectSecondChannel();
        GlobalSettings.setPlayingDVR(true);
        start();
        assertEquals("http://127.0.0.1/streams/2/live.m3u8", shadowOf(videoView).getVideoURIString());
        assertNull(mediaController());
    }

    @Test
    public void pauseGivesUpAudioFocusAndResumeOrRotationSeeksToTheLastPosition() {
        VideoPlayerActivity activity = start();
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE));
        // The activity asks for full (not transient) audio focus when it starts.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);

        // Stands in for playback having reached 7 s, without waiting for real playback.
        VideoPlayerActivity.currentPosition = 7000;
        controller.pause();
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
        controller.resume();
        // After resume, preparing the player should seek to the saved 7000 ms.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(7000, videoView.getCurrentPosition());

        // A rotation recreates the player, which goes on from the same position
        controller.recreate();
        // recreate() builds a new activity and a new VideoView, so the field is looked up again.
        // The static position carries over the 7000.
        videoView = (VideoView) controller.get().findViewById(R.id.player);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(7000, videoView.getCurrentPosition());
    }

    @Test
    public void playbackErrorDialogOkClosesPlayer() {
        VideoPlayerActivity activity = start();

        // A true return tells the media framework that the error was handled here, and the
        // activity shows a dialog instead.
        assertTrue(activity.onError(null, 1, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playback Error", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click queued on the main looper before checking that the
        // activity is closing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesPlayer() {
        VideoPlayerActivity activity = start();

        // Back must be reported as consumed (true) and must finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
