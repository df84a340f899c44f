/*
 * Supplies the rows of a currency spinner. getView draws the closed spinner and getDropDownView
 * draws each open row, and both hand off to getCustomView. That method inflates the layout
 * resource id given to the constructor and fills its code and description text views from the
 * currency at that position. The same list object backs both the superclass count and the row
 * lookups here.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.currency;

import java.util.ArrayList;

public class arrayAdapter_spinnerCurrencies extends ArrayAdapter<currency> {
    private ArrayList<currency> listData;
    private int viewResource;
    private LayoutInflater layoutInflater;

    public arrayAdapter_spinnerCurrencies(Context context, int txtViewResourceId, ArrayList<currency> thisList) {
        super(context, txtViewResourceId, thisList);
        viewResource = txtViewResourceId;
        listData = thisList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    /**
     * Inflates a new view on every call rather than reusing one, so any layout passed in must hold
     * both text ids or setText fails on a null view.
     */
    public View getCustomView(int position, ViewGroup parent) {
        View convertView = layoutInflater.inflate(viewResource, parent, false);

        TextView currencyCode = convertView.findViewById(R.id.text_CurrencyCode);
        TextView currencyName = convertView.findViewById(R.id.text_CurrencyDiscription);

        currencyCode.setText(listData.get(position).getName());
        currencyName.setText(listData.get(position).getDiscription());

        return convertView;
    }
}
