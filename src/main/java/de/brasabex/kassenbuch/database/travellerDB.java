/*
 * Reads and writes traveller data in the app's SQLite database. Names and the active flag live in
 * table personen, journey links in reiseperson, deposits in einzahlungen and debit shares in
 * belastungen. Each query method opens its own connection through DatabaseHelper with the
 * application context, runs its statement, and closes the cursor and connection before returning,
 * so no connection state is shared between calls. deleteTraveller first calls getDebitsSum, which
 * opens and closes a second connection while the first one is still open.
 */
package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.utils.ApplicationContextProvider;

import java.util.ArrayList;

public class travellerDB {

	public travellerDB() {
		
	}
	
	public String getTravellerName(Long travellerID) {
	    //zunächst Verbindung zur Datenbank herstellen
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		// Returned unchanged when no row matches the id, so a missing traveller and an empty name
		// look the same to callers.
		String tname = "";
		if (db != null) {
			//Personendaten für travellerID aus der Tabelle personen auslesen
			Cursor cur = db.rawQuery("SELECT pname FROM personen WHERE person_id = " + travellerID, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					tname = cur.getString(0);
				}
				cur.close();
			}
			db.close();
		}
		return tname;
	}

	
	public boolean isTravellerActive(Long travellerID) {
	    //zunächst Verbindung zur Datenbank herstellen
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		// A traveller without a row counts as active; only a stored inaktiv value above zero turns
		// the result to false.
		Boolean active = true;
		if (db != null) {
			//Personendaten für travellerID aus der Tabelle personen auslesen
			Cursor cur = db.rawQuery("SELECT inaktiv FROM personen WHERE person_id = " + travellerID, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					if (cur.getInt(0) > 0) active = false;
				}
				cur.close();
			}
			db.close();
		}
		return active;
	}


	public Long insertTraveller(String tname, Long journeyId) {
	    //zunächst Verbindung zur Datenbank herstellen
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		
		//die Daten in der Tabelle Personen eintragen
		ContentValues values = new ContentValues();
		values.put("pname", tname);
		// Stays 0 when there is no connection; db.insert returns -1 on failure, which skips the
		// journey link below.
		Long rowid = 0L;
		if (db != null) {
			rowid = db.insert("personen", null, values);
		}
		
		//das Journey dem Reisenden zuordnen
		if (rowid != -1) {
			// Only reached with a usable row id; the new person id links the person to journeyId
			// in reiseperson.
			values = new ContentValues();
			values.put("reise_id", journeyId);
			values.put("person_id", rowid);
			if (db != null) {
				db.insert("reiseperson", null, values);
			}
		}
		
		//Datenbank schließen
		if (db != null) {
			db.close();
		}
		// Gives the new person_id, -1 if the personen insert failed, or 0 without a connection.
		return rowid;
	}
	

	public boolean updateTraveller(Long travellerId, String name, boolean active) {
		boolean sucessfull = false;
		//zunächst Verbindung zur Datenbank herstellen
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		
		//die Daten in der Tabelle Personen eintragen
		ContentValues values = new ContentValues();
		// The flag is stored inverted as an integer: active true becomes inaktiv 0, active false
		// becomes 1.
		Integer inaktiv = 0;
		if (!active) inaktiv = 1;
		values.put("pname", name);
		values.put("inaktiv", inaktiv);
		String[] selectionArgs = { String.valueOf(travellerId) };
		if (db != null) {
			int count = db.update("personen", values, "person_id = ?", selectionArgs);
			// Success means at least one row matched the id; an unknown id gives false even though
			// nothing failed.
			if (count > 0) sucessfull = true;
		}
		
		//Datenbank schließen
		if (db != null) {
			db.close();
		}
		return sucessfull;
	}
	
	
	public boolean deleteTraveller(Long travellerId) {
	    //zunächst Verbindung zur Datenbank herstellen
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		//nur löschen, wenn der Reisende keine Belastungen hat
		boolean deleteokay = false;
		if (db != null) {
			// The sum comes from belastungen through its own connection, independent of db.
			Double debitsSum = getDebitsSum(travellerId);
			// Exact equality with 0.0 is required, so a remaining share such as 0.01 blocks the
			// deletion.
			if (debitsSum.compareTo(Double.valueOf(0)) == 0) deleteokay = true;
			
			if (deleteokay) {
				//Reisezuordnung und Person löschen
				db.delete("reiseperson", "person_id=" + travellerId, null);
				db.delete("personen", "person_id=" + travellerId, null);
			}
			db.close();
		}
		return deleteokay;
	}

	
	public ArrayList<deposit> getDeposits(Long travellerId) {
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		ArrayList<deposit> deposits = new ArrayList<deposit>();
		if (db != null) {
			//Erfasse alle Depositsbelege für den Reisenden aus der Tabelle einzahlungen
			Cursor cur = db.rawQuery("SELECT einzahlung_id FROM einzahlungen WHERE person_id = " + travellerId + " ORDER BY datum", null);
			if (cur != null) {
				// Walks the cursor positions 0 to count-1; an empty result gives an empty list,
				// not null.
				for(int i = 0; i < cur.getCount(); i++) {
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
	

	public double getDepositSum(Long travellerId) {
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		// Stays 0.0 when there is no connection or no row.
		Double depositsum = 0.0;
		if (db != null) {
			//Summe der Einzahlungen des Reisenden aus der Tabelle einzahlungen
			Cursor cur = db.rawQuery("SELECT SUM(betrag) AS sum_einzahlungen FROM einzahlungen WHERE person_id = " + travellerId, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					depositsum = cur.getDouble(0);
				}
				cur.close();
			}
			db.close();
		}
		return depositsum;
	}

	
	public ArrayList<debit> getDebits(Long travellerId) {
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		ArrayList<debit> debits = new ArrayList<debit>();
		if (db != null) {
			//Erfasse alle Belastungsnachweise für den Reisenden
			Cursor cur = db.rawQuery("SELECT id FROM belastungen LEFT JOIN ausgaben ON belastungen.ausgabe_id = ausgaben.ausgabe_id WHERE person_id = " + travellerId + " ORDER BY datum", null);
			if (cur != null) {
				for(int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					debit d = new debit(cur.getLong(0));
					debits.add(d);
				}
				cur.close();
			}
			db.close();
		}
		return debits;
	}
	

	public debit getPurchaseDebit (Long travellerId, Long purchaseId) {
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		//null, falls keine Belastung gefunden wird
		debit purchaseDebit = null;
		if (db != null) {
			//Erfasse derzeitige Belastung der Person aus der Tabelle belastungen
			Cursor cur = db.rawQuery("SELECT id FROM belastungen WHERE person_id = " + travellerId + " AND ausgabe_id = " + purchaseId, null);
			if (cur != null) {
				// If several rows match the pair, only the first is used.
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					purchaseDebit = new debit(cur.getLong(0));
				}
				cur.close();
			}
			db.close();
		}
		return purchaseDebit;
	}

	
	public double getDebitsSum(Long travellerId) {
		SQLiteDatabase db = new DatabaseHelper(ApplicationContextProvider.getContext()).getWritableDatabase();
		// Stays 0.0 when there is no connection or no row.
		Double debitssum = 0.0;
		if (db != null) {
			//Erfasse derzeitige Belastung der Person aus der Tabelle belastungen
			Cursor cur = db.rawQuery("SELECT SUM(anteil) AS sum_belastunge FROM belastungen WHERE person_id = " + travellerId, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					debitssum = cur.getDouble(0);
				}
				cur.close();
			}
			db.close();
		}
		return debitssum;
	}
}
