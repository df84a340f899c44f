/*
 * Lists the journey's active currencies and lets the user add, open or remove them. onCreate wires
 * the views and fills the spinner from the journey's full currency list. onResume reloads the
 * active list each time the screen returns, for example after currenyActivity closes. Adding
 * activates the chosen currency unless one with the same name is already listed, then opens
 * currenyActivity with a download request. A tap opens an entry for editing except at position 0,
 * and a confirmed long press deactivates it.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_currencies;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.journey;

import java.util.ArrayList;

/**
 * stellt Währungen dar und kann neue hinzufügen
 */

public class CurrenciesActivity extends Activity implements android.view.View.OnClickListener,android.widget.AdapterView.OnItemLongClickListener,android.widget.AdapterView.OnItemClickListener{

	private ListView           				liste_waehrungen;
	
	private listViewAdapter_currencies      adp; 
	
	private Spinner 						spinnerAddCurrency;

	private ImageButton						button_addcurrency;

	/**
	 * currencies holds the active entries shown in the list; allCurrencies is the full set, and
	 * allCurrenciesTextArray mirrors it index by index so a spinner position picks the same
	 * currency in allCurrencies.
	 */
	private	ArrayList<currency>		currencies;
	private ArrayList<currency> 	allCurrencies;
	String[]						allCurrenciesTextArray;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waehrungsverwaltung);

		journey currentJourney = new journey();


		liste_waehrungen    	=  findViewById(R.id.lw_waehrungen);
		spinnerAddCurrency		=  findViewById(R.id.spinnerAddCurrency);
		button_addcurrency		=  findViewById(R.id.button_addcurrency);

		button_addcurrency.setOnClickListener(this);

		// Starts empty; onResume, which always follows onCreate, loads the actual entries.
		currencies  			= new ArrayList<>();

		adp     				= new listViewAdapter_currencies(this,currencies);
		liste_waehrungen.setAdapter(adp);
		liste_waehrungen.setOnItemClickListener(this);
		liste_waehrungen.setOnItemLongClickListener(this);

		//Liste aller moeglichen Waehrungen um die neuen Hinzufuegen zu koennen:
		allCurrencies = currentJourney.getAllCurrencies();

		allCurrenciesTextArray = new String[allCurrencies.size()];
		for (int i=0;i<allCurrencies.size();i++){
			// Each spinner label reads the name followed by the description in parentheses.
			allCurrenciesTextArray[i] = String.format("%s (%s)",allCurrencies.get(i).getName(),allCurrencies.get(i).getDiscription());

		}

		ArrayAdapter<String> currencySpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout,allCurrenciesTextArray);
		spinnerAddCurrency.setAdapter(currencySpinnerAdapter);

		

	}

	/**
	 * aktualisiert die Anzeige, falls sich beim Starten schon etwas geändert hat
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A fresh list is built on every resume and handed to the adapter, so changes made in
		// currenyActivity show up here.
		currencies  			= new ArrayList<>();
		currencies.addAll(new journey().getCurrencies());
		adp.updateResults(currencies);

	}

	/**
	 * wird aufgerufen wenn man neue Waehrungen hinzufuegen will
	 */

	@Override
	public void onClick(View view) {
		if (view == button_addcurrency){

			currency toBeAddedCurrency = allCurrencies.get(spinnerAddCurrency.getSelectedItemPosition());

			boolean isNewCurrency=true;

			// Duplicates are found by exact, case-sensitive name equality: choosing USD while USD
			// is listed sets isNewCurrency false and only shows a toast.
			for (int i=0;i<currencies.size();i++){
				if (currencies.get(i).getName().compareTo(toBeAddedCurrency.getName())==0) {
					isNewCurrency =false;
				}
			}
			if (isNewCurrency) {
				// The currency is activated before currenyActivity opens, and startDownload true
				// marks a new addition, which a plain tap never sets.
				toBeAddedCurrency.activate();
				Intent IntAct = new Intent(getApplicationContext(), currenyActivity.class);
				IntAct.putExtra("currencyId", toBeAddedCurrency.getCurrencyId());
				IntAct.putExtra("startDownload", true);
				startActivity(IntAct);
			}
			else{
				Toast.makeText(getApplicationContext(),R.string.currencyalreadychoosen, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * n is final so the dialog listener can still use it after this method has returned.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int n, long l) {

		//Waehrung wird nach Bestaetigung deaktiviert
		if (adapterView == liste_waehrungen){

			new AlertDialog.Builder(this)
				.setMessage(R.string.removecurrency)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Deactivation comes first, then the entry leaves the local list and the
						// adapter is told to redraw.
						currencies.get(n).deactivate();
						currencies.remove(n);
						adp.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				})
				.show();

		}

		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		// Position 0 is treated as the origin currency and cannot be opened; every other position
		// passes its currency id without startDownload.
		if (i==0){
			Toast.makeText(getApplicationContext(),R.string.origincurrencynoteditable, Toast.LENGTH_LONG).show();
		}
		else {
			Intent IntAct = new Intent(getApplicationContext(), currenyActivity.class);
			IntAct.putExtra("currencyId", currencies.get(i).getCurrencyId());
			startActivity(IntAct);
		}
		
	}
}
