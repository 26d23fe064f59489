/*
 * Stand-in for TongDun's FMCallback (vendor device-fingerprint SDK, not served): it receives the
 * device token.
 */
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String tokenId);
}
