/*
 * Builds one list row per category, showing its name, its amount with a currency code, and its
 * share as a percentage. Rows follow the view holder pattern: a row is inflated and its three text
 * views looked up once, the holder is stored as the view's tag, and recycled rows reuse it.
 * getItemId returns the position, so ids shift when the list changes.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.categorie;
import de.brasabex.kassenbuch.classes.journey;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_categories extends BaseAdapter {
    private ArrayList<categorie> listData;
    private LayoutInflater layoutInflater;
    Context LVcontext;

    public listViewAdapter_categories (Context context, ArrayList<categorie> dataList) {
        LVcontext = context;
        listData = dataList;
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

        // A null convertView means no row is ready for recycling; a non-null one must come from
        // this adapter, since its tag is cast to ViewHolder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listviewlayout_kategorientop, parent,false);
            holder = new ViewHolder();
            holder.kategorie_name = convertView.findViewById(R.id.kategorie_name);
            holder.kategorie_summe = convertView.findViewById(R.id.kategorie_summe);
            holder.kategorie_prozent = convertView.findViewById(R.id.kategorie_prozent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        categorie thisCategorie= listData.get(position);

        holder.kategorie_name.setText(thisCategorie.getName());
        // The currency code comes from a journey constructed without an id, not from the category
        // itself.
        holder.kategorie_summe.setText(String.format(Locale.getDefault(), "%.2f %s", thisCategorie.getAmount(), new journey().getLeadingCurrency()));
        // The stored share is a fraction: 0.254 times 100 gives "(25.40%)", where %% prints the
        // percent sign.
        holder.kategorie_prozent.setText(String.format(Locale.getDefault(), "(%.2f%%)", thisCategorie.getPercent()*100));

        return convertView;
    }

    static class ViewHolder {
        TextView kategorie_name;
        TextView kategorie_summe;
        TextView kategorie_prozent;
    }

}
