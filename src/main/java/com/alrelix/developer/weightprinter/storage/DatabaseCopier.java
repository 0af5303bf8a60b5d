package com.alrelix.developer.weightprinter.storage;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
     * The stream is read to its end and closed, so one copier can copy only once. A failed copy
     * deletes the partial file and rethrows, so no truncated database is left for the app to open.
     */
    public void copyDatabase() throws IOException {
        OutputStream databaseOutputStream = null;
        try {
            target.getParentFile().mkdirs();
            databaseOutputStream = new FileOutputStream(target);

            byte[] buff = new byte[1024];
            int length = 0;

            // read returns -1 at end of stream, which ends the loop.
            while ((length = source.read(buff)) > 0) {
                databaseOutputStream.write(buff, 0, length);
                Log.e("In-copyDataBase", "while : " + buff);
            }

            source.close();
            databaseOutputStream.flush();
            databaseOutputStream.close();
            Log.e("In-copyDataBase", "databaseOutputStream");

        } catch (Exception e) {
            e.printStackTrace();
            source.close();
            if (databaseOutputStream != null) {
                databaseOutputStream.close();
                target.delete();
            }
            throw e;
        }
    }
}
