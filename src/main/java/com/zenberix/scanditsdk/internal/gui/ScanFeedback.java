/*
 * Gives sound and vibration feedback when a scan succeeds, each switchable on its own. The
 * constructor gathers the audio and vibrator services, checks the vibrate permission once and
 * loads a raw resource named beep. handleSuccessfulScan then vibrates and beeps according to the
 * enabled flags and the current ringer mode.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.belritra.base.system.SbResourceUtils;

public class ScanFeedback {
    private boolean mBeepEnabled;
    private boolean mVibrateEnabled;

    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    private int mVibratePermission;
    private int mBeepId;
    private long mVibrateTime;

    public ScanFeedback(Context context) {
        mBeepEnabled = true;
        mVibrateEnabled = true;
        mAudioManager = null;
        mSoundPool = null;
        mVibrator = null;
        mVibratePermission = 0;
        mBeepId = 0;
        // Vibration length in milliseconds, passed to Vibrator.vibrate.
        mVibrateTime = 300;

        mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        // Check whether we got the permission to vibrate
        mVibratePermission = context.getPackageManager().checkPermission(
                Manifest.permission.VIBRATE, context.getPackageName());

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Load the beep sound
        int beepResId = SbResourceUtils.getResIdentifier(context, "beep", "raw");
        // A zero id means no such resource was found, so mSoundPool stays null and beep does
        // nothing.
        if (beepResId != 0) {
            // Allows up to two simultaneous streams on the ring stream; load completes
            // asynchronously.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
            mBeepId = mSoundPool.load(context, beepResId, 1);
        }
    }

    public void setBeepEnabled(boolean enable) {
        mBeepEnabled = enable;
    }

    public boolean isBeepEnabled() {
        return mBeepEnabled;
    }

    public void setVibrateEnabled(boolean enable) {
        mVibrateEnabled = enable;
    }

    public boolean isVibrateEnabled() {
        return mVibrateEnabled;
    }

    public void handleSuccessfulScan() {
        if (mVibrateEnabled) {
            vibrate();
        }

        if (mBeepEnabled) {
            beep();
        }
    }

    private void beep() {
        if (mSoundPool != null) {
            // Beeps only in normal ringer mode, so silent and vibrate modes suppress it.
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                mSoundPool.play(mBeepId, 1.0f, 1.0f, 1, 0, 1.0f);
            }
        }
    }

    private void vibrate() {
        if (mVibrator != null) {
            if (mVibratePermission == PackageManager.PERMISSION_GRANTED) {
                // Vibrates in normal and vibrate modes, skipping only silent; the permission
                // result is the one captured at construction.
                if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    mVibrator.vibrate(mVibrateTime);
                }
            }
        }
    }
}
