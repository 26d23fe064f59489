/*
 * Stand-in for AppsFlyer's conversion listener (com.appsflyer:af-android-sdk, an ad service served
 * only as an AAR): the members the AppsFlyer component implements.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
