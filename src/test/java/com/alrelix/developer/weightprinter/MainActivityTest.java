package com.alrelix.developer.weightprinter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.alrelix.developer.weightprinter.storage.AppConstants;
import com.alrelix.developer.weightprinter.storage.DatabaseCopier;
import com.alrelix.developer.weightprinter.storage.LogDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs; Robolectric's Bluetooth shadows play the scale and the printer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SCALE = "00:11:22:33:44:55";
    static final String PRINTER = "66:77:88:99:AA:BB";

    @Before
    public void notFirstRun() {
        MainActivity.bluetoothService = null;
        App.preferences.edit().putBoolean("app_installed_First_time_TAG", false).commit();
        shadowOf(device(SCALE)).setName("Scale");
        shadowOf(device(PRINTER)).setName("Printer");
    }

    static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    // ShadowBluetoothDevice hands every device the same socket: the one the app connected.
    static BluetoothSocket socket() throws IOException {
        return device(SCALE).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    static String sent() throws IOException {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    // Lets the service's threads work and the main looper run what they post.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity startWith(int connectionType, String scale, String printer) throws InterruptedException {
        App.appSettings.setConnectionType(connectionType);
        App.appSettings.setWeighingScaleAddress(scale);
        App.appSettings.setPrinterAddress(printer);
        MainActivity activity = start();
        waitFor(() -> (scale.isEmpty() || MainActivity.bluetoothService.isConnected(0))
                && (printer.isEmpty() || MainActivity.bluetoothService.isConnected(1)));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsDefaultsAndOpensHelpOnFirstRunOnly() {
        App.preferences.edit().remove("app_installed_First_time_TAG").commit();
        MainActivity first = start();
        assertEquals("Weight Printer", text(first, R.id.title_left_text));
        assertEquals("Goldfield Tech", text(first, R.id.tv_title));
        assertEquals("kg", text(first, R.id.tv_unit));
        assertEquals("not connected", text(first, R.id.title_right_text));
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void scaleReadingIsCleanedAndShown() throws Exception {
        MainActivity activity = startWith(1, SCALE, "");
        shadowOf(socket()).getInputStreamFeeder().write("ST,GS, +012.345kg\r\n".getBytes());
        waitFor(() -> text(activity, R.id.tv_weight).equals("12.345"));
    }

    @Test
    public void screenOpenedAfterADestroyedOneGetsTheReadings() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity activity = startWith(1, SCALE, "");
        shadowOf(socket()).getInputStreamFeeder().write("ST,GS, +012.345kg\r\n".getBytes());
        waitFor(() -> text(activity, R.id.tv_weight).equals("12.345"));
    }

    @Test
    public void failedDatabaseCopyLeavesNoPartialFile() {
        InputStream failsAfter2000Bytes = new InputStream() {
            int read;
            public int read() throws IOException {
                if (read++ < 2000) return 0;
                throw new IOException("read failed");
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(IOException.class, () -> new DatabaseCopier(context, failsAfter2000Bytes).copyDatabase());
        assertFalse(context.getDatabasePath("WeightPrinter.db").exists());
    }

    @Test
    public void scaleKeysGoToTheConnectedScale() throws Exception {
        MainActivity activity = startWith(1, SCALE, "");
        activity.findViewById(R.id.btn_tare).performClick();
        activity.findViewById(R.id.btn_mode).performClick();
        activity.findViewById(R.id.btn_m).performClick();
        activity.findViewById(R.id.btn_mr).performClick();
        assertEquals("TM+R", sent());
    }

    @Test
    public void scaleKeyWithoutScaleSaysNotConnected() {
        start().findViewById(R.id.btn_tare).performClick();
        assertEquals("not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveStoresGuestRecordUntilTheGuestLimit() {
        MainActivity activity = start();
        LogDbHelper db = new LogDbHelper(activity);
        activity.findViewById(R.id.btn_save).performClick();
        List<WeightRecord> records = db.getRecordsBetween("0", "9");
        assertEquals(1, records.size());
        WeightRecord record = records.get(0);
        assertEquals("Guest", record.getUserId());
        assertEquals("000.000", record.getData());
        assertEquals("kg", record.getUnit());
        assertEquals(1, record.getUnitId());
        assertTrue(record.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        for (int i = 1; i < 30; i++) {
            db.insertRecord(record);
        }
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(30, db.countGuestUsers());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Guest users can keep up to 30"));

        // A registered user has no limit.
        App.appSettings.setLoginStatus(true);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(31, db.getRecordsBetween("0", "9").size());
    }

    @Test
    public void printSendsTheBillAsManyTimesAsTheCopiesSetting() throws Exception {
        App.preferences.edit().putInt(AppConstants.defaultPrintCount, 2).commit();
        MainActivity activity = startWith(2, "", PRINTER);
        activity.findViewById(R.id.btn_print).performClick();
        idleFor(200);
        String bill = sent();
        assertEquals(2, bill.split("BILL NO").length - 1);
        assertTrue(bill.startsWith("\u001b@\u001ba\u0001\u001b!\u0008ACME SCALES\r\n\u001b!\u0000SAMPLE TOWN\r\n"));
        assertTrue(bill.matches("(?s).* BILL NO : 1 {20}\r\n.*"));
        assertTrue(bill.contains(" WEIGHT  : 000.000 kg"));
        assertTrue(bill.matches("(?s).* DATE    : \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d.*"));
        assertTrue(bill.contains("\u001ba\u0001THANKS VISIT AGAIN\r\n"));
        assertEquals(1, new LogDbHelper(activity).countGuestUsers());
    }

    @Test
    public void printWithoutPrinterSavesAndAlerts() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_print).performClick();
        assertEquals("Printer is not connected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, new LogDbHelper(activity).countGuestUsers());
    }

    @Test
    public void colourPickedIsSavedAndApplied() {
        MainActivity activity = start();
        activity.onMenuItemClick(new RoboMenuItem(R.id.change_color));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_blue).performClick();
        assertFalse(((android.widget.RadioButton) dialog.findViewById(R.id.rb_red)).isChecked());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(2, App.preferences.getInt(AppConstants.defaultColor, 1));
        int blue = activity.getResources().getColor(R.color.blue);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.tv_weight)).getCurrentTextColor());
        assertEquals(blue, ((TextView) start().findViewById(R.id.tv_unit)).getCurrentTextColor());
    }

    @Test
    public void printerOnlyTypeConnectsThePrinterAndNotTheScale() throws Exception {
        App.appSettings.setWeighingScaleAddress(SCALE);
        App.appSettings.setConnectionType(2);
        App.appSettings.setPrinterAddress(PRINTER);
        MainActivity activity = start();
        waitFor(() -> MainActivity.bluetoothService.isConnected(1));
        assertFalse(MainActivity.bluetoothService.isConnected(0));
        assertEquals("connected to Printer", text(activity, R.id.title_right_text));
    }

    @Test
    public void bothTypeConnectsTheScaleAndThePrinterFollows() throws Exception {
        MainActivity activity = startWith(0, SCALE, PRINTER);
        assertEquals("connected to Scale,Printer", text(activity, R.id.title_right_text));
    }

    @Test
    public void failedConnectLeavesStatusNotConnectedAndReconnectRetries() throws Exception {
        // A closed socket refuses to connect.
        socket().close();
        MainActivity activity = start();
        App.appSettings.setConnectionType(2);
        App.appSettings.setPrinterAddress(PRINTER);
        activity.onMenuItemClick(new RoboMenuItem(R.id.reconnect));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> MainActivity.bluetoothService.getState() == 1);
        assertFalse(MainActivity.bluetoothService.isConnected(1));
        assertEquals("not connected", text(activity, R.id.title_right_text));
    }

    @Test
    public void tapOnStatusPicksADeviceAndConnectsItAsTheScale() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.title_right_text).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, SCALE));
        waitFor(() -> MainActivity.bluetoothService.isConnected(0));
        assertEquals("Scale", MainActivity.bluetoothService.getConnectedDevices()[0]);
    }

    @Test
    public void exitAsksThenStopsTheServiceAndTurnsBluetoothOff() throws Exception {
        MainActivity activity = startWith(1, SCALE, "");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        assertNull(MainActivity.bluetoothService);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity activity = start();
        int[] items = {R.id.help, R.id.action_settings, R.id.report, R.id.contact_us};
        Class<?>[] screens = {HelpActivity.class, SettingsActivity.class, Reports_Activity.class, ContactUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(activity.onMenuItemClick(new RoboMenuItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
