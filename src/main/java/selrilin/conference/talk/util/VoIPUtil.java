/*
 * Static helpers for the service and screens. One creates the module's folder, one starts
 * SelriLinService with login credentials, and two set the audio mode and speaker through the
 * system AudioManager. The other two open the 1v1 or conference screen for an incoming call, with
 * the same extras those screens read in onCreate.
 */
package selrilin.conference.talk.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import com.evrerel.moudleapp.moudlevoip.utils.StorageUtil;

import java.io.File;

import selrilin.conference.talk.activity.CallActivity;
import selrilin.conference.talk.activity.ConferenceVideoActivity;

/**
 * Starts the VoIP service and the incoming-call screens, and switches the audio route.
 */
public class VoIPUtil {

    /**
     * Makes the module's folder (hjqTv) under the storage root that the log also uses.
     */
    public static void fileAddtoRootOfApp(Context context) {
        // With no storage root nothing is created; mkdirs' result is not checked, so an existing
        // folder is fine.
        String root = StorageUtil.getRootDir(context);
        if (root != null) {
            new File(root, StorageUtil.TV_FILE).mkdirs();
        }
    }

    /**
     * Starts SelriLinService, which logs in with these credentials.
     */
    public static void startSelriLinService(Context context, String account, String password) {
        Intent intent = new Intent(context, SelriLinService.class);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        // startService hands the intent to the service whether or not it is already running.
        context.startService(intent);
    }

    public static void setAudioMode(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // mode is one of AudioManager's MODE_ constants.
        audioManager.setMode(mode);
    }

    public static void setSpeakerOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    public static void startInComing1V1Call(Service service, int session, int callType, String number, String showName) {
        service.startActivity(inComing(service, CallActivity.class, session, callType, number, showName));
    }

    public static void startInComingConferenceCall(Service service, int session, int callType, String number, String showName) {
        Intent intent = inComing(service, ConferenceVideoActivity.class, session, callType, number, showName);
        // call_create false sends the conference screen down its join or incoming branch, where
        // call_incoming true shows the answer button.
        intent.putExtra("call_create", false);
        service.startActivity(intent);
    }

    private static Intent inComing(Service service, Class<?> screen, int session, int callType, String number, String showName) {
        Intent intent = new Intent(service, screen);
        // Needed because the screen is started from a Service rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("call_incoming", true);
        intent.putExtra("callSession", session);
        intent.putExtra("call_type", callType);
        intent.putExtra("callNumber", number);
        intent.putExtra("callShowName", showName);
        intent.putExtra("call_state", 2);
        return intent;
    }
}
