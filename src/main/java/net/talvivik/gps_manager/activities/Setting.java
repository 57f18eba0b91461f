/*
 * Edits the stored GPS devices and their types. spcar lists a "new" entry followed by each device
 * name from loadDevicesList. Choosing a device fills the form from deviceObjList and records its
 * id, while choosing the first entry clears the form for a new device. s1 lists the device types
 * read from the database and keeps devicetype_id in step with its selection. Saving prefixes phone
 * numbers with "+", validates the fields, then inserts or updates depending on carListPosition and
 * returns to MainActivity. The options menu's delete item, visible while a device is selected,
 * removes that device after confirmation and reloads the list.
 */
package net.talvivik.gps_manager.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;
import net.talvivik.gps_manager.entities.DeviceType;
import net.talvivik.gps_manager.entities.Devices;

public class Setting extends ActionBarActivity {

    /**
     * Form fields for the vehicle name, the second and first phone numbers, and the device
     * password.
     */
    EditText vehiculo, nro2, nro1, pass;
    Spinner s1,spcar;
    /**
     * types stays an empty array unless device types load.
     */
    String[] types = {}, deviceNames;
    List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
    ArrayList<String> typeList = new ArrayList<String>();
    /**
     * Index 0 is the "new" entry, and each index i from 1 up names deviceObjList.get(i - 1).
     */
    ArrayList<String> deviceList = new ArrayList<String>();
    Button guardar, cancelar;
    List<Devices> deviceObjList = new ArrayList<Devices>();
    TextView prefijo1,prefijo2;
    ArrayAdapter<String> adaptador3;
    String devices_name,devicetype_name;
    /**
     * carListPosition is spcar's last selection, with 0 meaning a new device. devices_id is the
     * selected device's id, used by update and delete. devicetype_id comes from s1 and stays 0
     * until s1 reports a selection.
     */
    int carListPosition,devices_id,devicetype_id;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        vehiculo = (EditText) findViewById(R.id.editvehiculo);
        nro1 = (EditText) findViewById(R.id.editnro1);
        nro2 = (EditText) findViewById(R.id.editnro2);
        guardar = (Button) findViewById(R.id.btnguardar);
        cancelar = (Button) findViewById(R.id.btncancel);
        s1 = (Spinner) findViewById(R.id.sptype);
        pass = (EditText) findViewById(R.id.editpass);
        spcar = (Spinner) findViewById(R.id.spconfig);

        // Must run before the adapter is built, because the adapter takes its entries from
        // deviceList.
        loadDevicesList();

        // deviceNames mirrors deviceList as the spinner's backing array.
        deviceNames = deviceList.toArray(new String[deviceList.size()]);
        // The adapter wraps this array, not deviceList, so later changes to deviceList reach the
        // spinner only when a new adapter is built, as borrarVehiculo does.
        adaptador3 = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, deviceNames);
        adaptador3.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spcar.setAdapter(adaptador3);

        // Position 0 resets the form for a new device; any other position loads the matching
        // device into it.
        spcar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                carListPosition = position;

                if (position != 0) {

                    // Position minus one maps back to deviceObjList: with entries "new", "Car A"
                    // and "Car B", position 2 gives deviceObjList.get(1), which is Car B.
                    final Devices item = deviceObjList.get(position - 1);
                    devices_name = item.getName();
                    devices_id = item.getId();

                    // menu is only assigned when more than the "new" entry existed as the menu was
                    // built. Until then onCreateOptionsMenu sets the delete item from carListPosition.
                    if (menu != null) menu.findItem(R.id.action_delete).setVisible(true);

                    // Every device is visited, but only the one whose id equals devices_id fills
                    // the form.
                    Iterator<Devices> iterator = deviceObjList.iterator();

                    while (iterator.hasNext()) {
                        Devices ObjDevice = iterator.next();

                        String name = ObjDevice.getName();
                        String phone1 = ObjDevice.getPhone1();
                        String phone2 = ObjDevice.getPhone2();
                        String password = ObjDevice.getPassword();
                        int type = ObjDevice.getDevice_type_id();

                        if (ObjDevice.getId() == devices_id) {
                            vehiculo.setText(name);
                            pass.setText(password);
                            nro1.setText(phone1);
                            nro2.setText(phone2);

                            // Type ids 1 to 3 select s1 positions 0 to 2, and any other id selects
                            // 0; type 3, for example, selects position 2. The change reaches s1's
                            // listener, which updates devicetype_id.
                            switch (type) {
                                case 1:
                                    s1.setSelection(0,false);
                                    break;
                                case 2:
                                    s1.setSelection(1,false);
                                    break;
                                case 3:
                                    s1.setSelection(2,false);
                                    break;
                                default:
                                    s1.setSelection(0,false);
                                    break;
                            }
                        }

                        deviceList.add(name);
                        guardar.setText(getString(R.string.title_update));
                    }
                } else {

                    // The form is cleared only when the list holds more than the "new" entry.
                    if(deviceList.size()>1) {

                        if (menu != null) menu.findItem(R.id.action_delete).setVisible(false);
                        vehiculo.setText("");
                        nro1.setText("");
                        nro2.setText("");
                        pass.setText("");
                        guardar.setText(getString(R.string.title_save));
                        s1.setSelection(0,false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // A failure is swallowed, leaving deviceTypes as the empty list it started as.
        try {
            SqliteQueries con = new SqliteQueries(getApplicationContext());
            con.open();
            deviceTypes = con.getDeviceType();
            con.close();

        } catch (Exception e) {
        }

        // If loading the types fails or returns nothing, types stays empty and so does s1.
        if (!deviceTypes.isEmpty()) {
            Iterator<DeviceType> iterator = deviceTypes.iterator();

            while (iterator.hasNext()) {
                DeviceType ObjDeviceType = iterator.next();

                String name = ObjDeviceType.getName();
                typeList.add(name);
            }

            types = typeList.toArray(new String[typeList.size()]);
        }

        // When s1 has no items, its listener has nothing to report, so devicetype_id stays 0 and
        // that value is what a save stores.
        ArrayAdapter<String> adaptador2 = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, types);
        adaptador2.setDropDownViewResource(android.R.layout.simple_list_item_1);
        s1.setAdapter(adaptador2);

        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes into deviceTypes, so s1's items must stay in the same order
                // as deviceTypes.
                DeviceType item = deviceTypes.get(position);
                devicetype_name = item.getName();
                devicetype_id = item.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Phone numbers are trimmed and, if they contain no "+" anywhere, prefixed with
                // one. "12345" becomes "+12345", while "+12345" and "12+3" stay as they are, and
                // an empty second number stays empty.
                String numero1 = nro1.getText().toString().trim();
                String numero2 = nro2.getText().toString().trim();

                // The connection opens before validation, so every branch below closes it.
                SqliteQueries con = new SqliteQueries(getApplicationContext());
                con.open();

                if (!numero1.contains("+") && !numero1.isEmpty()) {
                    numero1 = "+" + numero1;
                }
                if (!numero2.contains("+") && !numero2.isEmpty()) {
                    numero2 = "+" + numero2;
                }

                // Validation reads the raw fields, not numero1 or numero2.
                if (!vehiculo.getText().toString().trim().equals("") &&
                        !pass.getText().toString().trim().equals("") &&
                        !nro1.getText().toString().trim().equals("")) {
                    // pass.length() counts the untrimmed text, so "abc " has length 4 and passes.
                    if (pass.length() >= 4) {

                        // carListPosition 0 inserts a new row; any other position updates the row
                        // with devices_id. The name and password are saved untrimmed; only the
                        // phone numbers are trimmed.
                        if (carListPosition == 0) {
                            con.insertDevice(devicetype_id, vehiculo.getText().toString(), pass.getText().toString(), numero1, numero2,"","","",getDate(),getDate());
                        } else {
                            con.updateDevice(devices_id, devicetype_id, vehiculo.getText().toString(), pass.getText().toString(), numero1, numero2,"","","",getDate(),getDate());
                        }

                        con.close();

                        Toast toast1 = Toast.makeText(getApplicationContext(),
                                getString(R.string.title_data_saved), Toast.LENGTH_SHORT);
                        toast1.show();

                        // Save and cancel both return to MainActivity with its static logged_on
                        // flag set, and both finish this screen.
                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        MainActivity.logged_on = true;
                        startActivity(myIntent);
                        finish();


                    } else {
                        con.close();
                        Toast.makeText(getApplicationContext(), getString(R.string.title_min4),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    con.close();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.title_insert_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                MainActivity.logged_on = true;
                startActivity(myIntent);
                finish();
            }
        });
    }//OnCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With only the "new" entry listed, no menu items are inflated, so there is nothing to
        // delete.
        if(deviceList.size()>1) {
            getMenuInflater().inflate(R.menu.menu_settings, menu);
            // The delete item shows only while an existing device is selected.
            menu.findItem(R.id.action_delete).setVisible(carListPosition != 0);
            this.menu = menu;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_delete:
                borrarVehiculo();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Formats the current local time as year-month-day followed by 24-hour hours, minutes and
     * seconds; this is the string handed to insertDevice and updateDevice.
     */
    public String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by cancelling. On yes it deletes
     * the row with devices_id, reloads deviceList and deviceObjList, builds a new spinner adapter
     * from them and clears the form for a new entry. On no it only closes the dialog.
     */
    public void borrarVehiculo() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.title_delete_car));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.title_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {

                SqliteQueries con = new SqliteQueries(getApplicationContext());
                con.open();
                con.deleteDeviceById(devices_id);
                con.close();

                // The reload and the new adapter are needed because the old adapter still holds
                // the previous name array.
                loadDevicesList();

                deviceNames = deviceList.toArray(new String[deviceList.size()]);
                adaptador3 = new ArrayAdapter<String>(Setting.this, android.R.layout.simple_spinner_item, deviceNames);
                adaptador3.setDropDownViewResource(android.R.layout.simple_list_item_1);
                spcar.setAdapter(adaptador3);

                vehiculo.setText("");
                nro1.setText("");
                nro2.setText("");
                pass.setText("");
                guardar.setText(getString(R.string.title_save));
            }
        });
        dialog.setNegativeButton(getString(R.string.title_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds deviceList from the database: the "new" entry first, then each device name in the
     * order getDevices returns. If opening or querying throws, deviceList has already been cleared
     * but deviceObjList keeps its previous contents, so those names are listed again.
     */
    public void loadDevicesList() {

        try {
            SqliteQueries con = new SqliteQueries(getApplicationContext());
            deviceList.clear();
            con.open();
            deviceObjList = con.getDevices();
            con.close();
        } catch (Exception e) {
        }

        // Added first so that spinner position 0 always means a new device.
        deviceList.add(getString(R.string.title_new___));

        if (!deviceObjList.isEmpty()) {
            Iterator<Devices> iterator = deviceObjList.iterator();
            while (iterator.hasNext()) {
                Devices ObjDevices = iterator.next();

                String name = ObjDevices.getName();
                deviceList.add(name);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called; back opens MainActivity with logged_on set and finishes.
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        MainActivity.logged_on = true;
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
