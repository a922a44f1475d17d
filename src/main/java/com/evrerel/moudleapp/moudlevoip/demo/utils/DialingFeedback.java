/*
 * Plays a short key tone and/or a short vibration for dialer key presses, depending on the phone's
 * ringer mode. initTone records which of the two are wanted. resume then creates or drops the
 * ToneGenerator, its stop timer and the Vibrator to match those choices, and samples the ringer
 * mode; pause releases the tone resources. giveFeedback starts a tone and schedules a
 * StopTimerTask that stops it 100 ms later. pause, giveFeedback and StopTimerTask touch the
 * generator only under toneGeneratorLock, so a release and a stop cannot run at the same time.
 */
package com.evrerel.moudleapp.moudlevoip.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拨号声音处理工具类
 */
public class DialingFeedback {

    // Vibration (haptic feedback) for dialer key presses.
    private static final int HAPTIC_LENGTH_MS = 50;
    private static final int TONE_LENGTH_MS = 100;

    // 音频对象
    private ToneGenerator toneGenerator;
    // 锁
    private Object toneGeneratorLock = new Object();
    // 音频播放类型
    private int toneStream;
    // 震动
    private Vibrator vibrator = null;
    // 手机静默模式
    private int ringerMode;
    // 播放音频的定时器
    private Timer toneTimer = null;
    // 是否播放按键声音
    private boolean dialPressTone = false;
    // 是否播放震动效果
    private boolean dialPressVibrate = false;
    // 是否允许播放拨号盘按键音
    private boolean dialToneAllowed;
    /**
     * When true, tones use the voice-call stream and resume leaves the activity's volume-key
     * stream unchanged.
     */
    private boolean inCall;
    // 拨号盘
    private Activity context;

    public DialingFeedback(Activity context, boolean inCall, boolean dialToneAllowed) {
        toneGenerator = null;
        toneGeneratorLock = new Object();
        vibrator = null;
        toneTimer = null;
        dialPressTone = false;
        dialPressVibrate = false;
        this.dialToneAllowed = dialToneAllowed;
        this.context = context;
        this.inCall = inCall;
        toneStream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        // Both feature flags are still false here, so this resume only releases tone resources and
        // drops the vibrator; callers must call initTone and then resume again before any feedback
        // is given.
        resume();
    }

    public void cleanDialingFeedback() {
        pause();
    }

    /**
     * Only records the choices; nothing is created or released until the next resume.
     */
    public void initTone(boolean isPlayKeyTone, boolean isVibrate) {
        dialPressTone = isPlayKeyTone;
        dialPressVibrate = isVibrate;
    }

    /**
     * Call after initTone, and again whenever the ringer mode may have changed. giveFeedback and
     * hapticFeedback use the ringerMode sampled here, not the live value.
     */
    public void resume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (dialPressTone) {
            synchronized (toneGeneratorLock) {
                if (toneTimer == null) {
                    toneTimer = new Timer();
                }
                if (toneGenerator == null) {
                    try {
                        // Volume 60 on ToneGenerator's 0 to 100 scale. A RuntimeException from the
                        // constructor leaves the generator null, which giveFeedback treats as no
                        // tone.
                        toneGenerator = new ToneGenerator(toneStream, 60);
                        // Outside a call, the activity's hardware volume keys are pointed at the
                        // music stream the tones use.
                        if (!inCall)
                            context.setVolumeControlStream(toneStream);
                    } catch (RuntimeException runtimeexception) {
                        toneGenerator = null;
                    }
                }
            }
        } else {
            pause();
            toneTimer = null;
            toneGenerator = null;
        }
        if (dialPressVibrate) {
            if (vibrator == null)
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            vibrator = null;
        }
        ringerMode = audioManager.getRingerMode();
    }

    /**
     * Cancelling and purging the timer drops any pending StopTimerTask, so a tone still playing is
     * ended by the release just before.
     */
    public void pause() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            if (toneTimer != null) {
                toneTimer.cancel();
                toneTimer.purge();
                toneTimer = null;
            }
            return;
        }
    }

    public void setDialToneAllowed(boolean flag) {
        dialToneAllowed = flag;
    }

    /**
     * 根据不同的模式播放音频和震动效果
     */
    public void giveFeedback(int type) {
        if (dialToneAllowed) {
            switch (ringerMode) {
                // Vibrate-only gives no tone; normal gives vibration and tone; silent gives nothing.
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (dialPressVibrate)
                        vibrator.vibrate(HAPTIC_LENGTH_MS);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if (dialPressVibrate)
                        vibrator.vibrate(HAPTIC_LENGTH_MS);
                    if (dialPressTone) {
                        synchronized (toneGeneratorLock) {
                            // A failed or released generator makes this break leave the switch, so
                            // the vibration above still happens but no tone plays.
                            if (toneGenerator == null)
                                break;
                            toneGenerator.startTone(type);
                            // A key pressed again within TONE_LENGTH_MS restarts the tone and
                            // queues another stop task on the same timer.
                            toneTimer.schedule(new StopTimerTask(), TONE_LENGTH_MS);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 震动
     */
    public void hapticFeedback() {
        // Unlike giveFeedback, this ignores dialToneAllowed and vibrates in every ringer mode
        // except silent.
        if (!dialPressVibrate || ringerMode == AudioManager.RINGER_MODE_SILENT)
            return;
        vibrator.vibrate(HAPTIC_LENGTH_MS);
    }

    /**
     * 停止手机声音
     */
    class StopTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread, so it takes the same lock as pause and rechecks the generator,
         * which may have been released in the meantime.
         */
        public void run() {
            synchronized (toneGeneratorLock) {
                if (toneGenerator != null)
                    toneGenerator.stopTone();
                return;
            }
        }
    }


}
