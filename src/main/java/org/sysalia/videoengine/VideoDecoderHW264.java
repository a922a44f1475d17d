/*
 * Decodes an H.264 stream with Android MediaCodec onto the remote SurfaceView of one channel. A
 * producer calls CreateEncodedByteBuffer to get a direct buffer, fills it, then calls
 * EncodedDataTransport, which queues that same buffer in a list shared under _lockDecoderBuffer.
 * HW264DecoderInit configures and starts the codec, then starts two threads: one copies queued
 * frames into codec input buffers, the other releases decoded output to the surface. Stopping is a
 * chain: HW264DecodeStop clears the decode flag, the decode thread then clears the render flag,
 * and the render thread stops, releases and nulls avcDecoder, which the waiting loops poll for.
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

public class VideoDecoderHW264 implements SurfaceHolder.Callback {
    private static final MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoDecoderHW264");
    /**
     * Set to null only by the render thread after release, and other threads poll it for null to
     * know teardown has finished.
     */
    private volatile MediaCodec avcDecoder = null;
    /**
     * Latest buffer handed out by CreateEncodedByteBuffer; EncodedDataTransport queues this very
     * object, not a copy.
     */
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
    final String TAG = "VideoDecoderHW264";
    private Lock _lockDecoderBuffer = new ReentrantLock();
    private ArrayList<ByteBuffer> EncodedDataList;
    private boolean isEncodedDataListEmpty = true;
    private long timeOfLastFrame = 0;
    private int frameCnt = 0;
    private long timeOfLastSecond = 0;
    /**
     * Milliseconds per frame estimated in EncodedDataTransport; the render thread only substitutes
     * 20 while it is still zero.
     */
    private int frameInterval = 0;
    private boolean isEncodedDataListClear = false;
    /**
     * True while a resolution change tears the codec down, so neither overflow clearing nor
     * render-thread teardown discards queued frames; HW264DecoderInit resets it.
     */
    private boolean isResolutionChanged = false;
    /**
     * Never reset, so the skip of the first 30 outputs happens once per instance, not once per
     * codec.
     */
    private int renderCnt = 0;
    /**
     * Keeps HW264DecoderInit from overlapping the resolution-change teardown in
     * EncodedDataTransport.
     */
    private Lock _lockDecoderInit = new ReentrantLock();

    /**
     * Looks up the channel's SurfaceView through VoIPEngine and registers for its callbacks; the
     * Surface fetched here is the one every configure call renders to.
     */
    VideoDecoderHW264(int channelid) {
        this.channelID = channelid;
        remoteSurfaceView = VoIPEngine.getInstance().getRemoteRenderViewDecoder(channelID);
        surfaceHolder = remoteSurfaceView.getHolder();
        remoteSurface = surfaceHolder.getSurface();
        surfaceHolder.addCallback(this);
        EncodedDataList = new ArrayList<ByteBuffer>();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int in_width, int in_height) {
        sLogger.d("VideoDecoderHW264,surfaceChanged");
        if (in_height != 0 && heightOfFrame != 0) { //avoid division by zero
            float surfaceRatio = (float) in_width / in_height;
            float frameRatio = (float) widthOfFrame / heightOfFrame;
            // Reinitialises only when the ratios compare exactly equal, e.g. a 1280x720 surface
            // with 640x360 frames (both 16/9); any other ratio leaves the decoder running as is.
            if (surfaceRatio == frameRatio) {
                if (null != avcDecoder) {
                    HW264DecodeStop();
                }
                // A new codec must not be created while the render thread is still stopping the
                // old one, so this waits for it to null avcDecoder.
                while (null != avcDecoder) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //re-initiate avcDecoder
                HW264DecoderInit(widthOfFrame, heightOfFrame);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        sLogger.d("VideoDecoderHW264,surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        sLogger.d("VideoDecoderHW264,surfaceDestroyed,");
        if(avcDecoder != null) {
            HW264DecodeStop();
        }
        // Blocks the callback until the codec is released, so nothing is drawn into the surface
        // being destroyed.
        while (null != avcDecoder) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call drops the previous reference and allocates a fresh direct buffer, so frames
     * already queued keep their own storage; a negative length makes allocateDirect throw.
     */
    public ByteBuffer CreateEncodedByteBuffer(int length)
    {
        if (null != encodedByteBuffer){
            encodedByteBuffer = null;
        }
        if (null == encodedByteBuffer) {
            encodedByteBuffer = ByteBuffer.allocateDirect(length);
        }
        return encodedByteBuffer;
    }
    public void HW264DecoderInit(int width, int height){
        sLogger.d("VideoDecoderHW264,HW264DecoderInit");
        _lockDecoderInit.lock();
        // Cleared first so frames queued at the new size become subject to overflow clearing
        // again.
        isResolutionChanged = false;
        try {
	        avcDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
	        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
	        // These listed builds get configure flag value 2, all others 0.
	        if (android.os.Build.PRODUCT.contains("Hi3798MV200") || android.os.Build.PRODUCT.contains("Hi3798MV300") || android.os.Build.PRODUCT.contains("Hi3798CV200") || android.os.Build.MODEL.contains("M301H")) {
	            avcDecoder.configure(mediaFormat, remoteSurface, null, 2);
	        } else {
	            avcDecoder.configure(mediaFormat, remoteSurface, null, 0);
	        }
	        avcDecoder.start();
        } catch (IOException e) {
            // If codec creation fails, the init lock is released and neither worker thread is
            // started.
            e.printStackTrace();
            _lockDecoderInit.unlock();
            return;
        }
        // Both threads use avcDecoder without locking, so they start only after start() has
        // succeeded.
        HW264DecoderThreadStart();
        HW264DecodedFrameRenderThreadStart();
        _lockDecoderInit.unlock();
    }
  
    void HW264DecodedFrameRenderThreadStart() {
    	isDecodeRenderThreadRunning = true;
        Thread HW264DecodedFrameRenderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo outinfo = new MediaCodec.BufferInfo();
                while (isDecodeRenderThreadRunning) {
                    if (0 == frameInterval) {
                        frameInterval = 20;     //default FrameInterval for 50fps
                    }
                	// A timeout of 0 polls without blocking; every negative result, including
                	// format or buffer change notices, just leads to a 5 ms sleep.
                	int outputbufferid = avcDecoder.dequeueOutputBuffer(outinfo, 0);
                    if (outputbufferid >= 0) {
                        //on B860AV1.1 the first 30 frames are released without rendering
                        if (renderCnt < 30 && android.os.Build.MODEL.equals("B860AV1.1")) {
                            avcDecoder.releaseOutputBuffer(outputbufferid, false);
                        } else {
                            avcDecoder.releaseOutputBuffer(outputbufferid, true);
                        }
                        renderCnt++;
                        timeOfLastFrame = System.currentTimeMillis();
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only after the decode thread clears isDecodeRenderThreadRunning; nulling
                // avcDecoder last is what releases the waiting loops.
                avcDecoder.stop();
                avcDecoder.release();
                avcDecoder = null;
                // During a resolution change the queued frames and current buffer are kept for the
                // next codec; otherwise both are discarded.
                if (false == isResolutionChanged) {
                    encodedByteBuffer = null;
                    _lockDecoderBuffer.lock();
                    try {
                        EncodedDataList.clear();
                    } finally {
                        _lockDecoderBuffer.unlock();
                    }
                }
            }
        });
        HW264DecodedFrameRenderThread.start();
    }

    public void HW264DecoderThreadStart() {
        isDecodeThreadRunning = true;
        Thread DecoderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 16) { //avcDecoder.getInputBuffers() was deprecated in API Level 21.
                    // The array is fetched once and indexed directly by the values
                    // dequeueInputBuffer returns.
                    ByteBuffer[] inputBuffers = avcDecoder.getInputBuffers();
                    while (isDecodeThreadRunning) {
                        try {
                            _lockDecoderBuffer.lock();
                            if (!EncodedDataList.isEmpty()) {
                                // Non-blocking, and the list lock stays held so the producer
                                // cannot clear the head frame before it is copied.
                                int inputBufferIndex = avcDecoder.dequeueInputBuffer(0);
                                if (inputBufferIndex >= 0) {
                                    inputBuffers[inputBufferIndex].clear();
                                    // put copies the frame from its position to its limit; a frame
                                    // larger than the codec buffer throws, the catch below drops
                                    // it and the loop moves on.
                                    inputBuffers[inputBufferIndex].put(EncodedDataList.get(0));
                                    EncodedDataList.remove(0);
                                    // Unlocked before queueInputBuffer so the producer is not held
                                    // up by the codec call; the payload size is the position put
                                    // left.
                                    _lockDecoderBuffer.unlock();
                                    avcDecoder.queueInputBuffer(inputBufferIndex, 0, inputBuffers[inputBufferIndex].position(), System.nanoTime() / 1000, 0);
                                    continue;
                                } else {
                                    _lockDecoderBuffer.unlock();
                                    try {
                                        Thread.sleep(5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                            } else {
                                //EncodedDataList is empty, must unlock it;
                                _lockDecoderBuffer.unlock();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The head frame is dropped only when the failure happened with the
                            // lock held, so a frame that keeps failing is not retried forever.
                            if (((ReentrantLock) _lockDecoderBuffer).isHeldByCurrentThread()) {
                                if (!EncodedDataList.isEmpty())
                                    EncodedDataList.remove(0);
                                _lockDecoderBuffer.unlock();
                            }
                            continue;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {

                        }
                    }
                    // Clearing the render flag here hands teardown to the render thread, which
                    // owns codec release.
                    isDecodeRenderThreadRunning = false;
                }
            }
        });
        DecoderThread.start();
    }

    /**
     * Called after the producer has filled the buffer from CreateEncodedByteBuffer; returns -1
     * when the backlog was discarded, otherwise 0.
     */
    public int EncodedDataTransport(int width, int height) {
        int ret = 0;
        // Only width is compared, so a height-only change skips this; a width change after the
        // first frame stops the codec and waits for its release under the init lock.
        if ((width != widthOfFrame) && (0 != widthOfFrame)) {
            _lockDecoderInit.lock();
            isResolutionChanged = true;
            widthOfFrame = width;
            heightOfFrame = height;
            if (null != avcDecoder) {
                HW264DecodeStop();  //trigger avcDecoder to release;
            }
            while (null != avcDecoder) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            _lockDecoderInit.unlock();
        }
        widthOfFrame = width;
        heightOfFrame = height;
        // Counts calls in a one-second window; at the first call past a second, counts below 20
        // become 35 before frameInterval = 1000 / count, e.g. 25 calls give 40 ms and 12 give
        // 1000/35 = 28 ms, and that closing call is not counted.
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
            // More than 20 pending frames discards the whole backlog including this frame, except
            // while a resolution change is in progress.
            if (EncodedDataList.size() > 20) {
            	if (false ==isResolutionChanged) {
	                EncodedDataList.clear();//empty this list
	                isEncodedDataListClear = true;
	                sLogger.d("VideoDecoderHW264,EncodedDataList Size:" + EncodedDataList.size());
            	}
            }
        } finally {
            _lockDecoderBuffer.unlock();
        }
        // Rewinds the queued object itself, so the decode thread's put starts from position zero.
        encodedByteBuffer.rewind();
        if (isEncodedDataListClear == true) {
            isEncodedDataListClear = false;
            ret = -1;
        }
        return ret;
    }

    /**
     * Only clears the decode flag; teardown finishes on the worker threads, so callers that need
     * the codec gone poll avcDecoder for null.
     */
    public void HW264DecodeStop() {
        sLogger.d("VideoDecoderHW264,HW264DecodeStop");
        isDecodeThreadRunning = false;
    }
}
