/*
 * Runs the app end to end under Robolectric against the test service. The test signs in through
 * the login screen's fields and button, then waits for the Intent that screen starts. It builds
 * the channel list from that Intent and waits until the worker thread has set the adapter, then
 * reads the row names. Finally it taps the second channel and builds the player from the next
 * Intent to check the stream it plays.
 */
package com.solvirel.gudatvdroidtabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app from its launcher, against the service stand-in, as a user goes through it: sign in,
 * the channel list, a channel in the player. It prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void signInListChannelsAndPlayOne() throws Exception {
        // start also points the client's service.url property at the service, so the screens talk
        // to it.
        System.out.println("Service stand-in: " + TestService.start());
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("viewer@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        System.out.println("Login screen: signing in as viewer@example.com");
        login.findViewById(R.id.login).performClick();

        // Runs the main looper until the sign-in result has been posted and the next screen
        // started.
        Intent next = TestService.nextStartedActivity(login);
        assertEquals(ChannelListingScreenActivity.class.getName(), next.getComponent().getClassName());
        ChannelListingScreenActivity list = Robolectric.buildActivity(ChannelListingScreenActivity.class, next)
                .setup().get();
        // The list has no id; it is the only child that setContentView put in the content view.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(TestService.waitFor(() -> listView.getAdapter() != null));
        // Lays out the rows, so getChildAt returns them.
        shadowOf(listView).populateItems();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < listView.getChildCount(); i++) {
            names.append(i > 0 ? ", " : "")
                    .append(((TextView) listView.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        System.out.println("Channel list: " + names);
        assertEquals("News 24, Sports Live, Movie Time", names.toString());

        System.out.println("Channel list: tap on Sports Live");
        // Index 1 is the second row, Sports Live; the player's URI must end with that channel's
        // live stream path.
        shadowOf(listView).performItemClick(1);
        ActivityController<VideoPlayerActivity> player = Robolectric
                .buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        String uri = shadowOf((VideoView) player.get().findViewById(R.id.player)).getVideoURIString();
        System.out.println("Player: playing " + uri);
        assertTrue(uri.endsWith("/streams/2/live.m3u8"));
        // Drives the player through its lifecycle to release it before the test ends.
        player.pause().stop().destroy();
    }
}
