/*
 * Lets the user record income entries for the current journey and delete them. onCreate fills a
 * currency spinner and an income list from a journey object, and sets the booking date to today.
 * onClick checks and saves a new entry, or opens a date picker that sets the stored date. A long
 * click deletes an entry after confirmation. The incomes list is the same object the adapter
 * shows, so every change goes into that list and is followed by notifyDataSetChanged.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_einnahmen;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.income;
import de.brasabex.kassenbuch.classes.journey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EinnahmenActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	private ListView einnahmen_list;
	private Spinner spinner_waehrung;
	private EditText editAmount;
	private EditText editDiscription;
	private Button button_time;
	private ImageButton button_ok;
	/**
	 * Date in yyyy-MM-dd form that is passed to save; onCreate sets it to today and each picked
	 * date replaces it, while the button shows a separate display text.
	 */
	private String dateDbFormatted;
	/**
	 * Holds the last picked date and starts at the current time, so the picker opens on today at
	 * first and on the previous pick later.
	 */
	Calendar myCalendar = Calendar.getInstance();
	/**
	 * The adapter shows this same list, so adding or removing here and then calling
	 * notifyDataSetChanged updates the view.
	 */
	ArrayList<income> incomes;
	/**
	 * Kept in spinner order, so the selected spinner position indexes straight into this list to
	 * get the exchange rate.
	 */
	ArrayList<currency> currencies;
	private listViewAdapter_einnahmen adp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kassenkorrektur);

		// set lokale variablen
		button_ok = findViewById(R.id.einnahme_button_ok_payment);
		button_time = findViewById(R.id.einnahme_button_time);
		einnahmen_list = findViewById(R.id.list_einnahmen);
		editDiscription = findViewById(R.id.einnahme_edit_beschreibung);
		editAmount = findViewById(R.id.einnahme_edit_betrag);
		spinner_waehrung = findViewById(R.id.einnahme_spinner_fremdwaehrung);
		einnahmen_list.setOnItemLongClickListener(this);

		// Listener auf die Buttons setzen
		button_time.setOnClickListener(this);
		button_ok.setOnClickListener(this);

		// journey holen
		journey journey = new journey();

		// Liste aller Währungen holen und ins Spinnerdefinieren
		currencies = journey.getCurrencies();
		// Sized and filled by index so spinner position i names currencies.get(i), which onClick
		// relies on.
		String[] currenciesTextArray = new String[currencies.size()];

		// Liste aller Währungen mit Namen füllen
		for (int i = 0; i < currencies.size(); i++) {
			currenciesTextArray[i] = currencies.get(i).getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, currenciesTextArray);
		spinner_waehrung.setAdapter(adapter);

		// Liste aller Einnahmen ermitteln
		incomes = journey.getIncomes();

		// listviewdaten
		adp = new listViewAdapter_einnahmen(this, incomes);
		einnahmen_list.setAdapter(adp);

		// setzt heutiges Datum auf Button
		SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Only the stored value gets a real date here; the button shows the localized word for
		// today instead of a formatted date.
		dateDbFormatted = dbformat.format(new Date());
		button_time.setText(getString(R.string.today));
	}

	@Override
	public void onClick(View v) {
		// wenn OK-button gedrückt wird
		if (v == button_ok) {
			// edittext auslesen
			if ((!editDiscription.getText().toString().equals("")) && (!editAmount.getText().toString().equals(""))) {
				// allehier benötigten Daten zusammensuchen
				Long journeyId = new journey().getJourneyId();
				// The comma is replaced by a dot so a decimal comma parses, e.g. "12,50" becomes
				// 12.5. Text that still does not parse, such as a lone separator, is not saved.
				Double amount;
				try {
					amount = Double.parseDouble(editAmount.getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.bittebetrag), Toast.LENGTH_SHORT).show();
					return;
				}
				String discription = editDiscription.getText().toString();
				String date = dateDbFormatted;
				// Name and rate are read by the same selected position, so they always belong to
				// the same currency.
				String currency = spinner_waehrung.getSelectedItem().toString();
				double exrate = currencies.get(spinner_waehrung.getSelectedItemPosition()).getExrate();

				// Einnahme anlegen
				income newIncome = new income(new income().save(journeyId, discription, amount, currency, exrate, date));
				// The saved entry is appended to the adapter's list, so it appears at the end
				// without reloading from the journey.
				incomes.add(newIncome);
				adp.notifyDataSetChanged();

				// Fields are cleared only after a successful save; the chosen date and currency
				// stay for the next entry.
				editDiscription.setText("");
				editAmount.setText("");
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.bittebetragundbeschreibung),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == button_time) {
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker's month is zero-based like Calendar.MONTH (0 is January), so it
					// is set without adjustment.
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// The display uses the pattern from the string resource, while the stored
					// value always keeps the yyyy-MM-dd pattern.
					SimpleDateFormat localDateFormat = new SimpleDateFormat(getString(R.string.dateformat), Locale.US);
					button_time.setText(localDateFormat.format(myCalendar.getTime()));
					SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					dateDbFormatted = dbformat.format(myCalendar.getTime());
				}
			};
			new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	// Long click auf der Einnahmeliste
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (parent == einnahmen_list) {
			// The entry is fetched at long-click time and position is final, so the dialog
			// callback works on the item that was pressed.
			final income incomeLongClicked = incomes.get(position);
			//Dialog fragen, ob er das Löschen will
			new AlertDialog.Builder(this).setMessage(getString(R.string.einnhamedel)).setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list and view change only when delete reports success; on
							// failure the entry stays and no message appears.
							if (incomeLongClicked.delete()) {
								incomes.remove(position);
								adp.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), getString(R.string.einnahmegeloescht),
										Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton(getString(R.string.no), null).show();
		}
		// Returning true consumes the long click, so no normal item click follows it.
		return true;
	}
}
