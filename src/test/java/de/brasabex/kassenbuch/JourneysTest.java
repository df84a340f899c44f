/*
 * Checks the journey list and a journey's detail screen: adding journeys with a leading currency,
 * sums shown in the journey's own currency, renaming, making a journey active, and deleting
 * journeys together with their incomes and currencies. A fresh database starts with the default
 * journey at id 1. Deleting the last journey, from the list or from the detail menu, leaves a
 * newly made default journey in its place.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import de.brasabex.kassenbuch.activities.MainActivity;
import de.brasabex.kassenbuch.activities.ReiseActivity;
import de.brasabex.kassenbuch.activities.ReiselisteActivity;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.income;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 3 and 4: the journey list and one journey's detail. */
public class JourneysTest extends AppTestBase {

    /**
     * The spinner holds currency objects, so the currency is chosen by getName rather than through
     * select(). Adding a journey closes the list screen and opens the main screen.
     */
    private MainActivity addJourney(String name, String leadingCurrency) {
        ReiselisteActivity journeys = start(ReiselisteActivity.class);
        type(journeys, R.id.rl_edit_addperson, name);
        Spinner spinner = journeys.findViewById(R.id.spinner_currency);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((currency) spinner.getItemAtPosition(i)).getName().equals(leadingCurrency)) {
                spinner.setSelection(i);
            }
        }
        tap(journeys, R.id.rl_button_addperson);
        assertTrue(journeys.isFinishing());
        return follow(journeys, MainActivity.class);
    }

    @Test
    public void addJourneysWithTheirCurrencyAndListThem() {
        // A new journey becomes the active one: the main screen shows its name, and a dollar
        // journey shows its empty till in dollars.
        MainActivity main = addJourney("Rom", "EUR");
        assertEquals("Rom", text(main, R.id.button_act_reise));
        main = addJourney("USA", "USD");
        assertEquals("USA", text(main, R.id.button_act_reise));
        assertEquals("0.00 USD", text(main, R.id.textKassenbestand));

        ReiselisteActivity journeys = start(ReiselisteActivity.class);
        // An empty name is refused with a toast.
        tap(journeys, R.id.rl_button_addperson);
        assertEquals(string(R.string.bittenamenangeben), toast());
        // The default journey comes first, then the others in the order they were added. Rows are
        // plain TextViews, so no view ids are passed.
        assertEquals(Arrays.asList("Meine erste Reise", "Rom", "USA"), rows(journeys, R.id.reisen_list));
        // the spinner starts on the active journey's currency
        assertEquals("USD", ((currency) ((Spinner) journeys.findViewById(R.id.spinner_currency)).getSelectedItem()).getName());

        tapRow(journeys, R.id.reisen_list, 1);
        ReiseActivity rom = follow(journeys, ReiseActivity.class);
        assertEquals("Rom", text(rom, R.id.text_reise_name));
    }

    @Test
    public void journeyDetailShowsSumsAndTravellersAndIsRenamedAndActivated() {
        // the active journey has another leading currency than the one shown
        new journey("Oslo", "NOK").setActive();
        journey rom = new journey("Rom", "EUR");
        traveller anna = new traveller(rom.getJourneyId(), "Anna");
        new traveller(rom.getJourneyId(), "Ben");
        new de.brasabex.kassenbuch.classes.deposit().save(rom.getJourneyId(), anna.getId(), 100, "x", "2026-01-02", false, "EUR", 1.0);
        new de.brasabex.kassenbuch.classes.income().save(rom.getJourneyId(), "Start", 50, "EUR", 1.0, "2026-01-01");
        new de.brasabex.kassenbuch.classes.purchase().save(rom.getJourneyId(), 30, "Essen", "Pizza", "2026-01-03", 0L, "EUR", 1.0, null);

        // The detail screen is opened by id for a journey that isn't active.
        ReiseActivity detail = start(ReiseActivity.class, new Intent(app(), ReiseActivity.class).putExtra("journeyId", rom.getJourneyId()));
        // The sums are in the shown journey's currency, not in that of the active one. The till
        // holds 50 income + 100 deposit − 30 purchase = 120.
        assertEquals("100.00 EUR", text(detail, R.id.r_kasse_text_einzahlung));
        assertEquals("30.00 EUR", text(detail, R.id.r_kasse_text_auszahlung));
        assertEquals("120.00 EUR", text(detail, R.id.r_kasse_text_kassenbestand));
        assertEquals("50.00 EUR", text(detail, R.id.r_text_einnahmen));
        // Each traveller row joins the name and three amounts: the first traveller's 100 EUR
        // deposit appears in the first and third amounts, and the second traveller's amounts are
        // zero.
        assertEquals(Arrays.asList("Anna | 100.00 EUR | -0.00 EUR | 100.00 EUR", "Ben | 0.00 EUR | -0.00 EUR | 0.00 EUR"),
                rows(detail, R.id.list_travellers, R.id.reisenderName, R.id.reisenderCashing,
                        R.id.reisenderCashing2, R.id.reisenderCashing3));

        type(detail, R.id.text_reise_name, "Rom 2026");
        // The rename keeps the leading currency, and reading the journey again by id shows the
        // stored name.
        tap(detail, R.id.r_button_edit);
        assertEquals(string(R.string.namegeandert), toast());
        assertEquals("Rom 2026", new journey(rom.getJourneyId()).getJourneyName());
        assertEquals("EUR", new journey(rom.getJourneyId()).getLeadingCurrency());

        // Oslo is still the active one until the button makes Rom active
        assertEquals("Oslo", new journey().getJourneyName());
        // The button makes the shown journey active and opens the main screen.
        tap(detail, R.id.button_act_reise);
        assertEquals("Rom 2026", text(follow(detail, MainActivity.class), R.id.button_act_reise));

        // Id 1 is the default journey, and its detail menu makes it active again.
        ReiseActivity first = start(ReiseActivity.class, new Intent(app(), ReiseActivity.class).putExtra("journeyId", 1L));
        menu(first, R.id.menu_reiseact);
        assertEquals("Meine erste Reise", text(follow(first, MainActivity.class), R.id.button_act_reise));
    }

    @Test
    public void deletingJourneysAfterConfirmationLeavesTheDefaultJourney() {
        // Here the active journey is the default one. The income and currency tied to it let the
        // deletion be checked in their tables.
        Long first = new journey().getJourneyId();
        new income().save(first, "Pfand", 5, "EUR", 1.0, "2026-01-01");
        new currency("USD").activate(first);
        journey rom = new journey("Rom", "EUR");
        rom.setActive();
        ReiselisteActivity journeys = start(ReiselisteActivity.class);
        longPressRow(journeys, R.id.reisen_list, 0);
        // The negative answer deletes nothing.
        answer(android.app.AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Meine erste Reise", "Rom"), rows(journeys, R.id.reisen_list));

        longPressRow(journeys, R.id.reisen_list, 0);
        confirm();
        assertEquals(string(R.string.reisegeloscht), toast());
        assertEquals(Arrays.asList("Rom"), rows(journeys, R.id.reisen_list));
        // its incomes and currencies go with it
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("reisekasse").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "einnahmen", "reise_id = " + first)
                + DatabaseUtils.queryNumEntries(db, "reisewaehrung", "reise_id = " + first));
        db.close();

        // the last one goes from its detail screen's menu; a new default journey takes its place
        ReiseActivity detail = start(ReiseActivity.class, new Intent(app(), ReiseActivity.class).putExtra("journeyId", rom.getJourneyId()));
        // Deleting the last journey from its detail menu leads to the list. The list shows a new
        // default journey, and the main screen shows it as active.
        menu(detail, R.id.menu_deletereise);
        confirm();
        assertEquals(string(R.string.allereisengeloscht), toast());
        journeys = follow(detail, ReiselisteActivity.class);
        assertEquals(Arrays.asList("Meine erste Reise"), rows(journeys, R.id.reisen_list));
        assertEquals("Meine erste Reise", text(start(MainActivity.class), R.id.button_act_reise));
    }

    @Test
    public void deletingTheLastJourneyFromTheListShowsTheNewDefaultJourney() {
        ReiselisteActivity journeys = start(ReiselisteActivity.class);
        // Row 0 is the fresh database's only journey, the default one.
        longPressRow(journeys, R.id.reisen_list, 0);
        confirm();
        assertEquals(string(R.string.allereisengeloscht), toast());
        assertEquals(Arrays.asList("Meine erste Reise"), rows(journeys, R.id.reisen_list));
        // The new default journey gets an id above 1, so it is a new row, not the old id reused.
        assertTrue(new journey().getJourneyId() > 1);
    }
}
