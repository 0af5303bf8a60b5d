package com.alrelix.developer.weightprinter.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Overwrites the app's WeightPrinter.db file with the bytes of the given stream.
 */
public class DatabaseCopier {

    InputStream source;
    File target;


    public DatabaseCopier(Context context, InputStream from) {
        source = from;
        target = context.getDatabasePath("WeightPrinter.db");
    }

    /**
     * The stream is read to its end and closed, so one copier can copy only once. Exceptions are
     * printed and not rethrown, so callers get no failure signal.
     */
    public void copyDatabase() {
        try {
            InputStream inputStream;
            target.getParentFile().mkdirs();
            OutputStream databaseOutputStream = new FileOutputStream(target);
            inputStream = source;

            byte[] buff = new byte[1024];
            int length = 0;

            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStream.read(buff)) > 0) {
                databaseOutputStream.write(buff, 0, length);
                Log.e("In-copyDataBase", "while : " + buff);
            }

            inputStream.close();
            databaseOutputStream.flush();
            databaseOutputStream.close();
            Log.e("In-copyDataBase", "databaseOutputStream");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
