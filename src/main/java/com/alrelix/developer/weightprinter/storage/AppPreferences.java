/*
 * Wraps the default SharedPreferences to persist scale and printer connection details, login
 * status and weight-string parsing settings. The constructor stores the preferences in a static
 * field, so an instance must be created before any getter or setter runs, and each new instance
 * replaces that field for all callers. Each setter writes one key and commits synchronously. Each
 * getter returns a fixed default when its key was never saved.
 */
package com.alrelix.developer.weightprinter.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Shared by all instances and reassigned by every constructor call.
     */
    public static SharedPreferences preferences;

    /**
     * Public key names, used by the matching getters and setters below; the remaining keys are
     * inline literals.
     */
    public static String startCharacterKey = "start_character";
    public static String endCharacterKey = "end_character";
    public static String pointPositionKey =  "point_position";
    public static String weightStringLengthKey =  "weight_string_length";
    private Context context;


    public AppPreferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void setConnectionType(int connectionType) {
        // commit() writes on the calling thread and blocks until the write finishes, unlike
        // apply().
        preferences.edit().putInt("connection_type", connectionType).commit();
    }

    public void setWeighingScaleName(String deviceName) {
        preferences.edit().putString("weighing_scale_name", deviceName).commit();
    }

    public void setLoginStatus(boolean isLoggedIn) {
        preferences.edit().putBoolean("login_status", isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("login_status", false);
    }

    public String getWeighingScaleName() {
        // An empty string means no scale has been saved; the address and printer getters behave
        // the same way.
        return preferences.getString("weighing_scale_name", "");
    }

    public void setStartCharacter(int startCharacter) {
        preferences.edit().putInt(startCharacterKey, startCharacter).commit();
    }

    public void setWeighingScaleAddress(String deviceAddress) {
        preferences.edit().putString("weighing_scale_address", deviceAddress).commit();
    }

    public String getWeighingScaleAddress() {
        return preferences.getString("weighing_scale_address", "");
    }

    public void setEndCharacter(int endCharacter) {
        preferences.edit().putInt(endCharacterKey, endCharacter).commit();
    }

    public void setPrinterName(String deviceName) {
        preferences.edit().putString("printer_name", deviceName).commit();
    }

    public String getPrinterName() {
        return preferences.getString("printer_name", "");
    }

    public void setPointPosition(int pointPosition) {
        preferences.edit().putInt(pointPositionKey, pointPosition).commit();
    }

    public void setPrinterAddress(String deviceAddress) {
        preferences.edit().putString("printer_address", deviceAddress).commit();
    }

    public String getPrinterAddress() {
        return preferences.getString("printer_address", "");
    }

    public void setWeightStringLength(int weightStringLength) {
        preferences.edit().putInt(weightStringLengthKey, weightStringLength).commit();
    }

    public void setPrintDivider(String divider) {
        preferences.edit().putString("print_divider", divider).commit();
    }

    public int getConnectionType() {
        // Returns 0 when no connection type has been saved.
        return preferences.getInt("connection_type", 0);
    }

    public String getPrintDivider() {
        // Defaults to a single dash when no divider is saved.
        return preferences.getString("print_divider", "-");
    }

    public int getStartCharacter() {
        // Start character and point position default to -1, while end character and weight string
        // length default to 10.
        return preferences.getInt(startCharacterKey, -1);
    }

    public int getEndCharacter() {
        return preferences.getInt(endCharacterKey, 10);
    }

    public int getPointPosition() {
        return preferences.getInt(pointPositionKey, -1);
    }

    public int getWeightStringLength() {
        return preferences.getInt(weightStringLengthKey, 10);
    }
}
