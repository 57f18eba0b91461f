/*
 * Runs the main screen of an SMS-controlled GPS tracker app. On first run it seeds the device
 * types, their commands and help texts; on every start it lists the registered devices in a
 * spinner and shows a grid of command buttons for the selected device's type. Tapping a button
 * opens a dialog that checks the device password, fills numeric parameters and sends the command
 * by SMS to one of the device's numbers. While the screen is in the foreground, a receiver parses
 * replies from known numbers, stores any coordinates on the device row and offers a map, or shows
 * the text. The spinner listener sets the selection state (item, device_pass, listNumbers) that
 * the grid, dialogs and menu read, so a device must be selected before those paths run.
 */
package net.talvivik.gps_manager.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.Utilities.GPRMCDecoder;
import net.talvivik.gps_manager.Utilities.Position;
import net.talvivik.gps_manager.Utilities.SmsWriteOpUtil;
import net.talvivik.gps_manager.database.MySQLiteHelper;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.DeviceCommand;
import net.talvivik.gps_manager.entities.DeviceType;
import net.talvivik.gps_manager.entities.Devices;
import net.talvivik.gps_manager.entities.Item;
import net.talvivik.gps_manager.service.ConnectionService;

/**
 * The lifecycle splits the work: onCreate seeds, loads and builds the receiver, onResume prompts
 * for the master password, starts the service and registers the receiver, and onPause unregisters
 * it and resets the login flag.
 */
public class MainActivity extends ActionBarActivity {

    EditText V1,V2;
	/**
	 * smsPopup assigns these for the dialog it builds, and that dialog's accept handler reads
	 * them; each handler reads only the field that its own command branch assigned.
	 */
	EditText speed,moveET,tiempo_rastreo;
	/**
	 * Vehicle spinner; its positions match deviceObjList indexes one to one because loadVehicles
	 * builds the names from that list in the same order.
	 */
	Spinner s1;
    /**
     * Currently selected device, null until the spinner reports a selection; loadGrid reads its
     * password and the map menu reads its stored position.
     */
    Devices item;
    /**
     * phone_spinner holds the number last chosen in a dialog's number spinner; device_pass and
     * device_name are copied from item when a device is selected.
     */
    String phone_spinner,device_pass,device_name;
    /**
     * device_id is passed to SmsHistory; device_type_id chooses which stored commands fill the
     * grid.
     */
    int device_id,device_type_id;
    GridView gridView;
    boolean canWriteSMS;
    /**
     * Static, so every instance of this activity shares it; false means the next onResume shows
     * the master-password prompt.
     */
    static boolean logged_on = false;
	/**
	 * The adapter was given gridArray in onCreate, so the list is cleared and refilled in place
	 * and then notifyDataSetChanged redraws the grid.
	 */
	CustomGridViewAdapter customGridAdapter;
	/**
	 * Opened in onCreate during seeding and closed again before onCreate ends; onDestroy closes it
	 * as well.
	 */
	SQLiteDatabase db;
    /**
     * Request code that onActivityResult matches before it reads the login flag.
     */
    private final int requestCode_mapa = 108;
    ArrayList<Item> gridArray = new ArrayList<Item>();
    /**
     * Chooses a UI language from the default locale's country code, not its language code. "es"
     * and "br" pass through, while "us" and every other country become "en"; for example, country
     * "MX" ends as "en". A new Locale built from that code replaces the configuration of the
     * context's resources.
     */
    public static void checkLocale(Context ctx) {
        String languageToLoad = Locale.getDefault().getCountry().toLowerCase();

        if (!(languageToLoad.equals("es") || languageToLoad.equals("us") || languageToLoad.equals("br")))
            languageToLoad = "en";

        if (languageToLoad.equals("us"))
            languageToLoad = "en";

        if (languageToLoad != null) {
            Locale locale = new Locale(languageToLoad);
            Configuration config = new Configuration();
            config.locale = locale;
            ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());

        }



    }
    /**
     * Spinner labels, rebuilt by loadVehicles from deviceList.
     */
    String[] device;
    /**
     * Shared by every popup method: each call overwrites it with a freshly inflated layout before
     * looking up views in it.
     */
    View promptsView;
    /**
     * Built in onCreate and registered only between onResume and onPause.
     */
    SmsFilter mReceivedSMSReceiver;
    /**
     * Read once in onCreate; an empty list marks a first run that needs seeding.
     */
    List <DeviceType> deviceTypeList = new ArrayList<DeviceType>();
    /**
     * Device names, kept parallel to deviceObjList so spinner positions index both.
     */
    ArrayList<String> deviceList = new ArrayList<String>();
    List<Devices> deviceObjList = new ArrayList<Devices>();
    /**
     * Non-empty phone numbers of the selected device; the dialog spinners use this same list
     * object, so it is cleared and refilled in place.
     */
    List<String> listNumbers = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout and the getString calls below already use the
        // chosen locale.
        checkLocale(getBaseContext());

		setContentView(R.layout.activity_main);
		s1 = (Spinner) findViewById(R.id.spcars);
        //PARA LA PUBLICIDAD
        AdView mAdView = (AdView) findViewById(R.id.adView1);
        // Loads the banner ad into the adView1 view from the layout; no other code in this class
        // depends on it.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Starts the background removal of messages exchanged with device numbers; it runs on its
        // own thread after a short wait.
        deleteJunkMessages();
        MySQLiteHelper dbHelper = new MySQLiteHelper(getApplicationContext());
        // db is null on a fresh instance, so this close only acts if onCreate runs again on the
        // same object.
        if (db != null && db.isOpen()) {
            db.close();
        }
        // Opens the database through the helper before any SqliteQueries call; the handle is
        // closed again right after seeding and export.
        db = dbHelper.getWritableDatabase();

        SqliteQueries con = new SqliteQueries(getApplicationContext());
        con.open();
        deviceTypeList = con.getDeviceType();
        // An empty type table marks the first run: the three device types, their commands and
        // their help rows are inserted only then.
        if (deviceTypeList.isEmpty()) {
            // Command templates use %s, which loadGrid fills with the device password and then
            // "{0}" for a user value; for example, "speed%s %s" with password P becomes "speedP
            // {0}".
            con.insertDeviceType("Coban GPS103AB+", "Coban Modelo GPS103AB+");
            //COBAN DEVICE
            con.insertDeviceCommand(1, getString(R.string.title_active), getString(R.string.desc_activ_alarm), "arm%s", R.drawable.activar_128x128, 1);
            con.insertDeviceCommand(1, getString(R.string.title_deactivate), getString(R.string.desc_deactive_alarm), "disarm%s", R.drawable.desactivar_128x128, 2);
            con.insertDeviceCommand(1, getString(R.string.title_mov_contrl), getString(R.string.desc_activ_mov), "move%s %s", R.drawable.control_mov_128x128, 3);
            con.insertDeviceCommand(1, getString(R.string.title_desac_mov), getString(R.string.desc_deact_mov_alarm), "nomove%s", R.drawable.cancelar_mov_128x128, 4);
            con.insertDeviceCommand(1, getString(R.string.title_speed_control), getString(R.string.desc_speed_control), "speed%s %s", R.drawable.control_vel_128x128, 5);
            con.insertDeviceCommand(1, getString(R.string.title_disab_speed), getString(R.string.desc_deact_mov_alarm), "nospeed%s", R.drawable.cancelar_control_vel_128x128, 6);
            con.insertDeviceCommand(1, getString(R.string.title_stop_engine), getString(R.string.desc_stop_engine), "stop%s", R.drawable.corte_128x128, 7);
            con.insertDeviceCommand(1, getString(R.string.title_des_stop_engine), getString(R.string.desc_enable_engine), "resume%s", R.drawable.desac_corte_128x128, 8);
            con.insertDeviceCommand(1, getString(R.string.title_listen_mode), getString(R.string.desc_listen_mode), "monitor%s", R.drawable.modo_escucha_128x128, 9);
            con.insertDeviceCommand(1, getString(R.string.title_position_mode), getString(R.string.desc_position_mode), "tracker%s", R.drawable.modo_tracker_128x128, 10);
            con.insertDeviceCommand(1, getString(R.string.title_device_status), getString(R.string.desc_device_status), "check%s", R.drawable.check_128x128, 11);
            // Has no %s, so loadGrid leaves it as the literal text that is sent.
            con.insertDeviceCommand(1, getString(R.string.title_helpme), getString(R.string.desc_helpme), "Help me!", R.drawable.cancelar_help_me_128x128, 12);
            //OBDII TRACKER
            con.insertDeviceType("GPS OBDII Tracker", "GPS OBDII Tracker");
            con.insertDeviceCommand(2, getString(R.string.title_get_address), getString(R.string.desc_get_address), "123", R.drawable.modo_tracker_128x128, 1);
            con.insertDeviceCommand(2, getString(R.string.title_url_position), getString(R.string.desc_url_position), "URL#", R.drawable.control_mov_128x128, 2);
            con.insertDeviceCommand(2, getString(R.string.title_parameters), getString(R.string.desc_parameters), "PARAM#", R.drawable.check_128x128, 3);
            //FENIX
            con.insertDeviceType("FENIX", "FENIX");
            // These contain both "+" and ";", so loadGrid adds no password and the device receives
            // them exactly as stored.
            con.insertDeviceCommand(3, getString(R.string.title_get_address), getString(R.string.title_get_address), "+QPS;", R.drawable.modo_tracker_128x128, 0);
            con.insertDeviceCommand(3, getString(R.string.title_stop_engine), getString(R.string.title_stop_engine), "+SOU11;", R.drawable.corte_128x128, 1);
            con.insertDeviceCommand(3, getString(R.string.title_des_stop_engine), getString(R.string.title_des_stop_engine), "+SOU10;", R.drawable.desac_corte_128x128, 2);
            // Help rows are added only in this first-run branch.
            insertCommandHelp();
        }
            // Runs on every start, outside the seeding branch, and copies the database file into
            // the app's files directory.
            exportDB();
        con.close();
        db.close();
        //Carga de los botones de la grilla
        gridView = (GridView) findViewById(R.id.gridView1);
        customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
        gridView.setAdapter(customGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads the clicked Item from the adapter and passes its description and formatted
                // command to smsPopup, which compares that command string to decide the dialog's
                // shape.
                Item item = (Item) gridView.getAdapter().getItem(position);
                customGridAdapter.notifyDataSetChanged();
                smsPopup(item.getDescription(), item.getCommand());
            }
        });
        // Any exception leaves deviceObjList as it was; loadVehicles below reads the device list
        // again and fills the spinner.
        try {
            //Abre la lista de dispositivos
            SqliteQueries con1 = new SqliteQueries(getApplicationContext());
            con1.open();
            deviceObjList = con1.getDevices();
            con1.close();
        } catch (Exception e) {
            //No hay dispositivos registrados
        }
        // With no devices, this starts MasterPass or Setting and calls finish, but onCreate still
        // continues and builds the receiver below.
        loadVehicles();
        /*=============================================================
		 * 
		 * Creacion del receptor de SMS para la ventana principal
		 */
		mReceivedSMSReceiver = new SmsFilter() {
			@Override
			public void onReceive(Context context, Intent intent) {
                String text = "";
                // ACTION is the system SMS_RECEIVED action that the registered filter also uses.
                if (intent.getAction().equals(ACTION)) {       	
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // Each PDU is one segment of a possibly multipart message; the loop joins
                        // the bodies in order and takes the sender from the first segment only.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        if (pdus.length >= 1){
                            StringBuilder sb = new StringBuilder();
                            String phoneNumber = null;
                            for (Object pdu : pdus) {
                                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                                if (phoneNumber == null) {
                                    phoneNumber = smsMessage.getOriginatingAddress().trim();
                                }
                                text = smsMessage.getMessageBody();
                                if (text != null) {
                                    sb.append(text);
                                }
                            }
                            text = sb.toString();

                            //Se cargan los parametros de los dispositivos
                            SqliteQueries con = new SqliteQueries(context);
                            con.open();
                            List<Devices> devices = con.getDevices();
                            for (int j = 0; j < devices.size(); j++) {
                                Devices dev = devices.get(j);
                                // The sender must equal phone1 or phone2 exactly after trimming,
                                // so "+123" and "123" do not match each other.
                                String number1 = dev.getPhone1().trim();
                                String number2 = dev.getPhone2().trim();
                                if (phoneNumber != null && (phoneNumber.equals(number1) || phoneNumber.equals(number2))) {
                                    // Create Pattern object
                                    Pattern p = Pattern.compile("((\\-|\\w)?[0-9]+\\.[0-9]+)|(T:.*$)", Pattern.MULTILINE);
                                    // Create Matcher object
                                    Matcher m = p.matcher(text);
                                    // No match means the reply contains no decimal number and no
                                    // "T:" line, so it goes to the plain-text branch at the
                                    // bottom.
                                    if (m.find()){
                                        String lon = "",lat = "",speed = "",position_at = "";
                                        int i = 1;
                                        Position pos = null;
                                        try {
                                            // The decoder is tried first; if it throws, the error
                                            // is logged and pos stays null, so the regex path
                                            // below runs.
                                            pos = GPRMCDecoder.decode(text);
                                        }
                                        catch (Exception e) {
                                            Log.e("FENIX", e.toString());
                                        }
                                        if (pos != null){
                                            // Decoder values become strings; position_at is the
                                            // device time's toString text.
                                            lat = Double.toString(pos.getLatitude()).replace(',','.');
                                            lon = Double.toString(pos.getLongitude()).replace(',','.');
                                            speed = Double.toString(pos.getSpeed());
                                            position_at = pos.getDeviceTime().toString();
                                        }
                                        else{
                                            // The if above already used the first match, so this
                                            // loop starts at the second: match 2 becomes lon, 3
                                            // speed, 4 position_at and 5 lat, and further matches
                                            // are ignored; with fewer than five matches, lat stays
                                            // empty.
                                            while( m.find() ) {
                                                switch(i){
                                                    case 1:
                                                        lon = m.group(0);
                                                        break;
                                                    case 2:
                                                        speed = m.group(0);
                                                        break;
                                                    case 3:
                                                        position_at = m.group(0);
                                                        break;
                                                    case 4:
                                                        lat = m.group(0);
                                                        break;
                                                }
                                                i++;
                                            }
                                        }
                                        // Either coordinates were found, or the reply carries the
                                        // "lat:long:speed:lac:" marker; for a marker without
                                        // coordinates the user gets the can't-get-location dialog
                                        // instead of the raw text.
                                        if ((!lat.equals("") && !lon.equals("")) || text.toLowerCase().contains("lat:long:speed:lac:")){
                                            if (!lat.equals("") && !lon.equals("")){
                                                // Writes the new position into the device row and
                                                // keeps every other column from dev, then copies it
                                                // onto dev; dev belongs to the list read for this
                                                // broadcast, not to deviceObjList or item.
                                                SqliteQueries sql = new SqliteQueries(getApplicationContext());
                                                sql.open();
                                                sql.updateDevice(dev.getId(), dev.getDevice_type_id(), dev.getName(), dev.getPassword(), dev.getPhone1(), dev.getPhone2(), lat, lon, speed, position_at, dev.getCreated_at());
                                                dev.setLat(lat);
                                                dev.setLon(lon);
                                                dev.setSpeed(speed);
                                                dev.setPosition_at(position_at);
                                                sql.close();
                                                // Schedules removal of the exchanged messages before
                                                // the map dialog appears.
                                                deleteJunkMessages();
                                                createDialogMap(lat,lon,speed,position_at,dev.getName());
                                            }
                                            else
                                            {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(
                                                        MainActivity.this);

                                                alert.setTitle(getString(R.string.title_mensaje));

                                                alert.setMessage(getString(R.string.title_cant_get_location));

                                                alert.setPositiveButton(getString(R.string.title_acept),
                                                        null);

                                                alert.show();
                                            }
                                        }
                                        else //Si la respuesta no contiene las coordenadas buscamos en la segunda plantilla
                                        {
                                            // Second template, for replies that end with a link
                                            // such as "...q=lat,lon": group 2 is the latitude and
                                            // group 4 the longitude; the other alternatives match
                                            // an angle-bracket block or an "Imei:" line, where
                                            // groups 2 and 4 are null.
                                            p = Pattern.compile("(.*q=((\\-|\\w)?[0-9]+\\.[0-9]+),((\\-|\\w)?[0-9]+\\.[0-9]+)$)|(<.*>)|Imei:(.*)",Pattern.MULTILINE);
                                            // Create Matcher object
                                            m = p.matcher(text);
                                            if (m.find()){
                                                lat = m.group(2);
                                                lon = m.group(4);
                                                // The next matches, in order, become speed and
                                                // position_at as whole matched text.
                                                if( m.find() )
                                                    speed = m.group(0);
                                                if( m.find() )
                                                    position_at = m.group(0);
                                                // The null checks cover a first match on the
                                                // angle-bracket or Imei alternative, which leaves
                                                // the coordinate groups null.
                                                if ((lat != null && lon != null && !lat.equals("") && !lon.equals("")) || text.toLowerCase().contains("lat:long:speed:lac:")){
                                                    if (lat != null && lon != null){
                                                        SqliteQueries sql = new SqliteQueries(getApplicationContext());
                                                        sql.open();
                                                        sql.updateDevice(dev.getId(), dev.getDevice_type_id(), dev.getName(), dev.getPassword(), dev.getPhone1(), dev.getPhone2(), lat, lon, speed, position_at, dev.getCreated_at());
                                                        dev.setLat(lat);
                                                        dev.setLon(lon);
                                                        dev.setSpeed(speed);
                                                        dev.setPosition_at(position_at);
                                                        sql.close();
                                                        deleteJunkMessages();
                                                        createDialogMap(lat,lon,speed,position_at,dev.getName());
                                                    }
                                                    else
                                                    {
                                                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                                                MainActivity.this);

                                                        alert.setTitle(getString(R.string.title_mensaje));

                                                        alert.setMessage(getString(R.string.title_cant_get_location));

                                                        alert.setPositiveButton(getString(R.string.title_acept),
                                                                null);

                                                        alert.show();
                                                    }
                                                }
                                                else{
                                                    // The second template matched, but it gave no
                                                    // coordinates and no marker, so the raw reply is
                                                    // shown.
                                                    displayAlert(dev.getName(), text);
                                                }
                                            }
                                            else{
                                                // Neither template applies, so the raw reply is
                                                // shown.
                                                displayAlert(dev.getName(), text);
                                            }
                                        }
                                    }
                                    else{
                                        // The exact replies "+ROU11;" and "+ROU10;" become
                                        // localized power-cut and power-up messages; any other
                                        // text is shown unchanged.
                                        switch (text)
                                        {
                                            case "+ROU11;":
                                                text = getString(R.string.msg_power_cut);
                                                break;
                                            case "+ROU10;":
                                                text = getString(R.string.msg_power_up);
                                                break;
                                        }
                                        displayAlert(dev.getName(), text);
                                    }
                                }
                            }
                            con.close();
                        }
                    }
                }
            }
        };
	}
    /**
     * Looks for the service by comparing its fully qualified class name with every running service
     * that ActivityManager reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Fills the vehicle spinner from the stored devices and wires the selection listener that
     * drives all per-device state; with no devices, it sends the user to set-up screens and
     * finishes.
     */
    private void loadVehicles(){
        SqliteQueries con = new SqliteQueries(getApplicationContext());
        con.open();
        deviceObjList = con.getDevices();
        //Si hay algun vehiculo registrado
        if(!deviceObjList.isEmpty()){
            Iterator<Devices> iterator = deviceObjList.iterator();
            // Cleared before rebuilding, so a second call does not duplicate names.
            deviceList.clear();
            while (iterator.hasNext()) {
                Devices ObjDevice = iterator.next();
                String name = ObjDevice.getName();
                deviceList.add(name);
            }
            device = deviceList.toArray(new String[deviceList.size()]);
            ArrayAdapter<String> adaptador2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, device);
            adaptador2.setDropDownViewResource(android.R.layout.simple_list_item_1);
            s1.setAdapter(adaptador2);
            //Si se registra algun vehiculo ejecutamos el spinner
            s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes deviceObjList directly, which holds because the names
                    // were built from that list in the same order.
                    item = deviceObjList.get(i);
                    device_name = item.getName();
                    device_id = item.getId(); //Obtiene el id del vehiculo seleccionado aca
                    device_type_id = item.getDevice_type_id();
                    device_pass = item.getPassword();
                    // Empty phone strings are skipped, so a device with only phone1 offers a
                    // single number in the dialogs.
                    listNumbers.clear();
                    String phone1 = item.getPhone1();
                    String phone2 = item.getPhone2();
                    if (!phone1.equals(""))
                        listNumbers.add(phone1);
                    if (!phone2.equals(""))
                        listNumbers.add(phone2);
                    // Cleared first because loadGrid only appends; without the clear, the previous
                    // device's buttons would stay in the grid.
                    gridArray.clear();
                    loadGrid(device_type_id);
                    customGridAdapter.notifyDataSetChanged();
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        }
        else
        {
            Toast.makeText(getBaseContext(),
                    getString(R.string.title_add_vehicle), Toast.LENGTH_SHORT)
                    .show();
            // Shows the logo in the empty grid before the activity is replaced.
            gridView.setBackgroundResource(R.drawable.logo);
            gridView.deferNotifyDataSetChanged();
            //Si es la primera vez que ingresa llama a la pantalla de configuracion del pass
            SqliteQueries sql = new SqliteQueries(getApplicationContext());
            sql.open();
            String masterPass = sql.getMasterPass();
            sql.close();
            // An empty stored master password sends the user to MasterPass; otherwise Setting
            // opens to add a vehicle. Both branches finish this activity.
            if (masterPass.equals("")) {
                Intent intent = new Intent(this, MasterPass.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                finish();
            }
        }
        con.close();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		int id = menuitem.getItemId();
        Intent intent;
        // Every branch that opens another screen also calls finish, so returning means starting
        // MainActivity again.
        switch (id) {
		case R.id.action_settings:
			intent = new Intent(this, MasterPass.class);
			startActivity(intent);
			finish();
			break;
            case R.id.action_call:
                // listNumbers fills only after a device with at least one phone is selected, so an
                // empty list means there is nothing to call.
                if (!listNumbers.isEmpty()) {
                    makecall();
                }
                else
                {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.title_add_vehicle), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.action_vehiculo:
                intent = new Intent(this, Setting.class);
                startActivity(intent);
                finish();
                break;
            case R.id.action_sms:
                intent = new Intent(this, SmsHistory.class);
                // Passes the selected device id and a logged_on extra of true.
                intent.putExtra("device_id", device_id);
                intent.putExtra("logged_on", true);
                startActivity(intent);
                finish();
                break;
            case R.id.action_map:
                // This check also guarantees that item is set, because listNumbers is filled only
                // in the selection listener.
                if(!listNumbers.isEmpty()){ //Si hay algun vehiculo registrado
                    intent = new Intent(getApplicationContext(), Mapa.class);
                    intent.putExtra("caller", "main");
                    // Sends the last position stored on the selected device when it was loaded.
                    intent.putExtra("lat", item.getLat());
                    intent.putExtra("lon", item.getLon());
                    intent.putExtra("speed", item.getSpeed());
                    intent.putExtra("position_at", item.getPosition_at());
                    intent.putExtra("device_name", item.getName()+ " ("+getString(R.string.title_last_position)+")");
                    startActivity(intent);
                    finish();
                }
                else{ //Si no hay vehiculos registrados
                    Toast.makeText(getBaseContext(),
                            getString(R.string.title_add_vehicle), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.action_about:
                popupAbout();
                break;
            case R.id.action_help:
                popupHelp();
                break;
        }
		return super.onOptionsItemSelected(menuitem);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        switch(requestCode) {
            // Only requestCode_mapa with RESULT_OK changes logged_on; other codes fall through.
            case (requestCode_mapa):
                if (resultCode == Activity.RESULT_OK) {
                    // These extras come from getIntent(), the intent that started this activity,
                    // not from data.
                    bundle = getIntent().getExtras();
                    // Extract the data...
                    if (bundle != null) {
                        logged_on = bundle.getBoolean("logged_on");
                    }
                }
                break;
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
        // logged_on is set by the app's own screens before they start this one, never by an extra:
        // this activity is exported, so another app could pass one.
        if (!logged_on){
            masterPassPopup();
            logged_on = true;
        }
        // Starts ConnectionService only when it is not already among the running services.
        if (!isMyServiceRunning(ConnectionService.class)){
            Intent serviceIntent = new Intent(getApplicationContext(), ConnectionService.class);
            getApplicationContext().startService(serviceIntent);
        }
		// Registered here and unregistered in onPause, so replies are parsed only while this
		// screen is in the foreground.
		registerReceiver(mReceivedSMSReceiver, filter);

	}

	// Configurar filtro de recepcion de SMS
    final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Field initializer, so the filter exists before onResume first registers the receiver.
	 */
	IntentFilter filter = new IntentFilter(ACTION);

	// Borra en segundo plano los SMS intercambiados con los dispositivos
	private void deleteJunkMessages(){
        // Runs off the UI thread; it waits 1234 ms plus 5 ns, then reads the devices and requests
        // the deletes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1234, 5);
                    // Opens its own SqliteQueries and closes it before the deletes, so no
                    // connection is held during them.
                    SqliteQueries con = new SqliteQueries(getApplicationContext());
                    con.open();
                    List<Devices> devices = con.getDevices();
                    con.close();
                    for (int j = 0; j < devices.size(); j++) {
                        Devices dev = devices.get(j);
                        String number1 = dev.getPhone1();
                        String number2 = dev.getPhone2();
                        // Both numbers of every device, in both the sent and inbox folders, go to
                        // SmsWriteOpUtil.deleteSMS; an empty phone2 is passed as it is.
                        SmsWriteOpUtil.deleteSMS(getApplicationContext(), number1, "sent");
                        SmsWriteOpUtil.deleteSMS(getApplicationContext(), number1, "inbox");
                        SmsWriteOpUtil.deleteSMS(getApplicationContext(), number2, "sent");
                        SmsWriteOpUtil.deleteSMS(getApplicationContext(), number2, "inbox");
                    }

                }
                catch (InterruptedException e){

                }
            }
        });
        thread.start();
    }
    /**
     * Resets logged_on, so coming back to this screen prompts for the master password again.
     */
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceivedSMSReceiver);
        logged_on = false;
    }
	public void onDestroy() {
		super.onDestroy();
        logged_on = false;
		db.close();
	}
    /**
     * Sends one text message and reports the sent and delivered outcomes as toasts, removing the
     * message from the sent folder afterwards.
     */
    private void sendSMS(final String phoneNumber, String message)
    {
        try {
            String SENT = "SMS_SENT";
            String DELIVERED = "SMS_DELIVERED";
            // Both pending intents carry only the action string and request code 0.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                    new Intent(SENT), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                    new Intent(DELIVERED), 0);
            // One-shot receiver for the sent result: it unregisters itself on the first broadcast,
            // shows a toast for the result code and removes the message from the sent folder when
            // sending failed.
            registerReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    unregisterReceiver(this);
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), getString(R.string.title_message_sended),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(getBaseContext(), getString(R.string.title_generic_error),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(getBaseContext(), getString(R.string.title_system_error),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(getBaseContext(), getString(R.string.title_pdu_error),
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(getBaseContext(), getString(R.string.title_cant_send_sms),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    if (getResultCode() != Activity.RESULT_OK) {
                        SmsWriteOpUtil.deleteSMS(arg0, phoneNumber, "sent");
                    }
                }
            }, new IntentFilter(SENT));
            // One-shot receiver for the delivery report: it always removes the message from the
            // sent folder, then shows delivered or not delivered.
            registerReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    unregisterReceiver(this);
                    SmsWriteOpUtil.deleteSMS(arg0, phoneNumber, "sent");
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), R.string.title_message_received,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getBaseContext(), getString(R.string.title_message_not_received),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, new IntentFilter(DELIVERED));
            // Both receivers are registered before sending, so a fast result broadcast cannot
            // arrive first.
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        }
        catch (Exception ex) {
            Toast.makeText(getBaseContext(), getString(R.string.title_generic_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Copies the database file from the fixed path under the data directory into getFilesDir()
     * with the same name, using a channel transfer; an IOException, such as a missing source file,
     * leaves no copy and is ignored.
     */
    private void exportDB() {
        File sd = getFilesDir();
        File data = Environment.getDataDirectory();

        FileChannel source;
        FileChannel destination;
        String currentDBPath = "/data/net.talvivik.gps_manager/databases/gps_manager.db";
        String backupDBPath = "gps_manager.db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // Transfers source.size() bytes starting at position 0 of the source channel.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch (IOException e) {
        }
    }
    /**
     * Builds the confirmation dialog for one grid command. The command string, already formatted
     * by loadGrid, selects the layout: move, speed, autotrack, device-style with "+" and ";", or
     * plain. The accept handler checks the typed password against device_pass, fills "{0}" where
     * needed and sends the result to phone_spinner.
     */
    public void smsPopup(String desc, final String command){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        // Rebuilds the strings loadGrid produces: "speed%s %s" with password P gives "speedP {0}",
        // which equals command_speed and selects the speed dialog.
        final String command_speed = "speed"+ device_pass +" "+"{0}" ;
        final String command_move = "move"+ device_pass +  " " + "{0}";
        final String command_autotrack = "fix{0}***n"+device_pass;
        // The move and speed checks are separate ifs, while the autotrack check starts an if/else
        // chain that still runs for move and speed commands.
        if (command.equals(command_move)) {
            //Configurar el popup y id para alarma de movimiento
            alertDialog.setView(inflater.inflate(R.layout.dialog_move,
                    null));
            promptsView = inflater
                    .inflate(R.layout.dialog_move, null);

            moveET = (EditText) promptsView.findViewById(R.id.editmove);
            moveET.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (command.equals(command_speed)) {
            //Configurar el popup y id para alarma de velocidad
            alertDialog.setView(inflater.inflate(R.layout.dialog_speed,
                    null));
            promptsView = inflater
                    .inflate(R.layout.dialog_speed, null);
            speed = (EditText) promptsView.findViewById(R.id.editspeed);
            speed.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (command.equals(command_autotrack)) {
            //Configurar el popup y id para auto seguimiento
            alertDialog.setView(inflater.inflate(R.layout.dialog_autotracker,
                    null));
            promptsView = inflater
                    .inflate(R.layout.dialog_autotracker, null);
            tiempo_rastreo = (EditText) promptsView.findViewById(R.id.editdist);
            tiempo_rastreo.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if (command.contains("+") && command.contains(";")) {
            if (command.contains("{1}")) {
                alertDialog.setView(inflater.inflate(R.layout.dialog_speed,
                        null));
                promptsView = inflater
                        .inflate(R.layout.dialog_speed, null);
                V1 = (EditText) promptsView.findViewById(R.id.editspeed);
                V1.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else
            {
                alertDialog.setView(inflater.inflate(R.layout.dialog_sms,
                        null));
                promptsView = inflater
                        .inflate(R.layout.dialog_sms, null);
            }
        }
        else if (!command.equals(command_speed) && !command.equals(command_move)) {
            alertDialog.setView(inflater.inflate(R.layout.dialog_sms,
                    null));
            promptsView = inflater
                    .inflate(R.layout.dialog_sms, null);
        }
        // Every dialog layout used here must contain editpopuppass, lbldes and sp_popupnro,
        // because they are looked up on whichever view was inflated.
        final EditText pass = (EditText) promptsView.findViewById(R.id.editpopuppass);
        pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

        TextView description = (TextView) promptsView.findViewById(R.id.lbldes);
        description.setInputType(InputType.TYPE_CLASS_TEXT);
        description.setSingleLine(false);
        description.setText(desc);
        Spinner s1 = (Spinner) promptsView.findViewById(R.id.sp_popupnro);
        try {

            // The adapter shares listNumbers; the spinner's initial selection sets phone_spinner
            // to the first number before accept can be pressed.
            ArrayAdapter<String> adaptador2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listNumbers);
            adaptador2.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
            s1.setAdapter(adaptador2);

            s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    phone_spinner = item.toString();
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
        }

        // Replaces the view set in the branch above; the handlers read the views found in
        // promptsView, so this is the view that must be shown.
        alertDialog.setView(promptsView);
        //Configuracion de los botones aceptar/cancelar
        alertDialog.setPositiveButton(getString(R.string.title_acept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(pass.getText().toString().equals(device_pass)){//Compara el pass del popup con el pass del dialogo
                            // Speed input is padded to three digits, and four or more digits are
                            // refused: "5" becomes "005", "45" becomes "045", "120" stays, "1200"
                            // shows the limit toast; "speedP {0}" with "045" is sent as "speedP
                            // 045".
                            if (command.equals("speed"+ device_pass +" "+"{0}")){
                                String velocidad = speed.getText().toString();
                                if (!velocidad.equals("")) {
                                    if (velocidad.length() == 2) {
                                        velocidad = "0"+velocidad;
                                    }
                                    if (velocidad.length() == 1) {
                                        velocidad = "00"+velocidad;
                                    }
                                    if (velocidad.length() < 4) {
                                        String velcommand = command.replace("{0}", velocidad);
                                        sendSMS(phone_spinner, velcommand);
                                    }
                                    else{
                                        Toast toast1 = Toast.makeText(getApplicationContext(),
                                                getString(R.string.title_time_max),
                                                Toast.LENGTH_SHORT);
                                        toast1.show();
                                    }
                                } else {
                                    Toast toast1 = Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.title_enter_speed), Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            }
                            else if (command.equals(command_autotrack)){
                                String tiempo = tiempo_rastreo.getText().toString();
                                if (!tiempo.equals("")) {
                                    if (tiempo.length() == 2) {
                                        tiempo = "0" + tiempo;
                                    }
                                    if (tiempo.length() == 1) {
                                        tiempo = "00" + tiempo;
                                    }
                                    if (tiempo.length() < 4) {
                                        String autotrackcommand = command.replace("{0}", tiempo + "s");
                                        sendSMS(phone_spinner, autotrackcommand);
                                    }
                                    else{
                                        Toast toast1 = Toast.makeText(getApplicationContext(),
                                                getString(R.string.title_time_max),
                                                Toast.LENGTH_SHORT);
                                        toast1.show();
                                    }
                                } else {
                                    Toast toast1 = Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.title_insert_time), Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            }
                            else if (command.equals("move"+ device_pass +" "+"{0}")) {
                                String move = moveET.getText().toString();
                                if (!move.equals("")) {
                                    if (move.length() == 2) {
                                        move = "0"+move;
                                    }
                                    if (move.length() == 1) {
                                        move = "00"+move;
                                    }
                                    if (move.length() < 4) {
                                        String velcommand = command.replace("{0}", move);
                                        sendSMS(phone_spinner, velcommand);
                                    }
                                    else{
                                        Toast toast1 = Toast.makeText(getApplicationContext(),
                                                getString(R.string.title_move_digits_max),
                                                Toast.LENGTH_SHORT);
                                        toast1.show();
                                    }
                                } else {
                                    Toast toast1 = Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.title_insert_distance), Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            }
                            else if (command.contains("+") && command.contains(";")) {
                                sendSMS(phone_spinner, command);
                            }
                            else
                                sendSMS(phone_spinner, command);
                        }
                        else{
                            Toast toast1 = Toast.makeText(getApplicationContext(),
                                    getString(R.string.title_invalid_pass), Toast.LENGTH_SHORT);
                            toast1.show();
                        }
                    }
                });
        //cancelar el Alert
        alertDialog.setNegativeButton(getString(R.string.title_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        // This later call overrides setCancelable(true) above, so only the two buttons close the
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    /**
     * Appends one Item per command stored for device type id car. Strings with "+" and ";" are
     * formatted without a password. Strings with %s get the selected item's password first and
     * "{0}" second, so "move%s %s" becomes "moveP {0}". String.format ignores unused extra
     * arguments. item must be set, because the %s case reads its password.
     */
    public void loadGrid(int car){
        DeviceCommand command1;
        List<DeviceCommand> commandList;
        SqliteQueries con = new SqliteQueries(getApplicationContext());
        con.open();
        commandList = con.getDeviceCommand(car);
        if(!commandList.isEmpty()){
            Iterator<DeviceCommand> iterator = commandList.iterator();
            while (iterator.hasNext()) {
                command1 = iterator.next();
                String name =command1.getName();
                int button_img = command1.getButton_image();
                String description = command1.getDescription();
                String comm = command1.getCommand();
                if (comm.contains("+") && comm.contains(";")){
                    // With no %s in these strings, formatting leaves them unchanged, for example
                    // "+QPS;".
                    comm = String.format(command1.getCommand(),"{0}","{1}","{2}","{3}");
                }
                else if (comm.contains("%s")){
                    comm = String.format(command1.getCommand(),item.getPassword(),"{0}","{1}","{2}","{3}");
                }
                // Decodes the icon resource again on every call, one bitmap per button.
                Bitmap icon_bitmap = BitmapFactory.decodeResource(getResources(),
                        button_img);
                gridArray.add(new Item(icon_bitmap, name, getResources().getDrawable(R.drawable.grid_background),description,comm));
            }
        }
        con.close();

    }
    /**
     * Cuts the string to at most length characters: ("abcdef", 3) gives "abc", a shorter string
     * comes back unchanged and null comes back as null.
     */
    public String truncate(String value, int length)
    {
        if (value != null && value.length() > length)
            value = value.substring(0, length);
        return value;
    }
    /* ** Funcion para mostrar mensajes de alerta ** */
    private int NOTIFICATION_ID = 108108;
    /**
     * Shows a reply as a dialog titled with the device name. It schedules message clean-up,
     * cancels the notification with NOTIFICATION_ID and uses dialog_sms_received as a custom title
     * whose label gets the name appended.
     */
    private void displayAlert(String title, String text){
        deleteJunkMessages();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_sms_received, null);
        TextView description = (TextView) promptsView.findViewById(R.id.popuptitle);
        description.setInputType(InputType.TYPE_CLASS_TEXT);
        description.setText(description.getText() + title);
        // setCustomTitle below takes the place of this plain title.
        builder.setTitle(title);
        builder.setCustomTitle(promptsView);
        builder.setMessage(text);
        builder.setPositiveButton(getString(R.string.title_acept), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Asks which of the selected device's numbers to call and places the call with ACTION_CALL.
     */
    public void makecall() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        alertDialog.setView(inflater.inflate(R.layout.dialog_call,
                null));
        View promptsView = inflater.inflate(R.layout.dialog_call, null);
        Spinner s1 = (Spinner) promptsView.findViewById(R.id.sp_popucall);
        try {

            ArrayAdapter<String> adaptador2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listNumbers);
            adaptador2.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
            s1.setAdapter(adaptador2);

            s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    phone_spinner = item.toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
        }

        alertDialog.setView(promptsView);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(getString(R.string.title_acept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // Adds a leading "+" when the number has none anywhere, so "34123"
                            // becomes "+34123"; the result is written back to phone_spinner.
                            phone_spinner = (!phone_spinner.contains("+")) ? "+" + phone_spinner : phone_spinner;
                            callIntent.setData(Uri.parse("tel:" +phone_spinner));
                            // Only ActivityNotFoundException is caught here, and it is ignored
                            // silently.
                            startActivity(callIntent);
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.title_calling), Toast.LENGTH_LONG).show();

                        }
                        catch(ActivityNotFoundException ex)
                        {

                        }
                    }
                });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(getString(R.string.title_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Shows the about dialog with a version label, a fixed text and a clickable link label.
     */
    public void popupAbout() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        // Set the message show for the Alert time
        alertDialog.setView(inflater.inflate(R.layout.dialog_about, null));
        promptsView = inflater.inflate(R.layout.dialog_about, null);
        TextView txt_version = (TextView) promptsView.findViewById(R.id.lblversion);
        txt_version.setInputType(InputType.TYPE_CLASS_TEXT);
        // The label is "Ver: 1." followed by getVersionDate, so it changes with the current clock.
        txt_version.setText("Ver: 1." + getVersionDate());
        TextView txt_about = (TextView) promptsView.findViewById(R.id.lbabout);
        txt_about.setInputType(InputType.TYPE_CLASS_TEXT);
        txt_about.setSingleLine(false);
        TextView txt_facebook = (TextView) promptsView.findViewById(R.id.lbabout8);
        txt_about.setText("NorthTrack\n Software development\n");

        // Opens the page through the app with package com.facebook.katana when it is installed,
        // choosing the URI form by comparing its versionCode with 3002850; a missing package falls
        // back to the plain web address.
        txt_facebook.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                String url = "https://www.facebook.com/northtrack";
                try {
                    PackageManager pm = getPackageManager();
                    if (pm.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) { //newer versions of fb app
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else { //older versions of fb app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/northtrack")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); //normal web url
                }
            }
        });


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Cerrar", null);

        // Showing Alert Message
        alertDialog.setView(promptsView);
        alertDialog.show();

    }
    /**
     * Joins the words split on single spaces, each preceded by a space, and starts a new line
     * before words 5, 10, 15 and 20; seven words w0 to w6 give " w0 w1 w2 w3 w4\nw5 w6", and from
     * word 21 on, no more line breaks are added.
     */
    public String formatString(String text){

        String[] textList = text.split(" ");
        String textBuilded = "";

        for (int i =0;i<textList.length;i++) {
            if (i == 5 || i == 10 || i == 15 || i == 20)
                textBuilded += "\n" + textList[i];
            else
                textBuilded += " " + textList[i];
        }
        return textBuilded;
    }
    /**
     * Shows the help layout with its text view made multi-line.
     */
    public void popupHelp() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        // Set the message show for the Alert time
        alertDialog.setView(inflater.inflate(R.layout.dialog_help, null));
        promptsView = inflater.inflate(R.layout.dialog_help, null);
        TextView txt_help = (TextView) promptsView.findViewById(R.id.enviaralarmvel);
        txt_help.setInputType(InputType.TYPE_CLASS_TEXT);
        txt_help.setSingleLine(false);
        // The only button uses the cancel label and just closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.title_cancel), null);
        alertDialog.setView(promptsView);
        alertDialog.show();
    }
    /**
     * Offers a received position: one button opens a maps web link at zoom 18, another opens Mapa
     * with the same values, and the third closes the dialog.
     */
    public void createDialogMap(final String lat, final String lon,final String speed,final String position_at,final String name){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();

        alertDialog.setView(inflater.inflate(R.layout.dialog_map2,
                null));
        promptsView = inflater
                .inflate(R.layout.dialog_map2, null);

        TextView title= (TextView) promptsView.findViewById(R.id.popuptitle);
        Button elegir_app = (Button) promptsView.findViewById(R.id.elegir_app);
        Button ver_map = (Button) promptsView.findViewById(R.id.ver_mapa);
        Button cancel_map = (Button) promptsView.findViewById(R.id.cancel_map);
        title.setText(getString(R.string.title_got_position)+name);
        alertDialog.setView(promptsView);
        // Created and shown before the listeners are attached; the buttons live in the custom
        // view, so each one dismisses the dialog explicitly.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        elegir_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // lat and lon fill "%s,%s" as given, so they need a dot as the decimal
                    // separator, as the receiver's strings have.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.google.com/maps?q=%s,%s&z=18",lat, lon)));
                    startActivity(i);
                    dialog.dismiss();
                }
                catch (Exception e){

                }
            }
        });
        cancel_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ver_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Leaves this screen for Mapa with the reply's position; because of finish,
                    // getting back means starting MainActivity again.
                    Intent intent = new Intent(getApplicationContext(), Mapa.class);
                    intent.putExtra("caller", "main");
                    intent.putExtra("lat", lat);
                    intent.putExtra("lon", lon);
                    intent.putExtra("speed", speed);
                    intent.putExtra("position_at", position_at);
                    intent.putExtra("device_name", name);
                    startActivity(intent);
                    finish();
                }
                catch (Exception e){
                }
            }
        });
    }
    /**
     * Blocks the screen until the master password is entered: a wrong password or cancel finishes
     * the activity, and a correct one cancels the notification with NOTIFICATION_ID.
     */
    public void masterPassPopup(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        alertDialog.setCancelable(true);
        alertDialog.setView(inflater.inflate(R.layout.dialog_pass_master,
                null));
        promptsView = inflater
                .inflate(R.layout.dialog_pass_master, null);

        final EditText pass = (EditText) promptsView.findViewById(R.id.edit_pass);

        // Setting Positive "Yes" Button
        alertDialog.setView(promptsView);
        alertDialog.setPositiveButton(getString(R.string.title_acept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SqliteQueries con = new SqliteQueries(getApplicationContext());
                        con.open();
                        // Reads the stored master password at click time, so a change made on
                        // another screen is picked up.
                        String master_pass = con.getMasterPass();
                        con.close();
                        if (!pass.getText().toString().equals(master_pass)) {

                            Toast toast1 = Toast.makeText(getApplicationContext(),
                                    getString(R.string.title_invalid_pass), Toast.LENGTH_SHORT);
                            toast1.show();
                            finish();
                        }
                        else {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(NOTIFICATION_ID);
                        }
                    }
                });
        // Setting Negative "NO" Button

        alertDialog.setNegativeButton(getString(R.string.title_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        // This later call overrides setCancelable(true) above, so back cannot bypass the prompt.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    /**
     * Formats the current clock, not a build stamp: the month without padding, then a two-digit
     * day, hour and minute, joined by dots.
     */
    public String getVersionDate() {
        SimpleDateFormat sdf = new SimpleDateFormat ( "M.dd.HH.mm");
        return sdf.format(new Date());
    }
    /**
     * Adds help rows for type ids 1 and 2 only; the third seeded type gets none. It is called only
     * from the first-run seeding in onCreate.
     */
    public void insertCommandHelp(){
        SqliteQueries con = new SqliteQueries(getApplicationContext());
        con.open();
        con.insertCommandHelp(1,getString(R.string.help_status_name),getString(R.string.help_status_desc));
        con.insertCommandHelp(1,getString(R.string.help_move_alarm),getString(R.string.help_move_pass));
        con.insertCommandHelp(1, getString(R.string.help_speed_alarm),getString(R.string.help_send_cancel_speed));
        con.insertCommandHelp(1,getString(R.string.help_stop_engine),getString(R.string.help_send_cancel_stop_engine));
        con.insertCommandHelp(1,getString(R.string.help_position_mode),getString(R.string.help_send_tracker_pass));
        con.insertCommandHelp(1,getString(R.string.help_listen_mode),getString(R.string.help_send_monitor_pass));
        con.insertCommandHelp(1,getString(R.string.help_cancel_help),getString(R.string.help_send_help_me));
        con.insertCommandHelp(2,getString(R.string.title_get_address),getString(R.string.help_send123));
        con.insertCommandHelp(2,getString(R.string.title_url_position),getString(R.string.help_send_url));
        con.insertCommandHelp(2,getString(R.string.title_parameters),getString(R.string.help_send_param));
        con.close();
    }
}
