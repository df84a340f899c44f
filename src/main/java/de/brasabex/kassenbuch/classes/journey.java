/*
 * Represents a journey, the unit that groups travellers, purchases, deposits, incomes and
 * currencies, and fronts journeyDB, BillingDB and AppDB queries keyed by its id. The id comes by
 * one of three routes: the name constructor inserts at once, the id constructor loads a known row,
 * and the empty constructor picks the active journey. Other classes call new journey() to reach
 * the active journey, so setActive changes what those calls see. Each getter opens a fresh
 * database helper and queries again on every call; nothing is cached.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.AppDB;
import de.brasabex.kassenbuch.database.BillingDB;
import de.brasabex.kassenbuch.database.journeyDB;

import java.util.ArrayList;
import java.util.List;

public class journey {

    private Long journeyId;
    private String journeyName;
    private String leadingCurrency;


    /**
     * Calls save while journeyId is still null, so the journey is inserted and receives its id
     * immediately.
     */
    public journey(String name, String leadingCurrency) {

        this.journeyName = name;
        this.leadingCurrency = leadingCurrency;
        this.save();
    }

    public journey(Long journeyId) {
        this.journeyId = journeyId;

        journeyDB journeydb = new journeyDB();
        this.journeyName = journeydb.getJourneyName(journeyId);
        this.leadingCurrency = journeydb.getJourneyLeadingCurrency(journeyId);
    }

    /**
     * Loads the active journey; the leading currency field is not read here, and
     * getLeadingCurrency covers that by querying on each call.
     */
    public journey() {

        journeyDB jdb = new journeyDB();
        this.journeyId = jdb.getActiveJourney();
        this.journeyName = jdb.getJourneyName(journeyId);
    }

    public boolean removeJourney() {
        journeyDB journeydb = new journeyDB();
        return journeydb.deleteJourney(this.journeyId);
    }

    public Long getJourneyId() {
        return journeyId;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public String getJourneyName() {
        return this.journeyName;
    }

    /**
     * Cash in hand is incomes plus cash in minus cash out; with incomes 100, cash in 50 and cash
     * out 30 the result is 120.
     */
    public double getTillCash() {
        BillingDB billingdb = new BillingDB();
        double CashInSum = billingdb.getCashInSum(this.journeyId);
        double CashOutSum = billingdb.getCashOutSum(this.journeyId);
        double IncomesSum = billingdb.getIncomesSum(this.journeyId);
        return IncomesSum + CashInSum - CashOutSum;
    }

    public double getCashInSum() {
        BillingDB billingdb = new BillingDB();
        return billingdb.getCashInSum(this.journeyId);
    }

    public double getCashOutSum() {
        BillingDB billingdb = new BillingDB();
        return billingdb.getCashOutSum(this.journeyId);
    }

    public double getIncomesSum() {
        BillingDB billingdb = new BillingDB();
        return billingdb.getIncomesSum(this.journeyId);
    }

    /**
     * No journey id is passed to BillingDB here, unlike in the sum methods.
     */
    public List<String> getBilling() {
        BillingDB billingdb = new BillingDB();
        return billingdb.getJourneyBilling();
    }

    public boolean getBillingCSV() {
        BillingDB billingdb = new BillingDB();
        return billingdb.exportCSVString();
    }

    public String getLeadingCurrency() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getJourneyLeadingCurrency(this.journeyId);
    }

    public ArrayList<purchase> getPurchases() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getPurchases(this.journeyId);
    }

    public ArrayList<deposit> getDeposits() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getDeposits(this.journeyId);
    }

    public ArrayList<traveller> getTravellers() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getTravellers(this.journeyId);
    }

    public ArrayList<traveller> getActiveTravellers() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getActiveTravellers(this.journeyId);
    }

    public ArrayList<currency> getCurrencies() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getCurrencies(this.journeyId);
    }

    public ArrayList<currency> getAllCurrencies() {
        AppDB appdb = new AppDB();
        return appdb.getAllCurrencies();
    }

    /**
     * Also passes no journey id, while getCategoriesSum queries for this journey.
     */
    public ArrayList<categorie> getCategories() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getCategories();
    }

    public ArrayList<categorie> getCategoriesSum() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getCategoriesSums(this.journeyId);
    }

    public ArrayList<income> getIncomes() {
        journeyDB journeydb = new journeyDB();
        return journeydb.getIncomes(this.journeyId);
    }

    /**
     * Updates when an id is held, otherwise inserts and keeps the new id; the id is returned
     * either way.
     */
    public Long save() {
        journeyDB journeydb = new journeyDB();
        if (this.journeyId != null) {
            journeydb.updateJourney(this.journeyId, this.journeyName, this.leadingCurrency);
        } else {
            this.journeyId = journeydb.insertJourney(this.journeyName, this.leadingCurrency);
        }
        return this.journeyId;
    }

    public void setActive() {
        journeyDB jdb = new journeyDB();
        jdb.setActive(this.journeyId);
    }

}
