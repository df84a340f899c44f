/*
 * Stores and reads einnahmen rows for a jid, each with a description, a date, and an amount
 * converted by the rate it was entered with. insertIncome divides the amount by exrate before
 * storing it, and the getters return the stored values. Each method opens its own DatabaseHelper,
 * runs one statement keyed on the id column, and closes the cursor and the database. A missing row
 * yields 0, 0.0 or "".
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

public class incomesDB {
	/**
	 * Worked example: amount 60 at exrate 1.2 stores betrag 50.0. An exrate of 0 gives Infinity,
	 * or NaN for amount 0, because the division is in double. Returns the new row id, -1 if the
	 * insert fails, or 0 when no database opened.
	 */
	public Long insertIncome(Long jid, String discription, double amount,
			double exrate, String currency, String date) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues cv;
		cv = new ContentValues();
		Long id = 0l;

		cv.put("reise_id", jid);
		cv.put("beschreibung", discription);
		cv.put("betrag", amount / exrate);
		cv.put("waehrung", currency);
		cv.put("kurs", exrate);
		cv.put("datum", date);

		if (db != null) {
			id = db.insert("einnahmen", null, cv);
			db.close();
		}
		return id;
	}

	
	/**
	 * True only when a row was removed; a null id becomes "id=null" and matches nothing.
	 */
	public boolean deleteIncome(Long id) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean result = false;

		if (db != null) {
			result = db.delete("einnahmen", "id=" + id, null) > 0;
			db.close();
		}

		return result;
	}

	
	/**
	 * Returns betrag after the division; multiplying by getExrate gives back the entered amount,
	 * for example 50.0 × 1.2 = 60.
	 */
	public double getAmount(Long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Double amount = 0.;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT betrag FROM einnahmen WHERE id = " + id,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					amount = cur.getDouble(0);
				}
				cur.close();
			}

			db.close();
		}
		return amount;
	}

	
	public String getCurrency(Long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		String currency = "";

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT waehrung FROM einnahmen WHERE id = " + id,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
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
	 * 0.0 for a missing row, so multiplying a converted amount by it yields 0.
	 */
	public double getExrate(Long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Double exrate = 0.;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT kurs FROM einnahmen WHERE id = " + id,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					exrate = cur.getDouble(0);
				}
				cur.close();
			}
			db.close();
		}
		return exrate;
	}

	
	public String getDiscription(Long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String discription = "";

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT beschreibung FROM einnahmen WHERE id = " + id, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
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
	 * Returns datum exactly as stored, in whatever text form insertIncome received it, or "" when
	 * the id has no row.
	 */
	public String getDate(Long id) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String rdate = "";

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT datum FROM einnahmen WHERE id = " + id,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					rdate = cur.getString(0);
				}
				cur.close();
			}

			db.close();
		}
		return rdate;
	}

}
