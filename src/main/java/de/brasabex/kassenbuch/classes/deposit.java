/*
 * Models money a traveller puts in, adding to cashflow's journey, amount, description, date,
 * currency and rate a flag that marks it as a direct payment. It can be loaded by id, built in
 * memory, inserted (which sets the id) or updated by passing an id. isNew reports whether an id is
 * held, and for a direct payment getPurchaseId fetches the linked purchase on demand.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.depositDB;

public class deposit extends cashflow {
    private Long depositId;
    private Long travellerId;
    private boolean isDirectPayment;


    public deposit() {
    }

    public deposit(Long depositId) {
        depositDB depositdb = new depositDB();
        // For an id that fails the check, every field keeps its default and depositId stays null,
        // so isNew returns true.
        if (depositdb.isValidDepositId(depositId)) {
            this.depositId = depositId;
            setJourneyId(depositdb.getJourneyId(depositId));
            travellerId = depositdb.getDepositTravellerId(depositId);
            setAmount(depositdb.getDepositAmount(depositId));
            setDiscription(depositdb.getDepositDiscription(depositId));
            setDate(depositdb.getDepositDate(depositId));
            setCurrency(depositdb.getDepositCurrency(depositId));
            setExrate(depositdb.getDepositExrate(depositId));
            isDirectPayment = depositdb.isDepositDirectPayment(depositId);
        }
    }

    /**
     * Fills fields in memory only; nothing is stored and the id stays null until the inserting
     * save runs.
     */
    public deposit(Long journeyId, Long travellerId, double amount, String description, String date, boolean directpayment, String currency, double exrate) {
        setJourneyId(journeyId);
        this.travellerId = travellerId;
        setAmount(amount);
        setDiscription(description);
        setDate(date);
        isDirectPayment = directpayment;
        setCurrency(currency);
        setExrate(exrate);
    }

    /**
     * Updates the row with the given depositId; this object's fields are not changed.
     */
    public void save(Long journeyId, Long travellerId, double amount, String discription, String date, boolean isDirectPayment, String currency, double exrate, Long depositId) {
        depositDB depositdb = new depositDB();
        depositdb.updateDeposit(journeyId, travellerId, amount, discription, date, isDirectPayment, currency, exrate, depositId);
    }

    public void save(Long journeyId, Long travellerId, double amount, String discription, String date, boolean isDirectPayment, String currency, double exrate) {
        depositDB depositdb = new depositDB();
        this.depositId = depositdb.insertDeposit(journeyId, travellerId, amount, discription, date, isDirectPayment, currency, exrate);
    }

    public void delete() {
        depositDB depositdb = new depositDB();
        depositdb.deleteDeposit(this.depositId);
    }


    public Long getDepositId() {
        return this.depositId;
    }

    public Long getTravellerId() {
        return travellerId;
    }

    public void setTravellerId(Long travellerId) {
        this.travellerId = travellerId;
    }

    public void setIsDirectPayment(boolean isDirectPayment) {
        this.isDirectPayment = isDirectPayment;
    }

    public boolean isDirectPayment() {
        return isDirectPayment;
    }

    /**
     * Only direct payments query the linked purchase id; for any other deposit null is returned
     * without a database call.
     */
    public Long getPurchaseId() {
        if (isDirectPayment) {
            depositDB depositdb = new depositDB();
            return depositdb.getPurchaseId(depositId);
        } else
            return null;
    }

    public boolean isNew() {
        if (depositId == null)
            return true;
        else
            return false;
    }
}
