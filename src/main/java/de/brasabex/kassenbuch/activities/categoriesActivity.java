/*
 * Lists the current journey's categories, adds new ones and deletes one after a long press and a
 * confirmation. Two lists are kept in step: the categorie objects and their names, which back the
 * ArrayAdapter, so one list position indexes both. Both lists are filled once in onCreate. Each
 * add or delete changes them at the same position and then notifies the adapter, so the display is
 * not reloaded from storage.
 */
package de.brasabex.kassenbuch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.categorie;
import de.brasabex.kassenbuch.classes.journey;

import java.util.ArrayList;
import java.util.List;

public class categoriesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    private ImageButton button_addkategorie;
    private EditText edit_kategorie;
    private ListView liste_kategorien;

    /**
     * Names shown by the adapter; the entry at position i is the name of categories.get(i).
     */
    private List<String> categoriesStringList;
    private ArrayList<categorie> categories;
    private ArrayAdapter<String> arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kategorien);


        button_addkategorie = findViewById(R.id.button_addkategorie);
        button_addkategorie.setOnClickListener(this);

        edit_kategorie = findViewById(R.id.edit_addkategorie);

        liste_kategorien = findViewById(R.id.list_kategorien);
        liste_kategorien.setOnItemLongClickListener(this);

        categoriesStringList = new ArrayList<>();
        final journey journey = new journey();
        categories = journey.getCategories();

        for (int i = 0; i < categories.size(); i++) {
            categoriesStringList.add(categories.get(i).getName());
        }

        arrayAdapter = new ArrayAdapter<>(this, R.layout.simplelist2_layout, categoriesStringList);
        liste_kategorien.setAdapter(arrayAdapter);
    }

    @Override
    public void onClick(View view) {

        // An empty field does nothing. When save returns false, nothing is added and a toast
        // reports it.
        if (view == button_addkategorie && edit_kategorie.getText() != null && !edit_kategorie.getText().toString().equals("")) {
            categorie newCat = new categorie();
            // The typed name is passed to save instead of being set beforehand, and getName is
            // read afterwards for the displayed list.
            if (newCat.save(edit_kategorie.getText().toString())) {
                // keep both lists index-aligned for long-click lookups
                categories.add(newCat);
                categoriesStringList.add(newCat.getName());
                arrayAdapter.notifyDataSetChanged();
                edit_kategorie.setText("");
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.Kategorievorhanden), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == liste_kategorien) {
            final categorie categorie = categories.get(i);
            DialogDeleteKategorie(categorie, i, this);
        }
        // Returning true consumes the long press, so it is not also handled as a plain click.
        return true;
    }

    /**
     * The position is captured when the dialog opens and used after confirmation to remove the
     * same entry from both lists. The lists change only if delete returns true.
     */
    public void DialogDeleteKategorie(final categorie categorie, final int position, Context context) {
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(context);
        dialogAlert.setMessage(getString(R.string.Sollkategorie) + " '" + categorie.getName() + "' " + getString(R.string.geloschtwerden));
        // Not cancelable, so the dialog closes only through yes or no. The no button has no
        // listener and just dismisses it.
        dialogAlert.setCancelable(false);
        dialogAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (categorie.delete()) {
                    categories.remove(position);
                    categoriesStringList.remove(position);
                    arrayAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getString(R.string.kategoriegeloscht), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogAlert.setNegativeButton(getString(R.string.no), null);
        dialogAlert.show();

    }
}
