/*
 * Represents a traveller of a journey and reads their deposits, debits and sums through
 * travellerDB by id. Creating one with a journey id and a name inserts the row at once. A name
 * change stays in memory until save, while setActive saves straight away and so also writes any
 * pending name change.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.travellerDB;

import java.util.ArrayList;

public class traveller {
    private String name;
    private Long travellerId;
    private boolean active;


    public traveller(Long travellerId) {
        travellerDB travellerDB = new travellerDB();
        this.name = travellerDB.getTravellerName(travellerId);
        this.travellerId = travellerId;
        this.active = travellerDB.isTravellerActive(travellerId);
    }

    /**
     * Sets active to true in memory only; insertTraveller is not passed the flag.
     */
    public traveller(Long journeyId, String name) {
        this.name = name;
        this.active = true;
        travellerDB travellerDB = new travellerDB();
        this.travellerId = travellerDB.insertTraveller(name, journeyId);
    }

    public boolean deleteTraveller() {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.deleteTraveller(this.travellerId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        this.save();
    }

    public Long getId() {
        return travellerId;
    }

    public ArrayList<deposit> getDeposits() {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.getDeposits(this.travellerId);
    }

    public ArrayList<debit> getDebits() {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.getDebits(this.travellerId);
    }

    public debit getPurchaseDebit(Long PurchaseId) {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.getPurchaseDebit(this.travellerId, PurchaseId);
    }

    public double getDepositSum() {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.getDepositSum(this.travellerId);
    }

    public double getDebitsSum() {
        travellerDB travellerDB = new travellerDB();
        return travellerDB.getDebitsSum(this.travellerId);
    }

    public void save() {
        travellerDB travellerDB = new travellerDB();
        travellerDB.updateTraveller(this.travellerId, this.name, this.active);
    }

    /**
     * Balance is deposits minus debits: deposits of 200 against debits of 150 give 50, so a
     * positive value means the traveller paid in more than was charged.
     */
    public double getSaldo() {
        return this.getDepositSum() - this.getDebitsSum();
    }
}
