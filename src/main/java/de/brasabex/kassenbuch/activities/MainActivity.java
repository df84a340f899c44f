/*
 * Home screen of a travel cash book. At creation it binds the Play in-app billing service; once
 * connected it reads the owned in-app items and, if "p0000" is among them, records through App
 * that ads are blocked. Each resume re-reads the journey's till cash, leading currency and name,
 * then either loads the banner or hides it based on that flag. Buttons and menu items open other
 * screens, and four of them require at least one traveller. The connection callbacks set mService
 * and shoponline, which gate the remove-ads item; buyItem starts the purchase flow, whose result
 * arrives in onActivityResult under request code 1001.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.utils.App;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all eight buttons, and onClick tells them apart by
 * comparing object references.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Looked up again on each onResume, and destroyed both in onDestroy and right after a
     * successful purchase.
     */
    private AdView adView;
    
    private ImageButton group;
    private ImageButton button_einzahlung;
	private ImageButton button_directpay;
	private ImageButton button_purchase;
    private Button button_act_reise;
    private ImageButton button_wallet;
    private ImageButton button_shopping;
    private ImageButton button_abrechnung;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // These callbacks run only after bindService below has connected. The state they set
        // decides whether the remove-ads menu item calls buyItem or shows the offline toast.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing both fields on disconnect makes the remove-ads menu item fall back to
                // the offline toast.
                mService = null;
                shoponline = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, 
               IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                shoponline = true;
                App app = new App();
                // Once the ad-blocked flag is set, later connections skip the query of owned items
                // entirely.
                if(!app.isAdBlocked())
                {
	                Bundle ownedItems;
	                try {
	                	if(mService != null)
	                	{
							// Uses billing API version 3 and item type "inapp" with a null
							// continuation token, so only the first page of owned items is read.
							ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
							// A response code of 0 means success; any other code leaves the
							// ad-blocked flag as it was.
							int response = ownedItems.getInt("RESPONSE_CODE");
			                if (response == 0) {
			                   ArrayList<String> ownedSkus =
			                      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			                   if(ownedSkus!=null)
			                   {
			                	   for(int i=0; i<ownedSkus.size(); i++)
			                	   {
			                		   // Setting the flag again for a repeated entry is harmless,
			                		   // so the loop does not stop at the first match.
			                		   if(ownedSkus.get(i).equals("p0000"))
			                		   {
			                        	   // Only the flag is changed here; a banner already
			                        	   // loaded in onResume stays visible until the next
			                        	   // onResume reads the flag and hides it.
			                        	   app.setIsAdBlocked(true);
			                		   }
			                	   }
			                   }
			                }
	                	}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
                }
             }
        };

        // The package is set explicitly because Android refuses to bind a service through an
        // implicit intent on newer versions.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
              serviceIntent.setPackage("com.android.vending");
              // Binding is asynchronous, so mService is still null when onCreate returns and
              // becomes usable only after onServiceConnected runs.
              bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        
        group = findViewById(R.id.group);
        group.setOnClickListener(this);
        button_einzahlung = findViewById(R.id.depositButton);
        button_einzahlung.setOnClickListener(this);
		button_directpay = findViewById(R.id.directpayButton);
        button_directpay.setOnClickListener(this);
		button_purchase = findViewById(R.id.purchaseButton);
        button_purchase.setOnClickListener(this);
        button_act_reise = findViewById(R.id.button_act_reise);
        button_act_reise.setOnClickListener(this);
        button_wallet = findViewById(R.id.wallet);
        button_wallet.setOnClickListener(this);
        button_shopping = findViewById(R.id.shopping);
        button_shopping.setOnClickListener(this);
        button_abrechnung = findViewById(R.id.button_abrechnung);
        button_abrechnung.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Created again on every resume, so the balance and name are current after returning from
    	// screens that change the journey.
    	journey journey = new journey();
    	TextView tillCash = findViewById(R.id.textKassenbestand);
    	// The default locale sets the decimal separator: 12.5 with currency "EUR" shows as "12,50
    	// EUR" in German and "12.50 EUR" in English.
    	tillCash.setText(String.format(Locale.getDefault(), "%.2f %s", journey.getTillCash(), journey.getLeadingCurrency() ));
    	
    	button_act_reise.setText(journey.getJourneyName());
    	
    	adView = this.findViewById(R.id.adView);
    	
    	App app = new App();
    	
    	// The flag is checked on each resume, so a purchase recorded by the billing callback hides
    	// the banner the next time this screen is shown.
    	if(!app.isAdBlocked())
    	{
    		AdRequest adRequest = new AdRequest.Builder().build();
	    	
	    	adView.loadAd(adRequest);
    	} else {
    		adView.setVisibility(View.GONE);
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        App app = new App();
        
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        
        // These are separate ifs rather than else-ifs. Since the menu ids differ, at most one
        // branch runs, and super is still called at the end.
        if(id == R.id.action_newTravel)
        {
    	    Intent IntAct = new Intent(this, ReiselisteActivity.class);
    	    startActivity(IntAct);
        }

        if(id == R.id.action_setstartgeld)
        {
    	    Intent IntAct = new Intent(this, EinnahmenActivity.class);
    	    startActivity(IntAct);
        }
        
        if(id == R.id.action_edit_currencies)
        {
    	    Intent IntAct = new Intent(this, CurrenciesActivity.class);
    	    startActivity(IntAct);
        }
        if(id == R.id.mmmenu_addkategorie)
        {
    	    Intent IntAct = new Intent(getApplicationContext(), categoriesActivity.class);
    	    startActivity(IntAct);
        }
        if(id == R.id.action_removeads)
        {
        	// shoponline is true only between the connect and disconnect callbacks, that is, only
        	// while mService is set.
        	if(shoponline)
        		buyItem("p0000");
        	else
        		Toast.makeText(getApplicationContext(), R.string.playoffline, Toast.LENGTH_LONG).show();
        }
        if(id == R.id.menu_abrechnung)
        {
        	Intent IntAct = new Intent(getApplicationContext(), AbrechnungActivity.class);
    	    startActivity(IntAct);
        }
        if(id == R.id.action_information)
        {
        	String url = "http://app-vendor.example/datenschutz.html";
        	// The link is opened by whatever app handles ACTION_VIEW; if no app can handle it,
        	// startActivity throws ActivityNotFoundException.
        	Intent i = new Intent(Intent.ACTION_VIEW);
        	i.setData(Uri.parse(url));
        	startActivity(i);
        }
        
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View v) {
		if(v == group)
	   	{
			Intent IntAct = new Intent(this, ReisendeActivity.class);
	   	    startActivity(IntAct);
	   	}
		else if(v == button_einzahlung)
	   	{
			// Deposit, direct payment, purchase and settlement all require at least one traveller
			// on the journey; without one, a toast asks the user to create travellers first.
			journey journey = new journey();
			if(journey.getTravellers().size() == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Reisendeanlegen), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent IntAct = new Intent(this, EinzahlungActivity.class);
		   	    startActivity(IntAct);
			}
	   	}
		else if(v == button_directpay)
	   	{
			journey journey = new journey();
			if(journey.getTravellers().size() == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Reisendeanlegen), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent IntAct = new Intent(this, DirektzahlungActivity.class);
		   	    startActivity(IntAct);
			}
	   	}
		else if(v == button_purchase)
	   	{
			journey journey = new journey();
			if(journey.getTravellers().size() == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Reisendeanlegen), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent IntAct = new Intent(this, EinkaufActivity.class);
		   	    startActivity(IntAct);
			}
	   	}
		else if(v == button_wallet)
	   	{
			Intent IntAct = new Intent(this, KasseActivity.class);
	   	    startActivity(IntAct);
	   	}
		else if(v == button_shopping)
	   	{
			Intent IntAct = new Intent(this, EinkaeufeActivity.class);
	   	    startActivity(IntAct);
	   	}
		else if(v == button_act_reise)
	   	{
			Intent IntAct = new Intent(this, ReiselisteActivity.class);
	   	    startActivity(IntAct);
	   	}
		else if(v == button_abrechnung)
	   	{
			journey journey = new journey();
			if(journey.getTravellers().size() == 0)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.Reisendeanlegen), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent IntAct = new Intent(this, AbrechnungActivity.class);
		   	    startActivity(IntAct);
			}
	   	}
	}
	
    // The helper object
    IInAppBillingService mService;
    /**
     * Kept in a field so that onDestroy can pass the same connection object to unbindService.
     */
    ServiceConnection mServiceConn;
    private boolean shoponline;
    
    @Override
    public void onDestroy() {
        // The binding is released only while a service binder is held; after a disconnect,
        // mService is null and unbindService is skipped.
        super.onDestroy();
        // Released only here, as onResume loads the banner again after each pause.
        adView.destroy();
        if (mService != null) {
            if (mServiceConn != null) {
                unbindService(mServiceConn);
            }
        }
    }
    
    /**
     * Runs three billing calls in order: fetch the details for the single SKU, find the entry
     * whose productId matches, then request a buy intent and launch it with request code 1001. A
     * non-zero response or missing data ends the method silently, and exceptions are only logged.
     */
    private void buyItem(String inappid)
	{
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(inappid);
		Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	    try {
		    // mService is expected to be set here; the only caller invokes this method only while
		    // shoponline is true.
		    Bundle skuDetails = this.mService.getSkuDetails(3, this.getPackageName(), "inapp", querySkus);
		    int response = skuDetails.getInt("RESPONSE_CODE");
		    if (response == 0) {
		       ArrayList<String> responseList
		          = skuDetails.getStringArrayList("DETAILS_LIST");
		       if(responseList!=null)
		       {
			       for (String thisResponse : responseList) {
		              JSONObject object = new JSONObject(thisResponse);
		              String sku = object.getString("productId");
		              if(sku.equals(inappid)) {
				           // The last argument is a developer payload string that the billing
				           // service returns with the purchase data.
				           Bundle buyIntentBundle = mService.getBuyIntent(3, this.getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				           if(buyIntentBundle.getInt("BILLING_RESPONSE_RESULT_OK") == 0)
				           {
					           if(buyIntentBundle.getInt("RESPONSE_CODE") != 7)
					           {
					        	    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					                if(pendingIntent!=null)
					                {
					                    // 1001 is the request code that onActivityResult checks;
					                    // the three trailing zeros leave the intent flags
					                    // unchanged.
					                    startIntentSenderForResult(pendingIntent.getIntentSender(),1001, new Intent(), 0, 0, 0);
					                }
					            }
				           }
				       }
		          }
		        }
		    }
	    } catch (RemoteException e) {
	        e.printStackTrace();
	    } catch (JSONException e) {
	        e.printStackTrace();
	    } catch (IntentSender.SendIntentException e) {
		e.fillInStackTrace();
	    }
	}
    
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {              
        // Only results from the purchase flow that carry data are processed; a cancelled flow
        // returns a result code other than RESULT_OK.
        if (requestCode == 1001 && data != null) {           
        	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                 
            if (resultCode == RESULT_OK) {
                // Purchase was successful, so block ads from now on
                try {
					// INAPP_PURCHASE_DATA is a JSON string; its productId field tells which item
					// was bought.
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					if(sku.equals("p0000"))
					{
						App app = new App();
			        	app.setIsAdBlocked(true);
			        	// Unlike the connection callback, this hides and destroys the banner
			        	// immediately, so ads stop without waiting for the next onResume.
			        	adView.setVisibility(View.GONE);
			        	adView.destroy();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }            
        }
    }
}
