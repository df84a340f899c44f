/*
 * Checks that a database in the older schema keeps its data when the app upgrades it on start.
 * oldDatabase writes tables and rows straight into the app's database file and marks it as version
 * 20 before any activity opens it. Starting MainActivity then upgrades it, and the screens and
 * model classes are read to check journeys, payments, debits, currencies and incomes. laterUpdate
 * lowers the stored version by one, so the next start upgrades again and shows whether rates get
 * inverted a second time.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.activities.CurrenciesActivity;
import de.brasabex.kassenbuch.activities.EinnahmenActivity;
import de.brasabex.kassenbuch.activities.KasseActivity;
import de.brasabex.kassenbuch.activities.MainActivity;
import de.brasabex.kassenbuch.activities.ReisendeActivity;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Job 19: a database of an older app version is upgraded in place when the app starts after an update. */
public class UpgradeTest extends AppTestBase {

    /** The oldest tables that onUpgrade knows: no currencies on payments, no debits, incomes or settings yet. */
    private void oldDatabase() {
        // This is the database name the app opens, so the app finds this file instead of creating
        // its own.
        File path = app().getDatabasePath("reisekasse");
        // The databases directory may not exist before the app first opens a database, and
        // openOrCreateDatabase needs it in place.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE reisen (reise_id INTEGER PRIMARY KEY AUTOINCREMENT, rname TEXT)");
        db.execSQL("CREATE TABLE personen (person_id INTEGER PRIMARY KEY AUTOINCREMENT, pname TEXT, email TEXT)");
        db.execSQL("CREATE TABLE reiseperson (reise_id INTEGER, person_id INTEGER)");
        db.execSQL("CREATE TABLE einzahlungen (einzahlung_id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, reise_id INTEGER, betrag DOUBLE, beschreibung TEXT, datum DATE, direkt LONG)");
        db.execSQL("CREATE TABLE ausgaben (ausgabe_id INTEGER PRIMARY KEY AUTOINCREMENT, reise_id INTEGER, betrag DOUBLE, kategorie TEXT, beschreibung TEXT, datum DATE, direkt LONG)");
        db.execSQL("CREATE TABLE startgeld (reise_id INTEGER, betrag DOUBLE)");
        db.execSQL("CREATE TABLE waehrungen (waehrung_id INTEGER PRIMARY KEY AUTOINCREMENT, waehrung TEXT, reise_id INTEGER, kurs DOUBLE)");
        db.execSQL("CREATE TABLE kategorien (kategorie TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE aktuellereise (id INTEGER PRIMARY KEY, reise_id INTEGER)");
        // Autoincrement gives Alt id 1 and Paris id 2, and the rows below refer to these ids.
        db.execSQL("INSERT INTO reisen (rname) VALUES ('Alt'), ('Paris')");
        // Row 0 of aktuellereise points at journey 2, which makes Paris the active journey.
        db.execSQL("INSERT INTO aktuellereise VALUES (0, 2)");
        db.execSQL("INSERT INTO personen (pname) VALUES ('Anna'), ('Ben')");
        // Anna (person 1) and Ben (person 2) both join Paris.
        db.execSQL("INSERT INTO reiseperson VALUES (2, 1), (2, 2)");
        db.execSQL("INSERT INTO startgeld VALUES (2, 40.0)");
        // Deposits sum to 100 + 30 = 130 and purchases to 60 + 30 = 90, so with the start amount
        // of 40 the till holds 40 + 130 - 90 = 80.
        db.execSQL("INSERT INTO einzahlungen (person_id, reise_id, betrag, beschreibung, datum, direkt) VALUES"
                + " (1, 2, 100.0, 'Kasseneinzahlung', '2019-05-01', 0), (2, 2, 30.0, 'Taxi', '2019-05-03', 1)");
        db.execSQL("INSERT INTO ausgaben (reise_id, betrag, kategorie, beschreibung, datum, direkt) VALUES"
                + " (2, 60.0, 'Essen', 'Crêpes', '2019-05-02', 0), (2, 30.0, 'Sonstiges', 'Taxi', '2019-05-03', 2)");
        // The journey's USD rate of 0.8 is expected back as 1 / 0.8 = 1.25 on the shared currency
        // after the upgrade.
        db.execSQL("INSERT INTO waehrungen (waehrung, reise_id, kurs) VALUES ('USD', 2, 0.8)");
        db.execSQL("INSERT INTO kategorien VALUES ('Essen'), ('Sonstiges')");
        // The upgrade starts from this version, and closing the database releases the file before
        // the app opens it.
        db.setVersion(20);
        db.close();
    }

    /** The app is updated once more: the next start finds the database one version behind. */
    private void laterUpdate() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("reisekasse").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Being one version behind makes the next open upgrade data that is already converted.
        db.setVersion(db.getVersion() - 1);
        db.close();
    }

    /** A deposit in dollars at a typed rate of 1.25 per euro; its rate after the next update. */
    private double dollarRateAfterALaterUpdate() {
        deposit dollars = new deposit();
        // 100 USD at 1.25, saved for traveller id 1 in the active journey.
        dollars.save(new journey().getJourneyId(), 1L, 100, "x", "2026-01-01", false, "USD", 1.25);
        laterUpdate();
        start(MainActivity.class);
        // Reloading the deposit by id reads the rate as it was stored after the upgrade.
        return new deposit(dollars.getDepositId()).getExrate();
    }

    @Test
    public void aNewInstallKeepsItsRatesThroughALaterUpdate() {
        // Starting first lets the app create a current database, so the later update runs on a new
        // install's data.
        start(MainActivity.class);
        assertEquals(1.25, dollarRateAfterALaterUpdate(), 1e-9);
    }

    @Test
    public void anOlderDatabaseKeepsItsJourneysAndPaymentsAfterTheUpdate() {
        oldDatabase();
        MainActivity main = start(MainActivity.class);
        assertEquals("Paris", text(main, R.id.button_act_reise));
        assertEquals("80.00 EUR", text(main, R.id.textKassenbestand));

        KasseActivity cash = start(KasseActivity.class);
        assertEquals("40.00 EUR", text(cash, R.id.kasse_text_startgeld));
        assertEquals("130.00 EUR", text(cash, R.id.kasse_text_einzahlung));
        assertEquals("90.00 EUR", text(cash, R.id.kasse_text_auszahlung));
        assertEquals(Arrays.asList("Crêpes | 60.00 EUR", "Taxi | 30.00 EUR"), rows(cash, R.id.kasse_list_ausgaben, R.id.text_beschreibung, R.id.text_betrag));
        assertEquals(Arrays.asList(string(R.string.Startbetrag) + " | 40.00"), rows(start(EinnahmenActivity.class), R.id.list_einnahmen, R.id.einnahme_name, R.id.einnahme_betrag));

        // each purchase is now split onto the journey's travellers
        assertEquals(Arrays.asList("Anna | 100.00 EUR | -45.00 EUR | 55.00 EUR", "Ben | 30.00 EUR | -45.00 EUR | -15.00 EUR"),
                rows(start(ReisendeActivity.class), R.id.reisendeListe, R.id.reisenderName, R.id.reisenderCashing, R.id.reisenderCashing2, R.id.reisenderCashing3));
        // Each purchase is split into one EUR debit per traveller, half each: 60 / 2 + 30 / 2 = 45
        // for both Anna and Ben, so Anna's 100 leaves 55 and Ben's 30 leaves -15.
        for (purchase p : new journey().getPurchases()) {
            for (debit d : p.getDebits()) {
                assertEquals(p.getAmount() / 2, d.getAmount(), 1e-9);
                assertEquals("EUR", d.getCurrency());
            }
        }
        // The second deposit read from the journey also carries EUR after the upgrade.
        assertEquals("EUR", new journey().getDeposits().get(1).getCurrency());

        // the journey's own dollar rate became a link to the shared currency, inverted
        assertEquals(Arrays.asList("EUR | 1.00000", "USD | 1.25000"),
                rows(start(CurrenciesActivity.class), R.id.lw_waehrungen, R.id.listCurrencyName, R.id.listCurrencyExrate));
        assertEquals(34, new journey().getAllCurrencies().size());
        // Both old journeys, Alt and Paris, are kept.
        assertEquals(2, new de.brasabex.kassenbuch.utils.App().getReisen().size());
        // the start amount counts in the journey's currency
        assertEquals(1.0, new journey().getIncomes().get(0).getExrate(), 0);

        // rates are turned round once only, not again on the next update
        assertEquals(1.25, dollarRateAfterALaterUpdate(), 1e-9);
    }
}
