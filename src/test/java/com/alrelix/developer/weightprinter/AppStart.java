package com.alrelix.developer.weightprinter;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's main screen in Robolectric and prints what it shows:
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.title_left_text, R.id.title_right_text, R.id.tv_title, R.id.tv_weight, R.id.tv_unit}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
