/*
 * Checks how an incoming SMS is handled once ConnectionService has been created. A reply from a
 * number stored on a device is saved as a message of that device and raises a notification that
 * opens its history. A reply from a number that no device has leaves both the database and the
 * notifications untouched.
 */
package net.talvivik.gps_manager.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Message;
import net.talvivik.gps_manager.service.ConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsFilterTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void whileTheServiceRunsAReplyIsStoredAndNotified() {
        Devices car = device("Car", 1, "1234", PHONE1, PHONE2);
        Robolectric.buildService(ConnectionService.class).create();
        // The reply comes from the car's second phone, so that number is matched too, not only the
        // first.
        receiveSms(PHONE2, "arm ok!");
        SqliteQueries con = db();
        List<String> days = con.getAllPositionDates(car.getId());
        // The single message yields one day, which is then used to read the message back.
        assertEquals(1, days.size());
        List<Message> messages = con.getMessagesByDate(days.get(0), car.getId());
        con.close();
        assertEquals("arm ok!", messages.get(0).getMsg());

        // The notification is looked up by its fixed id; its title is the device name and its text
        // is the message.
        Notification notification = shadowOf(notifications()).getNotification(108108);
        assertEquals("Car", shadowOf(notification).getContentTitle());
        assertEquals("arm ok!", shadowOf(notification).getContentText());
        Intent history = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SmsHistory.class.getName(), history.getComponent().getClassName());
        // Tapping it opens SmsHistory for this device's id.
        assertEquals(car.getId(), history.getIntExtra("device_id", 0));
    }

    @Test
    public void repliesFromOtherNumbersAreLeftAlone() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        Robolectric.buildService(ConnectionService.class).create();
        receiveSms("+595981999999", "arm ok!");
        SqliteQueries con = db();
        assertTrue(con.getAllPositionDates(car.getId()).isEmpty());
        con.close();
        assertEquals(0, shadowOf(notifications()).size());
    }
}
