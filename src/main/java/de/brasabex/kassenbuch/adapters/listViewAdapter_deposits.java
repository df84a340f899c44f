/*
 * Shows deposits as payment rows with a wallet icon, a description, and the date with the
 * traveller's name. Each row also gives the amount in the journey's leading currency and, when the
 * exchange rate is not 1, the foreign amount. Each getView builds a journey and a traveller from
 * the deposit's ids to read the currency code and the name, so that work repeats every time a row
 * is drawn. Rows are recycled through a view holder kept in the view's tag.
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
import de.brasabex.kassenbuch.classes.deposit;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_deposits extends BaseAdapter {
    private ArrayList<deposit> listData;
    private LayoutInflater layoutInflater;

    public listViewAdapter_deposits(Context aContext, ArrayList<deposit> myList) {
        listData = myList;
        layoutInflater = LayoutInflater.from(aContext);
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
            holder.text_foreignAmount = convertView.findViewById(R.id.text_foreignAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        deposit thisDeposit = listData.get(position);
        holder.text_beschreibung.setText(String.format("%s", thisDeposit.getDiscription()));

        // Built per row from the deposit's own journey id, so the currency shown is that journey's
        // leading currency.
        journey dJourney = new journey(thisDeposit.getJourneyId());
        traveller thisTraveller = new traveller(thisDeposit.getTravellerId());

        holder.textBetrag.setText(String.format(Locale.getDefault(), "%.2f %s", thisDeposit.getAmount(), dJourney.getLeadingCurrency()));
        holder.dateName.setText(String.format("%s (%s)", thisDeposit.getDate(), thisTraveller.getName()));
        // The foreign amount is amount times rate: 50.00 at rate 1.1 shows as (55.00 USD) beside
        // the base amount.
        if (thisDeposit.getExrate() != 1) {
            holder.text_foreignAmount.setText(
                    String.format(Locale.getDefault(), "(%.2f %s)", (thisDeposit.getAmount() * thisDeposit.getExrate()), thisDeposit.getCurrency())
            );
        } else {
            // Cleared explicitly, since a recycled row would otherwise keep the foreign text of
            // the deposit it showed before.
            holder.text_foreignAmount.setText("");
        }

        holder.artImage.setImageResource(R.drawable.wallet_small);

        return convertView;
    }

    static class ViewHolder {
        TextView textBetrag;
        TextView text_beschreibung;
        TextView dateName;
        TextView text_foreignAmount;
        ImageView artImage;
    }
}
