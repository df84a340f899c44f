package de.brasabex.kassenbuch.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application itself. It keeps its context, so that classes without one, such as the
 * database classes, can open the database.
 */
public class ApplicationContextProvider extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
