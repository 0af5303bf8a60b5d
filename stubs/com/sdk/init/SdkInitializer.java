package com.sdk.init;

import android.app.Application;

/**
 * Stand-in for the outside SDK that the app starts when a screen opens; that SDK can't be had
 * here. It does nothing.
 */
public class SdkInitializer {
    public static void init(Application application, String keySuffix) {
    }
}
