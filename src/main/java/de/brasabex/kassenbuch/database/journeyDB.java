package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.categorie;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.income;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;
import de.brasabex.kassenbuch.utils.PicturesTools;

import java.util.ArrayList;

/**
 * Data access for journeys in table reisen and the tables keyed by reise_id. Each method opens its
 * own handle from DatabaseHelper and closes it before returning, so methods can call each other
 * but no database state is kept between calls.
 */
public class journeyDB {

    /**
     * Used only to read the localized default name and currency when a default journey has to be
     * created.
     */
    Context ctx = ApplicationContextProvider.getContext();

    /**
     * Inserts a new Journey into the database
     * @param rname The name of the journey
     * @param leadingCurrency The leading currency of the journey
     * @return the id of the new inserted journey
     */

    public long insertJourney(String rname, String leadingCurrency){
        // Stays 0 when no writable database is returned. SQLiteDatabase.insert returns -1 on an
        // insert error, and that value is passed through.
        Long new_id = 0L;
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("rname", rname);
        cv.put("kassenwaehrung", leadingCurrency);
        if(db!=null)
        {
            new_id = db.insert("reisen", null, cv);
            db.close();
        }
        return new_id;
    }

    /**
     * Updates a Journey in the database
     * @param rid The id of the journey
     * @param rname The name of the journey
     * @param leadingCurrency The leading currency of the journey
     * @return true or false depending on the success of the update operation
     */

    public boolean updateJourney(Long rid, String rname, String leadingCurrency){
        boolean sucessfull = false;
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rname", rname);
        values.put("kassenwaehrung", leadingCurrency);
        String[] selectionArgs = { String.valueOf(rid) };
        if(db!=null) {
            // Success means at least one row with this reise_id changed, so an unknown id returns
            // false.
            if(db.update("reisen", values, "reise_id = ?", selectionArgs) > 0) sucessfull = true;
            db.close();
        }

        return sucessfull;
    }

    /**
     * Deletes a specific journey from the database
     * @param journeyId The id of the journey
     * @return true if a new default journey was inserted
     */

    public boolean deleteJourney(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        Boolean standardDbInserted = false;
        if(db!=null)
        {
            // Removes the journey row and the traveller links, deposits, purchases, debits,
            // incomes and currency links that carry the same reise_id.
            db.delete("reisen", "reise_id=" + journeyId, null);
            db.delete("reiseperson", "reise_id=" + journeyId, null);
            db.delete("einzahlungen", "reise_id=" + journeyId, null);
            db.delete("ausgaben", "reise_id=" + journeyId, null);
            String[] journeyArgs = { String.valueOf(journeyId) };
            db.delete("belastungen", "reise_id = ?", journeyArgs);
            db.delete("einnahmen", "reise_id = ?", journeyArgs);
            db.delete("reisewaehrung", "reise_id = ?", journeyArgs);
            // Called after the purchase rows, which hold the photo uris, have been deleted.
            PicturesTools pt = new PicturesTools();
            pt.cleanFotoFolder();
            //check if there are still journeys left
            Cursor cur = db.rawQuery("SELECT reise_id AS rid FROM reisen", null);
            if(cur != null)
            {
                // An empty table gets a default journey with the localized name and origin
                // currency, so at least one journey remains to be made active.
                if(cur.getCount() <= 0)
                {
                    insertJourney(ctx.getString(R.string.meineerstereise), ctx.getString(R.string.originCurrency));
                    standardDbInserted = true;
                }
                cur.close();
            }
            db.close();
        }
        // Runs after the handle is closed. The journey with the highest id becomes active, whether
        // or not the deleted journey was the active one.
        setActive(getMaxJourneyId());
        return standardDbInserted;
    }

    /**
     * Returns the highest journey id
     * @return max journey id
     */

    public Long getMaxJourneyId(){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        Long maxid=0L;
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT MAX(reise_id) AS reiseid FROM reisen", null);
            if(cur != null)
            {
                // MAX always gives one row, which holds NULL when there is no journey.
                if( cur.moveToFirst() && !cur.isNull(0))
                {
                    maxid = cur.getLong(0);
                }else
                {
                    //defaultJourney
                    insertJourney(ctx.getString(R.string.meineerstereise), ctx.getString(R.string.originCurrency));
                    // Reads again after inserting the default journey; the recursion ends once
                    // reisen has a row.
                    maxid = getMaxJourneyId();
                }
                cur.close();
            }
            db.close();
        }
        return maxid;
    }

    /**
     * Returns the name of a journey with a given id
     * @param reiseid The id of the specific journey
     * @return The name of the journey
     */

    public String getJourneyName(Long reiseid){
        // Stays null when no journey has this id.
        String journeyName=null;
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT rname FROM reisen WHERE reise_id = " + reiseid, null);
            if(cur != null)
            {
                if( cur.getCount() > 0)
                {
                    cur.moveToFirst();
                    journeyName = cur.getString(0);
                }
                cur.close();
            }
            db.close();
        }
        return journeyName;
    }

    /**
     * Returns the currency of a journey with a given id
     * @param journeyId The id of the specific journey
     * @return The currency of the journey
     */

    public String getJourneyLeadingCurrency(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        // Returns an empty string, not null, when the id is unknown.
        String currency = "";
        if(db!=null)
        {
            Cursor cur = db.rawQuery("SELECT kassenwaehrung FROM reisen WHERE reise_id = " + journeyId, null);
            if(cur != null)
            {
                if( cur.getCount() > 0)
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
     * Creates and returns a list of all purchases for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All purchases for the specific journey
     */

    public ArrayList<purchase> getPurchases(Long journeyId){
        // Purchases are sorted by datum in ascending order, and each object is built from its
        // ausgabe_id alone.
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<purchase> purchases = new ArrayList<purchase>();
        if(db!=null)
        {
            // datum is written from a String in purchaseDB, so this sorts by text. It matches date
            // order only for a format that sorts lexically, such as yyyy-MM-dd.
            Cursor cur = db.rawQuery(
                    "SELECT ausgabe_id FROM ausgaben WHERE reise_id = " + journeyId + " ORDER BY datum", null);
            if(cur != null)
            {
                for(int i=0;i<cur.getCount();i++)
                {
                    cur.moveToPosition(i);
                    purchase p = new purchase(cur.getLong(0));
                    purchases.add(p);
                }
                cur.close();
            }
            db.close();
        }
        return purchases;
    }

    /**
     * Creates and returns a list of all deposits for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All deposits for the specific journey
     */

    public ArrayList<deposit> getDeposits(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<deposit> deposits = new ArrayList<deposit>();
        if(db!=null)
        {
            // Same ordering rule as for purchases: ascending by datum as text.
            Cursor cur = db.rawQuery(
                    "SELECT einzahlung_id FROM einzahlungen WHERE reise_id = " + journeyId + " ORDER BY datum", null);
            if(cur != null)
            {
                for(int i=0;i<cur.getCount();i++)
                {
                    cur.moveToPosition(i);
                    deposit d = new deposit(cur.getLong(0));
                    deposits.add(d);
                }
                cur.close();
            }
            db.close();
        }
        return deposits;
    }

    /**
     * Creates and returns a list of all travellers for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All travellers for the specific journey
     */

    public ArrayList<traveller> getTravellers(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<traveller> travellers = new ArrayList<traveller>();
        if(db!=null)
        {
            // There is no ORDER BY, so the order is whatever SQLite returns.
            Cursor cur = db.rawQuery("SELECT person_id FROM reiseperson WHERE reise_id = "+ journeyId, null);
            if(cur != null)
            {
                for(int i=0;i<cur.getCount();i++)
                {
                    cur.moveToPosition(i);
                    traveller t = new traveller(cur.getLong(0));
                    travellers.add(t);
                }
                cur.close();
            }
            db.close();
        }
        return travellers;
    }

    /**
     * Creates and returns a list of all active travellers for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All active travellers for the specific journey
     */


    public ArrayList<traveller> getActiveTravellers(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<traveller> travellers = new ArrayList<traveller>();
        if(db!=null)
        {
            // The LEFT JOIN is narrowed by inaktiv = 0 in WHERE. A traveller with no row in
            // personen has inaktiv NULL, and NULL = 0 is not true, so such travellers are left out
            // as well.
            Cursor cur = db.rawQuery("SELECT reiseperson.person_id, personen.inaktiv FROM reiseperson " +
                    "LEFT JOIN personen ON reiseperson.person_id = personen.person_id " +
                    "WHERE reise_id = "+ journeyId + " AND inaktiv = 0", null);
            if(cur != null)
            {
                for(int i=0;i<cur.getCount();i++)
                {
                    cur.moveToPosition(i);
                    traveller t = new traveller(cur.getLong(0));
                    travellers.add(t);
                }
                cur.close();
            }
            db.close();
        }
        return travellers;
    }

    /**
     * Creates and returns a list of all currencies for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All currencies for the specific journey
     */

    public ArrayList<currency> getCurrencies(Long journeyId){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ArrayList<currency> currencies = new ArrayList<currency>();
        if(db!=null)
        {
            //read the leading currency and put it to the first place of the array
            Cursor cur = db.rawQuery("SELECT waehrung_id FROM waehrungen WHERE waehrung = (SELECT kassenwaehrung FROM reisen WHERE reise_id = " + journeyId + ")", null);
            if(cur != null)
            {
                if( cur.getCount() > 0)
                {
                    cur.moveToFirst();
                    // The leading currency is always at index 0 and is built without the journey
                    // id, unlike the currencies added below.
                    currencies.add(new currency(cur.getLong(0)));
                }
                cur.close();
            }
        }if(db!=null)
        {
            // Second pass over the journey's own currencies, using the handle still open from the
            // first block.
            Cursor cur = db.rawQuery("SELECT waehrung_id FROM reisewaehrung WHERE reise_id = "+ journeyId, null);
            if(cur != null)
            {
                for(int i=0;i<cur.getCount();i++)
                {
                    cur.moveToPosition(i);
                    currency tempCurrency = new currency(cur.getLong(0), journeyId);
                    // Skips a currency whose name equals the leading one so that it appears only
                    // once. This reads index 0, so it needs the first query to have found the
                    // leading currency.
                    if(currencies.get(0).getName().compareTo(tempCurrency.getName()) != 0){
                        currencies.add(tempCurrency);
                    }
                }
                cur.close();
            }
            db.close();
        }
        return currencies;
    }

    /**
     * Returns the active journey
     * @return The id of the active journey
     */

    public Long getActiveJourney(){
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        Long journeyId=null;
        if(db!=null)
        {
            // aktuellereise holds the active id; only its first row is read.
            Cursor cur = db.rawQuery("SELECT reise_id FROM aktuellereise", null);
            if(cur != null)
            {
                if( cur.getCount() > 0)
                {
                    cur.moveToFirst();
                    journeyId = cur.getLong(0);
                }
                cur.close();
            }
            db.close();
        }
        //check if database is broken
        if(journeyId==null)
        {
            // Falls back to the highest id when aktuellereise has no row. The fallback is returned
            // but not written back.
            journeyId = getMaxJourneyId();
        }
        return journeyId;
    }

    /**
     * Makes a specific journey the active journey
     * @param journeyId The id of the journey
     */

    public void setActive(Long journeyId) {
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("reise_id", journeyId);
        if(db!=null)
        {
            // Updates every row of aktuellereise and never inserts one, so the table must already
            // hold a row for the change to take effect.
            db.update("aktuellereise", cv, null, null);
            db.close();
        }
    }

    /**
     * Returns a list of all possible categories
     * @return All possible categories
     */

    public ArrayList<categorie> getCategories(){
        ArrayList<categorie> categories = new ArrayList<categorie>();
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        if(db!=null) {
            Cursor cur = db.rawQuery("SELECT kategorie FROM kategorien",null);
            if (cur != null) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    categories.add(new categorie(cur.getString(0)));
                }
                cur.close();
            }
            db.close();
        }
        return categories;
    }

    /**
     * Returns the sum of all purchases for each category
     * @param journeyId The id of the journey
     * @return The categories with their sums and shares
     */

    public ArrayList<categorie> getCategoriesSums(Long journeyId){
        ArrayList<categorie> categories = new ArrayList<categorie>();
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        journey j = new journey();
        // Each category's share is its sum divided by this total. For example, a sum of 30 with a
        // total of 120 gives 0.25. A total of 0 gives an infinite or NaN share.
        double cashOut = j.getCashOutSum();
        if(db!=null) {
            // Sums are in the origin currency because betrag is stored converted. Categories come
            // largest sum first.
            Cursor cur = db.rawQuery("SELECT kategorie, SUM(betrag) AS b FROM ausgaben WHERE reise_id = " + journeyId +
                    " GROUP BY kategorie ORDER BY b DESC",null);
            if (cur != null) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    categories.add(new categorie(cur.getString(0), cur.getDouble(1), cur.getDouble(1)/cashOut));
                }
                cur.close();
            }
            db.close();
        }
        return categories;
    }

    /**
     * Creates and returns a list of all incomes for the specific journey from the database
     * @param journeyId The id of the journey
     * @return All incomes for the specific journey
     */

    public ArrayList<income> getIncomes(Long journeyId){
        ArrayList<income> incomes = new ArrayList<income>();
        SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
        if(db!=null) {
            // Newest first, unlike purchases and deposits, which come oldest first.
            Cursor cur = db.rawQuery("SELECT id FROM einnahmen WHERE reise_id = " + journeyId + " ORDER BY datum DESC",null);
            if (cur != null) {
                for (int i = 0; i < cur.getCount(); i++) {
                    cur.moveToPosition(i);
                    incomes.add(new income(cur.getLong(0)));
                }
                cur.close();
            }
            db.close();
        }
        return incomes;
    }

}
