/*
 * Exercises the device form: adding a device, editing or deleting a chosen one, and the checks
 * that block saving. fill() types a name, password and first phone and then clicks save. devices()
 * reads the table back through a fresh connection. choose() moves a spinner and runs the looper so
 * the form reacts. Devices are seeded through the fixtures before Setting opens, so its device
 * spinner already lists them.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Creates MainActivity without starting it, then opens Setting and idles the looper so work
     * posted during setup has run.
     */
    private static Setting open() {
        Robolectric.buildActivity(MainActivity.class).create();
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    private static void fill(Setting setting, String name, String pass, String phone1) {
        ((EditText) setting.findViewById(R.id.editvehiculo)).setText(name);
        ((EditText) setting.findViewById(R.id.editpass)).setText(pass);
        ((EditText) setting.findViewById(R.id.editnro1)).setText(phone1);
        setting.findViewById(R.id.btnguardar).performClick();
    }

    private static List<Devices> devices() {
        SqliteQueries con = db();
        List<Devices> devices = con.getDevices();
        con.close();
        return devices;
    }

    /**
     * Spinner selection is reported through a posted callback, so the looper is idled before the
     * caller checks the form.
     */
    private static void choose(Setting setting, int id, int position) {
        ((Spinner) setting.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeviceIsAddedOnlyWithAllFieldsAndALongEnoughPassword() {
        Robolectric.buildActivity(Setting.class).setup();
        Setting setting = open();
        // An empty password is reported as missing data and a three-character one as too short;
        // neither stores a device.
        fill(setting, "Car", "", "595981000001");
        assertEquals(setting.getString(R.string.title_insert_data), ShadowToast.getTextOfLatestToast());
        fill(setting, "Car", "123", "595981000001");
        assertEquals(setting.getString(R.string.title_min4), ShadowToast.getTextOfLatestToast());
        assertTrue(devices().isEmpty());

        // Type spinner position 2 is saved as device type id 3.
        choose(setting, R.id.sptype, 2);
        fill(setting, "Car", "1234", "595981000001");
        Devices car = devices().get(0);
        // The phone is stored with a leading plus added, and the empty second phone is stored as
        // an empty string.
        assertEquals("+595981000001", car.getPhone1());
        assertEquals("", car.getPhone2());
        assertEquals(3, car.getDevice_type_id());
        // Saving a new device leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenDeviceIsEditedOrDeleted() {
        device("Car", 1, "1234", PHONE1, "");
        Devices truck = device("Truck", 3, "9876", PHONE2, "");
        Setting setting = open();
        // This screen is only created, not resumed; calling its listener directly shows that the
        // form is filled from the chosen device even at that stage. With Car and Truck stored,
        // position 2 is Truck.
        Setting early = Robolectric.buildActivity(Setting.class).create().get();
        Spinner cars = (Spinner) early.findViewById(R.id.spconfig);
        cars.getOnItemSelectedListener().onItemSelected(cars, null, 2, 2);
        assertEquals("Truck", ((EditText) early.findViewById(R.id.editvehiculo)).getText().toString());
        choose(setting, R.id.spconfig, 2);
        assertEquals("Truck", ((EditText) setting.findViewById(R.id.editvehiculo)).getText().toString());
        // Truck's type id 3 comes back as type spinner position 2, the same mapping used when
        // adding.
        assertEquals(2, ((Spinner) setting.findViewById(R.id.sptype)).getSelectedItemPosition());
        fill(setting, "Lorry", "9876", PHONE2);
        // Editing keeps the count at two and renames the chosen device by its id instead of
        // inserting a new one.
        assertEquals(2, devices().size());
        assertEquals("Lorry", device(truck.getId()).getName());

        // A fresh screen is opened and Truck selected again. The delete's confirmation is clicked
        // and the looper idled before the count is read.
        setting = open();
        choose(setting, R.id.spconfig, 2);
        shadowOf(setting).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, devices().size());
        assertEquals("Car", devices().get(0).getName());
    }
}
