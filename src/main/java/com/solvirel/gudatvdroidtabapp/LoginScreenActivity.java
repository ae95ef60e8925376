/*
 * The launcher screen that signs the subscriber in. On start it records the device id and fills
 * the fields from the saved preferences when remember-me was ticked. The Login button reads the
 * fields, signs in on a worker thread and posts the parsed session back to the UI thread. On
 * success it stores the user in GlobalSettings, saves or blanks the remembered credentials, and
 * opens the channel list. AppPreferencesSolvirel must be initialized before any of its getters or
 * setters run.
 */
package com.solvirel.gudatvdroidtabapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvirel.gudatvdroidtabapp.dto.UserSession;
import com.solvirel.gudatvdroidtabapp.service_access_layer.ServiceResponseParser;
import com.solvirel.gudatvdroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.gudatvdroidtabapp.util.AppPreferencesSolvirel;
import com.solvirel.gudatvdroidtabapp.util.Dialogs;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;

/**
 * The launcher: signs the subscriber in and opens the channel list.
 */
public class LoginScreenActivity extends Activity {

    private static String tagAppClass = "LoginScreenActivity";
    private EditText emailField;
    private EditText passwordField;
    private CheckBox rememberMeBox;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tagAppClass, "onCreate():: Called");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_activity);

        GlobalSettings.setScreenLevel(GlobalSettings.LOGIN_SCREEN);
        // ANDROID_ID is kept in GlobalSettings and sent with each sign-in request.
        GlobalSettings.setDeviceUDID(Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID));

        // Must run before the remember-me reads below.
        AppPreferencesSolvirel.initializeAppPreference(this);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        rememberMeBox = (CheckBox) findViewById(R.id.rememberMe);

        // Fill in the remembered credentials
        if (AppPreferencesSolvirel.getRememberMe(false)) {
            emailField.setText(AppPreferencesSolvirel.getEmail(""));
            passwordField.setText(AppPreferencesSolvirel.getPassword(""));
            rememberMeBox.setChecked(true);
        }

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Field texts are read on the UI thread and captured, so the worker never touches views.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        progressDialog = Dialogs.showProgressActivityDialog("Login",
                "Signing in...", this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Null when no stream came back, it could not be read, or it had no login element
                // with a sid.
                final UserSession user = ServiceResponseParser
                        .parseUserSession(SolvirelClient.loginUser(email,
                                password, GlobalSettings.getDeviceUDID()));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onLoginResult(user, email, password);
                    }
                });
            }
        }).start();
    }

    private void onLoginResult(UserSession user, String email, String password) {
        Log.i(tagAppClass, "onLoginResult():: signed in " + (user != null));

        Dialogs.dismissProgressActivityDialog(progressDialog);

        // Wrong credentials and an unreachable service both parse to null, so one message covers
        // both; the user stays unset and the screen stays open.
        if (user == null) {
            Dialogs.errorDialogOneButton("Login Error",
                    "Wrong e-mail or password, or the service can not be reached",
                    "OK", null, this).show();
            return;
        }

        // Set before the channel list starts, because that screen reads the session id from here.
        GlobalSettings.setUser(user);

        boolean rememberMe = rememberMeBox.isChecked();
        AppPreferencesSolvirel.setRememberMe(rememberMe);
        // Unticked writes empty strings, so credentials remembered by an earlier sign-in are
        // wiped.
        AppPreferencesSolvirel.setEmail(rememberMe ? email : "");
        AppPreferencesSolvirel.setPassword(rememberMe ? password : "");

        // This screen is not finished, so closing the channel list returns here.
        startActivity(new Intent(this, ChannelListingScreenActivity.class));
    }
}
