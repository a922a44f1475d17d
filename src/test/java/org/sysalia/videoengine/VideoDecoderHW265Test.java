/*
 * Runs the H.265 hardware decoder under Robolectric after the SDK has been started, logged in and
 * has placed an outgoing call. Each test queues encoded bytes with CreateEncodedByteBuffer, hands
 * them over with EncodedDataTransport and gives a surface size through surfaceChanged. It then
 * polls the decoder's private EncodedDataList, read by reflection, until the list is empty,
 * meaning the frame was taken. Finally it calls HW265DecodeStop and waits for the private
 * avcDecoder field to turn null. The second test first registers a shadow HEVC codec with 64-byte
 * buffers, so that a 128-byte frame cannot fit.
 */
package org.sysalia.videoengine;

import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.obvalin.digitallife.FreshProcess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.util.List;

/** SDK-9: the H.265 decoder the engine creates for a channel. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecoderHW265Test {
    @Rule
    public final FreshProcess process = new FreshProcess();

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the call and SDK state set up by the
        // test are torn down before the next one.
        CMVoIPManager.getInstance().destroy();
    }

    // SDK-9: on this host (no set-top box) the decoder started for the frame's shape takes the queued frame, and
    // a stop releases the codec.
    @Test
    public void decoderStartedForTheFrameShapeDecodesUntilStopped() {
        SdkTestSupport.start();
        SdkTestSupport.login();
        CMVoIPManager.getInstance().callOut("13900000002", 1, null);
        VideoDecoderHW265 decoder = new VideoDecoderHW265(0);
        // Queues 16 bytes and then passes a 1280x720 frame shape; the surface size reported next,
        // 1920x1080 with a null holder, differs from the frame shape.
        decoder.CreateEncodedByteBuffer(16);
        decoder.EncodedDataTransport(1280, 720);
        decoder.surfaceChanged(null, 0, 1920, 1080);
        // An empty queue is the only sign the test has that the decoder thread consumed the frame,
        // so it is polled rather than checked once.
        SdkTestSupport.await(() -> ((List<?>) field(decoder, "EncodedDataList")).isEmpty());
        decoder.HW265DecodeStop();
        SdkTestSupport.await(() -> field(decoder, "avcDecoder") == null);
    }

    // SDK-9: a frame larger than the codec's input buffer is dropped; the engine's next frame is taken and decoded.
    @Test
    public void frameTooLargeForTheCodecIsDroppedAndTheNextOneDecodes() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.login();
        CMVoIPManager.getInstance().callOut("13900000002", 1, null);
        // Robolectric's CodecConfig takes input and output buffer sizes, here 64 and 64. The codec
        // lambda copies input to output, so any frame up to 64 bytes passes through.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        VideoDecoderHW265 decoder = new VideoDecoderHW265(0);
        decoder.CreateEncodedByteBuffer(16);
        decoder.EncodedDataTransport(1280, 720);
        decoder.surfaceChanged(null, 0, 1920, 1080);
        // The first 16-byte frame is decoded normally, which shows that the 64-byte codec works
        // before the oversized case.
        SdkTestSupport.await(() -> ((List<?>) field(decoder, "EncodedDataList")).isEmpty());
        // 128 bytes is twice the 64-byte input buffer, so this frame is the one expected to be
        // dropped.
        decoder.CreateEncodedByteBuffer(128);
        decoder.EncodedDataTransport(1280, 720);
        decoder.CreateEncodedByteBuffer(16);
        // The last hand-over runs on its own thread, so that if it never returns, the 10-second
        // join ends and the assertion fails instead of the test hanging.
        Thread engine = new Thread(() -> decoder.EncodedDataTransport(1280, 720));
        engine.start();
        engine.join(10000);
        assertFalse("the engine's frame was not taken", engine.isAlive());
        SdkTestSupport.await(() -> ((List<?>) field(decoder, "EncodedDataList")).isEmpty());
        decoder.HW265DecodeStop();
        SdkTestSupport.await(() -> field(decoder, "avcDecoder") == null);
    }

    /**
     * Reads a private field by name. Any reflection failure, such as a renamed field, becomes an
     * AssertionError so the test fails plainly.
     */
    private static Object field(VideoDecoderHW265 decoder, String name) {
        try {
            Field field = VideoDecoderHW265.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(decoder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
