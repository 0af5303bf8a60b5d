/*
 * Holds app-wide static values: the app folder path on external storage, a fixed suffix string and
 * several name strings. Every field except the folder path is a non-final static, so any code can
 * reassign it.
 */
package com.alrelix.developer.weightprinter.storage;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /**
     * Built once when the class loads, so a later change in external storage is not picked up.
     */
    public static final String weightPrinterDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Weight Printer";

    public static String fixedKeySuffix = "f9110f5f";

    public static String defaultColor = "default_color";
    public static String appTitle = "app_title";
    public static String defaultUnitId = "default_unit_id";
    public static String defaultUnit = "default_unit";
    public static String defaultHeader = "default_header";
    public static String defaultSubHeader =  "default_sub_header";
    public static String defaultFooter =  "default_footer";
    public static String defaultPrintCount =  "default_print_count";
    // The delete password on the reports screen; 123456 until the setting is saved.
    public static String deletePassword = "delete_password";
}
