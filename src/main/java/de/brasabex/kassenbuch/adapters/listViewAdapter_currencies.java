/*
 * Lists currencies with name, description and exchange rate, recycling rows through a view holder
 * kept in the tag. updateResults swaps in a new list and tells the attached list view to rebuild,
 * after which getCount and getView read from the new list. getItem returns null and getItemId
 * returns 0 for every position, so a click handler gets neither the currency nor a distinct id
 * from the adapter.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.currency;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_currencies extends BaseAdapter{
    private ArrayList<currency> listData;
    private LayoutInflater layoutInflater;

    public listViewAdapter_currencies(Context context, ArrayList<currency> currencyList) {
        listData = currencyList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listviewlayout_waehrungen, parent, false);
            holder = new ViewHolder();
            holder.currencyName = convertView.findViewById(R.id.listCurrencyName);
            holder.currencyDiscription = convertView.findViewById(R.id.listCurrencyDiscription);
            holder.currencyExrate = convertView.findViewById(R.id.listCurrencyExrate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        currency thisCurrency = listData.get(position);
        holder.currencyName.setText(thisCurrency.getName());
        holder.currencyDiscription.setText(thisCurrency.getDiscription());
        // Five decimals in the default locale: a rate of 1.0856 shows as 1.08560, or 1,08560 under
        // a German locale.
        holder.currencyExrate.setText(String.format(Locale.getDefault(), "%.5f", thisCurrency.getExrate()));

        return convertView;
    }

    /**
     * The list is stored by reference, not copied, so later edits to it also appear after the next
     * redraw.
     */
    public void updateResults(ArrayList<currency> curencyList) {
        listData = curencyList;

        //Triggers the list update
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView currencyName;
        TextView currencyDiscription;
        TextView currencyExrate;
    }
}
