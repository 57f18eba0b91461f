/*
 * Shows a device's stored SMS messages as an expandable list grouped by date, read through
 * SqliteQueries, and lets the user open a message's position on a map or delete messages. Unless
 * the launching intent says the user is logged on, a password dialog guards the screen and closes
 * it on a wrong entry. prepareListData fills the shared header list and child map that each new
 * ExpandableListAdapter reads, and loadListViewData rebuilds both after every refresh or delete.
 * Tapping a message runs searchPattern, which pulls coordinates from the text and opens either a
 * map dialog or a delete-only dialog.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.Utilities.GPRMCDecoder;
import net.talvivik.gps_manager.Utilities.Position;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Message;

public class SmsHistory extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rebuilt on every reload around the current header list and child map, so those two
     * collections must be filled before it is created.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Keys are the date strings in listDataHeader; each value holds the messages read for that
     * date.
     */
    HashMap<String, List<Message>> listDataChild;

    SwipeRefreshLayout swipeLayout;

    /**
     * Number of date groups to load. Starts at 10, is cut to the number of stored dates, and grows
     * by one after each load while more dates remain.
     */
    int limit = 10;

    private boolean logged_on;

    int device_id;

    /**
     * Notification cancelled after a correct password and on back navigation.
     */
    private int NOTIFICATION_ID = 108108;

    View promptsView;

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick a button.
     * Cancel or a wrong password finishes the activity. A match against the stored master password
     * only cancels the notification and leaves the screen open.
     */
    public void masterPassPopup() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alertDialog.setCancelable(true);
        alertDialog.setView(inflater.inflate(R.layout.dialog_pass_master, null));

        promptsView = inflater.inflate(R.layout.dialog_pass_master, null);

        // The field is read from promptsView, the view set last and so the one the dialog shows.
        final EditText pass = (EditText) promptsView.findViewById(R.id.edit_pass);

        alertDialog.setView(promptsView);

        alertDialog.setPositiveButton(getString(R.string.title_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SqliteQueries con = new SqliteQueries(getApplicationContext());
                con.open();
                String master_pass = con.getMasterPass();
                con.close();
                // Plain string equality, so the typed text must match the stored password exactly,
                // including case.
                if (!pass.getText().toString().equals(master_pass)) {
                    Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.title_invalid_pass), Toast.LENGTH_SHORT);
                    toast1.show();
                    finish();
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NOTIFICATION_ID);
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.title_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_sms_history);

            // Without extras, device_id stays 0 and logged_on stays false, so the password dialog
            // is shown.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                device_id = bundle.getInt("device_id");
                logged_on = bundle.getBoolean("logged_on");
            }
            if (!logged_on) {
                masterPassPopup();
                // show() returns at once, so the flag is set before the user answers; the answer
                // is handled only in the dialog's button listeners.
                logged_on = true;
            }
        } catch (Exception e) {

        }

        /** Mostrar pantalla de advertizing **/
        AdView mAdView = (AdView) findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(this);

        // Configure the refreshing colors
        swipeLayout.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light, android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light);


        prepareListData();
        listAdapter = new ExpandableListAdapter(getApplicationContext(), listDataHeader, listDataChild);

        // setting list adapter
        Parcelable state = expListView.onSaveInstanceState();
        expListView.setAdapter(listAdapter);
        expListView.onRestoreInstanceState(state);

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Message selected = (Message) listAdapter.getChild(groupPosition, childPosition);
                // Every child click goes through searchPattern, which decides between the map
                // dialog and the delete dialog.
                searchPattern(selected);
                return true;
            }
        });

        try {
            // Errors from expanding the first group are ignored. When no dates were loaded, there
            // is no group 0 to open.
            expListView.expandGroup(0);
        } catch (Exception e) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sms_history, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Deletes every message of this device after a confirmation dialog.
            case R.id.action_delete:
                popDeleteList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Message>>();

        SqliteQueries con = new SqliteQueries(getApplicationContext());
        con.open();
        List<String> smshours = con.getAllPositionDates(device_id);
        List<Message> listmessages;

        if (smshours.isEmpty()) {
            limit = -1;
            Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.title_empty_sms_list), Toast.LENGTH_SHORT);
            toast1.show();
        }

        if (smshours.size() <= limit) {
            limit = smshours.size();
        }

        for (int i = 0; i < limit; i++) {

            listDataHeader.add(smshours.get(i));

            // One query per date, all on the same open connection, which is closed only after the
            // loop.
            listmessages = con.getMessagesByDate(smshours.get(i), device_id);

            listDataChild.put(listDataHeader.get(i), listmessages); // Header, Child data
        }

        con.close();

        // Show one more date on the next refresh
        if(limit < smshours.size()) limit++;
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the main thread, so the reload runs there 1000 ms later. It
        // stops the spinner first, then rebuilds the list with the enlarged limit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                loadListViewData();
            }
        }, 1000);
    }

    /**
     * Offers only deletion, for messages with no usable coordinates. Confirming removes the
     * message by id and reloads the list.
     */
    public void createDialogDelete(final Message child) {

        final View viewDelete = getLayoutInflater().inflate(R.layout.dialog_delete, null);
        final Dialog dialogDelete = new Dialog(this);
        dialogDelete.setContentView(viewDelete);
        dialogDelete.setTitle("");

        Button delete_ok = (Button) viewDelete.findViewById(R.id.delete_ok);
        Button delete_no = (Button) viewDelete.findViewById(R.id.delete_no);

        delete_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                SqliteQueries con = new SqliteQueries(getApplicationContext());
                con.open();
                con.deleteMessageById(child.getId());
                con.close();
                loadListViewData();
                dialogDelete.dismiss();
            }
        });

        delete_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialogDelete.dismiss();
            }
        });

        dialogDelete.setTitle(getString(R.string.title_select_action));
        dialogDelete.show();

    }

    /**
     * Clearing the existing collections before prepareListData matters because that method
     * replaces them with new lists, and a fresh adapter is then bound to the new ones.
     */
    public void loadListViewData() {
        listDataChild.clear();
        listDataHeader.clear();

        prepareListData();
        listAdapter = new ExpandableListAdapter(getApplicationContext(), listDataHeader, listDataChild);

        // setting list adapter
        Parcelable states = expListView.onSaveInstanceState();
        expListView.setAdapter(listAdapter);
        expListView.onRestoreInstanceState(states);
    }

    /**
     * Confirming removes all messages of the current device_id and reloads, which leaves the list
     * empty and shows the empty-list toast.
     */
    public void popDeleteList() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.title_delete_message));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.title_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        SqliteQueries con = new SqliteQueries(getApplicationContext());
                        con.open();
                        con.deleteAllMessages(device_id);
                        con.close();

                        loadListViewData();

                    }
                });

        dialog.setNegativeButton(getString(R.string.title_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.cancel();
                    }

                });
        // Shows the Dialog
        dialog.show();

    }

    /**
     * Tries three ways to get latitude and longitude from the message, in order: GPRMCDecoder; a
     * scan for decimal numbers and a "T:" line; a "q=lat,lon" form at the end of a line. If none
     * gives both values, only the delete dialog is offered.
     */
    public void searchPattern(Message selected) {

        String message = selected.getMsg();

        // Matches a decimal number, optionally preceded by '-' or one word character, or the text
        // from "T:" to the end of its line.
        Pattern p = Pattern.compile("((\\-|\\w)?[0-9]+\\.[0-9]+)|(T:.*$)", Pattern.MULTILINE);
        Matcher m = p.matcher(message);
        // This first match only decides whether to go on; the scan below starts after it, so its
        // text is never used.
        boolean b = m.find();

        if (b) {
            String lat = "";
            String lon = "";
            String position_at = "";
            String speed = "";

            Position pos = null;

            try {
                // Any exception leaves pos null and falls back to the regex scan.
                pos = GPRMCDecoder.decode(message);
            } catch (Exception e) {
                Log.e("FENIX", e.toString());
            }

            if (pos != null) {
                // Any comma in the formatted number is turned into a dot, so the value can be used
                // as a coordinate.
                lat = Double.toString(pos.getLatitude()).replace(',', '.');
                lon = Double.toString(pos.getLongitude()).replace(',', '.');
                speed = Double.toString(pos.getSpeed());
                position_at = pos.getDeviceTime().toString();
            } else {

                // Later matches are assigned by position and any beyond the fifth are ignored.
                // Example with matches m1 to m5: m1 is skipped, m2 becomes lon, m3 speed, m4
                // position_at and m5 lat.
                int i = 1;

                while (m.find()) {
                    switch (i) {
                        case 1:
                            lon = m.group(0);
                            break;
                        case 2:
                            speed = m.group(0);
                            break;
                        case 3:
                            position_at = m.group(0);
                            break;
                        case 4:
                            lat = m.group(0);
                            break;
                    }

                    i++;
                }

            }

            // group(0) of a match is never null, so this branch is taken when too few matches were
            // found to fill both lat and lon.
            if (lat == null || lon == null || lat.equals("") || lon.equals("")) {
                // Group 2 and group 4 are the two numbers after "q=" when the line ends with them.
                // The other alternatives match text in angle brackets or the rest of a line after
                // "Imei:".
                p = Pattern
                        .compile(
                                "(.*q=((\\-|\\w)?[0-9]+\\.[0-9]+),((\\-|\\w)?[0-9]+\\.[0-9]+)$)|(<.*>)|Imei:(.*)",
                                Pattern.MULTILINE);
                m = p.matcher(message);
                b = m.find();

                if (b) {
                    // If the first match came from the angle-bracket or Imei alternative, these
                    // groups are null and the check below picks the delete dialog.
                    lat = m.group(2);
                    lon = m.group(4);

                    // The next two matches, whichever alternative they hit, fill speed and
                    // position_at in that order as their full text.
                    if (m.find())
                        speed = m.group(0);

                    if (m.find())
                        position_at = m.group(0);

                    if (lat == null || lon == null || lat.equals("") || lon.equals(""))
                        createDialogDelete(selected);
                    else
                        createDialogMap(lat, lon, speed, position_at, selected);


                } else
                    createDialogDelete(selected);

            } else
                createDialogMap(lat, lon, speed, position_at, selected);

        } else {
            createDialogDelete(selected);
        }
    }

    /**
     * Offers deletion, an external map through a view intent, or the in-app Mapa screen; the
     * strings are passed on as extracted.
     */
    public void createDialogMap(final String lat, final String lon, final String speed, final String position_at, final Message child) {

        final View viewMap = getLayoutInflater().inflate(R.layout.dialog_map, null);
        final Dialog dialogMap = new Dialog(this);
        dialogMap.setContentView(viewMap);
        dialogMap.setTitle("");

        Button delete_ok = (Button) viewMap.findViewById(R.id.delete_ok);
        Button delete_no = (Button) viewMap.findViewById(R.id.delete_no);
        Button link_map = (Button) viewMap.findViewById(R.id.linkmap);
        Button elegir_app = (Button) viewMap.findViewById(R.id.elegir_app);

        delete_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                SqliteQueries con = new SqliteQueries(
                        getApplicationContext());
                con.open();
                con.deleteMessageById(child.getId());
                con.close();

                loadListViewData();

                dialogMap.dismiss();
            }
        });

        delete_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialogMap.dismiss();
            }
        });

        elegir_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                try {
                    // The coordinates go into the query with zoom 18. Any failure to start a
                    // viewer is ignored, and the dialog closes either way.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.google.com/maps?q=%s,%s&z=18", lat, lon)));
                    startActivity(i);
                } catch (Exception e) {

                }
                dialogMap.dismiss();
            }
        });

        link_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Devices deviceObj;

                SqliteQueries con = new SqliteQueries(getApplicationContext());
                con.open();
                // The device is looked up by the message's own device id to get the name shown on
                // the map.
                deviceObj = con.getDevicesById(child.getDevice_id());
                con.close();

                dialogMap.dismiss();

                Intent intent = new Intent(getApplicationContext(), Mapa.class);

                // This passes the activity's device_id, not the message's device id used for the
                // name lookup above.
                intent.putExtra("device_id", device_id);
                // Extra "caller" set to "history", passed to Mapa along with the coordinates.
                intent.putExtra("caller", "history");
                intent.putExtra("lat", lat);
                intent.putExtra("lon", lon);
                intent.putExtra("speed", speed);
                intent.putExtra("position_at", position_at);
                intent.putExtra("device_name", deviceObj.getName());

                startActivity(intent);
            }
        });

        dialogMap.setTitle(getString(R.string.title_select_action));
        dialogMap.show();

    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity with its static logged_on flag set, after clearing the
        // notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        MainActivity.logged_on = true;
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The activity finishes whenever it is paused, including when Mapa or an external map is
        // opened, so returning from them does not resume this screen.
        finish();
    }

}
