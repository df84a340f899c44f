/*
 * Robolectric tests that drive MainActivity by tapping buttons and menu items and comparing the
 * class name of the next started activity. The ad banner is read through banner(), which gives the
 * banner's text or "hidden". The remove-ads purchase is tested by binding a billing service built
 * in the test under the BILLING action, so the activity talks to a store whose purchases and buy
 * intents the test controls. App.isAdBlocked is read after each step to see whether the purchase
 * was recorded. One test registers no service for the action at all, and another declares the
 * action unbindable.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import de.brasabex.kassenbuch.activities.AbrechnungActivity;
import de.brasabex.kassenbuch.activities.CurrenciesActivity;
import de.brasabex.kassenbuch.activities.DirektzahlungActivity;
import de.brasabex.kassenbuch.activities.EinkaeufeActivity;
import de.brasabex.kassenbuch.activities.EinkaufActivity;
import de.brasabex.kassenbuch.activities.EinnahmenActivity;
import de.brasabex.kassenbuch.activities.EinzahlungActivity;
import de.brasabex.kassenbuch.activities.KasseActivity;
import de.brasabex.kassenbuch.activities.MainActivity;
import de.brasabex.kassenbuch.activities.ReisendeActivity;
import de.brasabex.kassenbuch.activities.ReiselisteActivity;
import de.brasabex.kassenbuch.activities.categoriesActivity;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;
import de.brasabex.kassenbuch.utils.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 2: the main screen, its menu, the ad banner and the remove-ads purchase. */
public class MainScreenTest extends AppTestBase {

    /**
     * Intent action the app binds to for in-app billing. withoutAStoreRemoveAdsSaysSo declares it
     * unbindable, and bindStore maps it to a stub service.
     */
    private static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Taps the button, then checks the fully qualified class name of the activity it started. A
     * wrong screen or no started activity fails here.
     */
    private void opens(MainActivity main, int button, Class<? extends Activity> screen) {
        tap(main, button);
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Same check as opens, but reached through the options menu instead of a button.
     */
    private void opensFromMenu(MainActivity main, int item, Class<? extends Activity> screen) {
        menu(main, item);
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Gives "hidden" for any visibility other than VISIBLE, so tests can compare one string
     * whether or not the ad shows. "Anzeige" is what a visible banner reads.
     */
    private String banner(MainActivity main) {
        View ad = main.findViewById(R.id.adView);
        return ad.getVisibility() == View.VISIBLE ? text(main, R.id.adView) : "hidden";
    }

    @Test
    public void buttonsOpenTheirScreensOnceTheJourneyHasTravellers() {
        MainActivity main = start(MainActivity.class);
        opens(main, R.id.group, ReisendeActivity.class);
        opens(main, R.id.wallet, KasseActivity.class);
        opens(main, R.id.shopping, EinkaeufeActivity.class);
        opens(main, R.id.button_act_reise, ReiselisteActivity.class);
        // These four buttons depend on the journey having travellers. With none, each shows the
        // Reisendeanlegen toast and starts nothing, while the four buttons above open their
        // screens even then.
        for (int button : new int[]{R.id.depositButton, R.id.directpayButton, R.id.purchaseButton, R.id.button_abrechnung}) {
            tap(main, button);
            assertEquals(string(R.string.Reisendeanlegen), toast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }

        // Adding a single traveller to the journey that new journey() yields is enough to lift the
        // gate for all four buttons.
        new traveller(new journey().getJourneyId(), "Anna");
        opens(main, R.id.depositButton, EinzahlungActivity.class);
        opens(main, R.id.directpayButton, DirektzahlungActivity.class);
        opens(main, R.id.purchaseButton, EinkaufActivity.class);
        opens(main, R.id.button_abrechnung, AbrechnungActivity.class);
    }

    @Test
    public void theMenuOpensItsScreensAndThePrivacyPage() {
        MainActivity main = start(MainActivity.class);
        opensFromMenu(main, R.id.action_newTravel, ReiselisteActivity.class);
        opensFromMenu(main, R.id.action_setstartgeld, EinnahmenActivity.class);
        opensFromMenu(main, R.id.action_edit_currencies, CurrenciesActivity.class);
        opensFromMenu(main, R.id.mmmenu_addkategorie, categoriesActivity.class);
        opensFromMenu(main, R.id.menu_abrechnung, AbrechnungActivity.class);
        // The information item opens a VIEW intent on the privacy page instead of an app screen.
        menu(main, R.id.action_information);
        Intent privacy = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("http://app-vendor.example/datenschutz.html"), privacy.getData());
    }

    @Test
    public void withNothingBoughtTheBannerStaysAndRemoveAdsBuysNothing() {
        MainActivity main = start(MainActivity.class);
        assertEquals("Anzeige", banner(main));
        menu(main, R.id.action_removeads);
        // With no billing service registered, remove-ads shows no toast, starts no buy flow for
        // result and leaves ads unblocked.
        assertNull(toast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(new App().isAdBlocked());
        assertEquals("Anzeige", banner(main));

        // back from another screen, the banner loads again
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // A second, separately built activity goes through pause and resume, so the resume path
        // runs while ads are still unblocked.
        again.pause().resume();
        assertEquals("Anzeige", banner(again.get()));
    }

    @Test
    public void withoutAStoreRemoveAdsSaysSo() {
        // Robolectric makes bindService fail for this action, so remove-ads reports the
        // playoffline toast and the banner stays.
        shadowOf(app()).declareActionUnbindable(BILLING);
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.action_removeads);
        assertEquals(string(R.string.playoffline), toast());
        assertEquals("Anzeige", banner(main));
    }

    /** A store of the test's own, in which the user owns the given products, or can buy p0000. */
    private void bindStore(final String... owned) {
        // getPurchases reports exactly the products passed in. getSkuDetails always offers the
        // single product p0000. getBuyIntent wraps an intent whose action is "buy." plus the sku,
        // for example "buy.p0000", so the test can later answer that exact intent.
        IInAppBillingService store = new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(owned)));
                return answer;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle answer = new Bundle();
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"p0000\"}")));
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = new Bundle();
                // FLAG_IMMUTABLE is given because newer platform versions require a PendingIntent
                // to state its mutability.
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
        };
        Intent billing = new Intent(BILLING).setPackage("com.android.vending");
        // Maps the billing intent, limited to the store package, to the stub's binder, so the
        // activity's bindService connects to this test store.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "Billing"), store.asBinder());
    }

    @Test
    public void anOwnedRemoveAdsHidesTheBannerOnTheNextResume() {
        // p0000 counts as already owned, so the purchase query run at start-up should block ads.
        bindStore("p0000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets queued work, such as the service connection and purchase query, run before
        // isAdBlocked is read.
        idle();
        assertTrue(new App().isAdBlocked());
        // The banner is checked only after a pause and resume, because that is the step the test
        // expects to hide it.
        main.pause().resume();
        assertEquals("hidden", banner(main.get()));
    }

    @Test
    public void buyingRemoveAdsHidesTheBanner() {
        // An empty owned list means nothing is bought yet, but p0000 can still be offered and
        // bought.
        bindStore();
        MainActivity main = start(MainActivity.class);
        assertFalse(new App().isAdBlocked());
        menu(main, R.id.action_removeads);
        // Plays the store's answer to the buy.p0000 intent that remove-ads started. The result
        // carries INAPP_PURCHASE_DATA naming p0000, and handling it hides the banner at once, with
        // no resume needed.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"p0000\"}");
        shadowOf(main).receiveResult(new Intent("buy.p0000"), Activity.RESULT_OK, bought);
        assertTrue(new App().isAdBlocked());
        assertEquals("hidden", banner(main));
    }
}
