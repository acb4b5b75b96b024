/*
 * Exposes the medications table through a ContentProvider. A UriMatcher maps ".../medications" to
 * the whole table and ".../medications/<number>" to one row, and query, insert, delete and update
 * each choose their SQL from that match. All calls share one MedlistDbHelper, created in onCreate.
 * After each write the provider notifies the ContentResolver on the given URI, and query registers
 * the returned cursor on its URI, so observing cursors reload. insert returns the new row's URI,
 * built by buildMedicationID.
 */
package com.example.android.medlist1.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class MedListContentProvider extends ContentProvider{

    static final String AUTHORITY = "com.example.android.medlist1.data.provider";
    static final int MEDICATION_ITEM = 100;
    static final int MEDICATIONS = 101;
    /**
     * Its path segment comes from TABLE_NAME, which equals the "medications" path registered
     * below, so CONTENT_URI matches MEDICATIONS.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MedListContract.MedicationEntry.TABLE_NAME);
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * The whitelist that checkColumns compares requested projections against.
     */
    public static final String[] COLUMNS = {
            MedListContract.MedicationEntry._ID,MedListContract.MedicationEntry.COLUMN_CATEGORY,MedListContract.MedicationEntry.COLUMN_MED_NAME,
            MedListContract.MedicationEntry.COLUMN_DOSAGE,MedListContract.MedicationEntry.COLUMN_INSTRUCTIONS
    };

    //configure the URIs
    static {
        URI_MATCHER.addURI(AUTHORITY, "medications", MEDICATIONS);
        // "#" matches one segment of digits only: "medications/12" gives MEDICATION_ITEM, while
        // "medications/abc" gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "medications/#", MEDICATION_ITEM);

    }



    private static final String BASE_PATH_MEDICATIONS = "medications";
    private MedlistDbHelper dbHelper;



    @Override
    public boolean onCreate() {
        // Building the helper opens no database; the file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new MedlistDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // A null projection skips the check and selects all columns.
        if (projection != null) {
            checkColumns(projection);
        }
        Cursor c=null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();


        // Set the table
        if (uri.getPathSegments().contains(MedListContract.MedicationEntry.TABLE_NAME)) {
            queryBuilder.setTables(MedListContract.MedicationEntry.TABLE_NAME);

        }

        else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case MEDICATION_ITEM:

                // SQLiteQueryBuilder ANDs the caller's selection onto this clause. For example,
                // "medications/7" with selection "category=?" queries WHERE _id = 7 AND
                // (category=?).
                queryBuilder.appendWhere(MedListContract.MedicationEntry._ID + " = " + uri.getLastPathSegment());
                break;

            case MEDICATIONS:


                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Reads also use the writable database; the helper returns the same cached instance on
        // each call.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        c = queryBuilder.query(db,projection,selection,selectionArgs,null,null,sortOrder);

        // Lets the notifyChange calls in insert, update and delete reach observers of this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        long id = 0;
        switch (uriType) {
            case MEDICATIONS:
                // db.insert returns -1 when the row is not stored, and the returned URI then ends
                // in "/-1". Only the collection URI is accepted here.
                id = db.insert(MedListContract.MedicationEntry.TABLE_NAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return buildMedicationID((int) id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {

            case MEDICATIONS:
                //deletes all rows
                if(selection == null){
                    // A where clause of "1" matches every row and makes SQLite return the real
                    // count of deleted rows.
                    selection= "1";
                }
                rowsDeleted = sqlDB.delete(MedListContract.MedicationEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case MEDICATION_ITEM:
                String id = uri.getLastPathSegment();
                // The caller's selection is wrapped in parentheses and ANDed with the id, so an OR
                // inside it cannot reach other rows. selectionArgs are passed only when a
                // selection is present.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(MedListContract.MedicationEntry.TABLE_NAME,
                            MedListContract.MedicationEntry._ID + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete(MedListContract.MedicationEntry.TABLE_NAME,
                            MedListContract.MedicationEntry._ID + "=" + id
                                    + " AND (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        //check if the caller has set the table
        if (uri.getPathSegments().contains(MedListContract.MedicationEntry.TABLE_NAME)) {
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        //end the check

        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        String id = "";
        switch (uriType) {

            case MEDICATIONS:
                //updates all rows
                rowsUpdated = sqlDB.update(MedListContract.MedicationEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case MEDICATION_ITEM:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(MedListContract.MedicationEntry.TABLE_NAME,
                            values,
                            MedListContract.MedicationEntry._ID + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update(MedListContract.MedicationEntry.TABLE_NAME,
                            values,
                            MedListContract.MedicationEntry._ID + "=" + id
                                    + " and ("
                                    + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    private void checkColumns(String[] projection) {
        if (projection != null) {
            // Duplicate requested names collapse in the set. Any name outside COLUMNS, for example
            // {"med","foo"}, throws.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(COLUMNS));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }



    /**
     * For example, id 5 gives CONTENT_URI followed by "/5", which matches MEDICATION_ITEM.
     */
    public static Uri buildMedicationID(int id){
        return MedListContentProvider.CONTENT_URI.buildUpon()
                .appendPath(Integer.toString(id))
                .build();
    }
}
