package com.zalnero.copra.features;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

/**
 * Hands AppsFlyer's conversion data to the AppsFlyer feature.
 */
class ConversionListener implements AppsFlyerConversionListener {

    private final AppsFlyer feature;

    ConversionListener(AppsFlyer feature) {
        this.feature = feature;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        feature.setInstallConversionData(conversionData);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.w("cocos2d-x copra AppsFlyer", "install conversion failure: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        feature.setOpenConversionData(conversionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.w("cocos2d-x copra AppsFlyer", "attribution failure: " + errorMessage);
    }
}
