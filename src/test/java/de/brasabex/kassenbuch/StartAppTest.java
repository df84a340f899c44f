/*
 * Starts the app through the launcher entry in its manifest, not through a class named in the
 * test, and checks what a fresh install shows. The package manager resolves the MAIN/LAUNCHER
 * intent, the intent is made explicit, and Robolectric builds the activity and drives its
 * lifecycle. Three of its text views are then printed and compared.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a device's launcher does: the MAIN/LAUNCHER activity is looked up in
 * the manifest through the package manager, started, and what its screen shows is printed.
 * Run it alone with: mvn test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void freshInstallShowsFirstJourneyAndEmptyTill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity in the manifest", info);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start and resume, so the views are laid out and filled.
        Activity screen = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        String journey = ((TextView) screen.findViewById(R.id.button_act_reise)).getText().toString();
        String till = ((TextView) screen.findViewById(R.id.textKassenbestand)).getText().toString();
        // AdView extends TextView and loadAd sets its text to Anzeige, so that text shows the
        // banner was loaded and not destroyed.
        String banner = ((TextView) screen.findViewById(R.id.adView)).getText().toString();
        System.out.println("Started " + info.activityInfo.name + " (" + screen.getTitle() + ")");
        System.out.println("  journey: " + journey);
        System.out.println("  till cash: " + till);
        System.out.println("  banner: " + banner);

        assertEquals("Meine erste Reise", journey);
        assertEquals("0.00 EUR", till);
        assertEquals("Anzeige", banner);
    }
}
