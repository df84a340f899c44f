/*
 * Represents a currency loaded from currencyDB by id or by name, with a rate that is either the
 * standard one or the one stored for a given journey. The id links the object to its row: the
 * inserting save assigns it, isNew tests it, and delete and the activate methods use it.
 * Activating stores the object's current rate for a journey, so calling setExrate first changes
 * which rate that journey gets.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.currencyDB;

public class currency {
    private String name;
    private String discription;
    private Long currencyId;
    private double exrate;


    public currency() {
    }

    /**
     * Takes the rate stored for this journey rather than the standard rate used by the
     * one-argument constructor.
     */
    public currency(Long currencyId, Long journeyId) {
        currencyDB currencydb = new currencyDB();
        this.name = currencydb.getName(currencyId);
        this.discription = currencydb.getDiscription(currencyId);
        this.currencyId = currencyId;
        this.exrate = currencydb.getExrate(currencyId, journeyId);
    }


    public currency(Long currencyId) {
        currencyDB currencydb = new currencyDB();
        this.name = currencydb.getName(currencyId);
        this.discription = currencydb.getDiscription(currencyId);
        this.currencyId = currencyId;
        this.exrate = currencydb.getStandardExrate(currencyId);
    }

    /**
     * Looks the id up by name. If none is found, the name and description stay null, the rate
     * stays 0.0 and isNew() returns true.
     */
    public currency(String currency) {
        currencyDB currencydb = new currencyDB();
        this.currencyId = currencydb.getCurrencyId(currency);
        if (currencyId != null) {
            this.name = currencydb.getName(currencyId);
            this.discription = currencydb.getDiscription(currencyId);
            this.exrate = currencydb.getStandardExrate(currencyId);
        }
    }

    /**
     * Only the id is kept from the insert; the name, description and rate fields are left as they
     * were.
     */
    public void save(String name, String discription, double exrate) {
        currencyDB currencydb = new currencyDB();
        this.currencyId = currencydb.insertCurrency(name, discription, exrate);
    }

    /**
     * Updates the row for the given ids and leaves this object's fields untouched; returns the
     * update's result.
     */
    public boolean save(String name, String discription, double exrate, Long currencyId, Long journeyId) {
        currencyDB currencydb = new currencyDB();
        return currencydb.updateCurrency(name, discription, exrate, currencyId, journeyId);
    }

    /**
     * Sets values in memory only; the id is not touched, so an object without one still reports
     * isNew.
     */
    public void setTempCurrency(String name, String discription, double exrate) {
        this.name = name;
        this.exrate = exrate;
        this.discription = discription;
    }

    public boolean delete() {
        if (!isNew()) {
            currencyDB currencydb = new currencyDB();
            return currencydb.deleteCurrency(this.currencyId);
        } else
            return false;
    }

    public boolean isNew() {
        if (this.currencyId == null)
            return true;
        else
            return false;
    }

    public String getName() {
        return this.name;
    }

    public String getDiscription() {
        return this.discription;
    }

    public double getExrate() {
        return this.exrate;
    }

    /**
     * Binds this currency, with its current rate, to the journey returned by new journey(), which
     * is the active one.
     */
    public void activate() {
        currencyDB currencydb = new currencyDB();
        currencydb.activateCurrency(new journey().getJourneyId(), this.currencyId, this.exrate);
    }

    public void activate(Long journeyId) {
        currencyDB currencydb = new currencyDB();
        currencydb.activateCurrency(journeyId, this.currencyId, this.exrate);
    }

    public void deactivate() {
        currencyDB currencydb = new currencyDB();
        currencydb.deactivateCurrency(new journey().getJourneyId(), this.currencyId);
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setExrate(double exrate) {
        this.exrate = exrate;
    }
}
