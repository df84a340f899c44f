/*
 * Lists all journeys returned by App.getReisen. The user can create a new journey from a typed
 * name and the currency chosen in the spinner, open a journey with a tap, or delete one with a
 * long press after confirming. The journeys list and the adapter's list of names are kept in the
 * same order, so a list position indexes both, and deletion updates both together.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.arrayAdapter_spinnerCurrencies;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ReiselisteActivity extends Activity implements View.OnClickListener{

	ListView reiseliste;
	ArrayList<journey> journeys;
	ArrayAdapter<String> adapter;
	private EditText text_neuereise;
	private ImageButton button_neuereise;
	private Spinner spinner_currency;
	  
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_reisen);
        
        reiseliste = findViewById(R.id.reisen_list);
        text_neuereise = findViewById(R.id.rl_edit_addperson);
        button_neuereise = findViewById(R.id.rl_button_addperson);
        button_neuereise.setOnClickListener(this);
        spinner_currency = findViewById(R.id.spinner_currency);
        // A journey built with no arguments supplies the currency list and the leading currency
        // that the spinner preselects.
        journey j = new journey();
        ArrayList<currency> currencies = j.getAllCurrencies();
        
        arrayAdapter_spinnerCurrencies adp = new arrayAdapter_spinnerCurrencies(this, R.layout.spinner_currencylayout , currencies);
        spinner_currency.setAdapter(adp);
        // The loop has no break, so if several currency names match, the last match stays
        // selected.
        for(int i=0; i<currencies.size();i++)
        {
        	if(j.getLeadingCurrency().compareTo(currencies.get(i).getName())==0)
        	{
        		spinner_currency.setSelection(i);
        	}
        }
        
        
        App appTool = new App();
		journeys = appTool.getReisen();
		
		ArrayList<String> journeyStringArray = new ArrayList<String>();
			
		  // Names are added in the same order as journeys, so an item position in the list maps
		  // directly to an index in journeys.
		  for(int i=0; i<journeys.size(); i++){
			  
				journeyStringArray.add(journeys.get(i).getJourneyName());
			}
		    // Adding items to listview
			adapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.simplelist_layout, journeyStringArray);
			  
			reiseliste.setAdapter(adapter);
			// This is a final alias to the same list object as journeys, so changes made by the
			// delete dialog are seen by both listeners.
			final List<journey> journeyList = journeys;
			
			reiseliste.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
				{
					journey j = journeyList.get(position);
				  
					Intent IntAct = new Intent(getApplicationContext(), ReiseActivity.class);
			  	    // ReiseActivity reads this id back with getLong under the same key.
			  	    IntAct.putExtra("journeyId", j.getJourneyId());
			  	    startActivity(IntAct);
				}
			}
			);
			
			final Context activity = this;
			reiseliste.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			  {
				  @Override
				  public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					 	  journey j = journeyList.get(position);
					      DialogDeleteReise(j, activity);
					      // Returning true consumes the long press, so the tap listener does not
					      // also open the journey.
					      return true;
				  }
			  });
    }

    @Override
	public void onClick(View v) {
    	if(v == button_neuereise)
    	{
    		// Only an exactly empty name is rejected; a name of spaces passes.
    		if(!text_neuereise.getText().toString().equals(""))
	    	{
	    		
	    		// The cast depends on arrayAdapter_spinnerCurrencies returning currency objects
	    		// from getSelectedItem.
	    		currency selectedCurrency = (currency) spinner_currency.getSelectedItem();
	    		journey newJourney = new journey(text_neuereise.getText().toString(), selectedCurrency.getName());
				// The new journey is made active before MainActivity starts with CLEAR_TOP, and
				// this screen then finishes.
				newJourney.setActive();
				Intent IntAct = new Intent(getApplicationContext(), MainActivity.class);
	    	    IntAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	    startActivity(IntAct);
	    	    finish();
	    	}
	    	else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.bittenamenangeben), Toast.LENGTH_LONG).show();
			}
    	}
    }
    
    public void DialogDeleteReise(final journey journey, final Context context)
	{
    		
			 AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
			 
			 dialogAlert.setMessage(getString(R.string.reiseloschen));
			   dialogAlert.setCancelable(false);
			   dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
	            {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// When removeJourney returns true, the first journey in the reloaded list
						// is appended to both the adapter and journeys, so the two lists stay
						// parallel.
						if(journey.removeJourney())
			            {
							Toast.makeText(getApplicationContext(), getString(R.string.allereisengeloscht), Toast.LENGTH_LONG).show();
							App app = new App();
							ArrayList<journey> allJourneys = app.getReisen();
							if(allJourneys.size() > 0)
							{
								adapter.add(allJourneys.get(0).getJourneyName());
								journeys.add(allJourneys.get(0));
							}
			            }
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.reisegeloscht), Toast.LENGTH_LONG).show();
						}
						// Matching is done on journey id with compareTo, and the entry is removed
						// from the adapter and from journeys together.
						for(int i=0; i<journeys.size(); i++)
						{
							journey listsJourney = journeys.get(i);
							if(listsJourney.getJourneyId().compareTo(journey.getJourneyId())==0)
							{
								adapter.remove(journeys.get(i).getJourneyName());
								journeys.remove(i);
							}
							
						}
						// Refreshes the list view after the additions and removals above.
						adapter.notifyDataSetChanged();
					}
	            });
			   dialogAlert.setNegativeButton(getString(R.string.no), null);
			  
			   dialogAlert.show();
	}
    
}
