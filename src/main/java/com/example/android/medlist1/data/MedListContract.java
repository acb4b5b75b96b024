package com.example.android.medlist1.data;

import android.provider.BaseColumns;
import android.text.format.Time;

public class MedListContract {

    /**
     * Returns the millis of the start of the day containing startDate. The day is computed with
     * the Time's own gmtoff.
     */
    public static long normalizeDate(long startDate) {
        // normalize the start date to the beginning of the (UTC) day
        Time time = new Time();
        time.set(startDate);
        int julianDay = Time.getJulianDay(startDate, time.gmtoff);
        return time.setJulianDay(julianDay);
    }



    /* Inner class that defines the table contents */
    public static final class MedicationEntry implements BaseColumns {


        //this is the table name
        public static String TABLE_NAME = "medications";

        /**
         * These names must match COLUMNS in the provider and the CREATE TABLE statement.
         */
        public static final String COLUMN_CATEGORY = "category";
        public static final String COLUMN_MED_NAME = "med";
        public static final String COLUMN_DOSAGE = "dose";
        public static final String COLUMN_INSTRUCTIONS = "instr";
    }






}
