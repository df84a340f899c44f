/*
 * Drives the travellers list and the single-traveller screen of the active journey. Travellers are
 * added either through the list screen or straight through the model, and a freshly built journey
 * is read afterwards to see what was stored. The tests cover each row's balances and renaming a
 * traveller. They also cover the delete button, which removes a traveller who has no debits but
 * only switches active on and off for one who has debits. Finally they follow the intents to the
 * deposit and direct-payment screens and check that the traveller is preselected.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.brasabex.kassenbuch.activities.DirektzahlungActivity;
import de.brasabex.kassenbuch.activities.EinzahlungActivity;
import de.brasabex.kassenbuch.activities.ReisendeActivity;
import de.brasabex.kassenbuch.activities.ReisenderActivity;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 5 and 6: the travellers of the active journey and one traveller. */
public class TravellersTest extends AppTestBase {

    /**
     * Opens one traveller's screen, passing the traveller's id as the travellerId extra.
     */
    private ReisenderActivity open(traveller t) {
        return start(ReisenderActivity.class, new Intent(app(), ReisenderActivity.class).putExtra("travellerId", t.getId()));
    }

    @Test
    public void addTravellersAndSeeTheirBalances() {
        ReisendeActivity travellers = start(ReisendeActivity.class);
        // The empty name is typed and tapped like the others but is not saved, so three travellers
        // result.
        for (String name : new String[]{"Anna", "", "Ben", "Cleo"}) {
            type(travellers, R.id.edit_addperson, name);
            tap(travellers, R.id.button_addperson);
        }
        // The field is emptied after each add.
        assertEquals("", text(travellers, R.id.edit_addperson));
        assertEquals(3, new journey().getTravellers().size());

        traveller anna = new journey().getTravellers().get(0);
        new deposit().save(new journey().getJourneyId(), anna.getId(), 100, "x", "2026-01-02", false, "EUR", 1.0);
        // 100 paid in less 130 spent gives Anna -30. The debit column is shown negated, so Ben's
        // and Cleo's zero reads -0.00 EUR, and the text must match exactly.
        new debit().save(new journey().getJourneyId(), 1L, anna.getId(), 130, "EUR", 1.0, 1);
        travellers = start(ReisendeActivity.class);
        assertEquals(Arrays.asList("Anna | 100.00 EUR | -130.00 EUR | -30.00 EUR", "Ben | 0.00 EUR | -0.00 EUR | 0.00 EUR",
                        "Cleo | 0.00 EUR | -0.00 EUR | 0.00 EUR"),
                rows(travellers, R.id.reisendeListe, R.id.reisenderName, R.id.reisenderCashing, R.id.reisenderCashing2, R.id.reisenderCashing3));

        // Row 1 is Ben, the second traveller added, and the tap opens his screen.
        tapRow(travellers, R.id.reisendeListe, 1);
        ReisenderActivity ben = follow(travellers, ReisenderActivity.class);
        assertEquals("Ben", text(ben, R.id.text_reisender_name));
    }

    @Test
    public void renameAndDeleteATravellerWithoutDebits() {
        journey j = new journey();
        traveller anna = new traveller(j.getJourneyId(), "Anna");
        new deposit().save(j.getJourneyId(), anna.getId(), 40, "x", "2026-01-02", false, "EUR", 1.0);
        ReisenderActivity screen = open(anna);
        assertEquals("Anna", text(screen, R.id.text_reisender_name));
        assertEquals("Summe 40.00 EUR", text(screen, R.id.text_saldo));
        assertEquals(Arrays.asList("40.00 EUR"), rows(screen, R.id.list_einzahlungen, R.id.text_betrag));
        // Anna has no debits, so the button offers deletion.
        assertEquals(string(R.string.loeschen), text(screen, R.id.button_delete));

        type(screen, R.id.text_reisender_name, "Anne");
        tap(screen, R.id.button_edit);
        assertEquals(string(R.string.Namegeandert), toast());
        // Reloading by id shows that the rename was stored and not only displayed.
        assertEquals("Anne", new traveller(anna.getId()).getName());

        tapRow(screen, R.id.list_einzahlungen, 0);
        assertEquals(EinzahlungActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Deleting finishes the screen and returns to the list, and the journey has no travellers
        // left.
        tap(screen, R.id.button_delete);
        assertTrue(screen.isFinishing());
        follow(screen, ReisendeActivity.class);
        assertEquals(0, j.getTravellers().size());
    }

    @Test
    public void aTravellerWithDebitsIsDeactivatedAndActivatedInstead() {
        journey j = new journey();
        traveller anna = new traveller(j.getJourneyId(), "Anna");
        new traveller(j.getJourneyId(), "Ben");
        new debit().save(j.getJourneyId(), 1L, anna.getId(), 20, "EUR", 1.0, 1);

        ReisenderActivity screen = open(anna);
        // With a debit, the same button offers deactivation instead.
        assertEquals(string(R.string.reisendendeaktivieren), text(screen, R.id.button_delete));
        tap(screen, R.id.button_delete);
        // Deactivating keeps the screen open and flips the button to activation.
        assertFalse(screen.isFinishing());
        assertEquals(string(R.string.activatertaveller), text(screen, R.id.button_delete));
        assertFalse(new traveller(anna.getId()).isActive());
        // The list still shows Anna but marks her as inactive.
        assertEquals("Anna (inaktiv)", rows(start(ReisendeActivity.class), R.id.reisendeListe, R.id.reisenderName).get(0));
        // new deposits and direct payments no longer offer Anna
        assertEquals(Arrays.asList("Ben", "alle"), offered(start(EinzahlungActivity.class), R.id.spinner_person));
        // The direct-payment screen offers only active travellers, and it has no alle entry as the
        // deposit screen does.
        assertEquals(Arrays.asList("Ben"), offered(start(DirektzahlungActivity.class), R.id.spinner_person));

        // Reopening reads the stored inactive state, so the button still offers activation.
        screen = open(anna);
        assertEquals(string(R.string.activatertaveller), text(screen, R.id.button_delete));
        tap(screen, R.id.button_delete);
        assertTrue(new traveller(anna.getId()).isActive());
        // After reactivation the journey counts both travellers again.
        assertEquals(2, j.getTravellers().size());
    }

    @Test
    public void depositAndDirectPaymentAreOpenedForThisTraveller() {
        journey j = new journey();
        new traveller(j.getJourneyId(), "Anna");
        traveller ben = new traveller(j.getJourneyId(), "Ben");

        ReisenderActivity screen = open(ben);
        // The payment button finishes the traveller screen and opens the deposit screen with Ben
        // selected in its person spinner; the direct-payment button does the same below.
        tap(screen, R.id.button_payment);
        assertTrue(screen.isFinishing());
        EinzahlungActivity deposit = follow(screen, EinzahlungActivity.class);
        assertEquals("Ben", ((android.widget.Spinner) deposit.findViewById(R.id.spinner_person)).getSelectedItem());

        screen = open(ben);
        tap(screen, R.id.button_direcpayment);
        DirektzahlungActivity direct = follow(screen, DirektzahlungActivity.class);
        assertEquals("Ben", ((android.widget.Spinner) direct.findViewById(R.id.spinner_person)).getSelectedItem());
    }
}
