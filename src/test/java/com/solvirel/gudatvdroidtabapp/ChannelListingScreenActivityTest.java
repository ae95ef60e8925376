/*
 * Tests the channel list screen, its DVR dialog and the ImageLoader under Robolectric against the
 * test service. Before each test a real sign-in sets the session in GlobalSettings, and static
 * state that would carry over between tests is reset. The tests cover picking a recording, a
 * refused list closing the screen, logos through the memory and file caches, and a download cut
 * short.
 */
package com.solvirel.gudatvdroidtabapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.solvirel.gudatvdroidtabapp.dto.UserSession;
import com.solvirel.gudatvdroidtabapp.service_access_layer.ServiceResponseParser;
import com.solvirel.gudatvdroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;
import com.solvirel.gudatvdroidtabapp.util.ImageLoader;
import com.solvirel.gudatvdroidtabapp.util.cachefactory.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ChannelListingScreenActivityTest {

    private String serviceURL;

    @Before
    public void signIn() throws Exception {
        serviceURL = TestService.start();
        // A real sign-in, so the session id is one the service accepts.
        GlobalSettings.setUser(ServiceResponseParser.parseUserSession(
                SolvirelClient.loginUser("viewer@example.com", "secret", "udid")));
        // Static, so a playback position from an earlier test's player would otherwise carry into
        // this one.
        VideoPlayerActivity.currentPosition = 0;
        // The loader of an earlier test's sandbox caches into that sandbox's folder
        ReflectionHelpers.setStaticField(ImageLoader.class, "selfRef", null);
    }

    /**
     * Waits for the worker thread to post the channels, then returns the list.
     */
    private static ListView channelList(ChannelListingScreenActivity list) throws Exception {
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(TestService.waitFor(() -> listView.getAdapter() != null));
        return listView;
    }

    @Test
    public void longPressAndPickPlaysTheRecording() throws Exception {
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class)
                .setup().get();
        ListView listView = channelList(list);

        // Calls the listener directly; the screen only uses the position, so a null view is
        // enough.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        // The DVR list is filled in the same UI-thread step that then shows the dialog, so once it
        // is non-empty the dialog exists.
        assertTrue(TestService.waitFor(() -> !GlobalSettings.getArrayActiveChannelsList().get(0)
                .getDvrList().isEmpty()));
        ShadowAlertDialog dvrDialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"News 24 live", "Morning News", "Evening News"}, dvrDialog.getItems());
        // The third item, whose stream ends in recording-2.
        dvrDialog.clickOnItem(2);

        assertTrue(GlobalSettings.isPlayingDVR());
        ActivityController<VideoPlayerActivity> player = Robolectric
                .buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        VideoView videoView = (VideoView) player.get().findViewById(R.id.player);
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/streams/1/recording-2.m3u8"));
        // The player attached a media controller to the view in DVR mode.
        assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
        player.pause().stop().destroy();
    }

    @Test
    public void refusedListShowsErrorWhoseOkClosesTheScreen() throws Exception {
        // A session id the service refuses, so the channel list parses to null and the error path
        // runs.
        GlobalSettings.setUser(new UserSession("ended-session"));
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class)
                .setup().get();

        assertTrue(TestService.waitFor(() -> "Channels Error".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        // The positive button runs the screen's listener, which finishes the screen once the main
        // looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void logoLoadsThroughTheCachesAndNoLogoStandsForAFailure() throws Exception {
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class)
                .setup().get();
        ListView listView = channelList(list);
        // Building row 1 calls DisplayImage for that channel's logo.
        ImageView logo = (ImageView) listView.getAdapter().getView(1, null, listView)
                .findViewById(android.R.id.icon);
        ImageLoader loader = ImageLoader.getInstance(list);
        ImageView missing = new ImageView(list);
        // Swaps the API path of the service URL for a logo path, so the loader meets a failed
        // download.
        loader.DisplayImage(serviceURL.replaceAll("/api/.*", "/logos/logo-99.png"), missing);
        // Waits for the loader's executor to drain, then idles the main looper so the results are
        // shown.
        waitForLoads(loader);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotEquals(R.drawable.no_logo, resourceShown(logo));
        assertEquals(R.drawable.no_logo, resourceShown(missing));

        // Shown at once from the memory cache; after clearCache only the placeholder is
        String logoURL = GlobalSettings.getArrayActiveChannelsList().get(1).getChannelLogoURL();
        ImageView again = new ImageView(list);
        loader.DisplayImage(logoURL, again);
        // Shown with no waiting, so it must come from the memory cache.
        assertNotEquals(R.drawable.no_logo, resourceShown(again));
        assertTrue(new FileCache(list).getFile(logoURL).exists());
        // clearCache empties both caches, so the file is gone and the next display shows only the
        // placeholder.
        loader.clearCache();
        assertFalse(new FileCache(list).getFile(logoURL).exists());
        loader.DisplayImage(logoURL, again);
        assertEquals(R.drawable.no_logo, resourceShown(again));
    }

    @Test
    public void aDownloadCutShortIsNotKeptInTheFileCache() throws Exception {
        // Reads the request, then sends the first chunk of the image and closes the connection
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-shot server: it accepts one connection and closes it after the partial reply.
        new Thread(() -> {
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                // A chunked reply with one 4-byte chunk and no closing zero-length chunk, so
                // closing the socket cuts the body short.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nPNG!\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        String logoURL = "http://127.0.0.1:" + server.getLocalPort() + "/logo-1.png";
        // A plain Activity is enough, since only the loader is under test.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader loader = ImageLoader.getInstance(screen);

        loader.DisplayImage(logoURL, new ImageView(screen));
        waitForLoads(loader);
        // A partial body must leave no file for the URL.
        assertFalse(new FileCache(screen).getFile(logoURL).exists());
    }

    /**
     * Done when the executor has completed as many tasks as it was given.
     */
    private static void waitForLoads(ImageLoader loader) throws Exception {
        ThreadPoolExecutor executor = ReflectionHelpers.getField(loader, "executorService");
        assertTrue(TestService.waitFor(() -> executor.getCompletedTaskCount() == executor.getTaskCount()));
    }

    /**
     * The resource id the view's drawable was created from, so the placeholder can be told apart
     * from a loaded logo.
     */
    private static int resourceShown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
