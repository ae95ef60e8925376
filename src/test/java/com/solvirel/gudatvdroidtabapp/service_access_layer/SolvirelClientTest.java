/*
 * Integration tests of SolvirelClient against TestService, which is started once for the class.
 * Each client call returns the response stream, or null when the service refuses. The tests sign
 * in, toggle a favourite and check it in the channel list, then check that an ended session, a
 * wrong password, an unknown channel and an unknown session are all refused. The last test checks
 * that an answer stays readable while another call is made.
 */
package com.solvirel.gudatvdroidtabapp.service_access_layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solvirel.gudatvdroidtabapp.TestService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SolvirelClientTest {

    @BeforeClass
    public static void startService() throws Exception {
        TestService.start();
    }

    private static String body(InputStream is) throws Exception {
        // A null stream is the client's sign of a refusal, so it is reported here with a message
        // rather than as a later NullPointerException. The try-with-resources closes the stream
        // after it is read.
        assertNotNull("the service refused the request", is);
        try (InputStream in = is) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String isFavorite(String sid, String channelId) throws Exception {
        // The lazy .*? pairs the id with the first isFavorite after it, which belongs to that same
        // channel. The method returns null when no channel with that id is found.
        Matcher m = Pattern.compile("<id>" + channelId + "</id>.*?<isFavorite>(\\w+)</isFavorite>")
                .matcher(body(SolvirelClient.getUserChannels(sid)));
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void signInFavoritesKeepAliveAndSignOut() throws Exception {
        String sid = ServiceResponseParser.parseUserSession(
                SolvirelClient.loginUser("viewer@example.com", "secret", "udid")).getSessionId();

        // Channel "2" starts as not a favourite, becomes "true" after the add, and returns to
        // "false" after the remove.
        assertEquals("false", isFavorite(sid, "2"));
        body(SolvirelClient.addChannelToFavorites(sid, "2"));
        assertEquals("true", isFavorite(sid, "2"));
        body(SolvirelClient.removeChannelFromFavorites(sid, "2"));
        assertEquals("false", isFavorite(sid, "2"));

        body(SolvirelClient.keepAliveUser(sid));
        body(SolvirelClient.logoutUser(sid));
        // Once logged out, the session id is refused by keep-alive and by the channel list alike,
        // so both give null.
        assertNull(SolvirelClient.keepAliveUser(sid));
        assertNull(SolvirelClient.getUserChannels(sid));
    }

    @Test
    public void refusalsGiveNullAndLeaveTheClientWorking() throws Exception {
        assertNull(SolvirelClient.loginUser("viewer@example.com", "wrong", "udid"));
        String sid = ServiceResponseParser.parseUserSession(
                SolvirelClient.loginUser("viewer@example.com", "secret", "udid")).getSessionId();
        // "99" is not among the service's channels, so the add is refused even with a valid
        // session.
        assertNull(SolvirelClient.addChannelToFavorites(sid, "99"));
        // A refused call gives a null stream, and the parser is expected to turn that into null
        // rather than throw.
        assertNull(ServiceResponseParser.parseChannels(SolvirelClient.getUserChannels("no-such-session")));
        assertEquals(3, ServiceResponseParser.parseChannels(SolvirelClient.getUserChannels(sid)).size());
    }

    @Test
    public void aCallIsServedWhileAnotherAnswerIsStillBeingRead() throws Exception {
        String sid = ServiceResponseParser.parseUserSession(
                SolvirelClient.loginUser("viewer@example.com", "secret", "udid")).getSessionId();
        // This stream is left unread while another request goes through. Parsing it afterwards
        // shows that the later call neither consumes nor closes it.
        InputStream channels = SolvirelClient.getUserChannels(sid);

        body(SolvirelClient.keepAliveUser(sid));
        assertEquals(3, ServiceResponseParser.parseChannels(channels).size());
    }
}
