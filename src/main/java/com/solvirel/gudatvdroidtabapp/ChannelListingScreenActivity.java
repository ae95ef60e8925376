/*
 * Shows the subscriber's channels and starts the player for the one the user picks. The channel
 * list is fetched and parsed on a worker thread with the session id from GlobalSettings, then
 * handed to the UI thread to fill the ListView. A tap starts the player in live mode. A long press
 * fetches that channel's DVR items the same way, stores them in the channel, and offers their
 * names in a dialog; picking one starts the player in DVR mode. The choice reaches the player only
 * through GlobalSettings, because every Intent here carries no extras.
 */
package com.solvirel.gudatvdroidtabapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvirel.gudatvdroidtabapp.dto.ChannelDTO;
import com.solvirel.gudatvdroidtabapp.dto.DVRDTO;
import com.solvirel.gudatvdroidtabapp.service_access_layer.ServiceResponseParser;
import com.solvirel.gudatvdroidtabapp.service_access_layer.SolvirelClient;
import com.solvirel.gudatvdroidtabapp.util.Dialogs;
import com.solvirel.gudatvdroidtabapp.util.GlobalSettings;
import com.solvirel.gudatvdroidtabapp.util.ImageLoader;

import java.util.ArrayList;

/**
 * The channels of the subscription: a tap plays a channel live, a long press
 * lists its DVR items to play one of them.
 */
public class ChannelListingScreenActivity extends Activity implements
        IErrorHandler, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static String tagAppClass = "ChannelListingScreenActivity";
    private ListView channelListView;
    /**
     * Shared by both loads: each load assigns it before starting its thread, and the matching show
     * method dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tagAppClass, "onCreate():: Called");

        super.onCreate(savedInstanceState);

        GlobalSettings.setScreenLevel(GlobalSettings.CHANNELS_LISTING_SCREEN);
        GlobalSettings.setRefActivityChListingScreen(this);

        // The list is built in code with no layout or id, so tests reach it as the first child of
        // the content view.
        channelListView = new ListView(this);
        channelListView.setOnItemClickListener(this);
        channelListView.setOnItemLongClickListener(this);
        setContentView(channelListView);

        // Shown before the worker starts, so that showChannels always has a dialog to dismiss.
        progressDialog = Dialogs.showProgressActivityDialog("Channels",
                "Loading channels...", this);

        // Read on the UI thread before the thread starts, so the worker uses the session current
        // when the screen opened.
        final String sessionId = GlobalSettings.getUser().getSessionId();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Network and parsing stay off the main thread; the result is null when no stream
                // came back or it could not be read.
                final ArrayList<ChannelDTO> channels = ServiceResponseParser
                        .parseChannels(SolvirelClient.getUserChannels(sessionId));

                // The list and dialogs may only be touched on the UI thread, so the result is
                // posted back here.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showChannels(channels);
                    }
                });
            }
        }).start();
    }

    private void showChannels(ArrayList<ChannelDTO> channels) {
        Dialogs.dismissProgressActivityDialog(progressDialog);

        // Null means the fetch or parse failed; an empty list is not null and simply shows no
        // rows.
        if (channels == null) {
            showErrorDialog("Channels Error",
                    "The channel list can not be loaded", "OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK closes this screen, so a failed load never leaves an empty list
                            // behind.
                            ChannelListingScreenActivity.this.finish();
                        }
                    }, this);
            return;
        }

        // Stored before the adapter exists, so any position that a later click or long press gets
        // indexes this same list.
        GlobalSettings.setArrayActiveChannelsList(channels);

        // The built-in activity_list_item row has a text1 and an icon view, which getView fills.
        channelListView.setAdapter(new ArrayAdapter<ChannelDTO>(this,
                android.R.layout.activity_list_item, android.R.id.text1,
                channels) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView and writes the item's toString into text1; the
                // next line overwrites it with the name.
                View row = super.getView(position, convertView, parent);
                ChannelDTO channel = getItem(position);

                ((TextView) row.findViewById(android.R.id.text1))
                        .setText(channel.getChannelName());
                ImageLoader.getInstance(ChannelListingScreenActivity.this)
                        .DisplayImage(channel.getChannelLogoURL(),
                                (ImageView) row.findViewById(android.R.id.icon));
                return row;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        GlobalSettings.setSelectedChannel(position);
        // False tells the player to use the live stream rather than a DVR item.
        GlobalSettings.setPlayingDVR(false);
        startActivity(new Intent(this, VideoPlayerActivity.class));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {
        // This is the same object the adapter holds, so DVR items added to it stay with the
        // channel in GlobalSettings.
        final ChannelDTO channel = GlobalSettings.getArrayActiveChannelsList()
                .get(position);

        progressDialog = Dialogs.showProgressActivityDialog(
                channel.getChannelName(), "Loading recordings...", this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                final ArrayList<DVRDTO> dvrItems = ServiceResponseParser
                        .parseDVRList(SolvirelClient.getDVRListForChannel(
                                channel.getChannelId(), channel.getDvrListURL()));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showDVRList(position, channel, dvrItems);
                    }
                });
            }
        }).start();

        // Returning true consumes the long press, so onItemClick does not also start the live
        // player.
        return true;
    }

    private void showDVRList(final int position, ChannelDTO channel,
            ArrayList<DVRDTO> dvrItems) {
        Dialogs.dismissProgressActivityDialog(progressDialog);

        // On failure the dialog only closes, and the screen and any earlier DVR items stay.
        if (dvrItems == null) {
            showErrorDialog("Recordings Error",
                    "The recordings can not be loaded", "OK", null, this);
            return;
        }

        // Replaces, not appends: if an earlier long press loaded 3 items and this one loads 2, the
        // list ends with 2, so the dialog index matches the list index.
        channel.getDvrList().clear();
        channel.getDvrList().addAll(dvrItems);

        // Names are in list order, so the dialog's which equals the DVR item's index in the
        // channel's list.
        String[] names = new String[dvrItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = dvrItems.get(i).getDvrName();
        }

        new AlertDialog.Builder(this).setTitle(channel.getChannelName())
                .setItems(names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The channel, DVR item and mode are written only when an item is picked,
                        // not at the long press.
                        GlobalSettings.setSelectedChannel(position);
                        GlobalSettings.setSelectedDVRItem(which);
                        GlobalSettings.setPlayingDVR(true);
                        startActivity(new Intent(
                                ChannelListingScreenActivity.this,
                                VideoPlayerActivity.class));
                    }
                }).show();
    }

    /**
     * Fulfils IErrorHandler by building a one-button dialog through Dialogs and showing it.
     */
    @Override
    public void showErrorDialog(String title, String message,
            String buttonText, DialogInterface.OnClickListener clickListener,
            Context context) {
        Dialogs.errorDialogOneButton(title, message, buttonText,
                clickListener, context).show();
    }
}
