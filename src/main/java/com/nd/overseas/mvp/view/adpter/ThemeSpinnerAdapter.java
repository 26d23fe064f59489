/*
 * Supplies themed rows for a drop-down list of CountryItem names, each a single TextView recycled
 * through a holder kept in the view tag. Unlike the two other spinner adapters in this package,
 * this one highlights the selected row even at position 0. Changing the selection redraws the list
 * at once.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class ThemeSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CountryItem> items;
    /**
     * Starts at 0, so the first row is highlighted until another index is set.
     */
    private int selectedPosition = 0;

    public ThemeSpinnerAdapter(Context context, List<CountryItem> items) {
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
        ThemeSpinnerHolder holder;
        if (view == null) {
            holder = new ThemeSpinnerHolder();
            row = inflater.inflate(ThemeRes.layout.nd_payment_spinner_item_new, viewGroup, false);
            holder.label = (TextView) row;
            row.setTag(holder);
        } else {
            row = view;
            holder = (ThemeSpinnerHolder) view.getTag();
        }
        CountryItem item = items.get(position);
        holder.label.setText(item.getName());
        if (position == this.selectedPosition) {
            holder.label.setTextColor(row.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_select_text));
            // Selected rows take a drawable background and the others a color resource. Both
            // branches set the text color and the background, so recycled rows carry no stale
            // styling.
            holder.label.setBackgroundResource(ThemeRes.drawable.cop_nd_payment_spinner_list_item_bg);
        } else {
            holder.label.setTextColor(row.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_text));
            holder.label.setBackgroundResource(ThemeRes.color.cop_nd_payment_spinner_list_bg);
        }
        return row;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Refreshes the bound rows so the new highlight appears without the caller notifying the
        // adapter.
        notifyDataSetChanged();
    }

    private class ThemeSpinnerHolder {
        TextView label;
    }
}
