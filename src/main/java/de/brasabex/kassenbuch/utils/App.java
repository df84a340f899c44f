package de.brasabex.kassenbuch.utils;

import android.os.Environment;

import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.database.AppDB;

import java.util.ArrayList;

/**
 * represents the application itself.
 * It contains the Access functions for all Methods,
 * that don't need a seperate class.
 *
 */

public class App {

    /**
     * Read once from AppDB when the object is built. After that it changes only through
     * setIsAdBlocked.
     */
    boolean isAdBlocked;

    public App(){
        AppDB app = new AppDB();
        isAdBlocked = app.isAdblocked();
    }

    public boolean isAdBlocked() {
        return this.isAdBlocked;
    }

    public void setIsAdBlocked(boolean isAdBlocked){
        this.isAdBlocked = isAdBlocked;
        // Keeps the cached flag and the stored setting in sync.
        new AppDB().setAdblock(isAdBlocked);
    }

    public ArrayList<journey> getReisen() {
        AppDB app = new AppDB();
        return app.getReisen();
    }

    public static boolean isExternalStorageWritable()
    //Prüfe, ob externer Speicher verwendbar ist
    {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. A read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

}
