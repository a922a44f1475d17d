package sdk.mobliepartner.mway.suntek.com.sdk;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records every text the framework's SmsManager is asked to send ("number: text"), not only the last. */
@Implements(SmsManager.class)
public class SentSms extends ShadowSmsManager {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());
    /** The sent-report intent of each text, in the order of SENT. */
    public static final List<PendingIntent> SENT_REPORTS = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent,
                                   PendingIntent delivered) {
        SENT_REPORTS.add(sent);
        SENT.add(destination + ": " + text);
        super.sendTextMessage(destination, scAddress, text, sent, delivered);
    }
}
