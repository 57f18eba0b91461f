/*
 * Walks the master password screen through its checks and both of its save paths. save() types
 * into the two fields and clicks save, and masterPass() reads the stored value back through a
 * fresh database connection, so each assertion sees what reached storage. The first screen stores
 * a new password and moves on to Setting. A second screen, opened once a password exists, updates
 * it and moves to MainActivity with logged_on set.
 */
package net.talvivik.gps_manager.activities;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static net.talvivik.gps_manager.Fixtures.db;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MasterPassTest {

    private static void save(MasterPass screen, String pass1, String pass2) {
        ((EditText) screen.findViewById(R.id.editpassmaster)).setText(pass1);
        ((EditText) screen.findViewById(R.id.editpassmaster2)).setText(pass2);
        screen.findViewById(R.id.btnguardar).performClick();
    }

    private static String masterPass() {
        SqliteQueries con = db();
        String pass = con.getMasterPass();
        con.close();
        return pass;
    }

    @Test
    public void theMasterPasswordIsCheckedStoredAndChanged() {
        MasterPass screen = Robolectric.buildActivity(MasterPass.class).setup().get();
        // An empty confirmation field is reported as missing data.
        save(screen, "abcd", "");
        assertEquals(screen.getString(R.string.title_insert_data), ShadowToast.getTextOfLatestToast());
        // Three characters are rejected even when both fields match, so four is the shortest
        // length accepted.
        save(screen, "abc", "abc");
        assertEquals(screen.getString(R.string.title_min4), ShadowToast.getTextOfLatestToast());
        save(screen, "abcd", "abce");
        assertEquals(screen.getString(R.string.title_pass_not_matching), ShadowToast.getTextOfLatestToast());
        // None of the three rejections stored anything or closed the screen.
        assertEquals("", masterPass());
        assertFalse(screen.isFinishing());

        save(screen, "abcd", "abcd");
        assertEquals("abcd", masterPass());
        assertEquals(Setting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With a password already stored, the screen opens with an empty field and its button
        // relabelled as update.
        screen = Robolectric.buildActivity(MasterPass.class).setup().get();
        assertEquals("", ((EditText) screen.findViewById(R.id.editpassmaster)).getText().toString());
        assertEquals(screen.getString(R.string.title_update), ((Button) screen.findViewById(R.id.btnguardar)).getText());
        // Reset first, so the assertion below proves that the update path is what sets it.
        MainActivity.logged_on = false;
        save(screen, "wxyz", "wxyz");
        assertEquals("wxyz", masterPass());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(MainActivity.logged_on);
    }
}
