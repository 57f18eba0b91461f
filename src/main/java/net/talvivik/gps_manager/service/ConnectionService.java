/*
 * Registers one SmsFilter when the service is created and unregisters it when the service is
 * destroyed, so SMS replies are handled for as long as the service runs.
 */
package net.talvivik.gps_manager.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import net.talvivik.gps_manager.activities.SmsFilter;

/**
 * Keeps an SmsFilter registered while it runs, so the devices' replies are stored and notified
 * while no screen of the app is open.
 */
public class ConnectionService extends Service {

    SmsFilter smsFilter = new SmsFilter();

    @Override
    public void onCreate() {
        super.onCreate();
        // Pairs with the unregisterReceiver call in onDestroy. Unregistering a receiver that was
        // never registered throws, so the two calls must stay matched.
        registerReceiver(smsFilter, new IntentFilter(SmsFilter.ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(smsFilter);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
