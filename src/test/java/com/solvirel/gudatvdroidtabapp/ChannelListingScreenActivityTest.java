package com.solvirel.gudatvdroidtabapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ChannelListingScreenActivityTest {

    private String serviceURL;

    @Before
    public void signIn() throws Exception {
        serviceURL = TestService.start();
        GlobalSettings.setUser(ServiceResponseParser.parseUserSession(
                SolvirelClient.loginUser("viewer@example.com", "secret", "udid")));
        VideoPlayerActivity.currentPosition = 0;
        // The loader of an earlier test's sandbox caches into that sandbox's folder
        ReflectionHelpers.setStaticField(ImageLoader.class, "selfRef", null);
    }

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

        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        assertTrue(TestService.waitFor(() -> !GlobalSettings.getArrayActiveChannelsList().get(0)
                .getDvrList().isEmpty()));
        ShadowAlertDialog dvrDialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"News 24 live", "Morning News", "Evening News"}, dvrDialog.getItems());
        dvrDialog.clickOnItem(2);

        assertTrue(GlobalSettings.isPlayingDVR());
        ActivityController<VideoPlayerActivity> player = Robolectric
                .buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        VideoView videoView = (VideoView) player.get().findViewById(R.id.player);
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/streams/1/recording-2.m3u8"));
        assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
        player.pause().stop().destroy();
    }

    @Test
    public void refusedListShowsErrorWhoseOkClosesTheScreen() throws Exception {
        GlobalSettings.setUser(new UserSession("ended-session"));
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class)
                .setup().get();

        assertTrue(TestService.waitFor(() -> "Channels Error".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void logoLoadsThroughTheCachesAndNoLogoStandsForAFailure() throws Exception {
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class)
                .setup().get();
        ListView listView = channelList(list);
        ImageView logo = (ImageView) listView.getAdapter().getView(1, null, listView)
                .findViewById(android.R.id.icon);
        ImageLoader loader = ImageLoader.getInstance(list);
        ImageView missing = new ImageView(list);
        loader.DisplayImage(serviceURL.replaceAll("/api/.*", "/logos/logo-99.png"), missing);
        ThreadPoolExecutor executor = ReflectionHelpers.getField(loader, "executorService");
        assertTrue(TestService.waitFor(() -> executor.getCompletedTaskCount() == executor.getTaskCount()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotEquals(R.drawable.no_logo, resourceShown(logo));
        assertEquals(R.drawable.no_logo, resourceShown(missing));

        // Shown at once from the memory cache; after clearCache only the placeholder is
        String logoURL = GlobalSettings.getArrayActiveChannelsList().get(1).getChannelLogoURL();
        ImageView again = new ImageView(list);
        loader.DisplayImage(logoURL, again);
        assertNotEquals(R.drawable.no_logo, resourceShown(again));
        assertTrue(new FileCache(list).getFile(logoURL).exists());
        loader.clearCache();
        assertFalse(new FileCache(list).getFile(logoURL).exists());
        loader.DisplayImage(logoURL, again);
        assertEquals(R.drawable.no_logo, resourceShown(again));
    }

    private static int resourceShown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
