package com.alrelix.developer.weightprinter;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alrelix.developer.weightprinter.storage.AppPreferences;
import com.alrelix.developer.weightprinter.storage.DatabaseCopier;

/**
 * Holds the app's settings for every screen and, on the first start, copies the shipped
 * WeightPrinter.db (its LogTable schema) into the app's database folder.
 */
public class App extends Application {
    public static SharedPreferences preferences;
    public static AppPreferences appSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appSettings = new AppPreferences(this);
        if (!getDatabasePath("WeightPrinter.db").exists()) {
            try {
                new DatabaseCopier(this, getAssets().open("WeightPrinter.db")).copyDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
