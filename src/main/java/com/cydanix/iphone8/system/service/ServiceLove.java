/*
 * Shows an interstitial ad on request and keeps an hourly alarm armed to request it again. Each
 * start command re-arms the same repeating alarm. Only a start whose action is the package name
 * followed directly by "showadmob" builds, loads and shows an ad. The alarm's broadcast goes to
 * BroadcastKillMe, so the cycle runs start, alarm, broadcast, start.
 */
package com.cydanix.iphone8.system.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cydanix.iphone8.R;
import com.cydanix.iphone8.system.broadcast.BroadcastKillMe;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad when started with the action package + "showadmob". Every start arms an
 * hourly alarm whose broadcast reaches BroadcastKillMe, which starts this service again with that
 * action.
 */
public class ServiceLove extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same explicit intent gives back the same PendingIntent, so the
        // alarm below replaces the earlier one instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BroadcastKillMe.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first firing comes about an hour after this start. RTC does not wake a sleeping
        // device, and inexact timing lets the system batch it.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);

        // A sticky restart passes a null intent, which arms the alarm but shows nothing.
        if (intent != null && (getPackageName() + "showadmob").equals(intent.getAction())) {
            showAd();
        }
        return START_STICKY;
    }

    private void showAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown from the load callback because loadAd returns before the ad is
                // ready.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
