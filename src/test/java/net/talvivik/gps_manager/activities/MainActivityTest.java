/*
 * Robolectric tests that drive MainActivity through its UI. Each test stores devices with Fixtures
 * and builds the activity. It then works the grid, dialogs, spinners and menu, and delivers SMS
 * broadcasts. Finally it checks what was stored, shown, started or sent. MainActivity.logged_on is
 * a static flag shared by every build, so tests set it before building whenever the password gate
 * matters. Dialogs and receivers run on the main looper, so the helpers idle it before reading
 * results.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Help;
import net.talvivik.gps_manager.entities.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Setting the static flag first skips the master-password dialog. Idling afterwards lets
     * posted work, such as the spinner's first selection filling the grid, run.
     */
    private MainActivity loggedOn() {
        MainActivity.logged_on = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next activity
     * started.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Idles first so that a dialog shown from posted work or from a receiver is already up.
     * Returns the most recent dialog of any kind.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling after the click runs whatever the positive button posts, such as sending the SMS or
     * finishing the activity.
     */
    private static void accept(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunSeedsTheTypesAndCommandsThenAsksForTheMasterPassword() {
        // Only create is run here. On a fresh database it seeds the types, commands and help rows,
        // and with no master password stored it starts MasterPass and finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        SqliteQueries con = db();
        assertEquals(3, con.getDeviceType().size());
        assertEquals("FENIX", con.getDeviceType().get(2).getName());
        assertEquals(12, con.getDeviceCommand(1).size());
        assertEquals("+QPS;", con.getDeviceCommand(3).get(0).getCommand());
        assertEquals(MasterPass.class.getName(), next(main));
        assertTrue(main.isFinishing());

        // Once a master password exists, the next screen is Setting. The second create leaves
        // three types, so seeding happens only once.
        con.insertMasterPass("1234");
        main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(Setting.class.getName(), next(main));
        assertEquals(3, con.getDeviceType().size());
        con.close();
    }

    @Test
    public void firstRunStoresTheCommandHelpOfEachType() {
        // The help rows are seeded on the same first create.
        Robolectric.buildActivity(MainActivity.class).create();
        SqliteQueries con = db();
        List<Help> coban = con.getCommandsHelp(1);
        assertEquals(7, coban.size());
        assertEquals(1, coban.get(0).getDeviceTypeId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.help_status_name), coban.get(0).getName());
        assertEquals(3, con.getCommandsHelp(2).size());
        assertTrue(con.getCommandsHelp(3).isEmpty());
        con.close();
    }

    @Test
    public void withoutLoggedOnTheMasterPasswordIsAsked() {
        device("Car", 1, "1234", PHONE1, "");
        SqliteQueries con = db();
        con.insertMasterPass("secret");
        con.close();
        MainActivity.logged_on = false;
        // The logged_on extra comes from outside the activity and does not open the gate; only the
        // static flag does, so the password dialog still appears.
        Intent fromOutside = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("logged_on", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromOutside).setup().get();
        AlertDialog gate = dialog();
        ((EditText) gate.findViewById(R.id.edit_pass)).setText("secret");
        accept(gate);
        assertFalse(main.isFinishing());

        // A wrong password finishes the activity and shows the invalid-password toast.
        MainActivity.logged_on = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        gate = dialog();
        ((EditText) gate.findViewById(R.id.edit_pass)).setText("wrong");
        accept(gate);
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.title_invalid_pass), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingADeviceFillsTheGridWithItsCommands() {
        device("Car", 1, "1234", PHONE1, "");
        device("Truck", 3, "9876", PHONE2, "");
        MainActivity main = loggedOn();
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Car has type 1, so its 12 commands fill the grid, each already holding the device
        // password. Item 4 keeps its {0} placeholder for the speed value.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("arm1234", ((Item) grid.getAdapter().getItem(0)).getCommand());
        assertEquals("nomove1234", ((Item) grid.getAdapter().getItem(3)).getCommand());
        assertEquals("speed1234 {0}", ((Item) grid.getAdapter().getItem(4)).getCommand());

        ((Spinner) main.findViewById(R.id.spcars)).setSelection(1);
        // Choosing Truck, which has type 3, refills the grid with its three commands. The idle
        // lets the selection listener run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("+SOU11;", ((Item) grid.getAdapter().getItem(1)).getCommand());
    }

    /**
     * Clicks the grid cell at the given position and types the password into the popup it opens;
     * the caller decides whether to accept.
     */
    private static AlertDialog command(MainActivity main, int position, String pass) {
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        grid.performItemClick(null, position, position);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editpopuppass)).setText(pass);
        return dialog;
    }

    /**
     * The last text SMS recorded by the shadow SmsManager, or null if nothing has been sent.
     */
    private static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void aCommandIsSentOnlyWithTheDevicePassword() {
        device("Car", 1, "1234", PHONE1, PHONE2);
        MainActivity main = loggedOn();
        // A wrong device password sends nothing and only shows a toast.
        accept(command(main, 0, "4321"));
        assertNull(sent());
        assertEquals(main.getString(R.string.title_invalid_pass), ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = command(main, 0, "1234");
        ((Spinner) dialog.findViewById(R.id.sp_popupnro)).setSelection(1);
        // Position 1 of the number spinner picks phone2 as the destination.
        shadowOf(Looper.getMainLooper()).idle();
        accept(dialog);
        assertEquals(PHONE2, sent().getDestinationAddress());
        assertEquals("arm1234", sent().getText());

        // After both status broadcasts arrive, no receiver may remain registered for either
        // action.
        main.sendBroadcast(new Intent("SMS_SENT"));
        main.sendBroadcast(new Intent("SMS_DELIVERED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("SMS_SENT")));
        assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
    }

    @Test
    public void speedAndMoveTakeUpToThreeDigitsPadded() {
        device("Car", 1, "1234", PHONE1, "");
        MainActivity main = loggedOn();
        // The typed value replaces {0}, padded to three digits: "80" becomes "080" and "5" becomes
        // "005".
        AlertDialog dialog = command(main, 4, "1234");
        ((EditText) dialog.findViewById(R.id.editspeed)).setText("80");
        accept(dialog);
        assertEquals("speed1234 080", sent().getText());
        assertEquals(PHONE1, sent().getDestinationAddress());

        dialog = command(main, 2, "1234");
        ((EditText) dialog.findViewById(R.id.editmove)).setText("5");
        accept(dialog);
        assertEquals("move1234 005", sent().getText());

        // A four-digit speed such as 1000 is refused with the maximum-value toast.
        dialog = command(main, 4, "1234");
        ((EditText) dialog.findViewById(R.id.editspeed)).setText("1000");
        accept(dialog);
        assertEquals(main.getString(R.string.title_time_max), ShadowToast.getTextOfLatestToast());
        // An empty distance is refused too, and the last sent SMS is still "move1234 005".
        dialog = command(main, 2, "1234");
        accept(dialog);
        assertEquals(main.getString(R.string.title_insert_distance), ShadowToast.getTextOfLatestToast());
        assertEquals("move1234 005", sent().getText());
    }

    @Test
    public void theCallItemDialsTheChosenNumber() {
        device("Car", 1, "1234", PHONE1, PHONE2);
        MainActivity main = loggedOn();
        // The call dialog's default choice is phone1, which is dialled with ACTION_CALL.
        shadowOf(main).clickMenuItem(R.id.action_call);
        accept(dialog());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + PHONE1), call.getData());
    }

    @Test
    public void theCallItemWithoutADeviceOnlyWarns() {
        // With no device stored, only create runs. The MasterPass start is read off first, so the
        // final null check sees only what the call item started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_call);
        assertEquals(main.getString(R.string.title_add_vehicle), ShadowToast.getTextOfLatestToast());
        // Without a device there is neither a number dialog nor a call.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A map dialog is recognised by its ver_mapa view, and its title names the device.
     */
    private static String mapDialogTitle() {
        AlertDialog dialog = dialog();
        assertNotNull(dialog.findViewById(R.id.ver_mapa));
        return ((TextView) dialog.findViewById(R.id.popuptitle)).getText().toString();
    }

    @Test
    public void aCobanReplyStoresThePositionAndOpensTheMapDialog() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        MainActivity main = loggedOn();
        // A sender that matches no stored device is ignored, so no dialog appears.
        receiveSms("+595981999999", "lat:-25.291265 long:-57.536634");
        assertNull(ShadowAlertDialog.getLatestDialog());

        // A reply with lat, long, speed and time lines stores each value as text, keeping the time
        // line whole. It then opens the map dialog titled with the device name.
        receiveSms(PHONE1, "lat:-25.291265 long:-57.536634\nspeed:0.00\nT:15/03/07 14:22\n"
                + "http://maps.google.com/maps?f=q&q=-25.291265,-57.536634&z=16");
        car = device(car.getId());
        assertEquals("-25.291265", car.getLat());
        assertEquals("-57.536634", car.getLon());
        assertEquals("0.00", car.getSpeed());
        assertEquals("T:15/03/07 14:22", car.getPosition_at());
        assertEquals(main.getString(R.string.title_got_position) + "Car", mapDialogTitle());

        // A reply that holds no position is shown verbatim as the dialog's message.
        receiveSms(PHONE1, "arm ok!");
        assertEquals("arm ok!", shadowOf(dialog()).getMessage());

        // Empty lat and long fields mean there is no position, so the cannot-get-location message
        // is shown instead.
        receiveSms(PHONE1, "lat:long:speed:lac:2AF3 0C1D\nT:15/03/07 14:22");
        assertEquals(main.getString(R.string.title_cant_get_location), shadowOf(dialog()).getMessage());
    }

    @Test
    public void aReplyWhoseLineEndsInAMapLinkStoresThePosition() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        loggedOn();
        // A map link alone is enough: the two numbers after q= become lat and lon.
        receiveSms(PHONE1, "Position:\nhttp://maps.google.com/maps?q=-25.30,-57.63");
        car = device(car.getId());
        assertEquals("-25.30", car.getLat());
        assertEquals("-57.63", car.getLon());
        assertNotNull(dialog().findViewById(R.id.ver_mapa));
    }

    @Test
    public void aFenixReplyIsDecodedFromItsSentence() {
        Devices truck = device("Truck", 3, "1234", PHONE1, "");
        loggedOn();
        // Type 3 replies go through GPRMCDecoder. 3751.65 S gives -37.860833, 14507.36 E gives
        // +145.122667, and 10.0 knots × 1.852 = 18.52 km/h.
        receiveSms(PHONE1, "+RPS:$GPRMC,081836,A,3751.65,S,14507.36,E,10.0,360.0,130998,011.3,E*62");
        truck = device(truck.getId());
        assertEquals(-37.860833, Double.parseDouble(truck.getLat()), 1e-6);
        assertEquals(145.122667, Double.parseDouble(truck.getLon()), 1e-6);
        assertEquals(18.52, Double.parseDouble(truck.getSpeed()), 1e-9);
        assertNotNull(dialog().findViewById(R.id.ver_mapa));
    }

    @Test
    public void aReplyInTwoPartsIsReadWhole() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        loggedOn();
        // The link arrives in the second PDU and the position is still read, so the parts must be
        // joined before the text is parsed.
        receiveSms(PHONE1, "lat:-25.291265 long:-57.536634\nspeed:0.00\nT:15/03/07 14:22\n",
                "http://maps.google.com/maps?f=q&q=-25.291265,-57.536634&z=16");
        assertEquals("-25.291265", device(car.getId()).getLat());
        assertNotNull(dialog().findViewById(R.id.ver_mapa));
    }

    @Test
    public void powerRepliesAreShownInWords() {
        device("Truck", 3, "1234", PHONE1, "");
        MainActivity main = loggedOn();
        // Power replies are shown as resource strings, not as the raw reply.
        receiveSms(PHONE1, "+ROU11;");
        assertEquals(main.getString(R.string.msg_power_cut), shadowOf(dialog()).getMessage());
        receiveSms(PHONE1, "+ROU10;");
        assertEquals(main.getString(R.string.msg_power_up), shadowOf(dialog()).getMessage());
    }

    @Test
    public void theMenuOpensEachScreenWithItsExtras() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        SqliteQueries con = db();
        // Gives the device a stored position so that the map item has values to pass.
        con.updateDevice(car.getId(), 1, "Car", "1234", PHONE1, "", "-25.3", "-57.6", "12", "T:15/03/07", "");
        con.close();
        MainActivity main = loggedOn();
        // The settings item opens MasterPass, and the vehicle item opens Setting.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(MasterPass.class.getName(), next(main));
        shadowOf(main).clickMenuItem(R.id.action_vehiculo);
        assertEquals(Setting.class.getName(), next(main));
        // The SMS history receives the device id and logged_on set to true.
        shadowOf(main).clickMenuItem(R.id.action_sms);
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsHistory.class.getName(), history.getComponent().getClassName());
        assertEquals(car.getId(), history.getIntExtra("device_id", 0));
        assertTrue(history.getBooleanExtra("logged_on", false));
        // The map receives the stored lat and lon as strings, with caller set to "main".
        shadowOf(main).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Mapa.class.getName(), map.getComponent().getClassName());
        assertEquals("-25.3", map.getStringExtra("lat"));
        assertEquals("-57.6", map.getStringExtra("lon"));
        assertEquals("main", map.getStringExtra("caller"));

        shadowOf(main).clickMenuItem(R.id.action_about);
        // The about dialog shows a version starting with "Ver: 1.", and the help dialog shows
        // help_commands.
        assertTrue(((TextView) dialog().findViewById(R.id.lblversion)).getText().toString().startsWith("Ver: 1."));
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(main.getString(R.string.help_commands),
                ((TextView) dialog().findViewById(R.id.enviaralarmvel)).getText().toString());
    }

    @Test
    public void theCleanupDeletesTheDevicesSmsFromTheStore() throws InterruptedException {
        // numbers of their own: the cleanups of other tests' screens may still be running
        device("Car", 1, "1234", "+595981000077", "+595981000078");
        loggedOn();
        // The wait gives the screen's cleanup time to record its deletes before they are read.
        // Each delete must use the same address selection as SmsWriteOpUtil.
        Thread.sleep(1500);
        List<String> deleted = new ArrayList<String>();
        for (ShadowContentResolver.DeleteStatement delete
                : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeleteStatements()) {
            assertEquals("address = ?", delete.getWhere());
            deleted.add(delete.getUri() + " " + delete.getSelectionArgs()[0]);
        }
        // containsAll rather than equality, because other tests' cleanups may add deletes for
        // other numbers. Both boxes must be cleared for both of the device's numbers.
        assertTrue(deleted.containsAll(Arrays.asList("content://sms/sent +595981000077", "content://sms/inbox +595981000077",
                "content://sms/sent +595981000078", "content://sms/inbox +595981000078")));
    }
}
