/*
 * Provides the screen for entering a new purchase or editing an existing one, picked by an
 * optional "purchaseId" extra, and for splitting its amount among the journey's travellers.
 * onCreate fills the description, amount, category, currency and date fields, and adds one row per
 * traveller that holds a share amount and a portion count. Text watchers link the total, the
 * portions and the shares, and the autochange flag stops them from reacting while the code writes
 * into those fields itself. The OK button checks the amount against the till cash and then saves
 * through doPurchase, which stores the purchase and rewrites its debits from the traveller rows. A
 * photo can be taken into the app's external "bilder" folder, with a thumbnail written to
 * "thumbs".
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_specialDevision;
import de.brasabex.kassenbuch.classes.categorie;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.debit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;
import de.brasabex.kassenbuch.utils.App;
import de.brasabex.kassenbuch.utils.PicturesTools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EinkaufActivity extends Activity implements OnClickListener, OnCheckedChangeListener
{

	/**
	 * The amount field holds the total in the currency selected in the spinner, not in the leading
	 * currency.
	 */
	private EditText edit_betrag, edit_beschreibung;
	/**
	 * The loops over travellers.size() read child i of travellerDebitsList, so they rely on one
	 * row per traveller having been added in the same order.
	 */
	private ArrayList<traveller> travellers;
	/**
	 * Index i matches spinner position i, because the spinner array is built from this list in the
	 * same order.
	 */
	private ArrayList<currency> currencies;
	private Button button_time;
	private Spinner spinner_kategorie, spinner_waehrungen;
	private Switch switchSpecialDivision;
	private Button button_ok_payment;
	private RelativeLayout specialdivided;

	/**
	 * The container that holds the inflated traveller rows, each with a share field, a portion
	 * field, plus and minus buttons and a currency label.
	 */
	private LinearLayout travellerDebitsList;
	private ImageView myImage;
	/**
	 * Starts at the current time and holds the last date picked; the date picker opens on it.
	 */
	Calendar myCalendar = Calendar.getInstance();
	/**
	 * Replaced in onCreate when an id is passed. Its photo URI is set by takePic and cleared when
	 * the capture is cancelled or the photo is deleted.
	 */
	purchase purchase = new purchase();
	/**
	 * The purchase date as yyyy-MM-dd; set in onCreate and in the date picker callback, and handed
	 * to save.
	 */
	private String dateDbFormatted;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * The thumbnail target chosen in takePic, read when the camera result arrives.
	 */
	Uri thumbfileUri;
	/**
	 * True while the code itself writes into watched fields, so the watchers ignore those writes;
	 * otherwise each setText in updateValues would fire the watchers again and recurse.
	 */
	private boolean autochange = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_einkauf);
		edit_betrag = findViewById(R.id.ek_edit_betrag);
		edit_beschreibung = findViewById(R.id.ek_edit_beschreibung);
		switchSpecialDivision = findViewById(R.id.switch1);
		button_ok_payment = findViewById(R.id.ek_button_ok);
		specialdivided = findViewById(R.id.ek_specialdivided);
		button_time = findViewById(R.id.ek_button_time);
		myImage = findViewById(R.id.iv_foto);

		button_ok_payment.setOnClickListener(this);
		switchSpecialDivision.setOnCheckedChangeListener(this);
		button_time.setOnClickListener(this);
		myImage.setOnClickListener(this);

		edit_betrag.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			// Every user edit of the total spreads it over the traveller rows by their portions.
			public void afterTextChanged(Editable s)
			{
				if (!autochange)
				{
					updateValues();
				}
			}
		});

		// getData from other Activity
		Bundle daten = getIntent().getExtras();
		if (daten != null)
		{
			// Without this long extra, the purchase stays the default instance and the screen
			// treats it as new.
			if (daten.containsKey("purchaseId"))
			{
				purchase = new purchase(daten.getLong("purchaseId"));
			}

		}
		// fill Content if EDIT
		if (purchase.getDiscription() != null)
		{
			edit_beschreibung.setText(purchase.getDiscription());
		}
		if (purchase.getFotoThumbUri() != null)
		{
			myImage.setImageURI(purchase.getFotoThumbUri());
		}

		// betrag
		autochange = true;
		if (purchase.getAmount() != null)
		{
			// Shows the stored amount times the exchange rate, for example 10 at exrate 1.5 shows
			// "15.00". The flag is set around this so the amount watcher does not overwrite the
			// traveller shares.
			edit_betrag.setText(String.format(Locale.getDefault(), "%.2f", purchase.getAmount() * purchase.getExrate()));

		}
		autochange = false;

		// -getKategorie in dropdown
		journey currentJourney = new journey();
		// Categories, currencies and travellers all come from the same journey instance created
		// here.
		ArrayList<categorie> categories = currentJourney.getCategories();
		String[] categoriesTextArray = new String[categories.size()];
		// temp array to map categorie to spinner
		for (int i = 0; i < categories.size(); i++)
		{
			categoriesTextArray[i] = categories.get(i).getName();
		}
		spinner_kategorie = findViewById(R.id.ek_categorie_spinner);
		ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, categoriesTextArray);
		spinner_kategorie.setAdapter(catAdapter);

		if (purchase.getCategorie() != null)
		{
			for (int i = 0; i < categoriesTextArray.length; i++)
			{
				// Matches by name; if several names match, the last one wins, and with no match
				// the spinner stays on its first entry.
				if (purchase.getCategorie().equals(categoriesTextArray[i]))
				{
					spinner_kategorie.setSelection(i);
				}
			}
		}

		// -- end spinner categorie

		// -Spinner currency
		currencies = currentJourney.getCurrencies();
		String[] currenciesTextArray = new String[currencies.size()];
		for (int i = 0; i < currencies.size(); i++)
		{
			currenciesTextArray[i] = currencies.get(i).getName();
		}
		spinner_waehrungen = findViewById(R.id.ek_spinner_fremdwaehrung);
		ArrayAdapter<String> currencySpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, currenciesTextArray);
		spinner_waehrungen.setAdapter(currencySpinnerAdapter);

		// Only an existing purchase selects its stored currency by name; a new one starts on the
		// first currency.
		if (purchase.isNew() == false)
		{
			for (int i = 0; i < currencies.size(); i++)
			{
				if (currencies.get(i).getName().compareTo(purchase.getCurrency()) == 0)
				{
					spinner_waehrungen.setSelection(i);
				}
			}
		}

		spinner_waehrungen.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				// Keeps the currency label in every traveller row equal to the selected currency.
				updateSpecialCurrencies();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}

		});

		// - end spinner currency

		// - Date
		if (purchase.getDate() != null)
		{
			// Format Date for User
			String localDateFormat = "";
			try
			{
				// Turns the stored yyyy-MM-dd date into the display format from the dateformat
				// string resource. If parsing fails, the button text stays empty while
				// dateDbFormatted keeps the stored string.
				SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date newDate = dbformat.parse(purchase.getDate());
				localDateFormat = new SimpleDateFormat(getString(R.string.dateformat), Locale.US).format(newDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			dateDbFormatted = purchase.getDate();
			button_time.setText(localDateFormat);
		}
		else
		{
			// Format Date for User
			SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			// A new purchase defaults to today's date, and the button shows the "today" text
			// instead of a date.
			dateDbFormatted = dbformat.format(new Date());
			button_time.setText(getString(R.string.today));
		}

		// - getTravList
		travellerDebitsList = findViewById(R.id.ek_specialdevision);
		// Clears the container so it holds only the rows built below.
		travellerDebitsList.removeAllViews();
		travellers = currentJourney.getTravellers();

		listViewAdapter_specialDevision adp;
		if (!purchase.isNew())
		{

			if (purchase.isSpecialDivision())
			{
				specialdivided.setVisibility(View.VISIBLE);
				switchSpecialDivision.setChecked(true);
			}
			// The adapter gets the purchase id for an existing purchase and null for a new one.
			adp = new listViewAdapter_specialDevision(this, travellers, purchase.getPurchaseId());
		}
		else
		{
			adp = new listViewAdapter_specialDevision(this, travellers, null);
		}

		for (int i = 0; i < adp.getCount(); i++)
		{
			// Each row is built by calling getView directly, with no view to reuse and no parent,
			// then added to the LinearLayout.
			final View travDebit = adp.getView(i, null, null);
			travellerDebitsList.addView(travDebit);
			// add Listeners

			EditText tempSpecialAmount = travDebit.findViewById(R.id.special_ek_edit_betrag);
			tempSpecialAmount.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				public void afterTextChanged(Editable s)
				{
					if (!autochange)
					{
						// Typing a share switches to manual mode, where the total becomes the sum
						// of the shares.
						setTravDebsManuel();
					}
				}
			});

			EditText tempSpecialPortion = travDebit.findViewById(R.id.special_portion);
			tempSpecialPortion.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				public void afterTextChanged(Editable s)
				{
					if (!autochange)
					{
						// Editing a portion redistributes the current total over all rows.
						updateValues();
					}
				}
			});

			Button portion_minus = travDebit.findViewById(R.id.special_button_minus);
			portion_minus.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Both buttons call the same method, which finds the row by comparing v with
					// each row's buttons.
					updateValuesByPortion(v);
				}
			});

			Button portion_plus = travDebit.findViewById(R.id.special_button_plus);
			portion_plus.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					updateValuesByPortion(v);
				}
			});

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.einkaufmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Every branch ends in the super call below, whichever item was chosen.
		if (id == R.id.menu_deleteeinkauf)
		{
			DialogDeleteAusgabe(EinkaufActivity.this);
		}
		else if (id == R.id.menu_addkategorie)
		{
			Intent IntAct = new Intent(getApplicationContext(), categoriesActivity.class);
			startActivity(IntAct);
		}
		else if (id == R.id.menu_takephoto)
		{
			takePic();
		}
		else if (id == R.id.menu_deletephoto)
		{
			DialogDeleteFoto(EinkaufActivity.this);
		}

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v)
	{
		// OK Button
		if (v == button_ok_payment)
		{
			// The rate of the selected currency, found through the matching list index.
			double exrate = currencies.get(spinner_waehrungen.getSelectedItemPosition()).getExrate();
			double amountInLeadingCurrency = 0;
			if (!edit_betrag.getText().toString().equals(""))
			{
				try
				{
					// Converts the typed amount to the leading currency by dividing by the rate,
					// for example 15,00 at exrate 1.5 gives 10.0. A comma is accepted as the
					// decimal separator, and text that is no number shows a toast and stops
					// without saving.
					amountInLeadingCurrency = (Double.parseDouble(edit_betrag.getText().toString().replace(",", "."))) / exrate;
				}
				catch (NumberFormatException e)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.bittebetrag), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// An empty amount or description blocks saving; the till-cash check runs only when
			// both are filled.
			if (edit_betrag.getText().toString().equals("") || edit_beschreibung.getText().toString().equals(""))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.bittebetragundbeschreibung), Toast.LENGTH_SHORT).show();
			}
			else if (amountInLeadingCurrency > (new journey().getTillCash()))
			{
				// zulässige Zahlungsart
				// einzahlung noetig
				// negativ

				new AlertDialog.Builder(EinkaufActivity.this).setMessage(getString(R.string.Kassenbestandreichtnicht))
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// "Yes" hands the entered fields to DirektzahlungActivity as
								// extras, with the amount as typed in the selected currency. It
								// then closes this screen without saving here.
								Intent IntAct = new Intent(getApplicationContext(), DirektzahlungActivity.class);
								IntAct.putExtra("categorie", spinner_kategorie.getSelectedItem().toString());
								IntAct.putExtra("discription", edit_beschreibung.getText().toString());
								IntAct.putExtra("amount", Double.valueOf(edit_betrag.getText().toString().replace(",", ".")));
								IntAct.putExtra("currency", spinner_waehrungen.getSelectedItem().toString());
								if (purchase.getFoto() != null)
								{
									IntAct.putExtra("fotouri", purchase.getFoto().getPath());
								}
								startActivity(IntAct);
								finish();
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// "No" only shows a hint; the screen stays open with its input.
								Toast.makeText(getApplicationContext(), getString(R.string.Einzahlungvornehmen), Toast.LENGTH_SHORT).show();
							}
						})
						.setNeutralButton(getString(R.string.negativebalance), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The neutral choice saves even though the till cash is lower than
								// the amount.
								doPurchase();

							}
						}).show();

			}
			else
			{
				// The amount fits into the till cash, so the purchase is saved right away.
				doPurchase();
			}
		}
		// END Ok button

		else if (v == button_time)
		{
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
			{

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					// Stores the picked date, then writes it both in the display format for the
					// button and as yyyy-MM-dd for saving.
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					SimpleDateFormat localDateFormat = new SimpleDateFormat(getString(R.string.dateformat), Locale.US);
					button_time.setText(localDateFormat.format(myCalendar.getTime()));

					SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					dateDbFormatted = dbformat.format(myCalendar.getTime());

				}

			};
			// The dialog opens on myCalendar's date: the current date until a date has been picked
			// on this screen.
			new DatePickerDialog(EinkaufActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
					myCalendar.get(Calendar.DAY_OF_MONTH)).show();

		}
		else if (v == myImage)
		{
			// show photo, otherwise launch camera
			if (purchase.getFoto() != null && !purchase.getFoto().toString().equals(""))
			{
				// An existing photo URI is opened in an external viewer with an image MIME type; a
				// null or empty one starts the camera instead.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, purchase.getFoto());
				intent.setDataAndType(purchase.getFoto(), "image/*");
				startActivity(intent);
			}
			else
			{
				takePic();
			}
		}

	}

	private void doPurchase()
	{
		Long journeyId = new journey().getJourneyId();
		// The OK handler has already checked that this text parses. The amount is saved as typed,
		// in the selected currency, together with that currency's rate.
		Double amount = Double.parseDouble(edit_betrag.getText().toString().replace(",", "."));
		String discription = edit_beschreibung.getText().toString();
		String categorie = spinner_kategorie.getSelectedItem().toString();
		String date = dateDbFormatted;
		String currency = spinner_waehrungen.getSelectedItem().toString();
		double exrate = currencies.get(spinner_waehrungen.getSelectedItemPosition()).getExrate();

		// The isNew check picks the save overload; an existing purchase passes its own id so it is
		// updated.
		if (purchase.isNew())
		{
			purchase.save(journeyId, amount, categorie, discription, date, 0L, currency, exrate, purchase.getFoto());

			Toast.makeText(getApplicationContext(), getString(R.string.Einkaufangelegt), Toast.LENGTH_SHORT).show();
		}
		else
		{
			purchase.save(journeyId, amount, categorie, discription, date, 0L, currency, exrate, purchase.getFoto(), purchase.getPurchaseId());

			Toast.makeText(getApplicationContext(), getString(R.string.Einkaufgeandert), Toast.LENGTH_SHORT).show();
		}



		// debits

		//first delete all Debits
		// A new purchase already has its id from the save above and no debits yet, so one loop
		// serves new and edited purchases.

		ArrayList<debit> debits = purchase.getDebits();
		// Removes every debit the purchase already has, so an edit replaces the old split instead
		// of adding to it.
		for (int i=0;i<debits.size();i++)
		{
			debits.get(i).removeDebit();
		}
		//save

		for (int i = 0; i < travellers.size(); i++)
		{
			// Row i belongs to traveller i.
			View tmp_view = travellerDebitsList.getChildAt(i);
			EditText amountText = tmp_view.findViewById(R.id.special_ek_edit_betrag);

			// A cleared share or portion, or a share that is no number, counts as 0.
			double travellerDebitAmount;
			try
			{
				travellerDebitAmount = Double.parseDouble(amountText.getText().toString().replace(",", "."));
			}
			catch (NumberFormatException e)
			{
				travellerDebitAmount = 0;
			}
			EditText portionText = tmp_view.findViewById(R.id.special_portion);
			// An empty portion field counts as 0.
			Integer portion = portionText.getText().toString().equals("") ? 0 : Integer.parseInt(portionText.getText().toString());

			// Each debit stores the share, the purchase's currency and rate, and the row's
			// portion.
			debit debit = new debit();

			if (Double.compare(travellerDebitAmount, 0) != 0)
			{
				// zero amounts are not saved
				debit.save(journeyId, purchase.getPurchaseId(), travellers.get(i).getId(), travellerDebitAmount, currency, exrate, portion);
			}

		}
		

		// close activity
		finish();
	}

	public void DialogDeleteAusgabe(Context context)
	{
		// A confirmation that cannot be dismissed by tapping outside. Yes deletes the purchase and
		// closes the screen, and No only closes the dialog.
		AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);

		// set "Do you want..." - Message
		dialogAlert.setMessage(getString(R.string.Einkaufloschen));

		dialogAlert.setCancelable(false);
		dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				purchase.delete();
				Toast.makeText(getApplicationContext(), getString(R.string.Einkaufgeloscht), Toast.LENGTH_LONG).show();
				finish();
			}
		});
		dialogAlert.setNegativeButton(getString(R.string.no), null);
		dialogAlert.show();

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		// Switch Turn On/Off Specialdevision
		if (compoundButton == switchSpecialDivision && isChecked == true)
		{
			specialdivided.setVisibility(View.VISIBLE);
		}
		else
		{
			specialdivided.setVisibility(View.GONE);
			resetSpecialDevision();
		}

	}

	private void takePic()
	{

		// The photo and its thumbnail share one timestamp file name in separate folders, so they
		// stay paired.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		if (App.isExternalStorageWritable())
		{
			File file = new File(getExternalFilesDir("bilder"), timeStamp + ".jpg");
			Uri fileUri = Uri.fromFile(file);
			// The photo URI is set on the purchase before the camera starts, because
			// onActivityResult reads it back from there. If external storage is not writable,
			// nothing happens.
			purchase.setFoto(fileUri);

			File thumbfile = new File(getExternalFilesDir("thumbs"), timeStamp + ".jpg");
			thumbfileUri = Uri.fromFile(thumbfile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	// - Deal With Results

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// On success, a thumbnail is made from the full photo into the prepared thumbnail
				// file, and the image view shows the purchase's thumbnail URI.
				new PicturesTools().saveThumb(purchase.getFoto(), thumbfileUri);
				myImage.setImageURI(purchase.getFotoThumbUri());
			}
			else if (resultCode == RESULT_CANCELED)
			{
				// Activity Canceled
				new PicturesTools().cleanFotoFolder();
				// On cancel, and below on any other result, the photo folder is cleaned and the
				// purchase drops its photo URI.
				purchase.setFoto(null);

			}
			else
			// Canceld or Failure Foto
			{
				new PicturesTools().cleanFotoFolder();
				purchase.setFoto(null);
			}
		}

	}

	public void DialogDeleteFoto(Context context)
	{
		// A confirmation that cannot be dismissed by tapping outside. No only closes the dialog.
		AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);

		// set "Do you want..." - Message
		dialogAlert.setMessage(getString(R.string.reallydeletepic));

		dialogAlert.setCancelable(false);
		dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				purchase.deleteFoto();
				// The file is deleted through getFoto before setFoto(null) clears the URI, so this
				// order must stay.
				new PicturesTools().deleteFoto(purchase.getFoto());
				purchase.setFoto(null);
				// The image view goes back to the placeholder drawable.
				myImage.setImageResource(R.drawable.photo);
			}
		});
		dialogAlert.setNegativeButton(getString(R.string.no), null);
		dialogAlert.show();

	}

	/**
	 * Splits the total by portions, giving each row amount / portion sum * portion. For example,
	 * 100 with portions 2, 1 and 1 gives 50.00, 25.00 and 25.00.
	 */
	private void updateValues()
	{
		// Autmatic Arrangement Special arrangement
		// Check if 0
		autochange = true;
		Double amount;
		Integer portionsSum = 0;
		double newAmount;

		// disable changes in EditTextListener

		if (edit_betrag.getText().toString().compareTo("") == 0)
		{
			// An empty total, or text that does not parse, gives 0, so every share becomes 0.00.
			amount = 0.00;
		}
		else
		{
			// Text that does not parse yet, such as a lone separator, counts as no amount.
			try
			{
				amount = Double.parseDouble(edit_betrag.getText().toString().replace(",", "."));
			}
			catch (NumberFormatException e)
			{
				amount = 0.00;
			}
		}

		// Iterate through Portions
		for (int i = 0; i < travellers.size(); i++)
		{
			EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
			if (!portion.getText().toString().equals(""))
			{
				portionsSum = portionsSum + Integer.parseInt(portion.getText().toString());

			}

		}
		// end for loop

		// if there was something wrong set 1 to each
		if (portionsSum == 0)
		{
			// When all portions are empty or 0, every portion becomes 1 and the sum equals the
			// traveller count, which gives an even split and keeps the division below from using a
			// zero sum.
			for (int i = 0; i < travellers.size(); i++)
			{
				EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
				portion.setText("1");
				portionsSum = travellers.size();
			}
		}

		for (int n = 0; n < travellers.size(); n++)
		{
			View tmp_view = travellerDebitsList.getChildAt(n);
			EditText amountText = tmp_view.findViewById(R.id.special_ek_edit_betrag);
			EditText portionText = tmp_view.findViewById(R.id.special_portion);

			Integer portion = 0;
			if (!portionText.getText().toString().equals(""))
			{
				portion = Integer.parseInt(portionText.getText().toString());
			}

			newAmount = amount / portionsSum * portion;
			// Formats with the default locale, so the share text may contain a comma; the parsers
			// replace it with a dot before reading.
			amountText.setText(String.format("%.2f", newAmount));

		}

		autochange = false;

	}

	private void updateValuesByPortion(View v)
	{
		// Holds the flag while portions are rewritten, so the portion watcher does not run
		// updateValues for each change before the single call below.
		autochange = true;

		for (int i = 0; i < travellers.size(); i++)
		{
			View tmp_view = travellerDebitsList.getChildAt(i);
			EditText portionText = tmp_view.findViewById(R.id.special_portion);
			Button portion_plus = tmp_view.findViewById(R.id.special_button_plus);
			Button portion_minus = tmp_view.findViewById(R.id.special_button_minus);

			if (v == portion_plus)
			{
				// special case button plus
				portionText.setText(String.format("%s", ((portionText.getText().toString().equals("") ? 0 : Integer.parseInt(portionText.getText().toString())) + 1)));

			}
			else if (v == portion_minus)
			{
				// case the zero a eigther decreased to -1 nor touched anymore
				if (!(portionText.getText().toString().equals("0")) && !portionText.getText().toString().equals(""))
				{
					portionText.setText(String.format("%s", (Integer.parseInt(portionText.getText().toString()) - 1)));
				}
			}
		}
		updateValues();
		autochange = false;

	}

	private void setTravDebsManuel()
	{
		// Manual mode: the traveller shares decide the total. For example, shares 12,50 and 7,50
		// set the total to 20.00.
		autochange = true;
		double sumAmount = 0;

		EditText travDeb;
		EditText portion;
		for (int i = 0; i < travellers.size(); i++)
		{
			View tmp_view = travellerDebitsList.getChildAt(i);
			travDeb = tmp_view.findViewById(R.id.special_ek_edit_betrag);
			portion = tmp_view.findViewById(R.id.special_portion);
			// Every portion becomes 0, so a later edit of the total finds a portion sum of 0 in
			// updateValues and falls back to an even split.
			portion.setText("0");
			if (!travDeb.getText().toString().equals(""))
			{
				// A share that is no number yet, such as a lone separator, adds nothing.
				try
				{
					sumAmount = sumAmount + Double.parseDouble(travDeb.getText().toString().replace(",", "."));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}

		// The purchase's amount is set directly, and the total field is written with the flag held
		// so the amount watcher does not redistribute the shares.
		purchase.setAmount(sumAmount);
		edit_betrag.setText(String.format(Locale.getDefault(), "%.2f", sumAmount));
		autochange = false;

	}

	private void resetSpecialDevision()
	{
		// Every portion is set to 1 while the flag is held; it is released before updateValues,
		// which sets and clears the flag on its own.
		autochange = true;
		for (int i = 0; i < travellers.size(); i++)
		{
			EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
			portion.setText("1");
		}
		autochange = false;
		updateValues();
		Toast.makeText(getApplicationContext(), R.string.specialcanceled, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Writes the selected currency name into the label of every traveller row.
	 */
	private void updateSpecialCurrencies()
	{
		// Iterate all Travellers
		TextView specialCurrency;
		for (int i = 0; i < travellers.size(); i++)
		{
			View tmp_view = travellerDebitsList.getChildAt(i);
			specialCurrency = tmp_view.findViewById(R.id.special_currency);
			specialCurrency.setText(spinner_waehrungen.getSelectedItem().toString());
		}

	}
	

}
