/*
 * Lists the purchases taken from a journey with their total, opens a tapped purchase in one of two
 * screens and deletes a long-pressed one after a confirming dialog. onCreate wires the list, its
 * two listeners and the adapter. onResume reloads the purchases and the total each time the screen
 * comes back to the front. The purchases field is the list that the click handlers index by
 * position, so it is replaced together with the adapter's data.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_purchases;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;

import java.util.ArrayList;
import java.util.Locale;

public class EinkaeufeActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    TextView saldo;
    ListView purchaseList;
    ArrayList<purchase> purchases;
    /**
     * Kept as a field so that reloads and deletions can pass changes to the shown list.
     */
    private listViewAdapter_purchases adp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einkaeufe);

        final journey currentJourney = new journey();

        saldo = findViewById(R.id.ekl_text_saldo);
        purchaseList = findViewById(R.id.ekl_list_einkaeufe);
        purchaseList.setOnItemClickListener(this);
        purchaseList.setOnItemLongClickListener(this);

        purchases = currentJourney.getPurchases();
        adp = new listViewAdapter_purchases(this, purchases);
        purchaseList.setAdapter(adp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new list replaces the field, so the positions used by the click handlers refer to the
        // same entries that the adapter is given.
        purchases = new ArrayList<>();
        purchases.addAll(new journey().getPurchases());
        adp.updateResults(purchases);
        // The total is shown here, not in onCreate, as a purchase may have been changed meanwhile.
        showCashOutSum();
    }

    private void showCashOutSum() {
        journey currentJourney = new journey();
        // A sum of 12.5 is shown as 12.50 followed by the currency, or as 12,50 under a German
        // default locale.
        saldo.setText(String.format(Locale.getDefault(), "%.2f %s", currentJourney.getCashOutSum(), currentJourney.getLeadingCurrency()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == purchaseList) {
            // The position is only valid while the purchases field matches the adapter's data.
            purchase selectedPurchase = purchases.get(position);
            if(selectedPurchase.isDirectPayment()) {
                Intent intent = new Intent(getApplicationContext(), DirektzahlungActivity.class);
                // Only the purchase id is passed, under the key "purchaseId".
                intent.putExtra("purchaseId", selectedPurchase.getPurchaseId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), EinkaufActivity.class);
                intent.putExtra("purchaseId", selectedPurchase.getPurchaseId());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == purchaseList) {
            purchase selectedPurchase = purchases.get(position);
            DialogDeleteAusgabe(selectedPurchase, this);
        }
        // Returning true consumes the long press, so Android doesn't also deliver a click for it.
        return true;
    }


    public void DialogDeleteAusgabe(final purchase purchase, Context context){
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
        dialogAlert.setMessage(getString(R.string.solleinkaufgeloscht));
        // The back key and taps outside don't close the dialog, so only yes or no ends it.
        dialogAlert.setCancelable(false);
        dialogAlert.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                /**  Ausgabe loeschen **/
                purchase.delete();

                Toast.makeText(getApplicationContext(), getString(R.string.einkaufgeloscht), Toast.LENGTH_LONG).show();

                // Entries are matched by id with equals rather than by reference, so the deleted
                // purchase leaves the shown list.
                for(int i=0;i<purchases.size();i++){
                    if(purchases.get(i).getPurchaseId().equals(purchase.getPurchaseId())){
                        purchases.remove(i);
                        adp.notifyDataSetChanged();
                    }
                }
                showCashOutSum();
            }
        });

        // A null listener means "no" just closes the dialog without changing anything.
        dialogAlert.setNegativeButton(getString(R.string.no), null);
        dialogAlert.show();
    }
}
