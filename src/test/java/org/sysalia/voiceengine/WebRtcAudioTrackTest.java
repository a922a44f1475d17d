package org.sysalia.voiceengine;

import static org.junit.Assert.assertEquals;

import com.obvalin.digitallife.FreshProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** SDK-9: audio playout, through the private methods that the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class WebRtcAudioTrackTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    // SDK-9: 10 ms blocks of 48 kHz mono; this host plays each write at once, so nothing stays buffered however
    // long the call.
    @Test
    public void playoutThatKeepsUpReportsNothingBuffered() {
        WebRtcAudioTrack track = new WebRtcAudioTrack();
        assertEquals(0, call(track, "InitPlayback", 48000));
        assertEquals(0, call(track, "StartPlayback"));
        for (int i = 0; i < 50; i++) {
            assertEquals(0, call(track, "PlayAudio", 960));
        }
        assertEquals(0, call(track, "StopPlayback"));
    }

    private static int call(WebRtcAudioTrack track, String name, int... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = int.class;
                values[i] = args[i];
            }
            Method method = WebRtcAudioTrack.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return (Integer) method.invoke(track, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
