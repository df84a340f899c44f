/*
 * Shows purchases as payment rows, using the same layout as deposits but with a shopping icon.
 * Each row gives the amount in the leading currency of the purchase's own journey. When the
 * purchase currency differs from the leading currency of a journey built without an id, the amount
 * in the purchase currency is shown too. The date follows, with a direct payment note when that
 * flag is set. updateResults replaces the list and triggers a redraw, and rows are recycled
 * through a view holder kept in the tag.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_purchases extends BaseAdapter {
    private ArrayList<purchase> listData;
    private LayoutInflater layoutInflater;
    Context LVcontext;

    public listViewAdapter_purchases(Context context, ArrayList<purchase> dataList) {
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listviewlayout_zahlungen, parent,false);
            holder = new ViewHolder();
            holder.artImage = convertView.findViewById(R.id.artImage);
            holder.dateName = convertView.findViewById(R.id.dateName);
            holder.text_beschreibung = convertView.findViewById(R.id.text_beschreibung);
            holder.textBetrag = convertView.findViewById(R.id.text_betrag);
            holder.foreignAmount = convertView.findViewById(R.id.text_foreignAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        purchase thisPurchase = listData.get(position);
        holder.text_beschreibung.setText(String.format("%s", thisPurchase.getDiscription()));

        String inForeignCurreny = "";
        // This comparison uses a journey constructed without an id, while the base amount below
        // uses the journey loaded from the purchase's journey id. For 20.00 at rate 1.5 in USD the
        // text is " (30.00 USD)", with a leading space.
        if (!(thisPurchase.getCurrency().equals(new journey().getLeadingCurrency()))) {
            inForeignCurreny = String.format(Locale.getDefault(), " (%.2f %s)", (thisPurchase.getAmount() * thisPurchase.getExrate()), thisPurchase.getCurrency());
        }

        journey pJourney = new journey(thisPurchase.getJourneyId());
        holder.textBetrag.setText(String.format(Locale.getDefault(), "%.2f %s", thisPurchase.getAmount(), pJourney.getLeadingCurrency()));
        // Set on every call, to an empty string when the currencies match, so a recycled row loses
        // the foreign text it showed before.
        holder.foreignAmount.setText(String.format("%s", inForeignCurreny));
        String direkt = "";
        if (thisPurchase.isDirectPayment() ) {
            // The label is read from the string resources through the stored context and appended
            // to the date in parentheses.
            direkt = String.format(" (%s)", LVcontext.getString(R.string.Direktzahlung));
        }
        holder.dateName.setText(String.format("%s%s", thisPurchase.getDate(), direkt));
        holder.artImage.setImageResource(R.drawable.shopping_small);

        return convertView;
    }

    static class ViewHolder {
        TextView textBetrag;
        TextView text_beschreibung;
        TextView foreignAmount;
        TextView dateName;
        ImageView artImage;
    }

    public void updateResults(ArrayList<purchase> thisPurchases) {
        listData = thisPurchases;

        //Triggers the list update
        notifyDataSetChanged();
    }
}
