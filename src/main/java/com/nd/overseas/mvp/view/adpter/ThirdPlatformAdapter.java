/*
 * Lists sign-in platforms from LoginConfig entries and shows, for each one, whether the current
 * user has already linked an account on it. Linked rows show the stored nickname, an optional
 * unbind button and the logo. Unlinked rows show a bind button and either a configured gift image
 * or the logo. The linked accounts and the bind label are read once in the constructor, so later
 * changes to the user's accounts do not appear until a new adapter is built.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LanguageUtils;

import java.util.HashMap;
import java.util.List;

public class ThirdPlatformAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LoginConfig> items;
    /**
     * Maps each platform to its nickname, taken from the user info at construction. It is null
     * when no user info was available, and every row is then drawn as unlinked.
     */
    private HashMap<Platform, String> thirdAccounts;
    private String bindText;

    private boolean showUnbind;

    public ThirdPlatformAdapter(Context context, List<LoginConfig> items, boolean showUnbind) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.showUnbind = showUnbind;
        NdUserInfo userInfo = SdkContext.getInstance().getUserInfo();
        if (userInfo != null){
            thirdAccounts = userInfo.getThirdAccountList();
        }
        bindText = LanguageUtils.getString(context, Res.string.nd_uc_bind_now);
    }

    /**
     * Replaces the list and redraws it; the linked-account map is not reloaded.
     */
    public void setItems(List<LoginConfig> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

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
        ThirdPlatformHolder holder;
        if (view == null) {
            holder = new ThirdPlatformHolder();
            row = inflater.inflate(Res.layout.nd_item_third_platform, viewGroup, false);
            holder.icon = row.findViewById(Res.id.nd_iv_third_platform_icon);
            holder.name = row.findViewById(Res.id.nd_tv_third_platform_name);
            holder.nick = row.findViewById(Res.id.nd_tv_third_platform_nick);
            holder.bindButton = row.findViewById(Res.id.nd_tv_bind_platform);
            holder.unbindButton = row.findViewById(Res.id.nd_tv_un_bind);
            holder.logo = row.findViewById(Res.id.nd_iv_logo);
            holder.gift = row.findViewById(Res.id.nd_iv_gift);
            row.setTag(holder);
        } else {
            row = view;
            holder = (ThirdPlatformHolder) view.getTag();
        }
        LoginConfig item = items.get(position);
        holder.name.setText(item.getName());
        int iconRes = item.getIconRes();
        // Ids of 0 or less leave the icon as it was.
        if (iconRes > 0) {
            holder.icon.setImageResource(iconRes);
        }

        // A platform counts as linked only when its key is present in the map, and the value
        // stored under that key is shown as the nickname. Every view's visibility is set on both
        // branches, so recycled rows do not keep the other state.
        if (thirdAccounts != null && thirdAccounts.containsKey(item.getPlatform())) {
            holder.nick.setText(thirdAccounts.get(item.getPlatform()));
            holder.nick.setVisibility(View.VISIBLE);
            holder.bindButton.setVisibility(View.GONE);
            if (showUnbind){
                holder.unbindButton.setVisibility(View.VISIBLE);
            }else {
                holder.unbindButton.setVisibility(View.GONE);
            }
            holder.logo.setVisibility(View.VISIBLE);
            holder.gift.setVisibility(View.GONE);
        } else {
            holder.nick.setVisibility(View.GONE);
            holder.bindButton.setVisibility(View.VISIBLE);
            holder.bindButton.setText(bindText);
            holder.unbindButton.setVisibility(View.GONE);
            //礼包
            if (SdkContext.getInstance().getConfig().getBindPlatformGiftRes() != 0) {
                holder.logo.setVisibility(View.GONE);
                holder.gift.setVisibility(View.VISIBLE);
                holder.gift.setImageResource(SdkContext.getInstance().getConfig().getBindPlatformGiftRes());
            } else {
                holder.logo.setVisibility(View.VISIBLE);
                holder.gift.setVisibility(View.GONE);
            }
        }
        return row;
    }

    private class ThirdPlatformHolder {
        ImageView icon;
        TextView name;
        TextView nick;
        TextView bindButton;
        TextView unbindButton;
        //显示LOGO
        ImageView logo;
        //显示礼包
        ImageView gift;
    }

}
