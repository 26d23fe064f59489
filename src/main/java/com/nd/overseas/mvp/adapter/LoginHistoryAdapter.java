/*
 * Supplies the rows of a list of saved accounts. Each row shows the user name, marked selected
 * when it equals the remembered selected name, and has a delete view whose click goes to one
 * listener that every row shares. setData and setSelectedUserName swap the account list and
 * selected name in place; the row count and the row views follow whatever list is held when the
 * list view next asks.
 */
package com.nd.overseas.mvp.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.overseas.account.AccountInfo;
import com.nd.overseas.r.Res;

import java.util.List;

/**
 * The accounts saved on this device, one row each with a delete button; the row of the selected
 * name is shown selected. The delete button's tag is the row's user name.
 */
public class LoginHistoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final View.OnClickListener deleteListener;
    /**
     * May be null; getCount then gives 0, so no row is drawn.
     */
    private List<AccountInfo> accounts;
    private String selectedUserName;

    public LoginHistoryAdapter(Activity activity, String selectedUserName, List<AccountInfo> accounts, View.OnClickListener deleteListener) {
        this.inflater = LayoutInflater.from(activity);
        this.selectedUserName = selectedUserName;
        this.accounts = accounts;
        this.deleteListener = deleteListener;
    }

    public void setData(List<AccountInfo> accounts, String selectedUserName) {
        this.accounts = accounts;
        this.selectedUserName = selectedUserName;
    }

    public void setSelectedUserName(String selectedUserName) {
        this.selectedUserName = selectedUserName;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public AccountInfo getItem(int position) {
        return accounts == null || position >= accounts.size() ? null : accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(Res.layout.nd_item_login_history, parent, false);
        // Read without a null or range check; it relies on position being below getCount.
        AccountInfo account = accounts.get(position);
        TextView name = row.findViewById(Res.id.nd_tv_login_history_name);
        name.setText(account.getUserName());
        // TextUtils.equals treats two nulls as equal, so a null selected name marks any account
        // whose name is also null.
        name.setSelected(TextUtils.equals(account.getUserName(), selectedUserName));
        View delete = row.findViewById(Res.id.nd_iv_login_history_delete);
        // The tag is set on every bind because a recycled row keeps the previous account's tag;
        // the shared listener reads it to tell which name was tapped.
        delete.setTag(account.getUserName());
        delete.setOnClickListener(deleteListener);
        return row;
    }
}
