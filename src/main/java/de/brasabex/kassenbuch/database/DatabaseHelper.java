package de.brasabex.kassenbuch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.currency;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This opens the "reisekasse" database. onCreate builds the current schema with seed data, and
 * onUpgrade migrates older layouts in place.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	static final String dbName = "reisekasse";
	Context ctx;
	
	public DatabaseHelper(Context c) {
        // Raising this version number is what makes existing installs run onUpgrade.
        super(c, dbName, null, 26) ;
        ctx = c;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		  db.execSQL("CREATE TABLE IF NOT EXISTS reisen (reise_id INTEGER PRIMARY KEY AUTOINCREMENT, rname TEXT, lastforeignexchange DOUBLE, kassenwaehrung TEXT)");
		  ContentValues cv = new ContentValues();
		  cv.put("rname",ctx.getString(R.string.meineerstereise));
		  cv.put("kassenwaehrung",ctx.getString(R.string.originCurrency));
		  // rid is the id of the first travel. The startgeld row and the aktuellereise pointer
		  // below refer to it.
		  long rid = db.insert("reisen", null, cv); // first travel
		  db.execSQL("CREATE TABLE IF NOT EXISTS personen (person_id INTEGER PRIMARY KEY AUTOINCREMENT, pname TEXT, email TEXT, inaktiv INTEGER DEFAULT 0)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS reiseperson (reise_id INTEGER, person_id INTEGER)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS einzahlungen (einzahlung_id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, reise_id INTEGER, betrag DOUBLE, beschreibung TEXT, datum DATE, direkt LONG, waehrung TEXT, kurs DOUBLE)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS ausgaben (ausgabe_id INTEGER PRIMARY KEY AUTOINCREMENT, reise_id INTEGER, betrag DOUBLE, kategorie TEXT, beschreibung TEXT, datum DATE, direkt LONG, waehrung TEXT, kurs DOUBLE, fotouri TEXT)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS startgeld (reise_id INTEGER, betrag DOUBLE)");
		  // fill starting credit for first travel
		  cv = new ContentValues();
		  cv.put("reise_id",(int)rid);
		  cv.put("betrag", 50.0);
		  db.insert("startgeld", null, cv);
		  db.execSQL("CREATE TABLE IF NOT EXISTS belastungen (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, ausgabe_id INTEGER, reise_id INTEGER, anteil DOUBLE, portion INTEGER, waehrung TEXT, kurs DOUBLE)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS einnahmen (id INTEGER PRIMARY KEY AUTOINCREMENT, beschreibung TEXT, reise_id INTEGER, betrag DOUBLE, waehrung TEXT, kurs DOUBLE, datum DATE)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS waehrungen (waehrung_id INTEGER PRIMARY KEY AUTOINCREMENT, waehrung TEXT, reise_id INTEGER, kurs DOUBLE, beschreibung TEXT)");
		  //Fill with default currencies but don't connect them with a specific journey
		  ArrayList<currency> currencies = getStandardCurrencies();
		  for(int n = 0;n < currencies.size();n ++) {
			  ContentValues values = new ContentValues();
			  values.put("waehrung", currencies.get(n).getName());
			  values.put("beschreibung", currencies.get(n).getDiscription());
			  values.put("kurs", currencies.get(n).getExrate());
			  db.insert("waehrungen", null, values);
		  }
		  db.execSQL("CREATE TABLE IF NOT EXISTS reisewaehrung (reise_id INTEGER, waehrung_id INTEGER, exrate DOUBLE)");
		  // kategorie is the primary key, so inserting a duplicate name fails.
		  // SQLiteDatabase.insert then returns -1 instead of throwing.
		  db.execSQL("CREATE TABLE IF NOT EXISTS kategorien (kategorie TEXT PRIMARY KEY)");
		  db.execSQL("CREATE TABLE IF NOT EXISTS aktuellereise (id INTEGER PRIMARY KEY, reise_id INTEGER)");
		  ContentValues cv2 = new ContentValues();
		  // aktuellereise holds a single row keyed 0 whose reise_id marks the active travel.
		  cv2.put("id", "0");
		  cv2.put("reise_id",(int)rid);
		  db.insert("aktuellereise", null, cv2);
		  ContentValues cv3 = new ContentValues();
		  cv3.put("kategorie",ctx.getString(R.string.Essen));
		  db.insert("kategorien", null, cv3);
		  cv3.put("kategorie",ctx.getString(R.string.Unterkunft));
		  db.insert("kategorien", null, cv3);
		  cv3.put("kategorie",ctx.getString(R.string.Tanken));
		  db.insert("kategorien", null, cv3);
		  cv3.put("kategorie",ctx.getString(R.string.Alkohol));
		  db.insert("kategorien", null, cv3);
		  cv3.put("kategorie",ctx.getString(R.string.Sonstiges));
		  db.insert("kategorien", null, cv3);
		  //add system data table
		  db.execSQL("CREATE TABLE IF NOT EXISTS systemdata (field_id INTEGER PRIMARY KEY, value INTEGER)");
		  ContentValues cv4 = new ContentValues();
		  cv4.put("field_id", 1);
		  cv4.put("value", 0);
		  db.insert("systemdata", null, cv4);
		  // A new database already has the current tables, so its table version is 2.
		  cv4.put("field_id", 2);
		  cv4.put("value", 2);
		  db.insert("systemdata", null, cv4);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor cur;
		Boolean isup2date = false;
		//check reisen table for upgrade
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(reisen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("lastforeignexchange")) {
						isup2date = true;
					}
				}
				if (!isup2date) {
					db.execSQL("ALTER TABLE reisen ADD COLUMN lastforeignexchange DOUBLE");
				}
				cur.close();
			}
		}
		//check belastungen table, if new need to be created
		if (!isTableExists(db, "belastungen") && db != null) { //Table not exists, so create
			// This is the old layout without waehrung, kurs and portion. Those columns are added
			// by later steps in this method, so it must not be reordered after them.
			db.execSQL("CREATE TABLE IF NOT EXISTS belastungen (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER, ausgabe_id INTEGER, reise_id INTEGER, anteil DOUBLE)");
			//fill with exist ausgaben
			cur = db.rawQuery("SELECT ausgabe_id, reise_id, betrag FROM ausgaben", null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					// A do-while is only safe here because getCount() > 0 was checked first.
					do {
						Integer ausgabe_id = cur.getInt(0);
						Integer reise_id = cur.getInt(1);
						Double ausgabe = cur.getDouble(2);
						Cursor cur2 = db.rawQuery("SELECT person_id FROM reiseperson WHERE reise_id = " + reise_id, null);
						if (cur2 != null) {
							Integer anzahl = cur2.getCount();
							cur2.moveToFirst();
							for(int x = 0;x < cur2.getCount();x ++) {
								cur2.moveToPosition(x);
								Integer person_id = cur2.getInt(0);
								ContentValues values = new ContentValues();
								values.put("person_id", person_id);
								values.put("ausgabe_id", ausgabe_id);
								values.put("reise_id", reise_id);
								// The expense is split evenly over the travel's persons. For
								// example, 90.0 with 3 persons gives 30.0 each. A travel with no
								// persons gets no rows, and no division happens.
								values.put("anteil", ausgabe / anzahl);
								db.insert("belastungen", null, values);
							}
							cur2.close();
						}
						cur.moveToNext();
					} while(!cur.isAfterLast());
				}
				cur.close();
			}
		}
		//check new waehrungen table
		isup2date = false;
		if (db != null) {
			// The beschreibung column is left out on purpose. The description check further down
			// then finds it missing, which triggers seeding of the standard currencies.
			db.execSQL("CREATE TABLE IF NOT EXISTS waehrungen (waehrung_id INTEGER PRIMARY KEY AUTOINCREMENT, waehrung TEXT, reise_id INTEGER, kurs DOUBLE)");
		}
		//check reisen table for upgrade again
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(reisen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("kassenwaehrung")) {
						isup2date = true;
					}
				}
				cur.close();
			}
		}
		if (!isup2date && db != null) {
			// Existing travels all receive the origin currency as their cash currency.
			db.execSQL("ALTER TABLE reisen ADD COLUMN kassenwaehrung TEXT");
			ContentValues cv = new ContentValues();
			cv.put("kassenwaehrung", ctx.getString(R.string.originCurrency));
			db.update("reisen", cv, null, null);
		}
		//check einzanhlungen table for upgrade
		isup2date = false;
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(einzahlungen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("waehrung")) {
						isup2date = true;
					}
				}
				cur.close();
			}
		}
		// This single check on einzahlungen also adds waehrung and kurs to ausgaben and
		// belastungen. It assumes those tables lack the columns exactly when einzahlungen does.
		if (!isup2date && db != null) {
			ContentValues cv2 = new ContentValues();
			db.execSQL("ALTER TABLE einzahlungen ADD COLUMN waehrung TEXT");
			cv2.put("waehrung", ctx.getString(R.string.originCurrency));
			db.update("einzahlungen", cv2, null, null);

			db.execSQL("ALTER TABLE einzahlungen ADD COLUMN kurs DOUBLE");
			cv2.clear();
			// A rate of 1.0 treats old amounts as already in the origin currency, and it stays 1.0
			// after the inversion later on.
			cv2.put("kurs", 1.0);
			db.update("einzahlungen", cv2, null, null);
			//create at once columns for ausgaben table
			db.execSQL("ALTER TABLE ausgaben ADD COLUMN waehrung TEXT");
			cv2.clear();
			cv2.put("waehrung", ctx.getString(R.string.originCurrency));
			db.update("ausgaben", cv2, null, null);

			db.execSQL("ALTER TABLE ausgaben ADD COLUMN kurs DOUBLE");
			cv2.clear();
			cv2.put("kurs", 1.0);
			db.update("ausgaben", cv2, null, null);
			//create at once columns for belastungen table
			db.execSQL("ALTER TABLE belastungen ADD COLUMN waehrung TEXT");
			cv2.clear();
			cv2.put("waehrung", ctx.getString(R.string.originCurrency));
			db.update("belastungen", cv2, null, null);

			db.execSQL("ALTER TABLE belastungen ADD COLUMN kurs DOUBLE");
			cv2.clear();
			cv2.put("kurs", 1.0);
			db.update("belastungen", cv2, null, null);
		}
		//check ausgaben table for upgrade
		isup2date = false;
		if (db!= null) {
			cur = db.rawQuery("PRAGMA table_info(ausgaben);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("fotouri")) {
						isup2date = true;
					}
				}
				cur.close();
			}
		}
		if (!isup2date && db != null) {
			db.execSQL("ALTER TABLE ausgaben ADD COLUMN fotouri TEXT");
		}
		//check einnahmen table
		if (!isTableExists(db, "einnahmen") && db != null) { //Table not exists, so create
			db.execSQL("CREATE TABLE IF NOT EXISTS einnahmen (id INTEGER PRIMARY KEY AUTOINCREMENT, beschreibung TEXT, reise_id INTEGER, betrag DOUBLE, waehrung TEXT, kurs DOUBLE, datum DATE)");
			//fill in possibly existing startgeld/initial credit
			SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			// The LEFT JOIN keeps startgeld rows whose travel has no reisen row. For those,
			// waehrung is null.
			cur = db.rawQuery("SELECT startgeld.reise_id, betrag, kassenwaehrung FROM startgeld LEFT JOIN reisen ON reisen.reise_id = startgeld.reise_id", null);
			if (cur != null) {
				for(int n = 0;n < cur.getCount();n ++) {
					cur.moveToPosition(n);
					ContentValues values = new ContentValues();
					values.put("reise_id", cur.getInt(0)); // travel id
					values.put("beschreibung", ctx.getString(R.string.Startbetrag)); // start credit
					values.put("betrag", cur.getDouble(1)); //amount
					values.put("waehrung", cur.getString(2)); // currency
					values.put("kurs", 1.0); //exchange rate one, the amount is in the cash currency
					values.put("datum", dbformat.format(new Date())); //now
					db.insert("einnahmen", null, values);
				}
				cur.close();
			}
		}
		//check inactive column in personen table
		isup2date = false;
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(personen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("inaktiv")) {
						isup2date = true;
					}
				}
				if (!isup2date) {
					db.execSQL("ALTER TABLE personen ADD COLUMN inaktiv INTEGER DEFAULT 0");
				}
				cur.close();
			}
		}
		//check system data table
		if (!isTableExists(db, "systemdata") && db != null) { //Table not exists, so create
			// Only field 1 is seeded on this path. Field 2 is written by the table version check below.
			db.execSQL("CREATE TABLE IF NOT EXISTS systemdata (field_id INTEGER PRIMARY KEY, value INTEGER)");
			ContentValues cv4 = new ContentValues();
			cv4.put("field_id", 1);
			cv4.put("value", 0);
			db.insert("systemdata", null, cv4);
		}
		//check description column in waehrungen table for upgrade
		isup2date = false;
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(waehrungen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("beschreibung")) {
						isup2date = true;
					}
				}
				if (!isup2date) {
					db.execSQL("ALTER TABLE waehrungen ADD COLUMN beschreibung TEXT");
					//Fill with default currencies if description column was missing
					ArrayList<currency> currencies = getStandardCurrencies();
					//Fill with standard currencies that can be shared
					for(int n = 0;n < currencies.size();n ++) {
						ContentValues values = new ContentValues();
						values.put("waehrung", currencies.get(n).getName());
						values.put("beschreibung", currencies.get(n).getDiscription());
						values.put("kurs", currencies.get(n).getExrate());
						db.insert("waehrungen", null, values);
					}
				}
				cur.close();
			}
		}
		//create table if need
		if (db != null) {
			db.execSQL("CREATE TABLE IF NOT EXISTS reisewaehrung (reise_id INTEGER, waehrung_id INTEGER, exrate DOUBLE)");
		}
		//check table version and update data
		if (db != null) {
			//see if the table version field already has value 2
			cur = db.rawQuery("SELECT value FROM systemdata WHERE field_id = 2 AND value = 2", null);
			int tablerows = cur.getCount();
			if (tablerows == 0) { //update the tables to the current state
				//set table version value
				ContentValues cv = new ContentValues();
				cv.put("field_id", 2);
				cv.put("value", 2);
				// The marker is written before the rows are converted. The field 2 row is inserted
				// when it is missing, as in a systemdata table created above.
				db.replace("systemdata", null, cv);
				//store the inverse exchange rates
				Cursor c2 = db.rawQuery("SELECT einzahlung_id, kurs FROM einzahlungen", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					ContentValues cv1 = new ContentValues();
					// Rates are stored inverted from here on. A kurs of 0.5 becomes 2.0, and 4.0
					// becomes 0.25. This must happen exactly once per row, so the whole block is
					// guarded by systemdata field 2 reading 2.
					cv1.put("kurs", (1 / c2.getDouble(1)));
					db.update("einzahlungen", cv1, "einzahlung_id = ?", new String[] { String.valueOf(c2.getLong(0)) });
				}
				c2.close();
				c2 = db.rawQuery("SELECT ausgabe_id, kurs FROM ausgaben", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					ContentValues cv1 = new ContentValues();
					cv1.put("kurs", (1 / c2.getDouble(1)));
					db.update("ausgaben", cv1, "ausgabe_id = ?", new String[] { String.valueOf(c2.getLong(0)) });
				}
				c2.close();
				c2 = db.rawQuery("SELECT id, kurs FROM belastungen", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					ContentValues cv1 = new ContentValues();
					cv1.put("kurs", (1 / c2.getDouble(1)));
					db.update("belastungen", cv1, "id = ?", new String[] { String.valueOf(c2.getLong(0)) });
				}
				c2.close();
				c2 = db.rawQuery("SELECT id, kurs FROM einnahmen", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					ContentValues cv1 = new ContentValues();
					cv1.put("kurs", (1 / c2.getDouble(1)));
					db.update("einnahmen", cv1, "id = ?", new String[] { String.valueOf(c2.getLong(0)) });
				}
				c2.close();
				//moving currencies from the travelsdb to a common table
				ArrayList<currency> currencies = getStandardCurrencies(); //Get currencies for comparing
				ContentValues cv1 = new ContentValues();
				cv1.put("kassenwaehrung", "");
				// This runs before the loop so that every kassenwaehrung is non-null. The
				// compareTo calls against "€" and "$" are not null-guarded like the standard one.
				db.update("reisen", cv1, "kassenwaehrung IS NULL", null); //replace missing cash currencies with an empty string
				c2 = db.rawQuery("SELECT kassenwaehrung, reise_id FROM reisen", null);
				for(int n = 0;n < c2.getCount();n ++) { //step through travels and check if currency is one of them in the list
					c2.moveToPosition(n);
					//Compare currency names in the standard currency list
					Boolean trigger = false;
					for(int x = 0;x < currencies.size();x ++) {
						if (c2.getString(0) != null && currencies.get(x).getName() != null) {
							// This is an exact, case-sensitive match on the currency code.
							if (c2.getString(0).compareTo(currencies.get(x).getName()) == 0) {
								trigger = true;
							}
						}
					}
					if (trigger == false) { //currency was not recognized, maybe it was € or $
						if (c2.getString(0).compareTo("€") == 0) {
							ContentValues cv2 = new ContentValues();
							cv2.put("kassenwaehrung", "EUR");
							db.update("reisen", cv2, "reise_id = ?", new String[] { String.valueOf(c2.getLong(1)) });
							//Also change currency values in that travels
							ContentValues cv3 = new ContentValues();
							cv3.put("waehrung", "EUR");
							// Only entries of this travel still holding the old symbol are
							// renamed. The symbol comes from the cursor because the reisen row was
							// already changed above.
							db.update("einzahlungen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("ausgaben", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("belastungen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("einnahmen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
						} else if (c2.getString(0).compareTo("$") == 0) {
							ContentValues cv2 = new ContentValues();
							cv2.put("kassenwaehrung", "USD");
							db.update("reisen", cv2, "reise_id = ?", new String[] { String.valueOf(c2.getLong(1)) });
							//Also change currency values in that travels
							ContentValues cv3 = new ContentValues();
							cv3.put("waehrung", "USD");
							db.update("einzahlungen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("ausgaben", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("belastungen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
							db.update("einnahmen", cv3, "waehrung = ? AND reise_id = ?", new String[] { String.valueOf(c2.getString(0)), String.valueOf(c2.getLong(1)) });
						} else { //still not recognized, so it may be a custom currency, we need to make a entry with a default exchange rate of 1 in the currency table
							ContentValues cv2 = new ContentValues();
							cv2.put("waehrung", c2.getString(0));
							cv2.put("beschreibung", "custom currency");
							cv2.put("kurs", 1.0);
							// A currency name that is neither standard nor a known symbol becomes
							// a shared row with rate 1.0. An empty kassenwaehrung from the update above
							// ends up here as well.
							db.insert("waehrungen", null, cv2);
						}
					}
				}
				c2.close();
				//check local exchange rates to be updated in found or missing worldwide currencies and link them with current travels
				c2 = db.rawQuery("SELECT waehrung, reise_id, kurs FROM waehrungen WHERE beschreibung IS NULL OR trim(beschreibung) = '';", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					// This finds the shared, described row with the same name, which may have been
					// added as a custom currency in the loop above. Travel and rate then live in reisewaehrung
					// instead of waehrungen.
					Cursor c3 = db.rawQuery("SELECT waehrung, waehrung_id FROM waehrungen WHERE waehrung = ? AND beschreibung IS NOT NULL;", new String[] { String.valueOf(c2.getString(0)) });
					if (c3.getCount() > 0) { //described currency found, so here we link it with the travel
						c3.moveToFirst();
						ContentValues cv2 = new ContentValues();
						cv2.put("waehrung_id", c3.getString(1));
						cv2.put("reise_id", c2.getLong(1));
						// The rate comes from the same row's kurs, which the inversion above did
						// not touch, so it is inverted here. A kurs of 4.0 is stored as exrate
						// 0.25.
						cv2.put("exrate", (1 / c2.getDouble(2))); //save the exchange rate inversed, see above
						db.insert("reisewaehrung", null, cv2);
					} else { //missing described currency, so we make a new entry for it and save the exchange rate
						ContentValues cv2 = new ContentValues();
						cv2.put("waehrung", c2.getString(0));
						cv2.put("beschreibung", "custom currency");
						cv2.put("kurs", 1.0);
						Long newId = db.insert("waehrungen", null, cv2);
						ContentValues cv3 = new ContentValues();
						cv3.put("waehrung_id", newId);
						cv3.put("reise_id", c2.getLong(1));
						cv3.put("exrate", (1 / c2.getDouble(2)));
						db.insert("reisewaehrung", null, cv3);
					}
					c3.close();
				}
				c2.close();
				//copy currency and exchange rate of linked expenses to direct deposits
				c2 = db.rawQuery("SELECT einzahlungen.einzahlung_id, ausgaben.waehrung, ausgaben.kurs FROM einzahlungen INNER JOIN ausgaben ON einzahlungen.einzahlung_id = ausgaben.direkt WHERE einzahlungen.direkt = 1;", null);
				for(int n = 0;n < c2.getCount();n ++) {
					c2.moveToPosition(n);
					ContentValues cv2 = new ContentValues();
					cv2.put("waehrung", c2.getString(1));
					cv2.put("kurs", c2.getDouble(2));
					db.update("einzahlungen", cv2, "einzahlung_id = ?", new String[] { String.valueOf(c2.getLong(0)) });
				}
				c2.close();
				//remove currency rows without description
				db.delete("waehrungen", "beschreibung IS NULL OR trim(beschreibung) = '';", null);
			}
			cur.close();
		}
		//check portion column in belastungen table for upgrade
		isup2date = false;
		if (db != null) {
			cur = db.rawQuery("PRAGMA table_info(belastungen);", null);
			if (cur != null) {
				for (int count = 0; count < cur.getCount(); count++) {
					cur.moveToPosition(count);
					if (cur.getString(1).equals("portion")) {
						isup2date = true;
					}
				}
				if (!isup2date) {
					db.execSQL("ALTER TABLE belastungen ADD COLUMN portion INTEGER DEFAULT 0");
				}
				cur.close();
			}
		}
	}
	//Defining the standard world currencies
	private ArrayList<currency> getStandardCurrencies() {
		// Every entry starts with rate 1.0. The codes are also what kassenwaehrung values are
		// matched against when travels are migrated.
		ArrayList<currency> currencies = new ArrayList<currency>(); //Get currencies
		currency tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("EUR", "Euro", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("USD", "US dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("JPY", "Japanese yen", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("CZK", "Czech koruna", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("DKK", "Danish krone", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("GBP", "Pound sterling", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("BGN", "Bulgarian lev", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("PLN", "Polish zloty", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("RON", "Romanian leu", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("SEK", "Swedish krona", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("CHF", "Swiss franc", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("NOK", "Norwegian krone", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("HRK", "Croatian kuna", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("RUB", "Russian rouble", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("TRY", "Turkish lira", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("AUD", "Australian dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("BRL", "Brazilian real", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("CAD", "Canadian dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("CNY", "Chinese yuan renminbi", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("HKD", "Hong Kong dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("IDR", "Indonesian rupiah", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("ILS", "Israeli shekel", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("INR", "Indian rupee", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("KRW", "South Korean won", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("MXN", "Mexican peso", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("MYR", "Malaysian ringgit", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("NZD", "New Zealand dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("PHP", "Philippine peso", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("SGD", "Singapore dollar", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("THB", "Thai baht", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("ZAR", "South African rand", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("ISK", "Icelandic Krona", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("VND", "Vietnamese Dong", 1.0);
		currencies.add(tmpCurrency);
		tmpCurrency = new currency();
		tmpCurrency.setTempCurrency("EGP", "Egyptian Pound", 1.0);
		currencies.add(tmpCurrency);
		return currencies;
	}
	
	/**
	 * This returns false for a null name or a null or closed database. Otherwise it counts
	 * sqlite_master entries of type table with that exact name.
	 */
	boolean isTableExists(SQLiteDatabase db, String tableName)
	{
	    if (tableName == null || db == null || !db.isOpen()) {
	        return false;
	    }
	    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
	    // An empty result is treated as the table not existing.
	    if (!cursor.moveToFirst()) {
	        return false;
	    }
	    int count = cursor.getInt(0);
	    cursor.close();
	    return count > 0;
	}
}
