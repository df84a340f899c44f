/*
 * Shows the settlement of a journey (opening amount, cash-in and cash-out sums, till cash,
 * per-category shares and final billing lines) and lets the user send it. onCreate fills the text
 * views and two lists from journey getters. export is reached from the export button or the share
 * menu item. It optionally attaches a CSV through a FileProvider URI and sends abrechnungHTML,
 * which calls getKat, as mail text through a chooser. Each method creates its own journey object
 * rather than holding one in a field, so no journey state is kept between calls.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_categories;
import de.brasabex.kassenbuch.classes.categorie;
import de.brasabex.kassenbuch.classes.journey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * stellt die Abrechnung dar und bietet es an, diese per E-Mail oder ähnliches zu versenden
 */

public class AbrechnungActivity extends Activity implements View.OnClickListener{

	/**
	 * Labels filled once in onCreate with amounts formatted to two decimals plus the leading
	 * currency.
	 */
	TextView 					text_einzahlungen,
								text_ausgaben,
								text_kassenbestand,
								text_startgeld;

	ListView 					list_kategorientoplist,
								list_endabrechnung;

	ImageButton 				export;

	listViewAdapter_categories adp;

	@Override
	 public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_abrechnung);

		// This journey object supplies every amount shown on screen; the category list below is
		// read from a separate new journey.
		journey currentJourney = new journey();

		//Layoutobjekte laden
		text_startgeld     		=  findViewById(R.id.abr_kasse_text_startgeld);
		text_einzahlungen  		=  findViewById(R.id.abr_kasse_text_einzahlung);
		text_ausgaben   		=  findViewById(R.id.abr_kasse_text_auszahlung);
		text_kassenbestand 		=  findViewById(R.id.abr_kasse_text_kassenbestand);
		list_kategorientoplist	=  findViewById(R.id.list_toplistkategorien);
		list_endabrechnung		=  findViewById(R.id.list_endabrechnung);
		export	 				=  findViewById(R.id.button_export);

		// The activity itself handles the click, and onClick tells the button apart by reference.
		export.setOnClickListener(this);



		// The start amount label shows the incomes sum; the default locale decides the decimal
		// mark, so 12.5 with currency EUR shows as 12.50 EUR or 12,50 EUR.
		text_startgeld.setText(String.format(Locale.getDefault(), "%.2f %s", currentJourney.getIncomesSum(), currentJourney.getLeadingCurrency()));
		text_einzahlungen.setText(String.format(Locale.getDefault(), "%.2f %s", currentJourney.getCashInSum(), currentJourney.getLeadingCurrency()));
		text_ausgaben.setText(String.format(Locale.getDefault(), "%.2f %s", currentJourney.getCashOutSum(), currentJourney.getLeadingCurrency()));
		text_kassenbestand.setText(String.format(Locale.getDefault(), "%.2f %s", currentJourney.getTillCash(), currentJourney.getLeadingCurrency()));

		ArrayList<categorie> categories = new journey().getCategoriesSum();
		adp = new listViewAdapter_categories(this,categories);
		list_kategorientoplist.setAdapter(adp);

		List<String> billing = currentJourney.getBilling();

		// ArrayAdapter with a layout resource binds each string to that layout, which therefore
		// has to be a single TextView.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,R.layout.simplelist2_layout,billing);

		list_endabrechnung.setAdapter(arrayAdapter);

	}

	/**
	 * erzeugt den Text der die zusammfassung der Abrechnung enthaelt
	 * @return HTML text zum versenden in einer Mail
	 */

	 private String abrechnungHTML(){

		journey currentJourney = new journey();

		// Each billing line is followed by a line break, so lines a, b give a<br>b<br>; an empty
		// list leaves this empty.
		String billingLines="";
		List<String> billing = currentJourney.getBilling();
		for (String line : billing){
			billingLines = billingLines + line + "<br>";
		}



		// The journey name follows the heading string with no separator added, and amounts use the
		// same two-decimal, default-locale format as the screen.
		String html = "<b><i>" + getString(R.string.reiseabrechnungfuer) + currentJourney.getJourneyName() + "</b></i><br><br><b1>" +
						getString(R.string.Startbetrag) + ": " +
						String.format(Locale.getDefault(), "%.2f", currentJourney.getIncomesSum()) + " " +
						currentJourney.getLeadingCurrency() + "<br><b1>" +
						getString(R.string.Summeeinzahlungen) + ": " +
						String.format(Locale.getDefault(), "%.2f", currentJourney.getCashInSum())+ " " +
						currentJourney.getLeadingCurrency() + "</b1><br><b1>" +
						getString(R.string.Summeausgaben)
						+String.format(Locale.getDefault(), "%.2f", currentJourney.getCashOutSum()) + " " +
						currentJourney.getLeadingCurrency() + "</b1><br><b1>" +
						getString(R.string.Kassenbestand) + ": " +
						String.format(Locale.getDefault(), "%.2f", currentJourney.getTillCash()) + "</b1> " +
						currentJourney.getLeadingCurrency() + "<br><br><b>" +
						getString(R.string.Kategorien) + "</b><br>" + getKat()+
		"<br><br><b>" + getString(R.string.Endabrechnung) + "</b><br>" + billingLines +
		"<br><br><span style=\"font-size:small\">" + getString(R.string.weiteredetailsanhang) +
						"</span>";

		return (html);
	}

	/**
	 * erzeugt den Text für alle Kategorien.
	 * @return HTML text zur Darstellung in einer Mail
	 */

	private String getKat(){

		String htmltext="";
		
		ArrayList<categorie> categories = new journey().getCategoriesSum();

		// Percent is a fraction scaled by 100 and rounded to no decimals, so 0.256 for food yields
		// 26% food; no categories give an empty string.
		for (int i=0;i<categories.size();i++) {
			htmltext = htmltext + "<b1>" +
				String.format(Locale.getDefault(), "%.0f", categories.get(i).getPercent() * 100) +
				"% " + categories.get(i).getName() + "</b1><br>";
		}
		return htmltext;
	}




	@Override
	public void onClick(View view) {
				if (view == export) {
					export();
				}
	}

	/**
	 * Exportiert die Abrechnung und ruft ein Nachrichtenfenster auf.
	 */

	private void export(){
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);


		// The CSV is attached only when getBillingCSV reports success; otherwise the mail goes out
		// with text alone.
		if  (new journey().getBillingCSV()){


			// The authority has to match a FileProvider declared for the app and the file must lie
			// in a directory it shares, or getUriForFile throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(this, "de.brasabex.kassenbuch.provider", new File(getExternalFilesDir("export"),"journey.csv"));


			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.Abrechnung)+new journey().getJourneyName());
		// Html.fromHtml turns the markup into styled text, so receiving apps get formatting rather
		// than raw tags.
		emailIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(abrechnungHTML()));


		// The chooser lets the user pick any app that accepts ACTION_SEND with this type.
		this.startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));

	}

	/**
	 * Methoden für die Actionoberfläche
	 */
	public boolean onCreateOptionsMenu(Menu menu){


			getMenuInflater().inflate(R.menu.menu_abrechnung, menu);

			return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_share) {
			// Share runs the same export as the button; the result of super is still returned.
			export();
		}

		return super.onOptionsItemSelected(item);
	}

}
