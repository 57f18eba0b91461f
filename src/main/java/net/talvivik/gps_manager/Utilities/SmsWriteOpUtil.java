/*
 * Deletes rows from the platform SMS content provider whose address equals a given number.
 */
package net.talvivik.gps_manager.Utilities;

import android.content.Context;
import android.net.Uri;

/** Writes to the phone's SMS store. */
public class SmsWriteOpUtil {

	// Deletes the messages of a box ("sent" or "inbox") whose address is the number.
	public static void deleteSMS(Context context, String number, String box) {
		// The number is bound as a selection argument, so it must match the stored address text
		// exactly, including any leading plus.
		context.getContentResolver().delete(Uri.parse("content://sms/" + box), "address = ?", new String[]{number});
	}
}
