/*
 * Manages einzahlungen rows, each recording a payment by a pid within a jid, with description,
 * date, a direct flag, and the currency and rate it was entered in. Writes divide the entered
 * amount by the rate, so betrag holds the converted value. Every method opens its own
 * DatabaseHelper, runs one statement keyed on einzahlung_id, and closes the cursor and the
 * database. getPurchaseId also reads ausgaben, following the direkt column back to this deposit.
 * Fallbacks on a missing row are 0, "", false, or 1.0 for the rate.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

public class depositDB {

	/**
	 * Worked example: amount 100 at exrate 4.0 stores betrag 25.0. The boolean directpayment goes
	 * through ContentValues and is stored by SQLite as 1 or 0. Returns the insert's row id, which
	 * is -1 on failure, or 0 when no database opened.
	 */
	public long insertDeposit(Long jid, Long pid, double amount,
			String description, String date, boolean directpayment,
			String currency, double exrate) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		long newid = 0;

		ContentValues cv = new ContentValues();

		cv.put("reise_id", jid);
		cv.put("person_id", pid);
		cv.put("beschreibung", description);
		cv.put("betrag", amount / exrate);
		cv.put("datum", date);
		cv.put("direkt", directpayment);
		cv.put("waehrung", currency);
		cv.put("kurs", exrate);

		if (db != null) {
			newid = db.insert("einzahlungen", null, cv);
			db.close();
		}
		return newid;
	}

	/**
	 * Replaces every column of row did with the same conversion as insertDeposit, so all fields
	 * must be supplied. Returns true when the update touched a row.
	 */
	public boolean updateDeposit(Long jid, Long pid, double amount,
			String description, String date, boolean directpayment,
			String currency, double exrate, Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean result = false;

		ContentValues cv = new ContentValues();

		cv.put("reise_id", jid);
		cv.put("person_id", pid);
		cv.put("beschreibung", description);
		cv.put("betrag", amount / exrate);
		cv.put("datum", date);
		cv.put("direkt", directpayment);
		cv.put("waehrung", currency);
		cv.put("kurs", exrate);

		String selection = "einzahlung_id = ?";

		String[] selectionArgs = { String.valueOf(did) };

		if (db != null) {
			if (db.update("einzahlungen", cv, selection, selectionArgs) > 0)
				result = true;
			db.close();
		}
		return result;
	}

	/**
	 * Returns nothing, so a caller that needs to know whether a row existed must use
	 * isValidDepositId.
	 */
	public void deleteDeposit(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		if (db != null) {
			db.delete("einzahlungen", "einzahlung_id=" + did, null);
			db.close();
		}

	}

	/**
	 * Counts rows with this id; a null did yields "einzahlung_id = null", which matches nothing,
	 * so the result is false.
	 */
	public boolean isValidDepositId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		boolean valid = false;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT einzahlung_id FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
			if (cur != null) {
				if (cur.getCount() > 0)
					valid = true;
				cur.close();
			}
			db.close();
		}
		return valid;
	}

	public Long getJourneyId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Long jid = 0l;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT reise_id FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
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
	 * Finds the ausgaben row whose direkt column holds this deposit's id. The LEFT JOIN keeps the
	 * deposit row even when no purchase points at it, so a count above zero proves the deposit
	 * exists, not that a purchase does. If several purchases match, only the first row returned is
	 * used.
	 */
	public Long getPurchaseId(Long ddid) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		Long bid = 0l;

		if (db != null) {
			Cursor cur = db
					.rawQuery(
							"SELECT ausgabe_id AS aid FROM einzahlungen LEFT JOIN ausgaben ON einzahlungen.einzahlung_id=ausgaben.direkt WHERE einzahlung_id = "
									+ ddid, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					bid = cur.getLong(0);
				}
				cur.close();
			}
			db.close();
		}
		return bid;
	}

	/**
	 * betrag is already divided by kurs; multiply by getDepositExrate to get the entered amount
	 * back, for example 25.0 × 4.0 = 100.
	 */
	public double getDepositAmount(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		double amount = 0;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT betrag FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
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

	public String getDepositDiscription(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String discription = "";

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT beschreibung FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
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

	public String getDepositDate(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String rdate = "";

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT datum FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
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

	public String getDepositCurrency(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		String currency = "";

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT waehrung FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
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
	 * Starts at 1.0, so a missing row leaves amounts unchanged when a caller multiplies or divides
	 * by it.
	 */
	public double getDepositExrate(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		double exrate = 1.;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT kurs FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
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

	public Long getDepositTravellerId(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Long tid = 0l;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT person_id FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					tid =cur.getLong(0);
				}
				cur.close();
			}
			db.close();
		}
		return tid;
	}

	/**
	 * direkt was stored as 1 or 0, so reading it with getLong and testing for a value above 0
	 * turns it back into the boolean; a missing row gives false.
	 */
	public boolean isDepositDirectPayment(Long did) {
		DatabaseHelper dbhelper = new DatabaseHelper(ApplicationContextProvider.getContext());
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		boolean isdirectPayment = false;

		if (db != null) {
			Cursor cur = db.rawQuery(
					"SELECT direkt FROM einzahlungen WHERE einzahlung_id = "
							+ did, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					if (cur.getLong(0) > 0l)
						isdirectPayment = true;
				}
				cur.close();
			}

			db.close();
		}
		return isdirectPayment;
	}

}
