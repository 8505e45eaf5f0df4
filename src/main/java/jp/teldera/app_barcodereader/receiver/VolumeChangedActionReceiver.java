/*
 * Keeps the Mobile Ads SDK app volume in step with the device. Music-stream volume changes map to
 * setAppVolume or setAppMuted. Ringer mode changes mute ads in silent mode and unmute them
 * otherwise. Neither branch does anything while the MyApplication adCrash flag is set.
 */
package jp.teldera.app_barcodereader.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.android.gms.ads.MobileAds;

import jp.teldera.app_barcodereader.MyApplication;

public class VolumeChangedActionReceiver extends BaseReceiver {
    /**
     * Action strings matched in onReceive. The volume action is not exposed as a public SDK
     * constant, so it is spelled out here.
     */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String RINGER_MODE_CHANGED_ACTION = "android.media.RINGER_MODE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case VOLUME_CHANGED_ACTION:
                // Only the music stream is followed. A missing stream type reads as 0, which is
                // not STREAM_MUSIC, so that case is ignored too.
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0) == AudioManager.STREAM_MUSIC) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);

                    if (!MyApplication.getMyApplication().adCrash) {
                        // Volume 0 or below mutes, and max or above sets full volume. Anything
                        // between is scaled.
                        if (volume <= 0) {
                            // MUTE
                            MobileAds.setAppMuted(true);
                        } else if (volume >= maxVolume) {
                            // VolumeMax
                            MobileAds.setAppMuted(false);
                            MobileAds.setAppVolume((float) 1.0);
                        } else {
                            // VolumeControl
                            MobileAds.setAppMuted(false);
                            // Linear scale into 0..1. For example, volume 5 of max 15 gives about
                            // 0.333.
                            MobileAds.setAppVolume((float) volume / (float) maxVolume);
                        }
                    }
                }
                break;
            case RINGER_MODE_CHANGED_ACTION:
                // Reads -1 when the extra is missing. That value goes to the unmute branch, as
                // vibrate and normal modes do.
                int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                if (!MyApplication.getMyApplication().adCrash) {
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT)
                        MobileAds.setAppMuted(true);
                    else
                        MobileAds.setAppMuted(false);
                }
                break;
        }
    }
}
