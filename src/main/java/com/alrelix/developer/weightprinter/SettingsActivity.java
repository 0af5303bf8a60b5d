/*
 * Reads every setting into the views and fields once, in onCreate. Device picks are held in four
 * fields until Save. Two request codes route DeviceListActivity's answer to the scale or the
 * printer. Save writes through App.appSettings and App.preferences and then leaves the way back
 * does, while back alone discards all changes.
 */
package com.alrelix.developer.weightprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alrelix.developer.weightprinter.storage.AppConstants;

/**
 * Shows the saved settings, or the defaults their readers use, and saves them on Save: the
 * connection type, the scale and the printer (picked from DeviceListActivity), the title, the
 * unit, the bill's header, sub-header and footer, the number of copies and the print divider.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    // Connection types 0 scale and printer, 1 scale only, 2 printer only, in this order.
    private static final int[] CONNECTION_TYPES = {R.id.rb_scale_printer, R.id.rb_scale_only, R.id.rb_printer_only};

    private RadioGroup connectionTypeGroup;
    private Button scaleButton, printerButton;
    private EditText titleEdit, headerEdit, subHeaderEdit, footerEdit, copiesEdit, dividerEdit;
    private Spinner unitSpinner;
    /**
     * Held only here until save(); leaving by back does not store a new pick.
     */
    private String scaleName, scaleAddress, printerName, printerAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        connectionTypeGroup = (RadioGroup) findViewById(R.id.rg_connection_type);
        scaleButton = (Button) findViewById(R.id.btn_scale);
        printerButton = (Button) findViewById(R.id.btn_printer);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        unitSpinner = (Spinner) findViewById(R.id.sp_unit);
        headerEdit = (EditText) findViewById(R.id.edt_header);
        subHeaderEdit = (EditText) findViewById(R.id.edt_sub_header);
        footerEdit = (EditText) findViewById(R.id.edt_footer);
        copiesEdit = (EditText) findViewById(R.id.edt_copies);
        dividerEdit = (EditText) findViewById(R.id.edt_divider);
        findViewById(R.id.imgbtn_back).setOnClickListener(this);
        scaleButton.setOnClickListener(this);
        printerButton.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // The stored type is used as an index into CONNECTION_TYPES, so it must be 0, 1 or 2.
        connectionTypeGroup.check(CONNECTION_TYPES[App.appSettings.getConnectionType()]);
        scaleName = App.appSettings.getWeighingScaleName();
        scaleAddress = App.appSettings.getWeighingScaleAddress();
        printerName = App.appSettings.getPrinterName();
        printerAddress = App.appSettings.getPrinterAddress();
        showDevices();
        titleEdit.setText(App.preferences.getString(AppConstants.appTitle, getString(R.string.Goldfield_tech)));
        // The default spinner position 1 matches the default unit id that save() would store.
        unitSpinner.setSelection(App.preferences.getInt(AppConstants.defaultUnitId, 1));
        headerEdit.setText(App.preferences.getString(AppConstants.defaultHeader, "ACME SCALES"));
        subHeaderEdit.setText(App.preferences.getString(AppConstants.defaultSubHeader, "SAMPLE TOWN"));
        footerEdit.setText(App.preferences.getString(AppConstants.defaultFooter, "THANKS VISIT AGAIN"));
        // Stored as an int and shown as text. save() parses it back.
        copiesEdit.setText(String.valueOf(App.preferences.getInt(AppConstants.defaultPrintCount, 1)));
        dividerEdit.setText(App.appSettings.getPrintDivider());
    }

    // Each device button shows the device picked, or asks for one.
    private void showDevices() {
        // An empty address means no device was picked, and the name is then not shown.
        scaleButton.setText(scaleAddress.equals("") ? getString(R.string.select_scale) : scaleName + " " + scaleAddress);
        printerButton.setText(printerAddress.equals("") ? getString(R.string.select_printer) : printerName + " " + printerAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_scale:
                // Request 1 picks the scale and request 2 the printer.
                startActivityForResult(new Intent(this, DeviceListActivity.class), 1);
                break;
            case R.id.btn_printer:
                startActivityForResult(new Intent(this, DeviceListActivity.class), 2);
                break;
            case R.id.btn_save:
                save();
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, such as backing out of the list, keeps the current device.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // The list returns only an address, so the name is looked up from the adapter by that
        // address.
        String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName();
        if (requestCode == 1) {
            scaleName = name;
            scaleAddress = address;
        } else if (requestCode == 2) {
            printerName = name;
            printerAddress = address;
        }
        showDevices();
    }

    private void save() {
        // Finds the index of the checked button. If no button is checked, the stored type is left
        // unchanged.
        for (int i = 0; i < CONNECTION_TYPES.length; i++) {
            if (CONNECTION_TYPES[i] == connectionTypeGroup.getCheckedRadioButtonId()) {
                App.appSettings.setConnectionType(i);
            }
        }
        App.appSettings.setWeighingScaleName(scaleName);
        App.appSettings.setWeighingScaleAddress(scaleAddress);
        App.appSettings.setPrinterName(printerName);
        App.appSettings.setPrinterAddress(printerAddress);
        App.appSettings.setPrintDivider(dividerEdit.getText().toString());

        // The unit is stored twice: as the spinner position and as the text at that index of
        // R.array.units. For example, position 1 saves id 1 and units[1], so the spinner must list
        // that array in the same order.
        int unitId = unitSpinner.getSelectedItemPosition();
        String copies = copiesEdit.getText().toString();
        App.preferences.edit()
                .putString(AppConstants.appTitle, titleEdit.getText().toString())
                .putInt(AppConstants.defaultUnitId, unitId)
                .putString(AppConstants.defaultUnit, getResources().getStringArray(R.array.units)[unitId])
                .putString(AppConstants.defaultHeader, headerEdit.getText().toString())
                .putString(AppConstants.defaultSubHeader, subHeaderEdit.getText().toString())
                .putString(AppConstants.defaultFooter, footerEdit.getText().toString())
                .putInt(AppConstants.defaultPrintCount, copies.equals("") ? 1 : Integer.parseInt(copies))
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Runs for both the back button and the back key, so leaving always slides out to the
        // right.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
