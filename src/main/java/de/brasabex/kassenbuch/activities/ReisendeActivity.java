/*
 * Lists the travellers of the current journey, lets the user add one by name and opens the detail
 * screen for a tapped entry. onResume reloads the list from a new journey object each time the
 * screen is shown and builds a new adapter, so changes made on the detail screen appear on return.
 * A new traveller is saved first and then appended to the same list the adapter holds. This keeps
 * list positions aligned with the travellers field that onItemClick reads.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.adapters.listViewAdapter_travellers;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.util.ArrayList;

public class ReisendeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView reisendeListe;
    private ImageButton button_addperson;
    private EditText text_addperson;
    listViewAdapter_travellers adp;
    /**
     * Shared by the adapter, the add handler and the click handler. onResume replaces it, so
     * positions in onItemClick refer to the list loaded most recently.
     */
    private ArrayList<traveller> travellers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reisende);

        this.reisendeListe = findViewById(R.id.reisendeListe);
        this.button_addperson = findViewById(R.id.button_addperson);
        this.text_addperson = findViewById(R.id.edit_addperson);

        reisendeListe.setOnItemClickListener(this);

        button_addperson.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final journey journey = new journey();

        travellers = journey.getTravellers();
        adp = new listViewAdapter_travellers(this, travellers);
        adp.notifyDataSetChanged();
        if (travellers != null) {
            // The adapter is attached only when the journey returned a list.
            reisendeListe.setAdapter(adp);
        }
    }

    @Override
    public void onClick(View view) {

        // An empty field is ignored, but a name made only of spaces passes this check.
        if (view == button_addperson && !text_addperson.getText().toString().equals("")) {
            final journey journey = new journey();
            traveller traveller = new traveller(journey.getJourneyId(), text_addperson.getText().toString());
            traveller.save();
            travellers.add(traveller);
            adp.notifyDataSetChanged();
            text_addperson.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        traveller traveller = travellers.get(position);
        Intent IntAct = new Intent(this, ReisenderActivity.class);
        // The id is passed as a primitive long under the travellerId key, which the detail screen
        // reads back with getLong.
        IntAct.putExtra("travellerId", traveller.getId().longValue());
        startActivity(IntAct);

    }

}
