/*
 * Computes a journey's money totals and its final settlement, and exports the journey as a CSV
 * file. Each of the three sum methods opens the database, totals the betrag column of one table
 * for a journey id and closes it again. getJourneyBilling loads the journey built with no
 * arguments and turns each traveller into a travellersBill holding deposits, debits and an equal
 * share of the incomes. It then pays out or fills the till, and afterwards moves money between the
 * bills with the highest and lowest saldo, writing one readable sentence per transfer.
 * exportCSVString gathers the journey's tables plus that settlement into one string and writes it
 * to app-specific external storage.
 */
package de.brasabex.kassenbuch.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingDB {

    public BillingDB(){

    }

    /**
     * Totals betrag in einzahlungen for one journey. A SUM without GROUP BY always yields exactly
     * one row, so the count check passes even when the journey has no rows.
     */
    public double getCashInSum(Long journeyId){

        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Double data;
        data = 0.0;

        if (db != null) {
            // A null journeyId turns the condition into reise_id = null, which matches no row.
            Cursor cur = db.rawQuery("SELECT SUM(betrag) AS sum_einzahlung FROM einzahlungen WHERE reise_id = " + journeyId, null);
            if (cur != null){
                if(cur.getCount() > 0) {
                    cur.moveToFirst();
                    data = cur.getDouble(0);
                }
                cur.close();
            }
            db.close();
        }
        return data;

    }

    /**
     * Same pattern as getCashInSum, run over the ausgaben table.
     */
    public double getCashOutSum(Long journeyId){


        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Double data;
        data = 0.0;

        if (db != null) {
            Cursor cur = db.rawQuery("SELECT SUM(betrag) AS sum_ausgaben FROM ausgaben WHERE reise_id = " + journeyId, null);
            if (cur != null){
                if(cur.getCount() > 0) {
                    cur.moveToFirst();
                    data = cur.getDouble(0);
                }
                cur.close();
            }
            db.close();
        }
        return data;

    }

    /**
     * Same pattern as getCashInSum, run over the einnahmen table. getJourneyBilling uses it to
     * split incomes among travellers.
     */
    public double getIncomesSum(Long journeyId){


        DatabaseHelper dbHelper = new DatabaseHelper(ApplicationContextProvider.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Double data;
        data = 0.0;

        if (db != null) {
            Cursor cur = db.rawQuery("SELECT SUM(betrag) AS sum_einnahmen FROM einnahmen WHERE reise_id = " + journeyId, null);
            if (cur != null){
                if(cur.getCount() > 0) {
                    cur.moveToFirst();
                    data = cur.getDouble(0);
                }
                cur.close();
            }
            db.close();
        }
        return data;

    }

    /**
     * Returns the settlement as sentences in the order they are to be carried out: till transfers
     * first, then transfers between travellers. Amounts have two decimals in the device locale and
     * carry the journey's leading currency. Apart from getIncomesSum, all data comes through the
     * journey and traveller objects.
     */
    public List<String> getJourneyBilling(){

        Context ctx = ApplicationContextProvider.getContext();

        List<String> billingList = new ArrayList<>();

        journey Journey;
        Journey = new journey();

        double JourneyCash, finishSaldo;
        JourneyCash = Journey.getTillCash();
        double incomesSum = getIncomesSum(Journey.getJourneyId());
        ArrayList<traveller> tlist;
        tlist = Journey.getTravellers();
        ArrayList<travellersBill> travellersBills = new ArrayList<>();
        for (int i = 0; i < tlist.size(); i++) {
            // Each bill gets an equal share of all incomes. For example, 90.00 in incomes over 3
            // travellers adds 30.00 to each bill. The division runs only inside the loop, so with
            // zero travellers it never divides by zero.
            travellersBills.add(new travellersBill(tlist.get(i).getName(), tlist.get(i).getDepositSum(), tlist.get(i).getDebitsSum(), (incomesSum / tlist.size())));
        }
        travellersBill man;
        double diff;
        // getFinishSaldo yields 0.0, so the till is paid out toward a saldo of zero.
        finishSaldo = getFinishSaldo(travellersBills);
        // The first loop empties the till. Each pass either sets JourneyCash to 0 or lowers it by a
        // diff smaller than itself, and only amounts booked on the bills' deposits change.
        while (JourneyCash != 0) {
            // Both picks are made again on every pass, because the previous pass changed one
            // bill's deposits.
            travellersBill cashman = getBillWithMaxSaldo(travellersBills);
            travellersBill debman = getBillWithMinSaldo(travellersBills);
            if (JourneyCash < 0) {
                //payment to cover some debts
                billingList.add(debman.name +
                        ctx.getString(R.string.zahltaus) +
                        String.format(Locale.getDefault(), "%.2f", -1.0 * JourneyCash) + " " +
                        Journey.getLeadingCurrency() + " " +
                        ctx.getString(R.string.inkasseein));
                // A negative till is a shortfall that the bill with the lowest saldo pays in.
                // Subtracting the negative cash raises that bill's deposits: a till of -15.00 adds
                // 15.00.
                debman.deposits -= JourneyCash;
                JourneyCash = 0.0;
            } else {
                if (cashman.getSaldo() > finishSaldo) {
                    //pay out the till to the traveller with the highest saldo
                    diff = cashman.getSaldo() - finishSaldo;
                    // Worked case: with a till of 50.00, a highest saldo of 30.00 and a target of
                    // 0.0, diff is 30.00, which is below 50.00. So 30.00 goes to that traveller
                    // and 20.00 stays for the next pass.
                    if (diff < JourneyCash) {
                        billingList.add(ctx.getString(R.string.Kassezahlt) +
                                String.format(Locale.getDefault(), "%.2f", diff) + " " +
                                Journey.getLeadingCurrency() + ctx.getString(R.string.an) +
                                cashman.name);
                        cashman.deposits -= diff;
                        JourneyCash -= diff;
                    } else {
                        //final payment for this journey
                        billingList.add(ctx.getString(R.string.Kassezahlt) +
                                String.format(Locale.getDefault(), "%.2f", JourneyCash) + " " +
                                Journey.getLeadingCurrency() + ctx.getString(R.string.an) +
                                cashman.name);
                        // Here diff is at least the till, so the whole remaining till goes to this
                        // traveller and the loop ends.
                        cashman.deposits -= JourneyCash;
                        JourneyCash = 0.0;
                    }

                } else {
                    //send the rest to a poor (min)
                    man = getBillWithMinSaldo(travellersBills);
                    billingList.add(ctx.getString(R.string.Kassezahlt) +
                            String.format(Locale.getDefault(), "%.2f", JourneyCash) + " " +
                            Journey.getLeadingCurrency() + ctx.getString(R.string.an) + man.name);
                    man.deposits -= JourneyCash;
                    JourneyCash = 0.0;
                }
            }
        }
        //make it until every debit is covered by deposits + incomes

        while (!allBillsClean(travellersBills)) { //until all but one saldo are below 0.01 in absolute value
            // Each pass settles between the extremes: the bill with the lowest saldo pays the bill
            // with the highest.
            travellersBill cashman = getBillWithMaxSaldo(travellersBills);
            travellersBill debman = getBillWithMinSaldo(travellersBills);
            double money;
            // money is the smaller of the highest saldo and the size of the lowest. A highest of
            // 30.00 and a lowest of -10.00 give 10.00, and a highest of 5.00 and a lowest of
            // -12.00 give 5.00.
            if (cashman.getSaldo() - Math.abs(debman.getSaldo()) > 0) {
                //payback debman.getSaldo
                money = Math.abs(debman.getSaldo());
            } else {
                //payback cashman.getSaldo
                money = Math.abs(cashman.getSaldo());
            }
            billingList.add(debman.name + ctx.getString(R.string.zahltaus) +
                    String.format(Locale.getDefault(), "%.2f", money) + " " +
                    Journey.getLeadingCurrency() + ctx.getString(R.string.an) +
                    cashman.name);
            // The transfer is booked on debits, not deposits. The payer's debits drop by money and
            // the receiver's rise by the same amount, so the sum of debits over all bills stays
            // the same.
            debman.debits -= money;
            cashman.debits += money;

        }

        return billingList;
    }

    /**
     * Builds the export in fixed sections split by blank lines: start money, deposits, debits per
     * traveller, per-traveller totals, purchases, current till cash and the settlement. Every
     * field is wrapped in double quotes, so a decimal comma from the device locale stays inside
     * its field. Returns true only if external storage is mounted and the file was written.
     * Otherwise it returns false, and an IO error is printed.
     */
    public boolean exportCSVString()
    {
        journey Journey;
        Journey = new journey();

        String csvData = "";
        Context ctx = ApplicationContextProvider.getContext();

        // The start money row shows the journey's incomes sum in its leading currency.
        csvData += "\"" + ctx.getString(R.string.Startgeld) + "\",\"" + String.format(Locale.getDefault(), "%.2f", Journey.getIncomesSum()) + " " + Journey.getLeadingCurrency() + "\";\n\n";

        // Get the deposits
        ArrayList<deposit> deposits;
        deposits = Journey.getDeposits();

        // write the header
        csvData += "\"" + ctx.getString(R.string.Einzahlungen) + "\"\n";
        csvData += "\"" + ctx.getString(R.string.Reisendername) + "\",\"" + ctx.getString(R.string.amountinwalletscurrency) + "\",\"" + ctx.getString(R.string.foreigncurrency) + "\",\"" + ctx.getString(R.string.Beschreibung) + "\",\"" + ctx.getString(R.string.date) + "\",\n";

        for (int i = 0; i < deposits.size(); i ++)
		{
			deposit currentDeposit = deposits.get(i);

            String foreignCurrency = "";
            // The foreign amount column is filled only when the rate is neither 1 nor 0. A rate of
            // 1 would repeat the amount. The amount is stored divided by the rate, so 20.00 at a
            // rate of 0.5 shows 10.00 in the foreign currency.
            if(currentDeposit.getExrate().compareTo(1.0) != 0 && currentDeposit.getExrate().compareTo(0.0) != 0)
            {
                foreignCurrency = String.format(Locale.getDefault(),"%.2f %s", currentDeposit.getAmount()*currentDeposit.getExrate(), currentDeposit.getCurrency());
            }

			// The traveller name is looked up by building a traveller from the deposit's traveller
			// id.
			csvData += "\"" + new traveller(currentDeposit.getTravellerId()).getName() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentDeposit.getAmount()) + " " + Journey.getLeadingCurrency() + "\",\"" + foreignCurrency + "\",\"" + currentDeposit.getDiscription() + "\",\"" + currentDeposit.getDate() + "\",\n";
		}
        csvData += "\n\n";
        // Get the debits
        ArrayList<traveller> travellers;
        travellers = Journey.getTravellers();

        // write the header
        csvData += "\"" + ctx.getString(R.string.Belastungen) + "\"\n";
        csvData += "\"" + ctx.getString(R.string.Reisendername) + "\",\"" + ctx.getString(R.string.amountinwalletscurrency) + "\",\"" + ctx.getString(R.string.foreigncurrency) + "\",\"" + ctx.getString(R.string.Beschreibung) + "\",\"" + ctx.getString(R.string.date) + "\",\n";

        // Debits are gathered traveller by traveller, so their rows are grouped per traveller in
        // the order getTravellers returns them.
        for (int i = 0; i < travellers.size(); i ++)
		{
			traveller currentTraveller = travellers.get(i);
			ArrayList<debit> debits = currentTraveller.getDebits();
			for (int j = 0; j < debits.size(); j++)
			{
				debit currentDebit = debits.get(j);

                String foreignCurrency = "";
                // Same rate test as for deposits: a rate of 1 or 0 leaves the foreign column
                // empty.
                if(currentDebit.getExrate().compareTo(1.0) != 0 && currentDebit.getExrate().compareTo(0.0) != 0)
                {
                    foreignCurrency = String.format(Locale.getDefault(),"%.2f %s", currentDebit.getAmount()*currentDebit.getExrate(), currentDebit.getCurrency());
                }

				csvData += "\"" + currentTraveller.getName() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentDebit.getAmount()) + " " + Journey.getLeadingCurrency() + "\",\"" + foreignCurrency + "\",\"" + currentDebit.getDiscription() + "\",\"" + currentDebit.getDate() + "\"\n";
			}
		}
        csvData += "\n\n";

        // Write the total table
        csvData += "\"" + ctx.getString(R.string.Gesamt) + "\"\n";
        // write the header
        csvData += "\"" + ctx.getString(R.string.Reisendername) + "\",\"" + ctx.getString(R.string.Einzahlungen) + "\",\"" + ctx.getString(R.string.Belastungen) + "\",\"" + ctx.getString(R.string.difference) + "\",\n";
        // One totals row per traveller, with deposit sum, debit sum and saldo, each in the leading
        // currency.
        for (int i = 0; i < travellers.size(); i ++)
		{
			traveller currentTraveller = travellers.get(i);
			csvData += "\"" + currentTraveller.getName() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentTraveller.getDepositSum()) + " " + Journey.getLeadingCurrency() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentTraveller.getDebitsSum()) + " " + Journey.getLeadingCurrency() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentTraveller.getSaldo()) + " " + Journey.getLeadingCurrency() + "\",\n";

		}

        csvData += "\n\n";

        // Write the purchases table
        ArrayList<purchase> purchases;
        purchases = Journey.getPurchases();

        // write the header
        csvData += "\"" + ctx.getString(R.string.Einkäufe) + "\"\n";
        csvData += "\"" + ctx.getString(R.string.Einkauf) + "\",\"" + ctx.getString(R.string.amountinwalletscurrency) + "\",\"" + ctx.getString(R.string.foreigncurrency) + "\",\"" + ctx.getString(R.string.date) + "\",\"" + ctx.getString(R.string.Kategorie) + "\",\n";

        for(int i = 0; i < purchases.size(); i++)
        {
            purchase currentPurchase = purchases.get(i);
            String foreignCurrency = "";
            // Same rate test as for deposits and debits.
            if(currentPurchase.getExrate().compareTo(1.0) != 0 && currentPurchase.getExrate().compareTo(0.0) != 0)
            {
                foreignCurrency = String.format(Locale.getDefault(),"%.2f %s", currentPurchase.getAmount()*currentPurchase.getExrate(), currentPurchase.getCurrency());
            }

            csvData += "\"" + currentPurchase.getDiscription() + "\",\"" + String.format(Locale.getDefault(), "%.2f", currentPurchase.getAmount()) + " " + Journey.getLeadingCurrency() + "\",\"" + foreignCurrency + "\",\"" + currentPurchase.getDate() + "\",\"" + currentPurchase.getCategorie() + "\",\n";
        }

        csvData += "\n\n";

        // write the tillcash
        csvData += "\"" + ctx.getString(R.string.Aktuellerkassenbestand) + "\",\"" + String.format(Locale.getDefault(), "%.2f", Journey.getTillCash()) + " " + Journey.getLeadingCurrency() + "\",\n";

        csvData += "\n\n";

        // Get the billing List
        csvData += "\"" + ctx.getString(R.string.Endabrechnung) + "\"\n";

        List<String> billing;
        // The settlement is computed again here from current data, so the incomes sum is read from
        // the database once more.
        billing = getJourneyBilling();

        // Each settlement sentence becomes a quoted one-column row.
        for(String line : billing)
        {
            csvData += "\"" + line + "\"\n";
        }

        boolean ret = false;

        if(isExternalStorageWritable()) {
            // The file goes into the app's external files directory under export. An existing
            // journey.csv is overwritten, because FileOutputStream opens it without append.
            File outputFile = new File(ctx.getExternalFilesDir("export"), "journey.csv");

            try {
                // The file is written as UTF-8, so translated headers with umlauts come through
                // unchanged.
                // Success is reported only once the whole file is written and closed.
                try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "utf8"))) {
                    out.write(csvData);
                }
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Picks the first bill with the highest saldo; on ties the earlier bill wins because the test
     * is strict. The list must not be empty, since get(0) on an empty ArrayList throws
     * IndexOutOfBoundsException.
     */
    private travellersBill getBillWithMaxSaldo(ArrayList<travellersBill> travellersBills) {
        travellersBill cashman = travellersBills.get(0);
        for (int i = 1; i < travellersBills.size(); i++) {
            if (cashman.getSaldo() < travellersBills.get(i).getSaldo()) {
                cashman = travellersBills.get(i);
            }
        }
        return cashman;
    }

    /**
     * Mirror of getBillWithMaxSaldo for the lowest saldo, with the same tie and empty-list rules.
     */
    private travellersBill getBillWithMinSaldo(ArrayList<travellersBill> travellersBills) {
        travellersBill poorman = travellersBills.get(0);
        for (int i = 1; i < travellersBills.size(); i++) {
            if (poorman.getSaldo() > travellersBills.get(i).getSaldo()) {
                poorman = travellersBills.get(i);
            }
        }
        return poorman;
    }

    /**
     * Returns 0.0 whatever the list holds, so the till payout always targets a saldo of zero.
     */
    private double getFinishSaldo(ArrayList<travellersBill> travellersBills) {
        return 0.0;
    }

    /**
     * Counts bills whose saldo is within 0.01 of zero and accepts when at most one is outside. For
     * saldos of 0.005, -0.004 and 2.50, two of three are clean and 2 >= 2, so it returns true. An
     * empty or one-element list always counts as clean.
     */
    private boolean allBillsClean(ArrayList<travellersBill> travellersBills) {
        int cleanBills = 0;
        for (int i = 0; i < travellersBills.size(); i++) {
            if (Math.abs(travellersBills.get(i).getSaldo()) < 0.01) {
                cleanBills++;
            }
        }
        return cleanBills >= (travellersBills.size() - 1);
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mounted state returns false, so no export is tried.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

}
