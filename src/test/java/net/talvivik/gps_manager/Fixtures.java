/*
 * Shared helpers for the Robolectric tests. db opens a SqliteQueries on the test application,
 * which the caller must close. device stores trackers and reads them back. receiveSms builds real
 * SMS PDUs and broadcasts them, so every registered SmsFilter has run before the call returns.
 */
package net.talvivik.gps_manager;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Stored devices and incoming SMS broadcasts for the tests. */
public class Fixtures {

    public static final String PHONE1 = "+595981000001";
    public static final String PHONE2 = "+595981000002";

    /**
     * Returned open; each caller closes it.
     */
    public static SqliteQueries db() {
        SqliteQueries con = new SqliteQueries(RuntimeEnvironment.getApplication());
        con.open();
        return con;
    }

    /** Stores a device with the given type, password and numbers; returns it as read back. */
    public static Devices device(String name, int type, String pass, String phone1, String phone2) {
        SqliteQueries con = db();
        // The position fields start empty, as for a device that has not yet sent a reply.
        con.insertDevice(type, name, pass, phone1, phone2, "", "", "", "", "2026-12-01 10:00:00");
        List<Devices> devices = con.getDevices();
        con.close();
        // Relies on getDevices listing the newest device last.
        return devices.get(devices.size() - 1);
    }

    public static Devices device(int id) {
        SqliteQueries con = db();
        Devices device = con.getDevicesById(id);
        con.close();
        return device;
    }

    /** Delivers an SMS from the number, one PDU per part, as the phone broadcasts it. */
    public static void receiveSms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper. Idling it runs the receivers, so their
        // database writes and dialogs exist when the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // An SMS-DELIVER PDU: no SMSC, international sender, UCS-2 text.
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plus sign is dropped, and the length byte below counts these digits, e.g. 12 for the
        // test numbers, not the bytes written.
        String digits = from.replace("+", "");
        out.write(0);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        // An odd digit count is padded with F, and each pair is written with its two digits
        // swapped. So "59" becomes the byte 0x95, and "123" becomes 0x21 then 0xF3.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0);
        out.write(0x08);
        out.writeBytes(new byte[]{0x62, 0x21, 0x51, 0x01, 0, 0, 0});
        // Each character takes two bytes, so the length byte is twice the character count, e.g. 14
        // for "arm ok!".
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }
}
