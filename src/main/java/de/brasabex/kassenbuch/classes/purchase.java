/*
 * Models a journey's purchase on top of cashflow, adding a category, a photo URI and a
 * direct-payment flag. Its cost is split among travellers as debits, which getDebits loads and
 * isSpecialDivision checks against the journey's traveller count. A direct payment is tied to a
 * deposit: the save overloads take its id and getDepositId reads it back. Loading, inserting
 * (which sets the id), updating by id and deleting all go through purchaseDB.
 */
package de.brasabex.kassenbuch.classes;

import android.net.Uri;

import de.brasabex.kassenbuch.database.purchaseDB;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.io.File;
import java.util.ArrayList;

public class purchase extends cashflow {
    private Long purchaseId;
    private String categorie;
    private Uri foto;
    private boolean isDirectPayment;


    public purchase() {
    }

    public purchase(Long purchaseId) {
        this.purchaseId = purchaseId;
        purchaseDB purchasedb = new purchaseDB();
        this.setJourneyId(purchasedb.getJourneyId(purchaseId));
        this.setAmount(purchasedb.getPurchaseAmount(this.purchaseId));
        this.categorie = purchasedb.getPurchaseCategorie(this.purchaseId);
        this.setDiscription(purchasedb.getPurchaseDiscription(this.purchaseId));
        this.setDate(purchasedb.getPurchaseDate(this.purchaseId));
        this.setCurrency(purchasedb.getPurchaseCurrency(this.purchaseId));
        this.setExrate(purchasedb.getPurchaseExrate(this.purchaseId));
        this.foto = purchasedb.getPurchaseFoto(this.purchaseId);
        this.isDirectPayment = purchasedb.isPurchaseDirectPayment(purchaseId);
    }

    /**
     * Builds an unsaved purchase in memory; the photo string is parsed into a Uri.
     */
    public purchase(Long journeyId, double amount, String p_categorie, String description, String date, boolean directpayment, String currency, double exrate, String fotouri) {
        this.setJourneyId(journeyId);
        this.setAmount(amount);
        this.categorie = p_categorie;
        this.setDiscription(description);
        this.setDate(date);
        this.isDirectPayment = directpayment;
        this.setCurrency(currency);
        this.setExrate(exrate);
        this.foto = Uri.parse(fotouri);
    }


    /**
     * A null photo is stored as an empty string; only the row with purchaseId is updated, not this
     * object's fields.
     */
    public boolean save(Long journeyId, double amount, String categorie, String discription, String date, Long depositId, String currency, double exrate, Uri foto, Long purchaseId) {
        purchaseDB purchasedb = new purchaseDB();
        String fotoUriString = "";
        if (foto != null)
            fotoUriString = foto.toString();
        return purchasedb.updatePurchase(journeyId, amount, categorie, discription, date, depositId, currency, exrate, fotoUriString, purchaseId);

    }

    /**
     * Same empty-string rule for a missing photo; the id returned by the insert becomes this
     * object's id.
     */
    public void save(Long journeyId, double amount, String categorie, String discription, String date, Long depositId, String currency, double exrate, Uri foto) {
        purchaseDB purchasedb = new purchaseDB();
        String uriString = "";
        if (foto != null)
            uriString = foto.toString();
        this.purchaseId = purchasedb.insertPurchase(journeyId, amount, categorie, discription, date, depositId, currency, exrate, uriString);
    }

    /**
     * True only means an id was held and the delete was issued; the delete's own result is not
     * checked.
     */
    public boolean delete() {
        boolean success = false;
        if (!this.isNew()) {
            purchaseDB purchasedb = new purchaseDB();
            purchasedb.deletePurchase(this.purchaseId);
            success = true;
        }
        return success;
    }


    public Long getPurchaseId() {
        return this.purchaseId;
    }

    public String getCategorie() {
        return this.categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public Uri getFoto() {
        return this.foto;
    }

    public void setFoto(Uri foto) {
        this.foto = foto;
    }


    public void setIsDirectPayment(boolean isDirectPayment) {
        this.isDirectPayment = isDirectPayment;
    }

    public boolean isDirectPayment() {
        return isDirectPayment;
    }

    public Long getDepositId() {
        purchaseDB purchasedb = new purchaseDB();
        return purchasedb.getDepositId(this.purchaseId);
    }

    /**
     * The thumbnail shares the photo's file name but lives in the app's external "thumbs"
     * directory, so a photo at /x/y/img1.jpg maps to thumbs/img1.jpg. Null is returned when there
     * is no photo, when its URI string is empty, or when that thumbnail file does not exist.
     */
    public Uri getFotoThumbUri() {
        Uri uri = null;
        if (foto != null && foto.toString().compareTo("") != 0) {
            File f = new File(foto.toString());
            File thumbfile = new File(ApplicationContextProvider.getContext().getExternalFilesDir("thumbs"), f.getName());

            if (thumbfile.exists())
                uri = Uri.fromFile(thumbfile);
        }
        return uri;
    }

    public ArrayList<debit> getDebits() {
        purchaseDB purchasedb = new purchaseDB();
        return purchasedb.getDebits(this.purchaseId);
    }

    /**
     * A split is special when fewer debits exist than travellers, or when shares differ. With 3
     * travellers, debits 10, 10, 10 are not special, while 10, 10, 5 are. Travellers are counted
     * from the purchase's own journey, including inactive ones.
     */
    public boolean isSpecialDivision() {
        boolean isSpecial = false;
        ArrayList<debit> debits = getDebits();
        if (debits.size() < new journey(getJourneyId()).getTravellers().size()) {
            isSpecial = true;
        } else {
            // Comparing each debit with its neighbour is enough, since all amounts are equal
            // exactly when every adjacent pair is; Double.compare needs exact equality, so 10.0
            // and 9.99 count as different.
            for (int i = 1; i < debits.size(); i++) {
                debit a = debits.get(i - 1);
                debit b = debits.get(i);
                if (Double.compare(a.getAmount(), b.getAmount()) != 0)
                    isSpecial = true;
            }
        }
        return isSpecial;
    }

    /**
     * Clears the stored photo URI only; the in-memory foto field keeps its value until setFoto is
     * called.
     */
    public void deleteFoto() {
        purchaseDB purchasedb = new purchaseDB();
        purchasedb.updateSingleField(purchaseId, "fotouri", "");
    }

    public boolean isNew() {
        return this.purchaseId == null;
    }

}
