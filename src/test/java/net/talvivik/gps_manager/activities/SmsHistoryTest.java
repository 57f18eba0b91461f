/*
 * Checks the per-device SMS history: messages grouped by day in an expandable list, paging older
 * days on pull, dialogs opened from a message, and the master password gate. Messages are written
 * straight into the database through store(), and the screen is opened with a device id and a
 * logged_on flag. After every action that posts work, the main looper is run before the adapter is
 * inspected.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.time.Duration;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest {

    /**
     * Opens SmsHistory for one device; passing loggedOn false makes the screen ask for the master
     * password first.
     */
    private static SmsHistory open(int deviceId, boolean loggedOn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsHistory.class)
                .putExtra("device_id", deviceId).putExtra("logged_on", loggedOn);
        SmsHistory history = Robolectric.buildActivity(SmsHistory.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static void store(int deviceId, String msg, String createdAt) {
        SqliteQueries con = db();
        con.insertMessage(deviceId, msg, PHONE1, createdAt);
        con.close();
    }

    /**
     * A button's effects are checked only after the looper has run any work the click posted.
     */
    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHistoryShowsDaysNewestFirstAndOneMoreOnEachPull() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        // Eleven days get one message each. A second message is added late on the last day, and a
        // later message goes to device id 0, which must not show.
        for (int day = 1; day <= 11; day++) {
            store(car.getId(), "day " + day, String.format("2026-11-%02d 10:00:00", day));
        }
        store(car.getId(), "later", "2026-11-11 18:30:00");
        store(0, "another device", "2026-11-12 10:00:00");
        SmsHistory history = open(car.getId(), true);
        // Only ten days are shown at first, newest first, with the evening message listed before
        // the morning one; getHour gives the time part.
        assertEquals(10, history.listAdapter.getGroupCount());
        assertEquals("2026-11-11", history.listAdapter.getGroup(0));
        assertEquals("later", ((Message) history.listAdapter.getChild(0, 0)).getMsg());
        assertEquals("18:30:00", ((Message) history.listAdapter.getChild(0, 0)).getHour());
        assertEquals(2, history.listAdapter.getChildrenCount(0));

        // A pull adds the eleventh, oldest day at the end. idleFor advances the looper clock by a
        // second, so work posted with a delay within that span runs.
        history.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(11, history.listAdapter.getGroupCount());
        assertEquals("2026-11-01", history.listAdapter.getGroup(10));
    }

    @Test
    public void aMessageOpensTheDeleteOrTheMapDialog() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        store(car.getId(), "arm ok!", "2026-11-02 10:00:00");
        store(car.getId(), "Position:\nhttp://maps.google.com/maps?q=-25.30,-57.63", "2026-11-01 10:00:00");
        SmsHistory history = open(car.getId(), true);
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.lvExp);
        // Days are listed newest first, so group 1 holds the position message. Flat positions
        // count both group and child rows: with group 0 already open, position 1 is its message
        // and position 3 is the position message.
        list.expandGroup(1);
        list.performItemClick(null, 3, 0);
        Dialog map = ShadowDialog.getLatestDialog();
        click(map, R.id.linkmap);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(Mapa.class.getName(), intent.getComponent().getClassName());
        // The coordinates are taken from the link's query as text, so trailing zeros are kept.
        assertEquals("-25.30", intent.getStringExtra("lat"));
        assertEquals("-57.63", intent.getStringExtra("lon"));
        assertEquals("Car", intent.getStringExtra("device_name"));
        assertEquals("history", intent.getStringExtra("caller"));

        list.performItemClick(null, 1, 0);
        Dialog delete = ShadowDialog.getLatestDialog();
        // A message without a map link opens the delete dialog, which has no map link in it.
        assertNull(delete.findViewById(R.id.linkmap));
        click(delete, R.id.delete_ok);
        // Deleting the only message of a day removes that day's group.
        assertEquals(1, history.listAdapter.getGroupCount());
        assertEquals("2026-11-01", history.listAdapter.getGroup(0));

        // The menu delete, once confirmed, removes every remaining message of this device.
        shadowOf(history).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.listAdapter.getGroupCount());
    }

    @Test
    public void withoutLoggedOnTheMasterPasswordIsAsked() {
        SqliteQueries con = db();
        con.insertMasterPass("secret");
        con.close();
        SmsHistory history = open(1, false);
        AlertDialog gate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.edit_pass)).setText("wrong");
        // A wrong password finishes the screen.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isFinishing());

        history = open(1, false);
        gate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.edit_pass)).setText("secret");
        // The stored password keeps the screen open.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.isFinishing());
    }
}
