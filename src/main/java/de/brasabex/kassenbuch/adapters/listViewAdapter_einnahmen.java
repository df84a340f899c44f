/*
 * Lists income entries, showing the description, amount and date of each. A row is inflated only
 * when no recycled view is passed, and the view holder saved as the tag lets later calls skip the
 * findViewById lookups. The item id is the list position, and every call reads directly from the
 * list given to the constructor; this class has no method to replace it.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.income;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_einnahmen extends BaseAdapter {
    private ArrayList<income> listData;
    private LayoutInflater layoutInflater;
    Context LVcontext;

    public listViewAdapter_einnahmen(Context context, ArrayList<income> incomeList) {
        LVcontext = context;
        listData = incomeList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listviewlayout_einnahmen, parent,false);
            holder = new ViewHolder();
            // The holder field for the description is bound to the view with id einnahme_name.
            holder.einnahme_beschreibung = convertView.findViewById(R.id.einnahme_name);
            holder.einnahme_betrag = convertView.findViewById(R.id.einnahme_betrag);
            holder.einnahme_datum = convertView.findViewById(R.id.einnahme_datum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        income thisIncome= listData.get(position);

        holder.einnahme_beschreibung.setText(thisIncome.getDiscription());
        // Two decimals in the default locale and no currency code, unlike the deposit and purchase
        // rows.
        holder.einnahme_betrag.setText(String.format(Locale.getDefault(), "%.2f", thisIncome.getAmount()));
        // The date is shown as the stored string, without further formatting.
        holder.einnahme_datum.setText(thisIncome.getDate());

        return convertView;
    }

    static class ViewHolder {
        TextView einnahme_beschreibung;
        TextView einnahme_betrag;
        TextView einnahme_datum;
    }

}
