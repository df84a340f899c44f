/*
 * Models an income entry of a journey on top of cashflow; it is loaded by id or inserted through
 * save, which keeps and returns the new id.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.incomesDB;

public class income extends cashflow {
    Long incomesId;


    public income() {
    }

    /**
     * The journey id is not set by this constructor, only description, amount, currency, rate and
     * date.
     */
    public income(Long incomesId) {
        incomesDB incomesdb = new incomesDB();
        this.incomesId = incomesId;
        setDiscription(incomesdb.getDiscription(incomesId));
        setAmount(incomesdb.getAmount(incomesId));
        setCurrency(incomesdb.getCurrency(incomesId));
        setExrate(incomesdb.getExrate(incomesId));
        setDate(incomesdb.getDate(incomesId));
    }

    public Long save(Long journeyId, String discription, double amount, String currency, double exrate, String date) {
        incomesDB incomesdb = new incomesDB();
        this.incomesId = incomesdb.insertIncome(journeyId, discription, amount, exrate, currency, date);
        return this.incomesId;
    }

    /**
     * True only means an id was held and a delete was issued; the delete's own outcome is not
     * checked.
     */
    public boolean delete() {
        boolean success = false;
        if (!this.isNew()) {
            incomesDB idb = new incomesDB();
            idb.deleteIncome(this.incomesId);
            success = true;
        }
        return success;
    }

    public boolean isNew() {
        if (this.incomesId == null)
            return true;
        else
            return false;
    }
}
