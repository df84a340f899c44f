/*
 * Lists travellers with their deposit sum, debit sum and balance, each followed by a leading
 * currency code. That code comes from the journey given to the three-argument constructor. When
 * none was given, it comes from a journey constructed without an id on each getView call. Inactive
 * travellers get a localized suffix after the name, and the debit and balance texts are colored by
 * sign. Rows are recycled through a view holder stored as the tag.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.traveller;

import java.util.ArrayList;
import java.util.Locale;

public class listViewAdapter_travellers extends BaseAdapter {
    private ArrayList<traveller> listData;
    private LayoutInflater layoutInflater;
    Context LVcontext;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private journey listJourney;


    public listViewAdapter_travellers(Context context, ArrayList<traveller> travellerList) {
        LVcontext = context;
        listData = travellerList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * For the travellers of a given journey, which need not be the active one: their rows carry
     * its leading currency.
     */
    public listViewAdapter_travellers(Context context, ArrayList<traveller> travellerList, journey listJourney) {
        // Runs the two-argument constructor first, so the context, list and inflater are set
        // before the journey.
        this(context, travellerList);
        this.listJourney = listJourney;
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
            convertView = layoutInflater.inflate(R.layout.listviewlayout_reisende, parent,false);
            holder = new ViewHolder();
            holder.reisender = convertView.findViewById(R.id.reisenderName);
            holder.depositSum = convertView.findViewById(R.id.reisenderCashing);
            holder.debitsSum = convertView.findViewById(R.id.reisenderCashing2);
            holder.balance = convertView.findViewById(R.id.reisenderCashing3);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        traveller thisTraveller = listData.get(position);
        String traveller_name;
        // An inactive traveller keeps the name, with the localized inactive label appended after a
        // space.
        if (thisTraveller.isActive()) {
            traveller_name = thisTraveller.getName();
        } else {
            traveller_name = thisTraveller.getName() + " " + LVcontext.getString(R.string.inactive);
        }
        holder.reisender.setText(traveller_name);
        journey travellerJourney = listJourney != null ? listJourney : new journey();
        holder.depositSum.setText(String.format(Locale.getDefault(), "%.2f %s", thisTraveller.getDepositSum(), travellerJourney.getLeadingCurrency()));
        // A minus sign is printed before the debit sum, so 40 shows as -40.00 EUR.
        holder.debitsSum.setText(String.format(Locale.getDefault(), "-%.2f %s", thisTraveller.getDebitsSum(), travellerJourney.getLeadingCurrency()));
        // Both branches set a color, because a recycled row keeps the color of the traveller it
        // showed before; debits above zero are red, zero or less green.
        if (thisTraveller.getDebitsSum() > 0) {
            holder.debitsSum.setTextColor(Color.RED);
        } else {
            holder.debitsSum.setTextColor(Color.parseColor("#009900"));
        }

        // The balance is deposits minus debits: 100 deposited and 40 debited gives 60.00 in green,
        // while 30 and 40 gives -10.00 in red; exactly zero counts as green.
        double differenzBetrag = (thisTraveller.getDepositSum() - thisTraveller.getDebitsSum());
        holder.balance.setText(String.format(Locale.getDefault(), "%.2f %s", differenzBetrag, travellerJourney.getLeadingCurrency()));

        if ((differenzBetrag) < 0) {
            holder.balance.setTextColor(Color.RED);
        } else {
            holder.balance.setTextColor(Color.parseColor("#009900"));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView reisender;
        TextView depositSum;
        TextView debitsSum;
        TextView balance;
    }
}
