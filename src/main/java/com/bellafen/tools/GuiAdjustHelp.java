/*
 * Wraps the Adjust attribution SDK for the game. Initialisation reads the app token from manifest
 * meta-data, starts Adjust in production mode, and registers lifecycle callbacks so every
 * activity's resume and pause is reported. When attribution changes, it is turned into a JSON
 * string, cached in a static field, and passed to the Cocos2d-x GL thread through a global
 * callback under a fixed key. The other static helpers forward event tracking and id lookups to
 * Adjust, and return empty strings where the SDK gives null.
 */
package com.bellafen.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.bellafen.gaming.actshang8huiee;
import com.bellafen.gaming.pbkklevnApplication;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class GuiAdjustHelp {
    private static final String AJ_DEV_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    private static final String TAG          = "GuiAdjustHelp";

    /**
     * Cached attribution JSON shared by the listener and getAdjustAttribution; until attribution
     * arrives it holds the literal text "null", not a null reference.
     */
    private static String gui_ajdata         = "null";

    /**
     * Key passed with the JSON to the global callback, so the receiving side can tell which value
     * arrived.
     */
    private static final String gui_attribution = "g_AjAttributionInfo";

    /**
     * Reads a string from the application's manifest meta-data. It returns "" when the package
     * lookup fails and null when the key is absent, since Bundle.getString gives null for missing
     * keys.
     */
    public static String getMetaData(String keyWord) {
        Context appContext = pbkklevnApplication.getAppContext();
        String result = "";
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getString(keyWord);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void init(Context context) {
        String appToken = getMetaData("android.adjustId");

        // The token comes from manifest meta-data "android.adjustId", and the environment is fixed
        // to production.
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
        config.setLogLevel(LogLevel.VERBOSE);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(TAG, "get AdjustAttribution : " + attribution.toString());
                gui_ajdata = getAttributionString(attribution);
                // The listener runs on an SDK thread, so the callback into the game engine is
                // queued onto the Cocos2d-x GL thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "gui_ajdata: " + gui_ajdata);
                        actshang8huiee.jugaad_lubGlobalcb(gui_attribution,gui_ajdata);
                    }
                });
            }
        });

        Adjust.onCreate(config);
        ((Application) context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Reports resume and pause for every activity so Adjust can track sessions; the other
     * lifecycle events are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * Builds a flat JSON object in which null text fields become "", so every string key is
     * present. costAmount is added only when it is zero or more. Any exception gives "" instead of
     * partial JSON.
     */
    public static String getAttributionString(AdjustAttribution attribution) {
        try {
            JSONObject json = new JSONObject();

            json.putOpt("trackerToken", getNoNullString(attribution.trackerToken));
            json.putOpt("trackerName", getNoNullString(attribution.trackerName));
            json.putOpt("network", getNoNullString(attribution.network));
            json.putOpt("campaign", getNoNullString(attribution.campaign));
            json.putOpt("adgroup", getNoNullString(attribution.adgroup));
            json.putOpt("creative", getNoNullString(attribution.creative));
            json.putOpt("clickLabel", getNoNullString(attribution.clickLabel));
            json.putOpt("adid", getNoNullString(attribution.adid));
            json.putOpt("costType",getNoNullString(attribution.costType));
            if (attribution.costAmount >= 0) {
                json.putOpt("costAmount", attribution.costAmount);
            }
            json.putOpt("costCurrency",getNoNullString(attribution.costCurrency));
            json.putOpt("fbInstallReferrer",getNoNullString(attribution.fbInstallReferrer));

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void trackEvent(String event) {
        Adjust.trackEvent(new AdjustEvent(event));
    }

    /**
     * Refreshes the cache when the SDK already has attribution; otherwise it returns the last
     * cached value, which may still be "null".
     */
    public static String getAdjustAttribution() {
        AdjustAttribution adjustAttribution = Adjust.getAttribution();
        if(adjustAttribution != null) {
            gui_ajdata = getAttributionString(adjustAttribution);
        }
        return gui_ajdata;
    }

    /**
     * Asynchronous: the listener is called later from the SDK's callback, not before this method
     * returns.
     */
    public static void getGoogleAdId(Context context, final OnGoogleListener listener) {
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                listener.onGoogleAdIdRead(googleAdId);
            }
        });
    }

    public static String getAdjustAdid() {
        // Adjust may not have an adid yet, for example right after first launch; null is turned
        // into "".
        String adid = Adjust.getAdid();
        Log.d(TAG, "adjust Adid: " + adid);
        if(adid != null) {
            return adid;
        }
        return "";
    }

    public static String getAmazonAdId(Context context) {
        return Adjust.getAmazonAdId(context);
    }

    public static String getNoNullString(String str) {
        if(str != null)
            return str;
        return "";
    }

    public interface OnGoogleListener {
        void onGoogleAdIdRead(String googleAdId);
    }
}
