/*
 * Stores and reads belastungen rows, each tying a jid, a bid and a pid to a share. insertDebit and
 * updateDebit divide the entered amount by the rate before storing it, so anteil holds the
 * converted value, while waehrung and kurs keep the currency and rate it was entered with. Each
 * method opens its own DatabaseHelper, runs one statement keyed on the id column with the did it
 * is given, and closes the cursor and the database. A missing row yields 0, 0.0 or "" rather than
 * null.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

public class debitDB {
	/**
	 * Worked example: amount 30 at exrate 1.5 stores anteil 20.0. An exrate of 0 stores Infinity,
	 * or NaN for amount 0, because the division is done in double. Returns the new row id, -1 if
	 * the insert fails, or 0 when no database opened.
	 */
	public Long insertDebit(Long jid, Long bid, Long pid, double amount,
			String currency, double exrate, Integer portion) {
		Long did = 0l;
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues cv;
		cv = new ContentValues();

		cv.put("reise_id", jid);
		cv.put("ausgabe_id", bid);
		cv.put("person_id", pid);
		cv.put("anteil", amount / exrate);
		cv.put("waehrung", currency);
		cv.put("kurs", exrate);
		cv.put("portion", portion);
		if (db != null) {
			did = db.insert("belastungen", null, cv);
			db.close();
		}
		return did;
	}

	
	/**
	 * Overwrites every column of row did, using the same conversion as insertDebit, so callers
	 * must pass all fields and not just the changed ones. Returns true only when a row was
	 * updated.
	 */
	public boolean updateDebit(Long jid, Long bid, Long pid, double amount,
			String currency, double exrate, Integer portion, Long did) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues cv;
		cv = new ContentValues();
		Boolean result = false;

		cv.put("reise_id", jid);
		cv.put("ausgabe_id", bid);
		cv.put("person_id", pid);
		cv.put("anteil", amount / exrate);
		cv.put("waehrung", currency);
		cv.put("kurs", exrate);
		cv.put("portion", portion);
		
		String selection = "id = ?";

		String[] selectionArgs = { String.valueOf(did) };
		
		if (db != null) {
			if (db.update("belastungen", cv, selection, selectionArgs) > 0)
				result = true;

			db.close();
		}
		return result;
	}

	
	public boolean deleteDebit(Long did) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean result = false;

		if (db != null) {
			// False when no row has this id, including when did is null, because "id=null" matches
			// nothing.
			result = db.delete("belastungen", "id=" + did, null) > 0;
			db.close();
		}
		return result;
	}

	
	/**
	 * This getter and those below share one pattern: select one column of row did, read position
	 * 0, and return the default when the count is 0.
	 */
	public Long getJourneyId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Long jid = 0l;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT reise_id FROM belastungen WHERE id = " + did,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					jid = (long) cur.getInt(0);
				}
				cur.close();
			}

			db.close();
		}
		return jid;
	}

	
	public Long getPurchaseId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Long bid = 0l;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT ausgabe_id FROM belastungen WHERE id = " + did,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					bid = (long) cur.getInt(0);
				}
				cur.close();
			}

			db.close();
		}
		return bid;
	}

	
	public Long getTravellerId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Long pid = 0l;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT person_id FROM belastungen WHERE id = " + did,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					pid = (long) cur.getInt(0);
				}
				cur.close();
			}

			db.close();
		}
		return pid;
	}

	
	/**
	 * Returns anteil after the division by kurs. Multiplying by getExrate recovers the entered
	 * amount, for example 20.0 × 1.5 = 30.
	 */
	public double getAmount(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Double amount = 0.;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT anteil FROM belastungen WHERE id = " + did,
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

	
	public String getCurrency(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		String currency = "";

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT waehrung FROM belastungen WHERE id = " + did,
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
	 * Defaults to 0.0 for a missing row, so multiplying a converted amount by it gives 0 instead
	 * of failing.
	 */
	public double getExrate(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Double exrate = 0.;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT kurs FROM belastungen WHERE id = " + did,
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

	
	/**
	 * portion is stored exactly as passed in and is not scaled by the rate.
	 */
	public Integer getPortion(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Integer portion = 0;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT portion FROM belastungen WHERE id = " + did,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					portion = cur.getInt(0);
				}
				cur.close();
			}
			db.close();
		}
		return portion;
	}

}
