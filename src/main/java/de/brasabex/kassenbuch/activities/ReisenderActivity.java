/*
 * Shows one traveller, chosen by the travellerId extra, with their name, deposit total and
 * deposits, and lets the user rename, delete or deactivate them or start a deposit or direct
 * payment. onCreate loads the traveller once and wires up the views. onResume refreshes the
 * deposits, the total and the delete-button label each time the screen is shown. The delete button
 * has two roles decided by the traveller's debits sum: a sum of exactly zero deletes the
 * traveller, and any other sum toggles the active flag. Tapping a deposit opens the screen that
 * matches its kind.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_deposits;
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.util.ArrayList;
import java.util.Locale;

public class ReisenderActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {


    private Button button_delete, button_payment, button_directpayment;
    private ImageButton button_edit;
    private TextView text_reisender_name, text_saldo;
    private ListView list_einzahlungen;
    private traveller traveller;
    /**
     * Replaced in onResume. onItemClick indexes into it, so positions match the adapter built from
     * this same list.
     */
    private ArrayList<deposit> deposits = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reisender);

        Intent intent = getIntent();
        Bundle daten = intent.getExtras();
        if (daten != null) {
            // getLong returns 0 if the key is missing from a bundle that is not empty.
            traveller = new traveller(daten.getLong("travellerId"));
        }

        text_reisender_name = findViewById(R.id.text_reisender_name);
        text_saldo = findViewById(R.id.text_saldo);
        list_einzahlungen = findViewById(R.id.list_einzahlungen);
        button_delete = findViewById(R.id.button_delete);
        button_edit = findViewById(R.id.button_edit);
        button_payment = findViewById(R.id.button_payment);
        button_directpayment = findViewById(R.id.button_direcpayment);


        button_delete.setOnClickListener(this);
        button_edit.setOnClickListener(this);
        button_payment.setOnClickListener(this);
        button_directpayment.setOnClickListener(this);

        text_reisender_name.setOnFocusChangeListener(this);
        list_einzahlungen.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        deposits = traveller.getDeposits();
        listViewAdapter_deposits adp = new listViewAdapter_deposits(this, deposits);

        if (deposits != null) {
            list_einzahlungen.setAdapter(adp);
        }

        final journey journey = new journey();
        text_reisender_name.setText(traveller.getName());
        // Example: with a deposit sum of 12.5, a leading currency of EUR and a default locale that
        // uses a comma, the sum label is followed by 12,50 EUR.
        text_saldo.setText(String.format(Locale.getDefault(), "%s %.2f %s", getString(R.string.sum), traveller.getDepositSum(), journey.getLeadingCurrency()));

        Double debitsSum = traveller.getDebitsSum();
        // With a zero debits sum the label is not changed here, because a click then deletes
        // instead of toggling. compareTo checks against 0.0 exactly, so a sum such as 0.001 still
        // counts as debits.
        if (debitsSum.compareTo(0.0) != 0) {
            if (traveller.isActive()) {
                button_delete.setText(R.string.reisendendeaktivieren);
            } else {
                button_delete.setText(R.string.activatertaveller);
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == button_delete) {
            Double debitsSum = traveller.getDebitsSum();
            // Only a traveller with no debits is deleted. The list screen is then started and this
            // one finished, so it is not left behind showing the deleted traveller.
            if (debitsSum.compareTo(0.0) == 0) {
                traveller.deleteTraveller();
                Intent IntAct = new Intent(getBaseContext(), ReisendeActivity.class);
                startActivity(IntAct);
                finish();
            } else {
                // setActive changes only the flag. The label is updated here to name what the next
                // click will do.
                if (traveller.isActive()) {
                    traveller.setActive(false);
                    button_delete.setText(R.string.activatertaveller);
                } else {
                    traveller.setActive(true);
                    button_delete.setText(R.string.reisendendeaktivieren);
                }
            }
        } else if (view == button_edit) {
            // The typed name is saved. Then the highlight set in onFocusChange is reset, the
            // keyboard is hidden and focus is cleared, so the next focus can highlight the button
            // again.
            traveller.setName(text_reisender_name.getText().toString());
            traveller.save();

            Toast.makeText(getApplicationContext(), getString(R.string.Namegeandert), Toast.LENGTH_LONG).show();

            button_edit.setBackgroundColor(Color.LTGRAY);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            text_reisender_name.clearFocus();

        } else if (view == button_payment) {
            Intent IntAct = new Intent(this, EinzahlungActivity.class);
            // Both payment buttons pass the traveller id and finish this screen, so it is not kept
            // beneath the payment screen.
            IntAct.putExtra("travellerId", traveller.getId());
            startActivity(IntAct);
            finish();
        } else if (view == button_directpayment) {
            Intent IntAct = new Intent(this, DirektzahlungActivity.class);
            IntAct.putExtra("travellerId", traveller.getId());
            startActivity(IntAct);
            finish();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == text_reisender_name && hasFocus) {
            // Focusing the name field marks the edit button as pending; the edit branch of onClick
            // sets it back to light gray.
            button_edit.setBackgroundColor(Color.parseColor("#FF5AB856"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView == list_einzahlungen) {
            deposit deposit = deposits.get(position);
            // Direct payments are opened by their purchase id and ordinary deposits by their
            // deposit id. Unlike the payment buttons, this path leaves the screen open.
            if (deposit.isDirectPayment()) {
                Intent IntAct = new Intent(getApplicationContext(), DirektzahlungActivity.class);
                IntAct.putExtra("purchaseId", deposit.getPurchaseId());
                startActivity(IntAct);
            } else {
                Intent IntAct = new Intent(getApplicationContext(), EinzahlungActivity.class);
                IntAct.putExtra("depositId", deposit.getDepositId());
                startActivity(IntAct);
            }
        }
    }

}
