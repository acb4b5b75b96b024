/*
 * Creates and versions the SQLite file "medications.db" that holds the medications table; column
 * names come from MedListContract.MedicationEntry.
 */
package com.example.android.medlist1.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedlistDbHelper extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    static final String DATABASE_NAME = "medications.db";

    public MedlistDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four data columns are NOT NULL, so an insert missing any of them fails.
        // AUTOINCREMENT keeps ids of deleted rows from being reused.
        String sql = "CREATE TABLE " + MedListContract.MedicationEntry.TABLE_NAME + " (" + MedListContract.MedicationEntry._ID  +
                " INTEGER PRIMARY KEY AUTOINCREMENT," + MedListContract.MedicationEntry.COLUMN_CATEGORY + " TEXT NOT NULL, " +
                MedListContract.MedicationEntry.COLUMN_MED_NAME + " TEXT NOT NULL, " +
                MedListContract.MedicationEntry.COLUMN_DOSAGE + " TEXT NOT NULL, " +
                MedListContract.MedicationEntry.COLUMN_INSTRUCTIONS + " TEXT NOT NULL " + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, losing the stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + MedListContract.MedicationEntry.TABLE_NAME);
        onCreate(db);
    }


}
