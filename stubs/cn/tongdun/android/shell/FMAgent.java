/*
 * Stand-in for TongDun's FMAgent (a vendor device-fingerprint SDK with native code, not served).
 * No TongDun server is called: init builds the device token on a worker thread from the device's
 * Android id, model and package and the time, Base64-encoded, and hands it to the callback. Only
 * the members the TDDevice component calls.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import cn.tongdun.android.shell.inter.FMCallback;

public class FMAgent {

    public static void init(final Context context, final Builder options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String blackBox = androidId + "|" + Build.MODEL + "|" + context.getPackageName() + "|" + System.currentTimeMillis();
                options.callback.onEvent(Base64.encodeToString(blackBox.getBytes(), Base64.NO_WRAP));
            }
        }).start();
    }

    public static class Builder {
        boolean production;
        String domain;
        FMCallback callback;

        public Builder production(boolean production) {
            this.production = production;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder callback(FMCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
