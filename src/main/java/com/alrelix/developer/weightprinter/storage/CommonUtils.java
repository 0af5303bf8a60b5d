/*
 * Static helpers used across the app: an email pattern, a first-run flag, choosing and creating
 * the app storage folder, zero-padded decimal formatting, building a device identifier,
 * reformatting date strings, and showing dialogs and toasts. The helpers keep no state of their
 * own. checkFirstTimeRun reads and writes the shared preferences held by App. The dialog and toast
 * helpers need a thread with a Looper, normally the UI thread.
 */
package com.alrelix.developer.weightprinter.storage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alrelix.developer.weightprinter.App;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CommonUtils {

    /**
     * Each domain part after the first follows a literal '.'; '%-+' in the first class is a range
     * from % to +.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
                    + "(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

    /**
     * Returns true only on the first call after install: the flag is missing then and defaults to
     * true, and it is saved as false at once, so every later call returns false.
     */
    public static Boolean checkFirstTimeRun(Activity activity) {
        Boolean isFirstRun = App.preferences.getBoolean("app_installed_First_time_TAG", true);
        if (isFirstRun) {
            App.preferences.edit().putBoolean("app_installed_First_time_TAG", false).commit();
        }
        return isFirstRun;
    }


    public static String getAppStorageDir() {

        String dirPath = "";

        // When external storage is mounted, the folder goes under its root; otherwise it goes
        // under the public Pictures directory. Both paths end in a folder named Weight Printer.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            dirPath = Environment.getExternalStorageDirectory().getPath() + "/Weight Printer";
        } else {
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Weight Printer";
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            Log.e("", "file not Exist. New dir created.------------");
            file.mkdirs();
            // If mkdirs() failed, the folder still does not exist, so the external storage root is
            // returned instead of a missing path.
            if (!file.exists()) {
                return Environment.getExternalStorageDirectory().getPath();
            }
        }

        return file.getPath();
    }

    /**
     * The width counts the whole string, point included: digits 7, afterDecimal 2 and value 3.5
     * give the pattern %07.2f and the result 0003.50. String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    public static String formatDecimal(int digits, int afterDecimal, double value) {
        return String.format("%0" + digits + "." + afterDecimal + "f", value);
    }

    public static String formatDecimalString(int digits, int afterDecimal, String weight) {
        // Throws NumberFormatException when weight is not a parsable number.
        double value = Double.parseDouble(weight);
        return String.format("%0" + digits + "." + afterDecimal + "f", value);
    }

    /**
     * Tries the telephony device id first, then the build serial joined with the model, then the
     * secure Android ID, and strips dashes and spaces from whichever one is used.
     */
    public static String getDeviceId2(Context context) {
        String deviceId;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Build.SERIAL + Build.MODEL;
                if (TextUtils.isEmpty(deviceId))
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            // Any failure here skips the telephony id and goes straight to the serial-and-model
            // fallback.
            e.printStackTrace();
            deviceId = Build.SERIAL + Build.MODEL;
            if (TextUtils.isEmpty(deviceId))
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        }

        deviceId = deviceId.replace("-", "");
        deviceId = deviceId.replace(" ", "");

        return deviceId;
    }

    /**
     * On ParseException the input string is returned unchanged; an invalid format pattern throws
     * IllegalArgumentException, which is not caught.
     */
    public static String reformatDate(String dateString, String currentFormat, String desiredFormat) {

        String reformattedDate = dateString;
        try {
            SimpleDateFormat currentDateFormat = new SimpleDateFormat(currentFormat);
            SimpleDateFormat desiredDateFormat = new SimpleDateFormat(desiredFormat);
            Date newDate = currentDateFormat.parse(dateString);
            reformattedDate = desiredDateFormat.format(newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return reformattedDate;
    }


    public static void showAlertDialog(Activity context, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The empty listener adds nothing, since AlertDialog dismisses itself after a button
        // click, so OK just closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    public static void showConfirmDialog(Activity context, String title, String message,
                                         String positive, final View.OnClickListener positiveListener,
                                         String negative, final View.OnClickListener negativeListener) {
        // The buttons are created with null listeners and replaced in onShow, because getButton
        // returns the buttons only once the dialog is shown. Each replacement dismisses the dialog
        // first and then calls the caller's listener, which may be null.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so the back button and outside taps do nothing; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (positiveListener != null)
                            positiveListener.onClick(view);
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (negativeListener != null)
                            negativeListener.onClick(view);

                    }
                });
            }
        });

        dialog.show();
    }


    public static void showToast(Context c, String toastMsg) {
        // Concatenating with an empty string turns a null message into the text null instead of
        // failing.
        Toast toast = Toast.makeText(c, "" + toastMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToastDelayed(Context context, String message,  int delay) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();

        // Handler() binds to the calling thread's Looper. After delay milliseconds the toast is
        // cancelled, which only shortens it when delay is below the short toast duration.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, delay);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the metrics of the default display from the window manager of the given context.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        return displayMetrics;
    }

}
