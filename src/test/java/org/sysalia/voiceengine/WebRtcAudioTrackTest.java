/*
 * Calls WebRtcAudioTrack's private playout methods by reflection through call(), which matches
 * methods taking only int parameters and unboxes their Integer result. The first test runs init,
 * start, fifty writes and stop, expecting 0 from each. The second sets the static DEVICE_TYPE_TV
 * flag and injects the application into the private _context field. It then checks that
 * InitPlayback returns the music stream's maximum volume and that the track's volume setter and
 * getter act on AudioManager's music stream.
 */
package org.sysalia.voiceengine;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;

import com.mobile.voip.sdk.constants.VoIPConstant;
import com.obvalin.digitallife.FreshProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        // Off TV, InitPlayback is expected to return 0, while the TV test expects the stream's
        // maximum volume, so the return value depends on the device flag.
        assertEquals(0, call(track, "InitPlayback", 48000));
        assertEquals(0, call(track, "StartPlayback"));
        // 960 matches one 10 ms block at 48 kHz mono with 16-bit samples: 480 samples × 2 bytes.
        // Fifty writes cover about half a second, each expected to return 0.
        for (int i = 0; i < 50; i++) {
            assertEquals(0, call(track, "PlayAudio", 960));
        }
        assertEquals(0, call(track, "StopPlayback"));
    }

    // On a TV the track plays on the music stream, and the engine's volume calls act on that stream.
    @Test
    public void volumeActsOnTheStreamPlayedOnTv() throws ReflectiveOperationException {
        // The flag is a global static, so the finally block resets it; otherwise later tests in
        // the same JVM would run as on a TV.
        VoIPConstant.DEVICE_TYPE_TV = true;
        try {
            WebRtcAudioTrack track = new WebRtcAudioTrack();
            // The context is set before InitPlayback because, on TV, the expected return value
            // comes from the AudioManager of this application.
            Field context = WebRtcAudioTrack.class.getDeclaredField("_context");
            context.setAccessible(true);
            context.set(track, RuntimeEnvironment.getApplication());
            AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), call(track, "InitPlayback", 48000));
            // Sets volume 3 through the track, then checks it from both sides: AudioManager's
            // music stream and the track's own getter.
            assertEquals(0, call(track, "SetPlayoutVolume", 3));
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(3, call(track, "GetPlayoutVolume"));
        } finally {
            VoIPConstant.DEVICE_TYPE_TV = false;
        }
    }

    /**
     * Builds a parameter list of int.class, one per argument, so only methods whose parameters are
     * all int are found. The result is cast to Integer. InvocationTargetException is also a
     * ReflectiveOperationException, so an exception thrown inside the method becomes an
     * AssertionError too.
     */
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
