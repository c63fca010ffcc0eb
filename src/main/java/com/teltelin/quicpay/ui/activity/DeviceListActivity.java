package com.teltelin.quicpay.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with the device's address under
 * EXTRA_DEVICE_ADDRESS and its name under "deviceInfo".
 */
public class DeviceListActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setResult(RESULT_CANCELED);
        inIt();
    }

    private void inIt() {
        ArrayAdapter<String> pairedDevices = new ArrayAdapter<>(this, R.layout.device_name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                pairedDevices.add(device.getName() + "\n" + device.getAddress());
            }
        }
        TextView title = findViewById(R.id.title_paired_devices);
        title.setText(devices.isEmpty() ? "No devices have been paired" : "Paired Devices");

        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevices);
        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, devices.get(position).getAddress());
                intent.putExtra("deviceInfo", devices.get(position).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void backPress(View view) {
        finish();
    }
}
