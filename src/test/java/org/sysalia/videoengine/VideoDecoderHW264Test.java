package org.sysalia.videoengine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.obvalin.digitallife.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** SDK-9: the H.264 decoder the engine creates for a channel restarts only for a surface of the frame's shape. */
@RunWith(RobolectricTestRunner.class)
public class VideoDecoderHW264Test {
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
        decoder.EncodedDataTransport(1280, 720);
    }

    @After
    public void tearDown() throws Exception {
        decoder.HW264DecodeStop();
        SdkTestSupport.await(() -> codec() == null);
        CMVoIPManager.getInstance().destroy();
    }

    @Test
    public void surfaceOfAnotherShapeKeepsTheDecoderDown() throws Exception {
        decoder.surfaceChanged(null, 0, 640, 480);
        assertNull(codec());
    }

    @Test
    public void surfaceOfTheFrameShapeRestartsTheDecoder() throws Exception {
        decoder.surfaceChanged(null, 0, 1920, 1080);
        assertNotNull(codec());
    }

    private Object codec() {
        try {
            Field field = VideoDecoderHW264.class.getDeclaredField("avcDecoder");
            field.setAccessible(true);
            return field.get(decoder);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
