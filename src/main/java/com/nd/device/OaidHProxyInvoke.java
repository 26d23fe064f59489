/*
 * Handles calls on a dynamic proxy that stands in for an OAID listener interface, turning them
 * into one InvokeCallback result plus an update to OaidHelper. A method named OnSupport (matched
 * case-insensitively) counts as the result: getOAID is called reflectively on its supplier
 * argument, and a non-empty value goes to the helper's preference and to onSuccess. Any other
 * method, an empty value, a null supplier or a throwable leads to onFailed. Both references are
 * cleared after the first invocation, so later calls update nothing unless the setters supply new
 * ones.
 */
package com.nd.device;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OaidHProxyInvoke implements InvocationHandler {

    private static final String TAG = "OaidHProxyInvoke";

    private OAIDProxyInvoke.InvokeCallback mCallback;
    private OaidHelper mHelper;

    public  OaidHProxyInvoke(OaidHelper helper, OAIDProxyInvoke.InvokeCallback callback){
        mHelper = helper;
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {

        // 出错时写入 sp 的值，仅在成功分支中为获取到的 oaid
        String savedOaid = "";
        try {
            Log.d(TAG, "method="+method.getName());

            if(!method.getName().equalsIgnoreCase("OnSupport")){

                if(mHelper !=null) {
                    mHelper.setOaidToSp("");
                    mHelper.setCancel(true);
                }
                if(mCallback != null) {
                    mCallback.onFailed("getOAID is not supported");
                }
            }else{

                // With two or more parameters the supplier comes from index 1, otherwise from
                // index 0; OnSupport(a, supplier) uses the second argument and OnSupport(supplier)
                // the first.
                Class<?> supplierClass = method.getParameterTypes().length > 1? method.getParameterTypes()[1] : method.getParameterTypes()[0];
                Object supplier = args.length > 1? args[1] : args[0];

                // getDeclaredMethod finds only methods declared on that exact type and throws
                // rather than returning null, which the catch below reports; the "unfound" branch
                // is therefore reached when the supplier argument is null.
                Method getOaidMethod = supplierClass.getDeclaredMethod("getOAID");
                if (getOaidMethod != null && supplier != null) {
                    getOaidMethod.setAccessible(true);
                    String oaid = (String) getOaidMethod.invoke(supplier);
                    Log.d(TAG, "get oaid:"+oaid);
                    if(!TextUtils.isEmpty(oaid)){
                        savedOaid = oaid;
                        if(mHelper !=null) {
                            mHelper.setOaidToSp(oaid);
                            mHelper.setCancel(true);
                        }
                        if(mCallback != null) {
                            mCallback.onSuccess(oaid);
                        }
                    }else{

                        if(mHelper !=null) {
                            mHelper.setOaidToSp("");
                            mHelper.setCancel(true);
                        }

                        if(mCallback != null) {
                            mCallback.onFailed("oaid is empty");
                        }
                    }
                } else {

                    if(mHelper !=null) {
                        mHelper.setOaidToSp("");
                        mHelper.setCancel(true);
                    }
                    if(mCallback != null) {
                        mCallback.onFailed("getOAID is unfound");
                    }
                }

            }

        } catch (Throwable err) {
            // savedOaid is non-empty only if the throw came after the OAID was read, in which case
            // that value is written again rather than cleared.
            Log.e(TAG, "get oaid err:"+err.getMessage());
            if(mHelper !=null) {
                mHelper.setOaidToSp(savedOaid);
                mHelper.setCancel(true);
            }
            if(mCallback != null) {
                mCallback.onFailed(err.getMessage());
            }

        }
        //处理完成后释放引用

        mCallback = null;
        mHelper = null;
        return null;
    }

    /**
     * Together with setOaidHelper, this supplies new references for a later invocation after
     * invoke has cleared them.
     */
    public void setInvokeCallback(OAIDProxyInvoke.InvokeCallback callback) {
        mCallback = callback;
    }

    public void setOaidHelper(OaidHelper helper) {
        mHelper = helper;
    }
}
