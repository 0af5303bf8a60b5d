/*
 * Robolectric tests for the settings screen, the paired-device picker, the Help and Contact Us
 * screens, and the device-key helpers. Each test first runs MainActivityTest's not-first-run
 * setup. The tests share that class's printer and scale addresses, fake devices, start helpers and
 * captured output. The settings test saves a choice, then opens the main screen to check that the
 * title, unit and printed bill follow it.
 */
package com.alrelix.developer.weightprinter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alrelix.developer.weightprinter.storage.EncodingUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import static com.alrelix.developer.weightprinter.MainActivityTest.PRINTER;
import static com.alrelix.developer.weightprinter.MainActivityTest.SCALE;
import static com.alrelix.developer.weightprinter.MainActivityTest.device;
import static com.alrelix.developer.weightprinter.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the device list, Help, Contact us, and the device key rules.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    @Before
    public void notFirstRun() {
        // Calls MainActivityTest's own @Before step on a new instance, so these screens start from
        // the same stored state as the main-screen tests.
        new MainActivityTest().notFirstRun();
    }

    @Test
    public void settingsSavedAreWhatTheMainScreenShowsAndPrints() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Checks that the header field already holds a value when the screen opens, before any
        // edit.
        assertEquals("ACME SCALES", ((EditText) settings.findViewById(R.id.edt_header)).getText().toString());
        ((EditText) settings.findViewById(R.id.edt_title)).setText("Market Stall");
        ((EditText) settings.findViewById(R.id.edt_header)).setText("FRESH FRUIT");
        ((Spinner) settings.findViewById(R.id.sp_unit)).setSelection(0);
        settings.findViewById(R.id.rb_printer_only).performClick();
        settings.findViewById(R.id.btn_printer).performClick();
        // Robolectric records the picker request instead of launching it; receiveResult then hands
        // back the printer address as if it had been tapped.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals("Printer", App.appSettings.getPrinterName());
        assertEquals(PRINTER, App.appSettings.getPrinterAddress());
        // With the printer-only option clicked above, the saved connection type is 2.
        assertEquals(2, App.appSettings.getConnectionType());

        MainActivity main = MainActivityTest.start();
        // Polls until the connection check passes, so the print click below has an open link to
        // write the bill to.
        MainActivityTest.waitFor(() -> MainActivity.bluetoothService.isConnected(1));
        assertEquals("Market Stall", text(main, R.id.tv_title));
        // Spinner position 0 was chosen above, and the main screen shows it as "gm".
        assertEquals("gm", text(main, R.id.tv_unit));
        main.findViewById(R.id.btn_print).performClick();
        MainActivityTest.idleFor(200);
        String bill = MainActivityTest.sent();
        assertTrue(bill.contains("FRESH FRUIT\r\n"));
        assertTrue(bill.contains(" WEIGHT  : 000.000 gm"));
    }

    @Test
    public void deviceListReturnsTheTappedPairedDevice() {
        // The bonded devices sit in a HashSet, whose order is not fixed, so the test does not
        // assume which device is in row 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device(SCALE), device(PRINTER))));
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        assertEquals(2, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String address = shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        BluetoothDevice tapped = device(address);
        // The test reads the address back from the result and checks the row against it, so it
        // holds in either order; a row is the name, a newline, then the address.
        assertEquals(tapped.getName() + "\n" + address, row);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpAndContactUsShowTheirText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help", text(help, R.id.tv_title));
        assertTrue(text(help, R.id.tv_text).contains("Tare"));
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("Contact Us", text(contact, R.id.tv_title));
        assertEquals(contact.getString(R.string.contact_us_text), text(contact, R.id.tv_text));
    }

    @Test
    public void deviceKeyIsTheIdCutOrPaddedToSixteen() {
        Context context = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so that reading the device id is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("35-2099 0017-3562-9a7b");
        // "35-2099 0017-3562-9a7b" loses its dashes and spaces, leaving 18 characters, which are
        // upper-cased and cut to the first 16.
        assertEquals("352099001735629A", EncodingUtils.getDeviceKey(context));
        shadowOf(telephony).setDeviceId("ab 12-c");
        // "ab 12-c" becomes "AB12C", five characters, which are padded with eleven zeros to reach
        // 16.
        assertEquals("AB12C00000000000", EncodingUtils.getDeviceKey(context));

        // The two 8-character halves trade places: "01234567" and "89ABCDEF" become
        // "89ABCDEF01234567".
        assertEquals("89ABCDEF01234567", EncodingUtils.scrambleKey("0123456789ABCDEF"));
        // The Base64 output ends with a newline.
        assertEquals("V2VpZ2h0\n", EncodingUtils.encodeBase64("Weight"));
    }
}
