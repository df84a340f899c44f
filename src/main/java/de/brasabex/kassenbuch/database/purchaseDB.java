package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.util.ArrayList;

/**
 * Reads and writes single purchases in table ausgaben. Every method opens and closes its own
 * database handle, and getters return a default when the purchase id is unknown.
 */
public class purchaseDB {

    /**
     * Adds a new purchase into the database
     * @param journeyId The id of the journey
     * @param amount The amount of the purchase
     * @param categorie The categorie of the purchase
     * @param description The description of the purchase
     * @param date The date of the purchase
     * @param directpayment If the direktpay id has been used
     * @param currency The currency of the purchase
     * @param exrate The exchangerate of the purchase
     * @param fotouri The given photo uri of the foto
     * @return The id of the purchase
     */

    public long insertPurchase(Long journeyId, double amount, String categorie, String description, String date, Long directpayment, String currency, double exrate, String fotouri){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        long newid=0;
        ContentValues cv = new ContentValues();
        cv.put("reise_id", journeyId);
        cv.put("beschreibung", description);
        //Important - Database gets all values in the origin currency
        cv.put("betrag", amount/exrate);
        cv.put("datum", date);
        cv.put("kategorie",categorie);
        // direkt holds an id, not a flag. isPurchaseDirectPayment tests it for > 0, and
        // getDepositId reads it as the linked deposit id.
        cv.put("direkt", directpayment);
        cv.put("waehrung",currency);
        cv.put("kurs",exrate);
        cv.put("fotouri",fotouri);
        if(db!=null)
        {
            // -1 on an insert error, and 0 when no database was returned.
            newid = db.insert("ausgaben", null, cv);
            db.close();
        }
        return newid;
    }

    /**
     * Update an old purchase in the database
     * @param journeyId The id of the journey
     * @param amount The amount of the purchase
     * @param categorie The categorie of the purchase
     * @param description The description of the purchase
     * @param date The date of the purchase
     * @param directpayment If the direktpay id has been used
     * @param currency The currency of the purchase
     * @param exrate The exchangerate of the purchase
     * @param fotouri The given photo uri of the foto
     * @param purchase_id The id of the purchase
     * @return true if updated or false
     */

    public boolean updatePurchase(Long journeyId, double amount, String categorie, String description, String date, Long directpayment, String currency, double exrate, String fotouri, long purchase_id){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        boolean success = false;
        ContentValues cv = new ContentValues();
        cv.put("reise_id", journeyId);
        cv.put("beschreibung", description);
        //Important - Database gets all values in the origin currency
        cv.put("betrag", amount/exrate);
        cv.put("datum", date);
        cv.put("kategorie",categorie);
        cv.put("direkt", directpayment);
        cv.put("waehrung",currency);
        cv.put("kurs",exrate);
        cv.put("fotouri",fotouri);
        if(db!=null) {
            // updating row
            String[] selectionArgs = { String.valueOf(purchase_id) };
            if(db.update("ausgaben", cv, "ausgabe_id = ?", selectionArgs) > 0) {
                success = true;
            }
            db.close();
        }
        return success;
    }

    /**
     * Update an single fields purchase in the database
     * @param purchaseId The id of the purchase
     * @param field The field name
     * @param value The value to set the purchase to
     * @return true if updated or false
     */

    public boolean updateSingleField(Long purchaseId, String field, String value){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        boolean success = false;
        ContentValues cv = new ContentValues();
        // field is used as a column name and value is stored as text. The caller must pass a
        // column that exists in ausgaben, or SQLite rejects the update.
        cv.put(field, value);
        if(db!=null) {
            // updating row
            String[] selectionArgs = { String.valueOf(purchaseId) };
            if(db.update("ausgaben", cv, "ausgabe_id = ?", selectionArgs) > 0) {
                success = true;
            }
            db.close();
        }
        return success;
    }


    /**
     * Deletes a specific purchase from the database
     * @param purchaseId The id of the purchase
     */

    public void deletePurchase(Long purchaseId){
        // Order matters: debits first, then the linked deposit, then the purchase row. The debit
        // and deposit ids are found through this purchase and cannot be looked up once its row is
        // gone.
        ArrayList<debit> debits = getDebits(purchaseId);
        for(int i=0;i<debits.size();i++)
        {
            debits.get(i).removeDebit();
        }
        // The deposit id is whatever direkt holds, or null when the purchase row is missing; it is
        // passed to deposit as is.
        new deposit(getDepositId(purchaseId)).delete();
        SQLiteDatabase db =  new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        if(db!=null)
        {
            db.delete("ausgaben","ausgabe_id="+purchaseId,null);
            db.close();
        }
    }

    /**
     * Returns the id of the associated journey
     * @param purchaseId The id of the purchase
     * @return The id of the associated journey
     */

    public Long getJourneyId(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // 0 when the purchase is unknown.
        Long jid=0L;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT reise_id FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    jid = cur.getLong(0);
                }
                cur.close();
            }
            db.close();
        }
        return jid;
    }

    /**
     * Returns the total amount for the purchase
     * @param purchaseId The id of the purchase
     * @return The amount of the purchase
     */

    public double getPurchaseAmount(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // 0 when the purchase is unknown. The value is in the origin currency, not the purchase
        // currency.
        double amount=0;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT betrag FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    amount = cur.getDouble(0);
                }
                cur.close();
            }
            db.close();
        }
        return amount;
    }

    /**
     * Returns the categorie of the purchase
     * @param purchaseId The id of the purchase
     * @return The categorie of the purchase
     */

    public String getPurchaseCategorie(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // Empty string when the purchase is unknown; the other text getters below follow the same
        // rule.
        String categorie="";
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT kategorie FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    categorie = cur.getString(0);
                }
                cur.close();
            }
            db.close();
        }
        return categorie;
    }

    /**
     * Returns the description of the purchase
     * @param purchaseId The id of the purchase
     * @return The description of the purchase
     */

    public String getPurchaseDiscription(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        String discription="";
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT beschreibung FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    discription = cur.getString(0);
                }
                cur.close();
            }
            db.close();
        }
        return discription;
    }

    /**
     * Returns the date of the purchase
     * @param purchaseId The id of the purchase
     * @return The date of the purchase
     */

    public String getPurchaseDate(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        String rdate="";
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT datum FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    rdate = cur.getString(0);
                }
                cur.close();
            }
            db.close();
        }
        return rdate;
    }

    /**
     * Returns the currency of the purchase
     * @param purchaseId The id of the purchase
     * @return The currency of the purchase
     */

    public String getPurchaseCurrency(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        String currency="";
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT waehrung FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    currency = cur.getString(0);
                }
                cur.close();
            }
            db.close();
        }
        return currency;
    }

    /**
     * Returns the exchangerate of a currency in the purchase
     * @param purchaseId The id of the purchase
     * @return The exchangerate of the purchase
     */

    public double getPurchaseExrate(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // Defaults to 1, so an unknown purchase converts as identity.
        double exrate=1;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT kurs FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    exrate = cur.getDouble(0);
                }
                cur.close();
            }
            db.close();
        }
        return exrate;
    }

    /**
     * Returns the uri to the associated foto
     * @param purchaseId The id of the purchase
     * @return The uri to the associated foto
     */

    public Uri getPurchaseFoto(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        Uri foto=null;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT fotouri FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    // Both NULL and empty text give a null Uri.
                    if(cur.getString(0) != null && !cur.getString(0).isEmpty())
                    {
                        foto = Uri.parse(cur.getString(0));
                    }
                }
                cur.close();
            }
            db.close();
        }
        return foto;
    }

    /**
     * Returns if the persons wants to use an direktpay id
     * @param purchaseId The id of the purchase
     * @return true if the persons wants to use an direktpay id
     */

    public boolean isPurchaseDirectPayment(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        boolean isdirectPayment=false;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT direkt FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    // Any direkt value above 0 counts as direct payment; 0 and negative values do
                    // not.
                    if(cur.getLong(0) > 0) isdirectPayment = true;
                }
                cur.close();
            }
            db.close();
        }
        return isdirectPayment;
    }

    /**
     * Returns the id of the deposit
     * @param purchaseId The id of the purchase
     * @return the id of the deposit
     */

    public Long getDepositId(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // Returns null when the purchase is unknown, unlike the other getters, which default to 0
        // or empty.
        Long returnvalue = null;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT direkt FROM ausgaben WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                if(cur.getCount() > 0)
                {
                    cur.moveToPosition(0);
                    returnvalue = cur.getLong(0);
                }
                cur.close();
            }
            db.close();
        }
        return returnvalue;
    }

    /**
     * Returns a list of all debits for the given purchase
     * @param purchaseId The id of the purchase
     * @return a list of all debits for the given purchase
     */

    public ArrayList<debit> getDebits(Long purchaseId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<debit> debits = new ArrayList<debit>();
        if(db!=null)
        {
            // There is no ORDER BY; each debit is built from its id alone.
            Cursor cur = db.rawQuery("SELECT id FROM belastungen WHERE ausgabe_id = "+purchaseId, null);
            if(cur != null)
            {
                for(int i=0;cur.getCount()>i;i++)
                {
                    cur.moveToPosition(i);
                    debits.add(new debit(cur.getLong(0)));
                }
                cur.close();
            }
            db.close();
        }
        return debits;
    }
}
