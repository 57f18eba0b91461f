/*
 * Shows a GPS device's last reported position on a Google map, and on demand the position of every
 * stored device. onCreate reads the launching intent's extras into fields and turns lat and lon
 * into doubles. It then starts an ad banner, takes the map from the fragment and installs an info
 * window adapter that lays out each marker's title and snippet. onMapReady drops a blue marker at
 * that position, or centres on a fixed point and shows a dialog when no position was parsed. The
 * show-cars menu action redraws the map from the database, overwriting the same name, speed, date
 * and coordinate fields. Back navigation goes to SmsHistory or MainActivity depending on caller.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;
import java.util.List;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;

public class Mapa extends ActionBarActivity implements
        OnMapReadyCallback {

    GoogleMap mapa;
    /**
     * A value of 0 means no position: latitude and longitude start at 0, and the map code places a
     * marker only when both are nonzero, so a coordinate of exactly 0 is treated as missing.
     */
    double latitude;
    double longitude;
    String lat;
    String lon;
    /**
     * Filled from the extras. showAllCars overwrites device_name, speed and position_at for each
     * device, so afterwards they hold the last device's values. caller decides where back
     * navigation goes.
     */
    String device_name, speed, caller, position_at;
    Integer device_id;
    /**
     * Holds the view most recently built by getInfoContents.
     */
    View v;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mapa);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            caller = bundle.getString("caller");
            // Bundle.getInt yields 0 when the extra is absent, and getString yields null.
            device_id = bundle.getInt("device_id");
            lat = bundle.getString("lat");
            lon = bundle.getString("lon");
            device_name = bundle.getString("device_name");
            speed = bundle.getString("speed");
            position_at = bundle.getString("position_at");

            // Any failure here leaves the coordinates as they were: a null lat makes equals throw,
            // and a non-numeric string makes parseDouble throw. With lat "12.5" and lon "x",
            // latitude becomes 12.5 but longitude stays 0, so onMapReady takes the no-position
            // branch.
            try {
                if (!lat.equals("") && !lon.equals("")) {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lon);
                }
            } catch (Exception e) {
            }
        }

        AdView mAdView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SupportMapFragment supportmapfragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync delivers onMapReady later. getMap is used so the toolbar and info window can
        // be set up right here, and onMapReady works on this same mapa field rather than on its
        // parameter.
        supportmapfragment.getMapAsync(this);
        mapa = supportmapfragment.getMap();

        mapa.getUiSettings().setMapToolbarEnabled(false);
        mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null keeps the map's default window frame and makes the map ask
            // getInfoContents for the inner view.
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker arg0) {

                // A new view is inflated on each call; the snippet's newline puts the speed on its
                // own line.
                v = getLayoutInflater().inflate(R.layout.infowindow_layout, null);
                TextView titleVenue = (TextView) v.findViewById(R.id.titleDevice);
                TextView snippet = (TextView) v.findViewById(R.id.snippet);
                titleVenue.setText(arg0.getTitle());
                snippet.setText(arg0.getSnippet());

                mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                    }
                });

                return v;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mapa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the show-cars item is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_show_cars:
                showAllCars();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Exceptions are swallowed, so a failure leaves the map without a marker and without the
        // dialog.
        try {
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            if (latitude != 0 && longitude != 0) {
                LatLng device_position = new LatLng(latitude, longitude);
                // Zoom level 15 is used both here and in showAllCars.
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(device_position, 15));
                // Only "T:" is replaced with a space in position_at; a missing one shows as empty.
                mapa.addMarker(new MarkerOptions().position(device_position).title(device_name).snippet("Fecha: " + (position_at == null ? "" : position_at).replace("T:", " ")
                        + "\nvelocidad: " + speed).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))).showInfoWindow();
            }else
            {
                // With no position from the extras, the camera goes to this fixed coordinate and a
                // dialog reports that the device has no data.
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-25.2912653,-57.5366343), 15));

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.title_mensaje));
                alert.setMessage(getString(R.string.title_no_car_data));
                alert.setPositiveButton(getString(R.string.title_acept), null);
                alert.show();
            }
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the intent below then opens the next screen.
        super.onBackPressed();

        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);

        // Switching on a String needs caller to be non-null. "history" returns to SmsHistory for
        // the same device_id; any other value returns to MainActivity after setting its static
        // logged_on flag.
        switch (caller) {
            case "history":
                myIntent = new Intent(getApplicationContext(), SmsHistory.class);
                myIntent.putExtra("device_id", device_id);
                break;
            default:
                MainActivity.logged_on = true;
        }

        // SmsHistory is passed logged_on=true; MainActivity takes it from its own flag above.
        myIntent.putExtra("logged_on", true);
        startActivity(myIntent);
    }

    /**
     * Reads all devices through SqliteQueries and closes the connection before drawing. For a
     * nonempty list the map is cleared and each device with both coordinates gets a marker. The
     * camera follows each marker in turn, so it ends on the last positioned device, whose info
     * window stays open because the map shows one at a time. An empty list leaves the map
     * untouched and shows a dialog.
     */
    public void showAllCars() {

        SqliteQueries sql = new SqliteQueries(getApplicationContext());
        sql.open();

        Devices mdevices;
        List<Devices> carsList = sql.getDevices();
        sql.close();

        if (!carsList.isEmpty()) {
            mapa.clear();//esta linea para que borre todo lo anterior

            Iterator<Devices> iterator = carsList.iterator();
            while (iterator.hasNext()) {
                mdevices = iterator.next();

                position_at = mdevices.getPosition_at();
                speed = mdevices.getSpeed();
                device_name = mdevices.getName();

                // A device needs both lat and lon to count as having a position.
                if (mdevices.getLat() != null && !mdevices.getLat().equals("") && mdevices.getLon() != null && !mdevices.getLon().equals("")) {
                    // This parsing has no try, so a stored coordinate that is not numeric throws a
                    // NumberFormatException out of the method.
                    latitude = Double.parseDouble(mdevices.getLat());
                    longitude = Double.parseDouble(mdevices.getLon());
                } else {
                    // no stored position: do not reuse the previous device's coordinates
                    latitude = 0;
                    longitude = 0;
                    // One toast for each device without stored coordinates, naming the device.
                    Toast.makeText(getApplicationContext(), getString(R.string.title_no_location) + " " + device_name, Toast.LENGTH_LONG).show();
                }

                // A stored value that parses to 0 also skips the marker, but with no toast: lat
                // "0" and lon "5" produce neither.
                if (latitude != 0 && longitude != 0) {
                    LatLng device_position = new LatLng(latitude, longitude);
                    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(device_position, 15));
                    // Unlike onMapReady, the date and speed labels come from string resources.
                    mapa.addMarker(new MarkerOptions().position(device_position).title(device_name).snippet(getString(R.string.title_date)
                            + " " + (position_at == null ? "" : position_at).replace("T:", " ") + "\n" + getString(R.string.title_speed) + speed)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)))
                            .showInfoWindow();
                }
            }
        } else {

            // Shown when no devices are stored; any earlier markers remain.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.title_mensaje));
            alert.setMessage(getString(R.string.title_no_data));
            alert.setPositiveButton(getString(R.string.title_acept), null);
            alert.show();
        }
    }
}
