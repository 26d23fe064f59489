/*
 * Shows a payment picker for one order. It fills in the app icon, app name, product title and
 * price, then builds one radio button for each payment channel. For some channels it also adds
 * country and payment-method spinners or an email field. onCreate must run in this order: layout,
 * view lookup, listeners, then data. Building the channel list checks the first button, which
 * fires onCheckedChanged, and that handler needs the views and the presenter. The handlers store
 * the chosen channel, country code and payway code in fields, which the PaymentView getters
 * expose.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nd.overseas.mvp.presenter.PaymentPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.PaymentPresenterContract;
import com.nd.overseas.mvp.view.adpter.CountryItem;
import com.nd.overseas.mvp.view.adpter.PaymentSpinnerAdapter;
import com.nd.overseas.mvp.view.iview.PaymentView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.constant.PayChannelConstant;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.EmailInputFilter;
import com.nd.overseas.util.LanguageUtils;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the PaymentView handed to PaymentPresenter and as its own listener, so every click
 * lands in onClick and every radio change in onCheckedChanged.
 */
public class PaymentDialog extends BaseDialog implements PaymentView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Passed to the presenter and also used directly by cancelPay; when it is null, cancelling
     * only closes the dialog.
     */
    private PayCallBack listener;

    private Button mBtnBuy;// 支付按钮
    private RadioGroup mRdGroupPayment;// 支付方式列表
    private TextView mTvPaymentCancel;// 取消支付
    private ImageView mIvAppIcon;
    private TextView mTvProductTitle;
    private TextView mTvAppName;
    private TextView mTvAmount;
    private LinearLayout mLayoutPaymentMore;// 条件支付
    private EditText mEtPaymentEmail;// adyen 支付时需要输入邮箱地址
    private LinearLayout mLayoutPaymentEmail;// adyen 支付时显示邮箱输入控件

    private PaymentPresenterContract mPresenter;

    /**
     * Holds the tag of the checked radio button, which is the channel string; it stays empty until
     * a button is checked.
     */
    private String mChannel = "";
    private NdPayInfo mPayInfo;// 支付数据
    private List<PaymentChannel> mPaymentList;// 支付渠道列表
    /**
     * Holds the code of the row picked in the country spinner; the placeholder row sets it to an
     * empty string.
     */
    private String mCountryCode = "";
    /**
     * Holds the code of the row picked in the payment-method spinner, empty for its placeholder
     * row.
     */
    private String mPaywayCode = "";
    private String mEmail = "";

    public PaymentDialog(Activity context, List<PaymentChannel> paymentList, NdPayInfo payInfo,
                         PayCallBack payCallBack) {
        super(context);
        this.mPaymentList = paymentList;
        this.mPayInfo = payInfo;
        this.listener = payCallBack;

        setCancelable(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because the view lookups there search this
        // content.
        setContentView(Res.layout.nd_dialog_payment);

        initView();

        // Listeners are bound before initData, so checking the first channel inside
        // bindPaymentList reaches onCheckedChanged and sets mChannel and the price text.
        bindEvent();

        initData();
    }

    /***************************************
     *
     * private functions
     *
     **************************************/
    private void initView() {
        mBtnBuy = findViewById(Res.id.nd_btn_payment_buy);
        mRdGroupPayment = findViewById(Res.id.nd_rdgroup_payment);
        mTvPaymentCancel = findViewById(Res.id.nd_tv_payment_cancel);
        mIvAppIcon = findViewById(Res.id.nd_iv_payment_appicon);
        mTvProductTitle = findViewById(Res.id.nd_tv_payment_product_title);
        mTvAppName = findViewById(Res.id.nd_tv_payment_app_name);
        mTvAmount = findViewById(Res.id.nd_tv_payment_amount);

        mLayoutPaymentMore = findViewById(Res.id.nd_layout_payment_more);
        // Both optional areas start hidden; onCheckedChanged shows them only for channels that
        // need them.
        mLayoutPaymentMore.setVisibility(View.GONE);

        mLayoutPaymentEmail = findViewById(Res.id.nd_layout_payment_email);
        mLayoutPaymentEmail.setVisibility(View.GONE);
        mEtPaymentEmail = findViewById(Res.id.nd_et_payment_email);
        // Every edit of the email field passes through EmailInputFilter before it reaches the
        // text.
        mEtPaymentEmail.setFilters(new InputFilter[]{new EmailInputFilter()});
    }

    private void bindEvent() {
        mBtnBuy.setOnClickListener(this);
        mRdGroupPayment.setOnCheckedChangeListener(this);
        mTvPaymentCancel.setOnClickListener(this);
        mEtPaymentEmail.addTextChangedListener(mPaymentEmailWatcher);
    }

    private void initData() {
        // The presenter is created before bindPaymentList, because that call triggers the first
        // selection.
        mPresenter = new PaymentPresenter(this, mPayInfo, listener);

        mIvAppIcon.setImageDrawable(getAppIcon());
        mTvAppName.setText(getAppName());
        mTvProductTitle.setText(mPayInfo.getProductName());
        // Shows the currency, a "$" sign and the amount, e.g. "USD$5.97"; onCheckedChanged
        // rewrites this text on each selection.
        mTvAmount.setText(mPayInfo.getCurrency() + "$" + getOrderAmount());

        bindPaymentList(mPaymentList);
    }

    /**
     * 应用名称
     */
    private String getAppName() {
        String applicationName = "";
        try {
            // Looks up this app's own package; on any failure the error is logged and an empty
            // name is returned, so the header still shows.
            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                applicationName = applicationInfo.loadLabel(packageManager).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 应用图标
     */
    private Drawable getAppIcon() {
        // Same lookup as getAppName; on failure it returns null and the icon view stays empty.
        try {
            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                return applicationInfo.loadIcon(packageManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据价格来源, 获取支付金额
     */
    private double getOrderAmount() {
        // Prefers the explicit product amount and falls back to unit price times count when that
        // is zero or less. Values are in cents: price 199 and count 3 give 597, returned as 5.97.
        int amount = mPayInfo.getProductAmount() > 0 ? mPayInfo.getProductAmount() :
                (mPayInfo.getProductPrice() * mPayInfo.getProductCount());
        return amount / 100d;
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        // Closes the dialog first, then reports the Cancel state with no order, code 0 and a
        // localized message.
        closeDialog();

        if (listener != null) {
            listener.onComplete(null, PayState.Cancel, 0, LanguageUtils.getString(getContext(), Res.string.nd_error_cancel));
        }
    }

    /**
     * 绑定渠道商
     */
    public void bindPaymentList(List<PaymentChannel> paymentList) {
        // A null or empty list leaves the group without buttons, so nothing gets checked and
        // mChannel stays empty.
        if (paymentList != null && paymentList.size() > 0) {
            boolean isChecked = false;
            for (PaymentChannel item : paymentList) {
                // Inflates one button per channel without a parent; its tag keeps the channel
                // string that onCheckedChanged reads back.
                RadioButton rbtn = (RadioButton) LayoutInflater.from(getContext())
                        .inflate(Res.layout.nd_payment_rbtn, null);
                if (rbtn != null) {
                    rbtn.setTag(item.getChannel());
                    int iconResId = getPaymentIconResId(item.getChannel());
                    // Channels with a known drawable show only the icon, on the right side of the
                    // button; all others fall back to the channel's display name as text.
                    if (iconResId > 0) {// 优先渠道商图标
                        Drawable d = ContextCompat.getDrawable(getContext(), iconResId);
                        if (d != null) {
                            // Bounds are needed because setCompoundDrawables, unlike the
                            // WithIntrinsicBounds variant, does not size the drawable itself.
                            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                        }
                        rbtn.setCompoundDrawables(null, null, d, null);
                    } else {
                        rbtn.setText(item.getName());
                    }

                    mRdGroupPayment.addView(rbtn);

                    // Adds a 20 by 1 spacer view after each button.
                    View v = new View(getContext());
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.width = 20;
                    lp.height = 1;
                    v.setLayoutParams(lp);
                    mRdGroupPayment.addView(v);

                    // Only the first button is checked. Doing this after addView lets the group
                    // see the change and call onCheckedChanged, so the first channel is selected
                    // when the dialog opens.
                    if (!isChecked) {
                        rbtn.setChecked(true);
                        isChecked = true;
                    }
                }
            }
        }
    }

    /**
     * 获取渠道商图标
     */
    private int getPaymentIconResId(String channel) {
        // Maps a channel string to its drawable. Unknown channels return 0, which bindPaymentList
        // treats as having no icon; two spellings share the same icon.
        int icon = 0;
        switch (channel) {
            case "adyen_web":
                icon = Res.drawable.nd_payment_adyen;
                break;
            case "mycard":
                icon = Res.drawable.nd_payment_mycard;
                break;
            case "paypal_web":
                icon = Res.drawable.nd_payment_paypal;
                break;
            case "skrill":
                icon = Res.drawable.nd_payment_skrill;
                break;
            case "razer_gold":
            case "razergold":
                icon = Res.drawable.nd_payment_razer;
                break;
            case "paysafecard":
                icon = Res.drawable.nd_payment_paysafecard;
                break;
            case "codapay":
                icon = Res.drawable.nd_payment_coda;
                break;
            case "payermax_creditcard":
                icon = Res.drawable.nd_payermax_creditcard;
                break;
            case "payermax_etisalate":
                icon = Res.drawable.nd_payermax_etisalatecash;
                break;
            case "payermax_sbp":
                icon = Res.drawable.nd_payermax_sbp;
                break;
            case "payermax_netbank":
                icon = Res.drawable.nd_payermax_netbank;
                break;
            case "pagsmile_yoomoney":
                icon = Res.drawable.nd_pagsmile_yoomoney;
                break;
        }
        return icon;
    }

    /***************************************
     *
     * OnClick
     *
     **************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id.nd_btn_payment_buy) {
            // Buying hands the whole order to the presenter, which reads the selection through the
            // getters below.
            mPresenter.confirmPay();
        } else if (id == Res.id.nd_tv_payment_cancel) {
            cancelPay();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == Res.id.nd_rdgroup_payment) {
            RadioButton rbtn = mRdGroupPayment.findViewById(checkedId);
            // The tag set in bindPaymentList gives back the channel string of the checked button.
            mChannel = (String) rbtn.getTag();
            Log.d("pay", "checked channel=" + mChannel);
            // This can be null when no list entry carries this channel string.
            PaymentChannel channelItem = getPayChannelItem(mChannel);
            // Channels listed in MoreOption get the spinners; every other channel clears and hides
            // the extra area, so spinners from an earlier choice never stay on screen.
            if (PayChannelConstant.MoreOption.contains(mChannel)) {
                if (channelItem != null) {
                    // 绑定隐藏 Select Country, Select paymentway
                    bindPaymentMore(channelItem);
                }
            } else {
                mLayoutPaymentMore.removeAllViews();
                mLayoutPaymentMore.setVisibility(View.GONE);
            }

            // Only this one channel shows the email field; switching away hides the field but
            // keeps the text already typed.
            if ("adyen_web".equals(mChannel)) {
                mLayoutPaymentEmail.setVisibility(View.VISIBLE);
            } else {
                mLayoutPaymentEmail.setVisibility(View.GONE);
            }

            if (mPayInfo != null) {
                String currency = mPayInfo.getCurrency();
                // The default text comes from getOrderAmount through String.valueOf, which gives
                // "5.97" for 597 cents and "5.0" for 500 cents.
                String amountText = String.valueOf(getOrderAmount());
                // For this channel, the first entry of "currencyAmount" in the extra JSON replaces
                // the currency and amount. For example,
                // {"currencyAmount":[{"currency":"TWD","amount":"150"}]} shows "TWD$150". A parse
                // error is logged and the default text stays.
                if ("mycard".equals(mChannel) && channelItem != null && !TextUtils.isEmpty(channelItem.getExtra())) {
                    try {
                        JSONObject itemJson = new JSONObject(channelItem.getExtra());
                        JSONArray currencyList = itemJson.optJSONArray("currencyAmount");
                        if (currencyList != null && currencyList.length() > 0) {
                            currency = currencyList.getJSONObject(0).getString("currency");
                            amountText = currencyList.getJSONObject(0).getString("amount");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mTvAmount.setText(currency + "$" + amountText);
            }
        }
    }

    /**
     * 绑定隐藏 Select Country, Select paymentway 所需的选择框
     */
    private void bindPaymentMore(final PaymentChannel channelItem) {
        // Clears old spinners on every call, so switching between two MoreOption channels rebuilds
        // the area from the new channel's data.
        mLayoutPaymentMore.removeAllViews();
        mLayoutPaymentMore.setVisibility(View.VISIBLE);

        if (channelItem == null) {
            return;
        }

        // Both spinners use the same layout; if inflation gives null, the area stays visible but
        // empty.
        final Spinner spCountryList = (Spinner) LayoutInflater.from(getContext())
                .inflate(Res.layout.nd_payment_spinner, null);
        final Spinner spPayList = (Spinner) LayoutInflater.from(getContext())
                .inflate(Res.layout.nd_payment_spinner, null);

        if (spCountryList == null || spPayList == null) {
            return;
        }

        mLayoutPaymentMore.addView(spCountryList);

        View v = new View(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(30, 1);
        v.setLayoutParams(lp);
        mLayoutPaymentMore.addView(v);

        mLayoutPaymentMore.addView(spPayList);

        // Row 0 is a placeholder with an empty code, so selecting it resets mCountryCode.
        List<CountryItem> countryList = new ArrayList<>();
        CountryItem defaultCountry = new CountryItem();
        defaultCountry.setCode("");
        defaultCountry.setName(LanguageUtils.getString(getContext(), Res.string.nd_payment_select_country));
        countryList.add(defaultCountry);
        // Expects extra shaped like {"country":[{"code":..,"name":..,"paymenthod":[..]}]}. A
        // missing key or a bad entry throws; the error is logged and the countries added before it
        // stay in the list.
        if (!TextUtils.isEmpty(channelItem.getExtra())) {

            try {
                JSONObject itemJson = new JSONObject(channelItem.getExtra());
                JSONArray countryArray = itemJson.getJSONArray("country");
                if (countryArray != null) {
                    for (int i = 0; i < countryArray.length(); i++) {
                        JSONObject item = countryArray.getJSONObject(i);
                        CountryItem country = new CountryItem();
                        country.setCode(item.getString("code"));
                        country.setName(item.getString("name"));
                        countryList.add(country);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final PaymentSpinnerAdapter countryAdapter = new PaymentSpinnerAdapter(getContext(), countryList);

        spCountryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is styled as a hint with the arrow-up background; any real country gets
                // the normal text colour and the arrow-down background.
                countryAdapter.setSelectedPosition(position);
                int backgroundRes = (position > 0) ? Res.drawable.nd_payment_spinner_arrow_down : Res.drawable.nd_payment_spinner_arrow_up;
                spCountryList.setBackgroundResource(backgroundRes);
                int color = position > 0 ? Res.color.nd_payment_spinner_text : Res.color.nd_payment_spinner_text_hint;
                ((TextView) view).setTextColor(getContext().getResources().getColor(color));
                ((TextView) view).setPadding(0, 0, 0, 0);

                CountryItem item = countryAdapter.getItem(position);
                if (item != null) {
                    mCountryCode = item.getCode();
                }

                // Rebuilt on every country selection: a placeholder plus the methods from the
                // "paymenthod" array of the country whose code equals the chosen one. The
                // placeholder's empty code matches only an entry whose code is also empty.
                List<CountryItem> payList = new ArrayList<>();
                CountryItem defaultPayItem = new CountryItem();
                defaultPayItem.setCode("");
                defaultPayItem.setName(LanguageUtils.getString(getContext(), Res.string.nd_payment_select_payment_way));
                payList.add(defaultPayItem);
                if (item != null && !TextUtils.isEmpty(channelItem.getExtra())) {
                    try {
                        JSONObject itemJson = new JSONObject(channelItem.getExtra());
                        JSONArray countryArray = itemJson.getJSONArray("country");
                        if (countryArray != null) {
                            for (int i = 0; i < countryArray.length(); i++) {
                                JSONObject countryJson = countryArray.getJSONObject(i);
                                if (item.getCode().equals(countryJson.getString("code"))) {
                                    JSONArray payArray = countryJson.getJSONArray("paymenthod");
                                    if (payArray != null) {
                                        for (int j = 0; j < payArray.length(); j++) {
                                            JSONObject payJson = payArray.getJSONObject(j);
                                            CountryItem payway = new CountryItem();
                                            payway.setCode(payJson.getString("code"));
                                            payway.setName(payJson.getString("name"));
                                            payList.add(payway);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter for every country means the method spinner starts again at row 0,
                // so a method from the previous country is not kept.
                final PaymentSpinnerAdapter payAdapter = new PaymentSpinnerAdapter(getContext(), payList);
                spPayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Uses the same styling rule as the country spinner; the chosen code goes
                        // to mPaywayCode, which is empty for the placeholder row.
                        payAdapter.setSelectedPosition(position);
                        int backgroundRes = (position > 0) ? Res.drawable.nd_payment_spinner_arrow_down : Res.drawable.nd_payment_spinner_arrow_up;
                        spPayList.setBackgroundResource(backgroundRes);
                        int color = position > 0 ? Res.color.nd_payment_spinner_text : Res.color.nd_payment_spinner_text_hint;
                        ((TextView) view).setTextColor(getContext().getResources().getColor(color));
                        ((TextView) view).setPadding(0, 0, 0, 0);

                        CountryItem item = payAdapter.getItem(position);
                        if (item != null) {
                            mPaywayCode = item.getCode();
                        }
                    }
                });
                spPayList.setAdapter(payAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The adapter is set after the listener, so the first selection of row 0 passes through
        // the handler and builds the method list.
        spCountryList.setAdapter(countryAdapter);
    }

    /**
     * 获取当前选中的支付信息
     */
    private PaymentChannel getPayChannelItem(String channel) {
        // Returns the first entry whose channel is equal; it returns null for an empty channel, a
        // null list or no match.
        PaymentChannel channelItem = null;
        if (mPaymentList != null) {
            for (PaymentChannel item : mPaymentList) {
                if (!TextUtils.isEmpty(channel) && channel.equals(item.getChannel())) {
                    channelItem = item;
                    break;
                }
            }
        }
        return channelItem;
    }

    /***************************************
     *
     * get
     *
     **************************************/
    @Override
    public String getCurrentPayment() {
        // These getters return whatever the selection handlers last stored.
        return mChannel;
    }

    @Override
    public String getCountyCode() {
        return mCountryCode;
    }

    @Override
    public String getPaywayCode() {
        return mPaywayCode;
    }

    @Override
    public String getEmail() {
        // Reads the field's text at call time, so the value is current even while the field is
        // hidden.
        return mEtPaymentEmail.getText().toString();
    }

    /***************************************
     *
     * TextWatcher
     *
     **************************************/
    private TextWatcher mPaymentEmailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Swaps the background on every edit: one style for an empty field, another once it
            // has text.
            if (TextUtils.isEmpty(s.toString())) {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg);
            } else {
                mEtPaymentEmail.setBackgroundResource(Res.drawable.nd_payment_input_bg_s);
            }
        }
    };
}
