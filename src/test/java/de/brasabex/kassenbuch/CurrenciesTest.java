/*
 * Checks the journey's currency list and the exchange-rate editor, including the rate download. A
 * RatesServer on a free local port is set as the JVM's HTTP proxy, so the app's downloads are
 * answered on this machine. The download reports with a toast, and the tests poll for it while
 * idling the main looper. Rates are units of the foreign currency per unit of the leading one, and
 * each journey keeps its own.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.brasabex.kassenbuch.activities.CurrenciesActivity;
import de.brasabex.kassenbuch.activities.EinkaufActivity;
import de.brasabex.kassenbuch.activities.EinzahlungActivity;
import de.brasabex.kassenbuch.activities.currenyActivity;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import floatrates.RatesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

/** Jobs 15 and 16: the journey's currencies and their exchange rates, downloaded from the rates server's stand-in. */
public class CurrenciesTest extends AppTestBase {

    private RatesServer rates;

    @Before
    public void ratesServerOnThisMachine() throws IOException {
        // Port 0 lets the system choose a free port, which port() reads back.
        rates = new RatesServer(0);
        proxyTo(rates.port());
    }

    @After
    public void stopRatesServer() {
        // System properties outlive the test, so the proxy settings are cleared to keep later
        // tests from using a closed port.
        rates.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Waits, at most ten seconds, for the download to answer with a toast. */
    private void waitForDownload() throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds. Each round idles the main looper so the
        // download's toast gets shown, and the loop stops at the first toast.
        for (int i = 0; i < 200 && toast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private Intent rateScreen(String code) {
        // The editor takes the currency's id, and new currency(code) looks that id up by code.
        return new Intent(app(), currenyActivity.class).putExtra("currencyId", new currency(code).getCurrencyId());
    }

    @Test
    public void addCurrenciesToTheJourneyOpenAndRemoveThem() throws InterruptedException {
        CurrenciesActivity screen = start(CurrenciesActivity.class);
        // A fresh journey lists only its leading currency, at rate 1 with five decimals.
        assertEquals(Arrays.asList("EUR | Euro | 1.00000"), rows(screen, R.id.lw_waehrungen, R.id.listCurrencyName, R.id.listCurrencyDiscription, R.id.listCurrencyExrate));

        select(screen, R.id.spinnerAddCurrency, "USD (US dollar)");
        tap(screen, R.id.button_addcurrency);
        Intent added = nextStarted(screen);
        assertEquals(currenyActivity.class.getName(), added.getComponent().getClassName());
        // Adding a currency asks its rate editor to download at once, and the rate from the server
        // shows as 1.25000.
        assertTrue(added.getBooleanExtra("startDownload", false));
        currenyActivity usd = start(currenyActivity.class, added);
        waitForDownload();
        assertEquals(string(R.string.ready), toast());
        assertEquals("1.25000", text(usd, R.id.edit_exrate));
        tap(usd, R.id.button_save);

        // The GBP editor is not followed, so GBP keeps rate 1.00000. The restarted list shows
        // currencies in the order they were added.
        select(screen, R.id.spinnerAddCurrency, "GBP (Pound sterling)");
        tap(screen, R.id.button_addcurrency);
        screen = start(CurrenciesActivity.class);
        assertEquals(Arrays.asList("EUR | 1.00000", "USD | 1.25000", "GBP | 1.00000"), rows(screen, R.id.lw_waehrungen, R.id.listCurrencyName, R.id.listCurrencyExrate));

        select(screen, R.id.spinnerAddCurrency, "USD (US dollar)");
        tap(screen, R.id.button_addcurrency);
        assertEquals(string(R.string.currencyalreadychoosen), toast());

        // Row 0 holds the leading currency, whose rate is refused for editing; other rows open the
        // editor.
        tapRow(screen, R.id.lw_waehrungen, 0);
        assertEquals(string(R.string.origincurrencynoteditable), toast());
        tapRow(screen, R.id.lw_waehrungen, 2);
        assertEquals("GBP (Pound sterling)", text(follow(screen, currenyActivity.class), R.id.text_currencyCodeAndName));

        // The removal shows on the open screen and, as the restarted screen proves, in the
        // database.
        longPressRow(screen, R.id.lw_waehrungen, 2);
        confirm();
        assertEquals(Arrays.asList("EUR", "USD"), rows(screen, R.id.lw_waehrungen, R.id.listCurrencyName));
        assertEquals(Arrays.asList("EUR", "USD"), rows(start(CurrenciesActivity.class), R.id.lw_waehrungen, R.id.listCurrencyName));
    }

    @Test
    public void aTypedRateIsSavedForThisJourneyAndUsedForPayments() {
        journey trip = new journey();
        traveller anna = new traveller(trip.getJourneyId(), "Anna");
        new currency("CHF").activate();
        // A second journey that leads in CHF lets the test check that saving a rate for this
        // journey leaves that journey's currencies as they were.
        journey other = new journey("Bern", "CHF");

        currenyActivity screen = start(currenyActivity.class, rateScreen("CHF"));
        assertEquals("CHF (Swiss franc)", text(screen, R.id.text_currencyCodeAndName));
        assertEquals("1 EUR", text(screen, R.id.text_origin_currency));
        assertEquals("CHF", text(screen, R.id.text_foreignCurrencyCode));
        // An empty rate is refused and the editor stays open; "0,8" with a comma is then accepted.
        type(screen, R.id.edit_exrate, "");
        tap(screen, R.id.button_save);
        assertEquals(string(R.string.bittekurs), toast());
        assertFalse(screen.isFinishing());
        type(screen, R.id.edit_exrate, "0,8");
        tap(screen, R.id.button_save);
        assertTrue(screen.isFinishing());
        // The rate is read back for this journey's id: 0.8.
        assertEquals(0.8, new currency(new currency("CHF").getCurrencyId(), trip.getJourneyId()).getExrate(), 1e-9);
        assertEquals("CHF", other.getCurrencies().get(0).getName());

        EinzahlungActivity deposit = start(EinzahlungActivity.class);
        type(deposit, R.id.edit_betrag, "40");
        select(deposit, R.id.spinner_ez_fremdwaehrung, "CHF");
        tap(deposit, R.id.button_ok_payment);
        // 40 CHF at 0.8 per euro count as 40 / 0.8 = 50 EUR deposited, and the 8 CHF purchase as 8
        // / 0.8 = 10 EUR paid out.
        assertEquals(50.0, anna.getDepositSum(), 1e-9);

        EinkaufActivity purchase = start(EinkaufActivity.class);
        type(purchase, R.id.ek_edit_betrag, "8");
        type(purchase, R.id.ek_edit_beschreibung, "Kaffee");
        select(purchase, R.id.ek_spinner_fremdwaehrung, "CHF");
        tap(purchase, R.id.ek_button_ok);
        assertEquals(10.0, trip.getCashOutSum(), 1e-9);
    }

    @Test
    public void theDownloadReportsAMissingCurrencyAndAMissingServer() throws IOException, InterruptedException {
        new currency("EGP").activate();
        currenyActivity screen = start(currenyActivity.class, rateScreen("EGP"));
        // For this code the download fails with its own toast, and the rate field keeps 1.00000.
        tap(screen, R.id.button_download);
        waitForDownload();
        assertEquals(string(R.string.downloadfailed), toast());
        assertEquals("1.00000", text(screen, R.id.edit_exrate));

        new currency("SEK").activate();
        // The socket is closed as soon as its port is known, so connections through that proxy
        // port are refused, which the app reports with a different toast.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        // Clears the earlier toast, else waitForDownload would stop on it at once and the
        // assertion would read the old text.
        org.robolectric.shadows.ShadowToast.reset();
        screen = start(currenyActivity.class, rateScreen("SEK").putExtra("startDownload", true));
        waitForDownload();
        assertEquals(string(R.string.nointernet), toast());
    }
}
