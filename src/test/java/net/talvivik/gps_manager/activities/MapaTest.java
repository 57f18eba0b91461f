/*
 * Drives the map screen under Robolectric and checks what it would put on the map. Each test opens
 * Mapa with position extras and runs the main looper, so the map callback posted by getMapAsync
 * fires. It then compares, in order, the camera moves and markers that GoogleMap logged with the
 * expected text. The log collects everything drawn during a test, so it is cleared before any step
 * whose drawing must be compared on its own.
 */
package net.talvivik.gps_manager.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /**
     * Opens with caller main and a full set of extras; the first test expects the T: prefix on
     * position_at to be dropped, leaving only the date and time after the Fecha label.
     */
    private static Mapa open(String lat, String lon) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mapa.class).putExtra("caller", "main")
                .putExtra("lat", lat).putExtra("lon", lon).putExtra("speed", "12")
                .putExtra("position_at", "T:15/03/07 14:22").putExtra("device_name", "Car");
        Mapa mapa = Robolectric.buildActivity(Mapa.class, intent).setup().get();
        // Needed because onMapReady is only posted to the main looper; without idling, nothing is
        // drawn yet and drawn() returns an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        return mapa;
    }

    // What the map stand-in logged: its camera moves and markers.
    private static List<String> drawn() {
        // Keeps log order, so each camera move sits right before the marker drawn for it.
        List<String> drawn = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            drawn.add(item.msg);
        }
        return drawn;
    }

    @Test
    public void theGivenPositionIsDrawnWithItsInfoWindow() {
        Mapa mapa = open("-25.3", "-57.6");
        assertEquals("[camera to (-25.3,-57.6) zoom 15.0, marker at (-25.3,-57.6), title: Car, snippet: Fecha:  15/03/07 14:22\nvelocidad: 12]",
                drawn().toString());
        assertEquals("Car", ((TextView) mapa.v.findViewById(R.id.titleDevice)).getText().toString());
        assertEquals("Fecha:  15/03/07 14:22\nvelocidad: 12", ((TextView) mapa.v.findViewById(R.id.snippet)).getText().toString());

        // The second activity has no caller and no position_at, and its snippet then carries an
        // empty date. Only contains is checked because the camera move is logged alongside the
        // marker.
        ShadowLog.clear();
        Robolectric.buildActivity(Mapa.class, new Intent(RuntimeEnvironment.getApplication(), Mapa.class)
                .putExtra("lat", "-25.1").putExtra("lon", "-57.1").putExtra("speed", "30").putExtra("device_name", "Van")).setup();
        assertTrue(drawn().contains("marker at (-25.1,-57.1), title: Van, snippet: Fecha: \nvelocidad: 30"));
    }

    @Test
    public void withoutAPositionTheMapCentresOnItsDefaultAndSaysSo() {
        // Empty coordinates give no marker: the camera goes to a fixed default point, and an alert
        // reports that there is no car data.
        Mapa mapa = open("", "");
        assertEquals("[camera to (-25.2912653,-57.5366343) zoom 15.0]", drawn().toString());
        assertEquals(mapa.getString(R.string.title_no_car_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void showAllCarsDrawsEachDeviceWithAPosition() {
        // Car gets a full position; Bike has a latitude but no longitude, speed or time; Van is
        // inserted with a null position time.
        Devices car = device("Car", 1, "1234", PHONE1, "");
        Devices bike = device("Bike", 1, "1234", PHONE2, "");
        SqliteQueries con = db();
        con.updateDevice(car.getId(), 1, "Car", "1234", PHONE1, "", "-25.3", "-57.6", "40", "T:15/03/07", "");
        con.updateDevice(bike.getId(), 1, "Bike", "1234", PHONE2, "", "-25.2", "", "", "", "");
        con.insertDevice(1, "Van", "1234", PHONE1, "", "-25.1", "-57.1", "30", null, "2026-12-01 10:00:00");
        con.close();
        Mapa mapa = open(null, null);
        // Whatever opening drew is cleared, so only the menu's drawing is compared.
        ShadowLog.clear();
        shadowOf(mapa).clickMenuItem(R.id.action_show_cars);
        // Each device with both coordinates gets a camera move followed by a marker; Van's null
        // position time gives an empty date, and Bike is skipped.
        assertEquals("[camera to (-25.3,-57.6) zoom 15.0, marker at (-25.3,-57.6), title: Car, snippet: "
                + mapa.getString(R.string.title_date) + "  15/03/07\n" + mapa.getString(R.string.title_speed) + "40, camera to (-25.1,-57.1) zoom 15.0, "
                + "marker at (-25.1,-57.1), title: Van, snippet: " + mapa.getString(R.string.title_date) + " \n" + mapa.getString(R.string.title_speed) + "30]", drawn().toString());
        // The skipped device is named after the no-location text in a toast.
        assertEquals(mapa.getString(R.string.title_no_location) + " Bike", ShadowToast.getTextOfLatestToast());
    }
}
