/*
 * Tests the login screen under Robolectric against the test service. Before each test the cached
 * preferences and the signed-in user are reset, so no test sees another's state. One test checks
 * that remember-me fills the fields on the next start and that an unticked sign-in wipes them. The
 * other checks that a wrong password shows an error and keeps the user on the screen.
 */
package com.solvirel.gudatvdroidtabapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.solvirel.gudatvdroidtabapp.util.AppPreferencesSolvirel;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenActivityTest {

    @Before
    public void freshStart() throws Exception {
        TestService.start();
        // The preferences of an earlier test's sandbox are not this one's
        ReflectionHelpers.setStaticField(AppPreferencesSolvirel.class, "appPrefs", null);
        // Null so the wrong-password test can check that a failed sign-in sets no user.
        GlobalSettings.setUser(null);
    }

    /**
     * Fills the fields and clicks Login; the sign-in then runs on a worker thread, so callers must
     * wait for its result.
     */
    private static LoginScreenActivity signIn(String password, boolean rememberMe) {
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("viewer@example.com");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(rememberMe);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void tickedRememberMeFillsTheNextStart() throws Exception {
        assertEquals(ChannelListingScreenActivity.class.getName(),
                TestService.nextStartedActivity(signIn("secret", true)).getComponent().getClassName());

        // A fresh start of the screen shows what the ticked sign-in saved.
        LoginScreenActivity next = Robolectric.buildActivity(LoginScreenActivity.class).setup().get();
        assertEquals("viewer@example.com", ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals("secret", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.rememberMe)).isChecked());

        // Signing in again with the box unticked must wipe the saved values.
        TestService.nextStartedActivity(signIn("secret", false));
        // The default passed is true, so a false result proves a stored false.
        assertFalse(AppPreferencesSolvirel.getRememberMe(true));
        // The default passed is null, so an empty result proves that an empty string was written.
        assertEquals("", AppPreferencesSolvirel.getPassword(null));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        LoginScreenActivity login = signIn("wrong", false);

        assertTrue(TestService.waitFor(() -> "Login Error".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        // No Intent was started, the screen is not finishing and no user was stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(GlobalSettings.getUser());
    }
}
