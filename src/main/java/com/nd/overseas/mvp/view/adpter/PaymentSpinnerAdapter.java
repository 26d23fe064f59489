/*
 * Supplies rows for a drop-down list of CountryItem names, each row a single TextView from a
 * non-themed layout, recycled through a holder kept in the view tag. The row at the selected
 * position gets white text on a light green background. Position 0 and every other row get the
 * normal text and background colors.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.overseas.r.Res;

import java.util.List;

public class PaymentSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CountryItem> items;
    /**
     * The default 0 highlights nothing, because position 0 is always drawn with the normal colors.
     */
    private int selectedPosition = 0;

    public PaymentSpinnerAdapter(Context context, List<CountryItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CountryItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row;
        SpinnerHolder holder;
        if (view == null) {
            holder = new SpinnerHolder();
            row = inflater.inflate(Res.layout.nd_payment_spinner_item, viewGroup, false);
            holder.label = (TextView) row;
            row.setTag(holder);
        } else {
            row = view;
            holder = (SpinnerHolder) view.getTag();
        }
        CountryItem item = items.get(position);
        holder.label.setText(item.getName());
        // Text color and background are set on every branch, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (position > 0) {
            if (position == this.selectedPosition) {
                holder.label.setTextColor(row.getResources().getColor(android.R.color.white));
                holder.label.setBackgroundColor(row.getResources().getColor(android.R.color.holo_green_light));
            } else {
                holder.label.setTextColor(row.getResources().getColor(Res.color.nd_payment_spinner_text));
                holder.label.setBackgroundColor(row.getResources().getColor(Res.color.nd_payment_spinner_text_bg));
            }
        } else {
            holder.label.setTextColor(row.getResources().getColor(Res.color.nd_payment_spinner_text));
            holder.label.setBackgroundColor(row.getResources().getColor(Res.color.nd_payment_spinner_text_bg));
        }
        return row;
    }

    /**
     * Only stores the index; rows change color when getView next runs, as no notifyDataSetChanged
     * call is made here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class SpinnerHolder {
        TextView label;
    }
}
