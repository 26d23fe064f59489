/*
 * Shows a half-screen checkout dialog where the user picks a country and then a pay method, and
 * starts payment through a PaymentPresenter. The channel list given to the constructor is parsed
 * twice: once to build a deduplicated, name-sorted country list, and again on each country pick to
 * gather that country's pay methods across all channels into one JSONArray for the PaymentAdapter.
 * A tap on a pay method comes back through doPay, which records the channel and payway code, asks
 * the presenter to confirm, and logs an analytics event. Cancelling closes the dialog and reports
 * a Cancel state to the PayCallBack.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.presenter.ipresenter.PaymentPresenterContract;
import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.view.adpter.PaymentAdapter;
import com.nd.overseas.mvp.view.adpter.ThemeSpinnerAdapter;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.EmailInputFilter;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHalfScreenDialog extends BaseDialog implements PaymentView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Event IDs sent through AnalyticsHelper when a pay method is tapped and when the dialog is
     * first shown.
     */
    private static final String ACTION_CLICK = "ndsdk_payment_channel_click";
    private static final String ACTION_SHOW = "ndsdk_payment_show";
    private ThemeSpinnerAdapter countryAdapter;
    private ImageView mCountryArrow;
    private View mCountryLayout;
    private ListView mCountryList;
    private EditText mEtPaymentEmail;
    private ImageView mIvAppIcon;
    private LinearLayout mLayoutPaymentEmail;
    private View mLayoutPaymentMore;
    private AbsListView mLvPaymentList;
    private PaymentPresenterContract mPresenter;
    private TextView mSelectCountryTv;
    private TextView mTvAmount;
    private TextView mTvAppName;
    private View mTvPaymentCancel;
    private TextView mTvProductTitle;
    private NdPayInfo mPayInfo;
    private String mChannel = "";
    private String mCountryCode = "";
    private String mPaywayCode = "";
    private String mEmail = "";
    private PaymentAdapter mPayItemAdapter = null;
    private PayCallBack listener;
    private List<PaymentChannel> mPaymentList;
    /**
     * Swaps the email field's background between an empty and a filled style after every edit; the
     * other two callbacks do nothing.
     */
    private TextWatcher mPaymentEmailWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable.toString())) {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg);
            } else {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg_s);
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    };

    /**
     * Keeps the channel list, order details and callback for onCreate; the dialog can be dismissed
     * with back or an outside tap.
     */
    public PaymentHalfScreenDialog(Activity activity, List<PaymentChannel> paymentlist, NdPayInfo payInfo, PayCallBack callback) {
        super(activity);
        mPaymentList = paymentlist;
        mPayInfo = payInfo;
        listener = callback;
        setCancelable(true);
    }

    protected boolean isDisplayInCutOut() {
        return true;
    }

    /**
     * The order matters: views must be found before listeners are bound, and initData must create
     * the pay adapter before bindAllCountryList, because selecting the first country calls
     * showPaymentList on that adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_payment_new);
        initView();
        bindEvent();
        initData();
        uploadShowEvent();
    }

    /**
     * With a null or empty list the "more" layout stays hidden, as set in initView, and no country
     * is selected.
     */
    private void bindAllCountryList(final List<PaymentChannel> paymentlist) {
        if (paymentlist != null && paymentlist.size() != 0) {
            mLayoutPaymentMore.setVisibility(View.VISIBLE);
            final List<CountryItem> countryList = new ArrayList();
            List<String> countryCodeList = new ArrayList();
            PaymentChannel firstChannel = paymentlist.get(0);

            // Reads each channel's countryConfig JSON and collects its "country" entries, keeping
            // only the first entry for each code, so the name from the earliest channel wins.
            for (int i = 0; i < paymentlist.size(); i++) {
                PaymentChannel paymentChannel = paymentlist.get(i);

                if (!TextUtils.isEmpty(paymentChannel.getCountryConfig())) {
                    try {
                        JSONObject jsonObject = new JSONObject(paymentChannel.getCountryConfig());
                        JSONArray jsonArray = jsonObject.getJSONArray("country");

                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject countryJsonObject = jsonArray.getJSONObject(j);
                                CountryItem item = new CountryItem();
                                item.setCode(countryJsonObject.getString("code"));
                                item.setName(countryJsonObject.getString("name"));

                                if (!countryCodeList.contains(item.getCode())) {
                                    countryList.add(item);
                                    countryCodeList.add(item.getCode());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sorts by name with plain String.compareTo, so ordering is case-sensitive, and a null
            // item or name sorts as an empty string, ahead of the others.
            Collections.sort(countryList, new Comparator<CountryItem>() {
                public int compare(CountryItem lhs, CountryItem rhs) {
                    String compareString1 = lhs != null && lhs.getName() != null ? lhs.getName() : "";
                    String compareString2 = rhs != null && rhs.getName() != null ? rhs.getName() : "";
                    return compareString1.compareTo(compareString2);
                }
            });
            countryAdapter = new ThemeSpinnerAdapter(getContext(), countryList);
            mCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectCountry(position, countryList, paymentlist);
                    hideCountryListView();
                }
            });
            mCountryList.setAdapter(countryAdapter);
            // Picks the first country after sorting, which fills the pay method list straight
            // away.
            if (!countryList.isEmpty()) {
                selectCountry(0, countryList, paymentlist);
            }
        }

    }

    /**
     * The label comes from countryItems, but the code comes from the adapter's item; both lists
     * hold the same order here. If the adapter returns null, mCountryCode keeps its old value.
     */
    private void selectCountry(int index, List<CountryItem> countryItems, List<PaymentChannel> paymentChannels) {
        CountryItem item = null;
        mSelectCountryTv.setText(countryItems.get(index).getName());
        countryAdapter.setSelectedPosition(index);
        item = countryAdapter.getItem(index);

        if (item != null) {
            mCountryCode = item.getCode();
        }

        // Gather the pay methods offered for the selected country, tagged with their channel code
        JSONArray paymentList = new JSONArray();
        PaymentChannel paymentChannel = null;

        for (int i = 0; i < paymentChannels.size(); i++) {
            paymentChannel = paymentChannels.get(i);

            // The config is parsed again for each channel, so the PayChannelCode added below goes
            // only onto fresh objects and never builds up across country changes.
            if (!TextUtils.isEmpty(paymentChannel.getCountryConfig())) {
                try {
                    JSONObject jsonObject = new JSONObject(paymentChannel.getCountryConfig());
                    JSONArray jsonArray = jsonObject.getJSONArray("country");

                    if (jsonArray != null) {
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject countryJsonObject = jsonArray.getJSONObject(m);

                            // Within one channel only the first entry whose code matches is used,
                            // because of the break below; other channels are still scanned. If no
                            // channel lists the country, an empty array is shown.
                            if (mCountryCode.equals(countryJsonObject.getString("code"))) {
                                String channel = paymentChannel.getChannelCode();
                                JSONArray paywayArray = countryJsonObject.getJSONArray("paymenthod");

                                if (paywayArray != null && paywayArray.length() > 0) {
                                    for (int j = 0; j < paywayArray.length(); j++) {
                                        JSONObject paywayJsonObject = paywayArray.getJSONObject(j);
                                        // Tags each method with its owning channel so that a
                                        // method picked from the merged list can be traced back to
                                        // its channel when doPay is called.
                                        paywayJsonObject.put("PayChannelCode", channel);
                                        paymentList.put(paywayJsonObject);
                                    }
                                }

                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        showPaymentList(paymentList);
    }

    private void bindEvent() {
        mTvPaymentCancel.setOnClickListener(this);
        mEtPaymentEmail.addTextChangedListener(mPaymentEmailWatcher);
        mSelectCountryTv.setOnClickListener(this);
        mCountryLayout.setOnClickListener(this);
        // The root content view is clickable as well, so that a tap outside the country list
        // closes it.
        findViewById(Res.id.nd_content).setOnClickListener(this);
    }

    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == Res.id.nd_tv_payment_cancel) {
            cancelPay();
        } else if (viewId == Res.id.nd_select_country_tv) {
            changeCountryListVisibility();
        } else if (viewId == Res.id.nd_content) {
            hideCountryListView();
        } else if (viewId == Res.id.nd_country_layout) {
            hideCountryListView();
        }
    }

    /**
     * The dialog is closed before the callback runs; the callback gets no result object, a zero
     * code and a localized cancel message.
     */
    private void cancelPay() {
        closeDialog();

        if (listener != null) {
            listener.onComplete(null, PayState.Cancel, 0,
                    LanguageUtils.getString(this.getContext(), Res.string.nd_error_cancel));
        }
    }

    /**
     * Toggles the dropdown and keeps the arrow icon in step: up when open, down when closed.
     */
    private void changeCountryListVisibility() {
        if (mCountryLayout != null) {
            if (mCountryLayout.getVisibility() == View.VISIBLE) {
                mCountryLayout.setVisibility(View.GONE);

                if (mCountryArrow != null) {
                    mCountryArrow.setImageResource(ThemeRes.drawable.cop_nd_payment_spinner_arrow);
                }
            } else {
                mCountryLayout.setVisibility(View.VISIBLE);

                if (mCountryArrow != null) {
                    mCountryArrow.setImageResource(ThemeRes.drawable.cop_nd_payment_spinner_arrow_up);
                }
            }
        }
    }

    /**
     * Does nothing if the list is already hidden, so tapping the backdrop or the list area is
     * harmless.
     */
    private void hideCountryListView() {
        if (mCountryLayout != null && mCountryLayout.getVisibility() == View.VISIBLE) {
            mCountryLayout.setVisibility(View.GONE);

            if (mCountryArrow != null) {
                mCountryArrow.setImageResource(ThemeRes.drawable.cop_nd_payment_spinner_arrow);
            }
        }
    }

    /**
     * Builds the presenter with this view, the order and the callback, then fills the header. For
     * example, currency "USD" with an amount of 398 cents is shown as "USD$3.98".
     */
    private void initData() {
        mPresenter = new PaymentPresenter(this, mPayInfo, listener);
        mIvAppIcon.setImageDrawable(getAppIcon());
        mTvAppName.setText(getAppName());
        mTvProductTitle.setText(mPayInfo.getProductName());
        mTvAmount.setText(mPayInfo.getCurrency() + "$" + getOrderAmount());
        // The adapter's pay callback forwards into this dialog's doPay; the third argument is left
        // as null.
        mPayItemAdapter = new PaymentAdapter(this.getActivityContext(), new PaymentAdapter.PaymentCallback() {
            public void doPay(String channel, String paywayCode) {
                PaymentHalfScreenDialog.this.doPay(channel, paywayCode);
            }
        }, null);

        mLvPaymentList.setAdapter(mPayItemAdapter);
        bindAllCountryList(mPaymentList);
    }

    private void initView() {
        mTvPaymentCancel = findViewById(Res.id.nd_tv_payment_cancel);
        mIvAppIcon = findViewById(Res.id.nd_iv_payment_appicon);
        mTvProductTitle = findViewById(Res.id.nd_tv_payment_product_title);
        mTvAppName = findViewById(Res.id.nd_tv_payment_app_name);
        mTvAmount = findViewById(Res.id.nd_tv_payment_amount);
        mLayoutPaymentMore = findViewById(Res.id.nd_layout_payment_more);
        mLayoutPaymentMore.setVisibility(View.GONE);
        mLayoutPaymentEmail = findViewById(Res.id.nd_layout_payment_email);
        mLayoutPaymentEmail.setVisibility(View.GONE);
        mEtPaymentEmail = findViewById(Res.id.nd_et_payment_email);
        // Limits what can be typed into the email field; the email row itself starts hidden.
        mEtPaymentEmail.setFilters(new InputFilter[]{new EmailInputFilter()});
        mLvPaymentList = findViewById(Res.id.nd_lv_payment_list);
        mCountryLayout = findViewById(Res.id.nd_country_layout);
        mCountryList = findViewById(Res.id.nd_lv_country_list);
        mSelectCountryTv = findViewById(Res.id.nd_select_country_tv);
        mCountryArrow = findViewById(Res.id.nd_select_country_arrow);
    }

    /**
     * A positive productAmount is used as-is; otherwise the price is multiplied by the count. The
     * total is in cents, so price 199 and count 2 give 398, which becomes 3.98.
     */
    private double getOrderAmount() {
        long productAmount = mPayInfo.getProductAmount() > 0 ? mPayInfo.getProductAmount() : mPayInfo.getProductPrice() * mPayInfo.getProductCount();
        return productAmount / 100.0D;
    }

    /**
     * Returns null if the package lookup fails, which leaves the icon view empty.
     */
    private Drawable getAppIcon() {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.loadIcon(getContext().getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Falls back to an empty name if the package lookup fails.
     */
    private String getAppName() {
        String appName = "";

        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                appName = info.loadLabel(getContext().getPackageManager()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * Replaces the adapter's whole payment list and redraws it; selectCountry calls this on every
     * country change.
     */
    public void showPaymentList(JSONArray paymentList) {
        mPayItemAdapter.setPayments(paymentList);
        mPayItemAdapter.notifyDataSetChanged();
    }

    /**
     * Part of PaymentView: these two methods have empty bodies here, because the list is built
     * from the country choice instead.
     */
    public void bindPaymentList(List<PaymentChannel> channels) {
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Both fields are set before confirmPay, so getCurrentPayment and getPaywayCode already return
     * the new values while the presenter runs. The analytics event is sent after that call.
     */
    public void doPay(String channel, String paywayCode) {
        mChannel = channel;
        mPaywayCode = paywayCode;
        mPresenter.confirmPay();
        uploadChannelClickEvent();
    }

    /**
     * Linear search of the constructor's list that returns the first channel whose code equals the
     * given one; it returns null for an empty code, a null list or no match.
     */
    private PaymentChannel getPayChannelItem(String channel) {
        PaymentChannel payChannelItem = null;

        if (mPaymentList != null) {
            for (PaymentChannel paymentChannel : mPaymentList) {
                if (!TextUtils.isEmpty(channel) && channel.equals(paymentChannel.getChannelCode())) {
                    payChannelItem = paymentChannel;
                    break;
                }
            }
        }

        return payChannelItem;
    }

    public String getCurrentPayment() {
        return mChannel;
    }

    public String getPaywayCode() {
        return mPaywayCode;
    }

    /**
     * Reads the field's current text each time rather than using the mEmail field.
     */
    public String getEmail() {
        return mEtPaymentEmail.getText().toString();
    }

    /**
     * Returns the code of the last selected country, or an empty string if none was selected.
     */
    public String getCountyCode() {
        return mCountryCode;
    }

    /**
     * Sends the chosen payway and channel as a JSON string; any exception while building or
     * sending it is ignored.
     */
    private void uploadChannelClickEvent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("paywayCode", mPaywayCode);
            jsonObject.put("payChannel", mChannel);
            AnalyticsHelper.customEvent(this.getActivityContext(), ACTION_CLICK, "点击支付渠道", jsonObject.toString(), "支付");
        } catch (Exception e) {
        }
    }

    /**
     * Sent once from onCreate, with an empty detail payload.
     */
    private void uploadShowEvent() {
        AnalyticsHelper.customEvent(this.getActivityContext(), ACTION_SHOW, "显示收银台", "", "支付");
    }
}
