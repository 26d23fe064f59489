package com.nd.overseas.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.account.AccountInfo;
import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.request.act.AccountStatusAct;
import com.nd.overseas.request.act.BaseRequestAct;
import com.nd.overseas.request.act.BindPlatformListAct;
import com.nd.overseas.request.act.GetOAuthLoginUrlAct;
import com.nd.overseas.request.act.GetOAuthUrlAct;
import com.nd.overseas.request.act.GetPaymentChannelAct;
import com.nd.overseas.request.act.GetThirdPlatformListAct;
import com.nd.overseas.request.act.LoginByPasswordAct;
import com.nd.overseas.request.act.OrderStatusAct;
import com.nd.overseas.request.act.ThirdLoginAct;
import com.nd.overseas.request.act.ThirdPlatformBindAct;
import com.nd.overseas.request.entity.AccountStatus;
import com.nd.overseas.request.entity.BindTokenInfo;
import com.nd.overseas.request.entity.BindTokenResponse;
import com.nd.overseas.request.entity.LoginCredentials;
import com.nd.overseas.request.entity.PaymentPageInfo;
import com.nd.overseas.request.http.HttpResponse;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.serect.SecretCodec;

import java.util.HashMap;

/**
 * The account server calls of the screens. Calls without an act class of their own go through
 * Call with the action codes below, type 2.
 */
public class BindRequest {

    static final short ACT_LOGIN = 1;
    static final short ACT_REGISTER = 2;
    static final short ACT_GUEST_LOGIN = 3;
    static final short ACT_WEB_BIND_TOKEN = 109;
    static final short ACT_UNBIND_WEB_TOKEN = 110;
    static final short ACT_CREATE_ORDER = 10008;

    /** The server's code for a wrong account name or password. */
    public static final int CODE_WRONG_PASSWORD = -10;

    /**
     * Logs in with an account. isPasswordSalted says the password is the one saved with the
     * account on this device; if the server refuses it, it is no longer offered.
     */
    public static void login(final Context context, NdCallbackListener<Void> callback, final String account, final String password,
                             int platform, final boolean isPasswordSalted, boolean useLoginTimeout) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", account);
        params.put("Password", password);
        params.put("LoginType", String.valueOf(platform));
        new Call<Void>(context, ACT_LOGIN, params, useLoginTimeout, callback) {
            @Override
            Void read(HttpResponse response) {
                applyLogin(context, response, -1, 1, password);
                return null;
            }

            @Override
            protected void notifyResult(HttpResponse response, int code, Void data) {
                if (code == CODE_WRONG_PASSWORD && isPasswordSalted) {
                    AccountInfo saved = AccountStore.getAccount(context, account);
                    if (saved != null) {
                        saved.setPassword("");
                        AccountStore.saveAccount(context, saved);
                    }
                }
                super.notifyResult(response, code, data);
            }
        }.start();
    }

    /**
     * Registers an account and logs in with it; the game hears onRegister.
     */
    public static void register(final Context context, String userName, String password, NdCallbackListener<Void> callback) {
        final String salted = SecretCodec.encryptSalted(password);
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", userName);
        params.put("Password", salted);
        new Call<Void>(context, ACT_REGISTER, params, false, callback) {
            @Override
            Void read(HttpResponse response) {
                applyLogin(context, response, -1, 1, salted);
                if (SdkContext.getInstance().getSdkCallbackListener() != null) {
                    SdkContext.getInstance().getSdkCallbackListener().onRegister();
                }
                return null;
            }
        }.start();
    }

    /**
     * Logs in with this device's guest account, which the server makes on the first call, or
     * with a new one. The callback gets the guest's name, and its password when the account is
     * new.
     */
    public static void guestLogin(final Context context, boolean newGuest, boolean useLoginTimeout, NdCallbackListener<LoginCredentials> callback) {
        NdAppInfo appInfo = SdkContext.getInstance().getAppInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceId", SdkUtil.getDeviceId(context));
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getUniDeviceId())) {
            params.put("UniDeviceId", appInfo.getUniDeviceId());
        }
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getDeviceIdentifier())) {
            params.put("DeviceIdentifier", appInfo.getDeviceIdentifier());
        }
        if (newGuest) {
            params.put("NewGuest", "1");
        }
        new Call<LoginCredentials>(context, ACT_GUEST_LOGIN, params, useLoginTimeout, callback) {
            @Override
            LoginCredentials read(HttpResponse response) {
                String password = response.getString("Password");
                applyLogin(context, response, -1, 0, TextUtils.isEmpty(password) ? null : SecretCodec.encryptSalted(password));
                LoginCredentials credentials = new LoginCredentials();
                credentials.setUserName(response.getString("UserName"));
                credentials.setPassword(password);
                return credentials;
            }
        }.start();
    }

    /**
     * Logs in with a third platform's sign-in.
     */
    public static void thirdLogin(final Context context, final int platform, String oauthParams, NdCallbackListener<Void> callback) {
        new ThirdLoginAct(context, callback) {
            @Override
            protected boolean parseResponse(HttpResponse response) {
                applyLogin(context, response, platform, 2, null);
                notifyResult(response, 0, null);
                return true;
            }
        }.request(platform, oauthParams, true);
    }

    /**
     * An account name and password the server offers for a fast registration.
     */
    public static void getPreRegisterAccount(Context context, NdCallbackListener<LoginCredentials> callback) {
        new LoginByPasswordAct(context, callback).execute();
    }

    /**
     * Loads the login platforms the server offers into the config's thirdLoginList.
     */
    public static void queryPlatformList(Context context, NdCallbackListener<Void> callback) {
        new GetThirdPlatformListAct(context, callback).execute();
    }

    public static void requestThirdLoginTypes(Context context, NdCallbackListener<Void> callback) {
        queryPlatformList(context, callback);
    }

    public static void requestLoginPlatforms(Context context, NdCallbackListener<Void> callback) {
        queryPlatformList(context, callback);
    }

    /**
     * Loads the account's bound and unbound platforms into the logged-in user.
     */
    public static void loadBindPlatforms(Context context, NdCallbackListener<Void> callback, String userName) {
        new BindPlatformListAct(context, callback).request(userName);
    }

    public static void refreshAccountStatus(Context context, NdCallbackListener<Void> callback, String userName) {
        loadBindPlatforms(context, callback, userName);
    }

    /**
     * The account's password and e-mail status; kept as the SDK's bind info.
     */
    public static void queryAccountStatus(Context context, final NdCallbackListener<AccountStatus> callback) {
        new AccountStatusAct(context, new NdCallbackListener<AccountStatus>() {
            @Override
            public void callback(int code, AccountStatus status) {
                if (status != null) {
                    SdkContext.getInstance().setBindInfo(status);
                }
                callback.setResult(getResult());
                callback.callback(code, status);
            }
        }).start();
    }

    /**
     * Loads the account's e-mail into the logged-in user.
     */
    public static void queryEmail(Context context, final NdCallbackListener<Void> callback) {
        new AccountStatusAct(context, new NdCallbackListener<AccountStatus>() {
            @Override
            public void callback(int code, AccountStatus status) {
                NdUserInfo user = SdkContext.getInstance().getUserInfo();
                if (status != null && user != null) {
                    user.setEmail(status.getEmail());
                }
                callback.setResult(getResult());
                callback.callback(code, null);
            }
        }).start();
    }

    /**
     * A token for the web page that binds the platform signed in with to the account; eskey and
     * orderId name the bind activity. The reply holds the token (AccessToken), the query for the
     * page (ResultData) and the activity's receipt (ActivityReceipt).
     */
    public static void getWebBindToken(final Context context, int platform, String token, String eskey, String orderId,
                                       NdCallbackListener<BindTokenResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ThirdPlatformType", String.valueOf(platform));
        params.put("OAuthParams", token);
        params.put("ClientGuid", SdkUtil.getDeviceId(context));
        if (!TextUtils.isEmpty(eskey)) {
            params.put("EsKey", eskey);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("OrderId", orderId);
        }
        new Call<BindTokenResponse>(context, ACT_WEB_BIND_TOKEN, params, false, callback) {
            @Override
            BindTokenResponse read(HttpResponse response) {
                return new BindTokenResponse(response.getString("AccessToken"), response.getString("ResultData"), response.getString("ActivityReceipt"));
            }
        }.start();
    }

    /**
     * A token for the web page that unbinds the platform signed in with from the account.
     */
    public static void getUnbindWebToken(Context context, int platform, String token, String gameParam, NdCallbackListener<BindTokenResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ThirdPlatformType", String.valueOf(platform));
        params.put("OAuthParams", token);
        params.put("ClientGuid", SdkUtil.getDeviceId(context));
        params.put("GameParam", gameParam);
        new Call<BindTokenResponse>(context, ACT_UNBIND_WEB_TOKEN, params, false, callback) {
            @Override
            BindTokenResponse read(HttpResponse response) {
                return new BindTokenResponse(response.getString("AccessToken"), response.getString("ResultData"), null);
            }
        }.start();
    }

    public static void requestUnbindToken(Context context, int platform, String token, String gameParam, NdCallbackListener<BindTokenResponse> callback) {
        getUnbindWebToken(context, platform, token, gameParam, callback);
    }

    /**
     * The bind page for the game's ids (act 106).
     */
    public static void getBindToken(Context context, GameParam gameParam, int platform, String token, String guid, NdCallbackListener<BindTokenInfo> callback) {
        new GetOAuthUrlAct(context, callback).requestOAuthUrl(gameParam, guid, platform, token);
    }

    /**
     * The unbind page for the game's ids (act 107).
     */
    public static void getUnbindWebTokenByParam(Context context, GameParam gameParam, int platform, String token, String guid, NdCallbackListener<BindTokenInfo> callback) {
        new GetOAuthLoginUrlAct(context, callback).requestOAuthUrl(gameParam, guid, platform, token);
    }

    /**
     * Binds the platform signed in with to the account, for the activity named by extra.
     */
    public static void verifyThirdPlatform(Context context, NdCallbackListener<PlatformBindInfo> callback, int platform, String token, String extra) {
        new ThirdPlatformBindAct(context, callback).request(platform, token, extra);
    }

    public static void requestPaymentChannels(Context context, String productId, String currency, int multiProductStatus, NdCallbackListener<PaymentPageInfo> callback) {
        new GetPaymentChannelAct(context, productId, currency, multiProductStatus, callback).execute();
    }

    /**
     * The callback gets the order's status; 3 is paid.
     */
    public static void queryOrderStatus(Context context, String ndOrderSerial, NdCallbackListener<Integer> callback) {
        new OrderStatusAct(context, ndOrderSerial, callback).start();
    }

    /**
     * Creates the order on the server. The reply's NdOrderSerial becomes the pay info's nd order
     * serial, and the callback gets its ChargeData, the JSON the payment library pays with.
     */
    public static void createOrder(Context context, final NdPayInfo payInfo, String payChannel, String packageName, String customPayChannel,
                                   NdCallbackListener<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ProductId", payInfo.getProductId());
        params.put("ProductName", payInfo.getProductName());
        params.put("ProductList", payInfo.getProductList());
        params.put("Description", payInfo.getPayDescription());
        params.put("Currency", payInfo.getCurrency());
        params.put("Region", payInfo.getRegion());
        params.put("ServerId", payInfo.getServerId());
        params.put("RoleId", payInfo.getRoleId());
        params.put("CooOrderSerial", payInfo.getCooOrderSerial());
        params.put("CustomData", payInfo.getCustomData());
        params.put("NotifyUrl", payInfo.getNotifyUrl());
        params.put("Price", String.valueOf(payInfo.getProductPrice()));
        params.put("OriginalPrice", String.valueOf(payInfo.getProductOrginalPrice()));
        params.put("Amount", String.valueOf(payInfo.getProductAmount()));
        params.put("Count", String.valueOf(payInfo.getProductCount()));
        params.put("PayChannel", payChannel);
        params.put("PackageName", packageName);
        if (!TextUtils.isEmpty(customPayChannel)) {
            params.put("CustomPayChannel", customPayChannel);
        }
        new Call<String>(context, ACT_CREATE_ORDER, params, false, callback) {
            @Override
            String read(HttpResponse response) {
                payInfo.setNdOrderSerial(response.getString("NdOrderSerial"));
                return response.getString("ChargeData");
            }
        }.start();
    }

    /**
     * A login reply (Uin, SessionId, UserName, NickName, Email, IsGuest, and Token, which refreshes
     * the session) becomes the logged-in user, kept for a free login, and the account is saved on
     * this device; password null keeps the saved one.
     */
    static void applyLogin(Context context, HttpResponse response, int thirdPlatformType, int loginType, String password) {
        NdUserInfo user = new NdUserInfo();
        user.setUin(response.getString("Uin"));
        user.setSessionId(response.getString("SessionId"));
        user.setUserName(response.getString("UserName"));
        user.setNickName(response.getString("NickName"));
        user.setEmail(response.getString("Email"));
        user.setGuest(response.getInt("IsGuest", 0) == 1);
        user.setThirdPlatformType(thirdPlatformType);
        SdkContext.getInstance().setUserInfo(user);
        SdkContext.getInstance().saveLogin(response.getString("Token"));

        AccountInfo account = AccountStore.getAccount(context, user.getUserName());
        if (account == null) {
            account = new AccountInfo();
            account.setUserName(user.getUserName());
        }
        if (password != null) {
            account.setPassword(password);
        }
        account.setUin(user.getUin());
        account.setNickName(user.getNickName());
        account.setThirdPlatformType(thirdPlatformType);
        account.setLoginType(loginType);
        account.setLoginCount(account.getLoginCount() + 1);
        account.setLastLoginTime(System.currentTimeMillis());
        AccountStore.saveAccount(context, account);
    }

    /**
     * A call of type 2 whose successful reply read() turns into the listener's data.
     */
    abstract static class Call<T> extends BaseRequestAct<T> {

        private final short code;
        private final HashMap<String, String> params;
        private final boolean useLoginTimeout;

        Call(Context context, short code, HashMap<String, String> params, boolean useLoginTimeout, NdCallbackListener<T> callback) {
            super(context, callback);
            this.code = code;
            this.params = params;
            this.useLoginTimeout = useLoginTimeout;
        }

        abstract T read(HttpResponse response);

        @Override
        protected HashMap<String, String> buildParams() {
            return params;
        }

        @Override
        protected boolean parseResponse(HttpResponse response) {
            notifyResult(response, 0, read(response));
            return true;
        }

        @Override
        protected short getRequestCode() {
            return code;
        }

        @Override
        protected int getRequestType() {
            return 2;
        }

        @Override
        protected double getTimeout() {
            if (useLoginTimeout && SdkContext.getInstance().getGlobalSetting() != null) {
                return SdkContext.getInstance().getGlobalSetting().getLoginTimeOut();
            }
            return super.getTimeout();
        }
    }
}
