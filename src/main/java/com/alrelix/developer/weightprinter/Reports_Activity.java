/*
 * Shows weight records stored in a local database for a chosen date range, with their count and
 * summed weight. It lets the user print them over Bluetooth, export them to a PDF file or delete
 * them behind a password. onCreate opens the database helper and calls initViews, which sets both
 * dates to today and clicks the search button itself, so the list is filled on first display. Each
 * search replaces the records list, hands it to the adapter and recomputes the totals. Printing,
 * PDF export and deletion all read that same list and the total text views, so their output
 * follows the latest search or deletion.
 */
package com.alrelix.developer.weightprinter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.init.SdkInitializer;
import com.alrelix.developer.weightprinter.adapter.RecordAdapter;
import com.alrelix.developer.weightprinter.listener.ItemClickListener;
import com.alrelix.developer.weightprinter.printer.PrinterCommands;
import com.alrelix.developer.weightprinter.storage.AppConstants;
import com.alrelix.developer.weightprinter.storage.CommonUtils;
import com.alrelix.developer.weightprinter.storage.LogDbHelper;
import com.alrelix.developer.weightprinter.storage.Logger;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as click listener for its own views and as item listener for the record list, so every tap
 * handled here goes through onClick or onItemClick.
 */
public class Reports_Activity extends Activity implements View.OnClickListener, ItemClickListener {
    private RecyclerView recyclerView;
    private RecordAdapter adapter;

    private Button searchButton, printButton, pdfButton;

    private ImageButton backButton;
    private TextView titleRightText;
    private TextView fromDateView, toDateView;
    private DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * Day-month-year pattern shared by the date fields and both pickers; the search reads the
     * field text back in this pattern.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set by initViews and the pickers alongside the text views; the search reads the text views,
     * which hold the same values.
     */
    private String fromDate, toDate;

    /**
     * Current search result, shared by the adapter, totals, printing, PDF export and deletion; a
     * search swaps in a new list, so the adapter is given it through setRecords each time.
     */
    private ArrayList<WeightRecord> records = new ArrayList<>();

    private LogDbHelper db;

    /**
     * Written only by updateTotals; totalWeight ends in the default unit chosen in preferences.
     */
    private int logCount = 0;
    private double totalWeight = 0;
    private TextView totalRecordView, totalWeightView;

    private void initViews() {
        try {
            titleRightText = (TextView) findViewById(R.id.title_right_text);
            titleRightText.setOnClickListener(this);
            backButton = (ImageButton) findViewById(R.id.imgbtn_back);
            backButton.setOnClickListener(this);

            fromDateView = (TextView) findViewById(R.id.edt_from);
            // With no input type the fields take no typed text, and a tap opens the matching date
            // picker through onClick.
            fromDateView.setInputType(InputType.TYPE_NULL);
            toDateView = (TextView) findViewById(R.id.edt_to);
            toDateView.setInputType(InputType.TYPE_NULL);
            fromDateView.setOnClickListener(this);
            toDateView.setOnClickListener(this);

            totalRecordView = (TextView) findViewById(R.id.tv_total_record);
            totalWeightView = (TextView) findViewById(R.id.tv_total_weight);

            searchButton = (Button) findViewById(R.id.btn_search);
            printButton = (Button) findViewById(R.id.btn_print);
            pdfButton = (Button) findViewById(R.id.btn_pdf);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            // The adapter starts with the same list object; later searches pass their new list
            // through setRecords.
            if (adapter == null) {
                adapter = new RecordAdapter(this, records, this);
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar newCalendar = Calendar.getInstance();

            // Both ends start at today, so the first search shows only today's records.
            fromDate = dateFormat.format(newCalendar.getTime());
            fromDateView.setText(fromDate);

            toDate = dateFormat.format(newCalendar.getTime());
            toDateView.setText(toDate);

            fromDatePicker = new DatePickerDialog(Reports_Activity.this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar's month field, so it passes straight
                    // through; the time of day kept from getInstance is dropped by the date-only
                    // format.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDate = dateFormat.format(newDate.getTime());
                    fromDateView.setText(fromDate);
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // Neither picker allows a date later than now.
            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            toDatePicker = new DatePickerDialog(Reports_Activity.this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDate = dateFormat.format(newDate.getTime());
                    toDateView.setText(toDate);
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            // Runs the first search; it must stay last, since it reads the date fields, the
            // adapter and db set up before it.
            searchButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current records and totals into a PDF in the app storage directory under the
     * given name, then shows its full path in a toast. Checked exceptions named in the signature
     * are caught inside, so callers see a failure only as the toast.
     */
    private void createPdf(String fileName) throws FileNotFoundException, DocumentException {
        File file = null;
        FileOutputStream fOut = null;
        try {
            file = new File(CommonUtils.getAppStorageDir(), fileName);
            fOut = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, fOut);

            document.open();

            Font titleFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 28, BaseColor.BLACK);
            Paragraph reportHeader = new Paragraph("Report", titleFont);
            reportHeader.setAlignment(Element.ALIGN_CENTER);
            document.add(reportHeader);

            document.add(new Paragraph(" "));

            // Four columns, one per header cell; cells fill rows left to right, so each record
            // must add exactly four cells to keep the rows aligned.
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            PdfPCell cell;
            // First Row
            cell = table.getDefaultCell();
            // The default cell acts as a template for cells added afterwards, so these settings
            // give the header cells a full box and wider padding, while the settings changed below
            // apply only to record rows.
            cell.setBorder(PdfPCell.BOX);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10);
            Font headerCellFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD, GrayColor.BLACK);
            table.addCell(new Phrase("Serial No.", headerCellFont));
            table.addCell(new Phrase("Date", headerCellFont));
            table.addCell(new Phrase("Time", headerCellFont));
            table.addCell(new Phrase("Weight", headerCellFont));

            // Remaining Rows
            cell = table.getDefaultCell();
            // Record rows get only a bottom border and tighter padding.
            cell.setBorder(PdfPCell.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);
            for (int i = 0; i < records.size(); i++) {
                WeightRecord record = records.get(i);

                table.addCell("" + record.getSerialNumber());
                // The stored text is "yyyy-MM-dd HH:mm:ss". It is reformatted and split on the
                // space into date and time, so "2024-03-05 14:07:09" gives "05-03-2024" and
                // "14:07:09". A result without a space makes dateTime[1] throw, and the outer
                // catch removes the partial file and says the PDF was not created.
                String[] dateTime = CommonUtils.reformatDate(record.getDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss").split(" ");

                table.addCell(dateTime[0]);
                table.addCell(dateTime[1]);
                // Weight text and unit are joined as stored, so an empty unit leaves a trailing
                // space.
                table.addCell(record.getData() + " " + record.getUnit());
            }
            document.add(table);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // A second table shows the two totals side by side, taken from the on-screen text
            // views so the PDF matches what the screen shows.
            table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            // First Row
            cell = table.getDefaultCell();
            cell.setBorder(PdfPCell.BOX);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10);
            table.addCell(new Phrase(getString(R.string.total_record_col)+" "+totalRecordView.getText(), headerCellFont));
            table.addCell(new Phrase(getString(R.string.total_weight_col)+" "+totalWeightView.getText().toString(), headerCellFont));

            document.add(table);

            // Closing the document finishes the PDF; the path toast is shown only once this
            // succeeds.
            document.close();

            CommonUtils.showToast(Reports_Activity.this, "" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed export closes and removes its partial file, and tells the user.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                file.delete();
            }
            CommonUtils.showToast(Reports_Activity.this, "PDF not created.");
        }
    }

    /**
     * Sends text to the Bluetooth device at the given position as bytes in the platform default
     * charset; empty text is skipped, and a disconnected device gives a toast reading the raw text
     * not_connected instead.
     */
    private void sendMessage(String message, int devicePosition) {
        try {
            if (MainActivity.bluetoothService.isConnected(devicePosition)) {
                Log.e("", "devicePosition : " + devicePosition);
                Log.e("sendMessage", "message : " + message);
                if (message.length() > 0) {
                    byte[] send = message.getBytes();
                    MainActivity.bluetoothService.write(send, devicePosition);
                }
            } else {
                Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same connection check as sendMessage but for raw printer command bytes; a null array is
     * skipped.
     */
    private void sendCommand(byte[] bytes, int devicePosition) {
        try {
            if (MainActivity.bluetoothService.isConnected(devicePosition)) {
                Logger.logDebugTagged("", "devicePosition : " + devicePosition);
                Logger.logDebugTagged("sendCommand", "bytes : " + bytes);
                if (bytes != null) {
                    MainActivity.bluetoothService.write(bytes, devicePosition);
                }
            } else {
                Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the report on device position 1, the same device the print button checks, and does
     * nothing when it is not connected; each send below checks the connection again.
     */
    private void printReport() {
        try {
            int devicePosition = 1;
            if (MainActivity.bluetoothService.isConnected(devicePosition)) {
                String divider = App.appSettings.getPrintDivider();
                String line = "";
                // The divider is repeated 32 times to make one rule line; the row format below
                // also spans 32 characters, 5 plus 14 plus 11 plus two spaces, so rows and rules
                // line up.
                int available = 32;
                for (int i = 0; i < available; i++) {
                    line += divider;
                }
                // The alignment set before the title is changed again before the rows, so only the
                // title and first rule use it.
                sendCommand(PrinterCommands.reset(), devicePosition);
                sendCommand(PrinterCommands.setAlignment(1), devicePosition);
                sendMessage(getString(R.string.report) + "\r\n", devicePosition);
                sendMessage(line + "\r\n", devicePosition);
                sendCommand(PrinterCommands.setAlignment(0), devicePosition);

                for (WeightRecord record : records) {
                    // The date is shortened to 14 characters, so 2024-03-05 14:07:09 becomes
                    // 05-03-24 14:07, which exactly fills the %14s column.
                    String dateTime = CommonUtils.reformatDate(record.getDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yy HH:mm");
                    // The serial is left-justified in 5 places and the weight right-justified in
                    // 11; longer values are not cut and push the row past 32 characters. The unit
                    // is appended with a space only when it is not empty.
                    sendMessage(String.format("%-5d %14s %11s", record.getSerialNumber(), dateTime, CommonUtils.formatDecimalString(3, 3, record.getData()) + (record.getUnit().equals("") ? "" : " " + record.getUnit())) + "\r\n", devicePosition);
                }
                sendMessage(line + "\r\n", devicePosition);
                sendMessage(getString(R.string.total_record_col)+" " + totalRecordView.getText() + "\r\n", devicePosition);
                sendMessage(getString(R.string.total_weight_col)+" " + totalWeightView.getText().toString() + "\r\n", devicePosition);
                // Extra line feeds after the totals.
                sendMessage("\n\r\n", devicePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the records and sums their weights into the default unit from preferences, then shows
     * both. Records go into three sums by unit id: 1 into a kilogram sum, 0 into a gram sum, and
     * any other id straight into totalWeight.
     */
    private void updateTotals() {
        try {
            logCount = records.size();
            totalWeight = 0;
            double totalWeightKg = 0;
            double totalWeightG = 0;
            for (WeightRecord record : records) {
                if (record.getUnitId() == 1) {
                    // Data that does not parse as a number throws here, and the catch leaves the
                    // previous totals on screen.
                    totalWeightKg += Double.parseDouble(record.getData());
                } else if (record.getUnitId() == 0) {
                    totalWeightG += Double.parseDouble(record.getData());
                } else {
                    totalWeight += Double.parseDouble(record.getData());
                }
            }
            // unit id 0 sums in grams, any other unit in kilograms
            if (App.preferences.getInt(AppConstants.defaultUnitId, 1) == 1) {
                totalWeight += totalWeightKg;
                totalWeight += (totalWeightG / 1000.0);
            } else if (App.preferences.getInt(AppConstants.defaultUnitId, 1) == 0) {
                totalWeight = (totalWeight * 1000);

                totalWeight += totalWeightKg * 1000;
                totalWeight += totalWeightG;
            } else {
                totalWeight += totalWeightKg;
                totalWeight += (totalWeightG / 1000.0);
            }
            totalRecordView.setText("" + logCount);
            // The unit label comes from preferences, falling back to the entry at index 1 of the
            // units array, the same number as the unit id fallback.
            totalWeightView.setText(CommonUtils.formatDecimal(3, 3, totalWeight) + " " + App.preferences.getString(AppConstants.defaultUnit, getResources().getStringArray(R.array.units)[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a file name, prefilled with a timestamp such as 20240305_140709.pdf, and on save
     * runs createPdf behind a progress dialog. Back and outside taps do not close the dialog; only
     * its two buttons do.
     */
    public void showPdfNameDialog(final Activity activity) {
        try {
            final Dialog pdfNameDialog = new Dialog(activity);
            pdfNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pdfNameDialog.setContentView(R.layout.dialog_pdf_name);
            pdfNameDialog.setCancelable(false);

            Window window = pdfNameDialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();
            DisplayMetrics metrics = CommonUtils.getDisplayMetrics(activity);
            int width = (int) (metrics.widthPixels * 0.90); //set width to 90% of the screen width
            wlp.width = width;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button cancelButton = (Button) pdfNameDialog.findViewById(R.id.btn_cancel);
            Button saveButton = (Button) pdfNameDialog.findViewById(R.id.btn_save);
            final EditText pdfNameEdit = (EditText) pdfNameDialog.findViewById(R.id.edt_pdf_name);

            Date utilDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = sdf.format(utilDate);
            pdfNameEdit.setText(fileName+".pdf");

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final String fileName = pdfNameEdit.getText().toString();
                        if (fileName.equals("")) {
                            Toast.makeText(activity, "Please enter PDF Name.", Toast.LENGTH_SHORT).show();
                        } else if(!fileName.contains(".pdf") && !fileName.contains(".PDF")) {
                            Toast.makeText(activity, "Please enter valid PDF Name.", Toast.LENGTH_SHORT).show();
                        } else {
                            pdfNameDialog.dismiss();
                            final ProgressDialog dialog = new ProgressDialog(Reports_Activity.this);
                            dialog.setMessage(getString(R.string.please_wait));
                            dialog.setCancelable(false);
                            dialog.show();

                            // The Handler posts to this thread's looper, and the 100 ms delay lets
                            // the progress dialog appear before createPdf occupies this thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        createPdf(fileName);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (DocumentException e) {
                                        e.printStackTrace();
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }, 100);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pdfNameDialog.dismiss();
                }
            });

            pdfNameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the delete password and, when it equals the one stored in preferences or the
     * built-in default when none is stored, deletes records. A position of -1, sent by the title
     * text, deletes everything in the database and list; any other position deletes the record at
     * that list index by its serial number.
     */
    public void showPasswordDialog(final Activity activity, final int position) {
        try {
            final Dialog passwordDialog = new Dialog(activity);
            passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passwordDialog.setContentView(R.layout.dialog_password);
            passwordDialog.setCancelable(false);

            Window window = passwordDialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();
            DisplayMetrics metrics = CommonUtils.getDisplayMetrics(activity);
            int width = (int) (metrics.widthPixels * 0.90); //set width to 90% of the screen width
            wlp.width = width;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button cancelButton = (Button) passwordDialog.findViewById(R.id.btn_cancel);
            Button deleteButton = (Button) passwordDialog.findViewById(R.id.btn_delete);
            final EditText passwordEdit = (EditText) passwordDialog.findViewById(R.id.edt_password);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String password = passwordEdit.getText().toString();
                        if (password.equals("")) {
                            Toast.makeText(activity, "Please enter Password.", Toast.LENGTH_SHORT).show();
                        } else if (!password.equals(App.preferences.getString(AppConstants.deletePassword, "123456"))) {
                            passwordEdit.setText("");
                            Toast.makeText(activity, "Password is wrong.", Toast.LENGTH_SHORT).show();
                        } else {
                            if(position == -1) {
                                db.deleteAll();

                                records.clear();
                            } else {
                                // The serial is read before the list entry is removed; reversing
                                // these two steps would delete a different record from the
                                // database.
                                db.deleteBySerial(records.get(position).getSerialNumber());

                                records.remove(position);
                            }
                            // Totals are recomputed from the reduced list, so the screen and any
                            // later print or PDF match it.
                            adapter.setRecords(records);
                            updateTotals();
                            passwordDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            });

            passwordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on any row opens the delete dialog for that row's position; the object and source
     * arguments are not used.
     */
    @Override
    public void onItemClick(View v, int position, Object object, int from) {
        showPasswordDialog(this, position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The transition is set after super so it applies to this closing activity.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgbtn_back:
                    this.onBackPressed();
                    break;
                case R.id.title_right_text:
                    showPasswordDialog(this, -1);
                    break;
                case R.id.btn_pdf:
                    try {
                        // Export is offered only when the search found records.
                        if(records.size() > 0) {
                            showPdfNameDialog(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_print:
                    // Only connection types 0 and 2 go on to print; other types do nothing here.
                    // An empty printer address or a disconnected device 1 shows an alert instead.
                    if (App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 2) {
                        if (App.appSettings.getPrinterAddress().equals("") ||
                                !MainActivity.bluetoothService.isConnected(1)) {
                            CommonUtils.showAlertDialog(this, getString(R.string.app_name), getString(R.string.printer_not_connected));
                        } else {
                            final ProgressDialog dialog = new ProgressDialog(this);
                            dialog.setMessage(getString(R.string.please_wait));
                            dialog.setCancelable(false);
                            dialog.show();

                            Handler handler = new Handler();
                            // Same delayed post as the PDF export, so the progress dialog shows
                            // before printing occupies this thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    printReport();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }, 100);
                        }
                    }
                    break;
                case R.id.btn_search:
                    // Field text in day-month-year form is turned into the year-first form used
                    // for the query and widened to whole days: 05-03-2024 to 06-03-2024 becomes
                    // 2024-03-05 00:00:00 to 2024-03-06 23:59:59.
                    String fromDate = CommonUtils.reformatDate(fromDateView.getText().toString()+" 00:00:00", "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    String toDate = CommonUtils.reformatDate(toDateView.getText().toString()+" 23:59:59", "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    Logger.logDebug("startDate : " + fromDate);
                    Logger.logDebug("endDate : " + toDate);

                    // The list is replaced, not refilled, so the adapter must be handed the new
                    // reference.
                    records = db.getRecordsBetween(fromDate, toDate);

                    adapter.setRecords(records);
                    updateTotals();
                    break;
                case R.id.edt_from:
                    fromDatePicker.show();
                    break;
                case R.id.edt_to:
                    toDatePicker.show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is set up before the layout. db must exist before initViews, because initViews
        // ends by running a search against it. Any failure here is only printed, which can leave
        // the screen partly set up.
        super.onCreate(savedInstanceState);
        try {
            SdkInitializer.init(getApplication(), AppConstants.fixedKeySuffix);

            setContentView(R.layout.activity_reports);

            db = new LogDbHelper(this);

            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
