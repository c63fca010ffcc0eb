/*
 * Lets the user pick a Bluetooth device for printing and keeps its name and address in the private
 * POS_PREF preferences. On create, saved values are shown. If none are saved, the screen either
 * asks the system to turn Bluetooth on or opens DeviceListActivity, both under request code 1, and
 * the Reset label starts the same flow at any time. onActivityResult passes a picked name and
 * address to printAlert, whose Save button writes them to POS_PREF and updates the two text views.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;

public class BluetoothPairedPref extends AppCompatActivity {
    TextView tvContent, tvDescription;
    SharedPreferences sharedPreferences;
    BluetoothAdapter mBluetoothAdapter;
    String deviceName = "", btmacAddress = "";
    /**
     * Used for both the enable request and the device list. onActivityResult matches it as the
     * literal 1, so the two values must change together.
     */
    private int REQUEST_CONNECT_DEVICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_paired_pref);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        TextView clear=findViewById(R.id.clear);
        clear.setText("Reset");
        TextView txt_heading=findViewById(R.id.txt_heading);
        txt_heading.setText("Bluetooth Setting");

        // mBluetoothAdapter is assigned further down in onCreate, and clicks are handled only
        // after onCreate returns, so the field is set by then.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDefaultAdapter returns null on a device without Bluetooth, so this branch
                // covers hardware that has none.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getApplicationContext(), "Please Enable Bluetooth", Toast.LENGTH_SHORT).show();
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                    } else {
                        Intent in = new Intent(BluetoothPairedPref.this, DeviceListActivity.class);
                        startActivityForResult(in, REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        });

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        sharedPreferences = getSharedPreferences(
                "POS_PREF", Context.MODE_PRIVATE);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        deviceName = sharedPreferences.getString("deviceName", "");
        btmacAddress = sharedPreferences.getString("btmacAddress", "");
        // The picker opens only when both keys are empty. If just one is saved, the else branch
        // shows it beside an empty field.
        if (deviceName.equals("") && btmacAddress.equals("")) {
            if (mBluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "Please Enable Bluetooth", Toast.LENGTH_SHORT).show();
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Same code as the device list, so onActivityResult opens it once Bluetooth
                    // is on.
                    startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                } else {
                    Intent in = new Intent(BluetoothPairedPref.this, DeviceListActivity.class);
                    startActivityForResult(in, REQUEST_CONNECT_DEVICE);
                }
            }
        } else {
            tvContent.setText(deviceName);
            tvDescription.setText(btmacAddress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Any other result, such as refusing to enable Bluetooth or backing out of the
                // list, does nothing and leaves the saved device as it was.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A result with data is read as a pick from the device list, with the name
                        // under deviceInfo and the address under EXTRA_DEVICE_ADDRESS.
                        String pickedName = data.getStringExtra("deviceInfo");
                        String pickedAddress = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        printAlert(pickedName, pickedAddress);
                    } else {
                        // An OK result without data is taken as Bluetooth having been switched on,
                        // so the device list opens next under the same code.
                        Intent in = new Intent(BluetoothPairedPref.this, DeviceListActivity.class);
                        startActivityForResult(in, REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names, so Save stores the picked values while
     * the fields keep what onCreate read. With setCancelable(false) and only a Save button, the
     * dialog closes only by saving.
     */
    public void printAlert(String deviceName, String btmacAddress) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BluetoothPairedPref.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Bluetooth Print Setting");
        alertDialog.setMessage("Save device in future for print ");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the same file name and keys that onCreate reads, so the next visit shows
                // this device instead of opening the picker.
                SharedPreferences.Editor editor = getSharedPreferences("POS_PREF", MODE_PRIVATE).edit();
                editor.putString("deviceName", deviceName);
                editor.putString("btmacAddress", btmacAddress);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();
                tvContent.setText(deviceName);
                tvDescription.setText(btmacAddress);
            }
        });
        alertDialog.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button closes the screen, the same as backPress.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void backPress(View view){
        finish();
    }
}
