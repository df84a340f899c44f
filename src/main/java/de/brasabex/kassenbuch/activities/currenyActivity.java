/*
 * Edits the exchange rate of one currency of the current journey, chosen by the currencyId extra,
 * against the journey's leading currency. The screen shows 1 unit of the leading currency beside
 * the foreign code and the stored rate. A rate can be fetched into the text field through
 * xmlReader, either immediately when the startDownload extra is true or with the download button.
 * Saving parses the field, stores the rate and closes the screen.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.currency;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.network.xmlReader;

public class currenyActivity extends Activity implements View.OnClickListener {

    private Button button_download;
    private Button button_save;
    private EditText edit_exrate;
    private currency currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        final journey journey = new journey();

        final TextView text_currencyCodeAndName = findViewById(R.id.text_currencyCodeAndName);
        final TextView text_foreignCurrencyCode = findViewById(R.id.text_foreignCurrencyCode);
        final TextView originCurrencyCode = findViewById(R.id.text_origin_currency);
        edit_exrate = findViewById(R.id.edit_exrate);
        button_download = findViewById(R.id.button_download);
        button_save = findViewById(R.id.button_save);

        Intent intent = getIntent();
        Bundle daten = intent.getExtras();
        if (daten != null) {
            if (daten.containsKey("currencyId")) {
                // The currency is looked up by its id together with the current journey id.
                currency = new currency(daten.getLong("currencyId"), (new journey()).getJourneyId());
            }
            if (daten.containsKey("startDownload") && daten.getBoolean("startDownload")) {
                // This check comes after the currencyId lookup because xmlReader is given the
                // currency's name.
                new xmlReader(edit_exrate, (new journey()).getLeadingCurrency(), currency.getName()).execute();
            }
        }

        text_currencyCodeAndName.setText(String.format("%s (%s)", currency.getName(), currency.getDiscription()));
        originCurrencyCode.setText(String.format("1 %s", journey.getLeadingCurrency()));
        text_foreignCurrencyCode.setText(String.format("%s", currency.getName()));
        // Example: a stored rate of 1.08 shows as 1.08000. Without an explicit locale the default
        // one is used, so the separator may be a comma, which the save handler turns back into a
        // point.
        edit_exrate.setText(String.format("%.5f", currency.getExrate()));

        button_download.setOnClickListener(this);
        button_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == button_save) {
            // The comma is replaced so that locale-formatted text such as "1,08000" parses. Text
            // parseDouble cannot read, such as an empty field, is not saved and gets a warning.
            try {
                currency.setExrate(Double.parseDouble(edit_exrate.getText().toString().replace(",", ".")));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.bittekurs), Toast.LENGTH_SHORT).show();
                return;
            }
            // save gets every field again, including the rate just set, plus the journey id. Its
            // result is not checked before finish closes the screen.
            currency.save(currency.getName(), currency.getDiscription(), currency.getExrate(), currency.getCurrencyId(), (new journey()).getJourneyId());
            finish();
        } else if (v == button_download) {
            // The rate field is handed to xmlReader with both currency codes. Save reads whatever
            // the field holds when it is pressed.
            new xmlReader(edit_exrate, (new journey()).getLeadingCurrency(), currency.getName()).execute();
        }

    }
}
