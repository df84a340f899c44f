/*
 * Reads and writes currency rows in table waehrungen and the per-jid currency links in
 * reisewaehrung. Each method builds its own DatabaseHelper from the application context, opens a
 * writable database, runs one query or change, closes any cursor and then the database, and
 * returns; no state is kept between calls. A cid from insertCurrency or getCurrencyId is the key
 * the other methods take. When nothing is found the fallbacks differ: null for the id and the
 * per-jid rate, "" for text, 1.0 for the standard rate.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

public class currencyDB {
	/**
	 * Matches the exact waehrung text through a bound parameter, so the name is passed as data and
	 * not as SQL. If several rows share the name, moveToFirst takes whichever row the query
	 * returns first.
	 */
	public Long getCurrencyId(String currency) {
		// Stays null when no database could be opened or no currency has this name.
		Long cid = null;
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db != null) {
			Cursor cur = db.rawQuery("SELECT waehrung_id FROM waehrungen WHERE waehrung = ?",
					new String[] { currency });
			if (cur != null) {
				if (cur.moveToFirst()) {
					cid = cur.getLong(0);
				}

				cur.close();
			}
			db.close();
		}
		return cid;
	}
	
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; 0 comes
	 * back only when no database was opened. kurs holds the standard rate that getStandardExrate
	 * reads later.
	 */
	public Long insertCurrency(String name, String discription, double exrate) {
		Long cid = 0l;
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues cv;
		cv = new ContentValues();

		cv.put("waehrung", name);
		cv.put("beschreibung", discription);
		cv.put("kurs", exrate);

		if (db != null) {
			cid = db.insert("waehrungen", null, cv);
			db.close();
		}
		return cid;
	}
	
	/**
	 * Writes only the exrate column of the reisewaehrung row keyed by both cid and jid. That row
	 * must already exist from activateCurrency, because update never inserts. Returns true when at
	 * least one row changed.
	 */
	public boolean updateCurrency(String name, String discription, double exrate, Long cid, Long jid) {
		Boolean result = false;
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		ContentValues cv;
		cv = new ContentValues();

		cv.put("exrate", exrate);

		String selection = "waehrung_id = ? AND reise_id = ?";
		String[] selectionArgs = { String.valueOf(cid), String.valueOf(jid) };		
		
		if (db != null) {
			if (db.update("reisewaehrung", cv, selection, selectionArgs) > 0)
				result = true;
			db.close();
		}
		return result;
	}

	
	public boolean deleteCurrency(Long cid) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean result = false;

		if (db != null) {
			// Removes only the waehrungen row; the code here does not touch reisewaehrung rows for
			// this cid. A null cid turns into the text "waehrung_id=null", which matches no row,
			// so false comes back.
			result = db.delete("waehrungen", "waehrung_id=" + cid, null) > 0;
			db.close();
		}

		return result;
	}

	
	/**
	 * Returns "" for an unknown id, so a caller cannot tell a missing currency from a stored empty
	 * name.
	 */
	public String getName(Long cid) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		String currency = "";

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT waehrung FROM waehrungen WHERE waehrung_id = " + cid,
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
	
	
	public String getDiscription(Long cid) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		String discription = "";

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT beschreibung FROM waehrungen WHERE waehrung_id = " + cid,
					null);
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
	 * Links cid to jid with its own rate. insert returns -1 on failure, and the > 0 test maps that
	 * to false.
	 */
	public boolean activateCurrency(Long jid, Long cid, Double exrate) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		// prepare the entry
		ContentValues cv;
		cv = new ContentValues();
		Boolean result = false;

		cv.put("reise_id", jid);
		cv.put("waehrung_id", cid);
		cv.put("exrate", exrate);

		if (db != null) {
			if (db.insert("reisewaehrung", null, cv) > 0)
				result = true;
			db.close();
		}
		return result;
	}

	
	public boolean deactivateCurrency(Long jid, Long cid) {
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean result = false;

		if (db != null) {
			result = db.delete("reisewaehrung", "waehrung_id=" + cid + " AND reise_id=" + jid, null) > 0;
			db.close();
		}

		return result;
	}

	
	/**
	 * True when any reisewaehrung row exists for the pair; deactivateCurrency deletes every
	 * matching row, after which this returns false.
	 */
	public boolean isActiveCurrency(Long jid, Long cid) {
		boolean r = false;
		// get database
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT waehrung_id FROM reisewaehrung WHERE waehrung_id = "
					+ cid + " AND reise_id=" + jid, null);
			if (cur != null) {
				if (cur.getCount() > 0)
					r = true;
				cur.close();
			}

			db.close();
		}
		return r;
	}

	
	/**
	 * Takes cid first and jid second, the reverse of isActiveCurrency. It returns null when the
	 * pair is not linked, unlike getStandardExrate, which falls back to 1.0.
	 */
	public Double getExrate(Long cid, Long jid) {
		Double r = null;
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT exrate FROM reisewaehrung WHERE waehrung_id = "
					+ cid + " AND reise_id=" + jid, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					r = cur.getDouble(0);
				}
				cur.close();
			}

			db.close();
		}
		return r;
	}

	
	public Double getStandardExrate(Long cid) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		// With the default of 1.0, an unknown cid leaves amounts unchanged when a caller divides
		// by this rate.
		Double exrate = 1.0;

		if (db != null) {
			Cursor cur = db.rawQuery("SELECT kurs FROM waehrungen WHERE waehrung_id = " + cid,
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
}
