/*
 * Fills two lists in the same loop from the adapter's bonded devices: the display rows and the
 * bare addresses. A row's position is therefore also its address's index. With no adapter, the
 * list is empty. The back button and the back key both leave with the slide animation and set no
 * result.
 */
package com.alrelix.developer.weightprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices, name and address; a tap returns RESULT_OK with the tapped
 * device's address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Same order as the rows shown, so index i is the address of row i.
     */
    private final ArrayList<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        findViewById(R.id.imgbtn_back).setOnClickListener(this);

        ArrayList<String> rows = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                rows.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }
        ListView deviceList = (ListView) findViewById(R.id.lv_devices);
        deviceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        deviceList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The list view's position indexes addresses directly because both lists were filled
        // together.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // No result was set, so the caller gets RESULT_CANCELED.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
