/*
 * Checks the hardware H.264 decoder the engine creates for a channel, reading its private
 * avcDecoder and EncodedDataList fields by reflection. setUp starts the SDK, logs in, places a
 * call, creates the decoder for channel 0 and hands it one 1280x720 frame from a 16-byte buffer. A
 * later surface change of the same 16:9 shape, 1920x1080, starts a codec; a 4:3 surface such as
 * 640x480 leaves it null. tearDown stops the decoder and waits until the codec field is null
 * before destroying the manager. The other tests cover a device with no decoder, and a frame
 * larger than the codec's input buffer.
 */
package org.sysalia.videoengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.obvalin.digitallife.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/** SDK-9: the H.264 decoder the engine creates for a channel restarts only for a surface of the frame's shape. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecoderHW264Test {
    /**
     * Held as a JUnit rule, so it wraps each test method.
     */
    @Rule
    public final FreshProcess process = new FreshProcess();

    private VideoDecoderHW264 decoder;

    @Before
    public void setUp() {
        SdkTestSupport.start();
        SdkTestSupport.login();
        CMVoIPManager.getInstance().callOut("13900000002", 1, null);
        decoder = new VideoDecoderHW264(0);
        decoder.CreateEncodedByteBuffer(16);
        // The frame shape the later surface changes are compared with: 1280x720, a 16:9 ratio.
        decoder.EncodedDataTransport(1280, 720);
    }

    @After
    public void tearDown() throws Exception {
        decoder.HW264DecodeStop();
        // The codec is released asynchronously, so the test waits until the field is null.
        SdkTestSupport.await(() -> codec() == null);
        CMVoIPManager.getInstance().destroy();
    }

    @Test
    public void surfaceOfAnotherShapeKeepsTheDecoderDown() throws Exception {
        // 640x480 is 4:3, not the 16:9 of the frame, so no codec is started.
        decoder.surfaceChanged(null, 0, 640, 480);
        assertNull(codec());
    }

    @Test
    public void surfaceOfTheFrameShapeRestartsTheDecoder() throws Exception {
        // 1920x1080 is 16:9, the same shape as the 1280x720 frame.
        decoder.surfaceChanged(null, 0, 1920, 1080);
        assertNotNull(codec());
    }

    // SDK-9: a device without an H.264 decoder; the surface callback goes on, no decoder runs.
    @Test
    @Config(shadows = NoDecoder.class)
    public void decoderThatCannotBeCreatedLeavesNothingRunning() throws Exception {
        // createDecoderByType throws under NoDecoder; surfaceChanged returns without passing it
        // on, and no codec is set.
        decoder.surfaceChanged(null, 0, 1920, 1080);
        assertNull(codec());
    }

    // SDK-9: a frame larger than the codec's input buffer is dropped; the engine's next frame is taken and decoded.
    @Test
    public void frameTooLargeForTheCodecIsDroppedAndTheNextOneDecodes() throws Exception {
        // Registers a decoder with 64-byte buffers whose callback copies each input to its output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        decoder.surfaceChanged(null, 0, 1920, 1080);
        // Waits until the frame queued in setUp has been taken.
        SdkTestSupport.await(() -> queue().isEmpty());
        // A 128-byte frame does not fit the 64-byte input buffer, so it is dropped.
        decoder.CreateEncodedByteBuffer(128);
        decoder.EncodedDataTransport(1280, 720);
        decoder.CreateEncodedByteBuffer(16);
        // The next frame is sent from its own thread, joined with a ten-second limit, so a call
        // that is never taken fails the assertion instead of hanging the test.
        Thread engine = new Thread(() -> decoder.EncodedDataTransport(1280, 720));
        engine.start();
        engine.join(10000);
        assertFalse("the engine's frame was not taken", engine.isAlive());
        SdkTestSupport.await(() -> queue().isEmpty());
    }

    /** MediaCodec as on a device that has no decoder of the type asked for. */
    @Implements(MediaCodec.class)
    public static class NoDecoder extends ShadowMediaCodec {
        /**
         * Replaces the static MediaCodec factory for tests that run with this shadow.
         */
        @Implementation
        protected static MediaCodec createDecoderByType(String type) throws IOException {
            throw new IOException("no decoder for " + type);
        }
    }

    private List<?> queue() {
        return (List<?>) field("EncodedDataList");
    }

    private Object codec() {
        return field("avcDecoder");
    }

    /**
     * Reads a private field of the decoder; a reflection failure becomes an AssertionError, so a
     * renamed field fails the test.
     */
    private Object field(String name) {
        try {
            Field field = VideoDecoderHW264.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(decoder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
