/*
 * Fills one editable row per traveller for splitting a purchase: the name, a share amount, a
 * portion count and a currency code. With a purchase id, each row is prefilled from that
 * traveller's debit for the purchase, and the currency is read from the purchase. With a null id,
 * the amount and portion are left as they are, and the currency comes from a journey constructed
 * without an id. getItem and getItemId return null and 0 for every position.
 */
package de.brasabex.kassenbuch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import de.brasabex.kassenbuch.R;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class listViewAdapter_specialDevision extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<traveller> listData;
    /**
     * May be null, which selects the branch that reads no debit and no purchase.
     */
    private Long purchaseId;

    public listViewAdapter_specialDevision(Context context, ArrayList<traveller> travellers, Long purchaseEntryId) {
        listData = travellers;
        purchaseId = purchaseEntryId;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated once; a recycled row is filled again for the traveller at position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listviewlayout_spezielleaufteilung, parent, false);
            holder = new ViewHolder();
            holder.reisender = convertView.findViewById(R.id.special_reisender);
            holder.anteil = convertView.findViewById(R.id.special_ek_edit_betrag);
            holder.text_currency = convertView.findViewById(R.id.special_currency);
            holder.portion = convertView.findViewById(R.id.special_portion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Back to the values that the layout gives a new row.
            holder.anteil.setText("0");
            holder.portion.setText("1");
        }

        traveller thisTraveller = listData.get(position);
        holder.reisender.setText(thisTraveller.getName());
        if (purchaseId != null) {
            if (thisTraveller.getPurchaseDebit(purchaseId) != null) {
                // Only a positive debit amount overwrites the fields; with zero or less they keep
                // the values from the reset above or from the layout. The shown share is amount
                // times rate: 12.50 at rate 2 gives 25.00, printed with the default locale's
                // decimal separator.
                if (thisTraveller.getPurchaseDebit(purchaseId).getAmount() > 0) {
                    holder.anteil.setText(new DecimalFormat("0.00").format(
                            thisTraveller.getPurchaseDebit(purchaseId).getAmount() * thisTraveller.getPurchaseDebit(purchaseId).getExrate()
                    ));
                    holder.portion.setText(String.valueOf(thisTraveller.getPurchaseDebit(purchaseId).getPortion()));
                }
            } else {
                // A traveller with no debit for this purchase gets portion 0, unlike the reset
                // value 1.
                holder.anteil.setText("0");
                holder.portion.setText("0");
            }

            // Loaded once per row just to read the purchase currency.
            purchase thisPurchase = new purchase(purchaseId);
            holder.text_currency.setText(thisPurchase.getCurrency());
        } else {
            holder.text_currency.setText(new journey().getLeadingCurrency());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView reisender;
        EditText anteil;
        EditText portion;
        TextView text_currency;
    }
}
