/*
 * Adds and removes categories by name in the kategorien table, opening and closing the database on
 * each call.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

public class categorieDB {
    /**
     * SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so any value other
     * than -1 counts as success.
     */
    public boolean insertCategorie(String categorie) {
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put("kategorie", categorie);

        Long ret = 0L;
        if (db != null) {
            ret = db.insert("kategorien", null, content);
            db.close();
        }

        return ret.compareTo(-1L) != 0;

    }

    /**
     * Removes every row whose kategorie equals the name exactly, so duplicates go together.
     * Returns true when at least one row was deleted and false when none matched.
     */
    public boolean deleteCategorie(String categorie) {
        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean ret = false;
        if (db != null) {
            int resprows = db.delete("kategorien", "kategorie = ?", new String[]{ categorie });
            if (resprows > 0) {
                ret = true;
            }
            db.close();
        }

        return ret;

    }

}
