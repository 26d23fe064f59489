package com.nd.device;

/**
 * Listener of the L variant (com.bun.supplier.IIdentifierListener). Its OnSupport call has the
 * same shape as the H variant's, so the H handler does the work.
 */
public class OaidLProxyInvoke extends OaidHProxyInvoke {
    public OaidLProxyInvoke(OaidHelper helper, OAIDProxyInvoke.InvokeCallback callback) {
        super(helper, callback);
    }
}
