/*
 * Supplies rows for a drop-down list of CountryItem entries, each row a single TextView showing
 * the item's name. Rows are recycled through a holder kept in the view tag. The row at the stored
 * selected position is drawn in the selection text color, except position 0, which always uses the
 * normal color.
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

public class HighlightSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CountryItem> items;
    /**
     * Index drawn in the selection color; the default 0 means no row is highlighted, since getView
     * never highlights position 0.
     */
    private int selectedPosition = 0;

    public HighlightSpinnerAdapter(Context context, List<CountryItem> items) {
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
        HighlightSpinnerHolder holder;
        if (view == null) {
            holder = new HighlightSpinnerHolder();
            row = inflater.inflate(ThemeRes.layout.nd_payment_spinner_item_new, viewGroup, false);
            // The inflated layout's root is itself the TextView, so this cast holds only while
            // that layout keeps a TextView as its root.
            holder.label = (TextView) row;
            row.setTag(holder);
        } else {
            row = view;
            holder = (HighlightSpinnerHolder) view.getTag();
        }
        CountryItem item = items.get(position);
        holder.label.setText(item.getName());
        if ((position > 0) && (position == this.selectedPosition)) {
            holder.label.setTextColor(row.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_select_text));
        } else {
            holder.label.setTextColor(row.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_text));
        }
        return row;
    }

    /**
     * Only stores the index; the new color shows when getView next binds the rows, since no
     * notifyDataSetChanged call is made here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class HighlightSpinnerHolder {
        TextView label;
    }
}
