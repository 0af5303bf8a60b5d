/*
 * Runs the main screen of a Bluetooth weighing app. It shows weight readings that arrive from a
 * scale, sends scale key commands, saves each reading to a local database and prints a receipt on
 * a second Bluetooth device. One static BluetoothService carries both links, with device position
 * 0 used for the scale and 1 for the printer. That service reports back through the handler field,
 * whose messages drive the title status text and the weight display. onResume builds and starts
 * the service when needed and queues connections to the addresses in App.appSettings, and once one
 * device connects the handler queues the other; saveRecord stores the time that printBill later
 * prints, so a print always follows a save.
 */
package com.alrelix.developer.weightprinter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.init.SdkInitializer;
import com.alrelix.developer.weightprinter.printer.PrinterCommands;
import com.alrelix.developer.weightprinter.storage.AppConstants;
import com.alrelix.developer.weightprinter.storage.CommonUtils;
import com.alrelix.developer.weightprinter.storage.LogDbHelper;
import com.alrelix.developer.weightprinter.storage.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is the click listener for every button, radio button and title view it wires up,
 * and the popup menu listener, so onClick and onMenuItemClick dispatch by comparing the source
 * view or the menu item id.
 */
@SuppressLint({"HardwareIds", "NewApi", "InflateParams"})
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private TextView titleLeftText, titleRightText, weightText, unitText, titleText;
    private ImageButton btnMore;
    // Comma-joined names of the connected devices, rebuilt by updateConnectionStatus and read by
    // the handler's connected case and its toast; it is null until that method first runs.
    private String connectedDevices = null;
    // Created together with the service in setupBluetoothService and only ever emptied after a
    // write, so sendBytes and sendText expect it to exist once the service does.
    private StringBuffer commandBuffer;
    private BluetoothAdapter bluetoothAdapter = null;
    // Static, so the one service and its scale and printer links outlive this instance and are
    // visible to other screens; onBackPressed and onDestroy stop it and set it back to null.
    public static BluetoothService bluetoothService = null;
    private Button btnTare, btnMode, btnAdd, btnRecall, btnSave, btnPrint;
    private RadioButton rbRed, rbBlue, rbGreen, rbYellow, rbWhite;
    // Measured width of the tare button after the first layout pass; onConfigurationChanged uses
    // it as both width and height of the four scale key buttons, and it stays 0 until that pass
    // runs.
    int buttonWidth = 0;
    private LogDbHelper billDatabase;
    // Format of the date string stored with each record; printBill formats the same instant
    // separately as dd-MM-yyyy and HH:mm:ss.
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Instant of the latest saveRecord call; printBill reads it, so a receipt shows when its
    // record was saved rather than when it was printed.
    private Date date;

    // Builds the database helper and the views, then looks for a Bluetooth adapter and finishes
    // the screen after a toast if the device has none. The Bluetooth service itself is not built
    // here but in onResume or onActivityResult.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK initializer is given the application and a key constant and runs before the
        // framework's own onCreate.
        SdkInitializer.init(getApplication(),
                AppConstants.fixedKeySuffix);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            billDatabase = new LogDbHelper(this);
            initViews();

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens a colour picker that cannot be dismissed by back or outside taps and is sized to 90%
    // of the screen width. It pre-checks the saved colour code, and OK applies and saves the
    // choice, while Cancel leaves both the text colours and the saved code unchanged.
    @SuppressLint("InflateParams")
    public void showColorDialog(Activity context) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_colors);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenWidth = (int) (CommonUtils.getDisplayMetrics(context).widthPixels * 0.90);
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

            // The five radio fields are reassigned each time the dialog opens, so the comparisons
            // in onClick refer to the buttons of the latest dialog.
            rbRed = (RadioButton) dialog.findViewById(R.id.rb_red);
            rbBlue = (RadioButton) dialog.findViewById(R.id.rb_blue);
            rbGreen = (RadioButton) dialog.findViewById(R.id.rb_green);
            rbYellow = (RadioButton) dialog.findViewById(R.id.rb_yellow);
            rbWhite = (RadioButton) dialog.findViewById(R.id.rb_white);

            rbRed.setOnClickListener(this);
            rbBlue.setOnClickListener(this);
            rbGreen.setOnClickListener(this);
            rbYellow.setOnClickListener(this);
            rbWhite.setOnClickListener(this);


            // Codes 1 to 5 map to red, blue, green, yellow and white, the same order
            // applyTextColor uses; with no saved value code 1 checks red, and any other code
            // leaves all five unchecked.
            switch (App.preferences.getInt(AppConstants.defaultColor, 1)) {
                case 1:
                    rbRed.setChecked(true);
                    break;
                case 2:
                    rbBlue.setChecked(true);
                    break;
                case 3:
                    rbGreen.setChecked(true);
                    break;
                case 4:
                    rbYellow.setChecked(true);
                    break;
                case 5:
                    rbWhite.setChecked(true);
                    break;
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays 0 if no button is checked; 0 is then saved, and applyTextColor matches
                    // no case for it, so no colour is set on the next start.
                    int SelectedColor = 0;
                    if (rbRed.isChecked()) {
                        weightText.setTextColor(getResources().getColor(R.color.red));
                        unitText.setTextColor(getResources().getColor(R.color.red));
                        SelectedColor = 1;
                    } else if (rbBlue.isChecked()) {
                        weightText.setTextColor(getResources().getColor(R.color.blue));
                        unitText.setTextColor(getResources().getColor(R.color.blue));
                        SelectedColor = 2;
                    } else if (rbGreen.isChecked()) {
                        weightText.setTextColor(getResources().getColor(R.color.green));
                        unitText.setTextColor(getResources().getColor(R.color.green));
                        SelectedColor = 3;
                    } else if (rbYellow.isChecked()) {
                        weightText.setTextColor(getResources().getColor(R.color.yellow));
                        unitText.setTextColor(getResources().getColor(R.color.yellow));
                        SelectedColor = 4;
                    } else if (rbWhite.isChecked()) {
                        weightText.setTextColor(getResources().getColor(R.color.white));
                        unitText.setTextColor(getResources().getColor(R.color.white));
                        SelectedColor = 5;
                    }

                    // commit() writes the preference before returning, so the next initViews reads
                    // the new code.
                    App.preferences.edit().putInt(AppConstants.defaultColor, SelectedColor).commit();
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up the screen's views and routes their clicks to this activity's onClick. It must run
    // after setContentView, because every lookup searches the activity layout.
    @SuppressWarnings("deprecation")
    public void initViews() {
        try {
            titleLeftText = (TextView) findViewById(R.id.title_left_text);
            titleLeftText.setText(R.string.app_name);
            titleRightText = (TextView) findViewById(R.id.title_right_text);
            titleRightText.setOnClickListener(this);

            btnMore = (ImageButton) findViewById(R.id.imgbtn_more);
            btnMore.setOnClickListener(this);

            weightText = (TextView) findViewById(R.id.tv_weight);
            unitText = (TextView) findViewById(R.id.tv_unit);
            titleText = (TextView) findViewById(R.id.tv_title);

            btnTare = (Button) findViewById(R.id.btn_tare);
            btnMode = (Button) findViewById(R.id.btn_mode);
            btnAdd = (Button) findViewById(R.id.btn_m);
            btnRecall = (Button) findViewById(R.id.btn_mr);

            btnSave = (Button) findViewById(R.id.btn_save);
            btnPrint = (Button) findViewById(R.id.btn_print);

            btnTare.setOnClickListener(this);
            btnMode.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
            btnRecall.setOnClickListener(this);

            btnSave.setOnClickListener(this);
            btnPrint.setOnClickListener(this);

            // The tare button has no width until it is laid out, so its width is read in a
            // one-shot global layout listener that removes itself on its first call.
            ViewTreeObserver vto = btnTare.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = btnTare.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    buttonWidth = btnTare.getMeasuredWidth();
                }
            });

            // Restores the saved colour code, falling back to red (1) when none is saved.
            applyTextColor(App.preferences.getInt(AppConstants.defaultColor, 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The four open methods each start one screen with the same slide-in-from-right transition;
    // openHelp is also called from onResume on the first run.
    public void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void openReports() {
        Intent intent = new Intent(this, Reports_Activity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void openContactUs() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    // Request 2 is the device picker started from onRequestPermissionsResult, and the address it
    // returns is connected at position 0, the scale slot. Request 3 builds the Bluetooth service
    // on success and finishes the screen on any other result.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logErrorTagged("Weight Printer", "onActivityResult " + resultCode);
        try {
            switch (requestCode) {
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        connectToDevice(address, 0);
                    }
                    break;
                case 3:
                    if (resultCode == Activity.RESULT_OK) {
                        setupBluetoothService();
                    } else {
                        Logger.logErrorTagged("Weight Printer", "BT not enabled");
                        Toast.makeText(this, "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit goes through a yes/no dialog; No does nothing, and Yes sends the user to the home
        // screen, tears down Bluetooth and finishes.
        CommonUtils.showConfirmDialog(this, getString(R.string.exit), getString(R.string.exit_confirmation), getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    // Stopping and clearing the static service here means the next onResume, on
                    // any instance, builds a fresh one.
                    if (bluetoothService != null) {
                        bluetoothService.stop();
                        bluetoothService = null;
                    }
                    if (MainActivity.this.bluetoothAdapter != null) {
                        // disable() turns off the whole Bluetooth radio, not just this app's
                        // links, and onResume turns it back on next time.
                        MainActivity.this.bluetoothAdapter.disable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.this.finish();
            }
        }, getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        try {
            // The four scale keys send the single characters T, M, + and R as text to position 0,
            // the scale link; with no scale connected, sendText shows a toast instead.
            if (v == btnTare) {

                sendText("T", 0);

            } else if (v == btnMode) {

                sendText("M", 0);

            } else if (v == btnAdd) {

                sendText("+", 0);

            } else if (v == btnRecall) {

                sendText("R", 0);

            } else if (v == btnSave) {

                // A user who is not logged in may save or print only while the database holds
                // fewer than 30 guest rows, so at 30 rows both buttons show the limit alert and
                // nothing is stored. For a logged-in user the count is never evaluated.
                if (!App.appSettings.isLoggedIn() && billDatabase.countGuestUsers() >= 30) {
                    CommonUtils.showAlertDialog(this, getString(R.string.app_name), getString(R.string.max_print_limit));
                } else {
                    saveRecord(false);
                }

            } else if (v == btnPrint) {

                if (!App.appSettings.isLoggedIn() && billDatabase.countGuestUsers() >= 30) {
                    CommonUtils.showAlertDialog(this, getString(R.string.app_name), getString(R.string.max_print_limit));
                } else {
                    saveRecord(true);
                }

            } else if (v == rbRed) {

                // Each colour click unchecks the other four, so at most one is checked when OK
                // reads them; clicking a button that is already checked keeps it checked.
                if (rbRed.isChecked()) {
                    rbBlue.setChecked(false);
                    rbGreen.setChecked(false);
                    rbYellow.setChecked(false);
                    rbWhite.setChecked(false);
                }

            } else if (v == rbBlue) {

                if (rbBlue.isChecked()) {
                    rbRed.setChecked(false);
                    rbGreen.setChecked(false);
                    rbYellow.setChecked(false);
                    rbWhite.setChecked(false);
                }

            } else if (v == rbGreen) {

                if (rbGreen.isChecked()) {
                    rbRed.setChecked(false);
                    rbBlue.setChecked(false);
                    rbYellow.setChecked(false);
                    rbWhite.setChecked(false);
                }

            } else if (v == rbYellow) {

                if (rbYellow.isChecked()) {
                    rbRed.setChecked(false);
                    rbBlue.setChecked(false);
                    rbGreen.setChecked(false);
                    rbWhite.setChecked(false);
                }

            } else if (v == rbWhite) {

                if (rbWhite.isChecked()) {
                    rbRed.setChecked(false);
                    rbBlue.setChecked(false);
                    rbGreen.setChecked(false);
                    rbYellow.setChecked(false);
                }

            } else if (v == btnMore) {

                showPopup(v);
            } else if (v == titleRightText) {

                // Permission request 1 leads to the device picker.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stores the current display as a new database row and, when toPrint is set, prints it. It
    // sets the shared date field first, which printBill depends on.
    private void saveRecord(boolean toPrint) {
        try {
            date = new Date();
            String dateStr = dateFormat.format(date);

            WeightRecord record = new WeightRecord();
            // The user id is the literal "Registered" or "Guest" rather than an account value, and
            // guest rows are what countGuestUsers counts against the limit.
            record.setUserId(App.appSettings.isLoggedIn() ? "Registered" : "Guest");
            record.setData(weightText.getText().toString());
            record.setDate(dateStr);

            // The unit id defaults to 1 and the unit name to the second entry of the units array;
            // the weight is stored as the label's text exactly as shown, not as a parsed number.
            record.setUnitId(App.preferences.getInt(AppConstants.defaultUnitId, 1));
            record.setUnit(App.preferences.getString(AppConstants.defaultUnit, getResources().getStringArray(R.array.units)[1]));

            long id = billDatabase.insertRecord(record);
            // Only an id above -1 shows the success toast, and the print step below runs whatever
            // the insert returned.
            if (id > -1) {
                CommonUtils.showToastDelayed(this, "Record added Successfully.", 1000);
            }

            Logger.logDebugTagged("STATE_CONNECTED", " id: " + id + ", " + weightText.getText().toString() + ", " + date);

            // Printing needs connection type 0 or 2, the two types under which onResume also links
            // the printer, plus a saved printer address and a live link at position 1; otherwise a
            // not-connected alert is shown.
            if (toPrint && (App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 2)) {
                if (!App.appSettings.getPrinterAddress().equals("") && bluetoothService.isConnected(1)) {
                    // The copy count defaults to 1, and a saved count of 0 prints nothing but
                    // still shows and then dismisses the progress dialog.
                    int copies = App.preferences.getInt(AppConstants.defaultPrintCount, 1);
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The handler runs on the main thread, so the 100 ms delay lets the progress
                    // dialog be drawn before the print loop occupies that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each copy is a full printBill call, so 3 copies give three separate
                            // receipts; the weight on them is read from the label when this
                            // runnable runs.
                            for (int i = 0; i < copies; i++) {
                                printBill((int) id);
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 100);
                } else {
                    CommonUtils.showAlertDialog(this, getString(R.string.app_name), getString(R.string.printer_not_connected));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets the weight and unit text to the colour for codes 1 to 5, in the same order as the
    // colour dialog; any other code changes nothing.
    private void applyTextColor(int i) {
        try {
            switch (i) {
                case 1:
                    weightText.setTextColor(getResources().getColor(R.color.red));
                    unitText.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    weightText.setTextColor(getResources().getColor(R.color.blue));
                    unitText.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case 3:
                    weightText.setTextColor(getResources().getColor(R.color.green));
                    unitText.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 4:
                    weightText.setTextColor(getResources().getColor(R.color.yellow));
                    unitText.setTextColor(getResources().getColor(R.color.yellow));
                    break;
                case 5:
                    weightText.setTextColor(getResources().getColor(R.color.white));
                    unitText.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends one receipt to position 1, the printer, as a sequence of command bytes and text lines.
    // The header block is printed under one alignment setting, the labelled fields under another,
    // and the footer switches back to the first. If the printer link is down, each send shows its
    // own toast.
    private void printBill(int billId) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");

            String date = sdf.format(this.date);
            String time = stf.format(this.date);

            String delimiter = App.appSettings.getPrintDivider();
            String line = "";

            // Builds the rule line from 32 copies of the divider: a one-character divider gives a
            // 32-character line, while a two-character one gives 64 characters.
            for (int i = 0; i < 32; i++) {
                line += delimiter;
            }

            // Each of the three text blocks falls back to a sample value when nothing is saved; a
            // saved empty sub-header or footer is skipped entirely.
            String header = App.preferences.getString(AppConstants.defaultHeader, "ACME SCALES");
            String subHeader = App.preferences.getString(AppConstants.defaultSubHeader, "SAMPLE TOWN");
            String footer = App.preferences.getString(AppConstants.defaultFooter, "THANKS VISIT AGAIN");

            sendBytes(PrinterCommands.reset(), 1);
            sendBytes(PrinterCommands.setAlignment(1), 1);

            // The header goes through formatText with a different flag from the sub-header and
            // rule lines, so it prints in a distinct style.
            sendBytes(PrinterCommands.formatText(header + "\r\n", 0, 1, 0, 0, 0), 1);

            if (!subHeader.equals("")) {
                sendBytes(PrinterCommands.formatText(subHeader + "\r\n", 0, 0, 0, 0, 0), 1);
            }

            sendBytes(PrinterCommands.formatText(line + "\r\n", 0, 0, 0, 0, 0), 1);

            sendBytes(PrinterCommands.setAlignment(0), 1);
            // Each field line is one space, the label padded to 8, a colon and space, then the
            // value padded to 21, which makes 32 characters. " BILL NO : 17" is padded with spaces
            // to that width, and a longer value is not cut, so the line simply grows.
            sendText(String.format(" %-8s: %-21s", "BILL NO", billId) + "\r\n", 1);

            // dd-MM-yyyy, a space and HH:mm:ss make 19 characters, which fits the 21-wide value
            // field.
            sendText(String.format(" %-8s: %-21s", "DATE", date + " " + time) + "\r\n", 1);

            // The unit name here uses the same preference and default as saveRecord.
            sendText(String.format(" %-8s: %-21s", "WEIGHT", weightText.getText() +
                    " " + App.preferences.getString(AppConstants.defaultUnit, getResources().getStringArray(R.array.units)[1])) + "\r\n", 1);

            sendText(line + "\r\n", 1);

            if (!footer.equals("")) {
                sendBytes(PrinterCommands.setAlignment(1), 1);
                sendText(footer + "\r\n", 1);
            }

            // Blank lines feed the paper past the footer, and the closing reset matches the
            // opening one, so the next receipt starts from the same printer state.
            sendText("\n\r\n", 1);
            sendBytes(PrinterCommands.reset(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Re-squares the four scale key buttons to buttonWidth on each side with a 5dp margin; the
    // other buttons keep their layout parameters.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
            int margin = getResources().getDimensionPixelSize(R.dimen.marging_padding_5dp);

            layoutParams.setMargins(margin, margin, margin, margin);
            btnTare.setLayoutParams(layoutParams);
            btnMode.setLayoutParams(layoutParams);
            btnAdd.setLayoutParams(layoutParams);
            btnRecall.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops and clears the shared service and turns the radio off if it is on, so Bluetooth state
    // does not carry over past this screen.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothService != null) {
            bluetoothService.stop();
            // Cleared so the next screen's onResume builds a service that reports to its handler.
            bluetoothService = null;
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }

        Logger.logDebugTagged("Weight Printer", "--- ON DESTROY ---");
    }

    // Opens the screen or dialog for each menu entry and returns true when the item was handled.
    // Reconnect calls onResume directly, re-running its service start and connection steps without
    // a lifecycle change.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.help:
                    openHelp();
                    return true;

                case R.id.action_settings:
                    openSettings();
                    return true;

                case R.id.report:
                    openReports();
                    return true;

                case R.id.change_color:
                    showColorDialog(this);
                    return true;

                case R.id.reconnect:
                    onResume();
                    return true;

                case R.id.contact_us:
                    openContactUs();
                    return true;

                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Only request 1 is handled; once it is granted, the device picker starts with request 2, and
    // its result returns to onActivityResult.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent serverIntent = new Intent(this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, 2);
                    } else {
                        Toast.makeText(this, "Permission denied to find device", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refreshes the title and unit text, turns Bluetooth on, makes sure the shared service exists
    // and is started, and then queues connections to the saved devices. It is also called from the
    // reconnect menu item, and synchronized keeps those calls from overlapping.
    @Override
    public synchronized void onResume() {
        super.onResume();
        try {
            titleText.setText(App.preferences.getString(AppConstants.appTitle, getString(R.string.Goldfield_tech)));

            // Unit id 1 shows kg, 0 shows gm, and any other id leaves the unit label empty.
            if (App.preferences.getInt(AppConstants.defaultUnitId, 1) == 1) {
                unitText.setText(getString(R.string.kg));
            } else if (App.preferences.getInt(AppConstants.defaultUnitId, 1) == 0) {
                unitText.setText(getString(R.string.gm));
            } else {
                unitText.setText("");
            }

            Logger.logDebugTagged("Weight Printer", "+ ON RESUME +");

            try {
                // On the first run the help screen opens and the radio is not switched on here,
                // which leaves that to a later resume; otherwise a disabled adapter is turned on.
                if (CommonUtils.checkFirstTimeRun(this)) {
                    openHelp();
                } else if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bluetoothAdapter != null) {
                // The service is static and shared with other screens. A new one is built only
                // when none exists, as after onBackPressed or onDestroy clears it.
                if (bluetoothService == null) {
                    setupBluetoothService();
                }

                if (bluetoothService != null) {
                    // Start the Bluetooth service when it is idle
                    if (bluetoothService.getState() == 0) {
                        bluetoothService.start();
                    }
                }

                // enable() returns before the radio is on, so straight after it this check can
                // still be false and the connection step waits for a later resume. Posting the
                // step defers it until onResume has returned.
                if (bluetoothAdapter.isEnabled()) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Connection types 0 and 1 link the scale at position 0, and types
                                // 0 and 2 link the printer at position 1, so type 0 connects both;
                                // a device is skipped when its address is empty or it is already
                                // connected.
                                if ((App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 1) && !App.appSettings.getWeighingScaleAddress().equals("") && !bluetoothService.isConnected(0)) {
                                    connectToDevice(App.appSettings.getWeighingScaleAddress(), 0);
                                }
                                if ((App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 2) && !App.appSettings.getPrinterAddress().equals("") && !bluetoothService.isConnected(1)) {
                                    connectToDevice(App.appSettings.getPrinterAddress(), 1);
                                }

                                updateConnectionStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves the address to a device and hands it to the service at the given position, 0 for
    // the scale or 1 for the printer. An invalid address makes getRemoteDevice throw, and the
    // catch below only logs it.
    private void connectToDevice(String address, int devicePosition) {
        try {
            // Get the BluetoothDevice object
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // Attempt to connect to the device
            bluetoothService.connect(device, devicePosition);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes raw command bytes to one device if its link is up, and toasts otherwise; null bytes
    // are skipped silently. The debug line logs the array's identity, not its contents.
    private void sendBytes(byte[] bytes, int devicePosition) {
        try {
            if (bluetoothService.isConnected(devicePosition)) {
                Logger.logDebugTagged("", "devicePosition : " + devicePosition);
                Logger.logDebugTagged("sendCommand", "bytes : " + bytes);
                if (bytes != null) {
                    bluetoothService.write(bytes, devicePosition);
                    commandBuffer.setLength(0);
                }
            } else {
                Toast.makeText(this, "not_connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends text to one device if its link is up, and toasts otherwise. getBytes uses the platform
    // default charset, and an empty message sends nothing.
    private void sendText(String message, int devicePosition) {
        try {
            if (bluetoothService.isConnected(devicePosition)) {
                Logger.logDebugTagged("", "devicePosition : " + devicePosition);
                Logger.logDebugTagged("sendMessage", "message : " + message);
                // Check that there's actually something to send
                if (message.length() > 0) {
                    // Get the message bytes and tell the BluetoothService to write
                    byte[] send = message.getBytes();
                    bluetoothService.write(send, devicePosition);
                    // Reset the string buffer to zero
                    commandBuffer.setLength(0);
                }
            } else {
                Toast.makeText(this, "not connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a new service that reports to this activity's handler, which is the handler that
    // drives the status text and weight display, and it replaces any previous service without
    // stopping it.
    private void setupBluetoothService() {
        try {
            Logger.logDebug("setupBluetoothService");
            bluetoothService = new BluetoothService(this, handler);
            commandBuffer = new StringBuffer("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Joins the non-null names from the service with commas and drops the trailing comma, so
    // "Scale" and "Printer" become "Scale,Printer". With nothing connected, or no service, the
    // title shows the not-connected text.
    private void updateConnectionStatus() {
        try {
            connectedDevices = "";
            if (bluetoothService != null) {
                for (String s : bluetoothService.getConnectedDevices()) {
                    if (s != null) {
                        this.connectedDevices += s + ",";
                    }
                }
            }

            if (connectedDevices != null && connectedDevices.length() > 0 && connectedDevices
                    .charAt(connectedDevices.length() - 1) == ',') {
                connectedDevices = connectedDevices.substring(0, connectedDevices.length() - 1);
            }

            if (connectedDevices.equals("")) {
                titleRightText.setText(getString(R.string.not_connected));
            } else {
                titleRightText.setText("connected to ");
                titleRightText.append(connectedDevices);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Receives state changes and data from the Bluetooth service
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        // msg.what selects the event: 1 is a state change with the state in arg1, 2 carries arg1
        // bytes read into obj, and 4 and 5 refresh the status, with 4 also showing a toast.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        Logger.logWarning("Weight Printer", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                        // States 0 and 1 rebuild the status from the service, while 2 only shows
                        // "connecting...".
                        switch (msg.arg1) {
                            case 0:
                            case 1:
                                updateConnectionStatus();
                                break;

                            case 2:
                                titleRightText.setText("connecting...");
                                break;

                            case 3:
                                // For state 3, obj is the device that just connected. The title
                                // reuses the list last built by updateConnectionStatus, which is
                                // not rebuilt at this point.
                                BluetoothDevice device = (BluetoothDevice) msg.obj;
                                titleRightText.setText("connected to ");
                                titleRightText.append(connectedDevices);
                                // once one configured device is connected,
                                // connect the other configured device too.
                                if (device.getAddress().equals(App.appSettings.getWeighingScaleAddress())) {
                                    if (App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 2) {
                                        if (!App.appSettings.getPrinterAddress().equals("") && !bluetoothService.isConnected(1)) {
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    connectToDevice(App.appSettings.getPrinterAddress(), 1);
                                                }
                                            });
                                        }
                                    }
                                } else if (device.getAddress().equals(App.appSettings.getPrinterAddress())) {
                                    weightText.setText("000.000");
                                    if (App.appSettings.getConnectionType() == 0 || App.appSettings.getConnectionType() == 1) {
                                        if (!App.appSettings.getWeighingScaleAddress().equals("") && !bluetoothService.isConnected(0)) {
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    connectToDevice(App.appSettings.getWeighingScaleAddress(), 0);
                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                        }
                        break;

                    case 5:
                        updateConnectionStatus();
                        break;

                    case 2:
                        // Only the first arg1 bytes of the buffer are valid, so the string is cut
                        // to that length.
                        byte[] readBuf = (byte[]) msg.obj;
                        final String readMessage = new String(readBuf, 0, msg.arg1);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Control characters, whitespace and anything other than digits,
                                // '.', '+' and '-' are stripped, so "ST,GS,+012.345kg\r\n" becomes
                                // "+012.345" and displays as 12.345. Text that still fails to
                                // parse, such as "" or "1.2.3", is shown as it is after stripping.
                                String response_text = readMessage.replaceAll("\\p{C}", "").replaceAll("\\s+", "").replaceAll("[^\\d.+-]", "");
                                try {
                                    double weight = Double.parseDouble(response_text);
                                    weightText.setText("" + weight);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    weightText.setText(response_text);
                                }
                            }
                        });
                        break;

                    case 4:
                        updateConnectionStatus();
                        Toast.makeText(getApplicationContext(), "Connected to " + connectedDevices,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Inflates the more menu under the tapped view, and onMenuItemClick handles the item chosen.
    public void showPopup(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.more_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
