/*
 * Shows one row per LoginConfig with its name and icon, recycling rows through a holder kept in
 * the view tag; the list is fixed once the adapter is constructed.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

public class ThirdLoginAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LoginConfig> items;

    public ThirdLoginAdapter(Context context, List<LoginConfig> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null when no list was given, but getCount is then 0, so no row asks for an item.
     */
    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row;
        ThirdLoginHolder holder;
        if (view == null) {
            holder = new ThirdLoginHolder();
            // The icon and name views are looked up once per inflated row; recycled rows get them
            // back from the holder.
            row = inflater.inflate(Res.layout.nd_item_third_login, viewGroup, false);
            holder.icon = row.findViewById(Res.id.nd_iv_third_login_icon);
            holder.name = row.findViewById(Res.id.nd_tv_third_login_name);
            row.setTag(holder);
        } else {
            row = view;
            holder = (ThirdLoginHolder) view.getTag();
        }
        LoginConfig item = items.get(position);
        holder.name.setText(item.getName());
        int iconRes = item.getIconRes();
        // An id of 0 or less means no icon, and the image view is then left untouched, whatever it
        // showed before.
        if (iconRes > 0)
            holder.icon.setImageResource(iconRes);
        return row;
    }

    private class ThirdLoginHolder {
        ImageView icon;
        TextView name;
    }

}
