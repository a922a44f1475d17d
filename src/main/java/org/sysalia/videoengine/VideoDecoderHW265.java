/*
 * Decodes an HEVC stream with MediaCodec onto a channel's surface, using the same producer list,
 * two worker threads and stop chain as the H.264 decoder: HW265DecodeStop ends the decode thread,
 * which ends the render thread, which stops, releases and nulls avcDecoder. There is no init lock
 * and no resolution-change handling, so overflow clearing and teardown always discard queued
 * frames. Codec polls use microsecond timeouts instead of sleeps, and inputTime and outputTime
 * keep the wall-clock times of the latest queued input and released output.
 */
package org.sysalia.videoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * HEVC counterpart of the H.264 decoder. It takes its view from the current session's channel
 * and configures with flag 2 only on the set-top boxes that the H.264 decoder names.
 */
public class VideoDecoderHW265 implements SurfaceHolder.Callback {
    private static final MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoDecoderHW265");
    /**
     * Nulled only by the render thread after release; surfaceChanged polls it to know the old
     * codec is gone.
     */
    private volatile MediaCodec avcDecoder = null;
    private ByteBuffer encodedByteBuffer = null;
    private SurfaceHolder surfaceHolder = null;
    private long timeStampOfKeyFrameNeeded = 0;
    private boolean isKeyFrameNeed = false;
    private int widthOfFrame = 0;
    private int heightOfFrame = 0;
    private Surface remoteSurface = null;
    private SurfaceView remoteSurfaceView = null;
    private int channelID = 0;
    private volatile boolean isDecodeThreadRunning = false;
    private volatile boolean isDecodeRenderThreadRunning = false;
    final int TIMEOUT_USEC = 10000;
    final String TAG = "VideoDecoderHW265";
    /**
     * Shared by the producer, the decode thread and the render thread's teardown for every access
     * to EncodedDataList.
     */
    private Lock _lockDecoderBuffer = new ReentrantLock();
    private ArrayList<ByteBuffer> EncodedDataList;
    private boolean isEncodedDataListEmpty = true;
    private long timeOfLastFrame = 0;
    private int frameCnt = 0;
    private long timeOfLastSecond = 0;
    private int frameInterval = 0;
    private boolean isEncodedDataListClear = false;
    private long inputTime = 0;
    private long outputTime = 0;
    /**
     * Registers for surface callbacks; the Surface fetched here is the one every configure call
     * renders to.
     */
    VideoDecoderHW265(int channelid) {
        this.channelID = channelid;
        remoteSurfaceView = VoIPEngine.getInstance().getRemoteRenderViewDecoder(channelID);
        surfaceHolder = remoteSurfaceView.getHolder();
        remoteSurface = surfaceHolder.getSurface();
        surfaceHolder.addCallback(this);
        EncodedDataList = new ArrayList<ByteBuffer>();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int in_width, int in_height) {
        sLogger.d("VideoDecoderHW265,surfaceChanged");
        if (in_height != 0 && heightOfFrame != 0) { //avoid division by zero
            float surfaceRatio = (float) in_width / in_height;
            float frameRatio = (float) widthOfFrame / heightOfFrame;
            // Reinitialises only on an exactly equal ratio, e.g. a 1280x720 surface with 640x360
            // frames; other ratios leave the codec running.
            if (surfaceRatio == frameRatio) {
                if (null != avcDecoder)
                    HW265DecodeStop();
                // Spins with sleep(0) until the render thread nulls avcDecoder, then builds a new
                // codec at the last stored frame size.
                while (null != avcDecoder) {
                    try {
                        Thread.sleep(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //re-initiate avcDecoder
                HW265DecoderInit(widthOfFrame, heightOfFrame);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        sLogger.d("VideoDecoderHW265,surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        sLogger.d("VideoDecoderHW265,surfaceDestroyed,");
        // Signals stop without waiting, so this callback may return while the codec is still being
        // released.
        if (null != avcDecoder)
            HW265DecodeStop();
    }


    public ByteBuffer CreateEncodedByteBuffer(int length)
    {
        // Each call allocates a fresh direct buffer, so frames already queued keep their own
        // storage.
        if (null != encodedByteBuffer)
            encodedByteBuffer = null;
        if (null == encodedByteBuffer) {
            encodedByteBuffer = ByteBuffer.allocateDirect(length);
        }
        return encodedByteBuffer;
    }

    /**
     * Not guarded by any lock; if codec creation throws IOException it returns without starting
     * either thread.
     */
    public void HW265DecoderInit(int width, int height) {
        sLogger.d("VideoDecoderHW265,HW265DecoderInit");
        try {
            avcDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
            // The listed builds get configure flag value 2, all others 0.
            avcDecoder.configure(mediaFormat, remoteSurface, null, Build.PRODUCT.contains("Hi3798MV200") || Build.PRODUCT.contains("Hi3798MV300")
                    || Build.PRODUCT.contains("Hi3798CV200") || Build.MODEL.contains("M301H") ? 2 : 0);
            avcDecoder.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        HW265DecoderThreadStart();
        HW265DecodedFrameRenderThreadStart();
    }

    void HW265DecodedFrameRenderThreadStart() {
        isDecodeRenderThreadRunning = true;
        Thread HW265DecodedFrameRenderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo outinfo = new MediaCodec.BufferInfo();
                while (isDecodeRenderThreadRunning) {
                    if (0 == frameInterval) {
                        frameInterval = 20; //default FrameInterval for 50fps
                    }
                    // Waits up to 10 µs per poll instead of sleeping; negative results are simply
                    // polled again.
                    int outputbufferid = avcDecoder.dequeueOutputBuffer(outinfo, 10);
                    if (outputbufferid >= 0) {
                        outputTime = System.currentTimeMillis();
                        avcDecoder.releaseOutputBuffer(outputbufferid, true);
                        timeOfLastFrame = System.currentTimeMillis();
                    }
                }
                // Runs only after the decode thread clears the render flag; queued frames and the
                // current buffer are always discarded here.
                avcDecoder.stop();
                avcDecoder.release();
                avcDecoder = null;
                encodedByteBuffer = null;
                _lockDecoderBuffer.lock();
                try {
                    EncodedDataList.clear();
                } finally {
                    _lockDecoderBuffer.unlock();
                }
            }
        });
        HW265DecodedFrameRenderThread.start();
    }

    public void HW265DecoderThreadStart() {
        isDecodeThreadRunning = true;
        Thread DecoderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 16) { //avcDecoder.getInputBuffers() was deprecated in API Level 21.
                    // Fetched once and indexed directly by the values dequeueInputBuffer returns.
                    ByteBuffer[] inputBuffers = avcDecoder.getInputBuffers();
                    while (isDecodeThreadRunning) {
                        try {
                            _lockDecoderBuffer.lock();
                            if (!EncodedDataList.isEmpty()) {
                                // Waits up to 10 µs for a free input buffer while still holding
                                // the list lock; if none is free, the lock is dropped and the loop
                                // retries at once.
                                int inputBufferIndex = avcDecoder.dequeueInputBuffer(10);
                                if (inputBufferIndex >= 0) {
                                    inputTime = System.currentTimeMillis();
                                    inputBuffers[inputBufferIndex].clear();
                                    // A frame larger than the codec buffer makes put throw, and
                                    // the catch below then drops it.
                                    inputBuffers[inputBufferIndex].put(EncodedDataList.get(0));
                                    EncodedDataList.remove(0);
                                    _lockDecoderBuffer.unlock();
                                    // The monotonic clock in microseconds serves as presentation
                                    // time, not any timestamp from the stream.
                                    long presentationTimeUs = System.nanoTime() / 1000;
                                    avcDecoder.queueInputBuffer(inputBufferIndex, 0, inputBuffers[inputBufferIndex].position(), presentationTimeUs, 0);
                                    continue;
                                } else {
                                    _lockDecoderBuffer.unlock();
                                    continue;
                                }
                            } else {
                                //EncodedDataList is empty, must unlock it;
                                _lockDecoderBuffer.unlock();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Drops the head frame only if the failure happened with the lock
                            // held, so one bad frame is not retried endlessly.
                            if (((ReentrantLock) _lockDecoderBuffer).isHeldByCurrentThread()) {
                                if (!EncodedDataList.isEmpty())
                                    EncodedDataList.remove(0);
                                _lockDecoderBuffer.unlock();
                            }
                            continue;
                        }
                        try {
                            // Reached only when the list was empty.
                            Thread.sleep(1);
                        } catch (Exception e) {

                        }
                    }
                    // Hands teardown to the render thread, which releases the codec.
                    isDecodeRenderThreadRunning = false;
                }
            }
        });
        DecoderThread.start();
    }

    /**
     * A size change only updates the stored size; the running codec keeps its configured size
     * until it is reinitialised.
     */
    public int EncodedDataTransport(int width, int height) {
        int ret = 0;
        widthOfFrame = width;
        heightOfFrame = height;
        // One-second counting window: at the first call past a second, counts below 20 become 35
        // and frameInterval = 1000 / count, e.g. 25 calls give 40 ms.
        if (0 == timeOfLastSecond)
            timeOfLastSecond = System.currentTimeMillis();
        if ((System.currentTimeMillis() - timeOfLastSecond) < 1000) {
            frameCnt++;
        } else {
            if (frameCnt < 20) {
                frameCnt = 35;
            }
            frameInterval = 1000 / frameCnt;
            timeOfLastSecond = 0;
            frameCnt = 0;
        }
        _lockDecoderBuffer.lock();
        try {
            EncodedDataList.add(encodedByteBuffer);
            // More than 20 pending frames always discards the whole backlog, this frame included,
            // and the call returns -1.
            if (EncodedDataList.size() > 20) {
                EncodedDataList.clear(); //empty this list
                isEncodedDataListClear = true;
            }
        } finally {
            _lockDecoderBuffer.unlock();
        }
        // Rewinds the queued object itself so the decode thread copies from position zero.
        encodedByteBuffer.rewind();
        if (isEncodedDataListClear) {
            isEncodedDataListClear = false;
            ret = -1;
        }
        return ret;
    }

    /**
     * Only clears the decode flag; release completes later on the render thread.
     */
    public void HW265DecodeStop() {
        sLogger.d("VideoDecoderHW265,HW265DecodeStop");
        isDecodeThreadRunning = false;
    }
}
