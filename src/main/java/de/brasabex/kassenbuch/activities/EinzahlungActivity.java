/*
 * Creates, edits or deletes a cash deposit for one traveller or for all travellers at once. The
 * intent extras choose the mode: a depositId loads an existing deposit, and a travellerId
 * preselects a person for a new one. onCreate fills the currency and traveller spinners, adds an
 * "all" entry after the travellers and fills date and amount from the deposit. onClick saves one
 * deposit per traveller for "all", otherwise a new or updated single deposit, and then closes the
 * screen. The options menu asks before deleting the stored deposit.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EinzahlungActivity extends Activity implements View.OnClickListener {

	// variable für alle Views deklarieren auf denen initialisiert wird, oder
	// auf die gelauscht wird
	private EditText edit_betrag;
	/**
	 * Kept in the same order as the person spinner; the spinner has one more entry at position
	 * travellers.size() that stands for all travellers.
	 */
	private ArrayList<traveller> travellers;
	private Button button_ok_payment;
	private Spinner spinner_person;
	private Spinner spinner_waehrungen;
	private Button button_time;
	/**
	 * Date in yyyy-MM-dd form passed to save; comes from the loaded deposit, today, or the picker.
	 */
	private String dateDbFormatted;
	private final Calendar myCalendar = Calendar.getInstance();
	/**
	 * Starts as an empty deposit and is replaced in onCreate when a depositId extra is present;
	 * its id later chooses between insert and update.
	 */
	private deposit deposit = new deposit();
	private ArrayList<currency> currencies;

	// wenn activity erstellt wird
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_einzahlung);

		// Views durch ID der Ressource finden
		edit_betrag = findViewById(R.id.edit_betrag);
		button_ok_payment = findViewById(R.id.button_ok_payment);
		button_time = findViewById(R.id.ez_button_time);

		// CLickListener auf die nötigen buttons
		button_ok_payment.setOnClickListener(this);
		button_time.setOnClickListener(this);
		// intent holen
		Intent intent = getIntent();
		Bundle daten = intent.getExtras();
		// Without extras the empty default deposit is kept and the screen starts a new entry.
		if (daten != null) {
			// depositId is checked first, so a travellerId sent along with it is ignored.
			if (daten.containsKey("depositId")) {
				deposit = new deposit(daten.getLong("depositId"));
			} else if (daten.containsKey("travellerId")) {
				deposit.setTravellerId(daten.getLong("travellerId"));

			}
		}
		// aktuelle reise bekommen
		journey journey = new journey();
		// alle Währungen holen
		currencies = journey.getCurrencies();
		ArrayList<String> currenciesTextArray = new ArrayList<>();

		for (int i = 0; i < currencies.size(); i++) {
			currenciesTextArray.add(currencies.get(i).getName());
		}

		spinner_waehrungen = findViewById(R.id.spinner_ez_fremdwaehrung);
		ArrayAdapter<String> currencySpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout,
				currenciesTextArray);
		spinner_waehrungen.setAdapter(currencySpinnerAdapter);

		// wenn deposit kein neues ist, dann suche nach der selben Währung
		if (!deposit.isNew()) {
			// Matches the stored currency name against the spinner entries; with no match the
			// spinner stays on its first entry, and with several matches the last one wins.
			for (int i = 0; i < currencies.size(); i++) {
				if (currencies.get(i).getName().compareTo(deposit.getCurrency()) == 0) {
					spinner_waehrungen.setSelection(i);
				}
			}

		}

		// je nachdem ob es ein neuer Eintrag oder ein bestehender ist werden
		// die entsprechenden Teilnehmer geladen
		if (deposit.isNew()) {
			travellers = journey.getActiveTravellers();
		} else {
			travellers = journey.getTravellers();
		}

		// One extra slot holds the "all" entry at the end; with 3 travellers the array has length
		// 4 and index 3 means all.
		String[] travellersTextArray = new String[travellers.size() + 1];

		for (int i = 0; i < travellers.size(); i++) {
			travellersTextArray[i] = travellers.get(i).getName();
		}

		travellersTextArray[travellersTextArray.length - 1] = getString(R.string.alle);
		spinner_person = findViewById(R.id.spinner_person);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, travellersTextArray);
		spinner_person.setAdapter(adapter);

		// spinner auf richtigen Eintrag die Person
		if (deposit.getTravellerId() != null) {
			for (int i = 0; i < travellers.size(); i++) {
				if (travellers.get(i).getId().compareTo(deposit.getTravellerId()) == 0) {
					spinner_person.setSelection(i);
				}
			}
		}

		// The stored yyyy-MM-dd date is reformatted for display with the resource pattern; if
		// parsing fails the button text stays empty but dateDbFormatted still keeps the stored
		// value.
		if (deposit.getDate() != null) {
			String localDateFormat = "";
			try {
				SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date Datum = dbformat.parse(deposit.getDate());
				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateformat), Locale.US);
				localDateFormat = sdf.format(Datum);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateDbFormatted = deposit.getDate();
			button_time.setText(localDateFormat);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			dateDbFormatted = sdf.format(new Date());
			button_time.setText(getString(R.string.today));
		}

		// edit-amount mit Betrag befüllen, sofern vorhanden
		if (deposit.getAmount() != null) {
			// Shows amount times exrate with two decimals in the device locale; amount 10 and
			// exrate 1.5 give "15.00", or "15,00" in a German locale, which onClick can parse back
			// because commas become dots.
			edit_betrag.setText(String.format(Locale.getDefault(),"%.2f",(deposit.getAmount() * deposit.getExrate())));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.einzahlungmenu, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new intent; onCreate does not run
		// again, so only the amount field is refilled from the "betrag" extra.
		super.onNewIntent(intent);
		// Daten aus dem Intent holen
		this.setIntent(intent);
		edit_betrag.setText(intent.getStringExtra("betrag"));

	}

	// Options-Menüeintrag wird ausgewählt
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// welcher Eintrag im Menü wurde ausgewählt
		if (item.getItemId() == R.id.ezmenu_deleteeinkauf) {
			// Without a deposit id nothing is stored yet, so delete just closes the screen.
			if (deposit.getDepositId() != null) {
				DialogDeleteEinzahlung(deposit.getDepositId(), this);
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	// Click auf Views und reagiert je nachdem was gedrückt wurde
	@Override
	public void onClick(View v) {
		if (v == button_ok_payment) {
			// Only empty input is caught here; text that is not a number is caught by the parse
			// below.
			if (edit_betrag.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), getString(R.string.bittebetrag), Toast.LENGTH_SHORT).show();
			} else {
				Long journeyId = new journey().getJourneyId();
				double amount;
				try {
					amount = Double.parseDouble(edit_betrag.getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.bittebetrag), Toast.LENGTH_SHORT).show();
					return;
				}
				// Every deposit saved here gets the same fixed description from the string
				// resource.
				String discription = getString(R.string.Kasseneinzahlung);
				String date = dateDbFormatted;
				String currency = spinner_waehrungen.getSelectedItem().toString();
				// The rate comes from currencies at the spinner position, which works because the
				// spinner list was built in the same order.
				double exrate = currencies.get(spinner_waehrungen.getSelectedItemPosition()).getExrate();

				// Position equal to travellers.size() is the appended "all" entry; each traveller
				// then gets a new deposit with the full amount, so 3 travellers and 50 give three
				// deposits of 50.
				if (spinner_person.getSelectedItemPosition() == travellers.size()) {

					for (int i = 0; i < travellers.size(); i++) {
						Long travellerId = travellers.get(i).getId();
						new deposit().save(journeyId, travellerId, amount, discription, date, false, currency,
								exrate);
					}

					Toast.makeText(getApplicationContext(),
							String.valueOf(travellers.size()) + " " + getString(R.string.einzahlungangelegt),
							Toast.LENGTH_SHORT).show();
				} else {
					// No id means insert with the eight-argument save; an existing id goes to the
					// overload that also takes the id.
					if (deposit.getDepositId() == null) {
						Long travellerId = travellers.get(spinner_person.getSelectedItemPosition()).getId();
						deposit.save(journeyId, travellerId, amount, discription, date, false, currency, exrate);
						Toast.makeText(getApplicationContext(), getString(R.string.einzahlungerfolgreich),
								Toast.LENGTH_SHORT).show();
					} else {
						Long travellerId = travellers.get(spinner_person.getSelectedItemPosition()).getId();
						deposit.save(journeyId, travellerId, amount, discription, date, false, currency, exrate,
								deposit.getDepositId());
						Toast.makeText(getApplicationContext(), getString(R.string.einzahlunggeandert),
								Toast.LENGTH_SHORT).show();
					}
				}
				// The screen closes after any successful save, so the user returns to the calling
				// screen.
				finish();
			}
		} else if (v == button_time) {

			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					SimpleDateFormat localDateFormat = new SimpleDateFormat(getString(R.string.dateformat), Locale.GERMAN);
					button_time.setText(localDateFormat.format(myCalendar.getTime()));
					SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					dateDbFormatted = dbformat.format(myCalendar.getTime());
				}
			};

			new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();

		}
	}

	/**
	 * Builds a confirmation dialog; Yes deletes the deposit with the given id, shows a message and
	 * closes the screen, while No only dismisses the dialog and leaves the screen open.
	 */
	private void DialogDeleteEinzahlung(final Long depositId, Context context) {

		AlertDialog.Builder DialogAlert = new AlertDialog.Builder(context);
		DialogAlert.setMessage(getString(R.string.Einzahlungloschen));
		DialogAlert.setCancelable(false); // schliesst Dialog beim drücken
											// ausserhalb des dialogs aus

		// beim Druecken auf JA wird Eintrag geloescht
		DialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// A fresh deposit object is built from the id for the delete, and the screen
				// closes whatever delete returns.
				new deposit(depositId).delete();

				Toast.makeText(getApplicationContext(), getString(R.string.Einzahlunggeloscht), Toast.LENGTH_LONG)
						.show();
				finish();
			}
		});
		// beim Druecken auf no passiert nichts
		DialogAlert.setNegativeButton(getString(R.string.no), null);

		DialogAlert.show();
	}

}
