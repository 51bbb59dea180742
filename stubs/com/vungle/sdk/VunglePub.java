package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

// Stand-in for the ad SDK: it serves no real ads. Each init caches one ad of AD_LENGTH seconds, a
// display call plays it whole through the event listener, and every call logs its effect under TAG.
public class VunglePub {
    private static final String TAG = "VunglePub";
    private static final double AD_LENGTH = 15;

    public static EventListener eventListener;
    private static String appId;
    private static boolean soundEnabled = true;
    private static boolean adCached;

    public interface EventListener {
        void onVungleAdStart();

        void onVungleAdEnd();

        void onVungleView(double watched, double length);
    }

    public static void init(Context context, String appId) {
        VunglePub.appId = appId;
        adCached = true;
        Log.i(TAG, "init appId " + appId + ", one ad cached");
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        Log.i(TAG, "sound " + (enabled ? "on" : "off"));
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
        Log.i(TAG, "event listener set");
    }

    public static boolean isVideoAvailable() {
        return adCached;
    }

    public static void displayIncentivizedAdvert(boolean showClose) {
        play("incentivized ad");
    }

    public static void displayAdvert() {
        play("ad");
    }

    private static void play(String ad) {
        if (!adCached) {
            Log.i(TAG, "no ad to play");
            return;
        }
        adCached = false;
        Log.i(TAG, "playing " + ad + " of " + appId + " with sound " + (soundEnabled ? "on" : "off"));
        // The events fire inside the display call, before it returns, whereas the real SDK plays
        // the ad in an activity of its own and reports on it later.
        if (eventListener != null) {
            eventListener.onVungleAdStart();
            eventListener.onVungleView(AD_LENGTH, AD_LENGTH);
            eventListener.onVungleAdEnd();
        }
    }

    public static void onPause() {
        Log.i(TAG, "pause");
    }

    public static void onResume() {
        Log.i(TAG, "resume");
    }
}
