/*
 * Shows one journey, chosen by the "journeyId" extra. The screen lists cash-in, cash-out, till
 * cash and income sums in the journey's leading currency, together with the journey's travellers
 * and an editable name. Giving the name field focus highlights the edit button; pressing that
 * button saves the name and resets the highlight. Both the menu item and the button that activate
 * the journey go back to MainActivity with the activity stack cleared above it. Delete asks for
 * confirmation, then reopens the journey list.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_purchases;
import de.brasabex.kassenbuch.adapters.listViewAdapter_travellers;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.util.ArrayList;
import java.util.Locale;

public class ReiseActivity extends Activity implements  View.OnFocusChangeListener, View.OnClickListener
{
	/**
	 * Stays null when the intent carries no extras, and is then passed to the journey constructor
	 * unchanged.
	 */
	private Long journeyId;
	private journey actJourney;
	
    private EditText text_reise_name;
    private ImageButton button_edit;
    private Button button_act_reise;
    TextView text_einzahlungen;
    TextView text_ausgaben;
    TextView text_kassenbestand;
    ListView list_travellers;
    listViewAdapter_purchases adp;
    listViewAdapter_travellers travellersAdapter;
    TextView einnahmen;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view reise
        setContentView(R.layout.activity_reise);
        
        Intent intent = getIntent();
		Bundle daten = intent.getExtras();
		if(daten != null)
		{
			// getLong returns 0 when extras exist but the key is missing.
			journeyId = daten.getLong("journeyId");
		}
		
		actJourney = new journey(journeyId);
		
		text_einzahlungen = findViewById(R.id.r_kasse_text_einzahlung);
		text_ausgaben = findViewById(R.id.r_kasse_text_auszahlung);
        text_kassenbestand = findViewById(R.id.r_kasse_text_kassenbestand);
        text_reise_name = findViewById(R.id.text_reise_name);
        button_edit = findViewById(R.id.r_button_edit);
        button_act_reise = findViewById(R.id.button_act_reise);
        list_travellers = findViewById(R.id.list_travellers);
        einnahmen = findViewById(R.id.r_text_einnahmen);
        
        text_reise_name.setOnFocusChangeListener(this);
        button_edit.setOnClickListener(this);
        button_act_reise.setOnClickListener(this);
        
        // Each sum is first formatted to two decimals in the default locale and then joined with
        // the currency name; for example, 40 and "EUR" give "40.00 EUR" in English.
        text_einzahlungen.setText(String.format(Locale.getDefault(), "%s %s", String.format(Locale.getDefault(), "%.2f", actJourney.getCashInSum()), actJourney.getLeadingCurrency() ));
        text_ausgaben.setText(String.format(Locale.getDefault(), "%s %s", String.format(Locale.getDefault(), "%.2f", actJourney.getCashOutSum()), actJourney.getLeadingCurrency() ));
        text_kassenbestand.setText(String.format("%s %s", String.format(Locale.getDefault(), "%.2f", actJourney.getTillCash()), actJourney.getLeadingCurrency() ));
        text_reise_name.setText(actJourney.getJourneyName());
        einnahmen.setText(String.format("%s %s", String.format(Locale.getDefault(), "%.2f", actJourney.getIncomesSum()), actJourney.getLeadingCurrency() ));
        
        ArrayList<traveller> travellers = actJourney.getTravellers();
        // The adapter receives the journey as well as its traveller list.
        travellersAdapter = new listViewAdapter_travellers(this, travellers, actJourney);
        list_travellers.setAdapter(travellersAdapter);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reisemenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if(id == R.id.menu_deletereise)
        {
        	DialogDeleteReise(this);
        }
        if(id == R.id.menu_reiseact)
        {
            Intent IntAct = new Intent(getApplicationContext(), MainActivity.class);
            journey j = new journey(journeyId);
    	    // The journey is marked active before MainActivity starts, because MainActivity
    	    // re-reads journey data in onResume.
    	    j.setActive();
    	    // CLEAR_TOP finishes any activities stacked above an existing MainActivity; finish()
    	    // also closes this one if it is not in that part of the stack.
    	    IntAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(IntAct);
    	    finish();
        }

        return super.onOptionsItemSelected(item);
    }
    
	public void DialogDeleteReise(final Context context)
	{
			 AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
			 
			 dialogAlert.setMessage(getString(R.string.reiseloschen));
			   dialogAlert.setCancelable(false);
			   dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
	            {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// removeJourney's boolean only selects which of two messages to show; in
						// either case the journey list is reopened.
						if(actJourney.removeJourney())
			            {
							Toast.makeText(getApplicationContext(), getString(R.string.allereisengeloscht), Toast.LENGTH_LONG).show();
			            }
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.reisegeloscht), Toast.LENGTH_LONG).show();
						}
						startReiseliste();
					}
	            });
			   // A null listener means "no" simply closes the dialog; setCancelable(false) above
			   // blocks dismissing it with back or an outside tap.
			   dialogAlert.setNegativeButton(getString(R.string.no), null);
			   dialogAlert.show();
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v == text_reise_name)
		{
			if(hasFocus)
			{
				// The highlight marks a name that may be unsaved; onClick sets the button back to
				// light gray after saving.
				button_edit.setBackgroundColor(Color.parseColor("#FFffe57f"));
			}
		}
		
	}
	
	/**
	 * Without SINGLE_TOP, CLEAR_TOP recreates an existing list activity, so its onCreate reloads
	 * the journeys and the deleted one is gone.
	 */
	private void startReiseliste()
  {
  	Intent IntAct = new Intent(this, ReiselisteActivity.class);
	    IntAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(IntAct);
	    finish();
  }
	
	@Override
	public void onClick(View v) {
		if(v == button_edit)
		{
			// The name is saved exactly as typed; no empty check is done here.
			this.actJourney.setJourneyName(text_reise_name.getText().toString()); 
			this.actJourney.save();
			
			Toast.makeText(getApplicationContext(), getString(R.string.namegeandert), Toast.LENGTH_LONG).show();
	        
	        button_edit.setBackgroundColor(Color.LTGRAY);
	        
	        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Hiding the keyboard and clearing focus means the next tap into the name field fires
		    // onFocusChange and highlights the button again.
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    text_reise_name.clearFocus();
		}
		if(v == button_act_reise)
		{
			Intent IntAct = new Intent(getApplicationContext(), MainActivity.class);
            journey j = new journey(journeyId);
    	    j.setActive();
    	    IntAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivity(IntAct);
    	    finish();
		}
		
	}
}
