/*
 * Handles SMS_RECEIVED broadcasts. onReceive rebuilds the whole message from its PDUs and opens
 * SqliteQueries. It then finds the first stored device whose phone1 or phone2 matches the sender
 * and inserts a message row for it with the current time. notifyMessage then posts a notification
 * whose tap opens SmsHistory for that device. Messages from unknown numbers are dropped without
 * being stored, and the database connection is opened and closed within each broadcast.
 */
package net.talvivik.gps_manager.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.Devices;

/**
 * Background listener of incoming SMS: a reply from a stored device's number is kept as a message
 * of that device and notified; it opens the device's SMS history. MainActivity subclasses it for
 * its foreground dialogs.
 */
public class SmsFilter extends BroadcastReceiver {

    /**
     * Action of the platform's incoming-SMS broadcast. ConnectionService registers this receiver
     * for it, and onReceive ignores any other action.
     */
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * A single fixed id, so each new notification replaces the previous one, even when it is for
     * another device.
     */
    private static final int NOTIFICATION_ID = 108108;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!ACTION.equals(intent.getAction()) || bundle == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        String phoneNumber = null;
        // A long SMS arrives as several PDUs. Their bodies are joined in order, and the sender is
        // read once, from the first PDU.
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
            if (phoneNumber == null) {
                phoneNumber = smsMessage.getOriginatingAddress().trim();
            }
            sb.append(smsMessage.getMessageBody());
        }
        String text = sb.toString();
        SqliteQueries con = new SqliteQueries(context);
        con.open();
        for (Devices dev : con.getDevices()) {
            // Both numbers are trimmed before comparing. The loop stops at the first match, so a
            // number shared by two devices is stored only for the device that getDevices lists
            // first.
            if (phoneNumber.equals(dev.getPhone1().trim()) || phoneNumber.equals(dev.getPhone2().trim())) {
                // Local time as yyyy-MM-dd HH:mm:ss text; it becomes the created_at of the stored
                // message.
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                con.insertMessage(dev.getId(), text, phoneNumber, now);
                notifyMessage(context, dev, text);
                break;
            }
        }
        con.close();
    }

    private void notifyMessage(Context context, Devices dev, String text) {
        Intent history = new Intent(context, SmsHistory.class);
        history.putExtra("device_id", dev.getId());
        // Needed because the activity is started from a receiver's context rather than from an
        // activity.
        history.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the device id as the request code gives each device its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, dev.getId(), history, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(dev.getName())
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
