/*
 * Checks SqliteQueries directly against the test database: how messages are grouped by day and
 * read back per device, that a device update with empty position fields keeps the stored position,
 * and that the master password must be inserted once before an update takes effect.
 */
package net.talvivik.gps_manager.database;

import java.util.Arrays;

import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.talvivik.gps_manager.Fixtures.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SqliteQueriesTest {

    @Test
    public void messagesAreGroupedByDayNewestFirstAndReadByDayRange() {
        SqliteQueries con = db();
        // The first two messages are one second apart across midnight, so each lands on its own
        // day; device 2's message never shows up for device 1.
        con.insertMessage(1, "late", PHONE1, "2026-12-14 23:59:59");
        con.insertMessage(1, "early", PHONE1, "2026-12-15 00:00:00");
        con.insertMessage(1, "noon", PHONE1, "2026-12-15 12:00:00");
        con.insertMessage(2, "other device", PHONE2, "2026-12-16 08:00:00");
        // Distinct days come back as yyyy-MM-dd text, newest first.
        assertEquals(Arrays.asList("2026-12-15", "2026-12-14"), con.getAllPositionDates(1));
        assertEquals(2, con.getMessagesByDate("2026-12-15", 1).size());
        Message late = con.getMessagesByDate("2026-12-14", 1).get(0);
        assertEquals("late", late.getMsg());
        assertEquals("23:59:59", late.getHour());
        // getMessageHour returns the same time part, looked up by message id.
        assertEquals("23:59:59", con.getMessageHour(late.getId()));
        con.close();
    }

    @Test
    public void updatingADeviceWithEmptyPositionKeepsTheStoredOne() {
        Devices car = device("Car", 1, "1234", PHONE1, "");
        SqliteQueries con = db();
        con.updateDevice(car.getId(), 1, "Car", "1234", PHONE1, "", "-25.3", "-57.6", "40", "T:15/03/07", "");
        // Empty position strings leave the stored position untouched, while the name and both
        // phones are replaced.
        con.updateDevice(car.getId(), 3, "Truck", "9876", PHONE2, PHONE1, "", "", "", "", "");
        car = con.getDevicesById(car.getId());
        con.close();
        assertEquals("Truck", car.getName());
        assertEquals(PHONE1, car.getPhone2());
        assertEquals("-25.3", car.getLat());
        assertEquals("-57.6", car.getLon());
        assertEquals("40", car.getSpeed());
        assertEquals("T:15/03/07", car.getPosition_at());
        assertEquals("2026-12-01 10:00:00", car.getCreated_at());
    }

    @Test
    public void theMasterPasswordIsInsertedOnceThenUpdated() {
        SqliteQueries con = db();
        // An update made before any insert stores nothing, so getMasterPass still reads as empty.
        con.updateMasterPass("early");
        assertEquals("", con.getMasterPass());
        con.insertMasterPass("first");
        // After the insert, an update replaces the single stored password.
        con.updateMasterPass("second");
        assertEquals("second", con.getMasterPass());
        con.close();
    }
}
