package com.alrelix.developer.weightprinter;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrelix.developer.weightprinter.storage.AppConstants;
import com.alrelix.developer.weightprinter.storage.CommonUtils;
import com.alrelix.developer.weightprinter.storage.LogDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.alrelix.developer.weightprinter.MainActivityTest.idleFor;
import static com.alrelix.developer.weightprinter.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reports screen's jobs, over records saved as the main screen saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {
    private LogDbHelper db;

    @Before
    public void saveRecords() {
        MainActivity.bluetoothService = null;
        db = new LogDbHelper(RuntimeEnvironment.getApplication());
        save("2024-03-05 09:15:00", "2.000", 1, "kg");
        save("2024-03-05 17:40:30", "500.000", 0, "gm");
        save("2024-03-06 08:00:00", "7.000", 1, "kg");
    }

    private void save(String date, String weight, int unitId, String unit) {
        WeightRecord record = new WeightRecord();
        record.setUserId("Guest");
        record.setDate(date);
        record.setData(weight);
        record.setUnitId(unitId);
        record.setUnit(unit);
        db.insertRecord(record);
    }

    // Opens the screen and searches 5 March 2024.
    private Reports_Activity open() {
        Reports_Activity activity = Robolectric.buildActivity(Reports_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_from)).setText("05-03-2024");
        ((EditText) activity.findViewById(R.id.edt_to)).setText("05-03-2024");
        activity.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(Reports_Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static String rowText(Reports_Activity activity, int row, int id) {
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.findViewById(R.id.btn_delete).performClick();
    }

    @Test
    public void searchListsOneDayWithCountAndTotal() {
        Reports_Activity activity = open();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("2", text(activity, R.id.tv_total_record));
        assertEquals("2.500 kg", text(activity, R.id.tv_total_weight));
        assertEquals("05-03-2024 17:40:30", rowText(activity, 1, R.id.tv_date_time));
        assertEquals("500.000 gm", rowText(activity, 1, R.id.tv_weight));

        App.preferences.edit().putInt(AppConstants.defaultUnitId, 0).putString(AppConstants.defaultUnit, "gm").commit();
        assertEquals("2500.000 gm", text(open(), R.id.tv_total_weight));
    }

    @Test
    public void deleteOneRecordNeedsTheRightPassword() {
        Reports_Activity activity = open();
        list(activity).getChildAt(0).performClick();
        enterPassword("");
        assertEquals("Please enter Password.", ShadowToast.getTextOfLatestToast());
        enterPassword("654321");
        assertEquals("Password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getRecordsBetween("0", "9").size());

        enterPassword("123456");
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("1", text(activity, R.id.tv_total_record));
        assertEquals(2, db.getRecordsBetween("0", "9").size());
        assertEquals(2, db.getRecordsBetween("0", "9").get(0).getSerialNumber());
    }

    @Test
    public void deleteAllEmptiesListAndDatabase() {
        Reports_Activity activity = open();
        assertEquals("Delete All", text(activity, R.id.title_right_text));
        App.preferences.edit().putString(AppConstants.deletePassword, "2468").commit();
        activity.findViewById(R.id.title_right_text).performClick();
        enterPassword("123456");
        assertEquals("Password is wrong.", ShadowToast.getTextOfLatestToast());
        enterPassword("2468");
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(0, db.getRecordsBetween("0", "9").size());
        assertEquals("0.000 kg", text(activity, R.id.tv_total_weight));
    }

    @Test
    public void pdfIsWrittenUnderTheNameGiven() throws Exception {
        Reports_Activity activity = open();
        activity.findViewById(R.id.btn_pdf).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edt_pdf_name);
        assertTrue(name.getText().toString().matches("\\d{8}_\\d{6}\\.pdf"));
        name.setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter PDF Name.", ShadowToast.getTextOfLatestToast());
        name.setText("march");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter valid PDF Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(CommonUtils.getAppStorageDir(), "march").exists());

        name.setText("march.pdf");
        dialog.findViewById(R.id.btn_save).performClick();
        idleFor(200);
        File pdf = new File(CommonUtils.getAppStorageDir(), "march.pdf");
        assertTrue(pdf.getPath().contains("Weight Printer"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void printSendsTheReportToTheConnectedPrinter() throws Exception {
        new MainActivityTest().notFirstRun();
        MainActivityTest.startWith(2, "", MainActivityTest.PRINTER);
        MainActivityTest.sent();
        Reports_Activity activity = open();
        activity.findViewById(R.id.btn_print).performClick();
        idleFor(200);
        String report = MainActivityTest.sent();
        assertTrue(report.startsWith("\u001b@\u001ba\u0001REPORT\r\n--------------------------------\r\n\u001ba\u0000"));
        assertTrue(report.contains("1     05-03-24 09:15    2.000 kg\r\n2     05-03-24 17:40  500.000 gm\r\n"));
        assertTrue(report.endsWith("Total Records : 2\r\nTotal Weight : 2.500 kg\r\n\n\r\n"));
    }

    @Test
    public void printWithoutPrinterAlerts() {
        open().findViewById(R.id.btn_print).performClick();
        assertEquals("Printer is not connected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
