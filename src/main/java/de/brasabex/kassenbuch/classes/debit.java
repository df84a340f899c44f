/*
 * Models one traveller's share of a purchase, extending cashflow with a traveller, a purchase and
 * a portion. The loading constructor mixes two sources: amount, currency, rate and journey come
 * from the debit row, while description and date come from the parent purchase, so a debit shows
 * the purchase's text and date. The save overloads either insert and keep the new id, or update an
 * existing row by id.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.debitDB;

public class debit extends cashflow {
    private Long debitId;
    private Long travellerId;
    private Long purchaseId;
    private Integer portion;


    public debit(Long debitId) {
        debitDB debitdb = new debitDB();
        // Loads the whole parent purchase only for its description and date.
        purchase purchase = new purchase(debitdb.getPurchaseId(debitId));
        this.debitId = debitId;
        this.setJourneyId(debitdb.getJourneyId(debitId));
        this.travellerId = debitdb.getTravellerId(debitId);
        this.purchaseId = debitdb.getPurchaseId(debitId);
        this.setAmount(debitdb.getAmount(debitId));
        this.setCurrency(debitdb.getCurrency(debitId));
        this.setExrate(debitdb.getExrate(debitId));
        this.setDiscription(purchase.getDiscription());
        this.setDate(purchase.getDate());
        this.portion = debitdb.getPortion(debitId);
    }

    public debit() {
    }

    public void save(Long journeyId, Long purchaseId, Long travellerId, double amount, String currency, double exrate, Integer portion) {
        debitDB debitdb = new debitDB();
        this.debitId = debitdb.insertDebit(journeyId, purchaseId, travellerId, amount, currency, exrate, portion);
    }

    public boolean save(Long journeyId, Long purchaseId, Long travellerId, double amount, String currency, double exrate, Integer portion, Long debitId) {
        debitDB debitdb = new debitDB();
        return debitdb.updateDebit(journeyId, purchaseId, travellerId, amount, currency, exrate, portion, debitId);
    }

    /**
     * Deletes by the id set in the loading constructor or the inserting save; a debit made by the
     * empty constructor holds none.
     */
    public boolean removeDebit() {
        debitDB debitdb = new debitDB();
        return debitdb.deleteDebit(debitId);
    }

    public Long getTravellerId() {
        return this.travellerId;
    }

    public Long getDebitId() {
        return this.debitId;
    }

    public Long getPurchaseId() {
        return this.purchaseId;
    }

    public Integer getPortion() {
        return this.portion;
    }
}
