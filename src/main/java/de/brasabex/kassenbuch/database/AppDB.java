/*
 * Reads and writes app-wide data in the local SQLite database: the list of journeys, the ad-block
 * flag and the stored currencies. Each method builds a new DatabaseHelper on the application
 * context, opens the database, runs one query or update and closes the database before returning.
 * The class holds no fields, so no connection or state is shared between calls. The read methods
 * return only ids wrapped in journey or currency objects, and an empty table gives an empty list.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class AppDB {

    public AppDB(){

    }

    /**
     * Returns one journey per row of reisen, built from its reise_id. The SQL has no ORDER BY, so
     * the row order is left to SQLite.
     */
    public ArrayList<journey> getReisen() {

        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<journey> reisen = new ArrayList<>();
        if (db != null) {
            Cursor cur = db.rawQuery("SELECT reise_id FROM reisen", null);
            if (cur != null){
                // Reads each row by absolute position. With three rows, positions 0, 1 and 2 are
                // read, and with none the loop body never runs.
                for(int i = 0; i < cur.getCount(); i++){
                    cur.moveToPosition(i);
                    reisen.add(new journey(cur.getLong(0)));
                }
                cur.close();
            }
            db.close();
        }
        return reisen;
    }

    /**
     * Settings for blocking ads
     */
    public boolean isAdblocked(){

        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean adblocked;
        adblocked = false;
        if (db != null) {
            // The flag is kept in systemdata as the row with field_id 1.
            Cursor cur = db.rawQuery("SELECT value FROM systemdata WHERE field_id = 1", null);
            if (cur != null){
                if(cur.getCount() > 0) {
                    cur.moveToFirst();
                    // Any nonzero value means blocked. A missing row leaves the default of false.
                    adblocked = cur.getInt(0) != 0;
                }
                cur.close();
            }
            db.close();
        }
        return adblocked;
    }
    /**
     * Stores the flag as 1 or 0 in the systemdata row with field_id 1. It only updates: if that
     * row does not exist, nothing changes and no row is inserted. The count of updated rows is not
     * used.
     */
    public void setAdblock(boolean adblocked){
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        if (adblocked){
            content.put("value",1);
        } else {
            content.put("value",0);
        }
        String selection = "field_id = ?";
        String[] selectionArgs = { "1" };

        if(db != null){
            db.update("systemdata", content, selection, selectionArgs);
            db.close();
        }
    }
    /**
     * Get all saved currencies
     */
    public ArrayList<currency> getAllCurrencies() {

        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<currency> reisen = new ArrayList<>();
        if (db != null) {
            // Same cursor walk as getReisen. Each waehrung_id becomes one currency object in the
            // returned list.
            Cursor cur = db.rawQuery("SELECT waehrung_id FROM waehrungen", null);
            if (cur != null){
                for(int i = 0; i < cur.getCount(); i++){
                    cur.moveToPosition(i);
                    reisen.add(new currency(cur.getLong(0)));
                }
                cur.close();
            }
            db.close();
        }
        return reisen;
    }

}
