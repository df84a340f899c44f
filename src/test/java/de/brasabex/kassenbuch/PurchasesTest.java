/*
 * Robolectric tests for the purchase, direct-payment, purchase-list and category screens, with
 * results checked through the stored objects. Setup builds a journey with three travellers, has
 * Anna deposit 300 of the leading currency, and activates USD at rate 1.25. share and shares read
 * the per-traveller split rows as "name amount currency xportion", so a whole split compares as
 * one string. debits lists a purchase's stored debits as name and two-decimal amount, and last
 * gives the newest purchase. Each test fills a screen, taps OK, then checks the toast, the
 * purchases, the debits and the till.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import de.brasabex.kassenbuch.activities.DirektzahlungActivity;
import de.brasabex.kassenbuch.activities.EinkaeufeActivity;
import de.brasabex.kassenbuch.activities.EinkaufActivity;
import de.brasabex.kassenbuch.activities.categoriesActivity;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10, 12, 13 and 14: purchases, direct payments, the purchase list and categories. */
public class PurchasesTest extends AppTestBase {

    /**
     * Rebuilt before each test, so each test starts from a fresh journey with the same three
     * travellers.
     */
    private journey trip;
    private traveller anna, ben, cleo;

    @Before
    public void travellersWithMoneyInTheTill() {
        trip = new journey();
        anna = new traveller(trip.getJourneyId(), "Anna");
        ben = new traveller(trip.getJourneyId(), "Ben");
        cleo = new traveller(trip.getJourneyId(), "Cleo");
        new deposit().save(trip.getJourneyId(), anna.getId(), 300, "x", "2026-01-01", false, "EUR", 1.0);
        currency usd = new currency("USD");
        usd.activate();
        // The rate 1.25 turns foreign amounts into the leading currency by division: 30 USD is
        // stored as 24 and 125 USD as 100.
        usd.save("USD", "US dollar", 1.25, usd.getCurrencyId(), trip.getJourneyId());
    }

    /** The traveller row i of the split on a purchase screen. */
    private ViewGroup share(android.app.Activity screen, int listId, int i) {
        // Children of the split list come in traveller order, Anna, Ben, Cleo, which the expected
        // strings rely on.
        return (ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(i);
    }

    private String shares(android.app.Activity screen, int listId) {
        List<String> shares = new ArrayList<>();
        // Reads exactly three rows, one per traveller from setup.
        for (int i = 0; i < 3; i++) {
            ViewGroup row = share(screen, listId, i);
            shares.add(text(row, R.id.special_reisender) + " " + text(row, R.id.special_ek_edit_betrag) + " " + text(row, R.id.special_currency)
                    + " x" + text(row, R.id.special_portion));
        }
        return String.join(", ", shares);
    }

    private String debits(purchase p) {
        List<String> debits = new ArrayList<>();
        // Builds the purchase again from its id on each call, so checks made after an edit see the
        // new debits.
        for (debit d : new purchase(p.getPurchaseId()).getDebits()) {
            // Travellers whose share is zero have no debit and so do not appear, as in "Anna
            // 30.00, Ben 60.00".
            debits.add(new traveller(d.getTravellerId()).getName() + " " + String.format("%.2f", d.getAmount()));
        }
        return String.join(", ", debits);
    }

    private purchase last() {
        ArrayList<purchase> purchases = trip.getPurchases();
        // Only called after at least one purchase is saved, because get(size - 1) fails on an
        // empty list.
        return purchases.get(purchases.size() - 1);
    }

    private EinkaufActivity newPurchase(String amount, String description) {
        EinkaufActivity screen = start(EinkaufActivity.class);
        type(screen, R.id.ek_edit_betrag, amount);
        type(screen, R.id.ek_edit_beschreibung, description);
        return screen;
    }

    @Test
    public void purchasesAreSplitEvenlyByPortionsOrByHand() {
        EinkaufActivity screen = newPurchase("90", "Pizza");
        select(screen, R.id.ek_categorie_spinner, "Essen");
        // 90 split over one portion each gives 30 per traveller.
        assertEquals("Anna 30.00 EUR x1, Ben 30.00 EUR x1, Cleo 30.00 EUR x1", shares(screen, R.id.ek_specialdevision));
        tap(screen, R.id.ek_button_ok);
        assertTrue(screen.isFinishing());
        assertEquals(string(R.string.Einkaufangelegt), toast());
        assertEquals("Anna 30.00, Ben 30.00, Cleo 30.00", debits(last()));
        assertEquals("Essen", last().getCategorie());

        screen = newPurchase("90", "Hotel");
        ((android.widget.Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        share(screen, R.id.ek_specialdevision, 1).findViewById(R.id.special_button_plus).performClick();
        share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_button_minus).performClick();
        share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_button_minus).performClick();
        assertEquals("Anna 30.00 EUR x1, Ben 60.00 EUR x2, Cleo 0.00 EUR x0", shares(screen, R.id.ek_specialdevision));
        tap(screen, R.id.ek_button_ok);
        assertEquals("Anna 30.00, Ben 60.00", debits(last()));
        assertTrue(last().isSpecialDivision());

        screen = newPurchase("10", "Eis");
        // Typing shares by hand sets their portions to 0 and makes the total their sum: 4 + 2.5 +
        // 0 = 6.50. A comma is accepted as the decimal sign, and the zero share leaves Cleo
        // without a debit.
        type(screen, (android.widget.TextView) share(screen, R.id.ek_specialdevision, 0).findViewById(R.id.special_ek_edit_betrag), "4");
        type(screen, (android.widget.TextView) share(screen, R.id.ek_specialdevision, 1).findViewById(R.id.special_ek_edit_betrag), "2,5");
        type(screen, (android.widget.TextView) share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_ek_edit_betrag), "0");
        assertEquals("6.50", text(screen, R.id.ek_edit_betrag));
        assertEquals("Anna 4 EUR x0, Ben 2,5 EUR x0, Cleo 0 EUR x0", shares(screen, R.id.ek_specialdevision));
        tap(screen, R.id.ek_button_ok);
        assertEquals(6.5, last().getAmount(), 1e-9);
        assertEquals("Anna 4.00, Ben 2.50", debits(last()));

        // a purchase in dollars is stored in the leading currency
        screen = newPurchase("30", "Museum");
        // Switching to USD shows shares of 10 USD each, but saving stores 30 / 1.25 = 24 with
        // debits of 8 each, while the purchase keeps "USD" as its currency.
        select(screen, R.id.ek_spinner_fremdwaehrung, "USD");
        assertEquals("Anna 10.00 USD x1, Ben 10.00 USD x1, Cleo 10.00 USD x1", shares(screen, R.id.ek_specialdevision));
        tap(screen, R.id.ek_button_ok);
        assertEquals(24.0, last().getAmount(), 1e-9);
        assertEquals("USD", last().getCurrency());
        assertEquals("Anna 8.00, Ben 8.00, Cleo 8.00", debits(last()));

        // a cleared portion counts as 0
        screen = newPurchase("20", "Taxi");
        // Clearing Cleo's portion then pressing plus gives 1, so an empty portion is read as 0.
        // With Anna's portion cleared too, the 20 is split between Ben and Cleo at 10 each.
        android.widget.TextView cleosPortion = share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_portion);
        type(screen, cleosPortion, "");
        share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_button_plus).performClick();
        assertEquals("1", cleosPortion.getText().toString());
        type(screen, (android.widget.TextView) share(screen, R.id.ek_specialdevision, 0).findViewById(R.id.special_portion), "");
        tap(screen, R.id.ek_button_ok);
        assertEquals("Ben 10.00, Cleo 10.00", debits(last()));

        // An empty amount or empty description gives bittebetragundbeschreibung, and a lone "."
        // gives bittebetrag. None of these save, so only the five purchases above exist.
        screen = newPurchase("", "Nichts");
        tap(screen, R.id.ek_button_ok);
        assertEquals(string(R.string.bittebetragundbeschreibung), toast());
        screen = newPurchase(".", "Nichts");
        tap(screen, R.id.ek_button_ok);
        assertEquals(string(R.string.bittebetrag), toast());
        screen = newPurchase("5", "");
        tap(screen, R.id.ek_button_ok);
        assertEquals(string(R.string.bittebetragundbeschreibung), toast());
        assertFalse(screen.isFinishing());
        assertEquals(5, trip.getPurchases().size());
    }

    @Test
    public void aPurchaseLargerThanTheTillAsksWhatToDo() {
        // 400 exceeds the 300 in the till. The negative answer only advises a deposit and saves
        // nothing.
        EinkaufActivity screen = newPurchase("400", "Auto");
        select(screen, R.id.ek_categorie_spinner, "Tanken");
        tap(screen, R.id.ek_button_ok);
        assertEquals(string(R.string.Kassenbestandreichtnicht), dialogMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(string(R.string.Einzahlungvornehmen), toast());
        assertEquals(0, trip.getPurchases().size());

        tap(screen, R.id.ek_button_ok);
        // The neutral answer saves anyway and lets the till go negative: 300 − 400 = −100.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, trip.getPurchases().size());
        assertEquals(-100.0, trip.getTillCash(), 1e-9);

        // 125 USD is 100 in the leading currency, more than the −100 till. Confirming closes this
        // screen and opens a direct payment prefilled with description, amount, category and
        // currency. There the shares appear to three decimals: 125 / 3 = 41.667.
        screen = newPurchase("125", "Mietwagen");
        select(screen, R.id.ek_categorie_spinner, "Tanken");
        select(screen, R.id.ek_spinner_fremdwaehrung, "USD");
        tap(screen, R.id.ek_button_ok);
        confirm();
        assertTrue(screen.isFinishing());
        DirektzahlungActivity direct = follow(screen, DirektzahlungActivity.class);
        assertEquals("Mietwagen", text(direct, R.id.dp_edit_beschreibung));
        assertEquals("125.00", text(direct, R.id.dz_edit_betrag));
        assertEquals("Tanken", ((Spinner) direct.findViewById(R.id.dp_categorie_spinner)).getSelectedItem());
        assertEquals("USD", ((Spinner) direct.findViewById(R.id.button_dz_fremdwaehrung)).getSelectedItem());
        assertEquals("Anna 41.667 USD x1, Ben 41.667 USD x1, Cleo 41.667 USD x1", shares(direct, R.id.dz_specialdevision));
        select(direct, R.id.spinner_person, "Cleo");
        tap(direct, R.id.dz_button_ok);
        purchase hire = last();
        // Cleo pays the 100 herself as a deposit, and each traveller carries 100 / 3 ≈ 33.33.
        assertEquals(100.0, hire.getAmount(), 1e-9);
        assertTrue(hire.isDirectPayment());
        assertEquals("Anna 33.33, Ben 33.33, Cleo 33.33", debits(hire));
        assertEquals(100.0, cleo.getDepositSum(), 1e-9);
    }

    @Test
    public void anExistingPurchaseIsChangedAndDeleted() {
        EinkaufActivity screen = newPurchase("60", "Pizza");
        // Cleo drops to zero portions, so 60 splits as 30 for Anna and 30 for Ben.
        share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_button_minus).performClick();
        tap(screen, R.id.ek_button_ok);
        purchase pizza = last();
        assertEquals("Anna 30.00, Ben 30.00", debits(pizza));

        Intent edit = new Intent(app(), EinkaufActivity.class).putExtra("purchaseId", pizza.getPurchaseId());
        screen = start(EinkaufActivity.class, edit);
        assertEquals("60.00", text(screen, R.id.ek_edit_betrag));
        assertEquals("Pizza", text(screen, R.id.ek_edit_beschreibung));
        // The reopened screen shows the saved split with the switch on and Cleo's row at "0 EUR
        // x0".
        assertTrue(((android.widget.Switch) screen.findViewById(R.id.switch1)).isChecked());
        assertEquals("Anna 30.00 EUR x1, Ben 30.00 EUR x1, Cleo 0 EUR x0", shares(screen, R.id.ek_specialdevision));
        type(screen, R.id.ek_edit_betrag, "45");
        // Raising Cleo back to one portion with a new total of 45 gives 15 each. The same purchase
        // is changed in place, so the count stays 1.
        share(screen, R.id.ek_specialdevision, 2).findViewById(R.id.special_button_plus).performClick();
        tap(screen, R.id.ek_button_ok);
        assertEquals(string(R.string.Einkaufgeandert), toast());
        assertEquals(1, trip.getPurchases().size());
        assertEquals("Anna 15.00, Ben 15.00, Cleo 15.00", debits(pizza));

        screen = start(EinkaufActivity.class, edit);
        menu(screen, R.id.menu_deleteeinkauf);
        confirm();
        assertEquals(string(R.string.Einkaufgeloscht), toast());
        assertEquals(0, trip.getPurchases().size());
        // Deleting the purchase also removes its debits, so the three debit sums add up to zero.
        assertEquals(0.0, anna.getDebitsSum() + ben.getDebitsSum() + cleo.getDebitsSum(), 0);

        screen = start(EinkaufActivity.class);
        menu(screen, R.id.menu_addkategorie);
        // The add-category item opens the category screen, which follow expects as the started
        // activity.
        follow(screen, categoriesActivity.class);
    }

    @Test
    public void aTravellerPaysAPurchaseHimself() {
        DirektzahlungActivity screen = start(DirektzahlungActivity.class);
        select(screen, R.id.spinner_person, "Ben");
        type(screen, R.id.dz_edit_betrag, "45");
        type(screen, R.id.dp_edit_beschreibung, "Abendessen");
        // The direct-payment screen shows shares to three decimals: 45 / 3 = 15.000.
        assertEquals("Anna 15.000 EUR x1, Ben 15.000 EUR x1, Cleo 15.000 EUR x1", shares(screen, R.id.dz_specialdevision));
        tap(screen, R.id.dz_button_ok);
        assertEquals(string(R.string.Direktzahlungangelegt), toast());
        purchase dinner = last();
        // Saving creates a deposit flagged as direct payment for Ben, and the purchase and deposit
        // each point to the other by id.
        deposit paid = new deposit(dinner.getDepositId());
        assertTrue(paid.isDirectPayment());
        assertEquals(ben.getId(), paid.getTravellerId());
        assertEquals(dinner.getPurchaseId(), paid.getPurchaseId());
        assertEquals("Anna 15.00, Ben 15.00, Cleo 15.00", debits(dinner));
        // The till keeps its 300 from setup, since this payment does not draw on it.
        assertEquals(300.0, trip.getTillCash(), 1e-9);
        assertEquals(Arrays.asList("Abendessen"), rows(start(EinkaeufeActivity.class), R.id.ekl_list_einkaeufe, R.id.text_beschreibung));

        Intent edit = new Intent(app(), DirektzahlungActivity.class).putExtra("purchaseId", dinner.getPurchaseId());
        screen = start(DirektzahlungActivity.class, edit);
        assertEquals("45.00", text(screen, R.id.dz_edit_betrag));
        assertEquals("Ben", ((Spinner) screen.findViewById(R.id.spinner_person)).getSelectedItem());
        // typing a share by hand makes the total the sum of the shares
        android.widget.EditText bensShare = share(screen, R.id.dz_specialdevision, 1).findViewById(R.id.special_ek_edit_betrag);
        // Clearing Ben's share makes the total 15 + 0 + 15 = 30. Typing 15 for Ben and 5 for Cleo
        // gives 35. Typing "." for Anna counts as 0, which gives 20.
        type(screen, bensShare, "");
        assertEquals("30.00", text(screen, R.id.dz_edit_betrag));
        type(screen, bensShare, "15");
        type(screen, (android.widget.EditText) share(screen, R.id.dz_specialdevision, 2).findViewById(R.id.special_ek_edit_betrag), "5");
        assertEquals("35.00", text(screen, R.id.dz_edit_betrag));
        type(screen, (android.widget.EditText) share(screen, R.id.dz_specialdevision, 0).findViewById(R.id.special_ek_edit_betrag), ".");
        assertEquals("20.00", text(screen, R.id.dz_edit_betrag));
        tap(screen, R.id.dz_button_ok);
        assertEquals(string(R.string.Direktzahlunggeandert), toast());
        assertEquals(20.0, new purchase(dinner.getPurchaseId()).getAmount(), 1e-9);
        // The edit updates both the purchase and its paired deposit to 20.
        assertEquals(20.0, new deposit(paid.getDepositId()).getAmount(), 1e-9);
        assertEquals("Ben 15.00, Cleo 5.00", debits(dinner));

        screen = start(DirektzahlungActivity.class);
        // A fresh screen with nothing typed is refused with bittebetragundbeschreibung.
        tap(screen, R.id.dz_button_ok);
        assertEquals(string(R.string.bittebetragundbeschreibung), toast());

        screen = start(DirektzahlungActivity.class, edit);
        menu(screen, R.id.dzmenu_deleteeinkauf);
        confirm();
        assertEquals(string(R.string.direktgeloscht), toast());
        assertTrue(screen.isFinishing());
        assertEquals(0, trip.getPurchases().size());
        // Deleting a direct payment also removes its deposit: loading it by id gives a new,
        // unsaved one, and Ben's sums cancel to zero.
        assertTrue(new deposit(paid.getDepositId()).isNew());
        assertEquals(0.0, ben.getDepositSum() + ben.getDebitsSum(), 0);

        screen = start(DirektzahlungActivity.class);
        type(screen, R.id.dp_edit_beschreibung, "Bus");
        type(screen, R.id.dz_edit_betrag, ".");
        tap(screen, R.id.dz_button_ok);
        assertEquals(string(R.string.bittebetrag), toast());
        // a cleared portion counts as 0
        type(screen, R.id.dz_edit_betrag, "30");
        android.widget.TextView cleosPortion = share(screen, R.id.dz_specialdevision, 2).findViewById(R.id.special_portion);
        // Clearing Cleo's portion and pressing plus gives three portions of 10. Clearing it again
        // leaves 30 split between Anna and Ben at 15 each.
        type(screen, cleosPortion, "");
        share(screen, R.id.dz_specialdevision, 2).findViewById(R.id.special_button_plus).performClick();
        assertEquals("Anna 10.000 EUR x1, Ben 10.000 EUR x1, Cleo 10.000 EUR x1", shares(screen, R.id.dz_specialdevision));
        type(screen, cleosPortion, "");
        tap(screen, R.id.dz_button_ok);
        assertEquals("Anna 15.00, Ben 15.00", debits(last()));
    }

    @Test
    public void purchaseListShowsTheTotalOpensAndDeletes() {
        new purchase().save(trip.getJourneyId(), 40, "Essen", "Pizza", "2026-01-02", 0L, "EUR", 1.0, null);
        deposit paid = new deposit();
        paid.save(trip.getJourneyId(), ben.getId(), 20, "Taxi", "2026-01-03", true, "EUR", 1.0);
        // A purchase with a non-zero deposit id is a direct payment. The list opens it in
        // DirektzahlungActivity, while the one saved with 0 opens in EinkaufActivity.
        new purchase().save(trip.getJourneyId(), 20, "Sonstiges", "Taxi", "2026-01-03", paid.getDepositId(), "EUR", 1.0, null);

        ActivityController<EinkaeufeActivity> shown = Robolectric.buildActivity(EinkaeufeActivity.class).setup();
        EinkaeufeActivity list = shown.get();
        // The list total is the sum of both purchases: 40 + 20 = 60.
        assertEquals("60.00 EUR", text(list, R.id.ekl_text_saldo));
        assertEquals(Arrays.asList("Pizza | 40.00 EUR", "Taxi | 20.00 EUR"), rows(list, R.id.ekl_list_einkaeufe, R.id.text_beschreibung, R.id.text_betrag));
        tapRow(list, R.id.ekl_list_einkaeufe, 0);
        assertEquals("Pizza", text(follow(list, EinkaufActivity.class), R.id.ek_edit_beschreibung));
        tapRow(list, R.id.ekl_list_einkaeufe, 1);
        assertEquals("Taxi", text(follow(list, DirektzahlungActivity.class), R.id.dp_edit_beschreibung));

        longPressRow(list, R.id.ekl_list_einkaeufe, 1);
        // The negative answer keeps the Taxi row. Only the confirmed long press on Pizza deletes,
        // which drops the total to 20.
        answer(AlertDialog.BUTTON_NEGATIVE);
        longPressRow(list, R.id.ekl_list_einkaeufe, 0);
        confirm();
        assertEquals(string(R.string.einkaufgeloscht), toast());
        assertEquals(Arrays.asList("Taxi"), rows(list, R.id.ekl_list_einkaeufe, R.id.text_beschreibung));
        assertEquals(1, trip.getPurchases().size());
        assertEquals("20.00 EUR", text(list, R.id.ekl_text_saldo));
        // back from a purchase that was changed meanwhile
        new purchase().save(trip.getJourneyId(), 5, "Essen", "Eis", "2026-01-04", 0L, "EUR", 1.0, null);
        // A purchase saved while the list is paused appears after resume, bringing the total to 20
        // + 5 = 25.
        shown.pause().resume();
        assertEquals("25.00 EUR", text(list, R.id.ekl_text_saldo));
    }

    @Test
    public void categoriesAreAddedOfferedAndDeleted() {
        categoriesActivity screen = start(categoriesActivity.class);
        // The five default categories, in this order. A new name is appended at the end, and an
        // existing name is refused with the Kategorievorhanden toast.
        assertEquals(Arrays.asList("Essen", "Unterkunft", "Tanken", "Alkohol", "Sonstiges"), rows(screen, R.id.list_kategorien));
        type(screen, R.id.edit_addkategorie, "Museum");
        tap(screen, R.id.button_addkategorie);
        type(screen, R.id.edit_addkategorie, "Essen");
        tap(screen, R.id.button_addkategorie);
        assertEquals(string(R.string.Kategorievorhanden), toast());
        assertTrue(offered(start(EinkaufActivity.class), R.id.ek_categorie_spinner).contains("Museum"));

        // Row 3 is Alkohol. After it is deleted, the other categories keep their order and both
        // purchase screens' spinners offer the same list.
        longPressRow(screen, R.id.list_kategorien, 3);
        assertEquals("Soll die Kategorie 'Alkohol' gelöscht werden?", dialogMessage());
        confirm();
        assertEquals(string(R.string.kategoriegeloscht), toast());
        assertEquals(Arrays.asList("Essen", "Unterkunft", "Tanken", "Sonstiges", "Museum"), rows(screen, R.id.list_kategorien));
        assertEquals(Arrays.asList("Essen", "Unterkunft", "Tanken", "Sonstiges", "Museum"), offered(start(DirektzahlungActivity.class), R.id.dp_categorie_spinner));
    }
}
