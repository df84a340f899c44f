/*
 * Checks the settlement screen and its export against worked sums for one journey shared by Anna,
 * Ben and Cleo. The @Before method creates the journey and its three travellers. Each test then
 * saves incomes, deposits and purchases through the model classes before it starts
 * AbrechnungActivity, so the screen reads all of them at start. The assertions cover the till
 * totals, the category shares and the ordered list of payments that brings every balance to zero.
 * The export test also reads the written CSV and the send intent, then shares again with storage
 * removed and with a file that can't be written.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.brasabex.kassenbuch.activities.AbrechnungActivity;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.income;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 17 and 18: the settlement and its export. */
public class SettlementTest extends AppTestBase {

    /**
     * Recreated before each test, and every save below uses its journey id.
     */
    private journey trip;
    private traveller anna, ben, cleo;

    @Before
    public void threeTravellers() {
        trip = new journey();
        anna = new traveller(trip.getJourneyId(), "Anna");
        ben = new traveller(trip.getJourneyId(), "Ben");
        cleo = new traveller(trip.getJourneyId(), "Cleo");
    }

    /** A purchase in euros, split as given among Anna, Ben and Cleo. */
    private void purchase(String description, String category, double... shares) {
        // The purchase amount is the sum of the three shares, so its debits add up to it; Pizza
        // with 30, 30, 30 holds 90 EUR.
        purchase p = new purchase();
        p.save(trip.getJourneyId(), shares[0] + shares[1] + shares[2], category, description, "2026-05-02", 0L, "EUR", 1.0, null);
        // Shares are read in this fixed order, so shares[0] is Anna's, shares[1] Ben's and
        // shares[2] Cleo's; fewer than three shares throws ArrayIndexOutOfBoundsException.
        traveller[] who = {anna, ben, cleo};
        for (int i = 0; i < 3; i++) {
            // A zero share saves no debit, so the Hotel purchase of 20, 40, 0 gives Cleo no debit
            // for it.
            if (shares[i] != 0) {
                new debit().save(trip.getJourneyId(), p.getPurchaseId(), who[i].getId(), shares[i], "EUR", 1.0, 1);
            }
        }
    }

    private void aTripWithMoneyLeftInTheTill() {
        new income().save(trip.getJourneyId(), "Startgeld", 30, "EUR", 1.0, "2026-05-01");
        new deposit().save(trip.getJourneyId(), anna.getId(), 100, "Kasseneinzahlung", "2026-05-01", false, "EUR", 1.0);
        // Ben pays 62.50 USD at a rate of 1.25, which counts as 62.5 / 1.25 = 50 EUR; with Anna's
        // 100 the screen shows 150.00 EUR paid in.
        new deposit().save(trip.getJourneyId(), ben.getId(), 62.5, "Kasseneinzahlung", "2026-05-01", false, "USD", 1.25);
        purchase("Pizza", "Essen", 30, 30, 30);
        // The purchases total 90 + 60 = 150, so the till holds 30 + 150 - 150 = 30, and the
        // categories split 90 / 150 = 60% and 60 / 150 = 40%.
        purchase("Hotel", "Unterkunft", 20, 40, 0);
    }

    @Test
    public void theSettlementPaysOutTheTillAndSquaresEveryone() {
        // The expected order puts the till's payout first, then the debtors by the size of their
        // debt: Cleo's 20 comes before Ben's 10.
        aTripWithMoneyLeftInTheTill();
        AbrechnungActivity screen = start(AbrechnungActivity.class);
        assertEquals("30.00 EUR", text(screen, R.id.abr_kasse_text_startgeld));
        assertEquals("150.00 EUR", text(screen, R.id.abr_kasse_text_einzahlung));
        assertEquals("150.00 EUR", text(screen, R.id.abr_kasse_text_auszahlung));
        assertEquals("30.00 EUR", text(screen, R.id.abr_kasse_text_kassenbestand));
        assertEquals(Arrays.asList("Essen | 90.00 EUR | (60.00%)", "Unterkunft | 60.00 EUR | (40.00%)"),
                rows(screen, R.id.list_toplistkategorien, R.id.kategorie_name, R.id.kategorie_summe, R.id.kategorie_prozent));
        // each gets a third of the incomes: Anna 110 - 50 = 60, Ben 60 - 70 = -10, Cleo 10 - 30 = -20
        assertEquals(Arrays.asList("Die Kasse zahlt 30.00 EUR an Anna", "Cleo zahlt 20.00 EUR an Anna", "Ben zahlt 10.00 EUR an Anna"),
                rows(screen, R.id.list_endabrechnung));
    }

    @Test
    public void aTillBelowZeroIsFilledByTheOneWhoOwesMost() {
        // Ben and Cleo both owe 20, and the expected list has Ben fill the whole 30 gap in the
        // till, which turns his balance to +10; Cleo's 20 is then split 10 to Anna and 10 to Ben.
        new deposit().save(trip.getJourneyId(), anna.getId(), 30, "Kasseneinzahlung", "2026-05-01", false, "EUR", 1.0);
        purchase("Pizza", "Essen", 20, 20, 20);
        // Anna 30 - 20 = 10, Ben -20, Cleo -20: the till is 30 short
        assertEquals(Arrays.asList("Ben zahlt 30.00 EUR in die Kasse ein", "Cleo zahlt 10.00 EUR an Anna", "Cleo zahlt 10.00 EUR an Ben"),
                rows(start(AbrechnungActivity.class), R.id.list_endabrechnung));
    }

    @Test
    public void aTillSmallerThanTheLargestBalanceGoesToSeveralTravellers() {
        // Deposits of 90 less the 30 for Pizza leave 60 in the till. That is less than the 70 that
        // Anna and Ben are owed together, so Cleo pays the rest of Ben's balance.
        new deposit().save(trip.getJourneyId(), anna.getId(), 50, "Kasseneinzahlung", "2026-05-01", false, "EUR", 1.0);
        new deposit().save(trip.getJourneyId(), ben.getId(), 40, "Kasseneinzahlung", "2026-05-01", false, "EUR", 1.0);
        purchase("Pizza", "Essen", 10, 10, 10);
        // Anna 40, Ben 30, Cleo -10; the till of 60 pays Anna her 40, then 20 of Ben's 30
        assertEquals(Arrays.asList("Die Kasse zahlt 40.00 EUR an Anna", "Die Kasse zahlt 20.00 EUR an Ben", "Cleo zahlt 10.00 EUR an Ben"),
                rows(start(AbrechnungActivity.class), R.id.list_endabrechnung));
    }

    @Test
    public void theExportWritesTheCsvAndOffersItWithTheSummary() throws IOException {
        // The journey is loaded by id, renamed and saved, and the name Rom appears in the mail's
        // subject and summary.
        journey rom = new journey(trip.getJourneyId());
        rom.setJourneyName("Rom");
        rom.save();
        aTripWithMoneyLeftInTheTill();
        // The export's file needs external storage to read as mounted, as the second share below
        // shows; Robolectric's shadow sets that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AbrechnungActivity screen = start(AbrechnungActivity.class);
        tap(screen, R.id.button_export);

        // The CSV goes to the app's external files directory, under export, with the name
        // journey.csv.
        File csv = new File(app().getExternalFilesDir("export"), "journey.csv");
        String content = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(content, content.startsWith("\"Startgeld\",\"30.00 EUR\";\n"));
        // Ben's deposit row carries both its euro value and the 62.50 USD that he paid.
        assertTrue(content.contains("\"Ben\",\"50.00 EUR\",\"62.50 USD\",\"Kasseneinzahlung\",\"2026-05-01\",\n"));
        // Ben's 40 EUR Hotel debit has an empty foreign-amount cell because it was paid in euros.
        assertTrue(content.contains("\"Ben\",\"40.00 EUR\",\"\",\"Hotel\",\"2026-05-02\"\n"));
        // Cleo's row shows 0 paid in, 30 spent and -30, without the 10 share of the start amount
        // that the settlement counts for her.
        assertTrue(content.contains("\"Cleo\",\"0.00 EUR\",\"30.00 EUR\",\"-30.00 EUR\",\n"));
        assertTrue(content.contains("\"Hotel\",\"60.00 EUR\",\"\",\"2026-05-02\",\"Unterkunft\",\n"));
        assertTrue(content.contains("\"Aktueller Kassenbestand\",\"30.00 EUR\",\n"));
        // The CSV ends with the same settlement lines as the screen, in the same order.
        assertTrue(content.endsWith("\"Endabrechnung\"\n\"Die Kasse zahlt 30.00 EUR an Anna\"\n\"Cleo zahlt 20.00 EUR an Anna\"\n\"Ben zahlt 10.00 EUR an Anna\"\n"));

        // Tapping export starts a chooser that wraps an ACTION_SEND intent with the subject, the
        // summary text and the file.
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Abrechnung Rom", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String summary = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(summary, summary.startsWith("Reiseabrechnung für Rom"));
        assertTrue(summary, summary.contains("Summe Ausgaben: 150.00 EUR"));
        assertTrue(summary, summary.contains("60% Essen"));
        assertTrue(summary, summary.contains("Ben zahlt 10.00 EUR an Anna"));
        // The file is shared as a content Uri under the app's provider authority and export path,
        // not as a file path.
        assertEquals(Uri.parse("content://de.brasabex.kassenbuch.provider/export/journey.csv"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // without external storage the mail goes without the file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The share menu item builds the same mail, and with storage removed it leaves out
        // EXTRA_STREAM.
        menu(screen, R.id.menu_share);
        assertFalse(((Intent) nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));

        // nor when the file can't be written
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A directory made where the CSV was makes the next write fail; both calls must succeed,
        // or the assertion stops the test before the share.
        assertTrue(csv.delete() && csv.mkdir());
        menu(screen, R.id.menu_share);
        assertFalse(((Intent) nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_STREAM));
    }
}
