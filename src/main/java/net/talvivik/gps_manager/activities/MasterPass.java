/*
 * Lets the user create or replace the master password kept through SqliteQueries. onCreate loads
 * the current password once into pass, where an empty string means none is set yet, and labels the
 * save button accordingly. Saving requires two trimmed entries that are non-empty, at least four
 * characters long and equal. It then inserts the first password and opens Setting, or updates an
 * existing one and returns to MainActivity. Cancel and back both return to MainActivity with its
 * static logged_on flag set, and each of these exits finishes this activity.
 */
package net.talvivik.gps_manager.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.database.SqliteQueries;

public class MasterPass extends ActionBarActivity {


    EditText pass1,pass2;
    Button btnguardar,btncancelar;
    /**
     * Decides insert versus update on save; it must be non-null, because it is compared with
     * equals.
     */
    String pass="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_pass);


        pass1 = (EditText)findViewById(R.id.editpassmaster);
        pass2 = (EditText)findViewById(R.id.editpassmaster2);
        btnguardar = (Button)findViewById(R.id.btnguardar);
        btncancelar = (Button)findViewById(R.id.btncancel);

        SqliteQueries sql = new SqliteQueries(getApplicationContext());
        sql.open();
        // Read once at creation, so pass reflects the stored value as of opening this screen.
        pass = sql.getMasterPass();
        sql.close();

        // The existing password is not put back into the fields: a new one is typed twice.
        if(!pass.equals("")){
            btnguardar.setText(getString(R.string.title_update));
        }

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed first, so " abcd " is checked and stored as "abcd".
                String password1 = pass1.getText().toString().trim();
                String password2 = pass2.getText().toString().trim();
                Toast toast1;

                // The checks run in the order empty, length, match, each with its own toast. For
                // example, "abc" and "abc" stop at the length check before they are compared.
                if (!password1.equals("") && !password2.equals("")) {

                    if(password1.length()>=4 && password2.length()>=4)
                    {
                        if (password1.equals(password2)) {

                            SqliteQueries con = new SqliteQueries(getApplicationContext());
                            con.open();

                            if(pass.equals("")) {
                                // First-time setup goes on to Setting rather than back to
                                // MainActivity.
                                con.insertMasterPass(password1);

                                Intent myIntent = new Intent(getApplicationContext(), Setting.class);
                                startActivity(myIntent);

                                toast1 = Toast.makeText(getApplicationContext(),
                                        getString(R.string.title_updated_pass), Toast.LENGTH_SHORT);
                                toast1.show();
                                // finish only schedules the close, so con.close below still runs.
                                finish();
                            }else
                            {
                                con.updateMasterPass(password1);

                                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                // MainActivity's static flag is set before that activity is
                                // started.
                                MainActivity.logged_on = true;
                                startActivity(myIntent);

                                toast1 = Toast.makeText(getApplicationContext(),
                                        getString(R.string.title_updated_pass), Toast.LENGTH_SHORT);
                                toast1.show();
                                finish();
                            }

                            con.close();
                        } else {
                            toast1 = Toast.makeText(getApplicationContext(),
                                    getString(R.string.title_pass_not_matching), Toast.LENGTH_SHORT);
                            toast1.show();
                        }
                    }else
                    {
                        toast1 = Toast.makeText(getApplicationContext(),
                                getString(R.string.title_min4), Toast.LENGTH_SHORT);
                        toast1.show();
                    }

                } else {
                    toast1 = Toast.makeText(getApplicationContext(),
                            getString(R.string.title_insert_data), Toast.LENGTH_SHORT);
                    toast1.show();
                }
            }
        });

        btncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                MainActivity.logged_on = true;
                startActivity(myIntent);
                finish();
            }
        });

    }

    /**
     * No menu is inflated, so the action bar shows no items, and onOptionsItemSelected reports
     * every item as handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * super is not called; instead this opens MainActivity explicitly and finishes.
     */
    @Override
    public void onBackPressed() {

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
