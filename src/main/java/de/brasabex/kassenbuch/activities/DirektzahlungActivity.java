/*
 * Lets the user enter or edit a direct payment, where one traveller pays an amount that is stored
 * both as a deposit for that traveller and as a purchase split into per-traveller debits. onCreate
 * reads the intent extras to choose between editing a stored purchase, prefilling passed values or
 * preselecting a payer, then fills the spinners and builds one split row per traveller. Typing the
 * total, changing a portion or pressing plus or minus re-splits the total by portions through
 * updateValues, while typing a share sums all shares into the total through setTravDebsManuel. The
 * shared autochange flag keeps these writes from code from triggering each other's watchers. The
 * OK button saves the deposit, then the purchase, then replaces the debits; the menu and the image
 * handle deleting, categories and a camera photo.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import de.brasabex.kassenbuch.classes.deposit;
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

public class DirektzahlungActivity extends Activity implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that onActivityResult checks to recognise the camera result started in takePic.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Starts at the current date and keeps the last picked date, so the date picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();
	private Spinner spinner_person;
    private Spinner spinner_kategorie;
    private Spinner spinner_waehrungen;
    private Switch switchSpecialDivision;
    private LinearLayout travellerDebitsList;
    private EditText edit_betrag;
    private EditText edit_beschreibung;
    private Button button_ok_payment;
    private Button button_time;
    private ImageView myImage;

    
	/**
	 * Target for the thumbnail of the photo being taken; set in takePic and read when the camera
	 * returns.
	 */
	private Uri thumburi;
	/**
	 * Date to store, always as yyyy-MM-dd, while button_time shows a local form or the word for
	 * today.
	 */
	private String dateDbFormatted;
	
	private RelativeLayout specialdivided;
	/**
	 * Both start as new objects and are replaced in onCreate when a purchaseId is passed; the OK
	 * button saves from them.
	 */
	purchase purchase = new purchase();
	deposit deposit = new deposit();
	/**
	 * Filled once in onCreate; row i of travellerDebitsList belongs to entry i here, and every
	 * loop over the rows relies on that order.
	 */
	private ArrayList<traveller> travellers;
	private ArrayList<currency> currencies;
	
	/**
	 * True while code writes into the amount, share or portion fields, so the text watchers skip
	 * those writes instead of recomputing again.
	 */
	private boolean autochange = false;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direktzahlung);
		
	     edit_betrag = findViewById(R.id.dz_edit_betrag);
	     edit_beschreibung = findViewById(R.id.dp_edit_beschreibung);
	     switchSpecialDivision = findViewById(R.id.switch1);
	     specialdivided = findViewById(R.id.dz_specialdivided);
	     button_ok_payment = findViewById(R.id.dz_button_ok);
	     button_time = findViewById(R.id.dz_button_time);
	     myImage = findViewById(R.id.iv_foto);
	     button_ok_payment.setOnClickListener(this);
	     switchSpecialDivision.setOnCheckedChangeListener(this);
	     button_time.setOnClickListener(this);
	     myImage.setOnClickListener(this);

	     edit_betrag.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Only user edits react: the field must have focus and autochange must be false,
		    	// so setText calls from code, like the one further down, do not re-split.
		    	if (getCurrentFocus()==edit_betrag) {
			    	if (!autochange) {
			    		updateValues();
		    		}	
		    	}	    	
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
	    });
	    
	    journey journey;
		Bundle daten = getIntent().getExtras();
    	if (daten!=null) {
    		// Three ways to open the screen: a purchaseId edits a stored payment and loads its
    		// deposit, a categorie prefills a new payment with values passed in, and a travellerId
    		// only preselects the payer.
    		if (daten.containsKey("purchaseId")) {
    			purchase = new purchase(daten.getLong("purchaseId"));
    			deposit = new deposit(purchase.getDepositId());
    		} else if (daten.containsKey("categorie")) {
    			purchase.setCategorie(daten.getString("categorie"));
    			purchase.setDiscription(daten.getString("discription"));
    			deposit.setDiscription(daten.getString("beschreibung"));
                purchase.setAmount(daten.getDouble("amount"));
                deposit.setAmount(daten.getDouble("amount"));
    			purchase.setCurrency(daten.getString("currency"));
    			deposit.setCurrency(daten.getString("currency"));
    			// An empty fotouri is treated like none, so no photo is set.
    			if (daten.containsKey("fotouri") && daten.getString("fotouri").compareTo("") != 0) {
    				purchase.setFoto(Uri.parse(daten.getString("fotouri")));
    			}
    		} else if (daten.containsKey("travellerId")) {
    			deposit.setTravellerId(daten.getLong("travellerId"));
    		}
		    
    	}

		// Description and thumbnail are only filled when present, so a new empty payment keeps the
		// layout defaults.
		if (purchase.getDiscription() != null) {
			edit_beschreibung.setText(purchase.getDiscription());	    
	    }
	    
	    if (purchase.getFotoThumbUri() != null) { 
		     myImage.setImageURI(purchase.getFotoThumbUri());
	    }
	    
	    // Raised so that filling the amount here does not run the split. Example: amount 10 with
	    // exrate 2 shows 20.00, formatted in the default locale.
	    autochange  = true;
	    if (purchase.getAmount() != null) {
	    	edit_betrag.setText(String.format(Locale.getDefault(), "%.2f", purchase.getAmount()*purchase.getExrate()));
	    }
	    autochange  = false;

        journey = new journey();
        // A new payment offers only active travellers; a stored one offers all travellers that
        // getTravellers returns.
        if (deposit.isNew()) {
    		travellers = journey.getActiveTravellers(); 		
    	} else {
            travellers = journey.getTravellers();
    	}
		// Names are copied in list order, so spinner position i stands for travellers entry i when
		// saving.
		String[] travellersTextArray = new String[travellers.size()]; 
		
		for (int i = 0; i < travellers.size(); i++) {
            travellersTextArray[i] = travellers.get(i).getName();
		}	
		
		spinner_person = findViewById(R.id.spinner_person);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,travellersTextArray);
		spinner_person.setAdapter(adapter); 
		
		// The payer is matched by name; with two equal names the later one ends up selected, and
		// with no match the first entry stays selected.
		if (deposit.getTravellerId()!=null) {
			for (int i = 0; i < travellersTextArray.length; i++) {
	    		if (new traveller(deposit.getTravellerId()).getName().equals(travellersTextArray[i])) {
	    			spinner_person.setSelection(i);
	    		}	    		
	    	}
		}
		
        ArrayList<categorie> categories;
        categories = journey.getCategories();
		String[] categoriesTextArray = new String[categories.size()]; 

		for (int i = 0; i < categories.size(); i++) {
            categoriesTextArray[i] = categories.get(i).getName();
		}	
		
		spinner_kategorie = findViewById(R.id.dp_categorie_spinner);
		ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,categoriesTextArray);
		spinner_kategorie.setAdapter(catAdapter); 
		
		// The category is matched by name the same way; no match leaves the first category
		// selected.
		if (purchase.getCategorie()!=null) {
			for (int i = 0; i < categoriesTextArray.length; i++) {
	    		if (purchase.getCategorie().equals(categoriesTextArray[i])) {
	    			spinner_kategorie.setSelection(i);
	    		}	    		
	    	}
		} 

        currencies = journey.getCurrencies();
		String[] currenciesTextArray = new String[currencies.size()];

		for (int i = 0; i < currencies.size(); i++) {
            currenciesTextArray[i] = currencies.get(i).getName();
		}

		spinner_waehrungen = findViewById(R.id.button_dz_fremdwaehrung);
		ArrayAdapter<String> currencySpinnerAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,currenciesTextArray);
		spinner_waehrungen.setAdapter(currencySpinnerAdapter);
        // The currency is taken from the deposit, and later the spinner position indexes
        // currencies directly, so both lists must keep the same order.
        if (deposit.getCurrency() != null){
            for (int i = 0; i < currencies.size(); i++) {
                if (currencies.get(i).getName().compareTo(deposit.getCurrency())==0) {
                    spinner_waehrungen.setSelection(i);
                }
            }
        }
		// Each selection, including the one the spinner reports after setup, relabels the currency
		// on every split row.
		spinner_waehrungen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                updateSpecialCurrencies();
            }
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		
		// A stored date is converted from yyyy-MM-dd to the local format for the button; if it
		// cannot be parsed, the button stays empty while dateDbFormatted keeps the stored text.
		// Without a date, today is stored and the button shows the today string.
		if (deposit.getDate()!=null) {
			String localDateFormat = "";
			try {
				SimpleDateFormat dbformat  = new SimpleDateFormat("yyyy-MM-dd", Locale.US);			//database format
                Date newDate = dbformat.parse(deposit.getDate());
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateformat), Locale.US);
    	    	localDateFormat = sdf.format(newDate);
			} catch (ParseException e) {
                e.printStackTrace();
			}
			dateDbFormatted = deposit.getDate();
    	    button_time.setText(localDateFormat);
		} else {
            SimpleDateFormat dbformat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			dateDbFormatted = dbformat.format(new Date());
    	    button_time.setText(getString(R.string.today));
	    	
		}

		travellerDebitsList = findViewById(R.id.dz_specialdevision);
		// Cleared so the rows added below are the only children and child i matches traveller i.
		travellerDebitsList.removeAllViews();
		
		if (!purchase.isNew()) {
			// Setting the switch runs onCheckedChanged, which shows the split area again; for
			// other purchases its visibility is left as the layout sets it.
			if (purchase.isSpecialDivision()) {
				specialdivided.setVisibility(View.VISIBLE);
				switchSpecialDivision.setChecked(true);
			}
			// A stored payment passes its purchase id to the adapter, a new one passes null; one
			// row view per position is taken from getView and added straight into the layout.
			listViewAdapter_specialDevision adp = new listViewAdapter_specialDevision(this,travellers,purchase.getPurchaseId());
			for (int i = 0; i < adp.getCount(); i++) {
		        View travDebit = adp.getView(i, null, null);
		        travellerDebitsList.addView(travDebit);

			    EditText tempSpecialAmount = travDebit.findViewById(R.id.special_ek_edit_betrag);

                // Typing a share switches to manual amounts: setTravDebsManuel zeroes the portions
                // and makes the total the sum of the shares.
                tempSpecialAmount.addTextChangedListener(new TextWatcher() {
				    @Override
				    public void afterTextChanged(Editable s) {
                        if (getCurrentFocus()== tempSpecialAmount) {
					    	if (!autochange) {
					    		setTravDebsManuel();
				    		}
				    	}
				    }

				    @Override
				    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				    }

				    @Override
				    public void onTextChanged(CharSequence s, int start, int before, int count) {
				    }
			    });

			    EditText tempSpecialPortion = travDebit.findViewById(R.id.special_portion);

			    // Typing a portion re-splits the total over all portions.
			    tempSpecialPortion.addTextChangedListener(new TextWatcher() {
				    @Override
				    public void afterTextChanged(Editable s) {
				    	if (getCurrentFocus()== tempSpecialPortion) {
					    	if (!autochange) {
					    		updateValues();
				    		}
				    	}
				    }

				    @Override
				    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				    }

				    @Override
				    public void onTextChanged(CharSequence s, int start, int before, int count) {
				    }
			    });

		        // Plus and minus share one handler, which finds its row by comparing the clicked
		        // view with each row's buttons.
		        travDebit.findViewById(R.id.special_button_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateValuesByPortion(v);
                    }
                });

		        travDebit.findViewById(R.id.special_button_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateValuesByPortion(v);
                    }
                });
		    }
			
		} else {
			// Same row setup as above, for a payment that has no purchase id yet.
			listViewAdapter_specialDevision adp = new listViewAdapter_specialDevision(this,travellers,null);
			for (int i = 0; i < adp.getCount(); i++) {
		        View travDebit = adp.getView(i, null, null);
		        travellerDebitsList.addView(travDebit);

                final EditText tempSpecialAmount = travDebit.findViewById(R.id.special_ek_edit_betrag);

                tempSpecialAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (getCurrentFocus()== tempSpecialAmount) {
                            if (!autochange) {
                                setTravDebsManuel();
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                final EditText tempSpecialPortion = travDebit.findViewById(R.id.special_portion);

                tempSpecialPortion.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (getCurrentFocus()== tempSpecialPortion) {
                            if (!autochange) {
                                updateValues();
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                travDebit.findViewById(R.id.special_button_minus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateValuesByPortion(v);
                    }
                });

                travDebit.findViewById(R.id.special_button_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateValuesByPortion(v);
                    }
                });
			}
			// An amount handed over from the purchase screen is split like a typed one.
			if (purchase.getAmount() != null) {
				updateValues();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.direktzahlungmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch falls through to the superclass call, so its result is what is returned.
		int id = item.getItemId();
		if (id == R.id.dzmenu_deleteeinkauf) {
			DialogDeleteDirektzahlung(this);
		} else if (id == R.id.dzmenu_addkategorie) {	
		    Intent IntAct = new Intent(getApplicationContext(), categoriesActivity.class);
		    startActivity(IntAct);
		} else if (id == R.id.dp_menu_takephoto) {
			takePic();
		} else if (id == R.id.dp_menu_deletephoto)	{
			DialogDeleteFoto(this);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void onClick(View view) {
		
		// Saving needs a non-empty amount and description; an amount that does not parse shows a
		// toast and keeps the screen open.
		if (view==button_ok_payment) {
			
			if (!edit_betrag.getText().toString().equals("") && !edit_beschreibung.getText().toString().equals("")) {
				
				Long journeyId = new journey().getJourneyId();
				Double amount;
				try {
					amount = Double.parseDouble(edit_betrag.getText().toString().replace(",", "."));
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), getString(R.string.bittebetrag), Toast.LENGTH_SHORT).show();
					return;
				}
				String discription = edit_beschreibung.getText().toString();
				String categorie = spinner_kategorie.getSelectedItem().toString();
                String date = dateDbFormatted;
	    		String currency = spinner_waehrungen.getSelectedItem().toString();
	    		// The exchange rate comes from the currency at the spinner's position, and the
	    		// payer from the traveller at the person spinner's position.
	    		double exrate = currencies.get(spinner_waehrungen.getSelectedItemPosition()).getExrate();
	    		Long travellerId = travellers.get(spinner_person.getSelectedItemPosition()).getId();

				// The deposit is saved first because purchase.save takes its deposit id. Editing
				// reuses the stored deposit id, while a new purchase goes with the new deposit
				// made in onCreate.
				if (purchase.isNew()) {
                    deposit.save(journeyId, travellerId, amount, discription, date, true, currency, exrate);
				} else {
                    deposit.save(journeyId, travellerId, amount, discription, date, true, currency, exrate, deposit.getDepositId());
				}
				
				if (purchase.isNew()) {
                    purchase.save(journeyId, amount, categorie, discription, date, deposit.getDepositId(), currency, exrate, purchase.getFoto());
					Toast.makeText(getApplicationContext(), getString(R.string.Direktzahlungangelegt), Toast.LENGTH_SHORT).show();
				}
				else {
                    purchase.save(journeyId, amount, categorie, discription, date, deposit.getDepositId(), currency, exrate, purchase.getFoto(), purchase.getPurchaseId());
					Toast.makeText(getApplicationContext(), getString(R.string.Direktzahlunggeandert), Toast.LENGTH_SHORT).show();
				}
				
				// A new purchase already has its id from the save above and no debits yet, so the old
				// debits are replaced the same way for new and edited purchases.
				ArrayList<debit> debits = purchase.getDebits();
				for (int i = 0; i < debits.size(); i++){
					debits.get(i).removeDebit();						}
				
				// Reads row i for traveller i; only non-zero shares are saved, so a traveller at 0
				// owes nothing. Example: shares 10.000, 20.000 and 0.000 give two debits, each
				// with its row's portion.
				for (int i = 0; i < travellers.size(); i++){
					View tmp_view = travellerDebitsList.getChildAt(i);
					EditText amountText = tmp_view.findViewById(R.id.special_ek_edit_betrag);
					// A cleared share or portion, or a share that is no number, counts as 0.
					double travellerDebitAmount;
					try {
						travellerDebitAmount = Double.parseDouble(amountText.getText().toString().replace(",", "."));
					} catch (NumberFormatException e) {
						travellerDebitAmount = 0;
					}
                    EditText portionText = tmp_view.findViewById(R.id.special_portion);
                    Integer portion = portionText.getText().toString().equals("") ? 0 : Integer.parseInt(portionText.getText().toString());
                    debit debit = new debit();
					if (Double.compare(travellerDebitAmount, 0) != 0) {
                        debit.save(journeyId, purchase.getPurchaseId(), travellers.get(i).getId(), travellerDebitAmount, currency, exrate, portion);
					}
				}
				
				// The screen closes only after all writes are done.
				this.finish();  			
			}else{
				// Also shown when either field is empty, with nothing saved.
				Toast.makeText(getApplicationContext(), getString(R.string.bittebetragundbeschreibung), Toast.LENGTH_SHORT).show();
			}
						
			
		} else if(view==button_time) {
			// DatePicker months are 0-based like Calendar.MONTH, so the values go straight into
			// myCalendar; the button gets the local form and dateDbFormatted the stored yyyy-MM-dd
			// form.
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		        @Override 
		        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		            myCalendar.set(Calendar.YEAR, year);
		            myCalendar.set(Calendar.MONTH, monthOfYear);
		            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		    		SimpleDateFormat localDateFormat;
		    		localDateFormat = new SimpleDateFormat(getString(R.string.dateformat),Locale.GERMAN);
		            button_time.setText(localDateFormat.format(myCalendar.getTime()));
		            SimpleDateFormat dbformat  = new SimpleDateFormat("yyyy-MM-dd", Locale.US);			//database format
                    dateDbFormatted = dbformat.format(myCalendar.getTime());
		        }

		    };

			new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
     
	        
		} else if (view == myImage) {
			// Without a photo, tapping the image starts the camera; with one, the photo is handed
			// to an app that views images.
			if (purchase.getFoto()==null || purchase.getFoto().toString().equals("")) {
				takePic();
			} else {
			    Intent intent = new Intent(Intent.ACTION_VIEW, purchase.getFoto());
			    intent.setDataAndType(purchase.getFoto(), "image/*");
			    startActivity(intent);
			}
		}
	}
	
	/**
	 * Asks before deleting; yes deletes the purchase and closes the screen, with a toast only when
	 * delete reports success, and no just closes the dialog.
	 */
	public void DialogDeleteDirektzahlung(Context context){
		AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
		dialogAlert.setMessage(getString(R.string.solldirektgeloeschtwerden));
		dialogAlert.setCancelable(false);
		dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (purchase.delete()){	
					Toast.makeText(getApplicationContext(), getString(R.string.direktgeloscht), Toast.LENGTH_LONG).show();	
                    finish();
				} else {
					finish();
				}
			}
		});
		    
		dialogAlert.setNegativeButton(getString(R.string.no), null);
		dialogAlert.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		
		// Any call other than the switch being checked hides the split area and resets every
		// portion to 1, which re-splits equally and shows a toast.
		if (compoundButton == switchSpecialDivision && isChecked) {
			specialdivided.setVisibility(View.VISIBLE);
		} else {	
			specialdivided.setVisibility(View.GONE);
            resetSpecialDevision();
		}
		
	}

    /**
     * The photo and its thumbnail get the same time-stamped name in the app's external bilder and
     * thumbs folders. The purchase points at the photo before the camera runs, and
     * onActivityResult drops it again when no photo comes back. If external storage is not
     * writable, nothing happens.
     */
    private void takePic() {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    	if (App.isExternalStorageWritable()) {
    		File file = new File(getExternalFilesDir("bilder"), timeStamp + ".jpg");
    		Uri fileUri = Uri.fromFile(file);
    		purchase.setFoto(fileUri);
    		File thumbfile = new File(getExternalFilesDir("thumbs"), timeStamp + ".jpg");
    		thumburi = Uri.fromFile(thumbfile);

    		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);   
        } 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the thumbnail is made from the full photo and shown; on cancel or any other
        // result the photo reference is dropped and the photo folder is cleaned.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) { 
            if (resultCode == RESULT_OK) {
    			new PicturesTools().saveThumb(purchase.getFoto(), thumburi);
                myImage.setImageURI(thumburi);	
    		} else if (resultCode == RESULT_CANCELED) {
                purchase.setFoto(null);
                new PicturesTools().cleanFotoFolder();
            } else {
                purchase.setFoto(null);
    			new PicturesTools().cleanFotoFolder();
            }
        }	    
    }
    
    public void DialogDeleteFoto(Context context){
    	AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
    	dialogAlert.setMessage(getString(R.string.reallydeletepic));
    	dialogAlert.setCancelable(false);
    	dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
			    // getFoto is read for the file delete before setFoto(null), so this order must
			    // stay; the image then falls back to the placeholder.
			    purchase.deleteFoto();

                new PicturesTools().deleteFoto(purchase.getFoto());
                purchase.setFoto(null);

                myImage.setImageResource(R.drawable.photo);
			
			}
    	} );
		    
		dialogAlert.setNegativeButton(getString(R.string.no), null);
		dialogAlert.show();
    }

    /**
     * Splits the total over the portions. Example: total 30 with portions 1, 2 and 0 gives a sum
     * of 3 and shares 10.000, 20.000 and 0.000, written with three decimals in the default locale,
     * which is why readers replace a comma before parsing.
     */
    private void updateValues() {

        autochange  = true;

        Integer portionsSum = 0;
	    double sumAmount = 0;

	    if (edit_betrag.getText().toString().compareTo("")==0 ) {
	    	sumAmount = 0;
	    } else {
	    	// Text that does not parse yet, such as a lone separator, counts as no amount.
	    	try {
	    		sumAmount = Double.parseDouble(edit_betrag.getText().toString().replace(",", "."));
	    	} catch (NumberFormatException e) {
	    		sumAmount = 0;
	    	}
	    }

	    for (int i = 0; i < travellers.size(); i++) {
            EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
            if (!portion.getText().toString().equals("")) {
                portionsSum = portionsSum + Integer.parseInt(portion.getText().toString());
            }
        }

        // If no portion is set, each traveller gets portion 1, so 30 among 3 travellers gives
        // 10.000 each; the division below then only meets 0 when there are no travellers, and then
        // no row is touched.
        if (portionsSum==0) {
            for (int i = 0; i < travellers.size(); i++) {
                EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
                portion.setText("1");
            }
            portionsSum = travellers.size();
        }

		for (int i = 0; i < travellers.size(); i++) {
            View tmp_view = travellerDebitsList.getChildAt(i);
            EditText amountText = tmp_view.findViewById(R.id.special_ek_edit_betrag);
            EditText portionText = tmp_view.findViewById(R.id.special_portion);

            Integer portion;
            if (!portionText.getText().toString().equals("")) {
                portion = Integer.parseInt(portionText.getText().toString());
            } else {
                portion = 0;
            }

            double newAmount = (sumAmount/portionsSum)*portion;
            amountText.setText(String.format("%.3f", newAmount));
        }

        autochange  = false;
    }

    /**
     * Only the row whose plus or minus button is v changes. Minus stops at 0, so a portion never
     * goes negative, and a cleared portion counts as 0. The rows are then re-split with the new
     * portions.
     */
    private void updateValuesByPortion(View v) {
        // Raised so that the portion writes below do not reach the portion watchers.
        autochange  = true;
        for (int i = 0; i < travellers.size(); i++) {

            View tmp_view = travellerDebitsList.getChildAt(i);

            EditText portionText = tmp_view.findViewById(R.id.special_portion);
            Button portion_plus = tmp_view.findViewById(R.id.special_button_plus);
            Button portion_minus = tmp_view.findViewById(R.id.special_button_minus);

            if (v == portion_plus) {
                portionText.setText(String.format("%s", ((portionText.getText().toString().equals("") ? 0 : Integer.parseInt(portionText
                        .getText().toString())) + 1)));
            } else if (v == portion_minus && !portionText.getText().toString()
                    .equals("0") && !portionText.getText().toString().equals("")) {
                portionText.setText(String.format("%s", (Integer.parseInt(portionText
                        .getText().toString()) - 1)));
            }
        }
        // updateValues lowers autochange itself when done; it is lowered again here.
        updateValues();
        autochange  = false;
    }

    /**
     * Makes the shares leading: every portion is set to 0, the shares that parse are summed, and
     * the sum becomes the purchase amount and the total field. Example: shares 12.5 and 7,5 give a
     * total shown as 20.00.
     */
    private void setTravDebsManuel() {
        autochange  = true;
	    double sumAmount = 0;
	    for (int i = 0; i < travellers.size(); i++) {
            View tmp_view = travellerDebitsList.getChildAt(i);
	    	EditText travDeb = tmp_view.findViewById(R.id.special_ek_edit_betrag);
            EditText travPortion = tmp_view.findViewById(R.id.special_portion);
            travPortion.setText("0");
            if (!travDeb.getText().toString().equals("")) {
	    		// A share that is no number yet, such as a lone separator, adds nothing.
	    		try {
	    			sumAmount = sumAmount + Double.parseDouble(travDeb.getText().toString().replace(",", "."));
	    		} catch (NumberFormatException e) {
	    		}
	    	}
	    }	
	    // The purchase amount is kept in step here as well as in the field, though saving reads
	    // the field.
	    purchase.setAmount(sumAmount);
	    edit_betrag.setText(String.format(Locale.getDefault(), "%.2f", sumAmount));
        autochange = false;
	}

    private void resetSpecialDevision() {
        // autochange is lowered before updateValues, which raises and lowers it itself; with every
        // portion at 1 the total is split equally.
        autochange = true;
        for (int i = 0; i < travellers.size(); i++) {
            EditText portion = travellerDebitsList.getChildAt(i).findViewById(R.id.special_portion);
            portion.setText("1");
        }
        autochange = false;
        updateValues();
        Toast.makeText(getApplicationContext(), R.string.specialcanceled, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the selected currency name into every row's currency label, relying on one row per
     * traveller.
     */
    private void updateSpecialCurrencies() {
        for (int i = 0; i < travellers.size(); i++) {
            TextView specialCurrency  = travellerDebitsList.getChildAt(i).findViewById(R.id.special_currency);
            specialCurrency.setText(spinner_waehrungen.getSelectedItem().toString());
        }
    }

}
