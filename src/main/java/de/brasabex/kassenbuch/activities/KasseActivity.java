/*
 * Shows the cash box summary for the current journey: starting money from the income sum,
 * deposits, expenses and the resulting balance, each in the leading currency, plus lists of
 * purchases and deposits. Figures and lists are loaded in onResume, so they are refreshed whenever
 * the user comes back from one of the edit screens. Tapping an entry opens the edit screen that
 * matches its kind, and the menu opens the income screen.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_deposits;
import de.brasabex.kassenbuch.adapters.listViewAdapter_purchases;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;

import java.util.ArrayList;
import java.util.Locale;

public class KasseActivity extends Activity implements AdapterView.OnItemClickListener {
	TextView text_startgeld;
	TextView text_einzahlungen;
	TextView text_ausgaben;
	TextView text_kassenbestand;
	ListView liste_ausgaben;
	ListView liste_einzahlungen;
	/**
	 * Kept in the same order as the list views' adapters, so a click position indexes straight
	 * into these lists; onResume replaces both lists each time.
	 */
	ArrayList<purchase> purchases;
	ArrayList<deposit> deposits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kasse);

		//Elemente lokalen variablen zuweisen
		text_startgeld = findViewById(R.id.kasse_text_startgeld);
		text_einzahlungen = findViewById(R.id.kasse_text_einzahlung);
		text_ausgaben = findViewById(R.id.kasse_text_auszahlung);
		text_kassenbestand = findViewById(R.id.kasse_text_kassenbestand);
		liste_ausgaben = findViewById(R.id.kasse_list_ausgaben);
		liste_einzahlungen = findViewById(R.id.kasse_list_einzahlungen);
		//On-click Ereignisse definieren
		liste_ausgaben.setOnItemClickListener(this);
		liste_einzahlungen.setOnItemClickListener(this);

	}
	

	@Override
	// Wird nach onCreate ausgeführt - sobald Activity aktiviert wird
	protected void onResume() {
		super.onResume();
		//Reise holen
		journey reise = new journey();

		//Daten Setzen
		text_startgeld.setText(String.format(Locale.getDefault(), "%.2f %s", reise.getIncomesSum(), reise.getLeadingCurrency()));
		text_einzahlungen.setText(String.format(Locale.getDefault(), "%.2f %s", reise.getCashInSum(), reise.getLeadingCurrency()));
		text_ausgaben.setText(String.format(Locale.getDefault(), "%.2f %s", reise.getCashOutSum(), reise.getLeadingCurrency()));
		text_kassenbestand.setText(String.format(Locale.getDefault(), "%.2f %s", reise.getTillCash(), reise.getLeadingCurrency()));

		// Listen setzen unter Verwendung der custom adapter
		purchases = reise.getPurchases();
		listViewAdapter_purchases purchasesAdapter = new listViewAdapter_purchases(this, purchases);
		liste_ausgaben.setAdapter(purchasesAdapter);
		
		deposits = reise.getDeposits();
		listViewAdapter_deposits depositsAdapter = new listViewAdapter_deposits(this, deposits);
		liste_einzahlungen.setAdapter(depositsAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == liste_ausgaben) {
			Intent IntAct;
			purchase purchase = purchases.get(position);
			// Direct payments and normal purchases open different edit screens, each given the
			// purchase id.
			if(purchase.isDirectPayment()) {
				IntAct = new Intent(getApplicationContext(), DirektzahlungActivity.class);
				IntAct.putExtra("purchaseId", purchase.getPurchaseId());
				startActivity(IntAct);
			}else {
				IntAct = new Intent(getApplicationContext(), EinkaufActivity.class);
				IntAct.putExtra("purchaseId", purchase.getPurchaseId());
				startActivity(IntAct);
			}
		} else if (parent == liste_einzahlungen) {
			deposit selectedDeposit = deposits.get(position);
			// A deposit made as a direct payment opens the direct payment screen with its purchase
			// id, not its deposit id; other deposits open the deposit screen with depositId.
			if (selectedDeposit.isDirectPayment()){
				Intent IntAct = new Intent(getApplicationContext(), DirektzahlungActivity.class);
				IntAct.putExtra("purchaseId", selectedDeposit.getPurchaseId());
				startActivity(IntAct);
			} else{
				Intent IntAct = new Intent(getApplicationContext(), EinzahlungActivity.class);
				IntAct.putExtra("depositId", selectedDeposit.getDepositId());
				startActivity(IntAct);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menü inflaten, wenn es vorhanden ist wird die Icons in die Action Bar
		// hinzugefügt
		getMenuInflater().inflate(R.menu.kassemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Auswahl des Menüs ermitteln
		if (item.getItemId() == R.id.menu_kassenkorrektur) {
			// The income screen is opened for the correction entry; this screen reloads its
			// figures in onResume when the user returns.
			Intent IntAct = new Intent(this, EinnahmenActivity.class);
			startActivity(IntAct);
		}
		return super.onOptionsItemSelected(item);
	}

	
}
