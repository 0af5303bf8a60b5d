/*
 * Reads and writes weight records in the LogTable of the WeightPrinter.db SQLite file. onCreate
 * builds no schema, so the table must already exist in that file, for example one written by
 * DatabaseCopier under the same name. Every method opens the writable database, runs one statement
 * and closes it again. Each call reuses the shared database and cursor fields, so overlapping
 * calls overwrite them.
 */
package com.alrelix.developer.weightprinter.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrelix.developer.weightprinter.WeightRecord;

import java.util.ArrayList;

public class LogDbHelper extends SQLiteOpenHelper {


    public static String logTableName = "LogTable";
    public static String serialNumberColumn = "SerialNumber";
    public static String dateColumn = "Date";
    public static String dataColumn = "Data";
    public static String userIdColumn = "UserId";
    public static String unitIdColumn = "unit_id";
    public static String unitColumn = "unit";
    public SQLiteDatabase database;
    Cursor cursor = null;


    public LogDbHelper(Context context) {
        // Version 1 with no cursor factory; the name must match the file that DatabaseCopier
        // writes.
        super(context, "WeightPrinter.db", null, 1);

    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No schema is created here
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Since onCreate does nothing, an upgrade leaves the existing tables untouched.
        onCreate(sqLiteDatabase);

    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. SerialNumber is not written
     * here.
     */
    public long insertRecord(WeightRecord weightRecord) {
        long result = 0;
        database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(dateColumn, weightRecord.getDate());
            values.put(dataColumn, weightRecord.getData());
            values.put(userIdColumn, weightRecord.getUserId());
            values.put(unitIdColumn, weightRecord.getUnitId());
            values.put(unitColumn, weightRecord.getUnit());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inserting Record
        result = database.insert(logTableName, null, values);
        database.close();
        return result;
    }


    public ArrayList<WeightRecord> getRecordsBetween(String startDate, String endDate) {
        database = this.getWritableDatabase();
        ArrayList<WeightRecord> recordArrayList = new ArrayList<>();
        // BETWEEN includes both ends and compares text dates as strings, so start and end must use
        // a format that sorts in date order, such as year first.
        String selectQuery = "SELECT * FROM " + logTableName + " WHERE " + dateColumn +
                " BETWEEN ? AND ?";

        cursor = database.rawQuery(selectQuery,
                new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        // Logger methods are empty, so this line only costs the getCount() call.
        Logger.logDebugTagged("DbHelper", "data : " + cursor.getCount());


        if (cursor != null && cursor.moveToFirst()) {
            do {
                WeightRecord weightRecord = new WeightRecord();
                weightRecord.setSerialNumber(cursor.getInt(cursor.getColumnIndex(serialNumberColumn)));
                weightRecord.setDate(cursor.getString(cursor.getColumnIndex(dateColumn)));
                weightRecord.setData(cursor.getString(cursor.getColumnIndex(dataColumn)));

                weightRecord.setUserId(cursor.getString(cursor.getColumnIndex(userIdColumn)));
                weightRecord.setUnitId(cursor.getInt(cursor.getColumnIndex(unitIdColumn)));
                weightRecord.setUnit(cursor.getString(cursor.getColumnIndex(unitColumn)));
                recordArrayList.add(weightRecord);
            } while (cursor.moveToNext());
        }
        cursor.close();

        database.close();
        return recordArrayList;
    }

    public boolean deleteAll() {
        int deleted = 0;
        database = this.getWritableDatabase();
        deleted = database.delete(logTableName, null, null);
        database.close();

        // A table that is already empty deletes nothing, so this returns false.
        return deleted > 0;
    }

    public boolean deleteBySerial(int serial) {
        int deleted = 0;
        try {
            database = this.getWritableDatabase();
            // The serial is compared as a quoted string. Returns false when no row has that serial
            // or when the delete throws.
            deleted = database.delete(logTableName, serialNumberColumn + " = '" + serial + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();

        return deleted > 0;
    }


    public int countGuestUsers() {
        int result = 0;
        database = this.getWritableDatabase();
        try {
            // Counts only rows whose UserId is exactly Guest, which is case-sensitive under
            // SQLite's default comparison. Returns 0 if the query throws.
            cursor = database.rawQuery("select * from " + logTableName + " where "
                    + userIdColumn
                    + " = 'Guest'", null);
            result = cursor.getCount();
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return result;
    }


}
