/*
 * Checks deposits, the cash overview and incomes through their screens against the app's database.
 * Each test starts from the active journey with three travellers and US dollars at 1.25 per euro.
 * Amounts in dollars are stored divided by the rate and summed in the leading currency, so 100 USD
 * counts as 80 EUR, and many assertions trace that conversion. Results are read back through the
 * domain classes, as deposits per traveller and till cash, as well as through the screens that
 * show them.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;

import de.brasabex.kassenbuch.activities.DirektzahlungActivity;
import de.brasabex.kassenbuch.activities.EinkaufActivity;
import de.brasabex.kassenbuch.activities.EinnahmenActivity;
import de.brasabex.kassenbuch.activities.EinzahlungActivity;
import de.brasabex.kassenbuch.activities.KasseActivity;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7 to 9: deposits, the cash overview and incomes. */
public class CashTest extends AppTestBase {

    private journey trip;
    private traveller anna, ben, cleo;

    @Before
    public void travellersAndDollars() {
        // new journey() without arguments gives the active journey. The screens work on that
        // journey, so they offer these three travellers.
        trip = new journey();
        anna = new traveller(trip.getJourneyId(), "Anna");
        ben = new traveller(trip.getJourneyId(), "Ben");
        cleo = new traveller(trip.getJourneyId(), "Cleo");
        currency usd = new currency("USD");
        usd.activate();
        // The rate is saved for this journey only. It is dollars per euro, so dividing by it gives
        // euros.
        usd.save("USD", "US dollar", 1.25, usd.getCurrencyId(), trip.getJourneyId());
    }

    /**
     * Enters one deposit as a user would. The screen closing shows that the deposit was accepted.
     */
    private void deposit(String amount, String currencyCode, String who) {
        EinzahlungActivity screen = start(EinzahlungActivity.class);
        type(screen, R.id.edit_betrag, amount);
        select(screen, R.id.spinner_ez_fremdwaehrung, currencyCode);
        select(screen, R.id.spinner_person, who);
        tap(screen, R.id.button_ok_payment);
        assertTrue(screen.isFinishing());
    }

    private List<String> depositsOf(traveller t) {
        List<String> amounts = new ArrayList<>();
        for (deposit d : t.getDeposits()) {
            // Reduces each deposit to its stored amount, its currency and its rate; the amount is
            // already in the leading currency.
            amounts.add(String.format("%.2f %s %.2f", d.getAmount(), d.getCurrency(), d.getExrate()));
        }
        return amounts;
    }

    @Test
    public void depositsForOneTravellerForAllAndInADollars() {
        deposit("100", "EUR", "Anna");
        assertEquals(string(R.string.einzahlungerfolgreich), toast());
        // The "alle" entry gives each of the three travellers a separate 20 EUR deposit, hence the
        // 3 in the toast and five deposits in all. The 100 USD are stored as 100 / 1.25 = 80.
        deposit("20", "EUR", "alle");
        assertEquals("3 " + string(R.string.einzahlungangelegt), toast());
        deposit("100", "USD", "Ben");

        EinzahlungActivity empty = start(EinzahlungActivity.class);
        tap(empty, R.id.button_ok_payment);
        assertEquals(string(R.string.bittebetrag), toast());
        // A lone separator is refused with the same toast as an empty field, so it is not taken as
        // an amount.
        type(empty, R.id.edit_betrag, ".");
        tap(empty, R.id.button_ok_payment);
        assertEquals(string(R.string.bittebetrag), toast());

        assertEquals(Arrays.asList("100.00 EUR 1.00", "20.00 EUR 1.00"), depositsOf(anna));
        assertEquals(Arrays.asList("20.00 EUR 1.00", "80.00 USD 1.25"), depositsOf(ben));
        assertEquals(Arrays.asList("20.00 EUR 1.00"), depositsOf(cleo));
        assertEquals(5, trip.getDeposits().size());
        // The till holds 100 + 3 × 20 + 80 = 240.
        assertEquals(240.0, trip.getTillCash(), 1e-9);

        KasseActivity cash = start(KasseActivity.class);
        // The overview shows the stored 80 EUR and, in parentheses, the dollars they came from: 80
        // × 1.25 = 100.
        assertTrue(rows(cash, R.id.kasse_list_einzahlungen, R.id.text_betrag, R.id.text_foreignAmount).contains("80.00 EUR | (100.00 USD)"));
    }

    @Test
    public void anExistingDepositIsChangedAndDeleted() {
        // save takes the amount in the given currency: 80 USD at 1.25 is stored as 64 EUR, and the
        // editor shows it back as 64 × 1.25 = 80.00.
        new deposit().save(trip.getJourneyId(), ben.getId(), 80, "x", "2026-03-04", false, "USD", 1.25);
        Long id = ben.getDeposits().get(0).getDepositId();
        Intent edit = new Intent(app(), EinzahlungActivity.class).putExtra("depositId", id);
        EinzahlungActivity screen = start(EinzahlungActivity.class, edit);
        assertEquals("80.00", text(screen, R.id.edit_betrag));
        assertEquals("USD", ((android.widget.Spinner) screen.findViewById(R.id.spinner_ez_fremdwaehrung)).getSelectedItem());
        assertEquals("Ben", ((android.widget.Spinner) screen.findViewById(R.id.spinner_person)).getSelectedItem());
        // The stored year-first date is shown day-first on the button.
        assertEquals("04.03.2026", text(screen, R.id.ez_button_time));

        type(screen, R.id.edit_betrag, "50");
        select(screen, R.id.spinner_person, "Cleo");
        // With USD still selected, the typed 50 is stored as 50 / 1.25 = 40. Choosing another
        // traveller moves the deposit rather than copying it, so its first owner has none left.
        tap(screen, R.id.button_ok_payment);
        assertEquals(string(R.string.einzahlunggeandert), toast());
        assertEquals(Arrays.asList("40.00 USD 1.25"), depositsOf(cleo));
        assertEquals(0, ben.getDeposits().size());

        screen = start(EinzahlungActivity.class, edit);
        // The delete menu item asks first, and the deposit is removed only after confirm().
        menu(screen, R.id.ezmenu_deleteeinkauf);
        confirm();
        assertEquals(string(R.string.Einzahlunggeloscht), toast());
        assertTrue(screen.isFinishing());
        assertEquals(0, trip.getDeposits().size());
    }

    @Test
    public void cashOverviewShowsSumsAndOpensEditors() {
        new deposit().save(trip.getJourneyId(), anna.getId(), 200, "x", "2026-01-02", false, "EUR", 1.0);
        new de.brasabex.kassenbuch.classes.income().save(trip.getJourneyId(), "Start", 50, "EUR", 1.0, "2026-01-01");
        purchase pizza = new purchase();
        pizza.save(trip.getJourneyId(), 60, "Essen", "Pizza", "2026-01-03", 0L, "EUR", 1.0, null);
        deposit paid = new deposit();
        // A deposit flagged true and a purchase that carries its id form a direct payment, and 25
        // USD count as 20 EUR on both sides. The pizza purchase passes 0 as deposit id and stays a
        // plain purchase.
        paid.save(trip.getJourneyId(), ben.getId(), 25, "Taxi", "2026-01-04", true, "USD", 1.25);
        purchase taxi = new purchase();
        taxi.save(trip.getJourneyId(), 25, "Sonstiges", "Taxi", "2026-01-04", paid.getDepositId(), "USD", 1.25, null);

        KasseActivity cash = start(KasseActivity.class);
        // The start money is the income, 50. Deposits are 200 + 20 = 220, payouts 60 + 20 = 80,
        // and the till holds 50 + 220 − 80 = 190, so the direct payment raises both sides and
        // leaves the till as it was.
        assertEquals("50.00 EUR", text(cash, R.id.kasse_text_startgeld));
        assertEquals("220.00 EUR", text(cash, R.id.kasse_text_einzahlung));
        assertEquals("80.00 EUR", text(cash, R.id.kasse_text_auszahlung));
        assertEquals("190.00 EUR", text(cash, R.id.kasse_text_kassenbestand));
        // Only the dollar purchase gets a foreign amount; the euro purchase leaves that view
        // empty.
        assertEquals(Arrays.asList("Pizza | 60.00 EUR | ", "Taxi | 20.00 EUR |  (25.00 USD)"),
                rows(cash, R.id.kasse_list_ausgaben, R.id.text_beschreibung, R.id.text_betrag, R.id.text_foreignAmount));
        assertEquals("2026-01-04 (Direktzahlung)", rows(cash, R.id.kasse_list_ausgaben, R.id.dateName).get(1));
        assertEquals(Arrays.asList("2026-01-02 (Anna)", "2026-01-04 (Ben)"), rows(cash, R.id.kasse_list_einzahlungen, R.id.dateName));

        // Each tap is followed at once, because follow consumes the recorded intent. A plain
        // purchase opens the purchase editor, a linked one the direct-payment editor, and both
        // receive the purchase id.
        tapRow(cash, R.id.kasse_list_ausgaben, 0);
        assertEquals(pizza.getPurchaseId(), follow(cash, EinkaufActivity.class).getIntent().getExtras().get("purchaseId"));
        tapRow(cash, R.id.kasse_list_ausgaben, 1);
        assertEquals(taxi.getPurchaseId(), follow(cash, DirektzahlungActivity.class).getIntent().getExtras().get("purchaseId"));
        tapRow(cash, R.id.kasse_list_einzahlungen, 0);
        follow(cash, EinzahlungActivity.class);
        // the deposit of a direct payment opens the direct payment
        tapRow(cash, R.id.kasse_list_einzahlungen, 1);
        DirektzahlungActivity direct = follow(cash, DirektzahlungActivity.class);
        // The editor opened from the deposit side shows the purchase's description, so it has
        // found the purchase linked to that deposit.
        assertEquals("Taxi", text(direct, R.id.dp_edit_beschreibung));

        // The overview's menu leads to the income screen.
        menu(cash, R.id.menu_kassenkorrektur);
        follow(cash, EinnahmenActivity.class);
    }

    @Test
    public void incomesAreAddedWithADateCountedAndDeleted() {
        new deposit().save(trip.getJourneyId(), anna.getId(), 100, "x", "2026-01-02", false, "EUR", 1.0);
        EinnahmenActivity incomes = start(EinnahmenActivity.class);
        type(incomes, R.id.einnahme_edit_beschreibung, "Pfand");
        type(incomes, R.id.einnahme_edit_betrag, "12,50");
        tap(incomes, R.id.einnahme_button_ok_payment);
        // A comma works as decimal separator, so 12,50 is stored as 12.50, and a successful save
        // empties the amount field for the next entry.
        assertEquals("", text(incomes, R.id.einnahme_edit_betrag));

        type(incomes, R.id.einnahme_edit_beschreibung, "Fund");
        type(incomes, R.id.einnahme_edit_betrag, "25");
        select(incomes, R.id.einnahme_spinner_fremdwaehrung, "USD");
        tap(incomes, R.id.einnahme_button_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 is the seventh month, as the button's day-first
        // text confirms.
        picker.updateDate(2026, 6, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14.07.2026", text(incomes, R.id.einnahme_button_time));
        tap(incomes, R.id.einnahme_button_ok_payment);

        // a missing description is refused
        type(incomes, R.id.einnahme_edit_betrag, "5");
        tap(incomes, R.id.einnahme_button_ok_payment);
        assertEquals(string(R.string.bittebetragundbeschreibung), toast());
        // nor is an amount that is no number
        type(incomes, R.id.einnahme_edit_beschreibung, "Rest");
        type(incomes, R.id.einnahme_edit_betrag, ",");
        tap(incomes, R.id.einnahme_button_ok_payment);
        assertEquals(string(R.string.bittebetrag), toast());

        // The 25 USD income is listed as 25 / 1.25 = 20.00. Only the second row's date is checked,
        // in the year-first form the list uses.
        assertEquals(Arrays.asList("Pfand | 12.50", "Fund | 20.00 | 2026-07-14"),
                Arrays.asList(rows(incomes, R.id.list_einnahmen, R.id.einnahme_name, R.id.einnahme_betrag).get(0),
                        rows(incomes, R.id.list_einnahmen, R.id.einnahme_name, R.id.einnahme_betrag, R.id.einnahme_datum).get(1)));
        // The till holds 100 deposited + 12.50 + 20 in incomes = 132.50, and the start money shows
        // the two incomes, 32.50.
        assertEquals(132.5, trip.getTillCash(), 1e-9);
        assertEquals("32.50 EUR", text(start(KasseActivity.class), R.id.kasse_text_startgeld));

        // A long press asks before deleting, and after that the till drops by 12.50 to 120.
        longPressRow(incomes, R.id.list_einnahmen, 0);
        confirm();
        assertEquals(string(R.string.einnahmegeloescht), toast());
        assertEquals(Arrays.asList("Fund"), rows(incomes, R.id.list_einnahmen, R.id.einnahme_name));
        assertEquals(120.0, trip.getTillCash(), 1e-9);
    }
}
